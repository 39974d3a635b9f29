/*
 * Runs the fixed steps for submitting an order and leaves each step to a subclass. execute() stops
 * at the first failing gate, in this order: a pending order when duplicate checking is on, then an
 * optional validator, then the CA check, then building the TradeInfo, then the signature check. It
 * then sends at once, or hands off to startOrder when a confirmation view exists. A handler on the
 * main looper shows the alerts and toasts that subclasses post.
 */
package com.drateto.trade.speedorder.order.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.drateto.securities.model.IOrderExecutor;
import com.drateto.securities.object.TradeInfo;
import com.drateto.trade.classic.DialogHelper;

public abstract class OrderExecutor implements IOrderExecutor {
    public boolean showAlertMessage;
    protected final int toastMessageCode = 2;
    protected final int alertMessageCode = 1;
    protected boolean orderProcessing;
    protected OrderHandlerParams orderHandlerParams;
    protected Handler handler;
    private Context mContext;
    private boolean mCheckDoubleOrder;
    private OrderValidator mValidator;

    public OrderExecutor(Context context, OrderHandlerParams params) {
        mContext = context;
        mCheckDoubleOrder = true;
        orderProcessing = false;
        orderHandlerParams = params;
        // Bound to the main looper so messages posted from any thread show UI on the main thread.
        // what 1 shows a dialog and what 2 a toast, and msg.obj must be a String.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case alertMessageCode:
                        DialogHelper.showAlertDialog(mContext, (String) msg.obj);
                        break;
                    case toastMessageCode: {
                        Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        };
    }

    @Override
    public boolean execute() {
        // execute() never sets orderProcessing itself; the flag changes only through
        // setOrderProcess.
        if (mCheckDoubleOrder && isOrderProcess()) {
            return false;
        }

        // With no validator set, this step is skipped.
        if (mValidator != null && !mValidator.validate()) {
            return false;
        }

        if (!checkCA()) {
            return false;
        }

        TradeInfo tradeInfo = obtainAndSetupTradInfo();
        if (!checkCASign(tradeInfo)) {
            return false;
        }
        // The default null view sends immediately. Returning true means only that the steps were
        // passed, not that the order was accepted.
        View view = getConfirmView();
        if (view == null) {
            sendOrderCommand(tradeInfo);
        } else {
            showAlertMessage = showAlertMessage(view);
            startOrder(view, tradeInfo);
        }
        return true;
    }

    public View getConfirmView() {
        return null;
    }

    public boolean isOrderProcess() {
        return orderProcessing;
    }

    /**
     * 是否檢查重複下單，預設true
     * @param checkDoubleOrder
     */
    public void setCheckDoubleOrder(boolean checkDoubleOrder) {
        mCheckDoubleOrder = checkDoubleOrder;
    }

    public void setOrderProcess(boolean processed) {
        // While duplicate checking is off, calls are ignored and the flag keeps its last value.
        if (mCheckDoubleOrder) {
            orderProcessing = processed;
        }
    }

    public abstract boolean checkCA();

    public abstract boolean checkCASign(TradeInfo tradeInfo);

    public abstract boolean showAlertMessage(View view);

    public abstract void startOrder(View view, TradeInfo tradeInfo);

    public abstract TradeInfo obtainAndSetupTradInfo();

    public abstract void sendOrderCommand(TradeInfo tradeInfo);

    public interface OrderValidator {
        boolean validate();
    }
}
