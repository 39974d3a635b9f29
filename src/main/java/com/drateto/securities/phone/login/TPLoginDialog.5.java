package com.drateto.securities.phone.login;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.IFingerTouchListener;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.ViewUtil;
import java.util.List;

/**
 * Builds the parts of a trading login dialog. The fields are shared state between the view
 * builders, the spinner and text listeners, and the fingerprint flow, so a listener may change a
 * value that another builder reads later.
 */
public class TPLoginDialog {
    protected String loginName;
    protected String lastLoginAccount;
    protected CheckBox cbRememberAccount;
    protected LinearLayout.LayoutParams labelParams;
    protected LinearLayout.LayoutParams inputParams;
    protected Dialog fingerprintDialog;
    protected boolean enableFingerPrinter;
    protected String accountId;
    protected String branchCode2;
    protected String lastInput;
    protected boolean hasSavedId;
    protected int loginMode;
    protected String[][] bidList;
    protected TextView titleView2;
    protected TextView hintTextView;
    protected CheckBox toggleBiometric;
    protected Spinner accountSpinner;
    protected AlertDialog loginDialog;
    protected ArrayAdapter<String> accountAdapter;
    protected Spinner branchSpinner;
    protected EditText accountEdit;
    protected EditText passwordInput;
    protected String displayName = "";
    protected int selectedIndex = 0;
    protected boolean autoLogin = true;
    protected boolean autoCheckEnabled = true;
    protected int accountLoginType = 0;
    protected final int loginLayoutType;
    protected boolean hideIdEnabled;
    protected int errorCode;
    protected boolean fingerSupported;
    protected boolean issuedPwd;
    protected Handler handler;
    protected IFingerTouchListener fingerTouchListener;
    protected ITPLoginHelper loginHelper;
    protected TPLoginInfo loginInfo;
    protected Activity activity;
    protected IFingerTouchHelper fingerTouchHelper;
    protected ACCInfo accInfo;
    protected boolean biometricReady;

