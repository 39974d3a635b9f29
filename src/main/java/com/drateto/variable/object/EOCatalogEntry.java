/*
 * Represents one catalog group, identified by a code and description, and collects the entries
 * parsed for it from comma-separated lines. addItem splits a line into positional fields (tradable
 * flag, id code, name, market type) and keeps it only when at least four fields were found.
 * Entries are stored keyed by market type in insertion order, and a later entry whose market type
 * was already seen is dropped. The list getters walk that one map, so position i in the name, id
 * code and market type arrays refers to the same entry.
 */
package com.drateto.variable.object;

import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 內部Catalog資訊實作
 */

public class EOCatalogEntry implements IEOCatalogEntry {
	public static final String TAG = "EMARK";
	public Map<String, EntryItem> mCatalogEntryMap = new LinkedHashMap<String, EntryItem>();
	public String code;
	public String description;

	/**
	 * 
	 * 內部Catalog資訊實作
	 */
	public EOCatalogEntry() {
	}

	/**
	 * 
	 * 內部Catalog資訊實作
	 * 
	 * @param code
	 * @param description
	 */
	public EOCatalogEntry(String code, String description) {
		this();

		this.code = code;
		this.description = description;
	}

	public void addEntry(EntryItem entry) {
		if (entry == null)
			return;

		// The first entry for a market type wins; a later duplicate is discarded rather than
		// replacing it.
		if (!mCatalogEntryMap.containsKey(entry.marketType)) {
			mCatalogEntryMap.put(entry.marketType, entry);
		}
	}

	public static class EntryItem {
		public final static int MIN_ATTR_COUNTS = 4;
		public final static int IDX_TRADABLE = 0;
		public final static int IDX_PRICE_PEPORT_CODE = 1;
		public final static int IDX_CNAME = 2;
		public final static int IDX_MARKETTYPE = 3;

		public String idCode;
		public String cName;
		public String marketType;
		public boolean tradable;
		public String code;

		public EntryItem(String code) {
			this.code = code;
		}
	}

	public void addItem(String line) {
		if (line == null || line.trim().equals(""))
			return;

		if (!line.contains(",")) {
			if (Logger.getDebug()) {
				Log.e("MITAKEAPI", "Response data [" + line
						+ "] not complete,skip parser EOSubCatalog data.");
			}

			return;
		}

		// The extra comma ends the last field, so the loop below also emits it; for example
		// "Y,A1,Alpha,M1" yields four fields: tradable true, idCode A1, cName Alpha, marketType
		// M1.
		String tmp = line + ",";
		int tmplen = tmp.length();
		int idx = 0;
		int pre = 0;
		int counts = 0;
		EntryItem entry = new EntryItem(code);
		while (idx < tmplen) {
			if (tmp.charAt(idx) == ',') {
				String str = tmp.substring(pre, idx);

				switch (counts) {

				case EntryItem.IDX_CNAME:
					entry.cName = str;
					break;

				case EntryItem.IDX_MARKETTYPE:
					entry.marketType = str;
					break;

				case EntryItem.IDX_PRICE_PEPORT_CODE:
					entry.idCode = str;
					break;

				case EntryItem.IDX_TRADABLE:
					// Only Y or y counts as tradable; any other text, including an empty field,
					// gives false.
					entry.tradable = (str != null && str.equalsIgnoreCase("Y"));
					break;

				default:
					if (Logger.getDebug()) {
						Log.w("MITAKEAPI", "non-defined value at index "
								+ counts + " with value:" + str);
					}
					break;
				}

				// Fields past the fourth still raise the count, so a longer line passes the
				// minimum check with the extra values ignored.
				counts++;

				// Two commas in a row produce an empty string for that field rather than skipping
				// it.
				pre = idx + 1;
			}
			idx++;
		}

		// counts is the number of fields read, so all four are needed; "Y,A,B" is skipped.
		if (counts >= EntryItem.MIN_ATTR_COUNTS) {
			addEntry(entry);
		} else {
			if (Logger.getDebug()) {
				Log.e("MITAKEAPI", "Response data [" + tmp
						+ "] not complete,values are less than "
						+ EntryItem.MIN_ATTR_COUNTS
						+ " skip parser EOSubCatalog data.");
			}
		}
	}

	public String[] getCodeList() {
		return null;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String[] getNameList() {
		String[] names = new String[mCatalogEntryMap.size()];
		int idx = 0;
		EntryItem entryItem;
		for (Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			entryItem = entry.getValue();
			names[idx++] = entryItem.cName;
		}

		return names;
	}

	public String[] getCatalogEntryIdCodeList() {
		String[] idCodes = new String[mCatalogEntryMap.size()];
		int idx = 0;
		EntryItem entryItem;
		for (Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			entryItem = entry.getValue();
			idCodes[idx++] = entryItem.idCode;
		}

		return idCodes;

	}

	public String[] getCatalogEntryMarketTypeList() {
		String[] marketTypes = new String[mCatalogEntryMap.size()];
		int idx = 0;
		EntryItem entryItem;
		for (Map.Entry<String, EntryItem> entry : mCatalogEntryMap.entrySet()) {
			entryItem = entry.getValue();
			marketTypes[idx++] = entryItem.marketType;
		}

		return marketTypes;
	}

	/**
	 * Returns the internal map itself, so a caller's changes alter this entry's lists.
	 */
	public Map<String, EntryItem> getEntryMap() {
		return mCatalogEntryMap;
	}

}
