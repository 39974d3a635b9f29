package com.drateto.securities.accounts;

/**
 * A message of an accounts page to show, with the command to run after it (MSGACT): "RELOAD"
 * actions reload the page, "@code" runs the page's function, "$..." a page action.
 */
public class AlertMsgObj {
    public String msg;
    public String command;
    public String commandKey;
    public String msgAct;
    public boolean isReload = false;

    public AlertMsgObj(String msg, String command) {
        this.msg = msg;
        this.command = command;
    }

    /** the action after the message reloads the page */
    public boolean isReloadAction() {
        return msgAct != null && msgAct.endsWith("RELOAD");
    }
}
