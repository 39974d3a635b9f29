package com.drateto.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The intraday chart of a product without price limits: the price axis is fitted to the day's
 * high and low with a tick of room (FinanceFormat.getTopButtomInterval), labels and read-out in
 * the product's price and volume formats, the minute closes as points on that axis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h470dp-mdpi")
public class DiagramTest {

    /** Keeps the texts and lines drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<String> lines = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(480, 332, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add((int) startY + ">" + (int) stopY);
        }
    }

    @After
    public void dropMessages() {
        CommonUtility.clearAll();
    }

    @Test
    public void axisFitsTheDaysRangeAndPointsSitOnIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtility.saveFile(activity, "MSG.txt",
                "PRODUCT_RT_TIME;T\nPRODUCT_RT_PRICE;P\nPRODUCT_RT_VOLUME;V\nVOLUME_NAME;Vol\n".getBytes(StandardCharsets.UTF_8));
        STKItem stk = new STKItem();
        stk.marketType = "06";
        stk.type = "06";
        stk.yClose = "100";
        stk.hi = "105";
        stk.low = "102.75";
        stk.volume = "37000000";
        DiagramData data = new DiagramData();
        data.count = 2;
        data.hour = new String[]{"09", "09"};
        data.minute = new String[]{"00", "01"};
        data.close = new double[]{102.75, 105};
        data.volume = new long[]{12000000, 25000000};
        data.maxVol = 25000000;
        data.dataRange = new String[]{"1", "09001330"};

        Diagram diagram = new Diagram(activity, null);
        diagram.setData(stk, data);
        diagram.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(332, View.MeasureSpec.EXACTLY));
        diagram.layout(0, 0, 480, 332);
        RecordingCanvas canvas = new RecordingCanvas();
        diagram.draw(canvas);

        // all trades above yesterday's close: axis from 100 - 0.5 to the high 105 + 0.5
        // (tick size 0.5 for prices from 100 to 500)
        assertTrue(canvas.texts.toString(), canvas.texts.contains("105.50"));
        assertTrue(canvas.texts.toString(), canvas.texts.contains("99.50"));
        assertTrue(canvas.texts.toString(), canvas.texts.contains("100.00"));
        // largest minute volume 25 000 000 shares = 25 000 lots = 2.5 x 10^4
        assertTrue(canvas.texts.toString(), canvas.texts.contains("2.5萬"));
        // read-out of the first minute: 102.75, 12 000 lots = 1.2 x 10^4
        assertTrue(canvas.texts.toString(), canvas.texts.contains("P102.75"));
        assertTrue(canvas.texts.toString(), canvas.texts.contains("V1.2萬"));
        // font 320 px screen * 14 / 320 = 14; price panel (332 - 2 * 14 - 4) * 70% = 210 less one
        // font = 196 px for 105.5 - 100 = 5.5: 102.75 at 2.75 / 5.5 * 196 = 98, 105 at 0.5 / 5.5 * 196 = 17
        assertTrue(canvas.lines.toString(), canvas.lines.contains("98>17"));
    }
}
