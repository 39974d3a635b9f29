package com.drateto.securities.tpparser.speedorder;

import java.util.List;

import org.json.JSONArray;

/**
 * Stock order delete (S2001 reply), read like E2001 and F2001.
 */
public class S2001 extends WTmsgParserItem {
    @Override
    protected RowItem parseRowItem(JSONArray row, List keys) {
        // Produces no row items; every row yields null.
        return null;
    }
}
