package com.drateto.variable.object;

import android.content.Context;

import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

/**
 * Default values of the system settings. Each setting code gets a number (getMODE; 0 is the
 * customer-service phone "CSTel"); its default is config SYSTEM_SETTING_DEFAULT_&lt;CODE&gt;
 * (code in capitals).
 */
public class SystemSettingMode {

	private final ArrayList<String> keys = new ArrayList<String>();

	public SystemSettingMode() {
		keys.add("CSTel");
	}

	/**
	 * The number of the setting code.
	 */
	public int getMODE(String key) {
		int index = keys.indexOf(key);
		if (index < 0) {
			keys.add(key);
			index = keys.size() - 1;
		}
		return index;
	}

	/**
	 * The default of the setting from config, "" when none is set.
	 */
	public String getDefault(int mode, Context context) {
		if (mode < 0 || mode >= keys.size())
			return "";
		return CommonUtility.getConfigProperties(context).getProperty("SYSTEM_SETTING_DEFAULT_" + keys.get(mode).toUpperCase(), "").trim();
	}

	/**
	 * The default of an on/off setting; without a config value the screen stays on and
	 * screenshots are allowed, all else is off.
	 */
	public boolean getDefault_Bool(int mode, Context context) {
		String value = getDefault(mode, context);
		if (value.length() == 0) {
			String key = mode >= 0 && mode < keys.size() ? keys.get(mode) : "";
			return key.equals("Screen") || key.equals("ScreenshotSetting");
		}
		return Boolean.parseBoolean(value);
	}
}
