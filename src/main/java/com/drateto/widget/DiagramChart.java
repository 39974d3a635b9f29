/*
 * Draws a price chart for one item inside an Android View: a framed close-price line with a
 * gradient fill, five price labels with grid lines, optional percentage-change labels against a
 * reference price, period labels along the bottom, and volume bars either inside the price frame
 * or in a separate panel below it. setItem supplies the item (market type, reference price and
 * decimal scale) and should be called before setChartData, which parses the high, low and midpoint
 * at that scale and clears the measured flag. onDraw measures label sizes once per data set in
 * calculateValue, lays out the frame in drawFrameLine, then runs the remaining draw steps. Those
 * steps all read the corner coordinates, fakeTop/fakeBottom and measured sizes that earlier steps
 * stored in fields. A GestureDetector forwards double taps to the registered OnDoubleClick.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One paint, path and bounds rect are shared by every draw step; each draw method calls
 * paint.reset() first, while textPaint is reset in some steps and only adjusted in others, so a
 * step must set every text attribute it relies on.
 */
public class DiagramChart extends View {
    public static String TAG = DiagramChart.class.getSimpleName();
    /**
     * Callback fired from CustomGesture.onDoubleTap; the view holds at most one listener and skips
     * the call when none is set.
     */
    public interface OnDoubleClick {
        void onClick();
    }

    /**
     * VOLUME_IN draws the bars inside the lower half of the price frame. VOLUME_OUT gives them
     * their own panel below, but only when chartData.maxVolume is non-zero; otherwise the
     * single-frame layout is used.
     */
    public enum VolumeType { VOLUME_IN, VOLUME_OUT }

    /**
     * Selects the measured label width ("00" or "0000"), which Chart2Data lists drawTimeLine
     * reads, and whether the running label number wraps past 12.
     */
    public enum TimeType { YEAR, MONTH }

    /**
     * Stroke color for frame outlines, the inner top/bottom lines, grid lines and period
     * separators.
     */
    private final int frameColor = 0xFF343434;
    /**
     * Fill drawn behind each frame before its outline, so the outline stays on top.
     */
    private final int bgColor = 0xFF040505;
    private final boolean DEBUG = false;
    private float textSize = 12f;
    private BigDecimal zero = BigDecimal.valueOf(0);
    private BigDecimal two = BigDecimal.valueOf(2);
    /**
     * Turns the fractional change ratio into a percentage in the range labels.
     */
    private BigDecimal hundred = BigDecimal.valueOf(100);
    /**
     * Outer margin in pixels on every side of the drawing area.
     */
    private float padding = 5f;
    private String mEmptyText = "";                 // 無資料顯示字串
    private float mEmptyTextSize = 16;              // 無資料字串大小
    /**
     * Despite the name, this is the stroke width of the close-price line, set through
     * setLineWidth.
     */
    private float textThickness = 1;

    private Paint paint;
    private Paint shaderPaint;
    private Paint textPaint;
    /**
     * Scratch output of every getTextBounds call; each measurement overwrites it, so read it
     * straight after the call that filled it.
     */
    private Rect bounds;
    /**
     * Filled by DrawTextUtility.calculateFractionSize with the width and height of a price drawn
     * in fraction form.
     */
    private FractionRect fractionRect;
    private Path path;

    private Vertex vertexPrice;         // 價線的四個頂點
    /**
     * Filled only by the VOLUME_OUT layout with a non-zero maxVolume; in other layouts it keeps
     * whatever values it held before.
     */
    private Vertex vertexVolume;        // 量線的四個頂點
    private OnDoubleClick onDoubleClick;


    private int timeWidth;              // 時間的寬度
    private int timeHeight;             // 時間的高度

    private int distancePrice;          // 價格與線的距離
    private int timeDistance;           // 時間與線 的距離
    private int distance;               // 價線與量線間的距離

    /**
     * When true, drawFrameLine pulls the right edge in by rangeDistance to leave a column for the
     * percentage labels.
     */
    private boolean isShowRange = false;
    /**
     * Width of "+999.99%" at textSize, measured in calculateValue and used as the reserved column
     * width.
     */
    private float rangeDistance = 0;
    /**
     * Shown instead of a computed percentage when a label price equals range exactly.
     */
    private String emptyRange = "0.00%";

    private GestureDetector mGesture;

    // 設定參數
    private Chart2Data chartData;
    /**
     * Source of marketType for formatting, and of yClose and deal read in setItem; onDraw
     * dereferences it once chartData is set, so it must be non-null by then.
     */
    private STKItem stk;
    private VolumeType volumeType;
    private TimeType timeType;
    private String mPeriodText;
    private boolean isShowPeriod;

    // 計算參數
    private int width;
    private int height;
    private long volumeUnit;                    // 交易量的單位
    /**
     * Largest measured price (and, in VOLUME_OUT, volume) label extent; the width sets the left
     * label column and the height sets how far the inner lines sit from the frame edges.
     */
    private int priceWidth;
    private int priceHeight;
    /**
     * Top and bottom of the outer price frame; the gradient ends at fakeBottom and the vertical
     * separators span fakeTop to fakeBottom.
     */
    private float fakeTop;
    private float fakeBottom;
    private float pixel;                        // 1個資料點佔的像素

