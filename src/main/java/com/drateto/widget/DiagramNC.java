package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.CommonSkin;

/**
 * The intraday chart of a stock: the minute closes of NCData as a price line around yesterday's
 * close, with the minute volumes as bars under it (in the price area or, with VOLUME_OUT, in
 * their own panel). The price axis spans the day's high and low (PRICE_HIGH_LOW) or the limit
 * prices (PRICE_UP_DOWN), symmetric around yesterday's close and split into priceRangeCount
 * steps each way; the time axis spans the trading ranges of the data (HHmmHHmm). A long press
 * shows a price line at the touched minute until setPricelineClose; a tap on the chart switches
 * the price scale for stocks with limit prices and tells OnSingleClick.
 */
public class DiagramNC extends View {

    public enum PriceType {
        PRICE_HIGH_LOW, PRICE_UP_DOWN
    }

    public enum VolumeType {
        VOLUME_IN, VOLUME_OUT
    }

    public interface OnSingleClick {
        void onClick();
    }

    public interface OnDoubleClick {
        void onClick();
    }

    /** A vertical fling on the chart: isDown is true for a downward fling. */
    public interface OnViewMove {
        void onMove(boolean isDown);
    }

    private static final int GRID_COLOR = 0xFF343434;
    private static final int TEXT_COLOR = 0xFFBBBBBB;
    private static final int LINE_COLOR = 0xFFFFB300;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint volumePaint = new Paint();
    private final Path path = new Path();
    private final GestureDetector gestureDetector;

    private STKItem item;
    private NCData ncData;
    private PriceType priceType = PriceType.PRICE_HIGH_LOW;
    private VolumeType volumeType = VolumeType.VOLUME_OUT;
    private int priceRangeCount = 2;
    private boolean isDrawClassical;
    private boolean showMaxMin = true;
    private boolean showRange;
    private float textSize;
    private float emptyTextSize;
    private long volumeUnit = 1;
    private String volumeUnitText = "";
    private boolean priceLineOpen;
    private int priceLineIndex = -1;
    private OnSingleClick onSingleClick;
    private OnDoubleClick onDoubleClick;
    private OnViewMove onViewMove;

    /** the price axis: centre (yesterday's close) and half its span, set by calculateScale */
    private double centerPrice;
    private double halfRange;
    private double maxVolume;
    private int totalMinutes;

    public DiagramNC(Context context) {
        this(context, null);
    }

