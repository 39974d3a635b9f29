/*
 * Turns a quote item (STKItem) into an order request and opens the matching order screen. order()
 * first calls isSupportOrder, which needs the global trade flag, open trading, and a
 * checkOrderType result below OrderType_E_Base. checkOrderType classifies the item by market type,
 * account counts from UserGroup, and the configured trade list. On success, order() picks the
 * buy/sell side and volume, optionally from an OrderBoxV2 setup, and fills a positional String
 * array with one of the get*OrderStr builders. It puts that array and the item in a Bundle under a
 * per-market key, and execOrder dispatches the Bundle as a function event. Most decisions read
 * global state from the TPParameters, ACCInfo, UserGroup, Properties and CommonInfo singletons and
 * static flags.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drateto.securities.model.MyForwardOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.EO_Setup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Keeps the Context given at construction. The click listeners, goStockDetail and getClassicFODATA
 * cast it to Activity to reach the TPLibAdapter instance, so it must be an Activity for those
 * calls.
 */
public class ExecOrderHelper
{
    public static final int NotTradedClickItemNameDefault = 0;
    public static final int NotTradedClickItemNameStockDetail = 1;

    Context context;

    /**
     * Successful classifications returned by checkOrderType. Every one is below OrderType_E_Base,
     * which isSupportOrder relies on when it compares with "<".
     */
    public static final int OrderType_Stock = 1;
    public static final int OrderType_Future = 2;
    public static final int OrderType_Option = 3;
    public static final int OrderType_EO = 5;
    public static final int OrderType_GO = 4;
    public static final int OrderType_FO_Stop = 6;
    /**
     * Error codes are offsets from 1000, so any result at or above OrderType_E_Base means the item
     * cannot be ordered. getOrderErrMsg maps each error to a message key; for example,
     * OrderType_E_FOItem is 1005.
     */
    public static final int OrderType_E_Base = 1000;

    public static final int OrderType_E_Unknown = OrderType_E_Base + 1;

    public static final int OrderType_E_NoStkAccount = OrderType_E_Base + 2;
    public static final int OrderType_E_StockItem = OrderType_E_Base + 3;

    public static final int OrderType_E_NoFOAccount = OrderType_E_Base + 4;
    public static final int OrderType_E_FOItem = OrderType_E_Base + 5;

    public static final int OrderType_E_NoGOAccount = OrderType_E_Base + 6;
    public static final int OrderType_E_GOItem = OrderType_E_Base + 7;

    public static final int OrderType_E_NoEOAccount = OrderType_E_Base + 8;
    public static final int OrderType_E_EOItem = OrderType_E_Base + 9;

    /**
     * Slot indexes in the stock order array built by getSTKOrderStr. Slot 1 has no named constant
     * and holds the strategy, and SO_MAXSTR (6) is the array length.
     */
    public static final int SO_IDCODE = 0;
    public static final int SO_UNIT = 2;
    public static final int SO_PRODUCT_TYPE = 3;// C:普通交易 I:當沖
    public static final int SO_BS = 4;
    public static final int SO_PRODUCT_PRICE = 5;
    public static final int SO_MAXSTR = 6;

    /**
     * Values of the isOptionItem argument to order(). NONE lets an order proceed without a usable
     * price, SELL picks the "S" side, and any other value keeps the default "B".
     */
    public static final int ORDTYPE_NONE = 0;
    public static final int ORDTYPE_PRICE = 1;
    public static final int ORDTYPE_BUY = 2;
    public static final int ORDTYPE_SELL = 3;

    /**
     * The odd-lot codes 17 to 20 are 0x11 to 0x14, so each has bit 0x10 set. order() tests
     * isOptionItem & 0x10 to send them down the odd-lot path instead of comparing each value.
     */
    public static final int ORDERTYPE_ODD_LOT = 17;
    public static final int ORDERTYPE_ODD_LOT_BUY = 18;
    public static final int ORDERTYPE_ODD_LOT_SELL = 19;
    public static final int ORDERTYPE_ODD_LOT_PRICE = 20;

    public static final int SO_DEFAULT_VOLUMN = 1;

    /**
     * FO_MAXSTR (12) is the length of the futures/options array, one past the highest index,
     * FO_STRATEGY (11).
     */
    public static final int FO_MAXSTR = 12;
    public static final int FO_DATE2 = 3;

    /**
     * Slot indexes for the overseas-securities array. GO_MAXSTR (8) is its length, one past
     * GO_PRICE (7).
     */
    public static final int GO_BS = 3;
    public static final int GO_PRICE = 7;
    public static final int GO_IDCODE = 6;
    public static final int GO_MAXSTR = 8;

    public static final int FO_STPRICE = 4;
    public static final int FO_STPRICE2 = 5;
    public static final int FO_OTRADE = 0;
    public static final int FO_BS = 6;
    public static final int FO_DATE = 2;
    public static final int FO_STOCKID = 1;
    public static final int FO_BS2 = 7;
    public static final int FO_CP = 8;
    public static final int FO_CP2 = 9;
    public static final int FO_VOL = 10; // 委託口數
    public static final int FO_STRATEGY = 11; // 策略

    public static final int GO_MARKID = 0; // 市場代碼
    public static final int GO_STOCKID = 1; // 股票代碼
    public static final int GO_VOL = 2;
    public static final int GO_CURRACC = 4;
    public static final int GO_CURR = 5;

