/*
 * Parses no rows: parseRowItem returns null for every row it is given.
 */
package com.drateto.securities.tpparser.speedorder;

import java.util.List;

import org.json.JSONArray;

/**
 * 即時歷史前次九筆單據回報二(E2001)
 */
public class E2001 extends WTmsgParserItem {
    @Override
    protected RowItem parseRowItem(JSONArray obj, List placeHolder) {
        return null;
    }
}
