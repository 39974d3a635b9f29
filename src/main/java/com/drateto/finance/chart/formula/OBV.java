package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * On-balance volume: running total adding the volume of a bar that closed higher than the one
 * before and subtracting that of one that closed lower.
 */
public class OBV extends LineFormula {

	public static final int LayerId = 209;
	public static String name = "OBV";

	public OBV() {
		lineNames = new String[] { "OBV" };
		df_float = new java.text.DecimalFormat("0");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return null;
	}

	@Override
	public Param newParam() {
		return null;
	}

	@Override
	public void setParam(Param param) {
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		values = new double[1][size];
		double obv = 0;
		for (int i = 1; i < size; i++) {
			if (data.getClose(i) > data.getClose(i - 1))
				obv += data.getVolume(i);
			else if (data.getClose(i) < data.getClose(i - 1))
				obv -= data.getVolume(i);
			values[0][i] = obv;
		}
		starts = new int[] { 0 };
	}
}
