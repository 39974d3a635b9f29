/*
 * Reacts to CA certificate states and to an expired login password after login. Most interface
 * hooks are empty or return false, and onState is where the work starts. It stores the TWCAOrder
 * in the static twcaOrder. For the two CA dialog states it calls showCaDialog, for noReNewMsg it
 * calls reLogin, and for hasCA it runs isPasswordExpired when ACCInfo reports the password as
 * expired. showCaDialog's buttons either send a W7014 request through Send7014 or fall back to
 * reLogin or the password check. In isPasswordExpired, the keep-old-password choice publishes a
 * telegram whose failure reaches changePWDCallback and then the main-looper handler, which shows
 * the error.
 */
package com.drateto.mls.otp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.mls.MyDrateto;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.ICaCheckCaller;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.IChangePwd;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginCallbackData;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.DratetoDialog;

public class DoubleAuthHelper implements ICAOrder.OnCaOrderStatus, ICAOrder.OnCAOrderCallback, TPLoginAction {
    private final MyDrateto myDrateto;
    /**
     * Static, so every instance shares one order object; each onState call replaces it, and
     * showCaDialog reads it.
     */
    public static TWCAOrder twcaOrder;
    /**
     * Message what value for the error dialog case in handler.
     */
    private final int SHOW_ERROR_DIALOG = 0;

    public DoubleAuthHelper(MyDrateto tabBar) {
        myDrateto = tabBar;
    }

    /**
     * Handles the reply to the keep-old-password telegram; a successful reply does nothing.
     */
    private ITPLoginCallBack changePWDCallback = new ITPLoginCallBack() {

        @Override
        public void onPublishCommandFail(String telegram, String telegramId, int funcType, boolean sendOK) {

        }

        @Override
        public void callbackTimeout(String telegramId, String telegram) {

        }

        @Override
        public void callback(TPTelegramData tpTelegramData) {
            if (!tpTelegramData.isSuccess()) {

                // The server's message, when present, replaces this configured or default text.
                String msg = ACCInfo.getInstance().getMessageWithDefaultString("RECEIVE_LIST_FAIL", "密碼沿用失敗");

                if (tpTelegramData.message != null) {
                    msg = tpTelegramData.message;
                }

                // Goes through handler so the dialog is shown on the main looper.
                handler.sendMessage(handler.obtainMessage(SHOW_ERROR_DIALOG, msg));
            }
        }
    };

    @Override
    public boolean handlerCaCheckAction(Message msg, Object object) {
        return false;
    }

    @Override
    public boolean onCaApplyPostponeCancel(final UserInfo user) {
        return false;
    }

    @Override
    public boolean onCaCheckStatusCode(ICAOrder.Status status, Object object) {


        return false;
    }

    @Override
    public boolean onValidateInputFailed(ICAOrder.Status status) {

        return false;
    }

    @Override
    public boolean onTwCaCheckCallBack(TPTelegramData tpTelegramData) {
        return false;
    }

    @Override
    public boolean skipShowAddAccountComplete(UserInfo user, int hasGroupCnt) {

        return false;
    }

    @Override
    public boolean isSkipCaCheckUser(UserInfo user, TPLoginCallbackData data) {
        return false;
    }

    @Override
    public boolean isSkipOtpUser(UserInfo user) {

        return false;
    }

    @Override
    public boolean skipShowMultiAccountLoginComplete(UserInfo user, int hasGroupCnt) {

        return false;
    }

    @Override
    public void onLoginUserSetup(UserInfo userInfo) {

    }

    @Override
    public void onLoginCallbackFinish(int loginType, Object object) {

    }

    @Override
    public void onLoginCallback(int loginStep, TPLoginAction.Status status, Object object) {

    }

    @Override
    public boolean doInputPwdDialogCancel() {

        return false;
    }

