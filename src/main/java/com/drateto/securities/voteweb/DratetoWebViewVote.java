/*
 * A WebView for the voting pages: each constructor turns on JavaScript and zoom, turns off
 * caching, installs the client below and exposes the Mobile bridge to page scripts as "mobile".
 * While a page loads, a progress dialog is shown. Requests, PDF links, load errors and bridge
 * calls are all forwarded to the IWebViewVote in iWebViewVote, and links to another host open
 * outside the view. getDataStrP7 builds the JSON answer for a PKCS#7 signing request. iWebViewVote
 * must be set before pages load, because only shouldInterceptRequest checks it for null.
 */
package com.drateto.securities.voteweb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewVote;
import com.drateto.securities.model.WebViewInterceptRequest;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.Logger;

public class DratetoWebViewVote extends WebView
{
    private ProgressDialog mProgress;
    private boolean certificatePinning = false;
    public boolean getCertificatePinning()
    {
        return certificatePinning;
    }

    public void setCertificatePinning(boolean value)
    {
        certificatePinning = value;
    }

    /**
     * Callback target for page events; shouldInterceptRequest casts it to WebViewInterceptRequest,
     * so an object that does not implement that interface throws ClassCastException on the first
     * request.
     */
    public IWebViewVote iWebViewVote;

    public DratetoWebViewVote(Context context)
    {
        super(context);
        setDefaultItem();
    }

    public DratetoWebViewVote(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDefaultItem();
    }

    public DratetoWebViewVote(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setDefaultItem();
    }

    /**
     * Runs from each constructor. JavaScript must be on for the "mobile" bridge to be callable.
     * With no cache and no saved form data, each page load goes back to the network. Text zoom
     * fixed at 100 keeps the system font scale from changing the page layout.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setDefaultItem()
    {
        this.setFocusableInTouchMode(true);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	// 不用Cache
        this.getSettings().setSaveFormData(false);
        this.getSettings().setTextZoom(100);

        this.setWebViewClient(wvClient);
        this.setWebChromeClient(new WebChromeClient());
        this.addJavascriptInterface(new Mobile(), "mobile");
    }

    private void showProgressDialog(String text)
    {
        // A dialog is created only when none exists or the last one is hidden, so several page
        // starts in a row, as with redirects, never stack dialogs; the back key can cancel it but
        // a touch outside cannot.
        if (mProgress == null || !mProgress.isShowing())
        {
            mProgress = ProgressDialog.show(getContext(), "", "載入畫面中請稍候...");
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(true);
        }
    }

    public void dismissProgressDialog()
    {
        if (mProgress != null && mProgress.isShowing())
        {
            mProgress.dismiss();
            // Clearing the field lets the next page start create a fresh dialog.
            mProgress = null;
        }
    }

    private WebViewClient wvClient = new WebViewClient()
    {
        public void onPageFinished(WebView view, String url)
        {
            dismissProgressDialog();
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            showProgressDialog("");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Blanking the view hides the WebView's own error page before returning to the vote
            // main screen and showing the no-response message.
            view.loadData("", "text/html", "UTF-8");
            iWebViewVote.backVoteMain();
            Toast.makeText(getContext(), ACCInfo.getInstance().getMessage("A_NO_RESPONSE"), Toast.LENGTH_SHORT).show();
        }

        public void openIntent(String url)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets startActivity work when the context is not an Activity; a failure,
                // such as no app handling the URL, is only printed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            // The vote object answers a request first; a null answer falls back to normal loading.
            WebResourceResponse response = iWebViewVote != null ? ((WebViewInterceptRequest)iWebViewVote).shouldInterceptRequest(view, request) : null;
            if (response != null)
                return response;

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.debug("shouldOverrideUrlLoading == " + url);

            // 若呼叫PDF開檔，就不執行super，後面不同的行為判斷。
            if(url.contains(".pdf") && iWebViewVote.openPdf(url))
            {
                // Returning true stops the WebView from loading the PDF itself; if openPdf returns
                // false, the URL goes on to the host check below.
                return true;
            }

            // 連到其他網站時交由外部瀏覽器開啟，不在此畫面載入
            String currentUrl = view.getUrl();
            String targetHost = Uri.parse(url).getHost();
            // For example, with the current page on host a and a link to host b, the link opens
            // outside and true stops loading here. Hosts are compared ignoring case, and a null
            // current URL or a URL with no host, such as a mailto link, stays in this view.
            if (currentUrl != null && targetHost != null && !targetHost.equalsIgnoreCase(Uri.parse(currentUrl).getHost()))
            {
                openIntent(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Page scripts call these methods as mobile.Logout() and so on. Android runs bridge calls on a
     * background thread, not the UI thread, so the IWebViewVote methods they call must not touch
     * views directly.
     */
    public class Mobile
    {
        @JavascriptInterface
        public void Logout()
        {
            Logger.debug("Logout()");
            iWebViewVote.logout();
        }

        @JavascriptInterface
        public void OpenBrowser(String url)
        {
            Logger.debug("OpenBrowser() == " + url);
            iWebViewVote.openBrowser(url);
        }

        @JavascriptInterface
        public void OpenPdf(String url)
        {
            Logger.debug("OpenPdf() == " + url);

            // Falls back to the outside browser when the vote object cannot open the PDF.
            if(!iWebViewVote.openPdf(url))
            {
                OpenBrowser(url);
            }
        }

        @JavascriptInterface
        public void SignPkcs7(String schemeData, String func)
        {
            Logger.debug("SignPkcs7()");
            Logger.debug("    content == " + schemeData);
            Logger.debug("    Function == " + func);
            String functionName = "FunctionX";

            // Only the part before the first "(" is passed on, so "onSigned(result)" becomes
            // "onSigned"; a func with no "(" is replaced by the fixed name FunctionX, not used as
            // given.
            if(func.contains("("))
            {
                functionName = func.substring(0, func.indexOf("("));
            }

            iWebViewVote.loadSignP7(schemeData, functionName);
        }
    }

    /**
     * Signs schemeData with the certificate chosen by mCaInfo's pid and uid and returns JSON of
     * the form {"signature":…,"sn":…,"pid":…}, with the serial in upper case. When mCaInfo is null
     * or signing returns null, the result is an empty string.
     */
    public String getDataStrP7(Context ctx, CaInfo mCaInfo, String schemeData)
    {
        String mData = "";
        if (mCaInfo != null)
        {
            String signData = null;
            String pid = mCaInfo.pid;
            String uid = mCaInfo.uid;

            signData = CertificateUtility.signInVoteP7(ctx, pid, uid, schemeData);
            if (signData != null)
            {
                mData = mData + "{\"signature\":\"" + signData + "\"";
                mData += ",\"sn\":\"" + mCaInfo.ca_serial.toUpperCase() + "\"";
                mData += ",\"pid\":\"" + pid + "\"}";
            }
        }

        Logger.debug(mData);
        return mData;
    }
}
