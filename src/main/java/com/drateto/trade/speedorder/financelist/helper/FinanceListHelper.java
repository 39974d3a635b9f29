package com.drateto.trade.speedorder.financelist.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.widget.utility.DialogUtility;
import com.google.gson.Gson;

import java.util.LinkedList;

/**
 * The speed order's product lists: the products being watched (online) and the recently removed
 * ones (history), saved per user and market as JSON.
 */
public class FinanceListHelper {

    private static final String PREFERENCE_KEY = "SpeedOrderFinanceList";

    /** One product of the lists. isHistory is 1 for an entry of the history list, else 0. */
    public static class FinanceListItem {
        public String code;
        public String name;
        public int isHistory;
        public String foProductCode;
        public String foProductName;
        public String contractDate;
        public String contractDateCode;
        public String contractPrice;
        public String callPut;
        public String scheduledExpiryDate;
        public boolean isFullTradeProduct;

        public FinanceListItem(String code, String name, int isHistory) {
            this.code = code;
            this.name = name;
            this.isHistory = isHistory;
        }
    }

    /** Both lists of one market. */
    public static class GeneralFinanceListItem {
        public LinkedList<FinanceListItem> onlineItemList = new LinkedList<FinanceListItem>();
        public LinkedList<FinanceListItem> historyItemList = new LinkedList<FinanceListItem>();
    }

    /**
     * Whether the product is traded in the after-hours session too (listed in the FOE file,
     * futures under FOE_F, options under FOE_O).
     */
    public static boolean checkDelayTradingProduct(Context context, String productCode, int mode) {
        try {
            Bundle data;
            if (mode == BestFive.MODE_FO_F) {
                data = CommonInfo.FOE_Bundle.getBundle("FOE_F");
            } else if (mode == BestFive.MODE_FO_O) {
                data = CommonInfo.FOE_Bundle.getBundle("FOE_O");
            } else {
                data = null;
            }
            return data != null && !data.isEmpty() && data.containsKey(productCode);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtility.showSimpleAlertDialog(context, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
        }
        return false;
    }

    private static String preferenceKey(String id, SpeedOrderMarket market) {
        return PREFERENCE_KEY + "_" + market.name() + "_" + id;
    }

    public static void saveFinanceListItem(Context context, String id, String jsonString, SpeedOrderMarket market) {
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        manager.putString(preferenceKey(id, market), jsonString);
    }

    /** The saved lists of the user and market; empty lists when none were saved. */
    public static GeneralFinanceListItem loadFinanceListItem(Context context, String id, SpeedOrderMarket market) {
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        String json = manager.getString(preferenceKey(id, market), "");
        GeneralFinanceListItem item = null;
        if (!TextUtils.isEmpty(json)) {
            item = new Gson().fromJson(json, GeneralFinanceListItem.class);
        }
        if (item == null) {
            item = new GeneralFinanceListItem();
        }
        if (item.onlineItemList == null) {
            item.onlineItemList = new LinkedList<FinanceListItem>();
        }
        if (item.historyItemList == null) {
            item.historyItemList = new LinkedList<FinanceListItem>();
        }
        return item;
    }
}
