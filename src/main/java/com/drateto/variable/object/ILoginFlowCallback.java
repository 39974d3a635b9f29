package com.drateto.variable.object;

import android.os.Bundle;

/**
 * Told by the login flow when it stops (an error code) or has news for the screen.
 */
public interface ILoginFlowCallback {
	void onInterrupt(int type, Bundle data);

	void onNotification(int type, Bundle data);
}
