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
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface,
        ITradeNotification
{
    private final String TAG = FinanceListManagerViewPager.class.getSimpleName();
    private final boolean DEBUG = false;
    protected final int headerCollapsedHeight = 3;
    private final int FADE_OUT_MILLISECONDS = 3000;
    protected final int appearTime = 1500;
    protected final int hideDelay = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;
    private final int TOTAL_ANIMATION_TIME = 1500;
    private int animationTime = 0;
    private boolean isUpdatePushData = false;
    /**
     * Spacing of the redraws posted after a push; with TOTAL_ANIMATION_TIME at 1500 this gives six
     * redraws.
     */
    private final int ANIMATION_RANGE_TIME = 250;
    protected boolean isTouchName = false;
    protected boolean pullDownEnabled = false;
    protected LinearLayout bottomLayout;
    protected int lastScrollPosition = 0;
    protected int firstVisibleIndex = 0;
    protected ArrayList<STKItem> stockItems;
    private SoundPlayV3 mSoundPlay;

    private int scrollerMaxColumn = 0;
    protected int scrollYPos = 0;
    protected int scrollYTop = 0;
    protected boolean hasQueryResult = false;

    private double limitUpdateRangeStart = 0;
    private double limitUpdateRangeEnd = 2;
    private boolean isItemClicked = true;

    protected int pageOffset = 0;

    private String fullGstks = "";
    private boolean isOrignal = true;
    DratetoDialog alertDialog;
    String myStocks = null;

    private Bundle mCustomItemData;
    Bundle mCustomGroupName;
    String gid;
    /**
     * Maps each code to its row index in the latest query result; rebuilt on every successful
     * result.
     */
    private Bundle mPosition;
    String[] mGidArray;
    protected ArrayList<View> pageViews;
    protected boolean isCustomGroupShown = false;

    private ArrayList<CustomAdapter> viewsAdapter;
    protected ArrayList<STKItem> queryResultList;
    protected ArrayList<STKItem> currentItems;

    protected boolean isAnimating = false;
    /**
     * Codes of the selected custom group, indexed by row.
     */
    private String[] mPositionList;
    protected String[] columnKeys;

    protected float itemHeight;

    /**
     * Codes in the order of the first successful query after the group was set.
     */
    private String[] originalPositionList;

    private View title;

    /**
     * One counter per custom group, for groups 1 to 5.
     */
    private TextView[] groupCountTV = new TextView[5];

    /**
     * Message codes for callBackCustomListHandler.
     */
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    /**
     * Arguments for setDefaultData.
     */
    private final int SETDEFAULT = 0;
    private final int SETSWITCH = 1;
    private final int SETDELETE = 2;

    private PublishTelegram.MarketName marketName;
    private String[][] matketStocks;

    private boolean mIsChangeStockDetail = false;

    private boolean flashingNameColumn = true;

    private boolean useCrossExchange = false;
    private boolean comeFromeInternational = false;

    /**
     * Gate for applying pushes in handlerData.
     */
    boolean canPush = false;
    private boolean onStockDescriptionTagSetting = true;
    /********** paging **********/
    // 代表所有資料筆數
    private int total = 0;
    // 代表搜尋後資料筆數
    private int count = 0;
    // 代表總頁數
    private int totalPage = 0;
    protected int currentPage = 0;
    private int len = 0;
    private int startIndex = 0;
    private String registerMarket = "";

    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    String shareName = "";

    /********** Constant variable **********/
    protected final int modeDefault = 0;
    protected final int modeFour = 4;
    protected final int itemPaddingTop = 5;
    protected final int columnsPerPage = 6;
    protected final int modeSeven = 7;
    protected final int modeEight = 8;
    protected final int modeNine = 9;
    protected final int modeTwelve = 12;
    protected final int cellMinWidth = 13;
    protected final int cellMaxWidth = 14;
    protected final int iconSize = 15;
    protected final int iconPadding = 16;
    protected final int dividerHeight = 18;
    protected final int badgeRadius = 19;
    protected final int listPageSize = 20;
    protected final int modeTwentyOne = 21;
    protected final int loadTimeout = 22;

    protected boolean pendingRefresh = false;

    /**
     * Carries out the list's UI commands by msg.what on the thread that created the fragment.
     */
    protected Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Clears and refills stockItems from queryResultList; a null queryResultList
                // leaves it empty.
                case 0:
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
                    FinanceListManagerViewPager.this.setExpanableListViewAdapter();

                    // Without adapters the message stops here and hasQueryResult stays false.
                    if (FinanceListManagerViewPager.this.viewsAdapter == null)
                    {
                        return false;
                    }

                    if (FinanceListManagerViewPager.this.viewsAdapter.get(FinanceListManagerViewPager.this.currentPage) != null)
                    {
                        // Every page gets the same items and the saved scrollYPos and scrollYTop,
                        // so all pages show the same rows at the same offset.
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
                            listView.setSelectionFromTop(FinanceListManagerViewPager.this.scrollYPos,
                                    FinanceListManagerViewPager.this.scrollYTop);
                        }
                    }

                    FinanceListManagerViewPager.this.hasQueryResult = true;
                    FinanceListManagerViewPager.this.handleTopRightEnable();

                    break;
                case 4:
                    for (int j = 0; j < FinanceListManagerViewPager.this.pageViews.size(); j += 1)
                    {
                        FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                .notifyDataSetChanged();
                    }
                    break;
                case 5:
                    Bundle bundle = (Bundle) AppInfo.info
                            .getBundle("PUSH_DATA");
                    if (bundle != null)
                    {
                        // msg.arg1 selects the code in mPositionList whose push list is read, and
                        // msg.arg2 the entry to remove. The changed list is written back into the
                        // shared "PUSH_DATA" bundle.
                        ArrayList<Bundle> pushList = (ArrayList<Bundle>) bundle
                                .getParcelableArrayList(
                                        FinanceListManagerViewPager.this.mPositionList[msg.arg1]);

                        if (pushList != null)
                        {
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
                case 6:
                    for (int j = 0; j < FinanceListManagerViewPager.this.pageViews.size(); j += 1)
                    {
                        FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                .get(j).findViewById(R.id.expanablelistview);
                        // Scrolls every page back to the top before it is redrawn.
                        listview.setSelection(0);
                        FinanceListManagerViewPager.this.viewsAdapter.get(j)
                                .notifyDataSetChanged();
                    }
                    break;
                case 7:

                    FinanceListManagerViewPager.this.isCustomGroupShown = false;
                    // Drops every pending message on this handler, including queued animation
                    // redraws, before the bottom bar is hidden and refreshing is stopped on each
                    // page.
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
                case 8:
                    FinanceListManagerViewPager.this.bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params_bottomLayout_1 = (RelativeLayout.LayoutParams) FinanceListManagerViewPager.this.bottomLayout
                            .getLayoutParams();
                    params_bottomLayout_1.height = 0;
                    params_bottomLayout_1.bottomMargin = 0;
                    break;
                case 9:
                    FinanceListManagerViewPager.this.showHideErrorText();
                    break;
                // Posted by the push animation in handlerData, with the row's ViewDataHolder as
                // obj.
                case 12:
                    ((ViewDataHolder) msg.obj).financeView.postInvalidate();
                    break;
                case 13:
                    Bundle pushMessageBundle = (Bundle) AppInfo.info
                            .getBundle("PUSH_DATA");
                    if (pushMessageBundle != null)
                    {
                        ArrayList<Bundle> pushList = (ArrayList<Bundle>) pushMessageBundle
                                .getParcelableArrayList(
                                        FinanceListManagerViewPager.this.mPositionList[msg.arg1]);

                        if (pushList != null)
                        {
                            // SN and TYPE are read before the entry is removed, since removal
                            // shifts the later entries down.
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
                            // Opens PersonalMessageDetail with the removed entry's TYPE as "Act"
                            // and its SN as "Sn".
                            FinanceListManagerViewPager.this.startFunction("PersonalMessageDetail", currentStkBundle);

                        }
                    }
                    break;
                case 14:
                    int selectionSize = FinanceListManagerViewPager.this.pageViews.size();
                    for (int j = 0; j < selectionSize; j += 1)
                    {
                        FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                .get(j).findViewById(R.id.expanablelistview);
                        listview.setSelectionFromTop(FinanceListManagerViewPager.this.scrollYPos,
                                FinanceListManagerViewPager.this.scrollYTop);
                    }
                    break;
                case 15:
                    // SETDELETE; sent after an item is removed from the custom list.
                    FinanceListManagerViewPager.this.setDefaultData(SETDELETE);
                    break;
                case 16:
                    FinanceListManagerViewPager.this.functionHost
                            .switchDelayHint(FinanceListManagerViewPager.this.pullDownEnabled);
                    break;
                case 18:
                    FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
                    Toast.makeText(FinanceListManagerViewPager.this.activity,
                            msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 19:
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
                case 20:
                    FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(FinanceListManagerViewPager.this.activity,
                            FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity)
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                            null)
                            .show();
                    // After the timeout dialog every pending message is dropped, so no queued
                    // update runs after it.
                    FinanceListManagerViewPager.this.messageHandler.removeCallbacksAndMessages(null);// for timeout

                    break;
                case 21:
                    // Unlike message 0, this only hands the current stockItems to the adapters.
                    // Nothing is re-read from queryResultList and the scroll position is left
                    // alone.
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
     * Handles the reply to the list query. It stores the paging counts and the result, rebuilds
     * the code-to-row mapping, registers the codes for push and refreshes the pages.
     */
    private ICallback queryTW = new ICallback()
    {

        @Override
        public void callback(TelegramData telegramData)
        {
            FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
            // A reply counts as valid only when both gatewayCode and peterCode are 0; any other
            // code shows the server's message instead.
            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
            {
                byte[] packet = telegramData.content;
                STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                        CommonUtility.copyByteArray(packet));
                FinanceListManagerViewPager.this.total = result.total;
                FinanceListManagerViewPager.this.count = result.count;

                // Pages are rounded up: total 45 with len 20 gives 3 pages.
                FinanceListManagerViewPager.this.totalPage = (int) Math
                        .ceil((double) FinanceListManagerViewPager.this.total / FinanceListManagerViewPager.this.len);

                // With a count of zero, queryResultList keeps its previous value, and message 0
                // below still rebuilds the list from it.
                if (FinanceListManagerViewPager.this.count > 0)
                {
                    FinanceListManagerViewPager.this.queryResultList = result.list;
                    String[] references = new String[FinanceListManagerViewPager.this.queryResultList.size()];
                    FinanceListManagerViewPager.this.mPosition.clear();
                    // originalPositionList records the order of the first successful result only.
                    // isOrignal is cleared after the loop, so later results leave the array alone
                    // unless it is still null.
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
                            // Set once per result. The remaining items skip the check, so message
                            // 16 is sent at most once per result.
                            FinanceListManagerViewPager.this.pullDownEnabled = true;
                            int pagesize = FinanceListManagerViewPager.this.pageViews.size();
                            for (int j = 0; j < pagesize; j += 1)
                            {
                                FinanceListExpanableListView listview = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                                        .get(j).findViewById(R.id.expanablelistview);
                                listview.setPullDownEnable(FinanceListManagerViewPager.this.pullDownEnabled);
                            }
                            FinanceListManagerViewPager.this.messageHandler
                                    .sendEmptyMessage(16);
                        }
                        references[i] = FinanceListManagerViewPager.this.queryResultList.get(i).code;
                        // mPosition maps each code to its row index in this result. Push routing
                        // and query updates both depend on it, which is why it is cleared and
                        // rebuilt on every result.
                        FinanceListManagerViewPager.this.mPosition.putInt(
                                FinanceListManagerViewPager.this.queryResultList.get(i).code, i);

                        if (FinanceListManagerViewPager.this.isOrignal)
                        {
                            FinanceListManagerViewPager.this.originalPositionList[i] = FinanceListManagerViewPager.this.queryResultList.get(i).code;
                        }
                    }
                    FinanceListManagerViewPager.this.isOrignal = false;
                    // The observer is added only once, so a repeated query does not deliver each
                    // push twice.
                    if (!NetworkManager.getInstance()
                            .hasObserver(FinanceListManagerViewPager.this.dataObserver))
                    {
                        NetworkManager.getInstance().addObserver(FinanceListManagerViewPager.this.dataObserver);
                    }
                    {
                        PublishTelegram publish = PublishTelegram.getInstance();
                        String serverName = publish
                                .getServerNameFromMarketTypeV2(FinanceListManagerViewPager.this.marketName, false);
                        // Registers all codes of this result with the server chosen for
                        // marketName, so that pushes for them start arriving.
                        publish.register(serverName, references);
                    }

                    FinanceListManagerViewPager.this.canPush = true;
                }

                // Message 0 copies the result into stockItems and refreshes every page through
                // messageHandler.
                FinanceListManagerViewPager.this.messageHandler.sendEmptyMessage(0);
            }
            else
            {
                ToastUtility.showMessage(FinanceListManagerViewPager.this.activity, telegramData.message);
                FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();

            }

        }

        @Override
        public void callbackTimeout()
        {
            ToastUtility.showMessage(FinanceListManagerViewPager.this.activity,
                    FinanceListManagerViewPager.this.getMessageProperties(FinanceListManagerViewPager.this.activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();

        }
    };

    /**
     * Quote pushes go to handlerData with their row index; text messages go to the host and may
     * trigger a redraw.
     */
    protected IObserver dataObserver = new IObserver()
    {

        @Override
        public void pushAlarm(String host, String code, byte[] content)
        {
            byte[] packet = CommonUtility.copyByteArray(content);
            STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, packet);
            // Only the first parsed item of a push packet is used.
            STKItem item = result.list.get(0);
            // Pushes for codes that are not in the current query result are dropped, so only rows
            // of the registered list are updated.
            if (FinanceListManagerViewPager.this.mPosition.containsKey(item.code))
            {
                Message msg = new Message();
                // The message code carries the row index taken from mPosition, not a command;
                // handlerData reads msg.what as that index.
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
                // The second ";"-separated part of the message is split on "@@", and its seventh
                // field is compared with the listed codes. Content with too few parts throws and
                // is caught below, after setPushMessage has already run.
                String[] fields = content.split(";")[1].split("@@");

                if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                        && FinanceListManagerViewPager.this.myStocks == null
                        && FinanceListManagerViewPager.this.mPosition != null
                        && FinanceListManagerViewPager.this.mPosition.containsKey(fields[6]))
                {
                    // A message for a listed code only triggers a redraw of all pages on the
                    // custom list.
                    FinanceListManagerViewPager.this.messageHandler.sendEmptyMessage(4);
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
        // Marks for animation each column in columnKeys whose pushed value differs from the stored
        // value on this row, and sets isUpdatePushData when any column does.
        private void calPushAnimationRange(final ViewDataHolder holder, final STKItem newItem,
                final STKItem oldItem)
        {
            for (int i = 0; i < FinanceListManagerViewPager.this.columnKeys.length; ++i)
            {
                // A column counts as changed only when the new value is non-null and differs from
                // the stored one, so a null pushed value never animates.
                if (STKItemUtility.getSTKItemColumn(newItem,
                        FinanceListManagerViewPager.this.columnKeys[i]) != null
                        && !STKItemUtility
                        .getSTKItemColumn(newItem, FinanceListManagerViewPager.this.columnKeys[i])
                        .equals(STKItemUtility.getSTKItemColumn(oldItem,
                                FinanceListManagerViewPager.this.columnKeys[i])))
                {
                    FinanceListManagerViewPager.this.isUpdatePushData = true;
                    // For items of type "ZZ" a change in the BUY or SELL column is not animated;
                    // every other changed column is.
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
            // Pushes that arrive while canPush is false are ignored. It becomes true only after a
            // successful query has registered its codes, and it is cleared when another custom
            // group is picked.
            if (FinanceListManagerViewPager.this.canPush)
            {
                int index = msg.what;
                STKItem item = (STKItem) msg.obj;

                if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                        && FinanceListManagerViewPager.this.myStocks == null)
                {
                    boolean updateItem = false;
                    // Sound is only considered on the custom list, when sound play is on, the
                    // index lies inside mPositionList, the item exists for gid and its deal
                    // differs from the stored one. The stored item is flagged soundOn before it is
                    // handed to mSoundPlay.
                    if (CommonInfo.isSoundPlayOn && index < FinanceListManagerViewPager.this.mPositionList.length)
                    {
                        if (TTSManager.isExistItem(FinanceListManagerViewPager.this.activity,
                                FinanceListManagerViewPager.this.gid,
                                ((STKItem) FinanceListManagerViewPager.this.mCustomItemData
                                        .getParcelable(FinanceListManagerViewPager.this.mPositionList[index])).code))
                        {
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
                    FinanceListExpanableListView listView = (FinanceListExpanableListView) FinanceListManagerViewPager.this.pageViews
                            .get(FinanceListManagerViewPager.this.currentPage)
                            .findViewById(R.id.expanablelistview);
                    int flatListPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));
                    ViewDataHolder chHolder = null;
                    // Only a row that is on screen gets its views updated. The index passed to
                    // getChildAt is relative to the first visible position.
                    if (flatListPosition >= listView.getFirstVisiblePosition()
                            && flatListPosition < listView.getFirstVisiblePosition() + listView.getChildCount())
                    {
                        chHolder = (ViewDataHolder) listView.getChildAt(flatListPosition
                                - listView.getFirstVisiblePosition()).getTag();
                        STKItem oldItem = null;
                        // On the custom list (Custom set and no myStocks) the stored item lives in
                        // mCustomItemData, keyed by the code at this index. Otherwise it is the
                        // entry of stockItems at the same index.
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

                        // Row views are recycled, so each view's tag is compared with the row
                        // index before it is redrawn, to make sure it still belongs to this item.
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

                        STKItemUtility.calDnUp(item);
                        // calPushAnimationRange compares the pushed item with the stored one, so
                        // it has to run before updateItem below merges the push into the stored
                        // item. After the merge the columns would match and no cell would be
                        // marked to animate.
                        calPushAnimationRange(chHolder, item, oldItem);
                    }

                    if (FinanceListManagerViewPager.this.fragmentArgs.getBoolean("Custom", false)
                            && FinanceListManagerViewPager.this.myStocks == null)
                    {
                        STKItemUtility.updateItem(
                                (STKItem) FinanceListManagerViewPager.this.mCustomItemData
                                        .getParcelable(FinanceListManagerViewPager.this.mPositionList[index]),
                                item);

                    }
                    else
                    {
                        STKItemUtility.updateItem(FinanceListManagerViewPager.this.stockItems.get(index), item);
                    }

                    if (chHolder != null)
                    {
                        FinanceListManagerViewPager.this.animationTime = 0;
                        // Posts one redraw every ANIMATION_RANGE_TIME ms while the time stays
                        // below TOTAL_ANIMATION_TIME. With 250 and 1500 that gives six redraws, at
                        // 0, 250, 500, 750, 1000 and 1250 ms. The loop runs only when
                        // calPushAnimationRange found a changed column.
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
                            message.what = 12;
                            message.obj = chHolder;
                            FinanceListManagerViewPager.this.messageHandler.sendMessageDelayed(message,
                                    FinanceListManagerViewPager.this.animationTime);
                            FinanceListManagerViewPager.this.animationTime += FinanceListManagerViewPager.this.ANIMATION_RANGE_TIME;
                        }
                        // Reset here so the next push starts with no changed columns;
                        // calPushAnimationRange only ever sets this flag.
                        FinanceListManagerViewPager.this.isUpdatePushData = false;
                    }
                }
                catch (Exception e)
                {

                }
            }
            // Returning true marks every message as handled, including the ignored ones.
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
    }

    /**
     * Applies query results to the pages around the current one.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            // An interrupted animation is cleared first: the adapters are rebuilt and every page
            // returns to the saved scroll position.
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
                // The row comes from mPosition; Bundle.getInt returns 0 for a code that is not in
                // it.
                int pos = FinanceListManagerViewPager.this.mPosition.getInt(item.code);
                // Each item is applied to the current page and its neighbours. Page 0 updates
                // pages 0 and 1, the last page updates its predecessor and itself, and any other
                // page updates the pages on both sides as well.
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
            FinanceListManagerViewPager.this.handleTopRightEnable();
            return true;
        }
    });

    /**
     * Consumes every group click, so a tap never collapses or expands a group.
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
     * Switches the list to the custom group picked in the group dialog.
     */
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id)
        {
            // Pushes are ignored from here until the query for the new group registers its codes,
            // since mPosition still holds the old group's rows.
            FinanceListManagerViewPager.this.canPush = false;
            FinanceListManagerViewPager.this.gid = FinanceListManagerViewPager.this.mGidArray[childPosition];
            // The chosen group id is saved under "GID_" + prodID + "_" + uniqueID.
            DBUtility.saveData(FinanceListManagerViewPager.this.activity,
                    "GID_" + CommonInfo.prodID + "_"
                            + CommonInfo.uniqueID,
                    FinanceListManagerViewPager.this.gid);
            ((TextView) FinanceListManagerViewPager.this.title.findViewById(R.id.actionbar_title))
                    .setText(FinanceListManagerViewPager.this.mCustomGroupName.getString(FinanceListManagerViewPager.this.gid));
            FinanceListManagerViewPager.this.mPositionList = FinanceListManagerViewPager.this.customListManager
                    .getCustomList(FinanceListManagerViewPager.this.activity)
                    .getStringArray(FinanceListManagerViewPager.this.gid);
            // Both fields refer to the same array of the new group's codes.
            FinanceListManagerViewPager.this.originalPositionList = FinanceListManagerViewPager.this.mPositionList;
            // Pull-down is reset for the new group; the query result turns it back on if any of
            // its items allows it.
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
     * Completes an add to or delete from a custom group and refreshes the counters, the widget
     * cache and the list.
     */
    private Handler callBackCustomListHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int index;
            // result[0] is the product name used in the toast, result[1] the list data saved under
            // the GSN from the message data and synced for gid, and result[2] the group number.
            String[] result = (String[]) msg.obj;
            switch (msg.what)
            {
                case ADD_THIS_ITEM:
                    FinanceListManagerViewPager.this.customListManager.updateAndSaveData(
                            FinanceListManagerViewPager.this.activity, msg.getData().getString("GSN"),
                            result[1], null);
                    FinanceListManagerViewPager.this.customGroupHelper.syncToDatabase(FinanceListManagerViewPager.this.activity,
                            CommonInfo.prodID, CommonInfo.uniqueID, result[1],
                            FinanceListManagerViewPager.this.gid);
                    FinanceListManagerViewPager.this.customGroupHelper.initData(FinanceListManagerViewPager.this.activity);

                    // Group numbers start at 1 and groupCountTV holds 5 entries, so result[2] must
                    // be 1 to 5.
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

                    // A group holding exactly 30 items gets the phone_alarm_d background on its
                    // counter.
                    if (FinanceListManagerViewPager.this.customListManager
                            .getCustomListSize(result[2]) == 30)
                    {
                        ((FrameLayout) FinanceListManagerViewPager.this.groupCountTV[Integer
                                .valueOf(
                                        result[2])
                                - 1].getParent())
                                .setBackgroundResource(R.drawable.phone_alarm_d);
                    }
                    // With an app widget, the cached stock-name list is deleted and rebuilt for
                    // gid after the change.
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
                        // Every market stock is marked "NO" in its third column before message 15
                        // resets the list with SETDELETE.
                        if (FinanceListManagerViewPager.this.matketStocks != null)
                        {
                            for (index = 0; index < FinanceListManagerViewPager.this.matketStocks.length; index += 1)
                            {
                                FinanceListManagerViewPager.this.matketStocks[index][2] = "NO";
                            }
                        }
                        FinanceListManagerViewPager.this.messageHandler.sendEmptyMessage(15);
                    }

                    break;
            }
            // The progress dialog is dismissed for every message code, including codes that
            // neither case handles.
            FinanceListManagerViewPager.this.functionHost.dismissProgressDialog();
        }

    };

}
