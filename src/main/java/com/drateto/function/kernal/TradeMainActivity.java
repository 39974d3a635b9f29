/*
 * Base trading activity that runs the startup security checks and routes trade actions. The checks
 * are fake-app signature, emulator, root, USB debugging and screen capture. Each check shows a
 * blocking dialog and reports to an OnSecurityCheckListener: onConfirm to continue, or onCancel
 * just before the process exits. Order and speed-order choices become "EventManager" bundles
 * passed to doFunctionEvent. A main-thread handler turns URL messages into either an in-app web
 * view or an external browser. Screenshot permission is stored in both preferences and the
 * database and applied through the window's FLAG_SECURE.
 */
package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.loginflow.Base64;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Properties;

public abstract class TradeMainActivity extends MainActivity implements TradeFunction {
    /**
     * Built once by showSpeedOrderDialog and reused on every later call.
     */
    protected DratetoDialog speedOrderDialog;
    /**
     * Read, dismissed and cleared by the forward-order list click listener.
     */
    DratetoDialog forwardOrderDialog;
    private Object lock;
    /**
     * Restored in onCreate and saved in onSaveInstanceState under "hasCheckRoot" and
     * "hasCheckAdb". When true, the matching alert is skipped.
     */
    protected boolean rootChecked = false;
    protected boolean adbChecked = false;
    public boolean waitScreenLockPermission = false;

