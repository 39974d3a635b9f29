/*
 * Shows column 0 of an AfterData table as a single line. The data callbacks parse that column into
 * value and record its largest entry in max. measureValueScale fits only the top of a range whose
 * bottom is pinned at 0 to the rows in view, and onDrawChart draws the line plus a marker at the
 * selected row. Scale labels and the scale width both use a fixed two-decimal format. The measure
 * and draw methods read what the callbacks stored and do nothing while data is null.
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
 * 多空比流向图
 */
public class BullishRate extends TechFormula 
{
	public static final int LayerId = 316;
	
	//图表名称
	public static String name = messageProperties.getProperty("BullishRate");
	
	/**
	 * Column 0 of value; also picks the line colour through Render.getColor.
	 */
	private static final int LINE_DEAL = 0;
	
	//线名称
	public static String label1 = messageProperties.getProperty("BullishRateLabel1");
	
	private AfterData data = null;
	//所有数值的最大值
	private double max = 0;
	
	private Paint paint = new Paint();
	//指标线数
	private int lines = 1;
	//刻度数
	private int scaleLines = 4;
	/**
	 * Always two decimals, so 1.5 prints as 1.50; it is used instead of the inherited digitFormat
	 * for labels and width.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	private int size;
	//数据
	private double[][] value;
	
	public BullishRate()
	{
		// Only labelFormats is set here; its single %s slot takes the line's value.
		labelFormats = new String[]
		{label1 + ":%s"};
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

	/**
	 * The chart has no adjustable settings: getParam and newParam return null and setParam does
	 * nothing.
	 */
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
            
            // i0 is capped at size - 2 so the visible range keeps two rows, and floored at 0, so
            // size 1 gives 0.
            int i0 = Math.max(0, Math.min(size - 2, Math.max(0, timeScale.indexStart)));
            // Last visible row, clamped to size - 1. With indexStart 0, width 240 and unitWidth 8
            // it is 0 + 30 + 1 = 31.
            int i1 = Math.min(size - 1, timeScale.indexStart + chartLayout.width / timeScale.unitWidth + 1);
            valueScale.max = -Long.MAX_VALUE;
            // The bottom of the range is fixed at 0, so only the top follows the data.
            valueScale.min = 0;
            for(int i = i0; i <= i1; i++)
            {
                for(int j = 0; j < lines; j++)
                {
                    // Only the maximum is searched, so no last-row rule is needed here.
                    if(valueScale.max < value[i][j])
                    {
                        valueScale.max = value[i][j];
                    }                    
                }
            }
            // The visible range was empty, so the range becomes 0 to 1.
            if(valueScale.max == -Long.MAX_VALUE)
            {
                valueScale.max = valueScale.min + 1;
            }
		}
		catch (Exception e)
		{
            // A zero unitWidth or a row past the array ends here with the range 0 to 1.
            valueScale.min = 0;
            valueScale.max = 1;
		}
	}

	public int measureValueScaleWidth()
	{
		int width;
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Width of max in two-decimal form plus 8 pixels; for example, max 12.3 measures the text
        // 12.30.
        String drawString = df.format(max);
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
            
            // Each load builds a new array sized to the current data.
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
                    // With lines at 1 this test always passes, so max follows column 0.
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
            // Reset on each init and set true only if the last row's cell fails to parse; it is
            // then passed to Render.drawLine.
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
		// The background comes first, so the grid appears even without data.
		Render.drawBackground(canvas, layout, scaleLines);
		if((data == null) || (size <= 0) || (value == null))
		{
			return;
		}
		// Clears the text size set in measureValueScaleWidth, because the same Paint is reused.
		paint.reset();
		
		//多空比
		Render.drawLine(canvas, Render.getColor(LINE_DEAL), layout.width, layout.height, timeScale, valueScale, value, LINE_DEAL, visible);		
		
		//计算右侧，最后一条线的位置
		int right = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
		
		//画选择线
		int choose = timeScale.select;
		if(choose != -1)
		{
			// Centre of the selected column in int math. For example, unitWidth 4, select 7 and
			// indexStart 5 give (16 + 3) / 2 = 9.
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
            // Labels use df, the format measureValueScaleWidth measured, so width and labels
            // agree.
            Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df);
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
