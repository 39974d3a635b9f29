package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

/**
 * The order pop-up of a stock: its code and name, one row per order screen (config lists
 * COMMISSION_ORDER_CODE / COMMISSION_ORDER_NAME) and a cancel row. A chosen row closes the pop-up
 * and opens that screen with the stock's code (SODATA, its first field) added to the config
 * bundle. Subclasses give the colours.
 */
public abstract class BaseCommonCommissionOrder extends View {

	protected View popupView;
	protected Activity activity;
	protected STKItem stk;
	protected IFunction function;
	protected Bundle config;

	protected abstract int getTitleTextColor();

	protected abstract int getContentTextColor();

	protected abstract int getSubTextColor();

	protected abstract int getContentBackgroundRes();

	protected abstract int getBackgroundColor();

	protected abstract int getHeaderBackgroundRes();

	protected abstract int getDividerColor();

	public BaseCommonCommissionOrder(Context context) {
		super(context);
	}

	public BaseCommonCommissionOrder(Activity activity, STKItem stk, IFunction function, Bundle config) {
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
		String codesValue = configProperties.getProperty("COMMISSION_ORDER_CODE", "");
		String namesValue = configProperties.getProperty("COMMISSION_ORDER_NAME", "");
		final String[] codes = codesValue.length() == 0 ? new String[0] : codesValue.split(",");
		String[] names = namesValue.length() == 0 ? new String[0] : namesValue.split(",");
		int rowHeight = (int) UICalculator.getRatioWidth(activity, 44);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getBackgroundColor());

		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setBackgroundResource(getHeaderBackgroundRes());
		header.addView(row(stk.name, getTitleTextColor(), rowHeight));
		header.addView(row(stk.code, getSubTextColor(), rowHeight / 2));
		layout.addView(header);

		for (int i = 0; i < codes.length && i < names.length; i++) {
			final int position = i;
			View divider = new View(activity);
			divider.setBackgroundColor(getDividerColor());
			layout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			TextView item = row(names[i], getContentTextColor(), rowHeight);
			item.setBackgroundResource(getContentBackgroundRes());
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DratetoPopwindow.dismissPopup();
					Bundle args = new Bundle(config);
					args.putStringArray("SODATA", new String[]{stk.code});
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", codes[position]);
					bundle.putBundle("Config", args);
					function.doFunctionEvent(bundle);
				}
			});
			layout.addView(item);
		}

		TextView cancel = row(messageProperties.getProperty("CANCEL", "Cancel"), getTitleTextColor(), rowHeight);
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
}
