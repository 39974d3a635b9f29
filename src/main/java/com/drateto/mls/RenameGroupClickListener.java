/*
 * Opens a rename dialog for the manager's group when its view is clicked. If the trade module
 * reports a positive maximum name length, it builds a custom dialog from rename_group_layout. That
 * dialog has a prefilled edit field, a character filter, a length watcher, two hint lines,
 * ConfirmRenameListener and CancelRenameListener. Otherwise it shows a plain AlertDialog around
 * the manager's custom editor layout, using CustomNameConfirmListener and DismissListener. The
 * stored original name lets CustomNameConfirmListener skip unchanged names.
 */
package com.drateto.mls;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drateto.variable.object.trade.ITradeOther;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

class RenameGroupClickListener implements View.OnClickListener {

    final String originalName;
    final MyFinanceListEditManager manager;

    RenameGroupClickListener(MyFinanceListEditManager manager, final String originalName)
    {
        this.manager = manager;
        this.originalName = originalName;
    }

    @Override
    public void onClick(View v)
    {
        // Stays 0 when TradeImpl.other is null or reports no limit, which selects the plain
        // AlertDialog path below.
        int maxNameLength = 0;
        final ITradeOther other = TradeImpl.other;
        if (other != null) {
            maxNameLength = other.getMaxGroupNameLength(manager.activity);
        }
        if (maxNameLength > 0) {
            // Marks the manager as editing; CancelRenameListener clears this flag.
            manager.isEditGroupName = true;

            LayoutInflater inflater = manager.activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.rename_group_layout, null);
            TextView mRenameGroupHintOne = (TextView) view.findViewById(R.id.rename_group_hintone);
            TextView mRenameGroupHintTwo = (TextView) view.findViewById(R.id.rename_group_hinttwo);
            TextView renameGroupTxt = (TextView) view.findViewById(R.id.group_name_change_txt);
            // Only the edit field is shown; the static label from the layout is hidden.
            renameGroupTxt.setVisibility(View.GONE);
            final DratetoEditText renameGroupEdit = (DratetoEditText) view.findViewById(R.id.group_name_change_edit);
            renameGroupEdit.setContentDescription("新群組名");

            // Prefills the field with the current title. The length watcher is added afterwards,
            // so this prefill does not change canNotClick.
            if (manager.titleTextView != null) {
                renameGroupEdit.setText(((TextView) manager.titleTextView).getText().toString());
                manager.editName = renameGroupEdit.getText().toString().trim();
            }
            renameGroupEdit.setTextColor(SkinUtility.getColor(SkinKey.Z05));
            renameGroupEdit.setSelection(renameGroupEdit.getText().length()); // 捲軸移到最後面
            renameGroupEdit.addTextChangedListener(new GroupNameLengthWatcher(this, renameGroupEdit, maxNameLength));
            // setFilters replaces the field's filter array with the character filter alone. Length
            // is enforced by the watcher instead.
            renameGroupEdit.setFilters(new InputFilter[] { new GroupNameInputFilter(this) });

            // Hint texts come from the message properties and fall back to the literal defaults
            // given here.
            UICalculator.setAutoText(mRenameGroupHintOne,
                                        CommonUtility.getMessageProperties(manager.activity)
                                                        .getProperty("CHANGE_NAME_HINT_ONE", "*最多輸入5個中、英、數。"),
                                        (int) UICalculator.getWidth(manager.activity),
                                        UICalculator.getRatioWidth(manager.activity, 10),
                                        Color.GRAY);

            UICalculator.setAutoText(mRenameGroupHintTwo,
                                        CommonUtility.getMessageProperties(manager.activity)
                                                        .getProperty("CHANGE_NAME_HINT_TWO", "*不可輸入空白、符號。"),
                                        (int) UICalculator.getWidth(manager.activity),
                                        UICalculator.getRatioWidth(manager.activity, 10),
                                        Color.GRAY);

            // The confirm and cancel labels are also looked up in the message properties. Both
            // listeners get the edit field so they can read its text and hide the keyboard.
            DratetoDialog dialog = DialogUtility.showTwoButtonViewDialog(manager.activity,
                    -999,
                    CommonUtility.getMessageProperties(manager.activity)
                                    .getProperty("SELF_GROUP_RENAME_TITLE", "編輯自選群組名稱"), view, CommonUtility
                                    .getMessageProperties(manager.activity).getProperty("CONFIRM", "確定"),
                    new ConfirmRenameListener(this, renameGroupEdit), CommonUtility
                                    .getMessageProperties(manager.activity).getProperty("CANCEL", ""),
                    new CancelRenameListener(this, renameGroupEdit), false);
            // Keeps the dialog showing after confirm, so ConfirmRenameListener can leave it open
            // for an empty name; on success it dismisses the dialog itself.
            dialog.setDimissOnPositiveButtonClicked(false);
            dialog.show();
        } else {
            // The button labels for this dialog come from the manager's messageProperties, with no
            // defaults.
            AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
            builder.setIcon(android.R.drawable.ic_menu_edit);
            builder.setTitle("編輯自選群組名稱").setView(manager.getCustomEditorLayout());

            builder.setPositiveButton(manager.messageProperties.getProperty("DIALOG_OK"),
                    new CustomNameConfirmListener(this));
            builder.setNegativeButton(manager.messageProperties.getProperty("DIALOG_CANCEL"),
                    new DismissListener(this));
            builder.show();
        }
    }

}
