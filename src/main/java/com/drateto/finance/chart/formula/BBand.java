/*
 * Computes Bollinger bands over closing prices and draws the middle, upper and lower lines on the
 * price chart. Values are filled lazily per bar: calculate(index) fills one column of the value
 * table and marks it done, and every reader (legend text, trend, scale measuring, drawing) calls
 * it before reading. reset() drops all cached columns and must run whenever the data or the period
 * changes, which onDataInit, onDataChange and setParam do.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

/**
 * 布林通道
 *
 */
public class BBand extends TechFormula {

    private ParamBBand param;
    
    private TradeData data = null;
    private int size;
    /**
     * Rows: 0 mean, 1 upper band, 2 lower band, 3 standard deviation; one column per bar, sized by
     * reset().
     */
    private double[][] value;
    
    private int duration;
    
    /**
     * Per-bar flag that calculate already ran; bars before the first full window are flagged too
     * but keep zeros.
     */
    private boolean[] isCalculate;
    
    private DecimalFormat df_int = new DecimalFormat("0");

    public static String name = "BBand";
    public final static int LayerId = 102;
    public static String up = messageProperties.getProperty("UP");
    public static String down = messageProperties.getProperty("DOWN");

    public BBand() {
        setParam(new ParamBBand());
    }

    Paint paint2 = new Paint();

    /**
     * Fills column index once; index must be below size. Example with duration 3 and closes 1, 2,
     * 3: mean 2, mean of squares 14/3, variance 14/3 - 4 = 0.667, deviation 0.816, so with an
     * upper k of 2 the upper band is 3.63.
     */
    private void calculate(int index) {
        // Negative indexes come from onDrawChart starting one bar before the visible window; they
        // are ignored.
        if (index < 0)
            return;

        if (isCalculate[index])
            return;

        // Bars with fewer than duration closes up to them keep 0 in every row.
        if (index >= duration - 1) {
            double price = 0;
            double squarePrice = 0;

            // Sums closes and squared closes over the window ending at index; the variance is
            // later clamped at 0 so rounding error cannot make it slightly negative before the
            // square root.
            for (int i = 0; i < duration; i++) {
                double c = data.getClose(index - i);
                price += c;
                squarePrice += Math.pow(c, 2);
            }
            /** 收盤價的N日的平均值 */
            value[0][index] = price / duration;
            /** 標準差 價格平方的N日平均 - 價格的N日平均的平方 開根號*/
            value[3][index] = Math.sqrt(Math.max(0, squarePrice / duration
                    - Math.pow(value[0][index], 2)));
            /** 上通道 = 平均值 + 上軌k參數 * 標準差 */
            value[1][index] = value[0][index] + param.k[0] * value[3][index];
            /** 下通道 = 平均值 - 下軌k參數 * 標準差 */
            value[2][index] = value[0][index] - param.k[1] * value[3][index];
        }

        isCalculate[index] = true;
    }

    /**
     * Reallocates both tables to the current data size, discarding cached columns; with no data,
     * size stays 0, and every reader checks size before touching the tables.
     */
    private void reset() {
        size = 0;
        if (data != null) {
            size = data.size();
            value = new double[4][size];
            isCalculate = new boolean[size];
        }
    }

    @Override
    public int getAdvCount() {
        // Three legend entries: mean, upper and lower; the deviation row is not listed.
        return 3;
    }

    @Override
    public int getAdvTend(int index, TimeScale col) {
        // Returns 1 when the row rose from the previous bar, -1 when it fell, and 0 when equal, at
        // the first bar or without data; a select of -1 means the latest bar.
        if (data != null && size > 0) {
            int a = col.select;
            if (a == -1)
                a = size - 1;

            calculate(a);

            double b = value[index][a];

            if (a > 0) {
                calculate(a - 1);
                double c = value[index][a - 1];
                if (c > b)
                    return -1;

                else if (c < b)
                    return 1;

            }
        }
        return 0;
    }

