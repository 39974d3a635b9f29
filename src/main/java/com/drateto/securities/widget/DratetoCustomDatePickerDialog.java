package com.drateto.securities.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drateto.securities.object.ACCInfo;

/**
 * A dialog to pick a date (month 0-11), starting at the given date; OK reports the date picked.
 */
public class DratetoCustomDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(CustomDatePicker view, int year, int month, int day);
    }

    private final CustomDatePicker picker;

    public DratetoCustomDatePickerDialog(Context context, final OnDateSetListener listener, int year, int month,
                                         int day) {
        super(context);
        picker = new CustomDatePicker(context);
        picker.init(year, month, day, null);
        setView(picker);
        setButton(BUTTON_POSITIVE, ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus();
                if (listener != null) {
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, ACCInfo.getMessage("CANCEL"), (DialogInterface.OnClickListener) null);
    }

    public CustomDatePicker getDatePicker() {
        return picker;
    }
}
