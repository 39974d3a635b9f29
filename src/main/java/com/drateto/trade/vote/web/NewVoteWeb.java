/*
 * Hosts the electronic-voting web page in a DratetoWebViewVote and runs the native login that
 * comes before it. A fresh onCreateView clears the WebView's cache, cookies and history, then
 * calls checkChargeDialog, checkVersion (a TDCC000 request), checkRunTime and doRequest (a TDCC001
 * request carrying signed data), and onRSFinish moves the flow on from each response. The session
 * returned by TDCC001 is stored in HttpUtility, written as a JSESSIONID cookie for the vote site,
 * and then the vote URL is loaded. The page calls back through IWebViewVote for PDFs, browser
 * links, signing, logout and return, and a session-expiry notice can start a re-login that goes
 * through the same response path.
 */
package com.drateto.trade.vote.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.model.IWebViewVote;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.vote.requestdata.TDCC000;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.responsedata.TDCC000Data;
import com.drateto.securities.vote.responsedata.TDCC001Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.vote.util.MakeReauestData;
import com.drateto.securities.vote.util.VoteItemUtility;
import com.drateto.securities.vote.widget.DratetoDialog;
import com.drateto.securities.voteweb.DratetoWebViewVote;
import com.drateto.security.Certs;
import com.drateto.trade.R;
import com.drateto.trade.WebKeyboardInput;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.vote.BaseElecVote;
import com.drateto.trade.widget.SecuritiesWebClientHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.widget.utility.DialogUtility;

public class NewVoteWeb extends BaseElecVote implements IWebViewVote {

    private DratetoWebViewVote mWebView;
    private CaInfo ca_info;
    private WebKeyboardInput webKeyboardInput;
    /**
     * Set when the user accepts the re-login dialog in onRSLogout; onRSFinish reads it on the next
     * successful TDCC001 response to take the reload-only branch, then clears it.
     */
    private boolean isReLogin = false;
    /**
     * Used by shouldInterceptRequest only while certificate pinning is on; created in onCreate and
     * released in onDestroy.
     */
    private SecuritiesWebClientHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ca_info is created once per instance and cleared in onDestroy; it holds the certificate
        // data that loadSignP7 signs with.
        if (ca_info == null) {
            ca_info = CaInfo.createInstance(activity, ACCInfo.getInstance().getTPProdID(),
                    UserGroup.getInstance().getUser(0).getID());
        }
        activity = getActivity();
        HttpUtility.getInstance().setupUrl(activity, TPLibAdapter.getInstance(activity));
        tpParameters = TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        makeRequestData = MakeReauestData.getInstance();
        accInfo = ACCInfo.getInstance();

        userInfo = userGroup.getMapUserInfo();
        voteItemUtility = VoteItemUtility.getInstance();
        //目前 mobile 版本號
        version = activity.getResources().getString(R.string.elec_vote_ver);
        // The bottom menu is disabled only when the host activity implements IFunction; otherwise
        // iFunction stays null.
        try {
            iFunction = (IFunction) activity;
            iFunction.setBottomMenuEnable(false);
        } catch (ClassCastException cce) {
            iFunction = null;
        }
        // Restores the isVoteWeb and isVoteDebug flags that onSaveInstanceState wrote under
        // "ACCINFO"; isVoteWeb later picks the version string that checkVersion sends.
        if (savedInstanceState != null) {
            Bundle bAccInfo = savedInstanceState.getBundle("ACCINFO");
            accInfo.restoreData(bAccInfo);
        } else {
            accInfo = ACCInfo.getInstance();
        }
        helper = new SecuritiesWebClientHelper(this.getContext());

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
        // Links the WebView back to this fragment so calls from the page reach the IWebViewVote
        // methods here.
        mWebView.iWebViewVote = this;

        /* 設定webview憑證鎖定*/
        mWebView.setCertificatePinning(CommonInfo.isCertificatePinning);

