package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.function.util.MainUtility;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list from the app's start: each in-tree row opens its screen (客服電話 the dialer); a
 * skin picked on 版面風格 is the row's hint back on the list; its 新版模式 turns show mode 3 on, where
 * the menu's 新聞 lists the stand-in's news, 盤後資訊 its rows and 理財工具 opens its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    @Test
    public void rowsOpenTheirScreensSkinsSwitchAndModeThreeShowsNewsAndTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            String[][] rows = {{"ActiveBack", "ActiveBackV2"}, {"CSCenter", "CSCenter"}, {"PATENT", "PatentFrame"},
                    {"SYSTEM_VERSION", "SystemVersionFrame"}, {"SkinSetting", "SkinSetting"}};
            for (String[] row : rows) {
                tapRow(activity, row[0]);
                StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity).getClass().getSimpleName().equals(row[1]), 10, null, null, null);
                assertEquals(row[1], StartApp.currentFragment(activity).getClass().getSimpleName());
            }
            // on 版面風格 (the last row opened): 豐富, then its OK back to the list, where the row's hint names it
            com.google.android.material.tabs.TabLayout tabs = (com.google.android.material.tabs.TabLayout) StartApp.find(StartApp.currentFragment(activity).getView(), v -> v instanceof com.google.android.material.tabs.TabLayout);
            tabs.getTabAt(1).select();
            activity.getWindow().getDecorView().findViewWithTag("BtnLeft").performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof com.drateto.function.SystemSettingCustom, 10, null, null, null);
            StartApp.runMainLooperUntil(() -> texts(activity).contains("豐富"), 5, null, null, null);
            assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("版面風格", "豐富")));
            tapRow(activity, "CSTel");
            assertEquals("tel:0800000000", org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getDataString());
            // 新版模式, then the menu's 新聞 and 理財工具 in show mode 3
            tapRow(activity, null);
            StartApp.find(StartApp.currentFragment(activity).getView(), v -> "ShowMode_3".equals(v.getTag())).performClick();
            menu(activity, "MENU_I3", "新聞");
            StartApp.runMainLooperUntil(() -> texts(activity).contains("示範半導體董事會通過配息案"), 10, null, null, null);
            assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("台股新聞", "國際新聞", "示範精密十一月營收年增一成", "示範半導體董事會通過配息案")));
            // 盤後資訊 lists its tabs (its rows are drawn texts)
            menu(activity, "MENU_I9", "盤後資訊");
            assertEquals(2, ((android.widget.ListView) StartApp.find(StartApp.currentFragment(activity).getView(), v -> v instanceof android.widget.ListView)).getChildCount());
            menu(activity, "MENU_I22", "理財工具");
            assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("理財工具", "參考價試算", "損益試算", "除權息前收盤價", "買進均價")));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The settings list (the drawer's settings button), and the row of that code tapped (none: only the list). */
    private static void tapRow(MyDrateto activity, String code) throws InterruptedException {
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        StartApp.open(activity, "SystemSettingCustom", config, com.drateto.function.SystemSettingCustom.class);
        if (code != null) {
            StartApp.find(StartApp.currentFragment(activity).getView(), v -> code.equals(v.getTag())).performClick();
        }
    }

    /** The menu's item run as its tap runs it, and its screen let fill. */
    private static void menu(MyDrateto activity, String code, String name) throws InterruptedException {
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        StartApp.open(activity, "Menu", config, Menu.class);
        MainUtility.doMenuAction(activity, code, name, activity, null);
        StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
    }

    /** The shown texts of the screen. */
    private static List<String> texts(MyDrateto activity) {
        List<View> views = new ArrayList<>();
        StartApp.collect(activity.getWindow().getDecorView(), TextView.class, views);
        List<String> found = new ArrayList<>();
        for (View view : views) {
            if (view.isShown() && view.getHeight() > 0) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }
}
