/*
 * Shows two pages, DecisionFrameV2 and MLSSmartChooseStockV3, in a ViewPager under a TabLayout
 * whose tabs use custom text views. Tab selection and paging are kept in step from both sides:
 * selecting a tab moves the pager, and selecting a page selects the matching tab. The selected
 * tab's text is coloured A16 and the other tab's A04. The selected position is written to the
 * saved state and read back in onCreate.
 */
package com.drateto.mls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.function.BaseFragment;
import com.drateto.function.DecisionFrameV2;
import com.drateto.function.SmartChooseStockV3;
import com.drateto.variable.skin.object.MTK_Black;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.List;

public class MLSDecisionAndSmartChoose extends BaseFragment {

    private DecisionFrameV2 decisionFrameV2;
    private SmartChooseStockV3 smartChooseStockV3;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private View mLayout;
    private TabLayout tab_layout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private TextView tab1_text;
    private TextView tab2_text;

    private final int tabTextSize = 20;
    private final int tabLeftMargin = 10;

    private int position = 0;
    private int decisionTabIndex;
    private int smartChoiceIndex;

    /**
     * Only page selection is handled: it selects the tab with the same index, which the tab
     * listener then recolours.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int start, float end, int value) {
        }

        @Override
        public void onPageSelected(int i) {
            tab_layout.getTabAt(i).select();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Keeps fragments and titles in parallel lists in the order they were added, so page index i
     * belongs to the i-th add call.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitle = new ArrayList<>();
        private FragmentManager mManager;

        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
            mManager = fm;
        }

        public void add(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitle.add(title);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            mManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // Returns the instance given to add, so each page keeps the same fragment object.
            return fragments.get(i);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three indexes are read only when the saved state holds "position". Otherwise both
        // tab indexes start at 0, and position keeps its field default of 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("position")) {
            position = savedInstanceState.getInt("position");
            decisionTabIndex = savedInstanceState.getInt("decisionTabIndex");
            smartChoiceIndex = savedInstanceState.getInt("smartChoiceIndex");
        }else{
            decisionTabIndex = 0;
            smartChoiceIndex = 0;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayout = inflater.inflate(R.layout.decision_smart_choose_tabs_fragments, container, false);


        // Uses the child fragment manager, so the pages belong to this fragment.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());


        // Add Fragments to your ViewPagerAdapter

        DecisionFrameV2 decisionFrameV2 = new DecisionFrameV2();
        viewPagerAdapter.add(decisionFrameV2, "股神贏家");

        MLSSmartChooseStockV3 mlsSmartChooseStockV3 = new MLSSmartChooseStockV3();
        viewPagerAdapter.add(mlsSmartChooseStockV3, "智慧選股");

        viewPager = (ViewPager) mLayout.findViewById(R.id.viewpager);
        viewPager.setAdapter(viewPagerAdapter);

        tab_layout = (TabLayout) mLayout.findViewById(R.id.tabLayout);

        TabLayout.Tab tab1 = tab_layout.newTab();
        View tabView1 = inflater.inflate(R.layout.custom_tab, null);
        tab1_text = (TextView) tabView1.findViewById(R.id.text);
        // The tab text width is four 20-unit widths plus two 10-unit widths. If getRatioWidth gave
        // 40 for 20 and 20 for 10, the width would be 160 + 40 = 200, and both tabs share it.
        int width = (int) (UICalculator.getRatioWidth(activity, 20) * 4 + UICalculator.getRatioWidth(activity, 10) * 2);
        UICalculator.setAutoText(tab1_text, "股神贏家", width, UICalculator.getRatioWidth(activity, 20));
        tab1_text.setTextColor(MTK_Black.A16);

        TabLayout.Tab tab2 = tab_layout.newTab();
        View tabView2 = inflater.inflate(R.layout.custom_tab, null);
        tab2_text = (TextView) tabView2.findViewById(R.id.text);
        UICalculator.setAutoText(tab2_text, "智慧選股", width, UICalculator.getRatioWidth(activity, 20));
        tab2_text.setTextColor(MTK_Black.A04);


        tab1.setCustomView(tabView1);
        tab2.setCustomView(tabView2);

        // Tabs are added at 0 and 1 to match the adapter's page order, which both listeners rely
        // on when mapping tab and page positions.
        tab_layout.addTab(tab1, 0);
        tab_layout.addTab(tab2, 1);

        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ((TextView) tabView.findViewById(R.id.text)).setTextColor(MTK_Black.A16);
                if (viewPager != null) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ((TextView) tabView.findViewById(R.id.text)).setTextColor(MTK_Black.A04);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selecting the restored tab after its listener is attached moves the pager and sets the
        // colours; the page listener is attached only after that.
        tab_layout.getTabAt(position).select();
        viewPager.addOnPageChangeListener(pageChangeListener);


        return mLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }
}
