/*
 * Runs the login handshake: it builds and sends a SysLogin request that carries the cached
 * portfolio version (GSN) and stock list (GSTKS), then acts on the reply. On success it connects
 * the quote and service servers, reconciles the portfolio with the server copy, stores phone
 * numbers and display preferences, and then either enters the menu or first shows a message. In
 * parallel, when MTF_ENABLE is set, it logs in to the "braum" server and registers a member if the
 * server asks for that. Replies arrive through ICallback methods. Anything that needs the UI goes
 * as a Message to MyHandler on the main looper, whose exit buttons end the flow through the static
 * ILoginFlowCallback. Callers construct an instance, call doLogin, and call finish once the flow
 * is over.
 */
package com.drateto.function.network;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.exception.CustomExceptionHandlerV2;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.exception.G;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.object.mtf.GetLogin;
import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.IOfficialAccountCallback;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.portfolio.PortfolioParams;
import com.drateto.variable.object.trade.IDratetoLoginListener;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FileUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

/**
 * Acts as the ICallback for its own SysLogin request, so the reply reaches callback and a missing
 * reply reaches callbackTimeout.
 */
public class DratetoLogin implements ICallback {
    /**
     * Handler 等待時間過長，等待 Login 回應逾時: 0
     */
    public static final int HANDLER_CONNECT_TIMEOUT_DIALOG = 0;
    /**
     * Handler: 顯示錯誤訊息對話窗
     */
    public static final int HANDLER_SHOW_DIALOG = 1;
    /**
     * Handler: Login 回應代碼 502，以網頁顯示訊息
     */
    public static final int HANDLER_DATE_DISABLE = 2;
    /**
     * Handler: Login 回應代碼 507，產品版本需要更新無法繼續登入
     */
    public static final int HANDLER_VERSION_UPDATE = 3;
    /**
     * Handler: 顯示登入後的對話窗訊息
     */
    public static final int HANDLER_DRATETO_MESSAGE = 4;
    public static final int INTO_HANDLER = 9001;

    /**
     * The hosting screen. It must implement IFunction, because the constructor casts it to that
     * type. IDratetoLoginListener is optional, and every hook call checks it with instanceof
     * before use.
     */
    private Activity activity;

    /**
     * SysLogin result codes read from the CODE entry of the parsed reply. Both 0 and 888 take the
     * success path in callback, 502 and 507 select their own dialogs, and any other code shows MSG
     * in the plain exit dialog.
     */
    private final int LOGIN_NO_ERROR = 0;
    private final int LOGIN_DIFF_HID_LOGIN = 888;
    private final int LOGIN_DATE_DISABLE = 502;
    private final int LOGIN_VERSION_DISABLE = 507;

    /** Handler，處理登入的流程 */
    private MyHandler handler;

    /**
     * Text lookups for dialog titles, button labels and messages; finish clears it.
     */
    private Properties messageProperties;
    /**
     * Deployment configuration. It can override the service and order phone numbers, group names,
     * list counts and network type names. getSysLoginBundle reloads it when it is null.
     */
    private Properties configProperties;
    /**
     * Portfolio helpers taken from the activity at construction. processPortfolioData and
     * getSysLoginBundle use them to load, save and reset the custom stock list.
     */
    IPortfolioHelper portfolioHelper;
    ICloudPortfolioHelper cloudPortfolioHelper;

    private String[] eachGroupName;

    /**
     * Holds the combined group names and stocks last uploaded through setGSTKS, when the local
     * list is newer than the server's.
     */
    private String fullGstks = "";

    /** 組態中的網路連線種類名稱 */
    Bundle networkTypeBundle = null;

    /**
     * Tells callback whether to report completion right away. processPortfolioData sets it, and
     * clears it only while a follow-up SysLogin for an empty local list is pending.
     */
    boolean portfolioDone = false;
    /**
     * Set when reading the cached portfolio for the request threw. processPortfolioData then skips
     * reconciliation and migration entirely.
     */
    boolean loadFailed = false;

    /**
     * Static so that the static gointoMenu can reach it. Each new instance replaces it, and finish
     * clears it for every instance.
     */
    private static ILoginFlowCallback loginFlowCallback;

    /**
     * The activity must implement IFunction; otherwise the two casts below throw
     * ClassCastException.
     */
    public DratetoLogin(final Activity activity, Properties messageProperties, Properties configProperties, ILoginFlowCallback loginFlowCallback) {
        this.activity = activity;
        this.messageProperties = messageProperties;
        this.configProperties = configProperties;

        DratetoLogin.loginFlowCallback = loginFlowCallback;

        // Bound to the main looper, so every message posted through UIFlow is handled on the UI
        // thread, whichever thread called UIFlow.
        handler = new MyHandler(activity.getMainLooper());

        portfolioHelper = ((IFunction)activity).getPortfolioHelper();
        cloudPortfolioHelper = ((IFunction)activity).getCloudPortfolioHelper();
    }

    /**
     * Single entry point for dialog requests. Callers build the Message with createMessage, and
     * msg.obj carries the text or HTML the chosen dialog shows.
     */
    public void UIFlow(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * handle the message
     *
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Maps each HANDLER_* code to a dialog. Every dialog except HANDLER_DRATETO_MESSAGE ends
         * the login through onInterrupt(0, null). HANDLER_DRATETO_MESSAGE continues into the menu
         * when OK is pressed. HANDLER_SHOW_DIALOG, HANDLER_DATE_DISABLE and HANDLER_VERSION_UPDATE
         * read msg.obj as the text or HTML to show.
         */
        public void handleMessage(Message msg) {
            //簡單的alert dialog
            if (msg.what == DratetoLogin.HANDLER_CONNECT_TIMEOUT_DIALOG) {
                DialogUtility.showOneButtonAlertDialog(activity,
                        -999,
                        messageProperties.getProperty("MSG_NOTIFICATION"),
                        messageProperties.getProperty("DRATETO_LOGIN_TIMEOUT"),
                        messageProperties.getProperty("EXIT_PROGRAM"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            // Exit code 0 with no payload. Every exit button in this handler
                            // reports the same pair, so the receiver cannot tell which dialog
                            // ended the login.
                            loginFlowCallback.onInterrupt(0, null);
                        }, false)
                        .show();
            } else if (msg.what == DratetoLogin.HANDLER_SHOW_DIALOG) {
                DialogUtility.showOneButtonAlertDialog(activity,
                        -999,
                        messageProperties.getProperty("MSG_NOTIFICATION"),
                        (String) msg.obj,
                        messageProperties.getProperty("EXIT_PROGRAM"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            loginFlowCallback.onInterrupt(0, null);
                        }, false)
                        .show();
            } else if (msg.what == DratetoLogin.HANDLER_DATE_DISABLE) {
                //顯示shows web的 alert dialog
                DratetoWebView webView = new DratetoWebView(activity);
                // The custom client keeps links inside the dialog: tel links open the dialer, http
                // and https links load in place, and any other link is ignored.
                webView.setWebViewClient(new MyWebViewClient());
                // The reply's MSG is loaded as an HTML string with an about:blank base, so it
                // needs no network fetch of its own.
                webView.loadDataWithBaseURL("about:blank", (String) msg.obj, "text/html", "utf-8", null);
                DialogUtility.showTwoButtonViewDialog(activity,
                        R.drawable.ic_alert_icon,
                        messageProperties.getProperty("MSG_NOTIFICATION"),
                        webView,
                        messageProperties.getProperty("EXIT_PROGRAM"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            loginFlowCallback.onInterrupt(0, null);
                        },
                        null, null, false)
                        .show();
            } else if (msg.what == DratetoLogin.HANDLER_VERSION_UPDATE) {
                DialogUtility.showTwoButtonAlertDialog(
                        activity,
                        (String) msg.obj,
                        messageProperties.getProperty("OK"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            // Open the version update page
                            Uri uri = Uri.parse(Utility.getVersionUpdateUrl(activity));
                            // ACTION_VIEW on the update URL lets the system choose the app that
                            // opens it. The login is then interrupted on this button as well as on
                            // the exit button.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);

                            loginFlowCallback.onInterrupt(0, null);
                        },
                        messageProperties.getProperty("EXIT_PROGRAM"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            loginFlowCallback.onInterrupt(0, null);
                        })
                        .show();
            } else if (msg.what == DratetoLogin.HANDLER_DRATETO_MESSAGE) {
                //顯示shows web的 alert dialog
                DratetoWebView webView = new DratetoWebView(activity);
                webView.setWebViewClient(new MyWebViewClient());
                webView.loadDataWithBaseURL("about:blank", (String) msg.obj, "text/html", "utf-8", null);
                DialogUtility.showTwoButtonViewDialog(activity,
                        R.drawable.ic_alert_icon,
                        messageProperties.getProperty("MSG_NOTIFICATION"),
                        webView,
                        messageProperties.getProperty("OK"),
                        (DialogInterface.OnClickListener) (dialog, which) -> {
                            // The only dialog here that continues the login. OK calls intoMenu,
                            // the same step callback takes directly when MSG is empty.
                            intoMenu();
                        },
                        null, null, false)
                        .show();
            }
        }
    }

