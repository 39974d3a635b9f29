package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The calendar leaf of a new share subscription: a header band in the state's colour with the
 * state's word (not started, open, ended), the date below it. Sizes are in dp.
 */
public class SubscriptionCalendarView extends View {

    public static final int SUBSCRIPTION_NOT_STARTED = 0;
    public static final int SUBSCRIPTION_CAN_PURCHASE = 1;
    public static final int SUBSCRIPTION_END = 2;

    private static final String[] STATE_TEXT = {"未開始", "可申購", "已截止"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String calendarText = "";
    private int calendarWidth = 64;
    private int calendarHeight = 72;
    private int dateTextSize = 20;
    private int color = Color.RED;
    private int titleTextSize = 12;
    private int state = SUBSCRIPTION_NOT_STARTED;

    public SubscriptionCalendarView(Context context) {
        super(context);
    }

    public SubscriptionCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCalendarText(String calendarText) {
        this.calendarText = calendarText == null ? "" : calendarText;
        invalidate();
    }

    public void setCalendarDetail(int width, int height, String date, int dateTextSize, int color,
                                  int titleTextSize, int state) {
        this.calendarWidth = width;
        this.calendarHeight = height;
        this.calendarText = date == null ? "" : date;
        this.dateTextSize = dateTextSize;
        this.color = color;
        this.titleTextSize = titleTextSize;
        this.state = state;
        requestLayout();
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dp(calendarWidth), widthMeasureSpec),
                resolveSize((int) dp(calendarHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float header = height * 0.3f;
        float radius = dp(4);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(color);
        rect.set(0, 0, width, header);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dp(titleTextSize));
        String title = state >= 0 && state < STATE_TEXT.length ? STATE_TEXT[state] : "";
        canvas.drawText(title, width / 2, header / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(color);
        paint.setTextSize(dp(dateTextSize));
        canvas.drawText(calendarText, width / 2, header + (height - header) / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
