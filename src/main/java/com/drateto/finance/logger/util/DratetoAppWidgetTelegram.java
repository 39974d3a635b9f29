/*
 * Builds request URLs for stock quote, chart, news, personal-message and login endpoints. Most
 * builders pick a base host from a carrier string, join their parameters as key=value pairs with
 * '&', and pass the result to addAuthorizedParam. That method appends a Taipei-time timestamp,
 * product and SN constants, and an SDX signature computed through the static widgetEncrypt.
 * widgetEncrypt is shared state and must be set before signing; if it is null, the exception is
 * caught and the URL comes back unsigned. Several Context-taking builders first call
 * Utility.setAppwidgetUsedCount, and parameter values are appended exactly as given.
 */
package com.drateto.finance.logger.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drateto.finance.logger.object.DeviceTypeInfo;
import com.drateto.finance.logger.object.ORGInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * All members are static, so every caller shares the single widgetEncrypt reference and the class
 * keeps no other mutable state.
 */
public class DratetoAppWidgetTelegram {

    public static final boolean DEBUG = false;
    public static final String TAG = "DratetoAppWidgetTelegram";

    /**
     * FUNC_ values are path fragments placed after a base host, except
     * FUNC_SUBSCRIPTION_PREFECTURE and FUNC_PNLOGIN, which are complete URLs used as they stand.
     */
    public static final String FUNC_STK_INFO = "SpStks_mtk";
    public static final String FUNC_CHART = "stkimg_android_mtk.asp";
    public static final String FUNC_NEWS = "SpPDANewsExport";
    public static final String FUNC_SUBSCRIPTION_PREFECTURE = "http://10.99.0.89/SpPdaApplyStock";
    public static final String FUNC_PNLOGIN = "https://log.vendor.example/stockapi/justlog.asp";
    public static final String FUNC_PERSONAL_MESSAGE = "SpPushCatTitle2";
    /**
     * The path ends in "SerialNo=", so appending the serial number completes the query, while
     * UserID stays empty.
     */
    public static final String FUNC_PERSONAL_MESSAGE_DETAIL = "SpPushCatSno?UserID=&SerialNo=";

    /**
     * addAuthorizedParam appends these four values as given; AUTH_PRODUCT and AUTH_SN also go into
     * the string that is signed, so changing either changes every SDX value.
     */
    public static final String AUTH_SN = "com.drateto.easy";
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";
    public static final String AUTH_PRODUCT = "MTKEASY";
    public static final String AUTH_SMX = "EASY";

    /**
     * Must be assigned before any signing builder runs, because addAuthorizedParam calls it
     * without a null check; a null here makes every signed builder return its URL without auth
     * parameters.
     */
    public static ILoggerWidgetEncrypt widgetEncrypt;
    public static final String CHART_TYPE_DAYTICK = "DAYTICK";

    /**
     * Widget chart builders treat any width below 1 or above 480 as 480, and any height below 1 or
     * above 300 as 300; they never clamp to 1.
     */
    public static final int CHART_WIDGET_MAX_WIDTH = 480;
    public static final int CHART_WIDGET_MAX_HEIGHT = 300;
    /**
     * These short field keys form part of the default field list in buildStockInfoDefaultString.
     */
    public static final String NAME = "n";
    public static final String CHANGE_PERCENT = "chgp";
    public static final String D = "d";
    public static final int CHART_BG_COLOR_BLACK = 0;
    public static final int CHART_BG_COLOR_WHITE = 1;

    /**
     * getHost and the buildUrlQueryString overloads choose among these base hosts. host is the
     * default, and carrier "CHT" or "FET" selects chtHost or fetHost. uatHost and the two test
     * hosts are reached only through the flag overload, chartHost only through
     * buildWearChartHostUrlQueryString, and personalMessageHost only through the message builders.
     */
    public static final String host = "https://stock-a.vendor.example/";
    public static final String chtHost = "http://carrier-one.example/";
    public static final String fetHost = "https://carrier-two.example/";
    public static final String uatHost = "http://10.99.0.89/";
    public static final String testhost1 = "https://192.168.2.126/";
    public static final String testhost2 = "https://staging.vendor.example:8080/";
    public static final String chartHost = "https://stock-b.vendor.example/";
    public static final String personalMessageHost = "https://push.vendor.example:8899/";

