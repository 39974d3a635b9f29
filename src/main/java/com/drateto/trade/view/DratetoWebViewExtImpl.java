package com.drateto.trade.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;

/**
 * The broker web page of a channel (e-counter, password zone, club pages...) shown in the app.
 * The page is the broker site of the URL mode, which takes the channel and the user's
 * account as query parameters; subclasses name the channel and may build their own URL
 * (getUrl) and query (buildQueryParams) from the fields below.
 */
public class DratetoWebViewExtImpl extends DratetoWebViewExt {

    protected Activity activity;
    /** The page URL, without the query string. */
    protected String url = "";
    /** Page id the web library is initialised with: the channel. */
    protected String pageId;
    protected String platform = "Android";
    protected String pid;
    protected String osVer;
    protected String hid;
    protected String appVer;
    protected String storeVer;
    protected String bid = "";
    protected String acc = "";
    /** Initialise the page's web library when it has loaded. */
    protected boolean needsLibInit;
    /** The query string last built. */
    protected String params = "";

    public DratetoWebViewExtImpl(Activity activity) {
        this(activity, false);
    }

    public DratetoWebViewExtImpl(BaseFragment fragment, boolean javascriptInterface) {
        this(fragment.getActivity(), javascriptInterface);
    }

    public DratetoWebViewExtImpl(Activity activity, boolean javascriptInterface) {
        super(activity, ACCInfo.getInstance().getProductName(), CommonInfo.versionName, CommonInfo.versionName,
                false, PhoneInfo.imei);
        this.activity = activity;
        this.needsLibInit = javascriptInterface;
        pid = prodId;
        osVer = osVersion;
        hid = hostId;
        appVer = version;
        storeVer = appVersion;
        pageId = getChannel();
        UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
        if (userInfo != null) {
            UserDetailInfo detail = userInfo.getCurrentAccount(0);
            if (detail != null) {
                bid = detail.getBID();
                acc = detail.getAC();
            }
        }
    }

    @Override
    protected void setHttpParameter(String httpParameter) {
        super.setHttpParameter(httpParameter);
        params = httpParameter;
    }

    /** The start URL of the base, passed through getUrl so subclasses can replace it. */
    @Override
    protected void resolveStartUrl() {
        super.resolveStartUrl();
        url = startUrl;
        startUrl = getUrl();
    }

    /** The page URL to load (the query string is added by startPage). */
    public String getUrl() {
        return url;
    }

    /** Channels have no URL of their own: the broker page takes the channel as a parameter. */
    @Override
    public boolean setupChannelDependenceUrl(String channel) {
        return false;
    }

    @Override
    public String getChannelUrl(URLMODE mode) {
        return url;
    }

    /** No club site of its own: the broker site of the URL mode is used. */
    @Override
    public String getWebClubUrl() {
        return "";
    }

    @Override
    public String getWebClubMode() {
        return "";
    }

    @Override
    public void showDialog(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ACCInfo.getMessage("OK"), null).show();
    }

    @Override
    public void showHtmlDialog(String html) {
        new AlertDialog.Builder(activity).setMessage(Html.fromHtml(html)).setPositiveButton(ACCInfo.getMessage("OK"), null).show();
    }

    /** The page asks to close: its message is shown, then the page is left. */
    @Override
    public void notifyExitMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            showDialog(message);
        }
        activity.onBackPressed();
    }

    @Override
    public Object getPrevious() {
        return null;
    }

    @Override
    public long getServerTime() {
        return System.currentTimeMillis() + CommonUtility.getMargin();
    }

    /** Sends the page's TP command; the reply text goes to the page's callback function. */
    @Override
    public void sendCommand(String command, String arg, final String callbackName) {
        PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), command, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                String reply = telegramData.isSuccess() && telegramData.content != null
                        ? new String(telegramData.content) : (telegramData.message == null ? "" : telegramData.message);
                answerPage(callbackName, reply);
            }

            @Override
            public void callbackTimeout() {
                answerPage(callbackName, "");
            }
        });
    }

    private void answerPage(String callbackName, String reply) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        loadUrlAsync("javascript:" + callbackName + "('" + reply.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n") + "')");
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getExtra() {
        return "";
    }

    /** Channel pages have no filter button. */
    @Override
    public void ShowFilterButton(boolean visible) {
    }

    /** Opens the app page the web page names. */
    @Override
    public void forwardPage(String page, String cause) {
        if (activity instanceof IFunction && !TextUtils.isEmpty(page)) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", page);
            ((IFunction) activity).doFunctionEvent(bundle);
        }
    }

    @Override
    public boolean onProgressChange(WebView view, int newProgress) {
        return false;
    }

    /** A bill report page has loaded. */
    protected void handleBillReport(String url) {
        onBillReportPage(url);
    }

    /** A subclass's own handling of a loaded page; true when nothing else is to be done. */
    protected boolean handleCustomPageFinished(WebView view, String url) {
        return false;
    }
}
