package com.drateto.trade.speedorder.financelist.helper;

import androidx.recyclerview.widget.RecyclerView;

/** A row's drag handle was touched: start dragging that row. */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
