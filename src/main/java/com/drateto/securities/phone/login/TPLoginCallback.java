package com.drateto.securities.phone.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;

import java.nio.charset.StandardCharsets;

/**
 * Sends a login request (W7003 / W7005, or the account search W7004) through the login helper and
 * handles the reply. A successful login reply ("KEY=VALUE" lines: NAME, KEY, IP, CACODE, PWDTYPE,
 * BIRTHDAY, ACLIST = "TYPE,BID,AC,NAME;...") becomes a logged-in UserInfo of the UserGroup; the
 * result goes to the caller's notifications with the TPLoginCallbackData codes.
 */
public class TPLoginCallback implements ITPLoginCallBack {

    private final ITPLoginHelper loginHelper;
    private final TPLoginCallbackData data;
    private final TPLoginInfo loginInfo;
    private final IFingerTouchHelper fingerTouchHelper;
    private UserInfo currentLoginUser;

    public TPLoginCallback(ITPLoginHelper loginHelper, TPLoginCallbackData data, TPLoginInfo loginInfo,
                           IFingerTouchHelper fingerTouchHelper) {
        this.loginHelper = loginHelper;
        this.data = data == null ? new TPLoginCallbackData() : data;
        this.loginInfo = loginInfo;
        this.fingerTouchHelper = fingerTouchHelper;
    }

    public TPLoginCallback(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, IFingerTouchHelper fingerTouchHelper) {
        this(loginHelper, null, loginInfo, fingerTouchHelper);
    }

    /** the user being logged in again (re-login after a password change) */
    public void setCurrentLoginUser(UserInfo user) {
        this.currentLoginUser = user;
    }

    public void sendTelegram(String telegram) {
        if (telegram == null) {
            return;
        }
        loginHelper.publishTPCommand(this, telegram);
    }

    public void sendTelegram(byte[] telegram) {
        if (telegram == null) {
            return;
        }
        sendTelegram(new String(telegram, StandardCharsets.UTF_8));
    }

    /**
     * checks the certificate of the logged-in user (after login, before orders): the host's own
     * check, else the TWCA check as at login, whose results go to the host's listeners
     */
    public void checkCAStatus() {
        if (!loginHelper.checkCaStatusAfterLoginSuccess(loginHelper.getMyActivity(), this)) {
            CAOrderInfo coi = new CAOrderInfo();
            coi.TPProdID = ACCInfo.getInstance().getTPProdID();
            coi.TPUnique = ACCInfo.getInstance().getTPUniqueID();
            coi.SN = loginInfo.SN;
            coi.TimeMargin = loginInfo.TimeMargin;
            coi.PhoneModel = loginInfo.PhoneModel;
            coi.PhoneIMEI = loginInfo.PhoneIMEI;
            CAOrderBuilder.create(ICACallBack.CAType.TWCA)
                    .initial(loginHelper.getCAHelper(), UserGroup.getInstance().getMapUserInfo(), coi)
                    .setIsLoginState(true).setCaOrderStatus(loginHelper.getCaOrderStatus())
                    .setCAOrderCallback(loginHelper.getCaOrderCallback()).checkCA();
        }
    }

    private void notifyResult(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        // the login page takes what went wrong (as CALLBACK_ERROR, with the message) and the account
        // search; the login flow takes the success
        if (what != TPLoginCallbackData.CALLBACK_SUCCESS && data.tpLoginResultNotification != null) {
            if (what > TPLoginCallbackData.CALLBACK_W9901_ERROR) {
                msg.what = TPLoginCallbackData.CALLBACK_ERROR;
            }
            data.tpLoginResultNotification.notification(msg);
        } else if (data.notification != null) {
            data.notification.notification(msg);
        }
    }

