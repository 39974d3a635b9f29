package com.drateto.trade.speedorder.order;

import android.view.View;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.StockStateViewHelper;
import com.drateto.variable.object.STKItem;

/**
 * Updates the product's state marks on a speed-order page (run on the UI thread), then lays the
 * function area out again since the marks can change its size.
 */
class UpdateStockFlagStateRunnable implements Runnable {

    private final STKItem stkItem;
    private final View rootView;

    UpdateStockFlagStateRunnable(STKItem stkItem, View rootView) {
        this.stkItem = stkItem;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        StockStateViewHelper.updateStockFlagState(rootView.findViewById(R.id.stock_state_layout), stkItem);
        View function = rootView.findViewById(R.id.speedorder_function);
        if (function != null) {
            function.invalidate();
            function.requestLayout();
        }
    }
}
