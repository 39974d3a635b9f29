/*
 * Stand-in for com.twca.crypto.twcalib, the certificate library of TWCA (Taiwan CA), which is not
 * served anywhere. Only the members the app calls (PersonalInfo.changeCaPassword): Load,
 * ChangePIN, getKeySet, LoadRSAKey. It keeps an RSA private key as a "key set": Base64 of
 * salt(16) | iv(12) | AES-GCM(PKCS#8 key), the AES key from the PIN with PBKDF2-HMAC-SHA256
 * (the form CertificateUtility signs with). Methods return 0 on success, a negative code on error.
 */
package com.twca.crypto;

import android.content.Context;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class twcalib {

    public static final int OK = 0;
    public static final int ERR_NOT_LOADED = -1;
    public static final int ERR_BAD_PIN = -2;
    public static final int ERR_BAD_KEY = -3;

    private boolean loaded = false;
    private String keySet;

    /** makes the library ready; 0 when the crypto functions are there */
    public int Load(Context context) {
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            loaded = true;
            return OK;
        } catch (Exception e) {
            return ERR_NOT_LOADED;
        }
    }

    /** re-protects the key set with a new PIN; getKeySet() then gives the result */
    public int ChangePIN(String keySet, String oldPin, String newPin) {
        if (!loaded) {
            return ERR_NOT_LOADED;
        }
        byte[] pkcs8;
        try {
            pkcs8 = decrypt(keySet, oldPin);
        } catch (Exception e) {
            return ERR_BAD_PIN;
        }
        try {
            this.keySet = encrypt(pkcs8, newPin);
            return OK;
        } catch (Exception e) {
            return ERR_BAD_KEY;
        }
    }

    public String getKeySet() {
        return keySet;
    }

    /** opens the key set with the PIN and checks it holds an RSA private key */
    public int LoadRSAKey(String keySet, String pin) {
        if (!loaded) {
            return ERR_NOT_LOADED;
        }
        byte[] pkcs8;
        try {
            pkcs8 = decrypt(keySet, pin);
        } catch (Exception e) {
            return ERR_BAD_PIN;
        }
        try {
            KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            this.keySet = keySet;
            return OK;
        } catch (Exception e) {
            return ERR_BAD_KEY;
        }
    }

    private static byte[] aesKey(String pin, byte[] salt) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        return f.generateSecret(new PBEKeySpec((pin == null ? "" : pin).toCharArray(), salt, 10000, 256)).getEncoded();
    }

    private static byte[] decrypt(String keySet, String pin) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(keySet.trim()));
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        buffer.get(salt);
        buffer.get(iv);
        byte[] encrypted = new byte[buffer.remaining()];
        buffer.get(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(pin, salt), "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(encrypted);
    }

    private static String encrypt(byte[] pkcs8, String pin) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(pin, salt), "AES"), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(pkcs8);
        ByteBuffer out = ByteBuffer.allocate(salt.length + iv.length + encrypted.length);
        out.put(salt).put(iv).put(encrypted);
        return Base64.getEncoder().encodeToString(out.array());
    }
}
