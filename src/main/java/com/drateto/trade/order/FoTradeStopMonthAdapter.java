package com.drateto.trade.order;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The contract-month list of the futures stop order screen: each row shows the month, the last
 * deal and the previous close, with buy and sell buttons that pick the month and side.
 */
public class FoTradeStopMonthAdapter extends BaseAdapter {

    /** One contract month (date2 is the second month of a spread). */
    public static class FutureListItem {
        public String code;
        public String deal;
        public String yclose;
        public String date;
        public String date2;
        /** "B", "S" or "" once the user picked a side for this month. */
        public String selectedBsMode = "";
    }

    public interface OnBSModeSelectedListener {
        void onSelected(int position, FutureListItem item, String bsMode);
    }

    private final Context context;
    private final List<FutureListItem> items;
    private final View orderView;
    private final int tradeMode;
    private final OnBSModeSelectedListener listener;

    public FoTradeStopMonthAdapter(Context context, List<FutureListItem> items, View orderView, int tradeMode,
                                   OnBSModeSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.orderView = orderView;
        this.tradeMode = tradeMode;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FutureListItem item = items.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView info = new TextView(context);
        info.setTextColor(Color.WHITE);
        info.setText(item.date + "  " + (item.deal == null ? "--" : item.deal)
                + "  (" + (item.yclose == null ? "--" : item.yclose) + ")");
        row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        row.addView(sideButton(position, item, "B", "買"));
        row.addView(sideButton(position, item, "S", "賣"));
        return row;
    }

    private Button sideButton(final int position, final FutureListItem item, final String bsMode, String label) {
        Button button = new Button(context);
        button.setText(label);
        button.setTextColor(bsMode.equals(item.selectedBsMode) ? Color.YELLOW : Color.WHITE);
        button.setBackgroundColor(bsMode.equals("B") ? Color.rgb(160, 30, 30) : Color.rgb(30, 130, 30));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FutureListItem other : items) {
                    other.selectedBsMode = "";
                }
                item.selectedBsMode = bsMode;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelected(position, item, bsMode);
                }
            }
        });
        return button;
    }
}
