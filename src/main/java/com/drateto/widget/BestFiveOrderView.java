package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;

/**
 * The best five (or ten) bid and ask prices of a stock for the order screens: bids on the left
 * (volume, price), asks on the right (price, volume), each price coloured against yesterday's
 * close. On an order page a touch on a row hands that row's price to OnBuySellClick.
 * Stage mode 3 also draws each volume as a bar against the largest volume shown.
 */
public class BestFiveOrderView extends View {

    /** A touch on a bid row (clickBuy) or ask row (clickSell): row index and its price text. */
    public interface OnBuySellClick {
        void clickBuy(STKItem item, int index, String price);

        void clickSell(STKItem item, int index, String price);
    }

    private static final String EMPTY = "--";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint barPaint = new Paint();
    private STKItem item;
    private OnBuySellClick onBuySellClick;
    private boolean isOrderPage;
    private boolean isVirtual;
    private boolean showTenPrice;
    private boolean isOddLot;
    private int stageMode = 2;
    private float textSize;
    private float topTextSize;
    private float topHeight;

    public BestFiveOrderView(Context context) {
        this(context, null);
    }

    public BestFiveOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = 14 * density;
        topTextSize = 12 * density;
        topHeight = 20 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItemData(STKItem item) {
        setItemData(item, false);
    }

    /** Odd-lot mode: the volumes are shares, so the titles say so. */
    public void setItemData(STKItem item, boolean isOddLot) {
        this.item = item;
        this.isOddLot = isOddLot;
        requestLayout();
        invalidate();
    }

    public void setOnBuySellClick(OnBuySellClick onBuySellClick) {
        this.onBuySellClick = onBuySellClick;
    }

    public void setIsOrderPage(boolean isOrderPage) {
        this.isOrderPage = isOrderPage;
    }

    /** Emerging-market stocks: the quotes are the dealers' offers, so the titles say so. */
    public void setVirtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }

    public void setShowTenPrice(boolean showTenPrice) {
        this.showTenPrice = showTenPrice;
        requestLayout();
    }

    public void setStageMode(int stageMode) {
        this.stageMode = stageMode;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        requestLayout();
    }

    public void setTopTextSize(float topTextSize) {
        this.topTextSize = topTextSize;
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
        requestLayout();
    }

    private int getRowCount() {
        int rows = 5;
        if (showTenPrice && item != null && ((item.buyPrice5 != null && item.buyPrice5.length > 5)
                || (item.sellPrice5 != null && item.sellPrice5.length > 5))) {
            rows = 10;
        }
        return rows;
    }

    private float getRowHeight() {
        return textSize * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (topHeight + getRowCount() * getRowHeight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private static String valueAt(String[] values, int index) {
        if (values == null || index >= values.length || values[index] == null || values[index].length() == 0) {
            return EMPTY;
        }
        return values[index];
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private int priceColor(String price) {
        double value = parse(price);
        double yClose = item == null || item.yClose == null ? Double.NaN : parse(item.yClose);
        if (Double.isNaN(value) || Double.isNaN(yClose) || value == 0) {
            return Color.BLACK;
        }
        if (value > yClose) {
            return CommonSkin.ColorUp;
        }
        if (value < yClose) {
            return CommonSkin.ColorDown;
        }
        return Color.BLACK;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float half = width / 2f;
        float quarter = width / 4f;
        int rows = getRowCount();
        float rowHeight = getRowHeight();

        textPaint.setTextSize(topTextSize);
        textPaint.setColor(Color.DKGRAY);
        float baseline = topHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(isOddLot ? "買量(股)" : "買量", quarter / 2, baseline, textPaint);
        canvas.drawText(isVirtual ? "推薦買價" : "買價", quarter * 1.5f, baseline, textPaint);
        canvas.drawText(isVirtual ? "推薦賣價" : "賣價", quarter * 2.5f, baseline, textPaint);
        canvas.drawText(isOddLot ? "賣量(股)" : "賣量", quarter * 3.5f, baseline, textPaint);
        canvas.drawLine(0, topHeight, width, topHeight, linePaint);
        canvas.drawLine(half, 0, half, topHeight + rows * rowHeight, linePaint);

        String[] buyPrice = item == null ? null : item.buyPrice5;
        String[] buyVolume = item == null ? null : item.buyVolume5;
        String[] sellPrice = item == null ? null : item.sellPrice5;
        String[] sellVolume = item == null ? null : item.sellVolume5;

        double maxVolume = 0;
        if (stageMode == 3) {
            for (int i = 0; i < rows; i++) {
                double b = parse(valueAt(buyVolume, i));
                double s = parse(valueAt(sellVolume, i));
                if (!Double.isNaN(b)) maxVolume = Math.max(maxVolume, b);
                if (!Double.isNaN(s)) maxVolume = Math.max(maxVolume, s);
            }
        }

        textPaint.setTextSize(textSize);
        for (int i = 0; i < rows; i++) {
            float top = topHeight + i * rowHeight;
            float y = top + rowHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            String bv = valueAt(buyVolume, i);
            String bp = valueAt(buyPrice, i);
            String sp = valueAt(sellPrice, i);
            String sv = valueAt(sellVolume, i);
            if (maxVolume > 0) {
                double b = parse(bv);
                double s = parse(sv);
                barPaint.setColor(0x33E00000);
                if (!Double.isNaN(b)) {
                    canvas.drawRect((float) (half - half * b / maxVolume), top + 2, half, top + rowHeight - 2, barPaint);
                }
                barPaint.setColor(0x33009900);
                if (!Double.isNaN(s)) {
                    canvas.drawRect(half, top + 2, (float) (half + half * s / maxVolume), top + rowHeight - 2, barPaint);
                }
            }
            textPaint.setColor(Color.BLACK);
            canvas.drawText(bv, quarter / 2, y, textPaint);
            canvas.drawText(sv, quarter * 3.5f, y, textPaint);
            textPaint.setColor(priceColor(bp));
            canvas.drawText(bp, quarter * 1.5f, y, textPaint);
            textPaint.setColor(priceColor(sp));
            canvas.drawText(sp, quarter * 2.5f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isOrderPage || onBuySellClick == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getY() - topHeight) / getRowHeight());
            if (event.getY() >= topHeight && index >= 0 && index < getRowCount()) {
                if (event.getX() < getWidth() / 2f) {
                    onBuySellClick.clickBuy(item, index, item == null ? EMPTY : valueAt(item.buyPrice5, index));
                } else {
                    onBuySellClick.clickSell(item, index, item == null ? EMPTY : valueAt(item.sellPrice5, index));
                }
            }
        }
        return true;
    }
}
