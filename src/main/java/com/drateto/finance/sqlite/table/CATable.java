/*
 * Stores certificate records in a SQLite table named CA, one row per pair of PID and UID, and
 * offers create, upgrade, upsert, blank-out, delete and lookup operations on it. The public write
 * methods each get a writable database from the inherited helper, do their work and close it in a
 * finally block; insert and ClearALL first call query to learn whether the row exists. Lookups
 * hand back a cursor already moved to its first row, or null when nothing matches, and the
 * getColumn_ accessors read one column from such a cursor. Bulk inserts go through
 * asContentValues, which passes each value through CryptUtil before it is stored. Exceptions are
 * caught and logged only when Logger debug is on, so callers see failures as false, -1 or null
 * results.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CATable extends SQLiteTable {

    public static final String TABLE_NAME = "CA";

    public static final String COLUMN_PID = "PID"; // Unique ID

    public static final String COLUMN_UID = "UID";

    public static final String COLUMN_CN = "CA_CN";//憑證序號

    public static final String COLUMN_PASSWORD = "CA_PASSWORD"; //暗碼

    public static final String COLUMN_EXPIRATION_DATE = "CA_EXPIRATION_DATE";//有效日期

    public static final String COLUMN_SERIAL = "CA_SERIAL";//憑證簽發單位

    public static final String COLUMN_PRIVATE_KEY = "CA_PRIVATE_KEY"; //CA資料

    public static final String COLUMN_TYPE = "CA_TYPE";//CA 憑證識別


    public static final String CATYPE_TWCA = "TWCA"; //CA 憑證儲存類型櫃員用IC卡
    public static final String CATYPE_FSCA  = "FSCA"; //CA 憑證儲存類型FSCA iKey

    // Database creation SQL statement
    // The encrypted private key is stored in a BLOB column.

    private static final String CREATE_TABLE
            = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_PID + " TEXT NOT NULL, "
            + COLUMN_UID + " TEXT NOT NULL, "
            + COLUMN_CN + " TEXT, "
            + COLUMN_PASSWORD + " TEXT, "
            + COLUMN_EXPIRATION_DATE + " TEXT, "
            + COLUMN_SERIAL + " TEXT, "
            + COLUMN_PRIVATE_KEY + " BLOB, "
            + COLUMN_TYPE + " TEXT, "
            + "PRIMARY KEY (" + COLUMN_PID + ", " + COLUMN_UID + ")" +
            ");";

    /**
     * Static, so it is shared by every CATable instance; once it is true, open() no longer calls
     * super.open(), and nothing in this class sets it back to false.
     */
    private static boolean isOpened = false;

    public CATable(SQLiteOpenHelper helper, String mTableName, int mVersion) {
        super(helper, mTableName, mVersion);
    }

    // Recreates the table; existing rows are copied over through a temporary table unless there are none.
    private void transferOldTableToNewTable(SQLiteDatabase database, int oldVersion, int newVersion, int rowCount) {
        // An empty table is simply dropped and rebuilt, since there are no rows to carry over.
        if (rowCount == 0) {
            database.execSQL("DROP TABLE " + TABLE_NAME);
            onCreate(database);
        } else {
            // Renaming first keeps the old rows under TMP_CA while onCreate builds the new schema
            // under the original name; the INSERT ... SELECT then copies every column by name, and
            // the temporary table is dropped.
            database.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + "TMP_CA");
            onCreate(database);
            database.execSQL("INSERT INTO CA( PID , UID , CA_CN , CA_PASSWORD , CA_EXPIRATION_DATE , CA_SERIAL , CA_PRIVATE_KEY , CA_TYPE ) SELECT PID , UID , CA_CN , CA_PASSWORD ,  CA_EXPIRATION_DATE , CA_SERIAL ,  CA_PRIVATE_KEY , CA_TYPE FROM "
                    + "TMP_CA");
            database.execSQL("DROP TABLE " + "TMP_CA");
        }
    }

    @Override
    public Object getRecord(Cursor mCursor) {
        // The cursor must already sit on a row. The private key is read as a blob and every other
        // column as a string, each keyed by its column name.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(COLUMN_PID, mCursor.getString(mCursor.getColumnIndex(COLUMN_PID)));
        map.put(COLUMN_UID, mCursor.getString(mCursor.getColumnIndex(COLUMN_UID)));
        map.put(COLUMN_CN, mCursor.getString(mCursor.getColumnIndex(COLUMN_CN)));
        map.put(COLUMN_PASSWORD, mCursor.getString(mCursor.getColumnIndex(COLUMN_PASSWORD)));
        map.put(COLUMN_EXPIRATION_DATE, mCursor.getString(mCursor.getColumnIndex(COLUMN_EXPIRATION_DATE)));
        map.put(COLUMN_SERIAL, mCursor.getString(mCursor.getColumnIndex(COLUMN_SERIAL)));
        map.put(COLUMN_PRIVATE_KEY, mCursor.getBlob(mCursor.getColumnIndex(COLUMN_PRIVATE_KEY)));
        map.put(COLUMN_TYPE, mCursor.getString(mCursor.getColumnIndex(COLUMN_TYPE)));
        return map;
    }

    /**
     * A null record gives an empty ContentValues. Otherwise the record must be a map keyed by
     * column names, with a byte[] under CA_PRIVATE_KEY and a String under each other key; any
     * other value type fails the cast. Every value is passed through CryptUtil before being put.
     */
    public ContentValues asContentValues(Object record) {
        ContentValues values = new ContentValues();
        if (record == null) {
            return values;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) record;
        ContentValues value = new ContentValues();

        // iterate hash map objects and encrypt String data
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.equals(COLUMN_PRIVATE_KEY)) {
                value.put(key, CryptUtil.encByte((byte[]) entry.getValue()));
            } else {
                value.put(key, CryptUtil.encString((String) entry.getValue()));
            }
        }
        return value;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected long insertRecords(SQLiteDatabase database, List<?> values) {
        // Returns the row id of the last insert attempt: an empty list gives -1, a failing
        // insert() gives -1, and a thrown SQLException leaves the previous record's id in place.
        long insertId = -1;
        int recordCount = values.size();
        for (int i = 0; i < recordCount; i++) {

            ContentValues initialValues = asContentValues((Map<String, Object>) values.get(i));
            try {
                // Each record gets its own transaction, so one failing record does not roll back
                // the others; endTransaction in finally commits only when setTransactionSuccessful
                // was reached.
                database.beginTransaction();
                insertId = database.insert(TABLE_NAME, null, initialValues);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                if (Logger.getDebug()) {
                    // If encrypt data invalid, handle exception.
                    Logger.debug("CA table insert encrypt data exception!");
                }
            } finally {
                database.endTransaction();
            }
        }
        return insertId;
    }

    // Method to create table
    @Override
    public boolean onCreate(SQLiteDatabase database) {
        if (Logger.getDebug()) Log.i(tableName, tableName + " TABLE CA onCreate");
        boolean success = true;
        try {
            // Because of IF NOT EXISTS, running this against an existing table changes nothing;
            // any exception turns the result into false.
            SQLiteStatement stmt = database.compileStatement(CREATE_TABLE);
            stmt.execute();
            stmt.close();
        } catch (Exception ex) {
            success = false;
            if (Logger.getDebug()) Log.e(tableName, "CATable.onCreate exception", ex);
        }

        return success;
    }


    //更新資料表欄位, 設定值
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logger.getDebug()) Log.i(tableName, tableName + " TABLE CA onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Databases older than version 11 lack CA_TYPE, so it is added here; a failure such as the
        // column already existing is only logged, and the method still returns true.
        if (oldVersion < 11) {
            try {

                db.execSQL("ALTER TABLE "+ TABLE_NAME + " ADD COLUMN "+ COLUMN_TYPE + " TEXT ;");

            } catch (Exception ex) {
                if (Logger.getDebug()) Log.e(tableName, "CATable.onUpgrade exception", ex);
            }
        }

        return true;
    }

    /**
     * Removes every row but keeps the table.
     */
    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            if (Logger.getDebug()) Log.e(tableName, "CATable.clear exception", ex);
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Blanks the row's certificate data instead of deleting the row: text columns become empty
     * strings and the private key becomes NULL, while PID and UID are written back unchanged.
     * Returns true only if an update touched at least one row.
     */
    public boolean ClearALL(String pId, String pUid) {
        boolean result = false;
        Cursor mCursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // Exist check
            mCursor = query(db, pId, pUid);
            // query returns null both when no row matches and when the lookup throws, so either
            // case ends here with false.
            if (mCursor == null) {
                return result;
            }

            ContentValues value = new ContentValues();
            value.put(COLUMN_PID, pId);
            value.put(COLUMN_UID, pUid);

            //清空資料
            value.put(COLUMN_CN, "");
            value.put(COLUMN_PASSWORD, ""); //暗碼
            value.put(COLUMN_EXPIRATION_DATE, "");//有效日期
            value.put(COLUMN_SERIAL, "");//憑證簽發單位
            value.putNull(COLUMN_PRIVATE_KEY); //CA資料
            value.put(COLUMN_TYPE, "");//CA 儲存型態


            result = db.update(TABLE_NAME, value, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{pId, pUid}) > 0;
        } catch (Exception ex) {
            if (Logger.getDebug()) Log.e(tableName, "CATable.insert exception", ex);
        } finally {
            if (mCursor != null) mCursor.close();
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Upsert: updates the row for this PID and UID when query finds one, otherwise inserts it.
     * Unlike insertRecords, the values are written as passed, without CryptUtil.
     */
    public boolean insert(String pId, String pUid, String pCn, String pPassword, String pExpirationDate, String pSerial, byte[] pPrivateKey, String pType) {
        boolean result = false;
        Cursor mCursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // Exist check
            mCursor = query(db, pId, pUid);


            ContentValues value = new ContentValues();
            value.put(COLUMN_PID, pId);
            value.put(COLUMN_UID, pUid);
            value.put(COLUMN_CN, pCn);//憑證序號
            value.put(COLUMN_PASSWORD, pPassword); //暗碼
            value.put(COLUMN_EXPIRATION_DATE, pExpirationDate);//有效日期
            value.put(COLUMN_SERIAL, pSerial);//憑證簽發單位
            value.put(COLUMN_PRIVATE_KEY, pPrivateKey); //CA資料
            value.put(COLUMN_TYPE, pType);//CA 儲存型態

            // update or insert

            if (mCursor == null) { //沒資料 INSET
                // insert
                long insertId = db.insert(TABLE_NAME, null, value);
                // SQLiteDatabase.insert returns -1 on failure, so any id of 0 or more counts as
                // success.
                result = insertId >= 0;
            } else {//有資料 update
                result = db.update(TABLE_NAME, value, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{pId, pUid}) > 0;
            }


        } catch (Exception ex) {
            if (Logger.getDebug()) Log.e(tableName, "CATable.insert exception", ex);
        } finally {
            if (mCursor != null) mCursor.close();
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Removes the row matching both keys; no match is not treated as an error, and nothing is
     * returned.
     */
    public void delete(String pId, String pUid) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            String condition = COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?";
            String[] conditionValue = {pId, pUid};
            db.delete(TABLE_NAME, condition, conditionValue);

        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "CATable.delete exception", e);
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Changes only the private key and password of an existing row, since no other data columns
     * are in the ContentValues; returns false when no row matches.
     */
    public boolean updatePwd(String pId, String pUid, byte[] pPrivateKey, String pPassword) {
        // 更新密碼
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put(COLUMN_PID, pId);
            value.put(COLUMN_UID, pUid);
            value.put(COLUMN_PRIVATE_KEY, pPrivateKey);
            value.put(COLUMN_PASSWORD, pPassword);
            result = db.update(TABLE_NAME, value, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?", new String[]{pId, pUid}) > 0;
        } catch (Exception ex) {
            if (Logger.getDebug()) Log.e(tableName, "CATable.updatePwd exception", ex);
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    @Override
    public boolean encryptedUpdate(SQLiteDatabase database) {
        // A count of -1 from countRows leads to creating the table; any other count, zero
        // included, sends the existing table through reencryptTable. The result is always true.
        int rows = countRows(database, TABLE_NAME);

        if (rows != -1) {
            reencryptTable(database);
        } else {
            onCreate(database);
        }
        return true;
    }

    /**
     * Like the other getColumn_ accessors, this expects a cursor positioned on a row, such as the
     * one query returns.
     */
    public String getColumn_PID(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_PID));
    }

    public String getColumn_UID(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_UID));
    }

    public String getColumn_CN(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_CN));
    }

    public String getColumn_Password(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_PASSWORD));
    }

    public String getColumn_ExpirationDate(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_EXPIRATION_DATE));
    }

    public String getColumn_Serial(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_SERIAL));
    }

    public byte[] getColumn_PrivateKey(Cursor mCursor) {
        return mCursor.getBlob(mCursor.getColumnIndex(COLUMN_PRIVATE_KEY));
    }

    public String getColumn_Type(Cursor mCursor) {
        return mCursor.getString(mCursor.getColumnIndex(COLUMN_TYPE));
    }


    /**
     * Keys are bound as selection arguments. A cursor with at least one row is returned already at
     * its first row, and the caller must close it; an empty result is closed here and null is
     * returned, so the caller has nothing to close.
     */
    public Cursor query(SQLiteDatabase db, String pId, String pUid) {


        Cursor mCursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);

        try {
            mCursor = builder.query(db, null, COLUMN_PID + " = ? AND " + COLUMN_UID + " = ?",
                    new String[]{pId, pUid}, null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    return mCursor;
                }
                mCursor.close();
            }
        } catch (Exception e) {
            // [Fail-Safe]
            if (Logger.getDebug()) Log.e(tableName, "CATable.query exception", e);
        }

        return null;
    }

    /**
     * Same contract as query but over the whole table: a non-empty cursor at its first row, or
     * null for an empty table or an error.
     */
    public Cursor queryALL(SQLiteDatabase db) {


        Cursor mCursor = null;

        // [Fail-Safe] Protect SQL
        try {
            // Query position
            mCursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    return mCursor;
                }
                mCursor.close();
            }
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e(tableName, "CATable.queryALL exception", e);
        }

        return null;
    }

    @Override
    public boolean open() {
        // Checks the shared static flag, so only the first successful open in the process reaches
        // super.open().
        if (isOpened) {
            return true;
        }

        isOpened = super.open();

        return isOpened;
    }
}
