package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RSI periods: two integer settings, defaulting to 6 and 12.
 */
public class ParamRSI extends Param {

	public int[] values = { 6, 12 };
	public String[] names = { properties.getProperty("VALUE_NUMBER_1"), properties.getProperty("VALUE_NUMBER_2") };

	public int[] defaultValues = { 6, 12 };
	public String[] hints = { properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT") };

	private String KEY = "ParamRSI";

	public final static int SIZE = 2;

	@Override
	public Param copy() {
		// The fresh instance already holds the defaults, and copying values overrides them.
		ParamRSI result = new ParamRSI();

		int[] value = result.values;
		System.arraycopy(values, 0, value, 0, value.length);

		return result;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamRSI) {
			System.arraycopy(((ParamRSI) param).values, 0, values, 0,
					values.length);
		}
	}

	@Override
	public byte[] format() {
		// Fixed at 8 bytes, four per value, so the second value starts at offset 4.
		byte[] result = new byte[8];

		for (int i = 0; i < values.length; i++) {
			Utility.convertIntToByteArray(result, i << 2, values[i]);
		}

		return result;
	}

	@Override
	public String formatJson() {
		// Output looks like {"key":"ParamRSI","values":[6,12]}. Failure yields an empty string.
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
		// Reads the layout that format writes. Values are not range-checked here.
		for (int i = 0; i < values.length; i++) {
			values[i] = Utility.convertByteArrayToInt(result, i << 2);
		}
	}

	@Override
	public void parseJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonValues = json.getJSONArray("values");
			// A shorter array keeps the remaining entries. Any exception switches to the defaults.
			for (int i = 0; i < jsonValues.length(); i++) {
				values[i] = jsonValues.getInt(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			values = defaultValues.clone();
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
		// Accepts 1 to 300 inclusive. Anything else, including a bad index, returns false.
		try {
			int tmp = Integer.parseInt(value);
			if (1 <= tmp && tmp <= 300) {
				values[index] = Integer.parseInt(value);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
