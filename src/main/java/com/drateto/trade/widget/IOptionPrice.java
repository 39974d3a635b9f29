package com.drateto.trade.widget;

import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.STKItem;

/**
 * The price panel of the option order screens, for one or two legs; a tap on a price goes to
 * the listener.
 */
public interface IOptionPrice {

    void settingUpData(STKItem stockItem, STKItem secondStockItem, Bundle optionData);

    void clearUpData();

    void setOrderPriceListener(View.OnClickListener onClickListener);
}
