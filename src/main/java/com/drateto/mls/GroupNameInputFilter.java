/*
 * Rejects any inserted text unless every character is a CJK ideograph from U+4E00 to U+9FA5 or an
 * ASCII or full-width letter or digit.
 */
package com.drateto.mls;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GroupNameInputFilter implements InputFilter {

    final RenameGroupClickListener owner;

    GroupNameInputFilter(final RenameGroupClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend)
    {
        String filter = "^[\\u4e00-\\u9fa5\\uFF10-\\uFF19\\uFF41-\\uFF5A\\uFF21-\\uFF3Aa-zA-Z0-9]+$";
        Pattern p = Pattern.compile(filter);
        Matcher m = p.matcher(source.toString());
        // Returning "" drops the whole inserted chunk, so pasting "ab!" inserts nothing; null
        // keeps the source unchanged.
        if (!m.matches())
            return "";
        else
            return null;
    }

}
