package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DrawTextUtility {
	private static Rect rect = new Rect();
	private static BigDecimal bigDecimal;
	static boolean enabled = false;
	
	static class FractionSizeInfo {
		Rect bounds;
		int numeratorWidth;
		int bottomHeight;
		int leftWidth;
		int denominatorWidth;
		public FractionSizeInfo(Rect bounds) {
			this.bounds = bounds;
		}
	}
    
    /**
     * Draws text inside the box (x, y, w, h) using the given paint, whose size and alignment are
     * changed and left changed. A null text draws nothing.
     */
    private static void drawNormal(Canvas canvas, String text, float x, float y, float w, float h, float textsize, int gravity, Paint paint, boolean isAutoScale) {
		if(text == null) {
			return;
		}
    	if(isAutoScale) {
    		float newTsize = textsize;
			paint.setTextSize(newTsize);
			paint.getTextBounds(text, 0, text.length(), rect);
			
			// rect.right > w also catches glyphs whose right edge overhangs the width even when
			// the bounds width fits.
			while((rect.width() > w || rect.height() > h || rect.right > w)){
				newTsize--;
				// Stops before a size of 0. Starting at 20, the smallest size tried is 1, and the
				// text is drawn there even if it still does not fit.
				if(newTsize <= 0) {
					break;
				}
				paint.setTextSize(newTsize);
				paint.getTextBounds(text, 0, text.length(), rect);
			}
			
			// LEFT is tested before RIGHT. Gravity.CENTER matches neither test and falls through
			// to the centered branch.
			if((gravity & Gravity.LEFT) == Gravity.LEFT) {
				paint.setTextAlign(Align.LEFT);
				// The baseline is placed so the measured bounds sit centered on y + h / 2. With h
				// = 40, a bounds height of 20 and a bottom of 4, the baseline is y + 26, so the
				// glyphs span y + 10 to y + 30.
				canvas.drawText(text, x, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
	    	} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				paint.setTextAlign(Align.RIGHT);
				canvas.drawText(text, x + w, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
			} else if((gravity & (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)){
				paint.setTextAlign(Align.CENTER);
				canvas.drawText(text, x + w / 2, y - rect.exactCenterY()*2 - paint.getFontMetricsInt().top + paint.getFontMetricsInt().ascent, paint);
	      	} else{
				paint.setTextAlign(Align.CENTER);
				// Half of the left bearing is subtracted here, which the unscaled centered branch
				// does not do.
				canvas.drawText(text, x + w / 2 - rect.left / 2, y + h / 2 + rect.height() / 2 - rect.bottom, paint);
	      	}
	      	return;
    	}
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
		drawTextBySTK(context, stkItem, itemName, strValue, strUnit, x, y, w, h, canvas, textsize, gravity, paint, null);
	}
	
	/**
	 * Text that fails to parse counts as 0. The lastDate value is passed first.
	 */
	public static int getFinanceBackgroundColor(String lastDate, String thisDate)
	{
		float f1 = 0;
		float f2 = 0;
		try
		{
			f2 = Float.parseFloat(lastDate);
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			f1 = Float.parseFloat(thisDate);
		}
		catch (NumberFormatException e)
		{
		}
		return getFinanceBackgroundColor(f2, f1);
	}
	
	/**
	 * A null argument makes both values 0. Unparsable text counts as 0. Unlike
	 * getFinanceBackgroundColor, the thisDate value goes first.
	 */
	public static int getFinanceColor(String thisDate, String lastDate)
	{
		if (thisDate == null || lastDate == null)
		{
			return getFinanceColor(0D, 0D);
		}
		double d1 = 0;
		double d2 = 0;
		try
		{
			d2 = Double.parseDouble(thisDate);
		}
		catch (NumberFormatException e)
		{
		}
		try
		{
			d1 = Double.parseDouble(lastDate);
		}
		catch (NumberFormatException e)
		{
		}
		return getFinanceColor(d2, d1);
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
	 * Draws a value as a whole part followed by a stacked fraction over cBuy, shrinking it to fit.
	 * Otherwise it falls back to plain text.
	 */
	public static void drawFraction(Canvas canvas, String value, STKItem stkItem, float x, float y, float w, float h, float textsize, Paint paint, int gravity, String prefix, RoundingMode mode, int scale){
		Bundle bundle = stkItem.specialTag;
		
		// Works on a copy so that shrinking and realigning never alter the caller's paint.
		Paint tmpPaint = new Paint(paint);
		
		boolean includeComma = !TextUtils.isEmpty(value) && value.contains(",") ? true : false;
		
		String strNoComma = value;
		try{
			if(includeComma){
				strNoComma = value.replaceAll(",", "");
			}
			
			// stripTrailingZeros decides the fraction digits: "12.50" gives scale 1, and "3.00"
			// gives scale 0, which is drawn plainly.
			bigDecimal = new BigDecimal(strNoComma).stripTrailingZeros();
		}catch(NumberFormatException e){
			// Unparsable text is drawn as-is, with its commas removed.
			drawNormal(canvas, strNoComma, x, y, w, h, textsize, gravity, tmpPaint);
			return;
		}
		
		String noCommaFormat = bigDecimal.toPlainString();
		
		// 分子跟分母中間的距離，取字體大小的 1/10
		int margin = (int) textsize / 10;
		
		// 如果傳來 value = 0 就不走分數架構。
		boolean isEqualZero = !TextUtils.isEmpty(strNoComma) && strNoComma.matches("^[0]+(\\.[0]+)?$") ? true : false;// 一個以上的0，後面可接小數點與一個以上的0
		
		// Zero values such as "0" or "0.00" are always drawn plainly. For "3.125" with cBuy "32":
		// 125 × 32 / 1000 = 4, drawn as 3 beside 4 over 32.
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
			// With no mode, the result is rounded down to 10 places. Otherwise the caller's scale
			// and mode apply.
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
			
			Paint dotPaint = new TextPaint();
			dotPaint.setAntiAlias(true);
			dotPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// 分數的字體大小是 2/3
			dotPaint.setTextSize(tmpPaint.getTextSize() / 1.5f);
			dotPaint.setColor(tmpPaint.getColor());
			dotPaint.setTextAlign(tmpPaint.getTextAlign());
			
			tmpPaint.getTextBounds(strLeft, 0, strLeft.length(), rect);// 左側數值
			// These values are copied out because getFractionSize measures into the same shared
			// rect.
			int left_width = rect.width();
			int left_height = rect.height();
			int left_bottom = rect.bottom;
			
			FractionSizeInfo fractionSizeInfo = getFractionSize(strDivide, stkItem.cBuy, dotPaint, rect);
			
			int maxWidth = Math.max(fractionSizeInfo.leftWidth, fractionSizeInfo.denominatorWidth);
			
			// 當寬度 > 控件寬度 || 高度 > 欄位高度
			while(left_width + maxWidth + (margin * 2) > w || (fractionSizeInfo.numeratorWidth + fractionSizeInfo.bottomHeight + (margin * 2)) > h){
				// Both paints shrink together so the fraction stays 2/3 of the main size. margin
				// keeps its value from the original size, for example 3 for a size of 30.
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
			
			if((gravity & Gravity.LEFT) == Gravity.LEFT) {
				// 左側
				tmpPaint.setTextAlign(Align.LEFT);
				// Layout: the whole part, then 2 × margin, then a fraction column maxWidth wide.
				// The numerator goes above the bar at y + h / 2 and the denominator below it.
				canvas.drawText(strLeft, x, y + h / 2 + left_height / 2 - left_bottom, tmpPaint);
				
				// 右側
				dotPaint.setTextAlign(Align.CENTER);// 用中間計算就對了
				canvas.drawText(strDivide, x + left_width + (maxWidth / 2) + (margin * 2), y + h / 2 - margin, dotPaint);
				canvas.drawText(stkItem.cBuy, x + left_width + (maxWidth / 2) + (margin * 2), y + h / 2 + fractionSizeInfo.bottomHeight + margin, dotPaint);
				
				// 中線
				dotPaint.setStrokeWidth((int) textsize / 10);// 用線條 1/10
				// 用分數的開始點+左邊大小+左右間距再畫分隔線
				canvas.drawLine(x + left_width + (margin * 2), y + h / 2, x + left_width + (margin * 2) + maxWidth, y + h / 2, dotPaint);
			} else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				// 左側
				tmpPaint.setTextAlign(Align.RIGHT);
				// The fraction column fills the last maxWidth pixels, and the whole part ends 2 ×
				// margin before it.
				canvas.drawText(strLeft, (x + w - maxWidth - (margin * 2)), y + h / 2 + left_height / 2 - left_bottom, tmpPaint);
				
				// 右側
				dotPaint.setTextAlign(Align.CENTER);// 用中線計算會對
				canvas.drawText(strDivide, x + w - (maxWidth / 2), y + h / 2 - textsize / 10, dotPaint);
				canvas.drawText(stkItem.cBuy, x + w - (maxWidth / 2), y + h / 2 + fractionSizeInfo.bottomHeight + margin, dotPaint);
				
				// 中線
				dotPaint.setStrokeWidth((int) textsize / 10);// 用線條 1/10
				canvas.drawLine(x + w - maxWidth, y + h / 2, x + w, y + h / 2, dotPaint);
			} else{
				tmpPaint.setTextAlign(Align.LEFT);
				// featureX is the left edge of the combined block centered on x + w / 2. With x =
				// 0, w = 100, left_width 20 and maxWidth 30, featureX is 25.
				float featureX = (x + w / 2) - (left_width + maxWidth) / 2;
				
				// 左側
				canvas.drawText(strLeft, featureX - margin, y + h / 2 + left_height / 2 - left_bottom, tmpPaint);
				
				// 右側
				dotPaint.setTextAlign(Align.CENTER);// 用中間計算就對了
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
				// Unsigned text is replaced by its normalized form, so "1,200.50" becomes
				// "1200.5". Text with an explicit sign keeps its digits.
				strNoComma = noCommaFormat;
			}
			
			// The prefix is added only when the text carries no explicit sign.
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
		// The color defaults to the skin's Z06 color.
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
		// Passes no paint, only the color.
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
		drawTextBySTK(context, stkItem, itemName, strValue, strUnit, x, y, w, h, canvas, textsize, gravity, paint, color, false);
	}
	
	public static void drawTextBySTK(Context context, STKItem stkItem, String itemName, String strValue, float x, float y, float w, float h, Canvas canvas, float textsize, int gravity, Paint paint, int[] color, boolean proportion, boolean adjust) {
		drawTextBySTK(context, stkItem, itemName, strValue, null, x, y, w, h, canvas, textsize, gravity, paint, color, proportion, adjust, false);
	}
}
