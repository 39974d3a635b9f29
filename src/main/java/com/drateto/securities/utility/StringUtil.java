package com.drateto.securities.utility;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the trade side.
 */
public class StringUtil {

    /** null (or the text "null") as "", else the text trimmed */
    public static String trimNullValue(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value.trim();
    }

    /** pads text on the left with pad up to length characters: ("123", "0", 5) -> "00123" */
    public static String leftPadding(String text, String pad, int length) {
        if (text == null) {
            text = "";
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() + text.length() < length) {
            sb.append(pad);
        }
        return sb.append(text).toString();
    }

    /** the text's UTF-16LE bytes read as ISO-8859-1 characters (one char a byte) */
    public static String StringToUnicodeUTF16LE(String text) {
        if (text == null) {
            return "";
        }
        return new String(text.getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
    }

    public static String UTF16LEtoString(byte[] data) {
        if (data == null) {
            return "";
        }
        return new String(data, StandardCharsets.UTF_16LE);
    }

    /** "\\uXXXX" escapes of each character of the text */
    public static String string2Unicode(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(String.format("\\u%04x", (int) text.charAt(i)));
        }
        return sb.toString();
    }
}
