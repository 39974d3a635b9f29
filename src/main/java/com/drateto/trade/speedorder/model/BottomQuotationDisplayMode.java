package com.drateto.trade.speedorder.model;

/**
 * What the bottom info bar of the speed order shows. The value is what the preference stores and
 * what SpeedOrderInfoView.changeOrderInfoDisplayMode takes.
 */
public enum BottomQuotationDisplayMode {
    showBestOrderAndDealVolume(0),
    showBestOrderAndQuotationsVolume(1),
    showReferenceAvgPriceAndQuotationsVolume(2);

    private final int value;

    BottomQuotationDisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode stored as value; an unknown value gives the first mode. */
    public static BottomQuotationDisplayMode asInstance(int value) {
        for (BottomQuotationDisplayMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return showBestOrderAndDealVolume;
    }
}
