package com.drateto.mls;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.FutureFrameV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu's 期貨 from the app's start: its 臺指 tab (common_FUTCATN.txt, names of CONFIG 03_Code) shows 臺指期貨 on screen,
 * whose list (GETSTKRANGE M=TXF) holds the S stand-in's TXF contracts with their prices.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureFlowTest {

    @Test
    public void taiwanIndexTabListsTheStandInsContracts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "期貨"));
            java.util.function.Supplier<View> row = () -> StartApp.currentFragment(activity) instanceof FutureFrameV2 ? StartApp.find(StartApp.currentFragment(activity).getView(),
                    v -> v instanceof TextView && "臺指期貨".equals(((TextView) v).getText().toString()) && v.getHeight() > 0) : null;
            StartApp.runMainLooperUntil(() -> row.get() != null, 5, null, null, null);
            // the search row's hint and 搜尋 fit their boxes (not clipped at the top)
            for (int id : new int[]{R.id.search_edittext, R.id.search_btn}) {
                TextView search = StartApp.currentFragment(activity).getView().findViewById(id);
                assertTrue(search.getHint() + " " + search.getText(), search.getHeight() - search.getPaddingTop() - search.getPaddingBottom() >= search.getLineHeight());
            }
            View item = (View) row.get().getParent();
            ListView list = (ListView) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), 0);
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("TXFZ6"), 20, null, null, null);
            assertTrue(StartApp.rows(activity), StartApp.rows(activity).matches("TXFF7 示範台指期近月 [1-9][0-9.]*\nTXFZ6 示範台指期12 [1-9][0-9.]*\n"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
