/*
 * Abstract base for option data adapters. It holds the raw file text and four collections that the
 * subclass's parseData fills: a date list, per-key price-code and strike-price arrays, and
 * per-contract-month records. The constructor turns null into "" and parses only non-empty text.
 * setFileContent reparses only when the text changes and clears every collection when the text is
 * empty. The getters return the live collections, so callers, clear and parseData all share the
 * same instances.
 */
package com.drateto.securities.model;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseOptionDataAdapter implements OptionDataAdapter {

    /**
     * A LinkedList, so dates stay in the order parseData adds them.
     */
    protected List<String> optionDateList;

    protected LinkedHashMap<String, String[]> optionPriceCodeMap;

    /**
     * BigDecimal:履約價
     */
    protected LinkedHashMap<String, BigDecimal[]> optionPriceMap;

    protected LinkedHashMap<String, OptionContractDateData> contractDateDataMap;

    private Context context;

    private String fileContent;

    protected String getFileContent() {
        return fileContent;
    }

    public BaseOptionDataAdapter(Context context, String fileContent) {
        this.context = context;
        // A null argument is stored as "", so the equals call in setFileContent always has a
        // non-null receiver.
        this.fileContent = fileContent == null ? "" : fileContent;
        optionDateList = new LinkedList<>();
        optionPriceMap = new LinkedHashMap<>();
        optionPriceCodeMap = new LinkedHashMap<>();
        contractDateDataMap = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(fileContent)) {
            // parseData runs from this base constructor, before the subclass's own field
            // initializers and constructor body. An implementation may rely only on the fields set
            // above and on getFileContent.
            parseData();
        }
    }

    /**
     * Empties the four collections in place but leaves fileContent unchanged.
     */
    public void clear() {
        getOptionDateList().clear();
        getOptionPriceCodeMap().clear();
        getOptionPriceMap().clear();
        getAllContractDateData().clear();
    }

    @Override
    public Map<String, OptionContractDateData> getAllContractDateData() {
        return contractDateDataMap;
    }

    @Override
    public OptionContractDateData getContractDateData(String contractMonth) {
        // Returns null for an empty or unknown key rather than throwing.
        if (TextUtils.isEmpty(contractMonth) || contractDateDataMap == null || contractDateDataMap.isEmpty() || !contractDateDataMap.containsKey(contractMonth)) {
            return null;
        }
        return contractDateDataMap.get(contractMonth);
    }

    /**
     * 抓取數量
     */
    @Override
    public int getCount(String contractMonth) {
        if (TextUtils.isEmpty(contractMonth)) {
            return 0;
        }
        // 以"0"開頭時改查代碼表
        Map<String, ? extends Object[]> optionsMap = getOptionPriceMap();
        // A key starting with "0" is looked up in the code map and any other key in the
        // strike-price map. The result is that key's array length, or 0 when the key is empty, the
        // map is empty or the key is missing.
        if (contractMonth.startsWith("0")) {
            optionsMap = getOptionPriceCodeMap();
        }

        if (optionsMap.isEmpty()) {
            return 0;
        }

        Object[] contractMonthValues = null;
        if (optionsMap.containsKey(contractMonth)) {
            contractMonthValues = optionsMap.get(contractMonth);
        }

        return contractMonthValues == null ? 0 : contractMonthValues.length;
    }

    public String[] getOptionDateArray() {
        List<String> dateList = getOptionDateList();
        if (dateList.isEmpty()) {
            return new String[0];
        }
        // Always a new array, and zero-length when there are no dates.
        return dateList.toArray(new String[0]);
    }

    @Override
    public List<String> getOptionDateList() {
        return optionDateList;
    }

    @Override
    public Map<String, String[]> getOptionPriceCodeMap() {
        return optionPriceCodeMap;
    }

    @Override
    public Map<String, BigDecimal[]> getOptionPriceMap() {
        return optionPriceMap;
    }

    @Override
    public void setFileContent(String content) {
        // Identical text returns without reparsing. Null falls through, is treated as empty below,
        // clears everything and leaves fileContent as "".
        if (content != null && fileContent.equals(content)) {
            return;
        }

        this.fileContent = content;

        // 解析清空
        if (TextUtils.isEmpty(fileContent)) {
            clear();
            this.fileContent = "";
            return;
        }

        // The collections are not cleared first, so parseData itself must replace any entries left
        // from the previous content.
        parseData();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing adapter.
     */
    public class OptionContractDateData {
        public String contractDate;
        public String scheduleExpDate = ""; // 到期月份
        public int count = 0;

        public List<String> contractPriceCode = new ArrayList<>(); //代碼
        public List<BigDecimal> contractPrice = new ArrayList<>(); //價格

        public Map<String, String> callIdCodeMap = new LinkedHashMap<>();
        public Map<String, String> putIdCodeMap = new LinkedHashMap<>();

        public String getOptionCode(String id, String type) {
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                return "";
            }
            // A type of "C" selects the call map and any other non-empty type selects the put map.
            // Unknown ids give "".
            Map<String, String> optionCodeMap = type.equals("C") ? callIdCodeMap : putIdCodeMap;

            return optionCodeMap.containsKey(id) ? optionCodeMap.get(id) : "";
        }
    }
}
