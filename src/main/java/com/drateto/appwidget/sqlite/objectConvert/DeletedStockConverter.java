package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.DeletedStock;
import com.drateto.appwidget.sqlite.table.StockDeleteHelper.StockDeletedTitle;

/**
 * Reads the row a cursor is on into an object; the cursor is neither moved nor closed.
 */
public class DeletedStockConverter {

	public static DeletedStock toObject(Cursor cursor) {
		DeletedStock stock = new DeletedStock(cursor.getString(cursor.getColumnIndex(StockDeletedTitle.VIEW_ID.toString())),
				cursor.getString(cursor.getColumnIndex(StockDeletedTitle.STOCK_ID.toString())));
		stock.setId(cursor.getLong(cursor.getColumnIndex(StockDeletedTitle.ID.toString())));
		return stock;
	}
}
