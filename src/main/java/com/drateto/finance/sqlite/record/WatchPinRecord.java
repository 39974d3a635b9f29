package com.drateto.finance.sqlite.record;

/**
 * PIN login data of one account: product id, PIN, account id and password, locked flag.
 */
public class WatchPinRecord {
	public String pid;
	public String pin;
	public String accountId;
	public String password;
	public String locked;
}
