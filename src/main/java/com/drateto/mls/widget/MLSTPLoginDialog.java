/*
 * Extends the base trading-login dialog so that password and fingerprint login first require
 * consent to a privacy policy, which is kept both as the checked state of privacyPolicySwitchBtn
 * and as the stored "privacyPolicy" preference. setWebLinkText builds the policy and disclaimer
 * links from ACCInfo messages in "label,url" form, and setTextHyperLinkListener swaps their link
 * spans for CustomTextClick spans. Link clicks and refused logins post messages to handler, which
 * shows an alert and, after OK, opens the URL in a browser. privacyPolicySwitchBtn is assigned
 * only in createCheckFunctionLayout and the link strings only in createLoginDialog2, so both must
 * run before any consent check or alert. The class also overrides doLogin for the non-password
 * login types and builds the three-button dialog, which checks the password length.
 */
package com.drateto.mls.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.mls.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPUtil;

public class MLSTPLoginDialog extends TPLoginDialog {
    /**
     * Created and loaded in both constructors; holds the consent flag that survives between
     * dialogs.
     */
    private SharePreferenceManager sharePreferenceManager;
    /**
     * Assigned only in createCheckFunctionLayout; checkReadPrivacy and every consent path
     * dereference it.
     */
    private CheckBox privacyPolicySwitchBtn;
    /**
     * Each holds "label,url": the label becomes link text and index 1 after split(",") is the page
     * opened, so neither part may contain a comma.
     */
    private String privacyWebLinkInfo, disclaimerWebLinkInfo;
    private static final String PRIVACY_POLICY = "privacyPolicy";
    /**
     * Message codes for handler; each message's obj carries the String the case needs.
     */
    private static final int SHOW_PRIVACY_ALERT = 0;
    private static final int SHOW_PRIVACY_PAGE = 1;
    private static final int SET_PRIVACY_SWITCH = 2;
    /**
     * Built with the Handler(Callback) constructor, so messages run on the looper of the thread
     * that creates the dialog, where the alert and the activity launch must happen.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PRIVACY_ALERT:
                    // obj is "text,url", which showPrivacyAlert splits.
                    String MsgData = (String) msg.obj;
                    showPrivacyAlert(MsgData);
                    break;
                case SHOW_PRIVACY_PAGE:
                    showPrivacyPolicyPage((String) msg.obj);
                    break;
                case SET_PRIVACY_SWITCH:
                    privacyPolicySwitchBtn.setChecked(true);
                    break;
                default:
                    break;
            }

            // Returning true marks every message handled, including unknown codes.
            return true;
        }
    });

    public MLSTPLoginDialog(ITPLoginHelper loginHelper, ITPView dialogHandler, ITPNotification notification, TPLoginInfo info) {
        super(loginHelper, dialogHandler, notification, info);

        // Runs after the base constructor so the inherited activity field is available as the
        // preferences context.
        this.sharePreferenceManager = new SharePreferenceManager(this.activity);
        this.sharePreferenceManager.loadPreference();
    }

    private boolean checkReadPrivacy() {
        // Reads the checkbox, not the stored preference, so consent is whatever the box shows
        // right now.
        return privacyPolicySwitchBtn.isChecked();
    }

    //設置超連結點擊後取代原本行為方法
    private void setTextHyperLinkListener(TextView textView, Spanned spanned) {
        //取得 textView 目前的內容
        CharSequence htmlText = textView.getText();
        // Plain, non-Spannable text is left unchanged.
        if (htmlText instanceof Spannable) {
            //取得字串最終長度
            int end = htmlText.length();
            //取得此 textView 中的 URLSpan 與 ForegroundColorSpan 所有子字串
            URLSpan[] urlSpan = spanned.getSpans(0, end, URLSpan.class);
            ForegroundColorSpan[] foregroundColorSpan = spanned.getSpans(0, end, ForegroundColorSpan.class);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlText);
            //取得所有連結清除 URLSpan 並將攔截點擊的 ClickableSpan 設定到此 URLSpan 的範圍內（start、end）
            spannableStringBuilder.clearSpans();
            for (URLSpan span : urlSpan) {
                // getURL is the href keyword "privacy" or "disclaimer" set in setWebLinkText, not
                // a web address.
                CustomTextClick customTextClick = new CustomTextClick(span.getURL());
                int start = spanned.getSpanStart(span);
                int finish = spanned.getSpanEnd(span);
                spannableStringBuilder.setSpan(customTextClick, start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Restores link colors with new span objects over the same ranges, since clearSpans
            // removed them.
            for (ForegroundColorSpan span : foregroundColorSpan) {
                ForegroundColorSpan customForegroundColorSpan = new ForegroundColorSpan(span.getForegroundColor());
                int start = spanned.getSpanStart(span);
                int finish = spanned.getSpanEnd(span);
                spannableStringBuilder.setSpan(customForegroundColorSpan, start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Clicks reach the ClickableSpans only because createLoginDialog2 sets
            // LinkMovementMethod on this view.
            textView.setText(spannableStringBuilder);
        }
    }

    //設置超連結
    private String setWebLinkText() {
        // Only the label before the first comma is shown as link text; the URL part is used later
        // by the alert.
        privacyWebLinkInfo = ACCInfo.getMessageWithDefaultString("PRIVACY", "隱私權政策,https://www.broker.example/privacy");
        disclaimerWebLinkInfo = ACCInfo.getMessageWithDefaultString("DISCLAIMER", "免責聲明,https://www.broker.example/disclaimer");
        // Format is "template,color,color": %P and %D in the template mark where the two links go,
        // and the colors are hex without '#'.
        String[] text = ACCInfo.getMessageWithDefaultString("SET_UP_TEXT", "登入後表示您同意範例證券的%P與%D,00b0f0,00b0f0").split(",");
        String webLinkHtmlText = "";

        // An empty message returns "" and no links; without this check, splitting "" would give
        // one element and text[1] would be out of range.
        if (!ACCInfo.getMessageWithDefaultString("SET_UP_TEXT", "登入後表示您同意範例證券的%P與%D,00b0f0,00b0f0").equals("")) {
            // For example, color 00b0f0 and label 隱私權政策 give <font color='#00b0f0'><a
            // href='privacy'>隱私權政策</a></font>; the href keyword is what CustomTextClick matches.
            String privacyWebLink = "<font color='#" + text[1] + "'><a href='privacy'>" + privacyWebLinkInfo.split(",")[0] + "</a></font>";
            String disclaimerWebLink = "<font color='#" + text[2] + "'><a href='disclaimer'>" + disclaimerWebLinkInfo.split(",")[0] + "</a></font>";
            // A template without %P or %D leaves out that link.
            webLinkHtmlText = text[0].replace("%P", privacyWebLink).replace("%D", disclaimerWebLink);
        }

        return webLinkHtmlText;
    }

    private void showPrivacyAlert(String data) {
        // data must contain a comma, since the OK button reads tmp[1] as the URL.
        String[] tmp = data.split(",");
        new AlertDialog.Builder(activity)
                .setTitle("訊息")
                .setMessage(tmp[0])
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The preference is written before setChecked because setChecked fires the
                        // checkbox listener, which then finds consent already stored and does not
                        // post a second alert.
                        sharePreferenceManager.putBoolean(PRIVACY_POLICY, true);
                        privacyPolicySwitchBtn.setChecked(true);
                        // Shows the login dialog again, since fillTouchCodeAndLogin dismisses it
                        // before posting this alert.
                        loginDialog.show();
                        // Posted rather than called directly, so the browser opens after this
                        // click callback has returned.
                        handler.sendMessage(handler.obtainMessage(SHOW_PRIVACY_PAGE, tmp[1]));
                    }
                })
                .show();
    }

    private void showPrivacyPolicyPage(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Throws ActivityNotFoundException if no installed app can view the URI.
        activity.startActivity(intent);
    }

    /**
     * Replaces each policy link so that a tap shows the confirmation alert instead of following
     * the href.
     */
    private class CustomTextClick extends ClickableSpan {
        private String mUrl;

