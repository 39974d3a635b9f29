package com.drateto.function.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.network.QMAWifiAuthorize;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.function.view.CommonAddCustomViewV2;
import com.drateto.function.view.CommonAddCustomViewV3;
import com.drateto.function.view.CommonCommissionOrderV3;
import com.drateto.function.view.CommonMenuViewV3;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/**
 * The app's pop-up windows: add a stock to a custom group, the stock menu, the commission order
 * menu, the stock search, the guide images and the QMA Wi-Fi login page. One pop-up is shown at a
 * time; showing another closes the previous one, and dismissPopup closes it.
 */
public class DratetoPopwindow {

	private static PopupWindow popupWindow;
	private static CommonMenuInterface commonMenuListener;

	private static PopupWindow show(Activity activity, View view, int width, int height)
	{
		dismissPopup();
		PopupWindow window = new PopupWindow(view, width, height, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		popupWindow = window;
		View root = activity.getWindow().getDecorView();
		window.showAtLocation(root, Gravity.CENTER, 0, 0);
		return window;
	}

	private static PopupWindow showFull(Activity activity, View view)
	{
		return show(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static void dismissPopup()
	{
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	/** The listener of the next stock menu's items. */
	public static void setCommonMenuListener(CommonMenuInterface listener)
	{
		commonMenuListener = listener;
	}

	public static CommonMenuInterface getCommonMenuListener()
	{
		return commonMenuListener;
	}

	/** The list of custom groups to add the stock to. */
	public static PopupWindow getCommonAddCustom(Activity activity, IFunction function, Bundle bundle, STKItem item, boolean fullScreen)
	{
		View view;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			view = new CommonAddCustomViewV3(activity, function, bundle, item).getView();
		} else {
			view = new CommonAddCustomViewV2(activity, function, bundle, item).getView();
		}
		if (fullScreen) {
			return showFull(activity, view);
		}
		return show(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The stock's menu; the chosen item goes to the listener set by setCommonMenuListener. */
	public static PopupWindow getCommonMenu(Activity activity, STKItem item, IFunction function, Bundle config)
	{
		View view = new CommonMenuViewV3(activity, item, function, config).getView();
		return show(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static PopupWindow getCommonCommissionOrderMenu(Activity activity, STKItem item, IFunction function, Bundle config)
	{
		View view = new CommonCommissionOrderV3(activity, item, function, config).getView();
		return show(activity, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The stock search; a chosen stock goes to searchInterface. */
	public static PopupWindow getCommonSearch(Activity activity, IFunction function, Bundle bundle, CommonSearchInterface searchInterface)
	{
		return getCommonSearch(activity, function, bundle, searchInterface, null, 0);
	}

	/** The stock search started with a code and limited to a stock type (0: all). */
	public static PopupWindow getCommonSearch(Activity activity, IFunction function, Bundle bundle, CommonSearchInterface searchInterface,
			String stockCode, int stockType)
	{
		View view = new BaseCommonSearchView(activity, function, bundle, searchInterface, stockCode, stockType).getView();
		return showFull(activity, view);
	}

	/** A guide image over the whole screen; a touch closes it. */
	public static PopupWindow getGuideView(Activity activity, Bitmap bitmap)
	{
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(0xB0000000);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopup();
			}
		});
		return showFull(activity, image);
	}

	/**
	 * Guide images shown one after another over the root view; after the last one the pop-up
	 * closes and leaveListener is called.
	 */
	public static PopupWindow getMultiGuideView(final Activity activity, final int[] resIds, View rootView,
			final View.OnClickListener leaveListener, boolean fullScreen)
	{
		if (resIds == null || resIds.length == 0) {
			return null;
		}
		final ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(0xB0000000);
		image.setImageResource(resIds[0]);
		image.setTag(0);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int next = (Integer)image.getTag() + 1;
				if (next < resIds.length) {
					image.setTag(next);
					image.setImageResource(resIds[next]);
				} else {
					dismissPopup();
					if (leaveListener != null) {
						leaveListener.onClick(v);
					}
				}
			}
		});
		return showFull(activity, image);
	}

	/** Guide images under a title in a scrolling page; a touch on the title closes it. */
	public static PopupWindow getScrollGuideView(Activity activity, int[] resIds, String title)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 24, 0, 24);
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissPopup();
			}
		});
		layout.addView(titleView);
		ScrollView scroll = new ScrollView(activity);
		LinearLayout images = new LinearLayout(activity);
		images.setOrientation(LinearLayout.VERTICAL);
		for (int resId : resIds) {
			ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			image.setImageResource(resId);
			images.addView(image);
		}
		scroll.addView(images);
		layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return showFull(activity, layout);
	}

	/**
	 * The QMA Wi-Fi login page (listener.getUrl()) in a web view; the page hands its result to
	 * listener.callback through the JavaScript object "QMA".
	 */
	public static PopupWindow getQmaWifiLogin(Activity activity, IFunction function, Bundle bundle,
			final QMAWifiAuthorize.IDataTransferListener listener)
	{
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new QMAWifiAuthorize(listener), "QMA");
		webView.loadUrl(listener.getUrl());
		return showFull(activity, webView);
	}
}
