/*
 * Default order implementation that builds a menu of order options from message properties.
 * getOrderMenu reads the voice-order flag from the shared TradeImpl.accInfo and looks up each
 * label through CommonUtility, with a built-in fallback text. Apart from getOrderMenu and
 * hasOsfOrderPermission, which returns true, the methods return false, null or an empty array, or
 * do nothing.
 */
package com.drateto.variable.object.trade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class BaseImplOrder implements ITradeOrder {
    @Override
    public String[] getOrderMenu(Context context) {
        StringBuilder menu = new StringBuilder();

        // 語音下單
        if (TradeImpl.accInfo.getORDER_VOICE()) {
            menu.append(CommonUtility.getMessageProperties(context).getProperty("ORDER_VOICE", "語音下單"));
            // The comma is appended only after the voice label, so the final split never produces
            // an empty trailing entry.
            menu.append(",");
        }

        // 營業員電話下單
        menu.append(CommonUtility.getMessageProperties(context).getProperty("ORDER_SALES", "營業員電話下單"));
        // With the voice flag on, the split yields two entries, the voice label then the sales
        // label; with it off, only the sales label. A label whose text contains a comma would
        // split into extra entries.
        return menu.toString().split(",");
    }

    @Override
    public String[] getGOOrderStr(STKItem stkCode, String accountPic, String goAccountPic, String range) {
        return new String[0];
    }

    /**
     * Returns true for any group name, so this default never withholds OSF order permission.
     */
    @Override
    public boolean hasOsfOrderPermission(String groupName) {
        return true;
    }

    @Override
    public void doOrder(Activity activity) {
        //to do nothing
    }

    @Override
    public void actionOrder(IFunction function, Activity activity, int rangeInt) {
        //to do nothing
    }

    @Override
    public void showAsDropDownForOrderSetup(Activity view, View setupMenuBtn) {

    }

    /**
     * Both order overloads report false for any stock and order kind.
     */
    @Override
    public boolean order(Context context, STKItem stk, int orderKind, String amountPic) {
        return false;
    }

    @Override
    public boolean isIgnoreCheckVolume(String orderKind, boolean isKeepAddingPrice, boolean isKeepCutPrice, STKItem stk) {
        return false;
    }

    @Override
    public void setPriceClickListenerByDratetoTextView(View releaseBuyLayout, STKItem stock, String orderKind, int i) {

    }

    @Override
    public boolean isSupportOrder(STKItem stock) {
        return false;
    }

    @Override
    public boolean order(Context context, STKItem stk, int orderKind, String amountPic, boolean isFinanceTrade) {
        return false;
    }

    @Override
    public BaseTrade newOrderCustomizeOrderFragment(EnumSet.EventType eventType) {
        return null;
    }

    @Override
    public boolean onOrderMenuClickAction(Context context, String menu, int type, Bundle data) {
        return false;
    }

    @Override
    public boolean showOrderConfirmDialog(Bundle data) {
        return false;
    }
}
