/*
 * WebViewClient that resends form data without asking on resubmission and, 500 ms after each page
 * finishes loading, fires a 'rhportalready' DOM event in that page through a javascript: URL.
 */
package com.drateto.mls.widget;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.drateto.function.util.SecureWebViewClient;

public class MLSWebViewClient extends SecureWebViewClient {
    public MLSWebViewClient(WebView originView) {
        super(originView);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // dontResend is never used, so form data is always posted again.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        //頁面載入完成後延遲觸發 rhportalready 事件
        Message message = new Message();
        message.obj = view;
        message.what = 0;
        // The message carries the WebView, and the handler injects the event after the delay.
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds this client.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            WebView view = (WebView) msg.obj;
            view.loadUrl("javascript:document.dispatchEvent(new CustomEvent('rhportalready', {}));");
        }
    };
}
