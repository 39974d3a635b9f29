/*
 * Keeps, for each catalog file name, a list of catalog groups built from server text, a version
 * string per file, and a current file whose list the index, name and code lookups read.
 * parseResponse fills a file's list: its first line names the groups as code,description pairs
 * separated by semicolons, and each later line, code=item;item, hands its items to that group's
 * addItem. Name, code and list queries can narrow ELIST groups to those the account may quote,
 * using TradeImpl permission or restricted-exchange checks, unless restricted exchanges are to be
 * shown. One shared instance is created on the first call to getInstance.
 */
package com.drateto.variable.object;

import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.variable.object.trade.TradeImpl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EOCatalogHelper {
	private static EOCatalogHelper instance;

	public static final String DEFAULT_FILE_VERSION = "00000000000000";
	public static final String CATALOG_PRODUCT_FILENAME = "PLIST";
	public static final String CATALOG_OPTION_FILENAME = "OLIST";
	public static final String CATALOG_TRAGING_POST_FILENAME = "ELIST";
	/** 是否已下載ELIST資訊 */
	public static boolean hasDownloadEList = false;
	/** 是否已下載OLIST資訊 */
	public static boolean hasDownloadOList = false;
	/** 是否已下載PLIST資訊 */
	public static boolean hasDawnloadPList = false;

	/**
	 * One list per file name, made on first request and then reused; parseResponse clears and
	 * refills that same list, so a list obtained earlier sees the new groups.
	 */
	private Map<String, ArrayList<IEOCatalogEntry>> mCatalogMap = new LinkedHashMap<String, ArrayList<IEOCatalogEntry>>();

	/**
	 * Null until setCurrentEOFile or parseResponse picks a list from mCatalogMap.
	 */
	private ArrayList<IEOCatalogEntry> mCurrentCatalogList;
	private String mCurrentEOFile = CATALOG_TRAGING_POST_FILENAME;

	private Map<String, String> mFileVersionMap = new HashMap<String, String>();

	public static EOCatalogHelper getInstance() {
		if (instance == null) {
			instance = new EOCatalogHelper();
		}

		return instance;
	}

	private EOCatalogHelper() {
		// All three files start at the default version, so getFileVersion returns it for them
		// until setFileVersion is called; other names give null.
		mFileVersionMap.put(CATALOG_TRAGING_POST_FILENAME, DEFAULT_FILE_VERSION);
		mFileVersionMap.put(CATALOG_PRODUCT_FILENAME, DEFAULT_FILE_VERSION);
		mFileVersionMap.put(CATALOG_OPTION_FILENAME, DEFAULT_FILE_VERSION);
	}

	public void setFileVersion(String fileName, String fileVersion) {
		mFileVersionMap.put(fileName, fileVersion);
	}

	public String getFileVersion(String fileName) {
		return mFileVersionMap.get(fileName);
	}

	/**
	 * 設定現在選用哪個EO File
	 * 
	 * @param file
	 */
	public void setCurrentEOFile(String file) {
		mCurrentEOFile = file;
		// Selecting a file that has not been parsed yet gives an empty list, which the lookups
		// treat the same as no data.
		mCurrentCatalogList = getEOCatalogEntryList(mCurrentEOFile);
	}

	public String getCurrentEOFile() {
		return mCurrentEOFile;
	}

	/**
	 * 根據證書權限取得索引關鍵字
	 * 
	 * @return
	 */
	public String[] getCatalogIdList() {
		return getCatalogIdList(false, false);
	}

	public String[] getCatalogIdList(boolean isChecked, boolean isSBLLogin) {
	    // The restricted-exchange flag comes from TradeImpl's current setting when the caller does
	    // not supply it.
	    return getCatalogIdList(isChecked, isSBLLogin, TradeImpl.other.osfQCShowRestrictedExchange());
	}
	
	public String[] getCatalogIdList(boolean isChecked, boolean isSBLLogin, boolean isShowRestricted) {
		String[] ret = null;

		if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty())
			return ret;

		ArrayList<String> list = new ArrayList<String>();
		Iterator<IEOCatalogEntry> iterator = mCurrentCatalogList.iterator();
		while (iterator.hasNext()) {
			IEOCatalogEntry catalogEntry = iterator.next();
			// Filtering applies only to the ELIST file with isChecked set; in any other case every
			// group code is kept.
			if (!mCurrentEOFile.equals(CATALOG_TRAGING_POST_FILENAME) || !isChecked) {
				list.add(catalogEntry.getCode());
				continue;
			}

			String exchangeType = catalogEntry.getCode();
            boolean hasQuotePermission = TradeImpl.account.hasOsfQuotePermission(
                    exchangeType, isSBLLogin);
            // A group stays if the account may quote that exchange, or if restricted exchanges are
            // to be shown anyway.
            if (hasQuotePermission || isShowRestricted) {
                list.add(catalogEntry.getCode());
            }
		}

		// Returns an empty array when every group is filtered out, and null only when there is no
		// current data.
		return list.toArray(new String[0]);
	}

	public IEOCatalogEntry findCatalogByCode(String code) {
		if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty())
			return null;

		IEOCatalogEntry catalogEntry;

		Iterator<IEOCatalogEntry> iterator = mCurrentCatalogList.iterator();
		while (iterator.hasNext()) {
			catalogEntry = iterator.next();
			// Exact match on the group code; the first match in list order is returned.
			if (catalogEntry.getCode().equals(code)) {
				return catalogEntry;
			}
		}

		return null;
	}

	/**
	 * 根據證書權限取得Catalog名稱Array
	 * 
	 * @return
	 */
	public String[] getCatalogNameList() {
		return getCatalogNameList(false, false);
	}

	public String[] getCatalogNameList(boolean isChecked, boolean isSBLLogin) {
	    return getCatalogNameList(isChecked, isSBLLogin, TradeImpl.other.osfQCShowRestrictedExchange());
	}
	
	public String[] getCatalogNameList(boolean isChecked, boolean isSBLLogin, boolean isShowRestricted) {
		String[] ret = null;

		if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty())
			return ret;

		ArrayList<String> list = new ArrayList<String>();
		Iterator<IEOCatalogEntry> iterator = mCurrentCatalogList.iterator();
		IEOCatalogEntry catalogEntry;
		while (iterator.hasNext()) {
			catalogEntry = iterator.next();
			String tmp;

			if (mCurrentEOFile.equals(CATALOG_TRAGING_POST_FILENAME)) {
				if (isChecked) {
					String exchangeType = catalogEntry.getCode();
		            boolean hasQuotePermission = TradeImpl.account.hasOsfQuotePermission(
		                    exchangeType, isSBLLogin);
		            if (hasQuotePermission || isShowRestricted) {
		                // ELIST groups show as the description followed by the code in brackets,
		                // e.g. Alpha and X1 give "Alpha(X1)"; other files show the description
		                // alone.
		                tmp = catalogEntry.getDescription() + "(" + catalogEntry.getCode() + ")";
		            }
		            else {
		                tmp = "";
		            }
				}
				else {
					tmp = catalogEntry.getDescription() + "(" + catalogEntry.getCode() + ")";
				}
			}
			else {
				tmp = catalogEntry.getDescription();
			}

			// Denied groups, and empty or null descriptions outside ELIST, are dropped, so with
			// filtering a position in this array may not match the same position in the current
			// list.
			if (!TextUtils.isEmpty(tmp))
				list.add(tmp);
		}

		return list.toArray(new String[0]);
	}

	public String[] getCatalogProductIdCodeListByIndex(int index) {
		// The index counts positions in the unfiltered current list, the same order as
		// getCatalogIdList when nothing is filtered.
		if (index >= mCurrentCatalogList.size())
			return null;

		IEOCatalogEntry catalogEntry = mCurrentCatalogList.get(index);
		if (catalogEntry != null)
			return catalogEntry.getCatalogEntryIdCodeList();

		return null;
	}

	public String[] getCatalogProductMarketTypeListByIndex(int index) {
		if (index >= mCurrentCatalogList.size())
			return null;

		IEOCatalogEntry catalogEntry = mCurrentCatalogList.get(index);
		if (catalogEntry != null)
			return catalogEntry.getCatalogEntryMarketTypeList();

		return null;
	}

	public String[] getCatalogProductNameListByIndex(int index) {
		if (index >= mCurrentCatalogList.size())
			return null;

		IEOCatalogEntry catalogEntry = mCurrentCatalogList.get(index);
		if (catalogEntry != null)
			return catalogEntry.getNameList();

		return null;
	}

	public IEOCatalogEntry getCatalogEntryByIndex(int index) {
		if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty())
			return null;

		// An index outside the list raises IndexOutOfBoundsException from ArrayList.
		return mCurrentCatalogList.get(index);
	}

	public void parseResponse(String data) throws ParseException {
		parseResponse(data, CATALOG_TRAGING_POST_FILENAME);
	}

	public void parseResponse(String data, String fileName)
			throws ParseException {
		// The current list switches to this file's list before any validation, and mCurrentEOFile
		// is not changed, so filters keyed on the current file name keep using the previous name.
		mCurrentCatalogList = getEOCatalogEntryList(fileName);

		if (data == null || data.trim().equals("")) {
			throw new ParseException("Response data empty.", -1);
		}

		// Splits on \n, \r, \r\n or \n\r, so line endings from any platform separate lines.
		String[] lines = data.split("\n\r?|\r\n?");
		// At least the header plus one more line are needed.
		if (lines == null || lines.length < 2) {
			throw new ParseException("Response data format error:" + data, -1);
		}
		int lineCount = lines.length;

		// The header must look like #EMARK=... or #OMARK=...; for example
		// "#EMARK=X1,Alpha;X2,Beta" declares groups X1 and X2.
		String[] code = lines[0].split("\\=");
		if (!code[0].trim().equals("#EMARK")
				&& !code[0].trim().equals("#OMARK")) {
			throw new ParseException(
					"EOCatalog telegram key invalidate:" + code[0], 0);
		}

		if (code.length < 2) {
			throw new ParseException(
					"EOCatalog telegram formate invalidate:" + code[0], 0);
		}

		if (code[1] == null || code[1].trim().equals(""))
			throw new ParseException("EOCatalog value is null.", 0);

		String[] codeArray = code[1].split("\\;");
		if (codeArray == null || codeArray.length <= 0)
			throw new ParseException("No EOCatalog :" + code[1], 0);

		// Cleared only after the header passes its checks, so a failed parse leaves the list's
		// previous groups in place.
		mCurrentCatalogList.clear();
		int count = codeArray.length;
		for (int i = 0; i < count; i++) {
			addCatalogEntry(codeArray[i]);
		}

		// Body lines such as "X1=Y,A1,Alpha,M1;N,A2,Beta,M2" add two entries to group X1; blank or
		// malformed lines are skipped.
		for (int i = 1; i < lineCount; i++) {
			String str = lines[i];
			if (str == null || str.trim().equals(""))
				continue;

			// Only the text between the first and second = is used as items.
			String[] keys = str.split("\\=");
			if (keys == null || keys.length <= 1) {
				if (Logger.getDebug()) {
					Log.e("MITAKEAPI", "Catalog parse error at index " + i
							+ ":" + str);
				}
				continue;
			}

			// Lines for group codes absent from the header are ignored.
			IEOCatalogEntry catalogEntry = findCatalogByCode(keys[0]);
			if (catalogEntry != null) {
				String[] tmpItems = keys[1].split("\\;");
				if (tmpItems != null && tmpItems.length > 0) {
					int itemCount = tmpItems.length;
					for (int j = 0; j < itemCount; j++) {
						String item = tmpItems[j];
						catalogEntry.addItem(item);
					}
				}
			}
		}
	}

	private void addCatalogEntry(String codeItems) {
		if (codeItems == null || codeItems.trim().equals(""))
			return;

		// Extra fields after the description are ignored, and items with fewer than two fields add
		// no group.
		String[] items = codeItems.split("\\,");
		if (items.length < 2)
			return;

		String code = items[0];
		String description = items[1];
		EOCatalogEntry catalog = new EOCatalogEntry(code, description);
		mCurrentCatalogList.add(catalog);
	}

	public ArrayList<IEOCatalogEntry> getEOCatalogEntryList(String table) {
		ArrayList<IEOCatalogEntry> list;

		if (mCatalogMap.containsKey(table)) {
			list = mCatalogMap.get(table);
		}
		else {
			list = new ArrayList<IEOCatalogEntry>();
			mCatalogMap.put(table, list);
		}

		return list;
	}

	public ArrayList<IEOCatalogEntry> getEOCatalogEntryList(boolean isChecked, boolean isSBLLogin) {
		return getEOCatalogEntryList(mCurrentEOFile, isChecked, isSBLLogin);
	}

	public ArrayList<IEOCatalogEntry> getEOCatalogEntryList(boolean isChecked, boolean isSBLLogin, boolean isShowRestricted) {
		return getEOCatalogEntryList(mCurrentEOFile, isChecked, isSBLLogin, isShowRestricted);
	}
	
	public ArrayList<IEOCatalogEntry> getEOCatalogEntryList(String table, boolean isChecked, boolean isSBLLogin) {
	    return getEOCatalogEntryList(table, isChecked, isSBLLogin, TradeImpl.other.osfQCShowRestrictedExchange());
	}
	
	public ArrayList<IEOCatalogEntry> getEOCatalogEntryList(String table, boolean isChecked, boolean isSBLLogin, boolean isShowRestricted) {
		ArrayList<IEOCatalogEntry> list;

		if (mCatalogMap.containsKey(table)) {
			list = mCatalogMap.get(table);
		}
		else {
			list = new ArrayList<IEOCatalogEntry>();
			mCatalogMap.put(table, list);
		}

		// Without filtering, the stored list itself is returned, so changes to it affect the
		// helper; the filtered path returns a new list.
		if (!table.equals(CATALOG_TRAGING_POST_FILENAME) || !isChecked || isShowRestricted) 
        {
            return list;
        }

		// With no restricted exchanges, every group is returned unfiltered.
		List<String> restrictedList = TradeImpl.account.getRestrictedOsfExchangeList(isSBLLogin);
		if (restrictedList == null || restrictedList.isEmpty()) 
        {
            return list;
        }

		ArrayList<IEOCatalogEntry> tmpList = new ArrayList<IEOCatalogEntry>();
		Iterator<IEOCatalogEntry> iterator = list.iterator();
		while (iterator.hasNext()) {
			IEOCatalogEntry catalogEntry = iterator.next();
			String exchangeType = catalogEntry.getCode();
			// Groups with an empty code are dropped as well as restricted ones.
			if (!TextUtils.isEmpty(exchangeType) && !restrictedList.contains(exchangeType)) {
				tmpList.add(catalogEntry);
			}
		}

		return tmpList;
	}

	/**
	 * 根據ELIST與idCode找到比對的交易所
	 * 
	 * @param idCode
	 * @return
	 */
	public String findExchangeCode(String idCode) {

		if (TextUtils.isEmpty(idCode)) {
			return null;
		}

		// Always searches the ELIST groups, whatever the current file is.
		ArrayList<IEOCatalogEntry> list = mCatalogMap
				.get(CATALOG_TRAGING_POST_FILENAME);
		if (list != null) {
			for (IEOCatalogEntry item : list) {
				String exchangeCode = item.getCode();
				String[] productCodes = item.getCatalogEntryIdCodeList();
				if (productCodes != null) {
					for (String strCode : productCodes) {

						if (TextUtils.isEmpty(strCode)) {
							continue;
						}

						if (strCode.equals(idCode)) {
							// Returns the code of the first group, in header order, whose entries
							// include this id code.
							return exchangeCode;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 從ELIST內找符合提供條件的catalogEntity
	 * 
	 * @param idCode
	 * @return
	 */
	public IEOCatalogEntry findEntryItemByCode(String idCode) {

		IEOCatalogEntry entryItem = null;
		if (TextUtils.isEmpty(idCode)){
			return entryItem;
		}
		ArrayList<IEOCatalogEntry> list = mCatalogMap.get(CATALOG_TRAGING_POST_FILENAME);

		if (list != null){
			for (IEOCatalogEntry item : list) {
				String[] productCodes = item.getCatalogEntryIdCodeList();
				if (productCodes != null){
					for (String strCode : productCodes) {

						if (TextUtils.isEmpty(strCode)) {
							continue;
						}

						if (strCode.equals(idCode)) {
							// Returns the whole group containing the id code, not the individual
							// EntryItem.
							return item;
						}
					}
				}
			}
		}

		return entryItem;
	}
}
