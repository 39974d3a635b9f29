/*
 * Provides a static encryption hook, a lazily created singleton, helpers for app-private files and
 * a 24-hour recognition memory. The memory uses two files: cht_lite_rectime holds the millisecond
 * time of the last recognition, and cht_lite_loginCounts holds a count. MemoryRecognize records
 * the time and resets the count, returning the old value. While that time is under 24 hours old,
 * checkIfRecognizeMemoried adds one to the count; once it is older, it deletes the time file.
 */
package com.drateto.loginflow.chtlite.object;

import android.content.Context;

import com.drateto.loginflow.FlowAssist;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChtLiteUtility {
	private static final String TAG = "Vendor";

	private static ChtLiteUtility instance;
	
	/**
	 * 加解密介面
	 */
	public static IHamiEncrypt hamiEncrypt = null;

	protected ChtLiteUtility() { 
	}
	
	/**
	 * Returns an empty string when no IHamiEncrypt implementation has been set.
	 */
	public static String encrypt (String src, String key, boolean b )
	{ 
		String s = "";
		if ( hamiEncrypt != null )
		{
			s = hamiEncrypt.encrypt(src, key, b);
		} 
		return s;
	}

	/**
	 * Created on the first call, with no locking.
	 */
	public static ChtLiteUtility getInstance() {
		if (instance == null) {
			instance = new ChtLiteUtility();
		}
		return instance;
	}

	public final boolean deleteFile(Context ctx, String name) {
		return ctx.deleteFile(name);
	}

	/**
	 * True only if the file opens; any exception gives false.
	 */
	public final boolean exist(Context loginPage, String name) {
		try {
			@SuppressWarnings("unused")
			FileInputStream fis = loginPage.openFileInput(name);
			fis.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public final String getDate() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(d).trim();

	}

	/**
	 * The file must already exist, because loadFile returns null otherwise and ss.length then
	 * throws.
	 */
	public final void appendFile(Context ctx, String name, byte[] buf) {
		byte[] ss = loadFile(ctx, name);
		byte[] entity = new byte[ss.length + buf.length];
		System.arraycopy(ss, 0, entity, 0, ss.length);
		System.arraycopy(buf, 0, entity, ss.length, buf.length);
		saveFile(ctx, name, entity);
	}

	/**
	 * Reads available() bytes in a single read. Any IOException, such as a missing file, gives
	 * null.
	 */
	public final byte[] loadFile(Context ctx, String name) {
		byte[] buf;
		try {
			FileInputStream fis = ctx.openFileInput(name);
			buf = new byte[fis.available()];
			fis.read(buf);
			fis.close();
		} catch (IOException err) {
			return null;
		}
		return buf;
	}

	public final FileDescriptor loadFileDescriptor(Context ctx, String name) {
		FileDescriptor fd;
		try {
			FileInputStream fis = ctx.openFileInput(name);
			fd = fis.getFD();
		} catch (IOException err) {
			return null;
		}
		return fd;
	}

	/**
	 * MODE_PRIVATE replaces earlier contents; returns false on any IOException.
	 */
	public final boolean saveFile(Context ctx, String name, byte[] buf) {
		try {
			FileOutputStream fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				fos.write(buf);
				fos.flush();
			} finally {
				fos.close();
			}
			fos = null;
		} catch (IOException err) {
			return false;
		}
		return true;
	}

	public final String readString(byte[] b) {
		if (b == null) {
			return "";
		}
		return readString(b, 0, b.length);
	}

	/**
	 * Decodes as UTF-8 and trims; decoding errors or bad offsets give an empty string.
	 */
	public final String readString(byte b[], int offset, int length) {
		String ret = null;
		try {
			ret = new String(b, offset, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			return "";
		}
		return ret;
	}
	
	
	
	/**
	 * Returns the count from before the reset, or 0 if the counts file is absent. Non-numeric
	 * content makes parseInt throw.
	 */
	public final int MemoryRecognize(Context cx) {
		// 記錄辨識時間並重設累計次數
		saveFile(cx, "cht_lite_rectime", String.valueOf((new Date()).getTime()).getBytes());
		
		byte[] ss = loadFile(cx, "cht_lite_loginCounts");
		//登入次數_reset歸零
		int count = 0;
		if (ss != null) {
			count = Integer.parseInt(readString(ss));
			saveFile(cx, "cht_lite_loginCounts", String.valueOf("0").getBytes());

		} else {
			saveFile(cx, "cht_lite_loginCounts", String.valueOf("0").getBytes());
		}
		
		return count;
	}
	
	public final boolean checkIfRecognizeMemoried(Context cx) {
		boolean ret = false;
		int count = 0;

		byte[] ss = loadFile(cx, "cht_lite_rectime");
		Date date = new Date();
		
		if (ss != null) {
			// 有登入記錄
			String regdate = readString(ss);
			
			long diff = date.getTime() - Long.parseLong(regdate);
			FlowAssist.Logger.debug(TAG + date.getTime() + "-" + Long.parseLong(regdate));
			// 24 hours is 86,400,000 ms, so a time stored 86,400,001 ms ago has expired.
			if (diff > (1000 * 60 * 60 * 24)) { // 1H=1000 * 60 * 60, 24H=1000 * 60 * 60 * 24
				FlowAssist.Logger.debug(TAG + "===中華Lite登入記錄過期");
				deleteFile(cx, "cht_lite_rectime");
				ret = false;
			} else {
				ss = loadFile(cx, "cht_lite_loginCounts");
				
				if (ss != null) {
					// A missing counts file starts the count at 1; a stored 3 becomes 4.
					count = Integer.parseInt(readString(ss)) + 1;
				} else {
					count = 1;
				}
				FlowAssist.Logger.debug(TAG + "===中華Lite 非4G累計未登入次數::" + count);
				saveFile(cx, "cht_lite_loginCounts", String.valueOf(count).getBytes());
				ret = true;
			}
		} else {
			FlowAssist.Logger.debug(TAG +"===中華Lite無24小時內登入記錄");
			ret = false;
		}

		return ret;
	}
	
	
}
