/*
 * Shows the basic-data page in a full-screen WebView with the action bar hidden, adding product
 * and device identifiers to a configured URL. onAttach collects the identifiers and onCreateView
 * reads the base URL. init then builds the query, and initContent sets up the WebView and loads
 * it, in that order. A progress bar follows the loading, and a JavaScript bridge named "external"
 * lets the page ask the app to go back to the menu.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drateto.loginflow.MobileAuth;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;

/**
 * 基本資料
 * 以WebView顯示基本資料內容
 */
public class FundationInfoFrame extends BaseFragment {
	private final String TAG = "FundationInfoFrame";
	private final boolean DEBUG = false;
	private View layout = null;
	private ProgressBar progressBar;
	private DratetoWebView dratetoWebView;
	
	private String url;
	private String prodId;
	private String uid;
	private String SN;
	private String hardwareId;
	private Handler handlerJavaScript = new Handler();

	@Override
	public String getShortCutCode() {
		return "MENU_I16";
	}
	
	/**
	 * Appends to the url read in onCreateView, so it must run after that assignment and before
	 * initContent loads the page. Since onCreateView reassigns url first, re-creating the view
	 * does not append the parameters twice.
	 */
	public void init() {
		url += prodId + "&ver=" + SN + 
				"&uid=" + uid + "&hid=" + hardwareId;
	}
	
	public void initContent() {
		dratetoWebView = (DratetoWebView) layout
				.findViewById(R.id.androidcht_ui_webview_framelayout_webview);
		// The WebView background turns black only when FUNDATION_NEW_VERSION2 is "Y", in any
		// letter case.
		if(configProperties.getProperty("FUNDATION_NEW_VERSION2", "N").equalsIgnoreCase("Y")) {
			dratetoWebView.setBackgroundColor(Color.BLACK);
		}
		dratetoWebView.getSettings().setBuiltInZoomControls(false);
		dratetoWebView.getSettings().setUseWideViewPort(true);
		dratetoWebView.getSettings().setLoadWithOverviewMode(true);
		
		dratetoWebView.setScrollContainer(false);
		dratetoWebView.setWebChromeClient(new FundWebChormeClient());
		dratetoWebView.setWebViewClient(new FundWebViewClicnt());
		// The page reaches JavaScriptListener.notify by calling external.notify(...).
		dratetoWebView.addJavascriptInterface(new JavaScriptListener(), "external");
		dratetoWebView.loadUrl(url);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		actionBar().hide();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		prodId = CommonInfo.prodID;
		uid = CommonInfo.uniqueID;
		// The phone value from MobileAuth takes the place of CommonInfo.uniqueID whenever it is
		// non-empty.
		if (MobileAuth.getUniquePhone() != null && MobileAuth.getUniquePhone().length() > 0) {
			uid = MobileAuth.getUniquePhone();
		}
		SN = CommonInfo.getSN();
		hardwareId = PhoneInfo.imei;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		url = configProperties.getProperty("FUNDATION_URL2", "");
		mainActivity.setBottomMenuEnable(true);
		// 隐藏上方工具列
		actionBar().hide();
		layout = inflater.inflate(R.layout.fragment_framelayout_webview, container, false);
		layout.setBackgroundColor(Color.BLACK);
		progressBar = (ProgressBar)layout.findViewById(R.id.phone_progress);
		progressBar.setVisibility(View.INVISIBLE);
		init();
		initContent();
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 回來時要顯示上方工具列
		actionBar().show();
	}
	
	class FundWebViewClicnt extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressBar.isShown()){
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPageFinished(view, url);
		}
	}

	class FundWebChormeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			// Shown while loading is below 100 percent and hidden at 100; onPageFinished also
			// hides it.
			if(!progressBar.isShown()&&newProgress<100){
				progressBar.setVisibility(View.VISIBLE);
			}else if(progressBar.isShown() && newProgress==100){
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	final class JavaScriptListener {
		@JavascriptInterface
		public void notify(final String message) {
			// Bridge calls arrive off the UI thread, so the work is posted to handlerJavaScript,
			// which was created on the thread that built the fragment.
			handlerJavaScript.post(new Runnable() {
				public void run() {
					String subMethodName = null;
					if (message.toUpperCase().startsWith("FUN")) {
						// Takes the text after the first "=", e.g. "fun=back;" gives "back;",
						// which matches below and sends the menu event. With no "=", indexOf is -1
						// and the whole message is kept.
						subMethodName = message.substring(message.indexOf("=") + 1, message.length());
						if (subMethodName != null)
						{
							if(subMethodName.equalsIgnoreCase("BACK;")) {
								Bundle bundle = new Bundle();
								bundle.putString("FunctionType", "EventManager");
								bundle.putString("FunctionEvent", "Menu");
								mainActivity.doFunctionEvent(bundle);
							}
						}
					}
				}
			});
		}
	}
}
