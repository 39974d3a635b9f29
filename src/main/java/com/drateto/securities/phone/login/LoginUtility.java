package com.drateto.securities.phone.login;

/**
 * Message codes of the login flow.
 */
public class LoginUtility {
    /** login finished and the user data is there */
    public static final int HAS_DATA = 1;
}