    public DiagramNC(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = 12 * density;
        emptyTextSize = 16 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        gridPaint.setColor(GRID_COLOR);
        textPaint.setColor(TEXT_COLOR);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (priceLineOpen) {
                    setPricelineClose();
                    invalidate();
                } else if (item != null && hasLimitPrices()) {
                    priceType = priceType == PriceType.PRICE_HIGH_LOW ? PriceType.PRICE_UP_DOWN : PriceType.PRICE_HIGH_LOW;
                    invalidate();
                }
                if (onSingleClick != null) {
                    onSingleClick.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClick != null) {
                    onDoubleClick.onClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                priceLineOpen = true;
                priceLineIndex = indexAt(e.getX());
                invalidate();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (onViewMove != null && !priceLineOpen && Math.abs(velocityY) > Math.abs(velocityX)) {
                    onViewMove.onMove(velocityY > 0);
                    return true;
                }
                return false;
            }
        });
    }

    public void setItem(STKItem item) {
        this.item = item;
    }

    public void setNCData(NCData ncData) {
        this.ncData = ncData;
        if (ncData == null) {
            priceLineIndex = -1;
        }
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setVolumeType(VolumeType volumeType) {
        this.volumeType = volumeType;
    }

    /** Number of grid steps above (and below) yesterday's close. */
    public void setPriceRangeCount(int priceRangeCount) {
        this.priceRangeCount = Math.max(1, priceRangeCount);
    }

    /** Classical colours: the line red above yesterday's close and green below it. */
    public void setIsDrawClassical(boolean isDrawClassical) {
        this.isDrawClassical = isDrawClassical;
    }

    public void setShowMaxMin(boolean showMaxMin) {
        this.showMaxMin = showMaxMin;
    }

    /** Shows the change in percent at the right of each grid line. */
    public void setShowRange(boolean showRange) {
        this.showRange = showRange;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setEmptyTextSize(float emptyTextSize) {
        this.emptyTextSize = emptyTextSize;
    }

    public void setLineWidth(float lineWidth) {
        linePaint.setStrokeWidth(lineWidth);
    }

    /** Volumes are divided by unit for their labels. */
    public void setVolumeUnit(long volumeUnit) {
        this.volumeUnit = volumeUnit <= 0 ? 1 : volumeUnit;
    }

    public void setVolumeUnitText(String volumeUnitText) {
        this.volumeUnitText = volumeUnitText == null ? "" : volumeUnitText;
    }

    public boolean isPriceLneOpen() {
        return priceLineOpen;
    }

    public void setPricelineClose() {
        priceLineOpen = false;
        priceLineIndex = -1;
    }

    public void setOnSingleClick(OnSingleClick onSingleClick) {
        this.onSingleClick = onSingleClick;
    }

    public void setOnDoubleClick(OnDoubleClick onDoubleClick) {
        this.onDoubleClick = onDoubleClick;
    }

    public void setOnViewMove(OnViewMove onViewMove) {
        this.onViewMove = onViewMove;
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private boolean hasLimitPrices() {
        double up = item.upPrice == null ? Double.NaN : parse(item.upPrice);
        double down = item.downPrice == null ? Double.NaN : parse(item.downPrice);
        return !Double.isNaN(up) && !Double.isNaN(down) && up > 0 && down > 0;
    }

    /**
     * Minutes of the trading ranges "HHmmHHmm" of the data; without them 270 (09:00-13:30), or
     * more when the data's minute indexes go further.
     */
    static int countMinutes(NCData data) {
        int minutes = 0;
        if (data != null && data.range != null) {
            for (String range : data.range) {
                if (range == null || range.length() < 8) {
                    continue;
                }
                try {
                    int start = Integer.parseInt(range.substring(0, 2)) * 60 + Integer.parseInt(range.substring(2, 4));
                    int end = Integer.parseInt(range.substring(4, 6)) * 60 + Integer.parseInt(range.substring(6, 8));
                    minutes += end > start ? end - start : end + 24 * 60 - start;
                } catch (NumberFormatException e) {
                    // a range that is not HHmmHHmm adds nothing
                }
            }
        }
        if (minutes == 0 && data != null && data.idx != null) {
            for (Integer idx : data.idx) {
                if (idx != null) {
                    minutes = Math.max(minutes, idx + 1);
                }
            }
            minutes = Math.max(minutes, 270);
        }
        return minutes > 0 ? minutes : 270;
    }

    /**
     * Works out the price axis and the volume scale from the item and the data: the centre is
     * yesterday's close (or the first close), the half span the largest distance of the day's
     * high, low (or the limit prices) from it.
     */
    void calculateScale() {
        centerPrice = Double.NaN;
        halfRange = 0;
        maxVolume = 0;
        totalMinutes = countMinutes(ncData);
        if (item != null && item.yClose != null) {
            centerPrice = parse(item.yClose);
        }
        if ((Double.isNaN(centerPrice) || centerPrice <= 0) && ncData != null && !ncData.close.isEmpty()) {
            centerPrice = ncData.close.get(0);
        }
        if (Double.isNaN(centerPrice)) {
            return;
        }
        if (priceType == PriceType.PRICE_UP_DOWN && item != null && hasLimitPrices()) {
            halfRange = Math.max(Math.abs(parse(item.upPrice) - centerPrice), Math.abs(centerPrice - parse(item.downPrice)));
        } else if (ncData != null) {
            for (int i = 0; i < ncData.close.size(); i++) {
                halfRange = Math.max(halfRange, Math.abs(ncData.close.get(i) - centerPrice));
                if (i < ncData.high.size() && ncData.high.get(i) != null) {
                    halfRange = Math.max(halfRange, Math.abs(ncData.high.get(i) - centerPrice));
                }
                if (i < ncData.low.size() && ncData.low.get(i) != null) {
                    halfRange = Math.max(halfRange, Math.abs(ncData.low.get(i) - centerPrice));
                }
            }
        }
        if (halfRange <= 0) {
            // A flat day still gets a visible axis: 1% of the price each way.
            halfRange = centerPrice * 0.01;
        }
        if (ncData != null) {
            for (Float volume : ncData.volume) {
                if (volume != null) {
                    maxVolume = Math.max(maxVolume, volume);
                }
            }
        }
    }

    double getCenterPrice() {
        return centerPrice;
    }

    double getMaxPrice() {
        return centerPrice + halfRange;
    }

    double getMinPrice() {
        return centerPrice - halfRange;
    }

    private float priceBottom() {
        float height = getHeight();
        return volumeType == VolumeType.VOLUME_OUT ? height * 0.7f : height - textSize;
    }

    /** x of the minute index idx. */
    float getPointX(int idx) {
        return getWidth() * (idx + 0.5f) / Math.max(1, totalMinutes);
    }

    /** y of the price on the price axis. */
    float getPointY(double price) {
        float top = textSize;
        float bottom = priceBottom();
        double ratio = (getMaxPrice() - price) / (halfRange * 2);
        return (float) (top + ratio * (bottom - top));
    }

    private int indexAt(float x) {
        if (ncData == null || ncData.idx.isEmpty()) {
            return -1;
        }
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < ncData.idx.size(); i++) {
            float distance = Math.abs(getPointX(ncData.idx.get(i)) - x);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (priceLineOpen && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            priceLineIndex = indexAt(event.getX());
            invalidate();
            return true;
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private int colorOf(double price) {
        if (price > centerPrice) {
            return CommonSkin.ColorUp;
        }
        if (price < centerPrice) {
            return CommonSkin.ColorDown;
        }
        return CommonSkin.ColorFlap;
    }

    private String format(double price) {
        return String.format(java.util.Locale.US, "%.2f", price);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateScale();
        int width = getWidth();
        float top = textSize;
        float bottom = priceBottom();
        canvas.drawColor(0xFF040505);
        if (ncData == null || ncData.close.isEmpty() || Double.isNaN(centerPrice)) {
            textPaint.setTextSize(emptyTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("無資料", width / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // grid: priceRangeCount steps above and below yesterday's close
        textPaint.setTextSize(textSize);
        for (int step = -priceRangeCount; step <= priceRangeCount; step++) {
            double price = centerPrice + halfRange * step / priceRangeCount;
            float y = getPointY(price);
            gridPaint.setColor(step == 0 ? Color.GRAY : GRID_COLOR);
            canvas.drawLine(0, y, width, y, gridPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(colorOf(price));
            canvas.drawText(format(price), 2, y - 2, textPaint);
            if (showRange) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format((price - centerPrice) / centerPrice * 100) + "%", width - 2, y - 2, textPaint);
            }
        }

        // volumes
        float volumeTop = volumeType == VolumeType.VOLUME_OUT ? bottom + textSize : bottom - (bottom - top) / 4;
        float volumeBottom = volumeType == VolumeType.VOLUME_OUT ? getHeight() : bottom;
        if (maxVolume > 0) {
            float barWidth = Math.max(1, width / (float) Math.max(1, totalMinutes) * 0.6f);
            for (int i = 0; i < ncData.idx.size() && i < ncData.volume.size(); i++) {
                Float volume = ncData.volume.get(i);
                if (volume == null) {
                    continue;
                }
                float x = getPointX(ncData.idx.get(i));
                float y = (float) (volumeBottom - (volumeBottom - volumeTop) * volume / maxVolume);
                volumePaint.setColor(0xFF4A90E2);
                canvas.drawRect(x - barWidth / 2, y, x + barWidth / 2, volumeBottom, volumePaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(TEXT_COLOR);
            canvas.drawText(String.valueOf((long) (maxVolume / volumeUnit)) + volumeUnitText, 2, volumeTop + textSize, textPaint);
        }

        // price line
        path.reset();
        for (int i = 0; i < ncData.idx.size() && i < ncData.close.size(); i++) {
            float x = getPointX(ncData.idx.get(i));
            float y = getPointY(ncData.close.get(i));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (isDrawClassical) {
            float centerY = getPointY(centerPrice);
            canvas.save();
            canvas.clipRect(0, 0, width, centerY);
            linePaint.setColor(CommonSkin.ColorUp);
            canvas.drawPath(path, linePaint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(0, centerY, width, getHeight());
            linePaint.setColor(CommonSkin.ColorDown);
            canvas.drawPath(path, linePaint);
            canvas.restore();
        } else {
            linePaint.setColor(LINE_COLOR);
            canvas.drawPath(path, linePaint);
        }

        if (showMaxMin) {
            int maxIndex = 0;
            int minIndex = 0;
            for (int i = 1; i < ncData.close.size() && i < ncData.idx.size(); i++) {
                if (ncData.close.get(i) > ncData.close.get(maxIndex)) maxIndex = i;
                if (ncData.close.get(i) < ncData.close.get(minIndex)) minIndex = i;
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(colorOf(ncData.close.get(maxIndex)));
            canvas.drawText(format(ncData.close.get(maxIndex)), getPointX(ncData.idx.get(maxIndex)),
                    getPointY(ncData.close.get(maxIndex)) - 4, textPaint);
            textPaint.setColor(colorOf(ncData.close.get(minIndex)));
            canvas.drawText(format(ncData.close.get(minIndex)), getPointX(ncData.idx.get(minIndex)),
                    getPointY(ncData.close.get(minIndex)) + textSize, textPaint);
        }

        if (priceLineOpen && priceLineIndex >= 0 && priceLineIndex < ncData.close.size()) {
            float x = getPointX(ncData.idx.get(priceLineIndex));
            float y = getPointY(ncData.close.get(priceLineIndex));
            gridPaint.setColor(Color.WHITE);
            canvas.drawLine(x, top, x, volumeBottom, gridPaint);
            canvas.drawLine(0, y, width, y, gridPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.WHITE);
            String text = format(ncData.close.get(priceLineIndex));
            if (priceLineIndex < ncData.volumeText.size() && ncData.volumeText.get(priceLineIndex) != null) {
                text += "  " + ncData.volumeText.get(priceLineIndex);
            }
            canvas.drawText(text, Math.min(x + 4, width - textPaint.measureText(text) - 2), top, textPaint);
        }
    }
}
