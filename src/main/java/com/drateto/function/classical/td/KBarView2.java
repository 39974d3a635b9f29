/*
 * Draws a candlestick price chart for the visible slice of a DiagramData series. It overlays the
 * indicator lines computed by an IFormula, with a price scale on the right, an optional value row
 * on top, an optional time row at the bottom and a crosshair search line. After setData and
 * setBarSize, onDrawCalculate picks the window [start, end) ending at the newest bar, puts col on
 * the last visible bar and makes the formula calculate. D-pad keys and touch drags then shift
 * start, end and col, and onDraw rescales to that window's high and low before redrawing. Touches
 * on the chart report the absolute bar index start + col to the listener.
 */
package com.drateto.function.classical.td;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;
import com.drateto.widget.FuturesNumberView;

public class KBarView2 extends View
{
	private Context context;
	private IKBarViewEventListener kBarViewEventListener;
	private IFormula formula;
	
	private DiagramData diagramData;
	private boolean landscapeMode;
	private boolean lineInfoLocationFlag;
	private boolean searchLineOn;
	private boolean showAnalysisInfoBar;
	private boolean showTimeInfoBar;
	private double topValue;
	private double bottomValue;	
	private int barSize;
	private int diagramFontSize;
	private int diagramY;
	private int start; // 填 index by screen
	private int end; // 填 index by screen
	/**
	 * Number of bars in the window, fixed by onDrawCalculate; it bounds col and keeps the window
	 * width when a drag hits either end of the data.
	 */
	private int screenCount;
	private int col; // 填 index by screen & 打十字線位置
	/**
	 * X of the last down or move event; each move measures its distance from here and then resets
	 * it, so only movement since the previous event counts.
	 */
	private int touchFirstPoint;
	private int halfBarSize;
	/**
	 * Extra strip kept below the chart in portrait mode only.
	 */
	private int plusMinusSize;
	
	private int lineColor[] = new int[]{0xff009999, 0xff990099, 0xff999900};
	/**
	 * X positions of the three columns in the top value row; they are computed once while
	 * lineInfoLocationFlag is false, and screenOrientationChanged clears that flag so a new width
	 * gets new columns.
	 */
	private int lineInfoLocation[];
	/**
	 * X of the last time label drawn; later labels must keep clear of it.
	 */
	private int beforeTimeXPoint;
	private Activity activity;
	private boolean isShowFractionStyle;
	
	public KBarView2(Context context, IKBarViewEventListener kBarViewEventListener)
	{
		super(context);
		this.context = context;
		this.kBarViewEventListener = kBarViewEventListener;
		// The view owns this formula: onDrawCalculate feeds it data and setAnalysisCycle changes
		// its parameters.
		this.formula = FormulaFactory.getInstance("ADV");
		plusMinusSize = (int) UICalculator.getRatioWidth((Activity) context, 50);
	}
	
	
	/**
	 * Receives an absolute bar index and compares that bar with the previous one, so bar 0 never
	 * gets a marker. The time field compared depends on dataType: hour for types 0 and 2, day for
	 * 8, 7 and 3, month for 4 and 5. A type whose field did not change still falls through to the
	 * year test, so a year change marks a boundary for every type. A boundary always gets a gray
	 * vertical separator; its label is drawn only when there is room.
	 */
	private void drawBottomTime(Canvas canvas, Paint paint, int col, int screenX, int screenY)
	{
		if(col > 0)
		{
			boolean differentFlag = false;
			paint.setColor(Color.WHITE);
			String showTimeText = null;
			if((diagramData.dataType.equals(IFormula.diagramDataType[0]) 
					|| diagramData.dataType.equals(IFormula.diagramDataType[2]))
					&& !diagramData.hour[col - 1].equals(diagramData.hour[col])) // 跨小時顯示
			{
				// Parsing and printing again drops leading zeros, e.g. "09" becomes "9".
				showTimeText = Integer.toString(Integer.parseInt(diagramData.hour[col]));
				differentFlag = true;
			}
			else if((diagramData.dataType.equals(IFormula.diagramDataType[8]) 
					|| diagramData.dataType.equals(IFormula.diagramDataType[7]) 
					|| diagramData.dataType.equals(IFormula.diagramDataType[3]))
					&& !diagramData.day[col - 1].equals(diagramData.day[col])) // 跨日顯示
			{
				showTimeText = Integer.toString(Integer.parseInt(diagramData.day[col]));
				differentFlag = true;
			}
			else if((diagramData.dataType.equals(IFormula.diagramDataType[4]) 
					|| diagramData.dataType.equals(IFormula.diagramDataType[5]))
					&& !diagramData.month[col - 1].equals(diagramData.month[col])) // 跨月顯示
			{
				showTimeText = Integer.toString(Integer.parseInt(diagramData.month[col]));
				differentFlag = true;
			}
			else if(!diagramData.year[col - 1].equals(diagramData.year[col])) // 跨年顯示
			{
				showTimeText = Integer.toString(Integer.parseInt(diagramData.year[col]));
				differentFlag = true;
			}
			
			if(differentFlag)
			{
				// A label needs more than its own width plus 10 px from the previous label: with a
				// 20 px label, the next one must be at least 31 px further right.
				if(screenX - beforeTimeXPoint > UICalculator.getTextWidth(showTimeText, diagramFontSize) + 10)
				{
					if(true == showTimeInfoBar)
					{
						paint.setColor(Color.WHITE);
						canvas.drawText(showTimeText, screenX - (UICalculator.getTextWidth(showTimeText, diagramFontSize) / 2), screenY + diagramFontSize - 4, paint);
					}
					// Updated even when the time row is hidden, so separators are spaced the same
					// way either way.
					this.beforeTimeXPoint = screenX;
				}
				paint.setColor(0xff3A3A3A);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(screenX, diagramFontSize, screenX + 1, screenY, paint);
			}
		}
	}
	
