package com.drateto.function.classical;

/**
 * The classical quote list as EventCenter opens it for the investment area; its own code is not
 * in this tree, so it shows the list as FinanceListManagerViewPager does.
 */
public class FinanceListManagerViewPagerForInvestmentArea extends FinanceListManagerViewPager {
}
