/*
 * Reads one column of AfterData into a single-column grid and draws it as bars around the middle
 * of a scale centred on zero. onDataInit or onDataChange fill value, size and the data's extremes
 * max and min, which the measuring and drawing methods read afterwards. measureValueScale makes
 * the scale symmetric, taking the largest absolute value among the visible rows.
 * measureValueScaleWidth sizes the labels from max and min, and onDrawChart draws the background,
 * the bars and a marker for the selected row. getAdvValue and getAdvTend hand the parsed grid to
 * inherited helpers.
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
 * 投信
 */
public class InvestmentDeal extends TechFormula
{
	public static final int LayerId = 306;

	/**
	 * Only column of the grid, and the column passed to Render.drawMidBar.
	 */
	private static final int	LINE_DEAL	= 0;

	public static String			name		= messageProperties.getProperty("InvestmentDeal");

	public static String			label1		= messageProperties.getProperty("InvestmentDealLabel1");

	private AfterData							data		= null;

	private double[][]				value;

	/**
	 * Both max and min restart at 0 on each load, so max is never below 0 and min never above 0;
	 * only the width measurement reads them.
	 */
	private double					max			= 0;

	private double					min			= 0;

	private Paint					paint		= new Paint();

	/**
	 * One column per row, so value is a size by 1 grid.
	 */
	private int						lines		= 1;

	private int						size;

	private int						scaleLines	= 4;

	private DecimalFormat			df			= new DecimalFormat("0.00");

	public InvestmentDeal()
	{
		labelFormats = new String[]{ label1+":%s" };
	}

	@Override
	public int getAdvCount()
	{
		return lines;
	}
	
	@Override
	public String getAdvValue( int index, TimeScale timeScale )
	{
		return formatValue(index, timeScale, value);
	}
	
	@Override
	public int getAdvTend( int index, TimeScale timeScale )
	{
		// The trend for a row is computed from the same grid that the bars show.
		return getColumnTrend(index, timeScale, value);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Param getParam()
	{
		// No parameters: newParam also returns null and setParam ignores its input.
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
			// Example: size 30, indexStart 25, width 200 and unitWidth 10 give firstVisible
			// min(28, 25) = 25 and lastVisible min(29, 25 + 20 + 1) = 29.
			if ( data != null && size > 0 )
			{
				// 起始的可視範圍,因正撥必須多一個圖，所以-2
				int firstVisible = Math.max( 0, Math.min( size - 2, Math.max( 0, timeScale.indexStart)  ) );
				// 終點的可視範圍,因正撥必須多一個圖，所以+1 *+1是為取get無條件捨去
				int lastVisible = Math.min( size - 1, timeScale.indexStart + (layout.width / timeScale.unitWidth) + 1);
				
				// The first visible row seeds the maximum absolute value, e.g. visible values 3,
				// -8 and 5 end with max 8 and min -8, so zero sits midway.
				valueScale.max = Math.abs( value[firstVisible][LINE_DEAL] );

				// The loop starts one row later because firstVisible already seeded max; when both
				// bounds are equal the body never runs.
				for ( int i = firstVisible + 1; i <= lastVisible; i++ )
				{
					if ( valueScale.max < Math.abs( value[i][LINE_DEAL] ) )
						valueScale.max = Math.abs( value[i][LINE_DEAL] );
				}

				valueScale.min = valueScale.max * -1;
			}
		}
		catch ( Exception ex )
		{
			// Any failure falls back to 0 to 1.
			valueScale.min = 0;
			// Any exception thrown during the scan, such as a unitWidth of 0, leaves a 0 to 1
			// range.
			valueScale.max = 1;
		}
	}

	@Override
	public int measureValueScaleWidth()
	{
		paint.reset();
		paint.setTextSize( diagramTextSize );

		// Signs are dropped before formatting: max 120.5 and min -3400 give 120.50 and 3400.00,
		// and the wider one plus 8 pixels is returned.
		String maxText = df.format( Math.abs( max ) );
		String minText = df.format( Math.abs( min ) );

		return (int)(Math.max( paint.measureText( maxText ) + 2 * 4, paint.measureText( minText ) + 2 * 4 ));
	}

	@Override
	public Param newParam()
	{
		return null;
	}

	@Override
	public void onDataChange( ChartData data, int instrumentIndex )
	{
		// Input that is not AfterData is ignored. As in onDataInit, unparsable entries count as 0.
		if ( data instanceof AfterData )
		{
			this.data = (AfterData)data;
			this.max = 0;
			this.min = 0;

			// Every change re-parses all rows into a fresh grid and resets both extremes.
			size = this.data.size();
			value = new double[size][lines];

			for ( int i = 0; i < size; i++ )
			{
				for ( int j = 0; j < lines; j++ )
				{
					try
					{
						// Text that fails to parse, or is null, becomes 0 and still counts toward
						// max and min.
						value[i][j] = Double.parseDouble( this.data.getValue( i, j ) );
					}
					catch ( Exception e )
					{
						value[i][j] = 0;
					}
					// With lines equal to 1, j is 0 on every pass, so the LINE_DEAL check holds
					// each time.
					if ( j == LINE_DEAL && max < value[i][j] )
						max = value[i][j];
					if ( j == LINE_DEAL && min > value[i][j] )
						min = value[i][j];
				}
			}
		}
	}

	@Override
	public void onDataInit( ChartData data )
	{
		// null clears all state; input that is not AfterData is ignored and the old grid stays.
		if ( data == null )
		{
			this.data = null;
			this.max = 0;
			this.min = 0;

			size = 0;
			value = null;
		}
		else
		{
			if ( data instanceof AfterData )
			{
				this.data = (AfterData)data;
				this.max = 0;
				this.min = 0;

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

						if ( j == LINE_DEAL && max < value[i][j] )
							max = value[i][j];
						if ( j == LINE_DEAL && min > value[i][j] )
							min = value[i][j];
					}
				}
			}
		}
	}

	@Override
	public void onDrawChart( Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale )
	{
		// The background is painted even when there is no data.
		Render.drawBackground( canvas, layout, scaleLines );

		if ( data != null && size > 0 && value != null )
		{
			paint.reset();

			Render.drawMidBar( canvas, layout.width, layout.height, timeScale, valueScale, value, LINE_DEAL );

			int timeOffsetRight = (timeScale.unitWidth * 2 * (size - 1 - timeScale.indexStart) + timeScale.unitWidth - 1) / 2;
			if ( timeScale.select != -1 )
			{
				// Example: unitWidth 8, select 12 and indexStart 10 give (32 + 7) / 2 = 19, the
				// middle of that slot.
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
		if ( data != null )
		{
			// Labels appear only with data, formatted with df as in the width measurement.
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
		// The new count applies from the next draw, to the background grid and the scale labels
		// alike.
		this.scaleLines = scaleLine;
	}
}
