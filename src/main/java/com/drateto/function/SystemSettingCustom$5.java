/*
 * Reacts to the K-bar display switch of SystemSettingCustom, with confirmation on switching off
 * rather than on. Turning on saves kBarShowEnable and the switch key as true and posts the ON text
 * at once. Turning off opens a two-button dialog and leaves all saving to its listeners, which
 * receive this object to reach custom, key and switchButton. Every message carries what 3 and arg1
 * 11.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

class SystemSettingCustom$5
        implements SwitchButton.OnSwitchChangeListener
{
    final SystemSettingCustom custom;
    final String key;
    final SwitchButton switchButton;

    SystemSettingCustom$5(SystemSettingCustom custom, String key, SwitchButton switchButton)
    {
        this.custom = custom;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onSwitchChanged(boolean isOn) {
        if (isOn)
        {
            this.custom.saveStatus("kBarShowEnable", true);
            this.custom.saveStatus(this.key, true);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 11;
            msg.obj = this.custom.getMessageProperties(this.custom.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
            this.custom.handler.sendMessage(msg);
        }
        else
        {
            // Turning off needs the user's confirmation first
            DialogInterface.OnClickListener onOk = new SystemSettingCustom$5$1(this);
            DialogInterface.OnClickListener onCancel = new SystemSettingCustom$5$2(this);
            DialogInterface.OnCancelListener onCancelListener = new SystemSettingCustom$5$3(this);
            // Until one of the dialog's listeners runs, the stored flags stay true even though the
            // switch already shows off.
            DialogUtility.showTwoButtonAlertDialog(this.custom.activity, this.custom.getMessageProperties(this.custom.activity).getProperty("SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION", ""), this.custom.getMessageProperties(this.custom.activity).getProperty("CONFIRM"), onOk, this.custom.getMessageProperties(this.custom.activity).getProperty("CANCEL"), onCancel, onCancelListener).show();
        }
    }
}
