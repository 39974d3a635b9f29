package com.drateto.function;

/**
 * Alert setting page of a stock in show mode 3, opened by EventCenter; its code is not
 * in this tree. The class gives the callers the fragment they create and the static listener
 * through which the quote header learns whether an alert is set.
 */
public class AlertNotificationV3 extends BaseFragment {
    private static QuoteInterfaceV3 quoteListener;

    /** Told whether an alert is set on the stock shown. */
    public interface QuoteInterfaceV3 {
        void AlertIsSetting(boolean isSetting);
    }

    /** One listener at a time; null removes it. */
    public static void setQuoteListener(QuoteInterfaceV3 listener) {
        quoteListener = listener;
    }
}
