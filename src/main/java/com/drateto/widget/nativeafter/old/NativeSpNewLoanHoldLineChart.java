/*
 * Two-series line chart that reads fields e and f from up to twelve root.item entries, newest
 * twelve, stored oldest first. Labels, the axis range and the drawing all come from the inherited
 * line chart code.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewLoanHoldLineChart extends NativeCommonLineChart{

	public NativeSpNewLoanHoldLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeSpNewLoanHoldLineChart(Context context) {
		super(context);
	}
	
	public NativeSpNewLoanHoldLineChart(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setData(JSONObject data , int[] color ) {
		try {
			items = data.getJSONObject("root").getJSONArray("item");
			if ( items == null || items.length() == 0 )
				return;
			leftColors = color;
			seriesCount = 2;
			
			itemCount = items.length() > 12 ? 12 : items.length();
			values = new float[seriesCount][itemCount];
			valid = new boolean[seriesCount][itemCount];
			labels = new String[itemCount];
			// items arrive newest first, they are stored oldest first
			for ( int i = 0; i < itemCount; i++ ){
				// A blank field plots as 0 and marks valid false; commas are stripped, so 1,234
				// parses as 1234.
				values[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("e").length() > 0 ? items.getJSONObject(i).optString("e").replace(",", "") : "0");
				values[1][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("f").length() > 0 ? items.getJSONObject(i).optString("f").replace(",", "") : "0");
				
				valid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("e").length() > 0;
				valid[1][itemCount - 1 - i] = items.getJSONObject(i).optString("f").length() > 0;
				
				// Drops the first three characters of a; a shorter string throws
				// StringIndexOutOfBoundsException.
				labels[labels.length - 1 - i] = items.getJSONObject(i).getString("a").substring(3);
			}

			// Max and min span both series, zeros from blank fields included.
			float max= values[0][0];
			float min = max;
			
			for ( int i = 0; i< values.length; i++ ){
				for ( int j = 0; j< values[i].length; j++ ){
					float value = values[i][j];
					if ( max < value )
						max = value;
					if ( min > value )
						min = value;
				}
			}
			
			leftAxisValues = computeAxisRange(max, min);
			leftTitle = "張";
			
			initLayout();
			
		} catch (JSONException e) {
			values = null;
			e.printStackTrace();
		}
	}
	
}
