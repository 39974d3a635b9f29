/*
 * Shows the saved custom groups as swipeable pages under a PagerSlidingTabStrip. It reads each
 * group's id, name and codes, rewrites names that contain the CUSTOM_GROUP message text, and
 * builds one SpeedOrderCustomListItemView per group. Their layouts and the group names go to
 * ViewPagerAdapter in the same index order. Selecting a page calls updateUI on that page's item
 * view, so the quotes are fetched again; page 0 fetches itself when it is built.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class SpeedOrderCustomListView extends View {

    private final boolean DEBUG = false;
    private final String TAG = "BaseCustomViewV3";

    Activity activity;
    IFunction function;
    private Properties messageProperties;
    private Properties configProperties;
    ICloudPortfolioHelper cloudPortfolioHelper;
    IPortfolioHelper portfolioHelper;

    private int commonColumnHeight;
    private int commonCodeColumnWidth;
    private int commonNameColumnWidth;
    private int commonIconWidth;
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;

    private int currentSearchSecondTab = 0;
    private int currentCustomSecondTab = 0;
    /**
     * Message text that marks a group name for rewriting in onCreate; it must hold at least two
     * characters for the substring calls.
     */
    private String CUSTOM_GROUP;

    private String[] mGidArray;
    private Bundle mCustomGroupName;
    Bundle bundle;
    private SpeedOrderCustomListItemAdapter customItemAdapter = null;
    private String[] tabCustomSecondNames;
    private String[][] tabCustomSecondCodes;
    private LinearLayout scrollview_layout_custom;
    private View mCustom_content;
    private ListView customListView;
    private int tabIndex;
    /**
     * Item view i holds group i and sits on page i, so a page position indexes this array
     * directly.
     */
    private SpeedOrderCustomListItemView[] CostumList;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> views;
    /**
     * Passed unchanged to every item view, where 1 turns on market-type filtering.
     */
    private int mSerchType = 0;

    private ViewPager viewPager;
    private ArrayList<String> titles;

    /**
     * Properties must load before onCreate, which reads CUSTOM_GROUP from them; the names it
     * builds then become the page titles in onCreateView.
     */
    public SpeedOrderCustomListView(Context context, IFunction iFunction, Bundle bundle, int mSerchTypex) {
        super(context);

        activity = (Activity) context;
        this.bundle = bundle;
        function = iFunction;
        mSerchType = mSerchTypex;

        onAttach();

        onCreate();

        onCreateView();
    }

    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    private void onCreate() {
        portfolioHelper = function.getPortfolioHelper();
        cloudPortfolioHelper = function.getCloudPortfolioHelper();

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
        // Read before the loop, since every name is tested against it.
        CUSTOM_GROUP = messageProperties.getProperty("CUSTOM_GROUP");
        for (int i = 0; i < mGidArray.length; i++) {
            tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
            tabCustomSecondCodes[i] = portfolioHelper.getCustomList(activity).getStringArray(mGidArray[i]);

            // A name containing CUSTOM_GROUP becomes the first two characters of CUSTOM_GROUP plus
            // the name's last character. With CUSTOM_GROUP "XYZ" and stored name "XYZ3", the
            // result is "XY3". This applies unless the IsOpenEditGroupName resource is true and
            // isEditMtkGroupName also reports true.
            if (tabCustomSecondNames[i].contains(CUSTOM_GROUP)) {
                if (activity.getResources().getBoolean(R.bool.IsOpenEditGroupName)) {
                    if (!portfolioHelper.isEditMtkGroupName(activity)) {
                        tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0, 2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() - 1, tabCustomSecondNames[i].length());
                    }
                    else {

                        // The edited names come as one "@"-separated string whose entry i is taken
                        // to belong to group i. Text after the first ':' is URL-decoded as UTF-8,
                        // so "2:My%20List" becomes "My List". With no ':', indexOf gives -1 and
                        // the whole entry is decoded.
                        String[] CustomGroupName = portfolioHelper.getCustomStockData(activity).getCustomGroupName(false).split("@");
                        int index1 = CustomGroupName[i].indexOf(":");
                        String prefix = CUSTOM_GROUP.substring(0, 2);
                        String suffix = tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() - 1, tabCustomSecondNames[i].length());

                        String groupName = prefix + suffix;

                        // If decoding throws, groupName keeps the prefix-plus-suffix value set
                        // just above.
                        try {
                            groupName = URLDecoder.decode(CustomGroupName[i].substring(index1 + 1, CustomGroupName[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tabCustomSecondNames[i] = groupName;
                    }
                }
                else {
                    tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0, 2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() - 1, tabCustomSecondNames[i].length());
                }
            } //end if
        }
    }

    private void onCreateView() {
        mCustom_content = activity.getLayoutInflater().inflate(R.layout.custom_content_v3, null);

        int[] length = new int[tabCustomSecondNames.length];

        for (int i = 0; i < length.length; i++)
            length[i] = tabCustomSecondNames[i].length();

        viewPager = (ViewPager) mCustom_content.findViewById(R.id.viewpager);

        views = new ArrayList<View>();

        CostumList = new SpeedOrderCustomListItemView[tabCustomSecondNames.length];

        // Building each item view reads the portfolio again; only the view with index 0 sends a
        // query from its constructor.
        for (int i = 0; i < tabCustomSecondNames.length; i++) {

            CostumList[i] = new SpeedOrderCustomListItemView(activity, function, bundle, i, mSerchType);
            views.add(CostumList[i].getView());

        }

        titles = new ArrayList<String>();

        for (int i = 0; i < tabCustomSecondNames.length; i++) {
            titles.add(tabCustomSecondNames[i]);
        }

        // views and titles were filled in the same loop order, so page i shows layout i under
        // title i.
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mCustom_content.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setTextSize(14);

        // Registered on the strip rather than on the pager, because setViewPager has already
        // linked the strip to viewPager.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Runs on each page selection, including a return to a page seen before, so every
                // visit sends a fresh query.
                changeTab(arg0);

            }
        });

    }

    /**
     * Passing the page index as the tab index works because item view i was built for group i.
     */
    private void changeTab(int selectTab) {
        CostumList[selectTab].updateUI(selectTab);
        tabIndex = selectTab;
    }

    public View getView() {
        return mCustom_content;
    }

    /**
     * Holds the same view instances for the life of the pager, adding and removing them instead of
     * creating them.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // The count comes from titles, which onCreateView fills to the same length as views.
            if (null == view) return 0;
            else
                return title.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at child index 0, and the view itself is returned as the page key,
            // which isViewFromObject matches by identity.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

}
