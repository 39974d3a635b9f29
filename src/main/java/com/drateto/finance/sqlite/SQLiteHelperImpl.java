package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.finance.sqlite.table.SQLiteTable;

import java.util.ArrayList;

/**
 * One database file made of SQLiteTable objects: creating the file creates every table, and an
 * upgrade is handed to each table.
 */
public abstract class SQLiteHelperImpl extends SQLiteOpenHelper {

	protected final ArrayList<SQLiteTable> tables = new ArrayList<SQLiteTable>();

	public SQLiteHelperImpl(Context context, String name, int version) {
		super(context, name, null, version);
	}

	protected <T extends SQLiteTable> T addTable(T table) {
		tables.add(table);
		return table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (SQLiteTable table : tables)
			table.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (SQLiteTable table : tables)
			table.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * The tables open and close the database around each call, from several threads: each caller
	 * gets its own reference, so one caller's close does not close it under another.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * Rewrites every table's rows in the encrypted form.
	 */
	public void encryptedUpdate() {
		SQLiteDatabase db = getWritableDatabase();
		try {
			for (SQLiteTable table : tables)
				table.encryptedUpdate(db);
		} finally {
			db.close();
		}
	}
}