    /**
     * Float copies of the price bounds so drawPriceVertex can map each close price to a y position
     * with plain arithmetic.
     */
    private double maxPriceF;
    private double minPriceF;
    private double centerPriceF;
    /**
     * Span stored when the gradient was last built; drawFrameLine compares against it to decide
     * whether to build a new shader.
     */
    private float distanceVertexPrice;
    private boolean isFraction;                 // 是否分數顯示
    /**
     * hi, low and midPrice are set by setChartData. maxPrice, minPrice and centerPrice are copied
     * from them in calculateValue.
     */
    private BigDecimal maxPrice, minPrice, midPrice, centerPrice, hi, low;

    /**
     * Vertical orange gradient used as the shader for the fill under the close line.
     */
    private LinearGradient linearGradient;

    private String volumeUnitText;              // 交易量的單位文字
    /**
     * Cleared by setChartData and set once onDraw has run calculateValue, so measurement happens
     * once per data set; changing textSize alone does not clear it.
     */
    private boolean hasCalculateValue;          // 計算的參數是否已計算完成
    private boolean isNeedDrawVolume;           // 是否需要繪製交易量
    /**
     * Decimal places of the item's formatted yClose, set by setItem; setChartData rounds hi, low
     * and midPrice to it and the min-price percentage divides at tempScale + 2 places.
     */
    private int tempScale;
    /**
     * Reference price for the percentage labels: deal, or yClose when deal is missing or zero; a
     * zero value turns the percentage labels off.
     */
    private BigDecimal range;

    /**
     * Each constructor ends with init, so the paints, vertex holders and gesture detector exist
     * before the first onDraw.
     */
    public DiagramChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DiagramChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiagramChart(Context context) {
        super(context);
        init();
    }

    /**
     * Copies hi, low and midPrice into the drawing fields and measures the price, volume, period
     * and percentage labels at textSize. hi and low come from chartData.maxPriceText and
     * minPriceText, so both texts must be present before drawing.
     */
    private void calculateValue() {
        hasCalculateValue = true;

        // Clears alignment, color and flags left by an earlier draw step so measurements depend
        // only on textSize.
        textPaint.reset();
        textPaint.setTextSize(textSize);

        maxPrice = hi;
        minPrice = low;
        centerPrice = midPrice;

        centerPriceF = centerPrice.floatValue();
        maxPriceF = maxPrice.floatValue();
        minPriceF = minPrice.floatValue();

        // 計算最大與最小價格的長與度
        if (isFraction) {
            // The reduced size is used only for this measurement; drawPriceLine still passes
            // textSize to drawFraction.
            float max_preTextSize = textSize;

            String str_max_temp = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            DrawTextUtility.calculateFractionSize(str_max_temp, stk, textSize, textPaint, fractionRect, null);
            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;
            // Integer arithmetic: a first height of 17 gives a target of 17 * 3 / 4 = 12, and the
            // loop lowers the size one point at a time until fractionRect.height is 12 or less.
            int temp_height = priceHeight * 3 / 4;
            while (priceHeight > temp_height) {
                // Inside the loop the unformatted plain string is measured rather than the
                // formatted price used for the first measurement.
                str_max_temp = maxPrice.toPlainString();
                max_preTextSize -= 1;
                DrawTextUtility.calculateFractionSize(str_max_temp, stk, max_preTextSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }
            int max_width = priceWidth;
            int max_height = priceHeight;

            float min_preTextSize = textSize;
            String str_min_temp = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            DrawTextUtility.calculateFractionSize(str_min_temp, stk, textSize, textPaint, fractionRect, null);
            priceWidth = fractionRect.width;
            priceHeight = fractionRect.height;
            temp_height = priceHeight * 3 / 4;
            while (priceHeight > temp_height) {
                str_min_temp = minPrice.toPlainString();
                min_preTextSize -= 1;

                DrawTextUtility.calculateFractionSize(str_min_temp, stk, min_preTextSize, textPaint, fractionRect, null);
                priceWidth = fractionRect.width;
                priceHeight = fractionRect.height;
            }
            int min_width = priceWidth;
            int min_height = priceHeight;

            priceWidth = max_width > min_width ? max_width : min_width;
            priceHeight = max_height > min_height ? max_height : min_height;

        } else {
            String str;
            // For market types "03" and "04" the max label is measured from the plain number; the
            // min label below is always measured from the formatted price.
            if (stk.marketType != null && (stk.marketType.equals("03") || stk.marketType.equals("04"))) {
                str = maxPrice.toPlainString();
            } else {
                str = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            }

            textPaint.getTextBounds(str, 0, str.length(), bounds);

            priceWidth = bounds.width();
            priceHeight = bounds.height();

            str = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            textPaint.getTextBounds(str, 0, str.length(), bounds);
            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }
        }

        if (bounds.height() > priceHeight) {
            priceHeight = bounds.height();
        }

        // In VOLUME_OUT the maxVolume label shares the left column, so the column grows to fit it;
        // this runs even when maxVolume is zero.
        if (volumeType == VolumeType.VOLUME_OUT) {
            String str = FinanceFormat.formatVolume(getContext(), stk.marketType, String.valueOf(chartData.maxVolume));
            textPaint.getTextBounds(str, 0, str.length(), bounds);
            if (bounds.width() > priceWidth) {
                priceWidth = bounds.width();
            }
            if (bounds.height() > priceHeight) {
                priceHeight = bounds.height();
            }
        }

        //取時間文字的長與度
        textPaint.setTextSize(textSize);
        // "00" covers a month number up to 12 and "0000" a four-digit year; drawTimeLine uses
        // timeWidth to keep neighbouring labels apart.
        if (timeType == TimeType.MONTH) {
            textPaint.getTextBounds("00", 0, 2, bounds);
        } else {
            textPaint.getTextBounds("0000", 0, 4, bounds);
        }
        timeWidth = bounds.width();
        timeHeight = bounds.height();

        textPaint.getTextBounds("+999.99%", 0, 8, bounds);
        rangeDistance = bounds.width();
    }

