package com.drateto.trade.speedorder;

/**
 * The speed order's auto-logout timer; pages are told when the idle time has run out.
 * (The timer's own code is not in this tree.)
 */
public class LogoutTimer {

    /** The idle time has run out. */
    public interface OnScheduleListener {
        void onSchedule();
    }
}
