/*
 * Contract for option data sources. setFileContent supplies text, and parseData turns it into the
 * date list, per-key code and strike-price arrays, and contract-month records. getCount and
 * getContractDateData look entries up by key; BaseOptionDataAdapter implements every method here
 * except parseData.
 */
package com.drateto.securities.model;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface OptionDataAdapter {

    /**
     * 取得所有契約月份資料
     */
    Map<String, BaseOptionDataAdapter.OptionContractDateData> getAllContractDateData();

    /**
     * 依代碼取得契約月份資料
     * @param optionCode :到期月份代碼/ 契約月份代碼
     */
    BaseOptionDataAdapter.OptionContractDateData getContractDateData(String optionCode);

    int getCount(String key);

    /**
     * 選擇權日期
     * @return list all
     */
    List<String> getOptionDateList();

    Map<String, String[]> getOptionPriceCodeMap();

    Map<String, BigDecimal[]> getOptionPriceMap();

    void parseData();

    void setFileContent(String fileContent);

}
