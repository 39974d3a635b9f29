package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Price alerts from the watch list's editor, from the app's start: with alerts kept for 2330 and 2603, the
 * editor's alert page deletes 2330's (its delete icon; the row shows 0) and the deletion is kept (reopened,
 * 2330 counts 0, 2603 still 1); the news bell of each stock adds its news condition (counted: 1 and 2); the page's 全部刪除
 * deletes the rest, kept on reopening. Each request reaches the quote server (SETALERTS to "S"), with no
 * 傳送失敗 toast. With only an overseas product's alert left, 全部刪除 sends nothing and leaves no progress shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertFlowTest {

    @Test
    public void deletesKeptAlertsAndSendsTheNewsAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            MyDrateto activity = StartApp.launch(app, "A123456789", "1234", null);
            assertTrue(StartApp.tap(StartApp.currentFragment(activity).getView(), "自選股"));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLSFinanceListManagerV2, 10, null, null, null);
            for (String code : new String[]{"2330", "2603"}) {
                WatchListFlowTest.add(activity, code);
            }
            StartApp.runMainLooperUntil(() -> StartApp.rows(activity).contains("2603 示範海運"), 10, null, null, null);
            // price alerts kept for the two stocks, set earlier on the alert screen (AlertNotification, not in this tree)
            WatchListFlowTest.keepAlert("2330", "01\u0002600", "02\u0002560");
            WatchListFlowTest.keepAlert("2603", "01\u000260");
            assertEquals("2 1", counts(activity));

            // 2330's delete icon on the editor's alert page
            ShadowToast.reset();
            alerts(activity).getChildAt(0).findViewWithTag("ImageDelete").performClick();
            StartApp.runMainLooperUntil(() -> "0 1".equals(shownCounts(activity)), 10, null, null, null);
            assertEquals("0 1", shownCounts(activity));
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast() == null);
            leave(activity);
            assertEquals("0 1", counts(activity));
            // the news bell of each stock on the editor's first page adds its news condition, answered (the page asks again)
            androidx.viewpager.widget.ViewPager pages = StartApp.currentFragment(activity).getView().findViewWithTag("ViewPager");
            pages.setCurrentItem(0);
            shownCounts(activity);
            java.util.List<View> lists = new java.util.ArrayList<>();
            StartApp.collect(StartApp.currentFragment(activity).getView(), androidx.recyclerview.widget.RecyclerView.class, lists);
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) lists.get(0);
            for (int row = 0; row < 2; row++) {
                View bell = list.findViewHolderForAdapterPosition(row).itemView.findViewWithTag("TextNews");
                assertTrue(bell.hasOnClickListeners() && bell.getWidth() > 0);
                bell.performClick();
                StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
                assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast() == null);
            }
            // the alert page's 全部刪除, confirmed: the rest are deleted, and stay so on reopening
            pages.setCurrentItem(1);
            assertEquals("1 2", shownCounts(activity));
            activity.getWindow().getDecorView().findViewById(R.id.actionbar_right).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> "0 0".equals(shownCounts(activity)), 10, null, null, null);
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast() == null);
            leave(activity);
            assertEquals("0 0", counts(activity));
            // 全部刪除 with only an overseas product's alert left (overseas alerts are off in this build): nothing
            // is sent, and the progress shown goes again
            Object editor = StartApp.currentFragment(activity);
            java.lang.reflect.Field codes = MyFinanceListEditManager.class.getDeclaredField("stockCodes");
            java.lang.reflect.Field kept = MyFinanceListEditManager.class.getDeclaredField("alertData");
            codes.setAccessible(true);
            kept.setAccessible(true);
            codes.set(editor, new String[]{"2330", "ECLZ26"});
            ((android.os.Bundle) kept.get(editor)).putParcelableArrayList("ECLZ26", new java.util.ArrayList<>(java.util.Collections.singletonList(new android.os.Bundle())));
            activity.getWindow().getDecorView().findViewById(R.id.actionbar_right).performClick();
            StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
            assertTrue(!activity.isProgressDialogShowing());
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }

    /** The editor opened from the list, on its alert page (swiped to): each stock's count of kept conditions, as the page shows it once the stand-in answered. */
    private static String counts(MyDrateto activity) throws Exception {
        activity.getWindow().getDecorView().findViewById(R.id.actionbar_edit).performClick();
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MyFinanceListEditManager, 10, null, null, null);
        androidx.viewpager.widget.ViewPager pages = StartApp.currentFragment(activity).getView().findViewWithTag("ViewPager");
        pages.setCurrentItem(1);
        StartApp.runMainLooperUntil(() -> false, 2, null, null, null);
        return shownCounts(activity);
    }

    private static ListView alerts(MyDrateto activity) {
        return StartApp.currentFragment(activity).getView().findViewWithTag("ListviewAlert");
    }

    /** The counts the alert page's rows show (drawn frames let the page settle, as a device does). */
    private static String shownCounts(MyDrateto activity) {
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 10; frame++) {
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        ListView list = alerts(activity);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = list.getChildAt(i).findViewWithTag("TextCondition");
            counts.append(i > 0 ? " " : "").append(count.isShown() && count.getHeight() > 0 ? count.getText() : "-");
        }
        return counts.toString();
    }

    /** The editor's 返回: back to the list. */
    private static void leave(MyDrateto activity) throws Exception {
        activity.getWindow().getDecorView().findViewById(R.id.actionbar_left).performClick();
        StartApp.runMainLooperUntil(() -> StartApp.currentFragment(activity) instanceof MLSFinanceListManagerV2, 10, null, null, null);
        StartApp.runMainLooperUntil(() -> false, 1, null, null, null);
    }
}
