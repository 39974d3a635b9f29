package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.function.BaseFragment;
import com.drateto.function.Menu;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.order.EoTradeFutureV4;
import com.drateto.trade.order.FoTradeStopV2;
import com.drateto.trade.view.ShowWebUrl;
import com.drateto.trade.view.WebAuction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logged in at the menu, the trade events that EventCenter hands to TradeImpl.change open their
 * screens; an event whose screen is not in this tree opens the empty fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeEventsFlowTest {

    @Test
    public void tradeEventsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof Menu, 40, "A123456789", "1234", null);

            Fragment auction = open(activity, "WebAuction");
            assertEquals(WebAuction.class, auction.getClass());
            java.util.List<android.view.View> webViews = new java.util.ArrayList<>();
            StartApp.collect(auction.getView(), WebView.class, webViews);
            assertEquals(1, webViews.size());

            assertEquals(ShowWebUrl.class, open(activity, "ShowTradeWebUrl").getClass());
            Fragment eo = open(activity, "EO_Order");
            assertEquals(EoTradeFutureV4.class, eo.getClass());
            assertEquals("新倉", ((android.widget.TextView) eo.getView().findViewById(com.drateto.trade.R.id.btn_otrade)).getText().toString());
            Fragment stop = open(activity, "FO_Order_Stop");
            assertEquals(FoTradeStopV2.class, stop.getClass());
            assertNotNull(stop.getView().findViewById(com.drateto.trade.R.id.ET_PRICE_MOVE));
            Fragment notInTree = open(activity, "BranchMapList");
            assertEquals(BaseFragment.class, notInTree.getClass());
            assertNull(notInTree.getView());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** fires the event as a screen does and returns the screen it shows */
    static Fragment open(MyDrateto activity, String event) throws InterruptedException {
        Fragment before = StartApp.currentFragment(activity);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        bundle.putBundle("Config", new Bundle());
        activity.doFunctionEvent(bundle);
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) != before, 10, null, null, null);
        return StartApp.currentFragment(activity);
    }
}
