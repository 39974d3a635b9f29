/*
 * Stores and reads GuidelineState rows, an Id key plus a ViewId, in the GUIDELINE_STATE table. The
 * constructor registers the columns with the base class, which builds the create command and
 * supplies getTableName, while the tableName argument only tags log output. insert writes a batch
 * in one transaction and query converts matching rows with GuidelineStateConverter; each call
 * opens and closes the database itself.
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
import com.drateto.appwidget.sqlite.object.GuidelineState;
import com.drateto.appwidget.sqlite.objectConvert.GuidelineStateConverter;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GuidelineStateHelper extends SQLiteDataTable<GuidelineState> {

	public enum GuidelineStateTitle {
		ID("Id"),
		VIEW_ID("ViewId");

		private final String mTitle;

		GuidelineStateTitle(String title) {
			mTitle = title;
		}

		@Override
		public String toString() {
			return mTitle;
		}
	}

	private static final String TABLE_NAME = "GUIDELINE_STATE";
	
	public GuidelineStateHelper(SQLiteOpenHelper dbHelper, String tableName, int version) {
		super(dbHelper, tableName, version);
		
		List<DataColumn> dataColumns = new ArrayList<DataColumn>(2);
		dataColumns.add(new DataColumn(GuidelineStateTitle.ID.toString(), DataTable.DataType.INTEGER.toString(), true, true));
		dataColumns.add(new DataColumn(GuidelineStateTitle.VIEW_ID.toString(), DataTable.DataType.TEXT.toString()));

		initTable(TABLE_NAME, dataColumns);
	}

	/**
	 * All-or-nothing: any exception, a null element included, skips setTransactionSuccessful, so
	 * endTransaction rolls back the rows already written and false is returned. An empty list
	 * commits nothing and returns true.
	 */
	@Override
	public boolean insert(List<GuidelineState> states) {
		if (states == null) {
			return false;
		}

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			for (GuidelineState state : states) {
				ContentValues values = new ContentValues();
				// A negative id means the state is not stored yet, so Id is left out and SQLite
				// assigns it.
				if (state.getId() < 0) {
					// No id yet: let the database assign one
					values.put(GuidelineStateTitle.VIEW_ID.toString(), state.getViewId());
					if (db.insert(getTableName(), null, values) < 0) {
						throw new DratetoDBInsertException("Insert data faliure, viewId: " + state.getViewId());
					}
				} else {
					values.put(GuidelineStateTitle.ID.toString(), state.getId());
					values.put(GuidelineStateTitle.VIEW_ID.toString(), state.getViewId());

					// hasRecord runs on this same db inside the open transaction, so an id
					// repeated in one batch, say 7 twice, is inserted once and then updated.
					if (!hasRecord(db, GuidelineStateTitle.ID.toString(), String.valueOf(state.getId()))) {
						if (db.insert(getTableName(), null, values) < 0) {
							throw new DratetoDBInsertException("Insert data faliure, id: " + state.getId());
						}
					} else {
						String whereClause = GuidelineStateTitle.ID.toString() + " = ?";
						// Fewer than one changed row aborts the loop and rolls back the whole
						// batch.
						if (db.update(getTableName(), values, whereClause, new String[]{String.valueOf(state.getId())}) < 1) {
							throw new DratetoDBUpdateException("Update data faliure, id: " + state.getId());
						}
					}
				}
			}
			db.setTransactionSuccessful();
			return true;
		}  catch (DratetoDBInsertException e) {
			if(Logger.getDebug())
				Log.e(tableName, "GuideStateHelper.insert exception", e);
		} catch (DratetoDBUpdateException e) {
			if(Logger.getDebug())
				Log.e(tableName, "GuideStateHelper.update exception", e);
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "GuideStateHelper.insert exception", e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return false;
	}

	@Override
	public List<GuidelineState> query(NameValuePair pair) {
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
			List<GuidelineState> stockIds = new ArrayList<GuidelineState>(5);
			if (cursor.moveToFirst()) {
				do {
					stockIds.add(GuidelineStateConverter.toObject(cursor));
				} while (cursor.moveToNext());
				return stockIds;
			} else
				return null;
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "GuideStateHelper.queryInfo exception", e);
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return null;
	}
}