    /**
     * The result is the fixed full URL whatever context and carrier are passed.
     */
    public static String buildSubscriptionPrefectureString(Context context, String carrier) {
        return FUNC_SUBSCRIPTION_PREFECTURE;
    }

    /**
     * Appends all eighteen values in a fixed order after FUNC_PNLOGIN; StringBuilder turns a null
     * argument into the literal text "null", so callers must pass "" for absent values.
     */
    public static String buildPnlogin(String org, String pid, String dtype, String os, String hid,
                                      String ver, String cpno, String cip, String mdvpn,
                                      String sno, String appid, String pushsno,
                                      String toll_op, String toll_uid, String toll_issub,
                                      String start_t, String login_t, String wttype) {
        return new StringBuilder(FUNC_PNLOGIN + "?")
                .append("org=").append(org).append("&")
                .append("pid=").append(pid).append("&")
                .append("dtype=").append(dtype).append("&")
                .append("os=").append(os).append("&")
                .append("hid=").append(hid).append("&")
                .append("ver=").append(ver).append("&")
                .append("cpno=").append(cpno).append("&")
                .append("cip=").append(cip).append("&")
                .append("mdvpn=").append(mdvpn).append("&")
                .append("sno=").append(sno).append("&")
                .append("appid=").append(appid).append("&")
                .append("pushsno=").append(pushsno).append("&")
                .append("toll_op=").append(toll_op).append("&")
                .append("toll_uid=").append(toll_uid).append("&")
                .append("toll_issub=").append(toll_issub).append("&")
                .append("start_t=").append(start_t).append("&")
                .append("login_t=").append(login_t).append("&")
                .append("wttype=").append(wttype)
                .toString();
    }

    /**
     * Fills dtype and os from the running device, passes "" for sno, pushsno and toll_issub, and
     * maps a null cpno or wttype to "", so these never appear as "null". All other arguments pass
     * through unchanged.
     */
    public static String buildPnlogin(String org, String pid, String hid, String ver, String cpno,
                                      String cip, String mdvpn, String appid,
                                      String toll_op, String toll_uid,
                                      String start_t, String login_t, String wttype) {
        // device model and OS level are filled in from the running device
        String dtype = "";
        // If encoding throws, dtype stays "" and the URL is still built.
        try {
            dtype = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        String os = "";
        try {
            // SDK_INT is the API level as digits, for example 30 becomes "30" before encoding.
            os = URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT).replaceAll(";", "@"), "utf-8");
        } catch (Exception e) {
        }

