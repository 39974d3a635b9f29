package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.securities.object.AccountUtility;

/**
 * The account picker: the account names in a list under the title. The caller's item listener
 * gets the position and closes the dialog itself.
 */
public class SelectAccountsDialog extends DratetoDialog {

    protected SelectAccountsDialog(Context context) {
        super(context);
    }

    public static class Builder extends DratetoDialog.Builder {
        private boolean useCustomFonts;

        public Builder(Context context) {
            super(context);
        }

        /** The names are drawn in the broker's own typeface (AccountUtility.setCustomTypeface). */
        public Builder setUseCustomFonts(boolean useCustomFonts) {
            this.useCustomFonts = useCustomFonts;
            return this;
        }

        public Builder setItems(String[] items, AdapterView.OnItemClickListener listener) {
            this.items = null;
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                    items == null ? new String[0] : items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (useCustomFonts && view instanceof TextView) {
                        AccountUtility.setCustomTypeface((Activity) getContext(), (TextView) view);
                    }
                    return view;
                }
            });
            listView.setOnItemClickListener(listener);
            setView(listView);
            return this;
        }

        @Override
        protected DratetoDialog newDialog() {
            return new SelectAccountsDialog(context);
        }
    }
}
