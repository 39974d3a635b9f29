package com.drateto.securities.object;

/**
 * The tradable products of an overseas futures catalog for the order page: ids, names, dates and
 * market types by index, and the names joined with ";" (ITEMLIST).
 */
public class EOITEMLIST {
    public static final int MAX_ITEMS = 500;

    public int count = 0;
    public String[] ITEMID;
    public String[] ITEMNAME;
    public String[] ITEMDATE;
    public String[] ITEMTYPE;
    public String ITEMLIST = "";

    public void init() {
        count = 0;
        ITEMID = new String[MAX_ITEMS];
        ITEMNAME = new String[MAX_ITEMS];
        ITEMDATE = new String[MAX_ITEMS];
        ITEMTYPE = new String[MAX_ITEMS];
        ITEMLIST = "";
    }
}
