/*
 * Stores a two-leg strategy result: every field ending in 1 or 2 describes that leg. SwitchResult
 * swaps the legs as whole units, and the setters fill paired fields together so each leg stays
 * consistent.
 */
package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

public class StrategyResult {
    public String StrDate1;//選擇期貨月份
    public String DispStrDate1;// 顯示的價格月份
    public String StrPrice1;
    public String StrPrice1Code;
    public boolean BS1;
    public boolean CP1;
    public String idCode1;//期交所需要傳出去的別
    /**
     * Defaults to "" rather than null, unlike idCode1, so after a swap it is never null unless a
     * caller assigns null.
     */
    public String opt1ExpDate ="";//到期日

    public String StrDate2;//選擇期貨月份
    public String DispStrDate2;// 顯示的價格月份
    public String StrPrice2;
    public String StrPrice2Code;
    public boolean BS2;
    public boolean CP2;
    public String idCode2;//期交所需要傳出去的別
    public String opt2ExpDate ="";

    public String ploy = "";

    public String fo_name;        //選擇期貨名稱
    public PopOption.StyleType fo_kind;        //契約種類


    /**
     * Swaps every paired leg field, so calling it twice restores the original. ploy, fo_name and
     * fo_kind have no per-leg copy and stay as they are.
     */
    public void SwitchResult() {
        String tmp;
        tmp = StrDate1;
        StrDate1 = StrDate2;
        StrDate2 = tmp;

        tmp = DispStrDate1;
        DispStrDate1 = DispStrDate2;
        DispStrDate2 = tmp;

        tmp = StrPrice1;
        StrPrice1 = StrPrice2;
        StrPrice2 = tmp;

        tmp = StrPrice1Code;
        StrPrice1Code = StrPrice2Code;
        StrPrice2Code = tmp;


        boolean tmpB = BS1;
        BS1 = BS2;
        BS2 = tmpB;


        boolean tmpC = CP1;
        CP1 = CP2;
        CP2 = tmpC;

        tmp = idCode1;
        idCode1 = idCode2;
        idCode2 = tmp;

        tmp = opt1ExpDate;
        opt1ExpDate = opt2ExpDate;
        opt2ExpDate = tmp;
    }


    /**
     * Sets the stored and displayed month to the same value, so DispStrDate1 differs from StrDate1
     * only after a direct field assignment.
     */
    public void setStrDate1(String str) {
        StrDate1 = str;
        DispStrDate1 = str;
    }

    public void setStrDate2(String str) {
        StrDate2 = str;
        DispStrDate2 = str;
    }

    /**
     * Sets the price and its code together, so the pair that SwitchResult moves always belongs to
     * the same price.
     */
    public void setStrPrice1(String Price, String PriceCode) {
        StrPrice1 = Price;
        StrPrice1Code = PriceCode;
    }

    public void setStrPrice2(String Price, String PriceCode) {
        StrPrice2 = Price;
        StrPrice2Code = PriceCode;
    }

}
