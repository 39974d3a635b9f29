package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.table.MapTable;
import com.drateto.finance.sqlite.util.CryptUtil;

import java.nio.charset.StandardCharsets;

/**
 * The app's small key/value data (group lists, phone numbers, flags...) in the MAP table of
 * the app database. Texts are stored as UTF-8; keys and values pass through CryptUtil, as the
 * rows are rewritten encrypted once storage encryption is switched on.
 */
public class DBUtility {

	private static MapTable getTable(Context context) {
		DratetoDatabase database = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
		MapTable table = database.getMapTable();
		table.open();
		return table;
	}

	/**
	 * The text stored under key, or null when there is none.
	 */
	public static String loadData(Context context, String key) {
		byte[] data = loadByteData(context, key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] loadByteData(Context context, String key) {
		return CryptUtil.decByte(getTable(context).getValue(CryptUtil.encString(key)));
	}

	/**
	 * Stores the text under key, replacing what was there; true when it was written.
	 */
	public static boolean saveData(Context context, String key, String value) {
		return saveData(context, key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean saveData(Context context, String key, byte[] value) {
		return getTable(context).setValue(CryptUtil.encString(key), CryptUtil.encByte(value));
	}

	public static void deleteData(Context context, String key) {
		getTable(context).deleteValue(CryptUtil.encString(key));
	}
}
