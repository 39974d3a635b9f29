/*
 * Loads a user's held-stock list from the trade server and reports progress to an
 * ITradeNotification as Message objects whose what is SENDING, SUCCESS, FAIL or DO_BEHAVIOR.
 * getStockAccount builds candidate MyStockParams from the users in UserGroup according to the
 * Trade3099 setting, shows a picker when there are several, and hands the chosen one to
 * queryStockBackList. That method records the params as lastQueryStockParams and in shared
 * preferences under "MyStockParams", sends a telegram, and on a good reply caches the stock string
 * and maps the queried account as current in UserGroup. preloadMyStockList reads the saved params
 * back through setQueryParams to restore the last query.
 */
package com.drateto.trade.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class MyStockList implements ITradeMyStockList {

    /**
     * Selects how getAvailableStockAccountList builds candidates: one entry per visible
     * sub-account of logged-in users (UseAccount) or one per user id (UseID); value mirrors the
     * Trade3099 integer.
     */
    public enum Mode {
        NotAvailable(0),
        UseAccount(1),
        UseID(2);

        private final int value;

        /**
         * Maps the integer from TPParameters.getTrade3099 to a mode; any value other than 1 or 2,
         * e.g. 0 or 3, gives NotAvailable, which yields an empty candidate list.
         */
        public static Mode create(int aType) {
            if (aType == 1)
                return UseAccount;
            else if (aType == 2)
                return UseID;
            else
                return NotAvailable;
        }

        Mode(int aValue) {
            value = aValue;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Message.what codes sent to the notification listener: SENDING carries the outgoing telegram
     * string, SUCCESS the stock string, FAIL an error text and DO_BEHAVIOR a Bundle.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int SENDING = 3;
    public static final int DO_BEHAVIOR = 5;

    protected ACCInfo accInfo;
    protected Context context;
    protected DratetoDialog dialog;
    private ITradeNotification notification;
    private Handler uiHandler;
    private Thread mUiThread;
    /**
     * Set by queryStockBackList and setQueryParams; preloadMyStockList treats null as meaning no
     * query has been restored yet.
     */
    private MyStockParams lastQueryStockParams;

    /**
     * Static, so it is shared by all instances; each path of the reply callback (success,
     * check-code failure, gateway error and timeout) sets it back to false.
     */
    protected static volatile boolean isDataLoading = false;

    /**
     * Stock string from the last successful reply, or an empty string when that reply carried
     * none; null before any reply and after clearStocks.
     */
    private String stocks;

    public MyStockList(Context context, ITradeNotification notification) {
        this.context = context;
        this.accInfo = ACCInfo.getInstance();
        this.notification = notification;
        // The handler and the thread both come from the main looper so runOnUiThread can compare
        // the calling thread and post only when off the main thread.
        uiHandler = new Handler(Looper.getMainLooper());
        mUiThread = Looper.getMainLooper().getThread();
    }

    /**
     * Delivers FAIL with the message text on the main thread; does nothing when no listener was
     * supplied.
     */
    private void notifyError(final String msg) {
        if (notification != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message m = Message.obtain();
                    m.what = FAIL;
                    m.obj = msg;
                    MyStockList.this.notification.notification(m);
                }
            });
        }
    }

    @Override
    public void clearStocks() {
        stocks = null;
    }

    /**
     * Runs the action at once when already on the main thread and otherwise queues it on the main
     * looper, so listener callbacks run on the main thread in both cases.
     */
    void runOnUiThread(
            Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            uiHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * The tapped position indexes straight into accounts, so the description array must keep the
     * same order as the list.
     */
    protected void showAccountListDialog(final List<MyStockParams> accounts) {
        String[] contentDescriptArray = MyStockParams.getContentDescriptArray(accounts);

        dialog = DialogUtility.showMenuAlertDialog(context, contentDescriptArray, ACCInfo.getMessage("BACK_LIST_TITLE"), true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // When CommonInfo.alwaysPutExtra is set, the listener first gets a DO_BEHAVIOR
                // Bundle whose groupID joins type, branch and account, e.g. "S" + "1234" + "567"
                // gives "S1234567", before the query starts.
                if (CommonInfo.alwaysPutExtra) {
                    Bundle savedInstanceState = new Bundle();
                    savedInstanceState.putString("FunctionEvent", "CustomFinanceListManager");
                    savedInstanceState.putString("groupID", accounts.get(arg2).accountType + accounts.get(arg2).branchId + accounts.get(arg2).account);
                    Message msg = Message.obtain();
                    msg.what = DO_BEHAVIOR;
                    msg.obj = savedInstanceState;

                    notification.notification(msg);
                }

                queryStockBackList(accounts.get(arg2), false);
                // dialog is the field assigned from showMenuAlertDialog above, so this dismisses
                // the menu that produced the click.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public MyStockParams getLastQueryStockParams() {
        return lastQueryStockParams;
    }

    @Override
    public void getStockAccount() {
        Logger.debug("MyStockList::getStockAccount()");

        TPParameters parameter = TPParameters.getInstance();
        int tradeMode = parameter.getTrade3099();

        UserGroup userGroup = UserGroup.getInstance();
        List<UserDetailInfo> userList = userGroup.getAllAccountList();
        if (userList.size() == 0) {
            notifyError(ACCInfo.getMessage("NO_BACK_LIST_ACCOUNT"));
        } else {
            List<MyStockParams> accounts = getAvailableStockAccountList(Mode.create(tradeMode));
            if (accounts.isEmpty()) {
                notifyError(ACCInfo.getMessage("NO_BACK_LIST_ACCOUNT"));
                // This return also covers NotAvailable mode, since that mode builds no candidates.
                return;
            }

            // Both branches behave the same; a Trade3099 value other than 1 or 2 cannot reach here
            // because its candidate list is empty.
            if (tradeMode == Mode.UseAccount.value()) {
                if (accounts.size() > 1) {
                    showAccountListDialog(accounts);
                } else {
                    queryStockBackList(accounts.get(0), false);
                }
            } else if (tradeMode == Mode.UseID.value()) {
                if (accounts.size() > 1) {
                    showAccountListDialog(accounts);
                } else {
                    queryStockBackList(accounts.get(0), false);
                }
            }
        }
    }

    @Override
    public String getStocks() {
        return stocks;
    }

    @Override
    public boolean isTrade3099() {
        // Any positive value counts, so 3 reports true even though Mode.create maps it to
        // NotAvailable.
        return TPParameters.getInstance().getTrade3099() > 0;
    }

    @Override
    public String preloadMyStockList(String myStockListOfProduct) {
        String myStock = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        if (myStock.equals("MyStock") && getLastQueryStockParams() == null) {
            SharePreferenceManager nMgr = new SharePreferenceManager(context);
            nMgr.loadPreference();

            String myStockParams = nMgr.getString("MyStockParams", "");
            if(TextUtils.isEmpty(myStockParams)) {
                DBUtility.saveData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, myStockListOfProduct);
                return myStockListOfProduct;
            }

            setQueryParams(myStockParams);
            if (getLastQueryStockParams() == null) {
                DBUtility.saveData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, myStockListOfProduct);
                return myStockListOfProduct;
            }
            String userId = getLastQueryStockParams().id;
            // The key comes from TradeImpl.account for the same user id instead of being kept from
            // the saved string.
            if (TradeImpl.account.hasUser(userId)) {
                getLastQueryStockParams().key = TradeImpl.account.getKey(userId);
            } else {
                com.drateto.network.Logger.L("=====>庫存報價用戶不存在或未登入!!");
                nMgr.remove("MyStockParams");
                DBUtility.saveData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, myStockListOfProduct);
                return myStockListOfProduct;
            }
        }
        return myStock;
    }

    @Override
    public void queryStockBackList(final MyStockParams params, boolean isRefresh) {
        Logger.debug("MyStockList queryStockBackList() == isRefresh=" + isRefresh + " ;isDataLoading=" + isDataLoading);

        if (!isDataLoading) {
            isDataLoading = true;
        }
        // Recorded before sending, so getLastQueryStockParams and the saved preference reflect
        // this request even if it later fails or times out.
        lastQueryStockParams = params;

        SharePreferenceManager nMgr = new SharePreferenceManager(context);
        nMgr.loadPreference();
        // Saved with params.toString(); setQueryParams parses it back with
        // MyStockParams.instanceOf, so those two formats must stay compatible.
        nMgr.putString("MyStockParams", params.toString());

        final String serverData = TPTelegram.getQueryStockBackListCommand(
                params.id, params.password, params.accountType, params.branchId,
                params.account,
                params.key, CommonInfo.getSN(),
                accInfo.getClientIP(),
                PhoneInfo.imei,
                CommonUtility.getMargin()
        );
        // The server name stays "p" unless IPX routing resolves a non-empty name for the function
        // id plus the bracketed account type, e.g. funcId + "[S]".
        String prodName = "p";

        if (NetworkManager.getInstance().hasIPX()) {
            String groupID = NetworkManager.getInstance().getFuncId(serverData)
                    + "[" + params.accountType + "]";
            prodName = NetworkManager.getInstance().checkServerName(groupID);
            if (TextUtils.isEmpty(prodName)) {
                prodName = "p";
            }
        }

        PublishTelegram.getInstance().send(
                prodName,
                "TP_SERVER", accInfo.getTPProdID(), serverData, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        // Both codes zero means the gateway delivered a reply; anything else is
                        // reported with data.message.
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            new TPParse();
                            TPTelegramData tel = TPParse.parseTelegram(context, data);

                            // A failed check code clears the stored server check code, reports an
                            // error and returns without touching stocks.
                            if (!TPUtil.checkCode(tel)) {
                                accInfo.ServerCHKCODE = "";
                                notifyError(ACCInfo.getMessage("CHECKCODE_ERROR_MSG"));
                                isDataLoading = false;

                                return;
                            }

                            if (notification != null) {
                                // Updated only when a listener exists, and on the callback thread
                                // before posting, so getStocks may return the new value before
                                // SUCCESS reaches the listener.
                                stocks = tel.stocks[1] != null ? tel.stocks[1] : "";

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message m = Message.obtain();
                                        m.what = SUCCESS;
                                        m.obj = stocks;
                                        notification.notification(m);

                                        // Uses the params captured when the query was sent, not
                                        // lastQueryStockParams at the time the runnable runs.
                                        String queryType = params.accountType;
                                        // Maps the account type letter to a UserGroup user type: S
                                        // 0, F 1, G 2, E 3, I 6; any other type, including "NO"
                                        // from UseID mode, leaves -1 and skips the account
                                        // mapping.
                                        int userType = -1;
                                        if (queryType.equals("S")) {
                                            userType = 0;
                                        } else if (queryType.equals("F")) {
                                            userType = 1;
                                        } else if (queryType.equals("G")) {
                                            userType = 2;
                                        } else if (queryType.equals("E")) {
                                            userType = 3;
                                        } else if (queryType.equals("I")) {
                                            userType = 6;
                                        }

                                        if (userType != -1) {
                                            UserGroup userGroup = UserGroup.getInstance();
                                            UserInfo info = userGroup.getMapUserInfo();

                                            userGroup.mapUser(userType, params.branchId, params.account);

                                            List<UserDetailInfo> accounts = userGroup.getTotalUnhideenAccountList(context, userType);
                                            UserDetailInfo thisAccount = null;
                                            if (accounts != null && accounts.size() > 0) {
                                                // The loop has no break, so when several unhidden
                                                // accounts match the branch and account, the last
                                                // match wins.
                                                for (int i = 0; i < accounts.size(); ++i) {
                                                    UserDetailInfo temp = accounts.get(i);
                                                    if (temp.getBID().equals(params.branchId)
                                                            && temp.getAC().equals(params.account)) {
                                                        thisAccount = temp;
                                                    }
                                                }
                                            }

                                            // The current account changes only when the queried
                                            // account is found among the unhidden accounts of that
                                            // type.
                                            if (thisAccount != null) {
                                                userGroup.mapCurrentAccount(userType, thisAccount);
                                                info.mapAccount(thisAccount);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            notifyError(data.message);
                        }
                        isDataLoading = false;
                    }

                    @Override
                    public void callbackTimeout() {
                        // A timeout reports an error and releases the loading flag; stocks and the
                        // current account stay as they were.
                        notifyError(ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        isDataLoading = false;
                    }
                }
        );

        // Tells the listener the raw telegram string that was handed to send.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message m = Message.obtain();
                m.what = SENDING;
                m.obj = serverData;
                if (notification != null) {
                    notification.notification(m);
                }
            }
        });
    }

    /**
     * Builds candidates in user order. UseAccount takes only logged-in users and adds one entry
     * per sub-account that is not hidden and whose type is allowed; UseID adds one entry per user
     * regardless of login, with type "NO", empty branch and account, and the id as label.
     * NotAvailable returns an empty list.
     */
    private List<MyStockParams> getAvailableStockAccountList(Mode mode) {
        UserGroup userGroup = UserGroup.getInstance();
        TPParameters var = TPParameters.getInstance();

        List<MyStockParams> accounts = new ArrayList<>();
        List<UserInfo> userList = userGroup.getAllUserList();
        switch (mode) {
            case UseAccount:
                for (int i = 0; i < userList.size(); i++) {
                    final UserInfo userInfo = userList.get(i);
                    if (userInfo.isLogin()) {
                        List<UserDetailInfo> infos = userInfo.getAllScFcUserList();
                        String targetAccounts = "ALL";
                        // With Trade3099 equal to 1 and an LST3099 value, the allowed types come
                        // from that string and all accounts are scanned; the check is a substring
                        // test, so an LST3099 of "SF" admits types "S" and "F".
                        if (var.getTrade3099() == 1 && var.getLST3099() != null) {
                            targetAccounts = var.getLST3099();
                            infos = userInfo.getAllAccountList();
                        }
                        for (int j = 0; j < infos.size(); j++) {
                            UserDetailInfo subInfo = infos.get(j);
                            boolean hasTargetAccount = targetAccounts.equals("ALL") || targetAccounts.contains(subInfo.getTYPE());
                            if (!hasTargetAccount || subInfo.getHiddenStatus().equals("Y")) {
                                continue;
                            }

                            MyStockParams params = new MyStockParams(userInfo.getKEY());
                            params.accountType = subInfo.getTYPE();
                            params.id = userInfo.getID();
                            params.branchId = subInfo.getBID();
                            params.account = subInfo.getAC();
                            params.password = userInfo.getPWD();
                            StringBuffer contentDescript = new StringBuffer();
                            // The label is built only when LST3099 is unset or contains this type;
                            // otherwise contentDescript is not set here. Types other than S, F, G
                            // and E get only the spacing and display name.
                            if (var.getLST3099() == null || (var.getLST3099() != null && var.getLST3099().contains(params.accountType))) {
                                if (params.accountType.equals("S")) {
                                    contentDescript.append(ACCInfo.getMessage("STOCK_NAME"));
                                } else if (params.accountType.equals("F")) {
                                    contentDescript.append(ACCInfo.getMessage("FO_NAME"));
                                } else if (params.accountType.equals("G")) {
                                    contentDescript.append(ACCInfo.getMessage("GO_NAME"));
                                } else if (params.accountType.equals("E")) {
                                    contentDescript.append(ACCInfo.getMessage("EO_NAME"));
                                }
                                params.contentDescript = contentDescript.append("  ").append(subInfo.getUserShowName(userInfo.getName())).toString();
                            }
                            accounts.add(params);
                        }
                    }
                }
                break;
            case UseID:
                for (int i = 0; i < userList.size(); i++) {
                    final UserInfo userInfo = userList.get(i);
                    MyStockParams params = new MyStockParams(userInfo.getKEY());
                    params.accountType = "NO";
                    params.id = userInfo.getID();
                    params.branchId = "";
                    params.account = "";
                    params.password = userInfo.getPWD();
                    params.contentDescript = userInfo.getID();
                    accounts.add(params);
                }
                break;
        }
        return accounts;
    }

    @Override
    public void setQueryParams(String params) {
        MyStockParams retrieved = MyStockParams.instanceOf(params);
        if (!TextUtils.isEmpty(retrieved.key)) {
            lastQueryStockParams = retrieved;
        }
    }

}
