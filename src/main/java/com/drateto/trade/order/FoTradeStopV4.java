package com.drateto.trade.order;

import android.graphics.Color;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Futures/options stop (touch) order screen, newer layout: the price type is chosen with
 * get-price buttons (limit / market / range market), and a price detail view follows the
 * product. Subclasses bind their own views in bindOrderView and draw the detail view.
 */
public class FoTradeStopV4 extends FoTradeStopV2 {

    /** Bit flags of the price types the current trade mode offers (see flagLimit...). */
    protected int availablePriceTypes = 0;
    protected ImageButton volAddButton2;
    protected ImageButton volDecButton2;
    /** Spread products may be priced below zero. */
    protected boolean allowNegativePrice = false;
    /** Set once the first product data has arrived. */
    protected boolean hasLoaded = false;
    /** Whether the broker's default order condition (ROD/IOC/FOK) is applied. */
    protected boolean orcnEnabled = true;

    @Override
    protected View bindViews(View view) {
        return bindOrderView(super.bindViews(view));
    }

    /** Binds this layout's own views after the common ones; returns view. */
    protected View bindOrderView(View view) {
        initPriceDetailView();
        return view;
    }

    protected void initPriceDetailView() {
    }

    /** The product changed: the price detail view follows stockCode. */
    protected void refreshPriceDetailView(String stockCode) {
    }

    @Override
    protected void UpdateItemData() {
        super.UpdateItemData();
        hasLoaded = true;
        if (stockItem != null) {
            refreshPriceDetailView(stockItem.code);
        }
    }

    /** Shows or hides the get-price buttons of the trade mode; isClear disables them all. */
    protected void updatePriceButtons(boolean isClear) {
    }

    @Override
    protected void onPriceTypeChanged(int priceType) {
        setPriceInputMode(priceType);
    }

    @Override
    protected void setPrice(int priceType) {
        setPriceInputMode(priceType);
    }

    /** 0 limit, 1 market, 2 range market. */
    protected void setPriceInputMode(int mode) {
        super.setPrice(mode);
    }

    /**
     * Puts text into the price field: locked (market kinds) shows it highlighted and not
     * editable, otherwise it is an editable price.
     */
    protected void setPriceText(boolean locked, StringBuffer text) {
        priceInput.setText(text, TextView.BufferType.EDITABLE);
        if (locked) {
            priceInput.getEditableText().setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceInput.setEnabled(false);
            priceInput.setInputType(InputType.TYPE_NULL);
        } else {
            priceInput.setTextColor(Color.WHITE);
            priceInput.setEnabled(true);
            priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        priceInput.postInvalidate();
    }
}
