package com.drateto.securities.vote.util;

import com.drateto.securities.vote.requestdata.TDCC000;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.requestdata.TDCC002;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the e-vote (TDCC) requests: {"requestHeader":{"txId","sessionId","version"},
 * "requestBody":{"data":"<the telegram's data as JSON text>"}}, the form BaseRSTel reads back.
 */
public class MakeReauestData {

    private static MakeReauestData instance;

    public static synchronized MakeReauestData getInstance() {
        if (instance == null) {
            instance = new MakeReauestData();
        }
        return instance;
    }

    private String sessionID = "";
    private String version = "";

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID == null ? "" : sessionID;
    }

    public void setRequestVersion(String version) {
        this.version = version == null ? "" : version;
    }

    public String getTDCC000RequestData(TDCC000 data) {
        return data.toJSON().toString();
    }

    public String getTDCC001RequestData(TDCC001 data) {
        return data.toJSON().toString();
    }

    public String getTDCC002RequestData(TDCC002 data) {
        return data.toJSON().toString();
    }

    public String getAllRequestData(String txId, String data) {
        JSONObject all = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("txId", txId);
            header.put("sessionId", sessionID);
            header.put("version", version);
            JSONObject body = new JSONObject();
            body.put("data", data);
            all.put("requestHeader", header);
            all.put("requestBody", body);
        } catch (JSONException e) {
            // plain values
        }
        return all.toString();
    }
}
