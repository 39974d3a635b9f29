package com.drateto.trade.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

/**
 * The "tendy" info pop-up: a message box with the text given to setInfo (level 1: a notice sent
 * by the server, 2: the explanation of the page on screen). The text may hold HTML.
 */
public class TendyHelper {

    private Context context;
    private int level;
    private String info;

    public void setInfo(Context context, int level, String info) {
        this.context = context;
        this.level = level;
        this.info = info;
    }

    public void Info_Alert() {
        if (context == null || TextUtils.isEmpty(info)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(level == 1 ? "系統訊息" : "說明")
                .setMessage(Html.fromHtml(info))
                .setPositiveButton("確定", null)
                .show();
    }
}
