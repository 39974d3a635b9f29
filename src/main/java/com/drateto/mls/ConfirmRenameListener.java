/*
 * Handles the confirm button of the rename dialog. When the shared canNotClick flag marks the
 * field as empty, it only shows a toast. Otherwise it sends the trimmed name to the cloud
 * portfolio helper under the manager's group key, fits it into the title view, stores it as the
 * current group name and dismisses the dialog.
 */
package com.drateto.mls;

import android.content.DialogInterface;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;

class ConfirmRenameListener implements DialogInterface.OnClickListener {

    final DratetoEditText text;
    final RenameGroupClickListener owner;

    ConfirmRenameListener(final RenameGroupClickListener owner, final DratetoEditText text)
    {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Set by GroupNameLengthWatcher while the field is empty; the dialog stays open here
        // because RenameGroupClickListener turns off dismissing on the positive button.
        if (MyFinanceListEditManager.canNotClick) {
            owner.manager.showToast("群組名稱欄位內容不可為空白。");
        } else {
            try {
                owner.manager.mIsMofity = true;
                owner.manager.controller.getCloudPortfolioHelper()
                                .updateListName(owner.manager.activity,
                                                owner.manager.groupKey,
                                                text.getText().toString().trim(),
                                                "SEC");

                UICalculator.setAutoText((TextView) owner.manager.titleTextView,
                                            text.getText().toString().trim(),
                                            (int) UICalculator.getWidth(owner.manager.activity) / 2,
                                            UICalculator.getRatioWidth(owner.manager.activity, 20));

                AppInfo.currentCustomerGroupName = text.getText().toString().trim();
                dialog.dismiss();
            } catch (Exception e) {
                // If any step throws, the trace is printed and the dialog is not dismissed.
                e.printStackTrace();
            }
        }
    }

}
