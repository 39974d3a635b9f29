package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * KD with a third line J: J = 3K - 2D, or J = 3D - 2K when the calculation option is 1.
 */
public class KDJ extends LineFormula {

	public static final int LayerId = 215;
	public static String name = "KDJ";

	private ParamKDJ param;

	public KDJ() {
		setParam(new ParamKDJ());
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
		return new ParamKDJ();
	}

	@Override
	public void setParam(Param param) {
		this.param = (ParamKDJ) param;
		int[] v = this.param.values;
		lineNames = new String[] { "K" + v[0], "D" + v[0], "J" + v[0] };
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		int[] v = param.values;
		double[][] kd = KD.kd(data, size, v[0], v[1], v[2]);
		values = new double[3][];
		values[0] = kd[0];
		values[1] = kd[1];
		values[2] = new double[size];
		for (int i = 0; i < size; i++) {
			values[2][i] = v[3] == 1 ? 3 * kd[1][i] - 2 * kd[0][i] : 3 * kd[0][i] - 2 * kd[1][i];
		}
		starts = new int[] { 0, 0, 0 };
	}
}
