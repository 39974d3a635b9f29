package com.drateto.trade.order;

/**
 * The Taiwan stock order screen family: BaseTrade treats pages of this type as stock order pages.
 * (The screen's own code is not in this tree.)
 */
public abstract class SoTradeV2 extends BaseTrade {
}
