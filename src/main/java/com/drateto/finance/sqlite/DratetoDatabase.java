package com.drateto.finance.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.table.CATable;
import com.drateto.finance.sqlite.table.MapTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The app's key/value store (MAP table) and the old certificate table (CA).
 */
public class DratetoDatabase extends SQLiteHelperImpl {

	public static final String DB_NAME = "drateto.db";
	public static final int DB_VERSION = 1;

	private final MapTable mapTable;
	private final CATable caTable;

	public DratetoDatabase(Context context) {
		super(context, DB_NAME, DB_VERSION);
		mapTable = addTable(new MapTable(this, DB_NAME, DB_VERSION));
		caTable = addTable(new CATable(this, DB_NAME, DB_VERSION));
	}

	public MapTable getMapTable() {
		return mapTable;
	}

	/**
	 * Every key/value row of the MAP table as stored.
	 */
	public ArrayList<Hashtable<String, Object>> queryAllValue() {
		return mapTable.getAllValue();
	}

	/**
	 * Every certificate row as a column-name map, or null when the table is empty.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object>[] selectCA() {
		caTable.open();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = caTable.queryALL(db);
			if (cursor == null)
				return null;
			HashMap<String, Object>[] result = new HashMap[cursor.getCount()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (HashMap<String, Object>) caTable.getRecord(cursor);
				cursor.moveToNext();
			}
			return result;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	public void deleteCA(String pid, String uid) {
		caTable.open();
		caTable.delete(pid, uid);
	}
}
