/*
 * Reads an AfterData table into four numeric columns and draws them as lines on a single shared
 * range. A load through onDataInit or onDataChange fills value, size and max. measureValueScale
 * narrows vs to the rows in view, and the draw methods render from the same table. Unlike its
 * sibling formulas, it keeps its own Paint and a fixed two-decimal DecimalFormat, and it uses that
 * format both for the axis width and for the scale labels.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Color;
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

public class OptionOpen extends TechFormula {

    /**
     * Name and label prefixes are looked up in messageProperties by key at class load.
     */
    public static final int LayerId = 327;
    public static String name = messageProperties.getProperty("OptionOpen");
    public static String label1 = messageProperties.getProperty("OptionOpenLabel1");
    public static String label2 = messageProperties.getProperty("OptionOpenLabel2");
    public static String label3 = messageProperties.getProperty("OptionOpenLabel3");
    public static String label4 = messageProperties.getProperty("OptionOpenLabel4");

    /**
     * Column indexes into each value row; they also select each series' color via Render.getColor.
     */
    private static final int LINE_FOREIGN = 0;
    private static final int LINE_DEALERS = 1;
    private static final int LINE_INVESTMENT = 2;
    private static final int LINE_TOTAL = 3;

    /**
     * Holds the loaded table. It is null before the first load and after onDataInit(null), and
     * drawing checks it.
     */
    private AfterData data = null;
    /**
     * Largest parsed value over the whole table, never below 0 because it starts there. It only
     * sizes the axis.
     */
    private double max = 0;
    /**
     * Row count of the last load, which bounds every scan over value.
     */
    private int size;
    /**
     * Used for measuring label text and for drawing the selection marker.
     */
    private Paint paint = new Paint();
    private int lines = 4;
    private int scaleLines = 4;
    private double[][] value;
    /**
     * Always shows two decimals, so 7 prints as 7.00 and 3.14159 as 3.14. It is used for both the
     * axis width and the scale labels.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public OptionOpen() {
        // The label formats carry only the prefix and the %s slot for the value.
        labelFormats = new String[] {
                label1 + ":%s",
                label2 + ":%s",
                label3 + ":%s",
                label4 + ":%s",
        };
    }

    @Override
    public int getAdvCount() {
        return lines;
    }

    @Override
    public String getAdvValue(int position, TimeScale scale) {
        // The legend text comes from the inherited formatter applied to the parsed table.
        return getFormattedValue(position, scale, value);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Has no parameters: getParam and newParam return null, and setParam does nothing.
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
            // Leaves vs as it was when nothing is loaded.
            if (data != null && size > 0) {
                int indexStart = scale.indexStart;
                if (indexStart < 0) {
                    indexStart = 0;
                }
                // The scan starts no later than the second-to-last row, and at row 0 with one row.
                indexStart = Math.max(0, Math.min(size - 2, indexStart));

                // The last row scanned is the visible slot count (width / unitWidth) plus one past
                // the raw scale.indexStart, capped at size - 1. With size 20, indexStart 12, width
                // 200 and unitWidth 20, the end is min(19, 23) = 19.
                int indexEnd = Math.min(size - 1, scale.indexStart + (layout.width / scale.unitWidth) + 1);
                // These sentinels are replaced by the smallest and largest value over all four
                // columns of the rows in view.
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

                // Both sentinels remain only when indexStart exceeded indexEnd, which yields the
                // range 0..1.
                if (vs.min == Long.MAX_VALUE) {
                    vs.min = 0;
                }
                if (vs.max == Long.MIN_VALUE) {
                    vs.max = vs.min + 1;
                }
            }

        } catch (Exception e) {
            // A failure anywhere in the scan resets the range to 0..1.
            vs.min = 0;
            vs.max = 1;
        }
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // With max 1234.5, the measured text is "1234.50", and 8 pixels of padding are added.
        String maxStr = df.format(max);
        return (int) (paint.measureText(maxStr) + 8);
    }

    @Override
    public Param newParam() {
        return null;
    }

    @Override
    public void onDataChange(ChartData data, int position) {
        // Anything other than AfterData, including null, is ignored. A match rebuilds the whole
        // table, and position is not used.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            value = new double[size][lines];

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        // An unparseable cell is stored as 0 and still counts toward max.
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
        // Null clears the table and size, so drawing stops after the background. Other
        // non-AfterData types leave the state alone.
        if (data == null) {
            this.data = null;
            max = 0;
            size = 0;
            value = null;
        } else if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            value = new double[size][lines];

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0.0;
                    }
                    if (max < value[i][j]) {
                        // max never drops below its starting 0, even when every value is negative.
                        max = value[i][j];
                    }
                }
            }
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scale, ValueScale vs) {
        // The grid is drawn first and regardless of whether data is loaded.
        Render.drawBackground(canvas, layout, scaleLines);

        if (data != null && size > 0 && value != null) {
            paint.reset();

            // The four series come from columns 0 to 3 of the same table, all scaled by vs.
            Render.drawLine(canvas, Render.getColor(LINE_FOREIGN), layout.width, layout.height, scale, vs, value, LINE_FOREIGN);
            Render.drawLine(canvas, Render.getColor(LINE_DEALERS), layout.width, layout.height, scale, vs, value, LINE_DEALERS);
            Render.drawLine(canvas, Render.getColor(LINE_INVESTMENT), layout.width, layout.height, scale, vs, value, LINE_INVESTMENT);
            Render.drawLine(canvas, Render.getColor(LINE_TOTAL), layout.width, layout.height, scale, vs, value, LINE_TOTAL);

            // Places x at the middle of a slot: (unitWidth·2·k + unitWidth - 1) / 2 with k the
            // slot offset from indexStart. For unitWidth 8 and k 3, x is (48 + 7) / 2 = 27.
            int x = (scale.unitWidth * 2 * (size - 1 - scale.indexStart) + scale.unitWidth - 1) / 2;
            // The marker is drawn only when a row is selected, that is, when select is not -1.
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
        // The scale is drawn only once data is loaded, using the df format.
        if (data != null)
            Render.onDrawScale(canvas, layout, scale, vs, diagramTextSize, scaleLines, df);
    }

    @Override
    public void setParam(Param param) {
    }

    @Override
    public void setScaleLines(int lines) {
        // The new count affects both the grid and the scale on the next draw.
        scaleLines = lines;
    }
}
