package com.drateto.variable.skin.object;

/**
 * Skin codes as saved in the "SystemSettingTheme" preference (CommonInfo.skinMode).
 */
public class SkinMode {
	/** the black skin, the default */
	public static final int MTK_BLACK = 0;
}
