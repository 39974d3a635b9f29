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
                    .addData("msgid", "M0001").addData("message", "2330 到價通知")
                    .addData("msgtype", "02").addData("stkid", "2330").addData("ctime", "20240102093000").build();
            Robolectric.setupService(FirebaseMessageReceiveService.class).onMessageReceived(message);

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("2330 到價通知"));
            assertEquals("到價通知", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));

            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            // the watch list's mark of this message, kept under its stock as MainActivity keeps a push that arrives in front
            com.drateto.function.util.PushMessageV2.addPushData(new android.os.Bundle(tapped.getExtras()));
            StartApp.launchIntent(app);
            org.robolectric.android.controller.ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class, tapped).setup();
            MyDrateto activity = controller.get();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof PersonalMessageDetail, 40, "A123456789", "1234", null);
            PersonalMessageDetail detail = (PersonalMessageDetail) StartApp.currentFragment(activity);
            assertTrue(String.valueOf(StartApp.currentFragment(activity)), detail != null);
            assertEquals("02", detail.getArguments().getString("Act"));
            assertEquals("M0001", detail.getArguments().getString("Sn"));
            assertEquals("個人訊息", ((com.drateto.widget.DratetoTextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString());
            assertMessageShown(activity, "M0001", "成交價 586 已達您設定的 585 元");
            // the message read, its mark is gone from the stock's pushed entries
            assertEquals(0, com.drateto.function.object.AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList("2330").size());

            // a second push while the app is in the background: its notification opens M0002 in the same screen
            controller.pause();
            Robolectric.setupService(FirebaseMessageReceiveService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("msgid", "M0002").addData("message", "系統維護").addData("msgtype", "2").addData("ctime", "20240102100000").build());
            controller.newIntent(shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent()).resume();
            assertMessageShown(activity, "M0002", "本週六 08:00 至 12:00 系統維護");
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The message's page fills the screen under the bar: the notice rows hold their texts, the web view takes the rest. */
    private static void assertMessageShown(MyDrateto activity, String sn, String text) throws Exception {
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof PersonalMessageDetail
                && sn.equals(StartApp.currentFragment(activity).getArguments().getString("Sn"))
                && String.valueOf(shadowOf((android.webkit.WebView) StartApp.currentFragment(activity).getView().findViewById(R.id.webView))
                        .getLastLoadDataWithBaseURL().data).contains(text), 20, null, null, null);
        android.view.View page = StartApp.currentFragment(activity).getView();
        android.webkit.WebView web = page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data, shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
        android.widget.TextView setting = page.findViewById(R.id.notification_setting_text), patent = page.findViewById(R.id.notification_patent_text);
        assertEquals("通知設定", setting.getText().toString());
        assertEquals("推播通知服務相關技術已申請專利", patent.getText().toString());
        assertTrue(setting.getHeight() > 0 && patent.getHeight() > 0);
        // the web view takes what the rows leave of the page (measured: this host's WebView keeps a 0 frame), the page all the room under the bar
        assertEquals(1f, ((android.widget.LinearLayout.LayoutParams) web.getLayoutParams()).weight, 0f);
        assertEquals(page.getHeight() - page.findViewById(R.id.notification_setting_layout).getHeight()
                - page.findViewById(R.id.notification_patent_layout).getHeight(), web.getMeasuredHeight());
        assertEquals(((android.view.View) page.getParent()).getHeight(), page.getHeight());
        assertTrue(web.getMeasuredHeight() > 0);
    }
}
