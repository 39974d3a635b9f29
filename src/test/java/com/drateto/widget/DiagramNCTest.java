package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.drateto.variable.skin.object.CommonSkin;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The intraday chart's price axis and points from a day's minute data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiagramNCTest {

    private static STKItem stock(String upPrice, String downPrice) {
        STKItem item = new STKItem();
        item.yClose = "100";
        item.upPrice = upPrice;
        item.downPrice = downPrice;
        return item;
    }

    /** Three minutes of 09:00-13:30: closes 101, 99.5, 102 with highs/lows, volumes 5, 20, 10. */
    private static NCData day() {
        NCData data = new NCData();
        data.range.add("09001330");
        data.idx.addAll(Arrays.asList(0, 1, 269));
        data.close.addAll(Arrays.asList(101d, 99.5d, 102d));
        data.high.addAll(Arrays.asList(101.5d, 100d, 102.5d));
        data.low.addAll(Arrays.asList(100.5d, 98d, 101.5d));
        data.volume.addAll(Arrays.asList(5f, 20f, 10f));
        return data;
    }

    private static DiagramNC chart(STKItem item, NCData data) {
        DiagramNC chart = new DiagramNC(RuntimeEnvironment.getApplication());
        chart.setTextSize(10);
        chart.setItem(item);
        chart.setNCData(data);
        chart.measure(View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 270, 200);
        chart.calculateScale();
        return chart;
    }

    @Test
    public void axisIsSymmetricAroundYesterdaysCloseAndPlacesEachMinute() {
        DiagramNC chart = chart(stock("110", "90"), day());
        // farthest from 100 is the high 102.5: axis 97.5..102.5
        assertEquals(102.5, chart.getMaxPrice(), 1e-9);
        assertEquals(97.5, chart.getMinPrice(), 1e-9);
        // price area from the text line (10) to 70% of 200 = 140 (volumes below)
        assertEquals(10f, chart.getPointY(102.5), 1e-3);
        assertEquals(75f, chart.getPointY(100), 1e-3);
        assertEquals(140f, chart.getPointY(97.5), 1e-3);
        // 270 minutes on 270 px: minute i at i + 0.5
        assertEquals(0.5f, chart.getPointX(0), 1e-3);
        assertEquals(269.5f, chart.getPointX(269), 1e-3);
    }

    @Test
    public void limitPricesFlatDaysAndNightSessionsSetTheAxis() {
        DiagramNC chart = chart(stock("110", "90"), day());
        chart.setPriceType(DiagramNC.PriceType.PRICE_UP_DOWN);
        chart.calculateScale();
        assertEquals(110, chart.getMaxPrice(), 1e-9);
        assertEquals(90, chart.getMinPrice(), 1e-9);

        // no movement all day: 1% of the price each way
        NCData flat = new NCData();
        flat.idx.add(0);
        flat.close.add(100d);
        chart = chart(stock(null, null), flat);
        assertEquals(101, chart.getMaxPrice(), 1e-9);

        // 08:45-13:45 (300 min) and 15:00-05:00 across midnight (840 min)
        NCData night = new NCData();
        night.range.addAll(Arrays.asList("08451345", "15000500"));
        assertEquals(1140, DiagramNC.countMinutes(night));
    }

    @Test
    public void classicalLineIsRedAboveAndGreenBelowYesterdaysClose() {
        DiagramNC chart = chart(stock("110", "90"), day());
        chart.setIsDrawClassical(true);
        final List<Integer> colors = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(270, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // the day goes 101, 99.5, 102 around 100: both colours, not only the last close's
        assertEquals(Arrays.asList(CommonSkin.ColorUp, CommonSkin.ColorDown), colors);
    }
}
