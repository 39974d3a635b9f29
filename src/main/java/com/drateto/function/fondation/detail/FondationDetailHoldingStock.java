package com.drateto.function.fondation.detail;

import com.drateto.function.BaseFragment;

/**
 * Screen that FundationItemDetailFrame opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class FondationDetailHoldingStock extends BaseFragment {
}
