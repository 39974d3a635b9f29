/*
 * Reacts to the flashing name column switch of SystemSettingCustom. Turning on opens a two-button
 * confirmation dialog and leaves saving to its listeners, which receive this object to reach
 * custom, key and switchButton. Turning off stores false under the switch key at once. Only
 * this.key is ever written, with no separate fixed flag, and every message posted by these paths
 * carries what 3 and arg1 13.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$9
        implements SwitchButton.OnSwitchChangeListener
{
    final SystemSettingCustom custom;
    final String key;
    final SwitchButton switchButton;

    SystemSettingCustom$9(SystemSettingCustom custom, String key, SwitchButton switchButton)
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
            DialogInterface.OnClickListener onOk = new SystemSettingCustom$9$1(this);
            DialogInterface.OnClickListener onCancel = new SystemSettingCustom$9$2(this);
            DialogInterface.OnCancelListener onCancelListener = new SystemSettingCustom$9$3(this);
            // If the description key is missing, the dialog shows the empty default given here.
            DialogUtility.showTwoButtonAlertDialog(this.custom.activity, this.custom.getMessageProperties(this.custom.activity).getProperty("FLASHING_NAME_COLUMN_DESCRIPTION", ""), this.custom.getMessageProperties(this.custom.activity).getProperty("CONFIRM"), onOk, this.custom.getMessageProperties(this.custom.activity).getProperty("CANCEL"), onCancel, onCancelListener).show();
        }
        else
        {
            this.custom.saveStatus(this.key, false);
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 13;
            msg.obj = this.custom.getMessageProperties(this.custom.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
            this.custom.handler.sendMessage(msg);
        }
    }
}
