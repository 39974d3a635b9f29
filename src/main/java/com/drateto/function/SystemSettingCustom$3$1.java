/*
 * Completes enabling offline push once the user confirms. The dialog is closed, offlinePushStatus
 * and the switch's key are both stored as true, and the handler receives a message with what 3,
 * arg1 3 and the OFFLINE_PUSH_ON text.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Confirm button of the offline push dialog: turns offline push on.
class SystemSettingCustom$3$1
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$3 switchListener;

    SystemSettingCustom$3$1(SystemSettingCustom$3 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.switchListener.custom.saveStatus("offlinePushStatus", true);
        this.switchListener.custom.saveStatus(this.switchListener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("OFFLINE_PUSH_ON", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
