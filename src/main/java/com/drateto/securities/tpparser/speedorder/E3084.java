/*
 * Maps each JSON array row to an E3084Item, copying column i into the field named by the
 * placeholder at index i. Only D1, D2, D3, D4, D32 and D45 are kept, other names are ignored, and
 * no value is derived from them.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 報價-指數所有資訊
 */
public class E3084 extends WTmsgParserItem<E3084.E3084Item> {
    @Override
    protected E3084Item parseRowItem(JSONArray obj, List<String> placeHolderList) {
        E3084Item item = new E3084Item();
        int column = obj.length();
        for(int i = 0; i < column; i++){
            // placeHolderList needs an entry for every column, or get(i) throws. An empty name or
            // value keeps the field's default "".
            String placeHolder = placeHolderList.get(i);
            String data = obj.optString(i, "");
            if(!TextUtils.isEmpty(placeHolder) && !TextUtils.isEmpty(data))
                if(placeHolder.equals("D1")){
                    item.D1 = data;
                } else if(placeHolder.equals("D2")){
                    item.D2 = data;
                }else if(placeHolder.equals("D3")){
                    item.D3 = data;
                }else if(placeHolder.equals("D4")){
                    item.D4 = data;
                }else if(placeHolder.equals("D32")){
                    item.D32 = data;
                }else if(placeHolder.equals("D45")){
                    item.D45 = data;
                }
        }
        return item;
    }

    public static class E3084Item extends RowItem{
        public String D1 = "";//回應編號
        public String D2 = "";//商品代號
        public String D3 = "";//指數中文名稱
        public String D4 = "";//現在指數
        public String D32 = "";//開盤指數
        public String D45 = "";//中文資訊狀態
    }
}
