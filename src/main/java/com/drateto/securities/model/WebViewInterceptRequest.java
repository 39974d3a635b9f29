/*
 * A single hook with the same signature as WebViewClient's shouldInterceptRequest, letting an
 * implementer supply a WebResourceResponse for a web view request.
 */
package com.drateto.securities.model;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewInterceptRequest {

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
}
