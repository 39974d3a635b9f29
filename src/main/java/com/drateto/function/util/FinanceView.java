package com.drateto.function.util;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawing helpers of the function module's charts.
 */
public class FinanceView {

    private static final int DASH = 4;
    private static final int GAP = 4;

    /**
     * A horizontal dashed line filling the rectangle left, top, right, bottom (4 pixels drawn, 4
     * left out).
     */
    public static void drawDashLine(Canvas canvas, int color, int left, int top, int right, int bottom) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        for (int x = left; x < right; x += DASH + GAP) {
            canvas.drawRect(x, top, Math.min(x + DASH, right), bottom, paint);
        }
    }
}
