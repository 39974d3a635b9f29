package com.drateto.securities.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * What the certificate orders of the authorities share: the user, phone data and helper, the
 * listeners, the status notices, the password dialog and the renewal date arithmetic. Stages of
 * start(): 0 check, 3 renew, 7 apply.
 */
abstract class BaseCAOrder implements ICAOrder, ICACallBack {

    public static final int STAGE_CHECK = 0;
    public static final int STAGE_RENEW = 3;
    public static final int STAGE_APPLY = 7;

    public ICAHelper caHelper;
    public UserInfo user;
    public CAOrderInfo coi;
    public Context context;
    public String pwd = "";
    protected int initialState = STAGE_CHECK;
    protected boolean isLoginState = false;
    protected TPLoginAction tpLoginAction;
    protected OnCAOrderCallback orderCallback;
    protected OnCaOrderStatus orderStatus;
    protected OnStateChangeListener stateListener;
    protected TextView caInfoView;

    protected BaseCAOrder() {
    }

    protected BaseCAOrder(ICAHelper helper, UserInfo user, CAOrderInfo coi) {
        initial(helper, user, coi);
    }

    @Override
    public ICAOrder initial(ICAHelper helper, UserInfo userInfo, CAOrderInfo caOrderInfo) {
        this.caHelper = helper;
        this.user = userInfo;
        this.coi = caOrderInfo == null ? new CAOrderInfo() : caOrderInfo;
        this.context = helper == null ? null : helper.getMyActivity();
        return this;
    }

    @Override
    public ICAOrder setCAOrderCallback(OnCAOrderCallback callback) {
        this.orderCallback = callback;
        return this;
    }

    @Override
    public ICAOrder setCaOrderStatus(OnCaOrderStatus listener) {
        this.orderStatus = listener;
        return this;
    }

    @Override
    public ICAOrder setIsLoginState(boolean loginState) {
        this.isLoginState = loginState;
        return this;
    }

    @Override
    public ICAOrder setTpLoginAction(TPLoginAction action) {
        this.tpLoginAction = action;
        return this;
    }

    @Override
    public ICAOrder setInitialState(int state) {
        this.initialState = state;
        return this;
    }

    @Override
    public void sendMessage(Message msg) {
    }

    @Override
    public boolean checkCA(String permissionKey) {
        return checkCA();
    }

    @Override
    public void showWindow(String orderTypeName) {
        start(initialState);
    }

    @Override
    public void start(int stage) {
        // the host may take the password input (showCaPwInputDialog): it goes on with OrderCA/CAupdate
        if (stage != STAGE_CHECK && notifyStatus(Status.showCaPwInputDialog, null)) {
            return;
        }
        switch (stage) {
            case STAGE_RENEW:
                askPassword(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"), new PasswordListener() {
                    @Override
                    public void onPassword(String password) {
                        renew(password);
                    }
                });
                break;
            case STAGE_APPLY:
                askPassword(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"), new PasswordListener() {
                    @Override
                    public void onPassword(String password) {
                        apply(password);
                    }
                });
                break;
            default:
                checkCA();
                break;
        }
    }

    /** applies for a certificate protected by password */
    protected abstract void apply(String password);

    /** renews the certificate (password of the current one) */
    protected abstract void renew(String password);

    /* ---------------- notices ---------------- */

    protected boolean notifyStatus(Status status, Bundle bundle) {
        return orderStatus != null && orderStatus.onState(status, this, bundle);
    }

    protected void fail(Status status, String message) {
        if (caHelper != null) {
            caHelper.stopProgressDialog();
        }
        notifyStatus(status, null);
        if (orderCallback == null || !orderCallback.onFailed(status, message)) {
            if (caHelper != null && !TextUtils.isEmpty(message)) {
                caHelper.showDialogMessage(message);
            }
        }
    }

    protected void succeed(Status status, String message) {
        if (caHelper != null) {
            caHelper.stopProgressDialog();
        }
        notifyStatus(status, null);
        if (orderCallback != null) {
            orderCallback.refreshView();
        }
        if (stateListener != null) {
            stateListener.onTvCaStateChange(message);
        }
        if (caInfoView != null && message != null) {
            caInfoView.setText(message);
        }
    }

    /** a check reply the caller's callback may take over; true when it did */
    protected boolean offerToCallback(TPTelegramData data) {
        return orderCallback != null && orderCallback.onHandlerCheckCaCallback(data, this);
    }

    /* ---------------- dialogs ---------------- */

    protected interface PasswordListener {
        void onPassword(String password);
    }

    /** asks for the certificate password (the caller's password limits are checked) */
    protected void askPassword(String title, final PasswordListener listener) {
        if (caHelper == null) {
            return;
        }
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = caHelper.getAlertDialogBuilder();
        builder.setTitle(title).setView(input)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = input.getText().toString();
                        ACCInfo acc = ACCInfo.getInstance();
                        if (TextUtils.isEmpty(password)) {
                            fail(Status.validateCaInputFailed, ACCInfo.getMessage("CA_DL_PWD_W"));
                        } else if (acc.getCA_PW_LIMIT() && (password.length() < acc.getCA_PW_LIMIT_MIN()
                                || password.length() > acc.getCA_PW_LIMIT_MAX())) {
                            fail(Status.validateCaInputFailed, ACCInfo.getMessage("CA_DL_PWD_LIMIT"));
                        } else {
                            pwd = password;
                            listener.onPassword(password);
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyStatus(Status.cancelCaApply, null);
                        if (orderCallback != null) {
                            orderCallback.onCancel(Status.cancelCaApply);
                        }
                    }
                }).show();
    }

    /* ---------------- ICACallBack defaults ---------------- */

    @Override
    public void callbackTimeout(String funcID, String orgTelegram) {
        fail(Status.telegramCallbackFailed, ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    @Override
    public void onPublishCommandFail(String funcID, String orgTelegram, int errorCode, boolean isTimeout) {
        fail(Status.telegramCallbackFailed, ACCInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    @Override
    public void QueryCA() {
        checkCA();
    }

    @Override
    public void setCaInfo(TextView caInfo) {
        this.caInfoView = caInfo;
    }

    @Override
    public void getDialogView(String fileContent, Button[] buttons, boolean[] isContainCA) {
        if ("renew_pkcsca".equals(fileContent)) {
            start(STAGE_RENEW);
        } else if ("apply_pkcsca".equals(fileContent) || "upload_pkcsca".equals(fileContent)) {
            start(STAGE_APPLY);
        } else {
            start(STAGE_CHECK);
        }
    }

    @Override
    public void setButtonControll(Button[] buttons, boolean[] enable) {
        if (buttons == null || enable == null) {
            return;
        }
        for (int i = 0; i < buttons.length && i < enable.length; i++) {
            if (buttons[i] != null) {
                buttons[i].setEnabled(enable[i]);
            }
        }
    }

    @Override
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    /* ---------------- dates ---------------- */

    /** one year from the date (yyyyMMdd) or from today */
    protected static String oneYearFrom(String yyyyMMdd) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        if (!TextUtils.isEmpty(yyyyMMdd)) {
            try {
                String digits = yyyyMMdd.replaceAll("[^0-9]", "");
                if (digits.length() >= 8) {
                    c.setTime(f.parse(digits.substring(0, 8)));
                }
            } catch (Exception e) {
                c = Calendar.getInstance();
            }
        }
        c.add(Calendar.YEAR, 1);
        return f.format(c.getTime());
    }
}
