package com.drateto.securities.object;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an order's raw data (the text that is signed) for the exception orders
 * (change, cancel, overseas): account, product, side (65 'A' buy / 66 'B' sell), price kind,
 * quantities and dates, in the order they are set. RawDataExceptions turns them into the text.
 */
public class RawDataObj {

    /** stock type of the product being ordered (quote "type") */
    public static String stock_type = "";
    public String dueDate1 = "";
    public String dueDate2 = "";

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    /** the set fields, in the order they were set */
    public Map<String, Object> getValues() {
        return values;
    }

    public String getStock_market() {
        Object v = values.get("Stock_market");
        return v == null ? "" : String.valueOf(v);
    }

    public void setAccount_AC(String value) {
        values.put("Account_AC", value);
    }

    public void setAccount_BID(String value) {
        values.put("Account_BID", value);
    }

    public void setAccount_Combination(String value) {
        values.put("Account_Combination", value);
    }

    public void setAccount_ENumber(String value) {
        values.put("Account_ENumber", value);
    }

    public void setAccount_ID(String value) {
        values.put("Account_ID", value);
    }

    public void setAccount_PW(String value) {
        values.put("Account_PW", value);
    }

    public void setAccount_ip(String value) {
        values.put("Account_ip", value);
    }

    public void setAccount_type(String value) {
        values.put("Account_type", value);
    }

    public void setCNT(String value) {
        values.put("CNT", value);
    }

    public void setDAYTRADE(String value) {
        values.put("DAYTRADE", value);
    }

    public void setFO_AllCode(String value) {
        values.put("FO_AllCode", value);
    }

    public void setFo_BS1(String value) {
        values.put("Fo_BS1", value);
    }

    public void setFo_BS2(String value) {
        values.put("Fo_BS2", value);
    }

    public void setFo_CP1(String value) {
        values.put("Fo_CP1", value);
    }

    public void setFo_CP2(String value) {
        values.put("Fo_CP2", value);
    }

    public void setFo_Date1(String value) {
        values.put("Fo_Date1", value);
    }

    public void setFo_Date2(String value) {
        values.put("Fo_Date2", value);
    }

    public void setFo_Item(String value) {
        values.put("Fo_Item", value);
    }

    public void setFo_Kind(String value) {
        values.put("Fo_Kind", value);
    }

    public void setFo_Odo(String value) {
        values.put("Fo_Odo", value);
    }

    public void setFo_Orcn(String value) {
        values.put("Fo_Orcn", value);
    }

    public void setFo_Price(String value) {
        values.put("Fo_Price", value);
    }

    public void setFo_Price1(String value) {
        values.put("Fo_Price1", value);
    }

    public void setFo_Price2(String value) {
        values.put("Fo_Price2", value);
    }

    public void setFo_PriceType(String value) {
        values.put("Fo_PriceType", value);
    }

    public void setFo_Strategy(String value) {
        values.put("Fo_Strategy", value);
    }

    public void setFo_TradeDate(String value) {
        values.put("Fo_TradeDate", value);
    }

    public void setFo_Vol(String value) {
        values.put("Fo_Vol", value);
    }

    public void setMarket(String value) {
        values.put("Market", value);
    }

    public void setPRICE(String value) {
        values.put("PRICE", value);
    }

    public void setPRICE_M(String value) {
        values.put("PRICE_M", value);
    }

    public void setPRICE_S(String value) {
        values.put("PRICE_S", value);
    }

    public void setSEQNO_F(String value) {
        values.put("SEQNO_F", value);
    }

    public void setSEQNO_L(String value) {
        values.put("SEQNO_L", value);
    }

    public void setSbCurrency(String value) {
        values.put("SbCurrency", value);
    }

    public void setSo_Change_Price(String value) {
        values.put("So_Change_Price", value);
    }

    public void setSo_Orcn(String value) {
        values.put("So_Orcn", value);
    }

    public void setSo_Price_Type(String value) {
        values.put("So_Price_Type", value);
    }

    public void setStock_id(String value) {
        values.put("Stock_id", value);
    }

    public void setStock_market(String value) {
        values.put("Stock_market", value);
    }

    public void setStock_odo(String value) {
        values.put("Stock_odo", value);
    }

    public void setStock_odoserial(String value) {
        values.put("Stock_odoserial", value);
    }

    public void setStock_original_price(String value) {
        values.put("Stock_original_price", value);
    }

    public void setStock_pricce(String value) {
        values.put("Stock_pricce", value);
    }

    public void setTOUCH_PRICE(String value) {
        values.put("TOUCH_PRICE", value);
    }

    public void setTOUCH_PRICE_M(String value) {
        values.put("TOUCH_PRICE_M", value);
    }

    public void setTOUCH_PRICE_S(String value) {
        values.put("TOUCH_PRICE_S", value);
    }

    public void setTrade_date(String value) {
        values.put("Trade_date", value);
    }

    public void setfMarket(String value) {
        values.put("fMarket", value);
    }

    public void setstock_unit(String value) {
        values.put("stock_unit", value);
    }

    public void setStock_action(int value) {
        values.put("Stock_action", value);
    }

    public void setStock_bs(int value) {
        values.put("Stock_bs", value);
    }

    public void setStock_ordersum(int value) {
        values.put("Stock_ordersum", value);
    }

    public void setStock_original_ordersum(int value) {
        values.put("Stock_original_ordersum", value);
    }

    public void setStock_pricetype(int value) {
        values.put("Stock_pricetype", value);
    }

    public void setStock_tradetype(int value) {
        values.put("Stock_tradetype", value);
    }

    public void setSTATE(int value) {
        values.put("STATE", value);
    }

    public void setORDER_SIGN(boolean value) {
        values.put("ORDER_SIGN", value);
    }

    public void setOrderSort(boolean value) {
        values.put("OrderSort", value);
    }

    public void setfo_Double(boolean value) {
        values.put("fo_Double", value);
    }
}
