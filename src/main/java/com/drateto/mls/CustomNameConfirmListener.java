/*
 * Validates and applies a name typed into the manager's custom name editor for the plain
 * AlertDialog rename path. An empty trimmed name, or one containing a listed symbol, only shows a
 * toast. A name equal to the original does nothing. Any other name is sent to the cloud helper,
 * written into the title view and stored as the current group name.
 */
package com.drateto.mls;

import android.content.DialogInterface;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CustomNameConfirmListener implements DialogInterface.OnClickListener {

    final RenameGroupClickListener owner;

    CustomNameConfirmListener(final RenameGroupClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Negated character class with "+", so matches() succeeds only when every character lies
        // outside the symbol set: "abc" passes and "a#b" fails. Spaces are not in the set, so
        // inner spaces pass.
        final String filter = "[^/,'*:<>!~@#$%^&()+=?()\\\\\"|!\\[#$-]+";
        Pattern p = Pattern.compile(filter);
        Matcher m = p.matcher(owner.manager.mCustomNameEditor.getText().toString().trim());

        // All checks use the trimmed text, so input of only spaces counts as empty.
        if (owner.manager.mCustomNameEditor.getText().toString().trim().equals("")) {
            owner.manager.showToast("群組名稱欄位內容不可為空白。");
        } else if (!m.matches() && !owner.manager.mCustomNameEditor.getText().toString().trim()
                        .equals("")) {
            owner.manager.showToast("群組名稱欄位內容不得包含符號");
        } else {
            // Compared with the name captured when the owning listener was built; an unchanged
            // name skips the update, but the dialog is still closed below.
            if (!owner.originalName.equals(owner.manager.mCustomNameEditor.getText().toString()
                            .trim())) {
                owner.manager.mIsMofity = true;
                owner.manager.controller.getCloudPortfolioHelper()
                                .updateListName(owner.manager.activity,
                                                owner.manager.groupKey,
                                                owner.manager.mCustomNameEditor.getText()
                                                                .toString().trim(),
                                                "SEC");

                // Multiple-window mode sets the title text directly; the other branch passes half
                // the screen width and a ratio width of 20 to setAutoText.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    ((TextView) owner.manager.titleTextView).setText(owner.manager.mCustomNameEditor.getText()
                                                    .toString().trim());
                } else {
                    UICalculator.setAutoText((TextView) owner.manager.titleTextView,
                                                owner.manager.mCustomNameEditor.getText()
                                                                .toString().trim(),
                                                (int) UICalculator
                                                                .getWidth(owner.manager.activity) / 2,
                                                UICalculator.getRatioWidth(owner.manager.activity,
                                                                            20));
                }

                AppInfo.currentCustomerGroupName = owner.manager.mCustomNameEditor.getText()
                                .toString().trim();
            }
        }

        // Runs on every path, including after a validation toast, so invalid input also closes the
        // dialog.
        dialog.dismiss();
    }
}
