/*
 * Builds the rows of a TableLayout eagerly instead of recycling views. Subclasses supply getView
 * for each item and getEmptyRowItemView as a fallback. obtainAndSetupRowItem walks the items in
 * order and appends each row followed by a divider. setInsertEmptyRowIfError chooses between that
 * fallback and skipping a row when getView throws.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

import java.util.List;

/**
 * 畫面表格列的轉換接口。
 */

public abstract class TableRowItemAdapter<T> {
    List<T> items;
    Context context;
    // 當發生錯誤時，是否創建並設置空白項目
    boolean insertEmptyRowIfError;

    public TableRowItemAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
        // 預設為 false
        this.insertEmptyRowIfError = false;
    }

    /**
     * 創建新的空白項目。
     * @param position 列表項目位置
     * @param layoutParent 父級容器
     * @return 新的項目
     */
    public abstract View getEmptyRowItemView(int position, ViewGroup layoutParent);

    /**
     * 獲取指定位置的列表項目。
     * @param position 列表項目位置
     * @param layoutParent 父級容器
     * @return 列表項目
     */
    public abstract View getView(int position, ViewGroup layoutParent);

    /**
     * 創建新的分割線。
     * @return 單獨的新分割線。
     */
    private View createDivider() {
        // A bare TextView serves only as a colored strip; its size comes from the layout params
        // set by the caller.
        TextView interval = new TextView(context);
        interval.setBackground(new ColorDrawable(0xFF586062));
        return interval;
    }

    public int getCount() {
        // A null list counts as empty, so obtainAndSetupRowItem adds nothing.
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return this.items.get(position);
    }

    /**
     * Uses the position as the id, so ids shift when items change.
     */
    public long getItemId(int position) {
        return position;
    }

    // 依據項目數量，將所有項目與分割線加入父級容器。
    public void obtainAndSetupRowItem(final TableLayout tableLayout) {
        if (tableLayout == null) {
            return;
        }

        View divider = null, rowView = null;
        final int interval = 10;
        float height = 2;
        for (int position = 0; position < this.getCount(); position++) {
            try {
                // A row that throws here is either replaced by the empty row or skipped, depending
                // on insertEmptyRowIfError.
                rowView = this.getView(position, tableLayout);
            } catch (Exception ex) {
                ex.printStackTrace();
                // 當發生錯誤時，是否要設置空白項目。
                if (insertEmptyRowIfError)
                    rowView = this.getEmptyRowItemView(position, tableLayout);
                else rowView = null;
            }

            // 創建新分割線
            if (rowView != null) {
                divider = this.createDivider();
                // The divider fills the width and is 2 dp tall, with 10 dp above and below,
                // converted to pixels through UICalculator.
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.convertDpToPixel(height, context)
                );
                layoutParams.topMargin = (int) UICalculator.convertDpToPixel(interval, context);
                layoutParams.bottomMargin = (int) UICalculator.convertDpToPixel(interval, context);
                // The row goes in before its divider, so the table ends with a divider after the
                // last row.
                tableLayout.addView(rowView);
                tableLayout.addView(divider, layoutParams);
            }
        }
    }

    public void setInsertEmptyRowIfError(boolean insertEmptyRowIfError) {
        this.insertEmptyRowIfError = insertEmptyRowIfError;
    }

}
