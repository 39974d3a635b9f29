/*
 * Computes smoothed relative strength index lines from TradeData closes and draws them on a fixed
 * 0 to 100 scale. setParam takes the periods from ParamRSI, and onDataInit or onDataChange store
 * the data. Each of these reruns calculate, which rebuilds values and size. The tooltip value,
 * trend and selection line all read values at timeScale.select, treating -1 as the latest bar.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.TradeData;

import java.text.DecimalFormat;

public class RSI extends TechFormula {
	
	/**
     * 圖層ID.
     */
    public static final int LayerId = 204;

    /**
     * Number of lines reported and drawn, fixed at 2 by setParam.
     */
    private int lines = 0;
    /**
     * Shares the array held by ParamRSI, so edits to the param values are seen here. The lines
     * only change after calculate runs again.
     */
    private int[] duration;

    private TradeData data = null;
    private ParamRSI param;
    
    private DecimalFormat df_float = new DecimalFormat("0.00");
    
    private double[][] values;
    private int size;
    
    private Paint paint = new Paint();
    
    private int scaleLines = 4;
    
    public static String name = "RSI";
    
    public RSI() {
    	ParamRSI param = new ParamRSI();
        setParam(param);
    }

    private synchronized void calculate() {
        size = 0;
        if (data != null) {
            size = data.size();
            // Three rows are allocated whatever the period count, so duration must hold at most
            // three entries.
            values = new double[3][size];

            for (int l = 0; l < duration.length; l++) {
                int d = duration[l];

                float U = 0;
                float D = 0;
                
                // A period needs d + 1 closes, otherwise its row stays all zero. Entries before
                // index d are always left at 0.
                if (d < size) {
                	
                	// 以前 d 筆的漲跌幅計算初始值
                	for (int i = 0; i < d; i++) {
                        // Example with d = 3 and closes 10, 11, 10.5, 12: U = 1 + 1.5 = 2.5 and D
                        // = 0.5.
                        if (data.getClose(i + 1) > data.getClose(i)) {
                            U += data.getClose(i + 1)-data.getClose(i);
                        } else if (data.getClose(i + 1) < data.getClose(i)) {
                            D += data.getClose(i)-data.getClose(i + 1);
                        }
                    }
                    // U is checked first, so a stretch with no gains gives 0 even when D is also
                    // 0.
                    if (U == 0) {
                        values[l][d] = 0;
                    } else if (D == 0) {
                        values[l][d] = 100;
                    } else {
                        float RS = U / D;
                        // In the example, RS = 5 and the value at index 3 is 100 − 100/6 ≈ 83.33.
                        values[l][d] = 100 - 100 / (1 + RS);
                    }
                    
                    // 之後以平滑平均逐筆更新
                    U /= d;
                    // The sums become averages before smoothing, 2.5/3 ≈ 0.833 and 0.5/3 ≈ 0.167
                    // in the example.
                    D /= d;                
                    for (int i = d+1; i < size; i++) {
                    	// An unchanged close takes the else branch with a zero loss, which simply
                    	// decays both averages.
                    	if (data.getClose(i) > data.getClose(i-1)) {
                    		U = (float) (((data.getClose(i)-data.getClose(i-1)) + U * (d - 1)) / d);
                    		D = D * (d - 1) / d;
                    	} else {
                    		D = (float) (((data.getClose(i-1)-data.getClose(i)) + D * (d -1)) / d);
                    		U = U * (d - 1) / d;
                    	}
                    	// When both averages are zero there has been no movement, so 50 is stored
                    	// instead of dividing by zero.
                    	if ((U+D)!=0) {                			
                    		values[l][i] = 100 * U / (U + D);
                    	} else {
                    		values[l][i] = 50;
                    	}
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
	public int getAdvTend(int l, TimeScale timeScale) {
		if (data == null) {
			return 0;
		}
		if (size > 0) {
			// -1 means no bar is selected, so the latest bar is used.
			int i = timeScale.select;
			if (i == -1) {
				i = size - 1;
			}
			double[] line = values[l];
			double v0 = line[i];
			// The first bar has no predecessor and reports 0. Otherwise the result is 1 for a rise
			// and -1 for a fall.
			if (i > 0) {
				double v1 = line[i - 1];
				if (v1 > v0) {
					return -1;
				}
				if (v1 < v0) {
					return 1;
				}
			}
		}
		return 0;
	}
	
	@Override
	public String getAdvValue(int l, TimeScale timeScale) {
		// Builds text such as "14T:63.25". Without data, only the "14T:" prefix is returned.
		StringBuffer buffer = new StringBuffer();
		buffer.append(duration[l]);
		buffer.append("T:");
		if (data != null) {
			if (size > 0) {
				int i = timeScale.select;
				if (i == -1) {
					i = size - 1;
				}
				double value = values[l][i];
				buffer.append(df_float.format(value));
			}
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
	public void measureValueScale(Layout diagramLayout, Layout popLayout, TimeScale timeScale, ValueScale valueScale) {
		// The range is fixed whatever the data, since every computed value lies between 0 and 100.
		valueScale.max = 100;
		valueScale.min = 0;

		scaleHigh = 100;
		scaleLow = 0;
	}

	@Override
	public int measureValueScaleWidth() {
		paint.reset();
		paint.setTextSize(diagramTextSize);
		// The width fits a two-digit label plus 8 pixels of padding.
		int w1 = (int) paint.measureText("50");
		return 8 + w1;
	}
	
	@Override
	public Param newParam() {
		return new ParamRSI();
	}
	
	@Override
	public void onDataChange(ChartData chartData, int dataSize) {
		if (chartData instanceof TradeData) {
			this.data = (TradeData) chartData;
			calculate();
		}
	}
	
	@Override
	public void onDataInit(ChartData chartData) {
		if (chartData instanceof TradeData) {
			this.data = (TradeData) chartData;
			calculate();
		}
	}
	
	@Override
	public void onDrawChart(Canvas canvas, Layout diagramLayout, TimeScale timeScale, ValueScale valueScale) {
		Render.drawBackground205080(canvas, diagramLayout, scaleLines);
		if (data == null) return;
		if (size > 0) {
			paint.reset();
			for (int l = 0; l < lines; l++) {
				// duration[l] is passed with each line, and entries before that index were never
				// computed.
				Render.drawLine(canvas, Render.getColor(l), diagramLayout.width, diagramLayout.height, timeScale, valueScale, values[l], duration[l]); 
			}
			int i = timeScale.select;
			if (i != -1) {
				// Converts the selection to a position within the visible window.
				i -= timeScale.indexStart;
				int timeWidth = timeScale.unitWidth;
				// Centers the line in its slot. unitWidth 10 and i 3 give (60 + 9) / 2 = 34 in
				// integer division.
				timeWidth = (timeWidth * 2 * i + timeWidth - 1) / 2;
				paint.setColor(-18944);
				paint.setStrokeWidth(Render.selectLineThickness);
				canvas.drawLine(timeWidth, 0, timeWidth, diagramLayout.height, paint);
			}
		}
	}
	
	@Override
	public void onDrawScale(Canvas canvas, Layout diagramLayout, TimeScale timeScale, ValueScale valueScale) {
		if (data == null) return;
		Render.onDrawScale805020(canvas, diagramLayout, timeScale, valueScale, diagramTextSize, scaleLines, df_float);
	}
	
	@Override
	public void setParam(Param param) {
		this.param = (ParamRSI) param;
		// Only two lines are drawn and reported, even though values has three rows.
		lines = 2;
		duration = this.param.values;
		calculate();
	}
	
	@Override
	public void setScaleLines(int scaleLines) {
		// Used by the background grid and the scale labels on the next draw.
		this.scaleLines = scaleLines;
	}
	
}
