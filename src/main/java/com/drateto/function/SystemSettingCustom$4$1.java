/*
 * Finishes disabling the in/out display after the user confirms. The switch already shows off when
 * this dialog opens, so unlike the cancel handlers of the other settings it makes no switch call.
 * It only stores inOutShowEnable and the switch key as false and posts a message with what 3 and
 * arg1 10.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Confirm button of the in/out display dialog: turns the display off.
class SystemSettingCustom$4$1
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$4 switchListener;

    SystemSettingCustom$4$1(SystemSettingCustom$4 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.switchListener.custom.saveStatus("inOutShowEnable", false);
        this.switchListener.custom.saveStatus(this.switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 10;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
