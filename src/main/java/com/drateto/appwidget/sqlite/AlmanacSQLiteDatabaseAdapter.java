package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helper that opens a database file shipped in the assets, copying it into this
 * package's databases directory on first use.
 */
public class AlmanacSQLiteDatabaseAdapter extends SQLiteOpenHelper {

	private static final String TAG = "AlmanacSQLiteDatabaseAdapter";

	private Context context;
	private static AlmanacSQLiteDatabaseAdapter instance;
	private static SQLiteDatabase sqliteDb;

	/**
	 * Constructor: initial the context.
	 * 
	 * 由於為 singleton , 所以 constructor 宣告為private
	 * 
	 * @param context
	 */
	private AlmanacSQLiteDatabaseAdapter(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, dbName, factory, databaseVersion);

		this.context = context;
	}

	/**
	 * Copy the database file from database directory of package in asset to
	 * databases dir at the android device
	 * 
	 * @param databaseFileName
	 * @throws IOException
	 */
	private void copyDataBase(String databaseFileName) throws IOException {
		copyDataBase(context, databaseFileName);
	}

	/**
	 * Get the database path of package for the sqlite database file for the
	 * android device
	 * 
	 * @param databaseName
	 * @return
	 */
	private String getDatabasePath(String databaseName) {
		return getDatabasePath(context, databaseName);
	}

	/**
	 * Get the singleton instance of {@link AlmanacSQLiteDatabaseAdapter}. If
	 * there is no instance created yet, it will create a new instance and
	 * determine if the specific package database file exists. If not exists, it
	 * will use {@link #copyDataBase(String)} to copy the database file from
	 * package.<br>
	 * <br>
	 * The database version of newly created database will be set to 1 as a
	 * default version.
	 * 
	 * @param context
	 * @param dbName
	 *            The database file locate in Asset dir
	 * @return
	 */
	public static final AlmanacSQLiteDatabaseAdapter getInstance(Context context, String dbName) {

		initialize(context, dbName);

		return instance;
	}

	/**
	 * Do the initialise for the {@link AlmanacSQLiteDatabaseAdapter}
	 * 
	 * @param context
	 * @param dbName
	 */
	private static void initialize(Context context, String dbName) {
		// Only the first call does any work; later calls ignore their context and dbName and
		// return the adapter built for the first name.
		if (instance == null) {
			boolean dbExists = checkDatabase(context, dbName);

			// Existence is tested by opening the file read-only, so a file that exists but fails
			// to open as a database also counts as missing and gets replaced by the asset copy.
			if (!dbExists) {
				try {
					copyDataBase(context, dbName);
				} catch (IOException e) {
					if (Logger.getDebug()) {
						Log.e(TAG, "Database " + dbName + " does not exists and there is no Original Version in Asset dir");
					}
					// Opening now would create an empty database without the asset's tables, and a
					// partial copy could pass checkDatabase next time, so neither is kept.
					new File(getDatabasePath(context, dbName)).delete();
					throw new SQLiteException("Database " + dbName + " could not be copied from the assets", e);
				}
			}

			// The version is fixed at 1 and onCreate/onUpgrade are empty, so the schema comes
			// entirely from the copied asset file.
			instance = new AlmanacSQLiteDatabaseAdapter(context, dbName, null, 1);
			// This one writable handle is opened here and handed out by getDatabase().
			sqliteDb = instance.getWritableDatabase();
		}
	}

	/**
	 * Determine if the database file exists in defined directory, where
	 * {@link #getDatabasePath(String)} indicate
	 * 
	 * @param databaseName
	 * @return
	 */
	public boolean checkDatabase(String databaseName) {
		return checkDatabase(context, databaseName);
	}

	public SQLiteDatabase getDatabase() {
		return sqliteDb;
	}

	/**
	 * Nothing to create: the tables come with the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Determine if the database file exists in dir
	 * 
	 * @param context
	 * @param databaseName
	 * @return
	 */
	public static boolean checkDatabase(Context context, String databaseName) {
		SQLiteDatabase sqliteDb = null;

		try {
			// An open failure ends up here as SQLiteException, leaving sqliteDb null, which is
			// what the return value reports.
			sqliteDb = SQLiteDatabase.openDatabase(getDatabasePath(context, databaseName), null, SQLiteDatabase.OPEN_READONLY);

			sqliteDb.close();
		} catch (SQLiteException e) {
			if (Logger.getDebug()) {
				Log.i(TAG, "Database " + databaseName + " does not exists!");
			}
		}

		return sqliteDb == null ? false : true;
	}

	/**
	 * Copy the database file from asset dir and save to the specific directory
	 * 
	 * @param context
	 * @param databaseFileName
	 * @throws IOException
	 */
	private static void copyDataBase(Context context, String databaseFileName) throws IOException {
		InputStream myInput = context.getAssets().open(databaseFileName);
		try {

		String outFileName = getDatabasePath(context, databaseFileName);

		// Check for the DatabasePath exists
		// and create DatabasePath if not exists
		File pathFile = new File(DB_PATH_PREFIX + context.getPackageName() + DB_PATH_SUFFIX);
		// mkdir creates only the last directory, so /data/data/<package> must already exist.
		if (!pathFile.exists()) {
			pathFile.mkdir();
		}

		//Open the empty database as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		try {

		//transfer bytes from the inputfile to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		//close the streams
		myOutput.flush();
		} finally {
			myOutput.close();
		}
		} finally {
			myInput.close();
		}
	}

	/**
	 * Get the path of database of this package
	 * 
	 * @param context
	 * @param databaseFileName
	 * @return
	 */
	private static String getDatabasePath(Context context, String databaseFileName) {
		// For package com.example and file a.db this gives /data/data/com.example/databases/a.db.
		return DB_PATH_PREFIX + context.getPackageName() + DB_PATH_SUFFIX + databaseFileName;
	}

	/**
	 * The path prefix of the location of SQLite database file
	 */
	private static String DB_PATH_PREFIX = "/data/data/";
	/**
	 * The path suffix of location of SQLite database file
	 */
	private static String DB_PATH_SUFFIX = "/databases/";
	private static final int DATABASE_VERSION = 1;

}
