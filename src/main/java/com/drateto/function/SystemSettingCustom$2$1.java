/*
 * Runs when the user confirms enabling keep-screen-on in the dialog opened by the switch listener
 * it holds. It closes the dialog, stores the on state, calls Utility.wakeScreenLockV2 with true,
 * and posts a notice message to the settings handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;

// Confirm button of the keep-screen-on dialog: turns the mode on.
class SystemSettingCustom$2$1
        implements DialogInterface.OnClickListener
{
    final SystemSettingCustom$2 switchListener;

    SystemSettingCustom$2$1(SystemSettingCustom$2 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) { dialog.dismiss();
        // Both the fixed screenOn flag and the switch's own key are set to true, so a read of
        // either one gives the same state.
        this.switchListener.custom.saveStatus("screenOn", true);
        this.switchListener.custom.saveStatus(this.switchListener.key, true);
        Utility.wakeScreenLockV2(this.switchListener.custom.activity, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("SCREEN_MODE_ON", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
