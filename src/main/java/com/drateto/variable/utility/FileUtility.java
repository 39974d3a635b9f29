package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import java.nio.charset.StandardCharsets;

/**
 * Files of the app's private storage. The custom-stock data of a user is kept encrypted by
 * com.drateto.finance.sqlite.util.FileUtility, in the file of (list name, user id); without
 * a name it is the current user's list (CommonInfo.uniqueID).
 */
public class FileUtility {

	/** name of the file of the current user's custom-stock data */
	private static final String CUSTOM_LIST = "CUSTOM_LIST_";

	private static String defaultName() {
		return CUSTOM_LIST + CommonInfo.prodID;
	}

	/**
	 * The current user's custom-stock data, null when none is saved.
	 */
	public static byte[] loadData(Context context) {
		return loadData(context, defaultName(), CommonInfo.uniqueID);
	}

	public static byte[] loadData(Context context, String name, String id) {
		return com.drateto.finance.sqlite.util.FileUtility.loadData(context, name, id, "");
	}

	public static void saveData(Context context, String data) {
		com.drateto.finance.sqlite.util.FileUtility.saveData(context, data, defaultName(), CommonInfo.uniqueID);
	}

	public static void deleteFile(Context context) {
		com.drateto.finance.sqlite.util.FileUtility.deleteFile(context, defaultName(), CommonInfo.uniqueID);
	}

	/**
	 * A plain private file, null when missing.
	 */
	public static byte[] loadFile(Context context, String fileName) {
		return CommonUtility.loadFile(context, fileName);
	}

	public static void saveData(Context context, String fileName, String data) {
		CommonUtility.saveFile(context, fileName, data.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean deleteFile(Context context, String fileName) {
		return context.deleteFile(fileName);
	}
}
