/*
 * Keeps a watchlist of stock codes in an SQLite table, one row per stock, with rows matched on
 * four text columns: product id, user id, group id and stock code. Lookups never use the
 * autoincrement `_id`. Each public write or query gets a database from the inherited helper, does
 * its work and closes the database before returning. The batch methods run their whole loop inside
 * one transaction, so a list either commits fully or is rolled back. Most writes call hasRecord on
 * the same database handle first, then insert, update, skip or delete. The table hooks create the
 * table, add two columns when upgrading from a version below 7, and either create the table or
 * pass it to the inherited reencryptTable.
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
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Row-level access to the watchlist table. Database handles come from the inherited dbHelper, and
 * log tags use the inherited tableName field.
 */
public class CustomlistTableV2 extends SQLiteTable {

    /**
     * Every SQL statement here names this constant directly, so the instance's tableName only
     * affects log tags.
     */
    public static final String TABLE_NAME = "CUSTOM_INFO_V2";

    // column name
    public static final String COLUMN_PRODUCT_ID    = "product_id";
    /**
     * Product id, user id, group id and stock code together form the key that every update, delete
     * and hasRecord call matches on. CREATE_TABLE declares no UNIQUE constraint over them.
     */
    public static final String COLUMN_USER_ID       = "user_id";
    public static final String COLUMN_GROUP_ID      = "group_id";
    public static final String COLUMN_STK_CODE      = "stk_code";
    public static final String COLUMN_STK_NAME      = "stk_name";
    public static final String COLUMN_STK_TYPE      = "stk_type";
    public static final String COLUMN_STK_MARKET_TYPE = "stk_market_type";
    /**
     * Stored as TEXT with default FALSE. It is written from getSoundFlag and read back through
     * getString.
     */
    public static final String COLUMN_SOUND_FLAG    = "sound_flag";

    private static final String QUERY_ID = "SELECT _id FROM " + TABLE_NAME + " WHERE _id = ? ;";
    /**
     * Static, so the flag is shared by every instance of this class, not kept per object.
     */
    private static boolean isOpened = false;

    /**
     * constructor
     */
    public CustomlistTableV2(SQLiteOpenHelper sqLiteOpenHelper,
                             String tableName, int id_column_mode) {
        // Passes the helper, table name and id column mode straight to SQLiteTable; nothing else
        // is set up here.
        super(sqLiteOpenHelper, tableName, id_column_mode);
    }

    /**
     * Table Create SQL
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PRODUCT_ID + " TEXT DEFAULT 0,"
            + COLUMN_USER_ID + " TEXT DEFAULT 0,"
            + COLUMN_GROUP_ID + " TEXT DEFAULT 0,"
            + COLUMN_STK_CODE + " TEXT DEFAULT 0,"
            + COLUMN_STK_NAME + " TEXT DEFAULT 0,"
            + COLUMN_STK_TYPE + " TEXT DEFAULT 0,"
            + COLUMN_STK_MARKET_TYPE + " TEXT DEFAULT 0,"
            + COLUMN_SOUND_FLAG + " TEXT DEFAULT FALSE);";

    /**
     * With step 0 the table is dropped and re-created empty, so its rows are lost. Any other step
     * keeps the rows: the table is renamed to a TMP_ copy, the current schema is created, the
     * eight data columns are copied across and the copy is dropped. The from and to arguments are
     * not read.
     */
    private void transferOldTableToNewTable(SQLiteDatabase db, int from, int to, int step) {
        if (step == 0) {
            db.execSQL("DROP TABLE " + TABLE_NAME);
            // CREATE_TABLE uses IF NOT EXISTS, so after the DROP this builds a fresh empty table.
            onCreate(db);
        } else {
            // The copy name is fixed. A TMP_ table left over from a failed run makes the rename
            // below throw.
            String tempTableName = "TMP_" + TABLE_NAME;

            // 1. Rename old table
            String rename = "ALTER TABLE " + TABLE_NAME
                    + " RENAME TO " + tempTableName;
            // The rename must come before onCreate. Otherwise IF NOT EXISTS would find the old
            // table and create nothing, and the copy would then read from a table that does not
            // exist.
            db.execSQL(rename);

            // 2. Create new table
            onCreate(db);
            // `_id` is left out of both lists, so copied rows get new autoincrement ids. The old
            // table must have all eight listed columns, or the INSERT…SELECT fails.
            String new_table_members =
                    COLUMN_PRODUCT_ID + " , "
                            + COLUMN_USER_ID + " , "
                            + COLUMN_GROUP_ID + " , "
                            + COLUMN_STK_CODE + " , "
                            + COLUMN_STK_NAME + " , "
                            + COLUMN_STK_TYPE + " , "
                            + COLUMN_STK_MARKET_TYPE + " , "
                            + COLUMN_SOUND_FLAG;


            String old_table_members =
                    COLUMN_PRODUCT_ID + " , "
                            + COLUMN_USER_ID + " , "
                            + COLUMN_GROUP_ID + " , "
                            + COLUMN_STK_CODE + " ,  "
                            + COLUMN_STK_NAME + " , "
                            + COLUMN_STK_TYPE + " , "
                            + COLUMN_STK_MARKET_TYPE + " , "
                            + COLUMN_SOUND_FLAG;

            // 3. move data to the new table
            String insert = "INSERT INTO " + TABLE_NAME +
                    "( " + new_table_members + " ) SELECT "
                    + old_table_members
                    + " FROM " + tempTableName;
            // Copies every row of the renamed table into the new table in one statement, matching
            // columns by their position in the two lists.
            db.execSQL(insert);

            // 4. Drop temp table
            String drop = "DROP TABLE " + tempTableName;
            // The copy is dropped only after the INSERT returns. An exception in the INSERT leaves
            // the TMP_ table in place.
            db.execSQL(drop);
        }
    }

