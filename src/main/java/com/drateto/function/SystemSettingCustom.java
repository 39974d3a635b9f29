/*
 * Builds a settings screen as a vertical list of rows, one for each configured setting code, and
 * sends taps and switch changes on to preferences, dialogs or other screens. onCreate puts
 * together the parallel name and code lists from config properties and login state. onCreateView
 * inflates the action bar and calls createItem, which inflates one row per code and tags the row's
 * hint view and right-hand area with the number SystemSettingMode gives that code. Switch rows
 * save through saveStatus, and every row tap goes to the single onClick listener, which branches
 * on the row's code tag. Hint texts are posted as HANDLER_SET_HINT messages and applied later by
 * setHint, which finds the hint view by that numeric tag.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.network.ManualIPSettingDialog;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SystemSettingMode;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings fragment that uses inherited members such as activity, callback, configProperties,
 * messageProperties and fragmentConfig, none of which is declared in this class.
 */
public class SystemSettingCustom extends BaseFragment{

    private final String TAG = "SystemSettingCustom";
    private final boolean DEBUG = false;

    /** 關閉進度條 **/
    private final int HANDLER_PROGRESS_OFF = 1;
    /** 開啟進度條 **/
    private final int HANDLER_PROGRESS_ON = 2;
    /** handler子物件type，設置hint **/
    protected final int HANDLER_SET_HINT = 3;


    /**
     * Custom action bar view inflated in onCreateView; back, title and btnRight are looked up
     * inside it.
     */
    private View actionbar;
    /**
     * Root of the inflated fragment layout; onClick also uses it as the anchor for the order-setup
     * drop-down.
     */
    protected View rootView;
    /**
     * Container that createItem fills with one row per setting code; setHint searches it by tag,
     * so a row's hint can only be found once the row has been added here.
     */
    private LinearLayout main;

    /**
     * Left action bar button; both it and the hardware back key pop the fragment back stack.
     */
    private DratetoActionBarButton back;
    private DratetoTextView title;
    /**
     * Right action bar button; it is given no text or listener here and is only collected as the
     * third entry of tipsViewList.
     */
    private DratetoActionBarButton btnRight;

    /**
     * Created anew in each createItem call and read again by onClick for the CSTel default. It
     * maps a setting code to the number used in view tags and in hint messages, and supplies
     * default values.
     */
    private SystemSettingMode mode;

    /**
     * Charge-type labels from the CHARGE_TYPE property, split on commas. createItem indexes it
     * with a stored charge mode from 0 to 5, so it must hold six entries whenever mode 5 can be
     * stored.
     */
    private String[] mChargeType;


    /**
     * Text size of the row titles, read from an integer resource in loadRes and scaled with
     * UICalculator.getRatioWidth before use.
     */
    private int MAIN_TEXT_SIZE;
    /**
     * Text size of the hint line under each row title, read from an integer resource in loadRes.
     */
    private int HINT_TEXT_SIZE;
    private int COLOR_NEW_HINT;

    /**
     * Re-entry flag shared by the OrderTel and SaleTel input watchers. It is true only between a
     * filtered replacement being queued in onTextChanged and being applied in afterTextChanged, so
     * the change that the replacement itself causes is let through unfiltered.
     */
    private boolean setTeleEdit = false;
    /**
     * Filtered phone text computed for the OrderTel dialog and written back into its field in
     * afterTextChanged.
     */
    private String inputString1;
    /**
     * Filtered phone text computed for the SaleTel dialog, kept apart from inputString1 so the two
     * dialogs do not share a result.
     */
    private String inputString2;
    private int currentCommand = -999;

    /**
     * Maps each setting code to its display name. It is built in onCreate after every list change,
     * so each row's code has an entry; a code that appears twice keeps the later name. onClick
     * uses it for dialog titles and for the functionName passed to other screens.
     */
    private HashMap<String, String> hAppName = null;
    /**
     * Display names, parallel to appCode: entry i of each list belongs to the same row, so every
     * insertion must go into both lists at the same index.
     */
    private ArrayList<String> appName = new ArrayList<String>();
    private ArrayList<String> appCode = new ArrayList<String>();

    /**
     * Held in a field so that the item listener, created before the dialog exists, can dismiss the
     * dialog once a duration is chosen.
     */
    private SelectAccountsDialog mSelectAccountsDialog;

