/*
 * Fills a line chart with one left-axis series from each entry's "c" field and one right-axis
 * series from its "d" field, taken from the root.item array of a JSON response. setData fixes
 * itemCount, the reversed labels and the left axis, then calls initLayout. setRightData depends on
 * that itemCount, so the calls must come in that order. Both axes are scaled by the inherited
 * computeAxisRange.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpNewMDealerLineChart extends NativeCommonLineChart
{
    public NativeSpNewMDealerLineChart(Context context)
    {
        super(context);
    }

    public NativeSpNewMDealerLineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NativeSpNewMDealerLineChart(Context context, AttributeSet attrs, int defStyleAttr)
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
            // At most 12 entries are charted; any extra entries are ignored.
            itemCount = items.length() > 12 ? 12 : items.length();
            leftIsDecimal = false;
            values = new float[seriesCount][itemCount];
            valid = new boolean[seriesCount][itemCount];
            // Slots are filled in reverse, so entry 0 ends up last; with 4 entries, entry 0 goes
            // to slot 3 and entry 3 to slot 0. Commas are removed before parsing, and each label
            // drops the first three characters of field "a".
            labels = new String[itemCount];

            //Get left chart value
            for(int i = 0; i < itemCount; i++)
            {
                //Get left line chart data
                values[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("c").length() > 0 ? items.getJSONObject(i).optString("c").replace(",", "") : "0");
                // An empty or missing "c" becomes the value 0 and is flagged false.
                valid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("c").length() > 0;

                //Get left chart label
                labels[labels.length - 1 - i] = items.getJSONObject(i).getString("a").substring(3);
            }

            //Get left chart's high, low value
            float high = values[0][0];
            // The scan includes points flagged invalid, so blank entries count as 0 for high and
            // low.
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
            leftAxisValues = computeAxisRange(high, low);

            leftTitle = "張";

            //Set layout for line charts drawing
            initLayout();
        }
        catch (JSONException ex)
        {
            // Nulling values marks the left series as failed; the labels and counts set before the
            // throw stay as they are.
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
            // The length comes from itemCount, so setData must already have run for the right
            // points to match the left slots.
            rightValues = new float[rightSeriesCount][itemCount];
            rightValid = new boolean[rightSeriesCount][itemCount];

            //Reverse order of data
            for(int i = 0; i < itemCount; i++)
            {
                //Get right line chart data
                rightValues[0][itemCount - 1 - i] = Float.parseFloat(items.getJSONObject(i).optString("d").length() > 0 ? items.getJSONObject(i).optString("d").replace(",", "") : "0");
                // Blank "d" values are plotted as 0 and marked invalid, the same way as on the
                // left.
                rightValid[0][itemCount - 1 - i] = items.getJSONObject(i).optString("d").length() > 0;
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
            // The right axis is scaled with the same helper as the left, from its own high and
            // low.
            rightAxisValues = computeAxisRange(high, low);

            rightTitle = "股價";
            // This flag is reached only when all right-side parsing has succeeded.
            hasRightAxis = true;
        }
        catch (JSONException ex)
        {
            // On failure the right series fields may be left partly overwritten.
            ex.printStackTrace();
        }
    }
}
