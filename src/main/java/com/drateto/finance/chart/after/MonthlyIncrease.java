/*
 * Loads one column of an AfterData table into doubles and draws it as a single line, with a marker
 * at the selected time column. onDataInit or onDataChange fills value, size and the overall max
 * and min. measureValueScale sets the caller's ValueScale from the rows in view, and onDrawChart
 * draws against it. measureValueScaleWidth sizes the scale column from the wider of max and min in
 * two-decimal form.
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

public class MonthlyIncrease extends TechFormula {

  public final static int LayerId = 323;

  public static String name = messageProperties.getProperty("MonthlyIncrease");

  public static String label1 = messageProperties.getProperty("MonthlyIncreaseLabel1");


  private AfterData data = null;

  /**
   * One row per data row and a single column, since lines is 1.
   */
  private double[][] value;
  private double max = 0;
  /**
   * Smallest value seen at load time, never above 0 because it starts at 0 and only falls; paired
   * with max for the scale width.
   */
  private double min = 0;

  private Paint paint = new Paint();
  private int lines = 1;
  private int scaleLines = 4;

  private int size;

  private final static int LINE_DEAL = 0;


  private DecimalFormat df = new DecimalFormat("0.00");

  public MonthlyIncrease() {
    labelFormats = new String[]{
        label1 + ":%s"
    };
  }

  public int getAdvCount() {
    return lines;
  }

  public int getAdvTend(int index, TimeScale ts) {
    return getColumnTrend(index, ts, value);
  }

  public String getAdvValue(int index, TimeScale ts) {
    return formatValue(index, ts, value);
  }

  public String getName() {
    return name;
  }

  public Param getParam() {
    return null;
  }

  public int getScaleLines() {
    return scaleLines;
  }

  public void measureValueScale(Layout layout, Layout dataLayout, TimeScale ts, ValueScale vs) {
    try {
      if (data != null & size > 0) {

        int imin = 0;
        int imax = 0;


        // Rows in view, with imin clamped to 0..size-2 and imax to size-1; e.g. 5 rows with
        // indexStart 4 give imin 3 and imax 4.
        imin = Math.max(0, Math.min(size - 2, Math.max(0, ts.indexStart)));
        imax = Math.min(size - 1, ts.indexStart + (layout.width / ts.unitWidth) + 1);


        // Seeds from opposite extremes so the first row in the window replaces both bounds.
        vs.max = -Long.MAX_VALUE;
        vs.min = Long.MAX_VALUE;


        for (int i = imin; i <= imax; i++) {
          for (int j = 0; j < lines; j++) {
            if (vs.max < value[i][j]) vs.max = value[i][j];
            if (vs.min > value[i][j]) {
              // A 0 in the last row is left out of the minimum, so a zero final value does not
              // drag the scale to 0.
              if (i != size - 1 || value[i][0] != 0) vs.min = value[i][j];
            }
          }
        }

        // Fallbacks when no row set a bound: min becomes 0, and max one above min so the range is
        // never empty.
        if (vs.min == Long.MAX_VALUE) vs.min = 0;
        if (vs.max == -Long.MAX_VALUE) vs.max = vs.min + 1;
      }
    } catch (Exception e) {
      // Any failure, such as an index outside value, gives a 0..1 range.
      vs.min = 0;
      vs.max = 1;
    }
  }

  public int measureValueScaleWidth() {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    String sMax = df.format(max);
    String sMin = df.format(min);
    // The wider string wins, so a negative minimum gets room for its sign; e.g. max 3.5 and min
    // -12.25 measure "3.50" and "-12.25", and the second sets the width plus 8.
    return (int) Math.max(8 + paint.measureText(sMax), 8 + paint.measureText(sMin));
  }

  public Param newParam() {
    return null;
  }

  /**
   * Rebuilds value, max and min like onDataInit but leaves visible unchanged; a cell that fails to
   * parse becomes 0.
   */
  public void onDataChange(ChartData data, int index) {
    if (data instanceof AfterData) {
      this.data = (AfterData) data;
      max = 0;
      min = 0;

      size = this.data.size();
      value = new double[size][lines];

      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(this.data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
          }

          if (j == 0 && max < value[i][j]) {
            max = value[i][j];
          }

          if (j == 0 && min > value[i][j]) {
            min = value[i][j];
          }
        }
      }
    }
  }

  public void onDataInit(ChartData data) {
    if (data == null) {
      this.data = null;
      max = 0;

      size = 0;
      value = null;
    } else if (data instanceof AfterData) {
      this.data = (AfterData) data;
      max = 0;
      min = 0;

      size = this.data.size();
      value = new double[size][lines];

      // visible turns true only when the last row fails to parse, and is handed to
      // Render.drawLine.
      visible = false;
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(this.data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;

            if (i == size - 1) {
              visible = true;
            }
          }

          if (j == 0 && max < value[i][j]) {
            max = value[i][j];
          }

          if (j == 0 && min > value[i][j]) {
            min = value[i][j];
          }
        }
      }
    }
  }

  public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
    Render.drawBackground(canvas, layout, scaleLines);

    if (data != null && size > 0 && value != null) {
      paint.reset();

      // Only column 0 is drawn, against the range measureValueScale put in vs.
      Render.drawLine(
          canvas,
          Render.getColor(LINE_DEAL),
          layout.width, layout.height,
          ts,
          vs, value,
          LINE_DEAL,
          visible);

      float y = (ts.unitWidth * 2 * (size - 1 - ts.indexStart) + ts.unitWidth - 1) / 2;

      int select = ts.select;
      if (select != -1) {
        // Centre of the selected column in integer pixels, e.g. unitWidth 16, select 7 and
        // indexStart 5 give (64 + 15) / 2 = 39.
        float x = (ts.unitWidth * 2 * (select - ts.indexStart) + ts.unitWidth - 1) / 2;

        paint.setColor(-18944);
        paint.setStrokeWidth(Render.selectLineThickness);

        canvas.drawLine(x, 0, x, layout.height, paint);
      }

    }
  }

  public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
    if (data != null) {
      // Scale labels use the same 0.00 format as the width measure.
      Render.onDrawScale(canvas, layout, ts, vs, diagramTextSize, scaleLines, df);
    }
  }

  public void setParam(Param param) {
  }

  public void setScaleLines(int n) {
    this.scaleLines = n;
  }
}
