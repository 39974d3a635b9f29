package com.drateto.function.util;

import com.drateto.mls.MyAddCustomDialogUtility;

/**
 * The add-to-custom-list dialog (search a stock by code or name, or by voice, then add the
 * matches): setOnListener and AddCustomInteface are those of MyAddCustomDialogUtility, the one
 * implementation in this tree.
 */
public class AddCustomDialogUtility extends MyAddCustomDialogUtility {
}
