/*
 * Six charge kinds, each tied to an int code from 0 to 5; instance turns a code into its constant
 * and getInt gives the code back.
 */
package com.drateto.variable;

public enum TelecomCharge {
	
	INTERNET(0), CHT(1), FET(2), VIBO(3), QMA(4), TCC(5);
	
	private final int type;
	
	TelecomCharge(int type) {
		this.type = type;
	}
	
	public static TelecomCharge instance(int charge) {
		TelecomCharge tempCharge = INTERNET;
		switch(charge) {
		case 0 : tempCharge = INTERNET; break;
		case 1 : tempCharge = CHT; break;
		case 2 : tempCharge = FET; break;
		case 3 : tempCharge = VIBO; break;
		case 4 : tempCharge = QMA; break;
		case 5 : tempCharge = TCC; break;
		// Any code outside 0 to 5, negatives included, falls back to INTERNET.
		default : tempCharge = INTERNET; break;
		}
		
		return tempCharge;
	}
	
	public int getInt() {
		return this.type;
	}
	
}
