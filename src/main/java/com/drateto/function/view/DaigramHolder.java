package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.drateto.function.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

/**
 * A stock row of the diagram list (name, code, price, change and the delay tag), or the footer
 * that names the delayed source. A click or long click on the row goes to the itemEvent listener
 * with the row's position.
 */
public class DaigramHolder extends ParentViewHolder {

    /** Row events of the diagram list. */
    public interface itemEvent {
        void onItemClcik(int pos);

        void onItemLongClick(int pos, ImageView origin);
    }

    private final Activity activity;
    private itemEvent listener;
    private Bundle delayItem;
    private int position;

    private TextView nameView, codeView, dealView, rangeView, delayView;
    private ImageView iconView;

    /** The footer: says the list holds delayed quotes when delaySource is set. */
    public DaigramHolder(View itemView, Activity activity, int viewType, boolean delaySource) {
        super(itemView);
        this.activity = activity;
        TextView text = (TextView) itemView.findViewById(R.id.diagram_footer_text);
        if (text != null) {
            text.setText(delaySource ? CommonUtility.getMessageProperties(activity).getProperty("FINANCE_LIST_DELAY_HINT", "") : "");
            text.setVisibility(delaySource ? View.VISIBLE : View.GONE);
        }
    }

    /** A stock row; delayItem holds the codes (true) of delayed stocks. */
    public DaigramHolder(View itemView, Activity activity, itemEvent listener, Bundle delayItem) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        this.delayItem = delayItem;
        nameView = (TextView) itemView.findViewById(R.id.diagram_item_name);
        codeView = (TextView) itemView.findViewById(R.id.diagram_item_code);
        dealView = (TextView) itemView.findViewById(R.id.diagram_item_deal);
        rangeView = (TextView) itemView.findViewById(R.id.diagram_item_range);
        delayView = (TextView) itemView.findViewById(R.id.diagram_item_delay);
        iconView = (ImageView) itemView.findViewById(R.id.diagram_item_icon);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DaigramHolder.this.listener != null) {
                    DaigramHolder.this.listener.onItemClcik(position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (DaigramHolder.this.listener == null) {
                    return false;
                }
                DaigramHolder.this.listener.onItemLongClick(position, iconView);
                return true;
            }
        });
    }

    /** Fills the row with the item at pos of group gid. */
    public void bind(DaigramSTKItem item, String gid, int pos, boolean isCustom) {
        position = pos;
        STKItem stk = item.stkitem;
        if (nameView == null) {
            // the footer: nothing of a stock to show
            return;
        }
        if (stk == null) {
            nameView.setText("");
            codeView.setText("");
            dealView.setText("");
            rangeView.setText("");
            delayView.setVisibility(View.GONE);
            return;
        }
        nameView.setText(stk.name);
        codeView.setText(stk.code);
        delayView.setVisibility(isCustom && delayItem != null && delayItem.getBoolean(stk.code, false) ? View.VISIBLE : View.GONE);
        updateNC(item);
    }

    /** Refreshes the price and change of the row. */
    public void updateNC(DaigramSTKItem item) {
        STKItem stk = item.stkitem;
        if (stk == null) {
            return;
        }
        if (stk.error != null) {
            dealView.setText(stk.error);
            dealView.setTextColor(0xFFFFFFFF);
            rangeView.setText("");
            return;
        }
        dealView.setText(stk.deal == null ? "--" : stk.deal);
        rangeView.setText(stk.upDnPrice == null ? "" : stk.upDnPrice + (stk.range == null ? "" : " (" + stk.range + "%)"));
        int color = 0xFFFFFFFF;
        if ("+".equals(stk.upDnFlag)) {
            color = 0xFFFF3B30;
        } else if ("-".equals(stk.upDnFlag)) {
            color = 0xFF34C759;
        }
        dealView.setTextColor(color);
        rangeView.setTextColor(color);
    }
}
