package com.drateto.network.jni;

/**
 * The last D2Q reply of the native connection (DratetoJni.getD2QInfo): its sequence number,
 * function id and content.
 */
public class D2QData {
	public int sno;
	public String func;
	public byte[] content;
}
