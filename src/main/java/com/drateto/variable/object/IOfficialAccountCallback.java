package com.drateto.variable.object;

/**
 * Result of registering with the official-account (channel chat) service.
 */
public interface IOfficialAccountCallback {
	void onRegisterSuccess(String message);

	void onRegisterFailed(String message);
}
