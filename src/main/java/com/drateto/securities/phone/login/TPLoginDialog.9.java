package com.drateto.securities.phone.login;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.utility.TPUtil;
import java.util.List;

public class TPLoginDialog {
    // Dialog 基礎成員
    protected AlertDialog loginDialog;
    protected Dialog fingerprintDialog;
    protected String loginTitle;
    protected Activity activity;
    protected ITPLoginHelper loginHelper;
    protected ACCInfo accInfo;
    private ViewGroup dialogRootView;

    // 版面設定成員
    protected int loginMode;
    protected LinearLayout.LayoutParams inputParams;
    protected LinearLayout.LayoutParams labelParams;

    // 登入流程狀態成員
    protected String lastLoginPassword;
    protected boolean autoLoginFlag;
    protected boolean enableFingerPrinter;
    protected String loginText;

    // 生物辨識相關
    protected IFingerTouchHelper fingerTouchHelper;

    // UI 元件
    protected EditText accountEdit;
    protected EditText passwordInput;
    protected CheckBox cbRememberAccount;
    protected Spinner branchSpinner;
    protected ArrayAdapter<String> accountAdapter;
    protected TextView titleView;
    protected TextView titleView2;
    protected Spinner accountSpinner;
    protected TextView hintTextView;

    // 分公司相關
    protected String branchCode2;
    protected boolean hasSavedId;
    protected String accountId;
    protected String[][] bidList;
    protected String displayName = "";
    protected String inputText = "";
    protected int selectedIndex = 0;
    protected String certType = "";

    protected boolean caChanged;

    /**
     * 檢查是否有保存的觸控憑證
     * 根據當前選擇的登入方式（分公司或一般）來判斷
     */
    protected boolean hasTouchLoginData() {
        boolean hasTouchData = false;
        FinanceDatabase financeDatabase = getFinanceDatabase();

        // 帳號登入時需組合分公司代碼查詢
        if (isAccountSelected()) {
            String account;

            // 檢查分公司代碼是否有效
            if (TextUtils.isEmpty(branchCode2) || !bidList[branchSpinner.getSelectedItemPosition()][0].equals(branchCode2)) {
                branchCode2 = bidList[branchSpinner.getSelectedItemPosition()][0];
            }

            // 檢查顯示的帳號是否已被遮蔽
            if (accountId.contains("*")) {
                // 從檔案載入最後的真實帳號
                byte[] accountData = IOUtility.loadFile(activity, accInfo.getTPProdID() + "_BIDlastlogin", true);
                if (accountData != null) {
                    String[] accountInfo = IOUtility.readString(accountData).split("#");
                    branchCode2 = accountInfo[0];
                    accountId = accountInfo[1];
                }
            }
            // 組合 "分公司-帳號" 格式進行查詢
            account = branchCode2 + "-" + accountId;

            // 使用完整帳號進行查詢
            hasTouchData = financeDatabase.isTouchDataForUsed(CryptUtil.encryptString(account), accInfo.getTPProdID());

        } else {
            // ID login looks up the bare id, with no branch prefix.
            String account = accountId;
            if (accountId.contains("*")) {
                // A masked id is replaced by the one in "<prodId>_lastlogin", and displayName is
                // rebuilt from it. This also changes both fields for later callers.
                byte[] data = IOUtility.loadFile(activity,accInfo.getTPProdID()+"_lastlogin",true);
                if (data != null) {
                    accountId=IOUtility.readString(data);
                    displayName = TPUtil.getShowUID(accountId);
                }
                account=accountId;
            }
            hasTouchData = financeDatabase.isTouchDataForUsed(CryptUtil.encryptString(account), accInfo.getTPProdID());
        }

        return hasTouchData;
    }

    /**
     * 啟動指紋登入流程
     * 統一處理指紋識別初始化
     */
    protected void startFingerprintLogin() {
        // 啟動指紋識別
        fingerTouchHelper.identifyImmediately();
        fingerTouchHelper.startFingerprintListening();
        fingerTouchHelper.startListening(null);
        fingerTouchHelper.showDialog(fingerprintDialog);
    }

    /**
     * 根據產品類型對帳號進行補零處理
     * @param accountId 原始帳號
     * @return 補零後的帳號
     */
    protected String padAccountId(String accountId) {
        // Only CBS is padded, and the product id is matched case-insensitively. Shorter ids are
        // left-padded with zeros to 7 digits, for example "12345" becomes "0012345". Ids of 7 or
        // more digits are returned unchanged.
        if (accInfo.getTPProdID().toUpperCase().equals("CBS")) {
            while (accountId.length() < 7) {
                accountId = "0" + accountId;
            }
        }
        return accountId;
    }



