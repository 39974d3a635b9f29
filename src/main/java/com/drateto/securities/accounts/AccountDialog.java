package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.utility.TPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the queries of the accounts pages: picks the account a query is for (asking the user when
 * several accounts fit), fills the command's "[KEY]" variables (user, account, phone, time) and
 * hands the command to the listener to send. The overseas futures market chosen last is kept for
 * the order pages.
 */
public class AccountDialog {

    public interface AccountDialogListener {
        /** send the command of the function code */
        void onSendCommand(String code, String command);

        default void onError(String message) {
        }

        default void onCommandReplaced(String oldCommand, String newCommand) {
        }

        default void onPublishCommandFail(String command, String message, int errorCode, boolean flag) {
        }
    }

    public interface OnCancelListener {
        void onCancel(DialogInterface dialog, boolean isAutoQuery);
    }

    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog, String code, String command, boolean isBackAction);
    }

    /** the order setup offers the overseas futures market */
    public static boolean enableOrderSetupForGoMarket = false;
    private static int goMarketIndex = 0;
    private static String goMarketDefaultCode = "";

    public static void setGOMarketIndex(int index) {
        goMarketIndex = index;
    }

    public static int getGoMarketIndex() {
        return goMarketIndex;
    }

    public static void setGoMarketDefaultCode(String code) {
        goMarketDefaultCode = code;
    }

    public static String getGoMarketDefaultCode() {
        return goMarketDefaultCode;
    }

    private final ITPLoginHelper helper;
    private final AccountsObject accountsObject;
    private AccountVariable mVariable;
    private AccountDialogListener listener;
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;
    private boolean skipCheckAccounts = false;
    private String activeMessageAccount;
    private String currentCode = "";
    private String currentCommand = "";
    private AlertDialog dialog;

    public AccountDialog(ITPLoginHelper helper, AccountsObject accountsObject, AccountVariable variable) {
        this.helper = helper;
        this.accountsObject = accountsObject;
        this.mVariable = variable;
    }

    public void setAccountDialogListener(AccountDialogListener listener) {
        this.listener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public AccountVariable getmVariable() {
        return mVariable;
    }

    public void setmVariable(AccountVariable variable) {
        this.mVariable = variable;
    }

    /** query without asking which account (the map account is used) */
    public void setSkipCheckAccounts(boolean skip) {
        this.skipCheckAccounts = skip;
    }

    /** the account ("BID" + "AC") a pushed report asked to show */
    public void setActiveMessageAccount(String account) {
        this.activeMessageAccount = account;
    }

    /** makes the report's account the map account (kind: its account type letter) */
    public void mapActiveMessageAccount(String kind) {
        if (TextUtils.isEmpty(activeMessageAccount)) {
            return;
        }
        for (UserDetailInfo d : UserGroup.getInstance().getAllAccountList()) {
            if (activeMessageAccount.equals(d.getBID() + d.getAC())
                    && (TextUtils.isEmpty(kind) || kind.equals(d.getTYPE()))) {
                UserGroup.getInstance().mapCurrentAccount(d);
                return;
            }
        }
    }

    /** remembers the tab of the report's account kind for the accounts page */
    public void setTabPreferenceFromActiveMessage(String kind) {
        Activity activity = helper.getMyActivity();
        if (activity == null || TextUtils.isEmpty(kind)) {
            return;
        }
        String tab;
        switch (kind) {
            case "F":
                tab = "期權";
                break;
            case "G":
                tab = AccountHelper.TAB_OSTOCK;
                break;
            case "E":
                tab = AccountHelper.TAB_OFUTURES;
                break;
            default:
                tab = "證券";
                break;
        }
        com.drateto.finance.sqlite.util.SharePreferenceManager pref =
                new com.drateto.finance.sqlite.util.SharePreferenceManager(activity);
        pref.loadPreference("thi", 0);
        pref.putString("thi", tab);
    }

    /** the command with its variables filled from the map account and the row */
    public String processCommand(String command, Map<String, String> row) {
        Map<String, String> values = new HashMap<>();
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        UserDetailInfo account = user.getCurrentAccount(user.currentType);
        values.put("ID", user.getID());
        values.put("PWD", user.getPWD());
        values.put("KEY", user.getKEY());
        values.put("IP", user.getIP());
        values.put("BID", account == null ? user.getLoginBID() : account.getBID());
        values.put("AC", account == null ? user.getLoginAC() : account.getAC());
        if (row != null) {
            values.putAll(row);
        }
        String imei = mVariable == null ? "" : mVariable.imei;
        String sn = mVariable == null ? "" : mVariable.sn;
        long margin = mVariable == null ? 0 : mVariable.margin;
        String result = TPUtil.replaceTelegramCmdValue(helper.getMyActivity(), command, values, sn, imei, margin);
        if (listener != null && result != null && !result.equals(command)) {
            listener.onCommandReplaced(command, result);
        }
        return result;
    }

    /** sends a filled command */
    public void subStart(String command, boolean showProgress) {
        if (TextUtils.isEmpty(command)) {
            if (listener != null) {
                listener.onError(ACCInfo.getMessage("FO_NO_DATA"));
            }
            return;
        }
        if (showProgress) {
            helper.showProgressDialog(ACCInfo.getMessage("A_PAGE_DATA_LOADING"));
        }
        if (listener != null) {
            listener.onSendCommand(currentCode, command);
        }
    }

    public void executeQuery(String code, String command, String bid, String ac) {
        executeQuery(code, command, bid, ac, null);
    }

    /**
     * Runs the query of a function for an account: the given one, the report's, the only one, or
     * the one the user picks.
     */
    public void executeQuery(final String code, final String command, String bid, String ac, final String queryPage) {
        currentCode = code;
        currentCommand = command;
        if (!TextUtils.isEmpty(bid) || !TextUtils.isEmpty(ac)) {
            selectAccount(bid, ac);
            send(command, queryPage);
            return;
        }
        if (!TextUtils.isEmpty(activeMessageAccount)) {
            mapActiveMessageAccount(null);
            activeMessageAccount = null;
            send(command, queryPage);
            return;
        }
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        final List<UserDetailInfo> accounts = UserGroup.getInstance().getTotalUnhideenAccountList(user.currentType);
        if (skipCheckAccounts || accounts.size() <= 1) {
            send(command, queryPage);
            return;
        }
        Activity activity = helper.getMyActivity();
        String[] names = UserGroup.getInstance().getUserAccountName(activity, user.currentType);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.getMessage("SELECT_ACCOUNT_TITLE"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        UserGroup.getInstance().mapCurrentAccount(accounts.get(which));
                        if (confirmListener != null) {
                            confirmListener.onConfirm(d, code, command, false);
                        }
                        send(command, queryPage);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (cancelListener != null) {
                            cancelListener.onCancel(d, false);
                        }
                    }
                }).create();
        dialog.show();
    }

    /** query that keeps the page's parameters (holder: the account holder's ID) */
    public void executeQueryWithKPPARAM(String code, String command, String holderId) {
        Map<String, String> row = new HashMap<>();
        if (!TextUtils.isEmpty(holderId)) {
            row.put("HOLDER", holderId);
        }
        currentCode = code;
        subStart(processCommand(command, row), true);
    }

    private void selectAccount(String bid, String ac) {
        for (UserDetailInfo d : UserGroup.getInstance().getAllAccountList()) {
            if (TextUtils.equals(d.getBID(), bid) && TextUtils.equals(d.getAC(), ac)) {
                UserGroup.getInstance().mapCurrentAccount(d);
                return;
            }
        }
    }

    private void send(String command, String queryPage) {
        Map<String, String> row = new HashMap<>();
        if (!TextUtils.isEmpty(queryPage)) {
            row.put("PAGE", queryPage);
        }
        subStart(processCommand(command, row), true);
    }

    public void show() {
        executeQuery(currentCode, currentCommand, null, null);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
