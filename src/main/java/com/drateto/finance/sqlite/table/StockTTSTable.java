/*
 * Stores stock entries (pid, group, stock id, name and a tts text value) in one SQLite table and
 * maps them to and from STKTTSRecord objects. Single-record methods get a writable database from
 * the helper, do their work and close it. The batch methods put all their writes in one
 * transaction, so a thrown exception undoes the whole batch. insert and insertMultiple choose
 * between insert and update by probing the _id with hasRecord on the same open database. query
 * reads rows back through getRecord, which needs every column to be present in the cursor.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class StockTTSTable extends SQLiteTable {

	public static final String TABLE_NAME = "TB_STOCK_TTS";
	public static final String COLUMN_PID = "pid";
	public static final String COLUMN_GROUP = "groupId";
	public static final String COLUMN_STOCK_ID = "sid";
	public static final String COLUMN_STOCK_NAME = "sname";
	public static final String COLUMN_STOCK_TTS = "tts";

	/**
	 * IF NOT EXISTS lets onCreate run again on a database that already has the table, as
	 * encryptedUpdate may do; tts defaults to 0 when an insert leaves it out.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_PID + " TEXT NOT NULL, "
			+ COLUMN_GROUP + " TEXT NOT NULL, "
			+ COLUMN_STOCK_NAME + " TEXT, "
			+ COLUMN_STOCK_ID + " TEXT NOT NULL, "
			+ COLUMN_STOCK_TTS
			+ " TEXT DEFAULT 0"
			+ ");";

	/**
	 * Parameterised lookup used by hasRecord; the id is bound as a string argument.
	 */
	private static final String QUERY_ID = "SELECT " + BaseColumns._ID + " FROM "
			+ TABLE_NAME + " WHERE " + BaseColumns._ID + " = ? ;";

	/**
	 * Static, so the flag is shared by every StockTTSTable instance in the process, not kept per
	 * object.
	 */
	private static boolean isOpened = false;

	public StockTTSTable(SQLiteOpenHelper helper, String identity, int version) {
		super(helper, identity, version);
	}

	/**
	 * Returns an empty ContentValues for a null record; otherwise it returns the five data columns
	 * without _id, so the database assigns the key on insert. A non-STKTTSRecord argument throws
	 * ClassCastException.
	 */
	public ContentValues asContentValues(Object record) {
		ContentValues values = new ContentValues();

		if (record == null)
			return values;

		STKTTSRecord result = (STKTTSRecord)record;

		ContentValues assetValues = new ContentValues();

		assetValues.put(COLUMN_PID, result.getPid());
		assetValues.put(COLUMN_GROUP, result.getGroup());
		assetValues.put(COLUMN_STOCK_NAME, result.getSName());
		assetValues.put(COLUMN_STOCK_ID, result.getSId());
		assetValues.put(COLUMN_STOCK_TTS, result.getTTS());

		return assetValues;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> rawRecords) {
		// Each record gets its own transaction, so one failing insert does not undo earlier ones.
		// The returned id is that of the last insert only, or -1 for an empty list or when that
		// last insert failed.
		long rowId = -1;
		int size = rawRecords.size();
		for (int i = 0; i < size; i++) {
			ContentValues values = asContentValues((STKTTSRecord) rawRecords.get(i));
			try {
				db.beginTransaction();
				rowId = db.insert(TABLE_NAME, null, values);
				db.setTransactionSuccessful();
			} catch (SQLException se) {
				se.printStackTrace();
				if (Logger.getDebug())
					Logger.debug("TB_STOCK_TTS table insert encrypt data exception!");
			} finally {
				db.endTransaction();
			}
		}
		return rowId;
	}

	/**
	 * Returns true even when no row has the record's id; it returns false only on an exception,
	 * such as a null record or an unavailable database.
	 */
	public boolean delete(STKTTSRecord record) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, BaseColumns._ID + " = ?",
					new String[] { String.valueOf(record.getId()) });
		} catch (Exception e) {
			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.delete exception", e);

			return false;
		} finally {
			if (db != null)
				db.close();
		}
		return true;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// A countRows result of -1 is taken to mean the table is missing, so it is created instead
		// of re-encrypted.
		if (countRows(db, TABLE_NAME) != -1)
			reencryptTable(db);
		else
			onCreate(db);
		return true;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Uses the caller's open database and leaves it open, which lets insert and insertMultiple
	 * probe inside their own connection or transaction. Any query error is reported as no record.
	 */
	public boolean hasRecord(SQLiteDatabase db, String id) {
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(QUERY_ID, new String[] { id });
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.hasRecord exception", e);

			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean insert(STKTTSRecord record) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(StockTTSTable.COLUMN_PID, record.getPid());
			values.put(StockTTSTable.COLUMN_GROUP, record.getGroup());
			values.put(StockTTSTable.COLUMN_STOCK_NAME, record.getSName());
			values.put(StockTTSTable.COLUMN_STOCK_ID, record.getSId());
			values.put(StockTTSTable.COLUMN_STOCK_TTS, record.getTTS());

			String id = String.valueOf(record.getId());

			// Update matches by _id, but a new row is inserted without the record's id. For
			// example, a record with id 5 that is not yet stored ends up under whatever id
			// AUTOINCREMENT gives next.
			boolean hasRecord = hasRecord(db, id);
			if (!hasRecord) {
				long result = db.insert(TABLE_NAME, null, values);
				return result >= 0;
			} else {
				int affectRow = db.update(TABLE_NAME, values, BaseColumns._ID
						+ " = ?", new String[] { id });
				return affectRow > 0;
			}
		} catch (Exception e) {
			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.insert exception", e);

			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	public boolean insertMultiple(ArrayList<DataCrypt> datas) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {

			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.insertMultiple exception", e);

			return false;
		}

		// The transaction begins only after the database is obtained, so the finally block below
		// always has a live db to end and close.
		db.beginTransaction();

		try {
			for (int i = 0; i < datas.size(); i++) {
				STKTTSRecord record = (STKTTSRecord) datas.get(i);

				String id = String.valueOf(record.getId());

				// Records flagged as deleted are removed by _id; the others are upserted by the
				// same hasRecord check that insert uses.
				if (!record.isDelete()) {
					ContentValues values = new ContentValues();

					values.put(StockTTSTable.COLUMN_PID, record.getPid());
					values.put(StockTTSTable.COLUMN_GROUP, record.getGroup());
					values.put(StockTTSTable.COLUMN_STOCK_NAME, record.getSName());
					values.put(StockTTSTable.COLUMN_STOCK_ID, record.getSId());
					values.put(StockTTSTable.COLUMN_STOCK_TTS, record.getTTS());

					boolean hasRecord = hasRecord(db, id);
					if (!hasRecord) {
						db.insert(TABLE_NAME, null, values);
					} else {
						db.update(TABLE_NAME, values, BaseColumns._ID + " = ?", new String[] { id });
					}
				} else {
					db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { id });
				}
			}

			// Reached only if no exception was thrown; otherwise endTransaction rolls back every
			// delete, insert and update in this batch. A cast failure on a non-STKTTSRecord
			// element also lands in the catch.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "StockTTSTable.insertMultiple exception", e);
			}
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	public boolean insertMultipleByGroup(String pid, String group, ArrayList<DataCrypt> datas) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {

			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.insertMultipleByGroup exception", e);

			return false;
		}

		db.beginTransaction();

		try {
			// delete by group first
			db.delete(TABLE_NAME, "pid = ? AND groupId = ?", new String[] { pid, group });

			// The new rows take pid and group from each record, not from the arguments, so the
			// batch replaces the group only when the records carry the same pair. Because the
			// delete shares the transaction, an exception in any insert restores the deleted rows.
			for (int i = 0; i < datas.size(); i++) {
				STKTTSRecord record = (STKTTSRecord) datas.get(i);

				ContentValues values = new ContentValues();

				values.put(StockTTSTable.COLUMN_PID, record.getPid());
				values.put(StockTTSTable.COLUMN_GROUP, record.getGroup());
				values.put(StockTTSTable.COLUMN_STOCK_ID, record.getSId());
				// The stock name is written with the other columns.
				values.put(StockTTSTable.COLUMN_STOCK_NAME, record.getSName());
				values.put(StockTTSTable.COLUMN_STOCK_TTS, record.getTTS());

				db.insert(TABLE_NAME, null, values);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "StockTTSTable.insertMultipleByGroup exception", e);
			}
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		if (Logger.getDebug())
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");

		try {
			// Errors from compiling or running the DDL are logged in debug mode and reported as
			// false instead of being thrown.
			SQLiteStatement stmt = db.compileStatement(CREATE_TABLE);
			stmt.execute();
			stmt.close();
		} catch (Exception e) {
			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.onCreate exception", e);
			return false;
		}

		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Logger.getDebug())
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion
					+ " newVersion=" + newVersion);

		// No schema changes are made between versions; the method only logs the version pair.
		return true;
	}

	@Override
	public boolean open() {
		// A successful open is remembered, and later calls skip super.open. A failed open leaves
		// the flag false, so the next call tries again.
		if (isOpened)
			return true;

		isOpened = super.open();
		return isOpened;
	}

	public ArrayList<DataCrypt> query(String where, String[] args) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<DataCrypt> datas = null;
		try {
			db = dbHelper.getReadableDatabase();

			// A null column list selects all columns, which getRecord needs because it looks each
			// one up by name.
			cursor = builder.query(db, null, where, args, null, null, null);

			// When no rows match, datas stays null, so callers get null for both an empty result
			// and an error, never an empty list.
			if (cursor != null && cursor.moveToFirst()) {
				datas = new ArrayList<DataCrypt>();
				for (int i = 0, size = cursor.getCount(); i < size; i++) {
					datas.add(getRecord(cursor));
					cursor.moveToNext();
				}
			}
			return datas;
		} catch (Exception e) {
			if (Logger.getDebug())
				Log.e(tableName, "StockTTSTable.query exception", e);

			return null;
		} finally {
			if (cursor != null)
				cursor.close();

			if (db != null)
				db.close();
		}
	}

	@Override
	public STKTTSRecord getRecord(Cursor cursor) {
		STKTTSRecord record = new STKTTSRecord();
		// Reads the row at the cursor's current position without moving the cursor; query advances
		// it between calls.
		record.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		record.setPid(cursor.getString(cursor
				.getColumnIndex(StockTTSTable.COLUMN_PID)));
		record.setGroup(cursor.getString(cursor
				.getColumnIndex(StockTTSTable.COLUMN_GROUP)));
		record.setSName(cursor.getString(cursor
				.getColumnIndex(StockTTSTable.COLUMN_STOCK_NAME)));
		record.setSId(cursor.getString(cursor
				.getColumnIndex(StockTTSTable.COLUMN_STOCK_ID)));
		record.setTTS(cursor.getString(cursor
				.getColumnIndex(StockTTSTable.COLUMN_STOCK_TTS)));
		return record;
	}

}
