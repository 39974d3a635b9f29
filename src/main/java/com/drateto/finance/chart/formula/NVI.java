/*
 * Builds one volume-based index line from trade bars, with no user parameters, and draws it in a
 * sub-chart. calculate() starts the line at 100 and, on each bar whose volume is below the
 * previous bar's, moves it by the close's percentage change; on other bars it carries the last
 * value forward. Drawing, trend, label and scale fitting are handed to Render and to base-class
 * helpers along with valueLine, and colorOffset carries the bar count from calculate() to
 * measureValueScaleWidth().
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NVI extends TechFormula {
    public static final int LayerId = 109;
    public static String name = "NVI";

    
    /**
     * One row with one value per bar, rebuilt by calculate().
     */
    private double[][] valueLine;
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    
    public NVI() {
        // A single line, labelled with the plain value.
        digitFormat = floatFormat;
        lineCount = 1;
        labelFormats = new String[] { "%s" };
    }

    /**
     * No parameters: setParam ignores its argument and newParam returns null.
     */
    @Override
    public void setParam(Param param) {
    }

    @Override
    public Param newParam() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.chartData = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDataChange(ChartData data, int size) {
        if (data instanceof TradeData) {
            this.chartData = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale hs, ValueScale vs) {
        Render.drawBackground(canvas, layout, scaleLines);
        if (chartData != null) {
            paint.reset();
            for (int i = 0; i < lineCount; i++) {
                // Offset 0: the line is drawn from the first bar.
                Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, hs, vs, valueLine[i], 0);
            }
            Render.drawTimeSelectLine(canvas, layout, hs);
        }
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale hs, ValueScale vs) {
        if (chartData != null) {
            df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
            Render.onDrawScale(canvas, layout, hs, vs, diagramTextSize, scaleLines, df_floatRound);
        }
    }

    @Override
    public int getAdvCount() {
        return lineCount;
    }

    @Override
    public int getAdvTend(int lineIndex, TimeScale hs) {
        // Trend, label and value range all come from base-class helpers applied to valueLine.
        return this.getTrend(lineIndex, hs, valueLine);
    }
   
    @Override
    public String getAdvValue(int lineIndex, TimeScale hs) {
        return this.getFormattedValue(lineIndex, hs, valueLine);
    }
    
    @Override
    public void measureValueScale(Layout screenLayout, Layout mainLayout, TimeScale hs, ValueScale vs) {
        this.measureValueScale(screenLayout, mainLayout, hs, vs, valueLine);
    }

    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Extremes start at 0 and cover all colorOffset bars; the width is 8 pixels plus the wider
        // of the two formatted extremes.
        double extremeMax = 0;
        double extremeMin = 0;
        for (int line = 0; line < lineCount; line++) {
            for (int index = 0; index < colorOffset; index++) {
                double dataMax = valueLine[line][index];
                if (extremeMax < dataMax) {
                    extremeMax = dataMax;
                }
                if (extremeMin > dataMax) {
                    extremeMin = dataMax;
                }
            }
        }
        String labelFormat = digitFormat.format(extremeMax);
        int widthMax = (int) (8 + paint.measureText(labelFormat));
        String minText = digitFormat.format(extremeMin);
        int widthMin = (int) (8 + paint.measureText(minText));
        return Math.max(widthMax, widthMin);
    }

    private synchronized void calculate() {
        // colorOffset is zeroed first so a null data source leaves no bars to scan.
        colorOffset = 0;
        if (chartData == null) {
            return;
        }
        TradeData data = (TradeData) chartData;
        colorOffset = data.size();
        int size = data.size();
        valueLine = new double[1][size];
        // The line starts at 100, only when there is at least one bar.
        if (data.size() > 0)
            valueLine[0][0] = 100;
        for (int i = 1; i < data.size(); i++) {
            // A previous close of 0 would be a divisor, so 0 is stored instead; every later bar
            // then stays 0, because each update scales the previous value.
            if (data.getClose(i - 1) == 0) {
                valueLine[0][i] = 0.0;
            } else {
                // Updates only when volume fell: value + value * (close - prevClose) / prevClose,
                // e.g. 100 with the close going from 10 to 11 gives 110.
                if (data.getVolume(i - 1) > data.getVolume(i)) {
                    valueLine[0][i] = valueLine[0][i - 1] + ((data.getClose(i) - data.getClose(i - 1)) *
                            valueLine[0][i - 1]) / data.getClose(i - 1);

                }
                else {
                    valueLine[0][i] = valueLine[0][i - 1];
                }
                
            }
        }
    }
}
