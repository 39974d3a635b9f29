/*
 * Holds three integer settings, with defaults 9, 3 and 3 and with labels and hints looked up in
 * the inherited properties. It converts them between a block of four bytes per value, a JSON
 * object with a "values" array, and the index-based strings used for display and editing. parse
 * tolerates short input slot by slot, and getDefaultSelect reports false for every index.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamKD extends Param {

	public int[] values = { 9, 3, 3 };
	public String[] names = { properties.getProperty("VALUE_CYCLE"),
			properties.getProperty("RSVT"), properties.getProperty("KT") };
	/**
	 * Per-slot category returned by getCategory; all three are 1.
	 */
	public int[] categories = { 1, 1, 1 };

	public int[] defaultValues = { 9, 3, 3 };
	public String[] hints = { properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT"), "" };

	private String KEY = "ParamKD";

	public final static int SIZE = 3;

	@Override
	public Param copy() {
		ParamKD result = new ParamKD();

		int[] value = result.values;
		System.arraycopy(values, 0, value, 0, value.length);

		return result;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamKD) {
			System.arraycopy(((ParamKD) param).values, 0, values, 0,
					values.length);
		}
	}

	@Override
	public byte[] format() {
		int count = values.length;

		// count << 2 is count * 4, so three values give a 12-byte result.
		byte[] result = new byte[count << 2];

		for (int l = 0; l < count; l++) {
			Utility.convertIntToByteArray(result, l << 2, values[l]);
		}

		return result;
	}

	@Override
	public String formatJson() {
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
		return categories[index];
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return false;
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
	public void parse(byte[] data) {
		for (int i = 0; i < values.length; i++) {
			try {
				// If data is too short for slot i and the read raises
				// ArrayIndexOutOfBoundsException, only that slot falls back. With 8 bytes, slots 0
				// and 1 are read and slot 2 becomes 3.
				values[i] = Utility.convertByteArrayToInt(data, i << 2);
			} catch (ArrayIndexOutOfBoundsException e) {
				values[i] = defaultValues[i];
			}
		}
	}

	@Override
	public void parseJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonValues = json.getJSONArray("values");
			for (int i = 0; i < jsonValues.length(); i++) {
				// Entries beyond the third make the write fail, and the catch then resets all
				// three slots to their defaults.
				values[i] = jsonValues.getInt(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.arraycopy(defaultValues, 0, values, 0, values.length);
		}
	}

	@Override
	public void reset() {
		System.arraycopy(defaultValues, 0, values, 0, values.length);
	}

	@Override
	public void setSelect(int index, boolean select) {
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			int tmp = Integer.parseInt(value);

			// Range 1..300 inclusive; a failed parse or a bad index is swallowed and reported as
			// false.
			if (1 <= tmp && tmp <= 300) {
				values[index] = tmp;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
