/*
 * Undoes a keep-screen-on switch that the user flipped on but then declined with the Cancel
 * button. It turns the widget back off, calls Utility.wakeScreenLockV2 with false, stores both
 * flags as false and tells the handler the mode is off.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;

// Cancel button of the keep-screen-on dialog: switches the mode back off.
class SystemSettingCustom$2$2
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$2 switchListener;

    SystemSettingCustom$2$2(SystemSettingCustom$2 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) { dialog.dismiss();
        // The switch already shows on while the dialog is open, so it must be reset here or the
        // widget would disagree with the stored false.
        this.switchListener.switchButton.switchOFF();
        Utility.wakeScreenLockV2(this.switchListener.custom.activity, false);
        this.switchListener.custom.saveStatus("screenOn", false);
        this.switchListener.custom.saveStatus(this.switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
