package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.drateto.function.Menu;
import com.drateto.function.TypeQuoteHKV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu's 美股 (港美陸股, HK tab: common_RL09.txt) and then 港股 (config HK_Code, its type 09 a sub-list once
 * 09_Code is read) from the app's start open the HK products the HKQ stand-in lists.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteFlowTest {

    @Test
    public void hongKongTypeListsTheStandInsProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            // 港美陸股's HK tab: its types (09_Code) from the served common_RL09.txt
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "美股"));
            // its own bar at the top, no empty band of the activity's bar above it
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLSTypeQuoteUSMerge && StartApp.ownBarOnTop(activity), 10, null, null, null);
            assertTrue(StartApp.currentFragment(activity) instanceof MLSTypeQuoteUSMerge && StartApp.ownBarOnTop(activity));
            openFirstType(activity);
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("00700.HK 示範騰訊"), 20, null, null, null);
            assertTrue(StartApp.rows(activity), StartApp.rows(activity).contains("00700.HK 示範騰訊"));
            android.os.Bundle back = new android.os.Bundle();
            back.putBoolean("Back", false);
            StartApp.open(activity, "Menu", back, Menu.class);
            // 港股: type 09 now has 09_Code, a sub-list whose own 09 opens the list
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "港股"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof TypeQuoteHKV2, 5, null, null, null);
            openFirstType(activity);
            openFirstType(activity);
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("00700.HK 示範騰訊"), 20, null, null, null);
            assertTrue(StartApp.rows(activity), StartApp.rows(activity).contains("00700.HK 示範騰訊"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    private static void openFirstType(MyDrateto activity) throws InterruptedException {
        java.util.List<View> lists = new java.util.ArrayList<>();
        StartApp.collect(StartApp.currentFragment(activity).getView(), ListView.class, lists);
        ((ListView) lists.get(0)).performItemClick(null, 0, 0);
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
    }
}
