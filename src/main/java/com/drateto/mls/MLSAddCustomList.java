/*
 * Adds selected stocks to a custom list, drawing group names and ids from the cloud portfolio
 * helper and labelling each group with its current stock count. onCreate either builds the
 * parallel groupNames, groupIds and groupLabels lists fresh or restores them, with the other
 * selection state, from the saved Bundle. refreshGroupLabels then fills groupLabels by index from
 * the two lists. Several helpers parse the stored SEC_LIST_NAME record, a comma-separated list of
 * code:name entries, into names, codes or a code-to-name Bundle. getListNameArray returns those
 * names only when the config sets no custom group order.
 */
package com.drateto.mls;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.AddCustomList;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.CustomStockUtilityV2;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MLSAddCustomList extends AddCustomList {
    @Override
    protected String getProdId() {
        return "MLS99";
    }

    @Override
    protected void refreshGroupLabels() {
        // Builds each label as "name (count)" from the name and id at the same index, so a group
        // named Tech holding 5 stocks gives "Tech (5)"; groupLabels must be no longer than
        // groupNames or groupIds.
        for (int i = 0; i < groupLabels.length; i++)
            groupLabels[i] = String.format("%s (%s)", groupNames.get(i), String.valueOf(functionController.getPortfolioHelper()
                    .getCustomListSize(groupIds.get(i))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // A null state means a first start, so every list is rebuilt from the portfolio helpers;
        // otherwise the same fields are read back from the saved Bundle.
        if (savedInstanceState == null) {
            groupNames = functionController.getCloudPortfolioHelper().getListNameArray(
                    activity, EnumSet.CustomListType.ALL);

            groupIds = functionController.getCloudPortfolioHelper().getGidArray(
                    activity, EnumSet.CustomListType.ALL);



            try {
                // When any selected item has a market type other than empty, "01" or "02", groups
                // "A" and "B" are dropped from both lists. Walking backwards keeps the indexes
                // still to be visited unchanged after a removal.
                if (!onlyListedAndOTCProduct()) {
                    for (int i = groupNames.size() - 1; i >= 0; i--) {
                        if (groupIds.get(i).equals("A") || groupIds.get(i).equals("B")) {
                            groupIds.remove(i);
                            if (groupNames.size() >= i) {
                                groupNames.remove(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while filtering is only logged, and the lists stay as far as the
                // filtering got.
                Logger.L("group Exception：", e.toString());
            }
            // Sized after filtering so that refreshGroupLabels fills one label per remaining name.
            groupLabels = new String[groupNames.size()];

            if (stockItems == null) {
                stockItems = new ArrayList<>();
            }

            groupNameTable = functionController.getCloudPortfolioHelper().getListNameTable(
                    activity, EnumSet.CustomListType.ALL);

            // Restores the last used group id, stored per product and user; if that id is no
            // longer among groupIds, the first group is used instead.
            groupId = DBUtility.loadData(activity, "GID"
                    + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            if (!groupIds.contains(groupId))
                groupId = groupIds.get(0);
            // The helper returns its custom group names as one string joined by "@", which is
            // split into an array here.
            newGroupNames = functionController.getPortfolioHelper().getCustomStockData(activity).getCustomGroupName(false).split("@");


            // The current group caption uses the same "name (count)" form as the labels, with the
            // name looked up in groupNameTable by id.
            currentGroupName = String.format("%s (%s)", groupNameTable.getString(groupId),
                    String.valueOf(functionController.getPortfolioHelper().getCustomListSize(groupId)));
            refreshGroupLabels();
            currentGroupSize = functionController.getPortfolioHelper().getCustomListSize(groupId);

            // The edited-stock and item-position Bundles are created only when still null, so
            // existing ones are kept.
            if (editedStocks == null)
                editedStocks = new Bundle();

            if (itemPositions == null)
                itemPositions = new Bundle();
        } else {
            groupNames = savedInstanceState.getStringArrayList("groupNames");
            groupLabels = savedInstanceState.getStringArray("items");
            newGroupNames = savedInstanceState.getStringArray("newGroupNames");
            stockItems = savedInstanceState.getParcelableArrayList("mItemData");
            groupNameTable = savedInstanceState.getBundle("mCustomGroupName");
            groupIds = savedInstanceState.getStringArrayList("groupIDs");
            groupId = savedInstanceState.getString("gid");
            currentGroupName = savedInstanceState.getString("currentGroupName");
            currentGroupSize = savedInstanceState.getInt("currentGroupSize");
            editedStocks = savedInstanceState.getBundle("editStk");
            itemPositions = savedInstanceState.getBundle("itemPosition");
        }
    }

    /**
     * Removes names that start with the fixed prefix and keeps only ids that parse as integers, so
     * "12" stays and "A" goes. Names and ids are filtered by separate rules, and groupLabels is
     * resized from the name count alone.
     */
    private void RemoveCloudGroup() {
        for (int i = groupNames.size() - 1; i >= 0; i--) {
            if (groupNames.get(i).startsWith("智能選股")) // 只要這目錄型態改 這行要修改!!!
                groupNames.remove(i);
        }
        groupLabels = new String[groupNames.size()];

        // 只保留數字型態的群組代碼
        for (int i = groupIds.size() - 1; i > -1; i--) {
            try {
                Integer.parseInt(groupIds.get(i));
            } catch (Exception e) {
                groupIds.remove(i);
            }
        }
    }

    private static String[] getConfigGroupOrder(Context context) {
        String[] result = null;

        Properties p = CommonUtility.getConfigProperties(context);

        // CUSTOM_LIST_ORDER is a comma-separated config value, so "3,1,2" gives ["3","1","2"]; an
        // absent or empty value returns null rather than an empty array.
        String value = p.getProperty("CUSTOM_LIST_ORDER", null);

        if (!TextUtils.isEmpty(value))
            result = value.split(",");

        return result;
    }

    /**
     * True for SECURITIES, DRATETO_SECURITIES and ALL. It is forced false when APP_SET_Code
     * contains "CloudListSetting" and the stored CloudListSetting preference (default true) is
     * off.
     */
    private static boolean isSecuritiesGroupAddable(Context context,
                                                    EnumSet.CustomListType type) {
        boolean result = false;
        Properties p = CommonUtility.getConfigProperties(context);
        SharePreferenceManager spManager = new SharePreferenceManager(context);
        spManager.loadPreference();
        boolean cloudListSetting = spManager.getBoolean("CloudListSetting", true);
        boolean equals = p.getProperty("APP_SET_Code", "").contains("CloudListSetting");
        switch (type) {
            case SECURITIES:
            case DRATETO_SECURITIES:
            case ALL:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        if (equals && !cloudListSetting){
            result = false;
        }

        return result;
    }

    /**
     * Reads the stored code:name record and returns names or codes by key. An empty key or "name"
     * adds each entry's name, adding "" for a nameless entry only when
     * CustomStockUtilityV2.isWLSCloudMode is true. "code" adds the text before the first colon,
     * and any other key adds nothing. For example, "1:Alpha,2" with key "name" gives [Alpha]
     * without cloud mode and [Alpha, ""] with it. A failed load is logged and yields an empty
     * list.
     */
    private static List getSecuritiesGroupList(Context context, String key) {
        List result = new ArrayList();

        String[] dataArray = null;

        try {
            dataArray = DBUtility.loadData(context, "SEC_LIST_NAME"
                    + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID).split(",");
        } catch (Exception e) {
            Logger.L("Load for "+"SEC_LIST_NAME"
                    + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID+" failed , record not exist!!");
            Logger.L("Load for "+"SEC_LIST_NAME"
                    + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID+" failed , record not exist!!");
        }


        if (dataArray != null)
        {
            boolean supportCloud = CustomStockUtilityV2.isWLSCloudMode(context) ;

            for (String data : dataArray) {
                String[] array = data.split(":");
                if (TextUtils.isEmpty(key) || key.equalsIgnoreCase("name")) {
                    if(array.length > 1)
                    {
                        result.add(array[1]);
                    }
                    else if (supportCloud)
                    {
                        result.add("");
                    }
                } else if (key.equalsIgnoreCase("code"))
                    result.add(array[0]);
            }
        }

        return result;
    }

    private static List getSecuritiesGroupNameList(Context context) {
        return getSecuritiesGroupList(context, "name");
    }

    /**
     * Returns the stored securities group names only when the config defines no CUSTOM_LIST_ORDER
     * and isSecuritiesGroupAddable allows the type; in every other case the list is empty.
     */
    public static ArrayList<String> getListNameArray(Context context,
                                                     EnumSet.CustomListType type) {
        boolean cofOrderEmpty = true;
        String configGroupOrder[] = getConfigGroupOrder(context);

        if (configGroupOrder != null && configGroupOrder.length > 0)
            cofOrderEmpty = false;
        ArrayList<String> resultGroupArrayList = new ArrayList<String>();

        // 組態檔未定義目錄順序時才加入券商目錄
        if (cofOrderEmpty) {
            // 加入券商目錄
            if (isSecuritiesGroupAddable(context, type))
                resultGroupArrayList
                        .addAll(getSecuritiesGroupNameList(context));
        }

        return resultGroupArrayList;
    }

    /**
     * Returns the code part of each stored code:name entry in stored order, so "1:Alpha,2:Beta"
     * gives [1, 2]; an entry with no colon is returned whole.
     */
    public ArrayList<String> setGidArray(Context context) {
        ArrayList<String> resultArray = new ArrayList<String>();
        List<String> nameArray = new ArrayList<String>();
        String[] dataArray;
        String value = "";

        value = DBUtility.loadData(context, "SEC_LIST_NAME"
                + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

        dataArray = value.split(",");
        for (String data : dataArray)
            nameArray.add(data.split(":")[0]);

        resultArray.addAll(nameArray);

        return resultArray;
    }

    /**
     * True when extras has no ItemSet or every item's marketType is empty, "01" or "02". The loop
     * stops at the first other value, so types "01", "", "05" give false at the third item.
     */
    private boolean onlyListedAndOTCProduct() {
        boolean result = true;
        if (extras.containsKey("ItemSet")) {
            ArrayList<STKItem> items = extras.getParcelableArrayList("ItemSet");
            for (int i = 0; i < items.size(); i++) {
                if (!TextUtils.isEmpty(items.get(i).marketType)
                        && !TextUtils.equals(items.get(i).marketType, "01")
                        && !TextUtils.equals(items.get(i).marketType, "02")) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Maps each code to its name from the stored record. Entries without a colon are skipped, a
     * later duplicate code overwrites an earlier one, and a failed load leaves the Bundle empty.
     */
    private Bundle setListNameTable(Context context)
    {
        Bundle result = new Bundle();

        String value = "";
        String[] dataArray = null;

        try {
            value = DBUtility.loadData(context, "SEC_LIST_NAME"
                    + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            dataArray = value.split(",");
        } catch (Exception e) {

        }



        if (dataArray != null)
        {
            for (String data : dataArray) {
                String[] strings = data.split(":");
                if(strings.length > 1)
                    result.putString(strings[0], strings[1]);
            }
        }

        return result;
    }
}
