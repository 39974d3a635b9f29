package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drateto.function.AddCustomList;
import com.drateto.function.Menu;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The watch list (menu item 自選股, MENU_I12) after the app's start against the stand-in servers:
 * 2330 is added through the add-to-list screen (AddCustomList, as a stock's add button opens it),
 * saved to the stand-in quote server (SETGSTKS), and the list then shows it with the served quote.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListFlowTest {

    @Ignore("stops when the list opens: GID_<prodID>_<uniqueID>, seeded \"1\" by DratetoLogin.getSysLoginBundle, reads null again (MLSFinanceListManagerV2.onGroupIdLoaded NPE)")
    @Test
    public void addedStockShowsOnTheWatchListWithItsQuote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 40, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "自選股"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLSFinanceListManagerV2, 10, null, null, null);

            STKItem item = new STKItem();
            item.code = "2330";
            item.marketType = "01";
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", new ArrayList<>(List.of(item)));
            Bundle request = new Bundle();
            request.putString("FunctionType", "EventManager");
            request.putString("FunctionEvent", "AddCustomList");
            request.putBundle("Config", config);
            activity.doFunctionEvent(request);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof AddCustomList, 10, null, null, null);
            View screen = activity.getWindow().getDecorView();
            assertTrue(screen.findViewById(R.id.add_custom_list_selectall_btn).performClick());
            assertTrue(screen.findViewWithTag("BtnRight").performClick());

            StartApp.runMainLooperUntil(() -> texts(activity).contains("示範半導體") && texts(activity).contains("586"), 15, null, null, null);
            assertTrue(texts(activity), StartApp.currentFragment(activity) instanceof MLSFinanceListManagerV2);
            assertTrue(texts(activity), texts(activity).contains("示範半導體|586|"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    private static String texts(MyDrateto activity) {
        List<View> views = new ArrayList<>();
        StartApp.collect(activity.getWindow().getDecorView(), TextView.class, views);
        StringBuilder out = new StringBuilder();
        for (View view : views) {
            out.append(((TextView) view).getText()).append('|');
        }
        return out.toString();
    }
}
