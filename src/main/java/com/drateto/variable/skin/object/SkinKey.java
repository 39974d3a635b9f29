package com.drateto.variable.skin.object;

/**
 * Names of the skin's colours, passed to SkinUtility.getColor. A keys are the skin's own
 * colours, Z keys the colours of quote cells and texts, W and X keys button backgrounds
 * (drawable resources), Color keys the rise/fall/flat colours of prices.
 */
public class SkinKey {
	public static final String A00 = "A00";
	public static final String A01 = "A01";
	public static final String A02 = "A02";
	public static final String A03 = "A03";
	public static final String A04 = "A04";
	public static final String A05 = "A05";
	public static final String A06 = "A06";
	public static final String A07 = "A07";
	public static final String A08 = "A08";
	public static final String A09 = "A09";
	public static final String A15 = "A15";
	public static final String A16 = "A16";
	public static final String A18 = "A18";
	public static final String A30 = "A30";
	public static final String A31 = "A31";
	public static final String W00 = "W00";
	public static final String W01 = "W01";
	public static final String W02 = "W02";
	public static final String W03 = "W03";
	public static final String W04 = "W04";
	public static final String X00 = "X00";
	public static final String Z01 = "Z01";
	public static final String Z02 = "Z02";
	public static final String Z04 = "Z04";
	public static final String Z05 = "Z05";
	public static final String Z06 = "Z06";
	public static final String Z07 = "Z07";
	public static final String Z10 = "Z10";
	public static final String Z11 = "Z11";
	public static final String Z13 = "Z13";
	public static final String Z16 = "Z16";
	public static final String Z17 = "Z17";
	public static final String Z18 = "Z18";
	public static final String Z19 = "Z19";
	public static final String ColorUp = "ColorUp";
	public static final String ColorDown = "ColorDown";
	public static final String ColorFlap = "ColorFlap";
}
