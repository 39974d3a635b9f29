/*
 * Shows odd-lot quote content for one STKItem under a strip of four tabs, and each tab hosts a
 * child fragment in R.id.fragment. onCreate takes the item from the composite bundle or from the
 * arguments, and restores the last chosen tab from shared preferences. onCreateView builds the
 * tabs and adds the first child. setSTKItem and refreshData test bit 0x4000 of productStatus to
 * either show the not-supported panel or hand the item on to the child, while pushStock merges
 * live pushes into mItemData before forwarding them. In old-version show mode a title bar with a
 * popup list switches between items in mItemList, and the choice reaches the parent through
 * messageHandler.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.classical.ClassicalUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * 零股頁面
 */
public class OddLotFrame extends BaseFragment implements IObserver {

    /**
     * Tab strip height in ratio-width units. It is scaled by UICalculator and taken off the window
     * height when a tab click builds the child's MEDIUM_HEIGHT; onCreateView uses the literal 32
     * for the same offset.
     */
    final static public int TabLayoutHeight = 32;
    private final String TAG = "OddLotFrame";
    /**
     * Message codes for messageHandler: window-size changes arrive from updateChange, and page
     * changes come from the item popup.
     */
    private final int HANDLER_WINDOW_CHANGE = 3;
    private final int PAGE_CHANGE = 4;
    /**
     * Root of the inflated layout, returned by onCreateView and searched again later to find the
     * popup anchor.
     */
    private View layout_2;//主畫面
    private TextView oddLotStatus;
    private ScrollView scrollView;
    private LinearLayout fragmentContentLayout, tabLayout;
    private RelativeLayout viewNotSupport;
    /**
     * Child currently shown in R.id.fragment. It is swapped on tab clicks and receives pushStock,
     * refreshData and setSTKItem calls from this fragment.
     */
    private BaseFragment contentFragment;
    /**
     * mWindowState is passed to each child as "STATUS" and changes only in HANDLER_WINDOW_CHANGE;
     * mMargin is 5 ratio-width units, used for tab padding and icon margins.
     */
    private int mWindowState, mMargin;
    /**
     * Quote shown here. setSTKItem replaces it with a fresh copy, pushStock updates it in place,
     * and the popup click assigns the list element itself.
     */
    private STKItem mItemData;
    /**
     * Filled only in composite mode, as ArrayList.clone of the bundle list; the clone is shallow,
     * so the STKItem objects are shared. It stays null otherwise.
     */
    private ArrayList<STKItem> mItemList;
    /**
     * Position of mItemData inside mItemList, highlighted in the popup and reported to the parent
     * on PAGE_CHANGE.
     */
    private int itemsIndex;//現在位置

    //tab顏色
    private final int tab_bgcolor_n = 0xFF111416, tab_bgcolor_P = 0xFF1A2125, tab_textcolor_n = 0xFF777E81, tab_textcolor_P = 0xFFFFFFFF;
    /**
     * Array order fixes the tab index: 0–3 map to the child fragment types in the click handler
     * and in onCreateView, and to the codes in sendBehavior.
     */
    private String[] tabsStr = {"五檔", "明細", "走勢", "分價"};
    private TextView[] tabsTextView;
    /**
     * tabIndex is persisted under ODD_LOT_TAB_POS so the last tab reopens; fontsize is 14
     * ratio-width units for tab text.
     */
    private int tabIndex = 0, fontsize;
    private View stockInfo;//商品標題
    private ListPopupWindow listPopupWindow;
    private ImageView imageNameCodeMenu;
    private TextView mTextStockID;
    private SharePreferenceManager sharePreferenceManager;

    // 是否為不支援的商品
    protected boolean isNotSupported = false;
    /**
     * True while the item popup is open. The dismiss listener resets it so the next tap on the
     * menu icon opens the popup again.
     */
    private boolean isClickName = false;//商品選單

