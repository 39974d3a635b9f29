/*
 * Turns an AfterData table into a two-line indicator chart. onDataInit or onDataChange parse the
 * first two columns of each row into value and track the largest cell in max. measureValueScale
 * then picks one vertical range from the rows visible in the time scale, and onDrawChart draws
 * both columns as lines on that shared scale, plus a vertical marker at the selected row. The data
 * callbacks fill data, size, value and max, and the measure and draw methods read them. Until a
 * callback has set data, those methods return early.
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

public class BullishIO extends TechFormula
{
	public static final int LayerId = 309;
	
	//图表名称
    public static String name = messageProperties.getProperty("BullishIO");
    
    /**
     * Column indexes into each row of value; the same index also picks the line colour through
     * Render.getColor.
     */
    private static final int LINE_BUY = 0;
    private static final int LINE_SELL = 1;
    
    //线名称
    public static String label1 = messageProperties.getProperty("BullishIOLabel1");
    public static String label2 = messageProperties.getProperty("BullishIOLabel2");
    
    /**
     * Set by the data callbacks; while it is null the measure, draw and scale methods skip their
     * work.
     */
    private AfterData data = null;
    //所有数值的最大值
    private double max = 0;
    
    /**
     * One Paint serves both text measuring and the selection line, so each use starts with
     * reset().
     */
    private Paint paint = new Paint();
    //指标线数
    private int lines = 2;
    //刻度数
    private int scaleLines = 4;
    
    /**
     * Row count of data, equal to value.length after each load.
     */
    private int size;
    //数据
    private double[][] value;

    public BullishIO()
    {
        // Up to three decimals with no trailing zeros, used for the scale labels and for the width
        // estimate in measureValueScaleWidth.
        digitFormat = new DecimalFormat("0.###");
        // Each format has one %s slot for a line's value, in LINE_BUY then LINE_SELL order to
        // match the value columns.
        labelFormats = new String[]
        { label1 + ":%s" + PAGE, label2 + ":%s" + PAGE };
        // Same slot order as labelFormats, with the HUNDMILLION text as suffix instead of PAGE.
        indexFormats = new String[]
        { label1 + ":%s" + messageProperties.getProperty("HUNDMILLION"), 
        		label2 + ":%s" + messageProperties.getProperty("HUNDMILLION") };
    }

    public int getAdvCount()
    {
        return lines;
    }

    public int getAdvTend(int index, TimeScale timeScale)
    {
        // Hands the parsed rows to the inherited helper, so index selects a column of value.
        return getColumnTrend(index, timeScale, value);
    }

    public String getAdvValue(int index, TimeScale timeScale)
    {
        return formatValue(index, timeScale, value);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The chart has no adjustable settings: getParam and newParam return null and setParam ignores
     * its argument.
     */
    public Param getParam()
    {
        return null;
    }

    public int getScaleLines()
    {
        return scaleLines;
    }

    public void measureValueScale(Layout newLayout, Layout oldLayout, TimeScale timeScale, ValueScale valueScale)
    {
        try
        {
            if((data == null) || (size <= 0))
            {
                return;
            }
            // i0 is capped at size - 2 so the visible range keeps at least two rows, and floored
            // at 0, so size 1 gives 0.
            int i0 = Math.max(0, Math.min(size - 2, Math.max(0, timeScale.indexStart)));
            // Last visible row is the rows that fit in the width plus one, clamped to the last
            // row. For example, indexStart 10, width 300 and unitWidth 6 give 10 + 50 + 1 = 61,
            // cut to 39 when size is 40. A unitWidth of 0 throws ArithmeticException and lands in
            // the catch.
            int i1 = Math.min(size - 1, timeScale.indexStart + newLayout.width / timeScale.unitWidth + 1);
            // Sentinels that any real value replaces; they survive only when the loop body never
            // runs, that is when i1 is below i0.
            valueScale.max = -Long.MAX_VALUE;
            valueScale.min = Long.MAX_VALUE;
            for(int i = i0; i <= i1; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    if(valueScale.max < value[i][j])
                    {
                        valueScale.max = value[i][j];
                    }
                    if(valueScale.min > value[i][j])
                    {
                    	// A last row whose two columns are both 0 cannot lower the minimum, so a
                    	// blank trailing row does not drag the scale down to 0; it can still raise
                    	// the maximum.
                    	if(i == size - 1)
                    	{
                    		if(value[i][0] != 0 || value[i][1] != 0)
                        	{
                                valueScale.min = value[i][j];
                        	}
                    	}
                    	else
                    	{
                    		valueScale.min = value[i][j];
                    	}
                    }
                }
            }
            // Neither sentinel was replaced, so fall back to the range 0 to 1.
            if(valueScale.min == Long.MAX_VALUE)
            {
                valueScale.min = 0;
            }
            if(valueScale.max == -Long.MAX_VALUE)
            {
                valueScale.max = valueScale.min + 1;
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a row past the array or a zero unitWidth, leaves a usable range
            // of 0 to 1.
            valueScale.min = 0;
            valueScale.max = 1;
        }
    }
    	
    

    public int measureValueScaleWidth()
    {
        int width;
        paint.reset();
        paint.setTextSize(diagramTextSize);
        // Width of the largest value as text plus 8 pixels of padding; max never drops below 0
        // because it starts at 0.
        String drawString = digitFormat.format(max);
        width = (int) (paint.measureText(drawString) + 8);        
        return width;
    }

    public Param newParam()
    {
        return null;
    }

    /**
     * Here a cell that fails to parse reads as 0.
     */
    public void onDataChange(ChartData chartData, int tag)
    {
        if(chartData instanceof AfterData)
        {
            data = (AfterData) chartData;
            // Rebuilt from 0 on each load, so max ends as the largest cell of the current data, or
            // 0 if every cell is negative or unparsable.
            max = 0;
            size = data.size();
            
            // A new array replaces the old one, so rows from earlier data never mix in.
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
                    if(max < value[j][i])
                    {
                        max = value[j][i];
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
            // visible starts false and turns true only when a cell of the last row fails to parse;
            // it is then passed to Render.drawLine for both lines. onDataChange leaves it as it
            // was.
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
                    try
                    {
                        if(max < value[j][i])
                        {
                            max = value[j][i];
                        }
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }                
                }
            }
        }
    }

    public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale)
    {
        // The background is drawn before the data check, so an empty chart still shows its grid.
        Render.drawBackground(canvas, layout, scaleLines);
        if((data == null) || (size <= 0) || (value == null))
        {
            return;
        }
        // Clears the text size left by measureValueScaleWidth before the selection line sets its
        // own colour and stroke.
        paint.reset();
        
        //画线                                          
        Render.drawLine(canvas, Render.getColor(LINE_BUY), layout.width, layout.height, timeScale, valueScale, value, LINE_BUY, visible);        
        Render.drawLine(canvas, Render.getColor(LINE_SELL), layout.width, layout.height, timeScale, valueScale, value, LINE_SELL, visible);        

        //计算右侧，最后一条线的位置
        int right = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
        
        //画选择线
        int choose = timeScale.select;
        // -1 means no row is selected.
        if(choose != -1)
        {
            // Centre of the selected row's column in int math, (2 * unitWidth * (select -
            // indexStart) + unitWidth - 1) / 2. For example, unitWidth 6, select 12 and indexStart
            // 10 give (24 + 5) / 2 = 14.
            float x = (timeScale.unitWidth * 2 * (choose - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
    
            paint.setColor(-18944);
            paint.setStrokeWidth(Render.selectLineThickness);
            canvas.drawLine(x, 0, x, layout.height, paint);
        }
    }

    public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale)
    {
        if(data != null)
        {
            // The labels use the same digitFormat as measureValueScaleWidth, so width and text
            // come from one format.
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
