package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.Menu;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.order.FoTradeOptionV3;
import com.drateto.trade.widget.SegmentedRadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An option order picked on the order screen from the app's start: the account page's 期權 tab opens 選擇權下單,
 * whose contract row opens the option board (PopOption: the month over the call and put columns, the strikes of the
 * option file between them); a buy of the December 23000 call and then a sell of the December 23200 put, each picked
 * there and confirmed with the board's 確定, fill the contract row and are answered by the stand-in trade server
 * (W1011); the 期權 tab's order query then lists both.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderFlowTest {

    /** The contract row tapped: the board, once the screen has its option file. */
    private static View board(Application app, View screen) throws InterruptedException {
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        StartApp.runMainLooperUntil(() -> {
            screen.findViewById(R.id.option_tr_item).performClick();
            return shadowOf(app).getLatestPopupWindow() != before;
        }, 20, null, null, null);
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** On the board: the buy (or sell) of the call (or put) at the strike, then 確定. */
    private static void pick(View board, String strike, boolean call, boolean buy) {
        ListView prices = board.findViewById(R.id.PRICE_Group);
        int row = -1;
        for (int i = 0; i < prices.getChildCount(); i++) {
            row = strike.equals(((TextView) prices.getChildAt(i).findViewWithTag("strad_price")).getText().toString()) ? i : row;
        }
        ListView side = board.findViewById(call ? R.id.CALL_BSGroup : R.id.PUT_BSGroup);
        SegmentedRadioGroup cell = (SegmentedRadioGroup) StartApp.find(side.getChildAt(row), v -> v instanceof SegmentedRadioGroup);
        cell.getChildAt(buy ? 0 : 1).performClick();
        TextView ok = board.findViewById(R.id.o_btn_ok);
        assertTrue(ok.isEnabled() && ok.getHeight() > 0);
        ok.performClick();
    }

    private static String contract(View screen) {
        return ((TextView) screen.findViewById(R.id.tv_date)).getText() + " " + ((TextView) screen.findViewById(R.id.tv_stprice)).getText()
                + " " + ((TextView) screen.findViewById(R.id.tv_cp)).getText();
    }

    private static String order(View screen, String price, String number) throws InterruptedException {
        // a new position (新倉)
        android.widget.RadioButton open = screen.findViewById(R.id.o_rb_otrade2);
        assertEquals("新倉", open.getText().toString());
        open.setChecked(true);
        ((EditText) screen.findViewById(R.id.ET_Price)).setText(price);
        // a second confirm within a second of the last is dropped as a double tap
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        ShadowDialog.reset();
        screen.findViewById(R.id.But_Confirm).performClick();
        StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5, null, null, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功，委託書號 " + number) != null, 20, null, null, null);
        return StartApp.shown("委託成功");
    }

    @Test
    public void callAndPutPickedOnTheBoardAreOrdered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(String.valueOf(StartApp.currentFragment(activity)), StartApp.currentFragment(activity) instanceof Menu);

            // the 期權 tab's 選擇權下單
            View item = StartApp.item(activity, "期權", "選擇權下單", false);
            View button = StartApp.find(item, v -> v instanceof TextView && "選擇權下單".contentEquals(((TextView) v).getText()));
            while (!button.hasOnClickListeners()) {
                button = (View) button.getParent();
            }
            button.performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof FoTradeOptionV3 && StartApp.currentFragment(activity).getView() != null, 20, null, null, null);
            View screen = StartApp.currentFragment(activity).getView();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            // the contract row, before a contract is picked, takes a row's room and says what it holds
            assertTrue(screen.findViewById(R.id.option_tr_item).getHeight() >= 40 * screen.getResources().getDisplayMetrics().density);
            assertEquals("月份 履約價 買賣權", ((TextView) screen.findViewById(R.id.tv_date)).getHint() + " "
                    + ((TextView) screen.findViewById(R.id.tv_stprice)).getHint() + " " + ((TextView) screen.findViewById(R.id.tv_cp)).getHint());

            // the board: its month heads, both strikes, its buttons in words
            View board = board(app, screen);
            assertEquals("12", ((TextView) ((android.view.ViewGroup) board.findViewById(R.id.CALL_Month_Layout)).getChildAt(0)).getText().toString());
            assertTrue(board.findViewById(R.id.CALL_Month_Layout).getHeight() > 0 && board.findViewById(R.id.PUT_BSGroup).getHeight() > 0);
            assertEquals(2, ((ListView) board.findViewById(R.id.PRICE_Group)).getChildCount());
            assertEquals("重置 取消 確定", ((TextView) board.findViewById(R.id.o_btn_reset)).getText() + " "
                    + ((TextView) board.findViewById(R.id.o_btn_cancel)).getText() + " " + ((TextView) board.findViewById(R.id.o_btn_ok)).getText());

            // buy the 23000 call
            pick(board, "23000", true, true);
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("202612 23000 CALL", contract(screen));
            assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rb_buy)).isChecked());
            assertEquals(StartApp.shown(""), "委託成功，委託書號 F0001", order(screen, "240", "F0001"));

            // sell the 23200 put
            pick(board(app, screen), "23200", false, false);
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("202612 23200 PUT", contract(screen));
            assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rb_sell)).isChecked());
            assertEquals(StartApp.shown(""), "委託成功，委託書號 F0002", order(screen, "330", "F0002"));

            // the 期權 tab's order query lists both
            String html = StartApp.orders(activity, "期權");
            assertTrue(html, html.contains("<td>TXO23000L6</td><td>買</td><td>240</td><td>1</td>")
                    && html.contains("<td>TXO23200X6</td><td>賣</td><td>330</td><td>1</td>"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
