/*
 * Shows a stock's real-time diagrams in one of three widgets: minute data from NCEX replies,
 * period data from CHART2 replies, and AA5Dtrend data. Which one is used depends on range buttons
 * built from comma-separated system properties. Queries go out through PublishTelegram, and their
 * callbacks parse the replies and post messages to `handler`, which updates the widgets on the
 * main thread. After an NCEX reply, `timeHandler` ticks every 5000 ms and sends an incremental
 * NCEX query only when a push has set `hasPush` and no query is in flight. AA5Dtrend replies
 * schedule a new query 4 minutes later. Changing the item writes the new position and item into
 * the shared composite bundle and then posts HANDLER_STOCK_CHANGE. Changing orientation either
 * opens another RTDiagram through the function host or pops the back stack.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.classical.ClassicalUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.object.AA5DtrendItem;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramAA5Dtrend;
import com.drateto.widget.DiagramAA5DtrendObject;
import com.drateto.widget.DiagramBase;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DiagramNC.VolumeType;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import com.drateto.widget.object.DiagramObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Shared mutable state lives in fields that the network callbacks, the two handlers and the view
 * listeners all read and write. Message handling through `handler` is the point where replies turn
 * into widget updates.
 */
public class RTDiagram extends BaseFragment {
    private static String TAG = "RTDiagram";
    private static final boolean DEBUG = false;

    private RelativeLayout progressBar;
    private RelativeLayout viewNotSupport;
    private DiagramNC diagramNC;
    private DiagramChart diagramChart;
    private DiagramAA5Dtrend diagramAA5Dtrend;
    private AA5Dtrend aa5Dtrend;
    private LinearLayout radioGroupLayout;
    private STKItem mItemData;
    private ArrayList<STKItem> mItemList;
    private TextView mTextStockID;
    private TextView mTextStockTime;
    /**
     * Index into both rangeCode and rangeName. Each range button's view id equals its index, so
     * radioClickListener compares view.getId() with this value. Several paths force it to 0 for
     * child and simple windows, and others persist it under RTDIAGRAM_RANGE_INDEX in AppInfo.info.
     */
    private int mRangeCodeIndex;
    /**
     * Index of mItemData within mItemList. previousItem and nextItem wrap it around, and it is
     * mirrored into the composite bundle under COMPOSITE_ITEM_POSITION.
     */
    private int mItemPosition;
    private NCData ncData;
    private Chart2Data chartData;
    private View layout_2;
    private View layout_stock_info;
    private View title;
    private ImageView imageRotate;
    /**
     * Each entry is matched by prefix. "NCEX" selects the minute diagram, "CHART2" the period
     * chart, and "AA5Dtrend" the trend view. CHART2 entries are split on "_": part 1 is the type,
     * part 2 the date argument, and an optional part 3 is M or Y for the time axis.
     */
    private String[] rangeCode;
    private String[] rangeName;
    /**
     * Holds one of three pattern kinds. A bare market type blocks that whole market. "market_type"
     * blocks one type within one market. "_type" blocks a type in any market. An empty set means
     * every item is treated as supported.
     */
    private HashSet<String> mNotSupportSet;
    /**
     * Width shared out among the range buttons by resetLayout. A composite parent measures it from
     * the first layout pass; every other case computes it from the screen width in onCreateView.
     */
    private int mWidth;
    private int realWidth;
    /**
     * Result of the latest not-supported check in queryRT or refreshData. It decides whether a
     * query is sent or the not-supported panel is shown.
     */
    private boolean mIsOpen;
    private boolean isRotate;
    /**
     * Window state number. The value 2 hides the title, draws one price range with volume inside,
     * and shows the chart period. Other values keep the title, draw two price ranges and put
     * volume outside. It comes from observer messages, RTD_STATUS or onActivityResult code 101.
     */
    private int mWindowState;
    private PopupAdapter adapterPopup;
    private com.drateto.widget.SlidingView slidingView;
    private ListPopupWindow popupWindow;
    /**
     * Reused across AA5Dtrend price-line lookups and cleared before each fill. Lookups that find
     * no match hand back whatever it held from the previous match.
     */
    private Bundle queryLine;
    private boolean isClickName;
    private HorizontalScrollView horizontalScrollView;
    private StockCardView stockCardView;
    private TextView actionbarText;
    private Drawable drawableUp;
    private Drawable drawableDown;
    private SharePreferenceManager sharePreferenceManager;

    /**
     * Values of Message.what for `handler`. RTD_CHANGE sits in the same switch even though it
     * lacks the HANDLER_ prefix.
     */
    private final int HANDLER_RESET_LAYOUT = 0;
    private final int HANDLER_WINDOW_CHANGE = 1;
    private final int HANDLER_STOCK_CHANGE = 2;
    private final int HANDLER_UPDATE_NC_DATA = 3;
    private final int HANDLER_ADD_DATA = 4;
    private final int HANDLER_PROGRESS_ON = 5;
    private final int HANDLER_PROGRESS_OFF = 6;
    private final int HANDLER_UPDATE_CHART_DATA = 7;
    private final int HANDLER_LAYOUT_CHANGE = 8;
    private final int HANDLER_CLEAR_DATA = 9;
    private final int HANDLER_BACK = 10;
    private final int HANDLER_UPDATE_CHART_VIEW = 11;
    private final int HANDLER_SHOW_POPUP_WINDOW = 12;
    private final int RTD_CHANGE = 13;
    private final int HANDLER_UPDATE_STOCK_INFO = 15;
    private final int HANDLER_QUERY_AA5DTREND = 16;

    // 是否啟用定時查詢
    private boolean canUseTimer = false;
    // 是否有推播帖更新股票，有的話再query
    private boolean hasPush = false;
    // 是否正在詢query，是的話此query 不發出
    private boolean isQuery = false;
    /**
     * Set in onPause and cleared in onResume. A timer tick that fires while this is true skips its
     * query but still reschedules itself.
     */
    private boolean isInBackground = false;

    private boolean VolumeTypeOut = false;
    private boolean isOddLotView;
    /**
     * Package number returned by the latest send on the STK, NCEX or AA5Dtrend path. NCEX
     * callbacks drop replies carrying any other number. A negative value means the send itself
     * failed, and changeStock resets it to -999 so replies to earlier sends no longer match.
     */
    private int NCEXPackageNo = -999;
    /**
     * Same role as NCEXPackageNo but only for CHART2 sends, which queryChart compares against.
     */
    private int CHARTPackageNo = -999;
    private boolean isDrawClassical = false;
    /**
     * Carries only what=0 messages, which form the 5-second NCEX polling loop. Each tick reposts
     * itself while canUseTimer is true, so clearing that flag or removing the messages ends the
     * loop.
     */
    private Handler timeHandler;
    /**
     * Main-thread dispatcher that applies parsed data and layout changes to the views. Network
     * callbacks post here instead of touching widgets directly.
     */
    private Handler handler;
    private ICallback queryChart;

    /**
     * Initial price drawing mode. setPriceType, onCreateView and setSTKItem replace it using the
     * saved preference or the item's market type.
     */
    private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;

