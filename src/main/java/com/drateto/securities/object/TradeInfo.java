package com.drateto.securities.object;

import java.io.Serializable;

/**
 * The fields of one order as the order screens fill them and the order telegrams (TPTelegram,
 * TPJsonMyDataTelegram) and raw-data signing (TPUtil.setupRAWDATA, by getter name) read them:
 * account, product, side (BS), price, volume, order conditions, the Text_* texts shown in the
 * confirmation, and the certificate fields of the signature. Every value is text.
 */
public class TradeInfo implements Serializable {

    /** most characters of a futures / options order price */
    public static int foOrderPriceLength = 9;

    /* option legs and overseas order extras */
    public String optId1 = "";
    public String optId2 = "";
    public String dueDate1 = "";
    public String dueDate2 = "";
    public String fMarket = "";
    public String curr = "";
    /** time of the signature (phone time with margin) */
    public String signCATime = "";
    /** "Y": futures order in futures-mode */
    public String FMode = "";
    /** market (deal) price at order time */
    public String MPRICE = "";

    private String mAON = "";
    public String getAON() {
        return mAON;
    }
    public void setAON(String value) {
        this.mAON = value;
    }
    private String mBFSA = "";
    public String getBFSA() {
        return mBFSA;
    }
    public void setBFSA(String value) {
        this.mBFSA = value;
    }
    private String mBS = "";
    public String getBS() {
        return mBS;
    }
    public void setBS(String value) {
        this.mBS = value;
    }
    private String mBS2 = "";
    public String getBS2() {
        return mBS2;
    }
    public void setBS2(String value) {
        this.mBS2 = value;
    }
    private String mCACN = "";
    public String getCACN() {
        return mCACN;
    }
    public void setCACN(String value) {
        this.mCACN = value;
    }
    private String mCAPU = "";
    public String getCAPU() {
        return mCAPU;
    }
    public void setCAPU(String value) {
        this.mCAPU = value;
    }
    private String mCAPU2 = "";
    public String getCAPU2() {
        return mCAPU2;
    }
    public void setCAPU2(String value) {
        this.mCAPU2 = value;
    }
    private String mCASN = "";
    public String getCASN() {
        return mCASN;
    }
    public void setCASN(String value) {
        this.mCASN = value;
    }
    private String mCERT64 = "";
    public String getCERT64() {
        return mCERT64;
    }
    public void setCERT64(String value) {
        this.mCERT64 = value;
    }
    private String mCURRACC = "";
    public String getCURRACC() {
        return mCURRACC;
    }
    public void setCURRACC(String value) {
        this.mCURRACC = value;
    }
    private String mCertID = "";
    public String getCertID() {
        return mCertID;
    }
    public void setCertID(String value) {
        this.mCertID = value;
    }
    private String mChangeVol = "";
    public String getChangeVol() {
        return mChangeVol;
    }
    public void setChangeVol(String value) {
        this.mChangeVol = value;
    }
    private String mDAYTRADE = "";
    public String getDAYTRADE() {
        return mDAYTRADE;
    }
    public void setDAYTRADE(String value) {
        this.mDAYTRADE = value;
    }
    private String mDAYTRADE2 = "";
    public String getDAYTRADE2() {
        return mDAYTRADE2;
    }
    public void setDAYTRADE2(String value) {
        this.mDAYTRADE2 = value;
    }
    private String mEORDERPRICE1 = "";
    public String getEORDERPRICE1() {
        return mEORDERPRICE1;
    }
    public void setEORDERPRICE1(String value) {
        this.mEORDERPRICE1 = value;
    }
    private String mEORDERPRICE2 = "";
    public String getEORDERPRICE2() {
        return mEORDERPRICE2;
    }
    public void setEORDERPRICE2(String value) {
        this.mEORDERPRICE2 = value;
    }
    private String mEORDERPRICE3 = "";
    public String getEORDERPRICE3() {
        return mEORDERPRICE3;
    }
    public void setEORDERPRICE3(String value) {
        this.mEORDERPRICE3 = value;
    }
    private String mEOTRADE = "";
    public String getEOTRADE() {
        return mEOTRADE;
    }
    public void setEOTRADE(String value) {
        this.mEOTRADE = value;
    }
    private String mETOUCH1 = "";
    public String getETOUCH1() {
        return mETOUCH1;
    }
    public void setETOUCH1(String value) {
        this.mETOUCH1 = value;
    }
    private String mETOUCH2 = "";
    public String getETOUCH2() {
        return mETOUCH2;
    }
    public void setETOUCH2(String value) {
        this.mETOUCH2 = value;
    }
    private String mETOUCH3 = "";
    public String getETOUCH3() {
        return mETOUCH3;
    }
    public void setETOUCH3(String value) {
        this.mETOUCH3 = value;
    }
    private String mFODATE = "";
    public String getFODATE() {
        return mFODATE;
    }
    public void setFODATE(String value) {
        this.mFODATE = value;
    }
    private String mFODATE2 = "";
    public String getFODATE2() {
        return mFODATE2;
    }
    public void setFODATE2(String value) {
        this.mFODATE2 = value;
    }
    private String mGTC = "";
    public String getGTC() {
        return mGTC;
    }
    public void setGTC(String value) {
        this.mGTC = value;
    }
    private String mGTCDATE = "";
    public String getGTCDATE() {
        return mGTCDATE;
    }
    public void setGTCDATE(String value) {
        this.mGTCDATE = value;
    }
    private String mMARK = "";
    public String getMARK() {
        return mMARK;
    }
    public void setMARK(String value) {
        this.mMARK = value;
    }
    private String mMOVEPOINT = "";
    public String getMOVEPOINT() {
        return mMOVEPOINT;
    }
    public void setMOVEPOINT(String value) {
        this.mMOVEPOINT = value;
    }
    private String mMT = "";
    public String getMT() {
        return mMT;
    }
    public void setMT(String value) {
        this.mMT = value;
    }
    private String mMarket = "";
    public String getMarket() {
        return mMarket;
    }
    public void setMarket(String value) {
        this.mMarket = value;
    }
    private String mONO = "";
    public String getONO() {
        return mONO;
    }
    public void setONO(String value) {
        this.mONO = value;
    }
    private String mOPTYPE = "";
    public String getOPTYPE() {
        return mOPTYPE;
    }
    public void setOPTYPE(String value) {
        this.mOPTYPE = value;
    }
    private String mORCN = "";
    public String getORCN() {
        return mORCN;
    }
    public void setORCN(String value) {
        this.mORCN = value;
    }
    private String mORCN2 = "";
    public String getORCN2() {
        return mORCN2;
    }
    public void setORCN2(String value) {
        this.mORCN2 = value;
    }
    private String mORDERNO = "";
    public String getORDERNO() {
        return mORDERNO;
    }
    public void setORDERNO(String value) {
        this.mORDERNO = value;
    }
    private String mORDERPRICE = "";
    public String getORDERPRICE() {
        return mORDERPRICE;
    }
    public void setORDERPRICE(String value) {
        this.mORDERPRICE = value;
    }
    private String mORDERPRICE2 = "";
    public String getORDERPRICE2() {
        return mORDERPRICE2;
    }
    public void setORDERPRICE2(String value) {
        this.mORDERPRICE2 = value;
    }
    private String mOTRADE = "";
    public String getOTRADE() {
        return mOTRADE;
    }
    public void setOTRADE(String value) {
        this.mOTRADE = value;
    }
    private String mOTRADE_2 = "";
    public String getOTRADE_2() {
        return mOTRADE_2;
    }
    public void setOTRADE_2(String value) {
        this.mOTRADE_2 = value;
    }
    private String mOU = "";
    public String getOU() {
        return mOU;
    }
    public void setOU(String value) {
        this.mOU = value;
    }
    private String mOriginalVol = "";
    public String getOriginalVol() {
        return mOriginalVol;
    }
    public void setOriginalVol(String value) {
        this.mOriginalVol = value;
    }
    private String mP0 = "";
    public String getP0() {
        return mP0;
    }
    public void setP0(String value) {
        this.mP0 = value;
    }
    private String mP1 = "";
    public String getP1() {
        return mP1;
    }
    public void setP1(String value) {
        this.mP1 = value;
    }
    private String mP2 = "";
    public String getP2() {
        return mP2;
    }
    public void setP2(String value) {
        this.mP2 = value;
    }
    private String mP3 = "";
    public String getP3() {
        return mP3;
    }
    public void setP3(String value) {
        this.mP3 = value;
    }
    private String mP4 = "";
    public String getP4() {
        return mP4;
    }
    public void setP4(String value) {
        this.mP4 = value;
    }
    private String mP5 = "";
    public String getP5() {
        return mP5;
    }
    public void setP5(String value) {
        this.mP5 = value;
    }
    private String mP6 = "";
    public String getP6() {
        return mP6;
    }
    public void setP6(String value) {
        this.mP6 = value;
    }
    private String mP7 = "";
    public String getP7() {
        return mP7;
    }
    public void setP7(String value) {
        this.mP7 = value;
    }
    private String mP8 = "";
    public String getP8() {
        return mP8;
    }
    public void setP8(String value) {
        this.mP8 = value;
    }
    private String mP9 = "";
    public String getP9() {
        return mP9;
    }
    public void setP9(String value) {
        this.mP9 = value;
    }
    private String mPARAM = "";
    public String getPARAM() {
        return mPARAM;
    }
    public void setPARAM(String value) {
        this.mPARAM = value;
    }
    private String mGPARAM = "";
    public String getGPARAM() {
        return mGPARAM;
    }
    public void setGPARAM(String value) {
        this.mGPARAM = value;
    }
    private String mPLOY = "";
    public String getPLOY() {
        return mPLOY;
    }
    public void setPLOY(String value) {
        this.mPLOY = value;
    }
    private String mPrice = "";
    public String getPrice() {
        return mPrice;
    }
    public void setPrice(String value) {
        this.mPrice = value;
    }
    private String mRawData = "";
    public String getRawData() {
        return mRawData;
    }
    public void setRawData(String value) {
        this.mRawData = value;
    }
    private String mSDate = "";
    public String getSDate() {
        return mSDate;
    }
    public void setSDate(String value) {
        this.mSDate = value;
    }
    private String mSFBA = "";
    public String getSFBA() {
        return mSFBA;
    }
    public void setSFBA(String value) {
        this.mSFBA = value;
    }
    private String mSSR = "";
    public String getSSR() {
        return mSSR;
    }
    public void setSSR(String value) {
        this.mSSR = value;
    }
    private String mSTKTYPE = "";
    public String getSTKTYPE() {
        return mSTKTYPE;
    }
    public void setSTKTYPE(String value) {
        this.mSTKTYPE = value;
    }
    private String mSTPRICE = "";
    public String getSTPRICE() {
        return mSTPRICE;
    }
    public void setSTPRICE(String value) {
        this.mSTPRICE = value;
    }
    private String mSTPRICE2 = "";
    public String getSTPRICE2() {
        return mSTPRICE2;
    }
    public void setSTPRICE2(String value) {
        this.mSTPRICE2 = value;
    }
    private String mSignCA = "";
    public String getSignCA() {
        return mSignCA;
    }
    public void setSignCA(String value) {
        this.mSignCA = value;
    }
    private String mStockID = "";
    public String getStockID() {
        return mStockID;
    }
    public void setStockID(String value) {
        this.mStockID = value;
    }
    private String mSubvol = "";
    public String getSubvol() {
        return mSubvol;
    }
    public void setSubvol(String value) {
        this.mSubvol = value;
    }
    private String mTCURR = "";
    public String getTCURR() {
        return mTCURR;
    }
    public void setTCURR(String value) {
        this.mTCURR = value;
    }
    private String mTOUCH = "";
    public String getTOUCH() {
        return mTOUCH;
    }
    public void setTOUCH(String value) {
        this.mTOUCH = value;
    }
    private String mTOUCHBASE = "";
    public String getTOUCHBASE() {
        return mTOUCHBASE;
    }
    public void setTOUCHBASE(String value) {
        this.mTOUCHBASE = value;
    }
    private String mTOUCH_HIGH = "";
    public String getTOUCH_HIGH() {
        return mTOUCH_HIGH;
    }
    public void setTOUCH_HIGH(String value) {
        this.mTOUCH_HIGH = value;
    }
    private String mTOUCH_LOW = "";
    public String getTOUCH_LOW() {
        return mTOUCH_LOW;
    }
    public void setTOUCH_LOW(String value) {
        this.mTOUCH_LOW = value;
    }
    private String mTPpwd = "";
    public String getTPpwd() {
        return mTPpwd;
    }
    public void setTPpwd(String value) {
        this.mTPpwd = value;
    }
    private String mText_Account = "";
    public String getText_Account() {
        return mText_Account;
    }
    public void setText_Account(String value) {
        this.mText_Account = value;
    }
    private String mText_BS = "";
    public String getText_BS() {
        return mText_BS;
    }
    public void setText_BS(String value) {
        this.mText_BS = value;
    }
    private String mText_Code = "";
    public String getText_Code() {
        return mText_Code;
    }
    public void setText_Code(String value) {
        this.mText_Code = value;
    }
    private String mText_FBS1 = "";
    public String getText_FBS1() {
        return mText_FBS1;
    }
    public void setText_FBS1(String value) {
        this.mText_FBS1 = value;
    }
    private String mText_FBS2 = "";
    public String getText_FBS2() {
        return mText_FBS2;
    }
    public void setText_FBS2(String value) {
        this.mText_FBS2 = value;
    }
    private String mText_FCP1 = "";
    public String getText_FCP1() {
        return mText_FCP1;
    }
    public void setText_FCP1(String value) {
        this.mText_FCP1 = value;
    }
    private String mText_FCP2 = "";
    public String getText_FCP2() {
        return mText_FCP2;
    }
    public void setText_FCP2(String value) {
        this.mText_FCP2 = value;
    }
    private String mText_FDate1 = "";
    public String getText_FDate1() {
        return mText_FDate1;
    }
    public void setText_FDate1(String value) {
        this.mText_FDate1 = value;
    }
    private String mText_FDate2 = "";
    public String getText_FDate2() {
        return mText_FDate2;
    }
    public void setText_FDate2(String value) {
        this.mText_FDate2 = value;
    }
    private String mText_FKIND = "";
    public String getText_FKIND() {
        return mText_FKIND;
    }
    public void setText_FKIND(String value) {
        this.mText_FKIND = value;
    }
    private String mText_FKIND2 = "";
    public String getText_FKIND2() {
        return mText_FKIND2;
    }
    public void setText_FKIND2(String value) {
        this.mText_FKIND2 = value;
    }
    private String mText_FPrice1 = "";
    public String getText_FPrice1() {
        return mText_FPrice1;
    }
    public void setText_FPrice1(String value) {
        this.mText_FPrice1 = value;
    }
    private String mText_FPrice2 = "";
    public String getText_FPrice2() {
        return mText_FPrice2;
    }
    public void setText_FPrice2(String value) {
        this.mText_FPrice2 = value;
    }
    private String mText_FSELECT = "";
    public String getText_FSELECT() {
        return mText_FSELECT;
    }
    public void setText_FSELECT(String value) {
        this.mText_FSELECT = value;
    }
    private String mText_FSELECT2 = "";
    public String getText_FSELECT2() {
        return mText_FSELECT2;
    }
    public void setText_FSELECT2(String value) {
        this.mText_FSELECT2 = value;
    }
    private String mText_Price = "";
    public String getText_Price() {
        return mText_Price;
    }
    public void setText_Price(String value) {
        this.mText_Price = value;
    }
    private String mText_Price2 = "";
    public String getText_Price2() {
        return mText_Price2;
    }
    public void setText_Price2(String value) {
        this.mText_Price2 = value;
    }
    private String mText_Stock = "";
    public String getText_Stock() {
        return mText_Stock;
    }
    public void setText_Stock(String value) {
        this.mText_Stock = value;
    }
    private String mText_TCURR = "";
    public String getText_TCURR() {
        return mText_TCURR;
    }
    public void setText_TCURR(String value) {
        this.mText_TCURR = value;
    }
    private String mText_Trust = "";
    public String getText_Trust() {
        return mText_Trust;
    }
    public void setText_Trust(String value) {
        this.mText_Trust = value;
    }
    private String mText_Type = "";
    public String getText_Type() {
        return mText_Type;
    }
    public void setText_Type(String value) {
        this.mText_Type = value;
    }
    private String mText_Vol = "";
    public String getText_Vol() {
        return mText_Vol;
    }
    public void setText_Vol(String value) {
        this.mText_Vol = value;
    }
    private String mTradeType = "";
    public String getTradeType() {
        return mTradeType;
    }
    public void setTradeType(String value) {
        this.mTradeType = value;
    }
    private String mType = "";
    public String getType() {
        return mType;
    }
    public void setType(String value) {
        this.mType = value;
    }
    private String mUnit = "";
    public String getUnit() {
        return mUnit;
    }
    public void setUnit(String value) {
        this.mUnit = value;
    }
    private String mVol = "";
    public String getVol() {
        return mVol;
    }
    public void setVol(String value) {
        this.mVol = value;
    }
    private String mVol2 = "";
    public String getVol2() {
        return mVol2;
    }
    public void setVol2(String value) {
        this.mVol2 = value;
    }
}
