/*
 * Fills a line chart with one left-axis series and an optional right-axis series, both from the
 * root.item array of a JSON response. The left values come from each entry's "g" field and the
 * right values from its "h" field. setData sets itemCount, the labels and the left axis, then
 * calls initLayout. setRightData reuses that itemCount, so it must run after setData. Both methods
 * overwrite the shared items field.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewLoanRatioLineChart extends NativeCommonLineChart
{
    public NativeSpNewLoanRatioLineChart(Context context)
    {
        super(context);
    }

    public NativeSpNewLoanRatioLineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NativeSpNewLoanRatioLineChart(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(JSONObject response, int[] colorList)
    {
        try
        {
            //Get data from Json array
            items = response.getJSONObject("root").getJSONArray("item");

            //JSONArray is empty
            if(items == null || items.length() == 0)
            {
                return;
            }

            //Init left line chart
            leftColors = colorList;
            seriesCount = 1;
            // Only the first 12 entries are used: 20 entries give itemCount 12, and 5 give 5.
            itemCount = items.length() > 12 ? 12 : items.length();
            leftIsDecimal = true;
            values = new float[seriesCount][itemCount];
            valid = new boolean[seriesCount][itemCount];
            // values, valid and labels are filled back to front, so entry 0 lands in the last
            // slot; with itemCount 3, entries 0, 1 and 2 fill slots 2, 1 and 0. Commas are
            // stripped before parsing, so "1,234.5" becomes 1234.5. Each label is field "a"
            // without its first three characters.
            labels = new String[itemCount];

            //Get left chart value
            for(int i = 0; i < itemCount; i++)
            {
                //Get left line chart data
                values[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("g").length() > 0 ? items.getJSONObject(i).optString("g").replace(",", "") : "0");
                // A missing or empty "g" is plotted as 0 but flagged false here.
                valid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("g").length() > 0;

                //Get left chart label
                labels[labels.length - 1 - i] = items.getJSONObject(i).getString("a").substring(3);
            }

            //Get left chart's high, low value
            float high = values[0][0];
            // Points flagged invalid still take part as 0 in this scan, so one blank "g" can pull
            // low down to 0.
            float low  = values[0][0];
            for (int i = 0; i < values.length; i++) {
                for (int j = 0; j < values[i].length; j++) {
                    if (high < values[i][j]) {
                        high = values[i][j];
                    }
                    if (low > values[i][j]) {
                        low = values[i][j];
                    }
                }
            }
            // The left tick values come from the inherited computeAxisRange, fed with the scanned
            // extremes.
            leftAxisValues = computeAxisRange(high, low);

            leftTitle = "%";

            //Set layout for line charts drawing
            initLayout();


        }
        catch (JSONException ex)
        {
            // Clearing values marks the left series as unusable; the other fields keep whatever
            // was assigned before the throw.
            values = null;
            ex.printStackTrace();
        }
    }

    @Override
    public void setRightData(JSONObject response, int[] colorList)
    {
        try
        {
            //Get data from Json array
            items = response.getJSONObject("root").getJSONArray("item");

            //JSONArray is empty
            if(items == null || items.length() == 0)
            {
                return;
            }

            //Init right line chart
            rightColors = colorList;
            rightIsDecimal = true;
            rightSeriesCount = 1;
            // itemCount and the reversed slot order come from the last setData call, so the right
            // points line up with the left labels.
            rightValues = new float[rightSeriesCount][itemCount];
            rightValid = new boolean[rightSeriesCount][itemCount];

            //Get right chart value
            for(int i = 0; i < itemCount; i++)
            {
                //Get right line chart data
                rightValues[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("h").length() > 0 ? items.getJSONObject(i).optString("h").replace(",", "") : "0");
                // As on the left, a blank "h" is drawn as 0 and marked invalid.
                rightValid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("h").length() > 0;
            }

            //Get right chart's high, low value
            float high = rightValues[0][0];
            float low  = rightValues[0][0];
            for (int i = 0; i < rightValues.length; i++) {
                for (int j = 0; j < rightValues[i].length; j++) {
                    if (high < rightValues[i][j]) {
                        high = rightValues[i][j];
                    }
                    if (low > rightValues[i][j]) {
                        low = rightValues[i][j];
                    }
                }
            }
            rightAxisValues = new float[6];
            // The range is padded by a twentieth at each end and then split into five equal steps,
            // with index 0 as the top tick. For example, high 100 and low 80 give a padding of 1,
            // so the ends are 101 and 79; the step is 22 / 5 = 4.4, giving 101, 96.6, 92.2, 87.8,
            // 83.4 and 79. If high equals low, all six ticks are equal.
            float interval = (high - low) / 20;
            rightAxisValues[0] = high + interval;
            rightAxisValues[5] = low - interval;
            interval = (rightAxisValues[0] - rightAxisValues[5]) / 5;
            rightAxisValues[4] = rightAxisValues[5] + 1 * interval;
            rightAxisValues[3] = rightAxisValues[5] + 2 * interval;
            rightAxisValues[2] = rightAxisValues[5] + 3 * interval;
            rightAxisValues[1] = rightAxisValues[5] + 4 * interval;

            rightTitle = "股價";
            // hasRightAxis is set only after every right array and the title are in place.
            hasRightAxis = true;
        }
        catch (JSONException ex)
        {
            // After a failure the right fields may be partly reassigned, and hasRightAxis keeps
            // its earlier value.
            ex.printStackTrace();
        }
    }

}
