package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewAuction;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.SignCAException;

/**
 * The web page of the auction (public offering bids): the page calls the app through the
 * "mobile" JavaScript object (choose the signer, reset the key, sign, download), the app answers
 * with the user's certificate data and signatures.
 */
public class DratetoWebViewAuction extends WebView {

    public IWebViewAuction iWebViewAuction;
    private ProgressDialog progress;

    public DratetoWebViewAuction(Context context) {
        super(context);
        setDefaultItem();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setDefaultItem() {
        setFocusableInTouchMode(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setSaveFormData(false);
        getSettings().setTextZoom(100);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progress == null || !progress.isShowing()) {
                    progress = ProgressDialog.show(getContext(), "", "載入畫面中請稍候...");
                    progress.setCancelable(true);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = iWebViewAuction != null
                        ? iWebViewAuction.shouldInterceptRequest(view, request) : null;
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }
        });
        addJavascriptInterface(new Mobile(), "mobile");
    }

    /** what the page can ask of the app */
    public class Mobile {
        @JavascriptInterface
        public void SelectSigner(String func) {
            if (iWebViewAuction != null) iWebViewAuction.loadSelectSigner(func);
        }

        @JavascriptInterface
        public void ResetKey(String func) {
            if (iWebViewAuction != null) iWebViewAuction.loadResetKey(func);
        }

        @JavascriptInterface
        public void SignPkcs7(String schemeData, String func) {
            if (iWebViewAuction != null) iWebViewAuction.loadSignP7(func, schemeData);
        }

        @JavascriptInterface
        public void Download(String url) {
            if (iWebViewAuction != null) iWebViewAuction.doDownload(url);
        }
    }

    /** the signer data of the user's certificate: {"id":..,"sn":..,"cn":..,"pid":..} */
    public String getDataStr(Context context, CaInfo caInfo) {
        if (caInfo == null) {
            return "";
        }
        return "{\"id\":\"" + caInfo.uid + "\",\"sn\":\"" + caInfo.ca_serial.toUpperCase() + "\",\"cn\":\""
                + caInfo.ca_cn + "\",\"pid\":\"" + caInfo.pid + "\"}";
    }

    /** the PKCS#7 signature of the data: {"signature":..,"sn":..,"pid":..}, "" when not signed */
    public String getDataStrP7(Context context, CaInfo caInfo, String data) {
        if (caInfo == null) {
            return "";
        }
        try {
            String sign = CertificateUtility.signIn(context, caInfo.pid, caInfo.uid, data, true);
            return "{\"signature\":\"" + sign + "\",\"sn\":\"" + caInfo.ca_serial.toUpperCase() + "\",\"pid\":\""
                    + caInfo.pid + "\"}";
        } catch (SignCAException e) {
            Logger.debug("auction sign", e);
            return "";
        }
    }
}
