/*
 * Holds one integer period and two float multipliers, with defaults of 22 and 2.0. In the Param
 * accessors, index 0 maps to duration, while indexes 1 and 2 map to k[0] and k[1]. That is why
 * getValue, getDefaultValue and setValue branch on index == 0. format and parse use a 12-byte
 * layout: the period, then the raw float bits of each multiplier. formatJson and parseJson use the
 * "duration", "k0" and "k1" keys. On input, the period is limited to 1 to 300 and each multiplier
 * to 0 to 10.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

import org.json.JSONObject;

public class ParamBBand extends Param {
	public final static int SIZE = 3;

	private String KEY = "ParamBBand";

	/**
	 * Category per index: 1 for the period, 2 for both multipliers.
	 */
	public int[] categorys = new int[] { 1, 2, 2 };
	public int duration = 22;
	public int durationDefault = 22;
	public float[] k = new float[] { 2.0f, 2.0f };
	public float[] kDefault = new float[] { 2.0f, 2.0f };
	/**
	 * Must be initialised before hints and names, which read from it as fields initialise in
	 * order.
	 */
	private Properties chartMessageProp = ChartMessageUtility.getMessageProperties();
	public String[] hints = new String[] { chartMessageProp.getProperty("VALUE_LIMIT_INT"), chartMessageProp.getProperty("VALUE_LIMIT_ZERO_TEN"),
			chartMessageProp.getProperty("VALUE_LIMIT_ZERO_TEN") };
	public String[] names = new String[] { chartMessageProp.getProperty("VALUE_CYCLE"), chartMessageProp.getProperty("VALUE_UP"), chartMessageProp.getProperty("VALUE_DOWN") };

	@Override
	public Param copy() {
		ParamBBand param = new ParamBBand();

		// Only duration and k are carried over; the default and label fields come from the new
		// instance's own initialisers.
		param.duration = duration;
		System.arraycopy(k, 0, param.k, 0, k.length);
		return param;
	}

	@Override
	public void copyFrom(Param param) {
		if (!(param instanceof ParamBBand))
			return;
		ParamBBand other = (ParamBBand) param;

		duration = other.duration;
		System.arraycopy(other.k, 0, k, 0, k.length);
	}

	@Override
	public byte[] format() {
		// Allocates (3 - 1) * 4 + 4 = 12 bytes: duration at offset 0, then k[0] and k[1] as
		// Float.floatToIntBits values at offsets 4 and 8. parse reverses this with intBitsToFloat.
		byte[] result = new byte[(SIZE - 1) * 4 + 4];

		Utility.convertIntToByteArray(result, 0, duration);
		Utility.convertIntToByteArray(result, 4, Float.floatToIntBits(k[0]));
		Utility.convertIntToByteArray(result, 8, Float.floatToIntBits(k[1]));

		return result;
	}

	@Override
	public String formatJson() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("key", getKEY());
			obj.put("duration", duration);
			obj.put("k0", k[0]);
			obj.put("k1", k[1]);
			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public int getCategory(int index) {
		return categorys[index];
	}

	@Override
	public boolean getDefaultSelect(int index) {
		return true;
	}

	@Override
	public String getDefaultValue(int index) {
		// Index 0 is the integer period. Higher indexes shift down by one into kDefault and show
		// two decimals; for example, index 2 gives "2.00".
		if (index == 0)
			return String.valueOf(durationDefault);
		else
			return String.format("%.2f", kDefault[index - 1]);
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
		if (index == 0)
			return String.valueOf(duration);
		else
			return String.format("%.2f", k[index - 1]);
	}

	@Override
	public boolean isSelectable(int index) {
		return false;
	}

	@Override
	public void parse(byte[] raw) {
		duration = Utility.convertByteArrayToInt(raw, 0);
		k[0] = Float.intBitsToFloat(Utility.convertByteArrayToInt(raw, 4));
		k[1] = Float.intBitsToFloat(Utility.convertByteArrayToInt(raw, 8));
	}

	@Override
	public void parseJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			duration = obj.getInt("duration");
			// JSON numbers are read as double and narrowed to float.
			k[0] = (float) obj.getDouble("k0");
			k[1] = (float) obj.getDouble("k1");
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or malformed key restores both the period and the multipliers. k becomes a
			// new array, so it does not share storage with kDefault.
			duration = durationDefault;
			k = kDefault.clone();
		}
	}

	@Override
	public void reset() {
		duration = durationDefault;
		// Copies element by element, keeping the same k array instance.
		System.arraycopy(kDefault, 0, k, 0, k.length);
	}

	@Override
	public void setSelect(int index, boolean value) {
	}

	@Override
	public boolean setValue(int index, String value) {
		try {
			if (index == 0) {
				int period = Integer.parseInt(value);
				if (1 <= period && period <= 300) {
					this.duration = period;
				} else {
					return false;
				}
			} else {
				float multiplier = Float.parseFloat(value);
				// Accepts multipliers from 0 to 10 inclusive: "2.5" is stored, while "-1" or
				// "10.5" return false. A non-numeric string is caught and also returns false.
				if (0.0f <= multiplier && multiplier <= 10.0f) {
					k[index - 1] = multiplier;
				} else {
					return false;
				}
			}
			return true;
		} catch (Exception ignore) {
		}
		return false;
	}
}
