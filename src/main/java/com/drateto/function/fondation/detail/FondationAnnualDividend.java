/*
 * Shows a fund's yearly dividend history as a three-column list, filled from a query response and
 * redrawn when that response arrives. onCreateView inflates the header and list and sends the
 * query. handleFondationData either schedules a retry when the response has no content, or parses
 * it into rows and posts message 1. handleQueryMessage then either resends the query or binds an
 * AnnualDividendAdapter over the shared row list.
 */
package com.drateto.function.fondation.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.R;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class FondationAnnualDividend extends FondationDetailUtil {
    private View mLayout;
    private ListView mListView;
    /**
     * Each row holds three strings taken from fields t, c1 and c2. The list is created on the
     * first response and cleared, not replaced, on later ones, so any adapter built earlier still
     * points at the same list.
     */
    private ArrayList<String[]> mAnnualDividendData;

    /**
     * What 0 matches the 500 ms retry that handleFondationData posts when content is null: each
     * one resends the query and increments mLoadState, and once that reaches 5 handleTimeout runs
     * instead. What 1 is posted after parsing and binds a fresh adapter.
     */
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
            final AnnualDividendAdapter adapter = new AnnualDividendAdapter(mActivity);
            adapter.setData(mAnnualDividendData);

            mListView.setAdapter(adapter);
        }
    }

    /**
     * Type "5" selects this screen's data; the fundamental screen sends the same code with type
     * "3".
     */
    @Override
    String getQueryType() {
        return "5";
    }

    @Override
    String getQueryCode() {
        return "AFData";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** set Lazy Loading true */
        mLazyLoad = true;
        // mLazyLoad is assigned first so that it is already true when super.onCreateView runs.
        super.onCreateView(inflater, container, savedInstanceState);

        mLayout = inflater.inflate(R.layout.fondation_annual_dividend, container, false);

        // Header padding and text size are scaled from screen width; the rows in getView use the
        // same scaling at size 11 instead of 12.
        mLayout.findViewById(R.id.title_layout).setPadding(0, (int) UICalculator.getRatioWidth(mActivity, 3), 0, (int) UICalculator.getRatioWidth(mActivity, 5));
        ((TextView) mLayout.findViewById(R.id.title_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, 12));
        ((TextView) mLayout.findViewById(R.id.title_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, 12));
        ((TextView) mLayout.findViewById(R.id.title_priceType)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(mActivity, 12));

        mListView = mLayout.findViewById(R.id.listview);

        /** send telegram to query fondation data */
        sendTelegram();

        return mLayout;
    }

    /**
     * Runs once per query response; a null content is treated as not ready yet and retried after
     * 500 ms rather than parsed.
     */
    @Override
    void handleFondationData(GfqsObject data) {
        if (data.content == null) {
            mHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            if (mAnnualDividendData == null) {
                mAnnualDividendData = new ArrayList<>();
            } else {
                mAnnualDividendData.clear();
            }

            final String content = data.content;

            // content must be a JSON object whose "root" member is an object; its "item" array
            // holds one object per row.
            final JsonObject result = JsonParser.parseString(content).getAsJsonObject().getAsJsonObject("root");

            final JsonArray itemArray = result.getAsJsonArray("item");

            // A missing item array gives a single placeholder row of three "--", while an empty
            // array gives no rows at all.
            if (itemArray == null) {
                mAnnualDividendData.add(new String[]{"--", "--", "--"});
            } else {
                for (int i = 0; itemArray.size() > i; i++) {
                    final JsonObject jsonObject = itemArray.get(i).getAsJsonObject();

                    // A field that is absent or only whitespace becomes "--"; otherwise the
                    // untrimmed string is kept, so {"t":" ","c1":"0.5"} gives ["--","0.5","--"].
                    final String[] item = {
                            (jsonObject.get("t") == null || jsonObject.get("t").getAsString().trim().equals("")) ? "--" : jsonObject.get("t").getAsString(),
                            (jsonObject.get("c1") == null || jsonObject.get("c1").getAsString().trim().equals("")) ? "--" : jsonObject.get("c1").getAsString(),
                            (jsonObject.get("c2") == null || jsonObject.get("c2").getAsString().trim().equals("")) ? "--" : jsonObject.get("c2").getAsString()
                    };

                    mAnnualDividendData.add(item);
                }
            }

            // Posted only after the list is fully rebuilt, so the adapter created for message 1
            // sees complete rows.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * rows starts null, so setData must be called before the ListView asks for getCount.
     */
    private class AnnualDividendAdapter extends BaseAdapter {
        Context context;
        ArrayList<String[]> rows;

        public AnnualDividendAdapter(Activity activity) {
            context = activity;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled views are reused, so padding and text size are reapplied on every call; row i's
         * three strings go to the date, price and priceType views in that order.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.fondation_annual_dividend_listview_item, parent, false);
            }

            final TextView firstLineText = view.findViewById(R.id.date);
            firstLineText.setPadding(UICalculator.getRatioWidthInt(context, 6), UICalculator.getRatioWidthInt(context, 6), 0, UICalculator.getRatioWidthInt(context, 6));
            firstLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 11));

            firstLineText.setText(this.rows.get(i)[0]);

            final TextView secondLineText = view.findViewById(R.id.price);
            secondLineText.setPadding(0, UICalculator.getRatioWidthInt(context, 6), 0, UICalculator.getRatioWidthInt(context, 6));
            secondLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 11));

            secondLineText.setText(this.rows.get(i)[1]);

            final TextView thirdLineText = view.findViewById(R.id.priceType);
            thirdLineText.setPadding(0, UICalculator.getRatioWidthInt(context, 6), 0, UICalculator.getRatioWidthInt(context, 6));
            thirdLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(context, 11));

            thirdLineText.setText(this.rows.get(i)[2]);

            return view;
        }

        public void setData(ArrayList<String[]> rows) {
            this.rows = rows;
        }
    }
}
