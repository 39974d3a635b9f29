/*
 * Shows the stocks of one saved custom group as a list page. On construction it loads the message
 * and config properties, reads every group id with its display name and stock-code array, and
 * inflates a layout holding a ListView and a progress overlay. Only page 0 queries at once; other
 * pages wait for updateUI. A query sends the tab's codes through PublishTelegram and parses the
 * reply into an STKItemArray. Callbacks change the screen only by posting message codes to the
 * Handler, which fills the adapter and shows or hides the overlay.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Acts only as a holder: getView hands out the inflated layout, and this View object itself is
 * never drawn here.
 */
public class SpeedOrderCustomListItemView extends View {

    private final boolean DEBUG = false;
    private final String TAG = "BaseCustomItemViewV3";

    Activity activity;
    IFunction function;
    private Properties messageProperties;
    private Properties configProperties;
    protected IPortfolioHelper portfolioHelper;
    protected ICloudPortfolioHelper cloudPortfolioHelper;

    private int commonColumnHeight;
    private int commonCodeColumnWidth;
    private int commonNameColumnWidth;
    private int commonIconWidth;
    private FrameLayout progressBar;
    private final int SEARCH = 0;
    /**
     * Milliseconds that the overlay stays up after a successful load, used by
     * dismissProgressBar(true).
     */
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;

    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";

    private int currentSearchSecondTab = 0;
    /**
     * Index into tabCustomSecondNames and tabCustomSecondCodes that chooses which group
     * queryCustomStock sends.
     */
    private int currentCustomSecondTab = 0;

    /**
     * Group ids in getGidArray order; position i here matches position i in tabCustomSecondNames
     * and tabCustomSecondCodes.
     */
    private String[] mGidArray;
    private Bundle mCustomGroupName;
    Bundle bundle;
    private SpeedOrderCustomListItemAdapter customItemAdapter = null;
    private String[] tabCustomSecondNames;
    private String[][] tabCustomSecondCodes;
    private View mCustom_item;
    private ListView customListView;
    /**
     * When 1, replies on the non-RDX path go through FilterTW_Stock before they reach the adapter.
     */
    private int msearchType = 0;

    /**
     * Message codes for handler; handleMessage acts on codes 5 through 10 and returns false for
     * the rest.
     */
    private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;
    private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;
    private final int HANDLER_CHANGE_TOP_TAB = 2;
    private final int HANDLER_SUB_TAB = 3;
    private final int HANDLER_RESET_SEARCH = 4;
    private final int HANDLER_RESET_CUSTOM = 5;
    private final int HANDLER_SET_ADAPTER = 6;
    private final int HANDLER_LISTVIEW_RESET = 7;
    private final int HANDLER_PROGRESS_ON = 8;
    private final int HANDLER_PROGRESS_OFF = 9;
    private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;
    private final int HANDLER_TYPE_CONTENT_DELAY = 11;
    private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;
    private final int RESET_SEARCH_CONTENT = 13;
    private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE = 14;
    private final int HANDLER_REFRESH_SEARCH_ADAPER = 15;
    private final int HANDLER_CONFITM_BUTTON_STATUS = 16;
    private final int INPUT_SPEECH_TO_TEXT = 17;

