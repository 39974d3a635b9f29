package com.drateto.trade.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.message.ActivePopMsgBase;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.variable.object.IFunction;

/**
 * Shows active order/deal reports in the pop-up message bar over the host's root view, and opens
 * the account detail page when the user taps one.
 */
public class ActivePopMsgHelper {

    private static ActivePopMsgBase activePopMsg;

    private static ActivePopMsgBase getActivePopMsg(Activity act, View parentView) {
        if (activePopMsg == null) {
            activePopMsg = new ActivePopMsgBase();
        }
        // init builds the window only once until close().
        activePopMsg.init(act, parentView);
        if (act instanceof IActivePopMsgListener) {
            activePopMsg.setActivePopMsgListener((IActivePopMsgListener) act);
        }
        return activePopMsg;
    }

    public static void doActivePopMsgEvent(Activity act, View parentView, ActiveMessage msg) {
        getActivePopMsg(act, parentView).showMsgV2(msg);
    }

    public static void setOrderMsgToActivePopMsg(Activity act, View parentView, String message) {
        getActivePopMsg(act, parentView).setMsg(message);
    }

    /**
     * A report the pop-up is done with (tapped, slid out or timed out) goes to the screen shown when
     * it is an IActiveMessage. A tapped report opens the account page of its market's order or deal
     * list (the code before "_" in the message ActivePopMsg_<market>_ORDER / _DEAL) for its account,
     * unless the account page is shown, which handles it itself; messages that only timed out do
     * nothing more.
     */
    public static void onMsgClick(Activity act, ActiveMessage msg) {
        Fragment page = act instanceof IFunction ? ((IFunction) act).getCurrentFragment() : null;
        if (msg != null && page instanceof IActiveMessage) {
            ((IActiveMessage) page).onMsgAlert(msg.isOrder() ? IActiveMessage.ActiveType.ORDER : IActiveMessage.ActiveType.DEAL, msg);
            if (((IActiveMessage) page).isAccountsDetailPage()) {
                return;
            }
        }
        if (msg != null && msg.isUserClick() && act instanceof IFunction) {
            String code = ACCInfo.getMessage("ActivePopMsg_" + msg.marketType + (msg.isOrder() ? "_ORDER" : "_DEAL")).split("_")[0];
            AccountDetailHelper.create((IFunction) act).forwardFromActiveMessage(100121, "@" + code, msg.getAccount());
        }
    }

    /** An order/deal report link of a web page: opens the account detail page for key. */
    public static void onClick(Activity act, String key) {
        openAccountsDetail(act, key);
    }

    private static void openAccountsDetail(Activity act, String account) {
        if (!(act instanceof IFunction)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AccountsDetail");
        if (account != null) {
            bundle.putString("Account", account);
        }
        ((IFunction) act).doFunctionEvent(bundle);
    }
}
