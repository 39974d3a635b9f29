package com.drateto.securities.certificate;

/**
 * Who asked for a certificate check (the login flow or an order), handed to
 * TPLoginAction.onCheckCaStatus.
 */
public interface ICaCheckCaller {
}
