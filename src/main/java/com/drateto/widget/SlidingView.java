package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The stock (or group) name in the action bar of the detail screens. Dragging it sideways (or
 * dragging the quote frame, which reports through setDownX, setPosition and setOnUp) moves the
 * name along; let go past a third of the width it asks for the next or previous item. A tap on the
 * name opens or closes the item list (clickName); switchSlidingView flips that state back when the
 * list closes by itself.
 */
public class SlidingView extends View {

    public interface OnSlidingViewListener {
        void clickName(boolean isMenuOpen);

        void onNextItem();

        void onPreviousItem();
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private OnSlidingViewListener listener;
    private String textName = "";
    private boolean enableSliding = true;
    private boolean menuOpen;
    private float downX;
    private float offsetX;
    private boolean dragging;

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingViewListener(OnSlidingViewListener listener) {
        this.listener = listener;
    }

    public void setTextName(String textName) {
        this.textName = textName == null ? "" : textName;
        invalidate();
    }

    public void setEnableSliding(boolean enableSliding) {
        this.enableSliding = enableSliding;
    }

    /** Sliding between groups, on only when there is more than one group. */
    public void setSmartEnableSliding(boolean enableSliding) {
        this.enableSliding = enableSliding;
    }

    public void switchSlidingView() {
        menuOpen = !menuOpen;
        invalidate();
    }

    public void setDownX(float x) {
        downX = x;
        offsetX = 0;
        dragging = enableSliding;
    }

    public void setPosition(float x, float y) {
        if (dragging) {
            offsetX = x - downX;
            invalidate();
        }
    }

    /** Ends a drag: far enough to the left means the next item, to the right the previous one. */
    public void setOnUp() {
        if (dragging && listener != null && getWidth() > 0) {
            if (offsetX < -getWidth() / 3f) {
                listener.onNextItem();
            } else if (offsetX > getWidth() / 3f) {
                listener.onPreviousItem();
            }
        }
        dragging = false;
        offsetX = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setDownX(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                setPosition(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop) {
                    dragging = false;
                    offsetX = 0;
                    menuOpen = !menuOpen;
                    invalidate();
                    if (listener != null) {
                        listener.clickName(menuOpen);
                    }
                } else {
                    setOnUp();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                offsetX = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** As wide as the bar lets it, as high as one line of the name. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        String text = textName + (menuOpen ? " \u25B2" : " \u25BC");
        canvas.drawText(text, getWidth() / 2f + offsetX, baseline, textPaint);
        if (enableSliding) {
            canvas.drawText("\u2039", textPaint.getTextSize() / 2, baseline, textPaint);
            canvas.drawText("\u203A", getWidth() - textPaint.getTextSize() / 2, baseline, textPaint);
        }
    }
}
