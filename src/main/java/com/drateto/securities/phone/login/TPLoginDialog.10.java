package com.drateto.securities.phone.login;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;

public class TPLoginDialog {
    protected Activity activity;
    protected int loginMode;
    protected ITPNotification notification;
    protected ACCInfo accInfo;
    protected TPLoginInfo loginInfo;
    protected String branchCode2;
    protected String accountId;
    protected String[] accountValues = {"", ""};
    protected boolean autoCheckEnabled = true;
    protected int accountLoginType = 0;
    protected boolean hasSavedId;
    protected String certType = "";
    protected boolean hideIdEnabled;
    public String tpLoginTelegram;
    protected ITPView loginView;
    protected IFingerTouchHelper fingerTouchHelper;
    protected String displayName = "";
    protected boolean enableFingerPrinter;
    protected boolean biometricReady;
    protected Drawable dialogIcon;
    protected String loginIdNumber;
    protected String accountNumber;
    protected String lastInput;
    protected AlertDialog loginDialog;
    protected EditText passwordInput;
    protected String lastLoginPassword;
    protected String loginTitle;
    protected Handler handler;
    protected View.OnLongClickListener longClickListener;
    protected ITPLoginHelper loginHelper;
    protected Spinner accountSpinner;
    protected EditText accountEdit;
    protected boolean autoLoginFlag;
    protected UserInfo userInfo;
    /**
     * 登入Dialog建立
     */
    protected AlertDialog createLoginDialog2(ViewGroup viewGroup, final boolean autoLogin) {
        AlertDialog.Builder buuilder = new AlertDialog.Builder(activity);
        buuilder.setIcon(dialogIcon);
        TextView tv = new TextView(activity);
        tv.setPadding(10, 20, 0, 20);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        tv.setText(activity.getString(R.string.app_name) + "登入");
        tv.setOnLongClickListener(longClickListener);

        if (true == accInfo.isMultiSecurities()) {
            tv.setText(accInfo.getSecuritiesName() + "登入");
        } else {
            if (loginMode == 1) {
                tv.setText("新增使用者");
            } else {
                tv.setText(activity.getString(R.string.app_name) + "登入");
            }
        }
        buuilder.setCustomTitle(tv);

        if (accInfo.getTPProdID().equals("ESUN") && !accInfo.isMultiSecurities()) {
            buuilder = buildExtraDialog(buuilder, viewGroup);
            buuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (loginMode == 0) {
                        if (!accInfo.isMultiSecurities()) {
                            loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                        } else {
                            resetLoginState();
                        }
                    }
                }
            });


        } else if (!accInfo.getLOGIN_TRY_URL().equals("")) {

            buuilder = applyButtonLayout(buuilder, viewGroup, autoLogin);
        }
        else {
            buuilder.setView(viewGroup);
            buuilder.setPositiveButton(ACCInfo.getMessage("LOGIN_OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isFastDoubleClick()) return;

                    lastInput = passwordInput.getText().toString().trim();
                    if (ACCInfo.getInstance().LOGIN_PW_LIMIT) {
                        int ACCPW_MIN = ACCInfo.getInstance().LOGIN_PW_LIMIT_MIN;
                        int ACCPW_MAX = ACCInfo.getInstance().LOGIN_PW_LIMIT_MAX;

                        if (ACCPW_MIN != 0 && ACCPW_MAX != 0) {
                            if (lastInput.length() > ACCPW_MAX || lastInput.length() < ACCPW_MIN) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(autoLogin);
                                passwordInput.setText("");
                            }
                        } else if (ACCPW_MIN == 0 && ACCPW_MAX != 0) {
                            if (lastInput.length() > ACCPW_MAX) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MAX_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(autoLogin);
                                passwordInput.setText("");
                            }
                        } else if (ACCPW_MIN != 0 && ACCPW_MAX == 0) {
                            if (lastInput.length() < ACCPW_MIN) {
                                showLoginMessage(loginMode, ACCInfo.getMessage("LOGIN_PW_LIMIT_MIN_MSG"));
                                passwordInput.setText("");
                            } else {
                                doLogin(autoLogin);
                                passwordInput.setText("");
                            }
                        } else {
                            doLogin(autoLogin);
                            passwordInput.setText("");
                        }

                    } else {
                        doLogin(autoLogin);
                        passwordInput.setText("");
                    }

                }
            });
            buuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (accInfo.isMultiSecurities() == true) {
                        resetLoginState();
                    } else {
                        if (loginMode == 0) {
                            if (!accInfo.isMultiSecurities()) {
                                if (accInfo.getTPProdID().equals("CBS")) {
                                    dialog.dismiss();
                                } else {
                                    loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                                }
                            } else {
                                resetLoginState();
                            }
                        }

                    }
                }
            });
            buuilder.setNeutralButton(ACCInfo.getMessage("LOGIN_CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onDialogCancel(dialog);
                }
            });

            if (accInfo.getLOGIN_TRY_SHOW() &&
                    !accInfo.isMultiSecurities() &&
                    loginMode != 1 &&
                    (!accInfo.isMultiSecurities() &&
                            (!accInfo.getTPProdID().equals("CBS") &&
                                    loginHelper.isStartFlow()) &&
                            (accInfo.getLoginType() == 1 ||
                                    accInfo.getLoginType() == 4 ||
                                    accInfo.getLoginType() == 8 ||
                                    accInfo.getLoginType() == 5 ||
                                    accInfo.getLoginType() == 7 ||
                                    accInfo.getLoginType() == 10 ||
                                    accInfo.getLoginType() == 9 ||
                                    accInfo.getLoginType() == 11) ||
                            (
                                    accInfo.getLoginType() == 12)) &&
                    (!accInfo.getTPProdID().equals("FTSI") || loginMode != 2) &&
                    (!accInfo.getTPProdID().equals("YTS") || loginMode != 2)) {
            buuilder.setNegativeButton(ACCInfo.getMessage("LOGIN_TRY"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isFastDoubleClick()) return;
                    tryLogin();
                }
            });
            }

            if (accInfo.getTPProdID().equals("TBS")
                    && !accInfo.isMultiSecurities() && loginMode != 1) {
                buuilder.setNegativeButton(ACCInfo.getMessage("SERVICE_CENTER"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loginHelper.callTelOrder("CSTel", new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                loginHelper.removeOnDismissListener();
                                loginDialog.show();
                            }
                        });
                    }
                });
            }
        }

        AlertDialog dlg = buuilder.create();
        setDialogSize(dlg);
        return dlg;
    }


    protected boolean isValidUserKey(String userKey) {
        boolean loginUserKey = !TextUtils.isEmpty(userKey);
        return !loginUserKey || (loginUserKey && !userKey.equals("9999"));
    }

    /***
     * 自定義登入按鈕Dialog
     */
    protected AlertDialog createLoginButtonsDialog(ViewGroup viewGroup1, final boolean autoLogin) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView tv = new TextView(activity);
        tv.setPadding(10, 20, 0, 20);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        tv.setOnLongClickListener(longClickListener);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginMode == 0) {
                    if (accInfo.isMultiSecurities()) {
                        resetLoginState();
                    } else {
                        loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    }
                }

            }
        });

        if (accInfo.isMultiSecurities()) {
            tv.setText(accInfo.getSecuritiesName() + "登入");
        } else {
            tv.setText(activity.getString(R.string.app_name) + "登入");
        }

        builder.setCustomTitle(tv);

        LinearLayout mainLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setBackgroundColor(0xffadadad);
        mainLayoutParams.weight = 1;
        mainLayoutParams.bottomMargin = 10;
        mainLayoutParams.rightMargin = 10;
        mainLayoutParams.leftMargin = 10;
        mainLayoutParams.topMargin = 20;

        LinearLayout.LayoutParams outerBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        outerBoxLayoutParams.rightMargin = 20;
        outerBoxLayoutParams.leftMargin = 20;

        LinearLayout innerBoxLayout1 = new LinearLayout(activity);
        innerBoxLayout1.setOrientation(LinearLayout.HORIZONTAL);
        innerBoxLayout1.setGravity(Gravity.CENTER);
        innerBoxLayout1.setPadding(0, 5, 0, 0);

        LinearLayout innerBoxLayout2 = new LinearLayout(activity);
        innerBoxLayout2.setOrientation(LinearLayout.HORIZONTAL);
        innerBoxLayout2.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.weight = 1;

        Button buttons[] = new Button[4];
        for (int i = 0; i < 4; i++) {
            buttons[i] = new Button(activity);
            buttons[i].setTextAppearance(activity, android.R.style.TextAppearance_Large);
            buttons[i].setTextColor(Color.BLACK);
            buttons[i].setPadding(5, 0, 5, 5);
            buttons[i].setLayoutParams(buttonLayoutParams);
        }

        buttons[0].setText(ACCInfo.getMessage("LOGIN_OK"));
        buttons[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isFastDoubleClick()) return;
                doLogin(autoLogin);
                loginDialog.dismiss();
            }
        });
        buttons[1].setText(ACCInfo.getMessage("LOGIN_CANCEL"));
        buttons[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (loginMode == 0) {
                    if (!accInfo.isMultiSecurities()) {
                        loginHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                    } else {
                        resetLoginState();
                    }
                }
                if (loginDialog != null) {
                    loginDialog.dismiss();
                }
            }
        });
        buttons[2].setText(ACCInfo.getMessage("LOGIN_TRY"));
        buttons[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isFastDoubleClick()) return;
                tryLogin();
            }
        });
        buttons[3].setText(ACCInfo.getMessage("LOGIN_OPEN"));
        buttons[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] tpOpenUrl = (String[]) loginHelper.getFinanceItem("LOGIN_OPEN_URL");
                showOpenAppDialog(ACCInfo.getMessage("LOGIN_OPEN_MSG"), tpOpenUrl[0]);
            }
        });

        innerBoxLayout1.addView(buttons[0], buttonLayoutParams);
        innerBoxLayout1.addView(buttons[1], buttonLayoutParams);
        innerBoxLayout2.addView(buttons[2], buttonLayoutParams);
        if (!accInfo.isMultiSecurities()) {
            innerBoxLayout2.addView(buttons[3], buttonLayoutParams);
        }
        mainLayout.addView(innerBoxLayout1, outerBoxLayoutParams);
        mainLayout.addView(innerBoxLayout2, outerBoxLayoutParams);
        viewGroup1.addView(mainLayout);
        viewGroup1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(viewGroup1);
        return builder.create();
    }



    protected boolean isPasswordRequired(String userKey) {
        boolean isSemiUserOrNEWUser = hidePasswordInputView() || !TextUtils.isEmpty(userKey) || accInfo.getTPProdID().equals("SNP");
        return isSemiUserOrNEWUser;
    }

    public void sendTelegram() {
        TPLoginCallbackData callbackData = new TPLoginCallbackData();
        callbackData.notification = notification;
        callbackData.loginMode = loginMode;
        callbackData.userKeyInBID = branchCode2;
        callbackData.userKeyInUID = accountId;
        callbackData.userKeyInPWD = lastInput;
        callbackData.userKeyInPWDType = certType;
        callbackData.userKeyInChecked = hasSavedId;
        callbackData.loginPWChecked = hideIdEnabled;
        callbackData.isAccountLogin = (accountSpinner != null && accountSpinner.getSelectedItemPosition() == 0) ? true : false;
        if (accInfo.getTPProdID().equals("ESUN")) {
            callbackData.isAccountLogin = (accountLoginType == 1) ? true : false;
        }
        callbackData.previousView = loginView;
        callbackData.foreignParm = accountValues;

        callbackData.tpLoginResultNotification = new ITPNotification() {

            @Override
            public void notification(Message msg) {
                // Result codes 1 and 2 are forwarded to the handler swapped
                if (msg.what == 0) {
                    if (accInfo.getTPProdID().toUpperCase().equals("YTS") && loginMode == 1) {
                        accountId = "";
                        displayName = "";
                        accountEdit.setText("");
                    }
                    biometricReady = false;
                    handler.sendMessage(handler.obtainMessage(0, msg.obj));
                } else if (msg.what == 1) {
                    handler.sendMessage(handler.obtainMessage(2, msg.obj));
                } else if (msg.what == 2) {
                    handler.sendMessage(handler.obtainMessage(1, msg.obj));
                }
            }
        };
        callbackData.userKeyInRealUIDTemp = loginIdNumber;
        callbackData.userKeyInUIDTemp = accountNumber;
        callbackData.userKeyInPWDTemp = lastLoginPassword;
        callbackData.saveBidLastLogin = autoLoginFlag;
        TPLoginCallback loginCallback = new TPLoginCallback(loginHelper, callbackData, loginInfo, fingerTouchHelper);
        loginCallback.setCurrentLoginUser(userInfo);
        loginCallback.sendTelegram(tpLoginTelegram);
    }

    /**
     * @param accountInfo
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        if (accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5
                || accInfo.getLoginType() == 8 || accInfo.getLoginType() == 13) {
            loginIdNumber = accountInfo.getId();
            branchCode2 = accountInfo.getBid();
            accountId = accountInfo.getNumber();
        } else {
            accountId = accountInfo.getNumber();
        }
    }

    public void setAccountInfoIntoDialogFromSQLLite() {
        if (accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5
                || accInfo.getLoginType() == 8 || accInfo.getLoginType() == 13) {
            if (accInfo.getTPProdID().equals("ESUN")) {
                return;
            }
            initLoginIds();
        } else if (accInfo.getLoginType() == 9) {
            int newbie = 0;
            byte[] data = TPUtil.loadDataFromSQLlite(activity, "LOGIN_ID_BRANCH_CHANGE_TRY");
            if (data != null) {
                newbie = Integer.parseInt(IOUtility.readString(data));
            }

            if (newbie == 0) {
                initLoginIds();
            } else {
                loadLastLoginId();
            }
        } else if (accInfo.getLoginType() == 7) {
            byte[] data = IOUtility.loadFile(activity, accInfo.getTPProdID() + "_lastlogin", true);
            if (data != null) {
                String[] accValues = IOUtility.readString(data).split("@");
                accountId = accValues[0];
                lastInput = accValues[1];
                hasSavedId = true;
            }
        } else {
            loadLastLoginId();
        }
    }

    private CheckBox cbLoginForeignAccount;

    public void setCbLoginForeignAccount(CheckBox cbLoginForeignAccount) {
        this.cbLoginForeignAccount = cbLoginForeignAccount;
    }

    /**
     * 設定Dialog ICON
     *
     * @param drawable
     */
    public void setDialogIcon(Drawable drawable) {
        dialogIcon = drawable;
    }

    public void setEnableFingerPrinter(boolean enableFingerPrinter) {
        this.enableFingerPrinter = enableFingerPrinter;
    }

    /**
     * 設定登入分公司代號與帳號
     *
     * @param branchCode
     * @param account
     */
    public void setInfo(String branchCode, String account) {
        branchCode2 = branchCode;
        accountId = account;
    }

    /**
     * @param value
     */
    public void setKeys(String value) {
        loginTitle = value;
    }

    /**
     * 設定登入Mode
     *
     * @param mode
     */
    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    /**
     * @param checked
     */
    public void setLoginPWChecked(boolean checked) {
        hideIdEnabled = checked;
    }

    public void setLoginUserInfo(UserInfo info) {
        userInfo = info;
    }

    private boolean isSubUserLogin;

    public void setSubUserLogin(boolean isSubUserLogin) {
        this.isSubUserLogin = isSubUserLogin;
    }

    /**
     * 設定登入使用者帳號
     *
     * @param value
     */
    public void setUserKeyInUID(String value) {
        accountId = value;
    }

}
