package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.drateto.function.AddCustomList;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;
import com.drateto.widget.DratetoCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The watch list from the app's start: menu 自選股 opens the list on the user's first group; the
 * bottom bar's 加入自選 asks for a code, searches the stand-in, and AddCustomList saves the ticked stock
 * (SETGSTKS, then the broker's copy, W9907); back on the list each added stock has its row with the
 * stand-in's price, and its 說明 column the stand-in's product status. The list's edit button opens the editor (each
 * row with its stock's name): a rename (its icon still there after the alert page) and a drag of the rows (kept after a row's alert settings), saved on
 * leaving (pressed again after a first save timed out), show on the list; it counts the conditions of the price alerts the stand-in keeps; a stock's
 * horn turns the voice switch on, and a new price for the stock is handed to the text-to-speech engine. The title's group chooser opens the second securities group: a
 * stock added there shows on it, and the first group keeps its own rows. Its 庫存 lists the stocks the picked
 * account holds. A long press on a row opens the stock menu (刪除, 取消), whose 刪除 drops the stock. The mode
 * button turns the list into grid tiles, then chart rows.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListFlowTest {

    @Test
    public void addsTwoStocksAndShowsTheirRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            android.content.pm.PackageInfo engine = new android.content.pm.PackageInfo();
            engine.packageName = "com.google.android.tts";
            engine.applicationInfo = new android.content.pm.ApplicationInfo();
            engine.applicationInfo.packageName = engine.packageName;
            org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(engine);
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "自選股"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLSFinanceListManagerV2, 10, null, null, null);
            for (String code : new String[]{"2330", "2603"}) {
                add(activity, code);
            }
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("2603 示範海運 54.7"), 10, null, null, null);
            String rows = StartApp.rows(activity);
            assertTrue(rows, rows.contains("2330 示範半導體 586") && rows.contains("2603 示範海運 54.7"));
            View name = StartApp.find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.text_name && "2330".equals(((com.drateto.widget.DratetoTextView) v).getStkItem().code));
            assertTrue(name.isShown() && name.getWidth() > 0 && name.getHeight() > 0 && name.getGlobalVisibleRect(new android.graphics.Rect()));
            // the 說明 column: the stand-in's productStatus of 2330 (day trading both ways)
            assertEquals("可當沖", ((android.widget.TextView) ((View) name.getParent().getParent()).findViewById(R.id.finance_list_item_description)).getText().toString());
            // price alerts the quote stand-in keeps for the two stocks, set earlier on the alert screen (AlertNotification, not in this tree)
            keepAlert("2330", "01\u0002600", "02\u0002560");
            keepAlert("2603", "01\u000260");
            // the editor: rename the group, drag the first stock below the second, leave (SETGSTKS)
            View bar = activity.getWindow().getDecorView();
            bar.findViewById(R.id.actionbar_edit).performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MyFinanceListEditManager, 10, null, null, null);
            bar.findViewById(R.id.name_edit).performClick();
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.group_name_change_edit)).setText("長線");
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> !rename.isShowing(), 10, null, null, null);
            java.util.List<View> lists = new java.util.ArrayList<>();
            StartApp.collect(StartApp.currentFragment(activity).getView(), androidx.recyclerview.widget.RecyclerView.class, lists);
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) lists.get(0);
            java.lang.reflect.Field helper = MyFinanceListEditManager.class.getDeclaredField("touchHelper");
            helper.setAccessible(true);
            java.lang.reflect.Field callback = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            androidx.recyclerview.widget.ItemTouchHelper.Callback drag = (androidx.recyclerview.widget.ItemTouchHelper.Callback) callback.get(helper.get(StartApp.currentFragment(activity)));
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 480);
            // the editor's alert page (swiped to, and back) counts each stock's kept conditions
            androidx.viewpager.widget.ViewPager pages = StartApp.currentFragment(activity).getView().findViewWithTag("ViewPager");
            pages.setCurrentItem(1);
            android.widget.ListView alerts = pages.findViewWithTag("ListviewAlert");
            assertEquals("2 1", ((android.widget.TextView) alerts.getAdapter().getView(0, null, alerts).findViewWithTag("TextCondition")).getText() + " "
                    + ((android.widget.TextView) alerts.getAdapter().getView(1, null, alerts).findViewWithTag("TextCondition")).getText());
            pages.setCurrentItem(0);
            assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("TextName").getWidth() > 0);
            // back on the first page the securities group's rename icon shows again
            StartApp.runMainLooperUntil(() -> bar.findViewById(R.id.name_edit).isShown(), 2, null, null, null);
            assertTrue(bar.findViewById(R.id.name_edit).isShown());
            // the horn alone turns the voice switch on, and with it the spoken prices
            list.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("ImageHorn").performClick();
            drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
            drag.clearView(list, list.findViewHolderForAdapterPosition(1));
            // a row's alert settings (AlertNotification) and back: the editor resumes with the rows as dragged
            list.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("TextAlert").performClick();
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof com.drateto.function.AlertNotification, 10, null, null, null);
            activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MyFinanceListEditManager, 10, null, null, null);
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
            lists.clear();
            StartApp.collect(StartApp.currentFragment(activity).getView(), androidx.recyclerview.widget.RecyclerView.class, lists);
            androidx.recyclerview.widget.RecyclerView resumed = (androidx.recyclerview.widget.RecyclerView) lists.get(0);
            resumed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            resumed.layout(0, 0, 480, 480);
            assertEquals("2603", ((com.drateto.widget.DratetoTextView) resumed.findViewHolderForAdapterPosition(0).itemView.findViewWithTag("TextName")).getStkItem().code);
            // the first save times out (the quote stand-in holds its answers a while): confirm can be pressed again
            View confirm = bar.findViewById(R.id.actionbar_left);
            java.lang.reflect.Field held = com.drateto.stubs.server.PeterServer.class.getDeclaredField("connections");
            held.setAccessible(true);
            com.drateto.network.DratetoSocket quote = NetworkManager.getInstance().getDratetoSocket("S");
            int wait = quote.readTimeout;
            synchronized (((java.util.List<?>) held.get(servers.quote)).get(0)) {
                quote.readTimeout = 1000;
                confirm.performClick();
                StartApp.runMainLooperUntil(confirm::isEnabled, 5, null, null, null);
                quote.readTimeout = wait;
            }
            assertTrue(confirm.isEnabled() && StartApp.currentFragment(activity) instanceof MyFinanceListEditManager);
            confirm.performClick();
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).startsWith("2603"), 10, null, null, null);
            rows = StartApp.rows(activity);
            assertTrue(rows, rows.indexOf("2603") < rows.indexOf("2330") && rows.indexOf("2330") > 0);
            assertTrue(((android.widget.TextView) bar.findViewById(R.id.actionbar_title)).getText().toString().contains("長線"));
            // the horn set on 2330 in the editor: a new price pushed for it is spoken by the device's engine
            java.lang.reflect.Field pushes = com.drateto.function.FinanceListManagerV2.class.getDeclaredField("delayHandler");
            pushes.setAccessible(true);
            com.drateto.variable.object.STKItem push = new com.drateto.variable.object.STKItem();
            push.code = "2330";
            push.deal = "590";
            android.os.Message.obtain((android.os.Handler) pushes.get(StartApp.currentFragment(activity)), 1, push).sendToTarget();
            StartApp.runMainLooperUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 10, null, null, null);
            android.speech.tts.TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            org.robolectric.Shadows.shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
            assertTrue(org.robolectric.Shadows.shadowOf(tts).getLastSpokenText(), org.robolectric.Shadows.shadowOf(tts).getLastSpokenText().contains("示範半導體"));
            // the title's group chooser: 2317 added to the second securities group shows there, the first keeps its rows
            group(activity, "自選群組二");
            add(activity, "2317");
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("2317 示範精密"), 10, null, null, null);
            rows = StartApp.rows(activity);
            assertTrue(rows, rows.contains("2317 示範精密 104.5") && !rows.contains("2330"));
            group(activity, "長線");
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("2330"), 10, null, null, null);
            rows = StartApp.rows(activity);
            assertTrue(rows, rows.contains("2603 示範海運") && rows.contains("2330 示範半導體") && !rows.contains("2317"));
            // the chooser's 庫存, for the picked stock account, lists the stocks it holds (accounts.txt: 2330, 1101)
            bar.findViewById(R.id.actionbar_title).performClick();
            pick("庫存");
            pick("證券");
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("1101"), 10, null, null, null);
            rows = StartApp.rows(activity);
            assertTrue(rows, rows.contains("2330 示範半導體") && rows.contains("1101 示範水泥"));
            group(activity, "長線");
            // a long press on 2603's row: the stock menu (COMMON_MENU_CODE/_NAME, CUSTOM_DELETE) by name; its 刪除 drops the row
            View row = StartApp.find(bar, v -> v.getId() == R.id.text_name && "2603".equals(((com.drateto.widget.DratetoTextView) v).getStkItem().code));
            while (!(row.getParent() instanceof android.widget.ExpandableListView)) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            View menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
            StartApp.runMainLooperUntil(() -> menu.getHeight() > 0, 10, null, null, null);
            java.util.List<View> items = new java.util.ArrayList<>();
            StartApp.collect(menu, android.widget.TextView.class, items);
            StringBuilder names = new StringBuilder();
            for (View item : items) {
                names.append(((android.widget.TextView) item).getText()).append(item.getHeight() > 0 ? " " : "(0 high) ");
            }
            assertEquals("示範海運 刪除 取消 ", names.toString());
            StartApp.find(menu, v -> v instanceof android.widget.TextView && "刪除".contentEquals(((android.widget.TextView) v).getText())).performClick();
            StartApp.runMainLooperUntil(() -> !StartApp.rows(activity).contains("2603"), 10, null, null, null);
            rows = StartApp.rows(activity);
            assertTrue(rows, !rows.contains("2603") && rows.contains("2330 示範半導體"));
            // the mode button: grid tiles (their body, where the price is, below the name), then the chart rows
            for (int tile : new int[]{R.id.item_finance_grid_stock_name, R.id.diagram_item_name}) {
                bar.findViewById(R.id.actionbar_mode).performClick();
                java.util.function.Supplier<View> shown = () -> StartApp.find(activity.getWindow().getDecorView(), v -> v.getId() == tile && v.isShown()
                        && "示範半導體".contentEquals(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : ((com.drateto.widget.DratetoTextView) v).getText()));
                StartApp.runMainLooperUntil(() -> shown.get() != null, 10, null, null, null);
                View body = ((View) shown.get().getParent().getParent()).findViewById(R.id.item_finance_grid_body);
                assertTrue(body == null || body.getHeight() > 0);
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** SETALERTS as the app sends it: the conditions (type and value, once, no end date) of the stock */
    static void keepAlert(String code, String... conditions) throws Exception {
        StringBuilder alarm = new StringBuilder();
        for (String condition : conditions) {
            alarm.append('\u0002').append(condition).append("\u00021\u0002\u0002\u0003");
        }
        java.util.concurrent.CountDownLatch kept = new java.util.concurrent.CountDownLatch(1);
        com.drateto.telegram.publish.PublishTelegram.getInstance().send("S", com.drateto.telegram.utility.FunctionTelegram.getInstance().setAlerts(
                code, com.drateto.variable.object.CommonInfo.prodID, alarm.append('\u0003').toString(), ""), new com.drateto.network.ICallback() {
            @Override
            public void callback(com.drateto.network.TelegramData data) {
                kept.countDown();
            }

            @Override
            public void callbackTimeout() {
            }
        });
        StartApp.runMainLooperUntil(() -> kept.getCount() == 0, 10, null, null, null);
    }

    /** the bottom bar's 加入自選 (BUTTOM_B4) on the list: the code searched, ticked and saved */
    static void add(MyDrateto activity, String code) throws Exception {
        activity.getWindow().getDecorView().findViewWithTag("BUTTOM_B4").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<View> fields = new java.util.ArrayList<>();
        StartApp.collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        ((EditText) fields.get(0)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.runMainLooperUntil(() -> !boxes(activity).isEmpty(), 20, null, null, null);
        boxes(activity).get(0).performClick();
        activity.getWindow().getDecorView().findViewWithTag("BtnRight").performClick();
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLSFinanceListManagerV2, 10, null, null, null);
    }

    /** the list's title opens the group chooser; the named group is picked */
    private static void group(MyDrateto activity, String name) throws Exception {
        activity.getWindow().getDecorView().findViewById(R.id.actionbar_title).performClick();
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        java.util.List<View> lists = new java.util.ArrayList<>();
        StartApp.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ExpandableListView.class, lists);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) lists.get(0);
        java.util.List<View> names = new java.util.ArrayList<>();
        StartApp.collect(list, android.widget.TextView.class, names);
        for (View text : names) {
            if (name.equals(((android.widget.TextView) text).getText().toString())) {
                int position = list.getPositionForView(text);
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
            }
        }
        StartApp.runMainLooperUntil(() -> name.equals(((android.widget.TextView) activity.getWindow().getDecorView().findViewById(R.id.actionbar_title)).getText().toString()), 10, null, null, null);
    }

    /** the latest dialog's list item that starts with the text, tapped */
    private static void pick(String text) throws Exception {
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
        View item = StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(text));
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), list.getPositionForView(item));
    }

    static java.util.List<View> boxes(MyDrateto activity) {
        java.util.List<View> boxes = new java.util.ArrayList<>();
        if (StartApp.currentFragment(activity) instanceof AddCustomList && StartApp.currentFragment(activity).getView() != null) {
            StartApp.collect(StartApp.currentFragment(activity).getView(), DratetoCheckBox.class, boxes);
        }
        return boxes;
    }
}
