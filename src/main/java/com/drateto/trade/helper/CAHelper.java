package com.drateto.trade.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.IFunction;

/**
 * What the certificate (CA) screens need from the host activity: dialogs, the progress dialog,
 * and sending TP telegrams whose parsed replies go back to the CA callback.
 */
public class CAHelper implements ICAHelper {

    private final IFunction function;

    public CAHelper(IFunction function) {
        this.function = function;
    }

    @Override
    public Activity getMyActivity() {
        return (Activity) function;
    }

    @Override
    public AlertDialog.Builder getAlertDialogBuilder() {
        return new AlertDialog.Builder(getMyActivity());
    }

    @Override
    public void showDialogMessage(String message) {
        getAlertDialogBuilder().setMessage(message).setPositiveButton(ACCInfo.getMessage("OK"), null).show();
    }

    @Override
    public void showProgressDialog(String message) {
        function.showProgressDialog();
    }

    @Override
    public void stopProgressDialog() {
        function.dismissProgressDialog();
    }

    /**
     * Sends command to the TP server; a reply is parsed for callback, a failure is shown, on the UI
     * thread (the certificate orders go on with dialogs and screens).
     */
    @Override
    public void publishTPCommand(final ICACallBack callback, final String command) {
        PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), command,
                new ICallback() {
                    @Override
                    public void callback(final TelegramData telegramData) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                reply(telegramData);
                            }
                        });
                    }

                    private void reply(TelegramData telegramData) {
                        if (telegramData.isSuccess()) {
                            callback.callback(TPParse.parseTelegram(getMyActivity(), telegramData));
                        } else {
                            stopProgressDialog();
                            if (!TextUtils.isEmpty(telegramData.message)) {
                                showDialogMessage(telegramData.message);
                            }
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        stopProgressDialog();
                        callback.callbackTimeout(funcIdOf(command), command);
                    }
                });
    }

    /** Opens the named view through the host's event manager; params go along in its config. */
    @Override
    public void changeView(String viewName, ITPView view, Object data, String[] params) {
        Bundle config = new Bundle();
        config.putStringArray("params", params);
        Bundle mainBundle = new Bundle();
        mainBundle.putString("FunctionType", "EventManager");
        mainBundle.putString("FunctionEvent", viewName);
        mainBundle.putBundle("Config", config);
        function.doFunctionEvent(mainBundle);
    }

    /** The function id of a TP command: its first field. */
    private static String funcIdOf(String command) {
        if (command == null) {
            return "";
        }
        int end = command.indexOf('|');
        return end > 0 ? command.substring(0, end) : command;
    }
}
