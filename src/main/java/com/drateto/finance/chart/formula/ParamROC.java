package com.drateto.finance.chart.formula;

/**
 * ROC period: one integer setting, default 12.
 */
public class ParamROC extends NewParam {

	public ParamROC() {
		super(new Item[] { new Item(messageProperties.getProperty("VALUE_CYCLE"), 12, 1, null) });
	}

	@Override
	public String getKEY() {
		return "ParamROC";
	}
}
