/*
 * Shows a list of screening groups (SmartFace items) as swipeable pages, with the current group's
 * title in a custom action bar and a dropdown popup for jumping to any group. groupIndex holds the
 * raw ViewPager position. Outside add-stock mode the pager holds 500 copies of the list and starts
 * in the middle, so every lookup reduces groupIndex modulo groupList.size(). Each group change,
 * whether from a swipe, an arrow or a popup pick, updates the titles and then posts
 * HANDLER_UPDATE_NOW_PAGE, which hands an Intent to the visible child page through
 * onActivityResult. The edit button either writes the current group into the self-chosen group
 * string in preferences and returns to the home page, or sends an event that opens the group
 * editor.
 */
package com.drateto.function.mtksmart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.RD2Smart;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class SmartGroupChangeFrame extends BaseFragment {

    /**
     * Log tag; logging happens only when DEBUG is true.
     */
    private static String TAG = "SmartGroupChangeFrame";
    private static boolean DEBUG = false;
    /**
     * Add-stock mode: the pager shows each group once instead of 500 times, and the edit button
     * saves the current group instead of opening the editor.
     */
    private boolean isAddChooseStock = false;
    private boolean customBool = false;  //點進來是自訂組別
    /**
     * Passed to every child page and on to the editor bundle under "SMART_OTHER_PAGE_ENTER".
     */
    private boolean otherPageClickBool = false;
    /**
     * Read only to be forwarded to the editor bundle under "SMART_FROM_INDEX_ENTER".
     */
    private boolean fromIndexFlag = false;
    /**
     * Decides in onCreateView whether the host's bottom menu is enabled.
     */
    private boolean needToShowToolBar = false;

    /**
     * Packed ARGB colour ints; titleColor is applied to the title while the popup is open.
     */
    private int actionBarBgColor = -15723497;
    protected int titleColor = -15954993;
    private View actionBar;
    private Button back;
    private DratetoTextView titleTextView;
    protected SlidingView slidingView;
    private DratetoActionBarButton bottom, editCondititonBtn;
    private ImageView left, right;
    private View contentLayout;

    protected ArrayList<SmartFace> groupList;
    /**
     * Raw pager position, not a list index: with 4 groups outside add-stock mode it can be
     * anything from 0 to 1999, and group 2 may appear as 1002.
     */
    protected int groupIndex;
    /**
     * Last state reported by onPageScrollStateChanged; onPageSelected reads it to decide whether
     * to act now or wait for the pager to settle.
     */
    private int scrollState;
    /**
     * Set when a page is selected mid-scroll, so the change is handled once the scroll goes idle.
     */
    private boolean isPageChange = false;

    // 下拉式選單
    protected ListPopupWindow popupWindow;
    /**
     * Three sevenths of the screen width, computed in onCreateView; also the width limit for
     * auto-sized popup text.
     */
    private int popupWindowWidth;
    protected PopupAdapter popupAdapter;

    //存取自訂的資料
    private int saveGroupPosition = 0;

    private DratetoViewPager viewpager;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Number of self-defined groups read from preferences; the save path refuses to add another
     * once it reaches 10.
     */
    private int groupCount = 0;  // 組別總數

    /**
     * What-codes for handler: the first shows and styles the popup, the second notifies the
     * visible page.
     */
    private final int HANDLER_RIGHT_MENU_REFRESH = 0;
    private final int HANDLER_UPDATE_NOW_PAGE = 1;

    /**
     * Each pager page is a new SmartGroupContentFragment; getItem fills in its arguments.
     */
    private BaseFragment getContentFragment() {
        return new SmartGroupContentFragment();
    }

    /**
     * FragmentPagerAdapter over the group list. Outside add-stock mode it exposes 500 copies of
     * the list so swiping appears endless in both directions.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Position p shows group p % size, so with 3 groups, pages 0, 3 and 6 all show group
            // 0.
            Fragment fragment = getContentFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageClickBool);
            if (groupList != null) {
                bundle.putParcelable("SmartItem", groupList.get(position % groupList.size()));
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter's data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (isAddChooseStock) {
                count = groupList != null ? groupList.size() : 0;
            } else {
                // With 4 groups this gives 2000 pages. onCreateView then starts at 4 * 250 plus
                // the group index, close to the middle.
                count = groupList != null ? groupList.size() * 500 : 0;
            }
            return count;
        }

        public BaseFragment getCurrentFragment(int index) {
            // FragmentPagerAdapter tags each page "android:switcher:<viewId>:<itemId>", and itemId
            // defaults to the position, so this finds the page at a raw pager position. It is null
            // if that page is not instantiated yet.
            BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.contentfram_smart_viewpager + ":" + index);
            return fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which reads groupList, groupIndex and the flags set here.
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        if (savedInstanceState == null) {
            try {
                // args comes from BaseFragment. If reading it throws, the trace is printed and the
                // fields keep their defaults.
                groupList = args.getParcelableArrayList("SmartEditConditionList");
                groupIndex = args.getInt("SmartEditPosition", 0);
                isAddChooseStock = args.getBoolean("isAddStock", false);

                // 儲存 自訂位置
                if (args.containsKey("SMART_SAVED_GROUP_BOL")) {
                    customBool = args.getBoolean("SMART_SAVED_GROUP_BOL", false);
                }
                // 儲存 修改第幾組
                if (args.containsKey("SMART_SAVED_GROUP_COUNT")) {
                    saveGroupPosition = args.getInt("SMART_SAVED_GROUP_COUNT", 0);
                }
                // 儲存 從其他產品點進來
                if (args.containsKey("SMART_OTHER_PAGE_ENTER")) {
                    otherPageClickBool = args.getBoolean("SMART_OTHER_PAGE_ENTER", false);
                }
                // 是否從指數首頁點進來
                if (args.containsKey("SMART_FROM_INDEX_ENTER")) {
                    fromIndexFlag = args.getBoolean("SMART_FROM_INDEX_ENTER", false);
                }
                // 是否要顯示工具列
                if (args.containsKey("SMART_IS_SHOW_TOOLBAR")) {
                    needToShowToolBar = args.getBoolean("SMART_IS_SHOW_TOOLBAR", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On recreation only the list, the raw position and the add-stock flag come back. The
            // other flags keep their field defaults.
            groupList = savedInstanceState.getParcelableArrayList("ItemSet");
            groupIndex = savedInstanceState.getInt("ItemPosition");
            isAddChooseStock = savedInstanceState.getBoolean("isAddStock");
        }
    }

    /**
     * Handler built with the current thread's Looper, so both messages run later, after the code
     * that posted them has returned.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RIGHT_MENU_REFRESH:
                    // Refreshes the popup rows so the highlighted entry follows groupIndex before
                    // the popup is shown.
                    popupAdapter.notifyDataSetChanged();

                    if (popupWindow != null && actionBar != null) {
                        // Shifts the popup two thirds of the screen width to the right of the
                        // action bar it is anchored to.
                        popupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2.0f / 3.0f));
                        popupWindow.setWidth(popupWindowWidth);
                        popupWindow.setAnchorView(actionBar);
                        popupWindow.show();
                        titleTextView.setTextColor(titleColor);
                        titleTextView.setText(groupList.get(groupIndex % groupList.size()).grouptitle);
                        bottom.setBackgroundResource(R.drawable.bk_icon_arrow_up_solid_5_p);
                        // Scrolls the popup list to the current group's row.
                        popupWindow.getListView().setSelection(groupIndex % groupList.size());
                        popupWindow.getListView().setDivider(new ColorDrawable(Color.BLACK));
                        popupWindow.getListView().setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
                        popupWindow.getListView().setCacheColorHint(0);
                        popupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);
                    }
                    return true;
                case HANDLER_UPDATE_NOW_PAGE:
                    if (viewPagerAdapter != null) {
                        // True for user group changes and false for the onResume refresh; the page
                        // receives it as the "isOnChangeGroup" extra.
                        boolean onChangeGroup = msg.getData().getBoolean("onChangeGroup", false);
                        // The page is looked up by its raw pager position, so nothing is delivered
                        // if it has not been created yet.
                        if (viewPagerAdapter.getCurrentFragment(groupIndex) != null) {
                            Intent intent = new Intent();
                            intent.putExtra("isOnChangeGroup", onChangeGroup);
                            // Request and result codes are both 0; the Intent extra is the only
                            // information the page gets.
                            viewPagerAdapter.getCurrentFragment(groupIndex).onActivityResult(0, 0, intent);
                        }
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded here only to read the self-defined group count.
        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();
        callback.setBottomMenu();

        if (needToShowToolBar) {
            callback.setBottomMenuEnable(true);
        } else {
            callback.setBottomMenuEnable(false);
        }

        popupWindowWidth = (int) (UICalculator.getWidth(activity) * 3.0f / 7.0f);

        // Read once per view creation; the limit check in the click handler uses this snapshot.
        groupCount = preference.getInt(SmartInfo.KEY_OF_SELFGROUP_COUNT, 0);


        actionBar = LayoutInflater.from(activity).inflate(R.layout.actionbar_condition_content_layout, null);
        Utility.setActionbarbg(actionBar);


        // 左返回
        back = (Button)actionBar.findViewById(R.id.actionbar_left);
        back.setContentDescription("BtnBack");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to the previous back-stack entry when there is one, otherwise navigates
                // to "Menu" with Back set to false.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStack();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    navigateTo("Menu", bundle);
                }
            }
        });

        // 編輯按鈕
        editCondititonBtn = (DratetoActionBarButton)actionBar.findViewById(R.id.actionbar_smart_condition_edit);
        // The label depends on the mode: a save label in add-stock mode, otherwise one label for a
        // custom group and another for the rest. Each comes from message properties with an inline
        // default.
        if (isAddChooseStock) {
            editCondititonBtn.setText(messageProperties.getProperty("SMART_EDIT_SELFCHOOSE_CONDITION_BTN_TEXT", "\u5132\u5b58"));
            editCondititonBtn.setBackgroundResource(R.drawable.smart_actionbar_bg_default_res);
            editCondititonBtn.setTextColor(Color.WHITE);
        } else {
            if (customBool) {
                editCondititonBtn.setText(messageProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "\u7de8\u8f2f"));
                editCondititonBtn.setTextColor(Color.WHITE);
            } else {
                editCondititonBtn.setText(messageProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "\u9032\u968e\u7be9\u9078"));
            }
        }
        editCondititonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add-stock mode saves the current group into preferences. Otherwise the editor
                // opens with the current group's details.
                if (isAddChooseStock) {

                    if (!customBool) {   //  如果點進來的不是自訂組才需檢查 組數
                        // 自訂組達上限訊息
                        if (groupCount >= 10) {
                            // Shows the limit message from message properties and leaves the
                            // stored groups untouched.
                            String message = CommonUtility.getMessageProperties(activity).getProperty("SMART_LIMIT_OF_GROUP_COUNT", "\u81ea\u8a02\u5df2\u9054\u4e0a\u9650\u7d44\u657810\u7d44");
                            DialogUtility.showSimpleAlertDialog(activity,
                                    message,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            // A fresh preference manager is loaded so the string read below is the
                            // latest stored value.
                            SharePreferenceManager preference = new SharePreferenceManager(activity);
                            preference.loadPreference();



                            // 代表有自訂
                            if (preference.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE)) {
                                String origionlGroupDataString = preference.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");

                                StringBuilder splitTempString = new StringBuilder();

                                // The new entry goes in front of the old string. For example,
                                // stored "A:1@" plus current group title B, uid 2 gives
                                // "B:2@A:1@".
                                splitTempString.append(groupList.get(groupIndex % groupList.size()).grouptitle);
                                splitTempString.append(":");
                                splitTempString.append(groupList.get(groupIndex % groupList.size()).uniqueId);
                                splitTempString.append("@");

                                splitTempString.append(origionlGroupDataString);

                                if (DEBUG) {
                                    Log.d(TAG, splitTempString.toString());
                                }

                                preference.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, splitTempString.toString());
                            } else {
                                // Nothing is stored unless a current group exists. A single
                                // "title:uid@" entry becomes the whole string.
                                if (groupList != null && groupList.get(groupIndex % groupList.size()) != null) {
                                    StringBuilder splitTempString = new StringBuilder();

                                    splitTempString.append(groupList.get(groupIndex % groupList.size()).grouptitle);
                                    splitTempString.append(":");
                                    splitTempString.append(groupList.get(groupIndex % groupList.size()).uniqueId);
                                    splitTempString.append("@");
                                    if (DEBUG) {
                                        Log.d(TAG, " empty to one" + splitTempString.toString());
                                    }
                                    preference.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, splitTempString.toString());


                                }

                            }

                            // Flag for the home page; popBackStack with flags 0 pops every entry
                            // above "SMART_HOME_PAGE" and keeps that entry itself.
                            SmartInfo.isSaveBackToHome = true;
                            getFragmentManager().popBackStack("SMART_HOME_PAGE", 0);


                        }

                    } else {
                        // Opened from a custom group: replaces entry saveGroupPosition instead of
                        // adding one, so the count limit is skipped.
                        loadCustomGroup();

                        SmartInfo.isSaveBackToHome = true;
                        getFragmentManager().popBackStack("SMART_HOME_PAGE", 0);


                    }



                } else {
                    Bundle bundle = new Bundle();
                    // ACTION_Is_Add false tells the editor that it is editing, not adding.
                    bundle.putBoolean(SmartAddNewGroup.ACTION_Is_Add, false);


                    //記錄換的位置;
                    if (groupList != null && groupList.get(groupIndex % groupList.size()) != null) {
                        // The list index, not the raw pager position, is sent so the editor gets a
                        // slot within the stored groups.
                        bundle.putInt("SMART_SAVED_GROUP_COUNT", groupIndex % groupList.size());
                        bundle.putBoolean("SMART_SAVED_GROUP_BOL", customBool);
                        bundle.putBoolean("SMART_OTHER_PAGE_ENTER",otherPageClickBool);
                        bundle.putBoolean("SMART_FROM_INDEX_ENTER", fromIndexFlag);
                        bundle.putString("existOldName", groupList.get(groupIndex % groupList.size()).grouptitle);
                        bundle.putString("alreadyChooseUid", groupList.get(groupIndex % groupList.size()).uniqueId);
                    }

                    // The editor is opened through the "EventManager" function with event
                    // "SmartChooseAdd".
                    sendFunctionEvent("EventManager", "SmartChooseAdd", bundle);
                }

            }
        });

        slidingView = (SlidingView)actionBar.findViewWithTag("SlidingView");
        titleTextView = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        bottom = (DratetoActionBarButton) actionBar.findViewById(R.id.title_Bottom);
        left = (ImageView)actionBar.findViewById(R.id.title_left);
        right = (ImageView)actionBar.findViewById(R.id.title_right);
        if (groupList != null) {
            slidingView.setTextName(groupList.get(groupIndex % groupList.size()).grouptitle);
        }
        // Sliding between groups is enabled only when there are at least two.
        slidingView.setSmartEnableSliding(groupList.size() > 1);
        slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
            @Override
            public void clickName(boolean isMenuOpen) {
                if (isMenuOpen) {
                    // Opening goes through handler, so the popup is styled and shown after this
                    // callback returns.
                    handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
                } else {
                    try {
                        // Dismissing also fires the dismiss listener below, which restores the
                        // closed-menu look.
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPreviousItem() {
                previousItem();
            }

            @Override
            public void onNextItem() {
                nextItem();
            }
        });

        popupWindow = new ListPopupWindow(activity);
        popupAdapter = new PopupAdapter();
        popupAdapter.setItemList(groupList);
        popupWindow.setAdapter(popupAdapter);
        // Modal, so a touch outside closes the popup instead of reaching the views below.
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(itemClickListener);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Mirrors the open styling: switches the sliding view, puts the title back to
                // white, and points the arrow down again.
                slidingView.switchSlidingView();
                titleTextView.setTextColor(Color.WHITE);
                titleTextView.setText(groupList.get(groupIndex % groupList.size()).grouptitle);
                bottom.setBackgroundResource(R.drawable.bk_icon_arrow_down_solid_5_p);
            }
        });

        ColorDrawable colorDrawable = new ColorDrawable(-263172016);
        popupWindow.setBackgroundDrawable(colorDrawable);

        // 下拉選單上面的actionbar
        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(actionBar);

        contentLayout = LayoutInflater.from(activity).inflate(R.layout.main_smart_group_framlayout, container, false);
        viewpager = (DratetoViewPager) contentLayout.findViewById(R.id.contentfram_smart_viewpager);
        // Child fragment manager, so getCurrentFragment finds pages under this fragment's own
        // manager.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(viewPagerAdapter);
        // 從中間的頁開始, 讓左右都能循環滑動
        if (!isAddChooseStock) {
            // Recentres the raw position, including one restored from saved state. With 4 groups
            // and groupIndex 6: 6 % 4 + 4 * 250 = 1002, which still shows group 2.
            groupIndex = groupIndex % groupList.size() + groupList.size() * 250;
        }
        viewpager.setCurrentItem(groupIndex);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                isPageChange = true;

                // groupIndex tracks the selection at once; titles and the page refresh wait until
                // the pager is idle.
                groupIndex = position;
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    isPageChange = false;
                    // A selection made while the pager is idle is handled straight away.
                    onGroupChange(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Handles a selection made during a drag or settle exactly once, at the raw
                    // position stored in groupIndex.
                    if (isPageChange) {
                        isPageChange = false;
                        onGroupChange(groupIndex);
                    }
                }
            }
        });

        return contentLayout;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the RD2Smart setting-file JSON and timestamp to SmartInfo.checkSettingFile on
        // every resume, before the visible page is refreshed.
        RD2Smart rd2Smart = RD2Smart.getInstance();
        String settingFileDateTime = rd2Smart.getSettingFileDateTime();
        String settingFileJson = rd2Smart.getSettingFileJson();
        SmartInfo.checkSettingFile(settingFileJson, settingFileDateTime);

        Message msg = new Message();
        msg.what = HANDLER_UPDATE_NOW_PAGE;
        Bundle bundle = new Bundle();
        // false tells the page this is a resume refresh, not a group change.
        bundle.putBoolean("onChangeGroup", false);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw position; onCreateView reduces it modulo the list size and recentres it.
        outState.putParcelableArrayList("ItemSet", groupList);
        outState.putInt("ItemPosition", groupIndex);
        outState.putBoolean("isAddStock", isAddChooseStock);
    }

    // 只向左/向右滑動使用
    protected void previousItem() {
        // Stops at page 0. After a popup pick moves the pager into the first copy, the number of
        // steps left is small.
        if (groupIndex > 0) {
            groupIndex--;

            // Outside add-stock mode any swipe, arrow or menu pick updates the slot. In add-stock
            // mode the slot taken from the arguments is kept for loadCustomGroup.
            if (!isAddChooseStock) {
                saveGroupPosition = groupIndex % groupList.size();
            }

            // Titles are set here directly because onGroupChange is not called. The pager listener
            // may still call it once the pager settles.
            viewpager.setCurrentItem(groupIndex);
            slidingView.setTextName(groupList.get(groupIndex % groupList.size()).grouptitle);
            titleTextView.setText(groupList.get(groupIndex % groupList.size()).grouptitle);

            Message msg = new Message();
            msg.what = HANDLER_UPDATE_NOW_PAGE;
            Bundle bundle = new Bundle();
            bundle.putBoolean("onChangeGroup", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    protected void nextItem() {
        // Upper bound is the adapter's page count: groupList.size() in add-stock mode, 500 times
        // that otherwise.
        if (groupIndex < viewPagerAdapter.getCount() - 1) {
            groupIndex++;

            if (!isAddChooseStock) {
                saveGroupPosition = groupIndex % groupList.size();
            }

            viewpager.setCurrentItem(groupIndex);
            slidingView.setTextName(groupList.get(groupIndex % groupList.size()).grouptitle);
            titleTextView.setText(groupList.get(groupIndex % groupList.size()).grouptitle);

            Message msg = new Message();
            msg.what = HANDLER_UPDATE_NOW_PAGE;
            Bundle bundle = new Bundle();
            bundle.putBoolean("onChangeGroup", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Popup rows are read straight from groupList, one row per group, so row positions are list
     * indexes from 0 to size - 1.
     */
    protected class PopupAdapter extends BaseAdapter {
        private ArrayList<SmartFace> itemList;

        @Override
        public int getCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList == null ? null : groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderPopup holder;

            // Holder pattern: a new row is inflated and sized to a 48-unit ratio height once, and
            // recycled rows reuse the TextView stored in their tag.
            if (convertView == null) {
                holder = new ViewHolderPopup();
                convertView = activity.getLayoutInflater().inflate(R.layout.smart_list_title_popup, parent, false);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_listview_pressdrawable));
                holder.nameView = (TextView) convertView.findViewWithTag("TextName");
                holder.nameView.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderPopup)convertView.getTag();
            }

            if (groupList != null) {
                // The row for the current group gets one text colour and every other row another.
                // Both are fitted to popupWindowWidth at a 14-unit base size.
                if(position == (groupIndex % groupList.size())) {
                    UICalculator.setAutoText(holder.nameView, groupList.get(position).grouptitle, popupWindowWidth, (int)UICalculator.getRatioWidth(activity, 14), -1385694);
                } else {
                    UICalculator.setAutoText(holder.nameView, groupList.get(position).grouptitle, popupWindowWidth, (int)UICalculator.getRatioWidth(activity, 14), -2894636);
                }
            }

            return convertView;
        }

        /**
         * Stores the list in itemList; getCount, getItem and getView read groupList.
         */
        public void setItemList(ArrayList<SmartFace> itemList) {
            this.itemList = itemList;
        }
    }

    private class ViewHolderPopup {
        TextView nameView;
    }

    /**
     * Popup pick handler: a different group changes the page, and picking the current group only
     * closes the popup.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (groupList != null) {
                // Compares list indexes, since groupIndex is a raw pager position such as 1002
                // while position is 0 to size - 1.
                if ((groupIndex % groupList.size()) != (position % groupList.size())) {
                    popupWindow.dismiss();
                    onGroupChange(position);
                } else {
                    popupWindow.dismiss();
                }
            } else {
                if (groupIndex != position) {
                    popupWindow.dismiss();
                    onGroupChange(position);
                } else {
                    popupWindow.dismiss();
                }
            }
        }
    };

    /**
     * Shared path for all group changes: stores the raw position, updates the saved slot and both
     * titles, moves the pager, and posts the page refresh. A popup pick passes a list index, so
     * with 4 groups, picking row 3 while at 1002 sets groupIndex to 3 and jumps to the first copy.
     */
    private void onGroupChange(int position) {
        groupIndex = position;

        //儲存換的位置
        if (!isAddChooseStock) {
            saveGroupPosition = groupIndex % groupList.size();
        }

        slidingView.setTextName(groupList.get(groupIndex % groupList.size()).grouptitle);
        titleTextView.setText(groupList.get(groupIndex % groupList.size()).grouptitle);
        // Moving the pager can fire onPageSelected, which calls onGroupChange again for the same
        // position.
        viewpager.setCurrentItem(position);

        Message msg = new Message();
        msg.what = HANDLER_UPDATE_NOW_PAGE;
        Bundle bundle = new Bundle();
        bundle.putBoolean("onChangeGroup", true);
        msg.setData(bundle);
        // Posted, so the page lookup runs after setCurrentItem has had a chance to create the
        // target page.
        handler.sendMessage(msg);
    }

    //儲存自訂 local 檔案
    private void loadCustomGroup() {

        // Reloads preferences so the replacement works on the stored string as it is now.
        SharePreferenceManager preference = new SharePreferenceManager(activity);
        preference.loadPreference();

        // 有自訂的資訊
        if (preference.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE)) {
            String origionlGroupDataString = preference.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");

            // 刪除最後一個字元 @
            if (origionlGroupDataString.endsWith("@")){
                origionlGroupDataString = origionlGroupDataString.substring(0, origionlGroupDataString.length() - 1);
            }
            // The stored form is "title:uid@title:uid@". Dropping the trailing separator first
            // keeps split from yielding an extra entry.
            String[] splitValue = origionlGroupDataString.split("@");

            if (DEBUG) {
                Log.d(TAG, " groupDataString = " + origionlGroupDataString);
                Log.d(TAG, " saveGroupPosition = " + saveGroupPosition);
            }


            ArrayList<SmartFace> groupFaceList = new ArrayList<>();


            for (int i = 0 ; i < splitValue.length ; i ++) {
                // Each entry splits at ":" into title then uid.
                String[] specitítems = splitValue[i].split(":");
                SmartFace face = new SmartFace();
                face.grouptitle = specitítems[0];
                face.uniqueId   = specitítems[1];

                groupFaceList.add(face);
            }

            SmartFace saveChooseSmartFace = new SmartFace();

            saveChooseSmartFace.grouptitle = groupList.get(groupIndex % groupList.size()).grouptitle;
            saveChooseSmartFace.uniqueId = groupList.get(groupIndex % groupList.size()).uniqueId;
            // Overwrites slot saveGroupPosition with the current group. For example, "A:1@B:2@"
            // with slot 1 and current group C, uid 3 becomes "A:1@C:3@". List.set throws if the
            // slot is not below the entry count.
            groupFaceList.set(saveGroupPosition, saveChooseSmartFace);


            StringBuilder newSaveString = new StringBuilder();

            // Rebuilds the string in the same "title:uid@" form, keeping the trailing "@" that the
            // add path also writes.
            for (int j = 0 ; j < groupFaceList.size() ; j++) {
                newSaveString.append(groupFaceList.get(j).grouptitle);
                newSaveString.append(":");
                newSaveString.append(groupFaceList.get(j).uniqueId);
                newSaveString.append("@");
            }

            if (DEBUG) {
                Log.d(TAG, " newSave = " + newSaveString.toString());
            }


            preference.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, newSaveString.toString());
        } else {

            // With no stored string the current group becomes the only entry, whatever
            // saveGroupPosition holds.
            if (groupList != null && groupList.get(groupIndex % groupList.size()) != null ) {
                String tempName = groupList.get(groupIndex % groupList.size()).grouptitle;
                String tempUid = groupList.get(groupIndex % groupList.size()).uniqueId;
                String newDataContentString = tempName + ":" + tempUid + "@";
                preference.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, newDataContentString);
            }

        }


    }
}
