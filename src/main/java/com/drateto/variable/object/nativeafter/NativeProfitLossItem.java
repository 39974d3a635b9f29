package com.drateto.variable.object.nativeafter;

/**
 * Profit and loss figures of one quarter.
 */
public class NativeProfitLossItem {
    public String quarter;
    public String[] data;
}
