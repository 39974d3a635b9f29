package com.drateto.variable.object.trade;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet.EventType;

/**
 * The trade side's screens (TradeImpl.change).
 */
public interface ITradeChange {
    /** the trade screen of the event, null when the trade side has none */
    Fragment getFragment(Activity activity, EventType eventType);

    /** tells the floating order icon that the screen changed */
    void notifyFloatIconChangeView();
}
