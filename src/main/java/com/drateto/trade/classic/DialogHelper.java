package com.drateto.trade.classic;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

/**
 * Plain one-button message dialogs of the classic trade screens.
 */
public class DialogHelper {

    private static final String OK = "確定";

    public static AlertDialog showAlertDialog(Context context, CharSequence message) {
        return showAlertDialog(context, null, message);
    }

    public static AlertDialog showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(OK, null);
        return builder.show();
    }

    public static AlertDialog showAlertDialogWithHTML(Context context, String html) {
        return showAlertDialog(context, Html.fromHtml(html));
    }
}
