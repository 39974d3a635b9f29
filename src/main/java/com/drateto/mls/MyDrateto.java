/*
 * Hosts the trading app's main screen and answers the many hooks that its base trading activity
 * calls. Fragment names become screen instances, and menu types become function events, dialogs,
 * external app launches or outside links, all read from configuration properties. Cloud list sync
 * requests pass through doExtraAction, which lazily builds mCloudListFunction and then posts
 * message 1 or 2 to handler, which runs the upload or download. After a login completes, the first
 * cloud download is flagged and the overseas market signing status is queried with a W7309
 * telegram. Many hooks simply return false, null or empty values.
 */
package com.drateto.mls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drateto.finance.sqlite.IPermissionCallback;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.EventCenter;
import com.drateto.function.FinanceListManagerV2;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.network.DratetoLogin;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.mls.order.MLSEoTradeFutureV2;
import com.drateto.mls.order.MLSFoTradeFutureV2;
import com.drateto.mls.order.MLSFoTradeOptionV2;
import com.drateto.mls.order.MLSGoTradeV2;
import com.drateto.mls.order.MLSOddLotTrade;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.mls.otp.DoubleAuthHelper;
import com.drateto.mls.otp.FragmentWithBackPressed;
import com.drateto.mls.otp.MLSPersonalInfo;
import com.drateto.mls.otp.MLS_OTPAuth;
import com.drateto.mls.portfolio.MLSCloudListFunction;
import com.drateto.mls.portfolio.MyCloudPortfolioHelper;
import com.drateto.mls.portfolio.MyPortfolioHelper;
import com.drateto.mls.speedorder.F3087;
import com.drateto.mls.speedorder.MyFuturesSpeedOrder;
import com.drateto.mls.speedorder.MyOptionSpeedOrder;
import com.drateto.mls.speedorder.MySpeedOrderPreference;
import com.drateto.mls.speedorder.MyStockSpeedOrder;
import com.drateto.mls.widget.MLSTPLoginDialog;
import com.drateto.mls.widget.WebCameraHelper;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IUpLoadPicture;
import com.drateto.securities.model.MyForwardOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.IChangePwd;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.speedorder.ISpeedOrder;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.SecuritiesMenuHelper;
import com.drateto.securities.utility.TPParameters;
import com.drateto.security.Certs;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountEditor;
import com.drateto.trade.account.AccountManager;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.helper.ActivePopMsgHelper;
import com.drateto.trade.helper.FinanceSwitcher;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.view.FingerTouch;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.IExtraCallBack;
import com.drateto.variable.object.trade.IDratetoLoginListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.ITradeOrder;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The class takes part in several roles at once: trade main activity, cloud list host, active pop
 * message listener, login listener, order hooks, forward order target and speed order parser
 * factory.
 */
