/*
 * Maps WidgetInfo objects to and from a SQLite table of ten columns keyed by an integer Id, and
 * handles table creation, schema upgrade, insert-or-update, lookup, counting, deletion and queries
 * by type. The database helper and the log tag tableName come from SQLiteTable. Each single-row
 * method gets a database from the helper and closes it in a finally block, so calls do not share a
 * connection. Errors are caught and logged only in debug mode, then reported as false, 0 or null
 * rather than thrown. queryIds is the exception: it uses a database the caller passes in and
 * returns an open cursor.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.SQLiteHelperImpl;
import com.drateto.finance.sqlite.record.WidgetInfo;
import com.drateto.finance.sqlite.util.Logger;

import java.util.List;

public class WidgetTable extends SQLiteTable
{
	public static final String TABLE_NAME = "WIDGET";
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_TYPE = "Type";
	public static final String COLUMN_INDEX = "TWIndex";
	public static final String COLUMN_STOCK = "Stock";
	public static final String COLUMN_BACKGROUND = "Background";
	public static final String COLUMN_THEME = "Theme";
	public static final String COLUMN_CURRENT = "Current";
	public static final String COLUMN_CHARGEID = "ChargeID";
	public static final String COLUMN_GROUPID = "GroupID";
	public static final String COLUMN_WIDGET_CELL = "CellCount";
	
	/**
	 * IF NOT EXISTS means a repeated onCreate leaves an existing table and its rows alone. Index,
	 * Stock, ChargeID and GroupID are stored as TEXT; the other columns are INTEGER.
	 */
	private static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_TYPE +
        " INTEGER, " + COLUMN_INDEX + " TEXT, " + COLUMN_STOCK + " TEXT, " + COLUMN_BACKGROUND + " INTEGER, " + 
        COLUMN_THEME + " INTEGER, " + COLUMN_CURRENT + " INTEGER, " + COLUMN_CHARGEID + " TEXT, " + COLUMN_GROUPID + 
        " TEXT," + COLUMN_WIDGET_CELL + " INTEGER);";
	/**
	 * This flag is static, so it is shared by every WidgetTable instance. After one open succeeds,
	 * later open calls on any instance return true without reaching super.open.
	 */
	private static boolean isOpened = false;
	
	/**
	 * The query returns a row only when a matching Id exists; findId only checks whether any row
	 * came back.
	 */
	private static final String QUERY_ID = "SELECT 1 FROM " + TABLE_NAME + " WHERE Id = ?";
	
	private static final String GET_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;
	
	public WidgetTable(SQLiteHelperImpl dbManager, String tableName, int version)
	{
		super(dbManager, tableName, version);
	}
	
	/**
	 * A null object gives an empty ContentValues. A non-null object must be a WidgetInfo, or the
	 * cast throws ClassCastException. Unlike insert, this copies the Id from the object itself.
	 */
	public ContentValues asContentValues(Object object) 
	{
		ContentValues value = new ContentValues();
		
		if(object == null)
			return value;
		
		WidgetInfo info = (WidgetInfo)object;
		value.put(COLUMN_ID, info.getId());
		value.put(COLUMN_TYPE, info.getType());
		value.put(COLUMN_INDEX, info.getIndex());
		value.put(COLUMN_STOCK, info.getStock());
		value.put(COLUMN_BACKGROUND, info.getBackground());
		value.put(COLUMN_THEME, info.getTheme());
		value.put(COLUMN_CURRENT, info.getCurrent());
		value.put(COLUMN_CHARGEID, info.getChargeID());
		value.put(COLUMN_GROUPID, info.getStkGroupID());
		value.put(COLUMN_WIDGET_CELL, info.getCellCount());
				
		return value;
	}

	/**
	 * Each record runs in its own transaction, so a record that throws is skipped while earlier
	 * records stay committed. The method returns the result of the last insert that did not throw,
	 * or -1 for an empty list.
	 */
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> records) 
	{
		int length = records.size();
		long result = -1;
		
        for(int index=0; index < length; index++)
        {
            WidgetInfo info = (WidgetInfo)records.get(index);
            ContentValues value = asContentValues(info);
            
    		try
    		{
    			db.beginTransaction();
    			
    			result = db.insert(TABLE_NAME, null, value);
                                    
                db.setTransactionSuccessful();
    		}
    		catch (SQLException e)
    		{
    			e.printStackTrace();
    			if(Logger.getDebug())
    				Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
    			// The finally block still runs before the next record. Because
    			// setTransactionSuccessful was not reached, endTransaction rolls that insert back.
    			continue;
    		}
    		finally
            {
                db.endTransaction();
            }
        }
		
		return result;
		
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) 
	{
		return true;
	}

	@Override
	public String getTableName() 
	{
		return TABLE_NAME;
	}

	@Override
	public boolean onCreate(SQLiteDatabase database) 
	{
		if(Logger.getDebug())
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");

		try
		{
			database.execSQL(CREATE_TABLE);			
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.onCreate exception", e);
			
			return false;
		}
		
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		if(Logger.getDebug())
			Log.i(tableName, tableName + " TABLE " + TABLE_NAME + 
					" onUpgrade oldVersion="+oldVersion + " newVersion=" + newVersion);
		
		// Databases older than version 10 get the GroupID and CellCount columns, and existing rows
		// take the defaults 0 and 4. If the second ALTER fails, the method returns false, but the
		// first column stays added.
		if(oldVersion < 10)
		{
			encryptedUpdate(database);
			try{
				String addGroupIdColumn = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_GROUPID + " TEXT DEFAULT 0;";
				database.execSQL(addGroupIdColumn);
				
				String addCellCountColumn = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_WIDGET_CELL + " INTEGER DEFAULT 4;";
				database.execSQL(addCellCountColumn);
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}

	@Override
	public boolean open()
	{
		if(isOpened)
			return true;
		
		isOpened = super.open();
		
		return isOpened;
	}

	/**
	 * Reads the cursor's current row by column name, so the cursor must contain all ten columns.
	 * The cursor from queryIds holds only Id.
	 */
	@Override
	public WidgetInfo getRecord(Cursor c) 
	{
		WidgetInfo info = new WidgetInfo();
		info.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
		info.setType(c.getInt(c.getColumnIndex(COLUMN_TYPE)));
		info.setIndex(c.getString(c.getColumnIndex(COLUMN_INDEX)));
		info.setStock(c.getString(c.getColumnIndex(COLUMN_STOCK)));
		info.setBackground(c.getInt(c.getColumnIndex(COLUMN_BACKGROUND)));
		info.setTheme(c.getInt(c.getColumnIndex(COLUMN_THEME)));
		info.setCurrent(c.getInt(c.getColumnIndex(COLUMN_CURRENT)));
		info.setChargeID(c.getString(c.getColumnIndex(COLUMN_CHARGEID)));
		info.setStkGroupID(c.getString(c.getColumnIndex(COLUMN_GROUPID)));
		info.setCellCount(c.getInt(c.getColumnIndex(COLUMN_WIDGET_CELL)));
		
		return info;
	}

	/**
	 * Stores info under the id argument and ignores the id inside info. For example, if findId(5)
	 * is true, the row with Id 5 is updated, and the result is true only when at least one row
	 * changed. Otherwise a new row is inserted, and the result is true when the returned rowid is
	 * not negative.
	 */
	public boolean insert(int id, WidgetInfo info)
	{
		if(info == null)
			return false;
		
		// findId opens and closes its own readable connection before the writable one is opened
		// here.
		boolean isExists = findId(id);
		boolean result = false;
		SQLiteDatabase db = null;
		
		try
		{
			db = dbHelper.getWritableDatabase();
			
			ContentValues value = new ContentValues();
			value.put(COLUMN_ID, id);
			value.put(COLUMN_TYPE, info.getType());
			value.put(COLUMN_INDEX, info.getIndex());
			value.put(COLUMN_STOCK, info.getStock());
			value.put(COLUMN_BACKGROUND, info.getBackground());
			value.put(COLUMN_THEME, info.getTheme());
			value.put(COLUMN_CURRENT, info.getCurrent());
			value.put(COLUMN_CHARGEID, info.getChargeID());
			value.put(COLUMN_GROUPID, info.getStkGroupID());
			value.put(COLUMN_WIDGET_CELL, info.getCellCount());
			
			if(isExists == false)
			{
				long nId = db.insert(TABLE_NAME, null, value);
				if(nId < 0)
					result = false;
				else
					result = true;
			}
			else
			{
				int rows = db.update(TABLE_NAME, value, "Id = ?", 
						new String[] { String.valueOf(id) });
								
				if(rows > 0)
					result = true;
				else
					result = false;
			}
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.insert exception", e);
		}
		finally
		{
			if(db != null)
				db.close();
		}
		
		return result;
	}
	
	public boolean findId(int id)
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		boolean isExists = false;

		try
		{
			db = dbHelper.getReadableDatabase();

			c = db.rawQuery(QUERY_ID, new String[]{String.valueOf(id)});
			// moveToFirst is false on an empty result, so a missing Id leaves isExists false.
			if(c != null && c.moveToFirst())
				isExists = true;
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.findId exception", e);
		}
		finally
		{
			if(c != null)
				c.close();
			
			if(db != null)
				db.close();
		}
		
		return isExists;
	}
	
	/**
	 * An error also returns 0, so the caller cannot tell a failure from an empty table.
	 */
	public int getCount()
	{
		Cursor c = null;
		SQLiteDatabase db = null;
		int count = 0;
		
		try
		{
			db = dbHelper.getReadableDatabase();

			c = db.rawQuery(GET_COUNT, null);
			if(c != null && c.moveToFirst())
				count = c.getInt(0);
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.getCount exception", e);
		}
		finally
		{
			if(c != null)
				c.close();
			
			if(db != null)
				db.close();
		}
		
		return count;
	}
	
	/**
	 * Reports nothing back; an id with no matching row simply deletes nothing.
	 */
	public void delete(int id)
    {
		SQLiteDatabase db = null;
		
		try
		{
			db = dbHelper.getWritableDatabase();
			
			db.delete(TABLE_NAME, "Id = ?", 
					new String[] { String.valueOf(id) });
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.delete exception", e);
		}
		finally
		{
			if(db != null)
				db.close();
		}       
    }
	
	/**
	 * Returns a cursor of Id values for rows with the given type, already on its first row. The
	 * caller must close the cursor, and this method does not close db. An empty result closes the
	 * cursor and returns null, and an exception also gives null.
	 */
	public Cursor queryIds(SQLiteDatabase db, int type)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		
		try
		{
UNISEARCH_QUERY:	{
					Cursor cursor = qb.query(db, new String[] { COLUMN_ID },
							COLUMN_TYPE + " = ?", new String[] { String.valueOf(type) }, null, null, null);
					if(cursor != null)
					{					
						if(cursor.moveToFirst())
						{
							return cursor;
						}
						else
						{
							cursor.close();
							// Leaving the labeled block falls through to the final return null.
							break UNISEARCH_QUERY;
						}
					}					
				}
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.queryIds exception", e);
		}
		
		return null;
	}
	
	/**
	 * Builds the WidgetInfo from the cursor before the finally block closes the cursor and
	 * database. Returns null when no row has this id or an error occurs.
	 */
	public WidgetInfo queryInfo(int id)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try
		{
UNISEARCH_QUERY:	{
					db = dbHelper.getReadableDatabase();
					cursor = qb.query(db, null,
							"Id = ?", new String[] { String.valueOf(id) }, null, null, null);
					if(cursor != null)
					{					
						if(cursor.moveToFirst())
						{
							return getRecord(cursor);
						}
						else
						{
							break UNISEARCH_QUERY;
						}
					}					
				}
		}
		catch(Exception e)
		{
			if(Logger.getDebug())
				Log.e(tableName, "WidgetTable.queryInfo exception", e);
		}
		finally
		{
			if(cursor != null)
				cursor.close();
			
			if(db != null)
				db.close();
		}
		
		return null;
	}
}