	/**
	 * The chart area is the screen width minus the width of a sample price at the scale's font
	 * size; that leftover strip holds the price labels.
	 */
	private int getDiagramWidth()
	{
		String text = "-123456.00";
		return (int) (UICalculator.getWidth((Activity) context) - UICalculator.getTextWidth(text, UICalculator.getRatioWidth((Activity) context, 10)));
	}
	
	/**
	 * Converts a distance below the top value into pixels: with top 110, bottom 100, height 200
	 * and a close of 105, current is 5 and the result is 100 px.
	 */
	private int getTechAreaY(double category, double current, int height)
	{
		return (int) (Math.abs((current * height) / category));
	}
	
	public DiagramData getData()
	{
		return diagramData;
	}
	
	public IFormula getFormula()
	{
		return formula;
    }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		diagramFontSize = (int) UICalculator.getRatioWidth((Activity) context, 14);
		diagramY = 0;
		
		// Chart height: the view height less one font row at the top, then less plusMinusSize in
		// portrait and one more font row when the time row shows.
		int height = getHeight() - diagramFontSize; 
		int diagramWidth = getDiagramWidth();
		int screenX = 0;
		int screenY = 0;
		
		// Without data nothing is drawn, not even the frame.
		if (diagramData == null) return;
		
		if(landscapeMode == false)
			height = height - plusMinusSize;
		
		if(true == showTimeInfoBar)
		{
			height -= diagramFontSize;
			paint.setColor(0xff3A3A3A);
			canvas.drawRect(0, getHeight() - diagramFontSize, getWidth(), getHeight(), paint);
		}
		
