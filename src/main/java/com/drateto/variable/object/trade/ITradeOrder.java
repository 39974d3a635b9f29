package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

public interface ITradeOrder {
    String[] getOrderMenu(Context context);
    boolean isSupportOrder(STKItem stock);
    boolean order(Context context, final STKItem stock, int orderAction, String gridStock);
    String[] getGOOrderStr(final STKItem stock, String action, String startDate, String endDate);
    boolean hasOsfOrderPermission(String Exchange);
    int ORDTYPE_NONE = 0;

    int ORDTYPE_PRICE = 1;
    int ORDTYPE_BUY = 2;
    int ORDTYPE_SELL = 3;

    //for 股票零股交易
    int ORDERTYPE_ODD_LOT_MASK = (1<<4);
    int ORDERTYPE_ODD_LOT = ( ORDERTYPE_ODD_LOT_MASK | (1<<0) );
    int ORDERTYPE_ODD_LOT_BUY = ( ORDERTYPE_ODD_LOT_MASK | (1<<1) );
    /**
     * The low bits form a code, not independent flags. SELL is 16 | 3 = 19, which shares bits with
     * ODD_LOT (17) and BUY (18), so compare whole values.
     */
    int ORDERTYPE_ODD_LOT_SELL = ( ORDERTYPE_ODD_LOT_MASK | 3 );
    int ORDERTYPE_ODD_LOT_PRICE = (ORDERTYPE_ODD_LOT_MASK | (1<<2) );
    void showAsDropDownForOrderSetup(Activity activity, View myStockRateOrderView);
    void setPriceClickListenerByDratetoTextView(View view, STKItem stock, String strCalAdjPrice, int i);
    boolean isIgnoreCheckVolume(String user_id, boolean is一鍵市價, boolean is零股一鍵大單取消, STKItem stock);
    void actionOrder(IFunction eofunc, Activity activity, int extraPara);
    void doOrder(Activity act);

    /**
     * This overload adds a long-press flag; the shorter order signature omits it.
     */
    boolean order(Context mContext, STKItem stock, int orderAction, String gridStock, boolean longPressDoOOSTradeByStock);

    /** the host's own order screen for the event, or null for the standard one */
    BaseTrade newOrderCustomizeOrderFragment(EnumSet.EventType eventType);

    /** the host's handling of an order menu entry; returns whether it handled it */
    boolean onOrderMenuClickAction(Context context, String menu, int type, Bundle data);

    /** the host's own order confirmation; returns whether it showed one */
    boolean showOrderConfirmDialog(Bundle data);
}
