package com.drateto.securities.tpparser.speedorder;

import org.json.JSONArray;

import java.util.List;

/**
 * Futures / options account equity (F3087 reply) by currency; getNTDItem gives the row in NT$
 * (else the first), getNTDItem2 the same of the second list (after-hours session).
 */
public class F3087 extends WTmsgParserItem<F3087.F3087Item> {

    public static class F3087Item extends RowItem {
        public String D20 = ""; // 幣別
        public String D74 = "";
        public String D77 = "";
        public String D82 = "";
        public String D84 = "";
        public String D85 = "";
        public String D88 = "";
        public String DAU = "";

        public String getCurrencyName() {
            return RowFields.currencyName(D20);
        }
    }

    private static F3087Item ntd(List<F3087Item> items) {
        if (items == null || items.isEmpty()) return null;
        for (F3087Item item : items) {
            if ("NTD".equals(item.D20)) return item;
        }
        return items.get(0);
    }

    public F3087Item getNTDItem() {
        return ntd(getRowItemList());
    }

    public F3087Item getNTDItem2() {
        return ntd(getRow2ItemList());
    }

    @Override
    protected F3087Item parseRowItem(JSONArray row, List<String> keys) {
        return RowFields.fill(new F3087Item(), row, keys);
    }
}
