package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's 基金 from the app's start: its fourth page, the profit calculator (損益試算), lists a holding kept on braum with its net value (AFList). */
@RunWith(RobolectricTestRunner.class)
public class FundCalculatorFlowTest {

    @Test
    public void profitCalculatorPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "基金"));
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            // a holding, as the calculator's form adds it (156)
            com.drateto.telegram.utility.BraumTelegram.fondationBraumAPI(156, new org.json.JSONObject("{\"fundName\":\"示範科技成長基金\",\"fundID\":\"F0001\","
                    + "\"companyName\":\"示範投信\",\"companyID\":\"C01\",\"currency\":\"TWD\",\"buyUnit\":\"100\",\"buyPrice\":\"20\",\"buyFee\":\"30\"}"),
                    new com.drateto.network.ICallback() {
                        @Override
                        public void callback(com.drateto.network.TelegramData data) {
                        }

                        @Override
                        public void callbackTimeout() {
                        }
                    });
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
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
            // its totals: 100 units at the net value 25.31 against 100 * 20 + 30 paid
            assertTrue(shown.toString(), shown.toString().contains("|501.00|24.68%|") && shown.toString().contains("|買入單位|買入淨值|最新淨值|"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
