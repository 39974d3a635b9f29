package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

/**
 * Settings of one indicator: a fixed number of entries, each with a name, value, default and
 * hint, stored in a binary form (format/parse) and a JSON form (formatJson/parseJson).
 */
public abstract class Param {

	protected static Properties properties = ChartMessageUtility.getMessageProperties();
	protected static Properties messageProperties = properties;

	/**
	 * Entries of a generic parameter set (NewParam).
	 */
	protected Item[] items;

	public static class Item {
		public String name;
		public int value;
		public int defaultValue;
		public int category;
		public String[] options;

		public Item(String name, int defaultValue, int category, String[] options) {
			this.name = name;
			this.value = defaultValue;
			this.defaultValue = defaultValue;
			this.category = category;
			this.options = options;
		}
	}

	public abstract Param copy();

	public abstract void copyFrom(Param param);

	public abstract byte[] format();

	public abstract void parse(byte[] bytes);

	public abstract String formatJson();

	public abstract void parseJson(String json);

	public abstract int getCategory(int index);

	public abstract boolean getDefaultSelect(int index);

	public abstract String getDefaultValue(int index);

	public abstract String getHint(int index);

	public abstract String getKEY();

	public abstract String getName(int index);

	public abstract String[] getOption(int index);

	public abstract boolean getSelect(int index);

	public abstract void setSelect(int index, boolean select);

	public abstract int getSize();

	public abstract String getValue(int index);

	public abstract boolean setValue(int index, String value);

	public abstract boolean isSelectable(int index);

	public abstract void reset();
}
