/*
 * Removes a global-layout listener through one shared implementation. IMPL is always the API 16
 * subclass, so calls reach the non-deprecated removeOnGlobalLayoutListener, while the base class
 * holds the deprecated removeGlobalOnLayoutListener call.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import android.annotation.TargetApi;
import android.view.ViewTreeObserver;

/**
 * Covers the deprecated call in the base implementation.
 */
@SuppressWarnings("deprecation")
public final class ViewTreeObserverCompat {

  /**
   * Assigned once when the class loads; no branch here ever picks the base implementation.
   */
  static final ViewTreeObserverCompatBaseImpl IMPL =
      new ViewTreeObserverCompatApi16Impl();

  private ViewTreeObserverCompat() {}

  public static void removeOnGlobalLayoutListener(final ViewTreeObserver viewTreeObserver,
      final ViewTreeObserver.OnGlobalLayoutListener victim) {
    IMPL.removeOnGlobalLayoutListener(viewTreeObserver, victim);
  }

  static class ViewTreeObserverCompatBaseImpl {
    public void removeOnGlobalLayoutListener(final ViewTreeObserver viewTreeObserver,
        final ViewTreeObserver.OnGlobalLayoutListener victim) {
      viewTreeObserver.removeGlobalOnLayoutListener(victim);
    }
  }

  @TargetApi(16)
  static class ViewTreeObserverCompatApi16Impl extends ViewTreeObserverCompatBaseImpl {
    @Override
    public void removeOnGlobalLayoutListener(final ViewTreeObserver viewTreeObserver,
        final ViewTreeObserver.OnGlobalLayoutListener victim) {
      viewTreeObserver.removeOnGlobalLayoutListener(victim);
    }
  }
}
