package com.drateto.securities.tpparser.speedorder;

import org.json.JSONArray;

import java.util.List;

/**
 * Futures / options margin of a product (F3184 reply), one row per currency.
 */
public class F3184 extends WTmsgParserItem<F3184.F3184Item> {

    public static class F3184Item extends RowItem {
        public String D20 = ""; // 幣別
        public String D32 = "";
        public String D45 = "";
        public String D77 = "";
        public String D82 = "";
        public String D84 = "";
        public String DAU = "";
        public String DAV = "";

        public String getCurrencyName() {
            return RowFields.currencyName(D20);
        }
    }

    @Override
    protected F3184Item parseRowItem(JSONArray row, List<String> keys) {
        return RowFields.fill(new F3184Item(), row, keys);
    }
}
