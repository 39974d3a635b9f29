/*
 * Keeps one static cache of custom stock group data and reloads it from local storage through
 * FileUtility whenever it is missing or CommonInfo.uniqueID no longer matches its UniqueID. Each
 * group is stored as a "groupId:code1,code2" entry in CustomListData, and Gstk is those entries
 * joined by "@". Most public methods call checkData first, then build new "@"-joined strings from
 * three kinds of group: numeric ids, the securities codes and the OSF codes taken from config
 * properties by initialAttribute. updateAndSaveData splits such a string back into the cache and
 * writes GSN, Gstk and the group name to storage, telling the registered listener first.
 */
package com.drateto.variable.object.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.variable.R;
import com.drateto.variable.exception.CustomSimpleException;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FileUtility;

import java.util.ArrayList;

public class CustomStockUtilityV3 {
    /**
     * Filled once from the NEW_SECURITIES_CUSTOM_LIST_CODE property and reloaded only while null
     * or empty, so it keeps its value across reloads of customStockData.
     */
    private static String[] secCode;

    /**
     * Filled once from CUSTOM_LIST_OSF_A_CODE under the same rule as secCode.
     */
    private static String[] osfCode;
    /**
     * A null value makes the next checkData load from storage again.
     */
    private static CustomStockData customStockData;
    /**
     * At most one listener; updateAndSaveData calls it before Gstk is replaced.
     */
    private static OnEventListener eventListener;

    /**
     * Removes the stored file and drops the cache, so the next checkData builds the data again
     * through FileUtility.loadData.
     */
    public static void DeleteData(Context context){
       FileUtility.deleteFile(context);
       customStockData=null;
    }

    /**
     * checkData may already have run initialAttribute during a reload; calling it again refreshes
     * the item counts from config.
     */
    public static CustomStockData LoadCustomData(Context context){
        checkData(context);
        initialAttribute(context);
        return customStockData;
    }

    /**
     * Writes the same three CRLF-separated lines as the CustomStockData overload, e.g.
     * "GSN;7\r\nGstk;1:2330@\r\nGroupName;x", but without the empty-list check and without
     * touching the cache.
     */
    public static void SaveCustomData(Context context,String gsn,String gstk,String groupName){
        StringBuilder dataBuilder=new StringBuilder();
        dataBuilder.append("GSN;").append(gsn).append("\r\n").append("Gstk;").append(gstk)
                .append("\r\n").append("GroupName;").append(groupName);
        FileUtility.saveData(context,dataBuilder.toString());
    }

    /**
     * 新增自選股
     *
     * @param context 呼叫此功能的Context
     * @param GID     自選股群組代碼
     * @param stocks  自選股代碼
     *
     * @return 回應目前自選股資料格式化之後的結果
     */
    public static String addSTK(Context context, String GID, String stocks) {
        // The cache is only read here; the result is a new Gstk-style string, and storing it is
        // left to the caller. For an unknown GID the current list is returned unchanged.
        checkData(context);

        if (!checkGroup(context, GID)) {
            Log.e("Drateto", "Add stock to group code [" + GID + "] not exist!!");

            return getCustomStocksFormatStr(context);
        }

        StringBuilder addSb = new StringBuilder();
        String savedLKs;
        // Inside the CUSTOMER_Code loop only an all-digit target gets the new codes; every other
        // group is copied as stored.
        boolean isDrateto = isDratetoGroup(GID);

        // The result follows CUSTOMER_Code order, then secCode, then osfCode. A stored group
        // listed in none of them is left out of the result.
        String USGroup = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code");
        if(!TextUtils.isEmpty(USGroup)) {
            String USGroupCodeArray[] = USGroup.split(",");
            for (String USGroupCode : USGroupCodeArray) {
                // A configured code with no stored entry yields "code:@", because findGroupStocks
                // returns "".
                savedLKs = findGroupStocks(USGroupCode);
                if (isDrateto && USGroupCode.equals(GID)) {
                    addSb.append(appendStocks(USGroupCode, savedLKs, stocks));
                } else {
                    addSb.append(USGroupCode).append(":").append(savedLKs).append("@");
                }
            }
        }
        //Securities LK
        if (secCode != null) {
            for (String sc : secCode) {
                savedLKs = findGroupStocks(sc);

                // Securities and OSF groups match GID by equality alone, with no digit test.
                if (GID.equals(sc)) {
                    addSb.append(appendStocks(sc, savedLKs, stocks));
                } else {
                    addSb.append(sc).append(":").append(savedLKs).append("@");
                }
            }
        }

        //OSF LK
        if (osfCode != null) {
            for (String sc : osfCode) {
                savedLKs = findGroupStocks(sc);

                if (GID.equals(sc)) {
                    addSb.append(appendStocks(sc, savedLKs, stocks));
                } else {
                    addSb.append(sc).append(":").append(savedLKs).append("@");
                }
            }
        }

        return addSb.toString();
    }

