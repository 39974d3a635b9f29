/*
 * Runs an abstract trading page that shows a scrollable ladder of prices for one product, lets the
 * user place and cancel orders from it, and keeps it live from quote pushes, active order messages
 * and repeated order-report queries. Network replies arrive on other threads and go through
 * CallbackExecutor, which runs them one at a time, into CallbackRunner or ActiveMsgRunnable. These
 * parse the data, update the shared SpeedOrderHelper and post numbered messages to the main
 * handler, which redraws most views. Orders and deletes are queued on an OrderHandler with its own
 * HandlerThread, while WTMSGTimer repeats the order-report query and is restarted after each
 * answer unless a delete is in progress. Setup runs through onCreate, onCreateView (action bar,
 * executors and timer, views, listeners, stock subscription) and onInitialComplete once a price
 * list is built; onDestroyView and exit undo it, and subclasses supply the market-specific parts
 * through the abstract methods at the end.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.listview.XListView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.ISpeedOrderHelper;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.OrderHandler;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.BaseDialog;
import com.drateto.trade.speedorder.widget.ScreenLocker;
import com.drateto.trade.speedorder.widget.SpeedOrderFinanceListWindow;
import com.drateto.trade.speedorder.widget.tooltip.OnClickListener;
import com.drateto.trade.speedorder.widget.tooltip.OnDismissListener;
import com.drateto.trade.speedorder.widget.tooltip.OnLongClickListener;
import com.drateto.trade.speedorder.widget.tooltip.Tooltip;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.IBestQuote;
import com.drateto.trade.widget.PopMenu;
import com.drateto.trade.widget.ScreenUtility;
import com.drateto.trade.widget.TriangleView;
import com.drateto.variable.ActivityState;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.utility.DialogUtility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class SpeedOrderFragment extends BaseFragment implements SpeedOrderPriceAdapter.OnOrderListener,
        AbsListView.OnScrollListener, XListView.IXListViewListener, SpeedOrderHelper.OnSearchResultListener,
        LogoutTimer.OnScheduleListener, ISpeedOrderHelper, ICallback, IActiveMessage,
        SpeedOrderHelper.OnPriceListStateChangeListener, ActivityState {
    /** This fragment is a trading page (for the host's page checks). */
    protected boolean isTradePage = false;


    /**
     * Public message code that other classes can post through sendMessage; the handler answers it
     * by showing the check-code error dialog.
     */
    public static final int HANDLE_ACTIVE_MSG = 99;
    /**
     * KEEP_POSITION is the sentinel placed in arg1 or arg2 to mean "do not scroll";
     * UPDATE_POSITION is the handler code that scrolls the list to the row index in arg1.
     */
    private static final int KEEP_POSITION = -1;
    private static final int UPDATE_POSITION = 2;
    /**
     * Background color resource ids. Only noneBackgroundColor is applied here, to the root view in
     * initialActionBar; all three are protected, so subclasses can reach them.
     */
    protected static final int buyBackgroundColor = R.color.order_page_background_buy;
    protected static final int sellBackgroundColor = R.color.order_page_background_sell;
    protected static final int noneBackgroundColor = R.color.order_page_background_none;
    /**
     * Set by readArguments when state is restored. handleNetworkStatus clears it the first time
     * both servers report ready and then subscribes the saved stock code.
     */
    protected boolean isInitialStockPending;
    protected Properties tradeConfigProperties;
    /**
     * Guards confirmAndStartOrder against a second confirm dialog. It is cleared by the dialog's
     * buttons, by cancelling it, and when the delete server disconnects while a delete is running.
     */
    protected boolean isConfirmDialogShowing;
    protected TPParameters tpParameters;
    protected PreferenceObject preference;
    protected ACCInfo accInfo;
    /**
     * Set true by activity state 5 and false by state 3 in onActivityStateChange.
     */
    protected boolean isForeground;
    protected UserGroup userGroup;
    /**
     * Kept by onAttach and onDetach. While it is false the handler does not process messages but
     * reposts a copy every 100 ms.
     */
    protected boolean isAttached;
    protected UserInfo userInfo;
    protected boolean isViewActive;
    protected TradeUtility tradeUtility;
    protected IFunction iFunction;
    /**
     * Built in onCreate from the saved bundle. initialViews copies its order count into the count
     * field and then sets it back to null, so the value is applied once.
     */
    protected SavedInstanceData savedInstanceData;
    /**
     * Package-private flags set by handleNetworkStatus when the main or quote server for the
     * current code connects. Once both are true the stock is subscribed again and both go back to
     * false, so the next reload waits for a new pair of connect events.
     */
    boolean isMainServerReady;
    boolean isQuoteServerReady;
    /**
     * Index shared by unhiddenAccountList, accountIds and accountNames, so those three must list
     * accounts in the same order.
     */
    protected int selectedAccountIndex;
    protected TPLibAdapter tpLibAdapter;
    protected TextView accountTitleView;
    protected TextView orderAmountView;
    protected View actionBarView;
    private UserDetailInfo account;
    private DratetoDialog checkDialog;
    /**
     * Single-thread executor that replays pushes held in mQueue, one after another in the order
     * they were polled.
     */
    private ExecutorService dequeueExecutor;
    /**
     * Held weakly, so getFinanceListWindow builds a new window whenever the old one has been
     * collected or the reference was cleared.
     */
    private WeakReference<SpeedOrderFinanceListWindow> financeListWindowRef;
    /**
     * Filled by initialUserAccounts; getCurrentAccountDetail, viewObjectInitial and selectAccount
     * read it with selectedAccountIndex.
     */
    protected List<UserDetailInfo> unhiddenAccountList;
    /**
     * Volatile because onLoadMore sets it on the UI thread, a worker thread does the append, and
     * handler case 12 clears it; isRefresh follows the same pattern for onRefresh.
     */
    private volatile boolean isLoadMore;
    /**
     * Gate checked by pushAlarm. It turns true after registerPushStock and false while the product
     * is changing, while the search panel is open and during teardown.
     */
    private boolean isPushReady;
    private volatile boolean isRefresh;
    /**
     * While true, pushAlarm stores pushes in mQueue instead of updating the list;
     * onScrollStateChanged clears it and drains the queue.
     */
    private boolean isScrolling;
    /**
     * Comma-split result of the trade-time query. isTradeTimeQuery needs element 0 to be "T", and
     * element 1 then decides the fMarket value ("P" gives "1", anything else "0").
     */
    protected String[] queryResultFields;
    /**
     * Account list loaded by initialUserInfo; onMsgAlertImmediately and the reserve alert dialog
     * index it with selectedAccountIndex to build the BID plus AC account key.
     */
    private List<UserDetailInfo> mCurrentAccountList;
    private int mCurrentSelectedAccountIndex;
    private Button mDecrease;
    private ScreenLocker mFullScreenLocker;
    private Button mIncrease;
    private XListView mListView;
    /**
     * Set false in initialVariable; while true, a tap on the product name does not open the search
     * panel.
     */
    private boolean mLoadLastSTKItem;
    private SpeedOrderMarket mMarketType;
    private EditText mOrderCounts;
    /**
     * OrderHandler bound to mOrderHt's looper. Both are created once in viewObjectInitial and
     * released in exit, which quits the thread and sets both to null.
     */
    private Handler mOrderHandler;
    private HandlerThread mOrderHt;
    private TextView mProductMenu;
    private View mProgressDialog;
    /**
     * Concurrent queue because pushAlarm adds from the network side while dequeue polls on the UI
     * thread after a scroll stops.
     */
    private Queue<PushItem> mQueue;
    private SelectAccountsDialog mSelectAccountsDialog;
    /**
     * Reset to 0 in initialVariable and written to the log by updateListByWTMSG.
     */
    private volatile int mWTMSGRequestCount;
    /**
     * Repeats the order-report query for the selected account. Its replies go into CallbackRunner
     * through threadQueueExecutor, and startNextWTMSGTimer or sendWTMSGTRequest cancel it before
     * every new start or send.
     */
    private WTMSGTimer mWTMSGTimer;
    /**
     * When set, onDestroyView deregisters this key from PublishTelegram and clears it.
     */
    protected String registeredPushKey;
    /**
     * True while a delete runs, from the report query that precedes it until the last delete
     * answer. requestDelete refuses new deletes while it is set, and CallbackRunner does not
     * restart the timer while it is set.
     */
    private boolean onDeleteProcessing;
    protected String userBidAccount;
    private String pid;
    private View priceTitleView;
    protected STKItem stkItem;
    /**
     * Created in onCreate for the page's market; owns the price list, the center, high and low
     * prices, the contract data and the preference object used across the page.
     */
    protected SpeedOrderHelper orderHelper;
    protected boolean isQueryStarted;
    private boolean showScreenLocker;
    protected SpeedOrderInfoView orderInfoView;
    /**
     * Serial executor for every network callback and active message, so CallbackRunner and
     * ActiveMsgRunnable never run at the same time.
     */
    private CallbackExecutor threadQueueExecutor;
    protected View conditionView;
    protected String stockCode;
    protected Bundle arguments;
    private volatile boolean waitContractUpdate;
    protected boolean isOrderViewReady;
    protected String[] argumentCodes;
    protected Tooltip tooltip;
    /**
     * Request id returned by PublishTelegram.send in queryTradeTime; -999 until the first
     * trade-time query is sent.
     */
    protected int queryRequestId = -999;
    protected CertificateUtility certificateUtility = new CertificateUtility();
    /**
     * Both start as one empty entry so index 0 is valid before initialUserAccounts replaces them
     * with the real account ids and names.
     */
    protected String[] accountIds = {""};
    protected String[] accountNames = {""};
    protected IBestQuote bestQuoteView = null;
    protected View rootView = null;
    protected boolean isOrderLocked = false;
    protected boolean isPriceSearchOpen = false;
    protected boolean isBottomInfoVisible = true;
    protected boolean hasOrderBox = false;
    protected OrderBoxV2 orderBox = null;
    protected boolean isQuickOrderEnabled = false;
    protected boolean isPriceHeaderEnabled = false;
    protected boolean isAutoRefresh = true;
    protected int selectedTab = 0;
    protected WindowManager windowManager2 = null;
    protected WindowManager.LayoutParams windowLayoutParams = null;
    protected int defaultAccountType = 0;
    protected boolean isPriceLoaded = false;
    protected String lastQuery = "";
    protected boolean isLoadingPrice = false;
    protected boolean isShowingMenu = false;
    public boolean doNotSettingActionbar = false;
    /**
     * False by default. When true, TW futures and options pages query trade time before every
     * order-report start or send, and the product name gets a suffix.
     */
    protected boolean supportsTradeTime = false;
    protected boolean isViewDestroyed = false;
    /**
     * Defaults to "0"; startNextWTMSGTimer overwrites it with the fMarket value derived from a
     * successful trade-time query.
     */
    protected String fMarketFlag = "0";
    private boolean startSendDebugActiveMessage = false;
    /**
     * Connection state of the server named "p", kept by handleNetworkStatus; requestDelete refuses
     * to delete while it is false.
     */
    boolean isDeleteServerConnected = true;
    /**
     * Outstanding delete requests; set by sendDeleteRequest and lowered by each delete
     * response.
     */
    private volatile int deleteRequestCount = 0;

    /**
     * Used by the account selection dialog: the tapped position indexes accountNames and is passed
     * to selectAccount as the new account index.
     */
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectAccount(position);
        }
    };

    /**
     * Added to NetworkManager by registerPushStock and removed by removePushObserver. Only pushes
     * whose idCode equals stockCode reach pushAlarm; plain messages are logged only.
     */
    protected IObserver pushObserver = new IObserver() {
        @Override
        public void pushAlarm(String serverName, String idCode, byte[] data) {
            Logger.debug("IObserver.pushAlarm == serverName:" + serverName + "; idCode:" + idCode);
            if (idCode.equals(stockCode)) {
                SpeedOrderFragment.this.pushAlarm(idCode, data);
            }
        }

        @Override
        public void pushMessage(String serverName, String message) {
            Logger.debug("pushMessage[" + serverName + "] == " + message);
        }
    };

    /**
     * Shared click handler for the plus and minus buttons next to the order count field; it does
     * nothing until a product is loaded.
     */
    private View.OnClickListener orderCountChangeHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stkItem == null)
                return;

            EditText ed = (EditText) rootView
                    .findViewById(R.id.speedorder_function_order_counts);

            String text = ed.getText().toString();
            // The pattern needs a first digit of 1-9 followed by any digits, so "", "0" and "012"
            // are rejected with a toast and the value is left unchanged.
            if (!text.matches("^[1-9]+\\d*$")) {
                ToastUtility.showMessage(activity, "下單數量格式錯誤，限輸入數字 0-999");
                return;
            }

            int count = orderHelper.getIntValue(text);
            int id = v.getId();
            // Decrease stops at 1: a count of 1 returns at once, so the field never drops to 0.
            if (id == R.id.speedorder_function_decrease) {
                if (count == 1) {
                    return;
                }
                count--;
                ed.setText(String.valueOf(count));
            } else if (id == R.id.speedorder_function_increase) {
                // A max of 0 means no upper limit and the increased count is written. Otherwise,
                // if the validator rejects the new count the field is set to max; for example max
                // 10 and text "10" gives count 11, and if 11 is rejected the field stays at "10".
                int max = getMaxOrderVolume(mMarketType);
                count++;

                // a max volume of 0 means no upper limit
                if (max == 0) {
                    ed.setText(String.valueOf(count));
                }
                // check amount not over volume
                else if (!orderHelper.validateOrderAmount(String.valueOf(count), getMarketPrefix())) {
                    ed.setText(String.valueOf(max));
                } else if (max == 0 || count <= max) {
                    ed.setText(String.valueOf(count));
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Background code posts numbered codes here, and each case below does its view
     * work on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroyView every message is dropped, so late callbacks cannot touch views
            // that no longer exist.
            if (isViewDestroyed) {
                return;
            }

            // retry later while the fragment is not attached
            if (!isAttached) {
                // The message is copied because the looper recycles the original after
                // handleMessage returns, and a Message instance must not be sent again; the copy
                // is retried every 100 ms until the fragment is attached.
                Message message = new Message();
                message.copyFrom(msg);
                handler.sendMessageDelayed(message, 100);
                return;
            }

            SpeedOrderPriceAdapter adapter;
            switch (msg.what) {
                // Posted by onInitialComplete with the center row in arg1: shows the product name,
                // redraws the list and waits for layout before scrolling.
                case 1:
                    setupProductName(stkItem);
                    getWrappedAdapter(mListView.getAdapter()).notifyDataSetChanged();
                    // Rows have no measured positions until the next layout pass, so scrolling to
                    // arg1 waits for a one-shot layout listener that posts UPDATE_POSITION.
                    mListView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new MyOnGlobalLayoutListener(msg.arg1));
                    break;

                // Scrolls to the row in arg1 through updatePosition unless arg1 is KEEP_POSITION.
                case UPDATE_POSITION:
                    int pos = msg.arg1;
                    if (pos != KEEP_POSITION)
                        updatePosition(pos);
                    break;

                // Registers the quote push for the loaded stock again; resubscribeStock needs
                // stkItem to be non-null.
                case 3:
                    resubscribeStock();
                    break;

                // Main redraw after pushes and report updates. The first visible row and its pixel
                // offset are saved before notifyDataSetChanged and restored afterwards, so the
                // ladder does not jump unless a reposition was asked for.
                case 4: {
                    Logger.debug("========== UPDATE_DATA ==========");
                    int lastPosition = mListView.getFirstVisiblePosition();
                    View lastView = mListView.getChildAt(0);

                    int topOffset = 0;
                    if (lastView != null) {
                        // For example a first row whose top is at -12 px with 0 px padding gives
                        // topOffset -12, and setSelectionFromTop then keeps that row half scrolled
                        // by the same amount.
                        topOffset = lastView.getTop()
                                - mListView.getPaddingTop();
                    }

                    getWrappedAdapter(mListView.getAdapter()).notifyDataSetChanged();

                    // arg2 == 1 asks to scroll to arg1 through UPDATE_POSITION.
                    boolean goLoadMore = msg.arg2 == 1;
                    // pushAlarm and updateReportList set arg2 to 1 when the center or the
                    // contracts moved; the scroll then goes through UPDATE_POSITION with the new
                    // row in arg1.
                    if (goLoadMore) {
                        sendMessage(obtainMessage(UPDATE_POSITION, msg.arg1, KEEP_POSITION));
                    } else {
                        mListView.setSelectionFromTop(lastPosition, topOffset);
                    }

                    updateCurrentPriceView();

                    // obj may also be the last price String that pushAlarm attaches; only an
                    // ActiveReport reaches the bottom view, and null resets it.
                    ActiveReport activeReport = null;
                    if (msg.obj != null
                            && msg.obj instanceof ActiveReport) {
                        activeReport = (ActiveReport) msg.obj;
                    }
                    updateBottomOrderInfoView(activeReport);
                    break;
                }

                // Long toast with the String in obj, used for order results and error texts built
                // off the UI thread.
                case 8: // Toast
                    Toast.makeText(activity, (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                    break;

                // Cases 10 and 11 come from lockListViewScroll and turn pull-to-load-more and
                // pull-to-refresh on or off depending on whether the list has reached a bound
                // price.
                case 10: {
                    boolean isReady = (Boolean) msg.obj;
                    mListView.setPullLoadEnable(isReady);
                    break;
                }
                case 11: {
                    boolean isReady = (Boolean) msg.obj;
                    mListView.setPullRefreshEnable(isReady);
                    break;
                }
                // Ends a list extension run by onRefresh (arg1 1) or onLoadMore (arg1 2) on a
                // worker thread. The new list goes into the adapter, the matching busy flag and
                // list animation stop, arg2 is the row to select, and the pull limits are checked
                // again for the new ends.
                case 12: {
                    int action = msg.arg1;
                    adapter = getWrappedAdapter(mListView.getAdapter());
                    adapter.setItems(orderHelper.mPriceList);
                    if (action == 1) {
                        isRefresh = false;
                        mListView.stopRefresh();
                    } else if (action == 2) {
                        isLoadMore = false;
                        mListView.stopLoadMore();
                    }
                    int keep = msg.arg2;
                    if (keep != KEEP_POSITION) {
                        adapter.notifyDataSetChanged();
                        mListView.setSelection(keep);
                    }
                    lockListViewScroll(adapter, stkItem);
                    break;
                }
                // Runs the subclass's market preparation and then the helper's futures/options or
                // stock initialisation; onInitialComplete posts it after the price list is ready.
                case 13:
                    prepareMarketInitial();
                    if (isFuturesOptionMarket()) {
                        orderHelper.initialFuturesOption();
                    } else {
                        orderHelper.initialStock();
                    }
                    break;
                case 16:
                    onBack();
                    break;
                // Enables or disables the product name button that opens the search panel.
                case 17: {
                    boolean status = (Boolean) msg.obj;
                    setProductSearchState(status);
                    break;
                }
                // Repeating step for a held count button: obj is +1 or -1 and the message reposts
                // itself every 100 ms until OnOrderCountLongClick removes it. An empty field
                // counts as 1, counts above 999 are clamped, and a step that would reach 0 stops
                // repeating without a change, so "1" with -1 stays "1".
                case 18: {
                    // repeats while an order count button is held down
                    String value = mOrderCounts.getText().toString();
                    int direction = (Integer) msg.obj;
                    int count = (!TextUtils.isEmpty(value) ? Integer.parseInt(value) : 1) + direction;
                    if (count > 0) {
                        if (count > 999) {
                            count = 999;
                        }
                        mOrderCounts.setText(String.valueOf(count));
                        sendMessageDelayed(
                                handler.obtainMessage(18, direction),
                                100);
                    }
                    break;
                }
                case 19:
                    updateProductInfo();
                    updateBottomOrderInfoView(null);
                    break;
                // Cases 20 and 21 show and hide the progress view, each only when its visibility
                // would actually change.
                case 20:
                    if (mProgressDialog != null && !mProgressDialog.isShown()) {
                        mProgressDialog.setVisibility(View.VISIBLE);
                    }
                    break;
                case 21:
                    if (mProgressDialog != null && mProgressDialog.isShown()) {
                        mProgressDialog.setVisibility(View.GONE);
                    }
                    break;
                // Modal alert for error and connection texts posted from callbacks.
                case 23: {
                    String msg1 = (String) msg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, msg1).show();
                    break;
                }
                case 24:
                    updateCurrentPriceView();
                    break;
                case 25:
                    updateBottomOrderInfoView((ActiveReport) msg.obj);
                    break;
                // Code 26 asks for an order-report query and is posted by onInitialComplete and by
                // case 28.
                case 26:
                    requestOrderReport(true);
                    break;
                case 27:
                    showReserveAlertDialog((String) msg.obj);
                    break;
                // Sets the delete-in-progress flag directly from obj. A false value, which
                // sendDeleteRequest posts 10 s after a large batch, also queues code 26 so the
                // report is queried again.
                case 28: {
                    boolean state = (Boolean) msg.obj;
                    onDeleteProcessing = state;
                    if (!state) {
                        sendEmptyMessage(26);
                    }
                    break;
                }
                case HANDLE_ACTIVE_MSG:
                    TPUtil.ShowCheckCodeErrorDialog(activity);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Accepts only non-empty, digit-only, non-zero text, so "0012" passes while "", "000" and
     * "1.5" fail.
     */
    private boolean acceptableValue(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) && !value.matches("^[0]+(\\.[0]+)?$");
    }

    /**
     * Maps the market letter of an active message to this page: "S" for stock, "E" for overseas
     * futures, and "F" for TW futures or options, which are told apart by the loaded item's market
     * type "03" or "04". It reads stkItem, so it needs a loaded product.
     */
    private boolean isPushCurrentMarketType(String marketType) {
        boolean result = false;

        if (mMarketType == SpeedOrderMarket.STOCK && marketType.equals("S")) {
            result = true;
        } else if (mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES && marketType.equals("E")) {
            result = true;
        } else if ((mMarketType == SpeedOrderMarket.TW_FUTURES || mMarketType == SpeedOrderMarket.TW_OPTIONS) && marketType.equals("F")) {
            String type = stkItem.marketType;
            if (mMarketType == SpeedOrderMarket.TW_FUTURES && type.equals("03")) {
                result = true;
            } else if (mMarketType == SpeedOrderMarket.TW_OPTIONS && type.equals("04")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Hook checked before a queried product is accepted in CallbackRunner; the base version
     * accepts every item.
     */
    protected boolean isItemAllowed(STKItem item) {
        return true;
    }

    /**
     * Starts a delete with a report query in query mode; its answer runs a CallbackRunner carrying
     * orderType and price, which checks the fresh contracts and then calls doDeleteOrder. Returns
     * false only when a delete is already running; every other path returns true, even when the
     * delete could not be sent.
     */
    protected boolean requestDelete(final STKItem item, final Price price, final int orderType) {
        Logger.debug("onDeleteClick(" + orderType + ") == price:" + price + ", onDeleteProcessing:"
                + onDeleteProcessing);
        if (onDeleteProcessing) {
            return false;
        }

        Logger.debug("onDeleteClick(" + orderType + ")");

        // With the delete server down, the flag is cleared, an alert is posted and no query is
        // sent.
        if (!isDeleteServerConnected) {
            onDeleteProcessing = false;
            handler.sendMessage(handler.obtainMessage(23, "連線異常，無法刪單"));
            return true;
        }

        // If the report query times out, onOrder is called with the delete type anyway, and the
        // flag is released when it returns false.
        sendWTMSGTRequest(true, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                threadQueueExecutor.execute(new CallbackRunner(data, orderType, price));
            }

            @Override
            public void callbackTimeout() {
                Logger.debug("onDeleteClick send WTMSGRequest callback timeout");

                if (!onOrder(stkItem, price, orderType)) {
                    setDeleteProcessing(false);
                }
            }
        });

        // The flag is raised only if the timer reports that the request went out; otherwise the
        // same connection alert is posted.
        if (isDeleteServerConnected && mWTMSGTimer.isSendWTMSG()) {
            onDeleteProcessing = true;
        } else {
            onDeleteProcessing = false;
            handler.sendMessage(handler.obtainMessage(23, "連線異常，無法刪單"));
        }

        return true;
    }

    /**
     * Copy of the saved bundle kept from onCreate until initialViews; only orderCount is read back
     * there.
     */
    private class SavedInstanceData {
        String stockCode;
        int accountIndex;
        String orderCount;
    }

    /**
     * A quote push held back while the list scrolls, kept as the raw bytes with the code they are
     * for.
     */
    private class PushItem {
        String stockCode;
        byte[] payload;

        public PushItem(String stockCode, byte[] payload) {
            this.stockCode = stockCode;
            this.payload = payload;
        }
    }

    /**
     * Replays one held push through pushAlarm; exceptions are printed so one bad push does not
     * stop the executor thread.
     */
    private class DequeueRunnable implements Runnable {
        PushItem item;

        public DequeueRunnable(PushItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            if (item != null) {
                try {
                    pushAlarm(item.stockCode, item.payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drains every held push into the single-thread dequeueExecutor, which replays them in the
     * order polled.
     */
    private void dequeue() {
        Logger.debug("dequeue() == " + mQueue.size());

        if (mQueue.size() > 0) {
            PushItem item;
            while (!mQueue.isEmpty()) {
                item = mQueue.poll();
                dequeueExecutor.execute(new DequeueRunnable(item));
            }
        }
    }

    /**
     * Long press on plus or minus starts the repeating case 18 and installs a touch listener that,
     * on finger up or cancel, removes pending 18 messages and then removes itself. onTouch returns
     * false so the button still gets its normal events.
     */
    class OnOrderCountLongClick implements View.OnLongClickListener {

        private boolean isIncrease;

        public OnOrderCountLongClick(boolean isIncrease) {
            this.isIncrease = isIncrease;
        }

        @Override
        public boolean onLongClick(View v) {
            if (stkItem == null)
                return false;

            handler.sendMessage(handler.obtainMessage(18, isIncrease ? 1
                    : -1));

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int mouseAction = event.getAction();

                    if (mouseAction == MotionEvent.ACTION_UP || mouseAction == MotionEvent.ACTION_CANCEL) {
                        handler.removeMessages(18);
                        v.setOnTouchListener(null);
                    }

                    return false;
                }
            });

            return true;
        }
    }

    /**
     * Opening the search panel turns off push handling first; onSearchCancel turns it on again for
     * the current item.
     */
    private class ProductNameClickHandle implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (mLoadLastSTKItem)
                return;

            isPushReady = false;

            openSearchPanel("");
        }
    }

    /**
     * Sends the host an event bundle that opens the finance list editor, with the page's market
     * type under "Config".
     */
    private void forwardFinanceListEdit() {
        Bundle data = new Bundle();

        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "SpeedOrderFinanceListEdit");

        Bundle options = new Bundle();
        options.putParcelable("marketType", getPageMarketType());
        data.putBundle("Config", options);

        iFunction.doFunctionEvent(data);
    }

    /**
     * Same event bundle as forwardFinanceListEdit but for the preference page.
     */
    private void forwardPreferencePage() {
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "SpeedOrderPreference");

        Bundle options = new Bundle();
        options.putParcelable("marketType", getPageMarketType());
        data.putBundle("Config", options);

        iFunction.doFunctionEvent(data);
    }

    /**
     * Strips everything from a "%" on, returns "--" for an all-zero value, and adds a sign from
     * the deal versus previous close status: 1 adds "+", -1 adds "-", other values leave the text
     * as is. For example "1.50%" with status 1 gives "+1.50", and "0.00%" gives "--".
     */
    private String getDisplayRange(STKItem item) {

        String updnPrice = item.upDnPrice;

        if (updnPrice.contains("%")) {
            int index = updnPrice.indexOf("%");
            updnPrice = updnPrice.substring(0, index);
        }

        if (updnPrice.matches("^[0]+(\\.[0]+)?$")) {
            return "--";
        }

        int type = FinanceFormat.getUpDnPriceStatus(item.deal, item.yClose);
        if (type == 1) {
            updnPrice = "+" + updnPrice;
        } else if (type == -1) {
            updnPrice = "-" + updnPrice;
        }

        return updnPrice;
    }

    /**
     * The dismiss callback registers the quote push again unless the user is going to stock info;
     * show and dismiss swap the list button icon between its pressed and normal drawables.
     */
    private SpeedOrderFinanceListWindow getFinanceListWindow() {
        if (financeListWindowRef == null
                || financeListWindowRef.get() == null) {
            financeListWindowRef = new WeakReference<>(new SpeedOrderFinanceListWindow(getContext(), mMarketType,
                    new SpeedOrderFinanceListWindow.OnPopupWindowsListener() {
                        @Override
                        public void onDismiss(boolean goStockInfo) {
                            if (!goStockInfo && stkItem != null) {
                                registerPushStock(stkItem.code);
                            }

                            ImageView financeListButton = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_item_list);
                            if (financeListButton != null) {
                                Drawable drawable1 = getResources().getDrawable(R.drawable.btn_topbar_itemlist_normal);
                                financeListButton.setImageDrawable(drawable1);
                            }
                        }

                        @Override
                        public void onItemSelected(STKItem item, FinanceListHelper.FinanceListItem listItem) {
                            onFinanceListItemSelected(item, listItem);
                        }

                        @Override
                        public void onShow() {
                            ImageView financeListButton = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_item_list);

                            if (financeListButton != null) {
                                Drawable drawable1 = getResources().getDrawable(R.drawable.btn_topbar_itemlist_pressed);
                                financeListButton.setImageDrawable(drawable1);
                            }
                        }

                        @Override
                        public void openFinanceListEdit() {
                            forwardFinanceListEdit();
                        }
                    }));
        }

        return financeListWindowRef.get();
    }

    /**
     * Moving to a different code first stops the timer, drops the order push, clears all queued
     * handler messages and empties the adapter, so nothing from the old product is drawn over the
     * new one. The same code is simply subscribed again.
     */
    protected void onFinanceListItemSelected(STKItem item, FinanceListHelper.FinanceListItem listItem) {
        String itemCode = item.code;

        if (stkItem != null && !TextUtils.isEmpty(stockCode) && !itemCode.equals(stockCode)) {
            mWTMSGTimer.cancel();

            isPushReady = false;
            deRegisterPushOrder(mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES ? "e" : "P");

            handler.removeCallbacksAndMessages(null);
            SpeedOrderPriceAdapter adapter = getWrappedAdapter(mListView.getAdapter());

            adapter.setItems(null);
            adapter.setSTKItem(null);
        }

        stockCode = itemCode;
        subscribeStock(itemCode);
    }

    /**
     * Sizes the header and columns from the screen width. With 1080 px the title areas get 540 px,
     * the two order columns 162 px each, the two volume columns 216 px each, and the price column
     * the remaining 324 px.
     */
    private View adjustLayout(View view) {
        int width = getDisplayMetric().widthPixels;
        int titleWidth = width / 2;

        view.findViewById(R.id.speedorder_func_title_menu_search_area).getLayoutParams().width = titleWidth;
        view.findViewById(R.id.speedorder_function).getLayoutParams().height = UICalculator.getDimensionPixelSize(getContext(), 48);

        ((ViewGroup) view.findViewById(R.id.speedorder_func_title_order_condition_area)).getLayoutParams().width = titleWidth;

        view.findViewById(R.id.speedorder_function_quotation_layout).getLayoutParams().width = titleWidth;
        view.findViewById(R.id.speedorder_function_order_volume).getLayoutParams().width = titleWidth;

        if (mMarketType == SpeedOrderMarket.STOCK) {
            ((TextView) view.findViewById(R.id.speedorder_function_order_counts_unit)).setText("單位");
        } else {
            ((TextView) view.findViewById(R.id.speedorder_function_order_counts_unit)).setText("口數");
        }

        initialBuyLimitButtons(view.findViewById(R.id.speedorder_func_quick_order_area));

        // adjust list width
        int width2 = (int) (width * 0.15);
        int width3 = (int) (width * 0.2);
        view.findViewById(R.id.speedorder_main_list_title_bid_order).getLayoutParams().width = width2;
        view.findViewById(R.id.speedorder_main_list_title_bid_volume).getLayoutParams().width = width3;
        view.findViewById(R.id.speedorder_main_list_title_ask_order).getLayoutParams().width = width2;
        view.findViewById(R.id.speedorder_main_list_title_ask_volume).getLayoutParams().width = width3;
        // The price column takes what is left, so the five columns always add up to the full width
        // even after the int casts round down.
        int width4 = width - width2 * 2 - width3 * 2;
        view.findViewById(R.id.speedorder_main_list_title_price).getLayoutParams().width = width4;

        // Applies the stored quote display mode to the center strategy before the first scroll.
        String quoteDisplayMode = orderHelper.getQuoteDisplayMode();
        changeCenterMode(quoteDisplayMode);

        if (stkItem != null) setupProductName(stkItem);

        Button buttonLimitUpView = (Button) view.findViewById(R.id.speedorder_main_delete_all_bid_contracts);
        Button buttonLimitDnView = (Button) view.findViewById(R.id.speedorder_main_delete_all_ask_contracts);

        Button buyLimitUpView = (Button) view.findViewById(R.id.speedorder_main_buy_limit_up);
        Button buyLimitDnView = (Button) view.findViewById(R.id.speedorder_main_buy_limit_down);

        // Both delete and both limit buttons get text sized from a ratio width of 12 and a height
        // of twice that text size.
        float textSize = UICalculator.getRatioWidth(getContext(), 12);
        int textHeight = (int) (textSize * 2);

        buttonLimitUpView.getLayoutParams().height = textHeight;
        buttonLimitDnView.getLayoutParams().height = textHeight;
        buyLimitUpView.getLayoutParams().height = textHeight;
        buyLimitDnView.getLayoutParams().height = textHeight;

        buttonLimitUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        buttonLimitDnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        buyLimitUpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        buyLimitDnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        view.invalidate();

        return view;
    }

    /**
     * Returns -1 (no scroll) when the push neither changed the price nor made the helper rebuild
     * the list; an empty last price counts as unchanged. Hi and Low only move when the list was
     * rebuilt, Deal always returns the row of the center price, Lock stays at -1, and indexOf also
     * gives -1 when the price is not in the list.
     */
    private int calculateNewPosition(String lastPrice, String pushPrice, SpeedOrderHelper.PricePositionMode mode,
                                     boolean isPriceUpdated) {
        boolean isPriceChanged = !TextUtils.isEmpty(lastPrice) && !lastPrice.equals(pushPrice);
        int position = -1;
        if (!isPriceChanged && !isPriceUpdated) {
            return -1;
        }

        if (mode == SpeedOrderHelper.PricePositionMode.Hi) {
            if (isPriceUpdated) {
                position = orderHelper.mPriceList.indexOf(orderHelper.findPrice(orderHelper.mPriceHi.priceValue));
            }
        } else if (mode == SpeedOrderHelper.PricePositionMode.Low) {
            if (isPriceUpdated) {
                position = orderHelper.mPriceList.indexOf(orderHelper.findPrice(orderHelper.mPriceLow.priceValue));
            }
        } else if (mode == SpeedOrderHelper.PricePositionMode.Deal) {
            if (isPriceUpdated) {
                position = orderHelper.mPriceList.indexOf(orderHelper.findPrice(orderHelper.mPriceCenter.priceValue));
            } else {
                position = orderHelper.mPriceList.indexOf(orderHelper.findPrice(orderHelper.mPriceCenter.priceValue));
            }
        }

        Logger.debug("SpeedOrder::calculateNewPosition() >>>>> position = " + position);
        return position;
    }

    /**
     * stockCode follows the item only when it is non-null, so clearing the item keeps the last
     * code.
     */
    protected void setStkItemAndCode(STKItem stkItem) {
        this.stkItem = stkItem;
        if (stkItem != null) {
            stockCode = stkItem.code;
        }
    }

    /**
     * Called at the end of onDestroyView. Both executors are shut down, dropping held pushes and
     * queued callbacks, the order thread quits after the messages already due, and the timer and
     * order handler fields are set to null before the helper closes its database and popup.
     */
    public void exit() {

        threadQueueExecutor.getExecutor().shutdownNow();
        dequeueExecutor.shutdownNow();

        quitHandlerThreadSafely(mOrderHt);

        mWTMSGTimer.cancel();

        isPushReady = false;
        deRegisterPushOrder(getPushServerName());

        mOrderHt = null;
        mOrderHandler = null;
        mWTMSGTimer = null;

        orderHelper.closeDatabase();
        orderHelper.clearPreference();
        orderHelper.closePopupWindow(mOrderCounts);

        stkItem = null;
    }

    /**
     * "0" selects Deal and "1" selects Lock; any other value leaves the strategy as it was. A
     * touch scroll calls this with "1".
     */
    public void changeCenterMode(String mode) {
        if (mode.equals("0"))
            orderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Deal;
        else if (mode.equals("1"))
            orderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Lock;
    }

    /**
     * ICallback for telegrams sent with this fragment as the callback; replies go through the
     * serial executor so they never overlap with report or active-message handling.
     */
    @Override
    public void callback(final TelegramData data) {
        if (isViewDestroyed) {
            return;
        }
        threadQueueExecutor.execute(new CallbackRunner(data));
    }

    /**
     * A timeout shows an alert and releases any delete in progress, which also triggers a new
     * report query.
     */
    @Override
    public void callbackTimeout() {
        stopProgress();
        handler.sendMessage(handler.obtainMessage(
                23, "發送電文逾時!"));

        if (onDeleteProcessing) {
            setDeleteProcessing(false);
        }
    }

    /**
     * A type of -1 marks an ordinary reply. Any other type means the reply is the report query
     * that precedes a delete; after the report is applied, doDeleteOrder continues the delete for
     * that side (2 is the bid side, any other value the ask side) and price.
     */
    class CallbackRunner implements Runnable {
        private final TelegramData telegramData;
        private volatile boolean isDeleteOrder;
        private volatile int type;
        private Price price;

        public CallbackRunner(TelegramData data) {
            this(data, -1, null);
        }

        public CallbackRunner(TelegramData data, int type, Price price) {
            this.telegramData = data;
            this.isDeleteOrder = type != -1;
            this.type = type;
            this.price = price;
        }

        /**
         * Needs at least one report row. For one price it looks the price up again in the
         * refreshed list and checks the volume on the chosen side; for the whole side it needs
         * contracts and a non-empty contract list from the helper. Only then does it call onOrder
         * on the UI thread, and a false result releases the delete state.
         */
        private void doDeleteOrder(WTmsgParserItem wTmsgParserItem) {
            if (wTmsgParserItem.getCount() > 0) {
                if (price != null) {
                    // check that the price still has orders on this side
                    Price p = orderHelper.findPrice(price.priceValue);
                    int volume = p == null ? 0 : (type == 2 ? p.getBidVol() : p.getAskVol());

                    if (volume == 0) {
                        setDeleteProcessing(false);
                        String side = (type == 2 ? "委買" : "委賣");
                        ToastUtility.showMessage(activity,
                                "價格：" + price.display + "  買賣別：" + side
                                        + "  目前沒有可刪除的委託資料!");
                        return;
                    }

                } else {
                    String sideCode = type == 2 ? "B" : "S";
                    if (!orderHelper.hasContracts(sideCode)) {
                        if (isAttached) {
                            setDeleteProcessing(false);
                            ToastUtility
                                    .showMessage(getActivity(), "無可供刪單的委託單資訊!");
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(orderHelper.getAllDelContracts(sideCode, null))) {
                        setDeleteProcessing(false);
                        ToastUtility.showMessage(activity,
                                "缺少刪單資訊，目前委託單無法刪除!");
                        return;
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!onOrder(stkItem, price, type)) {
                            setDeleteProcessing(false);
                        }
                    }
                });
            } else {
                setDeleteProcessing(false);
                ToastUtility.showMessage(activity, "無委託單可刪除!");
            }

        }

        /**
         * Delete replies use the ids F2001, E2001 and S2001, one for each market letter.
         */
        private boolean isDeleteCommand(String id) {
            if (TextUtils.isEmpty(id))
                return false;

            return (id.equals("F2001") || id.equals("E2001") || id.equals("S2001"));
        }

        /**
         * Order-report query replies use F3085, E3085 and S3085.
         */
        private boolean isSpeedQuery(String id) {
            if (TextUtils.isEmpty(id))
                return false;

            return (id.equals("F3085") || id.equals("E3085") || id.equals("S3085"));
        }

        /**
         * Dispatches one reply by its function id. A successful reply that still carries a message
         * only shows that message, and idCode is set to the current code before parsing.
         */
        @Override
        public void run() {
            WTmsgParserItem wTmsgParserItem;
            if (isViewDestroyed) {
                return;
            }

            if (telegramData.isSuccess()) {
                if (!TextUtils.isEmpty(telegramData.message)) {
                    handler.sendMessage(handler.obtainMessage(23,
                            telegramData.message));
                    return;
                }

                telegramData.idCode = stockCode;
                TPTelegramData parseData = TPParse.parseTelegram(activity, telegramData);

                // An empty function id means the reply was not recognised; the raw JSON is shown
                // and a running delete is released.
                if (TextUtils.isEmpty(parseData.funcID)) {
                    if (onDeleteProcessing)
                        setDeleteProcessing(false);

                    handler.sendMessage(handler.obtainMessage(23,
                            "未定義的功能回傳資料==" + telegramData.json));
                    return;
                }

                // Product query reply: an error in the item shows the error and re-enables search.
                // An accepted item becomes the current item for this page and the helper, the
                // subclass is told through onStockChanged, the helper builds the price list, and
                // onStockReady follows.
                if (parseData.funcID.equals("GETSTK")) {
                    STKItem item = ParserTelegram
                            .parseSTK(ParserTelegram.ParserType.QUERY,
                                    CommonUtility.copyByteArray(telegramData.content)).list.get(0);
                    if (!TextUtils.isEmpty(item.error)) {
                        handler.sendMessage(handler.obtainMessage(23,
                                item.error));
                        handler.sendMessage(handler.obtainMessage(17, Boolean.TRUE));
                        return;
                    }

                    if (isItemAllowed(item)) {
                        setStkItemAndCode(item);

                        orderHelper.mCurrentSTKItem = item;
                        onStockChanged(item);

                        orderHelper.initialPriceList(item);
                        onStockReady(item);
                    }
                } else if (isDeleteCommand(parseData.funcID)) {
                    wTmsgParserItem = parseData.wTmsgParserItem;

                    Logger.debug("Received delete callback == "
                            + parseData.serverCheckCode);

                    if (!wTmsgParserItem.isSuccess()) {
                        String errorMsg = "("
                                + wTmsgParserItem.retCode
                                + ")"
                                + wTmsgParserItem.errMsg;

                        handler.sendMessage(handler.obtainMessage(8,
                                errorMsg));
                    } else {
                        ToastUtility.showMessage(activity, "刪單成功");
                    }

                    deleteRequestCount--;
                    if (deleteRequestCount == 0) {
                        requestOrderReport(true);
                        setDeleteProcessing(false);
                    }
                } else if (isSpeedQuery(parseData.funcID)) {
                    wTmsgParserItem = parseData.wTmsgParserItem;

                    if (wTmsgParserItem.isSuccess()) {
                        onQueryReportReceived(wTmsgParserItem);

                        IOrderDealReportData reportData = (IOrderDealReportData) wTmsgParserItem;
                        orderHelper.updateSummaryData(reportData);
                        int count = wTmsgParserItem.getCount();
                        LinkedList<ActiveReport> reports = reportData.getActiveReportList();

                        orderHelper.clearPriceContract();

                        if (count > 0) {
                            saveAndUpdateReports(reports, false);
                        } else if (wTmsgParserItem.isSuccess()) {
                            orderHelper.saveActiveReport(reports);
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        String errorMsg = parseData.funcID + " ("
                                + wTmsgParserItem.retCode + ")"
                                + wTmsgParserItem.errMsg;

                        handler.sendMessage(handler.obtainMessage(8,
                                errorMsg));
                    }

                    Logger.debug(">>>>> isDeleteOrder=" + isDeleteOrder + ";onDeleteProcessing=" + onDeleteProcessing + ";");

                    // A report fetched for a delete continues into doDeleteOrder; otherwise the
                    // timer restarts unless a delete is in progress.
                    if (isDeleteOrder) {
                        doDeleteOrder(wTmsgParserItem);
                    } else if (!onDeleteProcessing) {
                        startNextWTMSGTimer();
                    }

                } else if (parseData.funcID.equals("W1001")) {
                    Logger.debug("SpeedOrder == Order Success!!");
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(8,
                            ACCInfo.getMessage("SPEEDORDER_ORDER_SUCCESS")));

                    if ("1".equals(((AccountsObject) parseData.tp).getHOLDFLAG())) {
                        showReserveOrderDialogMessage(ACCInfo.getMessage("ActivePopMsg_S_ORDER"));
                    }

                } else if (parseData.funcID.equals("W1011")) {
                    Logger.debug("SpeedOrder == Order Success!!");
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(8,
                            ACCInfo.getMessage("SPEEDORDER_ORDER_SUCCESS")));

                    if ("1".equals(((AccountsObject) parseData.tp).getHOLDFLAG())) {
                        showReserveOrderDialogMessage(ACCInfo.getMessage("ActivePopMsg_F_ORDER"));
                    }
                } else {
                    Logger.debug("SpeedOrder == Order Success!!");
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(8,
                            ACCInfo.getMessage("SPEEDORDER_ORDER_SUCCESS")));
                }
            } else {
                ToastUtility.showMessage(activity,
                        telegramData.message);
                if (!TextUtils.isEmpty(telegramData.telegramID)) {
                    if (isDeleteCommand(telegramData.telegramID)) {
                        deleteRequestCount--;
                        if (deleteRequestCount == 0) {
                            requestOrderReport(true);
                            setDeleteProcessing(false);
                        }
                    } else if (telegramData.telegramID.equals("GETSTK") && !mProductMenu.isEnabled()) {
                        handler.sendMessage(handler.obtainMessage(17, Boolean.TRUE));
                    } else if (isSpeedQuery(telegramData.telegramID)) {
                        handler.sendEmptyMessage(4);

                        if (isDeleteOrder) {
                            setDeleteProcessing(false);
                        } else if (!onDeleteProcessing) {
                            startNextWTMSGTimer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Status 0 marks a connect and 1 a disconnect. The main and quote server names come from
     * PublishTelegram for the current code, so nothing is done until a code is set, and "p" is the
     * delete server.
     */
    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        String stockMainServer;
        String stockQuoteServer;
        PublishTelegram publish = PublishTelegram.getInstance();

        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        stockMainServer = publish.getServerName(stockCode, true);
        stockQuoteServer = publish.getServerName(stockCode, false);

        if (status.status == 0) {
            if (status.serverName.equals(stockMainServer)) {
                isMainServerReady = true;
            } else if (status.serverName.equals(stockQuoteServer)) {
                isQuoteServerReady = true;

                // A quote server reconnect registers the push again only when the main server is
                // connected and a product is loaded.
                if (NetworkManager.getInstance().isConnect(stockMainServer)
                        && stkItem != null) {
                    handler.sendEmptyMessage(3);
                }

            } else if (status.serverName.equals("p")) {
                isDeleteServerConnected = true;
            }

            // both servers are connected again, reload the current stock
            if (isMainServerReady && isQuoteServerReady) {
                if (!TextUtils.isEmpty(stockCode) && stkItem != null) {
                    subscribeStock(stockCode);
                } else if (isInitialStockPending) {
                    isInitialStockPending = false;
                    if (!TextUtils.isEmpty(stockCode)) {
                        subscribeStock(stockCode);
                        setProductSearchState(false);
                    }
                }

                isMainServerReady = false;
                isQuoteServerReady = false;
            }

        } else if (status.status == 1) {
            // Losing either server clears both flags, so the reload above waits until both have
            // connected again.
            if (status.serverName.equals(stockMainServer)
                    || status.serverName.equals(stockQuoteServer)) {
                isMainServerReady = false;
                isQuoteServerReady = false;
            }

            // on disconnect, reset a pending delete
            if (status.serverName.equals("p")) {
                if (isDeleteServerConnected && onDeleteProcessing) {
                    onDeleteProcessing = false;

                    if (checkDialog != null) {
                        isConfirmDialogShowing = false;
                        checkDialog.dismiss();
                    }

                    handler.sendMessage(handler.obtainMessage(23,
                            "連線異常，建議重新查詢委成回資料"));
                }

                isDeleteServerConnected = false;
            }
        }
    }

    /**
     * Fills the custom action bar: the title depends on the market, and the finance list and more
     * buttons are sized to two thirds of the action bar height and ignore taps while the screen
     * locker shows.
     */
    private void initialActionBar(ActionBar actionBar) {

        rootView.setBackgroundColor(getResources().getColor(
                noneBackgroundColor));

        TextView functionTitle = (TextView) actionBarView
                .findViewById(R.id.tv_function_title);
        if (mMarketType == SpeedOrderMarket.STOCK) {
            functionTitle.setText("證劵閃電下單");
        } else if (mMarketType == SpeedOrderMarket.TW_FUTURES) {
            functionTitle.setText("期貨閃電下單");
        } else if (mMarketType == SpeedOrderMarket.TW_OPTIONS) {
            functionTitle.setText("選擇權閃電下單");
        } else if (mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES) {
            functionTitle.setText("海外期貨閃電下單");
        }
        ImageView backView = (ImageView) actionBarView
                .findViewById(R.id.iv_order_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentManager fm = getFragmentManager();

                // Records in AccountsDetail.popbackstackTag whether the entry below the top is
                // named "ACCOUNTS_DETAIL"; with 3 entries that is the one at index 1.
                if (fm != null && fm.getBackStackEntryCount() >= 2) {
                    String lastSecondEntryName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
                    AccountsDetail.popbackstackTag = !TextUtils.isEmpty(lastSecondEntryName)
                            && lastSecondEntryName.equals("ACCOUNTS_DETAIL");
                }

                onBack();
            }
        });

        final ImageView financeListButton = (ImageView) actionBarView
                .findViewById(R.id.iv_item_list);
        financeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreenLocker.isLockerShowing()) return;

                getFinanceListWindow().showAsDropDown(financeListButton);
            }
        });

        int buttonSize = actionBar.getHeight() * 2 / 3;
        financeListButton.getLayoutParams().height = buttonSize;
        financeListButton.getLayoutParams().width = buttonSize;

        ImageView functionButton = (ImageView) actionBarView
                .findViewById(R.id.iv_more);
        functionButton.setVisibility(View.VISIBLE);

        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreenLocker.isLockerShowing())
                    return;
                showDropdownMenu(v);
            }
        });

        functionButton.getLayoutParams().height = buttonSize;
        functionButton.getLayoutParams().width = buttonSize;

        initialAccountTitle();

        orderAmountView = (TextView) rootView
                .findViewById(R.id.order_amuount_vale);
    }

    /**
     * Shows the selected account's name with its id as the view tag. The selection dialog opens
     * only when there is more than one account; with exactly one, the click is removed, the
     * background cleared and the multi-account icon hidden.
     */
    protected void initialAccountTitle() {
        final String accountId = accountIds[selectedAccountIndex].trim();
        final String accountName = accountNames[selectedAccountIndex].trim();
        View layout_title = actionBarView
                .findViewById(R.id.order_layout_title);
        layout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreenLocker.isLockerShowing()) return;

                if (accountIds.length > 1) {
                    SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(
                            activity);
                    builder.setTitle("請選擇");
                    builder.setItems(accountNames, popmenuItemClickListener);
                    mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
                    mSelectAccountsDialog.show();
                }
            }
        });

        View ic_multi_account = actionBarView.findViewById(R.id.ic_multi_account);
        if (accountIds.length == 1) {
            layout_title.setBackgroundColor(Color.TRANSPARENT);
            layout_title.setOnClickListener(null);
            if (ic_multi_account != null) {
                ic_multi_account.setVisibility(View.GONE);
            }
        } else if (ic_multi_account != null) {
            ic_multi_account.setVisibility(View.VISIBLE);
        }

        accountTitleView = (TextView) actionBarView
                .findViewById(R.id.tv_account_title);
        accountTitleView.setText(accountName);
        accountTitleView.setTag(accountId);
    }

    /**
     * A type of -1 or less falls back to 0, so defaultAccountType is never negative.
     */
    protected void initialAccountType() {
        int curType = getAccountType();

        // security account type -1 falls back to 0
        defaultAccountType = curType <= -1 ? 0 : curType;
    }

    /**
     * For product id "PSC" the account is mapped by BID and AC; all others are mapped by ID.
     */
    protected void mapUserAccount(int accType, UserDetailInfo account) {
        if (pid.equals("PSC")) {
            userGroup.mapUser(accType, account.getBID(), account.getAC());
        } else {
            userGroup.mapUser(accType, account.getID());
        }
    }

    /**
     * activity is assigned in the first statement, so this must run before anything that uses
     * activity, which is why onCreate calls it first. iFunction stays null when the activity does
     * not implement IFunction.
     */
    private void initialVariable() {
        preferenceManager = TradeUtility.getSharedPreferences(activity = getActivity());

        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        tradeConfigProperties = CommonUtility.getTradeConfigProperties(activity);
        tradeIconProperties = CommonUtility.getTradeIconProperties(activity);

        tpParameters = TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        tradeUtility = TradeUtility.getInstance();
        tpLibAdapter = TPLibAdapter.getInstance();
        accInfo = ACCInfo.getInstance();
        pid = accInfo.getTPProdID();

        try {
            iFunction = (IFunction) activity;
            iFunction.setBottomMenuEnable(false);
        } catch (ClassCastException e) {
            iFunction = null;
        }

        // Not Ready until receive first STKItem
        stkItem = null;
        mMarketType = getPageMarketType();
        isPushReady = false;

        mCurrentSelectedAccountIndex = 0;

        mLoadLastSTKItem = false;
        mQueue = new ConcurrentLinkedQueue<PushItem>();
        mWTMSGRequestCount = 0;

        configProperties.getProperty("SPEEDORDER_KEEP_LAST_ITEM");
        stockCode = null;
    }

    /**
     * The subclass builds the condition view and it is added to the given parent.
     */
    private View obtainAndSetupConditionView(ViewGroup conditionViewParent) {
        View conditionView = createConditionView();

        conditionViewParent.addView(conditionView);

        return conditionView;
    }

    /**
     * Resets the current price view to "--" with no item; width is 55% of half the screen, 297 px
     * on a 1080 px screen. updateCurrentPriceView calls this before every redraw, so the view
     * always starts from the reset state.
     */
    private DratetoTextView obtainAndSetupCurrentPriceView(View view) {
        DisplayMetrics metrics = orderHelper.getDisplayMetrics(activity, this);
        int priceLayoutWidth = (int) ((metrics.widthPixels / 2) * 0.55);

        DratetoTextView currentPriceView = (DratetoTextView) view
                .findViewById(R.id.speedorder_function_stock_current_price);
        currentPriceView.getLayoutParams().width = priceLayoutWidth;
        currentPriceView.setStkItemKey("SIMPLE_PRICE_TEXT");
        currentPriceView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        currentPriceView.setTextSize(UICalculator.getRatioWidth(activity, 16));
        currentPriceView.setTextColor(Color.YELLOW);
        currentPriceView.setSTKItem(null);
        currentPriceView.setText("--");
        currentPriceView.invalidate();

        return currentPriceView;
    }

    /**
     * Each of the three hot keys is a third of the screen width minus 40 px, 320 px on a 1080 px
     * screen; the subclass binds their actions.
     */
    protected View initialHotKeys(View root) {
        TextView hotKey1 = (TextView) root
                .findViewById(R.id.speedorder_top_hotkey1);
        TextView hotKey2 = (TextView) root
                .findViewById(R.id.speedorder_top_hotkey2);
        TextView hotKey3 = (TextView) root
                .findViewById(R.id.speedorder_top_hotkey3);

        int hotKeyWidth = getDisplayMetric().widthPixels / 3 - 40;
        hotKey1.getLayoutParams().width = hotKeyWidth;
        hotKey2.getLayoutParams().width = hotKeyWidth;
        hotKey3.getLayoutParams().width = hotKeyWidth;

        bindHotKey1(hotKey1);
        bindHotKey2(hotKey2);
        bindHotKey3(hotKey3);

        return root;
    }

    /**
     * Stock pages label the buttons for market orders when stock matching is open and for limit-up
     * and limit-down orders otherwise; other markets use range-market labels, except overseas
     * futures, which use market labels.
     */
    protected void initialBuyLimitButtons(View view) {
        Button buyLimitUpView = (Button) view
                .findViewById(R.id.speedorder_main_buy_limit_up);
        Button buyLimitDnView = (Button) view
                .findViewById(R.id.speedorder_main_buy_limit_down);

        // mapping names of stock matching
        if (mMarketType == SpeedOrderMarket.STOCK) {
            if (accInfo.isOpenStockMatching()) {
                buyLimitUpView.setText("市價買");
                buyLimitDnView.setText("市價賣");
            } else {
                buyLimitUpView.setText("漲停買");
                buyLimitDnView.setText("跌停賣");
            }
        } else {
            buyLimitUpView.setText((mMarketType != SpeedOrderMarket.OVERSEAS_FUTURES ? "範圍市買"
                    : "市價買"));
            buyLimitDnView.setText((mMarketType != SpeedOrderMarket.OVERSEAS_FUTURES ? "範圍市賣"
                    : "市價賣"));
        }
    }

    private boolean isFuturesOptionMarket() {
        return (mMarketType == SpeedOrderMarket.TW_FUTURES || mMarketType == SpeedOrderMarket.TW_OPTIONS);
    }

    /**
     * Does nothing unless index is inside types and the entry is not empty. Static AccountsDetail
     * fields are set before forwarding, and tooltip must be non-null here because it is dismissed
     * afterwards.
     */
    protected void forwardToAccountDetail(String[] types, int index) {
        if (types != null && types.length > index && !TextUtils.isEmpty(types[index])) {
            AccountsDetail.LISTMODE = 0;
            AccountsDetail.GOFUNCSTR = types[index];

            AccountDetailHelper.create((IFunction) getActivity()).forward(100121, types[index]);

            tooltip.dismiss();
        }
    }

    /**
     * The list view may wrap the price adapter in a HeaderViewListAdapter; this returns the inner
     * SpeedOrderPriceAdapter either way, or null when no adapter is set.
     */
    private SpeedOrderPriceAdapter getWrappedAdapter(ListAdapter adapter) {
        if (adapter == null)
            return null;

        if (adapter instanceof HeaderViewListAdapter)
            return (SpeedOrderPriceAdapter) ((WrapperListAdapter) adapter)
                    .getWrappedAdapter();

        return (SpeedOrderPriceAdapter) adapter;
    }

    /**
     * Relies on rootView and preference set earlier in onCreateView, since initialOrderVolume
     * reads both. The adapter starts with an empty list and gets prices in onInitialComplete, and
     * a saved order count overrides the preference default.
     */
    protected View initialViews(LayoutInflater inflater, View root) {
        mProgressDialog = root.findViewById(R.id.progressbar);
        mProductMenu = (TextView) root.findViewById(R.id.speedorder_func_title_menu_button);

        mIncrease = (Button) root
                .findViewById(R.id.speedorder_function_increase);
        mDecrease = (Button) root
                .findViewById(R.id.speedorder_function_decrease);
        mOrderCounts = (EditText) root
                .findViewById(R.id.speedorder_function_order_counts);
        mOrderCounts.setFocusable(true);
        mOrderCounts.setFocusableInTouchMode(true);
        initialOrderVolume();

        mListView = (XListView) root.findViewById(R.id.speedorder_main_listview);
        mListView.setOnItemClickListener(null);

        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);

        initialHotKeys(root.findViewById(R.id.speedorder_main_content_top_hot_key_section));
        initialPriceChangeViews(root.findViewById(R.id.speedorder_function));

        ViewGroup vg = (ViewGroup) root.findViewById(R.id.speedorder_func_bottom_info_area);
        orderInfoView = obtainAndSetupOrderInfoView(vg);
        orderInfoView.changeOrderInfoDisplayMode(preference.bottomQuotationsDisplayMode.getValue());
        orderInfoView.updateView();

        ViewGroup conditionViewParent = (ViewGroup) root.findViewById(R.id.speedorder_func_title_order_condition_area);
        conditionView = obtainAndSetupConditionView(conditionViewParent);

        priceTitleView = root.findViewById(R.id.speedorder_main_list_title_price);

        orderHelper.mPriceList = null;
        SpeedOrderPriceAdapter adapter = new SpeedOrderPriceAdapter(activity,
                orderHelper.mPriceList, null, preference);
        adapter.setOnOrderListener(this);
        mListView.setAdapter(adapter);

        if (savedInstanceData != null) {
            mOrderCounts.setText(savedInstanceData.orderCount);
            savedInstanceData = null;
        }

        return adjustLayout(root);
    }

    /**
     * Resets the price change row to placeholders and hides the up/down and day trade marks; the
     * range view is 30% of half the screen, 162 px on 1080 px.
     */
    protected void initialPriceChangeViews(View root) {
        obtainAndSetupCurrentPriceView(root);
        DisplayMetrics metrics = orderHelper.getDisplayMetrics(activity, this);
        int priceRangeViewWidth = (int) ((metrics.widthPixels / 2) * 0.3);

        DratetoTextView updnRange = (DratetoTextView) root
                .findViewById(R.id.speedorder_function_stock_updn_rate);
        updnRange.getLayoutParams().width = priceRangeViewWidth;
        updnRange.setStkItemKey("SIMPLE_PRICE_TEXT");
        updnRange.setTextSize(UICalculator.getRatioWidth(activity, 16));
        updnRange.setSTKItem(null);
        updnRange.setText("--");
        updnRange.setTextColor(Color.YELLOW);
        updnRange.invalidate();

        View upDnView = (TriangleView) root
                .findViewById(R.id.speedorder_function_stock_updn_mark);
        ImageView dayTradeView = (ImageView) root
                .findViewById(R.id.speedorder_function_stock_daytrade);
        upDnView.setVisibility(View.INVISIBLE);
        dayTradeView.setVisibility(View.INVISIBLE);
    }

    /**
     * The subclass's info view must also be a View, since it is cast and added to the parent.
     */
    private SpeedOrderInfoView obtainAndSetupOrderInfoView(ViewGroup orderInfoViewParent) {
        SpeedOrderInfoView orderInfoView = createOrderInfoView();
        orderInfoView.initial();
        orderInfoView.setPresenter(orderHelper);
        orderInfoView.changeOrderInfoDisplayMode(orderHelper.getPreference().bottomQuotationsDisplayMode.getValue());
        orderInfoView.updateView();

        orderInfoViewParent.addView((View) orderInfoView);

        return orderInfoView;
    }

    /**
     * Default volume for one tap comes from the preference for the page's market, and "1" for any
     * other market.
     */
    private void initialOrderVolume() {
        String orderVolume;

        switch (getPageMarketType()) {
            case STOCK:
                orderVolume = String.valueOf(preference.stockOrderSingleTapVolumes);
                break;

            case TW_FUTURES:
                orderVolume = String.valueOf(preference.futuresOrderSingleTapVolumes);
                break;

            case TW_OPTIONS:
                orderVolume = String.valueOf(preference.optionsOrderSingleTapVolumes);
                break;

            case OVERSEAS_FUTURES:
                orderVolume = String.valueOf(preference.overseasOrderSingleTapVolume);
                break;

            default:
                orderVolume = "1";
                break;
        }

        ((EditText) rootView.findViewById(R.id.speedorder_function_order_counts)).setText(orderVolume);
    }

    /**
     * Runs queued callbacks one at a time on the given executor; a queue of 20 holds the waiting
     * ones, and offer drops a task when the queue is full. currentTask is null only when idle, so
     * execute starts the chain only then, and each task's finally starts the next.
     */
    class CallbackExecutor implements Executor {
        Runnable currentTask;
        final BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(20);
        final ExecutorService executor;

        CallbackExecutor(ExecutorService executor) {
            this.executor = executor;
        }

        // runs queued callbacks one after another, 200 ms apart
        protected synchronized void runNextTask() {
            currentTask = taskQueue.poll();
            if (currentTask != null) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                executor.execute(currentTask);
            }
        }

        @Override
        public synchronized void execute(final Runnable r) {
            taskQueue.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        runNextTask();
                    }
                }
            });
            if (currentTask == null) {
                runNextTask();
            }
        }

        public ExecutorService getExecutor() {
            return executor;
        }
    }

    /**
     * Runs only when supportsTradeTime is set. Without an item the code is "*" plus the type; an
     * empty sub type counts as "03", which maps to "3", and any other sub type maps to "4".
     */
    public void queryTradeTime(STKItem item, String type, String subType,
                               ICallback callback) {
        if (supportsTradeTime) {
            String code = "*" + type;
            String tx = TPTelegram.getFQSSpStkTxInfo(item != null ? item.code : code,
                    (TextUtils.isEmpty(subType) ? "03" : subType).equals("03") ? "3" : "4", "3");
            queryRequestId = PublishTelegram.getInstance().send("S", tx,
                    callback);
        }
    }

    protected boolean isTradeTimeQuery() {
        if (queryResultFields == null || queryResultFields.length == 0)
            return false;

        String flag = queryResultFields[0];
        return !TextUtils.isEmpty(flag) && flag.equals("T");
    }

    /**
     * Restores the code and account index from saved state and marks the initial stock as pending,
     * so handleNetworkStatus can subscribe it once both servers report ready.
     */
    protected void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tpLibAdapter.setActivity(activity);

            stockCode = savedInstanceState.getString("STOCKCODE", "");
            selectedAccountIndex = savedInstanceState.getInt(
                    "ACCOUNT_INDEX", 0);

            isInitialStockPending = true;
        }
    }

    public int getMaxOrderVolume(SpeedOrderMarket type) {
        return orderHelper.getMaxOrderVolume(type, getMarketPrefix());
    }

    /**
     * A null callback uses the timer's own reply handling.
     */
    private void sendTimerRequest(ICallback callback, boolean isQuery) {
        Logger.debug("sendTimerRequest()");

        if (callback != null) {
            mWTMSGTimer.sendRequest(callback, isQuery);
        } else {
            mWTMSGTimer.sendRequest(isQuery);
        }
    }

    /**
     * Shows the locker only when the activity asked for it through state 1 and a product is
     * loaded; otherwise it is dismissed.
     */
    protected void refreshScreenLocker() {
        getCurrentStockKey();
        if (showScreenLocker && stkItem != null) {
            mFullScreenLocker.showScreenLocker(false);
        } else {
            mFullScreenLocker.dismiss();
        }
    }

    /**
     * Asks for confirmation of an order when openConfirmWindow is set and of a delete when
     * cancelOrderConfirmWindow is set; otherwise it starts at once. Returns true when a dialog was
     * shown and false with a toast when one is already open; cancelling a delete releases the
     * delete state.
     */
    protected boolean confirmAndStartOrder(final STKItem item, final Price price,
                                           final int type, final int volume, final boolean delete) {
        boolean isOrder = !delete && preference.openConfirmWindow;
        boolean isDelete = delete && preference.cancelOrderConfirmWindow;

        if (!isOrder && !isDelete) {
            return startOrder(item, price, type, volume,
                    delete);
        }

        if (!isConfirmDialogShowing) {
            isConfirmDialogShowing = true;

            String message = buildConfirmMessage(item, price, type, volume, delete);

            View view = createConfirmView(activity, price, message, type);
            ACCInfo.getInstance();
            String subject = delete ? "刪單條件確認" : "下單條件確認";

            checkDialog = DialogUtility.showTwoButtonViewDialog(
                    getActivity(), subject, view,
                    ACCInfo.getMessage("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            int which) {
                            startOrder(item, price, type, volume,
                                    delete);
                            isConfirmDialogShowing = false;
                            dialog.dismiss();
                        }
                    }, ACCInfo.getMessage("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            int which) {
                            if (delete) {
                                setDeleteProcessing(false);
                            }
                            isConfirmDialogShowing = false;
                            dialog.dismiss();
                        }
                    });

            checkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (delete) {
                        setDeleteProcessing(false);
                    }
                    isConfirmDialogShowing = false;
                }
            });

            checkDialog.show();
            return true;
        }

        ToastUtility.showMessage(activity, "下單確認中，禁止重複下單!");
        return false;
    }

    /**
     * An order becomes message 1 to the order handler with the type in arg1, the volume in arg2
     * and the params in obj. A delete picks side "B" for type 2 and "S" otherwise, and counts the
     * comma-separated contract numbers, so "A1,A2,A3" sends 3 delete requests. Always returns
     * true.
     */
    private boolean startOrder(final STKItem item, final Price price,
                               final int type, final int volume, boolean delete) {
        if (!delete) {
            OrderHandlerParams params = createOrderParams(
                    userInfo, item, price, volume, type, false);

            params.volume = String.valueOf(volume);
            params.price = price;

            Message msg = mOrderHandler.obtainMessage(1, type,
                    volume, params);
            mOrderHandler.sendMessage(msg);
        } else {
            String side;
            if (type == 2) {
                side = "B";
            } else {
                side = "S";
            }

            if (price != null) {
                String allContracts = price
                        .getContractBookNo(side);
                if (!TextUtils.isEmpty(allContracts)) {
                    String[] contracts = allContracts
                            .split(",");
                    sendDeleteRequest(item, price, type,
                            contracts.length);
                } else {
                    ToastUtility.showMessage(activity,
                            "沒有可刪單資訊!");
                    setDeleteProcessing(false);
                }
            } else {
                String allContracts = orderHelper.getAllDelContracts(
                        side, null);

                if (!TextUtils.isEmpty(allContracts)) {
                    String[] totalContracts = allContracts
                            .split(",");

                    sendDeleteRequest(item, price, type,
                            totalContracts.length);
                } else {
                    ToastUtility.showMessage(activity,
                            "沒有可刪單資訊!");
                    setDeleteProcessing(false);
                }
            }
        }
        return true;
    }

    /**
     * The counter is set to the whole batch before any request is queued, so responses can
     * count it down to exactly 0. Each params object gets the contract index i in place of a
     * volume. Posting at the front puts deletes ahead of queued orders; because every one goes to
     * the front, the last index runs first.
     */
    private void sendDeleteRequest(STKItem item, Price price, int type,
                                   int length) {

        if (length > 0) {
            deleteRequestCount = length;

            for (int i = 0; i < length; i++) {
                OrderHandlerParams params = createOrderParams(
                        userInfo, item, price, i, type,
                        true);

                Message message = mOrderHandler.obtainMessage(1,
                        type, i, params);
                mOrderHandler.sendMessageAtFrontOfQueue(message);
            }

            // many deletes at once: release the deleting state after a timeout
            int threshold = 30;
            if (length > threshold) {
                Message msg = handler.obtainMessage(
                        28, Boolean.FALSE);
                // For example 31 contracts exceed the threshold of 30, so 10 s later message 28
                // clears the delete state and queries the report even if some answers never
                // arrive.
                handler.sendMessageDelayed(msg, 10000);
            }
        }
    }

    /**
     * Type 3 gets the sell background and type 1 the buy background; other types keep the layout's
     * own background. The subclass hook may change the layout before it is returned.
     */
    protected View createConfirmView(Context context, Price price,
                                     CharSequence message, int type) {
        final LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.speedorder_order_confirm, null);

        if (type == 3) {
            layout.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        } else if (type == 1) {
            layout.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        }

        TextView textShow = (TextView) layout
                .findViewById(R.id.speedorder_confirm_text);
        textShow.setText(message);

        onConfirmViewCreated(layout, price, type);

        return layout;
    }

    protected View onConfirmViewCreated(View layout, Price price, int type) {
        // for subclasses
        return layout;
    }

    /**
     * Hook called before the limit buttons call onOrder; the base version does nothing and returns
     * false, and those callers ignore the result.
     */
    protected boolean onFlagOrderPrepared(STKItem item, Price price,
                                          int type) {
        return false;
    }

    /**
     * Looks up the product id in the "FOE_F" or "FOE_O" bundle chosen by queryType; other types
     * and empty bundles give false. Any exception, such as a missing FOE_Bundle, also gives false
     * and, when after-hours trading is enabled, warns the user.
     */
    protected boolean isFoProduct(String productID, int queryType) {
        try {
            Bundle bundle = CommonInfo.FOE_Bundle;

            Bundle foeBundle;

            if (queryType == BestFive.MODE_FO_F) {
                foeBundle = bundle.getBundle("FOE_F");
            } else if (queryType == BestFive.MODE_FO_O) {
                foeBundle = bundle.getBundle("FOE_O");
            } else {
                foeBundle = null;
            }

            if (foeBundle != null && !foeBundle.isEmpty()) {
                return foeBundle.containsKey(productID);
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();

            if (com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading) {
                com.drateto.securities.vote.widget.DialogUtility
                        .showSimpleAlertDialog(
                                activity,
                                "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
            }

            return false;
        }
    }

    private void setProductSearchState(boolean effect) {
        if (mProductMenu != null) {
            mProductMenu.setEnabled(effect);
            mProductMenu.setClickable(effect);
        }
    }

    /**
     * Compares the message time with the first report in the current list. With
     * acceptSameTimeStamp only older messages are ignored, otherwise equal times are ignored too;
     * an empty report list always lets the message through.
     */
    protected boolean shouldAlertImmediately(ActiveMessage activeMessage) {
        List<ActiveReport> reports = orderHelper.getOrderReportData().getActiveReportList();
        boolean hasData = reports != null && !reports.isEmpty();
        Logger.debug("onMsgAlertImmediately == hasReport : " + hasData);

        if (hasData) {
            ActiveReport lastReport = orderHelper.getOrderReportData()
                    .getActiveReportList().get(0);
            Logger.debug("onMsgAlertImmediately ==  activeMessage.detail.timeStamp : "
                    + activeMessage.detail.timeStamp);
            Logger.debug("onMsgAlertImmediately ==  report.timeStamp : "
                    + lastReport.timeStamp);

            boolean ignoreMessage;

            if (ActiveReport.acceptSameTimeStamp) {
                Logger.debug("onMsgAlertImmediately == activeMessage.detail.timeStamp < report.timeStamp ; SKIP CURRENT ACTIVE REPORT!!");
                ignoreMessage = DateUtility.compareDate(activeMessage.detail.timeStamp,
                        lastReport.timeStamp) < 0;
            } else {
                Logger.debug("onMsgAlertImmediately == activeMessage.detail.timeStamp <= report.timeStamp ; SKIP CURRENT ACTIVE REPORT!!");
                ignoreMessage = DateUtility.compareDate(activeMessage.detail.timeStamp,
                        lastReport.timeStamp) <= 0;
            }

            if (ignoreMessage) {
                return false;
            }
        }

        return true;
    }

    public void deRegisterPushOrder() {
        deRegisterPushOrder("P");
    }

    /**
     * An empty server name falls back to "P"; the push observer is removed in every case.
     */
    public void deRegisterPushOrder(String serverName) {

        if (TextUtils.isEmpty(serverName)) {
            PublishTelegram.getInstance().deregister("P");
        } else {
            PublishTelegram.getInstance().deregister(serverName);
        }

        removePushObserver();
    }

    private void removePushObserver() {
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
    }

    @Override
    public void onMsgAlert(IActiveMessage.ActiveType type, Object obj) {
    }

    /**
     * Filters in order: product loaded, market letter matches, account key BID plus AC matches,
     * subclass match, report data present, newer than the last report, detail present and
     * available, and detail code equal to the current code without its after-hours mark. A message
     * that passes all of them is queued on the serial executor.
     */
    @Override
    public void onMsgAlertImmediately(IActiveMessage.ActiveType type, Object obj) {
        ActiveMessage message = (ActiveMessage) obj;
        Logger.debug("onMsgAlertImmediately == type:" + type + "=[" + message.toString() + "]");
        if (stkItem == null) {
            return;
        }

        if (!isPushCurrentMarketType(message.marketType)) {
            return;
        }

        UserDetailInfo detail = mCurrentAccountList.get(selectedAccountIndex);
        String accountKey = detail.getBID() + detail.getAC();
        if (!message.getAccount().equals(accountKey)) {
            return;
        }

        if (!isActiveMessageMatch(message)) {
            return;
        }

        if (orderHelper.getOrderReportData() == null) {
            Logger.debug(">>>>> SpeedOrder Order Report Data is null <<<<<");
            return;
        }

        if (!shouldAlertImmediately(message)) {
            return;
        }

        ActiveMessage.Detail messageDetail = message.detail;
        if (messageDetail != null && messageDetail.hasDetailInfo && message.isAvailableMessage()) {
            if (!isViewDestroyed
                    && messageDetail.idCode.equals(TradeUtility.takeOffAfterHoursTradeMark(stkItem.code))) {
                threadQueueExecutor.execute(new ActiveMsgRunnable(message));
            }
        }
    }

    /**
     * Binds every control of the page; it needs initialViews to have run, since it uses the views
     * and orderInfoView found there.
     */
    protected void bindListeners() {
        mProductMenu.setOnClickListener(new ProductNameClickHandle());
        mIncrease.setOnClickListener(orderCountChangeHandler);
        mDecrease.setOnClickListener(orderCountChangeHandler);
        mIncrease.setOnLongClickListener(new OnOrderCountLongClick(true));
        mDecrease.setOnLongClickListener(new OnOrderCountLongClick(false));

        // keep the numeric keyboard without masking the input
        mOrderCounts.setTransformationMethod(new NumericKeyBoardTransformationMethod());

        orderInfoView.setOnCenterClickListener(new SpeedOrderInfoView.OnCenterClick() {
            @Override
            public void onClick() {
                if (stkItem == null) {
                    return;
                }

                // In quote mode "0" the center button toggles between Lock and Deal; in mode "1"
                // it always switches to Deal. The list then scrolls to the center row through
                // UPDATE_POSITION.
                String quoteMode = orderHelper.getQuoteDisplayMode();
                if (quoteMode.equals("0")) {
                    if (orderHelper.mPricePositionStrategy == SpeedOrderHelper.PricePositionMode.Lock) {
                        orderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Deal;
                    } else {
                        orderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Lock;
                    }
                } else if (quoteMode.equals("1")) {
                    orderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Deal;
                }

                int posCenter = orderHelper.getCenterPosition();
                handler.sendMessage(handler.obtainMessage(UPDATE_POSITION,
                        posCenter, KEEP_POSITION));
            }
        });

        // Deleting all bid orders uses type 2 and deleting all ask orders type 4; both require a
        // loaded product and a certificate.
        rootView.findViewById(R.id.speedorder_main_delete_all_bid_contracts)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stkItem == null) {
                            return;
                        }

                        if (!checkCertificate()) {
                            return;
                        }

                        requestDelete(stkItem, null, 2);
                    }
                });

        rootView.findViewById(R.id.speedorder_main_delete_all_ask_contracts)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stkItem == null) {
                            return;
                        }

                        if (!checkCertificate()) {
                            return;
                        }

                        requestDelete(stkItem, null, 4);
                    }
                });

        // Limit or market buy uses a flag price for side "B" and type 1; the sell button below
        // uses "S" and type 3.
        rootView.findViewById(R.id.speedorder_main_buy_limit_up)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stkItem == null) {
                            return;
                        }

                        if (!checkCertificate()) {
                            return;
                        }

                        Price price = orderHelper.createFlagPrice(
                                mMarketType, "B");
                        onFlagOrderPrepared(stkItem, price, 1);
                        onOrder(stkItem, price, 1);
                    }
                });

        rootView.findViewById(R.id.speedorder_main_buy_limit_down)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stkItem == null) {
                            return;
                        }

                        if (!checkCertificate()) {
                            return;
                        }

                        Price price = orderHelper.createFlagPrice(
                                mMarketType, "S");
                        onFlagOrderPrepared(stkItem, price, 3);
                        onOrder(stkItem, price, 3);
                    }
                });

        orderHelper.setOnSearchResultListener(this);
        orderHelper.setPriceListStateChangeListener(this);

        // debug builds: long press on the price title triggers test active messages
        if (Logger.getMode() > 0) {

            priceTitleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (stkItem == null) {
                        return false;
                    }

                    createActiveMessageDebugDialog().show();

                    return false;
                }
            });
        }
    }

    /**
     * Only accounts that need a certificate are checked: the certificate serial for the product id
     * and user id must exist, otherwise an alert is shown and false returned.
     */
    protected boolean checkCertificate() {
        if (getCurrentAccountDetail().isNeedCA()) {
            String prodId = ACCInfo.getInstance().getTPProdID();

            if (!CertificateUtility.checkCertSerialExit(activity, prodId, userInfo.getID())) {
                DialogHelper.showAlertDialog(activity,
                        com.drateto.securities.object.Message.getInstance().
                                getMessageWithDefaultString("SPEEDORDER_ERROR_NO_CA", "尚未匯入憑證!"));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when no accounts are loaded.
     */
    protected UserDetailInfo getCurrentAccountDetail() {
        if (unhiddenAccountList != null && !unhiddenAccountList.isEmpty()) {
            return unhiddenAccountList.get(selectedAccountIndex);
        }

        return null;
    }

    protected String getAccountShowName() {
        return account.getUserShowName(userInfo.getName());
    }

    /**
     * Finds the index of the user's current account in the account list, 0 if absent, and hands
     * the user and account to the helper for its own requests.
     */
    private void initialUserInfo() {
        final UserGroup userGroup = UserGroup.getInstance();
        final int accountType = getAccountType();
        mCurrentAccountList = userGroup.getTotalUnhideenAccountList(
                getActivity(), accountType);

        userInfo = userGroup.getMapUserInfo();

        final UserDetailInfo account = userInfo
                .getCurrentAccount(accountType);
        mCurrentSelectedAccountIndex = getSelectedAccountIndex(account);

        userGroup.setAccountSelectedIndex(account);
        userInfo.currentType = accountType;
        orderHelper.userInfo = userInfo;
        orderHelper.currentUserDetail = account;

        userBidAccount = account.getUserBidAc();
    }

    /**
     * Position of the matching account in mCurrentAccountList, or 0 when none matches.
     */
    private int getSelectedAccountIndex(UserDetailInfo account) {
        int index = 0;
        for (UserDetailInfo info : mCurrentAccountList) {
            if (info.isEqual(account)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    /**
     * Executors are created on every view creation because exit shuts them down, while the order
     * thread is created only when none exists. The timer is built once with the interval from
     * properties; its finish callback sends a non-query report request, and an existing timer is
     * only cancelled before it is pointed at the current account.
     */
    private void viewObjectInitial() {
        setActiveReportEnable(false);
        final int accountType = getAccountType();

        dequeueExecutor = Executors.newSingleThreadScheduledExecutor();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        threadQueueExecutor = new CallbackExecutor(executor);

        if (mOrderHt == null) {
            mOrderHt = new HandlerThread("OrderHandlerThread");
            mOrderHt.start();
            mOrderHandler = createOrderHandler(accountType, mOrderHt.getLooper());
        }

        isRefresh = false;
        isLoadMore = false;

        preference = orderHelper.getPreference();

        initialUserInfo();
        isQueryStarted = false;

        int interval = com.drateto.securities.object.Properties.getInstance().speedOrderQueryInterval;

        if (mWTMSGTimer == null) {
            mWTMSGTimer = new WTMSGTimer(activity, userInfo, accountType, interval, 1000L,
                    new WTMSGTimer.WTMSGTimerListener() {
                        @Override
                        public void onFinish() {
                            requestOrderReport(false);
                        }
                    }, new ICallback() {
                        @Override
                        public void callback(TelegramData data) {
                            if (isViewDestroyed) {
                                return;
                            }
                            threadQueueExecutor.execute(new CallbackRunner(data));
                        }

                        @Override
                        public void callbackTimeout() {
                            startNextWTMSGTimer();
                            stopProgress();
                            handler.sendMessage(handler.obtainMessage(23,
                                    "委託回報查詢電文發送逾時!"));
                        }
                    });
        } else {
            mWTMSGTimer.cancel();
        }

        mWTMSGTimer.setUser(userInfo);
        mWTMSGTimer.setUserDetailInfo(unhiddenAccountList.get(selectedAccountIndex));
    }

    /**
     * Overridable factory for the order handler; it runs on the looper passed in.
     */
    public Handler createOrderHandler(int accountType, Looper looper) {
        return new OrderHandler(activity, accountType, looper, this);
    }

    /**
     * Deregistering the server first keeps a single registered code per page; the observer is
     * added only when missing, so repeated calls do not add it twice.
     */
    protected void registerPushStock(String code) {
        Logger.debug("pushStock == " + code);

        String serverName = getPushServerName();
        deRegisterPushOrder(serverName);

        PublishTelegram.getInstance().register(serverName, code);

        isPushReady = true;

        if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().addObserver(pushObserver);
        }
    }

    /**
     * Synchronized because pushes come from the network observer and from the dequeue thread. With
     * the list still and nothing queued, the push is merged into the current item, the helper
     * updates the ladder, and message 4 carries the new row and a reposition flag; otherwise the
     * push is queued for later. Pushes for another code or while not ready are dropped.
     */
    private synchronized void pushAlarm(String code, byte[] data) {
        if (isPushReady && !isViewDestroyed && code.equals(stkItem.code)) {
            if (!isScrolling && mQueue.isEmpty()) {
                // Read before the merge so calculateNewPosition can compare the old center price
                // with the pushed one.
                String lastPrice = orderHelper.mPriceCenter.priceValue;
                ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
                STKItem item = list.get(0);
                if (item != null && item.code.equals(stockCode)) {
                    STKItemUtility.updateItem(stkItem, item);
                    String pushPrice = getPushPrice(stkItem);
                    try {
                        if (isPushReady) {
                            boolean updatePrice = orderHelper.updatePrice(stkItem);
                            int position = calculateNewPosition(lastPrice, pushPrice,
                                    orderHelper.mPricePositionStrategy, updatePrice);
                            int goLoadMore = position != -1 ? 1 : 0;
                            handler.sendMessage(handler.obtainMessage(4, position, goLoadMore, lastPrice));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pushStockData(item);
                }
                return;
            }

            // keep pushes received while scrolling until the list stops
            mQueue.offer(new PushItem(code, data));
        }
    }

    /**
     * Uses the deal price unless it is empty, "0" or a futures pre-open value, then the previous
     * close, else null. For example deal "0" and close "95.5" give "95.5".
     */
    private String getPushPrice(STKItem item) {
        if (!TextUtils.isEmpty(item.deal) && !item.deal.equals("0")
                && !MarketType.isFuturesPreOpenPrice(item.marketType, item.deal)) {
            return item.deal;
        }
        if (!TextUtils.isEmpty(item.yClose) && !item.yClose.equals("0")) {
            return item.yClose;
        }
        return null;
    }

    private void updateProductInfo() {
    }

    /**
     * The subclass reads codes from the arguments. Arguments are cleared whether or not a code
     * could be restored, so they are applied once.
     */
    protected boolean applyArguments() {
        if (arguments != null) {
            argumentCodes = parseArgumentCodes(arguments);
            if (restoreStockCode()) {
                argumentCodes = null;
                arguments = null;
                return true;
            }
        }
        arguments = null;
        return false;
    }

    /**
     * Subscribes the saved code and disables search until the product reply, which posts message
     * 17 to enable it again.
     */
    protected boolean restoreStockCode() {
        if (!TextUtils.isEmpty(stockCode)) {
            subscribeStock(stockCode);
            setProductSearchState(false);
            return true;
        }
        return false;
    }

    public Tooltip showTooltip(Context context, View layout, final View button,
                               int yOffsets, int xOffsets) {
        // yOffsets is passed on as the tooltip width and xOffsets as its height; the button's text
        // color is reset when the tooltip closes.
        return showTooltip(context, layout, button, yOffsets,
                xOffsets, null, null, new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ((TextView) button).setTextColor(getResources()
                                .getColor(
                                        R.color.speedorder_hotkey_text_normal_color));
                    }
                });
    }

    public Tooltip showTooltip(Context context, View layout, View button,
                               int yOffsets, int xOffsets, OnClickListener clickListener,
                               OnLongClickListener longClickListener, OnDismissListener dismissListener) {
        Tooltip.Builder builder = new Tooltip.Builder(button)
                .setCancelable(false)
                .setDismissOnClick(true)
                .setWidth(yOffsets)
                .setHeight(xOffsets)
                .setContentView(layout)
                .setBackgroundColor(
                        getResources().getColor(
                                R.color.speedorder_tooltip_background))
                .setArrowHeight(60f).setArrowWidth(100f);

        builder.setOnClickListener(clickListener).setOnLongClickListener(longClickListener)
                .setOnDismissListener(dismissListener);

        // The button text turns to the pressed color after the tooltip shows; the dismiss listener
        // set by the caller decides when it is reset.
        Tooltip tooltip = builder.show();
        ((TextView) button).setTextColor(getResources().getColor(
                R.color.speedorder_hotkey_text_pressed_color));

        return tooltip;
    }

    public void dismissTooltip(Tooltip tooltip) {
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }

    /**
     * Gives the timer the subclass's query info for the new item.
     */
    private void setupQueryDealQueryInfo(STKItem item) {
        WTMSGTimer.ODReportQueryInfo queryInfo = createQueryInfo(item);
        mWTMSGTimer.setQueryInfo(queryInfo);
    }

    /**
     * quitSafely lets messages already due finish before the looper stops; it always returns true.
     */
    private boolean quitHandlerThreadSafely(HandlerThread hThread) {
        hThread.quitSafely();
        return true;
    }

    /**
     * Turns one active message into an ActiveReport on the serial executor. Messages marked "N"
     * and new orders whose price is neither a flag price nor a plain number are dropped, and the
     * account is checked again. A flag price is converted to a real push price from the current
     * item before the report is saved as a push.
     */
    class ActiveMsgRunnable implements Runnable {

        private ActiveMessage activeMessage;

        public ActiveMsgRunnable(ActiveMessage activeMessage) {
            this.activeMessage = activeMessage;
        }

        @Override
        public void run() {
            synchronized (activeMessage) {
                String availableMessage = activeMessage.detail.availableMessage;
                if (!TextUtils.isEmpty(availableMessage) && availableMessage.equalsIgnoreCase("N")) {
                    return;
                }

                ActiveReport report = ActiveReport.transfer(activeMessage).clone();
                if (report.isNewOrder() && !TextUtils.isEmpty(report.price)
                        && !report.isFlagPrice()
                        && !report.price.matches("^\\d+(\\.\\d+)?$")) {
                    Logger.debug(">>>>>>>>>> Receive not defined price == {" + report
                            + "}");
                    return;
                }
                if (activeMessage.hasAccount()) {
                    UserDetailInfo detail = getCurrentAccountDetail();
                    String account = detail.getBID() + detail.getAC();
                    if (!activeMessage.getAccount().equals(account)) {
                        return;
                    }
                }

                report.productCode = activeMessage.detail.code;
                if (report.isFlagPrice()) {
                    report.setPushPrice(Price.getRealFlagPrice(stkItem, report.price));
                }

                LinkedList<ActiveReport> reports = new LinkedList<ActiveReport>();
                reports.add(report);
                saveAndUpdateReports(reports, true);
            }
        }
    }

    /**
     * Non-push reports are saved by the helper, which decides whether the list must move. A pushed
     * new order asks for a move when its price is non-zero, not a market price and not yet in the
     * list; for example an order at 101.5 on a ladder that stops at 100 is not found, so the
     * result is true.
     */
    private boolean saveAndUpdateReports(LinkedList<ActiveReport> reports, boolean push) {
        boolean changePosition = false;
        if (reports != null && !reports.isEmpty()) {
            if (!push) {
                changePosition = orderHelper.saveActiveReport(reports);
            } else {
                ActiveReport r = reports.get(0);
                if (r.isNewOrder()) {
                    if (r.isFlagPrice()) {
                        r.price = Price.getRealFlagPrice(stkItem, r.price);
                    }
                    // a new price outside the current list needs a reposition
                    if (!r.price.matches("^[0]+(\\.[0]+)?$")
                            && !Price.isMarketPrice(r.getPushPrice())
                            && orderHelper.findPrice(r.getPushPrice()) == null) {
                        changePosition = true;
                    }
                }
            }
            updateReportList(reports, changePosition);
        }
        return changePosition;
    }

    /**
     * Applies the reports to the price contracts. A single active push is also sent to the bottom
     * view, and the list scrolls to the center only when the save or the contract update asked for
     * it.
     */
    protected void updateReportList(List<ActiveReport> reports, boolean changePosition) {
        if (reports != null && !reports.isEmpty()) {
            boolean updatePosition = orderHelper.updatePriceContracts(reports);

            ActiveReport push = null;
            if (reports.size() == 1 && reports.get(0).isActivePush()) {
                push = reports.get(0);
            }

            if (!changePosition && !updatePosition) {
                handler.sendMessage(handler.obtainMessage(4, push));
            } else {
                int pos = orderHelper.getCenterPosition();
                handler.sendMessage(handler.obtainMessage(4,
                        pos, 1, push));
            }
        }
    }

    /**
     * Called by the price adapter; the certificate check comes first.
     */
    @Override
    public boolean onDelete(STKItem item, Price price, int type) {
        if (!checkCertificate()) {
            return false;
        }
        return requestDelete(item, price, type);
    }

    /**
     * Only a change from running to not running sends a new report query; all other changes just
     * store the flag.
     */
    protected void setDeleteProcessing(boolean isProcessing) {
        Logger.debug("setDeleteProcessing(" + isProcessing + ")");

        if (onDeleteProcessing && !isProcessing) {
            requestOrderReport(true);
        }

        onDeleteProcessing = isProcessing;
    }

    /**
     * Runs only while the view exists and the fragment is added. Because the handler is first in
     * first out, the price view, bottom view and market setup are done before the scroll, the push
     * registration, the search button and finally the report query.
     */
    @Override
    public void onInitialComplete(STKItem stkItem, List<Price> list, int posCenter) {
        if (!isViewDestroyed && isAdded()) {
            setStkItemAndCode(stkItem);

            orderHelper.clearPriceContract();
            onPriceListReady(stkItem, list);

            handler.sendEmptyMessage(24);
            handler.sendEmptyMessage(15);
            handler.sendEmptyMessage(25);
            handler.sendEmptyMessage(13);

            SpeedOrderPriceAdapter adapter = getWrappedAdapter(mListView.getAdapter());
            adapter.setItems(list);
            adapter.setSTKItem(this.stkItem);
            lockListViewScroll(adapter, stkItem);

            handler.sendMessage(handler.obtainMessage(1, posCenter, -1, stkItem));
            handler.sendEmptyMessage(3);
            handler.sendMessage(handler.obtainMessage(17, Boolean.TRUE));

            setupQueryDealQueryInfo(this.stkItem);
            handler.sendEmptyMessage(26);
        }
    }

    /**
     * Hook called with the new price list before the handler messages are posted; the base version
     * does nothing.
     */
    protected void onPriceListReady(STKItem stkItem, List<Price> list) {
    }

    @Override
    public void onSearchResult(STKItem stkItem, List<Price> list, int position) {
    }

    /**
     * Deal and Lock modes put the target row in the middle of the screen: tempPos = position -
     * (visibleCount - 1) / 2. Within 4 rows of the top the list goes to 0, and within 4 rows of
     * the end it goes to the last row. For example, position 50 with 11 visible rows and 100
     * prices gives 45. Hi and Low go to the row of the high and of the low.
     */
    private void updatePosition(int position) {
        Logger.debug("SpeedOrder::updatePosition(" + position + ")");

        int visibleCount = mListView.getLastVisiblePosition()
                - mListView.getFirstVisiblePosition();
        int selPos = 0;

        switch (orderHelper.mPricePositionStrategy) {
            case Lock:
            case Deal: {
                int tempPos = position - (visibleCount - 1) / 2;

                if (tempPos <= 4) {
                    break;
                }
                // The end rule needs a target within 4 rows of the last one; with visibleCount 1
                // and 100 prices, position 96 leaves 3 rows below, so selPos becomes 99.
                selPos = orderHelper.mPriceList.size() - 1 - tempPos <= 4
                        ? orderHelper.mPriceList.size() - 1 : tempPos;
                break;
            }
            case Hi: {
                String maxPrice = stkItem.hi;
                // When the high or low price is not in the list indexOf gives -1, and the
                // selection below becomes row 0.
                selPos = orderHelper.mPriceList.indexOf(orderHelper.findPrice(maxPrice));
                break;
            }
            case Low: {
                String minPrice = stkItem.low;
                selPos = orderHelper.mPriceList.indexOf(orderHelper.findPrice(minPrice));
                break;
            }
            default:
                break;
        }

        // The +1 shifts the price index to the list view row one further down, so a target inside
        // the top 4 rows still selects row 1.
        mListView.setSelection(selPos + 1);
    }

    /**
     * Only logs the reload request.
     */
    @Override
    public void onActiveMessageReload(String funcId, String orderType,
                                      String assetAcc, Object tpItem) {
        Logger.debug("onActiveMessageReload == code=" + funcId + ";command=" + orderType
                + ";acc=" + assetAcc);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    /**
     * With an empty back stack the host menu is opened, otherwise the top entry is popped; the
     * keyboard is hidden first in both cases.
     */
    public void onBack() {
        hideSoftKeyboard();

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) activity).intoMenu(activity);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Hook called with each successful report reply before its rows are applied; the base version
     * does nothing.
     */
    protected void onQueryReportReceived(WTmsgParserItem item) {
    }

    /**
     * Lets the helper post handler codes to this page through the ISpeedOrderHelper interface.
     */
    @Override
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    protected View createOrderView(LayoutInflater inflater,
                                   final ViewGroup parent) {
        return inflater.inflate(R.layout.speedorder_main, parent, false);
    }

    /**
     * The helper is created before initialVariable, accounts are loaded after the account type,
     * and the order box needs accInfo from initialVariable. The usage guide pops up until its
     * close button stores the first-use flag as false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTradePage = true;
        isForeground = false;
        orderHelper = new SpeedOrderHelper(activity, getPageMarketType());

        if (savedInstanceState != null) {
            savedInstanceData = new SavedInstanceData();
            savedInstanceData.stockCode = savedInstanceState.getString("STOCKCODE");
            savedInstanceData.accountIndex = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
            savedInstanceData.orderCount = savedInstanceState.getString("orderCount", "1");
        }

        initialVariable();
        initialAccountType();
        userInfo = initialUserAccounts(getAccountType());
        setupOrderBox();

        if (getArguments() != null) {
            arguments = getArguments();
        }

        readArguments(savedInstanceState);

        SharePreferenceManager manager = new SharePreferenceManager(getContext());
        manager.loadPreference();
        if (manager.getBoolean("isFirstTimeUseSpeedOrder", true)) {
            showManualPopupWindow();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // A saved account index selects the account to map; without an account list the accounts
        // are loaded again first.
        final UserDetailInfo account = unhiddenAccountList != null ? unhiddenAccountList
                .get(selectedAccountIndex) : null;

        if (account != null) {
            userGroup.mapCurrentAccount(account);
        } else {
            userInfo = initialUserAccounts(getAccountType());
        }

        isViewDestroyed = false;
        // The locker callback clears showScreenLocker so refreshScreenLocker does not show it
        // again.
        rootView = createOrderView(inflater, parent);
        mFullScreenLocker = new ScreenLocker(getContext(), rootView);
        mFullScreenLocker.setCallback(new ScreenLocker.Callback() {
            @Override
            public void onDismiss() {
                showScreenLocker = false;
            }

            @Override
            public void onShow() {
            }
        });

        iFunction.setBottomMenuEnable(false);
        actionBar = obtainAndSetupActionBar(inflater, parent);
        // viewObjectInitial must run before initialViews, since it sets preference, which
        // initialOrderVolume and the info view read.
        viewObjectInitial();

        rootView = initialViews(inflater, rootView);
        bindListeners();

        isViewDestroyed = false;
        applyArguments();
        // A product that survived the old view gets its push and timer back right away; otherwise
        // the saved code is subscribed.
        if (stkItem != null) {
            registerPushStock(stkItem.code);
            isPushReady = true;
            startNextWTMSGTimer();
        } else {
            restoreStockCode();
        }

        return rootView;
    }

    /**
     * Requires a loaded product; handler message 3 calls it on reconnect and after the first load.
     */
    protected void resubscribeStock() {
        registerPushStock(stkItem.code);
        isPushReady = true;
    }

    /**
     * The custom view is inflated and filled in every case, but it becomes the action bar view
     * only when doNotSettingActionbar is false.
     */
    protected ActionBar obtainAndSetupActionBar(LayoutInflater inflater,
                                                final ViewGroup parent) {
        final ActionBar actionBar = getActionBarSafe();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);

        actionBarView = createActionBarView(inflater, parent);
        if (!doNotSettingActionbar) {
            actionBar.setCustomView(actionBarView);
        }
        initialActionBar(actionBar);

        return actionBar;
    }

    protected View createActionBarView(LayoutInflater inflater,
                                       final ViewGroup parent) {
        return inflater.inflate(R.layout.actionbar_speedorder, parent, false);
    }

    /**
     * isViewDestroyed is set first so the handler and the runners stop touching views. Push,
     * network listener, finance window and queued messages are released before exit shuts down the
     * threads.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
        isViewActive = false;

        if (!TextUtils.isEmpty(registeredPushKey)) {
            PublishTelegram.getInstance().deregister(registeredPushKey);
            registeredPushKey = null;
        }
        isPushReady = false;

        deRegisterPushOrder(getPushServerName());
        removeNetworkStatusListener();
        getFinanceListWindow().dismiss();
        financeListWindowRef = null;
        handler.removeCallbacksAndMessages(null);
        exit();
    }

    /**
     * Overseas futures pushes use server "e" and all other markets "P".
     */
    private String getPushServerName() {
        return mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES ? "e" : "P";
    }

    /**
     * Stock pages have three items (margin query, report refresh, settings) and other markets two
     * (report refresh, settings), so a position means a different action depending on the market.
     * A refresh from the menu clears the delete state before querying.
     */
    private void showDropdownMenu(View showAsDropDownView) {
        final PopMenu menu = new PopMenu(activity, new MenuPopAdapter(activity, getPageMarketType()),
                -99, 0);

        View titleView = menu.getContainerView().findViewById(R.id.title);
        titleView.setVisibility(View.GONE);

        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the stock menu has an extra first item
                boolean isStock = (getPageMarketType() ==
                        SpeedOrderMarket.STOCK);
                if (position == 0) {
                    if (isStock)
                        query3007Order();
                    else {
                        onDeleteProcessing = false;
                        requestOrderReport(true);
                    }
                } else if (position == 1) {
                    if (isStock) {
                        onDeleteProcessing = false;
                        requestOrderReport(true);
                    } else {
                        forwardPreferencePage();
                    }
                } else if (position == 2) {
                    forwardPreferencePage();
                }
                menu.dismiss();
            }
        });

        // The anchor's measured width is passed as the horizontal offset and the action bar plus
        // status bar height as the vertical one.
        int yOffset = showAsDropDownView.getMeasuredWidth();
        int xOffset = ScreenUtility.getActionBarHeight(activity)
                + ScreenUtility.getStatusBarHeight(activity);

        menu.setAnimationStyle(android.R.style.Animation_Dialog);
        menu.showAsDropDown(showAsDropDownView, Gravity.TOP | Gravity.RIGHT,
                yOffset, xOffset);
    }

    /**
     * Not cancelable, so the close button is the only way out, and it is what stores the first-use
     * flag as false.
     */
    private void showManualPopupWindow() {
        final Dialog dialog = new BaseDialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.speedorder_manula_dialog_view, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePreferenceManager manager = new SharePreferenceManager(getContext());
                manager.loadPreference();
                manager.putBoolean("isFirstTimeUseSpeedOrder", false);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Titles and icons are parallel lists; the stock market adds the first title and icon, so both
     * hold three entries for stocks and two otherwise.
     */
    private final class MenuPopAdapter extends BaseAdapter {

        private Context context;
        private SpeedOrderMarket market;
        private List<String> item;
        private int[] imageId;

        public MenuPopAdapter(Context mContext, SpeedOrderMarket market) {
            this.context = mContext;
            this.market = market;

            this.item = new ArrayList<String>();

            if (market == SpeedOrderMarket.STOCK) {
                item.add("資券查詢");
                this.imageId = new int[]{R.drawable.ic_speedorder_equity_numbers,
                        R.drawable.ic_speed_refresh_n,
                        R.drawable.setting_n};
            } else {
                imageId = new int[]{R.drawable.ic_speed_refresh_n, R.drawable.setting_n};
            }

            item.add("委成回更新");
            item.add("設定");
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int position) {
            return item.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows are inflated once and keep their views in a ViewHolder tag; recycled rows only
         * get new text and icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.speedorder_actionbar_more_listitem_layout, null);

                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(R.id.list_item_textview);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_image);
                int imageSize = (int) UICalculator.getRatioWidth(activity, 20);
                holder.icon.getLayoutParams().width = imageSize;
                holder.icon.getLayoutParams().height = imageSize;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.get(position));
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, imageId[position]));

            return convertView;
        }

        private final class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * Cancels and restarts the report timer. TW futures and options with trade time support first
     * run the trade-time query; when the answer is a trade-time result, fMarket is "1" if field 1
     * is "P" and "0" otherwise, and the value is also saved in fMarketFlag. A failed or timed-out
     * query starts the timer with default query info.
     */
    private void startNextWTMSGTimer() {
        Logger.debug("startNextWTMSGTimer()");

        mWTMSGTimer.cancel();

        if (mMarketType != SpeedOrderMarket.TW_FUTURES
                && mMarketType != SpeedOrderMarket.TW_OPTIONS) {
            mWTMSGTimer.start();
        } else if (supportsTradeTime) {
            String subCode = mMarketType == SpeedOrderMarket.TW_FUTURES ? "03"
                    : "04";

            queryTradeTime(stkItem, getMarketPrefix(), subCode,
                    new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            WTMSGTimer.ODReportQueryInfo info = createQueryInfo(stkItem);

                            if (telegramData.isSuccess()) {
                                String content = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);

                                if (!TextUtils.isEmpty(content)) {
                                    queryResultFields = content.split(",");
                                    if (isTradeTimeQuery()) {
                                        String fMarket = queryResultFields[1].equals("P") ? "1" : "0";
                                        info.fMarket = fMarket;
                                        fMarketFlag = !TextUtils.isEmpty(fMarket) ? fMarket : "0";
                                    }
                                }
                            }

                            mWTMSGTimer.setQueryInfo(info);
                            mWTMSGTimer.start();
                        }

                        @Override
                        public void callbackTimeout() {
                            Logger.debug("sendWTMSGTRequest queryTradeTime() callbackTimeout!!!");
                            WTMSGTimer.ODReportQueryInfo info = createQueryInfo(stkItem);
                            mWTMSGTimer.setQueryInfo(info);
                            mWTMSGTimer.start();
                        }
                    });
        } else {
            mWTMSGTimer.start();
        }
    }

    /**
     * Like startNextWTMSGTimer but sends one request now instead of starting the timer, passing
     * isQuery and the caller's callback; the fMarket value is set on the query info only.
     */
    private void sendWTMSGTRequest(final boolean isQuery, final ICallback callback) {
        mWTMSGTimer.cancel();

        if (mMarketType != SpeedOrderMarket.TW_FUTURES
                && mMarketType != SpeedOrderMarket.TW_OPTIONS) {
            sendTimerRequest(callback, isQuery);
        } else if (supportsTradeTime) {
            String subCode = mMarketType == SpeedOrderMarket.TW_FUTURES ? "03"
                    : "04";

            queryTradeTime(stkItem, getMarketPrefix(), subCode,
                    new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            WTMSGTimer.ODReportQueryInfo info = createQueryInfo(stkItem);

                            if (telegramData.isSuccess()) {
                                String content = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);

                                if (!TextUtils.isEmpty(content)) {
                                    queryResultFields = content.split(",");
                                    if (isTradeTimeQuery()) {
                                        info.fMarket = queryResultFields[1].equals("P") ? "1" : "0";
                                    }
                                }
                            }

                            mWTMSGTimer.setQueryInfo(info);
                            sendTimerRequest(callback, isQuery);
                        }

                        @Override
                        public void callbackTimeout() {
                            Logger.debug("sendWTMSGTRequest queryTradeTime() callbackTimeout!!!");

                            WTMSGTimer.ODReportQueryInfo info = createQueryInfo(stkItem);
                            mWTMSGTimer.setQueryInfo(info);
                            mWTMSGTimer.sendRequest(callback, isQuery);
                        }
                    });
        } else {
            sendTimerRequest(callback, isQuery);
        }
    }

    /**
     * Ignores a null view; otherwise sets the drawable and asks for layout and redraw.
     */
    private void setBackgroundDrawable(View view, Drawable drawable1) {
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(drawable1);
        view.requestLayout();
        view.invalidate();
    }

    /**
     * The order box exists only when the account info's order setup flag is on.
     */
    private void setupOrderBox() {
        if (accInfo.getORDER_SETUP_FLAG()) {
            hasOrderBox = true;
            orderBox = new OrderBoxV2(activity, pid);
        }
    }

    /**
     * The endsWith check keeps the suffix from being added twice when the name already has it.
     */
    private void setupProductName(STKItem item) {
        // futures and options with all-session trading are marked with a suffix
        if ((mMarketType == SpeedOrderMarket.TW_FUTURES || mMarketType == SpeedOrderMarket.TW_OPTIONS)
                && supportsTradeTime && !item.name.endsWith("全")) {
            mProductMenu.setText(item.name.concat("全"));
        } else {
            mProductMenu.setText(item.name);
        }
    }

    /**
     * Logs the report request count and posts handler code 15.
     */
    private void updateListByWTMSG() {
        Logger.debug("SpeedOrder::updateListByWTMSG() == request count = " + mWTMSGRequestCount);
        handler.sendEmptyMessage(15);
    }

    /**
     * Picks the query type from the parameters: "0" for page 1 unless type3007 is 2, "1" for page
     * 2, and "" otherwise.
     */
    protected void query3007Order() {
        TPParameters tpParameters = TPParameters.getInstance();
        int page = tpParameters.getTrade3007();
        String type = "";
        if (page == 1 && tpParameters.getType3007() != 2) {
            type = "0";
        } else if (page == 2) {
            type = "1";
        }

        orderHelper.query3007(type);
    }

    /**
     * Sends one report request through the timer with the fragment's default reply handling.
     */
    protected void requestOrderReport(boolean isQuery) {
        sendWTMSGTRequest(isQuery, null);
    }

    protected void initialAccountTitleIfNeeded() {
    }

    /**
     * Maps the chosen account into the user group, updates the title, closes the dialog, points
     * the timer at the new account and queries its report at once.
     */
    protected void selectAccount(int index) {
        selectedAccountIndex = index;
        account = unhiddenAccountList.get(index);
        userBidAccount = account.getUserBidAc();
        userGroup.mapUser(account);
        userGroup.mapCurrentAccount(account);
        userInfo = userGroup.getMapUserInfo();
        userInfo.mapAccount(account);

        String accountId = accountIds[selectedAccountIndex];
        String accountName = accountNames[selectedAccountIndex];
        accountTitleView.setText(accountName);
        accountTitleView.setTag(accountId);

        if (mSelectAccountsDialog != null) {
            mSelectAccountsDialog.dismiss();
        }

        mWTMSGTimer.setUser(userInfo);
        mWTMSGTimer.setUserDetailInfo(account);
        requestOrderReport(true);
    }

    @Override
    public void showProgressDialog(String message) {
    }

    @Override
    public void stopProgress() {
    }

    public void sendHandlerMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * State 5 marks foreground, 1 asks for the screen locker and 3 marks background; other states
     * are ignored.
     */
    @Override
    public void onActivityStateChange(int state) {
        if (state == 5) {
            isForeground = true;
        } else if (state == 1) {
            showScreenLocker = true;
        } else if (state == 3) {
            isForeground = false;
        }
    }

    /**
     * Back is handled here by onBack and consumed; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pull-to-refresh is allowed only while the first row is a real price that is not a bound, and
     * pull-to-load-more likewise for the last row, so the ladder cannot be extended past its
     * limit.
     */
    private void lockListViewScroll(SpeedOrderPriceAdapter adapter, STKItem stkItem) {
        Price firstPrice = (Price) adapter.getItem(0);
        Price lastPrice = (Price) adapter.getItem(adapter.getCount() - 1);
        boolean topEnable = firstPrice != null && !TextUtils.isEmpty(firstPrice.priceValue) && !firstPrice.isBound;
        handler.sendMessage(handler.obtainMessage(11, Boolean.valueOf(topEnable)));
        boolean bottomEnable = lastPrice != null && !TextUtils.isEmpty(lastPrice.priceValue) && !lastPrice.isBound;
        handler.sendMessage(handler.obtainMessage(10, Boolean.valueOf(bottomEnable)));
    }

    /**
     * A null report resets the bottom view before it is refilled from the item only.
     */
    private void updateBottomOrderInfoView(ActiveReport report) {
        if (report == null) {
            orderInfoView.initial();
        }

        orderInfoView.updateData(stkItem, report);
        orderInfoView.updateView();
    }

    /**
     * Without an item the row is reset to placeholders. At a limit (upDnFlag "*" or "/") the price
     * is white on red for "*" and on green for "/"; otherwise the text is colored by deal versus
     * previous close on a clear background.
     */
    private void updateCurrentPriceView() {
        View view = rootView.findViewById(R.id.speedorder_function);
        DratetoTextView currentPriceView = obtainAndSetupCurrentPriceView(view);
        DratetoTextView updnRange = (DratetoTextView) view.findViewById(R.id.speedorder_function_stock_updn_rate);
        TriangleView upDnView = (TriangleView) view.findViewById(R.id.speedorder_function_stock_updn_mark);
        ImageView dayTradeView = (ImageView) view.findViewById(R.id.speedorder_function_stock_daytrade);

        if (stkItem == null) {
            initialPriceChangeViews(view);
            return;
        }

        String deal = FinanceFormat.formatPrice(stkItem.marketType, stkItem.deal);
        boolean isUpDnLimit = stkItem.upDnFlag.equals("*") || stkItem.upDnFlag.equals("/");
        int priceColor = isUpDnLimit ? Color.WHITE : FinanceFormat.getFinanceColor(stkItem.yClose, stkItem.deal);

        currentPriceView.setTextSize(UICalculator.getRatioWidth(activity, 16));
        updnRange.setTextSize(UICalculator.getRatioWidth(activity, 16));
        currentPriceView.setSTKItem(stkItem);
        currentPriceView.setText(deal);
        currentPriceView.setTextColor(priceColor);
        currentPriceView.invalidate();

        if (isUpDnLimit) {
            currentPriceView.setBackgroundColor(stkItem.upDnFlag.equals("*") ? SpeedOrderHelper.colorRed
                    : SpeedOrderHelper.colorGreen);
        } else {
            currentPriceView.setBackgroundColor(Color.TRANSPARENT);
        }

        // the skin's down color is replaced by a darker green for the range text
        int financeColor = FinanceFormat.getFinanceColor(stkItem.yClose, stkItem.deal);
        int rangeColor = financeColor == SkinUtility.getColor(SkinKey.ColorDown) ? -16744192 : financeColor;
        updnRange.setSTKItem(stkItem);
        updnRange.setText(getDisplayRange(stkItem));
        updnRange.setTextColor(rangeColor);
        updnRange.invalidate();

        // bit 7: day trading allowed, bit 9: sell first allowed
        boolean isDayTrade = false;
        boolean canSellFirst;
        try {
            // productStatus is read as a decimal number; for example "640" is 512 plus 128, so
            // bits 9 and 7 are set and both flags are true. Text that does not parse leaves day
            // trading off.
            BigInteger status = new BigInteger(stkItem.productStatus);
            isDayTrade = status.testBit(7);
            canSellFirst = isDayTrade && status.testBit(9);
        } catch (Exception e) {
            e.printStackTrace();
            canSellFirst = false;
        }

        if (isDayTrade) {
            dayTradeView.setVisibility(View.VISIBLE);
            if (canSellFirst) {
                dayTradeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_speedorder_buysell_small_onon));
            } else {
                dayTradeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_speedorder_buysell_small_onoff));
            }
        } else {
            dayTradeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the item's subscription and push handling after the search panel closes without a
     * choice.
     */
    @Override
    public void onSearchCancel() {
        if (stkItem != null) {
            subscribeStock(stkItem.code);
            isPushReady = true;
        }
    }

    /**
     * Debug-only tool: each non-blank line becomes an active message marked as debug, and a
     * background thread feeds them to onMsgAlertImmediately with the pause chosen in the spinner.
     * Type "ORDER" is sent as ORDER and any other type as DEAL, and the timer is cancelled first.
     * The dialog is half the visible width and 40% of its height.
     */
    private Dialog createActiveMessageDebugDialog() {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(getContext());

        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final String[] intervals = {"0", "100", "150", "200", "250", "300", "400", "500", "1000", "2000", "5000", "10000"};

        final Spinner spinner = new Spinner(getContext());

        spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, intervals));

        layout.addView(input);
        layout.addView(spinner);

        Dialog alertDialog = dialog.setTitle("主動回報手動觸發").setView(layout)
                .setPositiveButton("開始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String content = input.getText().toString().trim();
                        if (content.isEmpty()) {
                            return;
                        }

                        final String[] list = content.split("\\r\\n|\\n");
                        if (list == null || list.length <= 0) {
                            return;
                        }

                        final ConcurrentLinkedQueue<ActiveMessage> queue = new ConcurrentLinkedQueue<>();
                        for (String item : list) {
                            if (!item.trim().isEmpty()) {
                                try {
                                    ActiveMessage message = new ActiveMessage(item);
                                    message.isDebugMessage = true;
                                    queue.add(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (!queue.isEmpty()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startSendDebugActiveMessage = true;
                                    mWTMSGTimer.cancel();
                                    while (!queue.isEmpty()) {
                                        ActiveMessage message = queue.poll();
                                        try {
                                            onMsgAlertImmediately(message.type.equals("ORDER")
                                                    ? IActiveMessage.ActiveType.ORDER
                                                    : IActiveMessage.ActiveType.DEAL, message);

                                            int position = spinner.getSelectedItemPosition();
                                            int interval = Integer.parseInt(intervals[position]);
                                            if (interval > 0) {
                                                Thread.sleep(interval);
                                            }

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    startSendDebugActiveMessage = false;
                                }
                            }).start();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        Rect displayRectangle = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        alertDialog.getWindow().setLayout(
                (int) (displayRectangle.width() * 0.5f),
                (int) (displayRectangle.height() * 0.4f));

        return alertDialog;
    }

    /**
     * Shows or hides the screen locker each time the page starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        refreshScreenLocker();
    }

    /**
     * Returns null when there are no account ids. The last mapped account is searched in the list;
     * if absent, the group's selected index is used, 0 on error. Without a last mapped account the
     * first one is chosen and mapped as current.
     */
    protected UserInfo initialUserAccounts(int accType) {
        accountIds = userGroup.getUserAccount(activity, accType);
        if (accountIds == null) {
            return null;
        }

        accountNames = userGroup.getUserAccountName(activity, accType);

        unhiddenAccountList = userGroup.getTotalUnhideenAccountList(activity,
                accType);

        account = userGroup.getLastMapAccount(accType);

        if (account != null) {
            boolean isMapped = false;
            int index = 0;

            for (UserDetailInfo item : unhiddenAccountList) {

                if (item.isEqual(account)) {
                    isMapped = true;
                    selectedAccountIndex = index;
                    break;
                }
                index++;
            }

            if (!isMapped) {
                try {
                    selectedAccountIndex = userGroup.getSelectedAccountIndex(activity, accType);
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedAccountIndex = 0;
                }
                account = unhiddenAccountList.get(selectedAccountIndex);
            }
        } else {
            selectedAccountIndex = 0;
            account = unhiddenAccountList.get(0);

            userGroup.mapCurrentAccount(accType, account);
        }

        mapUserAccount(accType, account);
        return userGroup.getMapUserInfo();
    }

    /**
     * Goes through handler code 27 because order replies run off the UI thread.
     */
    public void showReserveOrderDialogMessage(String message) {
        sendMessage(handler.obtainMessage(27, message));
    }

    /**
     * Confirm forwards to the account detail page with "@" plus the message and the account key
     * BID plus AC; close only dismisses.
     */
    public void showReserveAlertDialog(final String message) {

        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(CommonUtility.getMessageProperties(getContext()).getProperty("MSG_NOTIFICATION", ""));
        builder.setMessage(ACCInfo.getMessage("RESERVE_ALERT_MSG"));
        builder.setPositiveButton(CommonUtility.getMessageProperties(activity).getProperty("RESERVE_ALERT_CONFIRM", "確定"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserDetailInfo detail = mCurrentAccountList.get(selectedAccountIndex);
                String account = detail.getBID() + detail.getAC();

                AccountDetailHelper.create((IFunction) activity)
                        .forwardFromActiveMessage(100121, "@" + message, account);
            }
        });
        builder.setNegativeButton(CommonUtility.getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        DratetoDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Posts code 25 so it can be called from any thread.
     */
    @Override
    public void updateBottomInfo(ActiveReport report) {
        handler.sendMessage(handler.obtainMessage(25,
                report));
    }

    public UserInfo getCurrentUserInfo() {
        return userInfo;
    }

    public DisplayMetrics getDisplayMetric() {
        return orderHelper.getDisplayMetrics(activity, this);
    }

    public String getOrderCounts() {
        return mOrderCounts.getText().toString();
    }

    public View getPresentView() {
        return rootView;
    }

    public STKItem getSTKItem() {
        return stkItem;
    }

    public void setSTKItem(STKItem stkItem) {
        this.stkItem = stkItem;
    }

    public void hideSoftKeyboard() {
        if (activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean isAccountsDetailPage() {
        return false;
    }

    /**
     * Ignored while already loading or with an empty list. A worker thread appends rows at the
     * bottom (-1) and posts code 12 with action 2 and the first visible row, so the view stays
     * where it was.
     */
    @Override
    public void onLoadMore() {
        if (!isLoadMore && !getWrappedAdapter(mListView.getAdapter()).isEmpty()) {
            isLoadMore = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    orderHelper.doPriceListAppend(-1);
                    int firstVisiblePosition = mListView.getFirstVisiblePosition();
                    handler.sendMessage(handler.obtainMessage(12, 2, firstVisiblePosition));
                }
            }, "onLoadMore").start();
            return;
        }
        mListView.stopLoadMore();
    }

    /**
     * A second pull while one is running only stops the animation. The helper appends at the top
     * (1) and returns the row to select, which code 12 applies with action 1.
     */
    @Override
    public void onRefresh() {
        if (isRefresh) {
            mListView.stopRefresh();
            return;
        }
        isRefresh = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int position = orderHelper.doPriceListAppend(1);
                handler.sendMessage(handler.obtainMessage(12, 1, position));
            }
        }, "onRefresh").start();
    }

    /**
     * Returns only whether the certificate check passed; no order is sent here.
     */
    @Override
    public boolean onOrder(STKItem item, Price price, int type) {
        if (!checkCertificate()) {
            return false;
        }
        return true;
    }

    @Override
    public void onPriceUpdate() {
    }

    /**
     * The keys must match those read in onCreate and readArguments: "STOCKCODE", "ACCOUNT_INDEX"
     * and "orderCount".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STOCKCODE", stockCode);
        outState.putInt("ACCOUNT_INDEX", selectedAccountIndex);
        outState.putString("orderCount", mOrderCounts.getText().toString());
    }

    /**
     * Called by the logout timer; the back press runs on the UI thread.
     */
    @Override
    public void onSchedule() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A touch scroll marks scrolling and switches the center to Lock, so pushes neither move the
     * list nor redraw it while held. Idle and fling both count as not scrolling and replay the
     * queued pushes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScrolling = false;
            dequeue();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true;
            changeCenterMode("1");
        } else {
            isScrolling = false;
            dequeue();
        }
    }

    /**
     * One-shot listener: after the first layout it posts the scroll and removes itself.
     */
    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int position;

        public MyOnGlobalLayoutListener(int position) {
            this.position = position;
        }

        @Override
        public void onGlobalLayout() {
            handler.sendMessage(handler.obtainMessage(UPDATE_POSITION, position, KEEP_POSITION));
            mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    protected abstract View createConditionView();

    /**
     * Called by the timer setup and by both trade-time paths, with the current item.
     */
    protected abstract WTMSGTimer.ODReportQueryInfo createQueryInfo(STKItem item);

    protected abstract SpeedOrderInfoView createOrderInfoView();

    /**
     * For deletes, volume carries the contract index from sendDeleteRequest instead of an amount.
     */
    protected abstract OrderHandlerParams createOrderParams(UserInfo userInfo,
                                                            STKItem stkItem, Price price, int volume, int type,
                                                            boolean delete);

    protected abstract String getCurrentStockKey();

    protected abstract String buildConfirmMessage(STKItem item,
                                                  Price price, int type, int volume, boolean delete);

    protected abstract String getMarketPrefix();

    /**
     * Subclass filter applied to active messages after the market and account checks.
     */
    protected abstract boolean isActiveMessageMatch(ActiveMessage activeMessage);

    protected abstract void prepareMarketInitial();

    protected abstract void bindHotKey1(View v);

    protected abstract void bindHotKey2(View v);

    protected abstract void bindHotKey3(View v);

    protected abstract String[] parseArgumentCodes(Bundle arguments);

    /**
     * Called with a code whenever the page switches product, reconnects or restores a saved code.
     */
    protected abstract void subscribeStock(String stockCode);

    public abstract int getAccountType();

    public abstract SpeedOrderMarket getPageMarketType();

    public abstract void openSearchPanel(String findType);

    public abstract void pushStockData(STKItem stkItem);

    /**
     * Called in the product reply after the item is stored and before the helper builds the price
     * list; onStockReady follows the build.
     */
    protected abstract void onStockChanged(STKItem stkItem);

    protected abstract void onStockReady(STKItem stkItem);
}
