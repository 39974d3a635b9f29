package com.drateto.securities.phone.login;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPUtil;
import java.util.List;

/**
 * 登入對话框
 */
public class TPLoginDialog {
    protected TextView hintTextView;

    /** The account and branch selectors. */
    protected Spinner accountSpinner, branchSpinner;

    /** The password input. */
    protected EditText passwordInput;

    /**
     * Overwritten by every branch of doLogin that builds a telegram.
     */
    public String tpLoginTelegram;

    /** The checkboxes for remembering the account and the password. */
    protected CheckBox cbRememberAccount, extraCheckBox;

    protected String accountNumber;

    protected ITPNotification notification;
    private EditText UserSingleID_ET;
    private CheckBox cbLoginForeignAccount;

    protected boolean hasSavedId;
    protected boolean enableFingerPrinter;
    protected boolean hideIdEnabled;

    protected int loginMode;
    protected String lastLoginPassword;

    protected TPLoginInfo loginInfo;
    protected ITPLoginHelper loginHelper;
    /**
     * Trimmed password from the input. Mode 1 may replace it with the mapped user's password.
     */
    protected String lastInput;

    /** The account values. */
    protected String[] accountValues = {"", ""};
    /**
     * Holds the foreign-account box state from the last login that used the #EACCHK or #CBS1
     * marker.
     */
    private boolean ForeignLoginCheck = false;

    protected View.OnLongClickListener longClickListener;

    /** The activity. */
    protected Activity activity;
    protected ACCInfo accInfo;
    protected String loginTitle;
    private boolean isw7006;
    protected String branchCode = "";
    protected String bankCode = "";
    protected String caInfoTertiary = "";
    protected String certType = "";

    protected String branchCode2;
    protected String accountId;
    protected String[][] bidList;
    private String userKeyInAC;

