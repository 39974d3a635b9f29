/*
 * Converts between bytes and standard Base64 text using the '+' and '/' alphabet with '=' padding.
 * Encoding packs each three input bytes into a 24-bit value and emits four six-bit characters, and
 * pads a final one or two leftover bytes. Decoding skips whitespace before each four-character
 * group, reverses the packing, and stops at the first group that holds padding. The byte-array
 * decode turns its input into text through IOUtility and then reuses the string path, which writes
 * into a ByteArrayOutputStream.
 */
package com.drateto.finance.sqlite.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class Base64 {


    static final char[] alphabet =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps one Base64 character to its six-bit value, for example 'a' to 26 and '0' to 52. '='
     * maps to 0 so a padded group can still be summed like a full one. Any other character throws.
     */
    public static int decode(final char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        else if (c >= 'a' && c <= 'z')
            return 26 + (c - 'a');
        else if (c >= '0' && c <= '9')
            return 52 + (c - '0');
        else if (c == '+')
            return 62;
        else if (c == '/')
            return 63;
        else if (c == '=')
            return 0;
        else
            throw new RuntimeException("unexpected code: " + c);
    }


    public static byte[] encode(byte[] bytes) {
        return encode(bytes, 0, bytes.length, null);
    }

    public static byte[] decode(byte[] bytes) {
        if (bytes == null)
            return null;
        return decode(IOUtility.readString(bytes));
    }

    public static byte[] encode(byte[] bytes, int start, int len,
            StringBuffer output) {
        // The default capacity is sized from the whole array, not from len.
        if (output == null)
            output = new StringBuffer(bytes.length * 3 / 2);

        char[] chars = alphabet;
        // end is the last index at which a full triple can start. With start=0 and len=5, end is
        // 2, so the loop runs only for i=0 and leaves i=3 with two bytes remaining.
        int end = start + len - 3;
        int i = start;

        while (i <= end) {
            int d = ((((int) bytes[i]) & 0x0ff) << 16)
                    | ((((int) bytes[i + 1]) & 0x0ff) << 8)
                    | (((int) bytes[i + 2]) & 0x0ff);

            output.append(chars[(d >> 18) & 63]);
            output.append(chars[(d >> 12) & 63]);
            output.append(chars[(d >> 6) & 63]);
            output.append(chars[d & 63]);

            i += 3;
        }
        // Two leftover bytes fill 16 of the 24 bits and give three characters plus one '='. One
        // leftover byte gives two characters plus "==".
        if (i == start + len - 2) {
            int d = ((((int) bytes[i]) & 0x0ff) << 16)
                    | ((((int) bytes[i + 1]) & 255) << 8);

            output.append(chars[(d >> 18) & 63]);
            output.append(chars[(d >> 12) & 63]);
            output.append(chars[(d >> 6) & 63]);
            output.append("=");
        } else if (i == start + len - 1) {
            int d = (((int) bytes[i]) & 0x0ff) << 16;

            output.append(chars[(d >> 18) & 63]);
            output.append(chars[(d >> 12) & 63]);
            output.append("==");
        }
        // When the caller passes a buffer, anything already in it is part of the returned bytes.
        // Every appended character is ASCII.
        return output.toString().getBytes();
    }

    public static byte[] decode(String s) {
        if (TextUtils.isEmpty(s)) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        decode(s, bos);
        return bos.toByteArray();

    }

    public static void decode(String s, ByteArrayOutputStream os) {
        if (TextUtils.isEmpty(s)) return;
        int i = 0;
        int len = s.length();
        while (true) {
            // Any character at or below the space character is skipped, but only at group
            // boundaries, not inside a group.
            while (i < len && s.charAt(i) <= ' ')
                i++;

            if (i == len)
                break;
            // Each group needs four characters after the skipped whitespace.
            int tri = (decode(s.charAt(i)) << 18)
                    + (decode(s.charAt(i + 1)) << 12)
                    + (decode(s.charAt(i + 2)) << 6)
                    + (decode(s.charAt(i + 3)));
            os.write((tri >> 16) & 255);
            // '=' in the third position means the group held one byte; '=' in the fourth means it
            // held two.
            if (s.charAt(i + 2) == '=')
                break;
            os.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;
            os.write(tri & 255);

            i += 4;
        }
    }

    private Base64() {
    }

}
