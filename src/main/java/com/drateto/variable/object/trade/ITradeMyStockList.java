/*
 * Pairs query methods taking MyStockParams with getLastQueryStockParams for reading parameters
 * back, while the stock list itself is exchanged as a String.
 */
package com.drateto.variable.object.trade;

public interface ITradeMyStockList {
    void clearStocks();
    String getStocks();
    MyStockParams getLastQueryStockParams();
    void getStockAccount();
    boolean isTrade3099();
    void queryStockBackList( MyStockParams params, boolean isLinkOrLayout );
    String preloadMyStockList(String groupId);
    void setQueryParams( String params );
}
