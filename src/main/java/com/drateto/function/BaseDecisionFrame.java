/*
 * Builds a tabbed screen of item grids from configuration properties, one GridView per tab inside
 * a ViewPager tied to a PagerSlidingTabStrip. onCreate reads comma-separated tab codes and names,
 * choosing the MENU_NSW keys when CommonInfo.isRDX() is true and the MENU_I15 keys otherwise, and
 * loads each tab's labels from "<code>_Name2". changeTab runs at view creation and on each page
 * selection; it loads the selected tab's "_Code2" and "_Item2" lists into shared fields that the
 * item click listeners read to send an EventManager "WebAfterView" event. An optional
 * OnFragmentStateListener hears of tab changes and hide or show changes, and subclasses supply the
 * column count, colors, row layout and per-item decoration.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseDecisionFrame extends BaseFragment {
    private final String TAG = "BaseDecisionFrame";
    private final boolean DEBUG = false;

    /**
     * Tab codes, each used as the key prefix for that tab's "_Name2", "_Code2" and "_Item2" lists.
     */
    protected String[] tabCodes;

    protected String[] tabNames;

    /**
     * Label rows per tab, indexed like tabCodes; a row's length is its grid's item count.
     */
    protected String[][] functionNames;

    /**
     * Codes and items for the selected tab only, replaced by changeTab and indexed by grid
     * position in the click listener.
     */
    protected String[] functionCodes;

    protected String[] functionItems;

    protected int tabIndex;
    protected OnFragmentStateListener stateListener;
    private ViewPagerAdapter pagerAdapter;
    private View rootLayout;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private ArrayList<String> titles;
    /**
     * Starting tab; onCreate copies it into tabIndex.
     */
    private int defaultTabIndex = 0;
    protected ArrayList<ItemAdapter> itemAdapters;

    public BaseDecisionFrame(){}

    /**
     * Returns the fixed code MENU_I15, the same prefix as the non-RDX menu keys read in onCreate.
     */
    @Override
    public String getShortCutCode() {
        return "MENU_I15";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nameKey ;
        String codeKey ;
        if(CommonInfo.isRDX()){
            nameKey = "MENU_NSW_Name";
            codeKey = "MENU_NSW_Code";
        }else {
            nameKey = "MENU_I15_Name2";
            codeKey = "MENU_I15_Code2";
        }

        // These two lookups have no fallback, so both keys have to exist for the chosen variant
        // before split is called.
        tabCodes = properties.getProperty(codeKey).split(",");
        tabNames = properties.getProperty(nameKey).split(",");
        // Sized by tabCodes, so each code gets one label row; a code value "A,B" gives two tabs
        // whose labels come from "A_Name2" and "B_Name2".
        functionNames = new String[tabCodes.length][];

        for (int i = 0; i < functionNames.length; i++) {
            try {
                // A null lookup makes split throw, and the catch then reads the raw entry as a
                // String[].
                functionNames[i] = properties.getProperty(tabCodes[i] + "_Name2").split(",");
            } catch (Exception e) {
                functionNames[i] = (String[]) properties.get(tabCodes[i] + "_Name2");
            }
        }

        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();
        tabIndex = pref.getInt("DECISION_TAB_INDEX", 0);

        itemAdapters = new ArrayList<ItemAdapter>();
        // The starting tab is defaultTabIndex, which setDefaultTabIndex can change before this
        // runs.
        tabIndex = defaultTabIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        function.setBottomMenuEnable(true);

        rootLayout = inflater.inflate(R.layout.fragment_common_list, container,
                false);
        rootLayout.setBackgroundColor(getBackgroundColor());

        viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);
        views = new ArrayList<View>();

        // Each grid's ItemAdapter is bound to page i and kept in itemAdapters at the same index,
        // which changeTab and the state listener rely on.
        for (int i = 0; i < tabCodes.length; i++) {
            GridView gv = new GridView(activity);
            gv.setCacheColorHint(0);
            ItemAdapter ia = new ItemAdapter();
            ia.setCurrentPage(i);
            itemAdapters.add(ia);
            gv.setNumColumns(setColumnNum());
            gv.setAdapter(ia);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle evtConfig = new Bundle();
                    evtConfig.putString("FunctionType", "EventManager");
                    evtConfig.putString("FunctionEvent", "WebAfterView");
                    Bundle bundle = new Bundle();
                    // Item and code come from the selected tab's arrays set by changeTab, the
                    // label from functionNames[tabIndex]; position has to be valid in all three.
                    bundle.putString("functionItem", functionItems[position]);
                    bundle.putString("functionID", functionCodes[position]);
                    bundle.putString("functionName", functionNames[tabIndex][position]);
                    bundle.putString("eventFrom", "BaseDecisionFrame");
                    evtConfig.putBundle("Config", bundle);
                    function.doFunctionEvent(evtConfig);
                }
            });
            gv.setContentDescription("GridView");
            views.add(gv);
        }

        titles = new ArrayList<String>();

        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }
        pagerAdapter = new ViewPagerAdapter(views, titles);

        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootLayout.findViewById(R.id.tabs);

        // The tab strip takes the pager's page-change callbacks; only onPageSelected acts,
        // reloading data through changeTab.
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
        // Called before returning so the shared arrays hold the starting tab's data and any
        // listener hears of it.
        changeTab(tabIndex);
        return rootLayout;
    }

    protected abstract AbsListView.LayoutParams setItemLayoutParams();


    /**
     * Selects tab index: loads its "_Code2" and "_Item2" lists with the same null fallback as
     * onCreate, moves the pager, sets that grid's adapter again and refreshes it, saves the index
     * under BaseDecisionFrameTAB, then tells any state listener.
     */
    public void changeTab(int index) {
        tabIndex = index;
        try {
            functionCodes = properties.getProperty(tabCodes[index] + "_Code2").split(",");
        } catch (Exception e) {
            functionCodes = (String[]) properties.get(tabCodes[index]
                    + "_Code2");
        }
        try {
            functionItems = properties.getProperty(tabCodes[index] + "_Item2")
                    .split(",");
        } catch (Exception e) {
            functionItems = (String[]) properties.get(tabCodes[index]
                    + "_Item2");
        }
        viewPager.setCurrentItem(index);
        ((GridView) views.get(index)).setAdapter(itemAdapters.get(index));
        itemAdapters.get(index).notifyDataSetChanged();

        SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();
        pref.putInt("BaseDecisionFrameTAB", index);

        // The listener gets the selected grid, its adapter and its index after all state above is
        // updated.
        if (null != stateListener) {
            stateListener.onTabChanged(views.get(tabIndex), itemAdapters.get(tabIndex), tabIndex);
        }
    }

    protected abstract int setColumnNum();

    protected abstract int setItemResLayoutId();

    protected abstract void decorateItem(View view, int position);

    protected abstract int setItemTextBackgroundColor(int i);

    protected abstract int setItemTextColor();

    protected abstract int getBackgroundColor();

    /**
     * Also sets tabIndex at once; since onCreate copies defaultTabIndex into tabIndex, calling
     * this before onCreate decides which tab opens first.
     */
    public void setDefaultTabIndex(int defaultTabIndex) {
        this.defaultTabIndex = defaultTabIndex;
        tabIndex = this.defaultTabIndex;
    }

    public void setOnFragmentStateListener(OnFragmentStateListener l) {
        stateListener = l;
    }

    public OnFragmentStateListener getOnFragmentStateListener() {
        return stateListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Copied to a local so the null check and the call use the same listener even if it is
        // replaced between them.
        OnFragmentStateListener tmpStateListener = stateListener;
        if (null != tmpStateListener) {
            tmpStateListener.onFragmentShowHide(hidden);
        }
    }

    /**
     * Serves the prebuilt grids in order as pages; each page object is the grid itself, and the
     * count comes from the titles list.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<String> title;

        private ArrayList<View> view;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            super();
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            return view == null ? 0 : title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Callback for hosts: onTabChanged after each changeTab with the selected grid, adapter and
     * index, onFragmentShowHide with the new hidden flag.
     */
    public interface OnFragmentStateListener {

        void onTabChanged(View tab, BaseAdapter adapter, int tabIndex);

        void onFragmentShowHide(boolean hidden);
    }

    /**
     * Protected so subclasses and listeners can use it; each instance shows one tab's labels,
     * chosen by setCurrentPage.
     */
    protected class ItemAdapter extends BaseAdapter {

        private int currentPage = 0;

        public ItemAdapter() {
        }


        @Override
        public int getCount() {
            // 0 while functionNames is null, otherwise the length of this page's label row.
            return functionNames == null ? 0 :functionNames[currentPage].length;
        }

        @Override
        public Object getItem(int position) {
            return functionNames[currentPage][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                int layoutId = setItemResLayoutId();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(layoutId, parent, false);
            }

            TextView item = (TextView) view.findViewById(R.id.item);
            item.setTextColor(setItemTextColor());
            item.setBackgroundColor(setItemTextBackgroundColor(position));
            // The label also becomes the item's content description.
            view.setContentDescription((String) getItem(position));

            String strItem = (String) getItem(position) ;
            // Text is fitted to half the screen width minus a margin: if UICalculator.getWidth
            // returns 1080 and getRatioWidth(activity, 10) returns 15, the width is 540 − 15 =
            // 525.
            int width = (int) (UICalculator.getWidth(activity) / 2.0F - UICalculator.getRatioWidth(activity, 10)) ;
            UICalculator.setAutoText(item, strItem, width, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size))) ;

            ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
            arrow.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
            arrow.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);

            // The subclass decorates after the base styling, so it can override it; layout params
            // are then set again on every bind, recycled views included.
            decorateItem(view, position);
            view.setLayoutParams(setItemLayoutParams());
            return view;
        }

        public void setCurrentPage(int i) {
            currentPage = i;
        }
    }
}
