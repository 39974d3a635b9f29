package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The price buttons of the stock (board lot) order screen: one tick of the price's Taiwan band
 * (0.01 below 10, 0.05 below 50, 0.1 below 100, ...) up or down, an off-tick price to the next
 * tick in the button's direction, and never below zero.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoTradeV4Test {

    private static SoTradeV4 screen() {
        SoTradeV4 trade = OddLotTradeTest.screen(new SoTradeV4());
        // the quote of the stock as UpdateItemData keeps it
        trade.stkItem = trade.stockItem;
        return trade;
    }

    @Test
    public void priceButtonsStepOneTickOfThePriceBand() {
        SoTradeV4 trade = screen();
        assertEquals("50", OddLotTradeTest.up(trade, "49.95"));
        assertEquals("50.1", OddLotTradeTest.up(trade, "50"));
        assertEquals("49.95", OddLotTradeTest.down(trade, "50"));
        assertEquals("10.05", OddLotTradeTest.up(trade, "10.03"));
        assertEquals("10", OddLotTradeTest.down(trade, "10.03"));
    }

    @Test
    public void priceDownStopsAtZero() {
        SoTradeV4 trade = screen();
        assertEquals("0", OddLotTradeTest.down(trade, "0.01"));
        assertEquals("0", OddLotTradeTest.down(trade, "0"));
    }
}
