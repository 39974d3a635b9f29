/*
 * Shows the stock-information function menu for one STKItem as a three-column RecyclerView grid,
 * and forwards each selected entry to the parent fragment through onActivityResult with request
 * code 1025. setSTKItem reads the menu from settings into per-category arrays (dataName, dataCode,
 * functionCode) and into flat lists (allName, allCode, allFunction). When the window state is 2,
 * tabs pick one category; otherwise the flat list is shown, with a header row before each
 * category's items. setSTKItem uses tabs, recyclerView and mWindowState, so it must run after
 * onCreateView. WINDOW_CHANGE notifications and the automatic native-back selection both run
 * through windowHandler. In double-window show mode, gesture detectors split a single tap (select
 * an entry) from a double tap (ask observers to change the window layout).
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.MTK_Black;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockInfoMenu_New1 extends BaseFragment implements IObserver {

    /**
     * Passed to BehaviorUtility as the queue key when a single or double request code comes back
     * in onActivityResult.
     */
    private final String TAG = "StockInfoMenu_New1";

    /**
     * A private copy made in onCreate and again in every setSTKItem; every selection bundle
     * carries it as "stkItem".
     */
    private STKItem currentItem;
    /**
     * One row per top-level category, in the rotated root order built by setSTKItem. dataName,
     * dataCode and functionCode rows are parallel, and each row later gets one extra trailing
     * entry for the double-tap text.
     */
    private String[][] dataName;
    private String[][] dataCode;
    private String[][] functionCode;
    /**
     * Null until setSTKItem runs, and replaced by a new instance on each call; the window-change
     * handler checks for null, but the tab click and pop-back paths do not.
     */
    private HeaderAdapter headerAdapter;
    private View layout_2;
    /**
     * Base settings key; setSTKItem resets it and may append a _V suffix before reading the _Code
     * and _Name lists.
     */
    private String detailMenuName = "DETAIL_MENU";
    /**
     * 目前選擇股票個股資訊類別之下一層目錄
     */
    private int SelectIndex = 0;

    /**
     * The span lookup gives only HEADER rows the full grid width (3 spans); HINT and ITEM rows
     * take one column each.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private static final int ITEM_VIEW_TYPE_HINT = 2;
    /**
     * 個股資訊選單列文字大小
     */
    private int fontsize;

    private GridLayoutManager manager;
    private RecyclerView recyclerView;
    /**
     * 在個股資訊的按鈕列
     */
    private PercentRelativeLayout tabs;
    /**
     * resettab handles exactly these three tab views.
     */
    private TextView tab0;
    private TextView tab1;
    private TextView tab2;
    /** 個股資訊畫面變化*/
    private int mWindowState;
    /** 個股資訊 tab 的 margin*/
    private int mMargin;

    /**
     * Message code for windowHandler; it must differ from PERFORM_POPBACK_ACTION (4), which shares
     * the same switch.
     */
    private final int HANDLER_WINDOW_CHANGE = 3;

    /**
     * _P colors mark the selected tab and the list background when tabs are shown (state 2); _n
     * colors mark unselected tabs and the background in the flat-list layout.
     */
    private final int tab_bgcolor_n = 0xff111416;
    private final int tab_bgcolor_P = 0xff1a2125;
    private final int tab_textcolor_n = 0xff777e81;
    private final int tab_textcolor_P = Color.WHITE;

    /** 暫存目前的所有頁籤、項目資料 */
    private ArrayList<String> allCode;
    /**
     * Entries share one index across the three lists; a category header row holds the root name,
     * the root code and an empty function string.
     */
    private ArrayList<String> allName;
    private ArrayList<String> allFunction;

    /** 是否使用 native 個股資訊 */
    private String isNativeStockInfo = "false";
    /** 是否需要直接進入native頁面 */
    private boolean needShowNativeBackView = false;
    /** native 頁面 group 與 pos */
    private int groupPos = 0, indexPos = 0;

    /** 權證且非 native 個股資訊時為 true */
    private boolean isOld;

    /**
     * 在個股資訊的按鈕列按下事件
     */
    private View.OnClickListener tabclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears all three tabs first, so only the tapped one ends up highlighted.
            resettab();
            // The tag is parsed as the category index and also used as the child position in tabs,
            // so the layout's tags must match the child order.
            SelectIndex = Integer.parseInt(view.getTag().toString());
            TextView v = (TextView) tabs.getChildAt(SelectIndex);
            v.setBackgroundColor(tab_bgcolor_P);
            v.setTextColor(tab_textcolor_P);

            // State 2 shows only the chosen category; any other state puts the full flat list back
            // into the adapter.
            if (mWindowState == 2) {
                headerAdapter.updateData(dataName[SelectIndex], dataCode[SelectIndex], functionCode[SelectIndex]);
            } else {
                headerAdapter.updateData(allName, allCode, allFunction);
            }
            // updateData only swaps the lists, so this notify is what redraws the grid.
            headerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 將陣列長度加一，把 double tap 的文字也加到選單中
     */
    private String[] addCustomText(String[] originalArray, String customText) {
        // Example: {"A","B"} with "zoom" gives {"A","B","zoom"}; the input array itself is not
        // changed.
        List<String> list = new ArrayList<>(Arrays.asList(originalArray));
        list.add(customText);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Picks the most specific settings key that exists, in this order: the stock code, then
     * marketType+type, then "_"+type, then marketType. Example: code "1234" with name
     * "DETAIL_MENU_Code" tries "1234_DETAIL_MENU_Code" first. If none of these exists, the bare
     * name is returned unchanged.
     */
    private String loadSettingValuesName(STKItem item, String name) {
        if (hasSetting(item.code + "_" + name)) {
            return item.code + "_" + name;
        }
        if (hasSetting(item.marketType + item.type + "_" + name)) {
            return item.marketType + item.type + "_" + name;
        }
        if (hasSetting("_" + item.type + "_" + name)) {
            return "_" + item.type + "_" + name;
        }
        if (hasSetting(item.marketType + "_" + name)) {
            return item.marketType + "_" + name;
        }

        return name;
    }

    private class MarginDecoration extends RecyclerView.ItemDecoration {
        /**
         * The same 4 ratio-width pixels go on every side of every cell, so two neighbouring cells
         * end up twice that far apart.
         */
        private int margin = (int) UICalculator.getRatioWidth(context, 4);

        public MarginDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(margin, margin, margin, margin);
        }
    }

    public StockInfoMenu_New1() {
    }

    /**
     * Sets all three tabs to the unselected colors; callers then highlight one tab.
     */
    private void resettab() {
        tab0.setBackgroundColor(tab_bgcolor_n);
        tab1.setBackgroundColor(tab_bgcolor_n);
        tab2.setBackgroundColor(tab_bgcolor_n);

        tab0.setTextColor(tab_textcolor_n);
        tab1.setTextColor(tab_textcolor_n);
        tab2.setTextColor(tab_textcolor_n);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Refreshes only when the view already exists, the show mode is not the old version, and
        // the fragment is visible to the user.
        if (viewCreated) {
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                if (getUserVisibleHint()) {
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the group and index extras and sets the flag, so the next setSTKItem posts
        // PERFORM_POPBACK_ACTION to reopen that entry.
        if (requestCode == 1031) {
            needShowNativeBackView = true;
            groupPos = data.getIntExtra("NativeBackGroup", 0);
            indexPos = data.getIntExtra("NativeBackIndex", 0);
        } else if (requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode) {
            BehaviorUtility.getInstance().addToQueueWithRequestCode(context, TAG, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Starts from an empty item, so currentItem is never null even when the arguments carry no
        // "stkItem".
        this.currentItem = new STKItem();
        if (this.args.containsKey("stkItem")) {
            STKItemUtility.copyItem(this.currentItem, (STKItem) this.args.getParcelable("stkItem"));
        }
        // Reads the native-back request only on first creation; a recreated fragment does not
        // repeat the automatic selection from its arguments.
        if (savedInstanceState == null) {
            boolean needShowUserHave = getArguments().getBoolean("needShowNativeBackView", false);
            if (needShowUserHave) {
                needShowNativeBackView = true;
                groupPos = getArguments().getInt("nativeGroupPos", 0);
                indexPos = getArguments().getInt("nativeIndexPos", 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = inflater.inflate(R.layout.stockinfo_layout, container, false);

        // Font size and margin are scaled to the screen width through UICalculator rather than
        // fixed pixels.
        fontsize = (int) UICalculator.getRatioWidth(context, 14);
        mMargin = (int) UICalculator.getRatioWidth(context, 3);
        recyclerView = (RecyclerView) layout_2.findViewById(R.id.recycler_view);
        tabs = (PercentRelativeLayout) layout_2.findViewById(R.id.tabs);
        //tab高度為視窗高度的六分之一
        int tabHeight = AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT) / 6;
        // Integer division: a window height of 1200 gives 200-pixel tabs.
        tabs.getLayoutParams().height = tabHeight;
        ((LinearLayout.LayoutParams) tabs.getLayoutParams()).setMargins(0, mMargin, 0, 0);
        tab0 = (TextView) layout_2.findViewById(R.id.tab_0);
        tab1 = (TextView) layout_2.findViewById(R.id.tab_1);
        tab2 = (TextView) layout_2.findViewById(R.id.tab_2);

        // Adds the decoration here, once per view, because setSTKItem may run many times and would
        // stack decorations.
        recyclerView.addItemDecoration(new MarginDecoration());

        // The window state is read only here and in windowHandler; setSTKItem and the adapter use
        // this cached value.
        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);

        // State 2 starts on the first tab with the tab bar shown; any other state hides the tabs
        // and drops the list's bottom margin.
        if (mWindowState == 2) {
            SelectIndex = 0;
            tabs.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundColor(tab_bgcolor_P);
            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, mMargin);
        } else {
            tabs.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(tab_bgcolor_n);
            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        // Paired with removeObserver in onDestroyView, so notifications only reach a live view.
        AppInfo.observer.registerObserver(this, ObserverType.WINDOW_CHANGE);

        // One detector serves the whole page, the tab bar and the list; it was made with the
        // no-argument GestureWindow, so on these surfaces only the double tap has an effect.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            // 雙擊手勢
            final GestureDetector gd = new GestureDetector(context, new GestureWindow());
            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns the detector's result so that the down event is consumed, which the
                    // detector needs in order to see the second tap.
                    return gd.onTouchEvent(event);
                }
            });
            tabs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppInfo.observer.removeObserver(this, ObserverType.WINDOW_CHANGE);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    public void setFunctionIDFindIndex(String functionID) {
        // The key gets _V3 when financeInfoVersion is above 1 or isRDX() is true, even when
        // setSTKItem chose another suffix.
        String key = "DETAIL_MENU" + (AppInfo.financeInfoVersion > 1 || CommonInfo.isRDX() ? "_V3" : "");
        String[] rootCodeValue = loadSettingValues(loadSettingValuesName(this.currentItem, key + "_Code"));
        String[] rootNameValue = loadSettingValues(loadSettingValuesName(this.currentItem, key + "_Name"));

        // Moves the first root entry to the end, as setSTKItem does, so the indexes match the tab
        // order: {"A","B","C"} becomes {"B","C","A"}.
        List<String> list = new ArrayList<>(Arrays.asList(rootCodeValue));
        list.add(rootCodeValue[0]);
        list.remove(0);
        rootCodeValue = list.toArray(new String[list.size()]);//第一個項目移到最後
        list.clear();

        list = new ArrayList<>(Arrays.asList(rootNameValue));
        list.add(rootNameValue[0]);
        list.remove(0);
        rootNameValue = list.toArray(new String[list.size()]);//第一個項目移到最後
        int length = rootCodeValue.length;
        // Reassigns the dataCode field itself; these rows lack the trailing double-tap entry that
        // setSTKItem appends.
        dataCode = new String[length][];
        for (int i = 0; i < length; i++) {
            dataCode[i] = loadSettingValues(loadSettingValuesName(this.currentItem, rootCodeValue[i] + "_Code"));
        }
        // The break leaves only the inner loop. When several categories contain the ID, each one
        // is clicked in turn and the last one stays selected.
        for (int i = 0; i < dataCode.length; i++) {
            for (int j = 0; j < dataCode[i].length; j++) {
                if (dataCode[i][j].equals(functionID)) {
                    SelectIndex = i;
                    // performClick goes through tabclick, which setSTKItem attaches, so the tab
                    // highlight and the adapter contents follow the new index.
                    tabs.getChildAt(i).performClick();
                    break;
                }
            }
        }
    }

    @Override
    public void setSTKItem(STKItem item) {

        this.currentItem = new STKItem();
        STKItemUtility.copyItem(this.currentItem, item);

        // If the property is missing, it is neither "true" nor "false", so both native checks
        // below fail.
        isNativeStockInfo = properties.getProperty("IS_NATIVE_STOCK_INFO");

        detailMenuName = "DETAIL_MENU";
        // Warrants without native stock info keep the plain DETAIL_MENU key. Otherwise, with
        // financeInfoVersion above 1, the suffix is _V2 for login type "Y" and non-native, _V3 for
        // native, and otherwise the version number (4 gives DETAIL_MENU_V4).
        if (currentItem != null && currentItem.type != null && MarketType.isWarrantItem(context, this.currentItem.type) && "false".equals(isNativeStockInfo)) {
            isOld = true;
        } else if (AppInfo.financeInfoVersion > 1) {
            isOld = false;
            //依登入類型決定選單版本
            String[] login = loadSettingValues("LoginType");
            if (login != null && login.length > 0 && login[0].equals("Y") && "false".equals(isNativeStockInfo)) {
                detailMenuName += "_V2";
            } else if ("true".equals(isNativeStockInfo)) {
                detailMenuName += "_V3";
            } else {
                detailMenuName += "_V" + Integer.toString(AppInfo.financeInfoVersion);
            }
        } else {
            isOld = false;
        }

        // 讀取設定值
        String[] rootCodeValue = loadSettingValues(loadSettingValuesName(this.currentItem, detailMenuName + "_Code"));
        String[] rootNameValue = loadSettingValues(loadSettingValuesName(this.currentItem, detailMenuName + "_Name"));

        List<String> list = new ArrayList<String>(Arrays.asList(rootCodeValue));
        list.add(rootCodeValue[0]);
        list.remove(0);
        rootCodeValue = list.toArray(new String[list.size()]);//第一個項目移到最後
        list.clear();

        list = new ArrayList<String>(Arrays.asList(rootNameValue));
        list.add(rootNameValue[0]);
        list.remove(0);
        rootNameValue = list.toArray(new String[list.size()]);//第一個項目移到最後

        // length is the number of categories; the three parallel rows per category are read from
        // keys built from the root code plus _Name, _Code and _Item.
        int length = rootCodeValue.length;
        this.dataName = new String[length][];
        this.dataCode = new String[length][];
        this.functionCode = new String[length][];
        for (int i = 0; i < rootCodeValue.length; ++i) {
            this.dataName[i] = loadSettingValues(loadSettingValuesName(this.currentItem, rootCodeValue[i] + "_Name"));
            this.dataCode[i] = loadSettingValues(loadSettingValuesName(this.currentItem, rootCodeValue[i] + "_Code"));
            this.functionCode[i] = loadSettingValues(loadSettingValuesName(this.currentItem, rootCodeValue[i] + "_Item"));
        }
        // Keeps a tab index from an earlier item inside the range of the new menu.
        if (SelectIndex >= length) {
            SelectIndex = 0;
        }

        allName = new ArrayList<String>();
        allCode = new ArrayList<String>();
        allFunction = new ArrayList<String>();
        // Builds the flat lists before the double-tap text is appended, so the flat layout has no
        // trailing hint entry. Example: categories B{b1,b2} and A{a1} give names [B, b1, b2, A,
        // a1].
        for (int i = 0; i < dataName.length; i++) {
            allName.add(rootNameValue[i]);
            allCode.add(rootCodeValue[i]);
            allFunction.add("");

            for (int j = 0; j < this.dataName[i].length; j++) {
                allName.add(this.dataName[i][j]);
                allCode.add(this.dataCode[i][j]);
                allFunction.add(this.functionCode[i][j]);
            }
            String name = getSettingsProperties(context).getProperty("DOUBLE_TAP_ZOOM_OUT");

            // Appends the double-tap text with empty code and function, so getContentType shows it
            // as a HINT row in double-window state 2.
            this.dataName[i] = addCustomText(this.dataName[i], name);
            this.dataCode[i] = addCustomText(this.dataCode[i], "");
            this.functionCode[i] = addCustomText(this.functionCode[i], "");
        }
        // States 1 and 2 start on the selected category; any other state starts on the flat list.
        if (mWindowState == 2 || mWindowState == 1) {
            headerAdapter = new HeaderAdapter(this.dataName[SelectIndex], this.dataCode[SelectIndex], this.functionCode[SelectIndex]);
        } else {
            headerAdapter = new HeaderAdapter(allName, allCode, allFunction);
        }
        manager = new GridLayoutManager(context, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows fill all three columns, so each category title starts a new grid
                // line.
                return headerAdapter.getContentType(position) == ITEM_VIEW_TYPE_HEADER ? manager.getSpanCount() : 1;
            }
        });
        // Labels and wires one tab per category; resettab only handles three tab views.
        for (int i = 0; i < length; ++i) {
            TextView mTab = (TextView) tabs.getChildAt(i);
            mTab.setText(rootNameValue[i]);
            mTab.setOnClickListener(tabclick);
            mTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        }

        // The layout manager and adapter are set again on every call, replacing any earlier menu.
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(headerAdapter);

        /** 需要回到 native 頁面時，自動點選項目 */
        if (needShowNativeBackView) {
            // Posting defers the automatic click until this method has returned and the adapter is
            // attached.
            windowHandler.sendEmptyMessage(PERFORM_POPBACK_ACTION);
        }
    }

    public void setSelectIndex(int index) {
        this.SelectIndex = index;
        // Goes through tabclick, which sets SelectIndex again from the tab's tag.
        tabs.getChildAt(index).performClick();
    }

    @Override
    public void updateChange(ObserverType notifyType, Bundle notifyData, Bundle updateData) {
        // Only posts a message, so the view changes run on windowHandler's looper instead of on
        // the notifier's thread.
        if (notifyType == ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = HANDLER_WINDOW_CHANGE;
            windowHandler.sendMessage(msg);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView, int itemViewType) {
            super(itemView);
            int padding = (int) UICalculator.getRatioWidth(context, 6);
            textView = (TextView) itemView.findViewById(R.id.text);

            // Holders are created per view type, so each one keeps its styling: header rows are
            // left-aligned and transparent, hint rows are grey and centered, and item rows keep
            // their layout background.
            if (itemViewType == ITEM_VIEW_TYPE_HEADER) {
                textView.setTextColor(MTK_Black.A16);
                textView.setGravity(Gravity.LEFT);
                textView.setBackgroundColor(Color.TRANSPARENT);
            } else if (itemViewType == ITEM_VIEW_TYPE_HINT) {
                textView.setTextColor(0xff8b8b8b);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, padding, 0, padding);
                textView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                textView.setTextColor(0xffe1e1e1);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, padding, 0, padding);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        }
    }

    private class HeaderAdapter extends RecyclerView.Adapter<TextViewHolder> {
        private ArrayList<String> Names;
        private ArrayList<String> Codes;
        private ArrayList<String> Functions;

        public HeaderAdapter(ArrayList<String> names, ArrayList<String> codes, ArrayList<String> functions) {
            this.Names = names;
            this.Codes = codes;
            this.Functions = functions;
        }

        /**
         * Copies the arrays into new lists; the ArrayList constructor stores the caller's lists as
         * they are, so later changes to allName and the others would show here.
         */
        public HeaderAdapter(String[] names, String[] codes, String[] functions) {
            this.Names = new ArrayList<String>(Arrays.asList(names));
            this.Codes = new ArrayList<String>(Arrays.asList(codes));
            this.Functions = new ArrayList<String>(Arrays.asList(functions));
        }

        public int getContentType(int position) {
            int contentType;

            // In single-window mode or window state 0, an empty function marks a header row. In
            // double-window state 2 it marks a hint row. Every other combination treats every row
            // as an item.
            if (mWindowState == 0 || CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
                if (Functions.get(position).isEmpty()) {
                    contentType = ITEM_VIEW_TYPE_HEADER;
                } else {
                    contentType = ITEM_VIEW_TYPE_ITEM;
                }
            } else if (mWindowState == 2 && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                if (Functions.get(position).isEmpty()) {
                    contentType = ITEM_VIEW_TYPE_HINT;
                } else {
                    contentType = ITEM_VIEW_TYPE_ITEM;
                }
            } else {
                contentType = ITEM_VIEW_TYPE_ITEM;
            }

            return contentType;
        }

        @Override
        public int getItemCount() {
            // Names is null only if null lists were passed in; otherwise the count is its size.
            if (Names == null) {
                return 0;
            }
            return Names.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getContentType(position);
        }

        /**
         * Used only for the automatic native-back selection. It sends a selection only in
         * double-window mode, but clears the flag in every mode, so the pop-back happens once.
         */
        public void performClickItem(int index) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                Bundle args = new Bundle();
                // An index past the current list falls back to the first entry: indexPos 7 with 5
                // entries selects entry 0.
                int mindex = (Functions.size() > index) ? index : 0;
                args.putString("functionItem", Functions.get(mindex));
                args.putString("functionID", Codes.get(mindex));
                args.putString("functionName", Names.get(mindex));
                args.putString("stkID", currentItem.code);
                args.putParcelable("stkItem", currentItem);
                args.putBoolean("needShowNativeBackView", needShowNativeBackView);
                args.putInt("nativeBackGroup", groupPos);
                args.putInt("nativeBackIndex", indexPos);
                args.putInt("selectIndex", SelectIndex);

                Intent intent = new Intent();
                intent.putExtras(args);

                BehaviorUtility.getInstance().addStockInfoViewSelect(activity, Codes.get(mindex));
                // Request code 1025 is the code the parent fragment receives for each menu
                // selection in this file.
                getParentFragment().onActivityResult(1025, 0, intent);
            }
            needShowNativeBackView = false;
        }

        public void updateData(ArrayList<String> names, ArrayList<String> codes, ArrayList<String> functions) {
            this.Names = names;
            this.Codes = codes;
            this.Functions = functions;
        }

        /**
         * Rebuilds the lists from the arrays; callers must call notifyDataSetChanged afterwards.
         */
        public void updateData(String[] names, String[] codes, String[] functions) {
            this.Names = new ArrayList<String>(Arrays.asList(names));
            this.Codes = new ArrayList<String>(Arrays.asList(codes));
            this.Functions = new ArrayList<String>(Arrays.asList(functions));
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, final int position) {
            String name = Names.get(position);
            holder.textView.setText(name);
            holder.textView.setContentDescription(name);
            int contentType = getContentType(position);
            // Only ITEM rows get touch or click handlers; header and hint rows do not react to
            // selection.
            if (contentType == ITEM_VIEW_TYPE_ITEM) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                    // The detector gets the list references as they are at bind time, so after
                    // updateData the notifyDataSetChanged rebind is needed to replace it.
                    GestureDetector gd = new GestureDetector(context, new GestureWindow(currentItem, position, Names, Codes, Functions));
                    holder.textView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Always returns true, so this row keeps the whole gesture and the
                            // page-level double-tap detector does not get these events.
                            gd.onTouchEvent(event);
                            return true;
                        }
                    });
                } else {
                    // The click reads the adapter's current lists and the bound position at click
                    // time.
                    holder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            if (mWindowState == 0) {
                                args.putString("functionItem", Functions.get(position));
                                args.putString("functionID", Codes.get(position));
                                args.putString("functionName", Names.get(position));
                                args.putString("stkID", currentItem.code);
                            } else {
                                args.putString("functionItem", Functions.get(position));
                                args.putString("functionID", Codes.get(position));
                                args.putString("functionName", Names.get(position));
                                args.putString("stkID", currentItem.code);
                            }
                            args.putParcelable("stkItem", currentItem);

                            Intent intent = new Intent();
                            intent.putExtras(args);

                            BehaviorUtility.getInstance().addStockInfoViewSelect(activity, Codes.get(position));
                            getParentFragment().onActivityResult(1025, 0,
                                    intent);
                        }
                    });
                }
            }
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stockinfomenu_item, parent, false);

            return new TextViewHolder(view, viewType);
        }
    }

    /**
     * double tap 處理（調整個股資訊版面）
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        private STKItem stkItem;
        private int position;
        private ArrayList<String> Names, Codes, Functions;

        public GestureWindow() {
            super();
            this.stkItem = null;
            this.position = -1;
            this.Names = null;
            this.Codes = null;
            this.Functions = null;
        }

        public GestureWindow(STKItem stkItem, int position, ArrayList<String> names, ArrayList<String> codes, ArrayList<String> functions) {
            super();
            this.stkItem = stkItem;
            this.position = position;
            this.Names = names;
            this.Codes = codes;
            this.Functions = functions;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Forwards the "FRAME" argument to observers as a window-change request; without that
            // argument a double tap does nothing.
            String windowOrder = args.getString("FRAME");
            if (windowOrder != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", windowOrder);
                AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;// 需 return true 才能收到雙擊事件
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only the null check uses stkItem; the bundle carries the fragment's currentItem. The
            // page-level detector is made with a null item, so a single tap there selects nothing.
            if (stkItem != null) {
                Bundle args = new Bundle();
                if (mWindowState == 0) {

                    args.putString("functionItem", Functions.get(position));
                    args.putString("functionID", Codes.get(position));
                    args.putString("functionName", Names.get(position));
                    args.putString("stkID", currentItem.code);
                } else {
                    args.putString("functionItem", Functions.get(position));
                    args.putString("functionID", Codes.get(position));
                    args.putString("functionName", Names.get(position));
                    args.putString("stkID", currentItem.code);
                }
                // 記錄目前選擇的頁籤
                args.putInt("selectIndex", SelectIndex);

                args.putParcelable("stkItem", currentItem);
                Intent intent = new Intent();
                intent.putExtras(args);
                BehaviorUtility.getInstance().addStockInfoViewSelect(activity, Codes.get(position));
                getParentFragment().onActivityResult(1025, 0, intent);
            }

            return true;
        }

    }

    private static final int PERFORM_POPBACK_ACTION = 4;

    /**
     * Created with the looper of the thread that constructs the fragment; both message codes are
     * handled in this switch.
     */
    Handler windowHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WINDOW_CHANGE:
                    // From state 0 or 1, the view changes only when the new state is 2 (tabs
                    // shown, selected category loaded). A move to 1 only updates mWindowState.
                    if (mWindowState == 0 || mWindowState == 1) {
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                        if (mWindowState == 2) {
                            tabs.setVisibility(View.VISIBLE);
                            recyclerView.setBackgroundColor(tab_bgcolor_P);
                            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, mMargin);
                            if (headerAdapter != null) {
                                headerAdapter.updateData(dataName[SelectIndex], dataCode[SelectIndex], functionCode[SelectIndex]);
                                headerAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (mWindowState == 2) {
                        // From state 2, only a move to 0 hides the tabs and loads the flat list; a
                        // move to 1 leaves the tabbed view in place.
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                        if (mWindowState == 0) {
                            tabs.setVisibility(View.GONE);
                            recyclerView.setBackgroundColor(tab_bgcolor_n);
                            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
                            if (headerAdapter != null) {
                                headerAdapter.updateData(allName, allCode, allFunction);
                                headerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                case PERFORM_POPBACK_ACTION:
                    // Reopens entry indexPos inside the category SelectIndex; groupPos is only
                    // passed on in the bundle.
                    if (mWindowState == 2) {
                        resettab();
                        TextView v = (TextView) tabs.getChildAt(SelectIndex);
                        v.setBackgroundColor(tab_bgcolor_P);
                        v.setTextColor(tab_textcolor_P);
                        headerAdapter.updateData(dataName[SelectIndex], dataCode[SelectIndex], functionCode[SelectIndex]);
                        headerAdapter.notifyDataSetChanged();
                        // indexPos counts rows within the category here, but within the flat list
                        // in the other branch.
                        headerAdapter.performClickItem(indexPos);
                    } else {
                        headerAdapter.updateData(allName, allCode, allFunction);
                        headerAdapter.notifyDataSetChanged();
                        headerAdapter.performClickItem(indexPos);
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

}
