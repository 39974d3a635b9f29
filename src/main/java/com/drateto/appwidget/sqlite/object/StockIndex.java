/*
 * Holds the index value of a stock within a view, together with a record id. The three-argument
 * constructor sets the id to -1 until setId gives it a value, while the empty constructor leaves
 * every field at its Java default.
 */
package com.drateto.appwidget.sqlite.object;

public class StockIndex {

	private long id;
	private String viewId;
	private String stockId;
	private long index;

	public StockIndex(String viewId, String stockId, long index) {
		this.id = -1;
		this.viewId = viewId;
		this.stockId = stockId;
		this.index = index;
	}

	public long getId() {
		return id;
	}

	public long getIndex() {
		return index;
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

	public void setIndex(long index) {
		this.index = index;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public StockIndex() {

	}
}
