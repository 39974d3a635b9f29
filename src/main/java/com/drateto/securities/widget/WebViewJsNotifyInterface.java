package com.drateto.securities.widget;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.SignCAException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Answers the requests of a web page (JsNotifyInterface) for its web view: the user's ID and
 * password hash, signatures with the user's certificate, certificate data, cookies, the page's
 * own files, server time, filters. The page's host (the subclass) sends commands, shows dialogs
 * and moves between pages. Answers are JSON {"cmd","code","desc",...} passed to the page's callback.
 */
public abstract class WebViewJsNotifyInterface implements JsNotifyInterface {

    protected final Context context;
    /** the web view of the page (also as hostView) */
    protected final WebView webView;
    protected final WebView hostView;
    private String filterData = "";
    private LinkedHashMap<String, String> filterResult = new LinkedHashMap<>();
    private boolean resetFilter = false;
    private String[] filterResetData = new String[0];
    private boolean initialized = false;

    public WebViewJsNotifyInterface(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.hostView = webView;
    }

    /* ---------------- what the host provides ---------------- */

    public abstract void forwardPage(String page, String cause);

    public abstract long getServerTime();

    public abstract void notifyExitMessage(String message);

    public abstract void sendCommand(String parameter, String arg, String callbackName);

    public abstract void showDialog(String msg, boolean isTextMessage);

    public abstract void showFilterButton(boolean visible);

    public abstract String getExtra();

    public abstract String getPidDesc();

    public abstract String getVer();

    public abstract String getApVer();

    public abstract String getHid();

    /** the user's password as the page gets it (getid's "pwd"), none when null */
    public abstract String getUserPwd(UserInfo userInfo);

    /* ---------------- answering the page ---------------- */

    protected void reply(String callback, JSONObject json) {
        if (TextUtils.isEmpty(callback) || webView == null) {
            return;
        }
        final String script = "javascript:" + callback + "('" + json.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    protected JSONObject answer(String cmd, String code, String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            json.put("code", code);
            json.put("desc", desc);
        } catch (JSONException e) {
            // keys are fixed strings
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            // not reached for plain values
        }
    }

