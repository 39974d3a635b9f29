/*
 * Maps CustomListGroupData records onto the TB_CUSTOM_LIST SQLite table and back. asContentValues,
 * and the inline builders in insertMultiple and update, turn a record's six fields into column
 * values; getRecord turns a cursor row back into a record. insertMultiple, query and update each
 * get their own database from the inherited dbHelper and close it in a finally block.
 * insertRecords, encryptedUpdate and onCreate work on a database the caller passes in and leave it
 * open. A static flag makes open() call the superclass only until it first succeeds.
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
import com.drateto.finance.sqlite.record.CustomListGroupData;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustomListTable extends SQLiteTable
{
    public static final String TABLE_NAME         = "TB_CUSTOM_LIST";
    public static final String COLUMN_GROUP_NAME  = "GroupName";
    public static final String COLUMN_GROUP_CODE  = "GroupCode";
    public static final String COLUMN_GROUP_TYPE  = "GroupType";
    public static final String COLUMN_GROUP_INDEX = "GroupIndex";
    public static final String COLUMN_TP_TYPE     = "tp";
    public static final String COLUMN_USER_ID     = "uniqueID";
    
    /**
     * The _id column is filled by SQLite on insert and is read back only by getRecord. Every other
     * column except GroupIndex is NOT NULL, so a record with a null name, code, type, tp or user
     * id cannot be stored.
     */
    private static final String CREATE_TABLE      = "CREATE TABLE IF NOT EXISTS "
                                                        + TABLE_NAME
                                                        + " ("
                                                        + "_id"
                                                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                                        + COLUMN_GROUP_NAME + " TEXT NOT NULL, "
                                                        + COLUMN_GROUP_CODE + " TEXT NOT NULL, "
                                                        + COLUMN_GROUP_TYPE + " TEXT NOT NULL, "
                                                        + COLUMN_GROUP_INDEX + " INTEGER, "
                                                        + COLUMN_TP_TYPE + " TEXT NOT NULL, "
                                                        + COLUMN_USER_ID + " TEXT NOT NULL" + ");";
    
    /**
     * Static, so it is shared by every CustomListTable instance in the process; MapTable keeps its
     * own separate flag.
     */
    private static boolean        isOpened        = false;
    
    public CustomListTable(SQLiteOpenHelper dbHelper, String dbPath, int version)
    {
        super(dbHelper, dbPath, version);
    }
    
    /**
     * A null argument yields an empty ContentValues rather than an exception. Any non-null
     * argument must be a CustomListGroupData, or the cast throws ClassCastException. _id is left
     * out so the database assigns it.
     */
    public ContentValues asContentValues(Object data)
    {
        ContentValues dataValuesResult = new ContentValues();
        
        if (data == null)
        {
            return dataValuesResult;
        }
        
        CustomListGroupData customListGroupData = (CustomListGroupData) data;
        ContentValues dataValues = new ContentValues();
        dataValues.put(COLUMN_GROUP_NAME, customListGroupData.getGroupName());
        dataValues.put(COLUMN_GROUP_CODE, customListGroupData.getGroupCode());
        dataValues.put(COLUMN_GROUP_TYPE, customListGroupData.getGroupType());
        dataValues.put(COLUMN_GROUP_INDEX, customListGroupData.getIndex());
        dataValues.put(COLUMN_TP_TYPE, customListGroupData.getTp());
        dataValues.put(COLUMN_USER_ID, customListGroupData.getUserId());
        dataValuesResult = dataValues;
        
        return dataValuesResult;
    }
    
    @Override
    protected long insertRecords(SQLiteDatabase sqLiteDatabase, List<?> records)
    {
        int recordsSize = records.size();
        
        // Stays -1 when the list is empty; otherwise it holds the result of the last insert only,
        // not a count.
        long id = -1;
        
        for (int i = 0; i < recordsSize; i++)
        {
            CustomListGroupData data = (CustomListGroupData) records.get(i);
            ContentValues contentValues = asContentValues(data);
            
            try
            {
                // Each record is committed in its own transaction, so an exception on one record
                // leaves the earlier records stored and the loop continues. SQLiteDatabase.insert
                // reports most failures by returning -1 instead of throwing, and such a record is
                // skipped the same way.
                sqLiteDatabase.beginTransaction();
                id = sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
                sqLiteDatabase.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                if (Logger.getDebug())
                    Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
            }
            finally
            {
                sqLiteDatabase.endTransaction();
            }
        }
        
        return id;
    }
    
    /**
     * Always returns true. If countRows gives anything other than -1, the existing rows go through
     * reencryptTable. Otherwise the table is created empty through onCreate.
     */
    @Override
    public boolean encryptedUpdate(SQLiteDatabase sqLiteDatabase)
    {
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
     * All rows are written in one transaction and committed together. Any exception, including a
     * ClassCastException from an entry that is not a CustomListGroupData, rolls back the whole
     * batch and returns false. An empty list commits nothing and returns true. A row that insert
     * rejects with -1 does not stop the batch.
     */
    public boolean insertMultiple(ArrayList<DataCrypt> entries)
    {
    	SQLiteDatabase db = null;
    	
        try
        {
            // If no writable database can be opened, the method returns false before any
            // transaction has begun.
            db = dbHelper.getWritableDatabase();
        }
        catch (Exception exception)
        {
        	if (Logger.getDebug())
                Log.e(tableName, "CustomListTable.insertMultiple exception", exception);
        	
            return false;
        }
        
        db.beginTransaction();
        
        try
        {
            for (int i = 0; i < entries.size(); i++)
            {
                ContentValues cv = null;
                
                CustomListGroupData customListGroupData = (CustomListGroupData) entries.get(i);
                cv = new ContentValues();
                cv.put(COLUMN_GROUP_CODE, customListGroupData.getGroupCode());
                cv.put(COLUMN_GROUP_NAME, customListGroupData.getGroupName());
                cv.put(COLUMN_GROUP_TYPE, customListGroupData.getGroupType());
                cv.put(COLUMN_GROUP_INDEX, customListGroupData.getIndex());
                cv.put(COLUMN_TP_TYPE, customListGroupData.getTp());
                cv.put(COLUMN_USER_ID, customListGroupData.getUserId());
                
                db.insert(TABLE_NAME, null, cv);
            }
            
            // Reached only after every entry has been passed to insert; the finally block then
            // commits, and closes the database on both the success and the failure path.
            db.setTransactionSuccessful();
        }
        catch (Exception exception)
        {
        	if (Logger.getDebug())
                Log.e(tableName, "CustomListTable.insertMultiple exception", exception);
        	
            return false;
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
        
        return true;
    }
    
    @Override
    public boolean onCreate(SQLiteDatabase db)
    {
    	// Creates the table if it does not exist, so calling this again on an existing table does
    	// not change it. It returns false only when compiling or running the statement throws.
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
                Log.e(tableName, "CustomListTable.onCreate exception", exception);
            
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// Only logs the version pair and reports success, so an upgrade leaves this table's schema
    	// and rows as they were.
    	if(Logger.getDebug()) Log.i(tableName, tableName+" TABLE "+TABLE_NAME+" onUpgrade oldVersion="+oldVersion+" newVersion="+newVersion);
    	
        return true;
    }
    
    @Override
    public boolean open()
    {
        // Once super.open() has returned true, later calls return true without calling it again. A
        // false result is stored too, so the next call tries again.
        if (isOpened)
            return true;
        
        isOpened = super.open();
        return isOpened;
    }
    
    /**
     * condition is a WHERE clause without the keyword, and its ? marks are bound in order from
     * conditionParams. For example, ("GroupType = ?", {"A"}) selects rows whose GroupType is "A",
     * and a null condition selects all rows. Returns null instead of an empty list both when
     * nothing matches and when the query throws.
     */
    public ArrayList<DataCrypt> query(String condition, String conditionParams[])
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = null;
        Cursor c = null;
        queryBuilder.setTables(TABLE_NAME);
        
        try
        {
            db = dbHelper.getReadableDatabase();
            c = queryBuilder.query(db, null, condition, conditionParams, null, null, null);

            if (c != null && c.moveToFirst())
            {
                ArrayList<DataCrypt> contents = new ArrayList<DataCrypt>();
                // Steps through exactly getCount() rows from the first one, building one record
                // per row with getRecord.
                for (int i = 0, n = c.getCount(); i < n; i++)
                {
                    contents.add(getRecord(c));
                    c.moveToNext();
                }
                
                return contents;
            }
        }
        catch (Exception exception)
        {
            if (Logger.getDebug())
                Log.e(tableName, "CustomListTable.query exception", exception);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            
            if (db != null)
            {
                db.close();
            }
        }
        
        return null;
    }
    
    /**
     * Finds rows by GroupCode rather than _id, so every row sharing that code is overwritten with
     * all six values. Returns true only when at least one row changed; a code with no matching
     * row, or any exception, gives false.
     */
    public boolean update(CustomListGroupData customListGroupData)
    {
        SQLiteDatabase db = null;
        ContentValues updateValues;
        
        try
        {
            db = dbHelper.getWritableDatabase();
            
            updateValues = new ContentValues();
            updateValues.put(COLUMN_GROUP_NAME, customListGroupData.getGroupName());
            updateValues.put(COLUMN_GROUP_CODE, customListGroupData.getGroupCode());
            updateValues.put(COLUMN_GROUP_TYPE, customListGroupData.getGroupType());
            updateValues.put(COLUMN_GROUP_INDEX, customListGroupData.getIndex());
            updateValues.put(COLUMN_TP_TYPE, customListGroupData.getTp());
            updateValues.put(COLUMN_USER_ID, customListGroupData.getUserId());
            
            if (db.update(TABLE_NAME,
                          updateValues,
                          COLUMN_GROUP_CODE + " = ?",
                          new String[] { String.valueOf(customListGroupData.getGroupCode()) }) > 0)
                return true;
        }
        catch (Exception e)
        {
            if (Logger.getDebug())
                Log.e(tableName, "CustomListTable.update exception", e);
        }
        finally
        {
            if(db!=null){
                db.close();
            }
        }
        
        return false;
    }
    
    /**
     * Looks up each column by name, so column order in the cursor does not matter. The cursor must
     * include all seven columns, which the null-projection query in query() guarantees.
     */
    @Override
    public CustomListGroupData getRecord(Cursor cursor)
    {
        CustomListGroupData data = new CustomListGroupData();
        data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME)));
        data.setGroupCode(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_CODE)));
        data.setGroupType(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_TYPE)));
        data.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_INDEX)));
        data.setTp(cursor.getString(cursor.getColumnIndex(COLUMN_TP_TYPE)));
        data.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
        
        return data;
    }
    
    /**
     * actionCode 0 discards all rows and recreates an empty table. Any other value keeps the rows
     * by renaming the table, recreating it, copying the data and dropping the copy. Every
     * statement here must succeed in turn, since each one depends on the previous one.
     */
    private void transferOldTableToNewTable(SQLiteDatabase db,
                                            int oldVersion,
                                            int newVersion,
                                            int actionCode)
    {
        if (actionCode == 0)
        {
            String sqlStrDrop = null;
            sqlStrDrop = "DROP TABLE " + TABLE_NAME;
            db.execSQL(sqlStrDrop);
            onCreate(db);
        }
        else
        {
            String strId = null;
            String sqlStrDrop = null;
            
            sqlStrDrop = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + "TMP_" + TABLE_NAME;
            db.execSQL(sqlStrDrop);
            
            onCreate(db);
            
            // _id is not in the copied column list, so copied rows receive fresh AUTOINCREMENT ids
            // in the new table instead of keeping their old ones.
            strId = COLUMN_GROUP_NAME + " , " + COLUMN_GROUP_CODE + " , " + COLUMN_GROUP_TYPE + " , "
                    + COLUMN_GROUP_INDEX + " , " + COLUMN_TP_TYPE + " , " + COLUMN_USER_ID;
            
            sqlStrDrop = "INSERT INTO "
                    + TABLE_NAME
                    + "( "
                    + strId
                    + " ) "
                    + "SELECT "
                    + strId
                    + " FROM "
                    + "TMP_"
                    + TABLE_NAME;
            db.execSQL(sqlStrDrop);
            
            // Dropped only after the INSERT ... SELECT has run, because that statement reads the
            // rows from TMP_TB_CUSTOM_LIST.
            sqlStrDrop = "DROP TABLE " + "TMP_" + TABLE_NAME;
            db.execSQL(sqlStrDrop);
        }
        
    }
}
