package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

/**
 * A pop-up with the best five bid and ask prices and volumes of the product on an order screen,
 * opened from the floating best-five icon.
 */
public class PopMenuFive {

    private static final int LEVELS = 5;

    private final Context context;
    private final PopupWindow popupWindow;
    private final TableLayout table;
    private ImageView imageBest5;

    public PopMenuFive(Context context) {
        this.context = context;
        table = new TableLayout(context);
        table.setBackgroundColor(Color.BLACK);
        table.setStretchAllColumns(true);
        popupWindow = new PopupWindow(table, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        settingUpData(null, BestFive.MODE_FO_F);
    }

    /** The floating icon that opens this pop-up; it is hidden while the pop-up shows. */
    public void setImageBest5(ImageView imageView) {
        this.imageBest5 = imageView;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (imageBest5 != null) {
                    imageBest5.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** Rows: buy volume, buy price, sell price, sell volume for each of the five levels. */
    public void settingUpData(STKItem item, int mode) {
        table.removeAllViews();
        table.addView(row("買量", "買價", "賣價", "賣量", Color.LTGRAY));
        for (int i = 0; i < LEVELS; i++) {
            table.addView(row(value(item == null ? null : item.buyVolume5, i),
                    value(item == null ? null : item.buyPrice5, i),
                    value(item == null ? null : item.sellPrice5, i),
                    value(item == null ? null : item.sellVolume5, i), Color.WHITE));
        }
    }

    private static String value(String[] values, int index) {
        return values != null && index < values.length && values[index] != null ? values[index] : "--";
    }

    private TableRow row(String c1, String c2, String c3, String c4, int color) {
        TableRow row = new TableRow(context);
        for (String text : new String[]{c1, c2, c3, c4}) {
            TextView cell = new TextView(context);
            cell.setText(text);
            cell.setTextColor(color);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(4, 4, 4, 4);
            row.addView(cell);
        }
        return row;
    }

    public void showAsDropDown(View anchor) {
        if (imageBest5 != null) {
            imageBest5.setVisibility(View.INVISIBLE);
        }
        popupWindow.showAsDropDown(anchor);
    }
}
