/*
 * Stores charge settings (charge, discount, trade rate and loan rate) as text columns in one
 * SQLite table, converting TBChargeRecord objects to ContentValues for writes and back through
 * getRecord for reads. insert keeps a single settings row with _id 1, while insertMultiple applies
 * a batch by each record's own _id and deletes the ones flagged for deletion, all in one
 * transaction. delete, insert, insertMultiple and query open a database from dbHelper and close it
 * in finally. hasRecord and insertRecords instead use a database handed in by the caller and leave
 * it open.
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

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.TBChargeRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TBChargeTable extends SQLiteTable {

	public static final String TABLE_NAME = "TB_CHARGE_INFO";
	public static final String COLUMN_CHARGE = "charge";
	public static final String COLUMN_CHARGE_DISCOUNT = "charge_discount";
	public static final String COLUMN_CHARGE_TRADE_RATE = "charge_trade_rate";
	public static final String COLUMN_CHARGE_LOAN_RATE = "charge_loan_rate";

	/**
	 * Used by hasRecord, where only the presence of a matching row matters, not the selected
	 * value.
	 */
	private static final String QUERY_ID = "SELECT _id FROM " + TABLE_NAME + " WHERE _id = ? ;";
	/**
	 * Static, so every instance shares it: once it is true, open returns true without calling
	 * super.open again.
	 */
	private static boolean isOpened = false;
	// for create table
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_CHARGE + " TEXT DEFAULT " + "0.001425" + ","
			+ COLUMN_CHARGE_DISCOUNT + " TEXT DEFAULT " + "10.0" + ","
			+ COLUMN_CHARGE_TRADE_RATE + " TEXT DEFAULT " + "0.003" + ","
			+ COLUMN_CHARGE_LOAN_RATE + " TEXT DEFAULT " + "0.0008" + ");";

	public TBChargeTable(SQLiteOpenHelper dbOpenHelper, String tableName, int version) {
		super(dbOpenHelper, tableName, version);
	}

	/**
	 * A null argument gives an empty ContentValues. Any other object is cast to TBChargeRecord.
	 * _id is not put, so an insert lets AUTOINCREMENT choose the id.
	 */
	public ContentValues asContentValues(Object object) {
		ContentValues cv = new ContentValues();
		if (object == null) {
			return cv;
		}
		TBChargeRecord charge = (TBChargeRecord) object;
		cv = new ContentValues();
		cv.put(COLUMN_CHARGE, charge.getCharge());
		cv.put(COLUMN_CHARGE_DISCOUNT, charge.getDiscount());
		cv.put(COLUMN_CHARGE_TRADE_RATE, charge.getTradeRate());
		cv.put(COLUMN_CHARGE_LOAN_RATE, charge.getLoanRate());
		return cv;
	}
	
	/**
	 * insert each record in its own transaction, returns the row id of the last insert
	 */
	@Override
	protected long insertRecords(SQLiteDatabase sdb, List<?> objectList) {
		// Each record gets its own transaction, so a failing row does not undo earlier ones. Only
		// the last id is kept. With three records where the second fails, the first stays and the
		// third's id is returned. An empty list, or a failing last insert, gives -1.
		int length = objectList.size();
		long recordId = -1;
		for(int i=0; i<length; i++) {
			ContentValues initialValues = asContentValues((TBChargeRecord) objectList.get(i));
			try {
				sdb.beginTransaction();
				recordId = sdb.insert(TABLE_NAME, null, initialValues);
				sdb.setTransactionSuccessful();
			} catch(SQLException sqlException) {
				sqlException.printStackTrace();
				if (Logger.getDebug()) {
					Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
				}
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; otherwise
				// that single insert is rolled back.
				sdb.endTransaction();
			}
		}
		return recordId;
	}

	/**
	 * delete record from table, using _id
	 */
	public boolean delete(TBChargeRecord record) {
		// Returns true whenever no exception occurs, even if no row had that _id, because the
		// deleted-row count is ignored.
		SQLiteDatabase sdb = null;
		try {
			sdb = this.dbHelper.getWritableDatabase();
			sdb.delete(TABLE_NAME, "_id = ?",
					new String[] { String.valueOf(record.getId()) });
			return true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "StockTTSTable.delete exception", e);
			}
		} finally {
			if (sdb != null) {
				sdb.close();
			}
		}
		return false;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase sdb) {
		// A count of -1 sends the call to onCreate instead of re-encrypting the existing rows.
		// Either way the result is true.
		if (super.countRows(sdb, TABLE_NAME) != -1) {
			super.reencryptTable(sdb);
		} else {
			onCreate(sdb);
		}
		return true;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns true only if a row with this _id exists. An exception is logged and yields false.
	 * The cursor is closed, but sdb stays open for the caller.
	 */
	public boolean hasRecord(SQLiteDatabase sdb, String id) {
		Cursor cursor = null;
		try {
			cursor = sdb.rawQuery(QUERY_ID,
					new String[] { id });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return true;
				}
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName,
						"StockTTSTable.hasRecord exception", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * insert the record as row 1, or update row 1 if it already exists
	 */
	public boolean insert(TBChargeRecord table) {
		SQLiteDatabase sdb = null;
		try {
			sdb = this.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_CHARGE, table.getCharge());
			values.put(COLUMN_CHARGE_DISCOUNT, table.getDiscount());
			values.put(COLUMN_CHARGE_TRADE_RATE, table.getTradeRate());
			values.put(COLUMN_CHARGE_LOAN_RATE, table.getLoanRate());
			// The first call inserts with an explicit _id of 1 and later calls update that row, so
			// this path only ever holds one row. Success means an insert id of 0 or more, or at
			// least one updated row.
			if (!hasRecord(sdb, "1")) {
				values.put("_id", 1);
				long id = sdb.insert(
						TABLE_NAME, null, values);
				return id >= 0;

			} else {
				int result = sdb.update(TABLE_NAME, values, "_id = ?", new String[]{"1"});
				return result > 0;
			}

		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName,
						"TBChargeTable.insert exception", e);
			}
		} finally {
			if (sdb != null) {
				sdb.close();
			}
		}
		return false;
	}

	/**
	 * insert, update or delete each record by its _id in one transaction
	 */
	public boolean insertMultiple(ArrayList<DataCrypt> charges) {
		// If no writable database can be obtained, the method returns false before any transaction
		// begins.
		SQLiteDatabase sdb;
		try {
			sdb = this.dbHelper.getWritableDatabase();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName,
						"TBChargeTable.insertMultiple exception", e);
			}
			return false;
		}
		// One transaction covers the whole batch. If any statement or cast throws,
		// setTransactionSuccessful is skipped, endTransaction rolls everything back and false is
		// returned.
		sdb.beginTransaction();
		try {
			for (int i = 0; i < charges.size(); i++) {
				TBChargeRecord chargeRecord = (TBChargeRecord) charges.get(i);
				String id = String.valueOf(chargeRecord.getId());
				// Records flagged as deleted are removed by _id. Others are inserted with their
				// own _id when absent, or updated in place.
				if (!chargeRecord.isDelete()) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_CHARGE, chargeRecord.getCharge());
					values.put(COLUMN_CHARGE_DISCOUNT, chargeRecord.getDiscount());
					values.put(COLUMN_CHARGE_TRADE_RATE, chargeRecord.getTradeRate());
					values.put(COLUMN_CHARGE_LOAN_RATE, chargeRecord.getLoanRate());
					if (!hasRecord(sdb, id)) {
						values.put("_id", chargeRecord.getId());
						sdb.insert(
								TABLE_NAME, null, values);
					} else {
						sdb.update(TABLE_NAME, values, "_id = ?",
								new String[] { id });
					}
				} else {
					sdb.delete(TABLE_NAME, "_id = ?",
							new String[]{id});
				}
			}
			sdb.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName,
						"TBChargeTable.insertMultiple exception", e);
			}
		} finally {
			sdb.endTransaction();
			sdb.close();
		}
		return false;
	}

	@Override
	public boolean onCreate(SQLiteDatabase sdb) {
		if (Logger.getDebug()) {
			Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME
					+ " onCreate");
		}
		try {
			// IF NOT EXISTS makes a repeat call on an existing table a no-op. Missing columns
			// default to the text values in CREATE_TABLE.
			SQLiteStatement stmt = sdb.compileStatement(CREATE_TABLE);
			stmt.execute();
			stmt.close();
			return true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName,
						"TBChargeTable.onCreate exception", e);
			}
		}
		return false;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		if (Logger.getDebug()) {
			Log.i(this.tableName, this.tableName + " TABLE " + TABLE_NAME
					+ " onUpgrade oldVersion=" + oldVersion + " newVersion="
					+ newVersion);
		}
		// Only logs the versions and makes no schema change.
		return true;
	}

	@Override
	public boolean open() {
		if(isOpened) {
			return true;
		}
		isOpened = super.open();
		return isOpened;
	}

	/**
	 * A null selection returns every row. The result is null, not an empty list, when nothing
	 * matches or an exception is logged.
	 */
	public ArrayList<DataCrypt> query(String selection, String[] selectionArgs) {
		SQLiteDatabase sdb = null;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_NAME);
			sdb = this.dbHelper.getReadableDatabase();
			// Only rows matching selection and selectionArgs are returned.
			cursor = qb.query(sdb, null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();
					// Loops getCount times from the first row, calling moveToNext after each
					// getRecord, so every row is read once.
					int len = cursor.getCount();
					for (int i = 0; i < len; i++) {
						records.add(getRecord(cursor));
						cursor.moveToNext();
					}
					return records;
				}
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "TBChargeTable.query exception", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sdb != null) {
				sdb.close();
			}
		}
		return null;
	}

	@Override
	public TBChargeRecord getRecord(Cursor cursor) {
		TBChargeRecord record = new TBChargeRecord();
		// Columns are looked up by name, so the cursor must include _id and all four charge
		// columns. _id is read as an int, and the others stay as strings.
		record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		record.setCharge(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE)));
		record.setDiscount(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_DISCOUNT)));
		record.setTradeRate(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_TRADE_RATE)));
		record.setLoanRate(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE_LOAN_RATE)));
		return record;
	}
	
}
