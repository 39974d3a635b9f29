/*
 * Parses a four-column AfterData table into a grid of doubles and plots each column as a line over
 * one value scale. onDataInit or onDataChange must run before drawing, because they fill value,
 * size and max, which measureValueScale, measureValueScaleWidth and onDrawChart then read.
 * measureValueScale fits the scale to the rows inside the visible time window, across all four
 * columns. onDrawChart draws the background, then the four lines, then a vertical marker when a
 * row is selected. A single Paint and DecimalFormat are shared by the measuring and drawing steps.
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

public class FuturesAmount extends TechFormula
{
	public static final int LayerId = 326;
	
	/**
	 * Column indexes into each value row; each one also picks that line's colour through
	 * Render.getColor.
	 */
	private static final int	LINE_FOREIGN		= 0;
	private static final int	LINE_DEALERS		= 1;
	private static final int	LINE_INVESTMENT	= 2;
	private static final int	LINE_TOTAL			= 3;
	
	public static String			name				= messageProperties.getProperty("FuturesAmount");
	
	public static String			label1			= messageProperties.getProperty("FuturesAmountLabel1");
	public static String			label2			= messageProperties.getProperty("FuturesAmountLabel2");
	public static String			label3			= messageProperties.getProperty("FuturesAmountLabel3");
	public static String			label4			= messageProperties.getProperty("FuturesAmountLabel4");
	
	/**
	 * Last AfterData accepted; it is null until data arrives or after onDataInit(null), and while
	 * null nothing is plotted and no scale labels are drawn.
	 */
	private AfterData					data				= null;
	
	/**
	 * One row per data entry with lines columns each; entries that fail to parse are stored as 0.
	 */
	private double[][]				value;
	
	/**
	 * Largest parsed value over every column, used only to size the scale labels; it restarts from
	 * 0, so data that is entirely negative leaves it at 0.
	 */
	private double					max				= 0;
	
	private Paint					paint				= new Paint();
	
	/**
	 * Number of columns read per row; getAdvCount reports it, and it matches the four label
	 * formats built in the constructor.
	 */
	private int						lines				= 4;
	
	private int						size;
	
	private int						scaleLines		= 4;
	
	private DecimalFormat		df				= new DecimalFormat("0.00");
	
	public FuturesAmount()
	{
		// One format per column in column order, so label1 pairs with column 0 and label4 with
		// column 3.
		labelFormats = new String[]{ label1+":%s", label2+":%s", label3+":%s", label4+":%s" };
	}
	
	@Override
	public int getAdvCount()
	{
		return lines;
	}
	
	@Override
	public String getAdvValue( int index, TimeScale timeScale )
	{
		return getFormattedValue(index, timeScale, value);
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public Param getParam()
	{
		// There are no adjustable parameters: getParam and newParam return null, and setParam
		// discards its argument.
		return null;
	}
	
	@Override
	public int getScaleLines()
	{
		return scaleLines;
	}
	
	@Override
	public void measureValueScale( Layout layoutFrame, Layout layout, TimeScale timeScale, ValueScale valueScale )
	{
		try
		{
			// Example: size 100, indexStart 10, width 400 and unitWidth 8 give firstVisible 10 and
			// lastVisible min(99, 10 + 50 + 1) = 61; a unitWidth of 0 throws on the integer
			// division and lands in the catch.
			if ( data != null && size > 0 )
			{
				// 起始的可視範圍,因正撥必須多一個圖，所以-2
				int firstVisible = Math.max( 0, Math.min( size - 2, Math.max( 0, timeScale.indexStart)  ) );
				// 終點的可視範圍,因正撥必須多一個圖，所以+1 *+1是為取get無條件捨去
				int lastVisible = Math.min( size - 1, timeScale.indexStart + (layout.width / timeScale.unitWidth) + 1);
				
				// Both bounds start at opposite extremes, so the first visible value replaces both
				// of them.
				valueScale.max = Long.MIN_VALUE;
				valueScale.min = Long.MAX_VALUE;
				
				for ( int i = firstVisible; i <= lastVisible; i++ )
				{
					for ( int j = 0; j < lines; j++ )
					{
						if ( valueScale.max < value[i][j] )
							valueScale.max = value[i][j];
						if ( valueScale.min > value[i][j] )
							valueScale.min = value[i][j];
					}
				}
				
				// The sentinels survive only when no row was scanned (lastVisible below
				// firstVisible), and this pair of checks turns that case into a 0 to 1 range.
				if ( valueScale.min == Long.MAX_VALUE )
					valueScale.min = 0;
				
				if ( valueScale.max == Long.MIN_VALUE )
					valueScale.max = valueScale.min + 1;
			}
		}
		catch ( Exception ex )
		{
			// Any failure falls back to a 0 to 1 range.
			valueScale.min = 0;
			valueScale.max = 1;
		}
	}
	
	@Override
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize(diagramTextSize);
		
		// Width is measured for the longer of the largest and smallest labels, neither past 0.
		double low = 0;
		double[][] rows = value;
		if ( rows != null )
			for ( double[] row : rows )
				for ( double v : row )
					low = Math.min( low, v );
		// Example: max 1234.5 and a lowest value of -87 format as 1234.50 and -87.00; the wider
		// text plus 8 pixels of padding becomes the width.
		String string = df.format( max );
		String lowString = df.format( low );
		
		return (int)(Math.max( paint.measureText( string ), paint.measureText( lowString ) ) + 2 * 4);
	}
	
	@Override
	public Param newParam()
	{
		return null;
	}
	
	@Override
	public void onDataChange( ChartData data, int instrumentIndex )
	{
		// Input that is not AfterData is ignored and the previous set stays. As in onDataInit,
		// unparsable entries count as 0.
		if (data instanceof AfterData)
		{
			this.data = (AfterData) data;
			this.max = 0;
			
			// The grid is rebuilt from scratch on each change, so rows dropped from the data
			// disappear and max is recomputed from 0.
			size = this.data.size();
			value = new double[size][lines];
			
			for (int i = 0; i < size; i++)
			{
				for (int j = 0; j < lines; j++)
				{
					try
					{
						// Any parse failure, including null text, stores 0, and that 0 still
						// counts toward max.
						value[i][j] = Double.parseDouble(this.data
								.getValue(i, j));
					}
					catch (Exception e)
					{
						value[i][j] = 0;
					}
					if (max < value[i][j])
						max = value[i][j];
				}
			}
		}
	}
	
	@Override
	public void onDataInit( ChartData data )
	{
		// null clears every field; non-null input that is not AfterData falls through and keeps
		// the previous table.
		if ( data == null )
		{
			this.data = null;
			this.max = 0;
			
			size = 0;
			value = null;
		}
		else
		{
			if ( data instanceof AfterData )
			{
				this.data = (AfterData) data;
				this.max = 0;
				
				size = this.data.size();
				value = new double[size][lines];
				
				for ( int i = 0; i < size; i++ )
				{
					for ( int j = 0; j < lines; j++ )
					{
						try
						{
							value[i][j] = Double.parseDouble( this.data.getValue( i, j ) );
						}
						catch ( Exception e )
						{
							value[i][j] = 0;
						}
						
						if ( max < value[i][j] )
							max = value[i][j];
					}
				}
			}
		}
	}
	
	@Override
	public void onDrawChart( Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale )
	{
		// The background grid is drawn even without data, using the same scaleLines count as the
		// scale labels.
		Render.drawBackground( canvas, layout, scaleLines );
		
		if ( data != null && size > 0 && value != null )
		{
			paint.reset();
			
			// Lines drawn later paint over earlier ones, so the column 3 line ends up on top.
			Render.drawLine( canvas, Render.getColor(LINE_FOREIGN), layout.width, layout.height, timeScale, valueScale, value, LINE_FOREIGN );
			Render.drawLine( canvas, Render.getColor(LINE_DEALERS), layout.width, layout.height, timeScale, valueScale, value, LINE_DEALERS );
			Render.drawLine( canvas, Render.getColor(LINE_INVESTMENT), layout.width, layout.height, timeScale, valueScale, value, LINE_INVESTMENT );
			Render.drawLine( canvas, Render.getColor(LINE_TOTAL), layout.width, layout.height, timeScale, valueScale, value, LINE_TOTAL );
			
			int timeOffsetRight = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
			// A select value of -1 means no row is selected.
			if ( timeScale.select != -1 )
			{
				// Centre of the selected slot, using integer division: unitWidth 8, select 15 and
				// indexStart 10 give (80 + 7) / 2 = 43.
				float selectX = (timeScale.unitWidth * 2 * (timeScale.select - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
				paint.setColor( -18944 );
				paint.setStrokeWidth( Render.selectLineThickness );
				canvas.drawLine( selectX, 0, selectX, layout.height, paint );
			}
		}
	}
	
	@Override
	public void onDrawScale( Canvas canvas, Layout layoutFrame, TimeScale timeScale, ValueScale valueScale )
	{
		// Without data the labels are skipped, while onDrawChart still paints the background.
		if ( data != null )
		{
			Render.onDrawScale( canvas, layoutFrame, timeScale, valueScale, diagramTextSize, scaleLines, df );
		}
	}
	
	@Override
	public void setParam( Param param )
	{	
	}
	
	@Override
	public void setScaleLines( int scaleLine )
	{
		// The new count applies from the next draw, to both the background grid and the scale
		// labels.
		this.scaleLines = scaleLine;
	}
}
