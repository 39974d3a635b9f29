package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the app's chart views; holds the drawing helpers they share.
 */
public class FinanceView extends View {

    private static final Paint dashPaint = new Paint();

    static {
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
    }

    public FinanceView(Context context) {
        super(context);
    }

    public FinanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A dashed grid line in the given colour across the box left..right, top..bottom: horizontal
     * when the box is wider than high, else vertical; its thickness is the box's smaller side.
     */
    public static void drawDashLine(Canvas canvas, int color, int left, int top, int right, int bottom) {
        synchronized (dashPaint) {
            dashPaint.setColor(color);
            int width = Math.abs(right - left);
            int height = Math.abs(bottom - top);
            dashPaint.setStrokeWidth(Math.max(1, Math.min(width, height)));
            if (width >= height) {
                float y = (top + bottom) / 2f;
                canvas.drawLine(left, y, right, y, dashPaint);
            } else {
                float x = (left + right) / 2f;
                canvas.drawLine(x, top, x, bottom, dashPaint);
            }
        }
    }
}
