package com.drateto.variable.object.trade;

public interface ITradeCloud {
}
