package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.OptionFrameListV2;
import com.drateto.function.OptionTFrameV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu's 選擇權 from the app's start: its 臺指選擇權 row opens the T quote (GETOPTEX S=TXO), the underlying
 * TXFZ6 at its price over one row a strike of the S stand-in's December chain, the call left and the put right,
 * under the column titles, which their row shows whole.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionTFlowTest {

    @Test
    public void taiwanIndexOptionRowShowsTheStandInsChain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "選擇權"));
            java.util.function.Supplier<View> row = () -> StartApp.currentFragment(activity) instanceof OptionFrameListV2 ? StartApp.find(StartApp.currentFragment(activity).getView(),
                    v -> v instanceof TextView && "臺指選擇權".equals(((TextView) v).getText().toString()) && v.getHeight() > 0) : null;
            StartApp.runMainLooperUntil(() -> row.get() != null, 5, null, null, null);
            View item = (View) row.get().getParent();
            ListView list = (ListView) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), 0);
            java.util.function.Supplier<String> shown = () -> {
                if (!(StartApp.currentFragment(activity) instanceof OptionTFrameV2)) {
                    return "";
                }
                View page = StartApp.currentFragment(activity).getView();
                ExpandableListView strikes = (ExpandableListView) page.findViewById(com.drateto.function.R.id.option_t_frame_expanablelistview);
                StringBuilder rows = new StringBuilder(((TextView) page.findViewById(com.drateto.function.R.id.option_t_frame_vertical_sub_title)).getText())
                        .append(' ').append(((TextView) page.findViewById(com.drateto.function.R.id.option_t_frame_title_price_val)).getText()).append('\n');
                for (int i = 0; i < strikes.getChildCount(); i++) {
                    View strike = strikes.getChildAt(i);
                    rows.append(strike.findViewById(com.drateto.function.R.id.llist_item_option_t_left_data_textview).getTag()).append(' ')
                            .append(((TextView) strike.findViewById(com.drateto.function.R.id.list_item_option_t_middle_column_data)).getText()).append(' ')
                            .append(strike.findViewById(com.drateto.function.R.id.llist_item_option_t_right_data_textview).getTag())
                            .append(strike.getHeight() > 0 ? "\n" : " (0 high)\n");
                }
                return rows.toString();
            };
            StartApp.runMainLooperUntil(() -> shown.get().contains("TXO23200L6"), 20, null, null, null);
            assertEquals("示範台指期12(TXFZ6) 23050\nTXO22800L6 22800 TXO22800X6\nTXO23000L6 23000 TXO23000X6\nTXO23200L6 23200 TXO23200X6\n", shown.get());
            // the column titles stand whole in their row
            View page = StartApp.currentFragment(activity).getView();
            assertEquals(page.findViewById(com.drateto.function.R.id.option_t_frame_column_middle_title).getHeight(), page.findViewById(com.drateto.function.R.id.option_t_frame_column_main_title).getHeight());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
