package com.drateto.network;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NetworkMonitor implements Runnable {
    private Thread worker;
    private boolean stop;
    private ArrayList<IMonitorAction> queue = new ArrayList<>(5);
    boolean loggingEnabled;

    public void addActionListener(IMonitorAction action) {
        queue.add(action);
    }

    public void clearActionListener() {
        queue.clear();
    }

    public void removeActionListener(IMonitorAction action) {
        if (action != null)
            queue.remove(action);
    }

    @Override
    public void run() {
        // The log level is read once, when the thread starts.
        loggingEnabled = Logger.level > 0;
        while (!stop) {
            try {
                if (queue != null) {
                    // One try wraps the whole pass, so an action that throws skips the rest of
                    // that pass. All actions run again after the 300 ms sleep.
                    for (int i = 0; i < queue.size(); i++)
                        queue.get(i).doAction();
                }

            } catch (Throwable e) {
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

        // Only the first call creates a thread, because worker is never cleared.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void stop() {
        stop = true;
    }
}
