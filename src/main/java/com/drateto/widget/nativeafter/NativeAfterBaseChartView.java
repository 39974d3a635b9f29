/*
 * Draws a chart of up to barCount columns with an independent left and right value axis. Each axis
 * can show stacked bars, bars stacked both ways from a center line, or dot-and-line series.
 * Callers feed data through setData, which supplies x labels and the item count, and through
 * setLeftData/setRightData or the custom-label setters, which compute gridline pixel positions and
 * the value at each gridline. onDraw paints backgrounds, bars, lines and labels in that order, and
 * drawLine records the selected point's y and text that drawAxisLabels reads afterwards for the
 * price tag. Touch handling maps an x coordinate to a bar index kept in selectedItem, while the
 * public getters and setters use indices counted from the last item.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout fields are pixel values computed from the screen size in computeLayout, not from the
 * view's measured size; only the right-axis text and price tag use getWidth().
 */
public class NativeAfterBaseChartView extends View {

    /**
     * Kept for the UICalculator scaling calls made during layout and on every draw.
     */
    protected Context context;
    /**
     * Indexed [line][item], where the item index is the bar index from the left; assigned by
     * setRightData.
     */
    protected float[][] rightValues;
    /**
     * Indexed [line][item] like rightValues; BAR mode draws only entries above zero.
     */
    protected float[][] leftValues;
    
    //The following code is used for chart data.
    protected String[] xLabels; // dates
    /**
     * Per-line item counts used to turn a bar index into an index counted from that line's end;
     * when null, setSelectLineIndex bounds the line by leftLineCount instead.
     */
    protected int[] lineItemCounts;
    /**
     * [line][item] flags: drawLine skips false points and joins only neighbouring true ones, and
     * line selection reports a false point as -1.
     */
    protected boolean[][] leftValid;
    /**
     * [line][item] flags for right lines, read only by drawLine.
     */
    protected boolean[][] rightValid;
    /**
     * Raw JSON items from setData; a non-null value lets onDraw draw even when hasData is false.
     */
    protected JSONArray dataItems;

    /**
     * Number of left lines that the bar and range loops read; setLeftData does not set it, so it
     * must be set beforehand, as setData does with 3.
     */
    protected int leftLineCount;
    protected int rightLineCount;
    /**
     * Gridline y pixels ordered top to bottom; index 0 pairs with leftAxisValues[0], the largest
     * value, and the last entry with the smallest.
     */
    protected float[] leftAxisPositions;
    protected float[] rightAxisPositions;
    /**
     * Label text per gridline for Y_TYPE_CUSTOMIZE; needs at least as many entries as
     * leftAxisPositions.
     */
    protected String[] leftCustomLabels;
    protected String[] rightCustomLabels;
    
    /**
     * Whole chart height: a third of the screen height less two 14-unit ratios; x labels and
     * titles sit near its bottom edge.
     */
    protected int plotHeight;
    protected int viewWidth;
    protected float sideMargin;   // Y-axis padding, unit: pixel
    /**
     * Equals plotHeight minus labelBoxHeight; plain bars grow up from here and center bars split
     * at half of it.
     */
    protected float plotBottom;  // Y extreme points of the bar, unit: pixel
    protected float plotWidth;    // distance between 2 Y-axis, unit: pixel
    protected float barWidth;     // bar width, unit: pixel
    protected float barGap;       // gap between bars, unit: pixel
    protected float[] barLeftX;   // bar left points, unit: pixel
    protected float labelBoxHeight; // date text height, unit: pixel
    /**
     * Number of column slots laid out; it also caps itemCount in setData and must be set before
     * computeLayout, which divides by it.
     */
    protected int barCount;

    /**
     * BAR stacks positive values up from plotBottom, CENTER_BAR stacks both signs from the middle,
     * LINE and PRICE draw points, and PRICE also adds a value tag in the axis margin.
     */
    public final int CHART_TYPE_BAR = 0;
    public final int CHART_TYPE_CENTER_BAR = 1;
    public final int CHART_TYPE_LINE = 2;
    public final int CHART_TYPE_PRICE = 3;

    /**
     * Y types steer range padding in computeAxisValues and label formatting in drawAxisLabels;
     * Y_TYPE_NULL matches no label branch and so gets empty labels.
     */
    public final int Y_TYPE_INT = 0;
    public final int Y_TYPE_FLOAT = 1;
    public final int Y_TYPE_NULL = 2;
    public final int Y_TYPE_INT_PERCENT = 3;
    public final int Y_TYPE_INT_NO_BUFFER = 4;
    public final int Y_TYPE_FLOAT_NO_BUFFER = 5;
    public final int Y_TYPE_INT_FROM_ZERO = 6;
    public final int Y_TYPE_FLOAT_FROM_ZERO = 7;
    public final int Y_TYPE_CUSTOMIZE = 8;
    
    /**
     * Fill of the full-height column drawn behind each slot; highlightColor repaints the selected
     * one.
     */
    protected final int backgroundBarColor = 0xFF171B1D;
    protected final int highlightColor = 0xFF283338;

    /**
     * Values at each gridline, largest first; setLeftData replaces it with an array whose length
     * equals the gridline count.
     */
    protected float[] leftAxisValues = new float[7];
    protected int leftYType = 0;
    /**
     * Set to true by the left data and custom setters; nothing shown here sets it back to false.
     */
    protected boolean leftAxisEnabled = false;
    /**
     * Colors are chosen by line index modulo the array length, so three colors cycle for a fourth
     * line.
     */
    protected int[] leftBarColors = {0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};

    protected float[] rightAxisValues = new float[7];
    protected int rightYType = 0;
    protected boolean rightAxisEnabled = false;
    protected int[] rightBarColors = {0xFF0C8BCF, 0xFFE64D3E, 0xFFFFAF00};

    /**
     * Counts bars from the left; getSelectBarItem and setSelectBarItem convert to and from an
     * index counted from the last item.
     */
    protected int selectedItem = -1;      // positive value means the selected item index, -1 means no item has been selected
    /**
     * Gates both the background highlight and the price tag.
     */
    protected boolean highlightSelected = true;
    /**
     * Line index that checkSelectLineItem and getSelectLineItem use into leftValid and
     * lineItemCounts; -1 means none.
     */
    protected int selectedLine = -1;
    /**
     * A line is drawn thicker only when it equals selectedLine, this flag is true and
     * selectionOnLeft matches its side.
     */
    protected boolean selectionActive = true;
    protected boolean selectionOnLeft = true;
    /**
     * Written by drawLine during each draw, with -1 meaning no point, and read by drawAxisLabels
     * in the same pass.
     */
    protected float selectedLeftY = -1;
    protected String selectedLeftText = "";
    protected float selectedRightY = -1;
    protected String selectedRightText = "";
    
