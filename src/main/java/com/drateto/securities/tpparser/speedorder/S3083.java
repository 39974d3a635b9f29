package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.List;

/**
 * Stock positions (S3083 reply): product code (D1), name (D2), quantity (D34).
 */
public class S3083 extends WTmsgParserItem<S3083.S3083Item> {

    public static class S3083Item extends RowItem {
        public String D1 = "";
        public String D2 = "";
        public String D34 = "";
        public String D36 = "";

        /** the product name, else its code */
        public String getName() {
            return TextUtils.isEmpty(D2) ? D1 : D2;
        }
    }

    @Override
    protected S3083Item parseRowItem(JSONArray row, List<String> keys) {
        return RowFields.fill(new S3083Item(), row, keys);
    }
}
