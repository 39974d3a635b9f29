/*
 * Writes diagnostic text files for the app: uncaughtException saves a stack trace plus optional
 * log text, and saveReportContent saves a tagged report. Both act only when the TelecomCharge
 * argument is INTERNET. Each names its file from getPhoneDateTime, shifted by CommonInfo.margin,
 * and places it in the folder getFilePath creates. Write errors are caught and printed, so callers
 * never see an exception from them.
 */
package com.drateto.variable.exception;

import android.content.Context;
import android.os.Environment;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.CommonInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomSimpleException {
	
	private static final String fixPath = "/" + CommonInfo.prodID + "Exception";
	
	/**
	 * Uses external storage plus fixPath while the storage state is MEDIA_MOUNTED. Otherwise it
	 * uses the app's internal files directory, without fixPath.
	 */
	private static String getFilePath(Context context) {
		context.getPackageManager();
		// External storage counts as usable only when its state is exactly MEDIA_MOUNTED;
		// read-only or removed storage sends the file to internal storage.
		final boolean unusable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File file = null;
		if (unusable != true) {
			file = Environment.getExternalStorageDirectory();
		}
		
		final String filePath = file == null ? (context.getFilesDir().getAbsolutePath()) : (file.getParent() + "/" + file.getName() + fixPath);
		// mkdirs creates missing parent folders and its boolean result is ignored, so a folder
		// that already exists is fine.
		new File(filePath).mkdirs();
		
		return filePath;
	}
	
	/**
	 * Builds yyyyMMdd in GMT+8 for the current time plus margin milliseconds.
	 */
	public static String getPhoneDate(long margin) {
		StringBuffer buff = new StringBuffer();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date today = new Date();
		today.setTime(System.currentTimeMillis() + margin);
		calendar.setTime(today);
		buff.delete(0, buff.length());
		buff.append(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so index 2 becomes 3 and is padded to 03.
		if (calendar.get(Calendar.MONTH) + 1 < 10)	buff.append("0");
		buff.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10)	buff.append("0");
		buff.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
		
		return buff.toString();
	}
	
	/**
	 * Same as getPhoneDate with HHmmss appended on a 24-hour clock, giving a 14-digit stamp for a
	 * four-digit year; the log writers use it as the file name.
	 */
	public static String getPhoneDateTime(long margin) {
		StringBuffer buff = new StringBuffer();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date today = new Date();
		today.setTime(System.currentTimeMillis() + margin);
		calendar.setTime(today);
		buff.delete(0, buff.length());
		buff.append(calendar.get(Calendar.YEAR));
		if (calendar.get(Calendar.MONTH) + 1 < 10)	buff.append("0");
		buff.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10)	buff.append("0");
		buff.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
		if (calendar.get(Calendar.HOUR_OF_DAY) < 10)	buff.append("0");
		buff.append(calendar.get(Calendar.HOUR_OF_DAY));
		if (calendar.get(Calendar.MINUTE) < 10)			buff.append("0");
		buff.append(calendar.get(Calendar.MINUTE));
		if (calendar.get(Calendar.SECOND) < 10)			buff.append("0");
		buff.append(calendar.get(Calendar.SECOND));
		
		return buff.toString();
	}
	
	/**
	 * A null ex leaves the trace empty, and a null logContent writes the trace alone; any other
	 * telecomCharge value writes nothing.
	 */
	public static void uncaughtException(Context context, Exception ex, String logContent, TelecomCharge telecomCharge) {
		StringWriter errors = new StringWriter();
		PrintWriter pw = new PrintWriter(errors);
		if (ex != null) {
			ex.printStackTrace(pw);
		}
		String version = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MODEL;
		
		BufferedWriter bw = null;
		
		if (telecomCharge == TelecomCharge.INTERNET) {
			try {
				String today = CustomSimpleException.getPhoneDateTime(CommonInfo.margin);
				// FileWriter truncates an existing file, so two logs stamped in the same second
				// share one file and only the later content remains.
				bw = new BufferedWriter(new FileWriter(CustomSimpleException.getFilePath(context) + "/" + today + ".stacktrace.txt"));
				bw.write("version:" + version + "\n");
				bw.write("model:" + model + "\n");
				if (logContent == null) {
					bw.write(errors.toString());
				} else {
					bw.write(errors.toString() + "\n" + logContent);
				}
				bw.flush();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also closes the writer when a write throws before the close inside the try.
				CustomSimpleException.safeClose(bw);
			}
		}
	}
	
	public static void saveReportContent(Context context, String logContent, TelecomCharge telecomCharge) {
		BufferedWriter bw = null;
		
		if (telecomCharge == TelecomCharge.INTERNET) {
			try {
				String today = CustomSimpleException.getPhoneDateTime(CommonInfo.margin);
				bw = new BufferedWriter(new FileWriter(CustomSimpleException.getFilePath(context) + "/" + today + ".stacktrace.txt"));
				bw.write("version:" + android.os.Build.VERSION.RELEASE + "\n");
				bw.write("model:" + android.os.Build.MODEL + "\n");
				// A null logContent is written as the text null through string concatenation.
				bw.write("returnLog@@@@" + logContent);
				bw.flush();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CustomSimpleException.safeClose(bw);
			}
		}
	}
	
	/**
	 * Null writers are skipped, and an IOException on close is printed, not thrown.
	 */
	public static void safeClose(BufferedWriter bw) {
		try {
			if (bw != null) {
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
