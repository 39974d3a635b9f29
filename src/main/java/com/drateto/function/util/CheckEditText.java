package com.drateto.function.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks typed text against the config input rules: KEY_IN_RULEn is the largest number of bytes
 * (each character counts the bytes of its code point), INPUT_RULEn the pattern the whole text
 * must match.
 */
public class CheckEditText {

	private static String oldText = "";

	public static boolean isSafeWord(String strWord, String maxWords, String strPattern)
	{
		int cntWord = 0;
		for (int i = 0; i < strWord.length(); i += Character.charCount(Character.codePointAt(strWord, i)))
		{
			int codePoint = Character.codePointAt(strWord, i);
			while (codePoint > 0)
			{
				cntWord++;
				codePoint = codePoint >> 8;
			}
		}
		if (cntWord > Integer.parseInt(maxWords))
		{
			return false;
		}
		return Pattern.compile(strPattern).matcher(strWord).matches();
	}

	/** The text when it passes the rules, else the last text that passed. */
	public static String editTextFilter(String editText, String length, String rule)
	{
		String tempString = editText;
		if (!TextUtils.isEmpty(tempString))
		{
			if (!isSafeWord(tempString, length, rule))
			{
				tempString = oldText;
			}
			else
			{
				oldText = tempString;
			}
		}
		return tempString;
	}
}
