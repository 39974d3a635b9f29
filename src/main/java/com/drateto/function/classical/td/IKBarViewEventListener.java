package com.drateto.function.classical.td;

import android.view.MotionEvent;

/**
 * Told of touches on KBarView2: the event and the bar index under it (-88888 when none).
 */
public interface IKBarViewEventListener {
    void notifyKBarViewTouchAction(MotionEvent event, int index);
}
