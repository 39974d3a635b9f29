/*
 * Parses option price lines like the V2 parser, stripping a leading '*' and merging repeated
 * dates. Each line here also carries a scheduled expiry date, and each price can carry optional
 * call and put id codes. Results go into optionPriceMap, optionPriceCodeMap and, as one
 * OptionContractDateData per date, into contractDateDataMap, all under the same date key.
 */
package com.drateto.securities.impl;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.model.BaseOptionDataAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OptionDataAdapterV4  extends BaseOptionDataAdapter {

	public OptionDataAdapterV4(Context context, String type) {
		super(context, type);

	}
	
	@Override
	public void parseData() {

		String content = getFileContent();

		String[] contentArray = content.split("\r\n");

		String contractDate;

		// index of the next newly added contract date
		int dateIndex = 0;

		for (int i = 0; i < contentArray.length; i++) {

			// A new record is built for each line, so for a repeated date it replaces the earlier
			// record rather than merging with it.
			OptionContractDateData contractData = new OptionContractDateData();

			String[] columnsArray = contentArray[i].split("=");

			// strip the leading '*' marker from the contract date
			if (columnsArray[0].startsWith("*"))
				contractDate = columnsArray[0].substring(1);
			else
				contractDate = columnsArray[0];
				
			contractData.contractDate = contractDate;
			
			boolean isRepeatMonth;
			
			if (!optionDateList.contains(contractDate)) {

				optionDateList.add(contractDate);
				isRepeatMonth = false;

			} else {

				isRepeatMonth = true;

			}

			String[] dataArray = columnsArray[1].split(",");
			
			// After '=' the layout is expiry,count,entries..., so price entries start at index 2,
			// not 1.
			contractData.scheduleExpDate = dataArray[0];
			
			int listCount = Integer.parseInt(dataArray[1]);
			
			contractData.count = listCount;
			
			ArrayList<BigDecimal> dataList = new ArrayList<BigDecimal>();
			ArrayList<String> dataCodeList = new ArrayList<String>();
			
			for (int j = 0; j < listCount; j++) {
				
				if (TextUtils.isEmpty(dataArray[j + 2]))
					continue;
				
				// price code, number of decimal places, call id code, put id code
				String[] indexData = dataArray[j + 2].split(":", 4);
				
				dataCodeList.add(indexData[0]);
				
				if (indexData[1].equals("0")) {
					
					dataList.add(new BigDecimal(indexData[0]));
					
				} else {
					
					StringBuilder sb = new StringBuilder(indexData[0]);
					sb.insert(sb.length() - (Integer.parseInt(indexData[1])), ".");
					dataList.add(new BigDecimal(sb.toString()));
					
				}
				
				// Both id maps are keyed by the raw code string, not the decimal price, so code
				// 12345 and its price 123.45 share the key "12345".
				contractData.callIdCodeMap.put(indexData[0], indexData.length < 3 ? "" : indexData[2]);
				contractData.putIdCodeMap.put(indexData[0], indexData.length < 4 ? "" : indexData[3]);
				
			}
			
			contractData.contractPriceCode = dataCodeList;
			contractData.contractPrice = dataList;
			
			String key = null;
			
			// A repeated date reuses its stored key, and dateIndex advances only when a new date
			// was appended above.
			if (isRepeatMonth) {

				key = optionDateList.get(optionDateList.indexOf(contractDate));

			} else {

				key = optionDateList.get(dateIndex);
				dateIndex++;

			}
			
			optionPriceMap.put(key, dataList.toArray(new BigDecimal[0]));
			optionPriceCodeMap.put(key, dataCodeList.toArray(new String[0]));
			contractDateDataMap.put(key, contractData);

		}

	}

}
