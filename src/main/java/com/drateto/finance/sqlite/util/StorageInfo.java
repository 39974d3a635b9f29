package com.drateto.finance.sqlite.util;

/**
 * Process-wide storage settings: whether files, preferences and tables are stored encrypted.
 * PhoneDatabaseUtil.checkDelayTransferEncrypt sets it from the app's resources at start.
 */
public class StorageInfo {

	private static StorageInfo instance;

	public boolean enableEncrypt = false;

	public static synchronized StorageInfo getInstance() {
		if (instance == null)
			instance = new StorageInfo();
		return instance;
	}
}
