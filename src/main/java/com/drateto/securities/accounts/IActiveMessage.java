package com.drateto.securities.accounts;

/**
 * A screen that reacts to the order / deal reports the trade server pushes (active messages).
 */
public interface IActiveMessage {

    enum ActiveType {
        ORDER, DEAL
    }

    /** a report arrived (shown after the running pop-up) */
    void onMsgAlert(ActiveType type, Object obj);

    /** a report arrived (handled at once) */
    void onMsgAlertImmediately(ActiveType type, Object obj);

    /** the user picked a report: reload the page of its account */
    void onActiveMessageReload(String code, String command, String account, Object item);

    boolean isAccountsDetailPage();
}
