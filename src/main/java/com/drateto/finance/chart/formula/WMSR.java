package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * Williams %R for each period n: -100 * (highest high - close) / (highest high - lowest low)
 * over the last n bars, as the classical chart's WMSR.
 */
public class WMSR extends LineFormula {

	public static final int LayerId = 208;
	public static String name = "WMSR";

	private ParamWMSR param;

	public WMSR() {
		setParam(new ParamWMSR());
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
		return new ParamWMSR();
	}

	@Override
	public void setParam(Param param) {
		this.param = (ParamWMSR) param;
		int[] v = this.param.values;
		lineNames = new String[v.length];
		for (int l = 0; l < v.length; l++)
			lineNames[l] = "%R" + v[l];
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		int[] v = param.values;
		values = new double[v.length][size];
		starts = new int[v.length];
		for (int l = 0; l < v.length; l++) {
			int n = v[l];
			starts[l] = Math.max(0, n - 1);
			for (int i = n - 1; i < size; i++) {
				double hi = -Double.MAX_VALUE, low = Double.MAX_VALUE;
				for (int j = i - n + 1; j <= i; j++) {
					hi = Math.max(hi, data.getHi(j));
					low = Math.min(low, data.getLow(j));
				}
				values[l][i] = hi == low ? 0 : (hi - data.getClose(i)) * -100 / (hi - low);
			}
		}
	}
}
