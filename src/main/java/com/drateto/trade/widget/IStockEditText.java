package com.drateto.trade.widget;

/**
 * The screen behind a StockEditText: told when the soft keyboard closes (true: by the back key),
 * so it can search the typed stock.
 */
public interface IStockEditText {

    void getImmAction(boolean isKeyBack);
}
