package com.drateto.securities.object;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An order or deal report the trade server pushes. The text is fields "KEY=VALUE" separated by
 * "|>" (or ";"): TYPE (ORDER / DEAL), MARKET (market type), BS, BID, AC, MSG (the shown text) and
 * the report details (see Detail).
 */
public class ActiveMessage implements Serializable {

    /**
     * Details of the report: product (IDCODE, IDCODE2, CODE, contract date / price, call-put),
     * side, prices (PRICE order price, DEALPRICE, as fraction numerator / denominator when given),
     * volumes (OVOL ordered, DVOL dealt, CVOL cancelled), time, book and serial numbers, the
     * action (I new, C change volume, D delete, E change price).
     */
    public static class Detail implements Serializable, Cloneable {
        public boolean hasDetailInfo = false;
        public String idCode = "";
        public String idCode2 = "";
        public String code = "";
        public String contractDate = "";
        public String contractPrice = "";
        public String callPut = "";
        public String bsMode = "";
        public String tradeType = "";
        public String orderType = "";
        public String price = "";
        public String priceOfNumerator = "";
        public String priceOfDenominator = "";
        public String dealPrice = "";
        public String dealPriceOfNumerator = "";
        public String dealPriceOfDenominator = "";
        public String orderVolume = "";
        public String dealVolume = "";
        public String cancelVolume = "";
        public String timeStamp = "";
        public String bookNo = "";
        public String serialNo = "";
        public String action = "";
        public String deleteOrderParam = "";
        public String availableMessage = "";

        public Detail(String text) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            for (String field : split(text)) {
                int i = field.indexOf('=');
                if (i > 0) {
                    set(field.substring(0, i).trim(), field.substring(i + 1));
                }
            }
        }

        void set(String key, String value) {
            boolean known = true;
            switch (key) {
                case "IDCODE": idCode = value; break;
                case "IDCODE2": idCode2 = value; break;
                case "CODE": code = value; break;
                case "CDATE": contractDate = value; break;
                case "CPRICE": contractPrice = value; break;
                case "CP": callPut = value; break;
                case "BSMODE": bsMode = value; break;
                case "TRADETYPE": tradeType = value; break;
                case "ORDERTYPE": orderType = value; break;
                case "PRICE": price = value; break;
                case "PRICEN": priceOfNumerator = value; break;
                case "PRICED": priceOfDenominator = value; break;
                case "DEALPRICE": dealPrice = value; break;
                case "DEALPRICEN": dealPriceOfNumerator = value; break;
                case "DEALPRICED": dealPriceOfDenominator = value; break;
                case "OVOL": orderVolume = value; break;
                case "DVOL": dealVolume = value; break;
                case "CVOL": cancelVolume = value; break;
                case "TIME": timeStamp = value; break;
                case "BOOKNO": bookNo = value; break;
                case "SERIALNO": serialNo = value; break;
                case "ACTION": action = value; break;
                case "DELPARAM": deleteOrderParam = value; break;
                case "AVAILABLE": availableMessage = value; break;
                default: known = false; break;
            }
            if (known) {
                hasDetailInfo = true;
            }
        }

        private static int toInt(String s) {
            try {
                return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getOrderVolume() {
            return toInt(orderVolume);
        }

        public int getDealVolume() {
            return toInt(dealVolume);
        }

        public int getCancelVolume() {
            return toInt(cancelVolume);
        }

        @Override
        public Detail clone() {
            try {
                return (Detail) super.clone();
            } catch (CloneNotSupportedException e) {
                return new Detail("");
            }
        }
    }

    /** "ORDER" or "DEAL" */
    public String type = "";
    public String marketType = "";
    public String BS = "";
    public String BID = "";
    public String AC = "";
    public String message = "";
    public Detail detail;
    /** made from the debug input of the speed order page */
    public boolean isDebugMessage = false;
    private boolean userClick = false;
    private boolean lastMsg = false;
    private boolean userSlideOut = false;

    public ActiveMessage(String text) {
        detail = new Detail(text);
        for (String field : split(text == null ? "" : text)) {
            int i = field.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String key = field.substring(0, i).trim();
            String value = field.substring(i + 1);
            switch (key) {
                case "TYPE": type = value; break;
                case "MARKET": marketType = value; break;
                case "BS": BS = value; break;
                case "BID": BID = value; break;
                case "AC": AC = value; break;
                case "MSG": message = value; break;
                default: break;
            }
        }
    }

    private static String[] split(String text) {
        return text.split("\\|>|;");
    }

    public boolean isOrder() {
        return "ORDER".equals(type);
    }

    public boolean isDeal() {
        return "DEAL".equals(type);
    }

    public boolean isBuy() {
        return "B".equals(BS);
    }

    public boolean isSell() {
        return "S".equals(BS);
    }

    /** the report can be shown as an order / deal of the screen's product */
    public boolean isAvailableMessage() {
        return detail != null && (TextUtils.isEmpty(detail.availableMessage) || "Y".equals(detail.availableMessage));
    }

    /** branch + account of the report */
    public String getAccount() {
        return BID + AC;
    }

    public boolean hasAccount() {
        return !TextUtils.isEmpty(AC);
    }

    public boolean isUserClick() { return userClick; }
    public void setIsUserClick(boolean value) { userClick = value; }
    public boolean isLastMsg() { return lastMsg; }
    public void setIsLastMsg(boolean value) { lastMsg = value; }
    public boolean isUserSlideOut() { return userSlideOut; }
    public void setUserSlideOut(boolean value) { userSlideOut = value; }

    @Override
    public String toString() {
        return type + "," + marketType + "," + BS + "," + BID + "-" + AC + "," + message;
    }
}
