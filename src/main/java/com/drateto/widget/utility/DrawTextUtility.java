/*
 * Draws quote values such as prices, volumes, flags and names into cell rectangles on an Android
 * Canvas. Colours come from an STKItem and skin keys, and text shrinks one unit at a time until it
 * fits. Every drawTextBySTK overload forwards by position down a chain that ends in the
 * 21-parameter drawTextBySTK, which switches on a type string; the drawTextByTick overloads end in
 * the 14-parameter one, which switches on an id. Each branch formats a value, paints a background
 * and hands the text to drawNormal, drawSimpleText, drawFraction or drawFraction_land. The drawing
 * methods share static scratch state, so calls must not interleave across threads.
 */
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
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import java.math.RoundingMode;
import android.graphics.Color;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import java.text.DecimalFormat;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.R;
import org.json.JSONObject;

public class DrawTextUtility {
	private static final boolean DEBUG = false;
    private static final String TAG = "DrawTextUtility";
	/**
	 * ARGB cell backgrounds returned by getFinanceBackgroundColor(float, float) when the first
	 * value is higher, lower or equal. The literal 0xFF0B0E0F used by the SIMPLE branches has the
	 * same value as gray_dark_v3_simple.
	 */
	final static private int red_v3_simple = 0xff580000;
	final static private int green_v3_simple = 0xff004200;
	final static private int gray_dark_v3_simple = 0xff0b0e0f;
    /**
     * Scratch bounds shared by every measuring call. After a getTextBounds it holds the last
     * string measured, and the non-scaling drawNormal paths read it, so what it holds depends on
     * call order.
     */
    private static Rect rect = new Rect();
	/**
	 * Scratch holder for the parsed number in the fraction methods; each one overwrites it before
	 * reading it, so nothing is carried between calls.
	 */
	private static BigDecimal bigDecimal;
    /**
     * Reused output of calculateFractionSize for the two price-and-range branches of the main
     * dispatcher.
     */
    private static FractionRect fractionRect = new FractionRect();
    /**
     * Shared paints: both dispatchers reset textPaint and bgPaint on entry and then set colour,
     * size and flags per branch, so settings from an earlier call are dropped.
     */
    private static Paint textPaint = new Paint();
    private static Paint bgPaint = new Paint();
    /**
     * Paint for the rounded backgrounds of the SIMPLE cell types; it is never reset, and each use
     * sets colour, style and anti-aliasing before drawing.
     */
    private static Paint bgSimplePaint = new Paint();
    /**
     * Sizes from the last measurement: lastWidth and lastHeight come from getFractionSize_simple,
     * the Up and Down pairs from getFractionSize. drawFraction_land reads lastWidth and lastHeight
     * right after measuring.
     */
    private static int lastWidth;
    private static int lastHeight;
    private static int lastUpWidth;
    private static int lastUpHeight;
    private static int lastDownWidth;
    private static int lastDownHeight;

    private static int fractionDistance;
    // Set by drawTextByTick before it delegates to the tick drawing.
    static boolean enabled = false;

    /**
     * Total width of the last price-and-range pair drawn by the UPDN_PRICE_RANGE or
     * ODD_INTRA_UPDN_PRICE_RANGE branch, cast to int, so callers can place what follows.
     */
    public static int tmpWidth;

