package com.drateto.function;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.function.view.FinanceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment that shows a stock list: either a plain market list, an extra cloud group, a custom
 * group or the my-stock list. It builds both the list view and a matching custom action bar.
 */
public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener,
        ITradeNotification, IObserver {
    public static boolean CustomFlag = false;
    protected String marketType;
    protected FinanceManager financeManager;
    protected ITradeMyStockList myStockList;
    protected int changeTimes;
    protected int buttonSize;
    protected View rootView;
    protected DratetoDialog dialog;
    protected String[] customGroupParts;
    protected StringBuilder textBuilder;
    protected View contentView;
    protected View emptyView;
    protected View footerView;
    protected View loadingView;
    protected View editButton;
    public Boolean isCustomList;
    protected View modeButton;
    protected Bundle groupNameBundle;
    protected String[] stockCodes;
    protected String[] originalPositionCodes;
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> originalItems;
    protected ArrayList<STKItem> soundItems;
    protected String groupId;
    protected String[] groupIds;
    protected SoundPlayV3 soundPlayer;
    protected final int defaultMode;
    protected final int defaultPage;
    protected final int defaultCount;
    protected String shareName;
    protected boolean customGroupEnabled;
    protected boolean crossExchangeEnabled;
    protected boolean crossExchangeMarket;
    protected boolean dataReceived;
    protected boolean customListPending;
    protected int maxPages;
    protected View.OnClickListener clickListener;
    protected Handler mainHandler;
    protected Handler delayHandler;
    protected Handler dataHandler;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base class runs, so it already reads true during super.onCreateView.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        mainActivity.setBottomMenu();
        mainActivity.setBottomMenuEnable(true);
        // Registers this fragment for CALL_CHANGE notifications.
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.CALL_CHANGE);

        loadCustomGroup();
        // When custom groups are enabled, the stored custom group names come first and the
        // textBuilder names follow. For example, "A@B" plus "C" gives [A, B, C].
        if (customGroupEnabled) {
            String[] customGroupNames = stockDataManager.getCustomStockData(context).getCustomGroupName(false).split("@");
            // An empty builder has to give zero entries. "".split("@") would give one empty string
            // and add a blank group.
            String[] textGroupNames = textBuilder.toString().equals("") ? new String[]{} : textBuilder.toString().split("@");
            customGroupParts = new String[customGroupNames.length + textGroupNames.length];

            for (int i = 0; i < customGroupNames.length; i++)
                customGroupParts[i] = customGroupNames[i];

            for (int i = customGroupNames.length; i < customGroupParts.length; i++)
                customGroupParts[i] = textGroupNames[i - customGroupNames.length];
        } else {
            customGroupParts = stockDataManager.getCustomStockData(context).getCustomGroupName(false).split("@");
        }

        SharePreferenceManager spm = new SharePreferenceManager(context);
        spm.loadPreference();
        // Stays 0 when the preference has never been stored.
        changeTimes = spm.getInt(SharePreferenceKey.CHANGE_TIMES, 0);

        boolean isCustomListCheck = financeManager.isCustomList();
        boolean isMyStockList = financeManager.isMyStockList();

        // The IMPL is marked custom only for a custom list that has no my-stocks; every other case
        // resets it to false.
        if (isCustomListCheck && !hasMyStocks()) {
            financeManager.getIMPL().setIsCustom(true);
        } else {
            financeManager.getIMPL().setIsCustom(false);
        }

        // Runs on every path, before any setGid or createView call below.
        financeManager.getIMPL().ImplonCreateView();

        // This branch covers lists that are neither custom nor my-stock. It splits into extra
        // cloud groups and plain market lists.
        if (!isCustomListCheck && !isMyStockList) {
            if (isExtraCloudGroup()) {
                mainActivity.showProgressDialog();
                loadGroupNames();

                financeManager.getIMPL().setGid(groupId, groupIds);
                marketType = arguments.getString("MarketType", "");
                shareName = arguments.getString("ShareName", "");
                financeManager.getIMPL().createView(container);
                mainHandler.sendEmptyMessage(10);
                // Only modes 3 and 4 send the telegram right away on this path.
                if (financeManager.getMode() == 3 || financeManager.getMode() == 4)
                    sendTelegram();
            } else {
                // The list is reused across view recreations, so it is emptied here to drop items
                // from an earlier view.
                if (stockItems == null)
                    stockItems = new ArrayList<>();
                if (stockItems.size() > 0)
                    stockItems.clear();

                if (arguments.containsKey("MarketType")) {
                    try {
                        marketType = arguments.getString("MarketType");
                    } catch (Exception e) {
                        marketType = (String) arguments.get("MarketType");
                    }
                }

                // Only market type "0501" marks the list as cross-exchange. The button also needs
                // the config switch below.
                if (((marketType != null) && marketType.equals("0501"))) {
                    crossExchangeMarket = true;
                }

                // A missing key, or any value other than a case-insensitive "true", leaves
                // cross-exchange off. For example, "TRUE" gives true and "yes" gives false.
                String crossExchangePro;
                try {
                    crossExchangePro = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
                } catch (Exception e) {
                    crossExchangePro = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
                }
                if (crossExchangePro == null) {
                    crossExchangeEnabled = false;
                } else {
                    crossExchangeEnabled = Boolean.parseBoolean(crossExchangePro);
                }

                mainActivity.showProgressDialog();
                financeManager.getIMPL().createView(container);
                mainHandler.sendEmptyMessage(10);
            }
        } else {
            // Stores the list kind in the shared AppInfo bundle.
            AppInfo.info.putBoolean("IS_CUSTOM", isCustomListCheck);
            if (isCustomListCheck) {
                setDefaultData(22);
            } else if (groupId == null) {
                groupId = arguments.getString("Gid");
            }

            loadGroupNames();

            soundItems.clear();
            soundPlayer.setData(null);
            soundPlayer.setData(null);
            // soundItems gets fresh STKItem objects copied from originalItems. Changes made
            // through the sound list then leave the original items untouched.
            if (originalItems != null) {
                for (int i = 0; i < originalItems.size(); i++) {
                    STKItem item = new STKItem();
                    STKItemUtility.copyItem(item, originalItems.get(i));
                    soundItems.add(item);
                }
            }

            financeManager.getIMPL().setGid(groupId, groupIds);
            if (soundPlayer != null) {
                soundPlayer.start();
            }

            financeManager.getIMPL().createView(container);

            // The guide is shown at most once, because the flag is cleared right after. It also
            // needs SDK 17 or later and finance_mode 5.
            if (spm.getBoolean(SharePreferenceKey.STOCK_GUIDE_VIEW, true) &&
                    (PhoneInfo.sdkVersionCode >= 17) &&
                    (CommonInfo.finance_mode == 5)) {
                showGuideView();
                spm.putBoolean(SharePreferenceKey.STOCK_GUIDE_VIEW, false);
            }
        }

        actionBar().show();
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM. Without it the view passed to setCustomView below
        // is not displayed.
        actionBar().setDisplayOptions(16);

        buttonSize = (int) (UICalculator.getRatioWidth(context, 30));

        if (!isCustomListCheck && !isMyStockList) {
            if (isExtraCloudGroup()) {
                TextView titleView;
                if (CommonInfo.showMode == 3) {
                    rootView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    titleView = (TextView) rootView.findViewWithTag("Text");
                    editButton = rootView.findViewWithTag("BtnRight");
                    modeButton = rootView.findViewById(R.id.actionbar_mode);
                } else {
                    rootView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                    titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
                    editButton = rootView.findViewById(R.id.actionbar_edit);
                    modeButton = rootView.findViewById(R.id.actionbar_mode);
                }

                // GONE in show mode 3 frees the button's space. INVISIBLE in the other layout
                // keeps the space, so the title stays where it is.
                if (CommonInfo.showMode == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }

                // setCompoundDrawables draws nothing for a drawable without bounds, so the size is
                // set first.
                Drawable progressDrawable = context.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
                if (progressDrawable != null) {
                    progressDrawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 25),
                            (int) UICalculator.getRatioWidth(context, 25));

                    titleView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
                    titleView.setCompoundDrawables(null, null, progressDrawable, null);
                }

                if (CommonInfo.showMode == 3) {
                    titleView.setText(arguments.getString("ShareName"));
                } else {
                    // The title text is fitted to one third of the screen width.
                    UICalculator.setAutoText(titleView, shareName, (int) UICalculator.getWidth(context) / 3, UICalculator.getRatioWidth(context, 15));
                }

                setBtnModeAttribute();

                titleView.setOnClickListener(clickListener);
            } else {
                // This is a static flag, shared by all instances. Plain market lists clear it; the
                // custom and my-stock path sets it at the end.
                CustomFlag = false;

                if (CommonInfo.showMode == 3) {
                    rootView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                    TextView row = (TextView) rootView.findViewWithTag("Text");
                    row.setText(arguments.getString("FunctionName"));
                    final Button btn = (Button) rootView.findViewWithTag("BtnRight");


                    // The cross-exchange button appears only for a "0501" market with the config
                    // switch on. It passes the stockItems list as it stands at click time.
                    if (crossExchangeMarket && crossExchangeEnabled) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setEnabled(true);
                        btn.setPadding(10, 0, 10, 0);
                        btn.setText(stringProperties.getProperty("CrossExchangeFragment", "交叉匯率"));

                        rootView.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "CrossExchangeV2");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", stockItems);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", arguments.getString("FunctionName"));
                                bundle.putBundle("Config", config);
                                mainActivity.doFunctionEvent(bundle);
                            }
                        });
                    } else {
                        btn.setVisibility(View.GONE);
                    }

                } else {
                    if (crossExchangeMarket && crossExchangeEnabled) {
                        rootView = inflater.inflate(R.layout.actionbar_style_simple, container, false);

                        DratetoActionBarButton right = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_right);


                        right.setVisibility(View.VISIBLE);

                        right.setText(stringProperties.getProperty("CrossExchangeFragment", "交叉匯率"));

                        // Same event as the show-mode-3 button, wired to this layout's right
                        // button.
                        right.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "CrossExchangeV2");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", stockItems);
                                config.putString("MarketType", marketType);
                                config.putString("FunctionName", arguments.getString("FunctionName"));
                                bundle.putBundle("Config", config);
                                mainActivity.doFunctionEvent(bundle);
                            }
                        });
                    } else {
                        // Without cross-exchange, the zoom layout is used with both side buttons
                        // hidden but still taking up their space.
                        rootView = inflater.inflate(R.layout.actionbar_style_zoom, container, false);

                        rootView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);

                        rootView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
                    }

                    DratetoTextView title = (DratetoTextView) rootView.findViewById(R.id.actionbar_title);
                    title.setTextSize(UICalculator.getRatioWidth(context, 20));
                    title.setGravity(Gravity.CENTER);
                    title.setText(arguments.getString("FunctionName"));
                }
            }

        } else {
            TextView titleView;
            if (CommonInfo.showMode == 3) {
                rootView = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                titleView = (TextView) rootView.findViewWithTag("Text");
                editButton = rootView.findViewWithTag("BtnRight");
                modeButton = rootView.findViewById(R.id.actionbar_mode);
            } else {
                rootView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
                titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
                editButton = rootView.findViewById(R.id.actionbar_edit);
                modeButton = rootView.findViewById(R.id.actionbar_mode);
                // The paging buttons are looked up only in this layout.
                footerView = rootView.findViewById(R.id.actionbar_zoom_smart_right);
                loadingView = rootView.findViewById(R.id.actionbar_zoom_smart_left);

                ((DratetoActionBarButton) footerView).setText(context.getResources().getString(R.string.BtnPageDown));
                ((DratetoActionBarButton) loadingView).setText(context.getResources().getString(R.string.BtnPageUp));
            }

            setupEditButton();

            if (isMyStockList) // my stock
            {
                titleView.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));

                if (CommonInfo.showMode == 3) {
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.INVISIBLE);
                }
                setupRefreshButton();
            } else {
                // groupIds must be non-null and hold at least one entry here. If groupId is not
                // one of them, the list falls back to groupIds[0].
                if (Arrays.asList(groupIds).contains(groupId)) {
                    shareName = getGroupName(groupId);
                    setTitle(shareName);
                } else {
                    // Switching to the first custom group first clears any my-stocks. It then
                    // flips the manager flags from my-stock to custom.
                    if (hasMyStocks())
                        myStockList.clearStocks();

                    financeManager.setMyStockList(false);
                    financeManager.setCustomList(true);
                    dataReceived = false;
                    groupId = groupIds[0];
                    financeManager.getIMPL().setGid(groupId, groupIds);
                    // The fallback group is saved under a key built from prodID and uniqueID, so
                    // it is what gets read back for this product and user.
                    DBUtility.saveData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, groupId);
                    shareName = getGroupName(groupId);
                    setTitle(shareName);
                    editButton.setVisibility(View.VISIBLE);
                    customListPending = false;
                    setDefaultData(23);
                    financeManager.getIMPL().setTitleStatus(null);
                }

                // Smart groups cannot be edited or switched in mode. The page buttons show only
                // when there is more than one page.
                if (groupId.contains("smart")) {
                    if (maxPages > 1) {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        footerView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.GONE);
                        modeButton.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }

                    updatePageButtons();
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }
            }

            Drawable progressDrawable = context.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if (progressDrawable != null) {
                progressDrawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 25),
                        (int) UICalculator.getRatioWidth(context, 25));

                titleView.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
                titleView.setCompoundDrawables(null, null, progressDrawable, null);
            }

            if (CommonInfo.showMode == 3) {
                ((Button) editButton).setText(stringProperties.getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                setBtnModeAttribute();
            }

            if (!isMyStockList) {
                editButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");

                        Bundle config = new Bundle();
                        config.putString("Gid", groupId);
                        // groupNameBundle is keyed by group id.
                        config.putString("GroupName", groupNameBundle.getString(groupId));
                        config.putStringArray("GroupItemCode", stockCodes);

                        Bundle itemData = new Bundle();

                        // Items are keyed by stock code, so for a duplicated code only the last
                        // item is passed.
                        if (stockItems != null) {
                            for (int i = 0; i < stockItems.size(); i++) {
                                itemData.putParcelable(stockItems.get(i).code, stockItems.get(i));
                            }
                        }

                        config.putParcelable("GroupItemData", itemData);

                        bundle.putBundle("Config", config);
                        mainActivity.doFunctionEvent(bundle);
                    }

                });
            }

            // The button labelled page down posts 88, and the one labelled page up posts 89.
            footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainHandler.sendEmptyMessage(88);
                }

            });

            loadingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainHandler.sendEmptyMessage(89);
                }

            });

            titleView.setOnClickListener(clickListener);

            CustomFlag = true;
        }

        if (CommonInfo.showMode == 3) {
            final Button btn = (Button) rootView.findViewWithTag("BtnLeft");
            btn.setText(stringProperties.getProperty("BACK", "返回"));

            rootView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The video is closed only if it is showing.
                    if (CommonInfo.VideoShow) {
                        VideoUtility.getInstance().RemoveVideoView();
                        VideoUtility.getInstance().VideoClose();
                    }

                    // Deregistering and clearing every pending message on all three handlers comes
                    // before goBack. This keeps queued work from running after leaving;
                    // removeCallbacksAndMessages(null) removes everything queued.
                    deregisterMarketProduct();
                    mainHandler.removeCallbacksAndMessages(null);
                    delayHandler.removeCallbacksAndMessages(null);
                    dataHandler.removeCallbacksAndMessages(null);
                    goBack();
                }
            });

        } else {

            final DratetoActionBarButton btn = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_left);
            btn.setText(stringProperties.getProperty("BACK", "返回"));

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same teardown as the show-mode-3 back button, minus the video handling.
                    deregisterMarketProduct();
                    mainHandler.removeCallbacksAndMessages(null);
                    delayHandler.removeCallbacksAndMessages(null);
                    dataHandler.removeCallbacksAndMessages(null);
                    goBack();
                }
            });
        }

        actionBar().setCustomView(rootView);

        // The video view is shown only for prodID "MTK" on a custom list, and only while video is
        // enabled.
        if (CommonInfo.prodID.equalsIgnoreCase("MTK") && isCustomListCheck) {
            if (CommonInfo.VideoShow) {
                VideoUtility.getInstance().ShowVideoView(context);
            }
        }

        // Message 14 is posted only for lists that are neither custom nor my-stock. The my-stock
        // state is read again here because the branches above can change it.
        if (!isCustomListCheck && !financeManager.isMyStockList()) {
            mainHandler.sendEmptyMessage(14);
        }

        // For the my-stock group, codes come from a comma-separated string. For example, "A,B"
        // gives two codes, and no my-stocks gives null arrays.
        if ((groupId != null) && groupId.equals("MyStock")) //my stock
        {
            if (hasMyStocks()) {
                stockCodes = myStockList.getStocks().split(",");
                // This is a separate copy, so reordering stockCodes leaves the original order
                // intact for the IMPL.
                originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
            } else {
                stockCodes = null;
                originalPositionCodes = null;
            }
            financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
            rebuildItemLists(stockCodes);
            sendTelegram();
            mainHandler.sendEmptyMessage(10);
        }

        // rootView goes to the action bar; the fragment's content is the IMPL's view.
        return financeManager.getIMPL().getView();
    }

}
