package com.drateto.widget;

/**
 * Told by a chart when a gesture asks for the other screen orientation (the host activity turns
 * the screen with the given ActivityInfo orientation).
 */
public interface IRotateEventListener {
    void setRequestedOrientation(int requestedOrientation);
}
