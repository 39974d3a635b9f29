package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The result rows of the ex-dividend profit calculator. The values come in a fixed order (buy
 * total, shares after the stock dividend, break-even price, sell proceeds, cash dividend, total
 * profit or loss), each shown beside its title; rows without a value show "--".
 */
public class ProfitLoffResultItemAdapter extends BaseAdapter {

    private static final String[] TITLES = {"買入總成本", "除權後股數", "損益兩平價", "賣出總收入", "現金股利", "總損益"};

    private final Context context;
    private ArrayList<CharSequence> resultData;

    public ProfitLoffResultItemAdapter(Context context, ArrayList<CharSequence> resultData) {
        this.context = context;
        this.resultData = resultData;
    }

    public void setResultData(ArrayList<CharSequence> resultData) {
        this.resultData = resultData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        if (resultData == null || position >= resultData.size()) {
            return "--";
        }
        return resultData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView title;
        TextView value;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            title = (TextView) row.getChildAt(0);
            value = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            title = new TextView(context);
            value = new TextView(context);
            value.setGravity(Gravity.END);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(Color.LTGRAY);
            value.setTextColor(Color.WHITE);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        title.setText(TITLES[position]);
        value.setText((CharSequence) getItem(position));
        return row;
    }
}
