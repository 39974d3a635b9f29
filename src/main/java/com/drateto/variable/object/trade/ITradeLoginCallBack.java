package com.drateto.variable.object.trade;

/**
 * Where the trade login continues when it ends: with the quote login, or into the menu.
 */
public interface ITradeLoginCallBack {
    void doDratetoLogin();

    void intoMenu();
}
