package com.drateto.function.mtkeasy;

import com.drateto.function.BaseFragment;

/**
 * Screen that EventCenter opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class EasyInformationFragment extends BaseFragment {
}
