/*
 * Adds an estimated payment line to the odd-lot order form and keeps it current. Every hook that
 * can change price or quantity first lets super update the inputs, then writes getCostPrice() into
 * the estimate value view. These hooks are the two price step buttons, the two volume step
 * buttons, pre-price setup, item update and typing in the quantity box. getCostPrice reads the
 * price text, swaps either fixed label for the stock's up or down price, multiplies by the
 * quantity, rounds up and appends the unit suffix. onCreateView has to run before any hook,
 * because it looks up the three estimate views.
 */
package com.drateto.mls.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.mls.R;
import com.drateto.trade.order.OddLotTrade;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.variable.utility.MathUtility;

public class MLSOddLotTrade extends OddLotTrade {

    /**
     * Row holding the estimate; ClearViewData hides it and UpdateItemData shows it again.
     */
    private LinearLayout layout_estimate_payment_amount;
    /**
     * The value view receives each getCostPrice result; the message view is made visible when a
     * price gets computed.
     */
    private TextView estimate_payment_vaule, estimate_payment_msg;

    /**
     * Any text containing at least one digit counts as a price; text with no digit, other than
     * the two fixed labels, makes getCostPrice return the zero amount.
     */
    private boolean isPriceValid(String text) {
        return text.matches(".*\\d.*");
    }

    @Override
    protected void ClearViewData() {
        super.ClearViewData();
        // Hidden after the base clear, so a blank form shows no leftover amount.
        layout_estimate_payment_amount.setVisibility(View.GONE);
    }

    @Override
    public void SetupPrePrice() {
        super.SetupPrePrice();
        // The estimate is only refreshed once a stock item is loaded.
        if (stockItem != null) {
            estimate_payment_vaule.setText(getCostPrice());
        }
    }

    @Override
    protected void UpdateItemData() {
        super.UpdateItemData();

        layout_estimate_payment_amount.setVisibility(View.VISIBLE);
        if (stockItem != null) {
            estimate_payment_vaule.setText(getCostPrice());
        }
    }

    @Override
    public void buttonEventPriceAdd() {
        // Super runs first so getCostPrice reads the price it just stepped; the volume hooks below
        // rely on the same order for the quantity.
        super.buttonEventPriceAdd();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public void buttonEventPriceDec() {
        super.buttonEventPriceDec();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public void buttonEventVolAdd() {
        super.buttonEventVolAdd();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public void buttonEventVolDec() {
        super.buttonEventVolDec();
        estimate_payment_vaule.setText(getCostPrice());
    }

    @Override
    public String getCostPrice() {
        String textPrice = priceInput.getText().toString();
        // A price is computed for any text with a digit, or for either fixed label while a stock
        // item is loaded; anything else gives the zero amount.
        if (isPriceValid(textPrice) || (stockItem != null && (textPrice.equals("\u6f32\u505c") || textPrice.equals("\u8dcc\u505c")))) {
            estimate_payment_msg.setVisibility(View.VISIBLE);
            double costPrice;
            // The two labels select the stock's upPrice or downPrice; any other text is parsed as
            // a double.
            switch (textPrice) {
                case "\u6f32\u505c":
                    costPrice = Double.parseDouble(stockItem.upPrice);
                    break;
                case "\u8dcc\u505c":
                    costPrice = Double.parseDouble(stockItem.downPrice);
                    break;
                default:
                    costPrice = Double.parseDouble(textPrice);
                    break;
            }
            // An empty quantity box counts as 0, which gives a zero amount.
            int costQTY = Integer.parseInt(quantityInput.getText().toString().isEmpty() ? "0" : quantityInput.getText().toString());
            costPrice = MathUtility.mul(costPrice, costQTY);
            // Rounded up to whole units before formatting: price 12.35 and quantity 7 give 86.45,
            // ceil gives 87, and the formatted 87 gets the unit suffix appended.
            return NumberUtil.format(String.valueOf((int) Math.ceil(costPrice))) + "\u5143";
        } else return "0\u5143";
    }


    /**
     * The estimate views can only be looked up after super has built orderView. Every override
     * above expects these fields to be set here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout_estimate_payment_amount = orderView.findViewById(R.id.layout_preamount_value);
        estimate_payment_vaule = orderView.findViewById(R.id.order_amuount_vale);
        estimate_payment_msg = orderView.findViewById(R.id.order_amuount_tips);
        return orderView;
    }

    @Override
    protected void setStockInputView() {
        super.setStockInputView();

        // Recomputes the estimate after every quantity edit once a stock item is loaded.
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (stockItem != null) {
                    // An emptied box leaves the last amount showing rather than resetting it.
                    if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                        estimate_payment_vaule.setText(getCostPrice());
                    }
                }

            }

        });
    }
}
