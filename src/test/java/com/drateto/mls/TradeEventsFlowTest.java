package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.function.BaseFragment;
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
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);

            Fragment auction = StartApp.open(activity, "WebAuction", new Bundle(), null);
            assertEquals(WebAuction.class, auction.getClass());
            java.util.List<android.view.View> webViews = new java.util.ArrayList<>();
            StartApp.collect(auction.getView(), WebView.class, webViews);
            assertEquals(1, webViews.size());

            assertEquals(ShowWebUrl.class, StartApp.open(activity, "ShowTradeWebUrl", new Bundle(), null).getClass());
            Fragment eo = StartApp.open(activity, "EO_Order", new Bundle(), null);
            assertEquals(EoTradeFutureV4.class, eo.getClass());
            assertEquals("新倉", ((android.widget.TextView) eo.getView().findViewById(com.drateto.trade.R.id.btn_otrade)).getText().toString());
            Fragment stop = StartApp.open(activity, "FO_Order_Stop", new Bundle(), null);
            assertEquals(FoTradeStopV2.class, stop.getClass());
            assertNotNull(stop.getView().findViewById(com.drateto.trade.R.id.ET_PRICE_MOVE));
            Fragment notInTree = StartApp.open(activity, "BranchMapList", new Bundle(), null);
            assertEquals(BaseFragment.class, notInTree.getClass());
            assertNull(notInTree.getView());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
