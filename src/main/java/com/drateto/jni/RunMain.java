/*
 * Static wrappers that forward to DratetoJni, many under readable names. Load loads the native
 * library once, and the other methods may only be called after it has succeeded. A few wrappers
 * add Java-side work. Some return an empty array for empty data or key without calling native
 * code. getPK turns native bytes into lowercase hex and swaps its ends. pkDecByte and pkEncByte
 * move data between raw bytes, Base64 text and UTF-8 strings around the native call. bytesToHex
 * and readString are the shared helpers for hex and UTF-8 text.
 */
package com.drateto.jni;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Static entry points over DratetoJni. Load must succeed before any method here that reaches native
 * code.
 */
public class RunMain {
	/**
	 * Becomes true only after a successful load, so a failed Load leaves it false and the next
	 * call tries again.
	 */
	private static boolean fLoad = false;

	public static byte[] CustomGroupDEC(byte[] data) {
		return DratetoJni.CustomGroupDEC(data);
	}

	public static byte[] CustomGroupENC(byte[] data) {
		return DratetoJni.CustomGroupENC(data);
	}

	public static byte[] Decrypt(byte[] data, byte[] key, int keynum) {
		return DratetoJni.f(data, key, keynum);
	}

	public static byte[] Decrypt_Public_Fast(byte[] data) {
		return DratetoJni.dec_public_fast(data);
	}

	public static byte[] Decrypt_Sec_Fast(byte[] data) {
		return DratetoJni.dec_sec_fast(data);
	}

	public static byte[] Decrypt_cbc(byte[] data, byte[] key, int keynum) {
		return DratetoJni.e(data, key);
	}

	public static byte[] Decrypt_cbc_public(byte[] data) {
		return DratetoJni.dec_public(data);
	}

	public static byte[] Encrypt(byte[] data, byte[] key) {
		return DratetoJni.a1(data, key);
	}

	public static byte[] Encrypt_Public_Fast(byte[] data) {
		return DratetoJni.enc_public_fast(data);
	}

	public static byte[] Encrypt_Sec_Fast(byte[] data) {
		return DratetoJni.enc_sec_fast(data);
	}

	public static byte[] Encrypt_cbc(byte[] data, byte[] key) {
		return DratetoJni.c(data, key);
	}

	public static byte[] Encrypt_cbc_public(byte[] data) {
		return DratetoJni.enc_public(data);
	}

	public static boolean Load(Context context) {
		if (!fLoad) {
			try {
				// The library name is two string resources joined by "-"; System.loadLibrary maps
				// that name to the platform file name.
				System.loadLibrary(context.getString(R.string.so_name) + "-"
						+ context.getString(R.string.so_ver));
				fLoad = true;
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				return false;
			}

		}
		return true;
	}

	public static byte[] XOR_Decrypt(byte[] data, byte[] key, int keynum) {
		return DratetoJni.it(data, key, keynum);
	}

	public static byte[] XOR_Decrypt2(byte[] data, byte[] key) {
		return DratetoJni.id(data, key);
	}

	public static byte[] XOR_Encrypt(byte[] data, byte[] key, int keynum) {
		return DratetoJni.g(data, key, keynum);
	}

	public static byte[] XOR_Encrypt2(byte[] data, byte[] key, int keynum) {
		return DratetoJni.hi(data, key, keynum);
	}

	public static byte[] a(String first,
			String second) {
		return DratetoJni.a(first, second);
	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first; masking with 0xFF makes byte
	 * -1 give 255, which maps to "FF", and 0x0A maps to "0A". The output is twice the input
	 * length.
	 */
	public static String bytesToHex(final byte[] bytes) {
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int i = 0; i < bytes.length; i++) {
			v = bytes[i] & 0xFF;
			hexChars[i * 2] = hexArray[v >>> 4];
			hexChars[i * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static String d(byte[] data,
			byte[] key, int keynum) {
		return DratetoJni.d(data, key,
				keynum);
	}

	public static byte[] doBehivaorAnalyzeEncrypt(byte[] data,
			byte[] key) {
		// An empty data or key array returns a zero-length array without reaching native code.
		if (data.length <= 0 || key.length <= 0) {
			return new byte[] {};
		}
		return DratetoJni.doBehivaorAnalyzeEncrypt(data,
				key);
	}

	public static byte[] e(byte[] data,
			byte[] key) {
		return DratetoJni.e(data, key);
	}

	public static String getKY(int keynum) {
		return DratetoJni.k(keynum);
	}

	public static String getPK(String input1, String input2,
			String input3, String input4, String input5) {
		byte[] pkBytes = DratetoJni.getPK(input1, input2,
				input3, input4, input5);
		String hex = bytesToHex(pkBytes);
		// bytesToHex yields uppercase, so the hex is lowered before the rotation.
		hex = hex.toLowerCase();
		// the last character of the fourth argument gives the rotation length
		String lastDigit = input4.substring(
				input4.length() - 1, input4.length());
		int index = Integer
				.parseInt(lastDigit);
		// Swaps the first and last k characters, where k is the last digit of input4: hex
		// "abcdef123456" with k=2 gives "56" + "cdef1234" + "ab" = "56cdef1234ab". k=0 returns the
		// hex unchanged. A non-digit throws NumberFormatException, and k greater than half the
		// length throws StringIndexOutOfBoundsException.
		String returnString = hex.substring(hex.length()
				- index, hex.length());
		returnString += hex.substring(index,
				hex.length() - index);
		returnString += hex.substring(0, index);
		return returnString;
	}

	public static String getSecKY(int keynum) {
		return DratetoJni.l(keynum);
	}

	public static String pkDec(byte[] data,
			byte[] key, String dataText, String keyText) {
		return DratetoJni.f0613b(data, key,
				dataText, keyText);
	}

	public static byte[] pkDecByte(byte[] data,
			byte[] key, String dataText, String keyText) {
		if (data.length <= 0 || key.length <= 0) {
			return new byte[] {};
		}
		// The text argument is the data itself as Base64 with NO_WRAP, so no line breaks
		// are inserted.
		String decoded = DratetoJni.f0615a(data,
				key, Base64.encodeToString(data, Base64.NO_WRAP),
				keyText);
		// Starts empty, so a failed UTF-8 conversion returns a zero-length array.
		byte[] result = {};
		try {

			result = decoded.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String pkEnc(byte[] data,
			byte[] key, String dataText, String keyText) {
		return DratetoJni.f0613a(data, key,
				dataText, keyText);
	}

	public static byte[] pkEncByte(byte[] data,
			byte[] key, String dataText, String keyText) {
		if (data.length <= 0 || key.length <= 0) {
			return new byte[] {};
		}
		// The data goes to native code as trimmed UTF-8 text from readString.
		String encoded = DratetoJni.f0615b(data,
				key, readString(data),
				keyText);
		// The native result is read as Base64 and decoded back to raw bytes, the opposite of the
		// Base64 text that pkDecByte sends.
		byte[] result = Base64.decode(encoded, Base64.NO_WRAP);
		return result;
	}

	public static String readString(byte[] bytes) {
		// A null array reads as an empty string rather than throwing.
		if (bytes == null)
			return "";
		return readString(bytes, 0, bytes.length);
	}

	public static byte[] Encrypt(String data, String key, int keynum) {
		return DratetoJni.b(data, key, keynum);
	}

	public static String readString(byte[] bytes, int offset, int length) {
		try {
			// trim removes leading and trailing characters at or below U+0020, which includes NUL
			// padding.
			return new String(bytes, offset, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
		}
		return "";
	}
}
