/*
 * Builds the futures order-condition bar, which holds two spinners inflated into this LinearLayout
 * when the view is constructed. One spinner picks the trade type and the other picks the order
 * type. The trade-type names and their codes come from TPParameters, and which tables are used
 * depends on whether the helper's market is TW_FUTURES. A trade-type choice reaches the registered
 * listener as an FOOrderExecutor.OrderKind that carries the name, the code and the position. An
 * order-type choice is passed on as a bare position. Callers can move either spinner from code
 * through changeTradeType and changeOrderType.
 */
package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.order.executor.FOOrderExecutor;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.LinkedHashMap;

public class FuturesConditionView extends LinearLayout {

    /**
     * Only TradeTypeAdapter reads this, to ask for the market while the adapter is built inside
     * the constructor, so it must be assigned before obtainAndSetupLayout runs.
     */
    private SpeedOrderHelper presenter;

    //ROD:整天委託; IOC:立即成交或取消; FOK:全部成交或取消
    private String[] orderType = {"ROD", "IOC", "FOK"};

    /**
     * Either listener may be null, and a selection made while it is unset is dropped rather than
     * queued.
     */
    private OnTradeTypeSelectListener tradeTypeSelectListener;
    private OnOrderTypeSelectListener orderTypeSelectListener;

    private Spinner tradeTypeSelecor;
    private Spinner orderTypeSelector;

    public FuturesConditionView(Context context, SpeedOrderHelper presenter) {
        super(context);
        this.presenter = presenter;
        obtainAndSetupLayout();
    }

    private void obtainAndSetupLayout() {
        inflate(getContext(), R.layout.speedorder_top_futures_order_condition, this);

        // The adapter loads its entries in its own constructor, so the spinner has its full list
        // as soon as the adapter is attached.
        TradeTypeAdapter adapter = new TradeTypeAdapter(getContext(), R.layout.speedorder_spinner_item_view);
        adapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
        tradeTypeSelecor = (Spinner) findViewById(R.id.speedorder_top_futures_condition_tradetype);
        tradeTypeSelecor.setAdapter(adapter);
        tradeTypeSelecor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Moves the drop-down down by the spinner's own height so the list opens below the
                // spinner instead of over it; for example, an offset of 0 with a height of 48 px
                // becomes 48.
                tradeTypeSelecor.setDropDownVerticalOffset(tradeTypeSelecor.getDropDownVerticalOffset() + tradeTypeSelecor.getHeight());
                // Removing the listener after the first layout pass keeps the height from being
                // added again on every later layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tradeTypeSelecor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (tradeTypeSelectListener != null) {
                    // The code and the name are both read at the same position, so they stay
                    // paired as long as the adapter's rows follow the order of tradeType.
                    String itemCode = adapter.getItemCode(position);
                    String itemName = (String) adapter.getItem(position);
                    FOOrderExecutor.OrderKind tradeTypeObj = new FOOrderExecutor.OrderKind(itemName, itemCode, position);

                    tradeTypeSelectListener.onItemSelected(parent, view, position, id, tradeTypeObj);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        orderTypeSelector = (Spinner) findViewById(R.id.speedorder_top_futures_condition_ordertype);
        ArrayAdapter orderTypeAdapter = new ArrayAdapter(getContext(), R.layout.speedorder_spinner_item_view, this.orderType);
        orderTypeAdapter.setDropDownViewResource(R.layout.speedorder_list_item_single_textview);
        orderTypeSelector.setAdapter(orderTypeAdapter);
        orderTypeSelector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is the same one-time offset applied to the trade-type spinner, so this
                // drop-down also opens below its spinner.
                orderTypeSelector.setDropDownVerticalOffset(orderTypeSelector.getDropDownVerticalOffset() + orderTypeSelector.getHeight());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        orderTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (orderTypeSelectListener != null) {
                    orderTypeSelectListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The position indexes orderType, so the valid range is 0 to 2.
     */
    public void changeOrderType(int position) {
        orderTypeSelector.setSelection(position);
    }

    public void changeTradeType(int position) {
        tradeTypeSelecor.setSelection(position);
    }

    public void setOnOrderTypeSelectListener(OnOrderTypeSelectListener listener) {
        this.orderTypeSelectListener = listener;
    }

    public void setOnTradeTypeSelectListener(OnTradeTypeSelectListener listener) {
        this.tradeTypeSelectListener = listener;
    }

    /**
     * Shows the names in tradeType in array order and maps each name to its code through
     * name2CodeMap.
     */
    class TradeTypeAdapter extends ArrayAdapter {

        private String[] tradeType;
        private LinkedHashMap<String, String> name2CodeMap;

        public TradeTypeAdapter(@NonNull Context context, int resource) {
            super(context, resource);
            // Any market other than TW_FUTURES takes the second pair of tables.
            boolean isTWF = presenter.getMarket() == SpeedOrderMarket.TW_FUTURES;
            if (isTWF) {
                tradeType = TPParameters.getInstance().getF1OTRADE_SHOW();
                name2CodeMap = TPParameters.getInstance().getF1OTRADE();
            } else {
                tradeType = TPParameters.getInstance().getO1OTRADE_SHOW();
                name2CodeMap = TPParameters.getInstance().getO1OTRADE();
            }

            addAll(tradeType);
        }

        public String getItemCode(int position) {
            // A null or empty map gives "" for every position; otherwise a name with no entry
            // gives null, because that is what LinkedHashMap.get returns.
            if (name2CodeMap == null || name2CodeMap.isEmpty()) {
                return "";
            }

            return name2CodeMap.get(tradeType[position]);
        }
    }

    public interface OnTradeTypeSelectListener {
        /**
         * tradeType carries the name, the code and the position of the chosen row.
         */
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, FOOrderExecutor.OrderKind tradeType);
    }

    public interface OnOrderTypeSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

}
