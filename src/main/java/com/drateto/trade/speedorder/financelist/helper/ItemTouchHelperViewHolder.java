package com.drateto.trade.speedorder.financelist.helper;

/** The row side of drag-to-reorder: picked up and put down. */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
