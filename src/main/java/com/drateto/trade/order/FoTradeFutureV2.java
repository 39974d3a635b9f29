package com.drateto.trade.order;

/**
 * The Taiwan futures order screen family: BaseTrade treats pages of this type as futures order
 * pages. (The screen's own code is not in this tree.)
 */
public abstract class FoTradeFutureV2 extends FuturesOptionsBaseTrade {
}
