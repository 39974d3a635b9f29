package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/**
 * Receives the app's internal notifications (window and stock changes, touches, page scroll,
 * notifications) that AppInfo.observer passes to the screens registered for a type.
 */
public interface IObserver {
    /**
     * @param type the notification
     * @param data its values (may be null)
     * @param extras further values from the sender (may be null)
     */
    void updateChange(EnumSet.ObserverType type, Bundle data, Bundle extras);
}
