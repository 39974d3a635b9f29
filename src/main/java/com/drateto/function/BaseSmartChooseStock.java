/*
 * Builds a tabbed screen in which every tab holds an expandable list of grouped entries, all read
 * from the fragment's properties. onCreate splits the tab codes and tab names; onCreateView
 * inflates one page per tab code, fills each page through setupGroupContentListView, and hands the
 * pages to a ViewPager linked to a PagerSlidingTabStrip. For each tab code, its "_NAME" and
 * "_CODE" properties give group titles and group codes. Each group code's own "_NAME" and "_CODE"
 * properties give child labels and "template@id" entries, and parseData drops any entry containing
 * "$". Tapping a child builds a Bundle and passes it to mainFrame.doFunctionEvent.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class BaseSmartChooseStock extends BaseFragment {
    private final String TAG = "BaseSmartChooseStock";
    private final boolean DEBUG = false;

    private View layout_2;
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private ArrayList<String> titles;

    private ArrayList<SelectItem> contentListItem;
    private ArrayList<ExpandableListView> elistview;
    private String[] tabIDs;
    private String[] tabNames;

    private int tabIndex = 0;

    @Override
    public String getShortCutCode() {
        return "MENU_I25";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharePreferenceManager pm = new SharePreferenceManager(context);
        pm.loadPreference();
        // Both properties are split without a null check, so both keys must exist. tabIDs decides
        // how many pages are built, and tabNames supplies their titles.
        tabIDs = this.properties.getProperty("SMART_ITEM_CODE").split(",");
        tabNames = this.properties.getProperty("SMART_ITEM_MENU").split(",");
        tabIndex = pm.getInt("SMART_CHOOSE_STOCK_TAB_INDEX", 0);
        tabIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainFrame.setBottomMenuEnable(true);
        layout_2 = inflater.inflate(R.layout.fragment_common_list, container, false);

        viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);
        views = new ArrayList<View>();
        elistview = new ArrayList<>();
        // setupGroupContentListView(i) has to run after the list view is added, because it looks
        // the view up with elistview.get(i).
        for (int i = 0; i < tabIDs.length; i++) {
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_smart_choose_stock_expandablelistview, null);
            elistview.add((ExpandableListView) view.findViewById(R.id.myExpandableListView));
            views.add(view);
            setupGroupContentListView(i);
        }

        titles = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }

        // The pager's page count comes from the titles list, not the views list, so tabNames and
        // tabIDs need the same number of entries.
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        // Every page the user selects goes through changeTab, which also writes the index to
        // preferences.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) { }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });

        // Selects the first page and stores its index before the layout is returned.
        changeTab(tabIndex);

        return layout_2;
    }

    /**
     * Moves the pager to the given page and saves the index under "BaseSmartChooseStockTAB". A
     * SharePreferenceManager is created and loaded again on each call.
     */
    private void changeTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex);

        SharePreferenceManager pm = new SharePreferenceManager(context);
        pm.loadPreference();
        pm.putInt("BaseSmartChooseStockTAB", tabIndex);
    }

    /**
     * Serves page views that were all built up front. destroyItem only detaches a view from the
     * container and keeps it in the list, so instantiateItem later adds the same instance back.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title){
            pageViews = view;
            pageTitles = title;
        }

        @Override
        public int getCount() {
            if (pageViews == null)
                return 0;
            else
                return pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object returned by instantiateItem is the page view itself, so a plain
            // identity check ties each key to its page.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted at child index 0. ViewPager places pages by item position, not
            // by child order.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

    /**
     * Holds one group of a tab. The click listener reads listItems, itemsCode and itemTemplate at
     * the same child position, so the "_NAME" and "_CODE" lists must line up after "$" entries are
     * filtered out.
     */
    private class SelectItem {
        public String title;
        public String[] listItems;
        public String[] itemsCode;
        public String[] itemTemplate;
    }

    /**
     * Builds one SelectItem per group code. It reads titles[i] alongside itemsCode[i], so titles
     * must be at least as long as itemsCode. It returns null only when itemsCode is null.
     */
    private ArrayList<SelectItem> getSelectItem(String[] titles, String[] itemsCode) {
        if (itemsCode == null)
            return null;

        ArrayList<SelectItem> items = new ArrayList<>();

        for (int i = 0; i < itemsCode.length; i++) {
            // Child labels come from the property named after the group code plus "_NAME". That
            // property must exist, because split is called on it directly.
            String[] listItems = parseData(this.properties.getProperty(itemsCode[i] + "_NAME").split(","));
            String[] tmp2 = this.properties.getProperty(itemsCode[i] + "_CODE").split(",");

            SelectItem item = new SelectItem();
            item.title = titles[i];
            item.listItems = listItems;
            tmp2 = parseData(tmp2);

            String[] itemCode = new String[tmp2.length];
            String[] itemTemplate = new String[tmp2.length];

            if (tmp2.length > 0) {
                for (int j = 0; j < tmp2.length; j++) {
                    String templateItem = tmp2[j];

                    // Each entry is split at its first "@". "T1@001" gives the template "T1" and
                    // the id "001", and "A@B@C" gives "A" and "B@C". An entry with no "@" makes
                    // indexOf return -1, and substring(0, -1) then throws
                    // StringIndexOutOfBoundsException.
                    String templateCode = templateItem.substring(0, templateItem.indexOf("@"));
                    itemTemplate[j] = templateCode;

                    String subItem = templateItem.substring(templateItem.indexOf("@") + 1);
                    itemCode[j] = subItem;
                }
            }

            item.itemsCode = itemCode;
            item.itemTemplate = itemTemplate;

            items.add(item);
        }

        return items;
    }

    /**
     * Keeps the original order and returns a new array without the elements that contain "$". For
     * example, {"A", "$B", "C"} becomes {"A", "C"}. A null or empty input is returned unchanged.
     */
    private String[] parseData(String[] data) {
        String[] value = data;
        if (value == null || value.length == 0)
            return value;

        ArrayList<String> tmp = new ArrayList<>();

        for (int i = 0; i < value.length; i++) {
            if (!value[i].contains("$"))
                tmp.add(value[i]);
        }

        value = tmp.toArray(new String[tmp.size()]);

        return value;
    }

    /**
     * Fills the expandable list of one tab. The tab code's properties give the group titles and
     * group codes, getSelectItem expands each group, and the results feed both the adapter and the
     * child click listener.
     */
    private void setupGroupContentListView(int importClassIndex) {
        String[] _titles = this.properties.getProperty(tabIDs[importClassIndex] +"_NAME").split(",");
        String[] _code = this.properties.getProperty(tabIDs[importClassIndex] + "_CODE").split(",");
        _titles = parseData(_titles);
        _code = parseData(_code);
        // The contentListItem field is overwritten for every tab, so after onCreateView it holds
        // the last tab's groups. Each tab's listener keeps its own list reference from this call.
        contentListItem = getSelectItem(_titles, _code);

        List<String> GroupData = new ArrayList<String>();
        List<List<String>> ChildrenData = new ArrayList<List<String>>();
        // Group titles and child lists are built in the same order as contentListItem. That lets a
        // groupPosition index both the adapter data and the listener's list.
        int groupSize = contentListItem.size();
        for (int i = 0; i < groupSize; i++) {
            SelectItem item = contentListItem.get(i);
            GroupData.add(item.title);
            List<String> _child = new ArrayList<String>();
            for (int j = 0; j < item.listItems.length; j++) {
                _child.add(item.listItems[j]);
            }

            ChildrenData.add(_child);
        }
        ExpandableAdapter expandableAdapter = new ExpandableAdapter(GroupData, ChildrenData);
        elistview.get(importClassIndex).setAdapter(expandableAdapter);
        // The listener receives this tab's SelectItem list, so a click resolves against the groups
        // of the tab it came from.
        elistview.get(importClassIndex).setOnChildClickListener(new OnItemChildClickListener(contentListItem));


        // 默認展開群組
        for (int i = 0; i < GroupData.size(); i++) elistview.get(importClassIndex).expandGroup(i);

        // groupCount不能折疊
        for (int i = 0; i < elistview.size(); i++) {
            elistview.get(importClassIndex).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                            int arg2, long arg3) {
                    return true; // true表示不展开，false表示可以展开，系统默认为false
                }
            });
        }
    }

    private class OnItemChildClickListener implements
            ExpandableListView.OnChildClickListener {
        private ArrayList<SelectItem> mSelectedItem;

        public OnItemChildClickListener(ArrayList<SelectItem> selectedItem) {
            mSelectedItem = selectedItem;
        }

        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // groupPosition picks the SelectItem, and childPosition indexes its template, id and
            // label arrays. A child whose label has no matching code entry at the same position
            // would go past the end of itemsCode.
            SelectItem selectItem = mSelectedItem.get(groupPosition);

            // The outer bundle names the event, and the nested "Config" bundle carries the chosen
            // template, id and label, tagged with "BaseSmartChooseStock" as its source.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "WebAfterView");
            Bundle bdl2 = new Bundle();
            bdl2.putString("functionItem", selectItem.itemTemplate[childPosition]);
            bdl2.putString("functionID", selectItem.itemsCode[childPosition]);
            bdl2.putString("functionName", selectItem.listItems[childPosition]);
            bdl2.putString("eventFrom", "BaseSmartChooseStock");
            bundle.putBundle("Config", bdl2);

            mainFrame.doFunctionEvent(bundle);

            // Returning false reports the click as not handled by this listener.
            return false;
        }
    }

    /**
     * Adapts a list of group titles and a parallel list of child label lists. Both item ids are
     * always 0 and hasStableIds returns false, so the list view cannot tell rows apart by id.
     */
    private class ExpandableAdapter extends BaseExpandableListAdapter {

        private List<String> GroupData;
        private List<List<String>> ChildrenData;

        public ExpandableAdapter(List<String> _groupData, List<List<String>> _childData) {
            GroupData = _groupData;
            ChildrenData = _childData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ChildrenData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused.
            RelativeLayout holder;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = (RelativeLayout) inflater.inflate(
                    R.layout.smart_choose_stock_expandablelistview_context, null);

            TextView tvContext = (TextView) holder.findViewById(R.id.scs_tv_item_name);
            tvContext.setText(ChildrenData.get(groupPosition).get(childPosition));

            ImageView ivIcon = (ImageView) holder.findViewById(R.id.scs_tv_item_icon);
            // The icon is made square, with both sides set from
            // UICalculator.getRatioWidth(context, 16).
            ivIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 16);
            ivIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, 16);

            return holder;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ChildrenData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return GroupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return GroupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LinearLayout holder;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = (LinearLayout) inflater.inflate(
                    R.layout.smart_choose_stock_expandablelistview_header, null);

            // The header background takes its colour from the current skin entry SkinKey.A15, so
            // headers follow skin changes on each redraw.
            holder.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

            TextView tvGroup =  (TextView) holder.findViewById(R.id.scs_tv_header);
            tvGroup.setText(GroupData.get(groupPosition));

            return holder;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Flat list adapter over parallel name and code arrays. getCount uses code.length, so name
     * must have at least as many entries as code.
     */
    public class SmartChooseStockAdapter extends BaseAdapter {

        private String[] name;
        private String[] code;
        private int screenWidth;
        private float scale;

        public SmartChooseStockAdapter(String[] name, String[] code) {
            this.name = name;
            this.code = code;

            WindowManager manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            screenWidth = manager.getDefaultDisplay().getWidth();

            scale = context.getResources().getDisplayMetrics().scaledDensity;

        }

        @Override
        public int getCount() {
            return this.code.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the code at that position. The display name comes from getItemName
            // instead.
            return this.code[position];
        }

        public Object getItemName(int position) {
            return this.name[position];
        }

        @Override
        public long getItemId(int position) {
            // The row position itself serves as the id.
            return position;
        }

        private class ViewHolder {
            TextView textView;
            ImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SmartChooseStockAdapter.ViewHolder holder;

            // A new row is inflated, and its views are looked up and stored in a tag only on the
            // first use. A recycled row gets its holder back from the tag and skips the
            // findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.fragment_smart_choose_stock_list_item1, null);
                holder = new SmartChooseStockAdapter.ViewHolder();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.androidcht_ui_listitem1_text);

                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.androidcht_ui_listitem1_image);
                holder.imageView.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 16);
                holder.imageView.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, 16);

                convertView.setTag(holder);
            } else {
                holder = (SmartChooseStockAdapter.ViewHolder) convertView.getTag();
            }

            // The text colour is reset on every bind, so a recycled row never keeps a colour from
            // its earlier use.
            holder.textView.setTextColor(Color.BLACK);

            // The label is set through UICalculator.setAutoText, using the value from
            // UICalculator.getWidth(context) and getRatioWidth(context, 16).
            UICalculator.setAutoText(holder.textView, this.name[position],
                    (int) UICalculator.getWidth(context), UICalculator.getRatioWidth(context, 16));

            return convertView;
        }

    }

}
