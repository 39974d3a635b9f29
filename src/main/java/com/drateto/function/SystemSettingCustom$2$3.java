/*
 * Handles a keep-screen-on dialog that is cancelled without a button, for example with the back
 * key. It does the same rollback as the Cancel button: switch off, wakeScreenLockV2 with false,
 * both flags false, then a handler message.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;

// Dismissing the keep-screen-on dialog switches the mode back off.
class SystemSettingCustom$2$3
        implements DialogInterface.OnCancelListener
{
    final SystemSettingCustom$2 switchListener;

    SystemSettingCustom$2$3(SystemSettingCustom$2 switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) { dialog.dismiss();
        this.switchListener.switchButton.switchOFF();
        Utility.wakeScreenLockV2(this.switchListener.custom.activity, false);
        this.switchListener.custom.saveStatus("screenOn", false);
        this.switchListener.custom.saveStatus(this.switchListener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        // This text key, SCREEN_MODE_OFF_COMPLETE, is shared with the Cancel button, while turning
        // the switch off directly sends SCREEN_MODE_OFF.
        msg.obj = this.switchListener.custom.getMessageProperties(this.switchListener.custom.activity).getProperty("SCREEN_MODE_OFF_COMPLETE", "");
        this.switchListener.custom.handler.sendMessage(msg);
    }
}
