/*
 * Draws a small intraday price chart: a framed plot area, an hour grid with time labels, a center
 * line at the reference price, and the close series as a line that changes color where it crosses
 * that center. setItem parses the stock's prices into BigDecimal fields. setSmallNCData stores the
 * minute series, runs calculateValue to derive the center, top and bottom prices, and requests a
 * redraw, so setItem has to come first. onDraw reads the view size and then calls drawFrameLine,
 * drawTimeLine and drawPriceVertex in that order, because each reads layout fields the previous
 * one wrote (vertexPrice, fakeTop, fakeBottom, pixel). With no stock or no data points it draws
 * the placeholder from drawEmpty instead.
 */
package com.drateto.appwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.appwidget.WidgetSTKData;
import com.drateto.appwidget.object.SmallNCData;
import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.appwidget.utility.MarketTypeUtility;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All layout results live in fields rather than being returned, so the draw helpers only work when
 * called in the order onDraw uses within one frame.
 */
public class WidgetChartView
extends View {
    /**
     * Corners of the inner price area. drawFrameLine refills them each frame, inset vertically
     * from the frame by a fifteenth of its height. maxPrice maps to the top edge and minPrice to
     * the bottom edge.
     */
    class Vertex {
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;

        Vertex() {
        }
    }

    /**
     * Selects the scaling branch in calculateValue. PRICE_HIGH_LOW spreads the day's high and low
     * symmetrically around the previous close, and PRICE_UP_DOWN uses the up and down limit prices
     * when the market has them. init selects PRICE_HIGH_LOW.
     */
    public static enum PriceType {
        PRICE_HIGH_LOW,
        PRICE_UP_DOWN;
        

        private PriceType() {
        }
    }

    /**
     * Every Log call in this view is guarded by this flag.
     */
    public static boolean DEBUG = false;
    public static String TAG = "WidgetChartView";
    /**
     * Series being drawn. onDraw reads range, minute, rangeCount and totalMinute for the time
     * axis, and idx with close as parallel lists of point minute and price. If it is null or its
     * idx list is empty, onDraw draws the placeholder chart.
     */
    private SmallNCData SmallNCData;
    private Rect bounds;
    private int centerLineColor;
    /**
     * Price drawn at the vertical middle. It is the previous close, or the open when the
     * open-centered fallback applies.
     */
    private BigDecimal centerPrice;
    /**
     * Float copies of the BigDecimal prices, refreshed at the end of calculateValue and compared
     * against each close in drawPriceVertex.
     */
    private float centerPriceF;
    private BigDecimal deal;
    private BigDecimal down;
    /**
     * Top and bottom of the framed area, written by drawFrameLine. Plotted y values are clamped to
     * these rather than to the inset price edges.
     */
    private float fakeBottom;
    private float fakeTop;
    private int height;
    private BigDecimal hi;
    private BigDecimal low;
    private float mDiffPixel;
    /**
     * Set to true only when calculateValue scales by a nonzero up limit. Every fallback path sets
     * it to false.
     */
    private boolean mIsRealUpDown;
    private BigDecimal maxPrice;
    private float maxPriceF;
    private BigDecimal minPrice;
    private float minPriceF;
    private BigDecimal open;
    private Paint paint;
    private Path path;
    /**
     * Horizontal pixels per minute. drawTimeLine or drawEmpty writes it, and drawPriceVertex
     * multiplies minute offsets by it, so the time axis must be laid out before the price path.
     */
    private float pixel;
    private PriceType priceType;
    private WidgetSTKData stk;
    private Paint textPaint;
    /**
     * Base value passed to StockAppInfo.getRatioWidth to get the label text size.
     */
    private int textSize = 6;
    private int timeHeight;
    /**
     * padding is the top inset of the frame, and half of it is the gap under the time labels.
     * morePadding insets the frame left and right. timePadding separates the frame bottom from the
     * labels.
     */
    private float padding = 8.0f;
    private float morePadding = 12.0f;
    private float timePadding = 10.0f;
    private int timeTextColor;
    /**
     * Multiplier for stroke widths: three times for the price line, twice for the session divider.
     */
    private float textThickness = 1.0f;
    private int timeWidth;
    private BigDecimal up;
    private Vertex vertexPrice;
    private int width;
    private BigDecimal yClose;
    /**
     * Packed ARGB color ints handed straight to Paint.setColor. GreenLine is not final because
     * setItem replaces it according to the stock's theme.
     */
    private final int frameColor = -375148878;
    private final int borderColor = -12169905;
    private final int timelineColor = -864584063;
    private int bgColor = -16513787;
    private int GreenLine = -16715776;
    private final int RedLine = -1048576;
    private final int YellowLine = -987136;
    /**
     * Shared BigDecimal constants. dot (one tenth) widens a flat high/low range, and two doubles a
     * price for the default top of range.
     */
    private BigDecimal zero = BigDecimal.valueOf(0);
    private BigDecimal one = BigDecimal.valueOf(1);
    private BigDecimal two = BigDecimal.valueOf(2);
    private BigDecimal dot = BigDecimal.valueOf(0.1d);
    private BigDecimal hundred = BigDecimal.valueOf(100);

    /**
     * Every constructor ends in init, so the paints, path and vertex exist before any setter or
     * draw call uses them.
     */
    public WidgetChartView(Context context) {
        super(context);
        this.init();
    }

    public WidgetChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    public WidgetChartView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.init();
    }

    /**
     * Derives centerPrice, maxPrice and minPrice from the fields setItem parsed, picking one of
     * several scaling rules. It then caches float copies and measures a two-digit label. It
     * returns early without a stock, leaving the previous values in place.
     */
    private void calculateValue() {
        if (this.stk == null) {
            return;
        }
        // Starts true and is cleared when MarketTypeUtility reports no limit prices for this
        // stock.
        this.mIsRealUpDown = true;
        if (!MarketTypeUtility.hasUpAndDownPrice(this.stk)) {
            this.mIsRealUpDown = false;
        }
        // Explicit high/low mode and a market without limit prices both take the high/low path.
        if (this.priceType == PriceType.PRICE_HIGH_LOW || !this.mIsRealUpDown) {
            this.mIsRealUpDown = false;
            // This fallback scales from zero to twice the open, with the open at the center.
            // Without an open the range is flat at zero.
            if (this.yClose == null) {
                this.centerPrice = this.open == null ? this.zero : this.open;
                this.maxPrice = this.centerPrice.multiply(this.two);
                this.minPrice = this.zero;
            } else if (this.hi != null && this.low != null) {
                this.maxPrice = this.hi.subtract(this.yClose);
                this.minPrice = this.yClose.subtract(this.low);
                if (this.maxPrice.compareTo(this.minPrice) > 0) {
                    this.minPrice = this.yClose.subtract(this.maxPrice);
                    this.maxPrice = this.hi;
                } else if (this.maxPrice.compareTo(this.minPrice) < 0) {
                    this.maxPrice = this.yClose.add(this.minPrice);
                    this.minPrice = this.low;
                } else {
                    // widen a flat range by a tenth of the previous close
                    if (this.maxPrice.compareTo(this.zero) == 0) {
                        this.maxPrice = this.hi.add(this.yClose.multiply(this.dot));
                    } else {
                        this.maxPrice = this.hi;
                    }
                    if (this.minPrice.compareTo(this.zero) == 0) {
                        this.minPrice = this.low.subtract(this.yClose.multiply(this.dot));
                    } else {
                        this.minPrice = this.low;
                    }
                }
                this.centerPrice = this.yClose;
            } else if (this.open == null) {
                this.maxPrice = this.zero;
                this.minPrice = this.zero;
                this.centerPrice = this.yClose;
            } else {
                this.maxPrice = this.open.multiply(this.two);
                this.minPrice = this.zero;
                this.centerPrice = this.open;
            }
        } else {
            // Limit-price path: the previous close is the center. When it is absent, the open is
            // centered, as in the fallback above.
            this.centerPrice = this.yClose;
            if (this.centerPrice == null) {
                this.maxPrice = this.open.multiply(this.two);
                this.minPrice = this.zero;
                this.centerPrice = this.open;
            }
            // A nonzero up limit sets the range directly. Otherwise the symmetric high/low spread
            // below applies, but without widening a flat range.
            if (this.up != null && this.up.floatValue() != 0.0f) {
                this.mIsRealUpDown = true;
                this.maxPrice = this.up;
                this.minPrice = this.down;
            } else {
                this.mIsRealUpDown = false;
                if (DEBUG) {
                    Log.d(TAG, "hi==" + this.hi + "==yClose==" + this.yClose + "==low==" + this.low);
                }
                if (this.hi != null && this.low != null) {
                    this.maxPrice = this.hi.subtract(this.yClose);
                    this.minPrice = this.yClose.subtract(this.low);
                    if (this.maxPrice.compareTo(this.minPrice) > 0) {
                        this.minPrice = this.yClose.subtract(this.maxPrice);
                        this.maxPrice = this.hi;
                    } else if (this.maxPrice.compareTo(this.minPrice) < 0) {
                        this.maxPrice = this.yClose.add(this.minPrice);
                        this.minPrice = this.low;
                    } else {
                        this.maxPrice = this.hi;
                        this.minPrice = this.low;
                    }
                } else {
                    // Without a high or low, max and min both equal the previous close, so
                    // priceRange in drawPriceVertex is zero and every point sits on the center
                    // line.
                    this.minPrice = this.maxPrice = this.yClose;
                }
            }
            // Raising the scale only adds trailing zeros, so it never rounds and the numeric value
            // is unchanged.
            if (this.maxPrice.scale() > this.centerPrice.scale()) {
                this.centerPrice = this.centerPrice.setScale(this.maxPrice.scale());
            }
        }
        this.centerPriceF = this.centerPrice.floatValue();
        this.maxPriceF = this.maxPrice.floatValue();
        this.minPriceF = this.minPrice.floatValue();
        if (DEBUG) {
            Log.i(TAG, "IsRealUpDown:" + this.mIsRealUpDown);
            Log.i(TAG, "MaxPrice:" + this.maxPrice + " = CenterPrice:" + this.centerPrice + " = MinPrice:" + this.minPrice);
        }
        // Measures "00" so timeWidth and timeHeight describe a two-digit hour label. drawFrameLine
        // reserves timeHeight below the frame.
        this.textPaint.getTextBounds("00", 0, 2, this.bounds);
        this.timeWidth = this.bounds.width();
        this.timeHeight = this.bounds.height();
    }

    /**
     * Placeholder chart for a missing stock or an empty series: the frame, the center line, and
     * either the series' own time grid or a fixed hourly grid.
     */
    private void drawEmpty(Canvas canvas) {
        // Measured before drawFrameLine because fakeBottom depends on timeHeight. This also
        // replaces the timeWidth that onDraw set.
        this.textPaint.getTextBounds("00", 0, 2, this.bounds);
        this.timeWidth = this.bounds.width();
        this.timeHeight = this.bounds.height();
        this.drawFrameLine(canvas);
        // Same center as onDraw uses: halfway between the inset top and bottom of the price area.
        float centerY = (this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2.0f;
        this.textPaint.setColor(Color.WHITE);
        this.paint.reset();
        this.paint.setColor(this.centerLineColor);
        canvas.drawLine(this.vertexPrice.topLeftX, centerY, this.vertexPrice.topRightX, centerY, this.paint);
        Paint paint = new Paint();
        paint.setColor(this.timelineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        // Any trading ranges at all let drawTimeLine lay out the real sessions, even though there
        // are no points to plot.
        if (this.SmallNCData != null && 0 != this.SmallNCData.rangeCount) {
            this.drawTimeLine(canvas);
        } else {
            // default 09:00 - 13:30 session
            this.textPaint.setColor(this.timeTextColor);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("09", this.vertexPrice.bottomLeftX, this.fakeBottom + this.timeHeight + this.padding / 2.0f, this.textPaint);
            // 270 is the number of minutes from 09:00 to 13:30. A 540-pixel-wide area therefore
            // gives 2 pixels per minute, and the 10 line sits (10 - 9) * 60 * 2 = 120 pixels right
            // of the left edge.
            this.pixel = (this.vertexPrice.bottomRightX - this.vertexPrice.bottomLeftX) / 270.0f;
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            this.textPaint.setColor(this.timeTextColor);
            int hour = 10;
            // Draws the lines and labels for 10 through 13. The 09 label at the left edge gets no
            // line of its own, because the border already marks that edge.
            for (int i = 0; i < 4; ++i) {
                float lineX = this.vertexPrice.bottomLeftX + (hour - 9) * 60 * this.pixel;
                canvas.drawLine(lineX, this.fakeBottom, lineX, this.fakeTop, paint);
                canvas.drawText(String.format("%02d", Integer.valueOf(hour)), lineX, this.fakeBottom + this.timeHeight + this.padding / 2.0f, this.textPaint);
                hour++;
            }
        }
    }

    /**
     * Lays out the chart from the view size and timeHeight, writes fakeTop, fakeBottom and
     * vertexPrice, fills the background and strokes the border. For example, height 200 with
     * timeHeight 10 gives fakeTop 8 and fakeBottom 180. The 172-pixel span is inset by about 11.47
     * pixels, putting the price area from about 19.47 to 168.53.
     */
    private void drawFrameLine(Canvas canvas) {
        this.fakeTop = this.padding;
        this.fakeBottom = this.height - this.timeHeight - this.timePadding;
        this.vertexPrice.topLeftX = this.morePadding;
        // The inset leaves margin inside the frame, so closes beyond maxPrice or minPrice still
        // show up to the frame edge, where they are clamped.
        this.vertexPrice.topLeftY = (this.fakeBottom - this.fakeTop) / 15.0f + this.fakeTop;
        this.vertexPrice.topRightX = (float)this.width - this.morePadding;
        this.vertexPrice.topRightY = this.vertexPrice.topLeftY;
        this.vertexPrice.bottomLeftX = this.morePadding;
        this.vertexPrice.bottomLeftY = this.fakeBottom - (this.fakeBottom - this.fakeTop) / 15.0f;
        this.vertexPrice.bottomRightX = this.vertexPrice.topRightX;
        this.vertexPrice.bottomRightY = this.vertexPrice.bottomLeftY;
        this.paint.reset();
        this.paint.setColor(this.bgColor);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(this.vertexPrice.bottomLeftX, this.fakeTop, this.vertexPrice.bottomRightX, this.fakeBottom, this.paint);
        this.paint.setColor(this.borderColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2.0f);
        // The border path follows the frame edges, not the inset price edges.
        this.path.reset();
        this.path.moveTo(this.vertexPrice.topLeftX, this.fakeTop);
        this.path.lineTo(this.vertexPrice.topRightX, this.fakeTop);
        this.path.lineTo(this.vertexPrice.bottomRightX, this.fakeBottom);
        this.path.lineTo(this.vertexPrice.bottomLeftX, this.fakeBottom);
        this.path.close();
        canvas.drawPath(this.path, this.paint);
    }

    /**
     * Draws the close series one trading range at a time. A point's x is its minute index minus
     * rangeOffset, times pixel, plus startX (the left edge of the range). Its y is scaled linearly
     * on each side of centerY: upRange above and downRange below, so maxPrice lands on the inset
     * top and minPrice on the inset bottom. Whenever the line crosses the center, the current path
     * is stroked and a new one starts in the other color.
     */
    private void drawPriceVertex(Canvas canvas) {
        if (DEBUG) {
            Log.i(TAG, "--------------------StartDrawPriceVertex--------------------");
        }
        float priceHeight = this.vertexPrice.bottomLeftY - this.vertexPrice.topLeftY;
        float halfHeight = priceHeight / 2.0f;
        float centerY = this.vertexPrice.topLeftY + halfHeight;
        float priceRange = this.maxPrice.subtract(this.minPrice).floatValue();
        this.path.reset();
        this.paint.reset();
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(3.0f * this.textThickness);
        float highestDiff = 0;
        float lowestDiff = 0;
        for (int i = 0; i < this.SmallNCData.close.size(); ++i) {
            float diff = this.SmallNCData.close.get(i).floatValue() - this.centerPriceF;
            if (diff > 0.0f) {
                if (highestDiff < diff) {
                    highestDiff = diff;
                }
            } else if (diff < 0.0f && lowestDiff > diff) {
                lowestDiff = diff;
            }
        }
        if (priceHeight > 0.0f && priceHeight != this.mDiffPixel) {
            this.mDiffPixel = priceHeight;
        }
        // Left x of the current range. After each range it advances by that range's minute count
        // times pixel.
        float startX = this.vertexPrice.bottomLeftX;
        float upRange = this.maxPrice.subtract(this.centerPrice).floatValue();
        float downRange = this.centerPrice.subtract(this.minPrice).floatValue();
        // Last plotted y, starting at the center. It decides the color whenever a point lies
        // exactly on the center price.
        float lastY = centerY;
        // endIndex is the last minute index belonging to the current range (inclusive),
        // rangeOffset is the index at which the current range begins, and rangeStart is the bound
        // below which points are skipped.
        int endIndex = 0;
        int dataIndex = 0;
        int rangeOffset = 0;
        int rangeStart = 0;
        float fillStartX = 0;
        // range and minute are indexed together, one entry per trading range.
        for (int rangeIndex = 0; rangeIndex < this.SmallNCData.range.size(); ++rangeIndex) {
            if (rangeIndex != 0) {
                rangeStart = endIndex;
            }
            endIndex += this.SmallNCData.minute.get(rangeIndex).intValue();
            this.path.reset();
            boolean firstPoint = true;
            // Consumes points in order while their minute index stays within this range. idx must
            // therefore ascend, or later ranges would miss their points.
            while (dataIndex < this.SmallNCData.idx.size() && this.SmallNCData.idx.get(dataIndex).intValue() <= endIndex) {
                this.SmallNCData.idx.get(dataIndex).intValue();
                float close = this.SmallNCData.close.get(dataIndex).floatValue();
                // Points whose index falls inside the break before this range are skipped.
                if (this.SmallNCData.idx.get(dataIndex).intValue() < rangeStart) {
                    ++dataIndex;
                    continue;
                }
                float y;
                // A zero range puts every point on the center line. Otherwise, with center 100,
                // max 104 and a half height of 80 pixels, a close of 102 sits 40 pixels above
                // centerY.
                if (priceRange == 0.0f) {
                    y = centerY;
                } else if (close == this.centerPriceF) {
                    y = centerY;
                } else if (close > this.centerPriceF) {
                    y = centerY - (close - this.centerPriceF) / upRange * halfHeight;
                } else {
                    y = (this.centerPriceF - close) / downRange * halfHeight + centerY;
                }
                // Clamps to the frame, so a close outside min or max is drawn at the frame edge.
                if (y < this.fakeTop) {
                    y = this.fakeTop;
                } else if (y > this.fakeBottom) {
                    y = this.fakeBottom;
                }
                // The first point of a range opens the path and chooses its starting color.
                if (firstPoint) {
                    fillStartX = this.pixel * (this.SmallNCData.idx.get(dataIndex).intValue() - rangeOffset) + startX;
                    // A first point exactly on the range's opening minute starts the path there
                    // with no connector.
                    if (this.SmallNCData.idx.get(dataIndex).intValue() == rangeOffset) {
                        this.path.moveTo(fillStartX, y);
                    } else {
                        // connect from the last point of the previous range
                        this.path.moveTo(startX, lastY);
                        this.path.lineTo(fillStartX, y);
                        fillStartX = startX;
                    }
                    // Above the center uses RedLine and below uses GreenLine. A point exactly on
                    // the center takes the side lastY was on, and YellowLine only when that was
                    // centered as well.
                    if (close > this.centerPriceF) {
                        this.paint.setColor(this.RedLine);
                    } else if (close < this.centerPriceF) {
                        this.paint.setColor(this.GreenLine);
                    } else if (lastY < centerY) {
                        this.paint.setColor(this.RedLine);
                    } else if (lastY > centerY) {
                        this.paint.setColor(this.GreenLine);
                    } else {
                        this.paint.setColor(this.YellowLine);
                    }
                    firstPoint = false;
                }
                // When another point of the same range follows, the segment to it is checked for a
                // center crossing. Otherwise the final branch closes out the range.
                int nextIndex = dataIndex + 1;
                if (dataIndex != this.SmallNCData.idx.size() - 1 && this.SmallNCData.idx.get(nextIndex).intValue() <= endIndex) {
                    float nextClose = this.SmallNCData.close.get(nextIndex).floatValue();
                    float x = (this.SmallNCData.idx.get(dataIndex).intValue() - rangeOffset) * this.pixel + startX;
                    if (close > this.centerPriceF) {
                        if (nextClose < this.centerPriceF) {
                            // the line crosses the center line downwards
                            this.path.lineTo(x, y);
                            float nextY;
                            if (priceRange == 0.0f) {
                                nextY = this.centerPriceF;
                            } else {
                                float belowRange = this.centerPrice.subtract(this.minPrice).floatValue();
                                nextY = centerY + (this.centerPriceF - nextClose) / belowRange * halfHeight;
                            }
                            float stepWidth = (this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel;
                            float yOffset = y - centerY;
                            // Finds where the segment meets the center by similar triangles. For
                            // example, x 100, a step of 4 pixels, y 10 pixels above centerY and
                            // the next point 30 pixels below give crossX = 100 + 4 * 10 / 40 =
                            // 101.
                            float crossX = x + stepWidth * Math.abs(yOffset) / (Math.abs(yOffset) + Math.abs(nextY - centerY));
                            this.path.lineTo(crossX, centerY);
                            this.paint.setStyle(Paint.Style.STROKE);
                            // The part above the center is stroked in the current color. The path
                            // then restarts at the crossing in GreenLine for the part below.
                            canvas.drawPath(this.path, this.paint);
                            this.path.lineTo(fillStartX, centerY);
                            this.path.close();
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.path.reset();
                            this.path.moveTo(crossX, centerY);
                            this.paint.setColor(this.GreenLine);
                            fillStartX = crossX;
                        } else if (nextClose == this.centerPriceF) {
                            this.path.lineTo(x, y);
                            float nextX = x + (this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel;
                            this.path.lineTo(nextX, centerY);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setColor(this.RedLine);
                            canvas.drawPath(this.path, this.paint);
                            this.paint.setColor(this.YellowLine);
                        } else {
                            // An ordinary segment that stays above the center: the path extends,
                            // and it is stroked later at a crossing or at the range end.
                            this.path.lineTo(x, y);
                            this.paint.setColor(this.RedLine);
                        }
                        lastY = y;
                    } else if (close < this.centerPriceF) {
                        // Mirror of the downward case: the part below the center is stroked, and a
                        // RedLine path starts at the crossing.
                        if (nextClose > this.centerPriceF) {
                            // the line crosses the center line upwards
                            this.path.lineTo(x, y);
                            float nextY;
                            if (priceRange == 0.0f) {
                                nextY = this.centerPriceF;
                            } else {
                                float aboveRange = this.maxPrice.subtract(this.centerPrice).floatValue();
                                nextY = centerY - (nextClose - this.centerPriceF) / aboveRange * halfHeight;
                            }
                            float stepWidth = (this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel;
                            float yOffset = y - centerY;
                            float crossX = x + stepWidth * Math.abs(yOffset) / (Math.abs(yOffset) + Math.abs(nextY - centerY));
                            this.path.lineTo(crossX, centerY);
                            this.paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(this.path, this.paint);
                            this.path.lineTo(fillStartX, centerY);
                            this.path.close();
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.path.reset();
                            this.path.moveTo(crossX, centerY);
                            this.paint.setColor(this.RedLine);
                            fillStartX = crossX;
                        } else if (nextClose == this.centerPriceF) {
                            this.path.lineTo(x, y);
                            float nextX = x + (this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel;
                            this.path.lineTo(nextX, centerY);
                            this.paint.setStyle(Paint.Style.STROKE);
                            this.paint.setColor(this.GreenLine);
                            canvas.drawPath(this.path, this.paint);
                            this.paint.setColor(this.YellowLine);
                        } else {
                            this.path.lineTo(x, y);
                            this.paint.setColor(this.GreenLine);
                        }
                        lastY = y;
                    } else {
                        // A point on the center starts a fresh path at (x, centerY), colored by
                        // where the next point goes. If the previous point of the range was off
                        // center, the segment that reached the center was already stroked by the
                        // equal-to-center case, so it is only closed here. If the previous point
                        // was centered, the pending path is stroked first.
                        if (nextClose > this.centerPriceF) {
                            this.paint.setStyle(Paint.Style.STROKE);
                            if (lastY > centerY) {
                                this.path.lineTo(fillStartX, centerY);
                                this.path.close();
                                fillStartX = x;
                            } else if (lastY < centerY) {
                                this.path.lineTo(fillStartX, centerY);
                                this.path.close();
                                fillStartX = x;
                            } else {
                                canvas.drawPath(this.path, this.paint);
                            }
                            this.path.reset();
                            this.path.moveTo(x, centerY);
                            this.paint.setColor(this.RedLine);
                        } else if (nextClose < this.centerPriceF) {
                            this.paint.setStyle(Paint.Style.STROKE);
                            if (lastY > centerY) {
                                this.path.lineTo(fillStartX, centerY);
                                this.path.close();
                                fillStartX = x;
                            } else if (lastY < centerY) {
                                this.path.lineTo(fillStartX, centerY);
                                this.path.close();
                                fillStartX = x;
                            } else {
                                canvas.drawPath(this.path, this.paint);
                            }
                            this.path.reset();
                            this.path.moveTo(x, centerY);
                            this.paint.setColor(this.GreenLine);
                        } else if (lastY > centerY) {
                            this.path.lineTo(fillStartX, centerY);
                            this.path.close();
                            this.path.reset();
                            this.path.moveTo(x, centerY);
                            this.path.lineTo((this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel + x, centerY);
                            fillStartX = x;
                        } else if (lastY < centerY) {
                            this.path.lineTo(fillStartX, centerY);
                            this.path.close();
                            this.path.reset();
                            this.path.moveTo(x, centerY);
                            this.path.lineTo((this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel + x, centerY);
                            fillStartX = x;
                        } else {
                            this.path.lineTo(x + (this.SmallNCData.idx.get(nextIndex).intValue() - this.SmallNCData.idx.get(dataIndex).intValue()) * this.pixel, centerY);
                            this.paint.setColor(this.YellowLine);
                        }
                        // lastY records the center here so that a later point on the center
                        // inherits no side.
                        lastY = centerY;
                    }
                } else {
                    // last point of this range
                    float x = (this.SmallNCData.idx.get(dataIndex).intValue() - rangeOffset) * this.pixel + startX;
                    this.path.lineTo(x, y);
                    // The color follows the final y, falling back to lastY and then to YellowLine.
                    // In a range with no crossings this is the only stroke of its path.
                    if (y < centerY) {
                        this.paint.setColor(this.RedLine);
                    } else if (y > centerY) {
                        this.paint.setColor(this.GreenLine);
                    } else if (lastY < centerY) {
                        this.paint.setColor(this.RedLine);
                    } else if (lastY > centerY) {
                        this.paint.setColor(this.GreenLine);
                    } else {
                        this.paint.setColor(this.YellowLine);
                    }
                    canvas.drawPath(this.path, this.paint);
                    this.path.lineTo(this.pixel / 2.0f + x, centerY);
                    this.path.lineTo(x, centerY);
                    this.path.lineTo(fillStartX, centerY);
                    this.path.close();
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.path.reset();
                    lastY = y;
                }
                ++dataIndex;
            }
            // The next range starts right where this one ends, so breaks between ranges take no
            // width.
            startX += this.SmallNCData.minute.get(rangeIndex).intValue() * this.pixel;
            if (rangeIndex < this.SmallNCData.rangeCount - 1) {
                // skip the break between this range and the next one
                String thisRange = this.SmallNCData.range.get(rangeIndex);
                // Range strings are read as HHMMHHMM (start then end). For example, 09001130
                // followed by 13001500 gives a gap of (13 - 11) * 60 + 0 - 30 = 90 minutes.
                int nowHour = Integer.parseInt(thisRange.substring(4, 6));
                int nowMinute = Integer.parseInt(thisRange.substring(6, 8));
                String nextRange = this.SmallNCData.range.get(rangeIndex + 1);
                int afterHour = Integer.parseInt(nextRange.substring(0, 2));
                int afterMinute = Integer.parseInt(nextRange.substring(2, 4));
                if (DEBUG) {
                    Log.d(TAG, "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
                    Log.d(TAG, "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
                }
                int gap = (afterHour - nowHour) * 60 + afterMinute - nowMinute;
                if (DEBUG) {
                    Log.d(TAG, "Range:" + gap);
                }
                // Minute indices include the break. In the example above, 150 minutes in the first
                // range plus the 90-minute gap puts rangeOffset at 240, so a point at index 250 is
                // drawn 10 minutes into the second range.
                rangeOffset = endIndex + gap;
                endIndex = rangeOffset;
            }
        }
        if (DEBUG) {
            Log.i(TAG, "--------------------EndDrawPriceVertex--------------------");
        }
    }

    /**
     * Draws the vertical hour lines and labels under the frame. It also sets pixel from the frame
     * width and totalMinute, and drawPriceVertex depends on that value. A single range gets a
     * plain hourly grid. Several ranges are laid out range by range, with a separate three-hour
     * scheme for stocks whose SID starts with "*".
     */
    private void drawTimeLine(Canvas canvas) {
        this.paint.reset();
        this.paint.setColor(-375148878);
        this.textPaint.setColor(this.timeTextColor);
        this.textPaint.setTextSize(StockAppInfo.getRatioWidth(this.getContext(), this.textSize));
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        Paint linePaint = new Paint();
        linePaint.setColor(this.timelineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.0f);
        float x = this.vertexPrice.topLeftX;
        // Opening hour and minute of the first range, parsed from the first four characters.
        int hour = Integer.parseInt(this.SmallNCData.range.get(0).substring(0, 2));
        int minute = Integer.parseInt(this.SmallNCData.range.get(0).substring(2, 4));
        int rangeCount = this.SmallNCData.rangeCount;
        if (rangeCount == 1) {
            // For example, a 480-pixel area with totalMinute 240 gives 2 pixels per minute, or 120
            // pixels per hour.
            float step = this.pixel = (this.vertexPrice.topRightX - this.vertexPrice.topLeftX) / (float)this.SmallNCData.totalMinute;
            // Left bound a new label must clear so labels do not overlap. It starts one label
            // width left of the area so the first label always fits.
            float textLimit = this.vertexPrice.topLeftX - this.timeWidth;
            if (minute != 0) {
                x += (60 - minute) * step;
                hour++;
            }
            // Walks one hour at a time up to the right edge. The left edge gets no line because
            // the border already draws it.
            while (x <= this.vertexPrice.bottomRightX) {
                if (x != this.vertexPrice.bottomLeftX) {
                    canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                }
                if (DEBUG) {
                    Log.d(TAG, "DrawHour:" + hour + " = DrawX:" + x);
                }
                String hourText = String.format("%02d", Integer.valueOf(hour));
                this.textPaint.getTextBounds(hourText, 0, hourText.length(), this.bounds);
                int textWidth = this.bounds.width();
                this.bounds.height();
                // A label is drawn only when it starts clear of the previous one. Near the right
                // edge it shifts further left so it stays inside.
                if (x - this.timeWidth >= textLimit) {
                    textLimit = textWidth + x + textWidth / 2;
                    if (textLimit > this.vertexPrice.bottomRightX) {
                        canvas.drawText(hourText, x - textWidth * 3 / 4, this.height - this.padding / 2.0f, this.textPaint);
                    } else {
                        canvas.drawText(hourText, x - textWidth / 3, this.height - this.padding / 2.0f, this.textPaint);
                    }
                }
                float rightX = this.vertexPrice.bottomRightX;
                if (x == rightX) break;
                hour++;
                // Hours wrap from 23 back to 0.
                if (hour == 24) {
                    hour = 0;
                }
                x += this.pixel * 60.0f;
                // snap to the right edge when only rounding keeps the last hour outside
                if (x > rightX && Math.abs(x - rightX) < this.pixel) {
                    x = this.vertexPrice.bottomRightX;
                }
            }
        } else {
            this.pixel = 0.0f;
            float textLimit = this.vertexPrice.topLeftX;
            if (rangeCount <= 1) {
                if (DEBUG) {
                    Log.d(TAG, "ThisRange:" + this.SmallNCData.range.get(0));
                }
                float step = this.pixel = (this.vertexPrice.bottomRightX - this.vertexPrice.topLeftX) / (float)this.SmallNCData.totalMinute;
                if (minute != 0) {
                    x += (60 - minute) * step;
                    if (++hour == 24) {
                        hour = 0;
                    }
                }
                while (x <= this.vertexPrice.bottomRightX) {
                    if (x != this.vertexPrice.bottomLeftX) {
                        canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                    }
                    String hourText = String.format("%02d", Integer.valueOf(hour));
                    this.textPaint.getTextBounds(hourText, 0, hourText.length(), this.bounds);
                    int textWidth = this.bounds.width();
                    this.bounds.height();
                    if (x >= textLimit) {
                        float halfWidth = textWidth / 2;
                        canvas.drawText(hourText, x - halfWidth, this.height - this.padding / 2.0f, this.textPaint);
                        textLimit = textWidth + x + halfWidth;
                    }
                    float rightX = this.vertexPrice.bottomRightX;
                    if (x == rightX) break;
                    if (++hour == 24) {
                        hour = 0;
                    }
                    x += this.pixel * 60.0f;
                    if (x > rightX && Math.abs(x - rightX) < this.pixel) {
                        x = this.vertexPrice.bottomRightX;
                    }
                }
            } else {
                // The width is spread over totalMinute. Each range advances x only by its own
                // duration, matching the way drawPriceVertex places points.
                this.pixel = (this.vertexPrice.bottomRightX - this.vertexPrice.bottomLeftX) / (float)this.SmallNCData.totalMinute;
                // End time of the first range, saved so the second range's divider can be labeled
                // with the end and start together.
                String firstEndText = "";
                for (int i = 0; i < this.SmallNCData.range.size(); ++i) {
                    this.paint.reset();
                    this.paint.setColor(-375148878);
                    String rangeText = this.SmallNCData.range.get(i);
                    int rangeHour = Integer.parseInt(rangeText.substring(0, 2));
                    int rangeMinute = Integer.parseInt(rangeText.substring(2, 4));
                    int startHour = Integer.parseInt(rangeText.substring(0, 2));
                    int startMinute = Integer.parseInt(rangeText.substring(2, 4));
                    int endHour = Integer.parseInt(rangeText.substring(4, 6));
                    int endMinute = Integer.parseInt(rangeText.substring(6, 8));
                    if (DEBUG) {
                        Log.d(TAG, "ThisRange:" + rangeText);
                        Log.d(TAG, "Hour:" + rangeHour + " = Minute:" + rangeMinute);
                        Log.d(TAG, "StartHour:" + startHour + " = StartMinute:" + startMinute);
                        Log.d(TAG, "EndHour:" + endHour + " = EndMinute:" + endMinute);
                    }
                    if (this.stk != null && this.stk.getSID().startsWith("*")) {
                        // sessions may run past midnight; grid lines every three hours
                        if (startHour >= 24) {
                            startHour -= 24;
                        }
                        if (endHour >= 24) {
                            endHour -= 24;
                        }
                        if (rangeHour >= 24) {
                            rangeHour -= 24;
                        }
                        float sessionEndX;
                        // The first range draws its opening line and its HH:MM label, then finds
                        // its end x with getTotalMins, counting across midnight when the end hour
                        // is earlier. For example, 21:00 to 05:00 is 480 minutes.
                        if (i == 0) {
                            canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                            StringBuilder builder = new StringBuilder();
                            String startHourText = String.format("%02d", Integer.valueOf(startHour));
                            String startMinuteText = String.format("%02d", Integer.valueOf(startMinute));
                            builder.append(startHourText);
                            builder.append(":");
                            builder.append(startMinuteText);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.bounds);
                            int textWidth = this.bounds.width();
                            if (x >= textLimit) {
                                float halfWidth = textWidth / 2;
                                float textX = x - halfWidth;
                                // A label that would start left of the view is drawn from x
                                // instead of being centered on it.
                                if (textX < 0.0f) {
                                    textLimit = x + textWidth;
                                    canvas.drawText(builder.toString(), x, this.height - this.padding / 2.0f, this.textPaint);
                                } else {
                                    textLimit = x + halfWidth;
                                    canvas.drawText(builder.toString(), textX, this.height - this.padding / 2.0f, this.textPaint);
                                }
                            }
                            if (endHour < startHour) {
                                sessionEndX = WidgetChartView.getTotalMins(true, startHour, startMinute, endHour, endMinute) * this.pixel + x;
                            } else {
                                sessionEndX = WidgetChartView.getTotalMins(false, startHour, startMinute, endHour, endMinute) * this.pixel + x;
                            }
                            firstEndText = String.format("%02d", Integer.valueOf(endHour)) + ":" + String.format("%02d", Integer.valueOf(endMinute));
                        } else {
                            sessionEndX = 0.0f;
                        }
                        // The second range draws a thicker divider at its start, labeled with the
                        // first range's end and its own start, as HH:MM/HH:MM.
                        if (i == 1) {
                            Paint boldPaint = new Paint();
                            boldPaint.setColor(-375148878);
                            boldPaint.setStrokeWidth(this.textThickness * 2.0f);
                            canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, boldPaint);
                            StringBuilder builder = new StringBuilder();
                            String startHourText = String.format("%02d", Integer.valueOf(startHour));
                            String startMinuteText = String.format("%02d", Integer.valueOf(startMinute));
                            builder.append(firstEndText);
                            builder.append("/");
                            builder.append(startHourText);
                            builder.append(":");
                            builder.append(startMinuteText);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.bounds);
                            int textWidth = this.bounds.width();
                            if (x >= textLimit) {
                                float halfWidth = textWidth / 2;
                                textLimit = x + halfWidth;
                                canvas.drawText(builder.toString(), x - halfWidth, this.height - this.padding / 2.0f, this.textPaint);
                            }
                            float minutes;
                            float step;
                            if (endHour < startHour) {
                                minutes = WidgetChartView.getTotalMins(true, startHour, startMinute, endHour, endMinute);
                                step = this.pixel;
                            } else {
                                minutes = WidgetChartView.getTotalMins(false, startHour, startMinute, endHour, endMinute);
                                step = this.pixel;
                            }
                            sessionEndX = x + minutes * step;
                        }
                        // Grid lines every 180 minutes up to the range end, with gridHour tracking
                        // the clock hour of the next line. With pixel 1 and 21:00 to 05:00, lines
                        // fall at x + 180 and x + 360, and the loop exits at x + 540 with gridHour
                        // 6.
                        int gridHour = rangeHour + 3;
                        float gridX;
                        for (gridX = x + this.pixel * 180.0f; gridX <= sessionEndX; gridX += this.pixel * 180.0f) {
                            canvas.drawLine(gridX, this.fakeTop, gridX, this.fakeBottom, linePaint);
                            if (gridX >= sessionEndX) break;
                            gridHour += 3;
                            if (gridHour >= 24) {
                                gridHour -= 24;
                            }
                        }
                        // Steps back from the first grid position past the end to the range end
                        // itself. In the example, 540 - (6 * 60 - 5 * 60) = 480.
                        x = gridX - (gridHour * 60 + rangeMinute - (endHour * 60 + endMinute)) * this.pixel;
                        // The second range also marks its end with a line and an HH:MM label. The
                        // label is right-aligned to the edge if it would overflow.
                        if (i == 1) {
                            canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                            StringBuilder builder = new StringBuilder();
                            String endHourText = String.format("%02d", Integer.valueOf(endHour));
                            String endMinuteText = String.format("%02d", Integer.valueOf(endMinute));
                            builder.append(endHourText);
                            builder.append(":");
                            builder.append(endMinuteText);
                            this.textPaint.getTextBounds(builder.toString(), 0, builder.toString().length(), this.bounds);
                            int textWidth = this.bounds.width();
                            float textWidthF = textWidth;
                            if (x + textWidthF > this.vertexPrice.bottomRightX) {
                                canvas.drawText(builder.toString(), this.vertexPrice.bottomRightX - textWidthF, this.height - this.padding / 2.0f, this.textPaint);
                            } else {
                                canvas.drawText(builder.toString(), x - textWidth / 2, this.height - this.padding / 2.0f, this.textPaint);
                            }
                        }
                    } else {
                        // An opening off the hour: ranges after the first label their start hour
                        // at their left edge, then x moves to the next full hour. For example,
                        // starting at 13:30 moves x by 30 minutes and the walk begins at 14.
                        if (rangeMinute != 0) {
                            if (i != 0) {
                                if (DEBUG) {
                                    Log.d(TAG, "DrawHour:" + rangeHour + " = DrawX:" + x);
                                }
                                String hourText = String.format("%02d", Integer.valueOf(rangeHour));
                                this.textPaint.getTextBounds(hourText, 0, hourText.length(), this.bounds);
                                int textWidth = this.bounds.width();
                                this.bounds.height();
                                if (x >= textLimit) {
                                    textLimit = x + textWidth;
                                    canvas.drawText(hourText, x - textWidth / 2, this.height - this.padding / 2.0f, this.textPaint);
                                }
                            }
                            x += (60 - rangeMinute) * this.pixel;
                            rangeHour++;
                            if (rangeHour == 24) {
                                rangeHour = 0;
                            }
                        }
                        // The second condition keeps the walk going past endHour while the hour is
                        // 12 or more. A range from 22 to 02 therefore steps through 23, wraps to
                        // 0, and stops at 2.
                        while (rangeHour <= endHour || rangeHour > endHour && rangeHour / 12 > 0) {
                            if (x != this.vertexPrice.bottomLeftX) {
                                canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                            }
                            if (DEBUG) {
                                Log.d(TAG, "DrawHour:" + rangeHour + " = DrawX:" + x);
                            }
                            String hourText = String.format("%02d", Integer.valueOf(rangeHour));
                            this.textPaint.getTextBounds(hourText, 0, hourText.length(), this.bounds);
                            int textWidth = this.bounds.width();
                            this.bounds.height();
                            // an hour that ends a range on the hour is labelled by the next range
                            boolean showLabel = !(i != this.SmallNCData.range.size() - 1 && rangeHour == endHour && endMinute == 0);
                            if (x >= textLimit && showLabel) {
                                float textWidthF = textWidth;
                                float textEnd = x + textWidthF;
                                // A label that would run past the right edge is right-aligned to
                                // it. textLimit then stays at the edge, so the rest of this
                                // range's labels are suppressed.
                                textLimit = this.vertexPrice.bottomRightX;
                                if (textEnd > textLimit) {
                                    canvas.drawText(hourText, textLimit - textWidthF, this.height - this.padding / 2.0f, this.textPaint);
                                } else {
                                    canvas.drawText(hourText, x - textWidth / 2, this.height - this.padding / 2.0f, this.textPaint);
                                    textLimit = textEnd;
                                }
                            }
                            // The walk stops after drawing the end hour's line, leaving x on that
                            // full hour.
                            if (rangeHour == endHour) break;
                            x += this.pixel * 60.0f;
                            if (++rangeHour == 24) {
                                rangeHour = 0;
                            }
                            if (DEBUG) {
                                Log.d(TAG, "NowHour:" + rangeHour + " = EndHour:" + endHour);
                            }
                        }
                        // An end off the hour: the end hour's line is labeled and x moves on by
                        // endMinute. The closing line then marks the true range end, where the
                        // next range begins.
                        if (endMinute != 0) {
                            canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                            String hourText = String.format("%02d", Integer.valueOf(rangeHour));
                            this.textPaint.getTextBounds(hourText, 0, hourText.length(), this.bounds);
                            int textWidth = this.bounds.width();
                            this.bounds.height();
                            if (x >= textLimit) {
                                textLimit = x + textWidth;
                                canvas.drawText(hourText, x - textWidth / 2, this.height - this.padding / 2.0f, this.textPaint);
                            }
                            x += endMinute * this.pixel;
                        }
                        if (DEBUG) {
                            Log.d(TAG, "DrawEndHour:" + rangeHour + " = DrawEndX:" + x);
                        }
                        canvas.drawLine(x, this.fakeTop, x, this.fakeBottom, linePaint);
                    }
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "TotalMinute:" + this.SmallNCData.totalMinute);
            Log.d(TAG, "DrawPixel:" + this.pixel);
        }
        if (DEBUG) {
            Log.i(TAG, "--------------------EndDrawTimeLine--------------------");
        }
    }

    /**
     * Counts minutes between two clock times by parsing both as times on fixed dates one day apart
     * when nextDay is set, or on the same date otherwise. Any parse failure gives 0. For example,
     * (false, 9, 0, 11, 30) gives 150.
     */
    public static long getTotalMins(boolean nextDay, int startHour, int startMinute, int endHour, int endMinute) {
        DateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        long minutes = 0;
        try {
            Date endDate;
            Date startDate;
            if (nextDay) {
                endDate = format.parse("01/02 " + endHour + ":" + endMinute);
                startDate = format.parse("01/01 " + startHour + ":" + startMinute);
            } else {
                endDate = format.parse("01/01 " + endHour + ":" + endMinute);
                startDate = format.parse("01/01 " + startHour + ":" + startMinute);
            }
            minutes = (endDate.getTime() - startDate.getTime()) / 1000 / 60;
        }
        catch (Exception exception) {
            minutes = 0;
        }
        return minutes;
    }

    /**
     * Allocates the paints, path and vertex once and selects PRICE_HIGH_LOW scaling. The text size
     * is set here so calculateValue can measure labels before the first draw.
     */
    private void init() {
        this.paint = new Paint();
        this.textPaint = new Paint();
        this.bounds = new Rect();
        this.path = new Path();
        this.priceType = PriceType.PRICE_HIGH_LOW;
        this.vertexPrice = new Vertex();
        this.timeTextColor = Color.WHITE;
        this.centerLineColor = -16093017;
        this.textPaint.setTextSize(StockAppInfo.getRatioWidth(this.getContext(), this.textSize));
    }

    /**
     * Both paints are reset first, so each helper sets the style it needs. The full chart requires
     * a stock and at least one data point. The center line is drawn between the time grid and the
     * price path so the price line paints over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.reset();
        this.textPaint.reset();
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.textPaint.setTextSize(StockAppInfo.getRatioWidth(this.getContext(), this.textSize));
        this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setAntiAlias(true);
        if (this.stk != null && this.SmallNCData != null && this.SmallNCData.idx != null && !this.SmallNCData.idx.isEmpty()) {
            this.drawFrameLine(canvas);
            this.drawTimeLine(canvas);
            float centerY = (this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2.0f;
            this.paint.setColor(this.centerLineColor);
            canvas.drawLine(this.vertexPrice.topLeftX, centerY, this.vertexPrice.topRightX, centerY, this.paint);
            this.drawPriceVertex(canvas);
            return;
        }
        this.timeWidth = 10;
        this.drawEmpty(canvas);
    }

    public void setItem(WidgetSTKData stk) {
        // A null stock or a null market id leaves every field unchanged, colors included.
        if (stk == null || stk.getMID() == null) {
            return;
        }
        this.stk = stk;
        // Theme 0 selects a different GreenLine color, which drawPriceVertex uses for below-center
        // segments.
        this.GreenLine = stk.getTheme() == 0 ? -16726016 : -16715776;
        this.timeTextColor = this.stk.getNameColor();
        this.bgColor = stk.getBackground();
        String price = StockAppInfo.formatPrice(stk.getMID(), stk.getPreClose());
        // Without a previous close the method stops here, so hi, low, up, down and deal keep the
        // prior stock's values, and open is cleared.
        if (price == null) {
            this.yClose = null;
            this.open = null;
            return;
        }
        try {
            // Each price is built from the text StockAppInfo.formatPrice returns. A missing value
            // gets a default, while text that fails to parse leaves the field null.
            this.yClose = new BigDecimal(price);
        }
        catch (NumberFormatException numberFormatException) {
            this.yClose = null;
            return;
        }
        price = StockAppInfo.formatPrice(stk.getMID(), stk.getHi());
        if (price == null) {
            // A missing high defaults to twice the previous close, and a missing low to zero.
            this.hi = this.yClose.multiply(this.two);
        } else {
            try {
                this.hi = new BigDecimal(price);
            }
            catch (NumberFormatException numberFormatException) {
                this.hi = null;
            }
        }
        price = StockAppInfo.formatPrice(stk.getMID(), stk.getLow());
        if (price == null) {
            this.low = new BigDecimal("0");
        } else {
            try {
                this.low = new BigDecimal(price);
            }
            catch (NumberFormatException numberFormatException) {
                this.low = null;
            }
        }
        // Up and down limits are read only when MarketTypeUtility reports them for the market.
        // Otherwise up defaults to twice the previous close and down to zero.
        price = !MarketTypeUtility.hasUpAndDownPrice(stk) ? null : StockAppInfo.formatPrice(stk.getMID(), stk.getTopPrice());
        if (price == null) {
            this.up = this.yClose.multiply(this.two);
        } else {
            try {
                this.up = new BigDecimal(price);
            }
            catch (NumberFormatException numberFormatException) {
                this.up = null;
            }
        }
        price = !MarketTypeUtility.hasUpAndDownPrice(stk) ? null : StockAppInfo.formatPrice(stk.getMID(), stk.getBotPrice());
        if (price == null) {
            this.down = new BigDecimal("0");
        } else {
            try {
                this.down = new BigDecimal(price);
            }
            catch (NumberFormatException numberFormatException) {
                this.down = null;
            }
        }
        // A market id of "06" never gets an open price, so the open-centered fallbacks in
        // calculateValue treat it as absent.
        price = stk.getMID().equals("06") ? null : StockAppInfo.formatPrice(stk.getMID(), stk.getOpen());
        if (price == null) {
            this.open = null;
        } else {
            try {
                this.open = new BigDecimal(price);
            }
            catch (NumberFormatException numberFormatException) {
                this.open = null;
            }
        }
        price = StockAppInfo.formatPrice(stk.getMID(), stk.getPrice());
        if (price == null) {
            this.deal = null;
        } else {
            try {
                this.deal = new BigDecimal(price);
            }
            catch (NumberFormatException numberFormatException) {
                this.deal = null;
            }
        }
    }

    /**
     * A null series is stored without recalculating or requesting a redraw. Otherwise the scaling
     * is recomputed from the prices setItem stored. Any exception is printed, in which case the
     * invalidate call is skipped.
     */
    public void setSmallNCData(SmallNCData data) {
        this.SmallNCData = data;
        if (this.SmallNCData == null) {
            return;
        }
        try {
            this.calculateValue();
            this.invalidate();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
