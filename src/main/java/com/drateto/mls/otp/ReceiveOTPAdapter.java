/*
 * List adapter that shows each ReceiveOTP's contact text beside a checkbox. Ticking or unticking
 * writes TYPE_CHECKED or TYPE_NOCHECKED into the item's type, and getSelectPosition later reads
 * those types back. The checkboxes and the selection share state only through the items.
 */
package com.drateto.mls.otp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drateto.mls.R;

import java.util.ArrayList;

class ReceiveOTPAdapter extends BaseAdapter{
	private int tempPosition = -1;
	private final LayoutInflater inflater;
	/**
	 * The same list object the caller passed in, so type changes are visible to the caller too.
	 */
	private final ArrayList<ReceiveOTP> receiveInfo;
	private Context context;

	public ReceiveOTPAdapter(Context context, ArrayList<ReceiveOTP> setReceiveInfo) {
		this.context = context;
		this.receiveInfo = setReceiveInfo;
		this.inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}

	public int getCount() {
		return this.receiveInfo.size();
	}

	public Object getItem(int position) {
		return this.receiveInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Indexes of checked items in list order; types 1, 0, 1 give [0, 2], and an empty list gives
	 * an empty result.
	 */
	public ArrayList<Integer> getSelectPosition() {
		ArrayList<Integer> array = new ArrayList<>();
		for (int i = 0; i < receiveInfo.size(); i++) {
			if (receiveInfo.get(i).getType() == ReceiveOTP.TYPE_CHECKED) {
				array.add(i);
			}
		}
		return array;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReceiveOTP mReceiveOTPInfo = receiveInfo.get(position);
		final ViewHolder holder;
		// Recycled rows reuse the holder saved in the tag instead of looking the views up again.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.receive_otp_item,
					null);

			holder = new ViewHolder();
			holder.checkBox = convertView
					.findViewById(R.id.receive_otp_checkbox);
			holder.textView = convertView
					.findViewById(R.id.receive_otp_text);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder)convertView.getTag();

		holder.textView.setText(mReceiveOTPInfo.getUserContactInfo());
		holder.checkBox.setId(position);

		// The old listener is removed first: a recycled checkbox still holds the listener for a
		// previous row, and setChecked would otherwise write this row's state into that row's
		// item.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(mReceiveOTPInfo.getType() == ReceiveOTP.TYPE_CHECKED);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mReceiveOTPInfo.setType(ReceiveOTP.TYPE_CHECKED);
				} else {
					mReceiveOTPInfo.setType(ReceiveOTP.TYPE_NOCHECKED);
				}
			}
		});
		if(mReceiveOTPInfo.getType() == ReceiveOTP.TYPE_CHECKED) {
			holder.checkBox.setChecked(true);
		}
		return convertView;
	}
	private class ViewHolder{
		CheckBox checkBox;
		TextView textView;
	}
}
