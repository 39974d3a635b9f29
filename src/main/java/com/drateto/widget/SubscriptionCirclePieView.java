package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The premium dial of a new share subscription: a ring whose coloured arc is the premium percent
 * (up to 100), with the value and its label in the middle. Text sizes are in dp.
 */
public class SubscriptionCirclePieView extends View {

    public static final int WHITE_COLOR = Color.WHITE;
    public static final int GREEN_COLOR = 0xFF2E9E4F;
    public static final int BLUE_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int circleWidth;
    private int circleHeight;
    private String text = "--";
    private int textSize = 10;
    private int textColor = Color.WHITE;
    private String label = "";
    private int labelSize = 8;
    private int labelColor = Color.WHITE;
    private int ringColor = WHITE_COLOR;
    private int pieColor = GREEN_COLOR;
    private int centerColor = Color.DKGRAY;
    private float percent;

    public SubscriptionCirclePieView(Context context) {
        super(context);
    }

    public SubscriptionCirclePieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size of the dial in pixels. */
    public void setCircleSize(int width, int height) {
        circleWidth = width;
        circleHeight = height;
        requestLayout();
    }

    /**
     * The value text and its label with their sizes and colours, the ring, arc and centre
     * colours, and the percent (a number string; "--" or other text gives an empty arc).
     */
    public void setCircleDetail(String text, int textSize, int textColor, String label, int labelSize, int labelColor,
                                int ringColor, int pieColor, int centerColor, String percent) {
        this.text = text == null ? "" : text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.label = label == null ? "" : label;
        this.labelSize = labelSize;
        this.labelColor = labelColor;
        this.ringColor = ringColor;
        this.pieColor = pieColor;
        this.centerColor = centerColor;
        try {
            this.percent = Math.max(0f, Math.min(100f, Math.abs(Float.parseFloat(percent))));
        } catch (Exception e) {
            this.percent = 0f;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (circleWidth > 0 && circleHeight > 0) {
            setMeasuredDimension(resolveSize(circleWidth, widthMeasureSpec), resolveSize(circleHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        canvas.drawOval(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ringColor);
        canvas.drawOval(rect, paint);
        paint.setColor(pieColor);
        canvas.drawArc(rect, -90, 360 * percent / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        paint.setTextSize(textSize * density);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawText(text, cx, cy, paint);
        paint.setColor(labelColor);
        paint.setTextSize(labelSize * density);
        canvas.drawText(label, cx, cy - paint.ascent(), paint);
    }
}
