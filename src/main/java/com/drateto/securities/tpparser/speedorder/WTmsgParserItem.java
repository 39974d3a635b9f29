/*
 * Base parser for speed-order telegram replies whose JSON carries a KEYS column list and ROWS /
 * ROWS2 arrays of positional cell arrays. parseJSON reads TCOUNT, collects the non-null rows from
 * both arrays, and reads the keys. It then builds typed items by handing each row, with the shared
 * key list, to the subclass's parseRowItem. Row and key lists are instance state filled by
 * parseJSON, so the counts and getters reflect a reply only after that call. getRow2Counts in
 * particular needs it, because row2JsonArrays starts as null.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.tpparser.IWTMSGParser;
import com.drateto.securities.tpparser.TPTelegramData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WTmsgParserItem<T extends RowItem> implements IWTMSGParser {
	
	public String fun; // 功能指令

	public String sno; // 流水號

	public String retCode; //回傳的錯誤代碼

	public String errMsg; //回傳訊息

	public String idCode; //身分證/客戶代碼
	
	public String count; //查詢筆數

	public String count2; //查詢筆數
        
	String totalCount; //查詢總筆數 (TCOUNT)
	
	List<JSONArray> rowJsonArrays = new ArrayList<JSONArray>();

	List<JSONArray> row2JsonArrays;

	List<String> keys = new ArrayList<String>();
	
	JSONObject jsonObject; //解析完成後的資料

	JSONArray keysArray;

	JSONArray rowsArray;

	JSONArray rows2Array;

	/**
	 * createRowItems both assigns rowItems and returns the new list, so the field ends up holding
	 * the same empty list either way.
	 */
	List<T> rowItems = createRowItems();

	List<T> row2Items = createRow2Items();

    @Override
    public WTmsgParserItem parseJSON(Context context, TPTelegramData dData) {
		jsonObject = dData.jsonObject;

		totalCount = jsonObject.optString("TCOUNT", "0");

		rowJsonArrays = parseRowJsonArrays(jsonObject);
		row2JsonArrays = parseRow2JsonArrays(jsonObject);

		// Keys are parsed after the rows but before buildRowItems, which passes them to every
		// parseRowItem call.
		keys = parseKeys(jsonObject);

		buildRowItems(context, jsonObject);

		return this;
	}

	protected List<T> createRowItems() {

        rowItems = new ArrayList<T>();

		return rowItems;
	}
	
	protected List<T> createRow2Items() {

        row2Items = new ArrayList<T>();

		return row2Items;
	}
	
	protected List<String> parseKeys(final JSONObject jsonObject) {

		List<String> list = null;

		keysArray = jsonObject.optJSONArray("KEYS");
		
		list = new ArrayList<String>();

		if (keysArray != null && keysArray.length() > 0) {
			
			int counts = keysArray.length();
			
			for(int idx = 0; idx < counts; idx++) {
				// A missing key becomes "", which parseRowItem skips, so positions stay aligned
				// with the row cells.
				String key = keysArray.optString(idx, "");				
				list.add(key);
			}
		}

		return list;
	}

	protected List<JSONArray> parseRow2JsonArrays(final JSONObject jsonObject) {

		List<JSONArray> list = null;

		rows2Array = jsonObject.optJSONArray("ROWS2");

		list = new ArrayList<JSONArray>();

		if (rows2Array != null && rows2Array.length() > 0) {

			int counts = rows2Array.length();

			for(int idx = 0; idx < counts; idx++) {
				// Null entries are dropped, so positions in this list can shift relative to ROWS2,
				// and getRow2Item indexes follow this list rather than the raw array.
				if (rows2Array.isNull(idx)) {
					continue;
				}
				JSONArray array = rows2Array.optJSONArray(idx);
				list.add(array);
			}
		}

		return list;
	}

	protected List<JSONArray> parseRowJsonArrays(final JSONObject jsonObject) {

		List<JSONArray> list = null;

		rowsArray = jsonObject.optJSONArray("ROWS");

		list = new ArrayList<JSONArray>();

		if (rowsArray != null && rowsArray.length() > 0) {
			
			int counts = rowsArray.length();
			
			for(int idx = 0; idx < counts; idx++) {
				// Each kept row becomes one item, so getRowCounts equals the number of non-null
				// ROWS entries; for example, [[...], null, [...]] gives 2.
				if (rowsArray.isNull(idx)) {
					continue;
				}
				JSONArray array = rowsArray.optJSONArray(idx);
				list.add(array);
			}
		}

		return list;
	}

	protected void buildRowItems(final Context context, final JSONObject jsonObject) {

		final int rowCounts = getRowCounts();
		final int row2Counts = getRow2Counts();
		// Both passes use the same keys list, so ROWS and ROWS2 share one column layout. Items are
		// appended, so calling parseJSON twice on one instance adds to the earlier items.
		for ( int idx = 0 ; idx < rowCounts ; idx++ ) {
			final JSONArray rowArray = getRowJsonArray( idx );
			T item = parseRowItem(rowArray, keys);
			rowItems.add( item );
		}
		
		if (row2Items != null) {
			for ( int idx = 0 ; idx < row2Counts ; idx++ ) {
				final JSONArray rowArray = getRow2JsonArray( idx );
				T item = parseRowItem(rowArray, keys);
				row2Items.add( item );
			}
		}
	}
	
	abstract protected T parseRowItem(final JSONArray rowArray, final List<String> keys);

	public int getCount() {

		int counts = 0;

		if (!TextUtils.isEmpty(count)) {
			// A null or empty count gives 0, while non-numeric text throws NumberFormatException.
			counts = Integer.parseInt(count);
		}

		return counts;
	}
	
	public int getCount2() {

		int counts = 0;

		if (!TextUtils.isEmpty(count2)) {
			counts = Integer.parseInt(count2);
		}

		return counts;
	}

	public String getKey(final int index) {

		// An index at or past the end returns null, while a negative index throws from List.get.
		if (index >= keys.size()) {
			return null;
		}

		String key = keys.get(index);

		return key;
	}

	public int getKeyCounts() {
		return this.keys.size();
	}

	public int getRow2Counts() {
		return this.row2JsonArrays.size();
	}


	/**
	 * 取得交易狀態
	 * @return true:查詢成功
	 *         false:查詢失敗
	 */
	public boolean isSuccess() {
		// Only the exact return code "000" counts as success; a null retCode gives false.
		return "000".equals(retCode);
	}

	public T getRow2Item(final int index) {

		if (row2Items.isEmpty() || index >= row2Items.size()) {
			return null;
		}

		T rowItem = row2Items.get(index);

		return rowItem;
	}

	public List<T> getRow2ItemList() {
		return row2Items;
	}

	public JSONArray getRow2JsonArray(final int index) {

		if (index >= row2JsonArrays.size()) {
			return null;
		}

		JSONArray array = row2JsonArrays.get(index);

		return array;
	}

	public int getRowCounts() {
		return this.rowJsonArrays.size();
	}


	public T getRowItem(final int index) {

		if (rowItems.isEmpty() || index >= rowItems.size()) {
			return null;
		}

		T rowItem = rowItems.get(index);

		return rowItem;
	}

	public List<T> getRowItemList() {
		return rowItems;
	}

	public JSONArray getRowJsonArray(final int index) {

		if (index >= rowJsonArrays.size()) {
			return null;
		}

		JSONArray array = rowJsonArrays.get(index);

		return array;
	}

}
