/*
 * Base table wrapper holding the shared open helper, a name that subclasses use as a log tag, and
 * a version; the base getTableName, onCreate and onUpgrade are placeholders that subclasses
 * override.
 */
package com.drateto.appwidget.sqlite.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteTable {
	protected SQLiteOpenHelper dbHelper;

	protected String tableName;
	protected int version;

	public SQLiteTable(SQLiteOpenHelper dbHelper, String tableName, int version) {
		this.dbHelper = dbHelper;

		this.tableName = tableName;
		this.version = version;
	}

	public String getTableName() {
		return "";
	}
	public boolean onCreate(SQLiteDatabase db) {
		return false;
	}	
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return false;
	}

	/**
	 * Probes the table with SELECT 1; if that throws, the table is created on the same connection.
	 * Returns false when the database cannot be opened at all.
	 */
	public boolean open() {
		boolean res = false;
		String rawQuery = "SELECT 1 FROM " + getTableName();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(rawQuery, null);
			res = true;
		} catch(Exception e) {
			res = false;
			// Table is not readable yet: try to create it
			if (db != null) {
				res = onCreate(db);
			}
		} finally {
			if (db != null) {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return res;
	}
}
