/*
 * Stores per-stock alert state in a STOCK table keyed by the stock text, with integer Active,
 * Signaled and Times columns. Each data method gets a database from the shared SQLiteOpenHelper,
 * runs one statement, and closes its cursor and database before returning, so no connection is
 * held between calls. insert acts as an upsert: it calls findStock first, then either inserts a
 * row with defaults or updates the existing one. Failures are not thrown; they are logged when
 * Logger debug mode is on, and the method returns false, 0 or null.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.AlertStock;
import com.drateto.finance.sqlite.util.Logger;

public class AlertStockTable extends SQLiteTable 
{
	public static final String TABLE_NAME = "STOCK";
	/**
	 * IF NOT EXISTS lets onCreate run against a database that already has the table without
	 * failing.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME + " (Stock TEXT PRIMARY KEY, Active INTEGER, Signaled INTEGER, Times INTEGER);";
	/**
	 * Selects a constant rather than a column, because findStock only needs to know whether a
	 * first row exists.
	 */
	private static final String QUERY_STOCK = "SELECT 1 FROM STOCK WHERE " + AlertStockTable.COLUMN_STOCK + " = ?";
	private static final String GET_COUNT = "SELECT COUNT(*) FROM STOCK";
	/**
	 * Static, so it is shared by every instance of this class: once any instance opens
	 * successfully, later open calls on any instance return true without calling super.open.
	 */
	private static boolean isOpened = false;
	
	public static final String COLUMN_STOCK = "Stock";
	public static final String COLUMN_ACTIVE = "Active";
	public static final String COLUMN_SIGNALED = "Signaled";
	public static final String COLUMN_TIMES = "Times";
	
	public AlertStockTable(SQLiteOpenHelper dbHelper, String tag, int version) {
		super(dbHelper, tag, version);
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	public boolean onCreate(SQLiteDatabase db) 
	{
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE STOCK onCreate");
		}
		
		try {
			db.execSQL(CREATE_TABLE);
			return true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertStockTable.onCreate exception", e);
			}
			
			return false;
		}
	}
	
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE STOCK onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		}
		// The schema is left unchanged across versions; only the version pair is logged.
		return true;
	}
	
	public boolean findStock(String stock)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = this.dbHelper.getReadableDatabase();
			cursor = db.rawQuery(QUERY_STOCK, new String[]{stock});
			// moveToFirst is true only when a matching row exists, so an absent stock, or any
			// exception, falls through to false.
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.findId exception", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The database is closed here, so insert fetches its own writable database after this
			// returns.
			if (db != null) {
				db.close();
			}
		}
		
		return false;
	}
	
	public boolean insert(AlertStock alertStock)
	{
		SQLiteDatabase db = null;
		
		if (alertStock == null) {
			return false;
		}
		
		// The lookup runs before the writable database is opened, since findStock opens and closes
		// its own handle.
		boolean isFind = findStock(alertStock.getStock());
		try 
		{
			db = this.dbHelper.getWritableDatabase();
		
			ContentValues values = new ContentValues();
			values.put(COLUMN_STOCK, alertStock.getStock());
			// A new stock ignores the object's Active, Signaled and Times values and starts
			// active, unsignaled and with Times 0; for example, inserting a fresh symbol that
			// carries Times 5 stores Times 0.
			if (!isFind) {
				values.put(COLUMN_ACTIVE, 1);
				values.put(COLUMN_SIGNALED, 0);
				values.put(COLUMN_TIMES, 0);
				
				// SQLiteDatabase.insert returns the new row id or -1 on error, so any non-negative
				// id counts as success.
				if (db.insert(TABLE_NAME, null, values) >= 0) {
					return true;
				} else {
					return false;
				}
			} else {
				values.put(COLUMN_ACTIVE, alertStock.getActive());
				values.put(COLUMN_SIGNALED, alertStock.getSignaled());
				values.put(COLUMN_TIMES, alertStock.getTimes());
				
				// An existing stock takes all three values from the object; if zero rows are
				// affected, the method reports false.
				if (db.update(TABLE_NAME, values,
						COLUMN_STOCK + " = ?", new String[] { alertStock.getStock() }) > 0) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.insert exception", e);
			}
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Unlike insert, this never creates a row: a stock not yet in the table updates 0 rows and
	 * returns false.
	 */
	public boolean update(AlertStock alertStock)
	{
		SQLiteDatabase db = null;
		
		if (alertStock == null) {
			return false;
		}
		
		try 
		{
			db = this.dbHelper.getWritableDatabase();
		
			ContentValues values = new ContentValues();
			values.put(COLUMN_STOCK, alertStock.getStock());
			values.put(COLUMN_ACTIVE, alertStock.getActive());
			values.put(COLUMN_SIGNALED, alertStock.getSignaled());
			values.put(COLUMN_TIMES, alertStock.getTimes());
			if (db.update(TABLE_NAME, values, 
					COLUMN_STOCK + " = ?", new String[]{alertStock.getStock()}) > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.update exception", e);
			}
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public int getCount()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = this.dbHelper.getReadableDatabase();
			cursor = db.rawQuery(GET_COUNT, null);
			// COUNT(*) yields a single row even on an empty table, so the fallback 0 below is
			// reached only when the query fails.
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				
				return count;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.getCount exception", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return 0;
	}
	
	
	/**
	 * Removes the row whose Stock equals the argument; a missing stock deletes nothing, and errors
	 * are only logged.
	 */
	public void delete(String stock)
	{
		SQLiteDatabase db = null;

		try {
			db = this.dbHelper.getWritableDatabase();

			db.delete(TABLE_NAME, COLUMN_STOCK + " = ?", new String[] { stock });
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.delete exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Reads the current row by column name, so the cursor must already be positioned on a row and
	 * must include all four columns.
	 */
	public AlertStock getRecord(Cursor cursor)
	{
		AlertStock alertStock = new AlertStock();
		alertStock.setStock(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK)));
		alertStock.setActive(cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVE)));
		alertStock.setSignaled(cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNALED)));
		alertStock.setTimes(cursor.getInt(cursor.getColumnIndex(COLUMN_TIMES)));

		return alertStock;
	}
	
	@Override
	public boolean open()
	{
		if (isOpened) {
			return true;
		}
		isOpened = super.open();
		
		return isOpened;
	}
	
	/**
	 * Uses the caller's database and returns the cursor still open on its first row, projected to
	 * the Stock column only, so the caller must close it. On an empty table the cursor is closed
	 * here and null is returned.
	 */
	public Cursor query(SQLiteDatabase db)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		try {
			Cursor cursor = qb.query(db, new String[] { COLUMN_STOCK }, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor;
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertStockTable.query exception", e);
			}
		}

		return null;		
	}
	
	/**
	 * Deletes every row through a null where clause while keeping the table itself.
	 */
	public void clear()
	{
		SQLiteDatabase db = null;
		
		try {
			db = this.dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.clear exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public AlertStock queryStock(String stock)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try {
			db = this.dbHelper.getReadableDatabase();
			// A null projection selects all columns, which getRecord needs; only the first
			// matching row is used, and null is returned when none matches.
			cursor = qb.query(db, null,
					COLUMN_STOCK + " = ?", new String[] { stock }, null, null, null);
					
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					AlertStock alertStock = getRecord(cursor);
					
					return alertStock;
				}
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "AlertStockTable.queryInfo exception", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return null;
	}
}
