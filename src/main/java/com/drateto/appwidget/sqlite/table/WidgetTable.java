/*
 * Keeps one row of widget settings per widget id in the WIDGET table, whose schema onCreate builds
 * from the column constants and onUpgrade extends for older versions. insert writes a WidgetInfo
 * under a given id, calling findId first to choose between insert and update. queryInfo reads a
 * row back through getRecord, and queryIds hands the caller an open cursor of ids of one type on a
 * database the caller supplies. The other database methods open their own database from dbHelper
 * and close it in finally. They turn exceptions into false, 0 or null and log them only when
 * Logger debug is on. open caches success in a static flag shared by every instance.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.record.WidgetInfo;
import com.drateto.finance.sqlite.util.Logger;

public class WidgetTable extends SQLiteTable {
    public static final String TABLE_NAME = "WIDGET";

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_STOCK = "Stock";
    public static final String COLUMN_INDEX = "TWIndex";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_BACKGROUND = "Background";
    public static final String COLUMN_THEME = "Theme";
    public static final String COLUMN_CURRENT = "Current";
    public static final String COLUMN_GROUPID="GroupID";
    public static final String COLUMN_WIDGET_CELL = "CellCount";

    // Database creation sql statement
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS WIDGET ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_INDEX + " TEXT, "
            + COLUMN_STOCK + " TEXT, "
            + COLUMN_BACKGROUND + " INTEGER, "
            + COLUMN_THEME + " INTEGER, "
            + COLUMN_CURRENT + " INTEGER,"
            + COLUMN_GROUPID + " TEXT,"
            + COLUMN_WIDGET_CELL + " INTEGER);";

    /**
     * Selects a constant 1, so any returned row proves the id exists without reading columns.
     */
    private static final String QUERY_ID = "SELECT 1 FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
    private static final String GET_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;
    /**
     * Static, so it is shared by all WidgetTable instances in the process: once any instance opens
     * successfully, every later open call returns true without calling super.open.
     */
    private static boolean isOpened = false;

    public WidgetTable(SQLiteOpenHelper mDBHelper, String tableName, int version) {
        super(mDBHelper, tableName, version);
    }

    /**
     * Deleting an id that has no row removes nothing and raises no error; exceptions are only
     * logged, so the caller gets no result either way.
     */
    public void delete(int id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_ID+" = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "WidgetTable.delete exception", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public boolean findId(int id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(QUERY_ID, new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "WidgetTable.findId exception", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns 0 both for an empty table and when the query throws.
     */
    public int getCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int result;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(GET_COUNT, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
                return result;
            } else {
                return 0;
            }
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "WidgetTable.getCount exception", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must have positioned it
     * first. The cursor must contain all nine columns, because getColumnIndex returns -1 for a
     * missing column and the following get call then fails. The Id-only cursor from queryIds
     * cannot be passed here.
     */
    public WidgetInfo getRecord(Cursor cursor) {
        WidgetInfo currentInfo = new WidgetInfo();
        currentInfo.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        currentInfo.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        currentInfo.setIndex(cursor.getString(cursor.getColumnIndex(COLUMN_INDEX)));
        currentInfo.setStock(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK)));
        currentInfo.setBackground(cursor.getInt(cursor
                .getColumnIndex(COLUMN_BACKGROUND)));
        currentInfo.setTheme(cursor.getInt(cursor
                .getColumnIndex(COLUMN_THEME)));
        currentInfo.setCurrent(cursor.getInt(cursor
                .getColumnIndex(COLUMN_CURRENT)));
        currentInfo.setStkGroupID(cursor.getString(cursor
                .getColumnIndex(COLUMN_GROUPID)));
        currentInfo.setCellCount(cursor.getInt(cursor.getColumnIndex(COLUMN_WIDGET_CELL)));
        return currentInfo;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public boolean insert(int id, WidgetInfo info) {
        if (info == null) {
            return false;
        }

        // findId opens and closes its own connection before the writable one is opened below, so
        // the existence check and the write are not in one transaction.
        boolean isExisted = findId(id);
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            ContentValues row = new ContentValues();

            // The id argument becomes the key; the WidgetInfo's own id is not read.
            row.put(COLUMN_ID, id);
            row.put(COLUMN_TYPE, info.getType());
            row.put(COLUMN_INDEX, info.getIndex());
            row.put(COLUMN_STOCK, info.getStock());
            row.put(COLUMN_BACKGROUND, info.getBackground());
            row.put(COLUMN_THEME, info.getTheme());
            row.put(COLUMN_CURRENT, info.getCurrent());
            row.put(COLUMN_GROUPID, info.getStkGroupID());
            row.put(COLUMN_WIDGET_CELL, info.getCellCount());


            if (isExisted == false) {
                // SQLiteDatabase.insert returns -1 on error, which maps to false.
                return db.insert(TABLE_NAME, null, row) < 0 ? false : true;
            } else {
                String whereClause = COLUMN_ID + " = ?";
                String[] whereArgs = {String.valueOf(id)};
                // Success means at least one row was updated.
                return db.update(TABLE_NAME, row, whereClause, whereArgs) > 0 ? true : false;
            }
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "WidgetTable.insert exception", e);
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public boolean onCreate(SQLiteDatabase db) {
        if(Logger.getDebug()) Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");

        try {
            // IF NOT EXISTS makes a repeated call a no-op instead of an error.
            db.execSQL(CREATE_TABLE);
            return true;
        } catch(Exception e) {
            if(Logger.getDebug()) Log.e(tableName, "WidgetTable.onCreate exception", e);
            return false;
        }
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(Logger.getDebug()) Log.i(tableName, tableName + " TABLE " + TABLE_NAME + 
                " onUpgrade oldVersion=" + oldVersion + " newVersion="+newVersion);

        // Tables from before version 2 lack GroupID and CellCount, so both are added with defaults
        // that existing rows take, 0 and 4. Upgrading from 1 runs both ALTERs, while upgrading
        // from 2 runs none. This failure goes to printStackTrace instead of the debug log.
        if(oldVersion < 2) {
            try {
                String UPGRADE_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN ";
                db.execSQL(UPGRADE_COLUMN + COLUMN_GROUPID + " TEXT DEFAULT 0;");
                db.execSQL(UPGRADE_COLUMN + COLUMN_WIDGET_CELL + " INTEGER DEFAULT 4;");
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean open() {
        if(isOpened) {
            return true;
        } else {
            isOpened = super.open();
            return isOpened;
        }
    }

    /**
     * The caller owns both db and the returned cursor and must close the cursor. It comes back
     * already on its first row, so that row should be read before calling moveToNext. null means
     * no matching widget or an exception.
     */
    public Cursor queryIds(SQLiteDatabase db, int type) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        try {
            Cursor cursor = qb.query(db, new String[]{COLUMN_ID}, COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor;
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "WidgetTable.queryIds exception", e);
        }

        return null;
    }

    public WidgetInfo queryInfo(int itemId) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        String selection = COLUMN_ID + " = ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = qb.query(db, null, selection, new String[]{String.valueOf(itemId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; Id is the primary key, so at most one row can match.
                return getRecord(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "WidgetTable.queryInfo exception", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

}
