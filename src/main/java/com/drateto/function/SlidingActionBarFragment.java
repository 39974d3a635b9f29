package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.SlidingView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Members used here without a declaration (activity, args, callback, configProperties,
 * messageProperties, getActionBarCompat, switchFunction, getFragment) come from BaseFragment or
 * its ancestors, so args and callback must be set before onCreate and onCreateView run.
 */
public abstract class SlidingActionBarFragment extends BaseFragment {

    /**
     * Title view found by the tag "SlidingView" inside the inflated action bar; it shows the
     * current item's name or code and reports taps and swipes back through OnSlidingViewListener.
     * It stays null unless onCreateView ran with isViewReady set, which is why nextItem,
     * previousItem, setCurrentItem and rotationChangeStock check it for null first.
     */
    protected SlidingView slidingView;
    protected SlidingView backupSlidingView = null;

    /**
     * Inflated custom action bar; it anchors stockListPopup, gives setRightSlidingMenuView the
     * BtnMenu width and is the view whose window token Utility.hiddenKeyboard gets. onDestroyView
     * sets it to null, after which HANDLER_RIGHT_MENU_REFRESH no longer shows the popup.
     */
    protected View actionBarView;
    /**
     * The shared composite item list, read from AppInfoKey.COMPOSITE_ITEM_LIST; it may be null or
     * empty, and every lookup indexes it with currentItemPosition.
     */
    protected ArrayList<STKItem> stockItemList;
    /**
     * Old-style menu dialog created in ShowOldMenu; its own item listener dismisses it, so it must
     * be assigned before any click can arrive.
     */
    private DratetoDialog dialog;
    /**
     * Index into stockItemList; each change method writes it back under
     * AppInfoKey.COMPOSITE_ITEM_POSITION so that other screens and a later onCreateView see the
     * same position.
     */
    protected int currentItemPosition;
    /**
     * ListView inside the right drawer content; it receives rightMenuAdapter and
     * rightMenuItemClickListener, and onDestroyView clears both once the drawer content is
     * removed.
     */
    protected ListView rightMenuList;
    /**
     * Drop-down list of all items in stockItemList, opened and closed from SlidingView.clickName;
     * its dismissal flips the SlidingView back through switchSlidingView.
     */
    protected ListPopupWindow stockListPopup;
    /**
     * Search popup returned by DratetoPopwindow.getCommonSearch; the search listeners dismiss it
     * after a pick, so it is only valid after the search row was clicked.
     */
    private PopupWindow commonSearchPopwindow;
    protected PopupAdapter popupAdapter;
    protected AdapterRightMenu rightMenuAdapter;
    /**
     * Bundle read from AppInfoKey.COMPOSITE_ITEM_TABLE in onCreate and again in onCreateView; null
     * when the composite data has no table.
     */
    protected Bundle compositeTable;
    /**
     * Map a function code to its index in the "up" and "down" default function lists; for example
     * codes {"A","Null","B"} give A→0 and B→2, the "Null" slot keeping its index. Bundle.getInt
     * returns 0 for a missing key, so callers test containsKey first.
     */
    protected Bundle upPageIndexes,downPageIndexes;
    /**
     * One-shot flag read by the right-menu listener: when true, the next click that would close
     * the drawer sets it back to false and leaves the drawer open.
     */
    protected boolean suppressDrawerClose;
    protected boolean isLoaded = false;
    /**
     * Gate for building the action bar in onCreateView and for back-key handling in onKeyDown;
     * while false, back presses are consumed without doing anything.
     */
    protected boolean isViewReady = false;
    /**
     * isRuntimeChanged makes onCreateView call the base onCreateView an extra time before its own
     * work; isFromTargetFragment hides BtnMenu and makes old-mode back simply pop one entry.
     */
    protected boolean isRuntimeChanged, isFromTargetFragment;

    /**
     * Function code sent to the target fragment with request code 200 by sendPopbackTarget; null
     * means nothing is sent.
     */
    protected String popbackFunctionCode = null;
    protected String lastFunctionCode = null;

    /******************** Handler ********************/
    private final int HANDLER_RIGHT_MENU_REFRESH = 0;
    /**
     * Message ids for handler; only these two values are handled, any other returns false.
     */
    private final int HANDLER_RELEASE_VIEWMOVE_LOCK = 1;

    /**
     * Bound to the Looper of the thread that constructs the fragment, so posting
     * HANDLER_RIGHT_MENU_REFRESH defers the popup setup to a later turn of that loop instead of
     * running it inside the SlidingView callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RIGHT_MENU_REFRESH:
                    // The adapter is given the current list before showing, so the popup reflects
                    // items changed since onCreateView.
                    popupAdapter.setItemList(stockItemList);
                    popupAdapter.notifyDataSetChanged();

                    if (stockListPopup != null && actionBarView != null) {
                        // The popup covers the right third under the action bar: with a screen
                        // width of 1080 the horizontal offset is 720 and the width 360.
                        stockListPopup.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2 / 3f));
                        stockListPopup.setWidth((int) (UICalculator.getWidth(activity) / 3f));
                        stockListPopup.setAnchorView(actionBarView);
                        stockListPopup.show();
                        // ListPopupWindow only has a ListView while it is showing, so selection,
                        // divider, cache hint and padding are set after show(); the selection
                        // scrolls the list to the current item.
                        stockListPopup.getListView().setSelection(currentItemPosition);
                        stockListPopup.getListView().setDivider(new ColorDrawable(Color.BLACK));
                        stockListPopup.getListView().setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
                        stockListPopup.getListView().setCacheColorHint(0x00000000);
                        stockListPopup.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);
                    }

                    return true;
                case HANDLER_RELEASE_VIEWMOVE_LOCK:

                    try {
                        // Multiple-window mode reports to the parent fragment via
                        // onActivityResult: a "Simple" layout sends request 102 with Area and
                        // ScrollStatus, a "Medium" layout sends request 2 with Scroll; any other
                        // layout sends nothing.
                        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                            if (args.getBoolean("Simple")) {
                                Intent i = new Intent();
                                i.putExtra("Area", args.getInt("Area"));
                                i.putExtra("ScrollStatus", true);
                                getParentFragment().onActivityResult(102, 0, i);
                            } else if (args.getBoolean("Medium")) {
                                Intent i = new Intent();
                                i.putExtra("Scroll", true);

                                getParentFragment().onActivityResult(2, 0, i);
                            }
                        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {// 新版v1
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IsScroll", true);
                            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {// 新版
                            // Double-window mode only broadcasts when args carries a FRAME string,
                            // and passes it on so the receiver can pick the frame.
                            String frame = args.getString("FRAME");
                            if (frame != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FRAME", frame);
                                bundle.putBoolean("IsScroll", true);
                                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
                            }
                        }
                    } catch (Exception e) {
                        // A null parent fragment or args ends up here; the message is still
                        // reported as handled.
                        e.printStackTrace();
                    }

                    return true;
            }
            return false;
        }
    });

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Prepares the page index bundles and loads the composite list, position and table before any
     * view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        upPageIndexes = new Bundle();
        downPageIndexes = new Bundle();

        // Only a fresh STOCK_DETAIL start adds args to the composite store; on recreation from
        // saved state the store is not added to again.
        if (savedInstanceState == null
                && args.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
            Utility.addCompositeItem(args);
        }

        // The composite fields are loaded unless getFragment() is a TechniqueDiagram and the
        // instance is retained, in which case they keep their earlier values.
        if (!(getFragment() instanceof TechniqueDiagram) || !getRetainInstance()) {
            Bundle b = Utility.getCompositeData();
            try {
                stockItemList = b
                        .getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                currentItemPosition = b
                        .getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
                compositeTable = b
                        .getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /**
         * 把針對Runtime Change的處理交由Runtime Change完成後再進行
         */
        if (isRuntimeChanged)
            super.onCreateView(inflater, container, savedInstanceState);

