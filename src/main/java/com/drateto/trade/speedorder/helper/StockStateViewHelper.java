package com.drateto.trade.speedorder.helper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import java.math.BigInteger;

/**
 * The state marks of the product on a speed-order page: limit up/down, and from the product
 * status bits day trading (bit 7) and sell-first day trading (bit 9). The layout is hidden when
 * no mark applies.
 */
public class StockStateViewHelper {

    public static void updateStockFlagState(View stateLayout, STKItem item) {
        if (!(stateLayout instanceof ViewGroup)) {
            return;
        }
        ViewGroup layout = (ViewGroup) stateLayout;
        layout.removeAllViews();
        if (item == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        if ("*".equals(item.upDnFlag)) {
            addMark(layout, "漲停", Color.RED);
        } else if ("/".equals(item.upDnFlag)) {
            addMark(layout, "跌停", Color.rgb(0, 160, 0));
        }
        try {
            BigInteger status = new BigInteger(item.productStatus);
            if (status.testBit(7)) {
                addMark(layout, status.testBit(9) ? "先賣" : "當沖", Color.rgb(255, 140, 0));
            }
        } catch (Exception e) {
            // no status: no day-trade mark
        }
        layout.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void addMark(ViewGroup layout, String text, int color) {
        TextView mark = new TextView(layout.getContext());
        mark.setText(text);
        mark.setTextColor(Color.WHITE);
        mark.setBackgroundColor(color);
        mark.setPadding(4, 0, 4, 0);
        layout.addView(mark);
    }
}
