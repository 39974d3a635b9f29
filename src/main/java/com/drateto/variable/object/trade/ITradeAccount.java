/*
 * Declares the account contract for trade features: account type codes, account and function
 * lists, user and group lookups, login flow hooks, and saving and restoring state through a
 * Bundle. It extends TradeFuncId, so implementers also take on those members. Only the constants
 * here carry values, and every method's behavior lives in implementing classes.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

import java.util.List;
import java.util.Set;

public interface ITradeAccount extends TradeFuncId {
    /**
     * Holds two independent code sets, String codes and int indices, which this code does not map
     * to each other; for example the String SF is "SOFO" while the int SOFO is 4, and the String
     * undefined is "OTHER" while the int OTHER is 5.
     */
    public interface AccountType {
        public static final String S = "S";
        String SF = "SOFO";
        public static final String F = "F";
        public static final String E = "E";
        public static final String T = "T";
        public static final String G = "G";
        public static final String I = "I";
        String undefined = "OTHER";

        public static final int SO = 0;
        public static final int FO = 1;
        public static final int GO = 2;
        public static final int EO = 3;
        public static final int SOFO = 4;
        int OTHER = 5;
        int IO = 6;
        int TO = 7;
        /**
         * One past the largest index TO (7), so 8; an array of length maxSize can be indexed by
         * every int code from SO to TO, and a new code above TO needs this value raised to match.
         */
        int maxSize = TO + 1;
    }

    int TP_GET_SERVER = 0;
    int TP_RE_SHOW_DIALOG = 1;
    int OPEN_CA_DIALOG = 2;
    void ClearAllUserAndTPParametersData();
    void clearTPLibAdapterFunction();
    void clearTPLibAdapterINotifyLoginFunction();
    void clearTabPreference(Context context);
    void forward(Context context, String commandCode, int transactionMode, String params);

    String getAccountName(int index);

    String getAccountUtilitySetIntentData(Uri uri);
    String[][] getAccountsFuncList(String key);
    int getAllAccountListSize();
    String getCommandCodeByCode(String code);
    String getCommandCodeByName(String name);
    String getDisplayPersonalID(String personalID);
    int getTotalAccountListSize(int accountListSize);
    int getFunc9902();
    int getFunc9903();
    String getInputUserID();
    String getKey(String value);
    String getKeyInAC();

    String getKeyInBID();
    String getPurchaseCode(Context context, String culture);
    String getSubScribeAccounts();
    Set<String> getTradeList();
    int getSecuritiesAccountLength();
    List<String> getRestrictedOsfExchangeList(boolean isToTrade);
    String getID();
    String getPWD();
    String[] getUserAccount(int index);
    String[][] getTLIST();
    String getUserGroupHKT();
    String getUserGroupSST();
    String getUserGroupUST();
    void initActiveMessageWebView(Activity activity);
    boolean isAccountLogin();
    boolean isOpenTrade();
    void onRestoreInstanceState(Context context, Bundle savedInstanceState);
    Bundle onSaveInstanceState(Context context, Bundle outState);
    boolean isTrade3099();
    String getPersonalID();
    boolean hasAccount(int type);
    boolean hasUser(String tradeId);
    /**
     * Overload that identifies the user by a branch and account pair rather than by a single trade
     * ID.
     */
    boolean hasUser(String branchId, String account);
    boolean hasOsfQuotePermission(String Exchange, boolean isToDelay);
    boolean hasStockAccount(STKItem stock);
    void setTPLibAdapterActivity(Activity act);
    void runTPLoginFlow(int functionID, String stks);
    boolean isNewAddAccount();

}
