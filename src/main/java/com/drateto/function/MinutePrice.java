package com.drateto.function;

/**
 * Minute price (deal volume) page of the stock detail, as StockDetailFrameSingle, OddLotFrame and
 * EventCenter open it: the page of BaseMinutePrice.
 */
public class MinutePrice extends BaseMinutePrice {
}
