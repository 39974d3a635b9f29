/*
 * Closes the plain rename AlertDialog on its negative button without changing anything; the stored
 * owner is never read.
 */
package com.drateto.mls;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final RenameGroupClickListener owner;

    DismissListener(final RenameGroupClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
