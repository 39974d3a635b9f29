/*
 * Wraps one SQLite database in an inner SQLiteOpenHelper subclass, DatabaseManager, and offers
 * insert, update, delete, query and raw-statement helpers on it. A caller first runs an
 * initialDatabaseHelper overload. It stores the name, table names, schema statements and version,
 * builds the manager and opens the shared database field, which every other method then uses.
 * Write methods replace a null or read-only connection with a writable one, while query and
 * wipeTable only fill a null one. After closeDB, open() rebuilds the manager from the stored
 * fields.
 */
package com.drateto.finance.sqlite.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.finance.sqlite.module.IDatabaseCallBack;

import java.io.WriteAbortedException;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper
{
	/**
	 * Version used by every initialDatabaseHelper overload that takes none; getDatabaseVersion
	 * reports it.
	 */
	private static final int mDBVersion = 10;
	
	protected DatabaseManager databaseManager;
	protected SQLiteDatabase database;
	
	private Context context;
	private String mDatabaseName;
	private String[] mTableName;
	private String[] mTableSchema;
	private int mDatabaseVersion;
	
	private IDatabaseCallBack callbackHandler;
	
	public static final String DATABASE_NAME = "drateto.financedb";
	public HashMap<String, String> tbEntrityProjectionMap;
	
	/**
	 * Inner, not static, so onUpgrade reads the outer callbackHandler. Table names and schema
	 * statements are parallel arrays, and only the constructors that take them set sqlStatement,
	 * which onCreate needs.
	 */
	public class DatabaseManager extends SQLiteOpenHelper
	{
		private static final int INITIAL_DB_VERSION = 10;
		
		private String[] sqlStatement;
		private String[] tbName;
		private String DATABASE_NAME;
		
		
		public DatabaseManager(Context context, String name, CursorFactory factory)
		{
			super(context, name, factory, INITIAL_DB_VERSION);
			this.DATABASE_NAME = name;
		}
		
		public DatabaseManager(Context context, String name, CursorFactory factory, int version)
		{
			super(context, name, factory, version);
			this.DATABASE_NAME = name; 
		}
		
		public DatabaseManager(Context context, String name, String tb_name, String tb_SqlState, CursorFactory factory)
		{
			super(context, name, factory, INITIAL_DB_VERSION);
			
			this.DATABASE_NAME = name;
			
			this.sqlStatement = new String[1];
			this.sqlStatement[0] = tb_SqlState;
			
			this.tbName = new String[1];
			this.tbName[0] = tb_name;
		}
		
		public DatabaseManager(Context context, String name, String tb_name, String tb_SqlState, CursorFactory factory, int version)
		{
			super(context, name, factory, version);
			
			this.DATABASE_NAME = name;
			
			this.sqlStatement = new String[1];
			this.sqlStatement[0] = tb_SqlState;
			
			this.tbName = new String[1];
			this.tbName[0] = tb_name;
		}
		
		public DatabaseManager(Context context, String name, String[] tb_name, String[] tb_SqlState, CursorFactory factory)
		{
			super(context, name, factory, INITIAL_DB_VERSION);
			this.DATABASE_NAME = name;
			
			this.sqlStatement = tb_SqlState;
			this.tbName = tb_name;
		}
		
		public DatabaseManager(Context context, String name, String[] tb_name, String[] tb_SqlState, CursorFactory factory, int version)
		{
			super(context, name, factory, version);
			this.DATABASE_NAME = name;
			
			this.sqlStatement = tb_SqlState;
			this.tbName = tb_name;
		}
		
		
		/**
		 * Runs each schema statement in array order when SQLiteOpenHelper creates the file, on
		 * every initialDatabaseHelper call and after every upgrade. Each statement must therefore
		 * succeed against tables that already exist, for example CREATE TABLE IF NOT EXISTS, or
		 * execSQL throws SQLException.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			for(int i=0;i<sqlStatement.length;i++)
			{
				if(Logger.getDebug())
					Logger.debug("[DatabaseManager] Create Database : "+sqlStatement[i]);
				
				db.execSQL(sqlStatement[i]);
			}
		}
		
		
		/**
		 * SQLiteOpenHelper calls this when the stored version is below the requested one. With a
		 * callback, the migration is left to it. Without one, tables are dropped only when
		 * newVersion is 2, so going from 9 to 10 keeps all data and just reruns onCreate. With no
		 * table names given, nothing happens at all.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if(Logger.getDebug())
				Logger.debug("[DatabaseManager] Upgrade Database to version "+newVersion);
			
			if(tbName != null && tbName.length != 0)
			{
				if(callbackHandler == null)
				{
					if(newVersion == 2) 
					{
						db.execSQL("DROP TABLE IF EXISTS TB_STOCK_PROFIT");
						db.execSQL("DROP TABLE IF EXISTS TB_STOCK_TTS");
					}
				}
				else
				{
					callbackHandler.onUpgradeDatabase(db, oldVersion, newVersion);
				}
				
				onCreate(db);
			}
			
		}
		
		
		private void dropTables()
		{
			for(int i=0;i<tbName.length;i++)
			{
				String sql = "DROP TABLE IF EXISTS " + tbName[i];
				database.execSQL(sql);
			}
		}
		
		
		//-------- Wipe data --------
		public void wipeData() throws WipeDataException
		{
			// Empties every listed table with DELETE but keeps the tables, then closes the
			// connection it got; open() reopens the outer database field if it is no longer open.
			SQLiteDatabase db = this.getWritableDatabase();
			if(db==null)
				throw new WipeDataException("No writable database can be wipe.");
			
			if(tbName != null)
			{
				for(int i=0;i<tbName.length;i++)
				{
					String sql = "DELETE FROM "+tbName[i]+";";
					db.execSQL(sql);
				}
			}
			db.close();
		}
		
	}
	
	
	/**
	 * Checked exception that carries only a message; its detail cause is null.
	 */
	public class WipeDataException extends WriteAbortedException 
	{
		private static final long serialVersionUID = 1L;

		public WipeDataException(String s)
		{
			super(s, null);
			
		}
	}
	
	
	public DatabaseHelper(Context context)
	{
		this.context = context;
	}
	
	public DatabaseHelper(Context context , IDatabaseCallBack callbackHandler)
	{
		this(context);
		this.callbackHandler = callbackHandler;
	}
	
	
	/**
	 * The single-table overloads wrap their name and statement into one-element arrays, and
	 * overloads without a version use mDBVersion.
	 */
	public boolean initialDatabaseHelper(String db_name, String table_name, String sql_statement)
	{
		return initialDatabaseHelper(db_name, table_name, sql_statement, mDBVersion);
	}
	
	public boolean initialDatabaseHelper(String db_name, String[] table_name, String[] sql_statement)
	{	
		return initialDatabaseHelper(db_name, mDBVersion, table_name, sql_statement);
	}

	public boolean initialDatabaseHelper(String db_name, String[] table_name, String[] sql_statement, int db_version)
	{
		return initialDatabaseHelper(db_name, db_version, table_name, sql_statement);
	}
	
	public boolean initialDatabaseHelper(String db_name, String table_name, String sql_statement, int version)
	{
		return initialDatabaseHelper(db_name, version, new String[] { table_name }, new String[] { sql_statement });
	}
	
	/**
	 * Stores its arguments so open() can rebuild the manager after closeDB. A version of 0 or less
	 * selects the constructor that uses INITIAL_DB_VERSION.
	 */
	private boolean initialDatabaseHelper(String db_name, int db_version, String[] table_name, String[] sql_statement)
	{
		this.mDatabaseName = db_name;
		this.mTableName = table_name;
		this.mTableSchema = sql_statement;
		this.mDatabaseVersion = db_version;
		
		if(db_version>0)
			databaseManager = new DatabaseManager(context, db_name, table_name, sql_statement, null, db_version);
		else
			databaseManager = new DatabaseManager(context, db_name, table_name, sql_statement, null);
		
		try
		{
			// If opening for writing throws, a read-only connection is tried instead; an exception
			// from that attempt propagates.
			database = databaseManager.getWritableDatabase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			database = databaseManager.getReadableDatabase();
		}
		
		
		// Runs the schema even when SQLiteOpenHelper found an existing file, so a listed table
		// missing from that file is created here as well.
		databaseManager.onCreate(database);
		
		return (database != null);
	}
	
	
	/**
	 * Both fields are cleared; open() then rebuilds the manager with the version initialDatabaseHelper
	 * was given, or INITIAL_DB_VERSION when that version was 0 or less.
	 */
	public void closeDB()
	{
		if(database != null)
		{
			database.close();
			database = null;
		}
		
		if(databaseManager != null)
		{
			databaseManager.close();
			databaseManager = null;
		}
	}
	
	/**
	 * Returns the count of deleted rows, or 0 when no writable connection can be had.
	 */
	public long delete(String table, String whereClause, String[] whereArgs)
	{
		if(database == null || database.isReadOnly())
		{
			database = databaseManager.getWritableDatabase();
		}
		if(database != null)
		{
			return database.delete(table, whereClause, whereArgs);
		}
		else
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "[delete]No wirtable Database..");
			
			return 0;
		}
	}
	
	public static int getDatabaseVersion()
	{
		return mDBVersion;
	}
	
	/**
	 * Returns the new row id. It returns -1 when values is null or empty, when no connection is
	 * available, or when SQLiteDatabase.insert itself returns -1.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values)
	{		
		if(database == null || database.isReadOnly())
		{
			database = databaseManager.getWritableDatabase();
		}
		if(database != null )										
		{
			return (values != null && values.size() != 0) ? database.insert(table, nullColumnHack, values) : -1;
		}
		else
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "No wirtable Database..");
			
			return -1;
		}
	}
	
	public long insertWithTransaction(String table, String nullColumnHack, ContentValues values)
	{
		long index = -1;
		
		if(database == null || database.isReadOnly())
		{
			database = databaseManager.getWritableDatabase();
		}
		if(database != null)
		{
			if(values != null && values.size() != 0)
			{
				// If SQLException escapes, setTransactionSuccessful is skipped, so endTransaction
				// in finally rolls back and the initial -1 is returned.
				try
				{
					database.beginTransaction();
					index = database.insert(table, nullColumnHack, values);
					database.setTransactionSuccessful();
				}
				catch(SQLException e){
					e.printStackTrace();
					if(Logger.getDebug())
						Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
				}
				finally{
					database.endTransaction();
				}
				return index;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "No wirtable Database..");
			
			return -1;
		}
	}
	
	/**
	 * Returns how many rows were inserted, or -1 for a null or empty list or no connection. A row
	 * whose insert returns -1 does not stop the batch: with three values where the second fails,
	 * the result is 2 and those two rows commit. If SQLException escapes, every row rolls back,
	 * yet the count reached so far is still returned.
	 */
	public long insertWithTransaction(String table, String nullColumnHack, ArrayList<ContentValues> list)
	{
		long index = 0;
		
		if(database == null || database.isReadOnly())
		{
			database = databaseManager.getWritableDatabase();
		}
		if(database != null)
		{
			if(list != null && list.size() != 0)
			{
				try
				{
					database.beginTransaction();
					for(int i = 0;i < list.size();i++)
					{
						if(database.insert(table, nullColumnHack, list.get(i)) != -1)
							index++;
					}
					database.setTransactionSuccessful();
				}
				catch(SQLException e){
					e.printStackTrace();
					if(Logger.getDebug())
						Log.e("MITAKEAPI", "DATABASE INSERT EXCEPTION!");
				}
				finally{
					database.endTransaction();
				}
				return index;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "No wirtable Database..");
			
			return -1;
		}
	}
	
	public boolean isDatabaseClosed()
	{
		return !database.isOpen();
	}
	
	/**
	 * Synchronized, so concurrent open() calls cannot each build a manager. Unlike
	 * initialDatabaseHelper it does not call onCreate itself, so the schema runs only if
	 * SQLiteOpenHelper creates or upgrades the file. It needs a prior initialDatabaseHelper call,
	 * which supplies the stored name, tables and schema.
	 */
	public synchronized void open()
	{
		if( databaseManager==null )
			databaseManager = new DatabaseManager(context, mDatabaseName, mTableName, mTableSchema, null,
					mDatabaseVersion > 0 ? mDatabaseVersion : DatabaseManager.INITIAL_DB_VERSION);
		
		if( database==null || !database.isOpen() )
		{
			try
			{
				database = databaseManager.getWritableDatabase();
			}
			catch(Exception e)
			{
				database = databaseManager.getReadableDatabase();
			}
		}
	}
	
	/**
	 * When rows exist, the cursor is moved to the first one, so callers can read it without
	 * calling moveToFirst; an empty cursor stays before the first row. Returns null only when no
	 * connection can be opened.
	 */
	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder)
	{
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		
		sqlBuilder.setTables(table);
		
		if(database == null)
		{
			database = databaseManager.getReadableDatabase();
		}
		if(database == null)
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider-query", "No readable database.");
			
			return null;
		}
		else
		{
			Cursor cursor = sqlBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
			}
			
			return cursor;
		}
	}

	/**
	 * Returns the number of rows changed, or 0 when no writable connection can be had.
	 */
	public int update(String table, ContentValues values, String where, String[] whereArg)
	{
		if(database == null || database.isReadOnly())
		{
			database = databaseManager.getWritableDatabase();
		}
		if(database != null)
		{
			return database.update(table, values, where, whereArg);
		}
		else
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "[update]No writable database.");
			
			return 0;
		}
	}
	
	/**
	 * Same rollback rule as insertWithTransaction: on SQLException the update is undone and 0 is
	 * returned.
	 */
	public int updateWithTransaction(String table, ContentValues values, String where, String[] whereArg)
	{
		int affectRow = 0;
		
		if(database == null || database.isReadOnly())
		{
			database = databaseManager.getWritableDatabase();
		}
		if(database != null)
		{
			try
			{
				database.beginTransaction();
				affectRow = database.update(table, values, where, whereArg);
				database.setTransactionSuccessful();
			}
			catch(SQLException e){
				e.printStackTrace();
				if(Logger.getDebug())
					Log.e("MITAKEAPI", "DATABASE UPDATE FAILED!");
			}
			finally{
				database.endTransaction();
			}
			return affectRow;
		}
		else
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "[updateWithTransaction]No writable database.");
			
			return 0;
		}
	}

	/**
	 * Deletes the rows whose groupId and pid columns equal the bound arguments. For table T,
	 * groupId g and pid p, it runs DELETE FROM T Where groupId = ? And pid = ? with g and p.
	 * Returns true even when no row matched, and false on SQLException.
	 */
	public boolean wipeTable(String table, String groupId, String pid)
	{
		String sqlStatement;
		
		if(database == null)
		{
			database = databaseManager.getReadableDatabase();
		}
		if(database == null)
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "[wipeTable]No readable database.");
			
			return false;
		}
		
		try
		{
			sqlStatement = "DELETE FROM "+table+" Where groupId = ? And pid = ?";
			database.execSQL(sqlStatement, new Object[] { groupId, pid });
			
			return true;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Executes any single statement, not only deletes, and returns true unless execSQL throws
	 * SQLException. A read-only connection is kept as it is.
	 */
	public boolean wipeTable(String sql_statement)
	{
		if(database == null)
		{
			database = databaseManager.getReadableDatabase();
		}
		if(database == null)
		{
			if(Logger.getDebug())
				Log.e("DBContentProvider", "[wipeTable]No readable database.");
			
			return false;
		}
		
		try
		{
			database.execSQL(sql_statement);
			
			return true;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
}
