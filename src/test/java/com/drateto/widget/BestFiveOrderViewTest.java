package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The best five of an order screen: a tap on a bid or ask row hands that price to the order, and a
 * new quote, like a new up/down mark, is drawn again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BestFiveOrderViewTest {

    private final List<String> taps = new ArrayList<>();

    private BestFiveOrderView orderPageView(boolean orderPage) {
        STKItem item = new STKItem();
        item.yClose = "100";
        item.buyPrice5 = new String[]{"100.5", "100", "99.5", "99", "98.5"};
        item.sellPrice5 = new String[]{"101", "101.5", "102", "102.5", "103"};
        BestFiveOrderView view = new BestFiveOrderView(RuntimeEnvironment.getApplication());
        view.setItemData(item);
        view.setIsOrderPage(orderPage);
        view.setTextSize(10);
        view.setTopHeight(20);
        view.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
            @Override
            public void clickBuy(STKItem stk, int index, String price) {
                taps.add("buy " + index + " " + price);
            }

            @Override
            public void clickSell(STKItem stk, int index, String price) {
                taps.add("sell " + index + " " + price);
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 200, view.getMeasuredHeight());
        return view;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnARowPassesItsSideRowAndPrice() {
        BestFiveOrderView view = orderPageView(true);
        // title 20 px, then five rows of 1.6 x 10 = 16 px: 20 + 16 + 8 is inside row 1
        assertEquals(20 + 5 * 16, view.getMeasuredHeight());
        tap(view, 50, 44);
        tap(view, 150, 28);
        // a tap on the titles is no price
        tap(view, 150, 10);
        assertEquals(List.of("buy 1 100", "sell 0 101"), taps);
    }

    @Test
    public void quoteScreensDoNotTakeTaps() {
        tap(orderPageView(false), 50, 44);
        assertTrue(taps.isEmpty());
    }

    @Test
    public void aNewQuoteOrMarkIsDrawnAgain() {
        BestFiveOrderView view = orderPageView(false);
        UpDownImage mark = new UpDownImage(RuntimeEnvironment.getApplication());
        shadowOf(view).clearWasInvalidated();
        shadowOf(mark).clearWasInvalidated();
        view.setItemData(new STKItem(), false);
        mark.setUpDownType(UpDownImage.UpDownType.UP);
        assertTrue(shadowOf(view).wasInvalidated());
        assertTrue(shadowOf(mark).wasInvalidated());
    }
}
