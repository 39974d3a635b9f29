package com.drateto.variable.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app knows of the phone: its unique id (imei: IMEI of old phones, else the id
 * PhoneUtility makes), model, system version, network and SIM state, filled by
 * PhoneUtility.init and the login flow (clientIp).
 */
public class PhoneInfo {

	public static String imei;
	public static String model;
	public static String clientIp;
	public static String networkType;
	public static String airMode;
	public static String bluetooth;
	public static String countryIso;
	public static String dataRoaming;
	public static String device;
	public static String imsi;
	public static String networkOperator;
	public static String networkRoaming;
	public static String operator;
	public static String operatorName;
	public static String phoneType;
	public static String simOperator;
	public static String subscriberId;
	public static String wifiStatusText;
	public static int sdkVersionCode;

	/**
	 * The fields as JSON, for saving the app's state.
	 */
	public static JSONObject createJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("imei", imei);
		json.put("model", model);
		json.put("clientIp", clientIp);
		json.put("networkType", networkType);
		json.put("airMode", airMode);
		json.put("bluetooth", bluetooth);
		json.put("countryIso", countryIso);
		json.put("dataRoaming", dataRoaming);
		json.put("device", device);
		json.put("imsi", imsi);
		json.put("networkOperator", networkOperator);
		json.put("networkRoaming", networkRoaming);
		json.put("operator", operator);
		json.put("operatorName", operatorName);
		json.put("phoneType", phoneType);
		json.put("simOperator", simOperator);
		json.put("subscriberId", subscriberId);
		json.put("wifiStatusText", wifiStatusText);
		json.put("sdkVersionCode", sdkVersionCode);
		return json;
	}

	/**
	 * Sets the fields createJson wrote; missing ones stay as they are.
	 */
	public static void restoreJson(JSONObject json) {
		imei = json.has("imei") ? json.optString("imei", null) : imei;
		model = json.has("model") ? json.optString("model", null) : model;
		clientIp = json.has("clientIp") ? json.optString("clientIp", null) : clientIp;
		networkType = json.has("networkType") ? json.optString("networkType", null) : networkType;
		airMode = json.has("airMode") ? json.optString("airMode", null) : airMode;
		bluetooth = json.has("bluetooth") ? json.optString("bluetooth", null) : bluetooth;
		countryIso = json.has("countryIso") ? json.optString("countryIso", null) : countryIso;
		dataRoaming = json.has("dataRoaming") ? json.optString("dataRoaming", null) : dataRoaming;
		device = json.has("device") ? json.optString("device", null) : device;
		imsi = json.has("imsi") ? json.optString("imsi", null) : imsi;
		networkOperator = json.has("networkOperator") ? json.optString("networkOperator", null) : networkOperator;
		networkRoaming = json.has("networkRoaming") ? json.optString("networkRoaming", null) : networkRoaming;
		operator = json.has("operator") ? json.optString("operator", null) : operator;
		operatorName = json.has("operatorName") ? json.optString("operatorName", null) : operatorName;
		phoneType = json.has("phoneType") ? json.optString("phoneType", null) : phoneType;
		simOperator = json.has("simOperator") ? json.optString("simOperator", null) : simOperator;
		subscriberId = json.has("subscriberId") ? json.optString("subscriberId", null) : subscriberId;
		wifiStatusText = json.has("wifiStatusText") ? json.optString("wifiStatusText", null) : wifiStatusText;
		sdkVersionCode = json.optInt("sdkVersionCode", sdkVersionCode);
	}
}
