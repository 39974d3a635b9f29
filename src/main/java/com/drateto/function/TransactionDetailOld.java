package com.drateto.function;

/**
 * Transaction detail page of the classic layouts, opened by BestFiveFrame and EventCenter; its
 * code is not in this tree. The class gives the callers the fragment they create.
 */
public class TransactionDetailOld extends BaseFragment {
}
