package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;
import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A futures order from the app's start: after the broker login the FO_Order_Future screen looks the
 * contract up on the stand-in quote server and sends the order (W1011) from the user's futures account
 * (ACLIST type F), which the stand-in trade server answers. In the same start an option order (the
 * product's option file and months from the quote side; refused by the screen without a price, and with
 * no "無法判斷是否為全盤交易商品" message: the all-session products come from the login's common_FOE.txt), two
 * overseas-stock orders on one visit (product looked up by W6600, sent as W1601) and a stop order (期權停損下單, W1012:
 * a buy stop above the last price waits); the account page's 期權 tab then lists the futures, option and stop orders
 * (the stop with its stop price) in its order query (W8101 of the F account), its 複委託 tab the overseas-stock
 * order (G account) and its 海外期貨 tab those of the E account.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesOrderFlowTest {

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    /** the order's answer among the shown messages (the pushed reports and the progress come before it) */
    private static String answer() {
        return StartApp.shown("委託成功");
    }

    /** the confirmation it answered */
    private static AlertDialog confirm(View view) throws InterruptedException {
        view.findViewById(R.id.But_Confirm).performClick();
        StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5, null, null, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void open(MyDrateto activity, String event, Class<?> type, Bundle config) throws InterruptedException {
        assertTrue(String.valueOf(StartApp.open(activity, event, config, type)), type.isInstance(screen(activity)));
    }

    @Test
    public void futuresOrderIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);

            open(activity, "FO_Order_Future", com.drateto.trade.order.FoTradeFutureV4.class, null);
            View view = screen(activity).getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            code.setText("TXFZ6");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView name = view.findViewById(R.id.TV_NAME);
            StartApp.runMainLooperUntil(() -> name.length() > 0, 20, null, null, null);
            assertEquals("示範台指期12", name.getText().toString());
            ((EditText) view.findViewById(R.id.ET_Price)).setText("23060");
            // the bar and the confirmation show the F account
            String account = ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_account_title)).getText().toString();
            assertTrue(account, account.contains("0088001"));
            assertEquals("帳號：" + account, ((TextView) confirm(view).findViewById(R.id.account)).getText().toString());
            StartApp.runMainLooperUntil(() -> answer() != null, 20, null, null, null);
            assertEquals("委託成功，委託書號 F0001", answer());
            // a code the quote server does not hold (MXFA7; 9999 takes the same path): its error, the contract before it not
            // kept, so no confirmation and nothing sent (the option order below is the account's second, F0002)
            ShadowDialog.reset();
            code.setText("MXFA7");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            StartApp.runMainLooperUntil(() -> StartApp.shown("查無此商品") != null, 20, null, null, null);
            assertEquals("查無此商品(MXFA7)", StartApp.shown("查無此商品"));
            view.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("請輸入商品", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
            ShadowDialog.reset();

            // an option (buy the December 23000 call) as the option quote hands it on
            Bundle config = new Bundle();
            config.putStringArray("FODATA", new String[]{"0", "TXO", "202612", "", "23000", "", "B", "", "C", "", "1"});
            open(activity, "FO_Order_Option", com.drateto.trade.order.FoTradeOptionV3.class, config);
            View optionView = screen(activity).getView();
            EditText optionPrice = optionView.findViewById(R.id.ET_Price);
            // the quote of the contract fills the price
            StartApp.runMainLooperUntil(() -> optionPrice.length() > 0, 20, null, null, null);
            // its price (the price-type button, 限價, leaves it as the quote gives it), the order button taking room
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("245", optionPrice.getText().toString());
            assertTrue(optionView.findViewById(R.id.But_Confirm).getHeight() > 0);
            assertEquals("202612 23000 CALL", ((TextView) optionView.findViewById(R.id.tv_date)).getText()
                    + " " + ((TextView) optionView.findViewById(R.id.tv_stprice)).getText() + " " + ((TextView) optionView.findViewById(R.id.tv_cp)).getText());
            // the option screen knows which products trade all session (common_FOE.txt of the login's files)
            assertEquals(null, StartApp.shown("無法判斷"));
            optionPrice.setText("");
            optionView.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("請輸入價格", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
            optionPrice.setText("240");
            ShadowDialog.reset();
            confirm(optionView);
            StartApp.runMainLooperUntil(() -> answer() != null, 20, null, null, null);
            assertEquals(StartApp.shown(""), "委託成功，委託書號 F0002", answer());

            // an overseas stock from the G account
            open(activity, "GO_Order", com.drateto.trade.order.GoTradeV2.class, null);
            View goView = screen(activity).getView();
            EditText goCode = goView.findViewById(R.id.ET_ITEMID_INPUT);
            goCode.setText("AAPL");
            goCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView goName = goView.findViewById(R.id.tv_item_name);
            StartApp.runMainLooperUntil(() -> goName.length() > 0, 20, null, null, null);
            assertEquals("示範蘋果", goName.getText().toString());
            // the form as drawn: the price row and 下單 take room
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            TextView goConfirm = goView.findViewById(R.id.But_Confirm);
            assertTrue(goView.findViewById(R.id.ET_Price).getHeight() > 0 && goConfirm.getHeight() > 0);
            assertEquals("下單", goConfirm.getText().toString());
            goView.findViewById(R.id.g_rb_buy).performClick();
            ((EditText) goView.findViewById(R.id.ET_Price)).setText("250");
            ShadowDialog.reset();
            confirm(goView);
            StartApp.runMainLooperUntil(() -> answer() != null, 20, null, null, null);
            assertEquals(StartApp.shown(""), "委託成功，委託書號 G0003", answer());
            // a second one on the same visit: the cleared form refused, then answered
            goView.findViewById(R.id.But_Confirm).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertEquals("請選擇商品", StartApp.shown("請選擇"));
            goCode.setText("AAPL");
            goCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            StartApp.runMainLooperUntil(() -> goName.length() > 0, 20, null, null, null);
            goView.findViewById(R.id.g_rb_buy).performClick();
            ((EditText) goView.findViewById(R.id.ET_Price)).setText("251");
            ShadowDialog.reset();
            confirm(goView);
            StartApp.runMainLooperUntil(() -> StartApp.shown("委託成功，委託書號 G0004") != null, 20, null, null, null);
            assertEquals(StartApp.shown(""), "委託成功，委託書號 G0004", answer());

            // a futures stop order: buy 1 at 23250 once the last price (23090) reaches 23200
            View stopView = StartApp.open(activity, "FO_Order_Stop", null, com.drateto.trade.order.FoTradeStopV2.class).getView();
            EditText stopPrice = stopView.findViewById(R.id.ET_Price);
            StartApp.runMainLooperUntil(() -> stopPrice.length() > 0, 20, null, null, null);
            // the form as drawn: the stop price row and 下單 take room, the price menu button says what it does
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            assertTrue(stopView.findViewById(R.id.ET_PRICE_FUTURE).getHeight() > 0 && stopView.findViewById(R.id.But_Confirm).getHeight() > 0);
            assertEquals("選擇價格", ((TextView) stopView.findViewById(R.id.btn_price)).getText().toString());
            // its 倉別 choices, from the login's OTRADE0
            assertEquals("自動 新倉 平倉", ((TextView) stopView.findViewById(R.id.f_rb_otrade1)).getText() + " "
                    + ((TextView) stopView.findViewById(R.id.f_rb_otrade2)).getText() + " " + ((TextView) stopView.findViewById(R.id.f_rb_otrade3)).getText());
            ((android.widget.RadioButton) stopView.findViewById(R.id.f_rb_buy)).setChecked(true);
            ((EditText) stopView.findViewById(R.id.ET_PRICE_FUTURE)).setText("23200");
            stopPrice.setText("23250");
            ((EditText) stopView.findViewById(R.id.ET_VOL)).setText("1");
            // confirmed more than a second after the option order's, as the order screens take a confirm within a second
            // of the last one as a double click and drop it
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            ShadowDialog.reset();
            confirm(stopView);
            StartApp.runMainLooperUntil(() -> answer() != null, 20, null, null, null);
            assertEquals(StartApp.shown(""), "委託成功，委託書號 F0005", answer());
            // a second stop order on the same visit: the cleared form's product chosen again, then sent (the
            // stand-in answers it: the margin is taken by the first)
            stopView.findViewById(R.id.btn_select).performClick();
            StartApp.runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null, 5, null, null, null);
            android.widget.ListView products = (android.widget.ListView) StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof android.widget.ListView);
            products.performItemClick(null, 0, 0);
            StartApp.runMainLooperUntil(() -> stopPrice.length() > 0, 20, null, null, null);
            ((EditText) stopView.findViewById(R.id.ET_PRICE_FUTURE)).setText("23200");
            stopPrice.setText("23250");
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            ShadowDialog.reset();
            confirm(stopView);
            StartApp.runMainLooperUntil(() -> StartApp.shown("權益數不足") != null, 20, null, null, null);
            assertEquals(StartApp.shown(""), "權益數不足，保證金不足", StartApp.shown("權益數不足"));

            // the futures/options tab's order query of the account page lists the two orders of the F account
            String html = StartApp.orders(activity, "期權");
            assertTrue(html, html.contains("<td>F0001</td><td>9A95-0088001</td>") && html.contains("<td>TXFZ6</td><td>買</td><td>23060</td><td>1</td><td>1</td>")
                    && html.contains("<td>F0002</td><td>9A95-0088001</td>") && html.contains("<td>TXO23000L6</td><td>買</td><td>240</td><td>1</td>")
                    && html.contains("<td>F0005</td><td>9A95-0088001</td>") && html.contains("<td>TXFF7</td><td>買</td><td>23250（觸發價 23200）</td><td>1</td><td>0</td><td></td><td>待觸發</td>"));
            // the 期權 tab offers the futures and the options order, each under its own name, in lists that take the page's height
            assertTrue(StartApp.item(activity, "期權", "期貨下單", false) != null && StartApp.item(activity, "期權", "選擇權下單", false) != null);
            assertTrue(StartApp.find(StartApp.currentFragment(activity).getView(), v -> v instanceof android.widget.ExpandableListView && v.getHeight() == 0) == null);
            // the 複委託 tab (named 國外股票 by the app) lists the G account's order
            html = StartApp.orders(activity, com.drateto.securities.accounts.AccountHelper.TAB_OSTOCK);
            assertTrue(html, html.contains("<td>G0003</td><td>9A95-0066001</td>") && !html.contains("F0001"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
