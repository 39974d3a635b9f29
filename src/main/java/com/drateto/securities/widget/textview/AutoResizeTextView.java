package com.drateto.securities.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text that shrinks its text size (down to the minimum size) until the text fits the view's
 * width and line count.
 */
public class AutoResizeTextView extends TextView {

    private float minTextSize = 8f;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** smallest text size in px */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || getText() == null || getText().length() == 0) {
            return;
        }
        int maxLines = Math.max(1, getMaxLines() == Integer.MAX_VALUE ? 1 : getMaxLines());
        float size = getTextSize();
        while (size > minTextSize && lines(width, size) > maxLines) {
            size -= 1f;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private int lines(int width, float size) {
        android.text.TextPaint paint = new android.text.TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        return layout.getLineCount();
    }
}
