package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wraps one SharedPreferences file. loadPreference picks the file (no name: the app's default
 * preferences); every put is applied at once, and commitDirectly writes synchronously.
 */
public class SharePreferenceManager {

	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SharePreferenceManager(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void loadPreference() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	public void loadPreference(String name) {
		loadPreference(name, Context.MODE_PRIVATE);
	}

	public void loadPreference(String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
		editor = preferences.edit();
	}

	private SharedPreferences prefs() {
		if (preferences == null)
			loadPreference();
		return preferences;
	}

	private SharedPreferences.Editor edit() {
		prefs();
		return editor;
	}

	public boolean contains(String key) {
		return prefs().contains(key);
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public void putString(String key, String value) {
		edit().putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		edit().putLong(key, value).apply();
	}

	public void putFloat(String key, float value) {
		edit().putFloat(key, value).apply();
	}

	public void remove(String key) {
		edit().remove(key).apply();
	}

	public void clear() {
		edit().clear().apply();
	}

	public boolean commitDirectly() {
		return edit().commit();
	}
}
