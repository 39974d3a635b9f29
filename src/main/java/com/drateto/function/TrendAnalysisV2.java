/*
 * Shows a two-part trend-analysis screen: an upper list whose rows hold a label and five icons,
 * and a lower panel with three icon/text pairs and three vertical rating bars. Labels come from
 * comma-separated message properties on first creation, or from the saved-state bundle afterwards,
 * and onCreateView sizes titles, rows and icons through UICalculator. Notifications from
 * AppInfo.observer arrive in updateChange and are posted to a Handler, which hides or shows the
 * whole layout; onDestroyView clears pending messages and removes both registrations. refreshData
 * sends a query for the code stored by setSTKItem, and double taps are passed on to the parent
 * fragment or broadcast as a window-change notification.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.VerticalRatingBar;

/**
 * Implements IObserver so AppInfo.observer can deliver WINDOW_CHANGE and WINDOW_TOUCH events to
 * updateChange. Fields such as args, activity, isActive and messageProperties are inherited rather
 * than declared here.
 */
public class TrendAnalysisV2 extends BaseFragment implements IObserver {

    private final boolean DEBUG = false;

    private final String TAG = "TrendAnalysisV2";

    /**
     * Base sizes that are always passed through UICalculator.getRatioWidth before use, never
     * applied directly as pixels.
     */
    private final int DEFAULT_ITEM_TEXT_SIZE = 14;
    private final int DEFAULT_UPDATE_TIME_LAYOUT = 24;
    private final int DEFAULT_UPDATE_TIME_TEXT_SIZE = 14;
    private final int DEFAULT_UP_WINDOW_ITEM_HEIGHT = 30;
    private final int DEFAULT_DOWN_WINDOW_ITEM_HEIGHT = 60;
    private final int DEFAULT_UP_WINDOW_ITEM_ICON_WIDTH_HEIGHT = 15;
    private final int DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT = 20;
    /**
     * ARGB colours with full alpha, used as the selected colour of the rating bars.
     */
    private final int DEFAULT_RATING_BAR_SELECTED_RED_COLOR = 0xffaf0000;
    private final int DEFAULT_RATING_BAR_SELECTED_GREEN_COLOR = 0xff008400;
    /**
     * Applied as the background of the one-pixel divider between the two lower data rows.
     */
    private final int DEFAULT_DEVIDE_LINE_COLOR = 0xff24292C;

    /**
     * Filled in onCreate. In each Top array, index 0 is the window title and index 1 is the
     * update-time label. TopName holds one column header per column, and LeftName holds the row
     * labels. The upper list has exactly upWindowLeftName.length rows, while the lower panel reads
     * only indices 0 and 1 of downWindowLeftName.
     */
    private String[] upWindowTop, upWindowTopName, upWindowLeftName;
    private String[] downWindowTop, downWindowTopName, downWindowLeftName;
    /**
     * Widths are the screen width divided by the number of column headers, truncated by the int
     * cast. For example, 1080 px across 7 headers gives 154.
     */
    private int upWindowItemWidth, downWindowItemWidth;
    private int upWindowItemHeight, downWindowItemHeight;

    /**
     * Root of the inflated layout; it is returned by onCreateView and its visibility is toggled by
     * the handler.
     */
    private View layout_2;

    private TextView upWindowFunction;
    private TextView upWindowUpdateTime;
    private TextView upWindowUpdateTimeValue;

    private TextView downWindowFunction;
    private TextView downWindowUpdateTime;
    private TextView downWindowUpdateTimeValue;

    private ListView upListView;
    private ItemAdapterUp upAdapter;

    private GestureDetector gestureDetector;

    /**
     * Taken from the STATUS argument (default 0) and overwritten by each WINDOW_CHANGE
     * notification.
     */
    private int mWindowState;
    /**
     * Stays empty until setSTKItem runs, so an earlier refreshData sends a query built from "".
     */
    private String mcode = "";