    /**
     * Measures a price as a whole part beside a stacked fraction and writes the sizes into
     * fractionRect without drawing. The fraction layout applies only when value has decimals and
     * item.cBuy is set and not 1; otherwise the plain text is measured. Example: 12.5 with cBuy 8
     * and sign + gives whole part +12 and numerator 4, since 5 times 8 over 10 is 4, so the width
     * is the width of +12, plus the wider of 4 and 8, plus two gaps of textSize / 10.
     */
    public static void calculateFractionSize(String value, STKItem item, float textSize, Paint paint, FractionRect fractionRect, String sign)
    {
        Bundle bundle = item.specialTag;
        // A null sign becomes empty so the whole-part text can be appended to it.
        String upValue = sign == null? "" : sign;
        String downValue;
        try
        {
            bigDecimal = new BigDecimal(value);
        }
        catch(NumberFormatException e)
        {
            // Non-numeric text such as -- is measured as one plain string; its height leaves out
            // the descent below the baseline.
            paint.setTextSize(textSize);
            paint.getTextBounds(value, 0, value.length(), rect);
            fractionRect.clear();
            fractionRect.width = rect.width();
            fractionRect.height = rect.height() - rect.bottom;
            return;
        }
        // Gap between the parts and between numerator and denominator, one tenth of the size
        // truncated: size 24 gives 2.
        int distance = (int)textSize / 10;
        // The fraction layout needs digits after the point and a denominator that is neither empty
        // nor 1; cBuy is parsed as a decimal string.
        if(bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1")){
            downValue = item.cBuy;
            // A zero whole part is left out, so 0.5 shows only the sign and the fraction.
            if(bigDecimal.intValue() != 0){
                upValue += String.valueOf(Math.abs(bigDecimal.intValue()));
            }
            // Keeps the last scale characters, the decimal digits as written: 12.50 has scale 2
            // and gives 50.
            value = value.substring(value.length()-bigDecimal.scale(), value.length());
            try {
                // Numerator is the digits times cBuy over 10 to the scale, cut to 10 places and
                // stripped: 50 times 8 over 100 is 4. A zero digit string such as 00 from 12.00
                // keeps its raw text, as does any failure.
                if(Float.valueOf(Float.parseFloat(value)) !=0) {
                    value = new BigDecimal(value).multiply(new BigDecimal(downValue)).divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
                }
            }catch (Exception e){
                // keep the raw decimal digits as the numerator
            }

            // Cleared before filling so fields from an earlier measurement do not leak into this
            // one.
            fractionRect.clear();
            paint.setTextSize(textSize);
            // All three parts, whole part, numerator and denominator, are measured at textSize.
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
            // The fraction column is as wide as its wider line and as tall as both lines plus one
            // gap.
            fractionRect.fractionWidth = fractionRect.fractionUpWidth > fractionRect.fractionDownWidth ? fractionRect.fractionUpWidth : fractionRect.fractionDownWidth;
            fractionRect.fractionHeight = fractionRect.fractionDownHeight + fractionRect.fractionUpHeight + distance;
            // Total width adds a gap on each side of the column; total height is the taller of the
            // whole part and the column.
            fractionRect.width = fractionRect.integerWidth + fractionRect.fractionWidth + distance *  2;
            fractionRect.height = fractionRect.integerHeight > fractionRect.fractionHeight ? fractionRect.integerHeight : fractionRect.fractionHeight;
        }else{
            // Plain layout: only the integer fields and the overall size are set, with the same
            // height rule as the non-numeric case.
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

    /**
     * Returns the size, stepping down by 1 from textSize, at which value fits inside maxWidth by
     * maxHeight, or 0 or below if nothing fits. The paint is left at the returned size. If width
     * scales with size, text 120 wide at size 20 is 102 at 17 and 96 at 16, so maxWidth 100
     * returns 16.
     */
    public static float calculateSize(String value, Paint paint, int maxWidth, int maxHeight, float textSize)
    {
        // A null paint is replaced by a new default Paint, so sizing then uses default typeface
        // metrics rather than the caller's.
        if(paint == null) paint = new Paint();
        paint.setTextSize(textSize);
        paint.getTextBounds(value, 0, value.length(), rect);

        while(rect.width() > maxWidth || rect.height() > maxHeight)
        {
            textSize -= 1;
            if(textSize <= 0) break;
            paint.setTextSize(textSize);
            paint.getTextBounds(value, 0, value.length(), rect);
        }

        return textSize;
    }

    /**
     * Delegates with no sign; the chain ends in the drawFraction taking a RoundingMode, here with
     * null mode and scale 10.
     */
    public static void drawFraction(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align)
    {
       drawFraction(canvas, value, item, x, y, width, height, textSize, textPaint, align, null);
    }

    /**
     * Delegates to the sign-taking drawFraction_land with no sign.
     */
    public static void drawFraction_land(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align)
    {
        drawFraction_land(canvas, value, item, x, y, width, height, textSize, textPaint, align, null);
    }

    /**
     * Short form that auto-scales: delegates to the ten-parameter drawNormal with isAutoScale
     * true.
     */
    private static void drawNormal(Canvas canvas, String value, float x, float y, float width, float height, float textSize, int align, Paint textPaint)
    {
        drawNormal(canvas, value, x, y, width, height, textSize, align, textPaint, true);

    }

    /**
     * Draws text vertically centred in the box from left, top to right, bottom, given as
     * coordinates, after shrinking it by 1 until its bounds fit. align is matched exactly against
     * Gravity.RIGHT, CENTER and LEFT. Null text draws nothing.
     */
    public static void drawSimpleText(Context context, float left, float top, float right, float bottom, Canvas canvas, float textSize, Paint textPaint, String text, int align)
    {
        if(text == null) return;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), rect);

        // Width and height come from the two corners here, unlike drawNormal, which takes them
        // directly.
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
            // The baseline puts the middle of the text bounds on the middle of the box: half the
            // box height plus half the text height, minus the descent. A box 40 high and text 20
            // high with bottom 4 put the baseline 26 below top.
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
            // Any other align value falls back to right alignment.
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, top+height/2f+rect.height()/2-rect.bottom, textPaint);
        }
    }

    /**
     * Forwards with a null colour array into the chain that ends in the 21-parameter
     * drawTextBySTK; there value arrives as id, sign as type, and the four floats as left, top,
     * right and bottom.
     */
    public static void drawTextBySTK(Context context, STKItem item, String value, String sign, float x, float y, float width, float height, Canvas canvas, float textSize, int align, Paint textPaint)
    {
        drawTextBySTK(context, item, value, sign, x, y, width, height, canvas, textSize, align, textPaint, null);
	}

	/**
	 * Stores isSupportDecimal in the static enabled flag, which changes the UPDN_PRICE and both
	 * COMBINE outputs, then forwards. The flag stays set for later calls through any overload
	 * until this method runs again. textRatio fills the int colour parameter of the 13-parameter
	 * overload it reaches.
	 */
	public static void drawTextByTick(Context context, String text, String[] bundleArray, String sign, STKItem item, float x, float y, float width, float height, Canvas canvas, float textSize, int align, int textRatio, boolean isSupportDecimal)
    {
        enabled = isSupportDecimal;
        drawTextByTick(context, text, bundleArray, sign, item, x, y, width, height, canvas, textSize, align, textRatio);
    }

    /**
     * Formats a volume for display, returning -- for null, 0, empty or -- input. Status ZZ formats
     * the raw volume; market type 06 first divides by digit_vol, rounding down to one fewer
     * decimal places than digit_vol has characters; any other case formats the raw volume.
     */
    public static String formatVolume(Context context, String volume, String marketType, String status, String digit_vol){
	    String strVolume = "--";
        // volume is tested for null before any method is called on it.
        if(volume == null || volume.equals("0") || volume.length() == 0 || volume.equals("--")) strVolume =  "--";
        else if(status != null && status.equals("ZZ")) strVolume = FinanceFormat.formatVolume(context, marketType, volume);
        else if(marketType != null && marketType.equals("06")){
            // digit_vol must be non-null here. 1000 gives 3 places; an empty string gives -1,
            // which is raised to 0.
            int digit = digit_vol.length()-1;
            digit = digit >= 0 ? digit:0;
            strVolume = FinanceFormat.formatVolume(context, marketType, MathUtility.div_down(volume, digit_vol, digit));
        }else{
            // Both display modes take the same call.
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) strVolume = FinanceFormat.formatVolume(context, marketType, volume);
            else
            {
                    strVolume = FinanceFormat.formatVolume(context, marketType, volume);
            }
        }
        return strVolume;
    }

    /**
     * Returns the constant named green when value1f is above value2f, red when below, and dark
     * gray when equal. The String overload passes the earlier value first, so yClose 50 and deal
     * 48 give the green constant.
     */
    public static int getFinanceBackgroundColor(float value1f, float value2f)
    {
        if(value1f > value2f){
            return green_v3_simple;
        }
        else if(value1f < value2f){
            return red_v3_simple;
        }
        else return gray_dark_v3_simple;
    }

 /**
  * Passes straight through to FinanceFormat.getFinanceColor with the arguments in the same order.
  */
 public static int getFinanceColor(double value, double price)
    {
        return FinanceFormat.getFinanceColor(value, price);
    }

    /**
     * Converts the double with String.valueOf and uses the String overload.
     */
    public static String getFormattedFractionString(double value, STKItem item, String head)
    {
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

    /**
     * Stores the bounds of value at the paint's current size in lastWidth and lastHeight;
     * drawFraction_land reads them right after the call.
     */
    private static void getFractionSize_simple(String value, Paint textPaint)
    {
        textPaint.getTextBounds(value, 0, value.length(), rect);
        lastHeight = rect.height();
        lastWidth = rect.width();
    }

    /**
     * True when value holds at least one character from U+4E00 to U+9FA5, since find looks for any
     * match rather than a whole-string one. The pattern is compiled again on every call, and the
     * note wrapping calls it once per character.
     */
    private static boolean isChineseCharacter(String value)
    {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(value);
        return (matcher.find());
    }

    /**
     * Builds a new DiagramNC from context, sets the high-low price type, fills it from the item
     * and the chosen NCData entry, and requests a redraw with postInvalidate. With an item but no
     * entry it sets the item and null data; with no item it sets both to null.
     */
    public static void setNCData(final Context context, final STKItem stkItem, final ArrayList<NCData> ncDataArray, final int ncDataArrayIndex) {

        DiagramNC diagramNC = new DiagramNC(context);
        diagramNC.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
        // ncDataArrayIndex must be inside the list, because ArrayList.get throws
        // IndexOutOfBoundsException before the null check on the entry is reached.
        if (stkItem != null && ncDataArray != null && ncDataArray.get(ncDataArrayIndex) != null) {
            diagramNC.setItem(stkItem);
            // Volume unit and its label both come from the entry's maxVolumeText together with the
            // item's market type.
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

    /**
     * Adds a null RoundingMode and scale 10, which selects the path that cuts the numerator to 10
     * places rounding down.
     */
    public static void drawFraction(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align, String sign)
    {
        drawFraction(canvas, value, item, x, y, width, height, textSize, textPaint, align, sign, null, 10);
    }

    /**
     * Draws a price on one line as a full-size whole part followed by numerator/denominator text
     * at two-thirds size, shrinking both until they fit the width. Non-numeric values, values
     * without decimals, and items with cBuy empty or 1 are drawn plainly by drawNormal. Example:
     * 12.5 with cBuy 8 draws 12 and then 4/8.
     */
    public static void drawFraction_land(Canvas canvas, String value, STKItem item, float x, float y, float width, float height, float textSize, Paint textPaint, int align, String sign)
    {
        Bundle bundle = item.specialTag;
        String upValue = "";
        String downValue="";
        // sign may be null from callers; an empty string lets it be concatenated.
        if (sign == null)
            sign = "";

        try
        {
            // Trailing zeros are stripped so 12.50 lays out like 12.5, and an integer such as 100
            // ends with a scale below 1 and takes the plain path.
            bigDecimal = new BigDecimal(value).stripTrailingZeros();
        }
        catch (NumberFormatException e)
        {
            drawNormal(canvas, value, x, y, width, height, textSize, align, textPaint);
            return;
        }
        value = bigDecimal.toPlainString();
        // Gap between the parts is a fifth of the size, truncated: size 24 gives 4.
        int distance = (int) textSize / 5;
        if (bigDecimal.scale() > 0 && item.cBuy != null && !item.cBuy.equals("") && !item.cBuy.equals("1"))
        {
            downValue = item.cBuy;

            // numerator of the fraction from the decimal digits
            String subValue = value.substring(value.length() - bigDecimal.scale(), value.length());
            // Numerator: the decimal digits times cBuy over 10 to the scale, cut to 10 places: 5
            // times 8 over 10 gives 4.
            subValue = new BigDecimal(subValue).multiply(new BigDecimal(downValue)).divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            upValue = sign;
            // A zero whole part is left out, so 0.5 with sign - shows only - before the fraction.
            if (bigDecimal.intValue() != 0)
            {
                upValue += String.valueOf(Math.abs(bigDecimal.intValue()));
            }
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(upValue, 0, upValue.length(), rect);
            int realUpWidth = rect.width();
            int headHeight = rect.height();
            int headBottom = rect.bottom;
            value = subValue + "/" + downValue;
            // The fraction text is measured at two-thirds size; getFractionSize_simple leaves its
            // bounds in lastWidth and lastHeight.
            textPaint.setTextSize(textSize * 2f / 3f);
            getFractionSize_simple(value, textPaint);
            int realDownWidth = lastWidth;

            // Steps down by 1 until the whole part, the fraction and two gaps fit the width;
            // height is not checked. Gap, whole part and fraction are all measured again at each
            // step.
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
            // Restores full size for the whole part, since the measuring left the paint at
            // fraction size.
            textPaint.setTextSize(textSize);
            if (align == Gravity.LEFT)
            {
                textPaint.setTextAlign(Paint.Align.LEFT);
                // The whole part starts one gap in, with its own bounds centred on the cell
                // middle.
                canvas.drawText(upValue, x + distance, y + height / 2f + headHeight / 2 - headBottom, textPaint);
                textPaint.setTextSize(textSize * 2f / 3f);
                // The fraction follows after the whole part and a second gap; its baseline uses
                // the fraction's height with the whole part's descent.
                canvas.drawText(value, x + realUpWidth + distance * 2, y + height / 2f + lastHeight / 2 - headBottom, textPaint);
            }
            else if (align == Gravity.RIGHT)
            {
                // Both pieces are right-aligned: the whole part ends two gaps plus the fraction
                // width before the right edge, the fraction one gap before it.
                textPaint.setTextAlign(Paint.Align.RIGHT);

                canvas.drawText(upValue, x + width - realDownWidth - distance * 2, y + height / 2f + headHeight / 2 - headBottom, textPaint);
                textPaint.setTextSize(textSize * 2f / 3f);
                canvas.drawText(value, x + width - distance, y + height / 2f + lastHeight / 2 - headBottom, textPaint);
            }
            else
            {
                // Any other gravity, centre included, is laid out as for LEFT.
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

	
	/**
	 * Sizes of a stacked fraction from the four-argument getFractionSize: leftWidth and
	 * numeratorHeight belong to the numerator, denominatorWidth and bottomHeight to the
	 * denominator. bounds refers to the Rect passed in, which is the shared scratch rect, so it
	 * changes with later measurements, while the int fields keep the values measured.
	 */
	static class FractionSizeInfo {
		Rect bounds;
		int numeratorHeight;
		int bottomHeight;
		int leftWidth;
		int denominatorWidth;
		public FractionSizeInfo(Rect bounds) {
			this.bounds = bounds;
		}
	}

    
    /**
     * Draws one line of text in the box x, y, w, h; null text draws nothing. With isAutoScale the
     * size steps down by 1 from textsize until the bounds and their right edge fit. Without it the
     * paint's size is kept and the baseline uses whatever the shared rect holds. Gravity is tested
     * by bits: LEFT (3) first, which START also matches, then RIGHT (5), then TOP with
     * CENTER_HORIZONTAL near the top, and anything else, CENTER (17) included, centred.
     */
    private static void drawNormal(Canvas canvas, String text, float x, float y, float w, float h, float textsize, int gravity, Paint paint, boolean isAutoScale) {
		if(text == null) {
			return;
		}
    	if(isAutoScale) {
    		float newTsize = textsize;
			paint.setTextSize(newTsize);
			paint.getTextBounds(text, 0, text.length(), rect);
			
			// rect.right is checked as well as the width, so text whose bounds begin right of the
			// origin still has to end inside w.
			while((rect.width() > w || rect.height() > h || rect.right > w)){
				newTsize--;
				if(newTsize <= 0) {
					break;
				}
				paint.setTextSize(newTsize);
				paint.getTextBounds(text, 0, text.length(), rect);
			}
			
			if((gravity & Gravity.LEFT) == Gravity.LEFT) {
				paint.setTextAlign(Align.LEFT);
				canvas.drawText(text, x, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
	    	} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				paint.setTextAlign(Align.RIGHT);
				canvas.drawText(text, x + w, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
			} else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)){
				paint.setTextAlign(Align.CENTER);
				// Top placement starts from y and offsets by twice the bounds' centre and by the
				// font's top and ascent metrics instead of centring in h.
				canvas.drawText(text, x + w / 2, y - rect.exactCenterY()*2 - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent, paint);
	      	} else{
				paint.setTextAlign(Align.CENTER);
				// The centre case also shifts left by half of rect.left, the offset of the glyph
				// bounds from the drawing origin.
				canvas.drawText(text, x + w / 2 - rect.left / 2, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
	      	}
	      	return;
    	}
		// Non-scaling branch: textsize is not used, and rect must already hold this text's bounds
		// at the paint's size for the centring to come out right.
		if((gravity & Gravity.LEFT) == Gravity.LEFT) {
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(text, x, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
		} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(text, x + w, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
		} else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(text, x + w / 2, y - rect.exactCenterY()*2 - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent, paint);
		} else {
			paint.setTextAlign(Align.CENTER);
			// Unlike the scaling branch, this centre case does not subtract rect.left.
			canvas.drawText(text, x + w / 2, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
		}
    }


	/**
	 * @param context
	 * @param itemName	項次名稱
	 * @param strValue	數值
	 * @param strUnit	單位
	 * @param x			起點 x 座標
	 * @param y			起點 y 座標
	 * @param w			繪圖範圍寬度
	 * @param h			繪圖範圍高度
	 * @param canvas	繪圖物件
	 * @param textsize	文字大小
	 * @param gravity	狀態
	 * @param paint		繪圖用的物件
	 */
	public static void drawTextBySTK(Context context, STKItem stkItem, String itemName, String strValue, String strUnit, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, Paint paint){
		// Adds a null colour array; the chain ends in the 21-parameter drawTextBySTK with itemName
		// as id and strValue as type.
		drawTextBySTK(context, stkItem, itemName, strValue, strUnit, x, y, w, h, canvas, textsize, gravity, paint, null);
	}

	
	/**
	 * Parses both strings as floats, treating any that fail to parse as 0, and compares last
	 * against this. Both must be non-null, since parseFloat throws NullPointerException on null,
	 * which is not caught here. Example: 50 and 48 give the green constant, 48 and 50 the red one.
	 */
	public static int getFinanceBackgroundColor(String lastDate, String thisDate)
	{
		float thisValue = 0;
		float lastValue = 0;
		try
		{
			lastValue = Float.parseFloat(lastDate);
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			thisValue = Float.parseFloat(thisDate);
		}
		catch (NumberFormatException e)
		{
		}
		return getFinanceBackgroundColor(lastValue, thisValue);
	}

	
	/**
	 * Colour of a price against a reference: a null on either side gives the result for 0 and 0,
	 * and an unparsable string counts as 0. Callers here pass the reference, such as yClose, as
	 * thisDate and the price as lastDate, and the values reach FinanceFormat.getFinanceColor in
	 * that order.
	 */
	public static int getFinanceColor(String thisDate, String lastDate)
	{
		if (thisDate == null || lastDate == null)
		{
			return getFinanceColor(0D, 0D);
		}
		double lastValue = 0;
		double thisValue = 0;
		try
		{
			thisValue = Double.parseDouble(thisDate);
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			lastValue = Double.parseDouble(lastDate);
		}
		catch (NumberFormatException e)
		{
		}
		return getFinanceColor(thisValue, lastValue);
	}

	
	public static String getFormattedFractionString(String value, STKItem stkItem, String prefix){
		try{
			bigDecimal = new BigDecimal(value);
		}catch(NumberFormatException e){
			return value;
		}
		if(bigDecimal.scale() > 0 && stkItem.cBuy != null && !stkItem.cBuy.equals("") && !stkItem.cBuy.equals("1")){
			return new StringBuilder()
				.append(prefix != null ? prefix : "")
				.append(bigDecimal.intValue() != 0 ? String.valueOf(Math.abs(bigDecimal.intValue())) : "")
				.append("@")
				.append(new BigDecimal(value.substring(value.length() - bigDecimal.scale(), value.length()))// 取出小數點後的數值
				.multiply(new BigDecimal(stkItem.cBuy))// 乘上 cBuy
				.divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, RoundingMode.DOWN)// 小數點後10位，無條件捨去
				.stripTrailingZeros()// 去掉尾數0
				.toPlainString()// 不要科學計號表示
			)
			.append("|")
			.append(stkItem.cBuy)
			.toString();
		}
		return value;
	}

	
	/**
	 * Draws a price in x, y, w, h as a full-size whole part beside a stacked fraction, numerator
	 * over cBuy at two-thirds size with a line between. Commas are removed and trailing zeros
	 * stripped first. Text that does not parse, a value with no decimals, a zero value, or cBuy
	 * empty or 1 goes to drawNormal instead. mode null cuts the numerator to 10 places rounding
	 * down; otherwise scale and mode are used.
	 */
	public static void drawFraction(Canvas canvas, String value, STKItem stkItem, float x, float y, float w, float h, float textsize, Paint paint, int gravity, String prefix, RoundingMode mode, int scale){
		Bundle bundle = stkItem.specialTag;
		
		// Working copy, so the shrink loop and alignment changes stay off the caller's paint.
		Paint tmpPaint = new Paint(paint);
		
		// Commas matter only for parsing: 1,234.5 is parsed as 1234.5.
		boolean includeComma = !TextUtils.isEmpty(value) && value.contains(",") ? true : false;
		
		String strNoComma = value;
		try{
			if(includeComma){
				strNoComma = value.replaceAll(",", "");
			}
			
			bigDecimal = new BigDecimal(strNoComma).stripTrailingZeros();
		}catch(NumberFormatException e){
			// Non-numeric input, such as -- or a price with a shape in front, is drawn as plain
			// text with tmpPaint.
			drawNormal(canvas, strNoComma, x, y, w, h, textsize, gravity, tmpPaint);
			return;
		}
		
		// Plain text without commas or trailing zeros; also the source of the decimal digits
		// below.
		String noCommaFormat = bigDecimal.toPlainString();
		
		// 分子跟分母中間的距離，取字體大小的 1/10
		int margin = (int) textsize / 10;
		
		// 如果傳來 value = 0 就不走分數架構。
		boolean isEqualZero = !TextUtils.isEmpty(strNoComma) && strNoComma.matches("^[0]+(\\.[0]+)?$") ? true : false;// 一個以上的0，後面可接小數點與一個以上的0
		
		if(bigDecimal.scale() > 0 && stkItem.cBuy != null && !stkItem.cBuy.equals("") && !stkItem.cBuy.equals("1") && !isEqualZero){// 千萬如果數值為0，一定要不走分數設定
			// 左側數值
			String strLeft = new StringBuilder()
				.append(prefix != null ? prefix : "")
				.append(bigDecimal.intValue() != 0 ? String.valueOf(Math.abs(bigDecimal.intValue())) : "")
				.toString();
			
			// 取出小數點後的數值
			String strToProcess = noCommaFormat.substring(noCommaFormat.length() - bigDecimal.scale(), noCommaFormat.length());
			
			// 分子
			String strDivide;
			// Example: 375 times cBuy 8 over 1000 is 3, so 12.375 draws 12 and 3 over 8.
			if(mode == null){// 小數點後10位，無條件捨去
				strDivide = new BigDecimal(strToProcess)// 取出小數點後的數值
					.multiply(new BigDecimal(stkItem.cBuy))// 乘上 cBuy
					.divide(new BigDecimal(10).pow(bigDecimal.scale()), 10, RoundingMode.DOWN)// 小數點後10位，無條件捨去
					.stripTrailingZeros()// 去掉尾數0
					.toPlainString();// 不要科學計號表示
			}else{
				strDivide = new BigDecimal(strToProcess)// 取出小數點後的數值
					.multiply(new BigDecimal(stkItem.cBuy))// 乘上 cBuy
					.divide(new BigDecimal(10).pow(bigDecimal.scale()), scale, mode)// 依指定的位數與 RoundingMode
					.stripTrailingZeros()// 去掉尾數0
					.toPlainString();// 不要科學計號表示
			}
			
			// Separate bold paint for numerator, denominator and dividing line, copying colour and
			// alignment from tmpPaint.
			Paint dotPaint = new TextPaint();
			dotPaint.setAntiAlias(true);
			dotPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// 分數的字體大小是 2/3
			dotPaint.setTextSize(tmpPaint.getTextSize() / 1.5f);
			dotPaint.setColor(tmpPaint.getColor());
			dotPaint.setTextAlign(tmpPaint.getTextAlign());
			
			tmpPaint.getTextBounds(strLeft, 0, strLeft.length(), rect);// 左側數值
			int left_width = rect.width();
			int left_height = rect.height();
			int left_bottom = rect.bottom;
			
			// Measures numerator and cBuy at the fraction size; this also overwrites the shared
			// rect and the lastUp and lastDown statics.
			FractionSizeInfo fractionSizeInfo = getFractionSize(strDivide, stkItem.cBuy, dotPaint, rect);
			
			// The fraction column is as wide as its wider line.
			int maxWidth = Math.max(fractionSizeInfo.leftWidth, fractionSizeInfo.denominatorWidth);
			
			// 當寬度 > 控件寬度 || 高度 > 欄位高度
			while(left_width + maxWidth + (margin * 2) > w || (fractionSizeInfo.numeratorHeight + fractionSizeInfo.bottomHeight + (margin * 2)) > h){
				textsize--;
				
				if(textsize <= 0){
					break;
				}
				
				tmpPaint.setTextSize(textsize);
				dotPaint.setTextSize(tmpPaint.getTextSize() / 1.5f);
				
				// 重新測量左側數值
				rect.setEmpty();
				tmpPaint.getTextBounds(strLeft, 0, strLeft.length(), rect);
				left_width = rect.width();
				left_height = rect.height();
				left_bottom = rect.bottom;
				
				fractionSizeInfo = getFractionSize(strDivide, stkItem.cBuy, dotPaint, rect);
				
				maxWidth = Math.max(fractionSizeInfo.leftWidth, fractionSizeInfo.denominatorWidth);
			}
			
			// Gravity is tested by bits as in drawNormal: LEFT first, then RIGHT, else centred.
			if((gravity & Gravity.LEFT) == Gravity.LEFT) {
				// 左側
				tmpPaint.setTextAlign(Align.LEFT);
				canvas.drawText(strLeft, x, y + h / 2 + left_height / 2 - left_bottom, tmpPaint);
				
				// 右側
				dotPaint.setTextAlign(Align.CENTER);// 用中間計算就對了
				// Numerator and denominator are centre-aligned on the column middle, two margins
				// past the whole part; the numerator's baseline sits one margin above the cell
				// middle, the denominator's one denominator height plus a margin below it, and the
				// line runs along the middle.
				canvas.drawText(strDivide, x + left_width + (maxWidth / 2) + (margin * 2), y + h / 2 - margin, dotPaint);
				canvas.drawText(stkItem.cBuy, x + left_width + (maxWidth / 2) + (margin * 2), y + h / 2 + fractionSizeInfo.bottomHeight + margin, dotPaint);
				
				// 中線
				dotPaint.setStrokeWidth((int) textsize / 10);// 用線條 1/10
				// 用分數的開始點+左邊大小+左右間距再畫分隔線
				canvas.drawLine(x + left_width + (margin * 2), y + h / 2, x + left_width + (margin * 2) + maxWidth, y + h / 2, dotPaint);
			} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				// 左側
				tmpPaint.setTextAlign(Align.RIGHT);
				// Right gravity: the whole part ends two margins before the column, and the column
				// ends at the right edge.
				canvas.drawText(strLeft, (x + w - maxWidth - (margin * 2)), y + h / 2 + left_height / 2 - left_bottom, tmpPaint);
				
				// 右側
				dotPaint.setTextAlign(Align.CENTER);// 用中線計算會對
				// The numerator here is raised by a tenth of the shrunk size rather than by
				// margin.
				canvas.drawText(strDivide, x + w - (maxWidth / 2), y + h / 2 - textsize / 10, dotPaint);
				canvas.drawText(stkItem.cBuy, x + w - (maxWidth / 2), y + h / 2 + fractionSizeInfo.bottomHeight + margin, dotPaint);
				
				// 中線
				dotPaint.setStrokeWidth((int) textsize / 10);// 用線條 1/10
				// The dividing line spans the column width up to the right edge.
				canvas.drawLine(x + w - maxWidth, y + h / 2, x + w, y + h / 2, dotPaint);
			} else{
				tmpPaint.setTextAlign(Align.LEFT);
				// Centre gravity: featureX is where whole part plus column would start if centred
				// without margins; the whole part is drawn one margin left of it.
				float featureX = (x + w / 2) - (left_width + maxWidth) / 2;
				
				// 左側
				canvas.drawText(strLeft, featureX - margin, y + h / 2 + left_height / 2 - left_bottom, tmpPaint);
				
				// 右側
				dotPaint.setTextAlign(Align.CENTER);// 用中間計算就對了
				// Column middle: the right end of the centred block, minus half the column, plus
				// one margin.
				canvas.drawText(strDivide, (x + w / 2) + (left_width + maxWidth) / 2 - (maxWidth / 2) + margin, y + h / 2 - margin, dotPaint);
				canvas.drawText(stkItem.cBuy, (x + w / 2) + (left_width + maxWidth) / 2 - (maxWidth / 2) + margin, y + h / 2 + fractionSizeInfo.bottomHeight + margin, dotPaint);
				
				// 中線
				dotPaint.setStrokeWidth((int) textsize / 10);// 用線條 1/10
				// 用分數的開始點+左邊大小+左右間距再畫分隔線
				canvas.drawLine(featureX + left_width + margin, y + h / 2, (x + w / 2) + (left_width + maxWidth) / 2 + margin, y + h / 2, dotPaint);
			}
		}else{
			// 如果value以+或-開頭，就不加任何prefix
			if(!strNoComma.startsWith("+") && !strNoComma.startsWith("-")){
				// Unsigned text is replaced by the stripped form, so 12.50 draws as 12.5; text
				// starting with + or - keeps its trailing zeros.
				strNoComma = noCommaFormat;
			}
			
			// prefix is added only when it is non-empty and the text has no leading sign.
			drawNormal(canvas, !TextUtils.isEmpty(prefix) && !strNoComma.startsWith("+") && !strNoComma.startsWith("-") ? prefix + strNoComma : strNoComma, x, y, w, h, textsize, gravity, tmpPaint);
		}
	}

	
	/**
	 * @param context
	 * @param itemName	項次名稱
	 * @param strValue	數值
	 * @param x			起點 x 座標
	 * @param y			起點 y 座標
	 * @param w			繪圖範圍寬度
	 * @param h			繪圖範圍高度
	 * @param canvas	繪圖物件
	 * @param textsize	文字大小
	 * @param gravity	狀態
	 * @param paint		繪圖用的物件
	 * @param color		顏色
	 */
	public static void drawTextBySTK(Context context, STKItem stkItem, String itemName, String strValue, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, Paint paint, int[] color){
		// Forwards with no unit and false for the boolean; the chain ends in the 21-parameter
		// drawTextBySTK with itemName as id and strValue as type.
		drawTextBySTK(context, stkItem, itemName, strValue, null, x, y, w, h, canvas, textsize, gravity, paint, color, false);
	}


	/**
	 * @param context
	 * @param itemName	項次名稱
	 * @param strValue	數值
	 * @param x			起點 x 座標
	 * @param y			起點 y 座標
	 * @param w			繪圖範圍寬度
	 * @param h			繪圖範圍高度
	 * @param canvas	繪圖物件
	 * @param textsize	文字大小
	 * @param gravity	狀態
	 * @param paint		繪圖用的物件
	 */
	public static void drawTextByTick(Context context, String itemName, String[] strValue, String strPUnit, STKItem stkItem, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, Paint paint) {
		// Uses skin colour Z06 for the text and forwards to the 14-parameter drawTextByTick with
		// the caller's paint.
		drawTextByTick(context, itemName, strValue, strPUnit, stkItem, x, y, w, h, canvas, textsize, gravity, paint, SkinUtility.getColor(SkinKey.Z06));
	}


	/**
	 * @param context
	 * @param itemName	項次名稱
	 * @param strValue	數值
	 * @param x			起點 x 座標
	 * @param y			起點 y 座標
	 * @param w			繪圖範圍寬度
	 * @param h			繪圖範圍高度
	 * @param canvas	繪圖物件
	 * @param textsize	文字大小
	 * @param gravity	狀態
	 * @param color		顏色
	 */
	public static void drawTextByTick(Context context, String itemName, String[] strValue, String strPUnit, STKItem stkItem, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, int color) {
		// Forwards with a null paint, which makes the 14-parameter overload draw with its shared
		// textPaint in the given colour and paint cell backgrounds.
		drawTextByTick(context, itemName, strValue, strPUnit, stkItem, x, y, w, h, canvas, textsize, gravity, null, color);
	}

	
	/**
	 * @param context
	 * @param itemName	項次名稱
	 * @param strValue	數值
	 * @param strUnit	單位
	 * @param x			起點 x 座標
	 * @param y			起點 y 座標
	 * @param w			繪圖範圍寬度
	 * @param h			繪圖範圍高度
	 * @param canvas	繪圖物件
	 * @param textsize	文字大小
	 * @param gravity	狀態
	 * @param paint		繪圖用的物件
	 * @param color		顏色
	 */
	public static void drawTextBySTK(Context context, STKItem stkItem, String itemName, String strValue, String strUnit, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, Paint paint, int[] color) {
		// Forwards with false for the boolean; strUnit is dropped further down, and the chain ends
		// in the 21-parameter drawTextBySTK.
		drawTextBySTK(context, stkItem, itemName, strValue, strUnit, x, y, w, h, canvas, textsize, gravity, paint, color, false);
	}

	
	/**
	 * Adds a null third string and false, passing on through the 17-parameter overload; in the
	 * 21-parameter drawTextBySTK proportion and adjust arrive as checkWarrants and
	 * showMarketPriceHL, with showShapes and showParentheses false.
	 */
	public static void drawTextBySTK(Context context, STKItem stkItem, String itemName, String strValue, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, Paint paint, int[] color, boolean proportion, boolean adjust) {
		drawTextBySTK(context, stkItem, itemName, strValue, null, x, y, w, h, canvas, textsize, gravity, paint, color, proportion, adjust, false);
	}


	/**
	 * Draws one field of a tick row chosen by id. Fields come from values by fixed index per id
	 * (DATE 0, BUY 1, SELL 2, DEAL 3, the counts 1 to 5, turnover 6 or 4, index and spread 7) and,
	 * for several ids, from marketPrice. A null item draws nothing; a null id draws marketPrice as
	 * plain text in the box left, top, right, bottom. With a null paint the shared textPaint gets
	 * a per-field colour and price fields get a background; a given paint is used as it is.
	 */
	public static void drawTextByTick(Context context, String id, String[] values, String marketPrice, STKItem stkItem, float left, float top, float right, float bottom, Canvas canvas, float size, int align, Paint paint, int color) {
		if (stkItem == null)
			return;
		if (id == null)

			drawSimpleText(context, left, top, right, bottom, canvas, size, paint, marketPrice, align);
		else {
			// from here on right and bottom hold the width and height of the cell
			right = right - left;
			bottom = bottom - top;
			fractionDistance = (int) (2 * context.getResources().getDisplayMetrics().density);

			// Both shared paints are reset so nothing from the previous cell carries over; bgPaint
			// starts at skin Z04.
			textPaint.reset();
			bgPaint.reset();
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(color);
			textPaint.setTextSize(size);

			// DATE: a null time, or -- in old-version mode, is replaced in the caller's array by
			// --:--:--, then trimmed and drawn.
			if (id.equals("DATE")) {
				String timeText = values[0];
				if (timeText == null || (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && timeText.equals("--")))
					values[0] = "--" + ":" + "--" + ":" + "--";

				// Without a paint the time is drawn in Z06 on the shared textPaint; a caller paint
				// keeps its own colour.
				if (paint == null) {
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					drawNormal(canvas, values[0].trim(), left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, values[0].trim(), left, top, right, bottom, size, align, paint);

			} else if (id.equals("BUY")) {
				// BUY: in old-version mode -- stays --; otherwise values[1] goes through
				// convertFractionFormat with the item's specialTag. ZZ items always show --.
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && values[1] != null && values[1].equals("--")) ? "--" : STKItemUtility.convertFractionFormat(stkItem.specialTag, values[1]);
				if (stkItem.type != null && stkItem.type.equals("ZZ"))
					price = "--";
				if (paint == null) {
					// Colour rules in order: old-version --, then empty-like prices (null, 0, --),
					// then a price equal to upPrice or downPrice, which gets a Z01 or Z02
					// background, else a colour from comparing with yClose. The match is an exact
					// string comparison, so the converted price must be written the same way as
					// upPrice and downPrice.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && price != null && price.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else if (price == null || price.equals("0") || price.equals("--")) {
						// Empty-like prices take Z06 in multi-window mode and A08 otherwise, on a
						// Z04 background.
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						// Empty-like prices still go through formatPrice before drawing.
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
					} else {
						if (stkItem.upPrice != null && stkItem.upPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						} else if (stkItem.downPrice != null && stkItem.downPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						} else {
							textPaint.setColor(getFinanceColor(stkItem.yClose, price));
						}
						// When the formatted price is the 市價 text, both colours go back to the
						// plain ones.
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);

						if (price.equals("市價")) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						}
					}

					// The background is inset by one density unit, 1 dp in pixels, on each side;
					// right and bottom hold width and height here.
					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);

					// CommonUtility.isShowFraction chooses the stacked-fraction layout over plain
					// text.
					if (CommonUtility.isShowFraction(context, stkItem)) {
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else {

					// With a caller paint no colours are set except for 市價 on the plain path; the
					// fraction path formats with formatPrice instead.
					if (CommonUtility.isShowFraction(context, stkItem)) {
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, paint, align);
					} else {
						// formatPriceCheckMarketPrice runs only on the plain path.
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);
						if (price.equals("市價")) {
							paint.setColor(SkinUtility.getColor(SkinKey.Z06));
						}
						drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
					}
				}
			} else if (id.equals("SELL")) {
				// SELL follows the BUY rules with values[2].
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && values[2] != null && values[2].equals("--")) ? "--" : STKItemUtility.convertFractionFormat(stkItem.specialTag, values[2]);
				if (stkItem.type != null && stkItem.type.equals("ZZ"))
					price = "--";

				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && price != null && price.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else if (price == null || price.equals("0") || price.equals("--")) {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
					} else {
						if (stkItem.upPrice != null && stkItem.upPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						} else if (stkItem.downPrice != null && stkItem.downPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						} else {
							textPaint.setColor(getFinanceColor(stkItem.yClose, price));
						}
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);

						if (price.equals("市價")) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						}
					}

					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);

					if (CommonUtility.isShowFraction(context, stkItem)) {
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					} else
						drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else {
					if (CommonUtility.isShowFraction(context, stkItem)) {
						price = FinanceFormat.formatPrice(stkItem.marketType, price);
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, paint, align);
					} else {
						price = FinanceFormat.formatPriceCheckMarketPrice(stkItem, price);
						if (price.equals("市價")) {
							paint.setColor(SkinUtility.getColor(SkinKey.Z06));
						}

						drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
					}
				}
			} else if (id.equals("DEAL")) {
				// DEAL follows BUY with values[3] but has no ZZ rule and no 市價 check; formatPrice
				// is applied at draw time.
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && values[3] != null && values[3].equals("--")) ? "--" : STKItemUtility.convertFractionFormat(stkItem.specialTag, values[3]);

				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && price != null && price.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else if (price == null || price.equals("0") || price.equals("--")) {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					} else {
						if (stkItem.upPrice != null && stkItem.upPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						} else if (stkItem.downPrice != null && stkItem.downPrice.equals(price)) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
							bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						} else {
							textPaint.setColor(getFinanceColor(stkItem.yClose, price));
						}
					}

					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), stkItem, left, top, right, bottom, size, textPaint, align);
					else
						drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), left, top, right, bottom, size, align, textPaint);
				} else {
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), stkItem, left, top, right, bottom, size, paint, align);
					else
						drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, price), left, top, right, bottom, size, align, paint);
				}
			} else if (id.equals("STARTDAY") || id.equals("ODD_STARTDAY") || id.equals("ODD_STARTDAY_AFTER")) {
				// These three ids format marketPrice as a volume. ODD_STARTDAY_AFTER takes the
				// literal 0xFFFFB600; the others colour by values[5]: 0 green, 1 red, null Z06.
				String price = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);
				if (paint == null) {
					if (id.equals("ODD_STARTDAY_AFTER")) {
						textPaint.setColor(0xFFFFB600);
					} else {
						String remark = values[5];
						if (remark == null)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else if (remark.equals("0"))
							textPaint.setColor(Color.GREEN);
						else if (values[5].equals("1"))
							textPaint.setColor(Color.RED);
						else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && values[5].equals("--"))
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A18));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("UPDN_PRICE")) {
				// UPDN_PRICE: marketPrice minus yClose, left as -- when marketPrice is missing, 0,
				// 0.0 or --, or when market 06 has no yClose.
				String price = "--";
				if (marketPrice != null && (!marketPrice.equals("--") && !marketPrice.equals("0") && !marketPrice.equals("0.0"))) {
					if (stkItem.marketType != null && stkItem.marketType.equals("06") && (stkItem.yClose == null || (stkItem.yClose != null && stkItem.yClose.equals("0")))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (stkItem.yClose == null) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						} else {
							double temp = Double.parseDouble(marketPrice);
							double yClose = Double.parseDouble(stkItem.yClose);
							double result = temp - yClose;

							if (result != 0) {
								textPaint.setColor(FinanceFormat.getFinanceColor(stkItem.yClose, marketPrice));
								bgPaint.setColor(Color.TRANSPARENT);

								// Up to nine decimals with trailing zeros dropped, so binary float
								// tails disappear: 52.3 minus 50 prints 2.3. Outside enabled mode
								// a positive result gets +, giving +2.3; with enabled only the
								// size of the change is shown.
								DecimalFormat decimalFormat = new DecimalFormat("#.#########");
								if (enabled) {
									price = FinanceFormat.formatPrice(stkItem.marketType, decimalFormat.format(Math.abs(result)));
								} else
								price = (result > 0 ? "+" : "") + FinanceFormat.formatPrice(stkItem.marketType, decimalFormat.format(result));
							} else {
								// A zero difference keeps -- and only sets the colour.
								if (enabled) {
									textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
								} else {
										textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
								}
							}
						}
					}
				} else {

					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
				// Only the background rectangle depends on paint; both branches draw the text with
				// textPaint.
				if (paint == null) {

					// Full-cell background with no inset, transparent after a non-zero change and
					// Z04 otherwise.
					canvas.drawRect(left, top, left + right, top + bottom, bgPaint);
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					else
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else {
					if (CommonUtility.isShowFraction(context, stkItem))
						drawFraction(canvas, price, stkItem, left, top, right, bottom, size, textPaint, align);
					else
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				}

			} else if (id.equals("RANGE")) {
				// RANGE: percent change of marketPrice against yClose to two places, with the
				// colour showing direction: green for a fall, red for a rise.
				String price = "--";
				if (marketPrice != null && !marketPrice.equals("0") && !marketPrice.equals("0.0") && !marketPrice.equals("--")) {
					if (stkItem.marketType != null && stkItem.marketType.equals("06") && stkItem.yClose != null && stkItem.yClose.equals("0")) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						// yClose must be non-null and numeric here; market 06 with yClose 0 is
						// handled above.
						double yClose = Double.parseDouble(stkItem.yClose);
						double range = Double.parseDouble(marketPrice) - yClose;
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						if (range < 0) {
							range = range * -1;
							textPaint.setColor(Color.GREEN);
						} else if (range > 0)
							textPaint.setColor(Color.RED);
						// Only percentages above 0 and below 100000 are shown; a zero change gives
						// --. Example: yClose 50 and marketPrice 52 give 4.00%, with a leading +
						// outside old-version mode.
						if ((range * 100 / yClose) > 0 && (range * 100 / yClose) < 100000) {
							price = String.format("%1.2f", range * 100 / yClose) + "%";
							if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
								price = (range > 0 ? "+" : "") + String.format("%1.2f", range * 100 / yClose) + "%";
						} else
							price = "--";
					}
				} else {
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				}
				if (paint == null) {
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("VOLUME")) {
				String volume = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);

				if (paint == null) {
					drawNormal(canvas, volume, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, volume, left, top, right, bottom, size, align, paint);
			} else if (id.equals("UP_STOCK_COUNT")) {
				// The count ids read values[1] to values[5]; in old-version mode a 0 count or a --
				// marketPrice shows -- in Z06.
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[1].equals("0"))) ? "--" : values[1];
				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[1].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("DN_STOCK_COUNT")) {
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[2].equals("0"))) ? "--" : values[2];
				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[2].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("UP_STOP_COUNT")) {
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[3].equals("0"))) ? "--" : values[3];
				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[3].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						// UP_STOP_COUNT takes A07 in old-version mode and Z01 elsewhere;
						// DN_STOP_COUNT below takes A06 and Z02.
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
						}
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("DN_STOP_COUNT")) {
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[4].equals("0"))) ? "--" : values[4];
				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[4].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
						}
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("MID_STOCK_COUNT")) {
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[5].equals("0"))) ? "--" : values[5];
				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[5].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
					}
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			} else if (id.equals("TOTAL_DEAL_MONEY")||id.equals("SIMPLE_TOTAL_DEAL_MONEY")) {
				String price = null;
				// Turnover normally comes from values[6]; ZZ items in markets 07, 08 or 09, and
				// market 05 items of type 02 or 03, use values[4] instead.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[6].equals("0")))
					price = "--";
				else if (stkItem.marketType != null && stkItem.type != null && ((stkItem.type.equals("ZZ") && (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09"))) || (stkItem.marketType.equals("05") && (stkItem.type.equals("02") || stkItem.type.equals("03")))))
					price = values[4];
				else
					price = values[6];
				if (paint == null) {
					// In old-version mode turnover stays Z06 even with data; elsewhere it takes
					// Z13.
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && ((marketPrice != null && marketPrice.equals("--")) || values[6].equals("0"))) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					} else {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z13));
						}
					}

					// The chosen turnover string is formatted as a volume with the item's market,
					// type and unit.
					drawNormal(canvas, formatVolume(context, price, stkItem.marketType, stkItem.type, stkItem.unit), left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, formatVolume(context, price, stkItem.marketType, stkItem.type, stkItem.unit), left, top, right, bottom, size, align, paint);
			} else if (id.equals("INDEX_PRICE")) {
				// With fewer than eight values the empty string is formatted and coloured instead
				// of values[7]; in old-version mode a -- marketPrice also gives --.
				String price = (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && marketPrice != null && marketPrice.equals("--") || (values.length <= 7)) ? "--" : values[7];
				if (paint == null) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && marketPrice != null && marketPrice.equals("--"))
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(FinanceFormat.getFinanceColor(stkItem.yClose, (values.length > 7) ? price : ""));
					drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, (values.length <= 7) ? "" : price), left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, FinanceFormat.formatPrice(stkItem.marketType, (values.length <= 7) ? "" : price), left, top, right, bottom, size, align, paint);
			} else if (id.equals("SIMPLE_VOLUME")) {
				String volume = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);

				if (paint == null) {
					drawNormal(canvas, volume, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, volume, left, top, right, bottom, size, align, paint);

			} else if (id.equals("COMBINE_VOLUME")) {
				// COMBINE_VOLUME: the item's startDay volume followed by marketPrice's volume in
				// brackets, sized together so the pair fits; a null marketPrice draws nothing.
				if (marketPrice == null)
					return;
				// startDay comes from the item, not from values.
				String startDay = formatVolume(context, stkItem.startDay, stkItem.marketType, stkItem.type, stkItem.unit);
				String volume = " (" + formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit) + ")";
				// One size serves both pieces: the combined string is fitted to the cell, and the
				// paint is left at that size.
				float cal = calculateSize(startDay + volume, paint == null ? textPaint : paint, (int) right, (int) bottom, size);
				if (paint == null) {
					textPaint.setTextSize(cal);
					textPaint.getTextBounds(startDay, 0, startDay.length(), rect);
					int startWidth = rect.width();
					// ioDishFlag must be non-null here. 0 takes A06 and anything else A07, or the
					// literals 0xFF009900 and 0xFF990000 in old-version mode outside the new
					// detail mode.
					if (stkItem.ioDishFlag.equals("0")) {
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !CommonInfo.NewStockDetailMode){
							textPaint.setColor(0xFF009900);
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
						}
					} else {
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !CommonInfo.NewStockDetailMode){
							textPaint.setColor(0xFF990000);
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
						}
					}
					// startDay is auto-scaled into its own measured width; the bracketed volume
					// then starts 5 px to its right and 1 px lower, in the remaining width.
					drawNormal(canvas, startDay, left, top, startWidth, bottom, cal, align, textPaint);
					textPaint.setTextSize(cal);

					float x_v = left + startWidth + 5;
					float y_v = top + 1;
					// With enabled set, or outside old-version mode, the bracketed volume is Z06;
					// only old-version mode without enabled uses Z05.
					if (enabled) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					} else {
						if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));
						}
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					}
				} else
					drawNormal(canvas, startDay + volume, left, top, right, bottom, size, align, paint);

			} else if (id.equals("COMBINE_ODD_VOLUME")) {
				// COMBINE_ODD_VOLUME: as above, but the first volume comes from values[0] when
				// given, and the colour from oddIntraIoDishFlag, which leaves the colour unchanged
				// when empty.
				if (marketPrice == null)
					return;

				String startDay = "";
				if (values != null && values.length > 0) {
					startDay = formatVolume(context, values[0], stkItem.marketType, stkItem.type, stkItem.unit);
				} else {
					startDay = formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit);
				}

				String volume = " (" + formatVolume(context, marketPrice, stkItem.marketType, stkItem.type, stkItem.unit) + ")";
				float cal = calculateSize(startDay + volume, paint == null ? textPaint : paint, (int) right, (int) bottom, size);
				if (paint == null) {
					textPaint.setTextSize(cal);
					textPaint.getTextBounds(startDay, 0, startDay.length(), rect);
					int startWidth = rect.width();
					if (!TextUtils.isEmpty(stkItem.oddIntraIoDishFlag)) {
						if (stkItem.oddIntraIoDishFlag.equals("0")) {
							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !CommonInfo.NewStockDetailMode) {
								textPaint.setColor(0xFF009900);
							} else {
								textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
							}
						} else {
							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !CommonInfo.NewStockDetailMode) {
								textPaint.setColor(0xFF990000);
							} else {
								textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
							}
						}
					}
					drawNormal(canvas, startDay, left, top, startWidth, bottom, cal, align, textPaint);

					textPaint.setTextSize(cal);

					float x_v = left + startWidth + 5;
					float y_v = top + 1;
					if (enabled) {
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					} else {
						if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						} else {
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));
						}
						drawNormal(canvas, volume, x_v, y_v, right - startWidth, bottom, cal, align, textPaint);
					}
				} else
					drawNormal(canvas, startDay + volume, left, top, right, bottom, size, align, paint);

			} else if (id.equals("SPREAD")) {
				// SPREAD: values[7] when at least eight values are given, converted with the
				// item's specialTag; otherwise --.
				String price = "--";
				if (values != null && values.length >= 8) {
					if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && values[7] != null && values[7].equals("--")) {
						price = "--";

					} else {
						price = values[7];
						price = STKItemUtility.convertFractionFormat(stkItem.specialTag, price);
					}
				}

				// Colour compares the spread against 0; empty-like spreads take the plain colours.
				// The background gets the same 1 dp inset as BUY and SELL.
				if (paint == null) {
					if (price != null && !price.equals("0") && !price.equals("--")) {
						textPaint.setColor(getFinanceColor("0", price));
					} else {
						if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					canvas.drawRect(left + context.getResources().getDisplayMetrics().density,
							top + context.getResources().getDisplayMetrics().density,
							left + right - context.getResources().getDisplayMetrics().density,
							top + bottom - context.getResources().getDisplayMetrics().density,
							bgPaint);
					// After formatting, 0 becomes -- and any value other than -- without a leading
					// - gets a +.
					price = FinanceFormat.formatPrice(stkItem.marketType, price, true);
					if (price.equals("0")) {
						price = "--";
					} else if (!price.equals("--") && !price.startsWith("-") && !price.equals("0"))
						price = "+" + price;
					drawNormal(canvas, price, left, top, right, bottom, size, align, textPaint);
				} else
					drawNormal(canvas, price, left, top, right, bottom, size, align, paint);
			}
		}
	}


    // The type argument is not passed on; the call goes to the overload without it.
    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega) {
        drawTextBySTK(context, stkItem, field, val, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, isLast, isMega, false);
    }


    /**
     * Adds a null type string; the call passes on through the overload taking an index, which adds
     * bgColor -1, and ends in the 21-parameter drawTextBySTK.
     */
    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega, boolean isGreek, boolean useScale) {
        drawTextBySTK(context, stkItem, field, val, null, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, isLast, isMega, isGreek, useScale);
    }


    /**
     * Adds index -1, which the 21-parameter drawTextBySTK receives as bgColor and reads as no
     * background override.
     */
    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega, boolean isGreek, boolean useScale) {
        drawTextBySTK(context, stkItem, field, val, type, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, -1, isLast, isMega, isGreek, useScale);
    }


    /**
     * Measures numerator and denominator at the paint's current size into a new FractionSizeInfo
     * and also records them in lastUp and lastDown. Both measurements go into tempRect, so on
     * return it holds the denominator's bounds.
     */
    private static FractionSizeInfo getFractionSize(String upVal, String downVal, Paint paint, Rect tempRect) {

        // 取得上半部文字範圍
        paint.getTextBounds(upVal, 0, upVal.length(), tempRect);

        DrawTextUtility.FractionSizeInfo info = new DrawTextUtility.FractionSizeInfo(tempRect);
        lastUpHeight = tempRect.height();
        lastUpWidth = tempRect.width();
        info.numeratorHeight = lastUpHeight;
        info.leftWidth = lastUpWidth;

        // 取得下半部范围
        paint.getTextBounds(downVal, 0, downVal.length(), tempRect);
        lastDownWidth = tempRect.width();
        lastDownHeight = tempRect.height();
        info.denominatorWidth = lastDownWidth;
        info.bottomHeight = lastDownHeight;

        return info;
    }


    /**
     * Passes bgColor -1 with the caller's rounding mode and scale; only the SIMPLE_PRICE_TEXT
     * branch hands these on to drawFraction.
     */
    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], boolean isLast, boolean isMega, boolean isGreek, boolean useScale, RoundingMode roundingMode, int scale) {
        drawTextBySTK(context, stkItem, field, val, type, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, -1, isLast, isMega, isGreek, useScale, roundingMode, scale);
    }


    /**
     * Adds a null rounding mode and 10 as priceRate.
     */
    public static void drawTextBySTK(Context context, STKItem stkItem, String field, String val, String type, float itemWidth, float height, float startX, float startY, Canvas canvas, float height_scale, int columnWidth, Paint columnNamePaint, int columnValPaint[], int index, boolean isLast, boolean isMega, boolean isGreek, boolean useScale) {
        drawTextBySTK(context, stkItem, field, val, type, itemWidth, height, startX, startY, canvas, height_scale, columnWidth, columnNamePaint, columnValPaint, index, isLast, isMega, isGreek, useScale, null, 10);
    }


	/**
	 * Draws one quote cell chosen by type, for an item whose value may also be passed in as id;
	 * right and botton are coordinates, and width and height are derived from them. Most branches
	 * set textPaint and bgPaint colours from item fields and skin keys, paint the background, then
	 * draw plainly or as a fraction when CommonUtility.isShowFraction allows. A null type draws id
	 * as plain text; a type matching no branch draws nothing. bgColor -1 keeps skin Z04.
	 */
	public static void drawTextBySTK(Context context, STKItem item, String id, String type, String module, float left, float top, float right, float botton, Canvas canvas, float textSize, int align, Paint paint, int[] productStatusArray, int bgColor, boolean checkWarrants, boolean showMarketPriceHL, boolean showShapes, boolean showParentheses, RoundingMode roundingMode, int priceRate)
	{
		String value = "--";
		float width = right - left;
		Resources res = context.getResources();
		float height = botton - top;
		fractionDistance = (int)(2 * res.getDisplayMetrics().density);
		textPaint.reset();
		bgPaint.reset();

		if(bgColor != -1)
			bgPaint.setColor(bgColor);
		else
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
		textPaint.setTextSize(textSize);

		if(type == null)
		{
			if(paint == null)
				drawSimpleText(context, left, top, right, botton, canvas, textSize, textPaint, id, align);
			else
				drawSimpleText(context, left, top, right, botton, canvas, textSize, paint, id, align);
		}
		else if(type.equals("SIMPLE_PRICE_TEXT"))
		{
			// paint must be non-null in this branch, since its size is set first.
			paint.setTextSize(textSize);

			if(item != null)
			{
				if(id == null)
					id = "--";

				// Empty-like ids (0, --, -) leave value at --.
				if(!id.equals("0") && !id.equals("--") && !id.equals("-"))
					value = FinanceFormat.formatPrice(item.marketType, id);
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				// A leading sign is passed apart from the number
				String sign = null;
				String number = value;

				// -- is excluded so it is not split into - and -. Example: -1.25 becomes sign -
				// and number 1.25.
				if(value.startsWith("-") && !value.equals("--") || value.startsWith("+"))
				{
					sign = value.substring(0, 1);
					number = value.substring(1);
				}

				// Only here do the caller's roundingMode and priceRate reach drawFraction.
				drawFraction(canvas, number, item, left, top, width, height, textSize, paint, align, sign, roundingMode, priceRate);
			}
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					// With no productStatus the shift stays. A parsed value of 0 or below, or one
					// with bit 0x80, 0x100 or 0x200 set, cancels it unless bit 0x400 is also set;
					// unparsable text counts as 0. Example: 128 cancels the shift, 1152 (128 plus
					// 1024) keeps it.
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						// context must be an Activity here; the text moves right by the ratio
						// width for 25 and the box narrows by the same amount.
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, paint);
			}
		}
		else if(type.equals("RECOMMEND_NOTE"))
		{
			if(item != null)
			{
				// The note comes from the I_A0 entry of specialTag, a JSON string with a note
				// field; any failure inside the try leaves value at --.
				String i_a0 = (String)item.specialTag.get("I_A0");

				if(!TextUtils.isEmpty(i_a0))
				{
					try
					{
						String note = new JSONObject(i_a0).getString("note");
						StringBuilder tmp = new StringBuilder();

						char[] ch = note.toCharArray();
						int checkNumber = 0;

						// A line break goes in where the count reaches 24; Chinese characters count 2
						for(int i = 0; i < note.length(); i++)
						{
							// Example: with only non-Chinese characters the break goes in before
							// the 25th character. The counter is not reset, so at most one break
							// is added, and a two-count character stepping it from 23 to 25 adds
							// none.
							if(checkNumber == 24)
								tmp.append("\n");

							if(isChineseCharacter(String.valueOf(ch[i])))
								checkNumber = checkNumber + 2;
							else
								checkNumber++;

							tmp.append(ch[i]);
						}

						value = tmp.toString();
					}
					catch(Exception e)
					{
					}
				}
			}

			// The note is drawn white on a Z04 background on both paths.
			textPaint.setColor(Color.WHITE);
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			// Text with a break is laid out by a StaticLayout as wide as the whole canvas and
			// drawn from left, top with a separate white TextPaint; single-line text goes through
			// drawNormal.
			if(value.contains("\n"))
			{
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(textSize);

				canvas.drawRect(left, top, right, botton, bgPaint);
				StaticLayout staticLayout = new StaticLayout(value, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

				canvas.save();
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.translate(left, top);
				staticLayout.draw(canvas);
				canvas.restore();
			}
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DEAL") || type.equals("ODD_INTRA_DEAL"))
		{
			// With no item the value stays --; with one, id defaults to the odd-lot or regular
			// deal field.
			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_DEAL"))
						id = item.oddIntraDeal;
					else
						id = item.deal;
				}

				if(id != null && !id.equals("0") && !id.equals("--") && !id.equals("-"))
				{
					// Matches with upPrice or downPrice come first and set a Z01 or Z02
					// background; otherwise yClose sets the text colour, and with no yClose the
					// text keeps Z06.
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
			}

			// The background covers the whole cell from the corner coordinates.
			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
			{
				// Plain path: the warrant shift below uses the same test as in SIMPLE_PRICE_TEXT.
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, textPaint);
			}
		}
		else if(type.equals("DEAL_LAND"))
		{
			// DEAL_LAND colours by upDnFlag rather than by yClose: + or * red, - or / green, =
			// yellow, anything else white; the yClose check only decides whether the flag is used.
			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				// With no id only the regular deal field is read.
				if(id == null)
					id = item.deal;

				// Outside multi-window mode an empty-like price takes A02 here rather than A08.
				if(id == null || id.equals("0") || id.equals("--") || id.equals("-"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
					{
						int color = Color.WHITE;

						if(item.upDnFlag != null)
						{
							if(item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
								color = Color.RED;
							else if(item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
								color = Color.GREEN;
							else if(item.upDnFlag.equals("="))
								color = Color.YELLOW;
						}

						textPaint.setColor(color);
					}
					else
					{
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				// The caller's paint is used for the fraction only in old-version mode; otherwise
				// textPaint is.
				if(paint != null && CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, paint, align);
				else
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			}
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, textPaint);
			}
		}
		else if(type.equals("DEAL_LAND_GRID"))
		{
			// DEAL_LAND_GRID colours by upDnFlag with no upPrice or downPrice checks: * and / fall
			// to white, and = takes the literal 0xFFFFB600.
			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.deal;

				if(id == null || id.equals("0") || id.equals("--") || id.equals("-"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					int color = Color.WHITE;

					if(item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/"))
					{
						if(item.upDnFlag.equals("+"))
							color = Color.RED;
						else if(item.upDnFlag.equals("-"))
							color = Color.GREEN;
						else if(item.upDnFlag.equals("="))
							color = 0xFFFFB600;
					}

					textPaint.setColor(color);
					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
			{
				float drawLeft = left;
				float drawWidth = width;

				// Some warrant items are drawn shifted right by a fixed ratio width
				if(item != null && checkWarrants && item.classes != null && !item.classes.equals("0"))
				{
					boolean shift = true;

					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						if((productStatus <= 0 || (productStatus & 0x00000080) > 0 || (productStatus & 0x00000100) > 0 || (productStatus & 0x00000200) > 0) && (productStatus & 0x00000400) <= 0)
							shift = false;
					}

					if(shift)
					{
						Activity activity = (Activity)context;
						drawWidth = width - UICalculator.getRatioWidth(activity, 25);
						drawLeft = UICalculator.getRatioWidth(activity, 25) + left;
					}
				}

				drawNormal(canvas, value, drawLeft, top, drawWidth, height, textSize, align, textPaint);
			}
		}
		else if(type.equals("DEAL_MINUTE"))
		{
			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				// DEAL_MINUTE formats the converted id for display but compares the raw id with
				// upPrice and downPrice.
				String price = FinanceFormat.formatPrice(item.marketType, STKItemUtility.convertFractionFormat(item.specialTag, id));

				if(price != null && !price.equals("0") && !price.equals("--"))
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						// Other prices get a transparent background, so only the text colour
						// shows.
						bgPaint.setColor(Color.TRANSPARENT);
						textPaint.setColor(getFinanceColor(item.yClose, id));
					}

					value = price;
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CODE"))
		{
			// Colour 0 means leave the paint's colour alone. Market 05 takes A16 and market 04
			// Z06; a classes value other than 0, or productStatus bit 0x20 or 0x40, forces red;
			// bit 0x400 gives white under CommonInfo.isNewLaw and yellow otherwise.
			int color = 0;

			if(item != null)
			{
				if(item.marketType != null)
				{
					if(item.marketType.equals("05"))
						color = SkinUtility.getColor(SkinKey.A16);
					else if(item.marketType.equals("04"))
						color = SkinUtility.getColor(SkinKey.Z06);
					else
						color = 0;
				}

				if(item.classes != null && !item.classes.equals("0"))
				{
					color = Color.RED;
				}
				else if(item.productStatus != null && item.productStatus.length() > 0)
				{
					try
					{
						long productStatus = Long.parseLong(item.productStatus);

						if((productStatus & 0x00000020) > 0 || (productStatus & 0x00000040) > 0)
						{
							color = Color.RED;
						}
						else if((productStatus & 0x00000400) > 0)
						{
							if(CommonInfo.isNewLaw)
								color = Color.WHITE;
							else
								color = Color.YELLOW;
						}
					}
					catch(Exception e)
					{

					}
				}
			}

			if(paint == null)
			{
				if(color != 0)
					textPaint.setColor(color);

				// item must be non-null here, since its code is the text drawn; right and botton
				// are passed on as coordinates.
				drawSimpleText(context, left, top, right, botton, canvas, textSize, textPaint, item.code, align);
			}
			else
			{
				if(color != 0)
					paint.setColor(color);

				drawSimpleText(context, left, top, right, botton, canvas, textSize, paint, item.code, align);
			}
		}
		else if(type.equals("UPDN_PRICE") || type.equals("ODD_INTRA_UPDN_PRICE"))
		{
			// UPDN_PRICE: the flag from id, or the item's flag field, picks the sign; = and ! mean
			// no change and leave value --.
			String plusMinus = "";
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_UPDN_PRICE"))
						id = item.oddIntraUpDnFlag;
					else
						id = item.upDnFlag;
				}

				if(id != null && !id.equals("=") && !id.equals("!"))
				{
					int color;

					// The colour compares the deal with yClose, not the flag, and the shapes below
					// follow that colour.
					if(type.equals("ODD_INTRA_UPDN_PRICE"))
						color = getFinanceColor(item.yClose, item.oddIntraDeal);
					else
						color = getFinanceColor(item.yClose, item.deal);

					textPaint.setColor(color);

					if(id.equals("+") || id.equals("*"))
						plusMinus = "+";
					else if(id.equals("-") || id.equals("/"))
						plusMinus = "-";

					if(type.equals("ODD_INTRA_UPDN_PRICE"))
						value = plusMinus + FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
					else
						value = plusMinus + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);

					// The shape is chosen by comparing the colour with the skin's ColorDown and
					// ColorUp values; any other colour gets the circle. A value with a shape in
					// front no longer parses as a number, so drawFraction then draws it as plain
					// text.
					if(showShapes)
					{
						StringBuilder sb = new StringBuilder(value);

						if(color == SkinUtility.getColor(SkinKey.ColorDown))
							sb.insert(0, context.getResources().getString(R.string.TriangleDown));
						else if(color == SkinUtility.getColor(SkinKey.ColorUp))
							sb.insert(0, context.getResources().getString(R.string.TriangleUp));
						else
							sb.insert(0, context.getResources().getString(R.string.Circle));

						value = sb.toString();
					}
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			// plusMinus goes in as the prefix; BigDecimal accepts the sign still in the value, and
			// only the absolute whole part is drawn after the prefix, so +1.5 shows +1.
			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align, plusMinus);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ODD_INTRA_SPREAD"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
					id = item.oddIntraSpreadFlag;

				if(id == null || id.equals("=") || id.equals("!"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					// ODD_INTRA_SPREAD starts with + and switches to - or to nothing by flag,
					// coloured with the skin's ColorUp, ColorDown or ColorFlap.
					String plusMinus = "+";

					if(id.equals("+") || id.equals("*"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.ColorUp));
					}
					else if(id.equals("-") || id.equals("/"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.ColorDown));
						plusMinus = "-";
					}
					else
					{
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
							textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						else
							textPaint.setColor(SkinUtility.getColor(SkinKey.ColorFlap));

						plusMinus = "";
					}

					// The spread is formatted as a price with the chosen sign in front.
					value = plusMinus + FinanceFormat.formatPrice(item.marketType, item.oddIntraSpread);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ODD_INTRA_SPREAD_RATE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				textPaint.setColor(Color.YELLOW);
			}
			else
			{
				if(id == null)
					id = item.oddIntraSpreadRate;

				// A rate made only of zeros, such as 0 or 0.00, stays -- in yellow; other rates
				// are shown as id plus % only when the spread flag is set and not = or !.
				if(id == null || id.matches("^[0]+(\\.[0]+)?$"))
				{
					textPaint.setColor(Color.YELLOW);
				}
				else
				{
					String intraSpreadFlag = item.oddIntraSpreadFlag;

					if(!TextUtils.isEmpty(intraSpreadFlag) && !intraSpreadFlag.equals("=") && !intraSpreadFlag.equals("!"))
					{
						if(intraSpreadFlag.equals("+") || intraSpreadFlag.equals("*"))
							textPaint.setColor(Color.RED);
						else if(intraSpreadFlag.equals("-") || intraSpreadFlag.equals("/"))
							textPaint.setColor(0xFF00C900);
						else
							textPaint.setColor(Color.YELLOW);

						// Example: id 1.25 gives 1.25%.
						value = new StringBuffer().append(id).append("%").toString();
					}
					else
					{
						textPaint.setColor(Color.YELLOW);
					}
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("UPDN_PRICE_LAND_GRID"))
		{
			String plusMinus = "";
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				// An explicit id is taken as the flag; otherwise upDnFlag is.
				String flag = id == null ? item.upDnFlag : id;

				if(flag != null && !flag.equals("=") && !flag.equals("!"))
				{
					// An explicit -- while upDnFlag is ! is drawn as -- in Z06.
					if(flag.equals("--") && item.upDnFlag != null && item.upDnFlag.equals("!"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						value = flag;
					}
					else
					{
						int color = Color.WHITE;

						if(item.upDnFlag != null && !item.upDnFlag.equals("*") && !item.upDnFlag.equals("/"))
						{
							if(item.upDnFlag.equals("+"))
								color = Color.RED;
							else if(item.upDnFlag.equals("-"))
								color = Color.GREEN;
							else if(item.upDnFlag.equals("="))
								color = 0xFFFFB600;
						}

						textPaint.setColor(color);

						String sign;

						if(flag.equals("+") || flag.equals("*"))
							sign = "+";
						else if(flag.equals("-") || flag.equals("/"))
							sign = "-";
						else
							sign = "";

						// The sign is kept only in old-version mode; elsewhere the colour alone
						// shows direction.
						if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
							sign = "";

						String text = sign + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);

						if(showShapes)
						{
							StringBuilder sb = new StringBuilder(text);

							if(color == SkinUtility.getColor(SkinKey.ColorDown))
								sb.insert(0, context.getResources().getString(R.string.TriangleDown));
							else if(color == SkinUtility.getColor(SkinKey.ColorUp))
								sb.insert(0, context.getResources().getString(R.string.TriangleUp));
							else
								sb.insert(0, context.getResources().getString(R.string.Circle));

							text = sb.toString();
						}

						value = text;
						// plusMinus is also handed to drawFraction_land as its sign.
						plusMinus = sign;
					}
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(0xFFFFB600);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				if(paint != null && CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, paint, align, plusMinus);
				else
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align, plusMinus);
			}
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("UPDN_PRICE_LAND") || type.equals("ODD_INTRA_UPDN_PRICE_LAND"))
		{
			// UPDN_PRICE_LAND: same flag rules, with yellow for no change; the odd-lot variant
			// shows no sign and passes an empty plusMinus.
			String plusMinus = "";
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_UPDN_PRICE_LAND"))
						id = item.oddIntraUpDnFlag;
					else
						id = item.upDnFlag;
				}

				if(id == null || id.equals("=") || id.equals("!"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(Color.YELLOW);
				}
				else
				{
					int color = Color.WHITE;

					if(id.equals("+") || id.equals("*"))
						color = Color.RED;
					else if(id.equals("-") || id.equals("/"))
						color = Color.GREEN;
					else if(id.equals("="))
						color = Color.YELLOW;

					textPaint.setColor(color);

					// Sign defaults to -, becomes + for + or *, and empty for any flag other than
					// - or /.
					String sign = "-";

					if(id.equals("+") || id.equals("*"))
						sign = "+";
					else if(!id.equals("-") && !id.equals("/"))
						sign = "";

					if(CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
						sign = "";

					String text;

					// The odd-lot variant has no sign, so plusMinus stays empty for
					// drawFraction_land.
					if(type.equals("ODD_INTRA_UPDN_PRICE_LAND"))
					{
						text = "" + FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
					}
					else
					{
						text = sign + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
						plusMinus = sign;
					}

					if(showShapes)
					{
						StringBuilder sb = new StringBuilder(text);

						if(color == SkinUtility.getColor(SkinKey.ColorDown))
							sb.insert(0, context.getResources().getString(R.string.TriangleDown));
						else if(color == SkinUtility.getColor(SkinKey.ColorUp))
							sb.insert(0, context.getResources().getString(R.string.TriangleUp));
						else
							sb.insert(0, context.getResources().getString(R.string.Circle));

						text = sb.toString();
					}

					value = text;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
			{
				if(paint != null && CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, paint, align, plusMinus);
				else
					drawFraction_land(canvas, value, item, left, top, width, height, textSize, textPaint, align, plusMinus);
			}
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("RANGE") || type.equals("ODD_INTRA_RANGE"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				value = "--";
			}
			else
			{
				// With no id the odd-lot or regular range field is used; null or 0 shows --.
				if(id == null)
				{
					if(type.equals("ODD_INTRA_RANGE"))
						id = item.oddIntraRange;
					else
						id = item.range;
				}

				if(id == null || id.equals("0"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					value = "--";
				}
				else
				{
					// The colour follows the matching deal against yClose.
					if(type.equals("ODD_INTRA_RANGE"))
						textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
					else
						textPaint.setColor(getFinanceColor(item.yClose, item.deal));

					value = id;

					// showParentheses wraps the value: 1.25% becomes (1.25%).
					if(showParentheses)
					{
						StringBuilder sb = new StringBuilder(value);
						// The closing bracket goes in at the length taken after the opening one
						// was inserted, so it lands at the end.
						sb.insert(0, "(").insert(sb.toString().length(), ")");
						value = sb.toString();
					}
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("FLAP") || type.equals("ODD_INTRA_FLAP"))
		{
			// FLAP: the value is id or the flap field as given; the colour is the same whether or
			// not it is 0.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_FLAP"))
						id = item.oddIntraFlap;
					else
						id = item.flap;
				}

				if(id == null || id.equals("0"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					value = id;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("VOLUME") || type.equals("ODD_INTRA_VOLUME"))
		{
			// VOLUME: with no id, the odd-lot variant colours by productStatusArray[0] when given,
			// else by the literal 0xFFFFB600, and ZZ items show item.buy instead of volume.
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else if(type.equals("ODD_INTRA_VOLUME") && productStatusArray != null)
					textPaint.setColor(productStatusArray[0]);
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_VOLUME"))
					{
						if(productStatusArray != null)
							textPaint.setColor(productStatusArray[0]);
						else
							textPaint.setColor(0xFFFFB600);

						id = item.oddIntraVolume;
					}
					else if(item.type != null && item.type.equals("ZZ"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						id = item.buy;
					}
					else
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
						id = item.volume;
					}
				}

				// id 0 keeps --; any other non-null id is formatted as a volume.
				if(id != null && !id.equals("0"))
				{
					value = formatVolume(context, id, item.marketType, item.type, item.unit);
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BUY"))
		{
			// BUY: ZZ items and empty-like prices keep --; otherwise colours follow upPrice,
			// downPrice, then yClose, and formatPriceCheckMarketPrice formats for the buy side.
			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.buy;

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else if(item.type != null && item.type.equals("ZZ"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						textPaint.setColor(getFinanceColor(item.yClose, id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					String price = FinanceFormat.formatPriceCheckMarketPrice(item, id, "buy");

					if(price.equals("市價"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					value = price;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SELL"))
		{
			// SELL follows the BUY rules with item.sell and the sell side.
			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}
			else
			{
				if(id == null)
					id = item.sell;

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else if(item.type != null && item.type.equals("ZZ"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						textPaint.setColor(getFinanceColor(item.yClose, id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					String price = FinanceFormat.formatPriceCheckMarketPrice(item, id, "sell");

					if(price.equals("市價"))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}

					value = price;
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OPEN") || type.equals("ODD_INTRA_OPEN"))
		{
			// OPEN, like HI and LOW below, keeps -- for null, 0 or --, and otherwise colours by
			// upPrice, downPrice or yClose before formatting.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_OPEN"))
						id = item.oddIntraOpen;
					else
						id = item.open;
				}

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("YCLOSE"))
		{
			// YCLOSE text defaults to A02 or A08 by mode; an empty-like price keeps -- and may
			// switch to Z06.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
			else
				textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				// The price is formatted once to test it and again for display.
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.yClose : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
				{
					value = FinanceFormat.formatPrice(item.marketType, price);
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("YCLOSE_2"))
		{
			// YCLOSE_2 uses A02 text in every case and changes only the value.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				textPaint.setColor(SkinUtility.getColor(SkinKey.A02));
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.yClose : id);

				textPaint.setColor(SkinUtility.getColor(SkinKey.A02));

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("HI") || type.equals("ODD_INTRA_HI"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_HI"))
						id = item.oddIntraHi;
					else
						id = item.hi;
				}

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("LOW") || type.equals("ODD_INTRA_LOW"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_LOW"))
						id = item.oddIntraLow;
					else
						id = item.low;
				}

				if(id == null || id.equals("0") || id.equals("--"))
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
				else
				{
					if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else if(item.yClose != null)
						textPaint.setColor(getFinanceColor(item.yClose, id));
					else
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

					value = FinanceFormat.formatPrice(item.marketType, id);
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DATE") || type.equals("ODD_INTRA_DATE"))
		{
			// DATE: id wins when given; otherwise hour, minute and second come from the item, each
			// defaulting to 00, so a missing item gives 00:00:00.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			if(id == null)
			{
				String hour = null;
				String minute = null;
				String second = null;

				if(type.equals("ODD_INTRA_DATE"))
				{
					if(item != null)
						hour = item.oddIntraHour;

					if(item != null)
						minute = item.oddIntraMinute;

					if(item != null)
						second = item.oddIntraSecond;
				}
				else
				{
					if(item != null)
						hour = item.hour;

					if(item != null)
						minute = item.minute;

					if(item != null)
						second = item.second;
				}

				// Example: hour 9 with no minute or second gives 9:00:00; the fields are used as
				// given, without padding.
				value = (hour == null ? "00" : hour) + ":" + (minute == null ? "00" : minute) + ":" + (second == null ? "00" : second);
			}
			else
			{
				value = id;
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(paint == null)
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
			else
			{
				// A caller paint gets the text size first.
				paint.setTextSize(textSize);
				drawNormal(canvas, value, left, top, width, height, textSize, align, paint);
			}
		}
		else if(type.equals("CB_VOLUME"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				// CB_VOLUME, and CS_VOLUME below, format id or the item's cBVolume or cSVolume as
				// a volume in A08.
				value = formatVolume(context, id == null ? item.cBVolume : id, item.marketType, item.type, item.unit);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CS_VOLUME"))
		{
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				value = formatVolume(context, id == null ? item.cSVolume : id, item.marketType, item.type, item.unit);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("STARTDAY") || type.equals("ODD_INTRA_STARTDAY"))
		{
			// STARTDAY: the first block colours by the item's flag, 0 green and 1 red, or uses the
			// literal 0xFFE1E1E1 for odd-lot items with productStatus bit 0x100; the second block
			// can then switch to A08 for an empty value.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item == null)
			{
				textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			}
			else if(type.equals("ODD_INTRA_STARTDAY") && item.oddIntraProductStatus != null && (Long.valueOf(item.oddIntraProductStatus) & 0x00000100) > 0)
			{
				textPaint.setColor(0xFFE1E1E1);
			}
			else
			{
				String ioDishFlag;

				if(type.equals("ODD_INTRA_STARTDAY"))
					ioDishFlag = item.oddIntraIoDishFlag;
				else
					ioDishFlag = item.ioDishFlag;

				if(ioDishFlag == null)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else if(ioDishFlag.equals("0"))
					textPaint.setColor(Color.GREEN);
				else if(ioDishFlag.equals("1"))
					textPaint.setColor(Color.RED);
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}

			if(item == null)
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}
			else
			{
				if(id == null)
				{
					if(type.equals("ODD_INTRA_STARTDAY"))
						id = item.oddIntraStartDay;
					else
						id = item.startDay;
				}

				if(id == null || id.equals("0") || id.equals("--"))
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				value = formatVolume(context, id, item.marketType, item.type, item.unit);
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ADV_PRICE") || type.equals("ODD_INTRA_ADV_PRICE"))
		{
			// ADV_PRICE: STKItemUtility.calAdveragePrice runs on item before advDeal or
			// oddIntraAdvDeal is read, so item must be non-null; no background is drawn.
			STKItemUtility.calAdveragePrice(item);

			if(id == null)
			{
				if(type.equals("ODD_INTRA_ADV_PRICE"))
					id = item.oddIntraAdvDeal;
				else
					id = item.advDeal;
			}

			if(id == null || id.equals("0") || id.equals("--"))
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				id = "--";
			}
			else
			{
				textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, id));
			}

			drawNormal(canvas, id, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("NOFFSET"))
		{
			// NOFFSET: yellow for a value, white with -- otherwise; item is read only when id is
			// null.
			if(id == null)
				id = item.nOffset;

			if(id == null || id.equals("0") || id.equals("--"))
			{
				textPaint.setColor(Color.WHITE);
				id = "--";
			}
			else
			{
				textPaint.setColor(Color.YELLOW);
			}

			drawNormal(canvas, id, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("RECKON"))
		{
			// RECKON shows id or item.reckon in Z06, or -- when empty-like.
			STKItemUtility.calAdveragePrice(item);

			if(id == null)
				id = item.reckon;

			if(id != null && !id.equals("0") && !id.equals("--"))
				value = id;

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("INSIDE") || type.equals("ODD_INTRA_INSIDE"))
		{
			// INSIDE and OUTSIDE colour a value green and red respectively, Z06 when empty-like;
			// item must be non-null for the formatting.
			if(id == null)
			{
				if(type.equals("ODD_INTRA_INSIDE"))
					id = item.oddIntraInsideVolume;
				else
					id = item.insideVolume;
			}

			if(id == null || id.equals("0") || id.equals("--"))
				textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			else
				textPaint.setColor(Color.GREEN);

			drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OUTSIDE") || type.equals("ODD_INTRA_OUTSIDE"))
		{
			if(id == null)
			{
				if(type.equals("ODD_INTRA_OUTSIDE"))
					id = item.oddIntraOutsideVolume;
				else
					id = item.outsideVolume;
			}

			if(id == null || id.equals("0") || id.equals("--"))
				textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			else
				textPaint.setColor(Color.RED);

			drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("NAME"))
		{
			// NAME: market 05 takes A16; in the Portfolio module the warrant and productStatus
			// rules of CODE apply on top.
			int color = SkinUtility.getColor(SkinKey.Z06);

			if(item != null)
			{
				if(item.marketType != null)
				{
					if(item.marketType.equals("05"))
						color = SkinUtility.getColor(SkinKey.A16);
					else if(item.marketType.equals("04"))
						color = SkinUtility.getColor(SkinKey.Z06);
				}

				if(module != null && module.equals("Portfolio"))
				{
					if(item.classes != null && !item.classes.equals("0"))
					{
						color = Color.RED;
					}
					else if(item.productStatus != null && item.productStatus.length() > 0)
					{
						try
						{
							long productStatus = Long.parseLong(item.productStatus);

							if((productStatus & 0x00000020) > 0 || (productStatus & 0x00000040) > 0)
							{
								color = Color.RED;
							}
							else if((productStatus & 0x00000400) > 0)
							{
								if(CommonInfo.isNewLaw)
									color = Color.WHITE;
								else
									color = Color.YELLOW;
							}
						}
						catch(Exception e)
						{

						}
					}
				}
			}

			// A caller paint already set to yellow keeps that colour.
			if(paint != null)
			{
				if(paint.getColor() != Color.YELLOW)
					paint.setColor(color);
			}
			else
			{
				textPaint.setColor(color);
			}

			if(item != null)
			{
				// Two-line name from name2 unless showMarketPriceHL; name2 must hold at least two
				// strings.
				if(item.name2 != null && !showMarketPriceHL)
				{
					textPaint.setTextSize(textSize);

					int textWidth = 0;
					int firstLineHeight = 0;
					int defaultHeight = 0;

					// A line of four characters or fewer is measured as four 難 characters, so
					// short names share one minimum width.
					if(item.name2[0].length() > 4)
						textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
					else
						textPaint.getTextBounds("難難難難", 0, 4, rect);

					textWidth = rect.width();
					firstLineHeight = rect.height();

					if(item.name2[1].length() > 4)
						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
					else
						textPaint.getTextBounds("難難難難", 0, 4, rect);

					if(rect.width() > textWidth)
						textWidth = rect.width();

					defaultHeight = firstLineHeight + rect.height();

					// Shrinks the text until both lines fit the cell
					while(textWidth > width || defaultHeight > height)
					{
						// Each step lowers the size by 1 and measures both lines again, keeping
						// the wider width and the summed heights.
						textSize = textSize - 1;
						textPaint.setTextSize(textSize);

						if(item.name2[0].length() > 4)
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
						else
							textPaint.getTextBounds("難難難難", 0, 4, rect);

						textWidth = rect.width();
						firstLineHeight = rect.height();

						if(item.name2[1].length() > 4)
							textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);
						else
							textPaint.getTextBounds("難難難難", 0, 4, rect);

						if(rect.width() > textWidth)
							textWidth = rect.width();

						defaultHeight = firstLineHeight + rect.height();
					}

					// align 3 and 5 are the values of Gravity.LEFT and Gravity.RIGHT; anything
					// else centres. The first line centres on a quarter of the height, the second
					// on three quarters.
					if(align == 3)
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							paint.setTextAlign(Paint.Align.LEFT);
							paint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							// The baseline centres the first line's bounds on the upper quarter of
							// the cell.
							canvas.drawText(item.name2[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
						}
						else
						{
							textPaint.setTextAlign(Paint.Align.LEFT);
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}

						// The second line is measured with textPaint, which has the same size as
						// the caller's paint here.
						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);

						// In multi-window mode without multiple columns the second line sits 2 px
						// lower.
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn)
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, paint);
							else
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, textPaint);
						}
						else
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
							else
								canvas.drawText(item.name2[1], left, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}
					}
					else if(align == 5)
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							paint.setTextAlign(Paint.Align.RIGHT);
							paint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
						}
						else
						{
							textPaint.setTextAlign(Paint.Align.RIGHT);
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}

						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);

						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn)
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, paint);
							else
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, textPaint);
						}
						else
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
							else
								canvas.drawText(item.name2[1], left + width, top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}
					}
					else
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							paint.setTextAlign(Paint.Align.CENTER);
							paint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
						}
						else
						{
							textPaint.setTextAlign(Paint.Align.CENTER);
							textPaint.getTextBounds(item.name2[0], 0, item.name2[0].length(), rect);
							canvas.drawText(item.name2[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}

						textPaint.getTextBounds(item.name2[1], 0, item.name2[1].length(), rect);

						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn)
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, paint);
							else
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom + 2, textPaint);
						}
						else
						{
							if(paint != null)
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
							else
								canvas.drawText(item.name2[1], left + (width / 2.0f), top + (3.0f * height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
						}
					}
				}
				else
				{
					// Single-line name: name, or code when name is null.
					String text;

					if(item.name != null)
						text = item.name;
					else
						text = item.code;

					// Items with an error use the plain auto-scaling drawNormal.
					if(item.error != null)
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							drawNormal(canvas, text, left, top, width, height, textSize, align, paint);
						}
						else
						{
							drawNormal(canvas, text, left, top, width, height, textSize, align, textPaint);
						}
					}
					else
					{
						if(paint != null)
						{
							paint.setTextSize(textSize);
							// With a caller paint the ten-parameter drawNormal auto-scales from
							// textSize.
							drawNormal(canvas, text, left, top, width, height, textSize, align, paint, true);
						}
						else
						{
							// Without one, the eleven-parameter drawNormal sizes short names
							// against the four-character sample.
							drawNormal(canvas, text, left, top, width, height, textSize, align, textPaint, true, true);
						}
					}
				}
			}
		}
		else if(type.equals("SIMPLE_VOLUME"))
		{
			// SIMPLE_VOLUME needs a non-null item; no background is drawn.
			if(paint == null)
				drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, formatVolume(context, id, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("TOTAL_VOLUME"))
		{
			String volume;

			// Outside old-version mode, or in the new detail mode, the volume is wrapped in
			// brackets.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !CommonInfo.NewStockDetailMode)
				volume = formatVolume(context, id, item.marketType, item.type, item.unit);
			else
				volume = String.format("(%s)", formatVolume(context, id, item.marketType, item.type, item.unit));

			if(paint == null)
				drawNormal(canvas, volume, left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, volume, left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("DESCRIPTION"))
		{
			// DESCRIPTION draws the comma-separated parts of id, each in its own colour from
			// productStatusArray, with Z06 commas between; without colours nothing is drawn.
			if(productStatusArray != null)
			{
				String[] parts = id.split(",");
				// One size fits the whole id string; calculateSize leaves the paint, when given,
				// at that size.
				float size = calculateSize(id, paint, (int)width, (int)height, textSize);

				Paint descriptionPaint = paint;

				if(paint == null)
					descriptionPaint = new Paint();

				descriptionPaint.setTextSize(size);
				descriptionPaint.setTextAlign(Paint.Align.LEFT);
				// Bounds of the whole string set startX and the text height used for the comma
				// baseline.
				descriptionPaint.getTextBounds(id, 0, id.length(), rect);
				int textHeight = rect.height();

				// startX left-aligns for 3, right-aligns the whole string for 5, and centres it
				// otherwise.
				float startX;

				if(align == 3)
					startX = left;
				else if(align == 5)
					startX = right - rect.width();
				else
					startX = (left + right) / 2.0f - rect.width() / 2;

				// Only as many parts as there are colours are drawn: three parts with two colours
				// draw two.
				int count = Math.min(parts != null ? parts.length : 0, productStatusArray.length);
				float drawX = startX;

				// Each part gets its own colour, separated by commas
				for(int index = 0; index < count; index++)
				{
					descriptionPaint.setColor(productStatusArray[index]);
					descriptionPaint.setTextSize(size);
					descriptionPaint.getTextBounds(parts[index], 0, parts[index].length(), rect);
					// Each part is drawn unscaled and left-aligned in a box exactly its width,
					// using the bounds just measured.
					drawNormal(canvas, parts[index], drawX, top, rect.width(), height, size, 3, descriptionPaint, false);

					float gap = size / 10.0f;
					drawX = drawX + rect.width() + gap;

					if(index < parts.length - 1)
					{
						descriptionPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						descriptionPaint.setTextSize(size);
						descriptionPaint.setTextAlign(Paint.Align.LEFT);
						descriptionPaint.getTextBounds(",", 0, 1, rect);

						// The comma starts a comma width plus a gap past drawX, which already
						// includes one gap, and the next part starts a comma width and a gap after
						// it.
						float commaX = drawX + rect.width() + gap;
						canvas.drawText(",", commaX, top + height / 2.0f + textHeight / 2 - rect.bottom, descriptionPaint);
						drawX = commaX + rect.width() + gap;
					}
				}
			}
		}
		else if(type.equals("UPDN_PRICE_RANGE"))
		{
			// UPDN_PRICE_RANGE: price change and bracketed range on one line, both left-aligned,
			// shrinking together until they fit.
			String[] texts = new String[2];
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			String sign;

			if(item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!"))
			{
				// The colour compares deal with yClose; the sign follows the flag, + for + or *, -
				// for - or /, otherwise empty.
				textPaint.setColor(getFinanceColor(item.yClose, item.deal));

				if(item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
					sign = "+";
				else if(item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
					sign = "-";
				else
					sign = "";

				// The sign is kept apart from texts[0] so the fraction path can pass it as prefix.
				texts[0] = FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
			}
			else
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				texts[0] = "--";
				sign = "";
			}

			// A non-zero range recolours textPaint, or the caller's paint when one is given; a
			// change with a known direction but no range shows (0.00%), and no data shows (--%).
			if(item != null && item.range != null && !item.range.equals("0"))
			{
				texts[1] = String.format("(%s)", item.range);

				if(paint == null)
					textPaint.setColor(getFinanceColor(item.yClose, item.deal));
				else
					paint.setColor(getFinanceColor(item.yClose, item.deal));
			}
			else if(item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!"))
			{
				texts[1] = "(0.00%)";
			}
			else
			{
				texts[1] = "(--%)";
			}

			float size = textSize;
			textPaint.setTextSize(size);

			// Shrinks the text until price and range fit side by side
			while(true)
			{
				int priceWidth;
				int rangeWidth;
				int priceHeight;
				int rangeHeight;

				// With fractions the price is measured by calculateFractionSize into fractionRect;
				// otherwise the signed price text is measured.
				if(CommonUtility.isShowFraction(context, item))
				{
					calculateFractionSize(texts[0], item, size, textPaint, fractionRect, sign);
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					priceWidth = fractionRect.width;
					rangeWidth = rect.width();
					priceHeight = fractionRect.height;
					rangeHeight = rect.height();
				}
				else
				{
					textPaint.getTextBounds(sign + texts[0], 0, (sign + texts[0]).length(), rect);
					priceWidth = rect.width();
					priceHeight = rect.height();
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					rangeWidth = rect.width();
					rangeHeight = rect.height();
				}

				// The gap is a tenth of the size. Example: size 20 with price 40 wide and range 50
				// wide gives 92, so a 90-wide cell takes another step at 19.
				float gap = size / 10.0f;
				float totalWidth = priceWidth + rangeWidth + gap;

				if(!(totalWidth > width) && !(priceHeight > height))
				{
					if(CommonUtility.isShowFraction(context, item))
					{
						// The fraction is drawn left-aligned in a box of its measured width and
						// the range's height.
						drawFraction(canvas, texts[0], item, left, top, priceWidth, rangeHeight, size, textPaint, 3, sign);
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, rangeHeight, size, 3, textPaint, false);
					}
					else
					{
						// The plain path draws the signed price and the range unscaled, at the
						// size the loop settled on.
						drawNormal(canvas, sign + texts[0], left, top, priceWidth, height, size, 3, textPaint, false);
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, height, size, 3, textPaint, false);
					}

					// Records the pair's width for callers before leaving the loop.
					tmpWidth = (int)totalWidth;
					break;
				}

				size = size - 1;
				textPaint.setTextSize(size);
			}
		}
		else if(type.equals("ODD_INTRA_UPDN_PRICE_RANGE"))
		{
			// Odd-lot version with no sign; with align 5 and no fraction the pair is placed to end
			// at width minus left.
			String[] texts = new String[2];
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=") && !item.oddIntraUpDnFlag.equals("!"))
			{
				textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
				texts[0] = FinanceFormat.formatPrice(item.marketType, item.oddIntraUpDnPrice);
			}
			else
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				texts[0] = "--";
			}

			if(item != null && item.oddIntraRange != null && !item.oddIntraRange.equals("0"))
			{
				texts[1] = String.format("(%s)", item.oddIntraRange);

				if(paint == null)
					textPaint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
				else
					paint.setColor(getFinanceColor(item.yClose, item.oddIntraDeal));
			}
			else if(item != null && item.oddIntraUpDnFlag != null && !item.oddIntraUpDnFlag.equals("=") && !item.oddIntraUpDnFlag.equals("!"))
			{
				texts[1] = "(0.00%)";
			}
			else
			{
				texts[1] = "(--%)";
			}

			float size = textSize;
			textPaint.setTextSize(size);

			// Shrinks the text until price and range fit side by side
			while(true)
			{
				int priceWidth;
				int rangeWidth;
				int priceHeight;
				int rangeHeight;

				if(CommonUtility.isShowFraction(context, item))
				{
					calculateFractionSize(texts[0], item, size, textPaint, fractionRect, "");
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					priceWidth = fractionRect.width;
					rangeWidth = rect.width();
					priceHeight = fractionRect.height;
					rangeHeight = rect.height();
				}
				else
				{
					textPaint.getTextBounds("" + texts[0], 0, ("" + texts[0]).length(), rect);
					priceWidth = rect.width();
					priceHeight = rect.height();
					textPaint.getTextBounds(texts[1], 0, texts[1].length(), rect);
					rangeWidth = rect.width();
					rangeHeight = rect.height();
				}

				float gap = size / 10.0f;
				float totalWidth = priceWidth + rangeWidth + gap;

				if(!(totalWidth > width) && !(priceHeight > height))
				{
					if(CommonUtility.isShowFraction(context, item))
					{
						drawFraction(canvas, texts[0], item, left, top, priceWidth, rangeHeight, size, textPaint, 3, "");
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, rangeHeight, size, 3, textPaint, false);
					}
					else if(align == 5)
					{
						float end = width - left;
						drawNormal(canvas, "" + texts[0], end - priceWidth - rangeWidth, top, priceWidth, height, size, 3, textPaint, false);
						drawNormal(canvas, texts[1], end - rangeWidth + gap, top, rangeWidth, height, size, 3, textPaint, false);
					}
					else
					{
						drawNormal(canvas, "" + texts[0], left, top, priceWidth, height, size, 3, textPaint, false);
						drawNormal(canvas, texts[1], priceWidth + left + gap, top, rangeWidth, height, size, 3, textPaint, false);
					}

					tmpWidth = (int)totalWidth;
					break;
				}

				size = size - 1;
				textPaint.setTextSize(size);
			}
		}
		else if(type.equals("TRIANGLE_AND_UPDN_PRICE"))
		{
			// TRIANGLE_AND_UPDN_PRICE puts the triangle U+25B2 or U+25BC in front by flag; flags
			// other than the four direction ones add none, and = or ! leave value --.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			String triangle = "";

			if(item != null && item.upDnFlag != null && !item.upDnFlag.equals("=") && !item.upDnFlag.equals("!"))
			{
				textPaint.setColor(getFinanceColor(item.yClose, item.deal));

				if(item.upDnFlag.equals("+") || item.upDnFlag.equals("*"))
					triangle = "\u25b2";
				else if(item.upDnFlag.equals("-") || item.upDnFlag.equals("/"))
					triangle = "\u25bc";

				value = triangle + FinanceFormat.formatPrice(item.marketType, item.upDnPrice);
			}
			else
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			// The triangle is also the prefix for drawFraction, but a value that starts with a
			// triangle does not parse, so plain text is drawn.
			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align, triangle);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SIMPLE_PRICE"))
		{
			// SIMPLE_PRICE: without a paint it colours by ZZ type, upPrice, downPrice, then
			// yClose, and draws a background; with a paint only the formatted price is drawn. item
			// must be non-null.
			if(paint == null)
			{
				if(id != null && !id.equals("0") && !id.equals("--"))
				{
					if(item.type != null && item.type.equals("ZZ"))
					{
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
					}
					else if(item.upPrice != null && item.upPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
					}
					else if(item.downPrice != null && item.downPrice.equals(id))
					{
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
					}
					else
					{
						textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}

				canvas.drawRect(left, top, left + width, top + height, bgPaint);
				// Formatted after the colours are chosen, since the colour checks compare the raw
				// id.
				String price = FinanceFormat.formatPrice(item.marketType, id);

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, textPaint, align);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, textPaint);
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id);

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, paint, align);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, paint);
			}
		}
		else if(type.equals("RANGESIMPLE"))
		{
			// SIMPLE types paint a rounded background inset 10 px top and bottom with 4 px
			// corners, coloured by getFinanceBackgroundColor(yClose, deal), or 0xFF0B0E0F when
			// item, yClose or a usable deal is missing.
			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			if(item != null)
			{
				// RANGESIMPLE shows id or the range field, or -- when that is null or 0.
				String range = id == null ? item.range : id;

				if(range != null && !range.equals("0"))
					value = range;
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			// The full-cell rectangle in bgPaint is drawn after the rounded one, on top of it.
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("FLAPSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				// FLAPSIMPLE shows id or the flap field, or -- when that is null or 0.
				String flap = id == null ? item.flap : id;

				if(flap != null && !flap.equals("0"))
					value = flap;
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("VOLUMESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String volume;

				// VOLUMESIMPLE takes buy for ZZ items and volume otherwise, unless id is given.
				if(id == null)
				{
					if(item.type != null && item.type.equals("ZZ"))
						volume = item.buy;
					else
						volume = item.volume;
				}
				else
				{
					volume = id;
				}

				if(volume != null && !volume.equals("0"))
					value = formatVolume(context, volume, item.marketType, item.type, item.unit);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BUYSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

			if(item != null)
			{
				String buy = id == null ? item.buy : id;

				if(buy != null && !buy.equals("0") && !buy.equals("--"))
				{
					// ZZ items keep -- in the simple buy and sell cells; these two draw no
					// full-cell rectangle.
					if(item.type == null || !item.type.equals("ZZ"))
						value = FinanceFormat.formatPrice(item.marketType, buy);
				}
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SELLSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

			if(item != null)
			{
				String sell = id == null ? item.sell : id;

				if(sell != null && !sell.equals("0") && !sell.equals("--"))
				{
					if(item.type == null || !item.type.equals("ZZ"))
						value = FinanceFormat.formatPrice(item.marketType, sell);
				}
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OPENSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				// OPENSIMPLE, YCLOSESIMPLE, HISIMPLE and LOWSIMPLE format the chosen price twice,
				// once to test it and once to show it.
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.open : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("YCLOSESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.yClose : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("HISIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.hi : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("LOWSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String price = FinanceFormat.formatPrice(item.marketType, id == null ? item.low : id);

				if(price != null && !price.equals("0") && !price.equals("--"))
					value = FinanceFormat.formatPrice(item.marketType, price);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DATESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			// DATESIMPLE builds the time from the item as DATE does, without the odd-lot fields.
			if(id == null)
			{
				String hour = null;
				String minute = null;
				String second = null;

				if(item != null)
					hour = item.hour;

				if(item != null)
					minute = item.minute;

				if(item != null)
					second = item.second;

				value = (hour == null ? "00" : hour) + ":" + (minute == null ? "00" : minute) + ":" + (second == null ? "00" : second);
			}
			else
			{
				value = id;
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CB_VOLUMESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
				value = formatVolume(context, id == null ? item.cBVolume : id, item.marketType, item.type, item.unit);

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("CS_VOLUMESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
				value = formatVolume(context, id == null ? item.cSVolume : id, item.marketType, item.type, item.unit);

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("STARTDAYSIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				String startDay = id == null ? item.startDay : id;

				if(startDay != null && !startDay.equals("0"))
				{
					startDay.equals("--");
				}

				value = formatVolume(context, startDay, item.marketType, item.type, item.unit);
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("ADV_PRICESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			STKItemUtility.calAdveragePrice(item);

			// item must be non-null; an empty-like average becomes -- in Z06 or A08.
			String advDeal = id == null ? item.advDeal : id;

			if(advDeal == null || advDeal.equals("0") || advDeal.equals("--"))
				advDeal = "--";

			if(!advDeal.equals("0") && !advDeal.equals("--"))
			{
				textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, advDeal));
			}
			else
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				advDeal = "--";
			}

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			drawNormal(canvas, advDeal, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("INSIDESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			// INSIDESIMPLE and OUTSIDESIMPLE need a non-null item for formatting; the text stays
			// Z06.
			value = formatVolume(context, id == null ? item.insideVolume : id, item.marketType, item.type, item.unit);

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("OUTSIDESIMPLE"))
		{
			if(item != null && item.yClose != null && item.deal != null && !item.deal.equals("0") && !item.deal.equals("--"))
				bgSimplePaint.setColor(getFinanceBackgroundColor(item.yClose, item.deal));
			else
				bgSimplePaint.setColor(0xFF0B0E0F);

			textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
			String volume = id == null ? item.outsideVolume : id;

			bgSimplePaint.setStyle(Paint.Style.FILL);
			bgSimplePaint.setAntiAlias(true);
			canvas.drawRoundRect(new RectF(left, top + 10.0f, left + width, top + height - 10.0f), 4.0f, 4.0f, bgSimplePaint);
			drawNormal(canvas, formatVolume(context, volume, item.marketType, item.type, item.unit), left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SINGLE_NAME"))
		{
			// SINGLE_NAME: for items with classes other than 0, red applies when productStatus is
			// empty, or when it parses above 0 with none of bits 0x80, 0x100, 0x200; other items
			// take the market colour.
			int color = SkinUtility.getColor(SkinKey.Z06);

			if(item != null)
			{
				if(item.classes != null && !item.classes.equals("0"))
				{
					if(item.productStatus != null && !item.productStatus.equals(""))
					{
						long productStatus;

						try
						{
							productStatus = Long.parseLong(item.productStatus);
						}
						catch(Exception e)
						{
							productStatus = 0;
						}

						// Unparsable productStatus counts as 0 and leaves the default colour.
						if(productStatus > 0 && (productStatus & 0x00000080) <= 0 && (productStatus & 0x00000100) <= 0 && (productStatus & 0x00000200) <= 0)
							color = Color.RED;
					}
					else
					{
						color = Color.RED;
					}
				}
				else if(item.marketType != null)
				{
					if(item.marketType.equals("05"))
						color = SkinUtility.getColor(SkinKey.A16);
					else if(item.marketType.equals("04"))
						color = SkinUtility.getColor(SkinKey.Z06);
				}
			}

			textPaint.setColor(color);

			if(item != null)
				drawNormal(canvas, item.name == null ? item.code : item.name, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("DEAL_ADV"))
		{
			// DEAL_ADV: volume divided by sell to two places, so 300 over 200 gives 1.50; both
			// must parse as floats.
			if(item.sell != null && !item.sell.equals("0"))
				value = String.format("%1.2f", Float.valueOf(Float.parseFloat(item.volume) / Float.parseFloat(item.sell)));

			// White is used only for -- in old-version mode; every other case is yellow.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && value.equals("--"))
				textPaint.setColor(Color.WHITE);
			else
				textPaint.setColor(Color.YELLOW);

			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BUY_ADV"))
		{
			// buyAdv is read after STKItemUtility.calBuyAdvantageValue runs; null shows --.
			STKItemUtility.calBuyAdvantageValue(item);
			String buyAdv = item.buyAdv;

			if(buyAdv == null)
				buyAdv = "--";

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && buyAdv.equals("--"))
				textPaint.setColor(Color.WHITE);
			else
				textPaint.setColor(Color.YELLOW);

			drawNormal(canvas, buyAdv, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("SELL_ADV"))
		{
			STKItemUtility.calSellAdvantageValue(item);
			String sellAdv = item.sellAdv;

			if(sellAdv == null)
				sellAdv = "--";

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && sellAdv.equals("--"))
				textPaint.setColor(Color.WHITE);
			else
				textPaint.setColor(Color.YELLOW);

			drawNormal(canvas, sellAdv, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("BEST_PRICE"))
		{
			// BEST_PRICE: colours follow upPrice, downPrice, then yClose, and the background
			// rectangle uses right and botton as coordinates.
			if(id != null && !id.equals("0") && !id.equals("--"))
			{
				if(item.upPrice != null && item.upPrice.equals(id))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
				}
				else if(item.downPrice != null && item.downPrice.equals(id))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
				}
				else
				{
					textPaint.setColor(getFinanceColor(item.yClose, id));
				}

				value = FinanceFormat.formatPrice(item.marketType, id);
			}
			else
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
				else
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

				bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
			}

			canvas.drawRect(left, top, right, botton, bgPaint);

			if(CommonUtility.isShowFraction(context, item))
				drawFraction(canvas, value, item, left, top, width, height, textSize, textPaint, align);
			else
				drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
		else if(type.equals("NEAR_MONTH"))
		{
			// NEAR_MONTH and PRICE_DIFF draw -- in every case.
			if(paint == null)
				drawNormal(canvas, "--", left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, "--", left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("PRICE_DIFF"))
		{
			if(paint == null)
				drawNormal(canvas, "--", left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, "--", left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("NAME2"))
		{
			// NAME2: id must contain a line break; the limit of 2 keeps any later breaks in the
			// second line, and without one lines[1] throws ArrayIndexOutOfBoundsException.
			String[] lines = id.split("\n", 2);
			textPaint.setTextSize(textSize);

			int textWidth = 0;
			int firstLineHeight = 0;
			int defaultHeight = 0;

			if(lines[0].length() > 4)
				textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
			else
				textPaint.getTextBounds("難難難難", 0, 4, rect);

			textWidth = rect.width();
			firstLineHeight = rect.height();

			if(lines[1].length() > 4)
				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);
			else
				textPaint.getTextBounds("難難難難", 0, 4, rect);

			if(rect.width() > textWidth)
				textWidth = rect.width();

			defaultHeight = firstLineHeight + rect.height();

			// Shrinks the text until both lines fit the cell
			while(textWidth > width || defaultHeight > height)
			{
				textSize = textSize - 1;
				textPaint.setTextSize(textSize);

				if(lines[0].length() > 4)
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
				else
					textPaint.getTextBounds("難難難難", 0, 4, rect);

				textWidth = rect.width();
				firstLineHeight = rect.height();

				if(lines[1].length() > 4)
					textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);
				else
					textPaint.getTextBounds("難難難難", 0, 4, rect);

				if(rect.width() > textWidth)
					textWidth = rect.width();

				defaultHeight = rect.height() + firstLineHeight;
			}

			// The layout matches the two-line NAME branch, with the lines taken from id.
			if(align == 3)
			{
				if(paint != null)
				{
					paint.setTextSize(textSize);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
				}
				else
				{
					textPaint.setTextAlign(Paint.Align.LEFT);
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
				}

				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);

				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn)
				{
					if(paint != null)
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, paint);
					else
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, textPaint);
				}
				else
				{
					if(paint != null)
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, paint);
					else
						canvas.drawText(lines[1], left, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, textPaint);
				}
			}
			else if(align == 5)
			{
				if(paint != null)
				{
					paint.setTextSize(textSize);
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
				}
				else
				{
					textPaint.setTextAlign(Paint.Align.RIGHT);
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + width, top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
				}

				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);

				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn)
				{
					if(paint != null)
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, paint);
					else
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, textPaint);
				}
				else
				{
					if(paint != null)
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, paint);
					else
						canvas.drawText(lines[1], left + width, (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, textPaint);
				}
			}
			else
			{
				if(paint != null)
				{
					paint.setTextSize(textSize);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, paint);
				}
				else
				{
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.getTextBounds(lines[0], 0, lines[0].length(), rect);
					canvas.drawText(lines[0], left + (width / 2.0f), top + (height / 4.0f) + (rect.height() / 2) - rect.bottom, textPaint);
				}

				textPaint.getTextBounds(lines[1], 0, lines[1].length(), rect);

				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && !CommonInfo.isMultipleColumn)
				{
					if(paint != null)
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, paint);
					else
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom + 2, textPaint);
				}
				else
				{
					if(paint != null)
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, paint);
					else
						canvas.drawText(lines[1], left + (width / 2.0f), (height * 3.0f / 4.0f) + top + (rect.height() / 2) - rect.bottom, textPaint);
				}
			}
		}
		else if(type.equals("SIMPLE_UPDN_PRICE"))
		{
			if(paint == null)
			{
				// SIMPLE_UPDN_PRICE: the colour compares the change against 0, and a negative
				// parsed price passes sign - to drawFraction. The formatted price must be -- or
				// parse as a double.
				if(id != null && !id.equals("0") && !id.equals("--"))
				{
					if(item.type != null && item.type.equals("ZZ"))
					{
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
					}
					else
					{
						textPaint.setColor(FinanceFormat.getFinanceColor("0", id));
						bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
					}
				}
				else
				{
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
						textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					else
						textPaint.setColor(SkinUtility.getColor(SkinKey.A08));

					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
				}

				canvas.drawRect(left, top, left + width, top + height, bgPaint);
				String price = FinanceFormat.formatPrice(item.marketType, id);
				String sign = "-";

				// TextUtils.equals is tested first, so -- does not reach parseDouble.
				if(TextUtils.equals("--", price) || !(Double.parseDouble(price) < 0.0))
					sign = "";

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, textPaint, align, sign);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, textPaint);
			}
			else
			{
				String price = FinanceFormat.formatPrice(item.marketType, id);

				if(CommonUtility.isShowFraction(context, item))
					drawFraction(canvas, price, item, left, top, width, height, textSize, paint, align);
				else
					drawNormal(canvas, price, left, top, width, height, textSize, align, paint);
			}
		}
		else if(type.equals("TEXT"))
		{
			// TEXT: the background is drawn with right and botton as coordinates.
			canvas.drawRect(left, top, right, botton, bgPaint);

			if(paint == null)
				drawNormal(canvas, id, left, top, width, height, textSize, align, textPaint);
			else
				drawNormal(canvas, id, left, top, width, height, textSize, align, paint);
		}
		else if(type.equals("CURRENT_PRICE"))
		{
			// CURRENT_PRICE compares with yesterdayReceive rather than yClose; with a null item
			// the value stays --.
			bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

			if(item != null)
			{
				if(id == null)
				{
					value = item.currentPrice;

					if(value == null)
						value = "--";
				}
				else
				{
					value = id;
				}

				// The upPrice and downPrice matches use the chosen value string.
				if(item.upPrice != null && item.upPrice.equals(value))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
				}
				else if(item.downPrice != null && item.downPrice.equals(value))
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
					bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
				}
				else if(item.yesterdayReceive != null && item.currentPrice != null)
				{
					// The yesterdayReceive colour applies only when currentPrice is set, even if
					// id supplied the value.
					textPaint.setColor(getFinanceColor(item.yesterdayReceive, value));
				}
				else
				{
					textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
				}
			}

			canvas.drawRect(left, top, left + width, top + height, bgPaint);
			drawNormal(canvas, value, left, top, width, height, textSize, align, textPaint);
		}
	}


	/**
	 * Draws one line of text in the box startX, startY, width, height, matched exactly against
	 * Gravity.LEFT or RIGHT and otherwise centred, with the baseline centred on the box. With
	 * autoDecrease the size shrinks by 1 until the bounds fit; with fourChineseCharacter, text of
	 * four characters or fewer gets the size at which four 難 characters fit. The first measurement
	 * uses the paint's current size, and textSize only seeds the steps.
	 */
	private static void drawNormal(Canvas canvas, String text, float startX, float startY, float width, float height, float textSize, int align,Paint paint, boolean autoDecrease, boolean fourChineseCharacter) {
		if (text == null) return;

		if (autoDecrease) {
			if (fourChineseCharacter) { // 當字數小於等於四個，以四個字為最小大小
				if (text.length() <= 4) {
					// Example: a two-character name in a box that four 難 overflow shrinks until
					// the four would fit, then is drawn at that size.
					paint.getTextBounds("難難難難", 0, 4, rect);
					while (rect.width() > width || rect.height() > height) {
						textSize--;

						if (textSize <= 0)
							break;

						paint.setTextSize(textSize);
						paint.getTextBounds("難難難難", 0, 4, rect);
					}
				} else {
					paint.getTextBounds(text, 0, text.length(), rect);
					while (rect.width() > width || rect.height() > height) {
						textSize--;

						if (textSize <= 0)
							break;

						paint.setTextSize(textSize);
						paint.getTextBounds(text, 0, text.length(), rect);
					}
				}
			} else { // 一律穩抓 bound
				paint.getTextBounds(text, 0, text.length(), rect);
				while (rect.width() > width || rect.height() > height) {
					textSize--;

					if (textSize <= 0)
						break;

					paint.setTextSize(textSize);
					paint.getTextBounds(text, 0, text.length(), rect);
				}
			}

			// rect holds the last string measured, which is the 難 sample for short text, so short
			// text is centred by the sample's height.
			if (align == Gravity.LEFT) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(text, startX, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else if (align == Gravity.RIGHT) {
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(text, startX + width, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, startX + width / 2, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			}
		} else {
			// Without autoDecrease nothing is measured, so rect must already hold this text's
			// bounds.
			if (align == Gravity.LEFT) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(text, startX, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else if (align == Gravity.RIGHT) {
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(text, startX + width, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, startX + width / 2, startY + height / 2 + rect.height() / 2 - rect.bottom, paint);
			}
		}
	}


	/**
	 * Adds a null third string; through the 17-parameter overload the call reaches the
	 * 21-parameter drawTextBySTK, where autoDecrease, fourCC and vertical arrive as checkWarrants,
	 * showMarketPriceHL and showShapes.
	 */
	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease, boolean fourCC, boolean vertical) {
		drawTextBySTK(context, stkey, text_1, text_2, null, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, fourCC, vertical);
	}


	/**
	 * Adds false as the last boolean, which reaches the 21-parameter drawTextBySTK as
	 * showParentheses; text_1 becomes id, text_2 type and text_3 module there.
	 */
	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, String text_3, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease, boolean fourCC, boolean vertical) {
		drawTextBySTK(context, stkey, text_1, text_2, text_3, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, fourCC, vertical, false);
	}


	/**
	 * Adds a null third string and false, which select the 16-parameter overload that takes a type
	 * string.
	 */
	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease) {
		drawTextBySTK(context, stkey, text_1, text_2, null, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, false);
	}


	/**
	 * Drops text_3 and adds false, reaching the 15-parameter overload that takes two booleans,
	 * with autoDecrease as its proportion.
	 */
	public static void drawTextBySTK(Context context, STKItem stkey, String text_1, String text_2, String text_3, float startX, float startY, float width, float height, Canvas canvas, float textSize, int align,Paint paint, int[] colors, boolean autoDecrease) {
		drawTextBySTK(context, stkey, text_1, text_2, startX, startY, width, height, canvas, textSize, align, paint, colors, autoDecrease, false);
	}
}