    /**
     * A comma is added only between non-empty existing codes and the new ones. Example:
     * ("1","2330","2317") gives "1:2330,2317@", and ("1","","2317") gives "1:2317@". Codes already
     * in the group are not filtered.
     */
    private static String appendStocks(String groupCode, String sourceStocks,
                                       String addedStocks) {
        if (!TextUtils.isEmpty(sourceStocks) && !sourceStocks.endsWith(",")) {
            sourceStocks += ",";
        }

        return groupCode + ":" + sourceStocks + addedStocks + "@";
    }

    /**
     * 用來檢查目前自選股中是否有所參數的自選股資料
     *
     * @param context 來源Context
     * @param GID     自選股群名
     * @param LK      自選股代碼
     *
     * @return 回應參數LK在GID群組中成功搜尋的次數
     */
    public static int checkCustomListData(Context context, String GID, String LK) {
        // Counts every pair of a stored code and a requested code that are equal, over all entries
        // of GID. With stored "A:1101,2330" and LK "2330,2330" the result is 2.
        checkData(context);
        int findlen = 0;
        if (LK == null) {
            return findlen;
        }
        String lkary[] = LK.split(",");

        String tmpgstk;
        int len = customStockData.CustomListData.size();
        for (int i = 0; i < len; ++i) {
            tmpgstk = customStockData.CustomListData.get(i);
            // The limit of 2 keeps any later ':' inside the code part.
            String tmpary[] = tmpgstk.split(":", 2);
            if (GID.equals(tmpary[0])) {
                String aryary[] = tmpary[1].split(",");
                for (String s : aryary) {
                    for (String lk : lkary) {
                        if (s.equals(lk)) {
                            ++findlen;
                        }
                    }
                }
            }
        }

        return findlen;

    }

    /**
     * Reloads when nothing is cached, or when CommonInfo.uniqueID is set and differs from the
     * cached UniqueID. A null uniqueID keeps whatever is cached.
     */
    private static void checkData(Context context) {
        if (customStockData == null) {
            initData(context);
        } else {
            String uniqueID = CommonInfo.uniqueID;
            if (uniqueID != null) {
                if (!uniqueID.equals(customStockData.UniqueID)) {
                    initData(context);
                }
            }
        }
    }

