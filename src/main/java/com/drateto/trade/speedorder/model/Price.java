/*
 * Models one price row of a speed-order ladder: its display text, colour and flags relative to a
 * quote snapshot, plus the account's buy and sell orders resting at that price. A row is built
 * with instance(), which sets the colour, derives the flags from an STKItem and then formats the
 * label; update() later refreshes the deal-price and best-five marks as new quotes arrive. Order
 * and deal reports enter through insertOrUpdateContract(), which adds, reduces or removes entries
 * in the bid or ask list through addContract() and removeContract(). After each report,
 * updateBidAndAskCount() recomputes the volatile per-side order and deal totals. An
 * AlterPriceListener is told when a price-change report takes an order away from this row.
 */
package com.drateto.trade.speedorder.model;

import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.utility.DateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Price implements Comparable<Price>{
    /**
     * Bit flags combined into priceFlag by setupLimitPrice(); LIMIT_UP|HI, for example, marks the
     * limit-up price that is also the day's high.
     */
    public static final int NONE = 0;
    public static final int HI = 0x0001 << 0;
    public static final int LOW = 0x0001 << 1;
    public static final int LIMIT_UP = 0x0001 << 2;
    public static final int LIMIT_DOWN = 0x0001 << 3;
    public static final int UNCHANGED = 0x0001 << 4;
    public static final int MARKET_PRICE = 0x0001 << 5;


    /**
     * Tells whether this price is one of the quote's five best bids (BUY) or asks (SELL);
     * getString() gives the lower-case side name, or the empty string for NONE.
     */
    public enum BestFiveType {
        NONE(""), BUY("buy"), SELL("sell");
        private String type;
        
        private BestFiveType(String type) {
            this.type=type;
        }
        
        public String getString() {
            return type;
        }
    }
    
    /**
     * Called from insertOrUpdateContract() when a price-alter push names a price other than this
     * row's; it receives this row, the push report and the entry removeContract() took out, which
     * may be null.
     */
    public interface AlterPriceListener {
        void onPriceChange(Price price, ActiveReport report, ActiveReport cachedContract);
    }
    
    private boolean visible = true;
    public boolean isBestFive;
    public boolean isDealPrice;
    /**
     * Set by setupLimitPrice() or setMarketPrice(); when true, formatDisplay() shows "市價" and
     * getOrderPrice() sends "M" instead of priceValue.
     */
    private boolean isMarketPrice;
    public BestFiveType bestFiveType;
    public String priceValue;
    public String volume;
    public String bestVolume;
    private String unit;
    /**
     * Bitmask of the static flag constants; only setupLimitPrice() changes it apart from the reset
     * to 0 in initialAttribute().
     */
    private int priceFlag;
    
    public String display;
    public int color_2;
    
    public boolean isBaselinePrice;
    public boolean isBound;
    private AlterPriceListener mAlterPriceListener;
    
    /**
     * Per-side totals rebuilt by updateBidAndAskCount() from the contract lists; they are volatile
     * so that readers on other threads see the latest sum.
     */
    public volatile int bidCount;
    public volatile int bidDealCount;
    public volatile int askCount;
    public volatile int askDealCount;
    
    public List<ActiveReport> bidContracts;
    public List<ActiveReport> askContracts;
    /**
     * Private list of reports, searched by getCachedReport() and hasCachedReport() and emptied by
     * clearContract().
     */
    private List<ActiveReport> cacheContracts;
    
    /**
     * Deal volume of orders that have already left the lists after filling; it grows only while
     * speedOrderShowAllDealVolume is on and is added back into the deal totals.
     */
    private int savedBidDealVolume;
    private int savedAskDealVolume;

    /**
     * setupAttribute() must run before formatDisplay(), because setupLimitPrice() is what sets
     * isMarketPrice, and formatDisplay() checks that first to pick the market-price label.
     */
    public static Price instance(String priceValue, STKItem item, boolean isBaselinePrice) {
        Price price = new Price(priceValue, getPriceDefaultColor(priceValue, item.yClose));
        price.setupAttribute(item);
        price.formatDisplay(item.marketType);

        price.isBaselinePrice = isBaselinePrice;
        return price;
    }
    
    /**
     * Flag prices and the market-price value stay white; any other price is parsed and compared
     * with yesterday's close: with yClose "50", "51" gets the up colour, "49" the down colour and
     * "50" the deal-price colour. Float.parseFloat throws NumberFormatException if either numeric
     * string cannot be parsed.
     */
    public static int getPriceDefaultColor(String priceValue, String yClose) {
        int color = R.color.white;
        if (!isFlagPrice(priceValue) && !priceValue.equals(MarketType.MarketPrice)) {
            float price = Float.parseFloat(priceValue);
            float yc = Float.parseFloat(yClose);
            color = R.color.speedorder_deal_price_color;
            if(price > yc) {
                color = R.color.speedorder_upprice_color;
            }else if(price < yc) {
                color = R.color.speedorder_downprice_color;
            }
            
            
        }
        
        return color;
    }
    
    /**
     * Lists are created before initialAttribute(), and formatDisplay(null) gives an unformatted
     * label until instance() reformats it with the market type.
     */
    public Price(String priceValue, int color) {
        this.priceValue = priceValue;
        this.color_2 = color;
        bidCount = 0;
        bidDealCount = 0;
        askCount = 0;
        askDealCount = 0;

        // Both side lists are wrapped as synchronized lists; iteration over them in this class is
        // not wrapped in a list lock, except inside addContract().
        bidContracts = Collections.synchronizedList(new ArrayList<ActiveReport>());
        askContracts = Collections.synchronizedList(new ArrayList<ActiveReport>());
        
        cacheContracts = new ArrayList<ActiveReport>();
        
        initialAttribute();

        formatDisplay(null);
        savedBidDealVolume = 0;
        savedAskDealVolume = 0;

    }
    
    /**
     * Resets the quote-derived state only; the contract lists, counts, isMarketPrice and
     * priceFlag-independent fields such as unit are left as they were.
     */
    public void initialAttribute() {
        volume = "";
        isBestFive = false;
        isDealPrice = false;
        bestFiveType = BestFiveType.NONE;
        bestVolume = "";
        priceFlag = 0;
        isBaselinePrice = false;
        isBound = false;
    }
    
    /**
     * 系統報價旗標文字和一般報價類型文字不同，需要轉成一般格式
     * @param priceFlag
     */
    private String getFlagDisplay(String priceFlag) {
        // An empty flag gives "N/A"; a non-empty value that is not one of the listed codes is
        // returned unchanged.
        String display = "N/A";
        if (!TextUtils.isEmpty(priceFlag)) {
            display = priceFlag;
            if (priceFlag.equals("#1")) {
                display = "跌停價";
            } else if (priceFlag.equals("#9")) {
                display = "漲停價";
            } else if (priceFlag.equals("#5")) {
                display = "平盤價";
            } else if (priceFlag.equals("N")) {
                display = "範圍市價";
            } else if (priceFlag.equals("M")) {
                display = "市價";
            }
        }
        
        return display;
    }
    
    /**
     * Label is chosen in this order: market price, then flag text, then the raw value when no
     * market type is known, else FinanceFormat's formatting for that market type.
     */
    public void formatDisplay(String marketType) {
        if (isMarketPrice) {
            display ="市價";
        } else if(TextUtils.isEmpty(marketType)) {
            //如果商品類別不存在，就以一般格式顯示
            if(isFlagPrice(priceValue)) {
                display = getFlagDisplay(priceValue);
            } else {
                display = priceValue;
            }
        } else {
            if (isFlagPrice(priceValue)) {
                display = getFlagDisplay(priceValue);
            } else {
                display = FinanceFormat.formatPrice(marketType, priceValue);
            }
        }
    }
    
    /**
     * Order matters only for the market-price case, since setupLimitPrice() may set isMarketPrice;
     * unit is copied last from the quote.
     */
    public void setupAttribute(STKItem item) {
        checkDealPrice(item);
        setupLimitPrice(item);
        checkBestFive(item);
        unit = item.unit;
    }
    
    /**
     * A null quote clears the deal and best-five marks through initialAttribute(); limit flags are
     * not recomputed here, only by setupAttribute().
     */
    public void update(STKItem item) {
        if (item == null) {
            initialAttribute();
        } else {
            checkDealPrice(item);
            checkBestFive(item);
        }
    }
    
    /**
     * Equal to yesterday's close returns early with only UNCHANGED, so that price never also gets
     * HI, LOW or limit flags. Otherwise HI or LOW and at most one of LIMIT_UP, LIMIT_DOWN or
     * MARKET_PRICE are added; for example, a price equal to both hi and upPrice ends as
     * HI|LIMIT_UP with isBound true.
     */
    public void setupLimitPrice(STKItem item) {
        priceFlag = NONE;
        if (priceValue.equals(item.yClose)) {
            priceFlag |= UNCHANGED;
            return;
        }
        if (priceValue.equals(item.hi)) {
            priceFlag |= HI;
        } else if (priceValue.equals(item.low)) {
            priceFlag |= LOW;
        }

        if (priceValue.equals(item.upPrice)) {
            priceFlag |= LIMIT_UP;
            isBound = true;
        } else if (priceValue.equals(item.downPrice)) {
            priceFlag |= LIMIT_DOWN;
            isBound = true;
        } else if (priceValue.equals(MarketType.MarketPrice)) {
            priceFlag |= MARKET_PRICE;
            isMarketPrice = true;
        }
    }
    
    /**
     * Marks the row holding the last deal price and shows the quote's startDay field as its
     * volume; any other row gets an empty volume.
     */
    public void checkDealPrice(STKItem item) {
        if (item.deal.equals(priceValue)) {
            isDealPrice = true;
            volume = item.startDay;
        } else {
            isDealPrice = false;
            volume = "";
        }
    }
    
    /**
     * Compares numerically, so "10.50" and "10.5" match; an empty argument gives false, and a
     * non-numeric priceValue such as a flag throws NumberFormatException.
     */
    public boolean areEquals(String price) {
        if(TextUtils.isEmpty(price)) return false;
        
        float p1 = Float.parseFloat(priceValue);
        float p2 = Float.parseFloat(price);
        return p1 == p2;
    }
    
    /**
     * Buys are searched before sells, and sells only when no buy matched, so a price in both lists
     * is marked BUY.
     */
    public void checkBestFive(STKItem item) {
        clearBestFiveStatus();
        
        String[] buys = item.buyPrice5;
        String[] sells = item.sellPrice5;
        
        if (buys != null && buys.length > 0) {
            // 只計算有效報價的位置作為量的索引
            int index = 0;
            // Empty and all-zero entries ("0", "000", "0.00") are skipped without advancing index,
            // so volumes are matched by position among valid prices: buys ["10.5","0","10.4"] give
            // 10.4 the volume buyVolume5[1].
            for (String buy : buys) {
                if (!TextUtils.isEmpty(buy) && !(buy.matches("^[0]+(\\.[0]+)?$"))) {
                    if (areEquals(buy)) {
                        bestFiveType = BestFiveType.BUY;
                        bestVolume = item.buyVolume5[index];
                        break;
                    }
                    index++;
                }
            }
        }
        if (bestFiveType == BestFiveType.NONE && sells != null && sells.length > 0) {
            int index = 0;
            for (String sell : sells) {
                if (!TextUtils.isEmpty(sell) && !(sell.matches("^[0]+(\\.[0]+)?$"))) {
                    if (areEquals(sell)) {
                        bestFiveType = BestFiveType.SELL;
                        bestVolume = item.sellVolume5[index];
                        break;
                    }
                    index++;
                }
            }
        }
        
        // Derived from bestFiveType so the two fields cannot disagree after a check.
        isBestFive = bestFiveType != BestFiveType.NONE;
    }
    
    public void clearBestFiveStatus() {
        bestFiveType = BestFiveType.NONE;
        isBestFive = false;
        bestVolume = "";
    }
    
    /**
     * Drops every order/deal report held at this price, with their counts and saved deal
     * volumes (the account's order list is being reloaded).
     */
    public void clearContract() {
        // Counts and saved deal volumes are zeroed together with the lists, so later totals start
        // from nothing.
        bidContracts.clear();
        askContracts.clear();
        cacheContracts.clear();
        bidCount = 0;
        bidDealCount = 0;
        askCount = 0;
        askDealCount = 0;
        savedBidDealVolume = 0;
        savedAskDealVolume = 0;
    }

    /**
     * Ignores a report already held on its side as decided by isContractExist(); the list lock
     * guards the add against concurrent changes.
     */
    public void addContract(ActiveReport contract) {
        if(isContractExist(contract))
            return;
        
        List<ActiveReport> list = getContractList(contract.bsMode);
        
        synchronized (list) {
            list.add(contract);
            if(!list.contains(contract)) {
                list.add(contract);
            }
        }
    }
    
    /**
     * "B" selects the bid list, "S" the ask list, and any other value gives null, which callers
     * that iterate the result do not check.
     */
    public List<ActiveReport> getContractList(String bsType){
        
        return bsType.equals("B") ? bidContracts: 
                    (bsType.equals("S") ? askContracts : null);
    }
    
    /**
     * Looks up the held entry by bookNo and applies the report under the entry's lock. A deal on
     * the same bookNo either removes a fully filled entry or reduces a partly filled one:
     * orderVolume 5 with a deal of 2 leaves 3, and the 2 goes to the entry's dealVolume or, with
     * speedOrderShowAllDealVolume, to the side's saved deal volume. A report for one of several
     * merged bookNos strips that bookNo and its delete parameter from the entry first. Returns the
     * affected entry, or null when none matches.
     */
    public synchronized ActiveReport removeContract(ActiveReport report) {
        // Side is picked with "B" versus everything else, unlike getContractList(), which returns
        // null for unknown sides.
        List<ActiveReport> list = report.bsMode.equals("B") ? bidContracts : askContracts;
        ActiveReport contract = searchContract(report);
        Logger.debug("{Price.removeContract() } removed contract == " + contract);
        if(contract != null) {
            synchronized (contract) {
                // bookNo of a held entry may be a comma-joined list, so an exact match means the
                // report covers the whole entry.
                boolean isSameContract = report.bookNo.equals(contract.bookNo);
                if(report.isDeal()) {
                    /**
                     * 成交量等於委託量時整筆移除，否則扣除委託量並累加成交量
                     * */
                    if(isSameContract) {
                        // Equal deal and order volume means the order is fully filled, so the
                        // entry leaves the list; its volume survives only in the saved totals when
                        // that setting is on.
                        if(report.dealVolume == contract.orderVolume){
                            Logger.debug("【全部成交】contract.orderVolume=" + contract.orderVolume + "; report.dealVolume=" + report.dealVolume);
                            list.remove(contract);
                            if (Properties.getInstance().speedOrderShowAllDealVolume) {
                                if (contract.bsMode.equals("B")) {
                                    savedBidDealVolume += report.dealVolume;
                                } else {
                                    savedAskDealVolume += report.dealVolume;
                                }
                            }
                        } else {
                            Logger.debug("【部分成交】contract=" + contract);
                            Logger.debug("【部分成交】report=" + report);
                            int dealVolume = report.dealVolume;
                            contract.setOrderVolume(contract.orderVolume - dealVolume);
                            if (Properties.getInstance().speedOrderShowAllDealVolume) {
                                if (contract.bsMode.equals("B")) {
                                    savedBidDealVolume += report.dealVolume;
                                } else {
                                    savedAskDealVolume += report.dealVolume;
                                }
                            } else {
                                contract.setDealVolume(contract.dealVolume + dealVolume);
                            }
                            Logger.debug("【部分成交】result = " + contract.orderVolume + "(" + contract.dealVolume + ")");
                        }
                    } else {
                        Logger.debug("【特定委託單成交】bookNo=" + report.bookNo + "; deleteOrderParams=" + report.deleteOrderParam);
                        // Drops the filled bookNo and its delete parameter from the merged entry
                        // before reducing its remaining order volume.
                        contract.deleteContract(report.bookNo, report.deleteOrderParam);
                        contract.setOrderVolume(contract.orderVolume - report.dealVolume);
                        if (Properties.getInstance().speedOrderShowAllDealVolume) {
                            if (contract.bsMode.equals("B")) {
                                savedBidDealVolume += report.dealVolume;
                            } else {
                                savedAskDealVolume += report.dealVolume;
                            }
                        } else if (TextUtils.isEmpty(contract.bookNo)) {
                            contract.setDealVolume(0);
                        } else {
                            contract.setDealVolume(contract.dealVolume + report.dealVolume);
                        }
                    }
                } else if (report.isCancel() || report.isAlterPrice()) {
                    Logger.debug("【刪單|改價】contract.orderVolume=" + contract.orderVolume + "; report.dealVolume=" + report.cancelVolume);
                    if (isSameContract) {
                        Logger.debug("【刪除所有契約】");
                        list.remove(contract);
                    } else {
                        Logger.debug("【刪除部分契約】");
                        contract.deleteContract(report.bookNo, report.deleteOrderParam);
                        if (report.isCancel()) {
                            contract.setOrderVolume(contract.orderVolume - report.cancelVolume);
                        } else {
                            contract.setOrderVolume(contract.orderVolume - report.orderVolume);
                        }
                    }
                }
                return contract;
            }
        }
        
        return null;
    }
    
    /**
     * Substring match on bookNo, so a report's single bookNo finds the entry whose comma-joined
     * bookNo contains it; the first such entry on the report's side wins.
     */
    public ActiveReport searchContract(ActiveReport contract) {
        List<ActiveReport> list = getContractList(contract.bsMode);
        for(ActiveReport con : list) {
            if(con.bookNo.contains(contract.bookNo))
                return con;
        } 
        return null;
    }
    
    /**
     * Counts comma-separated items in getDeleteParams(), so a side with params "p1,p2" and "p3"
     * gives 3; an empty string gives 0.
     */
    public int getDeleteContractCounts(String bookType) {
        int count = 0;
        String deleteParams = getDeleteParams(bookType);
        if (!TextUtils.isEmpty(deleteParams)) {
            String[] deleteParamsArray = deleteParams.split(",");
            count = deleteParamsArray.length;
        }
        
        return count;
    }
    
    /**
     * Joins every non-empty deleteOrderParam on the side with commas and drops the trailing comma;
     * entries may themselves hold comma lists.
     */
    public String getDeleteParams(String bookType) {
        StringBuffer sb = new StringBuffer();
        List<ActiveReport> contracts = getContractList(bookType);
        for(ActiveReport contract : contracts) {
            if(TextUtils.isEmpty(contract.deleteOrderParam))
                continue;
            
            sb.append(contract.deleteOrderParam);
            sb.append(",");
        }
        
        if(sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        
        return sb.toString();
    }
    
    /**
     * bookNo and deleteOrderParam of an entry are parallel comma lists, so a bookNo is mapped to
     * the parameter at the same position: with "A1,A2" and "p1,p2", asking for "A2" returns "p2".
     * An exact whole-field match returns the whole parameter, and no match returns the empty
     * string.
     */
    public String getDeleteParams(String bookType, String bookNo) {
        String deleteParams = "";
        List<ActiveReport> orderList = getContractList(bookType);
        if (orderList != null && !orderList.isEmpty()) {
            int size = orderList.size();
            for (int i = 0; i < size; i++) {
                ActiveReport report = orderList.get(i);
                if (report.bookNo.contains(bookNo)) {
                    if (report.bookNo.equals(bookNo)) {
                        return report.deleteOrderParam;
                    } else {
                        String[] bookNos = report.bookNo.split(",");
                        String[] newRan = report.deleteOrderParam.split(",");
                        for (int j = 0; j < bookNos.length && j < newRan.length; j++) {
                            if (bookNos[j].equals(bookNo)) {
                                return newRan[j];
                            }
                        }
                    }
                }
            }
        }
        return deleteParams;
    }
    
    public String getDeletableBidContracts() {
        return getContractBookNo("B");
    }
    
    public String getDeletableAskContracts() {
        return getContractBookNo("S");
    }
    
    /**
     * Joins each non-empty bookNo on the side with commas, without the trailing one.
     */
    public String getContractBookNo(String bookType) {
        List<ActiveReport> contracts = getContractList(bookType);
        StringBuffer sb = new StringBuffer();
        
        for(ActiveReport contract : contracts) {
            if(TextUtils.isEmpty(contract.bookNo))
                continue;
            
            sb.append(contract.bookNo);
            sb.append(",");
        }
        if(sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        
        return sb.toString();
    }
    
    /**
     * True as soon as one entry on the side has a non-empty bookNo; entries without one are
     * ignored.
     */
    public boolean hasContract(String bookType) {
        boolean r = false;
        List<ActiveReport> list = getContractList(bookType);
        for(ActiveReport contract : list) {
            if(!TextUtils.isEmpty(contract.bookNo)) {
                r = true;
                break;
            }
        }
        
        return r;
    }
    
    public int getBidVol() {
        int bidVol = 0;
        for (ActiveReport report : bidContracts) {
           bidVol += report.orderVolume;
        }
        
        return bidVol;
    }
    
    public int getAskVol() {
        int askVol = 0;
        for (ActiveReport report : askContracts) {
            askVol += report.orderVolume;
        }
        
        return askVol;
    }
    
    /**
     * The saved volume of fully filled orders is added only when speedOrderShowAllDealVolume is
     * on, matching how removeContract() stores it.
     */
    public int getBidDealVol() {
        int bidDealVol = 0;
        for (ActiveReport report : bidContracts) {
            bidDealVol += report.dealVolume;
        }

        if(Properties.getInstance().speedOrderShowAllDealVolume) return bidDealVol + savedBidDealVolume;
        else return bidDealVol;
    }
    
    public int getAskDealVol() {
        int askDealVol = 0;
        for (ActiveReport report : askContracts) {
            askDealVol += report.dealVolume;
        }

        if(Properties.getInstance().speedOrderShowAllDealVolume) return askDealVol + savedAskDealVolume;
        else return askDealVol;
    }
    
    /**
     * Needs both an isEqual match and that entry reporting hasContract for the report's bookNo; an
     * empty side returns false at once.
     */
    public boolean isContractExist(ActiveReport report) {
        List<ActiveReport> list = report.bsMode.equals("B") ? bidContracts : askContracts;
        if(list == null || list.isEmpty()) return false;
        
        ActiveReport contract = null;
        for (int i = 0, size = list.size(); i < size; i++) {
            contract = list.get(i);
            if (contract.isEqual(report)) {
                if(contract.hasContract(report.bookNo))
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Removes and returns the first cached report isEqual to the argument, or null when none
     * matches.
     */
    private ActiveReport getCachedReport(ActiveReport report) {
        int found = -1;
        for(int i = 0, size = cacheContracts.size(); i < size; i++) {
            if(cacheContracts.get(i).isEqual(report)) {
                found = i;
                break;
            }
        }
        
        if(found > -1)
            return cacheContracts.remove(found);
        
        return null;
    }
    
    private boolean hasCachedReport(ActiveReport report) {
        if(cacheContracts.isEmpty())
            return false;
        
        for(ActiveReport cached : cacheContracts) {
            if(cached.isEqual(report))
                return true;
        }
        
        return false;
    }

    /**
     * 推播資訊比較
     * @param origin 活性檔內的原始資料
     * @param push 剛進來的資料
     */
    private boolean checkPushReport(ActiveReport origin, ActiveReport push) {
        // Passes when either timestamp is empty or when DateUtility.compareDate(origin, push)
        // returns zero or less; otherwise the push is rejected.
        boolean checked = false;
        Logger.debug("checkPushReport (activeReport) == " + origin);
        Logger.debug("checkPushReport (push) == " + push);

        // 若有一個時間為空值 就直接通過
        if ((TextUtils.isEmpty(origin.timeStamp) || TextUtils.isEmpty(push.timeStamp))) {
            checked = true;
        } else {
            int timeGap = DateUtility.compareDate(origin.timeStamp, push.timeStamp);
            if (timeGap <= 0) {
                checked = true;
            }
        }

        return checked;
    }
    
    /**
     * Locks this row and then the ActiveReport class, so all rows apply reports one at a time;
     * unavailable or null reports are ignored. Push reports are checked against the held entry's
     * timestamp and then handled by action; non-push reports are appended to their side without
     * checks. The side's totals are recomputed at the end unless the method returned early.
     */
    public synchronized void insertOrUpdateContract(ActiveReport report) {
        if(report == null || !report.isAvailable())
            return; 
        
        synchronized (ActiveReport.class) {
            if (report.isActivePush()) {
                ActiveReport origin = searchContract(report);
                // 檢查活性檔內原始資料與推播資料，進行時間比較
                if (origin != null && checkPushReport(origin, report) == false) {
                    Logger.debug("{Timestamp failed skip current push report !!!!!!!!}");
                    return;
                }

                if (report.isDeal()) {
                    /**
                     * 發生推播先成交後委託狀況，先不管直接跳過
                     */
                    if(origin != null)
                        removeContract(report);
                    else {
                        Logger.debug("[先成交後委託，跳過不處理] == " + report);
                        return;
                    }
                } else if (report.action == ActiveReport.ActionType.newOrder) {
                    Logger.debug("【新單】orderVolume=" + report.orderVolume);
                    // A clone is stored so later edits to the held entry, such as volume
                    // reductions, do not change the incoming report object.
                    addContract(report.clone());
                } else if (report.action == ActiveReport.ActionType.Delete) {
                    removeContract(report);
                } else if(report.action == ActiveReport.ActionType.AlterVolume){
                    // Volume alteration is applied directly to the held entry and only when one is
                    // found.
                    if (origin != null)
                        origin.setOrderVolume(origin.orderVolume - report.detail.getCancelVolume());

                }else if (report.action == ActiveReport.ActionType.AlterPrice) {
                    // BigDecimal compares by value, so "10.50" and "10.5" count as the same price
                    // and the alter is skipped.
                    if(new BigDecimal(report.price).compareTo(new BigDecimal(this.priceValue)) != 0){
                        ActiveReport cachedContract = removeContract(report);
                        
                        if(mAlterPriceListener != null)
                            mAlterPriceListener.onPriceChange(this, report, cachedContract);
                    }else{
                        Logger.debug(">>>>>> Current push price is equals to original price, skip changed! <<<<<<<");
                    }
                }
            } else {
                getContractList(report.bsMode).add(report);
            }
            
            updateBidAndAskCount(report.bsMode);
        }
    }
    
    /**
     * Zeroes and rebuilds the totals of the given side only, then adds that side's saved deal
     * volume; with orders of 3(1) and 2(0) plus 4 saved, the bid totals become 5 and 5. A side
     * other than "B" is summed into the ask totals, but only exact "B" or "S" get the saved volume
     * added.
     */
    public void updateBidAndAskCount(String bsMode) {
        Logger.debug("{Price.updateBidAndAskCount("+ bsMode +")}");
        Logger.debug("{=====> Before{(" + bidCount + "," + bidDealCount + ")|(" + askCount + "," + askDealCount + ")}}");
        ACCInfo.getInstance().getTPProdID();
        clearValue(bsMode);
        
        List<ActiveReport> contracts = getContractList(bsMode);
        if(!contracts.isEmpty()) {
            for(ActiveReport contract : contracts) {
                if(bsMode.equalsIgnoreCase("B")) {
                    bidCount = bidCount + contract.orderVolume;
                    bidDealCount = bidDealCount + contract.dealVolume;
                }
                else {
                    askCount = askCount + contract.orderVolume;
                    askDealCount = askDealCount + contract.dealVolume;
                }
            }
        }
        if(bsMode.equals("B"))
            bidDealCount = bidDealCount + savedBidDealVolume;
        else if(bsMode.equals("S"))
            askDealCount = askDealCount + savedAskDealVolume;
        Logger.debug("{=====> After{(" + bidCount + "," + bidDealCount + ")|(" + askCount + "," + askDealCount + ")}}");
    }
    
    private void clearValue(String bsMode) {
        if(bsMode.equals("S")) {
            askCount = 0;
            askDealCount = 0;
        } else if(bsMode.equals("B")) {
            bidCount = 0;
            bidDealCount = 0;
        }
    }
    
    /**
     * Recomputes both order totals from the lists but leaves the deal totals as they were.
     */
    private void updateOrderVolume() {
        bidCount = 0;
        for(ActiveReport order : bidContracts){
            bidCount = bidCount + order.orderVolume;
        }
        
        askCount = 0;
        for(ActiveReport order : askContracts){
            askCount = askCount + order.orderVolume;
        }
    }

    /**
     * Adds to one side's order total: "B" goes to bids, any other value to asks.
     */
    private void updateDelegateVolume(String orderType, int volume) {
        if(orderType.equals("B"))
            bidCount = bidCount + volume;
        else
            askCount = askCount + volume;
        
        Logger.debug("{updateDelegateVolume} " + orderType + "," + bidCount + "," + askCount);
    }
    
    /**
     * Same side rule as updateDelegateVolume() but for the deal totals.
     */
    private void updateDealVolume(String orderType, int singleCount) {
        if(orderType.equals("B"))
            bidDealCount = bidDealCount + singleCount;
        else
            askDealCount = askDealCount + singleCount;
        
        Logger.debug("{updateDealVolume} " + orderType + "," + bidDealCount + "," + askDealCount);
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * 是否為系統報價旗標（跌停、漲停、平盤、範圍市價、市價）
     * @param priceFlag
     */
    public static boolean isFlagPrice(String priceFlag) {
        // Only these five exact codes count; numeric prices and MarketType.MarketPrice return
        // false.
        if(TextUtils.isEmpty(priceFlag))
            return false;
        
        return priceFlag.equals("#1") || priceFlag.equals("#9")
                || priceFlag.equals("#5") || priceFlag.equals("N") || priceFlag.equals("M");
    }
    
    public static boolean isMarketPrice(String priceFlag) {
        if(TextUtils.isEmpty(priceFlag))
            return false;
        
        // Unlike isFlagPrice(String), this also accepts MarketType.MarketPrice but not the "#"
        // limit codes.
        return priceFlag.equals("N") || priceFlag.equals("M") || priceFlag.equals(MarketType.MarketPrice);
    }

    private boolean isStock(String marketType) {
        return marketType.equals("01") || marketType.equals("02") || marketType.equals("06");
    }
    
    /**
     * A row flagged as market price counts as a flag price even when priceValue is numeric.
     */
    public boolean isFlagPrice() {
        if(isMarketPrice)
            return true;
        
        return isFlagPrice(priceValue);
    }
    
    /**
     * Same wording as getFlagDisplay(), but an empty value gives the empty string instead of
     * "N/A".
     */
    public String getPriceValueName() {
        if(TextUtils.isEmpty(priceValue)) {
            return "";
        }
        if (priceValue.equals("M")) {
            return "市價";
        } else if (priceValue.equals("N")) {
            return "範圍市價";
        } else if (priceValue.equals("#1")) {
            return "跌停價";
        } else if (priceValue.equals("#9")) {
            return "漲停價";
        } else if (priceValue.equals("#5")) {
            return "平盤價";
        } else {
            return priceValue;
        }
    }
    
    public String getOrderPrice() {
        return isMarketPrice ? "M" : priceValue;
    }
    
    /**
     * real price
     * @param item
     * @param flag #1、#9、#5
     */
    public static String getRealFlagPrice(STKItem item, String flag) {
        // Turns a limit or unchanged flag into the actual price from the quote, so "#9" with
        // upPrice "55" gives "55"; a null quote, an empty quote field or any other flag returns
        // the flag unchanged.
        if(item == null) return flag;

        String showPrice = flag;

        if (flag.equals("#1")) {
            if (!TextUtils.isEmpty(item.downPrice))
                showPrice = item.downPrice; // 選擇跌停價，委託價格用跌停價
        } else if (flag.equals("#9")) {
            if (!TextUtils.isEmpty(item.upPrice))
                showPrice = item.upPrice; // 選擇漲停價，委託價格用漲停價
        } else if (flag.equals("#5")) {
            if (!TextUtils.isEmpty(item.yClose))
                showPrice = item.yClose;// 選擇平盤價，委託價格用平盤價
        }

        return showPrice;
    }
    
    /**
     * Sums orderVolume over the side's entries, skipping values of zero or less; a bookType other
     * than "B" or "S" leaves the list null.
     */
    public int getCancelableAmount(String bookType) {
        List<ActiveReport> contracts = null;
        if(bookType.equals("B"))
            contracts = bidContracts;
        else if(bookType.equals("S"))
            contracts = askContracts;
        
        int cancelableAmount = 0;
        for(int i = 0, size = contracts.size(); i < size; i++) {
            int volume = getCancelableVolume(contracts.get(i));
            if(volume > 0)
                cancelableAmount += volume;
        }
        
        return cancelableAmount;
    }
 
    /**
     * 回傳原始委託張數
     *
     * @param contract
     */
    private int getCancelableVolume(ActiveReport contract) {
        return contract.orderVolume;
    }

    /**
     * Orders rows by numeric price; both values must parse as floats, so flag rows cannot be
     * compared.
     */
    @Override
    public int compareTo(Price another) {
        int flag = 0;
        float p1 = Float.parseFloat(priceValue);
        float p2 = Float.parseFloat(another.priceValue);
        
        if(p1 < p2) flag = -1;
        else if(p1 > p2) flag = 1;
        
        return flag;
    }

    public AlterPriceListener getAlterPriceListener() {
        return mAlterPriceListener;
    }

    public void setAlterPriceListener(AlterPriceListener mAlterPriceListener) {
        this.mAlterPriceListener = mAlterPriceListener;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("price=").append(priceValue).append(";")
          .append("volume=").append(volume).append(";")
          .append("priceFlag=").append(priceFlag).append(";")
          .append("isDeal=").append(isDealPrice).append(";")
          .append("isBestFive=").append(isBestFive).append(";")
          .append("isBound=").append(isBound).append(";")
          .append("bestFiveType=").append(bestFiveType).append(";")
          .append("bidCount=").append(bidCount).append("(").append(bidDealCount).append(");")
          .append("askCount=").append(askCount).append("(").append(askDealCount).append(");");
        
        return sb.toString();
    }

    public boolean isLimitUp() {
        return (priceFlag & LIMIT_UP) > 0;
    }
    
    public boolean isHiPrice() {
        return (priceFlag & HI) > 0;
    }
    
    public boolean isLowPrice() {
        return (priceFlag & LOW) > 0;
    }
    
    public boolean isLimitDown() {
        return (priceFlag & LIMIT_DOWN) > 0;
    }

    public boolean isMarketPrice() {
        return isMarketPrice;
    }

    /**
     * Switching to market price also forces the white colour; switching back leaves the colour
     * unchanged.
     */
    public void setMarketPrice(boolean isMarketPrice) {
        this.isMarketPrice = isMarketPrice;
        if (isMarketPrice) {
            this.color_2 = R.color.white;
        }
    }

    /**
     * Removes one bookNo and one delete parameter from the first entry on the side whose bookNo
     * contains the given one: "A1,A2" with "p1,p2", removing "A2" and "p2", leaves "A1" and "p1".
     * The entry is dropped when no bookNo remains, and the order totals of both sides are
     * recomputed.
     */
    public void removeBookNoAndDeleteOrderParam(String bsMode, String bookNo, String orderParam) {
        boolean match = false;

        List<ActiveReport> orderList = getContractList(bsMode);
        if (orderList != null && !orderList.isEmpty()) {
            int size = orderList.size();
            for (int i = 0; i < size; i++) {
                ActiveReport report = orderList.get(i);
                StringBuffer sb = new StringBuffer();
                StringBuffer newDeleteOrderParam = new StringBuffer();
                if (report.bookNo.contains(bookNo)) {
                    String[] bookNumArr = report.bookNo.split(",");
                    // Values are removed from each list by equality, not by position, so
                    // orderParam must match the stored parameter text exactly.
                    String[] deleteParamArr = report.deleteOrderParam.split(",");
                    for (int j = 0; j < bookNumArr.length; j++) {
                        if (!bookNo.equals(bookNumArr[j])) {
                            sb.append(bookNumArr[j]).append(",");
                        }
                    }
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    report.bookNo = sb.toString();

                    for (int j = 0; j < deleteParamArr.length; j++) {
                        if (!orderParam.equals(deleteParamArr[j])) {
                            newDeleteOrderParam.append(deleteParamArr[j]).append(",");
                        }
                    }
                    if (newDeleteOrderParam.length() > 0
                            && newDeleteOrderParam.charAt(newDeleteOrderParam.length() - 1) == ',') {
                        newDeleteOrderParam.deleteCharAt(newDeleteOrderParam.length() - 1);
                    }
                    report.deleteOrderParam = newDeleteOrderParam.toString();
                    match = true;
                }
                if (match) {
                    if (TextUtils.isEmpty(report.bookNo)) {
                        orderList.remove(report);
                    }
                    updateOrderVolume();
                    break;
                }
            }
        }
    }
}
