/*
 * Stores custom stock entries in the custom_stk table and maps its rows to STK objects, with each
 * entry matched in practice by its sid and the gid of its group. onCreate and onUpgrade receive an
 * already open database for schema setup. Every other public method opens a database from the
 * shared dbHelper and closes it before returning, except hasRecord, which borrows the caller's
 * database so the batch insert can check for existing rows inside its own transaction. Failures
 * are logged only when Logger debug mode is on, and show up to the caller as false, 0 or an empty
 * list.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;

public class CustomSTKHelper extends SQLiteTable {
	
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_GID = "gid";
	public static final String COLUMN_SID = "sid";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_INDEX = "position";
	
	private final static String TABLE_NAME = "custom_stk";
	
	/**
	 * Finds a row by its (sid, gid) pair; the bind arguments must be given in that order, sid
	 * first and then gid.
	 */
	private static final String QUERY_ID = "SELECT _id FROM " + TABLE_NAME +" WHERE "+ COLUMN_SID + " = ? AND " + COLUMN_GID + " = ?";

	
	private final String maxIndexSQL = "SELECT MAX("+BaseColumns._ID+") AS maxi FROM "+TABLE_NAME
			+" WHERE "+COLUMN_GID+"=?";
	
	/**
	 * No unique constraint covers sid and gid, so that pair stays unique only because insert
	 * checks hasRecord before writing.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_SID + " TEXT NOT NULL,"
			+ COLUMN_GID + " INTEGER NOT NULL, "
			+ COLUMN_NOTE + " TEXT, "
			+ COLUMN_INDEX + " INTEGER, "
			+ COLUMN_NAME + " TEXT "
			+ " )";

	public CustomSTKHelper(SQLiteOpenHelper oh, String name, int version) {
		super(oh, name, version);
	}
	
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		return true;
	}
	
	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only re-runs CREATE TABLE IF NOT EXISTS, so existing rows survive a version change and
		// the columns of an existing table are left as they are.
		onCreate(db);
		return true;
	}

	/**
	 * 取得群組內目前最大的 _id，無資料或發生錯誤時為 0
	 */
	public int getMaxIndexFromGroup(Group g){
		SQLiteDatabase db = null;
		Cursor c = null;
		
		
		
		int index = 0;
		
		try{
			db = dbHelper.getReadableDatabase();
			// The aggregate returns exactly one row, and it is the largest _id, not the largest
			// position: a group with _id values 3, 7 and 12 gives 12, and an empty group gives
			// NULL, which getInt reads as 0.
			c = db.rawQuery("SELECT MAX("+BaseColumns._ID+") AS maxi FROM "+TABLE_NAME
					+" WHERE "+COLUMN_GID+"=?",
					new String[]{String.valueOf(g.getId())});
			if(c != null) {
				c.moveToFirst();
			}
			
			// If rawQuery returned null this line throws, and the catch leaves index at 0.
			index = c.getInt(0);
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomListTable.query exception", e);
			}
		}finally{
			if(c != null) {
				c.close();
			}
			if(db != null) {
				db.close();
			}
		}
		return index;
	}
	
	/**
	 * Reports whether any row has the STK's sid and gid. It runs on the caller's open database and
	 * leaves that database open, and a query error counts as no record.
	 */
	public boolean hasRecord(SQLiteDatabase db, STK stk){
		Cursor c = null;
		try{
			c = db.rawQuery(CustomSTKHelper.QUERY_ID, new String[]{stk.getSid(), String.valueOf(stk.getGid())});
			if(c != null && c.moveToFirst()){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomSTKHelper.hasRecord exception", e);
			}
		}finally{
			if(c != null)c.close();
		}
		return false;
	}

	/**
	 * Writes every STK in one transaction, updating the row with the same sid and gid or else
	 * inserting a new one; on update, position, note and name are overwritten. If any step throws,
	 * the transaction is never marked successful, so endTransaction rolls back the whole batch and
	 * false is returned.
	 */
	public boolean insert(ArrayList<STK> stks){
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomListTable.insertMultiple exception", e);
			}
			return false;
		}
		// The transaction begins only after the database has opened, so the finally block always
		// has a live transaction to end and a database to close.
		db.beginTransaction();
		try{
			for(int i=0;i<stks.size();i++){
				STK stk = stks.get(i);
				final ContentValues initialValues = new ContentValues();
				initialValues.put(CustomSTKHelper.COLUMN_SID, stk.getSid());
				initialValues.put(CustomSTKHelper.COLUMN_GID, stk.getGid());
				initialValues.put(CustomSTKHelper.COLUMN_INDEX, stk.getIndex());
				initialValues.put(CustomSTKHelper.COLUMN_NOTE, stk.getNote());
				initialValues.put(CustomSTKHelper.COLUMN_NAME, stk.getName());
				// The update matches by the (sid, gid) pair, the same key hasRecord checks.
				if(hasRecord(db, stk)){
					db.update(TABLE_NAME, initialValues, COLUMN_SID + " = ? AND " + COLUMN_GID + " = ?", new String[]{stk.getSid(), String.valueOf(stk.getGid())});
				}else{
					db.insert(TABLE_NAME, null, initialValues);
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomListTable.insertMultiple exception", e);
			}
			return false;
		}finally{
			db.endTransaction();
			db.close();
		}
		return true;
	}
	
	/**
	 * Deletes by _id and returns true even when no row matched; only an exception makes it return
	 * false.
	 */
	public boolean delete(STK stk){
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[]{String.valueOf(stk.getId())});
			return true;
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "StockTTSTable.delete exception", e);
			}
		}finally{
			if(db != null) {
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * A null column deletes every row in the table; otherwise column is written into the SQL as
	 * given and value is bound. Returns true only when at least one row was removed.
	 */
	public boolean delete(String column, String value) {

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			
			if(column != null) {
				return db.delete(TABLE_NAME, column+" = ?", new String[]{value}) > 0;
			}else {
				return db.delete(TABLE_NAME, null, null) > 0;
			}
		} catch (Exception e) {
			if(Logger.getDebug()) {
				Log.e(tableName, "SQLiteDataTable.delete exception", e);
			}
		} finally {
			if(db != null) {
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * A null where returns all rows, ordered by position ascending. On an error the list holds
	 * whatever rows were read before it failed, possibly none.
	 */
	public ArrayList<STK> query(String where, String[] args){
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<STK> stks = new ArrayList<STK>();
		try{
			db = dbHelper.getReadableDatabase();
			c = queryBuilder.query(db, // The database to query
					null, // The columns to return from the query
					where,
					args, // The values for the where clause
					null, // don't group the rows
					null, // don't filter by row groups
					COLUMN_INDEX // sort order
					);
			if(c != null && c.moveToFirst()){
				int length = c.getCount();
				for(int i=0;i<length;i++){
					STK s = getRecord(c);
					stks.add(s);
					c.moveToNext();
				}
			}
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomListTable.query exception", e);
			}
		}finally{
			if(c != null)c.close();
			if(db != null)db.close();
		}
		return stks;
		
	}
	
	/**
	 * Expects the cursor to sit on a row that carries every column, which the null projection in
	 * query provides.
	 */
	public STK getRecord(Cursor c){
		STK stk = new STK();
		stk.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
		stk.setSid(c.getString(c.getColumnIndex(CustomSTKHelper.COLUMN_SID)));
		stk.setGid(c.getLong(c.getColumnIndex(CustomSTKHelper.COLUMN_GID)));
		stk.setIndex(c.getInt(c.getColumnIndex(CustomSTKHelper.COLUMN_INDEX)));
		stk.setNote(c.getString(c.getColumnIndex(CustomSTKHelper.COLUMN_NOTE)));
		stk.setName(c.getString(c.getColumnIndex(CustomSTKHelper.COLUMN_NAME)));
		return stk;
	}

	
}
