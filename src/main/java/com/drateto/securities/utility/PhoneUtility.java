package com.drateto.securities.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Phone helpers of the trade side.
 */
public class PhoneUtility {

    /** the phone's date in the given format, e.g. "yyyy" */
    public static String getSystemDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** opens the dialer with the number */
    public static void dialPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
