/*
 * Stores four integer parameters, defaulting to 3, 6, 12 and 24, and converts them between the
 * copy, byte-array and JSON forms that Param requires. The hint and name labels come from the
 * inherited messageProperties, one per value. format writes and parse reads four consecutive
 * 4-byte ints. The JSON form is an object with "key" and a "values" array. A change to one side of
 * either pair must be mirrored on the other.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamBBI extends Param {
	public final static int SIZE = 4;

	private String KEY = "ParamBBI";

	/**
	 * These defaults are used by reset, getDefaultValue and the parseJson fallback; values starts
	 * with the same four numbers.
	 */
	public int[] defaultValues = new int[] { 3, 6, 12, 24 };
	public String[] hints = new String[] { messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT"), messageProperties.getProperty("VALUE_LIMIT_INT") };
	public String[] names = new String[] { messageProperties.getProperty("VALUE_NUMBER_1"), messageProperties.getProperty("VALUE_NUMBER_2"), messageProperties.getProperty("VALUE_NUMBER_3"), messageProperties.getProperty("VALUE_NUMBER_4") };
	public int[] values = new int[] { 3, 6, 12, 24 };

	@Override
	public Param copy() {
		ParamBBI param = new ParamBBI();

		System.arraycopy(values, 0, param.values, 0, values.length);
		return param;
	}

	@Override
	public void copyFrom(Param param) {
		if (!(param instanceof ParamBBI))
			return;

		// Copies all four entries; an argument of any other Param type is silently ignored.
		System.arraycopy(((ParamBBI) param).values, 0, values, 0, values.length);
	}

	@Override
	public byte[] format() {
		// Writes 16 bytes, with value i at offset i * 4; for example, the default 12 lands at
		// offset 8.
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
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public int getCategory(int index) {
		// Every index reports category 1 and counts as selected but not selectable, so setSelect
		// has nothing to store.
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
		for (int i = 0; i < values.length; i++)
			values[i] = Utility.convertByteArrayToInt(raw, i * 4);
	}

	@Override
	public void parseJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			JSONArray jsonValues = obj.getJSONArray("values");

			// Entries are copied in array order, starting at index 0.
			for (int i = 0; i < jsonValues.length(); i++)
				values[i] = jsonValues.getInt(i);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, values becomes a new array cloned from defaultValues, so later edits
			// to values leave the defaults untouched.
			values = defaultValues.clone();
		}
	}

	@Override
	public void reset() {
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}

	@Override
	public void setSelect(int index, boolean value) {
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			int temp = Integer.parseInt(value);
			// Only whole numbers from 1 to 300 are stored. Parse errors and bad indexes fall into
			// the catch and return false.
			if (1 <= temp && temp <= 300) {
				values[index] = Integer.parseInt(value);
				return true;
			}
		} catch (Exception ignore) {
		}
		return false;
	}
}
