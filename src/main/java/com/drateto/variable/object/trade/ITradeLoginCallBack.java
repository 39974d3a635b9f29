package com.drateto.variable.object.trade;

public interface ITradeLoginCallBack {
}
