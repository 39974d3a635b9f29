/*
 * Stores alert conditions in the CONDITION table and maps its rows to AlertCondition objects. Each
 * read or write method gets a database from the shared dbHelper, does its work and closes that
 * database in finally, so no connection is held between calls. Exceptions are caught and logged
 * only when Logger debug is on; callers see a false or null result, or nothing at all for clear
 * and delete.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.AlertCondition;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;

public class AlertConditionTable extends SQLiteTable {

	public static final String COLUMN_STOCK = "Stock";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_VAR = "Var";
	public static final String COLUMN_VAR_TYPE = "VarType";
	
	public static final String TABLE_NAME = "CONDITION";

	/**
	 * The composite key on Stock and Type allows at most one row for each pair of stock and type.
	 */
	private static final String CREATE_TABLE = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
			.append(" (").append(COLUMN_STOCK).append(" TEXT, ").append(COLUMN_TYPE).append(" INTEGER, ").append(COLUMN_VAR)
			.append(" FLOAT, ").append(COLUMN_VAR_TYPE).append(" INTEGER, PRIMARY KEY (").append(COLUMN_STOCK).append(", ")
			.append(COLUMN_TYPE).append(")").append(");").toString();

	/**
	 * Static, so it is shared by every instance: once any open call succeeds, later calls return
	 * true without calling SQLiteTable.open again.
	 */
	private static boolean isOpened = false;

	public AlertConditionTable(SQLiteOpenHelper dbH, String tableName, int version) {
		super(dbH, tableName, version);
	}

	public void clear() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(getTableName(), null, null);
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertConditionTable.clear exception", e);
			}
		} finally {
			if (db != null) {
				db.close();

			}
		}
	}

	public void delete(String stockId) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(getTableName(), COLUMN_STOCK + " = ?", new String[] { stockId });
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertConditionTable.delete exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Reads the row the cursor currently points at, looking each column up by name, so the cursor
	 * must include all four columns. Var is read into a local because setVar takes the var type
	 * and the value together.
	 */
	public AlertCondition getRecord(Cursor cursor) {
		AlertCondition condition = new AlertCondition();
		condition.setStock(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK)));
		condition.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
		float var = cursor.getFloat(cursor.getColumnIndex(COLUMN_VAR));
		condition.setVar(cursor.getInt(cursor.getColumnIndex(COLUMN_VAR_TYPE)), var);

		return condition;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Replaces the stored conditions of one stock inside a single transaction: rows for the stock
	 * of the first element are deleted, then every element is inserted, so the list is expected to
	 * hold one stock. An empty list makes get(0) throw, which is caught and returns false; any
	 * exception skips setTransactionSuccessful, so endTransaction rolls back the delete and the
	 * inserts.
	 */
	public boolean insertMultiple(ArrayList<AlertCondition> conditions) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertConditionTable.insertMultiple exception", ex);
			}
			return false;
		}
		db.beginTransaction();
		try {

			AlertCondition condition = null;

			db.delete(getTableName(), COLUMN_STOCK + " = ?", new String[] { conditions.get(0).getStock() });
			for (int i = 0; i < conditions.size(); i++) {
				condition = conditions.get(i);
				ContentValues cv = new ContentValues();

				cv.put(COLUMN_STOCK, condition.getStock());
				cv.put(COLUMN_TYPE, condition.getType());
				cv.put(COLUMN_VAR, condition.getVar());
				cv.put(COLUMN_VAR_TYPE, condition.getVarType());
				db.insert(getTableName(), null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertConditionTable.insertMultiple exception", e);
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
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		}
		try {
			String sql = CREATE_TABLE;
			db.execSQL(sql);
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertConditionTable.onCreate exception", e);
			}
			return false;
		}

		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade " + "oldVersion=" + oldVersion + " newVersion=" + newVersion);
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
	 * Returns the matching rows in cursor order, or null when nothing matches or the query throws.
	 * A null cols array selects all columns, as getRecord needs. Returning from inside try still
	 * runs finally, which closes the cursor and the database after the list is built.
	 */
	public ArrayList<AlertCondition> query(String selection, String[] selectionArgs, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		String[] cols = null;
		Cursor cursor = null;
		ArrayList<AlertCondition> records = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = qb.query(db, cols, selection, selectionArgs, null, null, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				records = new ArrayList<AlertCondition>();
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					records.add(getRecord(cursor));
					cursor.moveToNext();
				}
				return records;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "AlertConditionTable.query exception", e);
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
