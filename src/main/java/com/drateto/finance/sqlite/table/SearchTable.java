/*
 * Keeps a search counter per name in the SEARCH table, with one row per name keyed by the name
 * text. insert reads the current value through getCount and then either adds a row with count 1 or
 * writes back the count plus one. Each of these calls opens and closes its own database handle.
 * query returns an open cursor of names that start with a prefix, optionally sorted by count.
 * insertRecords writes Object[] pairs built by asContentValues, which passes the name through
 * CryptUtil.encString; insert stores the name as given.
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

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.Hashtable;
import java.util.List;

public class SearchTable extends SQLiteTable {


    public static final String TABLE_NAME = "SEARCH";
    public static final String COLUMN_IDNAME = "IDName";//*個股名稱或股票代號
    public static final String COLUMN_COUNT = "Count";//*搜尋次數
    
    /**
     * The name is the PRIMARY KEY, so a second plain insert of the same name fails; repeat
     * searches must go through update, as insert does.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_IDNAME + " TEXT PRIMARY KEY, " + COLUMN_COUNT + " INTEGER" + ");";

    /**
     * getCount binds the looked-up name as the single "?" argument.
     */
    private static final String QUERY_COUNT = "SELECT " + COLUMN_COUNT + " FROM " + TABLE_NAME +
            " WHERE " + COLUMN_IDNAME + " = ? ;";

    public SearchTable(SQLiteOpenHelper dbHelper, String tableName, int version) {
        super(dbHelper, tableName, version);
    }


    /**
     * 因為嘗試將此 Table 作來源端加密，但本意並非作真正加密存取，僅作為避免別人容易看懂，
     * 故統一將任何來源端儲存都僅存入加密後的字串，於讀取端時作解密後再 Parsing。
     */
    public ContentValues asContentValues(Object data) {
        ContentValues cv = new ContentValues();

        if (data == null)
            return cv;

        // The caller must pass an Object[] whose [0] is the String name and whose [1] is a byte[]
        // count, an Integer count or null. A null data yields an empty ContentValues.
        Object[] object = (Object[]) data;

        // The filled values object is returned; cv is only returned for null input.
        ContentValues values = new ContentValues();
        String idName = (String) object[0];
        values.put(COLUMN_IDNAME, CryptUtil.encString(idName));

        Object count = object[1];
        if (count == null) {
            values.putNull(COLUMN_COUNT);
        } else if (count instanceof Integer) {
            values.put(COLUMN_COUNT, (Integer) count);
        } else {
            // Any count that is neither null nor Integer is cast to byte[], so another type throws
            // ClassCastException here.
            values.put(COLUMN_COUNT, CryptUtil.encByte((byte[]) count));
        }

        return values;
    }

    @Override
    protected long insertRecords(SQLiteDatabase db, List<?> recordList) {
        // Only the row id of the last successful insert is returned. It stays -1 for an empty
        // list, and a failing record leaves the previous value in place.
        long insertResult = -1;
        int size = recordList.size();
        for (int i = 0; i < size; i++) {
            Object r = recordList.get(i);
            ContentValues values = asContentValues(r);
            try {
                // Each record gets its own transaction, so a failure on one record does not roll
                // back records written earlier.
                db.beginTransaction();
                insertResult = db.insert(TABLE_NAME, null, values);

                db.setTransactionSuccessful();
            }
            catch (SQLException e) {
                e.printStackTrace();
                if (Logger.getDebug())
                    Logger.debug("SEARCH table insert encrypt data exception!");
            }
            finally {
                db.endTransaction();
            }
        }
        return insertResult;
    }
    
    
    /**
     * 清除所有紀錄.
     */
    public void clear() {
    	SQLiteDatabase db = null;
    	try {
    		// clear opens and closes its own writable handle, and any exception is only logged.
    		db = this.dbHelper.getWritableDatabase();
    		db.delete(TABLE_NAME, null, null);
    	} catch (Exception e) {
    		if (Logger.getDebug()) {
    			Log.e(this.tableName, "SearchTable.clear exception", e);
    		}
    	} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
    }


    @Override
    public boolean encryptedUpdate(SQLiteDatabase db) {
        //加密欄位異動時使用, 有資料表則直接重寫加密, 沒有則新建一個
        if (countRows(db, TABLE_NAME) != -1) {
            // A countRows result other than -1 leads to re-encrypting the existing rows; -1 leads
            // to running onCreate to build the table.
            reencryptTable(db);
        } else {
            onCreate(db);
        }

        return true;
    }


    public int getCount(String idName) {

        // -1 stands for "no row" as well as "query failed". insert treats any negative value as a
        // new name.
        int count = -1;

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();

            c = db.rawQuery(QUERY_COUNT, new String[] { idName });
            if (c != null) {
                if (c.moveToFirst()) {
                    // Column 0 is Count, the only column QUERY_COUNT selects.
                    count = c.getInt(0);
                }
            }
        } catch (Exception e) {
            if (Logger.getDebug()) {
                Log.e(tableName, "SearchTable.getCount exception", e);
            }
        } finally {
            
            if (c != null) {
                c.close();
            }
            if (db != null) {
                // The readable handle is closed here, before insert opens a writable one.
                db.close();
            }
        }
        return count;
    }


    @Override
    public Object getRecord(Cursor cursor) {
        // The cursor must contain both IDName and Count, because getColumnIndex returns -1 for a
        // missing column.
        String idName = cursor.getString(cursor.getColumnIndex(COLUMN_IDNAME));
        int count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
        return new Object[] { idName, count };
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    
    /**
     * 插入 Record 
     * @param code 
     * @return boolean
     */
    public boolean insert(final String code) {
        boolean result = false;
        // Example: a name searched twice before gives c = 2, and the update stores 3. A name never
        // seen gives -1, and the insert stores 1.
        int c = getCount(code);
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            if(c < 0) { //insert
                ContentValues values = new ContentValues();
                values.put(COLUMN_IDNAME, code);
                values.put(COLUMN_COUNT, 1);
                result = db.insert(TABLE_NAME, null, values) >= 0;
            }
            else { //update
                ContentValues values = new ContentValues();
                values.put(COLUMN_IDNAME, code);
                values.put(COLUMN_COUNT, ++c);
                // The update succeeds only if at least one row matched the name.
                result = (db.update(TABLE_NAME, values, COLUMN_IDNAME + " = ?", new String[] { code }) > 0);
            }
        } catch (Exception e) {
    		if (Logger.getDebug()) {
    			Log.e(tableName, "SearchTable.insert exception", e);
    		}
        } finally {
            if (db != null) 
                db.close();
        }
        
        return result;
    }

    @Override
    public boolean onCreate(SQLiteDatabase db) {
        if (Logger.getDebug())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        
        try {
            // CREATE TABLE IF NOT EXISTS makes a repeat onCreate on an existing table harmless.
            SQLiteStatement st = db
                    .compileStatement(CREATE_TABLE);
            st.execute();
            st.close();
            return true;

        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "SearchTable.onCreate exception", e);
        }
        
        return false;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int currVersion, int newVersion) {
        if (Logger.getDebug()) {
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + currVersion
                    + " newVersion=" + newVersion);
        }
        
        // An upgrade only logs and keeps the existing table and rows.
        return true;
    }

    /**
     * The flag is static, so it is shared by every SearchTable instance. After one super.open()
     * succeeds, later open() calls return true without opening again.
     */
    private static boolean isOpened = false;

    @Override
    public boolean open() {
        
        //已開啟就不用重複開啟
        if (isOpened)
            return true;
        
        isOpened = super.open();
        return isOpened;
    }

    
    /**
     * 查詢 
     * @param db
     * @param search
     * @param orderByCount order by count descending
     * @return Cursor
     */
    public Cursor query(final SQLiteDatabase db, final String search, final boolean orderByCount) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);
        
        String selection = COLUMN_IDNAME + " like ?";
        // This is a prefix match: search "23" becomes "23%", which matches "2330" but not "1233".
        String[] selectionArgs = new String[] { search + "%" };
        String orderBy = null;
        if (orderByCount)
            orderBy = "COUNT DESC"; //個股搜尋結果根據接尋次數由高至低排序
        Cursor c = null;
        try {
            c = queryBuilder.query(db, new String[] { COLUMN_IDNAME, COLUMN_COUNT }, selection, selectionArgs, null, null,
                    orderBy);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The returned cursor is positioned on its first row, and the caller must
                    // close it.
                    return c;
                }
                
                c.close();
                c = null;
            }
        } catch (Exception e) {
            if (Logger.getDebug()) {
                Log.e(tableName, "SearchTable.query exception", e);
            }
        }
        
        // Both an empty result and a query failure give null, never an empty cursor.
        return null;
    }

}
