/*
 * Fills the inherited centred up/down bar chart fields from a JSON object with root.item: up to
 * twelve items, each with three series values and a label, then an axis scale and a unit label.
 * setData() writes items, seriesColors, seriesCount, itemCount, values, labels, yAxisValues and
 * unitLabel, all held by the parent class. Each constructor calls initLayout() after super.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import com.drateto.widget.nativeafter.NativeCommonCenterUpDnBarChart;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewCorpInOutChart extends NativeCommonCenterUpDnBarChart {
    public NativeSpNewCorpInOutChart(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public NativeSpNewCorpInOutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public NativeSpNewCorpInOutChart(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @Override
    public void setData(JSONObject data, int[] seriesColors) {
        try {
            // Without root.item, the previous series data is kept and only the unit label is set.
            if (data != null && data.has("root") && data.getJSONObject("root").has("item")) {
                items = data.getJSONObject("root").getJSONArray("item");

                this.seriesColors = seriesColors;
                this.seriesCount = 3;
                // Only the first twelve items are read; with 15 items, item 0 is stored at index
                // 11 because every array is filled in reverse.
                this.itemCount = items.length() > 12 ? 12 : items.length();
                values = new int[seriesCount][itemCount];
                labels = new String[itemCount];

                int max = 0;
                int min = 0;
                for (int i = 0; i < itemCount; i++) {
                    int sumPositive = 0;
                    int sumNegative = 0;

                    if (items.getJSONObject(i).has("b")) {
                        // Commas are removed before parsing as an int; a missing key counts as
                        // zero.
                        values[0][(itemCount - 1) - i] = Integer.parseInt(items.getJSONObject(i).getString("b").replace(",", ""));
                    } else {
                        values[0][(itemCount - 1) - i] = 0;
                    }

                    if (items.getJSONObject(i).has("c")) {
                        values[1][(itemCount - 1) - i] = Integer.parseInt(items.getJSONObject(i).getString("c").replace(",", ""));
                    } else {
                        values[1][(itemCount - 1) - i] = 0;
                    }

                    if (items.getJSONObject(i).has("d")) {
                        values[2][(itemCount - 1) - i] = Integer.parseInt(items.getJSONObject(i).getString("d").replace(",", ""));
                    } else {
                        values[2][(itemCount - 1) - i] = 0;
                    }

                    // The label is the text of key a from its fourth character on.
                    labels[(itemCount - 1) - i] = items.getJSONObject(i).getString("a").substring(3);

                    // Positive and negative values are stacked separately: b=5, c=-3, d=2 give a
                    // positive sum of 7 and a negative sum of -3.
                    for (int j = 0; j < seriesCount; j++) {
                        if (values[j][itemCount - 1 - i] >= 0) {
                            sumPositive += values[j][itemCount - 1 - i];
                        } else {
                            sumNegative += values[j][itemCount - 1 - i];
                        }
                    }
                    max = Math.max(max, sumPositive);
                    min = Math.min(min, sumNegative);
                }

                // The axis scale comes from the largest positive stack and the most negative
                // stack, each bounded by zero.
                yAxisValues = computeAxisScale(max, min);
            }
            // The unit label is set even when the data lacks root.item.
            unitLabel = "張";
        } catch (JSONException e) {
            // A JSON error clears items, so no item list from this call remains.
            items = null;
            e.printStackTrace();
        }
    }
}
