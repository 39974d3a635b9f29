package com.drateto.variable;

/**
 * A screen that wants to hear of its activity's life-cycle changes (MainActivity passes the
 * state code, e.g. 1 paused, 5 resumed).
 */
public interface ActivityState {
	void onActivityStateChange(int state);
}
