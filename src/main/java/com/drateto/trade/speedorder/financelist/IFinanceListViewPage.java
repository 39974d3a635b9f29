package com.drateto.trade.speedorder.financelist;

/** A page of the product list editor: its lists as JSON, and saving them. */
public interface IFinanceListViewPage {

    String getJsonString();

    void saveChange();
}
