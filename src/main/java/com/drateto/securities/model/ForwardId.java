package com.drateto.securities.model;

/**
 * Where a page asks to go: the quote page of a stock, back, back in its history, or one of the
 * trade functions AccountDetailHelper.forwardFunction opens.
 */
public enum ForwardId {
    StockQuotation, back, historyBack,
    account, MainMenu, RtDiagram, AccChangeOrder,
    StockOrder, StockDayTradeOrder, StockDayTradeDefaultPriceOrder, OddLotOrder, SubBrokerageOrder,
    FuturesOptionsOrder, FuturesOrder, OptionsOrder, OverseasFuturesOrder,
    StockSpeedOrder, FuturesSpeedOrder, OptionSpeedOrder, OverSeasSpeedOrder
}
