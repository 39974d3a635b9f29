/*
 * Resolves web service URLs from a mode setting and parameter values held by TPLib. asMode maps
 * the webUrlMode property string to a URLMODE, and the getServiceUrl overloads pick between
 * official and development URLs, preferring a TPLib parameter keyed by the item name when one
 * exists.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.widget.DratetoWebViewExt;

public class WebUriHelper {

    /* 取得開發模式常數值，無法識別的值回傳null */
    public static DratetoWebViewExt.URLMODE asMode(String mode) {
        // An empty or null string counts as official; "1", "2" and "3" map to develop, uat and
        // official.
        if (TextUtils.isEmpty(mode))
            return DratetoWebViewExt.URLMODE.official;
        return mode.equals("1") ? DratetoWebViewExt.URLMODE.develop :
                mode.equals("2") ? DratetoWebViewExt.URLMODE.uat :
                        mode.equals("3") ? DratetoWebViewExt.URLMODE.official : null;
    }

    /* 解析web的URL檔(mainUrl) */
    public static String getServiceUrl(@NonNull Context context,
                                        @NonNull TPLib tpLib,
                                        @NonNull String item,
                                        @NonNull String mainUrl) {
        // Looks up item plus "_URL", for example NEWS_URL for item NEWS, with mainUrl as the
        // default.
        item += "_URL";
        if (tpLib != null) {
            mainUrl = tpLib.getParamInfoValue(item, mainUrl);
        }
        return mainUrl;
    }

    public static boolean isWebSiteOfficial() {
        // An unrecognized mode gives null, which does not count as official.
        DratetoWebViewExt.URLMODE mode = asMode(Properties.getInstance().webUrlMode);
        return mode == DratetoWebViewExt.URLMODE.official;
    }

    /* 取得web服務的URL字串 */
    public static String getServiceUrl(@NonNull Context context,
                                       TPLib tpLib,
                                       @NonNull String item,
                                       @NonNull String mainUrl,
                                       String devUrl) {
        return getServiceUrl(context, tpLib, item, mainUrl,  devUrl, asMode(Properties.getInstance().webUrlMode));
    }

    /* 取得web服務的URL字串 */
    public static String getServiceUrl(@NonNull Context context,
                                       TPLib tpLib,
                                       @NonNull String item,
                                       @NonNull String url,
                                       String urlDev,
                                       @NonNull DratetoWebViewExt.URLMODE urlMode) {
        if (TextUtils.isEmpty(item))
            return "";
        // With no TPLib the mode alone decides: official returns url, and any other mode,
        // including null, returns urlDev as given, which may be null.
        if (tpLib == null) {
            return urlMode == DratetoWebViewExt.URLMODE.official ? url : urlDev;
        }
        String result;
        // For develop or uat, item NEWS reads NEWS_URL_DEV, defaulting to urlDev, or to url when
        // urlDev is empty. Official and null modes use NEWS_URL_OFFICIAL only when that key
        // exists.
        if (urlMode == DratetoWebViewExt.URLMODE.develop || urlMode == DratetoWebViewExt.URLMODE.uat) {
            result = tpLib.getParamInfoValue(item + "_URL_DEV", TextUtils.isEmpty(urlDev) ? url : urlDev);
        } else {
            if (TextUtils.isEmpty(urlDev))
                urlDev = url;
            result = url;
            if (tpLib.hasParamInfoKey(item + "_URL_OFFICIAL"))
                result = tpLib.getParamInfoValue(item + "_URL_OFFICIAL", url);
        }
        // An empty lookup result falls back to url.
        return TextUtils.isEmpty(result) ? url : result;
    }

}
