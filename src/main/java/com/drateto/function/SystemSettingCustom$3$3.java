/*
 * Handles an offline push dialog that is closed without pressing a button, for example with the
 * back key. It does exactly the rollback of the Cancel button: switch forced off,
 * offlinePushStatus and the switch key stored as false, and OFFLINE_PUSH_OFF posted with what 3
 * and arg1 3.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Dismissing the offline push dialog switches offline push back off.
class SystemSettingCustom$3$3
        implements DialogInterface.OnCancelListener
{
    final SystemSettingCustom$3 switchListener;

    SystemSettingCustom$3$3(SystemSettingCustom$3 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.switchListener.switchButton.switchOFF();
        this.switchListener.custom.saveStatus("offlinePushStatus", false);
        this.switchListener.custom.saveStatus(this.switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("OFFLINE_PUSH_OFF", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
