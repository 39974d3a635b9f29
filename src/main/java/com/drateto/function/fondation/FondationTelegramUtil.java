/*
 * Sends a query telegram and delivers the parsed reply to a caller callback, managing a progress
 * dialog and toast messages along the way. The content is built from code and params, the progress
 * dialog is shown, and then the request goes out through the shared publisher. Every response path
 * dismisses the dialog. A success is parsed into a GfqsObject for the callback, a failure shows a
 * toast with the gateway codes, and a timeout runs the optional timeout hook and then toasts
 * unless silent is set.
 */
package com.drateto.function.fondation;

import android.content.Context;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.ToastUtility;

import java.util.HashMap;
import java.util.Properties;

public class FondationTelegramUtil {

    /**
     * Same as the full overload with no timeout hook, so a timeout only dismisses the dialog and
     * toasts (unless silent).
     */
    public static void queryFondationData(String code, HashMap<String, String> params, final IFunction function, final Context context, final boolean silent, final Properties properties, final FondationTelegramCallback callback) {
        queryFondationData(code, params, function, context, silent, properties, callback, null);
    }

    /**
     * The caller's callback runs only on a successful response, never on failure or timeout;
     * timeOutCallback may be null.
     */
    public static void queryFondationData(String code, HashMap<String, String> params, final IFunction function, final Context context, final boolean silent, final Properties properties, final FondationTelegramCallback callback, final FondationTelegramTimeOutCallback timeOutCallback) {
        PublishTelegram publisher = PublishTelegram.getInstance();
        String content = FunctionTelegram.getGFQS(code, params, false);
        function.showProgressDialog();
        publisher.send("S", content, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                if (data.isSuccess()) {
                    //成功 GfqsObject
                    GfqsObject gfqsObject = ParserTelegram.parserGFQS(data.content);
                    if (null == gfqsObject.content) {
                        callback.getJson(gfqsObject);
                        function.dismissProgressDialog();
                        return;
                    }

                    callback.getJson(gfqsObject);
                    function.dismissProgressDialog();
                } else {
                    //失敗
                    function.dismissProgressDialog();
                    // Joins both codes and the message, e.g. codes 12 and 34 with message X give
                    // "(12,34) X"; this toast appears even when silent is true.
                    ToastUtility.showMessage(context, "(" + data.peterCode + "," + data.gatewayCode + ") " + data.message);
                }
            }

            @Override
            public void callbackTimeout() {
                if(timeOutCallback != null){
                    timeOutCallback.timeOutCallback();
                }
                function.dismissProgressDialog();
                // silent suppresses only this toast; the timeout hook and dialog dismissal above
                // have already run.
                if (silent) {
                    return;
                }
                //timeout
                ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
    }

    public interface FondationTelegramCallback {
        void getJson(GfqsObject gfqsObject);
    }
    public interface FondationTelegramTimeOutCallback {
        void timeOutCallback();
    }
}
