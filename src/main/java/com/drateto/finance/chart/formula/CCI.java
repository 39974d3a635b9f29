package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * CCI: typical price TP = (high + low + close) / 3; CCI = (TP - MA(TP, n)) / (0.015 * mean
 * deviation of TP from that average over n bars).
 */
public class CCI extends LineFormula {

	public static final int LayerId = 100;
	public static String name = "CCI";

	private Param param;
	private int cycle;

	public CCI() {
		setParam(new ParamCCI());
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
		return new ParamCCI();
	}

	@Override
	public void setParam(Param param) {
		this.param = param;
		cycle = Integer.parseInt(param.getValue(0));
		lineNames = new String[] { "CCI" + cycle };
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		double[] tp = new double[size];
		for (int i = 0; i < size; i++)
			tp[i] = (data.getHi(i) + data.getLow(i) + data.getClose(i)) / 3;
		double[] ma = average(tp, cycle, 0);
		values = new double[1][size];
		for (int i = cycle - 1; i < size; i++) {
			double md = 0;
			for (int j = i - cycle + 1; j <= i; j++)
				md += Math.abs(tp[j] - ma[i]);
			md /= cycle;
			values[0][i] = md == 0 ? 0 : (tp[i] - ma[i]) / (0.015 * md);
		}
		starts = new int[] { Math.max(0, cycle - 1) };
	}
}
