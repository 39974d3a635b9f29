package com.drateto.function;

/**
 * Screen that EventCenter opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class StockWarrantRiskHedging extends BaseFragment {
}