    /**
     * Every handler and listener is built here, before any view exists. They read fields at run
     * time, so they act on whichever item and range are current when they fire.
     */
    public RTDiagram() {
        // One tick of the NCEX polling loop, started by sendTelegramCommand's callbacks after the
        // first reply.
        timeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 5秒後詢問
                if (canUseTimer && !isQuery && hasPush && !isInBackground) {
                    isQuery = true;
                    // 只送有用到的range, idx
                    hasPush = false;
                    String nCEX = "";
                    // With no minute data yet, empty range, date, count and index arguments ask
                    // for the whole series.
                    if (ncData==null) {
                        nCEX = FunctionTelegram.getInstance().getNCEX(true,
                                mItemData.code, mItemData.marketType,
                                "", "", "", "");
                    } else if (ncData.range.size() > 0 && ncData.idx.size() > 0){
                        // The range strings are concatenated in order with no separator. The
                        // request also carries startDate, rangeCount and the last idx value
                        // itself. For example, idx ending in 57 passes "57".
                        StringBuilder strValidRange = new StringBuilder();
                        for (int i = 0; i < ncData.range.size(); i++) {
                            strValidRange.append(ncData.range.get(i));
                        }
                        nCEX = FunctionTelegram.getInstance().getNCEX(true,
                                mItemData.code, mItemData.marketType,
                                String.valueOf(strValidRange),
                                ncData.startDate, String.valueOf(ncData.rangeCount),
                                String.valueOf(ncData.idx.get(ncData.idx.size()-1)));
                    } else {
                        // Data that exists but has an empty range or idx list is discarded. The
                        // reply then arrives as HANDLER_UPDATE_NC_DATA and replaces the series
                        // instead of being merged into it.
                        ncData = null;
                        nCEX = FunctionTelegram.getInstance().getNCEX(true,
                                mItemData.code, mItemData.marketType,
                                "", "", "", "");
                    }

                    // An empty telegram means nothing was built to send, so isQuery is released in
                    // the else branch and the next tick may try again.
                    if (!nCEX.equals("")) {
                        NCEXPackageNo = PublishTelegram.getInstance().send(
                                PublishTelegram.getInstance().getServerName(mItemData.code, true), nCEX, new ICallback() {

                                    @Override
                                    public void callback(TelegramData data) {
                                        isQuery = false;
                                        if (data.gatewayCode == 0
                                                && data.peterCode == 0) {
                                            // A newer send may have overwritten NCEXPackageNo.
                                            // Matching on it keeps a late reply from an older
                                            // request out of the current series.
                                            if(data.packageNo != NCEXPackageNo) {
                                                return;
                                            }

                                            // The content is parsed from a copy, which leaves the
                                            // TelegramData buffer untouched.
                                            byte[] content = CommonUtility.copyByteArray(data.content);
                                            try {
                                                NCData newData = (NCData) ParserTelegram.parseNCEX(
                                                        mItemData, content).get(0);
                                                // A reply with no minute points changes nothing, and
                                                // the existing series stays on screen.
                                                if (newData.idx == null || newData.idx.size() == 0) {
                                                    return;
                                                }

                                                // The message type is chosen when the reply arrives.
                                                // If ncData is still null the new data replaces it
                                                // through HANDLER_UPDATE_NC_DATA; otherwise
                                                // HANDLER_ADD_DATA merges the new points into the
                                                // existing series.
                                                Message message = new Message();
                                                message.what = ncData == null ? HANDLER_UPDATE_NC_DATA
                                                        : HANDLER_ADD_DATA;
                                                message.obj = newData;
                                                handler.sendMessage(message);
                                            } catch (Exception e) {
                                            }

                                        }
                                    }

                                    @Override
                                    public void callbackTimeout() {
                                        isQuery = false;
                                    }
                                });
                        // send returns a negative number when it could not send. The flag is
                        // released, an error text for that code is shown, and the progress
                        // indicator is hidden in the way that matches composite or standalone use.
                        if( NCEXPackageNo < 0 ) {
                            isQuery = false;
                            ToastUtility.showMessage(activity, getErrorText( NCEXPackageNo ) );
                            if( isComposite ) {
                                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            } else {
                                functionHost.dismissProgressDialog();
                            }
                        }
                    } else {
                        isQuery = false;
                    }
                }
                // The tick reschedules itself whether or not it sent anything, so polling
                // continues every 5000 ms until canUseTimer is cleared or the messages are
                // removed.
                if (canUseTimer) {
                    timeHandler.sendEmptyMessageDelayed(0, 5000);
                }
                return true;
            }
        });

        // Handled cases return true. HANDLER_QUERY_AA5DTREND breaks out of the switch and falls
        // through to return false. Unknown codes also return false.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_RESET_LAYOUT: {
                        resetLayout();
                        return true;
                    }
                    case HANDLER_WINDOW_CHANGE: {
                        // Composite children keep their own fixed layout and ignore window
                        // changes.
                        if (compositeChild)
                            return true;

                        title.setVisibility(mWindowState != 2 ? View.VISIBLE : View.GONE);
                        // Entering state 2 forces the first range and persists that index
                        // globally. It then empties both diagrams, switches the visible view and
                        // requests fresh data.
                        if (mWindowState == 2) {
                            mRangeCodeIndex = 0;
                            AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX,
                                    mRangeCodeIndex);
                            diagramNC.setNCData(null);
                            diagramChart.setChartData(null);
                            changeDiagramView();
                            resetRadioStatus();
                            refreshData();
                        }
                        // The line and volume layout follows mWindowState, which the observer sets
                        // before posting this message.
                        diagramNC.setPriceRangeCount(mWindowState == 2 ? 1 : 2);
                        diagramNC.setVolumeType(mWindowState == 2 ? VolumeType.VOLUME_IN
                                : VolumeType.VOLUME_OUT);
                        diagramNC.invalidate();
                        diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                        diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
                        diagramChart.invalidate();
                        return true;
                    }
                    case HANDLER_STOCK_CHANGE: {
                        // Writes the position back to the shared bundle so other composite
                        // fragments see the same current item.
                        Bundle data = Utility.getCompositeData();
                        if (data != null) {
                            data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
                        }

                        // CheckDoQueryRT queries the STK snapshot only in landscape; portrait
                        // relies on refreshData below.
                        CheckDoQueryRT();

                        // Clearing ncData before refreshData makes the next NCEX reply replace the
                        // series instead of merging with the previous item's data.
                        ncData = null;
                        functionHost.switchDelayHint(CommonInfo
                                .isDelayItem(mItemData));
                        diagramNC.setIsDrawClassical(isDrawClassical);
                        diagramNC.setItem(mItemData);
                        diagramNC.setNCData(null);
                        diagramNC.invalidate();

                        diagramChart.setItem(mItemData);
                        diagramChart.setChartData(null);
                        diagramChart.invalidate();
                        diagramAA5Dtrend.setItem(mItemData);
                        refreshData();
                        return true;
                    }
                    case HANDLER_UPDATE_STOCK_INFO: {
                        setStockInfo();
                        return true;
                    }
                    case HANDLER_QUERY_AA5DTREND: {
                        // The delayed AA5Dtrend requery only sends while an AA5Dtrend range is
                        // selected. If the user has moved to another range, the 4-minute chain
                        // stops here.
                        if (rangeCode[mRangeCodeIndex].startsWith("AA5Dtrend")) {
                            sendAA5Dtrend(mItemData.code);
                        }
                        break;
                    }
                    // Replaces the minute series. The volume unit and its label are derived from
                    // the series' maxVolumeText and the market type before drawing.
                    case HANDLER_UPDATE_NC_DATA: {
                        ncData = (NCData) msg.obj;
                        diagramNC.setIsDrawClassical(isDrawClassical);
                        diagramNC.setItem(mItemData);
                        diagramNC.setVolumeUnit(FinanceFormat
                                .formatVolumeUnit(mItemData.marketType,
                                        ncData.maxVolumeText));
                        diagramNC.setVolumeUnitText(FinanceFormat
                                .formatVolumeUnitText(activity,
                                        mItemData.marketType,
                                        ncData.maxVolumeText));
                        diagramNC.setNCData(ncData);
                        diagramNC.invalidate();
                        // Dismisses the host dialog even in composite mode, where
                        // HANDLER_PROGRESS_OFF is the usual way to hide progress.
                        functionHost.dismissProgressDialog();
                        return true;
                    }
                    case HANDLER_ADD_DATA: {
                        // Merging needs an existing series. If ncData was cleared after the
                        // request went out, the new points are dropped.
                        if (ncData != null && msg.obj != null) {
                            ncData.addData((NCData) msg.obj);
                            diagramNC.setNCData(ncData);
                        }
                        return true;
                    }
                    case HANDLER_PROGRESS_ON: {
                        // Under the new stock detail screen the inline progress bar is not shown
                        // at all.
                        if (!isNewStockDetail) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                    case HANDLER_PROGRESS_OFF: {
                        progressBar.setVisibility(View.INVISIBLE);
                        return true;
                    }
                    // chartData may be null when the reply failed to parse into data. In that case
                    // the chart is cleared and the volume unit is left as it was.
                    case HANDLER_UPDATE_CHART_DATA: {
                        chartData = (Chart2Data) msg.obj;
                        diagramChart.setItem(mItemData);
                        diagramChart.setChartData(chartData);
                        if (chartData != null) {
                            diagramChart.setVolumeUnit(FinanceFormat.formatVolumeUnit(mItemData.marketType, String.valueOf(chartData.maxVolume)));
                            diagramChart.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(activity, mItemData.marketType, String.valueOf(chartData.maxVolume)));
                        }
                        diagramChart.invalidate();
                        return true;
                    }
                    case HANDLER_UPDATE_CHART_VIEW: {
                        if(diagramNC != null) {
                            diagramNC.invalidate();
                        }
                        if(diagramChart != null) {
                            diagramChart.invalidate();
                        }
                        return true;
                    }

                    case HANDLER_LAYOUT_CHANGE: {
                        // The bundle keys "PAGE ", "TOUCH " and "TOUCH_DOWN " include a trailing
                        // space and must match the sender exactly. Only a fragment that is not on
                        // the current composite page reacts to touches. It hides its layout on
                        // touch-down and shows it for any other touch value.
                        int child_Page = arguments.getInt("PAGE ");
                        int cur_page = Utility.getCompositeCurrentPage(arguments);

                        if (child_Page != cur_page) {
                            Bundle bundle = msg.getData();
                            if (bundle.getString("TOUCH ")
                                    .equals("TOUCH_DOWN ")) {

                                layout_2.setVisibility(View.GONE);
                            } else {
                                layout_2.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                    case HANDLER_CLEAR_DATA: {
                        diagramNC.setNCData(null);
                        diagramChart.setChartData(null);
                        diagramNC.invalidate();
                        diagramChart.invalidate();
                        return true;
                    }
                    // Hides the layout before asking for portrait. onConfigurationChanged then
                    // finishes the return by notifying the target and popping the back stack.
                    case HANDLER_BACK: {
                        layout_2.setVisibility(View.INVISIBLE);
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return true;
                    }
                    case HANDLER_SHOW_POPUP_WINDOW: {
                        adapterPopup.notifyDataSetChanged();
                        if ( popupWindow != null && title != null ) {
                            // The popup is sized from the screen width: it starts two thirds
                            // across and is one third wide. On a 1080 px screen that gives a 720
                            // px offset and a 360 px width.
                            popupWindow.setHorizontalOffset( (int) ( UICalculator.getWidth(activity) * 2.0f / 3.0f ) );
                            popupWindow.setWidth( (int) ( UICalculator.getWidth(activity) / 3.0f ));
                            popupWindow.setAnchorView( title );
                            popupWindow.show();
                            // Scrolls the list so the current item is visible. The adapter colours
                            // that row yellow.
                            popupWindow.getListView().setSelection(mItemPosition);
                            popupWindow.getListView().setDivider(new ColorDrawable(Color.BLACK));
                            popupWindow.getListView().setDividerHeight((int)UICalculator.getRatioWidth(activity, 1));
                            popupWindow.getListView().setCacheColorHint(Color.TRANSPARENT);

                            popupWindow.getListView().setPadding((int)UICalculator.getRatioWidth(activity, 5), 0, (int)UICalculator.getRatioWidth(activity, 5), 0);
                        }
                        return true;
                    }
                    // Posted from onActivityResult code 101 after 200 ms, with arg2 holding the
                    // new window state. mWindowState has already been set to the same value.
                    case RTD_CHANGE: {
                        // 清除舊有資料
                        diagramNC.setNCData(null);
                        diagramChart.setChartData(null);

                        // 設定新的顯示狀態
                        title.setVisibility( msg.arg2 != 2 ? View.VISIBLE : View.GONE);

                        // The range index is kept, so the view, the button highlight and the data
                        // query all follow the current selection.
                        changeDiagramView();
                        resetRadioStatus();

                        // 要重query 一次資料
                        refreshData();

                        // 更新單雙線狀態
                        diagramNC.setPriceRangeCount(mWindowState == 2 ? 1 : 2);
                        diagramNC.setVolumeType(mWindowState == 2 ? VolumeType.VOLUME_IN
                                : VolumeType.VOLUME_OUT);
                        diagramNC.invalidate();
                        diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                        diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
                        diagramChart.invalidate();
                        return true;
                    }
                }

                return false;
            }

        });

        // Range button handler. It relies on each button's id equalling its index in rangeCode.
        radioClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {

                //全螢幕時, 預設只點第一個分時
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && compositeChild) {
                    // Full-screen children in double-window mode, and simple or child windows in
                    // multiple-window mode, stay on the first range. Their clicks only reset the
                    // index.
                    mRangeCodeIndex = 0;
                    return;
                }

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
                        (arguments.getBoolean("Simple") ||
                         compositeChild)) {
                    mRangeCodeIndex = 0;
                    return;
                }

                // Clicking the range that is already selected does nothing, so no extra query is
                // sent.
                if (view.getId() == mRangeCodeIndex) {
                    // 選同個radion btn 時
                } else {
                    // A new range is persisted globally. Both diagrams are emptied, the price line
                    // is closed and the trend view is cleared before the view switch and the
                    // refresh, so old data never shows under the new range.
                    mRangeCodeIndex = view.getId();
                    AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX,
                            mRangeCodeIndex);
                    diagramNC.setNCData(null);
                    diagramNC.setPricelineClose();
                    diagramChart.setChartData(null);
                    diagramAA5Dtrend.clear();
                    changeDiagramView();
                    resetRadioStatus();
                    refreshData();

                    // Under the new stock detail screen, this re-enables the parent's pager
                    // scrolling and reports the new index with request code 1009.
                    // changeDiagramView has already reported the index with the same code.
                    if (isNewStockDetail) {
                        String fragmentName = arguments.getString("FRAME");
                        if (fragmentName != null) {
                            Bundle notificationBundle = new Bundle();
                            notificationBundle.putString("FRAME", fragmentName);
                            notificationBundle.putBoolean("IsScroll", true);
                            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
                        }
                        Intent data = new Intent();
                        data.putExtra("index", mRangeCodeIndex);
                        getParentFragment().onActivityResult(1009, 0, data);
                    }
                }
            }
        };

        // Receives pushed quote telegrams for any subscribed item.
        push = new com.drateto.network.IObserver() {
            @Override
            public void pushAlarm(String serverName, String address, byte[] content) {
                // Only the first parsed item is used. A push for a different code is ignored.
                STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, content).list.get(0);
                if (item.code.equals(mItemData.code)) {

                    STKItemUtility.updateItem(mItemData, item);

                    // The push may arrive off the main thread, so the stock info views are updated
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStockInfo();
                        }
                    });
                    // Only marks that the series is stale; the next timer tick sends the
                    // incremental NCEX query.
                    hasPush = true;
                }
            }

            @Override
            public void pushMessage(String serverName, String content) {
            }
        };

        // Selection from the popup item list. Re-selecting the current row does nothing.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                if (mItemPosition != position) {
                    mItemPosition = position;
                    setTitleName();
                    if ( popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // Polling is stopped and pending pushes are forgotten before the item changes.
                    // HANDLER_STOCK_CHANGE then writes the position to the composite bundle and
                    // restarts the queries for the new item.
                    canUseTimer = false;
                    hasPush = false;
                    mItemData = mItemList.get( mItemPosition );

                    handler.sendEmptyMessage( HANDLER_STOCK_CHANGE );
                    adapterPopup.notifyDataSetChanged();
                }
            }
        };

        // Every AA5Dtrend reply, whether success or error, hides the progress indicator and
        // schedules the next query 4 minutes (240000 ms) later. The query is sent only while the
        // AA5Dtrend range is selected, until onDestroyView, changeStock or setSTKItem removes the
        // message.
        AA5DtrendCallback = new ICallback() {
            @Override
            public void callback(TelegramData data) {
                // Every reply ends the progress indicator, including error replies.
                if( isComposite ) {
                    handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                } else {
                    functionHost.dismissProgressDialog();
                }

                isQuery = false;

                // Scheduled before the reply is examined, so the 4-minute retry happens even after
                // an error reply.
                handler.sendMessageDelayed(handler.obtainMessage(HANDLER_QUERY_AA5DTREND), 4 * 60 * 1000);

                // Parsing happens on the callback thread. Only the drawing step is handed to the
                // UI thread.
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    aa5Dtrend = PeterParser.parserAA5Dtrend(
                            mItemData, Utility.readString(data.content));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.setDiagramAA5Dtrend(aa5Dtrend, diagramAA5Dtrend, mItemData);
                        }
                    });
                } else {
                    // showtoast is never set back to true in this class, so only the first
                    // AA5Dtrend error message in the fragment's lifetime is toasted.
                    if( showtoast ) {
                        showtoast = false;
                        ToastUtility.showMessage(activity, data.message );
                    }
                }
            }

            @Override
            public void callbackTimeout() {
                // Unlike error replies, every timeout shows a toast.
                isQuery = false;

                ToastUtility.showMessage(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                // 4分鐘後再去跟伺服器要資料
                handler.sendMessageDelayed(handler.obtainMessage(HANDLER_QUERY_AA5DTREND), 4 * 60 * 1000);
                if( isComposite ) {
                    handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                } else {
                    functionHost.dismissProgressDialog();
                }
            }
        };

        // Listener registered in onCreateView for WINDOW_CHANGE, and for WINDOW_TOUCH in non-child
        // windows, when the fragment is composite in double-window mode.
        observer = new IObserver() {

            @Override
            public void updateChange(EnumSet.ObserverType type, Bundle data,
                                     Bundle notifyMessage) {
                // mWindowState is set on the notifying thread before the message is queued, so
                // code that runs before HANDLER_WINDOW_CHANGE already sees the new state.
                if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
                    Message message = new Message();

                    message.what = HANDLER_WINDOW_CHANGE;
                    message.arg1 = data.getInt("BEFORE_STATUS");
                    message.arg2 = data.getInt("AFTER_STATUS");
                    mWindowState = message.arg2;
                    handler.sendMessage(message);
                } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
                    // mItemData becomes a fresh copy of the shared composite item. The diagram
                    // widgets keep the object they were last given until a later setItem call.
                    mItemData = new STKItem();
                    STKItemUtility.copyItem(mItemData,
                            (STKItem) AppInfo.info
                                    .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));

                    hasPush = true;

                }
                else if (type == EnumSet.ObserverType.WINDOW_TOUCH)
                {
                    // Forwards the notifier's bundle unchanged so HANDLER_LAYOUT_CHANGE can read
                    // its "TOUCH " value.
                    Message msg = new Message();
                    msg.setData(notifyMessage);
                    msg.what = HANDLER_LAYOUT_CHANGE;
                    handler.sendMessage(msg);
                }

            }
        };
    }

    /**
     * Tells the hosting container whether it may scroll while the diagram is dragged. In
     * multiple-window mode it calls the parent with code 102 (Simple, with Area) or 2 (Medium). In
     * single-window new-one mode it sends a global notification. Otherwise it sends a notification
     * addressed by "FRAME" when that argument exists.
     */
    private void doViewMove(boolean isDown) {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (arguments.getBoolean("Simple")) {
                Intent data = new Intent();
                data.putExtra("Area", arguments.getInt("Area"));
                data.putExtra("ScrollStatus", isDown);
                getParentFragment().onActivityResult(102, 0, data);
            } else if (arguments.getBoolean("Medium")) {
                Intent data = new Intent();
                data.putExtra("Scroll", isDown);
                getParentFragment().onActivityResult(2, 0, data);
            }
        } else if ( CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
            Bundle notificationBundle = new Bundle();
            notificationBundle.putBoolean("IsScroll", isDown);
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
        } else {
            String fragmentName = arguments.getString("FRAME");
            if (fragmentName != null) {
                Bundle notificationBundle = new Bundle();
                notificationBundle.putString("FRAME", fragmentName);
                notificationBundle.putBoolean("IsScroll", isDown);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
            }
        }
    }

    /**
     * Double-click switches the window layout. In multiple-window mode it stops NCEX polling
     * first, then asks the parent with code 100 (Area as resultCode) for Simple windows or 101
     * otherwise. Other modes send WINDOW_CHANGE for this fragment's FRAME.
     */
    private void doDoubleClick() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                // Polling stops because the window is about to be replaced. A later NCEX reply
                // restarts the timer.
                if (timeHandler.hasMessages(0)) {
                    timeHandler.removeMessages(0);
                }
                timeHandler.removeCallbacksAndMessages(null);
            }
            if (arguments.getBoolean("Simple")) {
                getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            } else {
                getParentFragment().onActivityResult(101, 0, null);
            }
        } else {
            String fragmentName = arguments.getString("FRAME");
            if (fragmentName != null) {
                Bundle notificationBundle = new Bundle();
                notificationBundle.putString("FRAME", fragmentName);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, notificationBundle, null);
            }
        }
    }

     /**
      * Steps back with wrap-around. With 5 items, position 0 goes to 4 and position 3 goes to 2.
      */
     private void previousItem(){
        mItemPosition = (mItemPosition == 0) ? mItemList.size() - 1
                : mItemPosition - 1;
        // The shared bundle receives both the new position and the item, so a rotated or sibling
        // fragment opens on the same item.
        Bundle data = Utility.getCompositeData();
        if (data != null) {
            data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
        }

        mItemData = mItemList.get(mItemPosition);

        if (data != null) {
            data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, mItemData);
        }
        setTitleName();
        setStockInfo();
        canUseTimer = false;
        hasPush = false;
        setPriceType();
        handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
    }

    /**
     * Steps forward with wrap-around. With 5 items, position 4 goes to 0.
     */
    private void nextItem(){
        mItemPosition = (mItemPosition == mItemList.size() - 1) ? 0
                : mItemPosition + 1;
        Bundle data = Utility.getCompositeData();
        if (data != null) {
            data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
        }

        mItemData = mItemList.get(mItemPosition);

        if (data != null) {
            data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, mItemData);
        }
        setTitleName();
        setStockInfo();
        canUseTimer = false;
        hasPush = false;
        setPriceType();
        handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
    }

    /**
     * Needs mItemList and, depending on mode, actionbarText or slidingView, all of which
     * onCreateView sets only in the non-composite branch.
     */
    private void setTitleName() {
        if( mItemList != null ) {
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                actionbarText.setText(mItemList.get( mItemPosition ).name);
            } else {
                // The sliding title falls back to the code when the name is missing or the market
                // type is 11, 12 or 13; otherwise it shows the name.
                if(mItemList.get( mItemPosition ).name == null) {
                    slidingView.setTextName(mItemList.get( mItemPosition ).code);
                } else if(mItemList.get( mItemPosition ).marketType != null &&
                        (mItemList.get(mItemPosition).marketType.equals("11") || mItemList.get(mItemPosition).marketType.equals("12") || mItemList.get(mItemPosition).marketType.equals("13"))){
                    slidingView.setTextName( mItemList.get( mItemPosition ).code);
                } else {
                    slidingView.setTextName( mItemList.get( mItemPosition ).name);
                }
            }
        }
    }

    /**
     * Fetches the STK snapshot first. On success it merges the snapshot into mItemData, subscribes
     * to pushes, and only then requests diagram data through sendTelegramCommand, so the diagram
     * query runs with fresh item fields.
     */
    private void queryRT() {
        if (mItemData != null) {
            // 判斷是否為不支援此股票商品
            if (mNotSupportSet.size() == 0) {
                // Sets mIsOpen, the flag the rest of this method uses to decide whether to query
                // or show the not-supported panel.
                mIsOpen = true;
            } else {
                // Example: a set holding "A_B" blocks market A only for type B, while "_B" blocks
                // type B in every market.
                String kind = mItemData.marketType;
                String type = mItemData.type;
                mIsOpen = true;
                if (mNotSupportSet.contains(kind)) {
                    mIsOpen = false;
                } else if (mNotSupportSet.contains(kind + "_" + type)) {
                    mIsOpen = false;
                } else if (mNotSupportSet.contains("_" + type)) {
                    mIsOpen = false;
                }
            }

            // 如果商品支援才執行 query
            if (mIsOpen && mItemData.error == null) {
                // Hides any earlier not-supported message before the query.
                viewNotSupport.setVisibility(View.INVISIBLE);

                if( isComposite ) {
                    handler.sendEmptyMessage( HANDLER_PROGRESS_ON );
                } else {
                    functionHost.showProgressDialog();
                }

                // The STK request uses the same NCEXPackageNo slot. sendTelegramCommand overwrites
                // it on success, so only the latest send is tracked.
                PublishTelegram pub = PublishTelegram.getInstance();
                String rt = FunctionTelegram.getInstance().getSTK(mItemData.code);
                NCEXPackageNo = pub.send(pub.getServerName(mItemData.code, true), rt, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        if( isComposite ) {
                            handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                        } else {
                            functionHost.dismissProgressDialog();
                        }

                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            byte[] content = CommonUtility.copyByteArray(data.content);

                            // The first parsed item is merged into mItemData. An error set by the
                            // server stops the flow before any diagram query or push registration.
                            STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content).list.get(0);
                            STKItemUtility.updateItem(mItemData, item);

                            // Standalone fragments register their own push subscription; composite
                            // fragments do not register here.
                            if (mItemData.error == null) {
                                if (!isComposite) {
                                    PublishTelegram publisher = PublishTelegram.getInstance();
                                    publisher.register(publisher.getServerName(mItemData.code, false), mItemData.code);
                                }

                                // The hasObserver check prevents adding the same push observer
                                // twice when queryRT runs again, for example after a reconnect.
                                if (!NetworkManager.getInstance().hasObserver(push)) {
                                    NetworkManager.getInstance().addObserver(push);
                                }
                                sendTelegramCommand();
                            }
                        } else {
                            ToastUtility.showMessage(activity, data.message);
                        }

                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        if( isComposite ) {
                            handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                        } else {
                            functionHost.dismissProgressDialog();
                        }
                    }
                });
                if( NCEXPackageNo < 0 ) {
                    ToastUtility.showMessage(activity, getErrorText( NCEXPackageNo ) );
                    if( isComposite ) {
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    } else {
                        functionHost.dismissProgressDialog();
                    }
                }
            } else {
                // Three messages: a quote-restricted item shows its own error text with the
                // diagram name; another error shows FUNCTION_NOT_SUPPORT_1; an unsupported item
                // without error shows ERROR_ITEM.
                if (mItemData.error != null) {
                    if (mItemData.isQuoteRestricted) {
                        ((TextView) viewNotSupport.findViewWithTag("Text"))
                                .setText(String.format(mItemData.error+"(%s)",
                                        getProperties(activity).getProperty("RT_DIAGRAM")));
                    } else {
                        ((TextView) viewNotSupport.findViewWithTag("Text")).
                                setText( String.format(
                                        getProperties(activity).
                                                getProperty(
                                                        "FUNCTION_NOT_SUPPORT_1")
                                        , getProperties(activity)
                                                .getProperty(
                                                        "RT_DIAGRAM"))  );
                    }
                } else {
                    ((TextView) viewNotSupport.findViewWithTag("Text"))
                            .setText(String.format(getProperties(activity).getProperty("ERROR_ITEM")+"(%s)",
                                    getProperties(activity).getProperty("RT_DIAGRAM")));
                }
                viewNotSupport.bringToFront();
                viewNotSupport.setVisibility(View.VISIBLE);

                // No pushes are wanted for an item that cannot be drawn.
                NetworkManager.getInstance().removeObserver(push);
            }
        }
    }

    /**
     * Requires mItemData to hold code, marketType and date, and mRangeCodeIndex to be a valid
     * index into rangeCode. Shows progress, then branches on the selected range's prefix. A prefix
     * that matches none of the branches sends nothing.
     */
    private void sendTelegramCommand()
    {
        if( isComposite ) {
            handler.sendEmptyMessage( HANDLER_PROGRESS_ON );
        } else {
            functionHost.showProgressDialog();
        }

        // Shared by the NCEX and CHART2 branches for the server name and the send.
        final PublishTelegram pub = PublishTelegram.getInstance();
        if (rangeCode[mRangeCodeIndex].startsWith("NCEX"))
        {
            // Blocks timer ticks from sending while this request is in flight. Every reply and
            // timeout path in the NCEX callback releases it.
            isQuery = true;
            String nCEX = "";
            // A full request is sent when no series exists or it has no points. RDX mode builds
            // the request from the first eight characters of mItemData.date followed by six zeros,
            // so date must be at least eight characters long.
            if (ncData == null || ncData.idx.isEmpty()) {
                if(CommonInfo.isRDX()){
                    nCEX = FunctionTelegram.getInstance().getChartRDX(this.mItemData.code, "1", "N", this.mItemData.date.substring(0, 8) + "000000", "0", true);
                } else {
                    nCEX = FunctionTelegram.getInstance().getNCEX(true,
                            mItemData.code, mItemData.marketType,
                            "", "", "", "");
                }
            } else {
                // The incremental request asks from one past the last index. With idx ending in 57
                // it passes "58". The range strings are concatenated as in the timer tick.
                StringBuilder strValidRange = new StringBuilder();
                for (int i = 0; i < ncData.range.size(); i++) {
                    strValidRange.append(ncData.range.get(i));
                }

                if(CommonInfo.isRDX()){
                    nCEX = FunctionTelegram.getInstance().getChartRDX(this.mItemData.code, "1", "N", this.mItemData.date.substring(0, 8) + "000000", "0", true);
                } else {
                    nCEX = FunctionTelegram.getInstance().getNCEX(true,
                            mItemData.code, mItemData.marketType,
                            String.valueOf(strValidRange),
                            ncData.startDate, String.valueOf(ncData.rangeCount),
                            String.valueOf(ncData.idx.get(ncData.idx.size() - 1) + 1));
                }
            }


            // Handles the reply and then hands polling over to timeHandler in the usual paths.
            NCEXPackageNo = pub.send(pub.getServerName(mItemData.code, true), nCEX, new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    isQuery = false;

                    // A stale reply still hides progress and restarts the 5-second loop, so
                    // polling resumes even though the reply's data is dropped.
                    if(data.packageNo != NCEXPackageNo) {
                        if( isComposite ) {
                            handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                        } else {
                            functionHost.dismissProgressDialog();
                        }
                        timeHandler.removeCallbacksAndMessages(null);
                        canUseTimer = true;
                        timeHandler.sendEmptyMessageDelayed(0, 5000);
                        return;
                    }

                    // Progress is hidden before parsing, so a parse failure does not leave it
                    // showing.
                    if( isComposite ) {
                        handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                    } else {
                        functionHost.dismissProgressDialog();
                    }

                    // Only gateway and server code 0 carry usable data. Any other code is toasted,
                    // and the timer is left as it is.
                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                        byte[] content = CommonUtility.copyByteArray(data.content);
                        try {
                            NCData newData = (NCData) ParserTelegram.parseNCEX(
                                    mItemData, content).get(0);
                            // The data is used only if it belongs to the current item. A reply for
                            // another code clears ncData so the next reply rebuilds the series,
                            // and polling still resumes.
                            if (mItemData.code.equals(newData.itemCode)) {
                                Message message = new Message();
                                message.what = ncData == null ? HANDLER_UPDATE_NC_DATA
                                        : HANDLER_ADD_DATA;
                                message.obj = newData;
                                handler.sendMessage(message);
                                // Pending ticks are cleared before a single new one is posted, so
                                // only one 5-second loop runs at a time.
                                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                    if(timeHandler.hasMessages(0)) {
                                        timeHandler.removeMessages(0);
                                    }
                                    timeHandler.removeCallbacksAndMessages(null);
                                }
                                timeHandler.removeCallbacksAndMessages(null);
                                canUseTimer = true;
                                timeHandler.sendEmptyMessageDelayed(0, 5000);
                            } else {
                                ncData = null;
                                timeHandler.removeCallbacksAndMessages(null);
                                canUseTimer = true;
                                timeHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                        } catch (Exception e) {
                            // After a parse failure, the existing series is reposted as a full
                            // update so the diagram redraws what it had. Polling then restarts.
                            if (ncData != null) {
                                Message message = new Message();
                                message.what = HANDLER_UPDATE_NC_DATA;
                                message.obj = ncData;
                                handler.sendMessage(message);
                            }
                            timeHandler.removeCallbacksAndMessages(null);
                            canUseTimer = true;
                            timeHandler.sendEmptyMessageDelayed(0, 5000);
                        }

                    } else {
                        ToastUtility.showMessage(activity, data.message);
                    }
                }

                // Timeouts release the query flag and restart polling, so the next tick can retry
                // once a push arrives.
                @Override
                public void callbackTimeout() {
                    isQuery = false;
                    ToastUtility.showMessage(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    if( isComposite ) {
                        handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                    } else {
                        functionHost.dismissProgressDialog();
                    }

                    timeHandler.removeCallbacksAndMessages(null);
                    canUseTimer = true;
                    timeHandler.sendEmptyMessageDelayed(0, 5000);
                }
            });
            // Send failure: the error text for the negative code is shown and progress is hidden.
            if( NCEXPackageNo < 0 ) {
                ToastUtility.showMessage(activity, getErrorText( NCEXPackageNo ) );
                if( isComposite ) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    functionHost.dismissProgressDialog();
                }
            }

        } else if (rangeCode[mRangeCodeIndex].startsWith("CHART2")) {
            // The CHART2 code must have at least three "_" parts. For example, "CHART2_T_D" gives
            // type "T" and date "D".
            String type = rangeCode[mRangeCodeIndex].split("_")[1];
            String date = rangeCode[mRangeCodeIndex].split("_")[2];
            String chart = "";
            // In RDX mode the chart request ignores the type part and uses only the date argument.
            if(CommonInfo.isRDX()){
                chart = FunctionTelegram.getInstance().getChartRDX(this.mItemData.code, "6", "N", "", date, true);
            } else {
                chart = FunctionTelegram.getInstance().getChart2(
                        this.mItemData.code, this.mItemData.marketType, type, "N", "", date, true);
            }


            // queryChart is replaced on each send. CHARTPackageNo is what actually rejects replies
            // to earlier chart sends.
            queryChart = new ICallback() {
                @Override
                public void callback(TelegramData data) {

                    // Replies to older chart sends only hide progress. Chart requests do not start
                    // the polling loop.
                    if(data.packageNo != CHARTPackageNo) {
                        if( isComposite ) {
                            handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                        } else {
                            functionHost.dismissProgressDialog();
                        }
                        return;
                    }

                    if( isComposite ) {
                        handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                    } else {
                        functionHost.dismissProgressDialog();
                    }

                    if (data.gatewayCode == 0 && data.peterCode == 0) {
                        try {
                            Chart2Data chart2Data;
                            // RDX replies carry JSON in data.json; other replies are bytes decoded
                            // to a string before parsing.
                            if(CommonInfo.isRDX()){
                                String returnData = data.json;
                                chart2Data = ParserTelegram.parseRTChartRDX(mItemData, returnData);
                            } else {
                                byte[] content = CommonUtility.copyByteArray(data.content);
                                chart2Data = ParserTelegram.parseChart2(mItemData, Utility.readString(content));
                            }
                            Message message = new Message();
                            message.what = HANDLER_UPDATE_CHART_DATA;
                            message.obj = chart2Data;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            // On a parse failure the stack trace is printed and no message is
                            // posted, so the chart keeps its earlier data.
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtility.showMessage(activity, data.message);
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, getProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    if( isComposite ) {
                        handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
                    } else {
                        functionHost.dismissProgressDialog();
                    }
                }
            };

            // RDX chart requests go through publishD2QTelegram instead of a named server.
            if(CommonInfo.isRDX()){
                CHARTPackageNo = PublishTelegram.getInstance().publishD2QTelegram(chart, queryChart);
            } else {
                CHARTPackageNo = pub.send(pub.getServerName(mItemData.code, true), chart, queryChart);
            }

            // A negative CHARTPackageNo means the send failed; the error text is shown and
            // progress is hidden.
            if( CHARTPackageNo < 0 ) {
                ToastUtility.showMessage(activity, getErrorText( CHARTPackageNo ) );
                if( isComposite ) {
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                } else {
                    functionHost.dismissProgressDialog();
                }
            }

        }else if (rangeCode[mRangeCodeIndex].startsWith("AA5Dtrend")){
            sendAA5Dtrend( mItemData.code );
        }
    }

    /**
     * Gate for the one-time AA5Dtrend error toast in AA5DtrendCallback.
     */
    private boolean showtoast=true;
    /**
     * Assigned in the constructor and shared by every AA5Dtrend send, including the 4-minute
     * requeries.
     */
    private ICallback AA5DtrendCallback;

    /**
     * code only chooses the server; the telegram itself is built from mItemData.code. The result
     * goes into NCEXPackageNo, but AA5DtrendCallback does not compare package numbers.
     */
    private void sendAA5Dtrend(String code){
        FunctionTelegram funcTel = FunctionTelegram.getInstance();
        String AA5Dtregd = funcTel.getAA5Dtrend(mItemData.code);
        // Removing any pending requery first keeps a manual or range-change send from running
        // alongside the 4-minute chain.
        handler.removeMessages(HANDLER_QUERY_AA5DTREND);
        // Goes to server "E" when the code is an isOSFProduct item and "E" is connected; otherwise
        // it uses "S".
        if (Utility.isOSFProduct(code) && NetworkManager.getInstance().isConnect( "E" ) ){
            NCEXPackageNo = PublishTelegram.getInstance().send("E", AA5Dtregd, AA5DtrendCallback);
        }else{
            NCEXPackageNo = PublishTelegram.getInstance().send("S", AA5Dtregd, AA5DtrendCallback);
        }
    }

    /**
     * Clearing canUseTimer means a pending tick neither sends nor reschedules, so switching views
     * stops NCEX polling until the next NCEX reply restarts it.
     */
    private void changeDiagramView() {
        // The visibility branches below show exactly one diagram matching the selected prefix, or
        // none for an unknown prefix.
        canUseTimer = false;

        if (rangeCode[mRangeCodeIndex].startsWith("NCEX")) {
            // Releases a query flag that may still be set by an in-flight request for another
            // range, so the next NCEX send is not blocked.
            isQuery = false;
            diagramNC.setVisibility(View.VISIBLE);
            diagramChart.setVisibility(View.GONE);
            diagramAA5Dtrend.setVisibility(View.GONE);
        } else if (rangeCode[mRangeCodeIndex].startsWith("CHART2")) {
            diagramNC.setVisibility(View.GONE);
            diagramChart.setVisibility(View.VISIBLE);

            diagramChart.setRangeText(rangeName[mRangeCodeIndex]);
            
            // A fourth "_" part of M or Y sets the chart's time axis. Any other value, or no
            // fourth part, leaves the previous time type in place.
            String[] item = rangeCode[mRangeCodeIndex].split("_");
            if(item.length > 3) {
            	if(item[3].equalsIgnoreCase("M")) {
            		diagramChart.setTimeType(DiagramChart.TimeType.MONTH);
            	} else if(item[3].equalsIgnoreCase("Y")) {
            		diagramChart.setTimeType(DiagramChart.TimeType.YEAR);
            	}
            }
            
            diagramAA5Dtrend.setVisibility(View.GONE);
        } else if( rangeCode[mRangeCodeIndex].startsWith("AA5Dtrend") ){
            diagramNC.setVisibility(View.GONE);
            diagramChart.setVisibility(View.GONE);
            diagramAA5Dtrend.setVisibility(View.VISIBLE);
        } else {
            // Unknown prefixes hide all three diagrams.
            diagramNC.setVisibility(View.GONE);
            diagramChart.setVisibility(View.GONE);
            diagramAA5Dtrend.setVisibility(View.GONE);
        }

        // New stock detail parents receive the index with code 1009. The null check covers the
        // case where no parent fragment is attached yet.
        if(isNewStockDetail) {
            Intent data = new Intent();
            data.putExtra("index", mRangeCodeIndex);
            if(getParentFragment()!=null) {
                getParentFragment().onActivityResult(1009, 0, data);
            }
        }
    }

    /**
     * Fills the name-and-code line and the time line for the old-style stock info row.
     */
    private void setCodeAndTime(STKItem item) {

        if (item == null) {
            return;
        }

        String name;

        // A missing name shows a single space; otherwise the text is "name(code)".
        if (item.name == null) {
            name = " ";
        } else {
            name = item.name + "(" + item.code + ")";
        }

        // The text width is measured with the view's own Paint so the overflow test matches what
        // will be drawn.
        Rect bounds = new Rect();
        Paint textPaint = mTextStockID.getPaint();
        textPaint.getTextBounds(name, 0, name.length(), bounds);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
            mTextStockID.setText(name);
        } else if (bounds.width() > UICalculator.getWidth(activity) * 2.0f / 3.0f) {
            // Text wider than two thirds of the screen is auto-fitted into that width at a base
            // size of 18 ratio units. On a 1080 px screen the limit is 720 px. Old-version mode
            // outside new stock detail skips this and relies on the scrolling movement set in
            // setStockInfo.
            UICalculator.setAutoText(mTextStockID, name, (int) UICalculator.getWidth(activity) * 2 / 3, UICalculator.getRatioWidth(activity, 18));
        } else {
            mTextStockID.setText(name);
        }

        try {
            // Each missing time part shows "--", so a fully empty item reads "--:--:--".
            String hour = item.hour == null ? "--" : item.hour;
            String minute = item.minute == null ? "--" : item.minute;
            String second = item.second == null ? "--" : item.second;
            mTextStockTime.setText(String.format("%s:%s:%s", hour, minute, second));
        } catch (Exception e) {
            mTextStockTime.setText("--/-- --:--:--");
        }
    }

    /**
     * Picks the price drawing mode for mItemData and pushes it to diagramNC. Only items with up
     * and down prices can use the saved preference. Without a saved value, markets 03 and 04 and
     * warrants use high-low; 01, 02, and 07 or 08 with a type other than ZZ use up-down;
     * everything else uses high-low.
     */
    private void setPriceType(){
        try {
            if (MarketType.hasUpAndDownPrice(mItemData)) {
                // The saved ordinal is compared only with PRICE_HIGH_LOW. Any other stored number
                // maps to PRICE_UP_DOWN.
                if (sharePreferenceManager != null && sharePreferenceManager.contains("RTdiagram_priceType")) {
                    int type = sharePreferenceManager.getInt("RTdiagram_priceType", priceType.ordinal());
                    if (type == DiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    }
                } else {
                    if (mItemData.marketType.equals("03") ||
                            mItemData.marketType.equals("04") ||
                            MarketType.isWarrantItem(activity, mItemData.type)) {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else if (mItemData.marketType.equals("01") ||
                            mItemData.marketType.equals("02")
                            || ((mItemData.marketType.equals("07") || mItemData.marketType.equals("08")) && !mItemData.type.equals("ZZ"))) {
                        priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                }
            } else {
                // Items without up and down prices always draw high-low.
                priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
            }
        } catch (Exception e) {
            // Any exception, such as a null marketType or type, falls back to high-low.
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        // diagramNC does not exist before onCreateView, so early calls only set the field.
        if (diagramNC != null) {
            diagramNC.setPriceType(priceType);
        }
    }

    /**
     * Acts only in old show mode or old-version mode. It rebinds the stock info views and the
     * previous and next buttons on every call, replacing their click listeners, then fills the
     * name and time.
     */
    private void setStockInfo() {
        if (isShowOldMode() || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            // The info row is shown in portrait outside new stock detail, and hidden in landscape
            // or under new stock detail.
            if (!isNewStockDetail && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                showStockInfo(true);
            } else {
                showStockInfo(false);
            }
            int color = ClassicalUtility.getProductNameColor(mItemData);

            // The views are looked up again by tag each time, so mTextStockID and mTextStockTime
            // always point into the current layout_2.
            mTextStockID = (TextView) layout_2.findViewWithTag("TextStockID");
            mTextStockID.setTextSize(18);
            mTextStockID.setTextColor(color);
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail) {
                mTextStockID.setSingleLine(true);
                mTextStockID.setMovementMethod(new ScrollingMovementMethod());
            }

            mTextStockTime = (TextView) layout_2.findViewWithTag("TextStockTime");
            mTextStockTime.setTextSize(18);

            Button btnPre = (Button) layout_2
                    .findViewById(R.id.btn_prev);
            UICalculator.setAutoText(btnPre,
                    activity.getResources().getString(R.string.menu_header_pre),
                    (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 15), Color.WHITE);
            Button btnNext = (Button) layout_2
                    .findViewById(R.id.btn_next);
            UICalculator.setAutoText(btnNext,
                    activity.getResources().getString(R.string.menu_header_next),
                    (int) UICalculator.getRatioWidth(activity, 78), UICalculator.getRatioWidth(activity, 15), Color.WHITE);

            // The previous and next buttons move through mItemList with wrap-around.
            btnPre.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            btnPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousItem();
                }
            });

            btnNext.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextItem();
                }
            });

            // The buttons appear only in landscape with more than one item, and the time text then
            // sits left of the previous button. Otherwise the buttons are gone and the time aligns
            // to the parent's right edge.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextStockTime.getLayoutParams();
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && mItemList.size() > 1) {
                btnPre.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.LEFT_OF, R.id.btn_prev);
            }else{
                btnPre.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            setCodeAndTime(mItemData);
        }
    }

    /**
     * Toggles orientation. Landscape hides the layout and requests portrait. Portrait sets
     * isRotate and requests landscape, which onConfigurationChanged turns into opening the
     * landscape diagram.
     */
    private void rotateRTD() {
        // In old show mode the bottom menu is shown again on the way back to portrait and hidden
        // on the way to landscape.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layout_2.setVisibility(View.INVISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (isShowOldMode()) {
                ShowBottomMenu(true);
            }
        }else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // isRotate tells onConfigurationChanged that this rotation was requested here, not
            // caused by the device.
            isRotate = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Before rotating, the shared bundle's item is reset to the list entry at its stored
            // position, so the landscape diagram opens on that item.
            Bundle data = Utility.getCompositeData();
            if (data != null) {
                mItemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION,
                        0);
                data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA,
                        mItemList.get(mItemPosition));
            }
            if (isShowOldMode()) {
                ShowBottomMenu(false);
            }
        }
    }

    /**
     * Called before the landscape diagram opens and, in restoreWindow, after the return to
     * portrait. Nothing in this tree says which window state these keep, so they keep none.
     */
    private void saveWindowState() {
    }

    private void restoreWindow() {
    }

    /**
     * Runs when the popup list closes and hands the change to the sliding title, if one exists.
     */
    private void dismissPopupView() {
        if ( slidingView != null ) {
            slidingView.switchSlidingView();
        }
    }

    /**
     * Limits queryRT to landscape, which HANDLER_STOCK_CHANGE relies on before calling
     * refreshData.
     */
    private void CheckDoQueryRT(){
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            queryRT();
        }
    }

    /**
     * Runs after the host activity is created and adjusts the action bar and the parent before
     * data arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Old-version new stock detail in portrait hides the action bar and keeps the inline title
        // unless the window state is 2.
        if( CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION &&
                arguments.getBoolean("NewStockDetail") && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if( title != null ) {
                title.setVisibility(isNewStockDetail && (mWindowState != 2) ? View.VISIBLE : View.GONE);
            }
            getSupportActionBar().hide();
        }

        // A composite Medium window in multiple-window mode reports its FunctionCode to the parent
        // with code 1.
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium")) {
            Intent data = new Intent();
            data.putExtra("FunctionCode", arguments.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, data);
        }
    }

    /**
     * Codes: 100 restores a range index from the data, 101 changes the window state after 200 ms,
     * and 107 acts as a double-click. The single and double behavior request codes are also queued
     * for BehaviorUtility.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, TAG, requestCode);
        }

        // Only the index is restored here; the view and buttons update on the next
        // changeDiagramView or resetRadioStatus.
        if( requestCode == 100 ){
            if (data != null && data.hasExtra("RangeCodeIndex")) {
                mRangeCodeIndex = data.getIntExtra("RangeCodeIndex", 0);
            }
        }else if(requestCode == 101){
            // resultCode carries the new window state. The 200 ms delay lets the parent's change
            // settle before RTD_CHANGE redraws.
            Message msg = new Message();
            msg.what = RTD_CHANGE;
            msg.arg2 = resultCode;

            // 更新單雙線狀態
            mWindowState = resultCode;
            handler.sendMessageDelayed(msg, 200);
        } else if(requestCode == 107) {
            // Treats code 107 exactly like a double-click on the diagram.
            doDoubleClick();
        }
    }

    /**
     * Forces the first range for child and simple windows, then handles the two orientations.
     * Landscape opens a landscape RTDiagram through the function host only if rotateRTD set
     * isRotate. Portrait notifies the target fragment where needed and pops the back stack.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //全螢幕時, 預設只點第一個分時
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && compositeChild) {
            // Same forced-index rules as radioClickListener, applied again because the fragment's
            // window changes with the orientation.
            mRangeCodeIndex = 0;
        }else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW &&
                (arguments.getBoolean("Simple") ||
                        compositeChild)) {
            mRangeCodeIndex = 0;
        }

        // Landscape path. isRotate is cleared before the event so a repeated configuration change
        // does not open a second diagram.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

            if (!compositeChild || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION || CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW )
            {
                if( arguments.getBoolean("Simple")) {
                    return;
                }
                // Opens the diagram with IsCompositeData, the current range index and the
                // classical flag, hosted by the current fragment.
                if (isRotate) {
                    isRotate = false;
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "RTDiagram");
                    Bundle config = new Bundle();
                    config.putBoolean("IsCompositeData", true);
                    config.putInt("RangeCodeIndex", mRangeCodeIndex);
                    if (isDrawClassical) {
                        config.putBoolean("isDrawClassical", isDrawClassical);
                    }
                    data.putBundle("Config", config);
                    saveWindowState();
                    functionHost.doFunctionEvent(data, 1001, functionHost.getCurrentFragment());
                }
            }else if (this.isNewStockDetail && !arguments.getBoolean("Simple")){
                // New stock detail child: the same event, plus NewStockDetail, is hosted by the
                // grandparent fragment, and the bottom menu is disabled first.
                if (isRotate) {
                    isRotate = false;
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "RTDiagram");
                    Bundle config = new Bundle();
                    config.putBoolean("IsCompositeData", true);
                    config.putBoolean("NewStockDetail", true);
                    config.putInt("RangeCodeIndex", mRangeCodeIndex);
                    data.putBundle("Config", config);
                    this.functionHost
                            .setBottomMenuEnable(false);
                    saveWindowState();
                    functionHost.doFunctionEvent(data, 1001, getParentFragment().getParentFragment());
                }
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait path. Multiple-window and old-version modes just pop the back stack, except
            // for Simple windows, which stay.
            isRotate = false;
            restoreWindow();
            // In these modes this fragment is the landscape page, so popping it returns to the
            // portrait screen.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION ) {
                if( arguments.getBoolean("Simple") ) {
                    return;
                }

                getFragmentManager().popBackStack();
                return;
            }

            // The target fragment learns which function closed. Outside new stock detail it also
            // receives the range index and then a second call with code 200.
            if (getTargetFragment() != null) {
                if( isNewStockDetail ) {
                    Intent data = new Intent();
                    data.putExtra("FUNCTION_CODE", "RTDiagram");
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 0, data);
                } else {
                    Intent data = new Intent();
                    data.putExtra("RangeCodeIndex", mRangeCodeIndex);
                    data.putExtra("FUNCTION_CODE", "RTDiagram");
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 0, data);

                    Intent data2 = new Intent();
                    data2.putExtra("FUNCTION_CODE", "RTDiagram");
                    try {
                        getTargetFragment().onActivityResult(200,
                                0, data2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // IllegalStateException from popBackStack is ignored.
            try{
                getFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Chooses where the item comes from. Composite fragments copy it from the shared bundle.
     * Standalone ones use the shared bundle when IsCompositeData is set, otherwise the "stkItem"
     * argument, or the saved state on re-creation. Saved minute and chart data are restored when
     * present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mItemData starts as an empty item so later copies have a target even when a source is
        // missing.
        mItemData = new STKItem();

        // The composite path reads the shared bundle. An exception there is printed and leaves
        // mItemList null.
        if (isComposite) {
            try {
                Bundle data = Utility.getCompositeData();
                STKItemUtility.copyItem(mItemData, (STKItem) data
                        .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
                mItemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                // clone gives this fragment its own list, though the STKItem objects inside are
                // still shared with the bundle's list.
                mItemList = (ArrayList<STKItem>) data
                        .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST)
                        .clone();

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Composite fragments read VolumeTypeOut from the arguments.
            VolumeTypeOut = arguments.getBoolean("VolumeTypeOut");
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("NcData")) {
                    ncData = savedInstanceState.getParcelable("NcData");
                }
                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);

                if (savedInstanceState.containsKey("ChartData")) {
                    chartData = savedInstanceState.getParcelable("ChartData");
                }
            } else {
                isOddLotView = arguments.getBoolean("IsOddLotView", false);
            }

        } else {

            if (savedInstanceState == null) {

                // A standalone diagram opened from a composite screen, such as the landscape view,
                // shares the composite item and list.
                if (arguments.getBoolean("IsCompositeData")) {
                    try {
                        Bundle data = Utility.getCompositeData();
                        STKItemUtility.copyItem(mItemData,
                                (STKItem) data
                                        .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
                        mItemPosition = data
                                .getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                        mItemList = (ArrayList<STKItem>) data
                                .getParcelableArrayList(
                                        AppInfoKey.COMPOSITE_ITEM_LIST).clone();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A standalone diagram opened with a single item has no list and takes its
                    // IsClickName flag from the arguments.
                    STKItemUtility.copyItem(mItemData,
                            (STKItem) arguments.getParcelable("stkItem"));

                    isClickName = arguments.getBoolean("IsClickName");
                }

                isOddLotView = arguments.getBoolean("IsOddLotView", false);
            } else {
                // On re-creation the saved item object is used directly instead of being copied.
                mItemData = savedInstanceState.getParcelable("stkItem");
                mItemPosition = savedInstanceState.getInt("ItemPosition");
                mItemList = savedInstanceState.getParcelableArrayList("ItemSet");
                if (savedInstanceState.containsKey("NcData")) {
                    ncData = savedInstanceState.getParcelable("NcData");
                }
                if (savedInstanceState.containsKey("ChartData")) {
                    chartData = savedInstanceState.getParcelable("ChartData");
                }

                isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
            }
        }

        // isDrawClassical always comes from the arguments, whichever branch ran above.
        isDrawClassical = arguments.getBoolean("isDrawClassical");

        if (savedInstanceState != null) {
            isRotate = savedInstanceState.getBoolean("Rotate");
        }

        // The arrows for the action bar title toggle are 15 by 10 ratio units.
        drawableUp = activity.getResources().getDrawable(R.drawable.btn_more_up_v3);
        drawableUp.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 10));

        drawableDown = activity.getResources().getDrawable(R.drawable.btn_more_down_v3);
        drawableDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 10));

        isNewStockDetail = arguments.getBoolean("NewStockDetail");
    }

    /**
     * Holds the name view of a recycled popup row so it is not looked up again.
     */
    private class ViewHolderPopup {
        DratetoTextView nameText;
    }

    /**
     * Lists mItemList in the popup. An empty or missing list gives zero rows.
     */
    private class PopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mItemList == null ? null : mItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolderPopup holder;
            if (view == null) {
                holder = new ViewHolderPopup();
                view = activity.getLayoutInflater().inflate(
                        R.layout.list_stock_detail_popup, parent, false);
                holder.nameText = (DratetoTextView) view
                        .findViewWithTag("TextName");
                holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setStkItemKey("NAME");
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(activity, 48));
                view.setLayoutParams(params);

                view.setTag(holder);
            } else {
                holder = (ViewHolderPopup) view.getTag();
            }
            // The current item's row is yellow and every other row is white, so the adapter must
            // be notified when mItemPosition changes.
            holder.nameText.setTextColor(position == mItemPosition ? Color.YELLOW : Color.WHITE);
            STKItem item = (STKItem) getItem(position);
            // A row shows the code when the name is missing or the market type is 11, 12 or 13,
            // and the name otherwise. Any exception also falls back to the code.
            try {
                if (item != null && item.name != null) {
                    if (((STKItem) getItem(position)).marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
                        holder.nameText.setStkItemKey("CODE");
                    } else {
                        holder.nameText.setStkItemKey("NAME");
                    }
                } else {
                    holder.nameText.setStkItemKey("CODE");
                }
            } catch (Exception e) {
                holder.nameText.setStkItemKey("CODE");
            }
            holder.nameText.setSTKItem(item);
            holder.nameText.invalidate();

            return view;
        }

    }

    /**
     * Shows or hides the old-style stock info row, if the current layout has one.
     */
    private void showStockInfo(boolean isShow) {
        layout_stock_info = layout_2.findViewById(R.id.view_stock_info);
        if (layout_stock_info != null) {
            if (isShow) {
                layout_stock_info.setVisibility(View.VISIBLE);
            } else {
                layout_stock_info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the whole view. It reloads the item, chooses the range index, inflates the title or
     * action bar, creates the three diagram widgets and the range buttons, sets volume layouts for
     * the window mode, and starts with empty data. Data queries start later, from onResume,
     * refreshData or handleNetworkStatus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Composite fragments reload the item on every view creation, so an item chosen elsewhere
        // while the view was gone is picked up.
        if (isComposite) {
            try {
                Bundle data = Utility.getCompositeData();
                mItemData = new STKItem();
                STKItemUtility.copyItem(mItemData, (STKItem) data
                        .getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
                mItemPosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                mItemList = (ArrayList<STKItem>) data
                        .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST).clone();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Price-type preferences are read through this manager in setPriceType and below.
        sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();

        // Standalone fragments mark themselves active here.
        if (!isComposite) {
            isActive = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        if (!isComposite) {
            functionHost.switchDelayHint(CommonInfo
                    .isDelayItem(mItemData));
        }

        // Only composite double-window fragments follow global window changes. Children do not
        // receive WINDOW_TOUCH.
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

            AppInfo.observer.registerObserver(observer,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            if(!compositeChild){
                AppInfo.observer.registerObserver(observer,
                        EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // New stock detail uses its own stored RTD status as the window state.
        if(isNewStockDetail) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);
        }

        // Both properties must list the same number of entries, because button j shows
        // rangeName[j] for rangeCode[j].
        rangeCode = getSystemProperties(activity).getProperty("RTDIAGRAM_RANGE_CODE").split(",");
        rangeName = getSystemProperties(activity).getProperty("RTDIAGRAM_RANGE_NAME").split(",");

        // Double-window composite: children and state 2 use the first range; otherwise the global
        // stored index is used, or 0 is stored when none exists.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite) {
            if(compositeChild){
                mRangeCodeIndex = 0;
            } else if( mWindowState== 2  ) {
                mRangeCodeIndex = 0;
            } else {
                if (AppInfo.info
                        .containsKey(AppInfoKey.RTDIAGRAM_RANGE_INDEX)) {
                    if (isComposite && compositeChild) {
                        mRangeCodeIndex = 0;
                    } else {
                        mRangeCodeIndex = AppInfo.info.getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
                    }
                } else {
                    mRangeCodeIndex = 0;
                    AppInfo.info.putInt(
                            AppInfoKey.RTDIAGRAM_RANGE_INDEX,
                            0);
                }

                // 點線圖時，要記住前次的 index
                if (!isComposite) {
                    mRangeCodeIndex = savedInstanceState == null ? arguments
                            .getInt("RangeCodeIndex") : savedInstanceState
                            .getInt("RangeCodeIndex");
                }

            }
        } else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && (arguments.getBoolean("Simple") || compositeChild)){
            // Simple or child windows in multiple-window mode always start on the first range.
            mRangeCodeIndex = 0;
        } else{
            // Other modes use the stored global index, except composite children outside new stock
            // detail. A standalone diagram then takes the index from its arguments or saved state,
            // and in old-version mode stores it back globally.
            if (AppInfo.info.containsKey(AppInfoKey.RTDIAGRAM_RANGE_INDEX)) {
                if (isComposite && compositeChild && !isNewStockDetail) {
                    mRangeCodeIndex = 0;
                } else {
                    mRangeCodeIndex = AppInfo.info.getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
                }
            } else {
                mRangeCodeIndex = 0;
                AppInfo.info.putInt(
                        AppInfoKey.RTDIAGRAM_RANGE_INDEX,
                        0);
            }

            // 點線圖時，要記住前次的 index
            if (!isComposite) {
                if (savedInstanceState == null) {
                    mRangeCodeIndex = arguments.getInt("RangeCodeIndex");
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                        AppInfo.info
                                .putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX,
                                        mRangeCodeIndex);
                    }
                } else {
                    mRangeCodeIndex = savedInstanceState.getInt("RangeCodeIndex");
                }
            }
        }

        // 初始化不支援商品
        if (mNotSupportSet == null) {
            // Built once per fragment instance from the RT_NOT_SUPPORT property. An empty property
            // leaves the set empty, so every item passes the support check.
            mNotSupportSet = new HashSet<String>();
            String config = getSystemProperties(activity).getProperty("RT_NOT_SUPPORT", "");
            if (config.length() > 0) {
                String notSupport[] = config.split(",");
                Collections
                        .addAll(mNotSupportSet, notSupport);
            }
        }

        // Multiple-window mode uses the stage3 layout; the view ids used below must exist in both
        // layouts.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            layout_2 = inflater.inflate(
                    R.layout.fragment_rt_diagram_stage3, container, false);
        } else {
            layout_2 = inflater.inflate(
                    R.layout.fragment_rt_diagram, container, false);
        }

        if (CommonUtility.isLayoutResponseDebug(activity))
        {
            CommonUtility.showLayoutResponseTime((compositeChild ? TAG + "Child" : TAG), layout_2);
        }

        // Horizontal strip of stock cards. It is added to layout_2 further below and toggled from
        // the action bar title.
        horizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.layout_top_item_stage3, container, false);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            layout_2.setBackgroundColor(Color.TRANSPARENT);
        }

        progressBar = (RelativeLayout) layout_2
                .findViewWithTag("ProgressBar");
        viewNotSupport = (RelativeLayout) layout_2
                .findViewWithTag("ViewNotSupport");

        // The inline title is 30 ratio units high.
        title = layout_2.findViewById(R.id.view_line_title);
        title.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)UICalculator.getRatioWidth(activity, 30)));

        // Composite title visibility: new stock detail children show it only in state 0, other
        // children hide it, multiple-window Simple windows hide it, and double-window parents hide
        // it in state 2.
        if (isComposite) {
            if (compositeChild) {
                if (isNewStockDetail) {
                    mWindowState = AppInfo.info.getInt(AppInfoKey.RTD_STATUS);
                    title.setVisibility(isNewStockDetail && mWindowState == 0 ? View.VISIBLE : View.GONE);
                } else {
                    title.setVisibility(View.GONE);
                }
            } else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                if (arguments.getBoolean("Simple")) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setVisibility(View.VISIBLE);
                }
            } else {
                title.setVisibility(mWindowState != 2 ? View.VISIBLE : View.GONE);
            }
        } else {
            // Standalone fragments hide the inline title and replace `title` with a custom action
            // bar view. The rotate button and range group below are then looked up in that action
            // bar view.
            title.setVisibility(View.GONE);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setBackgroundDrawable(null);
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                title = inflater.inflate(R.layout.actionbar_rt_diagram_stage3, container, false);
            } else {
                title = inflater.inflate(R.layout.actionbar_rt_diagram, container, false);
            }

            // The custom view must be set before show() so the action bar appears with the
            // diagram's controls.
            getSupportActionBar().setCustomView(title);
            getSupportActionBar().show();

            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                actionbarText = (TextView) title.findViewById(R.id.text);
                actionbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_name_text_size));
                actionbarText.setCompoundDrawables(null, null, drawableDown, null);
                actionbarText.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(activity, 10));
                actionbarText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the card strip. When it opens, the strip scrolls to the current
                        // card; each card is a quarter of the screen height wide, so with a 1920
                        // px height item 3 scrolls to 1440 px.
                        isClickName = !isClickName;
                        if (isClickName) {
                            actionbarText.setTextColor(-16732417);
                            actionbarText.setCompoundDrawables(null, null, drawableUp, null);
                            // This offset uses the same quarter-height card width that
                            // setCardWidth sets below.
                            horizontalScrollView.scrollTo((int)(mItemPosition * UICalculator.getHeight(activity) / 4), 0);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        } else {
                            horizontalScrollView.setVisibility(View.GONE);
                            actionbarText.setCompoundDrawables(null, null, drawableDown, null);
                            actionbarText.setTextColor(Color.WHITE);
                        }
                    }
                });

                Button button = (Button) title.findViewById(R.id.left);
                button.setBackgroundResource(R.drawable.btn_back_2);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            layout_2.setVisibility(View.INVISIBLE);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
            } else {
                // Non-multiple-window modes use a sliding title that steps through items and opens
                // the popup list.
                slidingView = (SlidingView)title.findViewWithTag("SlidingView");
                // Sliding is enabled only for more than one item. mItemList must be non-null here.
                slidingView.setEnableSliding(mItemList.size() > 1);
                slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
                    @Override
                    public void onPreviousItem() {
                        previousItem();
                    }

                    @Override
                    public void onNextItem() {
                        nextItem();
                    }

                    @Override
                    public void clickName(boolean isShow) {
                        if (isShow) {
                            handler.sendEmptyMessage(HANDLER_SHOW_POPUP_WINDOW);
                        } else {
                            popupWindow.dismiss();
                        }
                    }

                });
            }

            setTitleName();
            adapterPopup = new PopupAdapter();
        }


        imageRotate = (ImageView) title.findViewById(R.id.image_rotate);
        radioGroupLayout = (LinearLayout) title
                .findViewById(R.id.radio_group_range);

        ((TextView) viewNotSupport.findViewWithTag("Text"))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));

        // The minute diagram is created in code, not from the layout, and added to layout_2 below.
        diagramNC = new DiagramNC(activity);
        // Max and min marks are shown unless SHOW_DIAGRAM_MAX_MIN is set to something other than
        // "Y".
        boolean showMaxMin = getSystemProperties(activity).getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y");
        diagramNC.setShowMaxMin(showMaxMin);
        diagramNC.setContentDescription("RTDiagramChart");
        diagramNC.setLineWidth(UICalculator.getRatioWidth(activity, 1));

        if (mItemData != null) {
            diagramNC.setIsDrawClassical(isDrawClassical);
            diagramNC.setItem(mItemData);
        }

        // Restored minute data is reused only when it belongs to the current item.
        if (ncData != null && mItemData != null && mItemData.code.equals(ncData.itemCode)) {
            diagramNC.setNCData(ncData);
        }

        // Same price-type rules as setPriceType, applied before diagramNC has its click handlers.
        try {
            if (MarketType.hasUpAndDownPrice(mItemData)) {
                if (sharePreferenceManager != null && sharePreferenceManager.contains("RTdiagram_priceType")) {
                    int type = sharePreferenceManager.getInt("RTdiagram_priceType", priceType.ordinal());
                    if (type == DiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    }
                } else {
                    if (mItemData.marketType.equals("03") ||
                            mItemData.marketType.equals("04") ||
                            MarketType.isWarrantItem(activity, mItemData.type)) {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    } else if (mItemData.marketType.equals("01") ||
                            mItemData.marketType.equals("02") ||
                            ((mItemData.marketType.equals("07") || mItemData.marketType.equals("08")) && !mItemData.type.equals("ZZ"))) {
                        priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                    } else {
                        priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                    }
                }
            } else {
                priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
            }
        } catch (Exception e) {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        diagramNC.setPriceType(priceType);

        diagramNC.setTextSize(UICalculator.getRatioWidth(
                activity, 12));
        diagramNC.setEmptyTextSize(UICalculator.getRatioWidth(
                activity, 16));

        // Click handling depends on the mode. Composite old-version screens outside new stock
        // detail rotate on a single click. Other composite screens switch windows on a double
        // click, pass drag state to the container, and save the price type on a single click.
        if (isComposite) {
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isNewStockDetail){
                // A single click rotates only when no price line is open, so a tap that closes the
                // price line does not also rotate.
                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                    @Override
                    public void onClick() {
                        if(diagramNC.isPriceLneOpen()){
                            return;
                        }
                        diagramNC.setIsDrawClassical(isDrawClassical);
                        rotateRTD();
                    }
                });
            } else {
                // Double-click and drag notifications lead to doDoubleClick and doViewMove.
                diagramNC.setOnDoubleClick(new DiagramNC.OnDoubleClick() {
                    @Override
                    public void onClick() {
                        doDoubleClick();
                    }
                });
                diagramNC.setOnViewMove(new DiagramNC.OnViewMove() {
                    @Override
                    public void onMove(boolean isDown) {
                        doViewMove(isDown);
                    }
                });
                // After a single click, whatever price type the diagram now holds is saved for
                // items with up and down prices, so later items and setSTKItem read it back.
                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                    @Override
                    public void onClick() {
                        try {
                            if (MarketType.hasUpAndDownPrice(mItemData)) {
                                priceType = diagramNC.getPriceType();
                                SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                                sharePreferenceManager.loadPreference();
                                sharePreferenceManager.putInt("RTdiagram_priceType", priceType.ordinal());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // The standalone landscape diagram in old-version mode returns to portrait on a single
            // click, unless under new stock detail or while a price line is open.
            if( CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION &&
                    activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                    @Override
                    public void onClick() {
                        if (isNewStockDetail || diagramNC.isPriceLneOpen()) {
                            return;
                        }

                        rotateRTD();
                    }
                });
            } else {
                diagramNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                    @Override
                    public void onClick() {
                        try {
                            if (MarketType.hasUpAndDownPrice(mItemData)) {
                                priceType = diagramNC.getPriceType();
                                SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                                sharePreferenceManager.loadPreference();
                                sharePreferenceManager.putInt("RTdiagram_priceType", priceType.ordinal());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Hidden until changeDiagramView selects a CHART2 range.
        diagramChart = new DiagramChart(activity);
        diagramChart.setVisibility(View.GONE);
        if(mItemData != null) {
            diagramChart.setItem(mItemData);
        }
        if(chartData != null)
        {
            diagramChart.setChartData(chartData);
        }
        diagramChart.setTextSize(UICalculator.getRatioWidth(activity, 12));
        diagramChart.setEmptyTextSize(UICalculator.getRatioWidth(activity, 16));
        diagramChart.setLineWidth(UICalculator.getRatioWidth(activity, 1));
        // Composite single-window children put volume inside and parents put it outside.
        // Double-window and new stock detail charts switch windows on double-click. Other
        // composite screens put volume outside.
        if (isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                if(compositeChild){
                    diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                } else {
                    diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                }
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || isNewStockDetail){
                diagramChart.setOnDoubleClick(new DiagramChart.OnDoubleClick() {
                    @Override
                    public void onClick() {
                        doDoubleClick();
                    }
                });
            } else {
                diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
            }
        }

        // The trend view receives its data through Utility.setDiagramAA5Dtrend in
        // AA5DtrendCallback.
        diagramAA5Dtrend = new DiagramAA5Dtrend(activity);
        diagramAA5Dtrend.setLineWidth(UICalculator.getRatioWidth(activity, 1));
        diagramAA5Dtrend.setTextSize(UICalculator.getRatioWidth(activity, 12));
        diagramAA5Dtrend.setItem(mItemData);
        // Gestures on the trend view. A long press blocks the container's scrolling while held and
        // frees it when released. A click frees it again unless a query price line is shown.
        diagramAA5Dtrend.setOnGestureEvent(new DiagramBase.GestureEvent() {

            @Override
            public void onMove() {

            }

            @Override
            public void onLongClick(boolean off) {

                // Single-window new-one mode sends a notification without FRAME; other modes
                // address it by FRAME when that argument exists.
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putBoolean("IsScroll", !off);
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
                    return;
                }

                // The notification is sent only when this fragment was given a FRAME name.
                String fragmentName = arguments.getString("FRAME");
                if (fragmentName != null) {
                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putString("FRAME", fragmentName);
                    notificationBundle.putBoolean("IsScroll", !off);
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
                }

            }

            @Override
            public void onDoubleClick() {
                doDoubleClick();
            }

            @Override
            public void onClick() {
                // While the price line is shown, a click leaves the scrolling state alone.
                if(diagramAA5Dtrend.isShowQueryPriceLine()) {
                    return;
                }
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putBoolean("IsScroll", true);
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
                    return;
                }

                String fragmentName = arguments.getString("FRAME");
                if (fragmentName != null) {
                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putString("FRAME", fragmentName);
                    notificationBundle.putBoolean("IsScroll", true);
                    AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, notificationBundle, null);
                }
            }
        });
        // Provides the values shown on the trend view's price line for the touched point.
        diagramAA5Dtrend.setOnQueryPriceLine(new DiagramBase.IDiagramData() {

            @Override
            public Bundle getData(DiagramObject obj) {

                // Without parsed trend ticks there is nothing to show, so null is returned.
                if (obj != null && aa5Dtrend != null && aa5Dtrend.tick != null) {

                    DiagramAA5DtrendObject object = (DiagramAA5DtrendObject) obj;
                    // Linear search for the tick whose time equals the touched object's tradeTime;
                    // the first match fills the bundle.
                    for (int i = 0; i < aa5Dtrend.tick.length; i++) {
                        AA5DtrendItem objectAA5Dtrend = aa5Dtrend.tick[i];
                        if (objectAA5Dtrend.time.equals(object.tradeTime)) {

                            // The same bundle is cleared and refilled on each match instead of
                            // being allocated per touch.
                            if (queryLine == null) {
                                queryLine = new Bundle();
                            } else {
                                queryLine.clear();
                            }

                            queryLine.putString("TIME", objectAA5Dtrend.timeFormat);

                            queryLine.putString("PRICE_CLOSE", objectAA5Dtrend.close);
                            queryLine.putString("PRICE_HIGH", objectAA5Dtrend.high);
                            queryLine.putString("PRICE_LOW", objectAA5Dtrend.low);

                            String volume = FinanceFormat.formatVolume(activity,
                                    mItemData.marketType, objectAA5Dtrend.volume);
                            queryLine.putString("VOLUME", volume);
                            queryLine.putString("DATE", objectAA5Dtrend.dayFormat);
                            queryLine.putString("RANGE", objectAA5Dtrend.range);
                            break;
                        }
                    }

                    // With no matching tick, the bundle from the previous match is returned, or
                    // null if there has never been one.
                    return queryLine;
                }

                return null;
            }
        });
        // The standalone landscape view shows range labels when the IsShowRange resource is true
        // or SHOW_DIAGRAM_RANGE is "Y". The trend view always shows them here.
        if (!isComposite && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            boolean isshowRangeRes = activity.getResources().getBoolean(R.bool.IsShowRange);
            diagramNC.setShowRange(isshowRangeRes
                    || getSystemProperties(activity)
                    .getProperty("SHOW_DIAGRAM_RANGE", "N")
                    .equals("Y"));
            diagramChart.setShowRange(isshowRangeRes
                    || getSystemProperties(activity)
                    .getProperty("SHOW_DIAGRAM_RANGE", "N")
                    .equals("Y"));
            diagramAA5Dtrend.setShowRange(true);
        }

        // The card strip goes below the title in newer modes and below the stock info row in old
        // show or old-version mode.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(!isShowOldMode() && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
            param.addRule(RelativeLayout.BELOW, R.id.view_line_title);
        } else {
            param.addRule(RelativeLayout.BELOW, R.id.view_stock_info);
        }

        // The cards are bound to the whole item list, which may be null when no list was supplied.
        stockCardView = (StockCardView)horizontalScrollView.findViewById(R.id.stock_card_view);
        stockCardView.setStkItem(mItemList);
        stockCardView.setTextSizeName(UICalculator.getRatioWidth(activity,14));
        stockCardView.setTextSizePrice(UICalculator.getRatioWidth(activity,18));
        stockCardView.setCardWidth((int)(UICalculator.getHeight(activity) / 4));
        // Selecting a card follows the same steps as previousItem and nextItem, but does not
        // recompute the price type.
        stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                if (mItemPosition != position) {
                    mItemPosition = position;
                    Bundle data = Utility.getCompositeData();
                    if (data != null) {
                        data.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
                    }

                    mItemData = mItemList.get(mItemPosition);

                    if (data != null) {
                        data.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, mItemData);
                    }

                    setTitleName();
                    setStockInfo();
                    canUseTimer = false;
                    hasPush = false;
                    adapterPopup.notifyDataSetChanged();
                    handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
                }
            }
        });
        ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) stockCardView.getLayoutParams();
        // The strip is as wide as all cards together. For example, 6 items on a 1920 px high
        // screen gives 6 × 480 = 2880 px. A null list gives width 0.
        cardParams.width = (int) ((mItemList == null ? 0 : mItemList.size()) * UICalculator.getHeight(activity) / 4);
        cardParams.height = (int) UICalculator.getRatioWidth(activity, 56);
        stockCardView.setLayoutParams(cardParams);
        stockCardView.invalidate();

        ((RelativeLayout) layout_2).addView(horizontalScrollView, param);

        // The three diagrams share the same place below layout_top_item; changeDiagramView shows
        // one at a time.
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.BELOW, R.id.layout_top_item);
        ((RelativeLayout) layout_2).addView(diagramNC, param);

        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.BELOW, R.id.layout_top_item);
        ((RelativeLayout) layout_2).addView(diagramChart, param);

        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.BELOW, R.id.layout_top_item);
        ((RelativeLayout) layout_2).addView(diagramAA5Dtrend, param);

        // The rotate button is 25 ratio units square, or 50 wide in multiple-window mode.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageRotate
                .getLayoutParams();
        params.width = (int) UICalculator.getRatioWidth(activity, 25);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            params.width = (int) UICalculator.getRatioWidth(activity, 50);
        }
        params.height = (int) UICalculator.getRatioWidth(activity, 25);
        params.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
        params.bottomMargin = (int) UICalculator.getRatioWidth(activity, 2);
        params.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
        imageRotate.setLayoutParams(params);
        imageRotate.setContentDescription("RotateBtn");
        imageRotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                rotateRTD();
            }
        });

        // Margins around the range button group are 2 ratio units, and the right margin is 5 px in
        // multiple-window mode.
        params = (RelativeLayout.LayoutParams) radioGroupLayout.getLayoutParams();
        params.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
        params.bottomMargin = (int) UICalculator.getRatioWidth(activity, 2);
        params.leftMargin = (int) UICalculator.getRatioWidth(activity, 2);
        params.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            params.rightMargin = 5;
        }
        radioGroupLayout.setLayoutParams(params);

        // 可用寬度
        float fAvailWidth = UICalculator.getWidth(activity) - activity.getResources().getDisplayMetrics().density * 210 - UICalculator.getRatioWidth(activity, imageRotate.getLayoutParams().width);

        // 算出平均寬度
        int fItemWidth = rangeCode.length > 0 ? (int) (fAvailWidth / rangeCode.length) : LayoutParams.WRAP_CONTENT;

        // Initial button width is the screen width minus 210 dp and the rotate width, shared
        // evenly. For example, 400 px available over 4 codes gives 100 px each. resetLayout later
        // sets the text fit from mWidth.
        for (int j = 0; j < rangeCode.length; j++) {
            Button radioItem = (Button) inflater.inflate(R.layout.radio_button,
                    radioGroupLayout, false);
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) radioItem
                    .getLayoutParams();
            // Multiple-window mode uses the stage3 button style with a 1-unit right gap, and sets
            // the group's height to 25 ratio units.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                radioItem = (Button) inflater.inflate(R.layout.radio_button_stage3,
                        radioGroupLayout, false);

                params.height = (int)UICalculator.getRatioWidth(activity, 25);
                itemParams.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);
            }
            itemParams.width = fItemWidth;
            // The id is the range index, which radioClickListener uses as the selected index.
            radioItem.setId(j);
            radioItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, isComposite ? 12 : 14));
            radioItem.setGravity(Gravity.CENTER);
            radioItem.setText(rangeName[j]);
            radioItem.setContentDescription(rangeName[j]);
            // The AA5Dtrend button gets a distinct text colour; all others are white.
            if (rangeCode[j].equals("AA5Dtrend")) {
                radioItem.setTextColor(0xFFF8E71C);
            } else {
                radioItem.setTextColor(Color.WHITE);
            }

            // Buttons respond to clicks in single-window mode, in non-child windows and under new
            // stock detail. Elsewhere they only show the selection.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || !compositeChild || isNewStockDetail) {
                radioItem.setOnClickListener(radioClickListener);
            }

            // The selected button gets the gray shape and the others the normal radio background,
            // in the stage3 or regular style.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if(j == mRangeCodeIndex) {
                    radioItem.setBackgroundResource(R.drawable.shape_gray_stage3);
                }else {
                    radioItem.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
                }
            }else {
                if(j == mRangeCodeIndex) {
                    radioItem.setBackgroundResource(R.drawable.shape_gray);
                }else {
                    radioItem.setBackgroundResource(R.drawable.bg_btn_radio);
                }
            }

            radioGroupLayout.addView(radioItem, itemParams);
        }

        // A composite parent needs its real width, so it waits for the first global layout.
        // Standalone and child fragments compute the width right away.
        if (isComposite && !compositeChild) {
            if (mWidth == 0) {
                layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the width is taken
                        // once per view, and resetLayout runs through the handler on the main
                        // thread.
                        layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mWidth = layout_2.getWidth();
                        handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
                    }
                });
            } else {
                resetLayout();
            }
        } else {
            // Computed width: half the screen plus 31 ratio units, or the full screen in old show
            // mode in portrait.
            if (isShowOldMode()) {
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mWidth = (int) UICalculator.getWidth(activity) / 2 + (int) UICalculator.getRatioWidth(activity, 31);
                } else {
                    mWidth = (int) UICalculator.getWidth(activity);
                }
            } else {
                mWidth = (int) UICalculator.getWidth(activity) / 2 + (int) UICalculator.getRatioWidth(activity, 31);
            }

            resetLayout();
        }

        // Children draw two price ranges. VolumeTypeOut forces volume outside. New stock detail in
        // state 0 also puts it outside, with no chart period. Other children put volume inside and
        // show the period only in state 2.
        if (compositeChild) {
            diagramNC.setPriceRangeCount(2);
            if(VolumeTypeOut){
                diagramNC.setVolumeType(VolumeType.VOLUME_OUT);
            }else if(mWindowState == 0 && isNewStockDetail) {
                diagramNC.setVolumeType(VolumeType.VOLUME_OUT);
                diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                diagramChart.setShowPeriod(false);
            } else {
                diagramNC.setVolumeType(VolumeType.VOLUME_IN);
                diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
                diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
            }
        } else {
            // Non-child volume layout: multiple-window Simple puts it inside and other
            // multiple-window screens outside. Single-window mode uses two ranges with volume
            // outside. Other modes follow mWindowState as in HANDLER_WINDOW_CHANGE.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (arguments.getBoolean("Simple")) {
                    diagramNC.setVolumeType(VolumeType.VOLUME_IN);
                } else {
                    diagramNC.setVolumeType(VolumeType.VOLUME_OUT);
                    diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
                    diagramChart.setShowPeriod(false);
                }
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW){
                diagramNC.setPriceRangeCount(2);
                diagramNC.setVolumeType(VolumeType.VOLUME_OUT);
                diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
            } else {
                diagramNC.setPriceRangeCount(mWindowState == 2 ? 1 : 2);
                diagramNC.setVolumeType(mWindowState == 2 ? VolumeType.VOLUME_IN
                        : VolumeType.VOLUME_OUT);
                diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
                diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
            }
        }

        // The diagrams start empty; data arrives through queryRT, refreshData or the stock-change
        // message.
        diagramNC.setNCData(null);
        diagramChart.setChartData(null);
        changeDiagramView();
        resetRadioStatus();

        return layout_2;
    }

    /**
     * Fits each range button's text into an equal share of mWidth, reattaches click listeners,
     * reapplies the forced index for child and simple windows, and refreshes the highlight.
     */
    private void resetLayout()
    {
        if (radioGroupLayout.getChildCount() > 0) {
            // The share is (mWidth minus 25 ratio units) divided by the button count, or minus 62
            // in multiple-window mode. For example, mWidth 600 px with 25 units equal to 40 px and
            // 4 buttons gives 140 px each.
            realWidth = (int) ((mWidth - UICalculator.getRatioWidth(activity,25)) / radioGroupLayout.getChildCount());
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                realWidth = (int) ((mWidth - UICalculator.getRatioWidth(activity,62)) / radioGroupLayout.getChildCount());
            }
            for (int j = 0; j < radioGroupLayout.getChildCount(); j++) {

                Button radioItem = (Button) radioGroupLayout.getChildAt(j);
                UICalculator.setAutoText(radioItem, rangeName[j], realWidth, UICalculator.getRatioWidth(activity, isComposite ? 12 : 14));

                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW || !compositeChild) {
                    radioItem.setOnClickListener(radioClickListener);
                }
            }

            changeDiagramView();
        }

        // Double-window children and multiple-window simple or child windows are held on the first
        // range after every layout pass.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            if(compositeChild){
                mRangeCodeIndex = 0;
            }
        }else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && (arguments.getBoolean("Simple") || compositeChild)) {
            mRangeCodeIndex = 0;
        }

        resetRadioStatus();
    }

    /**
     * Repaints each button's background so only the one at mRangeCodeIndex looks selected.
     */
    private void resetRadioStatus(){
        int count;
        if((count= radioGroupLayout.getChildCount()) > 0){
            for (int j = 0; j < count; j++) {
                Button radioItem = (Button) radioGroupLayout.getChildAt(j);
                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    if (j == mRangeCodeIndex) {
                        radioItem.setBackgroundResource(R.drawable.shape_gray_stage3);
                    } else {
                        radioItem.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
                    }
                } else {
                    if (j == mRangeCodeIndex) {
                        radioItem.setBackgroundResource(R.drawable.shape_gray);
                    } else {
                        radioItem.setBackgroundResource(R.drawable.bg_btn_radio);
                    }
                }
            }
        }

    }
    /**
     * Stops everything tied to the view: the window observers, push updates, the chart callback
     * reference, the NCEX polling loop and the AA5Dtrend requery.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isComposite) {
            AppInfo.observer.removeObserver(observer,EnumSet.ObserverType.WINDOW_CHANGE);
            if(!compositeChild){
                AppInfo.observer.removeObserver(observer, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        }

        // Push updates would otherwise keep touching views that no longer exist.
        NetworkManager.getInstance().removeObserver(push);

        // Dropping the reference releases the chart callback held by this fragment.
        queryChart = null;
        if (timeHandler.hasMessages(0)) {
            timeHandler.removeMessages(0);
        }
        timeHandler.removeCallbacksAndMessages(null);
        // Without this, a pending 4-minute requery would send after the view is gone.
        handler.removeMessages(HANDLER_QUERY_AA5DTREND);
    }

    /**
     * In landscape, Back is consumed and HANDLER_BACK returns to portrait after 300 ms. In
     * portrait the base class decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                handler.sendEmptyMessageDelayed(HANDLER_BACK, 300);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing only marks the fragment as backgrounded and pauses video. NCEX ticks keep running
     * but do not send.
     */
    @Override
    public void onPause() {
        super.onPause();

        isInBackground = true;
        VideoUtility.getInstance().VideoOnResume(false);
    }

    /**
     * Refreshes the stock info row, creates the popup list once, re-queries standalone diagrams if
     * their quote server is connected, and tells the parent about the odd-lot view with code 105.
     */
    @Override
    public void onResume() {
        super.onResume();

        isInBackground = false;
        setStockInfo();

        // The popup is created only on the first resume and then reused; adapterPopup must already
        // exist from onCreateView.
        if (popupWindow == null ) {
            popupWindow = new ListPopupWindow(activity);
            popupWindow.setAdapter(adapterPopup);
            popupWindow.setModal(true);
            popupWindow
                    .setOnItemClickListener(itemClickListener);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopupView();
                }
            });
            ColorDrawable cd = new ColorDrawable(0xF0505050);
            popupWindow.setBackgroundDrawable(cd);
        }

        // Composite fragments get their data from refreshData and stock changes instead of a
        // resume query.
        if (!isComposite) {
            if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerName(mItemData.code,true))) {
                queryRT();
            }
        }

        VideoUtility.getInstance().VideoOnResume(true);

        // The parent learns this is the odd-lot view each time the fragment resumes.
        if(isOddLotView){
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    /**
     * Composite fragments rebuild their item from the shared bundle, so they save only
     * VolumeTypeOut. Standalone fragments save their range, item, list, and any minute or chart
     * data. Both save the click, rotation and odd-lot flags.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads composite VolumeTypeOut from arguments, not from this saved value.
        if(isComposite) {
            outState.putBoolean("VolumeTypeOut", VolumeTypeOut);
        } else {
            outState.putInt("RangeCodeIndex", mRangeCodeIndex);
            outState.putParcelable("stkItem", mItemData);
            outState.putInt("ItemPosition", mItemPosition);
            outState.putParcelableArrayList("ItemSet", mItemList);
            if (ncData != null) {
                outState.putParcelable("NcData", ncData);
            }
            if(chartData != null) {
                outState.putParcelable("ChartData", chartData);
            }
        }
        // These three flags are saved in every mode.
        outState.putBoolean("IsClickName", isClickName);
        outState.putBoolean("Rotate", isRotate);
        outState.putBoolean("IsOddLotView", isOddLotView);
    }

    /**
     * Prepares for a new item that the caller has already placed in mItemData. It resets package
     * numbers so late replies are dropped, empties both series, stops polling and clears every
     * pending handler message, including HANDLER_QUERY_AA5DTREND.
     */
    @Override
    public void changeStock() {
        // 重置 NCEX 訊息
        NCEXPackageNo = -999;
        // -999 is never a successful package number, because send returns a negative number only
        // on failure, so both callbacks ignore replies to earlier sends.
        CHARTPackageNo = -999;
        queryChart = null;

        diagramNC.setIsDrawClassical(isDrawClassical);
        diagramNC.setItem(mItemData);
        diagramChart.setItem(mItemData);
        diagramAA5Dtrend.setItem(mItemData);
        ncData = null;
        chartData = null;
        diagramNC.setNCData(null);
        diagramChart.setChartData(null);

        canUseTimer = false;
        hasPush = false;

        setStockInfo();

        // handler loses all queued updates here as well, so parsed data for the previous item that
        // is still waiting is never applied.
        timeHandler.removeCallbacksAndMessages( null );
        handler.removeCallbacksAndMessages( null );

        // Closes any open price line, since its values would belong to the previous item.
        diagramNC.setPricelineClose();
    }

    /**
     * Pushed quotes from the composite host: merge into mItemData, patch the last minute point if
     * a series exists, redraw, and flag hasPush so the next timer tick fetches new minutes.
     */
    @Override
    public void pushStock(STKItem oldStock, STKItem pushStock) {
        super.pushStock(oldStock, pushStock);

        // The third argument, true, is passed through to updateItem's merge.
        STKItemUtility.updateItem(mItemData, pushStock, true);

        // The last-point patch needs an existing series.
        if (ncData != null) {
            setpushitem(mItemData);
        }

        diagramNC.setIsDrawClassical(isDrawClassical);
        diagramNC.setItem(mItemData);
        diagramChart.setItem(mItemData);
        handler.sendEmptyMessage(HANDLER_UPDATE_CHART_VIEW);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setStockInfo();
            }
        });

        // The incremental query itself waits for the next 5-second tick.
        hasPush = true;
    }

    /**
     * Updates the last minute point in place when the push falls in that minute. item.date is
     * yyyyMMdd followed by the time, with hours and minutes in the six characters before the last
     * two. The first range string starts with HHmm.
     */
    private void setpushitem(STKItem item) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;
        // A date that cannot be parsed leaves date1 or date2 null, and the wrap-around case below
        // then returns early.
        try {
            date1 = dateFormat.parse(item.date.substring(0, 4)
                    + "-" + item.date.substring(4, 6)
                    + "-" + item.date.substring(6, 8));
            date2 = dateFormat.parse(ncData.startDateOfYear
                    + "-" + ncData.startDateOfMonth
                    + "-" + ncData.startDateOfDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hours come from the characters six to four before the end and minutes from four to two
        // before, so seconds are ignored.
        int[] currentTime = new int[]{Integer.parseInt(item.date.substring(item.date.length() - 6, item.date.length() - 4)),
                Integer.parseInt(item.date.substring(item.date.length() - 4, item.date.length() - 2))};
        int[] ncExRangeTime = new int[]{Integer.parseInt(ncData.range.get(0).substring(0, 2)),
                Integer.parseInt(ncData.range.get(0).substring(2, 4))};

        // Minute index counted from the first range's start, starting at 1. With the range
        // starting at 0900 and a push at 09:05: 545 − 540 + 1 = 6.
        int valdIdx = currentTime[0] * 60 + currentTime[1] - (ncExRangeTime[0] * 60 + ncExRangeTime[1]) + 1;
        if (valdIdx < 1) {
            // 跨日時推播時間早於開盤時間，需確認日期不早於 ncData 起始日
            if (date1 == null || date2 == null
                    || date1.compareTo(date2) < 0) {
                return;
            }
            // A push earlier than the range start counts as the next day, but only when its date
            // is not before the series' start date. With the range starting at 1500 and a push at
            // 01:30: 1440 − 900 + 90 + 1 = 631.
            valdIdx = 1440 - (ncExRangeTime[0] * 60 + ncExRangeTime[1]) + (currentTime[0] * 60 + currentTime[1]) + 1;
        }

        // An empty series has no point to patch, so the method returns without redrawing.
        int lastIdx = 0;
        if (ncData.idx.size() == 0) {
            return;
        } else {
            lastIdx = ncData.idx.size() - 1;
        }

        // Only a push for the same minute as the last point is applied. Earlier or later minutes
        // just redraw and wait for the NCEX query.
        if (valdIdx == (ncData.idx.get(ncData.idx.size() - 1))) {
            if(item.deal!=null){
                ncData.close.set(lastIdx, Double.parseDouble(item.deal));
                ncData.closeText.set(lastIdx, item.deal);
            }

            if(!item.type.equals("ZZ")) {
                // Market 06 with a positive unit shows volume in units. For example, minVolume
                // 2500 with unit 1000 gives 2.5, and BigDecimal prints it without an exponent.
                // Items of type ZZ leave volume untouched.
                if (item.unit != null && Integer.parseInt(item.unit) > 0 && item.marketType.equals("06")) {
                    float calcVol =  Float.parseFloat(item.minVolume) / Float.parseFloat(item.unit);
                    ncData.volume.set(lastIdx, calcVol);
                    BigDecimal bigDecimal = BigDecimal.valueOf(calcVol);//轉字串無指數
                    String test = bigDecimal.toPlainString();
                    ncData.volumeText.set(lastIdx, test);
                } else {
                    // A missing or unreadable minVolume sets the point's volume to 0.
                    try{
                        ncData.volume.set(lastIdx, Float.parseFloat(item.minVolume));
                        ncData.volumeText.set(lastIdx, item.minVolume);
                    } catch (Exception e){
                        ncData.volume.set(lastIdx, 0.0F);
                        ncData.volumeText.set(lastIdx, "0");
                    }
                }
            }

            // High, low and open are patched only when the push carries them.
            if(item.hi != null) {
                ncData.high.set(lastIdx, Double.parseDouble(item.hi));
            }
            if(item.low != null) {
                ncData.low.set(lastIdx, Double.parseDouble(item.low));
            }
            if(item.open != null) {
                ncData.open.set(lastIdx, Double.parseDouble(item.open));
            }
        }

        // Both diagrams redraw even when no point changed.
        diagramNC.invalidate();
        diagramChart.invalidate();
    }

    /**
     * The next four listeners are created in the constructor and registered elsewhere: push with
     * NetworkManager, observer with AppInfo.observer, and the other two on the popup and range
     * buttons.
     */
    private com.drateto.network.IObserver push;
    private IObserver observer;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnClickListener radioClickListener;

    /**
     * Runs the support check and then sends the diagram query for the selected range. It sends
     * only when the item has an open price, so an item without one shows no new data. Unsupported
     * or failed items show the panel and stop push updates.
     */
    @Override
    public void refreshData() {
        setStockInfo();

        // 判斷是否為不支援此股票商品
        if (mNotSupportSet.size() == 0) {
            mIsOpen = true;
        } else {
            String kind = mItemData.marketType;
            String type = mItemData.type;
            mIsOpen = true;
            if (mNotSupportSet.contains(kind)) {
                mIsOpen = false;
            } else if (mNotSupportSet.contains(kind + "_" + type)) {
                mIsOpen = false;
            } else if (mNotSupportSet.contains("_" + type)) {
                mIsOpen = false;
            }
        }

        // 如果商品支援才執行 query
        if (mIsOpen && mItemData != null && mItemData.error == null) {
            viewNotSupport.setVisibility(View.INVISIBLE);
            // Old-version composite screens under new stock detail re-read the global range index
            // first, so a range chosen in another view carries over.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isNewStockDetail && isComposite) {
                mRangeCodeIndex = AppInfo.info.getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);

                changeDiagramView();
                resetRadioStatus();
            }

            // Without an open price no diagram query is sent, and whatever the diagrams hold stays
            // on screen.
            if( mItemData.open != null ) {
                sendTelegramCommand();
            }

        } else {

            // A quote-restricted item with an error shows its own error text; another error shows
            // ERROR_ITEM. An unsupported item without error shows FUNCTION_NOT_SUPPORT_1.
            if (mItemData != null && !TextUtils.isEmpty(mItemData.error)) {
                if (mItemData.isQuoteRestricted) {
                    ((TextView) viewNotSupport.findViewWithTag("Text"))
                            .setText(String.format(mItemData.error+"(%s)",
                                    getProperties(activity)
                                            .getProperty(
                                                    "RT_DIAGRAM")));
                } else {
                    ((TextView) viewNotSupport.findViewWithTag("Text"))
                            .setText(String.format(getProperties(activity)
                                            .getProperty("ERROR_ITEM")+"(%s)",
                                    getProperties(activity).getProperty(
                                            "RT_DIAGRAM")));
                }
            } else {
                ((TextView) viewNotSupport.findViewWithTag("Text")).setText(
                        String.format(getProperties(activity).getProperty(
                                "FUNCTION_NOT_SUPPORT_1"),
                                getProperties(activity).getProperty("RT_DIAGRAM")));
            }

            viewNotSupport.bringToFront();
            viewNotSupport.setVisibility(View.VISIBLE);
            NetworkManager.getInstance().removeObserver(push);
        }
    }

    /**
     * Replaces the current item with a copy of itemNeed and clears all data. Polling and every
     * pending handler message are stopped, but nothing is queried; the next refreshData or stock
     * change does that.
     */
    @Override
    public void setSTKItem(STKItem itemNeed) {
        try {
            // The price type is recomputed only for a different code, for a market type that
            // becomes known, or while the IsFirst argument is set, which is then cleared so the
            // next call with the same item keeps the user's choice.
            if (mItemData != null && (mItemData.code == null ||
                    !mItemData.code.equals( itemNeed.code ) ||
                    ( itemNeed.error == null && mItemData.marketType==null && itemNeed.marketType != null ) ||
                    arguments.getBoolean("IsFirst"))) {
                // 換新商品重置狀態
                arguments.putBoolean("IsFirst", false);
                if (MarketType.hasUpAndDownPrice(itemNeed)) {
                    SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
                    sharePreferenceManager.loadPreference();
                    if (sharePreferenceManager.contains("RTdiagram_priceType")) {
                        int type = sharePreferenceManager.getInt("RTdiagram_priceType", priceType.ordinal());
                        if (type == DiagramNC.PriceType.PRICE_HIGH_LOW.ordinal()) {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        } else {
                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        }
                    } else {
                        if (itemNeed.marketType.equals("03") ||
                                itemNeed.marketType.equals("04") ||
                                MarketType.isWarrantItem(activity, itemNeed.type)) {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        } else if (itemNeed.marketType.equals("01") ||
                                itemNeed.marketType.equals("02") ||
                                ((itemNeed.marketType.equals("07") || itemNeed.marketType.equals("08")) && !itemNeed.type.equals("ZZ"))) {
                            priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
                        } else {
                            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                        }
                    }
                } else {
                    priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
                }
            }
        } catch (Exception e) {
            priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
        }

        // A fresh copy keeps this fragment's item separate from the object the caller passed in.
        mItemData = new STKItem();
        STKItemUtility.copyItem(mItemData,itemNeed);
        ncData = null;
        chartData = null;

        // Old show mode updates the name and time row straight from itemNeed.
        if (isShowOldMode()) {
            setCodeAndTime(itemNeed);
        }

        if( diagramNC != null ) {
            diagramNC.setIsDrawClassical(isDrawClassical);
            diagramNC.setItem(mItemData);
            diagramNC.setPriceType(priceType);
            diagramChart.setItem(mItemData);
            diagramNC.setNCData(null);
            diagramChart.setChartData(null);
            diagramNC.invalidate();
            diagramChart.invalidate();
        }

        if( diagramAA5Dtrend != null ){
            diagramAA5Dtrend.setItem(mItemData);
            diagramAA5Dtrend.clear();
            diagramAA5Dtrend.invalidate();
        }

        canUseTimer = false;
        hasPush = false;

        // Removing handler messages also cancels any pending AA5Dtrend requery for the previous
        // item.
        timeHandler.removeCallbacksAndMessages( null );
        handler.removeCallbacksAndMessages( null );
    }

    /**
     * Any change in visibility closes the minute diagram's price line.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (diagramNC != null) {
            diagramNC.setPricelineClose();
        }
    }

    /**
     * On status 0 the STK query is repeated only if the reconnected server is the current item's
     * quote server. Other statuses hide progress both inline and through the host dialog.
     */
    @Override
    protected void handleNetworkStatus(final NetworkStatus info) {
        if (info.status == 0) {
            PublishTelegram pub = PublishTelegram.getInstance();
            // With a list, the item is taken at mItemPosition; without one, mItemData is used.
            STKItem item = mItemList != null ? mItemList.get(mItemPosition) : mItemData;
            if (info.serverName.equals(pub.getServerName(item.code, true))) {
                queryRT();
            }
        } else {
            handler.sendEmptyMessage( HANDLER_PROGRESS_OFF );
            functionHost.dismissProgressDialog();
        }
    }
}
