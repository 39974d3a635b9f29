/*
 * Runs a password-change dialog for the login flow. showDialog builds a form with
 * createChangePwdView or createSunFirstLoginView, wraps it with createPwdDialogBuilder, and on OK
 * validates the input. It then works out the main ID, key, branch ID and account for the current
 * product ID and publishes a change-password telegram through the login helper. Replies reach
 * callback or callbackTimeout, which post numbered messages to ChangePWDHandler; the result
 * dialogs run there. The entered passwords, product ID and funcId stay on the instance between
 * these steps, so setFuncID must run before getView or showDialog. After a first-login change the
 * user logs in again through TPLogin; after an ordinary change the stored account lists are
 * updated and the view returns to the menu.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Device;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts both as the dialog controller and as the reply receiver: every publishTPCommand call here
 * passes this instance, so each server answer comes back to callback, callbackTimeout or
 * onPublishCommandFail.
 */
public class ChangePWD implements ITPLoginCallBack, IChangePwd
{
    /**
     * Account type sent with the telegram. It is filled from the third '#' part of the helper's
     * temp value, from the TYPE of the account picked in the spinner, or from save_account for
     * CBS. Otherwise it stays empty.
     */
    protected String accountType = "";
    /**
     * Guards the OK handler against a second submit. showDialog resets it to false each time it
     * rebuilds the form, so a fresh dialog accepts input again.
     */
    protected boolean submitting;
    /**
     * Set by the OK handler. For SUN first login it comes from the saved first-password file or
     * the mapped user's PWD, not from the form.
     */
    protected String oldPassword;
    /**
     * Trimmed new password. callback reuses it to store fingerprint data, ChangePWDHandler passes
     * it to setLoginIDPW_MAM, and relogin writes it into the user before logging in again.
     */
    protected String newPassword;
    protected String loginId = "";
    protected String sunEmail = "";
    protected String sunPhone = "";
    /**
     * This and the next two fields copy the last input so that, for SUN, createPwdDialogBuilder
     * can refill the fields when showMessageDialog rebuilds the form after a failed check.
     */
    protected String savedOldPassword = "";
    protected String savedNewPassword = "";
    protected String savedConfirmPassword = "";
    /**
     * These three SUN values are captured when the SUN first-login telegram is built, because the
     * questionnaire reply in message 100106 must send the same login ID, key and login-account ID.
     */
    protected String sunLoginId = "";
    protected String sunKey = "";
    protected String sunLoginAccountId = "";
    protected ITPNotification reLoginNotification;

    public ITPView tpView;

    protected UserInfo userInfo;
    protected UserGroup userGroup;
    protected TPLoginInfo loginInfo;
    protected Context activityContext;
    protected Handler handler;
    protected ITPLoginHelper loginHelper;
    /**
     * Derived only in setFuncID, as funcId equal to 100102. It picks the SUN first-login view, the
     * source of the old password, the key file and the cancel behaviour.
     */
    protected boolean firstLogin;
    /**
     * Selects the request path: 100102 is first login, 100103 adds the account spinner and the
     * stored old-password check, and 100104 sends changeCURRPassword for the account in
     * changePwdAccount or in the temp array.
     */
    protected int funcId;

    protected Device device;
    private String mProdId;

    protected EditText oldPwEdit = null;
    protected EditText newPwEdit = null;
    protected EditText confirmPwEdit = null;
    protected EditText emailEdit = null;
    protected EditText phoneEdit = null;
    protected EditText checkIdEdit;

    protected View oldPwLayout = null;
    protected View newPwLayout = null;
    protected View confirmPwLayout = null;

    /**
     * Sent in every telegram. It stays "N" unless the product is PSC and the sync checkbox exists;
     * then it becomes "Y" or "N" from the checkbox.
     */
    protected String synPwdFlag = "N";
    protected CheckBox   synPwdCheckBox;
    protected Spinner accountSpinner;
    protected boolean withdrawMode = false;

    /**
     * Rows of [ID, BID, AC, TYPE] built by setup_account_show for CBS, in the same order as the
     * spinner labels, so the spinner position indexes both.
     */
    private String[][] save_account;

    protected ACCInfo accInfo;
    /**
     * Static and shared by all instances. When it is non-empty it is the fallback main ID if none
     * was found, and it switches the first-login success text. The success handler clears it.
     */
    public static String AddID = "";
    private IFingerTouchHelper fingerTouchHelper;
    protected FinanceDatabase financeDatabase;
    /**
     * Static mode read on cancel and on first-login success: 1 removes the newest user entry, 2
     * marks the matching entry logged out, and any other value follows the single-user path.
     */
    public static int loginMode;

    /**
     * FO account whose password is changed under funcId 100104. It is set through
     * setFoChangePWDAccount or found in getView by AC and BID.
     */
    protected UserDetailInfo changePwdAccount;

    public ChangePWD(ITPLoginHelper loginHelper, TPLoginInfo loginInfo)
    {
        this(loginHelper, loginInfo, null);
    }

    public ChangePWD(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, UserInfo userInfo)
    {
        this(loginHelper, loginInfo, userInfo, null);
    }

    /**
     * Delegates with no fingerprint helper, then sets withdrawMode afterwards, since the delegated
     * constructor does not take it. withdrawMode changes the title and the message box.
     */
    public ChangePWD(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, UserInfo userInfo, boolean withdrawMode)
    {
        this(loginHelper, loginInfo, userInfo, null);
        this.withdrawMode = withdrawMode;
    }

    /**
     * The only constructor that does the work. The Handler is created here without a looper
     * argument, so it belongs to the thread that builds this object. The finance database opened
     * here holds the encrypted fingerprint records that callback replaces.
     */
    public ChangePWD(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, UserInfo userInfo, IFingerTouchHelper anFingerTouchHelper)
    {
        this.loginHelper = loginHelper;
        this.loginInfo = loginInfo;
        this.accInfo = ACCInfo.getInstance();
        this.handler = new ChangePWDHandler();
        this.activityContext = loginHelper.getMyActivity();
        this.device = (loginHelper.isPhone()) ? Device.phone : Device.pad;

        this.mProdId = loginHelper.getProdID();
        this.fingerTouchHelper = anFingerTouchHelper;

        this.firstLogin = false;
        this.tpView = null;

        this.userInfo = userInfo;
        this.userGroup = UserGroup.getInstance();
        this.financeDatabase = new FinanceDatabase(activityContext);
    }

