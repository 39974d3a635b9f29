package com.drateto.variable.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Pictures of the screen.
 */
public class ScreenCaptureUtility {

	/**
	 * The activity's window as drawn now, in the size of its root view.
	 */
	public static Bitmap takeScreenshotBitmap(Activity activity) {
		View root = activity.getWindow().getDecorView().getRootView();
		int width = Math.max(1, root.getWidth());
		int height = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		return bitmap;
	}
}
