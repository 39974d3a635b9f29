package com.drateto.variable.skin.object;

/**
 * Colours every skin shares: quote cells and texts (Z group) and prices that rise, fall or
 * stay flat (red, green, yellow as usual in Taiwan).
 */
public class CommonSkin {
	/** cell background of a rising deal */
	public static final int Z01 = 0xFFE00000;
	/** cell background of a falling deal */
	public static final int Z02 = 0xFF009900;
	/** cell background */
	public static final int Z04 = 0xFF000000;
	/** input text */
	public static final int Z05 = 0xFF000000;
	/** text on coloured backgrounds */
	public static final int Z06 = 0xFFFFFFFF;
	/** title bar background */
	public static final int Z07 = 0xFF1A1A1A;
	public static final int Z10 = 0xFF262626;
	/** search input text */
	public static final int Z11 = 0xFF333333;
	public static final int Z13 = 0xFFDDDDDD;
	/** alert status text */
	public static final int Z16 = 0xFFFF6600;
	/** calendar marks */
	public static final int Z17 = 0xFFE00000;
	public static final int Z18 = 0xFF009900;
	public static final int Z19 = 0xFF8C8C8C;
	public static final int ColorUp = 0xFFFF0000;
	public static final int ColorDown = 0xFF00C000;
	public static final int ColorFlap = 0xFFFFFF00;
}
