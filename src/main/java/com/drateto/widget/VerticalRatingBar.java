package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A column of five blocks filled from the bottom: the rating (0..5) blocks take the given
 * colour, the rest stay grey.
 */
public class VerticalRatingBar extends View {

    private static final int MAX_RATING = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rating;
    private int selectedColor = Color.RED;

    public VerticalRatingBar(Context context) {
        super(context);
    }

    public VerticalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatingAndColor(int rating, int color) {
        this.rating = Math.max(0, Math.min(MAX_RATING, rating));
        this.selectedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float blockHeight = getHeight() / (float) MAX_RATING;
        float gap = Math.max(1, blockHeight / 8);
        for (int i = 0; i < MAX_RATING; i++) {
            float bottom = getHeight() - i * blockHeight;
            paint.setColor(i < rating ? selectedColor : Color.LTGRAY);
            canvas.drawRect(0, bottom - blockHeight + gap, getWidth(), bottom, paint);
        }
    }
}
