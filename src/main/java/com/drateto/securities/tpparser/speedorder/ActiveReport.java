/*
 * Holds one order or deal report for an order ticket, built by transfer() from a pushed
 * ActiveMessage and then updated in place. transfer() copies the detail's fields, picks the order
 * or deal price by activeType, and for overseas codes folds a fractional price into one decimal.
 * The volume getters read the attached Detail once it carries detail info, while the setters write
 * both the int field and the Detail so the two hold the same number. bookNo and deleteOrderParam
 * are parallel comma lists edited together by addContract and deleteContract, and compareTo orders
 * reports by numeric timeStamp.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TradeHelper;

import java.math.BigDecimal;

/**
 * 下單單據收到回報後解析出來的物件結構.
 */

public class ActiveReport implements Comparable<ActiveReport> {
    public String uid;
    public String account;
    public String bid;
    public int idx;

    /* CORE INFO */
    // 商品代號.
    public String idCode;
    // 異動類別.
    // <i>I</i>=新單 <i>C</i>=改量 <i>D</i>=刪單 <i>E</i>=改價
    public ActionType action;
    // 買賣代號.
    public String bsMode;
    // 下單種類. "ORDER"=訂單確認(委託) "DEAL"=成交確認
    public String activeType;
    // 該單的原始(委託)口數.
    public int orderVolume = 0;
    // 該單的成交口數.
    public int dealVolume = 0;
    // 該單取消(刪除)口數.
    public int cancelVolume = 0;
    // 用來進行刪改時用的憑證代碼, 多筆以逗號分隔.
    public String bookNo;
    // 可刪單的憑證代號, 多筆以逗號分隔.
    public String deleteOrderParam;
    // 作為刪改用的代碼之一.
    public String serialNo;
    // 價格.
    public String price;
    // 整數值部分 (處理海期用)
    public String integerPrice;
    // 分母(處理海期用)
    public String denominator;
    // 分子(處理海期用)
    public String numerator;
    // 代號代碼
    public String productCode = "";

    /**
     * Set by transfer() from the detail's dealVolume, the same source as dealVolume; clone()
     * copies it, but the volume setters leave it unchanged.
     */
    public int volume = 0;
    // 委託時間
    public String time;
    // 訂單種類
    public String orderType = "";
    // 交易種類
    public String transactionType = "";

    // 權利期別 比對用
    public String cp;// 買賣權
    public String date;// 權利期別
    public String stPrice;// 履約價格

    // 處理用
    public Object obj;

    // 封包時間
    public String timeStamp;
    /**
     * True when the detail's idCode ends in ".IF"; it switches transfer() to fractional price
     * handling and makes getPushPrice return the already combined price.
     */
    public boolean isOverSeasItem = false;

    /* 其他輔助資訊 */
    public ActiveMessage.Detail detail;

    public static boolean acceptSameTimeStamp = false;

