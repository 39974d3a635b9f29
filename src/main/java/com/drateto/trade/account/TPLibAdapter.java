/*
 * Connects the securities login library to the host activity through one process-wide adapter. The
 * adapter implements the library's TPLib and CA callback interfaces and hands out ready-made
 * helper objects that the library calls back into: TLHelper drives the login flow,
 * fingerTouchHelper handles biometrics, and GetTPFileNotification and GetTPFileTelegramSender
 * handle server lookup and file download. Network traffic goes through the NetworkManager
 * singleton. Its receiver feeds TPMessage, and the status of server "p" starts the login and
 * triggers the resend of subscriptions. Screens open when a FunctionType/FunctionEvent Bundle is
 * passed to the activity's IFunction. UI work is moved to the main thread with runOnUiThread or a
 * main-looper handler.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.loginflow.FlowAssist;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.GetTPFiles;
import com.drateto.loginflow.GetTPServer;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.HttpData;
import com.drateto.network.ICallback;
import com.drateto.network.IHttpCallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.IReceiver;
import com.drateto.network.DratetoHttpGet;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.network.ThreadPoolManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.model.TPLoginWrapper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ChangePWD;
import com.drateto.securities.phone.login.IChangePwd;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.helper.CAHelper;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.model.PluginProxy;
import com.drateto.trade.setup.BiometricUtility;
import com.drateto.trade.setup.FingerprintUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.ITradeLoginCallBack;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Holds login state shared by every helper object below. The anonymous helpers read activity,
 * function, accInfo and isTPLogin through the outer instance, so they all see the same values.
 */
