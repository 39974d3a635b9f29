package com.drateto.function;

/**
 * Screen that EventCenter opens; its code is not in this tree. The class gives the caller the
 * fragment it creates, with the type (SlidingActionBarFragment) that NewStockDetail_NativeAfterViewV2
 * casts it to.
 */
public class StockInfoContentFullScreen extends SlidingActionBarFragment {
}
