package com.drateto.trade.widget;

import android.view.View;

import com.drateto.securities.object.GOItem;
import com.drateto.variable.object.STKItem;

/**
 * The price panel of the overseas-stock order screen; a tap on a price goes to the listener.
 */
public interface IGoPrice {

    void settingUpData(STKItem stkItem, GOItem goItem);

    void clearUpData();

    void setOrderPriceListener(View.OnClickListener onClickListener);
}
