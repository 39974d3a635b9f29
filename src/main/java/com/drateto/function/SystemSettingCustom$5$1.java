/*
 * Finishes disabling the K-bar display after the user confirms. The switch already shows off when
 * this dialog opens, so no switch call is needed. It stores kBarShowEnable and the switch key as
 * false and posts a message with what 3 and arg1 11.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Confirm button of the K-bar display dialog: turns the display off.
class SystemSettingCustom$5$1
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$5 switchListener;

    SystemSettingCustom$5$1(SystemSettingCustom$5 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.switchListener.custom.saveStatus("kBarShowEnable", false);
        this.switchListener.custom.saveStatus(this.switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 11;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
