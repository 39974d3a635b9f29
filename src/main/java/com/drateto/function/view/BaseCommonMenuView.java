package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The stock menu pop-up: the stock's name, one row per action, and a cancel row. The actions are
 * the config lists COMMON_MENU_CODE / COMMON_MENU_NAME (COMMON_MENU_STOCK_CODE / _NAME when the
 * config bundle says isStock), then CUSTOM_DELETE (not for another app's group, isOtherGroup) and
 * UPDATE_DELAY_ITEM (for a delayed item, isDelay). A chosen row closes the pop-up and goes to the
 * listener set by DratetoPopwindow.setCommonMenuListener. Subclasses give the colours.
 */
public abstract class BaseCommonMenuView extends View {

	protected View popupView;
	protected Activity activity;
	protected STKItem stk;
	protected IFunction function;
	protected Bundle config;

	protected abstract int getTitleTextColor();

	protected abstract int getContentTextColor();

	protected abstract int getContentBackgroundRes();

	protected abstract int getBackgroundColor();

	protected abstract int getHeaderBackgroundRes();

	protected abstract int getFooterBackgroundRes();

	public BaseCommonMenuView(Context context) {
		super(context);
	}

	public BaseCommonMenuView(Activity activity, STKItem stk, IFunction function, Bundle config) {
		super(activity);
		this.activity = activity;
		this.stk = stk;
		this.function = function;
		this.config = config == null ? new Bundle() : config;
		onCreateView();
	}

	private void onCreateView() {
		Properties configProperties = CommonUtility.getConfigProperties(activity);
		Properties messageProperties = CommonUtility.getMessageProperties(activity);
		boolean isStock = config.getBoolean("isStock", false);
		String[] codes = split(configProperties.getProperty(isStock ? "COMMON_MENU_STOCK_CODE" : "COMMON_MENU_CODE"));
		String[] names = split(configProperties.getProperty(isStock ? "COMMON_MENU_STOCK_NAME" : "COMMON_MENU_NAME"));
		final ArrayList<String> actionCodes = new ArrayList<String>();
		ArrayList<String> actionNames = new ArrayList<String>();
		for (int i = 0; i < codes.length && i < names.length; i++) {
			actionCodes.add(codes[i]);
			actionNames.add(names[i]);
		}
		if (!config.getBoolean("isOtherGroup", false)) {
			actionCodes.add("CUSTOM_DELETE");
			actionNames.add(messageProperties.getProperty("CUSTOM_DELETE", "Delete"));
		}
		if (config.getBoolean("isDelay", false)) {
			actionCodes.add("UPDATE_DELAY_ITEM");
			actionNames.add(messageProperties.getProperty("UPDATE_DELAY_ITEM", "Update"));
		}

		int rowHeight = (int) UICalculator.getRatioWidth(activity, 44);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getBackgroundColor());

		TextView title = row(stk == null ? "" : (stk.name == null ? stk.code : stk.name), getTitleTextColor(), rowHeight);
		title.setBackgroundResource(getHeaderBackgroundRes());
		layout.addView(title);

		for (int i = 0; i < actionCodes.size(); i++) {
			final int position = i;
			TextView item = row(actionNames.get(i), getContentTextColor(), rowHeight);
			item.setBackgroundResource(getContentBackgroundRes());
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DratetoPopwindow.dismissPopup();
					CommonMenuInterface listener = DratetoPopwindow.getCommonMenuListener();
					if (listener != null) {
						listener.onClickCallBack(actionCodes.get(position), position);
					}
				}
			});
			layout.addView(item);
		}

		TextView cancel = row(messageProperties.getProperty("CANCEL", "Cancel"), getTitleTextColor(), rowHeight);
		cancel.setBackgroundResource(getFooterBackgroundRes());
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DratetoPopwindow.dismissPopup();
			}
		});
		layout.addView(cancel);
		popupView = layout;
	}

	private TextView row(String text, int color, int height) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(SkinUtility.getTextColor(color));
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return view;
	}

	private static String[] split(String value) {
		return value == null || value.length() == 0 ? new String[0] : value.split(",");
	}
}
