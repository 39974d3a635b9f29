/*
 * Keeps one shared cache of catalog lists, keyed by list name (ELIST, PLIST, OLIST), and answers
 * lookups on them. parseResponse first calls setCurrentEOFile, which points mCurrentCatalogList at
 * the cached list object for that name, then clears and refills that same object from text. The
 * header line creates the catalog entries, and each later line adds items to the entry whose code
 * it names. parseResponseFromBundle decides whether the text comes from a local file or from
 * bundle data, parses it, and may save it and record its version. The getters read either the
 * current list or a named list, with optional permission filtering for ELIST. The append methods
 * merge OLIST into shallow copies of ELIST or PLIST.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.variable.object.EOCatalogEntry.EntryItem;
import com.drateto.securities.utility.ToastUtility;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EOCatalogHelper {

    /**
     * Name of the list used by the one-argument parseResponse, the starting current file, and the
     * only name parseResponseFromBundle accepts; its local copy is stored as "ELIST.txt".
     */
    public final static String CATALOG_TRAGING_POST_FILENAME = "ELIST";
    public final static String CATALOG_PRODUCT_FILENAME = "PLIST";
    public final static String CATALOG_OPTION_FILENAME = "OLIST";
    /**
     * Version reported by getFileVersion for any name with no recorded version; the constructor
     * seeds all three list names with it.
     */
    public final static String DEFAULT_FILE_VERSION = "00000000000000";
    /**
     * Versions per list name; parseResponseFromBundle updates an entry only after it parses and
     * saves fresh bundle data.
     */
    private Map<String, String> mFileVersionMap;
    /**
     * A LinkedHashMap, so list names keep insertion order. Each value is the same list object that
     * mCurrentCatalogList points to when it is current, so refilling the current list also refills
     * the cache.
     */
    private Map<String, ArrayList<EOCatalogEntry>> mCatalogMap;
    /**
     * Stays null until setCurrentEOFile first runs, because the constructor only sets the name;
     * findCatalogByCode and getCatalogEntryByIndex return null while it is null or empty.
     */
    private ArrayList<EOCatalogEntry> mCurrentCatalogList;
    private String mCurrentEOFile;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EOCatalogHelper instance;
    /**
     * Reset to false by the constructor and set to true by parseResponseFromBundle after a
     * successful parse.
     */
    public static boolean hasDownloadEList, hasDownloadPList, hasDownloadOList;

    /**
     * Sets the current name to ELIST but not mCurrentCatalogList, so the current list is null
     * until setCurrentEOFile is called.
     */
    private EOCatalogHelper() {
        mCatalogMap = new LinkedHashMap<String, ArrayList<EOCatalogEntry>>();
        mCurrentEOFile = CATALOG_TRAGING_POST_FILENAME;
        mFileVersionMap = new HashMap<String, String>();
        mFileVersionMap.put(CATALOG_TRAGING_POST_FILENAME, DEFAULT_FILE_VERSION);
        mFileVersionMap.put(CATALOG_PRODUCT_FILENAME, DEFAULT_FILE_VERSION);
        mFileVersionMap.put(CATALOG_OPTION_FILENAME, DEFAULT_FILE_VERSION);
        hasDownloadEList = false;
        hasDownloadPList = false;
        hasDownloadOList = false;
    }

    public static EOCatalogHelper getInstance() {
        if (instance == null) {
            instance = new EOCatalogHelper();
        }
        return instance;
    }

    /**
     * Without permission filtering, getEOCatalogEntryList returns the cached list itself and
     * registers an empty one if the name is new, so later changes through mCurrentCatalogList land
     * in mCatalogMap.
     */
    public void setCurrentEOFile(String eoCatalogFile) {
        mCurrentEOFile = eoCatalogFile;
        mCurrentCatalogList = getEOCatalogEntryList(mCurrentEOFile);
    }

    public String getCurrentEOFile() {
        return mCurrentEOFile;
    }

    public ArrayList<EOCatalogEntry> getEOCatalogEntryList(String eoCatalogFile) {
        // Unfiltered form: always returns the cached list object for the name.
        return getEOCatalogEntryList(eoCatalogFile, false, false);
    }

    public ArrayList<EOCatalogEntry> getEOCatalogEntryList(String eoCatalogFile, boolean checkPermission, boolean isMainUser) {
        // Takes the list-exchange switch from the global Properties instance.
        return getEOCatalogEntryList(eoCatalogFile, checkPermission, isMainUser, Properties.getInstance().osfQCEnableListExchange);
    }

    /**
     * For a name seen for the first time, registers and returns a new empty list, so a later parse
     * fills that same object. For ELIST with checkPermission true and enableListExchange false,
     * returns a new list without the entries whose code is empty or appears in the user's
     * restricted markets. Example: entries A, B, C with restricted [B] give a new list [A, C]. If
     * the restricted list is null or empty, the cached list itself is returned.
     */
    public ArrayList<EOCatalogEntry> getEOCatalogEntryList(String eoCatalogFile, boolean checkPermission, boolean isMainUser,
                                                           boolean enableListExchange) {
        ArrayList<EOCatalogEntry> tmpCatalogList;
        if (mCatalogMap.containsKey(eoCatalogFile)) {
            tmpCatalogList = mCatalogMap.get(eoCatalogFile);
            if (eoCatalogFile.equals(CATALOG_TRAGING_POST_FILENAME) && checkPermission && !enableListExchange) {
                List<String> exMarketList = UserGroup.getInstance().getMainUserRestrictOsfQuotationMarket(isMainUser);
                if (exMarketList != null && !exMarketList.isEmpty()) {
                    ArrayList<EOCatalogEntry> restrictedList = new ArrayList<EOCatalogEntry>();
                    for (EOCatalogEntry entry : tmpCatalogList) {
                        String exMarketId = entry.getCode();
                        if (!TextUtils.isEmpty(exMarketId) && !exMarketList.contains(exMarketId)) {
                            restrictedList.add(entry);
                        }
                    }
                    tmpCatalogList = restrictedList;
                }
            }
        } else {
            tmpCatalogList = new ArrayList<EOCatalogEntry>();
            mCatalogMap.put(eoCatalogFile, tmpCatalogList);
        }
        return tmpCatalogList;
    }

    /** 解析目錄檔 */
    public void parseResponse(String data) throws ParseException {
        // Parses the text into ELIST.
        parseResponse(data, CATALOG_TRAGING_POST_FILENAME);
    }

    /**
     * Expects a header line "#EMARK=code,desc;code,desc" or "#OMARK=..." followed by lines
     * "code=item;item". Example: "#EMARK=A,Alpha\nA=x;y" creates entry A with description Alpha,
     * then passes the tokens x and y to A.addItem. Header errors throw before the list is cleared,
     * so the previous entries survive them. Item lines for codes not in the header are skipped
     * without error.
     */
    public void parseResponse(String data, String eoCatalogFile) throws ParseException {

        // Must run first, because addCatalogEntry and findCatalogByCode work on
        // mCurrentCatalogList. The current file therefore switches even when parsing later fails.
        setCurrentEOFile(eoCatalogFile);

        if (data == null || data.trim().equals("")) {
            throw new ParseException("Response data empty.", -1);
        }

        boolean isOptionList;
        // Splits on "\n", "\n\r", "\r" or "\r\n". Trailing empty strings are dropped, so
        // "header\n" gives one element and is rejected below.
        String lines[] = data.split("\n\r?|\r\n?");
        // Requires a header plus at least one more line; a response with only a header is an
        // error.
        if (lines == null || lines.length < 2) {
            throw new ParseException("Response data format error:" + data, -1);
        }

        // 解析目錄項
        String lineVector[] = lines[0].split("\\=");
        // Only the key is trimmed; the value after '=' is used as given.
        String eoListMark = lineVector[0].trim();
        if (eoListMark.equals("#EMARK") || eoListMark.equals("#OMARK")) {
            // The marker is read once and applies to every item token in the response.
            isOptionList = eoListMark.equals("#OMARK");
        } else {
            throw new ParseException("EOCatalog telegram key invalidate:" + lineVector[0], 0);
        }

        // Checked after the key. "#EMARK" or "#EMARK=" both split to a single element, because
        // trailing empties are dropped.
        if (lineVector.length < 2) {
            throw new ParseException("EOCatalog telegram formate invalidate:" + lineVector[0], 0);
        }
        if (TextUtils.isEmpty(lineVector[1])) {
            throw new ParseException("EOCatalog value is null.", 0);
        }

        String catalogVector[] = lineVector[1].split("\\;");// 目錄頭(以';'分隔)
        // A value such as ";" splits to an empty array, which is rejected here.
        if (catalogVector == null || catalogVector.length <= 0) {
            throw new ParseException("No EOCatalog :" + lineVector[1], 0);
        }
        // Clears the cached list object in place, since mCurrentCatalogList is that object.
        mCurrentCatalogList.clear();
        for (String catalog : catalogVector) {
            // Tokens without a comma are dropped by addCatalogEntry.
            addCatalogEntry(catalog);
        }
        // 解析產品列表
        int lineNum = lines.length;
        for (int i = 1; i < lineNum; i++) {
            String item = lines[i];
            if (item == null || item.trim().equals("")) {
                continue;
            }
            // Only the text between the first and second '=' is used as the item list.
            lineVector = item.split("\\=");
            if (lineVector != null && lineVector.length > 1) {
                // Exact code match in the freshly built list; with duplicate header codes, the
                // first entry receives the items.
                EOCatalogEntry catalogEntry = findCatalogByCode(lineVector[0]);
                if (catalogEntry != null) {
                    String itemVector[] = lineVector[1].split("\\;");// 商品列表(以';'分隔)
                    if (itemVector != null && itemVector.length > 0) {
                        for (String productToken : itemVector) {
                            catalogEntry.addItem(productToken, isOptionList);
                        }
                    }
                }
            } else if (Logger.getDebug()) {
                Log.e("MITAKEAPI", "Catalog parse error at index " + i + ":" + item);
            }
        }
    }

    /**
     * Returns false without touching any state for names other than ELIST. STATUS 0 or 2 prefers
     * the local file and falls back to bundle DATA, which it then saves. STATUS 1 prefers bundle
     * DATA and falls back to the local file. Any other STATUS leaves data null, and the block
     * below then loads the local file. On success it switches the current file and returns true.
     * If there is no data or a parse error occurs, it shows a toast and returns false.
     */
    public boolean parseResponseFromBundle(Context context, Bundle b, String fileName) {
        if (fileName.equals(CATALOG_TRAGING_POST_FILENAME)) {
            String eListFileName = fileName + ".txt";
            byte[] data = null;
            // false once the data came from (or was already written to) the local file
            boolean needSaveFile = true;
            try {
                // The bundle's STATUS byte is read again at each comparison.
                if (b.getByte("STATUS") == 0
                        || b.getByte("STATUS") == 2) {
                    needSaveFile = false;
                    // Reached with needSaveFile already false, so the save after parsing is
                    // skipped for this path.
                    data = IOUtility.loadFile(context, eListFileName);
                    if (data == null) {
                        data = b.getByteArray("DATA");
                        IOUtility.saveFile(context, eListFileName, data);
                    }
                } else if (b.getByte("STATUS") == 1) {
                    // Fresh bundle data: needSaveFile stays true, so after a good parse it is
                    // written to the local file and its version is recorded.
                    data = b.getByteArray("DATA");
                    if (data == null) {
                        needSaveFile = false;
                        data = IOUtility.loadFile(context, eListFileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the failure happened while needSaveFile was still true, the local file
                // becomes the fallback source.
                if (needSaveFile) {
                    data = IOUtility.loadFile(context, eListFileName);
                }
            }
            try {
                // Second fallback; it also covers STATUS values other than 0, 1 and 2.
                if (data == null) {
                    data = IOUtility.loadFile(context, eListFileName);
                    if (data == null) {
                        ToastUtility.showMessage(context, "查無符合的金融商品");
                        return false;
                    }
                }
                // A ParseException here is caught below. The current file has already been
                // switched by parseResponse.
                parseResponse(IOUtility.readString(data), fileName);
                // Only data just taken from the bundle under STATUS 1 is saved, together with the
                // version decoded from the bundle's VERSION bytes.
                if (b.getByte("STATUS") == 1 && needSaveFile) {
                    IOUtility.saveFile(context, eListFileName, data);
                    setFileVersion(fileName, IOUtility.readString(b.getByteArray("VERSION")));
                }
                // fileName is ELIST inside this branch, so hasDownloadEList is the flag that gets
                // set.
                switch (fileName) {
                    case CATALOG_PRODUCT_FILENAME:
                        hasDownloadPList = true;
                        break;
                    case CATALOG_TRAGING_POST_FILENAME:
                        hasDownloadEList = true;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtility.showMessage(context, "查無符合的金融商品");
                return false;
            }
            // Runs only after a successful parse.
            setCurrentEOFile(fileName);
            return true;
        } else {
            return false;
        }
    }

    public void setFileVersion(String key, String version) {
        mFileVersionMap.put(key, version);
    }

    public String getFileVersion(String key) {
        // Returns null for an unknown key, which is replaced by the default below.
        String version = mFileVersionMap.get(key);
        if (version == null) {
            version = DEFAULT_FILE_VERSION;
        }
        return version;
    }


    /**
     * Always returns a new array, or null when both inputs are null. If one input is null, the
     * result is a copy of the other. Example: ["a"] and ["b","c"] give ["a","b","c"].
     */
    public static String[] append(String[] array1, String[] array2) {
        if (array1 == null && array2 == null) {
            return null;
        }
        if (array2 == null) {
            return copyOf(array1, array1.length);
        }
        if (array1 == null) {
            return copyOf(array2, array2.length);
        }
        int len1 = array1.length;
        int len2 = array2.length;

        // Copying to the combined length leaves null slots after array1's elements; the loop then
        // fills them from array2.
        String newArray[] = copyOf(array1, len1 + len2);
        for (int i = 0; i < len2; i++) {
            newArray[len1 + i] = array2[i];
        }
        return newArray;
    }


    /**
     * Throws on a null array or a negative length; a length greater than the original pads the
     * result with nulls.
     */
    private static <T> T[] copyOf(T[] original, int newLength) {
        if (original == null) {
            throw new NullPointerException("original == null");
        }
        if (newLength < 0) {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
        return copyOfRange(original, 0, newLength);
    }

    /**
     * The result length is end minus start, and only the overlap with the original is copied.
     * Example: length 1, start 0, end 3 gives a length-3 array with two trailing nulls.
     */
    private static <T> T[] copyOfRange(T[] original, int start, int end) {
        int originalLength = original.length;
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /**
     * Merges OLIST into a copy of ELIST. An OLIST entry matches an ELIST entry whose code equals
     * its own code or equals tpProdID + "_" + its code. Example: with tpProdID "T", OLIST code "A"
     * matches ELIST "A" or "T_A". Matched entries get all of the OLIST entry's items; unmatched
     * OLIST entries are appended as the same objects. If either list is empty, the other cached
     * list itself is returned, not a copy.
     */
    public ArrayList<EOCatalogEntry> appendOList2EList() {
        ArrayList<EOCatalogEntry> eCatalogList = getEOCatalogEntryList(CATALOG_TRAGING_POST_FILENAME);
        ArrayList<EOCatalogEntry> oCatalogList = getEOCatalogEntryList(CATALOG_OPTION_FILENAME);
        if (eCatalogList == null || eCatalogList.isEmpty()) {
            return oCatalogList;
        }
        if (oCatalogList == null || oCatalogList.isEmpty()) {
            return eCatalogList;
        }
        // ArrayList.clone is shallow. Adding to the copy leaves the cached ELIST list alone, and
        // a matched entry is replaced in the copy by its own copy before addEntry changes it.
        eCatalogList = (ArrayList<EOCatalogEntry>) eCatalogList.clone();

        // combine
        for (EOCatalogEntry src : oCatalogList) {
            boolean exist = false;
            // Size is re-read for each OLIST entry, so a later OLIST entry can also match one
            // appended in an earlier pass.
            int eCatalogSize = eCatalogList.size();
            for (int i = 0; i < eCatalogSize; i++) {
                EOCatalogEntry target = eCatalogList.get(i);
                String eCode = target.getCode();
                String tpProdID = ACCInfo.getInstance().getTPProdID();
                // The inner loop does not stop at the first match, so every matching ELIST entry
                // receives the items.
                if (eCode.equals(src.getCode()) || eCode.equals(tpProdID + "_" + src.getCode())) {
                    exist = true;
                    // Swaps in a copy before adding items, so the cached ELIST entry keeps its
                    // original items.
                    target = copyEntry(target);
                    eCatalogList.set(i, target);
                    Map<String, EOCatalogEntry.EntryItem> srcEntryMap = src.mCatalogEntryMap;
                    Set<Map.Entry<String, EOCatalogEntry.EntryItem>> set = srcEntryMap.entrySet();
                    for (Map.Entry<String, EOCatalogEntry.EntryItem> entry : set) {
                        target.addEntry(entry.getValue());
                    }
                }
            }

            // Appended without copying, so the merged list and OLIST share this entry object.
            if (!exist) {
                eCatalogList.add(src);
            }
        }
        return eCatalogList;
    }

    /**
     * Builds a new entry with the same code and description, and passes the same item objects to
     * addEntry.
     */
    private static EOCatalogEntry copyEntry(EOCatalogEntry entry) {
        EOCatalogEntry copy = new EOCatalogEntry(entry.getCode(), entry.getDescription());
        if (entry.mCatalogEntryMap != null) {
            for (EOCatalogEntry.EntryItem item : entry.mCatalogEntryMap.values()) {
                copy.addEntry(item);
            }
        }
        return copy;
    }

    /**
     * Looks for the first PLIST entry whose code is "3", replaces it in the copy with its own
     * copy, and adds the items of every OLIST entry to that copy. If no such entry exists, the
     * copy is returned unchanged. If either list is empty, the other cached list is returned
     * directly.
     */
    public ArrayList<EOCatalogEntry> appendOList2PList() {
        ArrayList<EOCatalogEntry> pCatalogList = getEOCatalogEntryList(CATALOG_PRODUCT_FILENAME);
        ArrayList<EOCatalogEntry> oCatalogList = getEOCatalogEntryList(CATALOG_OPTION_FILENAME);
        if (pCatalogList == null || pCatalogList.isEmpty()) {
            return oCatalogList;
        }
        if (oCatalogList == null || oCatalogList.isEmpty()) {
            return pCatalogList;
        }
        // Shallow copy: the entry that receives the items below is replaced in the copy by its
        // own copy, so the cached PLIST entry is left alone.
        pCatalogList = (ArrayList<EOCatalogEntry>) pCatalogList.clone();

        // combine
        EOCatalogEntry pOptionFuturesCatalog = null;
        Iterator<EOCatalogEntry> iterator = pCatalogList.iterator();
        while (iterator.hasNext()) {
            EOCatalogEntry target = iterator.next();
            String pCode = target.getCode();
            if (pCode.equals("3")) {
                pOptionFuturesCatalog = copyEntry(target);
                // indexOf finds the first element equal to target, and the loop stops right after
                // the replacement.
                pCatalogList.set(pCatalogList.indexOf(target), pOptionFuturesCatalog);
                break;
            }
        }

        if (pOptionFuturesCatalog != null) {
            for (EOCatalogEntry oEntry : oCatalogList) {
                Map<String, EOCatalogEntry.EntryItem> srcEntryMap = oEntry.mCatalogEntryMap;
                if (srcEntryMap != null && !srcEntryMap.isEmpty()) {
                    Set<Map.Entry<String, EOCatalogEntry.EntryItem>> set = srcEntryMap.entrySet();
                    for (Map.Entry<String, EOCatalogEntry.EntryItem> entry : set) {
                        pOptionFuturesCatalog.addEntry(entry.getValue());
                    }
                }
            }
        }
        return pCatalogList;
    }

    public String[] appendCatalogIdArray(String[] array, String eoListFileName) {
        // getCatalogIdList gives null for an absent or empty list, and append then returns a copy
        // of array, or null if array is null too.
        return append(array, getCatalogIdList(eoListFileName));
    }

    public String[] appendCatalogNameArray(String[] array, String eoListFileName) {
        // Same as appendCatalogIdArray, using the formatted names from getCatalogNameList.
        return append(array, getCatalogNameList(eoListFileName));
    }

    /**
     * Finds the OLIST entry whose code is midCatalogId and appends each of its items' marketType
     * values. If the id is empty, nothing matches, or the entry is empty, the input array is
     * returned unchanged. If OLIST was never registered, getCatalogEntryList throws
     * IllegalArgumentException.
     */
    public String[] appendProductMarketTypeArray(String[] array, String midCatalogId) {
        if (TextUtils.isEmpty(midCatalogId)) {
            return array;
        }
        ArrayList<EOCatalogEntry> catalogList = getCatalogEntryList(CATALOG_OPTION_FILENAME);
        EOCatalogEntry midCatalog = null;
        for (EOCatalogEntry catalogEntry : catalogList) {
            if (catalogEntry.getCode().equals(midCatalogId)) {
                midCatalog = catalogEntry;
                break;
            }
        }
        if (midCatalog == null || midCatalog.isEmpty()) {
            return array;
        }
        // The result array is sized from size() and filled from the first size() elements of the
        // item array.
        int catalogItemCount = midCatalog.size();
        EntryItem[] items = midCatalog.getCatalogEntryList();
        String productNameArray[] = new String[catalogItemCount];
        EntryItem item;
        for (int i = 0; i < catalogItemCount; i++) {
            item = items[i];
            productNameArray[i] = item.marketType;
        }
        return append(array, productNameArray);
    }

    /**
     * Same lookup as appendProductMarketTypeArray, but each item becomes "cName(idCode)". Example:
     * cName "Foo" and idCode "F1" give "Foo(F1)".
     */
    public String[] appendProductNameArray(String[] array, String midCatalogId) {
        if (TextUtils.isEmpty(midCatalogId)) {
            return array;
        }
        ArrayList<EOCatalogEntry> catalogList = getCatalogEntryList(CATALOG_OPTION_FILENAME);
        EOCatalogEntry midCatalog = null;
        for (EOCatalogEntry catalogEntry : catalogList) {
            if (catalogEntry.getCode().equals(midCatalogId)) {
                midCatalog = catalogEntry;
                break;
            }
        }
        if (midCatalog == null || midCatalog.isEmpty()) {
            return array;
        }
        int catalogItemCount = midCatalog.size();
        EntryItem[] items = midCatalog.getCatalogEntryList();
        String productNameArray[] = new String[catalogItemCount];
        EntryItem item;
        for (int i = 0; i < catalogItemCount; i++) {
            item = items[i];
            productNameArray[i] = item.cName + "(" + item.idCode + ")";
        }
        return append(array, productNameArray);
    }

    /**
     * Searches only the current list and returns the first entry whose code equals the argument,
     * or null.
     */
    public EOCatalogEntry findCatalogByCode(String code) {
        if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty()) {
            return null;
        }
        for (EOCatalogEntry entry : mCurrentCatalogList) {
            if (entry.getCode().equals(code)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Always searches the cached ELIST, whatever the current file is. Returns the code of the
     * first entry that has an item whose id code equals productId; empty item codes are skipped.
     */
    public String findExchangeCode(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        ArrayList<EOCatalogEntry> catalogList = mCatalogMap.get(CATALOG_TRAGING_POST_FILENAME);
        if (catalogList != null) {
            String[] entryItems;
            for (EOCatalogEntry entry : catalogList) {
                String exMarketId = entry.getCode();
                entryItems = entry.getCatalogEntryIdCodeList();
                if (entryItems != null) {
                    for (String itemIdCode : entryItems) {
                        if (TextUtils.isEmpty(itemIdCode)) {
                            continue;
                        }
                        if (itemIdCode.equals(productId)) {
                            return exMarketId;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only an empty or null list is guarded; an index out of range throws from ArrayList.get.
     */
    public EOCatalogEntry getCatalogEntryByIndex(int index) {
        if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty()) {
            return null;
        }
        return mCurrentCatalogList.get(index);
    }

    /**
     * With filtering, the index refers to the list with restricted markets removed. Example:
     * current [A, B, C] with restricted [B] makes index 1 return C. If the restricted list is null
     * or empty, the index goes to the unfiltered list.
     */
    public EOCatalogEntry getCatalogEntryByIndex(int index, boolean filterByPermission, boolean isMainUser) {
        if (mCurrentCatalogList == null || mCurrentCatalogList.isEmpty()) {
            return null;
        }
        if (filterByPermission) {
            List<EOCatalogEntry> filteredList = new ArrayList<EOCatalogEntry>();
            for (EOCatalogEntry entry : mCurrentCatalogList) {
                String code = entry.getCode(); // 市場別
                // Fetched once per entry, so the first entry decides whether the unfiltered list
                // is used.
                List<String> exMarketList = UserGroup.getInstance().getMainUserRestrictOsfQuotationMarket(isMainUser);
                if (exMarketList == null || exMarketList.isEmpty()) {
                    return mCurrentCatalogList.get(index);
                }
                if (!exMarketList.contains(code)) {
                    filteredList.add(entry);
                }
            }
            return filteredList.get(index);
        } else {
            return mCurrentCatalogList.get(index);
        }
    }

    public String[] getCatalogProductIdCodeListByIndex(int index) {
        // A null tag selects the current list in getCatalogEntryList.
        return getCatalogProductIdCodeListByIndex(null, index);
    }

    /**
     * A null or empty tag uses the current list; an unregistered name throws
     * IllegalArgumentException. Only an index at or past the size is checked here, and a negative
     * index throws from ArrayList.get.
     */
    public String[] getCatalogProductIdCodeListByIndex(String eoCatelogFileTag, int index) {
        ArrayList<EOCatalogEntry> theCatalogList = getCatalogEntryList(eoCatelogFileTag);
        if (index >= theCatalogList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        EOCatalogEntry tmpEntry = theCatalogList.get(index);
        if (tmpEntry != null) {
            return tmpEntry.getCatalogEntryIdCodeList();
        } else {
            return null;
        }
    }

    public String[] getCatalogProductNameListByIndex(int index) {
        return getCatalogProductNameListByIndex(null, index);
    }

    /**
     * Same lookup as the id-code version, returning the entry's name list.
     */
    public String[] getCatalogProductNameListByIndex(String eoCatelogFileTag, int index) {
        ArrayList<EOCatalogEntry> theCatalogList = getCatalogEntryList(eoCatelogFileTag);
        if (index >= theCatalogList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        EOCatalogEntry tmpEntry = theCatalogList.get(index);
        if (tmpEntry != null) {
            return tmpEntry.getNameList();
        } else {
            return null;
        }
    }

    public String[] getCatalogProductMarketTypeListByIndex(int index) {
        return getCatalogProductMarketTypeListByIndex(null, index);
    }

    /**
     * Same lookup, returning the entry's market-type list.
     */
    public String[] getCatalogProductMarketTypeListByIndex(String eoCatelogFileTag, int index) {
        ArrayList<EOCatalogEntry> theCatalogList = getCatalogEntryList(eoCatelogFileTag);
        if (index >= theCatalogList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        EOCatalogEntry tmpEntry = theCatalogList.get(index);
        if (tmpEntry != null) {
            return tmpEntry.getCatalogEntryMarketTypeList();
        } else {
            return null;
        }
    }

    public String[] getCatalogIdList() {
        // Unfiltered codes of the current list.
        return getCatalogIdList(mCurrentEOFile, false, false);
    }

    public String[] getCatalogIdList(String eoListType) {
        return getCatalogIdList(eoListType, false, false);
    }

    public String[] getCatalogIdList(boolean checkPermission, boolean isMainUser) {
        return getCatalogIdList(mCurrentEOFile, checkPermission, isMainUser);
    }

    public String[] getCatalogIdList(boolean checkPermission, boolean isMainUser, boolean enableListExchange) {
        return getCatalogIdList(mCurrentEOFile, checkPermission, isMainUser, enableListExchange);
    }

    public String[] getCatalogIdList(String eoListType, boolean checkPermission, boolean isMainUser) {
        // Takes the list-exchange switch from the global Properties instance.
        return getCatalogIdList(eoListType, checkPermission, isMainUser, Properties.getInstance().osfQCEnableListExchange);
    }

    /**
     * An empty name means the current file. Unlike getEOCatalogEntryList, a missing or empty list
     * gives null and nothing is registered. Filtering applies only to ELIST with checkPermission
     * set: a code is kept if hasOsfQuotationPermission allows it or enableListExchange is true.
     * Other lists return every code in order.
     */
    public String[] getCatalogIdList(String eoListType, boolean checkPermission, boolean isMainUser, boolean enableListExchange) {
        if (TextUtils.isEmpty(eoListType)) {
            eoListType = mCurrentEOFile;
        }
        ArrayList<EOCatalogEntry> catalogList = mCatalogMap.get(eoListType);
        if (catalogList == null || catalogList.isEmpty()) {
            return null;
        }
        List<String> retCodeList = new ArrayList<String>();
        String tmpCode;
        for (EOCatalogEntry entry : catalogList) {
            if (eoListType.equals(CATALOG_TRAGING_POST_FILENAME) && checkPermission) {
                tmpCode = entry.getCode();
                if (UserGroup.getInstance().hasOsfQuotationPermission(tmpCode, isMainUser) || enableListExchange) {
                    retCodeList.add(tmpCode);
                }
            } else {
                retCodeList.add(entry.getCode());
            }
        }
        return retCodeList.toArray(new String[0]);
    }

    public String[] getCatalogNameList(boolean checkPermission, boolean isMainUser) {
        return getCatalogNameList(mCurrentEOFile, checkPermission, isMainUser);
    }

    public String[] getCatalogNameList(boolean checkPermission, boolean isMainUser, boolean enableListExchange) {
        return getCatalogNameList(mCurrentEOFile, checkPermission, isMainUser, enableListExchange);
    }

    public String[] getCatalogNameList() {
        return getCatalogNameList(mCurrentEOFile, false, false);
    }

    public String[] getCatalogNameList(String eoListFileName) {
        return getCatalogNameList(eoListFileName, false, false);
    }

    public String[] getCatalogNameList(String eoListFileName, boolean checkPermission, boolean isMainUser) {
        // Takes the list-exchange switch from the global Properties instance.
        return getCatalogNameList(eoListFileName, checkPermission, isMainUser, Properties.getInstance().osfQCEnableListExchange);
    }

    /**
     * ELIST entries become "description(code)", and entries of other lists use the description
     * alone. Example: description "Alpha" and code "A1" give "Alpha(A1)". A denied ELIST entry
     * becomes "", and like an empty description it is left out, so the result can be shorter than
     * the list and no longer lines up with getCatalogIdList by index.
     */
    public String[] getCatalogNameList(String eoListFileName, boolean checkPermission, boolean isMainUser,
                                       boolean enableListExchange) {
        if (TextUtils.isEmpty(eoListFileName)) {
            eoListFileName = mCurrentEOFile;
        }
        ArrayList<EOCatalogEntry> catalogList = mCatalogMap.get(eoListFileName);
        if (catalogList == null || catalogList.isEmpty()) {
            return null;
        }
        List<String> retList = new ArrayList<String>();
        String tmpString;
        for (EOCatalogEntry entry : catalogList) {
            if (eoListFileName.equals(CATALOG_TRAGING_POST_FILENAME)) {
                if (checkPermission) {
                    String code = entry.getCode();
                    if (UserGroup.getInstance().hasOsfQuotationPermission(code, isMainUser) || enableListExchange) {
                        tmpString = entry.getDescription() + "(" + entry.getCode() + ")";
                    } else {
                        tmpString = "";
                    }
                } else {
                    tmpString = entry.getDescription() + "(" + entry.getCode() + ")";
                }
            } else {
                tmpString = entry.getDescription();
            }
            if (!TextUtils.isEmpty(tmpString)) {
                retList.add(tmpString);
            }
        }
        return retList.toArray(new String[0]);
    }

    /**
     * Reads a "code,desc" token; fields after the second comma are ignored, and blank or
     * comma-less tokens are skipped. Appends to mCurrentCatalogList, so setCurrentEOFile must have
     * run first, as parseResponse ensures.
     */
    private void addCatalogEntry(String catalogItem) {
        if (catalogItem == null || catalogItem.trim().equals("")) {
            return;
        }
        String tmp[] = catalogItem.split("\\,");
        if (tmp.length < 2) {
            return;
        }
        String code = tmp[0];
        String desc = tmp[1];
        EOCatalogEntry catalogEntry = new EOCatalogEntry(code, desc);
        mCurrentCatalogList.add(catalogEntry);
    }

    /**
     * An empty name returns the current list, which is null if setCurrentEOFile never ran. An
     * unregistered name throws IllegalArgumentException instead of registering a new list, unlike
     * getEOCatalogEntryList.
     */
    private ArrayList<EOCatalogEntry> getCatalogEntryList(String eoCatelog) {
        ArrayList<EOCatalogEntry> theCatalogList;
        if (TextUtils.isEmpty(eoCatelog)) {
            theCatalogList = mCurrentCatalogList;
        } else {
            theCatalogList = mCatalogMap.get(eoCatelog);
            if (theCatalogList == null) {
                throw new IllegalArgumentException();
            }
        }
        return theCatalogList;
    }
}
