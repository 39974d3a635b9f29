/*
 * Stores and reads DeletedStock rows, pairing a ViewId with a StockId under an Id key, in the
 * DELETED_STOCK table. The constructor registers the column list with the base class, which builds
 * the create command and supplies getTableName; the tableName argument only tags log output.
 * insert writes a batch in one transaction and query returns matching rows converted by
 * DeletedStockConverter, each call opening and closing the database.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.exception.DratetoDBInsertException;
import com.drateto.appwidget.exception.DratetoDBUpdateException;
import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;
import com.drateto.appwidget.sqlite.object.DeletedStock;
import com.drateto.appwidget.sqlite.objectConvert.DeletedStockConverter;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StockDeleteHelper extends SQLiteDataTable<DeletedStock> {

	/**
	 * toString yields the SQL column name used in ContentValues and where clauses.
	 */
	public enum StockDeletedTitle {
		ID("Id"),
		VIEW_ID("ViewId"),
		STOCK_ID("StockId");

		private final String mTitle;

		StockDeletedTitle(String title) {
			mTitle = title;
		}

		@Override
		public String toString() {
			return mTitle;
		}
	}

	public StockDeleteHelper(SQLiteOpenHelper dbHelper, String tableName, int version) {
		super(dbHelper, tableName, version);

		List<DataColumn> dataColumns = new ArrayList<DataColumn>(3);
		dataColumns.add(new DataColumn(StockDeletedTitle.ID.toString(), DataTable.DataType.INTEGER.toString(), true, true));
		dataColumns.add(new DataColumn(StockDeletedTitle.VIEW_ID.toString(), DataTable.DataType.TEXT.toString()));
		dataColumns.add(new DataColumn(StockDeletedTitle.STOCK_ID.toString(), DataTable.DataType.TEXT.toString()));

		initTable("DELETED_STOCK", dataColumns);
	}

	@Override
	public boolean insert(List<DeletedStock> deletedStocks) {
		if (deletedStocks == null) {
			return false;
		}

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			for (DeletedStock deletedStock : deletedStocks) {
				ContentValues values = new ContentValues();
				// A negative id means the row is not stored yet; Id is omitted so SQLite assigns
				// it.
				if (deletedStock.getId() < 0) {
					// No id yet: let the database assign one
					values.put(StockDeletedTitle.VIEW_ID.toString(), deletedStock.getViewId());
					values.put(StockDeletedTitle.STOCK_ID.toString(), deletedStock.getStockId());
					if (db.insert(getTableName(), null, values) < 0) {
						throw new DratetoDBInsertException("Insert data faliure, viewId: " + deletedStock.getViewId() + ", stockId: " + deletedStock.getStockId());
					}
				} else {
					values.put(StockDeletedTitle.ID.toString(), deletedStock.getId());
					values.put(StockDeletedTitle.VIEW_ID.toString(), deletedStock.getViewId());
					values.put(StockDeletedTitle.STOCK_ID.toString(), deletedStock.getStockId());

					// The column name passed resolves to "Id", this table's key column. The check
					// runs on the same db and transaction, so an id repeated in one batch, say 3
					// twice, is inserted once and then updated.
					if (!hasRecord(db, GuidelineStateHelper.GuidelineStateTitle.ID.toString(), String.valueOf(deletedStock.getId()))) {
						if (db.insert(getTableName(), null, values) < 0) {
							throw new DratetoDBInsertException("Insert data faliure, Id: " + deletedStock.getId());
						}
					} else {
						String whereClause = StockDeletedTitle.ID.toString() + " = ?";
						// An update touching no row aborts the loop and rolls back the batch.
						if (db.update(getTableName(), values, whereClause, new String[]{String.valueOf(deletedStock.getId())}) < 1) {
							throw new DratetoDBUpdateException("Update data faliure, id: " + deletedStock.getId());
						}
					}
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (DratetoDBInsertException e) {
			if(Logger.getDebug())
				Log.e(tableName, "StockDeleteHelper.insert exception", e);
		} catch (DratetoDBUpdateException e) {
			if(Logger.getDebug())
				Log.e(tableName, "StockDeleteHelper.update exception", e);
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "StockDeleteHelper.insert exception", e);
		} finally {
			// endTransaction must run before close; it commits only if the transaction was marked
			// successful.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return false;
	}

	@Override
	public List<DeletedStock> query(NameValuePair pair) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());

		String where = pair.getName() + " = ?";

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = qb.query(db,
					null,
					where,
					new String[] { String.valueOf(pair.getValue()) },
					null,
					null, 
					null);
			List<DeletedStock> stockIds = new ArrayList<DeletedStock>(5);
			if (cursor.moveToFirst()) {
				do {
					stockIds.add(DeletedStockConverter.toObject(cursor));
				} while (cursor.moveToNext());
				return stockIds;
			} else
				return null;
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "StockDeleteHelper.queryInfo exception", e);
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return null;
	}
}
