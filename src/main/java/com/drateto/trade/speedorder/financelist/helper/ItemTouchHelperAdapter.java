package com.drateto.trade.speedorder.financelist.helper;

/** The adapter side of drag-to-reorder and swipe-to-remove. */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
