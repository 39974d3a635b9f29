/*
 * Stores per-stock notes in one SQLite table. Single and batch writes look a row up by four values
 * (unique id, user id, create time and stock code), then update it in place or insert a new one,
 * and deletes match on the same four values. Reads turn cursor rows into NoteRecord objects
 * through getRecord, which the base class also uses when it reads, encrypts and rewrites every row
 * through insertRecords. insert, delete and the two batch methods each open the writable database
 * and close it in their finally block.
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
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 個股筆記資料Table
 */

public class NoteTable extends SQLiteTable {

	/**
	 * Table name used by every statement here and by getTableName, which the base class uses to
	 * probe, count and wipe the table.
	 */
	public static final String TABLE_NAME = "NOTE_INFO";

	/**
	 * The columns unique_id, user_id, create_time and stk_code together form the match condition
	 * for every update, delete and hasRecord lookup, though the schema declares no unique
	 * constraint on them.
	 */
	public static final String COLUMN_UNIQUE_ID = "unique_id";

	public static final String COLUMN_USER_ID = "user_id";

	public static final String COLUMN_CREATE_TIME = "create_time";

	public static final String COLUMN_UPDATE_TIME = "update_time";

	public static final String COLUMN_STK_CODE = "stk_code";

	public static final String COLUMN_STK_TITLE = "stk_title";

	public static final String COLUMN_NOTE_CONTENT = "note_content";

	/**
	 * 建立table需要的SQL語法字串
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_UNIQUE_ID + " TEXT DEFAULT 0," + COLUMN_USER_ID
			+ " TEXT DEFAULT 0," + COLUMN_CREATE_TIME + " TEXT DEFAULT 0," + COLUMN_UPDATE_TIME
			+ " TEXT DEFAULT 0," + COLUMN_STK_CODE + " TEXT DEFAULT 0," + COLUMN_STK_TITLE + " TEXT DEFAULT 0,"
			+ COLUMN_NOTE_CONTENT + " TEXT DEFAULT 0);";

	/**
	 * 用來判斷某id的query語句
	 */
	private static final String QUERY_ID = "SELECT " + "_id" + " FROM " + TABLE_NAME + " WHERE " + "_id" + " = ? ;";

	/**
	 * Static, so one successful open marks the table open for every NoteTable instance in the
	 * process, and later calls skip the probe in SQLiteTable.open.
	 */
	private static boolean isOpened;

	/**
	 * 建構子
	 * 
	 * @param dbHelper
	 *            The manager which contains the DB SQLiteOpenHelper
	 * @param name
	 *            The DB name
	 * @param version
	 *            The DB version
	 */
	public NoteTable(SQLiteOpenHelper dbHelper, String name, int version) {
		super(dbHelper, name, version);
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
		}

