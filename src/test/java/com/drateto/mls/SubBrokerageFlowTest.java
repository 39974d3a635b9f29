package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the app's start, GetServer's QAC line (the sub-brokerage hosts) is what the real-time quote application
 * (SubBrokerageOrder, as the ussapplyform link opens it) loads its form from, shown in the screen's height; the
 * form's getPersonalInfo gets the user's data (WMLS) in its setBrokerInfo, and an application made there turns the
 * market's authorisation on in SubBrokerageLogin's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SubBrokerageFlowTest {

    @Test
    public void applicationFormComesFromTheQacHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            StartApp.open(activity, "SubBrokerageOrder", new Bundle(), SubBrokerageOrder.class);
            java.util.List<android.view.View> webs = new java.util.ArrayList<>();
            StartApp.collect(StartApp.currentFragment(activity).getView(), WebView.class, webs);
            WebView form = (WebView) webs.get(0);
            // the form takes the screen's height (the test host lays out no WebView's frame: its measure)
            assertTrue(StartApp.currentFragment(activity).getView().getHeight() > 0 && form.getMeasuredHeight() > 0);
            assertEquals(servers.qac.getUrl() + "public/v1/uss/form", shadowOf(form).getLastLoadedUrl());
            // the form's getPersonalInfo (a call of its script on the bridge "external") hands it the user's data
            Object bridge = shadowOf(form).getJavascriptInterface("external");
            bridge.getClass().getMethod("notify", String.class).invoke(bridge, "cmd=getPersonalInfo");
            StartApp.runMainLooperUntil(() -> shadowOf(form).getLastEvaluatedJavascript() != null, 10, null, null, null);
            assertTrue(shadowOf(form).getLastEvaluatedJavascript(),
                    shadowOf(form).getLastEvaluatedJavascript().startsWith("javascript:setBrokerInfo('{\"ID\":\"A123456789\",\"NAME\":\"示範用戶\",\"ACLIST\":[{\"TYPE\":\"S\""));

            assertEquals("N", login(activity));
            // the form's 申請 (HK)
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(servers.qac.getUrl() + "public/v1/uss/apply").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("pid=" + com.drateto.variable.object.CommonInfo.prodID + "&uid=" + com.drateto.variable.object.CommonInfo.uniqueID + "&exg=HK").getBytes("UTF-8"));
            assertEquals(200, post.getResponseCode());
            assertEquals("Y", login(activity));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** HK's authorisation in SubBrokerageLogin's answer, as its parser reads it. */
    private static String login(MyDrateto activity) throws Exception {
        SubBrokerageLogin.Request request = new SubBrokerageLogin.Request();
        request.setPid(com.drateto.variable.object.CommonInfo.prodID);
        request.setUid(com.drateto.variable.object.CommonInfo.uniqueID);
        request.setExgs("HK");
        String[] auth = new String[1];
        new SubBrokerageLogin(activity).send(request, new IHttpCallback() {
            @Override
            public void callback(HttpData data) {
                auth[0] = SubBrokerageLogin.Companion.parser(data.data).get(0).getAuth();
            }

            @Override
            public void exception(int code, String message) {
                auth[0] = "exception " + code + " " + message;
            }
        });
        StartApp.runMainLooperUntil(() -> auth[0] != null, 10, null, null, null);
        return auth[0];
    }
}
