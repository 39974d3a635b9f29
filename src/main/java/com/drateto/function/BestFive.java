package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.BestFiveOrderView;

/**
 * Best five bid/ask page that BestFiveFrame and OddLotBestFiveFrame put into their layouts: the
 * item's five bids and asks, drawn by BestFiveOrderView, merged with each push.
 */
public class BestFive extends BaseFragment {

	private final STKItem mItemData = new STKItem();
	private BestFiveOrderView mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = new BestFiveOrderView(activity);
		if (arguments != null && arguments.getParcelable("stkItem") != null) {
			STKItemUtility.copyItem(mItemData, (STKItem) arguments.getParcelable("stkItem"));
		}
		mView.setItemData(mItemData);
		return mView;
	}

	@Override
	public void setSTKItem(STKItem item) {
		STKItemUtility.copyItem(mItemData, item);
		refreshData();
	}

	@Override
	public void pushStock(STKItem oldItem, STKItem newItem) {
		activity.runOnUiThread(() -> {
			STKItemUtility.updateItem(mItemData, newItem, Boolean.valueOf(true));
			refreshData();
		});
	}

	@Override
	public void refreshData() {
		if (mView != null) {
			mView.setItemData(mItemData);
			mView.invalidate();
		}
	}
}