    /**
     * 連接後端 gateway Server，準備登入
     *
     */
    public void doLogin() {

        // The bundle carries the cached GSN and GSTKS so the server can compare versions. If
        // reading them fails, the bundle carries empty values and loadFailed is set. The send
        // below is asynchronous, and the Braum login starts immediately afterwards without waiting
        // for the SysLogin reply.
        Bundle sysLoginBundle = getSysLoginBundle(activity);

        //送出 SysLogin 電文，接受回應由 this.callback() 處理
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSysLogin(activity, sysLoginBundle), this);

        //連接後端 Braum，準備登入
        doLoginBraum();
    }

    /**
     * For each of Hong Kong, US and China, picks a quote type: "1" for realtime or "2" for
     * same-day, as the inline comments mark; any other value opens no server. In manual-server
     * mode, preferences can force a type first. For example, with ManualIpHK false and
     * ManualIpHKDelay true, HKType becomes "2" whatever HKT says. Without a preference or a reply
     * key, the type is "0". Securities accounts may then override the type, and finally the
     * servers are connected.
     */
    private void connectionSubBrokerage(Bundle bundle) {
        NetworkManager networkmanager = NetworkManager.getInstance();
        // Loaded here only to read the ManualIp switches below.
        SharePreferenceManager spManager = new SharePreferenceManager(activity);
        spManager.loadPreference();

        // 港股
        if (CommonInfo.isManualServerIP) {
            if (spManager.getBoolean("ManualIpHK", false)) {
                CommonInfo.HKType = "1";
            } else if (spManager.getBoolean("ManualIpHKDelay", false)) {
                CommonInfo.HKType = "2";
            } else if (bundle.containsKey("HKT")) {
                CommonInfo.HKType = bundle.getString("HKT");
            } else {
                CommonInfo.HKType = "0";
            }
        } else {
            if (bundle.containsKey("HKT")) {
                CommonInfo.HKType = bundle.getString("HKT");
            } else {
                CommonInfo.HKType = "0";
            }
        }

        // 美股
        if (CommonInfo.isManualServerIP) {
            if (spManager.getBoolean("ManualIpUS", false)) {
                CommonInfo.USType = "1";
            } else if (spManager.getBoolean("ManualIpUSDelay", false)) {
                CommonInfo.USType = "2";
            } else if (bundle.containsKey("UST")) {
                CommonInfo.USType = bundle.getString("UST");
            } else {
                CommonInfo.USType = "0";
            }
        } else {
            if (bundle.containsKey("UST")) {
                CommonInfo.USType = bundle.getString("UST");
            } else {
                CommonInfo.USType = "0";
            }
        }

        // 陸股
        if (CommonInfo.isManualServerIP) {
            if (spManager.getBoolean("ManualIpCN", false)) {
                CommonInfo.CNType = "1";
            } else if (spManager.getBoolean("ManualIpCNDelay", false)) {
                CommonInfo.CNType = "2";
            } else if (bundle.containsKey("SST")) {
                CommonInfo.CNType = bundle.getString("SST");
            } else {
                CommonInfo.CNType = "0";
            }
        } else {
            if (bundle.containsKey("SST")) {
                CommonInfo.CNType = bundle.getString("SST");
            } else {
                CommonInfo.CNType = "0";
            }
        }

        // For securities products, any non-empty user-group value on the logged-in account
        // overrides the reply and the preferences. For example, an account HK group of "1" forces
        // the realtime HK pair even when HKT was "0".
        if (CommonInfo.productType == CommonInfo.VERSION_SECURITIES) {

            if (!TextUtils.isEmpty(TradeImpl.account.getUserGroupHKT())) {
                CommonInfo.HKType = TradeImpl.account.getUserGroupHKT();
            }

            if (!TextUtils.isEmpty(TradeImpl.account.getUserGroupUST())) {
                CommonInfo.USType = TradeImpl.account.getUserGroupUST();
            }

            if (!TextUtils.isEmpty(TradeImpl.account.getUserGroupSST())) {
                CommonInfo.CNType = TradeImpl.account.getUserGroupSST();
            }

        }

        // Quote servers are opened only when qac is null or empty. Otherwise nothing is connected
        // here, and the activity's loginPermission runs instead, but only if the activity
        // implements IFunction.
        if (CommonInfo.qac == null || CommonInfo.qac.isEmpty()) {

            // Each market opens a quote and a price server as a pair: realtime names for "1",
            // D-prefixed names for "2". A value such as "0" opens neither.
            if (CommonInfo.HKType.equalsIgnoreCase("1")) {//即時
                networkmanager.connect("HKQ");
                networkmanager.connect("HKP");
            } else if (CommonInfo.HKType.equalsIgnoreCase("2")) {//當日
                networkmanager.connect("DHKQ");
                networkmanager.connect("DHKP");
            }
            if (CommonInfo.USType.equalsIgnoreCase("1")) {//即時
                networkmanager.connect("USQ");
                networkmanager.connect("USP");
            } else if (CommonInfo.USType.equalsIgnoreCase("2")) {//當日
                networkmanager.connect("DUSQ");
                networkmanager.connect("DUSP");
            }
            if (CommonInfo.CNType.equalsIgnoreCase("1")) {//即時
                networkmanager.connect("SSQ");
                networkmanager.connect("SSP");
            } else if (CommonInfo.CNType.equalsIgnoreCase("2")) {//當日
                networkmanager.connect("DSSQ");
                networkmanager.connect("DSSP");
            }

        } else if (activity instanceof IFunction) {
            ((IFunction) activity).loginPermission();
        }

    }

    /**
     * 海外商品登入連接報價server
     */
    private void connectOSFConnection() {
        // The overseas servers "E" and "e" are opened only when the account info reports overseas
        // accounts. Nothing is closed in the other case.
        if (TradeImpl.accInfo.hasOverseasAccounts()) {
            NetworkManager networkmanager = NetworkManager.getInstance();
            networkmanager.connect("E");
            networkmanager.connect("e");
        }
    }

    /**
     * 連接IPX
     */
    private void connectIPXConnection() {
        // Runs only when checkConnectAccount finds a shared market. Each local TP server name
        // passing the pattern is connected and immediately sent the account subscription, using
        // the TP product id. Names in the reply's don't-connect list are skipped. When that list
        // is null, every matching name is used.
        if (checkConnectAccount()) {
            String[] dontUserList = TradeImpl.accInfo.getDontConnectOSFList();//收到不需訂閱的群組
            ArrayList<String> localOSFList = NetworkManager.getInstance()
                    .getTPServerName();//本機的群組
            NetworkManager network = NetworkManager.getInstance();
            if (network.hasIPX()) {
                if (dontUserList != null) {//如果有收到不需連的群組
                    for (int j = 0; j < localOSFList.size(); j++) {
                        String localosf = localOSFList.get(j);
                        // String.matches must match the whole name, so this accepts exactly three
                        // characters: "IP" followed by one letter or digit. For example, "IPA"
                        // passes but "IPA2" does not.
                        if (localosf.matches("^IP[A-Za-z0-9]")) {
                            if (!Arrays.asList(dontUserList).contains(localosf)) { //如果localosf在不連的列表，則不連接
                                network.connect(localosf);
                                String subScribeAccounts = TradeImpl.account
                                        .getSubScribeAccounts();
                                network.write(TradeImpl.accInfo.getTPProdID(),
                                        subScribeAccounts, localosf, 1);
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < localOSFList.size(); j++) {
                        String localosf = localOSFList.get(j);
                        if (localosf.matches("^IP[A-Za-z0-9]")) {
                            network.connect(localosf);
                            String subScribeAccounts = TradeImpl.account
                                    .getSubScribeAccounts();
                            network.write(TradeImpl.accInfo.getTPProdID(),
                                    subScribeAccounts, localosf, 1);
                        }
                    }
                }
            }
            // Cleared after every pass, whether or not an IPX server exists, so the exclusion list
            // received with this reply governs only this pass.
            TradeImpl.accInfo.setDontConnectOSFList(null);
        }
    }


    /**
     * @return 是否連接IPX
     */
    private boolean checkConnectAccount() {
        // Returns true as soon as one market in the IPX connect map is also among the account's
        // trade markets. It returns false when either collection is null or they share nothing.
        // For example, map {A,B} with markets {B} gives true.
        boolean result = false;
        Set<String> marketList = TradeImpl.accInfo.getTradeMarketList();
        String[] ipxMarketConnectMap = TradeImpl.accInfo.getIPXConnectMap();
        if (marketList != null && ipxMarketConnectMap != null) {
            for (String market : ipxMarketConnectMap) {
                if (marketList.contains(market)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 解析SYSLOGIN的電文內容
     *
     */
    @Override
    public void callback(TelegramData telegramData) {
        // A non-zero gateway or peter code means the request itself failed. The telegram's own
        // message is shown in the exit dialog, and the content is not parsed.
        if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0) {
            UIFlow(createMessage(HANDLER_SHOW_DIALOG, telegramData.message));
        } else {
            Bundle bundle = ParserTelegram.parseSysLogin(activity, telegramData.content);

            // The activity may take over the whole reply. Returning true skips everything below,
            // including server connections, portfolio sync and menu entry.
            if (activity instanceof IDratetoLoginListener) {
                if (((IDratetoLoginListener) activity).onCustomizeCallbackAction(bundle)) {
                    return;
                }
            }

            // Installed for every reply that parsed, before its CODE is examined.
            NetworkManager.getInstance().setRedirectCommandMap(TradeImpl.login.setRedirectCommandMap());

            if (bundle.getInt("CODE") == LOGIN_NO_ERROR || bundle.getInt("CODE") == LOGIN_DIFF_HID_LOGIN) {
                // Both the working market list and a separate reference to the original MARKET
                // array are set from the same reply entry.
                CommonInfo.setMarket(bundle.getStringArray("MARKET"));
                CommonInfo.originalMarket = bundle.getStringArray("MARKET");

                // Connection order on success: sub-brokerage quote servers, overseas servers, IPX,
                // then the "P" service server, plus "WS" when RD2Smart is active.
                connectionSubBrokerage(bundle);

                connectOSFConnection();

                connectIPXConnection();

                SharePreferenceManager spManager = new SharePreferenceManager(activity);
                spManager.loadPreference();

                //連接後端服務server
                NetworkManager network = NetworkManager.getInstance();

                network.connect("P");
                if (RD2Smart.getInstance().isActive()) {
                    network.connect("WS");
                }

                //加上GUID與登入時間
                CommonInfo.communicatorTelegram += "&GUID=" + bundle.getString("GUID") + "&LOGIN_T=" + Utility.getPhoneDateTime(0L);

                //保存UID
                DBUtility.saveData(activity, "AppWidgetUID" + CommonInfo.prodID, CommonInfo.uniqueID);

                // The two display flags below are seeded only when their preference key is absent.
                // Once a key exists it is left untouched, so a stored choice survives later
                // logins.
                if (!spManager.contains("inOutShowEnable")) {

                    String inoutShow = DBUtility.loadData(activity, "inOutShowEnable");
                    if (inoutShow == null || inoutShow.equals("") || !inoutShow.equals("true")) {
                        spManager.putBoolean("inOutShowEnable", true);
                    } else {
                        spManager.putBoolean("inOutShowEnable", false);
                    }
                }

                if (!spManager.contains("kBarShowEnable")) {
                    String kBar = DBUtility.loadData(activity, "kBarShowEnable");

                    // With no legacy DB value, the SYSTEM_SETTING_DEFAULT_FINANCEKBAR config entry
                    // decides, defaulting to "false" when unset. Any text other than "true" parses
                    // as false.
                    if (TextUtils.isEmpty(kBar)) {
                        String defaultSetting = configProperties.getProperty("SYSTEM_SETTING_DEFAULT_FINANCEKBAR", "false").toString().trim();
                        spManager.putBoolean("kBarShowEnable", Boolean.parseBoolean(defaultSetting));
                    } else {
                        spManager.putBoolean("kBarShowEnable", !kBar.equals("true"));
                    }
                }

                // If the activity reports that it handled the list itself, processPortfolioData
                // skips GSN reconciliation but still runs its copy and migration steps.
                boolean startListAction = false;
                if (activity instanceof IDratetoLoginListener) {
                    startListAction = ((IDratetoLoginListener) activity).onStartUserFinanceListAction(bundle);
                }

                processPortfolioData(startListAction, spManager, bundle);

                //依組態或SysLogin的SERVICE_TEL的值設定客服電話
                String serviceTel = bundle.getString("SERVICE_TEL");
                // Priority for the service number: configuration first, then SysLogin's
                // SERVICE_TEL, then the account's SERVICE_SETUP_TEL. The winning value is written
                // under both SERVICE_TEL and CSTel. If none exists, the stored values stay as they
                // were.
                if (configProperties.containsKey("SERVICE_TEL")) {
                    String sConfigSvcTel = configProperties
                            .getProperty("SERVICE_TEL");
                    spManager.putString("SERVICE_TEL", sConfigSvcTel);
                    spManager.putString("CSTel", sConfigSvcTel);
                } else if (serviceTel != null) {
                    spManager.putString("SERVICE_TEL", serviceTel);
                    spManager.putString("CSTel", serviceTel);
                } else {
                    String service_SETUP_TEL = TradeImpl.accInfo.getSERVICE_SETUP_TEL();
                    if (!TextUtils.isEmpty(service_SETUP_TEL)) {
                        spManager.putString("SERVICE_TEL",
                                service_SETUP_TEL);
                        spManager.putString("CSTel", service_SETUP_TEL);
                    }
                }

                //依SysLogin的ORDER_TEL的值設定下單電話
                String orderTel = bundle.getString("ORDER_TEL");

                // When the reply has ORDER_TEL, configuration still wins if it has that key.
                // Otherwise "@" keeps the number already stored, and any other value replaces it.
                // Each write is mirrored to the OrderTel preference and the OrderTel DB key.
                if (orderTel != null) {
                    if (configProperties.containsKey("ORDER_TEL")) {//組態有設定：以組態優先
                        // Both branches write the configured number, so a previously stored order
                        // number is always replaced here.
                        if (spManager.getString("ORDER_TEL", "").equals("")) {
                            String orderTelStr = configProperties.getProperty("ORDER_TEL");
                            spManager.putString("ORDER_TEL", orderTelStr);
                            spManager.putString("OrderTel", orderTelStr);
                            DBUtility.saveData(activity, "OrderTel", orderTelStr);
                        } else {
                            String orderTelStr = configProperties.getProperty("ORDER_TEL");
                            spManager.putString("ORDER_TEL", orderTelStr);
                            spManager.putString("OrderTel", orderTelStr);
                            DBUtility.saveData(activity, "OrderTel", orderTelStr);
                        }
                    } else {//組態沒有設定：以回來的號碼為主
                        if (orderTel.equals("@")) {//SysLogin回來的值為@時以已存的電話優先
                            if (spManager.getString("ORDER_TEL", "").equals("")) {
                                if (configProperties.containsKey("ORDER_TEL")) {//如果有組態才設定
                                    String orderTelStr = configProperties
                                            .getProperty("ORDER_TEL");
                                    spManager.putString("ORDER_TEL", orderTelStr);
                                    spManager.putString("OrderTel", orderTelStr);
                                    DBUtility.saveData(activity, "OrderTel", orderTelStr);
                                }
                            } else {//否則下單電話一律取spmanager上的電話
                                String orderTelStr = spManager.getString("ORDER_TEL", "");
                                spManager.putString("ORDER_TEL", orderTelStr);
                                spManager.putString("OrderTel", orderTelStr);
                                DBUtility.saveData(activity, "OrderTel", orderTelStr);
                            }

                        } else {//以回來的號碼設定
                            spManager.putString("ORDER_TEL", orderTel);
                            spManager.putString("OrderTel", orderTel);
                            DBUtility.saveData(activity, "OrderTel", orderTel);
                        }
                    }
                } else {
                    // When the reply lacks ORDER_TEL, the first entry of the account's voice order
                    // numbers is used. A null or empty array leaves the stored number unchanged.
                    if (TradeImpl.accInfo.getVOICE_ORDER_TEL() != null) {
                        String[] orderTelArray = TradeImpl.accInfo.getVOICE_ORDER_TEL();
                        if (orderTelArray.length > 0) {
                            spManager.putString("ORDER_TEL", orderTelArray[0]);
                            spManager.putString("OrderTel", orderTelArray[0]);
                            DBUtility.saveData(activity, "OrderTel", orderTelArray[0]);
                        }
                    }
                }

                if (bundle.containsKey("REGMSG")) {
                    // Commas in REGMSG become CRLF line breaks before publishing; for example,
                    // "a,b" becomes two lines.
                    PublishTelegram.getInstance().publishRegMessageTelegram(bundle.getString("REGMSG").replaceAll(",", "\r\n"));
                }

                if (CommonInfo.officialAccount != null) {
                    try {
                        // Registration does not block the login. Success is ignored, a failure
                        // message is shown as a toast, and any exception thrown by register is
                        // swallowed so the login continues.
                        CommonInfo.officialAccount.register(activity, new IOfficialAccountCallback() {
                            @Override
                            public void onRegisterSuccess(String message) {
                            }

                            @Override
                            public void onRegisterFailed(String message) {
                                ToastUtility.showMessage(activity, message);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                // Push setup runs on every successful reply, before completion is reported.
                Utility.setSetupPushInfo(activity);

                // False only while the follow-up SysLogin for an empty local list is pending. Its
                // reply then sets status 2 and calls onDratetoLoginComplete instead.
                if (portfolioDone) {
                    CommonInfo.setStatus(2);
                    if (activity instanceof IDratetoLoginListener) {
                        ((IDratetoLoginListener) activity).onDratetoLoginComplete(bundle);
                    }
                }

                // A non-empty MSG is shown first, and its OK button enters the menu. With no MSG,
                // the menu is entered at once.
                if (bundle.getString("MSG") != null && !bundle.getString("MSG").equals("")) {
                    UIFlow(createMessage(HANDLER_DRATETO_MESSAGE, bundle.getString("MSG")));
                } else {
                    intoMenu();
                }
            } else if (bundle.getInt("CODE") == LOGIN_DATE_DISABLE) {
                //顯示shows web的 alert dialog
                UIFlow(createMessage(HANDLER_DATE_DISABLE, bundle.getString("MSG")));
            } else if (bundle.getInt("CODE") == LOGIN_VERSION_DISABLE) {
                // Code 507 shows MSG with an update button that opens the version update URL.
                UIFlow(createMessage(HANDLER_VERSION_UPDATE, bundle.getString("MSG")));
            } else {
                // Any other CODE shows MSG in the plain exit dialog, which ends the login.
                UIFlow(createMessage(HANDLER_SHOW_DIALOG, bundle.getString("MSG")));
            }
        }
    }

    /**
     * Reconciles the local custom stock list with the server copy in the reply. GSN is treated as
     * a serial, and the larger value wins. If the server is newer, its GSTKS replaces the local
     * stocks. If the local list is newer, it is uploaded with setGSTKS. Older stored data and
     * voice settings are then migrated. Any exception resets the portfolio to defaults and marks
     * the work done.
     */
    private void processPortfolioData(Boolean startListAction, SharePreferenceManager spManager, Bundle bundle) {
        try {

            // The cached list could not be read when the request was built, so nothing here is
            // reconciled, copied or migrated.
            if (loadFailed) {
                portfolioDone = true;
                return;
            }

            CustomStockData customStockData = portfolioHelper.loadCustomData(activity);

            // Set before the work starts, so callback reports completion unless the empty-list
            // branch below clears it again.
            portfolioDone = true;
            if (!startListAction) {
                boolean isOpenEditGroupName = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName);
                // Group names count as present if the loaded data has them or the SELFGROUP_NAME
                // preference holds a value. In the second case the preference value is loaded into
                // memory.
                boolean isCustomListData = !customStockData.getCustomGroupName(false).equals("");
                if (!isCustomListData) {
                    String s = spManager.getString(SharePreferenceKey.SELFGROUP_NAME, "");
                    isCustomListData = (false == s.equals("")) ? true : false;
                    if (true == isCustomListData) {
                        //將設定檔中的群組名稱放入記憶體
                        customStockData.setCustomGroupName(spManager.getString(SharePreferenceKey.SELFGROUP_NAME, ""), false);
                    }
                }

                Logger.L("SYSGSN=" + bundle.getString("SYSGSN"));
                Logger.L("GSTKS=" + bundle.getString("GSTKS"));

                // An empty SYSGSN means the reply carries no list version. The else branch keeps
                // the local data and only repairs names or the group count.
                if (!TextUtils.isEmpty(bundle.getString("SYSGSN"))) {
                    //查詢自選股報價清單，有收到回應
                    String localGSN = customStockData.GSN;
                    String localGstks = customStockData.Gstk;

                    // 可編輯群組名稱時需記錄使用者的群組名稱
                    if (isOpenEditGroupName) {

                        //先檢查本地是否有群組名稱
                        if (isCustomListData) {
                            Logger.L("$$", "手機端已有存自選股");

                            // GSNs are compared numerically as longs. For example, local "12"
                            // against server "10" keeps the local names. A non-numeric GSN throws
                            // NumberFormatException into the outer catch, which resets the
                            // portfolio.
                            if (localGSN != null && !localGSN.isEmpty() &&
                                    Long.parseLong(localGSN) > Long.parseLong(bundle.getString("SYSGSN"))
                            ) {
                                Logger.L("$$",
                                        "ExampleAppServer的GSN比較小時就用自己的值");
                                //本地版本較新(因為自選股GSN是流水號就比大小)
                                String groupName = customStockData.getCustomGroupName(false);
                                spManager.putString(
                                        SharePreferenceKey.SELFGROUP_NAME,
                                        groupName);
                            } else {
                                //Server版本較新(因為自選股GSN是流水號就比大小)
                                Logger.L("$$",
                                        "ExampleAppServer的GSN比較大" + "  bundle.getString(GSTKS) = " + bundle.getString("GSTKS"));

                                String groupNameStr = bundle
                                        .getString("GSTKS");
                                String groupName = "";
                                // Server names are used only when GSTKS contains a name token;
                                // getGroupName fills any missing group indexes with defaults.
                                // Otherwise the local names stay.
                                if (!TextUtils.isEmpty(groupNameStr) && groupNameStr.contains("name")) {
                                    String[] group = groupNameStr
                                            .split("@");
                                    groupName = getGroupName(group);
                                } else {
                                    String s = customStockData.getCustomGroupName(false);
                                    groupName = s;
                                }

                                customStockData.setCustomGroupName(groupName, false);
                                spManager.putString(
                                        SharePreferenceKey.SELFGROUP_NAME,
                                        groupName);


                            }
                        } else {
                            Logger.L("$$", "手機端沒存自選股");

                            String groupName = "";
                            String groupNameStr = bundle.getString("GSTKS");
                            // With no local names, the server's "name1:" tokens supply them, or
                            // the configured default names do. The GSN comparison that follows
                            // only logs, and both outcomes save the same names.
                            if (!TextUtils.isEmpty(groupNameStr) && groupNameStr.contains("name1:")) {
                                String[] group = groupNameStr
                                        .split("@");

                                groupName = getGroupName(group);
                            } else {
                                String defaultCustomName = customStockData.getDefaultMtkGroupName(activity);
                                groupName = defaultCustomName;
                            }

                            if (localGSN != null && !localGSN.isEmpty() &&
                                    Long.parseLong(localGSN) > Long.parseLong(bundle.getString("SYSGSN"))) {
                                Logger.L("$$",
                                        "Server的GSN比較小，要自己存預設值");
                                //本地版本較新(因為自選股GSN是流水號就比大小)
                            } else {
                                //Server版本較新(因為自選股GSN是流水號就比大小)
                                Logger.L("$$",
                                        "Server的GSN比較大" + "   bundle.getString(GSTKS) = " + bundle.getString("GSTKS"));
                            }


                            customStockData.setCustomGroupName(groupName, false);
                            spManager.putString(
                                    SharePreferenceKey.SELFGROUP_NAME,
                                    groupName);
                        }
                    }

                    StringBuilder dataBaseSave = new StringBuilder();

                    // Example: local GSN "12" with SYSGSN "15" means the server wins, GSN becomes
                    // "15", and its stocks replace the local ones. Local "15" with SYSGSN "12"
                    // uploads the local list instead. Equal values also take the upload branch.
                    if (localGSN == null || localGSN.length() == 0//如果GSN為null或空字串或本筆收到的較大則把GSTK取回並且存下
                            || Long.parseLong(bundle.getString("SYSGSN")) > Long.parseLong(localGSN)) {
                        localGSN = bundle.getString("SYSGSN");
                        customStockData.GSN = localGSN;

                        //排除群組名稱，只保留股票清單
                        String[] gstk = TradeImpl.other.copySTKToCloud(activity, bundle.getString("GSTKS"));
                        if (gstk == null) {
                            gstk = bundle.getString("GSTKS").split("@");
                        }

                        // Tokens containing "name" are group labels and are dropped. For example,
                        // "name1:X@2330@2317" becomes "2330@2317@", which always ends in "@".
                        for (String s : gstk) {
                            if (s.indexOf("name") == -1) {
                                dataBaseSave.append(s)
                                        .append("@");
                            }
                        }

                        Logger.L("dataBaseSave = " + dataBaseSave.toString());
                        customStockData.Gstk = dataBaseSave.toString();
                    } else {
                        //本地版本較新，將自選股更新到server
                        if (!CommonInfo.isTrade || CommonInfo.productType == CommonInfo.VERSION_TELECOM) {
                            Logger.L("更新自選到server");
                            try {
                                StringBuilder groupNameBuf = new StringBuilder();
                                String[] groupNames = customStockData.getCustomGroupName(false).split("@");
                                eachGroupName = groupNames;
                                if (groupNames != null) {
                                    for (String s : groupNames) {
                                        groupNameBuf.append(s)
                                                .append("@");
                                    }
                                } else {
                                    groupNameBuf.append("");
                                }

                                // The local group names are re-joined with an "@" after each one
                                // and passed with the local stocks to getTrueGstks. The flag is
                                // true only when names are editable and isTrade is false.
                                fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade,
                                        localGstks, groupNameBuf.toString());

                                // An empty local list is reported as an exception carrying the
                                // name and list data for diagnosis. The upload still proceeds.
                                if (localGstks != null && localGstks.equals("")) {
                                    CustomSimpleException.uncaughtException(new Exception("Custom Empty : DratetoLogin"),
                                            cloudPortfolioHelper.getCustomNameData() + ","
                                                    + portfolioHelper.getCustomStockData(activity).CustomListData);
                                }

                                // Sent with no callback, so its reply is never examined and the
                                // login does not wait for it. Any exception while building or
                                // sending it is swallowed.
                                PublishTelegram.getInstance().send("S",
                                        FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, localGSN, fullGstks, ""),
                                        null);
                            } catch (Exception e) {
                            }
                        }
                    }

                    //將資料送入CustomStkData
                    customStockData.initFromDratetoLogin(activity, localGSN, bundle.getString("GSTKS"));

                    //取用初始化後的 Gstk
                    localGstks = customStockData.Gstk;

                    //更新共用變數並存檔
                    CommonInfo.setGSN(localGSN);
                    CommonInfo.setGSTKS(localGstks);
                    portfolioHelper.updateAndSaveData(activity, localGSN, localGstks, null);


                    //背景更新手機資料庫
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.updateToPhoneDatabase(activity, CommonInfo.getGSN(), CommonInfo.getGSTKS());
                        }
                    }).start();
                } else {
                    Logger.L("$$", " SYSGSN 沒變");

                    // With no new server version, existing names are written back to preferences.
                    // When none exist, default names are generated, set and saved.
                    if (isOpenEditGroupName) {
                        //查詢自選股報價清單，沒收到更新
                        if (isCustomListData) {
                            Logger.L("$$", " 有存就不做但要檢查");

                            String tempName = customStockData.getCustomGroupName(false);
                            spManager.putString(SharePreferenceKey.SELFGROUP_NAME, tempName);
                        } else {
                            Logger.L("$$", " 沒存自己設預設");
                            String tempName = customStockData.setupDefaultStkNames(activity);
                            customStockData.setCustomGroupName(tempName, false);
                            spManager.putString(SharePreferenceKey.SELFGROUP_NAME, tempName);
                        }
                    }

                    // Neither a local GSN nor a stock list exists. A second SysLogin with empty
                    // GSN and GSTKS asks for the server copy, and portfolioDone=false leaves
                    // completion to that reply.
                    if (customStockData.GSN == null || customStockData.Gstk == null) {
                        portfolioDone = false;
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("ID", CommonInfo.uniqueID);
                        bundle2.putString("GSN", "");
                        bundle2.putString("GSTKS", "");
                        bundle2.putString("NETWORK_TYPE_NAME", Utility.getNetworkConnectionTypeName(activity, networkTypeBundle));
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSysLogin(activity, bundle2), new ICallback() {
                            @Override
                            public void callback(TelegramData telegramData) {
                                // On a successful reply, the server GSN is taken without
                                // comparison. Names come from a "name1:" token or the defaults,
                                // and stocks are filtered as on the main path. Names, GSN and
                                // stocks are then saved, status becomes 2, and completion is
                                // reported. A reply with a non-zero code is ignored, as is a
                                // timeout.
                                if (telegramData.peterCode == 0 &&
                                        telegramData.gatewayCode == 0) {
                                    Bundle bundle = ParserTelegram
                                            .parseSysLogin(activity,
                                                    telegramData.content);
                                    //查詢自選股報價清單，有收到回應
                                    String localGSN = "";

                                    localGSN = bundle.getString("SYSGSN");

                                    CustomStockData customData = portfolioHelper.getCustomStockData(activity);
                                    customData.GSN = localGSN;

                                    //排除群組名稱，只保留股票清單
                                    String[] gstk = TradeImpl.other.copySTKToCloud(activity, bundle.getString("GSTKS"));
                                    if (gstk == null) {
                                        gstk = bundle.getString("GSTKS").split("@");
                                    }

                                    boolean groupNameIsExist = false;

                                    for (String s : gstk) {
                                        if (s.startsWith("name1:")) {
                                            groupNameIsExist = true;
                                            break;
                                        }
                                    }

                                    if (groupNameIsExist) {
                                        String groupName = getGroupName(gstk);
                                        customData.setCustomGroupName(groupName, false);
                                    } else {
                                        String defaultCustom = customData.getDefaultMtkGroupName(activity);
                                        customData.setCustomGroupName(defaultCustom, false);
                                    }

                                    StringBuilder dataBaseSave = new StringBuilder();
                                    for (String s : gstk) {
                                        if (s.indexOf("name") == -1) {
                                            dataBaseSave.append(s)
                                                    .append("@");
                                        }
                                    }
                                    customData.Gstk = dataBaseSave.toString();

                                    //存檔
                                    portfolioHelper.updateAndSaveData(activity, customData.GSN, customData.Gstk, customData.getCustomGroupName(false));

                                    CommonInfo.setStatus(2);
                                    if (activity instanceof IDratetoLoginListener) {
                                        ((IDratetoLoginListener) activity).onDratetoLoginComplete(bundle);
                                    }
                                }
                            }

                            @Override
                            public void callbackTimeout() {
                            }
                        });

                        // Runs right after sending, before the reply arrives, using the current
                        // and possibly null GSN and Gstk.
                        customStockData.initFromDratetoLogin(activity, customStockData.GSN,
                                customStockData.Gstk);
                    } else if ((customStockData.GIDs.size() != CustomStockData.getAllGroupCode(activity).size())) {//如果手機內群組資料數不等於所有群組資料數
                        String localGSN = customStockData.GSN;
                        String localGstks = customStockData.Gstk;
                        customStockData.initFromDratetoLogin(activity,
                                localGSN, localGstks);

                        CommonInfo.setGSN(localGSN);
                        CommonInfo.setGSTKS(localGstks);
                        portfolioHelper.updateAndSaveData(activity, localGSN, localGstks, null);
                    }
                }

                if (activity instanceof IDratetoLoginListener) {
                    ((IDratetoLoginListener) activity).onFinishUserFinanceListAction(bundle);
                }
            }

            // Runs whether or not the list sync was skipped, passing the final stock string to the
            // trade side.
            TradeImpl.other.copySTK(activity, customStockData.Gstk);

            String cstk = CommonInfo.prodID + "_" + CommonInfo.uniqueID;

            // 舊自選股資料，若有要轉移
            if (DBUtility.loadData(activity, "LIST_ID_" + cstk) == null) {
                String loadDataGSN = DBUtility.loadData(activity, "GSN_" + cstk);
                String loadDataLIST_STK = DBUtility.loadData(activity, "LIST_STK_" + cstk);

                if (loadDataGSN != null && loadDataLIST_STK != null) {
                    try {
                        Utility.updateToPhoneDatabase(activity, loadDataGSN, loadDataLIST_STK);
                    } catch (Exception e) {
                    }
                }
            }

            // Legacy voice settings are looked up by product plus unique id, then by product plus
            // the account's branch and account keys. The format is "type:code,code;type:code"; for
            // example, "A:1,2;B:3" enables sound for 1 and 2 under A and for 3 under B. Entries
            // without a colon are skipped. The key is deleted afterwards, so the migration runs
            // once.
            String ttsCache = CommonInfo.prodID + "_" + CommonInfo.uniqueID;
            //舊版語音設定
            String loadDataTTS = DBUtility.loadData(activity, "TTS_" + ttsCache);
            if (loadDataTTS == null && TradeImpl.account != null) {
                ttsCache = CommonInfo.prodID + "_" + TradeImpl.account.getKeyInBID() + TradeImpl.account.getKeyInAC();
                loadDataTTS = DBUtility.loadData(activity, "TTS_" + ttsCache);
            }
            //將舊版語音設定轉入後刪除
            if (loadDataTTS != null) {
                String[] tmpArray = loadDataTTS.split(";");
                for (int n = 0; n < tmpArray.length; n++) {
                    String typeDetail = tmpArray[n];
                    String[] types = typeDetail.split(":");
                    if (types.length >= 2) {
                        String type = types[0];
                        String detailStr = types[1];
                        String[] detail = detailStr.split(",");

                        for (int i = 0; i < detail.length; i++) {
                            TTSManager.setStkSoundStatus(activity, type, detail[i], true);
                        }
                    }
                }
                DBUtility.deleteData(activity, "TTS_" + ttsCache);
            }

            // Rebuilt last, after all the list changes above.
            FinanceDatabase database = new FinanceDatabase(activity);
            database.setupCustomListCache();
        } catch (Exception e1) {
            submitLogAndsetDefaultCustomStock(e1, activity);
            portfolioDone = true;
        }
    }

    /**
     * Builds one "nameN:...@" entry per group, up to mtkGroupCount, taking server tokens where
     * present and defaults otherwise. Returns "" for a null or empty array, or when no token
     * starts with "name1:". For example, count 3 with tokens {"name1:A","2330","name3:C"} gives
     * "name1:A@", then the default for group 2, then "name3:C@".
     */
    private String getGroupName(String[] tempGSTK) {
        if (tempGSTK == null || tempGSTK.length == 0) {
            return "";
        }

        boolean groupNameIsExist = false;
        for (String s : tempGSTK) {
            if (s.startsWith("name1:")) {
                groupNameIsExist = true;
                break;
            }
        }

        if (!groupNameIsExist) {
            return "";
        }

        StringBuilder nameBuf = new StringBuilder();

        int totalSize = portfolioHelper.getCustomStockData(activity).mtkGroupCount;

        for (int i = 0; i < totalSize; i++) {
            int nameID = i + 1;

            boolean useSystemFile = true;
            for (String s : tempGSTK) {
                // A token is matched by containing "nameN". The first match wins, and the whole
                // token is copied.
                if (s.indexOf("name" + nameID) != -1) {
                    useSystemFile = false;
                    nameBuf.append(s)
                            .append("@");
                    break;
                }
            }

            if (useSystemFile) {
                appendDefaultGroupName(nameID, nameBuf);
            }
        }

        return nameBuf.toString();
    }

    /**
     * Appends the default name for group N, trying these sources in order. First is the market
     * group name map, with the name URL-encoded as UTF-8. Second is the Nth entry of the
     * configured default list. Last is "nameN:" plus a generic encoded label ending in "@". A
     * separating "@" is added first unless the buffer already ends with one. Exceptions are
     * printed and nothing is appended, for example when the configured list is shorter than N.
     */
    private void appendDefaultGroupName(int nameID, StringBuilder rBuf) {
        try {
            CustomStockData customStockData = portfolioHelper.getCustomStockData(activity);

            String defaultName = null;
            if (customStockData.mtkGroupNameMap.containsKey(String.valueOf(nameID))) {
                defaultName = "name"
                        + nameID
                        + ":"
                        + URLEncoder.encode(customStockData.mtkGroupNameMap.get(String.valueOf(nameID)), "UTF-8");
            } else {
                String confiName = customStockData.getDefaultMtkGroupName(activity);
                if (!TextUtils.isEmpty(confiName)) {
                    String[] confiNameList = confiName.split("@");
                    // nameID is 1-based, so group 1 reads index 0.
                    defaultName = confiNameList[nameID - 1];
                }
            }

            if (TextUtils.isEmpty(defaultName)) {
                defaultName = "name"
                        + nameID
                        + ":"
                        + URLEncoder.encode("自選群組" + nameID)
                        + "@";
            }

            if (rBuf.toString().endsWith("@")) {
                rBuf.append(defaultName);
            } else {
                rBuf.append("@")
                        .append(defaultName);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Error path shared by getSysLoginBundle and processPortfolioData. It prints the trace, writes
     * it to a file, initializes the exception handler, submits the stored traces, and finally
     * replaces the portfolio with defaults through the activity's helper.
     */
    private static void submitLogAndsetDefaultCustomStock(Exception e1, Activity activity) {
        e1.printStackTrace();
        writeExceptionToFile(e1, activity);
        CustomExceptionHandlerV2.initial(activity);
        //上傳例外紀錄
        CustomExceptionHandlerV2.submitStackTraces(activity);
        //自選股資料重新設定
        if (activity instanceof IFunction) {
            ((IFunction) activity).getPortfolioHelper().setupDefaultCustomData(activity);
        }
    }

    /**
     * Writes only when TeleCharge.getCharge() returns 0. The file has three parts: version and
     * model, the stack trace, then the FileUtility support data decoded as UTF-8. It is named
     * after the phone time, adjusted by the network time margin, plus ".stacktrace".
     */
    private static void writeExceptionToFile(Exception e, Activity activity) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));

        if (TeleCharge.getCharge() == 0) {//記錄例外到檔案
            // On Android 10 and later the file goes through MediaStore into a shared Documents
            // folder named after the product id. Earlier versions write under the app's internal
            // files directory. Any failure in either branch is caught and printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    String time = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, time + ".stacktrace");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/" + CommonInfo.prodID + "Exception");

                    Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    try (OutputStream outputStream = activity.getContentResolver().openOutputStream(uri)) {
                        String versionInfo = "version:" + G.ANDROID_VERSION + "\n" + "model:" + G.PHONE_MODEL + "\n";
                        String supportData = new String(FileUtility.loadData(activity), StandardCharsets.UTF_8) + "\n";


                        outputStream.write(versionInfo.getBytes());
                        outputStream.write(stringWriter.toString()
                                .getBytes());
                        outputStream.write(supportData.getBytes());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                File aFolder = new File(activity.getFilesDir().getAbsolutePath() + "/" + CommonInfo.prodID + "Exception");
                String fileName = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
                File aFile = new File(aFolder, fileName + ".stacktrace");

                try {
                    aFolder.mkdirs();
                    try (OutputStream out = new FileOutputStream(aFile)) {

                        //版本與機型資訊
                        String versionInfo = "version:" + G.ANDROID_VERSION + "\n" + "model:" + G.PHONE_MODEL + "\n";
                        String supportData = new String(FileUtility.loadData(activity), StandardCharsets.UTF_8) + "\n";

                        out.write(versionInfo.getBytes());
                        out.write(stringWriter.toString()
                                .getBytes());
                        out.write(supportData.getBytes());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops the references to the activity, texts, configuration and handler, and clears the
     * shared static callback. That last step also affects any other instance and gointoMenu.
     */
    public void finish() {
        activity = null;
        loginFlowCallback = null;
        messageProperties = null;
        configProperties = null;
        handler = null;
    }

    /**
     * Handles link clicks in the message dialogs' WebViews.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Uses indexOf, so "tel:" anywhere in the URL counts, not only as the scheme.
            if (url.indexOf("tel:") > -1) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse(url));
                activity.startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            }
            // Always returns true, so the WebView never navigates by itself. Links that are
            // neither tel nor web do nothing.
            return true;
        }
    }

    /**
     * Step 6 of the login flow: marks the account as in the system and notifies the callback. It
     * relies on the static loginFlowCallback, which a constructor set and finish has not yet
     * cleared.
     */
    public static void gointoMenu() {
        FlowManager.getInstance().setStartFlow(6);
        //步驟6 啟動功能選單
        TradeImpl.accInfo.setInSystem(true);
        loginFlowCallback.onNotification(0, null);
    }

    /**
     * Last step of a successful login. It shows a one-time warning when no unique id was obtained,
     * turns off the tele display, clears a stored time index, and then enters the menu unless a
     * password change or the account's no-menu flag holds it back.
     */
    private void intoMenu() {
        if (!CommonInfo.hasUnique) {
            SharePreferenceManager spManager = new SharePreferenceManager(activity);
            spManager.loadPreference();
            String first = DBUtility.loadData(activity, CommonInfo.prodID + "showNoUniqueMsg");
            // Shown only if neither the legacy DB flag nor the preference is set. The preference
            // is set before the dialog appears, so the warning does not repeat.
            if (first == null && !spManager.getBoolean("SHOW_NO_UNIQUE_MSG", false)) {
                spManager.putBoolean("SHOW_NO_UNIQUE_MSG", true);
                // the login reply comes on the network thread: the dialog is made on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                DialogUtility.showSimpleAlertDialog(activity, String.format(messageProperties.getProperty("CAN_NOT_GET_UNIQUE", ""), PhoneInfo.imei), null)
                        .show();
                    }
                });
            }
        }

        TeleCharge.setShowTele(activity, false);

        SharePreferenceManager spManager = new SharePreferenceManager(activity);
        // Loads the separate "NativeAfterSP" preference file instead of the default one, and
        // removes one key from it.
        spManager.loadPreference("NativeAfterSP");
        spManager.remove("commonFourSeasonTimeIndex");

        // A password-change state that is non-null and not "N" blocks the menu only when the
        // activity is a listener. getNoIntoMenu blocks it regardless. In either case a listener
        // activity is told.
        if ((activity instanceof IDratetoLoginListener
                && TradeImpl.accInfo.getChangePassWordState() != null
                && !"N".equals(TradeImpl.accInfo.getChangePassWordState())) || TradeImpl.accInfo
                .getNoIntoMenu()) {
            if (activity instanceof IDratetoLoginListener) {
                ((IDratetoLoginListener) activity).onDratetoLoginCompleteNoIntoMenu();
            }
            return;
        }

        gointoMenu();
    }

    /**
     * 連接Braum server並登入
     */
    private void doLoginBraum() {
        //Braum 判斷多功能是否有開啟
        if (AppInfo.info.getBoolean(AppInfoKey.MTF_ENABLE)) {
            // Connects to "braum" only if it is not already connected. A listener registered under
            // the key "DratetoLogin" then waits for a CONNECTED status on that server.
            NetworkManager networkManager = NetworkManager.getInstance();
            if (!networkManager.isConnect("braum")) {
                networkManager.connect("braum");
            }

            networkManager.appendNetworkListener("DratetoLogin", new INetworkListener() {
                @Override
                public void onNetworkStatusChanged(NetworkStatus networkStatus) {
                    if (networkStatus.serverName.equals("braum")) {
                        //成功連線
                        if (networkStatus.status == NetworkStatus.CONNECTED) {
                            //登入
                            networkManager.removeNetworkListener("DratetoLogin");
                            // The listener is removed just before this line, so later status
                            // changes for "braum" do not send a second login.
                            PutLogin putLogin = BraumTelegram.getPutLogin(activity, CommonInfo.uniqueID, MobileAuth.getUniquePhone());
                            BraumTelegram.login(putLogin, new ICallback() {
                                @Override
                                public void callback(TelegramData telegramData) {
                                    // The reply JSON is parsed with Gson. Code "00000" stores the
                                    // member value and closes the socket. Code "90085" goes to
                                    // addBraumMember, which closes the socket itself. Any other
                                    // code, or a timeout, closes the socket right away.
                                    GetLogin getLogin = new Gson().fromJson(telegramData.json, GetLogin.class);

                                    String ENTRY_OK_00000 = "00000";
                                    if (getLogin.code
                                            .equalsIgnoreCase(ENTRY_OK_00000)) {
                                        CommonInfo.mem = getLogin.mem;
                                        networkManager.removeSocket("braum");
                                    } else {
                                        if (getLogin.code
                                                .equalsIgnoreCase("90085")) {
                                            addBraumMember(putLogin, getLogin);
                                        } else {
                                            networkManager.removeSocket("braum");
                                        }
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    networkManager.removeSocket("braum");
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers a member using the key time and id from the rejected login reply, with the same
     * PutLogin. A "00000" result stores the member value. The socket is removed after any reply or
     * timeout.
     */
    private void addBraumMember(PutLogin putLogin, GetLogin getLogin) {
        BraumTelegram.addMember(putLogin, getLogin.ktime, getLogin.kid,
                new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        Gson gson = new Gson();
                        GetLogin getLogin = gson.fromJson(
                                telegramData.json,
                                GetLogin.class);

                        String ADD_MEMBER_00000 = "00000";
                        if (getLogin.code
                                .equalsIgnoreCase(ADD_MEMBER_00000)) {
                            CommonInfo.mem = getLogin.mem;
                        }
                        NetworkManager.getInstance().removeSocket("braum");
                    }

                    @Override
                    public void callbackTimeout() {
                        NetworkManager.getInstance()
                                .removeSocket("braum");
                    }
                });
    }

    /**
     * No SysLogin reply in time: the timeout dialog ends the login.
     */
    @Override
    public void callbackTimeout() {
        UIFlow(createMessage(HANDLER_CONNECT_TIMEOUT_DIALOG, null));
    }

    /**
     * Builds a fresh Message with only what and obj set. obj is the dialog text, or null for the
     * timeout.
     */
    private Message createMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    /**
     * Prepares the stored data and returns the SysLogin bundle. Side effects: it seeds the GID_
     * key, writes the group name lists, sets the list counts and builds networkTypeBundle. On any
     * exception it reports the error, resets the portfolio, sets loadFailed, and returns a bundle
     * with empty GSN and GSTKS.
     */
    private Bundle getSysLoginBundle(Activity activity) {
        try {
            String cstk = DBUtility.loadData(activity,
                    "GID_" + CommonInfo.prodID + "_"
                            + CommonInfo.uniqueID);
            // Writes "1" only when the key is missing or empty.
            if ((cstk == null) || (cstk.equals(""))) {
                DBUtility.saveData(activity, "GID_"
                        + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID, "1");
            }

            if (configProperties == null) {
                configProperties = CommonUtility.getConfigProperties((activity));
            }

            String customListCodeStr = configProperties.getProperty("CUSTOMER_Code", null);
            String customListNameStr = configProperties.getProperty("CUSTOMER_Name", null);

            //要顯示自選群組時，依組態設定群組名稱
            if (TradeImpl.accInfo.isShowCustomList()) {
                // Codes and names are paired by index into "code:name", joined by commas, and the
                // trailing comma is removed. For example, "1,2" and "A,B" give "1:A,2:B". The name
                // list needs at least as many entries as the code list; a shorter one throws into
                // the catch below.
                if ((customListCodeStr != null) && (customListNameStr != null)) {
                    String[] customListCode = customListCodeStr.split(",");
                    String[] customListName = customListNameStr.split(",");
                    StringBuffer cusStr = new StringBuffer();
                    for (int i = 0; i < customListCode.length; i++) {
                        cusStr.append(customListCode[i]);
                        cusStr.append(":");
                        cusStr.append(customListName[i]);
                        cusStr.append(",");
                    }
                    cusStr.deleteCharAt(cusStr.length() - 1);
                    DBUtility.saveData(activity, "LIST_NAME_"
                                    + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID,
                            cusStr.toString());
                } else {
                    // Without configured codes and names, five numbered default groups are stored.
                    DBUtility.saveData(activity, "LIST_NAME_"
                            + CommonInfo.prodID + "_"
                            + CommonInfo.uniqueID, "1:自選群組一,2:自選群組二,3:自選群組三,4:自選群組四,5:自選群組五");
                }
            }

            //證券自選群組名稱
            customListCodeStr = configProperties
                    .getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", null);
            customListNameStr = configProperties
                    .getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", null);
            if ((customListCodeStr != null) && (customListNameStr != null)) {
                String[] secListCodeArray = customListCodeStr.split(",");
                String[] secListNameArray = customListNameStr.split(",");

                StringBuffer secListStr = new StringBuffer();
                for (int i = 0; i < secListCodeArray.length; i++) {
                    secListStr.append(secListCodeArray[i]);
                    secListStr.append(":");
                    secListStr.append(secListNameArray[i]);
                    secListStr.append(",");
                }
                secListStr.deleteCharAt(secListStr.length() - 1);

                // Securities names are overwritten on each login when W9907 sync is off and
                // CUSTOM_LIST_EDITABLE is "N", its default. Otherwise they are written only when
                // nothing is stored yet, so stored names persist. Missing configuration deletes
                // the key.
                if ((!TradeImpl.accInfo.isUSE_W9907_SYNC())
                        && (configProperties.getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N"))) {
                    DBUtility
                            .saveData(activity, "SEC_LIST_NAME_"
                                            + CommonInfo.prodID + "_"
                                            + CommonInfo.uniqueID,
                                    secListStr.toString());
                } else if (DBUtility.loadByteData(activity, "SEC_LIST_NAME_"
                        + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID) == null) {
                    DBUtility.saveData(activity, "SEC_LIST_NAME_"
                                    + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID,
                            secListStr.toString());
                }
            } else {
                DBUtility.deleteData(activity, "SEC_LIST_NAME_"
                        + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID);
            }

            //海外自選群組名稱
            customListCodeStr = configProperties.getProperty(
                    "CUSTOM_LIST_OSF_A_CODE", null);
            customListNameStr = configProperties.getProperty(
                    "CUSTOM_LIST_OSF_A_NAME", null);
            if ((customListCodeStr != null) && (customListNameStr != null)) {
                String[] secListCodeArray = customListCodeStr.split(",");
                String[] secListNameArray = customListNameStr.split(",");

                StringBuffer secListStr = new StringBuffer();
                for (int i = 0; i < secListCodeArray.length; i++) {
                    secListStr.append(secListCodeArray[i]);
                    secListStr.append(":");
                    secListStr.append(secListNameArray[i]);
                    secListStr.append(",");
                }
                secListStr.deleteCharAt(secListStr.length() - 1);

                // Overseas names are always overwritten when configured, and deleted when the
                // configuration is missing.
                DBUtility
                        .saveData(activity, "OSF_LIST_NAME_"
                                        + CommonInfo.prodID
                                        + "_" + CommonInfo.uniqueID,
                                secListStr.toString());
            } else {
                DBUtility.deleteData(activity, "OSF_LIST_NAME_"
                        + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID);
            }

            String customListCountStr = configProperties
                    .getProperty("CUSTOM_LIST_COUNT", null);
            if (!TextUtils.isEmpty(customListCountStr)) {
                // Integer.valueOf throws on a non-numeric value, which lands in the catch and
                // empties the request's GSN and GSTKS.
                PortfolioParams.customerListCount = Integer.valueOf(customListCountStr);
            }

            String secListCountStr = configProperties
                    .getProperty("SECURITIES_CUSTOM_LIST_COUNT", null);
            if (!TextUtils.isEmpty(secListCountStr)) {
                PortfolioParams.secListCount = Integer.valueOf(secListCountStr);
            }

            if (configProperties.containsKey("NetworkTypeName")) {
                String networkTypeNameStr = configProperties
                        .getProperty("NetworkTypeName");

                // Expects "key=value" entries separated by commas; for example, "WIFI=W,MOBILE=M"
                // maps WIFI to W. An entry without "=" throws into the catch.
                String[] networkTypeName = networkTypeNameStr.split(",");

                networkTypeBundle = new Bundle();
                for (int i = 0; i < networkTypeName.length; i++) {
                    String entry = networkTypeName[i];
                    String[] pair = entry.split("=");

                    networkTypeBundle.putString(pair[0], pair[1]);
                }
            }

            // Fallbacks for GSN: the loaded data, then the legacy GSN_ key, then "". Fallbacks for
            // stocks: the loaded data, then the cloud helper query, then the legacy LIST_STK_ key,
            // then "".
            CustomStockData customData = portfolioHelper.loadCustomData(activity);
            String GID = customData.GSN;
            String CustomListData = customData.Gstk;

            if (GID == null) {
                GID = DBUtility.loadData(activity, "GSN_"
                        + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID);
            }

            if (GID == null) {
                GID = "";
            }

            if (CustomListData == null) {
                CustomListData = cloudPortfolioHelper.getListStkQuery(activity, CommonInfo.prodID, CommonInfo.uniqueID);
                if (CustomListData == null) {
                    CustomListData = DBUtility.loadData(activity, "LIST_STK_"
                            + CommonInfo.prodID + "_"
                            + CommonInfo.uniqueID);
                }
            }

            if (CustomListData == null) {
                CustomListData = "";
            }

            return createSysLoginTelegramBundle(activity, GID, CustomListData);
        } catch (Exception exception) {
            submitLogAndsetDefaultCustomStock(exception, activity);
            loadFailed = true;

            return createSysLoginTelegramBundle(activity, "", "");
        }
    }

    /**
     * Assembles ID, GSN, GSTKS and the network type name; networkTypeBundle is null when the
     * configuration had no NetworkTypeName. It also sets marketInfoWebViewMode as a side effect. A
     * listener activity may return a replacement bundle, which is used whole rather than merged. A
     * null return keeps this one.
     */
    private Bundle createSysLoginTelegramBundle(Activity activity, String GID, String CustomListData) {
        Bundle bundle = new Bundle();

        bundle.putString("ID", CommonInfo.uniqueID);
        bundle.putString("GSN", GID);
        bundle.putString("GSTKS", CustomListData);
        bundle.putString("NETWORK_TYPE_NAME", Utility.getNetworkConnectionTypeName(activity, networkTypeBundle));

        CommonInfo.marketInfoWebViewMode = Utility.getMarketInfoWebViewMode(activity);

        if (activity instanceof IDratetoLoginListener) {
            Bundle customBundle = ((IDratetoLoginListener) activity).onStartSendSysLogin(bundle);

            if (customBundle != null) {
                bundle = customBundle;
            }
        }
        return bundle;
    }

}
