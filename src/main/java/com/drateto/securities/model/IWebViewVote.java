/*
 * Declares six vote web-view callbacks on top of the inherited interception hook. Only openPdf
 * returns a result, a boolean.
 */
package com.drateto.securities.model;

public interface IWebViewVote extends WebViewInterceptRequest {


    void backVoteMain();


    void loadJavaFunction(String js);

    void loadSignP7(String userID, String userP7Sign);

    void logout();

    void openBrowser(String url);

    boolean openPdf(String url);
}
