package com.drateto.variable.object;

import java.io.Serializable;

/**
 * Query of a warrant search: the dealer (securities firm) and the underlying's name.
 */
public class WarrantParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String securities;
	private String queryStockName;

	public String getSecurities() {
		return securities;
	}

	public void setSecurities(String securities) {
		this.securities = securities;
	}

	public String getQueryStockName() {
		return queryStockName;
	}

	public void setQueryStockName(String queryStockName) {
		this.queryStockName = queryStockName;
	}
}