    @Override
    public String getAdvValue(int index, TimeScale col) {
        StringBuffer s = new StringBuffer();

        // Index 0 labels the mean line with its period, e.g. 20T: for a period of 20; 1 and 2 use
        // the localized UP and DOWN labels.
        switch (index) {
        case 1:
            s.append(BBand.up + ":");
            break;
        case 2:
            s.append(BBand.down + ":");
            break;
        case 0:
            s.append(duration);
            s.append("T:");
            break;
        default:
            break;
        }

        if (data != null && size > 0) {
            int a = col.select;
            if (a == -1)
                a = size - 1;

            calculate(a);

            double b = value[index][a];

            // Values of 10000 and above are shown without decimals, e.g. 12345.67 becomes 12346.
            if (b < 10000)
                s.append(digitFormat.format(b));
            else
                s.append(df_int.format(b));
        }

        return s.toString();
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale col,
            ValueScale row) {
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale col,
            ValueScale row) {
        if (data != null && size > 0) {
            // Computes from one bar before the visible range to the bar past the last whole
            // column, clamped to the last bar.
            int a = col.indexStart - 1;
            int b = Math
                    .min(size - 1, col.indexStart + layout.width / col.unitWidth + 1);
            for (int i = a; i <= b; i++)
                calculate(i);

            int x = 0;
            int y = 0;
            paint2.reset();
            paint2.setStrokeWidth(2);
            Render.drawLine(canvas, Render.getColor(0), layout.width,
                    layout.height, col, row, value[0], duration);
            Render.drawLine(canvas, Render.getColor(1), layout.width,
                    layout.height, col, row, value[1], duration);
            Render.drawLine(canvas, Render.getColor(2), layout.width,
                    layout.height, col, row, value[2], duration);

            int PLEFT = 0;
            int cc = 1;
            // Marks the column of bar size - duration, the oldest bar in the latest full window,
            // with two lines from the bottom edge meeting half a column width above it. Example:
            // size 100, duration 20, indexStart 70 gives x = 10, so the lines start at 10 and 11
            // column widths minus one pixel.
            x = (size - 1 - (duration - 1)) - col.indexStart;
            int backLeft = (x + PLEFT) * col.unitWidth;
            int backRight = (x + cc) * col.unitWidth - 1;
            y = (layout.height - (col.unitWidth) / 2);//因結構物的高度一半
            float centerX = (backRight + backLeft) / 2.0f;

            paint2.setColor(Render.getColor(1));
            canvas.drawLine(backLeft , layout.height , centerX , y , paint2);
            canvas.drawLine(backRight , layout.height , centerX , y , paint2);
        }
    }

    @Override
    public int measureValueScaleWidth() {
        return 0;
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            reset();
        }
    }

    @Override
    public void onDataChange(ChartData data, int start) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            reset();
        }
    }

    @Override
    public void measureValueScale(Layout layout, Layout scaleLayout,
            TimeScale col, ValueScale row) {
        if (data != null && size > 0) {
            for (int i = 0; i < 3; i++) {
                // Starts no earlier than bar duration so leading bars holding zero do not drag the
                // minimum to zero; row.max and row.min are only widened, never reset, so the range
                // the caller passes in is kept.
                int a = Math.max(duration, col.indexStart);
                int b = Math.min(size - 1, col.indexStart + layout.width
                        / col.unitWidth + 1);

                for (int j = a; j <= b; j++) {
                    calculate(j);
                    row.max = Math.max(row.max, value[i][j]);
                    row.min = Math.min(row.min, value[i][j]);
                }
            }
        }

    }

    @Override
    public Param getParam() {
        return param;
    }

    @Override
    public void setParam(Param param) {
        // The cast requires a ParamBBand; the period is copied here, so a later change to
        // param.duration has no effect until setParam runs again.
        this.param = (ParamBBand) param;
        this.duration = this.param.duration;
        reset();
    }

    @Override
    public Param newParam() {
        return new ParamBBand();
    }

    @Override
    public String getName() {
        return name;
    }
}
