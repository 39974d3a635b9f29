/*
 * Converts a list of NativeDividenditem into three left-axis series, taken from each item's cash,
 * surplus and reserve strings. Labels are sparse: only a few items show their date and the rest
 * get empty strings. Items are stored in reverse, with list index 0 in the last slot. hasData
 * reports whether the whole conversion finished.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

public class NativeAfterYearlyDividendChartView extends NativeAfterBaseChartView {

	public NativeAfterYearlyDividendChartView(Context context) {
		super(context);

		this.context = context;
	}

	public NativeAfterYearlyDividendChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAfterYearlyDividendChartView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 設定要顯示的資料
	 * 
	 * @param data
	 *            JSON bar chart資料
	 * @param leftColors
	 *            左軸各序列的顏色設定
	 */
	public void setData(ArrayList<NativeDividenditem> data, int[] leftColors) {
		// A null list returns at once and leaves any earlier data and hasData as they were.
		if (data == null)
			return;

		try {
			// Set before parsing so that the catch can clear it on any failure, including a
			// NumberFormatException from parseFloat.
			hasData = true;
			itemCount = (data.size() <= barCount ? data.size() : barCount);
			xLabels = new String[itemCount];
			for (int i = 0; i < itemCount; i++) {
				// With exactly 12 items, only indices 0, 5 and 11 get a date, which shows in slots
				// 11, 6 and 0. Any other count labels only the first and last items.
				if (itemCount == 12) {
					if (i == 0 || i == 5 || i == 11)
						xLabels[itemCount - 1 - i] = data.get(i) == null ? "" : data.get(i).date;
					else
						xLabels[itemCount - 1 - i] = "";
				} else {
					if (i == 0 || i == itemCount - 1)
						xLabels[itemCount - 1 - i] = data.get(i) == null ? "" : data.get(i).date;
					else
						xLabels[itemCount - 1 - i] = "";
				}
			}

			leftLineCount = 3;
			float[][] tempLeft = new float[leftLineCount][itemCount];
			leftValid = new boolean[leftLineCount][itemCount];
			for (int i = 0; i < itemCount; i++) {
				NativeDividenditem item = data.get(i);
				// A null item leaves all three series invalid and 0 at that slot.
				if (item != null) {
					// Empty and "-" count as missing; commas are stripped so that "1,200" parses
					// as 1200.
					if (item.cash != null && item.cash.length() > 0 && !item.cash.equals("-")) {
						leftValid[0][itemCount - 1 - i] = true;
						tempLeft[0][itemCount - 1 - i] = Float.parseFloat(item.cash
								.replace(",", ""));
					}
					if (item.surplus != null && item.surplus.length() > 0 && !item.surplus.equals("-")) {
						leftValid[1][itemCount - 1 - i] = true;
						tempLeft[1][itemCount - 1 - i] = Float.parseFloat(item.surplus
								.replace(",", ""));
					}
					if (item.reserve != null && item.reserve.length() > 0 && !item.reserve.equals("-")) {
						leftValid[2][itemCount - 1 - i] = true;
						tempLeft[2][itemCount - 1 - i] = Float.parseFloat(item.reserve
								.replace(",", ""));
					}
				}
			}
			// Three left series share the unit 元; no right-axis data is set.
			setLeftData(tempLeft, leftColors, 0, 6, 5, "元");
		} catch (Exception e) {
			hasData = false;
			e.printStackTrace();
		}
	}

}