    /**
     * Builds a report from a pushed message. A null message or a null detail gives a report with
     * only field defaults, so activeType stays null, as in a query's report (E3085).
     */
    public static ActiveReport transfer(ActiveMessage message) {
        ActiveReport info = new ActiveReport();

        if (message == null || message.detail == null)
            return info;

        info.account = message.getAccount();
        info.idCode = message.detail.idCode;
        info.bsMode = message.detail.bsMode;
        info.activeType = message.type;
        // activeType is set first because isORDER() picks the price source: an ORDER takes
        // detail.price as sent, anything else takes dealPrice passed through trimTailZero.
        info.price = info.isORDER() ?
                message.detail.price : TradeHelper.trimTailZero(message.detail.dealPrice);
        // Only a purely numeric order price such as "123.50" is trimmed; a non-numeric flag price
        // such as "M" or "#1" is kept as sent so isFlagPrice() can still match it. For an ORDER,
        // detail.price must be non-null here.
        info.price = (info.isORDER() && message.detail.price.matches("^\\d+(\\.\\d+)?$")) ? TradeHelper.trimTailZero(message.detail.price) : info.price;

        info.timeStamp = message.detail.timeStamp;
        // An empty or null string counts as zero; any other non-integer text makes
        // Integer.parseInt throw NumberFormatException, which ends transfer().
        info.dealVolume = TextUtils.isEmpty(message.detail.dealVolume) ? 0 : Integer.parseInt(message.detail.dealVolume);
        info.orderVolume = TextUtils.isEmpty(message.detail.orderVolume) ? 0 : Integer.parseInt(message.detail.orderVolume);
        info.cancelVolume = TextUtils.isEmpty(message.detail.cancelVolume) ? 0 : Integer.parseInt(message.detail.cancelVolume);
        info.deleteOrderParam = message.detail.deleteOrderParam;
        info.bookNo = message.detail.bookNo;
        // An empty or unknown code leaves action null, and isDeal() then counts the report as a
        // deal.
        info.action = ActionType.instance(message.detail.action);

        info.cp = message.detail.callPut;
        info.date = message.detail.contractDate;
        info.orderType = message.detail.orderType;
        info.serialNo = message.detail.serialNo;
        info.stPrice = message.detail.contractPrice;
        info.transactionType = message.detail.tradeType;
        info.volume = TextUtils.isEmpty(message.detail.dealVolume) ? 0 : Integer.parseInt(message.detail.dealVolume);

        // The fraction parts follow the same ORDER/DEAL split as price, so they describe the price
        // chosen above.
        info.denominator = (info.isORDER()) ? message.detail.priceOfDenominator : message.detail.dealPriceOfDenominator;
        info.numerator = (info.isORDER()) ? message.detail.priceOfNumerator : message.detail.dealPriceOfNumerator;
        info.isOverSeasItem = message.detail.idCode.endsWith(".IF");
        if (info.isOverSeasItem) {
            // A denominator of "1" or "1.0…" means there is no fraction, and price stays as is.
            // Otherwise price is taken as the integer part: price "100", numerator "1",
            // denominator "4" gives integerPrice "100" and price "100.25".
            if (!TextUtils.isEmpty(info.denominator) && !info.denominator.matches("1(\\.0+)?")) {
                info.integerPrice = info.price;
                BigDecimal intBigD = new BigDecimal(info.integerPrice);
                BigDecimal denBigD = new BigDecimal(info.denominator);
                // divide() without a scale must be exact, so a quotient with no terminating
                // decimal, such as 1 over 3, throws ArithmeticException; numerator must be present
                // whenever denominator is.
                info.price = intBigD.add(new BigDecimal(info.numerator).divide(denBigD)).toPlainString();
            } else {
                info.integerPrice = info.price;
            }
        }
        // Keeping the detail lets hasDetail() and the volume getters read through to it.
        info.detail = message.detail;
        return info;
    }


    public boolean isOsfMarketPrice() {
        // Matches only all-zero prices such as "0" or "000.00"; price must be non-null for an
        // overseas report.
        return isOverSeasItem() && price.matches("^[0]+(\\.[0]+)?$");
    }
    public boolean isOverSeasItem() {
        return isOverSeasItem;
    }


    /**
     * For overseas items it returns price as combined in transfer(). Otherwise it re-reads the
     * detail: a deal returns the trimmed dealPrice, and an order returns the trimmed price unless
     * it is a flag price, which comes back untouched. detail must be non-null on that path.
     */
    public String getPushPrice() {
        if (isDEAL())
            return isOverSeasItem ? price : TradeHelper.trimTailZero(detail.dealPrice);
        else
            return isOverSeasItem ? price : (isFlagPrice() ? detail.price : TradeHelper.trimTailZero(detail.price));
    }

    public boolean isActivePush() {
        return !TextUtils.isEmpty(activeType);
    }

    public boolean isDeal() {
        // By operator precedence this is action == null || (action == newOrder && isDEAL()), so a
        // report with no action counts as a deal, and a new-order action counts only when
        // activeType is DEAL.
        return action == null || action == ActionType.newOrder && isDEAL();
    }

    public boolean isAlterPrice() {
        return (action != null) && (action == ActionType.AlterPrice);
    }

    public boolean isAlterVolume() {
        return (action != null) && (action == ActionType.AlterVolume);
    }

    public boolean isNewOrder() {
        // A new-order action counts here only with activeType ORDER, while isDeal() needs DEAL, so
        // a newOrder report is a new order or a deal, never both.
        return (action != null) && (action == ActionType.newOrder) && isORDER();
    }

    public boolean isCancel() {
        return (action != null) && (action == ActionType.Delete);
    }

    /**
     * A query's report (E3085, no activeType: not an active push) is neither a deal nor an order.
     */
    public boolean isDEAL() {
        return "DEAL".equals(activeType);
    }

    public boolean isORDER() {
        return "ORDER".equals(activeType);
    }

    /**
     * Each constant's int value maps one-to-one to a protocol letter through getCode(), and back
     * through instance().
     */
    public enum ActionType {
        newOrder(0),    // 新單
        AlterVolume(1),    // 改量
        Delete(2),    // 刪單
        AlterPrice(3),    // 改價
        ;

