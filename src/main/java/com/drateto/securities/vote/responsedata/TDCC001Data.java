package com.drateto.securities.vote.responsedata;

/**
 * Answer data of the e-vote telegram TDCC001: the "data" of the reply's body.
 */
public class TDCC001Data extends TDCC000Data {

    public TDCC001Data(String json) {
        super(json);
    }
}
