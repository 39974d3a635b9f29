package com.drateto.securities.model;

/**
 * Where a page asks to go: the quote page of a stock, back, or back in its history.
 */
public enum ForwardId {
    StockQuotation, back, historyBack
}
