/*
 * Adapts the shared web view to MLS channels by choosing how the page is started, building query
 * parameters for some channels and installing its own WebViewClient. The channel comes from
 * getChannel and the extra data from getExtra, which callers such as the channel fragment
 * override. So startPage and getUrl depend on a non-null channel string. The inner client hands
 * page finish, request interception and URL overrides to inherited helpers, and it cancels every
 * SSL error.
 */
package com.drateto.mls;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.view.DratetoWebViewExtImpl;

public class MLS_DratetoWebViewExtImpl extends DratetoWebViewExtImpl {

    public MLS_DratetoWebViewExtImpl(Activity activity) {
        super(activity);
    }

    public MLS_DratetoWebViewExtImpl(BaseFragment fragment, boolean javascriptInterface) {
        // Delegates to the Activity constructor, so the fragment must already be attached or
        // getActivity returns null.
        this(fragment.getActivity(), javascriptInterface);
    }

    public MLS_DratetoWebViewExtImpl(Activity activity, boolean javascriptInterface) {
        super(activity, javascriptInterface);
        // Replaces whatever client the parent constructor set, so every page load goes through
        // MyWebViewClient.
        setWebViewClient(new MyWebViewClient());
    }

    @Override
    public void startPage(boolean finished) {
        // For "smartorder", "unlockpwd" and "forgetpwd", false is passed to the parent whatever
        // the caller asked for.
        if (getChannel().equals("smartorder") || getChannel().equals("unlockpwd") || getChannel().equals("forgetpwd")) {
            super.startPage(false);
        } else {
            super.startPage(finished);
        }
    }

    @Override
    public String getUrl() {
        // "smartorder" and "unlockpwd" get an empty URL here instead of the parent's.
        if (getChannel().equals("smartorder") || getChannel().equals("unlockpwd"))
            return "";
        else if (getChannel().equals("personalinfoupdate") || getChannel().equals("ecounter")
                || getChannel().equals("futsignib") || getChannel().equals("futsign") || getChannel().equals("dcbook")) {
            // The extra string is taken as is; a null becomes empty, so the "extra=" key is always
            // present.
            String extra = getExtra();
            setHttpParameter("?" + "idno=" + idNo + "&" + "platform=" + platform + "&" +
                    "pid=" + pid + "&" + "pname=" + "GoMaster" + "&" +
                    "osver=" + osVer + "&" + "hid=" + hid + "&" +
                    "appver=" + appVer + "&" + "storever=" + storeVer + "&" +
                    "channel=" + "mobile" + "&" + "bid=" + bid + "&" + "acc=" + acc + "&" +
                    "extra=" + (extra == null ? "" : extra));
            Logger.debug(url);
            return url;
        } else if (getChannel().equals("forgetpwd")) {
            String extra = getExtra();
            // Unlike the branch above, this parameter string starts with "&" instead of "?".
            setHttpParameter("&" + "idno=" + idNo + "&" + "platform=" + platform + "&" +
                    "pid=" + pid + "&" + "pname=" + "GoMaster" + "&" +
                    "osver=" + osVer + "&" + "hid=" + hid + "&" +
                    "appver=" + appVer + "&" + "storever=" + storeVer + "&" +
                    "channel=" + "mobile" + "&" + "bid=" + bid + "&" + "acc=" + acc + "&" +
                    "extra=" + (extra == null ? "" : extra));
            Logger.debug(url);
            return url;
        }
        // Channels not matched above use the parent's URL.
        return super.getUrl();
    }

    private class MyWebViewClient extends WebViewClient {

        private void onSslError(SslErrorHandler handler, SslError error) {
            String productID = ACCInfo.getInstance().getTPProdID();
            // The dialog is skipped only when the product ID is "TBS"; the load is cancelled in
            // either case.
            if (!productID.equals("TBS")) {
                String mag = ACCInfo.getInstance().getMessage("SSL_ERROR", error.getUrl());
                showDialog(mag);
            }

            handler.cancel();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("DratetoWebViewExt [" + pageId + "] on PageFinished.\n" + url);
            // A true result from the custom handler ends processing, so the bill report and
            // library setup below are skipped.
            if (handleCustomPageFinished(view, url))
                return;

            Logger.debug("onPageFinished cookies = " + CookieManager.getInstance().getCookie(url));
            if (url.contains("billreport"))
                handleBillReport(url);

            // Library setup runs when the flag asks for it or when the loaded URL contains
            // "webview-loader", using this page's pageId.
            if (needsLibInit || url.contains("webview-loader")) {
                dratetoLibInitial(pageId);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            onSslError(handler, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A non-null response from interceptRequest is served in place of the network load;
            // otherwise the default handling applies.
            WebResourceResponse response = interceptRequest(view, request);
            if (response != null)
                return response;
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the URL was handled and must not be loaded.
            if (handleUrlOverride(view, url))
                return true;
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
