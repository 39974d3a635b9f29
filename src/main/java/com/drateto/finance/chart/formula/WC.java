package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * Weighted close: (2 * close + high + low) / 4 per bar, as the classical chart's WC.
 */
public class WC extends LineFormula {

	public static final int LayerId = 106;
	public static String name = "WC";

	public WC() {
		lineNames = new String[] { "WC" };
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
		for (int i = 0; i < size; i++)
			values[0][i] = (data.getClose(i) * 2 + data.getHi(i) + data.getLow(i)) / 4;
		starts = new int[] { 0 };
	}
}