    @Override
    public void callback(TPTelegramData tpData) {
        if (tpData == null) {
            notifyResult(TPLoginCallbackData.CALLBACK_ERROR, null);
            return;
        }
        // account search: the branches and accounts of the ID
        if (tpData.bids != null || "W9901".equals(tpData.parse_funcID)) {
            notifyResult(tpData.bids == null ? TPLoginCallbackData.CALLBACK_W9901_ERROR
                    : TPLoginCallbackData.CALLBACK_W9901_QUERY, tpData);
            return;
        }
        AccountsObject reply = tpData.tp instanceof AccountsObject ? (AccountsObject) tpData.tp : new AccountsObject();
        String code = reply.getCODE();
        if (!tpData.isSuccess() || (!TextUtils.isEmpty(code) && !code.equals("0"))) {
            String message = !TextUtils.isEmpty(reply.getMSG()) ? reply.getMSG() : tpData.message;
            loginHelper.onTpLoginAction(TPLoginCallbackData.CALLBACK_FAILED, TPLoginAction.Status.loginCallback, message);
            notifyResult(TPLoginCallbackData.CALLBACK_FAILED, message);
            return;
        }
        UserInfo user = buildUser(reply);
        loginHelper.onLoginUserInfoSetup(user);
        loginHelper.onTpLoginAction(TPLoginCallbackData.CALLBACK_SUCCESS, TPLoginAction.Status.loginCallback, user);
        notifyResult(TPLoginCallbackData.CALLBACK_SUCCESS, user);
        loginHelper.onTpLoginAction(TPLoginCallbackData.CALLBACK_SUCCESS, TPLoginAction.Status.loginCallbackFinish, user);
        // a user with an account whose orders are signed has the certificate checked as part of the
        // login (unless the host skips the user), on the UI thread as the check's dialogs need
        TPLoginAction action = loginHelper.getTpLoginAction();
        if (needsCertificate(user) && (action == null || !action.isSkipCaCheckUser(user, data))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    checkCAStatus();
                }
            });
        }
    }

    private static boolean needsCertificate(UserInfo user) {
        for (UserDetailInfo detail : user.getAllAccountList()) {
            if (detail.isNeedCA()) {
                return true;
            }
        }
        return false;
    }

    /** the logged-in user from the reply and the keyed-in data; added to the UserGroup */
    private UserInfo buildUser(AccountsObject reply) {
        UserGroup group = UserGroup.getInstance();
        UserInfo user = currentLoginUser != null ? currentLoginUser : new UserInfo();
        String id = !TextUtils.isEmpty(data.userKeyInUID) ? data.userKeyInUID : user.getID();
        if (!TextUtils.isEmpty(id)) {
            group.setUserKeyInID(id);
            user.setID(id);
        }
        if (data.userKeyInPWD != null) {
            group.setUserKeyInPW(data.userKeyInPWD);
            user.setPWD(data.userKeyInPWD);
        }
        if (data.userKeyInPWDType != null) {
            group.setUserKeyInPWDType(data.userKeyInPWDType);
            user.setPWDTYPE(data.userKeyInPWDType);
        }
        if (!TextUtils.isEmpty(data.userKeyInBID)) {
            user.setLoginBID(data.userKeyInBID);
        }
        String[][] fields = {{"NAME"}, {"KEY"}, {"IP"}, {"CACODE"}, {"PWDTYPE"}, {"BIRTHDAY"}, {"ID"}};
        for (String[] f : fields) {
            String value = reply.getValue(f[0]);
            if (value == null) {
                continue;
            }
            switch (f[0]) {
                case "NAME": user.setName(value); break;
                case "KEY": user.setKEY(value); break;
                case "IP": user.setIP(value); break;
                case "CACODE": user.setCACODE(value); break;
                case "PWDTYPE": user.setPWDTYPE(value); break;
                case "BIRTHDAY": user.setBIRTHDAY(value); break;
                case "ID": user.setPersonalID(value); break;
                default: break;
            }
        }
        String[][] accounts = reply.getAccountsFuncList("ACLIST");
        if (accounts != null && user.getAllAccountList().isEmpty()) {
            for (String[] row : accounts) {
                if (row.length < 3) {
                    continue;
                }
                UserDetailInfo detail = new UserDetailInfo();
                detail.setTYPE(row[0]);
                detail.setBID(row[1]);
                detail.setAC(row[2]);
                detail.setUSERNAME(row.length > 3 ? row[3] : user.getName());
                detail.setID(user.getID());
                detail.setNeedCA(row.length > 4 && "Y".equals(row[4]));
                user.addUserDetailInfo(detail);
            }
        }
        user.initialAccount();
        user.setLoginStatus(true);
        ACCInfo.getInstance().setKeyInBID(user.getLoginBID());
        ACCInfo.getInstance().setKeyInAC(user.getLoginAC());
        group.add(user);
        if (group.getAllUserList().size() == 1 || group.isMainUser(user)) {
            group.setMapUserInfo(user, 0);
        }
        Logger.debug("TPLoginCallback: login " + user.getID() + ", accounts " + user.getAllAccountList().size());
        return user;
    }

    @Override
    public void callbackTimeout(String taskName, String message) {
        notifyResult(TPLoginCallbackData.CALLBACK_TIMEOUT, message);
    }

    @Override
    public void onPublishCommandFail(String responseTypeStr, String alertMsg, int callBackType, boolean isPush) {
        notifyResult(TPLoginCallbackData.CALLBACK_ERROR, alertMsg);
    }
}
