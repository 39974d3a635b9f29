/*
 * Single-series line chart: setData loads up to twelve items from root.item, plotting field b
 * oldest first, each labelled with field a less its first five characters. It then sets the axis
 * range and calls initLayout, which the constructors here do not call. drawAxisLabels draws the
 * left axis values and title, then a column label only where the label ends in -1. It draws no
 * right axis.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewDepositLineChart extends NativeCommonLineChart{

	public NativeSpNewDepositLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeSpNewDepositLineChart(Context context) {
		super(context);
	}
	
	public NativeSpNewDepositLineChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
		
	@Override
	protected void drawAxisLabels(Canvas canvas){
		
		int axisSize = (int) UICalculator.getRatioWidth(context, 12);
		Paint textPaint = new Paint();
		textPaint.setColor(0xffE1E1E1);
		textPaint.setTextSize(axisSize);
		textPaint.setTextAlign(Align.RIGHT);
		
		axisSize = (int) UICalculator.getRatioWidth(context, 10);
		float defaultSize = axisSize;
		textPaint.setTextSize( defaultSize );
		textPaint.setTextAlign(Align.RIGHT);

		for ( int i = 0; i < axisPixels.length ; i++ ){
			String str = "";
			
			if ( leftIsDecimal ){
				str = String.valueOf(( (int) (leftAxisValues[i] * 100) ) / 100F);
			}
			else{
				str = CommonUtility.formatVolume("01", String.valueOf( (int)leftAxisValues[i])).replace("--", "0");
			}
			// The box is the margin less 10 px on each side and one axis step tall.
			int alloWidth = (int) leftMargin -10 -10;
			int alloHeight = (int) (axisPixels[1] - axisPixels[0]);

			axisSize = (int) DrawTextUtility.calculateSize(str, textPaint, alloWidth, alloHeight, defaultSize );
			textPaint.setTextSize( axisSize );
			canvas.drawText(str, leftMargin - 10 , axisPixels[i], textPaint);
		}
		
		int alloWidth = (int) leftMargin -10 -10;
		int alloHeight = (int) (axisPixels[1] - axisPixels[0]);
		axisSize = (int) DrawTextUtility.calculateSize(leftTitle, textPaint, alloWidth, alloHeight, defaultSize );
		textPaint.setTextSize( axisSize );
		canvas.drawText( leftTitle, leftMargin - 10 , chartHeight - (int)(defaultSize / 2 ) + 10, textPaint);
		

		textPaint.setTextAlign(Align.LEFT);
		for ( int i = 0; i < labels.length ; i++ ){
			// only labels ending in "-1" are drawn
			if ( !labels[i].endsWith("-1") )
				continue;
			alloWidth = (int) barWidth;
			alloHeight = (int) labelHeight;
			axisSize = (int) DrawTextUtility.calculateSize(labels[i], textPaint, alloWidth, alloHeight, defaultSize );
			textPaint.setTextSize( axisSize );
			
			float[] widths = new float[labels[i].length()];
			textPaint.getTextWidths(labels[i] , widths);
			// An int total truncates each partial sum: three glyphs of 7.6 px give 7, 14, 21
			// rather than 22.8.
			int textSize = 0;
			for ( int j = 0; j < widths.length; j++ )
				textSize += widths[j];
			
			// Centres the label under its column from that width.
			canvas.drawText(labels[i], columnX[i] + ( barWidth - textSize ) / 2 , chartHeight - (int)(defaultSize / 2) + 10, textPaint);
		}
	}
	
	@Override
	public void setData(JSONObject data , int[] color ) {
		try {
			// A missing root or item key throws JSONException and the handler sets values to null.
			// An empty array returns early and leaves the earlier data.
			items = data.getJSONObject("root").getJSONArray("item");
			if ( items == null || items.length() == 0 )
				return;
			leftColors = color;
			seriesCount = 1;
			
			itemCount = items.length() > 12 ? 12 : items.length();
			leftIsDecimal = false;
			values = new float[seriesCount][itemCount];
			valid = new boolean[seriesCount][itemCount];
			labels = new String[itemCount];
			// items arrive newest first, they are stored oldest first
			for ( int i = 0; i < itemCount; i++ ){
				// A blank b plots as 0 and marks valid false. Commas are stripped before parsing,
				// so 1,234 parses as 1234.
				values[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("b").length() > 0 ? items.getJSONObject(i).optString("b").replace(",", "") : "0");
				valid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("b").length() > 0;

				// Drops the first five characters of a; a shorter string throws
				// StringIndexOutOfBoundsException.
				labels[labels.length - 1 - i] = items.getJSONObject(i).getString("a").substring(5);
			}

			float max= values[0][0];
			float min = max;
			
			for ( int i = 0; i< values.length; i++ ){
				for ( int j = 0; j< values[i].length; j++ ){
					float value = values[i][j];
					if ( max < value )
						max = value;
					if ( min > value )
						min = value;
				}
			}
			
			// The axis comes from the inherited computeAxisRange, over the single series.
			leftAxisValues = computeAxisRange(max, min);
			leftTitle = "集保張數";
			
			initLayout();
			
		} catch (JSONException e) {
			values = null;
			e.printStackTrace();
		}
	}

}
