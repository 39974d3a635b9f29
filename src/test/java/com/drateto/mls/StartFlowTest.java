package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.function.IndexQuoteFrameV2;
import com.drateto.function.Menu;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start against the stand-in servers, as the README's start command runs it: launcher,
 * main activity, login flow (server list, setting files), broker login dialog, quote login, then
 * the menu with the items of the served settings; tapping one opens its screen, filled from the
 * stand-in quote server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void startLogsInShowsTheMenuAndOpensItsItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            Menu menu = (Menu) StartApp.currentFragment(activity);
            assertTrue(String.valueOf(menu), menu != null);

            assertTrue(StartApp.tap(menu.getView(), "大盤指數"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof IndexQuoteFrameV2
                    && row(activity, 0).contains("23085.7"), 10, null, null, null);
            assertEquals("示範加權指數  23085.7  85.7 (0.37)", row(activity, 0));
            // the screens opened are in the usage log the app sends
            StartApp.runMainLooperUntil(() -> servers.behavior.received().toString().contains("IndexQuoteFrame"), 60, null, null, null);
            assertTrue(servers.behavior.received().toString(), servers.behavior.received().toString().contains("IndexQuoteFrame"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    private static String row(MyDrateto activity, int position) {
        if (!(StartApp.currentFragment(activity) instanceof IndexQuoteFrameV2) || StartApp.currentFragment(activity).getView() == null) {
            return "";
        }
        java.util.List<android.view.View> grids = new java.util.ArrayList<>();
        StartApp.collect(StartApp.currentFragment(activity).getView(), GridView.class, grids);
        GridView grid = (GridView) grids.get(0);
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.item)).getText().toString();
    }
}
