package com.drateto.finance.logger.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Usage counters of the logger, kept in the "logger" preferences.
 */
public class Utility {

	private static final String PREFERENCE_NAME = "logger";

	/**
	 * Counts one use of the widget for the organisation, device type, carrier and sub-identity.
	 */
	public static synchronized void setAppwidgetUsedCount(Context context, String org, String deviceType,
			String carrier, String subidentity, String extra) {
		if (context == null)
			return;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String key = "AppwidgetUsedCount_" + org + "_" + deviceType + "_" + carrier + "_" + subidentity + "_" + extra;
		pref.edit().putInt(key, pref.getInt(key, 0) + 1).apply();
	}
}
