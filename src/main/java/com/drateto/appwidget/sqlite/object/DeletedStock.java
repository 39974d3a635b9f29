/*
 * Holds a stock id removed from a view, identified by view id. The two-argument constructor sets
 * id to -1 until setId assigns one; the empty constructor leaves it at 0.
 */
package com.drateto.appwidget.sqlite.object;

public class DeletedStock {

	private long id;
	private String viewId;
	private String stockId;

	public DeletedStock(String viewId, String stockId) {
		this.id = -1;
		this.viewId = viewId;
		this.stockId = stockId;
	}

	public long getId() {
		return id;
	}

	public String getStockId() {
		return stockId;
	}

	public String getViewId() {
		return viewId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public DeletedStock() {

	}
}
