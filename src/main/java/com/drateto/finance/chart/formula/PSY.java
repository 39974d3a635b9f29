package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * Psychological line: the share (in percent) of the last n bars that closed above the close
 * before them.
 */
public class PSY extends LineFormula {

	public static final int LayerId = 207;
	public static String name = "PSY";

	private Param param;
	private int cycle;

	public PSY() {
		setParam(new ParamPSY());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Param getParam() {
		return param;
	}

	@Override
	public Param newParam() {
		return new ParamPSY();
	}

	@Override
	public void setParam(Param param) {
		this.param = param;
		cycle = Integer.parseInt(param.getValue(0));
		lineNames = new String[] { "PSY" + cycle };
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		values = new double[1][size];
		for (int i = cycle; i < size; i++) {
			int up = 0;
			for (int j = i - cycle + 1; j <= i; j++) {
				if (data.getClose(j) > data.getClose(j - 1))
					up++;
			}
			values[0][i] = up * 100.0 / cycle;
		}
		starts = new int[] { cycle };
	}
}
