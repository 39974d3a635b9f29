package com.drateto.securities.certificate;

import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;

/**
 * Certificate order of TWCA: the certificate is kept in the CA table. The check (TWCACHK) asks the
 * trade server whether the stored certificate (serial, CN, expiry) is registered; an expired one
 * fails, one near its expiry asks for renewal. Apply (OrderCA) and renew (CAupdate) make a new
 * key protected by the user's password, store it and register it with TWCACHK.
 */
public class TWCAOrder extends BaseCAOrder {

    /** the check runs as part of the login */
    public static boolean islogin = false;
    /** the check dialog has been shown */
    public static boolean ShowCheckDialog = false;
    /** helper of the last order (dialogs of the check results) */
    public static ICAHelper icaHelper;

    public TWCAOrder() {
    }

    public TWCAOrder(ICAHelper helper, UserInfo user, CAOrderInfo coi, int state) {
        super(helper, user, coi);
        setInitialState(state);
        start(state);
    }

    @Override
    public ICAOrder initial(ICAHelper helper, UserInfo userInfo, CAOrderInfo caOrderInfo) {
        icaHelper = helper;
        return super.initial(helper, userInfo, caOrderInfo);
    }

    @Override
    public ICAOrder setIsLoginState(boolean loginState) {
        islogin = loginState;
        return super.setIsLoginState(loginState);
    }

    @Override
    public CAType getCAType() {
        return CAType.TWCA;
    }

    @Override
    public boolean checkCA() {
        String pid = coi.TPProdID;
        String uid = user.getID();
        notifyStatus(Status.startCaCheck, null);
        if (!DB_Utility.checkCertSerialExit(context, pid, uid)) {
            // as part of the login the host offers to apply (its dialog); else the check fails
            if (isLoginState && notifyStatus(Status.showCaDialog, null)) {
                return false;
            }
            fail(Status.caCheckNoCA, ACCInfo.getMessage("CA_TW_NOT_EXIT"));
            return false;
        }
        if (DB_Utility.CheckCAOverTime(context, pid, uid)) {
            fail(Status.caCheckFailed, ACCInfo.getMessage("MLSCA_TW_EXPIRE").replace("[0]", uid));
            return false;
        }
        if (DB_Utility.CheckCAExpire(context, pid, uid, coi.TimeMargin)) {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", DB_Utility.GetUpdateMsg(context, pid, uid, "MLSCA_TW_NEED_RENEW"));
            notifyStatus(Status.caCheckUpdate, bundle);
        }
        caHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
        caHelper.publishTPCommand(this, TPTelegram.TWCACHK(uid, DB_Utility.getCertSerial(context, pid, uid),
                DB_Utility.getCN(context, pid, uid), DB_Utility.getExpirationDate(context, pid, uid), coi.SN,
                ACCInfo.getInstance().getPhoneIP(), coi.PhoneIMEI, coi.TimeMargin, user.getKEY()));
        return true;
    }

    @Override
    public void callback(Object data) {
        if (!(data instanceof TPTelegramData)) {
            return;
        }
        TPTelegramData tp = (TPTelegramData) data;
        if (offerToCallback(tp)) {
            caHelper.stopProgressDialog();
            return;
        }
        String code = TextUtils.isEmpty(tp.CACODE) ? "" : tp.CACODE;
        // 102: registered and valid, due for renewal (the personal-info page offers it)
        if (tp.isSuccess() && (code.isEmpty() || code.equals("0") || code.equals("102"))) {
            if (code.equals("0")) {
                user.setCACODE(tp.CACODE);
            }
            // a host that takes the registration (its own notice) ends the order there
            boolean registered = registering;
            registering = false;
            if (registered && notifyStatus(Status.caRegSuccess, null)) {
                caHelper.stopProgressDialog();
                return;
            }
            succeed(Status.caCheckSuccess, ACCInfo.getMessage("CA_OK"));
        } else {
            fail(Status.caCheckFailed, !TextUtils.isEmpty(tp.CAMSG) ? tp.CAMSG : tp.message);
        }
    }

    /** applies for a new certificate with the password given (pwd), else the one the user enters */
    public void OrderCA() {
        if (TextUtils.isEmpty(pwd)) {
            start(STAGE_APPLY);
        } else {
            apply(pwd);
        }
    }

