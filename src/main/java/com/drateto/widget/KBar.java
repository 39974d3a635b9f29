package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;

/**
 * The small day candle of a quote list row: the high-low line and the open-deal body, scaled
 * between the day's limit prices (or the day's range when the limits are missing). Red when the
 * deal is above the open, green when below.
 */
public class KBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double open = Double.NaN;
    private double high = Double.NaN;
    private double low = Double.NaN;
    private double deal = Double.NaN;
    private double top = Double.NaN;
    private double bottom = Double.NaN;

    public KBar(Context context) {
        super(context);
    }

    public KBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** Takes the day's prices of the item, the odd-lot ones for odd-lot lists. */
    public void setStkItem(STKItem item, boolean isOddLot) {
        if (item == null) {
            open = high = low = deal = top = bottom = Double.NaN;
        } else {
            open = parse(isOddLot ? item.oddIntraOpen : item.open);
            high = parse(isOddLot ? item.oddIntraHi : item.hi);
            low = parse(isOddLot ? item.oddIntraLow : item.low);
            deal = parse(isOddLot ? item.oddIntraDeal : item.deal);
            top = parse(item.upPrice);
            bottom = parse(item.downPrice);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Double.isNaN(open) || Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(deal)) {
            return;
        }
        double max = Double.isNaN(top) || top <= 0 ? high : top;
        double min = Double.isNaN(bottom) || bottom <= 0 ? low : bottom;
        double range = max - min;
        float height = getHeight();
        float centerX = getWidth() / 2f;
        float bodyHalf = getWidth() / 4f;
        int color = deal > open ? CommonSkin.ColorUp : (deal < open ? CommonSkin.ColorDown : CommonSkin.ColorFlap);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1, getWidth() / 10f));
        float yHigh = range <= 0 ? height / 2 : (float) ((max - high) / range * height);
        float yLow = range <= 0 ? height / 2 : (float) ((max - low) / range * height);
        float yOpen = range <= 0 ? height / 2 : (float) ((max - open) / range * height);
        float yDeal = range <= 0 ? height / 2 : (float) ((max - deal) / range * height);
        canvas.drawLine(centerX, yHigh, centerX, yLow, paint);
        float bodyTop = Math.min(yOpen, yDeal);
        float bodyBottom = Math.max(Math.max(yOpen, yDeal), bodyTop + 1);
        canvas.drawRect(centerX - bodyHalf, bodyTop, centerX + bodyHalf, bodyBottom, paint);
    }
}
