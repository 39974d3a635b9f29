package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.function.util.MainUtility;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.utility.CommonUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu's items from the app's start: each code of the served MENU_Code, run as the menu's tap
 * runs it (MainUtility.doMenuAction), opens a screen or the item's dialog, without a throw; 類股報價
 * lists the listed market's types, and a type opens its stocks with the stand-in's prices.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuFlowTest {

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            String[] codes = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
            String[] names = CommonUtility.getConfigProperties(activity).getProperty("MENU_Name").split(",");
            StringBuilder failed = new StringBuilder();
            for (int i = 0; i < codes.length; i++) {
                String shown;
                try {
                    Bundle config = new Bundle();
                    config.putBoolean("Back", false);
                    StartApp.open(activity, "Menu", config, Menu.class);
                    ShadowDialog.reset();
                    MainUtility.doMenuAction(activity, codes[i], names[i], activity, null);
                    StartApp.runMainLooperUntil(() -> !(StartApp.currentFragment(activity) instanceof Menu), 3, null, null, null);
                    Fragment now = StartApp.currentFragment(activity);
                    shown = now instanceof Menu ? (ShadowDialog.getLatestDialog() != null ? "dialog" : "nothing") : String.valueOf(now.getClass().getSimpleName());
                    if (codes[i].equals("MENU_I2")) {
                        shown += " " + typeRows(activity);
                    } else if (codes[i].equals("MENU_I16")) {
                        // 基金's bar names it and offers the fund list's editor
                        android.view.View bar = activity.getSupportActionBar().getCustomView();
                        assertEquals("基金 編輯", ((android.widget.TextView) bar.findViewById(R.id.title_txt)).getText() + " " + ((android.widget.TextView) bar.findViewById(R.id.title_btn)).getText());
                    } else if (codes[i].equals("MENU_I3") || codes[i].equals("MENU_I22")) {
                        // show mode 1 as well: 新聞 lists the stand-in's news, 理財工具 shows its calculators
                        String text = codes[i].equals("MENU_I3") ? "示範半導體董事會通過配息案" : "除權息前收盤價";
                        StartApp.runMainLooperUntil(() -> StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) != null, 10, null, null, null);
                        assertTrue(text, StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) != null);
                    }
                } catch (Throwable e) {
                    shown = "throws " + e;
                    e.printStackTrace();
                }
                System.out.println("MENU " + codes[i] + " " + names[i] + " -> " + shown);
                if (shown.startsWith("throws") || shown.equals("nothing")) {
                    failed.append(codes[i]).append(": ").append(shown).append('\n');
                }
            }
            assertEquals("", failed.toString());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** 類股報價's rows (the listed market's types) under its bar's title; its 半導體 row opens the list of its stocks with their prices. */
    private static String typeRows(MyDrateto activity) throws InterruptedException {
        java.util.List<android.view.View> lists = new java.util.ArrayList<>();
        StartApp.collect(StartApp.currentFragment(activity).getView(), android.widget.ListView.class, lists);
        android.widget.ListView types = (android.widget.ListView) lists.get(0);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < types.getCount(); i++) {
            rows.append(types.getItemAtPosition(i)).append(',');
        }
        assertEquals("水泥,航運,半導體,其他電子,", rows.toString());
        // its bar shows the title and no button without a text
        android.view.View title = StartApp.currentFragment(activity).getView().findViewById(R.id.actionbar_title);
        assertTrue(title.isShown() && StartApp.find((android.view.View) title.getParent(),
                v -> v instanceof android.widget.Button && v.isShown() && ((android.widget.Button) v).getText().length() == 0) == null);
        types.performItemClick(null, 2, 2);
        StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("2330 示範半導體 586"), 10, null, null, null);
        assertEquals("2330 示範半導體 586\n", StartApp.rows(activity));
        return rows.toString();
    }
}
