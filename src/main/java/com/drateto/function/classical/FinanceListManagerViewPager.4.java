package com.drateto.function.classical;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 列表管理員
 */

public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {
    protected View rootView;
    protected LinearLayout bottomLayout;
    protected boolean isBusy;
    protected boolean isLocked;
    protected boolean isCustomGroupShown;
    protected int arrowSize;

    protected float screenWidth, screenHeight;
    protected float iconSize2;
    protected float lastTouchY;
    protected float scrollOffsetX;
    protected float textSize;
    protected float descriptionTextSize;
    protected float itemHeight;
    protected float flingThreshold;
    protected float dragThreshold;
    protected int columnWidth2;
    protected int dataWidth;
    protected int errorWidth;
    protected int dataColumnCount;

    protected String[] columnKeys;


    protected boolean isTouchName;
    protected int lastScrollPosition;
    protected int firstVisibleIndex;
    protected int scrollYPos;
    protected int scrollYTop;
    protected boolean pullDownEnabled;


    boolean isMyStockList;
    private boolean flashingNameColumn;
    private boolean isItemClicked;

    protected ArrayList<STKItem> stockItems;

    protected Handler messageHandler;

    protected IObserver dataObserver;


    Bundle mCustomGroupName;
    String[] customItems;// 自选股列表名
    String[] eachGroupName;// 自选股组别名
    String gid;
    String shareName;
    String[] mGidArray;
    private Bundle mPositionTW;
    private Bundle mPosition;
    private Bundle mCustomItemData;
    private String[] mPositionList;
    private boolean mIsChangeStockDetail;
    String myStocks;

    ITradeMyStockList myStockList;


    private boolean isOrignal;

    private Handler handlerData;
    private Handler handlerQueryData;

    private int total;
    private int count;
    private int totalPage;
    private int len;
    private int startIndex;
    private Handler callBackCustomListHandler;
    private ArrayList<STKItem> mSoundData;
    private SoundPlayV3 mSoundPlay;
    private boolean onStockDescriptionTagSetting;
    private PublishTelegram.MarketName marketName;
    private String marketType;
    private String[][] matketStocks;
    private View title;
    private int mNameWidth;
    private int mNameHeight;
    private int mDelayWidth;
    private int mDelayHeight;
    private int scrollerMaxColumn;
    private boolean useCrossExchange;
    private boolean comeFromeInternational;
    private boolean isOverSea;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenWidth = UICalculator.getWidth(activity);
        screenHeight = UICalculator.getHeight(activity);

        // These calls run in onCreate, before onCreateView inflates the list, so the shared sizes
        // are set before any row is built.
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);// 设置FinanceRowLayout的内容的宽高、资料的宽高
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);// 设置标头文字 column 和 资料文字 content的宽高
        FinanceTextView.calcSize(activity, screenWidth, screenHeight);// 设置FinanceTextView宽高

        iconSize2 = UICalculator.getRatioWidth(screenWidth, screenHeight, 12, true);
        lastTouchY = UICalculator.getRatioWidth(screenWidth, screenHeight, 10, true);
        scrollOffsetX = UICalculator.getRatioWidth(screenWidth, screenHeight, 3, true);
        textSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_font_size), true);
        itemHeight = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_title_height), true);
        descriptionTextSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_two_line_font_size), true);

        flingThreshold = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_data_height2), true);

        dragThreshold = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_Alert_Pic_size), true);


        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // A fresh start reads from arguments and config, while a restore reads the same fields
        // back from saved state. The market flags and len therefore come from the bundle keys used
        // here, and a changed ListCount setting only takes effect on a fresh start.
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
            // ListCount must hold a decimal integer, because parseInt throws on null or any other
            // text.
            try {
                listCount = configProperties.getProperty("ListCount");
            } catch (Exception ex) {
                listCount = (String) configProperties.get("ListCount");
            }
            len = Integer.parseInt(listCount);
            startIndex = 0;

            isUSQuote = arguments.getBoolean("isUSQuote");
            isCNQuote = arguments.getBoolean("isCNQuote");
            isHKQuote = arguments.getBoolean("isHKQuote");
            isOverSea = arguments.getBoolean("isOverSea");
        } else {
            // The sound player is not kept in saved state, so it is rebuilt for custom lists if it
            // is missing.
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



        // These state flags are not saved, so every creation starts them false.
        isBusy = false;
        isLocked = false;
        isCustomGroupShown = false;

        // Both values scale with screen height. A height of 1920 gives 128 and 80.
        lastScrollPosition = (int) (screenHeight / 15);
        firstVisibleIndex = (int) (screenHeight / 24);
        // columnKeys must be set on both paths before this line. Ten column keys, for example,
        // give a scrollerMaxColumn of 7.
        scrollerMaxColumn = columnKeys.length - 3;

        // arrowSize is a third of the scaled 48-unit width. A scaled width of 144 gives 48.
        arrowSize = (int) UICalculator.getRatioWidth(activity, 48) / 3;
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        // myStockList is fetched only inside TradeMainActivity, through its TradeFunction side,
        // and stays null elsewhere.
        if (activity instanceof TradeMainActivity) {
            myStockList = ((TradeFunction) activity).getMyStockList(this);
        }


        // 确定marketName
        if (!arguments.getBoolean("Custom", false)) {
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The flag is set before the base call, so it is already true while the base runs.
        isViewReady = true;
        super.onCreateView(inflater, container, savedInstanceState);

        String customGroupList = customStockHelper.getCustomStockData(activity).getCustomGroupName(false);
        // The group names arrive as one "@"-separated string, and an empty string still yields one
        // empty element.
        eachGroupName = customGroupList.split("@");

        hostController.setBottomMenuEnable(true);

        // Column widths are all derived from a quarter of the screen width. On a 1080-wide screen
        // that gives columnWidth2 270, errorWidth 810, dataColumnCount 540, dataWidth 810 and
        // mDelayWidth 202 (integer division drops the remainder).
        columnWidth2 = (int) (screenWidth / 4);
        errorWidth = (int) (screenWidth * 3 / 4);
        dataColumnCount = columnWidth2 * 2;

        mNameWidth = columnWidth2 - (int) iconSize2;
        mNameHeight = (int) (flingThreshold - scrollOffsetX);

        dataWidth = columnWidth2 * 3;
        mDelayWidth = columnWidth2 * 3 / 4;
        // The cast binds before the multiply, so the fraction of flingThreshold is dropped first.
        // With flingThreshold 90.6, the result is 90 * 3 / 4 = 67.
        mDelayHeight = (int) flingThreshold * 3 / 4;//下排遲延字體高度

        rootView = inflater.inflate(R.layout.fragment_finance_list_manager_viewpager_v3, container, false);

        rootView.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) screenWidth;

        rootView.setBackgroundColor(0xff000000);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.finance_list_manager_header);
        // The header is an eighth of the screen tall and four columns wide, which is the screen
        // width rounded down to a multiple of four.
        bottomLayout.getLayoutParams().height = (int) (screenHeight / 8);
        bottomLayout.getLayoutParams().width = columnWidth2 * 4;

        ProgressBar bar = (ProgressBar) bottomLayout.findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
        // The progress bar is a square a quarter of a column wide.
        params.width = columnWidth2 / 4;
        params.height = columnWidth2 / 4;
        bar.setLayoutParams(params);

        TextView textView = (TextView) bottomLayout.findViewById(R.id.finance_list_maamger_header_text);
        UICalculator.setAutoText(textView, (getLanguageProperties(activity).getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新")), columnWidth2 * 2, UICalculator.getRatioWidth(activity, 14));
        initViewPager(inflater, container);

        if (arguments.getBoolean("Custom", false)) {
            AppInfo.info.putBoolean("IS_CUSTOM", true);
            setDefaultData(0);

            mCustomGroupName = portfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);

            ArrayList<String> list = portfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
            // customItems runs parallel to mGidArray by index. A gid with no stored name leaves a
            // null entry, since Bundle.getString returns null for a missing key.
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
            // stockItems can outlive the view, so it is emptied here and old rows do not show in
            // the new view.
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

            // Market type "0501" marks the international entry. Combined with useCrossExchange, it
            // selects the action bar that has the cross exchange button.
            if (marketType.equals("0501")) {
                comeFromeInternational = true;
            }

            String value;
            try {
                value = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception ex) {
                value = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            // A missing switch value means cross exchange stays off.
            if (value == null) {
                useCrossExchange = false;
            } else {
                useCrossExchange = Boolean.parseBoolean(value);
            }

            // The progress dialog is shown only for market lists, not custom ones.
            hostController.showProgressDialog();
        }
        String flash_item_name_cloumn = null;
        flash_item_name_cloumn = DBUtility.loadData(activity, "FlashingItemNameSetting");
        // parseBoolean yields true only for "true" in any letter case, so a null or absent setting
        // leaves flashing off.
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
            if (CommonInfo.showMode == 3) {
                title = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                actionBarTitle = (TextView) title.findViewWithTag("Text");
                actionBarRightBtn = title.findViewWithTag("BtnRight");
            } else {
                title = inflater.inflate(R.layout.actionbar_finance_list_manager_v1, container, false);
                actionBarTitle = (TextView) title.findViewById(R.id.actionbar_title);
                actionBarRightBtn = title.findViewById(R.id.actionbar_right);
            }
            // For the my-stock list the edit button is hidden. GONE in showMode 3 removes its
            // space, and INVISIBLE in the other layout keeps it.
            if (isMyStockList) {
                actionBarTitle.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
                if (CommonInfo.showMode == 3) {
                    actionBarRightBtn.setVisibility(View.GONE);
                } else {
                    actionBarRightBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // Each group entry is searched for "name" + gid + ":". On a match, the title is
                // the text after the entry's first colon, URL-decoded as UTF-8, so an entry
                // "name3:My%20List" with gid "3" gives "My List". If decoding fails, shareName
                // keeps the raw name from mCustomGroupName. A later match overwrites an earlier
                // one, and with no match shareName keeps whatever it held before.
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

            // The link icon sits right of the title as a 25-unit square with 5 units of padding.
            Drawable icon = activity.getResources().getDrawable(R.drawable.ic_link);
            if (icon != null) {
                icon.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25),
                        (int) UICalculator.getRatioWidth(activity, 25));
                actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                actionBarTitle.setCompoundDrawables(null, null, icon, null);
            }

            if (CommonInfo.showMode == 3) {
                ((Button) actionBarRightBtn).setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                ((DratetoActionBarButton) actionBarRightBtn).setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            }
            // The edit screen receives the group id, the group name, the current code list and the
            // item data as one Config bundle.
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
                // The cross exchange screen is given the list items currently loaded, along with
                // the market type and title.
                actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
        // Pending messages on all three handlers are dropped before leaving, so queued callbacks
        // do not run after the back stack pops. The fragment manager is null once the fragment is
        // detached.
        actionBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonInfo.VideoShow) {
                    VideoUtility.getInstance().RemoveVideoView();
                    VideoUtility.getInstance().VideoClose();
                }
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

        setTitleStatus(null);
        return rootView;
    }


    /**
     * Teardown stops sound playback for custom lists and always clears the IS_CUSTOM flag. It then
     * drops the network observer and pending handler messages so no update reaches a destroyed
     * view.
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
        // Each matketStocks row needs at least three entries, and the third is reset to "NO" here.
        // onDetach repeats this reset.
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


}
