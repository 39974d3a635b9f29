/*
 * Implements the cloud portfolio helper by forwarding nearly every call, arguments unchanged, to
 * the static methods of CustomStockUtilityV2, and returns their results as they are. The
 * constructor registers the instance with CustomStockUtilityV2 as an event listener, which lets
 * that utility reach onCustomEvent. The one event handled, "saveCustomerListStockName", sends a
 * stock query for a set of codes. When the reply arrives, it builds a code-to-name table, walks
 * the custom list groups, and saves one name record per stock code to the finance database.
 * updateSearchSTKs refills the static searchSTKs list declared on ICloudPortfolioHelper, which is
 * state shared with every other user of that list.
 */
package com.drateto.function.util;

import android.content.Context;
import android.os.Bundle;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.ParserTelegram.ParserType;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.CustomStockUtilityV2;
import com.drateto.variable.object.portfolio.GetStockCodeTableCallback;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.OnEventListener;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Thin adapter over CustomStockUtilityV2: only onCustomEvent and updateSearchSTKs hold logic of
 * their own, and every other method is a single forwarding call.
 */
public class CloudPortfolioHelper implements ICloudPortfolioHelper, OnEventListener {

    protected Context context;
    /**
     * Used only inside the telegram reply callback, to reach the portfolio helper that supplies
     * each group's stock codes.
     */
    protected IFunction function;

