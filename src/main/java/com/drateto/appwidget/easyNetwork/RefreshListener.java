package com.drateto.appwidget.easyNetwork;

/**
 * Listener of one network refresh: started, succeeded with a result, or failed.
 */
public interface RefreshListener {
	void onRefresh();

	void onRefreshSuccess(int resultCode, Object result);

	void onRefreshFail(int resultCode, Object result);
}
