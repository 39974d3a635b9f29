package com.drateto.trade.speedorder.model;

/**
 * What the price rows of the speed order show: own orders and deals, or own orders only.
 * The value is what the preference stores.
 */
public enum PriceQuotationDisplayMode {
    ShowOrderAndDealInfo(0),
    ShowOrderOnly(1);

    private final int value;

    PriceQuotationDisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode stored as value; an unknown value gives the first mode. */
    public static PriceQuotationDisplayMode asInstance(int value) {
        for (PriceQuotationDisplayMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return ShowOrderAndDealInfo;
    }
}
