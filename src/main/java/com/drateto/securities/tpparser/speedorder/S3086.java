/*
 * Turns each JSON reply row into an S3086Item by matching cell positions to column keys, keeping
 * only the D1, D2, D10, D7 and D42 columns. WTmsgParserItem drives the loop over rows.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

/**********************************************
* S3086 查詢委託刪單
**********************************************/
public class S3086 extends WTmsgParserItem<S3086.S3086Item>{

	@Override
	protected S3086Item parseRowItem(JSONArray rowArray, List<String> keys) {

		S3086Item item = new S3086Item();

		// Cell idx is read under keys.get(idx), so keys must hold at least as many entries as the
		// row has cells. An empty key or empty value is skipped, and that field keeps its ""
		// default.
		for (int idx = 0; idx < rowArray.length(); idx++) {
			String key = keys.get(idx);
			String v = rowArray.optString(idx, "");

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(v)) {
				continue;
			}

			if (key.equals("D1")) {
				item.D1 = v;
			} else if (key.equals("D2")) {
				item.D2 = v;
			} else if (key.equals("D10")) {
				item.D10 = v;
			} else if (key.equals("D7")) {
				item.D7 = v;
			} else if (key.equals("D42")) {
				item.D42 = v;
			}
		}

		return item;
	}

	public class S3086Item extends RowItem {

		public String D1 = "";		// 國別
		public String D2 = "";		// 股別
		public String D10 = "";		// 入帳編號
		public String D7 = "";		// 代號
		public String D42 = "";		// 統編

		/**
		 * Any code outside the listed ones falls back to the raw D2 text, so an unset D2 yields
		 * "".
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
