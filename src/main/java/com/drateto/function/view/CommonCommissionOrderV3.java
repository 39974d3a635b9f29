/*
 * Answers the color and drawable hooks of BaseCommonCommissionOrder for the v3 look. It uses skin
 * colors W01, W04 and W02 for title, content and sub text, the shared item and v3 header
 * drawables, dark gray for the background, and a fixed divider color. getView exposes the
 * inherited popupView so callers can place the built popup.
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

public class CommonCommissionOrderV3 extends BaseCommonCommissionOrder {

	public CommonCommissionOrderV3(Context context) {
		super(context);
	}

	public CommonCommissionOrderV3(Activity activity, STKItem stk,
                                   IFunction function, Bundle config) {
		super(activity, stk, function, config);
	}

	@Override
	protected int getTitleTextColor() {
		return SkinUtility.getColor(SkinKey.W01);
	}

	@Override
	protected int getContentTextColor() {
		return SkinUtility.getColor(SkinKey.W04);
	}

	@Override
	protected int getSubTextColor() {
		return SkinUtility.getColor(SkinKey.W02);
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
	
	@Override
	protected int getDividerColor() {
		// A literal ARGB value with full alpha; unlike the text colors here, it is not taken from
		// SkinUtility, so it does not follow the skin.
		return 0xff1a2125;
	}

	public View getView() {
		return popupView;
	}
}
