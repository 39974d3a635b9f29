package com.drateto.function.mtksmart;

import com.drateto.function.BaseFragment;

/**
 * Screen that SmartChooseHomePage opens; its code is not in this tree. The class gives the caller the
 * fragment it creates.
 */
public class SmartCustomFragment extends BaseFragment {
}
