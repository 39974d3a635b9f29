package com.drateto.securities.phone.login;

/**
 * A trade screen that shows login-dependent content; told when the login changed it.
 */
public interface ITPView {
    void onViewContentChange();
}
