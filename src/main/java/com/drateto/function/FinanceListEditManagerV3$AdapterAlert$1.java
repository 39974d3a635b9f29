/*
 * Sends a delete-alerts request for one alert row when it is clicked, and reports the outcome back
 * to the owning manager. It shows a progress dialog, builds the delete-alerts telegram from the
 * row's group item code and MobileAuth.uniquePhone, and publishes it with a callback. On success,
 * that item code goes to the manager's handler as message 4; failures show a toast. Every path
 * closes the progress dialog.
 */
package com.drateto.function;

import android.os.Message;
import android.view.View;

import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.ToastUtility;

class FinanceListEditManagerV3$AdapterAlert$1 implements View.OnClickListener
{
    final FinanceListEditManagerV3.AdapterAlert alert;
    final int index;

    FinanceListEditManagerV3$AdapterAlert$1(FinanceListEditManagerV3.AdapterAlert paramAdapterAlert, int paramInt)
    {
        this.alert = paramAdapterAlert;
        this.index = paramInt;
    }

    public void onClick(View view)
    {
        this.alert.this$0.function.showProgressDialog();
        // The row position fixed at construction selects the item code, so mGroupItemCode must
        // still hold that row when the click arrives.
        String telegram = FunctionTelegram.getInstance().delAlertsV3(this.alert.this$0.mGroupItemCode[this.index], MobileAuth.uniquePhone);
        ICallback callback = new ICallback()
        {
            public void callback(TelegramData data)
            {
                String result = ParserTelegram.parseResult(data.json);
                // Success needs all three: zero gateway code, zero peterCode and result "000"; any
                // other result except "005" shows the server's message.
                if (data.gatewayCode == 0 && data.peterCode == 0 && result.equals("000"))
                {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = alert.this$0.mGroupItemCode[index];
                    alert.this$0.handler.sendMessage(message);
                }
                else if (!result.equals("005"))
                {
                    ToastUtility.showMessage(alert.this$0.activity, data.message);
                }
                alert.this$0.function.dismissProgressDialog();
            }

            public void callbackTimeout()
            {
                ToastUtility.showMessage(alert.this$0.activity, alert.this$0.messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                alert.this$0.function.dismissProgressDialog();
            }
        };
        int publishResult = PublishTelegram.getInstance().publishD2QTelegram(telegram, callback);
        // A negative publish result is turned into toast text by o0, and the dialog opened above
        // is closed here.
        if (publishResult < 0)
        {
            ToastUtility.showMessage(this.alert.this$0.activity, this.alert.this$0.o0(publishResult));
            this.alert.this$0.function.dismissProgressDialog();
        }
    }
}
