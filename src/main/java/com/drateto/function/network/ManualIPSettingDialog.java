package com.drateto.function.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.Properties;

/**
 * The hidden switch of the manual server IP mode: a long press (on the settings title) asks
 * whether to turn the mode on or off and stores the answer (preference ManualIPMode). While it is
 * on, the next login shows the server IP dialog (LoginManager.showManualMode) instead of using the
 * servers from the server list.
 */
public class ManualIPSettingDialog implements View.OnLongClickListener {

    private static final String KEY = "ManualIPMode";

    private final Activity activity;

    public ManualIPSettingDialog(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final SharePreferenceManager pref = new SharePreferenceManager(activity);
        pref.loadPreference();
        final boolean on = pref.getBoolean(KEY, false);
        final Properties messages = CommonUtility.getMessageProperties(activity);
        new AlertDialog.Builder(activity)
                .setTitle(messages.getProperty("MANUAL_IP_SETTING", "手動設定 IP"))
                .setMessage(on ? messages.getProperty("MANUAL_IP_TURN_OFF", "關閉手動設定 IP？")
                        : messages.getProperty("MANUAL_IP_TURN_ON", "開啟手動設定 IP？(下次登入時生效)"))
                .setPositiveButton(messages.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.putBoolean(KEY, !on);
                        ToastUtility.showMessage(activity, !on ? messages.getProperty("MANUAL_IP_ON", "手動設定 IP：開")
                                : messages.getProperty("MANUAL_IP_OFF", "手動設定 IP：關"));
                    }
                })
                .setNegativeButton(messages.getProperty("CANCEL", "取消"), null)
                .show();
        return true;
    }
}
