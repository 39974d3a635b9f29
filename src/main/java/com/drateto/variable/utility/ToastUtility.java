package com.drateto.variable.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages to the user as toasts.
 */
public class ToastUtility {

	/**
	 * Shows the message as a short toast; an empty message shows nothing. Callers on other
	 * threads are served on the main thread.
	 */
	public static void showMessage(final Context context, final String message) {
		if (context == null || TextUtils.isEmpty(message))
			return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A short toast with the message, for the caller to show.
	 */
	public static Toast showNormalToast(Context context, String message) {
		return showNormalToast(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast showNormalToast(Context context, String message, int duration) {
		return Toast.makeText(context, message, duration);
	}
}
