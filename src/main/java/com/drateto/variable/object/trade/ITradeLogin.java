package com.drateto.variable.object.trade;

import java.util.HashMap;

/**
 * The trade side's login state (TradeImpl.login).
 */
public interface ITradeLogin {
    /** whether a trade user is logged in */
    boolean isLogin();

    /** the callback the trade login reports to when it ends; null to remove it */
    void setTPLoginCallback(ITradeLoginCallBack callback);

    /** whether the product shows its own first login view instead of the menu */
    boolean getCustomFirstLoginView();

    /** state of the trade login dialog (MainActivity's TP_DIALOG, RE_TP_DIALOG...) */
    int getTPLoginStatus();

    /** whether the trade server must be connected before the quote servers */
    boolean needConnectTPFirst();

    /** telegram commands to be sent to another server than named (NetworkManager) */
    HashMap<String, String> setRedirectCommandMap();
}
