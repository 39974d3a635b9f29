package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * Stochastic KD: RSV = (close - lowest low) / (highest high - lowest low) * 100 over n bars;
 * K = K' * (k - 1) / k + RSV / k and D = D' * (d - 1) / d + K / d, both starting at 50.
 */
public class KD extends LineFormula {

	public static final int LayerId = 202;
	public static String name = "KD";

	private ParamKD param;

	public KD() {
		setParam(new ParamKD());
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
		return new ParamKD();
	}

	@Override
	public void setParam(Param param) {
		this.param = (ParamKD) param;
		int[] v = this.param.values;
		lineNames = new String[] { "K" + v[0], "D" + v[0] };
		calculate();
	}

	/**
	 * K and D of every bar for period n and smoothing k, d.
	 */
	static double[][] kd(TradeData data, int size, int n, int k, int d) {
		double[][] out = new double[2][size];
		double K = 50, D = 50;
		for (int i = 0; i < size; i++) {
			double hi = -Double.MAX_VALUE, low = Double.MAX_VALUE;
			for (int j = Math.max(0, i - n + 1); j <= i; j++) {
				hi = Math.max(hi, data.getHi(j));
				low = Math.min(low, data.getLow(j));
			}
			double rsv = hi == low ? 50 : (data.getClose(i) - low) / (hi - low) * 100;
			K = K * (k - 1) / k + rsv / k;
			D = D * (d - 1) / d + K / d;
			out[0][i] = K;
			out[1][i] = D;
		}
		return out;
	}

	@Override
	protected void calculate(TradeData data, int size) {
		int[] v = param.values;
		values = kd(data, size, v[0], v[1], v[2]);
		starts = new int[] { 0, 0 };
	}
}