    /**
     * Put the value to ContentValues
     */
    public ContentValues asContentValues(Object object) {
        // A null argument returns this empty ContentValues. An object of any type other than
        // CustomListGroupRecordV2 throws ClassCastException at the cast below.
        ContentValues values = new ContentValues();
        if (null == object)
            return values;
        CustomListGroupRecordV2 customListGroupRecordV2 = (CustomListGroupRecordV2)object;
        values = new ContentValues();
        // All eight data columns are mapped and `_id` is left out, so an insert built from these
        // values gets a new id from SQLite.
        values.put(COLUMN_PRODUCT_ID, customListGroupRecordV2.getProductId());
        values.put(COLUMN_USER_ID, customListGroupRecordV2.getUserId());
        values.put(COLUMN_GROUP_ID, customListGroupRecordV2.getGroupId());
        values.put(COLUMN_STK_CODE, customListGroupRecordV2.getStkCode());
        values.put(COLUMN_STK_NAME, customListGroupRecordV2.getStkName());
        values.put(COLUMN_STK_TYPE, customListGroupRecordV2.getStkType());
        values.put(COLUMN_STK_MARKET_TYPE, customListGroupRecordV2.getStkMarketType());
        values.put(COLUMN_SOUND_FLAG, customListGroupRecordV2.getSoundFlag());
        return values;
    }

    /**
     * Insert records to database
     */
    @Override
    protected long insertRecords(SQLiteDatabase db, List<?> objects) {
        /* put the object to the ContentValues */
        long insertRowId = -1;
        // Each object is inserted in its own transaction, so one failing row does not undo the
        // others. The result is the value from the last db.insert call: the new row id, or -1 when
        // SQLite reports an error. An empty list returns -1.
        int objectSize = objects.size();
        for (int i = 0; i < objectSize; i++) {
            ContentValues values = this.asContentValues((CustomListGroupRecordV2) objects.get(i));

            try {
                // A new transaction starts for each row. endTransaction in the finally block
                // commits only when setTransactionSuccessful was reached; otherwise it rolls back.
                db.beginTransaction();
                insertRowId = db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                if (Logger.getDebug()) {
                    Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
                }
            } finally {
                db.endTransaction();
            }
        }
        return insertRowId;
    }