    /**
     * Slot indexes for the overseas-futures array. Both branches of getEOOrderStr allocate
     * EO_O_MAXSTR (9) slots, with EO_IDCODE (8) as the last.
     */
    public static final int EO_MARKID = 0;
    public static final int EO_STOCKID = 1;
    public static final int EO_DATE = 2;
    public static final int EO_VOL = 3;
    public static final int EO_BS = 4;
    public static final int EO_PRICE = 5;
    public static final int EO_STRIKE = 6;
    public static final int EO_CP = 7;
    public static final int EO_IDCODE = 8;
    public static final int EO_O_MAXSTR = 9;
    public static final int EO_F_MAXSTR = 6;

    /**
     * Stores the context only. Nothing is read from it until a listener or dispatch method runs.
     */
    public ExecOrderHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the trading-open flag from the TPParameters singleton each time, so a change there
     * takes effect on the next check.
     */
    public boolean isOpenTrade() {
        return TPParameters.getInstance().isOpenTrade();
    }

    /**
     * True only when the exact market-type string (for example "03") is an element of the
     * configured trade list.
     */
    public boolean isSupportedMarket(String marketType) {
        return TPParameters.getInstance().getTradeList().contains(marketType);
    }
    /***************************   DATA STRING GENERATOR ***************************/

    public String[] getFOOrderStr(String OTrade, String stockID, String date, String date2, String STPrice, String STPrice2,
                                  String BS, String BS2, String CP, String CP2, String vol, String strategy) {
        // Fills every slot from 0 to 11 by its named index, so slot order depends only on the FO_*
        // constants and not on argument order.
        String[] string = new String[FO_MAXSTR];
        string[FO_OTRADE] = OTrade;
        string[FO_STOCKID] = stockID;
        string[FO_DATE] = date;
        string[FO_DATE2] = date2;
        string[FO_STPRICE] = STPrice;
        string[FO_STPRICE2] = STPrice2;
        string[FO_BS] = BS;
        string[FO_BS2] = BS2;
        string[FO_CP] = CP;
        string[FO_CP2] = CP2;
        string[FO_VOL] = vol;
        string[FO_STRATEGY] = strategy;

        return string;
    }


    public String[] getSTKOrderStr(String idCode, String strategy, String unit, String productType,
                                   String BS, String price) {
        // All six slots are assigned. The strategy goes to index 1 as a literal because no
        // constant names that slot.
        String[] string = new String[SO_MAXSTR];

        string[SO_IDCODE] = idCode;
        string[1] = strategy;
        string[SO_UNIT] = unit;
        string[SO_PRODUCT_TYPE] = productType;
        string[SO_BS] = BS;
        string[SO_PRODUCT_PRICE] = price;

        return string;
    }

    public String[] getGOOrderStr(String marketID, String stockID, String vol, String BS, String currAcc, String curr, String stockCode, String price) {
        // All eight slots are assigned. Note that stockCode lands in GO_IDCODE (6) and price in
        // GO_PRICE (7), not in argument order.
        String[] string = new String[GO_MAXSTR];
        string[GO_MARKID] = marketID;
        string[GO_STOCKID] = stockID;
        string[GO_VOL] = vol;
        string[GO_BS] = BS;
        string[GO_CURRACC] = currAcc;
        string[GO_IDCODE] = stockCode;
        string[GO_CURR] = curr;
        string[GO_PRICE] = price;
        return string;
    }

    public String[] getEOOrderStr(String marketID, String stockID, String date, String vol, String BS, String price, String strike, String cpFlag, String stockCode) {
        // A code containing ".IF" gets a futures-shaped array with empty strike and call/put
        // slots. Any other code carries strike and cpFlag. stockCode must be non-null, because
        // contains() is called on it first.
        String[] string = null;
        if (stockCode.contains(".IF")) {
            string = new String[EO_O_MAXSTR];
            string[EO_MARKID] = marketID;
            string[EO_STOCKID] = stockID;
            string[EO_DATE] = date;
            string[EO_VOL] = vol;
            string[EO_BS] = BS;
            string[EO_PRICE] = price;
            string[EO_CP] = "";
            string[EO_STRIKE] = "";
            string[EO_IDCODE] = stockCode;
        } else {
            string = new String[EO_O_MAXSTR];
            string[EO_MARKID] = marketID;
            string[EO_STOCKID] = stockID;
            string[EO_DATE] = date;
            string[EO_VOL] = vol;
            string[EO_BS] = BS;
            string[EO_PRICE] = price;
            string[EO_STRIKE] = strike;
            string[EO_CP] = cpFlag;
            string[EO_IDCODE] = stockCode;
        }
        return string;
    }

    /**
     * Builds a default order array for an already classified item. It returns null for types with
     * no case (error codes, OrderType_FO_Stop). It also returns null for a future/option without a
     * slash whose marketType is null or neither "03" nor "04".
     */
    public String[] getOrderTPData(int orderType, STKItem item) {
        String orderData[] = null;
        switch (orderType) {
            case OrderType_Stock:
                orderData = getSTKOrderStr(item.code, "", "", "", "", "");// prepare the args
                break;

            case OrderType_Option:
            case OrderType_Future:
                    // A slash marks a two-leg code, which the order path's comment calls buy-near
                    // sell-far. The legs default to "S" then "B", with volume "1".
                    if (item.code.indexOf("/") > -1) // PUBLIC OPT
                    {
                        orderData = getFOOrderStr("", item.code, "", "", "", "", "S", "B", "", "", "1", "");
                    } else if (item.marketType != null) {
                        // 期貨
                        if (item.marketType.equals("03")) {
                            orderData = getFOOrderStr("", item.code, "", "", "", "", "B", "", "", "", "1", "");
                        } else if (item.marketType.equals("04")) {
                            // Drops the last character of name2[1]; for example, "17000C" becomes
                            // "17000". name2 needs at least two entries, and name2[1] must be
                            // non-empty, or substring throws.
                            String optionPrcie = item.name2[1].substring(0, item.name2[1].length() - 1);
                            // The date slot is year and month joined as strings, and the strategy
                            // slot receives item.deal.
                            orderData = getFOOrderStr("", item.code, item.year + item.month, "", optionPrcie, "", "B", "", "", "", "1", item.deal);
                        }
                    }
                break;
            case OrderType_GO:
                // Overseas-securities default: buy side with empty volume and price.
                orderData = getGOOrderStr(item, "", "B", "");
                break;
            case OrderType_EO:
                // Falls back to the previous close when there is no trade price. For example, deal
                // "0" and yClose "102.5" give price "102.5". item.deal must not be null.
                String price = (item.deal.equals("0") || item.deal.equals("")) ? item.yClose : item.deal;
                orderData = getEOOrderStr(item, "", "B", price);
                break;
        }

        return orderData;
    }

