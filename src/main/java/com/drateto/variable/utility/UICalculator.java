package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sizes from the screen's metrics. Layout values are written for a screen 320 units wide
 * (portrait); getRatioWidth scales such a value to the real screen width.
 */
public class UICalculator {

	/** width, in design units, of the screen the layout values are written for */
	private static final float BASE_WIDTH = 320f;

	private static final Paint measurePaint = new Paint();

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Screen width in pixels.
	 */
	public static float getWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static float getHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	/**
	 * The value (in design units) scaled to the current screen width.
	 */
	public static float getRatioWidth(Context context, int value) {
		return getRatioWidth(context, (float) value, false);
	}

	/**
	 * The value (in design units) scaled to the screen; with portrait set, the shorter side
	 * of the screen is taken as its width, so the size does not change with the orientation.
	 */
	public static float getRatioWidth(Context context, float value, boolean portrait) {
		DisplayMetrics metrics = getMetrics(context);
		return getRatioWidth(metrics.widthPixels, metrics.heightPixels, value, portrait);
	}

	public static float getRatioWidth(float width, float height, float value, boolean portrait) {
		float base = portrait ? Math.min(width, height) : width;
		return base * value / BASE_WIDTH;
	}

	public static int getRatioWidthInt(Context context, int value) {
		return (int) getRatioWidth(context, value);
	}

	/**
	 * Width of the text drawn in the given text size (pixels).
	 */
	public static float getTextWidth(String text, float textSize) {
		if (text == null)
			return 0;
		synchronized (measurePaint) {
			measurePaint.setTextSize(textSize);
			return measurePaint.measureText(text);
		}
	}

	/**
	 * The largest text size, not above textSize, at which the text fits in width pixels; a view
	 * given gets the text in that size.
	 */
	public static float getAutoTextSize(TextView view, String text, int width, float textSize) {
		float size = textSize;
		Paint paint = new Paint(view != null ? view.getPaint() : measurePaint);
		paint.setTextSize(size);
		if (text != null && width > 0) {
			while (size > 1 && paint.measureText(text) > width) {
				size -= 1;
				paint.setTextSize(size);
			}
		}
		if (view != null) {
			view.setText(text);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		return size;
	}

	/**
	 * Sets the text in the largest size, not above textSize, that fits in width pixels.
	 */
	public static void setAutoText(TextView view, String text, int width, float textSize) {
		if (view == null)
			return;
		view.setText(text);
		getAutoTextSize(view, text, width, textSize);
	}

	public static void setAutoText(TextView view, String text, int width, float textSize, int color) {
		if (view == null)
			return;
		setAutoText(view, text, width, textSize);
		view.setTextColor(color);
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * getMetrics(context).densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * dp value in pixels, rounded to the nearest pixel (at least one pixel for a non-zero value).
	 */
	public static int getDimensionPixelSize(Context context, int dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics(context));
		int size = (int) (px + 0.5f);
		if (size == 0 && dp != 0)
			size = dp > 0 ? 1 : -1;
		return size;
	}

	/**
	 * Pixel size (given for a 160 dpi screen) scaled to this screen's density.
	 */
	public static int zoomPixelSizeForScreen(Context context, int size) {
		return (int) (size * getMetrics(context).density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
