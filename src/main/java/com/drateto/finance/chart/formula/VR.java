package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.data.TradeData;

/**
 * Volume ratio over n bars, as the classical chart's VR: volume of rising bars plus half the
 * unchanged, over volume of falling bars plus half the unchanged, in percent.
 */
public class VR extends LineFormula {

	public static final int LayerId = 214;
	public static String name = "VR";

	private Param param;
	private int cycle;

	public VR() {
		setParam(new ParamVR());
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
		return new ParamVR();
	}

	@Override
	public void setParam(Param param) {
		this.param = param;
		cycle = Integer.parseInt(param.getValue(0));
		lineNames = new String[] { "VR" + cycle };
		calculate();
	}

	@Override
	protected void calculate(TradeData data, int size) {
		values = new double[1][size];
		for (int i = cycle; i < size; i++) {
			double up = 0, dw = 0, no = 0;
			for (int j = i - cycle + 1; j <= i; j++) {
				double c = data.getClose(j), p = data.getClose(j - 1);
				if (c > p)
					up += data.getVolume(j);
				else if (c < p)
					dw += data.getVolume(j);
				else
					no += data.getVolume(j);
			}
			if (dw > 0 || no > 0)
				values[0][i] = (up + no / 2) * 100 / (dw + no / 2);
		}
		starts = new int[] { cycle };
	}
}
