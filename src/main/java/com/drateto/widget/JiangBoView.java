/*
 * Draws a two-panel intraday chart as an Android View. The upper panel plots three series (value,
 * buy, sell) on one shared scale, and the lower panel plots a diff series on its own scale. Both
 * panels share a minute-based x axis built from trading sessions, with the sessions placed side by
 * side and no gap between them. setData parses the session ranges into area and totalTickCount,
 * setDataType picks one of the three series sets in JBData, and dataChanged copies that set's
 * items, extremes and axis labels into this view. onDraw reads area on every pass, so setData must
 * run first. Touch moves, long presses and d-pad calls change the selected index col and the
 * crosshair flag, then request a redraw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.JBData;
import com.drateto.variable.object.JBItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The public fields diagramData, tick, count and the four extremes are set by setData and
 * dataChanged. onDraw and the touch handlers read them, and outside code can read them too.
 */
public class JiangBoView extends View
{
    /*variable*/
    public JBData diagramData;
    /**
     * True while the screen is treated as landscape. While it is false, a touch inside the chart
     * asks the listener to rotate instead of moving the selection.
     */
    private boolean landscapeMode;
    private Context mContext;
    /**
     * Used only to request landscape orientation when a touch lands in the chart outside landscape
     * mode.
     */
    private IRotateEventListener diagramV1EventListener;
    private GestureDetector mGesture;
    /**
     * Supplies the header label texts, looked up by the keys PRODUCT_RT_TIME, JB_BUY_TEXT,
     * JB_SELL_TEXT, JB_DEAL_TEXT and JB_DIFF_TEXT.
     */
    private Properties messageProperties;
    /** 數據類型
     * TYPE_DATA_NUMBER(10萬數值)
     * TYPE_DATA_COUNT(成交筆數(張))
     * TYPE_DATA_AVERAGE(均價) */
    private int dataType;
    /**
     * Any other dataType value makes dataChanged keep whatever series and extremes it copied
     * before.
     */
    public static final int TYPE_DATA_NUMBER = 0x0000;
    public static final int TYPE_DATA_COUNT = 0x0001;
    public static final int TYPE_DATA_AVERAGE = 0x0002;
    /**
     * Rebuilt on every draw with one entry per item, using the same index as tick. An item whose
     * time falls outside every area keeps x 0 and is not drawn.
     */
    private int[] tickPoint;//記錄點位
    private int diagramFontSize;//字型大小
    /**
     * Each row holds {start hour, start minute, end hour, end minute} for one session, parsed in
     * setData.
     */
    private int[][] area;//資料區間
    /**
     * Sum of all session lengths in minutes. It is the denominator that maps a minute offset onto
     * the panel width.
     */
    private int totalTickCount;//總分鐘數

    //Calculate diagram values
    private final int THRESHOLD = 5;
    /**
     * Indexed by TOP, DOWN, MIDDLE, DIFF_TOP and DIFF_DOWN, values 0 to 4, so THRESHOLD gives
     * exactly one slot per label.
     */
    private String[] X_Values = new String[THRESHOLD];
    /**
     * drawX[p][0] and drawX[p][1] are the left and right x of panel p, and drawY[p][0] and
     * drawY[p][1] are its top and bottom y. Panel 0 is the upper panel and panel 1 the lower.
     */
    private int[][] drawX = new int[2][2];
    private int[][] drawY = new int[2][2];
    private static int TOP = 0;
    private static int MIDDLE = 2;
    private static int DOWN = 1;
    private static int DIFF_TOP = 3;
    private static int DIFF_DOWN = 4;
    /**
     * Heights of the upper and lower plot areas: 70% and 30% of the height passed to
     * calculateDiagramValues.
     */
    private int top = 0, down = 0;
    private boolean touchLineArea = false;
    private float maxXWidth = 0;
    /**
     * Indexed by the series loop counter k: 0 value, 1 buy, 2 sell, 3 diff. The header text uses
     * the same colours.
     */
    private int[] lineColor = new int[]{Color.YELLOW,Color.RED,Color.GREEN,Color.CYAN};
    private boolean isScroll = false;
    /**
     * dX is the x at the last down event and mX the latest x. onLongPress compares them to tell a
     * still press from a drag.
     */
    private double dX = 0;
    private double mX = 0;
    /**
     * Whether the white crosshair at tickPoint[col] is shown. While it is false, onDraw moves col
     * to the last item.
     */
    private boolean isShowPriceLine;
    public ArrayList<JBItem> tick;
    public int count;
    private boolean isIncreased;
    public double maxHi;
    public double minLow;
    public double maxDiffHi;
    public double minDiffLow;
    /**
     * Stays inside 0..count-1 through the d-pad methods and touch selection. orientation changes
     * reset it to 0.
     */
    private int col;//目前選取的資料位置

