package com.drateto.trade.widget;

/**
 * Best-five quote modes of the futures/options order screens.
 */
public class BestFive {

    /** Futures. */
    public static final int MODE_FO_F = 1;
    /** Options. */
    public static final int MODE_FO_O = 2;
}
