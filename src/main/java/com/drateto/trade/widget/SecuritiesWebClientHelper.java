/*
 * Checks certificate pinning for WebView resource requests. When a check fails, the requesting
 * thread is blocked while a dialog on the main thread asks the user whether to go on.
 * shouldInterceptRequest posts the failed URL to the main-looper handler and waits on waitLock.
 * The dialog buttons set allowSkipCertificateCheck and wake it. Hosts the user accepts go into
 * allowDomain, and later requests to them skip the check. Once a "/broker.asp" URL has been seen,
 * later checks go through Certs.brokerRequest, and brokerUrl supplies the block message for hosts
 * that Certs.checkDomain rejects.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.drateto.network.Logger;
import com.drateto.security.Certs;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Properties;

public class SecuritiesWebClientHelper {

    private Context context;
    private WebView webView;
    /**
     * Shared between the WebView request thread and the main-thread handler; isBrokerPage stays
     * true once a broker page has been requested.
     */
    private boolean isBrokerPage, needCheck, allowSkipCertificateCheck;
    private ArrayList<String> allowDomain;
    /**
     * Used both as the monitor for the blocking wait and to guard allowSkipCertificateCheck.
     */
    private Object waitLock;
    private String brokerUrl;

    public SecuritiesWebClientHelper(Context context) {
        this.context = context;
        isBrokerPage = false;
        needCheck = false;
        allowSkipCertificateCheck = false;
        allowDomain = new ArrayList<>();
        waitLock = new Object();
    }


    /**
     * Returns this so it can be chained after the constructor.
     */
    public SecuritiesWebClientHelper setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    /**
     * 攔截 WebView 的資源請求並檢查憑證
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String clearURL = Certs.getClearURL(url);

        // The broker page request itself loads without a check; it only switches later requests to
        // broker mode and records its URL.
        if (url.contains("/broker.asp")) {
            isBrokerPage = true;
            needCheck = true;
            brokerUrl = url;
            return null;
        }

        // 略過 js、css 及圖示檔
        String path = request.getUrl().getPath();
        // A check happens only when pinning is on, Certs reports that the URL needs one, and the
        // path is not a .js, .css, .ico or .png file; a null path is always checked.
        if (CommonInfo.isCertificatePinning && (path == null || (!path.endsWith(".js") && !path.endsWith(".css")
                && !path.endsWith(".ico") && !path.endsWith(".png"))) && Certs.needCheckCert(clearURL)) {

            Logger.L("SecuritiesWebClientHelper::shouldInterceptRequest() == " + url);
            String domain = Certs.getHostNameOnly(request.getUrl());
            if (isAllowedDomain(domain)) { // 使用者同意跳過憑證檢查
                return null;
            } else if (isBrokerPage) { // 券商頁面以 brokerRequest 檢查憑證
                needCheck = false;
                if (Certs.needCheckCert(clearURL)) {
                    if (Certs.brokerRequest(view, request)) {
                        return null;
                    } else {
                        return showCertificatePinningFailDialog(url);
                    }
                } else {
                    return null;
                }

            } else {

                // The listener callbacks are empty. Only the returned response matters: a non-null
                // one means the load was blocked, and the user's choice then replaces it.
                WebResourceResponse interceptRequest = Certs.shouldInterceptRequest(view, request, new Certs.OnResultListener() {
                    @Override
                    public void onLoaded() {

                    }

                    @Override
                    public void onPreventedLoading() {

                    }
                });

                if (interceptRequest != null) {
                    return showCertificatePinningFailDialog(url);
                } else {
                    return interceptRequest;
                }
            }

        } else {
            return null;
        }
    }

    /**
     * Locks the same list that showCertificatePinningFailDialog adds to.
     */
    private boolean isAllowedDomain(String domain) {
        synchronized (allowDomain) {
            return !allowDomain.isEmpty() && allowDomain.contains(domain);
        }
    }

    /**
     * Blocks until a dialog button or the simple alert calls notifyAll, so it must not run on the
     * main thread, where the handler would never get to show the dialog. Accepting adds the host
     * and returns null, so the resource loads. Declining returns an empty WebResourceResponse,
     * which blocks it.
     */
    private WebResourceResponse showCertificatePinningFailDialog(@NonNull final String url) {
        synchronized (waitLock) {
            handler.sendMessage(handler.obtainMessage(1, url));
            try {
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (allowSkipCertificateCheck) {
            // Cleared at once so that the next failure on another host asks again.
            allowSkipCertificateCheck = false;
            String s = Certs.getHostNameOnly(Uri.parse(url));
            synchronized (allowDomain) {
                allowDomain.add(s);
            }
            return null;
        } else {
            return new WebResourceResponse(null, null, null);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                String url = (String) msg.obj;

                String[] alertMessage = null;
                // Block text comes from the failing URL when Certs.checkDomain accepts it,
                // otherwise from the recorded broker page URL.
                if (Certs.checkDomain(url)) {
                    alertMessage = Certs.getBlockMessage(url);
                } else {
                    alertMessage = Certs.getBlockMessage(brokerUrl);
                }

                // Element 0 equal to "Y" offers a yes/no choice with text from element 1; any
                // other value only informs, and the request is declined.
                if (alertMessage[0].equals("Y")) {
                    Properties properties = CommonUtility.getMessageProperties(context);
                    DialogUtility.showTwoButtonAlertDialog(context, //
                            alertMessage[1], properties.getProperty("YES"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized (waitLock) {
                                        allowSkipCertificateCheck = true;
                                        waitLock.notifyAll();
                                    }

                                }
                            }, properties.getProperty("NO"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized (waitLock) {
                                        allowSkipCertificateCheck = false;
                                        waitLock.notifyAll();
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    DialogUtility.showSimpleAlertDialog(context, alertMessage[1]).show();
                    // The waiting thread is released as soon as the alert is shown, without
                    // waiting for the user to close it.
                    synchronized (waitLock) {
                        allowSkipCertificateCheck = false;
                        waitLock.notifyAll();
                    }
                }

            }
        }
    };
}
