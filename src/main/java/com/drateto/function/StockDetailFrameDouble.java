package com.drateto.function;

/**
 * Stock page that EventCenter opens in show mode 2: the page of StockDetailFrameSingle (mode 1), as the
 * two-window page's own code is not in this tree.
 */
public class StockDetailFrameDouble extends StockDetailFrameSingle {
}
