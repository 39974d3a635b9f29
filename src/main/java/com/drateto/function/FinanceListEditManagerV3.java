package com.drateto.function;

/**
 * Screen that EventCenter opens (show mode 3); its code is not in this tree. The class gives the
 * caller the fragment it creates.
 */
public class FinanceListEditManagerV3 extends BaseFragment {
}
