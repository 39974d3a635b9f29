/*
 * Computes the BR sentiment ratio for two periods, comparing how far highs rose above the previous
 * close with how far lows fell below it, and draws it as two lines in its own panel. calculate()
 * rebuilds the whole table eagerly on every data or parameter change; the legend, trend, width and
 * drawing methods only read it. measureValueScale fits the panel's range to the visible values,
 * while measureValueScaleWidth sizes the scale text from the extremes of the whole series.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BR extends TechFormula{
    private ParamBR param;

    private TradeData data = null;
    private int size;
    /**
     * Two rows, one per period; a column stays 0 before index period, since each window also reads
     * the close of the bar before it.
     */
    private double values[][];

    /**
     * Periods from ParamBR.values; the two table rows and lines = 2 need exactly two entries.
     */
    private int duration[];
    private DecimalFormat df_float = new DecimalFormat("0.00");
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    /**
     * US symbols give a dot as decimal separator, so the text it produces can be read back by
     * Float.parseFloat.
     */
    private DecimalFormat df_calc = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    public static String name = "BR";
    public final static int LayerId = 213;

    public BR() {
        setParam(new ParamBR());
    }

    private  int lines = 0;

    private Paint paint = new Paint();

    /**
     * Example with period 2: if highs exceed the previous closes by 1.0 and 2.0 and previous
     * closes exceed lows by 0.5 and 1.0, the sums are 3 and 1.5 and BR is 3 / 1.5 * 100 = 200.
     */
    private synchronized void calculate() {
        size = 0;
        if (data != null) {
            size = data.size();
            values = new double[2][size];
            float[] bp = new float[2] ;
            for(int i = 0 ;i < duration.length ; i++){
                // Starts at index period so the earliest k, j - period + 1, is at least 1 and k -
                // 1 stays in range.
                for (int j = (duration[i]); j < size; j++) {
                    bp[0] = 0f;
                    bp[1] = 0f;
                    // BR = 累計(最高 - 前收) / 累計(前收 - 最低) * 100
                    for (int k = j; k > (j - duration[i]); k-- ) {
                        bp[0] = (float) (bp[0] + (data.getHi(k) - data.getClose(k-1)));
                        bp[1] = (float) (bp[1] + (data.getClose(k-1) - data.getLow(k)));
                    }
                    // Both sums are rounded to two decimals through text before the ratio, so sums
                    // smaller in size than about 0.005 become 0.
                    bp[0] = Float.parseFloat(df_calc.format(bp[0]));
                    bp[1] = Float.parseFloat(df_calc.format(bp[1]));
                    // Either sum at zero yields 0, which also keeps the division from running on a
                    // zero denominator.
                    if(bp[1] == 0 || bp[0] == 0){
                        values[i][j] =  0;
                    } else {
                        values[i][j] = bp[0]/bp[1] * 100;
                    }

                }
            }
        }

    }

    @Override
    public int getAdvCount() {
        return lines;
    }

    /**
     * Returns 1 if the line rose from the previous bar, -1 if it fell, 0 if equal, at the first
     * bar or without data; select -1 means the latest bar.
     */
    @Override
    public int getAdvTend(int index, TimeScale timeScale) {
        if (data != null && size > 0) {
            int select = timeScale.select;
            if (select == -1)
                select = size - 1;

            double a = values[index][select];
            if (select > 0) {
                double compareValue = values[index][select - 1];
                if (compareValue > a) {
                    return -1;
                } else if (compareValue < a) {
                    return 1;
                }

            }
        }
        return 0;
    }

    @Override
    public String getAdvValue(int index, TimeScale timeScale) {
        StringBuffer s = new StringBuffer();
            // Label is the period then T:, e.g. 26T: for a period of 26, written even before data
            // arrive.
            s.append(duration[index]);
            s.append("T:");

        if (data != null && size > 0) {
            int select = timeScale.select;

            if (select == -1) {
                select = size - 1;
            }

            double a = values[index][select];
            s.append(df_float.format(a));
        }
        return s.toString();
    }

    /////指標標題
    @Override
    public String getName() {
        return name;
    }

    @Override
    public Param getParam() {
        return param;
    }

    /**
     * 取得值的長度
     */
    @Override
    public int measureValueScaleWidth() {
        paint.reset();
        paint.setTextSize(this.diagramTextSize);
        // Scans every bar of both lines, not only the visible ones; max starts at
        // Double.MIN_VALUE, the smallest positive double, so the measured maximum never falls
        // below zero.
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (int j = 0; j < lines; j++) {
            for (int i = 0; i < size; i++) {
                if (max < values[j][i])
                    max = values[j][i];
                if (min > values[j][i])
                    min = values[j][i];
            }
        }
        float valueLen = paint.measureText(df_float.format(max));
        valueLen = Math.max(valueLen, paint.measureText(df_float.format(min)));
        // Adds 8 pixels of padding to the wider of the two labels.
        return (int)(valueLen + 8);
    }

    @Override
    public Param newParam() {
        return new ParamBR();
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDataChange(ChartData data, int start) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }

    @Override
    public void onDrawScale(final Canvas canvas, final Layout layout,
            final TimeScale timeScale, final ValueScale valueScale) {
        if (data != null) {
            //值輔助線
            df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
            Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df_floatRound);
        }
    }

    private int scaleLines = 4;

    @Override
    public void onDrawChart(final Canvas canvas, final Layout layout,
            final TimeScale timeScale, final ValueScale valueScale) {
        //背景的方塊
        paint.reset();
        paint.setColor(0xff3a3a3a);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);
        //中間虛直線
        PathEffect dashEffect = new DashPathEffect(new float[] { 2, 2 }, 0);
        paint.setPathEffect(dashEffect);

        // Dashed guides split the panel into scaleLines + 1 bands: height 101 with 4 lines puts
        // them at y = 20, 40, 60 and 80.
        float scaleLine = (layout.height - 1) / (scaleLines + 1);
        for (int i = 1; i <= scaleLines; i++) {
            float y = i * scaleLine;
            canvas.drawLine(0, y, layout.width, y, paint);
        }

        if (data != null && size > 0) {
            paint.reset();

            for(int i = 0 ;i < lines;i++){
                // Each line gets a colour by its row index and is passed its own period.
                Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, timeScale, valueScale, values[i], duration[i]);
            }

            int select = timeScale.select;
            if (select != -1) {
                int x = (select - timeScale.indexStart);

                // Centre of the selected column, rounded down by integer division: unitWidth 10
                // and x 3 give (60 + 9) / 2 = 34.
                float centerX = (timeScale.unitWidth * 2 * x + timeScale.unitWidth - 1) / 2;

                {
                    paint.setColor(0xffffb600);
                    paint.setStrokeWidth(Render.selectLineThickness);
                    canvas.drawLine(centerX, 0, centerX, layout.height, paint);
                }
            }
        }
    }

    @Override
    public void setParam(Param param) {
        // Only a ParamBR is accepted; the period array is the parameter's own, not a copy, and the
        // table is rebuilt at once.
        ParamBR br = this.param = (ParamBR) param;
        lines = 2;
        duration = br.values;
        calculate();
    }

    @Override
    public void setScaleLines(int number) {
        scaleLines = number;
    }

    @Override
    public void measureValueScale(Layout layout, Layout scaleLayout, TimeScale timeScale, ValueScale valueScale)
    {
        if (data != null && size > 0) {
            int a = Math.max(0, timeScale.indexStart);
            // Visible bars from indexStart to the bar after the last whole column, clamped to the
            // data.
            int b = Math.min(size - 1, timeScale.indexStart + layout.width / timeScale.unitWidth + 1);

            // Range is reset so only these two lines set it; leading zero columns in view pull the
            // minimum to 0.
            valueScale.max = -Double.MAX_VALUE;
            valueScale.min = Double.MAX_VALUE;
            for(int l = 0; l < lines; l++ ){
                for (int i = a; i <= b; i++) {
                    valueScale.max = Math.max(valueScale.max, values[l][i]);
                    valueScale.min = Math.min(valueScale.min, values[l][i]);
                }
            }

            // No bar scanned leaves the sentinels, so the range falls back to 0..100.
            if (valueScale.max == -Double.MAX_VALUE) {
                valueScale.max = 100;
            }
            if (valueScale.min == Double.MAX_VALUE) {
                valueScale.min = 0;
            }
        }
    }
}
