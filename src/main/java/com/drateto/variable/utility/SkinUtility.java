package com.drateto.variable.utility;

import com.drateto.variable.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.CommonSkin;
import com.drateto.variable.skin.object.MTK_Black;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.skin.object.SkinMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Colours of the current skin by SkinKey name. For the button keys (W and X groups) the value
 * is a drawable resource id, for all others an ARGB colour; getTextColor turns a button key's
 * value into the colour of text in that key.
 */
public class SkinUtility {

	private static final HashMap<String, Integer> commonColors = readColors(CommonSkin.class);
	private static final HashMap<Integer, HashMap<String, Integer>> skinColors = new HashMap<Integer, HashMap<String, Integer>>();
	private static final HashMap<String, Integer> buttons = new HashMap<String, Integer>();
	private static final HashMap<Integer, Integer> buttonTexts = new HashMap<Integer, Integer>();

	static {
		skinColors.put(SkinMode.MTK_BLACK, readColors(MTK_Black.class));
		buttons.put(SkinKey.W00, R.drawable.skin_w00);
		buttons.put(SkinKey.W01, R.drawable.skin_w01);
		buttons.put(SkinKey.W02, R.drawable.skin_w02);
		buttons.put(SkinKey.W03, R.drawable.skin_w03);
		buttons.put(SkinKey.W04, R.drawable.skin_w04);
		buttons.put(SkinKey.X00, R.drawable.skin_x00);
		// text in a button key: a light tint of the key's colour, readable on the dark pop-ups
		buttonTexts.put(R.drawable.skin_w00, 0xffc4c4c4);
		buttonTexts.put(R.drawable.skin_w01, 0xff99ccff);
		buttonTexts.put(R.drawable.skin_w02, 0xffcccccc);
		buttonTexts.put(R.drawable.skin_w03, 0xfff0d1b2);
		buttonTexts.put(R.drawable.skin_w04, 0xffc5d5e5);
		buttonTexts.put(R.drawable.skin_x00, 0xffc7c7c7);
	}

	private static HashMap<String, Integer> readColors(Class<?> skin) {
		HashMap<String, Integer> colors = new HashMap<String, Integer>();
		for (Field field : skin.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
				try {
					colors.put(field.getName(), field.getInt(null));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return colors;
	}

	/**
	 * The value of the key in the current skin (CommonInfo.getSkinMode()); a skin without
	 * colours of its own uses the black skin. Unknown keys give 0 (transparent).
	 */
	public static int getColor(String key) {
		Integer value = buttons.get(key);
		if (value != null)
			return value;
		HashMap<String, Integer> colors = skinColors.get(CommonInfo.getSkinMode());
		if (colors == null)
			colors = skinColors.get(SkinMode.MTK_BLACK);
		value = colors.get(key);
		if (value == null)
			value = commonColors.get(key);
		return value == null ? 0 : value;
	}

	/**
	 * A colour to draw text in: the value itself, or for a button key's drawable id (getColor of
	 * a W or X key) the colour of text in that key.
	 */
	public static int getTextColor(int color) {
		Integer text = buttonTexts.get(color);
		return text == null ? color : text;
	}
}