        private int value;

        ActionType(int code) {
            value = code;
        }

        public String getCode() {
            // Values 0 to 3 give I, C, D, E, so the empty-string fallback is not reached for the
            // four declared constants.
            switch (value) {
                case 0:
                    return "I";
                case 1:
                    return "C";
                case 2:
                    return "D";
                case 3:
                    return "E";
            }

            return "";
        }

        /**
         * The match is exact and case-sensitive, so "i" gives null. Null, empty or any other code
         * also gives null rather than throwing.
         */
        public static ActionType instance(String code) {
            if (TextUtils.isEmpty(code)) {
                return null;
            }

            ActionType type = null;
            if (code.equals("I")) {
                type = newOrder;
            } else if (code.equals("C")) {
                type = AlterVolume;
            } else if (code.equals("D")) {
                type = Delete;
            } else if (code.equals("E")) {
                type = AlterPrice;
            }

            return type;
        }
    }

    /**
     * True only when the other report has a non-empty bookNo and both bsMode and the whole bookNo
     * string match exactly, so "A1,B2" does not match "A1". This report's bsMode and bookNo must
     * be non-null.
     */
    public boolean checkBookNo(ActiveReport info) {
        if (info == null || TextUtils.isEmpty(info.bookNo)) {
            return false;
        }

        if (!bsMode.equals(info.bsMode)) {
            return false;
        }

        if (!bookNo.equals(info.bookNo)) {
            return false;
        }

        return true;
    }

    /**
     * Appends each non-empty argument to its comma list and turns a null list into the first
     * entry: bookNo "A1" plus "B2" gives "A1,B2". Each empty argument is skipped on its own, so
     * the two lists stay index-aligned only when both are given together.
     */
    public void addContract(String bookNo, String deleteOrderParam) {
        if (!TextUtils.isEmpty(bookNo)) {
            if (this.bookNo == null) {
                this.bookNo = "";
            }

            if (this.bookNo.isEmpty()) {
                this.bookNo = bookNo;
            } else {
                this.bookNo = this.bookNo + "," + bookNo;
            }
        }
        if (!TextUtils.isEmpty(deleteOrderParam)) {
            if (this.deleteOrderParam == null) {
                this.deleteOrderParam = "";
            }
            if (this.deleteOrderParam.isEmpty()) {
                this.deleteOrderParam = deleteOrderParam;
            } else {
                this.deleteOrderParam = this.deleteOrderParam + "," + deleteOrderParam;
            }
        }

    }