    /**
     * Both arguments are stored as given, with no null check; a null origin only fails later, when
     * a reply callback dereferences function.
     */
    public CloudPortfolioHelper(Context context, IFunction origin) {
        this.context = context;
        this.function = origin;

        // Registration runs on every construction, so each new instance starts receiving the
        // utility's custom events from here on.
        CustomStockUtilityV2.register(this);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#MLSConvert9903Uto9907U(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String MLSConvert9903Uto9907U(Context context, String groupId, String marketType) {
        // Returns the utility's result directly; this class adds no validation, caching or error
        // handling, and the same holds for the other forwarding methods below.
        return CustomStockUtilityV2.MLSConvert9903Uto9907U(context, groupId, marketType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#MLSConvert9907Dto9903D(android.content.Context, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public String MLSConvert9907Dto9903D(Context context, String marketType, String stkCode, boolean groupTwDock) {
        // groupTwDock is passed straight through, so any difference between docked and undocked
        // handling lives in CustomStockUtilityV2.
        return CustomStockUtilityV2.MLSConvert9907Dto9903D(context, marketType, stkCode, groupTwDock);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#addOsfToSecFinanceGroup(android.content.Context)
     */
    @Override
    public boolean addOsfToSecFinanceGroup(Context context) {
        return CustomStockUtilityV2.addOsfToSecFinanceGroup(context);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#addSTK(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String addSTK(Context context, String groupId, String stkCode) {
        return CustomStockUtilityV2.addSTK(context, groupId, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#checkCustomListData(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public int checkCustomListData(Context context, String groupId, String currentId) {
        // The int result is the utility's own code, returned unchanged; the String[] overload
        // further down forwards to a separate utility method.
        return CustomStockUtilityV2.checkCustomListData(context, groupId, currentId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#checkGroup(android.content.Context, java.lang.String)
     */
    @Override
    public boolean checkGroup(Context context, String CustomData) {
        return CustomStockUtilityV2.checkGroup(context, CustomData);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#clearCustomData()
     */
    @Override
    public void clearCustomData() {
        // Clears whatever custom data CustomStockUtilityV2 holds statically, so it affects every
        // caller of that utility, not just this instance.
        CustomStockUtilityV2.clearCustomData();
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#convert9903Uto9907U(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String convert9903Uto9907U(Context context, String groupId, String marketType) {
        // Forwards to Convert9903Uto9907U, a different utility method from the MLS variant above,
        // although the parameters are the same.
        return CustomStockUtilityV2.Convert9903Uto9907U(context, groupId, marketType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#convert9907Dto9903D(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String convert9907Dto9903D(Context context, String marketType, String stkCode) {
        // Three-argument form; the four-argument overload near the end forwards to a separate
        // Convert9907Dto9903D overload.
        return CustomStockUtilityV2.Convert9907Dto9903D(context, marketType, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#convertGroupName(java.lang.String, java.lang.String)
     */
    @Override
    public String convertGroupName(String groupId, String currentName) {
        return CustomStockUtilityV2.ConvertGroupName(groupId, currentName);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#editSTK(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String editSTK(Context context, String groupId, String stkCode) {
        return CustomStockUtilityV2.editSTK(context, groupId, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getCurrentGroupName(java.lang.String)
     */
    @Override
    public String getCurrentGroupName(String groupId) {
        return CustomStockUtilityV2.getCurrentGroupName(groupId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getCustomListName(android.content.Context, java.lang.String)
     */
    @Override
    public String getCustomListName(Context context, String GID) {
        return CustomStockUtilityV2.getCustomListName(context, GID);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getCustomListSize(android.content.Context, java.lang.String)
     */
    @Override
    public int getCustomListSize(Context context, String groupId) {
        return CustomStockUtilityV2.getCustomListSize(context, groupId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getCustomNameData()
     */
    @Override
    public String getCustomNameData() {
        return CustomStockUtilityV2.getCustomNameData();
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getDelStock(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String getDelStock(Context context, String groupId, String stkCode) {
        // Overload scoped to one group; the two-argument form below takes only the stock code.
        return CustomStockUtilityV2.getDelStock(context, groupId, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getDelStock(android.content.Context, java.lang.String)
     */
    @Override
    public String getDelStock(Context context, String stkCode) {
        return CustomStockUtilityV2.getDelStock(context, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getGidArray(android.content.Context, java.lang.String)
     */
    @Override
    public ArrayList<String> getGidArray(Context context, String tag) {
        // The three getGidArray overloads select groups by a tag string, by list type, or by
        // stock, market and list type, and onCustomEvent uses the list-type form.
        return CustomStockUtilityV2.getGidArray(context, tag);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getGidArray(android.content.Context, com.drateto.variable.object.EnumSet.CustomListType)
     */
    @Override
    public ArrayList<String> getGidArray(Context context, CustomListType listType) {
        return CustomStockUtilityV2.getGidArray(context, listType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getGidArray(android.content.Context, java.lang.String, java.lang.String, com.drateto.variable.object.EnumSet.CustomListType)
     */
    @Override
    public ArrayList<String> getGidArray(Context context, String stkCode, String marketType, CustomListType listType) {
        return CustomStockUtilityV2.getGidArray(context, stkCode, marketType, listType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getGroupMaxCounts(java.lang.String)
     */
    @Override
    public int getGroupMaxCounts(String groupId) {
        return CustomStockUtilityV2.getGroupMaxCounts(groupId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getListNameArray(android.content.Context, java.lang.String, boolean)
     */
    @Override
    public ArrayList<String> getListNameArray(Context context, String stkCode, boolean isSquare) {
        return CustomStockUtilityV2.getListNameArray(context, stkCode, isSquare);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getListNameArray(android.content.Context, com.drateto.variable.object.EnumSet.CustomListType)
     */
    @Override
    public ArrayList<String> getListNameArray(Context context, CustomListType listType) {
        return CustomStockUtilityV2.getListNameArray(context, listType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getListNameTable(android.content.Context, java.lang.String)
     */
    @Override
    public Bundle getListNameTable(Context context, String stkCode) {
        return CustomStockUtilityV2.getListNameTable(context, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getListNameTable(android.content.Context, com.drateto.variable.object.EnumSet.CustomListType)
     */
    @Override
    public Bundle getListNameTable(Context context, CustomListType listType) {
        return CustomStockUtilityV2.getListNameTable(context, listType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getListStkNameString(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String getListStkNameString(Context context, String groupId, String Status) {
        return CustomStockUtilityV2.getListStkNameString(context, groupId, Status);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getListStkQuery(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String getListStkQuery(Context context, String groupId, String Status) {
        return CustomStockUtilityV2.getListStkQuery(context, groupId, Status);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getStockCodeTable(android.content.Context, int, com.drateto.variable.object.portfolio.GetStockCodeTableCallback)
     */
    @Override
    public void getStockCodeTable(Context context, int index, GetStockCodeTableCallback callback) {
        // Asynchronous form: the result reaches the caller through the callback instead of a
        // return value, unlike the Bundle-returning overload below.
        CustomStockUtilityV2.getStockCodeTable(context, index, callback);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getStockCodeTable(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public Bundle getStockCodeTable(Context context, String groupId, String currentListName) {
        return CustomStockUtilityV2.getStockCodeTable(context, groupId, currentListName);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getStockMarketTypeArray(android.content.Context, java.lang.String)
     */
    @Override
    public String[] getStockMarketTypeArray(Context context, String groupId) {
        return CustomStockUtilityV2.getStockMarketTypeArray(context, groupId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getStockNameAndMarketTypeArray(android.content.Context, java.lang.String)
     */
    @Override
    public String[][] getStockNameAndMarketTypeArray(Context context, String groupId) {
        return CustomStockUtilityV2.getStockNameAndMarketTypeArray(context, groupId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#getStockNameArray(android.content.Context, java.lang.String)
     */
    @Override
    public String[] getStockNameArray(Context context, String tag) {
        return CustomStockUtilityV2.getStockNameArray(context, tag);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#initData(android.content.Context)
     */
    @Override
    public void initData(Context context) {
        // Initialisation is done entirely by the utility, so any required ordering before the
        // other calls is governed there.
        CustomStockUtilityV2.initData(context);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#isDratetoGroup(java.lang.String)
     */
    @Override
    public boolean isDratetoGroup(String groupId) {
        return CustomStockUtilityV2.isDratetoGroup(groupId);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#isWLSCloudMode(android.content.Context)
     */
    @Override
    public boolean isWLSCloudMode(Context context) {
        return CustomStockUtilityV2.isWLSCloudMode(context);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#loadListId(android.content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public String[] loadListId(Context context, String group, String CustomData) {
        return CustomStockUtilityV2.loadListId(context, group, CustomData);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#loadListIdbyCustomStockData(android.content.Context)
     */
    @Override
    public String[] loadListIdbyCustomStockData(Context context) {
        return CustomStockUtilityV2.loadListIdbycustomStockData(context);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.OnEventListener#onCustomEvent(android.content.Context, java.lang.String, android.os.Bundle, java.lang.Object)
     */
    @Override
    public void onCustomEvent(final Context ctx, String eventName, Bundle event, Object arg) {

        // Only this event name does anything; any other name falls through and is ignored. Calling
        // equals on the literal also means a null eventName is tolerated.
        if ("saveCustomerListStockName".equals(eventName)) {
            // Bundle.getString returns null when the key is absent, and a null GID means every
            // group is processed further down. A null event bundle would throw here.
            final String GID = event.getString("GID");
            // Unchecked cast: the caller must pass a HashSet of codes. Any other type throws
            // ClassCastException, and a null arg fails at toArray below.
            HashSet<String> codeSet = (HashSet<String>) arg;

            // The codes are turned into a stock request by FunctionTelegram and sent through
            // PublishTelegram. The int result reports only whether sending started; the data
            // itself arrives later in the callback.
            int success = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getSTK(codeSet.toArray(new String[codeSet.size()]), "03"),
                    new ICallback() {

                        // Runs when a reply arrives. It uses the captured final ctx, not the
                        // context field, for database access and toasts.
                        public void callback(TelegramData callbackArgument) {

                            // A reply counts as successful only when both the gateway and peter
                            // codes are zero; any other combination shows the reply's message and
                            // saves nothing.
                            if (callbackArgument.gatewayCode == 0 && callbackArgument.peterCode == 0) {
                                // A new database object is created for each successful reply,
                                // rather than being kept between events.
                                FinanceDatabase database = new FinanceDatabase(ctx);
                                // The reply content goes through CommonUtility.copyByteArray
                                // before being parsed as a QUERY result into a stock item array.
                                STKItemArray array = ParserTelegram.parseSTK(ParserType.QUERY,
                                        CommonUtility.copyByteArray(callbackArgument.content));

                                // When the parsed reply holds no items, nothing is saved and no
                                // message is shown.
                                if (array.count > 0) {
                                    // Used as a code-to-name map. If a code appears twice in the
                                    // reply, the later item's name overwrites the earlier one.
                                    Bundle stockNameTable = new Bundle();
                                    for (STKItem item : array.list) {
                                        stockNameTable.putString(item.code, item.name);
                                    }

                                    // Calls this class's own getGidArray, so the group IDs come
                                    // from CustomStockUtilityV2 for the ALL list type.
                                    ArrayList<String> gidList = getGidArray(ctx, CustomListType.ALL);
                                    ArrayList<DataCrypt> lstCustomList = new ArrayList<DataCrypt>();
                                    for (String gid : gidList) {
                                        // Filters to a single group when GID is set. For example,
                                        // with groups G1, G2 and G3 and GID "G2", only G2's codes
                                        // are collected; with a null GID, all three are.
                                        if (GID != null && !gid.equals(GID)) continue;

                                        // Codes come from each group's stored portfolio, not from
                                        // codeSet. A stored code that the reply did not cover
                                        // still gets a record, named by its code.
                                        String[] stockCodeArray = function.getPortfolioHelper().getStockCodeArray(ctx, gid);
                                        // Groups without a stock code array are skipped rather
                                        // than producing empty records.
                                        if (stockCodeArray == null) continue;

                                        for (String code : stockCodeArray) {
                                            // One record per group and code pair, so a code held
                                            // in two groups yields two records with different
                                            // group IDs.
                                            CustomListGroupRecordV2 record = new CustomListGroupRecordV2();
                                            record.setProductId(CommonInfo.prodID);
                                            record.setUserId(CommonInfo.uniqueID);
                                            record.setGroupId(gid);
                                            record.setStkCode(code);
                                            // Falls back to the code itself when the reply has no
                                            // name or an empty name. For example, code "1234"
                                            // missing from stockNameTable is stored with stkName
                                            // "1234".
                                            record.setStkName((stockNameTable.getString(code) != null && !stockNameTable.getString(code).equals("")) ?
                                                    stockNameTable.getString(code) : code);
                                            lstCustomList.add(record);
                                        }
                                    }

                                    // All collected records are written in one call, after the
                                    // loop; this call still runs with an empty list when no group
                                    // matched GID.
                                    database.saveOrUpdateCustomListNameByTransactionV2(lstCustomList);
                                }
                            }
                            else
                                ToastUtility.showMessage(ctx, callbackArgument.message);
                        }

                        // On timeout nothing is saved; the user sees the message stored under the
                        // WITH_SERVER_EXCHANGE_DATA_TIMEOUT key in the message properties.
                        public void callbackTimeout() {
                            ToastUtility.showMessage(ctx, CommonUtility.getMessageProperties(ctx).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }
                    });
            // A negative send result means the request never went out, so no callback will follow;
            // the only feedback is this toast.
            if (success < 0)
                ToastUtility.showMessage(ctx, Utility.getSendTelegramErrorMessage(ctx, success));
        }
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#saveCustomerListStockInfo(android.content.Context, java.lang.String, java.util.ArrayList)
     */
    @Override
    public void saveCustomerListStockInfo(Context context, String memberNO, ArrayList<STKItem> lstCustomListStockName) {
        // This overload takes a list of stock items; the one further down also takes an array of
        // custom list IDs.
        CustomStockUtilityV2.saveCustomerListStockInfo(context, memberNO, lstCustomListStockName);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#saveCustomerListStockName(android.content.Context, java.lang.String)
     */
    @Override
    public void saveCustomerListStockName(Context context, String memberNO) {
        CustomStockUtilityV2.saveCustomerListStockName(context, memberNO);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#saveListId(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Boolean saveListId(Context context, String Edittext, String listId, String groupid) {
        // Returns a boxed Boolean from the utility, so callers that unbox it depend on the utility
        // never returning null.
        return CustomStockUtilityV2.saveListId(context, Edittext, listId, groupid);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#syncCustomListGroupName(android.content.Context)
     */
    @Override
    public void syncCustomListGroupName(Context context) {
        CustomStockUtilityV2.syncCustomListGroupName(context);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#syncToDatabase(android.content.Context, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Boolean syncToDatabase(Context context, String cloudtype, String gid, String stkCode, String marketType) {
        // Forwards to SyncToDatabase; cloudtype, gid, stkCode and marketType are all passed in the
        // same order.
        return CustomStockUtilityV2.SyncToDatabase(context, cloudtype, gid, stkCode, marketType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#updateDb(android.content.Context, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void updateDb(Context context, String stkchangeid, String strGid, String strCode, String strType) {
        CustomStockUtilityV2.updateDb(context, stkchangeid, strGid, strCode, strType);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#updateListName(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void updateListName(Context context, String group, String name, String CustomData) {
        // Single-group rename; the overload at the end takes parallel lists of groups and names.
        CustomStockUtilityV2.UpdateListName(context, group, name, CustomData);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#updateSearchSTKs(java.util.ArrayList)
     */
    @Override
    public void updateSearchSTKs(ArrayList<STKItem> result) {
        // Clearing comes first, so a null or empty result leaves searchSTKs empty instead of
        // keeping earlier results.
        ICloudPortfolioHelper.searchSTKs.clear();
        if (result != null && !result.isEmpty()) {
            // Items are added one by one in result order, and the list keeps the same STKItem
            // references that result holds.
            for (STKItem item : result) {
                ICloudPortfolioHelper.searchSTKs.add(item);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#checkCustomListData(android.content.Context, java.lang.String, java.lang.String[])
     */
    @Override
    public int checkCustomListData(Context context, String groupId, String[] stkCode) {
        return CustomStockUtilityV2.checkCustomListData(context, groupId, stkCode);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#convert9907Dto9903D(android.content.Context, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public String convert9907Dto9903D(Context context, String currentName, String marketType, boolean dock) {
        return CustomStockUtilityV2.Convert9907Dto9903D(context, currentName, marketType, dock);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#saveCustomerListStockInfo(android.content.Context, java.lang.String, java.lang.String[], java.util.ArrayList)
     */
    @Override
    public void saveCustomerListStockInfo(Context context, String memberNO, String[] lstCustomList, ArrayList<STKItem> lstCustomListStockInfo) {
        // Both the custom list ID array and the stock item list are forwarded unchanged.
        CustomStockUtilityV2.saveCustomerListStockInfo(context, memberNO, lstCustomList, lstCustomListStockInfo);
    }

    /* (non-Javadoc)
     * @see com.drateto.variable.object.portfolio.ICloudPortfolioHelper#updateListName(android.content.Context, java.util.ArrayList, java.util.ArrayList, java.lang.String)
     */
    @Override
    public void updateListName(Context context, ArrayList<String> groups, ArrayList<String> names, String CustomData) {
        // The groups and names lists are passed together; how their positions are paired up is
        // decided by UpdateListName.
        CustomStockUtilityV2.UpdateListName(context, groups, names, CustomData);
    }
}
