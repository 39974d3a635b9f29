/*
 * Turns one numeric column of AfterData, which may hold negative values, into a bar panel centred
 * on zero. onDataInit or onDataChange parse each row's text into value, with 0 for text that does
 * not parse. They record max and min over all rows, each starting from 0. measureValueScale makes
 * the vertical range symmetric from the largest absolute value in view. measureValueScaleWidth
 * sizes the label column from whichever of max and min prints longer. onDrawChart and onDrawScale
 * draw through Render with that range. Until AfterData arrives, only the background is drawn.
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

public class DealersDeal extends TechFormula {
    public static final int LayerId = 307;
    private static final int LINE_DEAL = 0;

    public static String name = messageProperties.getProperty("DealersDeal");
    public static String label1 = messageProperties.getProperty("DealersDealLabel1");

    /**
     * Grid line count shared by Render.drawBackground and Render.onDrawScale.
     */
    private int scaleLines = 4;
    /**
     * Columns read per row and the width of each value row; only column LINE_DEAL feeds max and
     * min.
     */
    private int lines = 1;

    private AfterData data = null;
    private double[][] value;
    private double max = 0;
    /**
     * Smallest parsed value over all rows, starting from 0, so it is never above 0, just as max is
     * never below 0.
     */
    private double min = 0;
    private int size;
    private Paint paint = new Paint();

    /**
     * Always two decimals: -12.5 prints "-12.50". It sizes the scale column and formats the axis
     * labels.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public DealersDeal() {
        super();
        // One entry for the single line: label1, a colon and a %s slot.
        labelFormats = new String[]{label1 + ":%s"};
    }

    public int getAdvCount() {
        return lines;
    }

    public int getAdvTend(int id, TimeScale scale) {
        return getColumnTrend(id, scale, value);
    }

    public String getAdvValue(int id, TimeScale scale) {
        return formatValue(id, scale, value);
    }

    public String getName() {
        return name;
    }

    public Param getParam() {
        // No adjustable parameters, so there is no Param to return.
        return null;
    }

    public int getScaleLines() {
        return scaleLines;
    }

    /**
     * The range is plus or minus the largest absolute visible value, so zero stays centred. The
     * seed row is max(0, min(size - 2, max(0, indexStart))), followed by the rows after it through
     * indexEnd. Example: visible values -30, 12 and 5 give max 30 and min -30.
     */
    public void measureValueScale(Layout layoutForm, Layout layoutLabel, TimeScale scale, ValueScale vscale) {
        try {
            if (data != null && size > 0) {
                int barCount = size - 2;
                // The outer max(0, ...) keeps the seed row at 0 when size is 1 and size - 2 is -1.
                barCount = Math.max(0, Math.min(barCount, Math.max(0, scale.indexStart)));
                // A unitWidth of 0 throws here and is caught below.
                int indexEnd = Math.min(size - 1, scale.indexStart + layoutForm.width / scale.unitWidth + 1);
                // The seed is an absolute value too, so a negative seed row cannot leave the
                // maximum negative.
                vscale.max = Math.abs(value[barCount][0]);
                // The pre-increment in the condition starts the comparison at barCount + 1, after
                // the seed row.
                for (int i = barCount; ++i <= indexEnd; ) {
                    if (vscale.max < Math.abs(value[i][0])) vscale.max = Math.abs(value[i][0]);
                }
                // scale is symmetric around zero
                vscale.min = -vscale.max;
            }
        } catch (Exception e) {
            // The fallback is 0 to 1 rather than symmetric, so zero then sits at the bottom.
            vscale.min = 0;
            vscale.max = 1;
        }
    }

    public int measureValueScaleWidth() {
        // paint is shared with onDrawChart, so earlier colour and stroke settings are cleared
        // before measuring.
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Absolute values are printed, so the minus sign takes no width.
        String max_s = df.format(Math.abs(max));
        String min_s = df.format(Math.abs(min));
        // max 120 and min -3456.7 measure "120.00" and "3456.70"; the wider one plus 8 becomes the
        // width.
        return (int) (Math.max(8 + paint.measureText(max_s), 8 + paint.measureText(min_s)));
    }

    public Param newParam() {
        return null;
    }

    /**
     * Row count comes from the data. As in onDataInit, a value that fails to parse becomes 0.
     */
    public void onDataChange(ChartData data, int size) {
        // Any other type, null included, keeps the previous state.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            min = 0;
            this.size = this.data.size();
            // A new array each time, so no rows from earlier data remain.
            value = new double[this.size][lines];
            for (int i = 0; i < this.size; ++i) {
                for (int j = 0; j < lines; ++j) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0;
                    }
                    if (j == LINE_DEAL && max < value[i][j]) max = value[i][j];
                    // Both bounds are checked after the catch, so an unparsable cell counts as 0.
                    if (j == LINE_DEAL && min > value[i][j]) min = value[i][j];
                }
            }
        }
    }

    public void onDataInit(ChartData data) {
        // Null clears all state, so only the background is drawn afterwards.
        if (data == null) {
            this.data = null;
            max = 0;
            min = 0;
            size = 0;
            value = null;
        } else if (data instanceof AfterData) {
            // Reached only for AfterData; any other non-null type leaves the state unchanged.
            this.data = (AfterData) data;

            max = 0;
            min = 0;
            size = this.data.size();
            value = new double[size][lines];
            for (int i = 0; i < size; ++i) {
                for (int j = 0; j < lines; ++j) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0;
                    }
                    if (j == LINE_DEAL && max < value[i][j]) max = value[i][j];
                    if (j == LINE_DEAL && min > value[i][j]) min = value[i][j];
                }
            }
        }

    }

    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scale, ValueScale vscale) {
        // Drawn before the data check so an empty panel still shows its grid.
        Render.drawBackground(canvas, layout, scaleLines);
        if (data == null || size <= 0 || value == null) {
            return;
        }
        // Clears settings such as the text size left by measureValueScaleWidth.
        paint.reset();
        // Bars come from column LINE_DEAL, placed with the vscale that measureValueScale made
        // symmetric about zero.
        Render.drawMidBar(canvas, layout.width, layout.height, scale, vscale, value, LINE_DEAL);
        int ax = (scale.unitWidth * 2 * (size - 1 - scale.indexStart) + scale.unitWidth - 1) / 2;
        // A select of -1 means nothing is selected, so no line is drawn.
        if (scale.select != -1) {
            // vertical line at the selected bar
            int sx = (scale.unitWidth * 2 * (scale.select - scale.indexStart) + scale.unitWidth - 1) / 2;
            paint.setColor(-18944);
            paint.setStrokeWidth(Render.selectLineThickness);
            canvas.drawLine(sx, 0, sx, layout.height, paint);
        }
    }

    public void onDrawScale(Canvas canvas, Layout layout, TimeScale scale, ValueScale vscale) {
        // No labels without data, matching the empty chart.
        if (data == null) return;
        // df here is the same format that sized the scale column.
        Render.onDrawScale(canvas, layout, scale, vscale, diagramTextSize, scaleLines, df);
    }

    /**
     * No parameters to apply, so the argument is ignored.
     */
    public void setParam(Param param) {
    }

    public void setScaleLines(int count) {
        scaleLines = count;
    }

}
