/*
 * Receives request outcomes: callback for status 200, exception for other statuses or failures.
 */
package com.drateto.appwidget;

public interface ICallback {
	public void callback(HttpData data);
	public void exception(DratetoHttpParams params , HttpData data);
}
