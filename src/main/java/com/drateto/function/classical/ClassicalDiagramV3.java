/*
 * Draws an intraday chart with a price line in an upper area and one-pixel volume bars in a lower
 * area, price labels at the left and hour marks along the bottom. setData must run before the
 * first draw: it stores the item and the tick arrays, and it parses the trading sessions into area
 * and totalTickCount. updateData then appends a tick, or overwrites the latest one, from the item
 * and asks for redraws. Each onDraw rebuilds the layout and price scale through
 * calculateDiagramValues, which may call calculateResizeLimit. It then maps each tick's time to an
 * x through the session table, and its close to a y through datumValues, datumY, top and def.
 * Touch and D-pad input moves the col cursor, whose time, price and volume are printed between the
 * two areas.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;

import java.lang.reflect.Array;
import java.util.Properties;

public class ClassicalDiagramV3 extends View
{
    /**
     * Index of the previous-close label in X_Values; the six indices 0 to 5 fill the six slots of
     * that array.
     */
    private static int Y_CLOSE = 2;

    /**
     * 漲停
     */
    private static int UP_PRICE = 0;

    /**
     * 跌停
     */
    private static int DOWN_PRICE = 1;

    /**
     * 成交量
     */
    private static int VOLUMN = 3;

    /**
     * 漲停與昨收的中間價
     */
    private static int UP_MIDDLE_PRICE = 4;

    /**
     * Index of the label halfway between the previous close and the lower bound.
     */
    private static int DOWN_MIDDLE_PRICE = 5;

    /**
     * Set by calculateDiagramValues or calculateResizeLimit on every draw; it decides where datumY
     * and middleY sit, which half of the dashed grid is drawn, and whether the bound labels get
     * filled boxes.
     */
    private int limitLineMode;

    /**
     * Set when the high and low lie on both sides of the previous close; it is laid out like
     * LINE_STANDARD but its bound labels are coloured text without boxes.
     */
    private static int LINE_PULL = 1;

    /**
     *介於漲跌停
     */
    private static int LINE_STANDARD = 0;

    /**
     * The low is at or above the previous close, so the close line sits one font height above the
     * bottom of the price area.
     */
    private static int LINE_UP_MORE = 2;

    /**
     * The high is at or below the previous close, so the close line sits one font height below the
     * top of the price area.
     */
    private static int LINE_DOWN_MORE = 3;

    /**
     * There are no close values; the close line is put at the middle of the price area.
     */
    private static int LINE_NO_DATA = 4;

    /**
     * Width of the widest of the bound, close and volume labels; labels are right-aligned to it
     * and the plot starts 10 px to its right.
     */
    private float maxXWidth;

    /**
     * Label strings indexed by UP_PRICE, DOWN_PRICE, Y_CLOSE, VOLUMN, UP_MIDDLE_PRICE and
     * DOWN_MIDDLE_PRICE.
     */
    private String[] X_Values = new String[6];

    /**
     * Indexed [area][left, right], with area 0 for price and 1 for volume; both areas share the
     * same horizontal span.
     */
    private int[][] drawX = new int[2][2];

    /**
     * Indexed [area][top, bottom] in pixels, with the same area order as drawX.
     */
    private int[][] drawY = new int[2][2];

    /**
     * X pixel of each tick, rebuilt on each draw when count > 0 and searched by the touch
     * handlers; a tick outside every session keeps 0.
     */
    private int[] tickPoint;

    /**
     * X positions of the time, price and volume cursor texts, at the left edge and the one-third
     * and two-thirds points of the plot.
     */
    private float[] searchLineX = new float[4];

    /**
     * 昨收
     */
    private double middlePrice;

    /**
     * 昨收Y位置
     */
    private int middleY;

    /**
     * Taken from the item's high and low in setData, then recomputed from the closes in
     * updateData; calculateResizeLimit pads them into the price range.
     */
    private double minLow, maxHi;

    /**
     * Sum of session lengths in minutes; it is the divisor that turns a minute offset into an x
     * position.
     */
    private int totalTickCount;

    /**
     *  基準價，對應基準Y位置
     */
    private double datumValues;

    /**
     * 基準Y位置
     */
    private int datumY;

    /**
     * 最大價、最小價、漲停價、跌停價的落差
     */
    private double def;

    /**
     * Pixel height of the price scale: 70% of the usable height, less one font height in the
     * UP_MORE and DOWN_MORE modes.
     */
    private int top = 0;

    /**
     * Pixel height of the volume area, 30% of the usable height, and the height of a bar that
     * equals maxVol.
     */
    private int down = 0;

    /**
     * Receives the landscape-orientation request when the plot is touched in portrait.
     */
    private IDiagramV1EventListener diagramV1EventListener;

    /**
     * Cumulative volume recorded at the last added tick; for type "ZZ" the growth over it becomes
     * the per-tick volume.
     */
    private long totalVolumn;

    /**
     * Largest per-tick volume; it scales the bars and is shown as the volume label. updateData
     * only raises it.
     */
    private long maxVol;
    
    /**
     * Per-tick time fields as strings, parsed with Integer.parseInt when drawing; they run
     * parallel to minute, close and volum over count entries.
     */
    private String[] hour;

    private String[] minute;

    /**
     * Per-tick price, mapped to y through datumValues, datumY, top and def.
     */
    private double[] close;

    /**
     * Per-tick volume drawn as bars; index col is printed in the cursor row.
     */
    private long[] volum;

    /**
     * One row per trading session: start hour, start minute, end hour, end minute.
     */
    private int[][] area;

    /**
     * Recomputed at the start of each onDraw and used for text size and spacing throughout layout.
     */
    private int diagramFontSize;

    /**
     * 比對資訊
     */
    private boolean touchLineArea = false;

    /**
     * False means the first touch in the plot asks for landscape instead of moving the cursor.
     */
    private boolean landscapeMode;

    private STKItem stk;

    /**
     * Number of valid ticks in the arrays; zero skips the line, bars and cursor text.
     */
    private int count;

    /**
     * Index of the tick under the cursor, kept between 0 and count - 1 by the D-pad and touch
     * handlers.
     */
    private int col;

    /**
     * The listener is kept for requesting landscape orientation from onTouchEvent.
     */
    public ClassicalDiagramV3(Context context, IDiagramV1EventListener diagramV1EventListener)
    {
        super(context);
        this.diagramV1EventListener = diagramV1EventListener;
    }

    /**
     * Fills the labels, limitLineMode, datumValues, def, the two area rectangles, searchLineX and
     * middleY for the given width and usable height.
     */
    private void calculateDiagramValues(int width, int height)
    {
        double upLimitValue = 0;
        double downLimitValue = 0;
        // middlePrice comes from yClose before any branch, so yClose must hold a number whenever
        // this runs.
        middlePrice = Float.parseFloat(stk.yClose);
        // With no closes, the labels come straight from the item's limit prices, showing "0" when
        // they are missing or "0". datumValues and def keep their earlier values, since this mode
        // positions only middleY.
        if (close == null || close.length <= 0)
        {
            if (null != stk.upPrice && !stk.upPrice.equals("0"))
            {
                X_Values[UP_PRICE] = String.format("%1.2f", Float.parseFloat(stk.upPrice));
            }
            else
            {
                X_Values[UP_PRICE] = "0";
            }
            if (null != stk.downPrice && !stk.downPrice.equals("0"))
            {
                X_Values[DOWN_PRICE] = String.format("%1.2f", Float.parseFloat(stk.downPrice));
            }
            else
            {
                X_Values[DOWN_PRICE] = "0";
            }
            X_Values[VOLUMN] = "0";
            if (null != stk.yClose && !stk.yClose.equals("0"))
            {
                X_Values[Y_CLOSE] = String.format("%1.2f", Float.parseFloat(stk.yClose));
            }
            else
            {
                X_Values[Y_CLOSE] = "0";
            }
            limitLineMode = LINE_NO_DATA;
        }
        else
        {
            X_Values[Y_CLOSE] = String.format("%1.2f", middlePrice);
            limitLineMode = LINE_STANDARD;
            // For these type and market codes the range always comes from the session high and
            // low. Market "03" counts only when upDnFlag is neither "*" nor "/".
            if (stk.type.equals("0C") || stk.type.equals("ZZ") || stk.marketType.equals("06")
                    || (stk.marketType.equals("03") && !stk.upDnFlag.equals("*") && !stk.upDnFlag.equals("/"))
                    || stk.marketType.equals("04"))
            {
                upLimitValue = calculateResizeLimit();
            }
            else
            {
                // Both limits "0" means no limit prices are available, so the range is built from
                // the high and low instead.
                if (stk.upPrice.equals("0") && stk.downPrice.equals("0"))
                {
                    upLimitValue = calculateResizeLimit();
                }
                else
                {
                    // The limits span the whole price area: the up limit is the datum at the top,
                    // and def is the full up-to-down spread.
                    upLimitValue = Float.parseFloat(stk.upPrice);
                    downLimitValue = Float.parseFloat(stk.downPrice);
                    datumValues = upLimitValue;
                    X_Values[UP_PRICE] = String.format("%1.2f", upLimitValue);
                    X_Values[DOWN_PRICE] = String.format("%1.2f", downLimitValue);
                    def = upLimitValue - downLimitValue;
                    // Rescales when either limit is more than 20% from the previous close, with
                    // the percentage truncated to int. For example, close 100 and up 125 gives 25
                    // and rescales, while up 120.9 gives 20 and keeps the limits. The lower side
                    // divides by the down limit, so down 83 gives 20 and is kept.
                    if ((int) ((upLimitValue - middlePrice) / middlePrice * 100) > 20
                            || (int) ((middlePrice - downLimitValue) / downLimitValue * 100) > 20)
                    {
                        upLimitValue = calculateResizeLimit();
                    }
                }
            }
            // Market "06" volumes are shown in thousands, as in the cursor text.
            if (true == stk.marketType.equals("06"))
            {
                X_Values[VOLUMN] = FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(maxVol / 1000));
            }
            else
            {
                X_Values[VOLUMN] = FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(maxVol));
            }

        }

        // Both bounds are re-read from the two-decimal labels, so the midpoints below match what
        // is printed; in the no-data branch an unset label is "0".
        downLimitValue = Float.parseFloat(X_Values[DOWN_PRICE]);
        double upLabelValue = Float.parseFloat(X_Values[UP_PRICE]);

        // Midpoint labels: up 110 and close 100 gives 105.00; down 90 gives 95.00. A zero up label
        // blanks both midpoint labels.
        if (upLabelValue != 0)
        {
            X_Values[UP_MIDDLE_PRICE] = String.format("%1.2f", upLabelValue - (upLabelValue - middlePrice) / 2);
        }
        else
        {
            X_Values[UP_MIDDLE_PRICE] = "";
        }

        if (upLabelValue != 0)
        {
            X_Values[DOWN_MIDDLE_PRICE] = String.format("%1.2f", middlePrice - (middlePrice - downLimitValue) / 2);
        }
        else
        {
            X_Values[DOWN_MIDDLE_PRICE] = "";
        }
        // Only the bound, close and volume labels set the margin; the midpoint labels are assumed
        // to fit within it.
        maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),
                Math.max(UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize), Math.max(
                        UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize),
                        UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize))));
        // onDraw passes the view height minus two font heights and 4 px, so these two areas plus
        // the cursor row and hour row fill the view.
        top = height * 70 / 100;
        down = height * 30 / 100;

        drawX[0][0] = (int) maxXWidth + 10;
        // The right edge works out to width - 28, which leaves room for the border lines drawn a
        // few pixels outside it.
        drawX[0][1] = drawX[0][0] + (width - drawX[0][0] - 28);

        drawY[0][0] = 0;

        drawY[0][1] = drawY[0][0] + top;

        drawX[1][0] = drawX[0][0];
        drawX[1][1] = drawX[0][1];

        // The gap of one font height plus 4 px holds the cursor text row, whose baseline is 4 px
        // above the volume area.
        drawY[1][0] = drawY[0][1] + 4 + diagramFontSize;
        drawY[1][1] = drawY[1][0] + down;

        // Slot 0 briefly holds a third of the plot width in whole pixels. For left 50 and right
        // 350: a third is 100, so slot 1 is 150, slot 2 is 250, then slot 0 becomes 50.
        searchLineX[0] = (drawX[0][1] - drawX[0][0]) / 3;
        searchLineX[1] = drawX[0][0] + searchLineX[0];
        searchLineX[2] = drawX[0][0] + searchLineX[0] * 2;
        searchLineX[0] = drawX[0][0];

        // In DOWN_MORE, datumValues is the previous close, so the close line is the datum row.
        // Shrinking top makes the padded low land exactly on the price area's bottom.
        if (limitLineMode == LINE_DOWN_MORE)
        {
            datumY = drawY[0][0] + diagramFontSize;
            middleY = datumY;
            top = top - diagramFontSize;
        }
        else if (limitLineMode == LINE_UP_MORE)
        {
            // In UP_MORE the padded high is at the top and def spans high to close, so the close
            // maps to drawY[0][1] minus one font height.
            datumY = drawY[0][0];
            middleY = drawY[0][1] - diagramFontSize;
            top = top - diagramFontSize;
        }
        else if (limitLineMode == LINE_NO_DATA)
        {
            middleY = drawY[0][0] + top / 2;
        }
        else
        {
            // Linear map from the top bound: up 110, down 90, close 100, top 700 gives middleY =
            // 10 * 700 / 20 = 350.
            datumY = drawY[0][0];
            middleY = (int) (datumY + (upLimitValue - middlePrice) * top / def);
        }

    }

    /**
     * Pads the high and low by FinanceFormat.getTopButtomInterval(middlePrice) and picks one of
     * three layouts by where they sit against the previous close. It writes the bound labels,
     * datumValues and def, and returns the upper bound used for middleY.
     */
    private double calculateResizeLimit()
    {
        double upLimitValue;
        double downLimitValue;
        limitLineMode = LINE_PULL;
        // A high equal to the close falls here first, so the close becomes the top datum.
        if (maxHi <= middlePrice)
        {
            limitLineMode = LINE_DOWN_MORE;
            datumValues = middlePrice;
            upLimitValue = middlePrice + FinanceFormat.getTopButtomInterval(middlePrice);
            downLimitValue = minLow - FinanceFormat.getTopButtomInterval(middlePrice);
            X_Values[UP_PRICE] = String.format("%1.2f", upLimitValue);
            X_Values[DOWN_PRICE] = String.format("%1.2f", downLimitValue);
            // The scale runs from the close down to the padded low; the upper label is only text,
            // one interval above the close.
            def = middlePrice - downLimitValue;
        }
        else if (minLow >= middlePrice)
        {
            limitLineMode = LINE_UP_MORE;
            upLimitValue = maxHi + FinanceFormat.getTopButtomInterval(middlePrice);
            datumValues = upLimitValue;
            X_Values[UP_PRICE] = String.format("%1.2f", upLimitValue);
            X_Values[DOWN_PRICE] = String.format("%1.2f", middlePrice - FinanceFormat.getTopButtomInterval(middlePrice));
            // The scale runs from the padded high down to the close; the lower label is only text,
            // one interval below the close.
            def = upLimitValue - middlePrice;
        }
        else
        {
            upLimitValue = maxHi + FinanceFormat.getTopButtomInterval(middlePrice);
            downLimitValue = minLow - FinanceFormat.getTopButtomInterval(middlePrice);
            datumValues = upLimitValue;
            X_Values[UP_PRICE] = String.format("%1.2f", upLimitValue);
            X_Values[DOWN_PRICE] = String.format("%1.2f", downLimitValue);
            def = upLimitValue - downLimitValue;
        }
        return upLimitValue;
    }

    /**
     * Bar height is vol * h / maxVol made non-negative; for example, vol 50, max 200 and h 300
     * give 75. A zero maxVol gives 0 rather than dividing by zero.
     */
    private float getVolumeY(float vol, float maxVol, float h)
    {
        float scale = 0;

        if (maxVol == 0)
        {
            scale = 0;
        }
        else
        {
             scale = vol * h / maxVol;

            if (scale < 0)
            {
                scale *= -1;
            }
        }
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The font size is rescaled from a base of 14 on each draw; the context must be an
        // Activity for this cast.
        diagramFontSize = (int) UICalculator.getRatioWidth((Activity) getContext(), 14);

        Properties properties = CommonUtility.getMessageProperties();
        Paint paint = new Paint();
        paint.setTextAlign(Align.LEFT);
        paint.setAntiAlias(true);
        calculateDiagramValues(getWidth(), getHeight() - diagramFontSize * 2 - 4);
        // Baseline of the upper bound label, one font height below the top of the price area.
        int textY = drawY[0][0] + diagramFontSize;

        // Markets "07", "08", "09" and type "ZZ" get white labels and lines; others use red above
        // and green below the close, with filled boxes only in LINE_STANDARD.
        paint.setTextAlign(Align.LEFT);
        // 繪圖 -- X軸和Y軸的繪製
        // Y軸 -- 漲停、平盤、跌停
        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                && !stk.type.equals("ZZ"))
        {
            if (limitLineMode == LINE_STANDARD)
            {
                paint.setColor(Color.RED);
                paint.setStyle(Style.FILL);
                paint.setTextSize(diagramFontSize);
                canvas.drawRect(0, drawY[0][0], maxXWidth + 5, drawY[0][0] + diagramFontSize, paint);
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.RED);
                paint.setTextSize(diagramFontSize);
            }
        }
        else
        {
            paint.setColor(Color.WHITE);
            paint.setTextSize(diagramFontSize);
        }
        paint.setStyle(Style.FILL);
        // Labels are right-aligned to maxXWidth by subtracting each text's own width.
        canvas.drawText(X_Values[UP_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize),
                textY - 1, paint);
        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                && !stk.type.equals("ZZ"))
        {
            paint.setColor(Color.RED);
        }
        else
        {
            paint.setColor(Color.WHITE);
        }
        // One-pixel top border of the price area, in the upper bound's colour.
        canvas.drawRect(drawX[0][0] - 3/* left */, drawY[0][0]/* top */, drawX[0][1] + 4/* right */,
                drawY[0][0] + 1/* bottom */, paint);
        // Baseline of the lower bound label, on the bottom edge of the price area.
        int downTextY = drawY[0][1];
        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                && !stk.type.equals("ZZ"))
        {
            if (limitLineMode == LINE_STANDARD)
            {
                paint.setColor(Color.rgb(0, 153, 0));
                paint.setStyle(Style.FILL);
                paint.setTextSize(diagramFontSize);
                // The green box ends 2 px below the bottom line so it sits behind the lower
                // label's baseline.
                canvas.drawRect(0, drawY[0][1] - diagramFontSize + 2, maxXWidth + 5, drawY[0][1] + 2, paint);
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.rgb(0, 255, 0));
                paint.setTextSize(diagramFontSize);
            }
        }
        else
        {
            paint.setColor(Color.WHITE);
            paint.setTextSize(diagramFontSize);
        }
        paint.setStyle(Style.FILL);
        canvas.drawText(X_Values[DOWN_PRICE], maxXWidth
                - UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize), downTextY, paint);

        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                && !stk.type.equals("ZZ"))
        {
            paint.setColor(Color.rgb(0, 255, 0));
        }
        else
        {
            paint.setColor(Color.WHITE);
        }
        canvas.drawRect(drawX[0][0] - 3/* left */, drawY[0][1]/* top */, drawX[0][1] + 4/* right */,
                drawY[0][1] + 1/* bottom */, paint);
        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                && !stk.type.equals("ZZ"))
        {
            paint.setColor(Color.rgb(0, 153, 255));
        }
        else
        {
            paint.setColor(Color.WHITE);
        }

        paint.setStyle(Style.FILL);
        // 昨收標籤與漲停、跌停標籤至少相隔一個字高
        int closeTextY = middleY + diagramFontSize / 2;
        // Moves the close label down, then up, in steps of a fifth of a font height until it is
        // over one font height from both bound labels. With font 20, textY 20 and middleY 25, it
        // starts at 35 and stops at 43.
        while (closeTextY - textY <= diagramFontSize)
        {
            closeTextY += diagramFontSize / 5;
        }
        while (downTextY - closeTextY <= diagramFontSize)
        {
            closeTextY -= diagramFontSize / 5;
        }

        canvas.drawText(X_Values[Y_CLOSE], maxXWidth - UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize),
                closeTextY, paint);
        // The close line is drawn in the close label's colour at middleY.
        canvas.drawRect(drawX[0][0] - 3 /* left */, middleY/* top */, drawX[0][1] + 4/* right */,
                middleY + 1/* bottom */, paint);
        // Line 標虛線
        if (limitLineMode != LINE_DOWN_MORE)
        {
            // Three dashed lines split the space above the close into quarters; this is skipped in
            // DOWN_MORE, where the close sits near the top. Only the middle one gets the upper
            // midpoint label, and only if it is clear of the bound label.
            float high = (middleY - drawY[0][0]) / 4;
            paint.setColor(Color.rgb(58, 58, 58));
            paint.setStyle(Style.FILL);
            for (int p = 1; p < 4; p++)
            {
                int dashLine = (int) (drawY[0][0] + p * high);
                FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0]/* left */, dashLine/* top */,
                        drawX[0][1]/* right */, dashLine + 1/* buttom */);
                if (p == 2)
                {
                    if (dashLine - textY > diagramFontSize)
                    {
                        // 最少相差的Size
                        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                                && !stk.type.equals("ZZ"))
                        {
                            paint.setColor(Color.RED);
                        }
                        else
                        {
                            paint.setColor(Color.WHITE);
                        }
                        canvas.drawText(X_Values[UP_MIDDLE_PRICE], maxXWidth
                                - UICalculator.getTextWidth(X_Values[UP_MIDDLE_PRICE], diagramFontSize), dashLine
                                + diagramFontSize / 2, paint);
                    }
                }
            }
        }
        if (limitLineMode != LINE_UP_MORE)
        {
            // Mirror of the upper grid below the close, skipped in UP_MORE, where the close sits
            // near the bottom.
            float low = (drawY[0][1] - middleY) / 4;
            paint.setColor(Color.rgb(58, 58, 58));
            paint.setStyle(Style.FILL);
            for (int p = 1; p < 4; p++)
            {
                int dashLine = (int) (middleY + p * low);
                FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0]/* left */, dashLine/* top */,
                        drawX[0][1]/* right */, dashLine + 1/* buttom */);
                if (p == 2)
                {
                    if (downTextY - dashLine > diagramFontSize)
                    {
                        if (!stk.marketType.equals("07") && !stk.marketType.equals("08") && !stk.marketType.equals("09")
                                && !stk.type.equals("ZZ"))
                        {
                            paint.setColor(Color.rgb(0, 255, 0));
                        }
                        else
                        {
                            paint.setColor(Color.WHITE);
                        }
                        canvas.drawText(X_Values[DOWN_MIDDLE_PRICE], maxXWidth
                                - UICalculator.getTextWidth(X_Values[DOWN_MIDDLE_PRICE], diagramFontSize), dashLine
                                + diagramFontSize / 2, paint);
                    }
                }
            }
        }
        // VOLUME
        float lineNum = (drawY[1][1] - drawY[1][0]) / 3;
        // Two dashed lines split the volume area into thirds.
        for (int p = 1; p < 3; p++)
        {
            int dashLine = (int) (drawY[1][0] + p * lineNum);
            FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[1][0]/* left */, dashLine/* top */,
                    drawX[0][1]/* right */, dashLine + 1/* buttom */);
        }
        paint.setColor(Color.YELLOW);
        paint.setStyle(Style.FILL);
        // The maximum volume label is centred on the top edge of the volume area.
        canvas.drawText(X_Values[VOLUMN], maxXWidth - UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),
                drawY[1][0] + diagramFontSize / 2, paint);

        // The unit caption comes from the message properties: "BAIWAN" for type "ZZ", "VOLUM_NAME"
        // otherwise.
        if (null != stk.type)
        {
            if (stk.type.equals("ZZ"))
            {

                canvas.drawText(properties.getProperty("BAIWAN"), 2, drawY[1][1], paint);

            }
            else
            {
                canvas.drawText(properties.getProperty("VOLUM_NAME"), 2, drawY[1][1], paint);
            }
        }
        // Draw AxisX
        // hh/mm
        int hour = 0, hh = 0, totalTime = 0;
        // Cumulative minute offset at the start of each session; slot 0 stays 0 and later slots
        // are filled as the hour loop leaves each session.
        int[] cStart = new int[area.length];
        // Walks every whole hour of each session, placing its mark at the minutes accumulated so
        // far. Session 0930-1130 gives 9 at 0; after 30 minutes, 10 at 30; after 60 more, 11 at
        // 90; the end minute adds 30 for 120.
        for (int p = 0, pTotal = area.length; p < pTotal; p++)
        {
            hour = area[p][0];
            hh = area[p][2] - area[p][0] + 1;
            for (int q = 0; q < hh; q++)
            {
                String strHour = Integer.toString(hour);
                int x = drawX[1][0] + (drawX[1][1] - drawX[1][0]) * totalTime / totalTickCount;
                // The last hour mark of a non-final session is skipped when that session ends on
                // the hour.
                if (p == area.length - 1 || q != hh - 1 || area[p][3] != 0)
                {
                    paint.setColor(Color.WHITE);
                    canvas.drawText(strHour, x - UICalculator.getTextWidth(strHour, diagramFontSize) / 2, drawY[1][1]
                            + diagramFontSize, paint);

                    paint.setColor(Color.rgb(58, 58, 58));
                    paint.setStyle(Style.FILL);
                    canvas.drawRect(x, drawY[0][0] + 1, x + 1, drawY[0][1], paint);
                    canvas.drawRect(x, drawY[1][0] + 1, x + 1, drawY[1][1], paint);
                }
                hour += 1;
                if (q == 0 && area[p][1] > 0)
                {// 若為整點，不加分鐘值
                    if (p == 0)
                    {
                        totalTime = 60 - area[p][1];
                    }
                    else
                    {
                        totalTime += 60 - area[p][1];
                    }
                }
                else if (q == hh - 1)
                {// 若為最後一個時段，只累加此段的分鐘值。
                    totalTime += area[p][3];
                    if (p != area.length - 1)
                    {// 記錄下一時段起點的累計分鐘數
                        cStart[p + 1] = totalTime;
                    }
                }
                else
                {
                    totalTime += 60;
                }
            }
        }
        // Everything from here uses tick data, so it is skipped when there are no ticks.
        if (count > 0)
        {
            // Draw Line
            tickPoint = new int[count];
            for (int p = 0; p < count; p++)
            {
                int hrCol = Integer.parseInt(this.hour[p]);
                int mnCol = Integer.parseInt(minute[p]);
                // Finds the session containing the tick's time, both ends inclusive; a tick
                // outside all sessions draws nothing.
                for (int q = 0, qTotal = area.length; q < qTotal; q++)
                {
                    if (hrCol * 60 + mnCol < area[q][0] * 60 + area[q][1]
                            || area[q][2] * 60 + area[q][3] < hrCol * 60 + mnCol)
                    {
                        continue;
                    }
                    // Minutes since chart start: with a first session of 120 minutes and a second
                    // starting at 13:00, tick 13:15 gives 120 + 0 + 15 = 135.
                    int tickTime = cStart[q] + (hrCol - area[q][0]) * 60 + (mnCol - area[q][1]);
                    // Multiplying before dividing keeps integer precision; x = left + plotWidth *
                    // 135 / totalTickCount.
                    tickPoint[p] = drawX[0][0] + (drawX[1][1] - drawX[1][0]) * tickTime / totalTickCount;
                    // Volume
                    paint.setAntiAlias(false);
                    paint.setColor(Color.rgb(255, 128, 0));
                    canvas.drawRect(tickPoint[p], (int) (drawY[1][1] - getVolumeY(volum[p], maxVol, down)),
                            tickPoint[p] + 1, drawY[1][1], paint);
                    // Line
                    paint.setColor(Color.YELLOW);
                    // Higher prices map to smaller y. With datumValues 110, datumY 0, top 700 and
                    // def 20, close 105 gives 175.
                    int tempY = (int) (datumY + (datumValues - close[p]) * top / def);
                    int lastValue = count - 1;
                    // A single tick is joined to the close line at the left edge, then drawn
                    // vertically to its price.
                    if (lastValue == 0)
                    {
                        canvas.drawLine(drawX[0][0], middleY, tickPoint[p], middleY, paint);
                        canvas.drawLine(tickPoint[p], tempY, tickPoint[p], middleY, paint);
                        break;
                    }

                    // A next tick within the same session is joined to this one. A one-minute gap
                    // gives a diagonal; a longer gap gives a horizontal step then a vertical.
                    // Ticks in different sessions are not joined.
                    if (p != lastValue)
                    {
                        int period = area[q][2] * 60 + area[q][3];
                        int nextClock = Integer.parseInt(this.hour[p + 1]) * 60 + Integer.parseInt(minute[p + 1]);
                        if (period >= nextClock)
                        {
                            if (p == 0)
                            {
                                // The first tick gets a lead-in from the left edge at the close
                                // only when it falls after its session's start time.
                                if (hrCol > area[q][0] || mnCol > area[q][1])
                                {
                                    canvas.drawLine(drawX[0][0], middleY, tickPoint[p], middleY, paint);
                                    canvas.drawLine(tickPoint[p], tempY, tickPoint[p], middleY, paint);
                                }
                            }
                            // totalTime is reused here as the next tick's minute offset, since the
                            // hour-axis pass no longer needs it.
                            totalTime = cStart[q] + (Integer.parseInt(this.hour[p + 1]) - area[q][0]) * 60
                                    + Integer.parseInt(minute[p + 1]) - area[q][1];
                            int tempY2 = (int) (datumY + (datumValues - close[p + 1]) * top / def);
                            int tempX2 = drawX[0][0] + (drawX[1][1] - drawX[1][0]) * totalTime / totalTickCount;
                            int tamp = totalTime - tickTime;
                            if (tamp == 1)
                            {
                                canvas.drawLine(tickPoint[p], tempY, tempX2, tempY2, paint);
                            }
                            else if (tamp > 1)
                            {
                                canvas.drawLine(tickPoint[p], tempY, tempX2, tempY, paint);
                                canvas.drawLine(tempX2, tempY, tempX2, tempY2, paint);
                            }
                            break;
                        }
                    }
                    // Reached by the last tick of a session or of the day; its start and end
                    // points coincide.
                    canvas.drawLine(tickPoint[p], tempY, tickPoint[p], tempY, paint);
                    break;
                }
            }
            paint.setAntiAlias(true);
            // 游標位置
            if (true == touchLineArea)
            {
                paint.setColor(Color.WHITE);
                canvas.drawRect(tickPoint[col], drawY[0][0] + 1, tickPoint[col] + 1, drawY[0][1], paint);
                canvas.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint);
            }
            paint.setColor(Color.WHITE);
            // The cursor row always shows tick col, so tick 0 is described until the cursor moves.
            String strHour = this.hour[col];
            String strMin = minute[col];
            canvas.drawText(properties.getProperty("PRODUCT_RT_TIME") + strHour + ":" + strMin, searchLineX[0], drawY[1][0] - 4,
                    paint);
            // Both branches compare the close against the previous close to pick the price colour.
            if (col == 0)
            {
                paint.setColor(FinanceFormat.getFinanceColor(middlePrice, close[col]));
            }
            else
            {
                paint.setColor(FinanceFormat.getFinanceColor(Double.parseDouble(stk.yClose), close[col]));
            }

            // Formatted prices of 9 characters shrink the text by 2 px, and those of 10 or more by
            // 4 px, so they fit their third of the row.
            if (FinanceFormat.formatPrice(stk.marketType, String.format("%1.4f", close[col])).length() >= 10)
            {
                paint.setTextSize(diagramFontSize - 4);
            }
            else if (FinanceFormat.formatPrice(stk.marketType, String.format("%1.4f", close[col])).length() >= 9)
            {
                paint.setTextSize(diagramFontSize - 2);
            }
            canvas.drawText(
                    properties.getProperty("PRODUCT_RT_PRICE")
                            + FinanceFormat.formatPrice(stk.marketType, String.format("%1.4f", close[col])), searchLineX[1],
                    drawY[1][0] - 4, paint);

            paint.setColor(Color.YELLOW);
            paint.setTextSize(diagramFontSize);

            // Market "06" volumes are divided by 1000, matching the volume label.
            if (true == stk.marketType.equals("06"))
            {
                canvas.drawText(
                        properties.getProperty("PRODUCT_RT_VOLUME")
                                + FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(volum[col] / 1000)),
                        searchLineX[2], drawY[1][0] - 4, paint);
            }
            else
            {
                canvas.drawText(
                        properties.getProperty("PRODUCT_RT_VOLUME")
                                + FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(volum[col])),
                        searchLineX[2], drawY[1][0] - 4, paint);
            }

        }
        // These rectangles draw the side borders of the price area and all four borders of the
        // volume area.
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        canvas.drawRect(drawX[0][0] - 3/* left */, drawY[0][0]/* top */, drawX[0][0] - 2/* right */, drawY[0][1] + 1/* bottom */,
                paint);
        canvas.drawRect(drawX[0][1] + 3/* left */, drawY[0][0]/* top */, drawX[0][1] + 4/* right */, drawY[0][1]
                + 1/* bottom */, paint);
        canvas.drawRect(drawX[1][0] - 3/* left */, drawY[1][0]/* top */, drawX[1][1] + 4/* right */, drawY[1][0]
                + 1/* bottom */, paint);
        canvas.drawRect(drawX[1][1] + 3/* left */, drawY[1][0]/* top */, drawX[1][1] + 4/* right */, drawY[1][1]
                + 1/* bottom */, paint);
        canvas.drawRect(drawX[1][0] - 3/* left */, drawY[1][0]/* top */, drawX[1][0] - 2/* right */, drawY[1][1]
                + 1/* bottom */, paint);
        canvas.drawRect(drawX[1][0] - 3/* left */, drawY[1][1]/* top */, drawX[1][1] + 4/* right */, drawY[1][1]
                + 1/* bottom */, paint);
    }

    /**
     * Moves the cursor one tick left and shows it; at tick 0, or with no ticks, nothing changes.
     * The key always counts as handled.
     */
    public boolean onKeyDPadLeft()
    {
        if (count > 0 && col - 1 > -1)
        {
            touchLineArea = true;
            col -= 1;
            postInvalidate();
        }
        return true;
    }

    /**
     * Moves the cursor one tick right, stopping at the last tick, and always reports the key as
     * handled.
     */
    public boolean onKeyDPadRight()
    {
        if (count > 0 && col + 1 < count)
        {
            touchLineArea = true;
            col += 1;
            postInvalidate();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event)
    {

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // Presses outside the rectangle from the price area's top to the volume area's bottom
        // return false, so the event is not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (count > 0 && drawX[0][0] <= touchX && drawX[0][1] >= touchX && drawY[0][0] <= touchY
                    && drawY[1][1] >= touchY)
            {

                if (true == landscapeMode)
                {
                    // Selects the tick at touchX, or the one before the first tick beyond it. With
                    // ticks at 50, 52 and 54, a touch at 53 selects index 1, a touch left of 50
                    // selects index 0, and a touch past 54 changes nothing.
                    for (int p = 0; p < tickPoint.length; p++)
                    {
                        if (tickPoint[p] == touchX)
                        {
                            touchLineArea = true;
                            col = p;
                            postInvalidate();
                            break;
                        }
                        else if (tickPoint[p] > touchX && p - 1 > -1)
                        {
                            touchLineArea = true;
                            col = p - 1;
                            postInvalidate();
                            break;
                        }
                    }
                }
                else
                {
                    // In portrait the first press only records landscape mode and asks the
                    // listener for landscape orientation.
                    landscapeMode = true;
                    diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            else
            {
                return false;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {

        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {

        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (count > 0 && drawX[0][0] <= touchX && drawX[0][1] >= touchX && drawY[0][0] <= touchY
                    && drawY[1][1] >= touchY)
            {

                if (true == landscapeMode)
                {
                    if (tickPoint == null)
                    {//尚未載入初資料前，不允許touch
                        return true;
                    }
                    // While dragging, only a tick within one pixel of the finger is selected;
                    // between ticks the cursor stays put.
                    for (int p = 0; p < tickPoint.length; p++)
                    {
                        if (tickPoint[p] == touchX || tickPoint[p] == touchX + 1 || tickPoint[p] == touchX - 1)
                        {
                            touchLineArea = true;
                            col = p;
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
        else
        {
            // Action types other than down, up, cancel and move are not consumed.
            return false;
        }
        return true;
    }

    /**
     * Any orientation change hides the cursor line and returns it to tick 0; every non-portrait
     * value counts as landscape.
     */
    public boolean screenOrientationChanged(int screenMode)
    {
        touchLineArea = false;
        col = 0;
        if (screenMode == Configuration.ORIENTATION_PORTRAIT)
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
     * The view keeps the DiagramData arrays themselves, not copies.
     */
    public void setData(STKItem stkItem, DiagramData diagramData)
    {
        stk = stkItem;
        count = diagramData.count;
        maxHi = 0;
        minLow = 0;
        if (stkItem != null)
        {
            if (stkItem.hi != null)
            {
                // The item's high and low seed the range until updateData recomputes them from
                // closes; a missing field leaves 0.
                maxHi = Double.parseDouble(stkItem.hi);
            }
            if (stkItem.low != null)
            {
                minLow = Double.parseDouble(stkItem.low);
            }
        }
        maxVol = diagramData.maxVol;
        hour = diagramData.hour;
        minute = diagramData.minute;
        close = diagramData.close;
        volum = diagramData.volume;

        // Sets the cumulative-volume baseline for updateData: type "ZZ" reads it from buy, others
        // from volume truncated to a long.
        if (stk.type.equals("ZZ"))
        {
            totalVolumn = Long.parseLong(stk.buy);
        }
        else
        {
            totalVolumn = (long) Double.parseDouble(stk.volume);
        }
        // dataRange[0] holds the session count; each later entry is an "HHMMHHMM" start and end.
        // "09301130" gives 9, 30, 11, 30 and adds 120 minutes.
        int cnt = Integer.parseInt(diagramData.dataRange[0]);
        area = new int[cnt][4];
        totalTickCount = 0;
        for (int p = 0; p < cnt; p++)
        {
            area[p][0] = Integer.parseInt(diagramData.dataRange[p + 1].substring(0, 2));
            area[p][1] = Integer.parseInt(diagramData.dataRange[p + 1].substring(2, 4));
            area[p][2] = Integer.parseInt(diagramData.dataRange[p + 1].substring(4, 6));
            area[p][3] = Integer.parseInt(diagramData.dataRange[p + 1].substring(6, 8));
            totalTickCount += area[p][2] * 60 + area[p][3] - (area[p][0] * 60 + area[p][1]);
        }
    }

    /**
     * 即時走勢
     */
    public void updateData()
    {
        // Current time in minutes from the item's hour and minute; if either fails to parse it
        // stays 0, which matches only a session starting at 00:00.
        int now = 0;
        boolean isIn = false;
        try
        {
            now = Integer.parseInt(stk.hour.trim()) * 60 + Integer.parseInt(stk.minute.trim());
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        // Ticks are recorded only while the current time lies inside a session, both ends
        // inclusive.
        for (int p = 0, pTotal = area.length; p < pTotal; p++)
        {
            if (area[p][0] * 60 + area[p][1] <= now && area[p][2] * 60 + area[p][3] >= now)
            {
                isIn = true;
                break;
            }
        }
        if (true == isIn)
        {
            boolean isAdd = true;
            int len = 0;
            // The first tick creates one-element arrays. A repeat of the last tick's time
            // overwrites it in place. A new time grows all four arrays by one and copies the old
            // entries.
            if (count == 0)
            {
                count = 1;
                hour = new String[1];
                minute = new String[1];
                close = new double[1];
                volum = new long[1];
            }
            else if (hour[count - 1].equals(stk.hour) && minute[count - 1].equals(stk.minute))
            {
                isAdd = false;
                len = count - 1;
            }
            else
            {
                len = count;
                count += 1;
                String hour2[] = hour;
                hour = null;
                hour = new String[count];
                System.arraycopy(hour2, 0, hour, 0, hour2.length);

                String minute2[] = minute;
                minute = null;
                minute = new String[count];
                System.arraycopy(minute2, 0, minute, 0, minute2.length);

                double close2[] = close;
                close = null;
                close = new double[count];
                System.arraycopy(close2, 0, close, 0, close2.length);

                long volum2[] = volum;
                volum = null;
                volum = new long[count];
                System.arraycopy(volum2, 0, volum, 0, volum2.length);
            }
            hour[len] = stk.hour;
            minute[len] = stk.minute;
            // The close comes from the item's deal price.
            close[len] = Float.parseFloat(stk.deal);
            // maxHi and minLow are rebuilt from all closes, replacing the item's high and low set
            // in setData.
            for (int n = 0; n < count; n++)
            {
                if (n == 0)
                {
                    maxHi = close[n];
                    minLow = close[n];
                }
                if (maxHi < close[n])
                {
                    maxHi = close[n];
                }
                if (minLow > close[n])
                {
                    minLow = close[n];
                }
            }
            long volume = 0;
            if (stk.type.equals("ZZ"))
            {
                volume = Long.parseLong(stk.buy);
            }
            else
            {
                volume = Double.valueOf(stk.volume).longValue();
            }
            // Per-tick volume is set only when cumulative volume grew; otherwise the entry keeps
            // its value, which is 0 for a new tick. For "ZZ" it is growth over the baseline in
            // millions: 8,000,000 against 5,000,000 gives 3. Other types take minVolume.
            if (volume > totalVolumn)
            {
                if (stk.type.equals("ZZ"))
                {
                    volum[len] = (volume - totalVolumn) / 1000000;
                }
                else
                {
                    volum[len] = Double.valueOf(stk.minVolume).longValue();
                }
                if (volum[len] > maxVol)
                {
                    maxVol = volum[len];
                }
                // The baseline moves only when a new tick was added, so repeated updates within
                // one minute measure growth from that minute's start.
                if (true == isAdd)
                {
                    totalVolumn = volume;
                }
            }

            // One redraw is requested now and another after 1.5 seconds.
            postInvalidate();
            postInvalidateDelayed(1500);
        }
    }
}
