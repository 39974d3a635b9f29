/*
 * Rolls back the flashing name column when the user presses Cancel. The switch, which already
 * shows on, is forced off, the switch key is stored as false, and the same
 * FLASHING_NAME_COLUMN_OFF notice as a direct switch-off is posted with what 3 and arg1 13.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Cancel button of the flashing name column dialog: switches flashing back off.
class SystemSettingCustom$9$2
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$9 switchListener;

    SystemSettingCustom$9$2(SystemSettingCustom$9 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.switchListener.switchButton.switchOFF();
        this.switchListener.custom.saveStatus(this.switchListener.key, false);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 13;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
