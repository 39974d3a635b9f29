package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The stock search pop-up: a code or name typed in (or the one it was opened with) is sent as a
 * SEARCHSTK query to the quote server, the matches are listed, and a chosen stock goes to the listener set by setListener,
 * else to the search interface the view was made with. The pop-up closes after a choice and with
 * the back button.
 */
public class BaseCommonSearchView extends View {

	private static CommonSearchInterface staticListener;

	private Activity activity;
	private IFunction function;
	private Bundle bundle;
	private CommonSearchInterface searchInterface;
	private int stockType;
	private LinearLayout rootView;
	private EditText editText;
	private ArrayAdapter<String> adapter;
	private final ArrayList<STKItem> items = new ArrayList<STKItem>();
	private Properties messageProperties;

	/**
	 * A listener that takes the chosen stock in place of the view's own interface, for every
	 * search view until it is set again.
	 */
	public static void setListener(CommonSearchInterface listener) {
		staticListener = listener;
	}

	public BaseCommonSearchView(Context context) {
		super(context);
	}

	public BaseCommonSearchView(Activity activity, IFunction function, Bundle bundle, CommonSearchInterface searchInterface,
			String stockCode, int stockType) {
		super(activity);
		this.activity = activity;
		this.function = function;
		this.bundle = bundle;
		this.searchInterface = searchInterface;
		this.stockType = stockType;
		messageProperties = CommonUtility.getMessageProperties(activity);
		onCreateView();
		if (stockCode != null && stockCode.length() > 0) {
			editText.setText(stockCode);
			search();
		}
	}

	public View getView() {
		return rootView;
	}

	private void onCreateView() {
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		Button back = new Button(activity);
		back.setText(messageProperties.getProperty("BACK", "Back"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.hiddenKeyboard(activity, editText);
				DratetoPopwindow.dismissPopup();
			}
		});
		bar.addView(back);
		editText = new EditText(activity);
		editText.setSingleLine(true);
		editText.setHint(messageProperties.getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				search();
				return true;
			}
		});
		bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button go = new Button(activity);
		go.setText(messageProperties.getProperty("SEARCH", "Search"));
		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		bar.addView(go);
		rootView.addView(bar);

		ListView listView = new ListView(activity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utility.hiddenKeyboard(activity, editText);
				DratetoPopwindow.dismissPopup();
				CommonSearchInterface listener = staticListener != null ? staticListener : searchInterface;
				if (listener != null) {
					listener.onStkItem(items.get(position), position);
				}
			}
		});
		rootView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	private void search() {
		final String key = editText.getText().toString().trim();
		if (key.length() == 0) {
			ToastUtility.showMessage(activity, messageProperties.getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
			return;
		}
		Utility.hiddenKeyboard(activity, editText);
		String param = FunctionTelegram.getInstance().getQuerySTKName(key, "0123I", 0, CommonInfo.getMarketString());
		if (function != null) {
			function.showProgressDialog();
		}
		int ret = PublishTelegram.getInstance().send("S", param, new ICallback() {
			@Override
			public void callback(final TelegramData telegramData) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (function != null) {
							function.dismissProgressDialog();
						}
						if (telegramData.gatewayCode != 0 || telegramData.peterCode != 0) {
							ToastUtility.showMessage(activity, telegramData.message);
							return;
						}
						SearchData data = ParserTelegram.parseSearchV2(CommonUtility.copyByteArray(telegramData.content));
						items.clear();
						adapter.clear();
						if (data.count > 0 && data.stk != null) {
							for (STKItem item : data.stk) {
								items.add(item);
								adapter.add(item.code + "  " + item.name);
							}
						} else {
							ToastUtility.showMessage(activity, messageProperties.getProperty("NO_MATCH_DATA", ""));
						}
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void callbackTimeout() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (function != null) {
							function.dismissProgressDialog();
						}
						ToastUtility.showMessage(activity,
								messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""));
					}
				});
			}
		});
		if (ret < 0) {
			if (function != null) {
				function.dismissProgressDialog();
			}
			ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, ret));
		}
	}
}
