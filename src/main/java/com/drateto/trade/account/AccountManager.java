package com.drateto.trade.account;

import com.drateto.securities.phone.login.ITPView;
import com.drateto.trade.model.ITradeDrateto;

/**
 * The account manager screen (ACCOUNT_MANAGER): the multi-account login view that TPLibAdapter
 * notifies when an account has logged in. Its own page code is not in this tree.
 */
public class AccountManager extends BaseFragment implements ITPView {

    protected int selectFgQryItem;

    @Override
    public void onViewContentChange() {
        // The host may take over after a multi-account login; otherwise the page is rebuilt.
        if (!(activity instanceof ITradeDrateto
                && ((ITradeDrateto) activity).LoginMultiAccountSuccess(this, selectFgQryItem))) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
            }
        }
    }
}
