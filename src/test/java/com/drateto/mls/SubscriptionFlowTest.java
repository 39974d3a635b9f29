package com.drateto.mls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.SubscriptionPrefectureDetailV2;
import com.drateto.function.SubscriptionPrefectureV2;
import com.drateto.network.NetworkManager;
import com.drateto.stubs.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The StockSubscription link while the app runs logged in: the subscription list (GETFQS) shows the S stand-in's
 * offerings (data/offerings.txt) with their price and lots, and a tap on one opens its detail; a row's head opens its
 * order pop-up, its texts readable on its background, whose 證券下單 opens the stock order with that stock.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFlowTest {

    @Test
    public void linkListsTheStandInsSubscriptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = StartApp.startServers(app);
        try {
            ActivityController<MyDrateto> main = StartApp.link(app, "StockSubscription");
            java.util.function.Supplier<String> shown = () -> {
                StringBuilder rows = new StringBuilder();
                if (StartApp.currentFragment(main.get()) instanceof SubscriptionPrefectureV2) {
                    ListView list = (ListView) StartApp.currentFragment(main.get()).getView().findViewById(com.drateto.function.R.id.listview);
                    for (int i = 0; i < list.getCount(); i++) {
                        View item = list.getAdapter().getView(i, null, list);
                        for (int id : new int[]{com.drateto.function.R.id.head_code, com.drateto.function.R.id.head_name, com.drateto.function.R.id.head_buy_price,
                                com.drateto.function.R.id.sellTotal}) {
                            rows.append(((TextView) item.findViewById(id)).getText()).append(' ');
                        }
                        rows.append(list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0 ? "\n" : "(0 high)\n");
                    }
                }
                return rows.toString();
            };
            StartApp.runMainLooperUntil(() -> shown.get().contains("6903"), 20, null, null, null);
            assertEquals("6901 示範生技 承銷價58 承銷張數1200 \n6902 示範電子 承銷價120 承銷張數800 \n6903 示範綠能 承銷價35.5 承銷張數2000 \n", shown.get());

            View row = ((ListView) StartApp.currentFragment(main.get()).getView().findViewById(com.drateto.function.R.id.listview)).getChildAt(0);
            long now = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() * 3 / 4f, row.getHeight() / 2f, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, row.getWidth() * 3 / 4f, row.getHeight() / 2f, 0));
            StartApp.runMainLooperUntil(() -> StartApp.currentFragment(main.get()) instanceof SubscriptionPrefectureDetailV2, 10, null, null, null);
            assertTrue(String.valueOf(StartApp.currentFragment(main.get())), StartApp.currentFragment(main.get()) instanceof SubscriptionPrefectureDetailV2);
            assertEquals("6901", StartApp.currentFragment(main.get()).getArguments().getString("code"));

            // a row's head opens its order pop-up (COMMISSION_ORDER_CODE/_NAME), whose 證券下單 opens the stock order
            // with that row's stock (SODATA): the first row's, then, the order screen open, the second row's
            for (int i = 0; i < 2; i++) {
                final int position = i;
                StartApp.open(main.get(), "SubscriptionPrefecture", new android.os.Bundle(), null);
                StartApp.runMainLooperUntil(() -> shown.get().contains("6903"), 20, null, null, null);
                ((ListView) StartApp.currentFragment(main.get()).getView().findViewById(com.drateto.function.R.id.listview)).getChildAt(position)
                        .findViewById(com.drateto.function.R.id.head).performClick();
                // its texts in real colours (opaque), each readable on the pop-up's dark grey (contrast 4.5 or more)
                View popup = shadowOf(app).getLatestPopupWindow().getContentView();
                int background = ((android.graphics.drawable.ColorDrawable) popup.getBackground()).getColor();
                java.util.List<View> texts = new java.util.ArrayList<>();
                StartApp.collect(popup, TextView.class, texts);
                for (View text : texts) {
                    int color = ((TextView) text).getCurrentTextColor();
                    float contrast = (Color.luminance(color) + 0.05f) / (Color.luminance(background) + 0.05f);
                    assertTrue(((TextView) text).getText() + " " + Integer.toHexString(color), Color.alpha(color) == 0xff && contrast >= 4.5f);
                }
                StartApp.find(popup, v -> v instanceof TextView && "證券下單".contentEquals(((TextView) v).getText())).performClick();
                java.util.function.Supplier<String> stock = () -> StartApp.currentFragment(main.get()) instanceof com.drateto.mls.order.MLSSoTradeV2
                        && StartApp.currentFragment(main.get()).getView() != null
                        ? ((TextView) StartApp.currentFragment(main.get()).getView().findViewById(com.drateto.trade.R.id.ET_ITEMID)).getText() + "|"
                        + ((TextView) StartApp.currentFragment(main.get()).getView().findViewById(com.drateto.trade.R.id.TV_NAME)).getText() : "";
                String expected = i == 0 ? "6901|示範生技 6901" : "6902|示範電子 6902";
                StartApp.runMainLooperUntil(() -> stock.get().equals(expected), 10, null, null, null);
                assertEquals(expected, stock.get());
            }
        } finally {
            NetworkManager.getInstance().removeAllSocket();
            servers.stop();
        }
    }
}