    @Override
    public void getView()
    {
        if (userInfo == null && loginHelper.getTmpValue() instanceof String)
        {
            String aMainID = (String) loginHelper.getTmpValue();
            userInfo = userGroup.getMapUserInfo(aMainID);
        }

        if (funcId == 100104 && changePwdAccount == null)
        {
            try
            {
                // The array layout is [0] user ID, [1] BID, [2] AC. The OK handler's 100104 branch
                // reads the same positions.
                String[] userIdAndAccAndBid = (String[]) loginHelper.getTmpValue();
                String ac = userIdAndAccAndBid[2];
                String bid = userIdAndAccAndBid[1];
                List<UserDetailInfo> foUserList = userInfo.getAccountsByType(1);
                if (foUserList != null)
                {
                    for (UserDetailInfo foUserDetailInfo : foUserList)
                    {
                        if (foUserDetailInfo.getAC().equals(ac) && foUserDetailInfo.getBID().equals(bid))
                        {
                            changePwdAccount = foUserDetailInfo;
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        showDialog();
    }

    @Override
    public void callback(TPTelegramData data)
    {
        if (data.gatewayCode == 0 && data.peterCode == 0)
        {
            if (!TPUtil.checkCode(data))
            {
            	accInfo.ServerCHKCODE = "";
                ((Activity)activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        TPUtil.ShowCheckCodeErrorDialog(activityContext);
                    }
                });
                return;
            }

            // The SUN new first-login reply has its own shapes. A String array whose first element
            // is "Y" and which has more than three elements opens the questionnaire (100106); any
            // other array posts 100107 with element 3 or "". An AccountsObject posts 100107 with
            // its MSG. Each of these deletes the saved first-password file. The return skips the
            // generic cast below.
            if (firstLogin && accInfo.getTPProdID().equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN)
            {
                if (data.tp instanceof String[])
                {
                    String[] changeFirstPwd = (String[]) data.tp;
                    // Example: {"Y", a, b, text} has length 4 and starts with "Y", so it goes to
                    // the questionnaire. {"N", a, b, text} or a three-element array goes to the
                    // else branch instead.
                    if (changeFirstPwd != null && changeFirstPwd.length > 3 && !TextUtils.isEmpty(changeFirstPwd[0]) && TextUtils.equals("Y", changeFirstPwd[0]))
                    {
                        IOUtility.deleteFile(activityContext, accInfo.getTPProdID() + "_first_pwd", true);
                        handler.sendMessage(handler.obtainMessage(100106, changeFirstPwd));
                    }
                    else
                    {
                        IOUtility.deleteFile(activityContext, accInfo.getTPProdID() + "_first_pwd", true);
                        handler.sendMessage(handler.obtainMessage(100107, changeFirstPwd.length > 3 ? changeFirstPwd[3] : ""));
                    }
                }
                else if (data.tp instanceof AccountsObject)
                {
                    IOUtility.deleteFile(activityContext, accInfo.getTPProdID() + "_first_pwd", true);
                    handler.sendMessage(handler.obtainMessage(100107, ((AccountsObject) data.tp).getMSG()));
                }
                return;
            }

            // Outside the SUN case the payload must be an AccountsObject, and CODE "0" means the
            // change succeeded.
            AccountsObject aObject =(AccountsObject)data.tp;
            if(aObject.getCODE().equals("0"))
            {
                // A first-login success deletes the saved first password and posts 100102, which
                // leads to a new login. An ordinary success posts 100103, which updates stored
                // lists and goes to the menu.
                if (firstLogin)
                {
                    IOUtility.deleteFile(activityContext, accInfo.getTPProdID()+"_first_pwd", true);
                    handler.sendMessage(handler.obtainMessage(100102,aObject));
                }
                else
                {
                	handler.sendMessage(handler.obtainMessage(100103,aObject));

                	// With fingerprint login on, the stored touch record is replaced so it holds
                	// the new password. Otherwise a later fingerprint login would send the old
                	// one.
                	if (accInfo.getFINGER_TOUCH())
                	{
                        // Builds the touch-record key. An account login uses the current account
                        // number. Otherwise the key is the user's ID, or the temp value, with the
                        // keyed-in BID and "-" in front when multi-finger is on. Example: BID
                        // "001" and ID "U1" give "001-U1".
                        String userID = "";
                        if (userInfo != null && userInfo.isAccountLogin())
                			userID = userInfo.getCurrentAccount() + "";
                        else
                        {
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getID()))
                                userID = userInfo.getID();
                            else
                                userID = (String) loginHelper.getTmpValue();
                            if(accInfo.getMuitiFinger())
                                userID = accInfo.getKeyInBID() + "-" + userID;
                        }

                        // The used flag is read before the delete and written back as "1" or "0",
                        // so deleting and re-adding the record does not lose it.
                        boolean isTouchDataUsed = financeDatabase.isTouchDataForUsed(
                        		CryptUtil.encryptString(userID), accInfo.getTPProdID());
                        financeDatabase.deleteTouchData(CryptUtil.encryptString(userID), accInfo.getTPProdID());
                        financeDatabase.addTouchData(CryptUtil.encryptString(userID),
                        		CryptUtil.encryptString(newPassword), accInfo.getTPProdID(), isTouchDataUsed ? "1" : "0");
                	}
                }
            }
            else
            {
                // An empty server message falls back to the PWD_CHANGE_FAIL text. A non-empty one
                // goes through showMessageDialog on the UI thread, which reopens the form after it
                // is dismissed.
                if(aObject.getMSG().equals(""))
                {
                    accInfo.getMessage("PWD_CHANGE_FAIL");
                    loginHelper.showDialogMessage(accInfo.getMessage("PWD_CHANGE_FAIL"));
                }
                else
                {
                    final String aMsg = aObject.getMSG();
                    ((Activity)activityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            showMessageDialog(aMsg);
                        }
                    });
                }
            }
        }
        else
        {
            // Gateway or peter errors skip payload parsing, and the transport message is shown
            // through message 100105.
            String errorMessage = data.message;
            handler.sendMessage(handler.obtainMessage(100105, errorMessage));
        }
    }

    @Override
    public void callbackTimeout(String origin, String macc)
    {
        String msg = ACCInfo.getInstance().getMessage("CHANGEPW_ERR_SERVER_TIMEOUT");
        handler.sendMessage(handler.obtainMessage(100105, msg));
    }

    @Override
    public void showDialog()
    {
    	submitting = false;
    	String title = withdrawMode?"出金密碼變更":"變更登入密碼";
    	if(accInfo.getTPProdID().equals("YTS"))
    	{
    		if(!TextUtils.isEmpty(userInfo.getPWDTYPE()))
    		{
    			if(userInfo.getPWDTYPE().equals("W"))
    				title =  "修改網路密碼";
    			else if(userInfo.getPWDTYPE().equals("V"))
    				title =  "修改語音密碼";
    		}
    	}
    	View customView = null;

        // Only SUN with the new first-login flag, during first login, uses the SUN view; every
        // other case uses the general view.
        if (accInfo.getTPProdID().equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN && firstLogin)
        {
            customView = createSunFirstLoginView(activityContext);
        }
        else
        {
            customView = createChangePwdView(activityContext);
        }

        // The builder is made after the view because it writes labels and hints into that view and
        // may append a show-password checkbox to it.
        final AlertDialog.Builder aBuilder = createPwdDialogBuilder(activityContext, customView, title);

        aBuilder.setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The flag stays true after a submit until showDialog runs again. Because an
                // AlertDialog closes on its button click, each retry path reopens the form through
                // showDialog.
                if(submitting) return;

                submitting = true;
                String spinItem = "";

                // In SUN first login the old-password row is hidden, so the old password comes
                // from the saved first_pwd file, or from the mapped user's PWD if there is no
                // file. Email and phone are read only in this branch.
                if (TextUtils.equals(accInfo.getTPProdID(), "SUN") && firstLogin)
                {
                    byte[] file = IOUtility.loadFile(activityContext, accInfo.getTPProdID()+"_first_pwd", true);
                    if(file!=null)
                        oldPassword = IOUtility.readString(file);
                    else
                    {
                        userGroup.setMapUserInfo(userInfo, 0);
                        oldPassword = userGroup.getMapUserInfo().getPWD();
                    }
                    sunEmail = emailEdit.getText().toString();
                    sunPhone = phoneEdit.getText().toString();
                }
                else
                {
                    oldPassword = oldPwEdit.getText().toString().trim();
                }


                // New and confirm values are trimmed before comparing. The saved copies let the
                // SUN form refill after a failed check.
                newPassword = newPwEdit.getText().toString().trim();
                String confirmPassword = confirmPwEdit.getText().toString().trim();
                savedOldPassword = oldPassword;
                savedNewPassword = newPassword;
                savedConfirmPassword = confirmPassword;
                if(accountSpinner!=null)
                {
                    // The spinner exists only when initAccountSpinner built it, which needs funcId
                    // 100103 and login7004 equal to 3. Its label is kept for the 100103 branch,
                    // which splits it at "-".
                    spinItem = accountSpinner.getSelectedItem().toString();

                }
                // CTY only checks that all three fields are filled; every other product runs
                // validateInput. Each failure has already shown a message that reopens the form,
                // so nothing is sent.
                if( !(mProdId.equals("CTY"))?validateInput(confirmPassword):validateInputForCTY(confirmPassword))
                {
                	// Outside first login and funcId 100103, only funcId 100104 sends a request,
                	// using changeCURRPassword; any other funcId stops here.
                	if (!firstLogin && funcId != 100103)
                    {
                        if (funcId == 100104)
                        {
                            String[] userIdAndBidAc = (String[]) loginHelper.getTmpValue();
                            String aMainId;
                            // Main ID order: array element 0 when there is no user, the user's ID
                            // when there is one, otherwise "". loginId keeps it for the success
                            // handler.
                            if (userInfo == null && userIdAndBidAc != null)
                            {
                                aMainId = userIdAndBidAc[0];
                                loginId = aMainId;
                            }
                            else if (userInfo != null)
                            {
                                loginId = userInfo.getID();
                                aMainId = loginId;
                            }
                            else
                            {
                                aMainId = "";
                            }
                            String foBid;
                            String foAc;
                            // Without a matched FO account, BID and AC come from the temp array at
                            // positions 1 and 2.
                            if (changePwdAccount == null)
                            {
                                foBid = userIdAndBidAc[1];
                                foAc = userIdAndBidAc[2];
                            }
                            else
                            {
                                foBid = changePwdAccount.getBID();
                                foAc = changePwdAccount.getAC();
                            }
                            // The key is taken from the first user in the group, and is "" when
                            // the list is empty or that key is null.
                            String key = userGroup.getAllUserList().size() > 0
                                    && userGroup.getAllUserList().get(0).getKEY() != null ? userGroup.getAllUserList()
                                    .get(0).getKEY() : "";
                            loginHelper.publishTPCommand(ChangePWD.this,
                                    TPTelegram.changeCURRPassword(oldPassword, newPassword, aMainId,
                                            foBid, foAc, key, loginInfo.SN,
                                            accInfo.getPhoneIP(), loginInfo.PhoneIMEI, loginInfo.TimeMargin,
                                            accInfo.getTPProdID()));
                        }
                        return;
                    }

                    // The main ID is the user's ID when it is non-empty; otherwise the temp value,
                    // which must then be a String.
                    String aMainID;
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getID()))
                    {
                        aMainID = userInfo.getID();
                    }
                    else
                    {
                        aMainID = (String) loginHelper.getTmpValue();
                    }
                    loginId = aMainID;
                    String key;
                    // With no user, the group maps the user by ID and the key comes from that
                    // mapped entry. With a user, it is mapped at position 0 and its own key is
                    // used, or "" if empty.
                    if (userInfo == null)
                    {
                        userGroup.setMapUserInfo(aMainID);
                        //第一次登入的key
                        if (userGroup.getAllUserList().size() > 0 && userGroup.getMapUserInfo().getKEY() != null)
                            key = userGroup.getMapUserInfo().getKEY();
                        else
                            key = "";
                    }
                    else
                    {
                        userGroup.setMapUserInfo(userInfo, 0);
                        key = !TextUtils.isEmpty(userInfo.getKEY()) ? userInfo.getKEY() : "";
                    }

                    // first login中 key獲取事件
                    if (firstLogin)
                    {
                        // During first login a key saved in the product's first_key file replaces
                        // the one found above. clearFirstKey deletes that file later.
                        byte[] file = IOUtility.loadFile(activityContext, mProdId+"_first_key", true);
                        if(file!=null)
                            key = IOUtility.readString(file);
                    }

                    // BID AC 取得
                    String BranchID = ""; //分公司代號
                    String ACCOUNT = ""; //帳號

                    // During first login, for products other than TTB and TBS, only PSC and YUCN
                    // fill BID and AC; the rest leave them empty for the fallback near the end.
                    if (firstLogin && (!mProdId.equals("TTB") && !mProdId.equals("TBS")))
                    {
                        if (mProdId.equals("PSC"))
                        {
                            // PSC has three cases. With no user, TEMPDATA gives BID at [0] and AC
                            // at [1]. With an account login, the login BID and AC are used.
                            // Otherwise the main ID is replaced by the login AC and BID and AC
                            // stay empty.
                            if (userInfo == null)
                            {
                                BranchID = ChangePWD.this.accInfo.getTEMPDATA()[0]; //分公司代號
                                ACCOUNT = ChangePWD.this.accInfo.getTEMPDATA()[1]; //帳號
                            }
                            else if (userInfo.isAccountLogin())
                            {
                                BranchID = userInfo.getLoginBID();
                                ACCOUNT = userInfo.getLoginAC(); //帳號
                            }
                            else
                            {
                                aMainID = userInfo.getLoginAC();
                            }
                        }
                        else if (mProdId.equals("YUCN") && userInfo != null && userInfo.currentUDI.length > 0)
                        {
                            BranchID = userInfo.currentUDI[0].BID; //分公司代號
                            ACCOUNT = userInfo.currentUDI[0].AC; //帳號
                        }
                    }
                    else
                    {
                        // TTB and TBS search the whole account list for an entry whose ID equals
                        // the user's ID. If none matches and the user has SC users, the first SC
                        // user supplies ID, BID and AC. With no user, the first entry of the
                        // account list is used, so that list must not be empty.
                        if (mProdId.equals("TTB") || mProdId.equals("TBS"))
                        {
                            boolean onlySCUser = false;
                            if (userInfo != null)
                            {
                                List<UserDetailInfo> AllAccountList =  userGroup.getAllAccountList();
                                boolean isBid_AC_In_AllAccountList = false;
                                for (int i = 0; i < AllAccountList.size(); i++)
                                {
                                    if (AllAccountList.get(i).getID().equals(userInfo.getID()))
                                    {
                                        isBid_AC_In_AllAccountList = true;
                                        aMainID = AllAccountList.get(i).getID();
                                        BranchID = AllAccountList.get(i).getBID(); //分公司代號
                                        ACCOUNT = AllAccountList.get(i).getAC(); //帳號
                                        break;
                                    }
                                }
                                if (isBid_AC_In_AllAccountList == false)
                                {
                                    if (userInfo.getSCUserList().size() > 0)
                                    {
                                        onlySCUser = true;
                                    }
                                }
                                if(onlySCUser)
                                {
                                    aMainID = userInfo.getSCUserList().get(0).getID();
                                    BranchID = userInfo.getSCUserList().get(0).getBID(); //分公司代號
                                    ACCOUNT = userInfo.getSCUserList().get(0).getAC(); //帳號
                                }
                            }
                            else
                            {
                                List<UserDetailInfo> AllAccountList = userGroup.getAllAccountList();
                                aMainID = AllAccountList.get(0).getID();
                                BranchID = AllAccountList.get(0).getBID(); //分公司代號
                                ACCOUNT = AllAccountList.get(0).getAC(); //帳號
                            }
                        }
                        else if (mProdId.equals("PSC"))
                        {
                            if (userInfo == null)
                            {
                                BranchID = ChangePWD.this.accInfo.getTEMPDATA()[0]; //分公司代號
                                ACCOUNT = ChangePWD.this.accInfo.getTEMPDATA()[1]; //帳號
                            }
                            else if (userInfo.isAccountLogin())
                            {
                                BranchID = userInfo.getLoginBID();
                                ACCOUNT = userInfo.getLoginAC(); //帳號
                            }
                            else
                            {
                                aMainID = userInfo.getLoginAC();
                            }
                        }
                        else
                        {
                            // Other products use the login BID and AC only when both are
                            // non-empty, so they are never used half-filled.
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getLoginAC()) && !TextUtils.isEmpty(userInfo.getLoginBID()))
                            {
                                BranchID = userInfo.getLoginBID(); //分公司代號
                                ACCOUNT = userInfo.getLoginAC(); //帳號
                            }
                        }
                    }

                    // For login types 8 and 9 a stored counter is read, and a missing record
                    // counts as 0. Only at 0 are BID and AC replaced: for 100103 from the mapped
                    // user's first account, otherwise from the temp value split at '#'. Example:
                    // "001#1234567#S" gives BID "001", AC "1234567" and type "S".
                    if (accInfo.getLoginType() == 9 || accInfo.getLoginType() == 8)
                    {
                        byte[] bid_ac = TPUtil.loadDataFromSQLlite(activityContext,
                                "LOGIN_ID_BRANCH_CHANGE_TRY");
                        int idBranchChangeNumber = 0;
                        if (bid_ac != null)
                            idBranchChangeNumber = Integer.parseInt(IOUtility.readString(bid_ac));
                        if (idBranchChangeNumber == 0)
                        {
                            if (funcId==100103)
                            {
                                List<UserDetailInfo> aList = userGroup.getMapUserInfo().getAllAccountList();
                                if (aList!=null && aList.size()>0)
                                {
                                    BranchID = aList.get(0).getBID();
                                    ACCOUNT = aList.get(0).getAC();
                                }
                            }
                            else
                            {
                                String[] accAll = ((String) loginHelper.getTmpValue()).split("#");
                                BranchID = accAll[0];
                                ACCOUNT = accAll[1];
                                if(accAll.length>2)
                                    accountType = accAll[2];
                            }
                        }
                    }

                    // CBS 帳號
                    if (funcId == 100103)
                    {
                        // With login7004 equal to 3, the spinner label is split at "-" into BID
                        // and AC, and the type comes from a matching account; the last match wins.
                        // For CBS these values are overwritten right after from save_account by
                        // spinner position, which also sets the main ID.
                        if(TPParameters.getInstance().getLogin7004()==3)
                        {
                            String[] bidAc = spinItem.split("-");
                            BranchID = bidAc[0];
                            ACCOUNT = bidAc[1];
                            List<UserDetailInfo> userDetailInfoList = userGroup.getAllAccountList();
                            for (int i = 0; i <userDetailInfoList.size() ; i++)
                            {
                                if(userDetailInfoList.get(i).getBID().equals(BranchID) && userDetailInfoList.get(i).getAC().equals(ACCOUNT))
                                {
                                    accountType = userDetailInfoList.get(i).getTYPE();
                                }
                            }
                        }
                        if (mProdId.equals("CBS"))
                        {
                            int pos = accountSpinner.getSelectedItemPosition();
                            aMainID = save_account[pos][0];
                            BranchID = save_account[pos][1];
                            ACCOUNT = save_account[pos][2];
                            accountType = save_account[pos][3];
                        }
                    }
                    boolean allowContinue = true;

                    // For funcId 100103, except on TCB, the typed old password must equal the
                    // stored PWD of userInfo. On a mismatch nothing is sent and the PWD_ERR_SAME
                    // message is shown.
                    if (!(mProdId.equals("TCB") && funcId == 100103))
                    {
                        if (funcId == 100103)
                        {
                            String old_pwd = userInfo.getPWD();
                            boolean pwd_same = checkpw(old_pwd, oldPassword);
                            if (pwd_same)
                            {
                            }
                            else
                            {
                                allowContinue = false;
                            }
                        }
                    }
                    if (allowContinue)
                    {
                        // AddID is used only when no main ID was resolved at all.
                        if(aMainID == null && !ChangePWD.AddID.equals(""))
                            aMainID = ChangePWD.AddID;
                        String aMainId;
                        String pwdtype;
                        // aMainId, with a lowercase d, is a separate field from aMainID: the ID of
                        // the first logged-in user. First login falls back to aMainID when nobody
                        // is logged in yet, while ordinary changes expect at least one logged-in
                        // user.
                        if (firstLogin)
                        {
                            List<UserInfo> loginUserList = userGroup.getLoginUserList();
                            if (loginUserList != null && !loginUserList.isEmpty())
                                aMainId = loginUserList.get(0).getID();
                            else
                                aMainId = aMainID;
                            pwdtype = userInfo != null ? userInfo.getPWDTYPE() : "";
                        }
                        else{
                            aMainId = userGroup.getLoginUserList().get(0).getID();
                            if (userInfo !=null){
                                pwdtype = userInfo.getPWDTYPE();
                            }
                            else{
                                pwdtype = userGroup.getMapUserInfo().getPWDTYPE();
                            }
                        }

                        // Only PSC reads the sync checkbox; other products keep the default "N".
                        if(mProdId.equals("PSC"))
                        {
                            if(synPwdCheckBox!=null)
                                synPwdFlag = synPwdCheckBox.isChecked()?"Y":"N";

                        }

                        String updateProdVersion = "N";
                        String packet;
                        // The SUN new first-login telegram also carries email and phone. The IDs
                        // and key are saved first so the questionnaire reply can send them again.
                        if (TextUtils.equals(mProdId, "SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN && firstLogin )
                        {
                            sunLoginId = aMainID;
                            sunKey = key;
                            sunLoginAccountId = aMainId;
                            packet = TPTelegram.changeSUNFirstPassword(aMainID, BranchID, ACCOUNT, accountType, key, oldPassword, newPassword, loginInfo.SN,
                                    loginInfo.PhoneIMEI,
                                    loginInfo.TimeMargin, accInfo.getTPProdID(), sunEmail, sunPhone, aMainId, pwdtype,synPwdFlag);
                        }
                        else
                        {
                            // An empty BID or AC is filled from the first account of the first
                            // logged-in user. Example: with BID "" and that account at
                            // "002"/"555", the request goes out with "002" and "555".
                            List<UserInfo> aListUser = userGroup.getLoginUserList();
                            if (aListUser.size() != 0)
                            {
                                UserInfo uInfo = aListUser.get(0);
                                UserDetailInfo udInfo = uInfo.getAllAccountList().get(0);
                                if (TextUtils.isEmpty(BranchID))
                                    BranchID = udInfo.getBID();
                                if (TextUtils.isEmpty(ACCOUNT))
                                    ACCOUNT = udInfo.getAC();
                            }
                            packet = TPTelegram.changePassword(aMainID, BranchID, ACCOUNT, accountType, key, oldPassword, newPassword, loginInfo.SN, loginInfo.PhoneIMEI, loginInfo.TimeMargin, accInfo.getTPProdID(),sunEmail, sunPhone, aMainId, pwdtype,synPwdFlag,updateProdVersion);
                        }
                        // The reply comes back to callback on this instance.
                        loginHelper.publishTPCommand(ChangePWD.this, packet);
                    }
                    else
                    {
                        // Unlike showMessageDialog, this message goes through the helper and does
                        // not reopen the form.
                        accInfo.getMessage("PWD_ERR_SAME");
                        loginHelper.showDialogMessage(accInfo.getMessage("PWD_ERR_SAME"));
                    }
                }
            }
        });

        // Cancel during first login deletes the saved first key, then acts by loginMode. Mode 1
        // removes the newest user and opens the account manager. Mode 2 keeps that user but marks
        // it logged out. Any other mode asks to exit. Outside first login it only dismisses.
        aBuilder.setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                if(firstLogin)
                {

                    clearFirstKey();
                    if(loginMode ==1)
                    {
                        int aSize = userGroup.getAllUserList().size();
                        UserInfo uInfo = userGroup.getUser(aSize-1);

                        userGroup.remove(uInfo);
                        loginHelper.changeView("ACCOUNT_MANAGER", null, null);

                    }
                    else if (loginMode == 2)
                    {
                        // 保存多AC 但自動登入退出
                        int aSize = userGroup.getAllUserList().size();
                        UserInfo uInfo = userGroup.getUser(aSize-1);
                        uInfo.setLoginStatus(false);
                        loginHelper.changeView("ACCOUNT_MANAGER", null, null);
                    }
                    else
                    {
                        loginHelper.showDialogMessage("DIALOG_EXIT", accInfo.getMessage("LOGIN_EXIT"));
                    }
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });

        // Back or an outside tap during first login always leads to the exit prompt, whatever
        // loginMode is, after the saved key is deleted.
        aBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(firstLogin)
                {
                    clearFirstKey();
                    loginHelper.showDialogMessage("DIALOG_EXIT", accInfo.getMessage("LOGIN_EXIT"));
                }
                else
                {
                    dialog.dismiss();
                }
            }
        });

        aBuilder.show();
    }

    private boolean checkID()
    {
        if (checkIdEdit!=null )
        {
            String id = checkIdEdit.getText().toString();
            String realID;
            if(firstLogin)
            {
                realID = loginHelper.getUnique();
            }
            else
            {
                realID = userGroup.getMapUserInfo().getPersonalID();
            }

            String realIDLast5 = realID.substring(realID.length()-5, realID.length());
            if (!realIDLast5.equals(id))
            {
                return true;
            }
        }
        return false;
    }

    protected void clearFirstKey()
    {
        if(funcId == 100102)
        {
            byte[] file = IOUtility.loadFile(activityContext, mProdId+"_first_key" , true);
            if(file != null)
                IOUtility.deleteFile(activityContext, mProdId+"_first_key", true);
        }
    }

    protected boolean canRelogin()
    {
        return true;
    }
    protected boolean validateInput(final String confirmPassword)
    {

        String addCheckMessage = "";
        if (accInfo.getTPProdID().equals("CBS") && checkID())
        {
            if (checkIdEdit.getText().toString().equals(""))
                addCheckMessage = accInfo.getMessage("CHANGEPW_PW_ID_NOINPUT");
            else
                addCheckMessage = accInfo.getMessage("CHANGEPW_ERR_ID");
            showMessageDialog(addCheckMessage);
            return false;
        }


        if (oldPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0)
        {

            // Example: with limits on, a minimum of 6 and a maximum of 12, "abc12" has length 5
            // and fails; the message is formatted with "6" and "12". A zero bound is printed as an
            // empty string.
            if(accInfo.getPW_LIMIT() && (newPassword.length()<accInfo.getPW_LIMIT_MIN() || newPassword.length()>accInfo.getPW_LIMIT_MAX()))
            {
                String minText = "";
                if (accInfo.getPW_LIMIT_MIN()!=0)
                    minText = accInfo.getPW_LIMIT_MIN()+"";
                String maxText = "";
                if (accInfo.getPW_LIMIT_MAX()!=0)
                    maxText = accInfo.getPW_LIMIT_MAX()+"";
                showMessageDialog(String.format(accInfo.getMessage("PWD_LIMIT"), minText, maxText));
            }
            else if ( !newPassword.equals(confirmPassword))
            {
                showMessageDialog(accInfo.getMessage("PWD_ERR_COMPARE"));
            }
            else if( TextUtils.equals(mProdId, "SKIS") &&
                    (newPassword.length() < 6 || newPassword.length() > 10) )
            {
                showMessageDialog(accInfo.getMessage("CA_DL_PWD_LIMIT"));
            }
            else if (!TPUtil.checkpw_rule(newPassword))
            {
                String aMessage = accInfo.getMessage("CHANGEPW_PW_RAW").replace("\\n", "\n");
                showMessageDialog(aMessage);
            }else if (accInfo.getTPProdID().equals("SUN") && firstLogin && (!isACCODEValid(emailEdit.getText().toString())) &&
                    accInfo.USE_SUN_NEW_FIRST_LOGIN ) {
                showMessageDialog(accInfo.getMessage("EMAIL_FORMAT_INVALID"));
            }else if (accInfo.getTPProdID().equals("SUN") && firstLogin && (!isEmailValid(emailEdit.getText().toString())) && !accInfo.USE_SUN_NEW_FIRST_LOGIN ) {
                showMessageDialog(accInfo.getMessage("EMAIL_FORMAT_INVALID"));
            }else if (accInfo.getTPProdID().equals("SUN") && firstLogin && sunPhone.length() < 10) {
                showMessageDialog(accInfo.getMessage("PHONENUM_FORMAT_INVALID"));
            } else
            {
                return true;
            }
            return false;
        }
        else
        {
            // In SUN first login the old password is not typed, so a different empty-field message
            // is shown.
            if (accInfo.getTPProdID().equals("SUN") && firstLogin)
            {
                showMessageDialog(accInfo.getMessage("PWD_ERR_EMPTY_WITHOUT_OLDPW"));
            }
            else
            {
                showMessageDialog(accInfo.getMessage("PWD_ERR_EMPTY"));
            }
            return false;
        }
    }
    private boolean validateInputForCTY( final String confirmPassword)
    {
        if (oldPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0)
        {
            return true;
        }
        else{
            showMessageDialog(accInfo.getMessage("PWD_ERR_EMPTY"));
            return false;
        }
    }

    private boolean checkpw(String oldPwd, String enter_oldPwd)
    {
        return oldPwd.equals(enter_oldPwd);
    }

    protected void showMessageDialog(String message)
    {
        new AlertDialog.Builder(activityContext).setTitle("訊息通知").setMessage(message).setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                showDialog();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                showDialog();
            }
        }).show();
    }

    @Override
    public void setFuncID(int funcId)
    {
        this.funcId = funcId;
        firstLogin = (funcId == 100102);
    }

    public String encrypt(String savedOldPassword)
    {
        return savedOldPassword;
    }

    @Override
    public void setTpView(ITPView tpView) {
        this.tpView = tpView;

    }

    @Override
    public void setReLoginNotification(ITPNotification reLoginNotification)
    {
        this.reLoginNotification = reLoginNotification;
    }

    private void relogin(UserInfo user)
    {
        TPLogin tplogin = new TPLogin(loginHelper, loginInfo, fingerTouchHelper, loginMode);
        user.setPWD(newPassword);

        tplogin.setLoginUserInfo(user);

        tplogin.setAccountReLoginNotification(reLoginNotification);
        tplogin.callerView = tpView;
        tplogin.run(8);
    }

    private void reLogin(String message)
    {
        View reReLoginMessageView = LayoutInflater.from(activityContext).inflate(R.layout.custom_change_pwd_suceuss, null);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        reReLoginMessageView.setMinimumWidth(metrics.widthPixels * 2 / 3);
        TextView tvShowMessageTitle = (TextView) reReLoginMessageView.findViewById(R.id.tv_title);
        tvShowMessageTitle.setText(accInfo.getMessage("MSG_NOTIFICATION"));
        tvShowMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        TextView tvShowMessageMsg = (TextView) reReLoginMessageView.findViewById(R.id.tv_msg);
        tvShowMessageMsg.setText(message);
        tvShowMessageMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvShowMessageMsg.invalidate();
        Button queRready = (Button) reReLoginMessageView.findViewById(R.id.btn_ok);
        final Dialog questionnaries = new Dialog(activityContext);
        questionnaries.requestWindowFeature(Window.FEATURE_NO_TITLE);
        queRready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                questionnaries.dismiss();

                UserInfo user = userInfo;
                user.setFirst(false);
                if (canRelogin())
                {
                    relogin(user);
                }
            }
        });
        questionnaries.addContentView(reReLoginMessageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        questionnaries.show();

    }

    private void saveAccountListToSQLlite(String theID,UserInfo[] aAccountList)
    {
        try
        {
            final byte[] accountListData = DB_Utility.getBytes(aAccountList);
            if(accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5 ||
                    (mProdId.equals("TBS") && userGroup.getUser(0).isAccountLogin()) ||
                    (mProdId.equals("CBS") && userGroup.getUser(0).isAccountLogin()))
            {
                UserInfo currentInfo = userGroup.getLoginUserList().get(0);
                String BID_AC = "";
                if(!TextUtils.isEmpty(currentInfo.getLoginBID()) && !TextUtils.isEmpty(currentInfo.getLoginAC()))
                    BID_AC = currentInfo.getLoginBID()+currentInfo.getLoginAC();
                else
                {
                    // Without a login BID and AC, the first account of the first logged-in user
                    // supplies them, so that list must not be empty.
                    UserDetailInfo uInfo = currentInfo.getAllAccountList().get(0);
                    BID_AC = uInfo.getBID() + uInfo.getAC();
                }
                if (accInfo.Login_7005_Mode == 1)
                {
                    BID_AC = userGroup.getUser(0).getLoginBID() + userGroup.getUser(0).getLoginAC();
                    DB_Utility.setPreference(activityContext, mProdId+BID_AC+"MAM", accountListData);
                }
                else
                {
                    DB_Utility.setPreference(activityContext, mProdId+theID+BID_AC+"MAM", accountListData);
                }
            }
            else
            {
                DB_Utility.setPreference(activityContext, mProdId+theID+"MAM", accountListData);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    private UserInfo[] loadAccountListFromSQLlite(String theID)
    {
        byte[] returndata = null;
        UserInfo[] accountList = null;

        returndata = DB_Utility.getPreference(activityContext, theID);
        try
        {
            accountList = (UserInfo[]) DB_Utility.getObject(returndata);
        }
        catch (IOException e)
        {
        }
        catch (ClassNotFoundException e)
        {
        }

        return (accountList == null) ? null : accountList;
    }
    private void setLoginIDPW_MAM(String theID, String theTBSID, String password)
    {
        // 多個AC 變更密碼後APPLOGIN list更新
        String BID_AC ="";
        if(accInfo.Login_7005_Mode==1)
        {
            BID_AC = userGroup.getUser(0).getLoginAC();
        }
        UserInfo[] accountList;
        if (accInfo.Login_7005_Mode ==1)
        {
            accountList = userGroup.loadMultiUserInfoFromDb(activityContext, BID_AC,userGroup.getUser(0).getLoginBID());
        }
        else
            accountList = userGroup.loadMultiUserInfoFromDb(activityContext);

        if (accountList != null)
        {
            for (int i = 0; i < accountList.length; i++)
            {
                if (accountList[i].isEqualTo(userInfo))
                {
                    accountList[i].setLoginStatus(true);
                    accountList[i].setPWD(password);
                }
            }
            // 儲存帳號列表。
            saveAccountListToSQLlite(theID, accountList);
        }
        if (userInfo != null)
        {
            userInfo.setPWD(password);
        }
        else
        {
            List<UserInfo> theUserList = userGroup.getAllUserList();
            for (int i = 0; i < theUserList.size(); i++)
            {
                UserInfo aInfo = theUserList.get(i);
                if (aInfo.getID().equals(theTBSID))
                {
                    aInfo.setPWD(password);
                }
            }
        }
    }

    /**
     * Dispatches results by message code on the looper bound at construction. Because callback
     * only posts codes and payloads, all dialogs after a reply are created here or on the UI
     * thread.
     */
    public class ChangePWDHandler extends Handler{
        public ChangePWDHandler()
        {
            super();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // First-login success. When AddID is set the fixed success text replaces the server
            // message, and the saved first key is deleted before the dialog shows.
            if (msg.what == 100102)
            {
                String info = "";
                AccountsObject aObject = (AccountsObject) msg.obj;
                if(!ChangePWD.AddID.equals(""))
                {
                    info = accInfo.getMessage("PWD_FIRST_CHANGE_SUCCESS");
                }
                else
                    info = aObject.getMSG();

                clearFirstKey();

                new AlertDialog.Builder(activityContext).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(info).setPositiveButton("確　定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(!ChangePWD.AddID.equals(""))
                            ChangePWD.AddID = "";
                        // On OK, loginModes 1 and 2 take the user out of the group: mode 1 the
                        // newest entry, mode 2 the entry found by ID, BID and AC, marked logged
                        // out first. Other modes use userInfo. The chosen user then loses its
                        // first flag and logs in again.
                        boolean fastLogin = loginMode ==1;
                        boolean saveLogin = loginMode ==2;
                        UserInfo user;
                        if(fastLogin || saveLogin)
                        {
                            if (fastLogin)
                            {
                                user = userGroup.getUser(userGroup.getAllUserList().size()-1);
                            }
                            else
                            {
                                user = userGroup.findUserInfoByBidAndAc(userInfo.getID(), userInfo.getLoginBID(),
                                        userInfo.getLoginAC());
                                user.setLoginStatus(false);
                            }
                            userGroup.remove(user);
                        }
                        else
                        {
                            user = userInfo;
                        }

                        user.setFirst(false);
                        if (canRelogin())
                        {
                            relogin(user);
                        }

                    }
                }).show();


            }
            else if (msg.what == 100103)
            {
                AccountsObject aObject = (AccountsObject) msg.obj;
                setLoginIDPW_MAM(loginHelper.getUnique(), loginId, newPassword);
                String info = aObject.getMSG().length() ==0 ? accInfo.getMessage("PWD_CHANGE_SUCCESS") : aObject.getMSG();

                new AlertDialog.Builder(activityContext).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(info).setPositiveButton("確　定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        loginHelper.changeView("MENU", null, null);
                    }
                }).show();
            }
            else if (msg.what == 100105)
            {
                String aMsg = (String) msg.obj;
                new AlertDialog.Builder(activityContext).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(aMsg).setPositiveButton("確　定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(funcId == 100102)
                        {
                            showDialog();
                        }
                        else
                        {
                            clearFirstKey();
                        }
                        dialog.dismiss();
                    }
                }).show();
            }
            else if (msg.what==100106)
            {
                final String[] aMsg = (String[]) msg.obj;

                View changePwdSuccuess = LayoutInflater.from(activityContext).inflate(R.layout.questionnaires_msg, null);
                TextView tvShowMessageTitle = (TextView) changePwdSuccuess.findViewById(R.id.tv_title);
                tvShowMessageTitle.setText(accInfo.getMessage("MSG_NOTIFICATION"));
                tvShowMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                TextView tvShowMessageMsg = (TextView) changePwdSuccuess.findViewById(R.id.tv_msg);
                tvShowMessageMsg.setText(aMsg[3]);
                tvShowMessageMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvShowMessageMsg.invalidate();
                TextView tvShowMessageMsg2 = (TextView) changePwdSuccuess.findViewById(R.id.tv_msg2);
                tvShowMessageMsg2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvShowMessageMsg2.invalidate();
                RadioGroup questionaries = (RadioGroup) changePwdSuccuess.findViewById(R.id.rg_questionaries);
                final RadioButton choise1 = (RadioButton) changePwdSuccuess.findViewById(R.id.rb_choise1);
                RadioButton choise2 = (RadioButton) changePwdSuccuess.findViewById(R.id.rb_choise2);
                // The message texts use "/n" as a line break marker, and it is turned into real
                // newlines here.
                choise1.setText(accInfo.getMessage("MSG_SELECTION1").replaceAll("/n", "\n"));
                choise1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                choise1.invalidate();
                choise2.setText(accInfo.getMessage("MSG_SELECTION2").replaceAll("/n", "\n"));
                choise2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                choise2.invalidate();
                Button queRready = (Button) changePwdSuccuess.findViewById(R.id.btn_send);
                final Dialog questionnaries2 = new Dialog(activityContext);
                questionnaries2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                queRready.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String choise_data = "0";
                        if (choise1.isChecked())
                            choise_data = "1";
                        String aSTR = TPTelegram.sendSUNQuestionnairesResult(sunLoginId, aMsg[1], aMsg[2], choise_data,
                                sunKey, loginInfo.SN,
                                loginInfo.PhoneIMEI,
                                loginInfo.TimeMargin, accInfo.getTPProdID(), sunEmail, sunLoginAccountId);
                        loginHelper.publishTPCommand(ChangePWD.this, aSTR);
                        questionnaries2.dismiss();
                    }
                });

                questionnaries2.addContentView(changePwdSuccuess, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                questionnaries2.show();
            } else if (msg.what==100107){
                final String aMsg = (String) msg.obj;
                reLogin(aMsg);
            }
        }

    }

    /**
     * Accepts only uppercase letters and digits, or an empty string, which keeps the optional code
     * field optional. Example: "AB12" passes; "ab12" fails.
     */
    private boolean isACCODEValid(String number) {
        String expression = "^[A-Z0-9]+$";
        return (Pattern.compile(expression).matcher(number).matches() || TextUtils.isEmpty(number));
    }

    private boolean isEmailValid(String email) {
        String expression = "^[_a-z0-9-]+([._a-z0-9-]+)*@[a-z0-9-]+([.a-z0-9-]+)*$";
        return Pattern.compile(expression, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    @Override
    public void onPublishCommandFail(String command, String data, int functionType, boolean isWB) {
        loginHelper.stopProgressDialog();
    }

    public View createLayoutShowPW()
    {
        View layoutView = View.inflate(activityContext, R.layout.et_show_mp_eye, null);
        ImageView imvShowMp = (ImageView)layoutView.findViewById(R.id.imv_show_mp);
        final EditText etShowMp = (EditText)layoutView.findViewById(R.id.et_show_mp);

        imvShowMp.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int index = etShowMp.getSelectionStart();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    etShowMp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    etShowMp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                etShowMp.setSelection(index);
                return true;
            }
        });


        return layoutView;
    }

    protected View createChangePwdView(Context activityContext)
    {
        View customView = null;

        if (device.supportPad())
        {
            customView = LayoutInflater.from(activityContext).inflate(R.layout.pad_change_pw, null);
        }
        else
        {
            customView = LayoutInflater.from(activityContext).inflate(R.layout.change_pw, null);        }

        // A hint counts as missing when it is empty or equals its own key. Only multi-line hints
        // add rows. Each line is split at its first '.', so "1.Six or more" becomes a "1." label
        // and a "Six or more" text that takes the remaining width.
        String hint = accInfo.getMessage("CHANGEPW_HINT").replace("<br>", "\n");
        if (hint != null && !hint.equals("") && !hint.equals("CHANGEPW_HINT"))
        {
            customView.findViewById(R.id.Layout_Hint).setVisibility(View.VISIBLE);
            if (hint.contains("\n"))
            {
                String[] splitHints = hint.split("\n");
                for (int i = 0; i < splitHints.length; i++)
                {
                    LinearLayout layout = new LinearLayout(activityContext);
                    TextView pre = new TextView(activityContext);
                    TextView post = new TextView(activityContext);
                    int dotIndex = splitHints[i].indexOf(".");
                    if (dotIndex != -1)
                    {
                        pre.setText(splitHints[i].substring(0, dotIndex + 1));
                        pre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        LayoutParams preParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        preParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layout.addView(pre, preParam);
                        post.setText(splitHints[i].substring(dotIndex + 1));
                    }
                    else
                    {
                        post.setText(splitHints[i]);
                    }
                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    LayoutParams postParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    postParam.weight = 1;
                    postParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    layout.addView(post, postParam);
                    ((LinearLayout)customView.findViewById(R.id.Layout_Hint)).addView(layout);

                }
            }
        }

        // Hold-to-reveal fields replace the layout's EditTexts, except on TBS. The originals are
        // hidden so that only the new fields feed oldPwEdit, newPwEdit and confirmPwEdit. Email
        // and phone are bound only in the other branch.
        if (accInfo.isLongTouchShowPw && !accInfo.getTPProdID().equals("TBS"))
        {
            oldPwLayout = createLayoutShowPW();
            newPwLayout = createLayoutShowPW();
            confirmPwLayout = createLayoutShowPW();

            oldPwEdit = (EditText) (oldPwLayout.findViewById(R.id.et_show_mp));
            newPwEdit = (EditText) (newPwLayout.findViewById(R.id.et_show_mp));
            confirmPwEdit = (EditText) (confirmPwLayout.findViewById(R.id.et_show_mp));
            oldPwEdit.setHint("");
            newPwEdit.setHint("");
            confirmPwEdit.setHint("");
            oldPwEdit.requestFocus();

            // Forces the soft keyboard open for the old-password field that was just focused.
            InputMethodManager imm = (InputMethodManager) ChangePWD.this.activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            customView.findViewById(R.id.ET_Oldpw).setVisibility(View.GONE);
            customView.findViewById(R.id.ET_Newpw).setVisibility(View.GONE);
            customView.findViewById(R.id.ET_Comfirmpw).setVisibility(View.GONE);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            oldPwLayout.setLayoutParams(layoutParams);
            newPwLayout.setLayoutParams(layoutParams);
            confirmPwLayout.setLayoutParams(layoutParams);
            ((LinearLayout) customView.findViewById(R.id.layout_orginalpw)).addView(oldPwLayout);
            ((LinearLayout) customView.findViewById(R.id.layout_new_pw)).addView(newPwLayout);
            ((LinearLayout) customView.findViewById(R.id.layout_new_pw2)).addView(confirmPwLayout);

        }
        else
        {
            oldPwEdit = (EditText) customView.findViewById(R.id.ET_Oldpw);
            newPwEdit = (EditText) customView.findViewById(R.id.ET_Newpw);
            confirmPwEdit = (EditText) customView.findViewById(R.id.ET_Comfirmpw);
            emailEdit = (EditText) customView.findViewById(R.id.ET_EMAIL);
            phoneEdit = (EditText) customView.findViewById(R.id.ET_PHONE);
        }

        // add filterTouchWhenObscured flag while the user is entering passwords
        ViewUtil.setFilterTouchWhenObscuredForViewTouchEvent(ChangePWD.this.activityContext, oldPwEdit);
        ViewUtil.setFilterTouchWhenObscuredForViewTouchEvent(ChangePWD.this.activityContext, newPwEdit);
        ViewUtil.setFilterTouchWhenObscuredForViewTouchEvent(ChangePWD.this.activityContext, confirmPwEdit);

        // The PSC sync row is shown only for PWDTYPE "N", but the checkbox is bound whenever the
        // row exists, so the OK handler reads it even when it is hidden.
        if(mProdId.equals("PSC") && !withdrawMode)
        {
            if(customView.findViewById(R.id.Layout_SynPWD)!=null)
            {
                if(!TextUtils.isEmpty(userInfo.getPWDTYPE()) && userInfo.getPWDTYPE().equals("N"))
                    customView.findViewById(R.id.Layout_SynPWD).setVisibility(View.VISIBLE);
                else
                    customView.findViewById(R.id.Layout_SynPWD).setVisibility(View.GONE);
                synPwdCheckBox = (CheckBox)customView.findViewById(R.id.SynPWD);
            }

        }


        // The order matters: applyNumberKeyLimit runs after applyPwdInputType, so when a number
        // key listener is configured it is the last to set how the fields take input.
        applyLengthFilters();

        if(funcId == 100103)
        {
            initAccountSpinner(customView);
        }

        applyPwdTransformation();
        applyPwdInputType();
        applyNumberKeyLimit();

        String aMsg = "";
        // Message box choice: YTS shows a W or V text by PWDTYPE. PSC with "N" shows the W text as
        // HTML and, outside first login, an account summary above. PSC with "V" shows only the top
        // line. Other products show the general text. Withdraw mode hides the hint and shows the
        // withdraw text instead.
        if(accInfo.isShowMPMsg && !withdrawMode)
        {

            if(accInfo.getTPProdID().equals("YTS"))
            {
                customView.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
                TextView mpmsgTextView = (TextView) customView.findViewById(R.id.TV_mpmsg);
                if(!TextUtils.isEmpty(userInfo.getPWDTYPE()))
                {
                    if(userInfo.getPWDTYPE().equals("W"))
                    {
                        aMsg = accInfo.getMessage("W_CHANGE_PASSWORD_MSG").replace("\\n", "\n");
                        mpmsgTextView.setText(aMsg);
                    }
                    else if(userInfo.getPWDTYPE().equals("V"))
                    {
                        aMsg = accInfo.getMessage("V_CHANGE_PASSWORD_MSG").replace("\\n", "\n");
                        mpmsgTextView.setText(aMsg);
                    }
                }
            }
            else
            {
                if(accInfo.getTPProdID().equals("PSC"))
                {
                    if(!TextUtils.isEmpty(userInfo.getPWDTYPE()))
                    {
                        if(userInfo.getPWDTYPE().equals("N"))
                        {
                            customView.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
                            TextView mpmsgTextView= (TextView) customView.findViewById(R.id.TV_mpmsg);
                            aMsg = accInfo.getMessage("W_CHANGE_PASSWORD_MSG");
                            mpmsgTextView.setText(Html.fromHtml(aMsg));
                            if (!firstLogin)
                            {
                                aMsg = userGroup.getAllAccountStringWithChineseType(userInfo);
                                customView.findViewById(R.id.Layout_Top_mpmsg).setVisibility(View.VISIBLE);
                                TextView mpmsgTextView2= (TextView) customView.findViewById(R.id.TV_Top_mpmsg);
                                if (userInfo.isAccountLogin())
                                {

                                    mpmsgTextView2.setText(Html.fromHtml("<font color=\"#FFFFFF\">登入帳號：" + userInfo.getLoginBID() + userInfo.getLoginAC()
                                            + " 將進行網路密碼變更。</font><br/><font color=\"#FFFFFF\">登入帳號的歸戶帳號："
                                            + aMsg + "</font>"
                                            + "<br/><font color=\"#FF0000\">※勾選語音密碼與網路密碼同步變更，上述所有歸戶帳號（網路/語音）密碼將同時變更。</font>"));
                                } else{
                                    mpmsgTextView2.setText(Html.fromHtml("<font color=\"#FFFFFF\">身份帳號：" + userInfo.getLoginAC()
                                            + " 將進行網路密碼變更。</font><br/><font color=\"#FFFFFF\">身份帳號的歸戶帳號："
                                            + aMsg + "</font>"
                                            + "<br/><font color=\"#FF0000\">※勾選語音密碼與網路密碼同步變更，上述所有歸戶帳號（網路/語音）密碼將同時變更。</font>"));
                                }
                            }
                        }
                        else if (userInfo.getPWDTYPE().equals("V"))
                        {
                            customView.findViewById(R.id.Layout_Top_mpmsg).setVisibility(View.VISIBLE);
                            TextView mpmsgTextView2= (TextView) customView.findViewById(R.id.TV_Top_mpmsg);
                            aMsg = "<font color=\"#FFFFFF\">您登入的帳號:"+userInfo.getLoginBID()+ userInfo.getLoginAC() + "<br/><br/>語音密碼將進行變更</font>";
                            mpmsgTextView2.setText(Html.fromHtml(aMsg));
                        }
                    }
                }
                else
                {
                    customView.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
                    TextView mpmsgTextView = (TextView) customView.findViewById(R.id.TV_mpmsg);
                    aMsg = accInfo.getMessage("CHANGE_PASSWORD_MSG").replace("\\n", "\n");
                    mpmsgTextView.setText(aMsg);
                    if(accInfo.getTPProdID().equals("SKIS"))
                    {
                        mpmsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        mpmsgTextView.setPadding(15, 10, 15, 10);
                    }
                }
            }
        }
        else if (accInfo.getShow_withdraw_MSG() && withdrawMode)
        {
            customView.findViewById(R.id.Layout_Hint).setVisibility(View.GONE);
            customView.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
            TextView mpmsgTextView = (TextView) customView.findViewById(R.id.TV_mpmsg);
            aMsg = accInfo.getMessage("CHANGE_WITHDRAW_PASSWORD_MSG").replace("\\n", "\n");
            mpmsgTextView.setText(aMsg);
        }

        // CBS gets a show-password checkbox at the end of root_view, which switches all three
        // fields at once and keeps each cursor position.
        if(mProdId.equals("CBS"))
        {
            LinearLayout rootView = (LinearLayout)customView.findViewById(R.id.root_view);
            CheckBox btnShow = new CheckBox(ChangePWD.this.activityContext);
            btnShow.setChecked(false);
            btnShow.setTextColor(Color.WHITE);
            btnShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE_SMALL"));
            btnShow.setText(accInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            btnShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked)
                {
                    int oldPwdindex = oldPwEdit.getSelectionStart();
                    int newPwdindex = newPwEdit.getSelectionStart();
                    int confirmindex = confirmPwEdit.getSelectionStart();
                    if (isChecked)
                    {
                        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    else
                    {
                        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    }
                    oldPwEdit.setSelection(oldPwdindex);
                    newPwEdit.setSelection(newPwdindex);
                    confirmPwEdit.setSelection(confirmindex);
                }
            });
            btnShow.setPadding(10, 0, 0, 0);
            final LinearLayout.MarginLayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 0, 0, 0);
            rootView.addView(btnShow, rootView.getChildCount(), lp);
        }

        return customView;
    }

    protected View createSunFirstLoginView(Context activityContext)
    {
        View customView = null;

        if (device.supportPad())
        {
            customView = LayoutInflater.from(activityContext).inflate(R.layout.pad_change_pw, null);
        }
        else
        {
            customView = LayoutInflater.from(activityContext).inflate(R.layout.change_pw, null);        }

        String hint = accInfo.getMessage("CHANGEPW_HINT").replace("<br>", "\n");
        if (hint != null && !hint.equals("") && !hint.equals("CHANGEPW_HINT"))
        {
            customView.findViewById(R.id.Layout_Hint).setVisibility(View.VISIBLE);
            if (hint.contains("\n"))
            {
                String[] splitHints = hint.split("\n");
                for (int i = 0; i < splitHints.length; i++)
                {
                    LinearLayout layout = new LinearLayout(activityContext);
                    TextView pre = new TextView(activityContext);
                    TextView post = new TextView(activityContext);
                    int dotIndex = splitHints[i].indexOf(".");
                    if (dotIndex != -1)
                    {
                        pre.setText(splitHints[i].substring(0, dotIndex + 1));
                        pre.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        LayoutParams preParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        preParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layout.addView(pre, preParam);
                        post.setText(splitHints[i].substring(dotIndex + 1));
                    }
                    else
                    {
                        post.setText(splitHints[i]);
                    }
                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    LayoutParams postParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    postParam.weight = 1;
                    postParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    layout.addView(post, postParam);
                    ((LinearLayout)customView.findViewById(R.id.Layout_Hint)).addView(layout);
                }
            }
        }

        ((TextView) customView.findViewById(R.id.TX_Custom_Explain)).setText("此欄位非必填，若您有優惠代碼請填入");
        oldPwEdit = (EditText) customView.findViewById(R.id.ET_Oldpw);
        newPwEdit = (EditText) customView.findViewById(R.id.ET_Newpw);
        confirmPwEdit = (EditText) customView.findViewById(R.id.ET_Comfirmpw);
        emailEdit = (EditText) customView.findViewById(R.id.ET_Custom);
        phoneEdit = (EditText) customView.findViewById(R.id.ET_PHONE);

        if(funcId == 100103)
        {
            initAccountSpinner(customView);
        }

        if(accInfo.isPassMothed())
        {
            oldPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if(accInfo.getPW_KEY_LIMIT())
        {
            oldPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            newPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            confirmPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
        }

        if (accInfo.getShow_withdraw_MSG() && withdrawMode)
        {
            customView.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
            TextView mpmsgTextView= (TextView) customView.findViewById(R.id.TV_mpmsg);
            String aMsg = accInfo.getMessage("CHANGE_WITHDRAW_PASSWORD_MSG").replace("\\n", "\n");
            mpmsgTextView.setText(aMsg);
        }

        return customView;
    }

    protected void applyLengthFilters()
	{
		if (mProdId.equals("ESUN"))
		{
            oldPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            newPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            confirmPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        else if( mProdId.equals("CTY") )
        {

	        oldPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
	        newPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
	        confirmPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        }

        if(isPassFewerThan12())
        {
            oldPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            newPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            confirmPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

        }
	}

    protected boolean isPassFewerThan12() {
        // Reads PASS_FEWER_THAN12 with "N" as the default, so only the exact value "Y" enables the
        // 12-character cap.
        String pwd = ACCInfo.getMessageWithDefaultString("PASS_FEWER_THAN12", "N");
        if(pwd.equals("Y"))
        {
            return true;

        }
        else
            return false;
    }

    protected void applyPwdInputType() {
            // Masked text input for all three fields, applied after the transformation so that the
            // input type is set last.
            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

    protected void applyNumberKeyLimit()
    {
        if (accInfo.getPW_KEY_LIMIT())
        {
            oldPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            newPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            confirmPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
        }
    }

    protected void applyPwdTransformation()
    {

        if(accInfo.isPassMothed())
        {
            oldPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }
    }
    protected void initAccountSpinner(final View customView) {
        // Builds the account spinner only when login7004 is 3; otherwise accountSpinner stays
        // unset and the OK handler skips reading it. Pad and phone use different item layouts.
        if(TPParameters.getInstance().getLogin7004()==3)
        {
            (customView.findViewById(R.id.Layout_ChangePW)).setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter;
            if (device.supportPad())
            {
                adapter = new AccountUtility.CustomSpinnerAdapter(activityContext, R.layout.spinner_textview_pad, setup_account_show());
                adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
            }
            else
            {
                adapter = new AccountUtility.CustomSpinnerAdapter(activityContext, R.layout.spinner_textview, setup_account_show());
                adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            }
            accountSpinner = (Spinner) customView.findViewById(R.id.sp_changepw);
            accountSpinner.setAdapter(adapter);
        }
    }
    private String[] setup_account_show() {
        // For CBS, keeps only the unhidden accounts whose ID equals the mapped user's ID, labels
        // them, and fills save_account in the same order. Example: BID "001", AC "1234" and type
        // "F" give the F prefix + "001-1234". Other products take their labels from
        // getUserAccount.
        String[] aStrArray;
        if( mProdId.equals("CBS") )
        {
            List<UserDetailInfo> uList = userGroup.getTotalUnhideenAccountList(4);
            List<UserDetailInfo> result = new ArrayList<>();
            for (UserDetailInfo user : uList)
            {
                if (!TextUtils.isEmpty(userGroup.getMapUserInfo().getID()) && userGroup.getMapUserInfo().getID().equals(user.getID()))
                {
                    result.add(user);
                }
            }
            aStrArray = new String[result.size()];
            save_account =  new String[result.size()][4];
            for(int i=0;i<result.size();i++)
            {
                UserDetailInfo u = result.get(i);
                save_account[i][0] = u.getID();
                save_account[i][1] = u.getBID();
                save_account[i][2] = u.getAC();
                save_account[i][3] = u.getTYPE();

                String title = "";
                if (u.getTYPE().equals("S"))
                    title = "證 ";
                else if (u.getTYPE().equals("F"))
                    title = "期 ";
                aStrArray[i] = title+u.getBID() + "-" + u.getAC();
            }
        }
        else
        {
            aStrArray = userGroup.getUserAccount(5);
        }
        return aStrArray;
    }

    protected AlertDialog.Builder createPwdDialogBuilder(Context activityContext, View customView, String title)
    {
			ACCInfo accInfo = ACCInfo.getInstance();
			AlertDialog.Builder aBuilder;
			if(accInfo.getTPProdID().equals("CBS") || !accInfo.getPW_RULE().equals(""))
			{
				check_title(customView);
				((TextView) customView.findViewById(R.id.TX_SOURCE_PW)).setText(accInfo.getMessage("CHANGEPW_PASS_OLD_EDIT_TITLE"));
				((TextView) customView.findViewById(R.id.TX_NEW_PW)).setText(accInfo.getMessage("CHANGEPW_PASS_NEW_DEIT_TITLE"));
				((TextView) customView.findViewById(R.id.TX_NEW_PW2)).setText(accInfo.getMessage("CHANGEPW_PASS_EDIT_TITLE"));
				if(accInfo.getTPProdID().equals("SUN"))
				{
                    oldPwEdit.setHint(accInfo.getMessage("ENTER_OLD_MP"));
                    newPwEdit.setHint(accInfo.getMessage("ENTER_NEW_MP"));
                    confirmPwEdit.setHint(accInfo.getMessage("CONFIRM_NEW_MP"));
                    // Refills from the saved copies so a form rebuilt after an error keeps what
                    // was typed.
                    if (!TextUtils.isEmpty(savedNewPassword))
                    {
                        newPwEdit.setText(encrypt(savedNewPassword));
                    }
                    if (!TextUtils.isEmpty(savedConfirmPassword))
                    {
                        confirmPwEdit.setText(encrypt(savedConfirmPassword));
                    }
                    if (!TextUtils.isEmpty(savedOldPassword))
                    {
                        oldPwEdit.setText(encrypt(savedOldPassword));
                    }

                    // In SUN first login the old-password row is hidden, because the OK handler
                    // loads the old password itself, and the phone row is shown. The new flow
                    // hides the custom row, and the older flow shows the email row.
                    if(firstLogin)
                    {
                        if (!TextUtils.isEmpty(sunEmail))
                        {
                            emailEdit.setText(sunEmail);
                        }
                        if (!TextUtils.isEmpty(sunPhone))
                        {
                            phoneEdit.setText(sunPhone);
                        }
                        if (accInfo.USE_SUN_NEW_FIRST_LOGIN && firstLogin) {
                            customView.findViewById(R.id.Layout_Custom).setVisibility(View.GONE);
                        }
                        else {
                            customView.findViewById(R.id.Layout_CheckEMAIL).setVisibility(View.VISIBLE);
                        }
                        customView.findViewById(R.id.Layout_CheckPHONE).setVisibility(View.VISIBLE);
                        customView.findViewById(R.id.layout_orginalpw).setVisibility(View.GONE);
                    }


                    // The checkbox sits in a RelativeLayout appended to the form, which requires
                    // the inflated root to be a ViewGroup.
                    ViewGroup rootView = new RelativeLayout(activityContext);
                    RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    ((ViewGroup) customView).addView(rootView, rootViewParams);

                    CheckBox btnShow = new CheckBox(activityContext);
                    btnShow.setTextColor(Color.WHITE);
                    btnShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
                    btnShow.setText(accInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
                    btnShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int oldPwdindex = oldPwEdit.getSelectionStart();
                            int newPwdindex = newPwEdit.getSelectionStart();
                            int confirmindex = confirmPwEdit.getSelectionStart();
                            if (isChecked) {
                                oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            } else {
                                oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            }
                            oldPwEdit.setSelection(oldPwdindex);
                            newPwEdit.setSelection(newPwdindex);
                            confirmPwEdit.setSelection(confirmindex);
                        }
                    });
                    RelativeLayout.LayoutParams btnShowLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    btnShowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rootView.addView(btnShow, btnShowLayoutParams);
				}

				View aTitleView = LayoutInflater.from(activityContext).inflate(R.layout.order_o_strategy_title, null);

                ((TextView) aTitleView.findViewById(R.id.TV_TITLE_NAME)).setText(title);
                Button detail = (Button) aTitleView.findViewById(R.id.BTN_DETAIL);
                detail.setText("密碼規則");
                detail.setOnClickListener(listenr_PWDetail);
                // The rule button is hidden for SKIS, CTY, or when the rule-button flag says so.
                if (accInfo.getTPProdID().equals("SKIS") || accInfo.getTPProdID().equals("CTY") ||
                        accInfo.getPW_RULE_BTN_GONE()) {
                    detail.setVisibility(View.GONE);
                }

                aBuilder = new AlertDialog.Builder(activityContext).setCustomTitle(aTitleView).setView(customView);

            }
            else if(accInfo.getTPProdID().equals("CAP"))
            {
                // 修改密碼欄標題
                ((TextView) customView.findViewById(R.id.TX_SOURCE_PW)).setText("舊密碼：");
                ((TextView) customView.findViewById(R.id.TX_NEW_PW)).setText("新密碼：");
                ((TextView) customView.findViewById(R.id.TX_NEW_PW2)).setText("確認新密碼：");
                oldPwEdit.setHint("請輸入舊密碼");
                newPwEdit.setHint("請輸入新密碼");
                confirmPwEdit.setHint("再次確認新密碼");

                ViewGroup rootView = new RelativeLayout(ChangePWD.this.activityContext);
                RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                ((ViewGroup) customView).addView(rootView, rootViewParams);

                CheckBox btnShow = new CheckBox(ChangePWD.this.activityContext);
                btnShow.setTextColor(Color.WHITE);
                btnShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("TEXT_SIZE"));
                btnShow.setText(accInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
                btnShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int oldPwdindex = oldPwEdit.getSelectionStart();
                        int newPwdindex = newPwEdit.getSelectionStart();
                        int confirmindex = confirmPwEdit.getSelectionStart();
                        if (isChecked) {
                            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        }
                        oldPwEdit.setSelection(oldPwdindex);
                        newPwEdit.setSelection(newPwdindex);
                        confirmPwEdit.setSelection(confirmindex);
                    }
                });
                RelativeLayout.LayoutParams btnShowLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnShowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rootView.addView(btnShow, btnShowLayoutParams);

                View aTitleView = LayoutInflater.from(activityContext).inflate(R.layout.order_o_strategy_title, null);
                ((TextView) aTitleView.findViewById(R.id.TV_TITLE_NAME)).setText(title);
                Button detail = (Button) aTitleView.findViewById(R.id.BTN_DETAIL);
                detail.setText("密碼規則");
                detail.setOnClickListener(listenr_PWDetail);
                aBuilder = new AlertDialog.Builder(activityContext).setCustomTitle(aTitleView).setView(customView);
            }
            else
            {
                aBuilder = new AlertDialog.Builder(activityContext).setTitle(title).setView(customView);
            }
		return aBuilder;
    }

    private void check_title(View view)
    {
        TextView CHANGEPW_AC_ID = (TextView) view.findViewById(R.id.TX_CHANGEPW_ACCOUNT);
        CHANGEPW_AC_ID.setText(accInfo.getMessage("CHANGEPW_AC_TITLE"));

        TextView CHANGEPW_OLDPW_ID = (TextView) view.findViewById(R.id.TX_SOURCE_PW);
        CHANGEPW_OLDPW_ID.setText(accInfo.getMessage("CHANGEPW_OLDPW_TITLE"));

        TextView CHANGEPW_NEWPW_ID = (TextView) view.findViewById(R.id.TX_NEW_PW);
        CHANGEPW_NEWPW_ID.setText(accInfo.getMessage("CHANGEPW_NEWPW_TITLE"));

        TextView CHANGEPW_COMFIRMPW_ID = (TextView) view.findViewById(R.id.TX_NEW_PW2);
        CHANGEPW_COMFIRMPW_ID.setText(accInfo.getMessage("CHANGEPW_NEWPW_TITLE2"));
        if(mProdId.equals("CBS"))
        {
            LinearLayout checkID= (LinearLayout) view.findViewById(R.id.Layout_CheckID);
            checkID.setVisibility(View.VISIBLE);
            TextView Show_ID = (TextView) view.findViewById(R.id.TX_CHANGEPW_ID);
            Show_ID.setText(accInfo.getMessage("CHANGEPW_PW_ID"));
            checkIdEdit = (EditText) view.findViewById(R.id.ET_checkid);
        }
    }
    private View.OnClickListener listenr_PWDetail = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            String msg = "";
            TextView message = new TextView(activityContext);
            if(accInfo.getTPProdID().equals("SUN"))
            {
                msg = accInfo.getMessage("SUN_CHANGEPW_PW_RAW").replace("\\n","\n");
                message.setText(msg);
            }
            else if (accInfo.getTPProdID().equals("CAP"))
            {
                // 密碼規則說明
                if(funcId == 100104)
                    msg = accInfo.getMessage("CAP_FO_CHANGEPW_PW_RAW").replace("\\n","\n");
                else
                    msg = accInfo.getMessage("CAP_CHANGEPW_PW_RAW").replace("\\n","\n");
                message.setText(msg);
            }
            else
            {
                msg = accInfo.getMessage("CHANGEPW_PW_RAW").replace("\\n","\n");
                message.setText(msg);
            }
            if(device.supportPad())
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getTextSize("ICON_TEXT_SIZE"));
            AlertDialog.Builder aBuilder;
            aBuilder = new AlertDialog.Builder(activityContext).setTitle("密碼規則").setView(message)
                    .setPositiveButton("關　閉", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            aBuilder.show();
        }
    };

    @Override
    public void setFoChangePWDAccount(UserDetailInfo anUserDetailInfo)
    {
        this.changePwdAccount = anUserDetailInfo;
    }

}
