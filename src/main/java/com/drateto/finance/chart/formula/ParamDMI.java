/*
 * Holds a single integer setting with a default of 14 and converts it to a 4-byte block, to JSON
 * under the key "value", and to display strings. Every method that takes an index ignores it,
 * because there is only one slot.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONObject;

public class ParamDMI extends Param {

	public int value = 14;
	public String name = properties.getProperty("VALUE_CYCLE");

	public int defaultValue = 14;
	public String hint = properties.getProperty("VALUE_LIMIT_INT");

	private String KEY = "ParamDMI";

	public final static int SIZE = 1;

	@Override
	public Param copy() {
		ParamDMI param = new ParamDMI();
		// Only the value differs between instances; name, hint and default come from the field
		// initializers.
		param.value = value;
		return param;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamDMI) {
			value = ((ParamDMI) param).value;
		}
	}

	@Override
	public byte[] format() {
		byte[] result = new byte[4];

		Utility.convertIntToByteArray(result, 0, value);

		return result;
	}

	@Override
	public String formatJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// Unlike the array-based parameters, the number is stored in a scalar "value" field,
			// for example key ParamDMI with value 14.
			json.put("key", getKEY());
			json.put("value", value);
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
		return String.valueOf(defaultValue);
	}

	@Override
	public String getHint(int index) {
		return hint;
	}

	@Override
	public String getKEY() {
		return KEY;
	}

	@Override
	public String getName(int index) {
		return name;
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
		return String.valueOf(value);
	}

	@Override
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public void parse(byte[] data) {
		// Reads the four bytes at offset 0 that format writes.
		value = Utility.convertByteArrayToInt(data, 0);
	}

	@Override
	public void parseJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// A missing or non-integer "value" throws, and the catch restores the default.
			value = json.getInt("value");
		} catch (Exception e) {
			e.printStackTrace();
			value = defaultValue;
		}
	}

	@Override
	public void reset() {
		value = defaultValue;
	}

	@Override
	public void setSelect(int index, boolean select) {
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			int tmp = Integer.parseInt(value);
			// Same 1..300 rule as the other parameters; when a value is rejected, the current
			// value stays unchanged.
			if (1 <= tmp && tmp <= 300) {
				this.value = tmp;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
