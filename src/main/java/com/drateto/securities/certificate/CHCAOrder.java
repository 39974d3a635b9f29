/*
 * Runs the certificate lifecycle for one user: it checks status, applies, renews and registers by
 * publishing telegram commands through the helper and reacting to their replies. Replies reach
 * callback(), are posted to a main-looper Handler, and are dispatched by funcID (CHCACHK,
 * CHCAAPPLY, CHCARENEW, CHCAREGCA) to dialogs, local database writes or listener calls. State
 * carried between steps lives in ca_info, IDFlag, pwMessage, RepeatFlag and CA_Message: one reply
 * sets it and a later dialog or reply reads it. initial() must run first, because every path uses
 * the helper, user, order info and context it sets. Key generation, apply, renew and signing are
 * passed on to CHimpl.ichcaHelper when it is present.
 */
package com.drateto.securities.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.impl.CHimpl;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts both as the receiver of telegram replies and as the order controller the rest of the app
 * drives through initial(), checkCA() and QueryCA().
 */
public class CHCAOrder implements ICACallBack, ICAOrder {
    /**
     * When set, and RepeatFlag is false, CHCACHK results go to this listener instead of to the
     * built-in dialogs; apply, renew and register outcomes also go here instead of to dialogs.
     */
    public interface ICAFlowListener {
        // error message by response
        void onErrorMessage(String funcID, String message);
        // error message by CHT server's response (code, message)
        void onErrorMessage(String funcID, String code, String message);
        // check CA success (status, result)
        void onCheckStatus(String status, String result);
        // register cert success
        void onRegisterSuccess(String message);
        // apply success
        void onApplySuccess();
        // renew success
        void onRenewSuccess();
    }

    /**
     * Parsed form of the '@'-separated setting string (pwMessage) that shapes the checkCAPW
     * dialog; parseSetting fills it, and fields stay at their Java defaults when parsing stops
     * early.
     */
    private class CheckSetting {
        int inputMode;
        /**
         * Filled from the "min,max" section, so "6,12" becomes {6, 12}; checkCAPW reads indices 0
         * and 1, so it needs at least two entries.
         */
        int[] lengthRange;
        /**
         * Mapped from the third section: "1" gives 100 and "2" gives 102; any other value makes
         * parseSetting stop.
         */
        int checkCode;
        String title;
        String message;
        String hint;
        String subHint;
    }

    /**
     * Static, so each initial() call replaces the helper for every instance of this class, and the
     * handler reads whichever helper was set last.
     */
    public static ICAHelper icaHelper;
    private Context context;
    // callback interfaces
    private OnCaOrderStatus onCaOrderStatus;
    /**
     * Public and also settable through setCAFlowListener; each reply branch checks it for null
     * before deciding between listener and dialog output.
     */
    public ICAFlowListener flowListener;
    private OnCAOrderCallback onCaOrderCallback;
    // data
    public CaInfo ca_info;
    public CAOrderInfo coi;
    public UserInfo user;
    private ACCInfo accInfo;
    /**
     * Copied from CHT_NEED_ID by each CHCACHK reply; "Y" adds an ID field to checkCAPW and
     * switches its validation. checkCAPW calls equals on it, so a CHCACHK reply must arrive before
     * that dialog opens.
     */
    public String IDFlag;
    /**
     * Copied from CHT_CA_PARAM; when non-empty, apply and renew first open the checkCAPW dialog
     * built from it, and when empty they proceed with an empty password.
     */
    public String pwMessage;
    private TPLoginAction tpLoginAction;
    // flag
    public String CA_Message = "";
    /**
     * When true, a CHCACHK code 100 takes the login-time dialogs; the handler resets it to false
     * as soon as that branch runs.
     */
    public boolean islogin = false;
    /**
     * Set by a CHCACHK code -10 so the follow-up query takes the dialog path even with a
     * flowListener set; cleared once a checkCAPW entry passes validation.
     */
    public boolean RepeatFlag = false;
    // checkCAPW modes
    public final static String STR_CAAPPLY ="CAApply";
    public final static String STR_CAUPDATE ="CAUpdate";
    // handles telegram callbacks on the main thread
    private Handler callbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The object posted by callback() is cast directly, so every callback payload must be
            // a TPTelegramData.
            final TPTelegramData data = (TPTelegramData) msg.obj;
            icaHelper.stopProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("TPTelegramData", data);
            // The status observer sees each reply first, after the progress dialog has stopped; if
            // it returns true, all built-in handling below is skipped.
            if (notifyStatus(Status.onCaTelegramCallback, CHCAOrder.this, bundle)) {
                return true;
            }

