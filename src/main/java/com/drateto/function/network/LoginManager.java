/*
 * Drives the app's startup sequence as a fragment that FlowManager reports to while it works
 * through numbered flow statuses. FlowManager reports progress through onFlowStatusChanged and
 * asks for work through onFlowStatusAction. This class answers by setting the next status, or by
 * posting a message to appFlowHander, whose callback runs the visible steps: update dialogs, the
 * manual server-IP dialog, login, push or widget entry, and the menu. It shares state with the
 * rest of the app through static AppInfo and CommonInfo fields. Several flags set before opening
 * another function are consumed in onResume when the user comes back. onCreate must register this
 * instance with the FlowManager singleton before onActivityCreated starts the flow, and onDestroy
 * detaches it again.
 */
package com.drateto.function.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.drateto.finance.chart.SystemMessage;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.ads.GetAdsUtility;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.ExtendManualIp;
import com.drateto.loginflow.FlowAssist;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.FlowSettings;
import com.drateto.loginflow.FlowState;
import com.drateto.loginflow.GetFilesData;
import com.drateto.loginflow.GetServerBackData;
import com.drateto.loginflow.GetTPFiles;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.OnFlowStatusListener;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.HttpData;
import com.drateto.network.ICallback;
import com.drateto.network.IHttpCallback;
import com.drateto.network.Logger;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoOkHttpGet;
import com.drateto.network.DratetoSocket;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.network.ThreadPoolManager;
import com.drateto.security.Certs;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ITradeLoginCallBack;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the login screen and as the flow's transport. ICallback receives file-download telegram
 * replies on the "S" connection. OnFlowStatusListener receives status changes and action requests.
 * TelegramSender lets the flow ask for files and HTTP pages through this fragment.
 */
public class LoginManager extends BaseFragment implements ICallback, OnFlowStatusListener, FlowAssist.TelegramSender
{
    /**
     * Monitor shared by the status 66018 branch of onFlowStatusAction, which waits on it, and
     * GetNewUniqueIDRunnable, which notifies it once a unique id has been fetched.
     */
    private Object obj = new Object();
    /**
     * FlowManager singleton, assigned in onCreate and left null before that; onResume treats a
     * null value as a fragment restored without onCreate having run in this process.
     */
    protected FlowManager flowManager;
    /**
     * Built in the constructor with the single-argument Handler constructor, so it is bound to the
     * Looper of the thread that creates the fragment, and all steps below run one at a time on
     * that thread.
     */
    private Handler appFlowHander;
    /**
     * Set when the view is destroyed or when the flow starts at index 5; onResume reads it once to
     * decide whether to rerun the TP login, then clears it.
     */
    private boolean isFragmentChanged;
    /**
     * Counts "S" disconnect notifications; reset to 0 on connect and set to -99 once the
     * cannot-connect dialog has been shown.
     */
    private int reconnectCount;
    /**
     * Horizontal progress dialog for setting-file downloads, created once per fragment instance in
     * onCreateView and updated for flow statuses 1, 3 and 5.
     */
    private ProgressDialog progress;
    /**
     * Root view of the login screen; HANDLER_PAINT looks up the log text view with id 1100 inside
     * it, so it must be inflated before any paint message is handled.
     */
    private LinearLayout layout_2;
    /**
     * Popup holding the web sign-in page opened for status 68005; dismissed once it hands back its
     * auth string.
     */
    private PopupWindow qmaWifiLoginView;
    /**
     * Set by FlowManager through setTelegramCallback; callback() forwards each parsed file reply
     * to it and drops the reply when it is null.
     */
    private FlowAssist.TelegramCallback telegramCallback;
    /**
     * Progress log text rebuilt on each flow status change; HANDLER_PAINT copies it into the log
     * view and onCreateView hands its current text to setLoginView.
     */
    private StringBuffer paintMessage = new StringBuffer();
    /**
     * Raw server reply captured at action 68001; passed to the TP login flow and used as the page
     * content when no server IP comes back.
     */
    private String getServerBackString;
    /**
     * Handler message codes occupy 56001 to 56009, while the post-version-check step is posted
     * under the flow value 66008 itself; messages relayed from DratetoLogin carry whatever "What"
     * value it supplies.
     */
    private final static int HANDLER_PAINT = 56001;
    private final static int HANDLER_GO_TP_LOGIN = 56002;
    private final static int HANDLER_WIFI_GET_SERVER_FAIL = 56003;
    private final static int HANDLER_VERSION_UPDATE_MESSAGE = 56004;
    private final static int HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE = 56005;
    private final static int HANDLER_VERSION_UPDATE = 56006;
    private final static int HANDLER_SHOW_MANUAL_IP = 56007;
    private final static int HANDLER_PROGRAM_START = 56008;
    private final static int HANDLER_UPDATE_THIS_VERSION = 56009;

