/*
 * Shows a stock quote list as a fragment whose data columns are spread over ViewPager pages, three
 * per page. The list is either a user's custom group (the Custom argument with myStocks null), the
 * trading stock list held in myStocks, or a paged range of one market. Rows come from query
 * replies: queryTW for a market range or the stock list, and queryCustomStock for a custom group,
 * one request per market. After a reply, dataObserver delivers pushes, which reach handlerData
 * through the code-to-row map mPosition. Each page's CustomAdapter reads stockItems, or
 * mCustomItemData in mPositionList order, so the lists, maps and adapters must change together
 * when rows reload or are re-sorted.
 */
package com.drateto.function.classical;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.IFunction;
import java.util.Properties;
import java.util.ArrayList;
import android.graphics.Color;
import android.os.BaseBundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.DratetoActionBarButton;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoViewPagerFinance;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.video.VideoUtility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.TradeFunction;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.BaseExpandableListAdapter;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import java.util.Collections;
import java.util.Comparator;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;

public class FinanceListManagerViewPager extends BaseFragment implements
		ClassicalFinanceInterface,ITradeNotification {
    private final String TAG = FinanceListManagerViewPager.class.getSimpleName();
    private final boolean DEBUG = false;
    protected final int headerCollapsedHeight = 3;
    private final int FADE_OUT_MILLISECONDS = 3000;
    protected final int appearTime = 1500;
    protected final int hideDelay = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;
    /**
     * TOTAL_ANIMATION_TIME and ANIMATION_RANGE_TIME drive the redraw loop in handlerData. A redraw
     * is posted at each multiple of 250 ms below 1500, so one changed push gives six redraws, at
     * 0, 250, 500, 750, 1000 and 1250 ms.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    /**
     * Running delay in milliseconds for the next scheduled row redraw; handlerData sets it back to
     * 0 before each loop, so loops for different pushes do not add up.
     */
    private int animationTime = 0;
    /**
     * Raised by calPushAnimationRange when any shown column of a pushed item differs from the
     * stored item, and cleared once handlerData has posted the redraws. While it is false no
     * redraw loop runs.
     */
    private boolean isUpdatePushData = false;
    private final int ANIMATION_RANGE_TIME = 250;
    /**
     * True while the name column is slid open. Rows and headers then scroll to 0 instead of
     * errorWidth, and showHideErrorText hides the error text of failed rows.
     */
    protected boolean isTouchName = false;
    /**
     * Switched on when any listed item passes CommonInfo.pullRefreshOn and handed to every page's
     * list view; the pull-down handlers return at once while it is false. Loading a new group or
     * the stock list sets it back to false.
     */
    protected boolean pullDownEnabled = false;
    protected LinearLayout bottomLayout;
    /**
     * Largest pull-down height, screenHeight / 15 from onCreate (128 px on a 1920 px screen).
     * onPulling clamps the header to it, and each list view gets it as its maximum pull distance.
     */
    protected int lastScrollPosition = 0;
    /**
     * Pull-down threshold, screenHeight / 24 from onCreate (80 px on a 1920 px screen), which
     * updatePullDownHeader compares with the header's bottom margin.
     */
    protected int firstVisibleIndex = 0;
    /**
     * Rows for market-range and stock-list mode. The same list object is handed to every
     * CustomAdapter, so refilling it in place, as sortData and setTitleStatus do, reaches the
     * adapters on their next notifyDataSetChanged.
     */
    protected ArrayList<STKItem> stockItems;
    /**
     * Exists only for a custom group. It gets the group's items in list order from the first reply
     * for each market, and handlerData passes it rows whose deal price changed.
     */
    private SoundPlayV3 mSoundPlay;

    private int scrollerMaxColumn = 0;
    /**
     * First visible flat position and its top offset, saved when scrolling stops and in onStop,
     * and reapplied to every page so all pages stay lined up row for row.
     */
    protected int scrollYPos = 0;
    protected int scrollYTop = 0;
    /**
     * Set after the first good reply. Column header taps are ignored until then, so sorting never
     * runs before any rows exist.
     */
    protected boolean hasQueryResult = false;

    private double limitUpdateRangeStart = 0;
    private double limitUpdateRangeEnd = 2;
    /**
     * Stops quick repeated taps from opening two screens. A row tap clears it, and it is set back
     * only when the tap is refused, the order call fails, or the view is destroyed.
     */
    private boolean isItemClicked = true;

    /**
     * Sort state for the column named by currentGid: 0 is the received order, 1 sorts larger
     * values first with a down arrow, 2 sorts smaller values first with an up arrow. The header
     * tap handler advances it and wraps past 2 to 0.
     */
    protected int pageOffset = 0;

    private String fullGstks = "";
    /**
     * While true, the next queryTW reply records its codes as originalPositionList. The page
     * buttons and onDestroyView set it back to true, so each newly loaded page records its own
     * order.
     */
    private boolean isOrignal = true;
    DratetoDialog alertDialog;
    /**
     * Comma-separated codes of the trading stock list. When it is not null the fragment leaves
     * custom-group mode even with the Custom argument set, which is why many checks pair Custom
     * with myStocks == null.
     */
    String myStocks = null;

    /**
     * Custom-group items keyed by stock code. Their display order lives in mPositionList; queried
     * and pushed values are merged into these stored items rather than replacing them.
     */
    private Bundle mCustomItemData;
    /**
     * Group names keyed by gid, read from the portfolio helper in onCreateView.
     */
    Bundle mCustomGroupName;
    /**
     * Current custom group id. It is saved under GID_<prodID>_<uniqueID> when a group is picked,
     * and setDefaultData reads it back from there.
     */
    String gid;
    /**
     * Maps stock code to row index. pushAlarm, handlerQueryData and SetGSTKSCallback find rows
     * through it, so it must be rebuilt whenever rows are reloaded or reordered.
     */
    private Bundle mPosition;
    /**
     * Group ids in the order AdapterTitle lists them; the picked child position selects the gid.
     */
    String[] mGidArray;
    /**
     * One inflated page per three column keys, built in initViewPager. Most updates walk every
     * page, so all pages show the same rows at the same scroll position.
     */
    protected ArrayList<View> pageViews;
    /** The screen's arguments and host under the names some parts of this class use. */
    protected Bundle fragmentArguments;
    /** Set once the view is being made. */
    protected boolean isViewReady;
    /**
     * onCreate points all four names at the same function host, and does the same for each of the
     * two helper groups below.
     */
    protected IFunction mFunction, hostController, uiCallback, progressHost;
    /** The host's portfolio helpers under the names the parts of this class use. */
    protected IPortfolioHelper customListManager, mCustomStockHelper, customStockHelper, customListStore;
    protected ICloudPortfolioHelper customGroupHelper, portfolioHelper, stockInfoStorage, mCustomNameHelper;
    protected boolean isCustomGroupShown = false;

    /**
     * One adapter per page with the same index as pageViews; setExpanableListViewAdapter replaces
     * the whole list each time it runs.
     */
    private ArrayList<CustomAdapter> viewsAdapter;
    /**
     * Items of the last parsed market or stock-list reply; HANDLER_LOAD_DATA copies them into
     * stockItems.
     */
    protected ArrayList<STKItem> queryResultList;
    /**
     * Copy of the last reply in received order. When sorting returns to state 0, setTitleStatus
     * refills stockItems from it.
     */
    protected ArrayList<STKItem> currentItems;

    /**
     * Raised by queryCustomStock so that the first reply handled by handlerQueryData rebuilds the
     * adapters and restores the scroll position once, not once per market.
     */
    protected boolean isAnimating = false;
    /**
     * Stock codes of the custom group in display order; entry i names the item drawn at row i.
     * updatePositionList rewrites it in place for each sort state.
     */
    private String[] mPositionList;
    /**
     * Column keys; page i shows keys 3i to 3i + 2, so the key count sets the page count.
     */
    protected String[] columnKeys;

    protected float itemHeight;

    /**
     * Codes in received order, kept as a separate array from mPositionList so that sort state 0
     * can restore them after a sort has rewritten mPositionList. Each row's FinanceTextView is
     * also given it.
     */
    private String[] originalPositionList;

    /**
     * Action bar view inflated in onCreateView and set as the custom view; its layout differs
     * between custom, cross-exchange and range modes.
     */
    private View title;

    /**
     * Count labels for groups 1 to 5; ADD_THIS_ITEM writes the slot at group number minus 1.
     */
    private TextView[] groupCountTV = new TextView[5];

    /**
     * what codes for callBackCustomListHandler, sent after a group edit reply.
     */
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    /**
     * Modes for setDefaultData: SETDEFAULT only loads the placeholders, SETSWITCH also queries and
     * closes the group dialog, SETDELETE also queries and refreshes every adapter.
     */
    private final int SETDEFAULT = 0;
    private final int SETSWITCH = 1;
    private final int SETDELETE = 2;

    /**
     * Market picked in onCreate from the quote flags. It stays null for a custom group, and
     * deregisterMarketProduct uses that to choose between the per-market and single-market paths.
     */
    private PublishTelegram.MarketName marketName;
    /**
     * Rows from getMarketStocks2: column 0 is a market type, column 1 the codes sent for it,
     * column 2 a YES/NO flag that lets the first good reply for that market load the sound data
     * once.
     */
    private String[][] matketStocks;

    private boolean mIsChangeStockDetail = false;

    /**
     * Read from the FlashingItemNameSetting entry; when true, each applied push flashes the row's
     * name cell.
     */
    private boolean flashingNameColumn = true;

    /**
     * useCrossExchange comes from the CROSS_EXCHANGE_DEFAULT_SWITCH setting and
     * comeFromeInternational from market type 0501. With both set, the action bar gets a
     * cross-exchange button and the page buttons are never shown.
     */
    private boolean useCrossExchange = false;
    private boolean comeFromeInternational = false;

    /**
     * Gate for handlerData: pushes are dropped until a reply has subscribed the codes, and it is
     * cleared while a new group or the stock list loads so pushes for old rows are not applied.
     */
    boolean canPush = false;
    /**
     * From the StockDescriptionTagSetting preference; decides whether the row's small icons are
     * visible and how the state icons are drawn.
     */
    private boolean onStockDescriptionTagSetting = true;
    /********** paging **********/
    // 代表所有資料筆數
    private int total = 0;
    // 代表搜尋後資料筆數
    private int count = 0;
    // 代表總頁數
    private int totalPage = 0;
    /**
     * Index of the showing ViewPager page, updated in onPageSelected; adapters read it through
     * getCurrentpage.
     */
    protected int currentPage = 0;
    /**
     * Rows per request, from the ListCount setting; also the divisor for totalPage and the
     * threshold for showing the page buttons.
     */
    private int len = 0;
    /**
     * Zero-based page of the market range. The request asks for len rows from startIndex * len, so
     * page 2 with len 20 starts at row 40.
     */
    private int startIndex = 0;
    /**
     * Market types subscribed for the custom group, each followed by a comma, for example
     * "01,02,"; deregisterMarketProduct splits it to cancel each one.
     */
    private String registerMarket = "";

    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    String shareName = "";

    /********** Constant variable **********/
    protected final int HANDLER_LOAD_DATA = 0;
    /**
     * Message codes for messageHandler; each value selects one case of its switch.
     */
    protected final int HANDLER_REFRESH_VIEW = 4;
    protected final int HANDLER_DELETE_ALERT_DATA = 5;
    protected final int HANDLER_LISTVIEW_RESET = 6;
    protected final int REFRESH = 7;
    protected final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    protected final int SHOW_HIDE_ERROR_TEXT = 9;
    protected final int HANDLER_INVALIDATE_ROW = 12;
    protected final int HANDLER_CLICK_ALERT_DATA = 13;
    protected final int HANDLER_RESTORE_SCROLL = 14;
    protected final int HANDLER_DELETE_ITEM = 15;
    protected final int HANDLER_SHOW_DELAY_HINT = 16;
    protected final int HANDLER_TOAST_MESSAGE = 18;
    protected final int HANDLER_NO_MATCH_DATA = 19;
    protected final int HANDLER_CALL_BACK_TIMEOUT = 20;
    protected final int HANDLER_SET_STOCK_DATA = 21;
    protected final int loadTimeout = 22;

    protected boolean pendingRefresh = false;

    /**
     * Runs UI work posted by replies, pushes and clicks. Its callback returns false for every
     * case. REFRESH and HANDLER_CALL_BACK_TIMEOUT drop all of its pending messages, the delayed
     * row redraws included.
     */
    protected Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Rebuilds the market or stock-list rows from the last reply, replaces every
                // page's adapter, hands each the rows and restores the saved scroll position.
                case HANDLER_LOAD_DATA:
                    // The list is cleared and refilled rather than replaced, so code that holds
                    // this same list object keeps seeing current rows.
                    if (FinanceListManagerViewPager.this.stockItems != null)
                    {
                        FinanceListManagerViewPager.this.stockItems.clear();
                    }
                    else
                    {
                        FinanceListManagerViewPager.this.stockItems = new ArrayList<STKItem>();
                    }
                    if (FinanceListManagerViewPager.this.queryResultList != null)
                    {
                        for (int i = 0; i < FinanceListManagerViewPager.this.queryResultList.size(); i++)
                        {
                            FinanceListManagerViewPager.this.stockItems
                                    .add(FinanceListManagerViewPager.this.queryResultList.get(i));
                        }
                    }
                    // The adapters are rebuilt first; the loop below then gives each the new rows.
                    FinanceListManagerViewPager.this.setExpanableListViewAdapter();

                    if (FinanceListManagerViewPager.this.viewsAdapter == null)
                    {
                        return false;
                    }

                    if (FinanceListManagerViewPager.this.viewsAdapter.get(FinanceListManagerViewPager.this.currentPage) != null)
                    {
                        int size = FinanceListManagerViewPager.this.pageViews.size();
                        for (int j = 0; j < size; j += 1)
                        {
                            FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                    .setCustomAdapterItemData(
                                            FinanceListManagerViewPager.this.stockItems);
                            FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                    .notifyDataSetChanged();
                            FinanceListExpanableListView listView = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                    .get(j).findViewById(R.id.expanablelistview);
                            // Each page jumps to the same first row and offset, so swiping between
                            // pages keeps rows aligned.
                            listView.setSelectionFromTop(FinanceListManagerViewPager.this.scrollYPos,
                                    FinanceListManagerViewPager.this.scrollYTop);
                        }
                    }

                    // Marks data as present, which unlocks header sorting, and resets the action
                    // bar and page buttons from total and len.
                    FinanceListManagerViewPager.this.hasQueryResult = true;
                    FinanceListManagerViewPager.this.handleTopRightEnable();

                    break;
                // Redraws every page from its current data, as after a push message for a listed
                // code.
                case HANDLER_REFRESH_VIEW:
                    for (int j = 0; j < FinanceListManagerViewPager.this.pageViews.size(); j += 1)
                    {
                        FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                .notifyDataSetChanged();
                    }
                    break;
                // arg1 is the group row and arg2 the alert's index in that row. Alerts are stored
                // as a list under the row's code inside the PUSH_DATA bundle.
                case HANDLER_DELETE_ALERT_DATA:
                    Bundle bundle = AppInfo.info
                            .getBundle("PUSH_DATA");
                    if (bundle != null)
                    {
                        ArrayList<Bundle> pushList = bundle
                                .getParcelableArrayList(
                                        FinanceListManagerViewPager.this.mPositionList[msg.arg1]);

                        if (pushList != null)
                        {
                            // remove(int) drops the entry at index arg2; the changed list is
                            // written back, so the next getChildrenCount reports one fewer child.
                            pushList.remove(msg.arg2);
                            bundle.putSerializable(
                                    FinanceListManagerViewPager.this.mPositionList[msg.arg1],
                                    pushList);
                            AppInfo.info.putBundle("PUSH_DATA", bundle);
                            for (int j = 0; j < FinanceListManagerViewPager.this.pageViews.size(); j++)
                            {
                                FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                        .notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Posted 500 ms after switching to the stock list: every page scrolls to the top
                // and redraws.
                case HANDLER_LISTVIEW_RESET:
                    for (int j = 0; j < FinanceListManagerViewPager.this.pageViews.size(); j += 1)
                    {
                        FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                .get(j).findViewById(R.id.expanablelistview);
                        listview.setSelection(0);
                        FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                .notifyDataSetChanged();
                    }
                    break;
                // Arrives 3000 ms after a pull reached refresh. It ends the refresh by collapsing
                // the header to zero height and margin and turning off each list's refreshing
                // state.
                case REFRESH:

                    FinanceListManagerViewPager.this.isCustomGroupShown = false;
                    // Clearing isCustomGroupShown lets onPulling size the header again; every
                    // other pending message of this handler is dropped as well.
                    FinanceListManagerViewPager.this.messageHandler.removeCallbacksAndMessages(null);

                    FinanceListManagerViewPager.this.bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params_bottomLayout = (RelativeLayout.LayoutParams) FinanceListManagerViewPager.this.bottomLayout
                            .getLayoutParams();
                    params_bottomLayout.height = 0;
                    params_bottomLayout.bottomMargin = 0;
                    int bottomLayoutSize = FinanceListManagerViewPager.this.pageViews.size();
                    for (int j = 0; j < bottomLayoutSize; ++j)
                    {
                        FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                .get(j).findViewById(R.id.expanablelistview);
                        listview.setRefreshingStatus(false);
                    }
                    break;
                // A pull released short of refresh only collapses the header.
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                    FinanceListManagerViewPager.this.bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params_bottomLayout_1 = (RelativeLayout.LayoutParams) FinanceListManagerViewPager.this.bottomLayout
                            .getLayoutParams();
                    params_bottomLayout_1.height = 0;
                    params_bottomLayout_1.bottomMargin = 0;
                    break;
                case SHOW_HIDE_ERROR_TEXT:
                    FinanceListManagerViewPager.this.showHideErrorText();
                    break;
                // Posted by handlerData at each step of the redraw loop, so the row's
                // FinanceTextView redraws through its animation.
                case HANDLER_INVALIDATE_ROW:
                    ((ViewDataHolder) msg.obj).financeView.postInvalidate();
                    break;
                // Same removal as HANDLER_DELETE_ALERT_DATA, but the clicked alert is then opened
                // in PersonalMessageDetail.
                case HANDLER_CLICK_ALERT_DATA:
                    Bundle pushMessageBundle = AppInfo.info
                            .getBundle("PUSH_DATA");
                    if (pushMessageBundle != null)
                    {
                        ArrayList<Bundle> pushList = pushMessageBundle
                                .getParcelableArrayList(
                                        FinanceListManagerViewPager.this.mPositionList[msg.arg1]);

                        if (pushList != null)
                        {
                            // SN and TYPE are read before the entry is removed; after removal
                            // index arg2 would point at the next alert.
                            String messageKey = pushList.get(msg.arg2).getString("SN");
                            String messageType = pushList.get(msg.arg2).getString("TYPE");
                            pushList.remove(msg.arg2);
                            pushMessageBundle.putSerializable(
                                    FinanceListManagerViewPager.this.mPositionList[msg.arg1],
                                    pushList);
                            AppInfo.info.putBundle("PUSH_DATA",
                                    pushMessageBundle);
                            Bundle currentStkBundle = new Bundle();
                            currentStkBundle.putString("Act", messageType);
                            currentStkBundle.putString("Sn", messageKey);
                            FinanceListManagerViewPager.this.openFunction("PersonalMessageDetail", currentStkBundle);

                        }
                    }
                    break;
                // Reapplies scrollYPos and scrollYTop on every page.
                case HANDLER_RESTORE_SCROLL:
                    int selectionSize = FinanceListManagerViewPager.this.pageViews.size();
                    for (int j = 0; j < selectionSize; j += 1)
                    {
                        FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                .get(j).findViewById(R.id.expanablelistview);
                        listview.setSelectionFromTop(FinanceListManagerViewPager.this.scrollYPos,
                                FinanceListManagerViewPager.this.scrollYTop);
                    }
                    break;
                // Reloads the custom group after a stock was deleted from it.
                case HANDLER_DELETE_ITEM:
                    FinanceListManagerViewPager.this.setDefaultData(SETDELETE);
                    break;
                // Shows or hides the host's delay hint to match pullDownEnabled.
                case HANDLER_SHOW_DELAY_HINT:
                    FinanceListManagerViewPager.this.functionHost
                            .switchDelayHint(FinanceListManagerViewPager.this.pullDownEnabled);
                    break;
                // Shows a server message from a failed reply; with a null obj an empty toast
                // appears.
                case HANDLER_TOAST_MESSAGE:
                    FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
                    Toast.makeText(FinanceListManagerViewPager.this.activity,
                            msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Shown when the add-custom search found nothing; the texts come from the message
                // properties, with a built-in fallback only for the button.
                case HANDLER_NO_MATCH_DATA:
                    FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(FinanceListManagerViewPager.this.activity,
                            android.R.drawable.ic_dialog_alert,
                            FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity)
                                    .getProperty("MSG_NOTIFICATION", ""),
                            FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity)
                                    .getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity)
                                    .getProperty("CLOSE", "關閉"),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            },
                            false).show();
                    break;
                // After the timeout alert every pending message is dropped, so no delayed redraw
                // or load runs against stale state.
                case HANDLER_CALL_BACK_TIMEOUT:
                    FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(FinanceListManagerViewPager.this.activity,
                            FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity)
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                            null)
                            .show();
                    FinanceListManagerViewPager.this.messageHandler.removeCallbacksAndMessages(null);// for timeout

                    break;
                case HANDLER_SET_STOCK_DATA:
                    // Unlike HANDLER_LOAD_DATA, this only hands the current stockItems to the
                    // adapters. Nothing is re-read from queryResultList and the scroll position is
                    // left alone.
                    if (FinanceListManagerViewPager.this.viewsAdapter.get(FinanceListManagerViewPager.this.currentPage) != null)
                    {
                        int itemsChangedSize = FinanceListManagerViewPager.this.pageViews.size();

                        for (int j = 0; j < itemsChangedSize; j += 1)
                        {
                            FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                    .setCustomAdapterItemData(
                                            FinanceListManagerViewPager.this.stockItems);
                            FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                    .notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Reply handler for the market-range and stock-list queries sent by sendTelegram. A good reply
     * sets the counters, rebuilds the code maps, subscribes the codes for pushes and then posts
     * HANDLER_LOAD_DATA.
     */
    private ICallback queryTW = new ICallback()
    {

        @Override
        public void callback(TelegramData telegramData)
        {
            FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
            // Only a reply with both codes at 0 is parsed; any other reply shows the server's
            // message and closes the dialog.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
            {
                byte[] packet = telegramData.content;
                STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                        CommonUtility.copyByteArray(packet));
                FinanceListManagerViewPager.this.total = result.total;
                FinanceListManagerViewPager.this.count = result.count;

                // Pages round up: total 45 with len 20 gives 45 / 20 = 2.25, so 3 pages.
                FinanceListManagerViewPager.this.totalPage = (int) Math
                        .ceil((double) FinanceListManagerViewPager.this.total / FinanceListManagerViewPager.this.len);

                // With a count of zero, queryResultList keeps its previous value, and
                // HANDLER_LOAD_DATA below still rebuilds the list from it.
                if (FinanceListManagerViewPager.this.count > 0)
                {
                    FinanceListManagerViewPager.this.queryResultList = result.list;
                    // references collects every code of the reply for the push subscription below.
                    String[] references = new String[FinanceListManagerViewPager.this.queryResultList.size()];
                    FinanceListManagerViewPager.this.mPosition.clear();
                    // A new originalPositionList is made when this reply starts a new order
                    // (isOrignal) or none exists yet; otherwise the recorded array is kept.
                    if (FinanceListManagerViewPager.this.isOrignal || FinanceListManagerViewPager.this.originalPositionList == null)
                    {
                        FinanceListManagerViewPager.this.originalPositionList = new String[FinanceListManagerViewPager.this.queryResultList.size()];
                    }
                    FinanceListManagerViewPager.this.currentItems = new ArrayList<STKItem>();
                    for (int i = 0; i < FinanceListManagerViewPager.this.queryResultList.size(); i++)
                    {
                        FinanceListManagerViewPager.this.currentItems.add(FinanceListManagerViewPager.this.queryResultList.get(i));
                        // 只要自選群組中有一個商品須開放權限，下拉依然會出現
                        if (!FinanceListManagerViewPager.this.pullDownEnabled && CommonInfo
                                .pullRefreshOn(FinanceListManagerViewPager.this.queryResultList.get(i)))
                        {
                            // Happens at most once per load: the first item that needs pull-down
                            // switches the flag on for every page's list and shows the delay hint.
                            FinanceListManagerViewPager.this.pullDownEnabled = true;
                            int pagesize = FinanceListManagerViewPager.this.pageViews.size();
                            for (int j = 0; j < pagesize; j += 1)
                            {
                                FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                        .get(j).findViewById(R.id.expanablelistview);
                                listview.setPullDownEnable(FinanceListManagerViewPager.this.pullDownEnabled);
                            }
                            FinanceListManagerViewPager.this.messageHandler
                                    .sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                        }
                        // Each code's position in the reply becomes its row in mPosition, so a
                        // later push for that code finds its row.
                        references[i] = FinanceListManagerViewPager.this.queryResultList.get(i).code;
                        FinanceListManagerViewPager.this.mPosition.putInt(
                                FinanceListManagerViewPager.this.queryResultList.get(i).code, i);

                        // Only the first reply after isOrignal records the order; later replies
                        // keep the recorded order.
                        if (FinanceListManagerViewPager.this.isOrignal)
                        {
                            FinanceListManagerViewPager.this.originalPositionList[i] = FinanceListManagerViewPager.this.queryResultList.get(i).code;
                        }
                    }
                    FinanceListManagerViewPager.this.isOrignal = false;
                    // The observer is added only when absent, so repeated replies do not deliver
                    // each push twice.
                    if (!NetworkManager.getInstance()
                            .hasObserver(FinanceListManagerViewPager.this.dataObserver))
                    {
                        NetworkManager.getInstance().addObserver(FinanceListManagerViewPager.this.dataObserver);
                    }
                    {
                        PublishTelegram publish = PublishTelegram.getInstance();
                        String serverName = publish
                                .getServerNameFromMarketTypeV2(FinanceListManagerViewPager.this.marketName, false);
                        // Subscribes every code of the reply on this market's push server.
                        publish.register(serverName, references);
                    }

                    // From here on handlerData applies pushes.
                    FinanceListManagerViewPager.this.canPush = true;
                }

                // Posted even when count is 0, in which case queryResultList still holds its
                // previous value.
                FinanceListManagerViewPager.this.messageHandler.sendEmptyMessage(HANDLER_LOAD_DATA);
            }
            else
            {
                ToastUtility.showMessage(FinanceListManagerViewPager.this.activity, telegramData.message);
                FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();

            }

        }

        // A timed-out query shows the timeout text and closes the progress dialog.
        @Override
        public void callbackTimeout()
        {
            ToastUtility.showMessage(FinanceListManagerViewPager.this.activity,
                    FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();

        }
    };

    /**
     * Receives pushed quotes and messages from NetworkManager. It is added by the query replies
     * and removed in onDestroyView and before a custom group is re-queried in a new order.
     */
    protected IObserver dataObserver = new IObserver()
    {

        @Override
        public void pushAlarm(String host, String code, byte[] content)
        {
            byte[] packet = CommonUtility.copyByteArray(content);
            // Only the first parsed item is used, and a push whose code is not in mPosition is
            // ignored.
            STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, packet);
            STKItem item = result.list.get(0);
            if (FinanceListManagerViewPager.this.mPosition.containsKey(item.code))
            {
                Message msg = new Message();
                // handlerData reads what as the row index, not as a message code, and obj as the
                // pushed item.
                msg.what = FinanceListManagerViewPager.this.mPosition.getInt(item.code);
                msg.obj = item;
                FinanceListManagerViewPager.this.handlerData.sendMessage(msg);
            }
        }

        @Override
        public void pushMessage(String host, String content)
        {
            FinanceListManagerViewPager.this.functionHost.setPushMessage(FinanceListManagerViewPager.this.activity, content);
            try
            {
                // The content's second ;-separated part is split on @@ and field 6 is treated as a
                // stock code. A redraw is posted only in custom-group mode when that code is
                // listed; malformed content throws, is caught and printed, and changes nothing.
                String[] fields = content.split(";")[1].split("@@");

                if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                        && FinanceListManagerViewPager.this.myStocks == null
                        && FinanceListManagerViewPager.this.mPosition != null
                        && FinanceListManagerViewPager.this.mPosition.containsKey(fields[6]))
                {
                    FinanceListManagerViewPager.this.messageHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    };

    // Applies a pushed quote to the stored item and animates the visible row
    private Handler handlerData = new Handler(new Handler.Callback()
    {
        // Marks for animation each column whose value differs between the pushed and the stored
        // item, and raises isUpdatePushData if any does. For a stored item of type ZZ the BUY and
        // SELL columns are never marked.
        private void calPushAnimationRange(final ViewDataHolder holder, final STKItem newItem,
                final STKItem oldItem)
        {
            for (int i = 0; i < FinanceListManagerViewPager.this.columnKeys.length; ++i)
            {
                // A column counts as changed only when the new value is present and differs; a
                // null new value never starts an animation.
                if (STKItemUtility.getSTKItemColumn(newItem,
                        FinanceListManagerViewPager.this.columnKeys[i]) != null
                        && !STKItemUtility
                        .getSTKItemColumn(newItem, FinanceListManagerViewPager.this.columnKeys[i])
                        .equals(STKItemUtility.getSTKItemColumn(oldItem,
                                FinanceListManagerViewPager.this.columnKeys[i])))
                {
                    FinanceListManagerViewPager.this.isUpdatePushData = true;
                    if (oldItem.type == null || !oldItem.type.equals("ZZ"))
                    {
                        holder.financeView.setAnimationPosition(newItem.code,
                                FinanceListManagerViewPager.this.columnKeys[i]);
                    }
                    else
                    {
                        if (!FinanceListManagerViewPager.this.columnKeys[i].equals("BUY")
                                && !FinanceListManagerViewPager.this.columnKeys[i].equals("SELL"))
                            holder.financeView.setAnimationPosition(newItem.code,
                                    FinanceListManagerViewPager.this.columnKeys[i]);
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            // Pushes that arrive before canPush is set, or while a new list loads, are dropped
            // without a change.
            if (FinanceListManagerViewPager.this.canPush)
            {
                int index = msg.what;
                STKItem item = (STKItem) msg.obj;

                // Sound handling applies only to a custom group.
                if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                        && FinanceListManagerViewPager.this.myStocks == null)
                {
                    boolean updateItem = false;
                    // The index check keeps a row beyond mPositionList from being read; the row
                    // must also be set up in TTSManager for this group.
                    if (CommonInfo.isSoundPlayOn && index < FinanceListManagerViewPager.this.mPositionList.length)
                    {
                        if (TTSManager.isExistItem(FinanceListManagerViewPager.this.activity,
                                FinanceListManagerViewPager.this.gid,
                                ((STKItem) FinanceListManagerViewPager.this.mCustomItemData
                                        .getParcelable(FinanceListManagerViewPager.this.mPositionList[index])).code))
                        {
                            // Only a changed deal price marks the stored item soundOn and hands it
                            // to the sound player at the same row index.
                            if (!item.deal.equals(
                                    ((STKItem) FinanceListManagerViewPager.this.mCustomItemData.getParcelable(
                                            FinanceListManagerViewPager.this.mPositionList[index])).deal))
                            {
                                updateItem = true;
                                ((STKItem) FinanceListManagerViewPager.this.mCustomItemData.getParcelable(
                                        FinanceListManagerViewPager.this.mPositionList[index])).soundOn = true;
                            }
                        }
                    }
                    if (updateItem)
                    {
                        FinanceListManagerViewPager.this.mSoundPlay.updateData(index, ((STKItem) FinanceListManagerViewPager.this.mCustomItemData
                                .getParcelable(FinanceListManagerViewPager.this.mPositionList[index])));
                    }
                }

                try
                {
                    // Only rows of the showing page are drawn here; other pages pick up the merged
                    // values when their rows are next bound.
                    FinanceListExpanableListView listView = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                            .get(FinanceListManagerViewPager.this.currentPage)
                            .findViewById(R.id.expanablelistview);
                    // Groups are expanded and may carry alert children, so the group index is
                    // turned into a flat list position before it is compared with visible
                    // positions.
                    int flatListPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));
                    ViewDataHolder chHolder = null;
                    // The row is on screen when its flat position lies in [first visible, first
                    // visible + child count). Example: first visible 10 with 8 children covers 10
                    // to 17, and position 13 is child 3.
                    if (flatListPosition >= listView.getFirstVisiblePosition()
                            && flatListPosition < listView.getFirstVisiblePosition() + listView.getChildCount())
                    {
                        chHolder = (ViewDataHolder) listView.getChildAt(flatListPosition
                                - listView.getFirstVisiblePosition()).getTag();
                        // oldItem is the stored item, not yet merged with the push; the bars and
                        // icons below are redrawn from it.
                        STKItem oldItem = null;
                        if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                                && FinanceListManagerViewPager.this.myStocks == null)
                        {
                            oldItem = FinanceListManagerViewPager.this.mCustomItemData
                                    .getParcelable(FinanceListManagerViewPager.this.mPositionList[index]);
                        }
                        else
                        {
                            oldItem = FinanceListManagerViewPager.this.stockItems.get(index);
                        }

                        if (FinanceListManagerViewPager.this.flashingNameColumn)
                        {
                            Utility.doPushAnimation(
                                    FinanceListManagerViewPager.this.activity,
                                    chHolder.bgText,
                                    R.anim.push_fade_in_out);
                        }

                        // Each subview's tag holds the group it was last bound to; a recycled view
                        // now bound to another row is left alone.
                        if ((Integer) chHolder.inOutBar.getTag() == index)
                        {
                            FinanceListUtility.setupInOutBar(
                                    FinanceListManagerViewPager.this.activity,
                                    chHolder.inOutBar,
                                    oldItem);
                        }

                        if (CommonInfo.isNewLaw)
                        {
                            if ((Integer) chHolder.kBar.getTag() == index
                                    && (Integer) chHolder.changeView.getTag() == index
                                    && (Integer) chHolder.volumeView.getTag() == index
                                    && (Integer) chHolder.volumeView.getTag() == index
                                    && (Integer) chHolder.flagIcon.getTag() == index
                                    && (Integer) chHolder.alertIcon.getTag() == index)
                            {
                                FinanceListUtility.setProductState(
                                        FinanceListManagerViewPager.this.activity,
                                        oldItem,
                                        chHolder.kBar,
                                        chHolder.barContainer,
                                        chHolder.changeView,
                                        chHolder.volumeView,
                                        chHolder.volumeView,
                                        chHolder.alertIcon);
                            }
                        }
                        else
                        {
                            if ((Integer) chHolder.kBar.getTag() == index)
                            {
                                FinanceListUtility.setupKBar_BeforeMatch(
                                        FinanceListManagerViewPager.this.activity,
                                        oldItem,
                                        chHolder.kBar,
                                        chHolder.barContainer);
                            }

                            if ((Integer) chHolder.changeView.getTag() == index
                                    && (Integer) chHolder.volumeView.getTag() == index
                                    && (Integer) chHolder.volumeView.getTag() == index
                                    && (Integer) chHolder.flagIcon.getTag() == index
                                    && (Integer) chHolder.alertIcon.getTag() == index)

                            {
                                FinanceListUtility.setProductStateIcon(
                                        FinanceListManagerViewPager.this.activity,
                                        oldItem,
                                        chHolder.changeView,
                                        chHolder.volumeView,
                                        chHolder.volumeView,
                                        chHolder.flagIcon,
                                        chHolder.alertIcon,
                                        FinanceListManagerViewPager.this.onStockDescriptionTagSetting);
                            }

                        }

                        // calDnUp prepares the pushed item and then the difference is taken before
                        // updateItem merges it. Merging first would leave no difference, so
                        // nothing would animate.
                        STKItemUtility.calDnUp(item);
                        calPushAnimationRange(chHolder, item, oldItem);
                    }

                    if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                            && FinanceListManagerViewPager.this.myStocks == null)
                    {
                        // The push is merged into the stored item whether or not its row is
                        // visible, so off-screen rows are current when scrolled in.
                        STKItemUtility.updateItem(
                                (STKItem) FinanceListManagerViewPager.this.mCustomItemData
                                        .getParcelable(FinanceListManagerViewPager.this.mPositionList[index]),
                                item);

                    }
                    else
                    {
                        STKItemUtility.updateItem(FinanceListManagerViewPager.this.stockItems.get(index), item);
                    }

                    // The redraw loop runs only for a visible row with a changed column.
                    if (chHolder != null)
                    {
                        FinanceListManagerViewPager.this.animationTime = 0;
                        // Each pass hands the merged item to the row's FinanceTextView and posts
                        // HANDLER_INVALIDATE_ROW at the current delay, then adds 250 ms.
                        while (FinanceListManagerViewPager.this.isUpdatePushData && FinanceListManagerViewPager.this.animationTime < FinanceListManagerViewPager.this.TOTAL_ANIMATION_TIME)
                        {
                            STKItem oldItem;
                            if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                                    && FinanceListManagerViewPager.this.myStocks == null)
                            {
                                oldItem = FinanceListManagerViewPager.this.mCustomItemData
                                        .getParcelable(FinanceListManagerViewPager.this.mPositionList[index]);
                            }
                            else
                            {
                                oldItem = FinanceListManagerViewPager.this.stockItems.get(index);
                            }

                            chHolder.financeView.setStkItem(oldItem);
                            Message message = Message.obtain();
                            message.what = HANDLER_INVALIDATE_ROW;
                            message.obj = chHolder;
                            FinanceListManagerViewPager.this.messageHandler.sendMessageDelayed(message,
                                    FinanceListManagerViewPager.this.animationTime);
                            FinanceListManagerViewPager.this.animationTime += FinanceListManagerViewPager.this.ANIMATION_RANGE_TIME;
                        }
                        FinanceListManagerViewPager.this.isUpdatePushData = false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return true;
        }
    });

    /**
     * the holder of the stockitem view
     *
     */
    private class ViewDataHolder
    {
        TextView titleView;
        DratetoTextView code;
        LinearLayout barContainer;
        KBar kBar;
        InOutBar inOutBar;
        TextView bgText;
        DratetoTextView changeView;
        TextView volumeView;
        TextView amountView;
        ImageView arrowIcon;
        ImageView flagIcon;
        ImageView alertIcon;
        FinanceTextView financeView;
        TextView delayBubble;
        TextView errorText;
        TextView titleText;
        DratetoTextView codeText;
        TextView changeText;
        DratetoTextView priceText;
        TextView volumeText;
        TextView amountText;
    }

    /**
     * Receives each per-market reply of queryCustomStock. The first reply of a query rebuilds the
     * adapters; each item is then merged and its row refreshed on the showing page and the pages
     * beside it.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            if (FinanceListManagerViewPager.this.isAnimating)
            {
                FinanceListManagerViewPager.this.isAnimating = false;
                FinanceListManagerViewPager.this.setExpanableListViewAdapter();
                int size = FinanceListManagerViewPager.this.pageViews.size();
                for (int i = 0; i < size; i += 1)
                {
                    FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                            .get(i).findViewById(R.id.expanablelistview);
                    listview.setSelectionFromTop(FinanceListManagerViewPager.this.scrollYPos,
                            FinanceListManagerViewPager.this.scrollYTop);
                }
            }

            STKItemArray result = (STKItemArray) msg.obj;
            for (STKItem item : result.list)
            {
                // Rows are found by code; Bundle.getInt gives 0 for a code not in mPosition.
                int pos = FinanceListManagerViewPager.this.mPosition.getInt(item.code);
                // Besides the showing page, the pages next to it are refreshed too: page 0 updates
                // pages 0 and 1, the last page updates itself and the one before, and any other
                // page updates three.
                if (FinanceListManagerViewPager.this.currentPage == 0)
                {
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage);
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage
                            + 1);
                }
                else if (FinanceListManagerViewPager.this.currentPage == FinanceListManagerViewPager.this.pageViews
                        .size() - 1)
                {
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage
                            - 1);
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage);
                }
                else
                {
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage
                            - 1);
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage);
                    FinanceListManagerViewPager.this.handleQueryData(pos, item, FinanceListManagerViewPager.this.currentPage
                            + 1);
                }

            }
            // Re-enables the action bar's right button after each reply.
            FinanceListManagerViewPager.this.handleTopRightEnable();
            return true;
        }
    });

    /**
     * Returning true marks group clicks as handled, so the expanded groups cannot collapse and
     * hide their alert rows.
     */
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener()
    {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
        {
            return true;
        }
    };

    /**
     * Switches the custom group from the group list. The child position picks the gid, which is
     * saved, shown as the title and used to load that group's codes before a new query.
     */
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id)
        {
            // Pushes for the old group are dropped until the new group's reply sets canPush again.
            FinanceListManagerViewPager.this.canPush = false;
            FinanceListManagerViewPager.this.gid = FinanceListManagerViewPager.this.mGidArray[childPosition];
            // setDefaultData reads the gid back from this same key.
            DBUtility.saveData(FinanceListManagerViewPager.this.activity,
                    "GID_" + CommonInfo.prodID + "_"
                            + CommonInfo.uniqueID,
                    FinanceListManagerViewPager.this.gid);
            ((TextView) FinanceListManagerViewPager.this.title.findViewById(R.id.actionbar_title))
                    .setText(FinanceListManagerViewPager.this.mCustomGroupName.getString(FinanceListManagerViewPager.this.gid));
            FinanceListManagerViewPager.this.mPositionList = FinanceListManagerViewPager.this.customListManager
                    .getCustomList(FinanceListManagerViewPager.this.activity)
                    .getStringArray(FinanceListManagerViewPager.this.gid);
            // originalPositionList keeps its own copy of the new group's codes.
            FinanceListManagerViewPager.this.originalPositionList = FinanceListManagerViewPager.this.mPositionList == null ? null
                    : FinanceListManagerViewPager.this.mPositionList.clone();
            // Pull-down is reset and comes back only if an item of the new group needs it.
            FinanceListManagerViewPager.this.pullDownEnabled = false;
            int pagesize = FinanceListManagerViewPager.this.pageViews.size();
            for (int j = 0; j < pagesize; j += 1)
            {
                FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                        .get(j).findViewById(R.id.expanablelistview);
                listview.setPullDownEnable(FinanceListManagerViewPager.this.pullDownEnabled);
            }

            FinanceListManagerViewPager.this.queryCustomStock(true);
            if (FinanceListManagerViewPager.this.alertDialog.isShowing())
            {
                FinanceListManagerViewPager.this.alertDialog.dismiss();
            }
            FinanceListManagerViewPager.this.setTitleStatus(null);

            return true;
        }
    };

    /**
     * Completes add and delete requests for custom group items on the main thread. obj is {stock
     * name, group codes, group number or gid} and the data bundle carries GSN; both cases save and
     * sync the codes and reload group data, and the dialog closes afterwards.
     */
    private Handler callBackCustomListHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int index;
            String[] result = (String[]) msg.obj;
            switch (msg.what)
            {
                // result[2] is read as a group number from 1 to 5 and used, minus 1, as the index
                // into groupCountTV.
                case ADD_THIS_ITEM:
                    FinanceListManagerViewPager.this.customListManager.updateAndSaveData(
                            FinanceListManagerViewPager.this.activity, msg.getData().getString("GSN"),
                            result[1], null);
                    FinanceListManagerViewPager.this.customGroupHelper.syncToDatabase(FinanceListManagerViewPager.this.activity,
                            CommonInfo.prodID, CommonInfo.uniqueID, result[1],
                            FinanceListManagerViewPager.this.gid);
                    FinanceListManagerViewPager.this.customGroupHelper.initData(FinanceListManagerViewPager.this.activity);

                    FinanceListManagerViewPager.this.groupCountTV[Integer.valueOf(result[2]) - 1]
                            .setText(String.valueOf(FinanceListManagerViewPager.this.customListManager
                                    .getCustomListSize(result[2])));
                    Toast.makeText(
                            FinanceListManagerViewPager.this.activity,
                            String.format(
                                    FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity)
                                            .getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"),
                                    result[0],
                                    FinanceListManagerViewPager.this.customGroupHelper
                                            .getCustomListName(
                                                    FinanceListManagerViewPager.this.activity, result[2])),
                            Toast.LENGTH_SHORT).show();

                    // A group that reaches 30 items gets the full-group background.
                    if (FinanceListManagerViewPager.this.customListManager
                            .getCustomListSize(result[2]) == 30)
                    {
                        ((FrameLayout) FinanceListManagerViewPager.this.groupCountTV[Integer
                                .valueOf(
                                        result[2])
                                - 1].getParent())
                                .setBackgroundResource(R.drawable.phone_alarm_d);
                    }
                    // With an app widget present, the saved stock-name list is deleted and written
                    // again for the current group.
                    if (true == CommonInfo.hasAppWidget)
                    {
                        DBUtility.deleteData(FinanceListManagerViewPager.this.activity,
                                "LIST_STK_NAME_"
                                        + CommonInfo.prodID
                                        + "_"
                                        + CommonInfo.uniqueID);
                        FinanceListManagerViewPager.this.customGroupHelper
                                .saveCustomerListStockName(FinanceListManagerViewPager.this.activity,
                                        FinanceListManagerViewPager.this.gid);
                    }
                    break;
                case DELETE_THIS_ITEM:

                    FinanceListManagerViewPager.this.customListManager.updateAndSaveData(FinanceListManagerViewPager.this.activity, msg
                            .getData().getString("GSN"), result[1], null);
                    FinanceListManagerViewPager.this.customGroupHelper
                            .syncToDatabase(FinanceListManagerViewPager.this.activity, CommonInfo.prodID, CommonInfo.uniqueID,
                                    result[1], FinanceListManagerViewPager.this.gid);
                    FinanceListManagerViewPager.this.customGroupHelper.initData(FinanceListManagerViewPager.this.activity);

                    if (true == CommonInfo.hasAppWidget)
                    {
                        DBUtility.deleteData(FinanceListManagerViewPager.this.activity, "LIST_STK_NAME_"
                                + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                        FinanceListManagerViewPager.this.customGroupHelper.saveCustomerListStockName(FinanceListManagerViewPager.this.activity,
                                FinanceListManagerViewPager.this.gid);
                    }
                    if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                            && FinanceListManagerViewPager.this.myStocks == null)
                    {
                        // Every market stock is marked "NO" in its third column before
                        // HANDLER_DELETE_ITEM resets the list with SETDELETE.
                        if (FinanceListManagerViewPager.this.matketStocks != null)
                        {
                            for (index = 0; index < FinanceListManagerViewPager.this.matketStocks.length; index += 1)
                            {
                                FinanceListManagerViewPager.this.matketStocks[index][2] = "NO";
                            }
                        }
                        FinanceListManagerViewPager.this.messageHandler.sendEmptyMessage(HANDLER_DELETE_ITEM);
                    }

                    break;
            }
            // The dialog closes for both cases and for any other what.
            FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
        }

    };
    /**
     * Width unit for the layout, a quarter of the screen (270 px on a 1080 px screen).
     * onCreateView derives the rest from it: dataColumnCount 540, dataWidth 810 and errorWidth
     * 810.
     */
    protected int columnWidth2 ;
    protected int dataWidth ;
    protected int extraWidth ;
    /**
     * Horizontal scroll distance that hides the name column; rows and headers sit at this offset
     * unless the name column is open.
     */
    protected int errorWidth ;

    protected float screenWidth ;

    protected float textSize ;
    protected float statusTextSize ;

    /**
     * Market code for the range query, from the MarketType argument; notification sets it to 01
     * for the stock list.
     */
    private String marketType ;
    /**
     * Page-up and page-down buttons, looked up and wired in showUpDnPageLayout.
     */
    private View rightUpBtn, rightDnBtn;

    /**
     * Compares two numeric strings for sortData. Text that does not parse counts as 0, so "--"
     * sorts with zero. facter 1 divides the first value by 1000, 2 the second and 3 both. With
     * desc true it returns d1.compareTo(d2), smaller first, otherwise the reverse. Example: "5000"
     * and "8" with facter 1 compare 5 to 8.
     */
    private int compareDouble(String str1, String str2, boolean desc, int facter){
        try{
            Double d1,d2;
            try{
                d1 =Double.parseDouble(str1);
            }catch(Exception e){
                d1 = Double.parseDouble("0");
            }
            try{
                d2 = Double.parseDouble(str2);
            }catch(Exception e){
                d2 = Double.parseDouble("0");
            }
            if(facter == 1){
                d1 = d1/1000;
            }
            if(facter == 2){
                d2 = d2/1000;
            }
            if(facter == 3){
                d1 = d1/1000;
                d2 = d2/1000;
            }
            if(desc)
                return d1.compareTo(d2);
            else
                return d2.compareTo(d1);
        }
        catch(Exception e){
        }
        return 0;
    }


    /**
     * Joins mPositionList with commas; [2330, 2317] gives "2330,2317". The tendy button sends this
     * string.
     */
    private String getStr(){
        String str = "";
        for(int i = 0; i < mPositionList.length; i++){
            str += mPositionList[i];
            if(i != mPositionList.length-1){
                str  += ",";
            }
        }
        return str;
    }
    /**
     * Merges one queried item into the custom group's stored data and, when its row on page_index
     * is on screen, refreshes that row's status text, name, bars, data cells, error text and delay
     * bubble. Any failure, such as a page index past the last page, is caught and printed.
     */
    private void handleQueryData(int pos, STKItem item, int page_index) {
        int flatListPosition = 0;
        try {
            flatListPosition = ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(pos));

            if(CommonInfo.isSoundSettingChanged){//表示背景音效開關有被修改過
                boolean isShowSound = TTSManager.isExistItem(activity, gid, item.code);
                if(isShowSound){
                    item.soundOn = true;
                }
            }
            // The merge runs before the visibility test, so rows off screen are current when
            // scrolled in.
            STKItem transaction = (STKItem)mCustomItemData.getParcelable(mPositionList[pos]);
            STKItemUtility.updateItem(transaction, item);

            // Rows past the visible range skip the block and rows before it return here, so only
            // on-screen rows are drawn.
            if ((flatListPosition < (((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() +
                    ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getChildCount()))) {
                if ((flatListPosition < ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFirstVisiblePosition())) {
                    return;
                }
                ViewDataHolder dataHolder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getChildAt(flatListPosition - (((FinanceListExpanableListView) pageViews.get(page_index).findViewById(R.id.expanablelistview)).getFirstVisiblePosition())).getTag();
                STKItem data = (STKItem) mCustomItemData.getParcelable(mPositionList[pos]);

                //更新狀態
                if (((Integer) dataHolder.titleView.getTag()).intValue() == pos) {
                    // The status is read from the merged item.
                    String status = data.productStatus;

                    if (status != null) {
                        long lStatus = 0;
                        // A status that does not parse stays 0 and changes nothing.
                        try {
                            lStatus = Long.parseLong(status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Bit 0x80 selects a sell text, CAN_REALTIME_SELL when bit 0x200 is also
                        // set and CAN_FIRST_SELL otherwise; without 0x80, bit 0x8 selects
                        // DELAY_CLOSE. Example: "640" is 0x280, so CAN_REALTIME_SELL.
                        if ((lStatus & 0x80L) > 0) {
                            String title = "";
                            if ((lStatus & 0x200L) > 0) {
                                title = loadProperties(activity).getProperty("CAN_REALTIME_SELL");
                            } else {
                                title = loadProperties(activity).getProperty("CAN_FIRST_SELL");
                            }
                            dataHolder.titleView.setText(title);
                            dataHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize);
                            dataHolder.titleView.postInvalidate();
                        } else if ((lStatus & 8L) > 0) {
                            String title = loadProperties(activity).getProperty("DELAY_CLOSE");
                            dataHolder.titleView.setText(title);
                            dataHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize);
                            dataHolder.titleView.postInvalidate();
                        }
                    }
                }

                // The name cell is redrawn only when the name and both sub-line views are still
                // bound to this row.
                if (((Integer) dataHolder.changeView.getTag()).intValue() == pos
                        && ((Integer) dataHolder.volumeView.getTag()).intValue() == pos
                        && ((Integer) dataHolder.amountView.getTag()).intValue() == pos) {
                    dataHolder.changeView.setSTKItem(data);
                    dataHolder.changeView.postInvalidate();
                }

                // in out bar
                if (((Integer) dataHolder.inOutBar.getTag()).intValue() == pos) {
                    FinanceListUtility.setupInOutBar(activity, dataHolder.inOutBar, data);
                }

                //kbar
                if (CommonInfo.isNewLaw) {
                    // Tag checks like this one keep a recycled view that now shows another row
                    // from being overwritten.
                    if (((Integer) dataHolder.kBar.getTag()).intValue() == pos) {
                        FinanceListUtility.setProductState(activity, data, dataHolder.kBar, dataHolder.barContainer, dataHolder.changeView, dataHolder.volumeView, dataHolder.volumeView, dataHolder.alertIcon);
                    }
                } else {
                    if (((Integer) dataHolder.kBar.getTag()).intValue() == pos) {
                        FinanceListUtility.setupKBar_BeforeMatch(activity, data, dataHolder.kBar, dataHolder.barContainer);
                    }
                    FinanceListUtility.setProductStateIcon(activity, data, dataHolder.changeView, dataHolder.volumeView, dataHolder.volumeView, dataHolder.flagIcon, dataHolder.alertIcon, onStockDescriptionTagSetting);
                }

                //finance text view
                if (((Integer) dataHolder.financeView.getTag()).intValue() == pos) {
                    dataHolder.financeView.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[pos]));
                    dataHolder.financeView.postInvalidate();
                }

                //error
                if (((Integer) dataHolder.errorText.getTag()).intValue() == pos) {
                    // An error replaces the data cells with the error text, fitted to three
                    // quarters of the screen; otherwise the cells show, and for a pull-refresh
                    // item in a custom group the delay bubble animates once for 3000 ms.
                    if (data.error != null) {
                        dataHolder.financeView.setVisibility(View.GONE);
                        dataHolder.delayBubble.setVisibility(View.GONE);
                        UICalculator.setAutoText(dataHolder.errorText, data.error, (int) screenWidth * 3 / 4, textSize);
                        dataHolder.errorText.setVisibility(View.VISIBLE);
                    } else {
                        dataHolder.financeView.setVisibility(View.VISIBLE);
                        dataHolder.financeView.setStkItem(data);
                        dataHolder.financeView.invalidate();
                        dataHolder.errorText.setVisibility(View.GONE);

                        if (CommonInfo.pullRefreshOn(data) && ((settings.getBoolean("Custom", false) && myStocks == null)) ) {
                            if (!data.isDelayTagShown && dataHolder.delayBubble.getAnimation() == null) {
                                FinanceListUtility.doHKUSDelayAnimation(data, dataHolder.delayBubble, properties.getProperty("DELAY_TEXT", ""), 3000);
                            }
                        } else {
                            dataHolder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }

                if (((Integer) dataHolder.delayBubble.getTag()).intValue() == pos) {
                    if (CommonInfo.pullRefreshOn(data) && ((settings.getBoolean("Custom", false)) && myStocks == null) ) {
                        if (!data.isDelayTagShown && dataHolder.delayBubble.getAnimation() == null) {
                            FinanceListUtility.doHKUSDelayAnimation(data, dataHolder.delayBubble, loadProperties(activity).getProperty("DELAY_TEXT", "延遲"), 3000);
                        }
                    } else {
                        dataHolder.delayBubble.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Enables the action bar's right button, and shows the page buttons only when there are more
     * rows than one request returns; total 20 with len 20 hides them.
     */
    private void handleTopRightEnable(){
        if(title.findViewById(R.id.actionbar_right) != null){
            title.findViewById(R.id.actionbar_right).setEnabled(true);
        }
        if(total > len){//資料量大於單頁顯示量
            showUpDnPageLayout();
            switchTopRightButtonStatus();
        }else{//只有一頁就隱藏按鈕
            hideUpDnPageLayout();
        }
    }
    /**
     * In a custom group or the cross-exchange view the page buttons are left untouched.
     */
    private void hideUpDnPageLayout(){
        if((comeFromeInternational && useCrossExchange) || settings.getBoolean("Custom")){
            return;
        }
        title.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
        title.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the alert setting screen for one stock through the host's EventManager.
     */
    private void jumpToAlertSetting(STKItem entry){
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");

        Bundle config = new Bundle();
        config.putParcelable("stkItem", entry);
        bundle.putBundle("Config", config);
        host.doFunctionEvent(bundle);
    }

    /**
     * Sends the query for the current mode: a custom group queries each market, the stock list
     * queries its codes, and a market asks for len rows starting at startIndex * len.
     */
    private void sendTelegram(){

        if(settings.getBoolean("Custom", false)){
            if(myStocks == null){
                queryCustomStock(true);
            }else if(myStocks != null && (myStocks.length() <= 0 || myStocks.equals("\"\""))){
                // An empty myStocks, or one holding just two quote characters, means the list has
                // nothing in it. No request is sent; the counters and result are reset, and
                // HANDLER_LOAD_DATA is posted so the page redraws as empty.
                total = 0;
                count = 0;
                this.totalPage = 0;
                queryResultList = null;
                currentItems = new ArrayList<STKItem>();
                host.dismissProgressDialog();
                messageHandler.sendEmptyMessage(HANDLER_LOAD_DATA);
            }
            else{
                // The stock list is queried by its codes, with queryTW as reply handler.
                PublishTelegram.getInstance().send("S",FunctionTelegram.getInstance().getSTK(myStocks, null),queryTW);
            }
        }else {
            // Nothing is sent before marketType is known.
            if (marketType != null) {
                host.showProgressDialog();

                PublishTelegram tw = PublishTelegram.getInstance();
                int err = tw.send(tw.getServerNameFromMarketTypeV2(marketName, true), FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                // A negative send result means the request did not go out; its error text is shown
                // and the dialog closed, since no reply will come.
                if (err < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(err));
                    host.dismissProgressDialog();
                }
            }
        }
    }
    /**
     * Fills mCustomItemData with an empty item per code and mPosition with each code's index, so
     * rows appear before data arrives. A repeated code keeps one bundle entry with its last index,
     * leaving fewer items than codes.
     */
    private void setBlankdefault(String [] list){
        if(list == null)
            return;
        for(int i = 0; i < list.length; i++){
            STKItem item = new STKItem();
            item.code = list[i];
            if(!pullDownEnabled && CommonInfo.pullRefreshOn(item)){
                pullDownEnabled = true;
            }
            mCustomItemData.putParcelable(list[i], item);
            mPosition.putInt(list[i], i);
        }
        // Passes the pull-down flag to every page once pages exist.
        if((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview) != null){
            int len = pageViews.size();
            for(int i = 0; i < len; i++){//設定pull功能
                ((FinanceListExpanableListView)pageViews.get(i).findViewById(R.id.expanablelistview)).setPullDownEnable(pullDownEnabled);
            }
        }
    }
    /*mode 1:資料初始化載入   2:刷新*/
    final void setDefaultData(int mode) {
        // Reloads the custom group: reads the saved gid and its codes, resets the item and
        // position bundles, fills placeholders, and for SETSWITCH or SETDELETE queries again.
        // Without stored group data the code lists are cleared.
        gid = DBUtility.loadData(activity, "GID_"+CommonInfo.prodID+"_"+CommonInfo.uniqueID);

        BaseBundle bundle = customListStore.getCustomList(activity);

        if (bundle != null) {
            // The item bundle is cleared in place only when no list was loaded yet and a bundle
            // exists; otherwise a new bundle replaces it.
            if(mPositionList == null && mCustomItemData != null){
                mCustomItemData.clear();
            }else{
                mCustomItemData = new Bundle();
            }
            if(mPosition != null){
                mPosition.clear();
            }else{
                mPosition = new Bundle();
            }
            String[] list = bundle.getStringArray(gid);
            mPositionList = list;
            // originalPositionList keeps its own copy, so reordering mPositionList leaves it intact.
            originalPositionList = list == null ? null : list.clone();
            setBlankdefault(list);

            // SETDEFAULT matches no case: only the placeholders load, and onResume sends the
            // query.
            switch (mode) {
                case SETSWITCH:
                    queryCustomStock(false);
                    if(alertDialog.isShowing()){
                        alertDialog.dismiss();
                    }
                    setTitleStatus(null);
                    break;
                case SETDELETE:
                    queryCustomStock(false);
                    int pageCount = pageViews.size();
                    for(int i = 0; i < pageCount; i++){
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;
            }
        } else {
            mPositionList = null;
            originalPositionList = null;
            setBlankdefault(null);
        }
    }


    /**
     * Gives each page a new CustomAdapter that knows its page index and can ask this fragment for
     * the showing page, then expands every group so alert children show.
     */
    private void setExpanableListViewAdapter() {
        int pageCount = pageViews.size();
        viewsAdapter = new ArrayList<CustomAdapter>();
        for (int i = 0; i < pageCount; i++) {
            CustomAdapter adapter = new CustomAdapter();
            adapter.setPageIndex(i);
            adapter.setClassicalFinanceInterface(this);
            viewsAdapter.add(adapter);
            ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setAdapter(adapter);
            if(pageViews.get(i).findViewById(R.id.expanablelistview) != null){
                for (int j = 0; j < adapter.getGroupCount(); j++) {
                    ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).expandGroup(j);
                }
            }
        }
    }


    /**
     * For each item with an error on the showing page, hides its error text while the name column
     * is open and shows it otherwise.
     */
    private void showHideErrorText() {
        int adatpercount = viewsAdapter.get(currentPage).getGroupCount();
        for (int i = 0; i < adatpercount; i++) {
            STKItem item = (STKItem) viewsAdapter.get(currentPage).getGroup(i);
            if(item.error != null) {
                ViewDataHolder dataHolder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(i).getTag();
                if (isTouchName)
                    dataHolder.errorText.setVisibility(View.GONE);
                else {
                    dataHolder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows and wires the page buttons for a market range. Both start disabled; the next reply
     * enables them through switchTopRightButtonStatus.
     */
    private void showUpDnPageLayout(){

        if((comeFromeInternational && useCrossExchange) || settings.getBoolean("Custom")){
            return;
        }
        rightUpBtn = title.findViewById(R.id.actionbar_zoom_left);
        rightDnBtn = title.findViewById(R.id.actionbar_zoom_right);
        rightUpBtn.setVisibility(View.VISIBLE);
        rightDnBtn.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton)rightDnBtn).setText(activity.getResources().getString(R.string.BtnPageDown));
        ((DratetoActionBarButton)rightUpBtn).setText(activity.getResources().getString(R.string.BtnPageUp));

        // Each button disables both buttons, resets sorting and the recorded order, drops pending
        // UI messages, moves to the top and queries the neighbouring page of rows.
        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);

                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                startIndex--;
                messageHandler.removeCallbacksAndMessages(null);
                scrollYPos = 0;
                scrollYTop = 0;
                sendTelegram();
            }
        });
        rightDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIndex++;
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);

                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                messageHandler.removeCallbacksAndMessages(null);
                scrollYPos = 0;
                scrollYTop = 0;
                sendTelegram();
            }
        });
        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    /**
     * Enables buttons by page: the first page can only go down, the last only up, any other both.
     * With totalPage 3, startIndex 0, 1 and 2 give down only, both, and up only.
     */
    private void switchTopRightButtonStatus(){

        if(startIndex == 0){
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        }else if(startIndex == totalPage - 1){
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        }else{
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

    /**
     * Builds one page's header: the name, description and code titles, then three tappable column
     * titles for keys pageIndex * 3 to pageIndex * 3 + 2, so page 1 shows keys 3, 4 and 5. The
     * title row is scrolled to errorWidth unless the name column is open.
     */
    protected void layoutTitleColumns(int pageIndex, View page, int columnWidth2){
        TextView tagView=(TextView)page.findViewById(R.id.title_column_name);
        FinanceDataLayout dataColumns=((FinanceDataLayout)page.findViewById(R.id.title_column_data));
        ViewGroup.LayoutParams params=tagView.getLayoutParams();
        ((RelativeLayout.LayoutParams)params).width = this.columnWidth2;
        tagView.setLayoutParams(params);

        UICalculator.setAutoText(tagView,
                properties.getProperty("STKITEM_PRODUCT", ""), this.columnWidth2,
                textSize, -1);

        // The description layout takes the width passed in, which is twice columnWidth2 from
        // initViewPager, while the other titles use the field.
        View descriptionLayout=page.findViewById(R.id.title_column_description_layout);
        ((LinearLayout.LayoutParams)descriptionLayout.getLayoutParams()).width = columnWidth2;
        ((TextView)page.findViewById(R.id.title_column_description)).setText(
                properties.getProperty("DESCRIPTION", ""));
        ((TextView)page.findViewById(R.id.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);
        ((LinearLayout.LayoutParams)page.findViewById(R.id.title_column_code).getLayoutParams()).width = this.columnWidth2;

        ((TextView)page.findViewById(R.id.title_column_code)).setText(properties.getProperty("STKITEM_CODE", ""));
        ((TextView)page.findViewById(R.id.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);
        int height = dataColumns.getLayoutParams().height;

        // each page shows three data columns
        int start = pageIndex * 3;
        int end = start + 3;
        for (int i = start; i < end; ++i) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(text,
                    properties.getProperty(columnKeys[i], ""), this.columnWidth2,
                    textSize);
            // The key becomes the view's tag, so setTitleStatus can find the title by key and a
            // tap knows which column to sort.
            text.setTag(columnKeys[i]);
            text.setLayoutParams(new LinearLayout.LayoutParams(
                    this.columnWidth2, height));
            text.setCompoundDrawables(null, null, null, null);
            // A tap advances pageOffset 0, 1, 2, then back to 0, sets the arrow and sort, rewrites
            // the code order and shows the result.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasQueryResult)
                        return;

                    // For a custom group, pushes stop first because the rows are re-queried in the
                    // new order.
                    if(settings.getBoolean("Custom", false)){
                        deregisterMarketProduct();
                        NetworkManager.getInstance().removeObserver(dataObserver);
                    }

                    ++pageOffset;
                    if (pageOffset > 2)
                        pageOffset = 0;
                    setTitleStatus(v.getTag().toString());
                    updatePositionList();
                    // Market rows are already sorted in stockItems and only need handing to the
                    // adapters; a custom group is queried again.
                    if(!settings.getBoolean("Custom", false)){
                        messageHandler.sendEmptyMessage(HANDLER_SET_STOCK_DATA);
                    }else{
                        queryCustomStock(true);//排序
                    }
                }
            });
            dataColumns.addView(text);
        }
        View mainTitle = page.findViewById(R.id.finance_list_manager_main_title);
        mainTitle.scrollTo(isTouchName ? 0 : errorWidth,0);
    }
	protected View rootView;

	/**
	 * One scroller shared by the header and every row, so all slide together when the name column
	 * opens or closes.
	 */
	protected ScrollerCompat scroller;

	/**
	 * Width of the description column, twice columnWidth2.
	 */
	protected int dataColumnCount;

	protected DratetoViewPagerFinance viewPager;

	protected ViewPagerAdapter pagerAdapter;

	/**
	 * Set by notification when the trading stock list replaces the group; the action bar then
	 * shows the stock list title.
	 */
	boolean isMyStockList;

	/**
	 * Row of page indicator dots, one per page.
	 */
	protected LinearLayout bottomLayout2;

	/**
	 * Serves the prebuilt page views. instantiateItem returns the view itself as the page key,
	 * which isViewFromObject then matches by identity.
	 */
	protected class ViewPagerAdapter extends PagerAdapter
	{

		private ArrayList<View> view;

		public ViewPagerAdapter(ArrayList<View> view)
		{
			this.view = view;
		}

		@Override
		public int getCount()
		{
			if (view == null)
			{
				return 0;
			}
			return view.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(view.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return Integer.toString(position);
		}
	}

	/**
	 * Inflates one page and sets up its header row and list. The header is 540 + 540 + 810 = 1890
	 * px wide on a 1080 px screen, so scrolled by errorWidth 810 it shows the last 1080 px.
	 */
	protected View createPageView(LayoutInflater inflater, ViewGroup container, int dataWidth, int width)
	{
		View view = inflater.inflate(R.layout.view_finance_list_manager_viewpager, container, false);
		if (scroller == null)
			scroller = ScrollerCompat.create(activity);
		final FinanceRowLayout title_layout = (FinanceRowLayout) view.findViewById(R.id.finance_list_manager_main_title);
		title_layout.setScroller(scroller);
		title_layout.setIsTitle(true);
		title_layout.setHeight();
		int maxTitleWidth = columnWidth2 * 2;
		title_layout.getLayoutParams().width = maxTitleWidth + dataColumnCount + this.dataWidth;

		LinearLayout titleColumnNameLayout = (LinearLayout) view.findViewById(R.id.title_column_name_layout);
		LinearLayout.LayoutParams layoutParams_title_column_name_layout = (LinearLayout.LayoutParams) titleColumnNameLayout.getLayoutParams();
		layoutParams_title_column_name_layout.width = columnWidth2;

		final ImageView imageView1 = (ImageView) view.findViewById(R.id.title_column_description_arrow);
		imageView1.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		final View view_finance_list_manager = view;
		TextView titleColumnDescription = (TextView) view.findViewById(R.id.title_column_description);
		// Tapping the description always closes the name column.
		titleColumnDescription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isTouchName = false;
				viewPager.setIsOpenLeftMenu(isTouchName);
				if (isTouchName)
				{
					imageView1.setVisibility(View.VISIBLE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
					// Opening scrolls from errorWidth back to 0 over 1500 ms; closing scrolls from
					// 0 to errorWidth.
					scroller.startScroll(errorWidth, 0, -errorWidth, 0, 1500);
				}
				else
				{
					imageView1.setVisibility(View.GONE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
					scroller.startScroll(0, 0, errorWidth, 0, 1500);
				}
				refreshCurrentList();
			}
		});
		final ImageView titleColumnNameArrow = (ImageView) view.findViewById(R.id.title_column_name_arrow);
		TextView titleColumnName = (TextView) view.findViewById(R.id.title_column_name);
		titleColumnNameArrow.setVisibility(View.VISIBLE);
		layoutParams = (RelativeLayout.LayoutParams) titleColumnNameArrow.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;
		// Tapping the name title toggles the name column open or closed.
		titleColumnName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isTouchName = !isTouchName;
				viewPager.setIsOpenLeftMenu(isTouchName);
				if (isTouchName)
				{
					imageView1.setVisibility(View.VISIBLE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
					scroller.startScroll(errorWidth, 0, -errorWidth, 0, 1500);
				}
				else
				{
					imageView1.setVisibility(View.GONE);
					view_finance_list_manager.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
					scroller.startScroll(0, 0, errorWidth, 0, 1500);
				}
				refreshCurrentList();
			}
		});
		imageView1.setVisibility(View.GONE);
		titleColumnNameArrow.setVisibility(View.VISIBLE);
		FinanceDataLayout orderData = (FinanceDataLayout) view.findViewById(R.id.title_column_data);
		orderData.getLayoutParams().width = dataWidth;
		orderData.setIsTitle(true);
		orderData.setHeight();
		final FinanceListExpanableListView listView = (FinanceListExpanableListView) view.findViewById(R.id.expanablelistview);
		// The list view sizes the shared pull-down header through these layout params.
		listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams());
		listView.setColumnNameWidth(columnWidth2);
		listView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener()
		{
			@Override
			public void onTouchUp(final float x, float y)
			{}

			@Override
			public void onTouchDown(final float x, float y)
			{}

			@Override
			public void onSliding(int x)
			{}

			// The pull reached refresh: the header takes the pull range, shows the spinner and
			// text, and REFRESH is posted to close it 3000 ms later.
			@Override
			public void onRefreshing(final int range, final String text)
			{
				if (!pullDownEnabled)
					return;
				// Keeps onPulling from resizing the header until REFRESH clears the flag.
				isCustomGroupShown = true;
				RelativeLayout.LayoutParams layoutParams_card_view_bottom = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
				layoutParams_card_view_bottom.height = range;
				layoutParams_card_view_bottom.bottomMargin = range;
				bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
				((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
				// messageHandler receives REFRESH after 3000 ms.
				messageHandler.sendEmptyMessageDelayed(REFRESH, 3000);
			}

			// Grows the header by -deltaY, then clamps it between 0 and lastScrollPosition.
			// Example: margin 100, deltaY -40 and limit 128 give 140, clamped to 128.
			@Override
			public void onPulling(int deltaY, String text)
			{
				if (!pullDownEnabled)
					return;
				if (isCustomGroupShown)
					return;
				RelativeLayout.LayoutParams layoutParams_card_view_bottom = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
				layoutParams_card_view_bottom.height = layoutParams_card_view_bottom.bottomMargin + -deltaY;
				layoutParams_card_view_bottom.bottomMargin = layoutParams_card_view_bottom.bottomMargin + -deltaY;
				// The header text is chosen from the margin before clamping.
				updatePullDownHeader(text);
				if (layoutParams_card_view_bottom.bottomMargin > lastScrollPosition)
				{
					layoutParams_card_view_bottom.height = lastScrollPosition;
					layoutParams_card_view_bottom.bottomMargin = lastScrollPosition;
				}
				else if (layoutParams_card_view_bottom.bottomMargin <= 0)
				{
					layoutParams_card_view_bottom.height = 0;
					layoutParams_card_view_bottom.bottomMargin = 0;
				}
			}

			// Swipe to open the name column, with the same result as tapping the name title to
			// open it.
			@Override
			public void onOpenLeftMenu()
			{
				isTouchName = true;
				viewPager.setIsOpenLeftMenu(isTouchName);
				imageView1.setVisibility(View.VISIBLE);
				titleColumnNameArrow.setVisibility(View.GONE);
				scroller.startScroll(errorWidth, 0, -errorWidth, 0, 1500);
				// On API 17 and later the list redraws all rows at once; before that each visible
				// row layout is posted for a redraw.
				if (PhoneInfo.sdkVersionCode >= 17)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listView.invalidateViews();
						}
					});
				}
				else
				{
					for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++)
					{
						View target = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
						target.postInvalidate();
					}
				}

			}

			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX,
					int overY)
			{}

			@Override
			public void onCloseLeftMenu()
			{
				isTouchName = false;
				viewPager.setIsOpenLeftMenu(isTouchName);
				imageView1.setVisibility(View.GONE);
				titleColumnNameArrow.setVisibility(View.VISIBLE);
				scroller.startScroll(0, 0, errorWidth, 0, 1500);
				if (PhoneInfo.sdkVersionCode >= 17)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							listView.invalidateViews();
						}
					});
				}
				else
				{
					for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++)
					{
						View target = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
						target.postInvalidate();
					}
				}
			}

			// A pull released early collapses the header.
			@Override
			public void onCloseHeader()
			{
				if (!pullDownEnabled)
					return;
				messageHandler.sendEmptyMessage(PULL_DOWN_NOT_ENOUGH_TO_REFRESH);

			}
		});
		listView.setMaxPullDownDistance(lastScrollPosition);
		listView.setPullDownEnable(pullDownEnabled);
		// When scrolling stops the first visible position is saved; the first child's top offset
		// is saved on each state change.
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 0 is SCROLL_STATE_IDLE.
				if (scrollState == 0)
				{
					scrollYPos = listView.getFirstVisiblePosition();
				}
				if (listView != null)
				{
					View topView = listView.getChildAt(0);
					scrollYTop = topView != null ? topView.getTop() : 0;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
			{}
		});
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(0);

		listView.setOnGroupExpandListener(null);
		return view;
	}

	/**
	 * Builds one page and one indicator dot per three column keys and attaches the pages to the
	 * ViewPager. Scrolling between pages keeps each list at scrollYPos and scrollYTop, and
	 * selecting a page repaints the dots.
	 */
	protected void initViewPager(LayoutInflater inflater, ViewGroup container)
	{
		viewPager = (DratetoViewPagerFinance) rootView.findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				int nums = pageViews.size();
				for (int i = 0; i < nums; i++)
				{
					FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					listView.setSelectionFromTop(scrollYPos, scrollYTop);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				currentPage = position;
				// The selected page's dot turns white and the others gray.
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						int nums = bottomLayout2.getChildCount();
						for (int i = 0; i < nums; i++)
						{
							((ImageView) bottomLayout2.getChildAt(i)).setImageResource(R.drawable.ic_dot_gray);
						}
						((ImageView) bottomLayout2.getChildAt(currentPage)).setImageResource(R.drawable.ic_dot_white);
					}
				});

			}
		});
		viewPager.setColumnNameWidth(columnWidth2);
		viewPager.setLeftMenuListener(new DratetoViewPagerFinance.PagerInterface()
		{

			@Override
			public void onOpenLeftMenu()
			{}

			@Override
			public void onCloseLeftMenu()
			{}
		});
		final LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Dots are a quarter of the header row height.
		dotLayoutParams.height = (int) itemHeight / 4;
		dotLayoutParams.width = (int) itemHeight / 4;
		dotLayoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 8);

		bottomLayout2 = (LinearLayout) rootView.findViewById(R.id.dot_layout);
		pageViews = new ArrayList<View>();
		// every page shows three of the column keys
		final int pageSize = (columnKeys.length / 3);
		int maxTitleWidth = columnWidth2 * 2;
		int maxContentWidth = columnWidth2 * 3;
		int dotWidth = (int) itemHeight / 3;
		// Example: 9 keys give 3 pages, and a 10th key adds no page because of integer division.
		int index = 0;
		while (index < pageSize)
		{
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(dotLayoutParams);
			// The dot's id is its page index, matching the page view's id.
			imageView.setId(index);
			if (index == currentPage)
			{
				imageView.setImageResource(R.drawable.ic_dot_white);
			}
			else
			{
				imageView.setImageResource(R.drawable.ic_dot_gray);
			}
			bottomLayout2.addView(imageView);
			View view = createPageView(inflater, container, maxContentWidth, dotWidth);
			view.setId(index);
			layoutTitleColumns(index, view, maxTitleWidth);
			pageViews.add(view);
			index++;
		}
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Redraws the showing page's rows, as needed after the name column opens or closes.
	 */
	protected void refreshCurrentList()
	{
		final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(
				R.id.expanablelistview);
		if (PhoneInfo.sdkVersionCode >= 17)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					listView.invalidateViews();
				}
			});
		}
		else
		{
			for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++)
			{
				View target = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
				target.postInvalidate();
			}
		}
	}

	/**
	 * Shows the header text while its bottom margin is positive and hides it at 0 or below; the
	 * spinner stays hidden while pulling.
	 */
	protected void updatePullDownHeader(String text)
	{
		int bottomMargin = ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).bottomMargin;
		if (bottomMargin > firstVisibleIndex)
		{
			bottomLayout.setVisibility(View.VISIBLE);
			((ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
		}
		else if (bottomMargin <= 0)
		{
			bottomLayout.setVisibility(View.GONE);
			((ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText("");
		}
		else
		{
			bottomLayout.setVisibility(View.VISIBLE);
			((ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
		}
	}

	/**
	 * Cancels push subscriptions: every market recorded for a custom group, or the single market
	 * of a range list.
	 */
	protected void deregisterMarketProduct()
	{
		if (marketName == null)
		{
			if (registerMarket == null)
				return;
			// Empty parts are skipped; an empty registerMarket splits into one empty part.
			String[] markets = registerMarket.split(",");
			for (int i = 0; i < markets.length; i++)
			{
				if (markets[i].length() > 0)
				{
					PublishTelegram g = PublishTelegram.getInstance();
					g.deregister(g.getServerNameFromMarketType(markets[i], false));

				}
			}
		}
		else
		{
			PublishTelegram g = PublishTelegram.getInstance();
			g.deregister(g.getServerNameFromMarketTypeV2(marketName, false));
		}
	}

	/**
	 * Lets each CustomAdapter tell whether its page is the showing one.
	 */
	@Override
	public int getCurrentpage()
	{
		return currentPage;
	}

	@Override
	public boolean isNeedChangeAddStockPage()
	{
		return true;
	}
	
	/**
	 * Sets up the tendy button to send the group's codes in display order, anchored at the top
	 * right.
	 */
	@Override
    protected void setupViews() {
        
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String itemList = getStr();
                TradeImpl.other.setTendy(activity, 0, itemList);
            }
        });
        
        WindowManager.LayoutParams windowParams = this.tendyLayoutParams;
        windowParams.gravity = Gravity.RIGHT
		| Gravity.TOP;
        windowParams.y = 960;
    }

	/**
	 * Handles stock-list notices: what 1 loads the list given in obj, 2 shows obj as a message and
	 * closes progress, 3 shows progress.
	 */
	@Override
	public void notification(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				// Setting myStocks leaves custom-group mode, so adapters read stockItems and
				// sendTelegram queries by code.
				myStocks = (String) msg.obj;
				isMyStockList = true;
				canPush = false;
				marketType = "01";
				// Old group data is dropped so no push or row maps to the previous list.
				mPositionList = null;
				originalPositionList = null;
				mCustomItemData = new Bundle();
				mPosition = new Bundle();
				TextView titleText = (TextView)title.findViewById(R.id.actionbar_title);
				titleText.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
				title.findViewById(R.id.actionbar_right).setVisibility(View.INVISIBLE);
				pullDownEnabled = false;
				int nums = pageViews.size();
				for (int i = 0; i < nums; i++)
				{
					FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					listView.setPullDownEnable(pullDownEnabled);
				}
				// messageHandler receives HANDLER_LISTVIEW_RESET after 500 ms.
				messageHandler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
				
				sendTelegram();
				break;
			case 2:
				ToastUtility.showMessage(activity, (String) msg.obj);
				callback.dismissProgressDialog();
				break;
			case 3:
				callback.showProgressDialog();
				break;
		}

	}

	/**
	 * Request 101 in a market list adds all current rows to a custom group; 100 redraws every
	 * page; any other code sets the add-custom dialog callbacks.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (isDestroyed)
			return;
		if (!args.getBoolean("Custom") && requestCode == 101)
		{
			// With no rows loaded yet the user is asked to wait.
			if (stockItems == null)
			{
				Activity activity = this.activity;
				ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("DATA_LOADING_PLEASE_WAIT"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "AddCustomList");
			Bundle config = new Bundle();
			config.putParcelableArrayList("ItemSet", stockItems);
			bundle.putBundle("Config", config);
			callback.doFunctionEvent(bundle);
		}
		else if (requestCode == 100)
		{
			for (int i = 0; i < viewsAdapter.size(); i++)
			{
				viewsAdapter.get(i).notifyDataSetChanged();
			}
		}
		else
		{
			AddCustomDialogUtility.setOnListener(this.activity, new AddCustomDialogUtility.AddCustomInteface()
			{
				@Override
				public void changeToAddCustomList(ArrayList<STKItem> list)
				{
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "AddCustomList");
					Bundle config = new Bundle();
					config.putParcelableArrayList("ItemSet", list);
					bundle.putBundle("Config", config);
					callback.doFunctionEvent(bundle);
				}

				@Override
				public void dismissProgressBar()
				{
					callback.dismissProgressDialog();
				}

				@Override
				public void showProgressBar()
				{
					callback.showProgressDialog();
				}
			});
		}
	}
    protected boolean isBusy;
    protected boolean isLocked;
    protected int arrowSize;
    protected float screenHeight;
    protected float iconSize2;
    protected float lastTouchY;
    protected float scrollOffsetX;
    protected float descriptionTextSize;
    /**
     * Row height for alert and group rows, scaled from list_data_height2.
     */
    protected float flingThreshold;
    /**
     * Size of the alert delete icon, scaled from list_Alert_Pic_size.
     */
    protected float dragThreshold;
    String[] customItems;// 自选股列表名
    String[] eachGroupName;
    /**
     * Saved and restored with the instance state.
     */
    private Bundle mPositionTW;

    ITradeMyStockList myStockList;
    /**
     * Items handed to the sound player in mPositionList order; kept in the saved state.
     */
    private ArrayList<STKItem> mSoundData;
    /**
     * Name cell size: the column width less the icon size, and the data row height less
     * scrollOffsetX.
     */
    private int mNameWidth;
    private int mNameHeight;
    private int mDelayWidth;
    private int mDelayHeight;

    /** The message texts (also read under the names loadProperties and getLanguageProperties). */
    public Properties getMessageProperties(Activity activity) {
        return CommonUtility.getMessageProperties(activity);
    }

    public Properties loadProperties(Activity activity) {
        return CommonUtility.getMessageProperties(activity);
    }

    public Properties getLanguageProperties(Activity activity) {
        return CommonUtility.getMessageProperties(activity);
    }

    /**
     * Prepares sizes and state before the view exists: scaled sizes from the screen, then either
     * fresh defaults or the saved state, the pull-down limits, preferences, and the market to
     * query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentArguments = args;
        mFunction = hostController = uiCallback = progressHost = function;
        customListManager = mCustomStockHelper = customStockHelper = customListStore = function.getPortfolioHelper();
        customGroupHelper = portfolioHelper = stockInfoStorage = mCustomNameHelper = function.getCloudPortfolioHelper();

        screenWidth = UICalculator.getWidth(activity);
        screenHeight = UICalculator.getHeight(activity);

        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);// 设置FinanceRowLayout的内容的宽高、资料的宽高
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);// 设置标头文字 column 和 资料文字 content的宽高
        FinanceTextView.calcSize(activity, screenWidth, screenHeight);// 设置FinanceTextView宽高

        iconSize2 = UICalculator.getRatioWidth(screenWidth, screenHeight, 12, true);
        lastTouchY = UICalculator.getRatioWidth(screenWidth, screenHeight, 10, true);
        scrollOffsetX = UICalculator.getRatioWidth(screenWidth, screenHeight, 3, true);
        // Font and row sizes come from integer resources, scaled to the screen by UICalculator.
        textSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_font_size), true);
        itemHeight = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_title_height), true);
        descriptionTextSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_two_line_font_size), true);

        flingThreshold = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_data_height2), true);

        dragThreshold = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_Alert_Pic_size), true);


        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // A fresh start reads column keys and the page length from config and the quote flags from
        // the arguments; a restore takes them from the state written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();
            columnKeys = STKItemUtility.getCustomColumnNameV3(activity, 0);// 自选股的标头
            boolean isCustom = arguments.getBoolean("Custom", false);
            if (isCustom) {
                mSoundData = new ArrayList<>();
                mSoundPlay = new SoundPlayV3(activity);
            }
            scrollYPos = 0;
            scrollYTop = 0;
            isTouchName = false;
            pullDownEnabled = false;
            total = 0;
            count = 0;
            totalPage = 0;

            String listCount;
            try {
                listCount = configProperties.getProperty("ListCount");
            } catch (Exception ex) {
                listCount = (String) configProperties.get("ListCount");
            }
            // ListCount must parse as a number; it sets the rows per request.
            len = Integer.parseInt(listCount);
            startIndex = 0;

            isUSQuote = arguments.getBoolean("isUSQuote");
            isCNQuote = arguments.getBoolean("isCNQuote");
            isHKQuote = arguments.getBoolean("isHKQuote");
            isOverSea = arguments.getBoolean("isOverSea");
        } else {
            boolean isCustom = arguments.getBoolean("Custom", false);

            if (isCustom) {
                if (mSoundPlay == null) {
                    mSoundPlay = new SoundPlayV3(activity);
                }
            }

            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys = savedInstanceState.getStringArray("ColumnName");
            mPositionTW = savedInstanceState.getBundle("PositionTW");
            mPosition = savedInstanceState.getBundle("Position");
            mCustomItemData = savedInstanceState.getBundle("mCustomItemData");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            isTouchName = savedInstanceState.getBoolean("isTouchName");
            pullDownEnabled = savedInstanceState.getBoolean("enablePullDown");
            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");


            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");
            isOverSea = savedInstanceState.getBoolean("isOverSea");

            myStocks = savedInstanceState.getString("MyStocks");
        }



        isBusy = false;
        isLocked = false;
        isCustomGroupShown = false;

        // Pull-down limits, 128 and 80 px on a 1920 px screen.
        lastScrollPosition = (int) (screenHeight / 15);
        firstVisibleIndex = (int) (screenHeight / 24);
        scrollerMaxColumn = columnKeys.length - 3;

        arrowSize = (int) UICalculator.getRatioWidth(activity, 48) / 3;
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        // Only a TradeMainActivity host supplies the trading stock list, through TradeFunction.
        if (activity instanceof TradeMainActivity) {
            myStockList = ((TradeFunction) activity).getMyStockList(this);
        }


        // 确定marketName
        if (!arguments.getBoolean("Custom", false)) {
            // Range lists default to TW; the HK, CN, US and OSF flags are checked in that order,
            // so the first true one wins.
            marketName = PublishTelegram.MarketName.TW;
            if (isHKQuote) {
                marketName = PublishTelegram.MarketName.HK;
            } else if (isCNQuote) {
                marketName = PublishTelegram.MarketName.CN;
            } else if (isUSQuote) {
                marketName = PublishTelegram.MarketName.US;
            } else if (isOverSea) {
                marketName = PublishTelegram.MarketName.OSF;
            }
        }

    }


    /**
     * Builds the layout: sizes from the screen width, the pull-down header, the pages, then mode
     * setup and the action bar. A custom group loads its codes and group names; a market list
     * reads its market type and cross-exchange setting and shows progress until the first reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isViewReady = true;
        super.onCreateView(inflater, container, savedInstanceState);

        String customGroupList = customStockHelper.getCustomStockData(activity).getCustomGroupName(false);
        eachGroupName = customGroupList.split("@");

        hostController.setBottomMenuEnable(true);

        // On a 1080 px screen: columnWidth2 270, errorWidth 810, dataColumnCount 540 and dataWidth
        // 810.
        columnWidth2 = (int) (screenWidth / 4);
        errorWidth = (int) (screenWidth * 3 / 4);
        dataColumnCount = columnWidth2 * 2;

        mNameWidth = columnWidth2 - (int) iconSize2;
        mNameHeight = (int) (flingThreshold - scrollOffsetX);

        dataWidth = columnWidth2 * 3;
        mDelayWidth = columnWidth2 * 3 / 4;
        mDelayHeight = (int) flingThreshold * 3 / 4;//下排遲延字體高度

        rootView = inflater.inflate(R.layout.fragment_finance_list_manager_viewpager_v3, container, false);

        rootView.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) screenWidth;

        rootView.setBackgroundColor(0xff000000);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.finance_list_manager_header);
        bottomLayout.getLayoutParams().height = (int) (screenHeight / 8);
        bottomLayout.getLayoutParams().width = columnWidth2 * 4;

        ProgressBar bar = (ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
        params.width = columnWidth2 / 4;
        params.height = columnWidth2 / 4;
        bar.setLayoutParams(params);

        TextView textView = (TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text);
        UICalculator.setAutoText(textView, (getLanguageProperties(activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新")), columnWidth2 * 2, UICalculator.getRatioWidth(activity, 14));
        initViewPager(inflater, container);

        if (arguments.getBoolean("Custom", false)) {
            AppInfo.info.putBoolean("IS_CUSTOM", true);
            // Loads placeholders for the saved group; the query itself runs in onResume.
            setDefaultData(SETDEFAULT);

            mCustomGroupName = portfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);

            // Group names are read for every gid into customItems, in mGidArray order.
            ArrayList<String> list = portfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
            mGidArray = list.toArray(new String[list.size()]);

            if (mSoundPlay != null) {
                mSoundPlay.start();
            }
            int itemCount = mGidArray.length;
            customItems = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                customItems[i] = mCustomGroupName.getString(mGidArray[i]);
            }
        } else {
            if (stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }
            if (stockItems.size() > 0) {
                stockItems.clear();
            }

            if (arguments.containsKey("MarketType")) {
                try {
                    marketType = arguments.getString("MarketType");
                } catch (Exception ex) {
                    marketType = (String) arguments.get("MarketType");
                }
            }

            // Market type 0501 marks the international view, which gets the cross-exchange button
            // when useCrossExchange is set.
            if (marketType.equals("0501")) {
                comeFromeInternational = true;
            }

            String value;
            try {
                value = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception ex) {
                value = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            // A missing setting leaves cross-exchange off.
            if (value == null) {
                useCrossExchange = false;
            } else {
                useCrossExchange = Boolean.parseBoolean(value);
            }

            hostController.showProgressDialog();
        }
        // Boolean.parseBoolean gives false for a missing setting.
        String flash_item_name_cloumn = null;
        flash_item_name_cloumn = DBUtility.loadData(activity, "FlashingItemNameSetting");
        try {
            flashingNameColumn = Boolean.parseBoolean(flash_item_name_cloumn);
        } catch (Exception ex) {
            flashingNameColumn = false;
        }
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        if (arguments.getBoolean("Custom", false)) {
            TextView actionBarTitle;
            View actionBarRightBtn;
            // showMode 3 使用不同的 actionbar 样式
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                title = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                actionBarTitle = (TextView) title.findViewWithTag("Text");
                actionBarRightBtn = title.findViewWithTag("BtnRight");
            } else {
                title = inflater.inflate(R.layout.actionbar_finance_list_manager_v1, container, false);
                actionBarTitle = (TextView) title.findViewById(R.id.actionbar_title);
                actionBarRightBtn = title.findViewById(R.id.actionbar_right);
            }
            if (isMyStockList) {
                actionBarTitle.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    actionBarRightBtn.setVisibility(View.GONE);
                } else {
                    actionBarRightBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // With edited group names, entries containing name<gid>: are searched, and the
                // part after the entry's first colon is URL-decoded as the title. Example:
                // name3:My%20List for gid 3 gives My List. If decoding fails the stored group name
                // is used.
                if (customStockHelper.isEditMtkGroupName(activity)) {
                    for (int i = 0; i < eachGroupName.length; i++) {
                        String temp = "name" + gid + ":";
                        int beginplace = eachGroupName[i].indexOf(temp);
                        if (!(beginplace == -1)) {
                            int endplace = eachGroupName[i].length();
                            beginplace = eachGroupName[i].indexOf(":");
                            shareName = mCustomGroupName.getString(gid);
                            try {
                                shareName = URLDecoder.decode(eachGroupName[i].substring(beginplace + 1, endplace), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    actionBarTitle.setText(shareName);
                } else {
                    actionBarTitle.setText(mCustomGroupName.getString(gid));
                }
            }

            Drawable icon = activity.getResources().getDrawable(R.drawable.ic_link);
            if (icon != null) {
                icon.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25),
                        (int) UICalculator.getRatioWidth(activity, 25));
                actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                actionBarTitle.setCompoundDrawables(null, null, icon, null);
            }

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                ((Button) actionBarRightBtn).setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                ((DratetoActionBarButton) actionBarRightBtn).setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            }
            // Opens the group editor with the gid, its name, its codes and its items.
            actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle config = new Bundle();
                    config.putString("FunctionType", "EventManager");
                    config.putString("FunctionEvent", "FinanceListEditManager");

                    Bundle data = new Bundle();
                    data.putString("Gid", gid);
                    data.putString("GroupName", mCustomGroupName.getString(gid));
                    data.putStringArray("GroupItemCode", mPositionList);
                    data.putParcelable("GroupItemData", mCustomItemData);
                    config.putBundle("Config", data);
                    hostController.doFunctionEvent(config);
                }
            });

            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        } else {
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_style_simple, container, false);
                DratetoActionBarButton actionBarRightBtn = (DratetoActionBarButton) title.findViewById(R.id.actionbar_right);
                actionBarRightBtn.setVisibility(View.VISIBLE);
                actionBarRightBtn.setText(getLanguageProperties(activity).getProperty("CrossExchangeFragment", "交叉匯率"));
                actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing isItemClicked keeps row taps from opening another screen while
                        // the cross-exchange screen opens.
                        isItemClicked = false;
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "CrossExchangeV2");

                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", stockItems);
                        config.putString("MarketType", marketType);
                        config.putString("FunctionName", arguments.getString("FunctionName"));

                        data.putBundle("Config", config);

                        hostController.doFunctionEvent(data);
                    }
                });
            } else {
                title = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
                title.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
                title.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
            DratetoTextView actionBarTitle = (DratetoTextView) title.findViewById(R.id.actionbar_title);
            actionBarTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
            actionBarTitle.setGravity(Gravity.CENTER);
            actionBarTitle.setText(arguments.getString("FunctionName"));
        }
        DratetoActionBarButton actionBarLeftBtn = (DratetoActionBarButton) title.findViewById(R.id.actionbar_left);
        actionBarLeftBtn.setText(getLanguageProperties(activity).getProperty("BACK", "返回"));
        actionBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonInfo.VideoShow) {
                    VideoUtility.getInstance().RemoveVideoView();
                    VideoUtility.getInstance().VideoClose();
                }
                // Back leaves after cancelling subscriptions and dropping pending messages on the
                // three UI handlers.
                deregisterMarketProduct();
                messageHandler.removeCallbacksAndMessages(null);
                handlerData.removeCallbacksAndMessages(null);
                handlerQueryData.removeCallbacksAndMessages(null);
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        actionBar().setCustomView(title);

        // Clears any sort arrow and resets the sort state.
        setTitleStatus(null);
        return rootView;
    }


    /**
     * Tears down: stops sound, clears custom flags, cancels subscriptions and the observer, drops
     * pending messages on all four handlers, and resets flags so a new view starts over.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hostController.switchDelayHint(false);

        mIsChangeStockDetail = false;
        if (arguments.getBoolean("Custom")) {
            CommonInfo.isSoundSettingChanged = false;
            if (mSoundPlay != null) {
                mSoundPlay.stop();
                mSoundPlay.setData(null);
            }
            if (mSoundData != null) {
                mSoundData.clear();
            }
        }
        AppInfo.info.putBoolean("IS_CUSTOM", false);
        deregisterMarketProduct();

        NetworkManager.getInstance().removeObserver(dataObserver);

        callBackCustomListHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);

        isItemClicked = true;
        isOrignal = true;
        if (matketStocks != null) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }

        isTouchName = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (matketStocks != null) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }
    }
    /**
     * Key of the column last sorted; setTitleStatus compares each tap against it.
     */
    protected String currentGid;

    /**
     * Back first closes an open name column and consumes the key; otherwise it cancels
     * subscriptions and messages and falls through to the default case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isTouchName) {
                    isTouchName = !isTouchName;
                    viewPager.setIsOpenLeftMenu(isTouchName);
                    pageViews.get(currentPage).findViewById(R.id.title_column_description_arrow).setVisibility(View.GONE);
                    pageViews.get(currentPage).findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
                    scroller.startScroll(0, 0, errorWidth, 0, 1500);
                    final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);

                    if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.invalidateViews();
                            }
                        });
                    } else {
                        int firstPosition = listView.getFirstVisiblePosition();
                        for (int viewPosition = firstPosition; viewPosition < listView.getChildCount(); viewPosition++) {
                            listView.getChildAt(viewPosition).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
                        }
                    }
                    return true;
                } else {
                    deregisterMarketProduct();
                    messageHandler.removeCallbacksAndMessages(null);
                    handlerData.removeCallbacksAndMessages(null);
                    handlerQueryData.removeCallbacksAndMessages(null);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video is paused on pause unless the user is moving to stock detail.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        // Every resume queries again, so returning to the screen refreshes the rows.
        sendTelegram();

        if (TradeImpl.accInfo.getTendyInfo()) {
            if (settings.getBoolean("Custom", false)) {
                initTendyView();
            }
        }
    }

    /**
     * Writes the state that onCreate reads back on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("ColumnName", columnKeys);
        outState.putBundle("PositionTW", mPositionTW);

        outState.putBundle("mCustomItemData", mCustomItemData);
        outState.putBundle("Position", mPosition);
        outState.putSerializable("SoundData", mSoundData);

        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putBoolean("isTouchName", isTouchName);
        outState.putBoolean("enablePullDown", pullDownEnabled);
        outState.putInt("titleTapCount", pageOffset);
        outState.putString("titleTag", currentGid);

        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);

        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        outState.putBoolean("isOverSea", isOverSea);

        outState.putString("MyStocks", myStocks);
    }

    /**
     * Saves the first visible row and its offset on the showing page for restore.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview) != null) {
            scrollYPos = ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition();
            View v = ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(0);
            scrollYTop = (v == null) ? 0 : v.getTop();
        }
    }

    /**
     * Queries the custom group per market, one request per row of matketStocks that has codes.
     * Each good reply goes to handlerQueryData, saves the data, subscribes its codes, records its
     * market and enables pushes.
     */
    protected void queryCustomStock(final boolean showProgress) {
        if (mPositionList != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            matketStocks = publishTelegram.getMarketStocks2(mPositionList, true);

            // The next reply handled by handlerQueryData rebuilds the adapters.
            isAnimating = true;
            int result = 0;
            for (int row = 0; row < matketStocks.length; row++) {
                // A market row with no codes sends nothing.
                if (matketStocks[row][1].length() > 0) {
                    final int index = row;
                    // result keeps only the last send's return value, and that is what is checked
                    // below.
                    result = publishTelegram.send(publishTelegram.getServerNameFromMarketType(matketStocks[row][0], true),
							FunctionTelegram.getInstance().getSTK(matketStocks[row][1], null), new ICallback() {

                                        @Override
                                        public void callbackTimeout() {
                                            ToastUtility.showMessage(activity,
													getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            uiCallback.dismissProgressDialog();
                                        }

                                        @Override
                                        public void callback(final TelegramData td) {
                                            uiCallback.dismissProgressDialog();
                                            if (td.gatewayCode == 0 && td.peterCode == 0) {
                                                STKItemArray item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));

                                                if (item.count > 0) {
                                                    // First reply for this market while its flag is NO:
                                                    // the sound player is reloaded with all items in
                                                    // list order and the market marked YES.
                                                    if (true == matketStocks[index][2].equalsIgnoreCase("NO") && settings.getBoolean("Custom", false)) {
                                                        mSoundData.clear();
                                                        for (String code : mPositionList) {
                                                            mSoundData.add((STKItem) mCustomItemData.getParcelable(code));
                                                        }
                                                        mSoundPlay.setData(mSoundData);
                                                        matketStocks[index][2] = "YES";
                                                    }
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = item;
                                                    handlerQueryData.sendMessage(msg);

                                                    //資料下載後存檔
                                                    try {
                                                        // A save failure is printed and does not stop the
                                                        // update.
                                                        stockInfoStorage.saveCustomerListStockInfo(activity, gid, mGidArray, item.list);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    hasQueryResult = true;
                                                    //註冊
                                                    if (!NetworkManager.getInstance().hasObserver(dataObserver)) {
                                                        NetworkManager.getInstance().addObserver(dataObserver);
                                                    }
                                                    PublishTelegram instance = PublishTelegram.getInstance();
                                                    // Each market's codes are subscribed on its own push
                                                    // server, and the market type is added to
                                                    // registerMarket once for later deregistration.
                                                    instance.register(instance.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                                    if (registerMarket.indexOf(matketStocks[index][0]) == -1) {
                                                        registerMarket += matketStocks[index][0] + ",";
                                                    }
                                                    canPush = true;
                                                }
                                            }
                                        }

                                    }
                            );
                }
            }

            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                uiCallback.dismissProgressDialog();
            }
        } else {
            // With no codes there is nothing to query.
            uiCallback.dismissProgressDialog();
        }
    }

    /**
     * Detaching and attaching this fragment rebuilds its view.
     */
    @Override
    public void refreshData() {
        getFragmentManager().beginTransaction().detach(ownFragment).attach(ownFragment).commitAllowingStateLoss();
    }

    /**
     * 設定自選股排序的圖示
     */
    protected void setTitleStatus(String tag) {
        // Clears the arrows on every page's column titles, then applies the state for tag: null
        // resets sorting, a new column sorts larger first with a down arrow, and the same column
        // follows pageOffset (0 original order, 1 larger first, 2 smaller first).
        for (int i = 0; i < pageViews.size(); i++) {
            for (int j = i * 3; j < i * 3 + 3; j++) {
                if (pageViews != null && pageViews.get(i).findViewById(R.id.title_column_data) != null &&
                        pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[j]) != null) {
                    ((TextView) pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[j])).setCompoundDrawables(null, null, null, null);
                }
            }
        }

        if (tag == null) {
            pageOffset = 0;
            currentGid = null;
        } else {
            if (currentGid != null && currentGid.equals(tag)) {
                if (pageOffset == 0) {
                    ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, null, null);

                    // Market rows go back to the received order; a custom group gets its order
                    // back through updatePositionList.
                    if (currentItems != null) {
                        stockItems.clear();
                        for (int i = 0; i < currentItems.size(); i++) {
                            stockItems.add(currentItems.get(i));
                        }
                    }
                } else {
                    if (pageOffset == 1) {
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                        drawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
                        sortData(tag, false);
                    } else {
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                        drawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
                        sortData(tag, true);
                    }
                }
            } else {
                // A different column always starts at state 1, whatever pageOffset held.
                sortData(tag, false);
                pageOffset = 1;
                Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                drawable.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(tag)).setCompoundDrawables(null, null, drawable, null);
            }
            currentGid = tag;
        }
    }
	protected float subTextSize;

	/**
	 * Work list for sortData, reused between sorts; updatePositionList reads its order.
	 */
	private ArrayList<STKItem> mSortData;

	/**
	 * Holds the three text views of an alert row.
	 */
	protected class ViewAlertHolder {
		DratetoTextView alertName;
		DratetoTextView alertStatus;
		DratetoTextView alertDate;
	}


	/**
	 * Adapter for one page. Groups are stocks, taken for a custom group from mCustomItemData in
	 * mPositionList order and otherwise from the list set by setCustomAdapterItemData; children
	 * are push alerts stored under the stock's code.
	 */
	protected class CustomAdapter extends BaseExpandableListAdapter {

		/** The screen this adapter belongs to. */
		FinanceListManagerViewPager getOuter() {
			return FinanceListManagerViewPager.this;
		}

		private ArrayList<STKItem> customAdapterItemData;
		private int pageIndex = 0;
		private ClassicalFinanceInterface classicalFinanceInterface;

		/**
		 * Reads the alert list stored under the group's code in PUSH_DATA; null when that code has
		 * none.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			Bundle allAlertBundle = AppInfo.info.getBundle("PUSH_DATA");

			ArrayList<Bundle> ab = allAlertBundle
					.getParcelableArrayList(mPositionList[groupPosition]);
			if (ab == null)
				return null;
			ab = allAlertBundle.getParcelableArrayList(mPositionList[groupPosition]);

			return ab.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Inflates or reuses an alert row, sizes its name, delete icon and text, and fills it.
		 * Tapping the name deletes the alert and tapping the text opens it.
		 */
		@Override
		public View getChildView(final int groupPosition,
		                         final int childPosition, boolean isLastChild, View convertView,
		                         ViewGroup parent) {
			final Bundle me = (Bundle) this.getChild(groupPosition,
					childPosition);
			ViewAlertHolder viewHolder;
			if (convertView == null) {

				convertView = activity.getLayoutInflater()
						.inflate(R.layout.list_item_alert_v2, parent, false);

				convertView
						.setBackgroundResource(android.R.drawable.list_selector_background);
				viewHolder = new ViewAlertHolder();

				viewHolder.alertName = convertView
						.findViewById(R.id.text_alert_name);
				viewHolder.alertName.setGravity(Gravity.CENTER);
				viewHolder.alertName.setTextSize(textSize);
				viewHolder.alertName.setTextColor(0xFF801280);

				RelativeLayout.LayoutParams alertNameParams = (RelativeLayout.LayoutParams) viewHolder.alertName
						.getLayoutParams();
				// Example on a 1080 px screen: 270 × 1.25 = 337.5, less the delete icon size.
				alertNameParams.width = (int) ((double) columnWidth2 * 1.25 - dragThreshold);
				alertNameParams.height = (int) flingThreshold;
				viewHolder.alertName.setLayoutParams(alertNameParams);

				RelativeLayout.LayoutParams delParams = (RelativeLayout.LayoutParams) convertView
						.findViewById(R.id.ic_alert_delete).getLayoutParams();
				delParams.width = (int) dragThreshold;
				delParams.height = (int) dragThreshold;

				((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(delParams);

				viewHolder.alertStatus = convertView
						.findViewById(R.id.text_alert_status);
				viewHolder.alertStatus.setGravity(Gravity.LEFT);
				viewHolder.alertStatus.setTextSize(textSize);
				viewHolder.alertStatus.setTextColor(SkinUtility
						.getColor(SkinKey.Z16));

				LinearLayout.LayoutParams alertStatusParams = (LinearLayout.LayoutParams) viewHolder.alertStatus
						.getLayoutParams();
				alertStatusParams.width = (int) ((double) columnWidth2 * 5.5 / 2.0);
				alertStatusParams.height = (int) flingThreshold;
				viewHolder.alertStatus.setLayoutParams(alertStatusParams);

				viewHolder.alertDate = convertView
						.findViewById(R.id.text_alert_date);
				viewHolder.alertDate.setGravity(Gravity.LEFT);
				viewHolder.alertDate.setTextSize(textSize);
				viewHolder.alertDate.setTextColor(SkinUtility
						.getColor(SkinKey.Z16));

				LinearLayout.LayoutParams alertDateParams = (LinearLayout.LayoutParams) viewHolder.alertStatus
						.getLayoutParams();
				alertDateParams.width = (int) ((double) columnWidth2 * 5.5 / 2.0);
				alertDateParams.height = (int) flingThreshold;
				viewHolder.alertDate.setLayoutParams(alertDateParams);

				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int) screenWidth, (int) flingThreshold));
				convertView.setTag(viewHolder);

			} else {
				viewHolder = ((ViewAlertHolder) convertView.getTag());
			}

			viewHolder.alertName.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertStatus.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertName.setText("");
			viewHolder.alertName.postInvalidate();
			viewHolder.alertStatus.setText("");
			viewHolder.alertStatus.postInvalidate();

			if (me != null) {
				viewHolder.alertName.setText(Utility.getCATName(activity,
						me.getString("TYPE")));
				viewHolder.alertName.postInvalidate();
				convertView
						.findViewById(R.id.alert_name_layout)
						.setBackgroundResource(android.R.drawable.list_selector_background);
				convertView.findViewById(R.id.alert_name_layout).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Clicking the name sends HANDLER_DELETE_ALERT_DATA and clicking the message
								// sends HANDLER_CLICK_ALERT_DATA. Both carry the group and child positions in
								// arg1 and arg2, so the handler can find the same alert bundle again.
								Message msg = new Message();
								msg.what = HANDLER_DELETE_ALERT_DATA;
								msg.arg1 = groupPosition;
								msg.arg2 = childPosition;
								messageHandler.sendMessage(msg);
							}

						});

				convertView.findViewById(R.id.text_alert).setBackgroundResource(
						android.R.drawable.list_selector_background);
				viewHolder.alertStatus.setText(String.format("%s",
						me.getString("MESSAGE")));
				viewHolder.alertDate.setText(String.format("%s/%s %s:%s:%s",
						me.getString("MONTH"), me.getString("DAY"),
						me.getString("HOUR"), me.getString("MINUTE"),
						me.getString("SECOND")));

				convertView.findViewById(R.id.text_alert).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Message msg = new Message();
								msg.what = HANDLER_CLICK_ALERT_DATA;
								msg.arg1 = groupPosition;
								msg.arg2 = childPosition;
								messageHandler.sendMessage(msg);
							}

						});
				viewHolder.alertStatus.postInvalidate();
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Alerts appear only in a custom group, and a code with no stored alerts has none.
			if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
				Bundle allAlertBundle = AppInfo.info.getBundle("PUSH_DATA");

				if (allAlertBundle != null) {
					ArrayList<Bundle> ab = allAlertBundle
							.getParcelableArrayList(mPositionList[groupPosition]);
					if (ab != null) {
						return ab.size();
					} else {
						return 0;
					}
				} else {
					return 0;
				}
			} else {
				return 0;
			}

		}

		@Override
		public Object getGroup(int groupPosition) {
			// Any lookup failure gives an empty item, so the row still draws.
			if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
				try {
					return mCustomItemData == null ? new STKItem()
							: mCustomItemData
							.getParcelable(mPositionList[groupPosition]);
				} catch (Exception exp) {
					exp.printStackTrace();
					return new STKItem();
				}
			} else {
				try {
					return customAdapterItemData == null ? new STKItem()
							: customAdapterItemData.get(groupPosition);
				} catch (Exception exp) {
					exp.printStackTrace();
					return new STKItem();
				}
			}

		}

		/**
		 * A custom group counts its stored items, which can be fewer than its codes when a code
		 * repeats.
		 */
		@Override
		public int getGroupCount() {

			if (fragmentArguments.getBoolean("Custom") && myStocks == null)
				return mCustomItemData != null ? mCustomItemData.size() : 0;
			else
				return customAdapterItemData != null ? customAdapterItemData.size() : 0;
		}
        
        public int getPageIndex() {
            return pageIndex;
        }
        public void setClassicalFinanceInterface(ClassicalFinanceInterface classicalFinanceInterface) {
            this.classicalFinanceInterface = classicalFinanceInterface;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }
        
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Binds one stock row. A new view is sized from the shared widths and gets a holder; every
         * view then gets tap, long-tap and scroll setup, is tagged with its group, cleared, and
         * filled from the item.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            View view = null;
            final STKItem item = (STKItem) getGroup(groupPosition);
            ViewDataHolder holder;
            if (convertView == null) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_v2, parent, false); 
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                
                // 个股一览界面
                FinanceRowLayout financeRowLayout = (FinanceRowLayout) view
                        .findViewById(R.id.finance_list_item_row_layout);
                financeRowLayout.setScroller(scroller);
                
                financeRowLayout.setIsTitle(false);
                financeRowLayout.setHeight();
                ViewGroup.LayoutParams layoutParams = financeRowLayout.getLayoutParams();
                // Row width 540 + 810 + 540 = 1890 px on a 1080 px screen, the same as the header,
                // so both scroll alike.
                layoutParams.width = dataColumnCount + dataWidth + columnWidth2 * 2;
                view.getLayoutParams().width = layoutParams.width;
                view.getLayoutParams().height = layoutParams.height;
                
                holder = new ViewDataHolder();
                
                holder.titleView = (TextView) view.findViewById(R.id.finance_list_item_description);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                
                holder.code = (DratetoTextView) view.findViewById(R.id.finance_list_item_code);
                holder.code.setStkItemKey("CODE");
                holder.code.setGravity(Gravity.CENTER);
                holder.code.setTextSize(textSize);
                holder.code.setTextMargin((int) lastTouchY);
                
                holder.barContainer = (LinearLayout) view.findViewById(R.id.view_before_match);
                holder.kBar = (KBar) view.findViewById(R.id.view_kbar);
                holder.inOutBar = (InOutBar) view.findViewById(R.id.view_inoutbar);
                holder.bgText = (TextView) view.findViewById(R.id.text_bg);
                holder.changeView = (DratetoTextView) view.findViewById(R.id.text_name);
                holder.changeView.setStkItemKey("NAME", "Portfolio");
                holder.changeView.setGravity(Gravity.CENTER);
                holder.changeView.setTextSize(textSize);
                holder.volumeView = (TextView) view.findViewById(R.id.text_name_sub_1);
                holder.amountView = (TextView) view.findViewById(R.id.text_name_sub_2);

                //语言播放的标识
                holder.arrowIcon = (ImageView) view.findViewById(R.id.image_horn);
                holder.flagIcon = (ImageView) view.findViewById(R.id.image_product_states_1);
                holder.alertIcon = (ImageView) view.findViewById(R.id.image_product_states_2);

                LinearLayout.LayoutParams layoutParamslical = (LinearLayout.LayoutParams)holder.titleView.getLayoutParams();
                layoutParamslical.width = dataColumnCount;
                holder.titleView.setLayoutParams(layoutParamslical);

                LinearLayout.LayoutParams layoutParamslical2 = (LinearLayout.LayoutParams)holder.code.getLayoutParams();
                layoutParamslical2.width = columnWidth2;
                holder.code.setLayoutParams(layoutParamslical2);

                RelativeLayout.LayoutParams layoutParamsRlical = (RelativeLayout.LayoutParams) holder.arrowIcon.getLayoutParams();
                layoutParamsRlical.width = ( int)iconSize2;
                layoutParamsRlical.height = ( int)iconSize2;
                holder.arrowIcon.setLayoutParams(layoutParamsRlical);

                RelativeLayout.LayoutParams layoutParamsRlical2 = (RelativeLayout.LayoutParams) holder.flagIcon.getLayoutParams();
                layoutParamsRlical2.width = ( int)iconSize2;
                layoutParamsRlical2.height = ( int)iconSize2;
                holder.flagIcon.setLayoutParams(layoutParamsRlical2);

                RelativeLayout.LayoutParams layoutParamsRlical3 = (RelativeLayout.LayoutParams) holder.alertIcon.getLayoutParams();
                layoutParamsRlical3.width = ( int)iconSize2;
                layoutParamsRlical3.height = ( int)iconSize2;
                holder.alertIcon.setLayoutParams(layoutParamsRlical3);

                if(onStockDescriptionTagSetting){
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.flagIcon.setVisibility(View.VISIBLE);
                    holder.alertIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.flagIcon.setVisibility(View.INVISIBLE);
                    holder.alertIcon.setVisibility(View.INVISIBLE);
                }

                // name set layout size
                RelativeLayout.LayoutParams layoutParamsRlical_changeView = (RelativeLayout.LayoutParams) holder.changeView.getLayoutParams();
                layoutParamsRlical_changeView.width = mNameWidth;
                layoutParamsRlical_changeView.height = mNameHeight;
                holder.changeView.setLayoutParams(layoutParamsRlical_changeView);

                RelativeLayout.LayoutParams layoutParamsRlical_ViewName = (RelativeLayout.LayoutParams) view.findViewById(R.id.view_name).getLayoutParams();
                layoutParamsRlical_ViewName.width = mNameWidth;
                layoutParamsRlical_ViewName.height = mNameHeight;
                view.findViewById(R.id.view_name).setLayoutParams(layoutParamsRlical_ViewName);

                RelativeLayout.LayoutParams layoutParamsRlical_SubLayout = (RelativeLayout.LayoutParams) view.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                layoutParamsRlical_SubLayout.width = mNameWidth;
                layoutParamsRlical_SubLayout.height = mNameHeight;
                view.findViewById(R.id.text_name_sub_layout).setLayoutParams(layoutParamsRlical_SubLayout);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                lp.width = mNameWidth;
                holder.inOutBar.setLayoutParams(lp);
                
                FinanceDataLayout financeDataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data);
                financeDataLayout.setHeight();
                
                holder.financeView = (FinanceTextView) financeDataLayout.findViewById(R.id.right_data_textview);
                holder.financeView.setPageIndex(pageIndex);

                if (isAdapterReady) {
                    holder.financeView.setUsingSpecialMode(true);
                }

                holder.financeView.setIsViewPagerMode(true);

                holder.financeView.setStkItem(item);
                holder.financeView.setColumnWidth(columnWidth2);
                holder.financeView.setStkCode(originalPositionList);
                holder.financeView.setColumnKey(columnKeys);
                holder.financeView.setTotalAnimationTime(1500);
                holder.financeView.setAnimationLineHeight(2);
                

                //装载需要显示的列数
                LinearLayout.LayoutParams financeDataLayoutParams = (LinearLayout.LayoutParams) financeDataLayout.getLayoutParams();
                financeDataLayoutParams.width = dataWidth;
                financeDataLayout.setLayoutParams(financeDataLayoutParams);

                // 设置左name的宽
                LinearLayout.LayoutParams lnParams = (LinearLayout.LayoutParams)view.findViewById(R.id.left_name).getLayoutParams();
                lnParams.width = columnWidth2;
                view.findViewById(R.id.left_name).setLayoutParams(lnParams);

                holder.delayBubble = (TextView) view.findViewById(R.id.text_delay_bubble);
                RelativeLayout.LayoutParams delayParamsrParams = (RelativeLayout.LayoutParams) holder.delayBubble.getLayoutParams();
                delayParamsrParams.width = mDelayWidth;
                delayParamsrParams.height = mDelayHeight;
                delayParamsrParams.leftMargin = (columnWidth2 * 3
                        + columnWidth2 / 4);
                holder.delayBubble.setLayoutParams(delayParamsrParams);

                holder.errorText = (TextView) view.findViewById(R.id.text_error);
                LinearLayout.LayoutParams errorTextParams = (LinearLayout.LayoutParams) holder.errorText.getLayoutParams();
                errorTextParams.width = dataWidth;
                holder.errorText.setLayoutParams(errorTextParams);
                
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewDataHolder) view.getTag();
            }
            
            // When trading, tapping the name area starts an order; the guard is released when the
            // row has an error or the order call returns false.
            if (CommonInfo.isTrade) {
                view.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isItemClicked) {
                            isItemClicked = false;
                            STKItem groupItem = (STKItem) viewsAdapter.get(pageIndex).getGroup(groupPosition);
                            if(groupItem.error != null) {
                                isItemClicked = true;
                                return;
                            }

                            if (!TradeImpl.order.order(activity, item, 0, "")) {
                                isItemClicked = true;
                            }
                        }
                    }
                });
            }
            
            // Tapping a row opens stock detail with all rows and this position, unless the row has
            // an error or the name column is still sliding.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isItemClicked) {
                        isItemClicked = false;
                        STKItem groupItem = (STKItem) viewsAdapter.get(pageIndex).getGroup(groupPosition);
                        if(groupItem.error != null) {
                            isItemClicked = true;
                            return;
                        } 
                        
                        if (!scroller.isFinished()) {
                            isItemClicked = true;
                            return;
                        }
                        
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "StockDetail");
                        Bundle stockDetailConfig = new Bundle();

                        // For a custom group the items are passed in display order.
                        if(settings.getBoolean("Custom", false) && myStocks == null) {
                            ArrayList<STKItem> mItems = new ArrayList<STKItem>();
                            for(String key : mPositionList)
                            {
                                STKItem mItem = mCustomItemData.getParcelable(key);
                                mItems.add(mItem);
                            }
                            stockDetailConfig.putParcelableArrayList("ItemSet", mItems);
                            stockDetailConfig.putBoolean("Custom", true);
                        }else{
                            stockDetailConfig.putParcelableArrayList("ItemSet", stockItems);
                        }

                        stockDetailConfig.putInt("ItemPosition", groupPosition);
                        bundle.putBundle("Config", stockDetailConfig);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });
                
            // A long tap opens the stock menu unless busy, locked or still sliding.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (isLocked || isBusy || !scroller.isFinished())
                        return false;
                    ImageView iv;
                    //找出对应的imageview: 只有可见的列才使用其语音标识
                    FinanceListExpanableListView listView = (FinanceListExpanableListView) CustomAdapter.this.getOuter()
                            .pageViews.get(pageIndex).findViewById(R.id.expanablelistview);
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    // Only a row on screen has a real voice icon; otherwise a detached ImageView
                    // is passed so the menu has something to update.
                    if(groupPosition < firstVisiblePosition
                            ||groupPosition >= firstVisiblePosition + listView.getChildCount())
                    {
                        iv = new ImageView(activity);
                    }
                    else
                        iv = ((ViewDataHolder)v.getTag()).arrowIcon;
                    OnSTKLongClickListener onSTKLongClickListener = new OnSTKLongClickListener(
                            (STKItem) viewsAdapter.get(pageIndex).getGroup(groupPosition), iv, groupPosition);
                    onSTKLongClickListener.onLongClick(v);
                    return true;
                }
            });

            // 设置scroll到位置
            FinanceRowLayout layout = (FinanceRowLayout) view
                    .findViewById(R.id.finance_list_item_row_layout);
            // Matches the header's scroll: 0 with the name column open, otherwise three quarters
            // of the screen.
            layout.scrollTo(
                    isTouchName ? 0 : (int) (screenWidth * 3f / 4f), 0);
            
            // 设置tag
            holder.barContainer.setTag(groupPosition);
            // Each view is tagged with its group so handleQueryData and handlerData can check a
            // recycled view still shows this row before drawing.
            holder.titleView.setTag(groupPosition);
            holder.code.setTag(groupPosition);
            holder.kBar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.bgText.setTag(groupPosition);
            holder.changeView.setTag(groupPosition);
            holder.volumeView.setTag(groupPosition);
            holder.amountView.setTag(groupPosition);
            holder.flagIcon.setTag(groupPosition);
            holder.alertIcon.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);
            
            holder.financeView.setTag(groupPosition);
            holder.financeView.setPageIndex(0);
            
            view.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);
            holder.titleView.setText("");
            holder.titleView.postInvalidate();
            holder.code.setText("");
            holder.code.postInvalidate();
            holder.delayBubble.setVisibility(View.GONE);
            holder.flagIcon.setVisibility(View.INVISIBLE);
            holder.alertIcon.setVisibility(View.INVISIBLE);
            holder.barContainer.setVisibility(View.GONE);
            if(holder.bgText.getAnimation() != null)
                holder.bgText.clearAnimation();
            holder.bgText.setVisibility(View.INVISIBLE);

            // Outside US quotes, a code containing .US shows its code instead of a name.
            if (!isUSQuote) {
                if(item.code != null && item.code.contains(".US"))
                    holder.changeView.setStkItemKey("CODE");
                else
                    holder.changeView.setStkItemKey("NAME");
            } else {
                holder.changeView.setStkItemKey("CODE");
            }

            holder.changeView.setSTKItem(item);
            holder.changeView.postInvalidate();

            if(CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(activity, item, holder.kBar,
                        holder.barContainer, holder.changeView, holder.volumeView, holder.volumeView, holder.alertIcon);
            }else{
                FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar,
                        holder.barContainer);
                FinanceListUtility.setProductStateIcon(activity, item, holder.changeView, holder.volumeView, holder.volumeView,
                        holder.flagIcon, holder.alertIcon,onStockDescriptionTagSetting);
            }

            FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
            
            // 设置语音标识图片
            if(CommonInfo.isOpenSoundPlay) {
                // The voice icon shows only for custom-group items set up in TTSManager, on or off
                // by CommonInfo.isSoundPlayOn.
                if(settings.getBoolean("Custom") && myStocks == null) {
                    if(TTSManager.isExistItem(activity, gid, item.code)) {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        holder.arrowIcon.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.arrowIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }
                
            holder.code.setSTKItem(item);
            holder.code.postInvalidate();
            
            if (item.productStatus != null) {
                try {
                    Long.parseLong(item.productStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                String description = Utility.getDescriptionText(item,
                        getConfig(activity));
                holder.titleView.setText(description);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.titleView.invalidate();
            }

            // An error replaces the data cells; otherwise, for a pull-refresh item in a custom
            // group, the delay bubble animates once, on the showing page only.
            if (item.error != null) {
                view.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
                holder.delayBubble.setVisibility(View.GONE);
                UICalculator.setAutoText(holder.errorText, item.error, errorWidth, textSize);
                holder.errorText.setVisibility(View.VISIBLE);
            } else {
                holder.financeView.setPageIndex(pageIndex);
                holder.financeView.setStkItem(item);
                holder.financeView.postInvalidate();
                if(holder.delayBubble != null) {
                    if (! CommonInfo.pullRefreshOn(item)) {
                        if (holder.delayBubble.getAnimation() != null)
                            holder.delayBubble.clearAnimation();
                    }
                }

                if (CommonInfo.pullRefreshOn(item) && settings.getBoolean("Custom", false) && myStocks == null) {
                    if ((!item.isDelayTagShown) && holder.delayBubble.getAnimation() == null
                            && pageIndex == this.classicalFinanceInterface.getCurrentpage())
                        FinanceListUtility.doHKUSDelayAnimation(item,
                                holder.delayBubble, getConfig(activity).getProperty(
                                        "DELAY_TEXT", ""), 3000);
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            }
            // Marking the item shown on the showing page keeps its delay bubble from animating
            // again.
            if (pageIndex == this.classicalFinanceInterface.getCurrentpage()) {
                item.isDelayTagShown = true;
            }
            return view;
        }

        public void setPageIndex(int pageIndex){
            this.pageIndex = pageIndex;
        }

        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }
	}

	/**
	 * Sorts a copy of the current items by sortKey. ascending true compares first to second,
	 * smaller first; false puts larger first. Market rows are written back into stockItems; a
	 * custom group's new order is applied later by updatePositionList from mSortData.
	 */
	public void sortData(final String sortKey, final boolean ascending) {
		if (mSortData == null) {
			mSortData = new ArrayList<STKItem>();
		} else {
			mSortData.clear();
		}

		// Collect the items to sort from the custom list or from the stock list
		if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
			for (int i = 0; i < mCustomItemData.size(); i++) {
				mSortData.add((STKItem) mCustomItemData
						.getParcelable(mPositionList[i]));
			}
		} else {
			for (int i = 0; i < stockItems.size(); i++) {
				mSortData.add(stockItems.get(i));
			}
		}

		Collections.sort(mSortData, new Comparator<STKItem>() {

			@Override
			public int compare(STKItem arg0, STKItem arg1) {
				// DEAL compares deal prices as numbers.
				if (sortKey.equals("DEAL")) {
					try {
						return compareDouble(arg0.deal, arg1.deal, ascending,
								0);
					} catch (Exception exp) {
						exp.printStackTrace();
						if (arg0 != null && arg1 != null) {
							return compareDouble("0", "0", ascending, 0);
						} else {
							return compareDouble(arg0.deal, arg1.deal, ascending,
									0);
						}
					}
				} else if (sortKey.equals("UPDN_PRICE")) {
					// UPDN_PRICE signs the change by upDnFlag: * or + keeps it, / or - makes it
					// negative. Example: 1.5 with - becomes -1.5. Missing or -- values compare as
					// 0.
					String argStr0 = "--";
					String argStr1 = "--";

					try {
						if (arg0.upDnPrice != null
								&& !arg0.upDnPrice.equals("--")) {
							if (arg0.upDnFlag.equals("*")
									|| arg0.upDnFlag.equals("+")) {
								argStr0 = arg0.upDnPrice;
							} else if (arg0.upDnFlag.equals("/")
									|| arg0.upDnFlag.equals("-")) {
								argStr0 = "-" + arg0.upDnPrice;
							}
						} else {
							argStr0 = arg0.upDnPrice == null ? argStr0
									: arg0.upDnPrice;
						}
					} catch (Exception exp) {
						argStr0 = "--";
						exp.printStackTrace();
					}

					try {
						if (arg1.upDnPrice != null
								&& !arg1.upDnPrice.equals("--")) {
							if (arg1.upDnFlag.equals("*")
									|| arg1.upDnFlag.equals("+")) {
								argStr1 = arg1.upDnPrice;
							} else if (arg1.upDnFlag.equals("/")
									|| arg1.upDnFlag.equals("-")) {
								argStr1 = "-" + arg1.upDnPrice;
							}
						} else {
							argStr1 = arg1.upDnPrice == null ? argStr1
									: arg1.upDnPrice;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, 0);
				} else if (sortKey.equals("RANGE")) {
					// RANGE cuts the text at the % and signs it like UPDN_PRICE. Example: 2.35%
					// with / becomes -2.35.
					String argStr0;
					String argStr1;

					try {

						if (arg0.range.indexOf("%") > -1) {
							argStr0 = arg0.range.substring(0, arg0.range
									.indexOf("%"));
						} else {
							argStr0 = arg0.range;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
						argStr0 = "--";
					}

					try {
						if (argStr0 != null && !argStr0.equals("--")) {
							if (arg0.upDnFlag.equals("*")
									|| arg0.upDnFlag.equals("+")) {

							} else if (arg0.upDnFlag.equals("/")
									|| arg0.upDnFlag.equals("-")) {
								argStr0 = "-" + argStr0;
							}
						} else {
							argStr0 = argStr0 == null ? "--" : argStr0;
						}
					} catch (Exception exp) {
						argStr0 = "--";
						exp.printStackTrace();
					}
					try {

						if (arg1.range.indexOf("%") > -1) {
							argStr1 = arg1.range.substring(0, arg1.range
									.indexOf("%"));
						} else {
							argStr1 = arg1.range;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
						argStr1 = "--";
					}

					try {
						if (argStr1 != null && !argStr1.equals("--")) {
							if (arg1.upDnFlag.equals("*")
									|| arg1.upDnFlag.equals("+")) {

							} else if (arg1.upDnFlag.equals("/")
									|| arg1.upDnFlag.equals("-")) {
								argStr1 = "-" + argStr1;
							}
						} else {
							argStr1 = argStr1 == null ? "--" : argStr1;
						}
					} catch (Exception exp) {
						argStr1 = "--";
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, 0);
				} else if (sortKey.equals("BUY")) {
					try {
						return compareDouble(arg0.buy, arg1.buy, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("SELL")) {
					try {
						return compareDouble(arg0.sell, arg1.sell, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("STARTDAY")) {
					boolean arg0IsInnerPlace = false;
					boolean arg1IsInnerPlace = false;

					try {
						arg0IsInnerPlace = arg0.marketType.equals("06");
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					try {
						arg1IsInnerPlace = arg1.marketType.equals("06");
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					int pb = 1;

					try {
						if (arg1IsInnerPlace) {
							pb = 2;
						}

						if (arg0IsInnerPlace && arg1IsInnerPlace) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(arg0.startDay, arg1.startDay,
							ascending, pb);
				} else if (sortKey.equals("VOLUME")) {

					// VOLUME compares buy for items of type ZZ and volume for the rest.
					String argStr0 = "--";

					String argStr1 = "--";

					try {
						if (arg0.type != null && arg0.type.equals("ZZ")) {
							argStr0 = arg0.buy;
						} else {
							argStr0 = arg0.volume;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					try {
						if (arg1.type != null && arg1.type.equals("ZZ")) {
							argStr1 = arg1.buy;
						} else {
							argStr1 = arg1.volume;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					// pb marks which of the two items belong to market type "06"
					int pb = 0;

					try {
						pb = arg0.marketType.equals("06") ? 1 : 0;

						if (arg1.marketType.equals("06")) {
							pb = 2;
						}

						if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					// pb 1, 2 or 3 tells compareDouble to divide the first, second or both values
					// by 1000 when that item is in market 06. Example: 5000 in market 06 against 8
					// elsewhere compares 5 to 8.
					return compareDouble(argStr0, argStr1, ascending, pb);
				} else if (sortKey.equals("CB_VOLUME")) {
					int pb = 0;

					try {
						pb = arg0.marketType.equals("06") ? 1 : 0;

						if (arg1.marketType.equals("06")) {
							pb = 2;
						}

						if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
					// CB_VOLUME and CS_VOLUME scale market 06 values the same way as VOLUME.
					return compareDouble(arg0.cBVolume, arg1.cBVolume,
							ascending, pb);
				} else if (sortKey.equals("CS_VOLUME")) {
					int pb = 0;

					try {
						pb = arg0.marketType.equals("06") ? 1 : 0;

						if (arg1.marketType.equals("06")) {
							pb = 2;
						}

						if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
							pb = 3;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(arg0.cSVolume, arg1.cSVolume,
							ascending, pb);
				} else if (sortKey.equals("HI")) {
					try {
						return compareDouble(arg0.hi, arg1.hi, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("LOW")) {
					try {
						return compareDouble(arg0.low, arg1.low, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("OPEN")) {
					try {
						return compareDouble(arg0.open, arg1.open, ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("FLAP")) {
					// FLAP cuts the text at the % like RANGE but does not sign it.
					String argStr0 = "--";
					String argStr1 = "--";

					try {
						if (arg0.flap.indexOf("%") > -1) {
							argStr0 = arg0.flap.substring(0,
									arg0.flap.indexOf("%"));
						} else {
							argStr0 = arg0.flap;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					try {
						if (arg1.flap.indexOf("%") > -1) {
							argStr1 = arg1.flap.substring(0,
									arg1.flap.indexOf("%"));
						} else {
							argStr1 = arg1.flap;
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

					return compareDouble(argStr0, argStr1, ascending, 0);
				} else if (sortKey.equals("YCLOSE")) {
					try {
						return compareDouble(arg0.yClose, arg1.yClose,
								ascending, 0);
					} catch (Exception exp) {
						exp.printStackTrace();
						return compareDouble("0", "0", ascending, 0);
					}
				} else if (sortKey.equals("DATE")) {

					// DATE compares the strings as text.
					if (ascending) {
						try {
							return arg0.date.compareTo(arg1.date);
						} catch (Exception exp) {
							exp.printStackTrace();
							return 0;
						}
					} else {
						try {
							return arg1.date.compareTo(arg0.date);
						} catch (Exception exp) {
							exp.printStackTrace();
							return 0;
						}
					}
				}

				return -79979;
			}

		});

		// A custom group's stored order is left alone here; its new order comes from
		// updatePositionList.
		if (!fragmentArguments.getBoolean("Custom") || myStocks != null) {
			stockItems.clear();

			for (int j = 0; j < mSortData.size(); j++) {
				stockItems.add(mSortData.get(j));
			}
		}
	}

	/**
	 * Rewrites mPositionList and mPosition for the sort state: state 0 copies
	 * originalPositionList, other states take mSortData's order. Example: A, B, C sorted to C, A,
	 * B gives C at 0, A at 1 and B at 2.
	 */
	protected void updatePositionList() {

		if (mPosition != null) {
			mPosition.clear();
		}

		// A missing or empty list is allocated at the item count; otherwise it is overwritten in
		// place.
		if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
			if (mPositionList == null || mPositionList.length == 0) {
				mPositionList = new String[mCustomItemData.size()];
			}

		} else {
			if (mPositionList == null || mPositionList.length == 0) {
				mPositionList = new String[mSortData.size()];
			}

		}

		// On the first page the original order is restored, otherwise the sorted order is used
		if (pageOffset == 0) {
			int mPositNum;

			if (fragmentArguments.getBoolean("Custom") && myStocks == null) {
				mPositNum = mCustomItemData.size();
			} else {
				mPositNum = stockItems.size();
			}

			for (int i = 0; i < mPositNum; i++) {
				mPosition.putInt(originalPositionList[i], i);
				mPositionList[i] = originalPositionList[i];
			}
		} else {

			for (int i = 0; i < mSortData.size(); i++) {
				mPosition.putInt(mSortData.get(i).code, i);
				mPositionList[i] = mSortData.get(i).code;
			}
		}


	}

	/**
	 * When the network is back (status 0) the query is sent again; otherwise the dialog closes.
	 */
	@Override
	protected void handleNetworkStatus(NetworkStatus networkStatus) {

		if (networkStatus.status == 0) {
			sendTelegram();
		} else {
			progressHost.dismissProgressDialog();
		}

	}
    /**
     * When set, new rows' FinanceTextView uses special mode.
     */
    protected boolean isAdapterReady;
    protected boolean isPageReady;


    /**
     * Group picker for custom groups: one header row with five children, each the name of the gid
     * at that position in mGidArray.
     */
    private class AdapterTitle extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Indexes mGidArray by child position, so five children need at least five gids.
            return mCustomGroupName.getString(mGidArray[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_manager_group, parent, false);
                ((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize
                        (TypedValue.COMPLEX_UNIT_DIP, 20);
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, (int) flingThreshold));
            }
            ((TextView)convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_manager_group, parent, false);
                ((TextView)convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, (int) flingThreshold));
            }
            ((TextView)convertView.findViewWithTag("Text")).setText(getMessageProperties(mActivity).getProperty("CUSTOM_TITLE_MENU"));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * Reply handler for removing a stock from a custom group. A good reply clears the stock's
     * sound flag and posts DELETE_THIS_ITEM with the saved codes and serial; any other reply shows
     * the server's message.
     */
    public class SetGSTKSCallback implements ICallback {

        private String gstks;
        private String gsn;
        private STKItem item;

        public SetGSTKSCallback(String gstks, String gsn, STKItem item) {
            this.gstks = gstks;
            this.gsn = gsn;
            this.item = item;
        }

        @Override
        public void callback(TelegramData cbData) {
            // Only a reply with both peterCode and gatewayCode at 0 is acted on. Any other reply
            // closes the progress dialog and shows the server's message.
            if(cbData.peterCode == 0 && cbData.gatewayCode == 0){
                if (mArguments.getBoolean("Custom") && myStocks == null) {
                    // The stock's row comes from mPosition and its code from mPositionList at that
                    // row.
                    STKItem stkItem = (STKItem) mCustomItemData
                            .getParcelable(mPositionList[mPosition.getInt(item.code)]);
                    stkItem.soundOn = false;


                    if (mSoundPlay != null) {
                        mSoundPlay.updateData(mPosition.getInt(item.code), stkItem);
                    }

                }
                // The handler expects DELETE_THIS_ITEM with obj {name, gstks, gid} and the request serial
                // under "GSN".
                String[] data = new String[3];
                data[0] = item.name;
                data[1] = gstks;
                data[2] = gid ;
                Message msg = new Message();
                msg.what = DELETE_THIS_ITEM;
                msg.obj = data;
                Bundle bundle = new Bundle();
                bundle.putString("GSN", gsn);
                msg.setData(bundle);
                callBackCustomListHandler.sendMessage(msg);
            } else {
                messageHandler.obtainMessage(HANDLER_TOAST_MESSAGE, cbData.message).sendToTarget();
            }
        }

        /**
         * A timeout closes the dialog and shows an alert.
         */
        @Override
        public void callbackTimeout() {
            mFunction.dismissProgressDialog();
            DialogUtility.showSimpleAlertDialog(mActivity,
                    getMessageProperties(mActivity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();

        }
    }

    /**
     * Long-tap menu for one stock. A disabled setting ends it; otherwise the common menu opens,
     * CUSTOM_DELETE removes the stock from the group, and other actions go to
     * Utility.CommonMenuAction.
     */
    class OnSTKLongClickListener implements OnLongClickListener {
        STKItem item;
        ImageView icon;
        private String gsn = "";
        private int groupPosition;

        public OnSTKLongClickListener(STKItem item, ImageView icon, int groupPosition) {
            this.item = item;
            this.icon = icon;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            // With ENABLE_LONGCLICK_SUBMENU set to N no menu opens, but the long tap is still
            // consumed.
            if (mConfigProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "")
                    .equals("N")) {
                return true;
            }
            DratetoPopwindow.getCommonMenu(mActivity, item, mFunction, mArguments);
            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {

                @Override
                public void onClickCallBack(String action, int position) {
                    if (action.equals("CUSTOM_DELETE")) {
                        // Rebuilds the group's codes without this stock, each followed by a comma.
                        // Example: 2330, 2317 and 1101, removing 2317, gives 2330,1101,.
                        String[] s = mCustomStockHelper.getStockCodeArray(mActivity, gid);
                        StringBuilder builder = new StringBuilder("");
                        for (String stk : s) {
                            if (stk.equals(item.code)) {
                                continue;
                            }
                            builder.append(stk);
                            builder.append(",");
                        }
                        String trueGstks = mCustomStockHelper.editSTK(mActivity, gid,
                                builder.toString());

                        mFunction.showProgressDialog();
                        // The serial comes from Utility.getPhoneDateTime with the network time
                        // margin, and SetGSTKSCallback sends it back under GSN.
                        gsn = Utility
                                .getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
                        StringBuilder sb = new StringBuilder();
                        // Group names are joined with @ to build the full group string.
                        if (eachGroupName != null) {
                            for (String name : eachGroupName) {
                                sb.append(name);
                                sb.append("@");
                            }
                        } else {
                            sb.append("");
                        }
                        fullGstks = Utility.getTrueGstks(mActivity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, trueGstks, sb.toString());
                        // A non-null value from the trade side replaces both strings.
                        String checkFull = TradeImpl.other.getFullGstks(fullGstks);
                        if (checkFull != null) {
                            fullGstks = checkFull;
                            trueGstks = checkFull;
                        }

                        // An empty code string is passed to
                        // CustomSimpleException.uncaughtException with the name and list data, and
                        // the request is sent regardless.
                        if (trueGstks != null && trueGstks.equals("")) {
                            CustomSimpleException.uncaughtException(new Exception("Custom Empty : FinanceListManagerViewPager"),
                                    mCustomNameHelper.getCustomNameData() + "," + mCustomStockHelper.getCustomStockData(mActivity).CustomListData);
                        }
                        PublishTelegram
                                .getInstance()
                                .send("S",
                                        FunctionTelegram
                                                .getInstance()
                                                .setGSTKS(
                                                        mActivity,
                                                        CommonInfo.prodID,
                                                        gsn,
                                                        fullGstks,
                                                        mCustomStockHelper.getDelStock(mActivity,
                                                                gid, item.code)),
                                        new SetGSTKSCallback(trueGstks, gsn, item));

                    } else {
                        // Custom groups pass their items in display order; other lists pass
                        // stockItems.
                        if (mArguments.getBoolean("Custom")) {
                            ArrayList<STKItem> stockArray = new ArrayList<>();
                            for(String code : mPositionList) {
                                stockArray.add((STKItem) mCustomItemData.getParcelable(code));
                            }
                            Utility.CommonMenuAction(mActivity, gid, action,
                                    groupPosition, mArguments, mPositionList,
                                    mCustomItemData, stockArray, mFunction,
                                    item, icon);
                        } else {
                            Utility.CommonMenuAction(mActivity, gid, action,
                                    groupPosition, mArguments, mPositionList,
                                    mCustomItemData, stockItems, mFunction,
                                    item, icon);
                        }
                    }
                }

            });

            return true;
        }
    }
}
