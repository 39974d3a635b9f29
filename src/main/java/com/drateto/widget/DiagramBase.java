/*
 * Renders a stock chart as an abstract Android View: a framed price panel, an optional volume
 * panel, price lines with rise and fall shading, high and low labels, and a draggable query line
 * with a floating readout box. onDraw resets per-pass query state, then either draws a placeholder
 * through drawEmpty or runs calculateTime, calculateVertex, the frame and the subclass hooks
 * drawGrid, drawIndicator, drawExtra, drawVolumeIndicator and drawVolumeExtra, and ends with
 * drawQueryPrice when the query line is on. Helpers such as drawPriceArea, drawVolumeBars and
 * drawMinMaxLabels turn each DiagramObject's idx and percent fields into pixels inside bounds the
 * caller passes in. All drawing shares one paint, textPaint, path, textBounds and fractionRect, so
 * each step resets or re-measures what it uses. Touch input moves queryX; drawPriceArea then
 * stores the matching point in queryY and queryObject, which drawQueryPrice reads later in the
 * same pass.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.DiagramObject;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;
import com.drateto.widget.utility.GraphUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Draw Diagram with basic logic
 */

public abstract class DiagramBase extends View implements IDiagramCalculate {

    /**
     * Selects where volume is shown. Only VOLUME_OUT is tested in this class: with it, and with a
     * non-zero percentVolumeY on the first object, a separate framed panel at volumeVertex is
     * filled and outlined, and the query line is extended through it.
     */
    public enum VolumeType {
        VOLUME_IN, VOLUME_OUT
    };

    /**
     * Corners of one rectangular panel in view pixels. The drawing code reads topLeftX and
     * topRightX as the horizontal bounds and topLeftY and bottomLeftY as the vertical bounds; all
     * eight fields start at zero until the vertex calculation fills them.
     */
    class Vertex {
        float topLeftX;
        float topLeftY;
        float topRightX;
        float topRightY;
        float bottomRightX;
        float bottomRightY;
        float bottomLeftX;
        float bottomLeftY;
    }

    /**
     * Supplies the text shown for a chart point. Each key names a string in the Bundle that
     * getData returns; drawQueryPrice treats a null Bundle or an empty string as unknown and shows
     * dashes, while drawMinMax reads PRICE_CLOSE, PRICE_HIGH and PRICE_LOW from a non-null Bundle
     * and passes them to Float.parseFloat, so those three must hold numeric text.
     */
    public static abstract interface IDiagramData {
        public static final String PRICE_HIGH = "PRICE_HIGH";
        public static final String PRICE_LOW = "PRICE_LOW";
        public static final String PRICE_CLOSE = "PRICE_CLOSE";
        public static final String RANGE = "RANGE";
        public static final String VOLUME = "VOLUME";
        public static final String DATE = "DATE";
        public static final String TIME = "TIME";

        public Bundle getData(DiagramObject diagramObject);
    }

    /**
     * Callbacks raised by CustomGesture after it has updated the query state. onLongClick receives
     * the new on or off state of the query line, and onClick fires for every confirmed single tap,
     * including the tap that closes the readout box.
     */
    public static abstract interface GestureEvent {
        public void onClick();

        public void onLongClick(boolean isInQueryPrice);

        public void onMove();

        public void onDoubleClick();
    }

    /**
     * Gesture listener fed by onTouchEvent through mGesture. It owns the query-line state changes
     * for long press and tap, while dragging is handled directly in onTouchEvent on ACTION_MOVE.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true for the down event makes onTouchEvent report the gesture as consumed, so
         * the view keeps receiving the later events of the gesture; without it long press and tap
         * detection would never complete.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Flings are not consumed; the chart has no scrolling, so the velocity is ignored.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Long press toggles the query line. Turning it on places queryX at the finger, clamped to
         * the main panel; turning it off sets queryX to -1, the value used for a hidden line.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            isShowQueryPriceLine = !isShowQueryPriceLine;

            if (isShowQueryPriceLine) {
                float tempQueryX = e.getX(0);

                // Clamping keeps the line inside the plot. Example: with topLeftX 40 and topRightX
                // 300, a press at x 20 gives queryX 40 and a press at x 350 gives queryX 300.
                if(tempQueryX<mainVertex.topLeftX) {
                    queryX = mainVertex.topLeftX;
                } else if(tempQueryX>mainVertex.topRightX) {
                    queryX = mainVertex.topRightX;
                } else {
                    queryX = tempQueryX;
                }
            } else {
                queryX = -1;
            }

            // The listener is told after queryX and the flag are updated, so it can read the new
            // state through isShowQueryPriceLine; invalidate then redraws with drawQueryPrice on
            // or off.
            if (gestureListener != null)
                gestureListener.onLongClick(isShowQueryPriceLine);
            invalidate();
        }

        /**
         * Scroll is consumed but does nothing here, because onTouchEvent already moves queryX on
         * every ACTION_MOVE while the line is shown.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        /**
         * Called only once the detector is sure the tap is not the first half of a double tap.
         * With the line shown, a tap inside boundsCloseButton hides it; any other tap moves the
         * line to the tap, clamped like the long press.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isShowQueryPriceLine) {
                // boundsCloseButton is set by drawQueryPrice to the whole readout box, not just
                // its close label, so a tap anywhere on the box hides the line. It is emptied at
                // the start of each onDraw, so before the box has been drawn nothing matches.
                if (boundsCloseButton.contains(e.getX(0), e.getY(0))) {
                    isShowQueryPriceLine = false;
                    queryX = -1;
                } else {
                    float tempQueryX = e.getX(0);
                    if(tempQueryX<mainVertex.topLeftX) {
                        queryX = mainVertex.topLeftX;
                    }
                    else if(tempQueryX>mainVertex.topRightX) {
                        queryX = mainVertex.topRightX;
                    }
                    else {
                        queryX = tempQueryX;
                    }
                }
                invalidate();
            }

            // The click callback fires whether or not the line was shown or moved, after any
            // redraw has been requested.
            if (gestureListener != null)
                gestureListener.onClick();
            return true;
        }

        /**
         * Double tap only forwards the event; the query line and queryX are left unchanged.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null)
                gestureListener.onDoubleClick();
            return true;
        }
    };

    protected final int frameColor = 0xFF343434;    // 格子顏色
    protected final int fillColor = 0xFF040505;     // 背景底色

    /**
     * Refreshed at the start of every onDraw from CommonUtility.isShowFraction for the current
     * stockItem. When true, prices are measured and drawn with DrawTextUtility's fraction routines
     * into fractionRect; when false, plain text bounds from textPaint are used.
     */
    protected boolean showFraction;

    public boolean isShowQueryPriceLine() {
        return this.isShowQueryPriceLine;
    }

    /**
     * Setting diagramObjects to null sends the next onDraw through drawEmpty. queryX is left as is
     * and invalidate is not called, so nothing changes on screen until something else redraws the
     * view.
     */
    public void clear() {
        diagramObjects = null;
        isShowQueryPriceLine = false;
    }

    /**
     * Every constructor ends with initPaints, so the paints, path, rectangles, vertices and
     * gesture detector exist before the first measure or draw. Field initializers such as textSize
     * and volumeType have already run at that point.
     */
    public DiagramBase(Context context) {
        super(context);
        initPaints();
    }

    public DiagramBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DiagramBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Draws the placeholder used when there are no diagramObjects or no stockItem: the frame, the
     * previous close price beside the main panel, and the grid, indicator and volume hooks with
     * isEmpty set to true. The vertex calculation is not run on this path, so the panels use
     * whatever mainVertex and volumeVertex hold from an earlier pass, or zeros before any.
     */
    private void drawEmpty(Canvas canvas) {
        // Measures the formatted previous close into textWidth and textHeight, which the later
        // drawing step and any subclass reading these fields rely on; fraction mode measures
        // through fractionRect, plain mode through textBounds.
        if(stockItem!=null && stockItem.yClose!=null && stockItem.marketType!=null) {
            if(showFraction) {
                DrawTextUtility.calculateFractionSize(
                        FinanceFormat.formatPrice(stockItem.marketType,stockItem.yClose)
                        , stockItem
                        , textSize
                        , textPaint
                        , fractionRect
                        , null
                );
                textWidth = fractionRect.width;
                textHeight = fractionRect.height;
            } else {
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(
                        FinanceFormat.formatPrice(stockItem.marketType,stockItem.yClose),
                        0,
                        FinanceFormat.formatPrice(stockItem.marketType,stockItem.yClose).length(),
                        textBounds
                );
                textWidth = textBounds.width();
                textHeight = textBounds.height();
            }
        } else {
            // Without a usable stockItem the size of "00" is measured instead, so textWidth and
            // textHeight still hold a plausible text size for the hooks.
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("00", 0, "00".length(),textBounds);
            textWidth = textBounds.width();
            textHeight = textBounds.height();
        }

        // The frame comes first so the label, grid and indicators are painted on top of the filled
        // background.
        drawFrameLine(canvas);

        // The previous close is drawn only when it is present and is neither "0" nor "--", the
        // strings used for a missing price.
        if (stockItem != null && stockItem.yClose != null && stockItem!=null && stockItem.marketType!=null
                && !stockItem.yClose.equals("0") && !stockItem.yClose.equals("--")) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);