    /**
     * The constructor only builds the handler; the fragment's fields such as activity and function
     * are read when a message arrives, not here.
     */
    public LoginManager()
    {
        appFlowHander = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                DratetoLogger.log("LoginManager->appFlowHandler(" + msg.what + ")");
                // Failure to get server IPs: setServerIP posts a two-element String array holding
                // the raw server reply at index 0 and an error key at index 1. The status is set
                // to 66001 before the LoginWebView function is opened to show both.
                if (HANDLER_WIFI_GET_SERVER_FAIL == msg.what)
                {
                    flowManager.setFlowStatus(66001);

                    String[] obj = (String[]) msg.obj;

                    Bundle config = new Bundle();
                    config.putString("FunctionType", "LoginWebView");
                    config.putString("ErrorMsg", obj[1]);
                    config.putString("WebContent", obj[0]);

                    function.doFunctionEvent(config);
                }
                else if (HANDLER_VERSION_UPDATE == msg.what)
                {
                    // Forced update: both buttons end in exit(). OK first opens the update URL in
                    // an external viewer, so the app cannot continue past this dialog.
                    String message = (String) msg.obj;
                    DialogUtility.showTwoButtonAlertDialog(activity, message, getAppProperties(activity).getProperty("OK"), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Uri uri = Uri.parse(Utility.getVersionUpdateUrl(activity));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            exit();
                        }
                    }, getAppProperties(activity).getProperty("CANCEL"), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            exit();
                        }
                    }).show();
                }
                else if (HANDLER_VERSION_UPDATE_MESSAGE == msg.what)
                {
                    // Informational update notice; dismissing it continues with the 66008 step,
                    // the same step taken when no update message applies.
                    String message = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, message, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	appFlowHander.sendEmptyMessage(66008);
                        }
                    }, false).show();
                }
                else if (HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE == msg.what)
                {
                    // Posted when the "S" connection comes up. A pending push whose LOGIN flag is
                    // false opens its detail page right away and sets isWaitForNoLoginPushMessage
                    // so onResume resumes the flow afterwards. Otherwise the same decision
                    // onResume makes is taken here.
                    if(isNotificationIntoAP(false))
                    {
                        // Not null here, because isNotificationIntoAP(false) returned true only
                        // for a non-null bundle.
                        Bundle bundle = AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);

                        AppInfo.isWaitForNoLoginPushMessage = true;
                        Bundle pushConfig = new Bundle();
                        pushConfig.putString("Act", bundle.getString("TYPE"));
                        pushConfig.putString("Sn", bundle.getString("SN"));
                        pushConfig.putString("ITEM_CODE", bundle.getString("ITEM_CODE"));
                        pushConfig.putBoolean("isLogin", false);
                        openFunction("PersonalMessageDetail", pushConfig);
                    }
                    else
                    {
                        // With personal messages first, an empty server web URL goes straight to
                        // 66009; otherwise action 68002 shows the securities notification page
                        // before the flow goes on. Without personal messages first, 66009 is set
                        // directly.
                        if(flowManager.getPersonalMessageFirst())
                        {
                            if (TextUtils.isEmpty(flowManager.getBackData().getServerWebUrl()))
                            {
                                flowManager.setFlowStatus(66009);
                            }
                            else
                            {
                                flowManager.notifyStatusAction(new FlowState(68002));
                            }
                        }
                        else
                        {
                            flowManager.setFlowStatus(66009);
                        }
                    }
                }
                else if (HANDLER_SHOW_MANUAL_IP == msg.what)
                {
                    showManualMode();
                }
                else if (HANDLER_PAINT == msg.what)
                {
                    // Looked up on every paint, so the log view is found even when setLoginView
                    // has rebuilt the layout's children.
                    TextView logView = (TextView) layout_2.findViewById(1100);
                    if (null != logView)
                    {
                        logView.setText(paintMessage.toString());
                    }
                }
                else if (msg.what == 66008)
                {
                    // Step after the version check. Login type 3 picks the unique id, checks
                    // mobile authorization, and either opens a rule confirmation or logs in
                    // directly. Other types go to the menu when CBS_LOGIN is configured, or to the
                    // TP login.
                    if(TradeImpl.accInfo.getLoginType() == 3)
                    {
                        // Telecom builds keep the uniqueID already set; the FET_BOSS build uses a
                        // fixed id, and every other build uses the phone id in PhoneInfo.imei.
                        if (CommonInfo.productType != CommonInfo.VERSION_TELECOM)
                        {
                            if (CommonInfo.productType == CommonInfo.VERSION_FET_BOSS)
                            {
                                CommonInfo.uniqueID = "FETBoss";
                                TradeImpl.accInfo.setTPUniqueID(CommonInfo.uniqueID);
                            }
                            else
                            {
                                CommonInfo.uniqueID = PhoneInfo.imei;
                                TradeImpl.accInfo.setTPUniqueID(CommonInfo.uniqueID);
                            }
                        }
                        
                        MobileAuth.loadUniquePhone(activity);
                        SharePreferenceManager pref = new SharePreferenceManager(activity);
                        pref.loadPreference();
                        
                        // Once a unique phone number is stored, the first-authorization flag is
                        // cleared for good, so the rule-confirmation branch below is skipped on
                        // this and later starts.
                        if(MobileAuth.getUniquePhone().length() > 0)
                        {
                            if(pref.getBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, true))
                            {
                                pref.putBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, false);
                            }
                        }
                        
                        // Rule confirmation runs only outside the China build, without
                        // MULTI_SECURITIES set to "Y", and while the first-authorization flag is
                        // still true. isFirstMobileAuthorize then makes onResume call
                        // doDratetoLogin when the user returns.
                        if( CommonInfo.productType != CommonInfo.VERSION_CHINA && !getLoginProperties(activity).getProperty("MULTI_SECURITIES", "N").equals("Y") && pref.getBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, true))
                        {
                            AppInfo.isFirstMobileAuthorize = true;
                            if(CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV)
                            {
                                openFunction("TVRuleConfirm", new Bundle());
                            }
                            else if(CommonInfo.productType == CommonInfo.VERSION_NEW_EASY)
                            {
                                intoMenu();
                            }
                            else
                            {
                                // First-run display mode: showMode starts at 0 and falls back to
                                // the first allowed mode when 0 is not in showMultiMode. For
                                // example, showMultiMode {1, 2} gives 1. The FIRST_DEFAULT_MODE
                                // key makes this run once per install.
                                if(!pref.contains(SharePreferenceKey.FIRST_DEFAULT_MODE))
                                {
                                    pref.putBoolean(SharePreferenceKey.FIRST_DEFAULT_MODE, true);
                                    CommonInfo.showMode = 0;

                                    boolean resetMode = true;
                                    for(int i = 0, n = CommonInfo.showMultiMode.length; i < n; i++)
                                    {
                                        if(CommonInfo.showMode == CommonInfo.showMultiMode[i])
                                        {
                                            resetMode = false;
                                            break;
                                        }
                                    }
                                    if(resetMode)
                                    {
                                        CommonInfo.showMode = CommonInfo.showMultiMode[0];
                                    }
                                }
                                openFunction("RuleConfirm", new Bundle());
                            }
                        }
                        else
                        {
                            // Same one-time default-mode setup as in the rule-confirmation branch,
                            // done here because that branch is skipped and login starts at once.
                            if(!pref.contains(SharePreferenceKey.FIRST_DEFAULT_MODE))
                            {
                                pref.putBoolean(SharePreferenceKey.FIRST_DEFAULT_MODE, true);
                                CommonInfo.showMode = 0;

                                boolean resetMode = true;
                                for(int i = 0, n = CommonInfo.showMultiMode.length; i < n; i++)
                                {
                                    if(CommonInfo.showMode == CommonInfo.showMultiMode[i])
                                    {
                                        resetMode = false;
                                        break;
                                    }
                                }
                                if(resetMode)
                                {
                                    CommonInfo.showMode = CommonInfo.showMultiMode[0];
                                }
                            }
                            doDratetoLogin();
                        }
                    }
                    else
                        //CBS 登入
                        if (getLoginProperties(activity).containsKey("CBS_LOGIN"))
                    {
                        // Reached for login types other than 3; the presence of the CBS_LOGIN key,
                        // not its value, decides between the menu and the TP login flow.
                        intoMenu();
                    }
                    else
                    {
                        appFlowHander.sendEmptyMessage(HANDLER_GO_TP_LOGIN);
                    }
                    // Set after every branch of this step, including after doDratetoLogin has
                    // started.
                    flowManager.setFlowStatus(66001);
                }
                else if (HANDLER_GO_TP_LOGIN == msg.what)
                {
                    // The callback is one-shot: each method unregisters it before acting, so a
                    // repeated notification from the TP flow cannot start a second login or menu
                    // entry. The server reply captured at 68001 is passed in with start index 0.
                    TradeImpl.login.setTPLoginCallback(new ITradeLoginCallBack()
                    {
                        @Override
                        public void doDratetoLogin()
                        {
                            TradeImpl.login.setTPLoginCallback(null);
                            LoginManager.this.doDratetoLogin();
                        }

                        @Override
                        public void intoMenu()
                        {
                            TradeImpl.login.setTPLoginCallback(null);
                            LoginManager.this.intoMenu();
                        }
                    });
                    TradeImpl.account.runTPLoginFlow(0, getServerBackString);
                }
                else if (HANDLER_PROGRAM_START == msg.what)
                {
                    // Posted when DratetoLogin reports completion. After the common setup it opens
                    // the first matching entry, in this order: app widget, URL link, push
                    // notification marked LOGIN, declaration, login HTML page, one-time message,
                    // and finally the menu.
                    function.loginPermission();

                    transferSharePreference();

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            function.getBottomLayout();
                        }
                    });

                    //app widget
                    if (checkAppWidgetIntoAP())
                    {
                        // Handled true ends this message; checkAppWidgetIntoAP has already opened
                        // the target, or a widget group id alone stops the sequence here.
                        return true;
                    }

                    //url to app
                    if (checkUrlToApp())
                    {
                        return true;
                    }

                    // Push received before launch with LOGIN true: OfficialAccount events open the
                    // channel chat in the content frame when that module exists; other events are
                    // passed to MainActivity.doAction.
                    if (isNotificationIntoAP(true))
                    {
                        Bundle pushBundle = AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
                        if (pushBundle != null)
                        {
                            String type = pushBundle.getString("EventType", "");
                            if (type.equals("OfficialAccount"))
                            {
                                AppInfo.info.putBoolean("IsOfficialAccount", true);
                                String channelID = pushBundle.getString("Channel");
                                if (CommonInfo.officialAccount != null)
                                    CommonInfo.officialAccount.openChannelChatFragmentByReplace(fragment.getActivity(), pushBundle, R.id.content_frame, channelID);
                            }
                            else
                            {
                            	((MainActivity) activity).doAction(pushBundle);
                            }
                        }

                    }
                    else
                    {
                        // Unanswered agreements open RuleConfirm in declaration mode;
                        // isWaitForDeclaration makes onResume call onStartMenu when the user comes
                        // back.
                        if (checkDeclarationShow())
                        {
                            AppInfo.isWaitForDeclaration = true;
                            Bundle declarationConfig = new Bundle();
                            declarationConfig.putBoolean("Declaration", true);
                            openFunction("RuleConfirm", declarationConfig);
                        }
                        else
                        {
                            String htmlPage = checkHtmlPage();

                            // A non-empty login HTML page is shown through the event manager and
                            // resumes through the same isWaitForDeclaration flag as the
                            // declaration.
                            if (!TextUtils.isEmpty(htmlPage))
                            {
                                AppInfo.isWaitForDeclaration = true;
                                Bundle config = new Bundle();
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "ShowHtmlPage");
                                config.putBundle("Config", new Bundle());
                                function.doFunctionEvent(config);
                            }
                            else
                            {
                                messageProperties = CommonUtility.getMessageProperties(activity);
                                String message = messageProperties.getProperty("OneTimeLoginMsg", "NA");
                                String privateMessage = DBUtility.loadData(activity, "OneTimeLoginMsg");

                                // The one-time message is shown only when the property exists, is
                                // not "NA", and differs from the copy saved by an earlier OK.
                                // Saving on OK stops the same text from showing again, while
                                // changed text shows once more.
                                if (message != null && message.length() > 0 && !message.equals("NA") && (privateMessage == null || !privateMessage.equals(message)))
                                {
                                    String title = messageProperties.getProperty("OneTimeLoginMsgTitle", "NA");
                                    if (title == null || title.equals("NA"))
                                    {
                                        title = messageProperties.getProperty("MSG_NOTIFICATION");
                                    }

                                    // A missing or "NA" title falls back to MSG_NOTIFICATION; the
                                    // dialog ignores outside touches, and cancelling it with back
                                    // exits the app instead of entering the menu.
                                    Dialog d = new AlertDialog.Builder(activity).setIcon(R.drawable.alert_icon).setTitle(title).setMessage(message).setPositiveButton(messageProperties.getProperty("OK"), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            DBUtility.saveData(activity, "OneTimeLoginMsg", message);
                                            Utility.onStartMenu(activity, function);
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                                    {
                                        @Override
                                        public void onCancel(DialogInterface dialog)
                                        {
                                            exit();
                                        }
                                    }).create();
                                    d.setCanceledOnTouchOutside(false);
                                    d.show();
                                }
                                else
                                {
                                    Utility.onStartMenu(activity, function);
                                }
                            }
                        }
                    }
                }
                else if (HANDLER_UPDATE_THIS_VERSION == msg.what)
                {
                    // Skippable update: Close goes on with the 66008 step, and the update button
                    // opens the update URL and exits.
                    String message = (String) msg.obj;
                    DialogUtility.showTwoButtonAlertDialog(activity, message, getAppProperties(activity).getProperty("CLOSE"), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            appFlowHander.sendEmptyMessage(66008);
                        }
                    }, "立即更新", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Uri uri = Uri.parse(Utility.getVersionUpdateUrl(activity));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            exit();
                        }
                    }).show();
                }
                // Returns true for every code, including ones no branch matches, so the Handler
                // does no further processing of any message.
                return true;
            }
        });

    }

    /**
     * Consumes a launch from the home-screen widget and returns true when one was handled. A group
     * id alone returns true without opening anything. A stock code opens StockDetail, and an event
     * type opens the custom list, the list editor or the named function. Each consumed field is
     * cleared so the next program start does not repeat it.
     */
    private boolean checkAppWidgetIntoAP()
    {
        if (AppInfo.appWidgetGroupID != null)
        {
            return true;
        }

        // Edit mode takes precedence over a stock code, so with isEnterToEdit set the code is left
        // alone and the event-type branch runs instead.
        if (AppInfo.appWidgetIDCode != null && !AppInfo.isEnterToEdit)
        {
            if (!AppInfo.isWidgetToDetail)
            {
                // Single-stock case: a one-item list at position 0, with Back false so the detail
                // page does not return to this fragment.
                STKItem item = new STKItem();
                item.code = AppInfo.appWidgetIDCode;
                AppInfo.appWidgetIDCode = null;
                Bundle config = new Bundle();
                config.putBoolean("Back", false);

                ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                stkItems.add(item);
                config.putParcelableArrayList("ItemSet", stkItems);
                config.putInt("ItemPosition", 0);
                openFunction("StockDetail", config);
            }
            else
            {
                // Detail opened from the widget's list: the whole custom list is rebuilt from the
                // widget JSON, and the page opens at the position the widget recorded.
                AppInfo.isWidgetToDetail = false;
                String[] items = AppInfo.appWidgetIDCode.split(",");
                ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                parseWidgetDataName(AppInfo.allData, stkItems);

                AppInfo.appWidgetIDCode = null;
                Bundle config = new Bundle();
                config.putBoolean("Back", false);
                config.putParcelableArrayList("ItemSet", stkItems);
                config.putInt("ItemPosition", AppInfo.widgetCustomPos);
                openFunction("StockDetail", config);
            }
            return true;
        }
        else if (AppInfo.appWidgetEventType != null)
        {
            // Read and cleared before dispatch, so a failure while opening does not replay the
            // event on the next start.
            String type = AppInfo.appWidgetEventType;
            AppInfo.appWidgetEventType = null;
            Bundle config = new Bundle();
            config.putBoolean("Back", false);

            if (AppInfo.isEnterToCustom)
            {
                AppInfo.isEnterToCustom = false;
                // Stores the widget's default group under a key made from prodID and uniqueID, so
                // the custom list opens on that group.
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, AppInfo.defaultGID);
                Bundle custom = new Bundle();
                custom.putString("FunctionType", "EventManager");
                custom.putString("FunctionEvent", "FinanceListManager");
                config.putBoolean("Custom", true);
                custom.putBundle("Config", config);

                function.doFunctionEvent(custom);
            }
            else if (AppInfo.isEnterToEdit)
            {
                AppInfo.isEnterToEdit = false;
                ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
                parseWidgetDataName(AppInfo.allData, stkItems);

                // Editor input: the group's display name, its stock codes, and a bundle of STKItem
                // objects keyed by code built from the widget data.
                BaseBundle names = listNameUtil.getListNameTable(activity, EnumSet.CustomListType.ALL);
                String[] items = stockListUtil.getCustomList(activity).getStringArray(AppInfo.defaultGID);
                Bundle custom = new Bundle();
                config.putString("Gid", AppInfo.defaultGID);
                config.putString("GroupName", names.getString(AppInfo.defaultGID));
                config.putStringArray("GroupItemCode", items);
                Bundle data = new Bundle();
                // If a code appears twice, the later item replaces the earlier one in the bundle.
                for (int i = 0; i < stkItems.size(); i++)
                {
                    data.putParcelable(stkItems.get(i).code, stkItems.get(i));
                }

                custom.putString("FunctionType", "EventManager");
                custom.putString("FunctionEvent", "FinanceListEditManager");
                config.putParcelable("GroupItemData", data);
                custom.putBundle("Config", config);

                function.doFunctionEvent(custom);
            }
            else
            {
                openFunction(type, config);
            }
            return true;
        }
        // No widget state was pending, so PROGRAM_START goes on to its next entry check.
        return false;
    }

    /**
     * Returns true when any listed agreement has not been accepted for the current TP product. It
     * reads agree_<prodID>_MapTable.txt as CRLF-separated lines, skips lines starting with "#" and
     * lines with fewer than three ";" fields, and checks the database value under
     * agree_<prodID>_<TPProdID>_<second field>.
     */
    private boolean checkDeclarationShow()
    {
        String header = "agree_" + CommonInfo.prodID + "_";
        String filename = header + "MapTable.txt";
        byte[] data = CommonUtility.loadFile(activity, filename);
        if (data != null)
        {
            String st = CommonUtility.readString(data);

            // Example: prodID P, TPProdID T and the line "x;A;y" give the key agree_P_T_A; any
            // stored value other than "1", or none, makes the method return true at once.
            String[] temp = st.split("\r\n");
            for (int i = 0; i < temp.length; i++)
            {
                if (!temp[i].startsWith("#"))
                {
                    String[] keyMap = temp[i].split(";");
                    if (keyMap.length >= 3)
                    {
                        String tpProdID = TradeImpl.accInfo.getTPProdID();
                        String fullName = header + tpProdID + "_" + keyMap[1];
                        String answer = DBUtility.loadData(activity, fullName);
                        if (answer == null || !answer.equals("1"))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        // Also reached when the map file cannot be loaded, so a missing file means no declaration
        // is shown.
        return false;
    }

    private boolean checkUrlToApp()
    {
        // Only the "ussapplyform" DratetoAction is handled; any other link returns false and
        // PROGRAM_START continues with its later checks.
        String url = CommonInfo.urlToApp;
        if (url == null)
            return false;
        else
        {
            Uri uri = Uri.parse(url);
            // Both query parameters are read from the launch URL, and wvprops is passed through
            // unchanged to the sub-brokerage order page.
            String action = uri.getQueryParameter("DratetoAction");
            if ("ussapplyform".equals(action))
            {
                Bundle config = new Bundle();
                Bundle param = new Bundle();
                param.putString("wvprops", uri.getQueryParameter("wvprops"));
                param.putBoolean("Back", false);
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "SubBrokerageOrder");
                config.putBundle("Config", param);
                function.doFunctionEvent(config);
                return true;
            }

        }
        return false;
    }

    /**
     * Decides which update dialog, if any, to show before login continues. An update applies only
     * when VersionSN in the config is newer than the app's own serial and the configured start
     * time has been reached by the server-adjusted clock. Enforcement settings then choose a
     * forced dialog, a skippable one, or a plain notice. In all other cases the flow posts 66008
     * directly.
     */
    private void checkVersionUpdate()
    {
        // Every property used below comes from configProperties, which onCreateView loads, so this
        // must run after the view has been created.
        String versionSN = configProperties.getProperty("VersionSN");
        //Check symbol
        boolean isOpenMessage = false;
        //是否強制更新
        boolean isOpenEnforce = false;
        //是否為此版本強制更新
        boolean isOpenEnforceThis = false;
        //Update version message
        String message = "";
        if (versionSN != null)
        {
            //transfer to sn
            int[] verSN = getDateTimeToInt(versionSN);
            // Both serials become [date as int, seconds of day]; the config is newer when its date
            // part is larger, or equal with a larger time part.
            int[] newSN = getDateTimeToInt(CommonInfo.getSimpleSN());

            //if server sn > version file sn
            if (verSN[0] > newSN[0] || (verSN[0] == newSN[0] && verSN[1] > newSN[1]))
            {
                //Read server time
                NetworkManager net = NetworkManager.getInstance();
                //transfer to sn by server time
                int nowSN = Integer.parseInt(getDate(net.datatimeMargin));
                // Seconds since midnight of the server-adjusted time, taken from an "HH:mm:ss"
                // string; for example "13:05:20" gives 13*3600 + 5*60 + 20 = 47120.
                String[] timeTemp = Utility.getTime(net.datatimeMargin).split(":");
                int timing = Integer.parseInt(timeTemp[0]) * 3600 + Integer.parseInt(timeTemp[1]) * 60 + Integer.parseInt(timeTemp[2]);

                // Optional start moment for the update notice, in the same 14-digit form as the
                // serials.
                String updateDateTime = configProperties.getProperty("VersionUpdateDateTime");
                int[] dateTimeInt = new int[2];
                if (updateDateTime != null)
                {
                    dateTimeInt = getDateTimeToInt(updateDateTime);
                }
                else
                {
                    // -1 marks a missing start moment, which the check below treats as already
                    // reached.
                    dateTimeInt[0] = -1;
                    dateTimeInt[1] = -1;
                }
                //    sn >= sn config
                //    1. now date > config date or (year/month/day = config day && now time >= config time)
                //    2. config date time not fill
                if (dateTimeInt[0] == -1 ||
                        dateTimeInt[1] == -1 ||
                        nowSN > dateTimeInt[0] ||
                        (nowSN == dateTimeInt[0] &&
                                timing >= dateTimeInt[1]))
                {
                    // The notice applies; what follows only decides how strongly it is enforced.
                    isOpenMessage = true;
                    //是否強制在某時段強制更新
                    String temp = configProperties.getProperty("VersionUpdateEnforce");
                    //強制更新此版本
                    String enforceThis = configProperties.getProperty("VersionEnforceThis");
                    if (temp != null)
                    {
                        // "Y" means forced, either at all times or only within the period below.
                        if (temp.equals("Y"))
                        {

                            // VersionEnforcePeriod is either "NO", meaning always forced, or two
                            // HHMM values separated by a comma.
                            temp = configProperties.getProperty("VersionEnforcePeriod");

                            if (temp.equals("NO"))
                            {
                                isOpenEnforce = true;
                            }
                            else
                            {
                                String[] dt = temp.split(",");

                                int sTime = Integer.parseInt(dt[0]);
                                int eTime = Integer.parseInt(dt[1]);

                                // HHMM to seconds: for example 2200 becomes 22*3600 + 0*60 =
                                // 79200, and 0630 becomes 6*3600 + 30*60 = 23400.
                                int s = (sTime / 100) * 3600 + (sTime % 100) * 60;
                                int e = (eTime / 100) * 3600 + (eTime % 100) * 60;

                                // A normal window forces only strictly between start and end; the
                                // exact start or end second is outside.
                                if (s < e && timing > s && timing < e)
                                {
                                    isOpenEnforce = true;
                                }
                                else
                                {
                                    // A window crossing midnight, such as 2200,0600 (s=79200,
                                    // e=21600), forces at 23:00 (82800) or 01:00 (3600) but not at
                                    // 12:00 (43200).
                                    if (s > e && (timing > s || timing < e))
                                    {
                                        isOpenEnforce = true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // VersionEnforceThis is consulted only when VersionUpdateEnforce is
                            // present and not "Y"; it turns the notice into the skippable update
                            // dialog.
                            if (enforceThis.equals("Y"))
                            {
                                isOpenEnforceThis = true;
                            }
                        }
                    }
                    message = configProperties.getProperty("VersionUpdateMessage");
                }
            }
        }
        //Show message by setting
        if (isOpenMessage)
        {
            // The flow status is set before posting, so the dialog is shown with status 66001 for
            // both enforced kinds and 66000 for a plain notice.
            if (isOpenEnforce)
            {
                flowManager.setFlowStatus(66001);
                appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_VERSION_UPDATE, message));
            }
            else
            {
                if(isOpenEnforceThis)
                {
                    flowManager.setFlowStatus(66001);
                    appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_UPDATE_THIS_VERSION, message));
                }
                else
                {
                    flowManager.setFlowStatus(66000);
                    appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_VERSION_UPDATE_MESSAGE, message));
                }
            }
        }
        else
        {
            appFlowHander.sendEmptyMessage(66008);
        }
    }

    /**
     * Starts the main login and relays its callbacks into appFlowHander. After doLogin has been
     * called, it stores the unique id (encrypted), the product id and the phone id in shared
     * preferences.
     */
    private void doDratetoLogin()
    {
        DratetoLogin dratetoLogin = new DratetoLogin(activity, getAppProperties(activity), getLoginProperties(activity), new ILoginFlowCallback()
        {
            @Override
            public void onNotification(int type, Bundle data)
            {
                // Type 9001 relays a handler message: "What" comes from the bundle, and the object
                // is the first non-null of the string array, the nested bundle, and the string. A
                // reply carrying both an array and a string therefore posts the array.
                if (9001 == type)
                {
                    Message msg = Message.obtain();
                    msg.what = data.getInt("What");
                    msg.obj = data.getStringArray("Array");
                    if (msg.obj == null)
                    {
                        msg.obj = data.getBundle("Bundle");
                    }
                    if (msg.obj == null)
                    {
                        msg.obj = data.getString("Message");
                    }
                    appFlowHander.sendMessage(msg);
                }
                else
                {
                    // Any other notification type is treated as login finished and starts the
                    // entry sequence in PROGRAM_START.
                    appFlowHander.sendEmptyMessage(HANDLER_PROGRAM_START);
                }
            }

            @Override
            public void onInterrupt(int type, Bundle data)
            {
                // Any interruption of the login ends the app.
                exit();
            }
        });
        dratetoLogin.doLogin();

        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();
        // Only the unique id is encrypted; the product id and phone id are stored as plain text.
        pref.putString("UNIQUE_ID", CryptUtil.encryptString(CommonInfo.uniqueID));
        pref.putString("PROD_ID", CommonInfo.prodID);
        pref.putString("IMEI", PhoneInfo.imei);
    }

    /**
     * Ends the app. The status is set first so the flow stops, then the activity finishes, and
     * System.exit(0) terminates the process, so no statement after a call to exit() runs.
     */
    private void exit()
    {
        flowManager.setFlowStatus(66001);
        //system exit
        activity.finish();
        System.exit(0);
    }

    /**
     * Returns yyyyMMdd for the current time shifted by margin milliseconds, in the GMT+8 zone;
     * Calendar months are zero-based, hence the +1.
     */
    private String getDate(long margin)
    {
        StringBuffer date = new StringBuffer();
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date d = new Date();
        d.setTime(margin + System.currentTimeMillis());
        ca.setTime(d);

        date.append(ca.get(Calendar.YEAR));
        // Zero padding keeps the result eight digits long, so month index 2 with day 7 ends in
        // "0307" and parses as a comparable int.
        if ((ca.get(Calendar.MONTH) + 1) < 10)
            date.append("0");

        date.append(Integer.toString(ca.get(Calendar.MONTH) + 1));

        if (ca.get(Calendar.DATE) < 10)
            date.append("0");

        date.append(Integer.toString(ca.get(Calendar.DATE)));

        return date.toString();
    }

    /**
     * Parses a 14-digit yyyyMMddHHmmss string into [date as int, seconds of day]. Shorter strings
     * throw StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private int[] getDateTimeToInt(String dateTime)
    {
        int[] value = new int[2];

        value[0] = Integer.parseInt(dateTime.substring(0, 8));
        // Example: a time part of 123045 gives 12*3600 + 30*60 + 45 = 45045 seconds.
        int tempTime = Integer.parseInt(dateTime.substring(8, 14));
        value[1] += (tempTime / 10000) * 3600;
        value[1] += (tempTime % 10000 / 100) * 60;
        value[1] += (tempTime % 100);

        return value;
    }

    /**
     * Detaches this fragment from the FlowManager singleton so a destroyed instance stops
     * receiving status calls and file requests; the TP adapter hooks are also cleared for every
     * build except NEW_EASY.
     */
    private void clearListener()
    {
        if(flowManager != null)
        {
            flowManager.setTelegramSender(null);
            flowManager.setOnFlowStatusListener(null);
        }
        if(CommonInfo.productType != CommonInfo.VERSION_NEW_EASY)
        {
            if(TradeImpl.account != null)
            {
                TradeImpl.account.clearTPLibAdapterFunction();
                TradeImpl.account.clearTPLibAdapterINotifyLoginFunction();
            }
        }
    }

    /**
     * Static setup shared by onCreate and other callers. A phone id saved in the database replaces
     * PhoneInfo.imei before initFlowManagerSettings copies it into the flow settings, so that
     * order matters.
     */
    public static void init(Activity activity)
    {
        PhoneUtility.init(activity);
        String uniqueIdFromDatabase = DBUtility.loadData(SystemMessage.context, CommonInfo.prodID + "MyIMEI");
        if (!TextUtils.isEmpty(uniqueIdFromDatabase))
        {
            PhoneInfo.imei = uniqueIdFromDatabase;
        }
        ChartMessageUtility.initMessageProperties(activity);
        // The NEW_EASY build skips the TP adapter, and so does any build where TradeImpl.account
        // has not been created.
        if (CommonInfo.productType != CommonInfo.VERSION_NEW_EASY && TradeImpl.account != null)
            TradeImpl.account.setTPLibAdapterActivity(activity);

        initFlowManagerSettings(activity);
    }

    /**
     * Copies app identity and environment into the FlowManager singleton's settings. These are
     * copies made at call time, so GetNewUniqueIDRunnable writes the IMEI field again once the new
     * id arrives.
     */
    public static void initFlowManagerSettings(Activity activity)
    {
        FlowSettings setting = FlowManager.getInstance().getSettings();
        setting.context = activity;
        setting.prodID = CommonInfo.prodID;
        setting.packageName = CommonInfo.getPackageName();
        setting.directoryName = CommonInfo.settingDirectory;
        setting.simOperator = PhoneInfo.simOperator;
        setting.subscriberId = PhoneInfo.subscriberId;
        setting.networkOperator = PhoneInfo.networkOperator;
        setting.isVersionChina = CommonInfo.productType == CommonInfo.VERSION_CHINA;
        setting.PID = "G:" + CommonInfo.prodID;
        // An empty string is used when no phone id is known yet.
        setting.IMEI = PhoneInfo.imei != null ? PhoneInfo.imei : "";
        setting.OS = "G:" + CommonInfo.getUserAgent();
        // SN joins the TP product id and the app's short serial behind a "G:" prefix, like PID and
        // OS.
        setting.SN = "G:" + TradeImpl.accInfo.getTPProdID() + CommonInfo.getSimpleSN();
        setting.VERSION_CODE = CommonInfo.getVersionCode();
        setting.SecuritySingle = TradeImpl.accInfo.getSecuritySingle();
        // Text size scaled from 18 by the device-width ratio.
        setting.TextSize = (int) UICalculator.getRatioWidth(activity, 18);
        setting.messageProperties = CommonUtility.getMessageProperties(activity);

        // The flow library's logger uses the same level as the network Logger.
        FlowAssist.Logger.setDebug(Logger.level);
    }

    private void intoMenu()
    {
        Utility.intoMenu(activity);
    }

    /**
     * True only when a pending push bundle exists and its LOGIN flag equals setting. A bundle
     * without LOGIN reads false, so it matches only isNotificationIntoAP(false).
     */
    private boolean isNotificationIntoAP(boolean setting)
    {
        Bundle pushBundle = AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
        return pushBundle != null && setting == pushBundle.getBoolean("LOGIN");
    }

    /*
     * Fills the list with the widget's stocks, taking names from the widget JSON data
     */
    private void parseWidgetDataName(String data, ArrayList<STKItem> stkItems)
    {
        // The list is cleared first and filled only by this call, so after a JSON error it holds
        // whatever was added before the failure.
        stkItems.clear();
        String gid = AppInfo.defaultGID;
        // Stock codes of the default group decide the order; the widget JSON
        // {"stk":[{"sid":...,"n":...}]} supplies only the names.
        String[] codes = stockListUtil.getStockCodeArray(activity, gid);
        HashMap<String, String> names = new HashMap<String, String>();
        try
        {
            JSONArray stocks = new JSONObject(data).getJSONArray("stk");
            for (int i = 0; i < stocks.length(); i++)
            {
                JSONObject stock = stocks.getJSONObject(i);
                // Names are keyed by sid; a repeated sid keeps the later name.
                names.put(stock.optString("sid", ""), stock.optString("n", ""));
            }
            if (codes != null)
            {
                for (int i = 0; i < codes.length; i++)
                {
                    STKItem item = new STKItem();
                    // A code missing from the widget data still gets an item, with the code set
                    // and no name.
                    if (names.containsKey(codes[i]))
                    {
                        item.code = codes[i];
                        item.name = names.get(item.code);
                    }
                    else
                    {
                        item.code = codes[i];
                    }
                    stkItems.add(item);
                }
            }
            else
            {
                // Without a stored group, the items follow the order of the widget JSON.
                for (int i = 0; i < stocks.length(); i++)
                {
                    JSONObject stock = stocks.getJSONObject(i);
                    STKItem item = new STKItem();
                    item.code = stock.optString("sid", "");
                    item.name = stock.optString("n", "");
                    stkItems.add(item);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The login screen has no toolbar.
        getToolbar().hide();
        // The flow is started only when its status is 66002; the new file-download setting is
        // copied into both downloaders before the flow uses them.
        if (flowManager != null && 66002 == flowManager.getFlowStatus())
        {
            GetFilesData.new_getfiles = AppInfo.new_getFiles;
            GetTPFiles.new_getfiles = AppInfo.new_getFiles;
            flowManager.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Resolves the unique id before the flow needs it. On Android Q and later, a missing
        // stored id or one made only of zeros and dashes is fetched again on a background thread.
        // Every other case reads the previous id synchronously.
        super.onCreate(savedInstanceState);
        // notifyNetworkStatusChanged2 below follows the "S" connection: the base registers the listener
        needsNetworkListener = true;

        String uniqueIdFromDatabase = DBUtility.loadData(SystemMessage.context, CommonInfo.prodID + "MyIMEI");
        if (TextUtils.isEmpty(uniqueIdFromDatabase) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            GetNewUniqueIDRunnable getNewUniqueIDRunnable = new GetNewUniqueIDRunnable();
            (new Thread(getNewUniqueIDRunnable)).start();
        }
        else if (!TextUtils.isEmpty(uniqueIdFromDatabase) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (uniqueIdFromDatabase.equals("00000000-0000-0000-0000-000000000000") || uniqueIdFromDatabase.replaceAll("-", "").matches("0+")))
        {
            GetNewUniqueIDRunnable getNewUniqueIDRunnable = new GetNewUniqueIDRunnable();
            (new Thread(getNewUniqueIDRunnable)).start();
        }
        else
        {
            PhoneUtility.getOldUniqueID(activity);
        }
        // The flow start index comes from the "startFlow" argument and defaults to 1 without
        // arguments.
        int flowIndex = 1;
        if (arguments != null)
        {
            flowIndex = arguments.getInt("startFlow", 1);
        }

        // init must run before the flow manager is configured, because it fills the settings that
        // the flow reads.
        init(activity);

        // Registering here means the most recently created login fragment receives all flow
        // callbacks until clearListener runs.
        flowManager = FlowManager.getInstance();
        flowManager.setTelegramSender(this);
        flowManager.setOnFlowStatusListener(this);
        flowManager.setStartFlow(flowIndex);

        // Start index 5 disconnects the "p" connection with disconnectTP set and marks the
        // fragment changed, so onResume reruns the TP login.
        if (5 == flowIndex)
        {
            isFragmentChanged = true;
            NetworkManager.getInstance().disconnectTP = true;
            NetworkManager.getInstance().disconnect("p");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The properties are loaded before super.onCreateView, so the base class and later flow
        // callbacks see the current message texts.
        viewCreated = true;
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        super.onCreateView(inflater, container, savedInstanceState);

        layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_login_manager, null);

        // The NEW_EASY build does not use this layout as its login view.
        if (CommonInfo.productType != CommonInfo.VERSION_NEW_EASY)
            function.setLoginView(layout_2, paintMessage.toString());

        // The dialog is created only once per fragment instance. Cancelling it sets 66001 and ends
        // the app through exit().
        if (progress == null)
        {
            progress = new ProgressDialog(activity);
            progress.setCanceledOnTouchOutside(false);

            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    flowManager.setFlowStatus(66001);
                    exit();
                }
            });
        }

        // The bottom menu stays disabled while login runs.
        function.setBottomMenuEnable(false);

        return layout_2;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Detaching here means a destroyed fragment cannot receive flow statuses or file requests.
        clearListener();

        isFragmentChanged = false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Marks a view recreation for onResume, which reruns the TP login when the flow started at
        // index 5.
        isFragmentChanged = true;

        // A dialog still showing when the view goes away would be leaked, so it is dismissed here.
        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }

        // Backgrounds are dropped so that the drawables are released with the view.
        layout_2.setBackground(null);
        View logo = layout_2.findViewWithTag("BottomLogo");
        if (logo != null)
            logo.setBackground(null);
    }

    @Override
    public void onFlowNotifyExit(String message)
    {
        // An unverified SSL peer takes precedence over the flow's message: the certificate
        // module's block text, at index 1, is shown instead.
        if (Certs.getLastError() != null && Certs.getLastError() instanceof SSLPeerUnverifiedException)
        {
            String[] blockMessage = Certs.getBlockMessage();
            Dialog d = DialogUtility.showSimpleAlertDialog(activity, blockMessage[1], android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    exit();
                }
            });
            // The dialog cannot be dismissed with back or an outside touch, so only its button,
            // which exits, closes it.
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            d.show();
        }
        else if (message != null && message.length() > 0)
        {
            Dialog d = DialogUtility.showSimpleAlertDialog(activity, message, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    exit();
                }
            });
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            d.show();
        }
        else
        {
            // With neither a certificate error nor a message, the app exits without a dialog.
            exit();
        }
    }

    @Override
    public void callback(TelegramData response)
    {
        // Both the gateway code and the server code must be 0 for a reply to be treated as a file;
        // the parsed bundle provides the name, status byte, version and data.
        if (response.gatewayCode == 0 && response.peterCode == 0)
        {
            Bundle bundle = ParserTelegram.parseFile(response.content);
            if (telegramCallback != null)
            {
                telegramCallback.onGetFileCallback(bundle.getString("NAME"), bundle.getByte("STATUS"), bundle.getByteArray("VERSION"), bundle.getByteArray("DATA"));
            }
        }
        else
        {
            // Any other code ends the app after a toast.
            ToastUtility.showMessage(activity, messageProperties.getProperty("GetFileError"));
            exit();
        }
    }

    @Override
    public void callbackTimeout()
    {
        ToastUtility.showMessage(activity, messageProperties.getProperty("GetFileTimeout"));
        exit();
    }

    /**
     * Returns the TP login HTML page, or null when it is empty, so PROGRAM_START can test the
     * result with isEmpty.
     */
    protected String checkHtmlPage()
    {
        if (!TextUtils.isEmpty(TradeImpl.accInfo.LoginHTML()))
        {
            return TradeImpl.accInfo.LoginHTML();
        }
        return null;
    }

    @Override
    protected void notifyNetworkStatusChanged2(NetworkStatus status)
    {
        Logger.L("LoginManager::notifyNetworkStatusChanged(" + status.serverName + "->" + status.status + ")");

        // Only the "S" server is tracked; status changes of other connections are ignored.
        if (status.serverName.equals("S"))
        {
            if (status.status == NetworkStatus.CONNECTED)
            {
                reconnectCount = 0;
                // After connecting, the NEW_EASY build skips the push check and goes straight to
                // the 66008 step; other builds set 66000 and check for a pending push first.
                if (CommonInfo.productType != CommonInfo.VERSION_NEW_EASY)
                {
                    flowManager.setFlowStatus(66000);
                    appFlowHander.sendEmptyMessage(HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE);
                }
                else
                {
                    appFlowHander.sendEmptyMessage(66008);
                }
            }
            else if (status.status == NetworkStatus.DISCONNECT)
            {
                NetworkManager net = NetworkManager.getInstance();
                // The first twelve disconnects only count; the thirteenth, arriving with the
                // counter at 12, shows the cannot-connect dialog.
                if (reconnectCount < 12)
                {
                    reconnectCount ++;
                }
                else if (reconnectCount > 0)
                {
                    // -99 keeps the counter below 12 for the next 111 disconnects, so later drops
                    // do not show the dialog again right away.
                    reconnectCount = -99;

                    net.disconnectAll = true;
                    DratetoSocket socket = net.getDratetoSocket(status.serverName);

                    // "M0" in the message text is replaced with the last two numbers of the
                    // socket's current IP, as formatted by NetworkManager.
                    final String message = messageProperties.getProperty("CAN_NOT_CONNECT").replaceAll("M0", net.getURLLastTwoNumber(socket.currentIP));
                    // The dialog is posted to the UI thread, so it is shown there whichever thread
                    // delivers the network status.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogUtility.showSimpleAlertDialog(activity, message, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    exit();
                                }
                            }, false).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFlowStatusAction(FlowState state)
    {
        int subStatus = state.getStatus();
        // Security checks run in a fixed order: screen capture, emulator, root, USB debugging.
        // Each show method returns true when it displays an alert, and OnSecurityCheck then
        // resumes the chain. If no check shows an alert, the flow moves to 66018.
        if (subStatus == 66019)
        {
            if (!function.showScreenCapturePermission(new OnSecurityCheck()))
            {
                if (!function.showEmulatorAlert(new OnSecurityCheck()))
                {
                    if (!function.showRootAlert(new OnSecurityCheck()))
                    {
                        if (!function.showUSBDebugAlert(new OnSecurityCheck()))
                        {
                            flowManager.setFlowStatus(66018);
                        }
                    }
                }
            }
        }
        else if (subStatus == 66018)
        {
            // Blocks the calling thread until GetNewUniqueIDRunnable has stored an id and notified
            // obj.
            if (TextUtils.isEmpty(PhoneInfo.imei))
            {
                synchronized (obj)
                {
                    // Checked again while holding the lock, so an id that arrived between the
                    // first check and taking the lock does not leave this thread waiting for a
                    // notify that has already happened.
                    if (TextUtils.isEmpty(PhoneInfo.imei))
                    {
                        try
                        {
                            if (Logger.getDebug())
                            {
                                Log.d("INFO", "@@Android Q wait for advertise id or random id response.");
                            }
                            obj.wait();
                            if (Logger.getDebug())
                            {
                                Log.d("INFO", "@@Android Q advertise id or random id received.");
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (Logger.getDebug())
            {
                Log.d("INFO", "@@Already keep unique number for Android Q.");
            }
            // The id, once known, becomes CommonInfo.uniqueID before the flow moves on to 66003.
            CommonInfo.uniqueID = PhoneInfo.imei;
            flowManager.setFlowStatus(66003);
        }
        else if (subStatus == 68000)
        {
            GetServerBackData backData = flowManager.getBackData();
            if(backData.getBundle() != null)
            {
                String serverIp = backData.getBundle().getString("ServerIP");
                // A reply without a usable ServerIP, either missing or "N", is recorded in the
                // exception report with the full reply text.
                if(serverIp == null || serverIp.equals("N"))
                {
                    ((IFunction)activity).saveExceptionReportContent("GetServerBackData no ServerIP::" + backData.getString());
                }
            }
            
            String dataString = backData.getString();
            String prefixKey = TradeImpl.accInfo.getTPProdID() + "_GetServerData";
            
            //private info
            if (backData.getPrivacyPolicyUrl() != null)
            {
                AppInfo.privacypolicyUrl = backData.getPrivacyPolicyUrl();
            }

            // The raw reply is cached in SQLite under "<TPProdID>_GetServerData".
            PhoneDatabaseUtil.saveDataToSQLlite(activity, prefixKey, IOUtility.readBytes(dataString));
            TradeImpl.other.setSecuritiesPropertiesWVURL(backData.getSecuritiesWebViewUrl());
        }
        else if (68001 == subStatus)
        {
            // A telecom-provided id replaces the unique id when one exists.
            if (TeleCharge.getTeleID() != null)
                CommonInfo.uniqueID = TeleCharge.getTeleID();

            GetServerBackData backData = flowManager.getBackData();

            // Kept for the TP login flow and for the no-server-IP error page.
            getServerBackString = backData.getString();

            //fill server ip
            setServerIP(TeleCharge.getCharge(), backData);
            // isManualServerIP is refreshed from preferences inside setServerIP when IPs arrive,
            // so manual mode opens the IP dialog and the flow waits there instead of going on to
            // 66006.
            if (CommonInfo.isManualServerIP)
            {
                appFlowHander.sendEmptyMessage(HANDLER_SHOW_MANUAL_IP);
            }
            else
            {
                flowManager.setFlowStatus(66006);
            }
        }
        else if (68002 == subStatus)
        {
            // Unless notifications are skipped, the flow is set to start index 3 and the page
            // opens. isWaitForSecuritiesWebView tells onResume to continue with 66009 or 66007.
            // onResume returns early, however, while isStartFlow(3) holds.
            if (CommonInfo.skipSecuritiesWebNotification)
            {
                flowManager.setFlowStatus(66007);
            }
            else
            {
            	flowManager.setStartFlow(3);
                AppInfo.isWaitForSecuritiesWebView = true;
                String[] data = new String[]{flowManager.getBackData().getServerWebUrl(), flowManager.getBackData().getServerWebUrlTitle()};
                Bundle config = new Bundle();
                config.putStringArray("Param", data);
                openFunction("SECURITIES_NOTIFICATION", config);
            }
        }
        else if (68003 == subStatus)
        {
            // The outcome arrives through notifyNetworkStatusChanged2 for "S"; RDX builds also
            // open the push merge service connection.
            NetworkManager netWork = NetworkManager.getInstance();
            netWork.connect("S");
            if (CommonInfo.isRDX())
                netWork.connect("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE);
        }
        else if (68004 == subStatus)
        {
            // Runs after the setting files are in place: the cached properties are cleared and
            // reloaded so the new files take effect. The progress dialog is closed, the share view
            // is synced, and the flow goes to the version check.
            CommonUtility.clearAll();
            
            configProperties = CommonUtility.getConfigProperties(activity);
            messageProperties = CommonUtility.getMessageProperties(activity);
            
            CommonInfo.setStatus(1);

            progress.dismiss();
            function.refreshBottomLayoutOld();

            SharePreferenceManager pref = new SharePreferenceManager(activity);
            pref.loadPreference();
            // The old boolean ShowModeSetting is turned into ShowMode (true gives 1, false gives
            // 2) and then removed, so the conversion runs once.
            if(pref.contains("ShowModeSetting"))
            {
                if(pref.getBoolean("ShowModeSetting", false))
                {
                    CommonInfo.showMode = 1;
                }
                else
                {
                    CommonInfo.showMode = 2;
                }

                pref.putInt("ShowMode", CommonInfo.showMode);

                pref.remove("ShowModeSetting");
            }
            
            // Adding or removing the share view is posted to the UI thread.
            boolean showShareView = CommonUtility.checkShareEnable(activity);
            if (showShareView)
            {
            	activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	function.addShareView();
                    }
                });
            }
            else
            {
            	activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	function.removeShareView();
                    }
                });
            }

            // The China and NEW_EASY builds skip the update check and go straight to the 66008
            // step.
            if (flowManager.getSettings().isVersionChina)
            {
                appFlowHander.sendEmptyMessage(66008);
                //Not need to check version update
            }
            else if(CommonInfo.productType == CommonInfo.VERSION_NEW_EASY)
            {
                appFlowHander.sendEmptyMessage(66008);
            }
            else
            {
                checkVersionUpdate();
            }
        }
        else if (68005 == subStatus)
        {
            String rurl = "https://sso.example/APB/s2.asp" + flowManager.getServerParam(null) + "&w=Y";
            String url2 = "https://sso.example/apb/sso/auth.php?clienttype=mobile&rurl=" + FlowAssist.getURLEncode(rurl);
            // Opens the web sign-in popup. Its result string goes to the flow as "QMA" auth from
            // "WEB", and the popup is then dismissed. getUrl rebuilds the address on each call
            // from the current server parameters.
            qmaWifiLoginView = DratetoPopwindow.getQmaWifiLogin(activity, function, arguments, new QMAWifiAuthorize.IDataTransferListener()
            {
                @Override
                public void callback(String str)
                {
                    flowManager.receiveAuthInfo("QMA", str, null, "WEB");
                    qmaWifiLoginView.dismiss();
                }

                @Override
                public String getUrl()
                {
                    String browserRoteURL = "https://sso.example/APB/s2.asp" + flowManager.getServerParam(null) + "&w=Y";
                    return "https://sso.example/apb/sso/auth.php?clienttype=mobile&rurl=" + FlowAssist.getURLEncode(browserRoteURL);
                }
            });
        }
    }

    @Override
    public void onFlowStatusChanged(FlowState state)
    {
        int status = state.getStatus();

        // Each status that has text clears the log and rewrites it from scratch, so earlier lines
        // are not kept.
        if (66002 == status)
        {
            paintMessage.delete(0, paintMessage.length());
            paintMessage.append(messageProperties.getProperty("PROGRAM_INIT")).append("\n");
        }
        else if (66004 == status)
        {
            paintMessage.delete(0, paintMessage.length());
            paintMessage.append(messageProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            // A charge value of 0 shows the server-info line; any other value shows the
            // telecom-auth line.
            if (TeleCharge.getCharge() == 0)
            {
                paintMessage.append(messageProperties.getProperty("WITH_SERVER_GET_INFO")).append("\n");
            }
            else
            {
                paintMessage.append(messageProperties.getProperty("WITH_TELE_AUTH")).append("\n");
            }
        }
        else if (66016 == status)
        {
            // Ads start only when setServerIP received an ads URL and enabled them.
            if (AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false))
            {
                GetAdsUtility.getInstance().init(activity);
                GetAdsUtility.getInstance().run();
            }
        }
        else if (66007 == status)
        {
            paintMessage.delete(0, paintMessage.length());
            paintMessage.append(messageProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (TeleCharge.getCharge() == 0)
            {
                paintMessage.append(messageProperties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            }
            else
            {
                paintMessage.append(messageProperties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }

            paintMessage.append(messageProperties.getProperty("WITH_DRATETO_SERVER_CONNECT")).append("\n");
        }
        else if (1 == status ||
                3 == status ||
                5 == status)
        {
            // Statuses 1, 3 and 5 report file-download progress. The bar uses the file index
            // against the file count, and a file server id of 0 or more is written into the detail
            // message text.
            paintMessage.delete(0, paintMessage.length());
            paintMessage.append(messageProperties.getProperty("PROGRAM_INIT_COMPLETE")).append("\n");
            if (TeleCharge.getCharge() == 0)
            {
                paintMessage.append(messageProperties.getProperty("WITH_SERVER_GET_INFO_COMPLETE")).append("\n");
            }
            else
            {
                paintMessage.append(messageProperties.getProperty("WITH_TELE_AUTH_COMPLETE")).append("\n");
            }
            progress.setProgress(state.getFilesIndex());
            int fileIndex = state.getFileServer_ID();
            if (fileIndex >= 0)
            {
                String message = String.format(messageProperties.getProperty("GET_PROGRAM_SETTING_FILE_DETAIL"), fileIndex);
                progress.setMessage(message);
            }
            else
            {
                progress.setMessage(messageProperties.getProperty("GET_PROGRAM_SETTING_FILE"));
            }

            int max = state.getFilesLen();
            progress.setMax(max);
            // The dialog is shown on the first progress update and stays open until action 68004
            // dismisses it or the view is destroyed.
            if (!progress.isShowing())
            {
                progress.show();
            }
        }
        // Posted after every status, including statuses with no branch above, so the log view
        // always shows the current text.
        appFlowHander.sendEmptyMessage(HANDLER_PAINT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back stops the flow at once and shows a dialog whose only button exits. Returning true
        // keeps the default back handling from running; other keys are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            flowManager.setFlowStatus(66001);
            DialogUtility.showOneButtonAlertDialog(activity, -999, getAppProperties(activity).getProperty("MSG_NOTIFICATION"), getAppProperties(activity).getProperty("THANK_USE_SYSTEM"), getAppProperties(activity).getProperty("EXIT_PROGRAM"), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    exit();
                }
            }, false).show();
            return true;
        }
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A null flowManager means onCreate has not run in this process, so the task is restarted
        // and the process ends.
        if (flowManager == null)
        {
            //When system kill app, but fragment still exist...
            //close the whole program, and initial fragment manager again.
            Intent intent = Intent.makeRestartActivityTask(activity.getIntent().getComponent());
            startActivity(intent);
            System.exit(0);
            return;
        }
        // A rerun of the TP login needs start index 5, a TP product other than TSS, and a view
        // recreated since the last resume.
        if (flowManager.getStartFlow() == 5 && !TradeImpl.accInfo.getTPProdID().equals("TSS") && isFragmentChanged)
        {
            appFlowHander.sendEmptyMessage(HANDLER_GO_TP_LOGIN);
        }
        isFragmentChanged = false;
        // While the flow is set to start at index 3, the wait flags below stay set.
        if (FlowManager.getInstance().isStartFlow(3))
        {
            return;
        }

        // Coming back from the securities notification page: personal messages first leads to
        // 66009, otherwise 66007.
        if(AppInfo.isWaitForSecuritiesWebView)
        {
            AppInfo.isWaitForSecuritiesWebView = false;
            if(flowManager.getPersonalMessageFirst())
            {
                flowManager.setFlowStatus(66009);
            }
            else
            {
                flowManager.setFlowStatus(66007);
            }
        }

        // Coming back from a push detail opened before login: the same decision as in
        // HANDLER_SHOW_NO_LOGIN_GCM_MESSAGE.
        if(AppInfo.isWaitForNoLoginPushMessage)
        {
            AppInfo.isWaitForNoLoginPushMessage = false;
            if(flowManager.getPersonalMessageFirst())
            {
                if (TextUtils.isEmpty(flowManager.getBackData().getServerWebUrl()))
                {
                    flowManager.setFlowStatus(66009);
                }
                else
                {
                    flowManager.notifyStatusAction(new FlowState(68002));
                }
            }
            else
            {
                flowManager.setFlowStatus(66009);
            }
        }
        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();
        // Coming back from the first-authorization rule confirmation, login starts once a phone is
        // stored or the first-authorization flag has been cleared. Otherwise a pending declaration
        // or HTML page leads to the menu.
        if(AppInfo.isFirstMobileAuthorize
                && (MobileAuth.getUniquePhone().length() > 0
                || !pref.getBoolean(SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE, true)))
        {
            AppInfo.isFirstMobileAuthorize = false;
            doDratetoLogin();
        }
        else if(AppInfo.isWaitForDeclaration)
        {
            AppInfo.isWaitForDeclaration = false;
            Utility.onStartMenu(activity, function);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void sendGetFileCommand(String fileName, String fileVersion, String fileService, String specValue)
    {
        // The request goes out on "S" with this fragment as callback, so the reply arrives in
        // callback() or callbackTimeout().
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getFile(fileName, fileVersion, fileService, specValue), this);
    }

    @Override
    public void sendHttpRequest(String url, boolean isByte, final FlowAssist.HttpCallback callback)
    {
        // Without a network, the callback gets code "-99" and the NO_APN_SETTING text at once, and
        // no request is made.
        if (Utility.isNetworkAvailable(activity))
        {
            DratetoHttpParams params = new DratetoHttpParams();
            params.url = url;

            // Byte requests use data types 1 and 3, and text requests use 0 and 2, as defined by
            // the HTTP parameters class.
            if (isByte)
            {
                params.C2SDataType = 1;
                params.S2CDataType = 3;
            }
            else
            {
                params.C2SDataType = 0;
                params.S2CDataType = 2;
            }

            params.userAgent = CommonInfo.getUserAgent();

            // Replies and errors go back to the flow; an error code is turned into a string to
            // match the flow's callback.
            params.callback = new IHttpCallback()
            {

                @Override
                public void callback(HttpData data)
                {
                    if (callback != null)
                    {
                        callback.onHttpCallback(data.data, data.bytes);
                    }
                }

                @Override
                public void exception(int message, String exceptionString)
                {
                    if (callback != null)
                    {
                        callback.onHttpException(Integer.toString(message), exceptionString);
                    }
                }
            };

            // Runs on the thread pool, so the callback runs on a pool thread rather than the
            // caller's.
            ThreadPoolManager.execute(new DratetoOkHttpGet(params));

        }
        else
        {
            callback.onHttpException("-99", messageProperties.getProperty("NO_APN_SETTING"));
        }
    }

    @Override
    public void sendHttpRequest(String url, boolean isByte, int connectTimeout, final FlowAssist.HttpCallback callback)
    {
        if (Utility.isNetworkAvailable(activity))
        {
            DratetoHttpParams params = new DratetoHttpParams();
            params.url = url;
            // Same as the other overload, except that the connect timeout is passed through.
            params.connectTimeout = connectTimeout;

            if (isByte)
            {
                params.C2SDataType = 1;
                params.S2CDataType = 3;
            }
            else
            {
                params.C2SDataType = 0;
                params.S2CDataType = 2;
            }

            params.userAgent = CommonInfo.getUserAgent();

            params.callback = new IHttpCallback()
            {

                @Override
                public void callback(HttpData data)
                {
                    if (callback != null)
                    {
                        callback.onHttpCallback(data.data, data.bytes);
                    }
                }

                @Override
                public void exception(int message, String exceptionString)
                {
                    if (callback != null)
                    {
                        callback.onHttpException(Integer.toString(message), exceptionString);
                    }
                }
            };

            ThreadPoolManager.execute(new DratetoOkHttpGet(params));

        }
        else
        {
            callback.onHttpException("-99", messageProperties.getProperty("NO_APN_SETTING"));
        }
    }

    /**
     * Applies the server reply to the network layer and app flags, and returns true only when a
     * non-empty server IP table was received. With no IPs, it posts the web-content failure
     * message instead.
     */
    public boolean setServerIP(int flag, final GetServerBackData backData)
    {
        NetworkManager net = NetworkManager.getInstance();
        boolean onSuccess = false;
        switch (flag)
        {
            // The switch has only a default case, so every flag value takes the same path.
            default:
                PhoneInfo.clientIp = backData.getClientIP();
                net.setCRYTag(backData.getCryKeyIndex(), backData.getCryKey(), backData.getCryFun());
                net.setSMAPTag(backData.getServiceMapping());
                net.setSMAP1Tag(backData.getServiceMultiMapping());
                // Behavior tracking is enabled by a behavior URL, or in a debug build whose
                // isOnline resource is not "1"; the URL is stored only when the server sent one.
                if (backData.getBehaviorUrl() != null || (BehaviorUtility.getInstance().DEBUG && !getString(R.string.isOnline).equals("1")))
                {
                    AppInfo.info.putBoolean(AppInfoKey.BEHAVIOR_FUNCTION_ENABLE, true);
                    if (backData.getBehaviorUrl() != null)
                    {
                        AppInfo.info.putString(AppInfoKey.BEHAVIOR_URL, backData.getBehaviorUrl());
                    }
                    BehaviorUtility.getInstance().init(activity);
                }

                if (backData.getAdsUrl() != null)
                {
                    AppInfo.info.putBoolean(AppInfoKey.ADS_ENABLE, true);
                    AppInfo.info.putString(AppInfoKey.ADS_SER_URL, backData.getAdsUrl());
                    AdsBehaviorUtility.getInstance().init(activity);
                }

                // Both quote-diagram URL lists are stored in AppInfo as arrays.
                if (backData.getQuoteDiagramUrls() != null)
                {
                    String[] urls = backData.getQuoteDiagramUrls().toArray(new String[backData.getQuoteDiagramUrls().size()]);
                    AppInfo.info.putStringArray(AppInfoKey.QUOTEDIAGRAM_URL, urls);
                }

                if (backData.getmQuoteDiagramUrls_Real() != null)
                {
                    String[] urls = backData.getmQuoteDiagramUrls_Real().toArray(new String[backData.getmQuoteDiagramUrls_Real().size()]);
                    AppInfo.info.putStringArray(AppInfoKey.QUOTEDIAGRAM_URL_REAL, urls);
                }

                // The qac URL is saved in preferences through the application context.
                if (backData.getQacUrl() != null)
                {
                    SharePreferenceManager mgr = new SharePreferenceManager(SystemMessage.context);
                    mgr.loadPreference();
                    mgr.putString("qac", backData.getQacUrl());
                }

                if (backData.getMtfUrl() != null)
                {
                    AppInfo.info.putBoolean(AppInfoKey.MTF_ENABLE, true);
                    StringBuilder mtfUrl = new StringBuilder();
                    // The MTF URLs are joined with a trailing comma, so ["a","b"] becomes "a,b,",
                    // and the result is saved to the file only when the list was non-empty.
                    for (int i = 0; i < backData.getMtfUrl().size(); i++)
                    {
                        mtfUrl.append(backData.getMtfUrl().get(i)).append(",");
                    }
                    if (mtfUrl.length() > 0)
                    {
                        IOUtility.saveFile(activity, "NM-CORE-10001", com.drateto.util.IOUtility.readBytes(String.valueOf(mtfUrl)));
                    }
                    AdsBehaviorUtility.getInstance().init(activity);
                }

                //server's ip
                Hashtable<String, ArrayList<String>> serverIP = backData.getServerIP();

                // The IP table goes to NetworkManager, and smart server selection is switched on
                // exactly when the table has a "WS" entry.
                if (serverIP != null && serverIP.size() > 0)
                {
                    onSuccess = true;
                    net.setServerIP(serverIP);
                    // the smart-selection server is used when the table lists one
                    RD2Smart.getInstance().setActive(serverIP.containsKey("WS"));
                    // A proxy address, when sent, is stored both in the network manager and as the
                    // telecom proxy.
                    if (backData.getProxyIP() != null)
                    {
                        String proxyIp = backData.getProxyIP();
                        net.setProxyIP(proxyIp);
                        CommonInfo.setTelecomProxyIp(proxyIp);
                    }

                    SharePreferenceManager pref = new SharePreferenceManager(activity);
                    pref.loadPreference();

                    // Manual IP mode is read from preferences only on this path, so a reply
                    // without IPs leaves the previous setting.
                    CommonInfo.isManualServerIP = pref.getBoolean("ManualIPMode", false);
                }
                else
                {
                    // The array order must match the handler: reply text at index 0, error key at
                    // index 1.
                    String[] objects = new String[2];
                    objects[0] = getServerBackString;
                    objects[1] = "SERVER_NO_RETURN_ANY_IP";
                    appFlowHander.sendMessage(appFlowHander.obtainMessage(HANDLER_WIFI_GET_SERVER_FAIL, objects));
                }
                break;
        }
        return onSuccess;
    }

    @Override
    public void setTelegramCallback(FlowAssist.TelegramCallback callback)
    {
        // FlowManager sets this callback before it calls sendGetFileCommand.
        telegramCallback = callback;
    }

    /**
     * Builds the manual server dialog. Each section's spinner lists saved manual IPs or the
     * servers from the last reply, and checkboxes enable the optional sections. The test-site
     * button applies the selections and resumes at 66006, cancel exits, and the official-site
     * button resumes at 66006 with manual mode turned off.
     */
    public void showManualMode()
    {
        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();

        final NetworkManager net = NetworkManager.getInstance();

        ArrayList<String> list = new ArrayList<String>();

        // This resource flag also controls the HK, CN and US sections below.
        boolean showHKFunction = activity.getResources().getBoolean(R.bool.IsIPSetting);

        View layout = LayoutInflater.from(activity).inflate(R.layout.item_custom_ip, null);
        layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A04));

        // The dialog cannot be cancelled, so one of its three buttons must be used.
        DratetoDialog dialog = DialogUtility.showCustomAlertDialog(activity).setView(layout).create();

        dialog.setCancelable(false);

        // Query ("S") and push ("P") are always shown and always applied by the test-site button.
        setIpSelectionSpinner(layout, R.id.Spinner_Query, "S", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_Push, "P", pref);

        /*
         * TP
         */
        if (pref.getBoolean("ManualIpTP", false))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_TP_FUNCTION)).setChecked(true);
            // Section visibility follows the saved ManualIpTP flag; toggling the checkbox saves
            // the new value at once, even if the dialog is later left with cancel.
            layout.findViewById(R.id.section_tp).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_TP_FUNCTION)).setChecked(false);
            layout.findViewById(R.id.section_tp).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_TP_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpTP", isChecked);
                layout.findViewById(R.id.section_tp).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_TP_FUNCTION)).setStyle(0);

        // The "p" spinner also gets the saved TLS entries placed at the front of its list.
        setIpSelectionSpinner(layout, R.id.Spinner_TP, "p", pref);


        /*
         * OSF
         */
        if (pref.getBoolean("ManualIpOSF", false))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_OSF_FUNCTION)).setChecked(true);
            layout.findViewById(R.id.section_osf).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_OSF_FUNCTION)).setChecked(false);
            layout.findViewById(R.id.section_osf).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_OSF_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpOSF", isChecked);
                layout.findViewById(R.id.section_osf).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_OSF_FUNCTION)).setStyle(0);


        // Overseas sections use "E" for query and "e" for push.
        setIpSelectionSpinner(layout, R.id.Spinner_OSFQUERY, "E", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_OSFPUSH, "e", pref);


        /*
         * IPB
         */
        if (TradeImpl.accInfo.getTPProdID().equals("PSC") || NetworkManager.getInstance().hasIPX() || TradeImpl.accInfo.getTPProdID().equals("ESUN"))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_IPB_FUNCTION)).setVisibility(View.VISIBLE);
            // This section exists only for the PSC and ESUN products, or when the network manager
            // has an IPX server. ESUN uses section name "IPA" and the others "IPB".
            if (pref.getBoolean("ManualIpIPX", false))
            {
                ((DratetoCheckBox) layout.findViewById(R.id.CHECK_IPB_FUNCTION)).setChecked(true);
                layout.findViewById(R.id.section_ipb).setVisibility(View.VISIBLE);
            }
            else
            {
                ((DratetoCheckBox) layout.findViewById(R.id.CHECK_IPB_FUNCTION)).setChecked(false);
                layout.findViewById(R.id.section_ipb).setVisibility(View.GONE);
            }
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_IPB_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    pref.putBoolean("ManualIpIPX", isChecked);
                    layout.findViewById(R.id.section_ipb).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_IPB_FUNCTION)).setStyle(0);

            String ipxSection = "IPB";
            if (TradeImpl.accInfo.getTPProdID().equals("ESUN"))
            {
                ipxSection = "IPA";
            }
            String[] ipArray;
            String ipxStrIP = pref.getString("ManualIP_" + ipxSection, null);
            String ipxStrLastIP = pref.getString("ManualLastIP_" + ipxSection, "");
            list = new ArrayList<String>();
            // Without saved manual IPs, the list comes from the servers of the last reply for that
            // section.
            if (ipxStrIP == null)
            {
                String[] defIPArray = net.getTmpServerIPByServerName(ipxSection);
                Collections.addAll(list, defIPArray);
            }
            else
            {
                ipArray = ipxStrIP.split(",");
                list = new ArrayList<String>();
                Collections.addAll(list, ipArray);
            }
            setupSpinnerAdapter(layout, R.id.Spinner_IPB, list, checkPosition(ipxStrLastIP, list));
        }

        /*
         * HK 即時
         */
        if (showHKFunction && pref.getBoolean("ManualIpHK", false))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION)).setChecked(true);
            // When the saved flag is off, both the checkbox and its section are hidden.
            layout.findViewById(R.id.CHECK_HK_FUNCTION).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.section_hk).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION)).setChecked(false);
            layout.findViewById(R.id.CHECK_HK_FUNCTION).setVisibility(View.GONE);
            layout.findViewById(R.id.section_hk).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpHK", isChecked);
                // Real-time and delayed sections of a market exclude each other: checking one
                // unchecks the other, and that change also saves the other's flag as false.
                if (isChecked)
                    ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
                layout.findViewById(R.id.section_hk).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(layout, R.id.Spinner_HKQUERY, "HKQ", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_HKPUSH, "HKP", pref);

        /*
         * HK 延遲
         */
        if (showHKFunction && pref.getBoolean("ManualIpHKDelay", false) && ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION)).isChecked())
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setChecked(true);
            // The delayed section opens only if the real-time checkbox was just checked from its
            // saved flag.
            layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.section_hk_delay).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setChecked(false);
            layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY).setVisibility(View.GONE);
            layout.findViewById(R.id.section_hk_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpHKDelay", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION)).setChecked(false);
                layout.findViewById(R.id.section_hk_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY)).setStyle(0);

        setIpSelectionSpinner(layout, R.id.Spinner_DHKQUERY, "DHKQ", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_DHKPUSH, "DHKP", pref);


        /*
         * CN 即時
         */
        if (showHKFunction && pref.getBoolean("ManualIpCN", false))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION)).setChecked(true);
            layout.findViewById(R.id.section_cn).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.CHECK_CN_FUNCTION).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION)).setChecked(false);
            layout.findViewById(R.id.section_cn).setVisibility(View.GONE);
            layout.findViewById(R.id.CHECK_CN_FUNCTION).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpCN", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
                layout.findViewById(R.id.section_cn).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(layout, R.id.Spinner_CNQUERY, "SSQ", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_CNPUSH, "SSP", pref);


        /*
         * CN 延遲
         */
        if (showHKFunction && pref.getBoolean("ManualIpCNDelay", false) && ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION)).isChecked())
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setChecked(true);
            layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.section_cn_delay).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setChecked(false);
            layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY).setVisibility(View.GONE);
            layout.findViewById(R.id.section_cn_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpCNDelay", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION)).setChecked(false);
                layout.findViewById(R.id.section_cn_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY)).setStyle(0);

        setIpSelectionSpinner(layout, R.id.Spinner_DCNQUERY, "DSSQ", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_DCNPUSH, "DSSP", pref);


        /*
         * US 即時
         */
        if (showHKFunction && pref.getBoolean("ManualIpUS", false))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION)).setChecked(true);
            layout.findViewById(R.id.CHECK_US_FUNCTION).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.section_us).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION)).setChecked(false);
            layout.findViewById(R.id.CHECK_US_FUNCTION).setVisibility(View.GONE);
            layout.findViewById(R.id.section_us).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpUS", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setChecked(false);
                layout.findViewById(R.id.section_us).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION)).setStyle(0);

        setIpSelectionSpinner(layout, R.id.Spinner_USQUERY, "USQ", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_USPUSH, "USP", pref);


        /*
         * US 延遲
         */
        if (showHKFunction && pref.getBoolean("ManualIpUSDelay", false) && ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION)).isChecked())
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setChecked(true);
            layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.section_us_delay).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setChecked(false);
            layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY).setVisibility(View.GONE);
            layout.findViewById(R.id.section_us_delay).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpUSDelay", isChecked);
                if (isChecked)
                    ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION)).setChecked(false);
                layout.findViewById(R.id.section_us_delay).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY)).setStyle(0);

        setIpSelectionSpinner(layout, R.id.Spinner_DUSQUERY, "DUSQ", pref);
        setIpSelectionSpinner(layout, R.id.Spinner_DUSPUSH, "DUSP", pref);

        // The test server checkbox appears only with the new file download. It starts checked when
        // the debug resource is "Y" or the saved flag is true, and toggling it saves the flag.
        if (AppInfo.new_getFiles)
        {
            DratetoCheckBox chk = (DratetoCheckBox) layout.findViewById(R.id.CHECK_NGINX_TEST_SERVER);
            chk.setVisibility(View.VISIBLE);
            chk.setStyle(0);

            chk.setChecked(
                    activity.getResources().getString(R.string.enableHttpGetFileDebugMode).equalsIgnoreCase("Y") ||
                            (pref.contains("USE_TEST_NGINX_SERVER") && pref.getBoolean("USE_TEST_NGINX_SERVER", false)));

            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    pref.putBoolean("USE_TEST_NGINX_SERVER", isChecked);
                }
            });
        }

        /*
         * WS
         */
        if (pref.getBoolean("ManualIpWS", false))
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_WS_FUNCTION)).setChecked(true);
            layout.findViewById(R.id.section_ws).setVisibility(View.VISIBLE);
        }
        else
        {
            ((DratetoCheckBox) layout.findViewById(R.id.CHECK_WS_FUNCTION)).setChecked(false);
            layout.findViewById(R.id.section_ws).setVisibility(View.GONE);
        }
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_WS_FUNCTION)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                pref.putBoolean("ManualIpWS", isChecked);
                layout.findViewById(R.id.section_ws).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        ((DratetoCheckBox) layout.findViewById(R.id.CHECK_WS_FUNCTION)).setStyle(0);

        String[] ipArray;
        String wsManualIP = pref.getString("ManualIP_WS", null);
        String strLastIP = pref.getString("ManualLastIP_WS", "");
        // Without saved WS IPs, the WS spinner is filled only when smart selection is active;
        // otherwise it gets no adapter, and the test-site button checks for that.
        if (wsManualIP == null)
        {
            if (RD2Smart.getInstance().isActive())
            {
                list = new ArrayList<String>();
                String[] defIPArray = net.getTmpServerIPByServerName("WS");
                Collections.addAll(list, defIPArray);
                setupSpinnerAdapter(layout, R.id.Spinner_WS, list, checkPosition(strLastIP, list));
            }
        }
        else
        {
            ipArray = wsManualIP.split(",");
            list = new ArrayList<String>();
            Collections.addAll(list, ipArray);
            setupSpinnerAdapter(layout, R.id.Spinner_WS, list, checkPosition(strLastIP, list));
        }

        Button button1 = (Button) layout.findViewById(R.id.custom_ip_button_test_site);
        Button button2 = (Button) layout.findViewById(R.id.custom_ip_button_cancel);
        Button button3 = (Button) layout.findViewById(R.id.custom_ip_button_offical_site);

        // Builds a section-to-IP table from the checked sections, saves each choice as that
        // section's last IP, shows a summary, and applies the table. Overseas, HK, CN and US
        // sections left unchecked fall back to the servers of the last reply, while unchecked TP,
        // IPX and WS sections add nothing.
        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String strIP;
                StringBuilder builder = new StringBuilder("目前連結環境IP資訊如下\n");

                Hashtable<String, ArrayList<String>> ip = new Hashtable<String, ArrayList<String>>();

                // Query and push are read without a count check, so their lists must be non-empty.
                Spinner spinner = (Spinner) layout.findViewById(R.id.Spinner_Query);
                strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                putServerIpAndSavePreference(pref, "S", ip, strIP);
                builder.append("QUERY:").append(strIP).append("\n");

                spinner = (Spinner) layout.findViewById(R.id.Spinner_Push);
                strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                putServerIpAndSavePreference(pref, "P", ip, strIP);
                builder.append("PUSH:").append(strIP).append("\n");


                DratetoCheckBox checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_TP_FUNCTION);
                if (checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_TP);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        // An entry such as "abc(TLS)" is cut to "abc" and stored under "TLS" with
                        // the SSL socket flag set; any other entry goes under "p" with the flag
                        // cleared.
                        if (strIP.contains("(TLS)"))
                        {
                            strIP = strIP.substring(0, strIP.indexOf("("));
                            ExtendManualIp.TLS = strIP;
                            NetworkManager.getInstance().isUsingSslSocket = true;
                            putServerIpAndSavePreference(pref, "TLS", ip, strIP);
                        }
                        else
                        {
                            ExtendManualIp.TP = strIP;
                            NetworkManager.getInstance().isUsingSslSocket = false;
                            putServerIpAndSavePreference(pref, "p", ip, strIP);
                        }
                        builder.append("TP:      ").append(strIP).append("\n");
                    }
                }


                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_OSF_FUNCTION);
                if (checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_OSFQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.OSFQUERY = strIP;
                        putServerIpAndSavePreference(pref, "E", ip, strIP);
                        builder.append("海期QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_OSFPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.OSFPUSH = strIP;
                        putServerIpAndSavePreference(pref, "e", ip, strIP);
                        builder.append("海期PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    // Unchecked sections keep the servers from the last reply, so updating the
                    // table does not drop them.
                    putServerIp("E", ip, net.getTmpServerIPByServerName("E"));
                    putServerIp("e", ip, net.getTmpServerIPByServerName("e"));
                }

                if (TradeImpl.accInfo.getTPProdID().equals("PSC") || NetworkManager.getInstance().hasIPX() || TradeImpl.accInfo.getTPProdID().equals("ESUN"))
                {
                    checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_IPB_FUNCTION);
                    if (checkBox.isEnabled() && checkBox.isChecked())
                    {
                        spinner = (Spinner) layout.findViewById(R.id.Spinner_IPB);
                        if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                        {
                            strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                            ExtendManualIp.IPB = strIP;
                            builder.append("IPX:      ").append(strIP).append("\n");

                            // The section name follows the same ESUN rule as when the dialog was
                            // built.
                            String ipxSection = "IPB";
                            if (TradeImpl.accInfo.getTPProdID().equals("ESUN"))
                            {
                                ipxSection = "IPA";
                            }
                            putServerIpAndSavePreference(pref, ipxSection, ip, strIP);
                        }
                    }
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION);
                if (showHKFunction && checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_HKQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.HKQUERY = strIP;
                        putServerIpAndSavePreference(pref, "HKQ", ip, strIP);
                        builder.append("即時港股QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_HKPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.HKPUSH = strIP;
                        putServerIpAndSavePreference(pref, "HKP", ip, strIP);
                        builder.append("即時港股PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    putServerIp("HKQ", ip, net.getTmpServerIPByServerName("HKQ"));
                    putServerIp("HKP", ip, net.getTmpServerIPByServerName("HKP"));
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_HK_FUNCTION_DELAY);
                if (showHKFunction && checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_DHKQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.DHKQUERY = strIP;
                        putServerIpAndSavePreference(pref, "DHKQ", ip, strIP);
                        builder.append("延遲港股QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_DHKPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.DHKPUSH = strIP;
                        putServerIpAndSavePreference(pref, "DHKP", ip, strIP);
                        builder.append("延遲港股PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    putServerIp("DHKQ", ip, net.getTmpServerIPByServerName("DHKQ"));
                    putServerIp("DHKP", ip, net.getTmpServerIPByServerName("DHKP"));
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION);
                if (showHKFunction && checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_CNQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.CNQUERY = strIP;
                        putServerIpAndSavePreference(pref, "SSQ", ip, strIP);
                        builder.append("即時陸股QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_CNPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.CNPUSH = strIP;
                        putServerIpAndSavePreference(pref, "SSP", ip, strIP);
                        builder.append("即時陸股PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    putServerIp("SSQ", ip, net.getTmpServerIPByServerName("SSQ"));
                    putServerIp("SSP", ip, net.getTmpServerIPByServerName("SSP"));
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_CN_FUNCTION_DELAY);
                if (showHKFunction && checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_DCNQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.DCNQUERY = strIP;
                        putServerIpAndSavePreference(pref, "DSSQ", ip, strIP);
                        builder.append("延遲陸股QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_DCNPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.DCNPUSH = strIP;
                        putServerIpAndSavePreference(pref, "DSSP", ip, strIP);
                        builder.append("延遲陸股PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    putServerIp("DSSQ", ip, net.getTmpServerIPByServerName("DSSQ"));
                    putServerIp("DSSP", ip, net.getTmpServerIPByServerName("DSSP"));
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION);
                if (showHKFunction && checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_USQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.USQUERY = strIP;
                        putServerIpAndSavePreference(pref, "USQ", ip, strIP);
                        builder.append("即時美股QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_USPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.USPUSH = strIP;
                        putServerIpAndSavePreference(pref, "USP", ip, strIP);
                        builder.append("即時美股PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    putServerIp("USQ", ip, net.getTmpServerIPByServerName("USQ"));
                    putServerIp("USP", ip, net.getTmpServerIPByServerName("USP"));
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_US_FUNCTION_DELAY);
                if (showHKFunction && checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_DUSQUERY);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.DUSQUERY = strIP;
                        putServerIpAndSavePreference(pref, "DUSQ", ip, strIP);
                        builder.append("延遲美股QUERY:      ").append(strIP).append("\n");
                    }

                    spinner = (Spinner) layout.findViewById(R.id.Spinner_DUSPUSH);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.DUSPUSH = strIP;
                        putServerIpAndSavePreference(pref, "DUSP", ip, strIP);
                        builder.append("延遲美股PUSH:      ").append(strIP).append("\n");
                    }
                }
                else
                {
                    putServerIp("DUSQ", ip, net.getTmpServerIPByServerName("DUSQ"));
                    putServerIp("DUSP", ip, net.getTmpServerIPByServerName("DUSP"));
                }

                checkBox = (DratetoCheckBox) layout.findViewById(R.id.CHECK_WS_FUNCTION);
                if (checkBox.isEnabled() && checkBox.isChecked())
                {
                    spinner = (Spinner) layout.findViewById(R.id.Spinner_WS);
                    if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0)
                    {
                        strIP = (String) spinner.getAdapter().getItem(spinner.getSelectedItemPosition());
                        ExtendManualIp.WS = strIP;
                        putServerIpAndSavePreference(pref, "WS", ip, strIP);
                        builder.append("WS:      ").append(strIP).append("\n");
                    }
                }

                // With TP unchecked, the TLS servers of the last reply are carried over when there
                // are any.
                DratetoCheckBox tp = (DratetoCheckBox) layout.findViewById(R.id.CHECK_TP_FUNCTION);
                if (!tp.isChecked())
                {
                    String[] temp = net.getTmpServerIPByServerName("TLS");
                    if (temp != null && temp.length > 0)
                    {
                        putServerIp("TLS", ip, temp);
                    }
                }

                // Proxy servers from the last reply are always carried over when present.
                if (net.getTmpServerIPByServerName("Proxy") != null && net.getTmpServerIPByServerName("Proxy").length > 0)
                {
                    putServerIp("Proxy", ip, net.getTmpServerIPByServerName("Proxy"));
                }

                Dialog d = DialogUtility.showSimpleAlertDialog(activity, String.valueOf(builder), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK loads the saved ShowDebug level into Logger.level; any value above 0
                        // raises every module to debug level 3. The flow then continues at 66006.
                        SharePreferenceManager pref = new SharePreferenceManager(activity);
                        pref.loadPreference();

                        if ((Logger.level = pref.getInt("ShowDebug", Logger.level)) > 0)
                        {
                            TradeImpl.other.setDebug(3);
                            FlowAssist.Logger.setDebug(3);
                            Logger.level = 3;
                            NetworkManager.getInstance().DEBUG = true;
                            com.drateto.finance.sqlite.util.Logger.setDebug(3);
                        }
                        flowManager.setFlowStatus(66006);
                        dialog.dismiss();
                    }
                });
                d.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        exit();
                    }
                });
                d.setCancelable(false);
                d.show();

                // The table is applied when the summary appears, before OK is pressed, and the IP
                // dialog closes at the same time.
                net.updateServerIP(ip);
                dialog.dismiss();
            }
        });

        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the dialog and ends the app.
                dialog.dismiss();
                exit();
            }
        });

        button3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves the server IPs from the reply in place, turns manual mode off and, with
                // the new file download, turns the test server flag off before continuing.
                CommonInfo.isManualServerIP = false;
                if (AppInfo.new_getFiles)
                {
                    pref.putBoolean("USE_TEST_NGINX_SERVER", false);
                }
                Toast.makeText(activity, "即將連線正式環境。", Toast.LENGTH_LONG).show();
                flowManager.setFlowStatus(66006);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills one spinner. It uses the saved ManualIP_<section> list, split on commas, or the
     * servers of the last reply when none is saved. S and P also append the reply's servers after
     * the saved ones, and "p" puts saved TLS entries first. For example, saved "a,b" with reply
     * [c] gives S the list [a, b, c].
     */
    private void setIpSelectionSpinner(View layout, int resID, @NonNull String sectionName, SharePreferenceManager pref)
    {
        String manualServers = null;
        String lastServer = null;
        List<String> list = new ArrayList<String>();
        manualServers = pref.getString("ManualIP_" + sectionName, null);
        lastServer = pref.getString("ManualLastIP_" + sectionName, "");
        if (TextUtils.isEmpty(manualServers))
        {
            list.addAll(Arrays.asList(NetworkManager.getInstance().getTmpServerIPByServerName(sectionName)));
        }
        else
        {
            list.addAll(Arrays.asList(manualServers.split(",")));
            if (sectionName.equals("S") || sectionName.equals("P"))
            {
                list.addAll(Arrays.asList(NetworkManager.getInstance().getTmpServerIPByServerName(sectionName)));
            }
        }
        if (sectionName.equals("p"))
        {
            manualServers = pref.getString("ManualIP_TLS", null);
            if (!TextUtils.isEmpty(manualServers))
            {
                list.addAll(0, Arrays.asList(manualServers.split(",")));
            }
        }
        // The initial selection is the entry matched by the section's saved last IP, or the first
        // entry.
        setupSpinnerAdapter(layout, resID, list, checkPosition(lastServer, list));
    }

    private Spinner setupSpinnerAdapter(View layout, int resID, List<String> ipList, int ipPosition)
    {
        Spinner spinner = (Spinner) layout.findViewById(resID);
        // The spinner shows the list as given; the adapter adds no entries of its own.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_style_ip_setting, ipList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(ipPosition);
        spinner.setOnItemSelectedListener(new OnSpinnerItemSelectedListener());
        return spinner;
    }

    /**
     * Puts a single-IP entry in the table and records it as the section's last choice, which
     * setIpSelectionSpinner uses the next time the dialog opens.
     */
    private void putServerIpAndSavePreference(SharePreferenceManager pref, String section, Hashtable<String, ArrayList<String>> hashtable, String strIP)
    {
        putServerIp(section, hashtable, new String[]{strIP});
        pref.putString("ManualLastIP_" + section, strIP);
    }

    private List<String> putServerIp(String section, Hashtable<String, ArrayList<String>> hashtable, String[] ipArray)
    {
        ArrayList<String> ip = new ArrayList<String>();
        // A null or empty array adds nothing and returns an empty list; otherwise the section's
        // entry in the table is replaced.
        if (ipArray == null || ipArray.length == 0)
        {
            return ip;
        }
        Collections.addAll(ip, ipArray);
        if (ip.size() > 0)
        {
            hashtable.put(section, ip);
        }
        return ip;
    }

    /**
     * Returns the index of the first entry that is a prefix of lastServer, or 0 when none is. For
     * example, last "abc" with list ["ab", "abc"] gives 0. An empty lastServer matches only an
     * empty entry.
     */
    public int checkPosition(String lastServer, List<String> ipList)
    {
        int ipPosition = 0;

        for (int i = 0; i < ipList.size(); i++)
        {
            if (lastServer.startsWith(ipList.get(i)))
            {
                ipPosition = i;
                break;
            }
        }

        return ipPosition;
    }

    /**
     * Continues the security checks after the user confirms an alert. It runs only the checks that
     * come after the confirmed one, in the same order as action 66019, and sets 66018 when no
     * further alert is shown. Cancelling any alert sets 66001.
     */
    class OnSecurityCheck implements IFunction.OnSecurityCheckListener
    {
        @Override
        public void onConfirm(Type type)
        {
            if(type == Type.screenCaptureCheck)
            {
                if (!function.showEmulatorAlert(this))
                {
                    if (!function.showRootAlert(this))
                    {
                        if (!function.showUSBDebugAlert(this))
                        {
                            flowManager.setFlowStatus(66018);
                        }
                    }
                }
            }
            else if (type == Type.emulatorCheck)
            {
                if (!function.showRootAlert(this))
                {
                    if (!function.showUSBDebugAlert(this))
                    {
                        flowManager.setFlowStatus(66018);
                    }
                }
            }
            else if (type == Type.rootCheck)
            {
                if (!function.showUSBDebugAlert(this))
                {
                    flowManager.setFlowStatus(66018);
                }
            }
            else if (type == Type.usbDebugCheck)
            {
                flowManager.setFlowStatus(66018);
            }
        }

        @Override
        public void onCancel(Type type)
        {
            flowManager.setFlowStatus(66001);
        }
    }

    /**
     * Runs the encrypted transfer of the shared preferences once when flagged
     */
    protected void transferSharePreference()
    {
        // Runs from PROGRAM_START on each start, but the transfer happens only when
        // "custom.transfer" is true.
        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();

        boolean transfer = false;
        try
        {
            // Any error reading the flag leaves it false.
            transfer = pref.getBoolean("custom.transfer", false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (transfer)
        {
            PhoneDatabaseUtil.sharePreferenceEncryptTransfer(activity, pref);
        }
        // The flag is removed in every case, so one setting triggers at most one transfer.
        pref.remove("custom.transfer");
    }
    /**
     * Spinner choices are read when the test-site button is pressed, not when they change.
     */
    private class OnSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            parent.getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // do nothing
        }
    }
    /**
     * Fetches the new unique id off the main thread, copies it into the flow settings, and wakes
     * the status 66018 branch waiting on obj.
     */
    private class GetNewUniqueIDRunnable implements Runnable
    {
        @Override
        public void run()
        {
            PhoneUtility.getNewUniqueID(activity);
            FlowSettings setting = FlowManager.getInstance().getSettings();
            // Written again here because initFlowManagerSettings copied PhoneInfo.imei before this
            // id existed.
            setting.IMEI = PhoneInfo.imei != null ? PhoneInfo.imei : "";
            synchronized (obj)
            {
                // notify wakes one waiter; if the 66018 branch has not reached wait yet, it sees
                // the new id in its checks and does not wait.
                obj.notify();
            }
        }
    }
}
