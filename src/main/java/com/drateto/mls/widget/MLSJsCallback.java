package com.drateto.mls.widget;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A JavaScript function handed to a native method through InjectedChromeClient: apply calls it
 * back in the page with the given arguments (strings quoted, JSON objects and numbers as they are).
 */
public class MLSJsCallback {

    private static final String CALLBACK_JS_FORMAT = "javascript:%s.callback(%d%s);";

    private final WeakReference<WebView> webViewRef;
    private final String injectedName;
    private final int index;

    public MLSJsCallback(WebView view, String injectedName, int index) {
        this.webViewRef = new WeakReference<WebView>(view);
        this.injectedName = injectedName;
        this.index = index;
    }

    /** Calls the page's function with args; nothing happens once the web view is gone. */
    public void apply(Object... args) {
        final WebView view = webViewRef.get();
        if (view == null) {
            return;
        }
        StringBuilder argText = new StringBuilder();
        for (Object arg : args) {
            argText.append(",");
            if (arg instanceof String) {
                argText.append(JSONObject.quote((String) arg));
            } else {
                argText.append(String.valueOf(arg));
            }
        }
        final String js = String.format(CALLBACK_JS_FORMAT, injectedName, index, argText.toString());
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(js);
            }
        });
    }
}
