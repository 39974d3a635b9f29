/*
 * Manages the custom_group table of named, ordered groups and maps its rows to Group objects.
 * Creating the table also seeds one default group, and an upgrade drops and rebuilds the table, so
 * all stored groups are replaced by that single seed row. Writes are upserts keyed by _id:
 * hasRecord checks the id on the caller's open database, then insert updates or inserts, either
 * for one group or for a list inside one transaction. Each public method other than hasRecord
 * opens its own database from dbHelper and closes it before returning.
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
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;

public class GroupHelper extends SQLiteTable {

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_INDEX = "position";
	
	private final static String TABLE_NAME = "custom_group";
	
	/**
	 * Bound with the group id as text, the form insert passes via String.valueOf(getId()).
	 */
	private static final String QUERY_ID = "SELECT _id FROM " + TABLE_NAME +" WHERE "+ BaseColumns._ID + " = ?";
	
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_NAME + " TEXT NOT NULL, "
			+ COLUMN_INDEX + " INTEGER "
			+ " );";
	
	public GroupHelper(SQLiteOpenHelper oh, String name, int version) {
		super(oh, name, version);
	}

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		
		final ContentValues values = new ContentValues();
		// The seed row gets no position, so its position is NULL, and under query's ascending
		// order it sorts before every numbered group.
		values.put(GroupHelper.COLUMN_NAME, "預設群組");
		db.insert(TABLE_NAME, null, values);
		
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards all groups; custom_stk rows that refer to them by gid are
		// not touched here.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
		return true;
	}
	
	/**
	 * A null where returns all groups ordered by position. On an error the list holds whatever
	 * rows were read before it failed.
	 */
	public ArrayList<Group> query(String where, String[] args){
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<Group> groups = new ArrayList<Group>();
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
					Group s = getRecord(c);
					groups.add(s);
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
		return groups;
		
	}
	
	public Group getRecord(Cursor c){
		Group group = new Group();
		group.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
		group.setName(c.getString(c.getColumnIndex(GroupHelper.COLUMN_NAME)));
		group.setIndex(c.getInt(c.getColumnIndex(GroupHelper.COLUMN_INDEX)));
		return group;
	}
	
	/**
	 * Reports whether a row with this _id exists, using the caller's database without closing it;
	 * a query error counts as no record.
	 */
	public boolean hasRecord(SQLiteDatabase db, String id){
		Cursor c = null;
		try{
			c = db.rawQuery(GroupHelper.QUERY_ID, new String[]{id});
			if(c != null && c.moveToFirst()){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "GroupHelper.hasRecord exception", e);
			}
		}finally{
			if(c != null)c.close();
		}
		return false;
	}

	/**
	 * Updates the row whose _id equals the group's id, or else inserts a new row whose _id SQLite
	 * assigns; that new id is not written back into group. Returns true when the update changed a
	 * row or the insert returned a row id, because SQLiteDatabase.insert gives -1 on failure.
	 */
	public boolean insert(Group group){
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			final ContentValues initialValues = new ContentValues();
			initialValues.put(GroupHelper.COLUMN_NAME, group.getName());
			initialValues.put(GroupHelper.COLUMN_INDEX, group.getIndex());
			String id = String.valueOf(group.getId());
			if(hasRecord(db, id)){
				int length = db.update(TABLE_NAME, initialValues, BaseColumns._ID + " = ?", new String[]{id});
				return length > 0;
			}else{
				long re = db.insert(TABLE_NAME, null, initialValues);
				return re >= 0;
			}
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomListTable.insert exception", e);
			}
		}finally{
			if(db != null)db.close();
		}
		return false;
	}
	
	/**
	 * Runs the same upsert for each group inside one transaction. An exception rolls back the
	 * whole batch and returns false, but per-row update counts and insert results are not checked.
	 */
	public boolean insert(ArrayList<Group> groups){
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
		}catch(Exception e){
			if(Logger.getDebug()) {
				Log.e(tableName, "CustomListTable.insertMultiple exception", e);
			}
			return false;
		}
		db.beginTransaction();
		try{
			for(int i=0;i<groups.size();i++){
				Group group = groups.get(i);
				final ContentValues initialValues = new ContentValues();
				initialValues.put(GroupHelper.COLUMN_NAME, group.getName());
				initialValues.put(GroupHelper.COLUMN_INDEX, group.getIndex());
				String id = String.valueOf(group.getId());
				if(hasRecord(db, id)){
					db.update(TABLE_NAME, initialValues, BaseColumns._ID + " = ?", new String[]{id});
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
	 * Removes only the group row, matched by _id, and returns true whenever no exception occurs,
	 * even if nothing matched.
	 */
	public boolean delete(Group group){
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[]{String.valueOf(group.getId())});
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

}
