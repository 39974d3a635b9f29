package com.drateto.trade.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountPageInfoHelper;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.BundleUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.ParcelHelper;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.widget.utility.DialogUtility;

public class AccountsDetail extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener,
        IActiveMessage, AccountDialog.OnConfirmListener,
        AccountDialog.OnCancelListener, AccountWebView.onSTKCalendarListener, AccountWebView.onPageFinishedListener,
        NewAccountPopupWindowManager.NewAccountPopupWindowListener
{
    private static final int MSG_RESET_PROGRESS = 31;

    private AccountsObject ACO = null;

    public static class Parameter implements Parcelable{
        public String telegramCmd;
        public String queryKind;
        public String pageTitle;
        public int funcSelectIndex = -1;
        public int source = 0;
        public int funcID;
        public String page_source_command;
        public String tab;
        public boolean isTlist;
        public boolean isNewQuery;
        public String[][] funcList;
        public UserInfo lastAccountInfo;
        public UserDetailInfo lastAccountDetailInfo;

        /**
         * The keys used here must match the ones read back in restoreData. "source" is always
         * stored as 0, not the field's value.
         */
        public Bundle createBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("pageTitle",pageTitle);
            bundle.putInt("funcSelectIndex",funcSelectIndex);
            bundle.putInt("funcID",funcID);
            BundleUtility.putStringArray2D(bundle,"funcList",funcList);
            bundle.putString("telegramCmd",telegramCmd);
            bundle.putString("page_source_command",page_source_command);
            bundle.putBoolean("isTlist",isTlist);
            bundle.putBoolean("isNewQuery",isNewQuery);
            bundle.putString("queryKind", queryKind);
            bundle.putString("OPTYPE", OPTYPE);
            bundle.putString("code",code);
            bundle.putInt("source",0);
            bundle.putParcelable("userInfo",lastAccountInfo);
            bundle.putParcelable("userDetailInfo",lastAccountDetailInfo);
            bundle.putParcelable("menuItem", menuItem);
            bundle.putString("TAB", tab);

            return bundle;
        }

        public void restoreData(Bundle bundle) {
            pageTitle = bundle.getString("pageTitle");
            funcSelectIndex = bundle.getInt("funcSelectIndex");
            funcID = bundle.getInt("funcID");
            funcList =BundleUtility.getStringArray2D(bundle,"funcList");
            telegramCmd = bundle.getString("telegramCmd");
            page_source_command = bundle.getString("page_source_command");
            isTlist = bundle.getBoolean("isTlist");
            isNewQuery = bundle.getBoolean("isNewQuery");
            queryKind = bundle.getString("queryKind");
            OPTYPE = bundle.getString("OPTYPE");
            code = bundle.getString("code");
            source = bundle.getInt("source");
            lastAccountInfo = bundle.getParcelable("userInfo");
            lastAccountDetailInfo = bundle.getParcelable("userDetailInfo");
            menuItem = bundle.getParcelable("menuItem");
            tab = bundle.getString("TAB");
        }

        public static final int ACCOUNTS = 1;
        public static final int GO_ORDER = 2;

        /**
         * 未設定時取 page_source_command 中第一個 "=" 之前的部分
         */
        private String code;

        public String OPTYPE;

        /**
         * Returns "" when there is no page_source_command. Otherwise it fills code once from the
         * text before the first "=" and caches it, so "ABC=1&X=2" gives "ABC". A code set through
         * setCode or restored from a bundle or parcel is kept as is.
         */
        public String getCode() {
            if (TextUtils.isEmpty(page_source_command)) {
                return "";
            }

            if (TextUtils.isEmpty(code)) {
                code = page_source_command.substring(0, page_source_command.indexOf("="));
            }

            return code != null ? code : "";
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Keeps queryKind and the cached code in step with the command. A code cached from an
         * earlier command is not cleared, so getCode still returns that old code.
         */
        public void setPageSourceCommand(String pageSourceCommand) {
            page_source_command = pageSourceCommand;
            queryKind = AccountHelper.extractQueryKind(pageSourceCommand);
            getCode();
        }

        /**
         * 選單設定
         */
        public AccountMenuHelper.MenuItem menuItem;


        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            @Override
            public Parameter createFromParcel(Parcel in) {
                return new Parameter(in);
            }

            @Override
            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };

        public Parameter() {
        }

        /**
         * setPageSourceCommand runs first so queryKind and code come from the command. queryKind
         * is then computed again from the same command.
         */
        public Parameter(String pageSourceCommand) {
            this();
            setPageSourceCommand(pageSourceCommand);
            funcList = new String[0][];
            telegramCmd = "";
            isTlist = false;
            // A command containing "{" is treated as a new-style query. An empty or null command
            // never is.
            isNewQuery = !TextUtils.isEmpty(pageSourceCommand) && pageSourceCommand.indexOf("{") > -1;
            queryKind = AccountHelper.extractQueryKind(pageSourceCommand);
            OPTYPE = "";
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. The two booleans go through
         * writeValue/readValue, so they are unboxed here.
         */
        public Parameter(Parcel parcel) {
            this();
            pageTitle = parcel.readString();
            funcSelectIndex = parcel.readInt();
            funcID = parcel.readInt();
            funcList =  ParcelHelper.read2DimensionStringArray(parcel);
            telegramCmd = parcel.readString();
            page_source_command = parcel.readString();
            isTlist = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
            isNewQuery = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
            queryKind = parcel.readString();
            OPTYPE = parcel.readString();
            code = parcel.readString();
            source = parcel.readInt();
            lastAccountInfo = parcel.readParcelable(UserInfo.class.getClassLoader());
            lastAccountDetailInfo = parcel.readParcelable(UserInfo.class.getClassLoader());
            menuItem = parcel.readParcelable(AccountMenuHelper.MenuItem.class.getClassLoader());
            tab = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the same order the Parcel constructor reads them; any field added,
         * removed or reordered must change both places together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pageTitle);
            dest.writeInt(funcSelectIndex);
            dest.writeInt(funcID);
            ParcelHelper.write2DimensionArray(dest,funcList);
            dest.writeString(telegramCmd);
            dest.writeString(page_source_command);
            dest.writeValue(isTlist);
            dest.writeValue(isNewQuery);
            dest.writeString(queryKind);
            dest.writeString(OPTYPE);
            dest.writeString(code);
            dest.writeInt(source);
            dest.writeParcelable(lastAccountInfo, flags);
            dest.writeParcelable(lastAccountDetailInfo, flags);
            dest.writeParcelable(menuItem, flags);
            dest.writeString(tab);
        }
    }

    public interface Callback {
        void showMenu();
    }

    protected Parameter parameter;
    /**
     * 當前帳務資訊
     */
    protected ACCInfo accInfo;
    protected TPLibAdapter tpLibAdapter;
    protected View rootView;

    /**
     * 目前查詢的指令
     */
    protected String pageCommand;
    protected boolean isCommandChanged;
    protected boolean hasPendingReload;
    protected String accountType;

    protected AccountWebView accountWebView;


    protected int subCurrently;
    protected int subCount;

    protected boolean alwaysShowQuery;

    public static final int MSG_STOP_RELOAD = 16;
    public static final int MSG_SHOW_PROGRESS = 30;

    private boolean isReloadRunnableRunning;

    private final Runnable mReloadRunnable;

    private UserInfo lastAccountInfo;
    private UserDetailInfo lastAccountDetailInfo;

    private String CAP;
    protected UserGroup userGroup;
    protected AccountPageInfoHelper.PageInfo pageInfo;

    /**
     * An empty message for TList pages makes sendSubPageCommand show the default progress text. A
     * null message shows no progress dialog at all.
     */
    public boolean subStart(String command, String page_source_command, boolean isTlist) {
        String msg = null;

        if (isTlist) {
            msg = "";
        }

        return sendSubPageCommand(command, msg, isTlist);
    }

    /**
     * 查詢 AccountWebView click 事件產生的指令
     */
    class OnQueryButtonClickListener implements View.OnClickListener {

        AccountWebView accountWebView;
        String command;
        String key;
        boolean initView;
        boolean keepCommand;

        public OnQueryButtonClickListener(AccountWebView accountWebView, String key, String command, boolean keepCommand) {
            this.accountWebView = accountWebView;
            this.keepCommand = keepCommand;
            this.key = key;
            this.command = command;
            initView = false;
        }

        /**
         * Stops any running active-message reload before starting a new query, so the reload does
         * not resend the old command over the new one.
         */
        @Override
        public void onClick(View v) {

            if (accInfo.isACTIVE_POP_MSG()) {
                stopActiveMsgReload();
            }
            isCommandChanged = keepCommand == true ? false : true;
            // Resets activeMsgIndex so that the next sendSubPageCommand call shows its progress
            // dialog again.
            activeMsgIndex = 0;

            // Before the view is initialised the query runs directly. After that the command is
            // handed to the handler as message 3.
            if (!initView) {
                accountWebView.setRELOAD(true);
                executeQuery(key, command, null, this.command);
            } else {
                handler.sendMessage(handler.obtainMessage(3, this.command));
            }
        }

        public void setInitView(boolean initView) {
            this.initView = initView;
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    private Callback mCallback;

    protected int activeMsgIndex;

    protected Handler handler;

    public boolean sendSubPageCommand(String command, String msg) {
        return sendSubPageCommand(command, null, msg, accInfo.getTPProdID());
    }

    public boolean sendSubPageCommand(String command, byte[] photoContent, String message, String accountName) {
        return sendSubPageCommand(command, photoContent, message, accountName, false);
    }

    /**
     * 組通訊指令
     *
     * @param command          通訊指令
     * @param isATTACH         是否為交易指令(含 W2003 的指令一律視為交易指令)
     */
    public boolean sendSubPageCommand(String command, byte[] photoContent, final String message, final String accountName, final boolean isATTACH) {
        AccountWebView.AccountWebViewCallback.TPCommandParameter parameter = new AccountWebView.AccountWebViewCallback.TPCommandParameter(
                command, message, accountName);
        parameter.isTradeCommand = isATTACH;
        // Any command containing W2003 is sent as a trade command, even when isATTACH is false.
        // This keeps it from replacing pageCommand.
        if(command.contains("W2003"))
            parameter.isTradeCommand = true;
        parameter.photoContent = photoContent;

        return sendSubPageCommand(parameter);
    }

    public boolean sendSubPageCommand(String key, String command, String message) {
        AccountWebView.AccountWebViewCallback.TPCommandParameter parameter =
            new AccountWebView.AccountWebViewCallback.TPCommandParameter(command, message, accInfo.getTPProdID());
        parameter.key = key;

        return sendSubPageCommand(parameter);
    }

    public boolean sendSubPageCommand(String command, String msg, boolean isTlist) {
        return sendSubPageCommand(command, null, msg, accInfo.getTPProdID());
    }


    public boolean sendSubPageCommand(String command, String msg, boolean isTlist, boolean isContainAPPID) {
        return sendSubPageCommand(command, null, msg, accInfo.getTPProdID(), isTlist);
    }
        /**
         * Returns true only when the command is routed to executeQuery. An empty command returns
         * false, and so does a sent command, because the reply arrives later in the callback.
         */
        public boolean sendSubPageCommand(
            final AccountWebView.AccountWebViewCallback.TPCommandParameter parameter) {

        String command = parameter.command;
        final String message = parameter.message;
        final byte[] photoContent = parameter.photoContent;
        final boolean isATTACH = parameter.isTradeCommand;
        final String accountName = parameter.type;
        final boolean hasMsg = message != null;
        final String forwardServer = parameter.forwardServer;
        final boolean showQuery = parameter.webBtnShowAccountDialog;
        alwaysShowQuery = showQuery;

        if (accInfo.isACTIVE_POP_MSG()) {
            stopActiveMsgReload();
        }

        Logger.debug("AccountsDetail::sendSubPageCommand2(" +
                "[command=" + command +
                "][msg=" + message +
                "][type=" + accountName +
                "][forwardServer=" + forwardServer + "])");

        if (TextUtils.isEmpty(command)) {
            return false;
        }

        // 以 [ 或 { 開頭且帶 key 的指令改走 executeQuery
        if ((command.startsWith("[") ||
                command.startsWith("{"))) {

            String key = parameter.key;
            if (!TextUtils.isEmpty(key)) {
                executeQuery(key, command, null, null);
    			return true;
            }
        }

        // The web progress is shown only for the first sub-request, where count is 0, so follow-up
        // requests do not restart it.
        if (accountWebView != null && parameter.count == 0) {
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }

        // The UST value is updated before the prefix is stripped, so the updated value is carried
        // into sendCommand.
        if (!TextUtils.isEmpty(command) && command.contains("UST=")) {
            command = AccountsV2UsingOneListView.updateUST(command);
        }

        // 去掉指令前面以 ] 或 } 結尾的部分
        String sendCommand;
        // The prefix up to the first "]" is checked before "}". "[abc]CMD" and "{x}CMD" both
        // become "CMD". When both brackets are present, the first "]" decides the cut.
        if (command.indexOf("]") != -1){
            sendCommand = command.substring(command.indexOf("]") + 1);
        } else if (command.indexOf("}") != -1) {
            sendCommand = command.substring(command.indexOf("}") + 1);
        } else {
            sendCommand = command;
        }

        // 指令含 0x02 時替換其中的變數
        if (command.indexOf(0x02) > -1) {
            // The 0x02 test looks at the full command, but the variables are replaced only in the
            // stripped sendCommand.
            sendCommand = AccountDetailHelper.replaceCommandVariable(activity, sendCommand, null, null);
        }

        // Only non-trade commands can update pageCommand, and only when the web view already has a
        // reload command that differs from this one.
        if (!isATTACH) {
            String temp_page_reload_command = accountWebView.getReloadCommand();

            if (!TextUtils.isEmpty(temp_page_reload_command) && !temp_page_reload_command.equals(sendCommand)) {
                Logger.debug("AccountsDetail:sendSubPageCommand() == accountWebView.getReloadCommand()=" +
                        temp_page_reload_command + ";; sub_temp=" + sendCommand);

                pageCommand = sendCommand;
            }
        }

        // Sending a new command cancels a pending MSG_STOP_RELOAD, so a stop scheduled for the
        // previous page cannot act on this one.
        if (hasPendingReload) {
            hasPendingReload = false;
            if (handler.hasMessages(MSG_STOP_RELOAD)) {
                handler.removeMessages(MSG_STOP_RELOAD);
            }
        }

        // A null message means no progress dialog. An empty message shows the default text. With
        // activeMsgIndex at 1 no dialog is shown at all.
        if (activeMsgIndex != 1 && hasMsg) {
            if (TextUtils.isEmpty(message)) {
                tpLibAdapter.TLHelper.showProgressDialog("進入功能頁面中...");
            } else {
                tpLibAdapter.TLHelper.showProgressDialog(message);
            }
        }

        String TPSERVER;
        // Without a forwardServer the telegram goes to server "p".
        if (TextUtils.isEmpty(parameter.forwardServer)) {
            TPSERVER = "p";
        } else {
            TPSERVER = parameter.forwardServer;
        }

        // This uses the singleton's product ID rather than parameter.type.
        PublishTelegram.getInstance().send(TPSERVER, "TP_SERVER", ACCInfo.getInstance().getTPProdID(), sendCommand, photoContent, new ICallback()
        {

            @Override
            public void callback(TelegramData data)
            {
                if ( data.isSuccess() )
                {
                    TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, data);
                    if (tpTelegramData != null) {
                        // Only APPFEX replies copy the sub-request count and position from the
                        // request parameter.
                        if (!TextUtils.isEmpty(tpTelegramData.funcID) && tpTelegramData.funcID.equals("APPFEX")) {
                            subCount = parameter.count;
                            subCurrently = parameter.currently;
                        }

                        Logger.debug("AccountsDetail:sendSubPageCommand()::callback()");
                        AccountsDetail.this.callback(tpTelegramData);
                    }
                } else {
                    // On failure the dialog flag, web progress and progress dialog are all reset.
                    // An alert appears only when the reply carries a message.
                    alwaysShowQuery = false;
                    stopWebViewProgress();

                    function.dismissProgressDialog();

                    if ( !TextUtils.isEmpty(data.message) ) {
                        showSimpleAlertDialog(data.message);
                    }
                }
            }

            @Override
            public void callbackTimeout() {
                alwaysShowQuery = false;

                // 逾時則還原為查詢前的帳號
                Parameter pageParameter = AccountsDetail.this.parameter;
                // On timeout the account in use before the query is restored, but only when both
                // the account and its detail were saved. Otherwise the current account stays.
                if (pageParameter.lastAccountInfo != null && pageParameter.lastAccountDetailInfo != null) {
                    userGroup.setMapUserInfo(pageParameter.lastAccountInfo, 0);

                    userGroup.mapCurrentAccount(pageParameter.lastAccountDetailInfo);
                }

                if (function != null) {
                    function.dismissProgressDialog();
                }
            }
        });

        return false;
    }

    @Override
    public void setWebCommand(String[] webCommand) {

        AccountWebCommand accountWebCommand;
        accountWebCommand = accountWebView.accountWebCommand;
        if (accountWebCommand != null) {
            accountWebCommand.getWebCommandObject().obj = webCommand;
        }
    }


    /**
     * funcList rows hold the title in column 0. When column 1 starts with "%", the page title is
     * used instead. funcSelectIndex must point at a valid row whenever funcList is non-empty.
     */
    protected void setupTitle() {
        CAP = pageInfo.caption;
        if (parameter.funcID == 100122) {
            accountType = CAP;
        } else if (parameter.isNewQuery) {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("0") ||
                parameter.queryKind.startsWith("2") ||
                parameter.queryKind.startsWith("6") ||
                parameter.queryKind.startsWith("7")) {
            if (parameter.funcID == 100163) {
                accountType = "線上簽署";
            } else if (parameter.funcID == 100179) {
                accountType = "承銷申購";
            } else if (parameter.funcID == 100187) {
                accountType = "個人資料";
            } else if (parameter.isTlist) {
                // TList pages take their title from the first TLIST entry.
                accountType = ACO.getTLIST()[0][0];
            } else {
                if (parameter.funcList != null && parameter.funcList.length > 0) {
                    accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
                }
            }
        } else if (parameter.queryKind.startsWith("1") ||
                parameter.queryKind.startsWith("3") ||
                parameter.queryKind.startsWith("8")
                ) {
            if (parameter.funcList != null && parameter.funcList.length > 0) {
                accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else if (parameter.queryKind.startsWith("9")) {
            accountType = CAP;
        } else if (parameter.queryKind.startsWith("9")) {
            if (parameter.isTlist) {
                accountType = ACO.getTLIST()[0][0];
            } else {
                accountType = parameter.funcList[parameter.funcSelectIndex][0];
            }
        } else {

            if (parameter.funcList != null && parameter.funcList.length > 0) {
                accountType = parameter.funcList[parameter.funcSelectIndex][1].startsWith("%") ? parameter.pageTitle : parameter.funcList[parameter.funcSelectIndex][0];
            }
        }

        // The caption is never left null. It falls back to "" when no branch set a title.
        if (accountType == null) {
            accountType = "";
        }

        pageInfo.caption = accountType;
    }

    protected void showSimpleAlertDialog(final String message) {
        // Network callbacks call this, so the dialog is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    private void showSimpleAlertDialog(final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, title, message).show();
            }
        });
    }

    public void showStock(STKItemArray stkItemArray, String shortName, String stockCode) {
        if (accountWebView != null && stkItemArray != null) {
            // The JavaScript callback runs on its own thread. Nothing runs without a web view or
            // stock data.
            Thread thread = new Thread(new JavaScriptCallBackRunnable(stkItemArray, shortName, stockCode));
            thread.start();
        }

    }

    protected void stopActiveMsgReload() {
        isReloadRunnableRunning = false;
        // Clears the running flag as well as the queued runnable, so an in-flight run can see that
        // it was stopped.
        handler.removeCallbacks(mReloadRunnable);
    }

    protected void stopWebViewProgress() {
        handler.sendEmptyMessage(MSG_RESET_PROGRESS);
    }

}
