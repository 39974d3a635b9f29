/*
 * Parses CRLF-separated option price text from getFileContent into the base class's
 * optionDateList, optionPriceMap and optionPriceCodeMap. Each line reads
 * date=count,code:decimals,... and a leading '*' on the date is dropped. A date seen again keeps
 * its first place in the list, and its map entries are overwritten by the later line's arrays.
 */
package com.drateto.securities.impl;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.model.BaseOptionDataAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OptionDataAdapterV2 extends BaseOptionDataAdapter {

    public OptionDataAdapterV2(Context context, String type) {
        super(context, type);

    }

    @Override
    public void parseData() {
        String content = getFileContent();
        String[] contentArray = content.split("\r\n");
        // index of the next newly added contract date
        int dateIndex = 0;
        for (int i = 0; i < contentArray.length; i++) {
            String[] columnsArray = contentArray[i].split("=");
            // strip the leading '*' marker from the contract date
            String contractDate;
            if (columnsArray[0].startsWith("*")) {
                contractDate = columnsArray[0].substring(1);
            } else {
                contractDate = columnsArray[0];
            }

            boolean isRepeatMonth;
            // A repeated date is not added again, so the list holds no duplicates and dateIndex
            // only counts dates that were added.
            if (!optionDateList.contains(contractDate)) {
                optionDateList.add(contractDate);
                isRepeatMonth = false;
            } else {
                isRepeatMonth = true;
            }

            String[] dataArray = columnsArray[1].split(",");
            // dataArray[0] is the number of price entries; entries are then read from indexes 1
            // through count.
            int listCount = Integer.parseInt(dataArray[0]);  // index 0
            ArrayList<BigDecimal> dataList = new ArrayList<BigDecimal>();
            ArrayList<String> dataCodeList = new ArrayList<String>();
            for (int j = 0; j < listCount; j++) {
                // Empty entries, as from ',,', are skipped, so both lists can be shorter than
                // listCount but stay aligned with each other.
                if (TextUtils.isEmpty(dataArray[j + 1])) {
                    continue;
                }
                // price code and number of decimal places
                String[] indexData = dataArray[j + 1].split(":");
                dataCodeList.add(indexData[0]);

                // With zero decimals the code is used as an integer price as it stands.
                if (indexData[1].equals("0")) {
                    dataList.add(new BigDecimal(indexData[0]));
                    continue;
                }
                StringBuilder sb = new StringBuilder(indexData[0]);
                // For example, code 12345 with 2 decimals puts the point at 5 - 2 = 3, giving
                // 123.45.
                sb.insert(sb.length() - (Integer.parseInt(indexData[1])), ".");
                dataList.add(new BigDecimal(sb.toString()));
            }

            // For a repeated date, indexOf finds the stored equal string, so both maps are
            // overwritten under that date. For a new date, dateIndex points at the entry just
            // added.
            if (isRepeatMonth) {

                optionPriceMap.put(optionDateList.get(optionDateList.indexOf(contractDate)), dataList.toArray(new BigDecimal[0]));
                optionPriceCodeMap.put(optionDateList.get(optionDateList.indexOf(contractDate)), dataCodeList.toArray(new String[0]));

            } else {

                optionPriceMap.put(optionDateList.get(dateIndex), dataList.toArray(new BigDecimal[0]));
                optionPriceCodeMap.put(optionDateList.get(dateIndex), dataCodeList.toArray(new String[0]));
                dateIndex++;
            }
        }
    }

}
