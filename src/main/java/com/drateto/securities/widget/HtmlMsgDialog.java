package com.drateto.securities.widget;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog showing an HTML message. A link of the message ("@code" or a command URL) closes it and
 * is handed to the listener.
 */
public class HtmlMsgDialog extends Dialog {

    public interface OnClickListener {
        void onClick(String link);
    }

    private final String html;

    public HtmlMsgDialog(Activity activity, String html) {
        super(activity);
        this.html = html == null ? "" : html;
    }

    public void show(final OnClickListener listener) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                dismiss();
                if (listener != null) {
                    int at = url.indexOf('@');
                    listener.onClick(at >= 0 ? url.substring(at) : url);
                }
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        setContentView(webView);
        show();
    }
}
