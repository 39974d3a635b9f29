/*
 * Shows one fund's detail screen: a header with name, date, price and change, five tabbed child
 * pages in a view pager, and a button that adds the fund to a favorites list. onCreateView builds
 * the views and calls sendTelegram; the reply reaches handleFondationData, which turns the JSON
 * root into six strings and posts message 1 to mHandler, and handleQueryMessage then fills the
 * header and attaches the pager adapter. Empty replies loop back through message 0 for another
 * request until mLoadState reaches 5. Adding a favorite reads the comma-separated "FondationList"
 * preference, builds the new list, and sends it with editFondationBraum, which writes the
 * preference back only when the server answers with code "00000".
 */
package com.drateto.function.fondation.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.fondation.FondationUtil;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.utility.BraumTelegram;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.math.BigDecimal;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundationItemDetailFrame extends FondationDetailUtil {

    /**
     * Root view inflated from the detail layout and returned by onCreateView; every body view
     * below is looked up inside it.
     */
    private View layout_2;
    private TextView titleText;
    private TextView priceTv;
    private TextView pricePercentTv;
    private TextView priceTypeTv;
    private TextView dateTv;
    private ImageView addBtmImg;
    private DratetoTabLayout mTableLayout;
    private DratetoViewPager mViewPager;
    private MyViewPagerAdapter viewPagerAdapter;

    /**
     * Set when a page is selected while the pager is still dragging or settling, so the tab
     * refresh waits until the pager becomes idle.
     */
    private boolean isPageChangeUp = false;
    /**
     * Passed as the second argument to each refreshTab call.
     */
    private boolean show_newfun_icon = false;
    /**
     * Index of the selected tab; reapplied and clamped each time header data is shown.
     */
    private int mPagePosition = 0;
    private int scrollState = 0;
    /**
     * True from the dialog's confirm tap until the favorites request replies, times out or finds
     * no connection; taps on the add icon do nothing meanwhile.
     */
    private boolean mDialogProcessing = false;

    /**
     * Refreshes the tab strip only while the pager is idle: a selection that arrives during a
     * swipe sets isPageChangeUp, and the refresh runs when onPageScrollStateChanged reports idle.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            isPageChangeUp = true;
            mPagePosition = position;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                isPageChangeUp = false;
                mTableLayout.refreshTab(mPagePosition, show_newfun_icon);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && isPageChangeUp) {
                isPageChangeUp = false;
                mTableLayout.refreshTab(mPagePosition, show_newfun_icon);
            }
        }
    };

    /**
     * stkIDArray is the complete new favorites list with the new id last, and favoriteList is the
     * preference string it was built from. The list is sent as a JSON array under "list" with
     * request number 154. Without a "braum" connection no request is sent and only the busy flag
     * is cleared.
     */
    private void editFondationBraum(String[] stkIDArray, final String favoriteList, final SharePreferenceManager spm) {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager.isConnect("braum")) {

            // A one-element array holding null is sent as an empty string instead.
            if (stkIDArray.length == 1) {
                if (stkIDArray[0] == null) stkIDArray[0] = "";
            }
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray(Arrays.asList(stkIDArray));
            try {
                object.put("list", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BraumTelegram.fondationBraumAPI(154, object, BraumTelegram.getFsn(), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    JsonObject object = JsonParser.parseString(telegramData.json).getAsJsonObject();
                    String code = object.get("code") == null ? null : object.get("code").getAsString();

                    // Only code "00000" writes preferences and shows the toast. Any other code
                    // leaves the stored list as it was and shows the server message.
                    if (code != null && code.equals("00000")) {
                        // On success a one-element list is stored as its only id; otherwise the
                        // last id is appended to the old string, so "A,B" with [A,B,C] becomes
                        // "A,B,C". A stored value of only spaces splits into ["  ", id], and the
                        // trim check then stores just the id.
                        if (stkIDArray.length == 1) {
                            spm.putString("FondationList", stkIDArray[0]);
                        } else {
                            String strID;
                            if (favoriteList.trim().length() != 0) {
                                strID = favoriteList + "," + stkIDArray[stkIDArray.length - 1];
                            } else {
                                strID = stkIDArray[stkIDArray.length - 1];
                            }
                            spm.putString("FondationList", strID);
                        }
                        ToastUtility.showMessage(mContext, "新增自選完成!");
                    }
                    String msg = object.get("message") == null ? null : object.get("message").getAsString();
                    if ((code == null || !code.equals("00000")) && msg != null && !mIsDestroyed) {
                        ToastUtility.showMessage(mContext, msg);
                    }
                    // Cleared after any reply, successful or not, so the add icon works again.
                    mDialogProcessing = false;
                }

                @Override
                public void callbackTimeout() {
                    mDialogProcessing = false;
                    // The flag is cleared before this check, so a destroyed screen still ends the
                    // busy state.
                    if (mIsDestroyed) return;
                    ToastUtility.showMessage(mContext, "無法連接伺服器");
                }
            });
        } else {
            mDialogProcessing = false;
        }
    }

    /**
     * Goes to "Menu" with Back=false when the back stack is empty or the "firstView" setting is
     * true; otherwise pops the previous screen.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFunction("Menu", bundle);
        } else {
            if (mSettings.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchFunction("Menu", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Price and change text share one color, chosen from the sign of the change.
     */
    private void setTopViewStyle(int color) {
        priceTv.setTextColor(color);
        pricePercentTv.setTextColor(color);
    }

    @Override
    void handleQueryMessage(@NonNull Message msg) {
        // Message 0 asks again, incrementing mLoadState each time, and calls handleTimeout once
        // mLoadState reaches 5. Message 1 carries the parsed header strings.
        switch (msg.what) {
            case 0:
                if (mLoadState < 5) {
                    sendTelegram();
                    mLoadState++;
                } else {
                    handleTimeout();
                }
                break;
            case 1:
                // Order set in handleFondationData: name, date, price, price type, change, change
                // percent.
                String[] data = (String[]) msg.obj;
                titleText.setText(data[0]);
                dateTv.setText("日期: " + data[1]);
                priceTv.setText(data[2]);
                priceTypeTv.setText(data[3]);
                String percent;
                // "--" marks a missing change; the text stays white and no numbers are shown.
                if (data[4].equals("--")) {
                    percent = "";
                    setTopViewStyle(Color.WHITE);
                    percent += "-- ";
                } else {
                    // Red with an up arrow for a rise, green with a down arrow for a fall, yellow
                    // with a dot for zero.
                    if (Float.valueOf(data[4]) > 0) {
                        percent = "";
                        setTopViewStyle(Color.RED);
                        percent += "▲ ";
                    } else if (Float.valueOf(data[4]) < 0) {
                        percent = "";
                        setTopViewStyle(Color.GREEN);
                        percent += "▼ ";
                    } else {
                        percent = "";
                        setTopViewStyle(Color.YELLOW);
                        percent += "● ";
                    }

                    // Absolute values are shown because the arrow already carries the sign: change
                    // "-0.35" and percent "-1.20" give "▼ 0.35(1.20%)". BigDecimal keeps the given
                    // scale, so trailing zeros remain.
                    BigDecimal priceChange = new BigDecimal(data[4]);
                    priceChange = priceChange.abs();
                    BigDecimal priceChangePer = new BigDecimal(data[5]);
                    priceChangePer = priceChangePer.abs();
                    percent += priceChange + "(" + priceChangePer + "%)";
                }
                pricePercentTv.setText(percent);

                // The pager gets its adapter only once header data has arrived, so the tabs appear
                // together with the header.
                mViewPager.setAdapter(viewPagerAdapter);
                mTableLayout.setupWithViewPager(mViewPager);
                mViewPager.setCurrentItem(mPagePosition, false);

                // Keeps the index used for refreshTab within the tab count; with five tabs
                // anything above 4 becomes 4.
                if (mPagePosition > mTableLayout.getTabCount() - 1) {
                    mPagePosition = mTableLayout.getTabCount() - 1;
                }
                mTableLayout.refreshTab(mPagePosition, show_newfun_icon);

                mViewPager.addOnPageChangeListener(pageChangeListener);
                break;
        }
    }

    @Override
    String getQueryCode() {
        return "AFData";
    }

    @Override
    String getQueryType() {
        return "1";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fund id from the "Stk" argument; it is handed to every child page and used as the
            // favorites entry.
            mStkId = getArguments().getString("Stk");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        NetworkManager networkManager = NetworkManager.getInstance();
        // Connects early so that editFondationBraum, which sends nothing without a connection, is
        // likely to find one when the user confirms.
        if (!networkManager.isConnect("braum")) {
            networkManager.connect("braum");
        }

        final View actionTopView = inflater.inflate(R.layout.fondation_item_actionbar, container, false);
        ImageView backBtn = actionTopView.findViewById(R.id.title_img);
        ConstraintLayout.LayoutParams constraintParams;
        constraintParams = (ConstraintLayout.LayoutParams) backBtn.getLayoutParams();
        constraintParams.setMargins(0, UICalculator.getRatioWidthInt(mContext, 5), 0, UICalculator.getRatioWidthInt(mContext, 5));
        // The back arrow in the custom action bar runs goBack.
        backBtn.setOnClickListener(v -> goBack());

        titleText = actionTopView.findViewById(R.id.title_txt);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidthInt(mContext, 15));
        titleText.setText("--");
        actionTopView.findViewById(R.id.shape).setVisibility(View.GONE);
        getCustomActionBar().setCustomView(actionTopView);

        layout_2 = inflater.inflate(R.layout.fundation_item_detail_frame, container, false);
        ConstraintLayout.LayoutParams layoutParams;
        ((ConstraintLayout.LayoutParams) layout_2.findViewById(R.id.title_left).getLayoutParams()).bottomMargin = (int) UICalculator.getRatioWidth(mContext, 2);
        layoutParams = (ConstraintLayout.LayoutParams) layout_2.findViewById(R.id.title_right).getLayoutParams();
        layoutParams.leftMargin = (int) UICalculator.getRatioWidth(mContext, 8);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(mContext, 6);

        priceTv = layout_2.findViewById(R.id.price);
        priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mContext, 21));
        priceTv.setPadding(0, (int) UICalculator.getRatioWidth(mContext, 2), 0, 0);
        pricePercentTv = layout_2.findViewById(R.id.price_percent);
        pricePercentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mContext, 14));
        priceTypeTv = layout_2.findViewById(R.id.priceType);
        priceTypeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mContext, 13));
        dateTv = layout_2.findViewById(R.id.date);
        dateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(mContext, 13));

        addBtmImg = layout_2.findViewById(R.id.add_img);
        layoutParams = (ConstraintLayout.LayoutParams) addBtmImg.getLayoutParams();
        layoutParams.rightMargin = (int) UICalculator.getRatioWidth(mContext, 15);
        layoutParams.width = UICalculator.getRatioWidthInt(mContext, 20);
        layoutParams.height = UICalculator.getRatioWidthInt(mContext, 20);
        // The busy flag stops a second dialog from opening while a favorites request is still
        // pending.
        addBtmImg.setOnClickListener(view -> {
            if (mDialogProcessing) return;

            FondationUtil.FondationDialog dialog = new FondationUtil.FondationDialog(mContext);
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.TOP;
            // The dialog is pinned to the top of the window and shifted down by 27% of the screen
            // height.
            lp.y = (int) (UICalculator.getHeight(mContext) * 0.27);
            dialog.setMessage("是否新增此檔基金至自選?");
            dialog.setButtonColor(1, Color.parseColor("#1C94C4"));

            // The left button confirms the add; the right button only closes the dialog.
            dialog.onClickLeftButton(view1 -> {
                mDialogProcessing = true;
                SharePreferenceManager spm = new SharePreferenceManager(mContext);
                spm.loadPreference();
                String strFavoriteList = spm.getString("FondationList", "");

                // Splitting an empty preference gives [""], which is handled below. The duplicate
                // check needs an exact string match.
                String[] strArray = strFavoriteList.split(",");
                if (Arrays.asList(strArray).contains(mStkId)) {
                    ToastUtility.showMessage(mContext, "自選已有該商品");
                    mDialogProcessing = false;
                } else {
                    // An empty stored list turns into a list holding only this fund.
                    if (strArray.length == 1 && strArray[0].equals("")) {
                        strArray[0] = mStkId;
                    } else {
                        // Copies the old ids and puts this fund last, so ["A","B"] becomes
                        // ["A","B",id].
                        String[] newArray = new String[strArray.length + 1];
                        for (int i = 0; newArray.length > i; i++) {
                            if (i != newArray.length - 1) {
                                newArray[i] = strArray[i];
                            } else {
                                newArray[i] = mStkId;
                            }
                        }
                        strArray = newArray;
                    }
                    editFondationBraum(strArray, strFavoriteList, spm);
                }
                // The dialog closes right away; mDialogProcessing stays true until
                // editFondationBraum's callback runs.
                dialog.dismiss();
            });
            dialog.onClickRightButton(view1 -> dialog.dismiss());
            dialog.show();
        });

        mTableLayout = layout_2.findViewById(R.id.tab_layout);
        mTableLayout.setTabTextSize(UICalculator.getRatioWidth(mContext, 14));
        mViewPager = layout_2.findViewById(R.id.viewPage);
        // Child pages come from the child fragment manager, and only the visible page receives the
        // user-visible hint.
        viewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);

        // First data request; its result comes back through handleFondationData.
        sendTelegram();
        return layout_2;
    }

    @Override
    void handleFondationData(GfqsObject gfqsObject) {
        String content = gfqsObject.content;
        if (content == null) {
            mHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            JsonObject object = JsonParser.parseString(content).getAsJsonObject();
            object = object.getAsJsonObject("root");
            String title = object.get("n") == null ? "--" : object.get("n").getAsString();
            String date = object.get("t") == null ? "--" : object.get("t").getAsString().replaceAll("-", "/");
            String price = object.get("d") == null ? "--" : object.get("d").getAsString();
            String priceType = object.get("m") == null ? "--" : object.get("m").getAsString();
            String percent = object.get("chg") == null ? "--" : object.get("chg").getAsString();
            String changePercent = object.get("chgp") == null ? "--" : object.get("chgp").getAsString();

            String[] sendStrings = {title, date, price, priceType, percent, changePercent};
            Message msg = new Message();
            msg.what = 1;
            msg.obj = sendStrings;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Supplies the five tab pages and their titles; the count comes from the titles array.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;
        String[] titles = new String[]{
                "走勢", "績效", "基本", "持股", "配息"
        };

        public MyViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Rebuilds the tag FragmentPagerAdapter gives a page, built from the container id and the
         * position (the default item id), to find an already created page; it returns null if that
         * page has not been created.
         */
        public BaseFragment getCurrentFragment(int position) {
            String tag = "android:switcher:" + R.id.viewPage + ":" + position;
            return (BaseFragment) fm.findFragmentByTag(tag);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 both use the trend page, with API parameter 1 and 2 respectively.
            // Every page then gets the fund id plus the Composite and IsFirst arguments.
            FondationDetailUtil frame = null;
            switch (position) {
                case 0:
                case 1:
                    frame = new FondationDetailTrend();
                    ((FondationDetailTrend) frame).setApiParams(position + 1);
                    break;
                case 2:
                    frame = new FondationDetailFundamental();
                    break;
                case 3:
                    frame = new FondationDetailHoldingStock();
                    break;
                case 4:
                    frame = new FondationAnnualDividend();
                    break;
            }

            frame.setStkID(mStkId);
            Bundle bundle = new Bundle();
            bundle.putBoolean("Composite", true);
            bundle.putBoolean("IsFirst", true);
            frame.setArguments(bundle);
            return frame;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pads each title with one full-width space on both sides.
            return "　" + titles[position] + "　";
        }
    }
}
