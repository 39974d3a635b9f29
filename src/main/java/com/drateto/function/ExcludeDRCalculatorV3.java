/*
 * Runs a two-page calculator fragment: one page works out an ex-rights/ex-dividend reference
 * price, and the other works out the buy cost, share count, break-even price, sale proceeds, cash
 * dividend and total profit or loss of a holding. onCreateView builds the action bar, two main
 * tabs and two sub tabs, and a ViewPager whose pages are inflated once and kept in a list. Each
 * input and the reference-price result are copied into String fields by TextWatchers.
 * onSaveInstanceState writes those fields to the Bundle, and onCreateView reads them back before
 * the views get their text. Both Calculate handlers read their fields, normalise a leading decimal
 * point, check the values through moneyVerification and then fill either the result TextView or
 * the result list adapter.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Arith;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.ProfitLoffResultItemAdapter;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本資料除權息計算機
 */

public class ExcludeDRCalculatorV3 extends BaseFragment {

    private final String TAG = "ExcludeDRCalculatorV3";

    private final boolean DEBUG = false;

    /**
     * Calculate button on the reference-price page. Its click handler is the only code that writes
     * mXdXrReferencePrice.
     */
    private Button        mCalculatingButton;

    private Button        mPLCalculatingButton;

    private DratetoEditText  mLastClosingPrice;                                         // 前收價(元)

    private DratetoEditText  mStockDividend;                                            // 股票股利(元)

    private DratetoEditText  mCashDividend;                                             // 現金股利(元)

    /**
     * A read-only TextView that shows the computed reference price. Its text is mirrored into
     * sXdXrReferencePrice by a TextWatcher, so it can be saved with the inputs.
     */
    private TextView    mXdXrReferencePrice;                                         // 除權息參考價(元)

    private DratetoEditText  mAvgStockBuyPrice;                                         // 原始買入均價(元)

    /**
     * At calculation time this must hold a positive whole number; any decimal point is rejected.
     */
    private DratetoEditText  mBuyStockAmount;                                           // 買入股票(股數)

    private DratetoEditText  mAvgSellStockPrice;                                        // 出售均價(元)

    private DratetoEditText  mPLStockDividend;                                          // 股票股利(元)

    private DratetoEditText  mPLCashDividend;                                           // 現金股利(元)

    /**
     * Holds the six profit/loss result strings in a fixed order: buy total, total shares,
     * break-even, sale proceeds, cash dividend total, net result. It stays null until the first
     * profit/loss calculation or a restore. Each click replaces it with a new list.
     */
    private ArrayList < CharSequence > results;

    /**
     * Feeds results into the profit/loss ListView. It is created with null data and refilled on
     * each calculation and in onResume.
     */
    private ProfitLoffResultItemAdapter adapter;

    /**
     * Root view returned by onCreateView. It is also passed to hiddenKeyboard when a main tab is
     * clicked.
     */
    private View                     layout_2;

    /**
     * Read from config keys MENU_I22_Name and MENU_I22_Code. Entries 0 and 1 are read directly, so
     * each array needs at least two items.
     */
    private String[] tabNames, tabIDs;

    private ArrayList<View> views;

    private TextView tab_one_text, tab_two_text;

    /**
     * Text mirrors of every input field and the reference-price result, kept current by
     * TextWatchers. They are the values saved in onSaveInstanceState and restored into the views
     * in onCreateView.
     */
    private String sLastClosingPrice = "",

    sStockDividend = "",

    sCashDividend = "",

    sXdXrReferencePrice = "",

    sAvgStockBuyPrice = "",

    sBuyStockAmount = "",

    sAvgSellStockPrice = "",

    sPLStockDividend = "",

    sPLCashDividend = "";

    // ----------------------------------------------------------------
    private int recordMainTab = 0, recordSubTab = 0;

    /**
     * Pager holding the two calculator pages. A sub-tab click moves it to recordSubTab.
     */
    private InvestCalculatingViewPager viewPager;
    private ViewPagerAdapter           pagerAdapter;

    private TextView sub_tab_one_text;

    private TextView sub_tab_two_text;

    /**
     * Sub-tab titles from config EXCLUDE_DRC_CALCULATOR_TABS. The page loop runs once per title,
     * so its size decides how many pages are built.
     */
    private ArrayList<String> titles;