    /**
     * The context must be an Activity because it is cast to one here. Font size 14 is scaled by
     * UICalculator.getRatioWidth.
     */
    public JiangBoView(Context context, IRotateEventListener listener) {
        super(context);

        mContext = context;
        messageProperties = CommonUtility.getMessageProperties(context);
        diagramFontSize = (int) UICalculator.getRatioWidth((Activity) mContext, 14);
        diagramV1EventListener = listener;
        mGesture = new GestureDetector(getContext(), new CustomGesture());
    }

    /**
     * Lays out both panels from the widest of four y-axis labels. Example: width 480, height 400,
     * font 14, maxXWidth 40 gives top 280, down 120. The upper panel spans x 50..452 and y
     * 18..298. The lower panel spans the same x and y 312..432.
     */
    private void calculateDiagramValues(int width, int height)
    {
        maxXWidth = Math.max(
                UICalculator.getTextWidth(X_Values[TOP], diagramFontSize),
                Math.max(
                        UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize),
                        Math.max(
                                UICalculator.getTextWidth(X_Values[DIFF_TOP], diagramFontSize),
                                UICalculator.getTextWidth(X_Values[DIFF_DOWN], diagramFontSize))));
        // Integer arithmetic, so a height of 399 gives top 279 and down 119.
        top = height * 70 /100;
        down = height * 30 /100;
        drawX[0][0] = (int) maxXWidth + 10;
        //最後面留白
        drawX[0][1] = drawX[0][0] + (width - drawX[0][0] - 10 - 18);
        // The gap of one font height plus 4 above the upper panel holds the header text drawn at
        // drawY[0][0] - 4.
        drawY[0][0] = diagramFontSize + 4;
        drawY[0][1] = drawY[0][0] + top;
        drawX[1][0] = drawX[0][0];
        drawX[1][1] = drawX[0][1];
        // The lower panel starts one font height plus 4 below the upper panel, leaving a row for
        // the diff header text.
        drawY[1][0] = drawY[0][1] + diagramFontSize + 4;
        drawY[1][1] = drawY[1][0] + down;
    }

    /**
     * Copies the chosen series and its extremes from diagramData, then formats the five y-axis
     * labels. Call it after setData or setDataType changes, before the next draw.
     */
    public void dataChanged()
    {
        count = diagramData.count;
        if(dataType == TYPE_DATA_NUMBER)
        {
            tick = diagramData.numberTickV3;
            maxHi = diagramData.maxNumberHi;
            minLow = diagramData.minNumberLow;
            maxDiffHi = diagramData.maxNumberDiffHi;
            minDiffLow = diagramData.minNumberDiffLow;
        }
        else if(dataType == TYPE_DATA_COUNT)
        {
            tick = diagramData.countTickV3;
            maxHi = diagramData.maxCountHi;
            minLow = diagramData.minCountLow;
            maxDiffHi = diagramData.maxCountDiffHi;
            minDiffLow = diagramData.minCountDiffLow;
        }
        else if(dataType == TYPE_DATA_AVERAGE)
        {
            tick = diagramData.averageTickV3;
            maxHi = diagramData.maxAverageHi;
            minLow = diagramData.minAverageLow;
            maxDiffHi = diagramData.maxAverageDiffHi;
            minDiffLow = diagramData.minAverageDiffLow;
        }
        // With no items, every label is blanked so that calculateDiagramValues and onDraw measure
        // and draw empty strings.
        if(count>0)
        {
            if(dataType == TYPE_DATA_AVERAGE)
            {
                // Average values are shown as stored. The other two types are divided by 10000
                // before formatting.
                X_Values[TOP] = String.format("%1.2f", maxHi);
                X_Values[DIFF_TOP] = String.format("%1.2f", maxDiffHi);
                X_Values[DIFF_DOWN] = String.format("%1.2f", minDiffLow);
                // The middle label is the midpoint (maxHi + minLow) / 2. For example, maxHi 250000
                // and minLow 50000 give 150000, shown as 15.00 after the division. When maxHi is
                // not positive, the previous MIDDLE text is kept.
                if(maxHi>0)X_Values[MIDDLE] = String.format("%1.2f", maxHi-(maxHi-minLow)/2);
            }
            else
            {
                X_Values[TOP] = String.format("%1.2f", maxHi/10000);
                X_Values[DIFF_TOP] = String.format("%1.2f", maxDiffHi/10000);
                X_Values[DIFF_DOWN] = String.format("%1.2f", minDiffLow/10000);
                if(maxHi>0)X_Values[MIDDLE] = String.format("%1.2f", (maxHi-(maxHi-minLow)/2)/10000);
            }
            X_Values[DOWN] = String.format("%1.2f", (dataType == TYPE_DATA_AVERAGE ? minLow : minLow/10000));
        }
        else
        {
            X_Values[TOP] = "";
            X_Values[DOWN] = "";
            X_Values[MIDDLE] = "";
            X_Values[DIFF_TOP] = "";
            X_Values[DIFF_DOWN] = "";
        }
    }

    /**
     * Returns the object last passed to setData, or null before any call.
     */
    public JBData getData()
    {
        return this.diagramData;
    }

    /**
     * Formats the last item of numberTickV3 as four digits, hour then minute, with no separator.
     * For example, 9 and 5 become 0905. It reads the number series whatever dataType is, and it
     * needs diagramData.count of at least 1.
     */
    public String getLastTime()
    {
        StringBuffer sb = new StringBuffer();
        String houre = Integer.toString((int) diagramData.numberTickV3.get(
                diagramData.count - 1).item_Time_Hr);
        String Min = Integer.toString((int) diagramData.numberTickV3.get(
                diagramData.count - 1).item_Time_Min);

        // Zero-pads single-digit values only. Values of three or more digits are appended as they
        // are.
        if (houre.length() == 1) {
            sb.append("0");
            sb.append(houre);
        } else {
            sb.append(houre);
        }
        if (Min.length() == 1) {
            sb.append("0");
            sb.append(Min);
        } else {
            sb.append(Min);
        }
        return sb.toString();
    }

    public boolean isIncreased()
    {
        return isIncreased;
    }

    /**
     * Draws in this order: layout, axes and grid, hour labels with minute_tick offsets, each
     * item's series lines, the crosshair, the header text for col, and finally the frame borders.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A new Paint is built on each draw and reconfigured before every part, so colour and
        // style carry over from one step to the next.
        Paint tmpPaint = new Paint();
        tmpPaint.setAntiAlias(true);
        tmpPaint.setTextAlign(Align.LEFT);
        tmpPaint.setColor(Color.WHITE);
        tmpPaint.setTextSize(diagramFontSize);
        tmpPaint.setStyle(Style.FILL);
        /*Graphic*/
        int width = getWidth();
        // Four font heights plus 4 are held back for the header rows above each panel and the hour
        // labels under the lower panel.
        int height = getHeight() - (diagramFontSize * 4) - 4;
        calculateDiagramValues(width, height);

        //Top value
        int y = drawY[0][0]+diagramFontSize;
        // Right-aligns each y label to maxXWidth by starting it at maxXWidth minus its own width.
        canvas.drawText(
                X_Values[TOP],
                maxXWidth - UICalculator.getTextWidth(X_Values[TOP], diagramFontSize),
                y - 1,
                tmpPaint);
        //Top Axis line
        canvas.drawRect(drawX[0][0]-3, drawY[0][0], drawX[0][1]+4, drawY[0][0] +1, tmpPaint);
        //Down value
        y = drawY[0][1];
        canvas.drawText(
                X_Values[DOWN],
                maxXWidth - UICalculator.getTextWidth(X_Values[DOWN], diagramFontSize),
                y, tmpPaint);
        //Down Axis line
        canvas.drawRect(drawX[0][0]-3, drawY[0][1], drawX[0][1]+4, drawY[0][1] +1, tmpPaint);

        // The subtraction is done in int before conversion to float. For example, (298 - 18) / 4
        // gives 70, so the three dashed lines sit at 88, 158 and 228.
        float spaceY = (drawY[0][1] - drawY[0][0]) / 4;
        tmpPaint.setColor(Color.rgb(58, 58, 58));
        /* Grid(4) */
        for (int k = 1; k < 4; k++)
        {
            int hy = (int) (drawY[0][0] + (k * spaceY));
            FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0], hy, drawX[0][1], hy + 1);
            if(k==2 && (hy-y>diagramFontSize))
            {
                tmpPaint.setColor(Color.WHITE);
                canvas.drawText(
                        X_Values[MIDDLE],
                        maxXWidth - UICalculator.getTextWidth(X_Values[MIDDLE], diagramFontSize),
                        hy + (diagramFontSize / 2),
                        tmpPaint);
            }
        }
        /* Vgrid(3) */
        spaceY = (drawY[1][1] - drawY[1][0]) / 3;
        // Draws two dashed lines, splitting the lower panel into thirds. The right end uses
        // drawX[0][1], which calculateDiagramValues sets equal to drawX[1][1].
        for (int k = 1; k < 3; k++) {
            int hy = (int) (drawY[1][0] + (k * spaceY));
            FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[1][0], hy, drawX[0][1], hy + 1);
        }

        /* Y text axis */
        tmpPaint.setColor(Color.YELLOW);
        tmpPaint.setStyle(Style.FILL);
        canvas.drawText(
                X_Values[DIFF_TOP],
                maxXWidth - UICalculator.getTextWidth(X_Values[DIFF_TOP], diagramFontSize),
                drawY[1][0] + (diagramFontSize / 2),
                tmpPaint);
        canvas.drawText(
                X_Values[DIFF_DOWN],
                maxXWidth - UICalculator.getTextWidth(X_Values[DIFF_DOWN], diagramFontSize),
                drawY[1][1] + (diagramFontSize / 2),
                tmpPaint);

        /* X text axis with X min unit */
        int[] minute_tick = new int[area.length];
        // cnt walks the x axis in minutes from the first session's start. minute_tick[i] records
        // the minute offset where area i begins, and entry 0 stays 0. Later, items use it to place
        // themselves after earlier sessions with no gap.
        int cnt = 0;
        for (int i = 0; i < area.length; i++)
        {
            int hr = area[i][0];
            // Hours from the start hour to the end hour, inclusive. For 09:00 to 11:30 that is 3
            // labels: 9, 10 and 11.
            int hrnum = (area[i][2] + 1) - hr;
            for (int k = 0; k < hrnum; k++)
            {
                StringBuilder sb = new StringBuilder();

                sb.append(Integer.toString(hr));

                // Uses integer arithmetic throughout, so x is truncated to a whole pixel before it
                // is stored as a double.
                double x = drawX[1][0] + (drawX[1][1] - drawX[1][0]) * cnt / totalTickCount;
                //Draw text axis
                if(i != (area.length - 1))
                {
                    //not the last area: skip the closing hour when it ends on the hour
                    if(k==(hrnum - 1))
                    {
                        // A non-zero end minute means the session ends partway through this hour,
                        // so its label and vertical line still belong here.
                        if(area[i][3] != 0)
                        {
                            tmpPaint.setColor(Color.WHITE);
                            canvas.drawText(
                                    sb.toString(),
                                    (float) x - (UICalculator.getTextWidth(sb.toString(), diagramFontSize) / 2.0F),
                                    drawY[1][1] + diagramFontSize,
                                    tmpPaint);
                            //Draw axis line
                            tmpPaint.setColor(Color.rgb(58, 58, 58));
                            tmpPaint.setStyle(Style.FILL);
                            canvas.drawRect((float) x, drawY[0][0] + 1, (float) x + 1,
                                    drawY[0][1], tmpPaint);
                            canvas.drawRect((float) x, drawY[1][0] + 1, (float) x + 1,
                                    drawY[1][1], tmpPaint);
                        }
                    }
                    else
                    {
                        tmpPaint.setColor(Color.WHITE);
                        canvas.drawText(
                                sb.toString(),
                                (float) x - (UICalculator.getTextWidth(sb.toString(), diagramFontSize) / 2.0F),
                                drawY[1][1] + diagramFontSize,
                                tmpPaint);
                        //Draw axis line
                        tmpPaint.setColor(Color.rgb(58, 58, 58));
                        tmpPaint.setStyle(Style.FILL);
                        canvas.drawRect((float) x, drawY[0][0] + 1, (float) x + 1,
                                drawY[0][1], tmpPaint);
                        canvas.drawRect((float) x, drawY[1][0] + 1, (float) x + 1,
                                drawY[1][1], tmpPaint);
                    }

                }
                else
                {
                    tmpPaint.setColor(Color.WHITE);
                    canvas.drawText(
                            sb.toString(),
                            (float) x - (UICalculator.getTextWidth(sb.toString(), diagramFontSize) / 2.0F),
                            drawY[1][1] + diagramFontSize,
                            tmpPaint);
                    //Draw axis line
                    tmpPaint.setColor(Color.rgb(58, 58, 58));
                    tmpPaint.setStyle(Style.FILL);
                    canvas.drawRect((float) x, drawY[0][0] + 1, (float) x + 1,
                            drawY[0][1], tmpPaint);
                    canvas.drawRect((float) x, drawY[1][0] + 1, (float) x + 1,
                            drawY[1][1], tmpPaint);
                }
                // After each label, cnt moves to the minute offset of the next label.
                hr += 1;
                if(k==0)
                {
                    // A start minute above 0 means the first label sits at cnt before its full
                    // hour. The next label is the following full hour, 60 - startMin minutes
                    // later. For example, a first session starting at 08:45 puts label 9 at minute
                    // 15.
                    if(area[i][1]>0)
                    {
                        if(i==0)
                        {
                            cnt = 60 - area[i][1];
                        }
                        else
                        {
                            cnt += 60 - area[i][1];
                        }
                    }
                    else
                    {
                        if(k==(hrnum - 1))
                        {
                            // At the closing hour, only the end minute is added, and that total
                            // becomes the next session's start offset. With sessions 09:00 to
                            // 11:30 and 13:00 to 15:00, minute_tick[1] is 150, so label 13 is
                            // drawn right after 11:30 and label 15 lands at 270, the right edge.
                            cnt += area[i][3];
                            if(i!=(area.length-1))
                            {
                                minute_tick[i+1] = cnt;
                            }
                        }
                        else
                        {
                            cnt+=60;
                        }
                    }
                }
                else
                {
                    if(k==(hrnum - 1))
                    {
                        cnt += area[i][3];
                        if(i!=(area.length-1))
                        {
                            minute_tick[i+1] = cnt;
                        }
                    }
                    else
                    {
                        cnt+=60;
                    }
                }
            }
        }

        /* attach data to items */
        if (count > 0)
        {
            // Each item is matched against the sessions in order. The first session that contains
            // its time, with both ends inclusive, decides its x position and draws its segments.
            tickPoint = new int[count];//記錄每筆資料的點位
            for (int i = 0; i < count; i++) {
                //取時間
                int hr = (int) tick.get(i).item_Time_Hr;
                int min = (int) tick.get(i).item_Time_Min;
                //區間
                int intervalNum = area.length;
                //判斷時間是否在區間內
                for (int j = 0; j < intervalNum; j++)
                {
                    // Times are compared as minutes since midnight. For example, 10:15 is 615.
                    int timeHH = (hr * 60) + min;
                    //區間開始
                    int areaHH = (area[j][0] * 60) + area[j][1];
                    //區間結束
                    int areaMM = (area[j][2] * 60) + area[j][3];
                    if (areaHH <= timeHH) {
                        if (areaMM >= timeHH) {
                            //計算距離區間開始的分鐘數
                            int ts = (hr - area[j][0]) * 60 + (min - area[j][1]);

                            // a is the item's minute offset on the shared axis. For example, 13:05
                            // in a session starting at 13:00 with minute_tick 150 gives a = 155.
                            int a = minute_tick[j] + ts;
                            //計算出點位
                            tickPoint[i] = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * a
                                    / totalTickCount);//依照比例算出點位
                            tmpPaint.setAntiAlias(false);

                            y = 0;
                            int itemY = 0;
                            int diffHY = 0;
                            for (int k = 0; k < 4;) {
                                double leanHi = 0;
                                double slope = 0;
                                double range = 0;
                                // k 0 to 2 (value, buy, sell) use the upper panel and the
                                // maxHi/minLow range. k 3 (diff) uses the lower panel and the
                                // absolute diff range.
                                if (k < 3) {
                                    leanHi = maxHi;
                                    slope = (double) top;
                                    range = maxHi - minLow;
                                    itemY = drawY[0][0];
                                    y = drawY[0][1];
                                } else {
                                    leanHi = maxDiffHi;
                                    slope = (double) down;
                                    range = Math.abs(maxDiffHi - minDiffLow);
                                    itemY = drawY[1][0];
                                    y = drawY[1][1];
                                }
                                tmpPaint.setColor(lineColor[k]);

                                int value = 0;
                                int buy = 1;
                                int sell = 2;
                                int diff = 3;

                                if (k == value) {
                                    // maps a value into pixels, so maxHi lands on the panel top
                                    // and minLow on its bottom. For example, with maxHi 200,
                                    // minLow 100, top 280 and itemY 18, the value 150 maps to 18 +
                                    // 50 * 280 / 100 = 158.
                                    diffHY = (int) (itemY + (leanHi - tick.get(i).item_V) * slope / range);
                                } else if (k == buy) {
                                    diffHY = (int) (itemY + (leanHi - tick.get(i).item_Buy) * slope / range);
                                } else if (k == sell) {
                                    diffHY = (int) (itemY + (leanHi - tick.get(i).item_Sell) * slope / range);
                                } else if (k == diff) {
                                    diffHY = (int) (itemY + (leanHi - tick.get(i).item_diff) * slope / range);
                                }

                                // The last item has no successor, so it is drawn as a zero-length
                                // line at its own point.
                                if (i == (count - 1)) {
                                    canvas.drawLine(
                                            tickPoint[i],
                                            diffHY,
                                            tickPoint[i],
                                            diffHY,
                                            tmpPaint);
                                } else {
                                    // When the next item lies after this session's end, no
                                    // connector is drawn, which keeps a line from crossing the
                                    // break between sessions.
                                    if ((area[j][2] * 60 + area[j][3]) < ((int) tick.get(i + 1).item_Time_Hr * 60 + (int) tick
                                            .get(i + 1).item_Time_Min)) {

                                        canvas.drawLine(
                                                tickPoint[i],
                                                diffHY,
                                                tickPoint[i],
                                                diffHY,
                                                tmpPaint);

                                    } else {
                                        if (i == 0) {
                                            // When the first item comes after its session's start,
                                            // a lead-in line is drawn from the chart's left edge
                                            // at the panel's bottom y up to the first point.
                                            if (hr > area[j][0]
                                                    || min > area[j][1]) {
                                                canvas.drawLine(
                                                        drawX[0][0],
                                                        y,
                                                        tickPoint[i],
                                                        diffHY,
                                                        tmpPaint);
                                            }
                                        }
                                        // The next item's minute offset, measured from the same
                                        // session start as a. This holds because the check above
                                        // keeps the next item within this session's end.
                                        int mCont = minute_tick[j]
                                                + ((((int) tick
                                                .get(i + 1).item_Time_Hr - area[j][0]) * 60)
                                                + (int) tick
                                                .get(i + 1).item_Time_Min - area[j][1]);
                                        // Despite its name, nextX holds the next item's y
                                        // coordinate, computed with the same mapping as diffHY.
                                        int nextX = 0;
                                        if (k == value) {
                                            nextX = (int) (itemY + (leanHi - tick.get(i + 1).item_V) * slope / range);
                                        } else if (k == buy) {
                                            nextX = (int) (itemY + (leanHi - tick.get(i + 1).item_Buy) * slope / range);
                                        } else if (k == sell) {
                                            nextX = (int) (itemY + (leanHi - tick.get(i + 1).item_Sell) * slope / range);
                                        } else if (k == diff) {
                                            nextX = (int) (itemY + (leanHi - tick.get(i + 1).item_diff) * slope / range);
                                        }
                                        double b = mCont - a;     // 若兩個點位的差距大於一，以階梯線連接兩點
                                        // The next item's x, found with the same integer scaling
                                        // as tickPoint.
                                        double nextXT = drawX[0][0] + (drawX[1][1] - drawX[1][0])
                                                * mCont / totalTickCount;

                                        // Adjacent minutes are joined by a straight diagonal. When
                                        // b is 0 or negative, no connector is drawn for this item.
                                        if (b == 1) {

                                            canvas.drawLine(
                                                    tickPoint[i],
                                                    diffHY,
                                                    (float) (nextXT),
                                                    (float) nextX,
                                                    tmpPaint);

                                        } else if (b > 1) {
                                            canvas.drawLine(
                                                    tickPoint[i],
                                                    diffHY,
                                                    (float) (nextXT),
                                                    diffHY,
                                                    tmpPaint);
                                            canvas.drawLine(
                                                    (float) (nextXT),
                                                    diffHY,
                                                    (float) (nextXT),
                                                    (float) nextX,
                                                    tmpPaint);
                                        }
                                    }
                                }
                                k++;
                            }
                            // Stops searching sessions once the item has been placed, so an item
                            // on a shared boundary is drawn only once.
                            break;
                        }
                    }
                }
            }
            tmpPaint.setAntiAlias(true);
            /* 線跟 string 文字部分*/
            if(isShowPriceLine)
            {
                //畫線條
                tmpPaint.setColor(Color.WHITE);//線條顏色
                // The crosshair is a 1 px white column at the selected item's x, drawn through
                // both panels.
                canvas.drawRect(tickPoint[col], drawY[0][0] + 1,
                        tickPoint[col] + 1,
                        drawY[0][1], tmpPaint);

                canvas.drawRect(tickPoint[col], drawY[1][0],
                        tickPoint[col] + 1,
                        drawY[1][1], tmpPaint);
            }
            else
            {
                // With the crosshair hidden, the header always describes the latest item.
                col = tickPoint.length - 1;
            }

            // Width reserved for the time label. The literal is used only as a sample string for
            // measuring.
            int pt = (int) UICalculator.getTextWidth(messageProperties.getProperty("PRODUCT_RT_TIME") + "99:9999", diagramFontSize);
            // Splits the remaining width into three columns for buy, sell and deal. For example,
            // width 480 and pt 100 give gap 124, so the texts start at x 100, 224 and 348.
            int gap = (getWidth() - pt - 8) / 3;
            StringBuilder sb = new StringBuilder();

            String houre = Integer.toString((int) tick.get(col).item_Time_Hr);
            String Min = Integer.toString((int) tick.get(col).item_Time_Min);

            String timeText = "";
            sb.append(messageProperties.getProperty("PRODUCT_RT_TIME"));
            if (houre.length() == 1) {
                sb.append("0");
                sb.append(houre);
            } else {
                sb.append(houre);
            }
            sb.append(":");

            if (Min.length() == 1) {
                sb.append("0");
                sb.append(Min);
            } else {
                sb.append(Min);
            }
            timeText = sb.toString();

            double buyValue = 0,sellValue = 0,dealValue = 0,diffValue = 0;
            // The header divides values the same way the y labels do: average values are left as
            // they are, and the others are divided by 10000.0.
            if (dataType == TYPE_DATA_AVERAGE)
            {
                buyValue = tick.get(col).item_Buy;
                sellValue = tick.get(col).item_Sell;
                dealValue = tick.get(col).item_V;
                diffValue = tick.get(col).item_diff;
            }
            else
            {
                buyValue = tick.get(col).item_Buy / 10000.0;
                sellValue = tick.get(col).item_Sell / 10000.0;
                dealValue = tick.get(col).item_V / 10000.0;
                diffValue = tick.get(col).item_diff / 10000.0;
            }

            tmpPaint.setColor(Color.WHITE);//文字顏色
            // The upper header shows time, buy, sell and deal. The lower header repeats the time
            // followed by the diff value.
            canvas.drawText(timeText,
                    4, drawY[0][0] - 4, tmpPaint);
            tmpPaint.setColor(lineColor[1]);//文字顏色
            canvas.drawText(
                    messageProperties.getProperty("JB_BUY_TEXT") + String.format("%1.2f", buyValue),
                    pt, drawY[0][0] - 4,  tmpPaint);
            tmpPaint.setColor(lineColor[2]);//文字顏色
            canvas.drawText(
                    messageProperties.getProperty("JB_SELL_TEXT") + String.format("%1.2f", sellValue),
                    pt + gap, drawY[0][0] - 4,  tmpPaint);
            tmpPaint.setColor(lineColor[0]);//文字顏色
            canvas.drawText(
                    messageProperties.getProperty("JB_DEAL_TEXT") + String.format("%1.2f", dealValue),
                    pt + 2 * gap, drawY[0][0] - 4,  tmpPaint);

            tmpPaint.setColor(Color.WHITE);//文字顏色
            canvas.drawText(timeText,
                    drawX[1][0], drawY[1][0] - 4, tmpPaint);
            tmpPaint.setColor(lineColor[3]);//文字顏色
            canvas.drawText(messageProperties.getProperty("JB_DIFF_TEXT") +String.format("%1.2f", diffValue),
                    drawX[1][0] + pt, drawY[1][0] - 4, tmpPaint);
        }

        // Draws the frame. The upper panel gets its left and right edges here, its top and bottom
        // were drawn earlier, and the lower panel gets all four sides. Each edge sits 2 to 4 px
        // outside the plot area.
        tmpPaint.setColor(Color.WHITE);//線條顏色
        tmpPaint.setStyle(Style.FILL);
        canvas.drawRect(drawX[0][0] -3, drawY[0][0],
                drawX[0][0] -2,
                drawY[0][1] + 1, tmpPaint);

        canvas.drawRect(drawX[0][1] + 3, drawY[0][0],
                drawX[0][1] + 4,
                drawY[0][1] + 1, tmpPaint);

        canvas.drawRect(drawX[1][0] -3, drawY[1][0],
                drawX[1][1] + 4,
                drawY[1][0] + 1, tmpPaint);

        canvas.drawRect(drawX[1][1] + 3, drawY[1][0],
                drawX[1][1] + 4,
                drawY[1][1] + 1, tmpPaint);

        canvas.drawRect(drawX[1][0] -3, drawY[1][0],
                drawX[1][0] -2,
                drawY[1][1] + 1, tmpPaint);

        canvas.drawRect(drawX[1][0] -3, drawY[1][1],
                drawX[1][1] + 4,
                drawY[1][1] + 1, tmpPaint);

    }

    /**
     * Moves the selection one item left, stopping at index 0. It returns true in every case.
     * Unless the crosshair is shown, onDraw moves col back to the last item, so the change only
     * shows while the crosshair is on.
     */
    public boolean onKeyDPadLeft()
    {
        if (count > 0) {
            if ((col - 1) > -1) {
                touchLineArea = true;
                col = col - 1;
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Moves the selection one item right, stopping at count - 1. It returns true in every case.
     */
    public boolean onKeyDPadRight()
    {
        if (count > 0) {
            if ((col + 1) < count) {
                touchLineArea = true;
                col = col + 1;
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * Handles touch only after setData, because it reads diagramData.count. With no items it
     * returns false and consumes nothing. Move events are handled here, and all other events go to
     * the GestureDetector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (diagramData.count > 0)
        {
            // Uses getAction without masking, so only a plain single-pointer move comes here.
            if (MotionEvent.ACTION_MOVE == event.getAction())
            {
                int tempX = 0;
                int tempY = 0;
                mX = event.getX();
                if (!isShowPriceLine)
                {
                    // A drag of more than 5 scaled px from the down position turns the crosshair
                    // on. A smaller one leaves it off.
                    if (Math.abs(dX - event.getX()) <= UICalculator.getRatioWidth((Activity)mContext, 5))
                    {
                        isScroll = false;
                        isShowPriceLine = false;
                    }
                    else
                    {
                        isScroll = true;
                        isShowPriceLine = true;
                    }
                }

                if (isShowPriceLine)
                {
                    tempX = (int) event.getX();
                    tempY = (int) event.getY();
                    // The hit area runs across both panels, from the upper panel's top to the
                    // lower panel's bottom.
                    if (this.drawX[0][0] <= tempX && this.drawX[0][1] >= tempX)
                    {
                        if (this.drawY[0][0] <= tempY
                                && (this.drawY[1][1]) >= tempY)
                        {
                            // In landscape, picks the first item whose x is within 1 px of the
                            // finger.
                            if (true == landscapeMode) {

                                for (int i = 0; i < tickPoint.length; i++) {
                                    if (tickPoint[i] == tempX
                                            || tickPoint[i] == tempX + 1
                                            || tickPoint[i] == tempX - 1) {
                                        col = i;
                                        postInvalidate();
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // Outside landscape, the first touch in the chart only requests
                                // rotation and marks landscapeMode.
                                landscapeMode = true;
                                diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                        }
                    }
                }
                invalidate();
                return true;
            }
            else
                return mGesture.onTouchEvent(event);
        }
        else
        {
            return false;
        }
    }

    /**
     * Resets the selection to the first item. Only SCREEN_ORIENTATION_PORTRAIT counts as portrait,
     * and every other value sets landscapeMode. It returns true in every case.
     */
    public boolean screenOrientationChanged(int orientation)
    {
        touchLineArea = false;
        col = 0;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            landscapeMode = false;
        }
        else
        {
            landscapeMode = true;
        }
        return true;
    }

    /**
     * Parses the session list and totals its minutes. It neither refreshes the series nor redraws,
     * so dataChanged and an invalidate must follow.
     */
    public void setData(JBData diagramdata)
    {
        this.diagramData = diagramdata;
        // dataRange[0] holds the session count. Entries 1..n each hold at least eight digits.
        int rangeLen = Integer.parseInt(diagramdata.dataRange[0]);
        area = new int[rangeLen][4];
        totalTickCount = 0;
        for (int i = 0; i < rangeLen; i++) {
            // Reads each entry as HHMMHHMM: start hour, start minute, end hour, end minute.
            // Non-digits throw NumberFormatException, and entries shorter than eight characters
            // throw StringIndexOutOfBoundsException.
            area[i][0] = Integer.parseInt(diagramdata.dataRange[i + 1].substring(
                    0, 2));
            area[i][1] = Integer.parseInt(diagramdata.dataRange[i + 1].substring(
                    2, 4));
            area[i][2] = Integer.parseInt(diagramdata.dataRange[i + 1].substring(
                    4, 6));
            area[i][3] = Integer.parseInt(diagramdata.dataRange[i + 1].substring(
                    6, 8));

            // The session length in minutes. For example, 09001130 gives 2 * 60 + 30 - 0 = 150.
            int tickCp = (area[i][2] - area[i][0]) * 60 + area[i][3] - area[i][1];
            totalTickCount += tickCp;
        }
    }

    /**
     * Stores the flag that isIncreased returns.
     */
    public void setDataMode(boolean isDown)
    {
        isIncreased = isDown;
    }

    /**
     * Takes effect at the next dataChanged call.
     */
    public void setDataType(int type)
    {
        dataType = type;
    }

    /**
     * Handles down, long-press and tap gestures for the view. Move events never reach it, because
     * onTouchEvent handles them first.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Records the down x in both dX and mX, so a press with no move counts as still in
            // onLongPress.
            dX = (int) e.getX();
            mX = dX;
            // While the crosshair is shown, a down inside the chart selects an item within 1 px,
            // in the same way as the move handler.
            if(isShowPriceLine)
            {
                int a = (int) e.getX();
                int b = (int) e.getY();
                if (drawX[0][0] <= a && drawX[0][1] >= a) {
                    if (drawY[0][0] <= b && (drawY[1][1]) >= b) {
                        if (true == landscapeMode)
                        {
                            for (int i = 0; i < tickPoint.length; i++)
                            {
                                if(tickPoint[i] == a || tickPoint[i] == a + 1 || tickPoint[i] == a - 1)
                                {
                                    col = i;
                                    postInvalidate();
                                    break;
                                }
                            }
                        }
                        else
                        {
                            landscapeMode = true;
                            diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Toggles the crosshair on a still long press. When it ends up shown, it selects the item
         * under the finger.
         */
        @Override
        public void onLongPress(MotionEvent e)
        {
            int tempX = 0;
            int tempY = 0;

            super.onLongPress(e);
            // A press that drifted more than 5 scaled px keeps the current crosshair state.
            if (Math.abs(dX - mX) <= UICalculator.getRatioWidth((Activity)mContext, 5))
            {
                isShowPriceLine = !isShowPriceLine;
            }
            if (isShowPriceLine)
            {
                tempX = (int) e.getX();
                tempY = (int) e.getY();
                // count is the view's copy from dataChanged. With no items, the crosshair is
                // turned back off.
                if (count > 0)
                {
                    if (drawX[0][0] <= tempX && drawX[0][1] >= tempX)
                    {
                        if (drawY[0][0] <= tempY && drawY[1][1] >= tempY)
                        {
                            // Picks the item exactly at the finger, or else the one just before
                            // the first item to its right. A finger left of the first item or
                            // right of the last one leaves col unchanged.
                            for (int i = 0; i < tickPoint.length; i++) {
                                if (tickPoint[i] == tempX) {
                                    col = i;
                                    postInvalidate();
                                    break;
                                } else {
                                    if (tickPoint[i] > tempX) {
                                        if ((i - 1) > -1) {
                                            col = (i - 1);
                                            postInvalidate();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    isShowPriceLine = false;
                }
            }//Long press
            invalidate();
        }

        /**
         * Consumes single taps without doing anything else.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return true;
        }

    }

}
