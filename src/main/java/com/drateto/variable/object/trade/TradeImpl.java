package com.drateto.variable.object.trade;

/**
 * Static holders of the trade implementations. The trade side fills them when the app starts
 * (FinanceSwitcher.init in MyDrateto.onCreate). Until then the account and other holders are
 * empty (their Base implementations are abstract); the rest hold the plain Base implementations.
 */
public class TradeImpl {
    public static ITradeAccInfo accInfo = new BaseImplAccInfo();
    public static ITradeAccount account;
    public static ITradeOther other;
    public static ITradeOrder order = new BaseImplOrder();
    public static ITradeLogin login = new BaseImplLogin();
    public static ITradeChange change = new BaseImplChange();
}
