/*
 * Shows the local page apply.htm full screen in a web view, hiding the action bar while the
 * fragment's view exists and showing it again in onDestroyView. onAttach loads the property sets,
 * and onCreateView inflates the layout and calls initContent. initContent sets up the web view,
 * adds a chrome client that drives the progress bar and a page client that passes
 * CommonInfo.uniqueID to the page's SetUID function, exposes JavaScriptListener to the page as
 * "external", and loads the file's bytes as UTF-8 text. The page sends commands back through
 * external.notify, which hands them to handlerJavaScript.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoWebView;

public class UnderwritingBallot extends BaseFragment{

	private final String TAG = "UnderwritingBallot"; 
	private DratetoWebView dratetoWebView;
	private View layout = null;
	private ProgressBar progressBar;
	/**
	 * Bound to the looper of the thread that builds the fragment; notify posts its work here
	 * because WebView calls JavaScript interface methods on a separate thread.
	 */
	private Handler handlerJavaScript = new Handler();

	public UnderwritingBallot(){
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Hidden here as well as in onCreateView.
		getActionBar().hide();
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState){

		getActionBar().hide();
		layout = inflater.inflate(R.layout.fragment_framelayout_webview, container , false);
		// Opaque black behind the web view.
		layout.setBackgroundColor(0xff000000);
		progressBar = (ProgressBar)layout.findViewById(R.id.phone_progress);
		initContent();
		
		return layout;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		getActionBar().show();
	}
	
	public void initContent(){
				
		dratetoWebView = (DratetoWebView)layout.findViewById(R.id.androidcht_ui_webview_framelayout_webview);
		dratetoWebView.getSettings().setBuiltInZoomControls(false);
		
		// Build.VERSION.SDK is the API level as a string, so it is parsed; above 8 means API 9 or
		// later.
		if(Integer.parseInt(Build.VERSION.SDK)>8){
			dratetoWebView.getSettings().setUseWideViewPort(true);
		}
		
		dratetoWebView.getSettings().setJavaScriptEnabled(true);
		dratetoWebView.getSettings().setBuiltInZoomControls(false);
		dratetoWebView.getSettings().setUseWideViewPort(true);
		dratetoWebView.setScrollContainer(false);
        dratetoWebView.setWebChromeClient(new FundWebChormeClient());
        dratetoWebView.setWebViewClient(new FundWebViewClicnt());
        dratetoWebView.setFocusableInTouchMode(true);
        dratetoWebView.requestFocus(android.view.View.FOCUS_DOWN);
        // Page scripts reach this object as external; only methods marked @JavascriptInterface can
        // be called.
        dratetoWebView.addJavascriptInterface(new JavaScriptListener(), "external");
        
        try{
            byte [] item = CommonUtility.loadFile(activity, "apply.htm");
            
            // The base URL points at the app's files directory, so relative links in the page
            // resolve against files stored there.
            dratetoWebView.loadDataWithBaseURL("file:///data/data/"+
            		activity.getPackageName() + "/files/",
            		new String(item,"utf-8"),
            		"text/html",
            		"utf-8",
            		null);
        }
        catch(Exception e){
        }

        // Hidden once the load is requested; the chrome client shows the bar again while progress
        // is below 100.
        progressBar.setVisibility(View.INVISIBLE);
	}
	
	class FundWebChormeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view , int newProgress){
			// At 40 percent with the bar hidden it is shown; at 100 with the bar shown it is
			// hidden; other cases leave it as it is.
			if(!progressBar.isShown() && newProgress < 100){
				progressBar.setVisibility(View.VISIBLE);
			}
			else if(progressBar.isShown() && newProgress == 100){
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	class FundWebViewClicnt extends WebViewClient{
		@Override
		public void onPageFinished(WebView view , String url){
			if(progressBar.isShown())
				progressBar.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
			// Runs after every finished page and passes the id inside single quotes, so the loaded
			// page must define SetUID.
			view.loadUrl("javascript:SetUID('"+ CommonInfo.uniqueID +"');");
		}
	}
	
	final class JavaScriptListener{
		
		@JavascriptInterface
		public void notify(final String command)
		{
			// Posting moves the parsing and onBackPressed onto the handler's thread.
			handlerJavaScript.post(new Runnable(){

				@Override
				public void run() {
					String commandStr = null;
					
					// Only commands starting with "FUN" are parsed, case-insensitively. "FUN=BACK"
					// gives "BACK". With no "=", indexOf is -1, so "FUNBACK" is kept whole.
					// BACK returns as the back key does; other results are only logged, and only
					// when debug logging is on.
					if(command.toUpperCase().startsWith("FUN"))
						commandStr = command.substring(command.indexOf("=") + 1 , command.length());						
						
					if(commandStr != null){
						if(!commandStr.equalsIgnoreCase("BACK") && Logger.getDebug()){
							Log.e(TAG , "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT ["+ command +"]");
						}
						else if(commandStr.equalsIgnoreCase("BACK")){
							activity.onBackPressed();
						}
					}
					else if(Logger.getDebug()){
						Log.e(TAG , "CAN NOT PARSE COMMAND FROM WEB JAVASCRIPT ["+ command +"]");
					}
				}
				
			});
		}
	}
}
