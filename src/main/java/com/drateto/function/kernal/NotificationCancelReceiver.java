package com.drateto.function.kernal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;

/**
 * Receives the broadcast sent when the user swipes an alert notification away (EventType
 * CancelAlertData): the alert parked for the app (AppInfoKey.ALERT_TEMP_DATA) is dropped when it
 * is that alert, so it is not shown again when the app comes back.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !"CancelAlertData".equals(extras.getString("EventType"))) {
            return;
        }
        Bundle parked = AppInfo.info.getBundle(AppInfoKey.ALERT_TEMP_DATA);
        if (parked != null && equal(parked.getString("DATE"), extras.getString("DATE"))
                && equal(parked.getString("MESSAGE"), extras.getString("MESSAGE"))) {
            AppInfo.info.remove(AppInfoKey.ALERT_TEMP_DATA);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
