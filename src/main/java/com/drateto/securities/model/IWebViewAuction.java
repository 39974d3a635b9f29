/*
 * Declares five string-taking callbacks for an auction web view, on top of the inherited
 * request-interception hook.
 */
package com.drateto.securities.model;

public interface IWebViewAuction extends WebViewInterceptRequest {

    void doDownload(String data);

    void loadJavaFunction(String data);

    void loadResetKey(String data);

    void loadSelectSigner(String account);

    void loadSignP7(String flag, String source);

}
