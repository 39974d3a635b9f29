/*
 * Base for typed tables that describe their columns in a DataTable: subclasses call initTable in
 * their constructor, after which getTableName and onCreate work from that description. It adds a
 * row-existence check that runs on a caller's open database, a delete that opens and closes its
 * own, and abstract batch insert and single-column query methods for subclasses.
 */
package com.drateto.appwidget.sqlite.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;
import com.drateto.finance.sqlite.util.Logger;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class SQLiteDataTable<T> extends SQLiteTable {

	protected DataTable dataTable = new DataTable();

	public SQLiteDataTable(SQLiteOpenHelper dbHelper, String tableName, int version) {
		super(dbHelper, tableName, version);
	}

	/**
	 * Uses the caller's database and leaves it open, so it sees uncommitted rows of the caller's
	 * transaction. A query error is logged and reported as false, the same as no match.
	 */
	protected boolean hasRecord(SQLiteDatabase database, String query, String realValue) {
		StringBuffer selection = new StringBuffer("SELECT * FROM ").append(getTableName()).append(" WHERE ").append(query).append(" = ?");

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selection.toString(), new String[]{String.valueOf(realValue)});

			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "CustomSTKHelper.hasRecord exception", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	protected void initTable(String tableName, List<DataColumn> dataColumns) {
		dataTable.setTableName(tableName);
		dataTable.setTitles(dataColumns);
	}

	public abstract boolean insert(List<T> list);
	public abstract List<T> query(NameValuePair pair);

	/**
	 * A null key deletes every row. Returns true only when at least one row was removed; zero rows
	 * removed and an error both return false.
	 */
	public boolean delete(String key, String value) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			if (key != null) {
				String whereClause = key + " = ?";
				return db.delete(getTableName(), whereClause, new String[]{value}) > 0;
			} else {
				return db.delete(getTableName(), null, null) > 0;
			}
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "SQLiteDataTable.delete exception", e);
		} finally {
			if (db != null)
				db.close();
		}
		return false;
	}

	@Override
	public String getTableName() {
		return dataTable.getTableName();
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		if(Logger.getDebug())
			Log.i(tableName, tableName + " TABLE " + dataTable.getTableName()
					+ " onCreate");
		try {
			db.execSQL(dataTable.getCreateTableCommand());
		} catch (Exception e) {
			if(Logger.getDebug())
				Log.e(tableName, "SQLiteDataTable.onCreate exception", e);
			return false;
		}

		return true;
	}
	
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(Logger.getDebug())
			Log.i(tableName, tableName + " TABLE " + getTableName()
					+ " onUpgrade oldVersion=" + oldVersion + " newVersion="
					+ newVersion);

		onCreate(db);
		
		return true;
	}
}
