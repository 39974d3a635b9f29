/*
 * Shows a channel page in a web view inside a fragment. onCreate splits the CODE argument into the
 * channel code and two flags. onCreateView then shows or hides the custom action bar from the
 * first flag and builds the web view. The web view reads the channel code and the second flag back
 * through overridden callbacks. When certificate pinning is on, each request is first offered to
 * the helper, and onDestroyView clears the view references so the next view creation builds
 * everything again.
 */
package com.drateto.trade.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.widget.SecuritiesWebClientHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

/**
 * Fragment that hosts a channel page in a DratetoWebViewExt. Its behaviour is controlled by the
 * CODE argument.
 */
public class DratetoChannel extends BaseFragment {

	public static final String CODE = "code";
	public static final String NAME = "name";
  public static final String STKITEM = "stkitem";

	protected DratetoWebViewExt webView;
	/** Certificate pinning of the page's requests, made with the web view. */
	protected SecuritiesWebClientHelper securitiesWebClientHelper;

	protected Button backButton;
	protected String title;
	protected View rootView;
	protected boolean showActionBar;
	protected boolean sendExtraInfo;

	/**
	 * Part of CODE before the first "@". It is empty when CODE is missing or empty, and getChannel
	 * returns it to the page.
	 */
	protected String channelCode;

  private STKItem stkItem;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to the web view as well.
		webView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = fragmentArgs;
		String channel = bundle.getString(CODE, "");
		title = bundle.getString(NAME, "劵商功能");
    stkItem = (STKItem) bundle.getParcelable(STKITEM);

		// Defaults are an empty channel, the action bar shown and extra info sent. Each default
		// stays unless CODE supplies a non-empty part for it.
		channelCode = "";
		showActionBar = true;
		sendExtraInfo = true;

		// Code format: channel[@showActionBar(Y/N)[@sendExtraInfo(Y/N)]]
		if (!TextUtils.isEmpty(channel)) {
			// Example: "abc@N" gives channelCode "abc" and showActionBar false, and sendExtraInfo
			// stays true. "abc@@n" keeps the action bar (empty part) and turns extra info off. Any
			// value other than Y or y counts as no.
			String[] args = channel.split("@");

			channelCode = args[0];

			if (args.length > 1 && !TextUtils.isEmpty(args[1])) {
				showActionBar = args[1].equalsIgnoreCase("Y");
			}

			if (args.length > 2 && !TextUtils.isEmpty(args[2])) {
				sendExtraInfo = args[2].equalsIgnoreCase("Y");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs on every view creation, so the action bar is set up or hidden even when rootView
		// already exists.
		if (showActionBar) {
			setupActionBar(inflater, container);
		} else{
			getActionBarSafe().hide();
		}

		// The layout and web view are built only while rootView is null. onDestroyView resets it,
		// so each recreated view gets a new web view and a fresh startPage.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.drateto_channel_webview, null);

			ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content);
			webView = createWebView();

			// The "Features" properties are applied before prepareWebView and startPage run, in
			// that order.
			String webViewInfo = fragmentArgs.getString("Features", "");
			if(!TextUtils.isEmpty(webViewInfo)){
				webView.setWvprops(webViewInfo);
			}

			prepareWebView();

			webView.startPage(true);

			LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			vp.weight = 1;
			content.addView(webView, vp);
		}

		function.setBottomMenuEnable(false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		backButton = null;
		rootView = null;
		webView = null;
	}

	protected DratetoWebViewExt createWebView(){
		// A new helper is made for each web view; only interceptRequest below uses it.
		securitiesWebClientHelper = new SecuritiesWebClientHelper(getActivity());
		DratetoWebViewExt ret = new DratetoWebViewExtImpl(this, true) {

			@Override
			public String getChannel() {
				return channelCode;
			}

			@Override
			public String getExtra() {
				// Reads sendExtraInfo at call time, so setSendExtraInfo after creation changes
				// what later calls return.
				return sendExtraInfo ? UserGroup.getInstance().asJSONObject().toString() : "";
			}

			@Override
			public Object getPrevious() {
				return null;
			}

			@Override
			protected WebResourceResponse interceptRequest(WebView webView, WebResourceRequest request) {
				// With pinning off this returns null without calling the superclass. With it on, a
				// non-null helper response wins, and otherwise super handles the request.
				if (CommonInfo.isCertificatePinning) {
					// Gives the helper the fragment's current web view field, not the WebView
					// parameter of this callback.
					securitiesWebClientHelper.setWebView(DratetoChannel.this.webView);
					WebResourceResponse response = securitiesWebClientHelper.shouldInterceptRequest(webView, request);
					if (response != null) {
						return response;
					} else {
						return super.interceptRequest(webView, request);
					}
				} else {
					return null;
				}
			}
		};

		return ret;
	}

	/**
	 * Empty hook for subclasses. onCreateView calls it after the web view is created and given its
	 * "Features", and before startPage.
	 */
	protected void prepareWebView(){};

	/**
	 * Brings the shown page up to date after its view is (re)created: a channel opened for a stock
	 * (STKITEM) gives the page that stock's market.
	 */
	protected void updateView() {
		if (webView != null && stkItem != null) {
			webView.setMarket(stkItem.marketType);
		}
	}

	/**
	 * Only changes what later getExtra calls return; nothing here reloads the page.
	 */
	public void setSendExtraInfo(boolean extraInfo) {
		this.sendExtraInfo = extraInfo;
	}

	protected View setupActionBar(LayoutInflater inflater, ViewGroup container){
		ActionBar actionBar = getActionBarSafe();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(null);
		actionBar.setDisplayShowTitleEnabled(false);

		// Inflated against container without attaching, because it is handed to the action bar as
		// a custom view.
		View tradeActionbarNormal = inflater.inflate(R.layout.trade_actionbar_normal, container, false);

		// The views are looked up by tag, so the layout must carry the BtnLeft, BtnRight and Text
		// tags.
		backButton = (Button) tradeActionbarNormal.findViewWithTag("BtnLeft");
		backButton.setText(messageProperties.getProperty("BACK", ""));

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
		backButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops the fragment back stack.
				getFragmentManager().popBackStack();
			}
		});

		Button btnR = (Button) tradeActionbarNormal.findViewWithTag("BtnRight");
		// INVISIBLE hides the right button but keeps its space in the layout.
		btnR.setVisibility(View.INVISIBLE);

		TextView tv = (TextView) tradeActionbarNormal.findViewWithTag("Text");
		tv.setTextColor(Color.WHITE);
		tv.setText(title);

		actionBar.setCustomView(tradeActionbarNormal);
		return tradeActionbarNormal;
	}

}
