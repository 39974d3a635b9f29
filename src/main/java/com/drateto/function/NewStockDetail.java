package com.drateto.function;

/**
 * Screen that NewStockDetailFrame opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class NewStockDetail extends BaseFragment {
}