    /**
     * Pager adapter over pre-built page views. It never inflates anything; it only adds and
     * removes the same View objects, so typed text survives paging.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View>   pageViews;

        private ArrayList<String> pageTitles;

        public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {

            // Stores the caller's lists themselves, not copies. The adapter reads them on every
            // call.
            pageViews = views;
            pageTitles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Detaches the page from the pager but keeps it in pageViews. instantiateItem can then
            // re-add the same instance with its text intact.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {

            // The null check is made on pageViews, but the count comes from pageTitles. The two
            // line up because onCreateView adds exactly one view per title.
            return pageViews == null ? 0 : pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Returns the View itself as the page key, which is what isViewFromObject compares
            // against.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Reference identity works here because each page key is its own View.
            return (view == object);
        }

    }

    // ----------------------------------------------------------------

    private void changeTab(int index) {
        // Highlights the sub tab chosen by recordSubTab, which both callers set before calling:
        // pressed background and Z06 colour for the active tab, normal background and A04 for the
        // other.
        if (recordSubTab == 0) {
            sub_tab_one_text.setTextColor(SkinUtility
                    .getColor(SkinKey.Z06));
            sub_tab_two_text.setTextColor(SkinUtility
                    .getColor(SkinKey.A04));

            sub_tab_one_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            sub_tab_two_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            sub_tab_one_text.setTextColor(SkinUtility
                    .getColor(SkinKey.A04));
            sub_tab_two_text.setTextColor(SkinUtility
                    .getColor(SkinKey.Z06));

            sub_tab_one_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
            sub_tab_two_text.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
        }

        // A fresh manager is loaded before writing, so the puts go to the current preference data.
        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(
                activity);
        mSharePreferenceManager.loadPreference();

        mSharePreferenceManager.putInt("FINANCE_TOOL_TAB_INDEX",
                recordMainTab);
        // Stored as "main=sub", for example "0=1". onCreate splits this string on '=' when reading
        // it back.
        mSharePreferenceManager.putString(
                "FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3", recordMainTab + "="
                        + recordSubTab);
    }

    private String convertMoneyFormat(String str) {

        // Prefixes a zero only when the text starts with a point, so ".5" becomes "0.5". Null,
        // empty and other strings come back unchanged.
        if (str != null && !str.equals("") && str.indexOf(".") == 0) {
            str = "0" + str;
        }

        return str;
    }

    /**
     * Returns the price step for the band the value falls in, for example 45.3 → 0.05 and 120 →
     * 0.5. Negative values and NaN fail every range test and land in the final else, giving 5.0.
     */
    private double getStockSectionValue(double fXdXrReferencePrice) {
        double value = 1.0;
        if ((fXdXrReferencePrice >= 0) && (fXdXrReferencePrice < 10)) {
            //區間為 0～9.99
            value = 0.01;
        } else if ((fXdXrReferencePrice >= 10) && (fXdXrReferencePrice < 50)) {
            //區間為 10~49.95
            value = 0.05;
        } else if ((fXdXrReferencePrice >= 50) && (fXdXrReferencePrice < 100)) {
            //區間為 50~99.90
            value = 0.1;
        } else if ((fXdXrReferencePrice >= 100)
                && (fXdXrReferencePrice < 500)) {
            //區間為 100~499.5
            value = 0.5;
        } else if ((fXdXrReferencePrice >= 500)
                && (fXdXrReferencePrice < 1000)) {
            //區間為 500~999
            value = 1;
        } else {
            //區間為 >=1000
            value = 5.0;
        }

        return value;
    }

