package com.drateto.finance.chart.formula;

/**
 * EOM (ease of movement) period: one integer setting, default 14.
 */
public class ParamEOM extends NewParam {

	public ParamEOM() {
		super(new Item[] { new Item(messageProperties.getProperty("VALUE_CYCLE"), 14, 1, null) });
	}

	@Override
	public String getKEY() {
		return "ParamEOM";
	}
}
