package com.drateto.function;

/**
 * Odd-lot chart with detail quote, opened by OddLotFrame; its code is not in this tree. The class
 * gives the caller the fragment it creates and refreshes.
 */
public class OddLotRTDiagramDetailQuoteFrame extends BaseFragment {
}
