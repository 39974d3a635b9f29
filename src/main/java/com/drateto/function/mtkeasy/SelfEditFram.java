/*
 * Builds a two-page tab screen whose pages are each a SelfEditManagerFragment. onCreateView
 * installs a custom action bar (back button, fitted title, hidden top-right container, visible
 * edit button), inflates the tab strip and pager, and sizes them relative to screen width. It also
 * resets the page count and the page list. onActivityCreated then posts a message, and the handler
 * fills that list, copies the titles and binds a FragmentPagerAdapter to the pager and tabs. The
 * handler reads titleName, views, viewPager and tabs, so it depends on onCreateView having set
 * them; the fragment lifecycle runs onCreateView before onActivityCreated.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingTabLayout;

import java.util.ArrayList;

public class SelfEditFram extends BaseFragment
{
    private static String TAG = "SelfEditFram";
    private final boolean DEBUG = false;

    private DratetoViewPager viewPager;
    private SlidingTabLayout tabs;

    private View rootLayout;
    private String[] titleName;
    /**
     * Number of pages the handler creates; onCreateView sets it back to 2 each time the view is
     * built.
     */
    private int mPageCount = 2;

    private SelfEditAdapter adapter;
    private ArrayList<Fragment> views;
    private ArrayList<String> titles;
    
    // navbar btn
    private View actionBar;
    private Button backBtn;
    private TextView framTitle;
    private RelativeLayout topRightBtn;

    //edit btn
    private DratetoButton editGroupBtn;

    private final int HANDLER_SET_FRAGMENT = 1;

    /**
     * Page setup runs in this callback rather than directly in onActivityCreated, so it happens on
     * a later pass of the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_SET_FRAGMENT:

                    // Clearing first keeps a repeated message from appending a second set of pages
                    // to the same list.
                    views.clear();
                    for(int i = 0; i < mPageCount; i++)
                    {
                        views.add(new SelfEditManagerFragment());
                    }
                    // The adapter takes its count from this list, so titleName must have exactly
                    // mPageCount entries; with two titles and two pages the pager shows positions
                    // 0 and 1.
                    titles = new ArrayList<String>();
                    for (int i = 0; i < titleName.length; i++)
                    {
                        titles.add(titleName[i]);
                    }
                    // The child fragment manager is used because the pages are nested inside this
                    // fragment.
                    adapter = new SelfEditAdapter(getChildFragmentManager(), views, titles);
                    viewPager.setAdapter(adapter);
                    tabs.setViewPager(viewPager);
                    
                    return true;
                default:
                    return false;
            }
        }

    });

    /**
     * Holds references to the caller's lists rather than copies, so later changes to views or
     * titles show up here.
     */
    private class SelfEditAdapter extends FragmentPagerAdapter
    {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> title;
        private FragmentManager fmt;

        public SelfEditAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> title)
        {
            super(fm);
            fmt = fm;
            this.fragments = fragments;
            this.title = title;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return title.get(position);
        }

        /**
         * The count comes from the title list, while getItem indexes the fragment list; a null
         * fragment list gives 0 pages.
         */
        public int getCount()
        {
            if (fragments == null)
            {
                return 0;
            }
            else
                return title.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        /**
         * Looks up an already added page by the tag scheme FragmentPagerAdapter uses,
         * "android:switcher:<pager id>:<position>"; findFragmentByTag returns null for a page that
         * has not been created yet.
         */
        public BaseFragment getCurrentFragment(int position)
        {
            String tag = "android:switcher:" + R.id.viewpagerCenter_self + ":"
                    + position;
            return (BaseFragment) fmt.findFragmentByTag(tag);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Defers building the pages until the view from onCreateView exists.
        handler.sendEmptyMessage(HANDLER_SET_FRAGMENT);
        

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // One fixed title per page, in page order.
        titleName = new String[]{"自選一", "自選二"};

        // The action bar content is inflated on its own and installed as the activity's custom
        // action bar view instead of the default home and title.
        actionBar = inflater.inflate(R.layout.easy_homepage_actionbar_layout, container, false);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);

        // back btn
        backBtn = (Button) actionBar.findViewById(R.id.easy_left);
        backBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Pops the top entry of the fragment manager's back stack.
                getFragmentManager().popBackStack();
            }
        });

        // title
        framTitle = (TextView) actionBar.findViewById(R.id.easy_action_center_title);
        // The title is fitted to one third of the screen width, with 18 scaled by getRatioWidth as
        // the text size.
        UICalculator.setAutoText(framTitle, "自選管理", (int)UICalculator.getWidth(activity)/3, (int)UICalculator.getRatioWidth(activity, 18));
        
        // top right button
        topRightBtn = (RelativeLayout) actionBar.findViewById(R.id.easy_right);
        // INVISIBLE keeps the container's space in the action bar layout, unlike GONE.
        topRightBtn.setVisibility(View.INVISIBLE);
        
        editGroupBtn = (DratetoButton) actionBar.findViewById(R.id.edit_group_rightbtn);
        editGroupBtn.setVisibility(View.VISIBLE);
        editGroupBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
            }
        });

        rootLayout = inflater.inflate(R.layout.easy_selfpage_main_layout, container, false);

        tabs = (SlidingTabLayout) rootLayout.findViewById(R.id.easytabs_self);
        // Text size and padding are scaled from screen width, so the tab strip keeps the same
        // proportions on different screens.
        tabs.setTabViewTextSize(UICalculator.getRatioWidth(activity, 12));
        tabs.setTabViewPadding(
                (int)UICalculator.getRatioWidth(activity,16), 
                (int)UICalculator.getRatioWidth(activity,4), 
                (int)UICalculator.getRatioWidth(activity,16), 
                (int)UICalculator.getRatioWidth(activity,4));
        ViewGroup.LayoutParams pars = tabs.getLayoutParams();
        // The tab strip height is also width-based: 30 scaled by getRatioWidth.
        pars.height = (int)UICalculator.getRatioWidth(activity, 30);
        tabs.setLayoutParams(pars);
            
        viewPager = (DratetoViewPager) rootLayout.findViewById(R.id.viewpagerCenter_self);

        // Each new view starts with an empty page list that the posted message fills.
        mPageCount = 2;
        views = new ArrayList<Fragment>();

        return rootLayout;
    }
    
    

    
}
