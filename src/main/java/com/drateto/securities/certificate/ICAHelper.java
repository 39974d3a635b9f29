package com.drateto.securities.certificate;

import android.app.Activity;
import android.app.AlertDialog;

import com.drateto.securities.phone.login.ITPView;

/**
 * What a certificate order needs from the app: its activity, dialogs, progress and sending of TP
 * requests whose replies go to the order.
 */
public interface ICAHelper {
    Activity getMyActivity();

    AlertDialog.Builder getAlertDialogBuilder();

    void showDialogMessage(String message);

    void showProgressDialog(String message);

    void stopProgressDialog();

    void publishTPCommand(ICACallBack callback, String command);

    /** Opens the named view (e.g. "ACCOUNT_GLIST") with the given parameters. */
    void changeView(String viewName, ITPView view, Object data, String[] params);
}
