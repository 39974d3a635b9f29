/*
 * Computes MACD-style series from trade bars and draws them in a sub-chart. Each time data or
 * parameters arrive, calculate() rebuilds a six-row values table: a weighted price P, two
 * exponential averages of it over duration[0] and duration[1] bars, their difference DIF, DIF
 * smoothed over duration[2] bars in the MACD row, and DIF minus that. measureValueScale fits a
 * zero-centred range to the visible bars, onDrawChart plots DIF_MACD with Render.drawMidBar and
 * DIF and MACD as lines, and getAdvValue/getAdvTend report the selected or the last bar. Every
 * read uses the values and size left by the latest calculate().
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MACD extends TechFormula {
    
    /**
     * Row indices into values; each row holds one entry per bar.
     */
    private static final int EMA1 = 0;
    private static final int EMA2 = 1;
    private static final int DIF = 2;
    private static final int MACD = 3;
    private static final int DIF_MACD = 4;
    private static final int P = 5;
    
    public static final int LayerId = 203;
    public static String name = "MACD";
    
    private ParamMACD param;
    private TradeData data = null;
    /**
     * Table of [row][bar] rebuilt by calculate(); rows 2 to 4 (DIF, MACD, DIF_MACD) are the ones
     * shown, measured and labelled.
     */
    private double[][] values;
    /**
     * Bar count from the last calculate(), 0 when there is no data; methods check it before
     * indexing values.
     */
    private int size;
    /**
     * The parameter's own values array, read as [0] and [1] for the two price averages and [2] for
     * the smoothing of DIF.
     */
    private int[] duration;
    private DecimalFormat df_float = new DecimalFormat("0.00");
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    private Paint paint = new Paint();
    private int scaleLines = 4; //Y轴刻度绘制格数

    public MACD() {
        // setParam also calls calculate(), which returns at once here because data is still null.
        setParam(new ParamMACD());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onDataInit(ChartData data) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }
    
    @Override
    public void onDataChange(ChartData data, int size) {
        if (data instanceof TradeData) {
            this.data = (TradeData) data;
            calculate();
        }
    }
    
    @Override
    public void onDrawChart(Canvas canvas, Layout layout, TimeScale hs, ValueScale vs) {
        paint.reset();
        paint.setColor(-12961222);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, layout.width - 1, layout.height - 1, paint);
        paint.setPathEffect(new DashPathEffect(new float[] {2, 2}, 0));
        // Splits the height into scaleLines+1 bands, so scaleLines dashed lines fall between the
        // borders; with the default 4 they sit at 1/5 to 4/5 of the height.
        float lineStep = (layout.height - 1) / (scaleLines+1);
        for (int line = 1; line <= scaleLines; line++) {
            float y = lineStep * line;
            canvas.drawLine(0, y, layout.width, y, paint);
        }
        if (data != null && size > 0) {
            paint.reset();
            int offset = Math.max(duration[0], duration[1]);
            int duration = this.duration[2];
            Render.drawMidBar(canvas, layout.width, layout.height, hs, vs, values[DIF_MACD], 0, 1);
            Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, hs, vs, values[DIF], 1);
            Render.drawLine(canvas, Render.getColor(1), layout.width, layout.height, hs, vs, values[MACD], 1);
            if (hs.select != -1) {
                // Selected bar's x: (offset*2*unitWidth + unitWidth - 1)/2, which is offset bars
                // of width unitWidth plus about half a unit, the middle of that bar's slot.
                float left = ((hs.select - hs.indexStart) * hs.unitWidth * 2 + hs.unitWidth - 1) / 2;
                paint.setColor(-18944);
                paint.setStrokeWidth(Render.selectLineThickness);
                canvas.drawLine(left, 0, left, layout.height, paint);
            }
        }
    }
    
    @Override
    public void onDrawScale(Canvas canvas, Layout layout, TimeScale hs, ValueScale vs) {
        if (data != null) {
            df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
            Render.onDrawScale(canvas, layout, hs, vs, diagramTextSize, scaleLines, df_floatRound);
        }
    }
    
    @Override
    public Param getParam() {
        return param;
    }

    @Override
    public Param newParam() {
        return new ParamMACD();
    }

    @Override
    public void setParam(Param param) {
        this.param = (ParamMACD) param;
        duration = this.param.values;
        calculate();
    }

    @Override
    public void setScaleLines(int number) {
        this.scaleLines = number;
    }

    @Override
    public int getScaleLines() {
        return this.scaleLines;
    }
    
    @Override
    public int getAdvCount() {
        return 3;
    }

    @Override
    public int getAdvTend(int line, TimeScale hs) {
        if (data != null && size > 0) {
            int select = hs.select;
            // -1 means nothing is selected, so the latest bar is reported.
            if (select == -1) {
                select = size - 1;
            }
            double value =  values[line+2][select];
            // Compares with the previous bar: falling gives -1, rising 1, and equal or the first
            // bar 0.
            if (select > 0) {
                double prev = values[line+2][select-1];
                if (prev > value) {
                    return -1;
                } else if(prev < value) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    @Override
    public String getAdvValue(int line, TimeScale hs) {
        StringBuffer sb = new StringBuffer();
        // Label carries the periods, e.g. durations 12, 26, 9 give "DIF12-26:" and "MACD9:"; the
        // number is appended only when there is data.
        switch(line) {
        case 0:
            sb.append("DIF");
            sb.append(duration[0]);
            sb.append("-");
            sb.append(duration[1]);
            sb.append(":");
            break;
        case 1:
            sb.append("MACD");
            sb.append(duration[2]);
            sb.append(":");
            break;
        case 2:
            sb.append("DIF-MACD:");
            break;
        }
        if (data != null && size > 0) {
            int select = hs.select;
            if (select == -1) {
                select = size - 1;
            }
            double value =  values[line+2][select];
            sb.append(df_float.format(value));
        }
        return sb.toString();
    }
     
    @Override
    public void measureValueScale(Layout screenLayout, Layout mainLayout, TimeScale hs, ValueScale vs) {
        if (data != null && size > 0) {
            int indexStart = Math.max(0, hs.indexStart);
            // Visible range: from indexStart, as many bars as fit in the screen width plus one,
            // clamped to the last bar.
            int indexEnd = Math.min(size-1, hs.indexStart + (screenLayout.width / hs.unitWidth) + 1);
            vs.max = -Double.MAX_VALUE;
            vs.min = Double.MAX_VALUE;
            for (int line = 2; line < 5; line++) {
              for (int i = indexStart; i <= indexEnd; i++) {
                  vs.max = Math.max(vs.max, values[line][i]);
                  vs.min = Math.min(vs.min, values[line][i]);
              }
            }
            // The start values survive only when no bar was scanned, e.g. indexStart past the last
            // bar, so a default range of -1 to 1 is used.
            if (vs.max == -Double.MAX_VALUE) {
                vs.max = 1;
            }
            if (vs.min == Double.MAX_VALUE) {
               vs.min = -1;
            }
        }
        // Makes the range symmetric about zero with the larger magnitude, e.g. min -3 and max 2
        // become -3 to 3; this also runs without data, on whatever vs already holds.
        if (Math.abs(vs.min) > Math.abs(vs.max)) {
        	vs.min = Math.abs(vs.min) * -1;
        	vs.max = Math.abs(vs.min);
        } else {
        	vs.min = Math.abs(vs.max) * -1;
        	vs.max = Math.abs(vs.max);
        }
        // Both bounds are kept for measureValueScaleWidth, which formats each of them.
        scaleLow = vs.max;
        scaleHigh = vs.min;
    }
    
    @Override
    public int measureValueScaleWidth() {
        int width = 0;
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Width is 8 pixels of padding plus the wider of the two formatted bounds.
        width = Math.max((int) (8 + paint.measureText(df_float.format(scaleLow))), (int) (8 + paint.measureText(df_float.format(scaleHigh))));
        return width;
    }
 
    /**
     * Synchronized, so two rebuilds of values cannot interleave; size is zeroed first so a null
     * data source leaves nothing to draw.
     */
    private synchronized void calculate() {
        size = 0;
        if (data == null) {
            return;
        }
        size = data.size();
        int size = data.size();
        values = new double[6][size];
        // Each bar's P is (high + low + 2*close)/4, e.g. high 10, low 8, close 9 gives 36/4 = 9.
        for (int i = 0; i < size; i++) {
            // 计算典型价
            values[P][i] = (data.getHi(i) + data.getLow(i) + 2 * data.getClose(i)) / 4;
            // Smoothing factors are 2/(n+1), e.g. n = 12 gives 2/13 ≈ 0.154; each step moves the
            // average that fraction of the way from its previous value toward P.
            double fastP = 2.0 / (duration[0] + 1.0);
            double slowP = 2.0 / (duration[1] + 1.0);
            // Both averages start at the first bar's P, so DIF is 0 at bar 0.
            if (i == 0) {
                values[EMA1][i] = values[P][i];
                values[EMA2][i] = values[P][i];
            } else {
                values[EMA1][i] = values[EMA1][i - 1] + fastP * (values[P][i] - values[EMA1][i - 1]);
                values[EMA2][i] = values[EMA2][i - 1] + slowP * (values[P][i] - values[EMA2][i - 1]);
            }
            values[DIF][i] = values[EMA1][i] - values[EMA2][i];
            // The MACD row starts at 0, then follows DIF with factor 2/(duration[2]+1) in the same
            // way.
            if (i == 0) values[MACD][i] = 0;
            else values[MACD][i] = values[MACD][i - 1] + (values[DIF][i] - values[MACD][i - 1]) * 2.0 / (duration[2] + 1.0);
            values[DIF_MACD][i] = values[DIF][i] - values[MACD][i];
        }
    }
 
}
