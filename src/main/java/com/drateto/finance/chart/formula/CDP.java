package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * CDP (contrarian points) from the previous bar: CDP = (high + low + 2 * close) / 4, AH = CDP +
 * (high - low), NH = 2 * CDP - low, NL = 2 * CDP - high, AL = CDP - (high - low).
 */
public class CDP extends LineFormula {

	public static final int LayerId = 103;
	public static String name = "CDP";

	public CDP() {
		lineNames = new String[] { "AH", "NH", "CDP", "NL", "AL" };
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
		values = new double[5][size];
		for (int i = 1; i < size; i++) {
			double h = data.getHi(i - 1), l = data.getLow(i - 1), c = data.getClose(i - 1);
			double cdp = (h + l + 2 * c) / 4;
			values[0][i] = cdp + (h - l);
			values[1][i] = 2 * cdp - l;
			values[2][i] = cdp;
			values[3][i] = 2 * cdp - h;
			values[4][i] = cdp - (h - l);
		}
		starts = new int[] { 1, 1, 1, 1, 1 };
	}
}
