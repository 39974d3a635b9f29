package com.drateto.finance.chart.formula;

/**
 * CCI (commodity channel index) period: one integer setting, default 14.
 */
public class ParamCCI extends NewParam {

	public ParamCCI() {
		super(new Item[] { new Item(messageProperties.getProperty("VALUE_CYCLE"), 14, 1, null) });
	}

	@Override
	public String getKEY() {
		return "ParamCCI";
	}
}
