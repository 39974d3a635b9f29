/*
 * Gives a dialog cancelled without a button, for example with the back key, the same effect as
 * Cancel. The switch is forced off, the switch key is saved as false, and FLASHING_NAME_COLUMN_OFF
 * is posted with what 3 and arg1 13.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

// Dismissing the flashing name column dialog switches flashing back off.
class SystemSettingCustom$9$3
        implements DialogInterface.OnCancelListener
{
    final SystemSettingCustom$9 switchListener;

    SystemSettingCustom$9$3(SystemSettingCustom$9 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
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
