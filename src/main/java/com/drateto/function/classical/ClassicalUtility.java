package com.drateto.function.classical;

import android.graphics.Color;

import com.drateto.variable.object.STKItem;

/**
 * Helpers of the classical (old style) quote screens.
 */
public class ClassicalUtility {

    /**
     * Colour of a product's name in the title: yellow when the product carries a status note
     * (e.g. suspended or under disposition), white otherwise.
     */
    public static int getProductNameColor(STKItem item) {
        if (item != null && item.productStatus != null && item.productStatus.trim().length() > 0
                && !item.productStatus.trim().equals("0")) {
            return Color.YELLOW;
        }
        return Color.WHITE;
    }
}
