/*
 * Wires the action buttons of a stock pop-up dialog to navigation: adding the stock to a custom
 * list, opening its detail page, and opening trend or finance analysis. Navigation goes through
 * IFunction.doFunctionEvent with a Bundle that carries "FunctionType", "FunctionEvent" and a
 * nested "Config" bundle. The two analysis buttons first send an "S" telegram for the stock code,
 * and they navigate only from the asynchronous callback, once the reply parses to a usable first
 * item. The mIsLogin flag switches the add and detail buttons to a path that stores the code in
 * AppInfo and goes back. Every handler dismisses the dialog before it returns.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.PopWindowDialog;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Holds the activity, the function host and the telegram singletons that the dialog handlers close
 * over. One instance can be bound to several dialogs.
 */
public class OnSTKItemClickListener
{
	private final boolean DEBUG = false;
	private final String TAG = "OnSTKItemClickListener";
	
	private Activity activity;
	private IFunction function;
	
	private View layout;
	protected Properties configProperties;
	protected Properties messageProperties;
	private FunctionTelegram telegramContent;
	private PublishTelegram telegram;
	
	private String code;
	
	private Utility utility;
	
	private String[] customGroupCode;
	private String[] customGroupName;
	private String gstks = "";
	private String gsn = "";
	private String gid = "1";
	/**
	 * Defaults to true, so the handlers take the logged-in path until setIsLogin(false) is called.
	 */
	private boolean mIsLogin = true;
	
	/**
	 * Leaves layout null. The property sets are loaded here because the handlers read message
	 * texts from them.
	 */
	public OnSTKItemClickListener(Activity activity, IFunction function)
	{
		this.activity = activity;
		this.function = function;
		
		layout = null;
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		
		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();
	}
	
	/**
	 * Order and sell listeners are registered only when the dialog is tradable and the listener is
	 * non-null, so a null argument leaves the dialog's existing listener in place. The remaining
	 * buttons are always bound by the four-argument overload.
	 */
	public void setDialogListener(final PopWindowDialog dialog, String name,
			String code, String marketType, View.OnClickListener orderButtonListener, View.OnClickListener sellClickListener)
	{
		if (dialog.tradable)
		{
			if (orderButtonListener != null)
			{
				dialog.setOnOrderButtonClickListener(orderButtonListener);
			}
			if (sellClickListener != null) {
				dialog.setOnSellClickListener(sellClickListener);
			}
		}
		
		setDialogListener(dialog, name, code, marketType);
	}
	
	/**
	 * The handlers read the flag when a button is clicked, not when they are bound, so a later
	 * change still takes effect.
	 */
	public void setIsLogin(boolean isLogin) {
		mIsLogin = isLogin;
	}
	
