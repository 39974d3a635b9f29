package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.drateto.function.TypeQuoteHKV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's 港股 from the app's start: its type list (config HK_Code) opens the HK products the HKQ stand-in lists. */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteFlowTest {

    @Test
    public void hongKongTypeListsTheStandInsProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "港股"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof TypeQuoteHKV2, 5, null, null, null);
            java.util.List<View> lists = new java.util.ArrayList<>();
            StartApp.collect(StartApp.currentFragment(activity).getView(), ListView.class, lists);
            ((ListView) lists.get(0)).performItemClick(null, 0, 0);
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("00700.HK 示範騰訊"), 20, null, null, null);
            assertTrue(StartApp.rows(activity), StartApp.rows(activity).contains("00700.HK 示範騰訊"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
