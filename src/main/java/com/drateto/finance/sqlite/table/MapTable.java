/*
 * Keeps a key/value store in the MAP SQLite table, where each text KEY is unique (the primary key)
 * and holds one BLOB VALUE. setValue writes one entry by first calling getValue to choose between
 * insert and update. getValue, getAllValue, deleteValue and clear read or remove entries. Each of
 * these public methods opens its own database through the inherited dbHelper and closes it
 * afterwards. asContentValues and getRecord convert between a two-element Object array of {String
 * key, byte[] value} and table columns for the insertRecords path.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MapTable extends SQLiteTable
{
    public static final String TABLE_NAME     = "MAP";
    public static final String COLUMN_KEY     = "KEY";
    public static final String COLUMN_VALUE   = "VALUE";

    private static final String CREATE_TABLE  = "CREATE TABLE IF NOT EXISTS "
                                                + TABLE_NAME
                                                + " ("
                                                + COLUMN_KEY
                                                + " TEXT NOT NULL"
                                                + ", "
                                                + COLUMN_VALUE
                                                + " BLOB"
                                                + ", PRIMARY KEY ("
                                                + COLUMN_KEY + "));";
    private static final String QUERY_VALUE   = "SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME
                                                + " WHERE " + COLUMN_KEY + " = ? ";
    
    private static boolean isOpened = false;
    
    public MapTable(SQLiteOpenHelper dbHelper, String dbPath, int version)
    {
        super(dbHelper, dbPath, version);
    }
    
    /**
     * Expects an Object array whose first element is a String key and whose second is a byte
     * array. Both pass through CryptUtil before they are stored. setValue binds the key and value
     * as passed, so the two write paths store different forms of the same input.
     */
    public ContentValues asContentValues(Object data)
    {
        ContentValues dataValuesResult = new ContentValues();
        
        if (data == null)
        {
            return dataValuesResult;
        }
        
        Object[] objData = (Object[]) data;
        ContentValues dataValues = new ContentValues();
        
        String strKey = (String)objData[0];
        byte[] arrValue = (byte[])objData[1];
        
        dataValues.put(COLUMN_KEY, CryptUtil.encString(strKey));
        dataValues.put(COLUMN_VALUE, CryptUtil.encByte(arrValue));
        
        dataValuesResult = dataValues;
        
        return dataValuesResult;
    }
    
    @Override
    protected long insertRecords(SQLiteDatabase sqLiteDatabase, List<?> records)
    {
        int recordsSize = records.size();
        
        long id = -1;
        
        for (int i = 0; i < recordsSize; i++)
        {
            // Each array becomes one row in its own transaction. A failure on one row leaves
            // earlier rows in place, and the returned id is the result of the last insert, or -1
            // for an empty list.
            Object[] data = (Object[]) records.get(i);
            ContentValues contentValues = asContentValues(data);
            
            try
            {
                sqLiteDatabase.beginTransaction();
                id = sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
                sqLiteDatabase.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                if (Logger.getDebug()) Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
            }
            finally
            {
                sqLiteDatabase.endTransaction();
            }
        }
        
        return id;
    }
    
    @Override
    public boolean encryptedUpdate(SQLiteDatabase sqLiteDatabase)
    {
        // Always returns true. Either every existing row goes through reencryptTable, or, when
        // countRows gives -1, the table is created through onCreate.
        if (countRows(sqLiteDatabase, TABLE_NAME) != -1)
        {
            reencryptTable(sqLiteDatabase);
        }
        else
        {
            onCreate(sqLiteDatabase);
        }
        return true;
    }
    
    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }


    /**
     * Returns the stored column contents unchanged as {key, value}, the same shape asContentValues
     * accepts. No CryptUtil call is made on the way out.
     */
    @Override
    public Object getRecord(Cursor cursor)
    {
        Object[] data = new Object[2];
        
        String strKey = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
        byte[] arrValue = cursor.getBlob(cursor.getColumnIndex(COLUMN_VALUE));
        
        data[0] = strKey;
        data[1] = arrValue;
        
        return data;
    }

    /**
     * Removes every row but keeps the table itself. Failures are only logged, so callers cannot
     * tell whether the delete happened.
     */
    public void clear()
    {
    	SQLiteDatabase db = null;
    	
    	try{
    		db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
            
    	}catch(Exception exception){
    		
    		if(Logger.getDebug()) Log.e(tableName, "MapTable.clear exception", exception);
    		
    	}finally{
    		if(db!=null)
    			db.close();
    	} 
    	
    }
    
    /**
     * Deletes the row whose KEY equals key exactly. A key that is not present leaves the table
     * unchanged without any error.
     */
    public void deleteValue(String key){
    	SQLiteDatabase db = null;
    	try{
    		db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_KEY + " = ?", new String[]{key});
            
    	}catch(Exception exception){
    		
    		if(Logger.getDebug()) Log.e(tableName, "MapTable.deleteValue exception", exception);
    		
    	}finally{
    		if(db!=null)
    			db.close();
    	}   
    }
    
    /**
     * Returns null, not an empty list, when the table has no rows or the query throws. Each row
     * becomes a Hashtable from column name to value: VALUE is read as a byte array and KEY as a
     * String.
     */
    public ArrayList<Hashtable<String, Object>> getAllValue()
    {
    	ArrayList<Hashtable<String, Object>> data = null;

    	SQLiteDatabase db = null;

		try{
			db = dbHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM "+TABLE_NAME, null);

			if (c != null && c.getCount() != 0 )
			{
				data = new ArrayList<Hashtable<String, Object>>();
				// A fresh rawQuery cursor sits before the first row, so this moves it onto row 0
				// before the loop reads getCount() rows.
				if(!c.isFirst()){
					c.moveToFirst();
				}
				for(int i=0; i<c.getCount(); i++)
				{
					Hashtable<String, Object> rowData = new Hashtable<String, Object>(c.getColumnCount());

					for(int j=0; j<c.getColumnCount(); j++){

						String cName = c.getColumnName(j);

						if(cName.equals(COLUMN_VALUE)){
							rowData.put(cName, (Object)c.getBlob(j));

						}else{
							rowData.put(cName, (Object)c.getString(j));
						}
					}

					c.moveToNext();
					data.add(rowData);
				}
			}

			if (c != null)
			{
				c.close();
			}      

		}catch(Exception e){

			if(Logger.getDebug()) Log.e(tableName, "MapTable.getValue exception", e);

		}finally{
			if(db!=null)
				db.close();
		}     
		return data;
    }
    
    
    /**
     * A null result covers three cases the caller cannot tell apart: no row for the key, a row
     * whose VALUE is NULL, and any exception during the lookup.
     */
    public byte[] getValue(String key)
    {
		byte[] data = null;

		SQLiteDatabase db = null;
		Cursor c = null;
		try{

			db = dbHelper.getReadableDatabase();

			c = db.rawQuery(QUERY_VALUE, new String[] {key});

			if (c != null && c.moveToFirst())
			{
				data = c.getBlob(0);
			}

		}catch(Exception e){
			// a failed lookup is reported as a missing value
		}finally{ 

			if (c != null)
			{
				c.close();
				c=null;
			}     
			if(db!=null){
				db.close();
			}
		}

		return  data;
    }
   
    
    @Override
    public boolean onCreate(SQLiteDatabase db)
    {
    	if(Logger.getDebug()) Log.i(tableName, tableName+" TABLE "+TABLE_NAME+" onCreate");
    	
        try
        {
            SQLiteStatement stmt = db.compileStatement(CREATE_TABLE);
            stmt.execute();
            stmt.close();
        }
        catch (Exception exception)
        {
            if (Logger.getDebug())
                Log.e(tableName, "MapTable.onCreate exception", exception);
            
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	if(Logger.getDebug()) Log.i(tableName, tableName+" TABLE "+TABLE_NAME+" onUpgrade oldVersion="+oldVersion+" newVersion="+newVersion);
    	
        return true;
    }

    @Override
    public boolean open()
    {
        if (isOpened)
            return true;
        
        isOpened = super.open();
        return isOpened;
    }
    
    /**
     * The getValue call runs first and opens and closes its own database, so it is not part of the
     * transaction begun below. A null from it picks the insert path. INSERT OR REPLACE is used
     * there because a row can exist with a NULL value, and a plain INSERT would then break the
     * primary key. For example, setValue("a", {1}) on an empty table inserts and returns true. A
     * second call, setValue("a", {2}), finds {1}, takes the UPDATE path, changes one row and
     * returns true.
     */
    public boolean setValue(String key, byte[] value)
    {
    	boolean result = false;
    	SQLiteDatabase db = null;

    	byte[] oldValue = getValue(key);
    	boolean hasValue = true;

    	if(oldValue==null){
    		hasValue = false;
    	}

    	try
    	{
    		db = dbHelper.getWritableDatabase();

    		// The transaction is marked successful only after the statement has run. An exception
    		// skips that step, and endTransaction in the finally block then rolls the write back.
    		db.beginTransactionNonExclusive();

    		String query;
    		long id=-1;

    		if(!hasValue){

    			query = "INSERT OR REPLACE INTO "
    					+ TABLE_NAME
    					+" ("+COLUMN_KEY+", "+COLUMN_VALUE+")"
    					+ " VALUES ( ?, ?)";


    			SQLiteStatement stmt = db.compileStatement(query);

    			stmt.bindString(1, key);
    			if (value == null) stmt.bindNull(2); else stmt.bindBlob(2, value);

    			id = stmt.executeInsert();

    			stmt.clearBindings();
    			stmt.close();

    			db.setTransactionSuccessful();

    			// executeInsert gives -1 when the row was not written, so any id of 0 or more
    			// counts as success.
    			if(id>=0){
    				result = true;
    			}

    		}else{

    			query = "UPDATE "
    					+ TABLE_NAME
    					+" set VALUE=?"
    					+" WHERE "+COLUMN_KEY+"=?";


    			SQLiteStatement stmt = db.compileStatement(query);

    			if (value == null) stmt.bindNull(1); else stmt.bindBlob(1, value);
    			stmt.bindString(2, key);

    			id = stmt.executeUpdateDelete();

    			stmt.clearBindings();
    			stmt.close();

    			db.setTransactionSuccessful();

    			// Here id holds the count of updated rows. Zero means the key vanished between the
    			// getValue check and this UPDATE, and the method returns false.
    			if(id>0){
    				result = true;
    			}
    		}
    		
    	}     
    	catch (Exception e)
    	{
    		
    		if (Logger.getDebug())
    			Log.e(tableName, "MapTable.setValue exception", e);
    	}
    	finally
    	{
    		// db is null only when getWritableDatabase threw. In that case no transaction was
    		// begun, so there is nothing to end.
    		if(db!=null){
    			db.endTransaction();
    			db.close();
    		}
    	}

    	return result;
    }
}
