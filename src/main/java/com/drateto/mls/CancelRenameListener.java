/*
 * Handles the cancel button of the rename dialog: clears the manager's edit flag and the shared
 * canNotClick flag, hides the keyboard for the edit field and dismisses the dialog.
 */
package com.drateto.mls;

import android.content.DialogInterface;

import com.drateto.function.util.Utility;
import com.drateto.widget.DratetoEditText;

class CancelRenameListener implements DialogInterface.OnClickListener {

    final DratetoEditText text;
    final RenameGroupClickListener owner;

    CancelRenameListener(final RenameGroupClickListener owner, final DratetoEditText text)
    {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.manager.isEditGroupName = false;
        try {
            // Static flag also read by ConfirmRenameListener, so clearing it keeps a later dialog
            // from starting out in the empty-name state.
            MyFinanceListEditManager.canNotClick = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utility.hiddenKeyboard(owner.manager.activity, text);
        dialog.dismiss();
    }

}