    /**
     * Removes one contract from both comma lists. With bookNo "A1,B2,C3" and deleteOrderParam
     * "pA1,pB2,pC3", deleteContract("B2", null) leaves "A1,C3" and "pA1,pC3".
     */
    public void deleteContract(String bookNo, String deleteOrderParam) {
        if (TextUtils.isEmpty(bookNo) && TextUtils.isEmpty(deleteOrderParam)) {
            Logger.debug("\u6c92\u6709\u63d0\u4f9b\u522a\u55ae\u5fc5\u8981\u7684\u8cc7\u8a0a\uff1abookNo and deleteParam is NULL!!!");
            return;
        }
        // Holds the index of the removed bookNo entry, or -1 if none. With duplicates it ends at
        // the last match, and it lets the deleteOrderParam entry at the same position be dropped.
        int deleteIndex = -1;
        if (!TextUtils.isEmpty(bookNo)) {
            // contains() is only a substring pre-check; the loop below removes entries equal to
            // bookNo in full. this.bookNo must be non-null whenever a bookNo is given.
            if (this.bookNo.contains(bookNo)) {
                String[] array = this.bookNo.split(",");
                StringBuffer sb = new StringBuffer(); //使用StringBuffer刪除逗點與刪除的資料
                for (int i = 0; i < array.length; i++) {
                    String item = array[i];
                    if (!item.equals(bookNo)) {
                        sb.append(item);
                        sb.append(",");
                    } else {
                        deleteIndex = i;
                    }
                }
                // Each kept entry is followed by a comma, so the last comma is dropped. If every
                // entry was removed, the list becomes an empty string, not null.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                this.bookNo = sb.toString();
            }
        }
        // When a deleteOrderParam is given, entries equal to it are removed and deleteIndex is not
        // used.
        if (!TextUtils.isEmpty(deleteOrderParam)) {
            if (!TextUtils.isEmpty(this.deleteOrderParam) && this.deleteOrderParam.contains(deleteOrderParam)) {
                String[] array = this.deleteOrderParam.split(",");
                StringBuffer sb = new StringBuffer(); //使用StringBuffer刪除逗點與刪除的資料
                for (String item : array) {
                    if (!item.equals(deleteOrderParam)) {
                        sb.append(item);
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                this.deleteOrderParam = sb.toString();
            }
        } else {
            // With no deleteOrderParam, the guard above makes bookNo non-empty here, and it is
            // used to find the paired entry.
            if (!TextUtils.isEmpty(this.deleteOrderParam)) {
                String[] array = this.deleteOrderParam.split(",");
                StringBuffer sb = new StringBuffer(); //使用StringBuffer刪除逗點與刪除的資料
                if (deleteIndex > -1) {// 有成功刪除 bookNo
                    for (int i = 0; i < array.length; i++) {
                        String item = array[i];
                        // Drops only the entry at the position of the removed bookNo, and only if
                        // that entry contains the bookNo text; all other entries are kept.
                        if (i == deleteIndex && item.contains(bookNo)) {

                        } else {
                            sb.append(item);
                            sb.append(",");
                        }
                    }
                } else {
                    // If bookNo was not found in its list, every deleteOrderParam entry that
                    // contains bookNo as a substring is removed instead.
                    for (String item : array) {
                        if (!item.contains(bookNo)) {
                            sb.append(item);
                            sb.append(",");
                        }
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                this.deleteOrderParam = sb.toString();
            }
        }
    }

    /**
     * Tests bookNo as a substring of the whole comma-joined list rather than entry by entry. Empty
     * input gives false, and this.bookNo must be non-null.
     */
    public boolean hasContract(String bookNo) {
        if (TextUtils.isEmpty(bookNo)) {
            return false;
        }

        return this.bookNo.contains(bookNo);
    }


    /**
     * Prefers the Detail's value once hasDetail() is true, and otherwise falls back to the int
     * field set by transfer() or a setter.
     */
    public int getOrderVolume() {
        if (hasDetail()) {
            return detail.getOrderVolume();
        }

        return orderVolume;
    }

    /**
     * Empty or null text stores 0, and text such as "007" is stored back as "7". The value goes to
     * both the field and the Detail, creating an empty Detail if there is none.
     */
    public void setOrderVolume(String orderVolume) {
        int volume = TextUtils.isEmpty(orderVolume) ? 0 : Integer.parseInt(orderVolume);
        this.orderVolume = volume;
        if (detail == null) {
            detail = new ActiveMessage.Detail("");
        }
        detail.orderVolume = String.valueOf(volume);
    }


    /**
     * Goes through the String form so that the Detail is updated too.
     */
    public void setOrderVolume(int orderVolume) {
        setOrderVolume(String.valueOf(orderVolume));
    }

    /**
     * Reads the Detail first when it carries detail info, as getOrderVolume() does.
     */
    public int getDealVolume() {
        if (hasDetail()) {
            return detail.getDealVolume();
        }

        return dealVolume;
    }

    /**
     * Follows the same rules as setOrderVolume(String): empty gives 0 and both copies are updated,
     * while the volume field is left as it was.
     */
    public void setDealVolume(String dealVolume) {
        int volume = TextUtils.isEmpty(dealVolume) ? 0 : Integer.parseInt(dealVolume);
        this.dealVolume = volume;
        if (detail == null) {
            detail = new ActiveMessage.Detail("");
        }
        detail.dealVolume = String.valueOf(volume);
    }


    public void setDealVolume(int dealVolume) {
        setDealVolume(String.valueOf(dealVolume));
    }

    public int getCancelVolume() {
        if (hasDetail()) {
            return detail.getCancelVolume();
        }

        return cancelVolume;
    }

    /**
     * Follows the same rules as the other volume setters and creates a Detail if there is none.
     */
    public void setCancelVolume(String cancelVolume) {
        int volume = TextUtils.isEmpty(cancelVolume) ? 0 : Integer.parseInt(cancelVolume);
        this.cancelVolume = volume;
        if (detail == null) {
            detail = new ActiveMessage.Detail("");
        }
        detail.cancelVolume = String.valueOf(volume);
    }


    public void setCancelVolume(int cancelVolume) {
        setCancelVolume(String.valueOf(cancelVolume));
    }

    /**
     * Writes price, then the Detail's dealPrice for DEAL or its price otherwise. detail must be
     * non-null here, unlike in the volume setters, which create one.
     */
    public void setPushPrice(String pushPrice) {
        this.price = pushPrice;
        if (isDEAL()) {
            detail.dealPrice = pushPrice;
        } else {
            detail.price = pushPrice;
        }
    }

    /**
     * A Detail alone is not enough; its hasDetailInfo flag decides whether the getters read
     * through to it.
     */
    public boolean hasDetail() {
        return detail != null && detail.hasDetailInfo;
    }

    @Override
    public String toString() {
        return "ActiveReport{" +
                "uid='" + uid + '\'' +
                ", account='" + account + '\'' +
                ", bid='" + bid + '\'' +
                ", idx=" + idx +
                ", idCode='" + idCode + '\'' +
                ", action=" + action +
                ", bsMode='" + bsMode + '\'' +
                ", activeType='" + activeType + '\'' +
                ", orderVolume=" + orderVolume +
                ", dealVolume=" + dealVolume +
                ", cancelVolume=" + cancelVolume +
                ", bookNo='" + bookNo + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", price='" + price + '\'' +
                ", integerPrice='" + integerPrice + '\'' +
                ", denominator='" + denominator + '\'' +
                ", numerator='" + numerator + '\'' +
                ", productCode='" + productCode + '\'' +
                ", volume=" + volume +
                ", time='" + time + '\'' +
                ", orderType='" + orderType + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", date='" + date + '\'' +
                ", cp='" + cp + '\'' +
                ", stPrice='" + stPrice + '\'' +
                ", deleteOrderParam='" + deleteOrderParam + '\'' +
                ", obj=" + obj +
                ", timeStamp='" + timeStamp + '\'' +
                ", isOverSeasItem='" + isOverSeasItem + '\'' +
                ", detail=" + detail +
                '}';
    }

    @Override
    public int compareTo(ActiveReport o) {
        // Orders reports by ascending numeric timeStamp. Missing or non-digit stamps count as 0
        // and so come before any positive stamp.
        return getTimeValue(this.timeStamp) - getTimeValue(o.timeStamp);
    }

    private int getTimeValue(String timeStamp) {
        // Integer.parseInt throws NumberFormatException for digit strings beyond the int range.
        if (!TextUtils.isEmpty(timeStamp) && TextUtils.isDigitsOnly(timeStamp)) {
            return Integer.parseInt(timeStamp);
        } else {
            return 0;
        }
    }

    /**
     * getPushPrice() returns these marker prices untouched instead of trimming them.
     */
    public boolean isFlagPrice() {
        if (TextUtils.isEmpty(price)) {
            return false;
        }
        // 特殊旗標價格, 非數值
        return price.equals("#1") || price.equals("#9") || price.equals("#5") || price.equals("M") || price.equals("N");
    }

    /**
     * True when bookNo lists at least one contract.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(bookNo);
    }

    @Override
    public ActiveReport clone() {
        // Copies every field. detail gets detail.clone() or, if absent, a new empty Detail, so the
        // setters on the copy never need to create one.
        ActiveReport info = new ActiveReport();

        info.account = account;
        info.idCode = idCode;
        info.bsMode = bsMode;
        info.activeType = activeType;
        info.price = price;
        info.timeStamp = timeStamp;
        info.dealVolume = dealVolume;
        info.orderVolume = orderVolume;
        info.cancelVolume = cancelVolume;
        info.deleteOrderParam = deleteOrderParam;
        info.bookNo = bookNo;
        info.action = action;

        info.cp = cp;
        info.date = date;
        info.orderType = orderType;
        info.serialNo = serialNo;
        info.stPrice = stPrice;
        info.transactionType = transactionType;
        info.volume = volume;

        info.denominator = denominator;
        info.numerator = numerator;
        info.detail = (detail == null) ? (new ActiveMessage.Detail("")) : (detail.clone());

        info.uid = uid;
        info.account = account;
        info.bid = bid;
        info.idx = idx;
        info.integerPrice = integerPrice;
        info.productCode = productCode;
        info.time = time;
        info.obj = obj;
        info.isOverSeasItem = isOverSeasItem;
        return info;
    }

    /**
     * Compares bsMode, price, productCode, idCode and bookNo with equals and stops at the first
     * difference. other and all five of this report's fields must be non-null, while other's
     * fields may be null.
     */
    public boolean isEqual(ActiveReport other) {
        String fields = bsMode;
        if (!fields.equals(other.bsMode))
            return false;
        fields = price;
        if (!fields.equals(other.price))
            return false;
        fields = productCode;
        if (!fields.equals(other.productCode))
            return false;
        fields = idCode;
        if (!fields.equals(other.idCode))
            return false;
        fields = bookNo;
        if (!fields.equals(other.bookNo))
            return false;
        return true;
    }
}
