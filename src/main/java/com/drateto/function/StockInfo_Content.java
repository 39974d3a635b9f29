package com.drateto.function;

import android.os.Bundle;

/**
 * Stock information overlay of the stock detail (config IS_NATIVE_STOCK_INFO "false"), opened by
 * StockDetailFrameSingle; its code is not in this tree. setBundle hands it what to show (the
 * result extras of the stock information menu).
 */
public class StockInfo_Content extends BaseFragment {
    protected Bundle contentBundle;

    public void setBundle(Bundle bundle) {
        contentBundle = bundle;
    }
}
