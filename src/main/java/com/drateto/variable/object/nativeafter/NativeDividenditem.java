package com.drateto.variable.object.nativeafter;

/**
 * Dividends of one year: cash, stock from surplus and from reserve, and their total.
 */
public class NativeDividenditem {
    public String date;
    public String rentYear;
    public String cash;
    public String surplus;
    public String reserve;
    public String total;
}
