/*
 * Abstract base for the indicator layers, holding shared state and helpers that subclasses call
 * from their Layer methods. Subclasses keep their series as double[][] and pass them to getTrend,
 * getFormattedValue and measureValueScale, which expect [line][bar] order, or to getColumnTrend
 * and formatValue, which expect [bar][line]. Labels are format strings from labelFormats or
 * indexFormats filled with a number from digitFormat, which setDigitShown rebuilds. lineCount
 * bounds how many lines the scale methods scan, and those methods do nothing until chartData is
 * set. In the trend and label helpers, exceptions such as an out-of-range selection are caught and
 * turned into a 0 trend or a -- label.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.variable.object.STKItem;

import java.text.DecimalFormat;
import java.util.Properties;

public abstract class TechFormula implements Layer {

	public static final String RATE = "%";
	protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();
	/**
	 * Read once when the class loads; it is null if the key is absent from the properties.
	 */
	public static final String PAGE = messageProperties.getProperty("PAGE");
	
	protected String[] labelFormats;
	protected String[] indexFormats;
	protected int diagramTextSize;
	protected int colorOffset = 0;
	protected ChartData chartData;
	protected STKItem stk;
    protected DecimalFormat intFormat = new DecimalFormat("0");
    protected DecimalFormat floatFormat = new DecimalFormat("0.00");
    /**
     * Starts as the same object as floatFormat; setDigitShown replaces it and leaves floatFormat
     * unchanged.
     */
    protected DecimalFormat digitFormat = floatFormat;
    protected int digitShown = 2;
	protected Paint paint = new Paint();
	protected int defaultDuration = 4;
	
	protected String valueLabel = "";
	protected String nameLabel = "";
	protected String suffix = "";
	protected double scaleMin = 0;
	protected double scaleMax = 0;
	protected double scaleLow = 0;
	protected double scaleHigh = 0;
	protected int scaleLines = 0;
	/**
	 * Number of rows the measureValueScale methods scan. With the default 0 nothing is scanned and
	 * the range keeps its reset bounds.
	 */
	protected int lineCount = 0;
	
	protected Param param = null;
	protected boolean visible = false;
	protected boolean smallView = false;
	
	protected int getTrend(int type, TimeScale ts, double[][] values)
	{		
		try
		{
	    	// Without a selection the last bar is used. On bar 0, i - 1 throws and, like any
	    	// out-of-range index, ends in the 0 result below.
	    	int i = ts.wasSelected() ? ts.select : values[0].length - 1;
	    	double value = values[type][i];
			double temp = values[type][i - 1];
			
			if (temp > value)
				return -1;
			else if (temp < value)
				return 1;
			else
				return 0;
		} 
		catch (Exception e) 
		{
		}
		
		return 0;
	}
	
	protected String getFormattedValue(int index, TimeScale ts, double[][] values)
	{
		// With no series the label shows -- in its format slot.
		if(values == null || values.length == 0)
		{
			return String.format(labelFormats[index], "--");
		}
		
		String formattedValue = "";
		try
		{
	    	// A negative index, as from an empty row with no selection, gives the -- label instead
	    	// of throwing.
	    	int i = ts.wasSelected() ? ts.select : values[0].length - 1;
			if(i < 0)
			{
				formattedValue = String.format(labelFormats[index], "--");
			}
			else
			{
				double value = values[index][i];
				formattedValue = String.format(labelFormats[index], digitFormat.format(value));
			}    			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			formattedValue = String.format(labelFormats[index], "--");
		}
	    
		return formattedValue;
	}
	
	// Same as getTrend, but values are indexed [bar][line]
	protected int getColumnTrend(int type, TimeScale ts, double[][] values)
	{		
		try
		{
	    	int i = ts.select;
			if(i == -1)
			{
				// No selection means the last row, which is the latest bar.
				i = values.length - 1;
			}			
			
			double value = values[i][type];
			
			if (i > 0)
			{
				double temp = values[i - 1][type];
				if (temp > value)
					return -1;
				else if (temp < value)
					return 1;
				else
					return 0;
			}
		} 
		catch (Exception e) 
		{
			
		}
		
		return 0;
	}
	
	// Values are indexed [bar][line]; index items use their own label formats
	protected String formatValue(int index, TimeScale ts, double[][] values)
	{
		String formattedValue = "";
		
		try{
	    	int i = ts.select;
	    	if(ts.select == -1)
			{
				i = values.length - 1;
			}
	    	
	    	double value = values[i][index];
	    	// For the two listed stock codes, indexFormats replaces labelFormats, both for values
	    	// and for the -- fallback.
	    	if(indexFormats != null && stk != null 
	    			&& (stk.code.equals("POW00") || stk.code.equals("OTC00"))) {
	    		formattedValue = String.format(indexFormats[index], digitFormat.format(value));
	    	}else{
				formattedValue = String.format(labelFormats[index], digitFormat.format(value));
	    	}
		}catch(Exception ex){
			if(indexFormats != null && stk != null 
	    			&& (stk.code.equals("POW00") || stk.code.equals("OTC00"))) {
				formattedValue = String.format(indexFormats[index], "--");
			}else{
				formattedValue = String.format(labelFormats[index], "--");
			}
		}
		
		return formattedValue;
	}

	public abstract Param newParam();
	

	protected Rect getLayoutRect(Layout layout){
		if(layout == null){
			return null;
		}
		// Full-size rectangle at the layout's origin, or null for a null layout.
		return new Rect(0, 0, layout.width, layout.height);
	}
	
	public int getAdvCount() {
		// One label per format string, so labelFormats must be set before this is called.
		return this.labelFormats.length;
	}

	public int getAdvTend(int type, TimeScale ts) {
		return 0;
	}

	public abstract String getAdvValue(int index, TimeScale ts);

	public int getColorIndex(int index) {
		// Line n uses colour slot n unless a subclass maps it.
		return index;
	}

	public Param getParam() {
		return this.param;
	}

	public int getScaleLines() {
		return scaleLines;
	}

	
	public void measureValueScale(Layout layout, Layout parentLayout,
			TimeScale ts, ValueScale vs, double[][] values) 
	{
		if (this.chartData == null)
			return; 
		
		int startIndex = Math.max(0, ts.indexStart);
		// Scans from the first visible bar to one past the visible width, limited to the row
		// length, e.g. indexStart 50, width 200 and unitWidth 8 give bars 50 to 76.
		int endIndex = Math.min(values[0].length - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
		
		{
			// The range is reset here, so bounds set on this ValueScale by earlier layers are
			// replaced.
			vs.max = -Double.MAX_VALUE;
			vs.min = Double.MAX_VALUE;
			for (int i = 0; i < this.lineCount; i++)
			{
				for (int j = startIndex; j <= endIndex; j++) 
				{
					try {
						vs.max = Math.max(vs.max, values[i][j]);
						vs.min = Math.min(vs.min, values[i][j]);
					} catch (Exception e) {
						// A bad row or bar forces a 0 to 1 range, but break only ends the current
						// line's loop, so later lines can still widen it.
						vs.min = 0;
						vs.max = 1;
						break;
					}
				}
			}
		}
	
	}
	
	// Like measureValueScale, then makes the range symmetric around zero
	public void measureValueScale0Center(Layout layout, Layout parentLayout,
			TimeScale ts, ValueScale vs, double[][] values) 
	{
		if (this.chartData == null)
			return; 
		
		int startIndex = Math.max(0, ts.indexStart);
		int endIndex = Math.min(values[0].length - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
		
		{
			vs.max = Double.MIN_VALUE;
			vs.min = Double.MAX_VALUE;
			for (int i = 0; i < this.lineCount; i++)
			{
				for (int j = startIndex; j <= endIndex; j++) 
				{
					try {
						vs.max = Math.max(vs.max, values[i][j]);
						vs.min = Math.min(vs.min, values[i][j]);
					} catch (Exception e) {
						vs.min = 0;
						vs.max = 1;
						break;
					}
				}
			}
			
			// Mirrors the larger magnitude, e.g. min -3 and max 2 become -3 and 3, and min -1 and
			// max 4 become -4 and 4.
			if(Math.abs(vs.min) > Math.abs(vs.max))
			{
				vs.min = Math.abs(vs.min) * -1;
				vs.max = Math.abs(vs.min);
			}
			else
			{
				vs.min = Math.abs(vs.max) * -1;
				vs.max = Math.abs(vs.max);
			}
		}
	
	}

	@Override
	public void onDrawScale(Canvas canvas, Layout layout, TimeScale ts,
			ValueScale vs) {
		// Draws the scale with this layer's text size, scaleLines and current digitFormat.
		Render.onDrawScale(canvas, layout, ts, vs, this.diagramTextSize, scaleLines, digitFormat);
	}

	@Override
	public void setDiagramTextSize(int size) {
		this.diagramTextSize = size;
	}
	
	public void setDigitShown(int digitShown){
		this.digitShown = digitShown;
		// 0 gives whole numbers, n above 0 gives n decimals (2 gives 0.00), and a negative count
		// falls back to two decimals.
		if(digitShown == 0){
			digitFormat = new DecimalFormat("0");
		}else if(digitShown > 0){
			String pattern = "0.";
			for(int i = 0; i < this.digitShown; i++){
				pattern = pattern + "0";
			}
			digitFormat = new DecimalFormat(pattern);
		}else{
			digitFormat = new DecimalFormat("0.00");
		}
	}
	
	public void setScaleLines(int lines) {
		this.scaleLines = lines;
	}
	
	public void setSmallView(Boolean smallView){
		this.smallView = smallView;
	}

	public void setStk(STKItem stk){
		this.stk = stk;
	}
	
	public abstract void setParam(Param param);
	
	public void measureValueScale(Layout layout, Layout parentLayout,
			TimeScale ts, ValueScale vs, int[][] values) {
		// Unlike the double version, this catches no exceptions, so each of the lineCount rows
		// must reach endIndex.
		if(this.chartData != null){
			int startIndex = Math.max(0, ts.indexStart);
			int endIndex = Math.min(values[0].length - 1, ts.indexStart + layout.width / ts.unitWidth + 1);
			
			vs.max = -Double.MAX_VALUE;
			vs.min = Double.MAX_VALUE;
			for(int i = 0; i < this.lineCount; i++){
				for(int j = startIndex; j <= endIndex; j++){
					vs.max = Math.max(vs.max, values[i][j]);
					vs.min = Math.min(vs.min, values[i][j]);
				}
			}			
		}
	}
}
