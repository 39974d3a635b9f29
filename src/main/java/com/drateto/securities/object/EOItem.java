package com.drateto.securities.object;

/**
 * The order fields of an overseas (EO) product on the order page: price, the market price step
 * (MPRICE), position (JPOS), day-trade flag, order and trade types.
 */
public class EOItem {
    public String PRICE = "";
    public String MPRICE = "";
    public String JPOS = "";
    public String DAYTRADE = "";
    public String OTYPE = "";
    public String TTYPE = "";
}
