package com.drateto.finance.sqlite;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.table.CustomlistTableV2;
import com.drateto.finance.sqlite.table.NoteTable;
import com.drateto.finance.sqlite.table.TouchTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's own data: custom stock lists (CUSTOM_INFO_V2), stock notes (NOTE_INFO) and the
 * fingerprint login data (TOUCH_INFO).
 */
public class FinanceDatabase extends SQLiteHelperImpl {

	public static final String DB_NAME = "finance.db";
	public static final int DB_VERSION = 1;

	/**
	 * Custom list rows by product, user and group, filled by setupCustomListCache and dropped by
	 * every write to the custom list.
	 */
	private static HashMap<String, ArrayList<DataCrypt>> customListCache = null;

	/** Counts custom list writes, so a load that overlapped a write does not fill the cache. */
	private static int customListGeneration = 0;

	private final CustomlistTableV2 customListTable;
	private final NoteTable noteTable;
	private final TouchTable touchTable;

	public FinanceDatabase(Context context) {
		super(context, DB_NAME, DB_VERSION);
		customListTable = addTable(new CustomlistTableV2(this, DB_NAME, DB_VERSION));
		noteTable = addTable(new NoteTable(this, DB_NAME, DB_VERSION));
		touchTable = addTable(new TouchTable(this, DB_NAME, DB_VERSION));
	}

	private static String cacheKey(String productId, String userId, String groupId) {
		return productId + "\u0001" + userId + "\u0001" + groupId;
	}

	private static synchronized void clearCustomListCache() {
		customListCache = null;
		customListGeneration++;
	}

	// ---- custom list ----

	/**
	 * Loads every custom list row once, so later group lookups are answered from memory.
	 */
	public void setupCustomListCache() {
		customListTable.open();
		int generation;
		synchronized (FinanceDatabase.class) {
			generation = customListGeneration;
		}
		ArrayList<DataCrypt> all = customListTable.query(null, null, null, "_id");
		HashMap<String, ArrayList<DataCrypt>> cache = new HashMap<String, ArrayList<DataCrypt>>();
		for (DataCrypt d : all) {
			CustomListGroupRecordV2 r = (CustomListGroupRecordV2) d;
			String key = cacheKey(r.getProductId(), r.getUserId(), r.getGroupId());
			ArrayList<DataCrypt> list = cache.get(key);
			if (list == null) {
				list = new ArrayList<DataCrypt>();
				cache.put(key, list);
			}
			list.add(r);
		}
		synchronized (FinanceDatabase.class) {
			if (generation == customListGeneration) {
				customListCache = cache;
			}
		}
	}

	/**
	 * The stocks of one group of one product and user, in stored order; never null.
	 */
	public ArrayList<DataCrypt> findCustomListByGroupV2(String productId, String userId, String groupId) {
		synchronized (FinanceDatabase.class) {
			if (customListCache != null) {
				ArrayList<DataCrypt> cached = customListCache.get(cacheKey(productId, userId, groupId));
				return cached == null ? new ArrayList<DataCrypt>() : new ArrayList<DataCrypt>(cached);
			}
		}
		customListTable.open();
		return customListTable.query(CustomlistTableV2.COLUMN_PRODUCT_ID + " = ? AND " + CustomlistTableV2.COLUMN_USER_ID
				+ " = ? AND " + CustomlistTableV2.COLUMN_GROUP_ID + " = ?", new String[] { productId, userId, groupId }, null,
				"_id");
	}

	/**
	 * Inserts or updates each record (those marked deleted are removed) in one transaction.
	 */
	public boolean saveOrUpdateCustomListInfoByTransactionV2(ArrayList<DataCrypt> records) {
		customListTable.open();
		clearCustomListCache();
		return customListTable.insertMultiple(records);
	}

	/**
	 * Updates the stock names of the records in one transaction.
	 */
	public boolean saveOrUpdateCustomListNameByTransactionV2(ArrayList<DataCrypt> records) {
		customListTable.open();
		clearCustomListCache();
		return customListTable.updateNameMultiple(records);
	}

	/**
	 * Replaces all rows of the product and user with records, in one transaction.
	 */
	public boolean syncCustomListByTransactionV2(ArrayList<DataCrypt> records, String productId, String userId) {
		customListTable.open();
		clearCustomListCache();
		return customListTable.deleteBeforeInsertMultiple(records, productId, userId);
	}

	// ---- notes ----

	/**
	 * Notes of one product (unique id) and user, of one stock or, with an empty code, of all
	 * stocks; newest first unless ascending.
	 */
	public ArrayList<DataCrypt> findNoteByCode(String uniqueId, String userId, String stkCode, boolean ascending) {
		noteTable.open();
		String selection = NoteTable.COLUMN_UNIQUE_ID + " = ? AND " + NoteTable.COLUMN_USER_ID + " = ?";
		String[] args;
		if (TextUtils.isEmpty(stkCode)) {
			args = new String[] { uniqueId, userId };
		} else {
			selection += " AND " + NoteTable.COLUMN_STK_CODE + " = ?";
			args = new String[] { uniqueId, userId, stkCode };
		}
		return noteTable.query(selection, args, NoteTable.COLUMN_CREATE_TIME + (ascending ? " ASC" : " DESC"));
	}

	/**
	 * Deletes the notes in one transaction.
	 */
	public boolean deleteByTransaction(ArrayList<DataCrypt> records) {
		noteTable.open();
		return noteTable.deleteMultiple(records);
	}

	// ---- fingerprint login data ----

	public boolean addTouchData(String account, String code, String id, String used) {
		touchTable.open();
		return touchTable.insert(account, code, id, used);
	}

	public boolean deleteTouchData(String account, String id) {
		touchTable.open();
		return touchTable.delete(account, id);
	}

	public boolean isTouchDataExist(String account, String id) {
		touchTable.open();
		return touchTable.isExist(account, id);
	}

	/**
	 * True when the account's fingerprint login is switched on ("1").
	 */
	public boolean isTouchDataForUsed(String account, String id) {
		touchTable.open();
		String used = touchTable.query(TouchTable.COLUMN_USED, TouchTable.COLUMN_ACCOUNT_ID + " = ? AND "
				+ TouchTable.COLUMN_UNIQUE_ID + " = ?", new String[] { account, id }, null);
		return "1".equals(used);
	}

	/**
	 * The stored code (password) of the account, or null.
	 */
	public String getTouchDataForCode(String account, String id) {
		touchTable.open();
		return touchTable.query(TouchTable.COLUMN_ACCOUNT_CODE, TouchTable.COLUMN_ACCOUNT_ID + " = ? AND "
				+ TouchTable.COLUMN_UNIQUE_ID + " = ?", new String[] { account, id }, null);
	}

	/**
	 * {account id, code, used} of every account of the product, or null when there is none.
	 */
	public ArrayList<String[]> getTouchDataList(String id) {
		touchTable.open();
		return touchTable.queryList(new String[] { TouchTable.COLUMN_ACCOUNT_ID, TouchTable.COLUMN_ACCOUNT_CODE,
				TouchTable.COLUMN_USED }, TouchTable.COLUMN_UNIQUE_ID + " = ?", new String[] { id }, null);
	}
}
