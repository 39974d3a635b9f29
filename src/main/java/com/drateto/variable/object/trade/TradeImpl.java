package com.drateto.variable.object.trade;

/**
 * Static holders of the trade implementations. The trade side fills them when the app starts
 * (FinanceSwitcher.init in MyDrateto.onCreate); until then, and for a product without trade,
 * they hold the plain Base implementations.
 */
public class TradeImpl {
    public static ITradeAccInfo accInfo = new BaseImplAccInfo();
    public static ITradeAccount account = new BaseImplAccount() {
    };
    public static ITradeOther other = new BaseImplOther() {
    };
    public static ITradeOrder order = new BaseImplOrder();
    public static ITradeLogin login = new BaseImplLogin();
    public static ITradeChange change = new BaseImplChange();
}
