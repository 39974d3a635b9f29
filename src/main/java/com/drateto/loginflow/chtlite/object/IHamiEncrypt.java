/*
 * Encryption hook to which ChtLiteUtility.encrypt forwards its three arguments.
 */
package com.drateto.loginflow.chtlite.object;

public interface IHamiEncrypt
{
	public String encrypt(String src, String key, boolean b);
}
