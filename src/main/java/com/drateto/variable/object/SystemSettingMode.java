package com.drateto.variable.object;

import android.content.Context;

import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

/**
 * Default values of the system settings. Each setting code gets a number (getMODE): the codes
 * whose hints SystemSettingCustom sends by number (HANDLER_SET_HINT's arg1) have those numbers,
 * the others the next free ones; its default is config SYSTEM_SETTING_DEFAULT_&lt;CODE&gt;
 * (code in capitals).
 */
public class SystemSettingMode {

	/** number, code: the numbers SystemSettingCustom sends the rows' hints to */
	private static final Object[] NUMBERED = { 0, "CSTel", 1, "OrderTel", 2, "SaleTel", 3, "OfflinePushSetting",
			7, "Screen", 8, "Charge", 10, "FinanceInOut", 11, "FinanceKBar", 12, "MobileAuthorize",
			13, "FlashingItemNameSetting", 16, "StockDescriptionTagSetting", 30, "CloudListSetting", 34, "VARMODE",
			36, "ScreenshotSetting", 37, "SkinSetting", 38, "CloudFinanceListSort" };

	private final ArrayList<String> keys = new ArrayList<String>();

	public SystemSettingMode() {
		for (int i = 0; i < NUMBERED.length; i += 2) {
			while (keys.size() < (Integer) NUMBERED[i])
				keys.add("");
			keys.add((String) NUMBERED[i + 1]);
		}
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