    /**
     * behavior
     */
    private void sendBehavior(int index) {
        // Maps a tab index to its behavior code and queues it; an index outside 0–3 queues the
        // initial empty code.
        String code = "";
        switch (index) {
            case 0:
                code = "OddBestFive";
                break;
            case 1:
                code = "OddDetail";
                break;
            case 2:
                code = "OddRTD";
                break;
            case 3:
                code = "OddPrice";
                break;
        }
        BehaviorUtility.getInstance().addToQueue(activity, code);
    }

    //零股商品顯示身分
    private void updateStatus() {
        // Parses the status string with Long.valueOf, so non-numeric text throws. Bit 2 is tested
        // before bit 4: "6" shows the first label in green, "4" shows the second in red, and "1"
        // hides the view.
        if (mItemData != null && mItemData.oddIntraProductStatus != null) {//零股狀態
            if ((Long.valueOf(mItemData.oddIntraProductStatus) & 2L) > 0) {
                oddLotStatus.setVisibility(View.VISIBLE);
                oddLotStatus.setText("零股緩跌");
                oddLotStatus.setTextColor(0xFF00B500);
            } else if ((Long.valueOf(mItemData.oddIntraProductStatus) & 4L) > 0) {
                oddLotStatus.setVisibility(View.VISIBLE);
                oddLotStatus.setText("零股緩漲");
                oddLotStatus.setTextColor(0xFFAF0000);
            } else {
                oddLotStatus.setVisibility(View.GONE);
            }
        } else {
            oddLotStatus.setVisibility(View.GONE);
        }
    }

