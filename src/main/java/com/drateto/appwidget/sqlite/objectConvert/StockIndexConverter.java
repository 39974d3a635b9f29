package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.StockIndex;
import com.drateto.appwidget.sqlite.table.StockSortHelper.SortedStockTitle;

/**
 * Reads the row a cursor is on into an object; the cursor is neither moved nor closed.
 */
public class StockIndexConverter {

	public static StockIndex toObject(Cursor cursor) {
		StockIndex index = new StockIndex(cursor.getString(cursor.getColumnIndex(SortedStockTitle.VIEW_ID.toString())),
				cursor.getString(cursor.getColumnIndex(SortedStockTitle.STOCK_ID.toString())),
				cursor.getLong(cursor.getColumnIndex(SortedStockTitle.INDEX.toString())));
		index.setId(cursor.getLong(cursor.getColumnIndex(SortedStockTitle.ID.toString())));
		return index;
	}
}
