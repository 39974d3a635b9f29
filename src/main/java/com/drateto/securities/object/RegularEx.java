package com.drateto.securities.object;

/**
 * Forms of the prices the order screens accept.
 */
public class RegularEx {
    /** stock: up to 4 digits before and 2 after the point */
    public static final String STOCK_ORDER_PRICE_RESTRICT = "^\\d{1,4}(\\.\\d{1,2})?$";
    /** futures / options: up to 5 digits before and 2 after the point */
    public static final String FUTURES_OPTION_ORDER_PRICE_RESTRICT = "^\\d{1,5}(\\.\\d{1,2})?$";
    /** overseas futures: optional sign, up to 7 digits before and 7 after the point */
    public static final String GO_ORDER_PRICE_RESTRICT = "^-?\\d{1,7}(\\.\\d{1,7})?$";
    /** overseas stock: up to 6 digits before and 4 after the point */
    public static final String OSF_ORDER_PRICE_RESTRICT1 = "^\\d{1,6}(\\.\\d{1,4})?$";
    /** overseas stock below 1: up to 5 decimals */
    public static final String OSF_ORDER_PRICE_RESTRICT2 = "^0(\\.\\d{1,5})?$";
}
