/*
 * Converts between dp and pixels with the system display density, and builds a RectF for a view's
 * bounds in window or screen coordinates from its location and its measured size.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import android.content.res.Resources;
import android.graphics.RectF;
import android.view.View;

final class Utils {
  /**
   * Example: at density 2.0, 10 dp gives 20 px, and pxToDp turns 20 px back into 10 dp.
   */
  public static float dpToPx(final float dp) {
    return dp * Resources.getSystem().getDisplayMetrics().density;
  }

  public static float pxToDp(final float px) {
    return px / Resources.getSystem().getDisplayMetrics().density;
  }

  public static RectF calculateRectInWindow(final View view) {
    final int[] location = new int[2];
    view.getLocationInWindow(location);
    // Uses the measured size, so before the view is measured the rect has zero width and height.
    return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(),
        location[1] + view.getMeasuredHeight());
  }

  public static RectF calculateRectOnScreen(final View view) {
    final int[] location = new int[2];
    view.getLocationOnScreen(location);
    return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(),
        location[1] + view.getMeasuredHeight());
  }
}
