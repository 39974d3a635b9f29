package com.drateto.function;

/**
 * Screen that EventCenter opens in show modes 1 and 2: the finance tools of ExcludeDRCalculatorV3 (the mode 3 screen), whose own code is not
 * in this tree.
 */
public class FinanceInvestment extends ExcludeDRCalculatorV3 {
}
