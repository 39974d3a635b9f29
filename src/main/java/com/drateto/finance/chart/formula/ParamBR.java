/*
 * Holds two integer settings and moves them between three forms: a fixed 8-byte block through
 * format and parse, a JSON object through formatJson and parseJson, and display strings through
 * the index-based getters. setValue keeps each value within 1..300. copy, copyFrom, reset and both
 * parse methods write into the existing values array and never replace it.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamBR extends Param {

	/**
	 * Current settings, always SIZE long; the methods here overwrite its elements rather than
	 * assigning a new array.
	 */
	public int[] values = { 13, 26 };
	public String[] names = { properties.getProperty("VALUE_NUMBER_1"),
			properties.getProperty("VALUE_NUMBER_2") };

	public int[] defaultValues = { 13, 26 };
	public String[] hints = { properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT") };

	private String KEY = "ParamBR";

	public final static int SIZE = 2;

	@Override
	public Param copy() {
		ParamBR param = new ParamBR();
		// The new object already has its own arrays from the field initializers, so only values
		// needs copying to mirror this one.
		System.arraycopy(values, 0, param.values, 0, values.length);
		return param;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamBR) {
			int[] values = ((ParamBR) param).values;
			// A parameter of any other type is ignored and leaves this one unchanged.
			System.arraycopy(values, 0, this.values, 0, this.values.length);
		}
	}

	@Override
	public byte[] format() {
		// Two values of four bytes each, at offsets 0 and 4, the same layout parse reads back.
		byte[] result = new byte[8];

		for (int i = 0; i < values.length; i++) {
			Utility.convertIntToByteArray(result, i << 2, values[i]);
		}

		return result;
	}

	@Override
	public String formatJson() {
		// For the defaults this yields key ParamBR and values [13,26]; any exception returns an
		// empty string instead.
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("key", getKEY());

			JSONArray jsonValues = new JSONArray();
			for (int i = 0; i < values.length; i++) {
				jsonValues.put(values[i]);
			}
			json.put("values", jsonValues);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return json.toString();
	}

	@Override
	public int getCategory(int index) {
		// Every index is in category 1, always selected and never selectable; setSelect ignores
		// its input to match.
		return 1;
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return true;
	}

	@Override
	public String getDefaultValue(int index) {
		return String.valueOf(defaultValues[index]);
	}

	@Override
	public String getHint(int index) {
		return hints[index];
	}

	@Override
	public String getKEY() {
		return KEY;
	}

	@Override
	public String getName(int index) {
		return names[index];
	}

	@Override
	public String[] getOption(int index) {
		return null;
	}

	@Override
	public boolean getSelect(int index) {
		return true;
	}

	@Override
	public int getSize() {
		return SIZE;
	}

	@Override
	public String getValue(int index) {
		return String.valueOf(values[index]);
	}

	@Override
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public void parse(byte[] result) {
		for (int i = 0; i < values.length; i++) {
			values[i] = Utility.convertByteArrayToInt(result, i << 2);
		}
	}

	@Override
	public void parseJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonValues = json.getJSONArray("values");
			// A shorter array updates only the leading slots. A longer one fails on the third
			// write, and the catch then restores all defaults.
			for (int i = 0; i < jsonValues.length(); i++) {
				values[i] = jsonValues.getInt(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.arraycopy(defaultValues, 0, values, 0, SIZE);
		}
	}

	@Override
	public void reset() {
		System.arraycopy(defaultValues, 0, values, 0, SIZE);
	}

	@Override
	public void setSelect(int index, boolean select) {
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			int tmp = Integer.parseInt(value);
			// Accepts 1 through 300 inclusive, so "300" is stored while "0" or "301" return false;
			// non-numeric text or an index past the array is caught and also returns false.
			if (1 <= tmp && tmp <= 300) {
				values[index] = Integer.parseInt(value);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
