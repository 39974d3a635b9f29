package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.MarketType;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Type quote screen: a row of market tabs (marketCodes / marketNames from setupMarketList) over the
 * list of types of the chosen market. loadTypeList(market) makes sure config holds
 * "<market>_Code" and "<market>_Name"; a tapped type opens FinanceListManager with its code as
 * MarketType.
 */
public class TypeQuoteV2 extends BaseFragment {
	protected StringBuilder marketCodeBuilder;
	protected StringBuilder marketNameBuilder;
	protected String[] marketCodes;
	protected String[] marketNames;
	protected View rootView;
	protected View titleBarView;
	private int marketIndex = 0;
	private String[] typeCodes = new String[0];
	private final ArrayList<String> typeNames = new ArrayList<>();
	private ArrayAdapter<String> typeAdapter;
	private LinearLayout tabLayout;

	/**
	 * Fills marketCodes and marketNames: the markets of the type quote menu (Utility.getMarketMenuInfo,
	 * config MARKET_MENU_CODE / MARKET_MENU_NAME).
	 */
	protected void setupMarketList() {
		String[] menuInfo = Utility.getMarketMenuInfo(activity);
		marketCodeBuilder = new StringBuilder(menuInfo[0]);
		marketNameBuilder = new StringBuilder(menuInfo[1]);
		marketCodes = marketCodeBuilder.toString().split(",");
		marketNames = marketNameBuilder.toString().split(",");
	}

	/**
	 * Makes sure config holds the type list of this market ("<type>_Code" and "<type>_Name"). The
	 * base class reads what config already has.
	 */
	protected void loadTypeList(String type) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupMarketList();
		// The menu stores the market picked with the menu entry (see Menu) under
		// TypeQuoteThreeMarketClickPosition.
		SharePreferenceManager preference = new SharePreferenceManager(activity);
		preference.loadPreference();
		marketIndex = preference.getInt("TypeQuoteThreeMarketClickPosition", 0);
		if (savedInstanceState != null) {
			marketIndex = savedInstanceState.getInt("marketIndex", marketIndex);
		}
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		rootView = root;

		titleBarView = inflater.inflate(R.layout.actionbar_style_simple, root, false);
		View back = titleBarView.findViewById(R.id.actionbar_left);
		if (back instanceof TextView) {
			((TextView) back).setText(messageProperties.getProperty("BACK", ""));
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		((DratetoTextView) titleBarView.findViewById(R.id.actionbar_title)).setText(
				messageProperties.getProperty("TYPE_QUOTE_TITLE", ""));
		root.addView(titleBarView);

		tabLayout = new LinearLayout(inflater.getContext());
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < marketNames.length; i++) {
			Button tab = new Button(inflater.getContext());
			tab.setText(marketNames[i]);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMarket(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		tabLayout.setVisibility(marketNames.length > 1 ? View.VISIBLE : View.GONE);
		root.addView(tabLayout);

		ListView listView = new ListView(inflater.getContext());
		typeAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, typeNames);
		listView.setAdapter(typeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "FinanceListManager");
				Bundle config = new Bundle();
				config.putString("MarketType", typeCodes[position]);
				// the market's own quote server (HKQ, USQ, SSQ) answers the list
				config.putBoolean("isHKQuote", MarketType.isHongKang(typeCodes[position]));
				config.putBoolean("isUSQuote", MarketType.isUSA(typeCodes[position]));
				config.putBoolean("isCNQuote", MarketType.isChina(typeCodes[position]));
				config.putString("FunctionName", typeNames.get(position));
				bundle.putBundle("Config", config);
				function.doFunctionEvent(bundle);
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		showMarket(marketIndex < marketCodes.length ? marketIndex : 0);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the screen's own bar stands in its view: the activity's bar is hidden (shown again in onDestroyView)
		getActionBar().hide();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("marketIndex", marketIndex);
	}

	private void showMarket(int index) {
		marketIndex = index;
		typeNames.clear();
		typeCodes = new String[0];
		if (index < marketCodes.length && marketCodes[index].length() > 0) {
			String market = marketCodes[index];
			loadTypeList(market);
			Properties config = configProperties;
			String codes = config.getProperty(market + "_Code", config.getProperty("Custom_" + market + "_Code", ""));
			String names = config.getProperty(market + "_Name", config.getProperty("Custom_" + market + "_Name", ""));
			String[] codeArray = codes.split(",");
			String[] nameArray = names.split(",");
			int count = codes.length() > 0 ? Math.min(codeArray.length, nameArray.length) : 0;
			typeCodes = new String[count];
			for (int i = 0; i < count; i++) {
				typeCodes[i] = codeArray[i];
				typeNames.add(nameArray[i]);
			}
		}
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == index);
		}
		typeAdapter.notifyDataSetChanged();
	}
}