		try {
			// The statement is CREATE TABLE IF NOT EXISTS, so running it on a database that
			// already has the table leaves its rows alone.
			final SQLiteStatement sql = db.compileStatement(CREATE_TABLE);
			sql.execute();
			sql.close();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.onCreate exception", e);
			}
			// Failure is reported only through the false result; the exception is logged in debug
			// builds and not rethrown.
			return false;
		}
		return true;
	}

	/**
	 * 轉資料表
	 * 
	 * @param db
	 *            資料庫
	 * @param oldVersion
	 *            舊版本
	 * @param newVersion
	 *            新版本
	 * @param encryptType
	 *            0 為清空資料表，其他值為轉表
	 */
	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion, int newVersion, int encryptType) {
		// encryptType=0 為完全清空資料表
		if (encryptType == 0) {
			// drop表
			db.execSQL("DROP TABLE " + TABLE_NAME);
			// create新表
			onCreate(db);
		}
		// 其他值為轉表
		else {
			String tmpTable = "TMP_" + TABLE_NAME;
			// 把該表定義明字，改為暫存表名稱
			db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + tmpTable);

			// 建立新表
			onCreate(db);

			// 將資料轉入新表（不含stk_title）
			db.execSQL("INSERT INTO " + TABLE_NAME
					+ "( unique_id , user_id , create_time , update_time , stk_code , note_content ) SELECT unique_id , user_id , create_time , update_time ,  stk_code , note_content FROM "
					+ tmpTable);
			db.execSQL("DROP TABLE " + tmpTable);
		}
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Logger.getDebug()) {
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion
					+ " newVersion=" + newVersion);
		}
		// 舊版本直接重建資料表
		if (oldVersion < 9) {
			// Any database older than version 9 loses all its notes here: oldVersion 8 drops the
			// table and recreates it empty, while oldVersion 9 or newer leaves the table
			// untouched.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		return true;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		// countRows gives -1 when the COUNT(*) query fails, which is taken to mean the table is
		// missing, so it is created instead. An existing table, even one with 0 rows, goes through
		// reencryptTable.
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
		}
		// Only a true result is cached, so after a false one the next call probes again.
		isOpened = super.open();
		return isOpened;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public NoteRecord getRecord(Cursor cursor) {
		// Reads only the row the cursor is on and does not move it. The cursor must carry every
		// column by name, because getColumnIndex returns -1 for a missing column.
		NoteRecord record = new NoteRecord();
		record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		record.setUniqueId(cursor.getString(cursor.getColumnIndex(COLUMN_UNIQUE_ID)));
		record.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		record.setCreateTime(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
		record.setUpdateTime(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
		record.setStkCode(cursor.getString(cursor.getColumnIndex(COLUMN_STK_CODE)));
		record.setStkTitle(cursor.getString(cursor.getColumnIndex(COLUMN_STK_TITLE)));
		record.setNoteContent(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE_CONTENT)));
		return record;
	}

	/**
	 * 先查看是否已有相同的表內資料，沒有則新增，有則更新筆記資料
	 * 
	 * @param newRecord
	 *            新筆記資料
	 * @return 是否成功
	 */
	public boolean insert(NoteRecord newRecord) {
		ContentValues values;
		boolean updateStatus = false;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			values = new ContentValues();
			values.put(COLUMN_UNIQUE_ID, newRecord.getUniqueId());
			values.put(COLUMN_USER_ID, newRecord.getUserId());
			values.put(COLUMN_CREATE_TIME, newRecord.getCreateTime());
			values.put(COLUMN_UPDATE_TIME, newRecord.getUpdateTime());
			values.put(COLUMN_STK_CODE, newRecord.getStkCode());
			values.put(COLUMN_STK_TITLE, newRecord.getStkTitle());
			values.put(COLUMN_NOTE_CONTENT, newRecord.getNoteContent());

			// The check runs on the same connection before writing, so a note with the same four
			// key values is overwritten rather than duplicated. An update counts as success only
			// if it changed at least one row; an insert counts as success only if it returned a
			// row id of 0 or more.
			boolean hasRecord = hasRecord(db, newRecord.getUniqueId(), newRecord.getUserId(),
					newRecord.getCreateTime(), newRecord.getStkCode());
			if (hasRecord == false) {
				updateStatus = (db.insert(TABLE_NAME, null, values) >= 0);
			} else {
				updateStatus = (db.update(TABLE_NAME, values, COLUMN_UNIQUE_ID + " = ? AND " + COLUMN_USER_ID
						+ " = ? AND " + COLUMN_CREATE_TIME + " = ? AND " + COLUMN_STK_CODE + " = ?",
						new String[] { newRecord.getUniqueId(), newRecord.getUserId(), newRecord.getCreateTime(),
								newRecord.getStkCode() }) > 0);
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.insert exception", e);
			}
			updateStatus = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return updateStatus;
	}

	/**
	 * 刪除筆記資料
	 * 
	 * @param delFavoriteRecord
	 *            要刪除的筆記資料
	 * @return 是否成功
	 */
	public boolean delete(NoteRecord delFavoriteRecord) {
		SQLiteDatabase db = null;
		boolean updateStatus = false;
		try {
			db = dbHelper.getWritableDatabase();
			// Matching zero rows is not an error, so true is returned whenever the delete call
			// does not throw.
			db.delete(TABLE_NAME, COLUMN_UNIQUE_ID + " = ? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CREATE_TIME
					+ " = ? AND " + COLUMN_STK_CODE + " = ?", new String[] { delFavoriteRecord.getUniqueId(),
					delFavoriteRecord.getUserId(), delFavoriteRecord.getCreateTime(), delFavoriteRecord.getStkCode() });
			updateStatus = true;

		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.delete exception", e);
			}
			updateStatus = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return updateStatus;
	}

	/**
	 * 依查詢條件取得資料，並依_id由小到大排序
	 */
	public ArrayList<DataCrypt> query(String selection, String[] selectionArgs, String orderBy) {
		ArrayList<DataCrypt> list = null;
		Cursor mCursor = null;
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		qBuilder.setTables(TABLE_NAME);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// A null projection selects every column, which getRecord needs.
			mCursor = qBuilder.query(db, null, selection, selectionArgs, null, null, orderBy);

			// An empty result returns null rather than an empty list, so callers must check for
			// null.
			if (mCursor == null || (mCursor.moveToFirst() == false)) {
				return null;

			}

			list = new ArrayList<>();

			int count = mCursor.getCount();
			ArrayList<Integer> id = new ArrayList<>();
			// Each row is read once in cursor order, and its _id is kept at the same index in a
			// parallel list for the sort below.
			for (int i = 0; i < count; i++) {
				NoteRecord record = getRecord(mCursor);
				list.add(record);
				id.add(i, record.getId());
				mCursor.moveToNext();
			}

			// A bubble sort over both lists puts records in ascending _id order, whatever orderBy
			// asked for. For example, ids 5, 2, 9 become 2, 5, 9 when the first pass swaps 5 and
			// 2, and the second pass then finds nothing to swap.
			for (int i = 1; i < count; i++) {
				for (int j = 0; j < count - i; j++) {
					if (id.get(j) > id.get(j + 1)) {
						DataCrypt temp = list.get(j);
						int tmpId = id.get(j);
						list.set(j, list.get(j + 1));
						id.set(j, id.get(j + 1));
						list.set(j + 1, temp);
						id.set(j + 1, tmpId);
					}
				}
			}

		} catch (Exception ex) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.query exception", ex);
			}
			// Any failure, such as a bad selection string, gives null, the same as an empty
			// result.
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Uses the caller's connection and never closes it, so it can run inside insert and inside the
	 * batch transaction. A query failure is logged and reported as not found.
	 */
	public boolean hasRecord(SQLiteDatabase db, String userUniqueId, String userId, String createTime, String stkCode) {

		Cursor mCursor = null;
		boolean isFound = false;
		try {
			mCursor = db.rawQuery("SELECT _id FROM " + TABLE_NAME + " WHERE " + COLUMN_UNIQUE_ID + " = ? AND "
					+ COLUMN_USER_ID + " = ? AND " + COLUMN_CREATE_TIME + " = ? AND " + COLUMN_STK_CODE + " = ?",
					new String[] { userUniqueId, userId, createTime, stkCode });

			if (mCursor != null && mCursor.moveToFirst()) {
				isFound = true;
			}
		} catch (Exception ex) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.hasRecord exception", ex);
			}
			isFound = false;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return isFound;
	}

	/**
	 * 批次刪除筆記資料
	 * 
	 * @param recordlist
	 *            要刪除的資料
	 * @return 是否成功
	 */
	public boolean deleteMultiple(ArrayList<DataCrypt> recordlist) {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.delete exception", e);
			}
			return false;
		}
		// All deletes share one transaction. If any element fails, for example one that is not a
		// NoteRecord, none of the batch's deletes are kept and false is returned.
		db.beginTransaction();
		try {
			for (int i = 0; i < recordlist.size(); i++) {
				NoteRecord record = (NoteRecord) recordlist.get(i);

				db.delete(TABLE_NAME, COLUMN_UNIQUE_ID + " = ? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CREATE_TIME
								+ " = ? AND " + COLUMN_STK_CODE + " = ?",
						new String[]{record.getUniqueId(), record.getUserId(), record.getCreateTime(), record.getStkCode()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.delete exception", e);
			}
			return false;
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		return true;

	}

	/**
	 * 批次更新筆記資料，標記為刪除者則刪除
	 * 
	 * @param listData
	 *            要更新的資料
	 * @return 是否成功
	 */
	public boolean insertMultiple(ArrayList<DataCrypt> listData) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.insertMultiple exception", e);
			}
			return false;
		}
		// The whole batch is one transaction, so a thrown exception rolls back every insert,
		// update and delete made for this list.
		db.beginTransaction();
		try {
			for (int i = 0; i < listData.size(); i++) {
				ContentValues values;
				NoteRecord record = (NoteRecord) listData.get(i);

				// Records flagged by isDelete are removed by their four key values, and all others
				// are upserted the same way as in insert. hasRecord sees rows inserted earlier in
				// this batch because it runs on the same connection. The results of insert and
				// update are not checked.
				if (!record.isDelete()) {
					values = new ContentValues();
					values.put(COLUMN_UNIQUE_ID, record.getUniqueId());
					values.put(COLUMN_USER_ID, record.getUserId());
					values.put(COLUMN_CREATE_TIME, record.getCreateTime());
					values.put(COLUMN_UPDATE_TIME, record.getUpdateTime());
					values.put(COLUMN_STK_CODE, record.getStkCode());
					values.put(COLUMN_STK_TITLE, record.getStkTitle());
					values.put(COLUMN_NOTE_CONTENT, record.getNoteContent());

					boolean hasRecord = hasRecord(db, record.getUniqueId(), record.getUserId(),
							record.getCreateTime(), record.getStkCode());

					if (!hasRecord) {
						db.insert(TABLE_NAME, null, values);
					} else {
						db.update(TABLE_NAME, values,
								COLUMN_UNIQUE_ID + " = ? AND " + COLUMN_USER_ID + " = ? AND " + COLUMN_CREATE_TIME
										+ " = ? AND " + COLUMN_STK_CODE + " = ?",
								new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(),
										record.getStkCode() });
					}

				} else {
					db.delete(TABLE_NAME, COLUMN_UNIQUE_ID + " = ? AND " + COLUMN_USER_ID + " = ? AND "
							+ COLUMN_CREATE_TIME + " = ? AND " + COLUMN_STK_CODE + " = ?",
							new String[] { record.getUniqueId(), record.getUserId(), record.getCreateTime(),
									record.getStkCode() });
				}

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "NoteTable.insertMultiple exception", e);
			}
			return false;
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		return true;

	}

	/**
	 * A null argument gives an empty ContentValues, and an argument that is not a NoteRecord
	 * throws ClassCastException at the cast.
	 */
	public ContentValues asContentValues(Object r) {

		ContentValues values = new ContentValues();

		if (r == null) {
			return values;
		}

		NoteRecord contentRecord = (NoteRecord) r;
		values = new ContentValues();
		values.put(COLUMN_UNIQUE_ID, contentRecord.getUniqueId());
		values.put(COLUMN_USER_ID, contentRecord.getUserId());
		values.put(COLUMN_CREATE_TIME, contentRecord.getCreateTime());
		values.put(COLUMN_UPDATE_TIME, contentRecord.getUpdateTime());
		values.put(COLUMN_STK_CODE, contentRecord.getStkCode());
		values.put(COLUMN_STK_TITLE, contentRecord.getStkTitle());
		values.put(COLUMN_NOTE_CONTENT, contentRecord.getNoteContent());
		return values;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) {
		// Returns the row id of the last insert rather than a count of rows written; an empty list
		// leaves -1.
		long result = -1;
		ContentValues values = null;
		for (int i = 0, size = records.size(); i < size; i++) {
			NoteRecord ntRecord = (NoteRecord) records.get(i);
			values = asContentValues(ntRecord);
			try {
				// Each record gets its own transaction, which nests inside the one reencryptTable
				// opens around the wipe and re-insert.
				db.beginTransaction();
				result = db.insert(TABLE_NAME, null, values);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if (Logger.getDebug()) {
					Logger.debug("NOTE_INFO table insert encrypt data exception!");
				}
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

}
