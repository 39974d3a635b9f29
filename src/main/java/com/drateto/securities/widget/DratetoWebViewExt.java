/*
 * Abstract WebView that works out a start address for an embedded web page, adds a query string of
 * product, device, user and account values, and loads the page by GET, by POST or from a local
 * file under the app's files directory. The constructor runs a fixed sequence: read user and
 * account fields, build the query string, then attach the JavaScript bridge named "external" and
 * the chrome and view clients. Pages call back through JavaScriptListener.notify, which parses a
 * JSON command and passes it to the shared JsNotifyInterface. MyJsNotifyInterface sends that
 * interface's callbacks back to this view's abstract methods, which subclasses implement.
 * startPage resolves the URL mode and start URL on first use, and the host Activity must pass
 * results to onActivityResult to finish the file chooser opened by the chrome client.
 */
package com.drateto.securities.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.drateto.finance.sqlite.IPermission;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.ToastUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply URLs, dialogs, commands and channel data through the abstract methods below.
 * getChannel, setupChannelDependenceUrl and getExtra are called from this constructor, before any
 * subclass field initializers have run.
 */
public abstract class DratetoWebViewExt extends DratetoWebView {
    /**
     * Holds the result of setupChannelDependenceUrl(channel) from construction. When it is true
     * and localFileMode is false, start and mode URLs come from getChannelUrl.
     */
    protected boolean channelUrlMode;
    private Context context;

    /**
     * Sent as the EC-KEY query parameter, and only when non-empty.
     */
    private String ec_key;
    /**
     * Sent as the FBSID query parameter, and only when non-empty.
     */
    private String fbsid;
    protected boolean enabled;
    private String channel;
    /**
     * Stays empty until resolveStartUrl runs. startPage and startPageWithOutParams resolve it only
     * while it is empty, so a value set once is reused by later loads.
     */
    protected String startUrl;
    /**
     * Set by both start methods. getHomePage falls back to startUrl while this is empty.
     */
    private String homePage;
    protected boolean debugMode;
    /**
     * Kept raw and URL-encoded only when read through getDsturl. While this field is non-empty the
     * channel parameter is left out of the query.
     */
    private String dsturl;
    /**
     * Appended verbatim after an "&", so it must already be a query fragment such as key=value.
     */
    private String wvprops;
    protected URLMODE urlMode;
    protected JavaScriptListener javaScriptListener;
    protected JsNotifyInterface notifyInterface;
    /**
     * Read from Properties once during construction. It outranks channel mode in getUrlByMode and
     * resolveStartUrl, and it makes startPage load the page from disk without query parameters.
     */
    protected boolean localFileMode;

    /**
     * Used by getUrlByMode and resolveStartUrl whenever channelUrlMode is true.
     */
    public abstract String getChannelUrl(URLMODE mode);

    /**
     * Called once from initialVariable during construction. Its return value becomes
     * channelUrlMode.
     */
    public abstract boolean setupChannelDependenceUrl(String channel);

    /**
     * Tried first by resolveStartUrl in the plain-site case. An empty result falls back to
     * getUrlByMode.
     */
    public abstract String getWebClubUrl();

    /**
     * Last source for the URL mode string when Properties sets neither webUrlMode nor WVURL.
     * parseUrlMode interprets it.
     */
    public abstract String getWebClubMode();

    public abstract void showDialog(String message);

    public abstract void showHtmlDialog(String html);

    public abstract void notifyExitMessage(String message);

    public abstract Object getPrevious();

    public abstract long getServerTime();

    /**
     * Reached from page commands through MyJsNotifyInterface.sendCommand.
     */
    public abstract void sendCommand(String command, String arg, String callbackName);

    public abstract String getChannel();

    /**
     * Appended as the extra query parameter, with null turned into an empty value. Also served to
     * the bridge by MyJsNotifyInterface.getExtra.
     */
    public abstract String getExtra();

    public abstract void ShowFilterButton(boolean visible);

    public abstract void forwardPage(String page, String cause);

    /**
     * Returning true stops the chrome client from also calling the default onProgressChanged.
     */
    public abstract boolean onProgressChange(WebView view, int newProgress);

    /**
     * Fallback used only when the ACCInfo message "OFFICIAL_SITE" is empty.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String OFFICIAL_SITE = "https://pda.quote-service.example/stockapi/broker.asp";
    @SuppressWarnings("WeakerAccess")
    public static final String DEV_SITE = "https://pdatest.quote-service.example/stockapi/broker.asp";
    @SuppressWarnings("WeakerAccess")
    public static final String UAT_SITE = "https://pdauat.quote-service.example/stockapi/broker.asp";
    /**
     * First query parameter. It can be changed with setOrg before the query string is rebuilt.
     */
    protected String org = "GPHONE";
    /**
     * Field initializers run after super(context) but before the constructor body, so the product
     * id is read once per view.
     */
    protected String prodId = ACCInfo.getInstance().getTPProdID();
    protected String prodDesc = "";
    protected String osVersion = Build.VERSION.RELEASE;
    protected String version, appVersion, hostId;
    protected String appName = "";
    protected String idNo = "";
    /**
     * MD5 digest string of the chosen user's password, computed in initialVariable and sent as the
     * pwd parameter. It stays empty when no user is found.
     */
    protected String pwdMd5 = "";
    private String uid = "";
    private String bid = "";
    private String ac = "";
    /**
     * Cache of the last built query string. It starts with "?" and is replaced on every
     * buildQueryParams call.
     */
    protected String httpParameter = "";
    private String market;


    /**
     * parseUrlMode produces none, develop, uat and official. resolveStartUrl chooses getServer
     * when a WVURL property is present.
     */
    public enum URLMODE {
        none, develop, uat, official, getServer
    }

    /**
     * When a listener is registered, STOCK(code) links open through it instead of onForward.
     */
    public interface ITouchStockFromWebView{
        void openQuotation(String sid);
    }