    /**
     * Wires the VARMODE switch to the LOGIN_VAR_CHECK phone preference, which holds "0" when the
     * switch is on and "1" when it is off. It also saves the switch state under statusKey and
     * posts the matching message text as the hint for mode number 34. The hint, rightImg and
     * modeRootView arguments are not used by this method.
     */
    protected void bindVarModeSwitch(TextView hint, ImageView rightImg, SwitchButton button, String statusKey, final Handler handler, final View modeRootView) {
        // Reads the stored check flag as raw bytes; a missing or empty value leaves phoneVarOff
        // null.
        byte[] temp = PhoneDatabaseUtil.getPreference(getActivity(),"LOGIN_VAR_CHECK");
        String phoneVarOff = null;

        if (temp != null && temp.length > 0)
            phoneVarOff = IOUtility.readString(temp);

        // The listener is attached before the switch gets its initial state, so the state written
        // below comes from the stored flag and not from a default.
        button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(boolean isON) {
                // Saves the switch under the row's own code through saveStatus, so both the
                // preference store and DBUtility get it, in addition to the LOGIN_VAR_CHECK flag
                // written below.
                saveStatus(statusKey, isON);
                String msg = "";
                if(isON) {
                    msg = TradeImpl.accInfo.getMessage("PHONE_VAR_ON");
                    // Turning the switch on stores "0", which the read below treats as not needing
                    // the check flag, and the switch shows on again the next time the screen is
                    // built.
                    PhoneDatabaseUtil.setPreference(getActivity(), "LOGIN_VAR_CHECK", "0".getBytes());
                }
                else {
                    msg = TradeImpl.accInfo.getMessage("PHONE_VAR_OFF");
                    PhoneDatabaseUtil.setPreference(getActivity(), "LOGIN_VAR_CHECK", "1".getBytes());
                }
                // The hint id 34 must be the number mode.getMODE gives the VARMODE code, because
                // setHint looks the hint view up by that number plus "hint".
                handler.sendMessage(handler.obtainMessage(HANDLER_SET_HINT, 34, -1, msg));
            }
        });

        // Only the exact string "1" turns the switch off. For example a stored "0", an empty value
        // or no value at all all give needVarCheck false, so the switch starts on.
        boolean needVarCheck = !TextUtils.isEmpty(phoneVarOff) && phoneVarOff.equals("1");

        if(!needVarCheck)
            button.switchON();
        else
            button.switchOFF();
    }

    /**
     * Opens the given address with an ACTION_VIEW intent started from the host activity; the
     * system chooses the app that handles it.
     */
    private void OpenUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the row lists in a fixed order: configured entries first, then the login page
        // entry, then the privacy entry, and finally an FBS entry put at the front. The order of
        // the lists is the order of the rows on screen.
        super.onCreate(savedInstanceState);

        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);

        // Names and codes come from two comma-separated properties paired by position. An empty
        // property still splits into one empty string, so an empty code list gives one row with an
        // empty code.
        String[] APP_SET_Name = configProperties.getProperty("APP_SET_Name", "").split(",");
        String[] APP_SET_Code = configProperties.getProperty("APP_SET_Code", "").split(",");
        // Iterates over the codes, so the name array must have at least as many entries as the
        // code array, or reading the name at the same index throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < APP_SET_Code.length; i++) {
            if (!APP_SET_Code[i].equals("FingerTouchAccount")) {
                appName.add(APP_SET_Name[i]);
                appCode.add(APP_SET_Code[i]);
            } else {
                // The fingerprint account row is kept only while the user is logged in, the device
                // supports fingerprints and at least one finger is registered; otherwise both its
                // name and code are dropped.
                if (TradeImpl.login.isLogin() && TradeImpl.other.isFingerprintSupport() && TradeImpl.other.hasRegisteredFinger()) {
                    appName.add(APP_SET_Name[i]);
                    appCode.add(APP_SET_Code[i]);
                }
            }
        }

        // A login page row is added only when the flow data holds a non-empty login web address;
        // onClick later reads the same address again when the row is tapped.
        String loginUrl = FlowManager.getInstance().getBackData().getLoginWebUrl();

        if (!TextUtils.isEmpty(loginUrl)) {
            appName.add(getMessageProperties(activity).getProperty("SYSTEM_SETTING_LOGIN_HTML", ""));
            appCode.add("LoginHtml");
        }

        // The privacy row is added for the telecom product only when the configured code list does
        // not already contain that text anywhere, so the row is not added a second time.
        if (CommonInfo.productType == CommonInfo.VERSION_TELECOM && !configProperties.getProperty("APP_SET_Code", "").contains("PrivacyPolicy")) {
            appName.add("隱私權條款");
            appCode.add(SharePreferenceKey.PRIVACYPOLICY);
        }

        // For the FBS product the theme row is inserted at index 0 of both lists, keeping names
        // and codes aligned and putting the row at the top of the screen.
        if (CommonInfo.prodID.equals("FBS")) {
            appName.add(0, "首頁樣式設定");
            appCode.add(0, "FBSChangeTheme");
        }

        int itemSize = appName.size();
        String professionEdition[] = new String[itemSize];
        String profession[] = new String[itemSize];

        // Rebuilt from the final lists, so every row code, including the ones added above, has a
        // display name for onClick to look up.
        hAppName = new HashMap<String, String>();
        for (int i = 0; i < profession.length; i++) {
            professionEdition[i] = appName.get(i);
            profession[i] = appCode.get(i);
            hAppName.put(appCode.get(i), appName.get(i));
        }

        mChargeType = configProperties.getProperty("CHARGE_TYPE", "").split(",");

        // A new fragment instance starts at the top; onPause overwrites this with the real scroll
        // offset before onResume restores it.
        userScrollYPosition = 0;

        // Must run before onCreateView, because createItem reads MAIN_TEXT_SIZE and HINT_TEXT_SIZE
        // while it builds the rows.
        loadRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the action bar with back, title and right button, inflates the scrolling list
        // and fills it through createItem before returning the root view.
        callback.setBottomMenuEnable(true);
        actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        back.setText(getMessageProperties(activity).getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        btnRight = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_right);
        title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        // Title size is 20 scaled by UICalculator for the current screen width.
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(getMessageProperties(activity).getProperty("SYSTEM_SETTING_TITLE", ""));
        // The title gets a ManualIPSettingDialog as its long-click listener, so a long press on
        // the title opens that dialog.
        title.setOnLongClickListener(new ManualIPSettingDialog(activity));
        // DISPLAY_SHOW_CUSTOM alone clears the other display options, so only the inflated custom
        // view appears in the bar.
        getFragmentActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getFragmentActionBar().setCustomView(actionbar);

        rootView = inflater.inflate(R.layout.fragment_system_setting_custom, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        sv = (ObservableScrollView) rootView.findViewById(R.id.systemSettingScrollView);
        main = (LinearLayout) rootView.findViewById(R.id.systemSettingMain);
        main.setBackgroundColor(Color.BLACK);
        // Rows are created every time the view is created, so all hint and switch states are read
        // again from storage.
        createItem(inflater, container);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops this fragment and returns true so the key is consumed; all other keys
        // go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll offset so onResume can bring the list back to the same position when
        // the user returns.
        userScrollYPosition = sv.getScrollY();
    }

    /**
     * Scroll offset in pixels, reset to 0 in onCreate and updated in onPause.
     */
    private int userScrollYPosition;
    private ObservableScrollView sv;
    /** The views the screen's tips point at, in order: back, title, right button. */
    private ArrayList<View> tipsViewList;

    /**
     * Shows the screen's tips over tipsViewList. No tip content for any screen comes with the
     * app, so there is nothing to show.
     */
    private void checkTips(String tag) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // scrollToWhenAvailable is used because the list may not be laid out yet when onResume
        // runs.
        sv.scrollToWhenAvailable(userScrollYPosition);

        // Rebuilt on every resume so it holds the current action bar views at positions 0, 1 and
        // 2.
        tipsViewList = new ArrayList<View>();
        tipsViewList.add(0, back);
        tipsViewList.add(1, title);
        tipsViewList.add(2, btnRight);

        checkTips("SystemSettingCustom");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void createItem(final LayoutInflater inflater, ViewGroup container) {
        // Inflates one row for each entry of appCode. Switch codes get a SwitchButton on the
        // right; other codes get a hint text, a label or a more arrow. Every row is tagged with
        // its code and given the shared onClick listener.
        mode = new SystemSettingMode();

        int count = appName.size();
        for (int i = 0; i < count; i++) {
            String key = appCode.get(i);
            // keyValue is the number SystemSettingMode gives this code; it is used in the tags
            // "<n>hint" and "<n>rightLayout", and hint messages must carry the same number as
            // arg1.
            int keyValue = mode.getMODE(key);
            final View layout = inflater.inflate(R.layout.system_setting_custom_item, container, false);
            LinearLayout left = (LinearLayout) layout.findViewById(R.id.left);
            TextView item = (TextView) layout.findViewById(R.id.item);
            // The title may use three quarters of the screen width minus a scaled margin of 10;
            // for example on a 1080 px wide screen that is 810 px minus the margin.
            UICalculator.setAutoText(item, appName.get(i), (int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, MAIN_TEXT_SIZE, true), Color.WHITE);

            TextView hint = (TextView) layout.findViewById(R.id.hint);
            // Tagging both views with the code's number lets setHint and the show mode branches
            // find them later without keeping references.
            hint.setTag(keyValue + "hint");
            LinearLayout right = (LinearLayout) layout.findViewById(R.id.right);
            right.setTag(keyValue + "rightLayout");
            LinearLayout clickLayout = (LinearLayout) layout.findViewById(R.id.clickLayout);

            final ImageView newNote = (ImageView) layout.findViewById(R.id.new_note);

            // Codes that get a switch; VARMODE is matched ignoring case, every other code must
            // match exactly.
            if (key.equals("Screen") || key.equals("FinanceInOut") || key.equals("FinanceKBar") || key.equals("OfflinePushSetting") || key.equals("FlashingItemNameSetting") || key.equals("StockDescriptionTagSetting") || key.equals("CommunityShare") || key.equals("CloudListSetting") || key.equals("ScreenshotSetting") || key.equalsIgnoreCase("VARMODE") || key.equals("CloudFinanceListSort")) {
                SwitchButton button = new SwitchButton(activity);
                button.createLayout();
                button.setTag(keyValue + "switchButton");
                button.setGravity(Gravity.CENTER);
                // The default from SystemSettingMode is used only when no stored boolean exists; a
                // stored value overrides it.
                boolean isChecked = mode.getDefault_Bool(keyValue, activity);
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();

                // If reading the stored boolean throws, the default is written back so the next
                // read succeeds, and the default is shown.
                try {
                    isChecked = manager.getBoolean(key, isChecked);
                } catch (Exception e) {
                    manager.putBoolean(key, isChecked);
                }

                if (isChecked)
                    button.switchON();
                else
                    button.switchOFF();

                // The Screen switch shows one of two descriptions; hint id 7 must equal the number
                // mode.getMODE gives the Screen code.
                if (key.equals("Screen")) {
                    String hintText = "";
                    if (!manager.getBoolean("Screen", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("SCREEN_MODE_OFF", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("SCREEN_MODE_ON", "");
                    }
                    // Posting instead of calling setHint directly queues the hint until this pass
                    // finishes; by then the row has been added to main and findViewWithTag can
                    // reach it.
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 7;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                        @Override
                        public void onSwitchChanged(boolean isON) {
                            // Here key is "Screen", so both saveStatus calls write the same name;
                            // each call updates the preference store and DBUtility.
                            if (isON) {
                                saveStatus("Screen", true);
                                saveStatus(key, true);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 7;
                                msg.obj = getMessageProperties(activity).getProperty("SCREEN_MODE_ON", "");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("Screen", false);
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 7;
                                msg.obj = getMessageProperties(activity).getProperty("SCREEN_MODE_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("OfflinePushSetting")) {
                    // Offline push hint, id 3. These getProperty calls have no default, so a
                    // missing message gives null, and setHint treats null as empty and hides the
                    // hint.
                    String hintText = "";
                    if (manager.getBoolean("OfflinePushSetting", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_ON");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_OFF");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 3;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                saveStatus("OfflinePushSetting", true);
                                saveStatus(key, true);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 3;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_ON");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("OfflinePushSetting", false);
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 3;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_OFFLINE_PUSH_SETTING_OFF");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("FinanceInOut")) {
                    // In/out switch hint, id 10, chosen from the stored state or the mode default.
                    String hintText = "";
                    if (manager.getBoolean("FinanceInOut", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 10;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                saveStatus("FinanceInOut", true);
                                saveStatus(key, true);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 10;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("FinanceInOut", false);
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 10;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("FinanceKBar")) {
                    // K-bar switch hint, id 11, with the same on/off pattern as the rows above.
                    String hintText = "";
                    if (manager.getBoolean("FinanceKBar", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 11;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                saveStatus("FinanceKBar", true);
                                saveStatus(key, true);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 11;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("FinanceKBar", false);
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 11;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("CloudFinanceListSort")) {
                    // The initial state is read under the row's code, but the listener also writes
                    // CloudFinanceListSortEnable, so both names end up holding the same value.
                    // Hint id is 38.
                    String hintText = "";
                    if (manager.getBoolean("CloudFinanceListSort", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CLOUD_FINANCE_LIST_SORT_ON", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CLOUD_FINANCE_LIST_SORT_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 38;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                saveStatus("CloudFinanceListSortEnable", true);
                                saveStatus(key, true);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 38;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CLOUD_FINANCE_LIST_SORT_ON", "");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("CloudFinanceListSortEnable", false);
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 38;
                                msg.obj = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CLOUD_FINANCE_LIST_SORT_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("StockDescriptionTagSetting")) {
                    // Stock description tag hint, id 16. Turning this switch on needs a
                    // confirmation before anything is saved.
                    String hintText = "";
                    if (manager.getBoolean("StockDescriptionTagSetting", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 16;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                        @Override
                        public void onSwitchChanged(final boolean isON) {
                            if (isON) {
                                String contentMessage = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", "");
                                String confirmMessage = getMessageProperties(activity).getProperty("CONFIRM");
                                DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        saveStatus("StockDescriptionTagSetting", true);
                                        Message msg = Message.obtain();
                                        msg.what = HANDLER_SET_HINT;
                                        msg.arg1 = 16;
                                        msg.obj = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_ON", "");
                                        handler.sendMessage(msg);
                                    }

                                };
                                String cancelMessage = getMessageProperties(activity).getProperty("CANCEL");
                                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The switch already shows on at this point, so switchOFF
                                        // reverts the visible state to match the false value saved
                                        // next.
                                        button.switchOFF();
                                        saveStatus("StockDescriptionTagSetting", false);
                                        Message msg = Message.obtain();
                                        msg.what = HANDLER_SET_HINT;
                                        msg.arg1 = 16;
                                        msg.obj = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                        handler.sendMessage(msg);
                                    }
                                };
                                // Covers leaving the dialog with the back key or by touching
                                // outside; it does the same as the cancel button.
                                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        button.switchOFF();
                                        saveStatus("StockDescriptionTagSetting", false);
                                        Message msg = Message.obtain();
                                        msg.what = HANDLER_SET_HINT;
                                        msg.arg1 = 16;
                                        msg.obj = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                        handler.sendMessage(msg);
                                    }
                                };
                                DialogUtility.showTwoButtonAlertDialog(activity, contentMessage, confirmMessage, confirm, cancelMessage, cancel, cancelListener).show();
                            } else {
                                // Turning off saves at once with no dialog.
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 16;
                                msg.obj = getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_SETTING_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("CloudListSetting")) {
                    manager.getBoolean("CloudListSetting", mode.getDefault_Bool(keyValue, activity));

                    // One hint holds both the on and the off description, joined by a line break,
                    // so it does not depend on the state.
                    String hintText = "開啟，" + getMessageProperties(activity).getProperty("CLOUD_LIST_SETTING_ON", "") + "\r\n" + "關閉，" + getMessageProperties(activity).getProperty("CLOUD_LIST_SETTING_OFF", "");
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 30;
                    // arg2 of 2 makes setHint use a width 1.7 times the normal hint width so the
                    // two-line text fits.
                    msg.arg2 = 2;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                // Saves both CloudListEnable and the row's code, through the
                                // preference store and DBUtility.
                                saveStatus("CloudListEnable", true);
                                saveStatus(key, true);
                            } else {
                                saveStatus("CloudListEnable", false);
                                saveStatus(key, false);
                            }
                        }
                    });
                } else if (key.equals("FlashingItemNameSetting")) {
                    // Flashing item name hint, id 13, chosen from the stored state or the default.
                    String hintText = "";
                    if (!manager.getBoolean("FlashingItemNameSetting", mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 13;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                saveStatus("FlashingItemNameSetting", true);
                                saveStatus(key, true);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 13;
                                msg.obj = getMessageProperties(activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("FlashingItemNameSetting", false);
                                saveStatus(key, false);
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 13;
                                msg.obj = getMessageProperties(activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } else if (key.equals("CommunityShare")) {
                    // The share row shows the new-note badge, sized to a tenth of the screen
                    // width, and hides its hint, so the title gets a minimum height and vertical
                    // centring.
                    newNote.setVisibility(View.VISIBLE);
                    //todo 強制顯示標籤
                    newNote.setImageResource(R.drawable.ic_newnote);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newNote.getLayoutParams();
                    lp.width = (int) UICalculator.getWidth(activity) / 10;
                    newNote.setLayoutParams(lp);

                    hint.setVisibility(View.GONE);
                    item.setMinHeight((int)UICalculator.getRatioWidth(activity, 32));
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                        @Override
                        public void onSwitchChanged(boolean isON) {

                            // This listener writes only the COMMUNITY_SHARE preference, not
                            // DBUtility, and then asks the host to add or remove the share view.
                            SharePreferenceManager manager = new SharePreferenceManager(activity);
                            manager.loadPreference();

                            manager.putBoolean(SharePreferenceKey.COMMUNITY_SHARE, isON);
                            if (isON) {
                                callback.addShareView();
                            } else {
                                callback.removeShareView();
                            }
                        }
                    });

                } else if (key.equalsIgnoreCase("VARMODE")){
                    // The VARMODE row is wired in bindVarModeSwitch, which overrides the stored
                    // state with the LOGIN_VAR_CHECK flag.
                    bindVarModeSwitch(hint, newNote, button, key, handler, layout);
                } else if (key.equals("ScreenshotSetting")) {
                    // The initial hint reads SharePreferenceKey.SCREENSHOT, while the listener
                    // saves under screenshotOn and the row's code. Hint id is 36.
                    String hintText = "";
                    if (manager.getBoolean(SharePreferenceKey.SCREENSHOT, mode.getDefault_Bool(keyValue, activity))) {
                        hintText = getMessageProperties(activity).getProperty("SCREENSHOT_ON", "");
                    } else {
                        hintText = getMessageProperties(activity).getProperty("SCREENSHOT_OFF", "");
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 36;
                    msg.obj = hintText;
                    handler.sendMessage(msg);

                    button.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {

                        @Override
                        public void onSwitchChanged(boolean isON) {
                            if (isON) {
                                saveStatus("screenshotOn", true);
                                saveStatus(key, true);
                                // Clearing FLAG_SECURE on the activity window allows screenshots
                                // and screen recording of it; the off path sets the flag again
                                // through setFlags with the same mask.
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 36;
                                msg.obj = getMessageProperties(activity).getProperty("SCREENSHOT_ON", "");
                                handler.sendMessage(msg);
                            } else {
                                saveStatus("screenshotOn", false);
                                saveStatus(key, false);
                                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 36;
                                msg.obj = getMessageProperties(activity).getProperty("SCREENSHOT_OFF", "");
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
                // The switch fills the right-hand area of the row; it is added after its listener
                // and initial state are set.
                right.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            } else {
                // The skin row shows the badge and a hint naming the current skin type.
                if (key.equals("SkinSetting")) {
                    newNote.setVisibility(View.VISIBLE);
                    newNote.setImageResource(R.drawable.ic_newnote);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newNote.getLayoutParams();
                    lp.width = (int) UICalculator.getWidth(activity) / 10;
                    newNote.setLayoutParams(lp);

                    SharePreferenceManager manager = new SharePreferenceManager(activity);
                    manager.loadPreference();
                    int skinType;
                    // The stored type defaults to 0. If reading it throws, 2 is written and shown
                    // instead, so a second read succeeds.
                    try {
                        skinType = manager.getInt(SharePreferenceKey.SKIN_SETTING, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        manager.putInt(SharePreferenceKey.SKIN_SETTING, 2);
                        skinType = 2;
                    }
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 37;
                    // The hint text key is built from the type; for example type 2 looks up
                    // SKIN_SETTING_2, and a missing entry gives an empty string, which hides the
                    // hint.
                    msg.obj = getMessageProperties(activity).getProperty("SKIN_SETTING_" + skinType, "");
                    handler.sendMessage(msg);
                } else if (key.equals("ShowMode")) {
                    newNote.setVisibility(View.VISIBLE);
                    //todo 強制顯示標籤
                    newNote.setImageResource(R.drawable.ic_newnote);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)newNote.getLayoutParams();
                    lp.width = (int) UICalculator.getWidth(activity)/10;
                    newNote.setLayoutParams(lp);

                    hint.setVisibility(View.GONE);

                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    llp.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);

                    TextView showMode = new TextView(activity);
                    showMode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    // Fixed ARGB colour value for the mode label.
                    showMode.setTextColor(-16730881);
                    showMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
                    // The label key is ShowMode_ followed by the current mode number, so mode 1
                    // shows the ShowMode_1 text.
                    showMode.setText(getMessageProperties(activity).getProperty("ShowMode_" + CommonInfo.showMode, ""));

                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(showMode, llp);
                } else if (key.equals("ShowModeOld")) {
                    hint.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams relativeLP = (RelativeLayout.LayoutParams) left.getLayoutParams();
                    // The left side is narrowed to wrap its content so the option labels get the
                    // remaining width.
                    left.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).getLayoutParams();

                    LinearLayout.LayoutParams selectArea = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    selectArea.weight = 1;
                    // Every option uses width 0 with weight 1, so the visible options share the
                    // row equally.
                    LinearLayout.LayoutParams selectElement = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    selectElement.weight = 1;

                    TextView showModeNormal = new TextView(activity);
                    // Option 0. Each option has a ShowMode_n tag, and the click handlers use that
                    // tag to find and recolour the options.
                    UICalculator.setAutoText(showModeNormal, getMessageProperties(activity).getProperty("ShowMode_0"), (int) (UICalculator.getWidth(activity) / (float) 4), MAIN_TEXT_SIZE, Color.WHITE);
                    showModeNormal.setTextSize(16);
                    showModeNormal.setGravity(Gravity.CENTER);

                    showModeNormal.setTag("ShowMode_0");
                    showModeNormal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each handler highlights its own option in cyan and turns the others
                            // white; the null checks skip any option missing from the row.
                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_0") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.CYAN);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_1") != null)
                            ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_2") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_3") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);

                            SharePreferenceManager manager = new SharePreferenceManager(activity);
                            manager.loadPreference();

                            // The check reads the mode before it is overwritten, so the screen is
                            // rebuilt through the EventManager event only when leaving the
                            // multi-window mode; otherwise only the preference and
                            // CommonInfo.showMode change.
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                manager.putInt("ShowMode", 0);
                                CommonInfo.showMode= 0;

                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "SystemSettingCustom");
                                // fragmentConfig is created on demand and gets Back set to false
                                // before it goes into the rebuild request.
                                if (fragmentConfig == null) {
                                    fragmentConfig = new Bundle();
                                }
                                fragmentConfig.putBoolean("Back", false);
                                bundle.putBundle("Config", fragmentConfig);
                                callback.doFunctionEvent(bundle);
                            } else {
                                manager.putInt("ShowMode", 0);
                                CommonInfo.showMode= 0;
                            }
                        }
                    });
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(showModeNormal, selectElement);

                    // Divider between options 0 and 1; it is hidden later whenever showMultiMode
                    // limits the options.
                    TextView test0 = new TextView(activity);
                    test0.setText("|");
                    test0.setTextColor(Color.WHITE);
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(test0);

                    TextView showModeVip = new TextView(activity);
                    UICalculator.setAutoText(showModeVip, getMessageProperties(activity).getProperty("ShowMode_1"), (int) (UICalculator.getWidth(activity) / (float) 4), MAIN_TEXT_SIZE, Color.WHITE);
                    showModeVip.setTextSize(16);
                    showModeVip.setGravity(Gravity.CENTER);

                    showModeVip.setTag("ShowMode_1");
                    showModeVip.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_0") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_1") != null)
                            ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.CYAN);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_2") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_3") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);

                            SharePreferenceManager manager = new SharePreferenceManager(activity);
                            manager.loadPreference();

                            // Same rule as option 0: a rebuild happens only when the previous mode
                            // was the multi-window one.
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                manager.putInt("ShowMode", 1);
                                CommonInfo.showMode= 1;

                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "SystemSettingCustom");
                                if (fragmentConfig == null) {
                                    fragmentConfig = new Bundle();
                                }
                                fragmentConfig.putBoolean("Back", false);
                                bundle.putBundle("Config", fragmentConfig);
                                callback.doFunctionEvent(bundle);
                            } else {
                                manager.putInt("ShowMode", 1);
                                CommonInfo.showMode= 1;
                            }
                        }
                    });
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(showModeVip, selectElement);

                    TextView test1 = new TextView(activity);
                    test1.setText("|");
                    test1.setTextColor(Color.WHITE);
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(test1);

                    TextView showModeGold = new TextView(activity);
                    UICalculator.setAutoText(showModeGold, getMessageProperties(activity).getProperty("ShowMode_2"), (int) (UICalculator.getWidth(activity) / (float) 4), MAIN_TEXT_SIZE, Color.WHITE);
                    showModeGold.setTextSize(16);
                    showModeGold.setGravity(Gravity.CENTER);

                    showModeGold.setTag("ShowMode_2");
                    showModeGold.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_0") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_1") != null)
                            ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_2") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.CYAN);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_3") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.WHITE);

                            SharePreferenceManager manager = new SharePreferenceManager(activity);
                            manager.loadPreference();

                            // Same rule as options 0 and 1, here for option 2.
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                manager.putInt("ShowMode", 2);
                                CommonInfo.showMode= 2;

                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "SystemSettingCustom");

                                if (fragmentConfig == null) {
                                    fragmentConfig = new Bundle();
                                }
                                fragmentConfig.putBoolean("Back", false);
                                bundle.putBundle("Config", fragmentConfig);
                                callback.doFunctionEvent(bundle);
                            } else {
                                manager.putInt("ShowMode", 2);
                                CommonInfo.showMode= 2;
                            }
                        }
                    });
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(showModeGold, selectElement);

                    TextView test2 = new TextView(activity);
                    test2.setText("|");
                    test2.setTextColor(Color.WHITE);
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(test2);

                    TextView showModeVar = new TextView(activity);
                    UICalculator.setAutoText(showModeVar, getMessageProperties(activity).getProperty("ShowMode_3"), (int) (UICalculator.getWidth(activity) / (float) 4), MAIN_TEXT_SIZE, Color.WHITE);
                    showModeVar.setTextSize(16);
                    showModeVar.setGravity(Gravity.CENTER);

                    showModeVar.setTag("ShowMode_3");
                    showModeVar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_0") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_0")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_1") != null)
                            ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_1")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_2") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_2")).setTextColor(Color.WHITE);

                            if (layout.findViewWithTag(keyValue + "rightLayout").findViewWithTag("ShowMode_3") != null)
                                ((TextView) ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).findViewWithTag("ShowMode_3")).setTextColor(Color.CYAN);

                            SharePreferenceManager manager = new SharePreferenceManager(activity);
                            manager.loadPreference();

                            // The opposite test: choosing option 3 rebuilds the screen when the
                            // previous mode was not multi-window, so changes in either direction
                            // rebuild once.
                            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                manager.putInt("ShowMode", 3);
                                CommonInfo.showMode= 3;

                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "SystemSettingCustom");

                                if (fragmentConfig == null) {
                                    fragmentConfig = new Bundle();
                                }
                                fragmentConfig.putBoolean("Back", false);
                                bundle.putBundle("Config", fragmentConfig);
                                callback.doFunctionEvent(bundle);

                            } else{
                                manager.putInt("ShowMode", 3);
                                CommonInfo.showMode= 3;
                            }
                        }
                    });
                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(showModeVar, selectElement);

                    // The highlighted option follows the current mode through the four SHOW_MODE
                    // constants; if the mode matches none of them, every option stays white.
                    if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
                        showModeNormal.setTextColor(Color.CYAN);
                        showModeVip.setTextColor(Color.WHITE);
                        showModeGold.setTextColor(Color.WHITE);
                        showModeVar.setTextColor(Color.WHITE);
                    }else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW){
                        showModeNormal.setTextColor(Color.WHITE);
                        showModeVip.setTextColor(Color.CYAN);
                        showModeGold.setTextColor(Color.WHITE);
                        showModeVar.setTextColor(Color.WHITE);
                    }else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
                        showModeNormal.setTextColor(Color.WHITE);
                        showModeVip.setTextColor(Color.WHITE);
                        showModeGold.setTextColor(Color.CYAN);
                        showModeVar.setTextColor(Color.WHITE);
                    }else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
                        showModeNormal.setTextColor(Color.WHITE);
                        showModeVip.setTextColor(Color.WHITE);
                        showModeGold.setTextColor(Color.WHITE);
                        showModeVar.setTextColor(Color.CYAN);
                    }

                    // Unless developShowMode is "99", only the modes listed in showMultiMode stay
                    // visible, and all dividers stay hidden.
                    if (!CommonInfo.developShowMode.equals("99")) {
                        if (CommonInfo.showMultiMode != null && CommonInfo.showMultiMode.length > 1) {
                            test0.setVisibility(View.GONE);
                            showModeNormal.setVisibility(View.GONE);
                            showModeVip.setVisibility(View.GONE);
                            test1.setVisibility(View.GONE);
                            showModeGold.setVisibility(View.GONE);
                            test2.setVisibility(View.GONE);
                            showModeVar.setVisibility(View.GONE);
                            // For example showMultiMode {0, 3} leaves only the normal and the last
                            // option visible. Values other than 0 to 3 show nothing.
                            for (int k = 0, len = CommonInfo.showMultiMode.length; k < len; k++) {
                                if (CommonInfo.showMultiMode[k] == 0)
                                    showModeNormal.setVisibility(View.VISIBLE);
                                if (CommonInfo.showMultiMode[k] == 1)
                                    showModeVip.setVisibility(View.VISIBLE);
                                if (CommonInfo.showMultiMode[k] == 2)
                                    showModeGold.setVisibility(View.VISIBLE);
                                if (CommonInfo.showMultiMode[k] == 3)
                                    showModeVar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no list, or a list of fewer than two modes, there is nothing to
                            // choose between, so the whole row is hidden.
                            layout.setVisibility(View.GONE);
                        }
                    }
                } else if (key.equals("MobileAuthorize")) {
                    // Mobile authorisation shows a fixed description as hint id 12.
                    String hintText = "";
                    hintText = messageProperties.getProperty("MOBILE_AUTHORIZE_DESCRIPTION", "");
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SET_HINT;
                    msg.arg1 = 12;
                    msg.obj = hintText;
                    handler.sendMessage(msg);
                } else if (key.equals("CSCenter")) {
                    // These codes open another screen or dialog when tapped and show no hint line.
                    hint.setVisibility(View.GONE);
                } else if (key.equals(SharePreferenceKey.PRIVACYPOLICY)) {
                    hint.setVisibility(View.GONE);
                } else if (key.equals("AutoLogout")) {
                    hint.setVisibility(View.GONE);
                } else if (key.equals("CertificationNoticeMessage")) {
                    hint.setVisibility(View.GONE);
                } else if (key.equals("WatchTradeAccount")) {
                    hint.setVisibility(View.GONE);
                } else if (key.equals("DownloadCustomFonts")) {
                    hint.setVisibility(View.GONE);
                } else if (key.equals("FBSChangeTheme")) {
                    hint.setVisibility(View.GONE);
                } else {
                    // Any other code shows the stored string for its code, falling back to the
                    // mode default, and hides the hint when that string is empty.
                    SharePreferenceManager manager = new SharePreferenceManager(activity);
                    manager.loadPreference();
                    if (manager.getString(key, mode.getDefault(keyValue, activity)).equals("")) {
                        hint.setVisibility(View.GONE);
                    } else {
                        hint.setVisibility(View.VISIBLE);
                        if (key.equals("Charge")) {
                            // Inside this block mode is a local int for the charge type and hides
                            // the SystemSettingMode field.
                            int mode = 0;
                            String strSetting = manager.getString("Charge", "INTERNET");
                            String strSetting_ch = getMessageProperties(activity).getProperty("INTERNET");
                            String hintText = "";
                            // The charge mode comes from DBUtility; a stored value that is not a
                            // number makes Integer.parseInt throw NumberFormatException.
                            if (DBUtility.loadData(activity, "charge") != null && !DBUtility.loadData(activity, "charge").equals(""))
                                mode = Integer.parseInt(DBUtility.loadData(activity, "charge"));
                            // Modes 1 to 5 pick the label at the same index, any other value picks
                            // index 0; for example a stored "3" shows mChargeType[3].
                            if (mode == 1) {
                                hintText = mChargeType[1];
                            } else if (mode == 2) {
                                hintText = mChargeType[2];
                            } else if (mode == 3) {
                                hintText = mChargeType[3];
                            } else if (mode == 4) {
                                hintText = mChargeType[4];
                            } else if (mode == 5) {
                                hintText = mChargeType[5];
                            } else
                                hintText = mChargeType[0];
                            Message msg = Message.obtain();
                            msg.what = HANDLER_SET_HINT;
                            msg.arg1 = 8;
                            msg.obj = hintText;
                            handler.sendMessage(msg);
                        }  else if(key.equals("OrderSetup") || "WEARSUPPORTCHECK".equals(key)){

                        }else if (key.equals("DownloadSystem")) {
                            // Saves the running version under the row's code and posts it with
                            // keyValue as arg1, so no fixed id has to match.
                            manager.putString(key, CommonInfo.getVersionName());
                            String hintText = "";
                            hintText = getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_CURRENT_VERSION", "目前軟體版本:") + CommonInfo.getVersionName();
                            Message msg = Message.obtain();
                            msg.what = HANDLER_SET_HINT;
                            msg.arg1 = keyValue;
                            msg.obj = hintText;
                            handler.sendMessage(msg);
                        } else if (key.indexOf("SecuritiesTel:") > -1) {
                            // The number shown is the code from its first '0' character to the
                            // end; for example SecuritiesTel:0123 shows 0123.
                            UICalculator.setAutoText(hint, key.substring(key.indexOf("0")), (int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, HINT_TEXT_SIZE, true));
                        } else if (key.equals("PushMessageSetting")) {
                            String pushMessage = "";
                            // The push row shows whether offline push is enabled according to
                            // PushConfigure, not a stored string.
                            if (PushConfigure.getInstance().openOfflinePush()) {
                                pushMessage = messageProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_ON", "");
                            } else {
                                pushMessage = messageProperties.getProperty("SYSTEM_SETTING_DEFAULT_PUSHMESSAGESETTING_OFF", "");
                            }
                            UICalculator.setAutoText(hint, pushMessage, (int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, HINT_TEXT_SIZE, true));
                        } else if (key.equals("ActivePopMsgDurationSystem")) {
                            // The stored value is in milliseconds and is shown in whole seconds by
                            // integer division; for example 5000 shows 5 and 2500 shows 2.
                            UICalculator.setAutoText(hint, Integer.parseInt(manager.getString(key, mode.getDefault(keyValue, activity))) / 1000 + "秒", (int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, HINT_TEXT_SIZE, true));
                        } else {
                            // All remaining codes show their stored string directly.
                            UICalculator.setAutoText(hint, manager.getString(key, mode.getDefault(keyValue, activity)), (int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4 - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, HINT_TEXT_SIZE, true));
                        }
                    }
                }

                // Non-switch rows get a right arrow, except in the multi-window mode.
                if (CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 15));
                    llp.gravity = Gravity.CENTER;

                    ImageView moreIcon = new ImageView(activity);
                    moreIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    moreIcon.setImageResource(R.drawable.btn_more_right);

                    ((LinearLayout) layout.findViewWithTag(keyValue + "rightLayout")).addView(moreIcon, llp);
                }
            }

            // The code tag is what onClick reads, so every row, including switch rows, answers
            // taps by its code.
            layout.setTag(key);
            layout.setOnClickListener(onClick);
            // Once the row is added, setHint can find its hint view through main.
            main.addView(layout);
        }
    }

    /**
     * Shows the hint at the normal width.
     */
    private void setHint(int hintID, String msg) {
        setHint(hintID, 0, msg);
    }

    /**
     * Finds the hint view by "<id>hint" inside main, so a row with that number must exist or the
     * lookup returns null and the call throws. Empty or null text hides the hint. Width 2 widens
     * it, e.g. 1080 × 3/4 × 1.7 = 1377 px instead of 810 px.
     */
    private void setHint(int hintID, int width, String msg) {
        if (TextUtils.isEmpty(msg)) {
            ((TextView) main.findViewWithTag(hintID + "hint")).setVisibility(View.GONE);
        } else {
            ((TextView) main.findViewWithTag(hintID + "hint")).setVisibility(View.VISIBLE);
            if (width != 2)
                UICalculator.setAutoText(((TextView) main.findViewWithTag(hintID + "hint")), msg, ((int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4)), UICalculator.getRatioWidth(activity, HINT_TEXT_SIZE));
            else
                UICalculator.setAutoText(((TextView) main.findViewWithTag(hintID + "hint")), msg, ((int) (UICalculator.getWidth(activity) * (float) 3 / (float) 4 * 1.7)), UICalculator.getRatioWidth(activity, HINT_TEXT_SIZE));
        }
    }

    /**
     * Handler built with only a callback, so it uses the looper of the thread that creates the
     * fragment; hint and progress changes from dialogs and switches go through it.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS_ON:
                    callback.showProgressDialog();
                    return true;

                case HANDLER_PROGRESS_OFF:
                    callback.dismissProgressDialog();
                    return true;

                // Setting a hint also dismisses the progress dialog; this closes the one the phone
                // dialogs open just before posting.
                case HANDLER_SET_HINT:
                    if (msg.arg2 == 2)
                        setHint(msg.arg1, msg.arg2, (String) msg.obj);
                    else
                        setHint(msg.arg1, (String) msg.obj);
                    callback.dismissProgressDialog();
                    return true;
            }
            // Returning false passes any other message code on to the handler's own processing.
            return false;
        }

    });

    /**
     * Handles a tap on any row by its code tag; the first matching branch wins, and codes matching
     * none do nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = (String) v.getTag();

            // The securities action gets the first chance to handle the tap; if it returns true,
            // nothing else runs.
            if (TradeImpl.other.doSecuritiesAction(activity, "SystemSettingCustom", "onMenuItemClick", key))
                return;

            if (key.equals(SharePreferenceKey.SKIN_SETTING)) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SkinSetting");
                callback.doFunctionEvent(bundle);
            } else if (key.equals("ShowMode")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ShowMode");
                Bundle config = new Bundle();
                config.putBoolean("IsFromSetting", true);
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("CSTel")) {
                // Reads the stored customer service number, falling back to mode default 0, starts
                // dialing, then writes it under SERVICE_TEL and CSTel in both the preference store
                // and DBUtility.
                String tel = "";
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                tel = manager.getString("CSTel", mode.getDefault(0, activity));
                PhoneUtility.dialPhone(activity, tel);
                manager.putString("SERVICE_TEL", tel);
                DBUtility.saveData(activity, "SERVICE_TEL", tel);

                manager.putString("CSTel", tel);
                DBUtility.saveData(activity, "CSTel", tel);
            } else if (key.equals("OrderTel")) {
                // Order phone dialog with an input field two scaled margins narrower than the
                // screen; the text is filtered as it is typed.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.item_phone_setting, null);
                ((DratetoEditText) layout.findViewById(R.id.editText)).getLayoutParams().width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 40) - UICalculator.getRatioWidth(activity, 30));
                ((DratetoEditText) layout.findViewById(R.id.editText)).setHint(getMessageProperties(activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
                ((DratetoEditText) layout.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {

                    // A non-empty change first sets the flag and computes the filtered text.
                    // Replacing it in afterTextChanged fires this method again, which finds the
                    // flag set, clears it and so stops the loop.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (TextUtils.isEmpty(s.toString())) {
                            setTeleEdit = false;
                        } else {
                            if (!setTeleEdit) {
                                setTeleEdit = true;
                                inputString1 = CheckEditText.editTextFilter(s.toString(), CommonUtility.getConfigProperties(activity).getProperty("KEY_IN_RULE8"), CommonUtility.getConfigProperties(activity).getProperty("INPUT_RULE8"));
                            } else
                                setTeleEdit = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // Applies the filtered text only on the pass that computed it, then puts the
                    // cursor at its end.
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (setTeleEdit) {
                            s.replace(0, s.toString().length(), inputString1);
                            ((DratetoEditText) layout.findViewById(R.id.editText)).setSelection(inputString1.length());
                        }
                    }
                });
                // The title lookup cannot return null, because every row code is a key of
                // hAppName.
                DialogUtility.showTwoButtonViewDialog(activity, hAppName.get(key).toString(), layout, getMessageProperties(activity).getProperty("CONFIRM", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows progress and then posts the new number as hint id 1; the
                                // hint message dismisses the progress dialog when it is handled.
                                dialog.dismiss();
                                callback.showProgressDialog();
                                Message msg = Message.obtain();
                                msg.what = HANDLER_SET_HINT;
                                msg.arg1 = 1;
                                msg.obj = ((DratetoEditText) layout.findViewById(R.id.editText)).getText().toString();
                                handler.sendMessage(msg);

                                SharePreferenceManager manager = new SharePreferenceManager(activity);
                                manager.loadPreference();
                                // Saves the number under ORDER_TEL and OrderTel, in both the
                                // preference store and DBUtility.
                                manager.putString("ORDER_TEL", (String) msg.obj);
                                DBUtility.saveData(activity, "ORDER_TEL", (String) msg.obj);

                                manager.putString("OrderTel", (String) msg.obj);
                                DBUtility.saveData(activity, "OrderTel", (String) msg.obj);
                            }
                        }, getMessageProperties(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (key.equals("SaleTel")) {
                // Sales phone dialog; same filtering and flag as the order phone, but it uses
                // inputString2.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.item_phone_setting, null);
                ((DratetoEditText) layout.findViewById(R.id.editText)).getLayoutParams().width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 40) - UICalculator.getRatioWidth(activity, 30));
                ((DratetoEditText) layout.findViewById(R.id.editText)).setHint(getMessageProperties(activity).getProperty("SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER", "請輸入電話號碼"));
                ((DratetoEditText) layout.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (TextUtils.isEmpty(s.toString())) {
                            setTeleEdit = false;
                        } else {
                            if (!setTeleEdit) {
                                setTeleEdit = true;
                                inputString2 = CheckEditText.editTextFilter(s.toString(), CommonUtility.getConfigProperties(activity).getProperty("KEY_IN_RULE8"), CommonUtility.getConfigProperties(activity).getProperty("INPUT_RULE8"));
                            } else
                                setTeleEdit = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (setTeleEdit) {
                            s.replace(0, s.toString().length(), inputString2);
                            ((DratetoEditText) layout.findViewById(R.id.editText)).setSelection(inputString2.length());
                        }
                    }
                });
                DialogUtility.showTwoButtonViewDialog(activity, hAppName.get(key).toString(), layout, getMessageProperties(activity).getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.showProgressDialog();
                        Message msg = Message.obtain();
                        msg.what = HANDLER_SET_HINT;
                        // Posts the number as hint id 2 and saves it under SaleTel in both stores.
                        msg.arg1 = 2;
                        msg.obj = ((DratetoEditText) layout.findViewById(R.id.editText)).getText().toString();
                        handler.sendMessage(msg);

                        SharePreferenceManager manager = new SharePreferenceManager(activity);
                        manager.loadPreference();
                        manager.putString("SaleTel", (String) msg.obj);
                        DBUtility.saveData(activity, "SaleTel", (String) msg.obj);

                        manager.putString("SaleTel", (String) msg.obj);
                        DBUtility.saveData(activity, "SaleTel", (String) msg.obj);
                    }
                }, getMessageProperties(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (key.equals("OfflinePushSetting")) {
                // Tapping a switch row's text shows a one-button description dialog, while the
                // switch itself changes the value.
                DialogUtility.showOneButtonAlertDialog(activity, -999, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), getMessageProperties(activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", ""), getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else if (key.equals("PushMessageSetting")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "PushMessageSetting");
                Bundle config = new Bundle();
                config.putString("functionName", hAppName.get("PushMessageSetting").toString());
                config.putString("functionID", "PushMessageSetting");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("DownloadSystem")) {
                // Asks before going to the update page; confirming saves the current version,
                // opens the update address and ends the process with System.exit.
                DialogUtility.showTwoButtonAlertDialog(activity, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_DOWNLOAD_NEWEST_VERSION_MESSAGE", ""), getMessageProperties(activity).getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharePreferenceManager manager = new SharePreferenceManager(activity);
                        manager.loadPreference();
                        manager.putString("DownloadSystem", CommonInfo.getVersionName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getVersionUpdateUrl(activity)));
                        startActivity(intent);

                        System.exit(0);
                        activity.finish();
                    }
                }, getMessageProperties(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (key.equals("Phone")) {
                // Opens the phone screen; the second putBundle of Config replaces the first, so
                // only the new config with name and id is sent.
                Bundle bundle = new Bundle();
                bundle.putBundle("Config", fragmentConfig);
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Phone");

                Bundle config = new Bundle();
                config.putString("functionName", hAppName.get("Phone").toString());
                config.putString("functionID", "Phone");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if(key.equals("OrderSetup")){
                // Shows the order setup drop-down anchored to the fragment's root view.
                TradeImpl.order.showAsDropDownForOrderSetup(activity, rootView);
            } else if (key.equals("Screen")) {
                DialogUtility.showOneButtonAlertDialog(activity, -999, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), getMessageProperties(activity).getProperty("SYSTEM_SETTING_SCREEN_MODE_DESCRIPTION", ""), getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else if (key.equals("Charge")) {
                // Opens the charge screen, passing the row's display name and the Charge id.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Charge");

                Bundle config = new Bundle();
                config.putString("functionName", hAppName.get("Charge").toString());
                config.putString("functionID", "Charge");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("FinanceListColumn")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FinanceListColumn");

                Bundle config = new Bundle();
                config.putString("functionName", hAppName.get("FinanceListColumn").toString());
                config.putString("functionID", "FinanceListColumn");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("FinanceInOut")) {
                DialogUtility.showOneButtonAlertDialog(activity, -999, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_IN_OUT_DESCRIPTION", ""), getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else if (key.equals("FinanceKBar")) {
                DialogUtility.showOneButtonAlertDialog(activity, -999, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", ""), getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_KBAR_DESCRIPTION", ""), getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else if (key.equals("MobileAuthorize")) {
                AppInfo.isFromeSystemSettingToAuthorize = true;

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "MobileAuthorize");
                Bundle config = new Bundle();
                config.putString("functionName", hAppName.get("MobileAuthorize").toString());
                config.putString("functionID", "MobileAuthorize");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("InvestUnrealizeColumn")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "InvestUnrealizeColumn");
                callback.doFunctionEvent(bundle);
            } else if (key.equals("InvestRealizeColumn")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "InvestRealizeColumn");
                callback.doFunctionEvent(bundle);
            } else if (key.equals("PATENT")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "PATENT");
                Bundle config = new Bundle();
                config.putString("functionName", getMessageProperties(activity).getProperty("PATENT"));
                config.putString("functionID", "PATENT");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("L_MB_MTK1") || key.equals("L_MB_" + CommonInfo.prodID + "1")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK1");
                Bundle config = new Bundle();
                config.putString("functionName", getMessageProperties(activity).getProperty("L_MB_MTK1"));
                config.putString("functionID", key);
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("L_MB_MTK2") || key.equals("L_MB_" + CommonInfo.prodID + "2")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK2");
                Bundle config = new Bundle();
                config.putString("functionName", getMessageProperties(activity).getProperty("L_MB_MTK2"));
                config.putString("functionID", key);
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("SYSTEM_VERSION")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SYSTEM_VERSION");
                Bundle config = new Bundle();
                config.putString("functionName", getMessageProperties(activity).getProperty("SYSTEM_VERSION"));
                config.putString("functionID", "SYSTEM_VERSION");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("OfflinePushDescription")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "OfflinePushDescription");
                Bundle config = new Bundle();
                config.putString("functionName", getMessageProperties(activity).getProperty("OfflinePushDescription"));
                config.putString("functionID", "OfflinePushDescription");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("FlashingItemNameSetting")) {
                DialogUtility.showOneButtonAlertDialog(activity, -999, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", ""), getMessageProperties(activity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", ""), getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else if (key.equals("StockDescriptionTagSetting")) {
                DialogUtility.showOneButtonAlertDialog(activity, -999, getMessageProperties(activity).getProperty("SYSTEM_SETTING_CUSTOM_FUNCTION_DESCRIPTION_TITLE", "功能說明"), getMessageProperties(activity).getProperty("STOCK_DESCRIPTION_TAG_DESCRIPTION", ""), getMessageProperties(activity).getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else if (key.equals("ActiveBack")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ActiveBack");
                Bundle config = new Bundle();
                // Uses the mapped name without toString, so a missing entry would pass null
                // instead of throwing.
                config.putString("functionName", hAppName.get("ActiveBack"));
                config.putString("functionID", "ActiveBack");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("LoginHtml")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SECURITIES_NOTIFICATION");
                Bundle config = new Bundle();
                String strArray[] = new String[2];
                strArray[0] = FlowManager.getInstance().getBackData().getLoginWebUrl();
                strArray[1] = getMessageProperties(activity).getProperty("SYSTEM_SETTING_LOGIN_HTML", "");
                config.putStringArray("Param", strArray);
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals("FingerTouchAccount")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FingerTouchAccount");
                callback.doFunctionEvent(bundle);
            } else if (key.equals(SharePreferenceKey.SECURITIES_DECLARATION)) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", SharePreferenceKey.SECURITIES_DECLARATION);
                bundle.putBundle("Config", new Bundle());
                callback.doFunctionEvent(bundle);
            } else if(key.indexOf("SecuritiesTel:") > -1){
                String phoneNum = key.substring(key.indexOf("0"));
                if(PhoneUtility.isPhone(activity)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                }else{
                    ToastUtility.showMessage(activity,CommonUtility.getMessageProperties(activity).getProperty("NO_TEL_MSG","您目前的裝置無法使用此功能。"));
                }
            } else if (key.indexOf("CSCenter") > -1) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "CSCenter");
                Bundle config = new Bundle();
                config.putString("functionName", hAppName.get("CSCenter"));
                config.putString("functionID", "CSCenter");
                bundle.putBundle("Config", config);
                callback.doFunctionEvent(bundle);
            } else if (key.equals(SharePreferenceKey.PRIVACYPOLICY)) {
                // Opens the privacy address only when AppInfo holds a non-empty one; otherwise the
                // tap does nothing.
                if (!AppInfo.privacypolicyUrl.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");

                    Uri content_url = Uri.parse(AppInfo.privacypolicyUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            } else if (key.equals("WatchTradeAccount")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "WatchTradeAccount");
                callback.doFunctionEvent(bundle);
            } else if ("WEARSUPPORTCHECK".equals(key)){
                // When the charge prompt applies, a notice asks first and the check page opens
                // only on OK; otherwise it opens at once.
                if (TeleCharge.isPromptCharge()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(messageProperties.getProperty("MSG_NOTIFICATION"))
                            .setMessage(messageProperties.getProperty("TO_SAY_CHARGE"))
                            .setPositiveButton(messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    OpenUrl("https://www.android.com/wear/check/");
                                }
                            })
                            .setNegativeButton(messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    OpenUrl("https://www.android.com/wear/check/");
                }
            } else if(key.contains("CertificationNoticeMessage")){
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "CertificationNoticeMessage");
                callback.doFunctionEvent(bundle);
            } else if(key.equals("AutoLogout")){
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AutoLogout");
                callback.doFunctionEvent(bundle);
            } else if(key.equals("FBSChangeTheme")){
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FBSChangeTheme");
                callback.doFunctionEvent(bundle);
            } else if(key.equals("CSCFinanceListColumn")){
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "CSCFinanceListColumn");
                callback.doFunctionEvent(bundle);
            } else if(key.equals("ActivePopMsgDurationSystem")){
                final SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                // Durations are in milliseconds, from a property or the built-in list; labels show
                // whole seconds, e.g. 5000 becomes 5.
                String[] timeArray = getMessageProperties(activity).getProperty("ActivePopMsgDurationTime", "2000,5000,10000,20000,30000").split(",");
                final String[] showTimeArray =new String[timeArray.length];
                for(int i = 0; i < timeArray.length; i++){
                    showTimeArray[i] = Integer.parseInt(timeArray[i])/1000 + "秒";
                }
                final String[] msAry = timeArray;

                manager.putString("ActivePopMsgDurationSystem", msAry[0]);
                SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(activity);
                builder.setTitle(getMessageProperties(activity).getProperty("ACTIVE_POP_MSG_DURATION_SYSTEM_TITLE", "主動回報停留時間設定"));
                // add a list
                builder.setItems(showTimeArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Saves the chosen duration, shows a message, closes the dialog and posts
                        // the new seconds text as a hint.
                        manager.putString("ActivePopMsgDurationSystem", msAry[i]);
                        Message msg;
                        ToastUtility.showMessage(activity, String.format(getMessageProperties(activity).getProperty("ActivePopMsgDurationSystemShowToastMsg", "停留時間設定為:%s秒"), Integer.parseInt(msAry[i])/1000));
                        mSelectAccountsDialog.dismiss();
                        msg = Message.obtain();
                        msg.what = HANDLER_SET_HINT;
                        msg.arg1 = 37;
                        msg.obj = String.format(getMessageProperties(activity).getProperty("ActivePopMsgDurationSystemShowMsg", "%s秒"), Integer.parseInt(msAry[i])/1000);
                        handler.sendMessage(msg);
                    }
                });
                // create and show the alert dialog
                mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
                mSelectAccountsDialog.show();
            }
        }
    };

    /**
     * Reads the text sizes and a colour from resources; onCreate calls it before any row is built.
     */
    private void loadRes() {
        MAIN_TEXT_SIZE = Utility.getResInteger(activity, R.integer.system_setting_custom_main_text_size);
        HINT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.system_setting_custom_hint_text_size);
        COLOR_NEW_HINT = Utility.getResColor(activity, R.color.system_setting_custom_new_version_text_color);
    }

    /**
     * Writes the boolean both to the preference store and to DBUtility as the string "true" or
     * "false", so both stores hold the same value.
     */
    protected void saveStatus(String key, boolean isON) {
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        manager.putBoolean(key, isON);
        DBUtility.saveData(activity, key, Boolean.toString(isON));
    }
}
