/*
 * Watches the rename field. After each change it sets the static canNotClick flag when the field
 * is empty, and ConfirmRenameListener reads that flag. After each edit it also cuts the text back
 * to maxLength.
 */
package com.drateto.mls;

import android.text.Editable;
import android.text.TextWatcher;

import com.drateto.widget.DratetoEditText;

class GroupNameLengthWatcher implements TextWatcher {

    final DratetoEditText text;
    final int maxLength;
    final RenameGroupClickListener owner;

    GroupNameLengthWatcher(final RenameGroupClickListener owner, final DratetoEditText text, final int maxLength)
    {
        this.owner = owner;
        this.text = text;
        this.maxLength = maxLength;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (text.getText().toString().equals("")) {
            MyFinanceListEditManager.canNotClick = true;
        } else {
            MyFinanceListEditManager.canNotClick = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        int length = editable.length();

        // Removes only the character at index maxLength: with maxLength 5, typing a sixth
        // character deletes it.
        if (length > maxLength)
            editable.delete(maxLength, maxLength + 1);
    }

}
