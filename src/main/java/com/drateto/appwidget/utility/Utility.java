package com.drateto.appwidget.utility;

import java.io.UnsupportedEncodingException;

public class Utility {

	/**
	 * length bytes from offset as UTF-8 text; "" when they can not be read.
	 */
	public static String readString(byte[] bytes, int offset, int length) {
		if (bytes == null)
			return "";
		try {
			return new String(bytes, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException | RuntimeException e) {
			e.printStackTrace();
			return "";
		}
	}
}
