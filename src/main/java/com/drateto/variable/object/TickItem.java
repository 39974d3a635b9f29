package com.drateto.variable.object;

/**
 * One price of the deal statistics: the price and volume as shown and as sent.
 */
public class TickItem {
	public String Deal;
	public String Vol;
	public String OrginalDeal;
	public String OrginalVol;
}
