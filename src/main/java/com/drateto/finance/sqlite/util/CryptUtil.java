/*
 * Wraps native cipher calls from RunMain with an encoding step so that results can be stored as
 * bytes or as text. The byte methods Base64-encode the input before the XOR call, and reverse the
 * two steps in the opposite order on the way back. The string methods turn text into bytes through
 * IOUtility, run the CBC call, and store the result as hex. encByte, decByte, encString and
 * decString do nothing unless StorageInfo has enableEncrypt set, while the encrypt/decrypt-named
 * variants always apply the cipher.
 */
package com.drateto.finance.sqlite.util;

import android.text.TextUtils;

import com.drateto.jni.RunMain;

public class CryptUtil {

	static public final byte[] encByte(final byte[] in) {
		if (in == null || in.length == 0 || !StorageInfo.getInstance().enableEncrypt) {
			return in;
		}

		// Android's DEFAULT flag inserts line breaks into the Base64 text. Those breaks are
		// encrypted along with the rest, and the same flag removes them on decode.
		final byte[] baseByte = android.util.Base64.encode(in, android.util.Base64.DEFAULT);
		return RunMain.XOR_Encrypt(baseByte, baseByte, 0);

	}

	static public final byte[] decByte(final byte[] in) {
		if (in == null || in.length == 0 || !StorageInfo.getInstance().enableEncrypt) {
			return in;
		}
		// The steps undo encByte in reverse order: the XOR call runs first, then the Base64
		// decode.
		return android.util.Base64.decode(RunMain.XOR_Decrypt(in, in, 0), android.util.Base64.DEFAULT);
	}

	static public final String encString(final String in) {
		if (TextUtils.isEmpty(in)) return in;
		if (!StorageInfo.getInstance().enableEncrypt)
            return in;
		
		byte[] input = IOUtility.readBytes(in);
        byte[] v = RunMain.Encrypt_cbc(input, input);
        String hex = IOUtility.byte2Hex( v);
		return hex;
	}

	static public final String decString(final String in) {
        // Unlike encString, a null input comes back as "" rather than null.
        if (TextUtils.isEmpty(in)) return "";
		if (!StorageInfo.getInstance().enableEncrypt)
            return in;

        byte[] input = IOUtility.hex2Byte(in);
        byte[] v = RunMain.Decrypt_cbc(input, input, 0 );
		return IOUtility.readStringWithoutTrim(v);
	}


    static public final String encryptString(final String in){
        if (TextUtils.isEmpty(in)) return in;
        byte[] input = IOUtility.readBytes(in);
        byte[] v = RunMain.Encrypt_cbc(input, input);
        return IOUtility.byte2Hex( v);
    }

    static public final String decryptString(final String in){
        if (TextUtils.isEmpty(in)) return "";
        byte[] input = IOUtility.hex2Byte(in);
        // Unlike decString, input that hex2Byte cannot convert returns null here instead of
        // reaching the cipher.
        if (input == null) return null;
        byte[] v = RunMain.Decrypt_cbc(input, input, 0 );
        return IOUtility.readStringWithoutTrim(v);
    }
	
	
	static public final byte[] encryptByte(final byte[] in) {
		if (in == null || in.length == 0) {
			return in;
		}
		
		final byte[] baseByte = android.util.Base64.encode(in, android.util.Base64.DEFAULT);
		return RunMain.XOR_Encrypt(baseByte, baseByte, 0);

	} // encryptByte

	static public final byte[] decryptByte(final byte[] in) {
		if (in == null || in.length == 0) {
			return in;
		}
		return android.util.Base64.decode(RunMain.XOR_Decrypt(in, in, 0), android.util.Base64.DEFAULT);
	} // decryptByte
	
} // CryptUtil