    /** renews the certificate with the password given (pwd), else the one the user enters */
    public void CAupdate() {
        if (TextUtils.isEmpty(pwd)) {
            start(STAGE_RENEW);
        } else {
            renew(pwd);
        }
    }

    @Override
    protected void apply(String password) {
        store(password, oneYearFrom(null), Status.caApplySuccess, Status.caApplyFailed);
    }

    @Override
    protected void renew(String password) {
        String pid = coi.TPProdID;
        String uid = user.getID();
        String stored = DB_Utility.getPassword(context, pid, uid);
        if (stored != null && !stored.equals(password)) {
            fail(Status.caUpdateValidateFailed, ACCInfo.getMessage("TWCA_ERR_ORIGIN"));
            return;
        }
        store(password, oneYearFrom(DB_Utility.getExpirationDate(context, pid, uid)), Status.caReNewSuccess,
                Status.caReNewFailed);
    }

    private void store(String password, String expiration, Status ok, Status failed) {
        try {
            String[] keySet = CertificateUtility.newKeySet(password);
            boolean saved = DB_Utility.saveCert(context, coi.TPProdID, user.getID(),
                    TextUtils.isEmpty(cn) ? user.getID() : cn, password,
                    expiration, keySet[1], keySet[0].getBytes("UTF-8"), "TWCA");
            if (!saved) {
                fail(failed, ACCInfo.getMessage("TWCA_CHANGE_FAIL"));
                return;
            }
            notifyStatus(ok, null);
            // the check registers the new certificate with the broker (caRegSuccess)
            registering = true;
            checkCA();
        } catch (Exception e) {
            fail(failed, e.getMessage());
        }
    }

    /** the check after an apply or renewal registers the certificate */
    private boolean registering = false;

    /** CN of the certificate to apply for (set by the page before showWindow) */
    public String cn = "";

    /**
     * Renews after checking a password: "LOGINPW" the user's login password, "CAPW" the
     * certificate password.
     */
    public void CheckCAPW_UPDATE(final String type) {
        askPassword(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"), new PasswordListener() {
            @Override
            public void onPassword(String password) {
                String expected = "LOGINPW".equals(type) ? user.getPWD()
                        : DB_Utility.getPassword(context, coi.TPProdID, user.getID());
                if (expected != null && !expected.equals(password)) {
                    fail(Status.caUpdateValidateFailed, ACCInfo.getMessage("TWCA_ERR_ORIGIN"));
                } else {
                    renewKeepingPassword(password);
                }
            }
        });
    }

    /** renews after checking the password and the birthday (yyyyMMdd) */
    public void CheckCA_PW_BIRTHDAY_UPDATE() {
        askPassword(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"), new PasswordListener() {
            @Override
            public void onPassword(final String password) {
                String expected = DB_Utility.getPassword(context, coi.TPProdID, user.getID());
                if (expected != null && !expected.equals(password)) {
                    fail(Status.caUpdateValidateFailed, ACCInfo.getMessage("TWCA_ERR_ORIGIN"));
                    return;
                }
                askPassword(ACCInfo.getMessage("LOGIN2_TITLE1"), new PasswordListener() {
                    @Override
                    public void onPassword(String birthday) {
                        if (!TextUtils.isEmpty(user.getBIRTHDAY()) && !user.getBIRTHDAY().equals(birthday)) {
                            fail(Status.caUpdateValidateFailed, ACCInfo.getMessage("CHTCA_DATA_UNMATCH"));
                        } else {
                            renewKeepingPassword(password);
                        }
                    }
                });
            }
        });
    }

    /** renews after the user enters the certificate password (date input products) */
    public void Check_UPDATE_CA_DATE_INPUT() {
        CAupdate();
    }

    /** asks for the certificate password, then renews */
    public void Show_CA_Input_Dialog() {
        CAupdate();
    }

    private void renewKeepingPassword(String password) {
        String stored = DB_Utility.getPassword(context, coi.TPProdID, user.getID());
        String certPassword = TextUtils.isEmpty(stored) ? password : stored;
        store(certPassword, oneYearFrom(DB_Utility.getExpirationDate(context, coi.TPProdID, user.getID())),
                Status.caReNewSuccess, Status.caReNewFailed);
    }
}
