/*
 * Holds the product ids, device fields and market-type flags for one account and copies them to
 * and from an Android Bundle so they survive re-creation. createBundle and restoreData use the
 * same keys, so a Bundle written by one restores every field through the other. Two getters choose
 * between prodId and tpProdId: getProdId() goes by the isSecurities flag, and getProdId(ProdType)
 * goes by the requested type. getPid prefixes the result of getProdId(ProdType) with "G:".
 */
package com.drateto.securities.accounts;

import android.os.Bundle;

public class AccountVariable {

    public enum ProdType{
        DRATETO,
        TP
    }

    private boolean isSecurities;

    public String unique;

    private String tpProdId;

    public String sn;

    public long margin;

    public String imei;

    public String os;

    private String prodId;

    private String searchType = null;

    /**
     * The market-type flags start as "0" and no constructor sets them; only the setters and
     * restoreData change them.
     */
    private String HKType = "0";
    private String CNType = "0";
    private String USType = "0";

    public AccountVariable() {
    }

    public AccountVariable(String prodId, String tpProdId, String unique, boolean isSecurities) {
        // Leaves sn, imei and os null, margin 0 and searchType null.
        this(prodId, tpProdId, null, 0, null, null, unique, isSecurities);
    }

    /**
     * Same as the nine-argument constructor with searchType left null.
     */
    public AccountVariable(String prodId, String tpProdId, String sn, long margin, String imei, String os, String unique, boolean isSecurities) {
        this.sn = sn;
        this.margin = margin;
        this.imei = imei;
        this.os = os;
        this.unique = unique;
        this.prodId = prodId;
        this.tpProdId = tpProdId;
        this.isSecurities = isSecurities;
    }

    public AccountVariable(String prodId, String tpProdId, String sn, long margin, String imei,
                           String os, String unique, boolean isSecurities, String searchType) {
        this.sn = sn;
        this.margin = margin;
        this.imei = imei;
        this.os = os;
        this.unique = unique;
        this.prodId = prodId;
        this.tpProdId = tpProdId;
        this.isSecurities = isSecurities;
        this.searchType = searchType;
    }

    /**
     * 保存資料用
     */
    public Bundle createBundle() {

        // Every field is written, nulls included, under a key equal to its field name.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSecurities", isSecurities);

        bundle.putString("unique", unique);
        bundle.putString("tpProdId", tpProdId);

        bundle.putString("sn", sn);
        bundle.putLong("margin", margin);
        bundle.putString("imei", imei);
        bundle.putString("os", os);

        bundle.putString("prodId", prodId);

        //保存searchType
        bundle.putString("searchType", searchType);
        //保存各市場類型
        bundle.putString("HKType", HKType);
        bundle.putString("CNType", CNType);
        bundle.putString("USType", USType);

        return bundle;
    }

    public String getCNType() {
        return CNType;
    }

    public String getHKType() {
        return HKType;
    }

    public String getPid(ProdType type){

        // For example, DRATETO with prodId "123" gives "G:123", and a null id gives "G:null".
        return "G:"+getProdId(type);
    }

    /**
     *
     * @param type 產品Id類別
     * @return 返回不同類別的Id
     */
    public String getProdId(ProdType type){
        // Any type other than DRATETO, including null, yields tpProdId.
        if(type == ProdType.DRATETO){
            return prodId;
        }

        return tpProdId;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getUSType() {
        return USType;
    }


    /**
     * 恢復資料用
     */
    public void restoreData(Bundle bundle) {

        // Keys missing from the bundle read back as false, 0 or null. This includes HKType, CNType
        // and USType, which then lose their "0" default and become null.
        isSecurities = bundle.getBoolean("isSecurities");

        unique = bundle.getString("unique");
        tpProdId = bundle.getString("tpProdId");

        sn = bundle.getString("sn");
        margin = bundle.getLong("margin");
        imei = bundle.getString("imei");
        os = bundle.getString("os");

        prodId = bundle.getString("prodId");

        searchType = bundle.getString("searchType");

        HKType = bundle.getString("HKType");
        CNType = bundle.getString("CNType");
        USType = bundle.getString("USType");
    }

    public void setCNType(String CNType) {
        this.CNType = CNType;
    }

    public void setHKType(String HKType) {
        this.HKType = HKType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setUSType(String USType) {
        this.USType = USType;
    }

    /**
     *
     * @return 返回對應的ProdID
     */
    public String getProdId(){
        // Securities accounts use tpProdId and others use prodId; getProdId(ProdType) ignores this
        // flag and picks by type instead.
        if( isSecurities ){
            return tpProdId;
        }else{
            return prodId;
        }
    }
}
