package com.drateto.variable.object.portfolio;

import android.os.Bundle;

/**
 * Receives the stock code table; what tells success from failure.
 */
public interface GetStockCodeTableCallback {
    /**
     * 基本資料：Get股票代號表方法
     * @param bd 參數列表
     * @param what 成功與失敗動作
     */
    public void StockCodeCallback(Bundle bd, int what);
}
