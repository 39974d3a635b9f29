/*
 * Computes a momentum line and its moving average from trade bars and draws them in a sub-chart.
 * calculate() fills row 0 with each close minus the close duration[0] bars earlier and row 1 with
 * the mean of the last duration[1] momentum values; bars too early for either stay 0. Data
 * callbacks and setParam rebuild the rows, measureValueScale fits a zero-centred range to the
 * visible bars, onDrawChart draws both rows from their first computed bar, and
 * getAdvValue/getAdvTend report the selected or the last bar.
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

public class MTM extends TechFormula {
    public static final int LayerId = 210;
    public static String name = "MTM";
    
    private ParamMTM param;
    private TradeData data = null;
    /**
     * Table of [row][bar]; rows 0 and 1 are filled and shown, while the extra row allocated by
     * lines+1 stays 0.
     */
    private double[][] values;
    private int size;
    /**
     * The parameter's values: [0] is how many bars back momentum looks and [1] the averaging
     * window.
     */
    private int[] duration;
    private DecimalFormat df_float = new DecimalFormat("0.00");
    private DecimalFormat df_floatRound = new DecimalFormat("0.00");
    /**
     * Number of plotted rows; setParam resets it to 2 and it bounds the loops in the scale and
     * width measurements.
     */
    private int lines = 2;
    private Paint paint = new Paint();
    private int scaleLines = 4; //Y轴刻度绘制格数
    
    public MTM() {
        // calculate() returns at once here because data is still null.
        setParam(new ParamMTM());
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
        // scaleLines dashed lines split the height into scaleLines+1 equal bands.
        float lineStep = (layout.height - 1) / (scaleLines+1);
        for (int line = 1; line <= scaleLines; line++) {
            float y = lineStep * line;
            canvas.drawLine(0, y, layout.width, y, paint);
        }
        if (data != null && size > 0) {
            paint.reset();
            // Each offset is the first bar with a computed value: duration[0] for momentum and
            // duration[0] + duration[1] for its average.
            Render.drawLine(canvas, Render.getColor(0), layout.width, layout.height, hs, vs, values[0], duration[0]);
            Render.drawLine(canvas, Render.getColor(1), layout.width, layout.height, hs, vs, values[1], duration[0] + duration[1]);
            if (hs.select != -1) {
                // Selected bar's x, about the middle of that bar's slot.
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
        return new ParamMTM();
    }

    @Override
    public void setParam(Param param) {
        this.param = (ParamMTM) param;
        this.lines = 2;
        this.duration = this.param.values;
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
        return lines;
    }

    @Override
    public int getAdvTend(int line, TimeScale hs) {
        if (data != null && size > 0) {
            int select = hs.select;
            // -1 means no selection, so the last bar is used.
            if (select == -1) {
                select = size - 1;
            }
            double value =  values[line][select];
            // Falling from the previous bar gives -1, rising 1, and equal or the first bar 0.
            if (select > 0) {
                double prev = values[line][select-1];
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
        // select is derived before the data check but only indexes values when size > 0.
        int select = hs.select;
        if (select == -1) {
            select = size - 1;
        }
        StringBuffer sb = new StringBuffer();
        if (line == 0) {
            sb.append("MTM");
        } else if (line == 1) {
            sb.append("MA");
        }
        // Label uses the line's own period, e.g. durations 12 and 6 give "MTM12:" and "MA6:".
        sb.append(duration[line]);
        sb.append(":");
        if (data != null && size > 0) {
            double value =  values[line][select];
            sb.append(df_float.format(value));
        }
        return sb.toString();
    }

    @Override
    public void measureValueScale(Layout screenLayout, Layout mainLayout, TimeScale hs, ValueScale vs) {
        if (data != null && size > 0) {
            int indexStart = Math.max(0, hs.indexStart);
            // Visible range: from indexStart, the bars that fit in the screen width plus one,
            // clamped to the last bar.
            int indexEnd = Math.min(size-1, hs.indexStart + (screenLayout.width / hs.unitWidth) + 1);
            vs.max = -Double.MAX_VALUE;
            vs.min = Double.MAX_VALUE;
            for (int line = 0; line < lines; line++) {
              for (int i = indexStart; i <= indexEnd; i++) {
                  vs.max = Math.max(vs.max, values[line][i]);
                  vs.min = Math.min(vs.min, values[line][i]);
              }
            }
            // The start values survive only when no bar was scanned; 0 to 100 is then used, which
            // the symmetric step below turns into -100 to 100.
            if (vs.max == -Double.MAX_VALUE) {
                vs.max = 100;
            }
            if (vs.min == Double.MAX_VALUE) {
               vs.min = 0;
            }
            // Makes the range symmetric about zero with the larger magnitude, e.g. min -5 and max
            // 8 become -8 to 8.
            if (Math.abs(vs.min) > Math.abs(vs.max)) {
            	vs.min = Math.abs(vs.min) * -1;
            	vs.max = Math.abs(vs.min);
            } else {
            	vs.min = Math.abs(vs.max) * -1;
            	vs.max = Math.abs(vs.max);
            }
        }
    }


    @Override
    public int measureValueScaleWidth() {
        int width = 0;
        if (data != null && size > 0) {
            paint.reset();
            paint.setTextSize(diagramTextSize);
            // Extremes start at 0 and cover every bar, not only the visible ones, so the width
            // does not change while scrolling.
            double max = 0;
            double min = 0;
            for (int j = 0; j < lines; j++) {
                for (int i = 0; i < size; i++) {
                    double value = values[j][i];
                    if (max < value) max = value;
                    if (min > value) min = value;
                }
            }
            // Width is 8 pixels of padding plus the wider formatted extreme.
            width = (int) Math.max(8 + paint.measureText(df_float.format(max)), 8 + paint.measureText(df_float.format(min)));
        }
        return width;
    }
 
    private synchronized void calculate() {
        // size is zeroed first so a null data source leaves nothing to draw or measure.
        size = 0;
        if (data == null) {
            return;
        }
        size = data.size();
        values = new double[lines+1][size];
        // 计算MTM = 收市价 - N日前收市价
        // MA = N日移动平均
        for (int i = duration[0]; i < size; i++) {
            // Starting at duration[0] keeps i - duration[0] in range, e.g. with duration[0] = 12
            // bar 12 gets close[12] - close[0] and bars 0 to 11 stay 0.
            values[0][i] = data.getClose(i) - data.getClose(i - duration[0]);
        }
        // With durations 12 and 6 the first average is at bar 18, the mean of momentum at bars 13
        // to 18, all of them computed values.
        for (int i = duration[0] + duration[1]; i < size; i++) {
            double value = 0;
            for (int j = 0; j < duration[1]; j++) {
                value += values[0][i-j];
            }
            values[1][i] = value / duration[1];
        }
    }
}
