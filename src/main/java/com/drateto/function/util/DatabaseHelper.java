/*
 * Wraps an Android SQLite database behind one helper object. An initialDatabaseHelper overload
 * records the database name, table names and CREATE statements, builds the inner SQLiteOpenHelper
 * subclass, opens a writable handle (falling back to a readable one) and runs the create
 * statements. The insert, update, delete, query and wipe methods then share the database field and
 * lazily reopen it through the manager when it is null; most write methods also reopen when it is
 * read-only. Upgrades go either to a supplied callback or to built-in drop logic, and are followed
 * by rerunning the create statements. closeDB releases both the handle and the manager and clears
 * them, so later calls rebuild them.
 */
package com.drateto.function.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.function.object.IDatabaseCallBack;
import com.drateto.variable.object.CommonInfo;

import java.io.WriteAbortedException;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper {

    /**
     * Default file name, used by insert when no manager has been built yet.
     */
    public static final String DATABASE_NAME = "drateto.financedb";
    /**
     * Schema version passed by the overloads that take no version, by the lazy manager in query,
     * and through getDatabaseVersion by the versionless two-argument manager constructors.
     */
    private static final int mDBVersion = 10;

    /**
     * 親端的互動物件,用來呼叫父端implements的IDatabaseCallBack interface
     */
    private IDatabaseCallBack callbackHandler;
    private Context context;
    /**
     * Shared handle set by initialDatabaseHelper, open, query and the write methods, and cleared
     * by closeDB; every data method works through it.
     */
    protected  SQLiteDatabase database;
    protected DatabaseManager databaseManager;
    /**
     * Name, tables and schemas recorded by the private initialDatabaseHelper so open and query can
     * rebuild a manager after closeDB has discarded it.
     */
    private String mDatabaseName;
    private String[] mTableName;
    private String[] mTableSchema;
    public HashMap<String, String> tbEntrityProjectionMap;

    public static int getDatabaseVersion(){
        return mDBVersion;
    }

    /**
     * Non-static inner class, so onUpgrade can read the outer callbackHandler and dropTables can
     * use the outer database field. onCreate runs every entry of sqlStatement, while dropTables
     * and wipeData walk tbName.
     */
    public class DatabaseManager extends SQLiteOpenHelper {

        /**
         * Version used by the constructors that take table lists but no version; it equals the
         * outer mDBVersion.
         */
        private static final int INITIAL_DB_VERSION = 10;
        private String DATABASE_NAME;
        private String[] sqlStatement;
        private String[] tbName;

        /**
         * <p>
         * Constructor
         * </p>
         * 
         * @param context
         * @param databaseName
         * @param CursorFactory
         */
        public DatabaseManager(Context context, String databaseName, SQLiteDatabase.CursorFactory CursorFactory) {
            // Leaves tbName and sqlStatement null, so onUpgrade skips all work for a manager built
            // this way.
            super(context, databaseName, CursorFactory, getDatabaseVersion());
            this.DATABASE_NAME = databaseName;
        }

        public DatabaseManager(Context context, String databaseName, SQLiteDatabase.CursorFactory CursorFactory, int version){
            super(context, databaseName, CursorFactory, version);
            this.DATABASE_NAME = databaseName;
        }

        /**
         * <p>
         * Constructor
         * </p>
         * 
         * @param context
         * @param databaseName
         * @param tableName
         * @param sqlStatement
         * @param CursorFactory
         */
        public DatabaseManager(Context context, String databaseName, String tableName, String sqlStatement,
                SQLiteDatabase.CursorFactory CursorFactory) {
            super(context, databaseName, CursorFactory, INITIAL_DB_VERSION);
            this.DATABASE_NAME = databaseName;
            // Single table and statement are wrapped in one-element arrays so the rest of the
            // class only handles arrays.
            this.sqlStatement = new String[] { sqlStatement };
            this.tbName = new String[] { tableName };

        }

        public DatabaseManager(Context context, String databaseName, String tableName, String sqlStatement,
                               SQLiteDatabase.CursorFactory CursorFactory, int version) {
            super(context, databaseName, CursorFactory, version);
            this.DATABASE_NAME = databaseName;
            this.sqlStatement = new String[] { sqlStatement };
            this.tbName = new String[] { tableName };
        }

        /**
         * <p>
         * Constructor
         * </p>
         * 
         * @param context
         * @param databaseName
         * @param tbName
         * @param sqlStatement
         * @param CursorFactory
         */
        public DatabaseManager(Context context, String databaseName, String[] tbName, String[] sqlStatement,
                SQLiteDatabase.CursorFactory CursorFactory) {
            super(context, databaseName, CursorFactory, INITIAL_DB_VERSION);
            this.DATABASE_NAME = databaseName;
            // The caller's arrays are kept by reference.
            this.sqlStatement = sqlStatement;
            this.tbName = tbName;
        }

        public DatabaseManager(Context context, String databaseName, String[] tbName, String[] sqlStatement,
                               SQLiteDatabase.CursorFactory CursorFactory, int version) {
            super(context, databaseName, CursorFactory, version);
            this.DATABASE_NAME = databaseName;
            this.sqlStatement = sqlStatement;
            this.tbName = tbName;
        }

        /**
         * <p>
         * 抹除資料庫中所有的table
         * </p>
         */
        private void dropTables() {
            // Drops each listed table through the outer class's handle; IF EXISTS keeps an absent
            // table from raising an error.
            for (int i = 0; i < this.tbName.length; i++) {
                String tableName = this.tbName[i];
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Statements run in array order, so a statement that depends on another table must
            // come after it. Because this also runs on every initialDatabaseHelper call and after
            // each upgrade, statements need IF NOT EXISTS to survive an existing table.
            for (int i = 0; i < this.sqlStatement.length; i++) {
                db.execSQL(this.sqlStatement[i]);
            }
        }

        @Override
        /**
         * <p>
         * 當資料庫需要進行更新時,會呼叫此function來更新資料庫
         * </p>
         * 
         * @param db
         * @param oldVersion
         *            舊版本的版號
         * @param newVersion
         *            新版本的版號
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // An empty table list returns before onCreate, so nothing is dropped or recreated.
            if (this.tbName != null) {
                if (tbName.length == 0) {
                    return;
                }

                // Without a callback, only a target version of 2 does anything. For example,
                // upgrading 1 to 2 with prodID "FEA" or "FE1" drops the two stock tables;
                // upgrading to 10 matches no case and goes straight to onCreate.
                if(callbackHandler == null){
                    switch(newVersion){
                        case 2:
                            String prodID = CommonInfo.prodID;
                            if(prodID.equals("FEA") || prodID.equals("FE1")){
                                db.execSQL("DROP TABLE IF EXISTS " + "TB_STOCK_PROFIT");
                                db.execSQL("DROP TABLE IF EXISTS " + "TB_STOCK_TTS");
                            }
                            break;
                    }
                }else
                    callbackHandler.onUpgradeDatabase(db, oldVersion, newVersion);

                // Recreates any table dropped above or by the callback; tables still present rely
                // on IF NOT EXISTS in their statements.
                onCreate(db);
            }

        }

        /**
         * <p>
         * 清除指定Table的所有資料
         * </p>
         * 
         * @throws WriteAbortedException
         *             當資料庫找不到或是不能寫入時發生
         */
        public void wipeData() throws WipeDataException {
            // Deletes every row of every listed table but keeps the tables themselves, then closes
            // the handle it obtained.
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                throw new WipeDataException("No writable database can be wipe.");
            }

            for (String table : tbName) {
                db.execSQL("DELETE FROM " + table + ";");
            }

            db.close();
        }
    }

    /**
     * WriteAbortedException is an IOException, so callers of wipeData must catch or declare this;
     * the detail exception is always null.
     */
    public class WipeDataException extends WriteAbortedException {
        private static final long serialVersionUID = 1L;

        public WipeDataException(String s) {
            super(s, null);
        }
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public DatabaseHelper(Context context) {
        // Only stores the context; no database exists until initialDatabaseHelper or open is
        // called.
        this.context = context;
    }

    /**
     * With a handler set, onUpgrade hands the whole upgrade to it instead of using the built-in
     * version switch.
     */
    public DatabaseHelper(Context context, IDatabaseCallBack handler) {
        this(context);
        this.callbackHandler = handler;
    }

    /**
     * close database and dtabase manager
     */
    public void closeDB() {
        // Both fields are nulled so open, query and the write methods detect the closed state and
        // rebuild rather than reuse a closed handle.
        if (database != null) {
            database.close();
            database = null;
        }

        if (databaseManager != null) {
            databaseManager.close();
            databaseManager = null;
        }
    }

    /**
     * delete single row
     * 
     * @param tableName
     *            table name
     * @param where
     *            delete condition (ex:"Id = ABC")
     * @param whereArgs
     *            delete condition argument list
     * @return
     *            rows affected
     */
    public long delete(String tableName, String where, String[] whereArgs) {
        // Delete needs write access, so a missing or read-only handle is replaced; failure reports
        // 0, the same as when no row matched.
        if (database == null || database.isReadOnly()) {
            database = this.databaseManager.getWritableDatabase();
            if (database == null) {
                DratetoLogger.log("DBContentProvider-delete", "No wirtable Database..");
                return 0;
            }
        }

        // SQLiteDatabase.delete with a null where clause removes every row of the table.
        return database.delete(tableName, where, whereArgs);
    }

    /**
     * initial Database helper
     * 
     * @param databaseName
     *            資料庫名稱
     * @param tbName
     *            資料表名稱
     * @param sqlStatement
     *            資料表的sql statement
     * @return 是否成功取得資料庫
     */
    public boolean initialDatabaseHelper(String databaseName, String tbName, String sqlStatement) {
        // Uses mDBVersion, currently 10, as the schema version.
        return initialDatabaseHelper(databaseName, tbName, sqlStatement, mDBVersion);
    }

    /**
     * 在Database中insert一筆資料
     *
      * @return if insert successfully, return id of new insert row
     */
    public long insert(String tableName, String nullColumnHack, ContentValues initialValues) {
        if (database == null || database.isReadOnly()) {
            // With no manager yet, a default schema of TB_STOCK_PROFIT and TB_CHARGE_INFO is
            // created under DATABASE_NAME, so insert works even before any initialDatabaseHelper
            // call.
            if(databaseManager == null)
                initialDatabaseHelper(DATABASE_NAME, new String[]{ "TB_STOCK_PROFIT" , "TB_CHARGE_INFO" },
                new String[]{
                        "CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,"
                                + "calculate_type text not null,product_name text not null,product_id text not null,product_type text not null,stock_amount text not null,current_price text,"
                                + "cost_price text,profit text not null,profit_rate text not null,close_date text,close_price text,total_cost_price text,"
                                + "stocks_net_value text,price text,closed_total_cost text default 0,closed_netProfit text default 0);",
                        "CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO (charge TEXT DEFAULT 0.001425,"
                                + "charge_discount TEXT DEFAULT 10.0,charge_trade_rate TEXT DEFAULT 0.003,"
                                + "charge_loan_rate TEXT DEFAULT 0.0008);"}
                );
            // Reached whenever the handle was missing or read-only, even after the default
            // initialisation already opened one.
            database = this.databaseManager.getWritableDatabase();
            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider", "No wirtable Database..");
                return -1;
            }
        }

        // Empty values are rejected only after the database is opened; -1 matches what
        // SQLiteDatabase.insert returns on failure.
        if (initialValues == null || initialValues.size() == 0) {
            return -1;
        }

        return database.insert(tableName, nullColumnHack, initialValues);
    }

    /**
     * Single-row insert wrapped in a transaction; result stays -1 if the database is unavailable,
     * the values are empty or an SQLException is caught.
     */
    public long insertWithTransaction(String tableName, String nullColumnHack, ContentValues initialValues) {
        long result = -1;

        if (database == null || database.isReadOnly()) {
            database = this.databaseManager.getWritableDatabase();
            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider", "No wirtable Database..");

                return result;
            }
        }

        if (initialValues == null || initialValues.size() == 0) {
            return result;
        }

        try {
            database.beginTransaction();
            result = database.insert(tableName, nullColumnHack, initialValues);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            if (Logger.getDebug())
                Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception the insert is rolled back.
            database.endTransaction();
        }

        return result;
    }

    /**
     * True when the shared handle reports it is no longer open.
     */
    public boolean isDatabaseClosed() {
        return !database.isOpen();
    }

    /**
     * Synchronized so two threads cannot build separate managers or handles at once. The manager
     * comes from the recorded name, tables and schemas with INITIAL_DB_VERSION.
     */
    public synchronized void open() {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context, mDatabaseName, mTableName, mTableSchema, null);
        }
        if (database == null || !database.isOpen()) {
            try {
                database = databaseManager.getWritableDatabase();
            } catch (Exception e) {
                // Falls back to read-only access when a writable handle cannot be obtained, so
                // later write methods will try again for a writable one.
                database = databaseManager.getReadableDatabase();
            }
        }
    }

    /**
     * Request a event to query item
     * 
     * @param tableName
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param sortOrder
     * @return
     *            cursor contain data form database
     */
    public Cursor query(String tableName, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String sortOrder) {

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(tableName);

        // Only a null handle is replaced; a read-only handle is kept because a query needs no
        // write access. A missing manager is rebuilt from the recorded fields with mDBVersion.
        if (database == null) {
            if (databaseManager == null) {
                databaseManager = new DatabaseManager(context, mDatabaseName, mTableName, mTableSchema, null, mDBVersion);
            }
            database = databaseManager.getReadableDatabase();

            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider-query", "No readable database.");
                return null;
            }
        }

        // Group-by and having are passed as null, so only the columns, selection, arguments and
        // sort order shape the result.
        Cursor cursor = sqlBuilder.query(database, columns, selection, selectionArgs, null, null, sortOrder);
        // A non-empty cursor is moved to its first row so callers can read it at once; an empty
        // one stays before the first row.
        if (cursor.getCount() > 0)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * <p>
     * 將資料庫中的資料更新
     * 
     * @param tableName
     *            資料表名稱
     * @param values
     *            要更新的資料內容
     * @param selection
     *            關鍵查詢
     * @param selectionArgs
     *            關鍵查詢的值
     * @return 被更新的資料數目
     */
    public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {

        // Same reopen rule as delete; 0 is returned both when no database is available and when
        // nothing matched.
        if (database == null || database.isReadOnly()) {
            database = this.databaseManager.getWritableDatabase();
            if (database == null) {
                DratetoLogger.log("DBContentProvider-update", "No writable database.");
                return 0;
            }
        }

        return database.update(tableName, values, selection, selectionArgs);
    }

    /**
     * Like update but inside a transaction; a caught SQLException leaves result at 0 and the
     * change is rolled back by endTransaction.
     */
    public int updateWithTransaction(String tableName, ContentValues values, String selection, String[] selectionArgs) {

         int result = 0;

        if (database == null || database.isReadOnly()) {
            database = this.databaseManager.getWritableDatabase();
            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider-updateWithTransaction", "No writable database.");
                return 0;
            }
        }

        try {
            database.beginTransaction();
            result = database.update(tableName, values, selection, selectionArgs);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            if (Logger.getDebug())
                Log.e("MITAKEAPI", "DATABASE UPDATE FAILED!");
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Deletes the rows whose groupId and pid both match. The table name is concatenated into the
     * SQL, so it must be a valid identifier, while the two values are bound as arguments.
     */
    public boolean wipeTable(String tbName, String groupId, String pid) {
        if (database == null) {
            database = this.databaseManager.getReadableDatabase();
            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider-wipeTable", "No readable database.");
                return false;
            }
        }

        try {
            // For example, wipeTable("TB_A", "g1", "p1") binds g1 and p1 to the two placeholders;
            // true is returned even if no row matched.
            database.execSQL("DELETE FROM " + tbName + " Where groupId = ? And pid = ?", new Object[]{groupId, pid});
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * initial Database helper
     *
     * @param databaseName
     *            資料庫名稱
     * @param tbName
     *            資料表名稱
     * @param sqlStatement
     *            資料表的sql statement
     * @param ver
     *            version
     * @return 是否成功取得資料庫
     */
    public boolean initialDatabaseHelper(String databaseName, String tbName, String sqlStatement, int ver) {
        // Wraps the single table and statement into one-element arrays for the private core
        // overload.
        return initialDatabaseHelper(databaseName, ver, new String[]{tbName}, new String[]{sqlStatement});
    }

    /**
     * initial Database helper
     * 
     * @param databaseName
     *            資料庫名稱
     * @param tbName
     *            資料表名稱
     * @param sqlStatement
     *            資料表的sql statement
     * @return 是否成功取得資料庫
     */
    public boolean initialDatabaseHelper(String databaseName, String[] tbName, String[] sqlStatement) {
        // Uses mDBVersion as the schema version.
        return initialDatabaseHelper(databaseName, mDBVersion, tbName, sqlStatement);
    }

    public boolean initialDatabaseHelper(String databaseName, String[] tbName, String[] sqlStatement, int ver) {
        return initialDatabaseHelper(databaseName, ver, tbName, sqlStatement);
    }

    /**
     * Core of every initialDatabaseHelper overload. A version of 0 or less picks the constructor
     * using INITIAL_DB_VERSION, so ver = 0 opens at version 10.
     */
    private boolean initialDatabaseHelper(String databaseName, int ver, String[] tbName, String[] sqlStatement){
        mDatabaseName = databaseName;
        mTableName = tbName;
        mTableSchema = sqlStatement;

        if(ver > 0)
            this.databaseManager = new DatabaseManager(context, databaseName, tbName, sqlStatement, null, ver);
        else
            this.databaseManager = new DatabaseManager(context, databaseName, tbName, sqlStatement, null);
        // Opening the handle triggers SQLiteOpenHelper's onCreate for a new file or onUpgrade when
        // the stored version is lower.
        try{
            database = this.databaseManager.getWritableDatabase();
        }catch(Exception e){
            e.printStackTrace();
            database = this.databaseManager.getReadableDatabase();
        }

        // Runs the create statements again even for an existing file, so a table newly added to
        // the list is created without bumping the version. The boolean result only reports whether
        // a handle was obtained.
        databaseManager.onCreate(database);
        return database != null;
    }
    /**
     * Runs any single SQL statement given by the caller; true unless an SQLException is raised,
     * which is caught and printed.
     */
    public boolean wipeTable(String sql) {
        if (database == null) {
            database = this.databaseManager.getReadableDatabase();
            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider-wipeTable", "No readable database.");
                return false;
            }
        }

        try {
            database.execSQL(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts a list of rows in one transaction and returns how many inserts did not return -1.
     * For example, three values with one failing return 2. An empty list or a missing database
     * returns -1.
     */
    public long insertWithTransaction(String tableName, String nullColumnHack, ArrayList<ContentValues> initialValues) {
        long result = 0;

        if (database == null || database.isReadOnly()) {
            database = this.databaseManager.getWritableDatabase();
            if (database == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider", "No wirtable Database..");
                return -1;
            }
        }

        if (initialValues == null || initialValues.size() == 0) {
            return -1;
        }

        try {
            database.beginTransaction();
            for (int i = 0; i < initialValues.size(); i++) {
                long tmpResult = database.insert(tableName, nullColumnHack, initialValues.get(i));
                if (tmpResult != -1)
                    result++;
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            if (Logger.getDebug())
                Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
        } finally {
            // Commits only if the loop completed and setTransactionSuccessful ran; otherwise every
            // insert in the batch is rolled back.
            database.endTransaction();
        }

        return result;
    }
}
