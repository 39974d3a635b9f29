/*
 * Draws an AfterData table as a line for column 0 (LINE_HOLD) over bars for column 1
 * (LINE_CHANGE), each on its own vertical scale. The data callbacks parse both columns into value
 * and keep the largest hold value in max, which sizes the scale text. measureValueScale fits the
 * caller's ValueScale to the hold values and the private valueScaleChange to the change values
 * over the visible rows. onDrawChart uses both scales, and onDrawScale labels only the hold scale.
 * Only measureValueScale sets valueScaleChange, so the bars depend on a measure pass after each
 * data load.
 */
package com.drateto.finance.chart.after;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;

import java.text.DecimalFormat;

/**
 * 未平仓流向图
 */
public class BullishRemain extends TechFormula 
{
	public static final int LayerId = 311;
	
	//图表名称
	public static String name = messageProperties.getProperty("BullishRemain");
	
	/**
	 * Column indexes into each row of value.
	 */
	private static final int LINE_HOLD = 0;
	private static final int LINE_CHANGE = 1;
	
	//线名称
	public static String label1 = messageProperties.getProperty("BullishRemainLabel1");
	public static String label2 = messageProperties.getProperty("BullishRemainLabel2");
	
	private AfterData data = null;
	//第一条线数值的最大值
	private double max = 0;
	
	private Paint paint = new Paint();
	//指标线数
	private int lines = 2;
	//刻度数
	private int scaleLines = 4;
	/**
	 * Separate range for the change bars; the ValueScale passed in by the caller covers only the
	 * hold line.
	 */
	private ValueScale valueScaleChange = new ValueScale();
	
	private int size;
	//数据
	private double[][] value;

	public BullishRemain()
	{
		// Up to three decimals, used for the hold-scale labels and the width estimate.
		digitFormat = new DecimalFormat("0.###");
        // Label slots follow column order: hold first, then change.
        labelFormats = new String[]
        { label1 + ":%s" + PAGE, label2 + ":%s" + PAGE };
        indexFormats = new String[]
        { label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"), 
        		label2 + ":%s" + messageProperties.getProperty("HUNDMILLION") };
	}
	
	public int getAdvCount() 
	{
		return lines;
	}

	public int getAdvTend(int line, TimeScale timeScale) 
	{
		return getColumnTrend(line, timeScale, value);
	}

	public String getAdvValue(int line, TimeScale timeScale) 
	{		
		return formatValue(line, timeScale, value);
	}

	public String getName()
	{
		return name;
	}

	public Param getParam()
	{
		return null;
	}

	public int getScaleLines()
	{
		return scaleLines;
	}

	public void measureValueScale(Layout chartLayout, Layout diagramLayout,
			TimeScale timeScale, ValueScale valueScale) 
	{
		try
		{
            if((data == null) || (size <= 0))
            {
                return;
            }
            
            // i0 is capped at size - 2 and floored at 0, so size 1 gives 0.
            int i0 = Math.max(0, Math.min(size - 2, Math.max(0, timeScale.indexStart)));
            // Last visible row is the rows that fit in the width plus one, clamped. For example,
            // indexStart 20, width 200 and unitWidth 10 give 41, cut to 29 when size is 30.
            int i1 = Math.min(size - 1, timeScale.indexStart + chartLayout.width / timeScale.unitWidth + 1);
            // Both scales are seeded from row i0 rather than from sentinels, so when i1 is below
            // i0 each range is that row's single value.
            valueScale.min = valueScale.max = value[i0][LINE_HOLD];
            valueScaleChange.min = valueScaleChange.max = value[i0][LINE_CHANGE];
            // The loop starts at i0 + 1, because the seeds above already cover row i0.
            for(int i = i0 + 1; i <= i1; i++)
            {
                if(valueScale.max < value[i][LINE_HOLD])
                {
                    valueScale.max = value[i][LINE_HOLD];
                }                    
                if(valueScale.min > value[i][LINE_HOLD])
                {
                	// A final row with both columns 0 cannot lower either minimum, so a blank
                	// trailing row does not stretch the ranges to 0. Such a row still counts for
                	// the maxima, and it counts in full when it is row i0 itself, which happens
                	// when size is 1.
                	if(i == size - 1)
                	{
                		if(value[i][0] != 0 || value[i][1] != 0)
                    	{
                            valueScale.min = value[i][LINE_HOLD];
                    	}
                	}
                	else
                	{
                		valueScale.min = value[i][LINE_HOLD];
                	}
                }
                
                if(valueScaleChange.max < value[i][LINE_CHANGE])
                {
                	valueScaleChange.max = value[i][LINE_CHANGE];
                }                    
                if(valueScaleChange.min > value[i][LINE_CHANGE])
                {
                	if(i == size - 1)
                	{
                		if(value[i][0] != 0 || value[i][1] != 0)
                    	{
                			valueScaleChange.min = value[i][LINE_CHANGE];
                    	}
                	}
                	else
                	{
                		valueScaleChange.min = value[i][LINE_CHANGE];
                	}
                }
            }
		}
		catch (Exception e)
		{
            // On failure only the hold scale is reset to 0 to 1; valueScaleChange keeps whatever
            // the loop had set before the exception.
            valueScale.min = 0;
            valueScale.max = 1;
		}
	}

