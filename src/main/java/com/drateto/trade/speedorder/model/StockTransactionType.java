/*
 * Lists five stock transaction kinds, each with an int code from 0 to 4. It converts a code back
 * to a constant and gives each kind a short letter code and a Chinese label.
 */
package com.drateto.trade.speedorder.model;

public enum StockTransactionType {
    // 現股
    Cash(0x00),
    // 融資
    MarginLoad(0x01),
    // 融券
    StockLoan(0x02),
    // 信用當沖
    MarginTrading(0x03),
    // 現先賣
    dayTradeSell(0x04);

    private int value;
    StockTransactionType(int value) {
        this.value = value;
    }

    /**
     * Codes 0 to 4 map to their constant; any other code returns null, so callers must check.
     */
    public static StockTransactionType instance(int value) {
        StockTransactionType stockTransactionType = null;
        switch (value) {
            case 0x0:
                stockTransactionType = Cash;
                break;
            case 0x1:
                stockTransactionType = MarginLoad;
                break;
            case 0x2:
                stockTransactionType = StockLoan;
                break;
            case 0x3:
                stockTransactionType = MarginTrading;
                break;
            case 0x4:
                stockTransactionType = dayTradeSell;
                break;
        }

        return stockTransactionType;
    }

    public int getIntValue() {
        return this.value;
    }

    /**
     * Cash, MarginLoad and StockLoan give "C", "D" and "G"; MarginTrading and dayTradeSell both
     * give an empty string, not null.
     */
    public String getSTYPE() {
        String result = null;
        switch (this.value) {
            case 0:
                result = "C";
                break;
            case 1:
                result = "D";
                break;
            case 2:
                result = "G";
                break;
            case 3:
            case 4:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Gives the same labels as the comments on the constants.
     */
    public String getStrValue() {
        String result = null;
        switch (this.value) {
            case 0:
                result = "現股";
                break;
            case 1:
                result = "融資";
                break;
            case 2:
                result = "融券";
                break;
            case 3:
                result = "信用當沖";
                break;
            case 4:
                result = "現先賣";
                break;
        }

        return result;
    }
}
