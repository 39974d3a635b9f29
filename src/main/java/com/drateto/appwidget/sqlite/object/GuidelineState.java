/*
 * Pairs a view id with a record id, which the one-argument constructor sets to -1 and the empty
 * one leaves at 0.
 */
package com.drateto.appwidget.sqlite.object;

public class GuidelineState {

	private long id;
	private String viewId;

	public GuidelineState(String viewId) {
		this.id = -1;
		this.viewId = viewId;
	}

	public long getId() {
		return id;
	}

	public String getViewId() {
		return viewId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public GuidelineState() {

	}
}
