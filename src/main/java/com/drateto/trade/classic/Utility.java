package com.drateto.trade.classic;

import android.content.Context;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.utility.TradeHelper;

/**
 * Small helpers of the classic trade screens.
 */
public class Utility {

    private static final String DEFAULT_ACCOUNT_COLOR = "#FFFFFF";

    /**
     * The colour the user chose for an account's display name (PersonalInfo saves it under
     * TYPE-BIDAC_nickNameColor), white when none was chosen.
     */
    public static String getCustomDisplayAccountColor(Context context, String bidAc, String type) {
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        return manager.getString(type + "-" + bidAc + "_nickNameColor", DEFAULT_ACCOUNT_COLOR);
    }

    /** The preference key for a category (e.g. "TWPD", the saved trade password) of a user. */
    public static String getSQLiteKey(String category, String userId) {
        return TradeHelper.getSQLiteKey(category, userId);
    }
}