public class MyDrateto extends TradeMainActivity implements ITradeDrateto, ITradeCloud, IActivePopMsgListener,
                IDratetoLoginListener, ITradeOrder, MyForwardOrder, ISpeedOrder {

    /**
     * Stays null until getCloudPortfolioHelper first runs. doExtraAction also reaches it through
     * that getter, so it is built on demand there too.
     */
    private ICloudPortfolioHelper cloudPortfolioHelper;
    /**
     * Created only inside doExtraAction for the Edit and MlsDownload types. handler messages 1 and
     * 2 are sent only after that assignment, and onCustomizeCloudUpload dereferences it directly.
     */
    private MLSCloudListFunction mCloudListFunction;
    /**
     * Built in onCreate after super.onCreate. The same instance is handed to MLS_OTPAuth and
     * returned as the CA order status, the CA order callback and the TP login action, so all of
     * these share one object.
     */
    private DoubleAuthHelper doubleAuthHelper;
    /**
     * This is true only between onDratetoLoginComplete and the next download handled in handler.
     */
    private boolean DratetoLoginCloudListDownload = false;
    private IPortfolioHelper portfolioHelper;
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Static, so the value assigned in getTPLoginDialog is shared by every instance of this
     * activity, and the last dialog created wins.
     */
    public static TPLoginInfo tpLogininfo;
    private ITPLoginHelper itlHelper;
    /**
     * Holds whatever getCustomFragment last returned, null included. onBackPressed consults it to
     * decide whether the default back handling runs.
     */
    private Fragment mls_fragment;

    @Override
    public Bundle getPluginConfig(String fragmentName) {
        // No fragment gets a plugin config here; every name yields null.
        return null;
    }

    @Override
    public Fragment getCustomMenu() {
        return new MLSMenu();
    }

    @Override
    public Intent getMainIntent() {
        return new Intent(MyDrateto.this, MyDrateto.class);
    }

    @Override
    public Fragment getCustomFragment(String fragmentName) {
        // Names are matched exactly, except StockSpeedOrder, which ignores case. An unrecognised
        // name leaves the result null, and a null name throws, because equals is called on it.
        Fragment mlsFragment = null;
        // Two names, MENU_MLS and SecArea, share the MLS_Area screen. Likewise, three names below
        // share MLSWebService.
        if (fragmentName.equals("MENU_MLS") || fragmentName.equals("SecArea")) {
            mlsFragment = new MLS_Area();
        } else if (fragmentName.equals("MENU_CMONEY")) {
            mlsFragment = new CMONEY();
        } else if (fragmentName.equals("FO_Order_Future")) {
            mlsFragment = new MLSFoTradeFutureV2();
        } else if (fragmentName.equals("FO_Order_Option")) {
            mlsFragment = new MLSFoTradeOptionV2();
        } else if (fragmentName.equals("SO_Order")) {
            mlsFragment = new MLSSoTradeV2();
        } else if (fragmentName.equals("ODDLOT_Order")) {
            mlsFragment = new MLSOddLotTrade();
        } else if (fragmentName.equals("MENU_MLSnew") || fragmentName.equals("MLSBB") || fragmentName.equals("MENU_SMART_ORDER")) {
            mlsFragment = new MLSWebService();
        } else if (fragmentName.equals("Accounts")) {
            mlsFragment = new MLSAccountsV2UsingOneListView();
        } else if (fragmentName.equals("AddCustomList")) {
            mlsFragment = new MLSAddCustomList();
        } else if (fragmentName.equals("FinanceListManager")) {
            mlsFragment = new MLSFinanceListManagerV2();
        } else if (fragmentName.equals("FinanceListEditManager")) {
            mlsFragment = new MyFinanceListEditManager();
        } else if (fragmentName.equals("DratetoChannel")) {
            mlsFragment = new MLS_DratetoChannel();
        } else if (fragmentName.equals("MENU_US_MERGE")) {
            mlsFragment = new MLSTypeQuoteUSMerge();
        } else if (fragmentName.equals("MENU_DECISION_SMART_CHOOSE")) {
            mlsFragment = new MLSDecisionAndSmartChoose();
        } else if (fragmentName.equals("FuturesSpeedOrder")) {
            mlsFragment = new MyFuturesSpeedOrder();
        } else if (fragmentName.equals("OptionSpeedOrder")) {
            mlsFragment = new MyOptionSpeedOrder();
        } else if (fragmentName.equalsIgnoreCase("StockSpeedOrder")) {
            mlsFragment = new MyStockSpeedOrder();
        } else if (fragmentName.equals("EO_Order_Future")) {
            mlsFragment = new MLSEoTradeFutureV2();
        } else if (fragmentName.equals("SubBrokerageOrder")) {
            mlsFragment = new MLSSubBrokerageOrder();
        } else if (fragmentName.equals("GO_Order")) {
            mlsFragment = new MLSGoTradeV2();
        } else if (fragmentName.equals("OTPAuth")) {
            // The OTP screen receives the shared doubleAuthHelper, so it sees the same state that
            // the CA order hooks return. If this runs before onCreate has set the field, it
            // receives null.
            mlsFragment = new MLS_OTPAuth(doubleAuthHelper);
        } else if (fragmentName.equals("PersonalInfo")) {
            mlsFragment = new MLSPersonalInfo();
        } else if (fragmentName.equals("FingerTouch")) {
            mlsFragment = new FingerTouch();
        } else if (fragmentName.equals("TypeQuoteFrame")) {
            mlsFragment = new MLSTypeQuoteFrame();
        } else if (fragmentName.equals("SECURITIES_NOTIFICATION")) {
            mlsFragment = new MySecuritiesWebView();
        } else if (fragmentName.equals("SpeedOrderPreference")) {
            mlsFragment = new MySpeedOrderPreference();
        } else if (fragmentName.equals("MLS_Web")) {
            mlsFragment = new MLSWebClub();
        } else if (fragmentName.equals("AccountsDetail")) {
            mlsFragment = new MLS_AccountsDetail();
        } else if (fragmentName.equals("OverSeaMenu")) {
            mlsFragment = new MLSOverSeaMenu();
        } else if (fragmentName.equals("OverSeaSubMenu")) {
            mlsFragment = new MLSOverSeaSubMenu();
        }
        // The field is assigned even when nothing matched. An unknown name therefore clears the
        // fragment that onBackPressed checks.
        mls_fragment = mlsFragment;
        return mlsFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base activity handles the result first. Every result, whatever its request code, is
        // then also passed to the WebCameraHelper singleton.
        super.onActivityResult(requestCode, resultCode, intent);
        WebCameraHelper.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onOfficialCloudDownloadFailed(int errorCode, int cloudType, String cloudGroupName, ICloudSyncListener callback) {
        // Official cloud download failures are not handled here.
        return false;
    }

    @Override
    public boolean onCustomizeCloudDownload(String cloudGroupName, ICloudSyncListener callback) {
        return false;
    }

    @Override
    public boolean onCustomizeCloudUpload(String cloudGroupName, boolean isDeait, ICloudSyncListener callback) {
        // Uploads always report as handled. The call needs mCloudListFunction to exist, which
        // happens once doExtraAction has run for Edit or MlsDownload.
        mCloudListFunction.MLSCloudListUpload(cloudGroupName, isDeait);
        return true;
    }

    @Override
    public void doActivePopMsgEvent(Activity act, ActiveMessage msg) {
        // The pop message is attached to the activity_root view of this activity's layout.
        ActivePopMsgHelper.doActivePopMsgEvent(act, findViewById(R.id.activity_root), msg);
    }

    @Override
    public boolean doMenuAction(String menuType, String headerName, Bundle argument) {
        // Only the SEC_ prefix, MENU_STOCKDOG and the MENU_CALLAPP prefix return true directly.
        // Every other branch, handled or not, falls through to the sync-button check and returns
        // false.
        Bundle bData = new Bundle();
        // Branch order matters. The exact MENU_MLS and MENU_MLSnew checks come before the
        // startsWith("MENU_MLS") branch, so only other names such as "MENU_MLS3" reach that prefix
        // branch.
        if (menuType.equals("MENU_MLS")) {
            bData.putString("FunctionType", "EventManager");
            bData.putString("FunctionEvent", "MENU_MLS");
            bData.putString("HeaderName", headerName);
            doFunctionEvent(bData);
        } else if (menuType.startsWith("SEC_")) {
            // For example, "SEC_LINKOUT_ABC" splits into ["SEC", "LINKOUT", "ABC"], and "ABC"
            // becomes the link code. A code containing an underscore keeps only its first piece,
            // and fewer than three parts do nothing, although the branch still returns true.
            String[] e = menuType.split("_");
            if (e.length > 2) {
                // The action word is upper-cased before comparing, so "SEC_linkout_X" behaves like
                // "SEC_LINKOUT_X". Any other action word is ignored.
                if (e[1].toUpperCase().equals("LINKOUT")) {
                    this.LinkOut(e[2]);
                } else if (e[1].toUpperCase().equals("CALLAPP")) {
                    this.callExternalApp(headerName, e[2]);
                }
            }
            return true;
        } else if (menuType.equals("MENU_STOCKDOG")) {
            Properties prop = CommonUtility.getConfigProperties(this);

            // If the property is missing, mode becomes "99", so the declaration dialog is shown
            // every time.
            String key_Declaration_Mode = "StockDog_Declaration_Mode";
            String mode;
            if (prop.containsKey(key_Declaration_Mode)) {
                mode = prop.getProperty(key_Declaration_Mode, "99"); // 0: no notice, 1: notice once, otherwise: notice every time
            } else {
                mode = "99";
            }
            if (mode.equals("0")) {
                this.changeStockDog(headerName, argument);
            } else if (mode.equals("1")) {
                // In mode 1, the in-memory flag is set only when the user agrees in
                // showStockDogDeclaration. After that first agreement, the screen opens directly.
                if (com.drateto.securities.object.Properties.getInstance().hasShowStockDogDeclaration) {
                    this.changeStockDog(headerName, argument);
                } else {
                    this.showStockDogDeclaration(headerName, argument);
                }
            } else {
                this.showStockDogDeclaration(headerName, argument);
            }
            return true;
        } else if (menuType.equals("MENU_CMONEY")) {
            bData.putString("FunctionType", "EventManager");
            bData.putString("FunctionEvent", "MENU_CMONEY");
            bData.putString("HeaderName", "CMONEY");
            doFunctionEvent(bData);
        } else if (menuType.equals("MENU_MLSnew")) {
            showMLSWebServiceDialog("to.index", "e櫃台", false, null);
        } else if (menuType.equals("MENU_SMART_ORDER")) {
            showMLSWebServiceDialog("smart_order", "雲端條件單", false, null);
        } else if (menuType.startsWith("MENU_MLS")) {
            // Only the last character of the menu type is passed on. For example, "MENU_MLS7"
            // passes "7".
            SecuritiesMenuHelper.ShowMLS(this, menuType.substring(menuType.length() - 1, menuType.length()));
        } else if (menuType.equals("MENU_INVEST")) {
            Properties p = CommonUtility.getConfigProperties(this);
            // The URL comes from the config key formed by appending _URL, so MENU_INVEST reads
            // MENU_INVEST_URL, which may be null if undefined.
            SecuritiesMenuHelper.UrlMLS(this, menuType, p.getProperty(menuType + "_URL"));
        } else if (menuType.equals("MENU_US_MERGE")) {
            bData.putString("FunctionType", "EventManager");
            bData.putString("FunctionEvent", "MENU_US_MERGE");
            doFunctionEvent(bData);
        } else if (menuType.equals("MENU_DECISION_SMART_CHOOSE")) {
            bData.putString("FunctionType", "EventManager");
            bData.putString("FunctionEvent", "MENU_DECISION_SMART_CHOOSE");
            doFunctionEvent(bData);
        } else if (menuType.equals("MENU_SPEEDORDER")) {
            // The configured speed order market value is passed to the inherited
            // showSpeedOrderDialog.
            showSpeedOrderDialog(com.drateto.securities.object.Properties.getInstance().speedOrderMarket);
        } else if (menuType.equals("MENU_IWINGO")) {
            // The finance item is cast to a String array, and its first element is used as the
            // address.
            String url = ((String[]) TPLibAdapter.getInstance().TLHelper.getFinanceItem("MLS_IWINGO_URL"))[0];
            openWebpage(url);
        } else if (menuType.startsWith("MENU_CALLAPP")) {
            Properties p = CommonUtility.getConfigProperties(this);
            String param = null;
            // The exact menu type key is tried before the same key with _URI appended. If both are
            // missing or empty, an alert is shown instead of launching anything.
            if (p.containsKey(menuType)) {
                param = p.getProperty(menuType);
            } else if (p.containsKey(menuType + "_URI")) {
                param = p.getProperty(menuType + "_URI");
            }
            if (!TextUtils.isEmpty(param)) {
                SecuritiesMenuHelper.OpenAPP(this, menuType, headerName, param, false, "", "");
            } else {
                DialogUtility.showSimpleAlertDialog(this, "未定義應用程式id,無法開啟應用程式!").show();
            }
            return true;
        }
        // This check is reached only by branches that did not return early. It sets the static
        // showSyncBTN flag when the account is not multi-securities and func9903 is non-zero, and
        // it never resets the flag to false.
        if (!ACCInfo.getInstance().isMultiSecurities() && TPParameters.getInstance().getFunc9903() != 0) {
            FinanceListManagerV2.showSyncBTN = true;
        }
        return false;
    }

    @Override
    public boolean callApp() {
        // Scheme launches are handled only when the start flow value is 6. Any other flow returns
        // false without touching the intent.
        if (FlowManager.getInstance().getStartFlow() != 6) {
            return false;
        }
        String DratetoAction = null;
        if (getIntent() != null && getIntent().getScheme() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            // The raw intent URI is converted by the account utility. The converted string is
            // stored as the login origin and in ACCInfo, both as the call-app parameter and
            // alongside the extracted action code.
            String SchemeData = TradeImpl.account.getAccountUtilitySetIntentData(uri);

            AppInfo.dratetoLoginOrigin = SchemeData;

            Uri parseSchemeDataUri = Uri.parse(SchemeData);
            // getQueryParameter returns null when the parameter is absent, which leads to the
            // false result below.
            DratetoAction = parseSchemeDataUri.getQueryParameter("DratetoAction");
            ACCInfo.getInstance().seturlcallappCode(DratetoAction);
            ACCInfo.getInstance().seturlcallappPARAM(SchemeData);
            // Clearing the data makes a later call on the same intent skip this block.
            getIntent().setData(null);
        }
        // True is returned only when the scheme data carried a DratetoAction parameter. Intent data
        // without one is still cleared above but reported as not handled.
        if (!TextUtils.isEmpty(DratetoAction)) {
            // The TP login helper is told to act on the call-app parameter that was just stored in
            // ACCInfo.
            TPLibAdapter.getInstance(MyDrateto.this).getTpLoginHelper().urlcallappPARAM();

            return true;
        }
        return false;
    }

    @Override
    public boolean doSecuritiesAction(String action, String actionValue, Object extraData) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FinanceSwitcher and Certs are set up before the base onCreate runs, so they are ready
        // for anything the base activity does during its own creation.
        FinanceSwitcher.init(MyDrateto.this);
        Certs.build(MyDrateto.this);

        super.onCreate(savedInstanceState);

        // doubleAuthHelper is null until this line. Hooks that return it, or
        // getCustomFragment("OTPAuth"), give null if they are called earlier.
        doubleAuthHelper = new DoubleAuthHelper(MyDrateto.this);
    }

    /**
     * The handler is created without an explicit Looper, so it binds to the looper of the thread
     * that constructs the activity. Messages 1 and 2 carry cloud upload and download requests from
     * doExtraAction, and MLStcash carries a Bundle from doAction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is sent only for the Edit action type.
                    mCloudListFunction.CloudListUpload();
                    break;

                case 2:
                    // Only onDratetoLoginComplete sets the flag, and it is cleared here. So exactly
                    // the first download after a login passes false, and every other download
                    // passes true.
                    if (DratetoLoginCloudListDownload) {
                        DratetoLoginCloudListDownload = false;
                        mCloudListFunction.MLSCloudListDownload(false);
                    } else {
                        mCloudListFunction.MLSCloudListDownload(true);
                    }
                    break;

                case MLStcash:
                    // msg.obj is always the arguments Bundle that doAction passed in.
                    Bundle data = (Bundle) msg.obj;
                    // LOGIN defaults to true when absent. A login-required request needs status 2
                    // or higher, and other requests need status 1 or higher.
                    if (data.getBoolean("LOGIN", true)) {
                        if (CommonInfo.getStatus() >= 2) {
                            // The web service dialog opens first, and then a Menu event is fired
                            // to return the main screen to the menu.
                            showMLSWebServiceDialog("menu_banner", ACCInfo.getInstance().getMessageWithDefaultString("MLStcash", "策略當沖"), true, data);
                            Bundle bData = new Bundle();
                            bData.putString("FunctionType", "EventManager");
                            bData.putString("FunctionEvent", "Menu");
                            doFunctionEvent(bData);
                        } else {
                            // When status is too low, the request is parked under ALERT_TEMP_DATA.
                            // Only in the login case is BackToMenu added. For example, a bundle
                            // without LOGIN at status 1 is stored with BackToMenu true.
                            data.putBoolean("BackToMenu", true);
                            AppInfo.info.putBundle(AppInfoKey.ALERT_TEMP_DATA, data);
                        }
                    } else {
                        if (CommonInfo.getStatus() >= 1) {
                            showMLSWebServiceDialog("menu_banner", ACCInfo.getInstance().getMessageWithDefaultString("MLStcash", "策略當沖"), true, data);
                            Bundle bData = new Bundle();
                            bData.putString("FunctionType", "EventManager");
                            bData.putString("FunctionEvent", "Menu");
                            doFunctionEvent(bData);
                        } else {
                            // For a non-login request at status 0, the bundle is parked unchanged,
                            // without BackToMenu.
                            AppInfo.info.putBundle(AppInfoKey.ALERT_TEMP_DATA, data);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void doCheckCASuccessAction() {

    }

    public void reLogin() {

        // The account data reset and the charge lookup run on a background thread. The fragment
        // switch and logout are then posted back to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                TradeImpl.account.ClearAllUserAndTPParametersData();

                // The stored charge string is parsed as an int. A missing or non-numeric value
                // makes the parse throw, and the charge falls back to 0.
                String charge = DBUtility.loadData(MyDrateto.this, "charge");

                try {
                    int c = Integer.parseInt(charge);
                    TeleCharge.setCharge(c);
                } catch (Exception e) {
                    TeleCharge.setCharge(0);
                }

                MyDrateto.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bData = new Bundle();
                        bData.putBoolean("Back", false);
                        // startFlow 5 and Back false go to the login manager screen that replaces
                        // the content frame.
                        bData.putInt("startFlow", 5);
                        // The declaration wait flag is cleared before switching to the login
                        // manager.
                        AppInfo.isWaitForDeclaration = false;
                        EventCenter.changeFragment(MyDrateto.this, MyDrateto.this.getSupportFragmentManager(),
                                        EnumSet.EventType.LOGIN_MANAGER, bData, R.id.content_frame);
                        // Trade logout is requested after the fragment change has been issued.
                        TPLibAdapter.getInstance(MyDrateto.this).tradeLogout();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFinishUserFinanceListAction(Bundle data) {
    }

    @Override
    public boolean onStartUserFinanceListAction(Bundle data) {
        return false;
    }

    @Override
    public String getCustomEncodeID(String id) {
        return null;
    }

    @Override
    public String getCustomEncodeACC() {
        return null;
    }

    @Override
    public void doAction(Bundle arguments) {
        // The base class handles the arguments first. Only an EventType of MLStcash is routed on
        // to the handler here.
        super.doAction(arguments);
        if (arguments != null) {
            String eventType = arguments.getString("EventType");
            if (eventType != null) {
                if (eventType.equals("MLStcash")) {
                    // The arguments Bundle travels as msg.obj, which the MLStcash case casts back
                    // to a Bundle.
                    handler.sendMessage(handler.obtainMessage(MLStcash, arguments));
                }
            }
        }
    }

    private void callExternalApp(String strPackageName) {
        try {
            // When the package has no launch intent, or the launch throws
            // ActivityNotFoundException, control falls through to open the package's store page
            // instead.
            Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
            if (intent != null) {
                startActivity(intent);
                return;
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
        // The package name is appended to the store details address and opened with ACTION_VIEW.
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=".concat(strPackageName)));
        startActivity(storeIntent);
    }

    private void callExternalApp(String headerName, String Code) {
        // Sec_CallApp_Code and Sec_CallApp_Name are comma lists paired by index. For example,
        // codes "A,B" and names "pkg.a,pkg.b" with code B give pos 1 and launch pkg.b.
        Properties prop = CommonUtility.getConfigProperties(this);
        String s_code = prop.getProperty("Sec_CallApp_Code");
        String s_name = prop.getProperty("Sec_CallApp_Name");
        final String[] e_code = s_code.split(",");
        String[] e_name = s_name.split(",");
        int pos = -1;
        for (int i = 0; i < e_code.length; i++) {
            if (e_code[i].equals(Code)) {
                // A matching code whose index has no paired name is skipped. If no usable pair is
                // found, pos stays -1 and nothing happens.
                if (e_name.length > i) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos != -1) {
            final String strPackageName = e_name[pos];
            // The SIGNONLINE code asks for confirmation first. Cancel closes the dialog without
            // launching, and confirm launches the paired package.
            if (e_code[pos].equals("SIGNONLINE")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyDrateto.this);
                builder.setTitle("切換確認");
                builder.setMessage("線上簽署功能請至範例證券App");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callExternalApp(strPackageName);
                    }
                });
                builder.show();
            } else {
                callExternalApp(strPackageName);
            }
        }
    }

    private void changeStockDog(String headerName, Bundle argument) {
        // The caller's argument Bundle is itself modified: Title and Code are written into it
        // before it is nested under Config. A null argument would throw here.
        Bundle bData = new Bundle();
        bData.putString("FunctionType", "EventManager");
        bData.putString("FunctionEvent", "StockDog");
        argument.putString("Title", headerName);
        argument.putString("Code", "STOCK_DOG");
        bData.putBundle("Config", argument);
        doFunctionEvent(bData);
    }

    private void LinkOut(final String LinkCode) {
        Properties config = CommonUtility.getConfigProperties(this);
        Properties mes = CommonUtility.getMessageProperties(this);
        // The charge prompt appears only when ShowChargeAlert is exactly "Y" and TeleCharge says a
        // prompt is due. Every other combination links straight away.
        if (config.containsKey("ShowChargeAlert")) { // 時間到提示電信認證彈窗開啟設定
            if (config.getProperty("ShowChargeAlert").equals("Y")) {
                if (TeleCharge.isPromptCharge()) { //時間到電信認證彈窗顯示旗標
                    AlertDialog chargeDialog = DialogUtility.showTwoButtonAlertDialog(this, android.R.drawable.ic_dialog_alert,
                                    mes.getProperty("MSG_NOTIFICATION"), mes.getProperty("TO_SAY_CHARGE"),
                                    mes.getProperty("OK"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the charge prompt continues to the same
                                            // doLinking call that the other branches make
                                            // directly.
                                            doLinking(LinkCode);
                                        }
                                    }, mes.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    chargeDialog.show();
                } else {
                    doLinking(LinkCode);
                }
            } else {
                doLinking(LinkCode);
            }
        } else {
            doLinking(LinkCode);
        }
    }

    private void doLinking(String LinkCode) {
        // Sec_Link_Code and Sec_Link_Name are index-paired comma lists, as in callExternalApp. The
        // first code that has a paired entry is opened as a URI with ACTION_VIEW, and the loop
        // stops there.
        Properties prop = CommonUtility.getConfigProperties(this);
        String s_code = prop.getProperty("Sec_Link_Code");
        String s_name = prop.getProperty("Sec_Link_Name");
        String[] e_code = s_code.split(",");
        String[] e_name = s_name.split(",");
        boolean isLinking = false;
        for (int i = 0; i < e_code.length; i++) {
            if (e_code[i].equals(LinkCode)) {
                if (e_name.length > i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(e_name[i]));
                    startActivity(intent);
                    isLinking = true;
                    break;
                }
            }
        }
        // isLinking stays false when no code matched, or when every match lacked a paired name
        // entry.
        if (!isLinking) {
            DialogUtility.showSimpleAlertDialog(this, "無此連結!");
        }
    }

    private void openWebpage(String url) {
        // Any exception from parsing or starting the activity is caught, and the toast names the
        // address, or "unknown" when it is empty.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtility.showMessage(this, "無法開啟服務連結" + (TextUtils.isEmpty(url) ? "unknown" : url));
        }
    }

    /**
     * The value 3 keeps this message code apart from the cloud upload code 1 and download code 2
     * in handler. doAction uses the same constant as the message's what value.
     */
    private final int MLStcash = 3;

    @SuppressWarnings("ConstantConditions")
    private void showMLSWebServiceDialog(String event, String title, Boolean needTPLogin, Bundle data) {
        MLSWebServiceDialog dialog = new MLSWebServiceDialog(this, event, title, needTPLogin, data);
        // The back key only dismisses this dialog and consumes the event. Other keys are left to
        // default handling.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The dialog is stored in WebCameraHelper's myDialog field before it is shown.
        WebCameraHelper.getInstance().myDialog = dialog;
        dialog.show();
    }

    @Override
    public boolean checkPlugable(String pluginName) {
        return false;
    }


    @Override
    public boolean onCustomizeCallbackAction(Bundle bData) {
        return false;
    }

    @Override
    public boolean showFakeAppValidate() {
        return false;
    }

    @Override
    public void callSales() {
    }

    @Override
    public void callTAZ() {
    }

    @Override
    public void onDratetoLoginCompleteNoIntoMenu() {
        // After a login that is not meant to enter the menu, this still calls
        // DratetoLogin.gointoMenu.
        DratetoLogin.gointoMenu();
    }

    @Override
    public boolean isCustomLogin() {
        return false;
    }

    @Override
    public Bundle onStartSendSysLogin(Bundle data) {
        return null;
    }

    @Override
    public void onDratetoLoginComplete(Bundle data) {
        // The flag is set on the new thread before doExtraAction posts message 2. The handler then
        // reads true and passes false for this first post-login download. The signing status check
        // below starts without waiting for that thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DratetoLoginCloudListDownload = true;
                // An empty group name is allowed, because doExtraAction skips the capital-letter
                // check for MlsDownload. The null listener is stored on mCloudListFunction.
                doExtraAction("", ICloudSyncListener.ActionType.MlsDownload, null);
            }
        }).start();

        checkOsfSigningStatus();
    }

    @Override
    public boolean AddMultiAccountSuccess(AccountEditor accountEditor) {
        return false;
    }

    @Override
    public void CheckWatchAccountDoesNotMatchWithPhone(String account) {
    }

    @Override
    public boolean LoginMultiAccountSuccess(AccountManager accountManager, int selectFgQryItem) {
        return false;
    }

    @Override
    public void setPriceClickListenerByDratetoTextView(View v, STKItem item, String type, int formatType) {
    }

    @Override
    public boolean customizedNotSupportPrompt(String moduleID, String moduleName, ForwardId forwardId) {
        return false;
    }

    @Override
    public boolean customizedNotSupportPrompt(String moduleID, String moduleName) {
        return false;
    }

    @Override
    public boolean customizeTransactionView(View view, String[] columns, STKItem item, Object extraData, int position) {
        return false;
    }

    @Override
    public void setOrderMsgToActivePopMsg(String message) {
        // As with doActivePopMsgEvent, the order message is attached to the activity_root view.
        ActivePopMsgHelper.setOrderMsgToActivePopMsg(this, findViewById(R.id.activity_root), message);
    }

    @Override
    public void setUploadPicture(IUpLoadPicture upLoadPicture) {
    }

    @Override
    public void forwardAccountDetail(String Account, int CreditType, String Exchange) {
        // The account, credit type and exchange are passed through unchanged to a helper bound to
        // this activity.
        AccountDetailHelper.create(MyDrateto.this)
                .forward(Account, CreditType, Exchange);
    }

    @Override
    protected void applyScreenshotPolicy() {
        // The preference is loaded before it is read. A missing key or a stored false both keep
        // screenshots blocked, so only an explicit true clears FLAG_SECURE.
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(this);
        sharePreferenceManager.loadPreference();

        boolean screenShotEnable = false;
        if (sharePreferenceManager.contains(SharePreferenceKey.SCREENSHOT)) {
            screenShotEnable = sharePreferenceManager.getBoolean(SharePreferenceKey.SCREENSHOT, false);
        }

        if (screenShotEnable) {
            // allow screen shot
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // disable screen shot
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void showSigningDialog() {
        // The dialog cannot be cancelled by touch or back. The only ways out are the positive
        // button, which opens the same to.index web service as MENU_MLSnew, or the negative
        // button, which dismisses.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MyDrateto.this);
        builder.setMessage("您尚未簽署國外交易所行情訂閱聲明書(期貨-CME Group市場數據訂閱戶附錄聲明書)")
                .setPositiveButton("前往簽署", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMLSWebServiceDialog("to.index", "e櫃台", false, null);
                    }
                })
                .setNegativeButton("離開", (dialog1, which) -> dialog1.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    private void showStockDogDeclaration(String headerName, Bundle argument) {
        // Agreeing sets the in-memory hasShowStockDogDeclaration flag, which mode 1 in
        // doMenuAction checks, and then opens the screen. Disagreeing only dismisses.
        final String title = ACCInfo.getInstance().getMessage("STOCK_DOG_DECLARATION_TITLE");
        final String notice = ACCInfo.getInstance().getMessage("STOCK_DOG_DECLARATION");
        final String ok = ACCInfo.getInstance().getMessage("BTN_AGREE", "同意");
        final String fail = ACCInfo.getInstance().getMessage("BTN_DISAGREE", "不同意");

        AlertDialog dialog = DialogUtility.showTwoButtonAlertDialog(this, title, notice, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                com.drateto.securities.object.Properties.getInstance().hasShowStockDogDeclaration = true;
                changeStockDog(headerName, argument);
            }
        }, fail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void checkOsfSigningStatus() {
        // Only the user at index 0 is checked. With no user, the check ends without sending
        // anything.
        final UserInfo user = UserGroup.getInstance().getUser(0);

        if (user == null) {
            return;
        }

        // The W7309 request is built from the user, a "G:" tag made of the TP product id followed
        // by the simple SN, the device IMEI, the margin value and the user id.
        String telegram = TPTelegram.W7309(user,
                "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN(),
                PhoneInfo.imei,
                CommonInfo.margin,
                user.getID());

        // The request goes to TP_SERVER. Timeouts and unsuccessful replies leave the signing
        // status unchecked and show nothing.
        PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), telegram, new ICallback() {
            @Override
            public void callback(final TelegramData data) {
                if (data.isSuccess()) {
                    // Parsing and the dialog are posted to the main looper, because the callback
                    // may arrive on another thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        TPParse.parseTelegram(getApplicationContext(), data);
                        // The reply is parsed first, which is what fills the user's per-market
                        // signing map. The dialog appears at most once, even if several markets
                        // are blank.
                        for (String signingStatus : user.getOsfMarketSigningStatus().values()) {
                            // A value of only spaces counts as unsigned. For example, " " shows
                            // the dialog while "Y" does not.
                            if (signingStatus.trim().isEmpty()) {
                                showSigningDialog();
                                break;
                            }
                        }
                    });
                }
            }

            @Override
            public void callbackTimeout() {

            }
        });
    }

    @Override
    public WTmsgParserItem createParser(String tableName) {
        // Only the F3087 table has a custom parser. Every other table name yields null.
        if (tableName.equals("F3087")) return new F3087();
        return null;
    }

    @Override
    public boolean order(Context context, STKItem item, int type, String input) {
        return false;
    }

    @Override
    public boolean order(Context context, STKItem item, int type, String input, boolean enable_speed) {
        return false;
    }

    @Override
    public BaseTrade newOrderCustomizeOrderFragment(EnumSet.EventType eventType) {
        return null;
    }

    @Override
    public boolean hasOsfOrderPermission(String market) {
        // The overseas order permission check is delegated to the shared order implementation for
        // the given market.
        return TradeImpl.order.hasOsfOrderPermission(market);
    }


    @Override
    public boolean isSupportOrder(STKItem mStock) {
        return false;
    }

    @Override
    public boolean isIgnoreCheckVolume(String market, boolean firstFlag, boolean secondFlag, STKItem item) {
        return false;
    }

    @Override
    public List<String> getOrderDialogMenu() {
        // Items are built in a fixed order: the official order items, then the speed order label
        // when it is enabled with a market greater than 0, then TLIST items, then non-order items.
        ArrayList<String> menu = TradeUtility.getOfficialOrderMenu(this);


        if (com.drateto.securities.object.Properties.getInstance().enableSpeedOrder
                    && com.drateto.securities.object.Properties.getInstance().speedOrderMarket > 0) {
            menu.add(com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("SPEEDORDER_ORDER_STRING", "閃電下單"));
        }

        menu = TradeUtility.appendTLISTMenu(this, menu);
        menu = TradeUtility.appendNonOrderMenu(this, menu);

        return menu;
    }

    @Override
    public void actionOrder(IFunction handler, Activity activity, int position) {
        // The position indexes TradeUtility.getOrderMenu rather than the list built in
        // getOrderDialogMenu. Only an entry whose text equals the speed order label triggers an
        // action.
        String[] menu = TradeUtility.getOrderMenu(this);
        if (menu[position].equals(com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("SPEEDORDER_ORDER_STRING", "閃電下單"))) {
            showSpeedOrderDialog(com.drateto.securities.object.Properties.getInstance().speedOrderMarket);
        }
    }

    @Override
    public String[] getGOOrderStr(STKItem targetItem, String KindNo, String DailyNo, String YNRefNo) {
        return new String[0];
    }

    @Override
    public boolean onForwardOrderPage(String forwardType, Bundle data) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {

        switch (requestCode) {
            // Permission results carrying the WebCameraHelper request code go only to that helper.
            // All others go to the base activity.
            case WebCameraHelper.TYPE_REQUEST_PERMISSION: // request code handled by WebCameraHelper
                WebCameraHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public Dialog getCustomViewDialog() {
        // This supplies the password unlock dialog, and the back key dismisses it and consumes the
        // event.
        Dialog dialog = new MLSPassWordUnlockDialog(MyDrateto.this);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public Fragment getCustomFragmentByEventType(EnumSet.EventType eventType) {
        return null;
    }

    @Override
    public EnumSet.EventType getCustomFragmentEventType(String customMenuSyntax) {
        // The exact name "Menu" maps to the MENU event type. Anything else is resolved by the base
        // class.
        if (customMenuSyntax.equals("Menu")) {
            return EnumSet.EventType.MENU;
        }

        return super.getCustomFragmentEventType(customMenuSyntax);
    }

    @Override
    public void uploadCustomStocks(String customName, String customData) {
    }

    @Override
    public int getMaxGroupNameLength(Activity act) {
        // The limit defaults to 5. A non-numeric MAX_SEC_EDITABLE_NAME_LENGTH message is caught,
        // and the default is kept.
        int maxLength = 5;
        try {
            maxLength = Integer.parseInt(ACCInfo.getInstance().getMessageWithDefaultString("MAX_SEC_EDITABLE_NAME_LENGTH", "5"));
        } catch (NumberFormatException exp) {

        }
        return maxLength;
    }

    @Override
    public ITradeMyStockList getMyStockList(ITradeNotification notification) {
        // FinanceSwitcher builds the stock list helper, passing this activity and the caller's
        // notification through.
        return FinanceSwitcher.createMyStockListHelper(this, notification);
    }

    @Override
    public ArrayList<String> filterCustomGroup(ArrayList<String> groupList, STKItem item) {
        ArrayList<String> filteredList = new ArrayList<>();
        // Market types "01" and "02" drop only numeric ids. Any other type, including an empty
        // one, also drops ids made of A and B letters. item null would throw here.
        if (!TextUtils.isEmpty(item.marketType)
                && (TextUtils.equals(item.marketType, "01") || TextUtils.equals(item.marketType, "02"))) {
            // drop numeric group ids
            for (int i = 0; i < groupList.size(); i++) {
                String groupId = groupList.get(i);
                // The pattern needs a leading 1-9, so "12" and "105" are dropped while "0" and
                // "012" are kept.
                if (!groupId.matches("^[1-9]+\\d*$")) {
                    filteredList.add(groupId);
                }
            }
        } else {
            // drop numeric group ids and groups made of A/B only
            for (int i = 0; i < groupList.size(); i++) {
                String groupId = groupList.get(i);
                // matches tests the whole string, so "A", "AB" and "BBA" are dropped while "ABC"
                // and "a" are kept.
                if (!groupId.matches("[A-B]+") && !groupId.matches("^[1-9]+\\d*$")) {
                    filteredList.add(groupId);
                }
            }
        }
        return filteredList;
    }

    @Override
    public void doOrder(Activity activity) {

    }

    @Override
    public boolean onOrderMenuClickAction(Context context, String menu, int type, Bundle data) {
        return false;
    }

    @Override
    public ICAOrder.OnCaOrderStatus getCaOrderStatus() {
        // The same doubleAuthHelper instance serves here, in getCaOrderCallback and in
        // getTpLoginAction.
        return doubleAuthHelper;
    }

    @Override
    public ICAOrder.OnCAOrderCallback getCaOrderCallback() {
        return doubleAuthHelper;
    }

    @Override
    public void doExtraAction(IExtraCallBack callBack) {
    }

    @Override
    public TPLoginAction getTpLoginAction() {
        return doubleAuthHelper;
    }

    @Override
    public Drawable getBackgroundDrawable(String backgroundName) {
        return null;
    }

    @Override
    public boolean showRootAlert(IFunction.OnSecurityCheckListener listener) {

        // The alert appears only when root detection is enabled, the inherited rootChecked flag is
        // false and the device reports as rooted. This method does not set rootChecked itself.
        if (CommonInfo.enableRootDetect && !rootChecked && isRooted()) {
            String msg = getResources().getString(R.string.root_detect_warring_message);
            String positiveString = getResources().getString(R.string.root_detect_positive_button);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setTitle("提醒訊息");
            // The resource text is parsed as HTML, so markup in the warning string renders as
            // formatted text.
            builder.setMessage(Html.fromHtml(msg));
            builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is notified with the rootCheck type before the dialog closes. A
                    // null listener just closes it.
                    if (listener != null) {
                        listener.onConfirm(IFunction.OnSecurityCheckListener.Type.rootCheck);
                    }
                    dialog.dismiss();
                }
            });

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            // True means the alert was shown. False covers every case where any of the three
            // conditions fails.
            return true;
        }
        return false;
    }

    @Override
    public IChangePwd createChangePwdDialog(ITPLoginHelper itpLoginHelper, TPLoginInfo tpLoginInfo, UserInfo userInfo, IFingerTouchHelper fingerTouchHelper) {
        return null;
    }


    @Override
    public ActiveBackNew getActiveBack(Activity activity) {
        return null;
    }

    @Override
    public String[] getOrderMenu(Context context) {
        return new String[0];
    }

    @Override
    public void setActionbarBack(Object actionbarObj) {

    }

    @Override
    public void showAsDropDownForOrderSetup(Activity activity, View anchor) {
    }

    @Override
    public boolean showOrderConfirmDialog(Bundle data) {
        return false;
    }

    @Override
    public void setLoginView(LinearLayout baseView, String layoutName) {
        // The logo fills the background, and the bottom menu is disabled while the login view is
        // shown.
        baseView.setBackgroundResource(R.drawable.logo);
        setBottomMenuEnable(false);
        TextView divide = new TextView(this);
        // Eleven newlines in a plain TextView push the following views down.
        divide.setText("\n\n\n\n\n\n\n\n\n\n\n");
        baseView.addView(divide);

        TextView customView = new TextView(this);
        customView.setTextColor(0xFF000000);
        // The title view gets the fixed id 1100, and its text size is the ratio-scaled width of
        // 18, given in pixels.
        customView.setId(1100);
        customView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UICalculator.getRatioWidth(this, 18)));
        customView.setText(layoutName);
        baseView.addView(customView);

        TextView versionView = new TextView(this);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UICalculator.getRatioWidth(this, 12)));
        versionView.setGravity(Gravity.BOTTOM | Gravity.RIGHT); //bottom,right;
        String versionTitle = "Version Code/Name:" + CommonInfo.getVersionCode() + "/" + CommonInfo.getVersionName();
        versionView.setText(versionTitle);
        // MATCH_PARENT in both directions lets the bottom-right gravity place the version text in
        // the lower right corner of the remaining space.
        baseView.addView(versionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        // If the last custom fragment implements FragmentWithBackPressed, default back handling
        // runs only when its onFragmentBackPressed returns true. Otherwise the default always
        // runs.
        if (mls_fragment != null && (mls_fragment instanceof FragmentWithBackPressed)) {
            if (((FragmentWithBackPressed) mls_fragment).onFragmentBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTpView(ITPView view) {

    }

    @Override
    public boolean customOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, IPermissionCallback callBack) {
        // The permission result is passed straight to the base implementation, and its result is
        // returned.
        return super.customOnRequestPermissionsResult(requestCode, permissions, grantResults, callBack);
    }

    @Override
    public boolean doIntentPage() {
        return false;
    }

    @Override
    public boolean customOverrideUrlLoad(String url) {
        return false;
    }

    @Override
    public ICloudPortfolioHelper getCloudPortfolioHelper() {
        if (cloudPortfolioHelper == null) {
            // The helper is created on first request with this activity in both constructor
            // arguments, then reused.
            cloudPortfolioHelper = new MyCloudPortfolioHelper(MyDrateto.this, MyDrateto.this);
        }
        return cloudPortfolioHelper;
    }

    @Override
    public TPLoginDialog getTPLoginDialog(ITPLoginHelper itlHelper, ITPView view, ITPNotification notify, TPLoginInfo tpLogininfo, IFingerTouchHelper fingerTouchHelper) {
        // The helper and the login info are kept. Because tpLogininfo is static, assigning it
        // through this updates the class-wide value.
        this.itlHelper = itlHelper;
        this.tpLogininfo = tpLogininfo;
        return new MLSTPLoginDialog(itlHelper, view, notify, tpLogininfo, fingerTouchHelper);
    }

    @Override
    public IPortfolioHelper getPortfolioHelper() {
        if (portfolioHelper == null) {
            // The helper is created on first request with this activity in both constructor
            // arguments, then reused.
            portfolioHelper = new MyPortfolioHelper(MyDrateto.this, MyDrateto.this);
        }
        return portfolioHelper;
    }

    @Override
    public boolean doExtraAction(String cloudGroupName, ICloudSyncListener.ActionType type, ICloudSyncListener callback) {
        if (type == null) {
            // A null type is rejected at once. Only Edit and MlsDownload go further, and every
            // other type returns false below.
            return false;
        }

        if (type.equals(ICloudSyncListener.ActionType.Edit) || type.equals(ICloudSyncListener.ActionType.MlsDownload)) {

            if (mCloudListFunction == null) {
                // This can run on the background thread that onDratetoLoginComplete starts,
                // because that path is the one that first reaches here after login.
                mCloudListFunction = new MLSCloudListFunction(this);
            }

            // The listener and group id are replaced on every call, so a null callback, as from
            // the login download, clears any earlier listener.
            mCloudListFunction.setOnCloudSyncListener(callback);
            mCloudListFunction.setGid(cloudGroupName);
            Pattern pattern = Pattern.compile("^[A-Z]+$"); //檢核規則是否為大寫英文字
            Matcher matcher = pattern.matcher(cloudGroupName);
            // Edit goes on only when the group name is made entirely of ASCII capitals. For
            // example, "AB" passes while "Ab" and "" fail. MlsDownload skips this check, which is
            // why onDratetoLoginComplete can pass an empty name.
            if (matcher.matches()) {
                //do nothing
            } else if (type.equals(ICloudSyncListener.ActionType.MlsDownload)) {
                //do nothing
            } else {
                return false;
            }

            //判斷本地是否已經存過自定義名稱，如果沒有則需要再次取得
            if (TextUtils.isEmpty(getCloudPortfolioHelper().getCustomNameData())) {
                // An empty or missing custom name prompts initData before the upload or download
                // message is sent.
                getCloudPortfolioHelper().initData(this);
            }

            // The upload or download itself runs through handler. A caller on a background thread,
            // such as onDratetoLoginComplete, still gets the work done on the thread that owns
            // handler.
            switch (type) {
                case Edit:
                    handler.sendEmptyMessage(1);
                    break;
                case MlsDownload:
                    handler.sendEmptyMessage(2);
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMsgClick(ActiveMessage msg) {
        // The clicked message is handed to ActivePopMsgHelper together with this activity.
        ActivePopMsgHelper.onMsgClick(this, msg);
    }

}
