package com.drateto.trade.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.R;
import com.drateto.widget.DratetoTextView;

/**
 * One tick row of the price detail list: time, deal price, change, volume and unit.
 */
public class PriceDetailViewHolder extends RecyclerView.ViewHolder {

    public TextView tv_time;
    public DratetoTextView tv_deal;
    public DratetoTextView tv_updn;
    public DratetoTextView tv_volume;
    public TextView tv_unit;

    public PriceDetailViewHolder(View itemView) {
        super(itemView);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_deal = (DratetoTextView) itemView.findViewById(R.id.tv_deal);
        tv_updn = (DratetoTextView) itemView.findViewById(R.id.tv_updn);
        tv_volume = (DratetoTextView) itemView.findViewById(R.id.tv_volume);
        tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
    }
}
