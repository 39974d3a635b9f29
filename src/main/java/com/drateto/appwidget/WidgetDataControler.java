package com.drateto.appwidget;

import com.drateto.appwidget.easyNetwork.NetworkClient;

/**
 * One request of a widget run by WidgetDataControlQueue: a quote command (type 1, answered with a
 * JSONObject) or a chart command (type 2, answered with a Bitmap). The result goes to the
 * callback; a request slower than TIMEOUT is reported as timed out.
 */
public class WidgetDataControler implements Runnable {

	public interface ICommand {
		void onRefreshSuccess(int type, boolean ignoreTimeVerifier, Object obj);

		void onRefreshFail(int type, boolean ignoreTimeVerifier, Object obj);

		void onRefreshTimeout(int type, boolean ignoreTimeVerifier, String command, long timeout);
	}

	public static final int TYPE_QUOTE = 1;
	public static final int TYPE_CHART = 2;

	/** Milliseconds after which a reply counts as timed out. */
	public static final long TIMEOUT = 30 * 1000L;

	private final WidgetDataControlQueue queue;
	private ICommand callback;
	private String command;
	private int type;
	private boolean ignoreTimeVerifier;

	public WidgetDataControler(WidgetDataControlQueue queue) {
		this.queue = queue;
	}

	public WidgetDataControler setCallback(ICommand callback) {
		this.callback = callback;
		return this;
	}

	public WidgetDataControler setCommand(String command, int type, boolean ignoreTimeVerifier) {
		this.command = command;
		this.type = type;
		this.ignoreTimeVerifier = ignoreTimeVerifier;
		return this;
	}

	public WidgetDataControlQueue getQueue() {
		return queue;
	}

	@Override
	public void run() {
		if (callback == null || command == null)
			return;
		long start = System.currentTimeMillis();
		Object result;
		try {
			NetworkClient client = NetworkClient.getInstatnce();
			result = type == TYPE_CHART ? client.requestImage(command) : client.requestJSONInfo(command);
		} catch (Throwable t) {
			callback.onRefreshFail(type, ignoreTimeVerifier, t);
			return;
		}
		long spent = System.currentTimeMillis() - start;
		if (spent > TIMEOUT) {
			callback.onRefreshTimeout(type, ignoreTimeVerifier, command, spent);
		} else if (result == null) {
			callback.onRefreshFail(type, ignoreTimeVerifier, null);
		} else {
			callback.onRefreshSuccess(type, ignoreTimeVerifier, result);
		}
	}
}
