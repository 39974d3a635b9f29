package com.drateto.finance.chart.formula;

/**
 * VR (volume ratio) period: one integer setting, default 26.
 */
public class ParamVR extends NewParam {

	public ParamVR() {
		super(new Item[] { new Item(messageProperties.getProperty("VALUE_CYCLE"), 26, 1, null) });
	}

	@Override
	public String getKEY() {
		return "ParamVR";
	}
}
