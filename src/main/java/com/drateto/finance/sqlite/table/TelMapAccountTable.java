/*
 * Stores tel-to-account string pairs in one SQLite table whose primary key is the pair. Each
 * per-key method takes its own database from dbHelper and closes it in a finally block. These
 * methods report failure as false or null and log the exception only when Logger debug is on. The
 * list path wraps each Hashtable entry in a one-entry map, encrypts both strings with
 * CryptUtil.encString and inserts it in a per-record transaction, and getRecord turns a cursor
 * back into a Hashtable.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TelMapAccountTable extends SQLiteTable {
	public static final String TABLE_NAME = "TelMapAccountTable";
	public static final String COLUMN_TEL = "Tel";
	public static final String COLUMN_ACCOUNT = "Account";

	/**
	 * With the key on both columns, one tel may sit in several rows with different accounts; only
	 * an identical pair is rejected.
	 */
	private final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_TEL + " TEXT NOT NULL, "
			+ COLUMN_ACCOUNT + " TEXT NOT NULL, "
			+ "PRIMARY KEY (" + COLUMN_TEL + ", " + COLUMN_ACCOUNT + "));";

	/**
	 * Static, so shared by every instance of this class: after one successful open(), later calls
	 * on any instance return true without calling super.open().
	 */
	private static boolean isOpened = false;

	public TelMapAccountTable(SQLiteOpenHelper dbHelper, String packageName, int dbVersion) {
		super(dbHelper, packageName, dbVersion);
	}

	/**
	 * For old version 0 the table is dropped and rebuilt empty; otherwise it is renamed to
	 * TMP_TelMapAccountTable, recreated, filled from the copy, and the copy dropped. The rename
	 * must come first, or CREATE TABLE IF NOT EXISTS would find the old table and do nothing.
	 */
	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion) {
		if (oldVersion == 0) {
			db.execSQL("DROP TABLE " + TABLE_NAME);
			onCreate(db);
		} else {
			String tempTableName = "TMP_" + TABLE_NAME;
			db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + tempTableName);
			onCreate(db);
			String sql = "INSERT INTO " + TABLE_NAME + "( "
					+ COLUMN_TEL + " , "
					+ COLUMN_ACCOUNT + " "
					+ ") SELECT "
					+ COLUMN_TEL + " , "
					+ COLUMN_ACCOUNT + " "
					+ "FROM " + tempTableName;
			db.execSQL(sql);
			db.execSQL("DROP TABLE " + tempTableName);
		}
	}

	/**
	 * getValue and deleteValue each open and close their own connection before this one is taken,
	 * so a tel added here ends with one row. The strings are stored as given, and insert returning
	 * -1 yields false.
	 */
	public boolean addValue(String key, String value) {
		// 刪除原本內容
		if (getValue(key) != null) {
			deleteValue(key);
		}

		boolean result = false;
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_TEL, key);
			values.put(COLUMN_ACCOUNT, value);
			if (db.insert(TABLE_NAME, null, values) >= 0) {
				result = true;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, TABLE_NAME + ".setValue exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return result;
	}

	public ContentValues asContentValues(Object data) {
		ContentValues result = new ContentValues();

		if (data == null) {
			return result;
		}

		// Every entry writes the same two keys of cValue, so for a map of several entries only the
		// one iterated last is kept; insertRecords passes one-entry maps, so each of its entries
		// becomes one row.
		Hashtable<String, String> saveData = (Hashtable<String, String>) data;
		ContentValues cValue = new ContentValues();
		for (Map.Entry<String, String> entry : saveData.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			cValue.put(COLUMN_TEL, CryptUtil.encString(key));
			cValue.put(COLUMN_ACCOUNT, CryptUtil.encString(value));
		}

		return cValue;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		// Each list element is one Hashtable whose entries are inserted under one transaction; a
		// SQLException ends it unmarked, rolling back that element's rows. The return is the last
		// insert's row id, or -1 for an empty list.
		int length = records.size();
		long result = -1;
		for (int i = 0; i < length; i++) {
			Hashtable<String, String> saveData = (Hashtable<String, String>) records.get(i);
			try {
				db.beginTransaction();
				for (Map.Entry<String, String> entry : saveData.entrySet()) {
					Hashtable<String, String> pair = new Hashtable<String, String>();
					pair.put(entry.getKey(), entry.getValue());
					result = db.insert(TABLE_NAME, null, asContentValues(pair));
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (Logger.getDebug()) {
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
				}
			} finally {
				db.endTransaction();
			}
		}

		return result;
	}

	public void clear() {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, TABLE_NAME + ".clear exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	public boolean deleteValue(String key) {
		boolean result = false;
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			// delete returns the number of rows removed, never below zero, so this is true
			// whenever no exception is thrown, even when nothing matched.
			if (db.delete(TABLE_NAME, COLUMN_TEL + " = ?", new String[]{key}) >= 0) {
				result = true;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, TABLE_NAME + ".deleteValue exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}

		return result;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// When countRows yields -1 the table is created instead of re-encrypted; either way the
		// result is true.
		if (countRows(db, TABLE_NAME) != -1) {
			reencryptTable(db);
		} else {
			onCreate(db);
		}

		return true;
	}

	@Override
	public Object getRecord(Cursor cursor) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		// A null or empty cursor gives an empty map; otherwise every row is read from the first,
		// and a later row with the same tel replaces the earlier account.
		if (cursor == null || !cursor.moveToFirst()) {
			return result;
		}

		int length = cursor.getCount();
		for (int i = 0; i < length; i++) {
			String key = cursor.getString(cursor.getColumnIndex(COLUMN_TEL));
			String value = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT));
			result.put(key, value);
			cursor.moveToNext();
		}
		return result;

	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Null means no row or a failed query; with several rows for one tel, the first row the query
	 * returns wins.
	 */
	public String getValue(String key) {
		String result = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = dbHelper.getReadableDatabase();
			c = db.rawQuery("SELECT " + COLUMN_ACCOUNT + " FROM " + TABLE_NAME + " WHERE " + COLUMN_TEL + " = ? ",
					new String[]{key});
			if (c != null && c.moveToFirst()) {
				result = c.getString(0);
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, TABLE_NAME + ".getValue exception", e);
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return result;
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		if (Logger.getDebug()) {
			Log.i(tableName, this.tableName + " TABLE " + TABLE_NAME + " onCreate");
		}

		try {
			SQLiteStatement statement = db.compileStatement(CREATE_TABLE);
			statement.execute();
			statement.close();
			statement = null;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, TABLE_NAME + ".onCreate exception", e);
			}
			return false;
		}

		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Logger.getDebug()) {
			Log.i(tableName, this.tableName + " TABLE " + TABLE_NAME + " onUpgrade" +
					" oldVersion=" + oldVersion + " newVersion=" + newVersion);
		}

		return true;
	}

	@Override
	public boolean open() {
		if (isOpened) {
			return true;
		}
		isOpened = super.open();
		return isOpened;
	}
}
