/*
 * Parses a two-column AfterData series into a matrix of doubles, fits two value scales to the rows
 * on screen, and draws the chart. onDataInit and onDataChange rebuild value from every cell and
 * track the largest column-0 value in max, which measureValueScaleWidth uses. measureValueScale
 * fits the caller's valueScale to column 0 and the private valueScaleChange to column 1.
 * onDrawChart then draws column 1 as mid bars against valueScaleChange and column 0 as a line
 * against valueScale, so measureValueScale must run first. Scaling and drawing do nothing until an
 * AfterData has been loaded.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

/** 投信現貨買賣超 */
public class InvestmentIO extends TechFormula {

    public static final int LayerId = 302;

    /**
     * Column indexes into each row: column 1 is drawn as mid bars against valueScaleChange, and
     * column 0 as a line against the caller's scale.
     */
    private static final int LINE_CHANGE = 1; // 買賣超
    private static final int LINE_HOLD = 0; // 持有

    /**
     * These are read once when the class loads, so the constructor builds its label formats from
     * whatever these keys held at that moment.
     */
    public static String name = messageProperties
            .getProperty("InvestmentIO");
    public static String label1 = messageProperties
            .getProperty("InvestmentIOLabel1");
    public static String label2 = messageProperties
            .getProperty("InvestmentIOLabel2");

    /**
     * Set by onDataInit or onDataChange; while it is null, scaling and drawing are skipped.
     */
    private AfterData data = null;
    private int size;
    /**
     * Holds size rows by lines columns of parsed numbers, and every data call replaces the whole
     * array.
     */
    private double[][] value;
    /**
     * Largest column-0 value seen; it starts at 0, so it is never negative, and only
     * measureValueScaleWidth reads it.
     */
    private double max = 0.0d;
    private Paint paint = new Paint();
    private int lines = 2;
    private int scaleLines = 4;
    /**
     * Separate scale for column 1 so the bars and the line each span their own range; only
     * measureValueScale fills it, and onDrawChart reads it.
     */
    private ValueScale valueScaleChange = new ValueScale();

    /**
     * Builds one label format and one index format per column, in column order, each with a single
     * %s slot.
     */
    public InvestmentIO() {
        digitFormat = new DecimalFormat("0.###");
        labelFormats = new String[] { label1 + ":%s" + PAGE,
                label2 + ":%s" + PAGE };
        indexFormats = new String[] {
                label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"),
                label2 + ":%s"
                        + messageProperties.getProperty("HUNDMILLION") };
    }

    public int getAdvCount() {
        return lines;
    }

    /**
     * Hands the current matrix to the inherited getColumnTrend; value is still null before any
     * data arrives.
     */
    public int getAdvTend(int position, TimeScale timeScale) {
        return getColumnTrend(position, timeScale, value);

    }

    public String getAdvValue(int position, TimeScale timeScale) {
        return formatValue(position, timeScale, value);
    }

    public String getName() {
        return name;
    }

    /**
     * The chart has no parameters: getParam and newParam return null and setParam ignores its
     * argument.
     */
    public Param getParam() {
        return null;
    }

    public int getScaleLines() {
        return scaleLines;
    }

