/*
 * Single hook for whatever performs a login action.
 */
package com.drateto.securities;

public interface CAlogin {

    /**
     * 登入
     */
    void doLoginAction();
}
