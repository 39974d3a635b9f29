/*
 * Parses rows into F3084Item objects by matching each cell's key, and lets an item turn its D5
 * side code into a display label.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class F3084 extends WTmsgParserItem<F3084.F3084Item> {

	@Override
	protected F3084Item parseRowItem(JSONArray row, List<String> keys) {
		F3084Item item = new F3084Item();
		
		// Cells pair with keys by position, so keys must cover the row; empty keys or values are
		// skipped, leaving those fields as empty strings.
		for(int i = 0;i < row.length();i++){
			String tKey = keys.get(i);
			String value = row.optString(i,"");
			
			if( TextUtils.isEmpty(tKey)
					|| TextUtils.isEmpty(value) ){
				continue;
			}
			
			if(tKey.equals("D1")){
				//商品代碼
				item.D1 = value;
			}else if(tKey.equals("D2") ){
				//到期日
				item.D2 = value;
			}else if(tKey.equals("D3") ){
				item.D3 = value;
			}
			else if(tKey.equals("D4") ){
				item.D4 = value;
			}
			else if(tKey.equals("D5") ){
				//BS
				item.D5 = value;
			}
			else if(tKey.equals("D32") ){
				item.D32 = value;
			}
			else if(tKey.equals("D35") ){
				//平均成交價格
				item.D35 = value;
			}
			else if(tKey.equals("D36") ){
				item.D36 = value;
			}
			else if(tKey.equals("D45") ){
				//BUYPUTSELLCALL
				item.D45 = value;
			}
			else if(tKey.equals("DAV") ){
				//幣別
				item.DAV = value;
			}
    	}
		return item;
	}
	
	
	/**
	 * As a non-static inner class, each F3084Item keeps a reference to the F3084 that created it,
	 * and creating one from outside needs an F3084 instance.
	 */
	public class F3084Item extends RowItem{
        public String D1 = "";		//商品代碼
        public String D2 = "";		//到期日
        public String D3 = "";		//買賣權
        public String D4 = "";
        public String D5 = "";		//買賣別      B 買  S 賣
        public String D32 = "";
        public String D35 = "";		//平均成交價格
        public String D36 = "";
        public String D45 = "";		//BUY PUT SELL CALL
        public String DAV = "";		//幣別

        /**
         * Only exact B and S map to the buy and sell labels; an empty or any other value returns
         * an empty string.
         */
        public String getBSModeName(){
            if(TextUtils.isEmpty(D5)){
                return "";
            }
            if(D5.equals("B")){
                return "買進";
            }
            if(D5.equals("S")){
                return "賣出";
            }
            return "";
        }

    }
}
