package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The odd-lot order screen (零股下單) from the app's start, opened on a stock as a quote page's order
 * button opens it (ODDDATA): 2330, then 1101, each loads its odd-lot quote (<code>.OD, the stand-in's
 * book in shares: the odd-lot deal as price, a board lot less one as the limit) and 25 shares bought
 * at that price, confirmed as an intraday (盤中) buy, are answered by the stand-in trade server; on the same
 * visit the other stock, typed in the form the answer cleared, is sold (300 shares) and answered too; each answer's button reads 確定.
 */
@RunWith(RobolectricTestRunner.class)
public class OddLotFlowTest {

    @Test
    public void oddLotScreenLoadsAndOrdersStocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            String[][] stocks = {{"2330", "示範半導體", "586"}, {"1101", "示範水泥", "32.7"}};
            for (int i = 0; i < stocks.length; i++) {
                String[] stock = stocks[i];
                Bundle config = new Bundle();
                config.putStringArray("ODDDATA", new String[]{stock[0], "", "", "C", "B", ""});
                // a new screen each time (the first replaces the menu, the second the first)
                View view = StartApp.open(activity, "ODDLOT_Order", config, null).getView();
                EditText price = view.findViewById(R.id.ET_Price);
                StartApp.runMainLooperUntil(() -> price.length() > 0, 20, null, null, null);
                assertEquals(stock[1], ((TextView) view.findViewById(R.id.StockNameTextView)).getText().toString());
                assertEquals(stock[2], price.getText().toString());
                assertEquals("上限999", ((TextView) view.findViewById(R.id.TV_Comment)).getText().toString());

                // the form as drawn: its rows take room, the buy button's and the order button's too
                StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
                assertTrue(view.findViewById(R.id.s_rb_buy).getHeight() > 0 && view.findViewById(R.id.But_Confirm).getHeight() > 0);
                order(view, "25", R.id.s_rb_buy, "委託：盤中買", "S000" + (2 * i + 1));

                // a second order on the same visit: the other stock typed in the cleared form, 300 shares sold
                String[] other = stocks[1 - i];
                TextView code = view.findViewById(R.id.ET_ITEMID_INPUT);
                code.setText(other[0]);
                code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                StartApp.runMainLooperUntil(() -> other[2].equals(price.getText().toString()), 20, null, null, null);
                assertEquals(other[1], ((TextView) view.findViewById(R.id.StockNameTextView)).getText().toString());
                order(view, "300", R.id.s_rb_sell, "委託：盤中賣", "S000" + (2 * i + 2));
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** Confirms an order of the given shares and side on the screen and waits for the stand-in's answer with its number. */
    private static void order(View view, String shares, int side, String confirmText, String no) throws Exception {
        ShadowDialog.reset();
        ((EditText) view.findViewById(R.id.ET_VOL)).setText(shares);
        ((RadioButton) view.findViewById(side)).setChecked(true);
        // a user takes longer than the guard against double clicks between taps
        Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
        view.findViewById(R.id.But_Confirm).performClick();
        StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "委託確認".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 5, null, null, null);
        assertTrue(String.valueOf(StartApp.shown("")), ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "委託確認".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        // an intraday odd-lot order of that side, as the confirmation says
        assertTrue(StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains(confirmText)) != null);
        // a user reads the confirmation for longer than the guard against double clicks
        Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功，委託書號 " + no) != null, 20, null, null, null);
        assertEquals("委託成功，委託書號 " + no, StartApp.shown("委託成功，委託書號 " + no));
        // the answer's button reads the app's word for it
        assertEquals("確定", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