    /**
     * 四捨五入
     */
    private long roundHalfValue(double x) {

        // Goes through String.valueOf so that BigDecimal gets the short decimal text of the double
        // rather than its exact binary value. For example, 872.5 rounds to 873 with HALF_UP.
        String strX = String.valueOf(x);
        BigDecimal bigDecimal = new BigDecimal(strX);

        // longValueExact throws ArithmeticException if the rounded value does not fit in a long.
        // NaN or Infinity make the BigDecimal constructor throw NumberFormatException first. The
        // calculate handlers catch both kinds of exception.
        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).longValueExact();
    }

    private double roundHalfValue(double x, int scale) {

        String strX = String.valueOf(x);
        BigDecimal bigDecimal = new BigDecimal(strX);

        // Same string-based HALF_UP rounding, but to the given number of decimals. For example,
        // 43.63636 at scale 2 gives 43.64.
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String numberFormaterForDouble(double d, String format) {
        // With no format given, "#.##" keeps at most two decimals and drops trailing zeros, so
        // 43.60 prints as "43.6" and 43.0 as "43". DecimalFormat rounds HALF_EVEN and uses the
        // default locale's symbols.
        if (format == null || format.trim().equals("")) {
            format = "#.##";
        }
        DecimalFormat df = new DecimalFormat(format);
        return df.format(d);
    }

    /**
     * Sizes a ListView to the full height of all its rows so it can sit inside another scroller.
     * It does nothing when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;

        View listItem;
        int widthLinstviewItem = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        // An UNSPECIFIED height spec lets each row report its full natural height, while the width
        // is capped at the list's current width.
        int wh = View.MeasureSpec.UNSPECIFIED;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Builds each row through the adapter with no recycled view, only for measuring.
            listItem = listAdapter.getView(i, null, listView);

            listItem.measure(widthLinstviewItem, wh);

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. With zero rows the divider term is negative
        // unless the divider height is 0, which is how the caller here configures it.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    protected void notifyNetworkStatusChanged2(NetworkStatus status) {
        // No status case is handled, so network changes have no effect on this screen.
        switch (status.status) {
            default:
                break;
        }
    }

    @Override
    public String getShortCutCode() {
        // Menu code of this screen. The same prefix selects the MENU_I22 tab names and codes in
        // onCreate.
        return "MENU_I22";
    }

    private void showAlertDialog(String msg) {

        // Shows a single-button dialog titled MSG_NOTIFICATION. Its confirm button only cancels
        // the dialog, so the user stays on the form to correct the input.
        DialogUtility.showOneButtonAlertDialog(activity, -999,
                messageProperties.getProperty("MSG_NOTIFICATION"), msg, messageProperties.getProperty("CONFIRM"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                }, false).show();
    }

    public boolean moneyVerification(String strInput) {

        // Null and empty input fail at once, before the pattern is used.
        if (strInput == null || strInput.equals("")) {
            return false;
        } else {
            // The pattern accepts digits optionally followed by a point and at least one digit:
            // "12" and "12.5" pass, while "12.", "." and "-1" fail. A minus sign can never match.
            Pattern p = Pattern.compile("^\\d*(\\.\\d{1,})?$");
            Matcher m = p.matcher(strInput);

            // A leading zero is refused only when a point is present and the whole-number part has
            // more than one digit: "01.5" fails, "0.5" and "01" pass.
            if (strInput.indexOf(".") > 0) {
                String integer = strInput.substring(0, strInput.indexOf("."));
                if ((integer.length() > 1)
                        && (integer.substring(0, 1).equals("0"))) {
                    return false;
                }
            }

            // The matcher was built before the leading-zero test, but matches() only runs here.
            return m.matches();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the main tab names and codes first; onCreateView indexes both arrays.
        super.onCreate(savedInstanceState);

        tabNames = getConfigStrings("MENU_I22_Name");
        tabIDs = getConfigStrings("MENU_I22_Code");

        recordMainTab = 0;
        SharePreferenceManager mSharePreferenceManager = new SharePreferenceManager(
                activity);
        mSharePreferenceManager.loadPreference();
        // The stored record defaults to "0=0". parseInt throws NumberFormatException if the part
        // after '=' is not an integer, or when there is no such part.
        String[] data = mSharePreferenceManager
                .getString("FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3", "0=0")
                .split("=");
        Integer.parseInt(data[1]);

        // The sub tab starts at 0, so the first page is shown when the view is built.
        recordSubTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Restores the text mirrors before any views are created. They are copied into the views
        // as each page is inflated. Missing keys fall back to "".
        if (savedInstanceState != null) {

            sLastClosingPrice = savedInstanceState.getString("LastClosingPrice", "");
            sStockDividend = savedInstanceState.getString("StockDividend", "");
            sCashDividend = savedInstanceState.getString("CashDividend", "");
            sXdXrReferencePrice = savedInstanceState.getString("XdXrReferencePrice", "");
            sAvgStockBuyPrice = savedInstanceState.getString("AvgStockBuyPrice", "");
            sBuyStockAmount = savedInstanceState.getString("BuyStockAmount", "");
            sAvgSellStockPrice = savedInstanceState.getString("AvgSellStockPrice", "");
            sPLStockDividend = savedInstanceState.getString("PLStockDividend", "");
            sPLCashDividend = savedInstanceState.getString("PLCashDividend", "");
            // results stays null if the saved bundle had no list.
            results = savedInstanceState.getCharSequenceArrayList("results");
        }

        // Turns the bottom menu on through the host's function object.
        function.setBottomMenuEnable(true);

        // Custom action bar with a menu button on the left; the right button is hidden.
        View v = inflater.inflate(R.layout.actionbar_normal_v2_long_button,
                container, false);
        Button left = (Button) v.findViewById(R.id.left);
        TextView view = (TextView) v.findViewById(R.id.text);
        Button right = (Button) v.findViewById(R.id.right);
        right.setVisibility(View.GONE);

        // The menu button's margin and size scale with screen width through UICalculator ratios.
        left.setBackgroundResource(R.drawable.btn_menu);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator
                .getRatioWidth(activity, 5);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator
                .getRatioWidth(activity, 30);
        ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator
                .getRatioWidth(activity, 30);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens or closes the side menu.
                function.switchLeftMenu();
            }
        });

        // Title text comes from messageProperties and falls back to "" when the key is missing.
        view.setText(messageProperties
                .getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        view.setTextColor(Color.WHITE);
        // Replaces the default action bar content with the custom view and clears its background.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(v);

        // Inflated without a parent; onCreateView returns it for the fragment to attach.
        layout_2 = inflater.inflate(R.layout.fragment_exclud_ecalculating_v3,
                null);

        layout_2.setBackgroundColor(SkinUtility
                .getColor(SkinKey.A05));

        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(
                SkinUtility.getColor(SkinKey.A15));
        RelativeLayout layout_2_left = (RelativeLayout) layout_2
                .findViewById(R.id.tab_one);

        // Both main tabs are 48 ratio units high. Each is tagged "index=code" from tabIDs.
        layout_2_left.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, 48);
        layout_2_left.setTag("0=" + tabIDs[0]);
        layout_2_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {

                // The first main tab is this screen, so a click only hides the keyboard and
                // records index 0.
                Utility.hiddenKeyboard(activity, layout_2);
                recordMainTab = 0;

            }
        });

        tab_one_text = (TextView) layout_2.findViewById(R.id.tab_one_text);
        UICalculator.setAutoText(tab_one_text, tabNames[0],
                (int) (UICalculator.getWidth(activity) / 2f),
                UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.A04));

        layout_2.findViewById(R.id.tab_one_underline).setBackgroundColor(
                SkinUtility.getColor(SkinKey.A16));
        (layout_2.findViewById(R.id.tab_one_underline).getLayoutParams()).height = (int) UICalculator
                .getRatioWidth(activity, 3);
        (layout_2.findViewById(R.id.tab_one_underline).getLayoutParams()).width = (int) (UICalculator
                .getWidth(activity) / 2f);

        RelativeLayout layout_2_middle = (RelativeLayout) layout_2
                .findViewById(R.id.tab_two);
        layout_2_middle.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, 48);
        layout_2_middle.setTag("1=" + tabIDs[1]);

        layout_2_middle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {

                Utility.hiddenKeyboard(activity, layout_2);
                recordMainTab = 1;

                // The second main tab leaves this screen: it records index 1, pops the back stack
                // and sends "InvestCalculatingV3" to the manager with an empty Bundle.
                getFragmentManager().popBackStack();

                sendEventToManager("InvestCalculatingV3", new Bundle());
            }
        });

        tab_two_text = (TextView) layout_2.findViewById(R.id.tab_two_text);
        UICalculator.setAutoText(tab_two_text, tabNames[1],
                (int) (UICalculator.getWidth(activity) / 2f),
                UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.A04));

        // The first main tab is drawn as selected with A16, and the second as normal with A04.
        tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.A16));
        tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.A04));

        //-------------------------------------------------------

        layout_2.findViewById(R.id.sub_tab_layout).getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, 40);
        layout_2.findViewById(R.id.sub_tab_layout).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        // Copies the config titles into the list the pager adapter reads. titless[0] and
        // titless[1] are read below, so the config needs at least two entries.
        titles = new ArrayList<String>();

        final String[] titless =
                getConfigStrings("EXCLUDE_DRC_CALCULATOR_TABS");

        for (int n = 0; n < titless.length; n++) {
            titles.add(titless[n]);
        }

        sub_tab_one_text = (TextView) layout_2.findViewById(R.id.sub_tab_one_text);

        // Each sub-tab label gets half the screen width minus 10 ratio units, at a 12-unit text
        // size.
        UICalculator.setAutoText(sub_tab_one_text, titless[0],
                (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(
                        activity, 10)),
                UICalculator.getRatioWidth(activity, 12),
                SkinUtility.getColor(SkinKey.Z06));

        sub_tab_one_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                // Clicking a sub tab records it, restyles both tabs and moves the pager to the
                // same page.
                recordSubTab = 0;
                changeTab(recordSubTab);
                viewPager.setCurrentItem(recordSubTab);
            }
        });

        sub_tab_two_text = (TextView) layout_2.findViewById(R.id.sub_tab_two_text);

        UICalculator.setAutoText(sub_tab_two_text, titless[1],
                (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(
                        activity, 10)),
                UICalculator.getRatioWidth(activity, 12),
                SkinUtility.getColor(SkinKey.Z06));
        sub_tab_two_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                recordSubTab = 1;
                changeTab(recordSubTab);
                viewPager.setCurrentItem(recordSubTab);
            }
        });

        // Applies the initial styling for recordSubTab. changeTab does not touch viewPager, so
        // calling it before the pager is looked up is harmless.
        changeTab(recordSubTab);

        viewPager = (InvestCalculatingViewPager) layout_2
                .findViewById(R.id.viewpager);

        views = new ArrayList<>();
        // Index 0 builds the reference-price page; every other index builds a profit/loss page.
        // Later code uses the fields of both pages, so at least two titles are needed.
        for (int i = 0; i < titles.size(); i++) {
            if (i == 0) {
                View layout = inflater.inflate(
                        R.layout.tab_calculating_tabcontent_v3, null);
                ((TextView) layout
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price_title))
                        .setText(messageProperties
                                .getProperty("FINANCE_TOOL_REFERENCE_PRICE_TITLE", ""));
                layout.setBackgroundColor(SkinUtility
                        .getColor(SkinKey.A03));
                layout.findViewById(R.id.androidcht_ui_calculating_tabcontent1)
                        .setBackgroundColor(SkinUtility
                                .getColor(SkinKey.A03));

                ((TextView) layout.findViewById(R.id.text1)).getLayoutParams().width = (int) (UICalculator
                        .getWidth(activity) / 3f);
                ((TextView) layout.findViewById(R.id.text1))
                        .setTextColor(SkinUtility.getColor(SkinKey.Z06));
                ((TextView) layout.findViewById(R.id.text1))
                        .setText(messageProperties.getProperty("BEFORE_YCOLSE"));

                ((TextView) layout.findViewById(R.id.text2)).getLayoutParams().width = (int) (UICalculator
                        .getWidth(activity) / 3f);
                ((TextView) layout.findViewById(R.id.text2))
                        .setTextColor(SkinUtility.getColor(SkinKey.Z06));
                ((TextView) layout.findViewById(R.id.text2))
                        .setText(messageProperties.getProperty("STOCK_GU_LI"));

                ((TextView) layout.findViewById(R.id.text3)).getLayoutParams().width = (int) (UICalculator
                        .getWidth(activity) / 3f);
                ((TextView) layout.findViewById(R.id.text3))
                        .setTextColor(SkinUtility.getColor(SkinKey.Z06));
                ((TextView) layout.findViewById(R.id.text3))
                        .setText(messageProperties.getProperty("STOCK_CASH_GU_LI"));

                layout.findViewById(R.id.androidcht_ui_calculating_tabcontent1_up).setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
                layout.findViewById(R.id.down).setBackgroundColor(SkinUtility
                        .getColor(SkinKey.A03));

                // Each input gets the skin's background, text colour and the shared
                // FINANCE_TOOL_HINT hint.
                mLastClosingPrice = (DratetoEditText) (layout
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price));
                mLastClosingPrice.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mLastClosingPrice.setTextColor(SkinUtility.getColor(SkinKey.A04));
                mLastClosingPrice.setHint(messageProperties.getProperty("FINANCE_TOOL_HINT"));

                mStockDividend = (DratetoEditText) (layout
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_stock_dividends));
                mStockDividend.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mStockDividend.setTextColor(SkinUtility.getColor(SkinKey.A04));
                mStockDividend.setHint(messageProperties.getProperty("FINANCE_TOOL_HINT"));

                mCashDividend = (DratetoEditText) (layout
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends));
                mCashDividend.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mCashDividend.setTextColor(SkinUtility.getColor(SkinKey.A04));
                mCashDividend.setHint(messageProperties.getProperty("FINANCE_TOOL_HINT"));

                mXdXrReferencePrice = (TextView) (layout
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price));

                // Puts restored or default text back into the page. The TextWatchers are attached
                // after the loop, so these calls do not re-fire them.
                mLastClosingPrice.setText(sLastClosingPrice);
                mStockDividend.setText(sStockDividend);
                mCashDividend.setText(sCashDividend);
                mXdXrReferencePrice.setText(sXdXrReferencePrice);

                //-------------------------------------------------------------------------------
                // 計算鈕
                mCalculatingButton = (Button) layout
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating);

                mCalculatingButton.setText(messageProperties
                        .getProperty("FINANCE_TOOL_TEST_CALCULATING"));
                mCalculatingButton.setTextColor(SkinUtility
                        .getColor(SkinKey.Z06));
                // The background resource id comes from the skin colour lookup for W03.
                mCalculatingButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
                mCalculatingButton.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, 40);
                mCalculatingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Hides the keyboard before validation dialogs may appear.
                        Utility.hiddenKeyboard(activity, view);

                        // Reads the trimmed text and applies the leading-point fix, so ".5" is
                        // checked and parsed as "0.5".
                        sLastClosingPrice = mLastClosingPrice.getText().toString().trim();
                        sLastClosingPrice = convertMoneyFormat(sLastClosingPrice);
                        sStockDividend = mStockDividend.getText().toString().trim();
                        sStockDividend = convertMoneyFormat(sStockDividend);
                        sCashDividend = mCashDividend.getText().toString().trim();
                        sCashDividend = convertMoneyFormat(sCashDividend);
                        // Clears the old result first, so any failed check below leaves the field
                        // blank.
                        mXdXrReferencePrice.setText("");

                        // The closing price is required; each check shows one dialog and stops at
                        // the first failure.
                        if (sLastClosingPrice.equals("")) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_PLEASE_BEFORE_YCLOSE"));

                            return;
                        }

                        // The closing price must match the number pattern and be greater than
                        // zero. This also means the cash-dividend bound below is always compared
                        // against a positive price.
                        if (!moneyVerification(sLastClosingPrice)
                                || (Double.parseDouble(sLastClosingPrice) <= 0)) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_BEFORE_INPUT_ERROR"));
                            return;
                        }

                        // The stock dividend is optional; when given it must be a valid number of
                        // at least 0.
                        if ((!sStockDividend.equals(""))) {

                            if (!moneyVerification(sStockDividend) ||
                                    (Double.parseDouble(sStockDividend) < 0)) {
                                showAlertDialog(messageProperties
                                        .getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
                                return;
                            }
                        }

                        // The cash dividend is optional; when given it must be valid, at least 0
                        // and no more than the closing price. Equal values are allowed and give a
                        // reference price of 0.
                        if ((!sCashDividend.equals(""))) {
                            if ((!moneyVerification(sCashDividend))
                                    || (Double.parseDouble(sCashDividend) < 0)
                                    || (Double.parseDouble(sCashDividend) > (Double.parseDouble(sLastClosingPrice)))) {
                                showAlertDialog(messageProperties
                                        .getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
                                return;
                            }
                        }

                        try {

                            double fCashDividend = 0.0;

                            double fLastClosingPrice = Double
                                    .valueOf(sLastClosingPrice);

                            // Empty optional fields count as 0.
                            double fStockDividend = sStockDividend.equals("") ? 0 : Double.valueOf(sStockDividend);
                            fCashDividend = sCashDividend.equals("") ? 0
                                    : Double.valueOf(sCashDividend);

                            // Reference price = (close − cash dividend) / (1 + stock dividend /
                            // 10). A stock dividend of 1 adds 0.1 to the divisor. Because the
                            // stock dividend is at least 0, the divisor is at least 1 and never
                            // zero. For example, close 50, cash 2, stock 1 gives 48 / 1.1 =
                            // 43.636…
                            double fXdXrReferencePrice = (fLastClosingPrice - fCashDividend)
                                    / (1 + (fStockDividend / 10));

                            // Picks the price step for the raw result. For 43.636 this is 0.05.
                            double reference = getStockSectionValue(fXdXrReferencePrice);

                            // Snaps to the nearest step: 43.636 / 0.05 = 872.7, rounded half up to
                            // 873, and 873 × 0.05 = 43.65. The division and multiplication go
                            // through Arith.
                            reference = Arith.mul(roundHalfValue(
                                    Arith.div(fXdXrReferencePrice, reference)), reference);

                            // A long double string, such as one with a binary rounding tail,
                            // shrinks the text to 12 so it still fits.
                            if (String.valueOf(reference).length() > 14) {
                                mXdXrReferencePrice.setTextSize(12.0f);
                            }

                            // Shows at most two decimals, for example "43.65". The TextWatcher
                            // copies this into sXdXrReferencePrice.
                            mXdXrReferencePrice.setText(numberFormaterForDouble(
                                    reference, null));
                        } catch (ArithmeticException e) {
                            // Used when rounding overflows a long. Any other exception shows the
                            // generic error text with its message appended.
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_CALCULATING_ERROR"));

                        } catch (Exception e) {
                            showAlertDialog(messageProperties.getProperty("FINANCE_TOOL_ERROR") +
                                    e.getMessage());
                        }
                    }
                });

                views.add(layout);

            } else {
                View layout2 = inflater.inflate(
                        R.layout.tab_calculating_tabcontent2_v3, null);
                ListView resultlistView = (ListView) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_listview);
                // No dividers and a zero cache hint. With a divider height of 0, the height helper
                // adds nothing for dividers.
                resultlistView.setCacheColorHint(0);
                resultlistView.setDivider(null);
                resultlistView.setDividerHeight(0);
                // Starts with no data. Rows come from setResultData after a calculation or in
                // onResume.
                adapter = new ProfitLoffResultItemAdapter(
                        activity.getApplicationContext(), null);
                resultlistView.setAdapter(adapter);
                // Measured while the adapter has no results, so this sets the list height for the
                // empty adapter.
                setListViewHeightBasedOnChildren(resultlistView);

                //----------------------------------------------------------------------------
                // 原始買入均價﹙NT﹚
                ((TextView) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_average_price_title))
                        .setText(messageProperties
                                .getProperty("FINANCE_TOOL_BUY_AVG_PRICE_TITLE", ""));
                mAvgStockBuyPrice = (DratetoEditText) (layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_average_price));
                mAvgStockBuyPrice.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mAvgStockBuyPrice.setTextColor(SkinUtility.getColor(SkinKey.A04));

                // 買入股數
                ((TextView) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_stock_amount_title))
                        .setText(messageProperties
                                .getProperty("FINANCE_TOOL_BUY_COUNT_TITLE", ""));
                mBuyStockAmount = (DratetoEditText) (layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_buy_stock_amount));
                mBuyStockAmount.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mBuyStockAmount.setTextColor(SkinUtility.getColor(SkinKey.A04));

                // 出售均價﹙NT﹚
                ((TextView) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_sell_average_price_title))
                        .setText(messageProperties
                                .getProperty("FINANCE_TOOL_SELL_AVG_PRICE_TITLE", ""));
                mAvgSellStockPrice = (DratetoEditText) (layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_sell_average_price));
                mAvgSellStockPrice.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mAvgSellStockPrice.setTextColor(SkinUtility.getColor(SkinKey.A04));

                // 股票股利﹙NT﹚
                ((TextView) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_stock_dividends_title))
                        .setText(messageProperties
                                .getProperty("STOCK_GU_LI", ""));
                mPLStockDividend = (DratetoEditText) (layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_stock_dividends));
                mPLStockDividend.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mPLStockDividend.setTextColor(SkinUtility.getColor(SkinKey.A04));

                // 現金股利﹙NT﹚
                ((TextView) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_cash_dividends_title))
                        .setText(messageProperties
                                .getProperty("STOCK_CASH_GU_LI", ""));
                mPLCashDividend = (DratetoEditText) (layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_cash_dividends));
                mPLCashDividend.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
                mPLCashDividend.setTextColor(SkinUtility.getColor(SkinKey.A04));

                // Restores the profit/loss inputs from the mirrors. As on the first page, this
                // happens before the watchers are attached.
                mAvgStockBuyPrice.setText(sAvgStockBuyPrice);
                mBuyStockAmount.setText(sBuyStockAmount);
                mAvgSellStockPrice.setText(sAvgSellStockPrice);
                mPLStockDividend.setText(sPLStockDividend);
                mPLCashDividend.setText(sPLCashDividend);

                //計算
                mPLCalculatingButton = (Button) layout2
                        .findViewById(R.id.androidcht_ui_calculating_tabcontent2_calculating);
                mPLCalculatingButton.setText(messageProperties
                        .getProperty("FINANCE_TOOL_CALCULATING_BUTTON", ""));
                mPLCalculatingButton.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, 40);
                mPLCalculatingButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));

                mPLCalculatingButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The handler first empties the adapter and starts a new results list. A
                        // failed check below leaves the list blank and an empty, non-null results
                        // list to save.
                        Utility.hiddenKeyboard(activity, view);

                        adapter.setResultData(null);
                        results = new ArrayList< CharSequence >();

                        String avgStockBuyPrice =
                                mAvgStockBuyPrice.getText().toString().trim();
                        // Each input is trimmed and given the leading-point fix before any check
                        // runs.
                        avgStockBuyPrice = convertMoneyFormat(avgStockBuyPrice);
                        String buyStockAmount =
                                mBuyStockAmount.getText().toString().trim();
                        buyStockAmount = convertMoneyFormat(buyStockAmount);
                        String avgSellStockPrice =
                                mAvgSellStockPrice.getText().toString().trim();
                        avgSellStockPrice = convertMoneyFormat(avgSellStockPrice);
                        String plStockDividend =
                                mPLStockDividend.getText().toString().trim();
                        plStockDividend = convertMoneyFormat(plStockDividend);
                        String plCashDividend =
                                mPLCashDividend.getText().toString().trim();
                        plCashDividend = convertMoneyFormat(plCashDividend);

                        // The buy price, share count and sell price are required, and they are
                        // checked in that order before any format check.
                        if (avgStockBuyPrice.equals("")) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_BUY_AVG_PRICE"));
                            return;
                        }

                        if (buyStockAmount.equals("")) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_BUY_COUNT"));
                            return;
                        }

                        if (avgSellStockPrice.equals("")) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_SELL_AVG_PRICE"));
                            return;
                        }

                        // The average buy price must be a valid number greater than zero.
                        if (!moneyVerification(avgStockBuyPrice)
                                || (Double.parseDouble(avgStockBuyPrice) <= 0)) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_BUY_AVG_ERROE"));
                            return;
                        }
                        // The share count must be valid, positive and contain no decimal point, so
                        // "1000.0" is refused even though it parses as a whole number.
                        if (!moneyVerification(buyStockAmount)
                                || (Double.parseDouble(buyStockAmount) <= 0)
                                || (buyStockAmount.indexOf(".") >= 0)) {

                            // 買入股數必須為正整數
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_BUY_ERROR"));
                            return;
                        }

                        // The average sell price must be a valid number greater than zero.
                        if (!moneyVerification(avgSellStockPrice)
                                || (Double.parseDouble(avgSellStockPrice) <= 0)) {
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_SELL_AVG_ERROR"));
                            return;
                        }

                        // The stock dividend is optional; when given it must be valid and at least
                        // 0.
                        if (!plStockDividend.equals("")) {
                            if (!moneyVerification(plStockDividend)
                                    || (Double.parseDouble(plStockDividend) < 0)) {

                                showAlertDialog(messageProperties
                                        .getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
                                return;
                            }
                        }

                        // The cash dividend is optional; when given it must be valid, at least 0
                        // and no larger than the average buy price.
                        if (!plCashDividend.equals("")) {
                            if (!moneyVerification(plCashDividend)
                                    || (Double.parseDouble(plCashDividend) < 0)
                                    || (Double.parseDouble(plCashDividend) > (Double
                                            .parseDouble(avgStockBuyPrice)))) {

                                showAlertDialog(messageProperties
                                        .getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
                                return;
                            }
                        }

                        //開始計算
                        try {

                            // Empty optional dividends count as 0. Every value below is rounded
                            // half up through BigDecimal.
                            double fAvgStockBuyPrice = Double
                                    .valueOf(avgStockBuyPrice);
                            double fBuyStockAmount = Double
                                    .valueOf(buyStockAmount);
                            double fPLStockDividend = plStockDividend.equals("") ? 0
                                    : Double.valueOf(plStockDividend);
                            double fPLCashDividend = plCashDividend.equals("") ? 0
                                    : Double.valueOf(plCashDividend);
                            double fAvgSellStockPrice = Double
                                    .valueOf(avgSellStockPrice);

                            //買入總價
                            long buyTotalPrice = roundHalfValue(fAvgStockBuyPrice *
                                    fBuyStockAmount * 1.001425);
                            // The buy total above is price × shares × 1.001425, rounded to a whole
                            // number. For example, 50 × 1000 × 1.001425 = 50071.25 → 50071. It is
                            // the first result row.
                            results.add(String.valueOf(buyTotalPrice));

                            //總買股數
                            long buyTotalStockAmount = roundHalfValue(
                                    Arith.mul(Double.valueOf(buyStockAmount), (1d + (fPLStockDividend / 10.0))));
                            // Total shares = shares × (1 + stock dividend / 10), rounded. For
                            // example, 1000 × 1.1 = 1100.
                            results.add(String.valueOf(buyTotalStockAmount));

                            //損益兩平價
                            double fBreakEvenPrice = roundHalfValue(
                                    (fAvgStockBuyPrice - fPLCashDividend) / (1d + (fPLStockDividend / 10.0)), 2);
                            // Break-even = (buy price − cash dividend) / (1 + stock dividend /
                            // 10), rounded to two decimals. For example, (50 − 2) / 1.1 = 43.636 →
                            // 43.64. String.valueOf may print it with one decimal, such as "43.6".
                            results.add(String.valueOf(fBreakEvenPrice));

                            //賣出所得
                            long sellTotalPrice = roundHalfValue(fAvgSellStockPrice
                                    * buyTotalStockAmount * 0.995575);
                            // Sale proceeds = sell price × total shares × 0.995575, which takes
                            // 0.4425% off, rounded. For example, 45 × 1100 × 0.995575 = 49280.96 →
                            // 49281.
                            results.add(String.valueOf(sellTotalPrice));

                            //現金股利總額
                            long cashTotalPrice =
                                    roundHalfValue(fBuyStockAmount * fPLCashDividend);
                            // The cash dividend total uses the original share count, not the
                            // enlarged one. For example, 1000 × 2 = 2000.
                            results.add(String.valueOf(cashTotalPrice));

                            // 總損益
                            results.add(numberFormaterForDouble(
                                    sellTotalPrice + cashTotalPrice - buyTotalPrice,
                                    null));

                            // Hands all six rows to the adapter in the order they were added, only
                            // after every step has succeeded.
                            adapter.setResultData(results);

                        } catch (ArithmeticException e) {
                            // Used when a rounded value overflows a long. Other exceptions show
                            // the generic error with its message.
                            showAlertDialog(messageProperties
                                    .getProperty("FINANCE_TOOL_CALCULATING_ERROR"));
                        } catch (Exception e) {
                            showAlertDialog(messageProperties.getProperty("FINANCE_TOOL_ERROR") +
                                    e.getMessage());
                        }

                    }
                });

                views.add(layout2);
            }
        }
        // The pager reads the same views and titles lists. It opens on recordSubTab, which
        // onCreate sets to 0.
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(recordSubTab);

        // Each watcher copies the field's current text into its String mirror on every change.
        // That way onSaveInstanceState has the latest input without reading the views.
        mLastClosingPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sLastClosingPrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mStockDividend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sStockDividend = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mCashDividend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sCashDividend = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // This watcher also fires when the Calculate handler clears or sets the result, so the
        // saved reference price matches what is shown.
        mXdXrReferencePrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sXdXrReferencePrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mAvgStockBuyPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sAvgStockBuyPrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mBuyStockAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sBuyStockAmount = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mAvgSellStockPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sAvgSellStockPrice = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mPLStockDividend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sPLStockDividend = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPLCashDividend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                sPLCashDividend = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The layout is built fresh on every view creation, so all field references point at the
        // newest views.
        return layout_2;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the last results to the adapter, including a restored list. results is null
        // until a calculation or restore.
        adapter.setResultData(results);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves the mirrors instead of reading the views, so this works even when a page view is
        // detached from the pager.
        outState.putString("LastClosingPrice", sLastClosingPrice);
        outState.putString("StockDividend", sStockDividend);
        outState.putString("CashDividend", sCashDividend);
        outState.putString("XdXrReferencePrice", sXdXrReferencePrice);
        outState.putString("AvgStockBuyPrice", sAvgStockBuyPrice);
        outState.putString("BuyStockAmount", sBuyStockAmount);
        outState.putString("AvgSellStockPrice", sAvgSellStockPrice);
        outState.putString("PLStockDividend", sPLStockDividend);
        outState.putString("PLCashDividend", sPLCashDividend);
        // Saves the result list as it stands: null before any calculation, empty after a failed
        // one, or six rows.
        outState.putCharSequenceArrayList("results", results);
    }
}