        return buildPnlogin(org, pid, dtype, os, hid, ver, cpno == null ? "" : cpno, cip, mdvpn,
                "", appid, "", toll_op, toll_uid, "", start_t, login_t, wttype == null ? "" : wttype);
    }

    /**
     * Unlike the list builders, the detail URL is not signed, and the Context overload below
     * returns the same string.
     */
    public static String buildPersonalMessageDetailString(String serialNo) {
        return personalMessageHost + FUNC_PERSONAL_MESSAGE_DETAIL + serialNo;
    }

    public static String buildPersonalMessageDetailString(Context context, String serialNo, String carrier) {
        return personalMessageHost + FUNC_PERSONAL_MESSAGE_DETAIL + serialNo;
    }

    /**
     * For userid "42" and ver "1" the query is "?Userid=CPNO42&Cat=1" on personalMessageHost, then
     * signed without a Context.
     */
    public static String buildPersonalMessageString(String userid, String ver) {
        String url = personalMessageHost + FUNC_PERSONAL_MESSAGE + "?" +
                "Userid=CPNO" + userid + "&Cat=" + ver;
        return addAuthorizedParam(url);
    }

    /**
     * Context and carrier do not change the URL; the result equals the two-argument overload.
     */
    public static String buildPersonalMessageString(Context context, String userid, String ver, String carrier) {
        String url = personalMessageHost + FUNC_PERSONAL_MESSAGE + "?" +
                "Userid=CPNO" + userid + "&Cat=" + ver;
        return addAuthorizedParam(url);
    }

    /**
     * Always uses the default host whatever the carrier, and is not signed. newsId "7" gives
     * "...?cid=7&CateCode=NEW"; a null or empty id gives "...?CateCode=NEW".
     */
    public static String buildNewsInfoAllString(Context context, String carrier, String newsId) {
        StringBuilder url = new StringBuilder();
        url.append(host)
                .append(FUNC_NEWS).append("?");

        ArrayList<String> params = new ArrayList<>();

        if (newsId != null && newsId.length() > 0) {
            params.add(String.format("%s=%s", "cid", newsId));
        }
        params.add(String.format("%s=%s", "CateCode", "NEW"));

        return String.valueOf(url.append(TextUtils.join("&", params)));
    }

    public static String buildStockInfoAllString(Context context, String carrier, String[] stkeys) {
        return buildStockInfoAllString(context, carrier, stkeys, null);
    }

    public static String buildStockInfoAllString(String carrier, String[] stkeys) {
        return buildStockInfoAllString(carrier, stkeys, null);
    }

    /**
     * A null or empty fields array omits the fields parameter. Because the parameters sit in a
     * HashMap, the order of stks and fields in the query is not fixed.
     */
    public static String buildStockInfoAllString(Context context, String carrier, String[] stkeys, String[] fields) {

        Map<String, String> params = new HashMap<>();
        params.put("stks", TextUtils.join(",", stkeys));

        if (fields != null && fields.length > 0) {
            params.put("fields", TextUtils.join(",", fields));
        }

        return buildUrlQueryString(context, carrier, FUNC_STK_INFO, params);
    }

    /**
     * Same URL as the four-argument overload, but it first calls Utility.setAppwidgetUsedCount
     * with the carrier and subidentity.
     */
    public static String buildStockInfoAllString(Context context, String carrier, String[] stkeys, String[] fields, String subidentity) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");

        Map<String, String> params = new HashMap<>();
        params.put("stks", TextUtils.join(",", stkeys));

        if (fields != null && fields.length > 0) {
            params.put("fields", TextUtils.join(",", fields));
        }

        return buildUrlQueryString(context, carrier, FUNC_STK_INFO, params);
    }

    /**
     * Signs with no Context, and the chosen buildUrlQueryString overload calls carrier.equals, so
     * carrier must be non-null here.
     */
    public static String buildStockInfoAllString(String carrier, String[] stkeys, String[] fields) {

        Map<String, String> params = new HashMap<>();
        params.put("stks", TextUtils.join(",", stkeys));

        if (fields != null && fields.length > 0) {
            params.put("fields", TextUtils.join(",", fields));
        }

        return buildUrlQueryString(carrier, FUNC_STK_INFO, params);
    }

    /**
     * CT, ID, W, H and BC are always sent, while C is sent only when non-null and ALPHA only when
     * alpha is 0 to 255, so -1 leaves it out. No size clamping happens at this level.
     */
    public static String buildChartString(Context context, String carrier, String ct, String id,
                                          int w, int h, String c, int bc, int alpha) {

        Map<String, String> params = new HashMap<>();
        params.put("CT", ct);
        params.put("ID", id);
        params.put("W", String.valueOf(w));
        params.put("H", String.valueOf(h));
        params.put("BC", String.valueOf(bc));
        if (c != null) {
            params.put("C", c);
        }
        if (alpha >= 0 && alpha <= 255) {
            params.put("ALPHA", String.valueOf(alpha));
        }

        return buildUrlQueryString(context, carrier, FUNC_CHART, params);
    }

    /**
     * Same parameters, but the host comes from buildWearChartHostUrlQueryString: "CHT" gives
     * chtHost and every other carrier, FET included, gives chartHost.
     */
    public static String buildChartString(String carrier, String ct, String id,
                                          int w, int h, String c, int bc, int alpha) {

        Map<String, String> params = new HashMap<>();
        params.put("CT", ct);
        params.put("ID", id);
        params.put("W", String.valueOf(w));
        params.put("H", String.valueOf(h));
        params.put("BC", String.valueOf(bc));
        if (c != null) {
            params.put("C", c);
        }
        if (alpha >= 0 && alpha <= 255) {
            params.put("ALPHA", String.valueOf(alpha));
        }

        return buildWearChartHostUrlQueryString(carrier, FUNC_CHART, params);
    }

    /**
     * Requests the fields mid, n, d, v and chgp in that list order.
     */
    public static String buildStockInfoDefaultString(Context context, String carrier, String[] stkeys) {
        return buildStockInfoString(context, carrier, stkeys, new String[]{"mid", NAME, D, "v", CHANGE_PERCENT});
    }

    /**
     * Unlike buildStockInfoAllString, fields is always emitted here, so the caller must supply an
     * array.
     */
    public static String buildStockInfoString(Context context, String carrier, String[] stkeys, String[] fields) {

        Map<String, String> params = new HashMap<>();
        params.put("stks", TextUtils.join(",", stkeys));
        params.put("fields", TextUtils.join(",", fields));

        return buildUrlQueryString(context, carrier, FUNC_STK_INFO, params);

    }

    public static String buildStockInfoString(Context context, String carrier, String[] stkeys, String[] fields, String subidentity) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");

        Map<String, String> params = new HashMap<>();
        params.put("stks", TextUtils.join(",", stkeys));
        params.put("fields", TextUtils.join(",", fields));

        return buildUrlQueryString(context, carrier, FUNC_STK_INFO, params);
    }

    public static String buildWidgetChartString(Context context, String carrier, String info, int w, int h, String c, int bc, int alpha, String subidentity) {
        // For example, w 0 becomes 480, w 700 becomes 480, and w 320 stays 320; h 0 or 350 becomes
        // 300.
        w = w < 1 || w > CHART_WIDGET_MAX_WIDTH ? CHART_WIDGET_MAX_WIDTH : w;
        h = h < 1 || h > CHART_WIDGET_MAX_HEIGHT ? CHART_WIDGET_MAX_HEIGHT : h;
        // A null chart type becomes DAYTICK, so widget charts always send a C parameter.
        c = c == null ? CHART_TYPE_DAYTICK : c;

        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");
        // CT is fixed to "widget" and info becomes the ID parameter.
        return buildChartString(context, carrier, "widget", info, w, h, c, bc, alpha);
    }

    /**
     * Delegates with ct "widget"; the clamping and DAYTICK default happen in the overload it
     * calls.
     */
    public static String buildWidgetChartString(String carrier, String info, int w, int h, String c, int bc, int alpha) {
        return buildWidgetChartString(carrier, info, "widget", w, h, c, bc, alpha);
    }

    public static String buildWidgetChartString(Context context, String carrier, String info, String ct, int w, int h, String c, int bc, int alpha, String subidentity) {
        w = w < 1 || w > CHART_WIDGET_MAX_WIDTH ? CHART_WIDGET_MAX_WIDTH : w;
        h = h < 1 || h > CHART_WIDGET_MAX_HEIGHT ? CHART_WIDGET_MAX_HEIGHT : h;
        c = c == null ? CHART_TYPE_DAYTICK : c;

        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");
        return buildChartString(context, carrier, ct, info, w, h, c, bc, alpha);
    }

    /**
     * This Context-free variant clamps like the others but does not call
     * Utility.setAppwidgetUsedCount.
     */
    public static String buildWidgetChartString(String carrier, String info, String ct, int w, int h, String c, int bc, int alpha) {
        w = w < 1 || w > CHART_WIDGET_MAX_WIDTH ? CHART_WIDGET_MAX_WIDTH : w;
        h = h < 1 || h > CHART_WIDGET_MAX_HEIGHT ? CHART_WIDGET_MAX_HEIGHT : h;
        c = c == null ? CHART_TYPE_DAYTICK : c;

        return buildChartString(carrier, ct, info, w, h, c, bc, alpha);
    }

    /**
     * Matching is case-sensitive, and a null or unrecognised carrier falls back to host.
     */
    public static String getHost(String carrier) {
        String domain = "";

        if (carrier != null) {
            if (carrier.equals("CHT")) {
                domain = chtHost;
            } else if (carrier.equals("FET")) {
                domain = fetHost;
            } else {
                domain = host;
            }
        } else {
            domain = host;
        }

        return domain;
    }

    /**
     * "CHT" and "FET" return fixed hosts. Any other type picks a random element of anycastAddrs,
     * using a new Random on each call, and a null list yields "".
     */
    public static String getDomainHost(String type, List<String> anycastAddrs) {
        String domain = "";

        if (type != null) {
            if (type.equals("CHT")) {
                return chtHost;
            } else if (type.equals("FET")) {
                return fetHost;
            }
        }

        Random random = new Random();
        domain = anycastAddrs != null ? anycastAddrs.get(random.nextInt(anycastAddrs.size())) : domain;

        return domain;
    }

    /**
     * 產生群組的CGI指令
     *
     * @param stks   群組股票代碼
     * @param fields 欄位
     */
    public static String getGroupCommand(Context context, String[] stks, String[] fields, String subidentity) {
        // 產生 command
        StringBuilder url;
        // The command carries no host part, only FUNC_STK_INFO and its query, signed with the
        // given context.
        url = new StringBuilder();

        String carrier = "";
        // An empty carrier is what gets passed to Utility.setAppwidgetUsedCount for group
        // commands.
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");

        Map<String, String> params = new HashMap<>();
        params.put("stks", TextUtils.join(",", stks));
        if (fields != null && fields.length > 0) {
            params.put("fields", TextUtils.join(",", fields));
        }

        // Parameters come from a HashMap, so stks and fields may appear in either order.
        url.append(FUNC_STK_INFO);
        ArrayList<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            values.add(String.format("%s=%s", e.getKey(), e.getValue()));
        }

        url.append("?");
        url.append(TextUtils.join("&", values));

        return addAuthorizedParam(context, url.toString());
    }

    /**
     * 產生即時走勢圖的CGI指令
     */
    public static String getChartDiagramCommand(Context context, String carrier, String stock_num, int w, int h, String chart_type, int bc, int alpha, String subidentity) {
        // 產生 command
        StringBuilder cmd = new StringBuilder();

        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");

        // Uses the same clamping as the widget chart builders, so 0 or oversize dimensions become
        // 480 by 300.
        w = w < 1 || w > CHART_WIDGET_MAX_WIDTH ? CHART_WIDGET_MAX_WIDTH : w;
        h = h < 1 || h > CHART_WIDGET_MAX_HEIGHT ? CHART_WIDGET_MAX_HEIGHT : h;

        String c = (chart_type == null) ? CHART_TYPE_DAYTICK : chart_type;

        // Unlike the map-based builders, the order here is fixed as CT, ID, W, H, BC, C, and CT is
        // always "widget".
        cmd.append(FUNC_CHART)
                .append("?").append("CT=widget")
                .append("&").append("ID=").append(stock_num)
                .append("&").append("W=").append(String.valueOf(w))
                .append("&").append("H=").append(String.valueOf(h))
                .append("&").append("BC=").append(String.valueOf(bc))
                .append("&C=").append(c);

        if (alpha >= 0 && alpha <= 255) {
            cmd.append("&ALPHA=").append(String.valueOf(alpha));
        }

        return addAuthorizedParam(context, cmd.toString());
    }

    /**
     * 產生個股新聞的CGI指令
     */
    public static String getNewsCommand(Context context, String carrier, String newsId, String subidentity) {
        // The news command has no host and, unlike the other commands, is returned without auth
        // parameters.
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");
        StringBuilder cmd = new StringBuilder();

        cmd.append(FUNC_NEWS).append("?");

        if (newsId != null && newsId.length() > 0) {
            cmd.append("cid=").append(newsId).append("&");
        }

        return String.valueOf(cmd.append("CateCode=NEW"));
    }

    /**
     * The order is fixed as stks then fields, and both arrays are joined with commas.
     */
    public static String getSTKCommand(Context context, String carrier, String[] stks, String[] fields, String subidentity) {
        Utility.setAppwidgetUsedCount(context, ORGInfo.GWIDGET, DeviceTypeInfo.WT, carrier, subidentity, "");
        StringBuilder url = new StringBuilder();

        url.append(FUNC_STK_INFO);
        url.append("?").append("stks=").append(TextUtils.join(",", stks))
                .append("&")
                .append("fields=").append(TextUtils.join(",", fields));

        return addAuthorizedParam(context, url.toString());
    }

    /**
     * Builds a signature from the current Taipei time and appends it with the fixed auth values;
     * the context argument passes through from callers that have one.
     */
    public static String addAuthorizedParam(Context context, String url) {
        String json = null;

        try {
            final String DATE_FORMAT = "yyyyMMddHHmmss";

            // use a fixed Locale so digits are always ASCII
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

            // use time zone for Taipei
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

            // now
            Date today = new Date();

            // get current date time with user parse format
            String formattedDate = sdf.format(today);

            // key is the minutes and seconds of the timestamp plus a fixed suffix
            String sTmpGroup = formattedDate.substring(10, 14);
            // Characters 10 to 13 of the yyyyMMddHHmmss text are minutes and seconds, so 30
            // minutes 45 seconds gives key "3045MTco", which changes every second.
            String key = sTmpGroup + "MTco";

            // 產生驗證碼
            String szCmdCode = formattedDate + AUTH_PRODUCT + AUTH_SN;

            // widgetEncrypt is set by the widget's updater (StkQuoteUpdater.onCreate) to the
            // widget's own signing, WidgetHelper.encrypt.
            json = DratetoAppWidgetTelegram
                    .widgetEncrypt.encrypt(szCmdCode, key, true);

            StringBuffer buffer = new StringBuffer(url);
            // Picks the separator so that both bare paths and URLs that already have a query work;
            // "SpStks_mtk" becomes "SpStks_mtk?old=1&...", and "SpStks_mtk?stks=1" gets
            // "&old=1&...".
            if (url.indexOf("?") < 0) {
                buffer = buffer.append("?");
            } else {
                buffer = buffer.append("&");
            }
            // Parameters follow a fixed order, and the list ends with charset=utf8 with no
            // trailing '&'.
            buffer = buffer.append("old=1").append("&");
            buffer = buffer.append("timestamp=").append(formattedDate).append("&");
            buffer = buffer.append("product=").append(AUTH_PRODUCT).append("&");
            buffer = buffer.append("SN=").append(AUTH_SN).append("&");
            buffer = buffer.append("SDX=").append(json).append("&");
            buffer = buffer.append("SMX=").append(AUTH_SMX).append("&");
            buffer = buffer.append("KEY=").append(AUTH_KEY).append("&");
            buffer = buffer.append("charset=utf8");
            return buffer.toString();
        } catch (Exception e) {
            // Any failure, such as a null widgetEncrypt, is only printed, and the original url is
            // returned unsigned instead of an exception being thrown.
            e.printStackTrace();
        }

        return url;
    }

    /**
     * The Userid is "G" plus carrier plus userid, so "CHT" and "42" give "Userid=GCHT42" on
     * chtHost. Every other carrier uses personalMessageHost, and a null carrier becomes "Gnull".
     */
    public static String buildPersonalMessageString(String carrier, String userid, String ver) {
        if ("CHT".equals(carrier)) {
            String url = chtHost + FUNC_PERSONAL_MESSAGE + "?" +
                    "Userid=G" + carrier + userid + "&Cat=" + ver;
            return addAuthorizedParam(url);
        }

        String url = personalMessageHost + FUNC_PERSONAL_MESSAGE + "?" +
                "Userid=G" + carrier + userid + "&Cat=" + ver;
        return addAuthorizedParam(url);
    }

    /**
     * carrier.equals is called directly, so carrier must be non-null. With null params, no '?' is
     * added and addAuthorizedParam supplies one.
     */
    public static String buildWearChartHostUrlQueryString(String carrier, String cgi, Map<String, String> params) {
        StringBuilder url = new StringBuilder();
        if (carrier.equals("CHT")) {
            url.append(chtHost);
        } else {
            url.append(chartHost);
        }
        url.append(cgi);

        if (params != null) {
            ArrayList<String> values = new ArrayList<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                values.add(String.format("%s=%s", e.getKey(), e.getValue()));
            }

            url.append("?");
            url.append(TextUtils.join("&", values));
        }

        return addAuthorizedParam(String.valueOf(url));
    }

    /**
     * This is the only buildUrlQueryString overload that accepts a null carrier, mapping it to
     * host.
     */
    public static String buildUrlQueryString(Context context, String carrier, String cgi, Map<String, String> params) {
        StringBuilder url = new StringBuilder();
        if (carrier != null) {
            if (carrier.equals("CHT")) {
                url.append(chtHost);
            } else if (carrier.equals("FET")) {
                url.append(fetHost);
            } else {
                url.append(host);
            }
        } else {
            url.append(host);
        }
        url.append(cgi);

        if (params != null) {
            ArrayList<String> values = new ArrayList<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                values.add(String.format("%s=%s", e.getKey(), e.getValue()));
            }

            url.append("?").append(TextUtils.join("&", values));
        }

        return addAuthorizedParam(context, url.toString());
    }

    /**
     * Requires a non-null carrier and signs without a Context.
     */
    public static String buildUrlQueryString(String carrier, String cgi, Map<String, String> params) {
        StringBuilder url = new StringBuilder();
        if (carrier.equals("CHT")) {
            url.append(chtHost);
        } else if (carrier.equals("FET")) {
            url.append(fetHost);
        } else {
            url.append(host);
        }
        url.append(cgi);

        if (params != null) {
            ArrayList<String> values = new ArrayList<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                values.add(String.format("%s=%s", e.getKey(), e.getValue()));
            }

            url.append("?").append(TextUtils.join("&", values));
        }

        return addAuthorizedParam(url.toString());
    }

    /**
     * flag is read only when the carrier is neither "CHT" nor "FET". 0 selects uatHost, 1
     * testhost1, 2 testhost2, and any other value, such as -1, selects host.
     */
    public static String buildUrlQueryString(String carrier, String cgi, Map<String, String> params, int flag) {
        StringBuilder url = new StringBuilder();
        if (carrier.equals("CHT")) {
            url.append(chtHost);
        } else if (carrier.equals("FET")) {
            url.append(fetHost);
        } else {
            if (flag == 0) {
                url.append(uatHost);
            } else if (flag == 1) {
                url.append(testhost1);
            } else if (flag == 2) {
                url.append(testhost2);
            } else {
                url.append(host);
            }
        }
        url.append(cgi);

        if (params != null) {
            ArrayList<String> values = new ArrayList<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                values.add(String.format("%s=%s", e.getKey(), e.getValue()));
            }

            url.append("?").append(TextUtils.join("&", values));
        }

        return addAuthorizedParam(url.toString());
    }

    /**
     * Delegates with a null context, so the signing result is the same as in the Context overload.
     */
    public static String addAuthorizedParam(String url) {
        return addAuthorizedParam(null, url);
    }

}
