package com.drateto.trade.order;

/**
 * The overseas (sub-brokerage) stock order screen of trade mode 3. Its own screen code is not in
 * this tree; order data handed to it (setGoOrderData) reaches the GO order screen.
 */
public abstract class GoTradeV3 extends GoTradeV2 {
}
