package com.drateto.securities.vote.requestdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request data of the e-vote telegram TDCC002.
 */
public class TDCC002 {
    private final JSONObject data = new JSONObject();

    private void put(String key, String value) {
        try {
            data.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            // plain string values
        }
    }

    public void setID_NO(String value) {
        put("ID_NO", value);
    }

    public void setSECURITIES(String value) {
        put("SECURITIES", value);
    }

    public void setVOTE_STATUS(String value) {
        put("VOTE_STATUS", value);
    }

    public void setPAGE_INDEX(String value) {
        put("PAGE_INDEX", value);
    }

    public JSONObject toJSON() {
        return data;
    }
}
