package com.drateto.network;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the unconnected TLS sockets of DratetoTlsSyncSocketV2. The server is checked with the key
 * text of pcoms_pk.txt (setPublicKey): certificates in it (PEM) are the only trusted roots; a
 * public key in it (PEM "PUBLIC KEY") must be the server certificate's key, on top of the
 * platform's trust check; without key text the platform's trust check alone applies.
 */
public class TLSSocketFactory {
    private static String publicKey;

    private final SSLSocketFactory factory;

    public TLSSocketFactory() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new KeyTrustManager()}, new SecureRandom());
        factory = context.getSocketFactory();
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    private static X509TrustManager getTrustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new CertificateException("no X509TrustManager");
    }

    private static byte[] pemBody(String pem) {
        StringBuilder sb = new StringBuilder();
        for (String line : pem.split("\r?\n")) {
            if (!line.startsWith("-----")) {
                sb.append(line.trim());
            }
        }
        return Base64.decode(sb.toString(), Base64.DEFAULT);
    }

    private static class KeyTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not checked here");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            String key = publicKey;
            try {
                if (key != null && key.contains("BEGIN CERTIFICATE")) {
                    Collection<? extends java.security.cert.Certificate> roots = CertificateFactory.getInstance("X.509")
                            .generateCertificates(new ByteArrayInputStream(key.getBytes("UTF-8")));
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(null, null);
                    int i = 0;
                    for (java.security.cert.Certificate root : roots) {
                        keyStore.setCertificateEntry("root" + (i++), root);
                    }
                    getTrustManager(keyStore).checkServerTrusted(chain, authType);
                } else {
                    getTrustManager(null).checkServerTrusted(chain, authType);
                    if (key != null && key.contains("PUBLIC KEY")
                            && !Arrays.equals(pemBody(key), chain[0].getPublicKey().getEncoded())) {
                        throw new CertificateException("server key does not match pcoms_pk.txt");
                    }
                }
            } catch (CertificateException e) {
                throw e;
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
