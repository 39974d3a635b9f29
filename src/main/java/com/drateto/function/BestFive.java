package com.drateto.function;

/**
 * Best five bid/ask page that BestFiveFrame and OddLotBestFiveFrame put into their layouts; its
 * code is not in this tree. The class gives the callers the fragment they create.
 */
public class BestFive extends BaseFragment {
}
