package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drateto.function.PersonalMessageDetail;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message that arrives while the app is not in front: the app's FCM service posts a
 * notification; tapping it starts the main activity, which logs in and opens the message's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {

    @Test
    public void pushPostsANotificationThatOpensTheMessageAfterLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("msgid", "SN0001").addData("message", "2330 到價通知")
                    .addData("msgtype", "02").addData("ctime", "20240102093000").build();
            Robolectric.setupService(FirebaseMessageReceiveService.class).onMessageReceived(message);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("2330 到價通知"));
            assertEquals("到價通知", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));

            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            StartApp.launchIntent(app);
            MyDrateto activity = Robolectric.buildActivity(MyDrateto.class, tapped).setup().get();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof PersonalMessageDetail, 40, "A123456789", "1234", null);
            PersonalMessageDetail detail = (PersonalMessageDetail) StartApp.currentFragment(activity);
            assertTrue(String.valueOf(StartApp.currentFragment(activity)), detail != null);
            assertEquals("02", detail.getArguments().getString("Act"));
            assertEquals("SN0001", detail.getArguments().getString("Sn"));
            assertEquals("個人訊息", ((com.drateto.widget.DratetoTextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
