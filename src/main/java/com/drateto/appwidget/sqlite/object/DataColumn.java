package com.drateto.appwidget.sqlite.object;

/**
 * One column of a DataTable: name, SQL type and whether it is the (auto-increment) primary key.
 */
public class DataColumn {

	private String name;
	private String type;
	private boolean primaryKey;
	private boolean autoIncrement;

	public DataColumn(String name, String type) {
		this(name, type, false, false);
	}

	public DataColumn(String name, String type, boolean primaryKey, boolean autoIncrement) {
		this.name = name;
		this.type = type;
		this.primaryKey = primaryKey;
		this.autoIncrement = autoIncrement;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean getPrimaryKeyStatus() {
		return primaryKey;
	}

	public boolean getAutoIncrementStatus() {
		return autoIncrement;
	}
}
