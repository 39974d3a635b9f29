package com.drateto.mls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.account.BaseFragment;

public class CMONEY extends BaseFragment
{
	private DratetoWebViewExt mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Called for its base-class setup only; the view it returns is discarded and the web view
		// is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);

		mWebView = new WebViewExtForCMONEY(activity);

		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.startPage(true);

		return mWebView;

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The action bar is hidden while this page is shown (in onResume: the menu's view, destroyed
		// after this one is made, shows it again) and shown again in onDestroyView.
		getActionBarSafe().hide();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		getActionBarSafe().show();
	}

}