        CustomTextClick(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View view) {
            // Any keyword other than the two cases does nothing.
            switch (mUrl) {
                case "privacy":
                    // Consent is stored at once, but the checkbox is only checked when the alert's
                    // OK is pressed.
                    sharePreferenceManager.putBoolean(PRIVACY_POLICY, true);
                    // "前往" + "label,url" becomes alert text "前往label", and the URL is opened on
                    // OK.
                    handler.sendMessage(handler.obtainMessage(SHOW_PRIVACY_ALERT, "前往" + privacyWebLinkInfo));
                    break;
                case "disclaimer":
                    sharePreferenceManager.putBoolean(PRIVACY_POLICY, true);
                    handler.sendMessage(handler.obtainMessage(SHOW_PRIVACY_ALERT, "前往" + disclaimerWebLinkInfo));
                    break;
            }
        }
    }

    @Override
    protected void fillTouchCodeAndLogin() {
        // Fingerprint login also needs consent; without it, both dialogs close and the refusal
        // alert is shown.
        if (checkReadPrivacy()) {
            // The lookup key is the encrypted "branch-account" string when an account is selected,
            // else the bare account ID; for example, branch 1234 and ID A1 give the key of
            // "1234-A1".
            String key = CryptUtil.encryptString(isAccountSelected() ? branchCode2 + "-" + accountId : accountId);
            String touchCode = this.getFinanceDatabase().getTouchDataForCode(key, this.accInfo.getTPProdID());
            // The stored touch code is encrypted with the same CryptUtil and is decrypted into the
            // password field before doLogin(true).
            touchCode = CryptUtil.decryptString(touchCode);
            this.passwordInput.setText(touchCode);
            // fingerprintDialog can be null, so it is dismissed only when present.
            if (this.fingerprintDialog != null) {
                this.fingerprintDialog.dismiss();
            }
            this.loginDialog.dismiss();
            this.doLogin(true);
        } else {
            if (this.fingerprintDialog != null) {
                this.fingerprintDialog.dismiss();
            }
            this.loginDialog.dismiss();
            // Alert text is the refusal message, and OK opens the privacy URL, which
            // setWebLinkText must already have loaded.
            handler.sendMessage(handler.obtainMessage(SHOW_PRIVACY_ALERT, "未同意隱私權政策," + privacyWebLinkInfo.split(",")[1]));
        }
    }

