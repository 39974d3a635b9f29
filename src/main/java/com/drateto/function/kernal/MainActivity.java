/*
 * Runs the app's main screen. It restores and saves static app state across process death. It
 * routes launches from notifications, app widgets, other apps and push messages into fragment
 * changes through doFunctionEvent, and it drives the network connections over the activity
 * lifecycle. Incoming extras are stashed in mNewIntentBundle by onCreate or onNewIntent and
 * handled in onResume, in order: third-party link data, widget data, then push data. Events that
 * arrive while CommonInfo.getStatus() is below 2 are parked in AppInfo fields or
 * CommonInfo.urlToApp and replayed later by checkAppWidgetIntoAP, checkUrlToApp or the
 * ALERT_TEMP_DATA readers. A NetworkManager listener reconnects dropped servers and runs
 * handshakes, while a monitor callback feeds popupHandler to show or hide the disconnect bar.
 */
package com.drateto.function.kernal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.drateto.finance.chart.SystemMessage;
import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.IPermission;
import com.drateto.finance.sqlite.IPermissionCallback;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.EventCenter;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.ads.GetAdsUtility;
import com.drateto.function.exception.CustomExceptionHandler;
import com.drateto.function.exception.CustomExceptionHandlerV2;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.function.network.LoginManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.PushMessageV2;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.loginflow.chtlite.network.Recognize;
import com.drateto.loginflow.chtlite.object.ChtLiteApiObject;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.IMonitorAction;
import com.drateto.network.INetworkListener;
import com.drateto.network.IObserver;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.telegram.utility.MTFTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.ActivityState;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.PermissionRequestResult;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.skin.object.SkinMode;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FileUtility;
import com.drateto.variable.utility.MD5;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.NetworkStatusView;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the product activities. It listens to network events through one IObserver and
 * to app notification bundles through the other (updateChange). It also acts both as the
 * permission requester and as a default permission callback whose handler does nothing.
 */
