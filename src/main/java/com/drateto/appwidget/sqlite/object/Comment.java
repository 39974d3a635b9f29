package com.drateto.appwidget.sqlite.object;

/**
 * The comment a user wrote for a stock.
 */
public class Comment {

	private String stockId;
	private String comment;

	public Comment(String stockId, String comment) {
		this.stockId = stockId;
		this.comment = comment;
	}

	public String getStockId() {
		return stockId;
	}

	public String getComment() {
		return comment;
	}
}
