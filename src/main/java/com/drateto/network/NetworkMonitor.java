/*
 * Runs the registered actions over and over on one background thread, sleeping 300 ms between
 * passes until stopped. Listeners are added and removed under a lock on the list, while each pass
 * works on a copy. start and stop only toggle a volatile flag, creating a thread when none is
 * alive.
 */
package com.drateto.network;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NetworkMonitor implements Runnable {
    private Thread worker;
    private volatile boolean stop;
    private ArrayList<IMonitorAction> queue = new ArrayList<>(5);
    boolean loggingEnabled;

    public void addActionListener(IMonitorAction action) {
        synchronized (queue) {
            queue.add(action);
        }
    }

    public void clearActionListener() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public void removeActionListener(IMonitorAction action) {
        if (action != null)
            synchronized (queue) {
                queue.remove(action);
            }
    }

    @Override
    public void run() {
        loggingEnabled = Logger.level > 0;
        while (!stop) {
            try {
                if (queue != null) {
                    IMonitorAction[] actions;
                    synchronized (queue) {
                        // Because actions run on a copy taken under the lock, an action can add or
                        // remove listeners mid-pass without a ConcurrentModificationException. A
                        // removed listener still runs once in the current pass.
                        actions = queue.toArray(new IMonitorAction[0]);
                    }
                    for (int i = 0; i < actions.length; i++)
                        actions[i].doAction();
                }

            } catch (Throwable e) {
                // A throw from one action skips the rest of this pass but does not end the loop.
                e.printStackTrace();
                if (loggingEnabled) Logger.L("NetworkMonitor Error!");
            }
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        stop = false;

        // A new thread is created only when none exists or the previous one has finished.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void stop() {
        // The thread is not interrupted. It exits after its current pass and sleep, so a start()
        // that comes before then keeps that same thread running.
        stop = true;
    }
}
