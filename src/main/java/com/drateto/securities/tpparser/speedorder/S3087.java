/*
 * Parses one reply row into an S3087Item holding D1, D2, D66, D75, D76 and D41, matching cell
 * positions to keys. WTmsgParserItem passes it every row from ROWS and ROWS2 together with the
 * shared KEYS list.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

/***************************************
 * S3087 查詢委託刪單交易完成
 ***************************************/
public class S3087 extends WTmsgParserItem<S3087.S3087Item> {

    @Override
    protected S3087Item parseRowItem(JSONArray rowArray, List<String> keys) {

        S3087Item item = new S3087Item();

        // Cells are walked by position, so if the row has more cells than keys, keys.get throws
        // IndexOutOfBoundsException.
        for (int idx = 0; idx < rowArray.length(); idx++) {
            String key = keys.get(idx);
            String v = rowArray.optString(idx, "");

            // An empty key or empty cell text leaves the field at its "" default instead of
            // overwriting it.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(v)) {
                continue;
            }

            // Keys not listed here are ignored. If a key repeats in KEYS, the later cell's value
            // wins.
            if (key.equals("D1")) {
                item.D1 = v;
            } else if (key.equals("D2")) {
                item.D2 = v;
            } else if (key.equals("D66")) {
                item.D66 = v;
            } else if (key.equals("D75")) {
                item.D75 = v;
            } else if (key.equals("D76")) {
                item.D76 = v;
            } else if (key.equals("D41")) {
                item.D41 = v;
            }
        }

        return item;
    }

    public class S3087Item extends RowItem {

        public String D1 = "";        // 國別
        public String D2 = "";        // 股別
        public String D66 = "";        // 預約編號
        public String D75 = "";            // 時間別
        public String D76 = "";            // 備註
        public String D41 = "";            // 統一編號

        /**
         * Maps the one-character D2 code to a fixed label, so "3" gives 融資 and "A" gives 現股當沖. Any
         * other code, including "", is returned unchanged.
         */
        public String getName() {

            String name = "";
            switch (D2) {
                case "0":
                    name = "現股";
                    break;
                case "1":
                    name = "代辦融資";
                    break;
                case "2":
                    name = "代辦融劵";
                    break;
                case "3":
                    name = "融資";
                    break;
                case "4":
                    name = "融劵";
                    break;
                case "5":
                    name = "借劵";
                    break;
                case "9":
                    name = "當沖";
                    break;
                case "A":
                    name = "現股當沖";
                    break;
                case "B":
                    name = "現賣";
                    break;
                default:
                    name = D2;
            }
            return name;
        }
    }
}
