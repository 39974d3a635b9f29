/*
 * Draws an intraday price-and-volume chart on a custom Android view. An upper frame plots minute
 * ticks as a yellow line against yesterday's close, and a lower frame shows orange volume bars
 * under an hour time axis. setData must run first: it stores the item and tick data, picks the
 * price format and computes totalTickCount, the minute span the x axis maps onto. Each onDraw
 * recomputes the layout in calculateDiagramValues, draws the hour axis with drawH0Time or
 * drawHXTime, and maps each tick to an x in tickPoint. The touch and key handlers search tickPoint
 * to move the selected column col, and updateData merges newer ticks into the stored data and asks
 * for a redraw.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.appwidget.WidgetHelper;
import com.drateto.function.util.MathUtility;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TNCData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;
import com.drateto.widget.FuturesNumberView;

import java.util.Properties;

public class ClassicalDiagramV4 extends View {
    /**
     * Colour of the hour grid lines and the dashed level lines in both frames.
     */
    private static final int GRID_COLOR = 0xFF3A3A3A;

    private Paint paint;

    /**
     * Index into X_Values for the label halfway between the upper bound and yesterday's close;
     * DOWN_MIDDLE_PRICE is the matching slot below the close.
     */
    private static int UP_MIDDLE_PRICE = 4; // 2/4 Price
    private static int DOWN_MIDDLE_PRICE = 5; // 2/4 Price

    /**
     * Tick rows are read as column 0 hour, 1 minute, 2 the ordering key used by updateData and
     * getNextIDX, 6 price and 7 volume. Range rows hold start hour, start minute, end hour and end
     * minute of each session.
     */
    private TNCData src;
    private STKItem stk;
    /**
     * Index of the tick under the crosshair; setData and the key handlers keep it within
     * 0..count-1.
     */
    private int col;
    /**
     * Pixel height of the price frame, 70 percent of the usable height, reduced by one font height
     * when the chart hugs its reference line; it is the pixel span in the price-to-y formula.
     */
    private int top;
    /**
     * Pixel height of the volume frame, 30 percent of the usable height, and the height of a full
     * bar in getVolumeY.
     */
    private int down;
    /**
     * One of the LINE_* constants, chosen in calculateDiagramValues; it decides where the close
     * line and the price datum sit.
     */
    private int limitLineMode;
    private int diagramFontSize;

    private boolean touchLineArea;   //   true : 觸發
    private boolean landscapeMode;   //  true : 横式
    private IDiagramV1EventListener diagramV1EventListener;

    /**
     * Indices into X_Values for the axis labels; calculateDiagramValues fills all six slots.
     */
    private static int UP_PRICE = 0;
    private static int DOWN_PRICE = 1;
    private static int Y_CLOSE = 2;
    private static int VOLUMN = 3;


    //資料筆數
    private int count;

    /**
     * Minutes, plus any break gaps, that the x axis spans, computed in setData; every hour and
     * tick x is left + width * minutes / totalTickCount.
     */
    private int totalTickCount;      //  總共的資料筆數

    /**
     * Screen x of each tick, rebuilt on every onDraw; touch handling searches it to pick col.
     */
    private int[] tickPoint;

    private String[] X_Values = new String[6];
    private String idCode;
    private String cBuy;
    private String priceFormat;

    /**
     * Width of the widest left-side label; price labels are right-aligned to this x, and the
     * frames start 10 px to its right.
     */
    private float maxXWidth = 0;


    /**
     * Layout modes: LINE_UP_MORE when all prices are at or above yesterday's close, LINE_DOWN_MORE
     * when all are at or below it, LINE_PULL when they straddle it, and LINE_NO_DATA when there
     * are no ticks.
     */
    private static int LINE_UP_MORE = 1;
    private static int LINE_DOWN_MORE = 2;
    private static int LINE_PULL = 0;
    private static int LINE_NO_DATA = 3;


    /**
     * In each row, index 0 is the start and index 1 the end; both frames share the same x range.
     */
    private int[][] drawX = new int[2][2]; // [0] : 外框的 x軸範圍 , [1] : 內框的 x軸範圍
    private int[][] drawY = new int[2][2]; // [0] : 外框的 y 軸範圍 , [1] : 內框的 y軸範圍

     
    /**
     * middlePrice is yesterday's close, def the price span mapped onto top pixels, and datumValues
     * the price that sits at pixel row datumY; middleY is the pixel row of the close line.
     */
    private double middlePrice, def, datumValues;
    private int datumY, middleY;
    /**
     * x positions of the three info texts (time, price, volume) drawn above the volume frame: the
     * left edge, one third across and two thirds across.
     */
    private float[] searchLineX = new float[4];

    

    /**
     * When true, prices stay raw strings and are drawn through FuturesNumberView instead of being
     * formatted with priceFormat.
     */
    private boolean isShowFractionStyle;


    //-----------------------------------------------------------------------------構造函數
    public ClassicalDiagramV4(Context context, IDiagramV1EventListener diagramV1EventListener) {
        // onDraw dereferences stk and src, so setData must run before the view is first drawn.
        super(context);
        this.diagramV1EventListener = diagramV1EventListener;
        // The Paint is created once here and reused by every draw.
        initialPaint();
    }

    //-----------------------------------------------------------------------------計算值
    private void calculateDiagramValues(int width, int height) {
        // Yesterday's close, or 0 when the item has none.
        middlePrice = (stk.yClose != null) ? Double.parseDouble(stk.yClose) : 0;
        double maxPrice = 0;
        double minPrice = 0;
        if (count > 0) {
            X_Values[Y_CLOSE] = getFormatedValue(stk.yClose,isShowFractionStyle);
            limitLineMode = LINE_PULL;
            // Case 1, the day's high is at or below the close. The close becomes the datum at the
            // top, the scale runs from the close plus one interval down to the low minus one
            // interval, and def = close - padded low.
            if (src.maxPrice <= middlePrice) {
                limitLineMode = LINE_DOWN_MORE;

                datumValues = middlePrice;
                maxPrice = MathUtility.add(FinanceFormat.getTopButtomInterval(middlePrice), middlePrice);
                minPrice = MathUtility.sub(src.minPrice, FinanceFormat.getTopButtomInterval(middlePrice));
                X_Values[UP_PRICE] = getFormatedValue(String.valueOf(maxPrice),isShowFractionStyle);
                X_Values[DOWN_PRICE] = getFormatedValue(String.valueOf(minPrice),isShowFractionStyle);
                def = MathUtility.sub(middlePrice, minPrice);
            } else if (src.minPrice >= middlePrice) {
                // Case 2, the low is at or above the close. The datum is the padded high at the
                // frame top, the close line sits near the bottom, and def = padded high - close.
                limitLineMode = LINE_UP_MORE;

                maxPrice = MathUtility.add(FinanceFormat.getTopButtomInterval(middlePrice), src.maxPrice);
                datumValues = maxPrice;
                X_Values[UP_PRICE] = getFormatedValue(String.valueOf(maxPrice),isShowFractionStyle);
                X_Values[DOWN_PRICE] = getFormatedValue(String.valueOf(middlePrice - FinanceFormat.getTopButtomInterval(middlePrice)),isShowFractionStyle);
                def = MathUtility.sub(maxPrice, middlePrice);

            } else {
                // Prices straddle the close, so both ends are padded by the interval; def is the
                // padded high minus the padded low.
                maxPrice = MathUtility.add(FinanceFormat.getTopButtomInterval(middlePrice), src.maxPrice);
                minPrice = MathUtility.sub(src.minPrice, FinanceFormat.getTopButtomInterval(middlePrice));

                datumValues = maxPrice;
                X_Values[UP_PRICE] = getFormatedValue(String.valueOf(maxPrice),isShowFractionStyle);
                X_Values[DOWN_PRICE] = getFormatedValue(String.valueOf(minPrice),isShowFractionStyle);
                def = MathUtility.sub(maxPrice, minPrice);
            }

            // The largest tick volume is the label at the top of the volume frame.
            X_Values[VOLUMN] = FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(src.maxVolume));
        } else {

            // With no ticks, the item's limit prices and close become the labels; "0" marks a
            // missing value and suppresses the bound labels in onDraw.
            if ((stk.upPrice != null) && (!stk.upPrice.equals("0"))) {
                X_Values[UP_PRICE] = getFormatedValue(stk.upPrice,isShowFractionStyle);
            } else {
                X_Values[UP_PRICE] = "0";
            }

            if ((stk.downPrice != null) && (!stk.downPrice.equals("0"))) {
                X_Values[DOWN_PRICE] = getFormatedValue(stk.downPrice,isShowFractionStyle);
            } else {
                X_Values[DOWN_PRICE] = "0";
            }

            X_Values[VOLUMN] = "0";


            if ((stk.yClose != null) && (!stk.yClose.equals("0"))) {
                X_Values[Y_CLOSE] = getFormatedValue(stk.yClose,isShowFractionStyle);
            } else {
                X_Values[Y_CLOSE] = "0";
            }

            limitLineMode = LINE_NO_DATA;
            maxPrice = 0;

        }

        // The labels are parsed back to numbers so the midpoints derive from the displayed values;
        // in fraction style these are the raw strings.
        float upPrice = Float.parseFloat(X_Values[UP_PRICE]);
        float downPrice = Float.parseFloat(X_Values[DOWN_PRICE]);

        //up
        double middleUp = MathUtility.sub(upPrice, MathUtility.div(MathUtility.sub(upPrice, middlePrice), 2.0));
        //down
        double middleDown = MathUtility.sub(middlePrice, MathUtility.div(MathUtility.sub(middlePrice, downPrice), 2.0));

        // Each midpoint is bound - (bound - close) / 2, the average of the two; for example, an
        // upper bound of 110 and a close of 100 give 105.
        X_Values[UP_MIDDLE_PRICE] = getFormatedValue(String.valueOf(middleUp),isShowFractionStyle);
        X_Values[DOWN_MIDDLE_PRICE] = getFormatedValue(String.valueOf(middleDown),isShowFractionStyle);
        if(isShowFractionStyle){
            
            //---------------------------[排序] 用來協助計算最終畫線區域----------------------------------------------
            int draw[] = new int[5];
            // Fraction-style labels are measured with FuturesNumberView's layout; after
            // mergingSort, the value in draw[4] is compared with the volume label width.
            draw[0] = FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_PRICE], stk.cBuy),diagramFontSize);
            draw[1] = FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_PRICE], stk.cBuy),diagramFontSize);
            draw[2] = FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_MIDDLE_PRICE], stk.cBuy),diagramFontSize);
            draw[3] = FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_MIDDLE_PRICE], stk.cBuy),diagramFontSize);
            draw[4] = FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[Y_CLOSE], stk.cBuy),diagramFontSize);
            MathUtility.mergingSort(draw);
            

            maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[VOLUMN],(float)diagramFontSize),draw[4]);
        } else {
            // For plain labels, the width is the widest of the volume, close and two bound labels;
            // the midpoint labels are not measured.
            maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[VOLUMN],diagramFontSize), Math.max(UICalculator.getTextWidth(X_Values[Y_CLOSE],diagramFontSize), Math.max(UICalculator.getTextWidth(X_Values[UP_PRICE],diagramFontSize),UICalculator.getTextWidth(X_Values[DOWN_PRICE],diagramFontSize))));
        }
       
        // The usable height is split 70/30 between the price and volume frames; for example, a
        // height of 200 gives top 140 and down 60.
        top = height*70/100;
        down = height * 30 / 100;

        // The price frame starts 10 px right of the label column and ends 28 px before the view's
        // right edge; for example, width 400 puts the right edge at 372.
        drawX[0][0] = (int) maxXWidth + 10;
        drawX[0][1] = drawX[0][0] + (width - drawX[0][0] - 28);
        drawY[0][0] = 0;
        drawY[0][1] = top;

        drawX[1][0] = drawX[0][0];
        drawX[1][1] = drawX[0][1];
        // The volume frame begins one font height plus 4 px below the price frame, leaving a row
        // for the info texts.
        drawY[1][0] = (drawY[0][1] + diagramFontSize + 4);
        drawY[1][1] = (drawY[1][0] + down);

        // searchLineX[0] first holds a third of the frame width and then becomes the left edge;
        // for example, a frame of 50..350 gives 50, 150 and 250.
        searchLineX[0] = (drawX[0][1] - drawX[0][0]) / 3;
        searchLineX[1] = searchLineX[0] + drawX[0][0];
        searchLineX[2] = drawX[0][0] + searchLineX[0] * 2;
        searchLineX[0] = drawX[0][0];
        
        //---------------------------[参考线]----------------------------------------------
        if (limitLineMode == LINE_DOWN_MORE) {
            // The close sits on the datum one font height below the top. top shrinks by that
            // amount, so the padded low still maps to the frame bottom: font + (datum - low) *
            // (top - font) / def = top.
            datumY = middleY = drawY[0][0] + diagramFontSize;
            top -= diagramFontSize;
        } else if (limitLineMode == LINE_UP_MORE) {
            // The padded high is the datum at the frame top. With top reduced, the close maps to
            // frame bottom minus one font height, which matches middleY.
            datumY = (drawY[0][0]);
            middleY = drawY[0][1] - diagramFontSize;
            top -= diagramFontSize;
        } else if (limitLineMode == LINE_NO_DATA) {
            // With no ticks, the close line sits halfway down the price frame, and datumY keeps
            // its previous value.
            middleY = (drawY[0][0] + (top / 2));
        } else {
            datumY = drawY[0][0];
            // The close line is placed proportionally; for example, a padded high of 105, a close
            // of 100, top 140 and def 10 give middleY 70.
            middleY = (int) (datumY + (maxPrice - middlePrice) * top / def);
        }
        
    }

    /**
     * Draws hour labels and grid lines for the session-by-session axis (showlinePixel not -1). It
     * returns intervals, the tick offset at which each session starts, which onDraw adds to a
     * tick's minutes within its session. On an empty range it shows an alert and returns null.
     */
    private int[] drawH0Time(Paint paint, Canvas canvas) {
        int[] intervals = null;
        int rangeLength = 0;
        if(null!=src && null!=src.range)
            rangeLength = src.range.length;
        if (rangeLength > 0) {
            intervals = new int[rangeLength];
            
            int rangeCount = src.range.length;
            int endHour, tmpHours;

            int sumTickCount = 0;
            int oldx = 0;
            int hour;
            for (int r=0; r<rangeCount; r++) {
                /* 每時間段的迴圈 */
                hour = src.range[r][0];
                endHour = src.range[r][2];
                // Counts the hours the session touches, end hour inclusive, wrapping past
                // midnight; for example, 21 to 5 gives 24 - 21 + 5 + 1 = 9.
                tmpHours = (endHour < hour) ? 24-hour+endHour+1 : endHour-hour+1;
                
                for (int h=0; h<tmpHours; h++) {
                    /* 每小時的迴圈 */
                    String tmpName = (hour >= 24) ? Integer.toString(hour - 24) : Integer.toString(hour);
                    
                    // Returns before dividing when totalTickCount has not been set.
                    if (totalTickCount <= 0) {
                        return intervals;
                    }
                    // x of this hour mark; for example, left 50, width 300 and 150 of 300 minutes
                    // give 200.
                    int x = drawX[1][0] + ((drawX[1][1] - drawX[1][0]) * sumTickCount / totalTickCount);
                    
                    /* 背景 */
                    if (r == rangeCount-1 || h != tmpHours-1 || src.range[r][3] != 0) {
                        // A label is drawn only if it clears the previous label's x by its own
                        // width, so crowded hours lose labels but keep their grid lines.
                        if (x - oldx > UICalculator.getTextWidth(tmpName, diagramFontSize)) {
                            paint.setColor(Color.WHITE);
                            canvas.drawText(tmpName, (float) x - UICalculator.getTextWidth(tmpName, diagramFontSize) / 2f, (float) drawY[1][1] + diagramFontSize, paint);
                            oldx = x;
                        }
                        paint.setColor(GRID_COLOR);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(x, drawY[0][0] + 1, x + 1, drawY[0][1], paint);//開高低大框的灰色背景
                        canvas.drawRect(x, drawY[1][0] + 1, x + 1, drawY[1][1], paint);
                    }

                    hour += 1;
                    // The first hour adds the minutes from the start minute, the last hour adds
                    // the end minute plus the break gap, and every other hour adds 60. Because of
                    // the else-if, the first-hour rule wins for a session that touches one hour.
                    int startMinute = src.range[r][1];
                    if (h == 0 && startMinute > 0) {
                        if (r == 0) {
                            sumTickCount += 60 - startMinute;
                        } else {
                            sumTickCount += 60 - startMinute;
                        }
                    } else if (h == (tmpHours - (1))) {
                        if (r != rangeCount-1) {
                            if (src.showlinePixel > 0) {
                                sumTickCount += src.showlinePixel;
                            }
                        }
                        sumTickCount += src.range[r][3];
                        if (r != rangeCount-1) {
                            // Records where the next session starts, while intervals[0] stays 0.
                            // For sessions 9:00-11:30 and 13:00-15:00 with a gap of 10, the first
                            // session adds 60, 60, then 10 + 30, so intervals[1] = 160.
                            intervals[r+1] = sumTickCount;
                        }
                    } else {
                        sumTickCount += 60;
                    }
                }
                
            }
        } else {
            // Exceptions from the alert are printed, and the method still returns null.
            try {
                WidgetHelper.showAlertDialog(
                        getContext(),
                        "伺服器資料異常，TNCData.range沒有資料。");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return intervals;
    }

    /**
     * Draws hour labels and grid lines on a continuous axis (showlinePixel == -1). The axis runs
     * from the first session's start hour through the last session's end hour, breaks included,
     * and every hour is worth 60 minutes except a partial first hour.
     */
    private void drawHXTime(Paint paint, Canvas canvas) {
        int[][] range = src.range;
        int rangeLength = src.rangeCount;
        int endHour, startHour, tmpHours;
        endHour = range[rangeLength-1][2];
        startHour = range[0][0];
        // This is an exclusive end hour. When the last session ends before the first starts, 25 =
        // 24 + 1 is added; for example, 8 to 2 runs hours 8..26.
        tmpHours = (endHour < startHour) ? range[rangeLength-1][2]+25 : range[rangeLength-1][2]+1;

        int sumTickCount = 0;
        int oldx = 0;
        int hour = startHour;
        while (hour < tmpHours) {
            
            // This divides by the totalTickCount computed in setData.
            int x = drawX[1][0] + ((drawX[1][1] - drawX[1][0]) * sumTickCount / totalTickCount);
            String tmpName = (hour >= 24) ? Integer.toString(hour - 24) : Integer.toString(hour);

            if (x - oldx > UICalculator.getTextWidth(tmpName, diagramFontSize)) {
                paint.setColor(Color.WHITE);
                canvas.drawText(tmpName, (float) x - UICalculator.getTextWidth(tmpName, diagramFontSize) / 2f, (float) drawY[1][1] + diagramFontSize, paint);
                oldx = x;
            }
            /* 背景 */
            paint.setColor(GRID_COLOR);
            paint.setStyle(Paint.Style.FILL);
            
            canvas.drawRect(x, drawY[0][0] + 1, x + 1, drawY[0][1], paint);//開高低大框的灰色背景
            canvas.drawRect(x, drawY[1][0] + 1, x + 1, drawY[1][1], paint);

            // Only the first hour is shortened by the start minute; a partial last hour is not
            // trimmed here.
            if (hour == src.range[0][0] && src.range[0][1] > 0) {
                sumTickCount += 60 - src.range[0][1];
            } else {
                sumTickCount += 60;
            }
            hour += 1;
        }

    }

    /**
     * In plain style, the string is formatted through priceFormat, so "100.5" with "%1.2f" gives
     * "100.50"; fraction style returns it unchanged. Plain style needs priceFormat from setData
     * and a parseable number.
     */
    private String getFormatedValue(String sValue,boolean isShowFractionStyle) {
        if(isShowFractionStyle){
            return sValue;
        }
        return String.format(priceFormat, Double.parseDouble(sValue));
    }

    /**
     * Scales a volume to a bar height in pixels as volume * height / maxVolume; for example, 500
     * of 2000 in 60 px gives 15. The long cast drops any fraction, a zero maximum gives 0, and a
     * negative result is flipped.
     */
    private int getVolumeY(double VolumeY, long maxVolume, int drawTempY) {
        if (maxVolume == 0) return 0;
        int volume = (int) (((long) VolumeY) * drawTempY /maxVolume); //成交量
        if (volume < 0) {
            volume *= -1;
        }
        return volume;
    }
//-----------------------------------------------------------------------------私用-初始化

    private void initialPaint() {
        paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
    }

    /**
     * A midpoint label appears only when its line is more than one font height from the bound
     * label and that bound label is not "0".
     */
    private boolean isDrawMiddlePrice(float valueFromY, String upPrice){
        return valueFromY > (float) diagramFontSize
                && !upPrice.equals("0");
    }

    //-----------------------------------------------------------------------------公開-取得物件
    public TNCData getData() {
        return src;
    }

    /**
     * Returns column 2 of the newest tick, the same key updateData compares to find new ticks, or
     * 0 when there are no ticks.
     */
    public int getNextIDX() {
        if (count > 0) {
            return (int) src.tick[count - 1][2];
        } else {
            return 0;
        }

    }

    public int getTotalTickCount() {
        return totalTickCount;
    }

    //-----------------------------------------------------------------------------繪圖物件
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
        Properties texts = CommonUtility.getMessageProperties();

        Paint paint = this.paint;
        
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        
        // The font size is recomputed on every draw from a base of 14 scaled by UICalculator; the
        // cast requires the view's context to be an Activity.
        this.diagramFontSize = (int) UICalculator.getRatioWidth((Activity)getContext(), 14);
        // Two font rows plus 4 px are kept out of the layout height, for the info texts and the
        // hour labels.
        calculateDiagramValues(getWidth(), getHeight()-2*diagramFontSize-4 );
        /* [UP_PRICE] */
        int drawTempY = drawY[0][0] + diagramFontSize;
        // Baseline of the upper bound label; in fraction style it comes from the measured height
        // of the formatted price.
        int drawTempUpPriceX = drawTempY;
        
        if(isShowFractionStyle){
        	drawTempUpPriceX = drawY[0][0] + FuturesNumberView.measureLayoutHeight(FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_PRICE], stk.cBuy), diagramFontSize);
        }
         
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.WHITE);
        paint.setTextSize(diagramFontSize);
        paint.setStyle(Paint.Style.FILL);
        // Bound labels are drawn only for positive values, red for the upper bound and green for
        // the lower.
        if (Float.parseFloat(X_Values[UP_PRICE]) > 0) {

            paint.setColor(Color.RED);
            if(isShowFractionStyle){
            	String originalText = FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_PRICE], stk.cBuy,-1,null);
                float left = maxXWidth - FuturesNumberView.measureLayoutWidth(originalText,diagramFontSize);
                FuturesNumberView.drawSpecialNumber(canvas, paint, left, drawTempUpPriceX, originalText);
            } else {
                canvas.drawText(X_Values[UP_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_PRICE],diagramFontSize), drawTempUpPriceX - 1, paint);
            }
        }

        paint.setColor(Color.WHITE);
        // Top border of the price frame, extending a few pixels past both sides.
        canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][1] + 4, drawY[0][0] + 1, paint);

        /* [DOWN_PRICE] */
        drawTempY = drawY[0][1];

        paint.setColor(Color.WHITE);
        paint.setTextSize(diagramFontSize);
        paint.setStyle(Paint.Style.FILL);
        if (Float.parseFloat(X_Values[DOWN_PRICE]) > 0) {
            paint.setColor(Color.GREEN);
            if(isShowFractionStyle){
            	String originalText = FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_PRICE], stk.cBuy,-1,null);
                float left = maxXWidth - FuturesNumberView.measureLayoutWidth(originalText,diagramFontSize);
                FuturesNumberView.drawSpecialNumber(canvas, paint, left, drawTempY, originalText);
            } else {
                canvas.drawText(X_Values[DOWN_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_PRICE],diagramFontSize), drawTempY, paint);
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(drawX[0][0] - 3, drawY[0][1], drawX[0][1] + 4, drawY[0][1]+1, paint);

        //-----------------------------------------------------------------------------繪製;參考線
        /* [Y_CLOSE] */
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // 避免昨收價文字與上下限價文字重疊
        int defDrawTempY = middleY + diagramFontSize/2;
        // The close label moves in fifth-of-font steps until it is more than one font height below
        // the upper label, then more than one above the lower baseline. The second loop runs last,
        // so its rule holds when both cannot.
        while((defDrawTempY - drawTempUpPriceX) <= diagramFontSize){
        	defDrawTempY+=diagramFontSize/5;
        }
        while((drawTempY - defDrawTempY) <= diagramFontSize){
        	defDrawTempY-=diagramFontSize/5;
        }
        if(isShowFractionStyle){
        	String originalText = FinanceFormat.formatOSFPrice(getContext(), X_Values[Y_CLOSE], stk.cBuy);
            float left = maxXWidth - FuturesNumberView.measureLayoutWidth(originalText,diagramFontSize);
            FuturesNumberView.drawSpecialNumber(canvas, paint, left, defDrawTempY, originalText);
        } else {
            canvas.drawText(X_Values[Y_CLOSE], maxXWidth - UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize), defDrawTempY, paint);
        }
        // The close line runs across the price frame at middleY.
        canvas.drawRect(drawX[0][0] - 3, middleY, drawX[0][1] + 4, middleY+1, paint);

        // Three dashed lines split the band above the close into four, and the middle one (j == 2)
        // gets the upper midpoint label; for example, middleY 140 gives lines at 35, 70 and 105,
        // with the label at 70.
        int limitPoint = 2, sideGaps = (middleY - drawY[0][0]) / (limitPoint + 2);
        paint.setColor(GRID_COLOR);
        paint.setStyle(Paint.Style.FILL);
        for (int j = 1; j < (limitPoint + 2); j++) {
            drawTempY = drawY[0][0] + (sideGaps * j);
                FinanceView.drawDashLine(canvas, GRID_COLOR, drawX[0][0], drawTempY, drawX[0][1], drawTempY + 1);
            if ( j == 2 && isDrawMiddlePrice(drawTempY-drawTempUpPriceX,X_Values[UP_PRICE])){
                paint.setColor(Color.RED);
                if(isShowFractionStyle){
                	String originalText = FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_MIDDLE_PRICE], stk.cBuy,-1,null);
                    float left = maxXWidth - FuturesNumberView.measureLayoutWidth(originalText,diagramFontSize);
                    FuturesNumberView.drawSpecialNumber(canvas, paint, left, drawTempY+(FuturesNumberView.measureLayoutHeight(originalText,diagramFontSize)/2), originalText);
                } else {
                    canvas.drawText(X_Values[UP_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_MIDDLE_PRICE],diagramFontSize), drawTempY+(diagramFontSize/2), paint);
                }
            }
        }

        // The same four-way split below the close carries the lower midpoint label.
        sideGaps = (drawY[0][1] - middleY) / (limitPoint + 2);
        paint.setColor(GRID_COLOR);
        paint.setStyle(Paint.Style.FILL);
        for (int j = 1; j < (limitPoint + 2); j++) {
            drawTempY = middleY + (sideGaps * j);
            FinanceView.drawDashLine(canvas, GRID_COLOR, drawX[0][0], drawTempY, drawX[0][1], drawTempY + 1);
            if ( j == 2 && isDrawMiddlePrice((float) (drawY[0][1]-drawTempY),X_Values[DOWN_PRICE])){
                paint.setColor(Color.WHITE);
                // The lower midpoint label is drawn only when it is not negative.
                if( Float.parseFloat(X_Values[DOWN_MIDDLE_PRICE]) >= 0) {
                    paint.setColor(Color.GREEN);
                    if(isShowFractionStyle){
                    	String originalText = FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_MIDDLE_PRICE], stk.cBuy,-1,null);
                        float left = maxXWidth - FuturesNumberView.measureLayoutWidth(originalText,diagramFontSize);
                        FuturesNumberView.drawSpecialNumber(canvas, paint, left, drawTempY+(FuturesNumberView.measureLayoutHeight(originalText,diagramFontSize)/2), originalText);
                    } else {
                        canvas.drawText(X_Values[DOWN_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_MIDDLE_PRICE],diagramFontSize), drawTempY+(diagramFontSize/2), paint);
                    }
                }
                }
            }

        //-----------------------------------------------------------------------------繪製;底量刻度
        limitPoint = 2;
        // Two dashed lines split the volume frame into thirds.
        sideGaps = (drawY[1][1] - drawY[1][0]) / (limitPoint + 1);
        for (int j = 1; j < (limitPoint + 1); j++) {
            drawTempY = drawY[1][0] + (sideGaps * j);
            FinanceView.drawDashLine(canvas, GRID_COLOR, drawX[1][0], drawTempY, drawX[0][1], drawTempY + 1);
        }

        // Peak volume label, drawn near the top of the volume frame.
        if (true == src.isDrawVolme) {
        	paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(X_Values[VOLUMN], maxXWidth - UICalculator.getTextWidth(X_Values[VOLUMN],diagramFontSize), drawY[1][0] + diagramFontSize/2, paint);
        }

        //-----------------------------------------------------------------------------繪製;下盤圖

        int sumTickCount = 0;
        int[] intervals = null;
        // showlinePixel -1 picks the continuous axis, which yields no intervals, so tick offsets
        // below count from the start of the tick's own session.
        if(src.showlinePixel==-1){
        	drawHXTime(paint, canvas);
        }else{
        	intervals = drawH0Time(paint, canvas);
        }
        
        if (count > 0) {
        	// tickPoint is reallocated on every draw; a tick that matches no session keeps x 0.
        	this.tickPoint = new int[count];
            for (int i = 0; i < count; i++) {
        		int h = (int) src.tick[i][0];
        		int m = (int) src.tick[i][1];
            	for (int r=0; r<src.rangeCount; r++) {

            		int nowIDX = h*60+m;
            		
            		int startTime = src.range[r][0]*60+src.range[r][1];
            		int endTime = src.range[r][2]*60+src.range[r][3];
            		// A session ending before it starts crosses midnight, so its end moves 24
            		// hours later; ticks after midnight match only when their hour is counted past
            		// 24.
            		if(startTime > nowIDX || endTime < nowIDX){
            			// 跨日的時間段
            			if(src.range[r][0]<=src.range[r][2]) continue;
            			endTime = (src.range[r][2]+24)*60+src.range[r][3];
            			if(startTime> nowIDX || endTime < nowIDX) continue;
            		}
            		
            		// Offset = session start offset + minutes since the session start; for
            		// example, intervals[1] 160 and a tick at 13:20 in a 13:00 session give 180.
            		if (intervals != null) {
            			if(src.range[r][1]<=0)
            				sumTickCount = intervals[r]+(h-src.range[r][0])*60+m;
            			else
            				sumTickCount = intervals[r]+(h-src.range[r][0])*60+(m-src.range[r][1]);

            		}else{
            			if(src.range[r][1]<=0)
            				sumTickCount = (h-src.range[r][0])*60+m;
            			else
            				sumTickCount = (h-src.range[r][0])*60+(m-src.range[r][1]);
            		}
            		

                    // Tick x uses the same formula as the hour grid, so ticks line up with the
                    // hour lines.
                    this.tickPoint[i] = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * sumTickCount / totalTickCount);

                    // The 1 px bars and lines are drawn without anti-aliasing; it is switched back
                    // on after the loop.
                    paint.setAntiAlias(false);

                        if (true == src.isDrawVolme) {
                        	
                            paint.setColor(0xFFFF8000);
                            // The volume bar grows upward from the bottom of the volume frame.
                            canvas.drawRect(this.tickPoint[i], drawY[1][1] - getVolumeY(src.tick[i][7],src.maxVolume,down), this.tickPoint[i] + 1, drawY[1][1], paint);
                        }

                    // Price to y; for example, datum 105, price 100, top 140 and def 10 give
                    // datumY + 70.
                    int tempY = (int) (datumY + (datumValues - src.tick[i][6]) * top / def);

                        paint.setColor(Color.YELLOW);

                        // A lone tick after the session start gets a lead-in along the close line
                        // from the frame's left edge, then a vertical line to its price.
                        if ((i == 0) && (count == 1)) {
                            if( h > src.range[r][0]
                            		|| m > src.range[r][1]
                                    ){
                                canvas.drawLine(drawX[0][0], middleY, this.tickPoint[i], middleY, paint);
                                canvas.drawLine(this.tickPoint[i], tempY, this.tickPoint[i], middleY, paint);
                            }
                        } else if (i == (count - 1)) {
                            // The newest tick is drawn as a zero-length line, since there is no
                            // next tick to join.
                            canvas.drawLine(this.tickPoint[i], tempY, this.tickPoint[i], tempY, paint);
                        } else {
                        	// When the next tick lies past the end of this non-crossing session,
                        	// only a point is drawn, so the line does not join across the break.
                        	if (src.range[r][0]<src.range[r][2]
                            		&& src.range[r][2]*60+src.range[r][3] <
                            		src.tick[i+1][0]*60+src.tick[i+1][1]){
                            	canvas.drawLine(this.tickPoint[i], tempY, this.tickPoint[i], tempY, paint);
                            } else{
	                        	// The first tick after the session start gets the same lead-in
	                        	// from the close line.
	                        	if (i==0 && (h > src.range[r][0]
	                                    || m > src.range[r][1])) {
	                                canvas.drawLine(drawX[0][0], middleY, this.tickPoint[i], middleY, paint);
	                                canvas.drawLine(this.tickPoint[i], tempY, this.tickPoint[i], middleY, paint);
	                            }
	                            int t;
	                            // t is the next tick's offset, computed like sumTickCount but
	                            // using this tick's session.
	                            if (intervals != null) {
	                            	if(src.range[r][1]<=0)
	                            		t=(int) (intervals[r]+(src.tick[i+1][0]-src.range[r][0])*60+src.tick[i+1][1]);
	                            	else t= (int) (intervals[r]+(src.tick[i+1][0]-src.range[r][0])*60+(src.tick[i+1][1]-src.range[r][1]));
	                            }else{
	                            	if(src.range[r][1]<=0)
	                            		t= (int) ((src.tick[i+1][0]-src.range[r][0])*60+src.tick[i+1][1]);
	                            	else t= (int) ((src.tick[i+1][0]-src.range[r][0])*60+(src.tick[i+1][1]-src.range[r][1]));
	                            }
	                            
	                        	
	                            int tX = (int) (datumY + (datumValues - src.tick[i+1][6]) * top / def);
	                            int t2 = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * t / totalTickCount);

	                            // Ticks one minute apart join with a diagonal. A longer gap draws
	                            // a step, flat at this price to the next x and then vertical to
	                            // the next price; equal offsets draw nothing.
	                            if(t-sumTickCount == 1){
	                                canvas.drawLine(this.tickPoint[i], tempY, t2, tX, paint);
	                            } else if (t-sumTickCount >1){
	                                canvas.drawLine(this.tickPoint[i], tempY, t2, tempY, paint);
	                                canvas.drawLine(t2, tempY, t2, tX, paint);
	                            }
                            } 

                        }
                        // Each tick is drawn for the first session that matches it.
                        break;
                        }
                
            }

            paint.setAntiAlias(true);

            // Crosshair: a vertical line at the selected tick through both frames.
            if (true==touchLineArea) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(this.tickPoint[col], drawY[0][0] + 1, this.tickPoint[col] + 1, drawY[0][1], paint);
                canvas.drawRect(this.tickPoint[col], drawY[1][0] + 0, this.tickPoint[col] + 1, drawY[1][1], paint);
            }

            paint.setColor(Color.WHITE);

            String tmpName = null;
            // Hours past 24 are wrapped, and the selected tick's time is shown as HH:MM after the
            // PRODUCT_RT_TIME message.
            tmpName = (int) src.tick[col][0] < 24 ? Integer.toString((int) src.tick[col][0]) : Integer.toString((int) src.tick[col][0] - 24);
            int timeMin = (int) src.tick[col][1];

            tmpName = String.format("%02d", Integer.parseInt(tmpName));
            tmpName += ":" + String.format("%02d",timeMin);

            tmpName = texts.getProperty("PRODUCT_RT_TIME") + tmpName;
            canvas.drawText(tmpName, searchLineX[0], drawY[1][0] - 4, paint);

            // getFinanceColor compares the tick price with yesterday's close; col 0 uses
            // middlePrice, which is 0 without a close, and other columns parse stk.yClose
            // directly.
            if (col == 0) {
                paint.setColor(FinanceFormat.getFinanceColor(middlePrice, src.tick[col][6]));

            } else {
                paint.setColor(FinanceFormat.getFinanceColor(Double.parseDouble(stk.yClose), src.tick[col][6]));
            }
            String tmpPrice = "";
            if(isShowFractionStyle){
            	tmpPrice = FinanceFormat.formatOSFPrice(getContext(), String.valueOf(src.tick[col][6]), stk.cBuy);
            } else {
            	tmpPrice = FinanceFormat.formatPrice(stk.marketType,String.format(priceFormat, Double.valueOf(src.tick[col][6])));
            }
            // In fraction style, the label text is drawn plainly and the number is drawn with
            // FuturesNumberView right after it.
            if(isShowFractionStyle){
                float xx=UICalculator.getTextWidth(texts.getProperty("PRODUCT_RT_PRICE"),diagramFontSize);
                canvas.drawText(texts.getProperty("PRODUCT_RT_PRICE"), searchLineX[1], drawY[1][0] - 4, paint);
                FuturesNumberView.drawSpecialNumber(canvas, paint, searchLineX[1]+xx, drawY[1][0] - 4, tmpPrice);
        	} else{
                canvas.drawText(texts.getProperty("PRODUCT_RT_PRICE") + tmpPrice, searchLineX[1], drawY[1][0] - 4, paint);
        	}
            paint.setColor(Color.YELLOW);
            // The volume text appears only when the selected tick's volume, truncated to int, is
            // nonzero.
            if (true == src.isDrawVolme && !Integer.toString((int) src.tick[col][7]).equals("0")) {
                String tmpV = Integer.toString((int) src.tick[col][7]);//成交量
                tmpV = FinanceFormat.formatVolume(getContext(), stk.marketType, tmpV);
                tmpV = texts.getProperty("PRODUCT_RT_VOLUME") + tmpV;
                canvas.drawText(tmpV, searchLineX[2], drawY[1][0] - 4, paint);
            }
        }

        //-----------------------------------------------------------------------------繪製;小框
       
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Left and right borders of the price frame; drawTempY holds x values here.
        drawTempY = drawX[0][0];
        canvas.drawRect(drawTempY - 3, drawY[0][0], drawTempY - 2, drawY[0][1] + 1, paint);
        drawTempY = drawX[0][1];
        canvas.drawRect(drawTempY + 3, drawY[0][0], drawTempY + 4, drawY[0][1] + 1, paint);

        // Top, right, left and bottom borders of the volume frame follow.
        canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint);
        drawTempY = drawX[1][1];
        canvas.drawRect(drawTempY + 3, drawY[1][0], drawTempY + 4, drawY[1][1] + 1, paint);
        drawTempY = drawX[1][0];
        canvas.drawRect(drawTempY - 3, drawY[1][0], drawTempY - 2, drawY[1][1] + 1, paint);

        canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1]+1, paint);

    }

    /**
     * Moves the crosshair one tick left unless it is at 0, then redraws; the key is always
     * reported as handled.
     */
    public boolean onKeyDPadLeft() {
        if(count > 0 && col - 1 > -1 ) {
            touchLineArea = true;
            col = col - 1;
            postInvalidate();
        }
        return true;
    }

    /**
     * Moves the crosshair one tick right, stopping at count - 1, then redraws.
     */
    public boolean onKeyDPadRight() {
        if(count > 0 && col + 1 < count) {
            touchLineArea = true;
            col = col + 1;
            postInvalidate();
        }
        return true;
    }

    //-----------------------------------------------------------------------------公開-觸發事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch counts only inside the price frame's x range, from the price frame top to
            // the volume frame bottom.
            if (count > 0 && (drawX[0][0] <= x && drawX[0][1] >= x) && (drawY[0][0] <= y && drawY[1][1] >= y)) {
                // In landscape, DOWN selects the tick at exactly x, or else the tick just left of
                // the first tick beyond x; a touch right of every tick selects nothing.
                if (true == landscapeMode) {
                    for (int i = 0; i < tickPoint.length; i++) {
                        if (tickPoint[i] == x) {
                            touchLineArea = true;
                            col = i;
                            postInvalidate();
                            return true;
                        } 
                        else if (tickPoint[i] > x && (i-1>-1)) {
                                touchLineArea = true;
                                col = i-1;
                                postInvalidate();
                                return true;
                        }

                    }
                }else{
                    // In portrait, a touch asks the listener for landscape instead of selecting;
                    // landscapeMode is set at once, so the following touches select.
                    landscapeMode = true;
                    diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // UP is consumed without any action.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // MOVE selects only a tick within 1 px of x, so dragging over gaps between ticks keeps
            // the previous col.
            if (count > 0 && (drawX[0][0] <= x && drawX[0][1] >= x) && (drawY[0][0] <= y && drawY[1][1] >= y)) {
                if (true == landscapeMode) {
                    for (int i = 0; i < tickPoint.length; i++) {
                        if (tickPoint[i] == x || tickPoint[i] == x + 1 || tickPoint[i] == x - 1) {
                            touchLineArea = true;
                            col = i;
                            postInvalidate();
                            return true;
                        }
                        }
                }else{
                    landscapeMode = true;
                    diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                
            }
            return true;
        }

        // A DOWN outside the chart returns false, so Android sends no later events of that gesture
        // to this view.
        return false;
    }
    
    

    /**
     * Clears the crosshair and the selection, records the new orientation and always returns true.
     */
    public boolean screenOrientationChanged(int orientation) {
        touchLineArea = false;
        col = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeMode = false;
        } else {
            landscapeMode = true;
        }
        
		
        return true;
    }

    //-----------------------------------------------------------------------------公開-設置物件
    public void setData(STKItem stk, TNCData src) {

        this.stk = stk;
        this.src = src;
        this.idCode = stk.code;
        this.cBuy = stk.cBuy;
        this.count = src.count;
        // A col beyond the new tick count is reset to 0.
        if (col >= this.count) {
            col = 0;
        }
        // For overseas futures items, CommonUtility decides fraction style; otherwise the decimals
        // come from MathUtility.measureRoundingScale, or 1 when that is not positive. Any
        // exception falls back to the data's dotCount.
        if (  MarketType.isOSF(stk.marketType) && STKItem.isOverseasItem(stk) ){
         boolean isShowFraction = CommonUtility.isShowFractionStyle(getContext(),cBuy, idCode);

        try{
            if(isShowFraction){
                priceFormat = "%1." + this.src.dotCount + "f";
                isShowFractionStyle = true;

            } else {
                isShowFractionStyle = false;
                int count = MathUtility.measureRoundingScale(stk);
                if( count > 0 ){
                   String s = String.valueOf(count);

                    priceFormat = "%1." + s + "f";

                }else {
                    priceFormat = "%1." + "1" + "f";
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            priceFormat = "%1." + this.src.dotCount + "f";
        }
        } else {
            // Other markets use plain style with dotCount decimals; for example, 2 gives "%1.2f".
            isShowFractionStyle = false;
            priceFormat = "%1." + this.src.dotCount + "f";
        }

        //--------------時間軸---------------
        if( src.showlinePixel ==-1 )
        {
        	// Continuous axis: minutes from the first session's start to the last session's end,
        	// adding 24 h when the end hour is before the start hour; for example, 8:45 to 13:45
        	// gives 300.
        	totalTickCount=(((src.range[src.rangeCount-1][2]<src.range[0][0]) ? 24 : 0)+src.range[src.rangeCount-1][2]-src.range[0][0])*60+src.range[src.rangeCount-1][3]-src.range[0][1];
        }
        else{
        	totalTickCount=0;
        	// Session axis: each session's minutes are summed, wrapping past midnight; for
        	// example, 9:00-11:30 and 13:00-15:00 give 150 + 120.
        	for(int i=0;i<src.rangeCount;i++)
        	{
        		if(src.range[i][2]<src.range[i][0]){
        			totalTickCount+=60*(24-src.range[i][0]+src.range[i][2])+src.range[i][3]-src.range[i][1];
        		}else{
        			totalTickCount+=60*(src.range[i][2]-src.range[i][0])+src.range[i][3]-src.range[i][1];
        		}
        	}
    		// The showlinePixel gap is added once per break between sessions, and only when there
    		// is more than one session.
    		if(src.rangeCount>1)
    			totalTickCount+=src.showlinePixel*(src.rangeCount-1);
        }

    }

    //-----------------------------------------------------------------------------公開-更新物件
    public void updateData(TNCData srcNew) {

        // Any exception, including one from arraycopy, is dropped, and no redraw is requested.
        try {
            // An update with no ticks is ignored and causes no redraw.
            if (srcNew.count > 0) {
                if (src.count > 0) {
                    // Ticks in srcNew at or before the last stored key are skipped, and everything
                    // from the first newer tick onward is appended.
                    int last = (int) src.tick[src.count - 1][2];
                    int newStart = -1;

                    for (int i = 0; i < srcNew.count; i++) {
                        if (srcNew.tick[i][2] > last) {
                            newStart = i;
                            break;
                        }
                    }

                    // When nothing is newer, the data stays unchanged but is still redrawn.
                    if (newStart > -1) {

                        // src is the object passed to setData, so its count and extremes change
                        // for any other holder of it too.
                        src.count = src.count + (srcNew.count - newStart);
                        this.count = src.count;

                        if (srcNew.maxPrice > src.maxPrice) {
                            src.maxPrice = srcNew.maxPrice;
                        }
                        if (srcNew.minPrice < src.minPrice) {
                            src.minPrice = srcNew.minPrice;
                        }
                        if (srcNew.maxVolume > src.maxVolume) {
                            src.maxVolume = srcNew.maxVolume;
                        }

                        if (srcNew.topPrice > src.topPrice)
                            src.topPrice = srcNew.topPrice;

                        if (srcNew.bottomPrice < src.bottomPrice)
                            src.bottomPrice = srcNew.bottomPrice;

                        // arraycopy on the outer array copies row references, so the rows
                        // allocated with length 6 are replaced by the existing and incoming rows,
                        // which keep their own lengths.
                        double[][] oldTick = src.tick;
                        src.tick = null;
                        src.tick = new double[src.count][6];
                        System.arraycopy(oldTick, 0, src.tick, 0, oldTick.length);

                        System.arraycopy(srcNew.tick, newStart, src.tick, oldTick.length, srcNew.count - newStart);

                    }
                } else {
                    // With no stored ticks, the new data replaces src entirely; the totalTickCount
                    // and priceFormat set in setData are kept.
                    src = srcNew;
                    this.count = src.count;
                }
                postInvalidate();
            }
        } catch (Exception ignored) {}

    }

}
