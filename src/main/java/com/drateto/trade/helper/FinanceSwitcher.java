package com.drateto.trade.helper;

import android.app.Activity;
import android.content.Context;

import com.drateto.trade.account.MyStockList;
import com.drateto.trade.model.TradeImplAccount;
import com.drateto.trade.model.TradeImplChange;
import com.drateto.trade.model.TradeImplLogin;
import com.drateto.trade.model.TradeImplOther;
import com.drateto.variable.object.trade.BaseImplOrder;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.ITradeOrder;
import com.drateto.variable.object.trade.TradeImpl;

/**
 * Plugs the trade implementations into TradeImpl, before the host activity's own setup runs.
 */
public class FinanceSwitcher {

    public static void init(Activity activity) {
        TradeImpl.accInfo = new TradeAccInfo();
        TradeImpl.account = new TradeImplAccount(activity);
        TradeImpl.other = new TradeImplOther(activity);
        TradeImpl.login = new TradeImplLogin(activity);
        TradeImpl.order = activity instanceof ITradeOrder ? (ITradeOrder) activity : new BaseImplOrder();
        TradeImpl.change = new TradeImplChange();
    }

    public static ITradeMyStockList createMyStockListHelper(Context context, ITradeNotification notification) {
        return new MyStockList(context, notification);
    }
}
