package com.drateto.appwidget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the widgets' requests one after another on one background thread.
 */
public class WidgetDataControlQueue {

	private static WidgetDataControlQueue instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized WidgetDataControlQueue getInstance() {
		if (instance == null)
			instance = new WidgetDataControlQueue();
		return instance;
	}

	public void addControler(WidgetDataControler controler) {
		executor.execute(controler);
	}
}