    /**
     * The order matters: properties first, since callbacks read messageProperties; then the group
     * arrays; then the adapter and overlay, which the handler touches. Only then is the tab stored
     * and, for tab 0, queried.
     */
    public SpeedOrderCustomListItemView(Context context, IFunction iFunction, Bundle bundle, int mSecondTab, int mSerchType) {
        super(context);

        activity = (Activity) context;
        this.bundle = bundle;
        function = iFunction;
        msearchType = mSerchType;

        onAttach();

        onCreate();

        onCreateView();

        currentCustomSecondTab = mSecondTab;

        if (mSecondTab==0) queryCustomStock();
    }

    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    private void onCreate() {
        portfolioHelper = function.getPortfolioHelper();
        cloudPortfolioHelper = function.getCloudPortfolioHelper();

        // Usable width is the screen width less six ratio-5 margins; with 1080 px and 10 px
        // margins this gives 1020, a code column of 255 and a name column of 1020 − 255 − icon
        // width.
        int width = (int) (UICalculator.getWidth(activity) - (UICalculator.getRatioWidth(activity, 5) * 6f));
        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
        commonCodeColumnWidth = width / 4;
        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        commonNameColumnWidth = width - commonCodeColumnWidth - commonIconWidth;

        mCustomGroupName = cloudPortfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
        ArrayList gidArray = cloudPortfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
        mGidArray = (String[]) gidArray.toArray(new String[gidArray.size()]);

        tabCustomSecondNames = new String[mGidArray.length];
        tabCustomSecondCodes = new String[mGidArray.length][];
        // Bundle lookups return null for a missing key, so a group with no stored codes leaves a
        // null entry, which queryCustomStock treats as "no data".
        for (int index = 0; index < mGidArray.length; index++) {
            tabCustomSecondNames[index] = mCustomGroupName.getString(mGidArray[index]);
            tabCustomSecondCodes[index] = portfolioHelper.getCustomList(activity).getStringArray(mGidArray[index]);
        }

    }

    /**
     * Builds a new array with only the items whose marketType is non-null and contains "01", "02"
     * or "06" as a substring. Both total and count are set to the kept size. Example: types "01",
     * "03", null, "06", "02" keep 3 items, so total = count = 3.
     */
    private STKItemArray FilterTW_Stock(STKItemArray stkItemarray){

        int size = stkItemarray.list.size();

        ArrayList<STKItem> filter = new ArrayList<STKItem>();

        for (int i=0;i<size;i++){
            if (stkItemarray.list.get(i).marketType!=null)
                if (stkItemarray.list.get(i).marketType.contains("01") ||
                    stkItemarray.list.get(i).marketType.contains("02") ||
                    stkItemarray.list.get(i).marketType.contains("06") )
                    filter.add(stkItemarray.list.get(i));
        }

        STKItemArray stkItem = new STKItemArray();
        stkItem.list = filter;
        stkItem.total = filter.size();
        stkItem.count = filter.size();

        return stkItem;
    }

