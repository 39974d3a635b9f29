package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.IFunction;

import java.util.Hashtable;

/**
 * Messages the trade (TP) server pushes (ServerName, SecuritiesID, ID, MSG), shown to the user,
 * and the online certificate download. A screen that shows account or certificate state
 * registers a refreshListener to be redrawn afterwards.
 */
public class TPMessage {

    public interface refreshListener {
        void refreshView();
    }

    /** Certificate mode of the product (some brokers download without it). */
    public boolean CAMODE = true;

    private Activity activity;
    private final TPLibAdapter adapter;
    private refreshListener listener;

    public TPMessage(Activity activity, TPLibAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /** The activity to show messages on, once one is attached. */
    public void loadAction(Activity activity) {
        this.activity = activity;
    }

    public void setRefreshListener(refreshListener listener) {
        this.listener = listener;
    }

    /**
     * A pushed TP message: an order or deal report (TYPE=ORDER / DEAL) goes at once to the screen
     * shown when it is an IActiveMessage, then to the host's report pop-up; any other text is shown;
     * then the registered screen is redrawn.
     */
    public void onMessage(Hashtable<String, String> message) {
        final String text = message.get("MSG");
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActiveMessage report = new ActiveMessage(text);
                if ((report.isOrder() || report.isDeal()) && activity instanceof IActivePopMsgListener) {
                    Fragment page = activity instanceof IFunction ? ((IFunction) activity).getCurrentFragment() : null;
                    if (page instanceof IActiveMessage) {
                        ((IActiveMessage) page).onMsgAlertImmediately(report.isOrder()
                                ? IActiveMessage.ActiveType.ORDER : IActiveMessage.ActiveType.DEAL, report);
                    }
                    ((IActivePopMsgListener) activity).doActivePopMsgEvent(activity, report);
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(text)
                            .setPositiveButton(ACCInfo.getMessage("OK"), null)
                            .show();
                }
                if (listener != null) {
                    listener.refreshView();
                }
            }
        });
    }

    /** Downloads the certificate of the mapped user (id, pwd) for product pid. */
    public void getCA(String id, String pwd, String pid) {
        getCA(adapter, id, pwd, UserGroup.getInstance().getMapUserInfo().getKEY(), pid);
    }

    /** Downloads the certificate of the mapped user through the TWCA order flow of helper. */
    public void getCA(TPLibAdapter helper, String id, String pwd, String key, String pid) {
        UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
        CAOrderBuilder.create(ICACallBack.CAType.TWCA)
                .initial(helper.getTpLoginHelper().getCAHelper(), userInfo, helper.createCaOrderInfo())
                .checkCA();
        if (listener != null) {
            listener.refreshView();
        }
    }
}