    private void updateTitleCode() {
        // mTextStockID exists only in old-version mode, so outside it this method does nothing.
        // For other items "ABC" and code "1234" give "ABC(1234)"; if either is null the text is
        // left unchanged, but the color is still set.
        if (mTextStockID != null && mItemData != null) {
            if (STKItem.isOverseasItem(mItemData) || STKItem.isTWOption(mItemData) || STKItem.isOSOption(mItemData)) {
                mTextStockID.setText(mItemData.name);
            } else {
                if(mItemData.name!=null && mItemData.code!=null)
                    mTextStockID.setText(mItemData.name + "(" + mItemData.code + ")");
            }
            mTextStockID.setTextColor(ClassicalUtility.getProductNameColor(mItemData));

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only for a composite child outside old-version show mode.
        if (isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
            getUserVisibleHint();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1031 is ignored. 105 is the code onResume sends upward, and here it re-applies mItemData
        // to the child and refreshes it. Other codes are queued only when they match one of
        // BehaviorUtility's two request codes.
        switch (requestCode) {
            case 1031:
                break;
            case 105:
                if (contentFragment != null) {
                    contentFragment.setSTKItem(mItemData);
                    contentFragment.refreshData();
                }
                break;
            default:
                if (requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode) {
                    BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, TAG, requestCode);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the item first gives copyItem a target. If the composite read throws, mItemData
        // stays blank and mItemList may remain null, which leaves the popup empty.
        mItemData = new STKItem();

        if (isComposite) {
            try {
                STKItemUtility.copyItem(mItemData, (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA));
                mItemList = Utility.getCompositeData().getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                // Clone so that later edits to the bundle's list do not change the list this popup
                // shows; a null list throws here and is caught below.
                mItemList = (ArrayList<STKItem>) mItemList.clone();
                itemsIndex = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On first creation the "stkItem" argument is copied; on recreation the saved parcel
            // itself becomes mItemData.
            if (savedInstanceState == null) {
                STKItemUtility.copyItem(mItemData, (STKItem) arguments.getParcelable("stkItem"));
            } else {
                mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
            }
        }

        sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();
        // Default 0 selects the first tab when nothing has been stored yet.
        tabIndex = sharePreferenceManager.getInt(SharePreferenceKey.ODD_LOT_TAB_POS, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = inflater.inflate(R.layout.odd_lot_layout, container, false);
        // 16 ratio-width units, shared by the not-supported message and the title text.
        float size = UICalculator.getRatioWidth(activity, 16);
        viewNotSupport = (RelativeLayout) layout_2.findViewWithTag("ViewNotSupport");
        TextView notSupport = (TextView) viewNotSupport.findViewWithTag("Text");
        notSupport.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        //零股商品顯示身分
        oddLotStatus = layout_2.findViewById(R.id.odd_lot_status);
        // The status label gets a fixed height of 16 units and text of 10 units, so its visibility
        // toggles do not shift by font metrics.
        oddLotStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UICalculator.getRatioWidthInt(activity, 16)));
        oddLotStatus.setGravity(Gravity.CENTER);
        oddLotStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(activity, 10));

        //table 標題
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            stockInfo = layout_2.findViewById(R.id.view_stock_info);
            stockInfo.setVisibility(View.VISIBLE);
            stockInfo.getLayoutParams().height = UICalculator.getRatioWidthInt(activity, 28);

            mTextStockID = stockInfo.findViewWithTag("TextStockID");
            mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            imageNameCodeMenu = layout_2.findViewById(R.id.stock_detail_name_code_menu);
            imageNameCodeMenu.setContentDescription("詳細商品列表按鈕");

            // Created once per instance. getCount and getItem read the outer mItemList directly,
            // so the adapter always follows that field's current value.
            if (popupAdapter == null) {
                popupAdapter = new PopupAdapter();
                popupAdapter.setItemList(mItemList);
            }
            listPopupWindow = new ListPopupWindow(activity);
            listPopupWindow.setAdapter(popupAdapter);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Tapping the item already shown returns at once and leaves the popup open.
                    if (itemsIndex == position) {
                        return;
                    }
                    listPopupWindow.dismiss();
                    itemsIndex = position;
                    mItemData = mItemList.get(itemsIndex);

                    // Writes the new position and item back into the shared composite bundle so a
                    // later onCreate in composite mode restores this selection; a null bundle
                    // skips the writes.
                    Bundle bundle = Utility.getCompositeData();

                    if (Utility.getCompositeData() != null) {
                        bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
                    }

                    STKItem item = mItemList.get(itemsIndex);
                    if (Utility.getCompositeData() != null) {
                        bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
                    }

                    // Title and parent updates are posted to messageHandler instead of running
                    // inside the click callback.
                    messageHandler.sendEmptyMessage(PAGE_CHANGE);
                }
            });
            ColorDrawable popupColor = new ColorDrawable(0xF0505050);
            listPopupWindow.setBackgroundDrawable(popupColor);
            imageNameCodeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state: the first highlights the title and opens the list,
                    // the second restores the normal look and dismisses it.
                    isClickName = !isClickName;
                    if (isClickName) {
                        mTextStockID.setTextColor(0xFF0C8BCF);
                        imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_pressed);
                        popupAdapter.notifyDataSetChanged();
                        if (listPopupWindow != null) {
                            // Places the popup in the right third of the screen: at a width of
                            // 1080 px the offset is 720 and the popup width 360.
                            listPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2.0F / 3.0F));
                            listPopupWindow.setWidth((int) (UICalculator.getWidth(activity) / 3.0F));
                            listPopupWindow.setAnchorView(layout_2.findViewById(R.id.stock_detail_name_code_menu));
                            listPopupWindow.show();
                            // getListView returns the list only after show(), so selection,
                            // divider and padding are set after it.
                            listPopupWindow.getListView().setSelection(itemsIndex);
                            listPopupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
                            listPopupWindow.getListView().setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
                            listPopupWindow.getListView().setCacheColorHint(0);
                            listPopupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);
                        }
                    } else {
                        mTextStockID.setTextColor(Color.WHITE);
                        updateTitleCode();
                        imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
                        listPopupWindow.dismiss();
                    }
                }
            });

            // Any dismissal, including an outside tap or an item pick, resets the toggle and
            // restores title and icon.
            listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isClickName = false;
                    updateTitleCode();
                    imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
                }
            });
            updateTitleCode();
        }
        //Layout控制
        fontsize = (int) UICalculator.getRatioWidth(activity, 14);
        mMargin = (int) UICalculator.getRatioWidth(activity, 5);

        tabLayout = layout_2.findViewById(R.id.tabs);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first params object is replaced at once; the strip is full width and 32 units high,
        // which matches TabLayoutHeight.
        tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UICalculator.getRatioWidthInt(activity, 32));
        tabLayout.setLayoutParams(tabParams);
        tabLayout.setPadding(mMargin, mMargin, mMargin, mMargin);

        tabsTextView = new TextView[tabsStr.length];
        for (int i = 0; i < tabsStr.length; i++) {
            tabsTextView[i] = new TextView(activity);
            // Weight 1 with zero width gives each of the four tabs an equal share of the strip.
            tabsTextView[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            tabsTextView[i].setGravity(Gravity.CENTER);
            // The click listener reads the index from this tag, because the loop variable i is not
            // effectively final and cannot be captured.
            tabsTextView[i].setTag(i);//方便抓tag照順序
            tabsTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            tabsTextView[i].setText(tabsStr[i]);
            tabsTextView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tab to the normal background and text color before highlighting
                    // the clicked one, so only one tab looks selected.
                    for (int i = 0; i < tabsTextView.length; i++) {
                        if (i == 0) {
                            tabsTextView[i].setBackgroundResource(R.drawable.shp_odd_lot_title_middle);
                        } else if (i == tabsStr.length - 1) {
                            tabsTextView[i].setBackgroundResource(R.drawable.shp_odd_lot_title_middle);
                        } else {
                            tabsTextView[i].setBackgroundResource(R.drawable.shp_odd_lot_title_middle);
                        }
                        tabsTextView[i].setTextColor(tab_textcolor_n);
                    }
                    int pos = (Integer) v.getTag();
                    tabIndex = pos;
                    // Saved at once so the choice survives recreation of the fragment.
                    sharePreferenceManager.putInt(SharePreferenceKey.ODD_LOT_TAB_POS, tabIndex);
                    if (tabIndex == 0) {
                        tabsTextView[tabIndex].setBackgroundResource(R.drawable.shp_odd_lot_title_middle_select);
                    } else if (tabIndex == tabsStr.length - 1) {
                        tabsTextView[tabIndex].setBackgroundResource(R.drawable.shp_odd_lot_title_middle_select);
                    } else {
                        tabsTextView[tabIndex].setBackgroundResource(R.drawable.shp_odd_lot_title_middle_select);
                    }
                    tabsTextView[tabIndex].setTextColor(0xFFF2F2F2);
                    // If the clicked tab's fragment type is already shown, it is only refreshed
                    // and the method returns without a transaction; otherwise a new instance is
                    // created and replaces the child.
                    if (pos == 0) {
                        sendBehavior(pos);
                        if (contentFragment != null && contentFragment instanceof OddLotBestFiveFrame) {
                            ((OddLotBestFiveFrame) contentFragment).refreshData();
                            return;
                        } else {
                            contentFragment = new OddLotBestFiveFrame();
                            ((OddLotBestFiveFrame) contentFragment).setFunctionCode("OddLotBestFiveFrame");
                        }
                    } else if (pos == 1) {
                        sendBehavior(pos);
                        if (contentFragment != null && contentFragment instanceof TransactionDetail) {
                            ((TransactionDetail) contentFragment).refreshData();
                            return;
                        } else {
                            contentFragment = new TransactionDetail();
                        }
                    } else if (pos == 2) {
                        sendBehavior(pos);
                        if (contentFragment != null && contentFragment instanceof OddLotRTDiagramDetailQuoteFrame) {
                            ((OddLotRTDiagramDetailQuoteFrame) contentFragment).refreshData();
                            return;
                        } else {
                            contentFragment = new OddLotRTDiagramDetailQuoteFrame();
                        }
                    } else if (pos == 3) {
                        sendBehavior(pos);
                        if (contentFragment != null && contentFragment instanceof MinutePrice) {
                            ((MinutePrice) contentFragment).refreshData();
                            return;
                        } else {
                            contentFragment = new MinutePrice();
                        }
                    }

                    if (contentFragment != null) {
                        // Window height minus the scaled tab height: 2000 px less 96 px gives
                        // 1904. A height of 0 means the size is unknown and is passed on as 0.
                        int height = AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT);

                        if (height != 0) {//取不到window的size時為0
                            height = height - UICalculator.getRatioWidthInt(activity, TabLayoutHeight);
                        }

                        // Same argument keys as the first child gets in onCreateView. Medium and
                        // FRAME are copied from this fragment's arguments, so arguments must be
                        // set.
                        Bundle data = new Bundle();
                        data.putBoolean("Composite", true);
                        data.putBoolean("CompositeChild", true);
                        data.putInt("STATUS", mWindowState);
                        data.putParcelable("stkItem", mItemData);
                        data.putInt("MEDIUM_HEIGHT", height);
                        data.putBoolean("IsOddLotView", true);
                        data.putBoolean("Medium", arguments.getBoolean("Medium"));
                        data.putString("FRAME", arguments.getString("FRAME"));
                        contentFragment.setArguments(data);

                        FragmentManager fm = getChildFragmentManager();
                        // The class name is used as the tag. commitAllowingStateLoss lets the swap
                        // run after state has been saved, but such a swap is not kept on restore.
                        fm.beginTransaction().replace(R.id.fragment, contentFragment, contentFragment.getClass().getName()).commitAllowingStateLoss();
                    }
                }
            });
            tabLayout.addView(tabsTextView[i]);
        }
        //詳細資訊說明(交易規則)
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(UICalculator.getRatioWidthInt(activity, 18), UICalculator.getRatioWidthInt(activity, 18));
        imageParams.setMargins(mMargin, mMargin, 0, mMargin);
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(R.drawable.bk_icon_info_20_n);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int[] resID = new int[]{
                        R.drawable.odd_trade_rule_hint_1_small,
                        R.drawable.odd_trade_rule_hint_2_small,
                        R.drawable.odd_trade_rule_hint_3_small,
                };
                DratetoPopwindow.getScrollGuideView(activity, resID, "盤中零股交易制度");
            }
        });
        // The initial tab styling repeats the click handler's styling, using the restored
        // tabIndex.
        for (int i = 0; i < tabsTextView.length; i++) {
            if (i == 0) {
                tabsTextView[i].setBackgroundResource(R.drawable.shp_odd_lot_title_middle);
            } else if (i == tabsStr.length - 1) {
                tabsTextView[i].setBackgroundResource(R.drawable.shp_odd_lot_title_middle);
            } else {
                tabsTextView[i].setBackgroundResource(R.drawable.shp_odd_lot_title_middle);
            }
            tabsTextView[i].setTextColor(tab_textcolor_n);
        }

        if (tabIndex == 0) {
            tabsTextView[tabIndex].setBackgroundResource(R.drawable.shp_odd_lot_title_middle_select);
        } else if (tabIndex == tabsStr.length - 1) {
            tabsTextView[tabIndex].setBackgroundResource(R.drawable.shp_odd_lot_title_middle_select);
        } else {
            tabsTextView[tabIndex].setBackgroundResource(R.drawable.shp_odd_lot_title_middle_select);
        }

        tabsTextView[tabIndex].setTextColor(0xFFF2F2F2);

        tabsTextView[tabIndex].setTextColor(0xFFF2F2F2);
        // Height shared by the scroll view and the content frame; it is fixed only when the window
        // size is known.
        int height = AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT);

        if (height != 0) {//取不到window的size時為0
            height = height - UICalculator.getRatioWidthInt(activity, 32);
        }
        //scrollview
        scrollView = layout_2.findViewById(R.id.scroll_view);
        fragmentContentLayout = layout_2.findViewById(R.id.fragment_frame);

        if (height != 0) {
            scrollView.getLayoutParams().height = height;
            fragmentContentLayout.getLayoutParams().height = height;
        }

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child manager has already restored the previous child, so none is
        // added and the child is not duplicated.
        contentFragment = (BaseFragment) fm.findFragmentById(R.id.fragment);

        if (contentFragment == null) {
            // The behavior is sent only when a new child is created, which is not the case on
            // restore.
            sendBehavior(tabIndex);//預設發behavior
            if (tabIndex == 0) {
                contentFragment = new OddLotBestFiveFrame();
                ((OddLotBestFiveFrame) contentFragment).setFunctionCode("OddLotBestFiveFrame");
            } else if (tabIndex == 1) {
                contentFragment = new TransactionDetail();
            } else if (tabIndex == 2) {
                contentFragment = new OddLotRTDiagramDetailQuoteFrame();
            } else if (tabIndex == 3) {
                contentFragment = new MinutePrice();
            }
            Bundle data = new Bundle();
            data.putBoolean("Composite", true);
            data.putBoolean("CompositeChild", true);
            data.putInt("STATUS", mWindowState);
            data.putParcelable("stkItem", mItemData);
            data.putInt("MEDIUM_HEIGHT", height);
            data.putBoolean("IsOddLotView", true);
            data.putBoolean("Medium", arguments.getBoolean("Medium"));
            data.putString("FRAME", arguments.getString("FRAME"));
            contentFragment.setArguments(data);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The first child is added rather than replaced, because the container is still empty
            // at this point.
            transaction.add(R.id.fragment, contentFragment, contentFragment.getClass().getName()).commitAllowingStateLoss();
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops WINDOW_CHANGE callbacks once the view is gone, so updateChange no longer posts to
        // messageHandler.
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        //表示要回傳父元件
        if (getParentFragment() != null) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void pushStock(STKItem copy, STKItem push) {
        // Pushes are dropped while the item lacks odd-lot support. Otherwise they are merged into
        // mItemData before the child sees them; contentFragment is assumed set by onCreateView.
        if (isNotSupported)
            return;

        STKItemUtility.updateItem(mItemData, push, true);

        contentFragment.pushStock(copy, push);
        updateStatus();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (sharePreferenceManager.getBoolean(SharePreferenceKey.NEED_ODD_LOT_GUIDE_VIEW + "_20200918", true)) {
            String device = PhoneInfo.device;
        }

        // Bit 0x4000 of productStatus decides support: "16384" enables the view, while "0" or null
        // shows the panel.
        if (mItemData.productStatus != null && (Long.valueOf(mItemData.productStatus) & 0x4000L) > 0) {//零股支援
            isNotSupported = false;
        } else {
            isNotSupported = true;
        }
        if (isNotSupported) {
            viewNotSupport.setVisibility(View.VISIBLE);
            TextView txtNotSupport = viewNotSupport.findViewWithTag("Text");
            // No error shows ERROR_ITEM with the OddLot text in parentheses; a restricted quote
            // shows its own error text instead; any other error formats FUNCTION_NOT_SUPPORT_1
            // with the OddLot text.
            if (mItemData.error == null) {
                txtNotSupport.setText(String.format(getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getMessageProperties(activity).getProperty("OddLot")));
            } else {
                if (mItemData.isQuoteRestricted) {
                    txtNotSupport.setText(String.format(mItemData.error + "(%s)", getMessageProperties(activity).getProperty("OddLot")));
                } else {
                    txtNotSupport.setText(String.format(getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getMessageProperties(activity).getProperty("OddLot")));
                }
            }
            // Returns early, so title, status and child are not refreshed while the panel is
            // shown.
            return;
        } else {
            viewNotSupport.setVisibility(View.GONE);
        }

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
            updateTitleCode();
        updateStatus();

        if (contentFragment != null) {
            contentFragment.refreshData();
        }
    }

    //接收data和資料格式化
    @Override
    public void setSTKItem(STKItem item) {
        // Copies into a new object so later pushStock updates do not write into the caller's item.
        // viewNotSupport must already exist, so this runs only after onCreateView.
        mItemData = new STKItem();
        STKItemUtility.copyItem(mItemData, item);

        if (mItemData.productStatus != null && (Long.valueOf(mItemData.productStatus) & 0x4000L) > 0) {//零股支援
            isNotSupported = false;
            viewNotSupport.setVisibility(View.GONE);
            if (contentFragment != null) {
                // Only a supported item is forwarded to the child; an unsupported one only updates
                // the title, status and message.
                contentFragment.setSTKItem(mItemData);
            }
            updateStatus();
        } else {
            isNotSupported = true;
            viewNotSupport.setVisibility(View.VISIBLE);
            updateTitleCode();
            updateStatus();
            TextView txtNotSupport = viewNotSupport.findViewWithTag("Text");
            if (mItemData.error != null) {
                if (mItemData.isQuoteRestricted) {
                    txtNotSupport.setText(String.format(mItemData.error + "(%s)", getMessageProperties(activity).getProperty("OddLot")));
                } else {
                    txtNotSupport.setText(String.format(getMessageProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"), getMessageProperties(activity).getProperty("OddLot")));
                }
            } else {
                txtNotSupport.setText(String.format(getMessageProperties(activity).getProperty("ERROR_ITEM") + "(%s)", getMessageProperties(activity).getProperty("OddLot")));
            }
        }
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle data2) {
        // Only WINDOW_CHANGE is handled. Posting it lets the state update run on the looper of the
        // thread that built messageHandler, not on the caller's thread.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message message = new Message();
            message.what = HANDLER_WINDOW_CHANGE;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * 詳細商品列表
     */
    protected PopupAdapter popupAdapter;

    /**
     * Backs the item popup with one row per element of mItemList; every row reports id 0.
     */
    private class PopupAdapter extends BaseAdapter {

        private ArrayList<STKItem> itemList;

        @Override
        public int getCount() {
            return (mItemList == null) ? 0 : mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mItemList == null) ? null : mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            OddLotFrame.ViewHolderPopup viewHolder;
            // The row is inflated once and its text view cached in the tag; recycled rows fetch
            // the cached holder instead of searching again.
            if (view == null) {
                viewHolder = new OddLotFrame.ViewHolderPopup();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.list_stock_detail_popup, parent, false);

                //set textview
                viewHolder.nameText = (DratetoTextView) view.findViewWithTag("TextName");
                viewHolder.nameText.setTextSize(UICalculator.getRatioWidth(activity, 16));
                viewHolder.nameText.setGravity(Gravity.CENTER);
                viewHolder.nameText.setStkItemKey("NAME");
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
                view.setTag(viewHolder);
            } else {
                viewHolder = (OddLotFrame.ViewHolderPopup) view.getTag();
            }

            viewHolder.nameText.setStkItemKey("NAME");
            // The row at itemsIndex is drawn in yellow and every other row in white, marking the
            // current item.
            viewHolder.nameText.setTextColor(position == itemsIndex ? 0xFFFFFF00 : 0xFFFFFFFF, true);
            try {
                // Shows the code when the name is null or marketType is "11", "12" or "13". Any
                // exception, such as a null item, also falls back to the code.
                if (((STKItem) getItem(position)).name == null) {
                    viewHolder.nameText.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType != null &&
                        (((STKItem) getItem(position)).marketType.equals("11") || ((STKItem) getItem(position)).marketType.equals("12")
                                || ((STKItem) getItem(position)).marketType.equals("13"))) {
                    viewHolder.nameText.setStkItemKey("CODE");
                } else {
                    viewHolder.nameText.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                viewHolder.nameText.setStkItemKey("CODE");
            }

            viewHolder.nameText.setSTKItem((STKItem) getItem(position));

            viewHolder.nameText.invalidate();

            return view;

        }

        public void setItemList(ArrayList<STKItem> list) {
            itemList = list;
        }
    }


    private class ViewHolderPopup {
        DratetoTextView nameText;

    }

    /**
     * Built with no explicit Looper, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_WINDOW_CHANGE:
                    // mWindowState is refreshed from WINDOWS_STATUS only when it is 0, 1 or 2; any
                    // other value stays as it was.
                    if (mWindowState == 0 || mWindowState == 1) {
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                    } else if (mWindowState == 2) {
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                    }

                    break;
                case PAGE_CHANGE:
                    updateTitleCode();

                    // Reports the new position to the parent as request code 104, with itemsIndex
                    // passed in the resultCode slot.
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment != null) {
                        parentFragment.onActivityResult(104, itemsIndex, null);
                    }
                    break;
                default:
                    return false;
            }
            return true;

        }
    });
}
