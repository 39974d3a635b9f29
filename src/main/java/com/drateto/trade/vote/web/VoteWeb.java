/*
 * Shows the electronic-voting web page in a DratetoWebViewVote using a session already stored in
 * HttpUtility, with no version check or login request. onCreateView clears the WebView's cache,
 * form data, history and cookies, writes the stored session as a JSESSIONID cookie for the vote
 * site and then loads the vote URL, unless WebView state is being restored. The page reaches this
 * fragment through IWebViewVote for PDFs, browser links, signing, logout and return, and
 * shouldInterceptRequest never supplies a response.
 */
package com.drateto.trade.vote.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewVote;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.voteweb.DratetoWebViewVote;
import com.drateto.trade.R;
import com.drateto.trade.vote.BaseElecVote;

public class VoteWeb extends BaseElecVote implements IWebViewVote {

    private DratetoWebViewVote mWebView;
    private CaInfo ca_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Certificate data for loadSignP7 is created once per instance, keyed by product ID and
        // the mapped user's ID.
        if (ca_info == null) {
            ca_info = CaInfo.createInstance(activity, ACCInfo.getInstance().getTPProdID(),
                    UserGroup.getInstance().getMapUserInfo().getID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.rootView = inflater.inflate(R.layout.elec_vote_web, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        setupTitleBar(false, false);
        setTitleText(ACCInfo.getMessage("ELECVOTE_TITLE_TEXT"));
        setupMenu(false, null);
        titleBar = getTitleBar();
        titleBar.hide();

        mWebView = (DratetoWebViewVote) super.rootView.findViewById(R.id.wv_vote);
        mWebView.iWebViewVote = this;

        //清除WebView暫存
        mWebView.clearCache(true);
        //清除自動完成填入的表單資料
        mWebView.clearFormData();
        //清除瀏覽紀錄
        mWebView.clearHistory();
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Existing cookies are removed so the session cookie set below is the only one.
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
        String userAgent = mWebView.getSettings().getUserAgentString();
        userAgent = userAgent + "/ON_TDCC_APP_SEC";
        mWebView.getSettings().setUserAgentString(userAgent);
        cookieManager.setAcceptCookie(true);
        // A session that already holds "JSESSIONID=..." is used as-is; a bare value gets the
        // "JSESSIONID=" prefix.
        String cookie = "JSESSIONID=" + HttpUtility.getInstance().getSession();
        if (HttpUtility.getInstance().getSession().contains("JSESSIONID")) {
            cookie = HttpUtility.getInstance().getSession();
        }
        cookieManager.setCookie(HttpUtility.getInstance().getUrl_Tdcc_Web(false), cookie);
        cookieSyncManager.sync();

        // A restored WebView keeps its page, so only a fresh creation loads the vote URL.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            loadUrl();
        }
        return rootView;
    }

    @Override
    public void openBrowser(String url) {

        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 處理webview 取得 pdf檔案內容
     *
     * @return true表示由APP開啟，反之，則由webview開啟
     */
    @Override
    public boolean openPdf(String url) {
        // The checks run in order, and only the user manual opens without a session. Any other
        // URL, including other PDFs, returns false and stays in the WebView.
        if (url.contains("-F05")) {
            openPdfFile(url, "瀏覽議事資料", true, HttpUtility.getInstance().getSession());
        } else if (url.contains("UserManual")) {
            openPdfFile(url, "操作手冊", true, "");
        } else if (url.contains("-F09") | url.contains("-F10")) {
            openPdfFile(url, "候選人經歷", true, HttpUtility.getInstance().getSession());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void logout() {
        exitToLogin();

    }

    @Override
    public void backVoteMain() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }

    }

    /**
     * 在webview執行javascript
     */
    @Override
    public void loadJavaFunction(String scTemp) {
        final String finalScTemp = scTemp;
        // Posting queues the javascript: URL on the WebView's message queue, so this can be called
        // from a thread other than the UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(finalScTemp);
            }
        });
    }

    /**
     * 組出呼叫網頁js function並帶入簽章資料的字串
     */
    private String getLoadJavaStr(String nowVer, String value) {
        // For nowVer "cb" and value "'x'" this gives "javascript:cb('0','','x')"; value is
        // inserted without quoting.
        String sc = "javascript:" + nowVer;
        sc += "('0','',";
        sc += value + ")";
        return sc;
    }

    @Override
    public void loadSignP7(String signData, String nowVer) {
        String value = mWebView.getDataStrP7(activity, ca_info, signData);
        loadJavaFunction(getLoadJavaStr(nowVer, value));
    }

    /**
     * Loads the user-facing (true) vote URL, while the cookie was set for the false form.
     */
    private void loadUrl() {
        String url = HttpUtility.getInstance().getUrl_Tdcc_Web(true);//取得開啟之網址
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下鍵的處理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed, so the page's backVoteMain or logout is the way out.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the WebView state is saved, and onCreateView restores it instead of reloading.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 儲存當前WEBVIEW的狀態
        mWebView.saveState(outState);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // null is always returned, so no substitute response is supplied for any request.
        return null;
    }

}
