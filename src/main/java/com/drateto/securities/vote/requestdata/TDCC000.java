package com.drateto.securities.vote.requestdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request data of the e-vote telegram TDCC000.
 */
public class TDCC000 {
    private final JSONObject data = new JSONObject();

    private void put(String key, String value) {
        try {
            data.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            // plain string values
        }
    }

    public void setNOW_VERSION(String value) {
        put("NOW_VERSION", value);
    }

    public void setOS_TYPE(String value) {
        put("OS_TYPE", value);
    }

    public JSONObject toJSON() {
        return data;
    }
}
