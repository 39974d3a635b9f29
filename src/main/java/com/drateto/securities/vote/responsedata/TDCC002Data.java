package com.drateto.securities.vote.responsedata;

import org.json.JSONArray;

/**
 * Answer data of the e-vote telegram TDCC002: the "data" of the reply's body.
 */
public class TDCC002Data extends TDCC000Data {

    public TDCC002Data(String json) {
        super(json);
    }

    public String getOVERLAP_MEETING_MSG() {
        return data.optString("OVERLAP_MEETING_MSG", "");
    }

    public String getTOTAL_COUNT() {
        return data.optString("TOTAL_COUNT", "");
    }

    public String getPAGE_INDEX() {
        return data.optString("PAGE_INDEX", "");
    }

    public String getPAGE_SIZE() {
        return data.optString("PAGE_SIZE", "");
    }

    public String getTOTAL_PAGE() {
        return data.optString("TOTAL_PAGE", "");
    }

    /** the meetings of the page */
    public JSONArray getLIST() {
        JSONArray list = data.optJSONArray("LIST");
        return list == null ? new JSONArray() : list;
    }
}
