package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.model.ForwardId;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * The app's web view: JavaScript and storage on, links the app handles itself (phone numbers,
 * mail, store and intent links) opened outside, pop-up windows opened in a new web view.
 */
public class DratetoWebView extends WebView {

    private DratetoWebViewExt.ITouchStockFromWebView touchStockFromWebView;

    public DratetoWebView(Context context) {
        super(context);
        setDefaultItem();
    }

    public DratetoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultItem();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setDefaultItem() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setFocusableInTouchMode(true);
    }

    public DratetoWebViewExt.ITouchStockFromWebView getTouchStockFromWebView() {
        return touchStockFromWebView;
    }

    public void setTouchStockFromWebView(DratetoWebViewExt.ITouchStockFromWebView listener) {
        this.touchStockFromWebView = listener;
    }

    /** opens a link the page cannot (tel:, mailto:, sms:, market:, intent:); true when handled */
    public boolean commonUrlAction(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("tel:")) {
            dial(url);
            return true;
        }
        if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("market:")
                || url.startsWith("intent:")) {
            try {
                Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (url.startsWith("intent:")) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /** the dialer with the number of a tel: link */
    public void dial(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.startsWith("tel:") ? url : "tel:" + url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no dialer on the device
        }
    }

    public void removeCookie(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** a window the page opens: a new web view of this kind, handed back to the page */
    public boolean onWebChromeClientCreateWindow(WebChromeClient client, WebView view, boolean isDialog,
                                                 boolean isUserGesture, Message resultMsg) {
        if (resultMsg == null || !(resultMsg.obj instanceof WebView.WebViewTransport)) {
            return false;
        }
        DratetoWebView child = new DratetoWebView(getContext());
        child.setWebChromeClient(client);
        child.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                return commonUrlAction(url);
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(child);
        resultMsg.sendToTarget();
        return true;
    }

    /** the page asks for another page of the app: the quote page of a stock */
    public void onForward(ForwardId id, Object data) {
        if (id != ForwardId.StockQuotation || !(getContext() instanceof IFunction) || data == null) {
            return;
        }
        STKItem item = new STKItem();
        item.code = String.valueOf(data);
        ArrayList<STKItem> items = new ArrayList<>();
        items.add(item);
        Bundle config = new Bundle();
        config.putBoolean("Back", true);
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        bundle.putBundle("Config", config);
        ((IFunction) getContext()).doFunctionEvent(bundle);
    }

    /** result of a picker the page started (file upload); subclasses take it */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
