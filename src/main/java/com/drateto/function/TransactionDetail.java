package com.drateto.function;

/**
 * Transaction detail (tick list) page that BestFiveFrame, OddLotFrame, StockDetailFrameSingle and
 * EventCenter open; its code is not in this tree. The class gives the callers the fragment they
 * create and refresh.
 */
public class TransactionDetail extends BaseFragment {
}
