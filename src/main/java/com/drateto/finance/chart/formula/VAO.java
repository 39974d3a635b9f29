package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * Volume accumulation oscillator per bar, as the classical chart's VAO: volume * (2 * close - low
 * - high) / (high - low), 0 when high equals low.
 */
public class VAO extends LineFormula {

	public static final int LayerId = 111;
	public static String name = "VAO";

	public VAO() {
		lineNames = new String[] { "VAO" };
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
		for (int i = 0; i < size; i++) {
			double hi = data.getHi(i), low = data.getLow(i);
			values[0][i] = hi == low ? 0 : (data.getClose(i) * 2 - low - hi) / (hi - low) * data.getVolume(i);
		}
		starts = new int[] { 0 };
	}
}
