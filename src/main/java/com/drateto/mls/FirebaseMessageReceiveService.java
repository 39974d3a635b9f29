/*
 * Turns each incoming Firebase data message into a push notification bundle. Fields are read from
 * the message's data map by fixed keys, the MLStcash value is URL-encoded, and all of them are
 * copied into a Bundle tagged as MAIL. PushMessageV2.executePushMessage decides whether the
 * message is handled further. If it is, the bundle goes either to registered in-app observers or
 * to a system notification.
 */
package com.drateto.mls;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.PushMessageV2;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;

import java.net.URLEncoder;

public class FirebaseMessageReceiveService
        extends FirebaseMessagingService
{
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage msg)
    {
        if (Logger.level > 0) android.util.Log.d(TAG , " ## onMessageReceived = " + msg.getFrom());

        if (Logger.level > 0)
        {
            for (String key : msg.getData().keySet())
            {
                android.util.Log.e(TAG , " ## fcm data:" + msg.getData().get(key));
            }
        }

        // Any key absent from the payload yields null, and that null is copied into the bundle
        // unchanged.
        String msgId = msg.getData().get("msgid");
        String message = msg.getData().get("message");
        String msgtype = msg.getData().get("msgtype");
        String stkId = msg.getData().get("stkid");
        String ctime = msg.getData().get("ctime");
        String time = msg.getData().get("time");

        String mlsTcash = msg.getData().get("MLStcash");

        try
        {
            if (mlsTcash != null && !mlsTcash.isEmpty() && mlsTcash.length() > 0)
            {
                // Reserved characters are percent-escaped, so "a b&c" becomes "a+b%26c"; if
                // encoding throws, the raw value is kept.
                mlsTcash = URLEncoder.encode(msg.getData().get("MLStcash"), "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String bLogin = msg.getData().get("login");

        // A missing login field counts as "Y". Further down, only the exact string "Y" sets LOGIN
        // true, so "N" or a lowercase "y" sets it false.
        if (bLogin == null)
        {
            bLogin = "Y";
        }

        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_TYPE", "MAIL");
        bundle.putString("SN", msgId);
        bundle.putString("ITEM_CODE", stkId);
        bundle.putString("MESSAGE", message);

        bundle.putString("TYPE", msgtype);
        bundle.putString("DATE", ctime);
        bundle.putString("MLStcash", mlsTcash);

        bundle.putBoolean("LOGIN", bLogin.equals("Y") ? true : false);

        // When executePushMessage returns false, nothing more is done with the message.
        if (PushMessageV2.executePushMessage(this , bundle))
        {
            // If the app is in front and at least one NOTIFICATION_RECEIVER observer is
            // registered, the bundle goes to the observers tagged "CheckCustomList". Otherwise a
            // system notification that opens MyDrateto is posted.
            if (AppInfo.observer.getObserverSize(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0 && CommonInfo.isFront)
            {
                bundle.putString("EventType", "CheckCustomList");
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_RECEIVER, bundle, null);
            }
            else
            {
                PushMessageV2.sendNotification(this , new Intent(this , MyDrateto.class) , bundle);
            }
        }
    }

    /**
     * Only passes the sent-message callback on to the superclass.
     */
    @Override
    public void onMessageSent(String msgId)
    {
        super.onMessageSent(msgId);
    }
}