    @Override
    public boolean doShowDialogMessage(UserInfo userInfo, String telegramId) {


        return false;
    }
    /**
     * Returns nothing; prepares the values both dialog buttons need and shows the dialog only when
     * ACCInfo reports the login password as expired.
     */
    public void isPasswordExpired() {
        TPLibAdapter tpLibAdapter = TPLibAdapter.getInstance(myDrateto);
        final UserGroup userGroup = UserGroup.getInstance();
        String userid = userGroup.getMapUserInfo().getID();
        // Stores the mapped user's ID as the helper's temporary value; it is read back below to
        // look up selectUser and, failing that, used as the ID itself.
        tpLibAdapter.TLHelper.setTmpValue(userid);

        final TPLoginInfo loginInfo = new TPLoginInfo();
        // The serial is "G:" followed by the product ID and the simple serial, e.g. product P1 and
        // serial S9 give G:P1S9.
        loginInfo.SN = "G:" + ACCInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        loginInfo.TimeMargin = CommonInfo.margin;
        loginInfo.PhoneModel = PhoneInfo.model;
        loginInfo.PhoneIMEI = PhoneInfo.imei;
        final UserInfo selectUser = userGroup.getMapUserInfo((String) TPLibAdapter.getInstance().TLHelper.getTmpValue());
        final String ID;
        if(selectUser != null && !TextUtils.isEmpty(selectUser.getID())) {
            ID = selectUser.getID();
        } else {
            ID = (String) TPLibAdapter.getInstance().TLHelper.getTmpValue();
        }


        //取到AC,BID
        String BID = selectUser.getLoginBID();
        String AC = selectUser.getLoginAC();
        // The first account in the full list supplies BID or AC whenever the selected user's login
        // values are empty.
        UserDetailInfo userDetailInfo = userGroup.getAllAccountList().get(0);
        if(TextUtils.isEmpty(BID)) BID = userDetailInfo.getBID();
        if(TextUtils.isEmpty(AC)) AC = userDetailInfo.getAC();

        // The first login user supplies the password and the ACC value sent in the
        // keep-old-password telegram.
        UserInfo user = userGroup.getLoginUserList().get(0);
        final String ACC = userGroup.getLoginUserList().get(0).getID();
        final String LoginType = selectUser.getPWDTYPE();

        // Puts selectUser at index 0 of the mapped users, so the change-password dialog, which
        // reads getMapUserInfo(), works on this user.
        userGroup.setMapUserInfo(selectUser, 0);
        // Final copies so the click listeners can capture them.
        final String ID1 = ID;
        final String BID1 = BID;
        final String AC1 = AC;
        final String KEY;
        // An absent key is sent as an empty string.
        if(!TextUtils.isEmpty(selectUser.getKEY())) {
            KEY = selectUser.getKEY();
        } else {
            KEY = "";
        }

        final TPLibAdapter finalTpLibAdapter = tpLibAdapter;
        if (ACCInfo.getInstance().isLoginPwdExpired()) {
            String msg = ACCInfo.getInstance().getMessageWithDefaultString("CHANGE_PW_MSG", "親愛的客戶您好：\n您的密碼已超過三個月未變更，為了保障您的交易安全，建議您每三個月定期變更密碼。");

            DratetoDialog.Builder builder = new DratetoDialog.Builder(myDrateto);

            builder.setTitle("密碼變更提醒");
            builder.setMessage(msg);
            builder.setGravity(Gravity.START);
            if (ACCInfo.getInstance().isLoginPwdExpired()) {
                builder.setPositiveButton("變更密碼", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Built with the same login info and fingerprint helper that the telegram
                        // path uses.
                        IChangePwd changePwd = finalTpLibAdapter.createChangePwdDialog(finalTpLibAdapter.TLHelper, loginInfo, UserGroup.getInstance().getMapUserInfo(), finalTpLibAdapter.fingerTouchHelper);
                        changePwd.setFuncID(100103);
                        changePwd.getView();
                    }
                })
                        .setNeutralButton("沿用舊密碼", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Reuses the first login user's current password together with the
                                // serial, IMEI and time margin prepared above.
                                String telegram = TPTelegram.changePassword(ID1, BID1, AC1, "", KEY, user.getPWD(), "", loginInfo.SN,
                                        loginInfo.PhoneIMEI, loginInfo.TimeMargin, ACCInfo.getInstance().getTPProdID(), "",
                                        "", ACC, LoginType, "N", "Y");

                                TPLibAdapter.getInstance().TLHelper.publishTPCommand(changePWDCallback, telegram);
                            }
                        });
            }

            Dialog dialog = builder.create();
            // Neither back nor a tap outside closes it, so the user has to pick a button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public boolean onFailed(final ICAOrder.Status status, final String msg) {
        // Re-login runs for every status before branching.
        myDrateto.reLogin();
        if (status == ICAOrder.Status.telegramCallbackFailed) {
            // Telegram callback failures are only logged; every other status shows msg in an alert
            // after 700 ms.
            Logger.debug("=====> telegramCallbackFailed: " + msg);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.drateto.widget.utility.DialogUtility.showSimpleAlertDialog(myDrateto, msg).show();
                }
            }, 700);
        }

        // Always reports the failure as handled.
        return true;
    }

    /**
     * Does nothing until onState has stored an order. Each status fills the message and button
     * labels and sets action to CaApply or CaUpdate, which decides what both buttons do.
     */
    private void showCaDialog(ICAOrder.Status status) {
        if (twcaOrder == null) {
            return;
        }
        ACCInfo accInfo = ACCInfo.getInstance();
        String msg = "";
        String title = "";
        String Negative = "";
        String action = "";
        switch (status) {
            case showCaDialog:
                // The MLSCA_TW_EXPIRE text is chosen only when the CA has expired and
                // TWCAOrder.islogin is set; otherwise the MLSCA_TW_NOT_EXIT text is used, and both
                // keep action CaApply.
                if (DB_Utility.CheckCAExpire(twcaOrder.context, twcaOrder.coi.TPProdID, twcaOrder.user.getID(), twcaOrder.coi.TimeMargin) && TWCAOrder.islogin) {
                    action = "CaApply";
                    title = ACCInfo.getInstance().getMessage("CA_ORDER_RN");
                    // The first "[0]" in the text becomes the user ID, e.g. text "x [0] y" with ID
                    // A1 gives "x A1 y".
                    msg = ACCInfo.getInstance().getMessage("MLSCA_TW_EXPIRE").replaceFirst("\\[0\\]", twcaOrder.user.getID());
                    Negative = ACCInfo.getInstance().getMessage("CA_ORDER_CANCEL");

                } else {

                    action = "CaApply";
                    title = ACCInfo.getInstance().getMessage("CA_ORDER_RN");
                    msg = ACCInfo.getInstance().getMessage("MLSCA_TW_NOT_EXIT").replaceFirst("\\[0\\]", twcaOrder.user.getID());
                    Negative = ACCInfo.getInstance().getMessage("CA_ORDER_CANCEL");

                }

                break;
            case showCaUpdateDialog:

                action = "CaUpdate";
                // Here the placeholder replaced is "[1]", in the text DB_Utility returns for this
                // user.
                msg = DB_Utility.GetUpdateMsg(twcaOrder.context, twcaOrder.coi.TPProdID, twcaOrder.user.getID(), "MLSCA_TW_NEED_RENEW").replaceFirst("\\[1\\]", twcaOrder.user.getID());
                title = ACCInfo.getInstance().getMessage("TWCA_UPDATE_RN");
                Negative = ACCInfo.getInstance().getMessage("TWCA_UPDATE_PAUSE");

                break;

        }
        // onState only calls this for the two statuses above; any other status would leave action
        // empty, so the negative button would go to the password check.
        final String dialogAction = action;
        TWCAOrder.icaHelper.getAlertDialogBuilder().setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(msg)
                .setPositiveButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both actions send the same W7014 request and differ only in the action
                        // string.
                        Send7014.sendW7014(myDrateto, dialogAction);
                    }
                }).setNegativeButton(Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining an apply logs in again; declining an update continues to the password
                // dialog when the password is expired.
                if (dialogAction.equals("CaApply")) {
                    myDrateto.reLogin();
                } else {
                    if (ACCInfo.getInstance().isLoginPwdExpired()) {
                        isPasswordExpired();
                    }
                }
            }
        })
                .setCancelable(false)
                .show();

    }

    @Override
    public boolean onCAStateCallback(TPTelegramData tpTelegramData) {


        return false;
    }

    @Override
    public boolean doShowDialogMessage(UserInfo userInfo, String telegramId, CaInfo ver, CHCAOrder caOderHelper) {


        return false;
    }

    @Override
    public void onCaApplyStart(UserInfo user) {

    }

    @Override
    public void onCaApplyCancel(UserInfo user) {

    }

    @Override
    public boolean onCaApplyError(String userName, UserInfo user) {


        return false;
    }

    @Override
    public boolean showDownloadOKMessage(String msg) {
        return false;
    }

    @Override
    public boolean onCheckCaStatus(ICaCheckCaller iCaCheckCaller) {
        return false;
    }

    @Override
    public boolean onCheckCaStatus(ICaCheckCaller iCaCheckCaller, boolean b) {
        return false;
    }

    @Override
    public boolean onTwCaCheckCallBack(Object user, boolean discardP7) {
        return false;
    }

    @Override
    public boolean onCheckCaStatus(TPLoginCallback tpLoginCallback) {
        return false;
    }

    @Override
    public boolean btnLeftToLoginDialog(String msg) {

        return false;
    }

    @Override
    public void refreshView() {

    }

    @Override
    public boolean showCaApplyDialog(ITPLoginHelper itpLoginHelper, String msg, int caStatus) {

        return false;
    }

    @Override
    public boolean showUpLoadMessage(UserInfo user, String msg) {

        return false;
    }

    @Override
    public boolean onHandlerCheckCaCallback(TPTelegramData tpTelegramData, ICAOrder icaOrder) {
        return false;
    }

    @Override
    public boolean onCancel(ICAOrder.Status status) {
        return false;
    }

    @Override
    public boolean onState(ICAOrder.Status status, Object object, Bundle bundle) {
        // The object is cast for every status, so callers must always pass a TWCAOrder.
        twcaOrder = (TWCAOrder) object;
        if (status == ICAOrder.Status.showCaDialog || status == ICAOrder.Status.showCaUpdateDialog) {
            // This user ID skips the certificate dialog
            if (!twcaOrder.user.getID().trim().equals("Z000000000")) {
                if (TWCAOrder.islogin || TWCAOrder.ShowCheckDialog) {
                    TWCAOrder.islogin = false;
                    TWCAOrder.ShowCheckDialog = false;
                }
                showCaDialog(status);
                // True when the dialog is shown; a skipped user and hasCA fall through to false,
                // while noReNewMsg returns true.
                return true;
            }
        }
        else if (status == ICAOrder.Status.noReNewMsg) {
            myDrateto.reLogin();
            return true;
        } else if (status == ICAOrder.Status.hasCA) {
            if (ACCInfo.getInstance().isLoginPwdExpired()) {
                isPasswordExpired();
            }
        }
        return false;
    }

    /**
     * Bound to the main looper, so messages posted from telegram callbacks are handled on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int handlerWhat = 99;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            handlerWhat = msg.what;
            switch (handlerWhat) {
                case SHOW_ERROR_DIALOG:
                    // Shows msg.obj as a simple alert whose button only dismisses it.
                    DialogUtility.showSimpleAlertDialog(myDrateto, msg.obj.toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();

                    break;
            }
            return false;
        }
    });

}
