package com.drateto.trade.widget;

import com.drateto.variable.object.STKItem;

/**
 * A view showing the best bid/ask quotes of a product.
 */
public interface IBestQuote {

    void settingUpData(STKItem item, int widthPixels, int quoteIndex);
}
