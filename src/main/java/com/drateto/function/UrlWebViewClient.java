package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeOther;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class UrlWebViewClient extends WebViewClient{

	/**
	 * The command name in a link must match one of these exactly, since doActionPage looks it up
	 * with valueOf.
	 */
	private enum StrList 
	{$SO, $SY, $FO, $GO, $EO, $STOCK, $UPPAGE, $INFO, $URL};
	
	/**
	 * Implemented by the host screen to receive titles, error text, quote results and fragment
	 * changes.
	 */
	public interface WebViewClientCallback
	{
		void settitleView(String[] Titles, String Url);
		String SendTelegramError(int ErrorCode);
		void handleSTK(STKItem item);
		void msetNewFragment(String FragmentTag, Bundle data);
	}

	Activity activity;
	private WebViewClientCallback clientCallback;
	private float scale = 1;
	private String rootPath;
	private Properties messageProperties;
	private IFunction function;

	public UrlWebViewClient (Activity activity, IFunction function, Properties messageProperties)
	{
		this.activity = activity;
		// Removed from file URLs in shouldOverrideUrlLoading so only the command text is left.
		this.rootPath = "file://" + this.activity.getFilesDir().getPath() + "/";
		this.function = function;
		this.messageProperties = messageProperties;
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// True only when a network is active and it is Wi-Fi; no active network gives false.
		return (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType());
	}

	public float getScale()
	{
		return scale;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (view != null)
			view.invalidate();
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) 
	{
		super.onScaleChanged(view, oldScale, newScale);
		// Keeps the latest zoom so getScale reflects what the user set.
		scale = newScale;
	}

	public void setClientCallback(WebViewClientCallback callback)
	{
		clientCallback = callback;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Matches tel: anywhere in the URL and trims what follows, so "abc tel: 123 " dials "123".
		if (url.indexOf("tel:") > -1)
		{
			url = url.substring(url.indexOf("tel:") + 4).trim();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url));
			activity.startActivity(intent);

			return true;
		}
		else if (url.indexOf("file://") == 0)
		{
			// Keeps the text after "/files/" (7 characters), so ".../files/$INFO(a,b)" becomes
			// "$INFO(a,b)".
			return doActionPage(url.substring(url.indexOf("/files/") + 7).replace(this.rootPath, ""), view);
		}
		else
		{
			// startsWith("http") already matches https URLs.
			if (url.startsWith("http") || url.startsWith("https"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));				
		        view.getContext().startActivity(intent);
				return true;
			}
			else
			{
				// Any exception, including one from a null TradeImpl.other, gives false, so the
				// web view loads the URL itself.
				boolean ans = false;
				try{
					ans = TradeImpl.other.customOverrideUrlLoad(url);
				}
				catch(Exception e){}
				return ans;
			}
		}
	}
	
	private boolean doActionPage(String urlPage, WebView view){
		
		String Report_url="";
		String value = "";
		String strCmd = urlPage;
		// Returning false lets the web view load an ordinary local page.
		if (strCmd.charAt(0) != '$')
			return false;
		
		// For "$INFO(T,M)" value is "$INFO", sData is "T,M" and ValueList is ["T","M"]; the split
		// limit of 50 caps the parts at 50 and keeps trailing empty strings.
		value = strCmd.substring(0,strCmd.indexOf("("));
		String sData= strCmd.substring(strCmd.indexOf("(")+1,strCmd.lastIndexOf(")"));
		
		String []ValueList = sData.split(",",50); 
		
		// valueOf throws IllegalArgumentException for a name not in StrList.
		switch(StrList.valueOf(value))
		{
		case $SO:
		case $SY:
			break;
		case $STOCK:
		{
			// The server name is chosen from the first argument, the stock code; a negative return
			// means the request was not sent, and otherwise the reply arrives later through the
			// callback.
			int result = PublishTelegram.getInstance()
					.send(PublishTelegram.getInstance().getServerName(ValueList[0], true),
							FunctionTelegram.getInstance().getSTK(ValueList[0]), new ICallback() {
				@Override
				public void callback(TelegramData telegramData) {
					// Success needs both codes to be zero; the first parsed item is passed on, or
					// null when the parser returns no list.
					if(telegramData.gatewayCode==0
							&& telegramData.peterCode==0){
						byte[] data = CommonUtility.copyByteArray(telegramData.content);
						ArrayList<STKItem> list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data).list;
						STKItem item = list==null? null : list.get(0);
						clientCallback.handleSTK(item);
					}
					else{
						ToastUtility.showMessage(activity, telegramData.message);
						function.dismissProgressDialog();
					}
				}

				@Override
				public void callbackTimeout() {
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					function.dismissProgressDialog();
				}
			});
			// On a send failure the callback only supplies the message text, and the progress
			// dialog is closed here.
			if(0> result)
			{
				ToastUtility.showMessage(activity, clientCallback.SendTelegramError(result));
				function.dismissProgressDialog();
			}
		}
			break;
		
		case $UPPAGE:
		{
			//return to last page
				if (view.canGoBack()) {
					// Steps back only when the web view has history; otherwise the command does
					// nothing.
					view.goBack();
				}
		}
			break;
		case $FO:
		case $GO:
		case $EO:
		{
		}
			break;
		case $INFO:
		{
			// Argument 0 is the dialog title and argument 1 the message.
			Bundle data = new Bundle();
			data.putString("title", ValueList[0]);
			data.putString("message", ValueList[1]);				
			
			DialogUtility.showNormalAlertDialog(activity, data, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();				
		}
			break;
		case $URL:
		{
			try {
				// For $URL, argument 0 is a Y flag, argument 2 is a URL-encoded title and argument
				// 3 the target address.
				Report_url = URLDecoder.decode(ValueList[2], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(Report_url==null)	Report_url="";
			if(true == ValueList[0].equalsIgnoreCase("Y"))
			{
				String tmpTelegram = ValueList[3];
				boolean isfree = false;
				// "x free;abc" becomes "abc" and counts as free; a bare "free;" is only 5
				// characters and is not treated as free.
				if (tmpTelegram.length() > 5 && tmpTelegram.indexOf("free;") > -1)
				{
					tmpTelegram = tmpTelegram.substring(tmpTelegram.indexOf("free;") + "free;".length()); 
					isfree = true;
				}

				int teleCharge = TeleCharge.getCharge();

				// The page opens without asking when it is free, the charge value is 0 or 5, or
				// the device is on Wi-Fi; otherwise the user must first accept the charge notice.
				if (isfree || teleCharge == 0 || teleCharge == 5 || isWifi())
				{
					ITradeOther other = TradeImpl.other;

					// When the trade module accepts handling it, the address opens in an outside
					// app instead of a new fragment.
					if (other != null && other.doIntentPage(activity))
					{
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tmpTelegram)));
					}
					else
					{
						String[] urls = {tmpTelegram, Report_url};					
											
						Bundle data = new Bundle();	
						data.putString("webviewtitle", urls[1]);
						data.putString("webviewrul", urls[0]);
						// Set only on this path; the fragment opened after the charge notice gets
						// no such flag.
						data.putBoolean("webviewonlyrul", true);

						clientCallback.msetNewFragment("ShowWebUrl", data);
					}
				}
				else
				{
					final String urls[] = {ValueList[3], Report_url};
					DialogUtility.showTwoButtonAlertDialog(
							activity,
							android.R.drawable.ic_dialog_alert,
							messageProperties.getProperty("MSG_NOTIFICATION"),
							messageProperties.getProperty("TO_SAY_CHARGE"),
							messageProperties.getProperty("OK"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Bundle data = new Bundle();	
									data.putString("webviewtitle", urls[1]);
									data.putString("webviewrul", urls[0]);

									clientCallback.msetNewFragment("ShowWebUrl", data);									
								}
							},
							messageProperties.getProperty("CANCEL"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							},
							true
							).show();
				}
			}
			else
			{
				// Without the Y flag, all arguments and the decoded title go to the host to update
				// its title view.
				clientCallback.settitleView(ValueList, Report_url);
			}
		}
			break;
		
		default:
			break;
		}
		// Each recognised command returns true, so the web view does not try to load the command
		// URL.
		return true;
	}
}
