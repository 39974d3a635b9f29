/*
 * Computes the bias oscillator, the percentage distance of each close from its moving average, for
 * three periods and draws it as three lines in its own panel. calculate() rebuilds the whole table
 * eagerly whenever the data or parameters change; the legend, trend and drawing methods only read
 * it. measureValueScale sets a range symmetric around zero and stores its ends, and
 * measureValueScaleWidth sizes the scale text from the ends stored by the last such call.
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

public class BIAS extends TechFormula{
    private ParamBIAS param;

    private TradeData data = null;
    private int size;
    /**
     * One row per period, one column per bar; columns before a period's first full window stay 0.
     */
    private double values[][];

    /**
     * Periods taken from ParamBIAS.values; the three table rows and lines = 3 need exactly three
     * entries.
     */
    private int duration[];
    private DecimalFormat df_float = new DecimalFormat("0.00");
    /**
     * Separate format for scale labels, set to round half up in onDrawScale.
     */
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");

    public static String name = "BIAS";
    public final static int LayerId = 206;

    public BIAS() {
        setParam(new ParamBIAS());
    }

    /**
     * Number of lines shown; set to 3 by setParam.
     */
    private  int lines = 0;

    private Paint paint = new Paint();

    /**
     * Synchronized, so two rebuilds never run at once on the shared table. Example with period 3
     * and closes 10, 11, 12: average 11, bias (12 - 11) * 100 / 11 = 9.09.
     */
    private synchronized void calculate() {
        size = 0;
        if (data != null) {
            size = data.size();
            values = new double[3][size];

            for(int i = 0 ;i < duration.length ; i++){
                // Starts at the first bar with a full window; the inner loop sums closes from j
                // back to j - period + 1.
                for (int j = (duration[i] - 1); j < size; j++) {
                    double sum=0;
                    for (int k = j; k > j - duration[i]; k--) {
                        sum = sum + data.getClose(k);
                    }

                    double avg = sum/duration[i];

                    // A zero average would divide by zero, so the bias is 0 there.
                    if (avg == 0) {
                        values[i][j] = 0;
                    } else {
                        double currentValue = data.getClose(j);
                        double BIAS = (currentValue - avg ) * 100  / avg;
                        values[i][j] = BIAS;
                    }

                }
            }
        }

    }

    @Override
    public int getAdvCount() {
        return lines;
    }

    @Override
    public int getAdvTend(int index, TimeScale timeScale) {
        // Returns 1 if the line rose from the previous bar, -1 if it fell, 0 if equal, at the
        // first bar or without data; select -1 means the latest bar.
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
            // The label is the period followed by T:, e.g. 6T: for a period of 6, written even
            // before data arrive.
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
        paint.setTextSize(diagramTextSize);
        // Measures both stored range ends and adds 8 pixels of padding to the wider.
        int min = (int)(paint.measureText(df_float.format(scaleLow)) + 8);
        int max = (int)(paint.measureText(df_float.format(scaleHigh)) + 8);
        return Math.max(min , max);
    }

    @Override
    public Param newParam() {
        return new ParamBIAS();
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

        // Dashed guides split the panel into scaleLines + 1 bands; with height 101 and 4 lines
        // they fall at y = 20, 40, 60 and 80.
        float scaleLine = (layout.height - 1) / (scaleLines + 1);
        for (int i = 1; i <= scaleLines; i++) {
            float y = i * scaleLine;
            canvas.drawLine(0, y, layout.width, y, paint);
        }

        if (data != null && size > 0) {
            paint.reset();

            for(int i = 0 ;i < lines;i++){
                Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, timeScale, valueScale, values[i], duration[i]);
            }

            int select = timeScale.select;
            if (select != -1) {
                int x = (select - timeScale.indexStart);

                // Integer math gives the column centre rounded down: unitWidth 10 and x 3 give (60
                // + 9) / 2 = 34, inside pixels 30 to 39.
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
        // Only a ParamBIAS is accepted; the period array is the parameter's own, not a copy, and
        // the table is rebuilt at once.
        ParamBIAS bias = this.param = (ParamBIAS) param;
        lines = 3;
        duration = bias.values;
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
            // Scans the visible bars, from indexStart to the bar past the last whole column,
            // clamped to the data.
            int a = Math.max(0, timeScale.indexStart);
            int b = Math.min(size - 1, timeScale.indexStart + layout.width / timeScale.unitWidth + 1);

            // Resets the range so only this panel's values set it.
            valueScale.max = -Double.MAX_VALUE;
            valueScale.min = Double.MAX_VALUE;
            for(int l = 0; l < lines; l++ ){
                for (int i = a; i <= b; i++) {
                    valueScale.max = Math.max(valueScale.max, values[l][i]);
                    valueScale.min = Math.min(valueScale.min, values[l][i]);
                }
            }

            // Sentinels left untouched mean no bar was scanned; fall back to 0..99, which the next
            // step turns into -99..99.
            if (valueScale.max == -Double.MAX_VALUE) {
                valueScale.max = 99;
            }
            if (valueScale.min == Double.MAX_VALUE) {
                valueScale.min = 0;
            }

            // Makes the range symmetric around zero using the larger magnitude: min -8 and max 2
            // give -8..8; min -3 and max 5 give -5..5.
            if(Math.abs(valueScale.min) > Math.abs(valueScale.max)){
                valueScale.min = Math.abs(valueScale.min) * -1;
                valueScale.max = Math.abs(valueScale.min);
            }else{
                valueScale.min = Math.abs(valueScale.max) * -1;
                valueScale.max = Math.abs(valueScale.max);
            }

            // Stored for measureValueScaleWidth; scaleLow takes the upper end and scaleHigh the
            // lower.
            scaleLow = valueScale.max;
            scaleHigh = valueScale.min;
        }
    }
}
