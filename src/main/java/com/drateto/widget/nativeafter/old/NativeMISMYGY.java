/*
 * Draws a line chart with one polyline per series over twelve rounded month columns, using up to
 * five series colours from color_column. setdata parses each item's income or total_income text,
 * with commas stripped, into mValue. It also spreads six y-axis values evenly from the overall
 * maximum down to the overall minimum. init fixes all pixel geometry once from the screen size,
 * and onDraw paints the column backgrounds, then the labels, then the lines. select_item holds an
 * item index counted from the end of the selected series, so column 0 shows that series' last
 * item.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeMISMYGY extends View {
    private Context activity;
    private final int[] color_column = {0xFFFFAF00, 0xFF7A50A4, 0xFFE64D3E, 0xFF00C0BA, 0xFFA9C413};
    private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;
    private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;

    /**
     * Pixel y of the six horizontal gridlines, top first; init fills them.
     */
    private float ycolumn[] = new float[6];

    /**
     * Value shown at each gridline, parallel to ycolumn: index 0 holds the maximum and index 5 the
     * minimum.
     */
    private float yvalue[] = new float[6];
    private float paddingRLWidth;

    private float paddingTDHeight;
    private float picHeight;
    private float picWidth;
    private float columnMargin;
    private float columnWidth;
    private int columnNumber;
    /**
     * Item index within the selected series, or -1 for none; checkSelectItem and drawBackground
     * convert between it and a column with length - index - 1.
     */
    private int select_item = -1;

    /**
     * Parsed values: the first index is the series (a list entry), the second the item within it.
     */
    private float[][] mValue;
    private float[] arrPer;
    private float[] xcolumn;
    private float[] mStrip;
    private String[] month;
    private int ScrHeight;
    private int ScrWidth;
    private int x_colume_size;
    /**
     * Series whose stroke is thickened and whose length drives the column-to-item mapping; it must
     * index mValue before a selection is made or drawn.
     */
    private int select_year = -1;
    private int year = 0;
    private boolean isMonth;
    private boolean useFloatData = false;
    protected String unitLabel = "百萬";

    private ArrayList<NativeMISMonthIncome> mMonth_year;

    public void setSelectItem( int i ){
        select_item = i;
    }

    /**
     * Rebuilds the data from the stored copy with the new year, so it has effect only after
     * setdata has received a non-null list.
     */
    public void setSelect_year( int i ){
        select_year = i;
        setdata(mMonth_year,isMonth,select_year);
    }

    /**
     * Sets the mode and the year even when month_year is null, then returns before touching stored
     * data. The first item of the first series seeds the minimum, so that series must not be
     * empty. A value string that is not a number once commas are removed makes Float.parseFloat
     * throw.
     */
    public void setdata(ArrayList<NativeMISMonthIncome> month_year, boolean mIsMonth, int year) {
        isMonth = mIsMonth;
        select_year = year;
        if(month_year == null) return;
        mMonth_year = (ArrayList<NativeMISMonthIncome>) month_year.clone();
        this.month = new String[]{"01", "02", "03", "04", "05","06","07","08","09","10","11","12"};
        // The maximum starts at 0, so yvalue[0] is never below 0, even when every value is
        // negative.
        float month_max = 0;
        float month_min = Float.parseFloat(month_year.get(0).items.get(0).income.replaceAll(",", ""));
        // isMonth chooses the income field, otherwise total_income; the same choice is made again
        // below when mValue is filled.
        if(isMonth){
            for(int i=0;i<month_year.size();i++){ // 總月資產
                for(int m=0;m<month_year.get(i).items.size();m++){
                    String who = month_year.get(i).items.get(m).income.replaceAll(",", "");
                    if (month_max < Float.parseFloat(who)) {
                        month_max = Float.parseFloat(who);
                    }
                }
            }

            for(int i=0;i<month_year.size();i++){
                for(int m=0;m<month_year.get(i).items.size();m++){
                    String small = month_year.get(i).items.get(m).income.replaceAll(",", "");
                    if (month_min > Float.parseFloat(small)) {
                        month_min = Float.parseFloat(small);
                    }
                }
            }
        }
        else{
            for(int i=0;i<month_year.size();i++){ // 總月資產

                for(int m=0;m<month_year.get(i).items.size();m++){
                    String who = month_year.get(i).items.get(m).total_income.replaceAll(",", "");
                    if (month_max < Float.parseFloat(who)) {
                        month_max = Float.parseFloat(who);
                    }
                }
            }

            for(int i=0;i<month_year.size();i++){

                for(int m=0;m<month_year.get(i).items.size();m++){
                    String small = month_year.get(i).items.get(m).total_income.replaceAll(",", "");
                    if (month_min > Float.parseFloat(small)) {
                        month_min = Float.parseFloat(small);
                    }
                }
            }
        }


        this.yvalue[0] = month_max;
        this.yvalue[5] = month_min;
        // Equal steps between min and max: with min 100 and max 600 the step is 100, and the
        // labels read 600, 500, 400, 300, 200, 100 from top to bottom.
        float tempValue = (this.yvalue[0] - this.yvalue[5]) / 5;

        this.yvalue[4] = this.yvalue[5] + tempValue;
        this.yvalue[3] = this.yvalue[5] + 2 * tempValue;
        this.yvalue[2] = this.yvalue[5] + 3 * tempValue;
        this.yvalue[1] = this.yvalue[5] + 4 * tempValue;

        mValue = new float[month_year.size()][];
        for(int i=0;i<month_year.size();i++){
            mValue[i] = new float[month_year.get(i).items.size()];
            if(isMonth){
                for(int m=0;m<mValue[i].length;m++){
                    String Value = month_year.get(i).items.get(m).income.replaceAll(",", "");
                    mValue[i][m] = Float.parseFloat(Value);
                }
            }
            else{
                for(int m=0;m<mValue[i].length;m++){
                    String Value = month_year.get(i).items.get(m).total_income.replaceAll(",", "");
                    mValue[i][m] = Float.parseFloat(Value);
                }
            }
        }
    }

    public int checkSelectItem(MotionEvent event) {
        float x = event.getX();
        // Distance from the left edge of the first column; it is negative when the touch lands in
        // the left padding.
        float tempX = x - xcolumn[0];
        int old_select_item = select_item;

        if (mValue == null && mStrip == null) {
            return -1;
        }

        // Each column takes columnWidth plus columnMargin of width. Only a touch right of the
        // first column's left edge that falls in a column of the selected year's items changes the
        // selection. Any other touch keeps the previous one.
        select_item = (int) (tempX / (columnWidth + columnMargin));
        // Example: with columns 80 pixels apart and tempX 170, column 2 is hit, which for a
        // 12-item series becomes item 9.
        if (tempX > 0 && select_item < mValue[select_year].length) {
            select_item = mValue[select_year].length - select_item - 1;
        } else {
            select_item = old_select_item;
        }
        return select_item;
    }

    public int getSelectItem() {
        return select_item;
    }

    private void drawBackground(Canvas g) {
        Paint paint = new Paint();
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Paint.Style.FILL);
        float top = 0;
        float bottom = top + picHeight;
        float left = 0;
        float right = 0;
        for (int i = 0; i < columnNumber; i++) {
            left = xcolumn[i];
            right = left + columnWidth;
            // Coordinates are truncated to whole pixels before the rectangle is built.
            RectF mRectF = new RectF((int) left, (int) top, (int) right, (int) bottom);

            g.drawRoundRect( mRectF, 15, 15, paint);
        }
        // 被選取的欄目背景色
        if (select_item != -1) {
            paint.setColor(SELECTCOLUMNBACKGROUNDCOLOR);
            // Converts the stored item index back to its column, the inverse of the mapping in
            // checkSelectItem.
            left = xcolumn[mValue[select_year].length-select_item-1];
            right = left + columnWidth;
            RectF mRectF2 = new RectF((int) left, (int) top, (int) right, (int) bottom);
            g.drawRoundRect(mRectF2, 15, 15, paint);
        }
    }

    private void drawLine(Canvas g) {
        Paint[] mPaint = new Paint[color_column.length];
        for(int i=0;i<mPaint.length;i++){
            mPaint[i] = new Paint();
            mPaint[i].setColor(color_column[i]); // 折線圖顏色
            mPaint[i].setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint[i].setStrokeWidth( UICalculator.getRatioWidth(activity,1) ); // 折線圖粗細 point大小
        }

        // Only the selected series is drawn thicker, 3 scaled units against 1.
        if(select_year != -1)
            mPaint[select_year].setStrokeWidth( UICalculator.getRatioWidth(activity,3) ); // 折線圖粗細 point大小

        float x_s, y_s, x_e, y_e; // 起始和結束點座標值 (Draw line
        int startX = 0;
        for(int i=0;i<mPaint.length;i++){
            // y_s is read only when m > 0, after the first point has already replaced it.
            y_s = ycolumn[5];
            startX = 0;
            // Drawing stops at the first series index that has no row. An empty row is skipped.
            if(i >= mValue.length)
                break;
            if(mValue[i].length == 0)
                continue;
            for(int m=0;m< mValue[i].length;m++){
                // Items are read from the end, so the last one sits in the first column, which
                // matches the selection mapping.
                float value =  mValue[i][(mValue[i].length - m - 1)];

                float range = yvalue[0] - yvalue[yvalue.length - 1];
                // Linear map from the value range onto the gridlines: the minimum lands on
                // ycolumn[5] and the maximum on ycolumn[0]. With min 100, max 600 and value 350,
                // the point falls halfway between them. A zero range puts every point on the
                // bottom line and avoids dividing by zero.
                float a = range == 0 ? ycolumn[ycolumn.length - 1] : ycolumn[ycolumn.length - 1] - (value
                        - yvalue[yvalue.length - 1])
                        / range
                        * (ycolumn[ycolumn.length - 1] - ycolumn[0]);
                y_e = a;
                g.drawCircle(xcolumn[m] + columnWidth / 2, a, 4 , mPaint[i]);
                if(m > 0) {
                    // startX equals m here, so each segment joins the previous column's centre to
                    // this one.
                    x_s = xcolumn[startX-1];
                    x_e = xcolumn[startX];
                    g.drawLine(x_s + columnWidth / 2, y_s, x_e + columnWidth / 2, y_e, mPaint[i] );
                }
                y_s = y_e;
                startX++;
            }
        }
    }

    private void drawText(Canvas g) {
        int mFontSize;

        mFontSize = (int) UICalculator.getRatioWidth(activity, 12);
        Paint paint = new Paint();
        paint.setColor( 0xFFE1E1E1 );
        paint.setTextSize(mFontSize);
        paint.setTextAlign(Paint.Align.RIGHT);

        mFontSize = (int) UICalculator.getRatioWidth(activity, 10);
        paint.setTextSize(mFontSize);
        int i = 0;
        for (i = 0; i < ycolumn.length; i++) {
            String Ymeasure;
            if(useFloatData){
                // Truncates to two decimals: 1234.567 becomes 123456 hundredths and prints as
                // 1234.56.
                Ymeasure = String.valueOf((int) (yvalue[i] * 100) / 100.0f);
            }
            else{
                // CommonUtility.formatVolume formats the whole-number part, and any "--" in its
                // result is shown as 0.
                Ymeasure = CommonUtility.formatVolume("01", String.valueOf((int) (yvalue[i])));
                Ymeasure = Ymeasure.replace("--", "0");
            }


            // Labels are right-aligned 10 pixels inside the left padding, leaving 10 more at the
            // far edge; calculateSize shrinks the font so each label fits that width and one
            // gridline gap.
            int maxWidth = (int)paddingRLWidth - 10 -10;
            paint.setTextSize( DrawTextUtility.calculateSize(Ymeasure ,paint,maxWidth,(int)(ycolumn[1] - ycolumn[0]), mFontSize));

            g.drawText(Ymeasure, paddingRLWidth - 10, ycolumn[i], paint);
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        String Ymeasure = unitLabel;
        int maxWidth = (int)paddingRLWidth - 10 -10;
        paint.setTextSize( DrawTextUtility.calculateSize(Ymeasure ,paint,maxWidth,(int)(ycolumn[1] - ycolumn[0]), mFontSize));
        g.drawText(Ymeasure , paddingRLWidth - 10,
                ScrHeight - mFontSize / 2 + 10, paint);

        paint.setTextAlign(Paint.Align.LEFT);

        for (i = 0; i < month.length; i++) {
            // Each month label is offset by half of the column width minus the font size, which
            // roughly centres it under its column.
            g.drawText(month[i], xcolumn[i] +(columnWidth - mFontSize)/2,
                    ScrHeight - mFontSize / 2 + 10, paint);
        }
    }

    public NativeMISMYGY(Context activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    public NativeMISMYGY(Context activity, AttributeSet attr, int defStyle) {
        super(activity, attr, defStyle);
        this.activity = activity;
        init();
    }

    public NativeMISMYGY(Context activity, AttributeSet attr) {
        super(activity, attr);
        this.activity = activity;
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The chart is one third of the screen height minus two scaled 14-unit margins, and it
        // spans the full screen width.
        ScrHeight = ((int) UICalculator.getHeight(activity) / 3) - ((int) UICalculator.getRatioWidth(activity, 14) * 2);
        ScrWidth = (int) UICalculator.getWidth(activity);

        paddingRLWidth = (int) UICalculator.getRatioWidth(activity, 10) * 4;
        paddingTDHeight = (int) UICalculator.getRatioWidth(activity, 12)+6;

        picHeight = ScrHeight - paddingTDHeight;
        picWidth = ScrWidth - paddingRLWidth * 2;


        columnMargin = 3;
        columnNumber = 12;
        // Twelve equal slots share picWidth, each a column plus a 3-pixel gap: with picWidth 960 a
        // column is 77 wide, and xcolumn steps by 80 from paddingRLWidth.
        columnWidth = picWidth / columnNumber - columnMargin;

        xcolumn = new float[12];
        for (int i = 0; i < columnNumber; i++) {
            if (i == 0)
                xcolumn[ 0 ] = paddingRLWidth;
            else
                xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;
        }
        // The gridline gap is the plot height less a scaled 10-unit offset, split in five and
        // divided by 1.04. Every row, the first included, is shifted down by that offset plus
        // 1.04% of the plot height.
        float yspace = (float) (((picHeight - (int) UICalculator.getRatioWidth( activity, 10) ) / 5) / 1.04 );

        for (int i = 0; i < ycolumn.length; i++) {
            if (i == 0)
                ycolumn[ i ] = (float) (0 + (int) UICalculator.getRatioWidth(activity, 10) + picHeight * 0.0104);
            else
                ycolumn[ i ] = (float) (0 + i * yspace + (int) UICalculator.getRatioWidth(activity, 10) + picHeight * 0.0104);
        }

    }

    @Override
    public void onDraw(Canvas g) {
        // Backgrounds are painted even before data arrives, while labels and lines need setdata to
        // have stored a list; lines are drawn last so they sit above the labels and columns.
        drawBackground(g);
        if (mMonth_year == null)
            return;

        drawText(g);
        drawLine(g);
    }
}
