package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;

import java.util.ArrayList;

/**
 * The volume-at-price chart: one horizontal bar per price level (highest price on top), as long
 * as its share of the largest volume and coloured against yesterday's close. Three levels are
 * marked: the pressure line (largest volume above the current price), the current price and the
 * support line (largest volume below it); getAllLinePositions gives their indexes in the list
 * (-1 when there is none).
 */
public class MinutePriceView extends View {

    private final Paint barPaint = new Paint();
    private final Paint linePaint = new Paint();
    private STKItem item;
    private ArrayList<PriceItem> priceItems = new ArrayList<PriceItem>();
    private final int[] linePositions = {-1, -1, -1};

    public MinutePriceView(Context context) {
        this(context, null);
    }

    public MinutePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** The stock and its price levels; the three marked levels are worked out here. */
    public void setAllData(STKItem item, ArrayList<PriceItem> priceItems) {
        this.item = item;
        this.priceItems = priceItems == null ? new ArrayList<PriceItem>() : priceItems;
        linePositions[0] = linePositions[1] = linePositions[2] = -1;
        double current = item == null || item.deal == null ? Double.NaN : parse(item.deal);
        double pressureVolume = -1;
        double supportVolume = -1;
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < this.priceItems.size(); i++) {
            PriceItem priceItem = this.priceItems.get(i);
            double volume = priceItem.vol == null ? Double.NaN : parse(priceItem.vol);
            if (Double.isNaN(current) || Double.isNaN(volume)) {
                continue;
            }
            double distance = Math.abs(priceItem.deal - current);
            if (distance < nearest) {
                nearest = distance;
                linePositions[1] = i;
            }
            if (priceItem.deal > current && volume > pressureVolume) {
                pressureVolume = volume;
                linePositions[0] = i;
            } else if (priceItem.deal < current && volume > supportVolume) {
                supportVolume = volume;
                linePositions[2] = i;
            }
        }
        invalidate();
    }

    /** Indexes of the pressure line, the current price and the support line. */
    public int[] getAllLinePositions() {
        return linePositions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = priceItems.size();
        if (count == 0) {
            return;
        }
        double maxVolume = 0;
        for (PriceItem priceItem : priceItems) {
            double volume = priceItem.vol == null ? Double.NaN : parse(priceItem.vol);
            if (!Double.isNaN(volume)) {
                maxVolume = Math.max(maxVolume, volume);
            }
        }
        double yClose = item == null || item.yClose == null ? Double.NaN : parse(item.yClose);
        float rowHeight = getHeight() / (float) count;
        float width = getWidth();
        for (int i = 0; i < count; i++) {
            PriceItem priceItem = priceItems.get(i);
            double volume = priceItem.vol == null ? Double.NaN : parse(priceItem.vol);
            float top = i * rowHeight;
            if (maxVolume > 0 && !Double.isNaN(volume)) {
                int color = Color.LTGRAY;
                if (!Double.isNaN(yClose)) {
                    color = priceItem.deal > yClose ? CommonSkin.ColorUp
                            : (priceItem.deal < yClose ? CommonSkin.ColorDown : CommonSkin.ColorFlap);
                }
                barPaint.setColor(color);
                canvas.drawRect(0, top + rowHeight * 0.15f, (float) (width * volume / maxVolume),
                        top + rowHeight * 0.85f, barPaint);
            }
        }
        int[] colors = {CommonSkin.ColorUp, Color.WHITE, CommonSkin.ColorDown};
        for (int line = 0; line < 3; line++) {
            if (linePositions[line] >= 0) {
                float y = linePositions[line] * rowHeight + rowHeight / 2;
                linePaint.setColor(colors[line]);
                canvas.drawLine(0, y, width, y, linePaint);
            }
        }
    }
}
