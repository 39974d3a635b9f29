package com.drateto.variable.object.trade;

public class TradeImpl {
}
