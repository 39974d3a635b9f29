package com.drateto.function;

import android.os.Bundle;

/**
 * Native stock information overlay of the stock detail (config IS_NATIVE_STOCK_INFO "true"),
 * opened by StockDetailFrameSingle; its code is not in this tree. setBundle hands it what to show
 * (the result extras of the stock information menu).
 */
public class StockInfoContentViewPager extends BaseFragment {
    protected Bundle contentBundle;

    public void setBundle(Bundle bundle) {
        contentBundle = bundle;
    }
}