    /**
     * Computes the corner coordinates of the price frame (and volume panel), fills and outlines
     * them, draws the inner top and bottom lines, and builds the gradient. Every later draw step
     * reads the geometry set here, so it must run first in onDraw.
     */
    private void drawFrameLine(Canvas canvas) {

        paint.reset();
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);

        // 交易量
        if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {

            // 算出價線與量線的高度
            float priceHeight = (height - distance - timeHeight - timeDistance - padding * 2) * 2 / 3f;
            float volumeHeight = (height - distance - timeHeight - timeDistance - padding * 2) / 3f;

            // The outer price frame runs from padding to padding + 180, that is 5 to 185 in the
            // example.
            fakeTop = padding;
            fakeBottom = padding + priceHeight;

            //算出價線的四個頂點
            vertexPrice.topLeftX = padding + priceWidth + distancePrice;
            // The inner top line sits one label height below the frame top, or 3/4 of it in
            // fraction mode.
            vertexPrice.topLeftY = padding + (isFraction ? this.priceHeight * 3 / 4 : this.priceHeight);
            vertexPrice.topRightX = isShowRange ? width - padding - rangeDistance : width - padding;
            vertexPrice.topRightY = padding + (isFraction ? this.priceHeight * 3 / 4 : this.priceHeight);

            vertexPrice.bottomLeftX = padding + priceWidth + distancePrice;
            // With label height L this simplifies to fakeBottom - L, or fakeBottom - L / 2 in
            // fraction mode; with L = 12 in the example the inner bottom line is at 185 - 12 =
            // 173.
            vertexPrice.bottomLeftY = padding + this.priceHeight + priceHeight - (isFraction ? this.priceHeight * 3 / 4 : this.priceHeight) * 2;
            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;

            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            // The background fill spans the whole outer frame, from fakeTop to fakeBottom, before
            // the outline is stroked over it.
            canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);

            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);

            //畫價線的四個邊
            path.reset();
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            canvas.drawPath(path, paint);

            //算出量線的四個頂點
            vertexVolume.topLeftX = vertexPrice.bottomLeftX;
            // The panel starts one gap plus one label height below the inner price bottom: 173 + 5
            // + 12 = 190 in the example, and ends at 190 + 5 + 90 = 285, leaving 15 pixels for the
            // period labels.
            vertexVolume.topLeftY = vertexPrice.bottomLeftY + distance + (isFraction ? this.priceHeight * 3 / 4 : this.priceHeight);
            vertexVolume.topRightX = vertexPrice.bottomRightX;
            vertexVolume.topRightY = vertexVolume.topLeftY;

            vertexVolume.bottomLeftX = vertexPrice.bottomLeftX;
            vertexVolume.bottomLeftY = vertexVolume.topLeftY + distance + volumeHeight;
            vertexVolume.bottomRightX = vertexPrice.bottomRightX;
            vertexVolume.bottomRightY = vertexVolume.bottomLeftY;

            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(vertexVolume.bottomLeftX, vertexVolume.topLeftY, vertexVolume.bottomRightX, vertexVolume.bottomRightY, paint);

            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);

            //畫量線的四個邊
            path.reset();
            path.moveTo(vertexVolume.topLeftX, vertexVolume.topLeftY);
            path.lineTo(vertexVolume.topRightX, vertexVolume.topRightY);
            path.lineTo(vertexVolume.bottomRightX, vertexVolume.bottomRightY);
            path.lineTo(vertexVolume.bottomLeftX, vertexVolume.bottomLeftY);
            path.close();
            canvas.drawPath(path, paint);

        } else { // 無交易量

            // 算出時間線的高度
            fakeTop = padding;
            // Without a volume panel the frame fills the height above the period labels.
            fakeBottom = height - timeHeight - padding;


            // 算出價線的四個頂點
            vertexPrice.topLeftX = padding + priceWidth + distancePrice;
            // In this layout the inset is the full label height even in fraction mode.
            vertexPrice.topLeftY = padding + priceHeight;
            vertexPrice.topRightX = isShowRange ? width - padding - rangeDistance : width - padding;
            vertexPrice.topRightY = padding + priceHeight;
            vertexPrice.bottomLeftX = padding + priceWidth + distancePrice;
            vertexPrice.bottomLeftY = height - timeHeight - padding - priceHeight;
            vertexPrice.bottomRightX = vertexPrice.topRightX;
            vertexPrice.bottomRightY = vertexPrice.bottomLeftY;

            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(vertexPrice.bottomLeftX, fakeTop, vertexPrice.bottomRightX, fakeBottom, paint);

            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);

            //畫價線的四個邊
            path.reset();
            path.moveTo(vertexPrice.topLeftX, fakeTop);
            path.lineTo(vertexPrice.topRightX, fakeTop);
            path.lineTo(vertexPrice.bottomRightX, fakeBottom);
            path.lineTo(vertexPrice.bottomLeftX, fakeBottom);
            path.close();
            canvas.drawPath(path, paint);
        }

        //畫price線的上下兩邊
        canvas.drawLine(vertexPrice.topLeftX, vertexPrice.topLeftY, vertexPrice.topRightX, vertexPrice.topRightY, paint);
        canvas.drawLine(vertexPrice.bottomLeftX, vertexPrice.bottomLeftY, vertexPrice.bottomRightX, vertexPrice.bottomRightY, paint);


        // A new gradient is built when none exists or when fakeBottom minus the inner top differs
        // from the stored span. It runs vertically (x fixed at 0) from alpha 0x99 at the inner top
        // line to 0x19 at fakeBottom and is clamped beyond both ends.
        if (linearGradient == null || fakeBottom - vertexPrice.topLeftY != distanceVertexPrice) {
            distanceVertexPrice = vertexPrice.bottomRightY - vertexPrice.topLeftY;
            linearGradient = new LinearGradient(0, vertexPrice.topLeftY, 0, fakeBottom
                    , new int[]{Color.argb(0x99, 0xEA, 0x60, 0), Color.argb(0x19, 0xEA, 0x60, 0)}
                    , new float[]{0, 1}
                    , Shader.TileMode.CLAMP);
        }

    }

    /**
     * Draws the five price labels (max, upper quartile, center, lower quartile, min) in the left
     * column, three horizontal grid lines between them, and, when enabled, each label's percentage
     * change against range in the right column.
     */
    private void drawPriceLine(Canvas canvas) {
        paint.reset();

        // 畫最大的文字
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);

        if (isFraction) {
            String max = FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString());
            DrawTextUtility.drawFraction(canvas, max, stk,
                    vertexPrice.topLeftX - priceWidth - distancePrice, vertexPrice.topLeftY, priceWidth, priceHeight, textSize, textPaint, 5);
        } else {
            // The baseline sits one label height below the inner top line, so the max label hangs
            // just under that line.
            canvas.drawText(FinanceFormat.formatPrice(stk.marketType, maxPrice.toPlainString())
                    , vertexPrice.topLeftX - distancePrice, vertexPrice.topLeftY + priceHeight, textPaint);
        }

        // 畫最大值的漲幅資訊
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            String str = null;
            if (maxPrice.compareTo(range) > 0) {
                str = "+" + maxPrice.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (maxPrice.compareTo(range) < 0) {
                str = "-" + range.subtract(maxPrice).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else {
                str = emptyRange;
            }
            if (str != null) {

                DrawTextUtility.drawSimpleText(getContext()
                        , distance + vertexPrice.topRightX
                        , vertexPrice.topRightY - 2
                        , distance + vertexPrice.topRightX + rangeDistance
                        , vertexPrice.topRightY + priceHeight + 2
                        , canvas, textSize, textPaint
                        , FinanceFormat.formatPrice(stk.marketType, str)
                        , 5);
            }
        }

        //畫分隔線
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);

        // 間距以最大值與中心點算出的四分位來當作間距
        // 上方四分位
        BigDecimal bigDecimal = maxPrice.subtract(centerPrice).divide(BigDecimal.valueOf(2), maxPrice.scale(), BigDecimal.ROUND_DOWN);
        // A quarter of the inner height: inner lines at 17 and 173 give 156 / 4 = 39, so the line
        // sits at y = 56.
        float cellY = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2f / 2;
        BigDecimal text = maxPrice;
        // 畫文字
        textPaint.setTextSize(textSize);
        text = text.subtract(bigDecimal);
        float y = vertexPrice.topLeftY + cellY;
        if (isFraction) {
            String max = FinanceFormat.formatPrice(stk.marketType, text.toPlainString());
            DrawTextUtility.drawFraction(canvas, max, stk,
                    vertexPrice.topLeftX - priceWidth - distancePrice, y - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, 5);
        } else {
            canvas.drawText(text.toPlainString()
                    , vertexPrice.topLeftX - distancePrice, y + priceHeight / 2, textPaint);
        }
        // 畫線
        canvas.drawLine(vertexPrice.topLeftX, y, vertexPrice.topRightX, y, paint);

        // 畫漲幅資訊
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            String str = null;
            if (text.compareTo(range) > 0) {
                str = "+" + text.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (text.compareTo(range) < 0) {
                str = "-" + range.subtract(text).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else {
                str = emptyRange;
            }
            if (str != null) {

                DrawTextUtility.drawSimpleText(getContext()
                        , distance + vertexPrice.topRightX
                        , y - priceHeight / 2
                        , distance + vertexPrice.topRightX + rangeDistance
                        , y + priceHeight / 2
                        , canvas, textSize, textPaint
                        , FinanceFormat.formatPrice(stk.marketType, str)
                        , 5);
            }
        }

        // 中間
        textPaint.setTextSize(textSize);
        text = centerPrice;
        // The center line sits exactly midway between the inner lines, giving equal spacing at
        // 1/4, 1/2 and 3/4 of the inner height.
        y = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2f;
        if (isFraction) {
            String max = FinanceFormat.formatPrice(stk.marketType, text.toPlainString());
            DrawTextUtility.drawFraction(canvas, max, stk,
                    vertexPrice.topLeftX - priceWidth - distancePrice, y - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, 5);
        } else {
            canvas.drawText(text.toPlainString()
                    , vertexPrice.topLeftX - distancePrice, y + priceHeight / 2, textPaint);
        }
        // 畫線
        canvas.drawLine(vertexPrice.topLeftX, y, vertexPrice.topRightX, y, paint);

        // 畫漲幅資訊
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            String str = null;
            if (text.compareTo(range) > 0) {
                str = "+" + text.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (text.compareTo(range) < 0) {
                str = "-" + range.subtract(text).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else {
                str = emptyRange;
            }
            if (str != null) {

                DrawTextUtility.drawSimpleText(getContext()
                        , distance + vertexPrice.topRightX
                        , y - priceHeight / 2
                        , distance + vertexPrice.topRightX + rangeDistance
                        , y + priceHeight / 2
                        , canvas, textSize, textPaint
                        , FinanceFormat.formatPrice(stk.marketType, str)
                        , 5);
            }
        }


        // 下方四分位
        bigDecimal = centerPrice.subtract(minPrice).divide(BigDecimal.valueOf(2), centerPrice.scale(), BigDecimal.ROUND_DOWN);
        cellY = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2f / 2;
        y = (vertexPrice.topLeftY + vertexPrice.bottomLeftY) / 2f;
        text = centerPrice;
        // 畫文字
        textPaint.setTextSize(textSize);
        text = text.subtract(bigDecimal);
        y += cellY;
        if (isFraction) {
            String min = FinanceFormat.formatPrice(stk.marketType, text.toPlainString());
            DrawTextUtility.drawFraction(canvas, min, stk,
                    vertexPrice.topLeftX - priceWidth - distancePrice, y - priceHeight / 2, priceWidth, priceHeight, textSize, textPaint, 5);

        } else {
            canvas.drawText(text.toPlainString()
                    , vertexPrice.topLeftX - distancePrice, y + priceHeight / 2, textPaint);
        }
        // 畫線
        canvas.drawLine(vertexPrice.topLeftX, y, vertexPrice.topRightX, y, paint);

        // 畫漲幅資訊
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            String str = null;
            if (text.compareTo(range) > 0) {
                str = "+" + text.subtract(range).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (text.compareTo(range) < 0) {
                str = "-" + range.subtract(text).divide(range, 4, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else {
                str = emptyRange;
            }
            if (str != null) {

                DrawTextUtility.drawSimpleText(getContext()
                        , distance + vertexPrice.topRightX
                        , y - priceHeight / 2
                        , distance + vertexPrice.topRightX + rangeDistance
                        , y + priceHeight / 2
                        , canvas, textSize, textPaint
                        , FinanceFormat.formatPrice(stk.marketType, str)
                        , 5);
            }
        }


        // 畫最小的文字
        if (isFraction) {
            String min = FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString());
            DrawTextUtility.drawFraction(canvas, min, stk,
                    vertexPrice.bottomLeftX - priceWidth - distancePrice, vertexPrice.bottomLeftY - priceHeight, priceWidth, priceHeight, textSize, textPaint, 5);

        } else {
            canvas.drawText(FinanceFormat.formatPrice(stk.marketType, minPrice.toPlainString())
                    , vertexPrice.bottomLeftX - distancePrice, vertexPrice.bottomLeftY, textPaint);
        }

        // 畫最小值的漲幅資訊
        if (isShowRange && range.compareTo(BigDecimal.ZERO) != 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            String str = null;
            if (minPrice.compareTo(range) > 0) {
                str = "+" + minPrice.subtract(range).divide(range, tempScale + 2, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else if (minPrice.compareTo(range) < 0) {
                str = "-" + range.subtract(minPrice).divide(range, tempScale + 2, BigDecimal.ROUND_DOWN).multiply(hundred).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
            } else {
                str = emptyRange;
            }
            if (str != null) {

                DrawTextUtility.drawSimpleText(getContext()
                        , distance + vertexPrice.bottomRightX
                        , vertexPrice.bottomLeftY - priceHeight
                        , distancePrice + vertexPrice.bottomRightX + rangeDistance
                        , vertexPrice.bottomLeftY + 2
                        , canvas, textSize, textPaint
                        , FinanceFormat.formatPrice(stk.marketType, str)
                        , 5);
            }
        }
    }

    /**
     * Draws the close-price polyline, then extends the same path into a closed shape and fills it
     * with the gradient.
     */
    private void drawPriceVertex(Canvas canvas) {
        paint.reset();
        path.reset();

        paint.setColor(0xFFEA6000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(textThickness);

        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.YELLOW);

        float width = vertexPrice.topRightX - vertexPrice.topLeftX;
        float height = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        pixel = width / chartData.count;

        float y;
        float x;
        float lastX = 0;
        int i = 0;

        // 畫Price線
        for (double price : chartData.close) {
            // Points are spaced by chartData.count rather than the size of close: with count 250
            // the 125th point lands halfway across, and fewer closes than count leave the line
            // short of the right edge.
            x = vertexPrice.topLeftX + ((float) i / (float) chartData.count) * width;
            // Linear mapping puts maxPriceF on the inner top line and minPriceF on the inner
            // bottom line: max 110, min 100, price 105 and height 156 give 78 pixels below the
            // top. Equal bounds draw a flat line at mid-height and avoid dividing by zero.
            y = vertexPrice.topLeftY + (maxPriceF == minPriceF ? height / 2f : (float) (((maxPriceF - price) / (maxPriceF - minPriceF)) * height));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // The x of the last point is kept so the fill can drop straight down from where the
            // line ends.
            if (i == chartData.close.size() - 1) { //若是最後一點存下點時的X座標
                lastX = x;
            }
            // closeText is indexed in step with close, so it needs at least as many entries.
            textPaint.getTextBounds(chartData.closeText.get(i), 0, chartData.closeText.get(i).length(), bounds);
            i++;
        }

        canvas.drawPath(path, paint);

        // The shader, antialias flag and stroke width carry over to the fill; drawFrameLine's
        // paint.reset() clears the shader on the next draw.
        paint.setShader(linearGradient);
        // Closing the path down to the inner bottom line at lastX, across to the left edge and
        // back to the first point makes the area under the line the fill.
        path.lineTo(lastX, vertexPrice.bottomRightY);
        path.lineTo(vertexPrice.bottomLeftX, vertexPrice.bottomRightY);
        paint.setStyle(Paint.Style.FILL);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Walks the period lengths in diffMonthCount or diffYearCount, placing a separator and a label
     * at each period start. Boundaries use the close line's x scale, and labels count up from the
     * first month or year entry.
     */
    private void drawTimeLine(Canvas canvas) {
        textPaint.reset();
        paint.reset();

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);

        float x;
        float width = vertexPrice.topRightX - vertexPrice.topLeftX;
        pixel = width / chartData.count;

        float temp_y = 0;
        // Allowance used only when checking whether the first label fits inside the first period:
        // half the label width for months, a quarter for years.
        int temp_width = timeType == TimeType.MONTH ? timeWidth / 2 : timeWidth / 4;
        int need_skip_count = 0;            // 第一個時間文字是否未繪製
        // Integer.parseInt throws NumberFormatException if the first entry is not a whole number,
        // and get(0) needs a non-empty list.
        int time_count = timeType == TimeType.MONTH ? Integer.parseInt(chartData.month.get(0)) : Integer.parseInt(chartData.year.get(0));
        ArrayList<Integer> diffCount = timeType == TimeType.MONTH ? chartData.diffMonthCount : chartData.diffYearCount;
        int count_diff = 0;
        int i = 0;
        for (int count : diffCount) {
            x = vertexPrice.topLeftX + ((float) count_diff / (float) chartData.count) * width;
            if (i != 0) {
                // 與前一個時間文字重疊則略過
                if (x - timeWidth / 2 < (need_skip_count != 0 ? 0 : timeWidth / 2) + temp_y) {
                    need_skip_count = 0;
                    // A skipped period still advances the running index and label number, but not
                    // temp_y, so the next check still measures from the last kept boundary.
                    count_diff += count;
                    time_count++;
                    if (timeType == TimeType.MONTH && time_count > 12) {
                        time_count -= 12;
                    }
                    i++;
                    continue;
                } else {
                    need_skip_count = 0;
                }
            }
            // No separator is drawn at the first boundary because it lies on the frame's left
            // edge.
            if (i != 0) {
                canvas.drawLine(x, fakeTop, x, fakeBottom, paint);
            }

            if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {
                canvas.drawLine(x, vertexVolume.topLeftY, x, vertexVolume.bottomLeftY, paint);

                if (i != 0) {
                    // Later labels are drawn only if their right half still fits within the view
                    // width; timeWidth / 2 is integer division.
                    if (x + Float.parseFloat(String.valueOf(timeWidth / 2)) <= this.width) {
                        canvas.drawText(String.valueOf(time_count), x, vertexVolume.bottomLeftY + timeHeight + timeDistance, textPaint);
                    }
                } else {
                    // The first label is drawn only when the first period's span, less temp_width,
                    // is wider than the label: 10 of 250 points over 500 pixels give 20, and 20 -
                    // 7 = 13 < 14, so it is skipped and need_skip_count is set.
                    if (timeWidth < ((float) (count_diff + count) / (float) chartData.count) * width - temp_width) {
                        canvas.drawText(String.valueOf(time_count), x, vertexVolume.bottomLeftY + timeHeight + timeDistance, textPaint);
                    } else {
                        need_skip_count = 1;
                    }
                }
            } else { //沒有量的情況
                if (i != 0) {
                    if (x + Float.parseFloat(String.valueOf(timeWidth / 2)) <= this.width) {
                        canvas.drawText(String.valueOf(time_count), x, fakeBottom + timeHeight + timeDistance, textPaint);
                    }
                } else {
                    if (timeWidth < ((float) (count_diff + count) / (float) chartData.count) * width - temp_width) {
                        canvas.drawText(String.valueOf(time_count), x, fakeBottom + timeHeight + timeDistance, textPaint);
                    } else {
                        need_skip_count = 1;
                    }

                }
            }
            count_diff += count;
            time_count++;
            // Month numbers wrap from 12 back to 1; year numbers keep counting.
            if (timeType == TimeType.MONTH && time_count > 12) {
                time_count -= 12;
            }
            // Records the x of this boundary for the overlap check on the next one.
            temp_y = x;
            i++;
        }
    }

    /**
     * Draws the volume panel's midline plus two volume labels in the left column; onDraw calls it
     * only for VOLUME_OUT with a non-zero maxVolume.
     */
    private void drawVolumeHorizontalLine(Canvas canvas) {
        paint.reset();

        // Half the panel height, so the single horizontal line sits in the middle of the panel.
        float line = (vertexVolume.bottomLeftY - vertexVolume.topLeftY) / 2f; //平行線的間距

        textPaint.setColor(0xFFF9F9F8);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize);

        paint.setColor(frameColor);

        long volume = 0;
        if (chartData.maxVolume > 0) {
            // Integer division: maxVolume 1000 gives 250 and the midline label reads 1000 - 250 =
            // 750; a maxVolume under 4 gives 0, so the midline label is skipped.
            volume = chartData.maxVolume / 4;
            // The max label sits in the left column at the top of the panel, right-aligned toward
            // topLeftX - distance.
            DrawTextUtility.drawSimpleText(getContext()
                    , vertexVolume.topLeftX - distance - priceWidth
                    , vertexVolume.topLeftY
                    , vertexVolume.topLeftX - distance
                    , vertexVolume.topLeftY + priceHeight
                    , canvas, textSize, textPaint
                    , FinanceFormat.formatVolume(getContext(), stk.marketType, String.valueOf(chartData.maxVolume))
                    , 5);
        }

        float y_line = vertexVolume.topLeftY + line;
        canvas.drawLine(vertexVolume.topLeftX, y_line, vertexVolume.topRightX, y_line, paint);

        if (volume != 0) {
            DrawTextUtility.drawSimpleText(getContext()
                    , vertexVolume.topLeftX - distance - priceWidth
                    , y_line - priceHeight / 2
                    , vertexVolume.topLeftX - distance
                    , y_line + priceHeight / 2
                    , canvas, textSize, textPaint
                    , FinanceFormat.formatVolume(getContext(), stk.marketType, String.valueOf(chartData.maxVolume - volume))
                    , 5);
        }
    }

    /**
     * Draws one vertical bar per volume entry, rising from startY to a height proportional to
     * volume / maxVolume.
     */
    private void drawVolumeVertex(Canvas canvas) {
        paint.reset();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float height = 0;
        float startY = 0;
        float width = vertexPrice.topRightX - vertexPrice.topLeftX;

        if (volumeType == VolumeType.VOLUME_IN) {
            // VOLUME_IN bars rise from the outer frame bottom to at most half the inner price
            // height: 156 / 2 = 78 pixels in the example.
            height = (vertexPrice.bottomLeftY - vertexPrice.topLeftY) / 2f;
            startY = fakeBottom;
            paint.setColor(0xFF094F65);
        } else {
            // VOLUME_OUT bars use the full panel height, rising from the panel's bottom edge.
            height = vertexVolume.bottomLeftY - vertexVolume.topLeftY;
            startY = vertexVolume.bottomLeftY;
            paint.setColor(0xFF00B3EE);
        }


        int qty = 0;

        for (long volume : chartData.volume) {
            // Bars use the same x mapping as the close line, so each bar lines up with its price
            // point.
            float x = vertexPrice.topLeftX + ((float) qty / (float) chartData.count) * width;
            // The ratio is computed in double: volume 500, maxVolume 1000 and height 90 put the
            // bar top 45 pixels above startY.
            float y = startY - (float) ((double) (float) volume / chartData.maxVolume) * height;
            canvas.drawLine(x, startY, x, y, paint);
            qty++;
        }
    }

    /**
     * Sets the default 5-pixel gaps, volume unit 1, VOLUME_IN and MONTH, and creates the shared
     * paints, path, vertex holders and gesture detector.
     */
    private void init() {
        paint = new Paint();
        textPaint = new Paint();

        bounds = new Rect();
        fractionRect = new FractionRect();
        path = new Path();
        distancePrice = 5;
        timeDistance = 5;
        distance = 5;

        vertexPrice = new Vertex();
        vertexVolume = new Vertex();

        volumeUnit = 1;
        volumeType = VolumeType.VOLUME_IN;
        timeType = DiagramChart.TimeType.MONTH;

        mGesture = new GestureDetector(getContext(), new CustomGesture());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(null);

        // Fraction mode is evaluated again on every draw, while the fraction label sizes come from
        // calculateValue, which runs once per data set.
        isFraction = CommonUtility.isShowFraction(getContext(), stk);

        width = getWidth();
        height = getHeight();

        // Without data only mEmptyText is drawn, centered; measurements and frame geometry are
        // left untouched.
        if (chartData == null) { // 沒有資料
            textPaint.reset();
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(mEmptyTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);

            canvas.drawText(mEmptyText, width / 2, height / 2, textPaint);

            return;
        }

        // Label sizes are measured once after each setChartData and reused on later redraws.
        if (!hasCalculateValue) {
            hasCalculateValue = true;
            calculateValue();
        }

        // drawFrameLine must run first because every later step reads the corners,
        // fakeTop/fakeBottom and gradient it sets.
        drawFrameLine(canvas);
        drawPriceLine(canvas);

        // Same condition that drawFrameLine uses to choose the two-panel layout, so vertexVolume
        // holds current values here.
        if (volumeType == VolumeType.VOLUME_OUT && chartData.maxVolume != 0) {
            drawVolumeHorizontalLine(canvas);
        }

        drawTimeLine(canvas);

        // Bars are drawn for either volume type whenever the list has entries, and before the
        // close line so the line stays on top.
        if (chartData.volume != null && !chartData.volume.isEmpty()) {
            drawVolumeVertex(canvas);
        }

        drawPriceVertex(canvas);

        //是否顯示報價種類文字
        if (isShowPeriod && mPeriodText != null) {
            textPaint.reset();
            textPaint.setColor(Color.WHITE);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            //计算报价种类文字宽高
            textPaint.getTextBounds(mPeriodText, 0, mPeriodText.length(), bounds);
            //绘制报价种类文字
            canvas.drawText(
                    mPeriodText,
                    vertexPrice.topLeftX + 5,
                    fakeTop + bounds.height() + 5, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector; CustomGesture.onDown returns true so the detector
        // keeps receiving the gesture and can recognize a double tap.
        return mGesture.onTouchEvent(event);
    }

    /**
     * Parses the high and low texts, derives the midpoint, rounds all three to tempScale and
     * redraws. tempScale comes from setItem, so the item should be set first.
     */
    public void setChartData(Chart2Data chartData) {
        hasCalculateValue = false;

        this.chartData = chartData;

        if (chartData == null) {
            hi = null;
            low = null;
            midPrice = null;
        } else {
            int hi_scale = 0;
            // new BigDecimal throws NumberFormatException when the text is not a valid number.
            hi = this.chartData.maxPriceText == null ? null : new BigDecimal(this.chartData.maxPriceText);
            if (hi != null && hi.scale() > 0) {
                hi_scale = hi.scale();
            }
            low = this.chartData.minPriceText == null ? null : new BigDecimal(this.chartData.minPriceText);
            if (low != null) {
                if (low.scale() > hi_scale) {
                    low.scale();
                }
            }
            // midPrice is the midpoint of chartData.maxPrice and
            // chartData.minPrice, not the item's previous close. Going through String.valueOf
            // keeps the short decimal form of the double. For example, max 105.5 and min 100.0
            // give 102.75.
            this.midPrice = new BigDecimal(String.valueOf((this.chartData.maxPrice + this.chartData.minPrice) / 2.0));
            // ROUND_DOWN truncates toward zero: 102.759 becomes 102.75 at scale 2 and 102 at scale
            // 0.
            this.midPrice = this.midPrice.setScale(tempScale, BigDecimal.ROUND_DOWN);
            if (hi != null) {
                hi = hi.setScale(tempScale, BigDecimal.ROUND_DOWN);
            }
            if (low != null) {
                low = low.setScale(tempScale, BigDecimal.ROUND_DOWN);
            }
        }
        invalidate();
    }

    public void setEmptyText(String emptyText) {
        this.mEmptyText = emptyText;
    }

    public void setEmptyTextSize(float textSize) {
        this.mEmptyTextSize = textSize;
    }

    /**
     * Takes tempScale from the decimal places of the formatted yClose (a formatted "23.45" gives
     * 2) and picks the percentage reference price. Any parse failure leaves 0 or zero, and a zero
     * range hides the percentage labels. It does not redraw or clear the measured flag.
     */
    public void setItem(STKItem stk) {
        this.stk = stk;
        tempScale = 0;
        if (stk != null) {
            try {
                String tempP = FinanceFormat.formatPrice(stk.marketType, stk.yClose);
                tempScale = new BigDecimal(tempP).scale();
            } catch (Exception e) {
                tempScale = 0;
            }
            try {
                // A non-numeric deal throws inside this try, so range falls back to zero rather
                // than to yClose.
                String dealOrYClose = stk.deal == null ? stk.yClose : (new BigDecimal(stk.deal).compareTo(zero) == 0 ? stk.yClose : stk.deal);
                range = new BigDecimal(dealOrYClose);
            } catch (Exception e) {
                range = zero;
            }

        } else {
            range = zero;
        }
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setLineWidth(float width) {
        textThickness = width;
    }

    public void setOnDoubleClick(OnDoubleClick onDoubleClick) {
        this.onDoubleClick = onDoubleClick;
    }

    /**
     * Text drawn at the top-left of the price frame when setShowPeriod(true) is also set.
     */
    public void setRangeText(String periodText) {
        this.mPeriodText = periodText;
        this.invalidate();
    }

    public void setShowPeriod(boolean showPeriod) {
        isShowPeriod = showPeriod;
        this.invalidate();
    }

    /**
     * Changes the frame's right edge on the next draw; no redraw is requested here.
     */
    public void setShowRange(boolean show) {
        this.isShowRange = show;
    }

    /**
     * Redraws only on a real change, but label sizes measured by calculateValue stay as they are
     * until the next setChartData.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    /**
     * Null or an unchanged type is ignored so no needless redraw is requested.
     */
    public void setTimeType(TimeType timeType) {
        if (timeType == null) {
            return;
        }
        if (this.timeType == timeType) {
            return;
        }

        this.timeType = timeType;
        invalidate();
    }

    public void setVolumeType(VolumeType volumeType) {
        if (volumeType == null) {
            return;
        }
        if (this.volumeType == volumeType) {
            return;
        }

        this.volumeType = volumeType;

        // With no data or a zero maxVolume both types give the same layout, so no redraw is
        // needed.
        if (this.chartData != null && this.chartData.maxVolume != 0) {
            invalidate();
        }
    }

    /**
     * Zero and negative units are ignored, leaving the previous value.
     */
    public void setVolumeUnit(long unit) {
        if (unit > 0) {
            this.volumeUnit = unit;
        }
    }

    public void setVolumeUnitText(String unit) {
        this.volumeUnitText = unit;
    }

    /**
     * Corner coordinates of one frame rectangle; drawFrameLine sets the two top corners to one y
     * and the two bottom corners to another.
     */
    class Vertex {
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
    }


    /**
     * Detector listener whose onDoubleTap forwards to onDoubleClick; each handler returns true to
     * mark the event as consumed.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (onDoubleClick != null) {
                onDoubleClick.onClick();
            }

            return true;
        }
    }

}