            // Only when both codes are zero was the telegram delivered; any other combination
            // falls through to the failure branch at the end.
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                // Check CA
                //CHCACHK return code : 100:尚未申請 101:尚可用 102:憑證過期更新 103:憑證可開通 200:參數錯誤
                if (data.funcID.equals("CHCACHK")) {
                    Logger.debug("CHCACHK return code: " + data.CHT_CODE);
                    // These reply fields are stored before any branch runs, so later dialogs and
                    // retries (checkCAPW reads IDFlag and pwMessage) see this reply's values.
                    ca_info.ca_cn = data.CHT_CA_MSG;
                    ca_info.pid = coi.TPProdID;
                    ca_info.uid = user.getID();
                    IDFlag = data.CHT_NEED_ID;
                    pwMessage = data.CHT_CA_PARAM;

                    // The dialog-driven path: it is used when no listener is set, or during a
                    // repeat after a -10 reply.
                    if (flowListener == null || RepeatFlag) {
                        if (data.CHT_CODE.equals("100")) {  //尚未申請
                            if (notifyStatus(Status.showCaDialog, CHCAOrder.this)) return true;
                            if (islogin) {
                                setLogin(false);
                                // At login, a stored certificate of type TWCA under product KTDS
                                // or FSC leads to a notice dialog whose OK button goes straight
                                // into apply; other cases offer an apply or cancel choice.
                                CaInfo oldInfo = getFSCADB(CHCAOrder.this.user);
                                if ((accInfo.getTPProdID().equals("KTDS") || accInfo.getTPProdID().equals("FSC")) && oldInfo.ca_type.equals("TWCA")) {
                                    AlertDialog.Builder myalertDialogBuilder = icaHelper.getAlertDialogBuilder();
                                    myalertDialogBuilder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                            .setMessage(accInfo.getMessage("NEW_CA_DETECT_MSG"))
                                            .setPositiveButton(accInfo.getMessage("NEW_CA_DETECT_OK"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (pwMessage != null && !pwMessage.equals("")) {
                                                        checkCAPW(pwMessage, STR_CAAPPLY);
                                                    } else {
                                                        CaApply(user.getID(), "");
                                                    }
                                                }
                                            }).show();
                                } else {
                                    // If the context is a TPLoginAction it may show its own dialog
                                    // and take over; the text is CHT_SHOW_MSG unless that is null
                                    // or empty, in which case CA_TW_NOT_EXIT is used.
                                    if (context instanceof TPLoginAction && ((TPLoginAction) context).doShowDialogMessage(user,
                                            (data.CHT_SHOW_MSG != null && !data.CHT_SHOW_MSG.equals(""))
                                                ? data.CHT_SHOW_MSG : accInfo.getMessage("CA_TW_NOT_EXIT"),
                                                ca_info, CHCAOrder.this)) {
                                        return true;
                                    }
                                    AlertDialog.Builder myalertDialogBuilder = icaHelper.getAlertDialogBuilder();
                                    myalertDialogBuilder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                            .setMessage((data.CHT_SHOW_MSG != null && !data.CHT_SHOW_MSG.equals(""))
                                                ? data.CHT_SHOW_MSG : accInfo.getMessage("CA_TW_NOT_EXIT"))
                                            .setPositiveButton(accInfo.getMessage("CHTCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Same choice as the non-login path: the password
                                                    // dialog when pwMessage is set, otherwise a direct
                                                    // apply.
                                                    ApplyRightNow();
                                                }
                                            }).setNegativeButton(accInfo.getMessage("CHTCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_ORDER_CANCEL_MSG"));
                                                }
                                            }).show();
                                }
                            } else {
                                // Outside login, apply starts without asking. ca_status becomes
                                // ORDER_CA right after, because CaApply only starts a thread and
                                // checkCAPW only shows a dialog, so neither waits for completion.
                                if (pwMessage != null && !pwMessage.equals("")) {
                                    checkCAPW(pwMessage, STR_CAAPPLY);
                                } else {
                                    CaApply(user.getID(), "");
                                }
                                ca_info.ca_status = "ORDER_CA";
                            }
                        } else if (data.CHT_CODE.equals("101")) {   //尚可用
                        } else if (data.CHT_CODE.equals("102")) {   //憑證過期更新
                            // The renewal text is added to the bundle so a showCaUpdateDialog
                            // observer can show it itself.
                            bundle.putString("CHT_RENEW_MSG", data.CHT_RENEW_MSG);
                            if (notifyStatus(Status.showCaUpdateDialog, CHCAOrder.this, bundle)) return true;
                            ca_info.ca_status = "UPDATE_CA";
                            // The stored CN, when present, replaces the one just copied from the
                            // reply, so the renewal uses the certificate already on the device.
                            String oldcn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
                            if (oldcn != null && !oldcn.equals("")) {
                                ca_info.ca_cn = oldcn;
                            }
                            // The reply's renewal text is preferred and the stored update message
                            // is the fallback; if both are empty no dialog appears, though
                            // ca_status has already become UPDATE_CA.
                            String dialogmsg = "";
                            if(data.CHT_RENEW_MSG != null && !data.CHT_RENEW_MSG.equals("")) {
                                dialogmsg = data.CHT_RENEW_MSG;
                            }
                            else {
                                dialogmsg = FS_DB_Utility.GetUpdateMsg(context, coi.TPProdID, user.getID());
                            }
                            if (!dialogmsg.equals("")) {
                                AlertDialog.Builder myalertDialogBuilder = icaHelper.getAlertDialogBuilder();
                                myalertDialogBuilder.setTitle(accInfo.getMessage("CHTCA_UPDATE_TITLE"))
                                        .setMessage(dialogmsg)
                                        .setPositiveButton(accInfo.getMessage("CHTCA_RENEW_OK"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Picks the renewal password source: the login
                                                // password when isTWCA_GENKEY_LOGINPW, the
                                                // certificate password when the input mode is 3,
                                                // otherwise the setting-driven dialog or a direct
                                                // renewal with an empty password.
                                                if(accInfo.isTWCA_GENKEY_LOGINPW()) {
                                                    CheckCAPW_UPDATE("LOGINPW");
                                                } else if(accInfo.getCA_GENKEY_INPUT_MODE() == 3) {
                                                    CheckCAPW_UPDATE("CAPW");
                                                } else {
                                                    if (pwMessage != null && !pwMessage.equals(""))
                                                        checkCAPW(pwMessage, STR_CAUPDATE);
                                                    else
                                                        caUpdate(user.getID(), "");
                                                }
                                            }
                                        })
                                        .setNegativeButton(accInfo.getMessage("CHTCA_RENEW_CANCEL"), new DialogInterface.OnClickListener() {
                                            // Stores "1" under the key productID_userID_CAUPDATE;
                                            // for product P and user U the key is "P_U_CAUPDATE".
                                            public void onClick(DialogInterface dialog, int which) {
                                                //記錄使用者已取消更新
                                                DB_Utility.setPreference(context, coi.TPProdID + "_" + user.getID() + "_CAUPDATE", IOUtility.readBytes("1"));
                                                icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_UPDATE_CANCEL_MSG"));
                                                dialog.dismiss();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        } else if (data.CHT_CODE.equals("103")) {   //憑證可開通
                            // The certificate data comes from the reply, and the fixed password is
                            // both stored in ca_info and passed to GenKey so the two match.
                            ca_info.ca_cert = data.CHT_CA_DATA;
                            ca_info.ca_passwd = "1234";
                            if (GenKey(ca_info.ca_cert, "1234")) {
                                // Status becomes REG DONE and is saved, and CACODE is refreshed,
                                // only when key generation succeeds and the stored CSR is deleted;
                                // otherwise ca_info is left as it was.
                                if (FS_DB_Utility.DelCSR(context, ca_info.pid, ca_info.uid)) {
                                    ca_info.ca_csr = "";
                                    ca_info.ca_status = "REG DONE";
                                    saveCA(ca_info);
                                    String CACODE = DB_Utility.getCertSerial(context, coi.TPProdID, coi.TPUnique);
                                    user.setCACODE(CACODE);
                                }
                            }
                        } else if (data.CHT_CODE.equals("104")) {
                            // Code 104 only records OPEN_CA in memory; no dialog or save follows.
                            ca_info.ca_status = "OPEN_CA";
                        } else if (data.CHT_CODE.equals("200")) {   //參數錯誤
                            // Code 200 shows the reply message after a fixed parameter-error
                            // label.
                            icaHelper.showDialogMessage("參數錯誤 : " + data.CHT_CA_MSG);
                        } else if (data.CHT_CODE.equals("-1")) {

                        } else if (data.CHT_CODE.equals("-10")) {
                            // Setting RepeatFlag before the re-query makes that query's reply come
                            // back through this dialog path even if a flowListener is set.
                            RepeatFlag = true;
                            AlertDialog.Builder myalertDialogBuilder = icaHelper.getAlertDialogBuilder();
                            myalertDialogBuilder.setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                    .setMessage(accInfo.getMessage("(" + data.CHT_CODE + ")" + data.CHT_CA_MSG))
                                    .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Pressing OK re-runs the whole status check, which
                                                // publishes a new CHCACHK.
                                                QueryCA();
                                            }
                                    }).show();
                        } else {
                            // Any code not listed above is shown as "(code)message"; for example
                            // code 300 with message M shows "(300)M". Code -1 falls into the empty
                            // branch above and shows nothing.
                            icaHelper.showDialogMessage("(" + data.CHT_CODE + ")" + data.CHT_CA_MSG);
                        }
                    } else {   // received flowListener
                        // Listener path: codes 100 to 104 are forwarded as a status with
                        // CHT_SIMPLE_STATUS, any other code as an error tagged CHCACHK. No dialogs
                        // open here, and only the fields stored above change.
                        if (data.CHT_CODE.equals("100")) {  //尚未申請
                            flowListener.onCheckStatus(data.CHT_CODE, data.CHT_SIMPLE_STATUS);
                        } else if (data.CHT_CODE.equals("101")) {  //尚可用
                            flowListener.onCheckStatus(data.CHT_CODE, data.CHT_SIMPLE_STATUS);
                        } else if (data.CHT_CODE.equals("102")) {  //憑證過期更新
                            flowListener.onCheckStatus(data.CHT_CODE, data.CHT_SIMPLE_STATUS);
                        } else if (data.CHT_CODE.equals("103")) {   //憑證可開通
                            flowListener.onCheckStatus(data.CHT_CODE, data.CHT_SIMPLE_STATUS);
                        } else if (data.CHT_CODE.equals("104")) {
                            flowListener.onCheckStatus(data.CHT_CODE, data.CHT_SIMPLE_STATUS);
                        } else {
                            flowListener.onErrorMessage("CHCACHK", data.CHT_CODE, data.CHT_SIMPLE_STATUS);
                        }
                    }
                } else if (data.funcID.equals("CHCAREGCA")) {
                    // A CHT_CA_MSG longer than one character is treated as an error; an empty or
                    // one-character message counts as a successful registration.
                    if (data.CHT_CA_MSG.length() > 1) {
                        if (flowListener != null) {
                            flowListener.onErrorMessage("CHCAREGCA", data.CHT_CA_MSG);
                        } else {
                            icaHelper.showDialogMessage(data.CHT_CA_MSG);
                        }
                    } else {
                        // The status is set in memory first but saved only when the stored CSR is
                        // deleted, and CACODE is refreshed only then.
                        ca_info.ca_status = "REG DONE";
                        if (FS_DB_Utility.DelCSR(context, ca_info.pid, ca_info.uid)) {
                            ca_info.ca_csr = "";
                            ca_info.ca_status = "REG DONE";
                            saveCA(ca_info);
                            String CACODE = DB_Utility.getCertSerial(context, coi.TPProdID, coi.TPUnique);
                            user.setCACODE(CACODE);
                        }

                        // The success dialog is shown even when a listener is set, and the
                        // listener and refreshView callbacks follow it.
                        icaHelper.showDialogMessage(CA_Message);
                        if (flowListener != null) {
                            flowListener.onRegisterSuccess(CA_Message);
                        }
                        if (onCaOrderCallback != null) {
                            onCaOrderCallback.refreshView();
                        }
                    }
                } else if (data.funcID.equals("CHCAAPPLY")) {
                    // 申請憑證
                    Logger.debug("CHCAAPPLY return code: " + data.CHT_CODE);
                    // "0" means success and CHT_CA_MSG holds the certificate data. When GenKey
                    // succeeds, CAReg publishes CHCAREGCA, whose reply the branch above handles,
                    // and the user's CATYPE becomes CHCA. onApplySuccess and refreshView are
                    // called whether or not GenKey succeeded.
                    if (data.CHT_CODE.equals("0")) {
                        ca_info.ca_cert = data.CHT_CA_MSG;
                        if (GenKey(ca_info.ca_cert, ca_info.ca_passwd)) {
                            CAReg();
                            user.setCATYPE("CHCA");
                        }
                        if (flowListener != null) {
                            flowListener.onApplySuccess();
                        }
                        if (onCaOrderCallback != null) {
                            onCaOrderCallback.refreshView();
                        }
                    } else if(data.CHT_CODE.equals("-10")) {
                        // For -10 the caApplyFailed observer may take over; otherwise the error is
                        // shown or forwarded and the apply flow restarts through the password
                        // dialog or a direct apply.
                        if (!notifyStatus(Status.caApplyFailed, data.CHT_CA_MSG)) {
                            if (flowListener != null) {
                                flowListener.onErrorMessage("CHCAAPPLY", data.CHT_CA_MSG);
                            } else {
                                icaHelper.showDialogMessage(data.CHT_CA_MSG);
                            }
                            if (pwMessage != null && !pwMessage.equals("")) {
                                checkCAPW(pwMessage, STR_CAAPPLY);
                            } else {
                                CaApply(user.getID(), "");
                            }
                        }
                    } else {
                        // Any other code ends the apply flow with an error, sent either to the
                        // listener or through onCaProcessFailed.
                        if (flowListener != null) {
                            flowListener.onErrorMessage("CHCAAPPLY", data.CHT_CA_MSG);
                        } else {
                            onCaProcessFailed(Status.caApplyFailed, data.CHT_CA_MSG);
                        }
                    }
                } else if (data.funcID.equals("CHCARENEW")) {
                    Logger.debug("CHCARENEW return code: " + data.CHT_CODE);
                    // Mirrors the apply success branch. The try block makes an exception from
                    // GenKey, CAReg or the callbacks report a fixed renewal-failed message instead
                    // of escaping the handler.
                    if (data.CHT_CODE.equals("0")) {
                        try {
                            ca_info.ca_cert = data.CHT_CA_MSG;
                            if (GenKey(ca_info.ca_cert, ca_info.ca_passwd)) {
                                CAReg();
                                user.setCATYPE("CHCA");
                            }
                            if (flowListener != null) {
                                flowListener.onRenewSuccess();
                            }
                            if (onCaOrderCallback != null) {
                                onCaOrderCallback.refreshView();
                            }
                        } catch (Exception e) {
                            if (flowListener != null) {
                                flowListener.onErrorMessage("CHCARENEW", "憑證展期失敗,請重新確認憑證狀態!");
                            } else {
                                onCaProcessFailed(Status.caReNewFailed, "憑證展期失敗,請重新確認憑證狀態!");
                            }
                        }
                    } else if(data.CHT_CODE.equals("-10")) {
                        // Unlike apply's -10 branch, no status observer is consulted here: the
                        // error is always reported, then renewal restarts.
                        if (flowListener != null) {
                            flowListener.onErrorMessage("CHCARENEW", data.CHT_CA_MSG);
                        } else {
                            onCaProcessFailed(Status.caReNewFailed, data.CHT_CA_MSG);
                        }
                        if (pwMessage != null && !pwMessage.equals("")) {
                            checkCAPW(pwMessage, STR_CAUPDATE);
                        } else {
                            caUpdate(user.getID(), "");
                        }
                    } else {
                        if (flowListener != null) {
                            flowListener.onErrorMessage("CHCARENEW", data.CHT_CA_MSG);
                        } else {
                            onCaProcessFailed(Status.caReNewFailed, data.CHT_CA_MSG);
                        }
                    }
                }
            } else {
                // telegram response failed
                if (flowListener != null) {
                    // Forwards the telegram's own message with its funcID, or reports it as
                    // caGetFailed when no listener is set.
                    flowListener.onErrorMessage(data.funcID, data.message);
                } else {
                    onCaProcessFailed(Status.caGetFailed, data.message);
                }
            }

            // Returning true marks every message as handled, whichever branch ran.
            return true;
        }
    });

    /**
     * Leaves every field null, so initial() must be called before any other method.
     */
    public CHCAOrder() {

    }

    public CHCAOrder(ICAHelper ich, UserInfo userInfo, CAOrderInfo caOrderInfo) {
        initial(ich, userInfo, caOrderInfo);
    }

    /**
     * Hold the date picked in listen_date; the month is zero-based, as updateDisplay shows by
     * adding one to it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * @brief 取得有效日期之日曆
     *
     */
    public View.OnClickListener listen_date = new View.OnClickListener() {
        // Opens the picker at year 1980, month index 0, day 1; the chosen date is stored and
        // written to the first input field.
        public void onClick(View v) {
            final Calendar ca = Calendar.getInstance();
            ca.add(Calendar.DATE, -1);
            DratetoCustomDatePickerDialog dialog;
            dialog = new DratetoCustomDatePickerDialog(icaHelper.getMyActivity(), new DratetoCustomDatePickerDialog.OnDateSetListener() {
                public void onDateSet(CustomDatePicker arg0, int year, int month, int day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    updateDisplay();
                }
            }, 1980, 0, 1);
            dialog.show();
        }
    };

    /**
     * @fn updateDisplay
     * @brief write the selected date to the first input
     *
     */
    private void updateDisplay() {
        // Builds yyyyMMdd with zero padding; year 1985, month index 2 and day 7 give "19850307".
        final String date = new StringBuilder()
                .append(mYear)
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append(mDay < 10 ? "0" + mDay : mDay ).toString();
        // Writes into the first field of input, which checkCAPW must have filled before the picker
        // opens.
        input.get(0).setText(date);
    }
    /**
     * @brief CA Order 功能
     */
    @Override
    public ICAOrder initial(ICAHelper ich, UserInfo userInfo, CAOrderInfo caOrderInfo) {
        // Replaces the static helper shared by all instances, then stores the user and order info
        // that init() needs.
        icaHelper = ich;
        user = userInfo;
        coi = caOrderInfo;
        // The helper's activity becomes the context used for database calls and for the
        // TPLoginAction checks.
        context = ich.getMyActivity();
        // init() reads coi and user, so it must run after they are assigned.
        init();
        return this;
    }
    public void init() {
        accInfo = ACCInfo.getInstance();
        // Starts each order with a fresh CaInfo for this product and user, of type CHCA.
        ca_info = CaInfo.createInstance(context, coi.TPProdID, user.getID(), "CHCA");
        // When an old serial is stored, the old data is copied to the new database; if that fails
        // a dialog is shown, but init continues.
        if (!FS_DB_Utility.getOldSerial(context, coi.TPProdID, user.getID()).equals("")) {
            if (!FS_DB_Utility.OldDataToNewDB(context, coi.TPProdID, user.getID())) {
                icaHelper.showDialogMessage("Save old data to DB Error");
            }
        }
        // Sets the shared ACCInfo flag from the stored status, so it reflects only the most
        // recently initialised user.
        if (FS_DB_Utility.getSTATUS(context, coi.TPProdID, user.getID()).equals("Old CA")) {
            accInfo.setOldGCCA(true);
        } else {
            accInfo.setOldGCCA(false);
        }
    }

    public boolean saveCA(CaInfo info) {
        return FS_DB_Utility.saveFSCA(context, info);
    }

    /**
     * Asks the helper to fill ca_info for the given ids; returns false when no helper is
     * installed.
     */
    public boolean GetCaInfo(String pid, String uid) {
        ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
        if (ichcaHelper != null) {
            return ichcaHelper.GetCaInfo(pid, uid, ca_info);
        }

        return false;
    }
    @Override
    public void sendMessage(Message msg) {
    }

    @Override
    public void callback(Object data) {
        // Posts the reply to the main-looper handler, so dialogs and state updates run on the UI
        // thread whatever thread delivered it.
        callbackHandler.sendMessage(callbackHandler.obtainMessage(0, data));
    }

    /**
     * On a timeout the observer is told and the failure path also runs; the observer's return
     * value is not checked here, so onFailed or a dialog follows either way.
     */
    @Override
    public void callbackTimeout(String funcID, String orgTelegram) {
        icaHelper.stopProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("command", orgTelegram);
        notifyStatus(Status.telegramCallbackFailed, CHCAOrder.this, bundle);
        onCaProcessFailed(Status.telegramCallbackFailed, orgTelegram);
    }

   @Override
    public void onPublishCommandFail(String funcID, String orgTelegram, int errorCode, boolean isTimeout) {

    }

    private boolean notifyStatus(Status callbackStatus) {
        return notifyStatus(callbackStatus, this, null);
    }

    private boolean notifyStatus(Status callbackStatus, Object callback) {
        return notifyStatus(callbackStatus, callback, null);
    }

    /**
     * Returns true only when an observer is set and reports that it handled the status; with no
     * observer, every caller falls back to its default handling.
     */
    private boolean notifyStatus(Status callbackStatus, Object callback, Bundle bundle) {
        if (onCaOrderStatus != null) {
            return onCaOrderStatus.onState(callbackStatus, callback, bundle);
        }
        return false;
    }

    /**
     * Offers the failure to the onFailed callback first and shows the message as a dialog only
     * when it was not handled; the return value tells whether the callback took it.
     */
    private boolean onCaProcessFailed(Status callbackStatus, String message) {
        boolean isHandled = false;
        if (onCaOrderCallback != null) {
            isHandled = onCaOrderCallback.onFailed(callbackStatus, message);
        }
        if (!isHandled) {
            icaHelper.showDialogMessage(message);
        }

        return isHandled;
    }

    /**
     * check CA status for the device
     */
    @Override
    public boolean checkCA() {
        // The query is asynchronous, so true only means it was started; the result arrives through
        // the handler.
        QueryCA();
        return true;
    }

    /**
     * Signals startCaCheck (its return is ignored), then publishes CHCACHK with device fields from
     * coi and the user's key; the reply returns through the callback given.
     */
    private void check_CAstate(ICACallBack cb, String uid, String cn, String serial, String oldCsr, String expireddate) {
        notifyStatus(Status.startCaCheck);

        icaHelper.publishTPCommand(cb, TPTelegram.CHCACHK(coi.SN, coi.PhoneIMEI, coi.PhoneModel, coi.TimeMargin, uid, user.getKEY(), oldCsr, serial, cn, expireddate));
    }
    /**
     * Passes key generation to the helper; returns false when no helper is installed, so callers
     * skip registration and saving.
     */
    private boolean GenKey(String data, String ca_pass) {
        ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
        if (ichcaHelper != null) {
            return ichcaHelper.GenKey(this, data, ca_pass, ca_info, icaHelper);
        }
        return false;
    }
    /**
     * @brief get FSCA data
     *
     * @param data :user data
     * @return :CAInfo data
     */
    public CaInfo getFSCADB(UserInfo data){
        // Builds a fresh CaInfo and fills each field from stored data for this product and user
        // ID; it makes no network call and leaves ca_info unchanged.
        final CaInfo ci = CaInfo.createInstance(context, coi.TPProdID, data.getID(), "CHCA");
        ci.ca_cn = FS_DB_Utility.getCN(context, coi.TPProdID, data.getID());
        ci.ca_passwd = FS_DB_Utility.getPassword(context, coi.TPProdID, data.getID());
        ci.ca_expiration_date = FS_DB_Utility.getExpirationDate(context, coi.TPProdID, data.getID());
        ci.ca_serial = FS_DB_Utility.getSerial(context, coi.TPProdID, data.getID());
        ci.ca_private_key = FS_DB_Utility.getPrivateKey(context, coi.TPProdID, data.getID());
        ci.ca_csr = FS_DB_Utility.getCSR(context, coi.TPProdID, data.getID());
        ci.ca_cert = FS_DB_Utility.getFSCert(context, coi.TPProdID, data.getID());
        ci.ca_rsa_key = FS_DB_Utility.getRSAKey(context, coi.TPProdID, data.getID());
        ci.ca_pfx = FS_DB_Utility.getPFX(context, coi.TPProdID, data.getID());
        ci.ca_type = FS_DB_Utility.getCATYPE(context, coi.TPProdID, data.getID());
        ci.ca_status = FS_DB_Utility.getSTATUS(context, coi.TPProdID, data.getID());
        return ci;
    }

    /**
     * The only setter of islogin, which the next CHCACHK code 100 reads and then clears.
     */
    public void setLogin(boolean islogin) {
        this.islogin = islogin;
    }

    public void setCAFlowListener(ICAFlowListener listener) {
        this.flowListener = listener;
    }

    @Override
    public ICAOrder setTpLoginAction(TPLoginAction tpLoginAction) {
        this.tpLoginAction = tpLoginAction;
        return this;
    }
    @Override
    public ICAOrder setIsLoginState(boolean isLogin){
        // Returns this without changing islogin; only setLogin changes it.
        return this;
    }
    @Override
    public ICAOrder setInitialState(int tryid) {
        return this;
    }
    @Override
    public void setCaInfo(TextView cainfo) {
    }
    @Override
    public CAType getCAType() {
        // Identifies this implementation as the CHTCA type to callers holding an ICAOrder.
        return CAType.CHTCA;
    }
    @Override
    public void showWindow(String username) {
        // Not supported here; calling it always throws.
        throw new UnsupportedOperationException("CHCAOrder does not implements showWindow method.");
    }

    @Override
    public ICAOrder setCaOrderStatus(OnCaOrderStatus orderStatus) {
        onCaOrderStatus = orderStatus;
        return this;
    }

    @Override
    public ICAOrder setCAOrderCallback(OnCAOrderCallback callback) {
        onCaOrderCallback = callback;
        return this;
    }

    @Override
    public void start(int stage) {
        // Not supported here; calling it always throws.
        throw new UnsupportedOperationException("CHCAOrder does not implements start method.");
    }

    @Override
    public boolean checkCA(String cert) {
        // Runs the same status query as checkCA().
        QueryCA();
        return true;
    }

    @Override
    public void getDialogView(String fileContent, Button[] button, boolean[] isContainCA){}


    @Override
    public void setButtonControll(Button[] button, boolean[] sure){}
    @Override
    public void setOnStateChangeListener(OnStateChangeListener listener){}

    /**
     * @brief call ichcaHelper's CHTsignIn function
     *
     * @param context :Context
     * @param APP_ID :app id
     * @param UID :user id
     * @param s_data :sign data
     * @return :signIn result
     */
    public static String CHTsignIn(Context context, String APP_ID, String UID, String s_data) {
        // Reads the stored PFX bytes as a string and the stored password, then has the helper sign
        // s_data; returns null when no helper is installed and logs that only in debug mode.
        byte[] buf = FS_DB_Utility.getPFX(context, APP_ID, UID);
        String cert = IOUtility.readString(buf);
        String pass = FS_DB_Utility.getPassword(context, APP_ID, UID);
        ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
        if (ichcaHelper != null) {
            return ichcaHelper.CHTsignIn(cert, pass, s_data);
        }
        if (com.drateto.finance.sqlite.util.Logger.getDebug()) Log.e("CHT-HiSecureJava", "not implement");
        return null;
    }

    /**
     * @brief call ichcaHelper's CHTsignInP7 function
     *
     * @param context :Context
     * @param APP_ID :app id
     * @param UID :user id
     * @param s_data :sign data
     * @return :signIn result
     */
    public static String CHTsignInP7(Context context, String APP_ID, String UID, String s_data) {
        // Same inputs as CHTsignIn, but calls the helper's P7 signing, which also receives the
        // context.
        byte[] buf = FS_DB_Utility.getPFX(context, APP_ID, UID);
        String cert = IOUtility.readString(buf);
        String pass = FS_DB_Utility.getPassword(context, APP_ID, UID);
        ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
        if (ichcaHelper != null) {
            return ichcaHelper.CHTsignInP7(context, cert, pass, s_data);
        }
        if (com.drateto.finance.sqlite.util.Logger.getDebug()) Log.e("CHT-HiSecureJava", "not implement");
        return null;
    }

    public static String getCHCAStartDate(Context context, String APP_ID, String UID) {
        // Reads the stored PFX and password and asks the helper for the certificate start date;
        // returns null, without logging, when no helper is installed.
        String cert = IOUtility.readString(FS_DB_Utility.getPFX(context, APP_ID, UID));
        String pass = FS_DB_Utility.getPassword(context, APP_ID, UID);
        ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
        if (ichcaHelper != null) {
            return ichcaHelper.getCHCAStartDate(cert, pass);
        }

        return null;
    }

    public static String fixCHCA(Context context, CaInfo ci) {
        // Uses the ids inside ci to load the stored PFX and passes it to the helper with ci;
        // returns null when no helper is installed.
        String cert = IOUtility.readString(FS_DB_Utility.getPFX(context, ci.pid, ci.uid));

        ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
        if (ichcaHelper != null) {
            return ichcaHelper.fixCHCA(context, ci, cert);
        }
        if (com.drateto.finance.sqlite.util.Logger.getDebug()) Log.e("CHT-HiSecureJava", "not implement");
        return null;
    }

    /**
     * Rebuilt by each checkCAPW call in a fixed order: main box, then the second box in input mode
     * 2, then the ID box last when IDFlag is "Y". Validation and updateDisplay depend on that
     * order.
     */
    public List<EditText> input;
    /**
     * @brief 取得CA確認輸入對話窗
     * @param args :CHT CA Check的設定檔
     * @param mode :STR_CAAPPLY 申請憑證 / STR_CAUPDATE 憑證展期
     *
     */
    public void checkCAPW(String args, String mode)
    {
        // Index of the main box, the one that gets the date picker when a birthday is asked for.
        final int index = 0;
        LayoutInflater factory;
        View myview;
        EditText tempEdit = null;

        factory = (LayoutInflater) icaHelper.getMyActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on each call, so each retry shows a fresh dialog with empty
        // fields.
        myview = factory.inflate(R.layout.dialog_chcachk_pw, null, false);

        /**
         * 這裡args代表CHT CA Check的設定檔, 每個index間皆用"@"做分隔符號
         * index 0: Input mode, 0: 明碼輸入 / 其他: 密碼輸入 / 2: 雙欄位輸入框
         * index 1: Input length, 最小長度,最大長度
         * index 2: Check code
         * index 3: Dialog設定
         *
         * Dialog設定值, 格式為 : Title | 輸入框上方訊息 | 輸入框hint | 第二欄輸入框hint
         * 第二欄輸入框hint 只在雙欄位輸入框模式有用
         */
        CheckSetting setting = parseSetting(args);

        ((TextView) myview.findViewById(R.id.content)).setText(setting.message);
        ((EditText) myview.findViewById(R.id.main_check_box)).setHint(setting.hint);
        // Replacing the list drops fields from a previous dialog, so validation only sees the
        // boxes in this view.
        this.input =new ArrayList<EditText>();
        this.input.add((EditText) myview.findViewById(R.id.main_check_box));

        // 需要輸入生日時, 以日期選擇對話窗輸入
        if (args.contains("生日") || args.contains("年月日")) {
            // When the setting text mentions a birthday or a date, tapping the main box opens the
            // date picker and the picked date fills the box.
            final EditText et = this.input.get(index);
            et.setOnClickListener(this.listen_date);
            et.setRawInputType(1);
            et.setTextIsSelectable(true);
        }

        //雙欄位輸入框模式
        if (setting.inputMode == 2) {
            ((EditText) myview.findViewById(R.id.sub_check_box)).setHint(setting.subHint);
            // The second box is added only in input mode 2, where inputTextValidate requires it to
            // equal the first.
            this.input.add((EditText) myview.findViewById(R.id.sub_check_box));
        } else {    // 非雙欄位輸入框模式都把sub block隱藏
            myview.findViewById(R.id.sub_check_block).setVisibility(View.GONE);
        }

        // The ID box is added last when IDFlag is "Y", so the OK handler finds it at input.size()
        // - 1.
        if (!IDFlag.equals("Y")) { // 不需要輸入身分證字號時隱藏
            myview.findViewById(R.id.sub_check_id).setVisibility(View.GONE);
        } else {
            tempEdit = (EditText) myview.findViewById(R.id.sub_checkid_box);
            this.input.add(tempEdit);
        }

        // The ID box is set to upper-case text; the other boxes are masked when inputMode is not 0
        // and left visible when it is 0.
        for (EditText e : this.input) {
            if ((tempEdit != null) && (e == tempEdit)) {
                e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            } else {
                if (setting.inputMode != 0) {
                    e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        }

        // The raw setting string is kept so each retry reparses the same string and rebuilds the
        // same dialog.
        final String settingText = args;
        // A TPLoginAction context may show its own dialog using the setting's title; in that case
        // this dialog is not built.
        if (context instanceof TPLoginAction) {
            if (((TPLoginAction) context).doShowDialogMessage(user, setting.title, ca_info, CHCAOrder.this)) {
                return;
            }
        }

        // Not cancelable, so the user has to choose OK or Cancel and each choice reaches its
        // handler.
        icaHelper.getAlertDialogBuilder()
                .setTitle(setting.title)
                .setView(myview).setCancelable(false).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without an ID field: when validation passes, RepeatFlag is cleared and
                        // apply or renew runs with the user's ID and the first box's text.
                        if (!IDFlag.equals("Y")) {
                            if (inputTextValidate(setting.lengthRange[0], setting.lengthRange[1])) {
                                RepeatFlag = false;
                                if (STR_CAAPPLY == mode) {
                                    CaApply(user.getID(), input.get(0).getText().toString());
                                } else {
                                    caUpdate(user.getID(), input.get(0).getText().toString());
                                }
                            } else {
                                // Picks one failure message: an empty required box gives
                                // CHTCA_PW_EMPTY, mismatched boxes in mode 2 give a toast, and
                                // otherwise a length toast with the range, for example "(6 ~ 12)".
                                // The dialog then reopens.
                                if (input.get(0).getText().toString().equals("") || (setting.inputMode == 2 && input.get(1).getText().toString().equals(""))) {
                                    icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_PW_EMPTY"));
                                } else if (setting.inputMode == 2 && !input.get(0).getText().toString().equals(input.get(1).getText().toString())) {
                                    Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_PW_UNMATCH"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_LENGTH_UNMATCH") + "(" + setting.lengthRange[0] + " ~ " + setting.lengthRange[1] + ")", Toast.LENGTH_SHORT).show();
                                }
                                checkCAPW(settingText, mode);
                            }
                        } else {
                            // With an ID field, the upper-cased entry must equal the user's ID, so
                            // "a1" matches "A1". After a length check, apply or renew gets the ID
                            // box text as typed.
                            if (input.get(input.size() - 1).getText().toString().toUpperCase().equals(user.getID())) {
                                if (!inputTextValidate(setting.lengthRange[0], setting.lengthRange[1])) {
                                    checkCAPW(settingText, mode);
                                    Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_LENGTH_UNMATCH") + "(" + setting.lengthRange[0] + " ~ " + setting.lengthRange[1] + ")", Toast.LENGTH_SHORT).show();
                                } else {
                                    RepeatFlag = false;
                                    if (STR_CAAPPLY == mode) {
                                        CaApply(input.get(input.size()-1).getText().toString(),input.get(0).getText().toString());
                                    } else {
                                        caUpdate(input.get(input.size()-1).getText().toString(),input.get(0).getText().toString());
                                    }
                                }

                            } else {
                                // A wrong ID reopens the dialog and shows a data-mismatch toast.
                                checkCAPW(settingText, mode);
                                Toast.makeText(icaHelper.getMyActivity(), accInfo.getMessage("CHTCA_DATA_UNMATCH"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    // A cancelCaApply observer may handle Cancel; otherwise the progress dialog
                    // stops and this dialog closes.
                    public void onClick(DialogInterface dialog, int which) {
                        // 未被處理時關閉視窗
                        if (!notifyStatus(Status.cancelCaApply)) {
                            icaHelper.stopProgressDialog();
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * @brief 檢查每個密碼輸入框的長度(身分證字號欄除外); 兩個密碼輸入框時需內容相同
     */
    private boolean inputTextValidate(int min, int max) {
        // Each password box, but not the ID box, must have a length within [min, max], and any box
        // outside gives false at once; with two boxes they must also match. With min 6 and max 12,
        // "abc123" twice gives true and "abc123" with "abc124" gives false. An empty or null list
        // gives false.
        boolean result = false;
        if (input != null && input.size() > 0) {
            boolean lengthValid = false;
            // The ID box is excluded from the count because it is always last in input.
            int count = IDFlag.equals("Y") ? input.size() - 1 : input.size();
            for (EditText e : input.subList(0, count)) {
                if (e.getText().length() >= min && e.getText().length() <= max) {
                    lengthValid = true;
                    continue;
                }
                return false;
            }
            if (count == 2) {
                if (input.get(0).getText().toString().equals(input.get(1).getText().toString())) {
                    result = true;
                }
            } else {
                result = lengthValid;
            }
        }
        return result;
    }

    /**
     * @brief
     *  解析CHT CA Check的設定檔, 每個index間皆用"@"做分隔符號
     *  index 0: Input mode
     *  index 1: Input length, 最小長度,最大長度
     *  index 2: Check code, 1 或 2
     *  index 3: Dialog設定 : Title | 輸入框上方訊息 | 輸入框hint | 第二欄輸入框hint
     *  第二欄輸入框hint 只在雙欄位輸入框模式有用
     *
     * @param args 電信設定檔
     * @return :設定值
     */
    private CHCAOrder.CheckSetting parseSetting(String args) {
        // Any parse error is printed and the partly filled setting is returned. "2@6,12@1@T|M|H|S"
        // gives inputMode 2, lengthRange {6, 12}, checkCode 100, title T, message M, hint H and
        // subHint S.
        CheckSetting cSetting = new CheckSetting();
        try {
            String[] forms = args.split("@");
            // Exactly four '@' sections are required; any other count stops parsing before any
            // field is set.
            if(forms.length != 4){
                throw new Exception("CHT CA Checking Dialog setting parse failed!");
            }

            // input mode
            cSetting.inputMode = Integer.valueOf(forms[0]);

            // length range
            String[] lens = forms[1].split(",");
            cSetting.lengthRange = new int[lens.length];
            for(int i = 0; i<lens.length; i++){
                cSetting.lengthRange[i] = Integer.valueOf(lens[i]);
            }

            // check code
            if(forms[2].equals("1")){
                cSetting.checkCode = 100;
            } else if(forms[2].equals("2")){
                cSetting.checkCode = 102;
            } else {
                // 未定義的, 則會拋出例外
                throw new Exception("CHT CA Checking Dialog setting parse failed!");
            }

            // Dialog settings
            String[] ds = forms[3].split("\\|");
            // Title, message and hint are the first three '|' parts; the fourth is read only in
            // input mode 2.
            cSetting.title = ds[0];
            cSetting.message = ds[1];
            cSetting.hint = ds[2];
            if(cSetting.inputMode == 2){
                cSetting.subHint = ds[3];
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return cSetting;
    }

    /**
     * @brief publish CHCAREGCA telegram
     *
     */
    private void CAReg() {
        // Serial and CN are read from the database, not from ca_info, so the registration uses the
        // stored values.
        String md = FS_DB_Utility.getSerial(context, coi.TPProdID, user.getID());   // sn
        String cn = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());       // cn
        icaHelper.publishTPCommand(this, TPTelegram.CHCAREGCA(coi.SN,coi.PhoneModel,coi.PhoneIMEI,
                coi.TimeMargin,user.getID(),user.getKEY(),cn,md));
    }

    /**
     * @brief query CA status
     *
     */
    @Override
    public void QueryCA() {
        // Loads the stored certificate data and shows a progress dialog that the handler or
        // callbackTimeout stops when the reply comes.
        final CaInfo oldInfo = getFSCADB(user);
        icaHelper.showProgressDialog("憑證資料檢查中,請稍後...");
        if (FS_DB_Utility.checkCertSerialExit(context,coi.TPProdID,user.getID())) {
            // With a stored serial under product KTDS or FSC and a stored type of TWCA, only the
            // user ID is sent, so the reply treats the device as having no usable certificate of
            // this kind.
            if ((accInfo.getTPProdID().equals("KTDS") || accInfo.getTPProdID().equals("FSC")) && oldInfo.ca_type.equals("TWCA")) {
                check_CAstate(this, oldInfo.uid, "", "", "", "");
                return;
            }

            // With a stored serial otherwise, the CN, serial, CSR and expiry date are all sent.
            check_CAstate(this, oldInfo.uid, oldInfo.ca_cn, oldInfo.ca_serial, oldInfo.ca_csr, oldInfo.ca_expiration_date);
            return;
        }

        // Without a stored serial, only the serial and CSR fields go along with the ID, and CN and
        // expiry are left blank.
        check_CAstate(this, oldInfo.uid, "", oldInfo.ca_serial, oldInfo.ca_csr, "");
    }
    // 申請憑證
    public void CaApply(String UID, String aPassword) {
        icaHelper.showProgressDialog("憑證申請中,請稍候...");
        // CA_Message is set before the work starts so the later registration success shows the
        // apply text.
        CA_Message = "憑證申請成功！";
        // The helper's apply runs on a new thread, off the UI thread, and receives this instance,
        // context and state to report back; without a helper the thread does nothing.
        new Thread(new Runnable() {
            public void run() {
                ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
                if (ichcaHelper != null) {
                    ichcaHelper.CaApply(UID, aPassword, ca_info, coi, user, accInfo, icaHelper, CHCAOrder.this, context);
                }
            }
        }).start();
    }

    /**
     * Chooses the password dialog when the setting string is present, otherwise applies at once
     * with the user's ID and an empty password.
     */
    public void ApplyRightNow() {
        if (pwMessage != null && !pwMessage.equals("")) {
            checkCAPW(pwMessage, STR_CAAPPLY);
        } else {
            CaApply(user.getID(), "");
        }

    }

    // 憑證展期
    public void caUpdate(String UID, String aPassword) {
        icaHelper.showProgressDialog("憑證資料展期中,請稍後...");
        // Set before the thread starts so the registration success after renewal shows the renewal
        // text.
        CA_Message = "憑證展期成功！";
        new Thread(new Runnable() {
            public void run() {
                ICHCAHelper ichcaHelper = CHimpl.ichcaHelper;
                if (ichcaHelper != null) {
                    ichcaHelper.caUpdate(UID, aPassword, ca_info, coi, user, accInfo, icaHelper, CHCAOrder.this, context);
                } else {
                    // Without a helper, the renewal fails with GET_CSR_FAIL through
                    // onCaProcessFailed, called from this background thread.
                    onCaProcessFailed(Status.caReNewFailed, accInfo.getMessage("GET_CSR_FAIL"));
                }
            }
        }).start();
    }

    /**
     * Shows one masked field, limited to number keys when CA_PW_INPUT_TYPE is 1; the entry is
     * checked against the login password or the stored certificate password, and a wrong entry
     * reopens the dialog with an alert.
     */
    private void CheckCAPW_UPDATE(final String pwDialog_type)
    {
        EditText pass = new EditText(icaHelper.getMyActivity());
        if(accInfo.getCA_PW_INPUT_TYPE() == 1)
            pass.setKeyListener(TPUtil.getNumberKeyListen());
        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        String msg;
        // "CAPW" asks for the certificate password; any other type, here "LOGINPW", asks for the
        // login password.
        if (pwDialog_type.equals("CAPW")){
            msg = "請輸入憑證密碼";
        }
        else{
            msg = "請輸入登入密碼";
        }
        final EditText tmp_pass = pass;
        icaHelper.getAlertDialogBuilder().setTitle(msg).setView(pass).setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The user at index 0 of the group supplies the login password to compare and the
                // ID passed to caUpdate in both modes.
                final UserInfo info = UserGroup.getInstance().getUser(0);
                if(pwDialog_type.equals("LOGINPW") && tmp_pass.getText().toString().equals(info.getPWD())) {
                    icaHelper.showProgressDialog("憑證展期中,請稍候!");
                    caUpdate(info.getID(), tmp_pass.getText().toString());
                } else if(pwDialog_type.equals("CAPW") && tmp_pass.getText().toString().equals(FS_DB_Utility.getPassword(context, coi.TPProdID, UserGroup.getInstance().getMapUserInfo().getID()))) {
                    icaHelper.showProgressDialog("憑證展期中,請稍候!");
                    caUpdate(info.getID(), tmp_pass.getText().toString());
                } else {
                    CheckCAPW_UPDATE(pwDialog_type);
                    icaHelper.showDialogMessage(accInfo.getMessage("CHTCA_GENKEY_LOGINPW_ALETR_MSG"));
                }
            }
        }).setNegativeButton(accInfo.getMessage("CANCEL"),  new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; no state changes and no renewal starts.
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }
}
