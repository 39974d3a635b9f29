package com.drateto.function.object;

/**
 * Told when a list pop-up (BaseCommonTypeListView) has opened a screen and should close.
 */
public interface DratetoPopupwindowInterface {
    void onDismissPopupwindow();
}