    // 建立登入方式選擇版面
    protected ViewGroup createLoginTypeLayout2(final Context context) {
        ViewGroup wrapper = createLoginViewGroup(context);

        LinearLayout spinnerLayout = new LinearLayout(activity);
        spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        label.setText("登　入：");

        // Position 0 is branch account login and position 1 is ID number login. The listener below
        // depends on this order.
        String[] mode = {"帳號","身分證號"};
        // 登入方式的下拉選單
        ArrayAdapter<String> spinnerAdapter;
        if (isTabletLayout()) {
            spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad_login, mode) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
                    return row;
                }
            };
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        }else {
            spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mode) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE_SMALL"));
                    return row;
                }
            };
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }

        accountSpinner = new Spinner(activity);
        accountSpinner.setAdapter(spinnerAdapter);


        // A stored login mode takes priority. It must be a numeric string, because
        // Integer.parseInt throws otherwise. With nothing stored, -1 means unset and falls back to
        // account login (0).
        byte[] btcData= TPUtil.loadDataFromSQLlite(activity,"LOGIN_ID_BRANCH_CHANGE_TRY");
        if (btcData==null) {
            if (accInfo.getLoginMode() == -1) {
                accInfo.setLoginMode(0);
            }
        }else{
            String historyTBC=IOUtility.readString(btcData);
            accInfo.setLoginMode(Integer.parseInt(historyTBC));
        }
        accountSpinner.setSelection(accInfo.getLoginMode());


        // This listener uses titleView, branchSpinner, titleView2, hintTextView,
        // cbRememberAccount, accountEdit and passwordInput. All of them must exist before the
        // spinner reports a selection.
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    titleView.setVisibility(View.VISIBLE);
                    branchSpinner.setVisibility(View.VISIBLE);

                    titleView2.setText(ACCInfo.getMessage("LOGIN2_TITLE2"));
                    hintTextView.setText(ACCInfo.getMessage("LOGIN2_TITLE3"));

                    // A custom text is used unless it is empty or comes back as its own key, which
                    // means no custom text is defined.
                    String tmEP = ACCInfo.getMessage("CUSTOM_LOGIN2_CHECK");
                    if (tmEP == null || tmEP.equals("") || tmEP.equals("CUSTOM_LOGIN2_CHECK")) {
                        tmEP = ACCInfo.getMessage("LOGIN2_CHECK");
                    }
                    cbRememberAccount.setText(tmEP);

                    // The branch list is rebuilt before the saved branch is looked up in it.
                    initLoginIds();
                    // There is no break, so the last matching row wins. If no row matches, the
                    // current selection is kept.
                    for (int i = 0; i < bidList.length; i++) {
                        if (bidList[i][0].equals(branchCode2)) {
                            branchSpinner.setSelection(i);
                        }
                    }
                    if (accountId != null) {
                        // Ids of 8 or more characters are not shown in branch mode. ID mode
                        // applies the opposite rule further down.
                        if (accountId.length() >= 8) {
                            accountEdit.setText("");
                        } else {
                            // With hidden ids, what the user typed is restored, and caChanged is
                            // set to record it.
                            if (accInfo.getHIDEID() && !inputText.equals("")){
                                caChanged = true;
                                accountEdit.setText(inputText);
                            }
                            else{
                                accountEdit.setText(accountId);
                            }
                        }
                    } else {
                        accountEdit.setText("");
                    }

                    passwordInput.setText("");
                    cbRememberAccount.setChecked(hasSavedId);

                    resetFingerprintInput();

                } else {
                    // For TBS, CBS and BOT, switching to ID login drops the branch code, so a
                    // later branch login resyncs it from the spinner.
                    if (accInfo.getTPProdID().equals("TBS") || accInfo.getTPProdID().equals("CBS") || accInfo.getTPProdID().equals("BOT")) {
                        branchCode2 = ""; // 清空分公司代碼
                    }

                    titleView.setVisibility(View.GONE);
                    branchSpinner.setVisibility(View.GONE);

                    titleView2.setText(ACCInfo.getMessage("LOGIN_TITLE1"));
                    hintTextView.setText(ACCInfo.getMessage("LOGIN_TITLE2"));

                    String tmEP = ACCInfo.getMessage("CUSTOM_LOGIN_CHECK");
                    if (tmEP == null || tmEP.equals("") || tmEP.equals("CUSTOM_LOGIN_CHECK")) {
                        tmEP = ACCInfo.getMessage("LOGIN_CHECK");
                    }
                    cbRememberAccount.setText(tmEP);

                    // 依模式載入最後登入資訊，並保留記住帳號狀態
                    if (loginMode != 1 && loginMode != 2) {
                        loadLastLoginId();
                    }
                    cbRememberAccount.setChecked(hasSavedId);
                    if (accountId != null) {
                        if (loginMode == 1) {
                            accountEdit.setText("");
                        } else {
                            // 隱藏帳號時顯示遮罩後的帳號
                            if (accInfo.getHIDEID() && !displayName.equals("") && displayName.length() > 7) {
                                accountEdit.setText(displayName);
                            } else {
                                // 帳號長度不足 8 碼時不帶出至畫面上
                                if (accountId.length()<8)
                                    accountEdit.setText("");
                                else
                                    accountEdit.setText(accountId);
                            }
                        }
                    } else {
                        accountEdit.setText("");
                    }

                    passwordInput.setText("");
                    resetFingerprintInput();

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // TBS and CBS in modes 1 and 2 are forced to ID login, whatever mode was restored above,
        // and the selector row is hidden.
        if ((accInfo.getTPProdID().equals("TBS")&&(loginMode==1||loginMode==2)) ||
                (accInfo.getTPProdID().equals("CBS")&&(loginMode==1||loginMode==2))) {
            accountSpinner.setSelection(1);
            label.setVisibility(View.GONE);
            accountSpinner.setVisibility(View.GONE);
        }

        // 加入元件到版面配置中
        LinearLayout rowLayout = new LinearLayout(activity);
        rowLayout.addView(label, labelParams);

        rowLayout.addView(accountSpinner, inputParams);

        wrapper.addView(rowLayout);


        wrapper.addView(spinnerLayout);

        return wrapper;
    }

    /**
     * 建立分公司選擇版面
     */
    protected View createBranchView(Context context) {
        final List<String> branchList = loadBranchNames();

        LinearLayout branchLayout = new LinearLayout(context);
        branchLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 分公司標籤
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
        titleView.setText(ACCInfo.getMessage("LOGIN2_TITLE1"));

        branchLayout.addView(titleView,labelParams);

        // 分公司下拉選單
        if (isTabletLayout()){
            accountAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview_pad_login, branchList){

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // 設置下拉菜單中每個選項的大小
                    View rootView =  super.getDropDownView(position, convertView, parent);
                    ((TextView)rootView).setTextSize(TypedValue.COMPLEX_UNIT_PX,loginHelper.getTextSize("TEXT_SIZE"));
                    return rootView;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            loginHelper.getTextSize("TEXT_SIZE"));
                    return row;
                }
            };
            accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);


        }else {
            accountAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, branchList){

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // 設置下拉菜單中每個選項的大小
                    View rootView =  super.getDropDownView(position, convertView, parent);
                    ((TextView)rootView).setTextSize(TypedValue.COMPLEX_UNIT_PX,loginHelper.getTextSize("TEXT_SIZE"));
                    return rootView;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    TextView tv = (TextView) row;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            loginHelper.getTextSize("TEXT_SIZE_SMALL"));
                    return row;
                }
            };
            accountAdapter.setDropDownViewResource(R.layout.spinner_drop_textview);
        }
        branchSpinner = new Spinner(context);
        branchSpinner.setAdapter(accountAdapter);
        // selectedIndex must be a valid row of the branch list.
        branchSpinner.setSelection(selectedIndex);
        // 此登入模式下不可切換分公司
        if (loginMode == 2) {
            branchSpinner.setEnabled(false);
        }

        branchLayout.addView(branchSpinner, inputParams);

        return branchLayout;
    }





    protected void showLoginDialog(boolean showFingerprint) {
        // 依目前登入模式組裝版面
        dialogRootView = createContentView(activity, loginMode);

        // 建立登入對話框
        loginDialog = createLoginDialog(activity, showFingerprint);

        // 設定顯示監聽器，處理對話框顯示時的回調
        loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 如果啟用了指紋登入，且可以登入，且設備有指紋感應器，且有註冊的指紋，且沒有取消指紋識別，則顯示指紋登入對話框
                if (enableFingerPrinter && canLogin() && fingerTouchHelper != null && fingerTouchHelper.isSupport() && fingerTouchHelper.hasRegisteredFinger() && !fingerTouchHelper.getCancelFingerTouch()) {
                    // On the first show the biometric dialog is created. On later shows listening
                    // is only restarted, and only when no identification is already in progress.
                    if (fingerprintDialog == null) {
                        showBiometricLogin();
                    } else {
                        if (!fingerTouchHelper.isFingerPrintIdentify()) {
                            startFingerprintLogin();
                        }
                    }
                }
                // 指定產品或設定要求時，於已 root 的裝置顯示警告
                if (accInfo.getTPProdID().equals("YTS") || accInfo.getTPProdID().equals("CHS") || accInfo.isSHOW_ALERT_ROOT_MSG()) {
                    if (TPUtil.isRooted()) {
                        if (accInfo.getTPProdID().equals("CBS") && loginMode == 1) {
                            // CBS 不顯示
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("提醒訊息")
                                    .setMessage(ACCInfo.getMessage("ROOT_WARNING"))
                                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }

            }
        });

        // 設定對話框屬性並顯示
        setupDialogAttributeAndShow(activity, loginDialog);
    }

}
