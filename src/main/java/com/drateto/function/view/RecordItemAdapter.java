/*
 * ListView adapter showing STKItem rows with a code column, a name column and an add button.
 * Column widths are computed once from the screen width, and getView inflates or reuses a row
 * whose RecordViewHolder sits in the view tag before filling it. The add button opens
 * DratetoPopwindow's add-to-custom popup with the function and config given at construction, and
 * tapping the row records the stock code through CommonUtility.userRecord.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class RecordItemAdapter extends BaseAdapter {

    private final boolean DEBUG = false;
    private final String TAG = "RecordItemAdapter";

    private Activity activity;

    private IFunction function;

    private Bundle config;

    private ArrayList<STKItem> stkItemData;
    /**
     * record view
     */
    private int height;

    private int codeColumnWidth, nameColumnWidth, iconWidth;


    public RecordItemAdapter(Activity activity, IFunction function, Bundle config) {
        this.activity = activity;
        this.function = function;
        this.config = config;
        // Usable width is the screen width minus six scaled 5-unit gaps; the code column takes a
        // quarter, the icon a scaled 30, and the name the rest. Example: with a width of 1000 and
        // an icon width of 60, the code column is 250 and the name column 690.
        int width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
        this.height = (int) UICalculator.getRatioWidth(activity, 48);
        this.codeColumnWidth = width / 4;
        this.iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        this.nameColumnWidth = width - codeColumnWidth - iconWidth;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return (stkItemData == null) ? 0 : stkItemData.size();
    }

    @Override
    public Object getItem(int position) {
        return stkItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        View v;
        // Only new rows get their sizes set; reused rows keep the sizes set when they were
        // inflated.
        if (convertView == null) {
            holder = new RecordViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(R.layout.item_common_search_v2, parent, false);
            v.getLayoutParams().height = height;

            holder.addButton = (ImageView) v.findViewById(R.id.add_custom);
            holder.addButton.getLayoutParams().width = iconWidth;
            holder.addButton.getLayoutParams().height = iconWidth;

            holder.codeView = (TextView) v.findViewById(R.id.code);
            holder.codeView.getLayoutParams().width = codeColumnWidth;
            holder.codeView.getLayoutParams().height = height;
            holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

            holder.nameView = (TextView) v.findViewById(R.id.name);
            holder.nameView.getLayoutParams().width = nameColumnWidth;
            holder.nameView.getLayoutParams().height = height;
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (RecordViewHolder) v.getTag();
        }

        // Clean any cached values
        holder.addButton.setBackgroundResource(0);
        holder.codeView.setText("");
        holder.nameView.setText("");

        {
            // A new listener is made on every bind so that a recycled row opens the popup for its
            // current position.
            holder.addButton.setBackgroundResource(R.drawable.btn_add);
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DratetoPopwindow.getCommonAddCustom(activity, function, config, (STKItem) getItem(position), false);
                }
            };
            holder.addButton.setOnClickListener(listener);

            // Text is fitted to the column width at a scaled size of 16 in the Z06 skin color.
            UICalculator.setAutoText(holder.codeView, ((STKItem) getItem(position)).code, codeColumnWidth,
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.nameView, ((STKItem) getItem(position)).name, nameColumnWidth,
                    UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        }
        
        v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is read at click time, so a list replaced after binding is indexed by
				// the old position.
				CommonUtility.userRecord(activity, stkItemData.get(position).code);
			}
		});

        return v;
    }

    public ArrayList<STKItem> getsetStkItemArray() {
        // Returns the adapter's own list, not a copy.
        return stkItemData;
    }

    /**
     * The previous list is emptied before being replaced, unless it is the list passed in.
     * No redraw is triggered here.
     */
    public void setStkItemArray(ArrayList<STKItem> stkItem) {
        // Clearing the old list also empties it for any caller still holding it, such as one
        // obtained from getsetStkItemArray.
        if (stkItemData != null && stkItemData != stkItem) {
            stkItemData.clear();
        }
        this.stkItemData = stkItem;
    }

    /**
     * Caches a row's three child views so that reused rows skip findViewById.
     */
    private class RecordViewHolder {
        ImageView addButton;
        TextView codeView;
        TextView nameView;
    }
}