    /**
     * 用來確認是否在本地端有所參數的自選股群，如果沒有所參數的自選股群，不能對自選股群中存放任何自選股
     *
     * @param context 來源Context
     * @param GID     自選股群名
     *
     * @return 回傳於目前自選股資料中是否存在GID群組
     */
    public static boolean checkGroup(Context context, String GID) {
        checkData(context);
        if (customStockData.GIDs.size() > 0) {
            for (String s : customStockData.GIDs) {
                if (s.equals(GID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the cache is dropped; the stored file stays and is read again on next use.
     */
    public static void clearCustomStockData(Context context) {
        customStockData = null;
    }

    /**
     * After parsing the bytes, the object's own GSN, Gstk and group name go through
     * updateAndSaveData. This rebuilds CustomListData and GIDs from Gstk and writes the file back.
     */
    private static void createData(Context context, byte[] b, String Id) {
        customStockData = new CustomStockData();
        customStockData.UniqueID = Id;
        customStockData.loadFromFile(context, b);

        updateAndSaveData(context, customStockData.GSN, customStockData.Gstk, customStockData.getCustomGroupName(false));
    }

    /**
     * The defaults are only cached here; nothing is written to storage.
     */
    private static void createDefaultData(Context context, String Id) {
        customStockData = new CustomStockData();
        customStockData.UniqueID = Id;

        customStockData.setCustomGroupName(customStockData.setupDefaultStkNames(context));
        customStockData.setupDefaultStkGroup(context);
    }


    /**
     * 編輯一個自選股
     *
     * @param context       來源Context
     * @param groupId       自選股群組的ID
     * @param editStockList 自選股代碼串
     *
     * @return 目前的自選股資訊
     */
    public static String editSTK(Context context, String groupId,
                                 String editStockList) {
        // A null list is treated as empty, so the target group comes out as "groupId:" with no
        // codes.
        if (editStockList == null) {
            editStockList = "";
        }
        checkData(context);

        // Each part rebuilds its own kind of group from the cache, with the target's codes
        // replaced by editStockList. The joined result is returned but not stored.
        String mtk = getDratetoGroupStocks(context, groupId, editStockList);
        String sec = getSecuritiesGroupStocks(context, groupId, editStockList);
        String osf = getOsfGroupStocks(context, groupId, editStockList);

        return mtk + sec + osf;
    }

    /**
     * Returns the codes of the first entry whose id matches, or "" when no entry matches or the
     * entry has no ':' part.
     */
    private static String findGroupStocks(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return "";
        }

        String groupStocks = "";
        String[] stocks;
        for (String s : customStockData.CustomListData) {
            stocks = s.split(":", 2);
            if (stocks[0].equals(groupId)) {
                if (stocks.length > 1 && stocks[1] != null) {
                    groupStocks = stocks[1];
                }
                break;
            }
        }

        return groupStocks;
    }

    /**
     * 取得自選股群組Bundle的資料
     *
     * @param context 來源Context
     *
     * @return 回應目前自選股群組Bundle的資料
     */
    public static Bundle getCustomList(Context context, String filename, String Id) {
        // Unlike checkData, this compares against the Id passed in and loads the named file for
        // it. Id must not be null once data is cached.
        if (customStockData == null) {
            initData(context, filename, Id);
        } else {
            if (!Id.equals(customStockData.UniqueID)) {
                initData(context, filename, Id);
            }
        }

        return getCustomList(context);
    }

    /**
     * 用來取得指定群組中的LK數量
     *
     * @param groupId 指定群組ID
     *
     * @return GID群組目前的LK數量
     */
    public static int getCustomListSize(String groupId) {
        // Does not call checkData, so the data must already be loaded. The last matching entry
        // wins. "1:2330,2317" gives 2, and "1:" gives 0 because the split then has only one part.
        int customListSize = 0;
        if (customStockData.CustomListData != null && customStockData.CustomListData.size() > 0) {
            for (String s : customStockData.CustomListData) {
                if (s.split(":").length > 1) {
                    if (s.split(":")[0].equals(groupId)) {
                        customListSize = s.split(":")[1].split(",").length;
                    }
                }
            }
        }
        return customListSize;
    }

    public static CustomStockData getCustomStockData(Context context) {
        checkData(context);
        return customStockData;
    }

    /**
     * 取得格式化後的自選股內容字串
     *
     * @param context 來源Context
     *
     * @return 自選股內容
     */
    private static String getCustomStocksFormatStr(Context context) {
        // Every entry is followed by "@", so a non-empty result ends in "@" and keeps the Gstk
        // layout.
        checkData(context);
        StringBuilder builder = new StringBuilder();

        for (String data : customStockData.CustomListData) {
            builder.append(data).append("@");
        }

        return builder.toString();
    }

    /**
     * 用來取得在不在群組列表中的自選股LK
     *
     * @param context 來源Context
     * @param GIDs    自選股群組列表
     * @param LK      自選股LK
     *
     * @return 取得在不在群組列表中的自選股LK
     */
    public static String getDelStock(Context context, String GIDs, String LK) {
        // Keeps each code in LK that no group other than GIDs holds. Numeric ids are probed as "1"
        // up to the list size, then every secCode and osfCode. Example: LK "2330,2317" with GIDs
        // "1" and 2330 also in group "2" gives "2317,", with a trailing comma. An empty LK gives
        // "".
        checkData(context);
        String[] lks = LK.split("\\,");
        String returnLK = "";
        if (!LK.equals("")) {
            int count;
            for (String lk : lks) {
                count = 0;
                for (int i = 1; i <= customStockData.CustomListData.size(); i++) {
                    if (GIDs.equals(String.valueOf(i)) == false) {
                        count += checkCustomListData(context, String.valueOf(i), lk);
                    }
                }

                if (secCode != null) {
                    for (String groupId : secCode) {
                        if (!GIDs.equals(groupId)) {
                            count += checkCustomListData(context, groupId, lk);
                        }
                    }
                }

                if (osfCode != null) {
                    for (String groupId : osfCode) {
                        if (!GIDs.equals(groupId)) {
                            count += checkCustomListData(context, groupId, lk);
                        }
                    }
                }

                if (count == 0) {
                    returnLK += lk + ",";
                }
            }
        }

        return returnLK;
    }

    public static ArrayList<String> getGroupCodeList(Context context) {
        ArrayList<String> nameList = new ArrayList<>();
        // Reads the cache without checkData, so it must already be loaded. The id is the text
        // before the first ':'.
        int groupCount = customStockData.CustomListData.size();
        for (int i = 0; i < groupCount; i++) {
            String groupName = customStockData.CustomListData.get(i).split(":")[0];
            nameList.add(groupName);
        }

        return nameList;
    }

    /**
     * Builds only the all-digit groups. A digit target has its codes replaced by stocks, and the
     * other digit groups are copied as stored. Any other target copies the digit groups unchanged,
     * unless the IsCloudPortfolioGroupOnly flag is set.
     */
    public static String getDratetoGroupStocks(Context context, String targetGroupId, String stocks) {
        StringBuilder builder = new StringBuilder();

        boolean canAddStocks = isDratetoGroup(targetGroupId);

        // True only for one or more uppercase ASCII letters, e.g. "AB"; "A1" is false.
        boolean isChineseGroup = targetGroupId.matches("^[A-Z]+$");
        boolean isGroupOnly = context.getResources().getBoolean(R.bool.IsCloudPortfolioGroupOnly);

        String[] stkgary;
        String mgstk = "";

        int customGroupSize = customStockData.CustomListData.size();
        if (canAddStocks) {
            for (int i = 0; i < customGroupSize; i++) {
                mgstk = customStockData.CustomListData.get(i);
                stkgary = mgstk.split(":", 2);
                if (isDratetoGroup(stkgary[0])) {
                    if (targetGroupId.equals(stkgary[0])) {
                        builder.append(targetGroupId).append(":").append(stocks);
                    } else {
                        builder.append(customStockData.CustomListData.get(i));
                    }

                    // Drops one trailing comma from the entry just added. The builder is never
                    // empty here because a group id was just appended.
                    if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    builder.append("@");
                }
            }
        } else {
            //不是M codes，保留目前M codes自選
            if (!isGroupOnly) {
                for (int i = 0; i < customGroupSize; i++) {
                    mgstk = customStockData.CustomListData.get(i);
                    stkgary = mgstk.split(":");
                    if (isDratetoGroup(stkgary[0])) {
                        builder.append(customStockData.CustomListData.get(i)).append("@");
                    }
                }
            }
        }

        // When no group was produced, five empty groups "1:@2:@3:@4:@5:@" are returned. The
        // exception is an uppercase-letter target with the group-only flag set, which returns "".
        if ((!isChineseGroup || !isGroupOnly) && builder.length() == 0) {
            builder.append("1").append(":").append("").append("@")
                    .append("2").append(":").append("").append("@")
                    .append("3").append(":").append("").append("@")
                    .append("4").append(":").append("").append("@")
                    .append("5").append(":").append("").append("@");
        }

        return builder.toString();
    }

    /**
     * 台股群組數量
     *
     * @return 台股群組數量
     */
    public static int getMtkGroupCount() {
        // 5 is returned while nothing is loaded.
        if (customStockData == null) {
            return 5;
        }

        return customStockData.mtkGroupCount;
    }

    /**
     * Emits one entry per configured OSF code, in config order, with the target's codes replaced
     * by stocks. charAt is safe because "code:" was already appended.
     */
    private static String getOsfGroupStocks(Context context, String targetCode, String stocks) {
        StringBuilder builder = new StringBuilder();

        if (osfCode == null || osfCode.length == 0) {
            return builder.toString();
        }

        for (String code : osfCode) {
            if (targetCode.equals(code)) {
                builder.append(code).append(":").append(stocks);
            } else {
                String lks = findGroupStocks(code);
                builder.append(code).append(":").append(lks);
            }
            if (builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("@");
        }

        return builder.toString();
    }

    /**
     * 證券族群群組數量
     *
     * @return 證券族群群組數量
     */
    public static int getSecuritiesGroupCount() {
        if (customStockData == null) {
            return 5;
        }

        return customStockData.securitiesGroupCount;
    }

    private static String getSecuritiesGroupStocks(Context context, String targetCode, String stocks) {
        StringBuilder builder = new StringBuilder();

        if (secCode == null || secCode.length == 0) {
            return builder.toString();
        }

        // A securities target replaces codes only when it is all uppercase letters; otherwise
        // every securities group is copied from the cache.
        boolean isChineseGroup = targetCode.matches("^[A-Z]+$");

        for (String code : secCode) {
            if (isChineseGroup && targetCode.equals(code)) {
                builder.append(code).append(":").append(stocks);
            } else {
                String lks = findGroupStocks(code);
                builder.append(code).append(":").append(lks);
            }
            if (builder.charAt(builder.length() - 1) == ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("@");
        }

        return builder.toString();
    }

    /**
     * 取得代碼陣列
     *
     * @param context   來源Context
     * @param groupCode 代碼群組代碼
     *
     * @return 代碼陣列
     */
    public static String[] getStockCodeArray(Context context, String groupCode) {
        // Bundle.getStringArray returns null for a group id that has no entry. Any exception is
        // reported through CustomSimpleException with the current Gstk, and null is returned.
        try {
            Bundle bundle = getCustomList(context);
            return bundle.getStringArray(groupCode);
        } catch (Exception e) {
            CustomSimpleException.uncaughtException(context, e, customStockData.Gstk, CommonInfo.charge);
        }

        return null;
    }

    /**
     * Loads the bytes stored under gIndex for Id, caches and saves them, then applies the config
     * values.
     */
    private static void initData(Context context, String gIndex, String Id) {
        byte[] g = FileUtility.loadData(context, gIndex, Id);
        createData(context, g, Id);

        initialAttribute(context);
    }

    /**
     * The codes are read only while unset, but the counts are read on every call.
     * securitiesGroupCount is assigned only in the step that first fills secCode. A present but
     * empty count property falls back to 50 or 30. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException. The counts are also copied into PortfolioParams.
     */
    private static void initialAttribute(Context context) {
        if (osfCode == null || osfCode.length == 0) {
            if (CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
                osfCode = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
            }
        }

        if (secCode == null || secCode.length == 0) {
            if (CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
                secCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
                customStockData.securitiesGroupCount = secCode.length;
            }
        }

        if (CommonUtility.getConfigProperties(context).containsKey("CUSTOMER_Code")) {
            String customer_Code = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code");

            customStockData.mtkGroupCount = customer_Code.split(",").length;
        }

        if (CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_COUNT")) {
            String customListCount = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_COUNT");
            customListCount = TextUtils.isEmpty(customListCount) ? "50" : customListCount;
            customStockData.mtkGroupItemCount = Integer.parseInt(customListCount);
            PortfolioParams.customerListCount = customStockData.mtkGroupItemCount;
        }

        if (CommonUtility.getConfigProperties(context).containsKey("SECURITIES_CUSTOM_LIST_COUNT")) {
            String customListCount = CommonUtility.getConfigProperties(context).getProperty("SECURITIES_CUSTOM_LIST_COUNT");
            customListCount = TextUtils.isEmpty(customListCount) ? "30" : customListCount;

            customStockData.secGroupItemCount = Integer.parseInt(customListCount);
            PortfolioParams.secListCount = customStockData.secGroupItemCount;
        }
    }

    /**
     * Portfolio 群組MTK名稱是否可以修改
     *
     * @param context 來源Context
     *
     * @return Portfolio 群組MTK名稱是否可以修改，容許修改，回應true，否則回應false
     */
    public static boolean isEditMtkGroupName(Context context) {
        // Editing is allowed by the IsOpenEditGroupName flag or the telecom product type, and in
        // either case only when a group name exists.
        return (context.getResources().getBoolean(R.bool.IsOpenEditGroupName)
                || CommonInfo.productType == CommonInfo.VERSION_TELECOM)
                && !isGroupNameEmpty(context);
    }

    /**
     * Portfolio 群組是否沒命名
     *
     * @param context 來源Context
     *
     * @return 是否沒命名，沒有命名回傳true，否則回應false
     */
    public static boolean isGroupNameEmpty(Context context) {
        String groupName = getCustomStockData(context).getCustomGroupName(false);
        return TextUtils.isEmpty(groupName);
    }

    /**
     * "12" gives true; "A1", "" and null give false.
     */
    public static boolean isDratetoGroup(String groupId) {
        if(TextUtils.isEmpty(groupId)) {
            return false;
        }

        return groupId.matches("\\d+");
    }

    /**
     * Replaces the cache with defaults tied to the current CommonInfo.uniqueID, without writing
     * them to storage.
     */
    public static CustomStockData loadDefaultCustomData(Context context) {
        createDefaultData(context, CommonInfo.uniqueID);
        initialAttribute(context);

        return customStockData;
    }

    /**
     * Replaces any earlier listener.
     */
    public static void register(OnEventListener listener) {
        eventListener = listener;
    }

    /**
     * 設定自選股資料
     *
     * @param data 自選股資料
     */

    public static void setCustomStockData(CustomStockData data) {
        // The new data is not checked against CommonInfo.uniqueID here, so checkData may replace
        // it on the next call.
        customStockData = data;
    }

    public static void unregister() {
        eventListener = null;
    }

    /**
     * 用來更新目前自選股的GSN、GSTK資料，並且寫入本地自選股資料
     *
     * @param context 來源Context
     * @param gsn     自選股GSN
     * @param gstk    自選股GSTK
     */
    public static void updateAndSaveData(Context context, String gsn, String gstk, String groupName) {
        // Null arguments leave the matching fields as they are, but the data is saved either way.
        if (gsn != null) {
            customStockData.GSN = gsn;
        }
        if (gstk != null) {
            // The bundle carries the cached Gstk under GSTK.MEMORY and the incoming one under
            // GSTK.ORG, so the listener sees both before the overwrite.
            if (eventListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("GSTK.MEMORY", customStockData.Gstk);
                bundle.putString("GSTK.ORG", gstk);
                eventListener.onCustomEvent(context, "updateAndSaveData", bundle, null);
            }
            customStockData.Gstk = gstk;
            // "1:2330@2:" becomes entries "1:2330" and "2:" with GIDs "1" and "2". String.split
            // drops trailing empty pieces, so a final "@" adds nothing. An empty gstk gives one
            // empty entry and an empty GID.
            String gary[] = gstk.split("@");
            customStockData.CustomListData.clear();
            customStockData.GIDs.clear();
            for (String s : gary) {
                customStockData.GIDs.add(s.split(":")[0]);
                customStockData.CustomListData.add(s);
            }
        }
        // An empty name keeps the current one.
        if(!TextUtils.isEmpty(groupName))
            customStockData.setCustomGroupName(groupName, false);

        SaveCustomData(context, customStockData);
    }


    /**
     * 儲存自選股資料至本地端
     *
     * @param context 來源Context
     */
    public static void SaveCustomData(Context context, CustomStockData data) {
        // An empty list writes nothing and only logs, so the previous file stays.
        if (data.CustomListData.size() == 0) {
            Log.d("CustomStockUtilityV3", "save error");
        } else {
            StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append("GSN;").append(data.GSN).append("\r\n")
                    .append("Gstk;").append(data.Gstk).append("\r\n")
                    .append("GroupName;").append(data.getCustomGroupName(false));
            FileUtility.saveData(context, dataBuilder.toString());
        }
    }

    /**
     * Uses the default storage location and the current CommonInfo.uniqueID.
     */
    private static void initData(Context context) {
        byte[] g = FileUtility.loadData(context);
        createData(context, g, CommonInfo.uniqueID);
        initialAttribute(context);
    }

    /**
     * 取得自選股群組Bundle的資料
     *
     * @param context 來源Context
     *
     * @return 回應目前自選股群組Bundle的資料
     */
    public static Bundle getCustomList(Context context) {
        // Each non-empty entry becomes a bundle key (the group id) mapped to its codes. "2:" maps
        // to an empty array. A repeated id overwrites the earlier one. Every non-empty entry must
        // contain ':'.
        checkData(context);

        Bundle customListBundle = new Bundle();
        String targetGroup;
        String[] targetGroupStr;
        String[] gary;
        int len = customStockData.CustomListData.size();
        for (int i = 0; i < len; ++i) {
            targetGroup = customStockData.CustomListData.get(i);
            if (!targetGroup.isEmpty()) {
                targetGroupStr = targetGroup.split(":", 2);
                if (!targetGroupStr[1].equals("")) {
                    gary = targetGroupStr[1].split(",");
                } else {
                    gary = new String[]{};
                }
                customListBundle.putStringArray(targetGroupStr[0], gary);
            }

        }
        return customListBundle;
    }

    /**
     * 用來取得在不在群組列表中的自選股LK
     *
     * @param context 來源Context
     * @param LK      自選股LK
     *
     * @return 取得在不在群組列表中的自選股LK
     */
    public static String getDelStock(Context context, String LK) {
        // Returns every stored LK not found in LK, joined by ','. The match is on whole
        // comma-separated codes, so with LK "2330" a stored "233" is not present. An LK held by several
        // groups appears once per group.
        checkData(context);
        StringBuffer builder = new StringBuffer();
        if (!LK.equals("") && customStockData.CustomListData != null) {
            for (int i = 0; i < customStockData.CustomListData.size(); ++i) {
                if (customStockData.CustomListData.get(i).split(":").length > 1) {
                    String[] lks = customStockData.CustomListData.get(i).split(":")[1].split(",");
                    for (String lk : lks) {
                        if (!("," + LK + ",").contains("," + lk + ",")) {
                            if (!TextUtils.isEmpty(builder.toString())) {
                                builder.append(",");
                            }
                            builder.append(lk);
                        }
                    }
                }
            }
        }
        return builder.toString();
    }
}
