package com.drateto.finance.chart.formula;

/**
 * PSY (psychological line) period: one integer setting, default 12.
 */
public class ParamPSY extends NewParam {

	public ParamPSY() {
		super(new Item[] { new Item(messageProperties.getProperty("VALUE_CYCLE"), 12, 1, null) });
	}

	@Override
	public String getKEY() {
		return "ParamPSY";
	}
}
