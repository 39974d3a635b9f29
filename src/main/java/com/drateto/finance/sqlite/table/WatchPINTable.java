/*
 * Stores one row per PID and account-id pair (account id, password, PIN and locked flag) in a
 * single SQLite table, on top of SQLiteTable, which supplies dbHelper, tableName, countRows and
 * reencryptTable. Writes go through insert (update-or-insert via isExist), update, delete and
 * clear, each taking the writable database from dbHelper and closing it in finally. Reads go
 * through query, queryList and getRecord, which map cursor columns by name. onCreate runs
 * CREATE_TABLE, encryptedUpdate either re-encrypts existing rows or creates the table, and open
 * caches success in a static flag shared by every instance.
 */
package com.drateto.finance.sqlite.table;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drateto.finance.sqlite.record.WatchPinRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WatchPINTable extends SQLiteTable {

	/**
	 * Static, so once any instance opens successfully, later open calls on any instance return
	 * true without calling super.open.
	 */
	private static boolean isOpened = false;
	public static final String TABLE_NAME = "WATCH_PIN_TABLE";
	public static final String COLUMN_PID = "PID";
	public static final String COLUMN_PIN = "PIN";
	/**
	 * The stored column names are MI and MP; delete and update spell PID, MI, PIN and LOCKED out
	 * literally in their SQL, so renaming a column here also requires changing those strings.
	 */
	public static final String COLUMN_ACCOUNT_ID = "MI";
	public static final String COLUMN_ACCOUNT_PW = "MP";
	public static final String COLUMN_LOCKED = "LOCKED";

	/**
	 * The composite primary key makes a second row with the same PID and account id fail to
	 * insert; insert avoids that by checking isExist first and issuing an UPDATE instead. LOCKED
	 * falls back to 0 when a write leaves it out.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	+ COLUMN_PID + " TEXT NOT NULL,"
	+ COLUMN_ACCOUNT_ID + " TEXT NOT NULL,"
	+ COLUMN_ACCOUNT_PW + " TEXT NOT NULL,"
	+ COLUMN_PIN + " TEXT NOT NULL,"
	+ COLUMN_LOCKED + " TEXT DEFAULT 0,"
			+ "PRIMARY KEY (" + COLUMN_PID + "," + COLUMN_ACCOUNT_ID + ")"
	+ ");";

	public WatchPINTable(SQLiteOpenHelper dbHelper, String DB_NAME, int DB_VERSION) {
		super(dbHelper, DB_NAME, DB_VERSION);
	}

	/**
	 * Each record gets its own transaction, so a failing row is logged and skipped without rolling
	 * back the others. Returns the row id from the last insert call, which SQLiteDatabase.insert
	 * sets to -1 on failure; an empty list also returns -1. Elements must be WatchPinRecord, or
	 * the cast throws a ClassCastException that is not caught here.
	 */
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		long id = -1;
		int listSize = records.size();

		WatchPinRecord record = null;
		for (int i = 0; i < listSize; i++) {
			record = (WatchPinRecord) records.get(i);
			ContentValues value = asContentValues(record);
			try {
				db.beginTransaction();
				id = db.insert(TABLE_NAME, null, value);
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

		return id;

	}

	/**
	 * A null object yields an empty ContentValues; otherwise all five columns are filled from the
	 * record's fields.
	 */
	public ContentValues asContentValues(Object object) {
		ContentValues values = new ContentValues();
		if (object == null) {
			return values;
		} else {
			WatchPinRecord record = (WatchPinRecord) object;
			values = new ContentValues();
			values.put(COLUMN_PID, record.pid);
			values.put(COLUMN_ACCOUNT_ID, record.accountId);
			values.put(COLUMN_ACCOUNT_PW, record.password);
			values.put(COLUMN_PIN, record.pin);
			values.put(COLUMN_LOCKED, record.locked);
			return values;
		}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Walks from the first row for getCount steps and builds one WatchPinRecord per row; a null or
	 * empty cursor gives an empty list, never null. The cursor is not closed here, so the caller
	 * stays responsible for it.
	 */
	@SuppressLint("Range")
	@Override
	public Object getRecord(Cursor c) {
		ArrayList<WatchPinRecord> records = new ArrayList<WatchPinRecord>();
		if (c != null && c.moveToFirst()) {
			WatchPinRecord record = null;
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				record = new WatchPinRecord();
				record.pid = c.getString(c.getColumnIndex(COLUMN_PID));
				record.pin = c.getString(c.getColumnIndex(COLUMN_PIN));
				record.accountId = c.getString(c.getColumnIndex(COLUMN_ACCOUNT_ID));
				record.password = c.getString(c.getColumnIndex(COLUMN_ACCOUNT_PW));
				record.locked = c.getString(c.getColumnIndex(COLUMN_LOCKED));

				records.add(record);
				c.moveToNext();
			}
		}
		return records;
	}

	/**
	 *
	 * 如果SQLite內有PID和帳號ID, 就根據條件來更新PIN的內容, 如果搜尋不到對應的資料, 就新增
	 */
	public boolean insert(String pid, String accountID, String accountPw, String pin, String locked) {

		boolean result = false;

		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		try {

			db = dbHelper.getWritableDatabase();

			// The transaction is ended in finally, and setTransactionSuccessful is reached only
			// after the statement has run, so an exception rolls the write back and leaves result
			// false.
			db.beginTransactionNonExclusive();
			if (isExist(pid, accountID)) {
				String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_ACCOUNT_PW + "= ? , " + COLUMN_PIN + "= ? , " + COLUMN_LOCKED + "= ? WHERE " +
				COLUMN_PID + " = ? AND " +
				COLUMN_ACCOUNT_ID + " = ? ";
				stmt = db.compileStatement(sql);
				stmt.bindString(1, accountPw);
				stmt.bindString(2, pin);
				stmt.bindString(3, locked);
				stmt.bindString(4, pid);
				stmt.bindString(5, accountID);
				int effected = stmt.executeUpdateDelete();
				stmt.clearBindings();
				db.setTransactionSuccessful();
				// Success means at least one row changed; because PID and account id form the
				// primary key, at most one row can match.
				result = effected > 0 ? true : false;
			} else {
				stmt = db.compileStatement("INSERT INTO " + TABLE_NAME + "(" + COLUMN_PID + ", " + COLUMN_ACCOUNT_ID + ", " + COLUMN_ACCOUNT_PW + ", " + COLUMN_PIN + ", " + COLUMN_LOCKED + ") VALUES (?, ?, ?, ?, ?)");
				stmt.bindString(1, pid);
				stmt.bindString(2, accountID);
				stmt.bindString(3, accountPw);
				stmt.bindString(4, pin);
				stmt.bindString(5, locked);
				long effected = stmt.executeInsert();
				stmt.clearBindings();
				db.setTransactionSuccessful();
				// executeInsert returns the new row id, or -1 on failure, so any non-negative id
				// counts as success.
				result = effected >= 0 ? true : false;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.insert exception", e);
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}


	/**
	 * The result only reports that no exception occurred; it is true even when no row matched pid
	 * and mId.
	 */
	public boolean delete(String pid, String mId) {
		SQLiteDatabase db = null;

		boolean result = false;

		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, "PID = ? AND MI = ?", new String[]{pid, mId});
			result = true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.delete exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;

	}


	/**
	 * Only checks whether the cursor has a first row; the row's values are never read. An
	 * exception is logged and reported as false, which makes insert take its INSERT branch.
	 */
	public boolean isExist(String pid, String mId) {
		SQLiteDatabase db = null;
		Cursor c = null;

		boolean result = false;

		try {
			db = dbHelper.getWritableDatabase();
			c = db.rawQuery("SELECT * " + " FROM " + TABLE_NAME + " WHERE " + COLUMN_PID + " = ? AND " + COLUMN_ACCOUNT_ID + " = ? ", new String[]{pid, mId});

			if (c != null && c.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.hasRecord exception", e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}


	/**
	 * Unlike insert, this changes only PIN and LOCKED and never creates a row. It returns false
	 * when no row matches pid and mId, or when any exception is thrown.
	 */
	public boolean update(String pid, String mId, String pin, String locked) {

		SQLiteDatabase db = null;

		boolean result = false;
		SQLiteStatement stmt = null;

		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransactionNonExclusive();

			String sql = "UPDATE " + TABLE_NAME + " SET PIN = ? , LOCKED = ? WHERE PID = ? AND MI = ?";
			stmt = db.compileStatement(sql);
			stmt.bindString(1, pin);
			stmt.bindString(2, locked);
			stmt.bindString(3, pid);
			stmt.bindString(4, mId);
			int effected = stmt.executeUpdateDelete();
			stmt.clearBindings();
			db.setTransactionSuccessful();
			result = effected > 0 ? true : false;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.update exception", e);
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return result;

	}

	/**
	 * CREATE_TABLE uses IF NOT EXISTS, so repeated calls leave an existing table alone; false is
	 * returned only when compiling or executing the statement throws.
	 */
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		}

		try {
			SQLiteStatement stmt = db.compileStatement(CREATE_TABLE);
			stmt.execute();
			stmt.close();

		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.onCreate exception", e);
			}
			return false;
		}

		return true;
	}

	/**
	 * Makes no schema change for any version pair; it only logs and reports success.
	 */
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		}

		return true;
	}

	/**
	 * A countRows result of -1 sends control to onCreate; any other count, including 0,
	 * re-encrypts the existing table through reencryptTable. The return value is true in every
	 * case.
	 */
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		if (countRows(db, TABLE_NAME) != -1) {
			reencryptTable(db);
		} else {
			onCreate(db);
		}
		return true;
	}

	@Override
	public boolean open() {
		if (isOpened) {
			return true;
		} else {
			isOpened = super.open();
			return isOpened;
		}
	}

	/**
	 * The null projection selects all columns, and only the named column of the first matching row
	 * is read. For example, query(COLUMN_PIN, "PID = ? AND MI = ?", {pid, accountId}, null)
	 * returns that pair's PIN. The result is null when nothing matches, when the stored value is
	 * NULL, or when an exception is thrown.
	 */
	public String query(String column, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = null;
		Cursor c = null;
		String result = null;

		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			queryBuilder.setTables(TABLE_NAME);

			db = dbHelper.getReadableDatabase();
			c = queryBuilder.query(db, null, selection,
					selectionArgs, null, null, orderBy);
			if (c != null && c.moveToFirst()) {
				result = getData(c, column);
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.query exception", e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * The annotation silences the lint warning that getColumnIndex can return -1, so column must
	 * name a real column of the table.
	 */
	@SuppressLint("Range")
	private String getData(Cursor c, String column) {
		return c.getString(c
				.getColumnIndex(column));
	}


	/**
	 * Builds one String[] per row, ordered like cloumns. With cloumns {PIN, LOCKED} and two
	 * matching rows, the result holds two arrays of two strings each. Returns null rather than an
	 * empty list when no row matches or an exception is thrown.
	 */
	public ArrayList<String[]> queryList(String[] cloumns, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<String[]> myList = null;

		try {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			queryBuilder.setTables(TABLE_NAME);
			db = dbHelper.getReadableDatabase();
			c = queryBuilder.query(db, null, selection,
					selectionArgs, null, null, orderBy);
			if (c != null && c.moveToFirst()) {
				myList = new ArrayList<>();
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					String[] values = new String[cloumns.length];
					for (int j = 0; j < cloumns.length; j++) {
						values[j] = getData(c, cloumns[j]);
					}
					myList.add(values);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "WatchPINTable.query exception", e);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return myList;
	}

	/**
	 * Deletes every row but keeps the table itself; a failure is only logged.
	 */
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
			}
		}
	}
}
