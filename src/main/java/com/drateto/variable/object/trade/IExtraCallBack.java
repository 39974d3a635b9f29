package com.drateto.variable.object.trade;

/**
 * Receives the data of ITradeCloud.doExtraAction(IExtraCallBack).
 */
public interface IExtraCallBack {
    void assign(String data);
}
