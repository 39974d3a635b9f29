package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;

/**
 * Byte values by key kept in the MAP table of the app's database, encrypted when storage
 * encryption is on, and the switch of the stored data to the encrypted form.
 */
public class PhoneDatabaseUtil {

	/**
	 * Preference that remembers whether the stored data is already in the encrypted form.
	 */
	private static final String KEY_ENCRYPTED = "custom.encrypted";
	/**
	 * Preference that asks the login flow (LoginManager.transferSharePreference) to finish the
	 * switch later.
	 */
	private static final String KEY_TRANSFER = "custom.transfer";

	private static DratetoDatabase database(Context context) {
		return (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
	}

	/**
	 * The value stored under key, or null.
	 */
	public static byte[] getPreference(Context context, String key) {
		DratetoDatabase db = database(context);
		db.getMapTable().open();
		return CryptUtil.decByte(db.getMapTable().getValue(CryptUtil.encString(key)));
	}

	public static boolean setPreference(Context context, String key, byte[] value) {
		DratetoDatabase db = database(context);
		db.getMapTable().open();
		return db.getMapTable().setValue(CryptUtil.encString(key), CryptUtil.encByte(value));
	}

	/**
	 * Same store as setPreference, used for data received from the servers.
	 */
	public static boolean saveDataToSQLlite(Context context, String key, byte[] value) {
		return setPreference(context, key, value);
	}

	/**
	 * Sets the storage encryption from the app's resources. When it has just been switched on,
	 * the rewrite of the stored data is flagged for the login flow, which runs it once and only
	 * then turns the encryption on (so no row is encrypted twice).
	 */
	public static void checkDelayTransferEncrypt(Context context, boolean encrypt) {
		SharePreferenceManager pref = new SharePreferenceManager(context);
		pref.loadPreference();
		boolean encrypted = pref.getBoolean(KEY_ENCRYPTED, false);
		StorageInfo.getInstance().enableEncrypt = encrypt && encrypted;
		if (encrypt && !encrypted) {
			pref.putBoolean(KEY_TRANSFER, true);
		}
	}

	/**
	 * Rewrites the MAP table in the encrypted form and records that it is done.
	 */
	public static void sharePreferenceEncryptTransfer(Context context, SharePreferenceManager pref) {
		DratetoDatabase db = database(context);
		db.getMapTable().open();
		SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
		StorageInfo.getInstance().enableEncrypt = true;
		db.getMapTable().encryptedUpdate(sqLiteDatabase);
		sqLiteDatabase.close();
		pref.putBoolean(KEY_ENCRYPTED, true);
	}
}
