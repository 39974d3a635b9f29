package com.drateto.loginflow;

import android.content.Context;

import com.drateto.variable.TelecomCharge;

/**
 * The telecom billing the app runs under (0 internet, 1 CHT, 2 FET, 4 QMA, 5 TCC), the user id
 * the telecom confirmed, and whether its authorisation must be shown (again): kept in the file
 * "showTele" ("Y"/"N"), and while set isPromptCharge asks the screens to point the user to it.
 */
public class TeleCharge {
	private static int charge;
	private static String teleID;
	private static String teleUnique;
	private static boolean promptCharge;
	private static boolean chtLiteLogin;
	private static boolean chtLiteMember;

	public static int getCharge() {
		return charge;
	}

	public static void setCharge(int value) {
		charge = value;
	}

	public static TelecomCharge getChargeType() {
		return TelecomCharge.instance(charge);
	}

	public static String getTeleID() {
		return teleID;
	}

	public static void setTeleID(String id) {
		teleID = id;
	}

	public static void setTeleUnique(String unique) {
		teleUnique = unique;
	}

	public static void setShowTele(Context context, boolean show) {
		promptCharge = show;
		DBUtility.saveFile(context, "showTele", DBUtility.readBytes(show ? "Y" : "N"));
	}

	public static boolean isShowTele(Context context) {
		return "Y".equals(DBUtility.readString(DBUtility.loadFile(context, "showTele")));
	}

	public static boolean isPromptCharge() {
		return promptCharge;
	}

	public static void setCHTLiteLogin(boolean login) {
		chtLiteLogin = login;
	}

	public static boolean isCHTLiteLogin() {
		return chtLiteLogin;
	}

	public static void setCHTLiteMember(boolean member) {
		chtLiteMember = member;
	}

	public static boolean isCHTLiteMember() {
		return chtLiteMember;
	}
}
