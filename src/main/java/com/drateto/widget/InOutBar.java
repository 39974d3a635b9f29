package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;

/**
 * The bar under a quote list name that splits the deal volume into volume traded at the ask
 * (outside, red, from the left) and at the bid (inside, green, from the right).
 */
public class InOutBar extends View {

    private final Paint paint = new Paint();
    private double inside;
    private double outside;

    public InOutBar(Context context) {
        super(context);
    }

    public InOutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Takes the inside and outside volumes of the item, the odd-lot ones for odd-lot lists. */
    public void setStkItem(STKItem item, boolean isOddLot) {
        if (item == null) {
            inside = outside = 0;
        } else {
            inside = parse(isOddLot ? item.oddIntraInsideVolume : item.insideVolume);
            outside = parse(isOddLot ? item.oddIntraOutsideVolume : item.outsideVolume);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = inside + outside;
        if (total <= 0) {
            return;
        }
        float split = (float) (getWidth() * outside / total);
        paint.setColor(CommonSkin.ColorUp);
        canvas.drawRect(0, 0, split, getHeight(), paint);
        paint.setColor(CommonSkin.ColorDown);
        canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
    }
}
