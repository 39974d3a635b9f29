/*
 * Shows a scrollable list of overseas markets passed in through the fragment arguments and opens
 * the finance list for the market the user taps. onCreate reads three parallel arrays (names,
 * values, markets) that are indexed by the same list position. It then points the shared
 * EOCatalogHelper singleton at a catalog file and restores the scroll position and list kind from
 * saved state. onCreateView builds the action bar and the list. A tap can pass through
 * quotation-permission checks before openFinanceList hands the row's market and name to the
 * "FinanceListManager" fragment. Subclasses can override isOsfQuotationAllowed, shouldBlockItem
 * and openFinanceList to change this flow.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EOCatalogHelper;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class OverSeaSubMenu extends BaseFragment{

    private final String TAG = "OverSeaSubMenu";
    private boolean DEBUG = false;
    /**
     * Shared catalog singleton whose current file is switched in onCreate, so every other holder
     * of the same instance sees that switch too.
     */
    private EOCatalogHelper helper;
    /**
     * True for the "PLIST" catalog and false for "ELIST"; it also decides whether a tap checks the
     * account's per-exchange quote permission.
     */
    private boolean isPlist;

    /**
     * Element i of each of these arrays describes row i of the list, so they are expected to share
     * a length; getCount goes by functionNames only.
     */
    protected String functionNames[];
    protected String functionValues[];
    protected String markets[];

    private View layout_2;

    private ItemAdapter adapter;
    private ListView listView;

    private View title;
    private View btnBack;

    /**
     * Index of the first visible row, updated by the scroll listener and written to saved state.
     */
    private int select;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functionNames = arguments.getStringArray("Name");
        functionValues = arguments.getStringArray("Value");
        markets = arguments.getStringArray("Market");
        isPlist = arguments.getBoolean("isPList", false);
        // On a fresh start the first row is used; on re-creation the saved row and list kind
        // replace the argument value read above.
        if(savedInstanceState == null){
            select = 0;
        }else{
            select = savedInstanceState.getInt("Select");
            isPlist = savedInstanceState.getBoolean("isPlist", false);
        }

        helper = EOCatalogHelper.getInstance();

        // The catalog file must be chosen before any tap, because findExchangeCode in the click
        // handler looks codes up in the current file.
        if(isPlist){
            helper.setCurrentEOFile("PLIST");
        }else{
            helper.setCurrentEOFile("ELIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bottomMenuHost.setBottomMenuEnable(true);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // Multi-window mode uses the v2 bar with a white two-line auto-sized title; other modes
        // use the simple bar with a localized back label and a centered title.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            btnBack = (Button) title.findViewById(R.id.left);
            btnBack.setBackgroundResource(R.drawable.btn_back_2);
            TextView tv = (TextView) title.findViewById(R.id.text);
            // The title gets the screen width minus three long action-bar buttons, e.g. 1080 px
            // wide with 200 px buttons leaves 1080 - 600 = 480 px.
            int actionBarStrWidth = (int) ((int) UICalculator.getWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_long_width)*3.0f);
            tv.setTextColor(Color.WHITE);
            tv.setLines(2);
            UICalculator.setAutoText(tv, arguments.getString("TitleName"), actionBarStrWidth,
                    UICalculator.getRatioWidth(activity, 18));
        }else{
            title = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            btnBack = title.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) btnBack).setText(
                    messageProperties.getProperty("BACK", ""));
            DratetoTextView tv = (DratetoTextView) title.findViewById(R.id.actionbar_title);
            tv.setTextSize(UICalculator.getRatioWidth(activity, 20));
            tv.setGravity(Gravity.CENTER);
            tv.setText(arguments.getString("TitleName"));
        }

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Only the custom view is shown, so the inflated title bar replaces the standard title and
        // home items.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar().setCustomView(title);



        layout_2 = inflater.inflate(R.layout.fragment_over_sea_submenu, container, false);

        listView = (ListView) layout_2.findViewById(R.id.listview);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(DEBUG){
                    Log.d(TAG, "ID=" + functionValues[position]);
                    Log.d(TAG, "Market=" + markets[position]);
                }

                boolean auth = isOsfQuotationAllowed();

                // with quotation permission enabled, the exchange may still be blocked for this user
                if(CommonInfo.enableOsfQuotationPermission && auth){
                    // The row's value is the key used to find the exchange code in the current
                    // catalog file.
                    String exchangeKey = functionValues[position];
                    String exchangeName = helper.findExchangeCode(exchangeKey);
                    // An early return leaves the tap with no effect and no message.
                    if(shouldBlockItem(helper, exchangeName, position)){
                        return;
                    }
                    // Only PLIST lists check the account's quote permission; the second argument
                    // says whether sub-accounts count as well.
                    if(isPlist && TradeImpl.account.hasOsfQuotePermission(exchangeName, CommonInfo.osfQuotationCheckIncludeSubAccount) == false){
                        return;
                    }
                }

                openFinanceList(position);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Tracks the first visible row on every scroll callback so onSaveInstanceState can
                // store it.
                select = firstVisibleItem;
            }
        });
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("Select", select);
        outState.putBoolean("isPlist", isPlist);
    }

    protected void openFinanceList(int position){
        Bundle dataSet = new Bundle();
        // The target fragment receives the row's market and name, with isOverSea set to mark an
        // overseas listing.
        dataSet.putString("MarketType", markets[position]);
        dataSet.putString("FunctionName", functionNames[position]);
        dataSet.putBoolean("isOverSea", true);
        openFragment("FinanceListManager", dataSet);
    }

    protected boolean isOsfQuotationAllowed(){
        // True whenever the permission feature is off; otherwise it follows
        // osfQCShowRestrictedExchange.
        boolean auth = !CommonInfo.enableOsfQuotationPermission || TradeImpl.other.osfQCShowRestrictedExchange();
        return auth;
    }

    /**
     * Returns false here, so no row is blocked unless a subclass overrides this hook.
     */
    protected boolean shouldBlockItem(EOCatalogHelper helper, String exchangeName, int position){
        return false;
    }

    private class ItemAdapter extends BaseAdapter{

        public ItemAdapter(){
            super();
        }

        @Override
        public int getCount() {
            // Null names give an empty list instead of an exception.
            return functionNames == null ? 0 : functionNames.length;
        }

        @Override
        public Object getItem(int position) {
            return functionNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given. Styling is reapplied every
            // time because a recycled row may still carry an earlier row's settings.
            if(convertView == null){
                convertView = activity.getLayoutInflater()
                        .inflate(R.layout.item_menu_common, parent, false);
            }
            DratetoTextView txv = (DratetoTextView) convertView.findViewById(R.id.item);
            // The row height is 36 screen-scaled units, and the text size comes from the shared
            // list_font_size resource.
            txv.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
            txv.setGravity(Gravity.CENTER);
            txv.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            txv.setTextColor(Color.BLACK);
            txv.setBackgroundColor(Color.LTGRAY);
            txv.setText(functionNames[position]);
            txv.invalidate();
            return convertView;
        }

    }
}
