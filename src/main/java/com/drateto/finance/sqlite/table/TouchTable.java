/*
 * Keeps TouchInfo rows keyed by the pair of account id and unique id, with an optional account
 * code and a used text defaulting to 0. insert is an upsert that asks isExist whether the pair is
 * present, then inserts or updates. query and queryList run SELECT * through SQLiteQueryBuilder
 * with the caller's where clause, arguments and order, then read named columns. Most public
 * methods take a database from dbHelper, close it in a finally block, and turn exceptions into
 * false or null, logging only in debug mode.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drateto.finance.sqlite.record.TouchInfo;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TouchTable extends SQLiteTable {
	public static final String TABLE_NAME = "TOUCH_INFO";

	public static final String COLUMN_ACCOUNT_ID = "account_id";
	public static final String COLUMN_UNIQUE_ID = "unique_id";
	public static final String COLUMN_ACCOUNT_CODE = "account_code";
	public static final String COLUMN_USED = "used";

	/**
	 * account_code may be null; used is stored as text and gets 0 when an insert leaves it out.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			COLUMN_ACCOUNT_ID + " TEXT NOT NULL," +
			COLUMN_UNIQUE_ID + " TEXT NOT NULL," +
			COLUMN_ACCOUNT_CODE + " TEXT ," +
			COLUMN_USED + " TEXT DEFAULT 0," +
			"PRIMARY KEY (" + COLUMN_ACCOUNT_ID + "," + COLUMN_UNIQUE_ID + "));";

	/**
	 * Static, so shared by every instance of this class: after one successful open(), later calls
	 * on any instance return true without calling super.open().
	 */
	private static boolean isOpened = false;

	public TouchTable(SQLiteOpenHelper dbHelper, String packageName, int dbVersion) {
		super(dbHelper, packageName, dbVersion);
	}

	/**
	 * Reads the named column of the current row as text; query and queryList use a null
	 * projection, so any column of the table can be named.
	 */
	private String getData(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	/**
	 * Version 0 drops and recreates the table empty. Otherwise it renames to TMP_TOUCH_INFO,
	 * recreates, copies the four columns by name and drops the copy, and the rename must precede
	 * onCreate for IF NOT EXISTS to build the new table.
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
					+ COLUMN_UNIQUE_ID + " , "
					+ COLUMN_ACCOUNT_ID + " , "
					+ COLUMN_ACCOUNT_CODE + " , "
					+ COLUMN_USED + " "
					+ ") SELECT "
					+ COLUMN_UNIQUE_ID + " , "
					+ COLUMN_ACCOUNT_ID + " , "
					+ COLUMN_ACCOUNT_CODE + " , "
					+ COLUMN_USED + " "
					+ "FROM " + tempTableName;
			db.execSQL(sql);
			db.execSQL("DROP TABLE " + tempTableName);
		}
	}

	public ContentValues asContentValues(Object data) {
		ContentValues result = new ContentValues();

		if (data == null) {
			return result;
		}

		TouchInfo tData = (TouchInfo) data;

		ContentValues cValue = new ContentValues();
		cValue.put(COLUMN_ACCOUNT_ID, tData.accountId);
		cValue.put(COLUMN_ACCOUNT_CODE, tData.accountCode);
		cValue.put(COLUMN_UNIQUE_ID, tData.uniqueId);
		cValue.put(COLUMN_USED, tData.used);

		return cValue;
	}

	/**
	 * Each record gets its own transaction, so one failure does not undo the others. insert
	 * returns -1 rather than throwing on a duplicate key pair, so such a record is skipped. The
	 * result is the last insert's row id, or -1 when that one failed or the list is empty.
	 */
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		int length = records.size();
		long result = -1;
		for (int i = 0; i < length; i++) {
			TouchInfo data = (TouchInfo) records.get(i);
			ContentValues values = asContentValues(data);
			try {
				db.beginTransaction();
				result = db.insert(TABLE_NAME, null, values);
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
				Log.e(tableName, "SearchTable.clear exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	public boolean delete(String account, String id) {
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, COLUMN_ACCOUNT_ID + " = ? AND " +
					COLUMN_UNIQUE_ID + " = ?", new String[]{account, id});
			// delete's row count is ignored, so true means only that no exception was thrown, even
			// when no row matched.
			result = true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TouchTable.delete exception", e);
			}
			result = false;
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
		if (countRows(db, TABLE_NAME) != -1) {
			reencryptTable(db);
		} else {
			onCreate(db);
		}

		return true;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller positions it first; a null
	 * cursor gives a TouchInfo whose fields are not set here.
	 */
	@Override
	public TouchInfo getRecord(Cursor cursor) {
		TouchInfo touchInfo = new TouchInfo();
		if (cursor != null) {
			touchInfo.uniqueId = cursor.getString(cursor.getColumnIndex(COLUMN_UNIQUE_ID));
			touchInfo.accountId = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_ID));
			touchInfo.accountCode = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_CODE));
			touchInfo.used = cursor.getString(cursor.getColumnIndex(COLUMN_USED));
		}

		return touchInfo;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Example: insert("A", "c1", "U", "0") on an empty table inserts one row; a second call with
	 * used "1" finds (A, U) through isExist and updates that row, returning true because one row
	 * changed.
	 */
	public boolean insert(String account, String code, String id, String used) {
		SQLiteDatabase db = null;
		boolean result = false;

		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACCOUNT_ID, account);
			values.put(COLUMN_ACCOUNT_CODE, code);
			values.put(COLUMN_UNIQUE_ID, id);
			values.put(COLUMN_USED, used);

			boolean isExist = isExist(account, id);
			if (!isExist) {
				result = (db.insert(TABLE_NAME, null, values) >= 0L);
			} else {
				// The update matches both keys, so only this pair's row changes; zero rows changed
				// gives false.
				result = (db.update(TABLE_NAME, values, COLUMN_UNIQUE_ID + " = ? AND " +
						COLUMN_ACCOUNT_ID + " = ? ", new String[]{id, account}) > 0);
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TouchTable.insert exception", e);
			}
			result = false;
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return result;
	}

	/**
	 * True only when a row matches both account id and unique id; no match or an exception gives
	 * false.
	 */
	public boolean isExist(String account, String id) {
		SQLiteDatabase db = null;
		Cursor c = null;
		boolean result = false;

		try {
			db = dbHelper.getWritableDatabase();

			c = db.rawQuery("SELECT *  FROM " + TABLE_NAME + " WHERE " +
					COLUMN_ACCOUNT_ID + " = ? AND " +
					COLUMN_UNIQUE_ID + " = ? ", new String[]{account, id});

			if (c != null && c.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TouchTable.hasRecord exception", e);
			}
			result = false;
		} finally {
			if (c != null) {
				c.close();
				c = null;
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
				Log.e(tableName, "TouchTable.onCreate exception", e);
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

	/**
	 * Returns the named column from the first row matching select and args, in the given order, or
	 * null when nothing matches or the query fails. Example: query(COLUMN_ACCOUNT_CODE,
	 * COLUMN_ACCOUNT_ID + " = ?", new String[]{"A"}, null) gives the code of the first row for
	 * account A.
	 */
	public String query(String columnName, String select, String[] args, String order) {
		SQLiteDatabase db = null;
		Cursor c = null;
		String data = null;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);

		try {
			db = dbHelper.getReadableDatabase();
			c = queryBuilder.query(db, null, select, args, null, null, order);

			if (c != null && c.moveToFirst()) {
				data = getData(c, columnName);
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TouchTable.query exception", e);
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

		return data;
	}

	/**
	 * Returns one String[] per matching row, its slots in columnNames order. No match or a failure
	 * before the first row gives null, not an empty list; a failure inside the loop returns the
	 * rows read so far.
	 */
	public ArrayList<String[]> queryList(String[] columnNames, String select, String[] args, String order) {
		ArrayList<String[]> result = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);

		try {
			db = dbHelper.getReadableDatabase();
			c = queryBuilder.query(db, null, select, args, null, null, order);

			if (c != null && c.moveToFirst()) {
				result = new ArrayList<String[]>();
				int size = c.getCount();
				for (int i = 0; i < size; i++) {
					String[] data = new String[columnNames.length];
					for (int j = 0; j < columnNames.length; j++) {
						data[j] = getData(c, columnNames[j]);
					}
					result.add(data);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TouchTable.query exception", e);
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
}
