package com.drateto.appwidget.utility;

import android.content.Context;

import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;

/**
 * Values the app keeps in its database by key (the store PhoneDatabaseUtil writes).
 */
public class DBUtility {

	public static byte[] loadDataFromSQLlite(Context context, String key) {
		return PhoneDatabaseUtil.getPreference(context, key);
	}
}
