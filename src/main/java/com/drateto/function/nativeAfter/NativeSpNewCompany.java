package com.drateto.function.nativeAfter;

/**
 * Screen that NewStockDetail_StockInfo opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class NativeSpNewCompany extends NativeAfterBaseFragment {
}
