package com.drateto.trade.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drateto.widget.utility.DialogUtility;

/**
 * Same check as MyTextWatcher, without the skip flag. editText and fragment must be
 * assigned before text changes arrive.
 */
class CustomLoginPageFragment$1 implements TextWatcher {
    EditText editText;
    CustomLoginPageFragment fragment;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(count<=0){
            return ;
        }

        // the newly entered text
        String newInputStr = s.subSequence(start, start + count).toString();

        boolean isInput = newInputStr.matches("(?s).*[^\\x00-\\xff].*") || newInputStr.matches("[\\u4e00-\\u9fa5]+");

        if (isInput) {
            DialogUtility.showSimpleAlertDialog(fragment.getActivity(), "輸入格式有誤，請重新輸入!").show();
            editText.setText("");
            editText.setSelection(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
