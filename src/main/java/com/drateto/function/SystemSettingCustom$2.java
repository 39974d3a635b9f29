/*
 * Reacts to the keep-screen-on switch of SystemSettingCustom. Switching on applies nothing yet: it
 * opens a two-button dialog, and each of the dialog's three listeners receives this object and
 * reads its custom, key and switchButton fields to finish or roll back the change. Switching off
 * takes effect at once, with no dialog. Every path ends by posting a message with what 3 and arg1
 * 7 to custom.handler, and the paths differ only in the text placed in obj.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.function.util.Utility;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$2
        implements SwitchButton.OnSwitchChangeListener
{
    final SystemSettingCustom custom;
    final String key;
    final SwitchButton switchButton;

    SystemSettingCustom$2(SystemSettingCustom custom, String key, SwitchButton switchButton)
    {
        this.custom = custom;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onSwitchChanged(boolean isOn) {
        if (isOn)
        {
            // Turning on needs the user's confirmation first
            DialogInterface.OnClickListener onOk = new SystemSettingCustom$2$1(this);
            DialogInterface.OnClickListener onCancel = new SystemSettingCustom$2$2(this);
            DialogInterface.OnCancelListener onCancelListener = new SystemSettingCustom$2$3(this);
            // The three listeners cover confirm, the Cancel button, and a dismissal without a
            // button; the returned dialog is displayed by show().
            DialogUtility.showTwoButtonAlertDialog(this.custom.activity, this.custom.getMessageProperties(this.custom.activity).getProperty("SCREEN_MODE_DESCRIPTION", ""), this.custom.getMessageProperties(this.custom.activity).getProperty("CONFIRM"), onOk, this.custom.getMessageProperties(this.custom.activity).getProperty("CANCEL"), onCancel, onCancelListener).show();
        }
        else
        {
            this.custom.saveStatus("screenOn", false);
            this.custom.saveStatus(this.key, false);
            Utility.wakeScreenLockV2(this.custom.activity, false);
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 7;
            msg.obj = this.custom.getMessageProperties(this.custom.activity).getProperty("SCREEN_MODE_OFF", "");
            this.custom.handler.sendMessage(msg);
        }
    }
}
