package com.drateto.securities.phone.login;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.object.Properties;
import com.drateto.securities.utility.PhoneUtility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.ViewUtil;
import com.drateto.securities.widget.BannerViewPager;
import com.drateto.securities.widget.OutlineContainer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TPLoginDialog {
    protected ITPView loginView;

    protected TPLoginInfo loginInfo;

    protected String[] accountValues = {"", ""};

    protected boolean clearFingerprintSpKeyWhenInvalidAccount = true;

    protected boolean checkAccountEnabled = true;

    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Properties property = Properties.getInstance();
            final Dialog dialog = new Dialog(activity, R.style.WebSettingDialogStyle);
            dialog.setContentView(R.layout.web_setting_layout);
            dialog.setCanceledOnTouchOutside(false);
            android.view.WindowManager.LayoutParams param = new android.view.WindowManager.LayoutParams();
            // Width is a fixed 600 pixels, not scaled by density. Height follows the content.
            param.width = 600;
            param.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(param);

            Spinner spinner = (Spinner) dialog.findViewById(R.id.web_setting_spinner);
            Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            final String[] sites = {"\u958B\u767C\u74B0\u5883",
                    "\uff35\uff21\uff34\u74b0\u5883",
                    "\u6b63\u5f0f\u74b0\u5883"};
            ACCInfo.getMessage("DEV_SITE");
            ACCInfo.getMessage("UAT_SITE");
            ACCInfo.getMessage("OFFICIAL_SITE");
            TextUtils.isEmpty(property.WVURL);
            // Index 2 is the last of the three sites. webUrlMode is stored 1-based, so "3" selects
            // index 2. A value that does not parse keeps this default.
            int _site = 2;

            if (!TextUtils.isEmpty(property.webUrlMode)) {
                try {
                    int tmp = Integer.parseInt(property.webUrlMode);
                    _site = tmp - 1;
                } catch (Exception e) {
                }

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    activity, R.layout.spinner_textview_small, sites);

            spinner.setAdapter(adapter);
            spinner.setSelection(_site);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The choice goes straight into the shared Properties instance, 1-based, and
                    // takes effect without OK. OK only dismisses the dialog.
                    Properties.getInstance().webUrlMode = String.valueOf(position + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            dialog.show();
            return true;
        }

    };

    protected IFingerTouchListener fingerTouchListener = new IFingerTouchListener() {
        @Override
        public void onCancel() {
            onFingerprintCancel();
        }

        @Override
        public void onFail() {
            onFingerprintFail();
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onSuccess() {
            // Success is passed on only when there is no fingerprint dialog, or when the helper
            // still reports an identification in progress. The dialog's cancel button clears that
            // flag first, so a success that arrives after cancel is dropped.
            if (fingerprintDialog == null || fingerTouchHelper.isFingerPrintIdentify()) {
                onFingerprintSuccess();
            }
        }
    };

    protected final int dialogType = 7;

    private boolean isw7006 = ACCInfo.getInstance().isW7006;

    protected boolean autoLoginFlag = false;

    private boolean isSubUserLogin = false;

    protected AlertDialog loginDialog;

    protected Dialog fingerprintDialog;

    protected ITPLoginHelper loginHelper;

    protected Handler handler = new Handler();

    protected String loginTitle;

    protected ITPNotification notification;

    protected LinearLayout.LayoutParams inputParams;

    protected LinearLayout.LayoutParams labelParams;

    protected int errorCode = 0;

    protected Spinner branchSpinner;
    protected EditText accountEdit;
    protected EditText passwordInput;

    private BannerViewPager mBannerViewPager;

    private EditText UserSingleID_ET;

    protected TextView fingerStatusView;

    protected int loginMode;

    protected TextView titleView;

    protected Spinner securitiesSpinner;

    protected ArrayAdapter<String> accountAdapter;

    protected String displayName = "";

    protected String inputText = "";

    protected String selectedAccount = "";

    protected int selectedIndex = 0;

    protected boolean loginStarted = false;

    protected boolean dialogShown = false;

    protected boolean subAccountMode = false;

    protected Activity activity;

    protected IFingerTouchHelper fingerTouchHelper;

    protected ACCInfo accInfo;

    protected boolean firstShow;

    public TPLoginDialog(ITPLoginHelper helper, ITPView view, ITPNotification notify, TPLoginInfo info,
            IFingerTouchHelper fingerHelper) {
        loginHelper = helper;
        loginInfo = info;
        // The activity comes from the helper, so helper must not be null.
        activity = helper.getMyActivity();
        loginView = view;
        notification = notify;
        fingerTouchHelper = fingerHelper;
        accInfo = ACCInfo.getInstance();
        helper.CheckMODEL();
        // The layout parameters take the non-phone layout when the helper reports a tablet.
        initialContentLayoutParameter(!helper.isPhone());
        firstShow = true;
    }

    private class MainAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the view that instantiateItem registered for the same position, so both
            // methods must record views per position.
            container.removeView(mBannerViewPager.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            // The page count follows the static bannerList, and instantiateItem indexes the same
            // array, so the array must not change while the pager is showing.
            return TPLoginVariable.bannerList.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageDrawable(TPLoginVariable.bannerList[position]);
            container.addView(imageView);
            mBannerViewPager.setObjectForPosition(imageView, position);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View packageName, Object object) {
            // The pager may wrap a page in an OutlineContainer. In that case the page object is
            // its first child, compared by identity.
            if (packageName instanceof OutlineContainer)
                return ((OutlineContainer) packageName).getChildAt(0) == object;
            return packageName == object;
        }
    }

    @SuppressWarnings({"deprecation"})
    public void setupDialogAttributeAndShow(final Context context, final AlertDialog dialog) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        final int dialogWidth = dm.widthPixels;
        dialog.setCanceledOnTouchOutside(false);
        // The dialog has to be shown before getWindow().setLayout and getButton run, because
        // AlertDialog builds its buttons on show and getButton returns null before that.
        dialog.show();

        // The window takes 95% of screen width, so a 1080 px screen gives 1026 px.
        dialog.getWindow().setLayout((int) (dialogWidth * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) loginHelper.getTextSize("TEXT_SIZE"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) loginHelper.getTextSize("TEXT_SIZE"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) loginHelper.getTextSize("TEXT_SIZE"));

        // A button's line count is known only after layout, so the shrink waits for the first
        // global layout pass and then unregisters itself. The isAlive check matters because
        // removing a listener from a dead observer throws.
        final ViewTreeObserver vto = dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                final Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Only the negative button is checked. If its label wraps onto two or more lines,
                // it drops to TEXT_SIZE_SMALL.
                if (btn.getLineCount() > 1) {
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (float) loginHelper.getTextSize("TEXT_SIZE_SMALL"));
                }

                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // On a rooted device the warning always shows for YTS and CHS. Other products see
                // it only when SHOW_ALERT_ROOT_MSG is set.
                if ((accInfo.getTPProdID().equals("YTS") ||
                        accInfo.getTPProdID().equals("CHS") ||
                        accInfo.isSHOW_ALERT_ROOT_MSG()) &&
                        TPUtil.isRooted()) {
                    // CBS can reach this point only through that flag, and in loginMode 1 it skips
                    // the warning.
                    if (accInfo.getTPProdID().equals("CBS")) {
                        if (loginMode == 1) {
                            return;
                        }
                    }
                    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("提醒訊息").setMessage(ACCInfo.getMessage("ROOT_WARNING"))
                            .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    public void showTPLoginDialog() {
        showLoginDialog(false);
    }

    public void setDialogIcon(int resId) {
        setDialogIcon(activity.getResources().getDrawable(resId));
    }

    protected Dialog createFingerprintDialog(Context context) {
        Dialog fingerprintDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(String.format("將指紋辨識用於「%s」", accInfo.getProductName()));
        builder.setCancelable(false);

        // This replaces the shared fingerStatusView field, so the most recently created dialog
        // owns it.
        fingerStatusView = new TextView(context);
        fingerStatusView.setText("請進行指紋辨識\n" + displayName);
        fingerStatusView.setGravity(Gravity.CENTER);
        fingerStatusView.setTextColor(Color.WHITE);
        fingerStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);

        builder.setView(fingerStatusView);
        // The positive button acts as cancel. The identify flag is cleared before the scan is
        // cancelled, so a late onSuccess is ignored by the listener, and the cancel is then
        // recorded on the helper.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fingerTouchHelper.setFingerPrintIdentify(false);
                fingerTouchHelper.cancel();
                fingerTouchHelper.setCancelFingerTouch(true);
            }
        });

        fingerprintDialog = builder.create();

        fingerprintDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The text is set again on every show, because displayName and inputText can
                // change after the dialog is built. inputText is used only when an account is
                // selected and it is not empty.
                if (isAccountSelected()) {
                    if (!TextUtils.isEmpty(inputText)) {
                        fingerStatusView.setText("請進行指紋辨識\n" + inputText);
                    } else {
                        fingerStatusView.setText("請進行指紋辨識\n" + displayName);
                    }
                } else {
                    fingerStatusView.setText("請進行指紋辨識\n" + displayName);
                }
            }
        });
        return fingerprintDialog;
    }

    protected boolean hasText(String str) {
        return (!TextUtils.isEmpty(str));
    }


    protected ViewGroup createRootLayout(Context context) {
        return createVerticalLayout(context);
    }

    /**
     * The login layout is chosen by product ID, and unmatched IDs use createLoginDialog2. CAP and
     * FTSI also fall back to it when their finance item is null or multiple securities are
     * enabled.
     */
    protected AlertDialog createProdLoginDialog(Context context, boolean showCABtn) {
        ViewGroup rootView = getRootView();
        AlertDialog dialog;
        final ACCInfo acc = ACCInfo.getInstance();
        if (acc.getTPProdID().equals("HNS")) {
            dialog = CreateHNSLoginDialog(rootView, showCABtn);
        } else if (acc.getTPProdID().equals("SUS")) {
            dialog = CreateSUSLoginDialog(rootView, showCABtn);
        } else if (acc.getTPProdID().equals("CAP")) {
            String[] _accountDatas = (String[]) loginHelper.getFinanceItem("ICON_LIST");
            if (_accountDatas == null || acc.isMultiSecurities()) {
                dialog = createLoginDialog2(rootView, showCABtn);
            } else {
                dialog = createCAPLoginDialog(rootView, showCABtn);
            }
        } else if (acc.getTPProdID().equals("WLS")) {
            dialog = createLoginDialog2(rootView, showCABtn);
            if (loginMode == 0) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.verticalMargin = 0.1f;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        } else if (acc.getTPProdID().equals("FTSI")) {
            String[] _accountDatas = (String[]) loginHelper.
                    getFinanceItem("LOGIN_OPEN_URL");
            if (_accountDatas == null || acc.isMultiSecurities()) {
                dialog = createLoginDialog2(rootView, showCABtn);
            } else {
                dialog = createLoginButtonsDialog(rootView, showCABtn);
            }
        } else if (acc.getTPProdID().equals("PAS")) {
            dialog = createLoginDialog(rootView, showCABtn);
        } else if (acc.getTPProdID().equals("CHS")) {
            dialog = createAlertDialogStub(rootView, showCABtn);
        } else {
            dialog = createLoginDialog2(rootView, showCABtn);
        }
        // This runs on the root view of every variant, whichever branch built the dialog.
        ViewUtil.setFilterTouchWhenObscured(rootView);
        return dialog;
    }

    protected View createIdNumberRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) loginHelper.getTextSize("TEXT_SIZE"));
        label.setText("身分證號：");
        row.addView(label, labelParams);

        UserSingleID_ET = new EditText(context);
        UserSingleID_ET.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) loginHelper.getTextSize("TEXT_SIZE"));
        UserSingleID_ET.setSingleLine();
        row.addView(UserSingleID_ET, inputParams);

        return row;
    }

    protected LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * The url's form picks the action and the first match wins. Digits alone, once - ( ) are
     * removed, ask for confirmation and then dial. An "http" prefix opens a view intent. A "com."
     * prefix launches that installed package, or opens its Play Store page if it is not installed.
     * A ".txt" suffix goes to showMap. Anything else is ignored.
     */
    protected void handleDialOrOpen(final String url, Dialog dialog) {
        // The empty string also matches, so a url of "" or "--" reaches the dial confirmation.
        Pattern p = Pattern.compile("^[0-9]*$");
        String tmp = url.replaceAll("-", "");
        tmp = tmp.replace("(", "");
        tmp = tmp.replace(")", "");
        Matcher m = p.matcher(tmp);

        if (m.matches()) {
            final AlertDialog.Builder _dialog = new AlertDialog.Builder(activity);
            _dialog.setTitle("外撥確認");
            _dialog.setMessage("確認是否撥打『語音下單專線』\n" + url);
            _dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The stripping is repeated here because the message shows the url with its
                    // separators. For example, "(02)1234-5678" dials "0212345678".
                    String tmp = url.replaceAll("-", "");
                    tmp = tmp.replace("(", "");
                    tmp = tmp.replace(")", "");
                    PhoneUtility.dialPhone(activity, tmp);
                }
            });

            _dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            _dialog.show();
        } else if (url.startsWith("http")) {
            Intent settingsIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            activity.startActivity(settingsIntent);
        } else if (url.startsWith("com.")) {
            Intent i = activity.getPackageManager().getLaunchIntentForPackage(url);
            if (i == null) {

                System.gc();
                Intent settingsIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + url));
                activity.startActivity(settingsIntent);
            } else {
                activity.startActivity(i);
            }
        } else if (url.endsWith(".txt")) {
            loginHelper.showMap(url);
        }
    }

    protected void handleLoginMessage(int arg1, String obj) {
        // 0 is passed on to the handler; 1 to 3 are shown as a message
        if (arg1 == 0) {
            handler.sendMessage(handler.obtainMessage(0, obj));
        } else if (arg1 == 3 ||
                arg1 == 1 ||
                arg1 == 2) {
            loginHelper.showDialogMessage(obj);
        }
    }


}
