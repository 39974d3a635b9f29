/*
 * Builds a fund screen of four tabs: it installs a custom action bar with a back image and an edit
 * button, fills a tabbed pager with four child fragments, and opens the "braum" network connection
 * if it is not already open. The current tab index lives in mPagePosition, which the page listener
 * writes and which onCreateView, onResume and the adapter read to decide whether the edit button
 * shows. The button is visible only on page 0. When a page change happens during a swipe, the
 * button and tab refresh wait until scrolling returns to idle.
 */
package com.drateto.function.fondation;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.NetworkManager;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

public class FondationFrame extends BaseFragment {
    private View title, pageLayout;
    private Button mTitleButton;
    private DratetoTabLayout mTableLayout;
    private DratetoViewPager mViewPager;
    private MyViewPagerAdapter viewPagerAdapter;
    private String[] page = { "Page1", "Page2", "Page3", "Page4" };
    /**
     * Marks a page selection whose button and tab update is still waiting for the scroll to
     * settle.
     */
    private boolean isPageChangeUp = false;
    private boolean showNewFunIcon = false;
    /**
     * Kept on the fragment rather than the view, so a rebuilt view restores the last selected tab.
     */
    private int mPagePosition = 0;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the super call so the flag is already in place while the base class's
        // onCreateView runs.
        mUseCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        function.setBottomMenuEnable(true);

        getSupportActionBar().show();
        // Replaces every display option with custom-only, so the bar shows just the inflated title
        // view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        title = inflater.inflate(R.layout.fondation_frame_actionbar, container, false);
        ImageView titleImage = title.findViewById(R.id.title_img);
        ConstraintLayout.LayoutParams imgPam = (ConstraintLayout.LayoutParams)titleImage.getLayoutParams();
        imgPam.setMargins(0, UICalculator.getRatioWidthInt(activity, 5),
                0, UICalculator.getRatioWidthInt(activity, 5));
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        TextView titleText = title.findViewById(R.id.title_txt);
        // Size is given in raw pixels, so the helper's value is used unconverted.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(activity, 15));

        mTitleButton = title.findViewById(R.id.title_btn);
        mTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FondationListEdit");

                // Sends the list-edit event to the parent fragment; the button is reachable only
                // while page 0 is shown.
                function.doFunctionEvent(bundle, 0, getParentFragment());
            }
        });
        ConstraintLayout.LayoutParams titleParam = (ConstraintLayout.LayoutParams) mTitleButton.getLayoutParams();
        titleParam.setMargins(0, UICalculator.getRatioWidthInt(activity, 2),
                0, UICalculator.getRatioWidthInt(activity, 2));

        if(mPagePosition != 0 ) {
            mTitleButton.setVisibility(View.INVISIBLE);
        } else {
            mTitleButton.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setCustomView(title);

        pageLayout = inflater.inflate(R.layout.fragment_fundation_list_manager, container, false);
        mTableLayout = pageLayout.findViewById(R.id.tab_layout);
        mTableLayout.setTabTextSize(UICalculator.getRatioWidth(activity, 14));
        mViewPager = pageLayout.findViewById(R.id.viewPage);
        // Uses the child fragment manager, so the page fragments belong to this fragment. The
        // behavior flag keeps the user-visible-hint callbacks on the pages.
        viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        viewPagerAdapter.setPage(page);
        mViewPager.setAdapter(viewPagerAdapter);
        mTableLayout.setupWithViewPager(mViewPager);

        NetworkManager nm = NetworkManager.getInstance();
        // Braum連線設定
        if (!nm.isConnect("braum")) {
            // Runs each time the view is built, but connects only when no "braum" connection
            // exists yet.
            nm.connect("braum");
        }

        return pageLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The jump runs without animation. The index is then capped at the last tab (for example 5
        // with 4 tabs becomes 3) before refreshTab uses it.
        mViewPager.setCurrentItem(mPagePosition, false);
        if(mPagePosition > mTableLayout.getTabCount() - 1) {
            mPagePosition = mTableLayout.getTabCount() - 1;
        }

        mTableLayout.refreshTab(mPagePosition, showNewFunIcon);

        // Removing before adding stops repeated resumes from registering the same listener twice.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            isPageChangeUp = true;
            mPagePosition = position;
            // With no scroll in progress, such as an unanimated jump, the update runs at once;
            // otherwise onPageScrollStateChanged applies it at idle.
            if( scrollState == ViewPager.SCROLL_STATE_IDLE )  {
                isPageChangeUp = false;
                if(mPagePosition != 0 ) {
                    mTitleButton.setVisibility(View.INVISIBLE);
                } else {
                    mTitleButton.setVisibility(View.VISIBLE);
                }
                mTableLayout.refreshTab(mPagePosition, showNewFunIcon);

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // Runs the deferred update only when a selection happened during this scroll, so plain
            // drags back to the same page leave the UI alone.
            if( state == ViewPager.SCROLL_STATE_IDLE && isPageChangeUp ) {
                isPageChangeUp = false;
                if(mPagePosition != 0 ) {
                    mTitleButton.setVisibility(View.INVISIBLE);
                } else {
                    mTitleButton.setVisibility(View.VISIBLE);
                }
                mTableLayout.refreshTab(mPagePosition, showNewFunIcon);
            }
        }
    };

    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;

        public MyViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fm = fm;
        }
        /**
         * Tab captions by position; getPageTitle pads each one with a full-width space on both
         * sides.
         */
        String tabTitles[] = {"基金自選", "基金查詢", "績效排行", "損益試算" };

        @Override
        public int getCount()
        {
            return 4;
        }

        public BaseFragment getCurrentFragment(int position){
            // Rebuilds the tag FragmentPagerAdapter gives pages ("android:switcher:" + pager id +
            // ":" + item id, with item id equal to position by default). The result is null for
            // pages not yet created.
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position)
        {
            // Visibility follows the selected page, not the page being built, because the pager
            // may create neighbouring pages ahead of time.
            if(mPagePosition != 0 ) {
                mTitleButton.setVisibility(View.INVISIBLE);
            } else {
                mTitleButton.setVisibility(View.VISIBLE);
            }
            Fragment result;
            if (position == 1)
            {
                result = new FondationQuery();
            }
            else if(position == 2)
            {
                result = new FondationQueryRank();
            }
            else if(position == 3)
            {
                result = new FondationRealizedProfitCalculatorManager();
            }
            else
            {
                // Position 0 and any index outside 1 to 3 get the fund list page.
                result = new FondationListManager();
            }

            // Every page gets the same two true flags, whatever its position.
            Bundle args = new Bundle();
            args.putBoolean("Composite", true);
            args.putBoolean("IsFirst", true);
            result.setArguments(args);
            return result;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "　" + tabTitles[position] + "　";
        }

        public void setPage(String[] p)
        {
            this.pages = p;
        }

        String[] pages;

    }

    private void goBack() {
		// Asks the manager to handle a "Menu" event, with "Back" set to false. The back image in
		// the title bar triggers it.
		Bundle args = new Bundle();
		args.putBoolean("Back", false);
		this.sendEventToManager("Menu", args);
    }
}