	/**
	 * The parameters are final so the anonymous handlers can capture them. Each dialog keeps the
	 * stock it was bound with, even though the code field holds only the last one.
	 */
	public void setDialogListener(final PopWindowDialog dialog, final String name,
			final String stockCode, final String marketType)
	{
		code = stockCode;
		
		dialog.setOnAddCustomClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// When not logged in, this stores the code and a show-add-list flag in static
				// AppInfo fields and goes back, instead of opening the add dialog.
				if (!mIsLogin) {
					AppInfo.appWidgetIDCode = stockCode;
					AppInfo.appWidgetShowAddCustomList = true;
					activity.onBackPressed();
					dialog.dismiss();
					return;
				}
				
				// Only code, name and market type are filled in; the add dialog receives an empty
				// Bundle.
				STKItem item = new STKItem();
				item.code = stockCode;
				item.name = name;
				item.marketType = marketType;
				DratetoPopwindow.getCommonAddCustom(activity, function,
						new Bundle(), item, false);
				
				dialog.dismiss();
			}
		});
		
		dialog.setOnOfferPriceClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (!mIsLogin) {
					AppInfo.appWidgetIDCode = stockCode;
					activity.onBackPressed();
					dialog.dismiss();
					return;
				}
				
				// Clears the stored window status before the detail screen opens.
				AppInfo.info.remove(AppInfoKey.WINDOWS_STATUS);
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "StockDetail");
				
				Bundle config = new Bundle();
				// The list holds one item and ItemPosition is 0, so the detail screen opens on
				// this stock.
				ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
				STKItem stk = new STKItem();
				stk.code = stockCode;
				stk.name = name;
				stk.marketType = marketType;
				itemSet.add(stk);
				config.putParcelableArrayList("ItemSet", itemSet);
				config.putInt("ItemPosition", 0);
				bundle.putBundle("Config", config);
				function.doFunctionEvent(bundle);
				
				dialog.dismiss();
			}
		});
		
		dialog.setOnTrendDiagnoseClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String telegramType = "S";
				// send returns at once. A negative rtCode is turned into a toast below, and the
				// dialog is dismissed either way, before any reply arrives.
				int rtCode = telegram.send(telegramType, telegramContent.getSTK(stockCode), new ICallback()
				{
					@Override
					public void callback(TelegramData telegramData)
					{
						int gatewayCode = telegramData.gatewayCode;
						int peterCode = telegramData.peterCode;
						
						// The reply counts as a success only when both the gateway code and the
						// peter code are 0; otherwise the server's message is shown.
						if (gatewayCode == 0 && peterCode == 0)
						{
							ArrayList<STKItem> listS = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).
								list;
							
							// A null or empty list, or a null first item, shows the error message
							// and opens nothing.
							if (listS == null || listS.isEmpty() || listS.get(0) == null)
							{
								ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
								return;
							}
							
							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							bundle.putString("FunctionEvent", "TrendAnalysis");
							
							Bundle config = new Bundle();
							// Passes the parsed first item together with the requested code.
							config.putParcelable("stkItem", listS.get(0));
							config.putString("Code", stockCode);
							bundle.putBundle("Config", config);
							function.doFunctionEvent(bundle);
						}
						else
						{
							ToastUtility.showMessage(activity, telegramData.message);
						}
					}
					
					@Override
					public void callbackTimeout()
					{
						// A timeout shows the configured timeout message and opens nothing.
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}
				});
				if (rtCode < 0) {
					ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, rtCode));
				}
				
				dialog.dismiss();
			}
		});
		
		dialog.setOnFinanceDiagnoseClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same request, checks and error toasts as the trend handler. Only the
				// FunctionEvent differs.
				final String telegramType = "S";
				int rtCode = telegram.send(telegramType, telegramContent.getSTK(stockCode), new ICallback()
				{
					@Override
					public void callback(TelegramData telegramData)
					{
						int gatewayCode = telegramData.gatewayCode;
						int peterCode = telegramData.peterCode;
						
						if (gatewayCode == 0 && peterCode == 0)
						{
							ArrayList<STKItem> listS = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, telegramData.content).
								list;
							
							if (listS == null || listS.isEmpty() || listS.get(0) == null)
							{
								ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
								return;
							}
							
							Bundle bundle = new Bundle();
							bundle.putString("FunctionType", "EventManager");
							bundle.putString("FunctionEvent", "FinanceAnalysis");
							
							Bundle config = new Bundle();
							config.putParcelable("stkItem", listS.get(0));
							config.putString("Code", stockCode);
							bundle.putBundle("Config", config);
							function.doFunctionEvent(bundle);
						}
						else
						{
							ToastUtility.showMessage(activity, telegramData.message);
						}
					}
					
					@Override
					public void callbackTimeout()
					{
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					}
				});
				if (rtCode < 0) {
					ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, rtCode));
				}
				
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same setup as the two-argument constructor, but it also keeps the given layout.
	 */
	public OnSTKItemClickListener(Activity activity, IFunction function, View layout)
	{
		this.layout = layout;
		this.activity = activity;
		this.function = function;
		
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		
		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();
	}
}
