package com.drateto.widget.object;

/**
 * One currency row of the cross exchange table: its quote against the base currency (Buy) and
 * the cross rate (crossBuy), and the selection and highlight state of the row.
 */
public class CrossExchangeProductRow {
    public String idCode;
    public String name;
    public String Buy;
    public String crossBuy;
    public int rangeColor;
    public int BGColor;
    public int RowSelectedBGColor;
    public int ColSelectedBGColor;
    public boolean isRowSelected;
    public boolean isColSelected;
    public boolean isRowAndColSelected;
    /** id of the selected column's view, -1 when none */
    public int colSelectedIndex = -1;
    /** x of the selected cell inside the data area, -1 when none */
    public float dX = -1;
    public boolean isUpdate;
    public long lastPushTime;
}
