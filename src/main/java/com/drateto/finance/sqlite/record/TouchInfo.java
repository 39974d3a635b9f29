package com.drateto.finance.sqlite.record;

/**
 * Fingerprint login data of one account: account id and code, the unique id and the used flag.
 */
public class TouchInfo {
	public String uniqueId;
	public String accountId;
	public String accountCode;
	public String used;
}