    /**
     * One of the CHART_TYPE values per axis; it picks which of drawBars or drawLine paints that
     * axis.
     */
    protected int leftChartType = 0;
    protected int rightChartType = 0;

    /**
     * Number of items drawn; setData caps it at barCount and every value array needs at least this
     * many columns.
     */
    protected int itemCount = 0;
    /**
     * Lets onDraw draw without dataItems; drawBars has a local of the same name that shadows it.
     */
    protected boolean hasData = false;
    protected String leftTitle = "";
    protected String rightTitle = "";
    /**
     * Formats float labels and the selected line value with two decimals, e.g. 3.14159 becomes
     * "3.14".
     */
    private DecimalFormat df_float = new DecimalFormat("0.00");

    protected int axisTextColor = 0xFFE1E1E1;
    protected int leftTitleColor = 0xFFE1E1E1;
    protected int rightTitleColor = 0xFFE1E1E1;
    
    /**
     * Each constructor stores the context and runs initDefaults, so plotBottom and the bar
     * positions exist before any data setter reads them.
     */
    public NativeAfterBaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDefaults();
    }

    public NativeAfterBaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDefaults();
    }

    public NativeAfterBaseChartView(Context context) {
        super(context);
        this.context = context;
        initDefaults();
    }

    /**
     * Draws dot-and-line series for each axis in LINE or PRICE mode, using barLeftX for x and
     * getLeftYAxis/getRightYAxis for y, and records the y and formatted value of the selected item
     * for the price tag.
     */
    private void drawLine(Canvas canvas) {
        if (leftAxisEnabled && (leftChartType == CHART_TYPE_LINE || leftChartType == CHART_TYPE_PRICE)) {
            // Clears both sides' tag state before recomputing; when only the left block runs, the
            // right tag stays cleared for this frame.
            selectedLeftY = -1;
            selectedLeftText = "";
            selectedRightY = -1;
            selectedRightText = "";
            for (int line = 0; line < leftValues.length; line++) {

                // Fresh paints per line per draw; the color cycles through leftBarColors by line
                // index.
                Paint dotPaint = new Paint();
                dotPaint.setColor(leftBarColors[line % leftBarColors.length]);
                dotPaint.setStyle(Style.FILL_AND_STROKE);
                dotPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));

                Paint linePaint = new Paint();
                linePaint.setColor(leftBarColors[line % leftBarColors.length]);
                linePaint.setStyle(Style.FILL_AND_STROKE);
                linePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));

                // Thickens the selected left line's dots from 2 to 4 units and its segments from 1
                // to 3.
                if (line == selectedLine && selectionActive && selectionOnLeft) {
                    dotPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 4));
                    linePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 3));
                }

                // Both start at the first point so that a segment from item 0 to item 1 begins at
                // the right height.
                float y = getLeftYAxis(leftValues[line][0]);
                float lastY = getLeftYAxis(leftValues[line][0]);

                // Item 0 is handled outside the loop because it has no predecessor to connect to.
                if (leftValid[line][0]) {
                    // Dots sit at the bar's horizontal center with a fixed 4-pixel radius that
                    // does not scale with the screen.
                    canvas.drawCircle((barLeftX[0] + (barWidth / 2)), y, 4, dotPaint);
                    if (selectedItem == 0) {
                        selectedLeftY = y;
                        selectedLeftText = df_float.format(leftValues[line][0]);
                    }
                }
                // Stops at whichever is shorter, the line's data or the bar slots, so a longer row
                // never indexes past barLeftX.
                for (int j = 1; j < Math.min(leftValues[line].length, barLeftX.length); j++) {

                    if (leftValid[line][j]) {
                        y = getLeftYAxis(leftValues[line][j]);

                        // With several lines, the last line valid at the selected item overwrites
                        // earlier ones, so its value is the one tagged.
                        if (j == selectedItem) {
                            selectedLeftY = y;
                            selectedLeftText = df_float.format(leftValues[line][j]);
                        }

                        canvas.drawCircle((barLeftX[j] + (barWidth / 2)), y, 4, dotPaint);
                        // A segment is drawn only when the previous item is also valid, so an
                        // invalid item leaves a gap instead of bridging it.
                        if (leftValid[line][j - 1])
                            canvas.drawLine((barLeftX[j-1] + (barWidth / 2)), lastY, (barLeftX[j] + (barWidth / 2)), y, linePaint);
                        // Updated only for valid points; after a gap the next valid point starts
                        // fresh because the segment check above fails.
                        lastY = y;
                    }
                }
            }
        }

        //draw right lines
        if (rightAxisEnabled && (rightChartType == CHART_TYPE_LINE || rightChartType == CHART_TYPE_PRICE)) {
            // Resets only the right tag state; the left state from the block above is kept.
            selectedRightY = -1;
            selectedRightText = "";
            for (int line = 0; line < rightValues.length; line++) {

                Paint dotPaint = new Paint();
                dotPaint.setColor(rightBarColors[line % rightBarColors.length]);
                dotPaint.setStyle(Style.FILL_AND_STROKE);
                dotPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));

                Paint linePaint = new Paint();
                linePaint.setColor(rightBarColors[line % rightBarColors.length]);
                linePaint.setStyle(Style.FILL_AND_STROKE);
                linePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));

                // Right lines thicken only when selectionOnLeft is false.
                if (line == selectedLine && selectionActive && !selectionOnLeft) {
                    dotPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 4));
                    linePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 3));
                }

                float y = getRightYAxis(rightValues[line][0]);
                float lastY = getRightYAxis(rightValues[line][0]);

                if (rightValid[line][0]) {
                    canvas.drawCircle((barLeftX[0] + (barWidth / 2)), y, 4, dotPaint);
                    if (selectedItem == 0) {
                        selectedRightY = y;
                        selectedRightText = df_float.format(rightValues[line][0]);
                    }
                }
                for (int j = 1; j < Math.min(rightValues[line].length, barLeftX.length); j++) {

                    if (rightValid[line][j]) {
                        y = getRightYAxis(rightValues[line][j]);

                        if (j == selectedItem) {
                            selectedRightY = y;
                            selectedRightText = df_float.format(rightValues[line][j]);
                        }

                        canvas.drawCircle((barLeftX[j] + (barWidth / 2)), y, 4, dotPaint);
                        if (rightValid[line][j - 1])
                            canvas.drawLine((barLeftX[j-1] + (barWidth / 2)), lastY, (barLeftX[j] + (barWidth / 2)), y, linePaint);
                        lastY = y;
                    }
                }
            }
        }
    }
    
    /**
     * Maps a value linearly between the last gridline (smallest value) and the first (largest).
     * With positions 10..310 and values 15..7, value 11 gives 310 - 300 * (11 - 7) / 8 = 160
     * before the shift.
     */
    private float getLeftYAxis(float value){
        float barHeight = leftAxisPositions[leftAxisPositions.length-1] - leftAxisPositions[0];
        float axisY = leftAxisPositions[leftAxisPositions.length-1] - (barHeight * (value-leftAxisValues[leftAxisValues.length-1]) / (leftAxisValues[0] - leftAxisValues[leftAxisValues.length-1]));
        // Shifts every point up by a 5-unit ratio.
        return axisY - UICalculator.getRatioWidth(context, 5);
    }
    
    /**
     * Same mapping as getLeftYAxis, using the right axis arrays.
     */
    private float getRightYAxis(float value){
        float barHeight = rightAxisPositions[rightAxisPositions.length-1] - rightAxisPositions[0];
        float axisY = rightAxisPositions[rightAxisPositions.length-1] - (barHeight * (value-rightAxisValues[rightAxisValues.length-1]) / (rightAxisValues[0] - rightAxisValues[rightAxisValues.length-1]));
        return axisY - UICalculator.getRatioWidth(context, 5);
    }
    
    /**
     * Only the two NO_BUFFER types turn off range padding; every other type, custom included, gets
     * it.
     */
    private boolean needBuffer(int yType) {
        if (yType == Y_TYPE_FLOAT_NO_BUFFER || yType == Y_TYPE_INT_NO_BUFFER) {
            return false;
        }
        return true;
    }

    /**
     * Derives every layout value from the screen size. If the screen were 1080 wide with a 10-unit
     * ratio of 30 and a 5-unit ratio of 15, sideMargin is 120, plotWidth 840 and barWidth (840 -
     * 15 * 13) / 12 = 53.75.
     */
    protected void computeLayout() {
        // Forces software rendering for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        plotHeight = ((int) UICalculator.getHeight(context) / 3) - (int) UICalculator.getRatioWidth(context, 14) * 2;
        viewWidth = (int) UICalculator.getWidth(context);
        sideMargin = (int) UICalculator.getRatioWidth(context, 10) * 4;
        labelBoxHeight = (int) UICalculator.getRatioWidth(context, 12) + 6;
        plotBottom = plotHeight - labelBoxHeight;
        plotWidth = viewWidth - (sideMargin * 2);
        barGap = UICalculator.getRatioWidth(context, 5);
        // Leaves barCount + 1 gaps: one before each bar and one after the last.
        barWidth = (plotWidth - (barGap * (barCount + 1))) / barCount;
        barLeftX = new float[barCount];
        // Each bar starts one width plus one gap after the previous; with the numbers above the
        // starts are 135, 203.75, 272.5 and so on.
        for (int i = 0; i < barCount; i++) {
            if (i == 0) {
                barLeftX[0] = sideMargin + barGap;
                continue;
            }
            barLeftX[i] = barLeftX[i - 1] + barWidth + barGap;
        }
    }
    
    /**
     * Pads the min and max by chart and Y type, then spreads length values evenly from max down to
     * min, so index 0 is the top gridline.
     */
    protected float[] computeAxisValues(float max, float min, int length, int chartType, int yType) {
        float[] values = new float[length];
        if (chartType == CHART_TYPE_CENTER_BAR) {
            // Center bars with a range under 6 widen by 3 each way.
            if (needBuffer(yType) && (max - min < 6)) {
                max = max + 3;
                min = min - 3;
            }
        } else if (chartType == CHART_TYPE_BAR) {
            // Plain bars always start at zero, and a max below 7 is raised by 7, e.g. 4 becomes
            // 11.
            max = (needBuffer(yType) && max < 7) ? max + 7 : max;
            min = 0;
        } else if (needBuffer(yType) && ( chartType == CHART_TYPE_LINE || chartType == CHART_TYPE_PRICE)) {
            if (needBuffer(yType) && (max - min < 6)) {
                if((yType == Y_TYPE_INT_FROM_ZERO || yType == Y_TYPE_FLOAT_FROM_ZERO) && min < 3){
                    max = 6;
                    min = 0;
                } else {
                    max = max + 3;
                    min = min - 3;
                }
            }
        }

        // Percent axes show at least 0..100 when min is 0.
        if (yType == Y_TYPE_INT_PERCENT && max < 100) {
            max = 100;
        }
        
        // FROM_ZERO types always include zero at the bottom.
        if((yType == Y_TYPE_INT_FROM_ZERO || yType == Y_TYPE_FLOAT_FROM_ZERO) && min > 0){
            min = 0;
        }
        
  	    values[0] = max;
        values[values.length-1] = min;
  	    // Step between gridlines; max 15, min 7 and length 7 give 8 / 6 ≈ 1.33. Callers pass at
  	    // least 2, keeping length - 1 above zero.
  	    float average = (values[0] - min) / (length-1);
  	    
        for (int i = 1; i < values.length-1; i++) {
            values[i] = max - (average * i);
        }
        return values;
    }
    
    /**
     * Paints one rounded column per slot, barCount of them rather than itemCount, from the top
     * edge to plotBottom, then repaints the selected slot in the highlight color.
     */
    protected void drawBackground(Canvas canvas) {
        Paint backgroundBarPaint = new Paint();
        backgroundBarPaint.setColor(backgroundBarColor);
        backgroundBarPaint.setStyle(Paint.Style.FILL);
        RectF rect;
        float rectTop = 0;
        float rectBottom = rectTop + plotBottom;
        
        for (int i = 0, length = barCount; i < length; i++) {
            float rectLeft = barLeftX[i] + barWidth;
            rect = new RectF((int) barLeftX[i], (int) rectTop, (int) rectLeft, (int) rectBottom);
            canvas.drawRoundRect(rect, 8, 8, backgroundBarPaint);
        }
        // selectedItem must be below barCount here, since it indexes barLeftX.
        if (selectedItem != -1 && highlightSelected) {
            // highlight the selected bar
            backgroundBarPaint.setColor(highlightColor);
            float rectLeft = barLeftX[selectedItem] + barWidth;
            rect = new RectF((int) barLeftX[selectedItem], (int) rectTop, (int) rectLeft, (int) rectBottom);
            canvas.drawRoundRect(rect, 8, 8, backgroundBarPaint);
        }
    }

    /**
     * Converts a touch x into a bar index stored in selectedItem and returns it counted from the
     * last item; touches outside the bars keep any earlier selection.
     */
    public int checkSelectBarItem(MotionEvent event) {

        if (xLabels == null)
            return -1;

        float x = event.getX() - barLeftX[0];
        int oldItem = selectedItem;
        // Each slot spans one bar plus the gap after it, so truncation maps a touch in a gap to
        // the bar on its left. With barLeftX[0] 135 and step 68.75, x 300 gives 165 / 68.75 = 2.4,
        // bar 2.
        selectedItem = (int)(x / (barWidth + barGap));

        // The x <= 0 test matters because int truncation would turn a small negative into bar 0.
        if (x <= 0 || selectedItem >= itemCount) {
            if (oldItem == -1) {
                selectedItem = -1;
                return -1;
            } else {
                selectedItem = oldItem;
            }
        }
        // With itemCount 12, bar 2 is reported as 9.
        return itemCount - selectedItem - 1;
    }

    /**
     * Same touch mapping as checkSelectBarItem, but reports the position within the selected left
     * line, counted from that line's end, or -1 when that point is not valid.
     */
    public int checkSelectLineItem(MotionEvent event) {

        if (xLabels == null)
            return -1;

        float x = event.getX() - barLeftX[0];
        int oldItem = selectedItem;
        selectedItem = (int)(x / (barWidth + barGap));

        if (x <= 0 || selectedItem >= itemCount) {
            if (oldItem == -1) {
                selectedItem = -1;
                return -1;
            } else {
                selectedItem = oldItem;
            }
        }

        // A selectedLine of -1 or arrays shorter than the index throw IndexOutOfBoundsException,
        // which is caught and reported as -1.
        try {
            if (leftValid[selectedLine][selectedItem])
                return lineItemCounts[selectedLine] - selectedItem - 1;
            return -1;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Draws the bar modes for each enabled axis: stacked bars rising from plotBottom, or center
     * bars where positive segments stack up and negative ones down from the middle.
     */
    protected void drawBars(Canvas canvas) {
        //draw bars of left axis
        if (leftAxisEnabled && leftChartType == CHART_TYPE_BAR) {
            Paint[] barPaints = new Paint[leftLineCount];
            for (int i = 0; i < leftLineCount; i++) {
                barPaints[i] = new Paint();
                barPaints[i].setColor(leftBarColors[i%leftBarColors.length]);
                barPaints[i].setStyle(Style.FILL);
            }

            for (int j = 0; j < itemCount; j++) {

                // Lowest-index nonzero line, which is stacked first and so sits at the bottom.
                int topIndex = -1;
                for (int k = 0; k < leftLineCount; k++) {
                    if (leftValues[k][j] != 0) {
                        topIndex = k;
                        break;
                    }
                }

                // Highest-index nonzero line, stacked last and so on top.
                int bottomIndex = -1;
                for (int k = leftLineCount-1; k > -1; k--) {
                    if (leftValues[k][j] != 0) {
                        bottomIndex = k;
                        break;
                    }
                }

                //the first bar's bottom point
                float rectTop = plotBottom;
                RectF barRect = null;

                Path p = new Path();

                for (int i = 0; i < leftLineCount; i++) {
                    float barLen = leftValues[i][j];
                    // Zero and negative values draw nothing and do not move rectTop.
                    if (barLen > 0) {
                        barLen = calcBarLength(leftAxisPositions, leftAxisValues, leftValues[i][j]);
                        barRect = new RectF(barLeftX[j], rectTop - barLen, (int) barLeftX[j] + barWidth, rectTop);

                        // A lone nonzero segment is rounded on all four corners.
                        if (i == bottomIndex && i == topIndex) {
                            float[] radius = { 8, 8, 8, 8, 8, 8, 8, 8 };
                            p.reset();
                            p.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(p, barPaints[i]);
                        } else if (i == bottomIndex) {
                            float[] radius = { 8, 8, 8, 8, 0, 0, 0, 0 };
                            p.reset();
                            p.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(p, barPaints[i]);
                        } else if (i == topIndex) {
                            float[] radius = { 0, 0, 0, 0, 8, 8, 8, 8 };
                            p.reset();
                            p.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(p, barPaints[i]);
                        } else {
                            canvas.drawRect(barRect, barPaints[i]);
                        }
                        rectTop = rectTop - barLen;
                    }
                }
            }
        } else if(leftAxisEnabled && leftChartType == CHART_TYPE_CENTER_BAR){

            Paint[] barPaints = new Paint[leftLineCount];
            for (int i = 0; i < leftLineCount; i++) {
                barPaints[i] = new Paint();
                barPaints[i].setColor(leftBarColors[i%leftBarColors.length]);
                barPaints[i].setStyle(Style.FILL);
            }

            Path path = new Path();
            for (int j = 0; j < itemCount; j++) {

                // Items whose lines are all zero get no divider and no segments.
                boolean hasData = false;
                for (int k = 0; k < leftLineCount; k++) {
                    if (leftValues[k][j] != 0) {
                        hasData = true;
                        break;
                    }
                }

                if (!hasData) {
                    continue;
                }

                int topIndex = -1;
                int bottomIndex = -1;
                // Scanning from the highest index finds the last positive and last negative lines,
                // the outermost segments in each direction.
                for (int k = leftLineCount-1; k > -1; k--) {
                    if (topIndex == -1 && leftValues[k][j] > 0) {
                        topIndex = k;
                    }
                    if (bottomIndex == -1 && leftValues[k][j] < 0) {
                        bottomIndex = k;
                    }
                }

                //the first bar's bottom point
                float rectTop = plotBottom / 2 - 1;
                // The two edges form a 2-pixel white divider centered on plotBottom / 2.
                float rectBottom = plotBottom / 2 + 1;

                RectF barRect = new RectF(barLeftX[j], rectTop, (int) barLeftX[j] + barWidth, rectBottom);
                Paint p = new Paint();
                p.setColor(0xFFFFFFFF);
                p.setStyle(Style.FILL);
                canvas.drawRect(barRect, p);

                float barLen;
                for (int i = 0; i < leftLineCount; i++) {

                    // Length comes from half the gridline span, since each sign uses one half.
                    barLen = calcStackedSegmentLength(leftAxisPositions, leftAxisValues, leftValues[i][j]);

                    // Zero falls into this branch with length 0, leaving rectTop unchanged.
                    if (leftValues[i][j] >= 0) {
                        barRect = new RectF(barLeftX[j], rectTop - barLen, (int) barLeftX[j] + barWidth, rectTop);

                        if (i == topIndex) {
                            float[] radius = { 8, 8, 8, 8, 0, 0, 0, 0 };
                            path.reset();
                            path.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(path, barPaints[i]);
                        } else {
                            canvas.drawRect(barRect, barPaints[i]);
                        }
                        rectTop = rectTop - barLen;
                    } else {
                        // Negative segments grow downward from the divider's lower edge.
                        barRect = new RectF(barLeftX[j], rectBottom, (int) barLeftX[j] + barWidth, rectBottom + barLen);

                        if (i == bottomIndex) {
                            float[] radius = { 0, 0, 0, 0, 8, 8, 8, 8 };
                            path.reset();
                            path.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(path, barPaints[i]);
                        } else {
                            canvas.drawRect(barRect, barPaints[i]);
                        }
                        rectBottom = rectBottom + barLen;
                    }
                }
            }
        }

        //draw bars of right axis
        if (rightAxisEnabled && rightChartType == CHART_TYPE_BAR) {
            // Same stacking as the left plain bars, using the right arrays and rightLineCount.
            Paint[] barPaints = new Paint[rightLineCount];
            for (int i = 0; i < rightLineCount; i++) {
                barPaints[i] = new Paint();
                barPaints[i].setColor(rightBarColors[i%rightBarColors.length]);
                barPaints[i].setStyle(Style.FILL);
            }

            for (int j = 0; j < itemCount; j++) {

                int topIndex = -1;
                for (int k = 0; k < rightLineCount; k++) {
                    if (rightValues[k][j] != 0) {
                        topIndex = k;
                        break;
                    }
                }

                int bottomIndex = -1;
                for (int k = rightLineCount-1; k > -1; k--) {
                    if (rightValues[k][j] != 0) {
                        bottomIndex = k;
                        break;
                    }
                }

                //the first bar's bottom point
                float rectTop = plotBottom;
                RectF barRect = null;

                Path p = new Path();

                for (int i = 0; i < rightLineCount; i++) {
                    float barLen = rightValues[i][j];
                    if (barLen > 0) {
                        barLen = calcBarLength(rightAxisPositions, rightAxisValues, rightValues[i][j]);
                        barRect = new RectF(barLeftX[j], rectTop - barLen, (int) barLeftX[j] + barWidth, rectTop);

                        if (i == bottomIndex && i == topIndex) {
                            float[] radius = { 8, 8, 8, 8, 8, 8, 8, 8 };
                            p.reset();
                            p.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(p, barPaints[i]);
                        } else if (i == bottomIndex) {
                            float[] radius = { 8, 8, 8, 8, 0, 0, 0, 0 };
                            p.reset();
                            p.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(p, barPaints[i]);
                        } else if (i == topIndex) {
                            float[] radius = { 0, 0, 0, 0, 8, 8, 8, 8 };
                            p.reset();
                            p.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(p, barPaints[i]);
                        } else {
                            canvas.drawRect(barRect, barPaints[i]);
                        }
                        rectTop = rectTop - barLen;
                    }
                }
            }
        } else if (rightAxisEnabled && rightChartType == CHART_TYPE_CENTER_BAR) {
            Paint[] barPaints = new Paint[rightLineCount];
            for (int i = 0; i < rightLineCount; i++) {
                barPaints[i] = new Paint();
                barPaints[i].setColor(rightBarColors[i%rightBarColors.length]);
                barPaints[i].setStyle(Style.FILL);
            }

            Path path = new Path();
            // Same as the left center bars; here bottomIndex marks the last positive line and
            // topIndex the last negative one, so the outer ends are still the rounded ones.
            for (int j = 0; j < itemCount; j++) {

                boolean hasData = false;
                for (int k = 0; k < rightLineCount; k++) {
                    if (rightValues[k][j] != 0) {
                        hasData = true;
                        break;
                    }
                }

                if (!hasData) {
                    continue;
                }

                int bottomIndex = -1;
                int topIndex = -1;
                for (int k = rightLineCount-1; k > -1; k--) {
                    if (bottomIndex == -1 && rightValues[k][j] > 0) {
                        bottomIndex = k;
                    }
                    if (topIndex == -1 && rightValues[k][j] < 0) {
                        topIndex = k;
                    }
                }

                //the first bar's bottom point
                float rectTop = plotBottom / 2 - 1;
                float rectBottom = plotBottom / 2 + 1;

                RectF barRect = new RectF(barLeftX[j], rectTop, (int) barLeftX[j] + barWidth, rectBottom);
                Paint p = new Paint();
                p.setColor(0xFFFFFFFF);
                p.setStyle(Style.FILL);
                canvas.drawRect(barRect, p);

                float barLen;
                for (int i = 0; i < rightLineCount; i++) {

                    barLen = calcStackedSegmentLength(rightAxisPositions, rightAxisValues, rightValues[i][j]);

                    if (rightValues[i][j] >= 0) {
                        barRect = new RectF(barLeftX[j], rectTop - barLen, (int) barLeftX[j] + barWidth, rectTop);

                        if (i == bottomIndex) {
                            float[] radius = { 8, 8, 8, 8, 0, 0, 0, 0 };
                            path.reset();
                            path.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(path, barPaints[i]);
                        } else {
                            canvas.drawRect(barRect, barPaints[i]);
                        }
                        rectTop = rectTop - barLen;
                    } else {
                        barRect = new RectF(barLeftX[j], rectBottom, (int) barLeftX[j] + barWidth, rectBottom + barLen);

                        if (i == topIndex) {
                            float[] radius = { 0, 0, 0, 0, 8, 8, 8, 8 };
                            path.reset();
                            path.addRoundRect(barRect, radius, Path.Direction.CCW);
                            canvas.drawPath(path, barPaints[i]);
                        } else {
                            canvas.drawRect(barRect, barPaints[i]);
                        }
                        rectBottom = rectBottom + barLen;
                    }
                }
            }
        }
    }

    /**
     * Draws gridline labels and titles in each axis margin, the PRICE value tag at the selected
     * point's y, and one date label centered under each bar.
     */
    protected void drawAxisLabels(Canvas canvas) {
        int textSize = (int) UICalculator.getRatioWidth(context, 12);
        Paint textPaint = new Paint();
        textPaint.setColor(axisTextColor);
        textPaint.setTextSize(textSize);

        String text;
        if (leftAxisEnabled) {
            // Axis labels start at a 10-unit size, which later also seeds the date label size;
            // with no axis enabled the dates start at 12 units.
            textSize = (int) UICalculator.getRatioWidth(context, 10);
            textPaint.setTextSize(textSize);
            for (int i = 0; i < leftAxisPositions.length; i++) {
                textPaint.setTextSize(textSize);
                if (leftYType == Y_TYPE_INT || leftYType == Y_TYPE_INT_PERCENT || leftYType == Y_TYPE_INT_NO_BUFFER
                        || leftYType == Y_TYPE_INT_FROM_ZERO) {
                    // Integer types truncate the value and pass it to CommonUtility.formatVolume,
                    // replacing any "--" in the result with "0".
                    text = CommonUtility.formatVolume("01", String.valueOf((int) leftAxisValues[i])).replace("--", "0");
                } else if (leftYType == Y_TYPE_FLOAT || leftYType == Y_TYPE_FLOAT_NO_BUFFER || leftYType == Y_TYPE_FLOAT_FROM_ZERO) {
                    text = df_float.format(leftAxisValues[i]);
                } else if (leftYType == Y_TYPE_CUSTOMIZE) {
                    // Custom labels also take their color from the bar colors, cycling by gridline
                    // index.
                    text = leftCustomLabels[i];
                    textPaint.setColor(leftBarColors[i%leftBarColors.length]);
                } else {
                    text = "";
                }

                // The fitted size is bounded by the margin less one gap in width and one gridline
                // step in height; a single gridline passes 999 as the height.
                if (leftAxisPositions.length > 1) {
                    textPaint.setTextSize(DrawTextUtility.calculateSize(text, textPaint, (int) (sideMargin - barGap), (int) (leftAxisPositions[1] - leftAxisPositions[0]), textSize));
                } else {
                    textPaint.setTextSize(DrawTextUtility.calculateSize(text, textPaint, (int) (sideMargin - barGap), 999, textSize));
                }
                textPaint.setTextAlign(Align.RIGHT);
                // Right alignment makes each left label end at the plot's left edge, on the
                // gridline's y as baseline.
                canvas.drawText(text, sideMargin, leftAxisPositions[i], textPaint);
            }
            textPaint.setColor(leftTitleColor);
            // The title uses the last fitted size and the same right alignment, sitting just below
            // the plot.
            canvas.drawText(leftTitle, sideMargin, plotHeight - (textSize/2) + 10, textPaint);

            if (leftChartType == CHART_TYPE_PRICE) {
                // The tag needs a selection, a recorded point from drawLine and highlighting on;
                // drawLine runs before this in onDraw.
                if ((selectedItem == -1) || (selectedLeftY == -1) || !highlightSelected) {
                    // nothing to do.
                } else {
                    // Amber box 14 units tall centered on the point, spanning the left margin,
                    // with the value drawn in dark text over it.
                    RectF rectF = new RectF(barGap, selectedLeftY - UICalculator.getRatioWidthInt(context, 7), sideMargin + (barGap / 2), selectedLeftY + UICalculator.getRatioWidthInt(context, 7));
                    Paint barPaint = new Paint();
                    barPaint.setColor(0xFFFFAF00);
                    barPaint.setStyle(Style.FILL);
                    canvas.drawRect(rectF, barPaint);
                    textPaint.setColor(0xFF111416);
                    canvas.drawText(selectedLeftText, sideMargin, selectedLeftY + (textSize/2), textPaint);
                }
            }
        }

        //draw right axis texts
        if (rightAxisEnabled) {
            // Resets the color because the left block may have set a custom or dark tag color.
            textPaint.setColor(axisTextColor);
            textSize = (int) UICalculator.getRatioWidth(context, 10);
            textPaint.setTextSize(textSize);
            for (int i = 0; i < rightAxisPositions.length; i++) {
                textPaint.setTextSize(textSize);

                if (rightYType == Y_TYPE_INT || rightYType == Y_TYPE_INT_PERCENT || rightYType == Y_TYPE_INT_NO_BUFFER
                        || rightYType == Y_TYPE_INT_FROM_ZERO) {
                    text = CommonUtility.formatVolume("01", String.valueOf((int) rightAxisValues[i])).replace("--", "0");
                } else if (rightYType == Y_TYPE_FLOAT || rightYType == Y_TYPE_FLOAT_NO_BUFFER || rightYType == Y_TYPE_FLOAT_FROM_ZERO) {
                    text = df_float.format(rightAxisValues[i]);
                } else if (rightYType == Y_TYPE_CUSTOMIZE) {
                    text = rightCustomLabels[i];
                    textPaint.setColor(rightBarColors[i%rightBarColors.length]);
                } else {
                    text = "";
                }

                if (rightAxisPositions.length > 1) {
                    textPaint.setTextSize(DrawTextUtility.calculateSize(text, textPaint, (int) (sideMargin - barGap), (int) (rightAxisPositions[1] - rightAxisPositions[0]), textSize));
                } else {
                    textPaint.setTextSize(DrawTextUtility.calculateSize(text, textPaint, (int) (sideMargin - barGap), 999, textSize));
                }

                textPaint.setTextAlign(Align.LEFT);
                // Left alignment makes right labels start at the plot's right edge, measured from
                // the view's actual width.
                canvas.drawText(text, getWidth() - sideMargin, rightAxisPositions[i], textPaint);
            }
            textPaint.setColor(rightTitleColor);
            canvas.drawText(rightTitle, getWidth() - sideMargin, plotHeight - (textSize/2) + 10, textPaint);

            if (rightChartType == CHART_TYPE_PRICE) {
                if ((selectedItem == -1) || (selectedRightY == -1) || !highlightSelected) {
                    // nothing to do.
                } else {
                    // Mirrors the left tag in the right margin, ending one gap from the view's
                    // edge.
                    RectF rectF = new RectF(getWidth() - sideMargin - (barGap / 2), selectedRightY - UICalculator.getRatioWidthInt(context, 7), getWidth() - barGap, selectedRightY + UICalculator.getRatioWidthInt(context, 7));
                    Paint barPaint = new Paint();
                    barPaint.setColor(0xFFFFAF00);
                    barPaint.setStyle(Style.FILL);
                    canvas.drawRect(rectF, barPaint);
                    textPaint.setColor(0xFF111416);
                    canvas.drawText(selectedRightText, getWidth() - sideMargin, selectedRightY + (textSize/2), textPaint);
                }
            }
        }
        //draw datetime
        textPaint.setColor(0xFFE1E1E1);
        textPaint.setTextAlign(Align.LEFT);
        for (int i=0, length = Math.min(itemCount, barLeftX.length); i < length; i++) {
            textPaint.setTextSize(DrawTextUtility.calculateSize(xLabels[i], textPaint, (int) barWidth, (int) labelBoxHeight, textSize));
            float[] widths = new float[xLabels[i].length()];
            textPaint.getTextWidths(xLabels[i], widths);
            float textActualWidth = 0;
            // Summing per-character widths gives the label width at the fitted size.
            for (int j=0, length2 = widths.length; j < length2; j++) {
                textActualWidth = textActualWidth + widths[j];
            }
            // Centers the label under the bar; a 53.75-wide bar and a 33.75-wide label give a
            // 10-pixel offset.
            float gap = (barWidth - textActualWidth) / 2;
            canvas.drawText(xLabels[i], barLeftX[i] + gap, plotHeight - (textSize/2) + 10, textPaint);
        }
    }

    /**
     * Scales a value against the top axis value over the full gridline span, with a floor of 2% so
     * small values stay visible. With span 300 and top value 20, 5 gives 75, and 0.1 gives 1.5,
     * raised to 6.
     */
    protected float calcBarLength(float[] axisPositions, float[] axisValues, float value) {

        // Zero returns 0 so empty values get no minimum-height sliver.
        if (value == 0)
            return 0;

        float upperPos = axisPositions[axisPositions.length - 1];
        float bottomPos = axisPositions[0];
        float upperValue = axisValues[0];
        float plotHeight = upperPos - bottomPos;
        float axisHeight = upperValue;
        float output = Math.abs(value) / axisHeight * plotHeight;
        float minHeight = 0.02f * plotHeight;

        if (output < minHeight) {
            return minHeight;
        } else {
            return Math.abs(value) / axisHeight * plotHeight;
        }
    }

    /**
     * Like calcBarLength, but each sign gets half the span and the floor is 4% of that half. With
     * span 300 and top value 10, -4 gives 60, and 0.1 gives 1.5, raised to 6.
     */
    protected float calcStackedSegmentLength(float[] axisPositions, float[] axisValues, float value) {

        if (value == 0)
            return 0;

    	float upperPos = axisPositions[axisPositions.length - 1];
        float bottomPos = axisPositions[0];
        float upperValue = axisValues[0];
        float plotHeight = (upperPos - bottomPos) / 2; // positive(top) or negative(bottom) values occupied half of entire rectangle.
        float axisHeight = upperValue;
        float output = Math.abs(value) / axisHeight * plotHeight;
        float minHeight = 0.04f * plotHeight;

        if (output < minHeight) {
            return minHeight;
        } else {
            return Math.abs(value) / axisHeight * plotHeight;
        }
    }

    /**
     * Reports the selection counted from the last item, e.g. bar 2 of 12 becomes 9; -1 passes
     * through.
     */
    public int getSelectBarItem() {
        return selectedItem == -1 ? selectedItem : itemCount - selectedItem - 1;
    }

    public int getSelectLineIndex() {
        return selectedLine;
    }

    /**
     * Returns the selected point's position from the selected left line's end, or -1 when out of
     * range or invalid; a bad selectedLine is caught and also gives -1.
     */
    public int getSelectLineItem() {
        try {
            if (selectedItem >= 0 && selectedItem < lineItemCounts[selectedLine] && leftValid[selectedLine][selectedItem])
                return lineItemCounts[selectedLine] - selectedItem - 1;
            else {
                return -1;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * barCount must be set before computeLayout, which divides by it and sizes barLeftX from it.
     */
    protected void initDefaults() {
        barCount = 12;
        computeLayout();
    }

    /**
     * Normalises missing, empty, "-" and "--" values to "-" and returns any other string
     * unchanged.
     */
    protected String optValidString(JSONObject jObj, String key){
        if(jObj.optString(key, "-").equals("-") || jObj.optString(key).equals("") || jObj.optString(key).equals("--"))
            return "-";
        else
            return jObj.optString(key);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (dataItems != null || hasData) {
            if (itemCount > 0) {
                drawBars(canvas);
                drawLine(canvas);
                drawAxisLabels(canvas);
            }
        }
    }

    /**
     * Sets up the left axis with one label and color per gridline instead of computed values;
     * leftAxisValues is left unchanged.
     */
    public void seLeftYCustomize(String[] labelTexts, int[] barColors, int type, String title) {
        leftAxisEnabled = true;
        leftCustomLabels = labelTexts;
        leftBarColors = barColors;
        leftYType = type;
        leftTitle = title;

        // Fields are assigned before this check, so null arrays still enable the axis and store
        // the nulls.
        if (labelTexts == null || barColors == null) {
            return;
        }

        int length = Math.min(labelTexts.length, barColors.length);

        leftAxisPositions = new float[length];
        // length be at least two
        float axisSpacing = UICalculator.getRatioWidth(context, 10) + ((plotBottom - ((UICalculator.getRatioWidth(context, 10) * (length + 2)))) / (length-1));

        // Gridlines run from 2 units below the top to 1 unit above plotBottom. With a 10-unit
        // ratio of 10, plotBottom 310 and 4 labels, spacing is 10 + (310 - 60) / 3 ≈ 93.3, giving
        // 20, 113.3, 206.7 and 300.
        for (int i = 0; i < leftAxisPositions.length; i++) {
            if(i == 0){
                leftAxisPositions[i] = UICalculator.getRatioWidth(context, 10) * 2;
            } else {
                leftAxisPositions[i] = leftAxisPositions[i-1] + axisSpacing;
            }
        }
    }

    /**
     * Reads root.item into dataItems, caps itemCount at barCount, fills x labels and sets the line
     * counts and validity arrays for three left lines and one right line.
     */
    public void setData(JSONObject data) {
        try {
            if (data != null && data.has("root") && data.getJSONObject("root").has("item")) {

                dataItems = data.getJSONObject("root").getJSONArray("item");

                // Twenty items with barCount 12 give itemCount 12, so only the first 12 items are
                // read.
                itemCount = dataItems.length() > barCount ? barCount : dataItems.length();

                for (int i = 0; i < itemCount; i++) {
                    // Stores labels in reverse: item 0 goes to the last bar. Each label drops its
                    // first three characters, and a shorter string throws
                    // StringIndexOutOfBoundsException, which the JSONException handler does not
                    // catch. The writes need xLabels to have at least itemCount slots.
                    xLabels[itemCount-i-1] = dataItems.getJSONObject(i).getString("a").substring(3);
                }

                // New Java boolean arrays start all false, so every point is invalid until set.
                leftLineCount = 3;
                float[] [] leftData = new float[leftLineCount][itemCount];
                leftValid = new boolean[leftLineCount][itemCount];
                rightLineCount = 1;
                float[][] rightData = new float[rightLineCount][itemCount];
                rightValid = new boolean[rightLineCount][itemCount];

                for (int j=0; j < itemCount; j++) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the left series and computes its gridline positions and values. It reads itemCount
     * and leftLineCount as already set, and data must hold at least that many rows and columns.
     */
    public void setLeftData(float[][] data, int[] barColors, int type, int linesY, int yType, String title) {
        try {
            leftAxisEnabled = true;
            leftValues = data;
            leftYType = yType;
            leftBarColors = barColors;
            leftChartType = type;

            // At least two gridlines are needed, since the spacing and axis-value step divide by
            // linesY - 1.
            if(linesY < 2)
                linesY = 2;

            leftAxisPositions = new float[linesY];
            // Gridlines run from 10 units down to exactly plotBottom. With a 10-unit ratio of 10,
            // plotBottom 310 and 7 lines, spacing is 10 + (310 - 70) / 6 = 50, giving 10, 60, …,
            // 310.
            float axisSpacing = UICalculator.getRatioWidth(context, 10) + ((plotBottom - ((UICalculator.getRatioWidth(context, 10) * linesY))) / (linesY - 1));

            for (int i = 0; i < leftAxisPositions.length; i++) {
                if(i == 0){
                    leftAxisPositions[i] = UICalculator.getRatioWidth(context, 10);
                } else {
                    leftAxisPositions[i] = leftAxisPositions[i-1] + axisSpacing;
                }
            }

            float maxLimit = 0;
            float minLimit = 0;

            // For stacked bars the top is the largest per-item sum over all lines; negatives lower
            // a sum, and the bottom stays 0.
            if(leftChartType == CHART_TYPE_BAR){
                for (int i = 0; i < itemCount; i++) {
                    float max = 0;
                    for (int j = 0; j < leftLineCount; j++) {
                        max = max + data[j][i];
                    }
                    if(max > maxLimit)
                        maxLimit = max;
                }
            }else if(leftChartType == CHART_TYPE_CENTER_BAR){
                // Per item, positives and negatives are summed apart. Sums +8/-3 and +2/-11 give
                // max 8 and min -11, and the range then becomes symmetric at ±11 so zero sits in
                // the middle.
                float max = 0;
                float min = 0;
                for (int i = 0; i < itemCount; i++) {
                    float positiveValues = 0;
                    float negativeValues = 0;
                    for (int j = 0; j < leftLineCount; j++) {
                        if (data[j][itemCount-1-i] >= 0) {
                            positiveValues = positiveValues + data[j][itemCount-1-i];
                        } else {
                            negativeValues = negativeValues + data[j][itemCount-1-i];
                        }
                    }

                    max = Math.max(max, positiveValues);
                    min = Math.min(min, negativeValues);
                }
                maxLimit = Math.max(Math.abs(max), Math.abs(min));
                minLimit = -1 * maxLimit;
            }else if(leftChartType == CHART_TYPE_LINE || leftChartType == CHART_TYPE_PRICE){
                // For lines the range is the plain min and max over every line and item, seeded
                // from data[0][0].
                maxLimit = data[0][0];
                minLimit = data[0][0];
                for (int i = 0; i < itemCount; i++) {
                    for (int j = 0; j < leftLineCount; j++) {
                        if(data[j][i] > maxLimit){
                            maxLimit = data[j][i];
                        }

                        if(data[j][i] < minLimit) {
                            minLimit = data[j][i];
                        }
                    }
                }
            }

            // Padding and formatting rules for the Y type are applied here.
            leftAxisValues = computeAxisValues(maxLimit, minLimit, linesY, leftChartType, leftYType);
            leftTitle = title;
        } catch (Exception e) {
            // Any exception is only printed; fields assigned before the failure keep their new
            // values, while leftAxisValues and leftTitle may keep the old ones.
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setLeftData for the right axis, reading rightLineCount and itemCount as already set.
     */
    public void setRightData(float[][] data, int[] barColors, int type, int linesY, int yType, String title) {
        try {
            rightAxisEnabled = true;
            rightValues = data;
            rightYType = yType;
            rightBarColors = barColors;
            rightChartType = type;

            if(linesY < 2)
                linesY = 2;

            rightAxisPositions = new float[linesY];
            float axisSpacing = UICalculator.getRatioWidth(context, 10) + ((plotBottom - ((UICalculator.getRatioWidth(context, 10) * linesY))) / (linesY - 1));

            for (int i = 0; i < rightAxisPositions.length; i++) {
                if(i == 0){
                    rightAxisPositions[i] = UICalculator.getRatioWidth(context, 10);
                } else {
                    rightAxisPositions[i] = rightAxisPositions[i-1] + axisSpacing;
                }
            }

            float maxLimit = 0;
            float minLimit = 0;

            if(rightChartType == CHART_TYPE_BAR){
                for (int i = 0; i < itemCount; i++) {
                    float max = 0;
                    for (int j = 0; j < rightLineCount; j++) {
                        max = max + data[j][i];
                    }
                    if(max > maxLimit)
                        maxLimit = max;
                }
            }else if(rightChartType == CHART_TYPE_CENTER_BAR){
                float max = 0;
                float min = 0;
                for (int i = 0; i < itemCount; i++) {
                    float positiveValues = 0;
                    float negativeValues = 0;
                    for (int j = 0; j < rightLineCount; j++) {
                        if (data[j][itemCount-1-i] >= 0) {
                            positiveValues = positiveValues + data[j][itemCount-1-i];
                        } else {
                            negativeValues = negativeValues + data[j][itemCount-1-i];
                        }
                    }

                    max = Math.max(max, positiveValues);
                    min = Math.min(min, negativeValues);
                }
                maxLimit = Math.max(Math.abs(max), Math.abs(min));
                minLimit = -1 * maxLimit;
            }else if(rightChartType == CHART_TYPE_LINE || rightChartType == CHART_TYPE_PRICE){
                maxLimit = data[0][0];
                minLimit = data[0][0];
                for (int i = 0; i < itemCount; i++) {
                    for (int j = 0; j < rightLineCount; j++) {
                        if(data[j][i] > maxLimit){
                            maxLimit = data[j][i];
                        }

                        if(data[j][i] < minLimit) {
                            minLimit = data[j][i];
                        }
                    }
                }
            }

            rightAxisValues = computeAxisValues(maxLimit, minLimit, linesY, rightChartType, rightYType);
            rightTitle = title;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors seLeftYCustomize: gridlines go from 2 units below the top to 1 unit above
     * plotBottom, and rightAxisValues is left unchanged.
     */
    public void setRightYCustomize(String[] labelTexts, int[] barColors, int type, String title) {
        rightAxisEnabled = true;
        rightCustomLabels = labelTexts;
        rightBarColors = barColors;
        rightYType = type;
        rightTitle = title;
        if (labelTexts == null || barColors == null) {
            return;
        }

        int length = Math.min(labelTexts.length, barColors.length);

        rightAxisPositions = new float[length];

        // length be at least two
        float axisSpacing = UICalculator.getRatioWidth(context, 10) + ((plotBottom - ((UICalculator.getRatioWidth(context, 10) * (length + 2)))) / (length - 1));

        for (int i = 0; i < rightAxisPositions.length; i++) {
            if (i == 0) {
                rightAxisPositions[i] = UICalculator.getRatioWidth(context, 10) * 2;
            } else {
                rightAxisPositions[i] = rightAxisPositions[i-1] + axisSpacing;
            }
        }
    }

    /**
     * Inverse of getSelectBarItem: with itemCount 12, input 9 selects bar 2, while 12 or more, or
     * any negative other than -1, clears the selection.
     */
    public void setSelectBarItem(int selectItem) {
        // the input is counted from the last item, so convert it back to a bar index.
        if (selectItem == -1) {
            selectedItem = selectItem;
        } else if (itemCount - selectItem - 1 >= 0 && itemCount - selectItem - 1 < itemCount) {
            selectedItem = itemCount - selectItem - 1;
        } else {
            selectedItem = -1;
        }
    }

    /**
     * Only the upper bound is checked: an index past the line count becomes -1, and any negative
     * passes through unchanged.
     */
    public void setSelectLineIndex(int selectLineIndex) {
        if (lineItemCounts != null) {
            if (selectLineIndex >= lineItemCounts.length) {
                selectedLine = -1;
            } else {
                selectedLine = selectLineIndex;
            }
        } else {
            if (selectLineIndex >= leftLineCount) {
                selectedLine = -1;
            } else {
                selectedLine = selectLineIndex;
            }
        }
    }
}