    /**
     * Builds a row with a login-type spinner (account or national ID) and an ID search row below
     * it. The ID search row stays hidden until the spinner is on position 1.
     */
    protected View createLoginTypeLayout(Context context) {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        LinearLayout idLayout = new LinearLayout(this.activity);
        idLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView idLabel = new TextView(this.activity);
        idLabel.setTextColor(Color.WHITE);
        idLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        idLabel.setText("身分證：");
        idLabel.setVisibility(View.GONE);
        idLayout.addView(idLabel, this.labelParams);

        EditText idInput = new EditText(this.activity);
        idInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        idInput.setSingleLine();
        idInput.setVisibility(View.GONE);
        idInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // This runs only while fingerSupported is true. It clears that flag first, so only the
            // first edit after the flag is set clears the account field and rebuilds the branch
            // list.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TPLoginDialog.this.fingerSupported) {
                    TPLoginDialog.this.fingerSupported = false;
                    TPLoginDialog.this.accountEdit.setText("");
                    List<String> list = TPLoginDialog.this.loadBranchNames();
                    if (TPLoginDialog.this.isPad()) {
                        TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, R.layout.spinner_textview_pad_login, list) {
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }

                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;

                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }
                        };
                        TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
                    } else {
                        TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, android.R.layout.simple_spinner_item, list) {
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }

                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                return view;
                            }
                        };
                        TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
                    }
                    // The adapter must be set before setSelection, because the selection index
                    // refers to the new list.
                    TPLoginDialog.this.branchSpinner.setAdapter(TPLoginDialog.this.accountAdapter);

                    TPLoginDialog.this.selectedIndex = 0;
                    TPLoginDialog.this.branchSpinner.setSelection(TPLoginDialog.this.selectedIndex);
                }
            }
        });
        idInput.setHint("輸入後按查詢");
        idLayout.addView(idInput, this.inputParams);

        Button queryButton = new Button(this.activity);
        queryButton.setText("查");
        queryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        queryButton.setVisibility(View.GONE);
        queryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ID is trimmed first, so input made only of spaces counts as empty and shows
                // the ID_CAN_NOT_ZERO message.
                String id = idInput.getText().toString().trim();
                if (id.length() > 0) {
                    TPLoginDialog.this.loginHelper.showProgressDialog(TPLoginDialog.this.accInfo.getMessage("DATA_LOAD"));
                    TPLoginCallback tpLoginCallback = null;
                    TPLoginCallbackData data = new TPLoginCallbackData();
                    data.loginMode = 0;
                    // Result codes 1 and 2 are swapped before they are passed to the handler: 0
                    // goes to 0, 1 goes to 2 and 2 goes to 1. Any other code is dropped.
                    data.tpLoginResultNotification = new ITPNotification() {
                        public void notification(Message msg) {
                            if (msg.what == 0) {
                                TPLoginDialog.this.handler.sendMessage(TPLoginDialog.this.handler.obtainMessage(0, msg.obj));
                            } else if (msg.what == 1) {
                                TPLoginDialog.this.handler.sendMessage(TPLoginDialog.this.handler.obtainMessage(2, msg.obj));
                            } else if (msg.what == 2) {
                                TPLoginDialog.this.handler.sendMessage(TPLoginDialog.this.handler.obtainMessage(1, msg.obj));
                            }
                        }
                    };
                    tpLoginCallback = new TPLoginCallback(TPLoginDialog.this.loginHelper, data, TPLoginDialog.this.loginInfo, TPLoginDialog.this.fingerTouchHelper);
                    // The ID is sent upper-cased, so "a123" and "A123" give the same telegram.
                    String sendID = id.toUpperCase();
                    byte[] tel = TPTelegram.IDsearchAccount(sendID, TPLoginDialog.this.loginInfo.SN, TPLoginDialog.this.loginInfo.PhoneIMEI, TPLoginDialog.this.loginInfo.TimeMargin);
                    tpLoginCallback.sendTelegram(tel);
                } else {
                    TPLoginDialog.this.loginHelper.showDialogMessage(TPLoginDialog.this.accInfo.getMessage("ID_CAN_NOT_ZERO"));
                }
            }
        });
        idLayout.addView(queryButton);

        TextView loginTitle = new TextView(this.activity);
        loginTitle.setTextColor(Color.WHITE);
        // 16 is Gravity.CENTER_VERTICAL.
        loginTitle.setGravity(16);
        loginTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));
        loginTitle.setText("登　入：");

        String[] loginTypes = {"帳號", "身分證"};
        ArrayAdapter<String> loginAdapter;
        if (isPad()) {
            loginAdapter = new ArrayAdapter<String>(this.activity, R.layout.spinner_textview_pad_login, loginTypes) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                    return view;
                }
            };
            loginAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            loginAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item, loginTypes);
            loginAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }

        // Position 0 means account login (accountLoginType 0). Position 1 means ID login
        // (accountLoginType 1), which shows the ID search row and hides the account field.
        AdapterView.OnItemSelectedListener loginTypeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    idInput.setVisibility(View.GONE);
                    idLabel.setVisibility(View.GONE);
                    queryButton.setVisibility(View.GONE);

                    TPLoginDialog.this.bidList = TPLoginDialog.this.accInfo.getBIDList(TPLoginDialog.this.accInfo.getTPProdID());

                    // The saved last login is read as "branch#account". Element 0 becomes
                    // branchCode2 and element 1 becomes accountId. With no saved file, accountId
                    // becomes "".
                    byte[] temp = IOUtility.loadFile(TPLoginDialog.this.activity, TPLoginDialog.this.accInfo.getTPProdID() + "_BIDlastlogin", true);
                    if (temp != null) {
                        String[] splitInfo = IOUtility.readString(temp).split("#");
                        TPLoginDialog.this.branchCode2 = splitInfo[0];
                        TPLoginDialog.this.accountId = splitInfo[1];

                        TPLoginDialog.this.hasSavedId = true;
                        TPLoginDialog.this.loadBranchNames();
                    } else {
                        TPLoginDialog.this.accountId = "";
                    }

                    TPLoginDialog.this.accountLoginType = 0;
                    // While autoLogin is true, and the product is not ESUN, this returns before
                    // the branch spinner and the account field are touched. Only the type, bidList
                    // and accountId are updated.
                    if (TPLoginDialog.this.autoLogin && !TPLoginDialog.this.accInfo.getTPProdID().equals("ESUN")) {
                        return;
                    } else {
                        // When autoCheckEnabled is false, the current adapter is put back without
                        // rebuilding, and the flag is set again. The next selection of position 0
                        // then rebuilds the list.
                        if (!TPLoginDialog.this.autoCheckEnabled) {
                            TPLoginDialog.this.branchSpinner.setAdapter(TPLoginDialog.this.accountAdapter);
                            TPLoginDialog.this.autoCheckEnabled = true;
                        } else {
                            List<String> list = TPLoginDialog.this.loadBranchNames();

                            if (TPLoginDialog.this.isPad()) {

                                TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, R.layout.spinner_textview_pad_login, list) {
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        TextView tv = (TextView) v;
                                        tv.setSingleLine();
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                        return v;
                                    }
                                };
                                TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
                            } else {

                                TPLoginDialog.this.accountAdapter = new ArrayAdapter<String>(TPLoginDialog.this.activity, android.R.layout.simple_spinner_item, list) {
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                        return view;
                                    }

                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPLoginDialog.this.loginHelper.getTextSize("TEXT_SIZE"));
                                        return view;
                                    }
                                };
                                TPLoginDialog.this.accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
                            }
                            TPLoginDialog.this.branchSpinner.setAdapter(TPLoginDialog.this.accountAdapter);

                            // ESUN keeps its earlier selectedIndex. Every other product goes back
                            // to the first branch.
                            if (!TPLoginDialog.this.accInfo.getTPProdID().equals("ESUN")) {
                                TPLoginDialog.this.selectedIndex = 0;
                            }
                        }

                        TPLoginDialog.this.branchSpinner.setSelection(TPLoginDialog.this.selectedIndex);

                        TPLoginDialog.this.accountEdit.setText(TPLoginDialog.this.accountId);
                        TPLoginDialog.this.titleView2.setVisibility(View.VISIBLE);
                        TPLoginDialog.this.accountEdit.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Turning autoLogin off here means that a later return to account mode skips
                    // the early return above and rebuilds the branch spinner.
                    TPLoginDialog.this.accountLoginType = 1;
                    TPLoginDialog.this.autoLogin = false;
                    idInput.setVisibility(View.VISIBLE);
                    idLabel.setVisibility(View.VISIBLE);
                    queryButton.setVisibility(View.VISIBLE);
                    TPLoginDialog.this.titleView2.setVisibility(View.GONE);
                    TPLoginDialog.this.accountEdit.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        Spinner loginSpinner = new Spinner(this.activity);
        loginSpinner.setAdapter(loginAdapter);
        loginSpinner.setSelection(0);
        loginSpinner.setOnItemSelectedListener(loginTypeListener);
        LinearLayout typeLayout = new LinearLayout(this.activity);
        typeLayout.addView(loginTitle, this.labelParams);
        typeLayout.addView(loginSpinner, this.inputParams);
        rootLayout.addView(typeLayout);
        rootLayout.addView(idLayout);
        return rootLayout;
    }

    protected ViewGroup createCheckFunctionLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = null;
        // With a null root, the layout params declared on the inflated root are not applied. The
        // caller decides them when it adds the view.
        container = (ViewGroup) inflater.inflate(R.layout.login_check_function, null);
        return container;
    }

    /**
     * Returns the account field's text, trimmed and upper-cased, when the user has typed a real
     * value. It keeps the stored accountId when the field shows a masked value.
     */
    protected String getLoginId() {
        // With HIDEID, accountId "A123456789" and displayName "A12****789", an unchanged field
        // returns "A123456789". A typed " b987654321" returns "B987654321".
        String loginId = this.accountId;
        // A value containing "*" is treated as masked and is never returned, even when HIDEID is
        // off.
        if (this.accInfo.getHIDEID() && !this.displayName.equals("")) {
            if (!this.displayName.equals(this.accountEdit.getText().toString().trim().toUpperCase()) && !this.accountEdit.getText().toString().trim().toUpperCase().contains("*")) {
                loginId = this.accountEdit.getText().toString().trim().toUpperCase();
            }
        } else if (!this.accountEdit.getText().toString().trim().toUpperCase().contains("*")) {
            loginId = this.accountEdit.getText().toString().trim().toUpperCase();
        }

        return loginId;
    }

    protected ViewGroup createPasswordLayout() {
        LinearLayout container = new LinearLayout(this.activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        this.hintTextView = new TextView(this.activity);
        this.hintTextView.setTextColor(Color.WHITE);
        this.hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));


        // Login types 5, 6, 8 and 10, and MAM_SINGLE in mode 1, use the LOGIN2_TITLE3 label. All
        // other cases use LOGIN_TITLE2.
        if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5 && this.accInfo.getLoginType() != 10 && this.accInfo.getLoginType() != 6 && (this.loginMode != 1 || !this.accInfo.isMAM_SINGLE())) {
            this.hintTextView.setText(this.accInfo.getMessage("LOGIN_TITLE2"));
        } else {
            this.hintTextView.setText(this.accInfo.getMessage("LOGIN2_TITLE3"));
        }

        container.addView(this.hintTextView, this.labelParams);
        View lpView = null;
        // In long-touch mode the EditText comes from the inflated layout, and that whole layout
        // (lpView) is added to the row instead of the bare field.
        if (this.accInfo.isLongTouchShowPw) {
            lpView = this.createLayoutShowPW();
            this.passwordInput = (EditText) lpView.findViewById(R.id.et_show_mp);
        } else {
            this.passwordInput = new EditText(this.activity);
        }

        this.passwordInput.setContentDescription("passwordInput");

        this.passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("TEXT_SIZE"));

        this.passwordInput.setText(this.lastInput);
        // 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (1 | 0x80), a masked text field.
        this.passwordInput.setInputType(129);
        this.setupPasswordInput(this.passwordInput);

        // Any exception from the helper turns fingerprint login off instead of stopping the dialog
        // from being built.
        try {
            this.enableFingerPrinter = this.fingerTouchHelper != null && this.fingerTouchHelper.isSupport() && this.fingerTouchHelper.hasRegisteredFinger();
        } catch (Exception e) {
            this.enableFingerPrinter = false;
        }

        if (this.enableFingerPrinter) {
            // A private fingerprint dialog is created only when the helper cannot take the dialog
            // text and no dialog exists yet. A null fingerprintDialog later chooses
            // showBiometricLogin.
            if (!this.fingerTouchHelper.setDialogText(this.accInfo.getProductName(), this.displayName) && this.fingerprintDialog == null) {
                this.fingerprintDialog = this.createFingerprintDialog(this.activity);
            }

            this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (TPLoginDialog.this.enableFingerPrinter && TPLoginDialog.this.canLogin()) {
                            if (TPLoginDialog.this.hasTouchLoginData()) {
                                // The first focus that has touch-login data only sets
                                // biometricReady. The prompt starts from the next focus onward.
                                if (TPLoginDialog.this.biometricReady) {
                                    // A cancelled session is initialised again before the listener
                                    // is attached.
                                    if (TPLoginDialog.this.fingerTouchHelper != null && TPLoginDialog.this.fingerTouchHelper.getCancelFingerTouch()) {
                                        TPLoginDialog.this.fingerTouchHelper.FingerprintInit(TPLoginDialog.this.activity);
                                    }
                                    TPLoginDialog.this.errorCode = 0;
                                    TPLoginDialog.this.fingerTouchHelper.setFingerTouchListener(TPLoginDialog.this.fingerTouchListener);
                                    // The prompt starts only while the login dialog is on screen.
                                    if (TPLoginDialog.this.loginDialog != null && TPLoginDialog.this.loginDialog.isShowing()) {
                                        if (TPLoginDialog.this.fingerprintDialog == null) {
                                            TPLoginDialog.this.showBiometricLogin();
                                        } else if (!TPLoginDialog.this.fingerTouchHelper.isFingerPrintIdentify()) {
                                            TPLoginDialog.this.startFingerprintLogin();
                                        }
                                    }
                                } else {
                                    TPLoginDialog.this.biometricReady = true;
                                }
                            } else {
                                // Without saved touch-login data, the helper is marked as
                                // cancelled, so the next attempt initialises it again.
                                TPLoginDialog.this.fingerTouchHelper.setCancelFingerTouch(true);
                            }

                        }
                    }
                }
            });
        }

        // For ESUN, the password is limited to 10 characters.
        if (this.accInfo.getTPProdID().equals("ESUN")) {
            this.passwordInput.setHint("請輸入登入密碼");
            this.passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        if (this.accInfo.isPassMothed()) {
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        ViewUtil.setFilterTouchWhenObscuredForViewTouchEvent(this.activity, this.passwordInput);
        // The password field takes focus only when an account id is already known.
        if (this.accountId != null) {
            this.passwordInput.requestFocus();
        }

        if (!this.accInfo.isLongTouchShowPw) {
            container.addView(this.passwordInput, this.inputParams);
        } else {
            LinearLayout.LayoutParams lpViewParams = new LinearLayout.LayoutParams(-2, -2);
            lpViewParams.gravity = 17;
            lpViewParams.weight = 1.0F;
            lpViewParams.setMargins(4, 0, 4, 0);
            container.addView(lpView, this.inputParams);
        }

        return container;
    }


    /**
     * Adds, in order, the login-type row, the branch row and the authentication row. The container
     * is created on the first added part, so the result is null when none applies. The parameter
     * accountLoginType hides the field with the same name.
     */
    protected View createLoginViewGroup(final Context context, int accountLoginType, int loginMode) {
        ViewGroup container = null;
        View loginTypeLayout = null;

        // 根據帳號登入類型創建不同的視圖
        if (accountLoginType == 8 && loginMode == 0) {
            // Type 8 shows the account or ID selector only in mode 0.
            loginTypeLayout = this.createLoginTypeLayout(context);
        } else if (accountLoginType == 9) {
            loginTypeLayout = this.createLoginTypeLayout2(context);
        } else if (loginMode == 1 && this.accInfo.isMAM_SINGLE()) {
            loginTypeLayout = this.showID_BID_AC_Layout(context);
        }

        // 將登入類型布局添加到容器
        if (loginTypeLayout != null) {
            container = this.createContainerLayout(context);
            container.addView(loginTypeLayout);
        }

        // 根據是否啟用分行功能來處理分行布局
        if (this.accInfo.isLoginWithBranch()) {
            // 特定商品和登入模式的處理
            if (this.accInfo.getTPProdID().equals("TBS") && (loginMode == 1 || loginMode == 2)) {
                // 不需要顯示分行布局
            } else {
                View branchLayout = this.createBranchView(context);
                if (container == null) {
                    container = this.createContainerLayout(context);
                }
                // 特定商品和登入模式下的隱藏分行布局
                if (this.accInfo.getTPProdID().equals("CBS") && loginMode == 1) {
                    branchLayout.setVisibility(View.GONE); // 使分行布局隱藏，但仍然存在
                }
                container.addView(branchLayout);
            }
        }

        // 將認證布局添加到容器
        ViewGroup authLayout = this.createAuthTypeLayout(context);
        if (authLayout != null) {
            if (container == null) {
                container = this.createContainerLayout(context);
            }
            container.addView(authLayout);
        }

        return container;
    }

    protected TextView createWarningView(Context context) {
        // Only the first element of each finance item is used. Color.parseColor throws
        // IllegalArgumentException when the color string is not in a format it accepts.
        String warning = ((String[]) this.loginHelper.getFinanceItem("LOGIN_WARNING_TEXT"))[0];
        String warningColor = ((String[]) this.loginHelper.getFinanceItem("LOGIN_WARNING_TEXT_COLOR"))[0];
        TextView warningView = new TextView(context);
        warningView.setTextColor(Color.parseColor(warningColor));
        warningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.loginHelper.getTextSize("ICON_TEXT_SIZE"));
        warningView.setText(warning);
        // 17 is Gravity.CENTER.
        warningView.setGravity(17);
        return warningView;
    }

    /**
     * The checks run in the order user key, account, password. The first one that fails shows its
     * message and returns false, so only one error is reported at a time.
     */
    protected boolean checkLoginInput(String userId, String accountType, String password, int mode) {
        ACCInfo.getInstance();
        if (!this.isValidUserKey(userId)) {
            this.showLoginError(mode, ACCInfo.getMessage("LOGIN_ERR_BID"));
            return false;
        } else if (!this.isValidAccount(accountType)) {
            this.showLoginError(mode, ACCInfo.getMessage("LOGIN_ERR_AC"));
            return false;
        } else if (!this.isPasswordRequired(password)) {
            this.showLoginError(mode, ACCInfo.getMessage("LOGIN_ERR_PWD"));
            return false;
        } else {
            return true;
        }

    }
}
