/*
 * Declares trade entry points, among them getMyStockList, which takes an ITradeNotification and
 * returns the ITradeMyStockList contract that queries with MyStockParams.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;

public interface TradeFunction{
     void callTAZ();
     ITradeMyStockList getMyStockList(ITradeNotification fragmentEvent);
     String getCustomEncodeACC();
     String getCustomEncodeID(String id);
     void callSales();
     boolean showFakeAppValidate();
     void addCustomList(String market, String market_type, Activity activity);
     void forwardAccountDetail(String user_id, int type, String stock);
}
