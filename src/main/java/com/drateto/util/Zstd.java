package com.drateto.util;

import com.github.luben.zstd.ZstdInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Zstandard compression of telegram bodies (RD2 "WS", braum/tfb compress=2), done by the
 * zstd-jni library (com.github.luben:zstd-jni).
 */
public class Zstd {

	/**
	 * Loads the zstd codec before first use.
	 */
	public static void init() {
		com.github.luben.zstd.util.Native.load();
	}

	/**
	 * Ends the use of the codec. zstd-jni holds no state between calls, so nothing is freed.
	 */
	public static void fini() {
	}

	/**
	 * One zstd frame of the data, at the library's default level.
	 */
	public static byte[] compress(byte[] data) {
		return com.github.luben.zstd.Zstd.compress(data);
	}

	/**
	 * The data of the zstd frame(s); frames that do not state their size are streamed. Broken
	 * data throws an unchecked exception.
	 */
	public static byte[] decompress(byte[] data) {
		long size = com.github.luben.zstd.Zstd.getFrameContentSize(data);
		if (size > 0 && size <= Integer.MAX_VALUE)
			return com.github.luben.zstd.Zstd.decompress(data, (int) size);
		try (ZstdInputStream in = new ZstdInputStream(new ByteArrayInputStream(data))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
