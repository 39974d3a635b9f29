/*
 * Activity that shows an issue-data page in a WebView and is configured through static setters
 * that onCreate reads, so they must be called before it starts. For ordinary pages it may inject a
 * session cookie and then load the URL. In document-site mode it either downloads a PDF directly,
 * or fetches the page's HTML on a background thread, rewrites relative links to absolute ones and
 * loads the result. LoadListener, exposed to JavaScript as HTMLOUT, receives the page HTML,
 * extracts a PDF link or form fields, and calls doDownLoad, which passes the download to
 * DownloadPDF or DownloadDOC. One static ProgressDialog is shared by all these paths.
 */
package com.drateto.securities.vote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BrowseIssueData extends CustomActionBarActivity {

    private WebView wvBrowseIssue = null;
    private String myHTML = "";
    /**
     * Static, so values set before launch are still in place for the next instance unless the
     * setters are called again.
     */
    private static String browselessueUrl, title, cookie = "";
    /**
     * isTWSUrlPdf is set only in onCreate's HTML-fetch branch. isTWSUrlDoc is reset in each
     * onCreate and set by processHTML.
     */
    private static boolean isDebug, isTWSEurlOrPdf, isTWSUrlPdf, isTWSUrlDoc;
    /**
     * Static so the static helpers fileNotFount and ifDialogShowingThenDismiss can reach it;
     * onCreate replaces it with a new dialog for each instance.
     */
    private static ProgressDialog dialog;
    private Activity activity = this;
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_left_icon)
                finish();

        }
    };

    /**
     * Created on the thread that builds the activity, so message 0 sent from getString's worker
     * thread runs the WebView calls on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (Logger.getDebug()) {
                        Log.e("loadDataWithBaseURL", "編碼頁面");
                        Log.e("loadDataWithBaseURL", myHTML);
                    }
                    // The HTML is loaded with a null base URL, so relative paths would not
                    // resolve. For example, action='/server-java/x' becomes an absolute address on
                    // the document site.
                    myHTML = myHTML.replace("action='/server-java/", "action='https://doc.twse.com.tw/server-java/");
                    myHTML = myHTML.replace("href='/pdf/", "href='https://doc.twse.com.tw/pdf/");
                    // Renames calls to readfile(" into calls on the HTMLOUT JavaScript bridge.
                    myHTML = myHTML.replace("readfile(\"", "window.HTMLOUT.doDownloadDoc(\"");
                    if (Logger.getDebug()) {
                        Log.e("newHTML", myHTML);
                    }
                    wvBrowseIssue.loadDataWithBaseURL(null, myHTML, "text/html", "UTF-8", null);
                    break;
            }
        }
    };

    private WebViewClient wvClient = new WebViewClient() {
        //當網頁被存取完畢
        @Override
        public void onPageFinished(final WebView view, final String url) {

            // Runs only in non-document mode or on the HTML-fetch path; in direct-PDF mode the
            // dialog stays up until the download task takes over.
            if (!isTWSEurlOrPdf || isTWSUrlPdf) {
                dialog.dismiss();
                // On a t57sb01 page the view is hidden and its full HTML is passed to
                // LoadListener.processHTML. Posting queues the injection until after this callback
                // returns.
                if (url.contains("doc.twse.com.tw/server-java/t57sb01")) {

                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                            view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        }
                    });
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // In document-site mode the dialog is shown for every page start except URLs
            // containing "pdf" or "PDF".
            if (isTWSEurlOrPdf && !url.contains("pdf") && !url.contains("PDF")) {
                dialog.setMessage("資料傳送中，請稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // These URLs close the activity instead of navigating to them.
            if (url.contains("wfid111") || url.contains("login/shareholder.html")) {
                finish();
                return true;
            }
            //顯示Loading
            if (!isTWSEurlOrPdf) {
                dialog.setMessage("資料傳送中，請稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }
            // Saved so that doDownLoad loads this URL when it is a PDF.
            browselessueUrl = url;
            //更新webview內容
            if (!url.contains(".pdf")) {
                view.loadUrl(url);
            } else {
                doDownLoad(false);
            }

            return true;
        }
    };

    private void load(Handler handler) {
        handler.sendEmptyMessage(0);
    }

    /**
     * Fetches browselessueUrl with HttpClient on a new thread and decodes the body as Big5. It
     * then posts message 0 so that the handler rewrites and displays the HTML. On any exception
     * the dialog is dismissed and nothing is loaded.
     */
    private void getString() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(browselessueUrl);
                    HttpResponse rp = httpclient.execute(httpget);
                    HttpEntity he = rp.getEntity();

                    myHTML = EntityUtils.toString(he, "BIG-5");

                    BrowseIssueData.this.load(BrowseIssueData.this.mHandler);
                    dialog.dismiss();

                } catch (Exception e) {
                    e.getMessage();
                    dialog.dismiss();
                }

            }
        }).start();
    }

    public class LoadListener {
        // 從頁面內容取出 PDF 或文件的下載網址並開始下載
        @JavascriptInterface
        public void processHTML(String html) {
            String result = null;
            // Only the first href="/pdf/ match is used. For example, html containing
            // href="/pdf/a.pdf">x gives split[1] = a.pdf">x..., and cutting at "> leaves the
            // absolute address ending in /pdf/a.pdf.
            String[] split = html.split("href=\"/pdf/"), split2;
            if (split.length > 1) {

                result = "https://doc.twse.com.tw/pdf/" + split[1];
                split2 = result.split("\">");
                result = split2[0];
                browselessueUrl = result;
                if (Logger.getDebug()) {
                    Log.e("result", result);
                }

                doDownLoad(false);
            } else {
                Element doc = Jsoup.parse(html);
                Elements forms = doc.select("form");
                Element fields = forms.first();
                // The URL built here is itself a t57sb01 page, so onPageFinished calls processHTML
                // again. The flag stops the form branch from rebuilding the same download on every
                // such page.
                if (fields != null && fields.getAllElements().size() > 0 && !isTWSUrlDoc) {
                    isTWSUrlDoc = true;
                    // Builds a GET query from the first form's step, kind, co_id and filename
                    // inputs. Jsoup's attr gives an empty string when no input matches.
                    result = "https://doc.twse.com.tw/server-java/t57sb01?step=" + fields.getElementsByAttributeValue("name", "step").attr("value");
                    result = result + "&kind=" + fields.getElementsByAttributeValue("name", "kind").attr("value");
                    result = result + "&co_id=" + fields.getElementsByAttributeValue("name", "co_id").attr("value");
                    result = result + "&filename=" + fields.getElementsByAttributeValue("name", "filename").attr("value");
                    browselessueUrl = result;
                    if (Logger.getDebug()) {
                        Log.e("result", result);
                    }
                    doDownLoad(true);
                } else {
                    Elements filesElements = doc.select("GENERATOR");
                    Element filesFirst = filesElements.first();
                    if (filesFirst != null && fields != null && filesFirst.getAllElements().size() > 0) {
                        Elements center = fields.getElementsByAttribute("center");
                        if (center.size() > 0) {
                            center.get(0).toString();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog only if it is not already showing, then starts the background fetch.
     */
    public void doGetString() {
        try {
            if (!dialog.isShowing()) {
                dialog.setMessage("資料傳送中，請稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }
            getString();
        } catch (ParseException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    public static void setUrl(String _url) {
        browselessueUrl = _url;
    }

    public static void setIsTWSEOrPdf(boolean _isTWSEurlOrPdf) {
        isTWSEurlOrPdf = _isTWSEurlOrPdf;
    }

    public static void setTitle(String _title) {
        title = _title;
    }

    public static void setCookie(String _cookie) {
        cookie = _cookie;
    }

    public static void setDebug(boolean _isDebug) {
        isDebug = _isDebug;
    }

    /**
     * Static so download tasks can call it. The alert uses newContext, which onCreate and onResume
     * set to this activity.
     */
    public static void fileNotFount() {
        if (dialog != null) {

            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(newContext);
        builder.setTitle("提示").setMessage("無檔案可供下載").setCancelable(false).setPositiveButton("確定", null);
        builder.create().show();
    }

    public static void ifDialogShowingThenDismiss() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posted to the WebView because callers include the JavaScript bridge thread. The
     * DownloadListener is installed before the URL is loaded, so the download response triggers
     * onDownloadStart. isDoc selects DownloadDOC or DownloadPDF, and each call replaces the
     * previous listener.
     */
    public void doDownLoad(final boolean isDoc) {

        wvBrowseIssue.post(new Runnable() {

            @Override
            public void run() {

                wvBrowseIssue.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                        dialog.setMessage("資料傳送中，請稍候...");
                        dialog.setCancelable(false);
                        dialog.show();

                        if (isDoc) {
                            new DownloadDOC(BrowseIssueData.this, activity, 0).execute(url, userAgent, contentDisposition);
                        } else {
                            new DownloadPDF(BrowseIssueData.this, activity).execute(url, userAgent, contentDisposition);
                        }
                    }
                });

                wvBrowseIssue.loadUrl(browselessueUrl);
            }
        });
    }

    /**
     * Does nothing when cookie is empty. For vote-web accounts the cookie URL comes from
     * getUrl_Tdcc_Web(false); otherwise isDebug chooses the test host or the production host.
     */
    private void setCookieData() {

        if (!cookie.equals("")) {
            String url;
            if (ACCInfo.getInstance().isVoteWeb) {
                if (isDebug) {
                    url = "www.stockvote-t.com.tw";
                } else {
                    url = "www.stockvote.com.tw";
                }
                url = HttpUtility.getInstance().getUrl_Tdcc_Web(false);
            } else {
                if (isDebug) {
                    url = "www.stockvote-t.com.tw";
                } else {
                    url = "www.stockvote.com.tw";
                }
            }

            CookieSyncManager.createInstance(wvBrowseIssue.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);//接受cookie
            // Session cookies are cleared first, so an earlier JSESSIONID does not remain
            // alongside the new one.
            cookieManager.removeSessionCookie();
            // Accepts either a full pair or a bare id. For example, "abc123" is stored as
            // "JSESSIONID=abc123;".
            if (cookie.contains("JSESSIONID")) {
                cookieManager.setCookie(url, cookie + ";");
            } else {
                cookieManager.setCookie(url, "JSESSIONID=" + cookie + ";");
            }
            // Flushes the cookie store so the WebView sends the cookie on its next load.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_browse_issue_data);
        setCustomBar(title, R.drawable.icon_back, 0, 0, listener, getApplicationContext(), this.getClass());
        wvBrowseIssue = (WebView) findViewById(R.id.wv_issue_data);
        newContext = this;
        dialog = new ProgressDialog(this);
        // Reset on each launch so processHTML's form branch can run once for this instance.
        isTWSUrlDoc = false;

        if (!isTWSEurlOrPdf) {

            // Vote-web accounts get plain clients, so wvClient's handling (closing on the login
            // URLs, showing the dialog) does not apply to them.
            if (ACCInfo.getInstance().isVoteWeb) {
                wvBrowseIssue.setWebViewClient(new WebViewClient());
                wvBrowseIssue.setWebChromeClient(new WebChromeClient());
            } else {
                wvBrowseIssue.setWebViewClient(wvClient);
                wvBrowseIssue.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        return super.onJsConfirm(view, url, message, result);
                    }
                });
            }
            // With a cookie only JavaScript is enabled; without one, DOM storage, database, wide
            // viewport and overview mode are enabled too.
            if (!cookie.equals("")) {
                setCookieData();
                wvBrowseIssue.getSettings().setJavaScriptEnabled(true);
                wvBrowseIssue.loadUrl(browselessueUrl);

            } else {

                WebSettings ws = wvBrowseIssue.getSettings();
                ws.setJavaScriptEnabled(true);
                ws.setDomStorageEnabled(true);
                ws.setDatabaseEnabled(true);
                ws.setDefaultTextEncodingName("UTF-8");
                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);
                wvBrowseIssue.loadUrl(browselessueUrl);
            }
        } else {

            // In document-site mode a PDF URL goes straight to the download listener, with no page
            // rendered.
            if (browselessueUrl.contains(".pdf") || browselessueUrl.contains("PDF")) {

                setCookieData();
                wvBrowseIssue.setWebViewClient(wvClient);
                wvBrowseIssue.setWebChromeClient(new WebChromeClient() {

                });

                doDownLoad(false);
            } else {

                isTWSUrlPdf = true;
                com.drateto.securities.utility.Logger.debug("isTWSEurlOrPdf = " + isTWSEurlOrPdf);
                com.drateto.securities.utility.Logger.debug("isTWSUrlPdf = " + isTWSUrlPdf);
                wvBrowseIssue.setWebViewClient(wvClient);
                // The name HTMLOUT matches both the script injected in onPageFinished and the
                // handler's readfile rewrite.
                wvBrowseIssue.addJavascriptInterface(new LoadListener(), "HTMLOUT");

                ACCInfo ac = ACCInfo.getInstance();

                if (ac.getTPProdID().equals("SNP") || ac.getTPProdID().equals("BOT")) {

                }

                WebSettings ws = wvBrowseIssue.getSettings();
                ws.setJavaScriptEnabled(true);
                // Matches the Big5 decoding used when the HTML is fetched.
                ws.setDefaultTextEncodingName("BIG-5");

                doGetString();
            }
        }
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        newContext = this;
        super.onResume();

        // When the app returns from the background, this page closes instead of resuming.
        if (isBackFromBG) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) also removes the disk cache along with the memory cache.
        if (wvBrowseIssue != null) {

            wvBrowseIssue.clearCache(true);
            wvBrowseIssue.freeMemory();
        }
        super.onDestroy();
    }

    @Override
    public void onRSLogout(String key) {

        // Assumes onCreate has already created the dialog; it is dismissed before the base class
        // handles the logout.
        dialog.dismiss();
        super.onRSLogout(key);
    }

    @Override
    public void onRSFail(String key) {

        // The dialog is closed so a failed request does not leave the screen blocked.
        dialog.dismiss();
        super.onRSFail(key);
    }

}
