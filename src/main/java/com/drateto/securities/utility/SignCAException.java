package com.drateto.securities.utility;

/**
 * Signing with the user's certificate failed: no certificate, expired, wrong password or bad key.
 */
public class SignCAException extends Exception {
    public SignCAException(String message) {
        super(message);
    }

    public SignCAException(String message, Throwable cause) {
        super(message, cause);
    }
}
