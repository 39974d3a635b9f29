package com.drateto.function.mtksmart;

import com.drateto.function.BaseFragment;

/**
 * Screen that EventCenter opens to add or rename a smart group; its code is not in this tree. The
 * class gives the caller the fragment it creates and the argument key it fills (true: a new group,
 * false: change the group at SMART_SAVED_GROUP_COUNT).
 */
public class SmartAddNewGroup extends BaseFragment {
    public static final String ACTION_Is_Add = "ACTION_Is_Add";
}
