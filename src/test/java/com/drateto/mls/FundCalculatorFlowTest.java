package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.function.fondation.FondationRealizedProfitCalculator;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu's 基金 from the app's start: its fourth page, the profit calculator (損益試算). Its 新增 opens the
 * form, which refuses an empty form with a message and adds a holding picked from the fund companies'
 * lists (156, kept on braum); the list shows it with its net value (AFList), and its row's 編輯 (158) and
 * 平倉 (160) change it and sell part of it, as the list then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FundCalculatorFlowTest {

    @Test
    public void holdingIsAddedChangedAndSold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "基金"));
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            java.util.List<View> pagers = new java.util.ArrayList<>();
            StartApp.collect(StartApp.currentFragment(activity).getView(), ViewPager.class, pagers);
            ((ViewPager) pagers.get(0)).setCurrentItem(3);
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            activity.getWindow().getDecorView().findViewById(R.id.add_btn).performClick();
            View form = form(activity);
            // the empty form is refused with what it lacks
            form.findViewById(R.id.btn_sumit).performClick();
            assertEquals("請選擇[基金公司]\n請選擇[基金商品]\n請輸入[買入單位],小數限4位\n請輸入[買入淨值],小數限4位",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
            // the message on a panel, its 確定 whole under it (the text within the button's padding)
            TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.left_button);
            StartApp.runMainLooperUntil(() -> ok.getHeight() > 0, 5, null, null, null);
            assertTrue(ok.getHeight() + " " + ok.getPaddingTop() + " " + ok.getPaddingBottom(), "確定".contentEquals(ok.getText())
                    && ok.getHeight() - ok.getPaddingTop() - ok.getPaddingBottom() >= ok.getTextSize());
            assertTrue(((View) ShadowDialog.getLatestDialog().findViewById(R.id.message).getParent().getParent()).getBackground() != null);
            ShadowDialog.getLatestDialog().dismiss();
            // the company, then the fund its list offers: 100 units at the net value 25.31 against 100 * 20 + 30 paid
            form.findViewById(R.id.row1_select).performClick();
            pick("示範投信");
            pick("示範科技成長基金");
            send(activity, form, "100", "20", "30", "|示範科技成長基金|TWD|");
            assertTrue(shown(activity), shown(activity).contains("|100.0000|20.0000|25.31|") && shown(activity).contains("|501.00|24.68%|"));
            // changed to 200 units at 21
            send(activity, row(activity, "編輯"), "200", "21", "30", "|200.0000|21.0000|25.31|");
            assertTrue(shown(activity), shown(activity).contains("|832.00|19.67%|"));
            // 50 of them sold at 26: 150 are left, and the realized page shows the sale
            send(activity, row(activity, "平倉"), "50", "26", "10", "|150.0000|21.0000|25.31|");
            // the list's net values (AFList) are answered before the tab is changed: their reply redraws the page it was sent from
            StartApp.runMainLooperUntil(() -> false, 3, null, null, null);
            StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof TextView && "已實現損益".contentEquals(((TextView) v).getText())).performClick();
            StartApp.runMainLooperUntil(() -> shown(activity).contains("|50.0000|26.0000|"), 10, null, null, null);
            assertTrue(shown(activity), shown(activity).contains("|50.0000|26.0000|"));
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** the form once it shows */
    private static View form(MyDrateto activity) throws InterruptedException {
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof FondationRealizedProfitCalculator
                && StartApp.currentFragment(activity).getView() != null, 10, null, null, null);
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        return StartApp.currentFragment(activity).getView();
    }

    /** the list's first holding: its name tapped, the item of its menu chosen, the form it opens */
    private static View row(MyDrateto activity, String item) throws InterruptedException {
        View name = StartApp.find(activity.getWindow().getDecorView(), v -> v instanceof TextView && "示範科技成長基金".equals(((TextView) v).getText().toString()) && v.hasOnClickListeners());
        name.performClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        return form(activity);
    }

    /** the item of the form's list popup that shows the name, tapped once the popup shows it */
    private static void pick(String name) throws InterruptedException {
        StartApp.runMainLooperUntil(() -> popup(name) != null, 10, null, null, null);
        ListView list = (ListView) popup(name).getParent();
        int position = list.getPositionForView(popup(name));
        list.performItemClick(popup(name), position, position);
    }

    private static View popup(String name) {
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null || !window.isShowing() ? null
                : StartApp.find(window.getContentView(), v -> v.getParent() instanceof ListView && ((TextView) v.findViewById(R.id.popup_listview_txt)).getText().toString().endsWith(name));
    }

    /** units, net value and fee typed, the form's button pressed, and the list shown again with the row */
    private static void send(MyDrateto activity, View form, String units, String price, String fee, String row) throws InterruptedException {
        ((TextView) form.findViewById(R.id.row3_edittext)).setText(units);
        ((TextView) form.findViewById(R.id.row4_edittext)).setText(price);
        ((TextView) form.findViewById(R.id.row6_edittext)).setText(fee);
        form.findViewById(R.id.btn_sumit).performClick();
        StartApp.runMainLooperUntil(() -> shown(activity).contains(row), 20, null, null, null);
    }

    /** the texts the screen shows, each followed by | */
    private static String shown(MyDrateto activity) {
        java.util.List<View> texts = new java.util.ArrayList<>();
        StartApp.collect(activity.getWindow().getDecorView(), TextView.class, texts);
        StringBuilder shown = new StringBuilder("|");
        for (View text : texts) {
            shown.append(((TextView) text).getText()).append('|');
        }
        return shown.toString();
    }
}
