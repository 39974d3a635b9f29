package com.drateto.appwidget.sqlite.object;

/**
 * A price alert condition of a stock: condition type, the value and the kind of value.
 */
public class AlertCondition {

	private String stock;
	private int type;
	private int varType;
	private float var;

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getVar() {
		return var;
	}

	public int getVarType() {
		return varType;
	}

	/**
	 * The value and its kind are always set together.
	 */
	public void setVar(int varType, float var) {
		this.varType = varType;
		this.var = var;
	}
}
