/*
 * Builds a two-axis chart from a JSON "root"/"item" array: each item's "a" becomes an x label, "g"
 * a single left series and "h" a single right series. At most barCount items are read, and they
 * are stored in reverse, so the array's first item lands in the last slot. The parsed arrays then
 * go to the base class through setLeftData and setRightData.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewLoanRatioChartView extends NativeAfterBaseChartView {

	public NativeAfterSpNewLoanRatioChartView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewLoanRatioChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewLoanRatioChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initDefaults() {
		
		// Set before computeLayout runs, so that the layout step sees 15 and setData caps the item
		// count at 15.
		barCount = 15;
		
		computeLayout();
	}

	/**
	 * 設定要顯示的資料
	 * 
	 * @param data
	 *            JSON bar chart資料
	 * @param leftColors
	 *            左軸各序列的顏色設定
	 * @param rightColors
	 *            右軸各序列的顏色設定
	 */
	public void setData(JSONObject data, int[] leftColors, int[] rightColors) {
		try {
			if (data != null && data.has("root")
					&& data.getJSONObject("root").has("item")) {

				dataItems = data.getJSONObject("root").getJSONArray(
						"item");

				// Takes at most barCount items: 20 items give 15 and 4 items give 4.
				itemCount = (dataItems.length() <= barCount ? dataItems.length() : barCount);
				xLabels = new String[itemCount];
				for (int i = 0; i < itemCount; i++) {
					// Index itemCount - 1 - i reverses the order: with 15 items, item 0 fills slot
					// 14. substring(3) keeps "a" from its fourth character on.
					xLabels[itemCount - 1 - i] = dataItems.getJSONObject(i).getString("a")
							.substring(3);
				}

				leftLineCount = 1;
				rightLineCount = 1;

				float[][] tempLeft = new float[leftLineCount][itemCount];
				leftValid = new boolean[leftLineCount][itemCount];
				float[][] tempRight = new float[rightLineCount][itemCount];
				rightValid = new boolean[rightLineCount][itemCount];
				// j stays 0 because each side holds exactly one series.
				for (int j, i = 0; i < itemCount; i++) {
					j = 0;
					JSONObject obj = dataItems.getJSONObject(i);
					// A "g" equal to "-" leaves that slot's valid flag false and its value 0.
					if (!optValidString(obj, "g").equals("-")) {
						leftValid[j][itemCount - 1 - i] = true;
						tempLeft[j][itemCount - 1 - i] = Float.parseFloat(dataItems
								.getJSONObject(i).getString("g")
								.replace(",", ""));
					}
					// "h" is parsed the same way, with commas stripped first.
					if (!optValidString(obj, "h").equals("-")) {
						rightValid[j][itemCount - 1 - i] = true;
						tempRight[j][itemCount - 1 - i] = Float
								.parseFloat(dataItems.getJSONObject(i).getString("h")
										.replace(",", ""));
					}
				}
				
				setLeftData(tempLeft, leftColors, 2, 7, 0, "%");
				setRightData(tempRight, rightColors, 3, 6, 1, "股價");
				
			}

		} catch (JSONException e) {
			// Only dataItems is cleared here; xLabels, itemCount and valid arrays set before the
			// failing item keep their new contents.
			dataItems = null;
			e.printStackTrace();
		}
	}

}
