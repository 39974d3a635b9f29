/*
 * Draws a line chart for up to twelve periods over twelve rounded column backgrounds, with a
 * five-tick y axis on the left and period labels along the bottom. init() fixes the layout once
 * from the screen size, filling xcolumn with column x positions and ycolumn with tick y positions.
 * setdata() copies the table, builds the period labels, picks how many series to draw and derives
 * the five axis values in yvalue. onDraw() paints from those arrays, so labels and lines appear
 * only after setdata(). checkSelectItem() maps a touch to a column index.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeProfitLossPicture extends View {
    private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;
    private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;
    private int ScrHeight, ScrWidth;
    private float paddingRLWidth, paddingTDHeight;  //圖的左右、上下邊界
    private float picWidth, picHeight;  //圖的寬、高
    private float columnWidth, columnMargin;    //直欄寬，直欄間距
    private int columnNumber;   //直欄數
    private float[] xcolumn;  //每直欄的 x 座標
    private Context activity;
    private float[] ycolumn = new float[5]; //y軸刻度的 y 座標
    private float[] yvalue = new float[5];  //y軸的值
    private String[] month;
    private ArrayList<NativeProfitLossItem> mProfitLoss;
    private boolean isPercent;
    private boolean unitq_total;
    private String unit;
    /**
     * -1 means no column is selected; checkSelectItem() keeps the previous value when a touch
     * falls outside the shown columns.
     */
    private int select_item = -1;
    /**
     * Index of the series drawn with a thicker line and dots; -1 leaves every series at normal
     * width, and any other value must be below data_size.
     */
    private int select_line = -1;
    /**
     * Default colours for up to three series; setdata() replaces them with a copy of any non-null
     * array, and the colour count caps how many series are drawn.
     */
    private int[] item_color = { 0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00 };
    /**
     * Number of series drawn, set by setdata() to the smaller of the colour count and the first
     * item's data length.
     */
    private int data_size;

    public NativeProfitLossPicture(Context context) {
        super(context);
        // Every constructor stores the context, and init() and every draw method pass activity
        // to UICalculator.
        activity = context;
        init();
    }

    public NativeProfitLossPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        init();
    }

    public NativeProfitLossPicture(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = context;
        init();
    }

    /**
     * Runs even before data is set, so the empty column frame still shows; each column is filled
     * from the top edge down to picHeight with corner radius 15.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Paint.Style.FILL);
        float y1 = 0f + picHeight;
        for (int col = 0; col < columnNumber; col++) {
            float x2 = (xcolumn[col] + columnWidth);
            canvas.drawRoundRect(new RectF((int) xcolumn[col], (int) 0f, (int) x2, (int) y1), 15f, 15f, paint);
        }
    }

    /**
     * 畫各項目的折線與資料點
     */
    private void drawLine(Canvas canvas) {
        // One line paint and one dot paint per series, each coloured from item_color by series
        // index.
        Paint[] line = new Paint[data_size];
        Paint[] dot = new Paint[data_size];

        for (int i = 0; i < data_size; i++) {
            line[i] = new Paint();
            line[i].setColor(item_color[i]);
            line[i].setStyle(Paint.Style.FILL_AND_STROKE);
            line[i].setStrokeWidth(UICalculator.getRatioWidth(activity, 1));

            dot[i] = new Paint();
            dot[i].setColor(item_color[i]);
            dot[i].setStyle(Paint.Style.FILL_AND_STROKE);
            dot[i].setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
        }
        // The selected series gets stroke widths 3 and 4 instead of 1 and 2.
        if (select_line != -1) {
            line[select_line].setStrokeWidth(UICalculator.getRatioWidth(activity, 3));
            dot[select_line].setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
        }
        for (int i = 0; i < data_size; i++) {
            // The line start for a series resets to the bottom tick, but a segment is drawn only
            // once a previous point exists, so this start value is never used for a segment.
            float last_ry = ycolumn[4];
            int dtcount = mProfitLoss.size();
            if (mProfitLoss.size() > 12) {
                dtcount = 12;
            }
            // xcolumn has 12 entries, so length equals dtcount; column col reads item
            // length-col-1, putting the last shown item in column 0, in the same reversed order as
            // month.
            int length = xcolumn.length < dtcount ? xcolumn.length : dtcount;
            for (int col = 0; col < dtcount; col++) {
                // A series index beyond this item's data ends the whole method, so no later series
                // or column is drawn.
                if (i >= mProfitLoss.get(length - col - 1).data.length) {
                    return;
                }

                if (mProfitLoss.get(length - col - 1).data[i] != null) {
                    String ivalue = mProfitLoss.get(length - col - 1).data[i].replaceAll(",", "");
                    if ("".equals(ivalue)) {
                        ivalue = "0";
                    }
                    float ry = Float.parseFloat(ivalue);
                    float range = yvalue[0] - yvalue[yvalue.length - 1];
                    // Maps the value linearly between the bottom tick (min) and the top tick
                    // (max); with ticks 23 to 292, min -20 and max 100, a value of 40 lands
                    // halfway, near 158. A zero range puts every point on the bottom tick.
                    ry = range == 0 ? ycolumn[ycolumn.length - 1] : ycolumn[ycolumn.length - 1] - (ry - yvalue[yvalue.length - 1]) / range * (ycolumn[ycolumn.length - 1] - ycolumn[0]);
                    float x1 = xcolumn[col] + columnWidth / 2;
                    canvas.drawCircle(x1, ry, 4, dot[i]);

                    // Item length-col is the one drawn in the previous column, so a segment joins
                    // two points only when both items hold a value for this series.
                    if (col > 0 && mProfitLoss.get((length - col)).data[i] != null) {
                        float x2 = xcolumn[col - 1] + columnWidth / 2;

                        canvas.drawLine(x2, last_ry, xcolumn[col] + columnWidth / 2, ry, line[i]);
                    }
                    last_ry = ry;
                }

            }
        }

    }

    private void drawText(Canvas canvas) {
        int textSize_12 = (int) (UICalculator.getRatioWidth(activity, 12));

        Paint talbetextPaint = new Paint();
        talbetextPaint.setColor(0xFFE1E1E1);
        talbetextPaint.setTextSize(textSize_12);

        int textSize_10 = (int) (UICalculator.getRatioWidth(activity, 10));
        talbetextPaint.setTextSize(textSize_10);
        talbetextPaint.setTextAlign(Paint.Align.RIGHT);
        String str_temp;
        for (int i = 0; i < ycolumn.length; i++) {
            // Below 10000 the tick value is truncated toward zero to one decimal, so 12.37 shows
            // as 12.3 and -1.27 as -1.2.
            if (yvalue[0] < 10000) {
                float value = (float) ((int) (yvalue[i] * 10)) / 10;
                str_temp = String.valueOf(value);
                // The label width limit is the y-label margin minus 20 and the height limit is one
                // tick gap, starting from the 10-unit size.
                talbetextPaint.setTextSize(DrawTextUtility.calculateSize(str_temp, talbetextPaint, (int) (paddingRLWidth - 10) - 10, (int) (ycolumn[1] - ycolumn[0]), (float) textSize_10));
                canvas.drawText(String.valueOf(value), paddingRLWidth - 10, ycolumn[i], talbetextPaint);
            } else {
                // From 10000 up the value is shown in units of ten thousand, truncated to one
                // decimal: 123456 gives 123 / 10 = 12.3 and the 萬 suffix.
                float value = (float) ((int) yvalue[i] / 1000) / 10;
                str_temp = String.valueOf(value) + "萬";
                talbetextPaint.setTextSize(DrawTextUtility.calculateSize(str_temp, talbetextPaint, (int) (paddingRLWidth - 10) - 10, (int) (ycolumn[1] - ycolumn[0]), (float) textSize_10));
                canvas.drawText(String.valueOf(value) + "萬", paddingRLWidth - 10, ycolumn[i], talbetextPaint);
            }
        }

        talbetextPaint.setTextSize(textSize_10);
        // The unit is drawn right-aligned under the y labels, on the same baseline as the period
        // labels.
        canvas.drawText(unit, paddingRLWidth - 10, ScrHeight - (textSize_10 / 2) + 10, talbetextPaint);

        // Only every second period is labelled, at most six: 12 periods give labels at columns 0,
        // 2 … 10, and 5 periods give labels at columns 0, 2 and 4.
        int item = (month.length + 1) / 2 > 6 ? 6 : (month.length + 1) / 2;
        talbetextPaint.setTextAlign(Paint.Align.LEFT);

        for (int i = 0; i < item; i++) {
            canvas.drawText(month[i * 2],
                    xcolumn[i * 2] + (columnWidth - textSize_10) / 2 - 10, ScrHeight - (textSize_10 / 2) + 10,
                    talbetextPaint);
        }
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The chart takes one third of the screen height minus two 14-unit margins; the padding,
        // picture size and ticks below all derive from this.
        ScrHeight = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
        ScrWidth = (int) UICalculator.getWidth(activity);
        // The left margin, four 10-unit widths, holds the y-axis labels.
        paddingRLWidth = 4 * (int) UICalculator.getRatioWidth(activity, 10);
        paddingTDHeight = (int) UICalculator.getRatioWidth(activity, 12) + 6;
        picHeight = ScrHeight - paddingTDHeight;
        picWidth = ScrWidth - 2 * paddingRLWidth;
        columnMargin = 3f;

        columnNumber = 12;
        // Twelve columns separated by 3-pixel gaps span picWidth minus 3; with picWidth 600 each
        // column is 47 wide and starts 50 after the previous one.
        columnWidth = (picWidth) / columnNumber - 3f;

        xcolumn = new float[columnNumber];
        for (int i = 0; i < columnNumber; i++) {
            if (i == 0) {
                xcolumn[i] = paddingRLWidth;
            } else {
                xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;

            }
        }

        // Four equal gaps between the five ticks, shrunk by 1.04; with picHeight 300 and a 10-unit
        // width of 20, the gap is 280 / 4 / 1.04 ≈ 67.3, so ticks run from about 23.1 down to
        // 292.3.
        float tickSpacing = (float) ((picHeight - (int) UICalculator.getRatioWidth(activity, 10)) / 4.0F / 1.04);
        for (int i = 0; i < ycolumn.length; i++) {
            if (i == 0) {
                ycolumn[i] = (float) ((int) UICalculator.getRatioWidth(activity, 10) + 0 + picHeight * 0.0104);
            } else {
                ycolumn[i] = (float) (i * tickSpacing + 0f + (int) UICalculator.getRatioWidth(activity, 10) + picHeight * 0.0104);
            }
        }
    }

    public int checkSelectItem(MotionEvent event) {
        // Offset of the touch from the left edge of the first column.
        float offset = event.getX() - xcolumn[0];
        int itemNo = select_item;
        // With no data set, -1 is returned and the stored selection stays unchanged.
        if (mProfitLoss == null) {
            return -1;
        }
        // Truncates to a column index: with columns 47 wide and 3 apart, an offset of 125 gives
        // 125 / 50 = 2.
        select_item = (int) (offset / (columnWidth + columnMargin));
        int length = xcolumn.length < mProfitLoss.size() ? xcolumn.length : mProfitLoss.size();
        // A touch left of the first column, or an index not below the shown item count, keeps
        // the previous selection.
        if (offset <= 0 || select_item >= length) {
            select_item = itemNo;
        }
        return select_item;
    }

    public int getSelectItem() {
        return select_item;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The column backgrounds are drawn even without data; the lines are drawn after the
        // labels, so they are painted over them.
        drawBackground(canvas);
        if (mProfitLoss == null)
            return;
        drawText(canvas);
        drawLine(canvas);
    }

    public void setSelectItem(int select) {
        select_item = select;
    }

    public void setSelect_line(int select) {
        select_line = select;
    }

    /**
     * A null table is ignored and keeps the previous data; this method does not call invalidate(),
     * so a redraw must be requested separately.
     */
    public void setdata(ArrayList<NativeProfitLossItem> table, int[] color, boolean isPercent, String unit) {
        if (table == null) {
            return;
        }
        this.isPercent = isPercent;
        this.unit = unit;
        if (color != null) {
            item_color = color.clone();
        }
        // ArrayList.clone() copies the list but shares the item objects with the caller.
        mProfitLoss = (ArrayList<NativeProfitLossItem>) table.clone();

        if (mProfitLoss.size() > 12) {
            month = new String[12];
        } else {
            month = new String[mProfitLoss.size()];
        }
        // Labels are filled in reverse, so month[0] comes from the last shown item and matches
        // column 0 in drawLine().
        for (int i = 0; i < month.length; i++) {
            String date = mProfitLoss.get(month.length - i - 1).quarter;
            // Builds each label from the quarter text after its first two characters, a hyphen,
            // then its first character.
            month[i] = date.substring(2) + "-" + date.substring(0, 1);
        }

        int datacount = month.length;
        // The series count is the smaller of the colour count and the first item's data length;
        // an empty table has no series.
        data_size = mProfitLoss.isEmpty() ? 0 : item_color.length > mProfitLoss.get(0).data.length ? mProfitLoss.get(0).data.length : item_color.length;
        // Both bounds start at zero, so the axis always includes 0 even when every value is
        // positive or every value is negative.
        float max = 0.0f;
        float min = 0.0f;
        for (int i = 0; i < datacount; i++) {
            for (int j = 0; j < data_size && j < mProfitLoss.get(i).data.length; j++) {
                if (mProfitLoss.get(i).data[j] != null) {
                    String s = mProfitLoss.get(i).data[j].replaceAll(",", "");
                    // Empty values are skipped for the maximum; for the minimum they count as
                    // zero, which cannot lower a bound that starts at zero.
                    if (!"".equals(s) && max < Float.parseFloat(s)) {
                        max = Float.parseFloat(s);
                    }
                }
            }
        }

        for (int i = 0; i < datacount; i++) {
            for (int j = 0; j < data_size && j < mProfitLoss.get(i).data.length; j++) {
                if (mProfitLoss.get(i).data[j] != null) {
                    String s = mProfitLoss.get(i).data[j].replaceAll(",", "");
                    if ("".equals(s)) {
                        s = "0";
                    }
                    if (min > Float.parseFloat(s)) {
                        min = Float.parseFloat(s);
                    }
                }
            }
        }

        yvalue[0] = max;
        yvalue[4] = min;

        // The middle ticks split the range evenly: max 100 and min -20 give an interval of 30 and
        // axis values 100, 70, 40, 10, -20.
        float interval = (yvalue[0] - yvalue[4]) / 4.0f;
        yvalue[3] = yvalue[4] + 1 * interval;
        yvalue[2] = yvalue[4] + 2 * interval;
        yvalue[1] = yvalue[4] + 3 * interval;

    }

}
