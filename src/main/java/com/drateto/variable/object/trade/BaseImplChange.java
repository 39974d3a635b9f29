package com.drateto.variable.object.trade;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet.EventType;

/**
 * ITradeChange of a product without trade screens.
 */
public class BaseImplChange implements ITradeChange {
    @Override
    public Fragment getFragment(Activity activity, EventType eventType) {
        return null;
    }

    @Override
    public void notifyFloatIconChangeView() {
    }
}
