/*
 * Loads an AfterData table into a two-column grid of doubles and draws column 1 as mid bars and
 * column 0 as a line, with a marker at the selected time column. onDataInit or onDataChange fills
 * value, size and max. measureValueScale then fixes the line's range in the caller's ValueScale
 * and the bars' range in vsChange for the rows in view, and onDrawChart uses both. The scale width
 * and labels share a two-decimal format.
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

public class MonthlyIncome extends TechFormula {

  public final static int LayerId = 322;

  public static String name = messageProperties.getProperty("MonthlyIncome");

  public static String label1 = messageProperties.getProperty("MonthlyIncomeLabel1");
  public static String label2 = messageProperties.getProperty("MonthlyIncomeLabel2");

  private AfterData data = null;

  /**
   * Rows by data index with columns 0 and 1; column 0 feeds the line and column 1 the bars.
   */
  private double[][] value;
  private double max = 0;

  private Paint paint = new Paint();
  private int lines = 2;
  private int scaleLines = 4;

  /**
   * Row count of value; 0 until data is loaded, and while it is 0 the measure and draw methods
   * skip all data work.
   */
  private int size;

  private final static int LINE_HOLD = 0;
  private final static int LINE_CHANGE = 1;

  /**
   * Range for column 1 only, used by the bars in onDrawChart.
   */
  private ValueScale vsChange = new ValueScale();

  private DecimalFormat df = new DecimalFormat("0.00");

  public MonthlyIncome() {
    labelFormats = new String[]{
        label1 + ":%s",
        label2 + ":%s"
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

        // The maximum is seeded from row imin, and the loop starts at imin + 1.
        imin = Math.max(0, Math.min(size - 2, Math.max(0, ts.indexStart)));
        // imax stops at the last row or just past the right edge; e.g. 8 rows, indexStart 2, width
        // 300 and unitWidth 50 give imin 2 and imax min(7, 2 + 6 + 1) = 7.
        imax = Math.min(size - 1, ts.indexStart + (layout.width / ts.unitWidth) + 1);

        vs.max = value[imin][0];
        vsChange.max = vsChange.min = value[imin][1];

        int i = 0;

        for (i = imin + 1; i <= imax; i++) {

          if (vs.max < value[i][0]) vs.max = value[i][0];

          if (vsChange.max < value[i][1]) vsChange.max = value[i][1];
          if (vsChange.min > value[i][1]) {
            // The last row is skipped for the minimum when both columns are 0, so a trailing
            // all-zero row does not stretch the bar scale.
            if (i != size - 1 || value[i][0] != 0 || value[i][1] != 0) vsChange.min = value[i][1];
          }
        }

        // The line scale always starts at 0, so only its maximum depends on the window.
        vs.min = 0;
      }
    } catch (Exception e) {
      // On a failure the line scale gets 0..1 and vsChange keeps what it held.
      vs.min = 0;
      vs.max = 1;
    }
  }

  public int measureValueScaleWidth() {
    paint.reset();
    paint.setTextSize(diagramTextSize);
    // The widest label is taken to be the column-0 maximum in 0.00 form, e.g. 12345.678 gives
    // "12345.68", and 8 is added as padding.
    String s = df.format(max);
    return (int) (8 + paint.measureText(s));
  }

  public Param newParam() {
    return null;
  }

  /**
   * A cell that cannot be parsed becomes 0. Max covers column 0
   * only and never drops below 0.
   */
  public void onDataChange(ChartData data, int index) {
    if (data instanceof AfterData) {
      this.data = (AfterData) data;
      max = 0;

      size = this.data.size();
      // The grid is rebuilt from scratch, and visible stays as onDataInit set it.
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

      size = this.data.size();
      value = new double[size][lines];

      // visible turns true only when a cell in the last row fails to parse, and is then passed to
      // Render.drawLine.
      visible = false;
      for (int i = 0; i < size; i++) {
        for (int j = 0; j < lines; j++) {
          try {
            value[i][j] = Double.parseDouble(this.data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
            if (i == size - 1) visible = true;
          }

          if (j == 0 && max < value[i][j]) {
            max = value[i][j];
          }
        }
      }
    }
  }

  public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
    Render.drawBackground(canvas, layout, scaleLines);

    if (data != null && size > 0 && value != null) {
      paint.reset();

      // Bars use vsChange from measureValueScale; the line is drawn after them, on top, against
      // vs.
      Render.drawMidBar(canvas,
          layout.width, layout.height,
          ts,
          vsChange, value,
          LINE_CHANGE);

      Render.drawLine(
          canvas,
          Render.getColor(LINE_HOLD),
          layout.width, layout.height,
          ts,
          vs, value,
          LINE_HOLD,
          visible);

      float y = (ts.unitWidth * 2 * (size - 1 - ts.indexStart) + ts.unitWidth - 1) / 2;

      int select = ts.select;
      if (select != -1) {
        // Centre of the selected column in integer pixels, e.g. unitWidth 10, select 4 and
        // indexStart 0 give (80 + 9) / 2 = 44.
        float x = (ts.unitWidth * 2 * (select - ts.indexStart) + ts.unitWidth - 1) / 2;

        paint.setColor(-18944);
        paint.setStrokeWidth(Render.selectLineThickness);

        canvas.drawLine(x, 0, x, layout.height, paint);
      }
    }
  }

  public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
    if (data != null) {
      // Labels use the two-decimal df, the same format measureValueScaleWidth measures.
      Render.onDrawScale(canvas, layout, ts, vs, diagramTextSize, scaleLines, df);
    }
  }

  public void setParam(Param param) {
  }

  public void setScaleLines(int n) {
    this.scaleLines = n;
  }
}
