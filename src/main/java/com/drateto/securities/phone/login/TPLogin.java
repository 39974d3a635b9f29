package com.drateto.securities.phone.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

/**
 * The trade login flow. run(0): fetch the TP servers (GetServer) unless the app already has them,
 * connect, then show the login page (a plug-in page, else the TPLoginDialog). run(8): log the set
 * user in again with its ID and password (after a password change), or with no user set (the exit
 * dialog's relogin, the auto logout) show the login page again. As the dialog's notification
 * it sends the login request when the dialog has built it (what 0).
 */
public class TPLogin implements ITPNotification {

    /** GetServer reply for the trade servers */
    public static class GetServerBackData {
        public String httpsUrl;
        public String ip;
        public String serverMessage;
        public String errorMessage;
    }

    public interface IGetServerListener {
        void onGetServerNotify(int status, GetServerBackData data);
    }

    public interface INetworkListener {
        /** msg.what 3: connected (send the login first), 4: connected (show the login page) */
        void onNetworkNotify(Message msg);
    }

    public static final int STEP_START = 0;
    public static final int STEP_CONNECT = 1;
    public static final int STEP_SHOW_LOGIN = 2;
    public static final int STEP_RELOGIN = 8;

    private final ITPLoginHelper loginHelper;
    private final TPLoginInfo loginInfo;
    private final IFingerTouchHelper fingerTouchHelper;
    private final int loginMode;
    /** the screen that asked for the login */
    public ITPView callerView;
    private UserInfo loginUserInfo;
    private ITPNotification reLoginNotification;
    private TPLoginDialog loginDialog;

    public TPLogin(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, IFingerTouchHelper fingerTouchHelper) {
        this(loginHelper, loginInfo, fingerTouchHelper, 0);
    }

    public TPLogin(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, IFingerTouchHelper fingerTouchHelper,
                   int loginMode) {
        this.loginHelper = loginHelper;
        this.loginInfo = loginInfo;
        this.fingerTouchHelper = fingerTouchHelper;
        this.loginMode = loginMode;
    }

    public void setLoginUserInfo(UserInfo user) {
        this.loginUserInfo = user;
    }

    public void setAccountReLoginNotification(ITPNotification notification) {
        this.reLoginNotification = notification;
    }

    public void run(int step) {
        switch (step) {
            case STEP_START:
                if (TextUtils.isEmpty(loginInfo.GetServerBackString) && ACCInfo.getInstance().isMultiSecurities()) {
                    loginHelper.GetTPServer(ACCInfo.getInstance().getTPProdID(), new IGetServerListener() {
                        @Override
                        public void onGetServerNotify(int status, GetServerBackData data) {
                            if (data != null && !TextUtils.isEmpty(data.errorMessage)) {
                                loginHelper.showDialogMessage(data.errorMessage);
                                return;
                            }
                            if (data != null && !TextUtils.isEmpty(data.ip)) {
                                loginHelper.appendIP(data.ip);
                            }
                            if (data != null && !TextUtils.isEmpty(data.httpsUrl)) {
                                loginHelper.appendHttpUrl(data.httpsUrl);
                            }
                            run(STEP_CONNECT);
                        }
                    });
                } else {
                    run(STEP_CONNECT);
                }
                break;
            case STEP_CONNECT:
                loginHelper.startConnect(new INetworkListener() {
                    @Override
                    public void onNetworkNotify(Message msg) {
                        // the network thread reports the connection; the login view is made on the UI thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TPLogin.this.run(STEP_SHOW_LOGIN);
                            }
                        });
                    }
                });
                break;
            case STEP_SHOW_LOGIN:
                showLoginView();
                break;
            case STEP_RELOGIN:
                relogin();
                break;
            default:
                break;
        }
    }

    private void showLoginView() {
        if (loginHelper.showSecuritiesLoginView(loginMode, this, fingerTouchHelper)) {
            return;
        }
        loginDialog = loginHelper.getTPLoginDialog(callerView, this, fingerTouchHelper);
        if (loginDialog != null) {
            loginDialog.showTPLoginDialog();
        }
    }

    /** logs loginUserInfo in again with its (new) password; with none set, shows the login page again */
    private void relogin() {
        UserInfo user = loginUserInfo;
        if (user == null) {
            // made on the UI thread, as after the connect (the auto logout asks from its own thread)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showLoginView();
                }
            });
            return;
        }
        ACCInfo acc = ACCInfo.getInstance();
        String telegram = TPTelegram.login(user.getID(), user.getLoginBID(), user.getLoginAC(), user.getPWD(),
                user.getPWDTYPE(), "", "", "", loginInfo.SN, loginInfo.PhoneIMEI, loginInfo.TimeMargin,
                acc.getTPProdID(), "", "", UserGroup.getInstance().getMKEY());
        TPLoginCallbackData data = new TPLoginCallbackData();
        data.notification = this;
        data.tpLoginResultNotification = reLoginNotification;
        data.loginMode = loginMode;
        data.userKeyInUID = user.getID();
        data.userKeyInPWD = user.getPWD();
        data.userKeyInPWDType = user.getPWDTYPE();
        data.userKeyInBID = user.getLoginBID();
        data.previousView = callerView;
        TPLoginCallback callback = new TPLoginCallback(loginHelper, data, loginInfo, fingerTouchHelper);
        callback.setCurrentLoginUser(user);
        callback.sendTelegram(telegram);
    }

    /**
     * From the login dialog: 0 the login request is built (send it), 1 login without an account
     * (trial): the caller's screen is told, or on the start flow the helper; from a login reply: 5 success.
     */
    @Override
    public void notification(Message msg) {
        switch (msg.what) {
            case 0:
                if (loginDialog != null) {
                    loginDialog.sendTelegram();
                }
                break;
            case 1:
            case TPLoginCallbackData.CALLBACK_SUCCESS:
                if (callerView != null) {
                    callerView.onViewContentChange();
                } else {
                    // the start flow's login: the helper goes on to the quote login (doTPLoginUI 6)
                    Message done = Message.obtain();
                    done.what = 6;
                    loginHelper.doTPLoginUI(done);
                }
                break;
            default:
                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                    loginHelper.showDialogMessage((String) msg.obj);
                }
                break;
        }
    }
}
