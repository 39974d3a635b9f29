/*
 * Describes a table as a name and an ordered list of DataColumn entries and builds its SQLite
 * CREATE TABLE IF NOT EXISTS statement. addTitle creates the list on first use; a list passed to
 * the constructor or setTitles is kept as is, so later additions go into that same list.
 */
package com.drateto.appwidget.sqlite.object;

import java.util.ArrayList;
import java.util.List;

public class DataTable {

	public enum DataType {
		TEXT("TEXT"), INTEGER("INTEGER");

		private final String mType;

		private DataType(String type) {
			this.mType = type;
		}

		@Override
		public String toString() {
			return this.mType;
		}
	}

	private String tableName;
	private List<DataColumn> titles;

	public DataTable(String tableName, List<DataColumn> titles) {
		this.tableName = tableName;
		this.titles = titles;
	}

	/**
	 * Returns null unless the name is non-empty and there is at least one column. For example,
	 * table T with an auto-incremented integer primary key Id and a text column Name gives CREATE
	 * TABLE IF NOT EXISTS T (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT).
	 */
	public String getCreateTableCommand() {
		String command = null;
		if (tableName != null && !tableName.equals("") && titles != null && titles.size() > 0) {
			StringBuffer buf = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
			buf.append(tableName);
			buf.append(" (");

			for (int i = 0; i < titles.size(); i++) {
				buf.append(titles.get(i).getName());
				buf.append(" ");
				buf.append(titles.get(i).getType().toUpperCase());
				if (titles.get(i).getPrimaryKeyStatus()) {
					buf.append(" PRIMARY KEY");

					if (titles.get(i).getAutoIncrementStatus()) {
						buf.append(" AUTOINCREMENT");
					}
				}

				if (i == titles.size() - 1) {
					buf.append(")");
				} else {
					buf.append(", ");
				}
			}

			command = buf.toString();
		}

		return command;
	}

	public String getTableName() {
		return tableName;
	}

	public List<DataColumn> getTitles() {
		return titles;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTitles(List<DataColumn> titles) {
		this.titles = titles;
	}

	public void addTitle(String title, String type) {
		if (titles == null) {
			titles = new ArrayList<DataColumn>();
		}

		DataColumn column = new DataColumn(title, type);
		titles.add(column);
	}

	public void addTitle(DataColumn column) {
		if (titles == null) {
			titles = new ArrayList<DataColumn>();
		}

		titles.add(column);
	}

	public DataTable() {

	}
}
