/*
 * Shows a signed-in user's personal account page: account lists grouped by type with hide and
 * rename controls, and a certificate section whose buttons apply for, renew, delete, open, upload,
 * download or re-password a certificate. onCreate resolves the UserInfo and the CAOrderInfo.
 * onCreateView then builds the account rows (SetUserList), the certificate text (refreshCaDetail)
 * and the button wiring (bindCaButtons) before any per-product check runs, because those checks
 * use the button fields that bindCaButtons assigns. A status check starts through caHandler
 * message 3 and startCaCheck, which sends a TWCACHK or FSCACHK telegram or runs a CHCAOrder query.
 * Replies come back through callback or the CHCAOrder flow listener and reach handleCaResult via
 * message 2, which maps result codes to enabled buttons and status text. onViewContentChange
 * repeats the refresh, rebind and check after a certificate action, a network recovery or a
 * message-center refresh.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.NetworkStatus;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.FSCAOrder;
import com.drateto.securities.certificate.GCCAOrder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ChangePWD;
import com.drateto.securities.phone.login.IChangePwd;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.drateto.trade.R;
import com.drateto.trade.classic.Utility;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MagicTextLengthWatcher;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;
import com.twca.crypto.twcalib;

import java.util.Calendar;
import java.util.List;

/**
 * Fragment that also serves as the ICACallBack target for certificate telegrams, the TPMessage
 * refresh listener and an ITPView. Most state lives in fields so that listeners, handlers and
 * callbacks firing later can reach the current views and user.
 */
public class PersonalInfo extends BaseFragment implements ICACallBack, TPMessage.refreshListener, ITPView {
    
    /**
     * Root of the inflated page. Every findViewById and findViewWithTag in this class, including
     * the lookup of renamed account rows, searches under it.
     */
    protected ViewGroup rootView;

    /**
     * Certificate buttons are looked up again on each bindCaButtons call. These fields are null
     * until onCreateView reaches bindCaButtons, and they are replaced by the current views after
     * every refresh.
     */
    protected Button caOrderButton;
    protected Button caUpdateButton;
    protected Button caDeleteButton;
    protected Button caOpenButton;
    protected Button caChangePwdButton;
    protected Button caUploadButton;
    protected Button caDownloadButton;
    protected Button pwChangeButton;

    /**
     * Shared adapter that gives access to TLHelper, caHelper and TPMessage; it is obtained once in
     * onCreate.
     */
    protected TPLibAdapter libAdapter;
    /**
     * The user whose page this is, restored in onCreate. It can differ from UserGroup's user at
     * index 0, which some methods below use instead.
     */
    protected UserInfo userInfo;
    protected ACCInfo accInfo;
    /**
     * Order context (product, SN, phone model, IMEI, time margin) passed to every CA order object
     * this page creates.
     */
    protected CAOrderInfo caOrderInfo;

    /**
     * Zero selects the default personal-detail layout. A nonzero value set before onCreateView
     * swaps in another layout, which must carry the same view IDs.
     */
    protected int layoutResId;
    /**
     * Product code from ACCInfo. Many branches compare it against fixed codes, so a code matching
     * none of them takes every default branch.
     */
    protected String productId = "";

    /**
     * Placeholder text per account group. It is filled only with the no-data text when that group
     * has no accounts, and the O, FO, GO and EO buffers are shown through the matching TV_*_DETAIL
     * views in bindCaButtons.
     */
    private StringBuffer O_list = null;
    private StringBuffer FO_list = null;
    private StringBuffer GO_list = null;
    private StringBuffer EO_list = null;
    private StringBuffer IO_list = null;
    /**
     * Certificate detail text, cleared and rebuilt by refreshCaDetail on each refresh.
     */
    protected StringBuffer caDetailBuffer = null;

    /**
     * Last certificate code taken from a CACODE or FS_CODE reply, or from a CHT status. It is kept
     * across replies that carry neither, and it is written into userInfo before handleCaResult
     * runs.
     */
    protected String caCode = "";
    /**
     * CN text saved from CAMSG when the check code is 100, 101 or 102. TWCA update orders and
     * non-mode-4 apply orders receive it.
     */
    public String TempCN;
	private LinearLayout.LayoutParams fullLayout;
    /**
     * Status line for the certificate. Several paths null-check it so that a layout without
     * TV_TWCA_STATE still works there.
     */
    protected TextView caStatusView = null;
    protected Activity activity2;
    /**
     * Lets the CHT or FS status message from a check reply be shown only once per page instance,
     * so repeated checks after refreshes don't show the same dialog again.
     */
    private boolean showMessageForPage = true;
    /**
     * Stays false in this class. When it is true, deleting asks for a birthday and compares it
     * with the mapped user's before anything is removed.
     */
    protected boolean needBirthdayCheck = false;

    /**
     * CA order objects. ca is created by each CHT-mode startCaCheck; fsca is created by the FS
     * path of startCaCheck; gcca is created there or lazily by the update and upload listeners for
     * TSS.
     */
    public CHCAOrder ca;
    public FSCAOrder fsca;
    public GCCAOrder gcca;

    private ICAOrder.OnCAOrderCallback customizeChtCaOrderCallback;
    private ICAOrder.OnCaOrderStatus customizeChtCaOrderStatus;
    private ICAOrder.OnCAOrderCallback customizeGcCaOrderCallback;
    private ICAOrder.OnCaOrderStatus customizeGcCaOrderStatus;
    private ICAOrder.OnCAOrderCallback customizeTwCaOrderCallback;
    private ICAOrder.OnCaOrderStatus customizeTwCaOrderStatus;
    
	/**
	 * Date chosen in the birthday picker. mMonth is zero-based as delivered by the picker, and
	 * updateDisplay turns the three values into yyyyMMdd.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Rename dialog widgets. They are replaced each time createChangeAccNameLayout runs and are
     * read by caHandler message 7.
     */
    private EditText et_NickName;
    private EditText ET_BIRTHDAY;
    /**
     * Static, so every instance shares it. It is set while the nickname input is invalid, which
     * blocks the rename dialog's confirm action; cancel resets it.
     */
    private static boolean canNotClick;
    private View changeAccNameLayout;
    private Spinner colorSpinner;
    /**
     * Color strings from ACCInfo parsed by Color.parseColor. Index i matches spinner position i
     * and is the value saved as the nickname color.
     */
    private String [] colorArrayList;
    
    /**
     * Separate caps used by checkInputLengthValidate: up to 10 CJK ideographs and, counted apart,
     * up to 20 other characters.
     */
    private final int chineseCharLimit = 10;

    private final int englishAndNumberLimit = 20;

    /**
     * HOS-specific refresh that runs after bindCaButtons. It sets button states from local files
     * instead of waiting for a server check, and asks for a server check only in genkey mode when
     * no certificate is stored.
     */
    private void check_HOS_CA() {
        // The result of checkCertSerialExit for this product and user drives both the delete and
        // the apply decision below.
        boolean ca_cert_Status = DB_Utility.checkCertSerialExit(activity2, this.productId, this.userInfo.getID());
        if (ca_cert_Status) {
            this.caDeleteButton.setEnabled(true);
        } else {
            this.caDeleteButton.setEnabled(false);
        }
        
        // The delete row is always shown and the open row hidden for this product, overriding what
        // bindCaButtons set.
        if(rootView.findViewById(R.id.Layout_CA_DEL) != null){
        	View caOPEN = rootView.findViewById(R.id.Layout_CA_DEL);
        	caOPEN.setVisibility(View.VISIBLE);
        }
        
        if(rootView.findViewById(R.id.Layout_CA_OPEN) != null){
        	rootView.findViewById(R.id.Layout_CA_OPEN).setVisibility(View.GONE);
        }
        
        // With a stored certificate, applying is blocked. Without one, genkey mode triggers a
        // check through message 3 so that the reply can set the buttons.
        if (ca_cert_Status) {
            this.caOrderButton.setEnabled(false);
        } else {
        	if(accInfo.isGenkeyMode){
        		this.caHandler.sendEmptyMessage(3);
        	}
        }
        // Update is enabled whenever the _CADATE file for this product and user loads,
        // independently of the certificate check.
        if(IOUtility.loadFile(activity2, productId+userInfo.getID()+"_CADATE",true) != null){
        	caUpdateButton.setEnabled(true);
        }
    }

