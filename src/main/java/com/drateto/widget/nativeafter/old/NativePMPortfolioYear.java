/*
 * Draws a yearly line chart of portfolio money over up to twelve columns, with one polyline per
 * series in up to eight colours, a total heading and axis labels. setdata takes the axis range
 * straight from the PMPortfolio maximum and minimum, and parses each entry's money string into
 * value[item][series]. Items are placed right to left across the first month.length columns, so
 * item 0 sits in column month.length - 1. select_item stores a column; setSelectItem and
 * checkSelectItem convert between it and an item index.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.UICalculator;

public class NativePMPortfolioYear extends View {
    private Context activity;
    private final int[] color_column = {0xFFFFAF00, 0xFF0C8BCF, 0xFFE64D3E, 0xFF7A50A4, 0xFFA9C413,0xFFFF5608,0xFFAA204A,0xFF00C0BA};
    private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;
    private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;
    private float ycolumn[] = new float[6];
    private float yvalue[] = new float[6];
    private float paddingRLWidth;
    private float paddingTDHeight;
    private float picHeight;
    private float picWidth;
    private float columnMargin;
    private float columnWidth;
    private int columnNumber;
    private int select_item = -1;
    private int[][] value;
    private float[] arrPer;
    private float[] xcolumn;
    private String total_money;
    private String[] month;
    private int ScrHeight;
    private int ScrWidth;

    public void setSelectItem( int i ){
        // Stores the column that shows item i; for example, item 0 of a 12-item set is column 11.
        select_item = month.length - 1 - i;
    }

    /**
     * Each month label is the first list entry's date from its fifth character on, so every item
     * needs a non-empty list. Rows are sized by the first item's list, so no later list may be
     * longer.
     */
    public void setdata(PMPortfolio who) {
        if(who == null) return;
        this.total_money = who.totalYearMoney;
        this.month = new String[who.items.size()];
        for(int i=0;i<month.length;i++) {
            this.month[i] = who.items.get(i).list.get(0).date.substring(4);
        }
        this.yvalue[0] = who.maxMoney;
        this.yvalue[5] = who.minMoney;
        float tempValue = (this.yvalue[0] - this.yvalue[5]) / 5;

        this.yvalue[4] = this.yvalue[5] + tempValue;
        this.yvalue[3] = this.yvalue[5] + 2 * tempValue;
        this.yvalue[2] = this.yvalue[5] + 3 * tempValue;
        this.yvalue[1] = this.yvalue[5] + 4 * tempValue;

        this.value = new int[month.length][ who.items.get(0).list.size() ];


        for(int i=0;i<month.length;i++){
            for(int m=0;m<who.items.get(i).list.size();m++){
                String who_s = who.items.get(i).list.get(m).money.replaceAll(",","");
                // Integer.parseInt throws on any money string that is not a whole number once
                // commas are removed.
                this.value[i][ m ] = Integer.parseInt(who_s);
            }
        }
    }

    public int checkSelectItem(MotionEvent event) {
        float x = event.getX();
        float tempX = x - xcolumn[ 0 ];
        int old_select_item = select_item;

        if (value == null) {
            return -1;
        }

        // Column under the touch; a touch in the left padding or beyond the filled columns keeps
        // the previous column. The result is returned as an item index: with 12 items, column 3
        // gives item 8.
        select_item = (int) (tempX / (columnWidth + columnMargin));
        if ( tempX <= 0 || select_item >= month.length)
            select_item = old_select_item;

        return select_item == -1 ? -1 : month.length - select_item - 1;
    }

    public int getSelectItem() {
        return select_item;
    }

    private void drawBackground(Canvas g) {
        Paint paint = new Paint();
        paint.setColor(COLUMNBACKGROUNDCOLOR);
        paint.setStyle(Paint.Style.FILL);

        // Columns span the plot between the top and bottom paddings, which leaves room above them
        // for the total heading.
        float top = 0 + paddingTDHeight;
        float bottom = top + picHeight;

        for (int i = 0; i < columnNumber; i++) {
            float left = xcolumn[i];
            float right = left + columnWidth;
            Rect mRect = new Rect((int) left, (int) top, (int) right, (int) bottom);

            g.drawRect(mRect, paint);
        }
        // 被選取的欄目背景色
        if (select_item != -1) {
            paint.setColor(SELECTCOLUMNBACKGROUNDCOLOR);
            float left = xcolumn[select_item];
            float right = left + columnWidth;
            Rect mRect2 = new Rect((int) left, (int) top, (int) right, (int) bottom);
            g.drawRect(mRect2, paint);
        }
    }

    private void drawLine(Canvas g) {
        Paint[] mPaint = new Paint[ color_column.length ];
        for( int i=0;i<mPaint.length;i++ ) {
            mPaint[ i ] = new Paint();
            mPaint[ i ].setColor( color_column[ i ] ); // 折線圖顏色
            mPaint[ i ].setStyle( Paint.Style.FILL_AND_STROKE );
            mPaint[ i ].setStrokeWidth( UICalculator.getRatioWidth(activity,2) );  // 折線圖粗細
        }


        // 起始和結束點座標值 (Draw line
        for(int i=0;i<mPaint.length;i++){
            float y_s = ycolumn[5];
            int start = 0;
            // With fewer than 12 items, start makes 12 - x - start - 1 equal month.length - x - 1,
            // so the items fill columns from the left.
            if( month.length < 12 ){ // 可能不到12個月
                start = 12 - month.length;
            }
            for(int x=0;x<month.length;x++){
                // Drawing ends for all remaining series at the first series index that is not
                // below the row length minus one.
                if(i >= value[x].length-1)
                    return;

                float range = yvalue[0] - yvalue[5];
                // Maps the value linearly, with the minimum on ycolumn[5] and the maximum on
                // ycolumn[0]; equal extremes put every point on the bottom line.
                float a = range == 0 ? ycolumn[5] : ycolumn[5] - (value[x][i]
                                        - yvalue[5])
                                        / range
                                        * (ycolumn[5] - ycolumn[0]);
                float y_e = a;
                g.drawCircle(xcolumn[12-x-start-1]+ columnWidth /2,a, UICalculator.getRatioWidth(activity,3),mPaint[i]);
                if( x > 0 ) {
                    // The previous item sits one column to the right, so each segment runs right
                    // to left.
                    float x_s = xcolumn[12 - x - start - 1 + 1];
                    float x_e = xcolumn[12 - x - start - 1];
                    g.drawLine(x_s + columnWidth / 2, y_s, x_e + columnWidth / 2, y_e, mPaint[i]);
                }

                y_s = y_e;
            }
        }
    }

    private void drawText(Canvas g) {
        int mFontSize;

        mFontSize = (int) UICalculator.getRatioWidth(activity, 12);
        Paint paint = new Paint();
        paint.setColor( 0xFFE1E1E1 );
        paint.setTextSize( mFontSize );
        paint.setTextAlign( Paint.Align.LEFT );
        float sw = paint.getTextSize();
        // This baseline centres the heading vertically in the top padding, and the heading starts
        // one font size in from the left edge.
        g.drawText( "總計" + total_money , sw , paddingTDHeight / 2 + ( Math.abs( paint.ascent() ) - paint.descent() ) / 2, paint );

        mFontSize = (int) UICalculator.getRatioWidth(activity, 10);
        paint.setTextSize(mFontSize);
        int i = 0;
        for (i = 0; i < ycolumn.length; i++) {
            // Axis values are shown in thousands and truncated: 2,500,000 prints as 2500.
            String Ymeasure = String.valueOf( (int)( yvalue[ i ] / 1000 ) );
            // Text width is estimated at half the font size per character, so each label ends
            // about 10 pixels left of the plot. With font size 20, "2500" starts at paddingRLWidth
            // - 50.
            float test = (float)mFontSize * (float)( Ymeasure.length() );
            test = test * (float) 0.5;
            g.drawText( Ymeasure , paddingRLWidth - test - 10, ycolumn[i],  paint );
        }
        g.drawText("百萬", paddingRLWidth - ( mFontSize * 2) - 10,
                ScrHeight - mFontSize / 2 + 10, paint);

        int start = 0;
        if( month.length < 12 ){ // 可能不到12個月
            start = 12 - month.length;
        }
        for (i = 0; i < month.length; i++) {
            g.drawText(month[i], xcolumn[12-i-start-1] + (columnWidth - mFontSize) / 2,
                    ScrHeight - mFontSize / 2 + 10, paint);
        }
    }

    public NativePMPortfolioYear(Context activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    public NativePMPortfolioYear(Context activity, AttributeSet attr, int defStyle) {
        super(activity, attr, defStyle);
        this.activity = activity;
        init();
    }

    public NativePMPortfolioYear(Context activity, AttributeSet attr) {
        super(activity, attr);
        this.activity = activity;
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ScrHeight = (((int) UICalculator.getHeight(activity)) / 3) - ((int) UICalculator.getRatioWidth(activity, 14) * 2);
        ScrWidth = (int) UICalculator.getWidth(activity);

        paddingRLWidth = (int) UICalculator.getRatioWidth( activity, 10 ) * 4;
        paddingTDHeight = (int) UICalculator.getRatioWidth( activity, 14 ) ;

        // The padding is removed at both top and bottom, and every gridline below is shifted down
        // by it.
        picHeight = ScrHeight - paddingTDHeight * 2;
        picWidth = ScrWidth - paddingRLWidth * 2;

        columnMargin = 3;
        columnNumber = 12;
        columnWidth = picWidth / columnNumber - columnMargin;

        xcolumn = new float[12];
        for (int i = 0; i < columnNumber; i++) {
            if (i == 0)
                xcolumn[ 0 ] = paddingRLWidth;
            else
                xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;
        }
        float yspace = (float) (((picHeight - (int) UICalculator.getRatioWidth(activity, 10)) / 5) / 1.04);

        for (int i = 0; i < ycolumn.length; i++) {
            if (i == 0)
                ycolumn[ i ] = (float) ( paddingTDHeight + (int) UICalculator.getRatioWidth( activity, 10 ) + picHeight * 0.0104);
            else
                ycolumn[ i ] = (float) ( paddingTDHeight + i * yspace + (int) UICalculator.getRatioWidth( activity, 10 ) + picHeight * 0.0104 );
        }
    }

    @Override
    public void onDraw(Canvas g) {
        drawBackground(g);
        if (value == null)
            return;

        drawText(g);
        drawLine(g);
    }
}
