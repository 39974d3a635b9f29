package com.drateto.security;

import java.nio.charset.StandardCharsets;

/**
 * XOR scrambling of trade telegrams (NetworkManager sends "%ETH" + function + key index + the
 * result when the server gave a CRY key).
 */
public class XOR {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * The UTF-8 bytes of text, each XORed with the key's bytes in turn (the key repeats), as
	 * upper-case hex. An empty key leaves the bytes as they are.
	 */
	public static String encryp(String key, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			int b = (k.length == 0 ? data[i] : data[i] ^ k[i % k.length]) & 0xff;
			out[i * 2] = HEX[b >> 4];
			out[i * 2 + 1] = HEX[b & 0x0f];
		}
		return new String(out);
	}
}