    public void setListener(ITouchStockFromWebView listener) {
        setTouchStockFromWebView(listener);
    }

    /**
     * The order of the steps below matters: initialVariable fills the user fields and creates
     * notifyInterface, buildQueryParams reads those fields, and setJavascriptInterface hands both
     * idNo and notifyInterface to the bridge.
     */
    public DratetoWebViewExt(Context context, String prodDesc, String version, String appVersion, boolean debugMode, String hostId) {
        super(context);

        this.prodDesc = prodDesc;
        this.version = version;
        this.appVersion = appVersion;
        this.hostId = hostId;
        // Later code casts this context to Activity in loadUrlSafty, loadUrlAsync and
        // onShowFileChooser, so the view must be created inside an Activity.
        this.context = getContext();
        // Abstract call made during construction. Whatever it returns is kept for the view's
        // lifetime and used for the channel parameter and for dratetoLibInitial.
        this.channel = getChannel();

        initialVariable();
        removeCookie(context);
        // Only fills httpParameter here. getHttpParameter rebuilds it later so that values set
        // afterwards, such as market or dsturl, are included.
        buildQueryParams();

        // Must come after initialVariable, since the listener captures the current idNo and
        // notifyInterface by value.
        setJavascriptInterface();
        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new MyWebViewClient());
    }

    /**
     * Returns "" for an empty path and null when the file cannot be opened. The whole file is read
     * in one call sized by available().
     */
    private String getHtmlContent(String path) {
        if (TextUtils.isEmpty(path)) return "";
        byte[] data = null;
        try {
            File localFile = new File(path);
            FileInputStream fin = new FileInputStream(localFile);
            int size = fin.available();
            data = new byte[size];
            fin.read(data);
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loadLocalUrl treats null as unreadable and then does not load the page.
        if (data == null) return null;
        return IOUtility.readString(data);
    }

    /**
     * Picks the user whose ID, password digest and account go into the query string, then sets the
     * local and channel URL modes and creates the notify interface.
     */
    private void initialVariable() {
        appName = context.getPackageName();
        uid = ACCInfo.getInstance().getTPUniqueID();
        UserInfo userInfo = null;

        // By Java precedence the && binds tighter than ||, so "stock_sip" and "epassbook" match
        // for any product. Only "profile" requires TBS, "dcbook" requires TSS, and diamond, portal
        // and wisdom require CSC. For example, product TSS on channel "stock_sip" takes
        // getUser(0).
        if (ACCInfo.getInstance().getTPProdID().equals("TBS") && "profile".equals(getChannel()) ||
                "stock_sip".equals(getChannel()) ||
                "epassbook".equals(getChannel()) ||
                (ACCInfo.getInstance().getTPProdID().equals("TSS") && "dcbook".equals(getChannel())) ||
                (ACCInfo.getInstance().getTPProdID().equals("CSC") && "diamond".equals(getChannel())) ||
                (ACCInfo.getInstance().getTPProdID().equals("CSC") && "portal".equals(getChannel())) ||
                (ACCInfo.getInstance().getTPProdID().equals("CSC") && "wisdom".equals(getChannel()))) {
            // In the listed product and channel cases, the first user in the group is used instead
            // of the mapped user.
            userInfo = UserGroup.getInstance().getUser(0);
        } else {
            userInfo = UserGroup.getInstance().getMapUserInfo();
        }
        UserDetailInfo userDetailInfo = null;
        if (userInfo != null) {
            // Account slots are tried in the order 0, 1, 2 and the first non-null one wins. If all
            // three are null, bid and ac become empty below.
            userDetailInfo = userInfo.getCurrentAccount(0);
            if (userDetailInfo == null) {
                userDetailInfo = userInfo.getCurrentAccount(1);
            }
            if (userDetailInfo == null) {
                userDetailInfo = userInfo.getCurrentAccount(2);
            }
            // idNo and pwdMd5 keep their "" defaults when no user is found.
            idNo = userInfo.getID();
            pwdMd5 = (new MD5()).getMD5ofStr(userInfo.getPWD());
        }

        if (userDetailInfo == null) {
            bid = "";
            ac = "";
        } else {
            bid = userDetailInfo.getBID();
            ac = userDetailInfo.getAC();
        }
        localFileMode = Properties.getInstance().loadBrokerAspWithLocalFile;
        // Abstract call during construction. Its answer fixes channelUrlMode until the view is
        // rebuilt.
        channelUrlMode = setupChannelDependenceUrl(channel);
        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(true);

        // Overridable factory called during construction. notifyApp later casts the result to
        // MyJsNotifyInterface, so an override must return that type or a subclass of it.
        notifyInterface = createJsNotifyInterface(context, this);
    }

    private void loadLocalUrl() {
        if (fileIsExists(startUrl)) {
            String html = getHtmlContent(startUrl);
            if (html != null) {
                loadUrlSafty("file://" + startUrl);
            }
        } else {
            // The toast shows the missing path so that a wrong loader directory is visible on the
            // device.
            ToastUtility.showMessage(context, "無法開啟本地端檔案，檔案不存在!\n" + startUrl);
        }
    }

    /**
     * Returns false both when the file is missing and when building the File throws, which
     * includes a null path.
     */
    public boolean fileIsExists(String strFile) {
        boolean result = false;
        try {
            File f = new File(strFile);
            result = f.exists();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (!result)
            return false;
        return true;
    }

    /**
     * Uses the single-argument URLEncoder.encode. For example, "a b/c" becomes "a+b%2Fc", and null
     * gives "".
     */
    public String getDsturl() {
        return dsturl == null ? "" : URLEncoder.encode(dsturl);
    }

    public String getFilterData() {
        return notifyInterface.getFilterData();
    }

    public LinkedHashMap<String, String> getFilterResult() {
        return notifyInterface.getFilterResult();
    }

    /**
     * Falls back to startUrl until a start method has set homePage.
     */
    public String getHomePage() {
        return TextUtils.isEmpty(homePage) ? startUrl : homePage;
    }

    /**
     * Rebuilds on every call so that setters used after construction show up in the returned
     * string.
     */
    public String getHttpParameter() {
        buildQueryParams();
        return httpParameter;
    }

    /**
     * Strips the leading "?" for use as a POST body. For example, "?org=GPHONE&pid=X" becomes
     * "org=GPHONE&pid=X".
     */
    public String getHttpPostData() {
        String result = getHttpParameter();
        return result.startsWith("?") ? result.substring(result.indexOf("?") + 1) : result;
    }

    /**
     * Returns null here. MyJsNotifyInterface.getUserPwd reaches it, and subclasses can return a
     * password form for the getid command.
     */
    public String getLibGetIdMethodPwd(UserInfo userInfo) {
        return null;
    }

    public String getMarket() {
        return market == null ? "" : market;
    }

    public String getStartPageUrl() {
        return startUrl;
    }

    /**
     * Order of precedence: local file path, then the subclass channel URL, then the site table. In
     * the site case, none and getServer keep the OFFICIAL_SITE message, which may be empty, and
     * official prefers the WVURL property.
     */
    public String getUrlByMode(URLMODE mode) {
        String result = "";
        if (localFileMode) {
            result = buildLocalUrl(mode);
        } else if (channelUrlMode) {
            // The subclass decides the URL for each mode when channel mode is on.
            result = getChannelUrl(mode);
        } else {
            result = ACCInfo.getInstance().getMessage("OFFICIAL_SITE");
            switch (mode) {
                case official:
                    // A non-empty WVURL property overrides the message and the built-in official
                    // constant.
                    if (!TextUtils.isEmpty(Properties.getInstance().WVURL)) {
                        result = Properties.getInstance().WVURL;
                    } else {
                        String url = ACCInfo.getInstance().getMessage("OFFICIAL_SITE");
                        result = TextUtils.isEmpty(url) ? DratetoWebViewExt.OFFICIAL_SITE : url;
                    }
                    break;
                // An empty DEV_SITE message falls back to the built-in develop constant.
                case develop:
                    String url = ACCInfo.getInstance().getMessage("DEV_SITE");
                    result = TextUtils.isEmpty(url) ? DratetoWebViewExt.DEV_SITE : url;
                    break;
                // An empty UAT_SITE message falls back to the built-in UAT constant.
                case uat:
                    String urlUAT = ACCInfo.getInstance().getMessage("UAT_SITE");
                    result = TextUtils.isEmpty(urlUAT) ? DratetoWebViewExt.UAT_SITE : urlUAT;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public boolean isResetFilter() {
        return notifyInterface.isResetFilter();
    }

    /**
     * Parameters are appended in a fixed order. Only dsturl and key are URL-encoded, and every
     * other value goes in raw. The fixed part looks like
     * ?org=GPHONE&pid=..&piddesc=..&os=..&hid=..&ver=..&apname=..&apver=..&idno=..&pwd=..,
     * followed by the optional and account parts.
     */
    protected String buildQueryParams() {
        StringBuilder params = new StringBuilder();
        params.append("?org=").append(this.org)
                .append("&pid=").append(this.prodId)
                .append("&piddesc=").append(this.prodDesc)
                .append("&os=").append(this.osVersion)
                .append("&hid=").append(this.hostId)
                .append("&ver=").append(this.version)
                .append("&apname=").append(this.appName)
                .append("&apver=").append(this.appVersion)
                .append("&idno=").append(this.idNo)
                .append("&pwd=").append(this.pwdMd5);
        // Empty when the field is null or empty, so dsturl is added only when set.
        String dsturl = getDsturl();
        if (!dsturl.equals("")) {
            params.append("&dsturl=").append(getDsturl());
        }

        // market is included only once setMarket has given it a non-empty value.
        if (!TextUtils.isEmpty(market)) {
            params.append("&market=").append(market);
        }

        // bid and acc are always sent, and they are empty when no account was found.
        params.append("&bid=").append(this.bid)
                .append("&acc=").append(this.ac);
        String extra = getExtra();
        params.append("&extra=").append(extra == null ? "" : extra);
        // Checks the raw field, so an empty string counts as unset and the channel parameter is
        // added.
        if (TextUtils.isEmpty(this.dsturl))
        {
            if (!TextUtils.isEmpty(channel)) {
                params.append("&channel=").append(channel);
            }
        }
        if (!TextUtils.isEmpty(wvprops)) {
            params.append("&" + wvprops);
        }
        if (!TextUtils.isEmpty(ec_key)) {
            params.append("&" + "EC-KEY=").append(ec_key);
        }
        if (!TextUtils.isEmpty(fbsid)) {
            params.append("&" + "FBSID=").append(fbsid);
        }

        // The key comes from the mapped user. In the product and channel cases handled by
        // initialVariable, that can differ from the user behind idno.
        UserInfo userinfo = UserGroup.getInstance().getMapUserInfo();
        if (userinfo != null) {
            String keyStr = userinfo.getKEY();
            if (!TextUtils.isEmpty(keyStr)) {
                // The key is URL-encoded, unlike most other values, so characters such as + or =
                // arrive intact.
                keyStr = URLEncoder.encode(keyStr);
                params.append("&" + "key=").append(keyStr);
            }
        }

        // Added only when debugMode is true, so the value is always "Y" and "N" is never sent.
        if (debugMode) {
            params.append("&debug=").append(debugMode ? "Y" : "N");
        }

        // Stored through the setter so that subclasses overriding setHttpParameter can see each
        // rebuilt string.
        setHttpParameter(params.toString());
        return httpParameter;
    }

    /**
     * Empty input gives official, "1" gives develop, "2" gives uat and "3" gives official. Any
     * other text, such as "4", gives none, which resolveStartUrl and buildLocalPath treat as
     * official.
     */
    protected URLMODE parseUrlMode(String mode) {
        if (TextUtils.isEmpty(mode)) return URLMODE.official;
        else if (mode.equals("1")) return URLMODE.develop;
        else if (mode.equals("2")) return URLMODE.uat;
        else if (mode.equals("3")) return URLMODE.official;
        else return URLMODE.none;
    }

    /**
     * Registered as "external", so page script calls external.notify(json). It keeps the user ID
     * and notify interface it was given at creation.
     */
    public static class JavaScriptListener {
        Context context;
        private String userId;
        private JsNotifyInterface jsNotifyInterface;

        public JavaScriptListener(Context context, String id, JsNotifyInterface notifyInterface) {
            this.context = context;
            userId = id;
            jsNotifyInterface = notifyInterface;
        }

        /**
         * The handler is created without a Looper, so it binds to the thread that builds the
         * listener, which is the one running the view's constructor. Camera requests posted here
         * therefore run on that thread instead of the JavaScript bridge thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Bundle bundle = (Bundle) message.obj;
                int maxWidth = bundle.getInt("maxWidth");
                String orient = bundle.getString("orient");
                String src = bundle.getString("src");
                if (jsNotifyInterface != null) {
                    jsNotifyInterface.dratetoCamera(src, maxWidth, orient, bundle.getString("callback"));
                }
            }
        };

        /**
         * Uses whatever callback name the most recent notify call stored.
         */
        final void doComera(int maxWidth, String orient, String src) {
            if (jsNotifyInterface != null) {
                jsNotifyInterface.dratetoCamera(src, maxWidth, orient, mJavascriptCallback);
            }
        }


        /**
         * WebView calls this on its JavaScript bridge thread, not the UI thread. The notify
         * interface can claim the raw string first by returning true. Otherwise the JSON is parsed
         * and dispatched on its "cmd" value.
         */
        @JavascriptInterface
        public void notify(String param) {
            Logger.debug(param);
            if (jsNotifyInterface != null) {
                if (jsNotifyInterface.onJavascriptInterfaceCall(param)) {
                    return;
                }
            }

            // 'cmd': 命令, 'tosign': 待簽字串, 'batch': '0' or '1' (1 表要批次簽), 'callback': 回傳 function, 'idno': 身份證字號
            // param =
            // {"cmd":"getid","tosign":"tosign","batch":"0","callback":"callback"}
            String cmd = null, toSign = null, targetId = null;
            // A missing or empty idno is normalised to "" before the certificate checks.
            boolean isBatch = false;
            String prodID = ACCInfo.getInstance().getTPProdID();
            JSONObject obj;
            try {
                obj = new JSONObject(param);
                cmd = obj.optString("cmd");
                targetId = TextUtils.isEmpty(obj.optString("idno")) ? "" : obj.optString("idno");
                // batch "1" means tosign is a JSON array, which is passed on as its string form. A
                // missing array becomes "[]".
                isBatch = obj.optString("batch", "0").equals("1");
                if (isBatch) {
                    JSONArray tmpJSONArray = obj.optJSONArray("tosign");
                    if (tmpJSONArray == null) {
                        tmpJSONArray = new JSONArray();
                    }
                    toSign = tmpJSONArray.toString();
                } else {
                    toSign = obj.optString("tosign");
                }
                // Stored in a field shared by every call, so each notify overwrites the callback
                // name that doComera and later handlers use.
                mJavascriptCallback = obj.optString("callback");
            } catch (JSONException e) {
                // Parsing json error
                String msg = ACCInfo.getInstance().getMessage("PARSE_JSON_ERROR");
                // Invalid JSON is reported as A102 and stops processing, so no command is
                // dispatched.
                if (jsNotifyInterface != null)
                    jsNotifyInterface.onJsError("A102", msg, true);
                return;
            }

            // optString returns "" for a missing cmd, which falls through to the
            // unsupported-command branch.
            if (cmd.equals("getid")) {
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibGetId(param, "0", "成功", userId, mJavascriptCallback);
            } else if (cmd.equals("sign")) {
                // The missing-certificate check runs before the expiry check, so a missing
                // certificate reports A201 even if expiry would also fail. The sign request is
                // forwarded with whichever code applies, or with "0" when both checks pass.
                String code = "0", desc = "成功";
                if (!DB_Utility.checkCertSerialExit(context, prodID, targetId)) {
                    code = "A201";
                    desc = "缺少憑證";
                } else if (DB_Utility.CheckCAOverTime(context, prodID, targetId)) {
                    code = "A202";
                    desc = "憑證過期";
                }
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibSign(param, code, desc, toSign, isBatch, mJavascriptCallback);
            } else if (cmd.equals("sendto")) {
                // Missing server or data fields are forwarded as empty strings.
                String server = obj.optString("server", "");
                String data = obj.optString("data", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibSendTo(param, data, server, mJavascriptCallback);
            } else if (cmd.equals("alert")) {
                String text = obj.optString("text", "");
                String html = obj.optString("html", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibAlert(param, text, html);
            } else if (cmd.equals("billing.setfilter")) {
                String v = obj.optString("filter", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibFilter(param, v, mJavascriptCallback);
            } else if (cmd.equals("billing.getprops")) {
                String v = obj.optString("props", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibGetProps(param, v, mJavascriptCallback);
            } else if (cmd.equals("billing.resetfilter")) {
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibResetfilter(param, mJavascriptCallback);
            } else if (cmd.equals("reload")) {
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibReload();
            } else if (cmd.equals("init")) {
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibInitial();
            } else if (cmd.equals("goto")) {
                String v = obj.optString("page", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibGoto(param, v, mJavascriptCallback);
            } else if (cmd.equals("datetime")) {
                // When the page gives no type, "datetime" is used.
                String v = obj.optString("type", "datetime");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibDateTime(param, v, mJavascriptCallback);
            } else if (cmd.equals("getcookies")) {
                String v = obj.optString("domain", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibGetCookies(param, v, mJavascriptCallback);
            } else if (cmd.equals("writefile")) {
                String path = obj.optString("filename", "");
                String value = obj.optString("data", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibWriteFile(param, path, value, mJavascriptCallback);
            } else if (cmd.equals("readfile")) {
                String path = obj.optString("filename", "");
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibReadFile(param, path, mJavascriptCallback);
            } else if (cmd.equals("camera")) {
                // 有權限處理的 context 經由 handler 啟動相機
                if (context instanceof IPermission) {
                    // Activities implementing IPermission get the request through the handler,
                    // with the raw parameter and callback name packed into a Bundle.
                    final Bundle bundle = new Bundle();
                    // maxwidth must be a decimal integer string. When it is missing, the default
                    // "0" is used.
                    bundle.putInt("maxWidth", Integer.valueOf(obj.optString("maxwidth", "0")));
                    bundle.putString("orient", obj.optString("orient", "P"));
                    bundle.putString("src", param);
                    bundle.putString("callback", mJavascriptCallback);
                    Message message = new Message();
                    message.obj = bundle;
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    // Other contexts call the camera straight from the bridge thread with the same
                    // defaults: width 0 and orientation "P".
                    int maxWidth = Integer.valueOf(obj.optString("maxwidth", "0"));
                    String orient = obj.optString("orient", "P");
                    if (jsNotifyInterface != null)
                        jsNotifyInterface.dratetoCamera(param, maxWidth, orient, mJavascriptCallback);
                }

            } else if (cmd.equals("getcainfo")) {
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoGetCAInfo(param, targetId, mJavascriptCallback);
            } else if (cmd.equals("getorderid")) {
                if (jsNotifyInterface != null)
                    jsNotifyInterface.dratetoLibGetOrderId(param, mJavascriptCallback);
            } else if (cmd.equals("report.notify")) {
                if (jsNotifyInterface != null) {
                    jsNotifyInterface.dratetoLibReportNotify(param, "", mJavascriptCallback);
                }
            } else if (cmd.equals("focus")) {
                if (jsNotifyInterface != null) {
                    String touchID = obj.optString("state", "");
                    jsNotifyInterface.dratetoLibFocus(param, touchID, mJavascriptCallback);
                }
            } else if (cmd.equals("report.showicon")) {
                if (jsNotifyInterface != null) {
                    // Missing count, color or show fields become "". The optional active message
                    // callback is told first, then the notify interface.
                    String order = obj.optString("order_count", "");
                    String orderColor = obj.optString("order_color", "");
                    String deal = obj.optString("deal_count", "");
                    String dealColor = obj.optString("deal_color", "");
                    String show = obj.optString("show", "");
                    // This callback is reached only when the notify interface is also present,
                    // because the whole branch sits inside that check.
                    if (iActiveMessageCallback != null) {
                        iActiveMessageCallback.dratetoLibReportShowIcon(param, order, orderColor, deal, dealColor, show);
                    }

                    jsNotifyInterface.dratetoLibReportShowIcon(param, order, orderColor, deal, dealColor, show, mJavascriptCallback);
                }
            } else if (cmd.equals("report.showdialog")) {
                if (jsNotifyInterface != null) {
                    // Same order as above: the active message callback first, then the notify
                    // interface.
                    String show = obj.optString("show", "");
                    if (iActiveMessageCallback != null) {
                        iActiveMessageCallback.dratetoLibReportShowDialog(param, show);
                    }

                    jsNotifyInterface.dratetoLibReportShowDialog(param, show, mJavascriptCallback);
                }
            } else {
                // 目前不支援的
                String errorJson = "{\"cmd\":\"" + cmd + "\",\"code\":\"A998\",\"desc\":\"未支援的cmd\"}";
                // Builds a call to the page's callback. For cmd "foo" and callback "cb" it gives
                // javascript:cb('{"cmd":"foo","code":"A998","desc":"..."}'). The same script text
                // is passed as the A998 error message.
                String script = "javascript:" + mJavascriptCallback + "('" + errorJson + "')";
                if (jsNotifyInterface != null) {
                    jsNotifyInterface.dratetoLibError(param, script, mJavascriptCallback);
                    jsNotifyInterface.onJsError("A998", script, false);
                }
            }
        }


        /**
         * Registers the Java-side receiver for the report icon and report dialog commands. Passing
         * null turns that forwarding off.
         */
        @JavascriptInterface
        public void setIActiveMessageCallback(IActiveMessageJavaCallback activeMessageCallback) {
            iActiveMessageCallback = activeMessageCallback;
        }


        private IActiveMessageJavaCallback iActiveMessageCallback;
        private String mJavascriptCallback;
    }


    /**
     * Throws ClassCastException if createJsNotifyInterface was overridden to return a different
     * JsNotifyInterface type.
     */
    protected void notifyApp(String message, String arg) {
        ((MyJsNotifyInterface) notifyInterface).callAppNotify(message, arg);
    }


    @Override
    public void loadUrl(String url) {
        // Query parameters carry the password hash and key, so they are not logged.
        int queryStart = url == null ? -1 : url.indexOf('?');
        // Logs only the part before "?", and the whole URL when there is no query. A null URL logs
        // as "null".
        Logger.debug("loadUrl == " + (queryStart < 0 ? url : url.substring(0, queryStart)));
        super.loadUrl(url);
    }

    /**
     * Posts the load to the UI thread so it can be called from the bridge thread. The context must
     * be an Activity.
     */
    public void loadUrlSafty(final String url) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    protected MyJsNotifyInterface createJsNotifyInterface(Context context, WebView webView) {
        return new MyJsNotifyInterface(context, webView);
    }

    /**
     * This method and the dratetoLib methods below forward to the notify interface created during
     * construction. The focus value is passed through String.valueOf.
     */
    public void dratetoLibClose() {
        notifyInterface.dratetoLibClose();
    }

    public void dratetoLibFocus(String rawParameter, String focus, String cbName) {
        notifyInterface.dratetoLibFocus(rawParameter, String.valueOf(focus), cbName);
    }

    public void dratetoLibInitial() {
        notifyInterface.dratetoLibInitial();
    }

    public void dratetoLibReload() {
        notifyInterface.dratetoLibReload();
    }

    public void dratetoLibReportNotify(String src, String json, String jsCallbackName) {
        notifyInterface.dratetoLibReportNotify(src, json, jsCallbackName);
    }

    public void dratetoLibInitial(String channel) {
        notifyInterface.dratetoLibInitial(channel);
    }

    /**
     * Joins the files directory and the loader directory with a single slash at the join and a
     * trailing slash. For example, files dir "/data/user/0/pkg/files" and "/webview-loader/" give
     * "/data/user/0/pkg/files/webview-loader/". The none and getServer modes use the official
     * directory.
     */
    protected String buildLocalPath(URLMODE mode) {
        if (mode == URLMODE.none || mode == URLMODE.getServer) {
            mode = URLMODE.official;
        }
        String f = context.getFilesDir().getPath();
        String dir = getLoaderDirectory(mode);
        StringBuffer path = new StringBuffer();
        // A leading slash on dir is dropped when the files path already ends in one, so "//" never
        // appears at the join.
        if (dir.startsWith("/")) {
            if (f.endsWith("/")) {
                path.append(f).append(dir.substring(1));
            } else {
                path.append(f).append(dir);
            }
        } else if (f.endsWith("/")) {
            path.append(f).append(dir);
        } else {
            path.append(f).append("/").append(dir);
        }

        // Guarantees a trailing slash so that getEntryFileName can be appended directly.
        if (!dir.endsWith("/")) {
            path.append("/");
        }
        return path.toString();
    }

    /**
     * With the defaults this gives <files dir>/webview-loader/index.html for every mode.
     */
    protected String buildLocalUrl(URLMODE mode) {
        return buildLocalPath(mode) + getEntryFileName(mode);
    }

    /**
     * Subclasses can use a different entry file for each mode.
     */
    protected String getEntryFileName(URLMODE mode) {
        return "index.html";
    }

    /**
     * Subclasses can use a different directory for each mode, and buildLocalPath normalises the
     * slashes.
     */
    protected String getLoaderDirectory(URLMODE mode) {
        return "/webview-loader/";
    }

    /**
     * The chooser is started through the host Activity, so that Activity must forward its results
     * here. Only REQUEST_SELECT_FILE is handled, and the pending callback is cleared after each
     * delivery so the next chooser can start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Result) {
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return;
            if (resultCode == Activity.RESULT_OK) {
                // No data URI means the camera was used. The photo was written to mCameraPhotoPath
                // through EXTRA_OUTPUT, so it is shrunk in place and returned as a file: URI.
                if (null == Result || Result.getDataString() == null) {

                    if (this.mCameraPhotoPath != null) {
                        File tFile = new File(this.mCameraPhotoPath);
                        // Rewrites the captured photo as a smaller JPEG before the page receives
                        // it.
                        saveBitmapToFile(tFile, this.uploadMessage);
                        Uri[] uris = new Uri[]{Uri.parse("file:" + tFile.getPath())};
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(uris);
                            uploadMessage = null;
                        }
                    }
                } else {
                    // A gallery pick returns its content URI as a single-element array.
                    String dataString = Result.getDataString();
                    Uri[] uris = dataString != null ? new Uri[]{Uri.parse(dataString)} : null;
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(uris);
                        uploadMessage = null;
                    }
                }
            } else {
                // Cancelling still delivers null, which releases the page's pending file input.
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }

    /**
     * Reads only the image bounds, then doubles the scale while both halved dimensions stay at or
     * above 75. A 4000x3000 photo reaches scale 32 (125x93) because 62 is below 75. The file is
     * then overwritten with the decoded bitmap as JPEG at quality 100. Any exception returns null.
     */
    public File saveBitmapToFile(File file, ValueCallback<Uri[]> filePathCallback) {
        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Stops at the first power of two where either dimension, halved again, would drop
            // below 75. Images under 150 pixels on a side keep scale 1.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Only this second decode produces pixels, at the power-of-two scale found above.
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // here i override the original image file
            file.createNewFile();
            // Overwrites the source file, so the caller's path now holds the reduced image.
            FileOutputStream outputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            return file;
        } catch (Exception e) {
            // Errors, including a null bitmap from an undecodable file, give null and leave the
            // file as it was up to the failing step.
            return null;
        }
    }

    /**
     * This setter and setBid take effect at the next query rebuild, for example through
     * getHttpParameter or startPage.
     */
    public void setAc(String ac) {
        this.ac = ac;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * Adds &debug=Y to later query strings. resolveStartUrl can also force it on in develop mode.
     */
    public void setDEBUG(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public void setDefaultItem() {
        super.setDefaultItem();
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().getAllowUniversalAccessFromFileURLs();
    }

    /**
     * A non-empty value adds dsturl to the query and removes channel from it.
     */
    public void setDsturl(String dsturl) {
        this.dsturl = dsturl;
    }

    public void setEc_key(String ec_key) {
        this.ec_key = ec_key;
    }

    public void setFbsid(String fbsid) {
        this.fbsid = fbsid;
    }

    public void setFilterResetData(String[] data) {
        notifyInterface.setFilterResetData(data);
    }

    public void setFilterResult(LinkedHashMap<String, String> result) {
        notifyInterface.setFilterResult(result);
    }

    protected void setHttpParameter(String httpParameter) {
        this.httpParameter = httpParameter;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void setJavascriptInterface() {
        // Captures idNo as it stands now, so a later user change is not seen by the bridge until
        // this runs again.
        javaScriptListener = new JavaScriptListener(context, idNo, notifyInterface);
        // Page script reaches the listener under the name "external".
        addJavascriptInterface(javaScriptListener, "external");

        if (ACCInfo.getInstance().getTPProdID().equals("SNP") ||
                ACCInfo.getInstance().getTPProdID().equals("BOT")) {
        }

    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    /**
     * The value is spliced into the query unchanged, after an "&".
     */
    public void setWvprops(String wvprops) {
        this.wvprops = wvprops;
    }


    /**
     * Mode comes first from the webUrlMode property, then getServer when WVURL is set, then the
     * subclass mode string. The start URL then comes from WVURL, a local file, the subclass
     * channel URL, or the web club URL with a site-table fallback.
     */
    protected void resolveStartUrl() {
        // Determine URL mode.
        if (!TextUtils.isEmpty(Properties.getInstance().webUrlMode)) {
            urlMode = parseUrlMode(Properties.getInstance().webUrlMode);
        } else if (!TextUtils.isEmpty(Properties.getInstance().WVURL)) {
            // WVURL alone, without webUrlMode, selects getServer.
            urlMode = URLMODE.getServer;
        } else {
            urlMode = parseUrlMode(getWebClubMode());
        }

        // Build startUrl depend on condition.
        if (urlMode == URLMODE.getServer) {
            // getServer uses WVURL directly, ahead of local file and channel modes.
            startUrl = Properties.getInstance().WVURL;
        } else if (localFileMode) {
            startUrl = buildLocalUrl(urlMode);
        } else if (channelUrlMode) {
            startUrl = getChannelUrl(urlMode);
        } else {
            startUrl = getWebClubUrl();

            if (TextUtils.isEmpty(startUrl)) {
                // none is mapped to official only for this site-table lookup, and urlMode itself
                // keeps none.
                URLMODE mode = urlMode == URLMODE.none ? URLMODE.official : urlMode;
                startUrl = getUrlByMode(mode);
            }
        }

        // Determine debug mode.
        if (urlMode == URLMODE.develop) {
            // Develop mode forces debugMode on, so the query gains &debug=Y and page console
            // messages are logged.
            debugMode = true;
        }

        Logger.debug(startUrl);
    }


    /**
     * Local mode ignores usePost and sends no parameters. Otherwise the same query string is sent
     * as a UTF-8 POST body or appended to the URL. homePage records the bare start URL in every
     * case.
     */
    public void startPage(boolean usePost) {
        if (TextUtils.isEmpty(startUrl)) {
            resolveStartUrl();
        }
        if (localFileMode) {
            loadLocalUrl();
        } else if (usePost) {
            // getHttpPostData rebuilds the parameters and removes the leading "?".
            postUrl(startUrl, EncodingUtils.getBytes(getHttpPostData(), "UTF-8"));
        } else {
            // startUrl must not already contain a query, because getHttpParameter starts with "?".
            loadUrl(startUrl + getHttpParameter());
        }
        homePage = startUrl;

        Logger.debug("start page == " + startUrl);
    }

    /**
     * Hook called from onPageFinished when the URL contains "billreport". It does nothing here.
     */
    protected void onBillReportPage(String url) {

    }

    /**
     * Resolves the start URL the same way startPage does but loads it without query parameters and
     * without the local-file branch.
     */
    public void startPageWithOutParams() {
        if (TextUtils.isEmpty(startUrl)) {
            resolveStartUrl();
        }
        loadUrl(startUrl);
        homePage = startUrl;

        Logger.debug("startPageWithOutParams == " + startUrl);
    }

    /**
     * Returning true means the subclass handled the alert. The default false shows the standard
     * WebView alert.
     */
    protected boolean handleJsAlert(WebView view, String url, String message, final JsResult result) {
        return false;
    }

    /**
     * Same UI-thread posting as loadUrlSafty. handleUrlOverride uses it to load http and https
     * links inside this view.
     */
    protected void loadUrlAsync(final String url) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    /**
     * Routes progress, alerts and console output to this view's hooks, and builds the photo
     * chooser for file inputs.
     */
    private class MyWebChromeClient extends WebChromeClient {


        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return onWebChromeClientCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
        }

        /**
         * Creates a uniquely named empty .jpg in the public Pictures directory, creating that
         * directory if needed. The name starts with the product ID and a second-precision
         * timestamp, and createTempFile adds a unique part.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = ACCInfo.getInstance().getTPProdID() + "_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!storageDir.isDirectory()) {
                storageDir.mkdirs();
            }
            File imageFile = null;
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            return imageFile;
        }

        /**
         * Only one chooser can be pending: an earlier callback is answered with null before the
         * new one is stored. The chooser offers the gallery and, when a camera app exists and the
         * file could be created, a camera capture. Returning true tells WebView that the callback
         * will be answered later.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = filePath;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some activity can handle image capture.
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (imageFile != null) {
                    // Remembered so that onActivityResult can find the photo when the camera
                    // returns no data URI.
                    mCameraPhotoPath = imageFile.getAbsolutePath();
                    // The authority is the package name plus ".fileprovider", so a matching
                    // FileProvider must be declared. Otherwise getUriForFile throws.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile));
                } else {
                    // If the image file could not be created, the camera option is dropped and
                    // only the gallery is offered.
                    takePictureIntent = null;
                }
            }
            // The gallery picker is limited to openable images.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            // The chooser title asks the user to pick a photo to upload. Its result comes back
            // through REQUEST_SELECT_FILE.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "請選擇上傳的照片:");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            ((Activity) context).startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The default handling runs only when the subclass hook returns false.
            if (!onProgressChange(view, newProgress))
                super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (handleJsAlert(view, url, message, result)) return true;
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Returns true in every case, which keeps WebView from logging the message itself. Page
         * console output is logged only in debug mode.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (debugMode) {
                Log.d("CONTENT", String.format("%s @ %d: %s", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()));
            }
            return true;
        }

    }

    /**
     * Returning true skips the cookie logging, the bill report hook and the initial call in
     * onPageFinished.
     */
    protected boolean shouldSkipPageFinished(WebView view, String url) {
        return false;
    }

    /**
     * Turns page loads, SSL errors, request interception and link clicks into calls to the
     * overridable hooks of the outer view.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("DratetoWebViewExt [" + channel + "] on PageFinished.\n" + url);
            boolean skip = shouldSkipPageFinished(view, url);
            if (skip) return;

            Logger.debug("onPageFinished cookies = " + CookieManager.getInstance().getCookie(url));
            // Both checks are substring matches on the finished URL. A local page, or any URL
            // containing "webview-loader", is initialised with this view's channel after it loads.
            if (url.contains("billreport")) {
                onBillReportPage(url);
            }
            if (localFileMode || url.contains("webview-loader")) {
                dratetoLibInitial(channel);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A subclass that handles the error must itself call proceed or cancel on the handler.
            boolean didHandle = handleSslError(view, handler, error);
            if (didHandle) return;

            onSslError(handler, error);
        }

        private void onSslError(SslErrorHandler handler, SslError error) {
            // Every product except TBS sees a dialog built from the SSL_ERROR message and the
            // failing URL. In all cases the load is cancelled.
            if (!ACCInfo.getInstance().getTPProdID().equals("TBS")) {
                String msg = ACCInfo.getInstance().getMessage("SSL_ERROR", error.getUrl());
                showDialog(msg);
            }
            handler.cancel();
        }

        @SuppressWarnings("deprecation")
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A non-null response from the hook replaces the network load. null falls back to the
            // default handling.
            WebResourceResponse response = interceptRequest(view, request);
            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is the string-based override, and every decision is made in handleUrlOverride.
            boolean didHandle = handleUrlOverride(view, url);
            if (didHandle) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    protected boolean handleSslError(WebView view, final SslErrorHandler handler, final SslError error) {
        return false;
    }

    protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    protected boolean handleUrlOverride(WebView view, String url) {
        //"STOCK(2882)"
        if (url.contains("STOCK(")) {
            // Takes the text after the last "(" and removes ")". For example, "STOCK(2882)" gives
            // "2882".
            String code = url.substring(url.lastIndexOf("(") + 1).replace(")", "");

            // Without a registered listener, the app forwards to its stock quotation page, and
            // only when the code is non-empty.
            if (getTouchStockFromWebView() == null) {
                if (!TextUtils.isEmpty(code)) {
                    onForward(ForwardId.StockQuotation, code);
                }
            } else {
                // The listener is called even when the code is empty.
                getTouchStockFromWebView().openQuotation(code);
            }
            return true;
        } else if (url.contains("http://") || url.contains("https://")) {
            // Returns true either way, so WebView never loads these links on its own. Unhandled
            // ones load in this view through loadUrlAsync.
            boolean didHandle = commonUrlAction(url);
            if (!didHandle) {
                loadUrlAsync(url);
            }
            return true;
        } else if (url.contains("tel://")) {
            dial(url);
            return true;
        } else {
            return commonUrlAction(url);
        }
    }

    /**
     * Its webView field is cast to DratetoWebViewExt in every method, so it must only be built
     * with an instance of this class.
     */
    private static class MyJsNotifyInterface extends WebViewJsNotifyInterface {


        public MyJsNotifyInterface(Context context, WebView webView) {
            super(context, webView);
        }


        @Override
        public void forwardPage(String page, String cause) {
            ((DratetoWebViewExt) webView).forwardPage(page, cause);
        }


        @Override
        public long getServerTime() {
            return ((DratetoWebViewExt) webView).getServerTime();
        }


        @Override
        public void notifyExitMessage(String message) {
            ((DratetoWebViewExt) webView).notifyExitMessage(message);
        }

        @Override
        public void sendCommand(String parameter, String arg, String callbackName) {
            ((DratetoWebViewExt) webView).sendCommand(parameter, arg, callbackName);
        }

        /**
         * Chooses the plain text dialog or the HTML dialog of the outer view.
         */
        @Override
        public void showDialog(String msg, boolean isTextMessage) {
            if (isTextMessage) ((DratetoWebViewExt) webView).showDialog(msg);
            else ((DratetoWebViewExt) webView).showHtmlDialog(msg);
        }

        @Override
        public void showFilterButton(boolean visible) {
            ((DratetoWebViewExt) webView).ShowFilterButton(visible);
        }

        @Override
        public String getExtra() {
            return ((DratetoWebViewExt) webView).getExtra();
        }

        /**
         * This getter and the three after it read the outer view's constructor values directly, so
         * they match what buildQueryParams sends.
         */
        @Override
        public String getPidDesc() {
            return ((DratetoWebViewExt) webView).prodDesc;
        }

        @Override
        public String getVer() {
            return ((DratetoWebViewExt) webView).version;
        }

        @Override
        public String getApVer() {
            return ((DratetoWebViewExt) webView).appVersion;
        }

        @Override
        public String getHid() {
            return ((DratetoWebViewExt) webView).hostId;
        }


        /**
         * Null unless the subclass overrides getLibGetIdMethodPwd.
         */
        @Override
        public String getUserPwd(UserInfo userInfo) {
            return ((DratetoWebViewExt) webView).getLibGetIdMethodPwd(userInfo);
        }

    }

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onShowFileChooser and read by onActivityResult when the camera returns no data URI.
     */
    private String mCameraPhotoPath;
    private Uri mCapturedImageURI = null;
    /**
     * The pending file-chooser callback. It is null whenever no chooser is open and is cleared
     * after each delivery.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code the host Activity must forward to onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE = 998;
    private final static int FILECHOOSER_RESULTCODE = 111;

    /**
     * Java-side receiver for the report.showicon and report.showdialog page commands, registered
     * through setIActiveMessageCallback.
     */
    public interface IActiveMessageJavaCallback {
        void dratetoLibReportShowIcon(String param, String order, String oderColor, String deal, String dealColor, String show);

        void dratetoLibReportShowDialog(String param, String show);
    }

    /**
     * Logs at debug level any HTML string passed to processHTML from page script.
     */
    class LoadListener {
        @JavascriptInterface
        public void processHTML(String html) {
            Logger.debug(html);
        }
    }
}
