/*
 * Centred up/down bar chart fed two integer series, fields b and c, from up to twelve root.item
 * entries, stored oldest first. For each item the positive values and the negative values are
 * summed apart. The largest positive sum and the most negative sum set the axis through
 * computeAxisScale.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.widget.nativeafter.NativeCommonCenterUpDnBarChart;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewLoanInOutChart extends NativeCommonCenterUpDnBarChart{


	public NativeSpNewLoanInOutChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	public NativeSpNewLoanInOutChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initLayout();
	}

	public NativeSpNewLoanInOutChart(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}
	
	@Override
	public void setData(JSONObject data , int[] color ){
		try {
			int maxX = 0 ;
			int minX = 0;
			
			// Without root.item nothing is loaded and the earlier data stays, but unitLabel is
			// still set.
			if ( data != null && data.has("root") && data.getJSONObject("root").has("item") ){
				items = data.getJSONObject("root").getJSONArray("item");
				seriesColors = color;
				seriesCount = 2;
				super.itemCount = items.length() > 12 ? 12 : items.length();
				values = new int[seriesCount][itemCount];
				labels = new String[itemCount];
				// items arrive newest first, they are stored oldest first
				for ( int j = 0 ; j < itemCount; j++ ){
					// Integer.parseInt rejects a decimal such as 1.5 with NumberFormatException,
					// which the JSONException handler does not catch.
					values[0][itemCount - 1 - j] = Integer.parseInt(items.getJSONObject(j).optString("b").length() > 0 ? items.getJSONObject(j).optString("b").replace(",", "") : "0");
					values[1][itemCount - 1 - j] = Integer.parseInt(items.getJSONObject(j).optString("c").length() > 0 ? items.getJSONObject(j).optString("c").replace(",", "") : "0");
				
					labels[labels.length - 1 - j] = items.getJSONObject(j).getString("a").substring(3);
					// positive and negative values are stacked separately
					int plus = 0;
					int min = 0;
					for ( int i = 0; i < seriesCount; i++ ){
						if ( values[i][itemCount - 1 - j] >= 0 ){
							plus += values[i][itemCount - 1 - j];
						}
						else{
							min += values[i][itemCount - 1 - j];
						}
					}
					// The bounds start at 0, so maxX never drops below 0 and minX never rises
					// above 0. For b 300 and c -120, plus is 300 and min -120; a later item with
					// -50 and -80 moves minX to -130.
					maxX = Math.max(maxX, plus);
					minX = Math.min(minX, min);
					
					
				}

				yAxisValues = computeAxisScale(maxX, minX);
			
			}
			unitLabel = "張";
		} catch (JSONException e) {
			items = null;
			e.printStackTrace();
		}
	}


}
