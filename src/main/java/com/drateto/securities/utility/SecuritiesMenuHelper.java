package com.drateto.securities.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.IFunction;

/**
 * Menu items of the securities menu that leave the page: another app, an MLS service page, a web
 * page.
 */
public class SecuritiesMenuHelper {

    /**
     * Opens another app: param is its package name (opened, else its store page) or a URI.
     * withData adds the extra (key, value) to the intent.
     */
    public static void OpenAPP(Activity activity, String menuType, String headerName, String param, boolean withData,
                               String key, String value) {
        if (activity == null || TextUtils.isEmpty(param)) {
            return;
        }
        Intent intent;
        if (param.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
        } else {
            intent = activity.getPackageManager().getLaunchIntentForPackage(param);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + param));
            }
        }
        if (withData && !TextUtils.isEmpty(key)) {
            intent.putExtra(key, value);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug("OpenAPP " + menuType + " (" + headerName + "): " + param, e);
        }
    }

    /** the MLS service page ("MENU_MLS"; MLS_Area takes no index) */
    public static void ShowMLS(Activity activity, String index) {
        if (!(activity instanceof IFunction)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "MENU_MLS");
        ((IFunction) activity).doFunctionEvent(bundle);
    }

    /** a web page of the menu (its URL from the config) */
    public static void UrlMLS(Activity activity, String menuType, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.debug("UrlMLS: no URL for " + menuType);
            return;
        }
        TPUtil.openWebPage(activity, url);
    }
}