public abstract class MainActivity extends BaseActivity implements IObserver, com.drateto.function.object.IObserver,
        IPermission, IPermissionCallback {

    /**
     * Created in initLeftMenu; it reads mMenuName and mMenuCode by list position.
     */
    private AdapterLeft adapterLeftMenu;
	/**
	 * Callback of the most recent requestPermissions call. onRequestPermissionsResult answers this
	 * one, so a second request made before the first is answered replaces it.
	 */
	private IPermissionCallback callback;
    private ListView listView;

    /**
     * View ID given to the message TextView built in setLoginView, so other code can find that
     * text view by ID.
     */
    public final static int LOGIN_MESSAGE_TEXT_ID = 1100;
    /**
     * Extras of the launching intent (fresh start only) or of the newest intent from onNewIntent.
     * receiverAppWidgetData prefers it over getIntent extras, and receiverPushNotification
     * consumes it and sets it back to null.
     */
    private Bundle mNewIntentBundle;
    /**
     * Reused output list for parseWidgetDataName. Every parse clears it first, so it holds only
     * the items of the last widget payload parsed into it.
     */
    private ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

    private NetworkManager networkManager;
    private NetworkStatusView networkStatusView;
    /**
     * Time of the last disconnect-bar update; the monitor callback skips ticks that come less than
     * 500 ms after it.
     */
    private long showConnectStatusBarTime = 0;
    /**
     * Disconnected-server bitmask last shown in the bar; a new update runs only when
     * networkManager.disconnectServer differs from it.
     */
    private long showConnectStatusBarTag;

    /**
     * Cleared on every CONNECTED event and by the no-network dialog's reconnect button; while
     * true, DISCONNECT events start no reconnect.
     */
    private boolean deviceNoAvailableNetwork;
    /**
     * Time the first drop without a device network was seen, or 0. It is written only while still
     * 0, so it keeps the earliest moment, and CONNECTED resets it.
     */
    private long deviceNoAvailableNetworkTime;

    private PopupWindow commonSearchPopwindow;
    /**
     * Ongoing background notification, built once by notifyStatusBar or notifyStatusBarV2 and
     * reused on every later onStop.
     */
    private Notification notification;

    /**
     * Only written to the saved Bundle in onSaveInstanceState and read back in restoreData.
     */
    private long lastTime;

    //left menu data
    private String[] mMenuCode;
    /**
     * Parallel to mMenuCode. Both come from comma-separated config values and are read at the same
     * list position, so the two lists must have the same length for clicks and icons to match
     * their names.
     */
    private String[] mMenuName;
    private boolean isUseCustomLeftMenu;
    /**
     * Set true when doAction sees an EventType, and by onNewIntent whenever the new intent has
     * extras.
     */
    private boolean isFromNewIntent = false;

    /**
     * TP login status values compared in onStart; when the status equals either one, the TP-first
     * flag from TradeImpl.login is passed to callConnect.
     */
    private final int TP_DIALOG = 3;
    private final int RE_TP_DIALOG = 8;
    /**
     * Main-looper handler that runs UI work posted from the network monitor and from the
     * auto-logout check. What 0 hides the disconnect bar, 1 shows and redraws it, 2 shows the
     * no-network dialog and 9 resets the trade login data.
     */
    private Handler popupHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (0 == msg.what) {
                // Disconnected_server == 0 (is clear)
                // Disconnected_server > 0 (is not clear)
                networkStatusView.setVisibility(View.GONE);
            }
            else if (1 == msg.what) {
                networkStatusView.setVisibility(View.VISIBLE);
                networkStatusView.invalidate();
            }
            else if (2 == msg.what) {
                Properties p = CommonUtility.getMessageProperties(MainActivity.this);
                // Reconnect clears the no-network flag so DISCONNECT events start reconnecting
                // again, then asks every connection to connect. The settings button opens system
                // settings and then ends the process with System.exit.
                DialogUtility.showTwoButtonAlertDialog(MainActivity.this, p.getProperty("NO_NETWORK_AVAILABLE"), p.getProperty("RECONNECT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceNoAvailableNetwork = false;
                        NetworkManager.getInstance().connectAll();
                    }
                }, p.getProperty("CONNECT_SETTING"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(it);
                        finish();
                        System.exit(0);
                    }
                }, false, false).show();
            }
            else if (9 == msg.what) {
                // clear the trade login data and restart the TP login flow
                NetworkManager.getInstance().disconnectAllConnetionExceptTW();
                // Posted with a 500 ms delay by checkIfNeedReLogin, which starts runTPLoginFlow on
                // its own thread at the same time. Every connection except TW is dropped, the user
                // and TP data are cleared, and start flow 6 is set.
                TradeImpl.account.ClearAllUserAndTPParametersData();
                FlowManager.getInstance().setStartFlow(6);
            }
            // Returning true marks every message as handled; unknown what values fall through and
            // are ignored.
            return true;
        }
    });

    /**
     * Null until onCreate obtains it after super.onCreate; onResume, loginPermission and
     * onSaveInstanceState check it for null before use.
     */
    public MainViewModel viewModel;

    /**
     * Reads the screenshot preference. It falls back to the config value
     * SYSTEM_SETTING_DEFAULT_SCREENSHOT, and to true when that is absent. When screenshots are not
     * allowed, FLAG_SECURE makes the system block screenshots and blank the window in the
     * recent-apps view.
     */
    protected void applyScreenshotPolicy() {
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(this);
        sharePreferenceManager.loadPreference();
        boolean allow = sharePreferenceManager.getBoolean(SharePreferenceKey.SCREENSHOT,
                Boolean.parseBoolean(CommonUtility.getConfigProperties(this).getProperty("SYSTEM_SETTING_DEFAULT_SCREENSHOT", "true")));
        if (allow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Hook: a subclass returns true to stop onCreate right after the screenshot policy, before any
     * layout, listener or first fragment is set up.
     */
    protected boolean shouldSkipMainLayout() {
        return false;
    }

    /**
     * Hook checked first in doAction; returning true drops the bundle without any handling.
     */
    protected boolean shouldSkipAction(Bundle bundle) {
        return false;
    }

    /**
     * Hook checked on a fresh start in onCreate before PhoneUtility.init is called.
     */
    protected boolean shouldInitPhoneUtility() {
        return true;
    }

    /**
     * 字體調整
     */
    public void adjustFontScale(Configuration configuration) {
        // Only enlarged font scales are clamped. For example, 1.3 becomes 1.0 and scaledDensity is
        // reset to equal density, while 0.85 is left as it is.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = (float)1.0;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Refreshes the metrics from the actual display before scaledDensity is recomputed, so
            // the updated configuration carries current sizes.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Central dispatcher for bundles from notifications, push messages, widget intents and
     * observer updates. It switches on EventType and either opens a fragment through
     * doFunctionEvent or parks the bundle for later when CommonInfo.getStatus() is too low. A null
     * bundle, or one without EventType, does nothing.
     */
    public void doAction(Bundle bundle) {
        if (shouldSkipAction(bundle)) {
            return;
        }
        if (bundle != null) {
            String event = bundle.getString("EventType");
            if (event != null) {
                isFromNewIntent = true;
                if (event.equals("CheckCustomList")) {
                    // check and save GID list
                    final String key = "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
                    String GID = DBUtility.loadData(this, key);
                    // compare the stock
                    int changeType = getPortfolioHelper().checkCustomListData(this, GID, bundle.getString("ITEM_CODE"));
                    PushMessageV2.addPushData(bundle);
                    SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(this);
                    sharePreferenceManager.loadPreference();

                    final int mode = sharePreferenceManager.getInt("FinanceListMode", 0);

                    // The visible list is refreshed in place only when custom mode is on, the
                    // pushed item changed the list and the stored list mode is 0 or 4. Every other
                    // case posts a system notification instead.
                    if (AppInfo.info.getBoolean("IS_CUSTOM") && changeType > 0 && (mode == 0 || mode == 4)) {
                        notifyCustomList();
                    }
                    else {
                        PushMessageV2.sendNotification(this, getMainIntent(), bundle);
                    }

                }
                else if (event.equals("CheckCustomList2")) {
                    if (AppInfo.info.getBoolean("IS_CUSTOM")) {
                        notifyCustomList();
                    }
                }
                else if (event.equals("MailDC")) {
                    // LOGIN defaults to true here. A logged-in message needs status 2 or more,
                    // while a message-center reminder needs only 1. Otherwise the bundle is parked
                    // in ALERT_TEMP_DATA, where isNotificationIntoAP and getTempAlertData find it
                    // later.
                    if (bundle.getBoolean("LOGIN", true)) {
                        if (CommonInfo.getStatus() >= 2) {
                            Bundle b1 = new Bundle();
                            b1.putString("FunctionType", "EventManager");
                            b1.putString("FunctionEvent", "PersonalMessageDetail");
                            Bundle b2 = new Bundle();
                            b2.putString("Act", bundle.getString("TYPE"));
                            b2.putString("Sn", bundle.getString("SN"));
                            b2.putString("ITEM_CODE", bundle.getString("ITEM_CODE"));
                            b2.putBoolean("BackToMessageList", true);
                            b2.putBoolean("Back", false);
                            b1.putBundle("Config", b2);
                            doFunctionEvent(b1);
                        }
                        else {
                            AppInfo.info.putBundle(AppInfoKey.ALERT_TEMP_DATA, bundle);
                        }
                    }
                    else {// 訊息中心提醒
                        if (CommonInfo.getStatus() >= 1) {
                            Bundle b1 = new Bundle();
                            b1.putString("FunctionType", "EventManager");
                            b1.putString("FunctionEvent", "PersonalMessageDetail");
                            Bundle b2 = new Bundle();
                            b2.putString("Act", bundle.getString("TYPE"));
                            b2.putString("Sn", bundle.getString("SN"));
                            b2.putString("ITEM_CODE", bundle.getString("ITEM_CODE"));
                            b2.putBoolean("BackToMessageList", true);
                            b1.putBundle("Config", b2);
                            doFunctionEvent(b1);
                        }
                        else {
                            AppInfo.info.putBundle(AppInfoKey.ALERT_TEMP_DATA, bundle);
                        }
                    }
                }
                else if (event.equals("StockDetail")) {
                    // Below status 2 only the widget position and item list are parsed, so
                    // checkAppWidgetIntoAP can open the detail page later.
                    if (CommonInfo.getStatus() >= 2) {
                        // The new detail page is added to the back stack only when more than one
                        // entry already exists.
                        boolean addToBackStack = getSupportFragmentManager().getBackStackEntryCount() > 1 ?
                                true : false;

                        // Looks for an existing stock-detail entry by its enum name, so the stack
                        // keeps at most one detail page; entries without a name are skipped.
                        boolean isExistInBackStack = false;
                        for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            if(getSupportFragmentManager().getBackStackEntryAt(i).getName() != null) {
                                if(getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(EnumSet.EventType.STOCK_DETAIL.name())) {
                                    isExistInBackStack = true;
                                    break;
                                }
                            }
                        }

                        // Forces portrait before a detail page opens from a landscape screen.
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                        // An existing detail entry is popped together with everything above it.
                        // Otherwise, a lone single entry is popped so the new page replaces it.
                        // With two or more entries and no detail entry, nothing is popped.
                        if(isExistInBackStack) {
                            getSupportFragmentManager().popBackStackImmediate(EnumSet.EventType.STOCK_DETAIL.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
                            getSupportFragmentManager().popBackStackImmediate();
                        }

                        // A plain push carries a single code and opens item 0. A bundle marked
                        // newWidgetToDetail reopens the whole widget list at the stored position.
                        if (!bundle.containsKey("newWidgetToDetail")) {
                            String code = bundle.getString("code");
                            STKItem item = new STKItem();
                            item.code = code;
                            Bundle b1 = new Bundle();
                            b1.putString("FunctionType", "EventManager");
                            b1.putString("FunctionEvent", "StockDetail");
                            Bundle b2 = new Bundle();
                            ArrayList<STKItem> items = new ArrayList<STKItem>();
                            items.add(item);
                            b2.putBoolean("Back", addToBackStack);
                            b2.putParcelableArrayList("ItemSet", items);
                            b2.putInt("ItemPosition", 0);
                            b1.putBundle("Config", b2);
                            doFunctionEvent(b1);
                        }
                        else {
                            // Fills AppInfo.widgetCustomPos and rebuilds itemSet from
                            // AppInfo.allData. It then clears appWidgetIDCode so that
                            // checkAppWidgetIntoAP does not open the same detail page a second
                            // time.
                            parseWidgetData(bundle);
                            parseWidgetDataName(AppInfo.allData, itemSet);
                            AppInfo.appWidgetIDCode = null;
                            Bundle b1 = new Bundle();
                            b1.putString("FunctionType", "EventManager");
                            b1.putString("FunctionEvent", "StockDetail");
                            Bundle b2 = new Bundle();
                            b2.putBoolean("Back", addToBackStack);
                            b2.putParcelableArrayList("ItemSet", itemSet);
                            b2.putInt("ItemPosition", AppInfo.widgetCustomPos);
                            b1.putBundle("Config", b2);
                            doFunctionEvent(b1);
                        }
                    }
                    else {
                        parseWidgetData(bundle);
                        parseWidgetDataName(AppInfo.allData, itemSet);
                    }
                }
                else if (event.equals("NewsFrame")) {
                    if (CommonInfo.getStatus() >= 2) {
                        Bundle b1 = new Bundle();
                        b1.putString("FunctionType", "EventManager");
                        b1.putString("FunctionEvent", "NewsFrame");
                        Bundle b2 = new Bundle();
                        b2.putBoolean("Back", false);
                        b1.putBundle("Config", b2);
                        doFunctionEvent(b1);
                    }
                    else {
                        // Stored for checkAppWidgetIntoAP, which replays it as a function event
                        // once the status allows.
                        AppInfo.appWidgetEventType = event;
                    }
                }
                else if (event.equals("FinanceListEditManager")) {
                    if (CommonInfo.getStatus() >= 2) {
                        parseWidgetDataName(AppInfo.allData, itemSet);
                        Bundle b1 = new Bundle();
                        b1.putBoolean("Back", true);
                        // Builds the inputs for the edit screen: the list name and code array of
                        // the default group, plus a Bundle that maps each code to its STKItem. For
                        // example, code X1 maps to the item whose code is X1.
                        BaseBundle listNameTable = getCloudPortfolioHelper().getListNameTable(this, EnumSet.CustomListType.ALL);
                        String[] stockCodeArray = getPortfolioHelper().getCustomList(this).getStringArray(AppInfo.defaultGID);
                        Bundle b2 = new Bundle();
                        b2.putString("FunctionType", "EventManager");
                        b2.putString("FunctionEvent", "FinanceListEditManager");
                        b1.putString("Gid", AppInfo.defaultGID);
                        b1.putString("GroupName", listNameTable.getString(AppInfo.defaultGID));
                        b1.putStringArray("GroupItemCode", stockCodeArray);
                        Bundle b3 = new Bundle();
                        if (itemSet != null) {
                            for (int pos = 0; pos < itemSet.size(); pos++) {
                                b3.putParcelable(itemSet.get(pos).code, itemSet.get(pos));
                            }
                        }
                        b1.putParcelable("GroupItemData", b3);
                        b2.putBundle("Config", b1);
                        doFunctionEvent(b2);
                    }
                }
                else if (event.equals("FinanceListManager")) {
                    if (CommonInfo.getStatus() >= 2) {
                        // All four branches open the same list screen with Custom set. Back is
                        // false when IS_CUSTOM is on and true otherwise. A gid in the bundle is
                        // first saved as the default group under the per-user key.
                        if (bundle.containsKey("gid")) {
                            if (AppInfo.info.getBoolean("IS_CUSTOM")) {
                                final String key = "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
                                String GID = bundle.getString("gid");
                                DBUtility.saveData(this, key, GID);
                                Bundle b1 = new Bundle();
                                b1.putString("FunctionType", "EventManager");
                                b1.putString("FunctionEvent", "FinanceListManager");
                                Bundle b2 = new Bundle();
                                b2.putBoolean("Custom", true);
                                b2.putBoolean("Back", false);
                                b1.putBundle("Config", b2);
                                doFunctionEvent(b1);
                            }
                            else {
                                final String key = "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
                                String GID = bundle.getString("gid");
                                DBUtility.saveData(this, key, GID);
                                Bundle b1 = new Bundle();
                                b1.putString("FunctionType", "EventManager");
                                b1.putString("FunctionEvent", "FinanceListManager");
                                Bundle b2 = new Bundle();
                                b2.putBoolean("Custom", true);
                                b2.putBoolean("Back", true);
                                b1.putBundle("Config", b2);
                                doFunctionEvent(b1);
                            }
                        }
                        else {
                            if (AppInfo.info.getBoolean("IS_CUSTOM")) {
                                Bundle b1 = new Bundle();
                                b1.putString("FunctionType", "EventManager");
                                b1.putString("FunctionEvent", "FinanceListManager");
                                Bundle b2 = new Bundle();
                                b2.putBoolean("Custom", true);
                                b2.putBoolean("Back", false);
                                b1.putBundle("Config", b2);
                                doFunctionEvent(b1);
                            }
                            else {
                            	Bundle b1 = new Bundle();
                                b1.putString("FunctionType", "EventManager");
                                b1.putString("FunctionEvent", "FinanceListManager");
                                Bundle b2 = new Bundle();
                                b2.putBoolean("Custom", true);
                                b2.putBoolean("Back", true);
                                b1.putBundle("Config", b2);
                                doFunctionEvent(b1);
                            }
                        }
                    }
                    else {
                        AppInfo.appWidgetEventType = event;
                    }
                }
                else if (event.equals("Cancel_notify")) {
                    // Close action of the background notification: it cancels the notification
                    // whose ID it carries (0 when absent), finishes the activity and ends the
                    // process.
                    int notify_id = bundle.getInt("Cancel_notify", 0);
                    NotificationManagerCompat.from(this).cancel(notify_id);
                    finish();
                    System.exit(0);
                }
                else if (event.equals("OfficialAccountNotification")) {
                    getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    boolean isInInteractiveSdk = false;
                    if (CommonInfo.officialAccount!=null){
                        isInInteractiveSdk = CommonInfo.officialAccount.isInInteractiveSdk();
                    }
                    // No notification is posted while the official-account interactive screen is
                    // open.
                    if (isInInteractiveSdk){
                        return;
                    }
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Fixed ID, so each new official-account notification replaces the previous
                    // one instead of stacking.
                    int notificationId = 49;
                    Intent intent = getMainIntent();
                    Bundle pushBundle = new Bundle();
                    pushBundle.putString("EventType", "OfficialAccount");
                    pushBundle.putString("Channel", bundle.getString("Channel"));
                    intent.putExtras(pushBundle);
                    PendingIntent pendingIntent;
                    // From Android 12 a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is added there. FLAG_UPDATE_CURRENT refreshes the Channel
                    // extra of an existing PendingIntent with the same request code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    int defaultIconId=R.drawable.new_ic_alert_icon;

                    long when = System.currentTimeMillis();
                    NotificationCompat.Builder notify = new NotificationCompat.Builder(this);
                    notify.setSmallIcon(defaultIconId)
                            .setTicker("官方帳號")
                            .setWhen(when)
                            .setContentTitle("官方帳號")
                            .setContentText(bundle.getString("Message"))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND
                                    | Notification.DEFAULT_VIBRATE);

                    // Custom layout for the notification: the type label, the Time extra as the
                    // date and the Message extra as the title.
                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_alert_v2);
                    remoteViews.setImageViewResource(R.id.image_delete_action, R.drawable.new_icon);
                    remoteViews.setTextViewText(R.id.text_type, "官方帳號");
                    remoteViews.setTextViewText(R.id.text_date, bundle.getString("Time"));
                    remoteViews.setTextViewText(R.id.text_title, bundle.getString("Message"));
                    notify.setContent(remoteViews);
                    notificationManager.notify(notificationId, notify.build());
                }
                else if (event.equals("OfficialAccount")) {
                    // With a Channel extra, the bottom menu and action bar are hidden and the chat
                    // fragment replaces content_frame. Below status 2 the bundle is parked in
                    // ALERT_TEMP_DATA instead.
                    if (CommonInfo.getStatus() >= 2) {
                        if (bundle.containsKey("Channel")) {
                            FragmentManager fm = getSupportFragmentManager();
                            Fragment fragment = fm.findFragmentById(R.id.content_frame);
                            String channel = bundle.getString("Channel");
                            setBottomMenuEnable(false);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().hide();
                            }
                            if (CommonInfo.officialAccount!=null){
                                CommonInfo.officialAccount.openChannelChatFragmentByReplace(fragment.getActivity(), bundle, R.id.content_frame, channel);
                            }
                        }
                    }
                    else {
                        AppInfo.info.putBundle(AppInfoKey.ALERT_TEMP_DATA, bundle);
                    }
                }
            }
        }
    }

    @Override
    public void doAlertAction(Bundle bundle) {
        doAction(bundle);
    }

    @Override
    public boolean doMenuAction(String menuCode, String menuName, Bundle bundle) {
        return false;
    }

    @Override
    public void doDratetoLogin(Activity activity, ILoginFlowCallback loginCallback) {
        Utility.doDratetoLogin(activity, loginCallback);
    }

    /**
     * Removes notification ID 0, the ID used by both background-notification builders; onStart
     * calls it when the app is visible again, and onDestroy calls it on teardown.
     */
    private void cancelStatusBar() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);

    }

    /**
     * 處理其他App轉進來資料
     */
    private void receiverThirdpartyData() {
        // Runs only when the callApp hook returns false. Deep-link data is rewritten by the
        // account utility and stored as the login origin. Its DratetoAction parameter picks the
        // route: the sub-brokerage form opens now when status is at least 2 and that page is not
        // the current back stack; otherwise the URL is kept in CommonInfo.urlToApp for
        // checkUrlToApp. Any other action goes to the trade account info.
        if (!callApp()) {
            if (getIntent() != null) {
                if (getIntent().getScheme() != null) {
                    if (getIntent().getData() != null) {
                        String appString = TradeImpl.account.getAccountUtilitySetIntentData(getIntent().getData());
                        AppInfo.dratetoLoginOrigin = appString;
                        Uri data = Uri.parse(appString);
                        Logger.L("receiverThirdPartyData == "+appString);
                        Logger.L("receiverThirdPartyData (URI) == "+data);

                        String appAction = data.getQueryParameter("DratetoAction");
                        if (appAction != null && appAction.equals("ussapplyform")) {
                            if (CommonInfo.getStatus() >= 2 && !getCurrentBackStack().equals(EnumSet.EventType.SUB_BROKERAGE_ORDER.name())) {
                                Bundle bundle = new Bundle();
                                Bundle config = new Bundle();
                                config.putString("wvprops", data.getQueryParameter("wvprops"));
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "SubBrokerageOrder");
                                bundle.putBundle("Config", config);
                                doFunctionEvent(bundle);
                            }
                            else {
                                CommonInfo.urlToApp = getIntent().getData().toString();
                            }
                        }
                        else {
                            TradeImpl.accInfo.seturlcallappCode(appAction);
                            TradeImpl.accInfo.seturlcallappPARAM(appString);
                        }

                        // Clears the data so later onResume calls do not handle the same link
                        // again.
                        getIntent().setData(null);
                    }
                }
            }
            // After the link is handled, a non-empty AP source that the trade handler does not
            // take leads to the order screen.
            if (TradeImpl.accInfo.getAPSOURCE() != null && !TradeImpl.accInfo.getAPSOURCE().equals("") && !TradeImpl.other.receiverThirdpartyData(this)) {
                Utility.URLtohOrder(this, this, true);
            }
        }
    }

    /**
     * this function loads previous Activity's saved data
     */
    private void restoreData(Bundle savedInstanceState) {
        // Restores static state after process death in a fixed order: the JSON snapshot file from
        // onSaveInstanceState, composite lists, trade state and debug levels, portfolio data, push
        // configuration and network info. The snapshot file is deleted as soon as it is loaded, so
        // it is applied at most once.
        LoginManager.init(this);
        byte[] data = FileUtility.loadFile(this, "SAVE_FUNCTION");
        if (data != null) {
            FileUtility.deleteFile(this, "SAVE_FUNCTION");
            try {
                // Keys match those written in onSaveInstanceState. A missing key or a parse error
                // throws, and the remaining sections of the snapshot are skipped.
                JSONObject json = new JSONObject(CommonUtility.readString(data));
                AppInfo.restoreJson(json.getJSONObject("AppInfo"));
                CommonInfo.restoreJson(json.getJSONObject("CommonInfo"));
                PhoneInfo.restoreJson(json.getJSONObject("PhoneInfo"));
                MobileAuth.restoreJson(json.getJSONObject("MobileAuth"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // onSaveInstanceState saved the composites without their item lists, so each list is
        // rebuilt from comma-separated strings. For example, "X1,Foo,02" gives code X1, name Foo
        // and market type 02; any fields after the third are ignored.
        ArrayList<Bundle> composites = savedInstanceState.getParcelableArrayList("AppInfoComposite");
        if (composites != null && composites.size() > 0) {
            Bundle composite;
            ArrayList<STKItem> temps = null;
            for (Iterator<Bundle> iterator = composites.iterator(); iterator.hasNext();) {
                composite = iterator.next();
                temps = new ArrayList<STKItem>();

                ArrayList<String> items = composite.getStringArrayList(AppInfoKey.COMPOSITE_ITEM_DATAS);
                for (int i = 0; i < items.size(); i++) {
                    STKItem temp = new STKItem();
                    String data2[] = items.get(i).split(",");
                    // data2[3] maybe space data ,so don't get this
                    temp.code = data2[0];
                    temp.name = data2[1];
                    temp.marketType = data2[2];
                    temps.add(temp);
                }

                composite.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, temps);
            }
            AppInfo.info.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM, composites);
        }

        if (CommonInfo.isTrade) {
            TradeImpl.account.onRestoreInstanceState(this, savedInstanceState);
            NetworkManager nm = NetworkManager.getInstance();
            // A debug level above 0 turns on network debug and sets the trade debug mode to 3;
            // otherwise the mode is 0.
            nm.DEBUG = (CommonInfo.debugMode > 0) ? true : false;
            TradeImpl.other.setDebug(CommonInfo.debugMode > 0 ? 3 : 0);
            com.drateto.finance.sqlite.util.Logger.setDebug(TradeImpl.other.getDebugMode());
        }

        Logger.level = CommonInfo.debugMode;
        IPortfolioHelper portfolioHelper = getPortfolioHelper();
        // The saved custom stock data is put back before loadCustomData runs.
        portfolioHelper.setCustomStockData((CustomStockData)savedInstanceState.getParcelable("CustomStockData"));
        portfolioHelper.loadCustomData(this);

        PushConfigure.getInstance().restoreData(savedInstanceState.getBundle("PushConfigure"));

        lastTime = savedInstanceState.getLong("LastTime");
        
        NetworkManager.getInstance().restoreBundle(savedInstanceState);

        // Recreates the active-message web view when pop messages were active.
        if(TradeImpl.accInfo.getIsActivePopMessage()) {
            TradeImpl.account.initActiveMessageWebView(this);
        }
    }

    /**
     * Builds outList from widget JSON shaped as {"stk":[{"sid":..,"n":..}]}. When the default
     * group has a code array, the output follows that order, one item per code, with names filled
     * in where a sid matches. For codes [A, B] and JSON that names only B, the items are A (no
     * name) and B (named), and appWidgetIDCode becomes "A,B,". Without a code array the JSON order
     * is used and the builder stays empty. A JSON error sets the fixed fallback code and market
     * type.
     */
    private void parseWidgetDataName(String widgetData, ArrayList<STKItem> outList) {
        outList.clear();

        String gid = AppInfo.defaultGID;

        String[] codes = getPortfolioHelper().getStockCodeArray(this, gid);

        Map<String, String> codeMap = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(widgetData);
            JSONArray arr = obj.getJSONArray("stk");

            StringBuilder builder = new StringBuilder();

            for (int i=0; i<arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                String id = item.optString("sid", "");
                String name = item.optString("n", "");
                // A repeated sid keeps the last name seen.
                codeMap.put(id, name);
            }

            if (codes != null) {
                for (int i=0; i<codes.length; i++) {
                    STKItem item = new STKItem();
                    if (codeMap.containsKey(codes[i])) {
                        item.code = codes[i];
                        item.name = codeMap.get(item.code);
                    }
                    else {
                        item.code = codes[i];
                    }
                    builder.append(codes[i]).append(",");
                    outList.add(item);
                }
            }
            else {
                for (int j=0; j<arr.length(); j++) {
                    JSONObject item = arr.getJSONObject(j);
                    STKItem stkItem = new STKItem();
                    stkItem.code = item.optString("sid", "");
                    stkItem.name = item.optString("n", "");
                    outList.add(stkItem);
                }
            }

            AppInfo.appWidgetIDCode = builder.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
            AppInfo.appWidgetIDCode = "POW00";
            AppInfo.appWidgetMarketType = "01";
        }
    }

    /**
     * Turns the widget's Action extra into AppInfo fields that checkAppWidgetIntoAP consumes. The
     * three target fields are reset first, so a plain launch leaves no stale widget target. The
     * group-list action is compared with a value from the message properties; the others are
     * compared with fixed strings.
     */
    private void receiverAppWidgetData() {
        AppInfo.appWidgetIDCode = null;
        AppInfo.appWidgetMarketType = null;
        AppInfo.appWidgetGroupID = null;

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // A bundle stashed by onNewIntent or the first launch takes priority over the intent's
            // own extras.
            if (mNewIntentBundle != null) {
                bundle = mNewIntentBundle;
            }

            if (bundle != null) {
                String actionString = bundle.getString("Action", null);
                if (actionString != null) {
                    Properties p = CommonUtility.getMessageProperties(MainActivity.this);
                    if (actionString.equals("com.drateto.appwidget.action.STK_DETAIL")) {
                        setStkDetail(bundle);
                    }
                    else if (actionString.equals(p.get("INTENT_ACTION_GROUP_LIST")))
                        AppInfo.appWidgetGroupID = bundle.getString("gid");
                    else if (actionString.equals("com.drateto.appwidget.action.EDGE_STK_DETAIL"))
                        AppInfo.appWidgetIDCode = bundle.getString("code");
                    else if (actionString.equals("com.drateto.appwidget.action.EDGE_NEWS"))
                        AppInfo.appWidgetEventType = bundle.getString("EventType");
                    else if (actionString.equals("com.drateto.appwidget.action.NEW_GROUP_LIST")) {
                        if (bundle.containsKey("EventType")) {
                            AppInfo.isEnterToCustom = true;
                            AppInfo.appWidgetEventType = bundle.getString("EventType");
                            // add bundle contain gid
                            if (bundle.containsKey("gid"))
                                AppInfo.defaultGID = bundle.getString("gid");
                        }
                    }
                    else if (actionString.equals("com.drateto.appwidget.action.NEW_STK_DETAIL")) {
                        // Detail from the new widget: the flag makes checkAppWidgetIntoAP reopen
                        // the whole list, and the position and raw stock JSON are kept for
                        // parseWidgetDataName.
                        AppInfo.isWidgetToDetail = true;
                        //add bundle contain gid
                        if(bundle.containsKey("gid"))
                            AppInfo.defaultGID = bundle.getString("gid");

                        parseWidgetData(bundle);
                        AppInfo.allData = bundle.getString("stkData");
                    }
                    else if (actionString.equals("com.drateto.appwidget.action.ADD_CUSTOM")) {
                        // Only with an EventType: the edit flag is set and the list is parsed into
                        // itemSet right away.
                        if (bundle.containsKey("EventType")) {
                            AppInfo.isEnterToEdit = true;
                            AppInfo.appWidgetEventType = bundle.getString("EventType");
                            //add bundle contain gid
                            if(bundle.containsKey("gid"))
                                AppInfo.defaultGID = bundle.getString("gid");
                            AppInfo.allData = bundle.getString("stkData");
                            parseWidgetDataName(AppInfo.allData, itemSet);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the stock code at stk.sid in the productInfo JSON; any failure, including a missing
     * extra, sets the fixed fallback code and market type.
     */
    private void setStkDetail(Bundle bundle){
        String stkData = bundle.getString("productInfo");
        try {
            JSONObject obj = new JSONObject(stkData);
            String code = obj.getJSONObject("stk").getString("sid");
            AppInfo.appWidgetIDCode = code;
        } catch (Exception e) {
            e.printStackTrace();
            AppInfo.appWidgetIDCode = "POW00";
            AppInfo.appWidgetMarketType = "01";
        }
    }

    private void parseWidgetData(Bundle bundle)
    {
        // A missing position reads as 0.
        AppInfo.widgetCustomPos = bundle.getInt("position");
    }

    /**
     * Consumes the stashed extras once: it records the click with SN and TYPE (blank when absent),
     * runs doAction and clears the field, so the next onResume does nothing. It runs after
     * receiverAppWidgetData, which reads the same bundle first.
     */
    private void receiverPushNotification() {
        if (mNewIntentBundle != null) {
            String sn = mNewIntentBundle.getString("SN", "");
            String type = mNewIntentBundle.getString("TYPE", "");
            BehaviorUtility.getInstance().addTempNotifacationClick(sn, type);
            doAction(mNewIntentBundle);
            mNewIntentBundle = null;
        }
    }

    @Override
    public boolean checkOfficialAccount(Bundle bundle) {
        // Returns true and opens the channel chat when EventType is OfficialAccount, also marking
        // IsOfficialAccount in AppInfo.info.
        if (bundle.getString("EventType", "").equals("OfficialAccount")) {
            // 從通知進去官方帳號
            AppInfo.info.putBoolean("IsOfficialAccount", true);
            String channel = bundle.getString("Channel");
            if (CommonInfo.officialAccount!=null){
                CommonInfo.officialAccount.openChannelChatFragmentByReplace(this, bundle, R.id.content_frame, channel);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean checkAppWidgetIntoAP() {
        // dialog open List
        if (AppInfo.appWidgetGroupID != null) {
            CommonInfo.setStatus(3);
            return true;
        }
        else if (AppInfo.appWidgetIDCode != null && !AppInfo.isEnterToEdit)// StockDetail
        {
            // A single-code target from the classic or edge detail action opens one item. The
            // new-widget case reopens the parsed list at widgetCustomPos and clears allData.
            if(!AppInfo.isWidgetToDetail){
                STKItem item = new STKItem();
                item.code = AppInfo.appWidgetIDCode;
                item.marketType = AppInfo.appWidgetMarketType;
                AppInfo.appWidgetIDCode = null;
                AppInfo.appWidgetMarketType = null;
                Bundle b1 = new Bundle();
                b1.putBoolean("Back", false);
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                items.add(item);
                b1.putParcelableArrayList("ItemSet", items);
                b1.putInt("ItemPosition", 0);
                Bundle b2 = new Bundle();
                b2.putString("FunctionType", "EventManager");
                b2.putString("FunctionEvent", "StockDetail");
                b2.putBundle("Config", b1);
                doFunctionEvent(b2);
            } else {
                AppInfo.isWidgetToDetail = false;
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                parseWidgetDataName(AppInfo.allData, items);
                AppInfo.appWidgetIDCode = null;
                AppInfo.allData = null;
                Bundle b1 = new Bundle();
                b1.putBoolean("Back", false);
                b1.putParcelableArrayList("ItemSet", items);
                b1.putInt("ItemPosition", AppInfo.widgetCustomPos);
                Bundle b2 = new Bundle();
                b2.putString("FunctionType", "EventManager");
                b2.putString("FunctionEvent", "StockDetail");
                b2.putBundle("Config", b1);
                doFunctionEvent(b2);
            }
            CommonInfo.setStatus(3);
            return true;
        }
        else if (AppInfo.appWidgetEventType != null) {
            String eventType = AppInfo.appWidgetEventType;
            AppInfo.appWidgetEventType = null;
            Bundle b1 = new Bundle();
            b1.putBoolean("Back", false);
            Bundle b2 = new Bundle();
            // Edit mode opens the list editor with the same inputs as the FinanceListEditManager
            // case in doAction; otherwise the event opens in custom mode.
            if (AppInfo.isEnterToEdit) {
                AppInfo.isEnterToEdit = false;
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                parseWidgetDataName(AppInfo.allData, items);
                BaseBundle listNameTable = getCloudPortfolioHelper().getListNameTable(this, EnumSet.CustomListType.ALL);
                String[] stockCodeArray = getPortfolioHelper().getCustomList(this).getStringArray(AppInfo.defaultGID);
                b1.putString("Gid", AppInfo.defaultGID);
                b1.putString("GroupName", listNameTable.getString(AppInfo.defaultGID));
                b1.putStringArray("GroupItemCode", stockCodeArray);
                Bundle b3 = new Bundle();
                for (int pos = 0; pos < items.size(); pos++) {
                    b3.putParcelable(items.get(pos).code, items.get(pos));
                }
                b1.putParcelable("GroupItemData", b3);
            } else {
                AppInfo.isEnterToCustom = false;
                b1.putBoolean("Custom", true);
            }

            b2.putString("FunctionType", "EventManager");
            b2.putString("FunctionEvent", eventType);
            b2.putBundle("Config", b1);
            doFunctionEvent(b2);
            CommonInfo.setStatus(3);

            return true;
        }
        return false;
    }

    @Override
    public boolean checkUrlToApp() {
        String url = CommonInfo.urlToApp;
        if (url == null) {
            return false;
        }
        Uri data = Uri.parse(url);
        String appAction = data.getQueryParameter("DratetoAction");
        if (appAction.equals("ussapplyform")) {
            Bundle bundle = new Bundle();
            Bundle config = new Bundle();
            config.putString("wvprops", data.getQueryParameter("wvprops"));
            config.putBoolean("Back", false);
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SubBrokerageOrder");
            bundle.putBundle("Config", config);
            doFunctionEvent(bundle);
            return true;
        }
        return false;
    }

    /**
     * Hook: returning true makes receiverThirdpartyData skip all deep-link handling.
     */
    public boolean callApp() {
        return false;
    }

    @Override
    public Fragment getCustomMenu() {
        return new Menu();
    }

    @Override
    public Fragment getCustomFragment(String EventType) {
        return null;
    }

    @Override
    public EnumSet.EventType getCustomFragmentEventType(String eventType) {
        return EnumSet.EventType.CUSTOM_FUNCTION;
    }

    @Override
    public Intent getMainIntent() {
        // Target of every notification and close action built in this class.
        Intent intent = new Intent(this, MainActivity.class);

        return intent;
    }

    /**
     * Asks the fragment in content_frame to refresh by calling onActivityResult with request and
     * result code 100 and no data. runOnUiThread makes this run on the main thread whichever
     * thread calls it.
     */
    private void notifyCustomList() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onActivityResult(100, 100, null);
                }
            });
        }
    }

    private void callConnect(boolean appForeground, boolean isFirstTPConnected, boolean needConnectTPFirst) {
        // Tells NetworkManager whether the app is in the foreground, whether the status reached 2
        // and whether the TP link must connect first.
        NetworkManager.getInstance().notifyAppLifecycle(appForeground, isFirstTPConnected, needConnectTPFirst);
    }

    /**
     * Shows the ongoing processing notification with ID 0 when the app goes to the background.
     * Android 8 and later need a channel, so they use notifyStatusBarV2. The notification is built
     * once and cached in the field.
     */
    private void notifyStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyStatusBarV2();
        }
        else {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (notification == null) {
                Intent intent = getMainIntent();
                Bundle b1 = new Bundle();
                b1.putString("EventType", "StatusBar");
                intent.putExtras(b1);
                intent.putExtra("BundleData", b1);

                // Request code 0 is also used by the close intent below, but that intent sets an
                // action, so the system treats the two PendingIntents as distinct.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder ncBuilder = new NotificationCompat.Builder(this);

                ncBuilder.setSmallIcon(R.drawable.new_icon);
                ncBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
                ncBuilder.setContentTitle(this.getString(R.string.app_name));
                ncBuilder.setContentText(this.getString(R.string.app_name) + CommonUtility.getMessageProperties(this).getProperty("PROCESSING"));
                ncBuilder.setContentIntent(pendingIntent);

                ncBuilder.setAutoCancel(false);
                ncBuilder.setOngoing(true);// true is user cannot slipe off
                Intent intent2 = getMainIntent();
                Bundle b2 = new Bundle();
                b2.putString("EventType", "Cancel_notify");
                b2.putInt("Cancel_notify", 0);
                intent2.putExtras(b2);
                intent2.setAction("ACTION_FROM_MTK");
                // The close action relaunches this activity with EventType Cancel_notify, which
                // onCreate or doAction handles by cancelling and exiting; FLAG_ONE_SHOT lets it
                // fire only once.
                ncBuilder.addAction(0, "關閉", PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_ONE_SHOT));

                // add max priority to always show at topmost area
                ncBuilder.setPriority(Notification.PRIORITY_MAX);

                notification = ncBuilder.build();
            }

            mNotificationManager.notify(0, notification);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void notifyStatusBarV2() {

        // Same notification for Android 8 and later; the low-importance channel is created
        // together with the first build, before the first notify.
        int notifyID = 0;
        String channelID = "ChannelBackground";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notification == null) {
            Intent intent = getMainIntent();
            Bundle b1 = new Bundle();
            b1.putString("EventType", "StatusBar");
            intent.putExtras(b1);
            intent.putExtra("BundleData", b1);

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Without FLAG_UPDATE_CURRENT, an existing PendingIntent with request code 0 is
                // reused as it is.
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Notification.Builder ncBuilder = new Notification.Builder(this, channelID);
            ncBuilder.setSmallIcon(R.drawable.new_icon);
            ncBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            ncBuilder.setContentTitle(this.getString(R.string.app_name));
            ncBuilder.setContentText(this.getString(R.string.app_name) + CommonUtility.getMessageProperties(this).getProperty("PROCESSING"));
            ncBuilder.setContentIntent(pendingIntent);
            ncBuilder.setAutoCancel(false);
            ncBuilder.setOngoing(true);// true is user cannot slipe off

            Intent intent2 = getMainIntent();
            Bundle b2 = new Bundle();
            b2.putString("EventType", "Cancel_notify");
            b2.putInt("Cancel_notify", 0);
            intent2.putExtras(b2);
            intent2.setAction("ACTION_FROM_MTK");
            PendingIntent cancelIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                cancelIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
            } else {
                cancelIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_ONE_SHOT);
            }
            ncBuilder.addAction(0, "關閉", cancelIntent);
            notification = ncBuilder.build();

            String channelName = "背景程式執行通知";
            String channelDescription = "程式收到背景後，狀態列是否顯示程式執行中(開啟會出現程式執行icon)";
            int channelPriority = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, channelPriority);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notifyID, notification);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        notifyFragmentStatus(1);
    }

    @Override
    protected void onDestroy() {
        // Teardown stops observing notifications, sets the status to -1, finishes the network
        // manager, removes the background notification and marks the account as in the background.
        super.onDestroy();
        AppInfo.observer.removeObserver(MainActivity.this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        CommonInfo.setStatus(-1);
        NetworkManager.getInstance().finish();
        cancelStatusBar();
        TradeImpl.accInfo.setIntoBG(true);
        notifyFragmentStatus(6);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, as in receiverThirdpartyData, see the new intent.
        // The extras are stashed for onResume, and a null intent leaves mNewIntentBundle null.
        super.onNewIntent(intent);
        setIntent(intent);
        mNewIntentBundle = null;
        if (intent != null) {
            mNewIntentBundle = intent.getExtras();
            isFromNewIntent = mNewIntentBundle != null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so notification bundles reach updateChange
        // only while the activity is in front.
        AppInfo.observer.removeObserver(MainActivity.this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);

        // Cleared here so the next onResume runs the incoming-data receivers again.
        CommonInfo.isFront = false;
        BehaviorUtility.getInstance().saveBehaviorToDB();
        notifyFragmentStatus(4);
    }

    @Override
    protected void onResume() {
        // When the status is at least 2, the view model exists and qac is set, sub-brokerage login
        // info is rechecked if any of the HK, CN or US type flags is "1".
        if (viewModel != null && CommonInfo.getStatus() >= 2 && CommonInfo.qac != null) {
            if (CommonInfo.HKType.equals("1") || CommonInfo.CNType.equals("1") || CommonInfo.USType.equals("1")) {
                viewModel.checkSubBrokerageLoginInfo(true);
            }
        }

        Utility.keepWifiLock(this, false);

        // The notification observer is registered before super.onResume and before the receivers
        // run.
        AppInfo.observer.registerObserver(MainActivity.this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        super.onResume();
        // Incoming data is handled only on the first resume after a pause, and only while a
        // network is available.
        if (!CommonInfo.isFront) {
            CommonInfo.isFront = true;
            if (Utility.isNetworkAvailable(this)) {
                receiverThirdpartyData();
                receiverAppWidgetData();
                if (FlowManager.getInstance().isStartFlow(6)) {
                    // in the menu (start flow 6, as callApp takes it): the login flow has run, so the widget's stock opens now
                    checkAppWidgetIntoAP();
                }
                receiverPushNotification();
            }
            else {
                // Without a network the receivers are skipped for this round; isFront is already
                // true, so they run again only after the next onPause.
                FlowManager.getInstance().getStartFlow();
            }
        }
        BehaviorUtility.getInstance().init(this);

        // One-time check driven by the network manager flag: for a lite member with charge 1 on a
        // specific product ID and not on Wi-Fi, a device recognition call is made.
        if (NetworkManager.getInstance().needCheckChtLiteLogin()) {
            if (TeleCharge.isCHTLiteMember()) {
                NetworkManager.getInstance().setNeedCheckChtLite(false);
                boolean isWifi = Utility.checkNetworkInfoTypeIsWifi(this);
                if (TeleCharge.getCharge() == 1 && CommonInfo.prodID.equals("CHT") && !isWifi) {
                    if (Logger.level > 0) {
                        Logger.L("LITE = " + !isWifi);
                    }
                    Recognize recognize = new Recognize();
                    recognize.CHTRecognize(Build.VERSION.RELEASE, Build.DEVICE, this);
                    ChtLiteApiObject c = recognize.getRecognizeResult();
                    if (c != null && c.isSuccess()) {
                        c.getsubNo();
                    }
                }
            }
        }
        // The auto-logout check runs last, before the fragment hears the resume.
        checkIfNeedReLogin();
        notifyFragmentStatus(3);
    }

    /**
     * Auto-logout: when it is enabled and onStop recorded a background time, the time spent in the
     * background is compared with the limit picked by the stored index. With the default table of
     * 15, 30, 60 and 120 minutes and index 1, coming back after 31 minutes exceeds 1,800,000 ms
     * and triggers relogin. Index -1, or an index past the table, disables the check. The
     * background time is reset to 0 so it fires once.
     */
    private void checkIfNeedReLogin() {
        TradeImpl.accInfo.setIntoBG(false);
        if (TradeImpl.accInfo.getOpenAutoLogout() && TradeImpl.accInfo.getIntoBGTime() != 0) {
            long[] autoLogoutTime = TradeImpl.accInfo.getAutoLogoutTime() != null ? TradeImpl.accInfo.getAutoLogoutTime()
                    : new long[] { 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 120 * 60 * 1000 };
            SharePreferenceManager sp = new SharePreferenceManager(MainActivity.this);
            sp.loadPreference();
            int indexOfLogoutTime = Integer.parseInt(sp.getString(SharePreferenceKey.AUTO_LOGOUT, String.valueOf(TradeImpl.accInfo.getDEFAULT_AUTO_LOGOUT_INDEX())));
            if (indexOfLogoutTime != -1 && indexOfLogoutTime < autoLogoutTime.length) {
                if (System.currentTimeMillis() - TradeImpl.accInfo.getIntoBGTime() > autoLogoutTime[indexOfLogoutTime]) {
                    TradeImpl.accInfo.setIntoBGTime(0);
                    // The handler resets the login data on the main thread after 500 ms, while the
                    // login flow starts on a worker thread.
                    popupHandler.sendEmptyMessageDelayed(9, 500);
                    new Thread(new Runnable() {
                        public void run() {
                            TradeImpl.account.runTPLoginFlow(1, null);
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (viewModel != null) {
            viewModel.saveState();
        }
        super.onSaveInstanceState(savedInstanceState);

        if (AppInfo.info.containsKey(AppInfoKey.COMPOSITE_ITEM)) {
            ArrayList<Bundle> composites = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
            if (composites != null && composites.size() > 0) {
                Bundle composite;
                // Item lists are removed from the live AppInfo bundles before saving; onStart and
                // restoreData rebuild them from COMPOSITE_ITEM_DATAS.
                for (Iterator<Bundle> iterator = composites.iterator(); iterator.hasNext();) {
                    composite = iterator.next();
                    composite.remove(AppInfoKey.COMPOSITE_ITEM_LIST);
                }
            }
            savedInstanceState.putParcelableArrayList("AppInfoComposite", composites);
        }

        savedInstanceState.putBundle("PushConfigure", PushConfigure.getInstance().createBundle());

        JSONObject json = new JSONObject();
        // Each section has its own try, so a failing createJson drops only that section.
        try {
            json.put("AppInfo", AppInfo.createJson());
        } catch (Exception e) {
        }
        try {
            json.put("CommonInfo", CommonInfo.createJson());
        } catch (Exception e) {
        }
        try {
            json.put("PhoneInfo", PhoneInfo.createJson());
        } catch (Exception e) {
        }
        try {
            json.put("MobileAuth", MobileAuth.createJson());
        } catch (Exception e) {
        }

        FileUtility.saveData(this, "SAVE_FUNCTION", json.toString());

        if (CommonInfo.isTrade) {
            savedInstanceState = TradeImpl.account.onSaveInstanceState(this, savedInstanceState);
        }
        // The server info string is read back in onCreate through loadServerInfo, to reconnect
        // when no sockets exist.
        String SaveServerIP = networkManager.saveServerInfo();
        if (SaveServerIP != null) {
            if (Logger.level > 0) {
                Logger.L("SaveServerIP==" + SaveServerIP);
            }
            savedInstanceState.putString("DratetoServerInfo", SaveServerIP);
        }
        savedInstanceState.putInt("ChartVersionType", SystemMessage.product_type);
        savedInstanceState.putParcelable("CustomStockData", getPortfolioHelper().getCustomStockData(this));

        savedInstanceState.putLong("LastTime", lastTime);
        savedInstanceState.putBundle("NetWorkManager", NetworkManager.getInstance().getSavedInfoBundle());
    }

    @Override
    protected void onStart() {
        super.onStart();

        ArrayList<Bundle> composites = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM);
        if (composites != null && composites.size() > 0) {
            Bundle composite;
            ArrayList<STKItem> temps = null;
            for (Iterator<Bundle> iterator = composites.iterator(); iterator.hasNext();) {
                composite = iterator.next();
                temps = new ArrayList<STKItem>();

                ArrayList<String> items = composite.getStringArrayList(AppInfoKey.COMPOSITE_ITEM_DATAS);
                for (int i = 0; i < items.size(); i++) {
                    STKItem temp = new STKItem();
                    String data2[] = items.get(i).split(",");
                    // data2[3] maybe space data ,so don't get this
                    temp.code = data2[0];
                    temp.name = data2[1];
                    temp.marketType = data2[2];
                    temps.add(temp);
                }

                composite.putParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST, temps);
            }
            notifyFragmentStatus(2);
        }

        if(FlowManager.getInstance().isStartFlow(3)) {
            NetworkManager.getInstance().resetBackgroundTimer();
        }
        else {
            if(TradeImpl.login != null) {
                int status = TradeImpl.login.getTPLoginStatus();
                if (status == RE_TP_DIALOG || status == TP_DIALOG) {
                    callConnect(true, CommonInfo.getStatus() >= 2 ? true : false, TradeImpl.login.needConnectTPFirst());
                } else {
                    callConnect(true, CommonInfo.getStatus() >= 2, false);
                }
            } else {
                callConnect(true, CommonInfo.getStatus() >= 2, false);
            }
        }

        // The app is visible again, so the background notification is removed.
        cancelStatusBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();

        SharePreferenceManager sp = new SharePreferenceManager(MainActivity.this);
        sp.loadPreference();
        boolean showVideo = sp.getBoolean("Screen", false);
        String GID = DBUtility.loadData(this, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        // No stored group means zero speech items.
        int totalTTSItems = GID == null ? 0 : TTSManager.getTTSItemsCount(this, GID);

        if ((showVideo && (!isScreenOn)) || ((!isScreenOn) && CommonInfo.isSoundPlayOn && AppInfo.info.getBoolean("IS_CUSTOM") && totalTTSItems > 0)) {
            Utility.keepWifiLock(this, true);
        }
        else {
            Utility.keepWifiLock(this, false);

            callConnect(false, (CommonInfo.getStatus() >= 2), false);
            notifyStatusBar();
        }

        TradeImpl.accInfo.setIntoBG(true);
        TradeImpl.accInfo.setIntoBGTime(System.currentTimeMillis());

        notifyFragmentStatus(5);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean isNotificationIntoAP(boolean isLogin) {
        Bundle bundle = AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
        if (bundle != null) {
            boolean isLoginFrom = bundle.getBoolean("LOGIN");
            if (isLogin == isLoginFrom) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void intoMenu(Activity activity) {
        Utility.onStartMenu(activity, this);
    }

    @Override
    public void loginPermission() {
        if (viewModel != null) {
            viewModel.checkSubBrokerageLogin();
        }
    }

    @Override
    public void openSearchPage(final CommonSearchInterface searchInterface, String searchText, int searchType) {
        commonSearchPopwindow = DratetoPopwindow.getCommonSearch(this, this, new Bundle(), new CommonSearchInterface() {
            @Override
            public void onStkItem(STKItem item, int position) {
                commonSearchPopwindow.dismiss();
                searchInterface.onStkItem(item, position);
            }

            @Override
            public boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail, int position) {
                boolean handled = searchInterface.onStkItem(item, detail, position);
                if (handled) {
                    commonSearchPopwindow.dismiss();
                }
                return handled;
            }
        }, searchText, searchType);
    }

    @Override
    public void pushMessage(String message, String date) {
        // The bundle is parsed from the second argument. When executePushMessage accepts it,
        // custom mode refreshes the list in place; otherwise a system notification is posted.
        Bundle bundle = PushMessageV2.parserPushMessage(this, date);
        if (PushMessageV2.executePushMessage(this, bundle)) {
            boolean isCustom = AppInfo.info.getBoolean("IS_CUSTOM", false);
            if (isCustom) {
                notifyCustomList();
            }
            else {
                PushMessageV2.sendNotification(this, getMainIntent(), bundle);
            }
        }
    }

    @Override
    public void pushAlarm(String alarmID, String name, byte[] data) {

    }

    @Override
    public void requestPermissions(String[] permission, int requestCode, IPermissionCallback call) {
        callback = call;
        if (ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
        else {
            callback.onPermissionResult(true, false, "");
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers in order: the subclass hook, then a visible fragment that implements
        // PermissionRequestResult, then a default reply to the stored callback based on the first
        // result. An empty result array, as when the request is interrupted, sends no reply.
        if (customOnRequestPermissionsResult(requestCode, permissions, grantResults, callback)) {
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment.isVisible()) {
            if (fragment instanceof PermissionRequestResult) {
                if (((PermissionRequestResult)fragment).onFragmentRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    return;
                }
            }
        }

        if (grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 取得權限
                callback.onPermissionResult(true, false, "");
            }
            else {
                // The rationale check tells a plain denial (true, ask again later) apart from a
                // denial with don't-ask-again, where the second flag set to true tells the caller
                // to point the user to system settings.
                boolean denyPrompt = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (denyPrompt) {
                    // 使用者曾經拒絕授予權限 且沒有勾選不再提醒，再跳一次授權的popwindow
                    callback.onPermissionResult(false, false, getPermissionsName(permissions[0]));
                }
                else {
                    // 拒絕授予權限 且勾選不再提醒,使用者必須手動到系統設定裡開啟權限
                    callback.onPermissionResult(false, true, getPermissionsName(permissions[0]));
                }
            }
        }
    }

	@Override
	public void showGoToSettingViewDialog(String permissionName) {
		// Opens this app's details page in system settings so the user can grant the named
		// permission by hand; the negative button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(CommonInfo.productName)
		        .setMessage("此功能所需要的" + permissionName + "權限尚未取得，所以功能無法正常執行，建議前往系統設定進行授權。")
		        .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
				        intent.setData(uri);
				        startActivity(intent);
			        }
		        }).setNegativeButton("離開", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {

			        }
		        }).show();
	}

    @Override
    public void showPermissionsDialog(final DialogInterface.OnClickListener call, String permission_name) {
        // Same dialog as above, but the positive button forwards to the caller's listener instead
        // of opening settings.
        new AlertDialog.Builder(this).setTitle(CommonInfo.productName)
                .setMessage("此功能所需要的" + permission_name + "權限尚未取得，所以功能無法正常執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call.onClick(dialog, which);
                    }
                }).setNegativeButton("離開", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * CallBack function for IPermissionCallback
     */
    @Override
    public void onPermissionResult(boolean isGrantPermission, boolean isDisplayDiaglog, String permission_name) {

    }

    /**
     * Hook run first in onRequestPermissionsResult; returning true stops all default handling.
     */
    public boolean customOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, IPermissionCallback call) {
        return false;
    }

    /**
     * Maps a permission string to its display group by the part after android.permission.
     * String.split takes a regex, so each dot matches any character. For android.permission.CAMERA
     * the split gives two parts, and the second picks the camera group. Unlisted or unprefixed
     * permissions keep the initial blank name.
     */
    public String getPermissionsName(String permission) {

        String name = "";
        String[] value = permission.split("android.permission.");
        if (value.length > 1) {
            switch (value[1]) {
                case "READ_PHONE_STATE":
                    name = "「電話」";
                    break;
                case "CALL_PHONE":
                    name = "「電話」";
                    break;
                case "READ_CALL_LOG":
                    name = "「電話」";
                    break;
                case "WRITE_CALL_LOG":
                    name = "「電話」";
                    break;
                case "ADD_VOICEMAIL":
                    name = "「電話」";
                    break;
                case "USE_SIP":
                    name = "「電話」";
                    break;
                case "PROCESS_OUTGOING_CALLS":
                    name = "「電話」";
                    break;
                case "READ_EXTERNAL_STORAGE":
                    name = "「儲存」";
                    break;
                case "WRITE_EXTERNAL_STORAGE":
                    name = "「儲存」";
                    break;
                case "SEND_SMS":
                    name = "「簡訊」";
                    break;
                case "RECEIVE_SMS":
                    name = "「簡訊」";
                    break;
                case "READ_SMS":
                    name = "「簡訊」";
                    break;
                case "RECEIVE_WAP_PUSH":
                    name = "「簡訊」";
                    break;
                case "RECEIVE_MMS":
                    name = "「簡訊」";
                    break;
                case "BODY_SENSORS":
                    name = "「感應器」";
                    break;
                case "READ_CALENDAR":
                    name = "「日曆」";
                    break;
                case "WRITE_CALENDAR":
                    name = "「日曆」";
                    break;
                case "ACCESS_FINE_LOCATION":
                    name = "「位置」";
                    break;
                case "ACCESS_COARSE_LOCATION":
                    name = "「位置」";
                    break;
                case "READ_CONTACTS":
                    name = "「聯絡人」";
                    break;
                case "WRITE_CONTACTS":
                    name = "「聯絡人」";
                    break;
                case "GET_ACCOUNTS":
                    name = "「聯絡人」";
                    break;
                case "CAMERA":
                    name = "「相機」";
                    break;
                case "RECORD_AUDIO":
                    name = "「麥克風」";
                    break;
            }
        }
        return name;
    }

    /**
     * Codes passed to the current fragment if it implements ActivityState: 0 create, 1 restart, 2
     * start (only when composites exist), 3 resume, 4 pause, 5 stop, 6 destroy.
     */
    private void notifyFragmentStatus(int function) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof ActivityState) {
                ((ActivityState)fragment).onActivityStateChange(function);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A Cancel_notify launch cancels the notification and exits at once, unless the intent
        // comes from the recent-apps history, so reopening from history does not close the app
        // again.
        if(getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String eventType = bundle.getString("EventType");
                if (eventType != null && eventType.equals("Cancel_notify")
                                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                    int notify_id = bundle.getInt("Cancel_notify", 0);
                    NotificationManagerCompat.from(this).cancel(notify_id);
                    finish();
                    System.exit(0);
                }
            }
        }

        // Only a fresh start hands the extras to onResume; after recreation they stay reachable
        // through getIntent.
        if (getIntent() != null && savedInstanceState == null) {
            mNewIntentBundle = getIntent().getExtras();
        }

        if (savedInstanceState == null) {
            SharePreferenceManager sp = new SharePreferenceManager(MainActivity.this);
            sp.loadPreference();
            // The debug level comes from the ShowDebug preference, defaults to the debug_level
            // string resource, and is shared by CommonInfo and Logger.
            CommonInfo.debugMode = Logger.level = sp.getInt("ShowDebug", Integer.parseInt(MainActivity.this.getString(R.string.debug_level)));
            if(TradeImpl.other != null) {
                TradeImpl.other.setDebug(Logger.level > 0 ? 3 : 0);
                com.drateto.finance.sqlite.util.Logger.setDebug(TradeImpl.other.getDebugMode());
            }
        }

        networkManager = NetworkManager.getInstance();
        networkManager.context = getApplicationContext();

        UserHandle uh = android.os.Process.myUserHandle();
        UserManager um = (UserManager) getApplicationContext().getSystemService(Context.USER_SERVICE);
        if (um != null) {
            um.getSerialNumberForUser(uh);
        }

        CommonUtility.getConfigProperties(this);
        CommonUtility.getMessageProperties(this);

        // Saved state is restored before super.onCreate, so the static data is back before the
        // framework restores fragments inside super.onCreate.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
            // Ads are restarted after recreation only when AppInfo marks them as enabled.
            if(AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE,false)){
                GetAdsUtility.getInstance().init(this);
                GetAdsUtility.getInstance().doAdsCheckServerTimer();
            }
        }

        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, new SavedStateViewModelFactory(this.getApplication(), this)).get(MainViewModel.class);
        // Dialog messages from the view model show a simple alert; on confirm, the current
        // fragment refreshes for the bundle's market type through whichever event interface it
        // implements.
        viewModel.getDialogMessage().observe(MainActivity.this, new Observer<Bundle>() {

            @Override
            public void onChanged(Bundle bundle) {
                if (bundle != null) {
                    String message = bundle.getString("Message", "");
                    DialogUtility.showSimpleAlertDialog(MainActivity.this, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment fragment = getCurrentFragment();

                            if (fragment instanceof IFragmentEvent) {
                                ((IFragmentEvent)fragment).refreshAll(bundle.getString("MarketType"));
                            }
                            else if (fragment instanceof ITradeFragmentEvent) {
                                ((ITradeFragmentEvent)fragment).refreshAll(bundle.getString("MarketType"));
                            }
                        }
                    }).show();
                }
            }
        });

        viewModel.getSubBrokerageReason().observe(MainActivity.this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });

        adjustFontScale(getResources().getConfiguration());

        SharePreferenceManager sp = new SharePreferenceManager(MainActivity.this);
        sp.loadPreference();

        // Screen on/off
        boolean isScreenOn = sp.getBoolean("Screen", Boolean.parseBoolean(CommonUtility.getConfigProperties(this).getProperty("SYSTEM_SETTING_DEFAULT_SCREEN", "true")));
        // The Screen preference decides whether the screen is kept awake; it defaults to the
        // SYSTEM_SETTING_DEFAULT_SCREEN config value, and to true when that is absent.
        if (isScreenOn) {
            Utility.wakeScreenLockV2(this, true);
        }
        else {
            Utility.wakeScreenLockV2(this, false);
        }

        applyScreenshotPolicy();

        if (shouldSkipMainLayout()) {
            return;
        }
        setContentView(R.layout.activity_main_2);

            // When no device ID is stored for this product on Android 10 or later, the advertising
            // ID is requested on a new thread, since that library call may not run on the main
            // thread.
            if (TextUtils.isEmpty(DBUtility.loadData(MainActivity.this , CommonInfo.prodID + "MyIMEI")) && Build.VERSION.SDK_INT >= 29) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(runnable).start();
            }

        if (shouldSkipMainLayout()) {
            return;
        }
        setContentView(R.layout.activity_main_2);

        //for edge to edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View rootView = findViewById(R.id.activity_main2_rootView);
        // Edge-to-edge: the root view is padded by the system-bar and cutout insets, and the
        // insets are consumed so child views do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(windowInsets.left, windowInsets.top, windowInsets.right, windowInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));


        // set to support action

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        this.setSupportActionBar(mainToolbar);
        // When the action bar's custom view is attached, it is stretched to fill the toolbar.
        mainToolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                View tmp = getSupportActionBar().getCustomView();
                if (tmp != null) {
                    if (tmp == child) {
                        ViewGroup.LayoutParams lp = tmp.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        tmp.setLayoutParams(lp);
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View arg0, View arg1) {
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        networkStatusView = (NetworkStatusView)findViewById(R.id.network_status_bar);
        networkStatusView.setTextSize(UICalculator.getRatioWidth(MainActivity.this, 18));

        // add a network status listener for MainActivity
        networkManager.appendNetworkListener("MainNetworkListener", new INetworkListener() {
        	  
            @Override
            public void onNetworkStatusChanged(NetworkStatus netStatus) {
                // DISCONNECT starts a reconnect on a new thread unless everything was disconnected
                // on purpose, the device is marked as having no network, or the TP link named p
                // was closed deliberately. The first drop without a device network is recorded
                // once in deviceNoAvailableNetworkTime.
                if (NetworkStatus.DISCONNECT == netStatus.status) {
                    if(!networkManager.disconnectAll && !deviceNoAvailableNetwork) {
                        if (networkManager.disconnectTP && ("p").equals(netStatus.serverName)) {
                        	//stop client to reconnect when client disconnect deliberately
                        }
                        else {
                            if (0 == deviceNoAvailableNetworkTime) {
                                deviceNoAvailableNetworkTime = Utility.isNetworkAvailable(MainActivity.this) ? 0l : System.currentTimeMillis();
                            }
                            
                            new Thread(new Runnable() {
                            	@Override
                                public void run() {
                            		networkManager.reconnect(netStatus.serverName);
                            	}
                            }).start();
                        }
                    }
                }
                else if(NetworkStatus.CONNECTED == netStatus.status) {
                    // A connection clears both no-network markers, so later drops reconnect again.
                    deviceNoAvailableNetwork = false;
                    deviceNoAvailableNetworkTime = 0;
                    if (netStatus.serverName.equals("RDXQueryPush")) {
                        // After the query-push server connects, telegram 99 is written to the RDX
                        // auth service.
                        Command command = new Command();
                        command.serverName = "RDXQueryPush";
                        command.serverType = "RDX_AUTH_SERVICE";
                        command.telegram = "99";// RDX
                        NetworkManager.getInstance().write(command);
                    }
                    else if (netStatus.serverName.equals("WS")) {
                        // The WS settings file is loaded at most once per session. A non-empty
                        // in-memory copy ends here. Otherwise a cached "size,datetime" entry under
                        // RD2Smart_1004 that matches the server's values loads the local file.
                        // Failing that, the settings are queried and the new size and time saved,
                        // for example "2048,<time>".
                        RD2Smart rd2 = RD2Smart.getInstance();
                        String setting = rd2.getSettingFileJson();
                        if (setting != null) {
                            if (setting.length() > 0) {
                                return;
                            }
                        }
                        // 當rd2 server有重接動作，從DBUtility載入setting file
                        String[] data = null;
                        String loginMobile = DBUtility.loadData(MainActivity.this, "RD2Smart_1004");
                        if (loginMobile != null) {
                            data = loginMobile.split(",");
                            if (data.length >= 2) {
                                if (data[0].equals(String.valueOf(rd2.getSettingFileSize())) && data[1].equals(rd2.getSettingFileDateTime())) {
                                    byte[] temp = CommonUtility.loadFile(MainActivity.this, "RD2Smart_1004");
                                    if (temp != null) {
                                        rd2.setSettingFileJson(RD2Parser.parseSettingFile(temp));
                                        return;
                                    }
                                }
                            }
                        }
                        rd2 = Utility.queryRD2Setting(MainActivity.this);
                        loginMobile = Integer.toString(rd2.getSettingFileSize()) + "," + rd2.getSettingFileDateTime();
                        DBUtility.saveData(MainActivity.this, "RD2Smart_1004", loginMobile);
                    }
                }
                else if (2 == netStatus.status) {
                    // Status 2 starts the protocol handshake. WS gets a handshake with the product
                    // ID, user ID and version. tfb and braum get a key request whose session key
                    // comes from an MD5 digest over product, version code, SDK level, timestamp
                    // and package name.
                    if (netStatus.serverName.equals("WS")) {
                        String app = CommonInfo.prodID;
                        String uniqueID = CommonInfo.uniqueID;
                        String version = CommonInfo.getVersionName();
                        PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getHandShake(app, uniqueID, version), null);
                    }
                    else if(netStatus.serverName.equals("tfb") || netStatus.serverName.equals("braum")) {
	                    Command.MTF_REQ requestBraumKey = new Command.MTF_REQ(1,1);
	                    // The timestamp is in yyyyMMddHHmmss form; its last digit gives the swap
	                    // length n below.
	                    String time = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
	                    String str = CommonInfo.prodID+"@"+CommonInfo.versionCode + "@" +String.valueOf(android.os.Build.VERSION.SDK_INT)+ "@" + time+"@"+CommonInfo.packageName;
	                    MD5 md5 = new MD5();
	                    String MD5 = md5.getMD5ofStr(str);
	                    
	                    // the key is the MD5 digest rotated by the last digit of the timestamp
	                    int length = Integer.parseInt(time.substring(time.length()-1));
	                    
	                    // Swaps the head and tail of length n around the middle. For digest
	                    // abcdefgh and n = 3, the key is fgh + de + abc = fghdeabc; n = 0 leaves
	                    // the digest unchanged.
	                    String MD51 = MD5.substring(0, length);
	                    String MD52 = MD5.substring(length, MD5.length() - length);
	                    String MD53 = MD5.substring(MD5.length()-length, MD5.length());
	                    String key = MD53 + MD52 + MD51;

	                    if(netStatus.serverName.equals("tfb")) {
		                    // The key is stored before the request is sent, and the same timestamp
		                    // goes into the request body.
		                    NetworkManager.getInstance().setMtfKey(key.getBytes());
		                    requestBraumKey.body = MTFTelegram.getKey(time);
		                    PublishTelegram.getInstance().publishMtfTelegram(requestBraumKey,new ICallback() {
		                        @Override
		                        public void callbackTimeout() {

		                        }
		                        @Override
		                        public void callback(TelegramData data) {

		                        }
		                    });
	                    } else if(netStatus.serverName.equals("braum")) {
		                    NetworkManager.getInstance().setBraumKey(key.getBytes());
		                    requestBraumKey.body = BraumTelegram.getKey(time);
		                    PublishTelegram.getInstance().publishBraumTelegram(requestBraumKey,new ICallback() {
		                        @Override
		                        public void callbackTimeout() {

		                        }
		                        @Override
		                        public void callback(TelegramData data) {

		                        }
		                    });
	                    }
                    }
                }
                else if (netStatus.status == NetworkStatus.SERVER_TIMING) {
                    // Server timing updates the clock margin and the trade module's server time.
                    CommonInfo.margin = netStatus.dateTimeMargin;
                    TradeImpl.other.updateServerDateTime(networkManager.getServerDateTime());
                }
            }
        });

        // Runs on each network monitor tick. At most every 500 ms, and only when the
        // disconnected-server mask changed, it posts 0 to hide the bar when the mask is 0, or
        // rebuilds the bar text and posts 1 to show it. The tag and time are updated after
        // posting, so an unchanged mask posts nothing.
        networkManager.addMonitorListener(new IMonitorAction() {
            @Override
            public void doAction() {

                if ((System.currentTimeMillis() - showConnectStatusBarTime) > 500) { // interval
                                                                                     // 0.5 s
                    if (networkManager.disconnectServer != showConnectStatusBarTag) {
                        if (0l == networkManager.disconnectServer) {
                            popupHandler.sendEmptyMessage(0);
                        }
                        else {
                            generateDisconnectedServerCode(networkManager.disconnectServer);
                            popupHandler.sendEmptyMessage(1);
                        }
                        showConnectStatusBarTag = networkManager.disconnectServer;
                        showConnectStatusBarTime = System.currentTimeMillis();
                    }
                }
            }
        });

        networkManager.addMonitorListener(new IMonitorAction() {
            @Override
            public void doAction() {

            }
        });

        // Adds this activity as a NetworkManager observer only if it is not one already.
        if (!networkManager.hasObserver(this)) {
            networkManager.addObserver(this);
        }

        CommonInfo.VideoShow = false;

        CommonInfo.hasAppWidget = (MainActivity.this.getString(R.string.has_app_widget).equals("Y")) ? true : false;

        LinearLayout contentBottom = (LinearLayout)findViewById(R.id.content_bottom_menu);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            contentBottom.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
        }

        // Three product IDs use a black bottom bar, overriding the multi-window skin color set
        // just above.
        if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
            contentBottom.setBackgroundColor(Color.BLACK);
        }

        // bottom menu
        setBottomMenuLayout(contentBottom);
        // Fresh start only: phone utility, push registration, user agent, package info, the first
        // fragment and the server check.
        if (savedInstanceState == null) {
            if(shouldInitPhoneUtility()) {
                PhoneUtility.init(this);
            }
            String UNIQUE_ID = MainActivity.this.getString(R.string.unique_id);

            // Listed unique IDs turn offline push off. Others turn it on unless the stored
            // offlinePushStatus is "false", and register with the push service when it ends up on.
            if (UNIQUE_ID.equals("FE1") || UNIQUE_ID.equals("FEA") || UNIQUE_ID.equals("QMA") || UNIQUE_ID.equals("FED") || UNIQUE_ID.equals("TCC"))
            // or other app dont need google push
            {
                PushConfigure.getInstance().setOfflinePushStatus(false);
            }
            else {
                PushConfigure.getInstance().setOfflinePushStatus(true);

                // 推播記錄server停啟狀態
                String status = DBUtility.loadData(this, "offlinePushStatus");
                if ( status != null) {
                    if ( status.equals("false") ) {
                        PushConfigure.getInstance().setOfflinePushStatus(false);
                    }
                }

                if (PushConfigure.getInstance().openOfflinePush()) {
                    MainUtility.registerGCMService(this);
                }
            }

            SystemMessage.context = getApplication();

            // init User Agent
            WebView mWebview = new WebView(this);
            // A throwaway WebView supplies the system user agent string stored in CommonInfo.
            String USER_AGENT = mWebview.getSettings().getUserAgentString();
            CommonInfo.setUserAgent(USER_AGENT);

            PackageInfo pInfo = null;
            try {
                pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                CommonInfo.setPackageName(pInfo.packageName);
                CommonInfo.setVersionName(pInfo.versionName);
                CommonInfo.setVersionCode(pInfo.versionCode);
            }
            catch (PackageManager.NameNotFoundException e) {
            }

            // The agreement gate applies only when the resource flag is on and
            // IsReadTradeRiskAgreement was never stored; then showFuturesAgreement decides, and a
            // true result skips the first-fragment choice below.
            boolean showRiskAgremment = this.getResources().getBoolean(R.bool.IsShowTradeRiskAgreement);
            if(showRiskAgremment) {
                showRiskAgremment = TradeImpl.other.getPreference(this,"IsReadTradeRiskAgreement") == null ? showFuturesAgreement() : false;
            }

            if (!showRiskAgremment){
                // First fragment: the listed product types go straight to login with charge 0.
                // Apps without the telecom prompt use the stored charge (0 when it does not parse)
                // and go to login. The telecom type picks charge or login by the isOnline
                // resource, and all others by the IsShowCharge flag.
                if (CommonInfo.productType == CommonInfo.VERSION_CHINA || CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV || CommonInfo.productType == CommonInfo.VERSION_NEW_EASY ) {// CHT
                    TeleCharge.setCharge(0);
                    CommonInfo.charge = TelecomCharge.instance(0);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    EventCenter.changeFragment(MainActivity.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                }
                else if (!TeleCharge.isShowTele(this)) {
                    // Main Control Flow
                    String charge = DBUtility.loadData(this, "charge");
                    try {
                        TeleCharge.setCharge(Integer.parseInt(charge));
                        CommonInfo.charge = TelecomCharge.instance(TeleCharge.getCharge());
                    }
                    catch (Exception e) {
                        TeleCharge.setCharge(0);
                        CommonInfo.charge = TelecomCharge.instance(0);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    EventCenter.changeFragment(MainActivity.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                }
                else if (CommonInfo.productType == CommonInfo.VERSION_TELECOM) {
                    if ((MainActivity.this.getString(R.string.isOnline).equals("0"))) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        EventCenter.changeFragment(MainActivity.this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        EventCenter.changeFragment(MainActivity.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                    }
                }
                else {
                    if (!this.getResources().getBoolean(R.bool.IsShowCharge)) {
                        TeleCharge.setCharge(0);
                        CommonInfo.charge = TelecomCharge.instance(0);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        EventCenter.changeFragment(MainActivity.this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        EventCenter.changeFragment(MainActivity.this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundle, R.id.content_frame);
                    }
                }
            }

            if(this.getResources().getBoolean(R.bool.IsUseCheckServerStatusMechanism)) {
                startCheckServerStatus(MainActivity.this);
            }
        }
        else {
        	// Recreation: the server info saved in onSaveInstanceState is reloaded, and every
        	// listed server is connected, but only when no socket exists. The bottom menu and
        	// share view are rebuilt.
        	Hashtable<String, ArrayList<String>> loadServerInfoList = networkManager.loadServerInfo(savedInstanceState.getString("DratetoServerInfo"));
            networkManager.getGetServerResponseServerList();

            if (networkManager.getAllDratetoSocket() == null) {
                for (String serverName_tmp : loadServerInfoList.keySet()) {
                    networkManager.connect(serverName_tmp);
                }
            }

            setBottomMenu();
            refreshBottomLayoutOld();

            setBottomMenuEnable(savedInstanceState.getBoolean("IsOpenBottom"));

            if(CommonUtility.checkShareEnable(MainActivity.this)) {
                addShareView();
            }
            else {
                removeShareView();
            }
        }

        // Theme defaults to MTK_BLACK when no preference is stored.
        CommonInfo.setSkinMode(sp.getInt("SystemSettingTheme", SkinMode.MTK_BLACK));

        if (MainActivity.this.getString(R.string.isOnline).equals("1")) {
            // the upload address: the app's setting "<prodID>_EXCEPTION_URL" when one is stored
            String exceptionUrl = DBUtility.loadData(MainActivity.this, CommonInfo.prodID + "_EXCEPTION_URL");
            // Without a stored URL, the exception handler keeps whatever server URL it already
            // has.
            if (exceptionUrl != null) {
                CustomExceptionHandler.setServerURL(exceptionUrl);
            }
            CustomExceptionHandlerV2.register(MainActivity.this);
        }

        // Migrates stored fingerprint rows from the old AES format. Each row's two ID fields are
        // decrypted with keys from resources; rows that do not decrypt are skipped and kept. The
        // others are deleted and re-added, encrypted with CryptUtil under the same product ID and
        // stored time.
        if(CommonInfo.isTrade && (CommonInfo.productType != CommonInfo.VERSION_TELECOM || CommonInfo.isLoginInTelecom)) {
            byte[] isHaveFingerData = TradeImpl.other.getPreference(MainActivity.this,"FingerTouch");
            if(isHaveFingerData != null) {
                FinanceDatabase _fdb = new FinanceDatabase(MainActivity.this);
                ArrayList<String[]> fDataList = _fdb.getTouchDataList(CommonInfo.getProdId());
                if(fDataList != null && fDataList.size() > 0) {
                    for(String[] s:fDataList) {
                        String tid = this.OldFingerdataToNewFingerdata(s[0]);
                        String uid = this.OldFingerdataToNewFingerdata(s[1]);
                        if(TextUtils.isEmpty(tid) || TextUtils.isEmpty(uid)) continue;
                        _fdb.deleteTouchData(s[0], CommonInfo.getProdId());
                        String time = s[2];
                        _fdb.addTouchData(CryptUtil.encryptString(tid), CryptUtil.encryptString(uid), CommonInfo.getProdId(), time);
                    }
                }
            }
        }
        notifyFragmentStatus(0);
    }


    /**
     * decrypts fingerprint data stored in the old AES format
     */
    private String OldFingerdataToNewFingerdata(String e) {
        // Base64-decodes the stored value, decrypts it and reads the bytes as UTF-8; a decryption
        // failure gives null, which the caller treats as a row to skip.
        byte[] Crypt = null;
        try {
            Crypt = decOldFingerdata(getResources().getString(R.string.IvAES).getBytes("UTF-8"), getResources().getString(R.string.KeyAES).getBytes("UTF-8"),
                            Base64.decode(e.getBytes("UTF-8"), Base64.DEFAULT));
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (Crypt == null) {
            return null;
        }

        String data = null;
        try {
            data = new String(Crypt, "UTF-8");
        }
        catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        return data;

    }

    /**
     * AES in CBC mode with PKCS5 padding; a wrong key, IV or padding, or any other exception,
     * yields null instead of throwing.
     */
    private byte[] decOldFingerdata(byte[] iv, byte[] key, byte[] data) {

        try {
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
            return cipher.doFinal(data);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Turns the disconnect bitmask into labels for the status view. The query and push groups and
     * their delayed variants get one letter per set bit, while TP and the RD2 link get fixed
     * labels. Every slot is cleared first, so only bits in the current mask show. For mask 0x23
     * (bits 0x01, 0x02, 0x20), query becomes TH, push becomes T and the other slots stay null.
     */
    private void generateDisconnectedServerCode(long disconnectServer) {
        networkStatusView.setStrQuery(null);
        networkStatusView.setStrPush(null);
        networkStatusView.setStrDelayQuery(null);
        networkStatusView.setStrDelayPush(null);
        networkStatusView.setStrTP(null);
        networkStatusView.setStrRD2Smart(null);

        StringBuffer query = new StringBuffer();
        StringBuffer push = new StringBuffer();

        StringBuffer delay_query = new StringBuffer();
        StringBuffer delay_push = new StringBuffer();

        if ((1l & disconnectServer) > 0) {
            query.append("T");
        }

        if ((2l & disconnectServer) > 0) {
            push.append("T");
        }
        if ((0x20l & disconnectServer) > 0) {
            query.append("H");
        }

        if ((0x40l & disconnectServer) > 0) {
            push.append("H");
        }

        if ((0x08l & disconnectServer) > 0) {
            query.append("O");
        }

        if ((0x10l & disconnectServer) > 0) {
            push.append("O");
        }

        // Shift binds tighter than &, and 2 << 12 is 0x2000 while 2 << 13 is 0x4000, so these are
        // single-bit tests like the others.
        if ((2 << 12l & disconnectServer) > 0) {
            query.append("U");
        }

        if ((2 << 13l & disconnectServer) > 0) {
            push.append("U");
        }

        if ((0x200l & disconnectServer) > 0) {
            query.append("C");
        }

        if ((0x400l & disconnectServer) > 0) {
            push.append("C");
        }

        // Delayed groups: bits 0x80, 0x8000 and 0x800 feed the delayed query, and 0x100, 0x10000
        // and 0x1000 feed the delayed push.
        if ((0x80l & disconnectServer) > 0) {
            delay_query.append("H");
        }

        if ((0x8000l & disconnectServer) > 0) {
            delay_query.append("U");
        }

        if ((0x800l & disconnectServer) > 0) {
            delay_query.append("C");
        }

        if ((0x100l & disconnectServer) > 0) {
            delay_push.append("H");
        }

        if ((0x10000l & disconnectServer) > 0) {
            delay_push.append("U");
        }

        if ((0x1000l & disconnectServer) > 0) {
            delay_push.append("C");
        }

        if ((0x04l & disconnectServer) > 0) {
            networkStatusView.setStrTP("TP");
        }

        if ((0x20000l & disconnectServer) > 0) {
            networkStatusView.setStrRD2Smart("V");
        }

        // Slots with no letters keep the null set at the top.
        if (query.length() > 0) {
            networkStatusView.setStrQuery(query.toString());
        }

        if (push.length() > 0) {
            networkStatusView.setStrPush(push.toString());
        }

        if (delay_query.length() > 0) {
            networkStatusView.setStrDelayQuery(delay_query.toString());
        }

        if (delay_push.length() > 0) {
            networkStatusView.setStrDelayPush(delay_push.toString());
        }
    }

    @Override
    public void saveExceptionReportContent(String content) {
        CustomSimpleException.saveReportContent(content);
    }

    @Override
    public void sendBehavior(String Id) {
        // Records a custom behaviour entry keyed only by FunctionEvent.
        Bundle bdundle = new Bundle();
        bdundle.putString("FunctionEvent", Id);
        BehaviorUtility.customAddBehavior(this, bdundle);
    }

    @Override
    public void setFirstMobileAuthorize(boolean status) {
        AppInfo.isFirstMobileAuthorize = status;
    }

    @Override
    public boolean isFirstMobileAuthorize() {
        return AppInfo.isFirstMobileAuthorize;
    }

    @Override
    public boolean isWaitForDeclaration() {
        return AppInfo.isWaitForDeclaration;
    }

    @Override
    public void setWaitForDeclaration(boolean status) {
        AppInfo.isWaitForDeclaration = status;
    }

    @Override
    public boolean showRootAlert(final IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public boolean showUSBDebugAlert(final IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public void setLeftMenuAccount() {
        // Re-inflates the left drawer content and fills in the user ID and phone, posted with
        // runOnUiThread so it runs on the main thread whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View leftMenyView = ((SimpleSideDrawer)getSimpleSideDrawer()).setLeftBehindContentView(R.layout.view_left_menu);
                TextView userNum = (TextView)leftMenyView.findViewById(R.id.left_menu_personal_info_name);
                TextView userPhone = (TextView)leftMenyView.findViewById(R.id.left_menu_personal_info_account);
                Button userPicButton = (Button)leftMenyView.findViewById(R.id.left_menu_head_img);
                userNum.setText(CommonInfo.uniqueID);
                userPhone.setText(MobileAuth.getUniquePhone());
            }

        });
    }

    @Override
    public void setLoginView(LinearLayout loginLayout, String message) {
        int screenWidth = (int) UICalculator.getWidth(this);
        if (CommonInfo.prodID.equals("CHT")) {
            loginLayout.setBackgroundColor(0xff0076c0);
        }
        else {
            loginLayout.setBackgroundResource(R.drawable.logo);
        }
        loginLayout.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f));

        ViewGroup logoFrame = new FrameLayout(this);
        int productType = CommonInfo.productType;
        if (productType == CommonInfo.VERSION_MTK || productType == CommonInfo.VERSION_CHINA || productType == CommonInfo.VERSION_ANDROID_TV || CommonInfo.prodID.equals("CHT")) {
            View logoView = new ImageView(this);
            if (CommonInfo.productType == CommonInfo.VERSION_ANDROID_TV) {
                logoView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_title_logo));
            }
            else {
                logoView.setBackgroundDrawable(getResources().getDrawable(R.drawable.logo_title));
            }
            if (CommonInfo.prodID.equals("CHT")) {
                int logoSize = (int) (screenWidth * 0.6);
                logoFrame.addView(logoView, new FrameLayout.LayoutParams(logoSize, logoSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
            else {
                double logoWidth = screenWidth * 0.6;
                logoFrame.addView(logoView, new FrameLayout.LayoutParams((int) logoWidth, (int) (logoWidth * 0.28), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            }
        }

        TextView messageView = new TextView(this);
        // The fixed ID lets other code find this view to update the login message.
        messageView.setId(LOGIN_MESSAGE_TEXT_ID);
        messageView.setTextColor(Color.WHITE);
        // The same three product IDs that get a black bottom bar get black message text.
        if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
            messageView.setTextColor(Color.BLACK);
        }
        messageView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(this, 18));
        messageView.setText(message);
        messageView.setMaxLines(4);
        logoFrame.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        loginLayout.addView(logoFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 7.0f));

        ViewGroup versionLayout = new LinearLayout(this);
        int bottomLogoWidth = (int) (screenWidth * 0.25);
        ViewGroup bottomFrame = new FrameLayout(this);
        if (CommonInfo.productType == CommonInfo.VERSION_MTK) {
            View bottomLogo = new ImageView(this);
            bottomLogo.setTag("BottomLogo");
            bottomLogo.setBackgroundResource(R.drawable.bottom_logo);
            int bottomLogoHeight = (int) (bottomLogoWidth * 0.65);
            versionLayout.addView(bottomLogo, new LinearLayout.LayoutParams(bottomLogoWidth, bottomLogoHeight));
            TextView versionText = new TextView(this);
            versionText.setTextColor(getResources().getColor(R.color.version_color));
            versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(this, 16));
            versionText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            versionText.setText(CommonInfo.getVersionCode() + "/" + CommonInfo.getVersionName());
            versionLayout.addView(versionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bottomLogoHeight));
            bottomFrame.addView(versionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        else {
            TextView versionText = new TextView(this);
            versionText.setTextColor(getResources().getColor(R.color.version_color));
            versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(this, 16));
            versionText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            versionText.setText(CommonInfo.getVersionCode() + "/" + CommonInfo.getVersionName());
            versionLayout.addView(versionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bottomFrame.addView(versionLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        }
        loginLayout.addView(bottomFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    @Override
    public void initLeftMenu() {
        if(isUseCustomLeftMenu()) {
            return;
        }

        mMenuCode = CommonUtility.getConfigProperties(this).getProperty("MENU_Code", "").split(",");
        mMenuName = CommonUtility.getConfigProperties(this).getProperty("MENU_Name", "").split(",");


        View leftMenyView = ((SimpleSideDrawer) getSimpleSideDrawer()).setLeftBehindContentView(R.layout.view_left_menu);
        leftMenyView.getLayoutParams().width = (int)(UICalculator.getWidth(this)- UICalculator.getRatioWidth(this, 48));
        DratetoTextView title = (DratetoTextView)leftMenyView.findViewById(R.id.left_menu_function_list_text);
        title.setText("功能列表");
        title.setGravity(Gravity.LEFT);
        title.setTextMargin((int) UICalculator.getRatioWidth(this,5));
        title.setTextSize(UICalculator.getRatioWidth(this, 14));
        title.setTextColor(0xff444a4d);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(this,30)));

        Button leftBtn = (Button)leftMenyView.findViewById(R.id.left_menu_left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the bottom back-stack entry is Menu, popping it inclusively returns to the
                // base screen. Any other bottom entry is popped and Menu is opened fresh; with an
                // empty stack, Menu just opens.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    String stackName =  getSupportFragmentManager().getBackStackEntryAt(0).getName();
                    if (stackName.equals("Menu")) {
                        getSupportFragmentManager().popBackStack(stackName,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    else {
                        getSupportFragmentManager().popBackStack(stackName,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Menu");
                        doFunctionEvent(bundle);
                    }
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "Menu");
                    doFunctionEvent(bundle);
                }
                 ((SimpleSideDrawer)getSimpleSideDrawer()).closeLeftSide();
            }
        });
        Button rightBtn = (Button)leftMenyView.findViewById(R.id.left_menu_right);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With more than one entry, Menu and everything above it are popped, so settings
                // open from the base.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate("Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                Bundle vBundle = new Bundle();
                vBundle.putString("FunctionType", "EventManager");
                vBundle.putString("FunctionEvent", "SystemSettingCustom");

                Bundle temp = new Bundle();
                temp.putBoolean("Back", false);

                vBundle.putBundle("Config", temp);
                doFunctionEvent(vBundle);
                ((SimpleSideDrawer)getSimpleSideDrawer()).closeLeftSide();
            }
        });

        listView = (ListView)leftMenyView.findViewById(R.id.left_menu_function_list);
        listView.setDivider(getResources().getDrawable(R.drawable.bg_sepa_hori));
        adapterLeftMenu = new AdapterLeft();
        listView.setAdapter(adapterLeftMenu);
        listView.setOnItemClickListener(itemClickListener);
    }

    public boolean isUseCustomLeftMenu() {
        return isUseCustomLeftMenu;
    }

    @Override
    public void setUseCustomLeftMenu(boolean useCustomLeftMenu) {
        this.isUseCustomLeftMenu = useCustomLeftMenu;
    }

    @Override
    public Bundle getTempAlertData() {
        return AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
    }

    /**
     * Same stack reset as the right button, then runs the code and name at the tapped position
     * through MainUtility.doMenuAction.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DratetoLogger.log(String.valueOf(MainActivity.this.getSupportFragmentManager().getBackStackEntryCount()));
            if (MainActivity.this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                MainActivity.this.getSupportFragmentManager().popBackStackImmediate("Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            MainUtility.doMenuAction(MainActivity.this, mMenuCode[position], mMenuName[position], MainActivity.this, bundle);

            ((SimpleSideDrawer)getSimpleSideDrawer()).closeLeftSide();
        }
    };

    /**
     * MenuList Adapter
     *
     */
    private class AdapterLeft extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the name list; getView reads the code list at the same
            // positions.
            if (mMenuName == null)
                return 0;
            else
                return mMenuName.length;
        }

        @Override
        public Object getItem(int position) {

            return mMenuName[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row gets its icon sized to 20 scaled units and its height to
            // 48, while a recycled row reuses the tagged holder. Codes without an icon resource
            // (-1) hide the image but keep its space.
            ViewHolder holder = null;
            View viewItem = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                viewItem = getLayoutInflater().inflate(R.layout.list_finance_v3_left_menu, parent, false);
                holder.imageView = (ImageView)viewItem.findViewById(R.id.icon);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.imageView.getLayoutParams();
                params.width = (int)UICalculator.getRatioWidth(MainActivity.this, 20);
                params.height = (int)UICalculator.getRatioWidth(MainActivity.this, 20);
                holder.imageView.setLayoutParams(params);

                holder.textView = (DratetoTextView)viewItem.findViewById(R.id.drateto_text);
                holder.textView.setGravity(Gravity.LEFT);
                AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(MainActivity.this, 48));
                viewItem.setLayoutParams(listParams);
                viewItem.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            int resId = Utility.getMainLeftMenuIconNormalResource(mMenuCode[position]);
            if (resId == -1) {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(resId);
            }

            holder.textView.setText((String)getItem(position));
            holder.textView.setTextColor(Color.WHITE);// 選單列表文字
            holder.textView.setTextSize(UICalculator.getRatioWidth(MainActivity.this, 20));
            holder.textView.invalidate();
            return viewItem;
        }
    }

    private class ViewHolder {
        private ImageView imageView;
        private DratetoTextView textView;
    }

    @Override
    public void showReloginDialog() {
        // Three choices. Exit saves the behaviour data and ends the process. Relogin drops every
        // connection except TW, clears the trade data, sets start flow 6 and runs the TP login
        // flow on the calling thread. Cancel closes the dialog.
        Properties p = CommonUtility.getMessageProperties(this);
        DialogUtility.showThreeButtonDialog(this, p.getProperty("EXIT_APP_ASK"), p.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BehaviorUtility.getInstance().saveEnd();
                BehaviorUtility.getInstance().saveBehaviorToDB();
                finish();
                System.exit(0);
            }
        }, p.getProperty("RELOGIN"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NetworkManager.getInstance().disconnectAllConnetionExceptTW();
                TradeImpl.account.ClearAllUserAndTPParametersData();
                FlowManager.getInstance().setStartFlow(6);
                TradeImpl.account.runTPLoginFlow(1, null);
            }
        }, p.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Hook called on a fresh start when IsUseCheckServerStatusMechanism is set.
     */
    public void startCheckServerStatus(Context context) {
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle bundle, Bundle extraBundle) {
        // Observer entry point for bundles from the notification receiver; they take the same path
        // as push and widget bundles.
        if (type == EnumSet.ObserverType.NOTIFICATION_RECEIVER) {
            doAction(bundle);
        }
    }

    @Override
    public void updateToPhoneDatabase(Context context, String key, String value) {
        Utility.updateToPhoneDatabase(context, key, value);

    }

    @Override
    public void updateAndSaveData(Context context, String s, String key, String value) {
        getPortfolioHelper().updateAndSaveData(context, s, key, value);

    }

    @Override
    public String getCustomStockDataV3(Context context) {
        // Returns the raw Gstk string of the custom stock data.
        String json = getPortfolioHelper().getCustomStockData(context).Gstk;
        return json;
    }

    @Override
    public String Convert9903Uto9907U(Context context, String stockstr, String GID) {
        // The list-format conversion helpers here only delegate to the cloud portfolio helper.
        return getCloudPortfolioHelper().convert9903Uto9907U(context, stockstr, GID);
    }

    @Override
    public String MLSConvert9903Uto9907U(Context context, String stockstr, String GID) {
        return getCloudPortfolioHelper().MLSConvert9903Uto9907U(context, stockstr, GID);
    }

    @Override
    public String Convert9907Dto9903D(Context context, String n79sstr, String gid) {
        return getCloudPortfolioHelper().convert9907Dto9903D(context, n79sstr, gid);
    }

    @Override
    public String MLSConvert9907Dto9903D(Context context, String n79sstr, String gid, boolean hasKey) {
        return getCloudPortfolioHelper().MLSConvert9907Dto9903D(context, n79sstr, gid, hasKey);
    }

    @Override
    public String Convert9907Dto9903D(Context context, String n79sstr, String gid, boolean hasKey) {
        return getCloudPortfolioHelper().convert9907Dto9903D(context, n79sstr, gid, hasKey);
    }

    @Override
    public String getDelStock(Context context, String ID) {
        return getPortfolioHelper().getDelStock(context, ID);
    }

    /**
     * Hook with an empty body in this class.
     */
    public void SyncBTN_Event(DratetoDialog myDialog, String listname) {

    }

    /**
     * Hook consulted only when the risk-agreement resource flag is on and the agreement is unread;
     * returning true skips the first-fragment choice in onCreate.
     */
    public boolean showFuturesAgreement() {
        return false;
    }
}
