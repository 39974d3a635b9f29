/*
 * Loads up to twelve items from the JSON array root.item into three left-axis series, taken from
 * fields f, h and j, and derives a padded six-step axis from their combined range. It draws the
 * axis values, the unit titles and a label under each column. setData fills values, labels and
 * leftAxisValues, which the drawing and touch code read, so it must run before they are used.
 * Selection indices move between the caller's newest-first order and the stored oldest-first order
 * in checkSelectItem and setSelectItem, which invert each other.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewCorpLineChart extends NativeCommonLineChart{

	public NativeSpNewCorpLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public NativeSpNewCorpLineChart(Context context) {
		super(context);
		initLayout();
	}
	

	public  NativeSpNewCorpLineChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initLayout();
	}
	

	private void drawBackground(Canvas canvas){
		Paint backPaint = new Paint();
		backPaint.setColor(0xff171B1D);
		backPaint.setStyle(Style.FILL);
		float bottom = 0 + plotHeight;
		for ( int i = 0; i < columnCount; i++ ){
			float end = columnX[i] + barWidth;
			canvas.drawRoundRect(new RectF((int)columnX[i] , 0, (int)end , (int) bottom), 8, 8, backPaint);
		}
		
		if ( selectedItem != -1 ){
			backPaint.setColor(0xff283338);
			float end = columnX[selectedItem] + barWidth;
			canvas.drawRoundRect(new RectF((int)columnX[selectedItem], 0, (int)end, (int)bottom), 8, 8, backPaint);
		}
		
	}
	
	private void drawPicLine(Canvas canvas){
		
		for ( int i = 0; i < values.length ; i++ ){
			int index = 1;
			Paint pointPaint = new Paint();
			pointPaint.setColor(leftColors[i]);
			pointPaint.setStyle(Style.FILL_AND_STROKE);
			pointPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));
			
			Paint linePaint = new Paint();
			linePaint.setColor(leftColors[i]);
			linePaint.setStyle(Style.FILL_AND_STROKE);
			linePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));
			
			float startY = getYAxis(values[i][0]);
			float stopY = getYAxis(values[i][0]);
			
			canvas.drawCircle(columnX[0]+barWidth/2, startY, 4, pointPaint);
			while (index < values[i].length){
				stopY = getYAxis(values[i][index]);
				canvas.drawCircle(columnX[index]+ barWidth/2, stopY, 4, pointPaint);
				canvas.drawLine(columnX[index - 1] + barWidth / 2,
						startY, columnX[index] + barWidth / 2, stopY,
						linePaint);
				startY = stopY;
				++index;
			}
		}
		
		if ( !hasRightAxis )
			return;
		
		for ( int i = 0; i < rightValues.length ; i++ ){
			int index = 1;
			Paint pointPaint = new Paint();
			pointPaint.setColor(rightColors[i]);
			pointPaint.setStyle(Style.FILL_AND_STROKE);
			pointPaint.setStrokeWidth(UICalculator.getRatioWidth(context, 2));
			
			Paint linePaint = new Paint();
			linePaint.setColor(rightColors[i]);
			linePaint.setStyle(Style.FILL_AND_STROKE);
			linePaint.setStrokeWidth(UICalculator.getRatioWidth(context, 1));
			
			float startY = getRightYAxis(rightValues[i][0]);
			float stopY = getRightYAxis( rightValues[i][0] );
			
			canvas.drawCircle(columnX[0] + barWidth / 2, startY, 4, pointPaint);
			
			while ( index < rightValues[i].length ){
				stopY = getRightYAxis(rightValues[i][index]);
				canvas.drawCircle(columnX[index] + barWidth / 2, stopY, 4, pointPaint);
				canvas.drawLine(columnX[index - 1] + barWidth / 2, startY, columnX[index] + barWidth / 2, stopY, linePaint);
				startY = stopY;
				++index;
			}
		}
		
	}
	
	private float getRightYAxis(float axisValue){
		return axisPixels[5] - ((axisPixels[5] - axisPixels[0])*(axisValue - rightAxisValues[5]) / (rightAxisValues[0] - rightAxisValues[5]));
	}
	
	private float getYAxis(float axisValue){
		return axisPixels[5] - ((axisPixels[5] - axisPixels[0])*(axisValue - leftAxisValues[5]) / (leftAxisValues[0] - leftAxisValues[5]));
	}
	
	/**
	 * Returns six axis values from top (index 0) to bottom (index 5) in equal steps. A spread
	 * range is padded by a twentieth on each side: max 100 and min 40 give interval 3, bounds 103
	 * and 37, step 13.2, so 103, 89.8, 76.6, 63.4, 50.2, 37.
	 */
	@Override
	protected float[] computeAxisRange(float max, float min) {
		float range = 0;
		float[] axis =  new float[6];;
		if ( max != min ){
			float interval = ( max - min ) / 20;
			axis[0] = max + interval;
			axis[5] = min - interval;
		}
		else{
			// All-zero data would give an empty range, so fixed bounds 3 and -2 are used; their
			// range of exactly 5 skips the widening below and gives steps of 1.
			if ( max == 0 ){
				axis[0] = 3;
				axis[5] = -2;
			}
			else{
				// A single nonzero value is bracketed by 5 percent: max and min 10 give 10.5 and
				// 9.5.
				axis[0] = max * 1.05f;
				axis[5] = min * 0.95f; 
			}
		}
		
		range = axis[0] - axis[5];
		// Ranges under 5 are widened by 3 above and 2 below: 10.5 and 9.5 become 13.5 and 7.5,
		// range 6, step 1.2.
		if ( range < 5 ){
			axis[0] = axis[0] + 3;
			axis[5] = axis[5] - 2;
		}

		// The range is recomputed because the widening may have moved the bounds.
		range = axis[0] - axis[5];
		float interval = range / 5;
		axis[4] = interval * 1 + axis[5];
		axis[3] = interval * 2 + axis[5];
		axis[2] = interval * 3 + axis[5];
		axis[1] = interval * 4 + axis[5];
		
		return axis;
	}
	
	/**
	 * Each string is fitted by DrawTextUtility.calculateSize to a box, starting from the 10-unit
	 * default size. The paint keeps the last fitted size from one string to the next.
	 */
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
			
			// Truncates toward zero at two places: 89.876 becomes 8987 hundredths, printed as
			// 89.87.
			if ( leftIsDecimal ){
				str = String.valueOf(( (int) (leftAxisValues[i] * 100) ) / 100F);
			}
			else{
				// Whole values go through the shared volume formatter, and any -- it returns is
				// shown as 0.
				str = CommonUtility.formatVolume("01", String.valueOf( (int)leftAxisValues[i])).replace("--", "0");
			}
			// The box is the margin less 10 px on each side, and one axis step tall, measured
			// between the first two axis rows.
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
		canvas.drawText(leftTitle, leftMargin - 10 , chartHeight - (int)(defaultSize / 2 ) + 10, textPaint);

		textPaint.setTextAlign(Align.LEFT);
		for ( int i = 0; i < labels.length ; i++ ){
			alloWidth = (int) barWidth;
			alloHeight = (int) labelHeight;
			axisSize = (int) DrawTextUtility.calculateSize(labels[i], textPaint, alloWidth, alloHeight, defaultSize );
			textPaint.setTextSize( axisSize );
			
			// The text width is the sum of the glyph widths at the fitted size, so the label is
			// centred: with barWidth 40, a 30 px label starts 5 px into its column.
			float[] widths = new float[labels[i].length()];
			textPaint.getTextWidths(labels[i] , widths);
			float textSize = 0;
			for ( int j = 0; j < widths.length; j++ )
				textSize += widths[j];
			
			canvas.drawText(labels[i], columnX[i] + ( barWidth - textSize ) / 2 , chartHeight - (int)(defaultSize / 2) + 10, textPaint);
		}
		
		// Right values use the left margin's box but are left-aligned 10 px past the plot's right
		// edge.
		if ( hasRightAxis ){
			textPaint.setTextSize( defaultSize );
			textPaint.setTextAlign(Align.LEFT);
			
			for ( int i = 0; i < axisPixels.length ; i++ ){
				String str = "";
				if ( rightIsDecimal ){
					str = String.valueOf( (int)( rightAxisValues[i] * 100 ) / 100F );
				}
				else{
					str = CommonUtility.formatVolume("01", String.valueOf( (int)rightAxisValues[i])).replace("--", "0");
				}
				alloWidth = (int) leftMargin -10 -10;
				alloHeight = (int) (axisPixels[1] - axisPixels[0]);

				axisSize = (int) DrawTextUtility.calculateSize(str, textPaint, alloWidth, alloHeight, defaultSize );
				textPaint.setTextSize( axisSize );
				canvas.drawText(str, leftMargin + plotWidth + 10 , axisPixels[i], textPaint);
			}
			
			textPaint.setTextSize( defaultSize );
			canvas.drawText(rightTitle, leftMargin + plotWidth + 10, chartHeight - (int)(defaultSize / 2) + 10, textPaint);
		}
		
	}
	
	/**
	 * Maps a touch x to a column, measured from the first column, with each slot barWidth + barGap
	 * wide. With barWidth 30 and barGap 10, an x 85 past columnX[0] gives column 2. Touches left
	 * of the first column or beyond the last column keep the previous selection, or return -1 if
	 * there was none.
	 */
	@Override
    public int checkSelectItem(MotionEvent ev)
    {
         // With no data loaded there are no columns, so -1 is returned and the selection is left
         // unchanged.
         if ( values == null )
        	 return -1;
         int old = selectedItem;
         float x = ev.getX() - columnX[0];
         selectedItem = (int)(x / (barWidth + barGap));
         // A touch outside the columns, when a column was already selected, falls through and
         // returns that column converted: column 2 of 12 items returns 9.
         if ( x <= 0  || selectedItem >= itemCount ){
        	 selectedItem = old;
        	 if ( old == -1 )
        		 return old;
         }
         // columns are drawn oldest first, the caller counts items newest first
         return itemCount - selectedItem - 1;
    }
	
	@Override
	public int getSelectItem() {
		return selectedItem;
	}

	@Override
	public void setData( JSONObject data , int[] color, int[] color2 ){
		
		setData(data, color);
		setRightData(data, color2);
	}
	
	@Override
	public void setData(JSONObject data , int[] color ) {
		// A missing root or item key throws JSONException, and the handler sets values to null. An
		// empty array returns early and keeps the earlier series.
		try {
			items = data.getJSONObject("root").getJSONArray("item");
			if ( items == null || items.length() == 0 )
				return;
			scaleFactor = 1;
			leftIsDecimal = false;
			leftColors = color;
			seriesCount = 3;
			
			// At most 12 items are kept; since they arrive newest first, these are the 12 newest.
			itemCount = items.length() > 12 ? 12 : items.length();
			values = new float[seriesCount][itemCount];
			valid = new boolean[seriesCount][itemCount];
			labels = new String[itemCount];
			// items arrive newest first, they are stored oldest first
			for ( int i = 0; i < itemCount; i++ ){
				// A blank field plots as 0 and marks valid false. Commas are stripped, so 1,234
				// parses as 1234; other non-numeric text throws NumberFormatException, which the
				// JSONException handler does not catch.
				values[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("f").length() > 0 ? items.getJSONObject(i).optString("f").replace(",", "") : "0");
				values[1][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("h").length() > 0 ? items.getJSONObject(i).optString("h").replace(",", "") : "0");
				values[2][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("j").length() > 0 ? items.getJSONObject(i).optString("j").replace(",", "") : "0");
				
				valid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("f").length() > 0;
				valid[1][itemCount - 1 - i] = items.getJSONObject(i).optString("h").length() > 0;
				valid[2][itemCount - 1 - i] = items.getJSONObject(i).optString("j").length() > 0;
				
				// The label is field a without its first three characters; a string shorter than
				// three throws StringIndexOutOfBoundsException.
				labels[labels.length - 1 - i] = items.getJSONObject(i).getString("a").substring(3);
			}

			// The range spans all three series, including the zeros stored for blank fields.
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
			
			leftAxisValues = computeAxisRange(max, min);
			leftTitle = "張";
			
			initLayout();
			
		} catch (JSONException e) {
			values = null;
			e.printStackTrace();
		}
	}

	@Override
	public void setSelectItem(int selectItem) {
		// Converts the caller's newest-first index to the stored column: with 12 items, index 0
		// becomes column 11. -1 clears the selection as is.
		if( selectItem != -1 ) selectedItem = itemCount - selectItem - 1;
		else selectedItem = selectItem;
	}

	@Override
	public void setSelect_line(int select_line) {
		selectLine = select_line;
	}
	

}
