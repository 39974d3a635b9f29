package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.object.FractionRect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawTextUtility {
	private static final boolean DEBUG = false;
    private static final String TAG = "DrawTextUtility";
	final static private int red_v3_simple = 0xff580000;
	final static private int green_v3_simple = 0xff004200;
	final static private int gray_dark_v3_simple = 0xff0b0e0f;
    /**
     * These statics are overwritten on every call, and getFractionSize and getFractionSize_simple
     * leave results in the last* fields. Drawing must stay on one thread, and results must be read
     * before the next call.
     */
    private static Rect rect = new Rect();
	private static BigDecimal bigDecimal;
    private static FractionRect fractionRect = new FractionRect();
    private static Paint textPaint = new Paint();
    private static Paint bgPaint = new Paint();
    private static Paint bgSimplePaint = new Paint();
    private static int lastWidth;
    private static int lastHeight;
    private static int lastUpWidth;
    private static int lastUpHeight;
    private static int lastDownWidth;
    private static int lastDownHeight;

    private static int fractionDistance;
    // Set by drawTextByTick before it delegates to the tick drawing.
    static boolean enabled = false;

    public static int tmpWidth;

    public static void calculateFractionSize(String value, STKItem item, float textSize, Paint paint, FractionRect fractionRect, String sign)
    {
        Bundle bundle = item.specialTag;
        String upValue = sign == null? "" : sign;
        String downValue;
        try
        {
            bigDecimal = new BigDecimal(value);
        }
        catch(NumberFormatException e)
        {
            paint.setTextSize(textSize);
            paint.getTextBounds(value, 0, value.length(), rect);
            fractionRect.clear();
            fractionRect.width = rect.width();
            // Height minus bottom leaves out the part below the baseline, so descenders do not
            // count toward the fitted height.
            fractionRect.height = rect.height() - rect.bottom;
            return;
        }
        // The gap is a tenth of the text size, so size 30 gives 3. It is used between the integer
        // and the fraction and between numerator and denominator.
        int distance = (int)textSize / 10;
        // A fraction is built only for a value with decimals and a cBuy other than null, empty or
        // "1". Anything else is measured as one plain string.
        if(bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")){
            downValue = item.cBuy;
            if(bigDecimal.intValue() != 0){
                // Only the magnitude of the integer part is shown, and a zero integer part adds
                // nothing. Any leading mark comes from sign alone.
                upValue += String.valueOf(Math.abs(bigDecimal.intValue()));
            }
            // Keeps only the decimal digits of the raw string, trailing zeros included. For
            // example, "12.250" has scale 3, giving "250"; with cBuy "32" the next step gives
            // 250*32/1000 = 8, so the value reads as 12 and 8/32.
            value = value.substring(value.length()-bigDecimal.scale(), value.length());
            try {
                if(Float.valueOf(Float.parseFloat(value)) !=0) {
                    // Scales the decimal digits to a numerator over cBuy. It keeps up to 10
                    // decimals rounded down and then drops trailing zeros, so an uneven result
                    // still yields a short string. A zero numerator skips this and keeps the raw
                    // digits, such as "00".
                    value = new BigDecimal(value).multiply(new BigDecimal(downValue)).divide(new BigDecimal(10).pow((int) (bigDecimal.scale())), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
            }catch (Exception e){
                // keep the raw decimal digits as the numerator
            }

            fractionRect.clear();
            paint.setTextSize(textSize);
            paint.getTextBounds(upValue, 0, upValue.length(), rect);
            fractionRect.integerWidth = rect.width();
            fractionRect.integerHeight = rect.height();
            fractionRect.integerBottom = rect.bottom;
            paint.setTextSize(textSize);
            paint.getTextBounds(value, 0, value.length(), rect);
            fractionRect.fractionUpHeight = rect.height();
            fractionRect.fractionUpWidth = rect.width();

            paint.setTextSize(textSize);
            paint.getTextBounds(downValue, 0, downValue.length(), rect);
            fractionRect.fractionDownWidth = rect.width();
            fractionRect.fractionDownHeight = rect.height();
            fractionRect.fractionWidth = fractionRect.fractionUpWidth > fractionRect.fractionDownWidth ? fractionRect.fractionUpWidth : fractionRect.fractionDownWidth;
            fractionRect.fractionHeight = fractionRect.fractionDownHeight + fractionRect.fractionUpHeight + distance;
            // Total width is the integer part, plus the wider of numerator and denominator, plus a
            // gap on each side of the fraction.
            fractionRect.width = fractionRect.integerWidth + fractionRect.fractionWidth + distance *  2;
            fractionRect.height = fractionRect.integerHeight > fractionRect.fractionHeight ? fractionRect.integerHeight : fractionRect.fractionHeight;
        }else{
            paint.setTextSize(textSize);
            paint.getTextBounds(value, 0, value.length(), rect);
            fractionRect.clear();
            fractionRect.integerWidth = rect.width();
            fractionRect.integerHeight = rect.height();
            fractionRect.integerBottom = rect.bottom;
            fractionRect.width = fractionRect.integerWidth;
            fractionRect.height = rect.height() - rect.bottom;
        }
    }

    public static float calculateSize(String value, Paint paint, int maxWidth, int maxHeight, float textSize)
    {
        if(paint == null) paint = new Paint();
        paint.setTextSize(textSize);
        paint.getTextBounds(value, 0, value.length(), rect);

        // Shrinks by one unit until the bounds fit. If the text never fits, the loop stops and the
        // returned size is 0 or less.
        while(rect.width() > maxWidth || rect.height() > maxHeight)
        {
            textSize -= 1;
            if(textSize <= 0) break;
            paint.setTextSize(textSize);
            paint.getTextBounds(value, 0, value.length(), rect);
        }

        return textSize;
    }

    public static void drawFraction(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align)
    {
       drawFraction(canvas, value, item, x, y, width, height, textSize, textPaint, align, null);
    }

    public static void drawFraction_land(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align)
    {
        drawFraction_land(canvas, value, item, x, y, width, height, textSize, textPaint, align, null);
    }

    private static void drawNormal(Canvas canvas, String value, float x, float y, float width, float height, float textSize, int align, Paint textPaint)
    {
        drawNormal(canvas, value, x, y, width, height, textSize, align, textPaint, true);

    }

    public static void drawSimpleText(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint textPaint, String text, int align)
    {
        if(text == null) return;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), rect);

        float width = right - left;
        float height = bottom - top;
        while(rect.width() > width || rect.height() > height)
        {
            textSize -= 1;
            if(textSize <= 0) break;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), rect);
        }

        if(align == Gravity.RIGHT)
        {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Puts the centre of the measured glyph bounds on the centre of the box. With top 0,
            // height 40, a text height of 20 and a bottom of 4, the baseline is at 0+20+10-4 = 26.
            canvas.drawText(text, right, top+height/2f+rect.height()/2-rect.bottom, textPaint);
        }
        else if(align == Gravity.CENTER)
        {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, left+width/2f, top+height/2f+rect.height()/2-rect.bottom, textPaint);
        }
        else if(align == Gravity.LEFT)
        {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, left, top+height/2f+rect.height()/2-rect.bottom, textPaint);
        }
        else
        {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, top+height/2f+rect.height()/2-rect.bottom, textPaint);
        }
    }

    public static void drawTextBySTK(Context context, STKItem item, String value, String sign, float x, float y, float width, float height, Canvas canvas, float textSize, int align, Paint textPaint)
    {
        drawTextBySTK(context, item, value, sign, x, y, width, height, canvas, textSize, align, textPaint, null);
	}

	public static void drawTextByTick(Context context, String text, String[] bundleArray, String sign, STKItem item, float x, float y, float width, float height, Canvas canvas, float textSize, int align, int textRatio, boolean isSupportDecimal)
    {
        // The flag is static and stays set after this call returns, so later drawing sees it too.
        enabled = isSupportDecimal;
        drawTextByTick(context, text, bundleArray, sign, item, x, y, width, height, canvas, textSize, align, textRatio);
    }

    public static String formatVolume(Context context, String volume, String marketType, String status, String digit_vol){
	    String strVolume = "--";
        // Null, empty, "0" and "--" all show as "--".
        if(volume == null || volume.equals("0") || volume.length() == 0 || volume.equals("--")) strVolume =  "--";
        else if(status != null && status.equals("ZZ")) strVolume = FinanceFormat.formatVolume(context, marketType, volume);
        else if(marketType != null && marketType.equals("06")){
            // Market "06" divides the volume by digit_vol, keeping one fewer decimal than the
            // divisor has characters. For example, "1000" keeps 3 decimals. digit_vol must not be
            // null on this path.
            int digit = digit_vol.length()-1;
            digit = digit >= 0 ? digit:0;
            strVolume = FinanceFormat.formatVolume(context, marketType, MathUtility.div_down(volume, digit_vol, digit));
        }else{
            if(CommonInfo.showMode == 0) strVolume = FinanceFormat.formatVolume(context, marketType, volume);
            else
            {
                    strVolume = FinanceFormat.formatVolume(context, marketType, volume);
            }
        }
        return strVolume;
    }

    public static int getFinanceBackgroundColor(float value1f, float value2f)
    {
        // Green when the first value is higher, red when it is lower, and dark gray when the two
        // are equal.
        if(value1f > value2f){
            return green_v3_simple;
        }
        else if(value1f < value2f){
            return red_v3_simple;
        }
        else return gray_dark_v3_simple;
    }

 public static int getFinanceColor(double value, double price)
    {
        return FinanceFormat.getFinanceColor(value, price);
    }

    public static String getFormattedFractionString(double value, STKItem item, String head)
    {
        // Passes Java's text form of the double, so 12.0 arrives as "12.0".
        return getFormattedFractionString(String.valueOf(value), item, head);
    }

    private static void getFractionSize(String value1, String value2, Paint textPaint)
    {
        textPaint.getTextBounds(value1, 0, value1.length(), rect);
        lastUpHeight = rect.height();
        lastUpWidth = rect.width();
        textPaint.getTextBounds(value2, 0, value2.length(), rect);
        lastDownWidth = rect.width();
        lastDownHeight = rect.height();
    }

    private static void getFractionSize_simple(String value, Paint textPaint)
    {
        textPaint.getTextBounds(value, 0, value.length(), rect);
        lastHeight = rect.height();
        lastWidth = rect.width();
    }

    private static boolean isChineseCharacter(String value)
    {
        // Is true if at least one character falls in the range U+4E00 to U+9FA5.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(value);
        return (matcher.find());
    }

    public static void setNCData(final Context context, final STKItem stkItem, final ArrayList<NCData> ncDataArray, final int ncDataArrayIndex) {

        DiagramNC diagramNC = new DiagramNC(context);
        diagramNC.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        // When ncDataArray is not null, ncDataArrayIndex must be within its bounds, because get
        // throws otherwise.
        if (stkItem != null && ncDataArray != null && ncDataArray.get(ncDataArrayIndex) != null) {
            diagramNC.setItem(stkItem);
            diagramNC.setVolumeUnit(FinanceFormat.formatVolumeUnit(stkItem.marketType, ncDataArray.get(ncDataArrayIndex).maxVolumeText));
            diagramNC.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(context, stkItem.marketType, ncDataArray.get(ncDataArrayIndex).maxVolumeText));
            diagramNC.setNCData(ncDataArray.get(ncDataArrayIndex));
            diagramNC.postInvalidate();
        } else if (stkItem != null) {
            diagramNC.setItem(stkItem);
            diagramNC.setNCData(null);
            diagramNC.postInvalidate();
        } else {
            diagramNC.setItem(null);
            diagramNC.setNCData(null);
            diagramNC.postInvalidate();
        }
    }

    public static void drawFraction(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align, String sign)
    {
        drawFraction(canvas, value, item, x, y, width, height, textSize, textPaint, align, sign, null, 10);
    }

    public static void drawFraction_land(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align, String sign)
    {
        Bundle bundle = item.specialTag;
        String upValue = "";
        String downValue="";
        if (sign == null)
            sign = "";

        try
        {
            // Stripping first means "12.50" is handled as scale 1 and "12.00" as scale 0. A value
            // with scale 0 takes the plain-text path.
            bigDecimal = new BigDecimal(value).stripTrailingZeros();
        }
        catch (NumberFormatException e)
        {
            drawNormal(canvas, value, x, y, width, height, textSize, align, textPaint);
            return;
        }
        // toPlainString avoids exponent notation, which stripTrailingZeros can produce for whole
        // numbers such as 100.
        value = bigDecimal.toPlainString();
        // In this layout the gap is a fifth of the text size.
        int distance = (int) textSize / 5;
        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1"))
        {
            downValue = item.cBuy;

            // numerator of the fraction from the decimal digits
            String subValue = value.substring(value.length() - bigDecimal.scale(), value.length());
            // cBuy must be a decimal number string here, since nothing catches a parse failure.
            subValue = new BigDecimal(subValue).multiply(new BigDecimal(downValue)).divide(new BigDecimal(10).pow((int) (bigDecimal.scale())), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            upValue = sign;
            if (bigDecimal.intValue() != 0)
            {
                upValue += String.valueOf(Math.abs(bigDecimal.intValue()));
            }
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(upValue, 0, upValue.length(), rect);
            int realUpWidth = rect.width();
            int headHeight = rect.height();
            int headBottom = rect.bottom;
            // The fraction is drawn inline as "numerator/denominator" at two thirds of the
            // integer's size.
            value = subValue + "/" + downValue;
            textPaint.setTextSize(textSize * 2f / 3f);
            getFractionSize_simple(value, textPaint);
            int realDownWidth = lastWidth;

            // The integer size and the fraction size shrink together, and the gap is recomputed,
            // until both parts and two gaps fit the width.
            while (realUpWidth + realDownWidth + distance * 2 > width)
            {
                textSize -= 1;
                if (textSize <= 0)
                    break;
                distance = (int) textSize / 5;
                textPaint.setTextSize(textSize);
                rect.setEmpty( );
                textPaint.getTextBounds(upValue, 0, upValue.length(), rect);
                realUpWidth = rect.width();
                headHeight = rect.height();
                headBottom = rect.bottom;
                textPaint.setTextSize(textSize * 2f / 3f);
                getFractionSize_simple(value, textPaint);
                realDownWidth = lastWidth;
            }
            textPaint.setTextSize(textSize);
            if (align == Gravity.LEFT)
            {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(upValue, x + distance, y + height / 2f + headHeight / 2 - headBottom, textPaint);
                textPaint.setTextSize(textSize * 2f / 3f);
                // Uses the fraction's own height from the smaller size together with the integer's
                // bottom, so both parts share a baseline.
                canvas.drawText(value, x + realUpWidth + distance * 2, y + height / 2f + lastHeight / 2 - headBottom, textPaint);
            }
            else if (align == Gravity.RIGHT)
            {
                textPaint.setTextAlign(Paint.Align.RIGHT);

                // With right alignment, the integer ends just before the fraction, and the
                // fraction ends one gap inside the right edge.
                canvas.drawText(upValue, x + width - realDownWidth - distance * 2, y + height / 2f + headHeight / 2 - headBottom, textPaint);
                textPaint.setTextSize(textSize * 2f / 3f);
                canvas.drawText(value, x + width - distance, y + height / 2f + lastHeight / 2 - headBottom, textPaint);
            }
            else
            {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(upValue, x + distance, y + height / 2f + headHeight / 2 - headBottom, textPaint);
                textPaint.setTextSize(textSize * 2f / 3f);
                canvas.drawText(value, x + realUpWidth + distance * 2, y + height / 2f + lastHeight / 2 - headBottom, textPaint);
            }
        }
		else
		{
		    drawNormal(canvas, value, x, y, width, height, textSize, align, textPaint);
		}
	}
}
