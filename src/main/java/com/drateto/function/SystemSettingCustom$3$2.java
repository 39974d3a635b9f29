/*
 * Rolls back an offline push switch that the user flipped on but then declined in the dialog. The
 * widget is forced off, both stored flags become false, and the handler gets the same
 * OFFLINE_PUSH_OFF notice as a direct switch-off.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Cancel button of the offline push dialog: switches offline push back off.
class SystemSettingCustom$3$2
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$3 switchListener;

    SystemSettingCustom$3$2(SystemSettingCustom$3 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // This is needed because the switch already shows on while the dialog is open.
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
