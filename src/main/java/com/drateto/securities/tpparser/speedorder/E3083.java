/*
 * Turns each JSON array row into an E3083Item by pairing column i with the placeholder name at
 * index i and copying non-empty values into the matching field. After every column is read, price
 * is built from D35, D36 and D37 through E3085.parsePrice, so where those columns sit in the row
 * does not matter.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 報價-報價內容
 */
public class E3083 extends WTmsgParserItem<E3083.E3083Item> {
    public String getPrice(E3083Item item){
        return E3085.parsePrice(item.D35, item.D36, item.D37);
    }
    @Override
    protected E3083Item parseRowItem(JSONArray obj, List<String> placeHolderList) {
        E3083Item item = new E3083Item();
        int column = obj.length();
        for(int i = 0; i < column; i++){
            // placeHolderList needs at least as many entries as the row has columns, or get(i)
            // throws IndexOutOfBoundsException.
            String placeHolder = placeHolderList.get(i);
            String data = obj.optString(i, "");
            // Without braces, this if governs the whole else-if chain. An empty name or value, or
            // an unknown name, leaves the field at its default "".
            if(!TextUtils.isEmpty(placeHolder) && !TextUtils.isEmpty(data))
            if(placeHolder.equals("D1")){
                item.D1 = data;
            } else if(placeHolder.equals("D2")){
                item.D2 = data;
            }else if(placeHolder.equals("D3")){
                item.D3 = data;
            }else if(placeHolder.equals("D4")){
                item.D4 = data;
            }else if(placeHolder.equals("D5")){
                item.D5 = data;
            }else if(placeHolder.equals("D31")){
                item.D31 = data;
            }else if(placeHolder.equals("D35")){
                item.D35 = data;
            }else if(placeHolder.equals("D42")){
                item.D42 = data;
            }else if(placeHolder.equals("D36")){
                item.D36 = data;
            }else if(placeHolder.equals("D37")){
                item.D37 = data;
            }
        }
        item.price = getPrice(item);
        return item;
    }



    public static class E3083Item extends RowItem{
        public String D1 = "";//回應編號
        public String D2 = "";//商品代號
        public String D3 = "";//商品中文名稱
        public String D4 = "";//現在成交價
        public String D5 = "";//昨日收盤價
        public String D31 = "";//最新成交量
        public String D35 = "";//資訊碼
        public String D42 = "";//商品中文名稱狀態
        public String price;
        public String D36 = "";//分母
        public String D37 = "";//分子
    }
}
