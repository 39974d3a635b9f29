/*
 * Holds three integer settings with defaults 12, 26 and 9 and fixed labels EMA1, EMA2 and MACD. It
 * converts them to a fixed 12-byte block, to a JSON object with a "values" array, and to display
 * strings. setValue keeps each slot within 1..300, while parse and parseJson store whatever
 * numbers they read.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamMACD extends Param {

	public int[] values = { 12, 26, 9 };
	/**
	 * Labels are literal strings, unlike the hints, which are looked up in properties.
	 */
	public String[] names = { "EMA1", "EMA2", "MACD" };

	public int[] defaultValues = { 12, 26, 9 };
	public String[] hints = { properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT") };

	public final static int SIZE = 3;
	private String KEY = "ParamMACD";

	@Override
	public Param copy() {
		// The new instance's values array comes from its initializer and is then overwritten
		// element by element.
		ParamMACD result = new ParamMACD();

		int[] value = result.values;
		System.arraycopy(values, 0, value, 0, value.length);

		return result;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamMACD) {
			System.arraycopy(((ParamMACD) param).values, 0, values, 0,
					values.length);
		}
	}

	@Override
	public byte[] format() {
		// Fixed at 12 bytes, with slots at offsets 0, 4 and 8.
		byte[] result = new byte[12];

		for (int i = 0; i < values.length; i++) {
			Utility.convertIntToByteArray(result, i << 2, values[i]);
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
		// All slots share category 1, are selected by default and cannot be toggled; setSelect
		// does nothing.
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
			// There is no per-slot fallback here, unlike ParamKD; data must hold at least 12 bytes
			// to fill all three slots.
			values[i] = Utility.convertByteArrayToInt(result, i << 2);
		}
	}

	@Override
	public void parseJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonValues = json.getJSONArray("values");
			for (int i = 0; i < jsonValues.length(); i++) {
				// A JSON array shorter than three leaves the remaining slots at their current
				// values.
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

			// For example, "26" is stored and returns true, while "-5", "500" or "x" leave the
			// slot unchanged and return false.
			if (1 <= tmp && tmp <= 300) {
				values[index] = tmp;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
