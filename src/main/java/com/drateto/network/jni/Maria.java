package com.drateto.network.jni;

/**
 * The taco/dataco server that DratetoJni.getServerMaria chose (DataHolder.updateMaria reports its
 * address).
 */
public class Maria {
	public String ip;
	public String port;
}
