package com.drateto.function;

/**
 * Quote header of the stock detail in show mode 3, as StockDetailFrameSingle opens it: the header
 * of QuotePriceFrame.
 */
public class QuotePriceFrameV2 extends QuotePriceFrame {
}
