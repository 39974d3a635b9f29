/*
 * Fetches the masked phone numbers and e-mail addresses that can receive an OTP by sending a W7014
 * telegram to the TP server, then hands the result to the host's OTPAuth event. sendW7014 stores
 * the context, its IFunction view and the CA status in static fields, shows progress and sends the
 * telegram. A successful reply has its check code verified, is turned into the static receiveInfo
 * list by setReceiveOTPInfo and is forwarded by UseOTP. A failed reply or a timeout is posted to
 * the handler, which shows a close/retry dialog or a plain alert; choosing close leads to reLogin.
 * All state is static, so each call replaces what the previous one stored.
 */
package com.drateto.mls.otp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.drateto.function.EventCenter;
import com.drateto.function.object.AppInfo;
import com.drateto.loginflow.TeleCharge;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7014;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class Send7014 {
    /**
     * Rebuilt in place by setReceiveOTPInfo on each successful reply and passed to OTPAuth as
     * ReceiveOTPList; it stays null until the first success.
     */
    private static ArrayList<ReceiveOTP> receiveInfo;
    private static IFunction function;
    /**
     * CA status from the latest sendW7014 call, reused by the retry button and forwarded by
     * UseOTP.
     */
    private static String CaStatus;
    /**
     * Context from the latest sendW7014 call; dialogs are shown on it and reLogin casts it to
     * Activity and FragmentActivity, so the caller must be a FragmentActivity that also implements
     * IFunction.
     */
    private static Context context7014;
    /**
     * True when the reply held no non-empty phone or e-mail value; forwarded to OTPAuth with the
     * list.
     */
    private static boolean NullList;
    /**
     * Set only by a failed reply and cleared by the handler before it shows the two-button dialog,
     * so a timeout message gets the single-button alert.
     */
    private static boolean isRetry;

    private static final int SHOW_SIMPLE_ALERT_DIALOG = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * telegram callbacks post dialog requests instead of touching views themselves.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SIMPLE_ALERT_DIALOG:
                    // Cleared before the dialog is built, so each failure earns one retry dialog
                    // and later messages fall back to the plain alert.
                    if (isRetry) {
                        isRetry = false;
                        // "關閉" (close) clears the session and returns to login; "重試" (retry) sends
                        // W7014 again with the stored context and CA status.
                        DialogUtility.showTwoButtonAlertDialog(context7014, msg.obj.toString(), "關閉", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //關閉
                                closeAndReLogin();

                            }
                        }, "重試", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //recall 7014
                                sendW7014(context7014, CaStatus);
                            }
                        }, false, false).show();
                    } else {
                        // No listener is attached, so the user stays on the current screen; a
                        // timeout shows the literal text "callbackTimeout" here.
                        DialogUtility.showSimpleAlertDialog(context7014, msg.obj.toString(), null, false).show();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps receiveInfo, CaStatus and NullList in the Config bundle of an EventManager/OTPAuth
     * request and hands it to the IFunction stored by sendW7014, which must have run first.
     */
    public static void UseOTP() {
        // 送 OTP 資訊去 看要不要顯示申請 OTP
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "OTPAuth");
        Bundle config = new Bundle();
        config.putParcelableArrayList("ReceiveOTPList", receiveInfo);
        config.putString("CaStatus", CaStatus);
        config.putBoolean("NullList", NullList);
        data.putBundle("Config", config);

        function.doFunctionEvent(data);
    }

    /**
     * Each entry starts with a count of 0; show is true only for an entry carrying a real phone or
     * e-mail value.
     */
    private static void addReceiveInfo(String status, boolean show){
        ReceiveOTP addChoices = new ReceiveOTP(status, 0, show);
        receiveInfo.add(addChoices);
    }

    static void closeAndReLogin() {
        reLogin();
    }

    /**
     * Account data is cleared and the stored charge read on a worker thread; the fragment switch
     * and trade logout then run on the UI thread because they touch the activity.
     */
    private static void reLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TradeImpl.account.ClearAllUserAndTPParametersData();
                String charge = DBUtility.loadData(context7014, "charge");
                try {
                    // A missing or non-numeric stored charge lands in the catch and the charge
                    // becomes 0.
                    TeleCharge.setCharge(Integer.parseInt(charge));
                } catch (Exception e) {
                    TeleCharge.setCharge(0);
                }
                ((Activity) context7014).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("Back", false);
                        bundle.putInt("startFlow", 5);
                        AppInfo.isWaitForDeclaration = false;
                        EventCenter.changeFragment((Activity) context7014, ((FragmentActivity) context7014).getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, R.id.content_frame);
                        TPLibAdapter.getInstance((Activity) context7014).tradeLogout();
                    }
                });

            }
        }).start();
    }


    // 送 7014 電話遮號、Email 遮號
    public static void sendW7014(Context context, String caStatus) {
        // Returns before any state is stored when DoubleAuthHelper.twcaOrder is null, because the
        // telegram needs the birthday from its user; earlier static values then stay in place.
        if (DoubleAuthHelper.twcaOrder == null) return;
        function = (IFunction) context;
        context7014 = context;
        CaStatus = caStatus;
        ACCInfo accInfo = ACCInfo.getInstance();
        UserInfo mNAME = UserGroup.getInstance().getMapUserInfo();
        TPLoginInfo tpLoginInfo = MyDrateto.tpLogininfo;
        String telegram = TPTelegram.W7014(
                mNAME,
                tpLoginInfo.SN, tpLoginInfo.PhoneIMEI,
                tpLoginInfo.TimeMargin,
                DoubleAuthHelper.twcaOrder.user.getBIRTHDAY()
        );

        function.showProgressDialog();
        // The reply arrives through ICallback; the progress dialog shown just above is dismissed
        // on every path.
        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                function.dismissProgressDialog();

                if (telegramData.isSuccess()) {
                    TPParse tpParse = new TPParse();
                    TPTelegramData data = tpParse.parseTelegram(context7014, telegramData);
                    // Check codes are compared only when both the reply and ACCInfo hold one; a
                    // mismatch clears the stored server code, shows the check-code error and skips
                    // both the list and OTPAuth.
                    if (!TextUtils.isEmpty(data.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                        if (!data.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";
                            TPUtil.ShowCheckCodeErrorDialog(context7014);
                            return;
                        }
                    }

                    setReceiveOTPInfo(data);

                    function.dismissProgressDialog();
                    UseOTP();
                } else {
                    // isRetry makes the handler offer a retry; the server message is shown when
                    // present, otherwise the configured RECEIVE_LIST_FAIL text or its built-in
                    // default.
                    isRetry = true;
                    ACCInfo accInfo = ACCInfo.getInstance();
                    String defaultMessage = accInfo.getMessageWithDefaultString("RECEIVE_LIST_FAIL", "取得 接收方式資訊 失敗");
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG,
                            telegramData.message != null ? telegramData.message : defaultMessage));
                    function.dismissProgressDialog();
                }

            }

            @Override
            public void callbackTimeout() {
                // isRetry is left untouched here, so a timeout normally shows the plain alert.
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
                function.dismissProgressDialog();
            }
        });

    }

    /**
     * Expects data.tp to be a W7014Result, so only a parsed W7014 reply may be passed in; the list
     * is reused and cleared so UseOTP sees only this reply's entries.
     */
    private static void setReceiveOTPInfo(TPTelegramData data) {
        ArrayList<W7014.OtpMediaInfo> listItem = ((W7014.W7014Result) data.tp).otpMediaInfoArrayList;
        if (receiveInfo == null) {
            receiveInfo = new ArrayList<>();
        } else {
            receiveInfo.clear();
        }

        // 都為 null 不顯示申請
        int cheack = 0;

        // A missing or empty media list yields two hidden placeholder entries, one phone and one
        // e-mail, and sets NullList.
        if (listItem == null || listItem.size() < 1) {
            addReceiveInfo("行動電話：" + "null", false);
            addReceiveInfo("E-mail：" + "null", false);
            NullList = true;

        } else {
            // Each media item adds its phones, then its e-mails; an empty string becomes a hidden
            // "null" entry counted in cheack, any other value a shown entry. Example: one
            // non-empty phone and e-mails [""] give two entries with cheack 1.
            for (int i = 0 ; i < listItem.size() ; i++ ) {
                ArrayList<String> phoneNumber = listItem.get(i).phoneNumber;
                ArrayList<String> email = listItem.get(i).email;
                if (phoneNumber.size() > 0) {
                    for (int j = 0 ; j < phoneNumber.size() ; j++) {
                        if (phoneNumber.get(j).equals("")) {
                            addReceiveInfo("行動電話：" + "null", false);
                            cheack++;
                        } else {
                            addReceiveInfo("行動電話：" + phoneNumber.get(j), true);
                        }
                    }
                }

                if (email.size() > 0) {
                    for (int j = 0 ; j < email.size() ; j++) {
                        if (email.get(j).equals("")) {
                            addReceiveInfo("E-mail：" + "null", false);
                            cheack++;
                        } else {
                            addReceiveInfo("E-mail：" + email.get(j), true);
                        }
                    }
                }
            }
            // NullList is set only when every added entry was empty. Example: phones [""] and
            // emails [""] give size 2 and cheack 2. Items with no phones or emails give 0 == 0.
            // Otherwise NullList is set back to false here.
            NullList = receiveInfo.size() == cheack;
        }
    }
}
