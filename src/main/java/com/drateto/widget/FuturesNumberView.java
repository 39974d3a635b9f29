package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an overseas futures price that may carry a fraction, written "integer numerator/denominator"
 * (e.g. "1234 5/32"): the integer in full size, the fraction in a smaller size beside it. The
 * static helpers measure and draw such a price on a chart's canvas.
 */
public class FuturesNumberView extends View {

    private static final float FRACTION_RATIO = 0.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private String integerString = "";
    private String numeratorString = "";
    private String denominatorString = "";

    public FuturesNumberView(Context context) {
        this(context, null);
    }

    public FuturesNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /** Splits text into integer, numerator and denominator: {"1234", "5", "32"}. */
    static String[] split(String text) {
        if (text == null) {
            return new String[]{"", "", ""};
        }
        text = text.trim();
        int slash = text.indexOf('/');
        if (slash < 0) {
            return new String[]{text, "", ""};
        }
        String left = text.substring(0, slash).trim();
        String denominator = text.substring(slash + 1).trim();
        int space = Math.max(left.lastIndexOf(' '), left.lastIndexOf('\''));
        String integer = space < 0 ? "" : left.substring(0, space).trim();
        String numerator = space < 0 ? left : left.substring(space + 1).trim();
        return new String[]{integer, numerator, denominator};
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        String[] parts = split(this.text);
        integerString = parts[0];
        numeratorString = parts[1];
        denominatorString = parts[2];
        requestLayout();
        invalidate();
    }

    public String getNumeratorString() {
        return numeratorString;
    }

    private static float textWidth(Paint paint, String text) {
        return text.length() == 0 ? 0 : paint.measureText(text);
    }

    /** Width in pixels of the price drawn with the given text size. */
    public static int measureLayoutWidth(String text, int textSize) {
        Paint paint = new Paint();
        String[] parts = split(text);
        paint.setTextSize(textSize);
        float width = textWidth(paint, parts[0]);
        if (parts[2].length() > 0) {
            paint.setTextSize(textSize * FRACTION_RATIO);
            width += Math.max(textWidth(paint, parts[1]), textWidth(paint, parts[2])) + textSize / 5f;
        }
        return (int) Math.ceil(width);
    }

    /** Height in pixels of the price: the integer's height, or the stacked fraction's if taller. */
    public static int measureLayoutHeight(String text, int textSize) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        String[] parts = split(text);
        paint.setTextSize(textSize);
        String all = parts[0] + parts[1];
        paint.getTextBounds(all.length() == 0 ? "0" : all, 0, all.length() == 0 ? 1 : all.length(), rect);
        int height = rect.height();
        if (parts[2].length() > 0) {
            height = Math.max(height, (int) (rect.height() * FRACTION_RATIO * 2 + textSize / 10f));
        }
        return height;
    }

    /**
     * Draws the price with its left edge at x and the integer's baseline at y, using the
     * paint's size and colour; the numerator sits above the denominator to the right.
     */
    public static void drawSpecialNumber(Canvas canvas, Paint paint, float x, float y, String text) {
        String[] parts = split(text);
        Paint.Align align = paint.getTextAlign();
        float textSize = paint.getTextSize();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(parts[0], x, y, paint);
        if (parts[2].length() > 0) {
            float fractionX = x + textWidth(paint, parts[0]) + textSize / 10f;
            paint.setTextSize(textSize * FRACTION_RATIO);
            float fractionHeight = -paint.ascent();
            canvas.drawText(parts[1], fractionX, y - fractionHeight, paint);
            canvas.drawText(parts[2], fractionX, y, paint);
            float lineWidth = Math.max(textWidth(paint, parts[1]), textWidth(paint, parts[2]));
            canvas.drawLine(fractionX, y - fractionHeight, fractionX + lineWidth, y - fractionHeight, paint);
            paint.setTextSize(textSize);
        } else if (parts[1].length() > 0) {
            canvas.drawText(parts[1], x + textWidth(paint, parts[0]), y, paint);
        }
        paint.setTextAlign(align);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) paint.getTextSize();
        setMeasuredDimension(resolveSize(measureLayoutWidth(text, size) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (size * 1.4f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        drawSpecialNumber(canvas, paint, getPaddingLeft(), baseline, text);
    }
}
