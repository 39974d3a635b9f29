/*
 * Fills the styling hooks of BaseCommonMenuView for the v3 look. It uses skin color W01 for both
 * title and content text, the shared item drawable for content, the v3 popup drawable for header
 * and footer, and dark gray for the background. getView returns the inherited popupView for the
 * caller to host.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

public class CommonMenuViewV3 extends BaseCommonMenuView {

	private Activity activity;
	private STKItem stk;
	private final String TAG = CommonMenuViewV3.class.getSimpleName();
	private final boolean DEBUG = false;

	public CommonMenuViewV3(Context context) {
		super(context);
	}

	public CommonMenuViewV3(Activity activity, STKItem stk,
                            IFunction function, Bundle config) {
		super(activity, stk, function, config);
	}

	@Override
	protected int getTitleTextColor() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getContentTextColor() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getContentBackgroundRes() {
		return R.drawable.bg_item_common_add_custom;
	}

	@Override
	protected int getBackgroundColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getHeaderBackgroundRes() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	/**
	 * Same drawable as the header, so the top and bottom of the menu match.
	 */
	@Override
	protected int getFooterBackgroundRes() {
		return R.drawable.bg_common_popwindow_head_v3;
	}

	public View getView() {
		return popupView;
	}
}
