/*
 * Serves as an abstract fragment base for detail screens that fetch data for one id through
 * FondationTelegramUtil.queryFondationData. Subclasses supply the query code, the type, handling
 * of the returned GfqsObject and handling of handler messages. The id and the optional page count,
 * set through the setters, go into each request map. mOnQuery is true while a request is waiting,
 * and both the response and the timeout callbacks clear it. A network reconnect sends the paged
 * request again only when no request is waiting.
 */
package com.drateto.function.fondation.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.drateto.function.BaseFragment;
import com.drateto.function.fondation.FondationTelegramUtil;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.ToastUtility;

import java.util.HashMap;

public abstract class FondationDetailUtil extends BaseFragment {
    /**
     * A null value means the "pagecnts" entry is left out of paged requests.
     */
    private String mPagecnts = null;
    protected String mStkId;
    protected int mLoadState = 0;
    /**
     * Set when a request goes out and cleared by its response or timeout callback;
     * notifyNetworkStatusChanged2 reads it so a reconnect does not stack a second request on a
     * pending one.
     */
    private boolean mOnQuery = false;

    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A message with what -1 clears every pending callback and message on this handler;
            // any other code is passed to the subclass.
            if (msg.what == -1) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                handleQueryMessage(msg);
            }
        }
    };

    abstract void handleQueryMessage(@NonNull Message msg);

    abstract String getQueryCode();

    abstract String getQueryType();

    abstract void handleFondationData(GfqsObject gfqsObject);

    /**
     * Adds "pagecnts" only when setPagecnts was given a non-null value; otherwise it builds the
     * same request as sendTelegram.
     */
    protected void sendTelegramWithPage() {
        mOnQuery = true;
        HashMap<String, String> sendInfo = new HashMap<>();
        sendInfo.put("type", getQueryType());
        sendInfo.put("stk", mStkId);
        if (mPagecnts != null) {
            sendInfo.put("pagecnts", mPagecnts);
        }
        FondationTelegramUtil.queryFondationData(getQueryCode(), sendInfo, function, activity, stopped, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
            @Override
            public void getJson(GfqsObject gfqsObject) {
                mOnQuery = false;
                handleFondationData(gfqsObject);
            }
        }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
            @Override
            public void timeOutCallback() {
                mOnQuery = false;
            }
        });
    }

    /**
     * Always dismisses the progress dialog, but shows the timeout toast only while the fragment is
     * not stopped.
     */
    protected void handleTimeout() {
        function.dismissProgressDialog();
        if (stopped) {
            return;
        } else {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUseCustomActionBar = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clear runs when the handler reaches this -1 message, so messages already queued
        // ahead of it are still delivered to handleQueryMessage.
        mHandler.sendEmptyMessage(-1);
        mLoadState = 0;
    }

    /**
     * Never sends "pagecnts", even when a page count has been set.
     */
    protected void sendTelegram() {
        mOnQuery = true;
        HashMap<String, String> sendInfo = new HashMap<>();
        sendInfo.put("type", getQueryType());
        sendInfo.put("stk", mStkId);
        FondationTelegramUtil.queryFondationData(getQueryCode(), sendInfo, function, activity, stopped, messageProperties, new FondationTelegramUtil.FondationTelegramCallback() {
            @Override
            public void getJson(GfqsObject gfqsObject) {
                mOnQuery = false;
                handleFondationData(gfqsObject);
            }
        }, new FondationTelegramUtil.FondationTelegramTimeOutCallback() {
            @Override
            public void timeOutCallback() {
                mOnQuery = false;
            }
        });
    }

    public void setPagecnts(String pagecnts) {
        mPagecnts = pagecnts;
    }

    public void setStkID(String id) {
        mStkId = id;
    }

    @Override
    protected void notifyNetworkStatusChanged2(NetworkStatus networkStatus) {
        super.notifyNetworkStatusChanged2(networkStatus);
        // Reconnecting always resends the paged form, and only when no query is pending.
        if (networkStatus.status == NetworkStatus.CONNECTED && !mOnQuery) {
            sendTelegramWithPage();
        }
    }
}
