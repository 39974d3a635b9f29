/*
 * Builds the overseas-futures order-condition bar, which has a price-type spinner and a day-trade
 * check box inflated into this LinearLayout. The day-trade box is disabled at the start when the
 * helper's current item says day trading is not allowed. Later, isDayTrade reports whether the box
 * counts as chosen. Price-type selections go to an optional listener by position, and
 * getSelectedPriceTypeName turns that position back into its label.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.variable.object.STKItem;

public class OsfConditionView extends LinearLayout {

    private SpeedOrderHelper presenter;
    private Spinner priceSpinner;
    private CheckBox dayTrade;

    private OnOrderPriceTypeSelectListener priceTypeSelectListener;

    private Context context;
    private String [] priceTypeArray;
    private View contentView;

    public OsfConditionView(Context context, SpeedOrderHelper presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        // Only one price type is offered, so the spinner always has a single row at position 0.
        this.priceTypeArray = new String[]{"限價"};
        initial(context);
    }

    private void initial(Context context) {
        inflate(getContext(), R.layout.speedorder_top_osf_order_condition, this);

        priceSpinner = findViewById(R.id.speedorder_top_osf_condition_price_type);
        dayTrade = findViewById(R.id.speedorder_top_osf_condition_daytrade);

        STKItem stkItem = presenter.getCurrentSTKItem();
        // With no current item the box stays enabled, and because this check runs once, a later
        // change of item does not re-evaluate it.
        if(stkItem != null && !stkItem.isOsfDayTrade()) {
            dayTrade.setEnabled(false);
        }

        ArrayAdapter priceTypeAdapter = new ArrayAdapter(getContext(), R.layout.speedorder_spinner_item_view, priceTypeArray);
        priceTypeAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
        priceSpinner.setAdapter(priceTypeAdapter);
        priceSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Adds the spinner's height to the drop-down offset so the list opens below the
                // spinner, and the listener then removes itself so the height is added only once.
                priceSpinner.setDropDownVerticalOffset(priceSpinner.getDropDownVerticalOffset()+priceSpinner.getHeight());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(priceTypeSelectListener != null) {
                    priceTypeSelectListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public OnOrderPriceTypeSelectListener getPriceTypeSelectListener() {
        return this.priceTypeSelectListener;
    }

    public String getSelectedPriceTypeName(int index) {
        String name = "";
        // An index past the end returns ""; for example, index 0 gives the only label and index 1
        // gives "".
        if(priceTypeArray != null && index < priceTypeArray.length) {
            name = priceTypeArray[index];
        }

        return name;
    }

    public boolean isDayTrade() {
        // isShown is false when the box or any of its ancestors is not visible, so a checked box
        // inside a hidden bar does not count as a day trade.
        return (dayTrade != null && dayTrade.isShown() && dayTrade.isChecked());
    }

    public void setOrderPriceTypeSelectListener(OnOrderPriceTypeSelectListener listener) {
        this.priceTypeSelectListener = listener;
    }

    public interface OnOrderPriceTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

}
