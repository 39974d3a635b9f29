package com.drateto.function;

/**
 * Alert setting page of a stock, opened by StockDetailFrameSingle and EventCenter; its code is not
 * in this tree. The class gives the callers the fragment they create and the static listener
 * through which the quote header learns whether an alert is set.
 */
public class AlertNotification extends BaseFragment {
    private static QuoteInterface quoteListener;

    /** Told whether an alert is set on the stock shown. */
    public interface QuoteInterface {
        void AlertIsSetting(boolean isSetting);
    }

    /** One listener at a time; null removes it. */
    public static void setQuoteListener(QuoteInterface listener) {
        quoteListener = listener;
    }
}
