/*
 * Sends a request to set an alert for the stock at a fixed list position. It shows the progress
 * dialog, looks up the STKItem by its code and builds the telegram content. It then sends the
 * content through PublishTelegram, and SetAlertCallback handles the reply and hides the dialog. A
 * negative send code is handled here with an error toast and by hiding the dialog.
 */
package com.drateto.mls;

import android.view.View;

import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;

class SetAlertClickListener implements View.OnClickListener {

    final MyFinanceListEditManager.AdapterAlert alert;
    final int position;

    SetAlertClickListener(final MyFinanceListEditManager.AdapterAlert alert, final int position)
    {
        this.alert = alert;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        String content;
        // Channel defaults to "S". It switches to "E" only for overseas items, when overseas
        // futures alerts are on and the E channel is connected.
        String type = "S";

        alert.manager.controller.showProgressDialog();

        STKItem item = (STKItem) alert.manager.stockItems
                        .getParcelable(alert.manager.stockCodes[position]);

        // Overseas items use the "E" channel when it is connected
        if (alert.manager.isOpenOverseaFuturesAlert && STKItem.isOverseasItem(item)) {
            NetworkManager nm = NetworkManager.getInstance();
            if (nm.isConnect("E")) {
                type = "E";
                // Falls back to "1" when the item has no cBuy value; the exchange likewise falls
                // back to "1" when the I_E3 tag is absent.
                String priceType = item.cBuy != null ? item.cBuy : "1";
                String exchange = item.specialTag.containsKey("I_E3") ? item.specialTag
                                .getString("I_E3") : "1";
                content = FunctionTelegram.getInstance().setAlertsForOSF(item.code,
                                CommonInfo.prodID,
                                "",
                                item.name,
                                exchange,
                                priceType);
            } else {
                // If E is not connected, the standard setAlerts content goes out on the "S"
                // channel.
                content = FunctionTelegram.getInstance().setAlerts(item.code,
                                CommonInfo.prodID,
                                "",
                                item.name);
            }
        } else {
            content = FunctionTelegram.getInstance().setAlerts(item.code,
                            CommonInfo.prodID,
                            "",
                            item.name);
        }

        int code = PublishTelegram.getInstance().send(type,
                        content, new SetAlertCallback(this));

        // The manager maps the negative code to a user message, and the dialog is closed here.
        if (code < 0) {
            ToastUtility.showMessage(alert.manager.activity, alert.manager
                            .getErrorMessage(code));
            alert.manager.controller.dismissProgressDialog();
        }
    }

}
