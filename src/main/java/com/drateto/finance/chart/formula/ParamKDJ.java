/*
 * Holds four integer settings: three periods limited to 1..300 by setValue, and a fourth slot in
 * category 0 whose option strings are "J=3K-2D" and "J=3D-2K". Values travel as a 16-byte block of
 * four 4-byte slots, as a JSON "values" array, and as strings through the index-based getters.
 * copy, copyFrom, reset and both parse methods all write into the existing values array.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamKDJ extends Param {

	public int[] values = { 9, 3, 3, 0 };
	public String[] names = { properties.getProperty("VALUE_CYCLE"),
			properties.getProperty("RSVT"), properties.getProperty("KT"),
			properties.getProperty("VALUE_CALCULATE") };
	/**
	 * Only index 3 has choices. The other slots get empty arrays rather than null, so getOption
	 * here returns an array for every valid index.
	 */
	public String[][] option = { new String[] {}, new String[] {},
			new String[] {}, new String[] { "J=3K-2D", "J=3D-2K" } };

	/**
	 * 1 marks the three numeric periods and 0 marks the option slot.
	 */
	public int[] categorys = { 1, 1, 1, 0 };

	public int[] defaultValues = { 9, 3, 3, 0 };
	/**
	 * The option slot's hint is empty, which matches setValue not range-checking that slot.
	 */
	public String[] hints = { properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT"),
			properties.getProperty("VALUE_LIMIT_INT"), "" };

	private String KEY = "ParamKDJ";

	public final static int SIZE = 4;

	@Override
	public Param copy() {
		ParamKDJ result = new ParamKDJ();

		int[] value = result.values;
		System.arraycopy(values, 0, value, 0, value.length);

		return result;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamKDJ) {
			System.arraycopy(((ParamKDJ) param).values, 0, values, 0,
					values.length);
		}
	}

	@Override
	public byte[] format() {
		int count = values.length;

		// Four values times four bytes gives 16.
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
		return categorys[index];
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
		return option[index];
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
				// A short block keeps defaults for the slots it cannot reach: 12 bytes fill slots
				// 0 to 2, and slot 3 becomes 0.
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
			// Parsing happens first, so non-numeric text throws and returns false before any slot
			// is touched.
			int tmp = Integer.parseInt(value);

			// index 3 selects the J formula option and is not range-checked
			if (index != 3 && (1 <= tmp && tmp <= 300)) {
				values[index] = tmp;
			}
			else if(index == 3) {
				// Any integer is stored here, including negatives and values above 300.
				values[index] = tmp;
			}
			else {
				return false;
			}

			return true;
		} catch (Exception e) {
		}
		return false;
	}

}
