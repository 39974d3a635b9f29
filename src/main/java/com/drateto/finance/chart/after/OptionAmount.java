/*
 * Turns an AfterData table into four line series that share one value scale. onDataInit or
 * onDataChange parses every cell into the value table, keeps the row count in the inherited
 * colorOffset and tracks the largest value in max. measureValueScale then fits vs to the rows in
 * view, and measureValueScaleWidth sizes the axis from max. onDrawChart and onDrawScale draw from
 * that same table and range. onDrawChart uses whatever vs holds, so measureValueScale is expected
 * to run first for the current window.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Color;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

public class OptionAmount extends TechFormula {

    public static final int LayerId = 328;
    /**
     * The display name and the four label prefixes are read from messageProperties by key when the
     * class loads.
     */
    public static String name = messageProperties.getProperty("OptionAmount");
    public static String label1 = messageProperties.getProperty("OptionAmountLabel1");
    public static String label2 = messageProperties.getProperty("OptionAmountLabel2");
    public static String label3 = messageProperties.getProperty("OptionAmountLabel3");
    public static String label4 = messageProperties.getProperty("OptionAmountLabel4");

    /**
     * Column indexes into each value row, in the order the AfterData columns are read. Each index
     * also picks that series' color through Render.getColor.
     */
    private static final int LINE_FOREIGN = 0;
    private static final int LINE_DEALERS = 1;
    private static final int LINE_INVESTMENT = 2;
    private static final int LINE_TOTAL = 3;

    /**
     * Holds the last AfterData passed to onDataInit or onDataChange. It is null before any load
     * and after onDataInit(null), and every drawing step past the background checks it.
     */
    private AfterData data = null;
    /**
     * Largest parsed value across all rows and columns. It starts from 0, so it is never negative,
     * and it only sizes the axis labels.
     */
    private double max = 0;
    /**
     * Columns read per row, which is also the number of series drawn and the count getAdvCount
     * reports.
     */
    private int lines = 4;
    /**
     * Grid line count passed to both the background and the scale drawing.
     */
    private int scaleLines = 4;
    /**
     * Parsed table with one row per data row and lines columns; its row count equals colorOffset
     * after each load.
     */
    private double[][] value;

    public OptionAmount() {
        // Shows up to three decimals and drops trailing zeros, so 12.5 prints as 12.5 and 3.14159
        // as 3.142.
        digitFormat = new DecimalFormat("0.###");
        // One format per series in column order; %s receives the formatted value and PAGE is
        // appended to each.
        labelFormats = new String[] {
                label1 + ":%s" + PAGE,
                label2 + ":%s" + PAGE,
                label3 + ":%s" + PAGE,
                label4 + ":%s" + PAGE,
        };
    }


    @Override
    public int getAdvCount() {
        return lines;
    }

    /**
     * Both legend helpers read the parsed table, so they see values as last loaded, with
     * unparseable cells as 0.
     */
    @Override
    public int getAdvTend(int position, TimeScale scale) {
        return getColumnTrend(position, scale, value);
    }

    @Override
    public String getAdvValue(int position, TimeScale scale) {
        return formatValue(position, scale, value);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Has no adjustable parameters: getParam and newParam return null, and setParam ignores its
     * argument.
     */
    @Override
    public Param getParam() {
        return null;
    }

    @Override
    public int getScaleLines() {
        return scaleLines;
    }

    @Override
    public void measureValueScale(Layout layout, Layout layoutChart, TimeScale scale, ValueScale vs) {

        try {
            // Leaves vs untouched when nothing is loaded or the table is empty.
            if (data != null && colorOffset > 0) {
                int indexStart = scale.indexStart;
                if (indexStart < 0) {
                    indexStart = 0;
                }
                // Keeps the scan start at least one row before the last. With 50 rows and
                // indexStart 60 the scan starts at 48. With a single row the start stays at 0.
                indexStart = Math.max(0, Math.min(colorOffset - 2, indexStart));

                // The view holds layout.width / unitWidth slots plus one, counted from the
                // unclamped scale.indexStart and capped at the last row. With 50 rows, indexStart
                // -5, width 300 and unitWidth 10, the scan covers rows 0 to 26.
                int indexEnd = Math.min(colorOffset - 1, scale.indexStart + (layout.width / scale.unitWidth) + 1);
                // Real values replace these sentinels, and all four columns of each row in view
                // feed one shared range.
                vs.max = Long.MIN_VALUE;
                vs.min = Long.MAX_VALUE;

                for (int i = indexStart; i <= indexEnd; i++) {
                    for (int j = 0; j < lines; j++) {
                        if (vs.max < value[i][j]) {
                            vs.max = value[i][j];
                        }
                        if (vs.min > value[i][j]) {
                            vs.min = value[i][j];
                        }
                    }
                }

                // A sentinel survives only when the loop never ran, for example with indexStart
                // -40 and the sizes above, where indexEnd is -9. The range then becomes 0..1.
                if (vs.min == Long.MAX_VALUE) {
                    vs.min = 0;
                }
                if (vs.max == Long.MIN_VALUE) {
                    vs.max = vs.min + 1;
                }
            }

        } catch (Exception e) {
            // Any exception during the scan falls back to the fixed range 0..1.
            vs.min = 0;
            vs.max = 1;
        }
    }

    @Override
    public int measureValueScaleWidth() {
        // The axis width is the pixel width of max, formatted as the scale labels are, plus 8
        // pixels of padding.
        paint.reset();
        paint.setTextSize(diagramTextSize);
        String maxStr = digitFormat.format(max);
        return (int) (paint.measureText(maxStr) + 8);
    }

    @Override
    public Param newParam() {
        return null;
    }

    @Override
    public void onDataChange(ChartData data, int position) {
        // A non-AfterData argument, including null, leaves the loaded state as it was. position is
        // ignored and the whole table is rebuilt.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            // colorOffset serves as the row count here and bounds the scans in measureValueScale
            // and onDrawChart.
            colorOffset = this.data.size();
            value = new double[colorOffset][lines];

            for (int i = 0; i < colorOffset; i++) {
                for (int j = 0; j < lines; j++) {
                    // As in onDataInit, an unparseable value becomes 0 and still takes part in max.
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0.0;
                    }
                    if (max < value[i][j]) {
                        max = value[i][j];
                    }
                }
            }
        }
    }

    @Override
    public void onDataInit(ChartData data) {
        // Null clears the state, so the draw methods skip everything except the background. Any
        // other non-AfterData type leaves the state unchanged.
        if (data == null) {
            this.data = null;
            max = 0;
            colorOffset = 0;
            value = null;
        } else if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            colorOffset = this.data.size();
            value = new double[colorOffset][lines];

            for (int i = 0; i < colorOffset; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        // Non-numeric text such as "n/a" throws and is stored as 0.
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0.0;
                    }
                    // Because max starts at 0, a table of all-negative values leaves it at 0.
                    if (max < value[i][j]) {
                        max = value[i][j];
                    }
                }
            }
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scale, ValueScale vs) {
        // The background and grid are drawn even when nothing is loaded.
        Render.drawBackground(canvas, layout, scaleLines);

        if (data != null && colorOffset > 0 && value != null) {
            paint.reset();

            // Each series is drawn from its own column of the shared table against the same vs
            // range.
            Render.drawLine(canvas, Render.getColor(LINE_FOREIGN), layout.width, layout.height, scale, vs, value, LINE_FOREIGN);
            Render.drawLine(canvas, Render.getColor(LINE_DEALERS), layout.width, layout.height, scale, vs, value, LINE_DEALERS);
            Render.drawLine(canvas, Render.getColor(LINE_INVESTMENT), layout.width, layout.height, scale, vs, value, LINE_INVESTMENT);
            Render.drawLine(canvas, Render.getColor(LINE_TOTAL), layout.width, layout.height, scale, vs, value, LINE_TOTAL);

            // Gives the center of slot k = row - indexStart as (2k·unitWidth + unitWidth - 1) / 2
            // in integer math. With unitWidth 10, select 15 and indexStart 10, k is 5 and x is 54.
            int x = (scale.unitWidth * 2 * (colorOffset - 1 - scale.indexStart) + scale.unitWidth - 1) / 2;
            // Only a selected row, where select is not -1, gets the vertical marker, which spans
            // the full layout height.
            if (scale.select != -1) {
                // 选择框
                x = (scale.unitWidth * 2 * (scale.select - scale.indexStart) + scale.unitWidth - 1) / 2;
                paint.setColor(Color.rgb(255, 182, 0));
                paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine(x, 0, x, layout.height, paint);
            }
        }
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale scale, ValueScale vs) {
        // The labels use the same digitFormat that measureValueScaleWidth measures with.
        if(data!=null)
            Render.onDrawScale(canvas, layout, scale, vs, diagramTextSize, scaleLines, digitFormat);
    }

    @Override
    public void setParam(Param param) {
    }

    @Override
    public void setScaleLines(int lines) {
        // The new count applies on the next background and scale draw.
        scaleLines = lines;
    }
}
