/*
 * Parses an order-and-deal reply into two views: a per-code summary (order quantity, deal volume,
 * and average price as a whole part plus numerator over denominator) read from the TKEYS/TROWS
 * arrays, and per-order detail rows that the base parser turns into E3085DetailItem objects.
 * buildRowItems fills the summary first, then lets the base class build the detail rows, then
 * turns those rows into ActiveReport objects with setupActiveReport, so the report list reflects
 * only the latest build. The IOrderDealReportData getters look up the summary by code (D5). The
 * update methods change that same summary in place, adding to the volumes and re-splitting a new
 * average price into D35/D37 against the stored D36.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TradeHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class E3085 extends WTmsgParserItem<E3085.E3085DetailItem> implements IOrderDealReportData {

    /**
     * Summary rows, one per usable TROWS entry, looked up by D5 in getE3085Item; the first item
     * with a matching code wins, and the update methods append a new item when none matches.
     */
    public LinkedList<E3085Item> e3085Items;
    /**
     * Detail rows from the base parser; buildRowItems replaces this with the row list before
     * setupActiveReport reads it.
     */
    LinkedList<E3085DetailItem> detailItems;
    /**
     * Stays null until the first setupActiveReport, which then replaces it with a new list on each
     * build.
     */
    private LinkedList<ActiveReport> activeReports;
    /**
     * Taken from the reply's q field (empty when absent) and copied into each report, so it must
     * be set before setupActiveReport runs.
     */
    public String timeStamp;

    public E3085() {
        e3085Items = new LinkedList<>();
        detailItems = new LinkedList<>();
    }

    /**
     * Returns null when bsMode is empty or no reports exist. Otherwise it returns a new list of
     * the reports whose bsMode equals the argument, which may be empty, so callers must check for
     * both null and empty.
     */
    private List<ActiveReport> getActiveReport(String bsMode) {
        if (TextUtils.isEmpty(bsMode))
            return null;

        if (activeReports.isEmpty())
            return null;

        List<ActiveReport> sepActiveReport = new ArrayList<>();
        for (ActiveReport item : activeReports) {
            if (item.bsMode.equals(bsMode)) {
                sepActiveReport.add(item);
            }
        }

        return sepActiveReport;
    }

    /**
     * The fraction numerator/denominator is added only when the denominator is present and not 0
     * or 1 (including forms such as 0.0 or 1.0) and the numerator is present and not zero. An
     * empty whole part counts as 0. Example: ("12", "4", "3") gives 12 + 3/4 = 12.75, while ("12",
     * "1", "3") gives just 12.
     */
    public static String parsePrice(String integer,String denominator,String numerator){
        String result;

        if(TextUtils.isEmpty(integer))
            integer = "0";

        BigDecimal integerPart = new BigDecimal(integer);
        result = TradeHelper.trimTailZero(integerPart.toPlainString());
        boolean isDenominator = !TextUtils.isEmpty(denominator)  && !denominator.matches("^[0]+(\\.[0]+)?$") && !denominator.matches("1(\\.0+)?");
        boolean isNumerator = !TextUtils.isEmpty(numerator) && !numerator.matches("^[0]+(\\.[0]+)?$");

        if(isDenominator && isNumerator){
            BigDecimal denominatorValue = new BigDecimal(denominator);
            BigDecimal numeratorValue = new BigDecimal(numerator);
            // divide is called without rounding, so the quotient must terminate: a pair such as
            // 1/3 makes BigDecimal throw ArithmeticException, and any non-numeric part throws
            // NumberFormatException.
            result = integerPart.add(numeratorValue.divide(denominatorValue)).toPlainString();
            result = TradeHelper.trimTailZero(result);
        }
        return result;
    }

    /**
     * Linear scan for the first summary item whose D5 equals stockCode; returns null when nothing
     * matches.
     */
    private E3085Item getE3085Item(String stockCode) {
        if (e3085Items == null || e3085Items.isEmpty()) {
            return null;
        }
        for (E3085Item item : e3085Items) {
            if (item.D5.equals(stockCode)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds one ActiveReport per detail row, copying S, c, a, h, B and N into productCode, date,
     * cp, stPrice, bsMode and bookNo, then deriving the price fields. Each call discards the
     * previous list.
     */
    private void setupActiveReport() {
        activeReports = new LinkedList<ActiveReport>();

        int dItemsize = detailItems.size();
        for (int i = 0; i < dItemsize; i++) {
            E3085DetailItem item = detailItems.get(i);
            ActiveReport report = new ActiveReport();
            // This is the parse time, not the order time.
            report.time = new SimpleDateFormat("HHmmssSSS").format(new Date());
            report.timeStamp = timeStamp;
            report.productCode = item.S;
            report.date = item.c;
            report.cp = item.a;
            report.stPrice = TradeHelper.trimTailZero(item.h);
            report.bsMode = item.B;
            report.bookNo = item.N;

            // Non-numeric prices are kept as they are
            if(TextUtils.isEmpty(item.P) || item.P.matches("^\\d+(\\.\\d+)?$")){
                // A numeric P such as 12.50 goes through trimTailZero, and an empty P is passed to
                // it as well.
                report.price =  TradeHelper.trimTailZero(item.P);
            } else {
                report.price = item.P;
            }

            // Empty volumes count as 0; any other non-integer text makes parseInt throw
            // NumberFormatException and stops the whole build.
            report.dealVolume = TextUtils.isEmpty(item.V) ? 0 : Integer.parseInt(item.V);
            report.orderVolume = TextUtils.isEmpty(item.p) ? 0 : Integer.parseInt(item.p);
            report.deleteOrderParam = item.t;
            report.denominator = item.k;
            report.numerator = item.l;

            // Starts as P, or "0" when P is empty, so the BigDecimal in the fraction branch always
            // gets some text to parse.
            report.integerPrice = TextUtils.isEmpty(item.P)?"0":item.P;
            // As in parsePrice, an empty, 0 or 1 denominator, or an empty numerator, skips the fraction.
            boolean isDenominator = !TextUtils.isEmpty(item.k) && !item.k.matches("^[0]+(\\.[0]+)?$") && !item.k.matches("1(\\.0+)?") && !TextUtils.isEmpty(item.l);

            // Unlike parsePrice, a zero numerator still takes this branch. Example: P 100, k 4, l
            // 3 gives integerPrice "100" after trimming and price "100.75". Without a fraction,
            // integerPrice just copies the price already derived above.
            if(isDenominator){
                // Built only here, so a flag price (M, #1) without a fraction stays as it is.
                BigDecimal integerPart = new BigDecimal(report.integerPrice);
                report.integerPrice = TradeHelper.trimTailZero(item.P);
                BigDecimal denominatorValue = new BigDecimal(item.k);
                BigDecimal numeratorValue = new BigDecimal(item.l);
                // The price is not trimmed in this branch: P 4.50 with 1/2 gives "5.00", because
                // the BigDecimal sum keeps the scale of 4.50.
                report.price = integerPart.add(numeratorValue.divide(denominatorValue)).toPlainString();
            } else {
                report.integerPrice = report.price;
            }


            // The report holds the row's own DeleteItemInfo list rather than a copy, so a change
            // made through either one shows in both; it is null when the row had no t value.
            report.obj = item.deleteItemInfos;
            // Overseas codes carry the contract month and year; a stock's is its code alone.
            report.idCode = isOverSeasItem() ? TradeHelper.transferOsfCode(report.productCode, report.date) : report.productCode;
            // Sets newOrder unless the freshly made ActiveReport already carries an action.
            if (report.action == null) {
                report.action = ActiveReport.ActionType.newOrder;
            }
            report.isOverSeasItem = isOverSeasItem();
            activeReports.add(report);
        }
    }

    /**
     * Whether the reports are overseas futures; the stock reply (S3085) has the same form.
     */
    protected boolean isOverSeasItem() {
        // setupActiveReport reads this both for idCode, via TradeHelper.transferOsfCode, and for
        // each report's isOverSeasItem flag. A subclass returning false gets the product code
        // alone as idCode.
        return true;
    }

    @Override
    public LinkedList<ActiveReport> getActiveReportList() {
        return activeReports;
    }

    @Override
    public String getAverageDealPrice(String stockCode) {
        // Returns "0" for an unknown code; otherwise it combines D35, D36 and D37 through
        // parsePrice, so D35 12, D36 4, D37 3 gives 12.75.
        E3085Item item = getE3085Item(stockCode);
        if (item == null) {
            return "0";
        }

        return parsePrice(item.D35,item.D36,item.D37);
    }


    @Override
    public int getDealVolume(String stockCode) {
        // Returns 0 when the code is unknown or D28 is empty; any other non-integer text throws
        // NumberFormatException.
        E3085Item item = getE3085Item(stockCode);
        if (item != null) {
            if (!TextUtils.isEmpty(item.D28)) {
                return Integer.parseInt(item.D28);
            }
        }
        return 0;
    }

    @Override
    public int getOrderVolume(String stockCode) {
        // Same rules as getDealVolume, applied to D27.
        E3085Item item = getE3085Item(stockCode);
        if (item == null) {
            return 0;
        }

        if (!TextUtils.isEmpty(item.D27)) {
            return Integer.parseInt(item.D27);
        }

        return 0;
    }

    @Override
    public boolean hasContract(String stockCode) {
        // An empty code only asks whether any summary item exists at all, without looking at the
        // reports.
        if (TextUtils.isEmpty(stockCode)) {
            return !e3085Items.isEmpty();
        }

        if (e3085Items.isEmpty()) {
            return false;
        }

        // For a given code, this is true only when a summary item has that D5 and getActiveReport,
        // called with the same string, returns a non-empty list. Only the first matching item is
        // checked.
        for (E3085Item item : e3085Items) {
            if (item.D5.equals(stockCode)) {
                List<ActiveReport> actives = getActiveReport(stockCode);
                return actives != null && !actives.isEmpty();
            }
        }

        return false;
    }

    @Override
    protected List<E3085DetailItem> createRowItems() {
        // Assigns the base class's rowItems field and returns that LinkedList; the cast in
        // buildRowItems depends on the row list being this LinkedList.
        return rowItems = new LinkedList<E3085DetailItem>();
    }

    @Override
    protected void buildRowItems(Context context, JSONObject root) {
        // Set first because every report made at the end of this method copies it.
        timeStamp = root.optString("q", "");
        JSONArray tKeys = root.optJSONArray("TKEYS");
        JSONArray tRows = root.optJSONArray("TROWS");

        // The summary is read only when both TKEYS and TROWS are present and non-empty; otherwise
        // e3085Items keeps whatever it already held, since it is not cleared here.
        boolean hasTKeys = tKeys != null && tKeys.length() > 0;
        boolean hasTRows = tRows != null && tRows.length() > 0;
        if (hasTKeys && hasTRows) {
            int size = tRows.length();
            for (int i = 0; i < size; i++) {
                JSONArray row = tRows.optJSONArray(i);
                if (row == null || row.length() == 0) {
                    continue;
                }

                E3085Item e3085Item = new E3085Item();
                int tKeyCount = tKeys.length();
                // Keys and row cells pair by position. A row shorter than TKEYS gives empty
                // strings for the missing cells, and keys other than those below are ignored.
                for (int j = 0; j < tKeyCount; j++) {
                    String key = tKeys.optString(j, "");
                    String value = row.optString(j, "");
                    if (value == null)
                        value = "";

                    // Code
                    if (key.equals("D5")) {
                        e3085Item.D5 = StringUtil.trimNullValue(value);
                    }
                    // Order quantity
                    else if (key.equals("D27")) {
                        e3085Item.D27 = StringUtil.trimNullValue(value);
                    }
                    // Deal volume
                    else if (key.equals("D28")) {
                        e3085Item.D28 = StringUtil.trimNullValue(value);
                    }
                    // Average deal price
                    else if (key.equals("D35")) {
                        e3085Item.D35 = StringUtil.trimNullValue(value);
                    }
                    //分母
                    else if (key.equals("D36")) {
                        e3085Item.D36 = StringUtil.trimNullValue(value);
                    }
                    //分子
                    else if (key.equals("D37")) {
                        e3085Item.D37 = StringUtil.trimNullValue(value);
                    }
                }
                // Caches the combined price, e.g. D35 12, D36 4, D37 3 gives 12.75; non-numeric or
                // non-terminating parts make parsePrice throw here.
                e3085Item.averagePrice = parsePrice(e3085Item.D35,e3085Item.D36,e3085Item.D37);

                e3085Items.add(e3085Item);
            }
        }
        // The base class builds the detail rows from root; this must come before the cast and
        // setupActiveReport, both of which read that list.
        super.buildRowItems(context,root);
        detailItems = (LinkedList<E3085DetailItem>) this.getRowItemList();
        setupActiveReport();
    }

    @Override
    protected E3085DetailItem parseRowItem(JSONArray row, List<String> keys) {
        E3085DetailItem item = new E3085DetailItem();

        // Cells pair with keys by position, so keys must be at least as long as the row or
        // keys.get throws. Empty keys or values are skipped, leaving the field's default empty
        // string.
        for (int i = 0; i < row.length(); i++) {
            String tKey = keys.get(i);
            String value = row.optString(i, "");

            if (TextUtils.isEmpty(tKey)
                    || TextUtils.isEmpty(value)) {
                continue;
            }

            if (tKey.equals("S")) {
                item.S = value;
            } else if (tKey.equals("N")) {
                item.N = value;
            } else if (tKey.equals("B")) {
                item.B = value;
            } else if (tKey.equals("V")) {
                item.V = value;
            } else if (tKey.equals("P")) {
                item.P = value;
            } else if (tKey.equals("p")) {
                item.p = value;
            } else if (tKey.equals("c")) {
                item.c = value;
            } else if (tKey.equals("a")) {
                item.a = value;
            } else if (tKey.equals("h")) {
                item.h = value;
            } else if (tKey.equals("t")) {
                item.t = value;

                // t holds comma-separated bookNo_orderVolume_state_networkNumber entries, and each
                // one becomes a DeleteItemInfo in order, so two entries give a two-element list.
                item.deleteItemInfos = new LinkedList<E3085.DeleteItemInfo>();
                String[] params = value.split(",");
                for (String param : params) {
                    DeleteItemInfo info = DeleteItemInfo.createItem(param);
                    item.deleteItemInfos.add(info);
                }

            } else if (tKey.equals("n")) {
                item.n = value;
            } else if (tKey.equals("k")) {
                item.k = value;
            } else if (tKey.equals("l")) {
                item.l = value;
            }
        }

        return item;
    }

    @Override
    public void updateOrderVolume(String stockCode, int orderVolume) {
        // Adds the delta to the current D27 (0 when missing or empty), so a negative orderVolume
        // lowers it: D27 "5" plus 3 stores "8". An unknown code gets a new summary item holding
        // only this volume.
        int oVolume = getOrderVolume(stockCode);
        oVolume += orderVolume;

        E3085Item item = getE3085Item(stockCode);
        if (item == null) {
            item = new E3085Item();
            item.D5 = stockCode;
            e3085Items.add(item);
        }

        item.D27 = String.valueOf(oVolume);

    }

    @Override
    public void updateDealVolume(String stockCode, int dealVolume) {
        // Same pattern as updateOrderVolume, applied to D28.
        int dVolume = getDealVolume(stockCode);
        dVolume += dealVolume;

        E3085Item item = getE3085Item(stockCode);
        if (item == null) {
            item = new E3085Item();
            item.D5 = stockCode;
            e3085Items.add(item);
        }

        item.D28 = String.valueOf(dVolume);

    }

    @Override
    public void updateAverageDealPrice(String stockCode, String averageDealPrice) {
        // An empty code is ignored; otherwise averagePrice stores the given text as is, and
        // updatePrice re-splits it against the item's D36.
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        E3085Item item = getE3085Item(stockCode);
        if (item == null) {
            item = new E3085Item();
            item.D5 = stockCode;
            e3085Items.add(item);
        }

        item.averagePrice = TextUtils.isEmpty(averageDealPrice) ? "" : averageDealPrice;
        updatePrice(item,averageDealPrice);

    }

    /**
     * D37 is cleared first so an old numerator never pairs with the new price. Without a '.' or a
     * D36 other than 0 or 1, D35 holds the whole price.
     */
    private void updatePrice(E3085Item item,String price) {

        item.D35 = price;
        item.D37 = "";
        if (price.contains(".") && !TextUtils.isEmpty(item.D36) && !item.D36.matches("^[0]+(\\.[0]+)?$") && !item.D36.matches("1(\\.0+)?")) {
            if (!TextUtils.isEmpty(item.D36)) {
                // Example with D36 4 and price 12.75: D35 becomes 12, and 0.75 times 4 gives 3.00,
                // which goes through trimTailZero before being stored as D37. parsePrice(12, 4, 3)
                // then gives back 12.75.
                item.D35 = price.substring(0, price.indexOf("."));
                String mulStr = item.D36;
                String floatStr = price.substring(price.indexOf("."));
                floatStr = "0"+floatStr;

                BigDecimal float2 = new BigDecimal(floatStr);
                BigDecimal mul = new BigDecimal(mulStr);
                floatStr = float2.multiply(mul).toPlainString();
                // If trimTailZero throws, the exception is only printed and the untrimmed product
                // is stored.
                try {
                    floatStr = TradeHelper.trimTailZero(floatStr);
                }catch (Exception e){
                    e.printStackTrace();
                }
                item.D37 = floatStr;
            } else {
                Log.e("DratetoApp", "Fraction price " + price + " not get denominator (D36="+item.D36+") value!!");
            }
        }
    }


    /**
     * Per-code summary keyed by D5. Every field starts as an empty string except averagePrice,
     * which is null until buildRowItems or updateAverageDealPrice sets it.
     */
    public static class E3085Item {
        public String D5 = "";
        public String D35 = "";         //Average deal price
        public String D36 = "";         //Denominator
        public String D37 = "";         //Numerator
        public String D27 = "";         //Order quantity
        public String D28 = "";         //Deal volume
        public String averagePrice;
    }

    /**
     * One detail row: every field starts empty, and parseRowItem sets only those whose key and
     * value are both non-empty.
     */
    public static class E3085DetailItem extends RowItem {
        public String S = "";   //商品代碼
        public String c = "";   //到期日
        public String a = "";   //call/put
        public String h = "";   //執行價格
        public String B = "";   //B buy S sell
        public String N = "";
        public String P = "";   //交易平均價格                   小數
        public String V = "";   //成交口數
        public String p = "";   //委託口數
        public String K = "";
        public String k = "";   //分母                           小數
        public String l = "";   //分子                           小數
        public String t = "";   //for delete order (may have more than one data set here)
        public String n = "";
        //t = {bookNo}_{orderVolume}_{state}_{networkNumber},{bookNo}_{orderVolume}_{state}_{networkNumber}

        public LinkedList<DeleteItemInfo> deleteItemInfos;

        /**
         * Rebuilds the comma-separated t form from deleteItemInfos, the reverse of the split in
         * parseRowItem. It returns "" when the list is null or empty, and deleteCharAt drops the
         * trailing comma.
         */
        public String getDeleteOrderString() {
            if (deleteItemInfos == null || deleteItemInfos.isEmpty()) {
                return "";
            }

            StringBuffer buffer = new StringBuffer();
            for (DeleteItemInfo item : deleteItemInfos) {
                buffer.append(item.toString());
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);

            return buffer.toString();
        }
    }

    public static class DeleteItemInfo {
        public String bookNo = "";
        public String orderVolume = "0";
        public String state = "";
        public String networkNumber = "";

        /**
         * Splits on '_' and fills the four fields by position; parts past the fourth are ignored,
         * and missing parts keep their defaults, orderVolume "0" and the rest empty. String.split
         * drops trailing empty parts, so "A_2__" sets only bookNo A and orderVolume 2.
         */
        public static DeleteItemInfo createItem(String param) {
            DeleteItemInfo info = new DeleteItemInfo();
            if (TextUtils.isEmpty(param)) {
                return info;
            }

            String[] params = param.split("_");
            for (int i = 0; i < params.length; i++) {
                String value = params[i];
                if (i == 0) {
                    info.bookNo = value;
                } else if (i == 1) {
                    info.orderVolume = value;
                } else if (i == 2) {
                    info.state = value;
                } else if (i == 3) {
                    info.networkNumber = value;
                }
            }

            return info;
        }

        @Override
        public String toString() {
            // Always writes all four parts, so an entry parsed from "A" prints as "A_0__".
            StringBuffer buffer = new StringBuffer();
            buffer.append(bookNo);
            buffer.append("_");
            buffer.append(orderVolume);
            buffer.append("_");
            buffer.append(state);
            buffer.append("_");
            buffer.append(networkNumber);

            return buffer.toString();
        }
    }

}
