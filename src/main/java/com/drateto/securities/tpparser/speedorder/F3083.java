/*
 * Parses position rows into F3083Item objects and, besides returning each one to the caller,
 * collects them in the public f3083Items list.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class F3083 extends WTmsgParserItem<F3083.F3083Item>{

	/**
	 * Filled only by parseRowItem and not cleared in this class, so parsing twice with the same
	 * instance appends the second set after the first.
	 */
	public List<F3083Item> f3083Items;
	
	public F3083() {
		f3083Items = new ArrayList<F3083.F3083Item>();
	}
	
	@Override
	protected F3083Item parseRowItem(JSONArray row, List<String> keys) {
		F3083Item item = new F3083Item();
		
		// keys must be at least as long as the row, or keys.get throws; cells with an empty key or
		// value are skipped and keep their empty default.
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
				//BS
				item.D4 = value;
			}
			else if(tKey.equals("D5") ){
				//可減少部位
				item.D5 = value;
			}
			else if(tKey.equals("D31") ){
				item.D31 = value;
			}
			else if(tKey.equals("D35") ){
				//平均成交價格
				item.D35 = value;
			}
			else if(tKey.equals("D42") ){
				item.D42 = value;
			}
			else if(tKey.equals("DAT") ){
				//幣別
				item.DAT = value;
			}
		}
		f3083Items.add(item);
		return item;
	}
	
	public static class F3083Item extends RowItem{
		public String D1 = "";		//商品代碼
		public String D2 = "";		//到期日
		public String D3 = "";		//C call P put S stock 履約
		public String D4 = "";		//B buy S sell 	履約
		public String D5 = "";		//特定收交可沖銷部位
		public String D31 = "";
		public String D35 = "";		//平均成交價格
		public String D42 = "";
		public String DAT = "";		//幣別
	}
}
