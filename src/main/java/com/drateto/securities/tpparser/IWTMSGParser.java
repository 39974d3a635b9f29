package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

/**
 * Parser of a WTMSG (speed-order) reply: reads TPTelegramData.jsonObject into its rows.
 */
public interface IWTMSGParser {
    WTmsgParserItem parseJSON(Context context, TPTelegramData data);
}
