package com.drateto.securities.vote.requestdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request data of the e-vote telegram TDCC001.
 */
public class TDCC001 {
    private final JSONObject data = new JSONObject();

    private void put(String key, String value) {
        try {
            data.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            // plain string values
        }
    }

    public void setCA_TYPE(String value) {
        put("CA_TYPE", value);
    }

    public void setSIGNATURE(String value) {
        put("SIGNATURE", value);
    }

    public void setID_NO(String value) {
        put("ID_NO", value);
    }

    public JSONObject toJSON() {
        return data;
    }
}
