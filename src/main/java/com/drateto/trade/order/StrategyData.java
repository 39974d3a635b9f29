/*
 * Holds one option strategy's chain data and its two-leg selection. fo_o_list gives the month
 * order, and getMonthIndex maps a month string to its position in it. The public fields are
 * written and read directly by callers.
 */
package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class StrategyData {
    public String fo_name;        //選擇期貨名稱
    public LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]>();        //期貨每個月份的各檔價位
    public String[] fo_o_list;
    public LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    public PopOption.StyleType fo_kind;        //契約種類
    public String fo_products_code;

    public String StrDate1;
    public String StrDate2;
    public String StrPrice1;
    public String StrPrice2;
    public boolean BS1, BS2;
    public boolean CP1, CP2;

    public String TabStrategyName = "";
    public int TabStrategyImage;
    public String TabStrategySelectName = "";
    public int TabStrategySelectImage;

    public String TargetPrice = "";    //目標價

    public String item1Code = "";
    public String item2Code = "";

    /**
     * 對應在fo_o_list月份的index
     *
     * @param month
     * @return index
     */
    public int getMonthIndex(String month) {
        // Linear search that returns the first match, or -1 when no entry equals month. It throws
        // if fo_o_list is null or holds a null entry, since the field is never set here.
        for (int i = 0; i < fo_o_list.length; i++) {
            if (fo_o_list[i].equals(month)) {
                return i;
            }
        }
        return -1;
    }
}
