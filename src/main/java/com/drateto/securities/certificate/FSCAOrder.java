package com.drateto.securities.certificate;

import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.FS_DB_Utility;

/**
 * Certificate order of FSCA: the certificate (key, CSR, certificate) is kept in the FSCA table.
 * The check (FSCACHK) asks the trade server about the stored certificate; its reply fields (state,
 * CN, revoke, date, password type) are kept here for the personal page. Apply / renew / upload
 * make a new key protected by the user's password and register it with FSCACHK.
 */
public class FSCAOrder extends BaseCAOrder {

    public interface RefreshViewCallback {
        void setRefresh();
    }

    public CaInfo ca_info;
    public boolean NEED_PASS = false;
    public boolean NEED_BIRTHDAY_PASS = false;
    public String FSCACHK_CACN = "";
    public String CA_PASSTYPE = "";
    public String CA_REVOKE = "";
    public String FSCA_CADATE = "";
    /** state of the last check (FS_state) */
    public String checkStatus = "";
    private final ICACallBack owner;
    private RefreshViewCallback refreshViewCallback;
    private boolean success = false;
    private boolean showDialog = false;

    public FSCAOrder(ICAHelper helper, ICACallBack owner, UserInfo user, CAOrderInfo coi) {
        super(helper, user, coi);
        this.owner = owner;
        this.ca_info = (user == null || context == null) ? new CaInfo()
                : CaInfo.createInstance(context, this.coi.TPProdID, user.getID(), "FSCA");
    }

    public void setRefreshViewCallback(RefreshViewCallback callback) {
        this.refreshViewCallback = callback;
    }

    /** the last step succeeded (the result dialog says so) */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** show the result of the check as a dialog */
    public void setdialog(boolean show) {
        this.showDialog = show;
    }

    @Override
    public CAType getCAType() {
        return CAType.FSCA;
    }

    /** checks the certificate of the user with this ID */
    public void QueryFSCAbyID(String id) {
        UserInfo u = UserGroup.getInstance().getMapUserInfo(id);
        if (u == null || TextUtils.isEmpty(u.getID())) {
            return;
        }
        user = u;
        checkCA();
    }

    @Override
    public boolean checkCA() {
        String pid = coi.TPProdID;
        String uid = user.getID();
        ca_info = CaInfo.createInstance(context, pid, uid, "FSCA");
        notifyStatus(Status.startCaCheck, null);
        caHelper.showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
        caHelper.publishTPCommand(this, TPTelegram.FSCACHK(uid, user.getKEY(), ca_info.ca_csr, ca_info.ca_serial,
                ca_info.ca_cn, ca_info.ca_expiration_date, coi.SN, coi.PhoneIMEI, coi.TimeMargin));
        return true;
    }

    @Override
    public void callback(Object data) {
        if (owner != null && owner != this) {
            owner.callback(data);
        }
        if (!(data instanceof TPTelegramData)) {
            return;
        }
        TPTelegramData tp = (TPTelegramData) data;
        if (offerToCallback(tp)) {
            caHelper.stopProgressDialog();
            return;
        }
        checkStatus = tp.FS_state == null ? "" : tp.FS_state;
        if (tp.FS_CACN != null) {
            FSCACHK_CACN = tp.FS_CACN;
        }
        if (tp.FS_REVOKE != null) {
            CA_REVOKE = tp.FS_REVOKE;
        }
        if (tp.FS_CADATE != null) {
            FSCA_CADATE = tp.FS_CADATE;
        }
        if (tp.FS_PASSTYPE != null) {
            CA_PASSTYPE = tp.FS_PASSTYPE;
        }
        if (tp.isSuccess() && (checkStatus.isEmpty() || checkStatus.equals("0"))) {
            success = true;
            succeed(Status.caCheckSuccess, ACCInfo.getMessage("CA_OK"));
        } else {
            success = false;
            String msg = !TextUtils.isEmpty(tp.FS_MESSAGE) ? tp.FS_MESSAGE : tp.message;
            if (showDialog) {
                fail(Status.caCheckFailed, msg);
            } else {
                caHelper.stopProgressDialog();
                notifyStatus(Status.caCheckFailed, null);
            }
        }
        if (refreshViewCallback != null) {
            refreshViewCallback.setRefresh();
        }
    }

    @Override
    protected void apply(String password) {
        store(password, oneYearFrom(null), Status.caApplySuccess, Status.caApplyFailed);
    }

    @Override
    protected void renew(String password) {
        String stored = FS_DB_Utility.getPassword(context, coi.TPProdID, user.getID());
        if (!TextUtils.isEmpty(stored) && !stored.equals(password)) {
            fail(Status.caUpdateValidateFailed, ACCInfo.getMessage("TWCA_ERR_ORIGIN"));
            return;
        }
        store(password, oneYearFrom(FS_DB_Utility.getExpirationDate(context, coi.TPProdID, user.getID())),
                Status.caReNewSuccess, Status.caReNewFailed);
    }

    protected void store(String password, String expiration, Status ok, Status failed) {
        try {
            String[] keySet = CertificateUtility.newKeySet(password);
            CaInfo info = CaInfo.createInstance(context, coi.TPProdID, user.getID(), getCAType().name());
            info.ca_cn = user.getID();
            info.ca_passwd = password;
            info.ca_expiration_date = expiration;
            info.ca_serial = keySet[1];
            info.ca_private_key = keySet[0].getBytes("UTF-8");
            info.ca_type = getCAType().name();
            info.ca_status = "OK";
            if (!FS_DB_Utility.saveFSCA(context, info)) {
                fail(failed, ACCInfo.getMessage("PWD_CHANGE_FAIL"));
                return;
            }
            ca_info = info;
            notifyStatus(ok, null);
            checkCA();
        } catch (Exception e) {
            fail(failed, e.getMessage());
        }
    }
}
