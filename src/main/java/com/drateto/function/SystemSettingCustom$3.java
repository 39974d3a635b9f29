/*
 * Reacts to the offline push switch of SystemSettingCustom. Turning on opens a two-button dialog
 * whose listeners receive this object and use its custom, key and switchButton fields to finish or
 * undo the change. Turning off saves false at once. Unlike the keep-screen-on listener, it never
 * touches a screen lock. Every message it or its dialog listeners post carries what 3 and arg1 3,
 * with the notice text in obj.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$3
        implements SwitchButton.OnSwitchChangeListener
{
    final SystemSettingCustom custom;
    final String key;
    final SwitchButton switchButton;

    SystemSettingCustom$3(SystemSettingCustom custom, String key, SwitchButton switchButton)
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
            DialogInterface.OnClickListener onOk = new SystemSettingCustom$3$1(this);
            DialogInterface.OnClickListener onCancel = new SystemSettingCustom$3$2(this);
            DialogInterface.OnCancelListener onCancelListener = new SystemSettingCustom$3$3(this);
            DialogUtility.showTwoButtonAlertDialog(this.custom.activity, this.custom.getMessageProperties(this.custom.activity).getProperty("SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", ""), this.custom.getMessageProperties(this.custom.activity).getProperty("CONFIRM"), onOk, this.custom.getMessageProperties(this.custom.activity).getProperty("CANCEL"), onCancel, onCancelListener).show();
        }
        else
        {
            // Both offlinePushStatus and the switch key become false, matching what the dialog's
            // cancel paths store.
            this.custom.saveStatus("offlinePushStatus", false);
            this.custom.saveStatus(this.key, false);
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 3;
            msg.obj = this.custom.getMessageProperties(this.custom.activity).getProperty("OFFLINE_PUSH_OFF", "");
            this.custom.handler.sendMessage(msg);
        }
    }
}