    @Override
    protected ViewGroup createAccountLayout() {
        ViewGroup viewGroup = super.createAccountLayout();
        // Shows the account text unmasked in a plain-text field and asks the keyboard to offer no
        // suggestions.
        this.accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        return viewGroup;
    }

    @Override
    protected ViewGroup createCheckFunctionLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the base dialog attaches the returned group.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.login_check_function, null);

        //自定function layout
        LinearLayout linearLayout = (LinearLayout) viewGroup.findViewById(R.id.login_custom_function);
        // Makes the custom section, which holds the consent checkbox, visible.
        linearLayout.setVisibility(View.VISIBLE);
        privacyPolicySwitchBtn = (CheckBox) viewGroup.findViewById(R.id.privacy_policy_switch);
        //設置開關字體大小
        privacyPolicySwitchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));

        //監聽開關是否被打開
        privacyPolicySwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The first check with no stored consent saves it and shows the policy alert;
                // unchecking clears it, so the next check shows the alert again.
                if (isChecked) {
                    //尚未同意過時 顯示前往隱私權頁面的提示
                    if (!sharePreferenceManager.getBoolean(PRIVACY_POLICY, false)) {
                        sharePreferenceManager.putBoolean(PRIVACY_POLICY, true);
                        handler.sendMessage(handler.obtainMessage(SHOW_PRIVACY_ALERT, "前往" + privacyWebLinkInfo));
                    }
                } else {
                    sharePreferenceManager.putBoolean(PRIVACY_POLICY, false);
                }
            }
        });

        // The listener is attached before this restore, so restoring true fires it but shows no
        // alert, because the preference is already true.
        if (sharePreferenceManager.getBoolean(PRIVACY_POLICY, false)) {
            privacyPolicySwitchBtn.setChecked(true);
        } else {
            privacyPolicySwitchBtn.setChecked(false);
        }

        return viewGroup;
    }

    @Override
    protected void doLogin() {
        // Login type 4 uses the trimmed, upper-cased account field as an ID, checked with
        // TPUtil.IDCheck, and no password.
        if (this.accInfo.getLoginType() == 4) {
            this.hasSavedId = this.cbRememberAccount.isChecked();
            this.accountId = this.accountEdit.getText().toString().trim().toUpperCase();
            if (this.accountId != null && !this.accountId.equals("")) {
                boolean idValid = TPUtil.IDCheck(this.accountId);
                if (!idValid) {
                    // An invalid ID goes to loginHandler as message 0 with the error text.
                    this.loginHandler.sendMessage(this.loginHandler.obtainMessage(0, ACCInfo.getMessage("LOGIN_ERR_IUID")));
                } else {
                    this.loginHelper.setVersionType(false);
                    this.loginHelper.setTrail(true);
                    this.loginHelper.setUnique(this.accountId);
                    this.accInfo.setTPUniqueID(this.accountId);
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this.activity, ACCInfo.getMessage("LOGIN_FREE"), 0).show();
                    Message message = Message.obtain();
                    message.what = 1;
                    // Reports success to the notification listener with what = 1 instead of a
                    // login request.
                    this.notification.notification(message);
                }
            } else {
                this.showLoginMessage(this.loginMode, ACCInfo.getMessage("LOGIN_ERR_AC"));
            }
        } else if (this.accInfo.getLoginType() == 12) {
            if (this.loginHelper.containsFinanceItemKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
                String url = null;
                String[] defaultOpenUrl = (String[]) this.loginHelper.getFinanceItem("LOGIN_CANCEL_ACTIONVIEW_URL");
                if (defaultOpenUrl != null && defaultOpenUrl.length > 0) {
                    if (defaultOpenUrl[0] != null && !defaultOpenUrl[0].trim().equals("")) {
                        url = defaultOpenUrl[0];
                    }
                }

                if (url != null) {
                    if (this.accInfo.getLoginOpenAPP()) { //offer a app download dialog by url
                        this.showOpenAppDialog(ACCInfo.getMessage("OPEN_APP_MSG"), url);
                    } else {
                        // "CustomViewDialog" is a keyword, not an address: it opens the
                        // password-center confirmation if that status is on, else the helper's
                        // custom dialog.
                        if (url.equals("CustomViewDialog")) {
                            if (this.accInfo.getPwdCenterStatus()) {
                                AlertDialog.Builder exChangeDialog = new AlertDialog.Builder(activity);
                                // setCancelable(false) stops Back from closing the confirmation,
                                // so only OK or Cancel ends it.
                                exChangeDialog.setTitle("切換確認")
                                        .setMessage("您是否確定切換至『範例證券 密碼專區』？")
                                        .setCancelable(false)
                                        .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                Uri uri = Uri.parse(ACCInfo.getMessage("PWD_CENTER_URL", "https://eservice.broker.example/ecui/forgot_pwd/index.jsp"));
                                                intent.setData(uri);
                                                activity.startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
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
                                        }).show();
                            } else {
                                this.showCustomDialog(this.loginHelper.getCustomViewDialog());
                            }

                        } else { //Intent to Web Login
                            // Opens the URL in the browser and then calls exit on the login
                            // helper.
                            TPUtil.openWebPage(this.activity, url);
                            this.loginHelper.exit();
                        }
                    }
                } else {
                    Toast.makeText(this.activity, ACCInfo.getMessage("OPEN_URL_NOT_FOUND"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this.activity, ACCInfo.getMessage("OPEN_URL_NOT_FOUND"), Toast.LENGTH_LONG).show();
            }
        } else if (!this.accInfo.getLOGIN_TRY_URL().equals("")) {
            this.showOpenWebConfirm(this.accInfo.getLOGIN_TRY_URL());
        } else if (this.loginHelper.containsFinanceItemKey("LOGIN_CANCEL_ACTIONVIEW_URL")) {
            String[] defaultOpenUrl = (String[]) this.loginHelper.getFinanceItem("LOGIN_CANCEL_ACTIONVIEW_URL");

            // An empty or null URL array throws here, and the exception is only printed.
            try {
                if (this.accInfo.getLoginOpenAPP()) {
                    this.showOpenAppDialog(ACCInfo.getMessage("OPEN_APP_MSG"), defaultOpenUrl[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no URL configured, the base success handler runs without any credentials being
            // checked.
            this.onLoginSuccess();
        }

    }

    @Override
    protected android.app.AlertDialog createLoginDialog2(ViewGroup viewGroup, final boolean isFingerLogin) {
        // Builds a dialog around the given viewGroup: a custom title, a Cancel/Try/OK row, and the
        // policy-link line below it.
        android.app.AlertDialog.Builder builder_Main = new android.app.AlertDialog.Builder(activity);

        TextView title = new TextView(activity);
        title.setPadding(10, 20, 0, 20);
        title.setTextColor(Color.WHITE);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));

        title.setText(activity.getString(R.string.app_name) + "登入");

        title.setOnLongClickListener(longClickListener);

        // The title set above is replaced here: the securities name when there are several,
        // "新增使用者" in loginMode 1, else the app name.
        if (true == accInfo.isMultiSecurities()) {
            title.setText(accInfo.getSecuritiesName() + "登入");
        } else {
            if (loginMode == 1) {
                title.setText("新增使用者");
            } else {
                title.setText(activity.getString(R.string.app_name) + "登入");
            }
        }

        builder_Main.setCustomTitle(title);

        LinearLayout ll = new LinearLayout(activity);
        LayoutParams LP_FP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);    // Layout Parameters Fill Parent
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll.setBackgroundColor(0);
        LP_FP.weight = 1;

        LayoutParams LP_FP_Button = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);    // Layout Parameters Fill Parent
        LinearLayout Button_Layout = new LinearLayout(activity);
        Button_Layout.setOrientation(LinearLayout.HORIZONTAL);
        Button_Layout.setGravity(Gravity.CENTER);

        LayoutParams LP_FP2_Button = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);    // Layout Parameters Fill Parent
        LP_FP2_Button.weight = 1;
        LP_FP2_Button.setMargins(3, 3, 3, 3);

        // All three buttons share one weighted LayoutParams, so they split the row equally.
        Button[] button = new Button[3];

        for (int i = 0; i < 3; i++) {

            button[i] = new Button(activity);
            button[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE_SMALL"));
            button[i].setTextColor(Color.WHITE);
            button[i].setLayoutParams(LP_FP2_Button);
        }

        button[0].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
        button[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base cancel handler runs before the dismiss; the null check keeps it from
                // throwing if no dialog exists.
                onDialogCancel(loginDialog);
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
            }
        });

        button[1].setText(ACCInfo.getMessage("LOGIN_TRY"));
        button[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too soon after the previous one are ignored, so a double tap
                // sends one request.
                if (isFastDoubleClick())
                    return;

                // Calls the overridden no-argument doLogin above, which never reads the password.
                doLogin();
            }
        });

        button[2].setText(ACCInfo.getMessage("LOGIN_OK"));
        button[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick())
                    return;


                // The OK button also needs consent; without it, only the refusal alert appears and
                // the dialog stays open.
                if (!checkReadPrivacy()) {
                    handler.sendMessage(handler.obtainMessage(SHOW_PRIVACY_ALERT, "未同意隱私權政策," + privacyWebLinkInfo.split(",")[1]));
                } else {
                    lastInput = passwordInput.getText().toString().trim();
                    ACCInfo info = ACCInfo.getInstance();
                    // A limit of 0 means no bound on that side; for example, min 6 and max 12
                    // reject "abc" with LOGIN_PW_LIMIT_MSG, and min 0, max 12 reject 15 characters
                    // with LOGIN_PW_LIMIT_MAX_MSG.
                    if (info.LOGIN_PW_LIMIT) {
                        int min = ACCInfo.getInstance().LOGIN_PW_LIMIT_MIN;
                        int max = ACCInfo.getInstance().LOGIN_PW_LIMIT_MAX;

                        if (min != 0 && max != 0) {
                            if (lastInput.length() <= max && lastInput.length() >= min) {
                                doLogin(isFingerLogin);
                                // In every branch, the field is cleared only after doLogin has
                                // been called.
                                passwordInput.setText("");
                            } else {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MSG"));
                                passwordInput.setText("");
                            }
                        } else if (min == 0 && max != 0) {
                            if (lastInput.length() > max) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MAX_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(isFingerLogin);
                                passwordInput.setText("");
                            }
                        } else if (min != 0 && max == 0) {
                            if (lastInput.length() < min) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MIN_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(isFingerLogin);
                                passwordInput.setText("");
                            }
                        } else {
                            doLogin(isFingerLogin);
                            passwordInput.setText("");
                        }
                    } else {
                        doLogin(isFingerLogin);
                        passwordInput.setText("");
                    }
                    // Closes the dialog even after a length error has been shown.
                    loginDialog.dismiss();
                }
            }
        });

        Button_Layout.addView(button[0], LP_FP2_Button);
        Button_Layout.addView(button[1], LP_FP2_Button);
        Button_Layout.addView(button[2], LP_FP2_Button);
        ll.addView(Button_Layout, LP_FP_Button);


        LinearLayout policy_Layout = new LinearLayout(activity);
        policy_Layout.setOrientation(LinearLayout.HORIZONTAL);
        policy_Layout.setGravity(Gravity.CENTER);

        TextView policyTextView = new TextView(activity);
        // Also sets privacyWebLinkInfo and disclaimerWebLinkInfo, which the alerts and consent
        // checks read later.
        String key = setWebLinkText();
        policyTextView.setText(Html.fromHtml(key));
        // The movement method makes the ClickableSpans respond to taps; an empty key gives empty
        // text with no links.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs after setText because it rebuilds spans from the text the view now holds.
        setTextHyperLinkListener(policyTextView, (Spannable) Html.fromHtml(key));
        policyTextView.setGravity(Gravity.CENTER);
        policyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE_SMALL"));

        LayoutParams LP_FP2_Policy = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);    // Layout Parameters Fill Parent
        LP_FP2_Policy.weight = 1;
        LP_FP2_Policy.setMargins(0, 0, 0, 5);

        policy_Layout.addView(policyTextView, LP_FP2_Policy);
        ll.addView(policy_Layout, LP_FP_Button);

        viewGroup.addView(ll);

        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        builder_Main.setView(viewGroup);

        // With several securities, cancelling resets the login state; otherwise only loginMode 0
        // asks whether to exit.
        builder_Main.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (accInfo.isMultiSecurities()) {
                    resetLoginState();
                } else {
                    if (loginMode == 0) {
                        if (!accInfo.isMultiSecurities()) {
                            loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                        } else {
                            resetLoginState();
                        }
                    }
                }
            }
        });

        // Replaces any existing filters on the password field and caps input at 20 characters.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        android.app.AlertDialog logindialog2 = builder_Main.create();

        // Size is set on the created dialog before it is returned to be shown.
        setDialogSize(logindialog2);

        return logindialog2;
    }

    @Override
    public void setupDialogAttributeAndShow(Context context, android.app.AlertDialog alertDialog) {
        // Outside taps cannot dismiss the dialog, so it closes only through its buttons or Back.
        alertDialog.setCanceledOnTouchOutside(false);
        // The root warning is shown after the login dialog, so it appears on top of it.
        alertDialog.show();

        if (accInfo.isSHOW_ALERT_ROOT_MSG()) { //偵測root設備時顯示警告
            if (TPUtil.isRooted()) {
                // For product "CBS" in loginMode 1, the warning is skipped.
                if ((accInfo.getTPProdID().equals("CBS") && loginMode == 1)) {
                    return;
                } else {
                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("提醒訊息")
                            .setMessage(ACCInfo.getMessage("ROOT_WARNING"))
                            .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Both constructors create sharePreferenceManager, and every privacy-policy path reads
     * it.
     */
    public MLSTPLoginDialog(ITPLoginHelper loginHelper, ITPView dialogHandler, ITPNotification notification
            , TPLoginInfo info, IFingerTouchHelper fingerTouchHelper) {
        super(loginHelper, dialogHandler, notification, info, fingerTouchHelper);

        this.sharePreferenceManager = new SharePreferenceManager(this.activity);
        this.sharePreferenceManager.loadPreference();
    }

}