        /* 清除WebView暫存*/
        mWebView.clearCache(true);
        /* 清除自動完成填入的表單資料*/
        mWebView.clearFormData();
        /* 清除瀏覽紀錄*/
        mWebView.clearHistory();
        // All cookies are removed before the session cookie is set further down, so the page
        // starts with only that cookie.
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();

        String userAgent = mWebView.getSettings().getUserAgentString();
        // The suffix is appended to the WebView's default user agent, and downloadDialog sends
        // this same string as User-Agent.
        userAgent = userAgent + "/ON_TDCC_APP_SEC";
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimeType, long contentLength) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Storage permission is checked only on API 23 through 32; if it is missing, it is
                // requested with request code 1 and this download is dropped, so the user has to
                // start it again after granting. Other API levels go straight to the confirmation
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadDialog(url, userAgent, contentDisposition, mimeType);
                    } else {
                        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    downloadDialog(url, userAgent, contentDisposition, mimeType);
                }
            }
        });

        cookieManager.setAcceptCookie(true);
        // A stored session that already holds the name, such as "JSESSIONID=abc", is used
        // unchanged; a bare value "abc" becomes "JSESSIONID=abc". The cookie is set for the false
        // form of the vote URL.
        String cookie = "JSESSIONID=" + HttpUtility.getInstance().getSession();
        if (HttpUtility.getInstance().getSession().contains("JSESSIONID")) {
            cookie = HttpUtility.getInstance().getSession();
        }
        cookieManager.setCookie(HttpUtility.getInstance().getUrl_Tdcc_Web(false), cookie);
        cookieSyncManager.sync();

        // A restored WebView keeps its page, so the charge check and the whole login chain run
        // only on a fresh creation.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            checkChargeDialog();
        }
        // Registered here and unregistered in onDestroyView, so each view creation is paired with
        // one teardown.
        webKeyboardInput = new WebKeyboardInput(getActivity());
        webKeyboardInput.register();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of the layout before it is cleared and destroyed, and the field
        // is nulled so later callbacks find no WebView.
        if (mWebView != null) {
            if (rootView != null) {
                ((ViewGroup) rootView).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        helper = null;
        ca_info = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses both this fragment's progress dialog and the WebView's own one so neither
        // outlives the view.
        stopProgressDialog();
        if (mWebView != null) {
            mWebView.dismissProgressDialog();
        }
        webKeyboardInput.unRegister();
    }

    @Override
    protected void onBack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void openBrowser(String url) {

        try {
            // Opens the URL in whichever app handles ACTION_VIEW; any failure, such as no matching
            // app, is only printed.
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
        // The checks run in order, so a URL containing both "-F05" and ".pdf" opens as meeting
        // material with the session, and only the user manual is opened without a session. A
        // generic ".pdf" URL is opened only if guessPdfFileName yields a name; otherwise false
        // hands it back to the WebView.
        if (url.contains("-F05")) {
            openPdfFile(url, "瀏覽議事資料", true, HttpUtility.getInstance().getSession());
        } else if (url.contains("UserManual")) {
            openPdfFile(url, "操作手冊", true, "");
        } else if (url.contains("-F09") | url.contains("-F10")) {
            openPdfFile(url, "候選人經歷", true, HttpUtility.getInstance().getSession());
        } else if (url.contains(".pdf")) {
            String fileName = guessPdfFileName(url);
            if (!TextUtils.isEmpty(fileName)) {
                openPdfFile(url, fileName, true, HttpUtility.getInstance().getSession());
                return true;
            }
            return false;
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


    @Override
    public void loadJavaFunction(String scTemp) {
        // Posting queues the javascript: URL on the WebView's message queue, so this can be called
        // from a thread other than the UI thread.
        final String finalScTemp = scTemp;
        Logger.debug("loadJavaFunction == " + scTemp);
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
        // Builds a javascript: URL that calls the page function named by nowVer with '0', an empty
        // string and value; for example nowVer "cb" and value "'x'" give
        // "javascript:cb('0','','x')". value is inserted as-is, without quoting.
        String sc = "javascript:" + nowVer;
        sc += "('0','',";
        sc += value + ")";
        return sc;
    }

    @Override
    public void loadSignP7(String signData, String nowVer) {
        // Signs signData with this user's certificate data through the WebView, then passes the
        // result to the page function named by nowVer.
        String value = mWebView.getDataStrP7(activity, ca_info, signData);
        loadJavaFunction(getLoadJavaStr(nowVer, value));
    }

    /**
     * 載入web
     */

    private void loadUrl() {
        // The true argument selects the user-facing vote URL, while cookies are set for the false
        // form.
        String url = HttpUtility.getInstance().getUrl_Tdcc_Web(true);//取得開啟之網址
        Logger.debug("VoteWeb url == " + url);
        mWebView.loadUrl(url);
    }

    /**
     * 同步Cookie
     */
    private void syncCookie() {

        // Same cookie rule as in onCreateView, but without clearing existing cookies, so the new
        // session overwrites the JSESSIONID for that URL.
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = "JSESSIONID=" + HttpUtility.getInstance().getSession();
        if (HttpUtility.getInstance().getSession().contains("JSESSIONID")) {
            cookie = HttpUtility.getInstance().getSession();
        }
        cookieManager.setCookie(HttpUtility.getInstance().getUrl_Tdcc_Web(false), cookie);
        cookieSyncManager.sync();
    }

    /*
     * 處理收到的電文回應
     */
    @Override
    public void onRSFinish(BaseRSTel tel) {
        stopProgressDialog();
        // TDCC001 is the login response and TDCC000 the version check; for any other telegram only
        // a code other than "0000" is handled, by showing the error and going back.
        if (tel.getTelName().equals("TDCC001")) {
            //response狀態碼
            if (tel.returnCode.equals("0000")) {
                // Keeps the returned session ID in makeRequestData for the requests it builds
                // later.
                makeRequestData.setSessionID(tel.sessionID);
                // A re-login stores the new session, syncs it to the cookie and reloads the page.
                if (isReLogin) {
                    isReLogin = false;
                    HttpUtility.getInstance().setSession(getWebSession(tel));
                    syncCookie();
                    //登入TWTDCC官網電子投票-使用者網址
                    loadUrl();
                    //清除瀏覽紀錄
                    mWebView.clearHistory();
                } else {
                    TDCC001Data data = new TDCC001Data(tel.jsonObj.toString());
                    // A "Y" flag sets idDuplicate, and the contact data status is kept; both go
                    // into inherited fields.
                    if (data.getID_DUPLICATE().equals("Y")) {
                        idDuplicate = true;
                    }

                    //取得tel的sessionID
                    String session = getWebSession(tel);
                    HttpUtility.getInstance().setSession(session);
                    contactDataStatus = data.getCONTACT_DATA_STATUS();
                    //同步Cookie
                    syncCookie();
                    //登入TWTDCC官網電子投票-使用者網址
                    loadUrl();
                }

            } else {
                showMessage(tel.returnMsg + "(" + tel.returnCode + ")");
                onBack();
            }
        } else if (tel.getTelName().equals("TDCC000")) {
            if (tel.returnCode.equals("0000")) {
                TDCC000Data data = new TDCC000Data(tel.jsonObj.toString());
                // Only "F" stops the flow with an update notice; "T" and any other value go on to
                // the time check.
                if (data.getUPDATE_FLAG().equals("F"))//須強制更新版本
                {
                    showMessage(ACCInfo.getMessage("ELECVOTE_VERSION_UPDATE_TEXT"));
                    onBack();
                } else if (data.getUPDATE_FLAG().equals("T")) {
                    checkRunTime();
                } else {
                    checkRunTime();
                }
            } else {
                showMessage(tel.returnMsg + "(" + tel.returnCode + ")");
                onBack();
            }
        } else if (!tel.returnCode.equals("0000")) {
            showMessage(tel.returnMsg + "(" + tel.returnCode + ")");
            onBack();
        }
    }

    @Override
    public void onRSFail(String str) {
        // Any transport failure shows its message and leaves the screen.
        stopProgressDialog();
        showMessage(str);

        onBack();
    }

    /**
     * 版本查詢
     */
    private void checkVersion() {

        // 電子投票，debug的選項
        voteDebug = activity.getResources().getString(R.string.elec_vote_debug).equals("Y");
        // Debug mode is on if either the string resource is "Y" or accInfo.isVoteDebug is set.
        if (accInfo.isVoteDebug) {
            voteDebug = true;
        }

        // 跳提示訊息，如果手機本機端找不到 CA 檔案的話。
        if (!DB_Utility.checkCertSerialExit(activity, ACCInfo.getInstance().getTPProdID(),
                userInfo.getID())) {
            showMessage(ACCInfo.getMessage("CA_NOT_EXIT2"));
            onBack();
        } else {
            TDCC000 tdcc000 = new TDCC000();
            String nowVer = activity.getResources().getString(R.string.elec_vote_ver);
            // The responsive-web version string is reported when accInfo.isVoteWeb is set,
            // otherwise the app version.
            tdcc000.setNOW_VERSION(accInfo.isVoteWeb ? activity.getResources().getString(R.string.elec_vote_rwd_ver) : nowVer);
            tdcc000.setOS_TYPE(activity.getResources().getString(R.string.elec_vote_os_type));
            String pack = packRequestData("TDCC000", makeRequestData.getTDCC000RequestData(tdcc000));
            showProgressDialog("版本檢查中...");

            // 送出 request
            sendRequest("000", pack);
        }
    }

    /**
     * 執行request
     */
    private void doRequest() {
        String p7Data;
        // getSignData gives an empty string when no signature could be produced; in that case the
        // flow ends on the login screen instead of sending TDCC001.
        p7Data = getSignData();
        if (!p7Data.equals("")) {
            String requestData;
            TDCC001 request = new TDCC001();
            request.setCA_TYPE("N");
            request.setSIGNATURE(p7Data);
            request.setID_NO(userInfo.getID());

            //目前 mobile 版本號
            String nowVer = activity.getResources().getString(R.string.elec_vote_rwd_ver);
            // The request version is set on makeRequestData before the TDCC001 body is built and
            // wrapped.
            makeRequestData.setRequestVersion(nowVer);
            String requestDataC = makeRequestData.getTDCC001RequestData(request);
            requestData = makeRequestData.getAllRequestData("TDCC001", requestDataC);

            showProgressDialog("登入系統中...");
            // The code passed to sendRequest becomes "001", in line with the "000" used for
            // TDCC000.
            sendRequest("TDCC001".replace("TDCC", ""), requestData);
        } else {
            showMessage(ACCInfo.getMessage("ELECVOTE_CA_NO_DATA_TEXT"));
            exitToLogin();
        }
    }

    /**
     * 從cookie header中取得含sessionID的cookie
     */
    private String getWebSession(BaseRSTel tel) {
        // Falls back to the bare sessionID; if a cookie header line contains it, the part before
        // the first ';' is used, so "JSESSIONID=abc; Path=/" gives "JSESSIONID=abc". When several
        // lines match, the last one wins.
        String session = tel.sessionID;

        if (tel.cookiesHeader != null) {
            for (int i = 0; i < tel.cookiesHeader.size(); i++) {
                String s = tel.cookiesHeader.get(i);
                if (s.contains(tel.sessionID)) {
                    session = s.split(";")[0];
                }
            }
        }
        return session;
    }

    @Override
    public void onRSLogout(String str) {
        // Only a message containing "8000" opens the dialog; other logout notices are ignored
        // here. Confirming sets isReLogin before doLoginRequest so the next TDCC001 response only
        // refreshes the session and reloads, and cancelling returns to login.
        if (str.contains("8000")) {
            reLoginDialog = DialogUtility.showTwoButtonAlertDialog(activity, ACCInfo.getMessage("ELECVOTE_LOGIN_TIME_LIMIT_TEXT"), "確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reLoginDialog.dismiss();
                    isReLogin = true;
                    doLoginRequest();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reLoginDialog.dismiss();
                    exitToLogin();
                }
            });
            reLoginDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下鍵的處理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed, so the screen is left only through the page's backVoteMain
            // or logout, or through the error paths that call onBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 檢查費用
     */
    private void checkChargeDialog() {
        // Charge values 0 and 5 skip the warning; any other value shows it unless the device is on
        // Wi-Fi. Confirming, or skipping the warning, continues with checkVersion, and cancelling
        // goes back.
        int limit = TeleCharge.getCharge();
        boolean isShow = false;
        switch (limit) {
            case 0:
                isShow = false;
                break;
            case 5:
                isShow = false;
                break;
            default:
                isShow = true;
                break;
        }

        if (isShow && !isWifi()) {
            DialogInterface.OnClickListener lDailogOK = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    checkVersion();
                }
            };

            DialogInterface.OnClickListener lDailogCancel = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    onBack();
                }
            };
            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert, messageProperties.getProperty("MSG_NOTIFICATION"), "電子投票功能會產生額外的資費費用,您是否確定要繼續使用?", messageProperties.getProperty("OK"), lDailogOK, messageProperties.getProperty("CANCEL"), lDailogCancel, true).show();
        } else {
            checkVersion();
        }
    }

    /**
     * 檢查執行時間，早上07:00前無法登入
     */
    private void checkRunTime() {
        String str = NetworkManager.getInstance().getServerDateTime();
        // Characters 8 to 11 of the server time are parsed as an integer and compared with 700,
        // which matches 07:00 when they hold hour and minute: "0659" gives 659 and is refused,
        // "0700" gives 700 and goes on to doRequest. A string shorter than 12 characters, or one
        // with non-digits there, throws.
        int time = Integer.parseInt(str.substring(8, 12));
        if (time < 700) {
            // Each '@' in the message becomes a line break.
            showMessage(1, ACCInfo.getMessage("ELECVOTE_TIME_LIMIT_TEXT").replace('@', '\n'), Gravity.CENTER);
            onBack();
        } else {
            doRequest();
        }
    }

    /**
     * 是否目前為Wifi
     */
    private boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi, so the charge warning can still appear.
        return activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the e-vote flags that onCreate restores
        Bundle bAccInfo = new Bundle();
        bAccInfo.putBoolean("isVoteWeb", accInfo.isVoteWeb);
        bAccInfo.putBoolean("isVoteDebug", accInfo.isVoteDebug);
        outState.putBundle("ACCINFO", bAccInfo);
        // 儲存當前WEBVIEW的狀態
        mWebView.saveState(outState);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // When pinning is off, null supplies no substitute response, so the helper is bypassed for
        // every request.
        if (CommonInfo.isCertificatePinning) {
            Certs.getHostNameOnly(webResourceRequest.getUrl());
            return helper.shouldInterceptRequest(webView, webResourceRequest);
        } else {
            return null;
        }
    }

    private void downloadDialog(String url, String userAgent, String contentDisposition, String mimeType) {
        // The name is worked out from the URL, Content-Disposition and MIME type, and the file is
        // saved under that name in the public Downloads directory.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DratetoDialog.Builder builder = new DratetoDialog.Builder(getContext());
        builder.setTitle("檔案下載");
        builder.setMessage("是否確定要下載並儲存『" + fileName + "』");
        builder.setPositiveButton("下載", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The WebView's cookies for the URL and its user agent are copied onto the request
                // so DownloadManager sends the same session as the page.
                String cookieString = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("Cookie", cookieString);
                request.addRequestHeader("User-Agent", userAgent);
                request.allowScanningByMediaScanner();
                // 下載中及下載完成後皆顯示通知
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                DownloadManager downloadManager = ContextCompat.getSystemService(getContext(), DownloadManager.class);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                downloadManager.enqueue(request);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Takes the text between the last '/' (char code 47) and the last ".pdf", then appends ".pdf",
     * so ".../files/notice.pdf" gives "notice.pdf"; an empty or null url gives "". openPdf treats
     * an empty result as no name.
     */
    public static String guessPdfFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = url.substring(url.lastIndexOf(47) + 1, url.lastIndexOf(".pdf"));
        return result + ".pdf";
    }
}