public class TPLibAdapter implements ICACallBack,
        AccountDialog.AccountDialogListener, TPLib {
    /**
     * The single adapter, created lazily by getInstance. Because all helpers belong to it, fields
     * such as isTPLogin, tmpValue and tpLogin are process-wide.
     */
    private static TPLibAdapter instance;

    /**
     * Fallback target for message 6 of doTPLoginUI, used only when tpFunction is null.
     */
    private ITradeLoginCallBack loginCallBack;
    /**
     * First choice for message 6 of doTPLoginUI; set through setTPFunction.
     */
    private ITPFunction tpFunction;
    private Activity activity;
    private AccountDialog accountDialog;
    private AccountsObject accountsObject;
    private TPMessage tpMessage;
    /**
     * Message text table loaded in the constructor; read for the "p" reconnect-failure text and
     * the file-download timeout toast.
     */
    private java.util.Properties messageProperties;
    private ExecOrderHelper execOrderHelper;
    /**
     * Becomes true once the first successful "p" connection has notified the login flow, so later
     * reconnects do not notify again. It is cleared by stopConnect (multi-securities only),
     * setIsTPLogin and tradeLogout.
     */
    private boolean isTPLogin = false;
    /**
     * Cached ACCInfo singleton; startConnect and publishTPCommand reassign it from
     * ACCInfo.getInstance before use.
     */
    private ACCInfo accInfo;
    /**
     * Login object stored by showSecuritiesLoginView when a custom login screen is used;
     * doTPLoginUI sets it back to null on message 6.
     */
    public TPLogin tpLogin;
    /**
     * Optional overrides. When they are null, getTpLoginAction, getCaOrderCallback and
     * getCaOrderStatus fall back to the activity.
     */
    public TPLoginAction tpLoginAction;
    public ICAHelper caHelper;
    public ICAOrder.OnCAOrderCallback caOrderCallback;
    public ICAOrder.OnCaOrderStatus caOrderStatus;
    private IFunction function;
    /**
     * Scratch value the login library stores and reads back through setTmpValue and getTmpValue;
     * nothing else here touches it.
     */
    private Object tmpValue;
    /**
     * ITPLoginHelper handed to TPLogin. Many members are empty or return fixed values; the rest
     * delegate to the outer adapter, NetworkManager, FlowManager or the activity.
     */
    public ITPLoginHelper TLHelper = new ITPLoginHelper() {
        // 連線 p 主機失敗時的重連次數
        private int reconnectCount;

        @Override
        public void CheckMODEL() {

        }

        @Override
        public void setVersionType(boolean b) {

        }

        @Override
        public void assignCAMODE(boolean b) {

        }

        @Override
        public void clearAllSecuritiesSettingValues() {

        }

        @Override
        public void AUURLtohOrder(boolean b) {
            // Forwards to AccountUtility with the outer activity and CA helper; the boolean is
            // passed through unchanged.
            AccountUtility.URLtohOrder(TPLibAdapter.this.activity,
                    TPLibAdapter.this.caHelper, b);
        }

        @Override
        public void setCSTel(String s) {

        }

        @Override
        public void CallESUNBANK(ITPView itpView) {

        }

        @Override
        public void setOrderTel(String s) {

        }

        @Override
        public void setStartFlow() {
            // Marks flow stage 6 as started; isStartFlow below tests stage 5, not 6.
            FlowManager.getInstance().setStartFlow(6);
        }

        @Override
        public void GetTPServer(String prodID, TPLogin.IGetServerListener getServerListener) {
            // The sender is installed before GetTPServer runs so that its file and HTTP requests
            // go through GetTPFileTelegramSender.
            FlowManager.getInstance().setTelegramSender(GetTPFileTelegramSender);
            // The IGSHelper lets GetTPServer read the multi-securities and manual-server flags and
            // store the client IP it learns, all in shared singletons.
            GetTPServer m_GetTPServer = new GetTPServer(getMyActivity(), prodID,
                    new GetTPServer.IGSHelper() {
                        @Override
                        public boolean isMultiSecurities() {
                            return ACCInfo.getInstance().isMultiSecurities();
                        }

                        @Override
                        public void setClientIP(String clientIP) {
                            ACCInfo.getInstance().setClientIP(clientIP);
                        }

                        @Override
                        public boolean isManualServerIP() {
                            return CommonInfo.isManualServerIP;
                        }
                    });

            // Only the TPBackData overload forwards. It copies the four fields into the library's
            // GetServerBackData, so TPLogin never sees GetTPServer's own type.
            m_GetTPServer.setFlowGetServerListener(new GetTPServer.IGetTPServerListener() {
                @Override
                public void onGetServerNotify(int i, GetTPServer.BackData backData) {

                }

                @Override
                public void onGetServerNotify(int i, GetTPServer.TPBackData tpBackData) {
                    TPLogin.GetServerBackData serverBackData = new TPLogin.GetServerBackData();
                    serverBackData.httpsUrl = tpBackData.httpsUrl;
                    serverBackData.ip = tpBackData.ip;
                    serverBackData.serverMessage = tpBackData.serverMessage;
                    serverBackData.errorMessage = tpBackData.errorMessage;
                    getServerListener.onGetServerNotify(i, serverBackData);
                }
            });

            // Runs on the thread pool, so getServerListener is called from a worker thread rather
            // than the UI thread.
            ThreadPoolManager.execute(m_GetTPServer);
        }

        @Override
        public void onTpLoginAction(int i, TPLoginAction.Status status, Object o) {
            // When no login action is found, either in the field or on the activity, the event is
            // dropped.
            if (null != getTpLoginAction()) {
                TPLoginAction tpLoginAction = getTpLoginAction();
                // Only loginCallbackFinish goes to onLoginCallbackFinish, which takes no status.
                // Every other status, loginCallback included, goes to onLoginCallback.
                switch (status) {
                    case loginCallback:
                        tpLoginAction.onLoginCallback(i, status, o);
                        break;
                    case loginCallbackFinish:
                        tpLoginAction.onLoginCallbackFinish(i, o);
                        break;
                    default:
                        tpLoginAction.onLoginCallback(i, status, o);
                        break;
                }
            }
        }

        @Override
        public void onLoginUserInfoSetup(UserInfo userInfo) {
            if (null != getTpLoginAction()) {
                getTpLoginAction().onLoginUserSetup(userInfo);
            }
        }

        @Override
        public void notifySecuritiesManage() {
            // Without a notifyLoginFunction, the global isLoginInTelecom flag records whether
            // UserGroup holds at least one user; a null list counts as none.
            if (null == notifyLoginFunction) {
                if ((null != UserGroup.getInstance().getAllUserList()) && (UserGroup.getInstance().getAllUserList().size() != 0)) {
                    CommonInfo.isLoginInTelecom = true;
                } else {
                    CommonInfo.isLoginInTelecom = false;
                }
            } else {
                notifyLoginFunction.multiNotifyLogin();
            }
        }

        @Override
        public void callTelOrder(String s) {

        }

        @Override
        public void CheckWatchAccountDoesNotMatchWithPhone(String s) {
            ((ITradeDrateto) getActivity()).CheckWatchAccountDoesNotMatchWithPhone(s);
        }

        @Override
        public boolean handlerLoginCheckCaStatus(Message msg, Object ca) {
            // Both CA checks delegate to the outer adapter, which returns false when no login
            // action is available.
            return handlerCaStatus(msg, ca);
        }

        @Override
        public boolean checkCaStatusAfterLoginSuccess(@NonNull Context context, TPLoginCallback callback) {
            return checkCaStatus(context, callback);
        }

        @Override
        public void GetTPFilesWithPid(String prodID) {
            // Same sender setup as GetTPServer. GetTPFiles reports progress through
            // GetTPFileNotification, which turns it into doTPLoginUI messages.
            FlowManager.getInstance().setTelegramSender(GetTPFileTelegramSender);
            new GetTPFiles(getMyActivity(),
                    GetTPFileNotification,
                    CommonInfo.settingDirectory,
                    prodID).init();
        }

        @Override
        public void changeView(String viewClassName, ITPView view, String[] arg) {
            // Only the two account-editor names open a screen, with Back set to false in the
            // config; any other view name is ignored.
            if (TextUtils.equals(viewClassName, "AccountEditor") || TextUtils.equals(viewClassName, "EDIT_ACCOUNT")) {
                Bundle config = new Bundle();
                Bundle data = new Bundle();

                data.putString("FunctionType", "EventManager");
                data.putString("FunctionEvent", "AccountEditor");

                config.putBoolean("Back", false);
                data.putBundle("Config", config);
                function.doFunctionEvent(data);
            }
        }

        @Override
        public boolean sendSecuritiesLoginTelegram() {
            Logger.debug("TPLibAdapter:ITPLoginHelper:sendSecuritiesLoginTelegram()");
            if (TPLibAdapter.this.activity instanceof ITradeDrateto) {
                boolean hasPlugin = ((ITradeDrateto) TPLibAdapter.this.activity).checkPlugable("CustomTpLogin");
                // Returns false unless the activity is an ITradeDrateto with the "CustomTpLogin"
                // plugin and the current fragment is a PluginProxy. In that case the plugin's own
                // result is returned.
                if (hasPlugin) {
                    Fragment fragment = function.getCurrentFragment();
                    if (fragment instanceof PluginProxy) {
                        PluginProxy pluginProxy = (PluginProxy) fragment;
                        return pluginProxy.sendLoginTelegram();
                    }
                }
            }

            return false;
        }

        @Override
        public void appendIP(String serverName, String ip) {
            // Registers the IP under the server name in NetworkManager; the single-argument
            // overload below is empty, so only named servers are recorded.
            NetworkManager.getInstance().addServerIP(serverName, ip);
        }

        @Override
        public void appendIP(String ip) {
        }

        @Override
        public void showDialogMessage(String dailogType, final String msg) {
            // The dialog is built inside runOnUiThread because this may be called from network
            // threads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // DIALOG_EXIT shows a non-cancelable dialog whose button ends the process
                    // through doExit; any other type shows a plain alert.
                    if (dailogType.equals("DIALOG_EXIT")) {
                        DialogUtility.showSimpleAlertDialog(activity, msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doExit();
                            }
                        }, false).show();
                    } else {
                        showSimpleAlertDialog(msg);
                    }
                }
            });

        }

        @Override
        public void connectOSF() {
            // Connects the servers whose names match the IP pattern when the user has overseas
            // accounts. String.matches tests the whole name, so only three-character names such as
            // IPB match; IPB2 does not.
            NetworkManager nm = NetworkManager.getInstance();
            int i;
            String sn;
            boolean osfConnected = false;
            ArrayList<String> tpServers = nm.getTPServerName();
            String[] dontConnectOSFList = TradeImpl.accInfo.getDontConnectOSFList();
            // The loop stops at the first matching server without a socket. osfConnected keeps the
            // state of the last server checked and stays false when no name matches.
            for (i = 0; i < tpServers.size(); i++) {
                if (tpServers.get(i).matches("^IP[A-Za-z0-9]")) {
                    osfConnected = nm.hasSocket(tpServers.get(i));
                    if (!osfConnected) {
                        break;
                    }
                }
            }

            // Connection happens only when there are overseas accounts and the check above found
            // no live IP socket; servers "E" and "e" are connected first.
            if (accInfo.hasOverseasAccounts() && !osfConnected) {
                nm.connect("E");
                nm.connect("e");

                // With no skip list, every matching server is connected and sent the
                // subscribe-accounts command for the current product ID.
                if (dontConnectOSFList == null) {
                    for (i = 0; i < tpServers.size(); i++) {
                        if (tpServers.get(i).matches("^IP[A-Za-z0-9]")) {
                            nm.connect(tpServers.get(i));
                            sn = TradeImpl.account.getSubScribeAccounts();
                            nm.write(TradeImpl.accInfo.getTPProdID(), sn, tpServers.get(i), 1);
                        }
                    }
                } else {
                    // IP servers named in the list are skipped; the other IP servers are
                    // connected and subscribed once each.
                    for (int k = 0; k < tpServers.size(); k++) {
                        String tp = tpServers.get(k);
                        if (tp.matches("^IP[A-Za-z0-9]")) {
                            if (!Arrays.asList(dontConnectOSFList).contains(tp)) {
                                nm.connect(tp);
                                sn = TradeImpl.account.getSubScribeAccounts();
                                nm.write(TradeImpl.accInfo.getTPProdID(), sn, tp, 1);
                            }
                        }
                    }
                }
            }
            // The skip list is cleared on every call, so it applies to a single connectOSF run.
            accInfo.setDontConnectOSFList(null);
        }

        @Override
        public void showMap(String address) {
        }

        @Override
        public void appendHttpUrl(String httpURL) {
        }

        @Override
        public void publishPushTPCommand(String command, String serverName) {
            // Writes through NetworkManager with the current product ID; the one-argument overload
            // below passes a null server name.
            NetworkManager.getInstance().write(accInfo.getTPProdID(), command, serverName, 1);
        }

        @Override
        public void publishPushTPCommand(String command) {
            publishPushTPCommand(command, null);
        }

        @Override
        public void doTPLoginUI(Message msg) {
            Logger.debug("ITPLoginHelper:doTPLoginUI --> " + msg.what);
            // Message codes: 0 sets the flow stage from msg.obj, which must be an Integer; 4 shows
            // and 5 hides the progress dialog; 6 hands off to tpFunction, or else loginCallBack,
            // and drops tpLogin. Other codes do nothing.
            switch (msg.what) {
                case 0:
                    FlowManager.getInstance().setStartFlow((Integer) msg.obj);
                    break;
                case 4:
                    // getInstance returns this same adapter once it exists, so this reaches the
                    // same TLHelper.
                    getInstance(activity).TLHelper.showProgressDialog("");
                    break;
                case 5:
                    getInstance(activity).TLHelper.stopProgressDialog();
                    break;
                case 6:
                    if (tpFunction != null) {
                        tpFunction.doDratetoLogin();
                    } else if (loginCallBack != null) {
                        loginCallBack.doDratetoLogin();
                    }
                    tpLogin = null;
                    break;

            }
        }

        @Override
        public void urlcallappPARAM() {
            // Routes an app-link code to a screen. The parameter is only read by the @-prefixed
            // stock branch and by ussapplyform.
            String code = ACCInfo.getInstance().geturlcallappCode();
            String PARAM = ACCInfo.getInstance().geturlcallappPARAM();

            Logger.debug("urlcallappPARAM == " + code);
            Logger.debug("urlcallappPARAM == " + PARAM);
            Bundle data;

            data = new Bundle();

            // Nothing happens for an empty code or for the code frobots.
            if (!TextUtils.isEmpty(code))
                if (!code.equals("frobots")) {

                    // Because this test comes first, @FBSTAZ reaches its own branch at the end
                    // only when the parameter is empty.
                    if (code.startsWith("@") && !TextUtils.isEmpty(PARAM)) { // 個股代碼
                        AccountDetailHelper.create(function).checkTab(code);
                        AccountDetailHelper.create(function).forward(PARAM, 100121, code);
                    } else if (code.equals("IndexQuotation")) { // 指數
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "IndexQuoteFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("SlideTypeList")) { // 類股
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "TypeQuoteFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("PortfolioQuotation")) { // 自選股
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "FinanceListManager");
                        Bundle cfg = new Bundle();
                        cfg.putBoolean("Custom", true);
                        data.putBundle("Config", cfg);
                        function.doFunctionEvent(data);
                    } else if (code.equals("FutureQuotation")) { // 期貨
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "FutureFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("OptionQuotation")) { // 選擇權
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "OptionFrameList");
                        function.doFunctionEvent(data);
                    } else if (code.equals("HongKongQuotation")) { // 港股
                        // Hong Kong quotes open only when HKType is set and not "0"; otherwise an
                        // alert shows HK_MARKET_DISABLE, or the built-in text when that key is
                        // absent.
                        if (CommonInfo.HKType == null || CommonInfo.HKType.equals("0")) {
                            DialogUtility.showSimpleAlertDialog(activity, CommonUtility.getMessageProperties(activity).getProperty("HK_MARKET_DISABLE", "很抱歉，港股報價暫不開放。")).show();
                        } else {
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "TypeQuoteHK");
                            function.doFunctionEvent(data);
                        }
                    } else if (code.equals("AmericanQuotation")) { // 美股
                        // Same rule as the Hong Kong branch, using USType and the
                        // US_MARKET_DISABLE text.
                        if (CommonInfo.USType == null || CommonInfo.USType.equals("0")) {
                            DialogUtility.showSimpleAlertDialog(activity, CommonUtility.getMessageProperties(activity).getProperty("US_MARKET_DISABLE", "很抱歉，美股報價暫不開放。")).show();
                        } else {
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "TypeQuoteUS");
                            function.doFunctionEvent(data);
                        }
                    } else if (code.equals("EFutureQuotation")) { // 海外期貨
                        // Overseas futures need a user account at index 3; otherwise a toast is
                        // built by formatting OSF_FUNCTION_DISABLE with the OVERSEAS_FUTURES name.
                        if (TradeImpl.account.getUserAccount(3) != null) {
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "OverSeaMenu");
                            function.doFunctionEvent(data);
                        } else {
                            String msg = String.format(CommonUtility.getMessageProperties(activity).getProperty("OSF_FUNCTION_DISABLE"),
                                    CommonUtility.getMessageProperties(activity).getProperty("OVERSEAS_FUTURES", ""));
                            ToastUtility.showMessage(activity, msg);
                        }

                    } else if (code.equals("TradingFunction")) { // 交易功能
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "Accounts");
                        function.doFunctionEvent(data);
                    } else if (code.equals("SmartTrade")) { // 雲端下單
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "MENU_ONLINE");
                        data.putString("HeaderName", "雲端下單");
                        function.doFunctionEvent(data);
                    } else if (code.equals("TWSEAuction")) { // 興櫃拍賣
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "WebAuction");
                        function.doFunctionEvent(data);
                    } else if (code.equals("StockSubscription")) { // 股票申購
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "SubscriptionPrefecture");
                        function.doFunctionEvent(data);
                    } else if (code.equals("WarrantQuotation")) { // 權證
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "StockOption");
                        function.doFunctionEvent(data);
                    } else if (code.equals("AfterHourInfomation")) { // 盤後資訊
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "AfterMarketInfoFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("FinancialNews")) { // 財經新聞
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "NewsFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("SmartQuotation")) { // 智慧選股
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "SmartChooseStock");
                        function.doFunctionEvent(data);
                    } else if (code.equals("WinnerQuotation")) { // 贏家法寶
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "DecisionFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("FundQuotation")) { // 基金
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "FundationInfoFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("ForeignQuotation")) { // 國際梗概
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "InternationalFrame");
                        function.doFunctionEvent(data);
                    } else if (code.equals("NotificationCenter")) { // 通知中心
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "PersonalMessageList");
                        function.doFunctionEvent(data);
                    } else if (code.equals("AlertsCenter")) { // 警示中心
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "AlertConditionSetting");
                        function.doFunctionEvent(data);
                    } else if (code.equals("ElectronicVoting")) { // 電子投票
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "ElecVote");
                        function.doFunctionEvent(data);
                    } else if (code.equals("SystemSetting")) { // 系統設定
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "SystemSettingCustom");
                        function.doFunctionEvent(data);
                    } else if (code.equals("SA") || code.equals("FA") || code.equals("GA")) { // 申辦業務
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "Accounts");
                        Bundle cfg = new Bundle();
                        cfg.putString("DratetoActionCode", code);
                        data.putBundle("Config", cfg);
                        function.doFunctionEvent(data);
                    } else if (code.equals("FBSUS")) { // 美股專區
                        // This zone needs a first user with at least one GC user and a user list
                        // at index 2; otherwise showNoGOAccDialog offers to open a web page.
                        UserInfo userInfo = UserGroup.getInstance().getUser(0);
                        if (userInfo != null && userInfo.getGCUserList().size() > 0 && userInfo.getUserList(2) != null) {
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "FBS_PostWebView");

                            Bundle cfg = new Bundle();
                            cfg.putString("FUTURE_NAME", "FBS_US");
                            cfg.putString("TXID", "FBS_O_01");
                            cfg.putString("PLATFORM", "22");
                            cfg.putString("TITLE", "美股專區");
                            data.putBundle("Config", cfg);
                            function.doFunctionEvent(data);
                        } else {
                            showNoGOAccDialog();
                        }
                    } else if (code.equals("FBSRQ")) { // 美股定期定額
                        // Same account check as FBSUS; only the config values differ.
                        UserInfo userInfo = UserGroup.getInstance().getUser(0);
                        if (userInfo != null && userInfo.getGCUserList().size() > 0 && userInfo.getUserList(2) != null) {
                            Bundle cfg = new Bundle();
                            data.putString("FunctionType", "EventManager");
                            data.putString("FunctionEvent", "FBS_PostWebView");

                            cfg.putString("FUTURE_NAME", "FBSRQ");
                            cfg.putString("TXID", "DCA_O_01");
                            cfg.putString("PLATFORM", "3");
                            cfg.putString("TITLE", "美股定期定額");
                            data.putBundle("Config", cfg);
                            function.doFunctionEvent(data);
                        } else {
                            showNoGOAccDialog();
                        }
                    } else if (code.equals("FBSFUND")) { // 基金專區
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "FBS_PostWebView");

                        Bundle cfg = new Bundle();
                        cfg.putString("FUTURE_NAME", "FBS_FMT");
                        cfg.putString("TXID", "IFUM_O_01");
                        cfg.putString("PLATFORM", "W04");
                        cfg.putString("TITLE", "基金專區");
                        data.putBundle("Config", cfg);
                        function.doFunctionEvent(data);
                    } else if (code.equals("ussapplyform")) { //美股申請通知
                        // PARAM must parse as a URI; its wvprops query parameter is passed through
                        // to the SubBrokerageOrder screen with Back enabled.
                        Uri uri = Uri.parse(PARAM);
                        Bundle config = new Bundle();
                        config.putString("wvprops", uri.getQueryParameter("wvprops"));
                        config.putBoolean("Back", true);
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "SubBrokerageOrder");
                        data.putBundle("Config", config);
                        function.doFunctionEvent(data);
                    } else if (code.equals("@FBSTAZ")) { // TAZ
                        ((TradeFunction) activity).callTAZ();
                    }
                }
        }

        @Override
        public boolean showCaApplyDialog(UserInfo info, CAOrderInfo caOrderInfo, ICACallBack.CAType caType, String ok, int requestCode) {
            // Always false, so no CA apply dialog is shown from this helper.
            return false;
        }

        @Override
        public int getImage(int which) {
            return 0;
        }

        @Override
        public void callTelOrder(String text,
                                 DialogInterface.OnDismissListener listener) {
        }

        @Override
        public String getORDER_TEL() {
            return null;
        }

        @Override
        public String getSERVICE_TEL() {
            return null;
        }

        @Override
        public void setTrail(boolean isPhoneTrail) {
            // Writes the trial flag straight into the shared ACCInfo.
            ACCInfo.getInstance().isTrail = isPhoneTrail;
        }

        @Override
        public void startConnect(final TPLogin.INetworkListener networkListener) {
            // Connects every server whose name does not match the IP pattern used by connectOSF.
            // It then registers a listener under the key TLHelper, which removes itself after the
            // first login notification.
            NetworkManager nm = NetworkManager.getInstance();
            ArrayList<String> tpServerName = nm.getTPServerName();

            for (String tpserverName : tpServerName) {
                if (!tpserverName.matches("^IP[A-Za-z0-9]")) {
                    nm.connect(tpserverName);
                }
            }

            nm.appendNetworkListener("TLHelper", new INetworkListener() {
                @Override
                public void onNetworkStatusChanged(NetworkStatus networkStatus) {
                    Logger.debug("TPLibAdapter:TLHelper->onNetworkStatusChanged(" + networkStatus.serverName + ") : " + networkStatus.status);
                    // Only status changes of server "p" are handled: status 0 means connected and
                    // status 1 asks for a reconnect.
                    if (networkStatus.serverName.equals("p")) {
                        if (networkStatus.status == 0) {//連線成功
                            reconnectCount = 0;
                            // isTPLogin makes the login notification happen once. Later "p"
                            // connections only reset reconnectCount until isTPLogin is cleared
                            // again.
                            if (!isTPLogin) {
                                isTPLogin = true;
                                Message msg = Message.obtain();
                                accInfo = ACCInfo.getInstance();

                                // msg.what is 4 unless connectTPFirst is set or the product ID is
                                // one of the two listed, in which case it is 3; the listener
                                // decides the next login step from it.
                                if (!Properties.getInstance().connectTPFirst
                                        && !accInfo.getTPProdID().equals("ESUN")
                                        && !accInfo.getTPProdID().equals("TSS")) {
                                    msg.what = 4;
                                } else {
                                    msg.what = 3;
                                }
                                networkListener.onNetworkNotify(msg);
                                NetworkManager.getInstance().removeNetworkListener("TLHelper");
                            }
                        } else if (networkStatus.status == 1) {//重新連線
                            NetworkManager nm = NetworkManager.getInstance();
                            // Six reconnects are tried while the count goes from 0 to 5. On the
                            // seventh failure a disconnect dialog is posted instead, with
                            // getURLLastTwoNumber of the socket's current IP put in place of [M0].
                            if (reconnectCount < 6) {
                                reconnectCount++;
                                nm.connect(networkStatus.serverName);
                            } else {
                                DratetoSocket socket = nm.getDratetoSocket(networkStatus.serverName);
                                String msg = messageProperties.getProperty("CAN_NOT_CONNECT").replace("[M0]", nm.getURLLastTwoNumber(socket.currentIP));
                                Message message = new Message();
                                message.what = NETWORK_DISCONNECT_DIALOG;
                                message.obj = msg;
                                // Posted to the main-looper handler so the dialog is built on the
                                // UI thread; the handler shows at most one such dialog at a time.
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void stopConnect() {
            // Only multi-securities mode resets isTPLogin and drops the TP connections; otherwise
            // the call does nothing.
            if (ACCInfo.getInstance().isMultiSecurities()) {
                isTPLogin = false;
                NetworkManager.getInstance().disconnectAndRemoveTP();
            }
        }

        @Override
        public void exit() {
            doExit();
        }

        @Override
        public void setTmpValue(Object obj) {
            tmpValue = obj;
        }

        @Override
        public Object getTmpValue() {
            return tmpValue;
        }

        @Override
        public void openMultiTPConnect() {}

        @Override
        public void openOSFConnect() {}

        @Override
        public ICAOrder.OnCaOrderStatus getCaOrderStatus() {
            // Uses the same resolution order as the outer getCaOrderStatus: the field first, then
            // the activity.
            return TPLibAdapter.this.getCaOrderStatus();
        }

        @Override
        public boolean isPhone() {
            return true;
        }

        @Override
        public Object getFinanceItem(String MarketCode) {
            // Finance items are kept in the trade-config properties of the current product ID,
            // through getParamInfo, hasParamInfoKey and setParamInfo.
            return getParamInfo(MarketCode);
        }

        @Override
        public Dialog getCustomViewDialog() {
            if (activity instanceof ITradeDrateto) {
                // Activities that are not ITradeDrateto get null.
                return ((ITradeDrateto) activity).getCustomViewDialog();
            }
            return null;
        }

        @Override
        public boolean hasHttpUrl() {
            return false;
        }

        @Override
        public void setCheckTelegramIDs(String[] ids) {

        }

        @Override
        public void setCheckTelegramIDSecond(String id) {

        }

        @Override
        public long getServerTime() {
            NetworkManager nm = NetworkManager.getInstance();
            Logger.debug("getServerTime() == "
                    + (System.currentTimeMillis() + nm.getDataTimeMargin()));
            // Local clock plus NetworkManager's data time margin. For example, a local time of
            // 1,000,000 ms with a margin of -2000 gives 998,000.
            return System.currentTimeMillis() + nm.getDataTimeMargin();
        }

        @Override
        public void setUnique(String unique) {
            // Stored in the shared CommonInfo, where sendSysLoginCommand also reads it.
            CommonInfo.uniqueID = unique;
        }

        @Override
        public String getUnique() {
            return CommonInfo.uniqueID;
        }

        @Override
        public void setGO_Market_temp(int status) {

        }

        @Override
        public int getGO_Market_temp() {
            return 0;
        }

        @Override
        public boolean containsFinanceItemKey(String MarketCode) {
            return hasParamInfoKey(MarketCode);
        }

        @Override
        public void setProxyStatus(boolean status) {

        }

        @Override
        public void setProxyIP(String[] IP) {

        }

        @Override
        public void stopProgressDialog() {
            // Does nothing when the activity is not an IFunction.
            if (function != null) {
                function.dismissProgressDialog();
            }
        }

        @Override
        public void showProgressDialog(String msg) {
            // The msg text is not shown; only the activity's own progress dialog is used.
            if (function != null) {
                function.showProgressDialog();
            }
        }

        @Override
        public IChangePwd createChangePwdDialog(TPLoginInfo info, UserInfo userInfo, IFingerTouchHelper fingerTouchHelper) {
            // The outer method lets an ITradeDrateto activity supply the dialog and falls back to
            // ChangePWD.
            return TPLibAdapter.this.createChangePwdDialog(this, info, userInfo, fingerTouchHelper);
        }

        @Override
        public TPLoginWrapper getTPLoginWrapper(Object o) {
            return null;
        }

        @Override
        public TPLoginDialog getTPLoginDialog(ITPView itpView, ITPNotification itpNotification, IFingerTouchHelper fingerTouchHelper) {
            // SN is "G:" plus the product ID plus the simple SN; product ID X and simple SN 123
            // give G:X123. TimeMargin here comes from CommonInfo.margin, while createTPLoginInfo
            // uses NetworkManager's margin.
            TPLoginDialog dlg = null;
            TPLoginInfo info = new TPLoginInfo();
            info.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
            info.TimeMargin = CommonInfo.margin;
            info.PhoneModel = PhoneInfo.model;
            info.PhoneIMEI = PhoneInfo.imei;

            // Biometric utilities are initialized before the dialog is built, so it can query
            // support when it is created.
            if (null != fingerTouchHelper) {
                fingerTouchHelper.FingerprintInit(TPLibAdapter.this.getActivity());
            }
            // The activity may supply its own dialog. When it returns null, or is not an
            // ITradeDrateto, the default TPLoginDialog is built.
            if (activity instanceof ITradeDrateto) {
                dlg = ((ITradeDrateto) activity).getTPLoginDialog(this, itpView, itpNotification, info, fingerTouchHelper);
            }
            if (dlg != null) {
                return dlg;
            }
            return new TPLoginDialog(this, itpView, itpNotification, info, fingerTouchHelper);
        }

        @Override
        public void showDialogMessage(String msg) {

            showSimpleAlertDialog(msg);
        }

        @Override
        public int getUIWidthAndHeight(String key) {
            // Sizes scale a fixed design width through UICalculator.getRatioWidth for the
            // activity; unknown keys give 100.
            if (key.equals("BUTTOM_ICON_WIDTH")) {
                return (int) UICalculator.getRatioWidth(activity, 58);
            }
            if (key.equals("TOP_ICON_WIDTH")) {
                return (int) UICalculator.getRatioWidth(activity, 78);
            }
            return 100;
        }

        @Override
        public int getTextSize(String key) {
            // 字的大小
            if (key.equals("TEXT_SIZE")) {
                return (int) UICalculator.getRatioWidth(activity, 18);
            }

            // 表格字的大小
            if (key.equals("TABLE_TEXT_SIZE")) {
                return (int) UICalculator.getRatioWidth(activity, 22);
            }

            // ICON字的大小
            if (key.equals("ICON_TEXT_SIZE")) {
                return (int) UICalculator.getRatioWidth(activity, 12);
            }

            // Each known key maps to its own design width, from 12 for icon text to 22 for table
            // text; any other key gives 100.
            if (key.equals("TEXT_SIZE_SMALL")) {
                return (int) UICalculator.getRatioWidth(activity, 16);
            }

            return 100;
        }

        @Override
        public void putFinanceItem(String MarketCode, String MarketName) {
            setParamInfo(MarketCode, MarketName);
        }

        @Override
        public Activity getMyActivity() {
            return activity;
        }

        @Override
        public String otpFinanceItem(String MarketCode, String defValue) {
            // Returns the first comma-separated part stored for the key, or defValue. For example,
            // "A,B" gives A. An empty stored value gives defValue because getParamInfo returns
            // null, and ",B" gives defValue because its first part is empty.
            String[] sa;
            if (TextUtils.isEmpty(MarketCode)) {
                return defValue;
            }
            // A missing key goes straight to defValue without reading the properties again.
            if (containsFinanceItemKey(MarketCode)) {
                sa = (String[]) getFinanceItem(MarketCode);
                if (sa == null || sa.length == 0) {
                    return defValue;
                }
                if (TextUtils.isEmpty(sa[0])) {
                    return defValue;
                }
                return sa[0];
            }
            return defValue;
        }

        @Override
        public TPLoginInfo createTPLoginInfo() {
            // Same SN and phone fields as getTPLoginDialog, but TimeMargin comes from
            // NetworkManager's data time margin.
            TPLoginInfo info = new TPLoginInfo();
            info.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
            info.TimeMargin = NetworkManager.getInstance().getDataTimeMargin();
            info.PhoneModel = PhoneInfo.model;
            info.PhoneIMEI = PhoneInfo.imei;
            return info;
        }

        @Override
        public void setShowServerMessageStatus(boolean status) {

        }

        @Override
        public void doCheckCASuccessAction() {
            ((ITradeDrateto) getActivity()).doCheckCASuccessAction();
        }

        @Override
        public boolean doTwCaCheckCallBackAction(TPTelegramData data) {
            // False when there is no login action or when the action rejects the data.
            return null != getTpLoginAction() && getTpLoginAction().onTwCaCheckCallBack(data);
        }

        @Override
        public boolean onCaCheckAction(ICAOrder.Status status, Object msg) {
            if (null != getTpLoginAction()) {
                return getTpLoginAction().onCaCheckStatusCode(status, msg);
            }
            return false;
        }

        @Override
        public ICAHelper getCAHelper() {
            return caHelper;
        }

        @Override
        public void getCA(String ID, String PWD, String KEY, String tpProdID) {
            // Both overloads delegate to the outer getCA methods, which take the ID and password
            // from the mapped user rather than these arguments.
            TPLibAdapter.this.getCA(ID, PWD, KEY, tpProdID);
        }

        @Override
        public void getCA(String id, String pw, String key) {
            TPLibAdapter.this.getCA(id, pw, key);
        }

        @Override
        public ICAOrder.OnCAOrderCallback getCaOrderCallback() {
            return TPLibAdapter.this.getCaOrderCallback();
        }

        @Override
        public TPLoginAction getTpLoginAction() {
            return TPLibAdapter.this.getTpLoginAction();
        }

        @Override
        public boolean GetopenChargeFlow() {
            return false;
        }

        @Override
        public String getProdID() {
            return CommonInfo.prodID;
        }

        @Override
        public boolean isPromptCharge() {
            // Delegates to TeleCharge, while GetopenChargeFlow above is fixed at false.
            return TeleCharge.isPromptCharge();
        }

        @Override
        public boolean isStartFlow() {
            // Tests flow stage 5, while setStartFlow marks stage 6.
            return FlowManager.getInstance().isStartFlow(5);
        }

        @Override
        public void removeOnDismissListener() {
        }

        @Override
        public void publishTPCommand(final ITPLoginCallBack callBack, String command) {
            // Sends the command to server "p" under TP_SERVER. A successful reply is parsed with
            // TPParse and passed on only when both the callback and the parsed data are non-null.
            Logger.debug("ITPLoginHelper::publishTPCommand(" + callBack + "," + command + ")");
            accInfo = ACCInfo.getInstance();
            PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), command, new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    if (telegramData.isSuccess()) {
                        Logger.debug("callback==peterCode(" + telegramData.peterCode + "),gatewayCode(" + telegramData.gatewayCode + ")");
                        TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                        if (null != callBack && null != tpTelegramData) {
                            callBack.callback(tpTelegramData);
                        }
                    } else {
                        // On failure both the helper's stop and the function's dismiss run.
                        // funcIds W7003, W7004 and W7005 are still parsed and handed to the
                        // callback, other failures show the message as an alert, and a failure
                        // with an empty message shows nothing.
                        stopProgressDialog();
                        function.dismissProgressDialog();
                        if (!TextUtils.isEmpty(telegramData.message)) {
                            String funcId = telegramData.funcId;
                            if (!TextUtils.isEmpty(funcId)
                                    && (funcId.equals("W7003") || funcId.equals("W7005") || funcId.equals("W7004"))) {
                                callBack.callback(TPParse.parseTelegram(activity, telegramData));
                            } else {
                                showSimpleAlertDialog(telegramData.message);
                            }
                        }
                    }
                }

                @Override
                public void callbackTimeout() {
                    stopProgressDialog();
                    // On timeout the progress dialog is closed and the callback gets empty product
                    // ID and command strings.
                    callBack.callbackTimeout("", "");
                }
            });
        }

        @Override
        public void sendSysLoginCommand(ITPLoginCallBack callBack, int type, String gsn, String gstks, String tpid) {
            Logger.debug("ITPLoginHelper::sendSysLoginCommand(" + callBack + ")");
            Logger.debug("ITPLoginHelper::type=" + type);
            Logger.debug("ITPLoginHelper::gsn=" + gsn);
            Logger.debug("ITPLoginHelper::gstks=" + gstks);
            Logger.debug("ITPLoginHelper::tpid=" + tpid);
            // Sends only for one specific product ID and a non-null tpid. The request bundle
            // carries the unique ID, gsn, gstks, tpid and a network type name, and goes to server
            // "S".
            if (CommonInfo.prodID.equals("CHT") && tpid != null) {
                Bundle networkData = new Bundle();
                Bundle data = new Bundle();
                data.putString("ID", CommonInfo.uniqueID);
                data.putString("GSN", gsn);
                data.putString("GSTKS", gstks);
                data.putString("TPID", tpid);
                data.putString("NETWORK_TYPE_NAME",
                        FlowAssist.getNetworkConnectionTypeName(activity, networkData));
                PublishTelegram.getInstance().send("S",
                        FunctionTelegram.getInstance().getChtSecuritiesSysLogin(activity, data),
                        new ICallback() {
                            @Override
                            public void callback(TelegramData telegramData) {
                                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                    telegramData.json.indexOf("000");
                                }
                            }

                            @Override
                            public void callbackTimeout() {
                            }
                        });
            }
        }

        @Override
        public boolean showSecuritiesLoginView(int type, ITPNotification notification, IFingerTouchHelper helper) {
            // A custom screen is used when the activity is an ITradeDrateto that either reports
            // isCustomLogin or has the CustomTpLogin plugin; the plugin config then becomes the
            // screen config.
            boolean isTradeDrateto = activity instanceof ITradeDrateto;
            boolean isCustomLogin = false;
            String pluginName = null;
            if (isTradeDrateto) {
                if (((ITradeDrateto) activity).isCustomLogin()
                        || ((ITradeDrateto) activity).checkPlugable("CustomTpLogin")) {
                    isCustomLogin = true;
                }
                if (isCustomLogin) {
                    pluginName = "CustomTpLogin";
                }
            }
            if (isCustomLogin) {
                final Bundle config = activity instanceof ITradeDrateto
                        ? ((ITradeDrateto) activity).getPluginConfig(pluginName) : new Bundle();
                // Stored so the custom screen can drive this login; the cast requires the
                // notification to be a TPLogin.
                tpLogin = (TPLogin) notification;
                // The screen change goes through runOnUiThread with Back set to false in the
                // plugin config.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "CustomTpLogin");
                        config.putBoolean("Back", false);
                        data.putBundle("Config", config);
                        function.doFunctionEvent(data);
                    }
                });
            }
            // The result tells the library whether a custom login screen was requested.
            return isCustomLogin;
        }

        @Override
        public void notifyViewLoginSuccess(ITPView iView, String viewClass) {
            // A null view or class name does nothing. AccountEditor is refreshed as an
            // AccountEditor, and every other class name is cast to AccountManager.
            if (null != iView && null != viewClass) {
                if (viewClass.equals("AccountEditor")) {
                    ((AccountEditor) iView).onViewContentChange();
                } else {
                    ((AccountManager) iView).onViewContentChange();
                }
            }
        }
    };
    /**
     * Set through setFingerTouchListener; the forwarder below passes each event to it and drops
     * events while it is null.
     */
    private IFingerTouchListener fingerTouchListener;
    /**
     * Wraps the static BiometricUtility and FingerprintUtility so the login library sees one
     * helper; both utilities share one forwarding listener.
     */
    public IFingerTouchHelper fingerTouchHelper = new IFingerTouchHelper() {
        // Forwards each of the five events unchanged to whatever fingerTouchListener is set at the
        // moment the event arrives.
        FingerprintUtility.OnFingerPrintListener fingerPrintListener = new FingerprintUtility.OnFingerPrintListener() {
            @Override
            public void onFail() {
                if (null != fingerTouchListener) {
                    fingerTouchListener.onFail();
                }
            }

            @Override
            public void onSuccess() {
                if (null != fingerTouchListener) {
                    fingerTouchListener.onSuccess();
                }
            }

            @Override
            public void onReady() {
                if (null != fingerTouchListener) {
                    fingerTouchListener.onReady();
                }
            }

            @Override
            public void onStarted() {
                if (null != fingerTouchListener) {
                    fingerTouchListener.onStarted();
                }
            }

            @Override
            public void onCancel() {
                if (null != fingerTouchListener) {
                    fingerTouchListener.onCancel();
                }
            }
        };

        @Override
        public boolean isSupport() {
            // Either method counts as support.
            return (BiometricUtility.isSupport || FingerprintUtility.isSupport);
        }

        @Override
        public boolean isSupportBiometric() {
            return BiometricUtility.isSupport;
        }

        @Override
        public boolean isFingerPrintIdentify() {
            return FingerprintUtility.isFingerPrintIdentify();
        }

        @Override
        public void FingerprintInit(Context context) {
            // Each utility is initialized only when its ACCInfo switch is on and the SDK is at
            // least API 23 (M), so neither starts on older devices.
            if (ACCInfo.getInstance().getBIOMETRIC() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BiometricUtility.init(context);
            }
            if (ACCInfo.getInstance().getFINGER_TOUCH() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintUtility.init(context);
            }
        }

        @Override
        public void showDialog(Dialog dialog) {
            FingerprintUtility.showIdentifyDialog(dialog);
        }

        @Override
        public void identify() {
            FingerprintUtility.identify();
        }

        @Override
        public void identifyImmediately() {
            FingerprintUtility.identifyImmediately();
        }

        @Override
        public void setFingerPrintIdentify(boolean status) {
            FingerprintUtility.setIsFingerPrintIdentify(status);
        }

        @Override
        public boolean setDialogText(String title, String subtitle) {
            // Text is only stored for the biometric prompt. The result is false, and nothing is
            // stored, when biometrics are unsupported.
            if (BiometricUtility.isSupport) {
                BiometricUtility.setPromptInfo(title, subtitle);
                return true;
            }
            return false;
        }

        @Override
        public void setFingerTouchListener(IFingerTouchListener listener) {
            // Both utilities get the same forwarder, so events from either one reach the single
            // listener.
            fingerTouchListener = listener;
            FingerprintUtility.setListener(fingerPrintListener);
            BiometricUtility.setListener(fingerPrintListener);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void startFingerprintListening() {
            FingerprintUtility.startFingerprintListening();
        }

        @Override
        public void startListening(FingerprintManager.CryptoObject cryptoObject) {
            FingerprintUtility.startListening(cryptoObject);
        }

        @Override
        public void cancel() {
            FingerprintUtility.cancel();
        }

        @Override
        public void setCancelFingerTouch(boolean status) {
            FingerprintUtility.isCancelFingerTouch = status;
        }

        @Override
        public boolean getCancelFingerTouch() {
            return FingerprintUtility.isCancelFingerTouch;
        }

        @Override
        public boolean hasRegisteredFinger() {
            // Biometric support counts as having a registered finger, so fingerprint enrollment is
            // only checked without it.
            return BiometricUtility.isSupport || FingerprintUtility.hasRegisteredFinger();
        }

        @Override
        public void showBiometricPrompt(FragmentActivity activity) {
            BiometricUtility.showBiometricPrompt(activity);
        }
    };
    /**
     * Turns GetTPFiles progress into doTPLoginUI messages: 0 becomes 3, 1 becomes 1, 2 becomes 4
     * with the DATA_LOAD text (showing the progress dialog), and 3 becomes 5 (hiding it).
     */
    public GetTPFiles.INotification GetTPFileNotification = new GetTPFiles.INotification() {
        @Override
        public void notification(Message message) {
            switch (message.what) {
                case 0:
                    onNotify(3, (String) message.obj);
                    break;
                case 1:
                    onNotify(1, (String) message.obj);
                    break;
                case 2:
                    ACCInfo accInfo = ACCInfo.getInstance();
                    onNotify(4, accInfo.getMessage("DATA_LOAD"));
                    break;
                case 3:
                    onNotify(5, null);
                    break;
            }
        }

        private void onNotify(int message, Object data) {
            Message msg = Message.obtain();
            msg.what = message;
            msg.obj = data;
            // Calls doTPLoginUI directly, so it runs on whatever thread GetTPFiles reports from.
            TLHelper.doTPLoginUI(msg);
        }
    };
    /**
     * Serves GetTPServer and GetTPFiles: file requests go as telegrams to server "S", and HTTP
     * requests run on the thread pool.
     */
    public FlowAssist.TelegramSender GetTPFileTelegramSender = new FlowAssist.TelegramSender() {
        @Override
        public void sendGetFileCommand(String name, String version,
                                       String preURL, String url) {

            // Replies arrive in GetTPFileCallback, which hands them to the callback stored by
            // setTelegramCallback.
            PublishTelegram.getInstance()
                    .send("S",
                            FunctionTelegram.getInstance().getFile(name,
                                    version, preURL, url),
                            GetTPFileCallback);
        }

        @Override
        public void setTelegramCallback(final FlowAssist.TelegramCallback telegramCallback) {
            // Only one callback is held; each call replaces the previous one.
            GetTPFileTelegramCallback = telegramCallback;
        }

        @Override
        public void sendHttpRequest(String URL, boolean isGet,
                                    FlowAssist.HttpCallback callback) {
            // The default connect timeout is 30000 ms, that is 30 seconds.
            sendHttpRequest(URL, isGet, 30000, callback);
        }

        @Override
        public void sendHttpRequest(String URL, boolean isGet,
                                    int TimeOut, final FlowAssist.HttpCallback callback) {
            DratetoHttpParams p = new DratetoHttpParams();
            p.url = URL;
            // GET uses data types 1 and 3 and POST uses 0 and 2; these values go straight into
            // DratetoHttpParams.
            if (isGet) {
                p.C2SDataType = 1;
                p.S2CDataType = 3;
            } else {
                p.C2SDataType = 0;
                p.S2CDataType = 2;
            }
            p.userAgent = CommonInfo.getUserAgent();
            p.connectTimeout = TimeOut;
            p.callback = new IHttpCallback() {
                @Override
                public void callback(HttpData data) {
                    // Both results are dropped when no callback was given; the exception code is
                    // passed on as a string.
                    if (null != callback) {
                        callback.onHttpCallback(data.data, data.bytes);
                    }
                }

                @Override
                public void exception(int i, String s) {
                    if (null != callback) {
                        callback.onHttpException(Integer.toString(i), s);
                    }
                }
            };
            DratetoHttpGet get = new DratetoHttpGet(p);
            ThreadPoolManager.execute(get);
        }
    };
    /**
     * Handles file replies. When both codes are 0, the reply is parsed into NAME, STATUS, VERSION
     * and DATA and passed on. Any other reply, or a timeout, shows GetFileTimeout and ends the
     * process.
     */
    private ICallback GetTPFileCallback = new ICallback() {
        @Override
        public void callback(TelegramData telegramData) {
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                Bundle bundle = ParserTelegram.parseFile(telegramData.content);
                // A successful reply with no stored callback is ignored.
                if (null != GetTPFileTelegramCallback) {
                    GetTPFileTelegramCallback.onGetFileCallback(bundle.getString("NAME"),
                            bundle.getByte("STATUS"), bundle.getByteArray("VERSION"), bundle.getByteArray("DATA"));
                }
            } else {
                ToastUtility.showMessage(activity, messageProperties.getProperty("GetFileTimeout"));
                doExit();
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("GetFileTimeout"));
            doExit();
        }
    };
    private FlowAssist.TelegramCallback GetTPFileTelegramCallback;
    /**
     * The current disconnect dialog, checked so that a second one is not stacked while it is
     * showing.
     */
    private Dialog mExitDialog;
    public ITPFunction getTPFunction() {
        return tpFunction;
    }

    /**
     * 設定 TPFunction
     */
    public void setTPFunction(ITPFunction tpFunction) {
        this.tpFunction = tpFunction;
    }

    /**
     * Runs a TWCA check for the first user with login state set, using the order info from
     * createCaOrderInfo.
     */
    private void twCaOrderWithoutAlertDialog() {
        UserInfo info = UserGroup.getInstance().getUser(0);
        CAOrderBuilder.create(ICACallBack.CAType.TWCA)
                .initial(getTpLoginHelper().getCAHelper(), info, createCaOrderInfo())
                .setIsLoginState(true)
                .checkCA();
    }

    /**
     * Posts message 10 to the handler with the two button labels and the text in its data bundle.
     */
    private void twCaOrder(String ok, String cancel, String msg) {
        Message message = Message.obtain();
        message.what = 10;
        Bundle data = new Bundle();
        data.putString("OK", ok);
        data.putString("CANCEL", cancel);
        data.putString("MESSAGE", msg);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * The product ID and TP unique ID come from accInfo; SN, TimeMargin and the phone fields come
     * from a fresh createTPLoginInfo.
     */
    public CAOrderInfo createCaOrderInfo() {
        TPLoginInfo tpLoginInfo = TLHelper.createTPLoginInfo();
        CAOrderInfo caOrderInfo = new CAOrderInfo();
        caOrderInfo.TPProdID = accInfo.getTPProdID();
        caOrderInfo.TPUnique = accInfo.getTPUniqueID();
        caOrderInfo.SN = tpLoginInfo.SN;
        caOrderInfo.TimeMargin = tpLoginInfo.TimeMargin;
        caOrderInfo.PhoneModel = tpLoginInfo.PhoneModel;
        caOrderInfo.PhoneIMEI = tpLoginInfo.PhoneIMEI;
        return caOrderInfo;
    }

    @Override
    public void setParamInfo(String key, String value) {
        // Sets the key in the trade-config Properties returned by CommonUtility for the current
        // product ID.
        CommonUtility.getTradeConfigProperties(activity, ACCInfo.getInstance().getTPProdID()).setProperty(key, value);
    }

    /**
     * getParamInfo 可以取得要判斷的旗標。(如OSF的單位..等) return String[]
     */
    @Override
    public Object getParamInfo(String MarketCode) {
        // An empty key or an empty value gives null; otherwise the value is split on commas, so
        // "1,2,3" gives three elements.
        if(TextUtils.isEmpty(MarketCode))return null;
        java.util.Properties lsproperties;
        String[] sa = null;
        lsproperties = CommonUtility.getTradeConfigProperties(activity, ACCInfo.getInstance().getTPProdID());
        String value = lsproperties.getProperty(MarketCode);
        if(!TextUtils.isEmpty(value)) sa = value.split(",");
        return sa;
    }

    @Override
    public String getParamInfoValue(String MarketCode) {
        // Never returns null: an empty key and a missing or empty value all give "".
        if(TextUtils.isEmpty(MarketCode))return "";
        java.util.Properties lsproperties;
        String sa = "";
        lsproperties = CommonUtility.getTradeConfigProperties(activity, ACCInfo.getInstance().getTPProdID());
        sa = lsproperties.getProperty(MarketCode);
        if(TextUtils.isEmpty(sa))return "";
        return sa;
    }

    @Override
    public String getParamInfoFirstValue(String MarketCode) {
        // The first comma part, or "" when there is none.
        String[] sa = (String[]) getParamInfo(MarketCode);
        if(sa == null || sa.length <= 0)return "";
        return sa[0];
    }

    @Override
    public String getParamInfoValue(String MarketCode, String defValue) {
        String sa;
        sa = getParamInfoValue(MarketCode);
        // An empty stored value counts as missing and yields defValue.
        if(TextUtils.isEmpty(sa)){
            return defValue;
        }
        return sa;
    }

    /**
     * hasParamInfoKey 查詢Propertis(MarketCode)的 Key 是否存在
     */
    @Override
    public boolean hasParamInfoKey(String MarketCode) {
        // Checks presence only, so a key with an empty value still returns true; otpFinanceItem
        // still falls back to defValue in that case.
        return CommonUtility.getTradeConfigProperties(activity, ACCInfo.getInstance().getTPProdID()).containsKey(MarketCode);
    }

    public void showMsg() {}

    @Override
    public void activeMessage(Object msg, String CSS, String HTML) {}

    @Override
    public void onSendCommand(String command, String serverName) {
        // serverName is not read; every command goes through subStart with the progress dialog
        // shown.
        subStart(command, true);
    }

    @Override
    public void callbackTimeout(String prodid, String command) {}

    @Override
    public void callback(Object obj) {
        // Replies for commands sent with this adapter as the callback, as subStart does, arrive
        // here; the progress dialog is dismissed first.
        function.dismissProgressDialog();

        TPTelegramData data = (TPTelegramData) obj;

        // Only successful W1234 or W1111 replies carry an AccountsObject that opens the HTML page.
        if (data.peterCode == 0 && data.gatewayCode == 0
                && (data.funcID.equals("W1234") || data.funcID.equals("W1111"))) {
            AccountsObject account = (AccountsObject)data.tp;
            // An empty CSS name becomes ACCOUNTS.css; any other name gets .css appended, so X
            // becomes X.css.
            String css = "".equals(account.getCSS()) ? "ACCOUNTS.css" : account.getCSS() +  ".css";
            accountsObject = account;
            accountsObject.setHTML(account.getHTML());
            accountsObject.setCSS(css);
            accountsObject.setCAP(account.getCAP());
            // The HTML screen opens from the main-looper handler with the mapped user in its
            // config.
            handler.sendEmptyMessage(OPEN_CA_DIALOG);
        }
    }

    @Override
    public boolean checkCaStatus(@NonNull Context context, TPLoginCallback callback) {
        // False when no login action is found; otherwise the action decides.
        return null != getTpLoginAction() && getTpLoginAction().onCheckCaStatus(callback);
    }

    @Override
    public boolean handlerCaStatus(Message msg, Object ca) {
        return null != getTpLoginAction() && getTpLoginAction().handlerCaCheckAction(msg, ca);
    }

    @Override
    public IChangePwd createChangePwdDialog(ITPLoginHelper helper, TPLoginInfo info, UserInfo userInfo, IFingerTouchHelper fingerTouchHelper) {
        // An ITradeDrateto activity may supply its own dialog; a null result or any other activity
        // gets a ChangePWD.
        IChangePwd changePwd = null;
        if (activity instanceof ITradeDrateto) {
            changePwd = ((ITradeDrateto) activity).createChangePwdDialog(helper, info, userInfo, fingerTouchHelper);
        }
        return changePwd == null ? new ChangePWD(helper, info, userInfo, fingerTouchHelper) : changePwd;
    }

    /**
     * Replaces the per-user file named product ID, underscore, user ID, "_FTIME" with the phone
     * time adjusted by the data time margin, saved encrypted. The same text is then stored in
     * ACCInfo.
     */
    private void clearFTIME(UserInfo uinfo) {
        ACCInfo acc = ACCInfo.getInstance();
        String id = acc.getTPProdID();
        NetworkManager nm = NetworkManager.getInstance();
        long dataTimeMargin = nm.datatimeMargin;

        IOUtility.deleteFile(activity, id + "_" + uinfo.getID() + "_FTIME", true);

        byte[] FTIME = IOUtility.readBytes(
                TPUtil.getPhoneDateTime(dataTimeMargin));

        IOUtility.saveFileWithEncrypt(activity, id + "_" + uinfo.getID() + "_FTIME", FTIME);

        String tmpstring = IOUtility.readString(FTIME);
        acc.setFTIME(tmpstring);
    }


    /**
     * Creates the adapter without an activity. setActivity must then be called before any path
     * that uses activity, function or caHelper.
     */
    public static synchronized TPLibAdapter getInstance() {
        if (instance == null) {
            synchronized (TPLibAdapter.class) {
                if (instance == null) {
                    instance = new TPLibAdapter();
                }
            }

        }
        return instance;
    }

    /**
     * The activity is only used when this call creates the instance; later calls return the
     * existing adapter and ignore the argument.
     */
    public static synchronized TPLibAdapter getInstance(Activity activity) {
        if (instance == null) {
            synchronized (TPLibAdapter.class) {
                if (instance == null) {
                    if (activity != null) {
                        instance = new TPLibAdapter(activity);
                    } else {
                        instance = new TPLibAdapter();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Wires the singleton into NetworkManager: incoming messages go to TPMessage, and each
     * successful "p" connection resends the subscription command.
     */
    private TPLibAdapter(Activity activity) {
        if (activity != null) {
            // tpMessage is still null here, so setActivity skips TPMessage.loadAction during
            // construction.
            setActivity(activity);
        }

        // TPMessage, ExecOrderHelper and the message table are built from the constructor's
        // activity, which may be null.
        tpMessage = new TPMessage(activity, this);
        execOrderHelper = new ExecOrderHelper(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        accInfo = ACCInfo.getInstance();

        NetworkManager nm = NetworkManager.getInstance();
        nm.setReceiver(new IReceiver() {
            @Override
            public void onMessage(Hashtable<String, String> message) {
                tpMessage.onMessage(message);
            }
        });

        // Registered under its own key, separate from TLHelper's one-shot listener, and not
        // removed anywhere in this class.
        nm.appendNetworkListener("TPLibAdapter", new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus networkStatus) {
                if (networkStatus.serverName.equals("p")) {
                    if (networkStatus.status == 0) {// 連線成功
                        doResendCommand();
                    }
                }
            }
        });

        TPTelegram.setPackageName(CommonInfo.getPackageName());
    }

    private TPLibAdapter() {
        this(null);
    }

    public void setActivity(Activity activity) {
        // TPMessage loads its actions only when the first activity arrives after construction,
        // while this.activity is still null.
        if (this.activity == null && this.tpMessage != null) {
            this.tpMessage.loadAction(activity);
        }

        this.activity = activity;

        // A non-IFunction activity leaves function null and keeps the old caHelper. A null
        // activity casts without error, so function becomes null and a CAHelper is built with
        // null.
        try {
            function = (IFunction) activity;
            caHelper = new CAHelper(function);
        } catch (ClassCastException e) {
            function = null;
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public void QueryCA() {}

    /**
     * doResendCommand 重送訂閱帳號的指令
     */
    public void doResendCommand() {
        // Does nothing when no subscription command is stored. Otherwise it writes the command to
        // the default server and, when NetworkManager reports an IPX server, also to IPB.
        String command = accInfo.getSubscribeAccount();
        if (command != null && command.length() > 0) {
            NetworkManager nm = NetworkManager.getInstance();
            nm.write(accInfo.getTPProdID(), command, 1);
            if (nm.hasIPX()) {
                nm.write(accInfo.getTPProdID(), command, "IPB", 1);
            }
        }
    }

    /**
     * subStart
     *
     * @param commandString
     * @param isShowProgress 是否顯示Progress畫面
     */
    public void subStart(String commandString, boolean isShowProgress) {
        // Only the first ] is used, and } is checked only when there is no ]. For example,
        // "[x]CMD" becomes "CMD" and "{a}b]c" becomes "c".
        if (null != commandString && !commandString.equals("")) {
            // 刪除 ] 或 } 之前的前綴
            if (commandString.indexOf("]") != -1) {
                commandString = commandString.substring(commandString.indexOf("]") + 1);
            } else if (commandString.indexOf("}") != -1) {
                commandString = commandString.substring(commandString.indexOf("}") + 1);
            }
            // Needs caHelper and function, so setActivity must already have run with an IFunction
            // activity; the reply comes back to callback(Object).
            caHelper.publishTPCommand(this, commandString);
            if (isShowProgress) {
                function.showProgressDialog();
            }
        }
    }

    private void showDialogMessage(final String message) {
        // Posts message 9 with the text to the handler.
        Message msg = Message.obtain();
        msg.what = 9;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    private void showSimpleAlertDialog(final String msg) {
        // Runs on the UI thread, so it may be called from network callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, msg).show();
            }
        });
    }

    private void showNoGOAccDialog() {
        // Two-button dialog: confirm opens an external web page through ACTION_VIEW, while cancel
        // and back only dismiss it.
        DialogUtility.showTwoButtonAlertDialog(activity,
                ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"),
                ACCInfo.getInstance().getMessage("FBS_GO_NO_ACC_MSG"),
                "確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.broker.example/overseastock/index.html"));
                        activity.startActivity(intent);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public IFunction getFunction() {
        return function;
    }

    public ExecOrderHelper getExecOrderHelper() {
        return this.execOrderHelper;
    }

    /**
     * Message codes the handler acts on; other codes are ignored.
     */
    private static final int NETWORK_DISCONNECT_DIALOG = 3;
    private static final int OPEN_CA_DIALOG = 2;

    /**
     * Bound to the main looper, so messages posted from network threads are handled on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_CA_DIALOG:
                    // Opens the HTML page prepared by callback(Object), with the mapped user as
                    // the "user" entry in its config.
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "ShowHtmlPage");

                    Bundle config = new Bundle();
                    config.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                    data.putBundle("Config", config);
                    function.doFunctionEvent(data);
                    break;
                case NETWORK_DISCONNECT_DIALOG:
                    // No dialog is shown when there is no activity, when it is finishing, or while
                    // an earlier exit dialog is still showing.
                    if (activity == null) {
                        break;
                    }
                    if (activity.isFinishing()) {
                        break;
                    }
                    if (mExitDialog != null && mExitDialog.isShowing()) {
                        break;
                    }
                    // Non-cancelable; its only button ends the process through doExit.
                    mExitDialog = DialogUtility.showSimpleAlertDialog(
                            activity, (String) msg.obj,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    doExit();
                                }
                            }, false);
                    mExitDialog.show();
                    break;
            }
        }
    };

    public static final int TP_GET_SERVER = 0;
    public static final int TP_RE_SHOW_DIALOG = 1;

    public void setIsTPLogin(boolean isTPLogin) {
        // Lets callers re-arm the one-time login notification in startConnect's listener.
        this.isTPLogin = isTPLogin;
    }

    public void doExit() {
        // Finishes the activity and then ends the whole process with status 0; activity must be
        // non-null.
        activity.finish();
        System.exit(0);
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onCommandReplaced(String oldCmd, String newCmd) {}

    @Override
    public void onPublishCommandFail(String command, String serverName, int reason, boolean isFirst) {

    }

    public TPMessage getTPMessage() {
        return this.tpMessage;
    }

    @Override
    public void getCA(String ID, String PWD, String KEY) {
        // The arguments are not read: the mapped user's ID and password and the current product ID
        // go to TPMessage.
        UserInfo mapUserInfo = UserGroup.getInstance().getMapUserInfo();
        getTPMessage().getCA(mapUserInfo.getID(), mapUserInfo.getPWD(), ACCInfo.getInstance().getTPProdID());
    }

    @Override
    public void getCA(String ID, String PWD, String KEY, String tpProdID) {
        Logger.debug("TPLIB getCA(String id, String pw, String KEY, String pid) 1234");
        // For one specific product ID, TPMessage's CA mode is switched off before the request.
        if (accInfo.getTPProdID().equals("SKIS")) {
            getTPMessage().CAMODE = false;
        }
        UserInfo mapUserInfo = UserGroup.getInstance().getMapUserInfo();
        // Unlike the three-argument form, this passes the adapter as the callback and includes the
        // mapped user's KEY.
        getTPMessage().getCA(this, mapUserInfo.getID(), mapUserInfo.getPWD(), mapUserInfo.getKEY(),
                ACCInfo.getInstance().getTPProdID());
    }

    @Override
    public ICACallBack.CAType getCAType() {
        return null;
    }

    public ICAHelper getCaHelper() {
        // Built lazily from the current function, which may be null when no IFunction activity has
        // been set.
        if (caHelper == null) {
            caHelper = new CAHelper(function);
        }
        return caHelper;
    }

    @Override
    public ICAOrder.OnCAOrderCallback getCaOrderCallback() {
        // Resolution order: the explicit field, then a non-null value from an ITradeDrateto
        // activity, then the activity itself when it implements the callback, otherwise null.
        if (null != caOrderCallback) {
            return caOrderCallback;
        }
        if (activity instanceof ITradeDrateto && null != ((ITradeDrateto) activity).getCaOrderCallback()) {
            return ((ITradeDrateto) activity).getCaOrderCallback();
        }
        if (activity instanceof ICAOrder.OnCAOrderCallback) {
            return ((ICAOrder.OnCAOrderCallback) activity);
        }

        return null;
    }

    @Override
    public ICAOrder.OnCaOrderStatus getCaOrderStatus() {
        // Same resolution order as getCaOrderCallback.
        if (null != caOrderStatus) {
            return caOrderStatus;
        } else if (activity instanceof ITradeDrateto && null != ((ITradeDrateto) activity).getCaOrderStatus()) {
            return ((ITradeDrateto) activity).getCaOrderStatus();
        } else if (activity instanceof ICAOrder.OnCaOrderStatus) {
            return ((ICAOrder.OnCaOrderStatus) activity);
        }

        return null;
    }

    @Override
    public TPLoginAction getTpLoginAction() {
        // Same resolution order; TLHelper and the CA checks call this every time rather than
        // caching the result.
        if (null != tpLoginAction) {
            return tpLoginAction;
        }
        if (activity instanceof ITradeDrateto && null != ((ITradeDrateto) activity).getTpLoginAction()) {
            return ((ITradeDrateto) activity).getTpLoginAction();
        }
        if (activity instanceof TPLoginAction) {
            return ((TPLoginAction) activity);
        }

        return null;
    }

    @Override
    public ITPLoginHelper getTpLoginHelper() {
        return TLHelper;
    }

    @Override
    public IFingerTouchHelper getFingerTouchHelper() {
        return fingerTouchHelper;
    }

    @Override
    public String getProdID() {
        // Read fresh from ACCInfo, unlike TLHelper.getProdID, which returns CommonInfo.prodID.
        return ACCInfo.getInstance().getTPProdID();
    }

    @Override
    public void getDialogView(String caOrderMessage, Button[] btn, boolean[] buttonSetting) {
    }

    @Override
    public void setButtonControll(Button[] btn, boolean[] setting) {
    }

    @Override
    public void setCaInfo(TextView textView) {
    }

    @Override
    public void getGCErrorState(int state, String message) {
    }

    @Override
    public void setOnStateChangeListener(ICACallBack.OnStateChangeListener listener) {
    }

    @Override
    public boolean saveFSCAData(Context context, byte[] data, String gc_id, String pwd) {
        return false;
    }

    @Override
    public boolean saveGCCAData(Context context, byte[] data, String gc_id, String pwd) {
        return false;
    }

    @Override
    public void setUploadPicture(IUpLoadPicture picture) {
        // Ignored unless the activity is an ITradeDrateto.
        if (activity instanceof ITradeDrateto) {
            ((ITradeDrateto) activity).setUploadPicture(picture);
        }
    }

    @Override
    public boolean showAddAccountComplete(UserInfo userInfo, int requestCode) {
        // Always true.
        return true;
    }

    public void runTPLoginFlow(int type, String serverString) {
        // TimeMargin comes from NetworkManager's datatimeMargin field. The server string is used
        // only outside multi-securities mode.
        TPLoginInfo tpLoginInfo = new TPLoginInfo();
        tpLoginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
        tpLoginInfo.TimeMargin = NetworkManager.getInstance().datatimeMargin;
        tpLoginInfo.PhoneModel = PhoneInfo.model;
        tpLoginInfo.PhoneIMEI = PhoneInfo.imei;
        if (!ACCInfo.getInstance().isMultiSecurities() && serverString != null) {
            tpLoginInfo.GetServerBackString = serverString;
        }
        TPLogin tpLogin = new TPLogin(TLHelper, tpLoginInfo, fingerTouchHelper);

        // Type 0 runs TPLogin step 0 and type 1 runs step 8; any other type builds the login
        // without running it.
        if (type == 0) {
            tpLogin.run(0);
        } else if (1 == type) {
            tpLogin.run(8);
        }
    }

    /**
     * When set, notifySecuritiesManage calls it instead of updating the isLoginInTelecom flag.
     */
    private INotifyLoginFunction notifyLoginFunction;

    public void setNotifyLoginFunction(INotifyLoginFunction callback) {
        this.notifyLoginFunction = callback;
    }

    public void setLoginCallBack(ITradeLoginCallBack callback) {
        this.loginCallBack = callback;
    }

    public interface INotifyLoginFunction {
        void multiNotifyLogin();
    }

    public interface ITPFunction {
        void intoMenu();

        void doDratetoLogin();
    }

    public void tradeLogout() {
        //登出後要可以再登入
        isTPLogin = false;
    }

    public void ClearAllUserAndTPParametersData() {
        // Clears both the global user store and the global parameter store.
        UserGroup.clear();
        TPParameters.clear();
    }
}
