package com.drateto.securities.object;

/**
 * The tradable products of an overseas futures catalog for the order page: ids, names, dates and
 * market types by index, and the names joined with ";" (ITEMLIST).
 */
public class EOITEMLIST {
    public int count = 0;
    public String[] ITEMID;
    public String[] ITEMNAME;
    public String[] ITEMDATE;
    public String[] ITEMTYPE;
    public String ITEMLIST = "";

    /** sizes the arrays by count, which the caller sets first */
    public void init() {
        ITEMID = new String[count];
        ITEMNAME = new String[count];
        ITEMDATE = new String[count];
        ITEMTYPE = new String[count];
        ITEMLIST = "";
    }
}
