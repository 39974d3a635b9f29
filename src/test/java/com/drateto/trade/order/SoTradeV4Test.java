package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoTradeV4 trade = new SoTradeV4();
        trade.activity = activity;
        trade.priceInput = new EditText(activity);
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        item.type = "01";
        item.yClose = "50";
        item.upPrice = "55";
        item.downPrice = "45";
        item.unit = "1000";
        // the quote of the stock as UpdateItemData keeps it
        trade.stkItem = item;
        trade.stockItem = item;
        return trade;
    }

    private static String up(SoTradeV4 trade, String price) {
        trade.priceInput.setText(price);
        trade.buttonEventPriceAdd();
        return trade.priceInput.getText().toString();
    }

    private static String down(SoTradeV4 trade, String price) {
        trade.priceInput.setText(price);
        trade.buttonEventPriceDec();
        return trade.priceInput.getText().toString();
    }

    @Test
    public void priceButtonsStepOneTickOfThePriceBand() {
        SoTradeV4 trade = screen();
        assertEquals("50", up(trade, "49.95"));
        assertEquals("50.1", up(trade, "50"));
        assertEquals("49.95", down(trade, "50"));
        assertEquals("10.05", up(trade, "10.03"));
        assertEquals("10", down(trade, "10.03"));
    }

    @Test
    public void priceDownStopsAtZero() {
        SoTradeV4 trade = screen();
        assertEquals("0", down(trade, "0.01"));
        assertEquals("0", down(trade, "0"));
    }
}
