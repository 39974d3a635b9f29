/*
 * Declares the static native entry points that the native library implements; RunMain.Load has to
 * load that library before any of them is called, or the JVM raises UnsatisfiedLinkError on the
 * call. Most of them take a byte array with a key, sometimes with a key number, and return bytes
 * or a string. RunMain is the wrapper that gives many of them readable names. The last group,
 * starting at setJNIEnv, handles server connection and telegram sending, and hands back results as
 * objects from the network.jni package.
 */
package com.drateto.jni;

public class DratetoJni {
	public static native byte[] CustomGroupDEC(byte[] data);

	public static native byte[] CustomGroupENC(byte[] data);

	public static native byte[] a(String first, String second);

	public static native byte[] a1(byte[] data, byte[] key);

	public static native byte[] b(String first, String second, int keynum);

	public static native byte[] c(byte[] data, byte[] key);

	public static native String d(byte[] data, byte[] key, int keynum);

	public static native byte[] dec_public(byte[] data);

	public static native byte[] dec_public_fast(byte[] data);

	public static native byte[] dec_sec_fast(byte[] data);

	public static native byte[] doBehivaorAnalyzeEncrypt(byte[] data, byte[] key);

	public static native byte[] e(byte[] data, byte[] key);

	public static native byte[] enc_public(byte[] data);

	public static native byte[] enc_public_fast(byte[] data);

	public static native byte[] enc_sec_fast(byte[] data);

	public static native byte[] f(byte[] data, byte[] key, int keynum);

	/**
	 * RunMain exposes f0613a as pkEnc and f0613b as pkDec; f0615a and f0615b back pkDecByte and
	 * pkEncByte.
	 */
	public static native String f0613a(byte[] data, byte[] key, String dataText, String keyText);

	public static native String f0613b(byte[] data, byte[] key, String dataText, String keyText);

	public static native String f0615a(byte[] data, byte[] key, String dataText, String keyText);

	public static native String f0615b(byte[] data, byte[] key, String dataText, String keyText);

	public static native byte[] g(byte[] data, byte[] key, int keynum);

	public static native byte[] getPK(String input1, String input2, String input3, String input4, String input5);

	public static native byte[] gg(byte[] first, byte[] second, byte[] third, int keynum);

	public static native byte[] h(byte[] data, byte[] key);

	public static native byte[] hi(byte[] data, byte[] key, int keynum);

	public static native byte[] id(byte[] data, byte[] key);

	public static native byte[] it(byte[] data, byte[] key, int keynum);

	public static native String k(int keynum);

	public static native String l(int keynum);

	// Connection to the taco/dataco (RDX) servers, formerly imported as
	// com.drateto.network.jni.DratetoJni; results come back through network.jni.DataHolder.
	public static native void setJNIEnv();

	public static native int checkJniConnect();

	public static native void connectTacoServer();

	/**
	 * Takes an IP string and a key string and returns a Maria object built by native code.
	 */
	public static native com.drateto.network.jni.Maria getServerMaria(String ip, String key);

	public static native void sendAuthorizeTelegram();

	/**
	 * Sends the given telegram text with the package number supplied by the caller.
	 */
	public static native void sendD2QTelegram(String telegram, int packageNo);

	public static native void sendQueryPushTelegram(String telegram, int packageNo);

	public static native com.drateto.network.jni.D2QData getD2QInfo();
}