            // The label box is centred on the panel's vertical middle and right-aligned so it ends
            // leftPadding short of the panel. Example: topLeftY 10, bottomLeftY 210 and textHeight
            // 20 give middleY 110 and a box from 100 to 120.
            float middleY = (mainVertex.topLeftY + mainVertex.bottomLeftY) / 2;
            if(showFraction) {
                DrawTextUtility.drawFraction(
                        canvas
                        , FinanceFormat.formatPrice(stockItem.marketType,stockItem.yClose)
                        , stockItem
                        , mainVertex.topLeftX - leftPadding - textWidth
                        , middleY - textHeight / 2
                        , textWidth
                        , textHeight
                        , textSize
                        , textPaint
                        , Gravity.RIGHT
                );
            } else {
                // Plain-text mode hands drawSimpleText a rectangle from topLeftX - leftPadding -
                // textWidth to two pixels past topLeftX - leftPadding, with right gravity.
                DrawTextUtility.drawSimpleText(getContext(),
                        mainVertex.topLeftX - leftPadding - textWidth,
                        middleY - textHeight / 2,
                        mainVertex.topLeftX - leftPadding + 2,
                        middleY + textHeight / 2,
                        canvas,
                        textSize,
                        textPaint, FinanceFormat.formatPrice(stockItem.marketType,stockItem.yClose),
                        Gravity.RIGHT);
            }
        }

        drawGrid(canvas);
        drawIndicator(canvas, true);

        // Volume is treated as present only when the first object's percentVolumeY is non-zero;
        // the same test is repeated in drawFrameLine and drawQueryPrice so all three agree on
        // whether the volume panel exists.
        boolean haveVolume = false;
        if (diagramObjects != null && !diagramObjects.isEmpty()) {
            if (diagramObjects.get(0).percentVolumeY != 0) {
                haveVolume = true;
            }
        }

        if (volumeType == VolumeType.VOLUME_OUT && haveVolume) {
            drawVolumeIndicator(canvas, true);
            drawVolumeExtra(canvas);
        }
    }

    /**
     * Paints each panel as a filled rectangle in fillColor and then strokes its outline in
     * frameColor along the four corners. The volume panel is included only under VOLUME_OUT with
     * volume present.
     */
    private void drawFrameLine(Canvas canvas) {
        // Resetting clears any shader or stroke width left on the shared paint by drawPriceArea or
        // the query line, so the background fill is a flat colour.
        paint.reset();

        // draw main frame line
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        // The fill spans bottomLeftX to topRightX horizontally and topLeftY to bottomLeftY
        // vertically, so the vertices are expected to describe an upright rectangle.
        canvas.drawRect(mainVertex.bottomLeftX, mainVertex.topLeftY, mainVertex.topRightX, mainVertex.bottomLeftY, paint);

        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);

        // The shared path is reset before reuse; otherwise the outline would include any figure
        // still held in it.
        path.reset();
        path.moveTo(mainVertex.topLeftX, mainVertex.topLeftY);
        path.lineTo(mainVertex.topRightX, mainVertex.topRightY);
        path.lineTo(mainVertex.bottomRightX, mainVertex.bottomRightY);
        path.lineTo(mainVertex.bottomLeftX, mainVertex.bottomLeftY);
        path.close();

        canvas.drawPath(path, paint);

        boolean haveVolume = false;
        if (diagramObjects != null && !diagramObjects.isEmpty()) {
            if (diagramObjects.get(0).percentVolumeY != 0) {
                haveVolume = true;
            }
        }

        if (volumeType == VolumeType.VOLUME_OUT && haveVolume) {
            // draw background rect
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            // Same fill-then-stroke order as the main panel, using volumeVertex corners.
            canvas.drawRect(volumeVertex.bottomLeftX, volumeVertex.topRightY, volumeVertex.topRightX, volumeVertex.bottomLeftY, paint);

            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);

            // draw frame line
            path.reset();
            path.moveTo(volumeVertex.topLeftX, volumeVertex.topLeftY);
            path.lineTo(volumeVertex.topRightX, volumeVertex.topRightY);
            path.lineTo(volumeVertex.bottomRightX, volumeVertex.bottomRightY);
            path.lineTo(volumeVertex.bottomLeftX, volumeVertex.bottomLeftY);
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    /**
     * Returns the list set by setDiagramData, or null after clear or setDiagramData(null); it
     * starts as an empty list.
     */
    @Nullable
    public ArrayList<? extends DiagramObject> getDiagramData() {
        return diagramObjects;
    }

    // x where the segment from (x1, y1) to (x2, y2) crosses the line y = baseY
    private float getX(float baseY, float x1, float y1, float x2, float y2) {
        // Interpolates by the vertical distances of the two points from baseY and assumes they lie
        // on opposite sides of it, with x2 to the right of x1. Example: baseY 100, (10, 80) and
        // (20, 130) give a 20 and b 30, so the result is 10 + 10 × 20 / 50 = 14.
        float a = Math.abs(y1 - baseY);
        float b = Math.abs(y2 - baseY);
        return x1 + Math.abs(x2 - x1) * a / (a + b);
    }

    /**
     * Returns the object last passed to setMinMaxObject; this class only stores it.
     */
    public DiagramObject getMinMaxObject(){
        return minMaxObject;
    }

    /**
     * Hook for subclasses; returning false here means drawMinMax draws no high label and no
     * same-value pair for a point unless a subclass says otherwise.
     */
    protected boolean isHighMarkVisible(DiagramObject object) {
        return false;
    }

    /**
     * Hook for subclasses; returning false means drawMinMax draws no low label for a point.
     */
    protected boolean isLowMarkVisible(DiagramObject object) {
        return false;
    }

    /**
     * When this returns true, a point whose close, high and low are equal still goes through the
     * normal high and low branch instead of the same-value branch.
     */
    protected boolean isMinMaxVisible(DiagramObject object) {
        return true;
    }

    /**
     * Draws the query crosshair and its readout box. A first phase fills queryPriceText with row
     * values and queryPriceHeight with each row's cumulative baseline offset, in the fixed order
     * date (if showDate), time, price, change and volume (if present); a second phase sizes the
     * box and draws the rows by walking both lists with one index. Both phases must add and read
     * rows in the same order, or values land under the wrong labels.
     */
    protected void drawQueryPrice(Canvas canvas) {
        // The two lists are kept between passes and cleared here, so each pass starts with no
        // rows.
        if (queryPriceText == null) {
            queryPriceText = new ArrayList<>();
        } else {
            queryPriceText.clear();
        }

        if (queryPriceHeight == null) {
            queryPriceHeight = new ArrayList<>();
        } else {
            queryPriceHeight.clear();
        }

        // The crosshair uses a fixed amber colour at the configured lineWidth; the reset drops any
        // shader left by earlier fills.
        paint.reset();
        paint.setColor(0xFFFFB600);
        paint.setStrokeWidth(lineWidth);

        // 畫輔助直線
        canvas.drawLine(queryX, mainVertex.topLeftY, queryX, mainVertex.bottomLeftY, paint);

        boolean haveVolume = false;
        if (diagramObjects != null && !diagramObjects.isEmpty()) {
            if (diagramObjects.get(0).percentVolumeY != 0) {
                haveVolume = true;
            }
        }

        // The vertical query line continues through the volume panel only when that panel is
        // drawn.
        if (volumeType == VolumeType.VOLUME_OUT && haveVolume) {
            canvas.drawLine(queryX, volumeVertex.topLeftY, queryX, volumeVertex.bottomLeftY, paint);
        }

        // queryY is -1 unless drawPriceArea matched a point near queryX in this pass, so the
        // horizontal line appears only when a data point lies under the query line.
        if (queryY >= 0) {
            canvas.drawLine(mainVertex.topLeftX, queryY, mainVertex.topRightX, queryY, paint);
        }

        // textPaint is reset so alignment and colour left by earlier drawing do not affect
        // measurement; left alignment is assumed for all row text until the close label.
        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // height collects the running total of padding plus row heights and width keeps the widest
        // label-plus-value row; both size the box later.
        int height = 0;
        int width = 0;

        // With no matched point or no data for it, every row gets a dash placeholder so the box
        // keeps the same layout.
        if (queryObject == null || queryPriceData == null || queryPriceData.getData(queryObject) == null) {
            // Each row's height is the larger of its label and value heights. Example: label
            // height 14 and value height 12 give a 14-pixel row.
            if (showDate) {
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int rowHeight = textBounds.height();
                int rowWidth = textBounds.width();

                queryPriceText.add("--/--");

                textPaint.getTextBounds("--/--", 0, 5, textBounds);
                if (textBounds.height() > rowHeight)
                    rowHeight = textBounds.height();

                // The stored value is the bottom of the row measured from the box top and is later
                // used as the text baseline. Example: textPadding 5 and rows of 14 give offsets
                // 19, 38, 57 and so on.
                height += textPadding;
                height += rowHeight;
                queryPriceHeight.add(height);

                // A row's width is label width plus value width; the padding between them is added
                // once for the whole box later.
                rowWidth += textBounds.width();
                if (rowWidth > width)
                    width = rowWidth;
            }

            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int rowHeight = textBounds.height();
            int rowWidth = textBounds.width();

            queryPriceText.add("--:--");

            textPaint.getTextBounds("--:--", 0, 5, textBounds);
            if (textBounds.height() > rowHeight)
                rowHeight = textBounds.height();

            height += textPadding;
            height += rowHeight;
            queryPriceHeight.add(height);

            rowWidth += textBounds.width();
            if (rowWidth > width)
                width = rowWidth;

            textPaint.getTextBounds("價:", 0, 2, textBounds);
            rowHeight = textBounds.height();
            rowWidth = textBounds.width();

            queryPriceText.add("--");

            textPaint.getTextBounds("--", 0, 2, textBounds);
            if (textBounds.height() > rowHeight)
                rowHeight = textBounds.height();

            height += textPadding;
            height += rowHeight;
            queryPriceHeight.add(height);

            rowWidth += textBounds.width();
            if (rowWidth > width)
                width = rowWidth;

            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            rowHeight = textBounds.height();
            rowWidth = textBounds.width();

            queryPriceText.add("--");

            textPaint.getTextBounds("--", 0, 2, textBounds);
            if (textBounds.height() > rowHeight)
                rowHeight = textBounds.height();

            height += textPadding;
            height += rowHeight;
            queryPriceHeight.add(height);

            rowWidth += textBounds.width();
            if (rowWidth > width)
                width = rowWidth;

            // The volume row is added only with volume present, matching the condition used when
            // the rows are drawn.
            if (haveVolume) {
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                rowHeight = textBounds.height();
                rowWidth = textBounds.width();

                queryPriceText.add("--");

                textPaint.getTextBounds("--", 0, 2, textBounds);
                if (textBounds.height() > rowHeight)
                    rowHeight = textBounds.height();

                height += textPadding;
                height += rowHeight;
                queryPriceHeight.add(height);

                rowWidth += textBounds.width();
                if (rowWidth > width)
                    width = rowWidth;
            }

            // Final padding under the last row, before the close strip is added.
            height += textPadding;
        } else {
            // getData is called again here; the null check above covered only the first call, so
            // the data source must return the same non-null Bundle each time for this object.
            Bundle tempData = queryPriceData.getData(queryObject);
            String priceText;

            if (showDate) {
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int rowHeight = textBounds.height();
                int rowWidth = textBounds.width();

                // An empty or missing date falls back to the same placeholder used when there is
                // no data.
                priceText = tempData.getString(IDiagramData.DATE, "");
                if (priceText.length() == 0) {
                    priceText = "--/--";
                }
                queryPriceText.add(priceText);

                textPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);

                if (textBounds.height() > rowHeight)
                    rowHeight = textBounds.height();

                height += textPadding;
                height += rowHeight;
                queryPriceHeight.add(height);

                rowWidth += textBounds.width();
                if (rowWidth > width)
                    width = rowWidth;
            }

            // The time row is added in both branches, so the index used while drawing can rely on
            // it.
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int rowHeight = textBounds.height();
            int rowWidth = textBounds.width();

            priceText = tempData.getString(IDiagramData.TIME, "");
            if (priceText.length() == 0) {
                priceText = "--:--";
            }
            queryPriceText.add(priceText);

            textPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);

            if (textBounds.height() > rowHeight)
                rowHeight = textBounds.height();

            height += textPadding;
            height += rowHeight;
            queryPriceHeight.add(height);

            rowWidth += textBounds.width();
            if (rowWidth > width)
                width = rowWidth;

            textPaint.getTextBounds("價:", 0, 2, textBounds);
            rowHeight = textBounds.height();
            rowWidth = textBounds.width();

            priceText = tempData.getString(IDiagramData.PRICE_CLOSE, "");
            if (priceText.length() == 0) {
                priceText = "--";
            }
            //draw fraction
            if(showFraction) {
                // The price is measured through fractionRect in fraction mode and into textBounds
                // otherwise; the left-axis tag drawn next and this row's size both reuse that
                // measurement, so nothing may re-measure in between.
                DrawTextUtility.calculateFractionSize(
                        priceText
                        , stockItem
                        , textSize
                        , textPaint
                        , fractionRect
                        , null
                );
            } else {
                textPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);
            }

            // The raw string is stored even when it is "--"; the drawing phase compares it with
            // "--" to choose white text and skip number parsing.
            queryPriceText.add(priceText);

            // draw close price label at the query line
            if (!priceText.equals("--") && queryY >= 0) {
                // A filled amber tag with the query price in black is drawn just left of the main
                // panel at the matched point's height, but only when the price is known and
                // drawPriceArea found a point.
                paint.setColor(0xFFFFB600);
                paint.setStyle(Paint.Style.FILL);
                if(showFraction) {
                    // The tag spans the text width plus two textPadding horizontally, ending at
                    // topLeftX, and the text height plus one textPadding above and below queryY.
                    canvas.drawRect(mainVertex.topLeftX - fractionRect.width - textPadding * 2, queryY - fractionRect.height / 2 - textPadding, mainVertex.topLeftX, queryY + fractionRect.height / 2 + textPadding, paint);
                } else {
                    canvas.drawRect(mainVertex.topLeftX - textBounds.width() - textPadding * 2, queryY - textBounds.height() / 2 - textPadding, mainVertex.topLeftX, queryY + textBounds.height() / 2 + textPadding, paint);
                }
                // textPaint is switched to black for the tag only; the drawing phase sets its own
                // colours before each row.
                textPaint.setColor(Color.BLACK);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                if(showFraction) {
                    DrawTextUtility.drawFraction(
                            canvas
                            , priceText
                            , stockItem
                            , mainVertex.topLeftX - textPadding - fractionRect.width
                            , queryY - fractionRect.height / 2
                            , fractionRect.width
                            , fractionRect.height
                            , textSize
                            , textPaint
                            , Gravity.RIGHT
                    );
                } else {
                    canvas.drawText(priceText, mainVertex.topLeftX - textPadding - textBounds.width(), queryY + textBounds.height() / 2, textPaint);
                }
            }


            // In fraction mode the row height uses fractionDownHeight scaled by six fifths.
            // Example: fractionDownHeight 20 gives 24, which replaces a smaller label height.
            if(showFraction) {
                if(fractionRect.fractionDownHeight*6/5>rowHeight) {
                    rowHeight = fractionRect.fractionDownHeight*6/5;
                }
            } else {
                if (textBounds.height() > rowHeight)
                    rowHeight = textBounds.height();
            }

            height += textPadding;
            height += rowHeight;
            queryPriceHeight.add(height);

            // Row width uses the same measurement source as the height: fractionRect in fraction
            // mode, textBounds otherwise.
            if(showFraction) {
                rowWidth += fractionRect.width;
            } else {
                rowWidth += textBounds.width();
            }

            if (rowWidth > width)
                width = rowWidth;

            // The label is measured after the price tag so textBounds can be reused here.
            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            rowHeight = textBounds.height();
            rowWidth = textBounds.width();

            // An empty or zero change shows as "--"; a leading minus is removed because direction
            // is shown later by colour and icon. The string must be empty or numeric, since
            // Float.parseFloat runs on anything non-empty.
            priceText = tempData.getString(IDiagramData.RANGE, "");
            if (priceText.length() == 0 || Float.parseFloat(priceText) == 0) {
                priceText = "--";
            } else if (priceText.startsWith("-"))
                priceText = priceText.substring(1, priceText.length());

            // The change value is stored before measuring; in fraction mode the measurement
            // overwrites fractionRect, which the price tag no longer needs by now.
            queryPriceText.add(priceText);
            if(showFraction) {
                DrawTextUtility.calculateFractionSize(
                        priceText
                        , stockItem
                        , textSize
                        , textPaint
                        , fractionRect
                        , null
                );
            } else {
                textPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);
            }

            // Same height rule as the price row, so fraction text with a lower part gets the extra
            // space.
            if(showFraction) {
                if(fractionRect.fractionDownHeight*6/5>rowHeight) {
                    rowHeight = fractionRect.fractionDownHeight*6/5;
                }
            } else {
                if (textBounds.height() > rowHeight)
                    rowHeight = textBounds.height();
            }

            height += textPadding;
            height += rowHeight;
            queryPriceHeight.add(height);

            if(showFraction) {
                rowWidth += fractionRect.width;
            } else {
                rowWidth += textBounds.width();
            }
            if (rowWidth > width)
                width = rowWidth;

            // Volume uses plain text measurement even in fraction mode.
            if (haveVolume) {
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                rowHeight = textBounds.height();
                rowWidth = textBounds.width();

                priceText = tempData.getString(IDiagramData.VOLUME, "");
                if (priceText.length() == 0) {
                    priceText = "--";
                }
                queryPriceText.add(priceText);

                textPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);

                if (textBounds.height() > rowHeight)
                    rowHeight = textBounds.height();

                height += textPadding;
                height += rowHeight;
                queryPriceHeight.add(height);

                rowWidth += textBounds.width();
                if (rowWidth > width)
                    width = rowWidth;
            }

            // Final padding under the last data row.
            height += textPadding;
        }

        // The close label's height is added as a bottom strip, and the box is made at least twice
        // as wide as that label so the strip never looks cramped.
        textPaint.getTextBounds("關閉", 0, 2, textBounds);

        int temp3 = textBounds.height();
        height += temp3;

        if (textBounds.width() * 2 > width)
            width = textBounds.width() * 2;

        // Three textPadding cover the left margin, the gap between label and value, and the right
        // margin; two more textPadding surround the close label vertically.
        width += textPadding * 3;
        height += textPadding * 2;

        float left, top;
        // The box goes in the half of the panel away from the query line so it does not hide the
        // line. Example: panel 0 to 400, width 100 and queryX 300 give left 100 − 50 = 50; queryX
        // 100 gives left 300 − 50 = 250.
        if (queryX > (mainVertex.topRightX + mainVertex.topLeftX) / 2) {
            left = mainVertex.topLeftX + ((mainVertex.topRightX - mainVertex.topLeftX) / 4) - width / 2;
        } else {
            left = mainVertex.topLeftX + ((mainVertex.topRightX - mainVertex.topLeftX) * (float) 3 / 4) - width / 2;
        }

        // The box is vertically centred in the main panel.
        top = (mainVertex.topLeftY + mainVertex.bottomLeftY) / 2 - height / 2;

        // Draw order: black fill, then a frame-coloured outline around the data rows only, then a
        // white outline around the whole box including the close strip.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, left + width, top + height, paint);

        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        // The inner outline stops temp3 plus two textPadding above the bottom, which separates the
        // data rows from the close strip.
        canvas.drawRect(left, top, left + width, top + height - temp3 - textPadding * 2, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawRect(left, top, left + width, top + height, paint);

        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Rows are drawn in the same order they were added; index walks queryPriceText and
        // queryPriceHeight together.
        if (!queryPriceText.isEmpty()) {
            int index = 0;
            if (showDate) {
                textPaint.setColor(Color.WHITE);
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                temp3 = textBounds.width();
                // The label sits textPadding from the box edge and the value starts after the
                // label width plus another textPadding; the baseline is the box top plus the row's
                // cumulative offset.
                canvas.drawText("日:", left + textPadding, top + queryPriceHeight.get(index), textPaint);

                canvas.drawText(queryPriceText.get(index),
                                left + textPadding + temp3 + textPadding,
                                top + queryPriceHeight.get(index), textPaint);
                index++;
            }

            textPaint.setColor(Color.WHITE);
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            temp3 = textBounds.width();
            canvas.drawText("時:", left + textPadding, top + queryPriceHeight.get(index), textPaint);

            // The time value is drawn in orange while its label stays white.
            textPaint.setColor(0xFFF18427);
            canvas.drawText(queryPriceText.get(index), left + textPadding + temp3 + textPadding, top + queryPriceHeight.get(index), textPaint);
            index++;

            textPaint.setColor(Color.WHITE);
            textPaint.getTextBounds("價:", 0, 2, textBounds);
            temp3 = textBounds.width();
            canvas.drawText("價:", left + textPadding, top + queryPriceHeight.get(index), textPaint);

            // The price colour compares the query price with referencePrice: lower is green,
            // higher red, equal yellow and unknown white. Example: referencePrice "50" and price
            // "48.5" give green. referencePrice must parse as a number whenever the price is not
            // "--".
            final int color;

            if (queryPriceText.get(index).equals("--")) {
                color = Color.WHITE;
            } else if (Float.parseFloat(queryPriceText.get(index)) < Float.parseFloat(referencePrice)) {
                color = Color.GREEN;
            } else if (Float.parseFloat(queryPriceText.get(index)) > Float.parseFloat(referencePrice)) {
                color = Color.RED;
            } else {
                color = Color.YELLOW;
            }
            textPaint.setColor(color);

            // In fraction mode the price is re-measured so fractionRect holds this value; a zero
            // fractionDownHeight means there is no lower part, and the value falls back to
            // ordinary text.
            if(showFraction && !queryPriceText.get(index).equals("--")) {
                DrawTextUtility.calculateFractionSize(
                        queryPriceText.get(index)
                        , stockItem
                        , textSize
                        , textPaint
                        , fractionRect
                        , null
                );
                if(fractionRect.fractionDownHeight==0) {
                    canvas.drawText(queryPriceText.get(index), left + textPadding * 2 + temp3, top + queryPriceHeight.get(index), textPaint);
                } else {
                    // drawFraction takes a top edge, derived from the row baseline minus the
                    // height of the price label measured just above.
                    DrawTextUtility.drawFraction(
                            canvas
                            , queryPriceText.get(index)
                            , stockItem
                            , left + textPadding * 2 + temp3
                            , top + queryPriceHeight.get(index) - textBounds.height()
                            , fractionRect.width
                            , fractionRect.height
                            , textSize
                            , textPaint
                            , Gravity.LEFT
                    );
                }
            } else {
                //draw text not fraction
                canvas.drawText(queryPriceText.get(index), left + textPadding * 2 + temp3, top + queryPriceHeight.get(index), textPaint);
            }
            index++;

            // The change row reuses the price colour. The label glyph is measured only to position
            // a direction icon in its place; the label text itself is not drawn.
            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            temp3 = textBounds.width();
            int height2 = textBounds.height();
            textPaint.setColor(Color.WHITE);

            // The icon uses the shared paint in the price colour, filled.
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            textPaint.setColor(color);
            // Fraction mode is used only for a known change; "--" goes to the plain-text branch,
            // which draws the same icon choice.
            if(showFraction && !queryPriceText.get(index).equals("--")) {
                //draw triangle icon: 1 points up, 2 points down
                if(color == Color.RED) {
                    // Red gets a triangle pointing up centred on the label slot, green one
                    // pointing down set slightly higher, and any other colour a filled circle; the
                    // icon size is half the label height.
                    GraphUtility.drawTriangle(
                            left + textPadding + temp3 / 2
                            , top + queryPriceHeight.get(index) - height2 / 3
                            , height2 / 2
                            , 1
                            , paint
                            , canvas
                    );
                } else if(color == Color.GREEN) {
                    GraphUtility.drawTriangle(
                            left + textPadding + temp3 / 2
                            , top + queryPriceHeight.get(index) - height2 / 2
                            , height2 / 2
                            , 2
                            , paint
                            , canvas
                    );
                } else {
                    canvas.drawCircle(
                            left + textPadding + temp3 / 2
                            , top + queryPriceHeight.get(index) - height2 / 3
                            , height2 / 2
                            , paint
                    );
                }
                //draw fraction text
                DrawTextUtility.calculateFractionSize(
                        queryPriceText.get(index)
                        , stockItem
                        , textSize
                        , textPaint
                        , fractionRect
                        , null
                );
                // This fallback checks fractionHeight, while the price row checked
                // fractionDownHeight; a zero value sends the change text through ordinary
                // drawText.
                if(fractionRect.fractionHeight==0) {
                    canvas.drawText(queryPriceText.get(index), left + textPadding * 2 + temp3, top + queryPriceHeight.get(index), textPaint);
                } else {
                    DrawTextUtility.drawFraction(
                            canvas
                            , queryPriceText.get(index)
                            , stockItem
                            , left + textPadding * 2 + temp3
                            , top + queryPriceHeight.get(index) - textBounds.height()
                            , fractionRect.width
                            , fractionRect.height
                            , textSize
                            , textPaint
                            , Gravity.LEFT
                    );
                }
            } else {
                //draw triangle icon: 1 points up, 2 points down
                if(color == Color.RED) {
                    GraphUtility.drawTriangle(
                            left + textPadding + temp3 / 2
                            , top + queryPriceHeight.get(index) - height2 / 3
                            , height2 / 2
                            , 1
                            , paint
                            , canvas
                    );
                } else if(color == Color.GREEN) {
                    GraphUtility.drawTriangle(
                            left + textPadding + temp3 / 2
                            , top + queryPriceHeight.get(index) - height2 / 2
                            , height2 / 2
                            , 2
                            , paint
                            , canvas
                    );
                } else {
                    canvas.drawCircle(
                            left + textPadding + temp3 / 2
                            , top + queryPriceHeight.get(index) - height2 / 3
                            , height2 / 2
                            , paint
                    );
                }

                canvas.drawText(queryPriceText.get(index), left + textPadding * 2 + temp3, top + queryPriceHeight.get(index), textPaint);
            }
            index++;

            // The volume row is drawn only when it was added, keeping index in step with the
            // lists.
            if (haveVolume) {
                textPaint.setColor(Color.WHITE);
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                temp3 = textBounds.width();
                canvas.drawText("量:", left + textPadding, top + queryPriceHeight.get(index), textPaint);

                textPaint.setColor(Color.YELLOW);
                canvas.drawText(queryPriceText.get(index), left + textPadding * 2 + temp3, top + queryPriceHeight.get(index), textPaint);
            }

            // The close label is centred horizontally in the bottom strip.
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFF636363);
            canvas.drawText("關閉", left + width / 2, top + height - textPadding * 3 / 2, textPaint);

            // The whole box becomes the tap and drag exclusion zone used by onSingleTapConfirmed
            // and onTouchEvent. The time, price and change rows are added in both measurement
            // branches, so this is reached whenever the box is drawn.
            boundsCloseButton.set(left, top, left + width, top + height);
        }
    }

    /**
     * Hook for subclasses to draw grid lines; empty by default. Called after the frame in both the
     * placeholder and normal paths.
     */
    protected void drawGrid(Canvas canvas) {
    }

    /**
     * Hook for the main indicator; isEmpty is true when called from drawEmpty and false from the
     * normal onDraw path.
     */
    protected void drawIndicator(Canvas canvas, boolean isEmpty) {
    }

    /**
     * Hook for extra main-panel drawing, called only on the normal path, after drawIndicator and
     * before the volume hooks.
     */
    protected void drawExtra(Canvas canvas) {
    }

    /**
     * Hook for the volume panel's indicator; isEmpty has the same meaning as for drawIndicator.
     */
    protected void drawVolumeIndicator(Canvas canvas, boolean isEmpty) {
    }

    /**
     * Hook for extra volume-panel drawing. The normal path calls it on every pass, the placeholder
     * path only with VOLUME_OUT and volume present.
     */
    protected void drawVolumeExtra(Canvas canvas) {
    }

    /**
     * Places each object on the chart and hands it to drawMinMax. minPrice and maxPrice are
     * vertical pixel bounds of the plotting band, not prices, and fullDuration must be positive
     * because idx is divided by it.
     */
    protected void drawMinMaxLabels(Canvas canvas, float startX, float endX, float minPrice, float maxPrice, int fullDuration, ArrayList<? extends DiagramObject> diagramObjects) {
        // A percentPriceY of 0 maps to the band's middle and +1 to minPrice. Example: minPrice 20
        // and maxPrice 220 give middleY 120 and distanceY 100, so 0.5 maps to y 70.
        float middleY = (minPrice + maxPrice) / 2;
        float distanceX = Math.abs(endX - startX);
        float distanceY = Math.abs(maxPrice - minPrice) / 2;

        float x = 0;
        float highY = 0;

        if (diagramObjects != null && !diagramObjects.isEmpty()) {
            for (int j = 0; j < diagramObjects.size(); j++) {
                DiagramObject diagramObject = diagramObjects.get(j);

                // 高/低點
                x = startX + (float) (diagramObject.idx) / fullDuration * distanceX;
                // x spreads idx over the width. Example: startX 0, endX 300, fullDuration 270 and
                // idx 135 give x 150.
                highY = middleY - (diagramObject.percentPriceY) * distanceY;

                // x and highY are passed by value, so any shifting drawMinMax does to x stays
                // local to this object.
                drawMinMax(canvas, middleY, x, highY, minPrice, maxPrice, diagramObject);
            }
        }
    }

    /**
     * Draws the high and low price labels for one point, with connector lines from the price line
     * to each label, keeping text inside the main panel. Nothing is drawn without queryPriceData,
     * because priceHigh and priceLow then stay null and both label branches require them.
     */
    private void drawMinMax(Canvas canvas, float middleY, float x, float highY, float minPrice, float maxPrice, @Nullable DiagramObject diagramObject) {
        if(diagramObject==null) {
            return;
        }

        // Both shared paints are reset, so labels start white, anti-aliased and left-aligned, and
        // connector lines use lineWidth.
        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.reset();
        paint.setStrokeWidth(lineWidth);

        boolean hasSameValue = false;
        String priceClose = null;
        String priceHigh = null;
        String priceLow = null;

        // Close, high and low come from the data source; all three are parsed as floats, so they
        // must be present and numeric for every point passed in.
        if (queryPriceData != null) {
            Bundle tempData = queryPriceData.getData(diagramObject);
            priceClose = tempData.getString(IDiagramData.PRICE_CLOSE);
            priceHigh = tempData.getString(IDiagramData.PRICE_HIGH);
            priceLow = tempData.getString(IDiagramData.PRICE_LOW);
            // hasSameValue is set only when close, high and low are all equal and isMinMaxVisible
            // returns false, which selects the stacked two-label layout.
            if (Float.parseFloat(priceClose) == Float.parseFloat(priceHigh)
                    && Float.parseFloat(priceClose) == Float.parseFloat(priceLow)) {
                if (!isMinMaxVisible(diagramObject)) {
                    hasSameValue = true;
                }
            }
        }

        // The same-value layout runs only when isHighMarkVisible allows it; its fraction branch
        // handles only points above the middle line.
        if (hasSameValue) {
            // close, high and low are equal: draw both labels beside the same point
            if (isHighMarkVisible(diagramObject)) {
                if (showFraction) {
                    textPaint.setColor(Color.WHITE);
                    // Separate FractionRect objects hold both sizes at once, because the shared
                    // fractionRect could keep only one measurement.
                    FractionRect highRect = new FractionRect();
                    if (priceHigh != null) {
                        DrawTextUtility.calculateFractionSize(
                                priceHigh
                                , stockItem
                                , textSize
                                , textPaint
                                , highRect
                                , null
                        );
                    }
                    FractionRect lowRect = new FractionRect();
                    if (priceLow != null) {
                        DrawTextUtility.calculateFractionSize(
                                priceLow
                                , stockItem
                                , textSize
                                , textPaint
                                , lowRect
                                , null
                        );
                    }
                    // When the label would rise above the panel top, both labels are anchored at
                    // topLeftY; otherwise the high label stays at the top and the low label is
                    // placed at highY.
                    if (highY < middleY) {
                        if (highY - highRect.height < mainVertex.topLeftY) {
                            if (priceHigh != null) {
                                int gravity;
                                // Gravity follows how far the label would spill past the panel:
                                // LEFT keeps x, RIGHT shifts x left by the full width, CENTER by
                                // half. Example: x 200, width 60 and bounds 40 to 400 give x 170
                                // with CENTER.
                                if (x - highRect.width / 2 < mainVertex.topLeftX) {
                                    gravity = Gravity.LEFT;
                                } else if (x + highRect.width / 2 > mainVertex.topRightX) {
                                    x -= highRect.width;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    x -= highRect.width / 2;
                                    gravity = Gravity.CENTER;
                                }
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceHigh
                                        , stockItem
                                        , x
                                        , mainVertex.topLeftY
                                        , highRect.width
                                        , highRect.height
                                        , textSize
                                        , textPaint
                                        , gravity
                                );
                            }
                            if (priceLow != null) {
                                int gravity;
                                if (x - lowRect.width / 2 < mainVertex.topLeftX) {
                                    gravity = Gravity.LEFT;
                                } else if (x + lowRect.width / 2 > mainVertex.topRightX) {
                                    x -= lowRect.width;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    x -= lowRect.width / 2;
                                    gravity = Gravity.CENTER;
                                }
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceLow
                                        , stockItem
                                        , x
                                        , mainVertex.topLeftY
                                        , lowRect.width
                                        , lowRect.height
                                        , textSize
                                        , textPaint
                                        , gravity
                                );
                            }
                        } else {
                            if (priceHigh != null) {
                                int gravity;
                                if (x - highRect.width / 2 < mainVertex.topLeftX) {
                                    gravity = Gravity.LEFT;
                                } else if (x + highRect.width / 2 > mainVertex.topRightX) {
                                    x -= highRect.width;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    x -= highRect.width / 2;
                                    gravity = Gravity.CENTER;
                                }
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceHigh
                                        , stockItem
                                        , x
                                        , mainVertex.topLeftY
                                        , highRect.width
                                        , highRect.height
                                        , textSize
                                        , textPaint
                                        , gravity
                                );
                            }
                            if (priceLow != null) {
                                int gravity;
                                if (x - lowRect.width / 2 < mainVertex.topLeftX) {
                                    gravity = Gravity.LEFT;
                                } else if (x + lowRect.width / 2 > mainVertex.topRightX) {
                                    x -= lowRect.width;
                                    gravity = Gravity.RIGHT;
                                } else {
                                    x -= lowRect.width / 2;
                                    gravity = Gravity.CENTER;
                                }
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceLow
                                        , stockItem
                                        , x
                                        , highY
                                        , lowRect.width
                                        , lowRect.height
                                        , textSize
                                        , textPaint
                                        , gravity
                                );
                            }
                        }
                    }
                } else {
                    // Plain-text labels are centre-aligned, so a drawText x is the text's centre
                    // and edge clamping moves that centre by half the text width.
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(Color.WHITE);
                    // firstLineHeight keeps the first label's height so the second label can be
                    // stacked one line lower.
                    float firstLineHeight = 0;
                    if (highY < middleY) {
                        // A point above the panel top pins both labels to the top: the high
                        // baseline one line below topLeftY and the low label one line further.
                        if (highY < mainVertex.topLeftY) {
                            if (priceHigh != null) {
                                textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), textBounds);
                                firstLineHeight = textBounds.height();
                                // Example of the clamp: x 45, width 40 and topLeftX 40 give 45 −
                                // 20 < 40, so the text is centred at 60 and spans 40 to 80.
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceHigh, mainVertex.topLeftX + textBounds.width() / 2, mainVertex.topLeftY + firstLineHeight, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceHigh, mainVertex.topRightX - textBounds.width() / 2, mainVertex.topLeftY + firstLineHeight, textPaint);
                                else
                                    canvas.drawText(priceHigh, x, mainVertex.topLeftY + firstLineHeight, textPaint);
                            }
                            if (priceLow != null) {
                                textPaint.getTextBounds(priceLow, 0, priceLow.length(), textBounds);
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceLow, mainVertex.topLeftX + textBounds.width() / 2, mainVertex.topLeftY + firstLineHeight + textBounds.height(), textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceLow, mainVertex.topRightX - textBounds.width() / 2, mainVertex.topLeftY + firstLineHeight + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(priceLow, x, mainVertex.topLeftY + firstLineHeight + textBounds.height(), textPaint);
                            }
                        } else {
                            // Inside the panel the high label's baseline is the point itself and
                            // the low label sits one text height below it.
                            if (priceHigh != null) {
                                textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), textBounds);
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceHigh, mainVertex.topLeftX + textBounds.width() / 2, highY, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceHigh, mainVertex.topRightX - textBounds.width() / 2, highY, textPaint);
                                else
                                    canvas.drawText(priceHigh, x, highY, textPaint);
                            }
                            if (priceLow != null) {
                                textPaint.getTextBounds(priceLow, 0, priceLow.length(), textBounds);
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceLow, mainVertex.topLeftX + textBounds.width() / 2, highY + textBounds.height(), textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceLow, mainVertex.topRightX - textBounds.width() / 2, highY + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(priceLow, x, highY + textBounds.height(), textPaint);
                            }
                        }
                    } else if (highY > middleY) {
                        // For points below the middle, the low label is drawn first with its
                        // baseline at the panel bottom and the high label one line below that, or,
                        // when the point is at or below the bottom edge, both are stacked from
                        // highY.
                        if (highY < mainVertex.bottomLeftY) {
                            if (priceLow != null) {
                                textPaint.getTextBounds(priceLow, 0, priceLow.length(), textBounds);
                                firstLineHeight = textBounds.height();
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceLow, mainVertex.topLeftX + textBounds.width() / 2, mainVertex.bottomLeftY, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceLow, mainVertex.topRightX - textBounds.width() / 2, mainVertex.bottomLeftY, textPaint);
                                else
                                    canvas.drawText(priceLow, x, mainVertex.bottomLeftY, textPaint);
                            }
                            if (priceHigh != null) {
                                textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), textBounds);
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceHigh, mainVertex.topLeftX + textBounds.width() / 2, mainVertex.bottomLeftY + firstLineHeight, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceHigh, mainVertex.topRightX - textBounds.width() / 2, mainVertex.bottomLeftY + firstLineHeight, textPaint);
                                else
                                    canvas.drawText(priceHigh, x, mainVertex.bottomLeftY + firstLineHeight, textPaint);
                            }
                        } else {
                            if (priceHigh != null) {
                                textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), textBounds);
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceHigh, mainVertex.topLeftX + textBounds.width() / 2, highY, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceHigh, mainVertex.topRightX - textBounds.width() / 2, highY, textPaint);
                                else
                                    canvas.drawText(priceHigh, x, highY, textPaint);
                            }
                            if (priceLow != null) {
                                textPaint.getTextBounds(priceLow, 0, priceLow.length(), textBounds);
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceLow, mainVertex.topLeftX + textBounds.width() / 2, highY + textBounds.height(), textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceLow, mainVertex.topRightX - textBounds.width() / 2, highY + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(priceLow, x, highY + textBounds.height(), textPaint);
                            }
                        }
                    }
                }
            }
        } else {
            // Normal layout: the high and low marks are handled independently, each at its own y
            // from percentHighY or percentLowY.
            float distanceY = Math.abs(maxPrice - minPrice) / 2;
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // The high mark needs both the subclass hook and a high price; the label is
            // centre-aligned for the plain-text paths.
            if (isHighMarkVisible(diagramObject) && priceHigh != null) {
                float temp;
                // temp is the high label's y. Example: middleY 120, distanceY 100 and percentHighY
                // 0.8 give 40.
                temp = middleY - diagramObject.percentHighY * distanceY;

                // When there is no close or the close equals the high, the point is the high
                // itself, so only the label is drawn and no connector line is needed.
                if (priceClose == null || Float.parseFloat(priceClose) == Float.parseFloat(priceHigh)) {
                    if(showFraction) {
                        DrawTextUtility.calculateFractionSize(
                                priceHigh
                                , stockItem
                                , textSize
                                , textPaint
                                , fractionRect
                                , null
                        );
                        // The fraction box sits above temp; its x and gravity come from the same
                        // nested test, pinned left when x minus the full width passes the left
                        // edge, pinned right when x plus the full width passes the right edge,
                        // centred otherwise.
                        DrawTextUtility.drawFraction(
                                canvas
                                , priceHigh
                                , stockItem
                                , x - fractionRect.width<mainVertex.topLeftX?mainVertex.topLeftX
                                    :x + fractionRect.width>mainVertex.topRightX?mainVertex.topRightX-fractionRect.width
                                    :x - fractionRect.width/2
                                , temp-fractionRect.height
                                , fractionRect.width
                                , fractionRect.height
                                , textSize
                                , textPaint
                                , x - fractionRect.width<mainVertex.topLeftX?Gravity.LEFT
                                    :x + fractionRect.width>mainVertex.topRightX?Gravity.RIGHT
                                    :Gravity.CENTER
                        );
                    } else {
                        textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), textBounds);
                        // Plain text uses temp as the baseline and clamps by half the width.
                        if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                            canvas.drawText(priceHigh, mainVertex.topLeftX + textBounds.width() / 2, temp, textPaint);
                        else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                            canvas.drawText(priceHigh, mainVertex.topRightX - textBounds.width() / 2, temp, textPaint);
                        else
                            canvas.drawText(priceHigh, x, temp, textPaint);
                    }
                } else {
                    // 連接最高價數字與價格線的直線
                    if (temp < middleY) {
                        // 文字的位置在上方
                        if (highY > middleY) {
                            // When the label is above the middle and the point below it, the
                            // connector is split at the middle: green below, red above. With
                            // invertColor or simpleMode both parts use highlightColor.
                            paint.setColor(!invertColor && !simpleMode ? Color.GREEN : highlightColor);
                            canvas.drawLine(x, highY, x, middleY, paint);
                            paint.setColor(!invertColor && !simpleMode ? Color.RED : highlightColor);
                            canvas.drawLine(x, middleY, x, temp, paint);
                        } else {
                            // With both the point and the label above the middle, a single red
                            // connector runs from the point to the label.
                            paint.setColor(!invertColor && !simpleMode ? Color.RED : highlightColor);
                            canvas.drawLine(x, highY, x, temp, paint);
                        }
                    } else if (temp > middleY) {
                        // 文字的位置在下方
                        paint.setColor(!invertColor && !simpleMode ? Color.GREEN : highlightColor);
                        // A high label below the middle gets a single green connector.
                        canvas.drawLine(x, highY, x, temp, paint);
                    }

                    // The high price is measured once into the shared fractionRect and reused by
                    // every placement below.
                    if(showFraction) {
                        //draw with fraction for text

                        DrawTextUtility.calculateFractionSize(
                                priceHigh
                                , stockItem
                                , textSize
                                , textPaint
                                , fractionRect
                                , null
                        );

                        // A label above the middle whose box would cross the panel top is pinned
                        // at topLeftY; otherwise its bottom edge sits on temp.
                        if (temp < middleY) {
                            // 文字的位置在上方
                            if (temp - fractionRect.height < mainVertex.topLeftY) {
                                // Fraction labels are pinned when x minus or plus the full width
                                // crosses an edge, a stricter test than the half-width test used
                                // for plain text.
                                if (x - fractionRect.width < mainVertex.topLeftX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceHigh
                                            , stockItem
                                            , mainVertex.topLeftX
                                            , mainVertex.topLeftY
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.LEFT
                                    );
                                } else if (x + fractionRect.width > mainVertex.topRightX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            ,priceHigh
                                            , stockItem
                                            , mainVertex.topRightX - fractionRect.width
                                            , mainVertex.topLeftY
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.RIGHT
                                    );
                                } else {
                                    DrawTextUtility.drawFraction(
                                        canvas
                                        ,priceHigh
                                        , stockItem
                                        , x - fractionRect.width/2
                                        , mainVertex.topLeftY
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.CENTER
                                    );
                                }
                            } else {
                                if (x - fractionRect.width < mainVertex.topLeftX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceHigh
                                            , stockItem
                                            , mainVertex.topLeftX
                                            , temp-fractionRect.height
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.LEFT
                                    );
                                } else if (x + fractionRect.width > mainVertex.topRightX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceHigh
                                            , stockItem
                                            , mainVertex.topRightX - fractionRect.width
                                            , temp-fractionRect.height
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.RIGHT
                                    );
                                } else {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceHigh
                                            , stockItem
                                            , x - fractionRect.width/2
                                            , temp-fractionRect.height
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.CENTER
                                    );
                                }
                            }
                        } else {
                            // 文字的位置在下方
                            if (x - fractionRect.width < mainVertex.topLeftX) {
                                // Below the middle the box bottom sits on temp, with no extra
                                // check against the panel bottom.
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceHigh
                                        , stockItem
                                        , mainVertex.topLeftX
                                        , temp-fractionRect.height
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.LEFT
                                );
                            } else if (x + fractionRect.width > mainVertex.topRightX) {
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceHigh
                                        , stockItem
                                        , mainVertex.topRightX - fractionRect.width
                                        , temp-fractionRect.height
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.RIGHT
                                );
                            } else {
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceHigh
                                        , stockItem
                                        , x - fractionRect.width/2
                                        , temp-fractionRect.height
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.CENTER
                                );
                            }
                        }
                    } else {
                        //draw with priceHigh as text
                        textPaint.getTextBounds(priceHigh, 0, priceHigh.length(), textBounds);
                        // Plain text above the middle: if the text would cross the top, its
                        // baseline moves to one text height below topLeftY; otherwise it stays at
                        // temp.
                        if (temp < middleY) {
                            // 文字的位置在上方
                            if (temp - textBounds.height() < mainVertex.topLeftY) {
                                // Same half-width clamping as the other plain-text labels.
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX) {
                                    canvas.drawText(priceHigh, mainVertex.topLeftX
                                            + textBounds.width() / 2, mainVertex.topLeftY
                                            + textBounds.height(), textPaint);
                                } else if (x + textBounds.width() / 2 > mainVertex.topRightX) {
                                    canvas.drawText(priceHigh, mainVertex.topRightX
                                            - textBounds.width() / 2, mainVertex.topLeftY
                                            + textBounds.height(), textPaint);
                                } else
                                    canvas.drawText(priceHigh, x, mainVertex.topLeftY
                                            + textBounds.height(), textPaint);
                            } else {
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceHigh, mainVertex.topLeftX
                                            + textBounds.width() / 2, temp, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceHigh, mainVertex.topRightX
                                            - textBounds.width() / 2, temp, textPaint);
                                else
                                    canvas.drawText(priceHigh, x, temp, textPaint);
                            }
                        } else {
                            // Below the middle the baseline stays at temp with only horizontal
                            // clamping.
                            if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                canvas.drawText(priceHigh, mainVertex.topLeftX
                                        + textBounds.width() / 2, temp, textPaint);
                            else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                canvas.drawText(priceHigh, mainVertex.topRightX
                                        - textBounds.width() / 2, temp, textPaint);
                            else
                                canvas.drawText(priceHigh, x, temp, textPaint);
                        }
                    }
                }
            }

            // The low mark mirrors the high mark but hangs its label below temp, so the text sits
            // under the low point.
            if (isLowMarkVisible(diagramObject) && priceLow != null) {
                float temp;
                // temp is the low label's y. Example: middleY 120, distanceY 100 and percentLowY
                // −0.6 give 180.
                temp = middleY - diagramObject.percentLowY * distanceY;

                // When there is no close or the close equals the low, only the label is drawn: the
                // fraction box top at temp, or the plain-text baseline one text height below temp.
                if (priceClose == null || Float.parseFloat(priceClose) == Float.parseFloat(priceLow)) {
                    if(showFraction) {
                        DrawTextUtility.calculateFractionSize(
                                priceLow
                                , stockItem
                                , textSize
                                , textPaint
                                , fractionRect
                                , null
                        );
                        // Fraction placement uses the same full-width pin test as the high mark.
                        DrawTextUtility.drawFraction(
                                canvas
                                , priceLow
                                , stockItem
                                , x - fractionRect.width<mainVertex.topLeftX?mainVertex.topLeftX
                                    :x + fractionRect.width>mainVertex.topRightX?mainVertex.topRightX-fractionRect.width
                                    :x - fractionRect.width/2
                                , temp
                                , fractionRect.width
                                , fractionRect.height
                                , textSize
                                , textPaint
                                , x - fractionRect.width<mainVertex.topLeftX?Gravity.LEFT
                                    :x + fractionRect.width>mainVertex.topRightX?Gravity.RIGHT
                                    :Gravity.CENTER
                        );
                    } else {
                        // String.valueOf returns the same string for a non-null value, so this is
                        // ordinary measurement of priceLow.
                        textPaint.getTextBounds(String.valueOf(priceLow), 0, String.valueOf(priceLow).length(), textBounds);
                        if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                            canvas.drawText(priceLow, mainVertex.topLeftX + textBounds.width() / 2, temp + textBounds.height(), textPaint);
                        else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                            canvas.drawText(priceLow, mainVertex.topRightX - textBounds.width() / 2, temp + textBounds.height(), textPaint);
                        else
                            canvas.drawText(priceLow, x, temp + textBounds.height(), textPaint);
                    }
                } else {
                    // A low label below the middle gets a connector from the point; its colour
                    // depends on which side of the middle the point is on.
                    if (temp > middleY) {
                        // The flag is true when the point is above the middle, meaning the
                        // connector crosses the middle and is drawn in two parts.
                        boolean isOpenUnderCenter = false;

                        if (highY < middleY)
                            isOpenUnderCenter = true;

                        // 最低點數字的縱向位置比中線低,作法同最高點數字
                        if (isOpenUnderCenter) {
                            // A crossing connector is red from the point down to the middle and
                            // green from the middle to the label, or highlightColor for both with
                            // invertColor or simpleMode.
                            if (!invertColor && !simpleMode) {
                                paint.setColor(Color.RED);
                            } else {
                                paint.setColor(highlightColor);
                            }
                            canvas.drawLine(x, highY, x, middleY, paint);
                            if (!invertColor && !simpleMode) {
                                paint.setColor(Color.GREEN);
                            } else {
                                paint.setColor(highlightColor);
                            }
                            canvas.drawLine(x, middleY, x, temp, paint);
                        } else {
                            // With the point already below the middle, one green connector runs to
                            // the label.
                            if (!invertColor && !simpleMode) {
                                paint.setColor(Color.GREEN);
                            } else {
                                paint.setColor(highlightColor);
                            }
                            canvas.drawLine(x, highY, x, temp, paint);
                        }
                    } else {
                        // A low label above the middle gets a red connector; here only invertColor
                        // switches it to highlightColor.
                        if (temp < middleY) {
                            if(invertColor) {
                                paint.setColor(highlightColor);
                            } else {
                                paint.setColor(Color.RED);
                            }
                            canvas.drawLine(x, highY, x, temp, paint);
                        }
                    }

                    // The low price is measured once into fractionRect and reused by each
                    // placement below.
                    if(showFraction) {
                        DrawTextUtility.calculateFractionSize(
                                priceLow
                                , stockItem
                                , textSize
                                , textPaint
                                , fractionRect
                                , null
                        );
                        // Below the middle, a box whose bottom would pass the panel bottom is
                        // pinned so its bottom edge sits on bottomLeftY; otherwise its top edge is
                        // at temp.
                        if (temp > middleY) {
                            // 文字的位置在下方
                            if (temp + fractionRect.height > mainVertex.bottomLeftY) {
                                // Horizontal pinning uses the full-width test, as for the high
                                // label.
                                if (x - fractionRect.width < mainVertex.topLeftX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceLow
                                            , stockItem
                                            , mainVertex.topLeftX
                                            , mainVertex.bottomLeftY - fractionRect.height
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.LEFT
                                    );
                                } else if (x + fractionRect.width > mainVertex.topRightX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceLow
                                            , stockItem
                                            , mainVertex.topRightX - fractionRect.width
                                            , mainVertex.bottomLeftY - fractionRect.height
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.RIGHT
                                    );
                                } else {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceLow
                                            , stockItem
                                            , x - fractionRect.width/2
                                            , mainVertex.bottomLeftY - fractionRect.height
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.CENTER
                                    );
                                }
                            } else {
                                if (x - fractionRect.width < mainVertex.topLeftX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceLow
                                            , stockItem
                                            , mainVertex.topLeftX
                                            , temp
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.LEFT
                                    );
                                } else if (x + fractionRect.width > mainVertex.topRightX) {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceLow
                                            , stockItem
                                            , mainVertex.topRightX - fractionRect.width
                                            , temp
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.RIGHT
                                    );
                                } else {
                                    DrawTextUtility.drawFraction(
                                            canvas
                                            , priceLow
                                            , stockItem
                                            , x - fractionRect.width/2
                                            , temp
                                            , fractionRect.width
                                            , fractionRect.height
                                            , textSize
                                            , textPaint
                                            , Gravity.CENTER
                                    );
                                }
                            }
                        } else {
                            // 文字的位置在上方
                            if (x - fractionRect.width < mainVertex.topLeftX) {
                                // Above the middle the box top stays at temp with only horizontal
                                // pinning.
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceLow
                                        , stockItem
                                        , mainVertex.topLeftX
                                        , temp
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.LEFT
                                );
                            } else if (x + fractionRect.width > mainVertex.topRightX) {
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceLow
                                        , stockItem
                                        , mainVertex.topRightX - fractionRect.width
                                        , temp
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.RIGHT
                                );
                            } else {
                                DrawTextUtility.drawFraction(
                                        canvas
                                        , priceLow
                                        , stockItem
                                        , x - fractionRect.width/2
                                        , temp
                                        , fractionRect.width
                                        , fractionRect.height
                                        , textSize
                                        , textPaint
                                        , Gravity.CENTER
                                );
                            }
                        }
                    } else {
                        //draw priceLow as text
                        textPaint.getTextBounds(String.valueOf(priceLow), 0, String.valueOf(priceLow).length(), textBounds);
                        // Plain text below the middle: the baseline is temp plus one text height,
                        // moved up to bottomLeftY when that would pass the panel bottom.
                        if (temp > middleY) {
                            // 文字的位置在下方
                            if (temp + textBounds.height() > mainVertex.bottomLeftY) {
                                // Same half-width horizontal clamp as the other plain-text labels.
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceLow, mainVertex.topLeftX
                                            + textBounds.width() / 2, mainVertex.bottomLeftY, textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceLow, mainVertex.topRightX
                                            - textBounds.width() / 2, mainVertex.bottomLeftY, textPaint);
                                else
                                    canvas.drawText(priceLow, x, mainVertex.bottomLeftY, textPaint);
                            } else {
                                // Within the panel the text hangs one text height below temp.
                                if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                    canvas.drawText(priceLow, mainVertex.topLeftX
                                            + textBounds.width() / 2, temp + textBounds.height(), textPaint);
                                else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                    canvas.drawText(priceLow, mainVertex.topRightX
                                            - textBounds.width() / 2, temp + textBounds.height(), textPaint);
                                else
                                    canvas.drawText(priceLow, x, temp + textBounds.height(), textPaint);
                            }
                        } else {
                            // 文字的位置在上方
                            if (x - textBounds.width() / 2 < mainVertex.topLeftX)
                                canvas.drawText(priceLow, mainVertex.topLeftX
                                        + textBounds.width() / 2, temp + textBounds.height(), textPaint);
                            else if (x + textBounds.width() / 2 > mainVertex.topRightX)
                                canvas.drawText(priceLow, mainVertex.topRightX
                                        - textBounds.width() / 2, temp + textBounds.height(), textPaint);
                            else
                                canvas.drawText(priceLow, x, temp + textBounds.height(), textPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the price line for a run of objects between startX and endX, with minPrice and
     * maxPrice as the vertical pixel band. simpleMode draws one highlight line with a fill down to
     * the band bottom and can join several consecutive calls through lastX and lastY. Otherwise
     * three passes draw rising runs in red with the top gradient, falling runs in green with the
     * bottom gradient and flat runs in yellow, each filled back to the middle line. Every pass
     * also records the point under the query line in queryY and queryObject.
     */
    protected void drawPriceArea(Canvas canvas, float startX, float endX, float minPrice, float maxPrice, int fullDuration, ArrayList<? extends DiagramObject> diagramObjects, boolean isFirstPart, boolean isLastPart) {
        // The main panel height is the cache key for the gradients.
        float base = mainVertex.bottomLeftY - mainVertex.topLeftY;

        // 初始化shader
        if (base > 0 && base != mDiffPixel) {
            // The gradients are rebuilt only when the panel height differs from mDiffPixel, and
            // they span the band given by minPrice and maxPrice at the time of the rebuild.
            mDiffPixel = base;
            // secondHeight is the band's middle, where the rise and fall gradients fade out.
            float secondHeight = (minPrice + maxPrice) / 2;
            // simpleMode uses one gradient over the whole band, alpha going from 153 at the top to
            // 25 at the bottom.
            if(simpleMode) {
                LinearGradient linearGradient3 = new LinearGradient(0,minPrice,0,maxPrice,new int[]{Color.argb((int) (255 * 0.6), 234, 96, 0), Color.argb((int) (255 * 0.1), 234, 96, 0)},new float[]{0,1}, Shader.TileMode.CLAMP);
                linearGradientTop = linearGradient3;
            } else if (invertColor) {
                // With invertColor both gradients share the same colour and fade from the outer
                // edge toward the middle.
                LinearGradient linearGradient3 = new LinearGradient(0, minPrice, 0, secondHeight, new int[]{Color.argb((int) (255 * 0.6), 234, 96, 0), Color.argb((int) (255 * 0.1), 234, 96, 0)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                linearGradientTop = linearGradient3;

                LinearGradient linearGradient2 = new LinearGradient(0, maxPrice, 0, secondHeight, new int[]{Color.argb((int) (255 * 0.6), 234, 96, 0), Color.argb((int) (255 * 0.1), 234, 96, 0)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                linearGradientBottom = linearGradient2;
            } else {
                // The default red and green gradients fade from alpha 200 at the outer edge
                // through 150 at 70% of the way to about 35 at the middle.
                LinearGradient linearGradient3 = new LinearGradient(0, minPrice, 0, secondHeight, new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb((int) (255 * 0.14), 150, 0, 0)}, new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
                linearGradientTop = linearGradient3;

                LinearGradient linearGradient2 = new LinearGradient(0, maxPrice, 0, secondHeight, new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb((int) (255 * 0.14), 0, 80, 0)}, new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
                linearGradientBottom = linearGradient2;
            }
        }

        // The gradients are refreshed even for an empty list, so a later call with data finds them
        // ready.
        if (diagramObjects == null || diagramObjects.isEmpty()) {
            return;
        }

        // distanceY is half the band, so percentPriceY of ±1 reaches the band edges.
        float distanceX = Math.abs(endX - startX);
        float distanceY = Math.abs(maxPrice - minPrice) / 2;

        float x = 0;
        float y = 0;

        // vars for compatible with rise fall trend
        boolean isFirstRun = true;
        float lastOneX = 0;
        float waitFillX = 0;
        float waitFillY = 0;
        float lastPointX = 0;
        float lastPointY = 0;
        // The middle of the band is the baseline that rise and fall areas are filled back to.
        float fillPoint = (minPrice + maxPrice) / 2;

        // The hit width is one idx step in pixels. Example: distanceX 300 and fullDuration 270
        // give about 1.11, so a point matches when its x is within that distance of queryX.
        float queryRange = 0;

        if(isShowQueryPriceLine) {
            queryRange = distanceX / fullDuration;
        }

        // The paint and path are cleared so no shader or figure from an earlier call carries into
        // this line.
        paint.reset();
        path.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // In simpleMode the line is a single path of all points; the local lastX and lastY hold
        // the left anchor used to close the fill.
        if(simpleMode) {
            float lastX = 0;
            float lastY = 0;

            for (int j = 0; j < diagramObjects.size(); j++) {
                DiagramObject diagramObject = diagramObjects.get(j);
                // Same idx and percent mapping as drawMinMaxLabels.
                x = startX + (float) (diagramObject.idx) / fullDuration * distanceX;
                y = fillPoint - (diagramObject.percentPriceY) * distanceY;
                // Only the first match is taken, because queryY stops being negative once set.
                if (isShowQueryPriceLine && queryY < 0 && Math.abs(x - queryX) < queryRange) {
                    queryY = y;
                    queryObject = diagramObject;
                }

                // The first point starts the path and sets the fill's left anchor.
                if(j==0) {
                    // The first part starts at the panel's left edge with a flat lead-in at the
                    // first point's height, so the line reaches the frame.
                    if(isFirstPart) {
                        //first part with condition full width
                        path.moveTo(mainVertex.topLeftX, y);
                        path.lineTo(x, y);
                        lastX = mainVertex.topLeftX;
                        lastY = y;
                    } else {
                        //first part without condition full width
                        path.moveTo(startX, y);
                        // A later part starts at startX; its fill anchor is the end point left in
                        // the fields by the previous call, so parts must be drawn left to right.
                        path.lineTo(x, y);
                        lastX = this.lastX;
                        lastY = this.lastY;
                    }
                    // The fields are updated at once so a single-point part still hands its end to
                    // the next call.
                    this.lastX = x;
                    this.lastY = y;
                    // A list of one point draws and fills straight away.
                    if(j==diagramObjects.size()-1) {
                        paint.setColor(highlightColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        // In the last part a single point is stroked and filled back to the anchor
                        // down to maxPrice, the band bottom.
                        if(isLastPart) {
                            //Only one point for full duration
                            canvas.drawPath(path,paint);
                            path.lineTo(x,maxPrice);
                            path.lineTo(lastX,maxPrice);
                            path.lineTo(lastX,lastY);
                            path.close();
                            paint.setShader(linearGradientTop);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(path, paint);

                            this.lastX = x;
                            this.lastY = y;
                        } else {
                            //Only one point for part of full duration
                            path.lineTo(endX,y);
                            // In other parts the single point is extended flat to endX before
                            // stroking, so the next part joins without a gap.
                            canvas.drawPath(path,paint);
                            path.lineTo(endX,maxPrice);
                            path.lineTo(lastX,maxPrice);
                            path.lineTo(lastX,lastY);
                            path.close();
                            paint.setShader(linearGradientTop);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(path, paint);

                            // The next part will anchor at endX.
                            this.lastX = endX;
                            this.lastY = y;
                        }
                    }
                }
                else {
                    // At the last point the fields are set to endX and this y even in the last
                    // part, so the next call starts from the right edge at the final height.
                    if(j==diagramObjects.size()-1) {
                        this.lastX = endX;
                        this.lastY = y;
                        path.lineTo(x,y);
                        paint.setColor(highlightColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        if(isLastPart) {
                            //draw last point
                            canvas.drawPath(path,paint);
                            // The last part ends at the last point; any other part is stretched
                            // flat to endX first.
                            path.lineTo(x,maxPrice);
                        } else {
                            //draw last point with full width
                            path.lineTo(endX,y);
                            canvas.drawPath(path,paint);
                            path.lineTo(endX,maxPrice);
                        }
                        // The fill closes down to maxPrice and back to the left anchor, shaded
                        // with the single simpleMode gradient.
                        path.lineTo(lastX,maxPrice);
                        path.lineTo(lastX,lastY);
                        path.close();
                        paint.setShader(linearGradientTop);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                    } else {
                        // Intermediate points only extend the line; stroking and filling wait for
                        // the last point.
                        path.lineTo(x, y);
                    }
                }
            }
        } else {
            // First pass: runs of points above the middle (positive percentPriceY).
            for (int j = 0; j < diagramObjects.size(); j++) {
                DiagramObject diagramObject = diagramObjects.get(j);

                x = startX + (float) (diagramObject.idx) / fullDuration * distanceX;
                y = fillPoint - (diagramObject.percentPriceY) * distanceY;
                if (isShowQueryPriceLine && queryY < 0 && Math.abs(x - queryX) < queryRange) {
                    queryY = y;
                    queryObject = diagramObject;
                }

                // A positive point either starts a new red run or continues the current one.
                if (diagramObject.percentPriceY > 0) {
                    if (isFirstRun) {
                        // A new run starts from an empty path so earlier runs are not stroked
                        // again.
                        path.reset();

                        // The first object starts the run at the point itself and uses it as the
                        // fill anchor.
                        if (j == 0) {
                            path.moveTo(x, y);
                            waitFillX = x;
                            waitFillY = y;
                        } else {
                            // Later runs start where the line leaves the middle, so the red area
                            // meets the middle line without a gap.
                            DiagramObject lastOneObject = diagramObjects.get(j - 1);

                            // 該支線之前最後一個數據沒有升跌資料,用最後有升跌資料的點取代為起點
                            if (lastOneObject.percentPriceY == 0) {
                                // After a flat point the run starts at that point's x on the
                                // middle line.
                                waitFillX = startX + (float) (lastOneObject.idx) / fullDuration * distanceX;
                                waitFillY = fillPoint;
                                path.moveTo(waitFillX, waitFillY);
                                path.lineTo(x, y);
                            } else if (diagramObjects.get(j - 1).percentPriceY < 0){
                                float preX = startX + (float) (lastOneObject.idx) / fullDuration * distanceX;
                                float preY = fillPoint - (lastOneObject.percentPriceY) * distanceY;
                                // After a falling point the run starts where the segment between
                                // the two points crosses the middle, found by getX.
                                waitFillX = getX(fillPoint, preX, preY, x, y);
                                waitFillY = fillPoint;
                                path.moveTo(waitFillX, waitFillY);
                                path.lineTo(x, y);
                            } else {
                                waitFillX = startX;
                                waitFillY = y;
                                path.moveTo(waitFillX, waitFillY);
                                path.lineTo(x, y);
                            }
                        }
                        // The run stays open until a non-positive point or the end of the list
                        // closes it.
                        isFirstRun = false;
                    } else {
                        path.lineTo(x, y);
                    }

                    // A run reaching the end of the list is stroked, then closed down to the
                    // middle and back to its anchor and filled.
                    if (j == diagramObjects.size() - 1) {
                        // 繪製紅色線條部分
                        paint.setColor(invertColor ? highlightColor : Color.RED);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        canvas.drawPath(path, paint);

                        // 繪製紅色區塊
                        path.lineTo(x, fillPoint);
                        path.lineTo(waitFillX, fillPoint);
                        path.lineTo(waitFillX, waitFillY);
                        path.close();
                        paint.setShader(linearGradientTop);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                    }

                    // lastOneX keeps the anchor x so the closing step can reach it after the run
                    // ends.
                    lastOneX = waitFillX;

                    // The last positive point is kept so getX can find where the line crosses the
                    // middle when the run ends.
                    lastPointX = x;
                    lastPointY = y;
                } else{
                    // A non-positive point ends an open run: the line is extended to the flat
                    // point, or to the crossing for a falling point, then stroked and filled.
                    if (!isFirstRun) {
                        if (diagramObject.percentPriceY == 0) {
                            path.lineTo(x, y);
                        }else if (diagramObject.percentPriceY < 0){

                            // Example: middle 120, last point (50, 100) and falling point (60,
                            // 150) give a = 20 and b = 30, so the line ends at x 54.
                            float crossX = getX(fillPoint, lastPointX, lastPointY, x, y);
                            path.lineTo(crossX, fillPoint);
                        }

                        // 繪製紅色線條部分
                        paint.setColor(invertColor ? highlightColor : Color.RED);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        canvas.drawPath(path, paint);

                        // 繪製紅色區塊
                        path.lineTo(lastOneX, fillPoint);
                        // The fill closes along the middle line back to the run's anchor.
                        path.lineTo(lastOneX, waitFillY);
                        path.close();
                        paint.setShader(linearGradientTop);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);

                        // The path is cleared and the next positive point starts a fresh run.
                        path.reset();
                        isFirstRun = true;
                    }
                }
            }

            // The paint is reset so the top gradient set for the red fill is not applied to the
            // green pass.
            paint.reset();
            //綠色部分
            path.reset();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // vars for compatible with rise fall trend
            isFirstRun = true;
            lastOneX = 0;
            // Second pass: runs of points below the middle, built the same way with green and the
            // bottom gradient.
            for (int j = 0; j < diagramObjects.size(); j++) {
                paint.setColor(invertColor ? highlightColor : Color.GREEN);
                paint.setStrokeWidth(lineWidth);
                DiagramObject diagramObject = diagramObjects.get(j);

                x = startX + (float) (diagramObject.idx) / fullDuration * distanceX;
                y = fillPoint - (diagramObject.percentPriceY) * distanceY;

                // Unlike the first pass, this test does not check queryY < 0, so a match here
                // replaces any match from the red pass.
                if (isShowQueryPriceLine && Math.abs(x - queryX) < queryRange) {
                    queryY = y;
                    queryObject = diagramObject;
                }

                // A negative point starts or continues a green run.
                if (diagramObject.percentPriceY < 0) {
                    if (isFirstRun) {
                        // The first object starts the run at the point and records it as the fill
                        // anchor.
                        if (j == 0) {
                            path.moveTo(x, y);
                            lastOneX = x;
                            waitFillY = y;
                        } else {
                            DiagramObject preObject = diagramObjects.get(j - 1);
                            // After a flat point the run starts on the middle line at that point's
                            // x.
                            if (preObject.percentPriceY == 0) {
                                lastOneX = startX + (float) (preObject.idx) / fullDuration * distanceX;
                                waitFillY = fillPoint;
                                path.moveTo(lastOneX, waitFillY);
                                path.lineTo(x, y);
                            } else if(diagramObjects.get(j - 1).percentPriceY > 0){
                                float preX = startX + (float) (preObject.idx) / fullDuration * distanceX;
                                float preY = fillPoint - (preObject.percentPriceY) * distanceY;
                                // After a rising point the run starts at the crossing of the
                                // middle line, found by getX.
                                lastOneX = getX(fillPoint, preX, preY, x, y);
                                waitFillY = fillPoint;
                                path.moveTo(lastOneX, waitFillY);
                                path.lineTo(x, y);
                            }
                        }

                        isFirstRun = false;
                    } else {
                        path.lineTo(x, y);
                    }

                    // A run reaching the end of the list is stroked, then filled back to the
                    // middle with the bottom gradient.
                    if (j == diagramObjects.size() - 1) {
                        paint.setColor(invertColor ? highlightColor : Color.GREEN);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, paint);

                        // 繪製綠色區塊
                        path.lineTo(x, fillPoint);
                        path.lineTo(lastOneX, fillPoint);
                        path.lineTo(lastOneX, waitFillY);
                        path.close();
                        paint.setShader(linearGradientBottom);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);

                        path.reset();
                    }

                    lastPointY = y;
                    lastPointX = x;
                } else {
                    // A non-negative point ends an open green run, at the flat point or at the
                    // crossing for a rising point.
                    if (!isFirstRun) {
                        if (diagramObject.percentPriceY == 0) {
                            path.lineTo(x, y);
                        }else if (diagramObject.percentPriceY > 0){
                            // getX gets the previous negative point first, so the crossing is
                            // measured from the left end of the segment.
                            float crossX = getX(fillPoint, lastPointX, lastPointY, x, y);
                            path.lineTo(crossX, fillPoint);
                        }
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, paint);

                        // 繪製綠色區塊
                        path.lineTo(lastOneX, fillPoint);
                        // The fill closes along the middle back to the run's start.
                        path.lineTo(lastOneX, waitFillY);
                        path.close();
                        paint.setShader(linearGradientBottom);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);

                        path.reset();
                        isFirstRun = true;
                    }
                }
            }

            // Third pass: flat runs with percentPriceY exactly 0 are stroked only, with no fill.
            path.reset();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // vars for compatible with rise fall trend
            isFirstRun = true;
            // The colour is set on every point because nothing else changes the paint inside this
            // loop.
            for (int j = 0; j < diagramObjects.size(); j++) {
                // Flat runs are yellow, or highlightColor with invertColor.
                paint.setColor(invertColor ? highlightColor : 0xFFFFFF00);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);

                DiagramObject diagramObject = diagramObjects.get(j);

                x = startX + (float) (diagramObject.idx) / fullDuration * distanceX;
                y = fillPoint - (diagramObject.percentPriceY) * distanceY;
                // As in the green pass, a match here replaces any earlier query match.
                if (isShowQueryPriceLine && Math.abs(x - queryX) < queryRange) {
                    queryY = y;
                    queryObject = diagramObject;
                }

                // Consecutive zero points form one path; the run is stroked when a non-zero point
                // follows or the list ends.
                if (diagramObject.percentPriceY == 0) {
                    if (isFirstRun) {
                        path.moveTo(x, y);

                        isFirstRun = false;
                    } else {
                        path.lineTo(x, y);
                    }

                    if (j == diagramObjects.size() - 1) {
                        canvas.drawPath(path, paint);
                        path.reset();
                    }
                } else {
                    // A non-zero point closes the current flat run and the next zero point starts
                    // a new one.
                    if (!isFirstRun) {
                        canvas.drawPath(path, paint);
                        path.reset();
                        isFirstRun = true;
                    }
                }
            }
        }
    }

    /**
     * Draws each object's volume as a vertical line rising from maxVolume, the bottom pixel of the
     * volume band, in a fixed blue. minVolume and maxVolume are pixel positions, not volumes.
     */
    protected void drawVolumeBars(Canvas canvas, float startX, float endX, float minVolume, float maxVolume, int fullDuration, ArrayList<? extends DiagramObject> diagramObjects) {
        // Nothing is drawn for a null or empty list.
        if (diagramObjects == null || diagramObjects.isEmpty()) {
            return;
        }

        // After a reset the stroke width is 0, which Android draws as a one-pixel hairline.
        paint.reset();
        paint.setColor(0xFF00A7DE);

        // distanceY is the full band height, so percentVolumeY of 1 reaches minVolume.
        float distanceX = Math.abs(endX - startX);
        float distanceY = Math.abs(maxVolume - minVolume);

        for (int j = 0; j < diagramObjects.size(); j++) {
            DiagramObject diagramObject = diagramObjects.get(j);

            // Same idx mapping as the price line, so bars line up with price points.
            float x = startX + (float) (diagramObject.idx) / fullDuration * distanceX;
            // Example: minVolume 300, maxVolume 380 and percentVolumeY 0.25 give y 360, a 20-pixel
            // bar.
            float y = maxVolume - (diagramObject.percentVolumeY) * distanceY;
            canvas.drawLine(x, maxVolume, x, y, paint);
        }
    }

    /**
     * Treats start and end as HHMM clock values and returns the minutes between them.
     */
    protected int getMinuteDiff(int start, int end) {
        // Hours and minutes are split with / 100 and % 100.
        int hours = end / 100 - start / 100;
        int minutes = end % 100 - start % 100;

        // A negative minute part borrows an hour. Example: 945 to 1010 gives 1 hour and −35
        // minutes, then 0 hours and 25 minutes, so 25. Example: 930 to 1130 gives 120; an end
        // before start gives a negative result.
        if (minutes < 0) {
            hours--;
            minutes += 60;
        }

        return hours * 60 + minutes;
    }

    /**
     * Creates every shared drawing object and the gesture detector; all drawing and touch code
     * assume these exist. It runs from this class's constructors, so a subclass override runs
     * before the subclass's own field initializers.
     */
    protected void initPaints() {
        paint = new Paint();
        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        // Paddings are 5 units converted through UICalculator.getRatioWidth for the device,
        // replacing the field default of topPadding.
        leftPadding = (int) UICalculator.getRatioWidth(getContext(), 5);
        rightPadding = (int) UICalculator.getRatioWidth(getContext(), 5);
        textPadding = (int) UICalculator.getRatioWidth(getContext(), 5);
        topPadding = (int) UICalculator.getRatioWidth(getContext(), 5);
        textBounds = new Rect();
        boundsCloseButton = new RectF();
        fractionRect = new FractionRect();
        path = new Path();
        mainVertex = new Vertex();
        volumeVertex = new Vertex();
        // The gesture detector gets a CustomGesture, whose callbacks change this view's query
        // state directly.
        mGesture = new GestureDetectorCompat(getContext(), new CustomGesture());
        mGesture.setIsLongpressEnabled(true);
        // An empty list rather than null means the normal draw path is taken as soon as a
        // stockItem is set.
        diagramObjects = new ArrayList<>();
    }

    /**
     * Draws one full pass. Per-pass state is reset first, then either the placeholder or the full
     * chart is drawn, with the query box last so it sits above everything else.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fraction mode is re-read every pass, so a change of stockItem takes effect on the next
        // draw.
        showFraction = CommonUtility.isShowFraction(getContext(),this.stockItem);
        // Clearing queryObject and setting queryY to -1 lets drawPriceArea's first match win in
        // this pass, and stops a stale point from showing when nothing matches.
        queryObject = null;
        queryY = -1;

        paint.reset();
        textPaint.reset();
        // The box bounds are cleared so taps and drags are not blocked by a box from an earlier
        // pass that may not be drawn this time.
        boundsCloseButton.setEmpty();
        // The view size is stored before calculateTime and calculateVertex run.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // A null list or missing stockItem goes to the placeholder; an empty list still takes the
        // normal path.
        if (diagramObjects == null || stockItem == null) {
            drawEmpty(canvas);
        } else {
            // The two calculation steps run before any drawing, which reads the vertices they set.
            calculateTime();
            calculateVertex();
            drawFrameLine(canvas);
            drawGrid(canvas);
            drawIndicator(canvas, false);
            drawExtra(canvas);

            // The volume indicator runs only with VOLUME_OUT and a non-zero first percentVolumeY,
            // the same test used for the volume frame.
            if (volumeType == VolumeType.VOLUME_OUT
                    && !diagramObjects.isEmpty() && diagramObjects.get(0).percentVolumeY != 0) {
                drawVolumeIndicator(canvas, false);
            }

            // drawVolumeExtra runs on every normal pass regardless of volume.
            drawVolumeExtra(canvas);

            // The query box is drawn after the hooks, so any queryY and queryObject recorded by
            // drawPriceArea during those hooks are available to it.
            if (isShowQueryPriceLine) {
                drawQueryPrice(canvas);
            }
        }
    }

    /**
     * Handles dragging of the query line itself and then passes every event to the gesture
     * detector, returning its result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the line is shown, moving outside the readout box drags queryX, clamped to the
        // main panel; moves inside the box are ignored so the box can be tapped to close.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isShowQueryPriceLine && !boundsCloseButton.contains(event.getX(0), event.getY(0))) {
                float tempQueryX = event.getX(0);
                if (tempQueryX < mainVertex.topLeftX ) {
                    queryX = mainVertex.topLeftX;
                } else if(tempQueryX>mainVertex.topRightX) {
                    queryX = mainVertex.topRightX;
                } else {
                    queryX = tempQueryX;
                }
                invalidate();
            }
        }

        // The detector's result decides consumption; it reports true from the down event, so the
        // view keeps receiving the gesture.
        return mGesture.onTouchEvent(event);
    }

    /**
     * Stores the list reference without copying or redrawing; null sends the next draw to the
     * placeholder.
     */
    public void setDiagramData(ArrayList<? extends DiagramObject> diagramObjects) {
        this.diagramObjects = diagramObjects;
    }

    /**
     * A null item or one without marketType is ignored and the previous item is kept.
     */
    public void setItem(STKItem stockItem) {
        if (stockItem != null && stockItem.marketType != null)
            this.stockItem = stockItem;
    }

    /**
     * Used for price lines, connectors and the query lines; no redraw is requested.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Only stored here and returned by getMinMaxObject.
     */
    public void setMinMaxObject(DiagramObject minMaxObject){
        this.minMaxObject = minMaxObject;
    }

    /**
     * Replaces any previous listener; null disables the callbacks.
     */
    public void setOnGestureEvent(GestureEvent gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Without a data source the query box shows dashes and drawMinMax draws no labels.
     */
    public void setOnQueryPriceLine(IDiagramData queryPriceData) {
        this.queryPriceData = queryPriceData;
    }

    public void setShowRange(boolean showRange) {
        this.showRange = showRange;
    }

    /**
     * Redraws only when the size actually changes.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    /**
     * Cumulative baseline offsets of the readout rows from the box top, parallel to
     * queryPriceText.
     */
    private ArrayList<Integer> queryPriceHeight;
    /**
     * Row values of the readout box, in date, time, price, change and volume order.
     */
    private ArrayList<String> queryPriceText;
    /**
     * Points to draw; null selects the placeholder path.
     */
    protected ArrayList<? extends DiagramObject> diagramObjects;
    /**
     * Text size in pixels passed to Paint.setTextSize and the fraction routines.
     */
    protected float textSize = 12;
    protected float topPadding = 5;
    protected boolean showRange;
    protected float lineWidth;
    protected Paint paint;
    protected Paint textPaint;
    /**
     * Compared with the query price to colour the price and change rows; must be numeric whenever
     * a query price is shown.
     */
    protected String referencePrice;
    private Paint shaderPaint;
    /**
     * Rise and fall fill gradients, rebuilt together in drawPriceArea.
     */
    private LinearGradient linearGradientTop;
    private LinearGradient linearGradientBottom;
    /**
     * Main panel height at the last gradient rebuild; starts at 0 so the first non-zero height
     * builds them.
     */
    private float mDiffPixel;
    /**
     * Source of row values and high, low and close strings.
     */
    protected IDiagramData queryPriceData;
    protected GestureEvent gestureListener;
    /**
     * Horizontal pixel position of the query line, clamped to the main panel while shown and set
     * to -1 when hidden.
     */
    protected float queryX;
    /**
     * Pixel y of the matched point, or -1 when no point matched this pass.
     */
    protected float queryY;
    /**
     * Object under the query line, set by drawPriceArea and read by drawQueryPrice.
     */
    protected DiagramObject queryObject;
    protected DiagramObject minMaxObject;
    /**
     * Toggled by long press and cleared by a tap on the box or by clear.
     */
    private boolean isShowQueryPriceLine;
    /**
     * VOLUME_OUT enables the separate volume panel when volume is present.
     */
    protected VolumeType volumeType = VolumeType.VOLUME_OUT;
    protected boolean defaultShown = true;
    /**
     * When true the readout box gets a date row first.
     */
    protected boolean showDate = false;
    /**
     * Scratch bounds shared by all measuring code; each measurement overwrites the last.
     */
    protected Rect textBounds;
    /**
     * Scratch size filled by each calculateFractionSize call on it and read right after.
     */
    protected FractionRect fractionRect;
    /**
     * Bounds of the readout box from the last pass, empty until it is drawn.
     */
    private RectF boundsCloseButton;
    protected BigDecimal priceScale = BigDecimal.valueOf(100);
    /**
     * Switches rise and fall colours to highlightColor and uses the single-colour gradients.
     */
    protected boolean invertColor = false;
    /**
     * Colour for simpleMode lines and for all lines when invertColor is on.
     */
    protected int highlightColor = 0xFFEA6000;
    protected boolean simpleMode = false;//for max and min simple mode line
    /**
     * for fraction
     */
    protected STKItem stockItem;
    /**
     * Size of the previous close label measured by drawEmpty.
     */
    protected int textWidth;
    protected int textHeight;
    protected String unusedString;
    protected int unusedInt1;
    protected int unusedInt2;
    /**
     * for calculate size
     */
    private Path path;
    /**
     * Corner positions of the main and volume panels, read by every drawing step.
     */
    protected Vertex mainVertex;
    protected Vertex volumeVertex;
    /**
     * View size captured at the start of each normal or placeholder pass.
     */
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Scaled gap used inside the readout box and around the price tag.
     */
    protected int textPadding;
    protected int leftPadding;
    protected int rightPadding;
    /**
     * for last point
     */
    protected float lastX;
    /**
     * With lastX, the end point of the previous simpleMode part, used as the fill anchor when the
     * next part is drawn and updated by each drawPriceArea call.
     */
    protected float lastY;
    /**
     * for GestureDetector
     */
    private GestureDetectorCompat mGesture;
}
