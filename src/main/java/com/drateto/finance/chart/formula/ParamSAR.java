package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONObject;

/**
 * Parabolic SAR: the acceleration step added on each new extreme, default 0.02. Stored as the
 * float's bit pattern in 4 bytes.
 */
public class ParamSAR extends Param {

	public final static int SIZE = 1;

	private String KEY = "ParamSAR";

	public float factor = 0.02f;
	public float factorDefault = 0.02f;
	public String[] names = { properties.getProperty("VALUE_NUMBER_1") };
	public String[] hints = { properties.getProperty("VALUE_LIMIT_ZERO_TEN") };

	@Override
	public Param copy() {
		ParamSAR result = new ParamSAR();
		result.factor = factor;
		return result;
	}

	@Override
	public void copyFrom(Param param) {
		if (param instanceof ParamSAR) {
			factor = ((ParamSAR) param).factor;
		}
	}

	@Override
	public byte[] format() {
		byte[] result = new byte[4];
		Utility.convertIntToByteArray(result, 0, Float.floatToIntBits(factor));
		return result;
	}

	@Override
	public void parse(byte[] bytes) {
		try {
			factor = Float.intBitsToFloat(Utility.convertByteArrayToInt(bytes, 0));
		} catch (Exception e) {
			factor = factorDefault;
		}
	}

	@Override
	public String formatJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("key", getKEY());
			json.put("factor", (double) factor);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void parseJson(String data) {
		try {
			factor = (float) new JSONObject(data).getDouble("factor");
		} catch (Exception e) {
			e.printStackTrace();
			factor = factorDefault;
		}
	}

	@Override
	public int getCategory(int index) {
		return 2;
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return true;
	}

	@Override
	public String getDefaultValue(int index) {
		return String.valueOf(factorDefault);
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
	public void setSelect(int index, boolean select) {
	}

	@Override
	public int getSize() {
		return SIZE;
	}

	@Override
	public String getValue(int index) {
		return String.valueOf(factor);
	}

	/**
	 * Accepts a number above 0 and up to 10.
	 */
	@Override
	public boolean setValue(int index, String value) {
		try {
			float f = Float.parseFloat(value);
			if (f > 0 && f <= 10) {
				factor = f;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public void reset() {
		factor = factorDefault;
	}
}
