/*
 * Futures version of the editor page. It opens a futures search window and builds a
 * FinanceListItem from the chosen STKItem and contract row, then hands that item to onItemAdd. If
 * checkDelayTradingProduct reports the product code in futures mode, 全 is added to the end of the
 * name unless it is already there, so the suffix is never doubled.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;

import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.widget.search.FuturesSearchWindow;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

public class FuturesFinanceListViewPage extends FinanceListViewPage {

    public FuturesFinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, SpeedOrderMarket market) {
        super(context, generalFinanceListItem, market);
    }

    @Override
    protected void showSearchWindow(final OnFinanceListItemSearchListener listener) {
        new FuturesSearchWindow(getContext(), new FuturesSearchWindow.OnFuturesSearchResult() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemSelected(int index, String foProductCode, FuturesSearchWindow.FutureListItem item, STKItem stkItem) {
                // A cancelled search or a null listener adds nothing.
                if(listener != null){
                    FinanceListHelper.FinanceListItem newItem = new FinanceListHelper.FinanceListItem(stkItem.code, stkItem.name, 0);
                    newItem.foProductCode = foProductCode;
                    newItem.foProductName = item.productName;
                    newItem.contractDate = item.date;
                    newItem.contractDateCode = item.dateCode;
                    newItem.isFullTradeProduct = FinanceListHelper.checkDelayTradingProduct(getContext(), foProductCode, BestFive.MODE_FO_F);
                    boolean isContainName = stkItem.name.endsWith("全");
                    if(newItem.isFullTradeProduct && !isContainName){
                        newItem.name = stkItem.name + "全";
                    }

                    listener.onItemAdd(stkItem, newItem);
                }

            }
        }).show();
    }
}
