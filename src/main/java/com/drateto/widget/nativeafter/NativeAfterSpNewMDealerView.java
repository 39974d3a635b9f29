/*
 * Builds a two-axis chart from a JSON "root"/"item" array: "a" supplies the x labels, "c" a single
 * left series in 張 and "d" a single right series. As in the other views of this package, at most
 * barCount items are read and stored in reverse order, so the first JSON item is drawn last. The
 * parsed values and their valid flags then go to the base class.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAfterSpNewMDealerView extends NativeAfterBaseChartView {

	public NativeAfterSpNewMDealerView(Context context) {
		super(context);
		this.context = context;
	}

	public NativeAfterSpNewMDealerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterSpNewMDealerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initDefaults() {
		
		// Set before computeLayout runs, so that the layout step sees a count of 15.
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

				// Keeps at most barCount items: 30 items give 15, and 6 items give 6.
				itemCount = (dataItems.length() <= barCount ? dataItems.length() : barCount);
				xLabels = new String[itemCount];
				for (int i = 0; i < itemCount; i++) {
					// Slot itemCount - 1 - i puts item 0 at the last slot; substring(3) drops the
					// first three characters of "a".
					xLabels[itemCount - 1 - i] = dataItems.getJSONObject(i).getString("a")
							.substring(3);
				}

				leftLineCount = 1;
				rightLineCount = 1;

				float[][] tempLeft = new float[leftLineCount][itemCount];
				leftValid = new boolean[leftLineCount][itemCount];
				float[][] tempRight = new float[rightLineCount][itemCount];
				rightValid = new boolean[rightLineCount][itemCount];
				for (int i = 0; i < itemCount; i++) {
					JSONObject obj = dataItems.getJSONObject(i);
					// A "c" that is absent, "-" or empty leaves the slot invalid with value 0.
					// optString with a "-" default treats an absent key as missing.
					if (!obj.optString("c", "-").equals("-") && !obj.optString("c").equals("")) {
						leftValid[0][itemCount - 1 - i] = true;
						tempLeft[0][itemCount - 1 - i] = Float.parseFloat(dataItems
								.getJSONObject(i).getString("c")
								.replace(",", ""));
					}
					// "d" also treats "--" as missing, and commas are stripped before parsing.
					if (!obj.optString("d", "-").equals("-") && !obj.optString("d").equals("") && !obj.optString("d").equals("--")) {
						rightValid[0][itemCount - 1 - i] = true;
						tempRight[0][itemCount - 1 - i] = Float
								.parseFloat(dataItems.getJSONObject(i).getString("d")
								.replace(",", ""));
					}
				}
				setLeftData(tempLeft, leftColors, 2, 7, 0, "張");
				setRightData(tempRight, rightColors, 3, 6, 1, "股價");
			
			}

		} catch (JSONException e) {
			// Only dataItems is reset; labels and arrays filled before the failure keep their
			// values.
			dataItems = null;
			e.printStackTrace();
		}
	}

}
