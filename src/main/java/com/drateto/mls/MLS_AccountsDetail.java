/*
 * Extends the account detail screen so that it uses the MLS web view and so that page commands and
 * their replies run through this class. sendSubPageCommand trims and fills in a command string,
 * may show progress, cancels any pending timed reload, and sends the command with PublishTelegram.
 * The reply is parsed by TPParse and passed to callback. On error, callback rolls back the account
 * mapping. On success, it reads the parsed AccountsObject and posts handler messages that schedule
 * a resend, show toasts, alerts or dialogs, or render the page. Both methods share the handler,
 * hasPendingReload, currentPage and the RESEND_TP_COMMAND message.
 */
package com.drateto.mls;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsV2UsingOneListView;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.helper.AccountDetailHelper;

/**
 * Every field used below, such as handler, accountWebView, accInfo, parameter and userGroup, is
 * inherited from AccountsDetail. Only onCreate, callback and one sendSubPageCommand overload are
 * overridden.
 */
public class MLS_AccountsDetail extends AccountsDetail {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MLS web view is built after super.onCreate and assigned to the inherited
        // accountWebView field, which both callback and sendSubPageCommand use.
        accountWebView = new MLS_AccountWebView(activity,
                accountVariable, tpLibAdapter.TLHelper, tpLibAdapter, tpLibAdapter.fingerTouchHelper);
    }

    @Override
    public void callback(TPTelegramData resp) {
        // A reply that arrives after the view is destroyed is dropped, because every branch below
        // touches handler or dialog state.
        if (viewDestroyed) {
            return;
        }
        // A nonzero gateway or server code marks failure. The saved account info and detail are
        // mapped back into userGroup, but only when both were saved, so the selected account
        // returns to its state before the request.
        if (resp.gatewayCode != 0 || resp.peterCode != 0) {
            if (parameter.lastAccountInfo != null && parameter.lastAccountDetailInfo != null) {
                userGroup.setMapUserInfo(parameter.lastAccountInfo, 0);
                userGroup.mapCurrentAccount(parameter.lastAccountDetailInfo);
            }
            clearFlag();

            callbackFailHandle(resp.message);
        } else {

            // Success path: the progress dialog is stopped before the payload is examined.
            tpLibAdapter.TLHelper.stopProgressDialog();
            // For the CAP product with an existing collection, the payload is taken as a
            // JSONCollection and goes straight to GET_VIEW, skipping every AccountsObject check
            // below.
            if (accInfo.getTPProdID().equals("CAP") && jsonCollection != null) {
                jsonCollection = (JSONCollection) resp.tp;
            } else {
                AccountsObject accountsObject = (AccountsObject) resp.tp;
                if (accountsObject != null && accountsObject.getARELOAD() != null) {
                    // ARELOAD is multiplied by 1000 and later used as a delay in milliseconds, so
                    // "30" gives 30000. A value of 0 schedules no resend. parseInt throws on
                    // non-numeric text.
                    currentPage = Integer.parseInt(accountsObject
                            .getARELOAD()) * 1000;
                    // The reload URL and script are stored in publishCommand and currentTitle.
                    publishCommand = accountsObject.getARELOADURL();
                    currentTitle = accountsObject.getARELOADSCRIPT();

                    // Any queued reload is cancelled first, so at most one RESEND_TP_COMMAND timer
                    // is pending.
                    if (handler.hasMessages(RESEND_TP_COMMAND)) {
                        handler.removeMessages(RESEND_TP_COMMAND);
                    }
                    // A positive delay queues one RESEND_TP_COMMAND after currentPage
                    // milliseconds.
                    if (currentPage > 0) {
                        Message msg = handler.obtainMessage(RESEND_TP_COMMAND);
                        handler.sendMessageDelayed(msg, currentPage);
                    }
                } else {
                    // With no ARELOAD but a reload already pending, DATA goes into accountNo,
                    // UPDATE_EO_STOCK is posted, and the resend is queued again with the previous
                    // currentPage delay. No other part of the reply is handled.
                    if (hasPendingReload && accountsObject != null) {
                        accountNo = accountsObject.getDATA();
                        handler.sendEmptyMessage(UPDATE_EO_STOCK);
                        Message msg = handler.obtainMessage(RESEND_TP_COMMAND);
                        handler.sendMessageDelayed(msg, currentPage);
                        return;
                    }
                }
                // A null payload means nothing came back. APPFEX gets SHOW_UPLOAD_PROGRESS; other
                // functions get SHOW_TOAST with the server text or the fallback text.
                if (accountsObject == null) {
                    if (TextUtils.isEmpty(resp.message)) {
                        if (!resp.funcID.equals("APPFEX")) {
                            handler.sendMessage(handler.obtainMessage(SHOW_TOAST, "\u7121\u8cc7\u6599\u56de\u50b3!!"));
                        } else {
                            handler.sendEmptyMessage(SHOW_UPLOAD_PROGRESS);
                        }

                    } else {
                        handler.sendMessage(handler.obtainMessage(SHOW_TOAST, resp.message));
                    }

                    return;
                }

                // A missing or empty RELOAD becomes "" rather than null, so activeMsgAccount is
                // never null after this point.
                if (TextUtils.isEmpty(accountsObject.getRELOAD())) {
                    activeMsgAccount = "";
                } else {
                    activeMsgAccount = accountsObject.getRELOAD();
                }

                if (!TextUtils.isEmpty(accountsObject.getMSG())) {
                    // For W8001 and WBNK replies, an action alert ends the handling at that alert,
                    // so GET_VIEW is not posted.
                    boolean showWebpageAfterMsg = false;
                    if (resp.parse_funcID.startsWith("W8001") || resp.parse_funcID.startsWith("WBNK")) {
                        showWebpageAfterMsg = true;
                    }

                    // With no MSGACT, the message is shown as a plain alert and nothing is
                    // rendered. W2801 also re-sends the web view's current page command.
                    if (accountsObject.getMSGACT() == null) {
                        if (resp.parse_funcID.startsWith("W2801")) {
                            showSimpleAlertDialog(accountsObject.getMSG());
                            sendSubPageCommand(accountWebView.getPageInfo().command, null, false);
                            return;
                        }

                        showSimpleAlertDialog(accountsObject.getMSG());
                        stopWebViewProgress();
                        return;
                    } else if (accountsObject.getMSGACT().endsWith("RELOAD")) {
                        hasPendingReload = false;
                        String command = (accountWebView != null) ?
                                accountWebView.getPageInfo().command : jsonCollection.PageCommand;

                        Logger.debug("AccountsDetail:callback() == RELOAD,command=" + command);

                        AlertMsgObj obj = new AlertMsgObj(accountsObject.getMSG(), command);
                        obj.isReload = true;
                        accountWebView.setRELOAD(true);

                        if (shouldReloadOnMessage(accountsObject)) {
                            handler.sendMessage(handler.obtainMessage(SHOW_ACTIVE_MSG, obj));
                        } else {
                            handler.sendMessage(handler.obtainMessage(SHOW_ALERT, obj));
                        }

                        return;
                    } else {
                        String key = null;
                        String commandTemp = null;
                        // An MSGACT starting with '@' is used as a key into getLink_Func, so
                        // "@ABC" yields whatever command that map holds for "@ABC". Any other
                        // MSGACT is the command itself.
                        if (accountsObject.getMSGACT().startsWith("@")) {
                            key = accountsObject.getMSGACT();
                            commandTemp = accountsObject.getLink_Func().get(key);
                        } else {
                            commandTemp = accountsObject.getMSGACT();
                        }

                        AlertMsgObj obj = new AlertMsgObj(accountsObject.getMSG(), commandTemp);
                        // The key is kept on the alert only when the link lookup was used.
                        if (!TextUtils.isEmpty(key)) {
                            obj.commandKey = key;
                        }
                        obj.msgAct = accountsObject.getMSGACT();

                        handler.sendMessage(handler.obtainMessage(SHOW_ALERT, obj));
                        if (showWebpageAfterMsg) {
                            stopWebViewProgress();
                            return;
                        }
                    }
                }

                // A W1103 reply re-sends the current page command instead of rendering this reply.
                if (resp.parse_funcID.startsWith("W1103")) {
                    sendSubPageCommand(accountWebView.getPageInfo().command, null, false);
                    stopWebViewProgress();
                    return;
                }

                // A DLG payload is passed whole to SHOW_DETAIL_DIALOG, and normal rendering stops
                // here.
                if (accountsObject.getDLG() != null) {
                    handler.sendMessage(handler.obtainMessage(SHOW_DETAIL_DIALOG, accountsObject));
                    stopWebViewProgress();
                    return;
                }

                // isCommandChanged is a one-shot flag: the web view queue is cleared once and the
                // flag is reset.
                if (isCommandChanged) {
                    accountWebView.clearQueue();
                    isCommandChanged = false;
                }

                // isAccountSwitching is true only for a W3093 reply whose IBT is non-empty, and
                // that IBT text is kept in ibtContent. Other functions never call getIBT here
                // because of the short-circuit.
                if (accInfo.getTendyInfo() && accountDetailView != null) {
                    if (!resp.parse_funcID.equals("W3093") || accountsObject.getIBT().length() <= 0) {
                        isAccountSwitching = false;
                    } else {
                        isAccountSwitching = true;
                        ibtContent = accountsObject.getIBT();
                    }
                }

                // delayActiveMsg is consumed here: it marks the web view for reload and sets
                // dialogBusy.
                if (delayActiveMsg) {
                    accountWebView.setRELOAD(true);
                    delayActiveMsg = false;
                    dialogBusy = true;
                }

                // For these functions, a generic done alert is shown when the server sent no MSG
                // of its own.
                if (resp.parse_funcID.startsWith("W2001")
                        || resp.parse_funcID.startsWith("W2002")
                        || resp.parse_funcID.startsWith("W2011")
                        || resp.parse_funcID.startsWith("W2012")
                        || resp.parse_funcID.startsWith("W1801")
                        || resp.parse_funcID.startsWith("W2801")) {
                    if (accountsObject.getMSG() == null) {
                        showSimpleAlertDialog(ACCInfo.getMessage("A_DONE"));
                    }
                }

                 // Four of those functions also mark the web view for reload.
                 if (resp.parse_funcID.startsWith("W2012") || resp.parse_funcID.startsWith("W2011") || resp.parse_funcID.startsWith("W2001") || resp.parse_funcID.startsWith("W2002")) {
                    accountWebView.setRELOAD(true);
                }

                // The same payload is kept in accountsObject2 for later use outside this method.
                accountsObject2 = (AccountsObject) resp.tp;

                if (accountWebView.isKeepPage()) {
                    // Message 20 is posted only when the web view reports it keeps its page.
                    handler.sendEmptyMessage(20);
                }
                // A URL payload goes to SHOW_URL_DATA and returns before GET_VIEW and before the
                // progress is stopped.
                if (!TextUtils.isEmpty(accountsObject.getURL())){
                    handler.sendMessage(handler.obtainMessage(SHOW_URL_DATA, accountsObject));
                    return;
                }
            }
            // GET_VIEW renders the result. It is also reached for the CAP branch.
            handler.sendEmptyMessage(GET_VIEW);
        }
        // Reached after the failure branch and after GET_VIEW is posted. Branches that return
        // early call stopWebViewProgress themselves where they need it.
        stopWebViewProgress();
    }

    /**
     * Returns true only when a bracketed or braced command with a key is handed to executeQuery.
     * Otherwise it returns false, including for an empty command, and any reply arrives later
     * through the ICallback.
     */
    @Override
    public boolean sendSubPageCommand(AccountWebView.AccountWebViewCallback.TPCommandParameter commandParameter) {
        String command = commandParameter.command;
        String msg = commandParameter.message;
        byte[] signature = commandParameter.photoContent;
        boolean isTradeCommand = commandParameter.isTradeCommand;
        String type = commandParameter.type;
        // A non-null message asks for a progress dialog. An empty message uses the built-in text
        // instead.
        boolean isKeepProgress = msg != null;
        String ctype = commandParameter.forwardServer;
        alwaysShowQuery = commandParameter.webBtnShowAccountDialog;

        // When active pop messages are on, their reload is stopped before a new command is sent.
        if (accInfo.isACTIVE_POP_MSG())
            stopActiveMsgReload();

        Logger.debug("AccountsDetail::sendSubPageCommand2([command="
                + command + "][msg=" + msg + "][type=" + type + "][forwardServer=" + ctype + "])");

        if (!TextUtils.isEmpty(command)) {
            // A command opening with '[' or '{' and carrying a key is run as a local query and
            // never sent to the server.
            if (command.startsWith("[") || command.startsWith("{")) {
                String key = commandParameter.key;
                if (!TextUtils.isEmpty(key)) {
                    executeQuery(key, command, null, null);
                    return true;
                }
            }

            // SHOW_PROGRESS is sent only for the first request of a sequence (count 0).
            if (accountWebView != null && commandParameter.count == 0) {
                handler.sendEmptyMessage(SHOW_PROGRESS);
            }

            // 更新UST
            if (!TextUtils.isEmpty(command) && command.contains("UST=")) {
                command = AccountsV2UsingOneListView.updateUST(command);
            }

            String sub_temp;

            // Everything after the first ']' is sent, or after the first '}' if there is no ']'.
            // For example, "[A]B=1" becomes "B=1". A command with neither bracket is sent whole.
            int startCount = 0, endCount = 0;
            if (command.indexOf("]") != -1) {
                startCount = command.indexOf("]");
                endCount = command.length();
                sub_temp = command.substring(startCount + 1, endCount);
            } else if (command.indexOf("}") != -1) {
                startCount = command.indexOf("}");
                endCount = command.length();
                sub_temp = command.substring(startCount + 1, endCount);
            } else {
                sub_temp = command;
            }

            // a command holding the control character 0x02 carries variables to substitute
            if (command.indexOf(2) > -1) {
                sub_temp = AccountDetailHelper.replaceCommandVariable(activity, sub_temp,
                        null, null);
            }

            // For non-trade commands, pageCommand is updated only when the web view has a reload
            // command that differs from the one being sent.
            if (!isTradeCommand) {
                String reloadCommand = accountWebView.getReloadCommand();
                if (!TextUtils.isEmpty(reloadCommand) && !reloadCommand.equals(sub_temp)) {
                    Logger.debug("AccountsDetail:sendSubPageCommand() == accountWebView.getReloadCommand()=" + reloadCommand + ";; sub_temp=" + sub_temp);

                    pageCommand = sub_temp;
                }
            }

            // A new command cancels any queued RESEND_TP_COMMAND, so an earlier timed resend
            // cannot fire after this request.
            if (hasPendingReload) {
                hasPendingReload = false;
                if (handler.hasMessages(RESEND_TP_COMMAND)) {
                    handler.removeMessages(RESEND_TP_COMMAND);
                }
            }

            // An activeMsgIndex of 1 suppresses the progress dialog.
            if (activeMsgIndex != 1) {
                if (isKeepProgress) {
                    if (TextUtils.isEmpty(msg)) {
                        tpLibAdapter.TLHelper.showProgressDialog("\u9032\u5165\u529f\u80fd\u9801\u9762\u4e2d...");
                    } else {
                        tpLibAdapter.TLHelper.showProgressDialog(msg);
                    }
                }
            }

            // An empty forwardServer falls back to the channel "p".
            if (TextUtils.isEmpty(commandParameter.forwardServer)) {
                ctype = "p";
            }

            PublishTelegram.getInstance().send(ctype, "TP_SERVER",
                    ACCInfo.getInstance().getTPProdID(),
                    sub_temp, signature, new ICallback() {

                        @Override
                        public void callbackTimeout() {
                            // On timeout, the same account rollback as in callback's failure path
                            // is applied, and the dialog is dismissed only when function is set.
                            alwaysShowQuery = false;
                            if (parameter.lastAccountInfo != null && parameter.lastAccountDetailInfo != null) {
                                userGroup.setMapUserInfo(parameter.lastAccountInfo, 0);
                                userGroup.mapCurrentAccount(parameter.lastAccountDetailInfo);
                            }
                            if (function != null) {
                                function.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callback(TelegramData telegramData) {
                            if (telegramData.isSuccess()) {
                                // parser
                                TPTelegramData resp = TPParse
                                        .parseTelegram(activity, telegramData);
                                if (resp != null) {
                                    if (!TextUtils.isEmpty(resp.funcID)) {
                                        if (resp.funcID.equals("APPFEX")) {
                                            // For APPFEX replies, the request's count and
                                            // currently values are copied into subCount and
                                            // subCurrently before callback handles the reply.
                                            subCount = commandParameter.count;
                                            subCurrently = commandParameter.currently;
                                        }
                                    }
                                    Logger.debug("AccountsDetail:sendSubPageCommand()::callback()");
                                    // Calls the outer class's callback, not this ICallback's own
                                    // method.
                                    MLS_AccountsDetail.this.callback(resp);
                                }
                            } else {
                                // A failed transport clears alwaysShowQuery, stops progress, and
                                // shows the transport message only when it is non-empty.
                                alwaysShowQuery = false;
                                stopWebViewProgress();
                                function.dismissProgressDialog();

                                if (!TextUtils
                                        .isEmpty(telegramData.message)) {
                                    showSimpleAlertDialog(telegramData.message);
                                }
                            }
                        }
                    });
        }
        return false;
    }

}
