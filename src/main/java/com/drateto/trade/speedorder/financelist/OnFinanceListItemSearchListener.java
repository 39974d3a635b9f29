package com.drateto.trade.speedorder.financelist;

import com.drateto.variable.object.STKItem;

/** A product picked in the search window, to add to the list (item: its list entry). */
public interface OnFinanceListItemSearchListener {
    void onItemAdd(STKItem stkItem, Object item);
}
