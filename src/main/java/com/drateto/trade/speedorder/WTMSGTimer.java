/*
 * Runs a countdown that, when it ends, either tells a listener or sends an order-report query
 * itself, with nothing done on each tick. sendRequest builds a query telegram for the stock,
 * futures or type-3 account, using the ODReportQueryInfo given through setQueryInfo. It wraps that
 * telegram in a WTMSG telegram and publishes it to the server with a callback. The publish result
 * is kept for isSendWTMSG.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.os.CountDownTimer;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.publish.PublishTelegram;

public class WTMSGTimer extends CountDownTimer {
    private static final int COUNTS = 3000;
    /**
     * Result of the last PublishTelegram send. It starts at 0, so isSendWTMSG returns true before
     * any send.
     */
    private int sendWTMSG;
    private UserInfo mUser;
    private ICallback mCallback;
    private Activity activity;
    public boolean isServerStopTimer;
    private ODReportQueryInfo odReportQueryInfo;
    private UserDetailInfo userDetailInfo;
    private int mAccountType;
    private WTMSGTimerListener listener;

    public WTMSGTimer(Activity activity, UserInfo user, int accountType, long countDownSeconds, long countDownInterval, WTMSGTimerListener listener, ICallback callback) {
        super(countDownSeconds, countDownInterval);
        this.listener = listener;
        this.mUser = user;
        this.isServerStopTimer = false;
        this.activity = activity;
        this.mCallback = callback;
        this.mAccountType = accountType;
    }

    /**
     * False only when the last send returned -1 or -3.
     */
    public boolean isSendWTMSG() {
        return sendWTMSG != -3 && sendWTMSG != -1;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    /**
     * A set listener takes over entirely and no request is sent here. Without one, a follow-up
     * request is sent with the "N" first-send flag.
     */
    @Override
    public void onFinish() {
        Logger.debug("WTMSGTimer::onFinish()!");
        if (listener != null)
            listener.onFinish();
        else
            sendRequest(false);
    }

    public void setQueryInfo(ODReportQueryInfo odReportQueryInfo) {
        this.odReportQueryInfo = odReportQueryInfo;
    }

    public void sendRequest(boolean isFirstSend) {
        sendRequest(mCallback, isFirstSend);
    }

    /**
     * Does nothing until setQueryInfo has been called, or when no callback is given. isFirstSend
     * becomes the "Y"/"N" flag inside the query telegram.
     */
    public void sendRequest(ICallback callback, boolean isFirstSend) {
        if (this.odReportQueryInfo == null)
            return;
        if (callback == null)
            return;

        Logger.debug("WTMSGTimer::sendRequest()!");

        UserDetailInfo myAccount = mUser.getCurrentAccount(mAccountType);

        long sendTime = NetworkManager.getInstance().getDataTimeMargin();
        String telegram = null;

        // Account type 0: stock, 1: futures, 3: E3085 query
        if (mAccountType == 0) {
            // Stock queries pass only the stock id from the query info. Futures use the full
            // option fields, and type 3 passes the date with two empty fields.
            telegram = TPJsonMyDataTelegram.S3085(myAccount.getBID(), myAccount.getAC(), sendTime, odReportQueryInfo.stockId, isFirstSend ? "Y" : "N", mUser);
        } else if (mAccountType == 1) {
            telegram = TPJsonMyDataTelegram.F3085(myAccount.getBID(), myAccount.getAC(), sendTime, odReportQueryInfo.stockId, odReportQueryInfo.date, odReportQueryInfo.stPrice, odReportQueryInfo.capu, odReportQueryInfo.fMarket, odReportQueryInfo.optionId, odReportQueryInfo.optScheduledExpDate, isFirstSend ? "Y" : "N", mUser);
        } else if (mAccountType == 3) {
            telegram = TPJsonMyDataTelegram.E3085(myAccount.getBID(), myAccount.getAC(), sendTime, odReportQueryInfo.stockId, odReportQueryInfo.date, "", "", isFirstSend ? "Y" : "N", mUser);
        }

        UserDetailInfo currentAccount = mUser.getCurrentAccount(mAccountType);

        // The query telegram is wrapped with the user id and the current account's BID and AC. An
        // account type other than 0, 1 or 3 leaves the inner telegram null.
        String type = TPTelegram.getWTMSG(this.mUser.getID(), currentAccount.getBID(), currentAccount.getAC(), "Y", telegram);
        this.sendWTMSG = PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), type, callback);
    }

    public void setUser(UserInfo user) {
        this.mUser = user;
    }

    public void setUserDetailInfo(UserDetailInfo userDetailInfo) {
        this.userDetailInfo = userDetailInfo;
    }

    /**
     * Query fields read by sendRequest. Which of them are used depends on the account type.
     */
    public static class ODReportQueryInfo {
        public String date;
        public String stockId;
        public String stPrice;
        public String capu;
        public String fMarket;
        public String optionId;
        public String optScheduledExpDate;
    }

    public interface WTMSGTimerListener {
        void onFinish();
    }
}
