package com.drateto.function;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.view.FinanceEventImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver
{
    protected String[] stockCodes;
    protected String[] originalPositionCodes;
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> cachedItems;
    protected ArrayList<STKItem> originalItems;
    protected ArrayList<STKItem> soundItems;
    protected HashMap<String, ArrayList<GroupData>> groupDataMap;
    protected String[] groupIds;
    protected String marketType;
    protected String[] columnNames;
    protected String[] columnLabels;
    protected String[][] marketStocks;
    protected String listType;
    protected String groupId;
    protected String shareName;
    protected String currentGroupName;
    protected String[] customGroupParts;
    protected String loadedMarkets;
    /**
     * Hashtable throws NullPointerException on a null key or value, so entries must be checked
     * before they are put here, unlike the HashMap fields.
     */
    private Hashtable<String, String> chooseSmartUid;
    private Hashtable<String, String> chooseSmartName;
    protected HashMap<String, String> adviserTagMap;
    protected Bundle positionBundle;
    private Bundle mPositionTW;
    protected Bundle customItemData;
    protected Bundle groupNameBundle;
    protected SoundPlayV3 soundPlayer;
    protected StringBuilder textBuilder;
    protected boolean customListPending;
    protected boolean customGroupEnabled;
    private boolean isCloudListDownload;
    protected boolean dataReceived;
    protected boolean crossExchangeEnabled;
    protected boolean extraCloudGroup;
    /**
     * This is a boxed Boolean that starts as null, so unboxing it before assignment throws
     * NullPointerException.
     */
    public Boolean isCustomList;
    /**
     * These blank finals have no initializer here, so the language requires each one to be
     * assigned exactly once in every constructor before it is read.
     */
    protected final String defaultTitle;
    protected final int HANDLER_LOAD_DATA;
    protected final int HANDLER_QUERY_DELAY;
    private final int HANDLER_DELETE_ALERT_DATA;
    private final int HANDLER_LISTVIEW_RESET;
    private final int REFRESH;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH;
    private final int SHOW_HIDE_ERROR_TEXT;
    protected final int HANDLER_INIT_VIEW;
    protected final int HANDLER_REFRESH_VIEW;
    private final int HANDLER_CLICK_ALERT_DATA;
    protected final int HANDLER_SEND_TELEGRAM;
    private final int HANDLER_DELETE_ITEM;
    private final int HANDLER_SHOW_DELAY_HINT;
    private final int HANDLER_SHOW_DIALOG_MSG;
    private final int HANDLER_TOAST_MESSAGE;
    private final int HANDLER_NO_MATCH_DATA;
    private final int HANDLER_CALL_BACK_TIMEOUT;
    protected final int HANDLER_SET_STOCK_DATA;
    protected final int HANDLER_RESET_DEFAULT_DATA;
    protected final int HANDLER_ALT_DEFAULT_DATA;
    protected final int HANDLER_GROUP_DEFAULT_DATA;
    protected final int HANDLER_SET_TITLE;
    private final int HANDLER_SET_SMART_PUSH;
    protected final int HANDLER_NEXT_PAGE;
    protected final int HANDLER_PREV_PAGE;
    protected final int HANDLER_QUERY_SCROLL;
    protected final int HANDLER_BASE_ITEM;
    private final int REFRESH_TIME;
    protected final int HANDLER_RELOAD_LIST;
    private final int ADD_THIS_ITEM;
    private final int DELETE_THIS_ITEM;
    private int mColumnWidth;
    protected HashMap<String, ArrayList<String>> groupCodeMap;
    protected ArrayList<Integer> selectedPositions;
    private boolean flashingNameColumn;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;
    private boolean isFutures;
    private boolean isOption;
    private boolean FirstTimeflag;
    protected boolean customGroupCreated;
    protected boolean customListPendingNames;
    protected int totalCount;
    protected int pageSize;
    protected int startIndex;
    protected int pageIndex;
    protected int resultCount;
    protected int currentPage;
    protected Handler mainHandler;
    protected Handler delayHandler;
    protected Handler dataHandler;
    protected View rootView;
    private Button back;
    protected View loadingView;
    protected View headerView;
    protected View footerView;
    protected View emptyView;
    protected View editButton;
    protected View contentView;
    protected FinanceManager financeManager;
    protected ICallback syncCallback;
    protected ICallback syncUploadCallback;
    /**
     * This is fixed at 50 and shared by every instance; as a compile-time constant its value is
     * copied into the code that reads it.
     */
    private static final int NUMS_PER_PAGE = 50;
    protected int changeTimes;
    protected int maxPages;
    private int nowPage;
    protected View.OnClickListener clickListener;
    private ExpandableListView.OnGroupClickListener mGroupClickListener;
    /**
     * These are compile-time constants, so code that reads them keeps its own copy of the text; a
     * change here only takes effect once that code is rebuilt.
     */
    public static final String SYNC_BTN_UPLOAD = "upload";
    public static final String SYNC_BTN_DOWNLOAD = "download";
    public static final String SYNC_BTN_BOTH = "both";
    /**
     * This is static and mutable, so one assignment changes it for every instance. It starts as
     * the same text as SYNC_BTN_BOTH, so compare it with equals against the constants above.
     */
    public static String customSyncBtn = "both";
    protected ITradeMyStockList myStockList;
    protected FinanceEventImpl eventImpl;
    protected PublishTelegram.MarketName marketName;
    protected DratetoDialog dialog;
    private Handler callBackCustomListHandler;
    private LinearLayout header;
    private TextView[] groupCountTV;
    protected boolean hasAutoTitle;
    /**
     * Static flags like this start as false and are shared by all instances.
     */
    public static boolean showFullScreenMyStockListProgress;
    /**
     * This is written with its full package name because the simple name IObserver already refers
     * to the imported com.drateto.function.object.IObserver that this class implements.
     */
    protected com.drateto.network.IObserver networkObserver;
    public static boolean DEBUG;
    public static boolean showSyncBTN;
    public static boolean CustomFlag;
    private boolean mIsChangeStockDetail;
    protected Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> groupActions;
    
    /**
     * 群組item GroupData 資料結構
     */
    private class GroupData
    {
        /*群組名稱*/String groupName;
        /*群組代號*/String groupCode;
        /*群組輔助代號*/String groupCode2;
    }
}
