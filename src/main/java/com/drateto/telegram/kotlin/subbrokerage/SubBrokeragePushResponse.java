package com.drateto.telegram.kotlin.subbrokerage;

import com.google.gson.Gson;

/**
 * A sub-brokerage push ("M=" entry of a push to "@" + product id): JSON {"cid", "exg", "auth",
 * "reason"}; auth "R" real-time, "N" no right; reason EXPIRED, BAN or KICK when not "R".
 */
public class SubBrokeragePushResponse {
    public String cid;
    public String exg;
    public String auth;
    public String reason;

    public static SubBrokeragePushResponse parser(String json) {
        return new Gson().fromJson(json, SubBrokeragePushResponse.class);
    }
}