    public void measureValueScale(Layout mainLayout, Layout indexLayout,
            TimeScale timeScale, ValueScale valueScale) {
        try {
            if (data != null && size > 0) {
                // start is capped at size - 2 and floored at 0, so a single row gives 0.
                int start = Math.max(0, Math.min(size - 2,
                        timeScale.indexStart));
                // end takes one screen of rows past indexStart plus one, capped at the last row.
                // Example: indexStart 10, width 300 and unitWidth 6 give 10 + 50 + 1 = 61, or size
                // - 1 if that is smaller.
                int end = Math.min(size - 1, timeScale.indexStart
                        + mainLayout.width / timeScale.unitWidth + 1);
                // The check comes after start and end are computed, so a null matrix leaves both
                // scales as they were.
                if (value == null) {
                    return;
                }
                double firstValue = value[start][0];
                // The long extremes act as seeds so that the first visible value replaces them;
                // the checks after the loop detect a seed that survived.
                valueScale.max = Long.MIN_VALUE;
                valueScale.min = Long.MAX_VALUE;
                valueScaleChange.max = Long.MIN_VALUE;
                valueScaleChange.min = Long.MAX_VALUE;
                for (int i = start; i <= end; i++) {
                    if (valueScale.max < value[i][0]) {
                        valueScale.max = value[i][0];
                    }

                    if (valueScale.min > value[i][0]) {
                        // An all-zero last row does not lower the minimum
                        if (!(i == size - 1 && value[i][0] == 0.0d && value[i][1] == 0.0d)) {
                            valueScale.min = value[i][0];
                        }
                    }

                    if (valueScaleChange.max < value[i][1]) {
                        valueScaleChange.max = value[i][1];
                    }
                    if (valueScaleChange.min > value[i][1]) {
                        if (!(i == size - 1 && value[i][0] == 0.0d && value[i][1] == 0.0d)) {
                            valueScaleChange.min = value[i][1];
                        }
                    }
                }
                // A surviving seed means no row set that bound. If the window holds only the
                // all-zero last row, min falls back to 0 and max is already 0. If the loop ran no
                // rows at all, max becomes 0 + 1.
                if (valueScale.min == Long.MAX_VALUE) {
                    valueScale.min = 0.0d;
                }
                if (valueScale.max == Long.MIN_VALUE) {
                    valueScale.max = valueScale.min + 1;
                }
                if (valueScaleChange.min == Long.MAX_VALUE) {
                    valueScaleChange.min = 0.0d;
                }
                if (valueScaleChange.max == Long.MIN_VALUE) {
                    valueScaleChange.max = valueScaleChange.min + 1;
                }
            }
        } catch (Exception ex) {
            // Any exception during the scan resets only the caller's scale to 0..1;
            // valueScaleChange keeps its previous bounds.
            valueScale.min = 0.0d;
            valueScale.max = 1.0d;
        }
    }

    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        int holdKeep;
        // max is truncated to an int; because max starts at 0, this is never negative.
        holdKeep = (int) max;
        // Values of a million or more are measured against a fixed width.
        boolean overflow = holdKeep >= 1000000;
        if (overflow) {
            return (int) (paint.measureText("999999") + 8);
        } else {
            // Below a million, the width comes from the inherited suffix text rather than from the
            // number; both branches add 8 to the measured text width.
            return (int) (paint.measureText(suffix) + 8);
        }
    }

    public Param newParam() {
        return null;
    }

    /**
     * Rebuilds every row. As in onDataInit, an unparseable cell becomes 0; visible keeps its old
     * value. max starts at 0, so all-negative holdings leave it at 0.
     */
    public void onDataChange(ChartData chartData, int endIndex) {
        // Any other ChartData type, including null, leaves all state unchanged.
        if (chartData instanceof AfterData) {
            data = (AfterData) chartData;

            max = 0.0f;
            size = data.size();
            value = new double[size][lines];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        // A null or non-numeric cell throws, and the catch stores it as 0.
                        value[i][j] = Double.parseDouble(data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0;
                    }
                    if (j == 0) {
                        if (max < value[i][j]) {
                            max = value[i][j];
                        }
                    }
                }
            }
        }
    }

    /**
     * Null clears data, size, value and max, so later scale and draw calls skip their work; a
     * non-AfterData object changes nothing.
     */
    public void onDataInit(ChartData chartData) {
        if (chartData == null) {
            data = null;

            max = 0.0f;
            size = 0;
            value = null;
        } else if (chartData instanceof AfterData) {
            data = (AfterData) chartData;

            max = 0.0f;
            size = data.size();
            value = new double[size][lines];
            // visible starts false and becomes true as soon as any cell in any row fails to parse;
            // onDrawChart passes it to Render.drawLine.
            visible = false;
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        value[i][j] = Double.parseDouble(data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0;
                        visible = true;
                    }

                    if (j == 0) {
                        if (max < value[i][j]) {
                            max = value[i][j];
                        }
                    }
                }
            }
        }
    }

    public void onDrawChart(Canvas canvas, Layout mainLayout,
            TimeScale timeScale, ValueScale valueScale) {
        // The background is drawn with scaleLines even when there is no data.
        Render.drawBackground(canvas, mainLayout, scaleLines);

        if (data != null && size > 0 && value != null) {

            // Initialize paint
            paint.reset();

            // The bars are drawn first, so the column-0 line drawn next lies on top of them.
            Render.drawMidBar(canvas, mainLayout.width,
                    mainLayout.height, timeScale, valueScaleChange, value,
                    LINE_CHANGE);

            // Draw line
            Render.drawLine(canvas, Render.getColor(LINE_HOLD),
                    mainLayout.width, mainLayout.height, timeScale,
                    valueScale, value, LINE_HOLD, visible);

            float endX = (size - 1 - timeScale.indexStart)
                    * timeScale.unitWidth * 2 + timeScale.unitWidth - 1;
            endX /= 2;

            // Draw selected line
            if (timeScale.select != -1) {
                // This is the centre of the selected column, offset * unitWidth + (unitWidth - 1)
                // / 2. Example: select 12, indexStart 10 and unitWidth 6 give (24 + 5) / 2, near
                // the middle of that 6-wide column.
                float x = ((timeScale.select - timeScale.indexStart)
                        * timeScale.unitWidth * 2 + timeScale.unitWidth - 1) / 2;
                paint.setColor(-18944);
                paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine(x, 0, x, mainLayout.height, paint);
            }
        }
    }

    public void onDrawScale(Canvas canvas, Layout mainLayout,
            TimeScale timeScale, ValueScale valueScale) {
        if (data != null) {
            // Scale labels go through Render.onDrawVolScale with the 0.### digitFormat, and only
            // after data has been loaded.
            Render.onDrawVolScale(canvas, mainLayout, timeScale, valueScale,
                    diagramTextSize, scaleLines, digitFormat);
        }
    }

    public void setParam(Param param) {
    }

    public void setScaleLines(int scaleLines) {
        this.scaleLines = scaleLines;
    }
}
