package com.drateto.function;

/**
 * 詳細報價 page that StockDetailFrameSingle (and EventCenter) opens: the detail quote, as
 * BestFiveFrame hosts it in the old layout.
 */
public class DetailQuoteFrame extends DetailQuote {
}
