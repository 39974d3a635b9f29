package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.drateto.function.Menu;
import com.drateto.function.UnderwritingBallot;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.view.ShowWebUrl;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In-app web pages after the login: the ballot page (apply.htm, from the setting files) shows and its
 * back (external.notify("FUN=BACK")) returns to the menu; a ShowWebUrl page's getid gets the user's ID
 * and no password field; the menu's 財經頻道 shows its page in the screen's height, and its file chooser hands a
 * camera app the photo's file through the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesFlowTest {

    private static WebView webView(android.view.View view) {
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        StartApp.collect(view, WebView.class, found);
        return (WebView) found.get(0);
    }

    /** what the page's script calls on the bridge the screen registers as "external" */
    private static void notify(WebView view, String command) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("external");
        Method notify = bridge.getClass().getDeclaredMethod("notify", String.class);
        notify.setAccessible(true);
        notify.invoke(bridge, command);
    }

    @Test
    public void ballotPageReturnsAndWebPageGetsItsId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);

            WebView ballot = webView(StartApp.open(activity, "UnderwritingBallot", new Bundle(), UnderwritingBallot.class).getView());
            assertTrue(shadowOf(ballot).getLastLoadDataWithBaseURL().data.contains("external.notify(\"FUN=BACK\")"));
            notify(ballot, "FUN=BACK");
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 10, null, null, null);
            assertTrue(String.valueOf(StartApp.currentFragment(activity)), StartApp.currentFragment(activity) instanceof Menu);

            Bundle config = new Bundle();
            config.putString(ShowWebUrl.WEB_URL, "https://127.0.0.1/page");
            config.putString(ShowWebUrl.WEB_TITLE, "網頁");
            WebView page = ((ShowWebUrl) StartApp.open(activity, "ShowWebUrl2", config, ShowWebUrl.class)).getWebView();
            notify(page, "{\"cmd\":\"getid\",\"callback\":\"onId\"}");
            StartApp.runMainLooperUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onId"), 5, null, null, null);
            assertEquals("javascript:onId('{\"cmd\":\"getid\",\"code\":\"0\",\"desc\":\"成功\",\"id\":\"A123456789\"}')",
                    shadowOf(page).getLastLoadedUrl());
            // the image chooser (request 998) cancelled with no pick pending, as after the screen was made again
            StartApp.currentFragment(activity).onActivityResult(998, android.app.Activity.RESULT_CANCELED, null);

            // the menu's 財經頻道 (CMONEY) shows its web view in the screen's height (the test host lays out no WebView's
            // frame: its measure), with no empty activity bar above it
            StartApp.open(activity, "Menu", null, Menu.class);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "財經頻道"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof CMONEY && StartApp.currentFragment(activity).getView() != null, 10, null, null, null);
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertTrue(webView(StartApp.currentFragment(activity).getView()).getMeasuredHeight() > 0 && !activity.getSupportActionBar().isShowing());

            // the page asks for a file to upload with a camera app on the phone: the camera gets the photo's file as a
            // content URI of the app's file provider (a file URI leaving the app throws from Android 7 on)
            android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "camera.app";
            camera.activityInfo.name = "camera.app.Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
            // the public folders lie in the external storage, as on a device (the test host keeps them apart)
            org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
            WebView channel = webView(StartApp.currentFragment(activity).getView());
            shadowOf(channel).getWebChromeClient().onShowFileChooser(channel, uris -> { }, null);
            android.content.Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            android.os.Parcelable[] initial = chooser.getParcelableArrayExtra(android.content.Intent.EXTRA_INITIAL_INTENTS);
            android.net.Uri output = ((android.content.Intent) initial[0]).getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            assertEquals("content://" + app.getPackageName() + ".fileprovider", output.getScheme() + "://" + output.getAuthority());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
