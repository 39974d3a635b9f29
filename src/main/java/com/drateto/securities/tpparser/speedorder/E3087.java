/*
 * Parses rows of currency balance data into E3087Item objects, one field per known key, and gives
 * each item a display name for its currency code.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class E3087 extends WTmsgParserItem<E3087.E3087Item> {

    @Override
    protected E3087Item parseRowItem(JSONArray row, List<String> keys) {

        E3087Item item = new E3087Item();

        // Cells pair with keys by position; empty keys or values are skipped, so absent fields
        // stay as empty strings.
        for (int i = 0; i < row.length(); i++) {
            String tKey = keys.get(i);
            String value = row.optString(i, "");

            if (TextUtils.isEmpty(tKey)
                    || TextUtils.isEmpty(value)) {
                continue;
            }

            if (tKey.equals("D20")) {
                //CURRENCY_CODE
                item.D20 = value;
            }
            else if (tKey.equals("D82")) {
                //CURRENCY_RATE
                item.D82 = value;
            }
            else if (tKey.equals("DAU")) {
                //CURRENCY_BALANCE
                item.DAU = value;
            }
            else if (tKey.equals("D84") ) {
                //VALUE
                item.D84 = value;
            }
            else if (tKey.equals("D77") ) {
                //WITHDRAWABLE
                item.D77 = value;
            }
        }

        return item;
    }

    /**
     * Values are kept as the raw strings from the row; nothing here parses them as numbers.
     */
    public static class E3087Item extends RowItem {
        public String D20 = "";     // Currency code
        public String D82 = "";     // Exchange rate
        public String DAU = "";     // Balance
        public String D84 = "";     // Value
        public String D77 = "";     // Withdrawable

        /**
         * Returns "N/A" for an empty code and a fixed label for NTD, TWD, USD, CNY and JPY. NTD
         * and TWD get different labels, and any other code gets the undefined label.
         */
        public String getCurrencyName(){
            if( TextUtils.isEmpty(D20) ){
                return "N/A";
            }

            if( D20.equals("NTD"))
                return "約當台幣";
            if( D20.equals("TWD"))
                return "台幣";
            if( D20.equals("USD"))
                return "美元";
            if( D20.equals("CNY"))
                return "人民幣";
            if( D20.equals("JPY"))
                return "日幣";

            return "未定義";

        }

    }

}