    private final int HANDLER_ADAPTER = 0;
    private final int HANDLER_LAYOUT_CHANGE = 1;
    /**
     * A Handler built without an explicit Looper binds to the looper of the thread that constructs
     * the fragment. updateChange and setIconWidthHeight post messages here instead of touching
     * views themselves.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ADAPTER:
                    // Makes the ListView rebind its visible rows, which applies the icon size most
                    // recently stored by setIconWidthHeight.
                    upAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_LAYOUT_CHANGE:
                    // Reacts only when this fragment's PAGE argument differs from the composite's
                    // current page, so the fragment on the current page keeps its visibility.
                    if (args.getInt("PAGE ") != Utility.getCompositeCurrentPage(args)) {
                        // The TOUCH value is compared exactly, trailing space included; any other
                        // value makes the layout visible again.
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
            }

            // Unknown message codes return false and are left unhandled.
            return false;
        }
    });

    /**
     * Views of the lower panel's two data rows. They receive only placeholder text and fixed
     * ratings in onCreateView.
     */
    private ImageView iconA, iconB, iconC;
    private TextView textA, textB, textC;

    private VerticalRatingBar ratingA, ratingB, ratingC;

    /**
     * Used as the response callback for every query from sendTelegram. A non-zero gateway or peter
     * code is shown as a toast with the server's message. A successful reply does nothing further
     * here.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(TelegramData data) {
            if (data.gatewayCode != 0 || data.peterCode != 0) {
                ToastUtility.showMessage(activity, data.message);
            }
        }

        @Override
        public void callbackTimeout() {
            // On timeout, the configured text for a data-exchange timeout is shown instead.
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    };

    /**
     * Publishes the request that FunctionTelegram builds for the code. A negative result means
     * publishing failed at once and is turned into text by getErrorMessage. Otherwise the reply
     * arrives later through queryTW.
     */
    private void sendTelegram(String code) {
        PublishTelegram publish = PublishTelegram.getInstance();
        int result = publish.publishD2QTelegram(FunctionTelegram.getInstance().getAAmatrix(code), queryTW);
        if (result < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(result));
        }
    }

    /**
     * Network status changes are deliberately ignored by this screen.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
    }

    /**
     * In multiple-window mode, an active fragment reports its FunctionCode to the parent. It uses
     * request code 1 for Medium, or request code 111 with the Area argument as result code for
     * Simple. Medium is checked first, so if both flags are set only request code 1 is sent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isActive && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (args.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            } else if (args.getBoolean("Simple")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", args.getString("FunctionCode"));
                getParentFragment().onActivityResult(111, args.getInt("Area"), intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The properties must be loaded before the label arrays below are read from them.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // On first creation each property is split on commas, so "A,B,C" yields three entries. A
        // restored instance reuses the saved arrays instead.
        if (savedInstanceState == null) {
            upWindowTop = messageProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_FUNCTION_NAME").split(",");
            upWindowTopName = messageProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_TOP_TITLE_NAME").split(",");
            upWindowLeftName = messageProperties.getProperty("TREND_ANALYSIS_V2_UP_WINDOW_LEFT_TITLE_NAME").split(",");
            downWindowTop = messageProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_FUNCTION_NAME").split(",");
            downWindowTopName = messageProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_TOP_TITLE_NAME").split(",");
            downWindowLeftName = messageProperties.getProperty("TREND_ANALYSIS_V2_DOWN_WINDOW_LEFT_TITLE_NAME").split(",");
        } else {
            upWindowTop = savedInstanceState.getStringArray("upWindowTop");
            upWindowTopName = savedInstanceState.getStringArray("upWindowTopName");
            upWindowLeftName = savedInstanceState.getStringArray("upWindowLeftName");
            downWindowTop = savedInstanceState.getStringArray("downWindowTop");
            downWindowTopName = savedInstanceState.getStringArray("downWindowTopName");
            downWindowLeftName = savedInstanceState.getStringArray("downWindowLeftName");

            // Restored widths are recomputed from the screen width in onCreateView anyway.
            upWindowItemWidth = savedInstanceState.getInt("upWindowItemWidth");
            downWindowItemWidth = savedInstanceState.getInt("downWindowItemWidth");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before calling super, which comes before any view is inflated.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = inflater.inflate(R.layout.fragment_trend_analysis_v2, container, false);

        mWindowState = args.getInt("STATUS", 0);
        // For a fragment that is not active, registration happens here. The isActive block at the
        // end handles the other case, so each view registers both types once.
        if (!isActive) {
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        //////up

        RelativeLayout upUpdateTimeLayout = (RelativeLayout) layout_2.findViewById(R.id.up_update_time_layout);
        upUpdateTimeLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        upUpdateTimeLayout.setBackgroundColor(Color.DKGRAY);
        upWindowFunction = (TextView) layout_2.findViewById(R.id.up_title);
        upWindowFunction.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // The title gets a third of the screen width and the update-time label two thirds.
        // setAutoText receives that width together with the scaled text size.
        UICalculator.setAutoText(upWindowFunction, upWindowTop[0], (int) UICalculator.getWidth(activity) / 3, UICalculator.getRatioWidth(activity,
                DEFAULT_UPDATE_TIME_TEXT_SIZE));

        upWindowUpdateTime = (TextView) layout_2.findViewById(R.id.up_update_time);
        upWindowUpdateTime.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(upWindowUpdateTime, upWindowTop[1], (int) UICalculator.getWidth(activity) * 2 / 3, UICalculator.getRatioWidth(
                activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));

        upWindowUpdateTimeValue = (TextView) layout_2.findViewById(R.id.up_update_time_value);
        upWindowUpdateTimeValue.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // Placeholder shown until an update time is known.
        UICalculator.setAutoText(upWindowUpdateTimeValue, "-/- -:-", (int) UICalculator.getWidth(activity) * 2 / 3, UICalculator.getRatioWidth(
                activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));

        LinearLayout topTitleTrendLayout = (LinearLayout) layout_2.findViewById(R.id.up_trend_top_title_layout);
        topTitleTrendLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        topTitleTrendLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));

        // The number of columns comes from the header names, and the item width is derived from
        // it.
        int upWindowItemNum = upWindowTopName.length;
        upWindowItemWidth = (int) ((UICalculator.getWidth(activity) / upWindowItemNum));
        upWindowItemHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_HEIGHT);
        // Zero width with weight 1 makes every column share the row equally. The same params
        // object is reused for each added header.
        LinearLayout.LayoutParams topTitleTrendLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        topTitleTrendLayoutParams.weight = 1;
        for (int i = 0; i < upWindowItemNum; i++) {
            TextView prompt = new TextView(activity);
            UICalculator.setAutoText(prompt, upWindowTopName[i], upWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                    SkinUtility.getColor(SkinKey.A04));
            prompt.setGravity(Gravity.CENTER);
            // The first header is hidden but still occupies its space, keeping the headers aligned
            // with columns whose first cell is a row label.
            if (i == 0) {
                prompt.setVisibility(View.INVISIBLE);
            }

            topTitleTrendLayout.addView(prompt, topTitleTrendLayoutParams);
        }

        upListView = (ListView) layout_2.findViewById(R.id.up_trend_listview);
        // setIconWidthHeight stores the size and posts HANDLER_ADAPTER. The actual refresh
        // therefore runs later on the handler, after the adapter is attached below.
        upAdapter = new ItemAdapterUp();
        upAdapter.setIconWidthHeight((int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_ICON_WIDTH_HEIGHT),
                (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_ICON_WIDTH_HEIGHT));
        upListView.setAdapter(upAdapter);

        //////down

        RelativeLayout downUpdateTimeLayout = (RelativeLayout) layout_2.findViewById(R.id.down_update_time_layout);
        downUpdateTimeLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        downUpdateTimeLayout.setBackgroundColor(Color.DKGRAY);
        downWindowFunction = (TextView) layout_2.findViewById(R.id.down_title);
        downWindowFunction.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(downWindowFunction, downWindowTop[0], (int) UICalculator.getWidth(activity) / 3, UICalculator.getRatioWidth(activity,
                DEFAULT_UPDATE_TIME_TEXT_SIZE));

        downWindowUpdateTime = (TextView) layout_2.findViewById(R.id.down_update_time);
        downWindowUpdateTime.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(downWindowUpdateTime, downWindowTop[1], (int) UICalculator.getWidth(activity) * 2 / 3, UICalculator.getRatioWidth(
                activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));

        downWindowUpdateTimeValue = (TextView) layout_2.findViewById(R.id.down_update_time_value);
        downWindowUpdateTimeValue.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(downWindowUpdateTimeValue, "-/- -:-", (int) UICalculator.getWidth(activity) * 2 / 3, UICalculator.getRatioWidth(
                activity, DEFAULT_UPDATE_TIME_TEXT_SIZE));

        LinearLayout downTopTitleTrendLayout = (LinearLayout) layout_2.findViewById(R.id.down_trend_top_title_layout);
        downTopTitleTrendLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_UPDATE_TIME_LAYOUT);
        downTopTitleTrendLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.Z05));

        // The lower headers use the same width calculation as the upper ones.
        int downWindowItemNum = downWindowTopName.length;
        downWindowItemWidth = (int) ((UICalculator.getWidth(activity) / downWindowItemNum));
        downWindowItemHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_UP_WINDOW_ITEM_HEIGHT);
        for (int i = 0; i < downWindowItemNum; i++) {
            TextView prompt = new TextView(activity);
            UICalculator.setAutoText(prompt, downWindowTopName[i], downWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                    SkinUtility.getColor(SkinKey.A04));
            prompt.setGravity(Gravity.CENTER);
            if (i == 0) {
                prompt.setVisibility(View.INVISIBLE);
            }

            downTopTitleTrendLayout.addView(prompt, topTitleTrendLayoutParams);
        }

        // The first lower row shows downWindowLeftName[0] followed by three icon/text pairs, each
        // starting with "-" as text.
        LinearLayout downTrendDataOneLayout = (LinearLayout) layout_2.findViewById(R.id.down_trend_data_one_layout);
        downTrendDataOneLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        downTrendDataOneLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_HEIGHT);
        TextView titleOne = (TextView) layout_2.findViewById(R.id.title_one);
        UICalculator.setAutoText(titleOne, downWindowLeftName[0], downWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        iconA = (ImageView) layout_2.findViewById(R.id.icon_a);
        iconA.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconA.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconA.setImageResource(R.drawable.icon_circle_up);
        textA = (TextView) layout_2.findViewById(R.id.icon_a_text);
        UICalculator.setAutoText(textA, "-", downWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        iconB = (ImageView) layout_2.findViewById(R.id.icon_b);
        iconB.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconB.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconB.setImageResource(R.drawable.icon_circle_down);
        textB = (TextView) layout_2.findViewById(R.id.icon_b_text);
        UICalculator.setAutoText(textB, "-", downWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        iconC = (ImageView) layout_2.findViewById(R.id.icon_c);
        iconC.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconC.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_ICON_WIDTH_HEIGHT);
        iconC.setImageResource(R.drawable.icon_circle_up);
        textC = (TextView) layout_2.findViewById(R.id.icon_c_text);
        UICalculator.setAutoText(textC, "-", downWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        // A fixed height of one pixel, not scaled like the other sizes.
        layout_2.findViewById(R.id.divide_line).getLayoutParams().height = 1;
        layout_2.findViewById(R.id.divide_line).setBackgroundColor(DEFAULT_DEVIDE_LINE_COLOR);

        // The second lower row shows downWindowLeftName[1] next to the three rating bars.
        LinearLayout downTrendDataTwoLayout = (LinearLayout) layout_2.findViewById(R.id.down_trend_data_two_layout);
        downTrendDataTwoLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        downTrendDataTwoLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, DEFAULT_DOWN_WINDOW_ITEM_HEIGHT);
        TextView titleTwo = (TextView) layout_2.findViewById(R.id.title_two);
        UICalculator.setAutoText(titleTwo, downWindowLeftName[1], downWindowItemWidth, UICalculator.getRatioWidth(activity, DEFAULT_ITEM_TEXT_SIZE),
                SkinUtility.getColor(SkinKey.Z06));

        ratingA = (VerticalRatingBar) layout_2.findViewById(R.id.rating_bar_a);
        // Ratings and colours are fixed values here: 1 red, 5 green and 2 red.
        ratingA.setRatingAndColor(1, DEFAULT_RATING_BAR_SELECTED_RED_COLOR);

        ratingB = (VerticalRatingBar) layout_2.findViewById(R.id.rating_bar_b);
        ratingB.setRatingAndColor(5, DEFAULT_RATING_BAR_SELECTED_GREEN_COLOR);

        ratingC = (VerticalRatingBar) layout_2.findViewById(R.id.rating_bar_c);
        ratingC.setRatingAndColor(2, DEFAULT_RATING_BAR_SELECTED_RED_COLOR);

        // Only an active fragment registers here, builds a gesture detector and intercepts
        // touches.
        if (isActive) {
            mWindowState = args.getInt("STATUS", 0);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

            gestureDetector = new GestureDetector(activity, new GestureWindow());

            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event, so the layout's own touch handling
                    // never receives it and only the gesture detector sees the touch.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            upListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The same applies to the list: its own touch handling does not run, and
                    // touches only feed the gesture detector.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending handler messages are dropped so no queued visibility or adapter update runs
        // after the view is gone. Both observer types are removed whichever path registered them.
        progressDialog.dismissProgressDialog();
        handler.removeCallbacksAndMessages(null);

        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
    }

    /**
     * Re-sends the query for the current mcode. Results are reported only through queryTW.
     */
    @Override
    public void refreshData() {
        sendTelegram(mcode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key here matches one read in onCreate, so a restored instance gets back the same
        // label arrays and widths.
        super.onSaveInstanceState(outState);
        outState.putStringArray("upWindowTop", upWindowTop);
        outState.putStringArray("upWindowTopName", upWindowTopName);
        outState.putStringArray("upWindowLeftName", upWindowLeftName);

        outState.putStringArray("downWindowTop", downWindowTop);
        outState.putStringArray("downWindowTopName", downWindowTopName);
        outState.putStringArray("downWindowLeftName", downWindowLeftName);

        outState.putInt("upWindowItemWidth", upWindowItemWidth);
        outState.putInt("downWindowItemWidth", downWindowItemWidth);
    }

    /**
     * Only stores the code; no query is sent until refreshData runs.
     */
    @Override
    public void setSTKItem(STKItem item) {
        mcode = item.code;
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle before, Bundle after) {
        // For WINDOW_CHANGE, the new state is read from the before bundle's AFTER_STATUS key. For
        // WINDOW_TOUCH, the after bundle is forwarded as message data so the handler performs the
        // visibility change. Other types are ignored.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = before.getInt("AFTER_STATUS");
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(after);
            handler.sendMessage(msg);
        }
    }

    /**
     * onDown returns true so the detector keeps tracking the gesture and can recognise a double
     * tap.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // In multiple-window mode, a Simple fragment reports request code 100 with its Area,
            // and any other fragment reports request code 101. Outside that mode, a FRAME argument
            // is required: without one the tap is consumed and nothing happens, and with one a
            // NOTIFICATION_WINDOW_CHANGE carrying the frame is sent.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (args.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, args.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String frame = args.getString("FRAME");
                if (frame == null)
                    return true;

                Bundle before = new Bundle();
                before.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, before, null);
            }
            return true;
        }

        /**
         * Consumes the remaining events of the double-tap gesture.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * One row per upWindowLeftName entry. getItem and getItemId simply return the position.
     */
    private class ItemAdapterUp extends BaseAdapter {

        private int iconHeight, iconWidth;

        @Override
        public int getCount() {
            // Null labels yield an empty list rather than an exception.
            return upWindowLeftName == null ? 0 : upWindowLeftName.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolderUp mViewHolder;
            View view;
            if (convertView == null) {
                mViewHolder = new ViewHolderUp();
                view = activity.getLayoutInflater().inflate(R.layout.item_trend_analysis_v2_layout, parent, false);
                view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
                view.getLayoutParams().height = upWindowItemHeight;

                RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
                titleLayout.getLayoutParams().height = upWindowItemHeight;
                RelativeLayout iconALayout = (RelativeLayout) view.findViewById(R.id.icon_a_layout);
                iconALayout.getLayoutParams().height = upWindowItemHeight;
                RelativeLayout iconBLayout = (RelativeLayout) view.findViewById(R.id.icon_b_layout);
                iconBLayout.getLayoutParams().height = upWindowItemHeight;
                RelativeLayout iconCLayout = (RelativeLayout) view.findViewById(R.id.icon_c_layout);
                iconCLayout.getLayoutParams().height = upWindowItemHeight;
                RelativeLayout iconDLayout = (RelativeLayout) view.findViewById(R.id.icon_d_layout);
                iconDLayout.getLayoutParams().height = upWindowItemHeight;
                RelativeLayout iconELayout = (RelativeLayout) view.findViewById(R.id.icon_e_layout);
                iconELayout.getLayoutParams().height = upWindowItemHeight;

                mViewHolder.titleText = (TextView) view.findViewById(R.id.title);
                mViewHolder.iconA = (ImageView) view.findViewById(R.id.icon_a);
                mViewHolder.iconB = (ImageView) view.findViewById(R.id.icon_b);
                mViewHolder.iconC = (ImageView) view.findViewById(R.id.icon_c);
                mViewHolder.iconD = (ImageView) view.findViewById(R.id.icon_d);
                mViewHolder.iconE = (ImageView) view.findViewById(R.id.icon_e);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolderUp) convertView.getTag();
                view = convertView;
            }

            {
                // Clears the text and every image before binding, so a recycled row never keeps
                // content from its previous position.
                mViewHolder.titleText.setText("");
                mViewHolder.iconA.setImageResource(0);
                mViewHolder.iconA.getLayoutParams().width = iconWidth;
                mViewHolder.iconA.getLayoutParams().height = iconHeight;
                mViewHolder.iconB.setImageResource(0);
                mViewHolder.iconB.getLayoutParams().width = iconWidth;
                mViewHolder.iconB.getLayoutParams().height = iconHeight;
                mViewHolder.iconC.setImageResource(0);
                mViewHolder.iconC.getLayoutParams().width = iconWidth;
                mViewHolder.iconC.getLayoutParams().height = iconHeight;
                mViewHolder.iconD.setImageResource(0);
                mViewHolder.iconD.getLayoutParams().width = iconWidth;
                mViewHolder.iconD.getLayoutParams().height = iconHeight;
                mViewHolder.iconE.setImageResource(0);
                mViewHolder.iconE.getLayoutParams().width = iconWidth;
                mViewHolder.iconE.getLayoutParams().height = iconHeight;
            }

            // The row label is fitted to one column width, matching the hidden first header above
            // it.
            UICalculator.setAutoText(mViewHolder.titleText, upWindowLeftName[position], upWindowItemWidth, UICalculator.getRatioWidth(activity,
                    DEFAULT_ITEM_TEXT_SIZE), SkinUtility.getColor(SkinKey.Z06));
            // The icons are fixed here: four use the down drawable and the fifth uses the up
            // drawable.
            mViewHolder.iconA.setImageResource(R.drawable.icon_trend_analysis_down);
            mViewHolder.iconB.setImageResource(R.drawable.icon_trend_analysis_down);
            mViewHolder.iconC.setImageResource(R.drawable.icon_trend_analysis_down);
            mViewHolder.iconD.setImageResource(R.drawable.icon_trend_analysis_down);
            mViewHolder.iconE.setImageResource(R.drawable.icon_trend_analysis_up);
            return view;
        }

        /**
         * Stores the size and posts HANDLER_ADAPTER, so visible rows are rebound with the new size
         * once the message is handled.
         */
        public void setIconWidthHeight(int width, int height) {
            iconWidth = width;
            iconHeight = height;
            handler.sendEmptyMessage(HANDLER_ADAPTER);
        }

    }

    /**
     * Cached on each row view through setTag, so a recycled row skips its findViewById lookups.
     */
    private class ViewHolderUp {

        TextView titleText;
        ImageView iconA;
        ImageView iconB;
        ImageView iconC;
        ImageView iconD;
        ImageView iconE;
    }

    /**
     * Reports no rows and returns convertView unchanged, so a list using it would show nothing.
     */
    private class ItemAdapterDown extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            return convertView;
        }
    }
}
