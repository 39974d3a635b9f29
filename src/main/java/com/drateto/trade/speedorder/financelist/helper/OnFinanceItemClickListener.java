package com.drateto.trade.speedorder.financelist.helper;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.speedorder.financelist.FinanceListEditItemAdapter;

/** Actions on the rows of the product list editor. */
public interface OnFinanceItemClickListener {

    /** A history row is put back into the online list. */
    void onHistoryBack(FinanceListHelper.FinanceListItem item, int position);

    /** The remove button of a row was shown. */
    void onItemRemoveSelected(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder, int position);

    /** The shown remove button was withdrawn. */
    void onItemRemoveCanceled(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder, int position);

    void onStartDrag(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder);

    /** A row of adapter is removed. */
    void onRemove(RecyclerView.Adapter adapter, int position);
}
