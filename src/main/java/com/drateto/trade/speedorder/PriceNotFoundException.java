package com.drateto.trade.speedorder;

/**
 * A price that the speed-order price list cannot hold (a market price, or one outside the
 * day's limits).
 */
public class PriceNotFoundException extends Exception {

    public PriceNotFoundException(String price) {
        super("price not found: " + price);
    }
}