    /**
     * Wires a price cell of a custom text view to order(). The tapped text is the price, and when
     * it is empty, key picks which quote field to use instead. An unrecognized key leaves the
     * price empty. The order goes through the adapter's helper instance, not through this object.
     */
    public void setPriceClickListener(DratetoTextView textView, STKItem item, String key, int isOptionItem) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Items whose market type is "05" only get an unavailable toast and never
                    // reach order().
                    if (item.marketType != null && "05".equals(item.marketType)) {
                        ToastUtility.showMessage(v.getContext(),
                                ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE"));
                    } else {
                        String price = textView.getText().toString();
                        // Only an empty cell triggers the fallback, so a displayed "--" is passed
                        // through and later rejected by order()'s price check.
                        if (price.equals("")) {
                            if (key.equals("DEAL"))
                                price = item.deal;
                            else if (key.equals("BUY"))
                                price = item.buy;
                            else if (key.equals("SELL"))
                                price = item.sell;
                            else if (key.equals("HI"))
                                price = item.hi;
                            else if (key.equals("LOW"))
                                price = item.low;
                        }
                        // Casts the stored context to Activity, so this helper must have been
                        // built with an Activity.
                        TPLibAdapter.getInstance((Activity)context).getExecOrderHelper()
                                .order(textView.getContext(), item, isOptionItem, price);
                    }
                }
            }
        });
    }

    /**
     * Simpler variant: no "05" check and no fallback, so an empty cell passes "" as the price.
     */
    public void setPriceClickListener(TextView textView, STKItem item, int isOptionItem) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    String price = textView.getText().toString();
                    TPLibAdapter.getInstance((Activity)context).getExecOrderHelper()
                            .order(textView.getContext(), item, isOptionItem, price);
                }
            }
        });
    }

    /**
     * Opens stock detail through an EventManager function event, with a one-item custom list
     * selected at position 0.
     */
    public void goStockDetail(STKItem item) {
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "StockDetail");
        Bundle config = new Bundle();
        ArrayList<STKItem> stockList = new ArrayList<STKItem>();
        stockList.add(item);
        config.putParcelableArrayList("ItemSet", stockList);
        config.putBoolean("Custom", true);
        config.putInt("ItemPosition", 0);
        data.putBundle("Config", config);
        TPLibAdapter.getInstance((Activity)context).getFunction().doFunctionEvent(data);
    }

    /**
     * Checks run in a fixed order. A null item, a null type or marketType, or type "ZZ" gives
     * Unknown. Then each market family first needs an account, then needs the market in the trade
     * list. For example, "04" with two FO accounts, "04" in the list and isSupportOptionItem false
     * gives OrderType_E_FOItem. Market types that match no branch stay OrderType_E_Unknown.
     */
    public int checkOrderType(STKItem item) {
        int orderType = OrderType_E_Unknown;

        if (item == null || item.type == null || item.marketType == null || item.type.equals("ZZ")) {
            orderType = OrderType_E_Unknown;
        } else {
            if (item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")) // 證券
            {
                if (getAccountCountSO() > 0) {
                    if (isSupportedMarket(item.marketType))
                        orderType = OrderType_Stock;
                    else
                        orderType = OrderType_E_StockItem;
                } else {
                    orderType = OrderType_E_NoStkAccount;
                }
            } else if (item.marketType.equals("03")) // 期貨
            {
                if (getAccountCountFO() > 0) {
                    if (isSupportedMarket(item.marketType))
                        orderType = OrderType_Future;
                    else
                        orderType = OrderType_E_FOItem;
                } else {
                    orderType = OrderType_E_NoFOAccount;
                }
            } else if (item.marketType.equals("04")) // 選擇權
            {
                if (getAccountCountFO() > 0) {
                    // Options also need isSupportOptionItem, which can reject some contracts that
                    // the market check alone would allow.
                    if (isSupportedMarket(item.marketType) && isSupportOptionItem(item))
                        orderType = OrderType_Option;
                    else
                        orderType = OrderType_E_FOItem;
                } else {
                    orderType = OrderType_E_NoFOAccount;
                }
            } else if (item.marketType.equals("10")) // 海外期貨
            {
                // Overseas futures use ACCInfo's overseas-account flag rather than a UserGroup
                // account count.
                if (ACCInfo.getInstance().hasOverseasAccounts()) {
                    if (isSupportedMarket(item.marketType)) {
                        // A per-item trade message whose first element is "N" blocks ordering. A
                        // null result allows it.
                        String[] eoOsdTradeMsg = EO_Setup.getOsfTradeMessage(item);// 商品是否開放下單
                        if (eoOsdTradeMsg != null && eoOsdTradeMsg[0].equals("N"))// 不允許下單
                            orderType = OrderType_E_EOItem;
                        else
                            orderType = OrderType_EO;
                    } else
                        orderType = OrderType_E_EOItem;
                } else {
                    orderType = OrderType_E_NoEOAccount;
                }
            } else if (MarketType.isHongKang(item.marketType) || MarketType.isUSA(item.marketType) || MarketType.isChina(item.marketType)) // 海外證券
            {
                // Overseas securities reuse the same per-item EO_Setup check as overseas futures,
                // but map a block to the GO error code.
                if (getAccountCountGO() > 0) {
                    if (isSupportedMarket(item.marketType)) {
                        String[] eoOsdTradeMsg = EO_Setup.getOsfTradeMessage(item);// 商品是否開放下單
                        if (eoOsdTradeMsg != null && eoOsdTradeMsg[0].equals("N"))// 不允許下單
                            orderType = OrderType_E_GOItem;
                        else
                            orderType = OrderType_GO;
                    } else
                        orderType = OrderType_E_GOItem;
                } else {
                    orderType = OrderType_E_NoGOAccount;
                }
            }
        }
        return orderType;
    }

    /**
     * 衍生性商品,含期貨和選擇權
     */
    public int getAccountCountFO()
    {
        // A size of 0 for this list is what checkOrderType treats as having no account of that
        // kind.
        return UserGroup.getInstance().getTotalAccountList(1).size();
    }

    /**
     * 海外證券
     */

    public int getAccountCountGO() {
        return UserGroup.getInstance().getTotalAccountList(2).size();
    }

    /**
     * 股票帳號筆數
     */
    public int getAccountCountSO()
    {
        return UserGroup.getInstance().getTotalAccountList(0).size();
    }

    /**
     * Returns false for a null item or an empty marketType or code. Returns true for flex items or
     * when weekly-contract support is off. Otherwise it looks at the last character of the code: a
     * digit gives true, and a non-digit defers to enableStkOptWeeklyContractOrder. For example, a
     * code ending in "5" passes, and one ending in "W" depends on that setting.
     */
    public static boolean isSupportOptionItem(STKItem item) {
        boolean enableWeeklyContract = false;
        if(item != null && !TextUtils.isEmpty(item.marketType) && !TextUtils.isEmpty(item.code)) {
            if (!item.flexFlag && Properties.instance.supportStkOptionWeeklyContract) {
                String endWord = item.code.substring(item.code.length() - 1);
                boolean isEndNumber = Character.isDigit(endWord.charAt(0));
                if (!isEndNumber) {
                    enableWeeklyContract = Properties.getInstance().enableStkOptWeeklyContractOrder;

                } else {
                    enableWeeklyContract = true;
                }
            } else {
                enableWeeklyContract = true;
            }
        }
        return enableWeeklyContract;

    }

    public boolean isSupportOrder(STKItem item) {
        // Evaluation short-circuits, so checkOrderType (and its account lookups) runs only when
        // both trading flags are on.
        return CommonInfo.isTrade && isOpenTrade() && checkOrderType(item) < OrderType_E_Base;
    }

    /**
     * Derives the overseas-futures fields from the item. specialTag supplies the market ID under
     * "I_E2" and the product under "I_1", with the code as fallback; without a tag the market ID
     * is "". Codes containing ".IF" take the futures branch. Other codes are read as options, so
     * they must contain ".IO" at or after index 2 and be at least 11 characters long for the
     * substrings.
     */
    public String[] getEOOrderStr(STKItem item, String qty, String BS, String price) {
        String marketID;
        String product;

        BaseBundle med = item.specialTag;
        if (med == null) {
            product = item.code;
            marketID = "";
        } else {
            marketID = (String) med.get("I_E2");
            product = (String) item.specialTag.get("I_1");
            if (product == null || product.equals("")) product = item.code;
        }
        String ss[] = null;
        if (item.code.contains(".IF")) {
            String futureDV = item.futureDV;
            if (futureDV == null && item.code != null) {
                // When futureDV is missing, month and year are sliced from the code's tail. For a
                // 12-character code, the month char is at index 6 and the two year chars at
                // indexes 7 and 8, giving futureDV = year + month.
                String month = TradeUtility.getFutureMonth(item.code.substring(item.code.length() - 6, item.code.length() - 5));
                String year = TradeUtility.getInstance().getEOYear(item.code.substring(item.code.length() - 5, item.code.length() - 3));
                futureDV = year + month;
            }
            ss = getEOOrderStr(marketID, product, futureDV, qty, BS, price, "", "", item.code);
        } else {
            int dotIndex = item.code.indexOf(".IO");

            // 履約價、月份代碼及年份代碼取自商品代碼
            String strikePriceStr = item.code.substring(4, 11);
            String opt_month_flag = item.code.substring(dotIndex - 2, dotIndex - 1);
            String opt_year_code = item.code.substring(dotIndex - 1, dotIndex);
            String date = "";
            String cpFlag = "";

            // Only an answer of exactly two elements is used, as call/put flag then month.
            // Otherwise date and cpFlag stay empty and the order array carries blanks.
            String[] ans = TradeUtility.getInstance().transOptionCode2Date(opt_month_flag, item.code);

            if (ans != null && ans.length == 2) {
                cpFlag = ans[0];
                // The date is the year expanded from the single year character, followed by the
                // month part from the answer.
                date = TradeUtility.getInstance().getEOOYear(opt_year_code) + ans[1];
            }
            ss = getEOOrderStr(marketID, product, date, qty, BS, price, strikePriceStr, cpFlag, item.code);

        }
        return ss;
    }

    public String[] getGOOrderStr(STKItem item, String vol, String BS, String price) {
        // The market ID comes from TPParameters' mark code for this market type. The trading ID is
        // used only when specialTag holds a non-empty "I_1"; otherwise the stock ID slot is empty.
        // Currency account and currency are always empty here.
        String marketID = getGOMarketID(item.marketType);
        BaseBundle specialTag = item.specialTag;
        String stockID = (specialTag != null && !TextUtils.isEmpty(specialTag.getString("I_1"))) ? item.getTradingIDCode() : "";
        return getGOOrderStr(marketID, stockID, vol, BS, "", "", item.code, price);
    }

    public boolean order(Context context, STKItem item, int isOptionItem, String priceTxt) {
        // Convenience overload that lets order box defaults override the side.
        return order(context, item, isOptionItem, priceTxt, true);
    }

    /**
     * Returns false when the item is blocked, odd-lot trading is closed, overseas quote permission
     * fails, or the sub-brokerage market is missing. Otherwise it returns true, even when a
     * missing or "--" price means nothing was dispatched. Each market branch builds its array and
     * calls execOrder once.
     */
    public boolean order(final Context context, final STKItem selectedItem, final int isOptionItem, String priceTxt, final boolean showAlert) {
        ACCInfo accInfo = ACCInfo.getInstance();
        if (!isSupportOrder(selectedItem)) {
            // Feedback for a blocked item is only given in the securities product version; other
            // versions just return false.
            if (CommonInfo.productType == CommonInfo.VERSION_SECURITIES) {
                if (selectedItem != null) {
                    if ((selectedItem.error == null || selectedItem.error.trim().equals("")) && selectedItem.marketType != null) {
                        TPParameters.getInstance().getTradeList().contains(selectedItem.marketType);
                    }
                }
                int orderType = checkOrderType(selectedItem);

                String msg = "";
                // An Unknown result for a "05" item opens stock detail instead of a toast. Any
                // other Unknown item shows the unavailable message.
                if (orderType == OrderType_E_Unknown) {
                    if (selectedItem != null && !TextUtils.isEmpty(selectedItem.marketType) && "05".equals(selectedItem.marketType)) {
                        goStockDetail(selectedItem);
                    } else {
                        msg = accInfo.getMessage("O_STOCK_UNAVAILBLE");
                    }

                } else
                    msg = getOrderErrMsg(orderType);

                // An empty message (after opening stock detail, or for an unmapped code) shows no
                // toast.
                if (!msg.equals("")) {
                    ToastUtility.showMessage(context, msg);
                }
            }
            return false;
        }

        OrderBoxV2 orderBoxView = null;
        // Without the setup flag the order box stays null, and every branch keeps its built-in
        // defaults: side from isOptionItem, volume "1", stock product "C".
        if (accInfo.getORDER_SETUP_FLAG()) {
            orderBoxView = new OrderBoxV2(context, accInfo.getTPProdID());
        }

        if (selectedItem.marketType.equals("03")) // F
        {
            // Proceeds when no price was tapped (NONE) or when the price is non-empty and not
            // "--".
            if (isOptionItem == ORDTYPE_NONE || (priceTxt != null && !priceTxt.equals("") && !priceTxt.equals("--"))) {
                // For a two-leg code, SELL gives "B"/"S" and any other type gives "S"/"B". For a
                // single code, SELL gives "S" and others "B", with no second leg. For example, BUY
                // on "A/B" yields bs "S", bs2 "B".
                String bs = "S";
                String bs2 = "";
                if (isOptionItem == ORDTYPE_SELL) {
                    if (selectedItem.code.indexOf("/") > -1) {
                        bs2 = "S";
                        bs = "B";
                    }
                } else {
                    if (selectedItem.code.indexOf("/") > -1) {
                        bs2 = "B";
                    } else {
                        bs = "B";
                    }
                }

                String vol = "1";
                if (orderBoxView != null) {
                    if (showAlert) {
                        // With the order box and showAlert, NONE plus isEnable(0) replaces the
                        // side with the account default. For pairs, a default of "B" becomes
                        // "S"/"B" and "S" becomes "B"/"S". Otherwise isEnable(2) passes each leg
                        // through GetTouch_BS.
                        if (isOptionItem == ORDTYPE_NONE && orderBoxView.isEnable(0)) {
                            if (selectedItem.code.indexOf("/") == -1) {
                                bs = AccountUtility.GetDefault_BS(context);
                                bs2 = "";
                            } else {
                                String bsDefault = AccountUtility.GetDefault_BS(context);
                                if (bsDefault.equals("B")) {
                                    bs = "S";
                                    bs2 = "B";
                                } else if (bsDefault.equals("S")) {
                                    bs = "B";
                                    bs2 = "S";
                                } else {
                                    bs = bsDefault;
                                    bs2 = "";
                                }
                            }
                        } else if (orderBoxView.isEnable(2)) {
                            bs = AccountUtility.GetTouch_BS(context, bs);
                            bs2 = AccountUtility.GetTouch_BS(context, bs2);
                        }
                    }

                    // Volume is overridden only when isEnable(10) holds; otherwise it stays "1".
                    if (orderBoxView.isEnable(10)) {
                        vol = orderBoxView.getFutureDefaultVol();
                    }
                }
                String prodId = "";
                String date = "";
                String date2 = "";
                // For a two-leg code, the product ID comes from the first leg and each leg gives
                // its own date.
                if (selectedItem.code.indexOf("/") > -1) // 買近賣遠
                {
                    String[] ss = selectedItem.code.split("/");
                    prodId = TradeUtility.getInstance().getFutureIdCode(ss[0]);
                    date = TradeUtility.getInstance().getFutureDateNumber(ss[0]);
                    date2 = TradeUtility.getInstance().getFutureDateNumber(ss[1]);
                } else {
                    // prepare the args
                    prodId = TradeUtility.getInstance().getFutureIdCode(selectedItem.code);
                    String stockCode = selectedItem.code;
                    // Codes whose last two characters are "FF", "WW" or "NN" take their date from
                    // prodId + futureDV rather than from the raw code.
                    stockCode = stockCode.substring(stockCode.length() - 2);
                    if (stockCode.contains("FF") || stockCode.contains("WW") || stockCode.contains("NN"))
                        date = TradeUtility.getInstance().getFutureDateNumber(prodId + selectedItem.futureDV);
                    else
                        date = TradeUtility.getInstance().getFutureDateNumber(selectedItem.code);
                }

                // The tapped price is stored in the TPParameters singleton before dispatch; it is
                // not put in the bundle.
                TPParameters.getInstance().setFivePrice(priceTxt);
                // Futures arrays leave the strike and call/put slots empty.
                String[] strs = getFOOrderStr("", prodId, date, date2, "", "", bs, bs2, "", "", vol, "");
                Bundle paras = new Bundle();
                paras.putStringArray("FODATA", strs);
                paras.putParcelable("STKITEM", selectedItem);

                execOrder(context, "FO_Order_Future", paras);
            }
        } else if (selectedItem.marketType.equals("04")) // O
        {
            if (isOptionItem == ORDTYPE_NONE || (priceTxt != null && !priceTxt.equals("") && !priceTxt.equals("--"))) {
                String bs = "";
                if (isOptionItem == ORDTYPE_SELL)
                    bs = "S";
                else
                    bs = "B";

                String putcall = "";
                String name = selectedItem.name;
                // Call/put comes from the last character of the name: "C", "P", or the localized
                // buy/sell names map to C/P. Any other ending leaves putcall empty. An empty name
                // makes substring throw.
                String lastWord = name.substring(name.length() - 1, selectedItem.name.length());

                if (lastWord.equals("C"))
                    putcall = "C";
                else if (lastWord.equals("P"))
                    putcall = "P";
                else if (lastWord.equals(ACCInfo.getInstance().getMessage("BUY_NAME")))
                    putcall = "C";
                else if (lastWord.equals(ACCInfo.getInstance().getMessage("SELL_NAME")))
                    putcall = "P";

                // The strike is name2[1] up to its first C, or else its first P, ignoring case.
                // For example, "17000p" gives "17000". With neither letter present, the strike
                // stays empty.
                String strikePrice = "";
                if (selectedItem.name2[1].toUpperCase().indexOf("C") != -1)
                    strikePrice = selectedItem.name2[1].substring(0, selectedItem.name2[1].toUpperCase().indexOf("C"));
                else if (selectedItem.name2[1].toUpperCase().indexOf("P") != -1)
                    strikePrice = selectedItem.name2[1].substring(0, selectedItem.name2[1].toUpperCase().indexOf("P"));

                String bs2 = "";
                String vol = "1";
                if (orderBoxView != null) {
                    if (showAlert) {
                        // Unlike futures, a single-code default here keeps bs2 empty from
                        // initialization. The touch path derives bs2 from an empty side rather
                        // than from bs.
                        if (isOptionItem == ORDTYPE_NONE && orderBoxView.isEnable(0)) {
                            if (selectedItem.code.indexOf("/") == -1) {
                                bs = AccountUtility.GetDefault_BS(context);
                            } else {
                                String bsDefault = AccountUtility.GetDefault_BS(context);
                                if (bsDefault.equals("B")) {
                                    bs = "S";
                                    bs2 = "B";
                                } else if (bsDefault.equals("S")) {
                                    bs = "B";
                                    bs2 = "S";
                                } else {
                                    bs = bsDefault;
                                }
                            }
                        } else if (orderBoxView.isEnable(2)) {
                            bs = AccountUtility.GetTouch_BS(context, bs);
                            bs2 = AccountUtility.GetTouch_BS(context, "");
                        }
                    }
                    if (orderBoxView.isEnable(10))
                        vol = orderBoxView.getOptionDefaultVol();
                }

                // Flex items use the custom ID and date helpers; all others use the standard
                // option helpers.
                String optionID = selectedItem.flexFlag ? TradeHelper.getCustomOptionIdCode(selectedItem.code) : TradeHelper.getOptionIdCode(selectedItem.code);
                String optionDateNumber = selectedItem.flexFlag ? TradeHelper.getCustomOptionDateNumber(selectedItem.code) : TradeHelper.getOptionDateNumber(selectedItem.code);

                TPParameters.getInstance().setFivePrice(priceTxt);
                String[] strs = getFOOrderStr("", optionID, optionDateNumber, "", strikePrice, "", bs, bs2, putcall, "", vol, "");
                Bundle paras = new Bundle();
                paras.putStringArray("FODATA", strs);
                paras.putParcelable("STKITEM", selectedItem);
                execOrder(context, "FO_Order_Option", paras);
            }
        } else if (selectedItem.marketType.equals("01") || selectedItem.marketType.equals("02") || selectedItem.marketType.equals("06")) // S
        {
            // For example, ORDERTYPE_ODD_LOT_SELL is 19 (0x13), so 0x13 & 0x10 is 16 and it takes
            // this path. When odd-lot trading is closed, the method returns false without any
            // message.
            if ((isOptionItem & 0x10) > 0) { // 零股委託
                if (!accInfo.isOpenOddLotTrading()) {
                    return false;
                }
                // Plain ORDERTYPE_ODD_LOT may proceed with an empty price. The other odd-lot codes
                // need a non-empty price, and "--" always stops the order.
                if ((isOptionItem == ORDERTYPE_ODD_LOT || !TextUtils.isEmpty(priceTxt)) && !priceTxt.equals("--")) {
                    String bs = "B";
                    if (isOptionItem == ORDERTYPE_ODD_LOT_SELL) {
                        bs = "S";
                    }

                    if (orderBoxView != null && showAlert) {
                        // Only the plain and price-tap odd-lot codes take the account default
                        // side. The buy/sell codes can still be remapped by the touch setting.
                        if ((isOptionItem == ORDERTYPE_ODD_LOT || isOptionItem == ORDERTYPE_ODD_LOT_PRICE) &&
                                orderBoxView.isEnable(0)) {
                            bs = AccountUtility.GetDefault_BS(context);
                        } else if (orderBoxView.isEnable(2)) {
                            bs = AccountUtility.GetTouch_BS(context, bs);
                        }
                    }

                    // Odd-lot orders always use product type "C" and pass the price unchanged,
                    // including "0".
                    String[] strs = getSTKOrderStr(selectedItem.code, "", "", "C", bs, priceTxt);
                    Bundle paras = new Bundle();
                    paras.putStringArray("ODDDATA", strs);
                    paras.putParcelable("STKITEM", selectedItem);

                    execOrder(context, "ODDLOT_Order", paras);
                } else {
                    // No price for a non-plain odd-lot tap still counts as handled and returns
                    // true.
                    return true;
                }
            } else if (isOptionItem == ORDTYPE_NONE || (priceTxt != null && !priceTxt.equals("") && !priceTxt.equals("--"))) {
                String bs = "B";
                if (isOptionItem == ORDTYPE_SELL) {
                    bs = "S";
                }

                if (orderBoxView != null && showAlert) {
                    if (isOptionItem == ORDTYPE_NONE && orderBoxView.isEnable(0)) {
                        bs = AccountUtility.GetDefault_BS(context);
                    } else if (orderBoxView.isEnable(2)) {
                        bs = AccountUtility.GetTouch_BS(context, bs);
                    }
                }
                // Product type defaults to "C". When isEnable(6) holds, the stock default kind
                // "1", "2" or "3" maps to "C", "D" or "G"; any other kind keeps "C".
                String prodID = "C";
                if (orderBoxView != null && orderBoxView.isEnable(6)) {
                    if (orderBoxView.getStockDefaultKind().equals("1")) {
                        prodID = "C";
                    } else if (orderBoxView.getStockDefaultKind().equals("2")) {
                        prodID = "D";
                    } else if (orderBoxView.getStockDefaultKind().equals("3")) {
                        prodID = "G";
                    }
                }

                String[] strs = getSTKOrderStr(selectedItem.code, "", "", prodID, bs,
                        (priceTxt.equals("0") ? "" : priceTxt));
                Bundle paras = new Bundle();
                paras.putStringArray("SODATA", strs);
                paras.putParcelable("STKITEM", selectedItem);

                execOrder(context, "SO_Order", paras);
            }
        } else if (selectedItem.marketType.equals("10")) // EO
        {
            // Under quote-permission control, only quote-restricted items are checked against the
            // account in "I_E2". The order is refused only when that check fails and forward
            // ordering is disabled as well.
            if (CommonInfo.enableOsfQuotationPermission) {
                String msg = Message.getInstance().getMessageWithDefaultString("OSF_QUOTE_CONTROL_NOT_SUPPORT_ORDER", "此功能不提供");
                String account = (selectedItem.specialTag != null) ? selectedItem.specialTag.getString("I_E2") : "";
                boolean isNeedForceOrder = true;
                if (selectedItem.isQuoteRestricted) {
                    boolean rtnCheck = UserGroup.getInstance().hasOsfQuotationPermission(account, CommonInfo.osfQuotationCheckIncludeSubAccount);
                    isNeedForceOrder = rtnCheck;
                }
                if (!isNeedForceOrder && !Properties.getInstance().osfEnableForwardOrder) {
                    ToastUtility.showMessage(context, msg);
                    return false;
                }
            }
            if (isOptionItem == ORDTYPE_NONE || (priceTxt != null && !priceTxt.equals("") && !priceTxt.equals("--"))) {
                String bs = "B";
                if (isOptionItem == ORDTYPE_SELL) {
                    bs = "S";
                }
                if (orderBoxView != null && showAlert) {

                    if (isOptionItem == ORDTYPE_NONE && orderBoxView.isEnable(0)) {
                        bs = AccountUtility.GetDefault_BS(context);
                    } else if (orderBoxView.isEnable(2)) {
                        bs = AccountUtility.GetTouch_BS(context, bs);
                    }
                }

                String[] strs = getEOOrderStr(selectedItem, "", bs, priceTxt);
                Bundle paras = new Bundle();
                paras.putStringArray("EODATA", strs);
                paras.putParcelable("STKITEM", selectedItem);
                String otrady_event;
                // With the V2 order screen, type "15" items without ".IF" open the option screen
                // and all others the futures screen. The older screen uses a single event.
                if (CommonInfo.isUsingOrderScreenV2) {
                    if (selectedItem.type != null && selectedItem.type.equals("15") && selectedItem.code.indexOf(".IF") < 0) {
                        otrady_event = "EO_Order_Option";
                    } else {
                        otrady_event = "EO_Order_Future";
                    }
                } else
                    otrady_event = "EO_Order";

                execOrder(context, otrady_event, paras);
            }
        } else if (MarketType.isHongKang(selectedItem.marketType) || MarketType.isUSA(selectedItem.marketType) || MarketType.isChina(selectedItem.marketType)) // for GO
        {
            // The market must have a mark code in TPParameters. Without one, an alert dialog is
            // shown and the method returns false before any price check.
            if (TPParameters.getInstance().hasMark(selectedItem.marketType)) {
                if (isOptionItem == ORDTYPE_NONE || (priceTxt != null && !priceTxt.equals("") && !priceTxt.equals("--"))) {
                    String bs = "B";
                    if (isOptionItem == ORDTYPE_SELL) {
                        bs = "S";
                    }

                    if (orderBoxView != null && showAlert) {
                        if (isOptionItem == ORDTYPE_NONE && orderBoxView.isEnable(0)) {
                            // Overseas securities take their default and touch sides from the
                            // order box itself rather than from AccountUtility.
                            bs = orderBoxView.getDefaultBSString();
                        } else if (orderBoxView.isEnable(2)) {
                            bs = orderBoxView.getTouchBSString(bs);
                        }
                    }

                    String[] strs = getGOOrderStr(selectedItem, "", bs, priceTxt);
                    Bundle paras = new Bundle();
                    paras.putStringArray("GODATA", strs);
                    paras.putParcelable("STKITEM", selectedItem);
                    execOrder(context, "GO_Order", paras);
                }
            } else {
                DialogHelper.showAlertDialog(context, accInfo.getMessage("ERROR_SUBBROKERAGE_ORDER_REJECT"));
                return false;
            }
        }

        return true;
    }

    /**
     * A context implementing MyForwardOrder gets the first chance to handle the event, and a true
     * return ends dispatch. Otherwise the bundle becomes the "Config" of an EventManager function
     * event, which requires the context to be an Activity.
     */
    private void execOrder(Context context, String functionEvent, Bundle paras) {
        if (context instanceof MyForwardOrder) {
            boolean enableOrder = ((MyForwardOrder) context).onForwardOrderPage(functionEvent, paras);
            if (enableOrder)
                return;
        }
        Bundle paramBundle = new Bundle();
        paramBundle.putString("FunctionType", "EventManager");
        paramBundle.putString("FunctionEvent", functionEvent);
        paramBundle.putBundle("Config", paras);
        TPLibAdapter.getInstance((Activity)context).getFunction().doFunctionEvent(paramBundle);

    }

    //========================
    // 取TP下單的Message Code
    //========================
    public String getOrderErrMsg(int orderType) {
        // Stock, overseas-securities and overseas-futures item errors share the
        // "O_STOCK_UNAVAILBLE" key. Unknown and valid types fall to default and return "", which
        // order() treats as no toast.
        String msg = "";
        switch (orderType) {
            case OrderType_E_NoStkAccount:
                msg = ACCInfo.getInstance().getMessage("ERR_SULIST_NULL");
                break;
            case OrderType_E_StockItem:
                msg = ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE");
                break;
            case OrderType_E_NoFOAccount:
                msg = ACCInfo.getInstance().getMessage("ERR_FULIST_NULL");
                break;
            case OrderType_E_FOItem:
                msg = ACCInfo.getInstance().getMessage("FO_STOCK_UNAVAILBLE");
                break;
            case OrderType_E_NoGOAccount:
                msg = ACCInfo.getInstance().getMessage("ERR_GULIST_NULL");
                break;
            case OrderType_E_GOItem:
                msg = ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE");
                break;
            case OrderType_E_NoEOAccount:
                msg = ACCInfo.getInstance().getMessage("ERR_EULIST_NULL");
                break;
            case OrderType_E_EOItem:
                msg = ACCInfo.getInstance().getMessage("O_STOCK_UNAVAILBLE");
                break;
            default:
                break;
        }
        return msg;
    }

    public String getGOMarketID(String marketType) {
        return TPParameters.getInstance().getMarkCode(marketType);
    }

    /**
     * Builds a futures array for the classic screen. Unlike order(), it puts the raw code in the
     * product slot, uses "S"/"B" for any two-leg code, and ignores the side settings. Only volume
     * can come from the order box, which is built on the adapter's Activity when the setup flag is
     * on.
     */
    public String[] getClassicFODATA(STKItem selectedItem) {
        String bs = "B", bs2 = "";
        int index = selectedItem.code.indexOf("/");
        if (index > -1) {
            bs = "S";
            bs2 = "B";
        }
        ACCInfo accInfo = ACCInfo.getInstance();
        String vol = "1";
        if (accInfo.getORDER_SETUP_FLAG()) {
            OrderBoxV2 orderBoxView = new OrderBoxV2(TPLibAdapter.getInstance((Activity)context).getActivity(), accInfo.getTPProdID());
            if (orderBoxView.isEnable(10)) {
                vol = orderBoxView.getFutureDefaultVol();
            }
        }
        String dd = "";
        String dd2 = "";
        if (selectedItem.code.indexOf("/") > -1) // 買近賣遠
        {
            String[] ss = selectedItem.code.split("/");
            dd = TradeUtility.getInstance().getFutureDateNumber(ss[0]);
            dd2 = TradeUtility.getInstance().getFutureDateNumber(ss[1]);
        } else {
            // prepare the args
            dd = TradeUtility.getInstance().getFutureDateNumber(selectedItem.code);
        }
        return getFOOrderStr("", selectedItem.code, dd, dd2, "", "", bs, bs2, "", "", vol, "");
    }

}
