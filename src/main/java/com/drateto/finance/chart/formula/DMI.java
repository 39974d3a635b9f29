/*
 * Computes a directional movement indicator over TradeData bars and draws it as three lines in a
 * chart panel, labelled +DI, -DI and ADX. The period comes from a ParamDMI given to setParam.
 * Every data callback or parameter change reruns calculate, which rebuilds values from scratch.
 * Measuring the value scale scans the visible bars and stores scaleHigh and scaleLow, which
 * measureValueScaleWidth then formats, so the scale must be measured before its width is
 * requested. Drawing reads values and size exactly as the last calculate left them.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public 	class DMI extends TechFormula{

	public static final int LayerId	= 0xCD;
	public static String name = "DMI";
	
	private TradeData data		= null;
	private int size;
	private int duration;
	/**
	 * Rows 0, 1 and 2 hold +DI, -DI and ADX for each bar; entries before index duration (for ADX,
	 * before 2×duration) keep Java's default 0.
	 */
	private double values[][];

	private DecimalFormat df_float		= new DecimalFormat("0.00");
	private DecimalFormat df_floatRound		= new DecimalFormat("0.00");

	/**
	 * Number of rows in values that are drawn, scanned for the scale and reported.
	 */
	private int lines						= 3;
	private Paint paint				= new Paint();
	private int scaleLines				= 4;	
	private ParamDMI param;
	
	public DMI() {
		setParam(new ParamDMI());
	}
	
	private synchronized void calculate()
	{
		// Size is reset first so that drawing and value lookups see no bars when data is null.
		size		= 0;
		if ( data != null )
		{
			size = data.size();
			values = new double[3][size];
			
			double[] value1 = {0 , 0 , 0};
			double[] value2 = {0 , 0};

			// Bars before duration have no full window and stay 0; when size is at most duration
			// the loop never runs and every entry stays 0.
			for( int i = duration ; i < size ; i++)
			{
				// The first filled bar seeds plain averages over bars duration down to 1, each
				// compared with its predecessor; e.g. with 14 this covers bars 14..1, so j-1 never
				// goes below 0.
				if ( i == duration )
				{
					value1[0] = value1[1] = value1[2] = 0;
					
					for( int j = i ; j > i-duration ; j-- )
					{
						// True range is the largest of high-low, high minus previous close and
						// previous close minus low, floored at 0; e.g. high 10, low 8, previous
						// close 11 gives max(2, -1, 3) = 3.
						value2[0] = 0;
						
						if ( data.getHi(j)-data.getLow(j) > 0 )
							value2[0] = data.getHi(j)-data.getLow(j);
						if ( data.getHi(j)-data.getClose(j-1) > value2[0] )
							value2[0] = data.getHi(j)-data.getClose(j-1);
						if ( data.getClose(j-1)-data.getLow(j) > value2[0] )
							value2[0] = data.getClose(j-1)-data.getLow(j);
						// In the checks below, the up move (high minus previous high) counts
						// toward +DM only if it is positive and larger than the down move
						// (previous low minus low), and the reverse for -DM; e.g. up 2, down 1
						// adds 2 to +DM and nothing to -DM, and equal moves add to neither.
						value1[0] += value2[0];
						
						// 算出多方動量
						if ( ( data.getHi(j)-data.getHi(j-1) > 0 ) && 
								( data.getHi(j)-data.getHi(j-1) > data.getLow(j-1)-data.getLow(j) ) )
							value1[1] += data.getHi(j)-data.getHi(j-1);

						// 算出空方動量
						if ( ( data.getLow(j-1)-data.getLow(j) > 0 ) && 
								( data.getHi(j)-data.getHi(j-1) < data.getLow(j-1)-data.getLow(j) ) )
							value1[2] += data.getLow(j-1)-data.getLow(j);
					}
					
					value1[0] /= duration;
					value1[1] /= duration ;
					value1[2] /= duration;
					// DI is smoothed directional movement as a percentage of smoothed true range.
					values[0][i] = value1[1]*100/value1[0];
					values[1][i] = value1[2]*100/value1[0];
				}
				else
				{
					value2[0] = 0;
					if ( data.getHi(i)-data.getLow(i) > 0 )
						value2[0] = data.getHi(i)-data.getLow(i);
					if ( data.getHi(i)-data.getClose(i-1) > value2[0] )
						value2[0] = data.getHi(i)-data.getClose(i-1);
					if ( data.getClose(i-1)-data.getLow(i) > value2[0] )
						value2[0] = data.getClose(i-1)-data.getLow(i);
					// Later bars use Wilder smoothing, new = (old×(duration-1)+today)/duration;
					// e.g. old 2, today 4, duration 14 gives (26+4)/14 ≈ 2.14. A bar with no
					// qualifying move only decays the average.
					value1[0] = (value1[0]*(duration-1)+value2[0])/duration;

					// 算出多方動量
					if ( ( data.getHi(i)-data.getHi(i-1) > 0 ) && 
							( data.getHi(i)-data.getHi(i-1) > data.getLow(i-1)-data.getLow(i) ) )
						value1[1] = (value1[1]*(duration-1)+(data.getHi(i)-data.getHi(i-1)))/duration;
					else
						value1[1] = value1[1]*(duration-1)/duration;

					// 算出空方動量
					if ( ( data.getLow(i-1)-data.getLow(i) > 0 ) && 
							( data.getHi(i)-data.getHi(i-1) < data.getLow(i-1)-data.getLow(i) ) )
						value1[2] = (value1[2]*(duration-1)+data.getLow(i-1)-data.getLow(i))/duration;
					else
						value1[2] = value1[2]*(duration-1)/duration;
					
					values[0][i] = value1[1]*100/value1[0];
					values[1][i] = value1[2]*100/value1[0];
					
					// ADX needs duration DX values, so it starts at bar 2×duration as the mean of
					// |DX| over bars 2×duration down to duration+1 (28..15 for a period of 14).
					// After that it is Wilder-smoothed.
					if ( i == duration*2 )
					{
						value2[0] = 0;
						for( int j = i ; j > i-duration ; j-- )
						{
							// DX is |(+DI) - (-DI)| × 100 / ((+DI) + (-DI)).
							value2[1] = (values[0][j]-values[1][j])*100/(values[0][j]+values[1][j]);
							if ( value2[1] < 0 )
								value2[1] *= -1;
							value2[0] += value2[1];
						}
						values[2][i] = value2[0]/duration;
					}else if ( i > duration*2 )
					{
						value2[1] = (values[0][i]-values[1][i])*100/(values[0][i]+values[1][i]);
						if ( value2[1] < 0 )
							value2[1] *= -1;
						values[2][i]=(values[2][i-1]*(duration-1)+value2[1])/duration;
					}

				}
				
				
				
			}
		}
	}
	
	@Override
	public int getAdvCount() {
		return lines;
	}

	@Override
	public int getAdvTend(int	index, TimeScale		timeScale) {
		// Returns 1 if the selected (or last) bar's value rose from the previous bar and -1 if it
		// fell. It returns 0 when the value is unchanged, at the first bar, or when there is no
		// data.
		if ( ( data != null ) && (size > 0) )
		{
			int select = timeScale.select;
			if ( select == -1 )
				select = size-1;
			double value0 = values[index][select];
			if ( select > 0 )
			{
				double value1 = values[index][select-1];
				if ( value1 > value0 )
					return -1;
				else if ( value1 < value0 )
					return 1;
			}
		}
			
		return 0;
	}

	/**
	 * 由 timeScale.select 或最後一筆取得目前 記錄值
	 */
	@Override
	public String getAdvValue(int	index, TimeScale		timeScale) {
		// Builds text such as "+DI14:23.45"; with no data it returns only the label, the period
		// and the colon.
		int select = (( timeScale.select == -1 ) ? (size-1) : timeScale.select);
		StringBuffer buffer = new StringBuffer();
		
		switch(index)
		{
			case 0 :
				buffer.append("+DI");
				break;

			case 1 :
				buffer.append("-DI");
				break;

			case 2 :
				buffer.append("ADX");
				break;
		}

		buffer.append(duration);
		buffer.append(":");
		
		if ( ( data != null ) && (size > 0) )
		{
			double value = values[index][select];
			buffer.append(df_float.format(value));
		}
		
		return buffer.toString();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return param;
	}

	@Override
	public void measureValueScale(Layout layout, Layout layoutAtt, TimeScale timeScale, ValueScale valueScale) {
		if ( ( data != null ) && (size > 0) )
		{
			int t_start		= Math.max(0, timeScale.indexStart);
			// The last visible index is the start, plus the bars that fit in the width, plus one,
			// capped at the last bar; e.g. start 100, width 300, unit 6 gives 151.
			int t_end		= Math.min(size - 1, (timeScale.indexStart + (layout.width / timeScale.unitWidth) + 1) );
			valueScale.max		= Double.MIN_VALUE;
			valueScale.min		= Double.MAX_VALUE;

			// All three rows are scanned, so +DI, -DI and ADX share one scale.
			for ( int i=0 ; i < lines ; i++ )
				for ( int j=t_start ; j <= t_end ; j++ )
				{
					valueScale.max		= Math.max(valueScale.max, values[i][j]);
					valueScale.min		= Math.min(valueScale.min, values[i][j]);
				}
				
			// If the scan never moved a sentinel, that bound falls back to 99 or 0.
			if (valueScale.max == Double.MIN_VALUE) valueScale.max = 99;
			if (valueScale.min == Double.MAX_VALUE) valueScale.min = -0.0;
			// These are stored for measureValueScaleWidth, which formats them.
			scaleHigh	= valueScale.max;
			scaleLow	= valueScale.min;
		}
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();	
		paint.setTextSize(diagramTextSize);
		// The width is the wider of the formatted high and low texts, plus 8 pixels.
		return Math.max((int)(paint.measureText(df_float.format(scaleHigh))+8), (int)(paint.measureText(df_float.format(scaleLow))+8));
	}

	@Override
	public Param newParam() {
	
		return new ParamDMI();
	}

	@Override
	public void onDataChange(ChartData chartData, int mode) {		
		if ( chartData instanceof TradeData )
		{
			data = (TradeData)chartData;
			// Every change rebuilds all three series from bar 0.
			calculate();
		}
	}

	@Override
	public void onDataInit(ChartData chartData) {
		if ( chartData instanceof TradeData )
		{
			data = (TradeData)chartData;
			calculate();
		}
	}

	@Override
	public void onDrawChart(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		paint.reset();
		paint.setColor(-12961222);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, layout.width-1, layout.height-1, paint);
		paint.setPathEffect(new DashPathEffect(new float[]{2,2}, 0));
		// The grid spacing divides the height into scaleLines+1 bands; e.g. height 101 with 4
		// lines gives spacing 20 and lines at 20, 40, 60 and 80.
		int hns = (layout.height-1) / (scaleLines+1);
		for ( int i=1  ; i <= scaleLines ; i++ )
		{
			int y = hns * i;
			canvas.drawLine(0, y, layout.width, y, paint);
		}
		
		// draw values;
		if ( ( data != null ) && (size > 0) )
		{
			paint.reset();
			
			// Duration is passed as the first index that calculate fills.
			for ( int i=0 ; i < lines ; i++ )
				Render.drawLine(canvas, Render.getColor(i), layout.width, layout.height, timeScale, valueScale, values[i], duration);
			
			if ( timeScale.select != -1 )
			{
				// Centers the marker in the selected bar's column using doubled integer math; e.g.
				// offset 3 and unit 6 gives (36+5)/2 = 20.
				int x = ((timeScale.select-timeScale.indexStart) * timeScale.unitWidth * 2
						+ (timeScale.unitWidth - 1)) / 2;
				paint.setColor(-18944);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(x, 0, x, layout.height, paint);
			}
		}
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale timeScale, ValueScale valueScale) {
		if ( data != null )
		{
			// Half-up rounding is set on the scale formatter before each scale draw.
			df_floatRound.setRoundingMode(RoundingMode.HALF_UP);
 
			Render.onDrawScale(canvas, layout, timeScale, valueScale, diagramTextSize, scaleLines, df_floatRound);
		}
	}

	@Override
	public void setParam(Param newParam) {
		// Throws ClassCastException for any Param other than ParamDMI. The constructor's call runs
		// while data is still null, so there calculate only zeroes size.
		param = (ParamDMI)newParam;
		duration		= param.value;
		calculate();
	}

	@Override
	public void setScaleLines(int scaleLines) {
		this.scaleLines = scaleLines;
	}
}