		if(true == showAnalysisInfoBar)
		{
			// The chart is pushed down by one row only when the value row is shown; otherwise
			// diagramY stays 0.
			diagramY = diagramFontSize;
			paint.setTextSize(diagramY);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), diagramFontSize), 6, 6, paint);
			
			if(lineInfoLocationFlag == false)
			{
				// Three equal columns after a 4 px margin: a width of 308 gives 100 px each, at x
				// = 4, 104 and 204.
				int oneLineWidth = ((getWidth() - 8) / 3);			
				lineInfoLocation = new int[3];
				lineInfoLocation[0] = 4;
				lineInfoLocation[1] = lineInfoLocation[0] + oneLineWidth;
				lineInfoLocation[2] = lineInfoLocation[1] + oneLineWidth;			
				lineInfoLocationFlag = true;
			}
			
			String lineInfo[] = null;
			try 
			{
				// Values are read for the bar under the cursor; on failure an all-null array makes
				// every column show "--".
				lineInfo = formula.getSearchTickBarInfo(start + col);
			} 
			catch(Exception e)
			{
				e.printStackTrace();
				lineInfo = new String[formula.getLineCount()];
			}
			
			for(int i = 0; i < lineInfo.length; i++)
			{
				if (lineInfo[i] != null && !lineInfo[i].equals("NO"))
				{
					paint.setColor(lineColor[i]);
					if (diagramData.isFractionStyle)
					{
						// The text is split at its first colon, and only the part after it is
						// reformatted with the data's denominator. With no colon, indexOf gives
						// -1, so the head is empty and the whole string is treated as the number.
						String num = lineInfo[i].substring(lineInfo[i].indexOf(":") + 1);

						num = FinanceFormat.formatOSFPrice((Activity) context, num, diagramData.denominator, -1, null);
						String head = lineInfo[i].substring(0, lineInfo[i].indexOf(":") + 1);
						float headWidth = UICalculator.getTextWidth(head, diagramFontSize);
						canvas.drawText(head, lineInfoLocation[i], diagramFontSize - 2, paint);
						FuturesNumberView.drawSpecialNumber(canvas, paint, lineInfoLocation[i] + headWidth, diagramFontSize - 2,
								num);
					}
					else
					{
						canvas.drawText(lineInfo[i], lineInfoLocation[i], diagramFontSize - 2, paint);
					}
				}
				else
				{
					paint.setColor(lineColor[i]);
					canvas.drawText("--", lineInfoLocation[i], diagramFontSize - 2, paint);
				}
			}
		}
		
		// Rows are indicator lines and columns are bar indexes, read as result[j][i].
		double[][] result = formula.getResult(0);
		
		if(result != null && result.length > 0)
		{
			// Top and bottom start from the first visible bar and widen to cover every visible
			// bar's high and low and every indicator value. Indicator values of 0 or below never
			// lower the bottom, so bars where a line has no value do not stretch the scale to
			// zero.
			for(int i = start; i < end; i++)
			{
				if(i == start)
				{
					topValue = diagramData.hi[i];
					bottomValue = diagramData.low[i];
				}
				
				if(diagramData.hi[i] > topValue)
					topValue = diagramData.hi[i];
				
				if(diagramData.low[i] < bottomValue)
					bottomValue = diagramData.low[i];
				
				for(int j = 0; j < formula.getLineCount(); j++)
				{
					if(result[j][i] > topValue)
						topValue = result[j][i];
					
					if(result[j][i] < bottomValue && result[j][i] > 0)
						bottomValue = result[j][i];
				}
			}
			
			// A flat range is widened to include zero: all values at 50 gives a scale of 0 to 50,
			// all at -5 gives -5 to 0.
			if(topValue == bottomValue)
			{
				if (topValue > 0)
					bottomValue = 0;
				else if (topValue == 0)
					topValue = bottomValue = 0;
				else
					topValue = 0;
			}
			
			// For items whose id code matches STKItem.OSF_CODE, both limits are rounded to the
			// formula's scale so the labels show the rounded values.
			if (CommonUtility.containIdCode(formula.getData().idCode, STKItem.OSF_CODE))
			{
				topValue = MathUtility.round(topValue, formula.getScale());
				bottomValue = MathUtility.round(bottomValue, formula.getScale());
			}
			
			float fontSize = UICalculator.getRatioWidth((Activity) context, 10);
			paint.setColor(Color.BLACK);
			
			int rectangleHeight = getHeight();
			if(true == showTimeInfoBar)
				rectangleHeight -= diagramFontSize;
			
			
			// Black panel behind the price labels, running from the top row down to the time row.
			canvas.drawRoundRect(new RectF(diagramWidth + 1, diagramFontSize + 1, getWidth(), rectangleHeight), 6, 6, paint);
			paint.setTextSize(fontSize);
			paint.setColor(Color.WHITE);
			if (diagramData.isFractionStyle)
			{
				String txt = formula.format(topValue);
				FuturesNumberView.drawSpecialNumber(canvas, paint, diagramWidth + 2, fontSize * 2.0f + 5,
						txt);
			}
			else
			{
				canvas.drawText(formula.format(topValue), diagramWidth + 2, fontSize * 2.0f + 2, paint);
			}
			
			// In portrait, a dashed line marks the chart bottom above the extra strip.
			if(landscapeMode == false)
			{
				paint.setColor(Color.WHITE);
				screenY = diagramY + height - 2;
				FinanceView.drawDashLine(canvas, 0xff3A3A3A, 0, screenY, diagramWidth, screenY + 1);
			}
			
			if (diagramData.isFractionStyle)
			{
				String txt = formula.format(bottomValue);
				FuturesNumberView.drawSpecialNumber(canvas, paint, diagramWidth + 2, diagramY + height - 2,
						txt);
			}
			else
			{
				canvas.drawText(formula.format(bottomValue), diagramWidth + 2, diagramY + height - 2, paint);
			}
			
			// The range is split into four bands, with labels and dashed lines at the three inner
			// borders. For top 110, bottom 100 and height 200, partitionY is 50 and the step is
			// 2.5 at a scale of at least one. That gives 107.5, 105 and 102.5 at diagramY + 50,
			// 100 and 150.
			double tempTopValue = topValue;
			double tempValue = topValue - bottomValue;

			int partitionY = height / 4;
			int num = 4;
			double space = MathUtility.div(tempValue, num, formula.getScale());
			for (int i = 1; i < num; i++)
			{
				screenY = diagramY + (partitionY * i);
				tempTopValue = MathUtility.sub(tempTopValue, space);
				paint.setColor(Color.WHITE);
				if (diagramData.isFractionStyle)
				{
					String txt = formula.format(tempTopValue);
					FuturesNumberView.drawSpecialNumber(canvas, paint, diagramWidth + 2, screenY + fontSize / 2,
							txt);
				}
				else
				{
					canvas.drawText(formula.format(tempTopValue), diagramWidth + 2, screenY + fontSize / 2, paint);
				}
				FinanceView.drawDashLine(canvas, 0xff3A3A3A, 0, screenY, diagramWidth, screenY + 1);
			}
			
			// The price strip is cut into sixths. A left-pointing gray triangle one sixth tall and
			// wide fills the last sixth, centred in the top band and again in the bottom band.
			int tempDiagramWidth = getWidth() - (diagramWidth + 1);
			tempDiagramWidth = tempDiagramWidth / 6;
			screenY = diagramY + partitionY / 2;
			paint.setColor(0x96CCCCCC);
			Path path = new Path();
			path.moveTo(tempDiagramWidth * 6 + diagramWidth + 1, screenY - tempDiagramWidth / 2);
			path.lineTo(tempDiagramWidth * 5 + diagramWidth + 1, screenY);
			path.lineTo(tempDiagramWidth * 6 + diagramWidth + 1, screenY + tempDiagramWidth / 2);
			path.close();
			canvas.drawPath(path, paint);

			screenY += (partitionY * 3);
			path.reset();
			path.moveTo(tempDiagramWidth * 6 + diagramWidth + 1, screenY - tempDiagramWidth / 2);
			path.lineTo(tempDiagramWidth * 5 + diagramWidth + 1, screenY);
			path.lineTo(tempDiagramWidth * 6 + diagramWidth + 1, screenY + tempDiagramWidth / 2);
			path.close();
			canvas.drawPath(path, paint);
			paint.setTextSize(diagramFontSize);
			
			// Draw K-Bar
			screenX = 0;
			// Reset so the first boundary in each pass can always get a label.
			beforeTimeXPoint = 0;
			for(int i = start; i < end; i++)
			{
				if(landscapeMode == true)
					drawBottomTime(canvas, paint, i, screenX + halfBarSize + 1, diagramY + height);
				else
					drawBottomTime(canvas, paint, i, screenX + halfBarSize + 1, diagramY + height + plusMinusSize);
				
				double dataOpen = diagramData.open[i];
				double dataClose = diagramData.close[i];
				// Open above close draws green, open below close red, and open equal to close
				// yellow.
				if(dataOpen > dataClose)
					paint.setColor(0xff00CC00);
				else if(dataOpen < dataClose)
					paint.setColor(0xffCC0000);
				else
					paint.setColor(0xffffff00);
				
				int yOpen = diagramY + getTechAreaY((topValue - bottomValue), (topValue - diagramData.open[i]), height);
				int yClose = diagramY + getTechAreaY((topValue - bottomValue), (topValue - diagramData.close[i]), height);
				
				paint.setStyle(Paint.Style.FILL);
				// The body spans open to close; when they map to the same pixel a 1 px line keeps
				// the bar visible.
				if(yOpen != yClose)
					canvas.drawRect(screenX + 1, yClose > yOpen ? yOpen : yClose, (screenX + barSize - 2), yClose > yOpen ? yClose : yOpen, paint);
				else
					canvas.drawRect(screenX + 1, yClose, (screenX + barSize - 2), yClose + 1, paint);
				
				// The 1 px wick sits at halfBarSize + 1: with barSize 9, halfBarSize is 3, so the
				// wick is at +4 and the body covers +1 to +7.
				if(diagramData.hi[i] != diagramData.low[i])
				{
					canvas.drawRect(screenX + halfBarSize + 1, diagramY + getTechAreaY((topValue - bottomValue), (topValue - diagramData.hi[i]), height),
							screenX + halfBarSize + 2, diagramY + getTechAreaY((topValue - bottomValue), (topValue - diagramData.low[i]), height),
							paint);
				}
				else
				{
					canvas.drawRect(screenX + halfBarSize + 1, yOpen, screenX + halfBarSize + 2, yOpen + 1, paint);
				}
				
				screenX += barSize;
			}
			
			paint.setStrokeWidth(2);
			// Draw Tech line
			screenX = 0;
			// Each segment joins the centres of bar i and bar i + 1, so the last visible bar
			// starts none. A segment is skipped when its starting value is 0 or below.
			for(int i = start; i < end; i++)
			{
				for(int j = 0 ; j < formula.getLineCount() ; j++)
				{
					paint.setColor(lineColor[j]);
					
					if(i + 1 < end)
					{
						if(result[j][i] > 0)
							canvas.drawLine(screenX + halfBarSize + 1, diagramY + getTechAreaY((topValue - bottomValue), (topValue - result[j][i]), height),
									screenX + halfBarSize + barSize + 1, diagramY + getTechAreaY((topValue - bottomValue), (topValue - result[j][i + 1]), height), paint);
					}
				}
				
				screenX += barSize;
			}
			
			paint.setStrokeWidth(1);
			
			// Draw search line
			if(diagramData.count > 0 && searchLineOn == true)
			{
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				screenX = col * barSize + halfBarSize + 1;
				screenY = diagramFontSize;
				canvas.drawRect(screenX, screenY, screenX + 1, diagramY + height, paint);
				screenY = diagramY + getTechAreaY((topValue - bottomValue), (topValue - diagramData.close[col + start]), height);
				canvas.drawRect(0, screenY, diagramWidth, screenY + 1, paint);
			}
		}
		
		// The frame is drawn whenever data is set, even when the formula gave no result.
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, diagramFontSize, diagramWidth, diagramFontSize + 1, paint); // 上方
		if(landscapeMode == false)
			canvas.drawRect(0, diagramY + height + plusMinusSize - 1, diagramWidth, (diagramY + height + plusMinusSize), paint); // 下方
		else
			canvas.drawRect(0, diagramY + height - 1, diagramWidth, (diagramY + height), paint);
		
		if(landscapeMode == false)
			canvas.drawRect(diagramWidth, diagramFontSize, diagramWidth + 1, diagramY + height + plusMinusSize, paint);
		else
			canvas.drawRect(diagramWidth, diagramFontSize, diagramWidth + 1, diagramY + height, paint);
	}
	
	/**
	 * Needs barSize and diagramData set first. With a chart width of 300 and barSize 10, 30 bars
	 * fit: 100 bars give start 70, end 100, screenCount 30 and col 29, while 20 bars give start 0
	 * and screenCount 20. The formula is only recalculated here, so it must be called again after
	 * the data changes.
	 */
	public void onDrawCalculate()
	{
		int screenDataCount = getDiagramWidth() / barSize;
		int totalCount = diagramData.count;
		
		if(screenDataCount < totalCount)
			start = totalCount - screenDataCount;
		else
			start = 0;
		
		end = totalCount;
		screenCount = totalCount - start;
		col = screenCount - 1;
		
		formula.setData(diagramData);
		formula.calculate();
	}
	
	/**
	 * While earlier bars exist, col stays on the same screen position and the whole window shifts
	 * one bar left. At start 0 the cursor moves left instead and stops at 0.
	 */
	public boolean onKeyDPadLeft()
	{
		if(screenCount > 0)
		{
			col--;
			if(start > 0)
			{
				col++;
				start--;
				end--;
			}
			else if(start == 0 && col == -1)
			{
				col = 0;
			}
			postInvalidate();
		}
		return true;
	}
	
	/**
	 * Mirrors the left key: the window shifts while newer bars exist, then the cursor moves right.
	 * The step is undone if start + col would reach count.
	 */
	public boolean onKeyDPadRight()
	{
		if(screenCount > 0)
		{
			col++;
			if(end < diagramData.count)
			{
				col--;
				start++;
				end++;
			}
			else if(end == diagramData.count && start + col == diagramData.count)
			{
				col--;
			}
			
			postInvalidate();
		}
		return true;
	}
	/**
	 * Every event is consumed; onTouchEventProcess is public so callers can apply an event without
	 * notifying the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		onTouchEventProcess(event, true);
		return true;
	}
	
	public void onTouchEventProcess(MotionEvent event, boolean callbackFlag)
	{
		if(screenCount > 0)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			int diagramWidth = getDiagramWidth();
			int height = getHeight();
			
			if(landscapeMode == false)
				height -= plusMinusSize;
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(x <= diagramWidth && y <= height)
				{
					searchLineOn = true;
					touchFirstPoint = x;
					// Bar under the finger: with barSize 10, x = 25 gives 2 and x = 30, exactly on
					// a border, gives 4; the result is clamped to the last visible bar.
					col = (x / barSize) + (x % barSize == 0 ? 1 : 0);
					
					if(col >= screenCount)
						col = screenCount - 1;
					
					if(callbackFlag == true)
						kBarViewEventListener.notifyKBarViewTouchAction(event, start + col);
					
					postInvalidate();
				}
				else if(x >= diagramWidth && y >= diagramFontSize)
				{
					kBarViewEventListener.notifyKBarViewTouchAction(event, -88888);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(x <= diagramWidth && y <= height)
				{
					int moveCount;
					int temp;
					// A positive distance means the finger moved left, which scrolls toward newer
					// bars. Only whole bars count: with barSize 10, 25 px moves 2 bars, and 10 px
					// or less moves none. Past the end, the window is pinned to the last
					// screenCount bars.
					int moveDistance = touchFirstPoint - x;
					
					if(moveDistance > 0)
					{
						if(moveDistance > barSize)
						{
							moveCount =  moveDistance / barSize;
							end += moveCount;
							
							if(end < diagramData.count)
								start += moveCount;
							else
							{
								end = diagramData.count;
								start = diagramData.count - screenCount;
							}
							
							if(start >= diagramData.count)
								start = diagramData.count - 1;
						}
					}
					else if(moveDistance < 0)
					{
						// Scrolling back below bar 0 pins the window to the first screenCount
						// bars.
						temp = moveDistance * (-1);
						if(temp > barSize)
						{
							moveCount = temp / barSize;
							start -= moveCount;
							
							if(start > -1)
								end -= moveCount;
							else
							{
								start = 0;
								end = screenCount;
							}
						}
					}
					
					col = (x / barSize) + (x % barSize == 0 ? 1 : 0);
					
					if(col >= screenCount)
						col = screenCount - 1;
					else if(col < 0)
						col = 0;
					
					if(callbackFlag == true)
						kBarViewEventListener.notifyKBarViewTouchAction(event, start + col);
					
					postInvalidate();
					touchFirstPoint = x;
				}
			}
		}
	}
	
	/**
	 * Puts the cursor on the first visible bar and makes the value row recompute its columns on
	 * the next draw; landscape also turns the search line on.
	 */
	public boolean screenOrientationChanged(int screenOrientation)
	{
		lineInfoLocationFlag = false;
		col = 0;
		
		if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			landscapeMode = false;
		}
		else
		{
			searchLineOn = true;
			landscapeMode = true;
		}
		
		return true;
	}
	
	public void setAnalysisCycle(int techType, int[] paramList)
	{
		formula.setAnalysisCycle(techType, paramList);
	}
	
	/**
	 * For example, sizes 9 and 10 both give halfBarSize 3; this must be set before
	 * onDrawCalculate, which divides by barSize.
	 */
	public void setBarSize(int size)
	{
		this.barSize = size;
		halfBarSize = (barSize - 3) / 2;
	}
	
	/**
	 * Only stores the data; onDrawCalculate must run to rebuild the window and the formula
	 * results.
	 */
	public void setData(DiagramData diagramData)
	{
		this.diagramData = diagramData;
	}
	
	public void setSearchLineStatus(boolean searchLineOn)
	{
		this.searchLineOn = searchLineOn;
	}
	
	public void showAnalysisInfoBar(boolean enable)
	{
		showAnalysisInfoBar = enable;
	}
	
	public void showTimeInfoBar(boolean enable)
	{
		this.showTimeInfoBar = enable;
	}
}
