package com.drateto.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView: JavaScript and DOM storage on, and the URL actions that the app's pages use
 * (phone numbers, mail, store and other apps' links open outside the page).
 */
public class DratetoWebView extends WebView {

    /** What the accounts pages ask their host to do. */
    public enum ForwardAccountsFunctionId {
    }

    /** Implemented by the screens that host an accounts page. */
    public interface AccountsCallback {
        void onForward(ForwardAccountsFunctionId functionId, Object param);

        void onExitApp();

        void showNewWebPage(String key, String url);
    }

    public DratetoWebView(Context context) {
        super(context);
        init();
    }

    public DratetoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DratetoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /** Zoomable pages without the zoom buttons, fitted to the screen width. */
    public void setDefaultItemHideZoom() {
        WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Links that leave the app (tel:, mailto:, sms:, market:, and the store's web address) are
     * handed to the system. Returns true when the URL was handled here.
     */
    public static boolean forwardUrlAction(Activity activity, String url) {
        if (url == null) {
            return false;
        }
        Intent intent = null;
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("smsto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        } else if (url.startsWith("market://") || url.startsWith("https://play.google.com/store")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * URLs the page cannot show itself: other schemes than http, https, file, javascript and
     * about go to the app that takes them, and so do documents to download (pdf, apk). Returns
     * true when the URL was handled here.
     */
    public boolean commonUrlAction(String url) {
        if (url == null) {
            return false;
        }
        if (getContext() instanceof Activity && forwardUrlAction((Activity) getContext(), url)) {
            return true;
        }
        String lower = url.toLowerCase();
        boolean webScheme = lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")
                || lower.startsWith("javascript:") || lower.startsWith("about:") || lower.startsWith("data:");
        boolean download = lower.endsWith(".pdf") || lower.endsWith(".apk");
        if (webScheme && !download) {
            return false;
        }
        if (!lower.contains(":")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
