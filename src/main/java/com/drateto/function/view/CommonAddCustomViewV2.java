/*
 * Supplies the looks and content for the add-to-custom-list popup that BaseCommonAddCustomView
 * builds: black iOS-style buttons, white item backgrounds, skin-based text colors and a visible
 * count. setupHeader looks up the header close button in the inherited popupView and sizes it from
 * the screen width. initData loads list names from cloudPortfolioHelper for the inherited
 * customListType. getTitleText picks the stock code or the stock name depending on the market
 * type.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class CommonAddCustomViewV2 extends BaseCommonAddCustomView {

	private final String TAG = CommonAddCustomViewV2.class.getSimpleName();
	private final boolean DEBUG = false;

	public CommonAddCustomViewV2(Context context) {
		super(context);
	}

	public CommonAddCustomViewV2(Activity activity, IFunction function,
                                 Bundle config, STKItem stk) {
		super(activity, function, config, stk);
	}

	public View getView() {
		return popupView;
	}

	@Override
	protected int getBackButtonBackgroundResource() {
		return R.drawable.selector_btn_ios_black;
	}

	@Override
	protected void setupHeader() {
		headerAddButton = (Button) popupView.findViewById(R.id.head_close_button);
		headerAddButton.setBackgroundResource(R.drawable.selector_btn_ios_black);
		// The height is 40 units scaled to the screen width by UICalculator; the label is fitted
		// to a quarter of the screen width at a scaled size of 14.
		headerAddButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
		UICalculator.setAutoText(headerAddButton, messageProperties.getProperty("CLOSE"), (int) UICalculator.getWidth(activity) / 4, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.Z06));
		headerAddButton.setVisibility(View.VISIBLE);
		// Sets a fixed accessibility description for the close button, separate from the localized
		// CLOSE label shown on it.
		headerAddButton.setContentDescription("關閉");
	}

	@Override
	protected int getFullGroupTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getCountVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected void initData() {
		// Unlike the V3 and V4 variants, this uses the inherited customListType instead of a fixed
		// ALL type, so which names appear depends on the base's setting.
		itemTitles = cloudPortfolioHelper.getListNameArray(activity, customListType);
	}

	@Override
	protected int getItemBackgroundResource() {
		return R.drawable.shape_popup_background_white;
	}

	@Override
	protected int getNormalTextColor() {
		return SkinUtility.getColor(SkinKey.Z05);
	}

	@Override
	protected int getListBackgroundResource() {
		return R.drawable.shape_popup_background_01;
	}

	/**
	 * Left empty so the list view keeps the layout the base gives it.
	 */
	@Override
	protected void setupListView() {
		// 不調整listView
	}

	@Override
	protected int getRootBackgroundResource() {
		return R.drawable.shape_popup_background_01;
	}

	@Override
	protected String getTitleText() {
		// For market types 11, 12 and 13 the title shows stkItem.code instead of stkItem.name. A
		// null marketType falls through to the name, so the null check must come before the equals
		// calls.
		if (stkItem.marketType != null &&
				(stkItem.marketType.equals("11") || stkItem.marketType.equals("12") || stkItem.marketType.equals("13"))) {
			return stkItem.code;
		}

		return stkItem.name;
	}
}
