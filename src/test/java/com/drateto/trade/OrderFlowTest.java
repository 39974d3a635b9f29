package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.Menu;

import com.drateto.mls.MyDrateto;
import com.drateto.mls.R;
import com.drateto.mls.StartApp;
import com.drateto.mls.order.MLSSoTradeV2;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.stubs.server.StandInServers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stock order from the app's own order screen, from the app's start: the launcher opens the main
 * activity, whose login flow shows the broker login dialog (a wrong password is refused by the
 * stand-in trade server "p", the right one opens the menu); the SO_Order screen opens through
 * MyDrateto's event dispatch, the stock is looked up on the stand-in quote server (a code it does not hold
 * shows the server's error; 2330 reads as allowed to day-trade), and pressing the
 * order button sends the order, which the stand-in answers; the app's order query (the account
 * page's first item) then lists it, and its row's actions (the pop-up AccountsDetail.soActionWindow, its tabs over
 * the pager, 確定 / 取消 in a row under it) change the order's price, then its volume, then delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    private static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        StartApp.runMainLooperUntil(condition, 20, null, null, null);
    }

    private static Fragment screen(MyDrateto activity) {
        return StartApp.currentFragment(activity);
    }

    @Test
    public void stockOrderFromTheOrderScreenIsAnsweredAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app);
            // the broker login dialog of the app's start: a wrong password is refused, the right one opens the menu
            List<String> messages = new ArrayList<>();
            StartApp.runMainLooperUntil(() -> messages.contains("密碼錯誤"), 40, "A123456789", "0000", messages);
            assertTrue(messages.toString(), messages.contains("密碼錯誤"));
            StartApp.runMainLooperUntil(() -> screen(activity) instanceof Menu, 40, "A123456789", "1234", messages);
            assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof Menu);
            assertEquals("0012345", UserGroup.getInstance().getMapUserInfo().getSelectSCUserDetailInfo().getAC());

            // the stock order screen
            View view = StartApp.open(activity, "SO_Order", null, MLSSoTradeV2.class).getView();
            EditText code = view.findViewById(R.id.ET_ITEMID);
            // a code the quote server does not hold: its error is shown
            code.setText("9999");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            runMainLooperUntil(() -> StartApp.shown("查無此商品") != null);
            assertEquals("查無此商品(9999)", StartApp.shown("查無此商品"));
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView name = view.findViewById(R.id.TV_NAME);
            runMainLooperUntil(() -> name.length() > 0);
            // the quote's product status allows day trading both ways
            assertEquals("可現股當沖", ((TextView) view.findViewById(R.id.TV_DATTRADE)).getText().toString());
            // 2 lots of 2603 at 49.5 (under its last price: it stays open; 2 lots of 2330 cost more than the account's cash)
            code.setText("2603");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            runMainLooperUntil(() -> name.getText().toString().equals("示範海運"));
            ((EditText) view.findViewById(R.id.ET_PRICE)).setText("49.5");
            ((EditText) view.findViewById(R.id.ET_VOL)).setText("2");
            view.findViewById(R.id.But_Confirm).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runMainLooperUntil(() -> StartApp.shown("委託成功") != null);
            assertEquals("委託成功，委託書號 S0001", StartApp.shown("委託成功"));

            // the order query of the account page lists it
            String html = StartApp.orders(activity, null);
            assertTrue(html, html.contains("<td>S0001</td><td>9A95-0012345</td>")
                    && html.contains("<td>2603</td><td>買</td><td>49.5</td><td>2</td><td>0</td><td></td>"));

            // the row's actions: its price changed to 49.4, 1 lot kept (改量), then the order deleted (not the change replayed)
            html = rowAction(activity, html, 2, R.id.ET_ChangePrice, "49.4", "<td>2603</td><td>買</td><td>49.4</td><td>2</td>");
            html = rowAction(activity, html, 1, R.id.ET_Alter, "1", "<td>2603</td><td>買</td><td>49.4</td><td>1</td>");
            rowAction(activity, html, 0, 0, null, "已刪單");
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** taps the row's actions link, picks the tab (its field set to value), confirms; the reloaded page shows expected */
    private static String rowAction(MyDrateto activity, String list, int tab, int fieldId, String value, String expected) throws Exception {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(SOACT\\([^\"]*\\))\"").matcher(list);
        assertTrue(list, link.find());
        WebView page = (WebView) StartApp.find(screen(activity).getView(), v -> v instanceof WebView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///" + link.group(1));
        // the account page's action pop-up (AccountsDetail.soActionWindow), shown once the stock is looked up
        java.lang.reflect.Field field = com.drateto.trade.account.AccountsDetail.class.getDeclaredField("soActionWindow");
        field.setAccessible(true);
        android.widget.PopupWindow[] window = new android.widget.PopupWindow[1];
        runMainLooperUntil(() -> {
            try {
                window[0] = (android.widget.PopupWindow) field.get(screen(activity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return window[0] != null && window[0].isShowing();
        });
        View popup = window[0].getContentView();
        View tabs = popup.findViewById(R.id.tabs);
        ((com.google.android.material.tabs.TabLayout) tabs).getTabAt(tab).select();
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        androidx.viewpager.widget.ViewPager pager = popup.findViewById(R.id.action_viewpager);
        TextView ok = popup.findViewById(R.id.btn_ok);
        TextView cancel = popup.findViewById(R.id.btn_cancel);
        // the tabs over the pager, 確定 and 取消 side by side under it, inside the pop-up, saying what they do
        assertTrue(tabs.getHeight() + " " + pager.getHeight() + " " + ok.getHeight(), tabs.getHeight() > 0 && pager.getHeight() > 0 && ok.getHeight() > 0);
        int[] pagerAt = new int[2];
        int[] okAt = new int[2];
        int[] cancelAt = new int[2];
        int[] popupAt = new int[2];
        popup.getLocationInWindow(popupAt);
        pager.getLocationInWindow(pagerAt);
        ok.getLocationInWindow(okAt);
        cancel.getLocationInWindow(cancelAt);
        assertTrue(pagerAt[1] + " " + okAt[1] + " " + popup.getHeight(), okAt[1] >= pagerAt[1] + pager.getHeight() && okAt[1] + ok.getHeight() <= popupAt[1] + popup.getHeight());
        assertEquals(okAt[1], cancelAt[1]);
        assertEquals("確定 取消", ok.getText() + " " + cancel.getText());
        if (value != null) {
            EditText edit = ((com.drateto.trade.account.AccountsDetail.ActionViewPagerAdapter) pager.getAdapter()).getViewList().get(tab).findViewById(fieldId);
            edit.setText(value);
            // the page shows its field inside the pager
            int[] editAt = new int[2];
            edit.getLocationInWindow(editAt);
            assertTrue(editAt[1] + " " + edit.getHeight() + " " + pagerAt[1] + " " + pager.getHeight(),
                    edit.isShown() && edit.getHeight() > 0 && editAt[1] + edit.getHeight() <= pagerAt[1] + pager.getHeight());
        }
        ok.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // a user reads the confirmation for longer than the app's guard against double clicks
        Thread.sleep(com.drateto.securities.object.ACCInfo.getInstance().getPreventFastClickInterval());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the answer's message: its one button reads 確定 and is shown (an empty label hides it, and back skips the reload); pressed, the page reloads
        runMainLooperUntil(() -> ShadowDialog.getLatestDialog() != confirm && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        android.widget.Button answerOk = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        runMainLooperUntil(() -> answerOk.getHeight() > 0);
        assertEquals("確定", answerOk.getText().toString());
        assertTrue(answerOk.getHeight() + "", answerOk.isShown() && answerOk.getHeight() > 0);
        answerOk.performClick();
        // the reloaded page is a new web view
        java.util.function.Supplier<String> shown = () -> shadowOf((WebView) StartApp.find(screen(activity).getView(), v -> v instanceof WebView))
                .getLastLoadDataWithBaseURL().data;
        runMainLooperUntil(() -> shown.get().contains(expected));
        String html = shown.get();
        assertTrue(html, html.contains(expected));
        return html;
    }
}
