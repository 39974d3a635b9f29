/*
 * Turns one numeric column of AfterData into a bar panel whose labels show two decimal places.
 * onDataInit or onDataChange parse each row's text into value, using 0 for text that does not
 * parse. They also keep the maximum over all rows in max. measureValueScale fits a range from 0 up
 * to the largest value in view. measureValueScaleWidth sizes the label column from max with df.
 * onDrawChart and onDrawScale then draw through Render with that range. Until AfterData arrives,
 * only the background is drawn.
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

public class DayTradingRate extends TechFormula {
    public static final int LayerId = 319;
    private static final int LINE_DEAL = 0;

    public static String name = messageProperties.getProperty("DayTradingRate");
    public static String label1 = messageProperties.getProperty("DayTradingRateLabel1");

    /**
     * Grid line count shared by Render.drawBackground and Render.onDrawScale.
     */
    private int scaleLines = 4;
    /**
     * Columns read per row and the width of each value row; only column LINE_DEAL feeds max.
     */
    private int lines = 1;

    private AfterData data = null;
    private double[][] value;
    /**
     * Largest parsed value over all rows, starting from 0, so it is never below 0.
     */
    private double max = 0;
    private int size;
    private Paint paint = new Paint();

    /**
     * Always two decimals: 3.456 prints "3.46" and 5 prints "5.00". It sizes the scale column and
     * formats the axis labels.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public DayTradingRate() {
        super();
        // One entry for the single line: label1, a colon and a %s slot.
        labelFormats = new String[]{label1 + ":%s"};
    }

    public int getAdvCount() {
        return lines;
    }

    public int getAdvTend(int id, TimeScale scale) {
        // Both lookups read value as left by the latest onDataInit or onDataChange.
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
     * The maximum is seeded from row max(0, min(size - 2, max(0, indexStart))) and compared with the
     * rows after it through indexEnd. Example: size 50, indexStart 10, width 200 and unitWidth 8
     * give indexEnd = min(49, 10 + 25 + 1) = 36, seed row 10, then rows 11 to 36.
     */
    public void measureValueScale(Layout layoutForm, Layout layoutLabel, TimeScale scale, ValueScale vscale) {
        try {
            if (data != null && size > 0) {
                int barCount = size - 2;
                // The outer max(0, ...) keeps the seed row at 0 when size is 1 and size - 2 is -1.
                barCount = Math.max(0, Math.min(barCount, Math.max(0, scale.indexStart)));
                // A unitWidth of 0 throws here and is caught below.
                int indexEnd = Math.min(size - 1, scale.indexStart + layoutForm.width / scale.unitWidth + 1);
                // A null value returns with vscale untouched, unlike the catch, which sets 0 to 1.
                if (value == null) {
                    return;
                }
                vscale.max = value[barCount][0];
                // The pre-increment in the condition starts the comparison at barCount + 1, after
                // the seed row.
                for (int i = barCount; ++i <= indexEnd; ) {
                    if (vscale.max < value[i][0]) vscale.max = value[i][0];
                }
                // The floor stays at 0 even when visible values are negative.
                vscale.min = 0;
            }
        } catch (Exception e) {
            // Any failure, such as a zero unitWidth, gives a 0 to 1 range.
            vscale.min = 0;
            vscale.max = 1;
        }
    }

    public int measureValueScaleWidth() {
        // paint is shared with onDrawChart, so earlier colour and stroke settings are cleared
        // before measuring.
        paint.reset();
        paint.setTextSize(diagramTextSize);
        String max_s = df.format(max);
        // 8 of padding plus the width of max printed with df; max 1234.5 measures "1234.50".
        return (int) (8 + paint.measureText(max_s));
    }

    public Param newParam() {
        return null;
    }

    /**
     * Row count comes from the data. As in onDataInit, a value Double.parseDouble rejects becomes
     * 0.
     */
    public void onDataChange(ChartData data, int size) {
        // Any other type, null included, keeps the previous state.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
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
                    // Checked after the catch, so an unparsable cell counts as 0 toward max.
                    if (j == LINE_DEAL && max < value[i][j]) max = value[i][j];
                }
            }
        }
    }

    public void onDataInit(ChartData data) {
        // Null clears all state, so only the background is drawn afterwards.
        if (data == null) {
            this.data = null;
            max = 0;
            size = 0;
            value = null;
        } else if (data instanceof AfterData) {
            // Reached only for AfterData; any other non-null type leaves the state unchanged.
            this.data = (AfterData) data;

            max = 0;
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
        // Bars come from column LINE_DEAL, placed with the vscale range from measureValueScale.
        Render.drawAbsBar(canvas, layout.width, layout.height, scale, vscale, value, LINE_DEAL);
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
