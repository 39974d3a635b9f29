/*
 * Parses option price lines shaped as date=count,code:decimals,... into optionDateList,
 * optionPriceMap and optionPriceCodeMap. Unlike the V2 and V4 parsers, it does not strip a '*'
 * marker or check for repeated dates.
 */
package com.drateto.securities.impl;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.model.BaseOptionDataAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OptionDataAdapterV3  extends BaseOptionDataAdapter {

	public OptionDataAdapterV3(Context context, String type) {
		super(context, type);

	}
	
	@Override
	public void parseData() {

		String content = getFileContent();

		String[] contentArray = content.split("\r\n");

		// index of the next added contract date
		int dateIndex = 0;

		for (int i = 0; i < contentArray.length; i++) {

			String[] columnsArray = contentArray[i].split("=");
			// Each line appends its date even if the date is already present. A repeated date
			// therefore shows up twice in the list, while the maps keep only the last line's
			// arrays.
			optionDateList.add(columnsArray[0]);

			String[] dataArray = columnsArray[1].split(",");

			int listCount = Integer.parseInt(dataArray[0]);  // index 0
			ArrayList<BigDecimal> dataList = new ArrayList<BigDecimal>();
			ArrayList<String> dataCodeList = new ArrayList<String>();
			
			for (int j = 0; j < listCount; j++) {
				
				if (TextUtils.isEmpty(dataArray[j + 1]))
					continue;
				
				// price code and number of decimal places
				String[] indexData = dataArray[j + 1].split(":");

				dataCodeList.add(indexData[0]);

				if (indexData[1].equals("0")) {

					dataList.add(new BigDecimal(indexData[0]));
					continue;
				}
				
				StringBuilder sb = new StringBuilder(indexData[0]);
				// When the decimals equal the code's length, the point goes first; for example, 25
				// with 2 decimals becomes .25, which BigDecimal reads as 0.25.
				sb.insert(sb.length() - (Integer.parseInt(indexData[1])), ".");
				dataList.add(new BigDecimal(sb.toString()));
				
			}
			
			optionPriceMap.put(optionDateList.get(dateIndex), dataList.toArray(new BigDecimal[0]));
			optionPriceCodeMap.put(optionDateList.get(dateIndex), dataCodeList.toArray(new String[0]));
			dateIndex++;

		}

	}

}