    /**
     * insert single record
     */
    public boolean insert(CustomListGroupRecordV2 record) {
        // Upserts one record without a transaction, so the existence check and the write are
        // separate statements. It returns true when at least one row was updated or the insert
        // produced a row id. Any exception, including failing to open the database, is logged only
        // in debug mode and gives false.
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, record.getProductId());
            values.put(COLUMN_USER_ID, record.getUserId());
            values.put(COLUMN_GROUP_ID, record.getGroupId());
            values.put(COLUMN_STK_CODE, record.getStkCode());
            values.put(COLUMN_STK_NAME, record.getStkName());
            values.put(COLUMN_STK_TYPE, record.getStkType());
            values.put(COLUMN_STK_MARKET_TYPE, record.getStkMarketType());
            values.put(COLUMN_SOUND_FLAG, record.getSoundFlag());
            // Checks on the same handle whether the four-part key already exists. This decides
            // between updating every matching row and inserting a new one.
            boolean haveRecord = hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode());
            if (haveRecord) {
                // update returns the number of changed rows. If the row vanished after the check,
                // it returns 0 and the method returns false.
                ret = db.update(TABLE_NAME, values,
                        COLUMN_PRODUCT_ID+ " = ? AND "
                        + COLUMN_USER_ID + " = ? AND "
                        + COLUMN_GROUP_ID + " = ? AND "
                        + COLUMN_STK_CODE + " = ?",
                        new String[]{record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode()}) > 0;
            } else {
                // db.insert reports failure as -1 rather than throwing, so only a non-negative row
                // id counts as success.
                ret = (db.insert(TABLE_NAME, null, values) >= 0);
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insert exception", e);
        } finally {
            // db stays null if getWritableDatabase threw, hence the guard before closing.
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * insert or update a list of records, delete the ones marked as deleted
     */
    public boolean insertMultiple(ArrayList<DataCrypt> stks) {
        // Opening the database happens outside the transaction. If it fails the method returns
        // false before beginTransaction, so the finally block below never sees an unopened handle.
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e1) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e1);
            return false;
        }
        // From here on every insert, update and delete in the loop belongs to one transaction. Any
        // exception, including a ClassCastException from an element that is not a
        // CustomListGroupRecordV2, rolls back all of them and returns false.
        db.beginTransaction();
        boolean ret = false;
        try {
            CustomListGroupRecordV2 record;
            for (int i = 0; i < stks.size(); i++) {
                record = (CustomListGroupRecordV2) stks.get(i);
                // A record flagged isDelete is removed by its four-part key. Every other record is
                // upserted.
                if (!record.isDelete()) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PRODUCT_ID, record.getProductId());
                    values.put(COLUMN_USER_ID, record.getUserId());
                    values.put(COLUMN_GROUP_ID, record.getGroupId());
                    values.put(COLUMN_STK_CODE, record.getStkCode());
                    values.put(COLUMN_STK_NAME, record.getStkName());
                    values.put(COLUMN_STK_NAME, record.getStkName());
                    values.put(COLUMN_STK_TYPE, record.getStkType());
                    values.put(COLUMN_STK_MARKET_TYPE, record.getStkMarketType());
                    values.put(COLUMN_SOUND_FLAG, record.getSoundFlag());
                    // hasRecord runs on the same connection inside the open transaction, so it
                    // sees rows written earlier in this loop. Example: a list holding key (p, u,
                    // g, S) twice inserts the first copy and updates that row with the second.
                    boolean haveRecord = hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode());
                    if (!haveRecord) {
                        // A -1 result from insert is not checked and does not throw, so the loop
                        // continues and the batch still commits.
                        db.insert(TABLE_NAME, null, values);
                    } else {
                        db.update(TABLE_NAME, values,
                                COLUMN_PRODUCT_ID+ " = ? AND "
                                        + COLUMN_USER_ID + " = ? AND "
                                        + COLUMN_GROUP_ID + " = ? AND "
                                        + COLUMN_STK_CODE + " = ?",
                                new String[]{record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode()});
                    }
                }
                else {
                    db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                            + COLUMN_USER_ID + " = ? AND "
                            + COLUMN_GROUP_ID + " = ? AND "
                            + COLUMN_STK_CODE + " = ?",
                            new String[] { record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode() });
                }
            }
            // Reached only when no exception was thrown, which makes endTransaction commit instead
            // of rolling back.
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            ret = false;
        } finally {
            // The transaction must end before the database is closed. This line commits or rolls
            // back depending on whether setTransactionSuccessful ran.
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    /**
     * insert a new record, delete the old ones of the same product and user first
     */
    public boolean deleteBeforeInsert(CustomListGroupRecordV2 record) {
        // If the four-part key is new, the record is simply inserted. If it already exists, every
        // row with the same product and user is deleted first, across all groups and stock codes,
        // and then only this record is inserted. There is no transaction, so a failed insert after
        // the delete leaves those rows gone.
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, record.getProductId());
            values.put(COLUMN_USER_ID, record.getUserId());
            values.put(COLUMN_GROUP_ID, record.getGroupId());
            values.put(COLUMN_STK_CODE, record.getStkCode());
            values.put(COLUMN_STK_NAME, record.getStkName());
            values.put(COLUMN_SOUND_FLAG, record.getSoundFlag());
            values.put(COLUMN_STK_TYPE, record.getStkType());
            values.put(COLUMN_STK_MARKET_TYPE, record.getStkMarketType());
            boolean haveRecord = hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode());
            if (!haveRecord) {
                ret = (db.insert(TABLE_NAME, null, values) >= 0);
            } else {
                // Matches on product and user only. Example: a user holding codes in groups A and
                // B who re-adds an existing code in group A ends up with this single row.
                db.delete(TABLE_NAME,
                        COLUMN_PRODUCT_ID + " = ? AND "
                        + COLUMN_USER_ID  + " = ? ",
                        new String[] { record.getProductId(), record.getUserId()});
                ret = (db.insert(TABLE_NAME, null, values) >= 0);
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insert exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * replace all records of the product and user with the given list
     */
    public boolean deleteBeforeInsertMultiple(final ArrayList<DataCrypt> stks, String product_id, String user_id) {
        // Replaces every row of product_id and user_id with the non-deleted records in the list,
        // inside one transaction. Inserted rows take product and user from each record, not from
        // the parameters. No hasRecord check is made, so the list's contents are inserted as
        // given.
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e1) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e1);
            return false;
        }
        db.beginTransaction();
        boolean ret = false;
        try {
            // The delete runs first, inside the transaction, so any later exception rolls back and
            // restores the deleted rows.
            db.delete(TABLE_NAME,
                    COLUMN_PRODUCT_ID + " = ? AND "
                    + COLUMN_USER_ID  + " = ?",
                    new String[] { product_id, user_id});
            // A null or empty list still commits the delete, leaving that product and user with no
            // rows.
            if(stks != null && !stks.isEmpty())
            {
                CustomListGroupRecordV2 record;
                for (int i = 0; i < stks.size(); i++) {
                    record = (CustomListGroupRecordV2) stks.get(i);
                    // Records flagged isDelete are skipped here. The bulk delete above has already
                    // cleared the rows they would match.
                    if (!record.isDelete()) {
                        ContentValues values = new ContentValues();
                        values.put(COLUMN_PRODUCT_ID, record.getProductId());
                        values.put(COLUMN_USER_ID, record.getUserId());
                        values.put(COLUMN_GROUP_ID, record.getGroupId());
                        values.put(COLUMN_STK_CODE, record.getStkCode());
                        values.put(COLUMN_STK_NAME, record.getStkName());
                        values.put(COLUMN_SOUND_FLAG, record.getSoundFlag());
                        values.put(COLUMN_STK_TYPE, record.getStkType());
                        values.put(COLUMN_STK_MARKET_TYPE, record.getStkMarketType());
                        // The row id returned by insert is ignored, so a -1 here does not fail the
                        // batch.
                        db.insert(TABLE_NAME, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e);
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    /**
     * delete stk code
     */
    public boolean delete(CustomListGroupRecordV2 record) {
        // Removes rows matching the record's four-part key. It returns true whenever the statement
        // runs without an exception, even if no row matched.
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                            + COLUMN_USER_ID + " = ? AND "
                            + COLUMN_GROUP_ID + " = ? AND "
                            + COLUMN_STK_CODE + " = ?",
                            new String[] { record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode() });
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.delete exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }
    /**
     * delete stk by productId & userId
     */
    public boolean deleteStkByProductIdAndUserId(String productId, String userId) {
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            // Matches only product and user, so rows in every group for that user are removed.
            db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                            + COLUMN_USER_ID + " = ?",
                    new String[] { productId, userId });
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.deleteByGroupId exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * delete all stk codes of a group
     */
    public boolean deleteByGroupId(String productId, String userId, String groupId) {
        SQLiteDatabase db = null;
        boolean ret = false;
        try {
            db = dbHelper.getWritableDatabase();
            // Removes every stock code in one group of one user and product. Returns true even
            // when the group had no rows.
            db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                            + COLUMN_USER_ID + " = ? AND "
                            + COLUMN_GROUP_ID + " = ?",
                    new String[] { productId, userId, groupId });
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.deleteByGroupId exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * delete a list of stock code
     */
    public boolean deleteMultiple(ArrayList<DataCrypt> stks) {
        // Deletes every record in the list by its four-part key inside one transaction, without
        // looking at isDelete. Any exception, such as an element that is not a
        // CustomListGroupRecordV2, rolls back all the deletes and returns false.
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e1) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.deleteMultiple exception", e1);
            return false;
        }
        db.beginTransaction();
        boolean ret = false;
        try {
            for (int i = 0; i < stks.size(); i++) {
                CustomListGroupRecordV2 record = (CustomListGroupRecordV2)stks.get(i);
                db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                        + COLUMN_USER_ID + " = ? AND "
                        + COLUMN_GROUP_ID + " = ? AND "
                        + COLUMN_STK_CODE + " = ?",
                        new String[]{record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode()});
            }
            // Only reached after every delete ran, so the batch commits as a whole.
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug()) {
                Log.e(tableName, "CustomTableV2.deleteMultiple exception", e);
            }
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    /**
     * check whether has stock info
     */
    public boolean hasRecord(SQLiteDatabase db, String productId, String userId, String groupId, String stk_code) {
        // Uses the caller's database and does not close it. This lets the batch methods call it
        // inside their open transaction and keep using the handle afterwards. Any exception is
        // logged in debug mode and reported as false, which callers treat as "no such row".
        boolean bHas = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT _id FROM " + TABLE_NAME + " WHERE " + COLUMN_PRODUCT_ID + " = ? AND "
                            + COLUMN_USER_ID + " = ? AND "
                            + COLUMN_GROUP_ID + " = ? AND "
                            + COLUMN_STK_CODE + " = ?",
                    new String[]{productId, userId, groupId, stk_code});
            // moveToFirst returns false when the query returned no rows, so a single matching row
            // is enough for true.
            if (null == cursor || cursor.moveToFirst() == false) {
                bHas = false;
            } else {
                bHas = true;
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.hasRecord exception", e);
        } finally {
            // Only the cursor is closed here; the database belongs to the caller.
            if (null != cursor)
                cursor.close();
        }
        return bHas;
    }

    /*
     * Query the stock information
     */
    public ArrayList<DataCrypt> query(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        // selection, selectionArgs, groupBy and orderBy go straight into SQLiteQueryBuilder, and
        // there is no HAVING clause. The result is never null: no matching rows or an error gives
        // an empty list, and an error partway through keeps the rows already read.
        final SQLiteQueryBuilder db_builder = new SQLiteQueryBuilder();
        db_builder.setTables(TABLE_NAME);

        ArrayList<DataCrypt> stocks = new ArrayList<DataCrypt>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // A null projection selects every column, which getRecord needs because it looks up
            // all nine columns by name.
            cursor = db_builder.query(db, null, selection, selectionArgs, groupBy, null, orderBy);
            if (null == cursor || cursor.moveToFirst() == false) {
                return stocks;
            }
            DataCrypt stock;
            // moveToFirst has already placed the cursor on row 0. Each pass reads the current row,
            // then advances, for exactly getCount rows.
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                stock = getRecord(cursor);
                stocks.add(stock);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.query exception", e);
        } finally {
            if (null != cursor)
                cursor.close();
            // Unlike hasRecord, this method opens its own readable database and closes it along
            // with the cursor.
            if (null != db)
                db.close();
        }
        return stocks;
    }

    // create the table
    @Override
    public boolean onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS makes this harmless to call again when the table is already
        // present. It returns false only when compiling or executing the statement throws.
        if (Logger.getDebug())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");

        boolean ret = true;
        try {
            SQLiteStatement statement = db.compileStatement(CREATE_TABLE);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.onCreate exception", e);
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logger.getDebug())
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + oldVersion+" newVersion="+newVersion);
        boolean ret = true;
        // Databases older than version 7 get the stk_type and stk_market_type columns, each TEXT
        // with default 0. Failures are logged only, and the method returns true in every case.
        if (oldVersion < 7) {
            try {
                String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_STK_TYPE + " TEXT" + " DEFAULT 0;";
                db.execSQL(sql);
                sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_STK_MARKET_TYPE + " TEXT" + " DEFAULT 0;";
                db.execSQL(sql);
            } catch(Exception e) {
                if (Logger.getDebug()) {
                    Log.e(tableName, "CustomlistTableV2.onUpgrade exception", e);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean encryptedUpdate(SQLiteDatabase db) {
        boolean ret = true;
        // Whenever the inherited countRows returns anything other than -1, the existing table is
        // passed to reencryptTable. On -1 the table is created instead. The method always returns
        // true.
        if (-1 != countRows(db, TABLE_NAME)) {
            reencryptTable(db);
        } else {
            onCreate(db);
        }
        return ret;
    }

    @Override
    public CustomListGroupRecordV2 getRecord(Cursor cursor) {
        // Reads the row the cursor is currently on and does not move the cursor. Columns are
        // looked up by name, so their order does not matter, but each of the nine must be present
        // in the cursor.
        CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
        record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        record.setProductId(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID)));
        record.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
        record.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_ID)));
        record.setStkCode(cursor.getString(cursor.getColumnIndex(COLUMN_STK_CODE)));
        record.setStkName(cursor.getString(cursor.getColumnIndex(COLUMN_STK_NAME)));
        record.setStkType(cursor.getString(cursor.getColumnIndex(COLUMN_STK_TYPE)));
        record.setStkMarketType(cursor.getString(cursor.getColumnIndex(COLUMN_STK_MARKET_TYPE)));
        record.setSoundFlag(cursor.getString(cursor.getColumnIndex(COLUMN_SOUND_FLAG)));
        return record;
    }

    @Override
    public boolean open() {
        // Because isOpened is static, once any instance has opened successfully, later calls on
        // any instance return true without calling super.open(). A failed open leaves the flag
        // false so the next call tries again.
        if (true == isOpened) {
            return true;
        }

        isOpened = super.open();

        return isOpened;
    }

    @Override
    public String getTableName() {
        // Returns the constant, regardless of the table name passed to the constructor.
        return TABLE_NAME;
    }

    /**
     * Update name, type and market type of an existing record.
     *
     * @param  info  record to be updated
     * @return updated row count, 0 when no such record, -1 on error
     */
    public int updateInfo(CustomListGroupRecordV2 info) {
        // Writes name, type and market type onto the rows matching the record's key. The key
        // columns are set to the same values they are matched on, so they do not change, and the
        // sound flag is not touched. A missing key returns 0 without inserting, and -1 means an
        // exception was caught.
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, info.getProductId());
            values.put(COLUMN_USER_ID, info.getUserId());
            values.put(COLUMN_GROUP_ID, info.getGroupId());
            values.put(COLUMN_STK_CODE, info.getStkCode());
            values.put(COLUMN_STK_NAME, info.getStkName());
            values.put(COLUMN_STK_TYPE, info.getStkType());
            values.put(COLUMN_STK_MARKET_TYPE, info.getStkMarketType());
            // The check lets "no such record" return 0 without running an update.
            boolean haveRecord = hasRecord(db, info.getProductId(), info.getUserId(), info.getGroupId(), info.getStkCode());
            if (haveRecord) {
                ret = db.update(TABLE_NAME, values,
                        COLUMN_PRODUCT_ID+ " = ? AND "
                        + COLUMN_USER_ID + " = ? AND "
                        + COLUMN_GROUP_ID + " = ? AND "
                        + COLUMN_STK_CODE + " = ?",
                        new String[]{info.getProductId(), info.getUserId(), info.getGroupId(), info.getStkCode()});
            } else {
                ret = 0;
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateName exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * update a list of existing records, delete the ones marked as deleted
     */
    public boolean updateInfoMultiple(ArrayList<DataCrypt> stks) {
        // Updates name, type and market type for records whose key already exists and deletes the
        // ones flagged isDelete, all in one transaction. Records whose key is not found are
        // skipped without any insert.
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e1) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e1);
            return false;
        }
        db.beginTransaction();
        boolean ret = false;
        try {
            CustomListGroupRecordV2 record;
            for (int i = 0; i < stks.size(); i++) {
                record = (CustomListGroupRecordV2) stks.get(i);
                if (!record.isDelete()) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PRODUCT_ID, record.getProductId());
                    values.put(COLUMN_USER_ID, record.getUserId());
                    values.put(COLUMN_GROUP_ID, record.getGroupId());
                    values.put(COLUMN_STK_CODE, record.getStkCode());
                    values.put(COLUMN_STK_NAME, record.getStkName());
                    values.put(COLUMN_STK_TYPE, record.getStkType());
                    values.put(COLUMN_STK_MARKET_TYPE, record.getStkMarketType());
                    boolean haveRecord = hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode());
                    if (haveRecord) {
                        db.update(TABLE_NAME, values,
                                COLUMN_PRODUCT_ID+ " = ? AND "
                                        + COLUMN_USER_ID + " = ? AND "
                                        + COLUMN_GROUP_ID + " = ? AND "
                                        + COLUMN_STK_CODE + " = ?",
                                new String[]{record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode()});
                    }
                }
                else {
                    db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                                    + COLUMN_USER_ID + " = ? AND "
                                    + COLUMN_GROUP_ID + " = ? AND "
                                    + COLUMN_STK_CODE + " = ?",
                                    new String[] { record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode() });
                }
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateNameMultiple exception", e);
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return ret;
    }

    /**
     * Update the name of an existing record.
     *
     * @param  info  record to be updated
     * @return updated row count, 0 when no such record, -1 on error
     */
    public int updateName(CustomListGroupRecordV2 info) {
        // Same pattern as updateInfo, but only the stock name is written. Type, market type and
        // sound flag keep their stored values. The return is the updated row count, 0 when the key
        // is missing, or -1 after an exception.
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, info.getProductId());
            values.put(COLUMN_USER_ID, info.getUserId());
            values.put(COLUMN_GROUP_ID, info.getGroupId());
            values.put(COLUMN_STK_CODE, info.getStkCode());
            values.put(COLUMN_STK_NAME, info.getStkName());
            boolean haveRecord = hasRecord(db, info.getProductId(), info.getUserId(), info.getGroupId(), info.getStkCode());
            if (haveRecord) {
                ret = db.update(TABLE_NAME, values,
                        COLUMN_PRODUCT_ID+ " = ? AND "
                        + COLUMN_USER_ID + " = ? AND "
                        + COLUMN_GROUP_ID + " = ? AND "
                        + COLUMN_STK_CODE + " = ?",
                        new String[]{info.getProductId(), info.getUserId(), info.getGroupId(), info.getStkCode()});
            } else {
                ret = 0;
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateName exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * update the names of a list of existing records, delete the ones marked as deleted
     */
    public boolean updateNameMultiple(ArrayList<DataCrypt> stks) {
        // Uses hand-written compiled statements instead of update and delete, inside one
        // transaction. Android's bindString throws IllegalArgumentException for a null value, so a
        // record with any null key field or name rolls back the whole batch and returns false.
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e1) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.insertMultiple exception", e1);
            return false;
        }
        db.beginTransaction();
        boolean ret = false;
        String sql;
        SQLiteStatement compiledStatement = null;
        try {
            CustomListGroupRecordV2 record;
            for (int i = 0; i < stks.size(); i++) {
                record = (CustomListGroupRecordV2) stks.get(i);
                if (!record.isDelete()) {
                    boolean haveRecord = hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode());
                    if (haveRecord) {
                        sql = "UPDATE " + TABLE_NAME + " SET "
                                + COLUMN_PRODUCT_ID + "= ? , "
                                + COLUMN_USER_ID + "= ? , "
                                + COLUMN_GROUP_ID + "= ? , "
                                + COLUMN_STK_CODE + "= ? , "
                                + COLUMN_STK_NAME + "= ? WHERE "
                                + COLUMN_PRODUCT_ID + " = ? AND "
                                + COLUMN_USER_ID + " = ? AND "
                                + COLUMN_GROUP_ID + " = ? AND "
                                + COLUMN_STK_CODE + " = ?";
                        // A statement compiled for an earlier record is closed before a new one is
                        // compiled, so at most one is open at a time.
                        if (compiledStatement != null) {
                            compiledStatement.close();
                            compiledStatement = null;
                        }
                        compiledStatement = db.compileStatement(sql);
                        // Parameters 1 to 5 fill the SET list and 6 to 9 the WHERE clause. Both
                        // use the same key values, so only the name actually changes.
                        compiledStatement.bindString(1, record.getProductId());
                        compiledStatement.bindString(2, record.getUserId());
                        compiledStatement.bindString(3, record.getGroupId());
                        compiledStatement.bindString(4, record.getStkCode());
                        compiledStatement.bindString(5, record.getStkName());

                        compiledStatement.bindString(6, record.getProductId());
                        compiledStatement.bindString(7, record.getUserId());
                        compiledStatement.bindString(8, record.getGroupId());
                        compiledStatement.bindString(9, record.getStkCode());
                        compiledStatement.executeUpdateDelete();
                        // Clearing the bindings is followed by closing and recompiling on the next
                        // record, so no binding carries over between rows.
                        compiledStatement.clearBindings();
                    }
                }
                else {
                    sql = "DELETE FROM " + TABLE_NAME + " WHERE "
                            + COLUMN_PRODUCT_ID + " = ? AND "
                            + COLUMN_USER_ID + " = ? AND "
                            + COLUMN_GROUP_ID + " = ? AND "
                            + COLUMN_STK_CODE + " = ?";
                    if (compiledStatement != null) {
                        compiledStatement.close();
                        compiledStatement = null;
                    }
                    compiledStatement = db.compileStatement(sql);
                    compiledStatement.bindString(1, record.getProductId());
                    compiledStatement.bindString(2, record.getUserId());
                    compiledStatement.bindString(3, record.getGroupId());
                    compiledStatement.bindString(4, record.getStkCode());
                    compiledStatement.executeUpdateDelete();
                    compiledStatement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateNameMultiple exception", e);
            ret = false;
        } finally {
            // The last compiled statement is closed before the transaction ends and the database
            // is closed.
            if (compiledStatement != null) {
                compiledStatement.close();
            }
            db.endTransaction();
            db.close();
        }
        return ret;
    }
    /**
     * Update the sound flag of an existing record.
     *
     * @param  info  record to be updated
     * @return updated row count, 0 when no such record, -1 on error
     */
    public int updateTTS(CustomListGroupRecordV2 info) {
        // Writes only the sound flag onto the row matching the record's key, leaving name and type
        // as stored. The return is the updated row count, 0 when the key is missing, or -1 after
        // an exception.
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, info.getProductId());
            values.put(COLUMN_USER_ID, info.getUserId());
            values.put(COLUMN_GROUP_ID, info.getGroupId());
            values.put(COLUMN_STK_CODE, info.getStkCode());
            values.put(COLUMN_SOUND_FLAG, info.getSoundFlag());
            boolean haveRecord = hasRecord(db, info.getProductId(), info.getUserId(), info.getGroupId(), info.getStkCode());
            if (haveRecord) {
                ret = db.update(TABLE_NAME, values,
                        COLUMN_PRODUCT_ID+ " = ? AND "
                                + COLUMN_USER_ID + " = ? AND "
                                + COLUMN_GROUP_ID + " = ? AND "
                                + COLUMN_STK_CODE + " = ?",
                        new String[]{info.getProductId(), info.getUserId(), info.getGroupId(), info.getStkCode()});
            } else {
                ret = 0;
            }
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateTTS exception", e);
        } finally {
            if (null != db)
                db.close();
        }
        return ret;
    }

    /**
     * update the sound flags of a list of existing records, delete the ones marked as deleted
     */
    public boolean updateTTSMultiple(ArrayList<DataCrypt> stks) {
        // For each record, updates the sound flag if the key exists, deletes it if it is flagged
        // isDelete, and skips it otherwise. Everything runs in one transaction, so an exception
        // anywhere rolls back the whole list and returns false.
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateTTSMultiple exception", e);
            return false;
        }
        db.beginTransaction();
        boolean ret = false;
        try {
            CustomListGroupRecordV2 record;
            for (int i = 0; i < stks.size(); i++) {
                record = (CustomListGroupRecordV2) stks.get(i);
                if (!record.isDelete()) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PRODUCT_ID, record.getProductId());
                    values.put(COLUMN_USER_ID, record.getUserId());
                    values.put(COLUMN_GROUP_ID, record.getGroupId());
                    values.put(COLUMN_STK_CODE, record.getStkCode());
                    values.put(COLUMN_SOUND_FLAG, record.getSoundFlag());
                    boolean haveRecord = hasRecord(db, record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode());
                    // A key that is not found is skipped; no row is inserted for it.
                    if (haveRecord) {
                        db.update(TABLE_NAME, values,
                                COLUMN_PRODUCT_ID+ " = ? AND "
                                + COLUMN_USER_ID + " = ? AND "
                                + COLUMN_GROUP_ID + " = ? AND "
                                + COLUMN_STK_CODE + " = ?",
                                new String[]{record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode()});
                    }
                }
                else {
                    db.delete(TABLE_NAME, COLUMN_PRODUCT_ID + " = ? AND "
                                    + COLUMN_USER_ID + " = ? AND "
                                    + COLUMN_GROUP_ID + " = ? AND "
                                    + COLUMN_STK_CODE + " = ?",
                            new String[] { record.getProductId(), record.getUserId(), record.getGroupId(), record.getStkCode() });
                }
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "CustomTableV2.updateTTSMultiple exception", e);
            ret = false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return ret;
    }
}