    private void onCreateView() {
        // Inflated with no parent; the layout gets its params when the pager adds it to its
        // container.
        mCustom_item = activity.getLayoutInflater().inflate(R.layout.popupwindow_costum_item_v3, null);
        progressBar = (FrameLayout) mCustom_item.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));

        // The spinner is sized square from the same ratio value for width and height.
        mCustom_item.findViewById(R.id.progress_bar_layout).findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        mCustom_item.findViewById(R.id.progress_bar_layout).findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

        // The adapter starts with no items until the first HANDLER_SET_ADAPTER message arrives.
        customItemAdapter = new SpeedOrderCustomListItemAdapter(activity, function, bundle);

        customListView = (ListView) mCustom_item.findViewById(R.id.custom_listview);
        customListView.setCacheColorHint(0);
        customListView.setAdapter(customItemAdapter);
    }

    private void dismissProgressBar() {
        dismissProgressBar(false);
    }

    /**
     * Both paths post HANDLER_PROGRESS_OFF instead of touching the view, so the callbacks may call
     * this method.
     */
    private void dismissProgressBar(boolean isDelay) {
        if (isDelay)
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        else
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
    }

    private void showProgressBar() {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * Shows the overlay, then sends the current tab's codes by publishQueryPushTelegram when
     * CommonInfo.isRDX(), or else by send("S", …). A reply succeeds only when peterCode and
     * gatewayCode are both 0. Success posts the parsed array and a delayed dismiss; an error code
     * or a timeout shows a toast and dismisses at once.
     */
    private void queryCustomStock() {

        showProgressBar();

        String[] code = null;
        if (tabCustomSecondCodes != null)
            code = tabCustomSecondCodes[currentCustomSecondTab];

        // A null code array skips the network and falls to the "no data" branch below.
        if (code != null) {
            int result;
            if (CommonInfo.isRDX()) {
                result = PublishTelegram.getInstance().publishQueryPushTelegram(FunctionTelegram.getInstance().getSTK(code), new ICallback() {

                    @Override
                    public void callback(TelegramData telegrame) {
                        if (telegrame.peterCode == 0 && telegrame.gatewayCode == 0) {
                            // Parses a copy of the reply bytes, not telegrame.content itself.
                            STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegrame.content));

                            Message msg = Message.obtain();
                            msg.obj = array;
                            msg.what = HANDLER_SET_ADAPTER;
                            handler.sendMessage(msg);
                            dismissProgressBar(true);
                        }
                        else {
                            ToastUtility.showMessage(activity, telegrame.message);
                            dismissProgressBar();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        dismissProgressBar();
                    }

                });
            }
            else {
                result = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(code), new ICallback() {

                    @Override
                    public void callback(TelegramData telegrame) {
                        if (telegrame.peterCode == 0 && telegrame.gatewayCode == 0) {
                            STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegrame.content));
                            // Only this non-RDX branch applies the market-type filter; the RDX
                            // branch shows every parsed item.
                            if (msearchType == 1) array = FilterTW_Stock(array);
                            Message msg = Message.obtain();
                            msg.obj = array;
                            msg.what = HANDLER_SET_ADAPTER;
                            handler.sendMessage(msg);
                            dismissProgressBar(true);
                        }
                        else {
                            ToastUtility.showMessage(activity, telegrame.message);
                            dismissProgressBar();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        dismissProgressBar();
                    }

                });
            }
            // A negative result means the send failed before any callback, so the overlay must be
            // hidden here.
            if (result < 0) {
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, result));
                dismissProgressBar();
            }
        }
        else {
            // Posts a fresh STKItemArray in place of the previous rows, then toasts the group name
            // joined to the no-data message.
            Message msg = Message.obtain();
            msg.obj = new STKItemArray();
            msg.what = HANDLER_SET_ADAPTER;
            handler.sendMessage(msg);
            dismissProgressBar(true);
            ToastUtility.showMessage(activity, tabCustomSecondNames[currentCustomSecondTab] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            dismissProgressBar();
        }

    }

    /**
     * Returns to tab 0 and gives the adapter null instead of an item list.
     */
    private void resetCustom() {
        currentCustomSecondTab = 0;
        int length = tabCustomSecondNames.length;

        customItemAdapter.setStkItemArray(null);
        customItemAdapter.notifyDataSetChanged();
    }

    /**
     * Built as a field initializer, so it exists before the constructor body calls
     * queryCustomStock. It is bound to the Looper of the thread that builds the view.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RESET_CUSTOM:
                    resetCustom();
                    return true;
                case HANDLER_SET_ADAPTER:
                    // Every HANDLER_SET_ADAPTER sender must put an STKItemArray in obj; the cast
                    // fails for anything else.
                    STKItemArray array = (STKItemArray) msg.obj;
                    customItemAdapter.setStkItemArray(array.list);
                    customItemAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_LISTVIEW_RESET:
                    customListView.setSelectionFromTop(0, 0);
                    return true;
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
                    resetCustom();
                    return true;
            }

            // Returning false lets the Handler fall back to its own handleMessage for codes not
            // listed above.
            return false;
        }

    });

    /**
     * The host places this layout on screen, not this SpeedOrderCustomListItemView object.
     */
    public View getView() {
        return mCustom_item;
    }

    /**
     * Each call sends a new request; the list changes when that request's HANDLER_SET_ADAPTER
     * message is handled.
     */
    public void updateUI(int currentCustomSecondTab) {
        this.currentCustomSecondTab = currentCustomSecondTab;
        queryCustomStock();
    }

}