    /**
     * Do login.
     *
     * @param isForceShowProgressDialog
     *            the is force show progress dialog
     */
    // 登入
    protected void doLogin(boolean isForceShowProgressDialog) {
        String mamLoginid = "";
        this.loginHelper.setTrail(false);
        // 顯示讀取對話框
        if (true == this.accInfo.isMultiSecurities() || !this.loginHelper.isStartFlow() || isForceShowProgressDialog)
            this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

        // For login type 9 the chosen branch position is saved on every attempt, except for CBS
        // when adding an account (mode 1).
        if(this.accInfo.getLoginType()==9
                && (!this.accInfo.getTPProdID().equals("CBS")
                        || this.loginMode!=1))
            TPUtil.saveDataToSQLlite(activity, "LOGIN_ID_BRANCH_CHANGE_TRY",
                    IOUtility.readBytes(Integer.toString(this.branchSpinner.getSelectedItemPosition())));
        // branchCode2 is only refreshed for these login types. For others it keeps whatever value
        // it already had. Column 0 of the bidList row chosen by the account spinner is the branch
        // code.
        if(this.accInfo.getLoginType()==13 || this.accInfo.getLoginType()==5
                || this.accInfo.getLoginType()==8 || this.accInfo.getLoginType()==6
                || (this.accInfo.getLoginType()==9 && this.branchSpinner.getSelectedItemPosition()==0)
                || (this.loginMode==1 && this.accInfo.isMAM_SINGLE()))
            this.branchCode2 = this.bidList[this.accountSpinner.getSelectedItemPosition()][0];

        this.accountId = this.getLoginId();

        this.hasSavedId = cbRememberAccount.isChecked();
        // For these two markers the second value becomes "Y" or "N" from the foreign-account box,
        // and VAR is sent as "marker:Y" or "marker:N", e.g. "#CBS1:Y".
        if(this.accountValues[0].equals("#EACCHK")||this.accountValues[0].equals("#CBS1")){
            this.ForeignLoginCheck = this.cbLoginForeignAccount.isChecked();
            if(this.ForeignLoginCheck)
                this.accountValues[1] = "Y";
            else
                this.accountValues[1] = "N";
            accInfo.setVAR(accountValues[0]+":"+accountValues[1]);
        }
        // hideIdEnabled is only updated on a first login with password saving enabled. Otherwise
        // it keeps its previous value.
        if(this.accInfo.isSAVEPW() && this.loginMode == 0)
            this.hideIdEnabled = this.extraCheckBox.isChecked();
        this.lastInput = passwordInput.getText().toString().trim();
        // 帳號不足七碼時前面補零
        if(this.accInfo.getTPProdID().toUpperCase().equals("TTB") ||
                this.accInfo.getTPProdID().toUpperCase().equals("CBS")) {
            // Pads TTB and CBS account IDs to seven digits, e.g. "12345" becomes "0012345". Null,
            // empty or already long IDs are left as they are. The product check ignores case here,
            // while the checks at lines 91 and 132 compare "CBS" exactly.
            if(!TextUtils.isEmpty(this.accountId) && this.accountId.length() < 7) {
                String zeroString = "";
                for(int i = 0; i < 7 - this.accountId.length(); i++)
                    zeroString += "0";
                this.accountId = zeroString + this.accountId;
            }
        }

        this.syncVarCheckPreference();
        // Everything above runs even if the check fails: the saved branch position, the VAR
        // string, the padded accountId and the trimmed password all stay set.
        if(!this.checkLoginInput(this.branchCode2,this.accountId, this.lastInput, this.loginMode))
            return;

        if (loginMode == 0) {
            if(this.accInfo.getTPProdID().equals("CBS"))
                this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
            // Types 5, 6 and 8, and type 9 with the first branch item, log in by branch plus
            // account. All other types log in by ID.
            if(this.accInfo.getLoginType()!=8 && this.accInfo.getLoginType()!=5 && this.accInfo.getLoginType()!=6
                    && (this.accInfo.getLoginType()!=9 || this.branchSpinner.getSelectedItemPosition()!=0)) {
                if(this.accInfo.getLoginType()==13) {
                    this.loadCAInfo();

                    this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType, this.branchCode,
                            this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
                else if(!this.accInfo.getTPProdID().toUpperCase().equals("GCSC")
                        && !this.accInfo.getTPProdID().toUpperCase().equals("KGI") && !this.accInfo.isLogin_7005()) {
                    if (this.accInfo.getMAM_CAP()) {
                        UserGroup.getInstance().setUserKeyInPW(this.lastInput);
                    }
                    this.loadCAInfo();
                    // Each stored sub-user adds at most one letter, the first of S (type 0), F
                    // (type 1) or G (type 2) it holds that is not yet used, so the order follows
                    // the list. Example: users [types 0 and 1] then [type 1] give "SF", while a
                    // single user holding all three types gives only "S".
                    if(this.isw7006){
                        UserInfo[] SubuserInfo = TPUtil.loadAccountListFromSQLlite(activity, this.accInfo.getTPProdID()+this.accountId+"MAM");
                        if (SubuserInfo != null && SubuserInfo.length > 0){
                            StringBuffer buff = new StringBuffer();
                            TPUtil.updateSubUserId(activity,SubuserInfo,this.accountId);
                            boolean S = false;
                            boolean F = false;
                            boolean G = false;
                            for (int i = 0; i< SubuserInfo.length; i++){
                                UserInfo data = SubuserInfo[i];
                                if (!S && data.getAccountsByType(0).size() > 0){
                                    S = true;
                                    buff.append("S");
                                } else if (!F && data.getAccountsByType(1).size() > 0){
                                    F = true;
                                    buff.append("F");
                                } else if (!G && data.getAccountsByType(2).size() > 0){
                                    G = true;
                                    buff.append("G");
                                }
                            }
                            mamLoginid = buff.toString();
                        }
                    }
                    String mkey = UserGroup.getInstance().getMKEY();
                    // A non-empty mamLoginid means the 7006 scan found sub-account types, and the
                    // overload that carries it is used.
                    if(!TextUtils.isEmpty(mamLoginid)){
                        this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType, this.branchCode,
                                this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(), this.loginTitle, "", mkey, mamLoginid);
                    }else{
                        // 此產品改用偏好設定中的 MKEY
                        if(this.accInfo.getTPProdID().equals("FBS")){
                            mkey = IOUtility.readString(PhoneDatabaseUtil.getPreference(activity, "FBSMKEY"));
                        }
                        this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType, this.branchCode,
                                this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(), this.loginTitle, "", mkey);
                    }
                } else {
                    UserInfo[] SubuserInfo = TPUtil.loadAccountListFromSQLlite(activity, this.accInfo.getTPProdID()+this.accountId+"MAM");
                    if (SubuserInfo != null) {
                        // The typed account takes one slot, so when the stored list plus it
                        // exceeds the maximum, only the first max-1 entries are kept and saved
                        // back. Example: max 5 with 6 stored keeps 4, for 5 in total. This runs
                        // only when at least max entries are stored, so the copy length always
                        // fits.
                        if(SubuserInfo.length + 1 > accInfo.getMULTI_ACCOUNTS_MAX() && accInfo.getDELETE_OVER_MAX_ACCOUNTS()) {
                            UserInfo[] _users = new UserInfo[accInfo.getMULTI_ACCOUNTS_MAX()-1];
                            System.arraycopy(SubuserInfo, 0, _users, 0, accInfo.getMULTI_ACCOUNTS_MAX()-1);
                            SubuserInfo = _users;
                            TPUtil.saveAccountListToSQLlite(activity,accInfo.getTPProdID(),this.accountId,SubuserInfo);
                        }
                        // The typed account comes first, then each stored sub-user, joined by ";".
                        // The three lists are extended together, so position n in ids, pws and
                        // pwdtypes always names the same user, e.g. "A1;B2" with "p1;p2".
                        StringBuilder ids=new StringBuilder(this.accountId);
                        StringBuilder pws=new StringBuilder(this.lastInput);
                        StringBuilder pwdtypes=new StringBuilder(this.certType);
                        TPUtil.updateSubUserId(activity,SubuserInfo,this.accountId);
                        for(int i =0;i<SubuserInfo.length;i++){
                            UserInfo ud=SubuserInfo[i];
                            // Entries with an empty password or an empty ID are skipped in all
                            // three lists at once, which keeps them aligned.
                            if(ud.getPWD().equals(""))
                                continue;
                            if("".equals(ud.getID()))
                                continue;
                            ids.append(";");
                            ids.append(ud.getID());
                            pws.append(";");
                            pws.append(ud.getPWD());
                            pwdtypes.append(";");
                            pwdtypes.append(ud.getPWDTYPE());
                        }
                        this.tpLoginTelegram = TPTelegram.login7005_ID(ids.toString(),
                                pws.toString(),
                                this.loginInfo.SN,
                                this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(),pwdtypes.toString());
                    } else {
                        this.tpLoginTelegram = TPTelegram.login7005_ID(this.accountId,
                                this.lastInput,
                                this.loginInfo.SN,
                                this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID(),
                                this.certType);
                    }
                }
            }
            else if(this.accInfo.Login_7005_Mode == 1) {
                UserInfo[] SubuserInfo = TPUtil.loadAccountListFromSQLlite(activity,
                        this.accInfo.getTPProdID()+this.branchCode2+this.accountId+"MAM");
                this.accInfo.setKeyInBID(this.branchCode2);
                this.accInfo.setKeyInAC(this.accountId);
                if (SubuserInfo != null) {
                    if(SubuserInfo.length + 1 > accInfo.getMULTI_ACCOUNTS_MAX() && accInfo.getDELETE_OVER_MAX_ACCOUNTS()) {
                        UserInfo[] _users = new UserInfo[accInfo.getMULTI_ACCOUNTS_MAX()-1];
                        System.arraycopy(SubuserInfo, 0, _users, 0, accInfo.getMULTI_ACCOUNTS_MAX()-1);
                        SubuserInfo = _users;
                        TPUtil.saveAccountListToSQLlite(activity,accInfo.getTPProdID(),this.accountId,SubuserInfo);
                    }
                    TPUtil.updateSubUserId(activity,SubuserInfo,this.accountId);
                    // With combined IDs each sub-user brings its own branch and account. Otherwise
                    // one branch is sent with the sub-users' IDs.
                    if(this.accInfo.isLOGIN_COMBINE_ACCOUNT_ID()) {
                        String bids = this.branchCode2;
                        String acs = this.accountId;
                        String pws = this.lastInput;
                        for(int i = 0; i < SubuserInfo.length; i++) {
                            // Unlike the ID-based list, only an empty password skips an entry
                            // here. The ID is not checked.
                            if(!SubuserInfo[i].getPWD().equals("")) {
                                bids = bids + ";" + SubuserInfo[i].getLoginBID();
                                acs = acs + ";" + SubuserInfo[i].getLoginAC();
                                pws = pws + ";" + SubuserInfo[i].getPWD();
                            }
                        }
                        this.tpLoginTelegram = TPTelegram.login7005_AC(bids, acs, pws,
                                this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID());
                    } else {
                        String acs = this.accountId;
                        String pws = this.lastInput;
                        for(int i = 0; i < SubuserInfo.length; i++) {
                            if(!SubuserInfo[i].getPWD().equals("")) {
                                acs = acs + ";" + SubuserInfo[i].getID();
                                pws = pws + ";" + SubuserInfo[i].getPWD();
                            }
                        }
                        this.tpLoginTelegram = TPTelegram.login7005_AC(this.branchCode2, acs, pws,
                                this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                                this.accInfo.getTPProdID());
                    }
                } else {
                    this.tpLoginTelegram = TPTelegram.login7005_AC(this.branchCode2, this.accountId, this.lastInput,
                            this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID());
                }
            }
            else {
                this.accountId = this.padAccountId(this.accountId);
                this.loadCAInfo();

                this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType, this.branchCode,
                        this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                        this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
            }
            // Login type 11 stores the certificate type after the telegram is built.
            if(this.accInfo.getLoginType() == 11)
                TPUtil.saveDataToSQLlite(this.activity, "LOGIN__ACCOUNT_PWDTYPE",
                        IOUtility.readBytes(this.certType));

            // Inside this block loginMode is always 0. This mode hands off through the
            // notification (what = 0), while modes 1 to 3 call sendTelegram directly.
            if(this.loginMode==0) {
                Message msg = Message.obtain();
                msg.what = 0;
                this.notification.notification(msg);
            }
        }   // end if (loginMode == 0)
        else if(this.loginMode==3){
            this.loadCAInfo();
            // Unlike mode 0, type 9 here always logs in by branch and account, whatever branch is
            // chosen, and the account is not padded.
            if(this.accInfo.getLoginType()!=8 && this.accInfo.getLoginType()!=5
                    && this.accInfo.getLoginType()!=6 && this.accInfo.getLoginType()!=9) {
                if(this.accInfo.getLoginType()==13) {
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType, this.branchCode,
                            this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
                else
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType, this.branchCode,
                            this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                            this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
            }
            else
                this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType, this.branchCode,
                        this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI, this.loginInfo.TimeMargin,
                        this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());

            this.sendTelegram();
        }   // end else if(this.loginMode==3)
        else if (loginMode == 1) {
            this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
            boolean isAccountAlreadyExists = false;
            int userGroupSize = 0;
            UserGroup userGroup = UserGroup.getInstance();

            // The duplicate check compares against user IDs for ID logins and against account
            // numbers (getAC) for branch/account logins. The list size is taken from the same
            // list.
            if ((this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5
                    && this.accInfo.getLoginType() != 6 && this.accInfo.getLoginType() != 9
                    && !this.accInfo.isMAM_SINGLE())
                    || this.accInfo.Login_7005_Mode == 1) {
                List<UserInfo> allUserList = userGroup.getAllUserList();

                for (int i = 0; i < allUserList.size(); i++)
                    if (this.accountId.equals(allUserList.get(i).getID()))
                        isAccountAlreadyExists = true;
                userGroupSize = allUserList.size();
            }
            else {
                List<UserDetailInfo> allAccountList = userGroup.getAllAccountList();
                for (int i = 0; i < allAccountList.size(); i++)
                    if (this.accountId.equals(allAccountList.get(i).getAC()))
                        isAccountAlreadyExists = true;
                userGroupSize = allAccountList.size();
            }
            // With the password field hidden, the password of the mapped logged-in user replaces
            // the typed one before it is stored below.
            if (this.hidePasswordInputView()) {
                // 密碼輸入框隱藏時，改用已登入帳號的密碼
                this.lastInput = userGroup.getMapUserInfo().getPWD();
            }

            // The limit is checked before the duplicate test, so a full group reports the limit
            // even for an existing account. Example: max 3 with 3 entries is rejected.
            if (userGroupSize >= this.accInfo.getMULTI_ACCOUNTS_MAX())
                this.loginHelper.showDialogMessage("帳號已超過上限 " + this.accInfo.getMULTI_ACCOUNTS_MAX() + "組");
            else if (1 == (isAccountAlreadyExists ? 1 : 0))
                this.loginHelper.showDialogMessage(ACCInfo.getMessage("LOGIN_ACCOUNT_ALREADY"));
            else {
                userGroup.setUserKeyInID(this.accountId);
                userGroup.setUserKeyInPW(this.lastInput);
                userGroup.setUserKeyInPWDType(this.certType);

                // The first logged-in user's ID goes into the telegram as mamLoginid. It stays
                // empty when no user is logged in.
                List<UserInfo> loginUserList = UserGroup.getInstance().getLoginUserList();
                if (null != loginUserList && !loginUserList.isEmpty())
                    mamLoginid = loginUserList.get(0).getID();

                this.accountNumber = this.accountId;
                this.lastLoginPassword = this.lastInput;
                if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5
                        && this.accInfo.getLoginType() != 6
                        && (this.accInfo.getLoginType() != 9 || this.branchSpinner.getSelectedItemPosition() != 0)) {
                    if (this.accInfo.getLoginType() == 13) {
                        this.loadCAInfo();
                        String[] tempdata = {this.branchCode2, this.accountId};
                        this.accInfo.setTEMPDATA(tempdata);

                        this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType,
                                this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, mamLoginid, UserGroup.getInstance().getMKEY());
                    }
                    else if (this.accInfo.isMAM_SINGLE()) {
                        // For MAM_SINGLE the typed value is the account and the separate field
                        // holds the ID. The key-in ID set above is overwritten with that field.
                        this.userKeyInAC = this.accountId;
                        this.accountId = this.UserSingleID_ET.getText().toString();
                        userGroup.setUserKeyInID(this.accountId);

                        this.accInfo.setSingle_BID(this.branchCode2);
                        this.accInfo.setSingle_AC(this.userKeyInAC);

                        this.loadCAInfo();

                        this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, this.userKeyInAC, this.lastInput, this.certType,
                                this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, mamLoginid, UserGroup.getInstance().getMKEY());
                    }
                    else {
                        this.loadCAInfo();

                        this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType,
                                this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                                this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, mamLoginid,
                                UserGroup.getInstance().getMKEY());
                    }
                }
                else {
                    // The key-in ID stored above keeps the unpadded account.
                    this.accountId = this.padAccountId(this.accountId);
                    this.loadCAInfo();
                    String[] tempdata = {this.branchCode2, this.accountId};
                    this.accInfo.setTEMPDATA(tempdata);

                    this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType,
                            this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                            this.loginInfo.TimeMargin, this.accInfo.getTPProdID(),this.loginTitle, mamLoginid, UserGroup.getInstance().getMKEY());
                }
                this.sendTelegram();
            }
            // Runs for every outcome in this mode, including the limit and duplicate rejections.
            this.loginHelper.stopProgressDialog();
        }
        else if (loginMode == 2) {
            // Mode 2 runs no account limit or duplicate check and never calls loadCAInfo.
            this.loginHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));

            UserGroup userGroup = UserGroup.getInstance();
            userGroup.setUserKeyInID(this.accountId);
            userGroup.setUserKeyInPW(this.lastInput);

            this.accountNumber = this.accountId;
            this.lastLoginPassword = this.lastInput;

            // TEMPDATA is set before padAccountId runs below, so in this mode it keeps the
            // unpadded account. Mode 1 sets it after padding.
            String[] tempdata = {this.branchCode2, this.accountNumber};
            this.accInfo.setTEMPDATA(tempdata);

            if (this.accInfo.getLoginType() != 8 && this.accInfo.getLoginType() != 5
                    && this.accInfo.getLoginType() != 6
                    && (this.accInfo.getLoginType() != 9 || this.branchSpinner.getSelectedItemPosition() != 0)) {
                if (this.accInfo.getLoginType() == 13) {
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, this.branchCode2, "", this.lastInput, this.certType,
                            this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                            this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
                else {
                    this.tpLoginTelegram = TPTelegram.login(this.accountId, "", "", this.lastInput, this.certType,
                            this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                            this.loginInfo.TimeMargin, this.accInfo.getTPProdID(), this.loginTitle, "", UserGroup.getInstance().getMKEY());
                }
            }
            else {
                this.accountId = this.padAccountId(this.accountId);

                this.tpLoginTelegram = TPTelegram.login("", this.branchCode2, this.accountId, this.lastInput, this.certType,
                        this.branchCode, this.bankCode, this.caInfoTertiary, this.loginInfo.SN, this.loginInfo.PhoneIMEI,
                        this.loginInfo.TimeMargin, this.accInfo.getTPProdID(),this.loginTitle, "", UserGroup.getInstance().getMKEY());
            }

            this.sendTelegram();
        }   // end else if (loginMode == 2)
    }


}
