package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer data of the e-vote telegram TDCC000: the "data" of the reply's body.
 */
public class TDCC000Data {
    protected JSONObject data = new JSONObject();

    public TDCC000Data(String json) {
        try {
            JSONObject body = new JSONObject(json).getJSONObject("responseBody");
            Object d = body.opt("data");
            data = d instanceof JSONObject ? (JSONObject) d : new JSONObject(String.valueOf(d));
        } catch (Exception e) {
            data = new JSONObject();
        }
    }

    public String getUPDATE_FLAG() {
        return data.optString("UPDATE_FLAG", "");
    }

    public String getID_DUPLICATE() {
        return data.optString("ID_DUPLICATE", "");
    }

    public String getCONTACT_DATA_STATUS() {
        return data.optString("CONTACT_DATA_STATUS", "");
    }
}
