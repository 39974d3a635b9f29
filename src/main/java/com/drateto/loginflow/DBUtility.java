package com.drateto.loginflow;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Storage of the login flow: small values in the app database (the MAP table, through
 * com.drateto.variable.utility.DBUtility) and files in the app's private files folder (where
 * CommonUtility.loadFile reads the setting files). Texts are UTF-8.
 */
public class DBUtility {

	public static byte[] readBytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public static String readString(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] loadDataFromSQLlite(Context context, String key) {
		return com.drateto.variable.utility.DBUtility.loadByteData(context, key);
	}

	public static boolean saveDataToSQLlite(Context context, String key, byte[] data) {
		return com.drateto.variable.utility.DBUtility.saveData(context, key, data);
	}

	public static byte[] loadFile(Context context, String fileName) {
		try {
			FileInputStream is = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean saveFile(Context context, String fileName, byte[] data) {
		try {
			FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				if (data != null) {
					os.write(data);
				}
			} finally {
				os.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean deleteFile(Context context, String fileName) {
		return context.deleteFile(fileName);
	}
}
