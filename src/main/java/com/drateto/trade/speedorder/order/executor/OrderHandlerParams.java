package com.drateto.trade.speedorder.order.executor;

import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.FOTransData;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.StockTransactionType;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

/**
 * One speed order (or delete) as the order thread gets it: who sends it, the product, the price
 * row and side, and the market-specific parts (futures/options, overseas futures).
 */
public class OrderHandlerParams {

    public UserInfo userInfo;
    public UserDetailInfo userDetailInfo;
    public STKItem item;
    public Price price;
    public SpeedOrderMarket market;
    /** Account shown on confirm texts: branch id and account number. */
    public String account;

    /** "B" or "S". */
    public String bsMode;
    public String volume;
    /** Contract number of the order to delete. */
    public String netnos;
    public String deleteParam;

    /** Stock orders: cash, margin, short or day trade. */
    public StockTransactionType stockOrderType;

    public FOTransData transData;
    public FOOrderExecutor.OrderKind foOrderKind;
    public FOOrderExecutor.Condition foOrderCondition;

    public OsfSearchWindow.TradeMarketInfo osfTradeMarket;
    public EOCatalogEntry.EntryItem osfMarketSubItem;
    public OsfSearchWindow.FutureListItem osfItemInfo;
    public OSFOrderExecutor.OrderParams osfOrderParams;

    public OrderHandlerParams(UserInfo userInfo, UserDetailInfo userDetailInfo, STKItem item, Price price,
                              SpeedOrderMarket market) {
        this.userInfo = userInfo;
        this.userDetailInfo = userDetailInfo;
        this.item = item;
        this.price = price;
        this.market = market;
        if (userDetailInfo != null) {
            this.account = userDetailInfo.getBID() + "-" + userDetailInfo.getAC();
        }
    }
}
