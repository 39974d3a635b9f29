/*
 * Handles the server reply to a set-alert telegram sent by SetAlertClickListener. A reply with
 * both gatewayCode and peterCode equal to zero posts message 4 to the manager's handler, carrying
 * the stock code at the listener's position. Any other reply shows its message as a toast. The
 * reply path and the timeout path both dismiss the progress dialog shown before sending.
 */
package com.drateto.mls;

import android.os.Message;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.variable.utility.ToastUtility;

class SetAlertCallback implements ICallback {

    final SetAlertClickListener owner;

    SetAlertCallback(final SetAlertClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void callback(TelegramData td)
    {
        if (td.gatewayCode == 0 && td.peterCode == 0) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = owner.alert.manager.stockCodes[owner.position];
            owner.alert.manager.handler.sendMessage(msg);
        } else {
            ToastUtility.showMessage(owner.alert.manager.activity, td.message);
        }

        owner.alert.manager.controller.dismissProgressDialog();
    }

    @Override
    public void callbackTimeout()
    {
        ToastUtility.showMessage(owner.alert.manager.activity, owner.alert.manager.messageProperties
                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        owner.alert.manager.controller.dismissProgressDialog();
    }
}
