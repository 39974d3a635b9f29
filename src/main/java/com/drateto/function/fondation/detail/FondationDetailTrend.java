package com.drateto.function.fondation.detail;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.variable.object.GfqsObject;

import java.util.ArrayList;

/**
 * Fund trend tab: net value (API parameter 1) or performance (2) over one month to three years,
 * drawn by FondationTrendView. The reply (query type = the API parameter) holds the rows under
 * root.item as date t and value c1; root.year, when present, holds the yearly rows, else the same
 * rows serve both ranges.
 */
public class FondationDetailTrend extends FondationDetailUtil {
    private static final String[] RANGE_NAMES = {"1月", "3月", "6月", "1年", "2年", "3年"};
    private int mApiParams = 1;
    private int mRange = FondationTrendView.ONE_MONTH;
    private FondationTrendView mTrendView;
    private ArrayList<ArrayList<String>> mMonData = new ArrayList<>();
    private ArrayList<ArrayList<String>> mYearData = new ArrayList<>();

    public void setApiParams(int apiParams) {
        mApiParams = apiParams;
    }

    @Override
    void handleQueryMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            if (mLoadState < 5) {
                sendTelegram();
                mLoadState++;
            } else {
                handleTimeout();
            }
        } else if (msg.what == 1) {
            mTrendView.setMonData(mMonData);
            mTrendView.setYearData(mYearData);
            mTrendView.setType(mRange, String.valueOf(mApiParams));
            mTrendView.invalidate();
        }
    }

    @Override
    String getQueryType() {
        return String.valueOf(mApiParams);
    }

    @Override
    String getQueryCode() {
        return "AFData";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLazyLoad = true;
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            mApiParams = savedInstanceState.getInt("ApiParams", mApiParams);
        }

        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rangeBar = new LinearLayout(inflater.getContext());
        final int[] ranges = {FondationTrendView.ONE_MONTH, FondationTrendView.THREE_MONTH, FondationTrendView.SIX_MONTH,
                FondationTrendView.ONE_YEAR, FondationTrendView.TWO_YEAR, FondationTrendView.THREE_YEAR};
        for (int i = 0; i < ranges.length; i++) {
            Button button = new Button(inflater.getContext());
            button.setText(RANGE_NAMES[i]);
            final int range = ranges[i];
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRange = range;
                    mHandler.sendEmptyMessage(1);
                }
            });
            rangeBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(rangeBar);
        mTrendView = new FondationTrendView(inflater.getContext());
        layout.addView(mTrendView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        sendTelegram();
        return layout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ApiParams", mApiParams);
    }

    @Override
    void handleFondationData(GfqsObject data) {
        if (data.content == null) {
            mHandler.sendEmptyMessageDelayed(0, 500);
            return;
        }
        JsonObject root = JsonParser.parseString(data.content).getAsJsonObject().getAsJsonObject("root");
        ArrayList<ArrayList<String>> monData = readRows(root.getAsJsonArray("item"));
        ArrayList<ArrayList<String>> yearData = root.has("year") ? readRows(root.getAsJsonArray("year")) : monData;
        mMonData = monData;
        mYearData = yearData;
        mHandler.sendEmptyMessage(1);
    }

    /** Rows of date and value; rows without a number are left out. */
    private ArrayList<ArrayList<String>> readRows(JsonArray items) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        if (items == null) {
            return rows;
        }
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("t") == null || item.get("c1") == null) {
                continue;
            }
            String value = item.get("c1").getAsString().trim();
            try {
                new java.math.BigDecimal(value);
            } catch (NumberFormatException e) {
                continue;
            }
            ArrayList<String> row = new ArrayList<>();
            row.add(item.get("t").getAsString());
            row.add(value);
            rows.add(row);
        }
        return rows;
    }
}
