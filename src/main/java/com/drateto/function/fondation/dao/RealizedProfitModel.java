package com.drateto.function.fondation.dao;

import java.util.List;

/**
 * Reply of the realized profit query (Braum API 161), as Gson reads it: the serial number to send
 * next time (frsn) and the realized trades.
 */
public class RealizedProfitModel {
    private String frsn;
    private List<ItemDTO> item;

    public String getFrsn() {
        return frsn;
    }

    public List<ItemDTO> getItem() {
        return item;
    }

    public static class ItemDTO {
        private String buyPrice;
        private String reward;
        private String buyFee;
        private String companyName;
        private String buyDate;
        private String sellPrice;
        private String buyUnit;
        private String fundID;
        private String companyID;
        private String sellUnit;
        private String gainLost;
        private String currency;
        private String sellDate;
        private String idx;
        private String fundName;
        private String sellFee;

        public String getBuyPrice() {
            return buyPrice;
        }

        public String getReward() {
            return reward;
        }

        public String getBuyFee() {
            return buyFee;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public String getSellPrice() {
            return sellPrice;
        }

        public String getBuyUnit() {
            return buyUnit;
        }

        public String getFundID() {
            return fundID;
        }

        public String getCompanyID() {
            return companyID;
        }

        public String getSellUnit() {
            return sellUnit;
        }

        public String getGainLost() {
            return gainLost;
        }

        public String getCurrency() {
            return currency;
        }

        public String getSellDate() {
            return sellDate;
        }

        public String getIdx() {
            return idx;
        }

        public String getFundName() {
            return fundName;
        }

        public String getSellFee() {
            return sellFee;
        }
    }
}
