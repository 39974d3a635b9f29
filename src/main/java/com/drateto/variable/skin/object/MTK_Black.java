package com.drateto.variable.skin.object;

/**
 * Colours of the black skin (SkinMode.MTK_BLACK), one per SkinKey name of the A group.
 */
public class MTK_Black {
	/** chart line */
	public static final int A00 = 0xFFFFD700;
	/** chart line */
	public static final int A01 = 0xFF00BFFF;
	public static final int A02 = 0xFF8C8C8C;
	/** list row background */
	public static final int A03 = 0xFF1E1E1E;
	/** secondary text (unselected tab) */
	public static final int A04 = 0xFFAAAAAA;
	/** page background */
	public static final int A05 = 0xFF000000;
	public static final int A06 = 0xFFCCCCCC;
	public static final int A07 = 0xFF999999;
	/** main text */
	public static final int A08 = 0xFFFFFFFF;
	public static final int A09 = 0xFF2B2B2B;
	/** header background */
	public static final int A15 = 0xFF333333;
	/** highlighted text (selected tab) */
	public static final int A16 = 0xFFFF9900;
	/** volume text */
	public static final int A18 = 0xFFFFFF00;
	public static final int A30 = 0xFF00A0E9;
	public static final int A31 = 0xFFE9A000;
}
