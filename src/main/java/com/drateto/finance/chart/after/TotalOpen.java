/*
 * Draws a two-column AfterData table as a line for column 0 and a bar series for column 1, each on
 * its own range. A load parses every cell, tracks max and sets the inherited visible flag when a
 * cell of the last row fails to parse. measureValueScale fills vs from column 0 and the private
 * valueScaleChange from column 1, and onDrawChart reads both. The bar range is therefore only as
 * current as the last measureValueScale call.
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

public class TotalOpen extends TechFormula {

    public static final int LayerId = 321;
    /**
     * Name and the two label prefixes come from messageProperties by key at class load.
     */
    public static String name = messageProperties.getProperty("TotalOpen");
    public static String label1 = messageProperties.getProperty("TotalOpenLabel1");
    public static String label2 = messageProperties.getProperty("TotalOpenLabel2");

    /**
     * Column indexes: LINE_BUY feeds the line and vs, and LINE_SELL feeds the bars and
     * valueScaleChange.
     */
    private static final int LINE_BUY = 0;
    private static final int LINE_SELL = 1;

    private AfterData data = null;
    /**
     * Largest parsed value over both columns, starting from 0. It sets the axis width even though
     * the axis shows only the column 0 range.
     */
    private double max = 0;
    private int size;
    private Paint paint = new Paint();
    /**
     * Private range for the bar series. Only measureValueScale sets it, so before that call it
     * holds a new ValueScale's initial values.
     */
    private ValueScale valueScaleChange = new ValueScale();
    /**
     * Columns per row, which is also the legend entry count from getAdvCount.
     */
    private int lines = 2;
    private int scaleLines = 4;
    private double[][] value;

    public TotalOpen() {
        // Up to two decimals with trailing zeros dropped, so 2.50 prints as 2.5.
        digitFormat = new DecimalFormat("0.##");
        labelFormats = new String[] {
                label1 + ":%s",
                label2 + ":%s",
        };
    }


    @Override
    public int getAdvCount() {
        return lines;
    }

    @Override
    public int getAdvTend(int position, TimeScale scale) {
        // The trend and value helpers read the same parsed table as the chart.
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
     * Has no parameters: getParam and newParam return null, and setParam ignores its input.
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
            // Neither range is touched when nothing is loaded.
            if (data != null && size > 0) {
                int indexStart = scale.indexStart;
                if (indexStart < 0) {
                    indexStart = 0;
                }
                // At most the second-to-last row, and row 0 with one row.
                indexStart = Math.max(0, Math.min(size - 2, indexStart));

                // With size 30, indexStart 20, width 150 and unitWidth 10, the end is min(29, 20 +
                // 15 + 1) = 29.
                int indexEnd = Math.min(size - 1, scale.indexStart + (layout.width / scale.unitWidth) + 1);
                vs.max = Long.MIN_VALUE;
                vs.min = Long.MAX_VALUE;
                valueScaleChange.max = Long.MIN_VALUE;
                valueScaleChange.min = Long.MAX_VALUE;

                for (int i = indexStart; i <= indexEnd; i++) {
                    // vs is fitted to column 0 only, so the line and the axis labels ignore column
                    // 1.
                    if (vs.max < value[i][LINE_BUY]) {
                        vs.max = value[i][LINE_BUY];
                    }
                    // The last row counts toward the minimum only if one of its two values is
                    // nonzero. With column 0 values 5, 3 and a last row of 0 and 0, min stays 3,
                    // while max still sees every row.
                    if (vs.min > value[i][LINE_BUY] && (i != size - 1 || value[i][LINE_BUY] != 0 || value[i][LINE_SELL] != 0)) {
                        vs.min = value[i][LINE_BUY];
                    }
                    // The column 1 range goes into valueScaleChange. The sentinel checks below and
                    // the catch set both ranges.
                    if (valueScaleChange.max < value[i][LINE_SELL]) {
                        valueScaleChange.max = value[i][LINE_SELL];
                    }
                    if (valueScaleChange.min > value[i][LINE_SELL] && (i != size - 1 || value[i][LINE_BUY] != 0 || value[i][LINE_SELL] != 0)) {
                        valueScaleChange.min = value[i][LINE_SELL];
                    }
                }

                // Both ranges are fixed up when the loop did not run.
                if (vs.min == Long.MAX_VALUE) {
                    vs.min = 0;
                }
                if (vs.max == Long.MIN_VALUE) {
                    vs.max = vs.min + 1;
                }
                if (valueScaleChange.min == Long.MAX_VALUE) {
                    valueScaleChange.min = 0;
                }
                if (valueScaleChange.max == Long.MIN_VALUE) {
                    valueScaleChange.max = valueScaleChange.min + 1;
                }
            }

        } catch (Exception e) {
            // On any exception both ranges fall back to 0..1.
            vs.min = 0;
            vs.max = 1;
            valueScaleChange.min = 0;
            valueScaleChange.max = 1;
        }
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // The axis width is that of max formatted with digitFormat, plus 8 pixels.
        String maxStr = digitFormat.format(max);
        return (int) (paint.measureText(maxStr) + 8);
    }

    @Override
    public Param newParam() {
        return null;
    }

    @Override
    public void onDataChange(ChartData data, int position) {
        // Null or other types are ignored, and position is unused.
        if (data instanceof AfterData) {
            this.data = (AfterData) data;
            max = 0;
            size = this.data.size();
            value = new double[size][lines];
            // visible is cleared before the parse, so only the current load can set it.
            visible = false;

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    // A parse failure gives 0, and in the last row sets visible, as in init.
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0.0;
                        if (i == size - 1) visible = true;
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
        // Null clears the table, size and max but leaves visible as it was. Other non-AfterData
        // types change nothing.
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
            visible = false;

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < lines; j++) {
                    try {
                        value[i][j] = Double.parseDouble(this.data.getValue(i, j));
                    } catch (Exception e) {
                        value[i][j] = 0.0;
                        // Only a parse failure in the final row sets visible. A failure in an
                        // earlier row just stores 0.
                        if (i == size - 1) visible = true;
                    }
                    if (max < value[i][j]) {
                        // Because max starts at 0, negative-only data leaves it at 0.
                        max = value[i][j];
                    }
                }
            }
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale scale, ValueScale vs) {
        // The background is drawn whether or not data is loaded.
        Render.drawBackground(canvas, layout, scaleLines);

        if (data != null && size > 0 && value != null) {
            paint.reset();

            // Bars for column 1 are scaled by valueScaleChange, and the line for column 0 by vs.
            // visible from the last load is passed to the line drawing.
            Render.drawMidBar(canvas, layout.width, layout.height, scale, valueScaleChange, value, 1);
            Render.drawLine(canvas, Render.getColor(LINE_BUY), layout.width, layout.height, scale, vs, value, LINE_BUY, visible);
            // This is the slot-center formula: for unitWidth 12 and slot offset 4, x is (96 + 11)
            // / 2 = 53.
            int x = (scale.unitWidth * 2 * (size - 1 - scale.indexStart) + scale.unitWidth - 1) / 2;
            // The vertical marker appears only while a row is selected, that is, when select is
            // not -1.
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
        // The scale shows the column 0 range from vs, formatted with digitFormat.
        if (data != null)
            Render.onDrawScale(canvas, layout, scale, vs, diagramTextSize, scaleLines, digitFormat);
    }

    @Override
    public void setParam(Param param) {
    }

    @Override
    public void setScaleLines(int lines) {
        // The new grid line count applies on the next background and scale draw.
        scaleLines = lines;
    }
}
