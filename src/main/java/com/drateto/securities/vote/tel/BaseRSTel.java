/*
 * Parses a JSON response into its header, its body and a data object that is parsed a second time
 * from the body's "data" string, and keeps the header's transaction id, return code and return
 * message as strings. The session id is stored only for TDCC001 responses. getValueFromData reads
 * one string from that data object and returns null when data is absent or the key lookup fails.
 */
package com.drateto.securities.vote.tel;

import com.drateto.securities.utility.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRSTel {

	public JSONObject data = null;
	public JSONObject resHeader = null;
	public JSONObject resBody = null;
	public JSONObject jsonObj = null;
	public String telName = "", sessionID = "", returnCode = "", returnMsg = "";
	public List<String> cookiesHeader;

	public BaseRSTel(String jsonStr) {

		// Each getString throws JSONException when its key is missing, which ends parsing at that
		// point: fields assigned before it keep their values, and later ones stay null or empty.
		try {
			jsonObj = new JSONObject(jsonStr);
			resHeader = jsonObj.getJSONObject("responseHeader");
			resBody = jsonObj.getJSONObject("responseBody");
			// The body carries "data" as a string of JSON text, so it must be parsed again into
			// its own object.
			data = new JSONObject(resBody.getString("data"));
			telName = resHeader.getString("txId");
			if (telName.equals("TDCC001")) {
				sessionID = resHeader.getString("sessionId");
			}
			returnCode = resHeader.getString("returnCode");
			returnMsg = resHeader.getString("returnMsg");
			Logger.debug("sessionId = " + resHeader.getString("sessionId"));
			Logger.debug("returnCode = " + resHeader.getString("returnCode"));
			Logger.debug("returnMsg = " + resHeader.getString("returnMsg"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTelName() {
		return telName;
	}

	public String getValueFromData(String _key) {

		if (data == null) {
			return null;
		}
		try {
			return data.getString(_key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		return "BaseRSTel{" +
				"data=" + data +
				", resHeader=" + resHeader +
				", resBody=" + resBody +
				", jsonObj=" + jsonObj +
				", telName='" + telName + '\'' +
				", sessionID='" + sessionID + '\'' +
				", returnCode='" + returnCode + '\'' +
				", returnMsg='" + returnMsg + '\'' +
				", cookiesHeader=" + cookiesHeader + '}';
	}
}
