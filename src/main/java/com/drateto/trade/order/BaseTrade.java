/*
 * Base for order-entry screens. It keeps the selected account in sync with UserGroup, steps prices
 * along exchange tick bands, merges pushed and queried ticks into a short display list, and gates
 * the confirm button behind an optional countdown and password prompts before the subclass's
 * SendOrder runs. onCreate loads shared singletons and the product id. onCreateView re-resolves
 * the account and builds the action bar and order views. initView then wires the buttons and
 * listeners, and onDestroyView, onBack and doCancel undo the registrations and floating icons.
 * Most methods share accountIndex, stockItem, tickData, orderView and a set of order-state flags,
 * so subclasses must set these up before calling the helpers that read them.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.appwidget.exception.CustomSimpleException;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.INetworkListener;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.RegularEx;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.ActiveBackNew;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.Order_setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenu;
import com.drateto.trade.widget.PopMenuFive;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.trade.ITradeFragmentEvent;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the order view, the account type and the page kind, and override the empty
 * hooks (price and volume steps, SendOrder, doConfirm, pushStockData and others) that the
 * listeners, dialogs and timers here call. Server failure and timeout callbacks from
 * AccountDetailHelper both fall back to re-resolving the current account.
 */
public abstract class BaseTrade extends Fragment implements ITradeFragmentEvent, AccountDetailHelper.OnTelegramListener {
    /**
     * HANDLE_ACTIVE_MSG goes to active_msg_handler, and the three SHOW_ codes go to msg_handler.
     * SHOW_DIALOG has the same value as STOP_PROGRESS, but they are read by different handlers, so
     * the two never clash.
     */
    public static final int HANDLE_ACTIVE_MSG = 99;
    public static final int SHOW_DIALOG = 1;
    public static final int SHOW_POPUP_WINDOW = 3;
    public static final int SHOW_TOAST = 2;
    /**
     * These two codes are read only by progress_handler, through showProgressDialog and
     * stopProgressDialog.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int STOP_PROGRESS = 1;
    /**
     * Colour resource ids for the page background; initView paints the order view with
     * noneBackgroundColor.
     */
    protected static final int buyBackgroundColor = R.color.order_page_background_buy;
    protected static final int sellBackgroundColor = R.color.order_page_background_sell;
    protected static final int noneBackgroundColor = R.color.order_page_background_none;
    protected Order_setup orderSetup;
    private SelectAccountsDialog mSelectAccountsDialog;
    protected TextView accountTitleView;
    /**
     * PublishTelegram registration id; onDestroyView deregisters it when it is non-empty and then
     * nulls it, so the deregistration happens once.
     */
    protected String telegramRegisterId;
    //产品ID:如'TCB'
    protected String prodId = "MTK";
    /**
     * 属性设定:actionbar
     */
    protected ActionBar actionBar = null;
    /**
     * When true, onCreateView still builds actionBarView but neither installs it as the custom
     * view nor shows the bar.
     */
    public boolean doNotSettingActionbar;
    //属性设定val:actionbar对应View
    protected View actionBarView;
    protected int defaultCode = -999;
    /**
     * 属性设定:ProgressDialog
     **/
    protected ProgressDialog progressDialog;
    /**
     * Unhidden accounts for the current type, filled by loadAccountsForUser. accountIds,
     * accountNames and this list are read at the same index, e.g. selectAccount(2) reads entry 2
     * of all three.
     */
    protected List<UserDetailInfo> accountDetailList;
    protected DratetoDialog caDownloadDialog;

    /**
     * 属性设定:计时器
     */
    protected CountDownTimer countDownTimer;
    protected CertificateUtility certificateUtility = new CertificateUtility();
    /**
     * 属性设定:所有account的id
     */
    protected String[] accountIds = {""};
    /**
     * 属性设定:所有account的name
     */
    protected String[] accountNames = {""};
    protected String[] accountTypes;
    protected String[] tradeTypes;
    protected IBestQuote bestQuoteView = null;
    protected PriceSeekBar priceSeekBar = null;
    // 属性设定:priceBoundaryMode
    protected final int modeFirst = 0;
    protected final int modeSecond = 1;
    protected final int modeThird = 2;
    /**
     * Chooses the band that getNextTickPrice falls back to when no tick band contains the price:
     * modeFirst (the default) and modeSecond use the highest band, modeThird the lowest.
     */
    protected int priceBoundaryMode = modeFirst;

    protected View orderView = null;
    protected View contentView;

    protected boolean priceInputEnabled = false;
    protected boolean orderBoxShown = false;
    /** Set while the screen is being built; trading actions wait until it is cleared. */
    protected boolean tradeLocked = false;
    protected boolean accountLoadEnabled = true;
    protected boolean orderBoxEnabled = false;
    protected OrderBoxV2 orderBox = null;
    /**
     * orderInProgress, confirmPending and countdownPending are cleared together by
     * restoreConfirmButton, and so by clearflag, when an order attempt ends or is abandoned.
     */
    protected boolean orderInProgress = false;
    protected boolean confirmPending = false;
    protected boolean countdownPending = false;
    protected boolean enabledFlag = true;
    /**
     * Set by doCancel and by the back arrow in initView. Once it is true, msg_handler drops queued
     * dialogs, toasts and popup requests, so nothing appears over a page that is being left.
     */
    private boolean isCancelOrder;
    protected Button confirmButton;
    protected TPParameters tpParameters;
    protected int statusCode = 0;
    protected String statusText = "";
    protected WindowManager windowManager = null;
    protected WindowManager.LayoutParams layoutParams = null;
    /**
     * 属性设定:使用在与OrderBest5View相关操作上
     */
    protected ImageView bestFiveIcon = null;
    protected ImageView bestFiveIconAlt = null;

    protected PopMenu popMenu;
    protected PopMenuFive popMenuFive;
    protected PopMenuFive popMenuFiveAlt;
    protected BestFiveOrderView bestFiveOrderView;
    protected Properties configProperties;
    /**
     * 属性设定:错误讯息properties属性设定
     */
    protected Properties messageProperties;
    protected Properties tradeConfigProperties;
    protected Properties tradeIconProperties;
    protected TradeInfo tradeInfo;
    protected TradeUtility tradeUtility;
    protected ImageView dayTradeImageView;
    protected boolean dayTradeTextShown = false;
    protected TextView dayTradeMsgView;
    protected int accountType = 0;

    protected boolean pending = false;
    protected int quoteIndex = 0;
    protected boolean loading;
    protected boolean pendingRefresh;
    protected boolean isDataReady = false;
    protected boolean quoteLoaded = false;
    protected boolean doNotSettingActionbar2 = false;
    /**
     * 属性设定:决定onDestroyView()时要执行的动作
     */
    protected boolean viewDestroyed = false;
    /**
     * Set before super.onDetach runs.
     */
    protected boolean detached;
    /**
     * 属性设定: 判断是否使用零股
     */
    protected boolean oddLotMode = false;
    /**
     * 属性设定: 委托输入页档位显示筆数
     **/
    protected int tickRowLimit = 2;
    /**
     * Tick rows shown in the price list. updateTickData and addticktoData keep at most
     * tickRowLimit entries, newest first.
     */
    protected TickData tickData;
    /**
     * Together with a nonzero configured countdown time, this decides in restoreConfirmButton
     * whether re-enabling the confirm button must wait for countdownExpired.
     */
    private boolean isCountDownMarket;
    /**
     * Set false when a countdown starts and true when it finishes, either in the CountDownTimer's
     * onFinish or when the wait runnable reaches zero.
     */
    protected boolean countdownExpired = false;
    /**
     * Remaining countdown in milliseconds. startCountDown and the countDownWait message load it
     * from ACCInfo, the wait runnable lowers it by the configured interval each step, and
     * createCountDownTimer uses it as the timer's total length.
     */
    private int countDownTime;
    /**
     * Message codes for the private handler: removeCountDown stops the wait runnable and
     * countDownWait starts it.
     */
    private final int removeCountDown = 4;
    private final int countDownWait = 5;
    protected SharePreferenceManager sharedPreferences;
    protected TPLibAdapter TradeLib;
    /**
     * 属性设定:网路连线资讯监听
     */
    protected INetworkListener networkListener;
    protected String accountKey;
    protected String lastPrice;
    protected String lastTradeCode;
    /**
     * Time of the last ACTION_DOWN on a step button; a release less than 250 ms later counts as a
     * tap.
     */
    private long lastClickTime;
    /**
     * One repeat timer shared by all the step-button touch listeners, so pressing another button
     * cancels the repeat of the one pressed before.
     */
    private Timer timer;
    /**
     * Created by the countDownWait message and dropped by removeCountDown; the wait runnable
     * reschedules itself on it.
     */
    private Handler handlerWait;

    /**
     * 委托当下股票資料
     */
    protected STKItem stockItem;
    /**
     * A second instrument that pushObserver also watches; pushes whose code matches it are passed
     * to pushStockData as well.
     */
    protected STKItem secondStockItem;

    protected UserInfo userInfo;
    protected UserGroup userGroup;
    protected ACCInfo accInfo;

    /**
     * Position of the selected account in the three parallel account collections. It is saved as
     * "ACCOUNT_INDEX" in onSaveInstanceState and read back in onCreate.
     */
    protected int accountIndex;
    protected IFunction bottomMenuFunction;

    protected PriceDetailViewAdapter priceDetailAdapter;
    protected RecyclerView priceRecyclerView;
    protected TextView amountValueView;

    protected Activity activity;
    /**
     * Guards registerKeyboardListener, so the layout listener is added to orderView's tree
     * observer at most once.
     */
    protected boolean keyboardListenerRegistered = false;

    protected EditText itemIdInput;
    protected TextView stockNameView;
    protected EditText priceInput;

    protected EditText quantityInput;

    protected LinearLayout itemNameAnimationLayout;

    protected PopupWindow orderHintPopupWindow;
    /**
     * Set through setFM; when present, onBack hands navigation to it instead of using the fragment
     * back stack.
     */
    private NewOrderFrame.BackFuncCallBack newOrderFrameCallback;

    public BaseTrade() {
    }

    /**
     * Account type passed to the UserGroup lookups; initAccountType maps negative values to 0.
     */
    public abstract int getAccountType();

    /**
     * Page kinds that decide which price format rule getPriceValidateErrorString applies.
     */
    public enum PageOrderType {
        Stock, FuturesOptions, Futures, Options, SubBrokerage, OverSeasFutures, Fund;
    }

    /**
     * May return null, in which case getCurrentPageOrderType derives the kind from the subclass
     * type and the market type.
     */
    public abstract PageOrderType getPageOrderType();

    /**
     * Limit data read by hasLimitUpDown: a limitType code plus the upper and lower limit prices as
     * strings.
     */
    protected class Item {
        String limitType;
        String upPrice;
        String downPrice;
    }


    /**
     * ActiveBack返回
     * 顯示OrderMSG到ActiveMSG上
     */
    protected void sendActiveMsg(AccountsObject accountsObject) {
        // Posts to active_msg_handler, which runs on the main looper, so callers on other threads
        // can report an order result.
        active_msg_handler.sendMessage(active_msg_handler.obtainMessage(HANDLE_ACTIVE_MSG, accountsObject));
    }