    /**
     * YTS-specific refresh. It swaps the delete button's listener for one that deletes right after
     * confirmation, skipping the birthday step and the FTIME write that cadel's deleteCaCert
     * performs.
     */
    private void check_YTS_CA() {
        if (DB_Utility.checkCertSerialExit(activity2, this.productId, this.userInfo.getID())) {
            this.caDeleteButton.setEnabled(true);
            caDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletes the stored certificate of UserGroup's mapped user, which onCreate
                    // set to this page's user, then refreshes the page.
                    new AlertDialog.Builder(activity2).setTitle("行動下單憑證刪除").setMessage("請確認是否要刪除此手機上的憑證?").setPositiveButton(messageProperties.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DB_Utility.delSQLFile(activity2, productId, UserGroup.getInstance().getMapUserInfo().getID());
                            Toast.makeText(activity2, "憑證已刪除!!", Toast.LENGTH_LONG).show();
                            onViewContentChange();
                        }
                    }).setNegativeButton(messageProperties.getProperty("CANCEL"), null).show();
                }
            });
        } else {
            this.caDeleteButton.setEnabled(false);
        }
        
        if(rootView.findViewById(R.id.Layout_CA_DEL) != null){
        	View caOPEN = rootView.findViewById(R.id.Layout_CA_DEL);
        	caOPEN.setVisibility(View.VISIBLE);
        }
        
        // Update and open rows are hidden and apply is enabled whatever the certificate state; the
        // refresh and network paths skip the CA check for this product.
        if(rootView.findViewById(R.id.Layout_CA_UPDATE) != null){
        	rootView.findViewById(R.id.Layout_CA_UPDATE).setVisibility(View.GONE);
        }
        
        if(rootView.findViewById(R.id.Layout_CA_OPEN) != null){
        	rootView.findViewById(R.id.Layout_CA_OPEN).setVisibility(View.GONE);
        }
        
        this.caOrderButton.setEnabled(true);
    }

    /**
     * Apply button. The branch follows ACCInfo's CA mode (TWCA, CHT genkey, or FS/GC), and each
     * branch builds or reuses the order object for that mode.
     */
    protected View.OnClickListener applyCaListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // TWCA mode builds a fresh TWCAOrder per click. A non-null callback or status hook
            // from a subclass is used in place of the default listener.
            if (ACCInfo.getInstance().getTWCAMode()) {

                accInfo = ACCInfo.getInstance();

                // Input mode 4 starts the order at state 0 right away. Any other mode starts at
                // state 7 and opens the order's input window with the CN saved from the last
                // check.
                if (accInfo.getCA_GENKEY_INPUT_MODE() == 4) {
                    ICAOrder ca = CAOrderBuilder.create(ICACallBack.CAType.TWCA);
                    TWCAOrder order = (TWCAOrder) ca.initial(libAdapter.TLHelper.getCAHelper(), userInfo, caOrderInfo).setInitialState(0);
                    if (null != getTwCaOrderCallback()) {
                        order.setCAOrderCallback(getTwCaOrderCallback());
                    } else {
                        order.setCAOrderCallback(new TwCaOrderCallback());
                    }

                    if (null != getTwCaOrderStatus()) {
                        order.setCaOrderStatus(getTwCaOrderStatus());
                    } else {
                        order.setCaOrderStatus(new TwCaOrderStatusListener());
                    }

                    order.start(0);
                } else {
                    ICAOrder ca = CAOrderBuilder.create(ICACallBack.CAType.TWCA);
                    TWCAOrder order = (TWCAOrder) ca.initial(libAdapter.TLHelper.getCAHelper(), userInfo, caOrderInfo).setInitialState(7);

                    if (null != getTwCaOrderCallback()) {
                        order.setCAOrderCallback(getTwCaOrderCallback());
                    } else {
                        order.setCAOrderCallback(new TwCaOrderCallback());
                    }

                    if (null != getTwCaOrderStatus()) {
                        order.setCaOrderStatus(getTwCaOrderStatus());
                    } else {
                        order.setCaOrderStatus(new TwCaOrderStatusListener());
                    }

                    order.cn = TempCN;
                    order.showWindow(null);
                }

            } else if (ACCInfo.getInstance().getCHTCAGenKey()) {
                // ca is assigned only by startCaCheck's CHT branch, so this path relies on a check
                // having run. A pending pwMessage routes through the password check with
                // RepeatFlag set; otherwise applying starts for the user ID with an empty second
                // argument.
                if (ca.pwMessage != null && !ca.pwMessage.equals("")) {
                    ca.RepeatFlag = true;
                    ca.checkCAPW(ca.pwMessage, "CAApply");
                } else {
                    ca.CaApply(userInfo.getID(), "");
                }
            } else {
                // The FS order takes precedence; the GC order is used only when no FS order
                // exists.
                if (fsca != null)
                    fsca.getDialogView("apply_pkcsca", null, null);
                else if (gcca != null)
                    gcca.getDialogView("apply_pkcsca", null, null);
            }
        }
    };
    
    /**
     * Delete button bound in bindCaButtons. It asks for confirmation, then either shows a birthday
     * prompt or calls deleteCaCert(null) directly.
     */
    private View.OnClickListener cadel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(activity2).setTitle("行動下單憑證刪除").setMessage("請確認是否要刪除此手機上的憑證?").setPositiveButton(messageProperties.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The birthday dialog's date button fills ET_BIRTHDAY through listen_date. Its
                    // confirm button passes the trimmed text to deleteCaCert, which compares it
                    // with the stored birthday.
                    if (needBirthdayCheck) {
                        LayoutInflater flater = LayoutInflater.from(activity2);
                        View birthday = flater.inflate(R.layout.twca_order_check_date, null);
                        ((TextView) birthday.findViewById(R.id.tv_twca_order)).setText("請確認您的資訊!");
                        ET_BIRTHDAY = (EditText) birthday.findViewById(R.id.et_twca_order_birthday);
                        ((Button) birthday.findViewById(R.id.btn_date_select)).setOnClickListener(listen_date);

                        new AlertDialog.Builder(activity2).setTitle("").setView(birthday).setPositiveButton("確　定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCaCert(ET_BIRTHDAY.getText().toString().trim());
                            }
                        }).setNegativeButton("取　消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    } else
                        deleteCaCert(null);
                }
            }).setNegativeButton(messageProperties.getProperty("DIALOG_CANCEL"), null).show();
        }
    };
    
    /**
     * Opens the custom date picker preset to the fixed year, month index and day in the call. The
     * chosen values are stored in the date fields and formatted into ET_BIRTHDAY.
     */
    private View.OnClickListener listen_date = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            DratetoCustomDatePickerDialog dialog = new DratetoCustomDatePickerDialog(activity2, new DratetoCustomDatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(CustomDatePicker dayPicker, int year, int month, int day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    updateDisplay();
                }
            }, 1980, 6, 1);
            dialog.show();
        }
    };
    
    /**
     * Builds yyyyMMdd by adding one to the zero-based month and zero-padding month and day. For
     * example, mMonth 6 and mDay 1 give "07" and "01" after the year digits.
     */
    private void updateDisplay() {
        String year = mYear + "";
        String month = "";
        String day = "";

        if ((mMonth + 1) < 10)
            month = "0" + (mMonth + 1);
        else
            month = (mMonth + 1) + "";

        if (mDay < 10)
            day = "0" + mDay;
        else
            day = mDay + "";

        String type = year + month + day;
        ET_BIRTHDAY.setText(type);
    }

    /**
     * Change-CA-password dialog. When PW_KEY_LIMIT is on, all three fields accept digits only,
     * through TPUtil's key listener.
     */
    protected View.OnClickListener changeCaPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater flater = LayoutInflater.from(activity2);
            View changePwd = flater.inflate(R.layout.change_pw, null);
            final EditText oldpw = (EditText) changePwd.findViewById(R.id.ET_Oldpw);
            final EditText newpw = (EditText) changePwd.findViewById(R.id.ET_Newpw);
            final EditText comfirm = (EditText) changePwd.findViewById(R.id.ET_Comfirmpw);
            accInfo = ACCInfo.getInstance();

            if (accInfo.getPW_KEY_LIMIT()) {
                oldpw.setKeyListener(TPUtil.getNumberKeyListen());
                newpw.setKeyListener(TPUtil.getNumberKeyListen());
                comfirm.setKeyListener(TPUtil.getNumberKeyListen());
            }
            new AlertDialog.Builder(activity2).setView(changePwd).setTitle("變更憑證密碼").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    UserInfo user = UserGroup.getInstance().getMapUserInfo();
                    accInfo = ACCInfo.getInstance();
                    // Checks run in order and stop at the first failure. The old password must
                    // match the stored one, the new one must differ from it, the confirmation must
                    // match, and the length must fit the CA_PW_LIMIT range; only then is the key
                    // re-encrypted.
                    String goaldpw = DB_Utility.getPassword(activity2, productId, user.getID());
                    String newPassword = newpw.getText().toString().trim();
                    String confirmPassword = comfirm.getText().toString().trim();

                    if (!goaldpw.equals(oldpw.getText().toString().trim())) {
                        showSimpleAlertDialog(accInfo.getMessage("TWCA_ERR_ORIGIN"));
                    } else if (goaldpw.equals(newPassword)) {
                        showSimpleAlertDialog(accInfo.getMessage("TWCA_ERR_COMPARE_ORIGIN"));
                    } else if (!newPassword.equals(confirmPassword)) {
                        showSimpleAlertDialog(accInfo.getMessage("TWCA_ERR_COMPARE"));
                    } else if (accInfo.getCA_PW_LIMIT() && ((newPassword.length() < accInfo.getCA_PW_LIMIT_MIN()) || (newPassword.length() > accInfo.getCA_PW_LIMIT_MAX()))) {

                        // A zero bound is passed as an empty string into the CA_DL_PWD_LIMIT2
                        // message, so only the configured side of the range is filled in.
                        String min = accInfo.getCA_PW_LIMIT_MIN() == 0 ? "" : String.valueOf(accInfo.getCA_PW_LIMIT_MIN());
                        String max = accInfo.getCA_PW_LIMIT_MAX() == 0 ? "" : String.valueOf(accInfo.getCA_PW_LIMIT_MAX());
                        showSimpleAlertDialog(accInfo.getMessage("CA_DL_PWD_LIMIT2", min, max));
                    } else if (changeCaPassword(user, goaldpw, newPassword)) {
                        showSimpleAlertDialog(accInfo.getMessage("TWCA_CHANGE_SUCCESS"));
                    } else {
                        showSimpleAlertDialog(accInfo.getMessage("TWCA_CHANGE_FAIL"));
                    }
                }
            }).setNegativeButton("取消", null).show();
        }
    };

    /**
     * Re-encrypts the stored private key under a new PIN through twcalib. Each library step
     * returns 0 on success; any nonzero result or any exception makes the method return false, and
     * in those cases DB_Utility.changePassword is not reached.
     */
    protected boolean changeCaPassword(UserInfo user, String password, String newPassword) {
        try {
            twcalib lib = new twcalib();
            int r = lib.Load(activity2);

            if (r == 0) {
                // Load must succeed before the stored private key is read and ChangePIN is applied
                // with the old and new passwords.
                String key = IOUtility.readString(DB_Utility.getPrivateKey(activity2, this.productId, user.getID()));
                r = lib.ChangePIN(key, password, newPassword);

                if (r == 0) {
                    // The rewrapped key set is loaded back with the new password before it is
                    // saved. A key set that fails to load this way is never written.
                    key = lib.getKeySet();
                    r = lib.LoadRSAKey(key, newPassword);

                    if (r == 0) {
                        byte[] private_key = key.getBytes("UTF-8");
                        DB_Utility.changePassword(activity2, this.productId, user.getID(), private_key, newPassword);

                        // After a successful change, the user's cached CA password is cleared.
                        user.setCAPWD("");
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Update button, branching on the CA mode like applyCaListener. TWCA orders start at state 3
     * and pick the update entry point from ACCInfo flags and the product code.
     */
    protected View.OnClickListener updateCaListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if (ACCInfo.getInstance().getTWCAMode()) {

                ICAOrder ca = CAOrderBuilder.create(ICACallBack.CAType.TWCA);
                TWCAOrder order = (TWCAOrder) ca.initial(libAdapter.TLHelper.getCAHelper(), userInfo, caOrderInfo).setInitialState(3);

                if (null != getTwCaOrderCallback()) {
                    order.setCAOrderCallback(getTwCaOrderCallback());
                } else {
                    order.setCAOrderCallback(new TwCaOrderCallback());
                }

                if (null != getTwCaOrderStatus()) {
                    order.setCaOrderStatus(getTwCaOrderStatus());
                } else {
                    order.setCaOrderStatus(new TwCaOrderStatusListener());
                }
                order.cn = TempCN;

                // Priority order: login-password mode (SUS updates directly, others check the
                // login password), then login password plus birthday, then input mode 3 with the
                // CA password. After that come TCS date input and HNS or birthday-update with
                // input mode 2 showing the input dialog; otherwise CAupdate runs directly.
                if (accInfo.isTWCA_GENKEY_LOGINPW()) {
                    if (productId.equals("SUS")) {
                    	order.CAupdate();
                    } else {
                        order.CheckCAPW_UPDATE("LOGINPW");
                    }
                } else if (accInfo.isTWCA_GENKEY_LOGINPW_BIRTHDAY()) {
                    order.CheckCA_PW_BIRTHDAY_UPDATE();
                } else if (accInfo.getCA_GENKEY_INPUT_MODE() == 3) {
                    order.CheckCAPW_UPDATE("CAPW");
                } else {
                    if (productId.equals("TCS")) {
                        order.Check_UPDATE_CA_DATE_INPUT();
                    } else if ((productId.equals("HNS") || accInfo.isUpdateGenkeyBirthday) && accInfo.getCA_GENKEY_INPUT_MODE() == 2) {
                        order.Show_CA_Input_Dialog();
                    } else {
                        order.CAupdate();
                    }

                }
            } else if (ACCInfo.getInstance().getCHTCAGenKey()) {
                // Uses the same pwMessage routing as apply, tagged "CAUpdate".
                if (ca.pwMessage != null && !ca.pwMessage.equals("")) {
                    ca.checkCAPW(ca.pwMessage, "CAUpdate");
                } else {
                    ca.caUpdate(userInfo.getID(), "");
                }
            } else {
                // FS renew goes first. Without an FS order, CTY and TSS on the old FSCA DB renew
                // through the GC order, and TSS creates that order on demand.
                if (fsca != null)
                    fsca.getDialogView("renew_pkcsca", null, null);
                else if (accInfo.getTPProdID().equals("CTY") && !accInfo.getUseNewFSCADB())
                    gcca.getDialogView("renew_pkcsca", null, null);
                else if (accInfo.getTPProdID().equals("TSS") && !accInfo.getUseNewFSCADB()) {
                    if (gcca == null)
                        gcca = new GCCAOrder(libAdapter.caHelper, userInfo, caOrderInfo);
                    gcca.getDialogView("renew_pkcsca", null, null);
                }
            }
        }
    };
    
    /**
     * Opening a CA goes through caHandler message 1, so it runs on the handler's thread after the
     * progress dialog is dismissed.
     */
    private View.OnClickListener caopen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            caHandler.sendEmptyMessage(1);
        }

    };
    
    /**
     * Upload uses the FS order when present. Otherwise only TSS on the old FSCA DB uploads,
     * creating its GC order on demand.
     */
    private View.OnClickListener caupload = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (fsca != null)
                fsca.getDialogView("upload_pkcsca", null, null);
            else if (accInfo.getTPProdID().equals("TSS") && !accInfo.getUseNewFSCADB()) {
                if (gcca == null)
                    gcca = new GCCAOrder(libAdapter.caHelper, userInfo, caOrderInfo);
                gcca.getDialogView("upload_pkcsca", null, null);
            }

        }
    };
    
    /**
     * SKIS with W9904 set to "Y" and no CACODE on the mapped user goes through the W9904 password
     * flow in ORDERCA. Every other case downloads through getOnlineCA.
     */
    private View.OnClickListener caDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (accInfo.getW9904().equals("Y") && UserGroup.getInstance().getMapUserInfo().getCACODE().equals("") && accInfo.getTPProdID().equals("SKIS")) {
                ORDERCA();
            } else {
                getOnlineCA();
            }
        }
    };
    
    /**
     * Login-password change. It stores the user ID as TLHelper's temporary value, then opens the
     * change-password dialog with function ID 100103.
     */
    private View.OnClickListener pwchange = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            libAdapter.TLHelper.setTmpValue(userInfo.getID());
            TPLoginInfo lgInfo = new TPLoginInfo();
            // SN is "G:" plus the product code plus the short serial, the same form used by
            // createCAOrderInfo and the check telegrams.
            lgInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
            lgInfo.TimeMargin = CommonInfo.margin;
            lgInfo.PhoneModel = PhoneInfo.model;
            lgInfo.PhoneIMEI = PhoneInfo.imei;
            IChangePwd lgc = libAdapter.createChangePwdDialog(libAdapter.TLHelper, lgInfo, userInfo, libAdapter.fingerTouchHelper);
            lgc.setFuncID(100103);
            lgc.getView();
        }

    };

    // what: 1 open CA page, 2 CA check result, 3 start CA check, 4/5 CA missing, 6 check code error, 7 rename account
    protected Handler caHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Every message first dismisses the progress dialog, so any reply that reaches this
            // handler also ends the spinner.
            function.dismissProgressDialog();
            switch (msg.what) {
            case 1:
                // Sets ShowHtmlPage's static MODE to 2 before switching caHelper to the account
                // list view with the @OPENCA argument.
                ShowHtmlPage.MODE = 2;
                libAdapter.caHelper.changeView("ACCOUNT_GLIST", null, null, new String[] { "@OPENCA", "4" });
                break;
            case 2:
                // caCode is written into userInfo before handleCaResult, so the recorded status
                // matches the reply being handled.
                userInfo.setCertStatus(caCode);
                handleCaResult((TPTelegramData) msg.obj);
                break;
            case 3:
                startCaCheck();
                break;
            case 4:
                onCaMissing();
                break;
            case 5:
                // Message 5 carries the notification text in obj. Confirming calls onCaMissing;
                // cancelling just closes the dialog.
                new AlertDialog.Builder(activity2).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage((String) msg.obj).setPositiveButton(accInfo.getMessage("CHTCA_ORDER_OK"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCaMissing();
                    }
                }).setNegativeButton(accInfo.getMessage("CHTCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case 6:
                TPUtil.ShowCheckCodeErrorDialog(activity2);
                break;
            case 7:
            	// Message 7 expects createChangeAccNameLayout to have run for the same account,
            	// because the dialog shows changeAccNameLayout and reads et_NickName, colorSpinner
            	// and colorArrayList.
            	final UserDetailInfo userDetailInfo = (UserDetailInfo)msg.obj;
            	DratetoDialog dratetoDialog = DialogUtility.showTwoButtonViewDialog(activity2, -999, "更改名稱", changeAccNameLayout, CommonUtility.getMessageProperties(activity2).getProperty("CONFIRM","確定"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// While canNotClick is set, the click does nothing, and the dialog
								// stays open because auto-dismiss is turned off below.
								if (!canNotClick) {
									SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity2);
									sharePreferenceManager.loadPreference();
									
									String newName = et_NickName.getText().toString();
									
									// Name and color are stored under keys built from TYPE, "-"
									// and the BID/AC value, with the suffixes _nickName and
									// _nickNameColor.
									sharePreferenceManager.putString(userDetailInfo.getTYPE() + "-" + userDetailInfo.getUserBidAc() + "_nickName", newName);
									sharePreferenceManager.putString(userDetailInfo.getTYPE() + "-" + userDetailInfo.getUserBidAc() + "_nickNameColor", colorArrayList[colorSpinner.getSelectedItemPosition()]);
									// The on-screen row is then found by the tag that
									// createAccountRow set to the same BID/AC value, and it is
									// given the new name and color.
									userDetailInfo.setDisplayAccName(newName);
									
									((TextView) rootView.findViewWithTag(userDetailInfo.getUserBidAc())).setText(newName);
									((TextView) rootView.findViewWithTag(userDetailInfo.getUserBidAc())).setTextColor(Color.parseColor(colorSpinner.getSelectedItem().toString()));
									dialog.dismiss();
								}
							}
						}, CommonUtility.getMessageProperties(activity2).getProperty("CANCEL",""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reset so that a rejected input doesn't leave the static flag set
								// for the next rename dialog.
								canNotClick = false;
								dialog.dismiss();
							}
						}, false );
            	
            	// Keeps the dialog open on confirm so invalid input can be corrected; the confirm
            	// handler dismisses it itself once the name is saved.
            	dratetoDialog.setDimissOnPositiveButtonClicked(false);
            	dratetoDialog.show();
            	
            	break;
            }
        }
    };

    /**
     * Asks for a new CA password, validates it, stores it on the mapped user and sends a W9904
     * telegram; the reply arrives in callback.
     */
    private void ORDERCA() {
        LinearLayout ll = new LinearLayout(activity2);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView message = new TextView(activity2);
        message.setTextColor(Color.WHITE);
        UICalculator.getAutoTextSize(message, accInfo.getMessage("CA_DIALOG_PW_TITLE"), (int) UICalculator.getWidth(activity2), UICalculator.getRatioWidth(activity2, 20));
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.leftMargin = 8;
        p1.rightMargin = 8;
        ll.addView(message, p1);
        final EditText myEditText = new EditText(activity2);
        myEditText.setSingleLine();
        myEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (accInfo.isPassMothed()) {
            myEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (accInfo.getTPProdID().equals("SKIS") && accInfo.getPW_KEY_LIMIT()) {
            myEditText.setKeyListener(TPUtil.getNumberKeyListen());
        }
        // Field width is 240 on screens wider than 320, 120 on narrower ones, and 160 at exactly
        // 320.
        int widthSize = 160;

        if (UICalculator.getWidth(activity2) > 320)
            widthSize = 240;
        else if (UICalculator.getWidth(activity2) < 320)
            widthSize = 120;

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(widthSize, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.leftMargin = 8;
        p2.rightMargin = 8;
        ll.addView(myEditText, p2);
        new AlertDialog.Builder(activity2).setTitle("申請憑證").setView(ll).setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String iniPW = myEditText.getText().toString().trim();
                // Checks stop at the first failure: an empty password, then an SKIS length outside
                // 6 to 10, then the configured minimum and maximum.
                if (iniPW.length() == 0) {
                    showSimpleAlertDialog(accInfo.getMessage("CA_DL_PWD_W"));
                } else if (accInfo.getTPProdID().equals("SKIS") && ((iniPW.length() < 6) || (iniPW.length() > 10))) {
                    showSimpleAlertDialog(accInfo.getMessage("CA_DL_PWD_LIMIT"));
                } else if (accInfo.getCA_PW_LIMIT() && ((iniPW.length() < accInfo.getCA_PW_LIMIT_MIN()) || (iniPW.length() > accInfo.getCA_PW_LIMIT_MAX()))) {
                    String min = accInfo.getCA_PW_LIMIT_MIN() == 0 ? "" : String.valueOf(accInfo.getCA_PW_LIMIT_MIN());
                    String max = accInfo.getCA_PW_LIMIT_MAX() == 0 ? "" : String.valueOf(accInfo.getCA_PW_LIMIT_MAX());
                    showSimpleAlertDialog(accInfo.getMessage("CA_DL_PWD_LIMIT2", min, max));
                } else {
                    // The password is stored on the mapped user before the telegram is built,
                    // because getW9904 receives that same user object.
                    UserGroup.getInstance().getMapUserInfo().setCAPWD(iniPW);
                    String tmp = TPTelegram.getW9904(UserGroup.getInstance().getMapUserInfo(), CommonInfo.getSN(), "G:" + productId, PhoneInfo.imei, CommonInfo.margin);

                    libAdapter.caHelper.publishTPCommand(PersonalInfo.this, tmp);
                }
            }
        }).setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }

    private boolean CheckOverDate() {
        return IOUtility.loadFile(activity2, productId + userInfo.getID() + "_CADATE") != null;
    }

    /**
     * Only a 14-character value is reformatted. Anything else, such as an 8-character value, comes
     * back unchanged.
     */
    protected String formatDateTime(String dateTime) {
        // yyyyMMddHHmmss -> yyyy/MM/dd HH:mm:ss
        return dateTime.length() == 14
                ? dateTime.substring(0, 4) + "/" + dateTime.substring(4, 6) + "/" + dateTime.substring(6, 8) + " "
                + dateTime.substring(8, 10) + ":" + dateTime.substring(10, 12) + ":" + dateTime.substring(12)
                : dateTime;
    }

    /**
     * Deletes the locally stored certificate after an optional birthday match. The toast and the
     * page refresh run in finally, so they happen whether deletion succeeded or threw.
     */
    protected void deleteCaCert(String birthday) {
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        // birthday is read only when needBirthdayCheck is true, which lets cadel's non-check path
        // pass null.
        if (needBirthdayCheck && !birthday.equals(user.getBIRTHDAY())) {
            new AlertDialog.Builder(activity2).setTitle("提示").setMessage("資訊錯誤，將不會刪除憑證!").setNegativeButton("確  認", null).show();
            return;
        }
        // The failure text is the default and changes only after every step below has run without
        // throwing.
        String result = "憑證刪除失敗!!";
        try {
            // The FTIME file for this product and user is replaced with the encrypted current
            // phone time, adjusted by the margin, before the certificate data is deleted.
            String fileName = accInfo.getTPProdID() + "_" + userInfo.getID() + "_FTIME";
            if (IOUtility.loadFile(activity2, fileName, true) != null) {
                IOUtility.deleteFile(activity2, fileName, true);
            }
            byte[] time = IOUtility.readBytes(TPUtil.getPhoneDateTime(CommonUtility.getMargin()));
            IOUtility.saveFileWithEncrypt(activity2, fileName, time);
            DB_Utility.delSQLFile(activity2, productId, user.getID());
            user.setCAPWD("");
            result = "憑證已刪除!!";
        } catch (Exception e) {
        } finally {
            Toast.makeText(activity2, result, Toast.LENGTH_LONG).show();
            onViewContentChange();
        }
    }

    /**
     * Reply handler for the telegrams this page publishes with itself as the target: W9904,
     * TWCACHK and FSCACHK.
     */
    @Override
    public void callback(Object o) {
        TPTelegramData data = (TPTelegramData) o;
        // Both codes being zero counts as a successful reply; anything else goes to the failure
        // branch.
        if (data.gatewayCode == 0 && data.peterCode == 0) {
            function.dismissProgressDialog();
            // A W9904 reply with a failed check code clears the stored server check code and shows
            // the check-code error through message 6.
            if (data.funcID.equals("W9904") && !data.isCheckCodeSuccess()) {
                accInfo.ServerCHKCODE = "";
                caHandler.sendEmptyMessage(6);
                return;
            }
            // CACODE wins over FS_CODE. When both are empty, caCode keeps its previous value.
            if (!TextUtils.isEmpty(data.CACODE)) {
                caCode = data.CACODE;
            } else if (!TextUtils.isEmpty(data.FS_CODE)) {
                caCode = data.FS_CODE;
            }
            // caCode must be an integer string here, because Integer.parseInt throws otherwise. A
            // negative code with a message shows that message; a CACHK reply with a code otherwise
            // goes to handleCaResult through message 2.
            if (!TextUtils.isEmpty(caCode) && Integer.parseInt(caCode) < 0 && !TextUtils.isEmpty(data.CAMSG)) {
                showSimpleAlertDialog(data.CAMSG);
            } else if (data.parse_funcID.contains("CACHK") && !TextUtils.isEmpty(caCode)) {
                // Posted rather than handled inline, so the button changes run on caHandler's
                // thread.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                caHandler.sendMessage(msg);
            }
        } else {
            // On failure, only delete stays enabled, and only when a certificate is stored.
            if (DB_Utility.checkCertSerialExit(activity2, productId, userInfo.getID())) {
                setCaButtonsState(false, false, false, true);
            } else {
                setCaButtonsState(false, false, false, false);
            }
            function.dismissProgressDialog();
            // An activity that is a TPLoginAction gets the first chance to handle the error. The
            // dialog appears only when the activity isn't one or returns false, and only for a
            // non-empty message.
            if ((!(activity2 instanceof TPLoginAction) || !((TPLoginAction) activity2).onCaApplyError(data.message, userInfo))
                    && !TextUtils.isEmpty(data.message)) {
                showSimpleAlertDialog(data.message);
            }
        }
    }

    /**
     * A timeout only ends the spinner; buttons keep whatever state they had.
     */
    @Override
    public void callbackTimeout(String funcID, String message) {
        function.dismissProgressDialog();
    }

    /**
     * Builds the shared order context once, from ACCInfo and the static phone and common info as
     * they are at this moment.
     */
    protected CAOrderInfo createCAOrderInfo() {
        CAOrderInfo orderInfo = new CAOrderInfo();
        orderInfo.TPProdID = productId;
        orderInfo.TPUnique = accInfo.getTPUniqueID();
        orderInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
        orderInfo.TimeMargin = CommonInfo.margin;
        orderInfo.PhoneModel = PhoneInfo.model;
        orderInfo.PhoneIMEI = PhoneInfo.imei;
        return orderInfo;
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus status) {
        // Recovery of server "p" with status 0 restarts the CA check for genkey products other
        // than YTS.
        if (status.serverName.equals("p") && status.status == 0 && !productId.equals("YTS") && accInfo.isGenkeyMode) {
            caHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
    	
    	// The hosting activity is cached here and used by every later dialog, toast and store
    	// call.
    	this.activity2 = getActivity();
        this.accInfo = ACCInfo.getInstance();
        this.productId = this.accInfo.getTPProdID();
        this.libAdapter = TPLibAdapter.getInstance(activity2);

        fullLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        fullLayout.weight = 1;

        // A restored state is read first, otherwise the fragment arguments. Each source tries the
        // parcelable key before the serializable "user" key.
        if (savedInstanceState != null) {
            this.userInfo = (UserInfo) savedInstanceState.getParcelable("parcelableUserInfo");
            if (this.userInfo == null)
                this.userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            this.userInfo = (UserInfo) fragmentArgs.getParcelable("parcelableUserInfo");
            if (userInfo == null)
                this.userInfo = (UserInfo) fragmentArgs.getSerializable("user");
        }
        // Makes this page's user UserGroup's mapped user, which the delete, change-password and
        // W9904 paths read instead of userInfo.
        UserGroup.getInstance().setMapUserInfo(this.userInfo.getID());
        TPUtil.checkFTIME(activity2, this.userInfo.getID());
        this.caOrderInfo = createCAOrderInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the base call sees it.
        this.needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);

        this.O_list = new StringBuffer();
        this.FO_list = new StringBuffer();
        this.GO_list = new StringBuffer();
        this.EO_list = new StringBuffer();
        this.IO_list = new StringBuffer();
        this.caDetailBuffer = new StringBuffer();

        LayoutInflater layoutInflater = activity2.getLayoutInflater();
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.accounts_personal_detail, null);
        if (this.layoutResId != 0) {
            this.rootView = (ViewGroup) layoutInflater.inflate(layoutResId, null);
        } else {
            this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.accounts_personal_detail, null);
        }

        View actionBar = layoutInflater.inflate(R.layout.trade_actionbar_normal, container, false);

        getActionBarSafe().setDisplayShowCustomEnabled(true);
        getActionBarSafe().setDisplayShowHomeEnabled(false);
        getActionBarSafe().setBackgroundDrawable(null);
        getActionBarSafe().setCustomView(actionBar);

        String displayUserName = "";
        // For SUN, SNP and SKIS the title is the user ID, masked by TPUtil when HIDE_PERSONAL_ID
        // is on. Other products use the user name, or a fixed title message when the name is
        // empty.
        if (this.accInfo.getTPProdID().equals("SUN") || this.accInfo.getTPProdID().equals("SNP") || this.accInfo.getTPProdID().equals("SKIS")) {
            if (ACCInfo.getInstance().getHIDE_PERSONAL_ID())
                displayUserName = TPUtil.getShowPersonalUID(userInfo.getID());
            else
                displayUserName = userInfo.getID();
        } else {

            if (!TextUtils.isEmpty(this.userInfo.getName()))
                displayUserName = this.userInfo.getName();
            else
                displayUserName = ACCInfo.getMessage("ACCOUNT_PERSONAL_DETAIL_TITLE");
        }

        TextView head_tv = (TextView) actionBar.findViewWithTag("Text");
        // The title is fitted into three sevenths of the screen width; for a width of 1080 that is
        // 462 after truncation.
        UICalculator.setAutoText(head_tv, displayUserName, (int) (UICalculator.getWidth(activity2) * 3 / 7), UICalculator.getRatioWidth(activity2, 20));
        AccountUtility.setCustomTypeface(activity2, (TextView) actionBar.findViewWithTag("Text"));

        Button actionBarLeft = (Button) actionBar.findViewWithTag("BtnLeft");
        actionBarLeft.setText(messageProperties.getProperty("BACK", "返回"));
        actionBar.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity2.onBackPressed();
            }
        });

        this.accInfo = ACCInfo.getInstance();
        Button actionBarRight = (Button) actionBar.findViewWithTag("BtnRight");
        // The get-certificate button is hidden when the resource flag is false or when the first
        // value of the finance item IsShowGetCertificate is "N".
        if (!activity2.getResources().getBoolean(R.bool.IsShowGetCertificate) || (libAdapter.TLHelper.containsFinanceItemKey("IsShowGetCertificate") && ((String[]) libAdapter.TLHelper.getFinanceItem("IsShowGetCertificate"))[0].equals("N"))) {
            actionBarRight.setVisibility(View.INVISIBLE);
        }

        // Genkey products without openGetCA never show the button; otherwise it is labelled and
        // wired, even if the check above made it invisible.
        if (accInfo.isGenkeyMode && !accInfo.openGetCA()) {
            if (accInfo.getTPProdID().equals("YTS")) {
                actionBarRight.setVisibility(View.GONE);
            } else {
                actionBarRight.setVisibility(View.GONE);
            }
        } else {
            actionBarRight.setText(messageProperties.getProperty("GET_CA"));
            actionBar.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // SKIS with W9904 set to "Y" calls onCaMissing when the mapped user has no
                    // CACODE or when checkCACODE finds a mismatch; when they match, nothing
                    // happens.
                    if (accInfo.getW9904().equals("Y") && accInfo.getTPProdID().equals("SKIS")) {

                        if (UserGroup.getInstance().getMapUserInfo().getCACODE().equals(""))
                            onCaMissing();
                        else if (!checkCACODE()) {
                            onCaMissing();
                        }
                    } else {
                        getOnlineCA();
                    }
                }
            });
        }

        // The overseas-futures title uses the configured name plus the account suffix, or a fixed
        // default when the name is unset.
        String overseasFuturesAccountName = TextUtils.isEmpty(configProperties.getProperty("OVERSEAS_FUTURES_NAME")) ? "海期帳號" : configProperties.getProperty("OVERSEAS_FUTURES_NAME") + "帳號";
        ((TextView) rootView.findViewById(R.id.overseas_futures_account)).setText(overseasFuturesAccountName);
        ((TextView) rootView.findViewById(R.id.go_account_title)).setText(ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "帳號");

        if (this.productId.equals("WLS")) {
            ((TextView) rootView.findViewById(R.id.tv_caopen_tx)).setText("開通申請憑證，才可進行「憑證申請」");
        }

        this.caStatusView = (TextView) rootView.findViewById(R.id.TV_TWCA_STATE);
        this.O_list.delete(0, this.O_list.length());
        this.FO_list.delete(0, this.FO_list.length());
        this.GO_list.delete(0, this.GO_list.length());
        this.EO_list.delete(0, this.EO_list.length());
        this.IO_list.delete(0, this.IO_list.length());

        // Order matters: rows first, then the certificate text, then bindCaButtons. bindCaButtons
        // shows both and assigns the button fields that the product checks below use.
        SetUserList();

        refreshCaDetail();
        bindCaButtons();

        ShowBottomMenu(true);
        // ESUN users whose first account number contains a non-digit get a blank status.
        // matches("[0-9]*") also accepts an empty number.
        if ((this.productId.equals("ESUN")) && !UserGroup.getInstance().getMapUserInfo().getAllAccountList().get(0).getAC().matches("[0-9]*")) {
            if (caStatusView != null)
                this.caStatusView.setText("");
        } else if (this.productId.equals("YTS")) {
            this.check_YTS_CA();
        } else if (this.productId.equals("HOS")) {
            this.check_HOS_CA();
        } else if (this.productId.equals("CBS")) {
            this.check_CBS_CA();
        } else if (accInfo.isGenkeyMode) {
            this.caHandler.sendEmptyMessage(3);
        }
        // Message-center refreshes call refreshView, which reruns onViewContentChange.
        libAdapter.getTPMessage().setRefreshListener(this);
        return rootView;
    }

    /**
     * Fills one section per account group. A group with accounts gets one row per account from
     * createAccountRow; a null or empty group gets the no-data text, and its section is hidden.
     */
    private void SetUserList() {
        if(userInfo.getSCUserList()!= null && userInfo.getSCUserList().size() >= 1){
        	this.rootView.findViewById(R.id.TV_O_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> list = userInfo.getSCUserList();
			ViewGroup ll = (ViewGroup)this.rootView.findViewById(R.id.stock_account_detail);
			for (UserDetailInfo userDetailInfo : list) {
				// Only stock rows can carry the VIP mark, taken from ACCInfo's VIP-connect flag.
				ll.addView(createAccountRow(userDetailInfo, accInfo.getIsVIPconnect()));
			}
					
        	// The hint view shows under the same condition that createAccountRow uses to add hide
        	// checkboxes.
        	View show = this.rootView.findViewById(R.id.SO_hiden_text);
        	if (accInfo.getTW_GENKEY_ACCOUNT_HIDE() || (!accInfo.isTWCA_GENKEY() && !accInfo.getAC_SEQUENCE())) {
				if(show != null){
					show.setVisibility(View.VISIBLE);
				}
        	}else{
        		if(show != null){
        			show.setVisibility(View.GONE);
        		}
			}
        }else{
			this.O_list.append("無相關資料");
			this.rootView.findViewById(R.id.Layout_Personal_SO).setVisibility(View.GONE);
		}
		if(userInfo.getFCUserList() != null && userInfo.getFCUserList().size() >= 1){
        	this.rootView.findViewById(R.id.TV_FO_DETAIL).setVisibility(View.GONE);
        	List<UserDetailInfo> list = userInfo.getFCUserList();
        	ViewGroup ll = (ViewGroup)this.rootView.findViewById(R.id.fo_account_detail);
        	for (UserDetailInfo userDetailInfo : list) {
        		ll.addView(createAccountRow(userDetailInfo, false));
			}
        	View show = this.rootView.findViewById(R.id.FO_hiden_text);
        	if (accInfo.getTW_GENKEY_ACCOUNT_HIDE() || (!accInfo.isTWCA_GENKEY() && !accInfo.getAC_SEQUENCE())) {
        		if(show != null){
        			show.setVisibility(View.VISIBLE);
        		}
        	}else{
        		if(show != null){
        			show.setVisibility(View.GONE);
        		}
			}
        }else{
			this.FO_list.append("無相關資料");
			this.rootView.findViewById(R.id.Layout_Personal_FO).setVisibility(View.GONE);
		}
        if(userInfo.getGCUserList() != null && userInfo.getGCUserList().size() >= 1){
        	this.rootView.findViewById(R.id.TV_GO_DETAIL).setVisibility(View.GONE);
        	List<UserDetailInfo> list = userInfo.getGCUserList();
        	ViewGroup ll = (ViewGroup)this.rootView.findViewById(R.id.go_account_detail);
        	for (UserDetailInfo userDetailInfo : list) {
        		ll.addView(createAccountRow(userDetailInfo, false));
			}
        	View show = this.rootView.findViewById(R.id.GO_hiden_text);
        	if (accInfo.getTW_GENKEY_ACCOUNT_HIDE() || (!accInfo.isTWCA_GENKEY() && !accInfo.getAC_SEQUENCE())) {
        		if(show != null){
        			show.setVisibility(View.VISIBLE);
        		}
        	}else{
        		if(show != null){
        			show.setVisibility(View.GONE);
        		}
			}
        }else{
        	this.GO_list.append("無相關資料");
			this.rootView.findViewById(R.id.Layout_Personal_GO).setVisibility(View.GONE);
		}
        if(userInfo.getECUserList() != null && userInfo.getECUserList().size() >= 1){
        	this.rootView.findViewById(R.id.TV_EO_DETAIL).setVisibility(View.GONE);
        	List<UserDetailInfo> list = userInfo.getECUserList();
        	ViewGroup ll = (ViewGroup)this.rootView.findViewById(R.id.eo_account_detail);
        	for (UserDetailInfo userDetailInfo : list) {
        		ll.addView(createAccountRow(userDetailInfo, false));
			}
        	View show = this.rootView.findViewById(R.id.EO_hiden_text);
        	if (accInfo.getTW_GENKEY_ACCOUNT_HIDE() || (!accInfo.isTWCA_GENKEY() && !accInfo.getAC_SEQUENCE())) {
        		if(show != null){
        			show.setVisibility(View.VISIBLE);
        		}
        	}else{
        		if(show != null){
        			show.setVisibility(View.GONE);
        		}
			}
        }else{
			this.EO_list.append("無相關資料");
			this.rootView.findViewById(R.id.Layout_Personal_EO).setVisibility(View.GONE);
		}
        // This group adds rows like the others but has no hint view to toggle.
        if(userInfo.getICUserList() != null && userInfo.getICUserList().size() >= 1){
			this.rootView.findViewById(R.id.TV_IO_DETAIL).setVisibility(View.GONE);
			List<UserDetailInfo> list = userInfo.getICUserList();
			ViewGroup ll = (ViewGroup)this.rootView.findViewById(R.id.io_account_detail);
			for (UserDetailInfo userDetailInfo : list) {
				ll.addView(createAccountRow(userDetailInfo, false));
			}
		}else{
		    this.IO_list.append("無相關資料");
			this.rootView.findViewById(R.id.Layout_Personal_IO).setVisibility(View.GONE);
		}

        // The section for type 7 accounts is made visible only when the list has entries;
        // otherwise its layout is left as inflated.
        List<UserDetailInfo> list = userInfo.getAccountsByType(7);
        if (!list.isEmpty()) {
            this.rootView.findViewById(R.id.Layout_Personal_TO).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.TV_TO_DETAIL).setVisibility(View.GONE);
            ViewGroup ll = (ViewGroup) this.rootView.findViewById(R.id.to_account_detail);
            for (UserDetailInfo userDetailInfo : list) {
                ll.addView(createAccountRow(userDetailInfo, false));
            }

            View show = this.rootView.findViewById(R.id.TO_hiden_text);
            if (accInfo.getTW_GENKEY_ACCOUNT_HIDE() || (!accInfo.isTWCA_GENKEY() && !accInfo.getAC_SEQUENCE())) {
                if (show != null) {
                    show.setVisibility(View.VISIBLE);
                }
            } else {
                if (show != null) {
                    show.setVisibility(View.GONE);
                }
            }
        }

		// TCS always hides the GO and EO sections, even when they have accounts.
		if(productId.equals("TCS")) {
			((LinearLayout) this.rootView.findViewById(R.id.Layout_Personal_GO)).setVisibility(View.GONE);
			((LinearLayout) this.rootView.findViewById(R.id.Layout_Personal_EO)).setVisibility(View.GONE);
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the activity; other keys go to the base class.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        activity2.onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the serializable form is saved, so a restore takes onCreate's fallback after the
        // parcelable lookup finds nothing.
        outState.putSerializable("user", userInfo);
    }

    /**
     * Full refresh after a certificate action: rebuild the text, recheck FTIME and rebind the
     * buttons, then start a check unless the product runs its own.
     */
    @Override
    public void onViewContentChange() {
        refreshCaDetail();
        TPUtil.checkFTIME(activity2, this.userInfo.getID());
        bindCaButtons();
        
        // YTS and HOS run their own checks below, and CTY is left out of the automatic recheck.
        if(accInfo.isGenkeyMode && !accInfo.getTPProdID().equals("YTS") && !accInfo.getTPProdID().equals("HOS")&& !accInfo.getTPProdID().equals("CTY"))
            caHandler.sendEmptyMessage(3);
       
        if (this.accInfo.getTPProdID().equals("YTS")) {
            this.check_YTS_CA();
        }
        
        if(accInfo.getTPProdID().equals("HOS")){
        	this.check_HOS_CA();
        }

    }

    /**
     * Called through the TPMessage refresh listener registered in onCreateView.
     */
    @Override
    public void refreshView() {
        onViewContentChange();
    }

    /**
     * True when checkCertSerialExit reports a stored serial for this product and user.
     */
    protected boolean hasCaCert() {
        if (DB_Utility.checkCertSerialExit(activity2, this.productId, this.userInfo.getID()))
            return true;
        else
            return false;
    }

    /**
     * Rebinds text and listeners from scratch on every refresh. The per-product checks that run
     * afterwards may replace the delete listener set here.
     */
    protected void bindCaButtons() {
        ((TextView) rootView.findViewById(R.id.TV_O_DETAIL)).setText(this.O_list);
        ((TextView) rootView.findViewById(R.id.TV_FO_DETAIL)).setText(this.FO_list);
        ((TextView) rootView.findViewById(R.id.TV_GO_DETAIL)).setText(this.GO_list);
        ((TextView) rootView.findViewById(R.id.TV_EO_DETAIL)).setText(this.EO_list);
        ((TextView) rootView.findViewById(R.id.TV_CA_DETAIL)).setText(this.caDetailBuffer);
        ((TextView) rootView.findViewById(R.id.TV_CA_Information)).setText(accInfo.getMessage("CA_INFORMATION"));
        ((TextView) rootView.findViewById(R.id.tv_caupload_tx)).setText(accInfo.getMessage("CA_UPLOAD_EXPLANATION"));
        caOrderButton = (Button) rootView.findViewById(R.id.TV_CAORDER);
        caUpdateButton = (Button) rootView.findViewById(R.id.TV_CAUPDATE);
        caDeleteButton = (Button) rootView.findViewById(R.id.TV_CADEL);
        caOpenButton = (Button) rootView.findViewById(R.id.TV_CAOPEN);
        caChangePwdButton = (Button) rootView.findViewById(R.id.TV_CA_CHANGE_PWD);
        pwChangeButton = (Button) rootView.findViewById(R.id.button_PWCHANGE);
        caUploadButton = (Button) rootView.findViewById(R.id.TV_CA_UPLOAD);
        caDownloadButton = (Button) rootView.findViewById(R.id.TV_CA_DOWNLOAD);
        caOrderButton.setOnClickListener(this.applyCaListener);
        caUpdateButton.setOnClickListener(this.updateCaListener);
        pwChangeButton.setOnClickListener(this.pwchange);
        caChangePwdButton.setOnClickListener(this.changeCaPwdListener);
        caDeleteButton.setOnClickListener(this.cadel);
        caOpenButton.setOnClickListener(this.caopen);
        caUploadButton.setOnClickListener(caupload);
        caDownloadButton.setOnClickListener(caDownload);
        caUploadButton.setText(accInfo.getMessage("CA_ORDER_UPLOAD"));
        caDownloadButton.setText(accInfo.getMessage("CA_ORDER_DOWNLOAD"));
        pwChangeButton.setText(accInfo.getMessage("CHANGEPW_BTNMSG"));
        
        if(productId.equals("MLS")){
        	caOrderButton.setText("申請憑證");
        	caUpdateButton.setText("更新憑證");
        }
        
        if (accInfo.getBTN_CAPW_STATE())
            rootView.findViewById(R.id.LinearLayout05).setVisibility(View.VISIBLE);

        // Every certificate button starts disabled. The status text is left as it was, because no
        // open, apply or update flag is set.
        setCaButtonsState(false, false, false, false);
        accInfo = ACCInfo.getInstance();
        if (accInfo.getOPENCA())
            ((LinearLayout) rootView.findViewById(R.id.Layout_CA_OPEN)).setVisibility(View.VISIBLE);
        else
            ((LinearLayout) rootView.findViewById(R.id.Layout_CA_OPEN)).setVisibility(View.GONE);
        updatePwChangeButton(rootView, userInfo);
        if (accInfo.BTN_CAUPLOAD_STATE)
            ((LinearLayout) rootView.findViewById(R.id.Layout_CA_UPLOAD)).setVisibility(View.VISIBLE);
        if (accInfo.BTN_CADOWNLOAD_STATE)
            ((LinearLayout) rootView.findViewById(R.id.Layout_CA_DOWNLOAD)).setVisibility(View.VISIBLE);
        // With a certificate, the status shows expiry or is cleared. Delete is hidden in genkey
        // mode when BTN_CADEL_STATE is off; otherwise delete and change-password are enabled.
        if (hasCaCert()) {
            if (caStatusView != null) {
                if (DB_Utility.CheckCAOverTime(activity2, this.productId, this.userInfo.getID())) {
                    this.caStatusView.setText("憑證已過期");
                } else {
                    this.caStatusView.setText("");
                }
            }

            if (!accInfo.getBTN_CADEL_STATE() && accInfo.isGenkeyMode) {
                ((LinearLayout) this.rootView.findViewById(R.id.Layout_CA_DEL)).setVisibility(View.GONE);
            } else {
                if (this.caDeleteButton != null) {
                    ((LinearLayout) this.rootView.findViewById(R.id.Layout_CA_DEL)).setVisibility(View.VISIBLE);
                    this.caDeleteButton.setEnabled(true);
                }
                if (this.caChangePwdButton != null) {
                    this.caChangePwdButton.setEnabled(true);
                }
            }
        } else {
            if (this.caChangePwdButton != null) {
                this.caChangePwdButton.setEnabled(false);
            }
            ((LinearLayout) this.rootView.findViewById(R.id.Layout_CA_DEL)).setVisibility(View.GONE);
        }

        // Non-genkey products hide the apply, update and open rows and clear the status text.
        if (!accInfo.isGenkeyMode) {
            ((LinearLayout) this.rootView.findViewById(R.id.Layout_CA_APPLY)).setVisibility(View.GONE);
            ((LinearLayout) this.rootView.findViewById(R.id.Layout_CA_UPDATE)).setVisibility(View.GONE);
            ((LinearLayout) this.rootView.findViewById(R.id.Layout_CA_OPEN)).setVisibility(View.GONE);
            this.caStatusView.setText("");
        }

        // When Login7104 equals 1, a futures-password button is shown and bound to the first FC
        // account with function ID 100104.
        if (TPParameters.getInstance().getLogin7104() == 1) {
            final List<UserDetailInfo> foAccounts = this.userInfo.getFCUserList();
            if (foAccounts != null && foAccounts.size() > 0) {
                Button foPwButton = (Button) rootView.findViewById(R.id.B_FO_DOPW);
                foPwButton.setText(accInfo.getMessage("FO_DOPW_BTNMSG"));
                foPwButton.setVisibility(View.VISIBLE);
                foPwButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The temporary value carries the user ID, BID and AC of that first
                        // account for the dialog.
                        String[] values = { userInfo.getID(), foAccounts.get(0).getBID(), foAccounts.get(0).getAC() };
                        libAdapter.TLHelper.setTmpValue(values);
                        TPLoginInfo lgInfo = new TPLoginInfo();
                        lgInfo.SN = "G:" + accInfo.getTPProdID() + activity2.getString(R.string.app_sn);
                        lgInfo.TimeMargin = CommonInfo.margin;
                        lgInfo.PhoneModel = PhoneInfo.model;
                        lgInfo.PhoneIMEI = PhoneInfo.imei;
                        ChangePWD changePwd = new ChangePWD(libAdapter.TLHelper, lgInfo, userInfo, true);
                        changePwd.setFuncID(100104);
                        changePwd.setFoChangePWDAccount(foAccounts.get(0));
                        changePwd.getView();
                    }
                });
            }
        }

        // When the first available account has isCAApply "N", the four main certificate buttons
        // are removed and the status is cleared, overriding the states set above.
        boolean caApplyDisabled = false;
        UserDetailInfo availableFirstAccount = userInfo.getAvailableFirstAccount();
        if (availableFirstAccount != null) {
            String isCAApply = availableFirstAccount.isCAApply;
            if (isCAApply != null && isCAApply.equals("N")) {
                caApplyDisabled = true;
            }
        }
        if (caApplyDisabled) {
            if (caStatusView != null) {
                caStatusView.setText("");
            }
            caOrderButton.setVisibility(View.GONE);
            caUpdateButton.setVisibility(View.GONE);
            caDeleteButton.setVisibility(View.GONE);
            caOpenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the detail text: serial, start date by CA type and expiry date, or the no-data text
     * when no serial is stored.
     */
    protected void refreshCaDetail() {
        accInfo = ACCInfo.getInstance();
        caDetailBuffer.delete(0, caDetailBuffer.length());
        if (DB_Utility.checkCertSerialExit(activity2, productId, userInfo.getID())) {
            caDetailBuffer.append("憑證序號：");
            caDetailBuffer.append(DB_Utility.getCertSerial(activity2, productId, userInfo.getID()));
            UserGroup userGroup = UserGroup.getInstance();
            // For CBS users other than user 0, a CACODE that differs from CertificateUtility's
            // serial is replaced with DB_Utility's serial.
            if (productId.equals("CBS") && !userInfo.getID().equals(userGroup.getUser(0).getID())
                    && !userInfo.getCACODE().equals(CertificateUtility.getCertSerial(activity2, productId, userInfo.getID()))) {
                userInfo.setCACODE(DB_Utility.getCertSerial(activity2, productId, userInfo.getID()));
            }
            caDetailBuffer.append("\n");
            caDetailBuffer.append("憑證起始日：");
            caDetailBuffer.append("\n");
            String caType = FS_DB_Utility.getCATYPE(activity2, productId, userInfo.getID());
            // Non-genkey products also get the no-start-date text, and the date lookup below still
            // appends after it.
            if (!accInfo.isGenkeyMode) {
                caDetailBuffer.append("無憑證起始日");
            }
            // The start-date source follows the CA type: TWCA and CHCA come from their own stores,
            // and anything else from the FSCA store, formatted when dateShowMode is 1.
            if (caType.equals("TWCA")) {
                caDetailBuffer.append(DB_Utility.getTWCAStartDate(activity2, productId, userInfo.getID()));
            } else if (caType.equals("CHCA")) {
                caDetailBuffer.append(CHCAOrder.getCHCAStartDate(activity2, productId, userInfo.getID()));
            } else {
                String startDate = DB_Utility.getFSCAStartDate(activity2, productId, userInfo.getID());
                caDetailBuffer.append(accInfo.dateShowMode == 1 ? formatDateTime(startDate) : startDate);
            }
            caDetailBuffer.append("\n");
            caDetailBuffer.append("憑證到期日：");
            caDetailBuffer.append("\n");
            String expirationDate = DB_Utility.getExpirationDate(activity2, productId, userInfo.getID());
            // Expiry uses the same formatting rule: with dateShowMode 1 a 14-digit value gains
            // slashes and colons, otherwise it is shown raw.
            caDetailBuffer.append(accInfo.dateShowMode == 1 ? formatDateTime(expirationDate) : expirationDate);
        } else {
            caDetailBuffer.append("無相關資料");
        }
    }

    /**
     * Maps one check reply to button states and status text. CACODE, FS_state and CHT_CODE are
     * tested together, so the first branch matching any of the three wins.
     */
    protected void handleCaResult(TPTelegramData data) {
        boolean hasCert = DB_Utility.checkCertSerialExit(activity2, productId, userInfo.getID());
        // FS_state -1 leaves only download enabled.
        if (data.FS_state.equals("-1")) {
            applyCaButtons(false, false, false, false, false, true);
        } else if (data.CACODE.equals("100") || data.FS_state.equals("0") || data.FS_state.equals("6")
                || data.FS_state.equals("8") || data.CHT_CODE.equals("100")) {
            // Apply-enabled codes set the can-apply text. A stored certificate then overwrites it
            // with the revoked text, and an overdue one with the expired text.
            setCaButtonsState(false, true, false, false);
            if (hasCaCert()) {
                if (caStatusView != null) {
                    caStatusView.setText("憑證已註銷");
                }
            }
            if (DB_Utility.CheckCAOverTime(activity2, productId, userInfo.getID())) {
                if (caStatusView != null) {
                    caStatusView.setText("憑證已到期");
                }
            }
            // FS states 6 and 8 make the FS order ask for a password or a birthday. States 0, 6
            // and 8 also copy the reply's CN and revoke flag into it.
            if (data.FS_state.equals("6")) {
                fsca.NEED_PASS = true;
            } else if (data.FS_state.equals("8")) {
                fsca.NEED_BIRTHDAY_PASS = true;
            }
            if (data.FS_state.equals("0") || data.FS_state.equals("6") || data.FS_state.equals("8")) {
                fsca.ca_info.ca_cn = data.FS_CACN;
                fsca.CA_REVOKE = data.FS_REVOKE;
            }
        } else if (data.CACODE.equals("101") || data.FS_state.equals("2") || data.CHT_CODE.equals("101")) {
            // Delete and upload are enabled. The status text is untouched because no open, apply
            // or update flag is set.
            applyCaButtons(false, false, false, true, true, false);
        } else if (data.CACODE.equals("102") || data.FS_state.equals("1") || data.FS_state.equals("7")
                || data.FS_state.equals("9") || data.CHT_CODE.equals("102")) {
            // Renewable codes. CHS first copies the reply's CA date and CN onto the FS order.
            if (productId.equals("CHS") && !TextUtils.isEmpty(data.FS_CACN)) {
                fsca.FSCA_CADATE = data.FS_CADATE;
                fsca.FSCACHK_CACN = data.FS_CACN;
                if (hasCert) {
                    // Serials are compared after dropping leading zeros and uppercasing: stored
                    // "00ab12" and CACODE "AB12" both become "AB12" and match, which enables
                    // update, delete and upload. A different non-empty CACODE leaves only delete,
                    // plus update for CHS.
                    String serial = TPUtil.trimLeft(DB_Utility.getCertSerial(activity2, productId, userInfo.getID()), '0').toUpperCase();
                    String userCaCode = TPUtil.trimLeft(userInfo.getCACODE(), '0').toUpperCase();
                    if (!userCaCode.equals(serial) && !userCaCode.equals("")) {
                        setCaButtonsState(false, false, true, true);
                    } else {
                        applyCaButtons(false, false, true, true, true, false);
                    }
                } else {
                    // CHS without a stored certificate can still renew; other products without one
                    // get everything disabled.
                    setCaButtonsState(false, false, true, false);
                }
            } else if (hasCert) {
                String serial = TPUtil.trimLeft(DB_Utility.getCertSerial(activity2, productId, userInfo.getID()), '0').toUpperCase();
                String userCaCode = TPUtil.trimLeft(userInfo.getCACODE(), '0').toUpperCase();
                if (!userCaCode.equals(serial) && !userCaCode.equals("")) {
                    setCaButtonsState(false, false, false, true);
                } else {
                    applyCaButtons(false, false, true, true, true, false);
                }
            } else {
                setCaButtonsState(false, false, false, false);
            }
            // FS states 7 and 9 set the same password or birthday requirement as states 6 and 8.
            if (data.FS_state.equals("7")) {
                fsca.NEED_PASS = true;
            } else if (data.FS_state.equals("9")) {
                fsca.NEED_BIRTHDAY_PASS = true;
            }
        } else if (data.CACODE.equals("104") || data.FS_state.equals("3") || data.CHT_CODE.equals("103")) {
            // buttons keep their current state
        } else if (data.CACODE.equals("105") || data.FS_state.equals("5") || data.CHT_CODE.equals("104")) {
            // Openable codes enable open, plus delete only when a certificate is stored; the
            // status shows the can-open text.
            setCaButtonsState(true, false, false, hasCert);
        } else {
            setCaButtonsState(false, false, false, hasCert);
        }

        // A non-empty SHOWMSG is shown every time. The CHT or FS message is shown only while
        // showMessageForPage is still true.
        if (!TextUtils.isEmpty(data.SHOWMSG)) {
            showSimpleAlertDialog(data.SHOWMSG);
        } else if (true == showMessageForPage && !TextUtils.isEmpty(data.CHT_CA_MSG)) {
            showSimpleAlertDialog(data.CHT_CA_MSG);
            showMessageForPage = false;
        } else if (true == showMessageForPage && !TextUtils.isEmpty(data.FS_MESSAGE)) {
            showSimpleAlertDialog(data.FS_MESSAGE);
            showMessageForPage = false;
        }
        if (!TextUtils.isEmpty(data.FS_PASSTYPE)) {
            if (fsca != null) {
                fsca.CA_PASSTYPE = data.FS_PASSTYPE;
            }
        }
        // The CHT simple status replaces the status text unless the code is 100, whose text was
        // set above. A CHCA certificate with no simple status clears it.
        String caType = DB_Utility.getCATYPE(activity2, productId, userInfo.getID());
        if (!TextUtils.isEmpty(data.CHT_SIMPLE_STATUS)) {
            if (!data.CHT_CODE.equals("100")) {
                caStatusView.setText(data.CHT_SIMPLE_STATUS);
            }
        } else if (!TextUtils.isEmpty(caType) && caType.equals("CHCA")) {
            caStatusView.setText("");
        }
        // CAMSG carries the CN for codes 100 to 102 and is kept for later TWCA orders.
        if (data.CACODE.equals("100") || data.CACODE.equals("101") || data.CACODE.equals("102")) {
            TempCN = data.CAMSG;
        }
        // The FS order keeps the raw state for its own dialogs. CHS also refreshes the order's CN
        // when the state is 0.
        if (fsca != null) {
            fsca.checkStatus = data.FS_state;
            if (accInfo.getTPProdID().equals("CHS") && "0".equals(fsca.checkStatus)) {
                fsca.FSCACHK_CACN = data.FS_CACN;
            }
        }
    }

    /**
     * Starts a CA status check for the current mode. The progress dialog shown here is dismissed
     * by a reply, a timeout, a publish failure or a CHCACHK error.
     */
    protected void startCaCheck() {
        function.showProgressDialog();
        // The user object is handed to TLHelper as its temporary value before anything is sent.
        libAdapter.TLHelper.setTmpValue(userInfo);
        accInfo = ACCInfo.getInstance();
        if (ACCInfo.getInstance().getTWCAMode()) {
            String CertSerial = DB_Utility.getCertSerial(activity2, productId, userInfo.getID());
            String CN = DB_Utility.getCN(activity2, productId, userInfo.getID());
            String ExpDate = DB_Utility.getExpirationDate(activity2, productId, userInfo.getID());
            // HOS with a stored certificate is handled locally: apply is disabled, update follows
            // the _CADATE file, delete is enabled, and no telegram is sent.
            if (accInfo.getTPProdID().equals("HOS") && DB_Utility.checkCertSerialExit(activity2, productId, userInfo.getID())) {
                caOrderButton.setEnabled(false);
                caUpdateButton.setEnabled(false);
                IOUtility.loadFile(activity2, productId + userInfo.getID() + "_CADATE", true);
                if (IOUtility.loadFile(activity2, productId + userInfo.getID() + "_CADATE", true) != null) {
                    caUpdateButton.setEnabled(true);
                }
                caDeleteButton.setEnabled(true);
                function.dismissProgressDialog();
            } else {
            	// TWCACHK carries the stored serial, CN and expiry, together with the SN, phone
            	// IP, IMEI, time margin and the user key; the reply arrives in callback.
            	libAdapter.caHelper.publishTPCommand(this, TPTelegram.TWCACHK(
	            		userInfo.getID(),
	            		CertSerial,
	            		CN,
	            		ExpDate,
	            		"G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(),
	            		ACCInfo.getInstance().getPhoneIP(),
	            		PhoneInfo.imei,
	            		CommonInfo.margin,
	            		userInfo.getKEY()));
            }
        } else if (ACCInfo.getInstance().getCHTCAGenKey()) {
            // A new CHCAOrder is created on every check. Its flow listener turns query results
            // into message 2, so CHT replies share handleCaResult.
            ca = new CHCAOrder(libAdapter.caHelper, userInfo, caOrderInfo);

            if (getChtCaOrderCallback() != null) {
                ca.setCAOrderCallback(getChtCaOrderCallback());
            } else {
                ca.setCAOrderCallback(new ChtCaOrderCallback());
            }

            if (getChtCaOrderStatus() != null) {
                ca.setCaOrderStatus(getChtCaOrderStatus());
            } else {
                ca.setCaOrderStatus(new ChtCaOrderStatusListener());
            }

            ca.setCAFlowListener(new CHCAOrder.ICAFlowListener() {

                @Override
                public void onApplySuccess() {
                    onViewContentChange();
                }

                @Override
                public void onCheckStatus(String caCode, String StatusMsg) {
                    PersonalInfo.this.caCode = caCode;
                    Message msg = new Message();
                    TPTelegramData data = new TPTelegramData();
                    data.CHT_CODE = caCode;
                    data.CHT_SIMPLE_STATUS = StatusMsg;

                    msg.what = 2;
                    msg.obj = data;
                    caHandler.sendMessage(msg);
                }

                @Override
                public void onRegisterSuccess(String RegNo) {
                    onViewContentChange();
                }

                @Override
                public void onRenewSuccess() {
                    onViewContentChange();
                }

                @Override
                public void onErrorMessage(String kindOfError, String errorCode, String message) {
                    // Errors from the CHCACHK query only end the spinner; other errors show a
                    // dialog with the kind, code and message.
                    if (kindOfError.equals("CHCACHK"))
                        function.dismissProgressDialog();
                    else
                        showSimpleAlertDialog(kindOfError + "(" + errorCode + ")" + message);
                }

                @Override
                public void onErrorMessage(String kindOfError, String message) {
                    if (kindOfError.equals("CHCACHK"))
                        function.dismissProgressDialog();
                    else
                        showSimpleAlertDialog(message);

                }
            });

            // setLogin(false) is applied before QueryCA on each new order.
            ca.setLogin(false);
            ca.QueryCA();
        } else {
            // TSS on the old FSCA DB builds no FS order here and goes straight to the FSCACHK
            // telegram.
            if (!accInfo.getTPProdID().equals("TSS") || accInfo.getUseNewFSCADB()) {
                // CTY on the old FSCA DB uses a GC order driven by gcca_state and returns before
                // any FSCACHK telegram is sent.
                if (accInfo.getTPProdID().equals("CTY") && !accInfo.getUseNewFSCADB()) {
                    gcca = new GCCAOrder(libAdapter.caHelper, userInfo, caOrderInfo);
                    gcca.setOnStateChangeListener(gcca_state);
                    Button[] btn = { caOrderButton, caUpdateButton };
                    boolean[] gray = { false, false };
                    gcca.setButtonControll(btn, gray);
                    return;
                }
                fsca = new FSCAOrder(libAdapter.caHelper, this, userInfo, caOrderInfo);
                if (null != getFsCaOrderCallback()) {
                    fsca.setCAOrderCallback(getFsCaOrderCallback());
                } else {
                    fsca.setCAOrderCallback(new FsCaOrderCallBack());
                }
                if (null != getFsCaOrderStatus()) {
                    fsca.setCaOrderStatus(getFsCaOrderStatus());
                } else {
                    fsca.setCaOrderStatus(new FsCaOrderStatusListener());
                }

                // The FS order refreshes this page through this callback.
                fsca.setRefreshViewCallback(new FSCAOrder.RefreshViewCallback() {
                    @Override
                    public void setRefresh() {
                        onViewContentChange();
                    }
                });
            }

            // FSCACHK is built from the locally stored CA fields collected in buildCaInfo; the
            // reply arrives in callback.
            CaInfo ca_info = buildCaInfo();
            libAdapter.caHelper.publishTPCommand(this, TPTelegram.FSCACHK(ca_info.uid, this.userInfo.getKEY(), ca_info.ca_csr, ca_info.ca_serial, ca_info.ca_cn, ca_info.ca_expiration_date, "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN(), PhoneInfo.imei, CommonInfo.margin));
        }
    }

    /**
     * Collects every stored CA field for this product and user, mostly from FS_DB_Utility, with
     * the expiry from DB_Utility. TSS on the old FSCA DB takes CN and serial from
     * CertificateUtility instead.
     */
    protected CaInfo buildCaInfo() {
        CaInfo ca_info = new CaInfo();

        ca_info.init();

        ca_info.pid = this.productId;
        ca_info.uid = this.userInfo.getID();

        ca_info.ca_cn = FS_DB_Utility.getCN(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_passwd = FS_DB_Utility.getPassword(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_expiration_date = DB_Utility.getExpirationDate(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_serial = FS_DB_Utility.getSerial(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_private_key = FS_DB_Utility.getPrivateKey(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_csr = FS_DB_Utility.getCSR(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_rsa_key = FS_DB_Utility.getRSAKey(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_cert = FS_DB_Utility.getFSCert(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_ou = FS_DB_Utility.getFSOU(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_pfx = FS_DB_Utility.getPFX(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_type = FS_DB_Utility.getCATYPE(activity2, this.productId, this.userInfo.getID());
        ca_info.ca_status = FS_DB_Utility.getSTATUS(activity2, this.productId, this.userInfo.getID());

        if (accInfo.getTPProdID().equals("TSS") && !accInfo.getUseNewFSCADB()) {
            CertificateUtility cert = new CertificateUtility();
            ca_info.ca_cn = cert.getCN(activity2, productId, userInfo.getID());
            ca_info.ca_serial = cert.getCertSerial(activity2, productId, userInfo.getID());
        }

        return ca_info;
    }

    /**
     * Hook that returns null, so the TWCA order gets the default listener. This and the five hooks
     * below can be overridden by a subclass to supply its own.
     */
    protected ICAOrder.OnCAOrderCallback getTwCaOrderCallback() {
        return null;
    }

    protected ICAOrder.OnCaOrderStatus getTwCaOrderStatus() {
        return null;
    }

    protected ICAOrder.OnCAOrderCallback getFsCaOrderCallback() {
        return null;
    }

    protected ICAOrder.OnCaOrderStatus getFsCaOrderStatus() {
        return null;
    }

    protected ICAOrder.OnCAOrderCallback getChtCaOrderCallback() {
        return null;
    }

    protected ICAOrder.OnCaOrderStatus getChtCaOrderStatus() {
        return null;
    }

    /**
     * CBS refresh. Like HOS, it enables delete and blocks apply from local state; like YTS, it
     * swaps in a direct-delete listener; and in genkey mode it always starts a server check.
     */
    private void check_CBS_CA() {
        boolean ca_cert_Status = DB_Utility.checkCertSerialExit(activity2, this.productId, this.userInfo.getID());
        if (ca_cert_Status) {
            this.caDeleteButton.setEnabled(true);
            this.caDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity2).setTitle("行動下單憑證刪除").setMessage("請確認是否要刪除此手機上的憑證?").setPositiveButton(messageProperties.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DB_Utility.delSQLFile(activity2, productId, UserGroup.getInstance().getMapUserInfo().getID());
                            Toast.makeText(activity2, "憑證已刪除!!", Toast.LENGTH_LONG).show();
                            onViewContentChange();
                        }
                    }).setNegativeButton(messageProperties.getProperty("CANCEL"), null).show();
                }
            });
        } else
            this.caDeleteButton.setEnabled(false);
        if (rootView.findViewById(R.id.Layout_CA_DEL) != null) {
            View caOPEN = rootView.findViewById(R.id.Layout_CA_DEL);
            caOPEN.setVisibility(View.VISIBLE);
        }
        if (ca_cert_Status) {
            this.caOrderButton.setEnabled(false);
        }
        if (accInfo.isGenkeyMode)
            this.caHandler.sendEmptyMessage(3);
        if (IOUtility.loadFile(activity2, productId + userInfo.getID() + "_CADATE", true) != null) {
            caUpdateButton.setEnabled(true);
        }
    }

    /**
     * Empty ICACallBack and ITPView members: this page takes no button control, state listener,
     * info view or dialog request from an order.
     */
    public void setDialog_Showing(boolean isdialogshowing){}

    @Override
    public void setButtonControll(Button[] btn, boolean[] changeTV) {
    }

    /**
     * Gives a button the transparent selector background.
     */
    public void setButtonProperty(Button btn) {
        btn.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
    }

    @Override
    public void setOnStateChangeListener(ICACallBack.OnStateChangeListener stateListener) {

    }

    @Override
    public void setCaInfo(TextView tv_caNoti) {

    }

    @Override
    public void getDialogView(String caOpt, Button[] arg1, boolean[] arg2) {

    }

    @Override
    public void QueryCA() {

    }

    /**
     * True when UserGroup has a user at index 0 and isEqualTo says it is not this page's user.
     */
    protected Boolean hasOtherUser() {

        boolean flag = false;
        UserInfo otherUserInfo = UserGroup.getInstance().getUser(0);
        if (null != otherUserInfo && !otherUserInfo.isEqualTo(userInfo)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Decides whether the login-password button is usable. With several users, MAM_CAP allows it
     * for the main user or a CAP user without accounts, while isOnlyShowPersonalInfo hides it when
     * user 0 is someone else; Login7004 of 0 or 4 hides it in every case.
     */
    protected void updatePwChangeButton(View rootView, UserInfo userInfo) {
        ACCInfo acc = ACCInfo.getInstance();
        if (UserGroup.getInstance().getAllUserList().size() > 1) {
            if (acc.getMAM_CAP()) {
                if (acc.getTPProdID().equals("CAP") && (userInfo.getAllAccountList().size() == 0)) {
                    pwChangeButton.setEnabled(true);
                } else {
                    if (UserGroup.getInstance().isMainUser(userInfo)) {
                        pwChangeButton.setEnabled(true);
                    } else {
                        pwChangeButton.setEnabled(false);
                    }
                }
            } else {
                if (acc.isOnlyShowPersonalInfo && hasOtherUser()) {
                    pwChangeButton.setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.textView1)).setVisibility(View.GONE);
                } else {
                    pwChangeButton.setEnabled(true);
                }
            }
        } else {
            pwChangeButton.setEnabled(true);
        }
        if (TPParameters.getInstance().getLogin7004() == 0 || TPParameters.getInstance().getLogin7004() == 4) {
            pwChangeButton.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textView1)).setVisibility(View.GONE);
        }
    }

    /**
     * Returns no CA type.
     */
    @Override
    public ICACallBack.CAType getCAType() {
        return null;
    }

    /**
     * For CBS, saves every user after index 0 to SQLite; with three users, the array holds users 1
     * and 2.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        function.dismissProgressDialog();

        if (productId.equals("CBS")) {
        	List<UserInfo> allUserList = UserGroup.getInstance().getAllUserList();
        	if(allUserList.size() > 1){
        		UserInfo [] usc = new UserInfo[allUserList.size()-1];
        		for(int i=0;i<allUserList.size()-1;i++){
        			usc[i]=allUserList.get(i+1);
        		}
        		TPUtil.saveAccountListToSQLlite(activity2, productId, accInfo.getTPUniqueID(), usc);
        	}
        }
    }

    /**
     * GC order state changes are forwarded to caStatusUIHandler so view updates run on its thread.
     * Info and text changes lead to a full page refresh.
     */
    private ICACallBack.OnStateChangeListener gcca_state = new ICACallBack.OnStateChangeListener() {

        @Override
        public void onCaInfoChange(String caInfo) {
            caStatusUIHandler.sendMessage(caStatusUIHandler.obtainMessage(1, caInfo));
        }

        @Override
        public void onStateChange(View renew, int status, boolean enable) {
            // arg1 carries the status, arg2 the enable flag as 1 or 0, and obj the view to change.
            caStatusUIHandler.sendMessage(caStatusUIHandler.obtainMessage(0, status, enable ? 1 : 0, renew));
        }

        @Override
        public void onTvCaStateChange(String status) {
            caStatusUIHandler.sendMessage(caStatusUIHandler.obtainMessage(1, status));
        }

    };

    private Handler caStatusUIHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case 0:
                View renew = (View) msg.obj;

                // Only arg2 is read; the status in arg1 is ignored.
                if (msg.arg2 == 1)
                    renew.setEnabled(true);
                else
                    renew.setEnabled(false);
                break;
            case 1:
                onViewContentChange();
                break;
            case 2:
                onViewContentChange();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Hook called when the certificate is missing or mismatched. It is empty here, so a subclass
     * decides what happens.
     */
    protected void onCaMissing() {
    }

    /**
     * Downloads the certificate online through TPMessage.getCA with the user's ID, password and
     * key. SKIS, with CAMODE cleared first, and CHS skip the confirmation dialog.
     */
    private void getOnlineCA() {
        String title = accInfo.getMessage("CA_DL_FORWARD_TITLE");
        String ConfirmMsg = accInfo.getMessage("CA_DL_FORWARD_W");
        if (accInfo.getTPProdID().equals("GCSC"))
            ConfirmMsg = accInfo.getMessage("CA_DL_FORWARD_W_GCSC");
        
        if (accInfo.getTPProdID().equals("SKIS")) {
            libAdapter.getTPMessage().CAMODE = false;
            libAdapter.getTPMessage().getCA(libAdapter, userInfo.getID(), userInfo.getPWD(), userInfo.getKEY(), accInfo.getTPProdID());
        } else if (productId.equals("CHS")) {
            libAdapter.getTPMessage().getCA(libAdapter, userInfo.getID(), userInfo.getPWD(), userInfo.getKEY(), accInfo.getTPProdID());
        } else {
            new AlertDialog.Builder(activity2).setTitle(title).setMessage(ConfirmMsg).setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    libAdapter.getTPMessage().getCA(libAdapter, userInfo.getID(), userInfo.getPWD(), userInfo.getKEY(), accInfo.getTPProdID());
                }
            }).show();
        }
    }

    /**
     * Default CHT callbacks: every boolean method returns false, and refreshView does nothing.
     */
    private class ChtCaOrderCallback implements ICAOrder.OnCAOrderCallback {
        @Override
        public boolean onCancel(ICAOrder.Status status) {
            return false;
        }

        @Override
        public void refreshView() {
        }

        @Override
        public boolean onFailed(ICAOrder.Status status, String msg) {
            return false;
        }

        @Override
        public boolean onValidateInputFailed(ICAOrder.Status status) {
            return false;
        }

        @Override
        public boolean onHandlerCheckCaCallback(TPTelegramData data, ICAOrder order) {
            return false;
        }
    }

    private class ChtCaOrderStatusListener implements ICAOrder.OnCaOrderStatus {

        @Override
        public boolean onState(ICAOrder.Status status, Object caller, Bundle data) {
            return false;
        }

    }

    /**
     * Default FS callbacks with the same behavior as the CHT defaults.
     */
    private class FsCaOrderCallBack implements ICAOrder.OnCAOrderCallback {
        @Override
        public boolean onCancel(ICAOrder.Status status) {
            return false;
        }

        @Override
        public void refreshView() {
        }

        @Override
        public boolean onFailed(ICAOrder.Status status, String msg) {
            return false;
        }

        @Override
        public boolean onValidateInputFailed(ICAOrder.Status status) {
            return false;
        }

        @Override
        public boolean onHandlerCheckCaCallback(TPTelegramData data, ICAOrder order) {
            return false;
        }
    }

    private class FsCaOrderStatusListener implements ICAOrder.OnCaOrderStatus {

        @Override
        public boolean onState(ICAOrder.Status status, Object caller, Bundle data) {
            return false;
        }

    }

    private class TwCaOrderStatusListener implements ICAOrder.OnCaOrderStatus {

        @Override
        public boolean onState(ICAOrder.Status status, Object caller, Bundle data) {
            return false;
        }

    }

    /**
     * Default TWCA callback. Unlike the CHT and FS defaults, its refreshView refreshes this page.
     */
    private class TwCaOrderCallback implements ICAOrder.OnCAOrderCallback {
        @Override
        public boolean onCancel(ICAOrder.Status status) {
            return false;
        }

        @Override
        public void refreshView() {
            onViewContentChange();
        }

        @Override
        public boolean onFailed(ICAOrder.Status status, String msg) {
            return false;
        }

        @Override
        public boolean onValidateInputFailed(ICAOrder.Status status) {
            return false;
        }

        @Override
        public boolean onHandlerCheckCaCallback(TPTelegramData data, ICAOrder order) {
            return false;
        }
    }

    /**
     * Shorthand that always disables upload and download.
     */
    protected void setCaButtonsState(boolean openBtn_bool, boolean applyBtn_bool, boolean updateBtn_bool, boolean deleteBtn_bool) {
        applyCaButtons(openBtn_bool, applyBtn_bool, updateBtn_bool, deleteBtn_bool, false, false);
    }

    /**
     * Enables or disables the six buttons and sets the status text by priority: open, then apply,
     * then update. When none of the three is set, the text is left unchanged.
     */
    protected void applyCaButtons(final boolean enableOpen, final boolean enableApply, final boolean enableUpdate, final boolean enableDelete, final boolean enableUpload, final boolean enableDownload) {
        int delay = 100;
        // CHS applies the enable flags 100 ms later on the main looper, while the status text
        // below changes at once.
        if ("CHS".equals(productId)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    caOpenButton.setEnabled(enableOpen);
                    caOrderButton.setEnabled(enableApply);
                    caUpdateButton.setEnabled(enableUpdate);
                    caDeleteButton.setEnabled(enableDelete);
                    caUploadButton.setEnabled(enableUpload);
                    caDownloadButton.setEnabled(enableDownload);
                }
            }, delay);
        } else {
            caOpenButton.setEnabled(enableOpen);
            caOrderButton.setEnabled(enableApply);
            caUpdateButton.setEnabled(enableUpdate);
            caDeleteButton.setEnabled(enableDelete);
            caUploadButton.setEnabled(enableUpload);
            caDownloadButton.setEnabled(enableDownload);
        }
        if (enableOpen) {
            if (caStatusView != null) {
                caStatusView.setText("可開通憑證");
            }
        } else if (enableApply) {
            if (caStatusView != null) {
                caStatusView.setText("可申請憑證");
            }
        } else if (enableUpdate) {
            if (caStatusView != null) {
                // MLS uses different wording for the update state than other products.
                if(productId.equals("MLS"))
                    caStatusView.setText("可更新憑證");
                else
                    caStatusView.setText("可展期憑證");
            }
        }
    }
    
    /**
     * Posts to the UI thread so callbacks and handlers on other threads can show alerts.
     */
    protected void showSimpleAlertDialog(final String message) {
        activity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity2, message).show();
            }
        });
    }
  
    /**
     * A failed publish only ends the spinner.
     */
    @Override
    public void onPublishCommandFail(String funcID, String errCode, int retry, boolean needLogout) {
        function.dismissProgressDialog();
    }
    
    /**
     * True only when a serial is stored for the mapped user, user 0 has a CACODE, and both match
     * after dropping leading zeros and uppercasing; "0001f" and "1F" match, for example.
     */
    private boolean checkCACODE() {
        UserGroup userGroup=UserGroup.getInstance();
        if (CertificateUtility.checkCertSerialExit(activity2, this.productId, userGroup.getMapUserInfo().getID())) {
            UserInfo u1 = userGroup.getUser(0);
            if (!u1.getCACODE().equals("")) {
                String serial = TPUtil.trimLeft(CertificateUtility.getCertSerial(activity2, this.productId, userGroup.getMapUserInfo().getID()), '0').toUpperCase();
                String CACODE = TPUtil.trimLeft(u1.getCACODE(), '0').toUpperCase();
                if (!CACODE.equals(serial)) return false;
                else return true;
            } else return false;
        } else return false;
    }
    
    /**
     * Builds the rename dialog body for one account and stores its widgets in fields for caHandler
     * message 7.
     */
    private void createChangeAccNameLayout(UserDetailInfo userDetailInfo) {
		this.changeAccNameLayout = activity2.getLayoutInflater().inflate(R.layout.add_nickname_to_account, null);
		
		final TextInputLayout inputLayout = (TextInputLayout)this.changeAccNameLayout.findViewById(R.id.textInput);
		// Error text is red in every listed state.
		ColorStateList csl = new ColorStateList(
			    new int[][]{
			        new int[]{android.R.attr.state_enabled}, 
			        new int[]{-android.R.attr.state_enabled},
			        new int[]{-android.R.attr.state_checked},
			        new int[]{android.R.attr.state_pressed}
			},
			new int[]{Color.RED, Color.RED, Color.RED, Color.RED}
			);
		inputLayout.setErrorTextColor(csl);
		this.et_NickName = (EditText)this.changeAccNameLayout.findViewById(R.id.edittext_nickname);
		// The field starts with the saved display name, or with BID-AC when none is set.
		if (TextUtils.isEmpty(userDetailInfo.getDisplayAccName())) {
			this.et_NickName.setText(userDetailInfo.getBID() + "-" + userDetailInfo.getAC());			
		}else {
			this.et_NickName.setText(userDetailInfo.getDisplayAccName());			
		}
		
		String colorStr = Utility.getCustomDisplayAccountColor(activity2, userDetailInfo.getUserBidAc(), userDetailInfo.getTYPE());
		et_NickName.setTextColor(Color.parseColor(colorStr));
		
		this.et_NickName.setSelection(this.et_NickName.getText().toString().length());
		// MagicTextLengthWatcher(40) runs first, through the super call, before the checks below.
		this.et_NickName.addTextChangedListener(new MagicTextLengthWatcher(40) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);

				// Checks run in order: the reserved characters @ : ; = first, then empty input,
				// then the length caps. Each failure sets canNotClick and turns the text white;
				// valid input restores the spinner color.
				if (et_NickName.getText().toString().indexOf("@") == -1 && et_NickName.getText().toString().indexOf(":") == -1 && et_NickName.getText().toString().indexOf(";") == -1 && et_NickName.getText().toString().indexOf("=") == -1) {
					if (et_NickName.getText().toString().equals("")) {
						inputLayout.setErrorEnabled(true);
						inputLayout.setError("帳號名稱不可為空");
						canNotClick = true;
						et_NickName.setTextColor(Color.WHITE);
					}

					else if (!checkInputLengthValidate(et_NickName.getText().toString(), inputLayout)) {
						inputLayout.setErrorEnabled(true);
						inputLayout.setError("最多輸入10個字及20個英數字");
						canNotClick = true;
						et_NickName.setTextColor(Color.WHITE);
					} else {
						inputLayout.setErrorEnabled(false);
						canNotClick = false;
						
						et_NickName.setTextColor(Color.parseColor(colorArrayList[colorSpinner.getSelectedItemPosition()]));
					}

				} else {
					inputLayout.setErrorEnabled(true);
					inputLayout.setError(CommonUtility.getMessageProperties(activity2).getProperty("DONOT_USE_LIMIT_WORD","請勿使用特殊字元"));
					canNotClick = true;
					et_NickName.setTextColor(Color.WHITE);
				}

			}
		});
		// Spinner rows show only a color swatch, built from colorArrayList at the same position.
		this.colorArrayList = accInfo.getCustomDisplayAccNameColors();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity2, R.layout.color_select_spinner_layout, colorArrayList) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					v = LayoutInflater.from(activity2).inflate(R.layout.color_select_spinner_item, null);
				}
				TextView tv = (TextView)v.findViewById(R.id.sp_drop_text);
				tv.setText("");
				tv.setBackgroundColor(Color.parseColor(colorArrayList[position]));
				return v;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					v = LayoutInflater.from(activity2).inflate(R.layout.color_select_spinner_layout, null);
				}
				TextView tv = (TextView)v.findViewById(R.id.spinner_item_text);
				tv.setText("");
				tv.setBackgroundColor(Color.parseColor(colorArrayList[position]));
				return v;
			}
			
		};
		arrayAdapter.setDropDownViewResource(R.layout.color_select_spinner_item);
		colorSpinner = (Spinner)this.changeAccNameLayout.findViewById(R.id.color_select_spinner);
		colorSpinner.setAdapter(arrayAdapter);
		// Preselects the saved color; if that color is not in the list, the first color stays
		// selected.
		int selectedIndex = 0;
		for (int i = 0; i < colorArrayList.length; i++) {
			if (colorArrayList[i].equals(colorStr)) {
				selectedIndex = i;
				break;
			} 
		}
		colorSpinner.setSelection(selectedIndex);
		
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				et_NickName.setTextColor(Color.parseColor(colorArrayList[position]));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});

		final TextView accName = (TextView) this.changeAccNameLayout.findViewById(R.id.textview_accName);		
		accName.setText(userDetailInfo.getBID() + "-" + userDetailInfo.getAC());
		
		// Reset puts back BID-AC and moves the cursor to its end.
		Button resetButton = (Button)this.changeAccNameLayout.findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_NickName.setText(accName.getText().toString());
				et_NickName.setSelection(accName.getText().toString().length());
			}
		});
	}
	
	/**
	 * Counts characters from U+4E00 to U+9FBB as CJK ideographs and all others separately, failing
	 * as soon as either count passes its limit. Eleven ideographs fail on the eleventh, while ten
	 * ideographs plus twenty letters pass.
	 */
	private boolean checkInputLengthValidate(String input,TextInputLayout inputLayout) {
		
		int englishAndNumber = 0, chinese = 0;
		for (int i = 0; i < input.length(); i++) {
			char word =input.charAt(i);
			if (word >= 0x4E00 && word <= 0x9FBB) {
				chinese++;
				if (chinese > chineseCharLimit) {
					return false;
				}
			} else {
				englishAndNumber++;
				if (englishAndNumber > englishAndNumberLimit) {
					return false ;
				}
			}
		}
		
		return true;
	}
    
	/**
	 * Maps a group letter to UserGroup's total list (S 0, F 1, G 2, E 3, I 6) and counts accounts
	 * whose hidden status is "N". True means at least two are visible, so hiding one still leaves
	 * one.
	 */
	private boolean checkTotalHiddenAccount(String type) {
		List<UserDetailInfo> accountList = null;
		UserGroup userGroup = UserGroup.getInstance();
		if (type.equals("S")) {
			accountList = userGroup.getTotalAccountList(0);
		} else if (type.equals("F")) {
			accountList = userGroup.getTotalAccountList(1);
		} else if (type.equals("G")) {
			accountList = userGroup.getTotalAccountList(2);
		} else if (type.equals("E")) {
			accountList = userGroup.getTotalAccountList(3);
		} else if (type.equals("I")) {
			accountList = userGroup.getTotalAccountList(6);
		}
		
		int hiddenSize = 0;
		for (int i = 0; i < accountList.size();i++) {
			if (accountList.get(i).getHiddenStatus().equals("N")) hiddenSize++;
		}
		return hiddenSize >= 2;
	}
	
    /**
     * Builds one account row: an optional hide checkbox, the name text tagged with BID/AC for
     * later lookup, and an optional rename icon.
     */
    protected View createAccountRow(final UserDetailInfo userDetailInfo, boolean isSServer) {
        LayoutInflater inflater = activity2.getLayoutInflater();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        param.weight = 1;
        final ViewGroup accountRowView = (ViewGroup) inflater
                .inflate(R.layout.account_detail_row, null);
        CheckBox cb = new CheckBox(activity2);
        final TextView textView = new TextView(activity2);
        textView.setPadding(5, 0, 0, 0);
        // Hidden accounts start checked, with red text.
        final boolean ishiddenAccount = userDetailInfo.getHiddenStatus().equals("Y") ? true
                : false;
        if (ishiddenAccount) {
            textView.setTextColor(Color.RED);
            cb.setChecked(true);
        } else {
            textView.setTextColor(Color.WHITE);
            cb.setChecked(false);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// VIP rows get a suffix and keep the default color. Other rows use the saved custom color
		// when custom names are on.
		if (isSServer) {
			textView.setText(userDetailInfo.getUserShowName(userInfo.getName()) + " (VIP)");
			textView.setTag(userDetailInfo.getUserBidAc());
		} else {
			textView.setText(userDetailInfo.getUserShowName(userInfo.getName()));
			textView.setTag(userDetailInfo.getUserBidAc());
			if (accInfo.isEnableCustomDisplayAccName()) {
				textView.setTextColor(Color.parseColor(
					Utility.getCustomDisplayAccountColor(activity2, userDetailInfo.getUserBidAc(),userDetailInfo.getTYPE())
				));
			}
		}
		
		AccountUtility.setCustomTypeface(activity2, textView);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserGroup userGroup = UserGroup.getInstance();
                // Unhiding always succeeds. Hiding needs at least two visible accounts in the
                // group; otherwise the box is unchecked again and an alert explains why.
                if (userDetailInfo.getHiddenStatus().equals("Y")) {
                    saveHiddenAccountStatus(false, userDetailInfo.getTYPE(),
                            userDetailInfo.getBID(), userDetailInfo.getAC());
                    userDetailInfo.setHiddenStatus("N");
                    textView.setTextColor(Color.WHITE);
                } else {
                	
                	if (checkTotalHiddenAccount(userDetailInfo.getTYPE())) {
                		saveHiddenAccountStatus(true, userDetailInfo.getTYPE(),
	                            userDetailInfo.getBID(), userDetailInfo.getAC());
	                    userDetailInfo.setHiddenStatus("Y");
	                    // After hiding, the selected account for that group moves to the first one
	                    // still visible.
	                    userGroup.setAccountSelectedIndex(userGroup.getFirstNotHiddenAccount(
	                    		null, userDetailInfo.getTYPE() ));
	                    textView.setTextColor(Color.RED);
                	} else {
                		
                		((CheckBox)v).setChecked(false);
                		showSimpleAlertDialog(messageProperties.getProperty("CAN_NOT_HIDDEN","可使用帳號只剩一組,不可再隱藏!"));
                	}
                }
                textView.postInvalidate();
            }
        });

        // The checkbox appears only when accounts may be hidden, the same condition used for the
        // section hints.
        if (accInfo.getTW_GENKEY_ACCOUNT_HIDE()
                || (!accInfo.isTWCA_GENKEY() && !accInfo.getAC_SEQUENCE())) {
            accountRowView.addView(cb);
        }
        accountRowView.addView(textView, param);
        
        if (accInfo.isEnableCustomDisplayAccName()) {
			ImageView modifyAccNameBtn = new ImageView(activity2);
			modifyAccNameBtn.setBackgroundResource(R.drawable.btn_edit);
			modifyAccNameBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fast double taps are ignored, so only one rename dialog is built and shown.
					if (!TradeUtility.isFastDoubleClick()) {
						createChangeAccNameLayout(userDetailInfo);  

						caHandler.sendMessage(caHandler.obtainMessage(7, userDetailInfo));
					}
				}
			});
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			accountRowView.addView(modifyAccNameBtn, iconParams);
		}
        return accountRowView;
    }

	/**
	 * Stores hidden accounts under productId plus user 0's ID plus "AccountHidden", as
	 * comma-terminated TYPE+BID+AC entries. Hiding appends one entry; unhiding removes the first
	 * match and its comma, so removing F, 002, B2 from "S001A1,F002B2," leaves "S001A1,".
	 */
	private void saveHiddenAccountStatus(boolean Status, String GroupType,
			String BID, String AC) {
		StringBuffer hidenAcountData = new StringBuffer();
		UserGroup userGroup = UserGroup.getInstance();
		UserInfo userInfo = userGroup.getUser(0);
		String mainAccount = userInfo.getID();
		byte[] data = DB_Utility.getPreference(activity2, productId
				+ mainAccount + "AccountHidden");

		if (true == Status) {
			if (data != null) {
				hidenAcountData.append(IOUtility.readString(data));
			}
			hidenAcountData.append(GroupType);
			hidenAcountData.append(BID);
			hidenAcountData.append(AC);
			hidenAcountData.append(",");
		} else {
			hidenAcountData.append(IOUtility.readString(data));
			String findText = GroupType + BID + AC;
			int index = hidenAcountData.indexOf(findText);
			if (index > -1) {
				hidenAcountData.delete(index,
						index + (findText.length()) + 1);
			}
		}
		DB_Utility.setPreference(activity2, productId + mainAccount
				+ "AccountHidden", IOUtility.readBytes(hidenAcountData.toString()));
	}
}
