package com.drateto.function;

/**
 * US type quote list: the list of BaseTypeQuoteCN over the types named by config US_Code /
 * US_Name.
 */
public abstract class BaseTypeQuoteUS extends BaseTypeQuoteCN {

	public BaseTypeQuoteUS() {
		market = "US";
	}
}
