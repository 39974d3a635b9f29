/*
 * Shows a list of service menu items and carries out the action chosen for each tapped item. The
 * list comes from comma-separated names, codes and optional types in the fragment arguments. A tap
 * is routed by the item's type code through dispatchEventType, or, when there are no types,
 * through the mutable functionCode via performItemAction. Actions include opening a deeper copy of
 * the menu (openSecAreaMenu builds the next level from configProperties), web pages, account
 * detail screens, branch maps, other apps and external URLs, several of them behind a charge
 * prompt from TeleCharge. functionCode is shared state: it is read from the arguments, overwritten
 * by resolveTitle and dispatchEventType, and read by doActionByFunction and CheckRule.
 */
package com.drateto.trade.secarea;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.drateto.loginflow.TeleCharge;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.MD5;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Subclasses supply the web page launcher for types 13, 19 and 23, and the per-row icons. They may
 * override the title, adapter, skip hooks and the city-catalog flag.
 */
public abstract class SecuritiesClub extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds one of the FUNCTION_EVENT_* values or an empty string. It decides what untyped items
     * do and which branch CheckRule takes after a charge prompt.
     */
    protected String functionCode;
    /**
     * menuNames, menuCodes and menuTypes are parallel arrays indexed by list position, each split
     * on commas. For example, "A,B" becomes {"A","B"}. A missing name or code argument splits ""
     * into a single empty entry, so the list then shows one blank row.
     */
    protected String[] menuNames;
    protected String[] menuCodes;
    protected String[] menuTypes;
    /**
     * 0 (CONFIG_MENU_MAIN) is the top menu, and each nested menu opened by openSecAreaMenu gets
     * the parent's level plus one.
     */
    protected int menuLevel;

    String title;

    View rootView;

    /**
     * Set to the tapped position and reset to -1 in onStart.
     */
    int selectedIndex;
    Button backButton;

    /**
     * Together with the "_Code", "_Type" and "_Name" suffixes that openSecAreaMenu appends,
     * "SEC_AREA" yields these three keys, so a menu opened with item "SEC_AREA" reads exactly
     * these config entries.
     */
    public static final String KEY_MAINMENU_CODE = "SEC_AREA_Code";
    public static final String KEY_MAINMENU_TYPE = "SEC_AREA_Type";
    public static final String KEY_MAINMENU_NAME = "SEC_AREA_Name";

    /**
     * These are keys of the argument bundle that openSecAreaMenu writes for a child menu and
     * onAttach reads back.
     */
    public static final String CONFIG_FUNC_CODE = "functionCode";
    public static final String CONFIG_TITLE_TEXT = "titleText";
    public static final int CONFIG_MENU_MAIN = 0;
    public static final String CONFIG_MENU_NAME = "MenuName";
    public static final String CONFIG_MENU_CODE = "MenuCode";
    public static final String CONFIG_MENU_TYPE = "MenuType";
    public static final String CONFIG_MENU_LEVEL = "MenuLevel";

    /**
     * These are the values functionCode can take. SecArea is also the event name openSecAreaMenu
     * sends to open a nested menu.
     */
    public static final String FUNCTION_EVENT_SECAREA = "SecArea";
    public static final String FUNCTION_EVENT_SECMAP = "SecMap";
    public static final String FUNCTION_EVENT_OPEN_URL_BROWSER = "OpenUrlBrowser";
    public static final String FUNCTION_EVENT_NEWNEWS = "NewNews";

    /**
     * Called for item types 13, 19 and 23, with the type code passed through as the third argument
     * so the implementation can tell them apart.
     */
    public abstract void startSecuritiesClubWebPage(String url, String title, String type);

    /**
     * 顯示分公司地圖時，是否強制選擇所在的縣市
     */
    public boolean showCityCatalogBeforeMapDisplay() {
        // The returned value becomes the isClass flag sent with the BranchMapList event in
        // doBranchMap.
        return true;
    }

    /**
     * 取得服務項目(Menu item)的小圖示
     */
    public abstract Drawable getMenuItemImageDrawable(int index);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a level argument, the fragment acts as the main menu.
        menuLevel = fragmentArgs.getInt(CONFIG_MENU_LEVEL, CONFIG_MENU_MAIN);
        // Types are optional, and a null here makes every tap go through performItemAction instead
        // of dispatchEventType.
        menuTypes = (fragmentArgs.getString(CONFIG_MENU_TYPE) == null) ? null : fragmentArgs.getString(CONFIG_MENU_TYPE).split(",");
        menuNames = fragmentArgs.getString(CONFIG_MENU_NAME, "").split(",");
        menuCodes = fragmentArgs.getString(CONFIG_MENU_CODE, "").split(",");
        // Defaults to empty, which matches none of the FUNCTION_EVENT_* values.
        functionCode = fragmentArgs.getString(CONFIG_FUNC_CODE, "");
        // Must run after menuLevel and functionCode are read, because at the main level
        // resolveTitle replaces functionCode with SecArea.
        title = resolveTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns the bottom menu on each time the view is built.
        function.setBottomMenuEnable(true);
        rootView = inflater.inflate(R.layout.securities_club_menu_list, container, false);
        ListView menuListView = (ListView) rootView.findViewById(R.id.securities_club_mainmenu_list);
        // createMenuAdapter is a hook, so subclasses can change how rows are shown; clicks still
        // go through onItemClick below.
        SecuritiesMenuItemAdapter mainMenuAdapter = createMenuAdapter();
        menuListView.setAdapter(mainMenuAdapter);
        menuListView.setOnItemClickListener(this);
        // The action bar is rebuilt with every view creation, which also resets backButton.
        setupActionBar(inflater, container);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // When menuTypes is present, it must have an entry for every position, since it is indexed
        // directly with the list position.
        String type = menuTypes == null || menuTypes.length <= 0 ? null : menuTypes[position];
        SecuritiesMenuItemAdapter mainMenuAdapter = (SecuritiesMenuItemAdapter) parent.getAdapter();
        Object itemObject = mainMenuAdapter.getItem(position);
        String itemName = mainMenuAdapter.getItemName(position);
        // The item object is the code string returned by the adapter's getItem.
        dispatchItemAction(position, (String) itemObject, itemName, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores functionCode from the arguments on each resume, replacing any value set by
        // resolveTitle or by an earlier dispatch.
        functionCode = fragmentArgs.getString(CONFIG_FUNC_CODE, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // -1 marks that no row has been tapped since the fragment started.
        selectedIndex = -1;
    }

    protected Drawable getNoticeIcon() {
        return null;
    }

    /**
     * Hook method to customize the behavior creating the item adapter for the
     * {@link ListView}.
     */
    protected SecuritiesMenuItemAdapter createMenuAdapter() {
        return new SecuritiesMenuItemAdapter(getActivity(), menuNames, menuCodes);
    }

    /**
     * Hook for subclasses to resolve and change the title of the menu.
     */
    protected String resolveTitle() {
        // At the main level, the title comes from a message keyed by the product id plus "_AREA".
        // For product id "X", that key is "X_AREA". When that key has no message, a generic club
        // title is used.
        ACCInfo info = ACCInfo.getInstance();
        String title = "";
        if (menuLevel == CONFIG_MENU_MAIN) {
            String areakey = info.getTPProdID() + "_AREA";
            if (ACCInfo.containMessageKey(areakey)) {
                title = ACCInfo.getMessage(areakey);
            } else {
                title = ACCInfo.getMessage("SECURITIES_CLUB_TITLE");
            }
            // The main menu always runs in SecArea mode, so untyped items at this level go to the
            // branch map when charged.
            functionCode = FUNCTION_EVENT_SECAREA;
        } else {
            // Nested menus take the title their parent passed. If it is absent, the literal
            // default string is shown.
            title = fragmentArgs.getString(CONFIG_TITLE_TEXT, "CONFIG_TITLE_TEXT");
        }
        return title;
    }

    /**
     * Hook that lets subclasses block an untyped item; the base class never skips.
     */
    boolean shouldSkipItem(int position) {
        return false;
    }

    /**
     * Hook that lets subclasses block a type code before any action; the base class never skips.
     */
    protected boolean shouldSkipEvent(String eventID) {
        return false;
    }

    View setupActionBar(LayoutInflater inflater, ViewGroup container) {
        // Replaces the standard bar with a custom view that has a back button on the left, a
        // hidden right button and a white title text.
        ActionBar ab = getActionBarSafe();
        ab.setDisplayShowCustomEnabled(true);
        ab.show();
        ab.setDisplayShowHomeEnabled(false);
        ab.setBackgroundDrawable(null);
        ab.setDisplayShowTitleEnabled(false);
        View view = inflater.inflate(R.layout.trade_actionbar_normal, container, false);
        // Views in the custom layout are found by tag, not by id.
        backButton = (Button) view.findViewWithTag("BtnLeft");
        backButton.setText(messageProperties.getProperty("BACK", ""));
        // The old display mode gives the back button a transparent selector background.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            backButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                goBack();
            }
        });
        ((Button) view.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewWithTag("Text")).setTextColor(Color.WHITE);
        // The inflated view is both installed and returned, so callers can reach its title text.
        ab.setCustomView(view);
        return view;
    }

    void performItemAction(int position) {
        // Untyped items act only when functionCode is NewNews, OpenUrlBrowser or SecMap. With
        // SecArea or an empty code, nothing happens.
        if (shouldSkipItem(position)) {
            return;
        }
        doActionByFunction(position);
    }

    private void doActionByFunction(int position) {
        if (functionCode.equals(FUNCTION_EVENT_NEWNEWS)) {
            runItemWithCharge(position);
        } else if (functionCode.equals(FUNCTION_EVENT_OPEN_URL_BROWSER)) {
            runItemWithCharge(position);
        } else if (functionCode.equals(FUNCTION_EVENT_SECMAP)) {
            ACCInfo info = ACCInfo.getInstance();
            // In SecMap mode, the tapped code and name are stored in ACCInfo before the charged
            // action runs.
            info.setName(menuCodes[position], menuNames[position]);
            runItemWithCharge(position);
        }
    }

    private void goBack() {
        // With an empty back stack, there is no earlier menu level here, so the manager is asked
        // to return to the main menu. Otherwise the previous level is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventToManager("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    protected void dispatchItemAction(int position, String itemCode, String itemName, String itemType) {
        // A non-empty type always wins. Only items without a type fall back to the
        // functionCode-based route.
        if (!TextUtils.isEmpty(itemType)) {
            dispatchEventType(itemType, position);
        } else {
            performItemAction(position);
        }
    }

    protected void dispatchEventType(String eventID, int position) {
        if (shouldSkipEvent(eventID)) {
            return;
        }

        // The code column holds different things per type: a URL, a config key prefix, a package
        // name or a parameter.
        String title = menuNames[position];
        String codeUrl = menuCodes[position];

        // Types 1 and 3 run through the charge prompt. Type 3 also reaches showmap, where it adds
        // the location prompt.
        if (eventID.equals("1")) {
            runItemWithCharge(position);
        } else if (eventID.equals("2")) {
            // functionCode is set before openSecAreaMenu because the child menu inherits it
            // through CONFIG_FUNC_CODE.
            functionCode = FUNCTION_EVENT_SECMAP;
            openSecAreaMenu(menuCodes[position], menuNames[position], menuLevel + 1);
        } else if (eventID.equals("3")) {
            runItemWithCharge(position);
        } else if (eventID.equals("8")) {
            // type 8 has no action
        } else if (eventID.equals("9")) {
            functionCode = FUNCTION_EVENT_NEWNEWS;
            openSecAreaMenu(codeUrl, title, menuLevel + 1);
        } else if (eventID.equals("10")) {
            functionCode = FUNCTION_EVENT_OPEN_URL_BROWSER;
            openSecAreaMenu(codeUrl, title, menuLevel + 1);
        } else if (eventID.equals("11")) {
            // Types 11, 15, 17, 24 and 26 open account detail screens with fixed function numbers.
            // A TradeFunction activity forwards itself; any other activity must implement
            // IFunction for the helper.
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100163, "@AGREESIGN");
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100163, "@AGREESIGN");
            }
        } else if (eventID.equals("12") || eventID.equals("App")) {
            // For these types, codeUrl is a package name, and the switch is confirmed first.
            confirmSwitchApp(title, codeUrl);
        } else if (eventID.equals("13")
                || eventID.equals("19")
                || eventID.equals("23")) {
            startSecuritiesClubWebPage(codeUrl, title, eventID);
        } else if (eventID.equals("14")) {
            // The token is MD5(MD5(fixed input) + date), where the date is formatted as eight
            // digits yyyyMMdd in the default time zone. A0 carries the token and A1 carries the
            // date, so the server can check it for the same day.
            Date dt = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String strDate = sdf.format(dt);

            // method POST
            MD5 poj_md5 = new MD5();
            String md5Input = "RESEARCH_KEY_PLACEHOLDER";
            md5Input = poj_md5.getMD5ofStr(md5Input) + strDate;
            md5Input = poj_md5.getMD5ofStr(md5Input);

            String postData = "A0=" + md5Input + "&A1=" + strDate;

            // The same bundle goes both to the manager as ShowWebUrl2 and to doFunctionEvent, with
            // a flag asking for a POST of postData.
            Bundle bundle = new Bundle();
            bundle.putString("webviewtitle", title);
            bundle.putString("webviewrul", codeUrl);
            bundle.putBoolean("UsePostMethod", true);
            bundle.putString("postData", postData);
            sendEventToManager("ShowWebUrl2", bundle);
            function.doFunctionEvent(bundle);
        } else if (eventID.equals("15")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100179, null);
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100179, null);
            }
        } else if (eventID.equals("16")) {
            // Passes the current mapped user's info as a parcelable to the PersonalInfo event.
            UserInfo userinfo = UserGroup.getInstance().getMapUserInfo();
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "PersonalInfo");
            Bundle b = new Bundle();
            b.putParcelable("parcelableUserInfo", userinfo);
            bundle.putBundle("Config", b);
            function.doFunctionEvent(bundle);
        } else if (eventID.equals("17")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100187, "@W3116");
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100187, "@W3116");
            }
        } else if (eventID.equals("18")) {
            // The code is used as a config key suffix. Code "X" makes openSecAreaMenu read
            // "SEC_AREA_X_Code", "SEC_AREA_X_Name" and "SEC_AREA_X_Type".
            openSecAreaMenu("SEC_AREA_" + codeUrl, title, menuLevel + 1);
        } else if (eventID.equals("20")) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDog");
            Bundle b = new Bundle();
            b.putString("Title", title);
            b.putString("Code", codeUrl);
            bundle.putBundle("Config", b);
            function.doFunctionEvent(bundle);
        } else if (eventID.equals("Url")) {
            openUrlWithCharge(codeUrl);
        } else if (eventID.equals("24")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100179, codeUrl);
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100179, codeUrl);
            }
        } else if (eventID.equals("25")) {
            // This writes into this fragment's own argument bundle and passes it as the Config.
            // The code maps through config properties only when the key exists; otherwise any
            // earlier "code" value stays.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "DratetoChannel");
            Properties config = CommonUtility.getConfigProperties(activity);
            if (config.containsKey(codeUrl)) {
                fragmentArgs.putString("code", config.getProperty(codeUrl, ""));
            }
            fragmentArgs.putString("name", title);
            bundle.putBundle("Config", fragmentArgs);
            function.doFunctionEvent(bundle);
        } else if (eventID.equals("26")) {
            if (activity instanceof TradeFunction) {
                ((TradeFunction) activity).forwardAccountDetail("SECURITIES_CLUB", 100260, codeUrl);
            } else {
                AccountDetailHelper.create((IFunction) activity).forward(100260, codeUrl);
            }
        }
    }

    /**
     * itemType is "" when there are no types. CheckRule then treats the item as untyped, so
     * showmap skips the location prompt.
     */
    protected void runItemWithCharge(final int position) {
        final String codeUrl = menuCodes[position];
        final String title = menuNames[position];
        final String itemType = menuTypes == null ? "" : menuTypes[position];

        // When charges must be announced, the action runs only from the dialog's positive button;
        // cancel or back just dismisses. Without the prompt, it runs at once.
        if (TeleCharge.isPromptCharge()) {
            ACCInfo info = ACCInfo.getInstance();
            Properties messageProperty = CommonUtility.getMessageProperties(getActivity());
            Drawable noticeIcon = getNoticeIcon();
            String messageTitle = ACCInfo.getMessage("MSG_NOTIFICATION");
            String messageIntro = ACCInfo.getMessage("TO_SAY_CHARGE");
            String positiveLable = messageProperty.getProperty("OK", "確定");
            String negativeLable = messageProperty.getProperty("CANCEL", "取消");

            Dialog ad = DialogUtility.showTwoButtonAlertDialog(
                    getActivity(),
                    messageTitle,
                    messageIntro,
                    positiveLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckRule(codeUrl, title, itemType, position);
                        }
                    },
                    negativeLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

            ad.show();
        } else {
            CheckRule(codeUrl, title, itemType, position);
        }
    }

    private void CheckRule(String codeUrl, String title, String itemType, int position) {
        // SecArea, SecMap and any unknown code all lead to showmap. Only OpenUrlBrowser and
        // NewNews open links.
        if (functionCode.equals(FUNCTION_EVENT_SECAREA) || functionCode.equals(FUNCTION_EVENT_SECMAP)) {
            showmap(codeUrl, title, itemType, position);
        } else if (functionCode.equals(FUNCTION_EVENT_OPEN_URL_BROWSER)) {
            OpenUrl(codeUrl);
        } else if (functionCode.equals(FUNCTION_EVENT_NEWNEWS)) {
            showurl(codeUrl, title);
        } else {
            showmap(codeUrl, title, itemType, position);
        }
    }

    /**
     * Same charge gate as runItemWithCharge, but the confirmed action always opens strUrl in an
     * external viewer.
     */
    protected void openUrlWithCharge(final String strUrl) {

        if (TeleCharge.isPromptCharge()) {
            ACCInfo info = ACCInfo.getInstance();
            Properties messageProperty = CommonUtility.getMessageProperties(getActivity());
            Drawable noticeIcon = getNoticeIcon();
            String messageTitle = ACCInfo.getMessage("MSG_NOTIFICATION");
            String messageIntro = ACCInfo.getMessage("TO_SAY_CHARGE");
            String positiveLable = messageProperty.getProperty("OK", "確定");
            String negativeLable = messageProperty.getProperty("CANCEL", "取消");

            Dialog ad = DialogUtility.showTwoButtonAlertDialog(
                    getActivity(),
                    messageTitle,
                    messageIntro,
                    positiveLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OpenUrl(strUrl);
                        }
                    },
                    negativeLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

            ad.show();
        } else {
            OpenUrl(strUrl);
        }
    }

    protected void openSecAreaMenu(String item, String itemName, int level) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SecArea");
        Bundle config = new Bundle();
        // Looks up the child menu's lists under item plus a suffix. With item "SEC_AREA_X", the
        // keys are "SEC_AREA_X_Code", "SEC_AREA_X_Name" and "SEC_AREA_X_Type". Missing keys give
        // empty strings.
        String menuCode = configProperties.getProperty(item + "_Code", "");
        String menuName = configProperties.getProperty(item + "_Name", "");
        String menuType = configProperties.getProperty(item + "_Type", "");
        config.putString(CONFIG_MENU_CODE, menuCode);
        config.putString(CONFIG_MENU_NAME, menuName);
        // An empty type list is left out, so the child's menuTypes stays null and its taps use
        // functionCode.
        if (!TextUtils.isEmpty(menuType)) {
            config.putString(CONFIG_MENU_TYPE, menuType);
        }
        config.putString(CONFIG_FUNC_CODE, functionCode);
        item.equals("FBS_MAP");
        config.putString(CONFIG_TITLE_TEXT, itemName);
        // The level travels to the child, whose onAttach reads it back as menuLevel.
        config.putInt(CONFIG_MENU_LEVEL, level);
        bundle.putBundle("Config", config);
        function.doFunctionEvent(bundle);
    }

    protected void confirmSwitchApp(String appName, final String packageName) {
        String message = "是否確定切換至".concat(appName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("切換確認");
        builder.setMessage(message);
        // The dialog can close only through its buttons. The negative button has no action beyond
        // closing it.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // If the package has a launch intent, the app starts with an APSOURCE extra. A
                    // null intent or ActivityNotFoundException falls through to the store page
                    // below.
                    Intent launchIntent = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        launchIntent.putExtra("APSOURCE", "cloud");
                        getActivity().startActivity(launchIntent);
                        return;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // app not launchable: open its store page instead
                String storeUrl = "https://play.google.com/store/apps/details?id=".concat(packageName);
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
            }
        });
        builder.show();
    }

    /**
     * Charge-gated entry to doBranchMap that takes its texts and alert icon from
     * messageProperties. It has no cancel listener, unlike the other prompts.
     */
    private void actionBranchMap(final String codeUrl, final String title, final boolean isClass) {

        if (TeleCharge.isPromptCharge()) {
            Dialog ad = DialogUtility.showTwoButtonAlertDialog(
                    activity,
                    android.R.drawable.ic_dialog_alert,
                    messageProperties.getProperty("MSG_NOTIFICATION"),
                    messageProperties.getProperty("TO_SAY_CHARGE"),
                    messageProperties.getProperty("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doBranchMap(codeUrl, title, isClass);
                        }
                    },
                    messageProperties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            ad.show();
        } else {
            doBranchMap(codeUrl, title, isClass);
        }
    }

    private void doBranchMap(final String codeUrl, String title, final boolean isClass) {
        // 開啟分公司地圖
        Bundle bundle = new Bundle();
        // Sends a BranchMapList event whose Config carries the code, name and isClass flag.
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "BranchMapList");

        Bundle config = new Bundle();
        config.putString("Code", codeUrl);
        config.putString("Name", title);
        config.putBoolean("isClass", isClass);

        bundle.putBundle("Config", config);
        function.doFunctionEvent(bundle);
    }


    private void showmap(String codeUrl, String title, String itemType, int position) {
        // Type 3 always asks for confirmation before showing the map, and it adds the charge
        // notice to that same dialog when TeleCharge requires one. Other types open the map
        // directly.
        if (!TextUtils.isEmpty(itemType) && itemType.equals("3")) {
            String messageIntro = "\"鄰近據點\"要使用你目前的位置";
            if (TeleCharge.isPromptCharge()) {
                ACCInfo info = ACCInfo.getInstance();
                messageIntro += "\n" + ACCInfo.getMessage("TO_SAY_CHARGE");
            }
            ACCInfo info = ACCInfo.getInstance();
            Properties messageProperty = CommonUtility.getMessageProperties(getActivity());
            Drawable noticeIcon = getNoticeIcon();
            String messageTitle = ACCInfo.getMessage("MSG_NOTIFICATION");
            String positiveLable = messageProperty.getProperty("OK", "確定");
            String negativeLable = messageProperty.getProperty("CANCEL", "取消");
            Dialog ad = DialogUtility.showTwoButtonAlertDialog(
                    getActivity(),
                    messageTitle,
                    messageIntro,
                    positiveLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is read when the user confirms, so an override in a
                            // subclass applies here too.
                            boolean isClass = showCityCatalogBeforeMapDisplay();
                            doBranchMap(codeUrl, title, isClass);
                        }
                    },
                    negativeLable,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

            ad.show();
        } else {
            boolean isClass = showCityCatalogBeforeMapDisplay();
            doBranchMap(codeUrl, title, isClass);
        }
    }

    private void OpenUrl(String codeUrl) {
        // Hands the string to any activity that can view the URI.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(codeUrl));
        getActivity().startActivity(it);
    }

    private void showurl(String url, String title) {
        // URLs containing "wtsgame" open externally with account query parameters. Any other URL
        // opens in the app's web view through the ShowWebUrl event.
        if (url.contains("wtsgame")) {
            String strUrl = TransSun(url);
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            getActivity().startActivity(it);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("webviewtitle", title);
            bundle.putString("webviewrul", url);
            sendEventToManager("ShowWebUrl", bundle);
            function.doFunctionEvent(bundle);
        }
    }

    private String TransSun(String url) {
        String ID = "";
        String R_TOTAL_ACCOUNT = "";
        String R_LOGIN_TRAN_CODE = "";
        // Outside trade mode, all three parameters stay empty, but their names are still appended.
        if (CommonInfo.isTrade) {
            UserGroup ug = UserGroup.getInstance();
            ID = ug.getMapUserInfo().getID();
            String sk = ug.getMapUserInfo().getKEY();
            // The decoded key must contain an underscore: "A_B" gives R_LOGIN_TRAN_CODE "A" and
            // R_TOTAL_ACCOUNT "B", and text after a second underscore is ignored.
            sk = URLDecoder.decode(sk);
            String[] s = sk.split("_");
            R_LOGIN_TRAN_CODE = s[0];
            R_TOTAL_ACCOUNT = s[1];
        }
        StringBuffer sb = new StringBuffer();
        // "?" is appended unconditionally, so the parameters form the whole query string.
        sb.append(url).append("?")
                .append("R_NationalID=")
                .append(ID).append("&")
                .append("R_LOGIN_TRAN_CODE=")
                .append(R_LOGIN_TRAN_CODE).append("&")
                .append("R_TOTAL_ACCOUNT=")
                .append(R_TOTAL_ACCOUNT);
        return sb.toString();
    }


    /**
     * Row count follows names, while getItem reads codes. codes must therefore be at least as long
     * as names.
     */
    class SecuritiesMenuItemAdapter extends BaseAdapter {

        Context context;
        String[] codes;
        String[] names;

        public SecuritiesMenuItemAdapter(Context context, String[] names, String[] codes) {
            this.context = context;
            this.names = names;
            this.codes = codes;
        }

        @Override
        public int getCount() {
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {
            return codes == null ? null : codes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getItemName(int position) {
            return names == null ? null : names[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call; convertView is not used.
            View view = inflater.inflate(android.R.layout.simple_list_item_1, null);

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            String itemName = getItemName(position);
            tv.setText(itemName);
            // The size is applied in pixels, since UICalculator already returns a pixel value.
            float textSize = UICalculator.getDimensionPixelSize(context, 20);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(Color.WHITE);

            final int paddingSize = 10;
            tv.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

            // The subclass icon, when non-null, is drawn to the left of the text at its intrinsic
            // size.
            Drawable img = getMenuItemImageDrawable(position);
            if (img != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }
            return view;
        }
    }
}