	public int measureValueScaleWidth() 
	{
		int width;
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // max covers hold values only, matching the scale that onDrawScale labels; 8 pixels of
        // padding are added.
        String drawString = digitFormat.format(max);
        width = (int) (paint.measureText(drawString) + 8);        
        return width;
	}

	public Param newParam() 
	{
		return null;
	}

	public void onDataChange(ChartData chartData, int tag) 
	{
		if(chartData instanceof AfterData)
        {
            data = (AfterData) chartData;
            max = 0;
            size = data.size();
            
            value = new double[size][lines];
            for(int j = 0; j < size; j++)
            {
	            for(int i = 0; i < lines; i++)
	            {
                    try
                    {
                        value[j][i] = Double.parseDouble(data.getValue(j, i));
                    }
                    catch (Exception e)
                    {
                        value[j][i] = 0;
                    }
                    // Only column 0 feeds max, so change values never affect the scale width.
                    if(i == 0)
                    {
	                    if(max < value[j][i])
	                    {
	                        max = value[j][i];
	                    }
                    }
	            }
            }
        }
	}

	public void onDataInit(ChartData chartData) 
	{
		if(chartData == null)
        {
            // A null chart clears all state, so the measure and draw methods return early.
            data = null;
            max = 0;
            size = 0;
            value = null;
        }
        else if(chartData instanceof AfterData)
        {
            data = (AfterData) chartData;
            max = 0;
            size = data.size();
            
            value = new double[size][lines];
            // Reset here and set true only when a last-row cell fails to parse; the hold line's
            // drawLine receives it, and the bars do not.
            visible = false;
            
            for(int j = 0; j < size; j++)
            {
                for(int i = 0; i < lines; i++)
                {
                    try
                    {
                        value[j][i] = Double.parseDouble(data.getValue(j, i));
                    }
                    catch (Exception e)
                    {
                        value[j][i] = 0;
                        if(j == (size - 1))
                        {
                            visible = true;
                        }
                    }
                    if(i == 0)
                    {
	                    if(max < value[j][i])
	                    {
	                        max = value[j][i];
	                    }                    	
                    }
                }
            }
        }
	}

	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) 
	{
		// The grid comes first, so it shows even with no data.
		Render.drawBackground(canvas, layout, scaleLines);
		if((data == null) || (size <= 0) || (value == null))
		{
			return;
		}
		paint.reset();            
		
		// The bars are drawn before the line, so the hold line paints over them; they use
		// valueScaleChange, not the scale passed in.
		Render.drawMidBar(canvas, layout.width, layout.height, timeScale, valueScaleChange, value, LINE_CHANGE);
		
		Render.drawLine(canvas, Render.getColor(LINE_HOLD), layout.width, layout.height, timeScale, valueScale, value, LINE_HOLD, visible);		
		
		//计算右侧，最后一条线的位置
		int right = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
		
		//画选择线
		int choose = timeScale.select;
		if(choose != -1)
		{
			// Centre of the selected row's column in int math. For example, unitWidth 10, select
			// 25 and indexStart 20 give (100 + 9) / 2 = 54.
			float x = (timeScale.unitWidth * 2 * (choose - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
	
			paint.setColor(-18944);
			paint.setStrokeWidth(Render.selectLineThickness);
			canvas.drawLine(x, 0, x, layout.height, paint);
		}

	}

	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale,
			ValueScale valueScale) 
	{
		if(data != null)
        {
            // Labels are drawn from the passed-in hold scale; valueScaleChange is not given to the
            // renderer.
            Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, digitFormat);
        }
		
	}

	public void setParam(Param param) 
	{

	}

	public void setScaleLines(int scaleLines) 
	{
		this.scaleLines = scaleLines;
	}

}
