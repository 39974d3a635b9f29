package com.drateto.finance.sqlite.module;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called by DatabaseHelper when the database file is older than the schema version.
 */
public interface IDatabaseCallBack {
	void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
}
