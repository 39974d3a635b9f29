package com.drateto.loginflow;

/**
 * Telecom billing of the internet (charge 0) edition. While openChargeFlow is set, the flow waits
 * for the billing choice instead of asking GetServer at once.
 */
public class MobileCharge {
	public static boolean openChargeFlow;
}
