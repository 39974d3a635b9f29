package com.drateto.function;

/**
 * Hong Kong type quote list: the list of BaseTypeQuoteCN over the types named by config HK_Code /
 * HK_Name.
 */
public abstract class BaseTypeQuoteHK extends BaseTypeQuoteCN {

	public BaseTypeQuoteHK() {
		market = "HK";
	}
}
