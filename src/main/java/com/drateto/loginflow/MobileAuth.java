package com.drateto.loginflow;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone number confirmed by the mobile authorisation, kept in the app database under
 * "<prodID>_UNIQUE_PHONE"; "" when none was confirmed.
 */
public class MobileAuth {
	public static String uniquePhone = "";

	public static String getUniquePhone() {
		return uniquePhone == null ? "" : uniquePhone;
	}

	public static void loadUniquePhone(Context context) {
		String phone = DBUtility.readString(DBUtility.loadDataFromSQLlite(context, CommonInfo.prodID + "_UNIQUE_PHONE"));
		uniquePhone = phone == null ? "" : phone;
	}

	public static JSONObject createJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uniquePhone", getUniquePhone());
		return json;
	}

	public static void restoreJson(JSONObject json) {
		uniquePhone = json.optString("uniquePhone", "");
	}
}
