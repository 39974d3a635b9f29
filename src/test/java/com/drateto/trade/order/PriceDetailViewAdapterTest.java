package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tick list of the order screen: each deal price is shown in its market's decimals and in the
 * skin's rise/fall colour against yesterday's close (FinanceFormat, SkinUtility), limit prices on
 * the skin's limit backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceDetailViewAdapterTest {

    /** Keeps the texts drawn on it with their colours. */
    private static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            colors.add(paint.getColor());
        }
    }

    /** Binds the tick with the deal price to a row of a TW stock closed yesterday at 100, limits 110/90. */
    private static PriceDetailViewHolder bindTick(String deal) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        STKItem item = new STKItem();
        item.marketType = "01";
        item.yClose = "100";
        item.upPrice = "110";
        item.downPrice = "90";
        TickData data = new TickData();
        data.tick.add(new String[]{"09:01:05", "", "", deal, "", "", "12"});
        PriceDetailViewAdapter adapter = new PriceDetailViewAdapter(activity, data);
        adapter.setStkitem(item);
        adapter.setTickRowLimit(10);
        PriceDetailViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        holder.itemView.layout(0, 0, 400, 60);
        return holder;
    }

    private static boolean reddish(int color) {
        return Color.red(color) > 2 * Color.green(color);
    }

    private static boolean greenish(int color) {
        return Color.green(color) > 2 * Color.red(color);
    }

    @Test
    public void dealAboveYesterdaysCloseShowsInTwoDecimalsInTheRiseColour() {
        TextCanvas canvas = new TextCanvas();
        bindTick("105.456").tv_deal.draw(canvas);
        // TW prices keep two decimals, half up: 105.456 -> 105.46; rise in Taiwan is red
        assertEquals("[105.46]", canvas.texts.toString());
        assertTrue(Integer.toHexString(canvas.colors.get(0)), reddish(canvas.colors.get(0)));
    }

    @Test
    public void dealBelowCloseIsGreenAndLimitPricesGetTheLimitBackgrounds() {
        TextCanvas canvas = new TextCanvas();
        bindTick("95.50").tv_deal.draw(canvas);
        // trailing zero dropped; fall in Taiwan is green
        assertEquals("[95.5]", canvas.texts.toString());
        assertTrue(Integer.toHexString(canvas.colors.get(0)), greenish(canvas.colors.get(0)));

        // limit up (110) on the skin's red cell, limit down (90) on its green cell
        int up = ((ColorDrawable) bindTick("110").tv_deal.getBackground()).getColor();
        int down = ((ColorDrawable) bindTick("90").tv_deal.getBackground()).getColor();
        assertTrue(Integer.toHexString(up), reddish(up));
        assertTrue(Integer.toHexString(down), greenish(down));
    }

    @Test
    public void ticksBeyondTheRowLimitAreNotListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        STKItem item = new STKItem();
        item.marketType = "01";
        item.yClose = "100";
        TickData data = new TickData();
        data.tick.add(new String[]{"09:01:05", "", "", "101", "", "", "12"});
        data.tick.add(new String[]{"09:01:04", "", "", "100.5", "", "", "3"});
        data.tick.add(new String[]{"09:01:03", "", "", "100", "", "", "7"});
        PriceDetailViewAdapter adapter = new PriceDetailViewAdapter(activity, data);
        adapter.setStkitem(item);
        adapter.setTickRowLimit(2);
        // the order screen shows two rows; every listed row must have a tick to bind
        assertEquals(2, adapter.getItemCount());
        PriceDetailViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(holder, i);
        }
    }
}
