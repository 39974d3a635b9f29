/*
 * Turns an AfterData table into a two-column grid of doubles and draws it as a chart layer, with
 * column 1 as mid bars, column 0 as a line over them, and a marker at the selected time column.
 * onDataInit or onDataChange must run first to fill value and the inherited colorOffset, which
 * holds the row count. Until then onDrawChart paints only the background and the other methods
 * skip their data work. measureValueScale sets the caller's scale for column 0 and the private
 * valueScaleChange for column 1 from the rows in view, and onDrawChart reads both.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

public class LegalIO extends TechFormula {

  public final static int LayerId = 304;

  public static String name = messageProperties.getProperty("LegalIO");

  public static String label1 = messageProperties.getProperty("LegalIOLabel1");
  public static String label2 = messageProperties.getProperty("LegalIOLabel2");

  private AfterData data = null;

  /**
   * One row per data row and one column per label, filled by onDataInit or onDataChange; column 0
   * feeds the line and column 1 the bars.
   */
  private double[][] value;
  /**
   * Largest column-0 value seen at load time, never below 0; measureValueScaleWidth measures a
   * wider sample string once it reaches 1000000.
   */
  private double max = 0;

  private int scaleLines = 4;

  private final static int LINE_HOLD = 0;
  private final static int LINE_CHANGE = 1;

  /**
   * Range for column 1, kept apart from the caller's ValueScale so the bars get their own vertical
   * scale in onDrawChart.
   */
  private ValueScale valueScaleChange = new ValueScale();

  /**
   * Number of columns read from each row, equal to the number of label formats, so 2.
   */
  private int lines;

  public LegalIO() {
    digitFormat = new DecimalFormat("0.###");

    labelFormats = new String[]{
        label1 + ":%s" + PAGE,
        label2 + ":%s" + PAGE
    };

    indexFormats = new String[]{
        label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"),
        label2 + ":%s" + messageProperties.getProperty("HUNDMILLION")
    };

    lines = labelFormats.length;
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
      if (data != null & colorOffset > 0) {

        int imin = 0;
        int imax = 0;

        // Window of rows in view, with imin clamped to 0..colorOffset-2 and imax to colorOffset-1;
        // for 10 rows, indexStart 3, width 200 and unitWidth 20, imin = 3 and imax = min(9, 3 + 10
        // + 1) = 9, and with a single row both are 0.
        imin = Math.max(0, Math.min(colorOffset - 2, Math.max(0, ts.indexStart)));
        imax = Math
            .min(colorOffset - 1, ts.indexStart + (layout.width / ts.unitWidth) + 1);

        double firstValue = value[imin][0];

        // Seeds from opposite extremes so the first row in the window replaces both bounds.
        vs.max = -Long.MAX_VALUE;
        vs.min = Long.MAX_VALUE;
        valueScaleChange.max = -Long.MAX_VALUE;
        valueScaleChange.min = Long.MAX_VALUE;

        for (int i = imin; i <= imax; i++) {
          if (vs.max < value[i][0]) {
            vs.max = value[i][0];
          }

          if (vs.min > value[i][0]) {
            // The last row is left out of the minimum when both its columns are 0, so an all-zero
            // final row does not pull the scale down to 0.
            if (i != colorOffset - 1 || value[i][0] != 0 || value[i][1] != 0) {
              vs.min = value[i][0];
            }
          }

          // valueScaleChange is reset above on each call, so its range fits the visible rows.
          if (valueScaleChange.max < value[i][1]) {
            valueScaleChange.max = value[i][1];
          }

          if (valueScaleChange.min > value[i][1]) {
            if (i != colorOffset - 1 || value[i][0] != 0 || value[i][1] != 0) {
              valueScaleChange.min = value[i][1];
            }
          }
        }

        // Still at the seed means no row in the window set it, so min falls back to 0 and max to
        // min + 1, giving a span of 1.
        if (vs.min == Long.MAX_VALUE) {
          vs.min = 0;
        }

        if (vs.max == -Long.MAX_VALUE) {
          vs.max = vs.min + 1;
        }

        if (valueScaleChange.min == Long.MAX_VALUE) {
          valueScaleChange.min = 0;
        }

        if (valueScaleChange.max == -Long.MAX_VALUE) {
          valueScaleChange.max = valueScaleChange.min + 1;
        }
      }
    } catch (Exception e) {
      // Any failure, such as an index outside value, gives the line scale 0..1; valueScaleChange
      // is not reset here and keeps whatever it held.
      vs.min = 0;
      vs.max = 1;
    }
  }

  public int measureValueScaleWidth() {
    paint.reset();
    paint.setTextSize(diagramTextSize);

    String suffix = this.suffix;
    // Once the column-0 maximum reaches one million, a six-digit sample string is measured instead
    // of suffix, and 8 is added as padding.
    if (((int) max) >= 1000000) {
      suffix = "999999";
    }
    return (int) (8 + paint.measureText(suffix));
  }

  public Param newParam() {
    return null;
  }

  /**
   * As in onDataInit, a non-numeric cell becomes 0; visible is left untouched. Max tracks column 0
   * only and never drops below 0.
   */
  public void onDataChange(ChartData data, int col) {
    if (data instanceof AfterData) {
      this.data = (AfterData) data;
      max = 0;

      // colorOffset is reused as the row count that measureValueScale and onDrawChart check before
      // touching value.
      colorOffset = this.data.size();
      // A fresh array on each call, so rows from an earlier table never remain.
      value = new double[colorOffset][this.lines];

      for (int i = 0; i < colorOffset; i++) {
        for (int j = 0; j < this.lines; j++) {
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

      colorOffset = 0;
      value = null;
    } else if (data instanceof AfterData) {
      this.data = (AfterData) data;
      max = 0;
      colorOffset = this.data.size();
      value = new double[colorOffset][this.lines];

      // visible starts false and turns true if any cell in any row fails to parse; it is passed on
      // to Render.drawLine.
      visible = false;
      for (int i = 0; i < colorOffset; i++) {
        for (int j = 0; j < this.lines; j++) {
          try {
            value[i][j] = Double.parseDouble(this.data.getValue(i, j));
          } catch (Exception e) {
            value[i][j] = 0;
            visible = true;
          }
          if (j == 0 && max < value[i][j]) {
            max = value[i][j];
          }
        }
      }
    }
  }

  public void onDrawChart(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
    // The background is drawn with scaleLines even when there is no data.
    Render.drawBackground(canvas, layout, scaleLines);

    if (data != null && colorOffset > 0 && value != null) {
      paint.reset();

      // Bars from column 1 use valueScaleChange, so measureValueScale must have run for this
      // window; the column-0 line drawn after them lies on top and uses vs.
      Render.drawMidBar(canvas,
          layout.width, layout.height,
          ts,
          valueScaleChange, value,
          LINE_CHANGE);

      Render.drawLine(
          canvas,
          Render.getColor(LINE_HOLD),
          layout.width, layout.height,
          ts,
          vs, value,
          LINE_HOLD,
          visible);

      float y = (ts.unitWidth * 2 * (colorOffset - 1 - ts.indexStart) + ts.unitWidth - 1) / 2;

      int select = ts.select;
      // A select of -1 means no column is selected, so no marker is drawn.
      if (select != -1) {
        // Centre of the selected column in integer pixels: with unitWidth 20, select 5 and
        // indexStart 3, (20*2*2 + 19) / 2 = 49.
        float x = (ts.unitWidth * 2 * (select - ts.indexStart) + ts.unitWidth - 1) / 2;

        paint.setColor(-18944);
        paint.setStrokeWidth(Render.selectLineThickness);

        canvas.drawLine(x, 0, x, layout.height, paint);
      }
    }
  }

  public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts, ValueScale vs) {
    if (data != null) {
      // Labels go through Render's volume scale with digitFormat, which shows up to three
      // decimals.
      Render.onDrawVolScale(canvas, layout, ts, vs, diagramTextSize, scaleLines, digitFormat);
    }
  }

  public void setParam(Param param) {
  }

  public void setScaleLines(int n) {
    this.scaleLines = n;
  }
}