    /**
     * Array indices into the "FODATA" string array, used when trimming it for a speed order.
     */
    public static final int FO_STOCKID = 1;
    public static final int FO_DATE = 2;
    public static final int FO_STPRICE = 4;
    public static final int FO_CP = 8;
    /**
     * Wraps the event name and its config into an EventManager request and dispatches it through
     * doFunctionEvent.
     */
    final void forwardOrder(String functionEvent, Bundle config) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", functionEvent);
        bundle.putBundle("Config", config);
        doFunctionEvent(bundle);
    }

    /**
     * Returns the Base64 text of the "SHA" (SHA-1) digest of the package signing certificate. It
     * returns null if the package lookup fails, any exception is thrown, or there are no
     * signatures.
     */
    protected static String getAppSignature(Context context) {
        String signature = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Each pass overwrites the result, so with several signatures only the last one is
            // returned.
            for (Signature signature1 : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature1.toByteArray());
                Base64 base64 = new Base64();
                signature = new String(base64.encode(md.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.getDebug())
                Log.e("MSDK", "name not found:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            if (Logger.getDebug())
                Log.e("MSDK", "no such an algorithm:" + e.toString());
        } catch (Exception e) {
            if (Logger.getDebug()) Log.e("MSDK", "exception:" + e.toString());
        }
        return signature;
    }

    /**
     * Three checks run in order, and the first hit returns true: a "test-keys" build tag, any
     * known su file path, then any "which su" command that prints a line.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        try {
            String[] paths = {
                    "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                    "/system/xbin/su", "/data/local/xbin/su",
                    "/data/local/bin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su"
            };
            // An exception while probing the file paths is swallowed, and the method falls through
            // to the command checks.
            for (String path : paths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        String[] checkRoot = {
                "/system/xbin/which su", "/system/bin/which su", "which su"
        };
        // Each command's output is only non-empty when su is on the path. Exec failures are
        // ignored, and the process is destroyed in finally whichever way the pass ends.
        for (String checkRootCmd : checkRoot) {
            Process proc = null;
            try {
                proc = Runtime.getRuntime().exec(checkRootCmd);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        proc.getInputStream()));
                if (in.readLine() != null) {
                    return true;
                }
            } catch (Throwable e) {
                // do nothing
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
        return false;
    }

    /**
     * Message code that urlHandler acts on; it ignores any other "what" value.
     */
    public static final int OPEN_EXT_WEB_DIALOG = 0;
    /**
     * Runs on the main looper, so it can post dialogs from any thread. msg.obj must be the URL
     * String; the data bundle carries "URLMODE" (default 0) and "NAME" (the page title).
     */
    Handler urlHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == OPEN_EXT_WEB_DIALOG) {
                String strURL = (String) msg.obj;
                Bundle bundle = msg.getData();
                int isShowPopupWindow = bundle.getInt("URLMODE", 0);
                String title = bundle.getString("NAME", "網頁功能");
                // Modes 0 and 1 ask before opening the browser, and any other value opens the page
                // in-app. For example, URLMODE 2 dispatches "ShowTradeWebUrl", while URLMODE 1
                // shows the confirm dialog and exits the app after opening.
                if (isShowPopupWindow != 0 && isShowPopupWindow != 1) {
                    Bundle window = new Bundle();
                    window.putString("FunctionType", "EventManager");
                    window.putString("FunctionEvent", "ShowTradeWebUrl");
                    Bundle config = new Bundle();
                    config.putString("webviewtitle", title);
                    config.putString("webviewrul", strURL);
                    window.putBundle("Config", config);
                    CommonInfo.function.doFunctionEvent(window);
                } else {
                    boolean isAppExit = isShowPopupWindow == 1;
                    showOpenExternalWebMessageDialog(strURL, isAppExit);
                }
            }
        }
    };
    /**
     * Opens the URL in an outside app through an ACTION_VIEW intent.
     */
    private void openExternalWeb(String strUrl)
    {
        if(Logger.getDebug())
        {
            Log.d("URL = ", strUrl);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl.toString()));
        // NEW_TASK launches the viewer as its own task rather than on top of this activity's
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * The texts come from accInfo, and only OK and CANCEL have built-in fallbacks.
     */
    private void showOpenExternalWebMessageDialog(final String strUrl, final boolean isExit)
    {
        String strTitle, strContent, strOKBtn, strNOBtn;
        strTitle = TradeImpl.accInfo.getMessage("MSG_NOTIFICATION");
        strContent = TradeImpl.accInfo.getMessage("OPEN_EXT_WEB_MSG");
        strOKBtn = TradeImpl.accInfo.getMessageWithDefault("OK", "確定");
        strNOBtn = TradeImpl.accInfo.getMessageWithDefault("CANCEL", "取消");

        Dialog dialog = DialogUtility.showTwoButtonAlertDialog(this, android.R.drawable.ic_dialog_alert,
                strTitle,
                strContent,
                strOKBtn, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog2, int which)
                    {
                        // The browser is started before any app exit, so the intent is sent even
                        // when isExit is true.
                        openExternalWeb(strUrl);
                        if(isExit)
                        {
                            exitAppCompletely();
                        }
                    }
                },
                strNOBtn, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Writes both the "screenshotOn" and "ScreenshotSetting" keys, to preferences and to the
     * database, then applies the value to this window at once.
     */
    protected void setScreenshotAllowed(boolean allowed) {
        SharePreferenceManager spManager = new SharePreferenceManager(
                TradeMainActivity.this);
        spManager.loadPreference();
        spManager.putBoolean("screenshotOn", allowed);
        DBUtility.saveData(TradeMainActivity.this, "screenshotOn", String.valueOf(allowed));
        spManager.putBoolean("ScreenshotSetting", allowed);
        DBUtility.saveData(TradeMainActivity.this, "ScreenshotSetting", String.valueOf(allowed));
        // FLAG_SECURE blocks screenshots, so allowing them clears the flag and denying them sets
        // it.
        if (allowed)
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        else
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Fallback used when no screenshot choice is stored; subclasses can override it. With false,
     * screenshots are blocked until the user allows them.
     */
    protected boolean getDefaultScreenshotSetting()
    {
        return false;
    }

    /**
     * Reapplies the stored screenshot choice, or the default, to the window without writing
     * anything.
     */
    protected void applyScreenshotSetting() {
        SharePreferenceManager spManager = new SharePreferenceManager(
                TradeMainActivity.this);
        spManager.loadPreference();
        boolean screenshotOn = spManager.contains(SharePreferenceKey.SCREENSHOT) ? spManager.getBoolean(
                SharePreferenceKey.SCREENSHOT, getDefaultScreenshotSetting()) : getDefaultScreenshotSetting();
        if (screenshotOn)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Only the code and name are filled in on the item before it is passed to the add-to-list
     * popup.
     */
    @Override
    public void addCustomList(String targetCode, String targetName, Activity activity) {
        STKItem targetStk = new STKItem();
        targetStk.name = targetName;
        targetStk.code = targetCode;
        DratetoPopwindow.getCommonAddCustom(activity, CommonInfo.function, new Bundle(), targetStk, false);
    }

    /**
     * The fake-app dialog does not stop onCreate. The rest of setup still runs, and the activity
     * only finishes when OK is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lock = new Object();
        TradeImpl.accInfo.setSimpleSN(CommonInfo.getSimpleSN());

        if (TradeImpl.accInfo.enableFakeAppValidate()) {
            String signature = getAppSignature(this);

            // The app counts as fake if the signature cannot be read, the expected SKString
            // resource is empty, or the two differ.
            boolean enableFakeApp = TextUtils.isEmpty(signature) || TextUtils.isEmpty(getResources().getString(R.string.SKString)) ||
                    !signature.equals(getResources().getString(R.string.SKString));

            if (enableFakeApp) {
                AlertDialog ad = new AlertDialog.Builder(TradeMainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("提醒訊息")
                        .setMessage(
                                "請注意，已偵測本行動裝置應用程式(APP)係偽冒，請勿安裝來源不明之應用程式，即將結束！")
                        .setCancelable(false)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                TradeMainActivity.this.finish();
                            }
                        })
                        .show();
            }
        }

        // Restoring the flags after recreation keeps root and USB-debug alerts from appearing
        // again after a rotation.
        if (savedInstanceState != null) {
            rootChecked = savedInstanceState.getBoolean("hasCheckRoot", false);
            adbChecked = savedInstanceState.getBoolean("hasCheckAdb", false);
        }
    }

    /**
     * The keys must match those read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasCheckRoot", rootChecked);
        outState.putBoolean("hasCheckAdb", adbChecked);
    }

    /**
     * Returns the checkEmulator resource flag, not whether an emulator was found. When the flag is
     * false, the listener is never called.
     */
    @Override
    public boolean showEmulatorAlert(
            final IFunction.OnSecurityCheckListener securityListener) {

        boolean result = getResources().getBoolean(
                R.bool.checkEmulator);
        if (result) {
            // On a real device the listener gets onConfirm at once, with no dialog.
            if (TradeImpl.other.isEmulator()) {

                Properties S_Message_prop = CommonUtility
                        .getMessageProperties(TradeMainActivity.this);
                String warning = S_Message_prop.getProperty("EMULATOR_WARNING");
                AlertDialog ad = new AlertDialog.Builder(TradeMainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("提醒訊息").setMessage(warning)
                        .setPositiveButton("關閉",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (securityListener != null)
                                            securityListener
                                                    .onCancel(IFunction.OnSecurityCheckListener.Type.emulatorCheck);
                                        // onCancel runs before the process exits, so listeners get
                                        // their one chance to react here.
                                        System.exit(0);
                                    }
                                }).show();
                ad.setCancelable(false);
            } else {
                if (securityListener != null)
                    securityListener
                            .onConfirm(IFunction.OnSecurityCheckListener.Type.emulatorCheck);
            }
        }
        return result;
    }

    /**
     * Returns true only when the dialog is shown. Otherwise the caller gets false and the listener
     * is not called.
     */
    @Override
    public boolean showRootAlert(
            final IFunction.OnSecurityCheckListener securityListener) {

        // Short-circuit order means isRooted, which starts shell processes, only runs when
        // detection is enabled and the check has not already passed.
        boolean enableRootDetect = CommonInfo.enableRootDetect
                && !rootChecked && isRooted();
        if (enableRootDetect) {
            String warring = getResources().getString(
                    R.string.root_detect_warring_message);
            String positiveText = getResources().getString(
                    R.string.root_detect_positive_button);
            String negativeText = getResources().getString(
                    R.string.root_detect_negative_button);

            AlertDialog ad = new AlertDialog.Builder(TradeMainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setTitle("提醒訊息")
                    .setMessage(Html.fromHtml(warring))
                    .setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (securityListener != null)
                                        securityListener
                                                .onConfirm(IFunction.OnSecurityCheckListener.Type.rootCheck);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(negativeText,

                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (securityListener != null)
                                        securityListener
                                                .onCancel(IFunction.OnSecurityCheckListener.Type.rootCheck);
                                    // Refusing ends the process, so the listener's onCancel is the
                                    // last callback.
                                    System.exit(0);
                                }
                            }).create();
            ad.show();
        }

        return enableRootDetect;
    }

    /**
     * Asks once about screen capture when screenshots are currently blocked, and otherwise just
     * applies the stored setting. Returns whether the dialog was shown.
     */
    public boolean showScreenCaptureAlert(
            final IFunction.OnSecurityCheckListener securityListener) {

        boolean showOnlyOnce = getResources().getBoolean(
                R.bool.showOnlyOnce);
        SharePreferenceManager spManager = new SharePreferenceManager(
                TradeMainActivity.this);
        spManager.loadPreference();
        // Only the key's presence matters, not its value.
        boolean showed = spManager.contains("hasShowScreenCaptureNotify");

        // For example, with the default false and no stored value, the first clause is true. On a
        // later run with showOnlyOnce true, "showed" is true and the alert is skipped.
        boolean showScreenCaptureAlert = (spManager.contains(SharePreferenceKey.SCREENSHOT)
                ? !spManager.getBoolean(SharePreferenceKey.SCREENSHOT,
                getDefaultScreenshotSetting()) : !getDefaultScreenshotSetting()) && !(showed && showOnlyOnce);

        if (showScreenCaptureAlert) {

            // Set whenever the alert is shown; nothing in this class clears it.
            waitScreenLockPermission = true;

            String warring = getResources().getString(
                    R.string.msg_screen_capture_notify);
            String positiveText = getResources().getString(
                    R.string.btn_screen_capture_notify_positive);
            String negativeText = getResources().getString(
                    R.string.btn_screen_capture_notify_negative);

            String titleText = "系統公告";
            String contentText = Html.fromHtml(warring).toString();

            Dialog dialog = DialogUtility.showTwoButtonAlertDialog(
                    TradeMainActivity.this, titleText, contentText,
                    positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both branches allow screenshots, so the positive button always turns
                            // them on.
                            if (getDefaultScreenshotSetting())
                                setScreenshotAllowed(true);
                            else
                                setScreenshotAllowed(true);
                            dialog.dismiss();
                            if (securityListener != null)
                                securityListener
                                        .onConfirm(IFunction.OnSecurityCheckListener.Type.screenCaptureCheck);
                        }
                    }, negativeText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining, or cancelling below, leaves the setting equal to the
                            // default. With the default false, screenshots stay blocked.
                            if (getDefaultScreenshotSetting())
                                setScreenshotAllowed(true);
                            else
                                setScreenshotAllowed(false);
                            dialog.dismiss();
                            if (securityListener != null)
                                securityListener
                                        .onConfirm(IFunction.OnSecurityCheckListener.Type.screenCaptureCheck);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // All three outcomes call onConfirm, so this check never makes the
                            // listener cancel.
                            if (getDefaultScreenshotSetting())
                                setScreenshotAllowed(true);
                            else
                                setScreenshotAllowed(false);
                            dialog.dismiss();
                            if (securityListener != null)
                                securityListener
                                        .onConfirm(IFunction.OnSecurityCheckListener.Type.screenCaptureCheck);
                        }
                    }

            );
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The layout is set after show, once the window exists, at 70% of the screen width.
            dialog.getWindow().setLayout((int) (UICalculator.getWidth(TradeMainActivity.this) * 0.7),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // Marked after the dialog is shown, before the user answers, so a later showOnlyOnce
            // run skips it even if the app closes first.
            spManager.putBoolean("hasShowScreenCaptureNotify", true);
        } else {
            // When no dialog is shown, the window still picks up the stored or default choice.
            applyScreenshotSetting();
        }

        return showScreenCaptureAlert;
    }

    /**
     * Gated by a resource flag. When it is off, nothing is shown or applied and false is returned.
     */
    @Override
    public boolean showScreenCapturePermission(
            IFunction.OnSecurityCheckListener listener) {
        boolean result = false;

        boolean showScreenCaptureAlertDialog = getResources().getBoolean(
                R.bool.showScreenCaptureAlertDialog);
        if (showScreenCaptureAlertDialog) {
            result = showScreenCaptureAlert(listener);
        }

        return result;
    }

    /**
     * Shows a list of speed-order markets and dispatches the chosen one if a matching account
     * exists.
     */
    public DratetoDialog showSpeedOrderDialog(int type) {
        // The list is built from type only on the first call. Later calls reuse the cached dialog
        // even if type differs.
        if (speedOrderDialog == null) {
            ArrayList<String> showList = new ArrayList<>();
            if (SpeedOrderMarket.hasStock(type)) showList.add("證券閃電下單");
            if (SpeedOrderMarket.hasFutures(type)) showList.add("期貨閃電下單");
            if (SpeedOrderMarket.hasOptions(type)) showList.add("選擇權閃電下單");
            if (SpeedOrderMarket.hasOverSeasFutures(type)) showList.add("海期閃電下單");
            // items holds only the markets enabled in type, so positions are looked up by label
            // text rather than by fixed index.
            String[] items = showList.toArray(new String[0]);
            speedOrderDialog = DialogUtility.showCustomListAlertDialog(this, "下單選擇", items, true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    Bundle function = new Bundle();
                    // The account type checked per choice: 0 for stock, 1 for futures and options,
                    // 3 for overseas futures.
                    int accountType = 0;
                    if (items[position].equals("證券閃電下單")) {
                        bundle.putString("FunctionEvent", "StockSpeedOrder");
                    } else if (items[position].equals("期貨閃電下單")) {
                        bundle.putString("FunctionEvent", "FuturesSpeedOrder");
                        accountType = 1;
                    } else if (items[position].equals("選擇權閃電下單")) {
                        bundle.putString("FunctionEvent", "OptionSpeedOrder");
                        accountType = 1;
                    } else if (items[position].equals("海期閃電下單")) {
                        bundle.putString("FunctionEvent", "OverSeasSpeedOrder");
                        accountType = 3;
                    }
                    bundle.putBundle("Config", function);
                    // With no account of that type, the user gets a "no account" alert instead of
                    // the order screen.
                    if (TradeImpl.account.hasAccount(accountType)) {
                        doFunctionEvent(bundle);
                    } else {
                        DialogUtility.showSimpleAlertDialog(view.getContext(), "無可用帳號").show();
                    }
                    // The list closes after either outcome but stays cached for reuse.
                    speedOrderDialog.dismiss();
                }
            });
        }
        // Avoids a second show when the cached dialog is already on screen.
        if(!speedOrderDialog.isShowing())
        {
            speedOrderDialog.show();
        }
        return speedOrderDialog;
    }

    /**
     * Returns true only when the warning is shown; when detection is off or the check has passed,
     * the listener is not called.
     */
    @Override
    public boolean showUSBDebugAlert(
            final IFunction.OnSecurityCheckListener securityListener) {

        boolean enableUsbDebugDetect = CommonInfo.enableUsbDebugDetect;

        if (enableUsbDebugDetect) {
            // The system's "adb_enabled" setting is 1 when USB debugging is on; 0 is the fallback
            // if it is missing.
            int usbDebug = Settings.Secure.getInt(this.getContentResolver(),
                    "adb_enabled", 0);

            boolean showUsbDebugDetect = !adbChecked && usbDebug == 1;

            if (showUsbDebugDetect) {
                String warring = getResources().getString(
                        R.string.usb_debug_warring_message);
                String positiveText = getResources().getString(
                        R.string.usb_debug_positive_button);
                String negativeText = getResources().getString(
                        R.string.usb_debug_negative_button);

                AlertDialog ad = new AlertDialog.Builder(TradeMainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setTitle("提醒訊息")
                        .setMessage(Html.fromHtml(warring))
                        .setPositiveButton(positiveText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (securityListener != null)
                                            securityListener
                                                    .onConfirm(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(negativeText,

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (securityListener != null)
                                            securityListener
                                                    .onCancel(IFunction.OnSecurityCheckListener.Type.usbDebugCheck);
                                        System.exit(0);
                                    }
                                }).create();
                ad.show();
                // Returning true tells the caller the listener will be notified later, from the
                // dialog.
                return true;
            }
        }
        return false;
    }
}
