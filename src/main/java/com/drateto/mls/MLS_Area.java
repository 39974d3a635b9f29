/*
 * Shows a grid menu whose titles and codes come from configuration properties, and maps each
 * tapped item to an action by its event code. onCreateView reads the header and column count,
 * loads the comma-separated title, code and, for the default menu, type lists, and wires
 * ItemAdapter and the click listener to the grid. Taps go to the inherited dispatchItemAction.
 * dispatchEventType turns an event code and position into a sub-menu, an account detail forward, a
 * web page or an EventManager bundle sent to the hosting activity. Because the menu lists are
 * parallel arrays, an item's title, code and type share one index.
 */
package com.drateto.mls;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.MD5;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.secarea.SecuritiesClub;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class MLS_Area extends SecuritiesClub {
    /**
     * Loaded in onAttach, so they are only usable after the fragment is attached.
     */
    protected Properties messageProperties2, configProperties2;
    private String[] menuTitles;
    /**
     * Number of grid columns. It falls back to 1 when the Cols argument is 0 or absent.
     */
    private int cols;
    private Bundle fromBundle;
    private View layout = null, actionbar = null;
    private IFunction function;
    private Activity activity;
    private String headerName;
    private Button back, btnRight;
    private TextView title;
    private ItemAdapter mAdapter;
    private GridView gridView;
    /**
     * Points at the same array as menuTitles and feeds ItemAdapter.
     */
    private String[] menuNames;
    /**
     * Looks up the tapped position in the parallel arrays. menuTypes may be null or empty, and
     * then the type passed on is null.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> aview, View view, int position, long id) {

            String menuType = (menuTypes!=null && menuTypes.length > 0) ? menuTypes[position] : null;
            String menuCode = menuCodes[position];
            String menuName = menuTitles[position];
            dispatchItemAction(position, menuCode, menuName, menuType);
        }
    };

    @Override
    protected void dispatchEventType(String event, int position) {
        // Events rejected by shouldSkipEvent do nothing.
        if(shouldSkipEvent(event)) return;
        String title = menuTitles[position];
        String code = menuCodes[position];

        // Events 1 and 3 take the same path through runItemWithCharge.
        if (event.equals("1")) {
            runItemWithCharge(position);
        } else if (event.equals("2")) {
            // functionCode is set before openSecAreaMenu, which opens the item one menu level
            // deeper.
            functionCode = "SecMap";
            openSecAreaMenu(menuCodes[position], menuTitles[position], menuLevel + 1);

        } else if (event.equals("3")) {
            runItemWithCharge(position);

        } else if (event.equals("8")) {

        } else if (event.equals("9")) {
            functionCode = "NewNews";
            openSecAreaMenu(code, title, menuLevel + 1);
        } else if (event.equals("10")) {
            functionCode = "OpenUrlBrowser";
            openSecAreaMenu(code, title, menuLevel + 1);
        } else if (event.equals("11")) {
            // Forwards to account detail page 100163 with "@AGREESIGN". A TradeFunction host is
            // called directly; any other host goes through AccountDetailHelper. Events 15, 17, 24
            // and 26 follow the same pattern with their own IDs and commands.
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100163, "@AGREESIGN");
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100163, "@AGREESIGN");
            }

        } else if (event.equals("12") || event.equals("App")) {
            // Events 12 and "App" ask for confirmation before switching app.
            confirmSwitchApp(title, code);

        } else if (event.equals("13") || event.equals("19") || event.equals("23")) { // Url
            startSecuritiesClubWebPage(code, title, event);

        } else if (event.equals("14")) {
            // Builds a token that changes daily: the MD5 of (the MD5 of a fixed string plus
            // today's yyyyMMdd date). The token is posted as A0 and the date as A1 to the URL held
            // in the item code.
            Date date = new Date();
            String dateComp = new SimpleDateFormat("yyyyMMdd").format(date);
            MD5 md5 = new MD5();
            String hashCode = md5.getMD5ofStr(md5.getMD5ofStr("RESEARCH_SECRET_PLACEHOLDER") + dateComp);
            String parm = "A0=" + hashCode + "&A1=" + dateComp;

            Bundle config = new Bundle();

            config.putString("webviewtitle", title);

            config.putString("webviewrul", code);

            config.putBoolean("UsePostMethod", true);
            config.putString("postData", parm);
            // The same bundle goes both to the manager and to the host's doFunctionEvent.
            sendEventToManager("ShowWebUrl2", config);
            function.doFunctionEvent(config);

        } else if (event.equals("15")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100179, null);
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100179, null);
            }

        } else if (event.equals("16")) {
            // Opens PersonalInfo for the account currently mapped in UserGroup.
            UserInfo selectedAccount = UserGroup.getInstance().getMapUserInfo();
            Bundle config = new Bundle();
            config.putString("FunctionType",
                    "EventManager");
            config.putString("FunctionEvent", "PersonalInfo");

            Bundle parameter = new Bundle();
            parameter.putParcelable("parcelableUserInfo", selectedAccount);
            config.putBundle("Config", parameter);

            function.doFunctionEvent(config);

        } else if (event.equals("17")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100187, "@W3116");
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100187, "@W3116");
            }

        } else if (event.equals("18")) {
            // Event 18 prefixes the code with "SEC_AREA_" before opening the sub-menu.
            code = "SEC_AREA_" + code;
            openSecAreaMenu(code, title, menuLevel + 1);

        } else if (event.equals("20")) {

            Bundle config = new Bundle();
            config.putString("FunctionType",
                    "EventManager");
            config.putString("FunctionEvent", "StockDog");

            Bundle parameter = new Bundle();
            parameter.putString("Title", title);
            parameter.putString("Code", code);
            config.putBundle("Config", parameter);

            function.doFunctionEvent(config);

        } else if (event.equals("Url")) { // Url
            openUrlWithCharge(code);

        } else if (event.equals("24")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100179, code);
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100179, code);
            }

        } else if (event.equals("25")) {
            // Event 25 branches by position. Positions 0 and 1 open MLS_Web with the position,
            // position 2 opens the code as a URL, and later positions open DratetoChannel with the
            // config value stored under the code. fragmentArgs is changed in place, so these keys
            // stay in the fragment's arguments.
            Properties config = CommonUtility.getConfigProperties(activity);
            if (position == 0 || position == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "MLS_Web");
                fragmentArgs.putString("Position", String.valueOf(position));
                bundle.putBundle("Config", fragmentArgs);
                function.doFunctionEvent(bundle);
            } else if (position == 2) {
                openUrlWithCharge(code);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "DratetoChannel");
                if (config.containsKey(code)) {
                    fragmentArgs.putString("code", config.getProperty(code, ""));
                }
                fragmentArgs.putString("name", title);
                bundle.putBundle("Config", fragmentArgs);
                function.doFunctionEvent(bundle);
            }
        } else if (event.equals("26")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100260, code);
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100260, code);
            }
        }
    }

    @Override
    public void startSecuritiesClubWebPage(String code, String title,
                                           String type) {
    }

    @Override
    public Drawable getMenuItemImageDrawable(int id) {
        return null;
    }

    /**
     * Renders each entry of menuNames as a centered black-on-grey text cell.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null menu list gives an empty grid instead of an error.
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int item) {
            return menuNames[item];
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled cell is reused; only a new cell is inflated.
                view = activity.getLayoutInflater().inflate(R.layout.mls_item_menu_common, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.item);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setGravity(Gravity.CENTER);
            // The text size is 20 scaled by the screen-width ratio and set in raw pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));
            tv.setText(menuNames[position]);
            tv.invalidate();

            return view;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity and both property sets are captured here, before onCreate and onCreateView
        // use them.
        this.activity = activity;
        this.messageProperties2 = CommonUtility.getMessageProperties(activity);
        this.configProperties2 = CommonUtility.getConfigProperties(activity);

        try {
            // A host that is not an IFunction leaves function null, because the ClassCastException
            // is caught.
            function = (IFunction) activity;
        } catch (Exception e) {
            function = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so an absent Cols also gives one column.
        fromBundle = getArguments();
        headerName = fromBundle.getString("HeaderName");
        if (fromBundle.getInt("Cols") != 0)
            cols = fromBundle.getInt("Cols");
        else
            cols = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read again here, and the header falls back to a fixed title when
        // HeaderName is absent.
        fromBundle = getArguments();
        headerName = fromBundle.getString("HeaderName") != null ? fromBundle.getString("HeaderName") : "線上開戶";
        if (fromBundle.getInt("Cols") != 0)
            cols = fromBundle.getInt("Cols");
        else
            cols = 1;
        layout = inflater.inflate(R.layout.fragment_menu_common, container, false);

        actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
        back = (Button) actionbar.findViewWithTag("BtnLeft");
        back.setText(messageProperties2.getProperty("BACK", ""));

        btnRight = (Button) actionbar.findViewWithTag("BtnRight");
        btnRight.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        title = (TextView) actionbar.findViewWithTag("Text");
        title.setTextColor(Color.WHITE);
        title.setText(headerName);

        getActionBarSafe().setDisplayShowCustomEnabled(true);
        getActionBarSafe().setDisplayShowHomeEnabled(false);
        getActionBarSafe().setBackgroundDrawable(null);
        getActionBarSafe().setCustomView(actionbar);


        // When MenuName equals this fixed title, the NEW_NEWS lists are used and menuTypes is left
        // as it was. Otherwise the SEC_AREA lists, types included, are used. For example, names
        // "A,B" and codes "1,2" give item B the code 2.
        if ("活動訊息".equals(fragmentArgs.getString("MenuName"))) {
            menuTitles = configProperties2.getProperty("NEW_NEWS_Name").split(",");
            menuCodes = configProperties2.getProperty("NEW_NEWS_Code").split(",");
        } else {
            menuTitles = configProperties2.getProperty("SEC_AREA_Name").split(",");
            menuCodes = configProperties2.getProperty("SEC_AREA_Code").split(",");
            menuTypes = configProperties2.getProperty("SEC_AREA_Type").split(",");
        }

        gridView = ((GridView) layout.findViewById(R.id.content));
        // The adapter and the click listener read the same titles, so cell text matches the
        // dispatched title.
        this.menuNames = menuTitles;
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setNumColumns(cols);
        gridView.setOnItemClickListener(ItemClickListener);
        return layout;
    }


}
