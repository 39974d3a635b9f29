/*
 * Keeps three integer parameters, defaulting to 5, 10 and 20, and moves them between the copy,
 * binary and JSON forms that Param asks for. format and parse agree on three 4-byte ints in index
 * order. formatJson and parseJson agree on an object holding the key and a "values" array. The
 * per-index text comes from messageProperties, every index reports category 1, and setValue is the
 * only method here that checks a range.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamBIAS extends Param {
	public final static int SIZE = 3;

	private String KEY = "ParamBIAS";

	public int[] defaultValues = new int[] { 5, 10, 20 };
	public String[] hints = new String[] { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[] names = new String[] { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2"), messageProperties.getProperty("VALUE_NUMBER_3") };
	public int[] values = new int[] { 5, 10, 20 };

	@Override
	public Param copy() {
		// The copy begins with the defaults and then takes this instance's three values.
		ParamBIAS param = new ParamBIAS();

		System.arraycopy(values, 0, param.values, 0, values.length);
		return param;
	}

	@Override
	public void copyFrom(Param param) {
		if (!(param instanceof ParamBIAS))
			return;

		System.arraycopy(((ParamBIAS) param).values, 0, values, 0, values.length);
	}

	@Override
	public byte[] format() {
		// Writes 12 bytes; for example, the default 20 lands at offset 8.
		byte[] result = new byte[SIZE * 4];

		for (int i = 0; i < values.length; i++)
			Utility.convertIntToByteArray(result, i * 4, values[i]);

		return result;
	}

	@Override
	public String formatJson() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("key", getKEY());
			JSONArray jsonValues = new JSONArray();
			for (int i = 0; i < values.length; i++)
				jsonValues.put(values[i]);
			obj.put("values", jsonValues);
			// For the defaults, this yields an object holding key "ParamBIAS" and values
			// [5,10,20].
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public int getCategory(int index) {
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
	public void parse(byte[] raw) {
		// Reads 4-byte ints from offsets 0, 4 and 8, mirroring format.
		for (int i = 0; i < values.length; i++)
			values[i] = Utility.convertByteArrayToInt(raw, i * 4);
	}

	@Override
	public void parseJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			JSONArray jsonValues = obj.getJSONArray("values");

			for (int i = 0; i < jsonValues.length(); i++)
				values[i] = jsonValues.getInt(i);
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to a fresh clone of the defaults whenever the JSON cannot be read, so
			// partially applied entries are dropped.
			values = defaultValues.clone();
		}
	}

	@Override
	public void reset() {
		// Restores the defaults in place, so existing references to values see them.
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}

	@Override
	public void setSelect(int index, boolean value) {
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			int temp = Integer.parseInt(value);
			// The range is 1 to 300 inclusive. Anything else, a non-integer string or an invalid
			// index returns false without changing values.
			if (1 <= temp && temp <= 300) {
				values[index] = Integer.parseInt(value);
				return true;
			}
		} catch (Exception ignore) {
		}
		return false;
	}
}
