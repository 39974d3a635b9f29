package com.drateto.securities.utility;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user's certificate for orders: its serial number and CN (from the CA table, else the FSCA
 * table) and signing of an order's raw data with its private key. The stored key set is the
 * password-protected form the certificate library (twcalib) writes: Base64 of
 * salt(16) | iv(12) | AES-GCM(PKCS#8 RSA key), the AES key derived from the password with
 * PBKDF2-HMAC-SHA256. An expired certificate signs nothing.
 */
public class CertificateUtility {

    public static String getCertSerial(Context context, String pid, String uid) {
        String serial = DB_Utility.getCertSerial(context, pid, uid);
        if (TextUtils.isEmpty(serial)) {
            serial = FS_DB_Utility.getSerial(context, pid, uid);
        }
        return serial == null ? "" : serial;
    }

    public static String getCN(Context context, String pid, String uid) {
        String cn = DB_Utility.getCN(context, pid, uid);
        if (TextUtils.isEmpty(cn)) {
            cn = FS_DB_Utility.getCN(context, pid, uid);
        }
        return cn == null ? "" : cn;
    }

    public static boolean checkCertSerialExit(Context context, String pid, String uid) {
        return !TextUtils.isEmpty(getCertSerial(context, pid, uid));
    }

    public static String signIn(Context context, String pid, String uid, String rawData) throws SignCAException {
        return signIn(context, pid, uid, rawData, false);
    }

    /**
     * Signs rawData (UTF-8) with SHA256withRSA and returns the signature in Base64; with p7 the
     * signature is followed by "|" and the certificate (PKCS#7-style envelope of signature and
     * signer certificate).
     */
    public static String signIn(Context context, String pid, String uid, String rawData, boolean p7)
            throws SignCAException {
        String password;
        byte[] keySet;
        String expiration;
        String cert = "";
        if (DB_Utility.checkCertSerialExit(context, pid, uid)) {
            password = DB_Utility.getPassword(context, pid, uid);
            keySet = DB_Utility.getPrivateKey(context, pid, uid);
            expiration = DB_Utility.getExpirationDate(context, pid, uid);
        } else if (FS_DB_Utility.checkCertSerialExit(context, pid, uid)) {
            password = FS_DB_Utility.getPassword(context, pid, uid);
            keySet = FS_DB_Utility.getPrivateKey(context, pid, uid);
            expiration = FS_DB_Utility.getExpirationDate(context, pid, uid);
            cert = FS_DB_Utility.getFSCert(context, pid, uid);
        } else {
            throw new SignCAException("no certificate");
        }
        java.util.Date end = DB_Utility.parseDate(expiration);
        if (end == null || System.currentTimeMillis() >= end.getTime() + 24L * 60 * 60 * 1000) {
            throw new SignCAException("certificate expired");
        }
        if (keySet == null || keySet.length == 0) {
            throw new SignCAException("no private key");
        }
        try {
            PrivateKey key = loadKey(IOUtility.readString(keySet), password == null ? "" : password);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update((rawData == null ? "" : rawData).getBytes(StandardCharsets.UTF_8));
            String sign = java.util.Base64.getEncoder().encodeToString(signature.sign());
            return p7 ? sign + "|" + (cert == null ? "" : cert) : sign;
        } catch (Exception e) {
            throw new SignCAException("sign failed", e);
        }
    }

    /** P7 signature of the e-vote data; null when it cannot be signed */
    public static String signInVoteP7(Context context, String pid, String uid, String data) {
        try {
            return signIn(context, pid, uid, data, true);
        } catch (SignCAException e) {
            return null;
        }
    }

    /**
     * A new RSA-2048 key protected by the password, in the stored key set form; [0] the key set,
     * [1] the serial number (SHA-1 of the public key, hex).
     */
    public static String[] newKeySet(String password) throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        java.security.KeyPair pair = generator.generateKeyPair();
        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(iv);
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] aes = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes, "AES"), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(pair.getPrivate().getEncoded());
        ByteBuffer out = ByteBuffer.allocate(salt.length + iv.length + encrypted.length);
        out.put(salt).put(iv).put(encrypted);
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(pair.getPublic().getEncoded());
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            serial.append(String.format("%02X", digest[i] & 0xff));
        }
        return new String[]{java.util.Base64.getEncoder().encodeToString(out.array()), serial.toString()};
    }

    static PrivateKey loadKey(String keySet, String password) throws Exception {
        byte[] all = java.util.Base64.getDecoder().decode(keySet.trim());
        ByteBuffer buffer = ByteBuffer.wrap(all);
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        buffer.get(salt);
        buffer.get(iv);
        byte[] encrypted = new byte[buffer.remaining()];
        buffer.get(encrypted);
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] aes = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes, "AES"), new GCMParameterSpec(128, iv));
        byte[] pkcs8 = cipher.doFinal(encrypted);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }
}
