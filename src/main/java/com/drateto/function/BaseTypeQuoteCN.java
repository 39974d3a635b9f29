package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.widget.DratetoTextView;

import java.util.Properties;

/**
 * China-market type quote list. The list shows the types named by config CN_Code / CN_Name; a type
 * whose code has its own "<code>_Code" list opens that sub-type list (message 2), any other type
 * (and any type of a sub-type list)
 * opens FinanceListManager with the type code as MarketType. Message 1 shows the list held in
 * market, title, codes and names again with the main action bar.
 */
public abstract class BaseTypeQuoteCN extends BaseFragment {
	protected View titleView;
	protected String market = "CN";
	protected String title;
	protected String[] codes;
	protected String[] names;
	/** List level: 1 the market's type list, 2 a sub-type list (V2 name). */
	protected int typeIndex = 1;
	/** List level under the V3 name; kept equal to typeIndex. */
	protected int quoteType = 1;
	/** The config properties (the V3 subclass reads the codes from here). */
	protected Properties properties;
	protected IFunction functionCaller;
	private LayoutInflater inflater;
	private ViewGroup container;
	private ListView listView;
	private TextView headerView;
	private ItemAdapter adapter;

	protected Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 2) {
				typeIndex = quoteType = msg.what;
				if (inflater != null) {
					if (msg.what == 1) {
						setActionBar(inflater, container);
					} else {
						setSubTypeActionBar(inflater, container);
					}
				}
				if (titleView instanceof TextView) {
					((TextView) titleView).setText(title);
				} else if (titleView instanceof DratetoTextView) {
					((DratetoTextView) titleView).setText(title);
				}
				if (headerView != null) {
					headerView.setText(title);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
				}
				return true;
			}
			return false;
		}
	});

	protected abstract void setActionBar(LayoutInflater inflater, ViewGroup container);

	protected abstract AbsListView.LayoutParams setItemLayoutParams();

	protected abstract int setItemResLayoutId();

	protected abstract int setItemTextBackgroundColor(int position);

	protected abstract int setItemTextColor();

	/** Action bar of a sub-type list; by default the back action bar. */
	protected void setSubTypeActionBar(LayoutInflater inflater, ViewGroup container) {
		setBackActionBar(inflater, container);
	}

	/** Action bar with a way back to the type list; by default the main action bar. */
	protected void setBackActionBar(LayoutInflater inflater, ViewGroup container) {
		setActionBar(inflater, container);
	}

	/** Visibility of the title row above the list (View.VISIBLE or View.GONE). */
	protected int getHeaderVisibility() {
		return getHeaderCount();
	}

	protected int getHeaderCount() {
		return View.VISIBLE;
	}

	protected void setItemBackground(View itemView, int position) {
	}

	/** Called after a type row was tapped and handled. */
	protected void onTypeItemClick(View view, int position) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		properties = configProperties;
		functionCaller = function;
		if (savedInstanceState != null && savedInstanceState.getString("market") != null) {
			market = savedInstanceState.getString("market");
			title = savedInstanceState.getString("title");
			codes = savedInstanceState.getStringArray("codes");
			names = savedInstanceState.getStringArray("names");
			typeIndex = quoteType = savedInstanceState.getInt("typeIndex", 1);
		} else {
			title = messageProperties.getProperty("TYPE_QUOTE_" + market + "_TITLE", "");
			codes = properties.getProperty(market + "_Code", "").split(",");
			names = properties.getProperty(market + "_Name", "").split(",");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("market", market);
		outState.putString("title", title);
		outState.putStringArray("codes", codes);
		outState.putStringArray("names", names);
		outState.putInt("typeIndex", typeIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		if (typeIndex == 2) {
			setSubTypeActionBar(inflater, container);
		} else {
			setActionBar(inflater, container);
		}
		if (titleView instanceof TextView) {
			((TextView) titleView).setText(title);
		} else if (titleView instanceof DratetoTextView) {
			((DratetoTextView) titleView).setText(title);
		}
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		headerView = new TextView(inflater.getContext());
		headerView.setText(title);
		headerView.setTextColor(setItemTextColor());
		headerView.setVisibility(getHeaderVisibility());
		root.addView(headerView);
		listView = new ListView(inflater.getContext());
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openType(position);
				onTypeItemClick(view, position);
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return root;
	}

	private void openType(int position) {
		String code = codes[position];
		String subCodes = properties.getProperty(code + "_Code");
		// two levels: a sub-type list's own code (09 in 09_Code) opens its list, not the sub-list again
		if (typeIndex == 1 && subCodes != null && properties.getProperty(code + "_Name") != null) {
			market = code;
			title = names[position];
			codes = subCodes.split(",");
			names = properties.getProperty(code + "_Name").split(",");
			handler.sendEmptyMessage(2);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("FunctionType", "EventManager");
			bundle.putString("FunctionEvent", "FinanceListManager");
			Bundle config = new Bundle();
			config.putString("MarketType", code);
			// the market's own quote server (HKQ, USQ, SSQ) answers the list
			config.putBoolean("isHKQuote", MarketType.isHongKang(code));
			config.putBoolean("isUSQuote", MarketType.isUSA(code));
			config.putBoolean("isCNQuote", MarketType.isChina(code));
			config.putString("FunctionName", names[position]);
			bundle.putBundle("Config", config);
			functionCaller.doFunctionEvent(bundle);
		}
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return codes == null ? 0 : Math.min(codes.length, names.length);
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(setItemResLayoutId(), parent, false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.item);
			text.setText(names[position]);
			text.setTextColor(setItemTextColor());
			text.setBackgroundColor(setItemTextBackgroundColor(position));
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			if (arrow != null) {
				arrow.setVisibility(View.VISIBLE);
			}
			setItemBackground(convertView, position);
			convertView.setLayoutParams(setItemLayoutParams());
			return convertView;
		}
	}
}
