/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, taking the IV from
 * RunMain.getKY(0) and the key from getKY(1) as UTF-8 bytes. encrypt turns a string into Base64
 * ciphertext, and decrypt reverses it. Both return null when the cipher fails, so callers must
 * check for null.
 */
package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.jni.RunMain;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static byte[] decryptAES(byte[] sIV, byte[] sKey, byte[] encrypted) {
        // Any exception is swallowed and reported as null. Examples include an IV that is not 16
        // bytes, a key that is not 16, 24 or 32 bytes, or bad padding after decrypting with the
        // wrong key.
        try {
            IvParameterSpec iv = new IvParameterSpec(sIV);
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(encrypted);

            return original;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String decrypt(final Context context, final String input_str) {
        try {
            String sIv = RunMain.getKY(0);
            byte[] bSIv = sIv.getBytes("UTF-8");

            String sKey = RunMain.getKY(1);
            byte[] bSKey = sKey.getBytes("UTF-8");

            // Invalid Base64 makes decode throw IllegalArgumentException, which the catch here
            // does not cover.
            byte[] bByteSource = android.util.Base64.decode(input_str.getBytes("UTF-8"), android.util.Base64.DEFAULT);

            byte[] bByteResult = decryptAES(bSIv, bSKey, bByteSource);

            if ( bByteResult == null ) {
                return null;
            }

            return new String(bByteResult, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptAES(byte[] sIV, byte[] sKey, byte[] input) {
        try {
            IvParameterSpec iv = new IvParameterSpec(sIV);
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input yields 16 bytes and a
            // 16-byte input yields 32.
            byte[] original = cipher.doFinal(input);

            return original;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String encrypt(final Context context, final String input_str) {
        try {
            String sIv = RunMain.getKY(0);
            byte[] bSIv = sIv.getBytes("UTF-8");

            String sKey = RunMain.getKY(1);
            byte[] bSKey = sKey.getBytes("UTF-8");
            byte[] bByteSource = input_str.getBytes("UTF-8");

            byte[] bByteResult = encryptAES(bSIv, bSKey, bByteSource);
            if ( bByteResult == null ) {
                return null;
            }
            // NO_WRAP keeps the Base64 text on one line; 16 cipher bytes encode to 24 characters.
            return android.util.Base64.encodeToString(bByteResult, android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

}
