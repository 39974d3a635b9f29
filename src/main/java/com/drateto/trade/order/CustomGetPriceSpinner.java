package com.drateto.trade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The price-type spinner of the odd-lot order screen, which tells its listener when the drop-down
 * opens and closes.
 */
public class CustomGetPriceSpinner extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener listener;
    private boolean openInitiated;

    public CustomGetPriceSpinner(Context context) {
        super(context);
    }

    public CustomGetPriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        listener = onSpinnerEventsListener;
    }

    @Override
    public boolean performClick() {
        openInitiated = true;
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        return super.performClick();
    }

    /** The drop-down takes the window focus while open; getting it back means it closed. */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (openInitiated && hasWindowFocus) {
            openInitiated = false;
            if (listener != null) {
                listener.onSpinnerClosed();
            }
        }
    }
}
