package com.drateto.function.object;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called by DatabaseHelper when the database file is of an older version than the helper's.
 */
public interface IDatabaseCallBack {
    void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
}
