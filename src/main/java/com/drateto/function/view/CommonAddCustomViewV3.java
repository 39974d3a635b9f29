/*
 * Styles the add-to-custom-list popup from BaseCommonAddCustomView with skin colors and the v3
 * popup drawables. setupHeader fetches the close button from popupView, scales its height and
 * label from the screen width, and shows it. initData always loads names for
 * EnumSet.CustomListType.ALL, so the inherited customListType plays no part here. The count stays
 * visible, and the title is always the stock name.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drateto.function.R;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class CommonAddCustomViewV3 extends BaseCommonAddCustomView {

	private final String TAG = CommonAddCustomViewV3.class.getSimpleName();
	private final boolean DEBUG = false;

	public CommonAddCustomViewV3(Context context) {
		super(context);
	}

	public CommonAddCustomViewV3(Activity activity, IFunction function,
                                 Bundle config, STKItem stk) {
		super(activity, function, config, stk);
	}

	public View getView() {
		return popupView;
	}

	@Override
	protected int getBackButtonBackgroundResource() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected void setupHeader() {
		headerAddButton = (Button) popupView.findViewById(R.id.head_close_button);
		headerAddButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
		// The height is 40 units scaled to the screen width; the label fits a quarter of the
		// screen width at a scaled size of 14, in the Z06 skin color.
		headerAddButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
		UICalculator.setAutoText(headerAddButton, messageProperties.getProperty("CLOSE"), (int) UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		headerAddButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getFullGroupTextColor() {
		return SkinUtility.getColor(SkinKey.Z06);
	}

	@Override
	protected int getCountVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected void initData() {
		// Fixed to ALL list types, whatever customListType the base holds.
		itemTitles = cloudPortfolioHelper.getListNameArray(activity, EnumSet.CustomListType.ALL);
	}

	@Override
	protected int getItemBackgroundResource() {
		return R.drawable.bg_item_common_add_custom;
	}

	@Override
	protected int getNormalTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getListBackgroundResource() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	/**
	 * A no-op, so the list view keeps its base layout.
	 */
	@Override
	protected void setupListView() {
		// 不調整listView
	}

	@Override
	protected int getRootBackgroundResource() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	/**
	 * Always the stock name, even for the market types whose V2 title shows the code.
	 */
	@Override
	protected String getTitleText() {
		return stkItem.name;
	}
}
