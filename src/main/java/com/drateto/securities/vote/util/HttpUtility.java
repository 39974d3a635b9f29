package com.drateto.securities.vote.util;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.TPLib;

/**
 * Addresses, time-outs and the session of the e-vote (TDCC) service, one shared instance. The
 * addresses come from the trade library's parameters (TDCC_URL, TDCC_WEB_URL, TDCC_RWD_URL).
 */
public class HttpUtility {

    private static HttpUtility instance;

    public static synchronized HttpUtility getInstance() {
        if (instance == null) {
            instance = new HttpUtility();
        }
        return instance;
    }

    private String session = "";
    private String url = "https://www.stockvote.com.tw/";
    private String webUrl = "https://www.stockvote.com.tw/";
    private String rwdUrl = "https://www.stockvote.com.tw/";

    /** seconds (ConnectionManager takes them as seconds) */
    public int getConnectTimeout() {
        return 15;
    }

    public int getReadTimeout() {
        return 30;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session == null ? "" : session;
    }

    /** the service address */
    public String getUrl() {
        return url;
    }

    /** the e-vote web site (rwd: the responsive site) */
    public String getUrl_Tdcc_Web(boolean rwd) {
        return rwd ? rwdUrl : webUrl;
    }

    public void setupUrl(Context context, TPLib tpLib) {
        if (tpLib == null) {
            return;
        }
        String u = tpLib.getParamInfoValue("TDCC_URL", "");
        String w = tpLib.getParamInfoValue("TDCC_WEB_URL", "");
        String r = tpLib.getParamInfoValue("TDCC_RWD_URL", "");
        if (!TextUtils.isEmpty(u)) url = u;
        if (!TextUtils.isEmpty(w)) webUrl = w;
        if (!TextUtils.isEmpty(r)) rwdUrl = r;
    }
}
