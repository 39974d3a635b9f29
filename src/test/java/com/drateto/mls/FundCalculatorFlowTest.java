package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.function.Menu;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's 基金 from the app's start: its fourth page, the profit calculator (損益試算), opens its lists from braum. */
@RunWith(RobolectricTestRunner.class)
public class FundCalculatorFlowTest {

    @Test
    public void profitCalculatorPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 40, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "基金"));
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            java.util.List<View> pagers = new java.util.ArrayList<>();
            StartApp.collect(StartApp.currentFragment(activity).getView(), ViewPager.class, pagers);
            ((ViewPager) pagers.get(0)).setCurrentItem(3);
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            java.util.List<View> texts = new java.util.ArrayList<>();
            StartApp.collect(activity.getWindow().getDecorView(), TextView.class, texts);
            StringBuilder shown = new StringBuilder();
            for (View text : texts) {
                shown.append(((TextView) text).getText()).append('|');
            }
            assertTrue(shown.toString(), shown.toString().contains("|買入單位|買入淨值|最新淨值|"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
