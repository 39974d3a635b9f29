package com.drateto.function.classical.td;

import android.view.MotionEvent;

/**
 * Told of touches on TDViewV2: the event and the data index under it (-99999 when none).
 */
public interface ITDDiagramV1EventListener {
    void notifyTDViewTouchAction(MotionEvent event, int index);
}