        // All action bar and menu setup below runs only when isViewReady is true; otherwise only
        // the base view is returned.
        if (isViewReady) {

            // 生成現有的composite stock list
            Bundle b = Utility.getCompositeData();
            // Re-read on every view creation so that a position stored by an item-change method
            // while the view was gone is picked up.
            stockItemList = b.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            currentItemPosition = b.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            compositeTable = b.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            /**
             * 取得快捷Menu是哪幾項要秀出來
             */
            configProperties = CommonUtility.getConfigProperties(activity);
            // An empty or null list falls back to a blank STKItem so Utility.getCode still gets an
            // item; the returned array is walked by index to fill upPageIndexes.
            String[] codes = Utility.getCode(
                    activity,
                    stockItemList == null || stockItemList.isEmpty() ? new STKItem()
                            : stockItemList.get(currentItemPosition),
                    "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
            for (int i = 0; i < codes.length; i++) {
                if (!codes[i].equals("Null")) {
                    upPageIndexes.putInt(codes[i], i);
                }
            }

            // Same mapping for the lower page list; keys found in both lists appear in both
            // bundles.
            codes = Utility.getCode(
                    activity,
                    stockItemList == null || stockItemList.isEmpty() ? new STKItem()
                            : stockItemList.get(currentItemPosition),
                    "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
            for (int i = 0; i < codes.length; i++) {
                if (!codes[i].equals("Null")) {
                    downPageIndexes.putInt(codes[i], i);
                }
            }

            /**
             * Initial ActionBar
             */
            getActionBarCompat().setDisplayShowCustomEnabled(true);
            getActionBarCompat().setDisplayShowHomeEnabled(false);
            getActionBarCompat().setBackgroundDrawable(null);

            // Inflated with container as parent only for layout params; it is not attached until
            // setCustomView below.
            actionBarView = inflater.inflate(R.layout.actionbar_stock_detail, container, false);

            /**
             * Compatible Action Bar Color
             */
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                actionBarView.setBackgroundColor(Color.BLACK);
            }

            // find views
            slidingView = (SlidingView) actionBarView
                    .findViewWithTag("SlidingView");

            // Sliding is enabled only when there are at least two items; with zero or one item
            // there is nothing to switch to.
            if (stockItemList == null || stockItemList.size() <= 1) {
                slidingView.setEnableSliding(false);
            } else {
                if (stockItemList.size() <= 1) {
                    slidingView.setEnableSliding(false);
                } else {
                    slidingView.setEnableSliding(true);
                }
            }

            // Taps on the name toggle the stock drop-down; swipes move to the next or previous
            // item with wrap-around.
            slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
                @Override
                public void clickName(boolean visibility) {
                    if (visibility) {
                        // Showing goes through the handler so the popup is built on the next loop
                        // turn; hiding dismisses directly and swallows the exception thrown if the
                        // popup is null.
                        handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
                    } else {
                        try {
                            stockListPopup.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNextItem() {
                    nextItem();
                }

                @Override
                public void onPreviousItem() {
                    previousItem();
                }
            });

            // The listener is set through the class, so the last fragment to create its view
            // receives QuotePriceFrame's touch positions and forwards them to its own slidingView.
            QuotePriceFrame
                    .setListener(new QuotePriceFrame.OnQuotePriceInterface() {

                        @Override
                        public void onUp() {
                            slidingView.setOnUp();
                        }

                        @Override
                        public void onPosition(float x, float y) {
                            slidingView.setPosition(x, y);
                        }

                        @Override
                        public void onDownX(float x) {
                            slidingView.setDownX(x);
                        }
                    });

            // Title rule shared by all item changes: the code is shown when name is null or
            // marketType is "11", "12" or "13", otherwise the name; e.g. name null and code "2330"
            // shows "2330".
            if (stockItemList != null && !stockItemList.isEmpty()) {

                if (stockItemList.get(currentItemPosition).name == null) {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).code);
                } else if (stockItemList.get(currentItemPosition).marketType != null && (stockItemList.get(currentItemPosition).marketType.equals("11") || stockItemList.get(currentItemPosition).marketType.equals("12") || stockItemList.get(currentItemPosition).marketType.equals("13"))) {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).code);
                } else {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).name);
                }

            }

            // Old-version layout gives BtnBack a transparent selector, localized BACK text and one
            // sixth of the screen width, and hides BtnBack2.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                // set back button
                actionBarView.findViewWithTag("BtnBack").setBackgroundResource(
                        R.drawable.phn_btn_selector_transparent);
                ((Button) actionBarView.findViewWithTag("BtnBack")).setText(messageProperties
                        .getProperty("BACK", ""));
                ((Button) actionBarView.findViewWithTag("BtnBack"))
                        .setContentDescription("BackBtn");
                ((Button) actionBarView.findViewWithTag("BtnBack"))
                        .getLayoutParams().width = (int) (UICalculator
                        .getWidth(activity) / 6);
                actionBarView.findViewWithTag("BtnBack").setOnClickListener(
                        backLinsterner);
                actionBarView.findViewWithTag("BtnBack2").setVisibility(
                        View.GONE);
            }

            // BtnBack2 always gets the back listener; in old-version mode it is hidden above, so
            // BtnBack is the one the user sees.
            actionBarView.findViewWithTag("BtnBack2").setOnClickListener(
                    backLinsterner);
            ((Button) actionBarView.findViewWithTag("BtnBack2"))
                    .setContentDescription("BackBtn2");

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                // set menu button
                actionBarView.findViewWithTag("BtnMenu").setBackgroundResource(
                        R.drawable.phn_btn_selector_transparent);
                ((Button) actionBarView.findViewWithTag("BtnMenu"))
                        .setText("功能");
                ((Button) actionBarView.findViewWithTag("BtnMenu"))
                        .getLayoutParams().width = (int) (UICalculator
                        .getWidth(activity) / 6);
            }

            // Menu button: old mode or isShowOldMode() opens the dialog menu; otherwise it toggles
            // the right drawer, or shows a not-supported toast when Utility.getRightMenuCode
            // returns null for the current item.
            actionBarView.findViewWithTag("BtnMenu").setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isShowOldMode() || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                                ShowOldMenu(
                                        (FragmentActivity) activity,
                                        stockItemList.get(currentItemPosition));
                            } else {
                                STKItem item = stockItemList
                                        .get(currentItemPosition);
                                String[] menu = Utility.getRightMenuCode(
                                        activity, item.marketType, item.type,
                                        item.code);
                                if (menu == null) {
                                    ToastUtility.showMessage(
                                            activity,
                                            messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
                                } else {
                                    if (getSimpleSideDrawer().isRightSideOpened()) {
                                        getSimpleSideDrawer().closeRightSide();
                                    } else {
                                        getSimpleSideDrawer().openRightSide();
                                    }
                                }

                            }
                        }
                    });

            //判斷是否是以TargetFragment的角度進入Composite Table
            if(isFromTargetFragment){
                actionBarView.findViewWithTag("BtnMenu").setVisibility(View.GONE);
            }

            // Putting the view into the action bar last means all tags have been looked up and
            // listeners set before it is shown.
            getActionBarCompat().setCustomView(actionBarView);

            // init popup list
            popupAdapter = new PopupAdapter();
            popupAdapter.setItemList(stockItemList);

            // init right slide menu
            setRightSlidingMenuView();

            // init stock change popup list
            stockListPopup = new ListPopupWindow(activity);
            stockListPopup.setAdapter(popupAdapter);
            stockListPopup.setModal(true);
            stockListPopup.setOnItemClickListener(popupItemClickListener);
            stockListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Any dismissal, by item pick or outside touch, flips the SlidingView back so
                    // its state matches the closed popup.
                    slidingView.switchSlidingView();
                }
            });
            ColorDrawable cd = new ColorDrawable(0xF0505050);
            stockListPopup.setBackgroundDrawable(cd);
        }

        // The base view is returned in both branches; this class only adds the action bar and
        // drawer around it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Releases the action bar and the popup listener, then removes this instance's drawer content,
     * keyed "SimpleName-hashCode" as in setRightSlidingMenuView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (actionBarView != null) {
            actionBarView = null;
        }

        if (stockListPopup != null) {
            stockListPopup.setOnItemClickListener(null);
        }
        // The drawer content is kept only when getFragment() is a SlidingActionBarFragment and
        // IS_FULL_BACK is set; in every other case removal is attempted.
        if (getFragment() == null
                || !(getFragment() instanceof SlidingActionBarFragment)
                || !AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
            if (((SimpleSideDrawer) callback
                    .getSimpleSideDrawer())
                    .removeRightBehindContentView(this.getClass()
                            .getSimpleName() + "-" + hashCode())) {
                // List listener and adapter are cleared only when removeRightBehindContentView
                // reports that it removed something.
                if (rightMenuList != null) {
                    rightMenuList.setOnItemClickListener(null);
                    rightMenuList.setAdapter(null);
                }
            }
        }

    }

    /**
     * Detaching a fragment started as STOCK_DETAIL drops the composite data added in onCreate, so
     * later screens do not see this item list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        //判斷是否是以Fragment角度進入Composite Table，是則釋放資料
        if( args.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal() ) {
            Utility.removeCompositeData();
        }

        // After detach the list and menu adapter are gone; any later item-change call would fail
        // on them.
        stockItemList = null;
        rightMenuAdapter = null;

    }

    /**
     * Back key navigation; the result is true for back even when nothing is done, so the activity
     * never handles back itself while this fragment receives keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Utility.hiddenKeyboard(activity, actionBarView);

                // An open drawer is closed first; only a back press with the drawer closed
                // navigates.
                if (isViewReady) {
                    if (getSimpleSideDrawer().isRightSideOpened()) {
                        getSimpleSideDrawer().closeRightSide();
                    } else {
                        // An empty back stack means this is the root, so it switches to the "Menu"
                        // function with Back set to false.
                        if (getFragmentManager().getBackStackEntryCount() == 0) {
                            Bundle b = new Bundle();
                            b.putBoolean("Back", false);
                            switchFunction("Menu", b);
                        } else {
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {

                                if(isFromTargetFragment){//若是以TargetFragment角度進入Composite Table 則在回上一頁
                                    getFragmentManager().popBackStack();
                                }else {
                                    // Old-version mode returns to the entry three from the top,
                                    // clamped to 0: with 5 entries it uses index 2, with 2 entries
                                    // index 0.
                                    String tag = getFragmentManager()
                                            .getBackStackEntryAt(
                                                    Math.max(
                                                            getFragmentManager()
                                                                    .getBackStackEntryCount() - 3,
                                                            0)).getName();

                                    if (!tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER
                                            .name())) {
                                        // Flag 0 pops only the entries above the named one, so
                                        // that entry stays visible.
                                        getFragmentManager().popBackStack(tag, 0);
                                    } else {
                                        // Returning to the finance list manager shows the action
                                        // bar again before popping to that entry.
                                        getActionBarCompat().show();
                                        getFragmentManager()
                                                .popBackStack(
                                                        EnumSet.EventType.FINANCE_LIST_MANAGER
                                                                .name(), 0);
                                    }
                                }
                            } else {
                                // Other modes first send popbackFunctionCode to the target, then
                                // let a subclass take over through isBackHandled.
                                sendPopbackTarget();

                                if (!isBackHandled()) {
                                    if (getTargetFragment() == null) {
                                        getFragmentManager().popBackStack();
                                    } else {
                                        // With a target fragment, a single back stack entry means
                                        // going back would empty the stack, so the "Menu" function
                                        // is opened instead; otherwise it pops back to the
                                        // STOCK_DETAIL entry.
                                        if (getFragmentManager()
                                                .getBackStackEntryCount() == 1) {
                                            Bundle b = new Bundle();
                                            b.putBoolean("Back", false);
                                            switchFunction("Menu",
                                                    b);
                                        } else {
                                            getFragmentManager()
                                                    .popBackStack(
                                                            EnumSet.EventType.STOCK_DETAIL
                                                                    .name(), 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Installs this instance's drawer content under the key "SimpleName-hashCode", which
     * onDestroyView uses to remove it.
     */
    private void setRightSlidingMenuView() {
        // setView
        View view = getSimpleSideDrawer().setRightBehindContentView(
                R.layout.sliding_menu_stock_detail,
                getClass().getSimpleName() + "-" + hashCode());
        // Drawer width is the screen width minus BtnMenu's width minus a 5-unit ratio margin; with
        // a 1080 screen and a 180 button it is 900 minus getRatioWidth(activity, 5).
        view.getLayoutParams().width = (int) (UICalculator.getWidth(activity)
                - actionBarView.findViewWithTag("BtnMenu").getLayoutParams().width
                - UICalculator.getRatioWidth(activity, 5));

        // set menu
        rightMenuList = (ListView) view.findViewWithTag("ListView");
        rightMenuList.setContentDescription("MenuListView");
        rightMenuList.setDivider(activity.getApplication().getResources()
                .getDrawable(R.drawable.bg_sepa_hori));
        rightMenuList.setOnItemClickListener(rightMenuItemClickListener);
        // With a null list the market type, type and code stay null and are passed as such to the
        // Utility menu lookups.
        String marketType = null;
        if (stockItemList != null) {
            marketType = stockItemList.get(currentItemPosition).marketType;
        }
        String type = null;
        if (stockItemList != null) {
            type = stockItemList.get(currentItemPosition).type;
        }
        String code = null;
        if (stockItemList != null) {
            code = stockItemList.get(currentItemPosition).code;
        }
        // search
        view.findViewById(R.id.search_icon).getLayoutParams().width = (int) UICalculator
                .getRatioWidth(activity, 16);
        view.findViewById(R.id.search_icon).getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, 16);
        ((LinearLayout.LayoutParams) view.findViewById(R.id.search_layout_2)
                .getLayoutParams()).leftMargin = (int) UICalculator
                .getRatioWidth(activity, 10);
        ((LinearLayout.LayoutParams) view.findViewById(R.id.search_layout_2)
                .getLayoutParams()).topMargin = (int) UICalculator
                .getRatioWidth(activity, 5);
        ((LinearLayout.LayoutParams) view.findViewById(R.id.search_layout_2)
                .getLayoutParams()).rightMargin = (int) UICalculator
                .getRatioWidth(activity, 10);
        ((LinearLayout.LayoutParams) view.findViewById(R.id.search_layout_2)
                .getLayoutParams()).bottomMargin = (int) UICalculator
                .getRatioWidth(activity, 5);

        // Search hint text is sized by setAutoText to fit the screen width less 40 ratio units.
        UICalculator.setAutoText(
                (TextView) view.findViewById(R.id.search_text),
                messageProperties.getProperty("SEARCH"),
                (int) (UICalculator.getWidth(activity) - UICalculator
                        .getRatioWidth(activity, 40)),
                UICalculator.getRatioWidth(activity, 14), 0xFF777E81);
        // Opening search also installs a static listener on BaseCommonSearchView; it behaves like
        // the listener field, and the latest one set wins.
        view.findViewById(R.id.search_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commonSearchPopwindow = DratetoPopwindow.getCommonSearch(
                                activity, callback, args, listener);
                        BaseCommonSearchView.setListener(new CommonSearchInterface() {
                            @Override
                            public void onStkItem(STKItem item, int position) {

                                try {
                                    // A pick is ignored in single-window landscape. Otherwise the
                                    // current entry is popped and a StockDetail event is sent with
                                    // a one-item ItemSet at position 0.
                                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW
                                            && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                        return;
                                    }

                                    getFragmentManager().popBackStack();

                                    Bundle b = new Bundle();
                                    b.putString("FunctionType", "EventManager");
                                    b.putString("FunctionEvent", "StockDetail");
                                    Bundle bundle = new Bundle();
                                    ArrayList<STKItem> list = new ArrayList<STKItem>();
                                    list.add(item);
                                    bundle.putParcelableArrayList("ItemSet", list);
                                    bundle.putInt("ItemPosition", 0);
                                    b.putBundle("Config", bundle);
                                    callback.doFunctionEvent(b);

                                    // The popup is dismissed and the drawer closed only after the
                                    // new event has been sent.
                                    commonSearchPopwindow.dismiss();
                                    getSimpleSideDrawer().closeRightSide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public boolean onStkItem(STKItem item, SpPdasn2sid2Detail spPdasn2sid2Detail, int position) {
                                // The detail overload returns false and does nothing.
                                return false;
                            }
                        });
                    }
                });
        // Single-window v1 mode takes names, window flags and codes from the V1New lookups; the
        // other modes use the plain right-menu lookups. The three arrays are parallel by index.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {// 新版v1
            rightMenuAdapter = new AdapterRightMenu(Utility.getV1NewRightMenuName(activity, marketType, type, code));
            rightMenuAdapter.setWindow(Utility.getV1NewRightMenuWindow(activity, marketType, type, code));
            rightMenuAdapter.setCode(Utility.getV1NewRightMenuCode(activity, marketType, type, code));

        } else {
            rightMenuAdapter = new AdapterRightMenu(Utility.getRightMenuName(activity, marketType, type, code));

            rightMenuAdapter.setWindow(Utility.getRightMenuWindow(activity, marketType, type, code));

            rightMenuAdapter.setCode(Utility.getRightMenuCode(activity, marketType, type, code));
        }
        //移除碎股交易
        if(stockItemList != null && stockItemList.get(currentItemPosition).productStatus != null){
            if((Long.valueOf(stockItemList.get(currentItemPosition).productStatus).longValue() & 0x4000L) == 0){
                rightMenuAdapter.removeCode("OddLot");
            }
        }
        rightMenuList.setAdapter(rightMenuAdapter);
    }

    /**
     * Moves to the next item, wrapping from the last back to 0; with fewer than two items it does
     * nothing.
     */
    protected void nextItem() {

        // Example: size 3 and position 2 gives 0; position 0 gives 1.
        if (stockItemList != null && stockItemList.size() > 1) {
            // use i to keep currentItemPosition correct
            int i = currentItemPosition == stockItemList.size() - 1 ? 0
                    : currentItemPosition + 1;

            currentItemPosition = i;
            // The position and the item itself are stored in the composite Bundle so other screens
            // read the same selection.
            Bundle b = Utility.getCompositeData();
            b.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemPosition);

            STKItem item = stockItemList.get(currentItemPosition);
            b.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA,
                    stockItemList.get(currentItemPosition));

            if (slidingView != null) {
                if (stockItemList.get(currentItemPosition).name == null) {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).code);
                } else if (stockItemList.get(currentItemPosition).marketType != null && (stockItemList.get(currentItemPosition).marketType.equals("11") || stockItemList.get(currentItemPosition).marketType.equals("12") || stockItemList.get(currentItemPosition).marketType.equals("13"))) {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).code);
                } else {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).name);
                }
            }

            // In double-window mode the target fragment is told the new position with request code
            // 1004 and the extra ItemPosition.
            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                    Intent intent = new Intent();
                    intent.putExtra("ItemPosition", currentItemPosition);
                    fragment.onActivityResult(1004, 0, intent);
                }
            }

            // Order matters: subclasses react to the new item first, then page indexes are rebuilt
            // for it, then the right menu is refreshed (skipped in old-version mode), and finally
            // the keyboard is hidden.
            notifyStockChange(item);
            initDefaultFunctions();
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                refreshRightMenu();
            }
            Utility.hiddenKeyboard(activity, actionBarView);
        }
    }

    /**
     * Extra layer over onStockChange so subclasses can override either the notification or the
     * reaction.
     */
    protected void notifyStockChange(STKItem stkItem) {
        onStockChange(stkItem);
    }

    /**
     * Empty hook called with the newly selected item; subclasses reload their data here.
     */
    protected void onStockChange(STKItem stkItem) {
    }

    /**
     * Moves to the previous item, wrapping from 0 to the last; does nothing with fewer than two
     * items.
     */
    protected void previousItem() {

        if (stockItemList != null && stockItemList.size() > 1) {
            // use i to keep currentItemPosition correct
            int i = currentItemPosition == 0 ? stockItemList.size()
                    : currentItemPosition;
            i--;

            currentItemPosition = i;
            Bundle b = Utility.getCompositeData();
            b.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemPosition);

            STKItem item = stockItemList.get(currentItemPosition);
            b.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA,
                    stockItemList.get(currentItemPosition));
            // Same title rule as nextItem: code for a null name or market types "11" to "13", name
            // otherwise.
            if (slidingView != null) {
                if (stockItemList.get(currentItemPosition).name == null) {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).code);
                } else if (stockItemList.get(currentItemPosition).marketType != null && (stockItemList.get(currentItemPosition).marketType.equals("11") || stockItemList.get(currentItemPosition).marketType.equals("12") || stockItemList.get(currentItemPosition).marketType.equals("13"))) {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).code);
                } else {
                    slidingView.setTextName(stockItemList.get(currentItemPosition).name);
                }
            }

            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                    Intent intent = new Intent();
                    intent.putExtra("ItemPosition", currentItemPosition);
                    fragment.onActivityResult(1004, 0, intent);
                }
            }

            notifyStockChange(item);
            initDefaultFunctions();
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                refreshRightMenu();
            }
            Utility.hiddenKeyboard(activity, actionBarView);
        }

    }

    /**
     * Called by onKeyDown after sendPopbackTarget; returning true stops the default pop or "Menu"
     * switch.
     */
    protected boolean isBackHandled() {
        return false;
    }

    /**
     * Rebuilds the right menu for the current item on the UI thread, so it may be called from a
     * worker thread.
     */
    protected void refreshRightMenu() {
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Position and list are read when the Runnable runs, not when it is posted, so
                    // a later change before it runs is the one applied.
                    String marketType = stockItemList.get(currentItemPosition).marketType;
                    String type = stockItemList.get(currentItemPosition).type;
                    String code = stockItemList.get(currentItemPosition).code;

                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {// 新版v1
                        rightMenuAdapter
                                .setWindow(Utility.getV1NewRightMenuWindow(activity, marketType, type, code));
                        rightMenuAdapter
                                .setName(Utility.getV1NewRightMenuName(activity, marketType, type, code));
                        rightMenuAdapter
                                .setCode(Utility.getV1NewRightMenuCode(activity, marketType, type, code));
                    } else {
                        rightMenuAdapter
                                .setWindow(Utility.getRightMenuWindow(activity, marketType, type, code));
                        rightMenuAdapter
                                .setName(Utility.getRightMenuName(activity, marketType, type, code));
                        rightMenuAdapter
                                .setCode(Utility.getRightMenuCode(activity, marketType, type, code));
                    }
                    // Same odd-lot rule as setRightSlidingMenuView; it must follow setCode, since
                    // removeCode edits the arrays just set.
                    if (stockItemList.get(currentItemPosition).productStatus != null) {
                        if ((Long.valueOf(stockItemList.get(currentItemPosition).productStatus).longValue() & 0x4000L) == 0) {
                            rightMenuAdapter.removeCode("OddLot");
                        }
                    }
                    rightMenuAdapter.notifyDataSetChanged();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty hook: show the upper page at the given index; -1 is passed when a v1 code was not
     * found.
     */
    protected void selectUpPage(int page) {

    }

    /**
     * Empty hook: show the lower page at the given index.
     */
    protected void selectDownPage(int page) {

    }

    /**
     * Sends popbackFunctionCode to the target fragment as FUNCTION_CODE with request code 200;
     * nothing happens without both a target and a code.
     */
    public void sendPopbackTarget() {

        if (getTargetFragment() != null && popbackFunctionCode != null) {
            Bundle b = new Bundle();
            b.putString("FUNCTION_CODE",
                    popbackFunctionCode);
            try {
                getTargetFragment().onActivityResult(
                        200, 0,
                        (new Intent()).putExtras(b));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only double-window mode rebuilds page indexes on an item change; it puts entries into the
     * existing bundles without clearing them first.
     */
    protected void initDefaultFunctions() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            // A null list falls back to a blank STKItem; an empty non-null list is not covered by
            // that fallback.
            String[] codes = Utility.getCode(
                    activity,
                    stockItemList == null ? new STKItem()
                            : stockItemList.get(currentItemPosition),
                    "STOCK_DETAIL_FRAME_V2_NEW_UP_DEFAULT_FUNCTIONS");
            for (int i = 0; i < codes.length; i++) {
                if (!codes[i].equals("Null")) {
                    upPageIndexes.putInt(codes[i], i);
                }
            }

            codes = Utility.getCode(
                    activity,
                    stockItemList == null ? new STKItem()
                            : stockItemList.get(currentItemPosition),
                    "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
            for (int i = 0; i < codes.length; i++) {
                if (!codes[i].equals("Null")) {
                    downPageIndexes.putInt(codes[i], i);
                }
            }
        }

    }

    /**
     * Light-weight position change: stores the position and item and retitles, but does not notify
     * the target or refresh menus; onStockChange runs only when needRefreshUI is true.
     */
    void updateCurrentItem(int position, boolean needRefreshUI) {
        currentItemPosition = position;
        Bundle b = Utility.getCompositeData();
        b.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemPosition);

        STKItem item = stockItemList.get(currentItemPosition);
        b.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);

        // slidingView is used without a null check here, so this must run after onCreateView built
        // the action bar.
        if (stockItemList.get(currentItemPosition).name == null) {
            slidingView.setTextName(item.code);
        } else if (item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
            slidingView.setTextName(item.code);
        } else {
            slidingView.setTextName(item.name);
        }

        if (needRefreshUI) {
            onStockChange(item);
        }
    }

    /**
     * Back button handler; it mirrors the back key in onKeyDown, except that it also clears
     * NEED_GUIDE_VIEW and does not consult isBackHandled.
     */
    private View.OnClickListener backLinsterner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // At the root it switches to "Menu" and then stores NEED_GUIDE_VIEW as false in
                // the shared preferences.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle b = new Bundle();
                    b.putBoolean("Back", false);
                    switchFunction("Menu", b);

                    SharePreferenceManager s = new SharePreferenceManager(activity);
                    s.loadPreference();
                    s.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);
                } else {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                        if (isFromTargetFragment) {
                            getFragmentManager().popBackStack();
                        } else {
                            // Old-version mode uses the entry three from the top, clamped to 0, as
                            // in onKeyDown.
                            String tag = getFragmentManager()
                                    .getBackStackEntryAt(
                                            Math.max(
                                                    getFragmentManager()
                                                            .getBackStackEntryCount() - 3,
                                                    0)).getName();
                            if (!tag.equals(EnumSet.EventType.FINANCE_LIST_MANAGER
                                    .name())) {
                                getFragmentManager().popBackStack(tag, 0);
                            } else {
                                // A single entry is popped outright; otherwise it pops back to the
                                // finance list manager entry, then shows the action bar.
                                if (getFragmentManager()
                                        .getBackStackEntryCount() == 1) {
                                    getFragmentManager().popBackStack();
                                } else {
                                    getFragmentManager().popBackStack(
                                            EnumSet.EventType.FINANCE_LIST_MANAGER
                                                    .name(), 0);
                                }
                                getActionBarCompat().show();
                            }
                        }
                    } else {
                        // The guide-view flag is cleared before sending the popback code and
                        // navigating.
                        SharePreferenceManager s = new SharePreferenceManager(activity);
                        s.loadPreference();
                        s.putBoolean(SharePreferenceKey.NEED_GUIDE_VIEW, false);

                        sendPopbackTarget();

                        // Without a target it pops one entry; with a target it opens "Menu" when
                        // one entry is left, otherwise pops to STOCK_DETAIL.
                        if (getTargetFragment() == null) {
                            getFragmentManager().popBackStack();
                        } else {
                            if (getFragmentManager().getBackStackEntryCount() == 1) {
                                Bundle b = new Bundle();
                                b.putBoolean("Back", false);
                                switchFunction("Menu", b);
                            } else {
                                getFragmentManager().popBackStack(
                                        EnumSet.EventType.STOCK_DETAIL.name(), 0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing fragment manager, is logged and the click does
                // nothing further.
                e.printStackTrace();
            }
        }
    };

    /**
     * Search result handler passed to DratetoPopwindow.getCommonSearch; it opens StockDetail for
     * the picked item in place of the current entry.
     */
    private CommonSearchInterface listener = new CommonSearchInterface() {
        @Override
        public void onStkItem(STKItem item, int position) {

            try {
                // Picks are ignored in single-window landscape, leaving the search popup open.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW
                        && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    return;
                }


                getFragmentManager().popBackStack();


                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "StockDetail");
                Bundle bundle = new Bundle();
                ArrayList<STKItem> list = new ArrayList<STKItem>();
                list.add(item);
                bundle.putParcelableArrayList("ItemSet", list);
                bundle.putInt("ItemPosition", 0);
                b.putBundle("Config", bundle);
                // The new StockDetail event carries a one-item ItemSet at ItemPosition 0, so the
                // new screen starts with a fresh list.
                callback.doFunctionEvent(b);

                commonSearchPopwindow.dismiss();
                getSimpleSideDrawer().closeRightSide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onStkItem(STKItem item, SpPdasn2sid2Detail spPdasn2sid2Detail, int position) {
            return false;
        }

    };

    /**
     * Posts HANDLER_RELEASE_VIEWMOVE_LOCK after delay milliseconds; repeated calls queue repeated
     * messages.
     */
    public void releaseViewLock(int delay) {
        handler.sendEmptyMessageDelayed(HANDLER_RELEASE_VIEWMOVE_LOCK, delay);
    }

    /**
     * The callback's drawer is cast to SimpleSideDrawer; every drawer open, close and content
     * change here goes through it.
     */
    public SimpleSideDrawer getSimpleSideDrawer() {
        return (SimpleSideDrawer) callback.getSimpleSideDrawer();
    }

    /**
     * Menu Listener
     */
    protected android.widget.AdapterView.OnItemClickListener popupItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        // Stock drop-down click: picking a different item dismisses the popup and runs the same
        // update sequence as nextItem.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // hide actionbar menu & switch new stkitem & init
            // fragment(close new menu)
            if (currentItemPosition != position) {

                // Dismissal triggers the onDismiss listener, which flips the SlidingView back.
                stockListPopup.dismiss();
                currentItemPosition = position;
                Bundle b = Utility.getCompositeData();
                b.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION,
                        currentItemPosition);
                STKItem stockItem = stockItemList.get(currentItemPosition);
                b.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stockItem);
                if (stockItemList.get(currentItemPosition).name == null) {
                    slidingView.setTextName(stockItem.code);
                } else if (stockItem.marketType != null && (stockItem.marketType.equals("11") || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))) {
                    slidingView.setTextName(stockItem.code);
                } else {
                    slidingView.setTextName(stockItem.name);
                }

                Fragment fragment = getTargetFragment();
                if (fragment != null) {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                        Intent intent = new Intent();
                        intent.putExtra("ItemPosition", currentItemPosition);
                        fragment.onActivityResult(1004, 0, intent);
                    }
                }

                notifyStockChange(stockItem);
                initDefaultFunctions();
                // Unlike nextItem and previousItem, this path refreshes the right menu in every
                // mode, old-version included.
                refreshRightMenu();

            }

            // The keyboard is hidden even when the current item is picked again.
            Utility.hiddenKeyboard(activity, v);
        }
    };

    /**
     * 右側選單的Listener
     */
    private android.widget.AdapterView.OnItemClickListener rightMenuItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        // Right drawer click: depending on mode and the top back stack entry it opens a new
        // function, changes pages, or pops back to the stock detail entry.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The handler works on copies of the adapter's code and window arrays, so a later
            // refreshRightMenu does not change the arrays it indexes.
            String[] code = Arrays.copyOf(rightMenuAdapter.getCode(), rightMenuAdapter.getCode().length);
            /**
             * add to Behavior Stack
             */
            BehaviorUtility.getInstance().addToQueueWithRightMenuClick(code[position]);
            String[] window = Arrays.copyOf(
                    rightMenuAdapter.getWindow(),
                    rightMenuAdapter.getWindow().length);
            String backStackName = null;

            // The name of the top back stack entry; with an empty stack index -1 throws, the
            // exception is ignored and the name stays null.
            try {
                backStackName = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
            } catch (Exception e) {
            }

            // The hook runs before any navigation, so a subclass can set suppressDrawerClose here.
            onRightMenuClick();

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
                // Codes that open a new window in v1 mode come from a comma-separated config
                // entry; a missing entry makes getProperty return null and split throws.
                String[] openNewWindow = configProperties.getProperty(
                        "STOCK_DETAIL_FRAME_V1_NEW_OPEN_NEW_WINDOW").split(
                        ",");
                String[] newCode = Utility.getV1NewCode(activity,
                        stockItemList.get(currentItemPosition));
                int currentPage = -1;
                // Finds the page of the clicked code in the v1 code list; any "BestFiveFrame…"
                // code matches either BestFiveFrame or BestFiveFrame2. currentPage stays -1 when
                // nothing matches.
                for (int i = 0; i < newCode.length; i++) {
                    if (code[position].startsWith("BestFiveFrame")) {
                        if (newCode[i].equals("BestFiveFrame")
                                || newCode[i].equals("BestFiveFrame2")) {
                            currentPage = i;
                            break;
                        }
                    } else {
                        if (code[position].equals(newCode[i])) {
                            currentPage = i;
                            break;
                        }
                    }
                }

                HashSet<String> newWindowSet = new HashSet<String>();
                for (int i = 0; i < openNewWindow.length; i++) {
                    newWindowSet.add(openNewWindow[i]);
                }
                boolean isNewWindow = newWindowSet.contains(code[position]);
                // Top entry is a screen other than STOCK_DETAIL, reached from the stock detail.
                if (backStackName != null && !backStackName
                        .equalsIgnoreCase(EnumSet.EventType.STOCK_DETAIL.name())) {// 從其他map出來的個股細節
                    if (suppressDrawerClose) {
                        suppressDrawerClose = false;
                    } else {
                        getSimpleSideDrawer().closeRightSide();
                    }

                    // New-window codes set IS_FULL_BACK and start the function with the whole item
                    // list, the position and the item, with this fragment as result target and
                    // request code 100.
                    if (isNewWindow) {
                        AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);

                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent",
                                code[position]);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("ItemSet",
                                stockItemList);
                        bundle.putInt("ItemPosition",
                                currentItemPosition);
                        bundle.putParcelable(
                                "stkItem",
                                stockItemList.get(currentItemPosition));
                        bundle.putBoolean("IsStockDetailFrame", true);
                        b.putBundle("Config", bundle);
                        callback.doFunctionEvent(b, 100, SlidingActionBarFragment.this);
                    } else {

                        // Otherwise the fragment in content_frame tells its target to change to
                        // TempPage, the upper page is selected, and the stack pops back to the
                        // stock detail entry (or pops the only entry).
                        Fragment fragment = getFragmentManager()
                                .findFragmentById(R.id.content_frame);
                        if (fragment.getTargetFragment() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("IsNeedChangePage", true);
                            intent.putExtra("TempPage", currentPage);
                            fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(),
                                    0, intent);
                        }

                        selectUpPage(currentPage);
                        if (getFragmentManager().getBackStackEntryCount() == 1) {
                            getFragmentManager().popBackStack();
                        } else {
                            getFragmentManager().popBackStack(
                                    EnumSet.EventType.STOCK_DETAIL.name(), 0);
                        }
                    }
                } else {
                    // Already on the stock detail: new-window codes open the function; others only
                    // switch the upper page and close the drawer.
                    if (isNewWindow) {// 當前新窗
                        if (suppressDrawerClose) {
                            suppressDrawerClose = false;
                        } else {
                            getSimpleSideDrawer().closeRightSide();
                        }

                        AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        b.putString("FunctionEvent",
                                code[position]);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("ItemSet",
                                stockItemList);
                        bundle.putInt("ItemPosition",
                                currentItemPosition);
                        bundle.putParcelable(
                                "stkItem",
                                stockItemList.get(currentItemPosition));
                        bundle.putBoolean("IsStockDetailFrame", true);
                        b.putBundle("Config", bundle);
                        callback.doFunctionEvent(b, 100, SlidingActionBarFragment.this);
                    } else {
                        selectUpPage(currentPage);
                        getSimpleSideDrawer().closeRightSide();
                    }
                }
                return;
            }

            // Non-v1 modes with another screen on top of the stock detail.
            if (backStackName != null
                    && !backStackName
                    .equalsIgnoreCase(EnumSet.EventType.STOCK_DETAIL.name())) {
                // Clicking the function that is already showing (technique diagram or stock info
                // menu) only closes the drawer.
                if ((backStackName
                        .equals(EnumSet.EventType.TECHNIQUE_DIAGRAM
                                .name()) && code[position]
                        .equals("TechniqueDiagram"))
                        || (backStackName
                        .equals(EnumSet.EventType.STOCK_INFO_MENU
                                .name()) && code[position]
                        .equals("StockInfoMenu"))) {
                    getSimpleSideDrawer().closeRightSide();
                    return;
                }

                if (suppressDrawerClose) {
                    suppressDrawerClose = false;
                } else {
                    getSimpleSideDrawer().closeRightSide();
                }

                // Window flag "1" opens a new window with Back set to false; here the result
                // target is the target fragment, not this one.
                if (window[position].equals("1")) {
                    AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);

                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent",
                            code[position]);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("ItemSet",
                            stockItemList);
                    bundle.putInt("ItemPosition",
                            currentItemPosition);
                    bundle.putParcelable(
                            "stkItem",
                            stockItemList.get(currentItemPosition));
                    bundle.putBoolean("IsStockDetailFrame", true);
                    bundle.putBoolean("Back", false);
                    b.putBundle("Config", bundle);
                    callback.doFunctionEvent(b, 100, getTargetFragment());
                } else {
                    // Otherwise the chosen page indexes are saved to preferences so the stock
                    // detail opens on them after the pop.
                    SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
                            activity);
                    sharePreferenceManager.loadPreference();

                    boolean isTop = false;
                    boolean isDown = false;
                    if (upPageIndexes.containsKey(code[position])) {
                        isTop = true;
                        sharePreferenceManager
                                .putInt("StockDetailFrameUpCurrentPage",
                                        upPageIndexes.getInt(code[position]));
                    }
                    if (downPageIndexes.containsKey(code[position])) {
                        isDown = true;
                        sharePreferenceManager
                                .putInt("StockDetailFrameDownCurrentPage",
                                        downPageIndexes.getInt(code[position]));
                    }

                    int status = AppInfo.info
                            .getInt(AppInfoKey.WINDOWS_STATUS);

                    // Window status records which pane shows the code: 0 for upper only, 1 for
                    // lower only, 2 for both; it is written to AppInfo and preferences only when
                    // it changes.
                    if (isTop || isDown) {
                        Bundle args = new Bundle();
                        if (isTop && !isDown) {
                            if (status != 0) {
                                AppInfo.info
                                        .putInt(AppInfoKey.WINDOWS_STATUS, 0);
                                sharePreferenceManager
                                        .putInt("StockDetailFrameWindowStatus", 0);
                            }
                        } else if (isDown && !isTop) {
                            if (status != 1) {
                                AppInfo.info
                                        .putInt(AppInfoKey.WINDOWS_STATUS, 1);
                                sharePreferenceManager
                                        .putInt("StockDetailFrameWindowStatus", 1);
                            }
                        } else {
                            if (status != 2) {
                                AppInfo.info
                                        .putInt(AppInfoKey.WINDOWS_STATUS, 2);
                                sharePreferenceManager
                                        .putInt("StockDetailFrameWindowStatus", 2);
                            }
                        }
                    }

                    // One entry is popped outright; otherwise the stack pops back to the
                    // STOCK_DETAIL entry, which stays.
                    if (getFragmentManager()
                            .getBackStackEntryCount() == 1) {
                        getFragmentManager().popBackStack();
                    } else {
                        getFragmentManager().popBackStack(
                                EnumSet.EventType.STOCK_DETAIL.name(), 0);
                    }
                }
                return;
            }

            // On the stock detail itself (or with an empty stack), window flag "1" opens the
            // function as a new window; the bounds checks guard a position past either array.
            if (position < window.length
                    && position < code.length && window[position].equals("1")) {

                if (suppressDrawerClose) {
                    suppressDrawerClose = false;
                } else {
                    getSimpleSideDrawer().closeRightSide();
                }

                try {
                    AppInfo.info.putBoolean(
                            AppInfoKey.IS_FULL_BACK, true);

                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent",
                            code[position]);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("ItemSet",
                            stockItemList);
                    bundle.putInt("ItemPosition",
                            currentItemPosition);
                    bundle.putParcelable(
                            "stkItem",
                            stockItemList.get(currentItemPosition));
                    bundle.putBoolean(
                            "IsStockDetailFrame",
                            true);
                    b.putBundle("Config", bundle);
                    callback.doFunctionEvent(b, 100,
                            SlidingActionBarFragment.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // 圖表類項目同時切換上下頁
            boolean isDiagram = false;
            boolean hasDown = true;
            if (position < code.length) {
                boolean hasUp;
                // For ordinary codes each pane is used only if the code is in that pane's index
                // map; BestFiveDiagram and DiagramDetail always use the upper pane and keep
                // hasDown true.
                if (!code[position].equalsIgnoreCase("BestFiveDiagram")
                        && !code[position].equalsIgnoreCase("DiagramDetail")) {
                    hasUp = upPageIndexes.containsKey(code[position]);
                    if (!downPageIndexes.containsKey(code[position])) {
                        hasDown = false;
                    }
                } else {
                    hasUp = true;
                    isDiagram = true;
                }
                // Subclasses learn which panes are used before the pages are selected.
                setPageAvailability(hasUp, hasDown);
                if (hasUp) {
                    if (isDiagram) {
                        // Diagram codes show RTDiagram above; a missing RTDiagram key makes getInt
                        // return 0.
                        selectUpPage(upPageIndexes.getInt("RTDiagram"));
                    } else {
                        selectUpPage(upPageIndexes.getInt(code[position]));
                    }
                }
                if (hasDown) {
                    if (isDiagram) {
                        // DiagramDetail shows DetailQuoteFrame below; BestFiveDiagram prefers
                        // BestFiveFrame, then BestFiveFrame2, and selects nothing when neither is
                        // mapped.
                        if (code[position].equalsIgnoreCase("DiagramDetail")) {
                            selectDownPage(downPageIndexes.getInt("DetailQuoteFrame"));
                        } else if (downPageIndexes.containsKey("BestFiveFrame")) {
                            selectDownPage(downPageIndexes.getInt("BestFiveFrame"));
                        } else if (downPageIndexes.containsKey("BestFiveFrame2")) {
                            selectDownPage(downPageIndexes.getInt("BestFiveFrame2"));
                        }
                    } else {
                        selectDownPage(downPageIndexes.getInt(code[position]));
                    }
                }
                getSimpleSideDrawer().closeRightSide();
            }
            // The keyboard is hidden for this path; the earlier branches return before reaching
            // it.
            Utility.hiddenKeyboard(activity, view);
        }
    };

    /**
     * Empty hook called on every right-menu click after the behavior is recorded.
     */
    protected void onRightMenuClick() {

    }

    /**
     * Backs the right drawer list with three parallel arrays: display names, function codes and
     * window flags ("1" opens a new window). The constructor is private, but the enclosing
     * fragment can still call it.
     */
    protected class AdapterRightMenu extends BaseAdapter {
        private String[] code;
        private String[] window;
        private String[] name;

        private AdapterRightMenu(String[] name) {
            this.name = name;
        }

        public String[] getCode() {
            return code;
        }

        public String[] getWindow() {
            return window;
        }

        public void setCode(String[] code) {
            this.code = code;
        }

        public void setName(String[] name) {
            this.name = name;
        }

        public void setWindow(String[] window) {
            this.window = window;
        }

        /**
         * In single-window v1 mode the row count follows the code array, in other modes the name
         * array; a null array gives 0 rows.
         */
        @Override
        public int getCount() {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode) {
                return code != null ? code.length : 0;
            }
            return name != null ? name.length : 0;
        }

        @Override
        public Object getItem(int index) {
            // Rows display the name at the same index as the code used by the click listener.
            return name[index];
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        /**
         * Margin, text size and row height are applied only when a row is inflated; recycled rows
         * keep them and only get new text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity
                        .getLayoutInflater()
                        .inflate(R.layout.list_stock_detail_right_menu, parent, false);
                TextView textView = (TextView) convertView.findViewWithTag("Text");
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 20);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(
                        activity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText((String) getItem(position));
            ((TextView) convertView.findViewWithTag("Text")).setContentDescription((String) getItem(position));
            return convertView;
        }

        /**
         * Removes the first entry whose code equals target from all three arrays at the same
         * index; it does nothing when any array is null or no code matches.
         */
        public void removeCode(String target) {
            if (code != null && name != null && window != null) {
                for (int i = 0; i < code.length; i++) {
                    if (code[i].equals(target)) {
                        ArrayList<String> codeList = new ArrayList<String>(Arrays.asList(code));
                        ArrayList<String> nameList = new ArrayList<String>(Arrays.asList(name));
                        ArrayList<String> windowList = new ArrayList<String>(Arrays.asList(window));

                        codeList.remove(i);
                        nameList.remove(i);
                        windowList.remove(i);

                        code = new String[codeList.size()];
                        name = new String[nameList.size()];
                        window = new String[windowList.size()];

                        // Names are copied in the same loop as codes, so the name array must be at
                        // least as long as the code array.
                        for (int j = 0; j < codeList.size(); j++) {
                            code[j] = codeList.get(j);
                            name[j] = nameList.get(j);
                        }
                        for (int j = 0; j < windowList.size(); j++) {
                            window[j] = windowList.get(j);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rows of the stock drop-down; count and items are read from the fragment's stockItemList,
     * giving 0 rows and null items when it is null.
     */
    protected class PopupAdapter extends BaseAdapter {
        private ArrayList<STKItem> itemList;

        public void setItemList(ArrayList<STKItem> list) {
            this.itemList = list;
        }

        @Override
        public int getCount() {

            return stockItemList == null ? 0 : stockItemList.size();
        }

        @Override
        public Object getItem(int index) {

            return stockItemList == null ? null : stockItemList.get(index);
        }

        @Override
        public long getItemId(int index) {

            return 0;
        }

        /**
         * Rows use a view holder so a recycled row reuses its DratetoTextView; text color and
         * displayed key are reset on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolderPopup viewHolderPopup;
            if (convertView == null) {

                // set viewHolder
                viewHolderPopup = new ViewHolderPopup();

                // set view
                convertView = activity
                        .getLayoutInflater()
                        .inflate(R.layout.list_stock_detail_popup, parent, false);
                // The content description is set only on inflation, so a recycled row keeps the
                // number of the position it was first built for.
                convertView.setContentDescription("TitlePopupWindowList"
                        + position);

                // find text view
                viewHolderPopup.nameView = (DratetoTextView) convertView
                        .findViewWithTag("TextName");

                // set part of text view
                viewHolderPopup.nameView.setTextSize(UICalculator.getRatioWidth(activity, 16));

                viewHolderPopup.nameView.setGravity(Gravity.CENTER);
                viewHolderPopup.nameView.setStkItemKey("NAME");

                // notify
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(
                        activity, 48)));

                // set viewHolder to convertView
                convertView.setTag(viewHolderPopup);
            } else {
                viewHolderPopup = (ViewHolderPopup) convertView.getTag();
            }

            //默認名稱顯示
            viewHolderPopup.nameView.setStkItemKey("NAME");

            // The current item's row gets its own text color; all other rows use the other value.
            viewHolderPopup.nameView.setTextColor(
                    (position == currentItemPosition ? 0xFFFFFF00 : 0xFFFFFFFF), true);

            // 無名稱或市場別為 11、12、13 時顯示代碼
            try {
                // Same code-or-name rule as the title; any exception, such as a null item, falls
                // back to showing the code.
                if (((STKItem) getItem(position)).name == null) {
                    viewHolderPopup.nameView.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType != null && (((STKItem) getItem(position)).marketType.equals("11") || ((STKItem) getItem(position)).marketType.equals("12") || ((STKItem) getItem(position)).marketType.equals("13"))) {
                    viewHolderPopup.nameView.setStkItemKey("CODE");
                } else {
                    viewHolderPopup.nameView.setStkItemKey("NAME");
                }
            } catch (Exception e) {
                viewHolderPopup.nameView.setStkItemKey("CODE");
            }

            // The item is set after the key, so the text view renders the chosen field of this
            // item; invalidate forces the redraw.
            viewHolderPopup.nameView
                    .setSTKItem((STKItem) getItem(position));

            viewHolderPopup.nameView.invalidate();

            return convertView;
        }
    }

    private class ViewHolderPopup {
        DratetoTextView nameView;
    }

    /**
     * Empty hook told which panes a right-menu code uses before pages are selected.
     */
    protected void setPageAvailability(boolean up, boolean down) {

    }

    /**
     * Full position change from outside: stores position and item, retitles with the item's name
     * (no code fallback here), notifies a double-window target and refreshes page indexes and
     * menu.
     */
    protected void setCurrentItem(int index){
        currentItemPosition = index;
        Bundle b = Utility.getCompositeData();
        b.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemPosition);

        STKItem item = stockItemList.get(currentItemPosition);
        b.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
        if (slidingView != null) {
            slidingView.setTextName(
                    stockItemList.get(currentItemPosition).name);
        }

        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                Intent intent = new Intent();
                intent.putExtra("ItemPosition", currentItemPosition);
                fragment.onActivityResult(1004, 0, intent);
            }
        }

        onStockChange(item);
        initDefaultFunctions();
        refreshRightMenu();
        Utility.hiddenKeyboard(activity, actionBarView);
    }

    /**
     * Position change on rotation: stores position and item, retitles with the code-or-name rule
     * and calls onStockChange, without notifying the target or refreshing menus.
     */
    public void rotationChangeStock(int index) {
        currentItemPosition = index;
        Bundle b = Utility.getCompositeData();
        b.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemPosition);

        STKItem item = stockItemList.get(currentItemPosition);
        b.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
        if (slidingView != null) {
            if (stockItemList.get(currentItemPosition).name == null) {
                slidingView.setTextName(item.code);
            } else if (item.marketType != null && (item.marketType.equals("11") || item.marketType.equals("12") || item.marketType.equals("13"))) {
                slidingView.setTextName(item.code);
            } else {
                slidingView.setTextName(item.name);
            }
        }

        onStockChange(item);
    }

    /**
     * 舊版功能選單
     */
    public void ShowOldMenu(FragmentActivity context, STKItem stkItem) {
        String[] items = CommonUtility.getPopMenuName(context, stkItem.type, stkItem.marketType, stkItem.code);

        String[] codes = CommonUtility.getPopMenuCode(context, stkItem.type, stkItem.marketType, stkItem.code);

        //移除碎股交易
        if(stkItem.productStatus != null){
            // When bit 0x4000 of productStatus is clear, every "OddLot" entry is removed from both
            // arrays, keeping names and codes aligned.
            if((Long.valueOf(stkItem.productStatus).longValue() & 0x4000L) == 0){
                for(int i = 0 ; i < codes.length ; i++ ){
                    if(codes[i].equals("OddLot")){
                        ArrayList<String> rightMenuCodesAl = new ArrayList<String>(Arrays.asList(codes));
                        ArrayList<String> rightMenuNamesAl = new ArrayList<String>(Arrays.asList(items));

                        rightMenuCodesAl.remove(i);
                        rightMenuNamesAl.remove(i);

                        String[] newCodes = new String[rightMenuCodesAl.size()];
                        String[] newNames = new String[rightMenuCodesAl.size()];

                        for (int j = 0; j < rightMenuCodesAl.size(); j++) {
                            newCodes[j] = rightMenuCodesAl.get(j);
                            newNames[j] = rightMenuNamesAl.get(j);
                        }
                        codes = newCodes;
                        items = newNames;
                    }
                }
            }
        }

        // The final copy lets the click listener index the codes after odd-lot removal, matching
        // the names shown.
        final String[] menuCodes = codes;

        dialog = DialogUtility.showMenuAlertDialog(context,
                items, CommonUtility.getMessageProperties(context).getProperty("DETAIL_INFO_TITLE"),
                false, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Maps the chosen code to an event: "100023" news list, "100024" detail
                        // quote, "100025" technique diagram, "100026" best five, "100027"/"100028"
                        // transaction detail ("100028" adds TODAY), "100030" deal volume, "100054"
                        // stock info menu, "100130" alert notification.
                        String selectCode = menuCodes[position];

                        EnumSet.EventType eventType = null;
                        Bundle b = new Bundle();
                        b.putString("FunctionType", "EventManager");
                        if (selectCode.equals("100023")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "NewsList");
                            eventType = EnumSet.EventType.STOCK_NEWS_LIST;
                        } else if (selectCode.equals("100024")) {
                            b.putString("FunctionEvent", "DetailQuoteFrame");
                            eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
                        } else if (selectCode.equals("100025")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "TechniqueDiagram");
                            eventType = EnumSet.EventType.TECHNIQUE_DIAGRAM;
                        } else if (selectCode.equals("100026")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "BestFiveFrame");
                            eventType = EnumSet.EventType.BEST_FIVE_FRAME;
                        } else if (selectCode.equals("100027")) {
                            b.putString("FunctionEvent", "TransactionDetail");
                            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                        } else if (selectCode.equals("100028")) {
                            b.putString("FunctionEvent", "TransactionDetail");
                            b.putBoolean("TODAY", true);
                            eventType = EnumSet.EventType.TRANSACTIONDETAIL;
                        } else if (selectCode.equals("100030")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "DealVolFrame");
                            eventType = EnumSet.EventType.MINUTE_PRICE;
                        } else if (selectCode.equals("100054")) {
                            b.putString("FunctionEvent", "StockInfoMenu");
                            eventType = EnumSet.EventType.STOCK_INFO_MENU;
                        } else if (selectCode.equals("100130")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "AlertNotification");
                            eventType = EnumSet.EventType.ALERT_NOTIFICATION;
                        }
                        else if (selectCode.equals("U55") || selectCode.equals("S16")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "TrendAnalysis");
                            eventType = EnumSet.EventType.TREND_ANALYSIS;
                        } else if (selectCode.equals("U56") || selectCode.equals("S17")) {
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "FinanceAnalysis");
                            eventType = EnumSet.EventType.FINANCE_ANALYSIS;
                        }
                        //碎股交易
                        else if(selectCode.equals("OddLot")){
                            callback.showProgressDialog();
                            b.putString("FunctionEvent", "OddLotDetail");
                            eventType = EnumSet.EventType.ODD_LOT_DETAIL;
                        }
                        else if (selectCode.equals("999999")) {
                            dialog.dismiss();
                            return;
                        } else {
                            eventType = null;
                        }

                        // Old-version mode hands the choice to the target fragment with request
                        // and result code 100 (SelectCode, Index, ItemPosition), then pops back to
                        // that fragment; the target must not be null here.
                        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                            Fragment fragment = getTargetFragment();
                            Intent intent = new Intent();
                            intent.putExtra("SelectCode", selectCode);
                            intent.putExtra("Index",position);
                            intent.putExtra("ItemPosition", currentItemPosition);
                            fragment.onActivityResult(100, 100, intent);

                            //切換回TargetFragment
                            if(getFragmentManager() != null)
                                getFragmentManager().popBackStack();

                            dialog.dismiss();
                        }else {
                            // Other modes replace the child fragment in fragment_stock_detail_old
                            // with the chosen event, marked Composite, then hide the progress
                            // dialog and close the menu.
                            b.putBoolean("Composite", true);
                            EventCenter.changeFragment(context, getChildFragmentManager(), eventType, b, R.id.fragment_stock_detail_old);
                            callback.dismissProgressDialog();
                            dialog.dismiss();
                        }


                    }
                });
        // The dialog is shown only after the listener is attached and the dialog field is
        // assigned, so the listener can dismiss it.
        dialog.show();
    }


}
