/*
 * Forwards only successful refreshes to the Handler, as a Message whose what is resultCode and
 * whose obj is the result, delivered on the Handler's thread. The other callbacks do nothing.
 */
package com.drateto.appwidget.easyNetwork;

import android.os.Handler;
import android.os.Message;

public class RefreshHandlerAdapter implements RefreshListener {

	protected Handler handler;

	public RefreshHandlerAdapter(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onRefreshSuccess(int resultCode, Object obj) {
		/**
		 * 建立Message，傳送回指定的Handler
		 */
		Message msg = handler.obtainMessage(resultCode, obj);
		handler.sendMessage(msg);

	}

	@Override
	public void onRefreshFail(int resultCode, Object obj) {
	}

}
