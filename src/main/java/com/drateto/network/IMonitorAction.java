package com.drateto.network;

/**
 * One action that NetworkMonitor runs on each pass (every 300 ms).
 */
public interface IMonitorAction {
    public void doAction();
}
