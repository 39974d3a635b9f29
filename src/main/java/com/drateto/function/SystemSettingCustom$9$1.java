/*
 * Completes enabling the flashing name column after the user confirms. Only the switch's own key
 * is stored as true, with no second fixed flag as in the other settings, and the handler receives
 * what 3, arg1 13 and the FLASHING_NAME_COLUMN_ON text.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.variable.utility.CommonUtility;

// Confirm button of the flashing name column dialog: turns flashing on.
class SystemSettingCustom$9$1
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$9 switchListener;

    SystemSettingCustom$9$1(SystemSettingCustom$9 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        this.switchListener.custom.saveStatus(this.switchListener.key, true);
        // Message.obtain takes a pooled instance; once sendMessage hands it to the handler, it
        // belongs to the message queue and must not be changed here.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 13;
        if (this.switchListener.custom.o0 == null)
            this.switchListener.custom.o0 = CommonUtility.getMessageProperties(this.switchListener.custom.activity);
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("FLASHING_NAME_COLUMN_ON", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
