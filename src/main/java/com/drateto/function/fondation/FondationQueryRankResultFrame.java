/*
 * Loads fund rankings with one telegram request, sorts the returned items into six period lists
 * and shows them in a six-tab pager under a custom action bar title. queryFondationRanking sends
 * the request, and its callback fills the lists and posts message 0 to the handler, which builds
 * the adapter, links the tab strip and selects mPagePosition. Message 1 re-runs the query after a
 * response with no content, and message -1 clears pending messages when the view is destroyed.
 * setTitleText reads countryType and mPagePosition and is called by the page listener, by getItem
 * and by each page's callback. A network reconnect re-queries while any list is still null and no
 * query is pending.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class FondationQueryRankResultFrame extends BaseFragment {

    CustomPagerAdapter pagerAdapter;
    DratetoTabLayout tabLayout;
    DratetoViewPager viewPager;
    View layoutView, slidingUpTabLine;
    TextView titleTextView;
    ImageView arrowImage;
    /**
     * Each entry is a String[6] of idx, stk, n, c1, c2, c3, and each list stays null until a
     * successful response; notifyNetworkStatusChanged2 takes null to mean the data is not loaded.
     */
    ArrayList<String[]> oneMonthList;
    ArrayList<String[]> threeMonthList;
    ArrayList<String[]> sixMonthList;
    ArrayList<String[]> oneYearList;
    ArrayList<String[]> twoYearList;
    ArrayList<String[]> threeYearList;
    ArrayList<String[]> rankItems;

    /**
     * Set when a page is selected while the pager is still scrolling, so that the title and tab
     * refresh wait until the scroll reaches idle.
     */
    private boolean isPageChangeUp = false;
    private boolean show_newfun_icon = false;
    private boolean isPageEnable = false;
    /**
     * True from the send until callback or callbackTimeout runs, which stops a reconnect from
     * starting a second query.
     */
    private boolean onQuery = false;
    /**
     * mPagePosition starts from the RankPageNum argument and follows page selection; scrollState
     * holds the last value passed to onPageScrollStateChanged.
     */
    private int mPagePosition = 0, scrollState = 0;
    /**
     * 1 gives the "國內" title prefix; any other value, including the default 0, gives "國外".
     */
    int countryType = 0;


    /**
     * Dispatches on msg.what: 1 re-queries, 0 builds the pager from the filled lists, -1 tears
     * down; other values do nothing.
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                queryFondationRanking();
            } else if (msg.what == 0) {
                pagerAdapter = new CustomPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabTextSize(UICalculator.getRatioWidth(activity, 10));
                // ViewPager limits the item to the last page by itself, but mPagePosition needs
                // this explicit clamp before refreshTab; for example RankPageNum 9 with six tabs
                // becomes 5.
                viewPager.setCurrentItem(mPagePosition, false);
                if (mPagePosition > tabLayout.getTabCount() - 1)
                    mPagePosition = tabLayout.getTabCount() - 1;
                tabLayout.refreshTab(mPagePosition, show_newfun_icon);


                // Added after setCurrentItem, so the jump to the starting page does not run the
                // listener.
                viewPager.addOnPageChangeListener(pageChangeListener);
            } else if (msg.what == -1) {
                // Also drops a delayed what-1 retry, so no query starts after the view is gone.
                handler.removeCallbacksAndMessages(null);
                function.dismissProgressDialog();
            }
        }

    };

    /**
     * With an empty back stack, or when the firstView argument is true, a "Menu" event with Back
     * false goes to the manager; otherwise the top back-stack entry is popped.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            final Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventToManager("Menu", bundle);
        } else {
            boolean result = arguments.getBoolean("firstView", false);
            if (result) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                sendEventToManager("Menu", bundle);
            } else
                getFragmentManager().popBackStack();
        }
    }

    /*
    檢查目前的 slidingTab 狀態，並修改頁面上方 title
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        // If the selection arrives while the pager is already idle, the refresh runs here;
        // otherwise isPageChangeUp stays set and onPageScrollStateChanged does it once scrolling
        // stops.
        @Override
        public void onPageSelected(int position) {
            isPageChangeUp = true;
            mPagePosition = position;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                isPageChangeUp = false;
                if (isPageEnable) {
                    pagerAdapter.getCurrentFragment(mPagePosition);
                }

                setTitleText();
                tabLayout.refreshTab(mPagePosition, show_newfun_icon);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // Runs the refresh deferred by onPageSelected, and clears the flag so that one
            // selection gives only one refresh.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && isPageChangeUp) {
                isPageChangeUp = false;

                if (isPageEnable) {
                    pagerAdapter.getCurrentFragment(mPagePosition);
                }

                setTitleText();
                tabLayout.refreshTab(mPagePosition, show_newfun_icon);
            }
        }
    };

    /**
     * Builds prefix + "基金 - " + period; for example countryType 1 at position 3 gives "國內基金 - 一年".
     * A position outside 0 to 5 leaves the text ending in " - ".
     */
    private void setTitleText() {
        String title = "";
        title += (countryType == 1) ? "國內": "國外";
        title += "基金" + " - ";
        switch (mPagePosition) {
            case 0:
                title += "一個月";
                break;
            case 1:
                title += "三個月";
                break;
            case 2:
                title += "六個月";
                break;
            case 3:
                title += "一年";
                break;
            case 4:
                title += "二年";
                break;
            case 5:
                title += "三年";
                break;
        }
        titleTextView.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys read as 0, giving the foreign prefix and the first page.
            countryType = getArguments().getInt("CountryType");
            mPagePosition = getArguments().getInt("RankPageNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base onCreateView runs, so that call already sees the custom action bar
        // flag.
        mUseCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // Reset on every view creation, so a recreated view counts as unloaded until the new
        // response arrives, and a reconnect can trigger a query.
        oneMonthList = null;
        threeMonthList = null;
        sixMonthList = null;
        oneYearList = null;
        twoYearList = null;
        threeYearList = null;

        View fondationActionBar = inflater.inflate(R.layout.fondation_item_actionbar, container, false);

        ImageView backImgView = fondationActionBar.findViewById(R.id.title_img);
        ConstraintLayout.LayoutParams backLayoutParams = (ConstraintLayout.LayoutParams) backImgView.getLayoutParams();
        // Top and bottom margins are pixel values scaled from screen width by UICalculator; the
        // arrow size and title text size below are scaled the same way.
        backLayoutParams.setMargins(0, UICalculator.getRatioWidthInt(activity, 5), 0, UICalculator.getRatioWidthInt(activity, 5));

        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        titleTextView = fondationActionBar.findViewById(R.id.title_txt);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(activity, 15));
        titleTextView.setTextColor(Color.parseColor("#0992D9"));

        arrowImage = fondationActionBar.findViewById(R.id.shape);
        ConstraintLayout.LayoutParams arrowLayoutParams = (ConstraintLayout.LayoutParams)arrowImage.getLayoutParams();
        arrowLayoutParams.height = UICalculator.getRatioWidthInt(activity, 12);
        arrowLayoutParams.leftMargin = UICalculator.getRatioWidthInt(activity, 4);
        arrowImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_more_up_pressed));

        // Tapping the title toggles the tab strip and its divider line. When they are hidden the
        // title turns white with a down arrow; when shown it turns blue with an up arrow.
        fondationActionBar.findViewById(R.id.titleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabLayout.getVisibility() == View.VISIBLE) {
                    tabLayout.setVisibility(View.GONE);
                    slidingUpTabLine.setVisibility(View.GONE);
                    titleTextView.setTextColor(Color.WHITE);
                    arrowImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_more_down_normal));
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    slidingUpTabLine.setVisibility(View.VISIBLE);
                    titleTextView.setTextColor(Color.parseColor("#0992D9"));
                    arrowImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_more_up_pressed));
                }
            }
        });

        getSupportActionBar().setCustomView(fondationActionBar);

        layoutView = inflater.inflate(R.layout.fondation_query_rank_layout, container, false);
        tabLayout = layoutView.findViewById(R.id.tab_layout);
        viewPager = layoutView.findViewById(R.id.viewPage);
        slidingUpTabLine = layoutView.findViewById(R.id.slidingUpTabLine);

        // Runs on every onCreateView, so returning to this fragment always fetches fresh rankings.
        queryFondationRanking();


        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Teardown goes through the queue, so messages already queued ahead of -1 still run
            // first; the removal in the handler then clears everything behind it.
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Sends an AFRank request with ctype set to countryType and pagecnts "0"; the progress dialog
     * stays up until the callback, the timeout or teardown dismisses it.
     */
    public void queryFondationRanking(){
        onQuery = true;
        function.showProgressDialog();
        PublishTelegram publishTelegram=PublishTelegram.getInstance();
        HashMap<String,String> fields = new HashMap<>();
        fields.put("ctype", String.valueOf(countryType));
        fields.put("pagecnts", "0");
        publishTelegram.send("S", FunctionTelegram.getGFQS("AFRank", fields, false),
                new ICallback() {
                    @Override
                    public void callback(TelegramData td) {
                        onQuery = false;

                        if(td.isSuccess()) {

                            GfqsObject gfqsObject = ParserTelegram.parserGFQS(td.content);
                            rankItems = new ArrayList<>();
                            // With empty content the query is retried after 500 ms through message
                            // 1. The progress dialog stays up and the lists keep their previous
                            // values.
                            if(gfqsObject.content==null){
                                handler.sendEmptyMessageDelayed(1 ,500);
                                return;
                            }
                            // Expects a body shaped like {"root":{"item":[...]}}, and each item
                            // must carry idx, stk, n, c1, c2, c3 and t.
                            JsonObject root = JsonParser.parseString(gfqsObject.content).getAsJsonObject();
                            JsonArray items = root.getAsJsonObject("root").getAsJsonArray("item");

                            // The lists are rebuilt on each success, so repeated responses replace
                            // the rows rather than adding to them.
                            oneMonthList = new ArrayList<>();
                            threeMonthList = new ArrayList<>();
                            sixMonthList = new ArrayList<>();
                            oneYearList = new ArrayList<>();
                            twoYearList = new ArrayList<>();
                            threeYearList = new ArrayList<>();

                            for (int i = 0; i < items.size(); i++){
                                JsonObject jsonObj = items.get(i).getAsJsonObject();

                                String[] tempArray = new String[6];
                                tempArray[0] = jsonObj.get("idx").getAsString();//排序
                                tempArray[1] = jsonObj.get("stk").getAsString();//基金編號
                                tempArray[2] = jsonObj.get("n").getAsString();//基金名稱
                                tempArray[3] = jsonObj.get("c1").getAsString();
                                tempArray[4] = jsonObj.get("c2").getAsString();
                                tempArray[5] = jsonObj.get("c3").getAsString();

                                // t values 1 to 6 match the tab order in
                                // CustomPagerAdapter.titles; an item with any other t is dropped.
                                switch (jsonObj.get("t").getAsInt()){
                                    case 1:
                                        oneMonthList.add(tempArray);
                                        break;
                                    case 2:
                                        threeMonthList.add(tempArray);
                                        break;
                                    case 3:
                                        sixMonthList.add(tempArray);
                                        break;
                                    case 4:
                                        oneYearList.add(tempArray);
                                        break;
                                    case 5:
                                        twoYearList.add(tempArray);
                                        break;
                                    case 6:
                                        threeYearList.add(tempArray);
                                        break;
                                }

                            }

                            // Pager setup is posted to the handler rather than done inside this
                            // callback.
                            handler.sendEmptyMessage(0);
                            function.dismissProgressDialog();
                        } else {
                            // The toast shows the two result codes in parentheses before the
                            // message. The lists are left as they were, so a later reconnect can
                            // still retry while they are null.
                            ToastUtility.showMessage(activity, "("+td.peterCode+","+td.gatewayCode+") "+ td.message);
                            function.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        onQuery = false;
                        function.dismissProgressDialog();
                        // stopped comes from BaseFragment; when it is true the timeout toast is
                        // skipped.
                        if(stopped==true){
                            return;
                        }
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                }
        );

    }

    @Override
    protected void notifyNetworkStatusChanged2(NetworkStatus status) {
        super.notifyNetworkStatusChanged2(status);
        if (status.status == NetworkStatus.CONNECTED) {
            // Pending handler messages, including a delayed retry, are removed before re-querying,
            // so only one request results from this reconnect.
            if ((oneMonthList == null || threeMonthList == null || sixMonthList == null || oneYearList == null || twoYearList == null || threeYearList == null) && !onQuery) {
                handler.removeCallbacksAndMessages(null);
                queryFondationRanking();
            }
        }
    }


    /**
     * Fixed six pages, one per ranking period. Each page fragment takes its list by reference at
     * creation time.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        String titles [] = {"一個月","三個月","六個月","一年","二年","三年"};


        public CustomPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        public BaseFragment getCurrentFragment(int position) {
            // Looks a page up by the tag form "android:switcher:<viewId>:<position>"; the cast is
            // to BaseFragment, and a page not yet created yields null.
            return (BaseFragment) fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Also refreshes the title as a side effect, so it matches mPagePosition whenever a
            // page is built.
            setTitleText();
            ArrayList<String[]> arrayList = null;

            // A position's list is null if the data has not arrived yet; that null is passed to
            // the page as it is.
            switch (position){
                case 0: //一個月
                    arrayList = oneMonthList;
                    break;
                case 1: //三個月
                    arrayList = threeMonthList;
                    break;
                case 2: //六個月
                    arrayList = sixMonthList;
                    break;
                case 3: //一年
                    arrayList = oneYearList;
                    break;
                case 4: //二年
                    arrayList = twoYearList;
                    break;
                case 5: //三年
                    arrayList = threeYearList;
                    break;
            }

            FondationQueryRankResult fragment = new FondationQueryRankResult();
            fragment.setRankingData(arrayList);
            // Lets the child page ask this frame to rebuild the action bar title.
            fragment.setCallbackListener(new FondationQueryRankResult.CallbackListener() {
                @Override
                public void updateTitleTextView() {
                    setTitleText();
                }
            });

            // Every page gets the same arguments, Composite true and IsFirst true, whatever its
            // position.
            Bundle arg = new Bundle();
            arg.putBoolean("Composite", true);
            arg.putBoolean("IsFirst", true);
            fragment.setArguments(arg);

            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Valid only for positions 0 to 5; the empty-string prefix turns the array entry into
            // a new CharSequence.
            return "" + titles[position];
        }



    }

}
