package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one custom group page (BaseCustomItemViewV3): name, code and price of each stock.
 * Tapping a row opens the stock's detail: event StockDetail with a copy of bundle plus the group's
 * stocks (ItemSet) and the row (ItemPosition) as its config.
 */
public class CustomItemAdapter extends BaseAdapter {
    private final Activity activity;
    private final IFunction function;
    private final Bundle bundle;
    private List<STKItem> stkItems;

    public CustomItemAdapter(Activity activity, IFunction function, Bundle bundle) {
        this.activity = activity;
        this.function = function;
        this.bundle = bundle;
    }

    public void setStkItemArray(List<STKItem> stkItems) {
        this.stkItems = stkItems;
    }

    @Override
    public int getCount() {
        return stkItems == null ? 0 : stkItems.size();
    }

    @Override
    public Object getItem(int position) {
        return stkItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 3; i++) {
                row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        STKItem item = stkItems.get(position);
        ((TextView) row.getChildAt(0)).setText(item.name);
        ((TextView) row.getChildAt(1)).setText(item.code);
        ((TextView) row.getChildAt(2)).setText(item.deal == null ? "--" : item.deal);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle config = bundle == null ? new Bundle() : new Bundle(bundle);
                config.putParcelableArrayList("ItemSet", new ArrayList<STKItem>(stkItems));
                config.putInt("ItemPosition", position);
                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "StockDetail");
                event.putBundle("Config", config);
                function.doFunctionEvent(event);
            }
        });
        return row;
    }
}
