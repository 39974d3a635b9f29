/*
 * Routes WebView resource requests through certificate checks in Certs when
 * CommonInfo.isCertificatePinning is on, and blocks a failed request with an empty response. Four
 * flags kept across requests decide which requests are checked. After a broker page or a first
 * POST, one broker check is made and later requests pass. After the first webapp.example request,
 * one general check is made and later ones pass. Until either happens, every request is checked. A
 * failure posts message 1 to the handler, which shows the block text from Certs as a dialog and,
 * when offered, lets the user load the URL once.
 */
package com.drateto.function.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.drateto.security.Certs;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.Properties;

/**
 * 自訂的 WebViewClient。
 * 可以確保進行憑證鎖定。
 * 可以進行防止中間人攻擊。
 *
 * See also: {@link WebViewClient#shouldInterceptRequest(WebView, WebResourceRequest)}
 */
public class SecureWebViewClient extends WebViewClient {

    private Context context;

    private WebView webView;

    /**
     * Set by a broker.asp URL or by a checked POST. Together with needCheck, it selects the broker
     * check path.
     */
    private boolean broker;

    /**
     * Set by the first webapp.example request and never cleared. After that, the general check
     * runs only once more, as guarded by checkFirst.
     */
    private boolean firstCheckOver;

    /**
     * True right after a broker.asp URL, so the next checked request goes through
     * Certs.brokerRequest. It is cleared as soon as that check runs.
     */
    private boolean needCheck;

    /**
     * Set together with firstCheckOver and cleared by the single Certs.shouldInterceptRequest
     * check that follows.
     */
    private boolean checkFirst;

    /**
     * 建構子。
     *
     * @param webView WebView
     */
    public SecureWebViewClient(WebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    } // SecureWebViewClient

    /**
     * 啟用憑證鎖定時，依請求類型檢查憑證，檢查失敗則阻擋載入並顯示提示。
     *
     * @param view WebView
     * @param request WebResourceRequest
     * @return WebResourceResponse
     */
    @SuppressLint("NewApi")
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        // WebView calls this on a background thread, which is why failures are handed to the
        // handler instead of showing dialogs here.
        String url = request.getUrl().toString();

        // The broker page itself and analytics requests load without any check, even with pinning
        // on.
        if(url.contains("/broker.asp")) {
            broker = true;
            needCheck = true;
            return super.shouldInterceptRequest(view, request);
        } // if
        else if(url.contains("www.google-analytics.com")) {
            return super.shouldInterceptRequest(view, request);
        } // else if
        else if(url.contains("webapp.example") && !firstCheckOver) {
            firstCheckOver = true;
            checkFirst = true;
        }

        if(CommonInfo.isCertificatePinning) {
            // Any URL whose path ends in ".js", ".css" or ".ico" loads without checks.
            String path = request.getUrl().getPath();
            if (path == null || (!path.endsWith(".js") && !path.endsWith(".css")
                    && !path.endsWith(".ico"))) {
                if (broker && !needCheck) {
                    return super.shouldInterceptRequest(view, request);
                }

                // A POST seen before any broker page also takes this path and sets broker. From
                // then on, the early return above lets every later request through.
                if((broker && needCheck)
                        || (!broker && !needCheck && request.getMethod().equals("POST"))) {
                    broker = true;
                    needCheck = false;
                    if (Certs.brokerRequest(view, request)) {
                        return super.shouldInterceptRequest(view, request);
                    } // if

                    Certs.setLastError(url, null);
                    handler.sendEmptyMessage(1);
                    // A response with null MIME type, encoding and data stops the resource from
                    // loading.
                    return new WebResourceResponse(null, null, null);
                } // if

                if (firstCheckOver) {
                    if (checkFirst) {
                        checkFirst = false;
                        return Certs.shouldInterceptRequest(view, request, new Certs.OnResultListener() {

                            @Override
                            public void onLoaded() {
                            }

                            @Override
                            public void onPreventedLoading() {
                                Certs.setLastError(request.getUrl().toString(), null);
                                handler.sendEmptyMessage(1);
                            }

                        });
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {
                    return Certs.shouldInterceptRequest(view, request, new Certs.OnResultListener() {

                        @Override
                        public void onLoaded() {
                        } // onLoaded

                        @Override
                        public void onPreventedLoading() {
                            Certs.setLastError(request.getUrl().toString(), null);
                            handler.sendEmptyMessage(1);
                        } // onPreventedLoading

                    });
                } // else
            } // if

            return super.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    } // shouldInterceptRequest

    /**
     * Created without a Looper argument, so it runs on the thread that constructs this client.
     * Message 1 is the only one handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // getBlockMessage returns a flag and a text. Flag "Y" offers a Yes/No choice to
                // load the page once; anything else shows a plain alert. A {@Server} placeholder
                // in the text becomes the host of the last blocked URL.
                String[] buffer = Certs.getBlockMessage();
                String message = buffer[1];
                Uri uri = Uri.parse(Certs.getLastUrl());
                if (message.contains("{@Server}")) {
                    message = message.replace("{@Server}", uri.getHost());
                } // if
                if (buffer[0].equals("Y")) {
                    final Properties properties = CommonUtility.getMessageProperties(context);
                    DialogUtility.showTwoButtonAlertDialog(context, message,
                            properties.getProperty("YES"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int s) {
                                    // 只限本次
                                    String lastUrl = Certs.getLastUrl();
                                    Certs.addTempAllowUrl(lastUrl);
                                    webView.loadUrl(lastUrl);
                                } // onClick
                            },
                            properties.getProperty("NO"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int s) {
                                    dlg.dismiss();
                                } // onClick
                            }).show();
                } // if
                else {
                    DialogUtility.showSimpleAlertDialog(context, message).show();
                } // else
            } // if
        } // handleMessage
    };
}
