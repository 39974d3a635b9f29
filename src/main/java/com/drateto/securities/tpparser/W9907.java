package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;

/**
 * W9907: the stocks kept on the server (an account's stocks, or the cloud custom list). The reply
 * is in the default KEY=VALUE form; stocks holds {GSN, GSTK}.
 */
public class W9907 extends BaseTPParser {
    @Override
    protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
        super.parseTelegram(context, tpData, data);
        AccountsObject reply = (AccountsObject) tpData.tp;
        tpData.stocks = new String[]{reply.getValue("GSN"), reply.getValue("GSTK")};
        return true;
    }
}
