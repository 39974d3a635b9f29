package com.drateto.trade.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.object.OrderBoxV2;

/**
 * Taiwan options order screen, newer generation: the V3 screen (single and multi-leg orders),
 * with the names its broker subclasses use for the order settings and the incoming order data.
 */
public class FoTradeOptionV4 extends FoTradeOptionV3 {

    /** The order settings (default volume...) when the broker enables them. */
    protected OrderBoxV2 optionInfo;
    protected boolean useOptionDefault;
    /** The page was opened with order data, which may open it in multi-leg mode. */
    protected boolean multiLegAllowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        optionInfo = orderBox;
        useOptionDefault = orderBoxEnabled;
        multiLegAllowed = optionDataPending;
        return view;
    }

    /** Binds the confirm and cancel buttons of the order view. */
    protected void initSubViews() {
        bindConfirmButtons();
    }

    protected void setOrderEnabled(boolean enabled) {
        setConfirmButtonEnabled(enabled);
    }
}