    /**
     * Any earlier listener is removed first, so this fragment holds at most one registration.
     * NetworkManager keys it by toString(), the same key removeNetworkStatusListener uses, and
     * status changes are forwarded to the onNetworkStatusChanged2 hook.
     */
    protected void registerNetworkListener() {
        removeNetworkStatusListener();
        networkListener = new INetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatus status) {
                onNetworkStatusChanged2(status);
            }
        };
        NetworkManager.getInstance().appendNetworkListener(toString(), networkListener);
    }

    /**
     * Needs orderView to be built; after this, keyboardLayoutListener runs on each global layout
     * pass of the order view.
     */
    protected void registerKeyboardListener() {
        if (keyboardListenerRegistered)
            return;
        orderView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenerRegistered = true;
    }

    /**
     * Empty hook for subclasses to react to network status changes.
     */
    protected void onNetworkStatusChanged2(NetworkStatus status) {

    }

    /**
     * Step-button listener keyed by the view tag. "add"/"dec" and "add2"/"dec2" step the two
     * prices, "VolAdd"/"VolDec" step the quantity, and "background" calls onBackgroundTap. Each
     * view needs a non-null tag, because toString is called on it.
     */
    public class ButtonListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
            if (v.getTag().toString().equals("add")) {
                // 價格+
                buttonEventPriceAdd();
            } else if (v.getTag().toString().equals("dec")) {
                // 價格-
                buttonEventPriceDec();
            } else if (v.getTag().toString().equals("VolAdd")) {
                // 數量+
                buttonEventVolAdd();
            } else if (v.getTag().toString().equals("VolDec")) {
                // 數量-
                buttonEventVolDec();
            } else if (v.getTag().toString().equals("add2")) {
                // 價格+
                buttonEventPriceAdd2();
            } else if (v.getTag().toString().equals("dec2")) {
                // 價格-
                buttonEventPriceDec2();
            } else if (v.getTag().toString().equals("background")) {
                // 背景
                onBackgroundTap();
            }
        }

        /**
         * Press-and-hold: ACTION_DOWN schedules a MyTask that fires after 500 ms and then every
         * 250 ms while the button is held, and ACTION_UP or ACTION_CANCEL stops it. Returning true
         * consumes the gesture, so the view's own click handling does not run; instead, a release
         * within 250 ms of the press calls onClick here.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A cancelled java.util.Timer cannot schedule again, so the old one is
                    // cancelled and purged and a new daemon timer is made for each press.
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    timer = new Timer(true);
                    switch (v.getTag().toString()) {
                        case "VolAdd":
                            // The MyTask codes match the cases in mHandler: 1/2 step the price
                            // up/down, 3/4 the quantity, 5/6 the second price. Example: holding
                            // "VolAdd" for 1 s fires code 3 at 500, 750 and 1000 ms.
                            timer.schedule(new MyTask(3), 500, 250);
                            break;
                        case "VolDec":
                            timer.schedule(new MyTask(4), 500, 250);
                            break;
                        case "add":
                            timer.schedule(new MyTask(1), 500, 250);
                            break;
                        case "dec":
                            timer.schedule(new MyTask(2), 500, 250);
                            break;
                        case "add2":
                            timer.schedule(new MyTask(5), 500, 250);
                            break;
                        case "dec2":
                            timer.schedule(new MyTask(6), 500, 250);
                            break;
                    }
                    lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    // Example: a press at t=0 released at t=180 ms gives 180 < 250, so it counts
                    // as a tap and onClick steps once.
                    if (System.currentTimeMillis() - lastClickTime < 250) {
                        onClick(v);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Timer-thread task that only posts its code to mHandler, so the step methods run on
     * mHandler's thread rather than on the timer's daemon thread.
     */
    class MyTask extends TimerTask {
        int i;

        public MyTask(int i) {
            this.i = i;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = this.i;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. It turns MyTask codes into calls to the step methods.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 價格+
                    buttonEventPriceAdd();
                    break;
                case 2:
                    // 價格-
                    buttonEventPriceDec();
                    break;
                case 3:
                    // 數量+
                    buttonEventVolAdd();
                    break;
                case 4:
                    // 數量-
                    buttonEventVolDec();
                    break;
                case 5:
                    // 價格+
                    buttonEventPriceAdd2();
                    break;
                case 6:
                    // 價格-
                    buttonEventPriceDec2();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Price-up variant of ButtonListener.onTouch with the same 500 ms / 250 ms repeat and 250 ms
     * tap window. It returns false, so the view still gets the events for its own handling.
     */
    protected class PriceAddOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    timer = new Timer(true);
                    timer.schedule(new MyTask(1), 500, 250);
                    lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    if (System.currentTimeMillis() - lastClickTime < 250)
                        buttonEventPriceAdd();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Price-down counterpart of PriceAddOnTouchListener, using MyTask code 2.
     */
    protected class PriceDecOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    timer = new Timer(true);
                    timer.schedule(new MyTask(2), 500, 250);
                    lastClickTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    if (System.currentTimeMillis() - lastClickTime < 250)
                        buttonEventPriceDec();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (timer != null)
                        timer.cancel();
                    if (timer != null) timer.purge();
                    timer = null;
                    break;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * The subclass builds and returns the order page view; onCreateView stores it in orderView,
     * which most view lookups in this class read.
     */
    protected abstract View createOrderView(LayoutInflater inflater, ViewGroup container);


    /**
     * Captures the activity and loads configuration, singletons and the product id first, because
     * initAccountType and the later view code read them. The host's bottom menu is disabled when
     * the activity implements IFunction; otherwise bottomMenuFunction stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        sharedPreferences = TradeUtility.getSharedPreferences(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        tradeConfigProperties = CommonUtility.getTradeConfigProperties(activity);
        tradeIconProperties = CommonUtility.getTradeIconProperties(activity);
        tpParameters = TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        tradeUtility = TradeUtility.getInstance();
        TradeLib = TPLibAdapter.getInstance(activity);
        accInfo = ACCInfo.getInstance();
        // Replaces the field's default product id with the one held by ACCInfo; the later
        // product-specific branches compare against this value.
        prodId = accInfo.getTPProdID();
        initAccountType();
        try {
            bottomMenuFunction = (IFunction) activity;
            bottomMenuFunction.setBottomMenuEnable(false);
        } catch (ClassCastException e) {
            bottomMenuFunction = null;
        }
        // On re-creation, restores the strategy data and the selected account index that
        // onSaveInstanceState saved under the same keys.
        if (savedInstanceState != null) {
            TradeLib.setActivity(activity);
            StrategyInfo.getInstance().restoreData(savedInstanceState.getBundle("StrategyInfo"));
            accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
        }
        // An OrderBoxV2 is created here only when the order setup flag is on; otherwise orderBox
        // stays null.
        if (accInfo.getORDER_SETUP_FLAG()) {
            orderBoxEnabled = true;
            orderBox = new OrderBoxV2(activity, prodId);
        }
        stockItem = null;
        // The listener registered here is removed again in onDestroyView.
        registerNetworkListener();
        tickData = new TickData();
        tickRowLimit = 2;
    }

    /**
     * If the host's ActiveBackNew popup is showing, moves it vertically: by the action bar height
     * plus 10 px when the confirm layout exists and is not GONE, else by 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (accInfo.isActiveBackNew && activity instanceof ITradeDrateto) {
            ActiveBackNew activeBack = ((ITradeDrateto) activity).getActiveBack(activity);
            if (activeBack.isShowing()) {
                LinearLayout confirmLayout = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
                activeBack.movePopupWindow(-1,
                        confirmLayout != null && confirmLayout.getVisibility() != View.GONE
                                ? getResources().getDimensionPixelSize(R.dimen.actionbar_height) + 10 : 0, -1, -1);
            }
        }
    }

    /**
     * Re-resolves the current account first, then sets up the action bar, the custom action bar
     * view and the subclass's order view. The return value comes from the base Fragment, so this
     * method only stores orderView in its field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreCurrentAccount();

        isCancelOrder = false;
        if (bottomMenuFunction != null)
            bottomMenuFunction.setBottomMenuEnable(false);

        actionBar = ensureActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);

        //actionBarView
        actionBarView = createActionBarView(inflater, container);
        if (!doNotSettingActionbar) {
            actionBar.setCustomView(actionBarView);
            actionBar.show();
        }

        //orderView
        orderView = createOrderView(inflater, container);
        viewDestroyed = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Takes the best-five view out of order-page mode. Floating icons are removed only while they
     * still have a parent, so a repeat call does not remove them twice; onKeyDown and onBack also
     * call this method directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bestFiveOrderView != null)
            bestFiveOrderView.setIsOrderPage(false);
        if (windowManager != null) {
            if (bestFiveIcon != null && bestFiveIcon.getParent() != null) {
                windowManager.removeView(bestFiveIcon);
            }
            if (bestFiveIconAlt != null && bestFiveIconAlt.getParent() != null) {
                windowManager.removeView(bestFiveIconAlt);
            }
        }
    }

    /**
     * Undoes what was set up for this view: the telegram registration, the push observer, the
     * network listener and the order hint popup. viewDestroyed lets other code see that the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        if (!TextUtils.isEmpty(telegramRegisterId)) {
            PublishTelegram.getInstance().deregister(telegramRegisterId);
            telegramRegisterId = null;
        }
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
        removeNetworkStatusListener();
        if (orderHintPopupWindow != null && orderHintPopupWindow.isShowing()) {
            orderHintPopupWindow.dismiss();
        }
    }

    /**
     * Nulls both property sets and cancels the countdown timer; any code that reads
     * messageProperties or configProperties after this sees null.
     */
    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
        messageProperties = null;
        configProperties = null;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Clears viewDestroyed when the fragment starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        viewDestroyed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("StrategyInfo", StrategyInfo.getInstance().createBundle());
        outState.putInt("ACCOUNT_INDEX", accountIndex);
    }

    /**
     * Server failure and timeout both fall back to re-resolving the current account.
     */
    @Override
    public void onServerFailed(TelegramData data) {
        restoreCurrentAccount();
    }

    @Override
    public void onServerTimeOut() {
        restoreCurrentAccount();
    }

    protected void initAccountType() {
        int type = getAccountType();
        // Example: a subclass returning -1 gets accountType 0, while 3 stays 3.
        accountType = type <= -1 ? 0 : type;
    }

    /**
     * 依偏好設定決定沿用目前帳號或重新載入帳號
     */
    protected void restoreCurrentAccount() {
        // If an account list is loaded and the "orderFromAccount" preference is false, re-maps the
        // account at accountIndex as current. Otherwise it resets the preference to false and
        // reloads, so a true flag causes one reload. accountIndex must be within
        // accountDetailList.
        UserDetailInfo currentAccount;
        if (accountDetailList != null) {
            currentAccount = accountDetailList.get(accountIndex);
        } else {
            currentAccount = null;
        }
        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();
        boolean orderFromAccount = preference.getBoolean("orderFromAccount", false);
        if (currentAccount != null && !orderFromAccount) {
            userGroup.mapCurrentAccount(currentAccount);
        } else {
            preference.putBoolean("orderFromAccount", false);
            userInfo = loadAccountsForUser(accountLoadEnabled, getAccountType());
        }
    }

    /**
     * Description: 根據Account ID 與 代號 查找對應的 UserInfo
     * 若沒有,將使用第一個 userInfo 當 default
     *
     * @return UserInfo
     * @see UserInfo
     */
    protected UserInfo loadAccountsForUser(boolean mFlag, int type) {
        // Returns null without changing anything when loading is disabled or the type has no
        // account ids. Otherwise it refreshes accountIds, accountNames and accountDetailList,
        // picks accountIndex, maps the chosen account as the UserGroup user and returns that
        // mapped UserInfo.
        if (!mFlag)
            return null;
        accountIds = userGroup.getUserAccount(activity, type);
        if (accountIds == null)
            return null;
        accountNames = userGroup.getUserAccountName(activity, type);
        UserDetailInfo userDetailInfo = null;

        accountDetailList = userGroup.getTotalUnhideenAccountList(activity, type);

        // Prefers the account last mapped for this type: its position in the unhidden list becomes
        // accountIndex, so the third entry gives 2.
        userDetailInfo = userGroup.getLastMapAccount(type);
        if (userDetailInfo != null) {
            int index = 0;
            boolean isFind = false;
            for (UserDetailInfo uInfo : accountDetailList) {
                if (uInfo.isEqual(userDetailInfo)) {
                    isFind = true;
                    accountIndex = index;
                    break;
                }
                index++;
            }
            // When the last mapped account is not in the unhidden list, falls back to UserGroup's
            // stored selection index, or to 0 if that lookup throws.
            if (!isFind) {
                try {
                    accountIndex = userGroup.getSelectedAccountIndex(activity, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    accountIndex = 0;
                }
                userDetailInfo = accountDetailList.get(accountIndex);
            }
        } else {
            // With no earlier mapping, the first account is chosen and recorded as current; an
            // empty list makes get(0) throw.
            accountIndex = 0;
            userDetailInfo = accountDetailList.get(0);
            userGroup.mapCurrentAccount(type, userDetailInfo);
        }
        // One specific product id maps the user by branch and account pair; all other product ids
        // map by the plain user id.
        if (prodId.equals("PSC")) {
            userGroup.mapUser(type, userDetailInfo.getBID(), userDetailInfo.getAC());
        } else {
            userGroup.mapUser(type, userDetailInfo.getID());
        }
        return userGroup.getMapUserInfo();
    }

    /**
     * Shows the selected account's name in the action bar, with its id as the tag, and wires the
     * selector. loadAccountsForUser must have filled the arrays first. A SelectAccountsDialog is
     * used when CommonInfo.isUsingOrderScreenV2 is set, a PopMenu otherwise, and both report the
     * pick through popmenuItemClickListener.
     */
    protected void setupAccountTitle() {
        String id = accountIds[accountIndex].trim();
        String name = accountNames[accountIndex].trim();

        // account_title
        View account_title = actionBarView.findViewById(R.id.order_layout_title);
        account_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selector opens only with more than one account. If a dialog was built, a
                // fresh one with the same names is built and shown; otherwise the PopMenu drops
                // below the title.
                if (accountIds.length > 1) {
                    if (mSelectAccountsDialog != null) {
                        SelectAccountsDialog.Builder bbuilder = new SelectAccountsDialog.Builder(activity);
                        if (ACCInfo.getInstance().isUseCustomFonts()) {
                            bbuilder.setUseCustomFonts(true);
                        }
                        bbuilder.setTitle("請選擇");
                        bbuilder.setItems(accountNames, popmenuItemClickListener);
                        mSelectAccountsDialog = (SelectAccountsDialog) bbuilder.create();
                        mSelectAccountsDialog.show();

                    } else {
                        popMenu.showAsDropDown(v);
                    }
                }
            }
        });
        View account_icon = actionBarView.findViewById(R.id.ic_multi_account);
        // With exactly one account, the title loses its click handler and background and the
        // multi-account icon is hidden.
        if (accountIds.length == 1) {
            account_title.setBackgroundColor(Color.TRANSPARENT);
            account_title.setOnClickListener(null);
            if (account_icon != null) {
                account_icon.setVisibility(View.GONE);
            }
        } else {
            if (account_icon != null) {
                account_icon.setVisibility(View.VISIBLE);
            }
        }
        accountTitleView = (TextView) actionBarView.findViewById(R.id.tv_account_title);
        accountTitleView.setText(name);
        accountTitleView.setTag(id);
        // The custom name colour comes from Utility for this account's branch/account pair and
        // type; Color.parseColor throws if the string it returns is not a colour.
        if (accInfo.isEnableCustomDisplayAccName()) {
            accountTitleView.setTextColor(Color.parseColor(Utility.getCustomDisplayAccountColor(
                    activity, accountDetailList.get(accountIndex).getUserBidAc(),
                    accountDetailList.get(accountIndex).getTYPE())));
        }
        AccountUtility.setCustomTypeface(activity, accountTitleView);
        if (CommonInfo.isUsingOrderScreenV2) {
            SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(activity);
            if (ACCInfo.getInstance().isUseCustomFonts()) {
                builder.setUseCustomFonts(true);
            }
            builder.setTitle("請選擇");
            builder.setItems(accountNames, popmenuItemClickListener);
            mSelectAccountsDialog = (SelectAccountsDialog) builder.create();

        } else {
            popMenu = new PopMenu(activity, accountNames.length);
            popMenu.addItems(accountNames);
            popMenu.setOnItemClickListener(popmenuItemClickListener);
        }
        refreshDayTradeMsg();
    }

    /**
     * Passes the picked row's position to selectAccount.
     */
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectAccount(position);
        }
    };

    /**
     * Stops quote pushes to this page; doCancel and the back arrow call it before navigating away.
     */
    public void doBackFunction() {
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
    }

    /**
     * Expects each accountIds entry in "X-Y" form: "A-B" splits into "A" and "B" for
     * UserGroup.mapUser, and an id without "-" makes data[1] throw. It then maps the matching
     * detail entry as current, refreshes userInfo and the title, closes whichever selector is open
     * and refreshes the day-trade message.
     */
    protected void selectAccount(int position) {
        accountIndex = position;
        String[] data = accountIds[position].split("-");
        userGroup.mapUser(accountType, data[0], data[1]);
        userGroup.mapCurrentAccount(accountType, accountDetailList.get(position));
        userInfo = userGroup.getMapUserInfo();
        userInfo.mapAccount(accountDetailList.get(position));
        String id = accountIds[accountIndex];
        String name = accountNames[accountIndex];

        accountTitleView.setText(name);
        accountTitleView.setTag(id);
        if (accInfo.isEnableCustomDisplayAccName()) {
            accountTitleView.setTextColor(Color.parseColor(Utility.getCustomDisplayAccountColor(
                    activity, accountDetailList.get(position).getUserBidAc(),
                    accountDetailList.get(position).getTYPE())));
        }

        if (popMenu != null) {
            popMenu.dismiss();
        } else if (mSelectAccountsDialog != null) {
            mSelectAccountsDialog.dismiss();
        }
        refreshDayTradeMsg();
    }

    /**
     * When ACCInfo enables the day-trade message, asks ShowDayTradeMsg for the per-symbol or the
     * general form. The sell day-trade checkbox hook runs either way.
     */
    protected void refreshDayTradeMsg() {
        if (accInfo.getShowDayTradeMsg()) {
            if (accInfo.getShowMsgBySymbol()) {
                ShowDayTradeMsg(true);
            } else {
                ShowDayTradeMsg(false);
            }
        }
        displayOrHideSellDayTradeCheckBox();
    }

    /**
     * Handles the GETTICK reply that querryTick requests. Only replies with zero gateway and peter
     * codes are parsed, and timeouts are ignored.
     */
    private ICallback TransactioDrtailCallback = new ICallback() {

        @Override
        public void callbackTimeout() {
        }

        @Override
        public void callback(TelegramData result) {
            if (result.gatewayCode == 0 && result.peterCode == 0) {
                if (result.telegramID.equals("GETTICK")) {
                    TickData tickData = ParserTelegram.parseGETTICK(result.content, false);
                    String[] item;
                    for (int i = 0; i < tickData.tick.size(); i++) {
                        item = tickData.tick.get(i);
                        //Time
                        if (!item[4].equals("0")) {
                            item[4] += "000000";
                        }
                        tickData.tick.set(i, item);
                    }
                    stockItem.tick = (ArrayList<String[]>) tickData.tick.clone();
                    pushStockData(stockItem);
                }
            }
        }
    };

    /**
     * Receives pushed quotes. The first parsed STKItem goes to pushStockData when its code matches
     * the current or the second instrument.
     */
    protected IObserver pushObserver = new IObserver() {

        @Override
        public void pushMessage(String StrOut1, String StrOut2) {
        }

        @Override
        public void pushAlarm(String telegramID, String id, byte[] data) {
            if (Logger.getMode() > 0) {
                Logger.debug(IOUtility.readString(data));
            }
            STKItem stkItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);
            if (stockItem != null && stkItem != null) {
                if (stockItem.code.equals(stkItem.code)) {
                    pushStockData(stkItem);
                } else if (stkItem.code.endsWith(".OD")) {
                    if (stockItem.code.equals(stkItem.code.substring(0, stkItem.code.length() - 3))) {
                        pushStockData(stkItem);
                    }
                }
            }
            if (secondStockItem != null && stkItem != null && secondStockItem.code.equals(stkItem.code)) {
                BaseTrade.this.pushStockData(stkItem);
            }
        }
    };


    /**
     * Shows or hides one shared ProgressDialog that is built on first use; after that only its
     * message changes. Back cancels it, a touch outside does not.
     */
    @SuppressLint("HandlerLeak")
    private Handler progress_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(msg.obj.toString());
                progressDialog.show();
            } else if (msg.what == STOP_PROGRESS) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * 屬性設定:用於處理error msg 並且toast可以重複顯示,回到UI Thread做操作
     */
    private Handler msg_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Runs on the main looper, so showErrorMessage, showToast and checkPopupWindow can post
        // from any thread.
        @Override
        public boolean handleMessage(Message msg) {
            // After a cancel the message is reported as unhandled and nothing is shown.
            if (isCancelOrder()) {
                return false;
            }
            switch (msg.what) {
                case SHOW_DIALOG:
                    DialogUtility.showSimpleAlertDialog(activity, msg.obj.toString()).show();
                    break;
                case SHOW_TOAST:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_POPUP_WINDOW:
                    // Anchors the order hint below the action bar's menu icon; checkPopupWindow
                    // builds the popup before posting this code.
                    if (orderHintPopupWindow != null) {
                        orderHintPopupWindow.showAsDropDown(actionBarView.findViewById(R.id.iv_order_menu), 0, 0);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Main-looper handler for sendActiveMsg: stops the progress dialog and passes the order result
     * text to the activity when it implements IActivePopMsgListener.
     */
    private Handler active_msg_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLE_ACTIVE_MSG) {
                stopProgressDialog();
                AccountsObject accountsObject = (AccountsObject) msg.obj;
                String message;
                // An empty message in the result is replaced by the O_DONE message text.
                if (TextUtils.isEmpty(accountsObject.getMSG())) {
                    message = ACCInfo.getMessage("O_DONE");
                } else {
                    message = accountsObject.getMSG();
                }
                if (activity instanceof IActivePopMsgListener) {
                    ((IActivePopMsgListener) activity).setOrderMsgToActivePopMsg(message);
                }
            }
            return true;
        }
    });

    /**
     * Starts as true, so the first layout pass without a keyboard still runs the hide branch once
     * and restores the confirm layout.
     */
    private boolean keyboardShowing = true;

    /**
     * 依鍵盤高度廣播顯示或隱藏事件
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Estimates the keyboard height as the root view height minus the bottom of the visible
        // frame. Example: a 2000 px root with visible bottom 1300 px gives 700 px, which is above
        // 15% (300 px), so with the price or quantity field active the keyboard counts as showing.
        @Override
        public void onGlobalLayout() {
            LinearLayout confirmLayout = (LinearLayout) orderView.findViewById(R.id.layout_comfirm);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean priceActive = inputMethodManager.isActive(priceInput);
            boolean quantityActive = inputMethodManager.isActive(quantityInput);
            Rect rect = new Rect();
            confirmLayout.getWindowVisibleDisplayFrame(rect);
            int rootHeight = confirmLayout.getRootView().getHeight();
            int keyboardHeight = rootHeight - rect.bottom;
            if (keyboardHeight > rootHeight * 0.15 && (priceActive || quantityActive)) {
                keyboardShowing = true;
                // Only the price field triggers the "KeyboardWillShow" broadcast with the height;
                // an active quantity field just marks the keyboard as showing.
                if (priceActive) {
                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", keyboardHeight);
                    broadcastManager.sendBroadcast(intent);
                }
            } else if (keyboardShowing) {
                keyboardShowing = false;
                showKeyboardLayout();
                broadcastManager.sendBroadcast(new Intent("KeyboardWillHide"));
            }
        }
    };

    /**
     * Drives the wait-based countdown on the main looper. countDownWait disables the confirm
     * button, loads the configured time, appends it to the label and schedules the wait runnable
     * one interval later. removeCountDown stops that runnable and drops handlerWait.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == removeCountDown) {
                handlerWait.removeCallbacks(wait);
                handlerWait = null;
                return true;
            }
            if (msg.what == countDownWait) {
                countdownExpired = false;
                setConfirmButtonEnabled(false);
                handlerWait = new Handler();
                countDownTime = accInfo.getOrderCountDownTime();
                // The label shows tenths of a second by integer division, then scaling: 3000 ms
                // gives 3000/100 = 30 and 30 × 0.1 = 3.0, so " (3.0)"; 2550 ms gives 25, so "
                // (2.5)".
                String text = " (" + (float) (countDownTime / 100 * 0.1) + ")";
                confirmButton.setText(confirmButton.getText() + text);
                countDownTime -= accInfo.getTimeInterval();
                handlerWait.postDelayed(wait, accInfo.getTimeInterval());
            }
            return false;
        }
    });

    /**
     * Each step formats the time before decrementing it, then reschedules itself after the
     * configured interval while time remains. At zero or below it stops itself through
     * removeCountDown, marks the countdown expired, re-enables the button, clears the order flags
     * and restores the plain label, which is the odd-lot text in odd-lot mode.
     */
    private Runnable wait = new Runnable() {
        @Override
        public void run() {
            String text = " (" + (float) (countDownTime / 100 * 0.1) + ")";
            if (countDownTime > 0) {
                countDownTime -= accInfo.getTimeInterval();
                handlerWait.postDelayed(wait, accInfo.getTimeInterval());
                String label;
                if (oddLotMode) {
                    label = ACCInfo.getMessage("ODDLOT_TRADE");
                } else {
                    label = activity.getResources().getString(R.string.confirm);
                }
                confirmButton.setText(label + text);
            } else {
                handler.sendEmptyMessage(removeCountDown);
                countdownExpired = true;
                setConfirmButtonEnabled(true);
                clearflag();
                String label;
                if (oddLotMode) {
                    label = ACCInfo.getMessage("ODDLOT_TRADE");
                } else {
                    label = activity.getResources().getString(R.string.confirm);
                }
                confirmButton.setText(label);
            }
        }
    };


    /**
     * Both progress calls post to progress_handler, so they can be made off the UI thread.
     */
    public void showProgressDialog(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = SHOW_PROGRESS;
        progress_handler.sendMessage(msg);
    }

    public void stopProgressDialog() {
        progress_handler.sendEmptyMessage(STOP_PROGRESS);
    }

    /**
     * The error dialog and the toast go through msg_handler, so they are dropped once the order is
     * cancelled.
     */
    protected void showErrorMessage(String message) {
        msg_handler.sendMessage(msg_handler.obtainMessage(SHOW_DIALOG, message));
    }

    protected void showToast(String message) {
        msg_handler.sendMessage(msg_handler.obtainMessage(SHOW_TOAST, message));
    }

    /**
     * Each price edit re-runs the SetupPrePrice and setEstimate hooks, both empty in this class.
     */
    protected TextWatcher priceChangeWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1,
                                  int arg2, int arg3) {
            SetupPrePrice();
            setEstimate();
        }
    };

    protected TextWatcher quantityWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1,
                                  int arg2, int arg3) {

        }
    };

    /**
     * Requests tick history for the current stockItem from its server, with the reply going to
     * TransactioDrtailCallback. stockItem must be non-null.
     */
    public void querryTick() {
        PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(stockItem.code, true),
                FunctionTelegram.getInstance().getTick("GETTICK", stockItem.marketType, stockItem.code, -1, 2),
                TransactioDrtailCallback);
    }

    /**
     * Hook for quote updates from pushes and tick replies; empty here.
     */
    public void pushStockData(STKItem stk) {

    }

    @Override
    public boolean onFragmentRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResult) {
        return false;
    }

    public void CheckStockData(String code) {
    }

    /**
     * With at least two back stack entries, sets AccountsDetail.popbackstackTag by whether the
     * entry below the top is named "ACCOUNTS_DETAIL"; with 3 entries it checks index 1. It then
     * calls onDestroy and removeFloatingViews for the floating icons. Returning false leaves the
     * key unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                if (fm.getBackStackEntryCount() >= 2) {
                    int cout = fm.getBackStackEntryCount() - 2;
                    FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(cout);
                    String StrTag = backEntry.getName();
                    if (!TextUtils.isEmpty(StrTag)) {
                        if (StrTag.equals("ACCOUNTS_DETAIL")) {
                            AccountsDetail.popbackstackTag = true;
                        } else {
                            AccountsDetail.popbackstackTag = false;
                        }
                    } else {
                        AccountsDetail.popbackstackTag = false;
                    }
                }
            }
            onDestroy();
            removeFloatingViews();
        }
        return false;
    }

    /**
     * Empty hooks for signing and sending an order; the password dialogs call SendOrder, and
     * confirmClickListener calls doConfirm.
     */
    public void RunSignData() {

    }

    public void SendOrder() {

    }

    public void doConfirm() {
    }

    protected void clearView() {
    }

    protected void setEstimate() {
    }

    /**
     * Refreshes the item area using the current odd-lot mode.
     */
    protected void refreshItemName() {
        updateItemView(oddLotMode);
    }

    /**
     * Writes the stock code and name into the item views and sets the day-trade badge from the
     * product status bits, using the odd-lot status when isMixStock is set. The first block runs
     * inside a try, so a missing view only logs.
     */
    protected void updateItemView(final boolean isMixStock) {
        itemIdInput = (EditText) orderView.findViewById(R.id.ET_ITEMID_INPUT);
        if (stockItem != null) {
            try {
                itemIdInput.setText(stockItem.code);
                stockNameView.setText(stockItem.name);
                final TextView tv_stock_name_for_calculate = (TextView) orderView.findViewById(R.id.tv_stock_name_for_calculate);
                tv_stock_name_for_calculate.setText(stockItem.name);
                // In trade modes 2 and 4 the static name is hidden and a scrolling name strip is
                // used; a hidden copy of the name is measured to decide whether scrolling is
                // needed.
                if (CommonInfo.tradeMode == 2 || CommonInfo.tradeMode == 4) {
                    stockNameView.setGravity(Gravity.CENTER);
                    stockNameView.setVisibility(View.GONE);
                    tv_stock_name_for_calculate.setGravity(Gravity.CENTER);
                    tv_stock_name_for_calculate.setVisibility(View.INVISIBLE);
                    final TextView tv_item_name_animation1 = (TextView) orderView.findViewById(R.id.tv_item_name_animation1);
                    tv_item_name_animation1.setText(stockItem.name);
                    tv_item_name_animation1.setGravity(Gravity.LEFT);
                    final TextView animation2 = (TextView) orderView.findViewById(R.id.tv_item_name_animation2);
                    animation2.setText(stockItem.name);
                    animation2.setGravity(Gravity.LEFT);
                    itemNameAnimationLayout = (LinearLayout) orderView.findViewById(R.id.item_name_animation_layout);
                    itemNameAnimationLayout.setVisibility(View.GONE);
                    tv_item_name_animation1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removes itself, so the measurement and the animation happen once per
                            // updateItemView call.
                            tv_item_name_animation1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            float orderStockNameWidth = tv_stock_name_for_calculate.getWidth();
                            float width = orderView.findViewById(R.id.hsv_item_name).getWidth();
                            if (orderStockNameWidth > width) {
                                itemNameAnimationLayout.setVisibility(View.VISIBLE);
                                animation2.setVisibility(View.VISIBLE);
                                itemNameAnimationLayout.clearAnimation();
                                float gap = 25;
                                // Slides left by the name width plus a 25 px gap, so the second
                                // copy follows the first. Example: a layout at x 0 with a 300 px
                                // name gives x2 = -325.
                                float x2 = itemNameAnimationLayout.getX() - orderStockNameWidth - gap;
                                TranslateAnimation slide = new TranslateAnimation(Animation.ABSOLUTE, itemNameAnimationLayout.getX(), Animation.ABSOLUTE, x2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                float distance = Math.abs(x2);
                                // Duration by distance: 1 s up to 30 px, 2 s below 100 px,
                                // otherwise floor(distance/100)+2 s, so 325 px gives 3 + 2 = 5 s.
                                if (distance <= 30) {
                                    slide.setDuration(1 * 1000);
                                } else if (distance > 30 && distance < 100) {
                                    slide.setDuration(2 * 1000);
                                } else if (distance >= 100) {
                                    int slideSecond = (int) Math.floor(distance / 100) + 2;
                                    slide.setDuration(slideSecond * 1000);
                                }
                                // animating blocks a second start while a slide runs; it is set on
                                // start and cleared when the animation ends.
                                if (!animating) {
                                    itemNameAnimationLayout.startAnimation(slide);
                                    itemNameAnimationLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            animating = true;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    itemNameAnimationLayout.setOnTouchListener(null);
                                                    animation2.setVisibility(View.GONE);
                                                    animating = false;
                                                }
                                            });
                                        }
                                    });
                                    // Touching the strip stops the slide and hides the trailing
                                    // copy.
                                    itemNameAnimationLayout.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                itemNameAnimationLayout.clearAnimation();
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        animation2.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                            return true;
                                        }
                                    });
                                }
                            } else {
                                itemNameAnimationLayout.setVisibility(View.GONE);
                                stockNameView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                itemIdInput.setTag(stockItem.code);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (dayTradeImageView != null) {
                dayTradeImageView.setVisibility(View.GONE);
            }

            String productStatus = isMixStock ? stockItem.oddIntraProductStatus : stockItem.productStatus;
            // With odd-lot day trading off, odd-lot items hide both day-trade badges and show the
            // no-buy-no-sell marker.
            if (isMixStock && !CommonInfo.enableOddLotDayTrading) {
                orderView.findViewById(R.id.binst).setVisibility(View.GONE);
                orderView.findViewById(R.id.bsinst).setVisibility(View.GONE);
                orderView.findViewById(R.id.nobuynosell).setVisibility(View.VISIBLE);
            } else if (productStatus != null && (Long.parseLong(productStatus) & 0x80) > 0) {
                if ((Long.parseLong(productStatus) & 0x200) > 0) {
                    dayTradeImageView = (ImageView) orderView.findViewById(R.id.bsinst);
                    if (dayTradeImageView != null) {
                        int resourceID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null);
                        dayTradeImageView.setImageResource(resourceID);
                    }
                    if (accInfo.getDayTradeAnotherTextFlag()) {
                        if (dayTradeMsgView != null) {
                            dayTradeTextShown = true;
                            RadioGroup srg_tratype = (RadioGroup) orderView.findViewById(R.id.SO_SRG_TRADETYPE);
                            int id = srg_tratype.getCheckedRadioButtonId();
                            // The extra day-trade text appears only when the pay-all radio button
                            // is checked.
                            if (id == R.id.RB_PayAll) {
                                setDayTradeText(true, ACCInfo.getMessage("DAY_TRADE_BOTH"));
                            }
                        }
                    }
                } else {
                    dayTradeImageView = (ImageView) orderView.findViewById(R.id.binst);
                    if (dayTradeImageView != null) {
                        int resourceID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null);
                        dayTradeImageView.setImageResource(resourceID);
                    }
                    if (accInfo.getDayTradeAnotherTextFlag()) {
                        if (dayTradeMsgView != null) {
                            dayTradeTextShown = true;
                            dayTradeMsgView.setText(ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            RadioGroup srg_tratype = (RadioGroup) orderView.findViewById(R.id.SO_SRG_TRADETYPE);
                            int id = srg_tratype.getCheckedRadioButtonId();
                            if (id == R.id.RB_PayAll) {
                                setDayTradeText(true, ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            }
                        }
                    }
                }
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.VISIBLE);
                }
                if (orderView.findViewById(R.id.nobuynosell) != null) {
                    orderView.findViewById(R.id.nobuynosell).setVisibility(View.GONE);
                }
            } else {
                // Without bit 0x80 the same picture choice is made but the badge stays hidden, and
                // the no-buy-no-sell marker is shown when the item has no error.
                if (productStatus != null && (Long.parseLong(productStatus) & 0x200) > 0) {
                    dayTradeImageView = (ImageView) orderView.findViewById(R.id.bsinst);
                    if (dayTradeImageView != null) {
                        int resourceID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null);
                        dayTradeImageView.setImageResource(resourceID);
                    }
                } else {
                    dayTradeImageView = (ImageView) orderView.findViewById(R.id.binst);
                    if (dayTradeImageView != null) {
                        int resourceID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null);
                        dayTradeImageView.setImageResource(resourceID);
                    }

                }
                if (dayTradeImageView != null) {
                    dayTradeImageView.setVisibility(View.GONE);
                }
                if (orderView.findViewById(R.id.nobuynosell) != null && stockItem.error == null) {
                    orderView.findViewById(R.id.nobuynosell).setVisibility(View.VISIBLE);
                }
            }

        }
        // Tapping the code field clears it.
        if (itemIdInput != null) {
            itemIdInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemIdInput.setText("");
                }
            });
        }
    }

    protected boolean animating = false;

    public void SetupPrePrice() {

    }

    protected void displayOrHideSellDayTradeCheckBox() {

    }

    /**
     * Fills the price with the last deal, falling back to yClose when the deal is null, empty or
     * "0". A null item leaves the field as it is.
     */
    protected void fillDealPrice(EditText priceInput, STKItem stkItem1) {
        if (stkItem1 != null) {
            priceInput.setText(stkItem1.deal);
            if (stkItem1.deal == null || stkItem1.deal.equals("") || stkItem1.deal.equals("0")) {
                if (stkItem1.yClose != null) {
                    priceInput.setText(stkItem1.yClose);
                }
            }
        }
    }

    /**
     * The price list has vertical scrolling turned off and shows tickRowLimit rows. It starts from
     * stockItem's ticks when an item is set and from default rows otherwise.
     */
    protected void initPriceView() {

        priceRecyclerView = (RecyclerView) orderView.findViewById(R.id.PriceView);
        LinearLayoutManager li = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        priceRecyclerView.setLayoutManager(li);

        priceDetailAdapter = new PriceDetailViewAdapter(activity, tickData);
        priceDetailAdapter.setTickRowLimit(tickRowLimit);
        if (stockItem != null) {
            priceDetailAdapter.setStkitem(stockItem);
            onTickListUpdated(stockItem.tick);
        } else {
            priceDetailAdapter.setDefaultTick();
        }
        priceRecyclerView.setAdapter(priceDetailAdapter);
    }

    protected void onTickListUpdated(ArrayList<String[]> tickList) {

    }

    protected void onInitExtra() {

    }

    /**
     * Merges incoming ticks into tickData by time, newest first, walking the incoming rows from
     * last to first. Each row goes before the first stored row with an older time, or replaces a
     * row with the same time. Example: stored [105, 100], limit 2, incoming [110] gives [110, 105,
     * 100], trimmed to [110, 105]. A row older than every stored row, or any row while tickData is
     * empty, is not added.
     */
    protected void addticktoData(ArrayList<String[]> tickList) {
        // 時間欄位的位置
        int timeIndex;
        // The time column is index 1 for items of type "ZZ" outside markets "01" and "02", and
        // index 4 for all others.
        if (stockItem != null && stockItem.type.equals("ZZ") && !stockItem.marketType.equals("01") && !stockItem.marketType.equals("02")) {
            timeIndex = 1;
        } else {
            timeIndex = 4;
        }
        if (!tickList.isEmpty()) {
            for (int i = tickList.size() - 1; i >= 0; i--) {
                try {
                    String[] newTick = tickList.get(i);
                    long newTime = Long.parseLong(newTick[timeIndex]);
                    for (int j = 0; j < tickData.tick.size(); j++) {
                        String[] oldTick = tickData.tick.get(j);
                        long oldTime;
                        try {
                            oldTime = Long.parseLong(oldTick[timeIndex]);
                        } catch (Exception e) {
                            StringBuilder builder = new StringBuilder();
                            for (String s : oldTick) {
                                builder.append(s);
                                builder.append(",");
                            }
                            // A stored time that cannot be parsed is reported with the row and
                            // stock data and then treated as 0, so any new tick sorts ahead of it.
                            CustomSimpleException.uncaughtException(e,
                                    "Data :" + builder.toString() + "stk :" + stockItem.toSTKString());
                            oldTime = 0L;
                        }
                        if (newTime > oldTime) {
                            tickData.tick.add(j, newTick);
                            break;
                        }
                        if (newTime == oldTime) {
                            tickData.tick.set(j, newTick);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Trims from the end, so the newest tickRowLimit rows remain.
        if (tickData.tick.size() > tickRowLimit) {
            for (int i = tickData.tick.size() - 1; i >= tickRowLimit; i--) {
                tickData.tick.remove(i);
            }
        }
    }

    /**
     * A list longer than the limit replaces the display with its first tickRowLimit rows; a
     * shorter one is merged by time. The adapter is refreshed afterwards even when tickList is
     * null.
     */
    protected void updateTickData(ArrayList<String[]> tickList) {
        if (tickList != null) {
            if (tickList.size() > tickRowLimit) {
                tickData.tick.clear();
                for (int i = 0; i < tickRowLimit; i++) {
                    tickData.tick.add(tickList.get(i));
                }
            } else {
                addticktoData(tickList);
            }
        }
        if (priceDetailAdapter != null) {
            priceDetailAdapter.setStkitem(stockItem);
            priceDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the keyboard and calls onDestroy to remove the floating icons, then navigates. The
     * frame callback wins when set; otherwise an empty back stack returns to the host menu (the
     * activity is cast to IFunction) and a non-empty one pops an entry.
     */
    public void onBack() {

        hideSoftKeyboard();
        onDestroy();
        if (newOrderFrameCallback != null) {
            newOrderFrameCallback.doBack();
        } else {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((IFunction) activity).intoMenu(activity);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }


    /**
     * Caps input at 15 characters. A read-only price is drawn white and the field disabled; an
     * editable one accepts signed decimal numbers.
     */
    protected void setPriceText(boolean bReadOnly, CharSequence text) {
        priceInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(15)});

        if (bReadOnly) {
            priceInput.setText(text, TextView.BufferType.EDITABLE);
            priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceInput.setEnabled(false);
        } else {
            priceInput.setText(text, TextView.BufferType.EDITABLE);
            priceInput.setEnabled(true);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            priceInput.postInvalidate();
        }

    }


    /**
     * Empty input passes, and so does text containing one of the four price keywords. Anything
     * else must be a plain signed decimal: "-12.5" passes, while "12." and ".5" fail, show a toast
     * and clear the field. A well-formed number is then checked against the page's format rule,
     * and a failure shows that rule's message.
     */
    public boolean priceValidateAndToastMessage(String priceInputString) {
        if (!TextUtils.isEmpty(priceInputString)) {
            boolean isValidPriceString = priceInputString.contains("漲停")
                    || priceInputString.contains("跌停")
                    || priceInputString.contains("平盤")
                    || priceInputString.contains("市價");
            if (isValidPriceString) {
                return true;
            } else {
                boolean isValidNumber = priceInputString.matches("^[-]?\\d+(\\.\\d+)?$");
                if (!isValidNumber) {
                    Toast.makeText(activity, "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
                    priceInput.setText("");
                } else {
                    String validateMsg = getPriceValidateErrorString(priceInputString);
                    isValidNumber = TextUtils.isEmpty(validateMsg);
                    if (!isValidNumber) {
                        DialogUtility.showSimpleAlertDialog(activity, validateMsg).show();
                    }
                }
                return isValidNumber;
            }
        }
        return true;
    }

    /**
     * Returns null for empty input, for a page kind with no rule (Fund) and for input that
     * matches; otherwise the page's error message. Overseas futures choose between two rules by
     * whether stockItem's cBuy is shown as a fraction.
     */
    public String getPriceValidateErrorString(String priceInputString) {
        if (TextUtils.isEmpty(priceInputString)) {
            return null;
        }
        String regex = null;
        String errorMsg = null;
        PageOrderType pageOrderType = getCurrentPageOrderType();
        switch (pageOrderType) {
            case Stock:
                regex = RegularEx.STOCK_ORDER_PRICE_RESTRICT;
                errorMsg = com.drateto.securities.object.Message.getInstance().getMessage("STOCK_P_FORMAT_ERROR");
                break;
            case Futures:
            case Options:
            case FuturesOptions:
                regex = RegularEx.FUTURES_OPTION_ORDER_PRICE_RESTRICT;
                errorMsg = com.drateto.securities.object.Message.getInstance().getMessage("FO_P_FORMAT_ERROR");
                break;
            case SubBrokerage:
                regex = RegularEx.GO_ORDER_PRICE_RESTRICT;
                errorMsg = com.drateto.securities.object.Message.getInstance().getMessage("US_P_FORMAT_ERROR");
                break;
            case OverSeasFutures:
                if (TradeUtility.isShowFractionNumber(stockItem.cBuy)) {
                    regex = RegularEx.OSF_ORDER_PRICE_RESTRICT2;
                    errorMsg = com.drateto.securities.object.Message.getInstance().getMessage("OSF_P_FORMAT_ERROR2");
                } else {
                    regex = RegularEx.OSF_ORDER_PRICE_RESTRICT1;
                    errorMsg = com.drateto.securities.object.Message.getInstance().getMessage("OSF_P_FORMAT_ERROR1");
                }
                break;
        }
        if (!TextUtils.isEmpty(regex)) {
            boolean isValidSymbol = priceInputString.matches(regex);
            if (!isValidSymbol) {
                return errorMsg;
            }
        }
        return null;
    }


    /**
     * A non-null subclass value wins. Otherwise the checks run in order and the first match
     * decides: Taiwan stock, futures or option by subclass or market, then sub-brokerage for
     * GoTradeV2 or US, Hong Kong and China markets, then overseas futures. When nothing matches
     * the result stays null.
     */
    public PageOrderType getCurrentPageOrderType() {
        String marketType = getMarketType();
        PageOrderType pageOrderType = getPageOrderType();
        if (pageOrderType == null) {
            if (this instanceof SoTradeV2 || MarketType.isTWStock(marketType)) {
                pageOrderType = PageOrderType.Stock;
            } else if (this instanceof FoTradeFutureV2 || MarketType.isTWFutures(marketType)) {
                pageOrderType = PageOrderType.Futures;
            } else if (this instanceof FoTradeOptionV2 || MarketType.isTWOption(marketType)) {
                pageOrderType = PageOrderType.Options;
            } else if (this instanceof GoTradeV2) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (MarketType.isUSA(marketType)) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (MarketType.isHongKang(marketType)) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (MarketType.isChina(marketType)) {
                pageOrderType = PageOrderType.SubBrokerage;
            } else if (this instanceof EoTradeFutureV2 || MarketType.isOSF(marketType)) {
                pageOrderType = PageOrderType.OverSeasFutures;
            }
        }
        return pageOrderType;
    }

    /**
     * Empty string when no item is set.
     */
    public String getMarketType() {
        if (stockItem != null) {
            return stockItem.marketType;
        }
        return "";
    }


    /**
     * The first best-five bid, when present, overrides the plain buy price; getSellPrice does the
     * same with the first ask.
     */
    protected String getBuyPrice(STKItem item) {
        String buyPrice = item.buy;
        if (item.buyPrice5 != null
                && item.buyPrice5.length > 0) {
            buyPrice = item.buyPrice5[0];
        }
        return buyPrice;
    }

    protected String getSellPrice(STKItem item) {
        String sellPrice = item.sell;

        if (item.sellPrice5 != null
                && item.sellPrice5.length > 0) {
            sellPrice = item.sellPrice5[0];

        }
        return sellPrice;
    }

    /**
     * The tick band key is the market type followed by the item type, e.g. "01" and "ZZ" give
     * "01ZZ".
     */
    public String getNextTickPrice(String priceInputString, int downUpStatu) {
        return getNextTickPrice(priceInputString, downUpStatu, stockItem.marketType + stockItem.type);
    }

    private String getNextTick(TickInfo tickInfo, String priceInputString, int downUpStatu) {
        String sumTick = getNextTick(tickInfo, priceInputString, downUpStatu, stockItem.marketType + stockItem.type);
        return sumTick;
    }

    /**
     * True when the band is the outermost one in the step direction: the highest when stepping up
     * (1), the lowest otherwise. getNextTick then returns the price unchanged.
     */
    private boolean isLimiteBoundaryPrice(TickInfo tickInfo, String input, int downUpStatu, String tick_key) {
        if (downUpStatu == 1) {
            TickInfo maxTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, tick_key);
            if (tickInfo.equals(maxTickInfo)) {
                return true;
            }
        } else {
            TickInfo minTickInfo = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType, tick_key);
            if (tickInfo.equals(minTickInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the input with the upper bound of the highest band as floats; empty input is
     * treated as not above it.
     */
    private boolean isExceedMaxTick(String input, String tick_key) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        TickInfo maxTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, tick_key);
        String price = maxTickInfo.max;
        if (Float.parseFloat(input) > Float.parseFloat(price)) {
            return true;
        }
        return false;
    }

    private String getNextTick(TickInfo tickInfo, String priceInputString, int downUpStatu, String tick_key) {
        return getNextTick(tickInfo, priceInputString, downUpStatu, tick_key, false);
    }

    /**
     * Moves the price by one tick of its band: 1 steps up, any other value steps down. When the
     * price sits on the band's edge in that direction, it uses the tick of the band containing
     * price ± current tick; at the outermost band's edge it returns the price unchanged.
     */
    private String getNextTick(TickInfo tickInfo, String priceInputString, int downUpStatu, String tick_key, boolean isZeroAvilable) {
        boolean inTickBoundary;
        if (downUpStatu == 1) {
            inTickBoundary = tickInfo.isMaxBoundaryValue(priceInputString);
        } else {
            inTickBoundary = tickInfo.isMinBoundaryValue(priceInputString);
        }
        BigDecimal bigDecimalValueInput = new BigDecimal(priceInputString);
        BigDecimal bigDecimalCurTick = new BigDecimal(tickInfo.tick);
        if (inTickBoundary) {
            boolean beLimiteBoundaryValue = isLimiteBoundaryPrice(tickInfo, priceInputString, downUpStatu, tick_key);

            if (beLimiteBoundaryValue) {
                return priceInputString;
            }
            String nextValue;
            if (downUpStatu == 1) {
                nextValue = bigDecimalValueInput.add(bigDecimalCurTick).stripTrailingZeros().toPlainString();
            } else {
                nextValue = bigDecimalValueInput.subtract(bigDecimalCurTick).stripTrailingZeros().toPlainString();
            }
            TickInfo curTickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, tick_key, nextValue);
            bigDecimalCurTick = new BigDecimal(curTickInfo.tick);
        }
        String sumTick;
        if (downUpStatu == 1) {
            sumTick = bigDecimalValueInput.add(bigDecimalCurTick).stripTrailingZeros().toPlainString();
        } else {
            sumTick = bigDecimalValueInput.subtract(bigDecimalCurTick).stripTrailingZeros().toPlainString();
        }
        // A result made only of zeros, such as "0.00", becomes "0", except when stepping down (2)
        // without isZeroAvilable, where it is left as computed.
        if ((downUpStatu != 2 || isZeroAvilable) && sumTick.matches("^[0]+(\\.[0]+)?$")) {
            sumTick = "0";
        }
        return sumTick;
    }

    public String getNextTickPrice(String priceInputString, int downUpStatu, String tick_key) {
        return getNextTickPrice(priceInputString, downUpStatu, tick_key, false);
    }

    /**
     * Returns the input when there is no item or no text, or when the price is above the highest
     * band. An all-zero input uses the lowest band; any other looks up its own band, and
     * priceBoundaryMode picks the fallback when none contains it.
     */
    public String getNextTickPrice(String priceInputString, int downUpStatu, String tick_key, boolean isZeroAvilable) {
        if (stockItem == null || TextUtils.isEmpty(priceInputString)) {
            return priceInputString;
        }
        TickInfo curTickInfo;
        //处理输入0
        if (priceInputString.matches("^[0]+(\\.[0]+)?$")) {
            curTickInfo = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType, tick_key);
        } else {
            if (isExceedMaxTick(priceInputString, tick_key)) {
                return priceInputString;
            }
            curTickInfo = TickInfoUtil.getInstance().getCurrentTick(stockItem.marketType, tick_key, priceInputString);
        }


        if (curTickInfo == null) {
            if (priceBoundaryMode == modeSecond) {
                curTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, tick_key);
            } else if (priceBoundaryMode == modeThird) {
                curTickInfo = TickInfoUtil.getInstance().getMinTickInfo(stockItem.marketType, tick_key);
            } else {
                curTickInfo = TickInfoUtil.getInstance().getMaxTickInfo(stockItem.marketType, tick_key);
            }
        }
        //priceInput 可被curTick 整除
        BigDecimal bigDecimalValueInput = new BigDecimal(priceInputString);
        BigDecimal bigDecimalCurTick = new BigDecimal(curTickInfo.tick);
        // On-grid prices step one tick; off-grid prices snap down to the grid, and only an upward
        // step then adds a tick. Example with a 0.05 tick: "10.05" up gives "10.1", "10.03" down
        // gives "10", and "10.03" up goes to "10" then "10.05" (assuming 10 is not a band edge).
        BigDecimal bigDecimalDivide = bigDecimalValueInput.remainder(bigDecimalCurTick);
        if (bigDecimalDivide.stripTrailingZeros().toString().matches("^[0]+(\\.[0]+)?$")) {
            priceInputString = getNextTick(curTickInfo, priceInputString, downUpStatu, tick_key, isZeroAvilable);
        } else {
            String floor = bigDecimalValueInput.subtract(bigDecimalDivide).stripTrailingZeros().toPlainString();
            priceInputString = floor;
            if (downUpStatu == 1) {
                priceInputString = getNextTick(curTickInfo, priceInputString, downUpStatu, tick_key, isZeroAvilable);
            }
        }
        return priceInputString;
    }


    /**
     * Asks for the certificate password before sending. In CA password mode 1 the field is
     * prefilled from userInfo's saved password. Cancel and the back key restore the confirm
     * button.
     */
    @SuppressLint("InflateParams")
    protected void CAPWD_Dialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null);
        if ((TPParameters.getInstance().getCAPWD() == 1)) {
            ((TextView) view.findViewById(R.id.TV_TPWD)).setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
            ((EditText) view.findViewById(R.id.ET_TPWD)).setHint(ACCInfo.getMessage("CA_MP"));
            if (!userInfo.getCAPWD().equals("")) {
                ((EditText) view.findViewById(R.id.ET_TPWD)).setText(userInfo.getCAPWD());
                ((CheckBox) view.findViewById(R.id.CB_TPWD)).setChecked(true);
            }
        }
        // 憑證密碼Dialog
        final EditText pwdInput = (EditText) view.findViewById(R.id.ET_TPWD);
        final CheckBox savePwdBox = (CheckBox) view.findViewById(R.id.CB_TPWD);
        DialogUtility.showCustomAlertDialog(activity)
                .setTitle("輸入憑證密碼").setView(view).setCancelable(false)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty entry is rejected when a password is required. Otherwise the
                        // entry must equal the password stored in the local database for this
                        // product and user, or a toast appears and the button is restored without
                        // sending.
                        if (TPParameters.getInstance().getCAPWD() != 0
                                && pwdInput.getText().length() <= 0) {
                            ToastUtility.showMessage(activity, ACCInfo.getMessage("O_CAPWD_W"));
                            restoreConfirmButton(true);
                        } else {
                            String tpPWD = pwdInput.getText().toString();
                            String SQLitetpPWD = DB_Utility.getPassword(activity, prodId, userInfo.getID());
                            if (!tpPWD.equals(SQLitetpPWD)) {
                                ToastUtility.showMessage(activity, ACCInfo.getMessage("O_CAPWD_W"));// 憑證密碼不一致
                                restoreConfirmButton(true);
                                return;
                            }
                            //是否保存憑證密碼
                            if ((savePwdBox != null) && savePwdBox.isChecked()) {
                                userInfo.setCAPWD(pwdInput.getText().toString());
                            }
                            // The password is saved to userInfo only when the save box is checked,
                            // then the order is sent.
                            SendOrder();
                        }
                    }
                })
                .setNegativeButton(messageProperties.getProperty("BACK", ""), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        restoreConfirmButton(true);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            restoreConfirmButton(true);
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * 重置檔位顯示
     */
    protected void resetDefaultTick() {
        // Needs initPriceView to have created the adapter first.
        priceDetailAdapter.setDefaultTick();
        priceDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the order flags and the confirm button after an order attempt ends.
     */
    protected final void clearflag() {
        restoreConfirmButton(false);
    }

    /**
     * Clears the three in-progress flags. When a countdown applies (a nonzero configured time and
     * a countdown market), the button is re-enabled only once the countdown has expired, and then
     * only if an item is loaded; otherwise it is enabled at once. UI changes go through
     * runOnUiThread, so any thread may call this.
     */
    protected void restoreConfirmButton(boolean shouldCountDown) {
        orderInProgress = false;
        confirmPending = false;
        countdownPending = false;
        if (accInfo.getOrderCountDownTime() != 0 && isCountDownMarket) {
            if (countdownExpired) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setConfirmButtonEnabled(stockItem != null);
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!confirmButton.isEnabled())
                        confirmButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Does nothing when the countdown is configured off or countDownTime is 0. Otherwise it looks
     * up the confirm button again and, on the UI thread, either gives it the confirm drawable and
     * enables it or gives it a solid colour and disables it.
     */
    protected void setConfirmButtonEnabled(final boolean enabled) {
        if (accInfo.getOrderCountDownTime() == 0) {
            return;
        } else {
            if (countDownTime == 0)
                return;
        }

        confirmButton = (Button) orderView.findViewById(R.id.But_Confirm);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (enabled) {
                    confirmButton.setBackground(activity.getResources().getDrawable(R.drawable.btn_confirm_ok_v2, null));
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setBackgroundColor(0xFF5B6164);
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Description: 開始倒數,計時器已存在時先取消
     */
    protected void startCountDown() {
        // Skips when the configured time is 0. countDownTime must be set before the timer is
        // created, because createCountDownTimer uses it as the length. An existing timer is
        // cancelled and restarted, keeping the length it was built with.
        if (accInfo.getOrderCountDownTime() == 0)
            return;
        countDownTime = accInfo.getOrderCountDownTime();
        if (countDownTime == 0)
            return;
        if (countDownTimer == null) {// 第一次
            createCountDownTimer();
        } else {
            countDownTimer.cancel();
        }
        countdownExpired = false;
        countDownTimer.start();
    }

    /**
     * Limit types "01" and "02" count as limited only when the chosen price is strictly between
     * 0.01 and 9990, so an up price of "55.5" gives true and "9999" gives false. "06" gives false,
     * "03" and "04" give true, and any other or missing type gives false.
     */
    private boolean hasLimitUpDown(Item item, boolean isPriceUp) {
        if (item != null && item.limitType != null) {
            /***漲跌幅檢查 */
            if (item.limitType.equals("01") || item.limitType.equals("02")) {
                String price;
                if (isPriceUp) {
                    price = item.upPrice;
                } else {
                    price = item.downPrice;
                }
                if (!(Float.parseFloat(price) >= 9990.0F) && !(Float.parseFloat(price) <= 0.01)) {
                    return true;
                }
            } else if (item.limitType.equals("06")) {
                return false;
            } else {
                return item.limitType.equals("03") || item.limitType.equals("04");
            }
        }
        return false;
    }


    /**
     * Markets "01" and "02" count as limited unless both up and down prices are "0", and both
     * prices must be non-null there. "06" is not limited, "03" and "04" are, and any other or
     * empty market is not.
     */
    protected boolean hasPriceLimit(STKItem stk) {
        if (stk != null && !(TextUtils.isEmpty(stk.marketType))) {
            if (stk.marketType.equals("01") || stk.marketType.equals("02")) {
                String upPrice = stk.upPrice;
                String downPrice = stk.downPrice;
                if (!upPrice.equals("0") || !downPrice.equals("0")) {
                    return true;
                }
            } else if (stk.marketType.equals("06")) {
                return false;
            } else if (stk.marketType.equals("03") || stk.marketType.equals("04")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the window back in adjust-pan mode and shows the confirm layout; the keyboard listener
     * calls this when the keyboard hides.
     */
    protected void showKeyboardLayout() {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        orderView.findViewById(R.id.layout_comfirm).setVisibility(View.VISIBLE);
    }

    protected void onTickUpdated(String[] tick) {

    }

    /**
     * Replaces any existing timer with one lasting countDownTime ms and ticking each second. Each
     * tick writes the remaining seconds into the confirm label; on finish it marks the countdown
     * expired, restores the label, enables the button and clears the order flags.
     */
    protected void createCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(countDownTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                double parseDouble = Double.parseDouble(String.valueOf(millisUntilFinished));
                String timer = "";
                // Remaining-time format: 1000–1500 ms shows "1.5" and 50–999 ms shows "0.5";
                // anything else rounds up to tenths, so 2345 ms gives ceil(23.45)/10 = 2.4, and
                // 3000 ms gives 3.0, cut to "3" at the ".0".
                if (1000 <= parseDouble && parseDouble <= 1500) {
                    timer = "1.5";
                } else if (50 <= parseDouble && parseDouble < 1000) {
                    timer = "0.5";
                } else {
                    timer = String.valueOf(Math.ceil(parseDouble / 1000 * 10) / 10.0);
                }
                if (timer.contains(".0"))
                    timer = timer.substring(0, timer.indexOf(".0"));
                if (!TextUtils.isEmpty(timer)) {
                    if (oddLotMode) {
                        confirmButton.setText(ACCInfo.getMessage("ODDLOT_TRADE") + " (" + timer + ")");
                    } else {
                        confirmButton.setText(activity.getResources().getString(R.string.confirm) + " (" + timer + ")");
                    }
                }
            }

            @Override
            public void onFinish() {
                countdownExpired = true;
                confirmButton.setText(activity.getResources().getString(R.string.confirm));
                setConfirmButtonEnabled(true);
                clearflag();
            }
        };

    }

    /**
     * Subclasses may supply another action bar layout; initView and setupAccountTitle look up
     * their ids in it.
     */
    protected View createActionBarView(LayoutInflater inflater, ViewGroup backgroup) {
        return inflater.inflate(R.layout.actionbar_trade_accounts, backgroup, false);
    }

    /**Actionbar*/
    private void setActionBarDefault(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Fetched lazily from the AppCompat host; a non-AppCompat activity or any other failure leaves
     * it null.
     */
    protected ActionBar ensureActionBar() {
        if (actionBar == null) {
            try {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                actionBar = appCompatActivity.getSupportActionBar();
                setActionBarDefault(actionBar);
            } catch (Exception e) {
                actionBar = null;
            }
        }
        return actionBar;
    }

    /**
     * Reads the ACCOUNTS.css asset through CommonUtility with the platform charset, and returns ""
     * when loading fails.
     */
    protected String ReadCSS() {
        byte[] buffer = CommonUtility.loadFile(activity, "ACCOUNTS.css");
        if (buffer != null) {
            return new String(buffer);
        }
        return "";
    }


    /**
     * If the soft keyboard is attached to the tapped button, it hides the keyboard and asks for
     * another tap instead of confirming; otherwise it calls doConfirm.
     */
    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive(v)) {
                showErrorMessage("請再次執行動作!\n程式關閉虛擬鍵盤,避免系統錯誤");
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return;
            }
            doConfirm();
        }
    };
    /**
     * ClickListener for Cancel button
     **/
    protected View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doCancel();
        }
    };

    /**
     * Marks the order as cancelled and takes down the floating icons. It then sets
     * AccountsDetail.popbackstackTag from the entry below the top, as onKeyDown does, stops pushes
     * and navigates back.
     */
    public void doCancel() {
        isCancelOrder = true;
        removeFloatingViews();
        FragmentManager fragmentManager = getFragmentManager();
        int key = 2;
        if (fragmentManager.getBackStackEntryCount() >= key) {
            int size = fragmentManager.getBackStackEntryCount() - 2;
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(size);
            String StrTag = backEntry.getName();
            if (!TextUtils.isEmpty(StrTag)) {
                if (StrTag.equals("ACCOUNTS_DETAIL")) {
                    AccountsDetail.popbackstackTag = true;
                } else {
                    AccountsDetail.popbackstackTag = false;
                }
            } else {
                AccountsDetail.popbackstackTag = false;
            }
        }
        doBackFunction();
        onBack();
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.
                    getCurrentFocus().
                    getWindowToken(), 0);
        }
    }

    /**
     * orderView must contain But_Confirm and But_Cancel.
     */
    protected void bindConfirmButtons() {
        confirmButton = (Button) orderView.findViewById(R.id.But_Confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        orderView.findViewById(R.id.But_Cancel)
                .setOnClickListener(cancelClickListener);
    }

    protected void bindAccountView(View view) {
        bindAccountText(view, tradeInfo);
    }

    /**
     * Colours the text after the three-character prefix, i.e. the account itself: red for one
     * specific product id, black for all others.
     */
    protected void bindAccountText(View view, TradeInfo tradeInfo) {
        int id = R.id.account;
        String accountText = "帳號：" + tradeInfo.getText_Account();
        SpannableStringBuilder style = new SpannableStringBuilder(accountText);
        String symbol = ACCInfo.getInstance().getTPProdID();
        if (symbol.equals("WLS")) {
            style.setSpan(new ForegroundColorSpan(Color.RED), 3, accountText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            style.setSpan(new ForegroundColorSpan(Color.BLACK), 3, accountText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        ((TextView) view.findViewById(id)).setText(style);
        AccountUtility.setCustomTypeface(activity, (TextView) view.findViewById(id));
    }

    /**
     * 將委託別與數量標示為藍色
     */
    protected SpannableStringBuilder highlightOrderMessage(String message) {
        // Colours four characters after "委託：" and, after "數量：", as many characters as tradeInfo's
        // volume text has. Both labels must be present, with enough text after them, for the span
        // positions to be valid.
        int orderStart = message.indexOf("委託：") + 3;
        int quantityStart = message.indexOf("數量：") + 3;
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        ForegroundColorSpan orderSpan = new ForegroundColorSpan(Color.parseColor("#0C8BCF"));
        ForegroundColorSpan quantitySpan = new ForegroundColorSpan(Color.parseColor("#0C8BCF"));
        builder.setSpan(orderSpan, orderStart, orderStart + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(quantitySpan, quantityStart, quantityStart + tradeInfo.getText_Vol().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 依下單種類組出原始委託資料字串
     */
    protected String buildRawData(int orderType, Hashtable<String, String> hashtable) {
        // Order types 0–3 select TPParameters' SO, FO, GO and EO raw formats, and any other type
        // returns "". A formatting error shows its message and also returns "".
        Hashtable<String, String> rawDataTable = TPUtil.setupRAWDATA(activity, hashtable, tradeInfo, userInfo, prodId, prodId,
                CommonInfo.getSN(), CommonInfo.getUserAgent(), PhoneInfo.imei, CommonUtility.getMargin());
        String rawData = "";
        try {
            if (orderType == 0) {
                rawData = TPParameters.getInstance().getRAWSO_String(rawDataTable);
            } else if (orderType == 1) {
                rawData = TPParameters.getInstance().getRAWFO_String(rawDataTable);
            } else if (orderType == 2) {
                rawData = TPParameters.getInstance().getRAWGO_String(rawDataTable);
            } else if (orderType == 3) {
                rawData = TPParameters.getInstance().getRAWEO_String(rawDataTable);
            }
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
            e.printStackTrace();
        }
        Logger.debug("rawData =" + rawData);
        return rawData;
    }

    /**
     * Description: 顯示當天交易的 提醒訊息
     *
     * @param isSuccess
     * @param msg
     */
    protected void setDayTradeText(boolean isSuccess, String msg) {
        // Shows or hides the loan layout and the day-trade text together. The text is replaced
        // only when showing with a non-empty msg, and msg must be non-null in that case.
        LinearLayout layout = (LinearLayout) orderView.findViewById(R.id.so_layout_loan);
        dayTradeMsgView = (TextView) orderView.findViewById(R.id.TV_DATTRADE);
        if (isSuccess) {
            layout.setVisibility(View.VISIBLE);
            dayTradeMsgView.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            dayTradeMsgView.setVisibility(View.GONE);
        }
        if (isSuccess) {
            if (!msg.equals("")) {
                dayTradeMsgView.setText(msg);
            }
        }
    }

    @Override
    public void refreshAll(String str) {
    }

    /**
     * Vertical offset of the best-five icon: twice the action bar height, plus the price area
     * height less 40 dp, plus 2 px. Example: 56 px bar, 300 px area and 40 px for 40 dp give 112 +
     * 260 + 2 = 374.
     */
    protected void setupBest5WindowHeight() {
        int heightFull = (int) activity.getResources().getDimension(R.dimen.Order_Stock_Price_Height) - UICalculator.getDimensionPixelSize(activity, 40);
        int heightIcon = (int) (2 * activity.getResources().getDimension(R.dimen.actionbar_height));
        int trans = heightIcon + heightFull + 2;
        setupBest5Window(trans);
    }

    /**
     * Builds 40 dp square overlay parameters at the top right, at the given y. It uses the
     * application overlay type from API 26 and the phone type before that. The window is not
     * focusable and not touch-modal, so keys stay with the app and touches outside the icon reach
     * the windows below.
     */
    protected void setupBest5Window(int trans) {
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.x = 0;
        layoutParams.y = trans;
        int wh = UICalculator.getDimensionPixelSize(activity, 40);
        layoutParams.width = wh;
        layoutParams.height = wh;
        addBest5Icon();
    }

    /**
     * Removes both icons whenever a window manager has been set up.
     */
    protected void removeFloatingViews() {
        if (windowManager != null) {
            if (bestFiveIcon != null) {
                windowManager.removeView(bestFiveIcon);
            }
            if (bestFiveIconAlt != null) {
                windowManager.removeView(bestFiveIconAlt);
            }
        }
    }

    /**
     * setupBest5Window must already have set windowManager and layoutParams, and popMenuFive must
     * exist; setBest5View does both in that order. Tapping the icon opens the best-five menu below
     * it.
     */
    @SuppressLint("RtlHardcoded")
    protected void addBest5Icon() {
        bestFiveIcon = new ImageView(activity);
        bestFiveIcon.setImageResource(R.drawable.best_big);
        popMenuFive.setImageBest5(bestFiveIcon);
        bestFiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenuFive.showAsDropDown(v);

            }
        });
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        windowManager.addView(bestFiveIcon, layoutParams);
    }

    protected ArrayAdapter<String> setupAdapter(String[] item) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_style_text, item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void setBest5View() {
        popMenuFive = new PopMenuFive(activity);
        setupBest5WindowHeight();
    }

    /**
     * Puts bestFiveOrderView into order-page mode with the current item and sizes scaled to the
     * screen width; onDestroy turns order-page mode off again.
     */
    public void setupBestFiveView() {
        if (bestFiveOrderView != null) {
            bestFiveOrderView.setVisibility(View.VISIBLE);
            bestFiveOrderView.setIsOrderPage(true);
            bestFiveOrderView.setItemData(stockItem);
            bestFiveOrderView.setVirtual(false);
            bestFiveOrderView.setTextSize(UICalculator.getRatioWidth(activity, 20));
            bestFiveOrderView.setTopTextSize(UICalculator.getRatioWidth(activity, 18));
            bestFiveOrderView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
            bestFiveOrderView.invalidate();
        }
    }

    /**
     * Shows an empty item in the best-five view.
     */
    public void resetBestFiveView() {
        if (bestFiveOrderView != null) {
            bestFiveOrderView.setItemData(new STKItem());
            bestFiveOrderView.invalidate();
        }
    }

    /**
     * Stores the quote index and, when a best-quote view exists, passes it the item with the
     * screen width.
     */
    public void settingUpData(STKItem item, int quoteIndex) {
        this.quoteIndex = quoteIndex;
        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        if (bestQuoteView != null) {
            bestQuoteView.settingUpData(item, widthPixels, quoteIndex);
        }
    }

    protected ArrayAdapter<Object> createSpinnerAdapter(Object[] spinnerData) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(activity,
                R.layout.spinner_style_text, spinnerData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    protected ArrayAdapter<String> createWhiteSpinnerAdapter(String[] spinnerData) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.spinner_textview_white, spinnerData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Null, empty, "0" and "-" are all shown as "--".
     */
    protected String formatPriceOrDash(String downPrice) {
        if (downPrice == null || downPrice.length() == 0
                || downPrice.equals("0") || downPrice.equals("-")) {
            return "--";
        } else {
            return downPrice;
        }
    }

    protected void onBackgroundTap() {

    }


    /**
     * Saves the market under key "thi" in the "thi" preference file.
     */
    protected void setTabPreference(String market) {
        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference("thi", Context.MODE_PRIVATE);
        preference.putString("thi", market);
    }

    /**
     * Asks for the trading password and checks it against userInfo's password before sending. The
     * layout's save box is hidden; with ACCInfo.isOrderPwShow a show-password box is added
     * instead. A wrong entry, or an empty stored password, shows a toast and reopens the dialog.
     * Cancel and back restore the confirm button.
     */
    protected void showTransactionPwdDialog() {
        CheckBox savePasswordCheckBox = null;
        final View view = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null, false);
        view.findViewById(R.id.CB_TPWD).setVisibility(View.GONE);
        TextView titleView = (TextView) view.findViewById(R.id.TV_TPWD);
        titleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TEXT"));
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, 0, 10, 0);
        ((EditText) view.findViewById(R.id.ET_TPWD))
                .setHint(ACCInfo.getMessage("TRANSACTION_PWD_EDIT"));
        if (accInfo.isOrderPwShow) {
            savePasswordCheckBox = new CheckBox(activity);
            savePasswordCheckBox.setTextColor(Color.WHITE);
            savePasswordCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    UICalculator.getDimensionPixelSize(activity, 16));
            savePasswordCheckBox.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            savePasswordCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {
                            // Changing the input type moves the cursor, so the earlier position is
                            // restored after toggling visibility.
                            int pos = ((EditText) view
                                    .findViewById(R.id.ET_TPWD))
                                    .getSelectionStart();
                            if (isChecked) {
                                ((EditText) view.findViewById(R.id.ET_TPWD))
                                        .setInputType(InputType.TYPE_CLASS_TEXT
                                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            } else {
                                ((EditText) view.findViewById(R.id.ET_TPWD))
                                        .setInputType(InputType.TYPE_CLASS_TEXT
                                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            }
                            ((EditText) view.findViewById(R.id.ET_TPWD))
                                    .setSelection(pos);
                        }
                    });
            LinearLayout lineLayout = new LinearLayout(activity);
            lineLayout.addView(savePasswordCheckBox);
            ((LinearLayout) view.findViewById(R.id.order_tppwd)).addView(lineLayout);
        }
        TextView explanationView = new TextView(activity);
        explanationView.setTextAppearance(activity,
                android.R.style.TextAppearance_Medium);
        explanationView.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
        explanationView.setTextColor(Color.YELLOW);
        explanationView.setGravity(Gravity.CENTER);
        ((LinearLayout) view.findViewById(R.id.order_tppwd)).addView(explanationView);
        ((LinearLayout) view.findViewById(R.id.order_tppwd)).setPadding(10, 10, 10, 10);
        // Preference key for the saved trading password, built from "TWPD" and the user id.
        final String preferenceKey = Utility.getSQLiteKey("TWPD", userInfo.getID());
        TextView title = new TextView(activity);
        title.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
        title.setTextAppearance(activity,
                android.R.style.TextAppearance_Large);
        title.setGravity(Gravity.CENTER);
        AlertDialog.Builder tpPWDDialog = new AlertDialog.Builder(activity);
        tpPWDDialog.setCustomTitle(title);
        tpPWDDialog.setView(view);
        tpPWDDialog.setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        EditText editText = ((EditText) view
                                .findViewById(R.id.ET_TPWD));
                        CheckBox repeatCheckBox = ((CheckBox) view
                                .findViewById(R.id.CB_TPWD));
                        if (editText != null) {
                            tradeInfo.setTPpwd(editText.getText().toString()
                                    .trim());
                        }

                        // When a trading password is in use, the entry is stored under
                        // preferenceKey if CB_TPWD is checked and deleted otherwise; this dialog
                        // sets CB_TPWD to GONE.
                        if (TPParameters.getInstance().getTPWD() != 0
                                && editText != null) {
                            if ((repeatCheckBox != null)
                                    && repeatCheckBox.isChecked()) {
                                DB_Utility.setPreference(activity,
                                        preferenceKey,
                                        editText.getText().toString()
                                                .getBytes());
                            } else {
                                DB_Utility.deletePreference(activity,
                                        preferenceKey);
                            }
                        }

                        if (userInfo.getPWD().equals("")) {
                            showToast(ACCInfo.getMessage("O_TPPWD_W"));
                            showTransactionPwdDialog();
                        } else if (editText != null && !userInfo.getPWD().equals(editText.getText().toString().trim())) {
                            showToast("交易密碼錯誤");
                            showTransactionPwdDialog();
                        } else if (editText != null && userInfo.getPWD().equals(editText.getText().toString().trim())) {
                            // Under password status "3", a correct entry clears the one-time flag,
                            // so checkOrderPasswordAndSend sends directly next time.
                            if (OrderBoxV2.isORDER_PASSWORD_STATUS_one && orderBox.getOrderPasswordStatus().equals("3"))
                                OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;//設定為false 以免下一次再進來

                            SendOrder();
                        }
                    }
                });
        tpPWDDialog.setNegativeButton(ACCInfo.getMessage("CANCEL"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        restoreConfirmButton(true);
                    }
                });
        tpPWDDialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface arg0,
                                         int keyCode, KeyEvent arg2) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            restoreConfirmButton(true);
                        }
                        return false;
                    }
                });
        tpPWDDialog.show();
    }

    /**
     * 依交易密碼狀態決定直接送單或先輸入交易密碼
     */
    protected void checkOrderPasswordAndSend() {
        // Status "1" sends at once, "2" asks every time, and "3" asks until a correct entry clears
        // the one-time flag; any other status does nothing. orderBox must be non-null.
        if (orderBox.getOrderPasswordStatus().equals("1")) {
            SendOrder();
        } else if (orderBox.getOrderPasswordStatus().equals("2")) {
            showTransactionPwdDialog();
        } else if (orderBox.getOrderPasswordStatus().equals("3")) {
            if (OrderBoxV2.isORDER_PASSWORD_STATUS_one)
                showTransactionPwdDialog();
            else
                SendOrder();
        }
    }

    /**
     * When TPWD is 1, KPTPWD 0 removes the save box and KPTPWD 1 prefills the saved password and
     * ticks the box. OK with an empty field shows a toast and clears the order flags. Otherwise it
     * stores the password on tradeInfo, saves or deletes it, and sends without comparing it to
     * userInfo.
     */
    @SuppressLint("InflateParams")
    protected void TPPWD_Dialog() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.order_tppwd, null);
        final String preferenceKey = tradeUtility.getSQLiteKey("TWPD", userInfo.getID());
        if (tpParameters.getTPWD() == 1) {
            // 如果不保存密码,则去掉复选框
            if (tpParameters.getKPTPWD() == 0) {
                View element = (CheckBox) view.findViewById(R.id.CB_TPWD);
                ((ViewGroup) element.getParent()).removeView(element);
            } else if (tpParameters.getKPTPWD() == 1) {
                // 读取已保存的密码
                byte[] data = DB_Utility.getPreference(activity, preferenceKey);
                if (data != null) {
                    ((EditText) view.findViewById(R.id.ET_TPWD)).setText(CommonUtility.readString(data));
                    ((CheckBox) view.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        }
        DialogUtility.showCustomAlertDialog(activity).setTitle("輸入交易密碼").setView(view).setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int whichButton) {
                        EditText et = (EditText) view.findViewById(R.id.ET_TPWD);
                        CheckBox checkNot = (CheckBox) view.findViewById(R.id.CB_TPWD);
                        if (et == null || TextUtils.isEmpty(et.getText())) {
                            ToastUtility.showMessage(activity, "交易密碼未輸入");
                            clearflag();
                        } else {
                            tradeInfo.setTPpwd(et.getText().toString().trim());
                            if (TPParameters.getInstance().getTPWD() != 0) {

                                if (checkNot != null && checkNot.isChecked()) {
                                    DB_Utility
                                            .setPreference(
                                                    activity,
                                                    preferenceKey, et
                                                            .getText().toString().getBytes());

                                } else {

                                    DB_Utility.deletePreference(activity, preferenceKey);
                                }
                            }
                            SendOrder();
                        }

                    }
                }).setNegativeButton(messageProperties.getProperty("BACK", ""), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                clearflag();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearflag();
                }
                return false;
            }
        }).create().show();

    }

    /**
     * Empty step hooks, called from taps and from MyTask repeats.
     */
    public void buttonEventVolAdd() {

    }

    public void buttonEventVolDec() {

    }

    public void buttonEventPriceDec() {

    }

    public void buttonEventPriceAdd() {

    }

    public void buttonEventPriceDec2() {

    }

    public void buttonEventPriceAdd2() {

    }

    /**
     * Returns "<html>" + style + content + "</body></html>"; the closing body tag is added here,
     * so style or content has to open it.
     */
    protected String buildHtmlContent(String style, String content) {
        String text_show = "<html>" + style;
        text_show += content;
        text_show += "</body></html>";
        return text_show;
    }

    /**
     * 判斷是否顯示 OrderSetup View
     *
     * @return
     */
    protected boolean shouldShowOrderSetup() {
        // Lets subclasses hide the order setup menu icon; initView reads it.
        return true;
    }

    protected boolean handleOrderClick(View volMax, TradeInfo tradeInfo) {

        return false;
    }

    public boolean customizationRawDataAndSignCA() {
        return false;
    }

    /**
     * Call after onCreateView, since it needs orderView and actionBarView. It wires the back arrow
     * and decides the setup menu icon, then fills the account title and item name, binds confirm
     * and cancel, and starts the keyboard listener.
     */
    public void initView() {
        orderView.setBackgroundColor(getResources().getColor(noneBackgroundColor));
        ((ImageView) actionBarView.findViewById(R.id.iv_order_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as doCancel, written out here for the action bar's back arrow.
                isCancelOrder = true;
                if (windowManager != null) {
                    windowManager.removeView(bestFiveIcon);
                    if (bestFiveIconAlt != null) {
                        windowManager.removeView(bestFiveIconAlt);
                    }
                }
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 2) {
                    String StrTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                            .getName();
                    AccountsDetail.popbackstackTag = !TextUtils.isEmpty(StrTag) && StrTag.equals("ACCOUNTS_DETAIL");
                }
                doBackFunction();
                onBack();
            }
        });
        View menuView = actionBarView.findViewById(R.id.iv_order_menu);
        // FORCE_DISABLE_ORDERBOX = "Y" in the config hides the menu. Otherwise the menu shows when
        // the subclass allows it and either the setup flag is on or the product id differs from
        // one specific id.
        if (configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")) {
            menuView.setVisibility(View.GONE);
        } else if (shouldShowOrderSetup() && (accInfo.getORDER_SETUP_FLAG() || !prodId.equals("TCB"))) {
            menuView.setVisibility(View.VISIBLE);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a setup popup is showing. When the popup closes, a
                    // new OrderBoxV2 replaces orderBox so later reads see the new settings.
                    if (orderSetup != null && orderSetup.isShow()) {
                        return;
                    }
                    CommonUtility.hiddenKeyboard(activity);
                    orderSetup = new Order_setup(activity);
                    orderSetup.setOrderView(true);
                    orderSetup.showAsDropDown(orderView);
                    orderSetup.setListener(new Order_setup.Listener() {
                        @Override
                        public void dismiss() {
                            orderBox = new OrderBoxV2(activity, prodId);
                        }
                    });
                }
            });
        } else {
            menuView.setVisibility(View.GONE);
        }
        setupAccountTitle();
        refreshItemName();
        amountValueView = (TextView) orderView.findViewById(R.id.order_amuount_vale);
        bindConfirmButtons();
        registerKeyboardListener();
    }

    /**
     * Passes when no certificate serial is stored or user 0 has no CA code. Otherwise it compares
     * serial and CA code after trimming leading zeros and upper-casing, so "00ab12" and "AB12"
     * match. A mismatch shows CA_STOP2 and returns false; both branches compare the same way.
     */
    protected boolean checkCACODE() {
        if (CertificateUtility.checkCertSerialExit(activity, prodId, accInfo.getTPUniqueID())) {
            UserInfo user = userGroup.getUser(0);
            if (!user.getCACODE().equals("")) {
                String serialNo = CertificateUtility.getCertSerial(activity, prodId,
                        accInfo.getTPUniqueID());
                String strSerial = TradeUtility.getInstance().trimLeft(serialNo, '0').toUpperCase(Locale.US);
                String strCacode = TradeUtility.getInstance().trimLeft(user.getCACODE(), '0').toUpperCase(Locale.US);
                String now_prod = prodId.toUpperCase(Locale.US);
                if (now_prod.equals("SKIS")) {
                    if (!(strCacode.equals(strSerial))) {
                        showErrorMessage(ACCInfo.getMessage("CA_STOP2"));
                        return false;
                    }
                    return true;
                }
                if (!(strCacode.toUpperCase(Locale.US).equals(strSerial))) {
                    showErrorMessage(ACCInfo.getMessage("CA_STOP2"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tells the user no certificate exists. With auto-get on, OK opens a second notice whose OK
     * requests the certificate with the user's id and password.
     */
    public void showDownloadCADialog() {
        caDownloadDialog = DialogUtility.showOneButtonAlertDialog(activity,
                -999, ACCInfo.getMessage("MSG_NOTIFICATION"), ACCInfo.getMessage("CA_NOT_EXIT"),
                ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (accInfo.isAutoGetCA()) {
                            DialogUtility.showOneButtonAlertDialog(activity,
                                    -999, "下載行動憑證訊息", ACCInfo.getMessage("CA_DL_FORWARD_W"),
                                    ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            TradeLib.TLHelper.getCA(userInfo.getID(), userInfo.getPWD(), prodId);
                                        }
                                    }, true).show();
                        }
                    }
                }, true);

        caDownloadDialog.show();
    }

    protected void ShowDayTradeMsg(Boolean isDayTradeMsg) {

    }

    /**
     * Inserts a line separator after the character that brings the width to 6. Chars 913–65509
     * count 2 and chars 0–255 count 1; other chars count 0 and do not move the insert point.
     * Example: "ABCDEFG" becomes "ABCDEF", a separator, then "G"; "中文字X" breaks after "中文字".
     */
    private String addLineBreakToStockName(String _name) {
        int num = 0;
        int tag = 0;
        char[] nameTmp = _name.toCharArray();
        for (int i = 0; i < nameTmp.length; i++) {
            //chinese
            if (nameTmp[i] >= 913 && nameTmp[i] <= 65509) {
                num += 2;
                tag++;
            } else if (nameTmp[i] >= 0 && nameTmp[i] <= 255) {
                num++;
                tag++;
            }
            if (num >= 6) {
                break;
            }
        }
        StringBuilder strb = new StringBuilder(_name);
        strb.insert(tag, System.getProperty("line.separator"));
        return strb.toString();
    }

    /**
     * Same width rule over the whole name, so "AB中" gives 1 + 1 + 2 = 4.
     */
    private int getProductLen(String name) {
        int num = 0;
        char[] nameTmp = name.toCharArray();
        for (int i = 0; i < nameTmp.length; i++) {
            //chinese
            if (nameTmp[i] >= 913 && nameTmp[i] <= 65509) {
                num += 2;
            } else if (nameTmp[i] >= 0 && nameTmp[i] <= 255) {
                num++;
            }
        }
        return num;
    }

    /**
     * Registers the frame callback that onBack prefers over the fragment back stack.
     */
    public void setFM(NewOrderFrame.BackFuncCallBack bfcb) {
        this.newOrderFrameCallback = bfcb;
    }

    /**
     * Uses order box settings 4 and 5: when any enabled one is not "0" the hint applies, and with
     * neither enabled it does not. A stored show_order_hint of false stops it being shown. The
     * popup is built once and shown 100 ms later through msg_handler. Later calls dismiss it when
     * every enabled setting is "0", or show it again when it is hidden.
     */
    public void checkPopupWindow() {
        if (!accInfo.isEnableOrderHint()) {
            return;
        }

        boolean IsAllZero = true;
        boolean showOrderHint = true;

        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();
        if (preference.contains("show_order_hint")) {
            showOrderHint = preference.getBoolean("show_order_hint", true);
        }

        final String EXCHANGE_STATU_ENABLE = "0";

        String toExchange = orderBox.getResultByType(4);
        String frExchange = orderBox.getResultByType(5);

        if (orderBox.isEnable(4) && orderBox.isEnable(5)) {
            if (!toExchange.equals(EXCHANGE_STATU_ENABLE) || !frExchange.equals(EXCHANGE_STATU_ENABLE)) {
                IsAllZero = false;
            }
        } else if (orderBox.isEnable(4)) {
            IsAllZero = toExchange.equals(EXCHANGE_STATU_ENABLE);
        } else if (orderBox.isEnable(5)) {
            IsAllZero = frExchange.equals(EXCHANGE_STATU_ENABLE);
        }

        if (orderHintPopupWindow == null) {
            if (!IsAllZero && showOrderHint) {  //建立一個視窗
                setPopupWindow();
                if (orderHintPopupWindow != null) {
                    msg_handler.sendEmptyMessageDelayed(SHOW_POPUP_WINDOW, 100);
                }
            }
        } else {
            if (IsAllZero) {
                if (IsAllZero || !showOrderHint)
                    orderHintPopupWindow.dismiss();
            } else {
                if (!orderHintPopupWindow.isShowing() && showOrderHint) {
                    msg_handler.sendEmptyMessageDelayed(SHOW_POPUP_WINDOW, 100);
                }
            }
        }
    }

    /**
     * Builds the hint popup with a transparent background. Its close button saves show_order_hint
     * = false, so checkPopupWindow stops showing it, then dismisses it.
     */
    private void setPopupWindow() {
        orderHintPopupWindow = new PopupWindow(activity);
        LayoutInflater mLayoutInflater = activity.getLayoutInflater();
        View popupView = mLayoutInflater.inflate(R.layout.order_hint_popupwindow, null);
        LinearLayoutCompat root = ((LinearLayoutCompat) popupView.findViewById(R.id.root));
        root.getBackground().setColorFilter(0xFFFFDB80, PorterDuff.Mode.SRC_ATOP);

        TextView message = ((TextView) popupView.findViewById(R.id.text));
        message.setText(Html.fromHtml("連續下單請到右上角的<br>「<font color='#0c8bcf'>下單設定</font>」內將「清空<br>下單資料」選單關閉"));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));

        TextView cancel = ((TextView) popupView.findViewById(R.id.text_cancel));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));


        GradientDrawable shape = (GradientDrawable) cancel.getBackground();
        shape.setColor(Color.parseColor("#504B4B"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceManager preference = new SharePreferenceManager(activity);
                preference.loadPreference();
                preference.putBoolean("show_order_hint", false);

                orderHintPopupWindow.dismiss();
            }
        });

        orderHintPopupWindow.setContentView(popupView);
        orderHintPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public boolean isCancelOrder() {
        return isCancelOrder;
    }

    /**
     * Uses the same toString() key as registerNetworkListener; returns true only when a listener
     * was removed.
     */
    public boolean removeNetworkStatusListener() {
        if (networkListener != null) {
            NetworkManager.getInstance().removeNetworkListener(toString());
            networkListener = null;
            return true;
        }
        return false;
    }

    /**
     * True when the order box's switch setting asks for clearing, or when setup is off for one
     * specific product id.
     */
    public boolean clearDataAfterSwitchItem() {
        if ((orderBox != null && orderBox.getSwitchStatu()) || (!accInfo.getORDER_SETUP_FLAG() && prodId.equals("TCB")))
            return true;
        return false;
    }

    /**
     * Same rule as clearDataAfterSwitchItem, but using the order box's clear-after-order setting.
     */
    public boolean clearDataAfterOrder() {
        if ((orderBox != null && orderBox.getClearStatu()) || (!accInfo.getORDER_SETUP_FLAG() && prodId.equals("TCB")))
            return true;
        return false;
    }

}