    /** calls the page's appNotify(message, arg) */
    public void callAppNotify(String message, String arg) {
        final String script = "javascript:if(window.appNotify){appNotify('" + (message == null ? "" : message)
                + "','" + (arg == null ? "" : arg) + "');}";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    @Override
    public boolean onJavascriptInterfaceCall(String param) {
        return false;
    }

    @Override
    public void onJsError(String code, String message, boolean showDialog) {
        Logger.debug("web page error " + code + ": " + message);
        if (showDialog) {
            showDialog(message, true);
        }
    }

    @Override
    public void dratetoLibGetId(String param, String code, String desc, String userId, String callback) {
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        JSONObject json = answer("getid", code, desc);
        put(json, "id", TextUtils.isEmpty(userId) ? user.getID() : userId);
        try {
            json.putOpt("pwd", getUserPwd(user));
        } catch (JSONException e) {
            // not reached for plain values
        }
        reply(callback, json);
    }

    @Override
    public void dratetoLibSign(String param, String code, String desc, String toSign, boolean isBatch, String callback) {
        UserInfo user = UserGroup.getInstance().getMapUserInfo();
        String pid = ACCInfo.getInstance().getTPProdID();
        JSONObject json;
        try {
            String sign = CertificateUtility.signIn(context, pid, user.getID(), toSign, false);
            json = answer("sign", code, desc);
            put(json, "signature", sign);
            put(json, "sn", CertificateUtility.getCertSerial(context, pid, user.getID()));
            put(json, "batch", isBatch ? "1" : "0");
        } catch (SignCAException e) {
            json = answer("sign", "A101", e.getMessage());
        }
        reply(callback, json);
    }

    @Override
    public void dratetoLibSendTo(String param, String data, String server, String callback) {
        sendCommand(data, server, callback);
    }

    @Override
    public void dratetoLibAlert(String param, String text, String html) {
        if (!TextUtils.isEmpty(html)) {
            showDialog(html, false);
        } else {
            showDialog(text, true);
        }
    }

    @Override
    public void dratetoLibFilter(String param, String filter, String callback) {
        filterData = filter == null ? "" : filter;
        resetFilter = false;
        showFilterButton(!TextUtils.isEmpty(filterData));
        reply(callback, answer("billing.setfilter", "0", "成功"));
    }

    @Override
    public void dratetoLibGetProps(String param, String props, String callback) {
        JSONObject json = answer("billing.getprops", "0", "成功");
        put(json, "extra", getExtra());
        put(json, "piddesc", getPidDesc());
        put(json, "ver", getVer());
        put(json, "apver", getApVer());
        put(json, "hid", getHid());
        JSONObject result = new JSONObject();
        for (String key : filterResult.keySet()) {
            put(result, key, filterResult.get(key));
        }
        put(json, "filter", result);
        reply(callback, json);
    }

    @Override
    public void dratetoLibResetfilter(String param, String callback) {
        resetFilter = true;
        filterResult.clear();
        reply(callback, answer("billing.resetfilter", "0", "成功"));
    }

    @Override
    public void dratetoLibReload() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @Override
    public void dratetoLibInitial() {
        initialized = true;
    }

    @Override
    public void dratetoLibInitial(String channel) {
        initialized = true;
        Logger.debug("web page initialised for " + channel);
    }

    @Override
    public void dratetoLibClose() {
        notifyExitMessage("");
    }

    @Override
    public void dratetoLibGoto(String param, String page, String callback) {
        forwardPage(page, param);
        reply(callback, answer("goto", "0", "成功"));
    }

    @Override
    public void dratetoLibDateTime(String param, String type, String callback) {
        String pattern = "date".equals(type) ? "yyyyMMdd" : "time".equals(type) ? "HHmmss" : "yyyyMMddHHmmss";
        JSONObject json = answer("datetime", "0", "成功");
        put(json, "datetime", new SimpleDateFormat(pattern, Locale.US).format(new Date(getServerTime())));
        reply(callback, json);
    }

    @Override
    public void dratetoLibGetCookies(String param, String domain, String callback) {
        JSONObject json = answer("getcookies", "0", "成功");
        put(json, "cookies", CookieManager.getInstance().getCookie(domain));
        reply(callback, json);
    }

    private File pageFile(String fileName) {
        File dir = new File(context.getFilesDir(), "webview-data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, new File(fileName).getName());
    }

    @Override
    public void dratetoLibWriteFile(String param, String fileName, String data, String callback) {
        JSONObject json;
        if (TextUtils.isEmpty(fileName)) {
            json = answer("writefile", "A103", "filename");
        } else {
            IOUtility.saveFile(pageFile(fileName), IOUtility.readBytes(data == null ? "" : data));
            json = answer("writefile", "0", "成功");
        }
        reply(callback, json);
    }

    @Override
    public void dratetoLibReadFile(String param, String fileName, String callback) {
        JSONObject json;
        File f = TextUtils.isEmpty(fileName) ? null : pageFile(fileName);
        if (f == null || !f.exists()) {
            json = answer("readfile", "A104", "not found");
        } else {
            json = answer("readfile", "0", "成功");
            try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
                byte[] buffer = new byte[(int) f.length()];
                int n = in.read(buffer);
                put(json, "data", new String(buffer, 0, Math.max(n, 0), "UTF-8"));
            } catch (java.io.IOException e) {
                json = answer("readfile", "A104", e.getMessage());
            }
        }
        reply(callback, json);
    }

    @Override
    public void dratetoCamera(String param, int maxWidth, String orient, String callback) {
        // the photo comes back through the page's file chooser (DratetoWebViewExt.onActivityResult)
        reply(callback, answer("camera", "0", "成功"));
    }

    @Override
    public void dratetoGetCAInfo(String param, String targetId, String callback) {
        String pid = ACCInfo.getInstance().getTPProdID();
        String uid = TextUtils.isEmpty(targetId) ? UserGroup.getInstance().getMapUserInfo().getID() : targetId;
        JSONObject json;
        if (!CertificateUtility.checkCertSerialExit(context, pid, uid)) {
            json = answer("getcainfo", "A105", ACCInfo.getMessage("CA_NOT_EXIT"));
        } else {
            json = answer("getcainfo", "0", "成功");
            put(json, "sn", CertificateUtility.getCertSerial(context, pid, uid));
            put(json, "cn", CertificateUtility.getCN(context, pid, uid));
            put(json, "expired", DB_Utility.CheckCAOverTime(context, pid, uid) ? "Y" : "N");
        }
        reply(callback, json);
    }

    @Override
    public void dratetoLibGetOrderId(String param, String callback) {
        JSONObject json = answer("getorderid", "0", "成功");
        put(json, "orderid", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(getServerTime())));
        reply(callback, json);
    }

    @Override
    public void dratetoLibReportNotify(String param, String json, String callback) {
        reply(callback, answer("report.notify", "0", "成功"));
    }

    @Override
    public void dratetoLibFocus(String param, String state, String callback) {
        reply(callback, answer("focus", "0", "成功"));
    }

    @Override
    public void dratetoLibReportShowIcon(String param, String order, String orderColor, String deal, String dealColor,
                                         String show, String callback) {
        reply(callback, answer("report.showicon", "0", "成功"));
    }

    @Override
    public void dratetoLibReportShowDialog(String param, String show, String callback) {
        reply(callback, answer("report.showdialog", "0", "成功"));
    }

    @Override
    public void dratetoLibError(String param, final String script, String callback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    @Override
    public String getFilterData() {
        return filterData;
    }

    @Override
    public LinkedHashMap<String, String> getFilterResult() {
        return filterResult;
    }

    @Override
    public boolean isResetFilter() {
        return resetFilter;
    }

    @Override
    public void setFilterResetData(String[] data) {
        filterResetData = data == null ? new String[0] : data;
    }

    @Override
    public void setFilterResult(LinkedHashMap<String, String> result) {
        filterResult = result == null ? new LinkedHashMap<String, String>() : result;
        resetFilter = false;
    }
}
