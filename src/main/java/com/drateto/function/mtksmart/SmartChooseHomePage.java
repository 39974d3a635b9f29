/*
 * Hosts tabbed pages in a ViewPager under a sliding tab strip, with a custom action bar whose back
 * button pops the back stack or switches to "Menu". Tab names and page codes come from config
 * properties split on commas; getNowFragment turns each code into a page fragment.
 * recordedUserLastTab is the shared state: it is restored from and saved to instance state, chosen
 * by setdefaultPage, set by changeTab, and read by the handler to refresh that page or pass it
 * onActivityResult(10, 100, null). On each resume a default tab is picked first and the setting
 * file is loaded second. A network status of 0 reloads the setting file.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.FinanceListManagerV2;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SmartChooseHomePage extends BaseFragment {

    private static String TAG = SmartChooseHomePage.class.getSimpleName();
    private static boolean DEBUG = false;

    private View layout_2;
    private View actionBar;
    private DratetoActionBarButton back;
    private DratetoActionBarButton actionAdd;
    private DratetoActionBarButton actionEdit;
    private PopupWindow popupWindow;

    private ArrayList<Fragment> views;

    private ArrayList<String> titles;
    private DratetoViewPager MainViewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private PagerSlidingTabStrip tabs;
    //要呈現的Tab名字
    private String[] tabNames;
    //呼叫Fragment listClassName
    private String[] pageCodes;
    /**
     * -1 means no tab has been chosen yet. setdefaultPage only looks for a default while the value
     * is negative.
     */
    private int recordedUserLastTab = -1;
    private DratetoTextView actionTitle;

    /**
     * Set by changeTab and cleared by the next scroll-state change, which then posts
     * HANDLER_SET_NOW_PUSH once.
     */
    private boolean pageChange = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring the index lets setdefaultPage skip its preference lookup after recreation,
            // as long as the saved index was 0 or more.
            recordedUserLastTab = savedInstanceState.getInt("RecordedUserLastTab");
        }

        // Clears the shared static flag so onPageSelected will call changeTab. While the flag is
        // true, selecting a page does not update recordedUserLastTab.
        FinanceListManagerV2.CustomFlag = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before calling super, so the base onCreateView runs with the flag already on.
        useCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        //Add actionbar and settings
        actionBar = LayoutInflater.from(activity).inflate(R.layout.smart_choose_actionbar_layout, null);
        back = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
        back.setText(messageProperties.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty back stack there is nothing to pop, so it switches to "Menu" with
                // Back=false instead.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bun = new Bundle();
                    bun.putBoolean("Back", false);
                    switchFragment("Menu", bun);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        actionTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        // The base size of 20 is scaled by the screen-width ratio.
        actionTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
        actionTitle.setGravity(Gravity.CENTER);
        actionTitle.setText(configProperties.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        actionAdd = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_edit);
        // INVISIBLE hides both buttons but keeps their space in the bar, so the title stays where
        // it is.
        actionAdd.setVisibility(View.INVISIBLE);

        actionEdit = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_addnewcondition);
        actionEdit.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        functionCallback.setBottomMenu();
        functionCallback.setBottomMenuEnable(true);
        //Set tab title
        tabNames = CommonUtility.getConfigProperties(activity).getProperty("SMART_NAME", "自訂,精選,指標").split(",");
        pageCodes = CommonUtility.getConfigProperties(activity).getProperty("SMART_CODE", "SmartCustomPage,SmartFeaturedPage,SmartIndexFlagPage").split(",");

        //Set layout
        layout_2 = inflater.inflate(R.layout.smart_choose_main_layout, container, false);
        MainViewPager = (DratetoViewPager) layout_2.findViewById(R.id.smartchoose_viewpager);
        views = new ArrayList<>();
        tabs = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        for (int i = 0; i < pageCodes.length; i++) {
            // Each code becomes one page fragment, in config order.
            views.add(getNowFragment(pageCodes[i]));
        }
        titles = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            titles.add(tabNames[i]);
        }
        // Uses the child fragment manager so the pages belong to this fragment; getCurrentFragment
        // later searches that same manager.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), views, titles);
        MainViewPager.setAdapter(viewPagerAdapter);
        tabs.setViewPager(MainViewPager);
        MainViewPager.addOnPageChangeListener(pageChangeListener);
        return layout_2;
    }

    private final int HANDLER_SET_TITLETEXT = 3;
    private final int HANDLER_SET_NOW_PUSH = 5;

    /**
     * Both cases read recordedUserLastTab only when the message is handled, so they act on the
     * most recently chosen tab.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SET_TITLETEXT:
                    // Moves the tab strip to the recorded tab and asks that page to reload its
                    // data.
                    tabs.setCurrentPage(recordedUserLastTab);
                    BaseFragment fragment = viewPagerAdapter.getCurrentFragment(recordedUserLastTab);
                    fragment.refreshData();
                    break;
                case HANDLER_SET_NOW_PUSH:
                    fragment = viewPagerAdapter.getCurrentFragment(recordedUserLastTab);
                    // Passes request code 10 and result code 100 with no data to the page's
                    // onActivityResult. Only this case returns true; the title case falls through
                    // and returns false.
                    fragment.onActivityResult(10, 100, null);
                    return true;
            }
            return false;
        }
    });

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (!FinanceListManagerV2.CustomFlag) {
                // While CustomFlag is true, the selection is ignored and neither the index nor the
                // handler is touched.
                changeTab(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the first scroll-state change after changeTab posts the push message, because
            // the flag is reset here.
            if (pageChange) {
                pageChange = false;
                handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
            }
        }
    };

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> title;
        private FragmentManager fmt;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> pageFragments, ArrayList<String> pageTitles) {
            super(fm);
            fmt = fm;
            fragments = pageFragments;
            title = pageTitles;
        }

        @Override
        public int getCount() {
            // Reports 0 when there is no fragment list; otherwise the count follows the titles.
            if (fragments == null)
                return 0;
            return title.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        public BaseFragment getCurrentFragment(int pageIndext) {
            // FragmentPagerAdapter tags each page "android:switcher:" + the pager's view id + ":"
            // + item id, and the item id defaults to the position. Page 1 is therefore found as
            // "android:switcher:<id>:1". The lookup returns null for a page that has not been
            // added yet.
            return (BaseFragment) fmt.findFragmentByTag("android:switcher:" + R.id.smartchoose_viewpager + ":" + pageIndext);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds a new listener to each new pager, so the old pager's listener is
        // removed when its view goes away.
        MainViewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes a showing popup and consumes the key; otherwise the base
                // handling applies.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The index is stored before the message is posted, so the handler refreshes the tab being
     * moved to.
     */
    private void changeTab(int position) {
        recordedUserLastTab = position;
        pageChange = true;
        MainViewPager.setCurrentItem(position, true);
        handler.sendEmptyMessage(HANDLER_SET_TITLETEXT);
    }

    /**
     * An unknown code gives a plain BaseFragment, so the tab still has a page.
     */
    private BaseFragment getNowFragment(String fragment) {
        if (fragment.equals("SmartCustomPage")) {
            return new SmartCustomFragment();
        } else if (fragment.equals("SmartFeaturedPage")) {
            return new SmartFeaturedFragment();
        } else if (fragment.equals("SmartIndexFlagPage")) {
            return new SmartIndexFlagFragment();
        }

        return new BaseFragment();
    }

    private class HintAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                ImageView img = new ImageView(activity);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(R.drawable.smart_choose_hint_1);
                container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return img;
            } else if (position == 1) {
                ImageView img = new ImageView(activity);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(R.drawable.smart_choose_hint_2);
                container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return img;
            } else if (position == 2) {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View view = layoutInflater.inflate(R.layout.stock_detail_hint_page_last, null);
                ImageView img = (ImageView) view.findViewById(R.id.hint_img);
                img.setImageResource(R.drawable.smart_choose_hint_3);
                Button setUp = (Button) view.findViewById(R.id.stock_detail_hint_button);
                setUp.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
                setUp.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
                setUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            } else {
                View view = new View(activity);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        // Status 0 triggers a reload of the setting file; any other status is ignored here.
        if (status.status == 0) {
            loadSettingFile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setdefaultPage runs first so recordedUserLastTab is set before loadSettingFile posts its
        // push message. Both messages then go to the same tab, title message first.
        setdefaultPage();
        loadSettingFile();
    }

    private void loadSettingFile() {
        Object item = RD2Smart.getInstance();
        // The date-time value always comes from the singleton. When the singleton has no JSON, the
        // JSON comes from Utility.queryRD2Setting, but it is still checked against the singleton's
        // value. Both branches post the push message.
        String md5 = ((RD2Smart) item).getSettingFileDateTime();
        String json = ((RD2Smart) item).getSettingFileJson();
        if (json == null) {
            RD2Smart rd2Smart = Utility.queryRD2Setting(getContext());
            json = rd2Smart.getSettingFileJson();
            SmartInfo.checkSettingFile(json, md5);
            handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
        } else {
            SmartInfo.checkSettingFile(json, md5);
            handler.sendEmptyMessage(HANDLER_SET_NOW_PUSH);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("RecordedUserLastTab", recordedUserLastTab);
    }

    private void setdefaultPage() {
        // A one-shot flag: it is cleared at once, then the tab for SmartCustomPage is opened. The
        // loop has no break, so the last match wins, and index 0 is used when nothing matches.
        // With the default codes the result is 0.
        if (SmartInfo.isSaveBackToHome) {
            SmartInfo.isSaveBackToHome = false;
            int custom = 0;
            for (int i = 0; i < pageCodes.length; i++) {
                if (pageCodes[i].equals("SmartCustomPage")) {
                    custom = i;
                }
            }
            changeTab(custom);
        } else if (recordedUserLastTab < 0) {
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
            sharePreferenceManager.loadPreference();
            if (sharePreferenceManager.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE) && !sharePreferenceManager.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "").isEmpty()) {
                int custom = 0;
                for (int i = 0; i < pageCodes.length; i++) {
                    if (pageCodes[i].equals("SmartCustomPage")) {
                        custom = i;
                        break;
                    }
                }
                changeTab(custom);
            } else {
                recordedUserLastTab = 0;
            }
        }
    }
}
