/*
 * Builds a tabbed list of function menu entries with a search box and optional speech input.
 * onCreate reads comma-separated codes and names from config properties into parallel lists and a
 * code-to-name Bundle, or restores them from saved state. onCreateView then parses
 * "common_OPTCAT.txt" into tab names and per-tab code lists filtered through that Bundle, and
 * builds one ListView per tab inside a ViewPager. Search and list clicks each pack a Bundle with
 * FunctionType "EventManager" for functionCallback.doFunctionEvent, while subclasses supply
 * layout, colours, visibility and the action bar through abstract hooks. idNameMapping must be
 * filled before psraeOPTCAT runs, and tabNames must be non-null for the pager to be built.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseOptionFrameList extends BaseFragment {
	private final String TAG = "OptionFrameListV3";
	private final boolean DEBUG = false;

	protected View rootView;

	private String inputString;
	private EditText searchTextET;
	/**
	 * Filled from the same loop as olderMenuNames, so index i of one always pairs with index i of
	 * the other.
	 */
	private ArrayList<String> olderFunctionIDs;
	private ArrayList<String> olderMenuNames;
	/**
	 * Maps each function code to its display name; a code repeated in the config keeps the name
	 * given last.
	 */
	private Bundle idNameMapping;
	/**
	 * One inner list per tab in tab order, holding only codes that have a non-empty name;
	 * newFunctionNames is built in parallel.
	 */
	private ArrayList<ArrayList<String>> newFunctionIDs;
	private ArrayList<ArrayList<String>> newFunctionNames;
	private TextView errorView;

	private ViewPager viewPager;
	private String[] tabNames;
	private ViewPagerAdapter pagerAdapter;
	private ArrayList<View> views;
	private ArrayList<String> titles;
	private ArrayList<ItemAdapter> itemAdapters;
	/**
	 * Side length in design units, scaled by getRatioWidth, for the square speech button.
	 */
	private static int BTN_HEIGHT = 36;

	/**
	 * Request code for the speech recognizer; onActivityResult reacts to this code only.
	 */
	private final int RESULT_SPEECH = 1001;
	/**
	 * Selected tab; item clicks read it to choose which tab's code list to send.
	 */
	private int tabIndex = 0;
	private boolean setSearchText = false;

	/**
	 * A non-OK result or missing data shows the speech error toast; otherwise the recognizer's
	 * phrase list is posted to the handler, which puts the first phrase into the search box.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SPEECH) {
			// The result list is passed through the handler instead of being set directly.
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Message msg = Message.obtain();
				msg.what = INPUT_SPEECH_TO_TEXT;
				msg.obj = text;
				handler.sendMessage(msg);
			} else {
				ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {

			String funcList = configProperties.getProperty("04_Code");
			String name = configProperties.getProperty("04_Name");

			// len comes from the code list, so the name list needs at least as many entries: codes
			// "A,B,C" with names "x,y" throws ArrayIndexOutOfBoundsException at i = 2.
			String[] funcArray = funcList.split(",");
			String[] nameArray = name.split(",");
			int len = funcArray.length;

			idNameMapping = new Bundle();

			olderFunctionIDs = new ArrayList<String>();
			olderMenuNames = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				olderFunctionIDs.add(funcArray[i]);
				olderMenuNames.add(nameArray[i]);
				// A Bundle serves as the string map so it can go into the saved state unchanged.
				idNameMapping.putString(funcArray[i], nameArray[i]);
			}

			// The stored tab index is read, but the next line sets tabIndex to 0, so a fresh start
			// opens the first tab.
			SharePreferenceManager preference = new SharePreferenceManager(activity);
			preference.loadPreference();
			tabIndex = preference.getInt(SharePreferenceKey.OPTION_FRAME_LIST_TAB_INDEX_RECORD, 0);
			tabIndex = 0;
		} else {
			// Reads back the keys written in onSaveInstanceState; newFunctionIDs is not among them
			// and is rebuilt from the file in onCreateView.
			olderFunctionIDs = savedInstanceState.getStringArrayList("olderFunctionIDs");
			olderMenuNames = savedInstanceState.getStringArrayList("olderMenuNames");
			idNameMapping = savedInstanceState.getBundle("idNameMapping");
			tabIndex = savedInstanceState.getInt("tabIndex");
			tabNames = savedInstanceState.getStringArray("tabNames");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Runs on every view creation, so the tab data is reparsed each time the view is rebuilt.
		functionCallback.setBottomMenuEnable(true);

		// A null file or a read exception skips parsing; tabNames then keeps its restored or null
		// value, and with newFunctionIDs null every adapter reports zero rows.
		byte[] rawData = CommonUtility.loadFile(activity, "common_OPTCAT.txt");
		if (rawData != null) {
			String content = null;
			try {
				content = Utility.readString(rawData);
			} catch (Exception e) {
			}

			if (content != null) {
				psraeOPTCAT(content);

			}
		}
		setActionBar(inflater, container);

		// Recreated before the tab loop so that index i in this list matches tab i and page i.
		itemAdapters = new ArrayList<>();

		rootView = inflater.inflate(R.layout.fragment_option_frame_list_v3, container, false);
		rootView.findViewById(R.id.upper_search_layout).setVisibility(getSearchLayoutVisibility());

		errorView = (TextView) rootView.findViewById(R.id.error_text);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		searchTextET = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
		searchTextET.setHint(messageProperties.getProperty("SEARCH_HINT", ""));
		searchTextET.setText("");
		searchTextET.setSingleLine();
		searchTextET.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
		// Clears the validation error state on the first edit after a rejected search.
		searchTextET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (errorView.getVisibility() == View.VISIBLE) {
					errorView.setVisibility(View.GONE);
					searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z05));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		((Button) rootView.findViewById(R.id.search_btn)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);

		((Button) rootView.findViewById(R.id.search_btn)).setBackgroundResource(SkinUtility.getColor(SkinKey.W01));

		UICalculator.setAutoText((Button) rootView.findViewById(R.id.search_btn), messageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(activity) / 5f), UICalculator.getRatioWidth(activity, 16),
				SkinUtility.getColor(SkinKey.Z06));

		((Button) rootView.findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.hiddenKeyboard(activity, v);

				if (searchTextET.getText().toString().trim().length() > 0) {

					if (!CheckEditText.isSafeWord(searchTextET.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
						searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z11));
						errorView.setVisibility(View.VISIBLE);
						return;
					}

					final Bundle mianBundle = new Bundle();
					mianBundle.putString("FunctionType", "EventManager");
					mianBundle.putString("FunctionEvent", "OptionSearchFrame");
					Bundle config = new Bundle();
					config.putString("in", searchTextET.getText().toString().trim());
					mianBundle.putBundle("Config", config);
					functionCallback.doFunctionEvent(mianBundle);
				} else {
					ToastUtility.showNormalToast(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
				}

			}
		});
		// The speech button is set up only when speech input is supported; the search text is then
		// smaller, 14 instead of 16 ratio units, to leave room for it.
		if (CommonUtility.isSupportSpeechToText(activity, TeleCharge.getChargeType())) {
			ImageButton ivInputText = ((ImageButton) rootView.findViewById(R.id.speak_now));
			ivInputText.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));

			ivInputText.getLayoutParams().height = ivInputText.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, BTN_HEIGHT);

			ivInputText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						// The search box is cleared only once the recognizer starts; with no
						// recognizer installed ActivityNotFoundException shows a toast and the
						// text stays.
						startActivityForResult(intent, RESULT_SPEECH);
						searchTextET.setText("");
					} catch (ActivityNotFoundException a) {
						ToastUtility.showMessage(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});

			ivInputText.setVisibility(View.VISIBLE);

			searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
			searchTextET.setPrivateImeOptions("nm");
		} else {
			searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		}

		// Without tab names no pager is set up, so changeTab is never called and viewPager stays
		// null.
		if (tabNames == null) {
			return rootView;
		}

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		int len = tabNames.length;
		// One ListView and one adapter per tab, with the adapter's currentPage set to the tab
		// index i.
		for (int i = 0; i < len; i++) {
			ListView lv = new ListView(activity);
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setDividerHeight(0);

			ItemAdapter itemAdapter = new ItemAdapter();
			itemAdapter.setCurrentPage(i);
			itemAdapters.add(itemAdapter);
			lv.setAdapter(itemAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle main = new Bundle();
					main.putString("FunctionType", "EventManager");

					Bundle data = new Bundle();
					data.putStringArrayList("functionIDs", newFunctionIDs.get(tabIndex));
					data.putStringArrayList("functionNames", newFunctionNames.get(tabIndex));
					data.putString("functionID", newFunctionIDs.get(tabIndex).get(position));
					data.putString("functionName", (String) itemAdapters.get(tabIndex).getItem(position));
					data.putInt("selected", position);
					data.putBoolean("isOption", true);
					main.putString("FunctionEvent", "OptionTFrame");
					main.putBundle("Config", data);

					functionCallback.doFunctionEvent(main);

				}

			});
			lv.setContentDescription("ListView");
			views.add(lv);
		}

		titles = new ArrayList<String>();
		len = tabNames.length;
		for (int j = 0; j < len; j++) {
			titles.add(tabNames[j]);
		}

		pagerAdapter = new ViewPagerAdapter(views, titles);
		viewPager.setAdapter(pagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setVisibility(View.VISIBLE);
		tabs.setViewPager(viewPager);
		// Page changes arrive through the tab strip, which forwards them here so that tabIndex and
		// the stored preference follow every swipe or tab tap.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Selects the starting tab, which also writes it to preferences.
		changeTab(tabIndex);

		return rootView;
	}

	/**
	 * Saves exactly the fields onCreate restores; the per-tab code lists are rebuilt from the file
	 * instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArrayList("olderFunctionIDs", olderFunctionIDs);
		outState.putStringArrayList("olderMenuNames", olderMenuNames);
		outState.putBundle("idNameMapping", idNameMapping);
		outState.putInt("tabIndex", tabIndex);
		outState.putStringArray("tabNames", tabNames);
	}

	/**
	 * Needs viewPager to be set; each call also writes the index to shared preferences.
	 */
	private void changeTab(int index) {
		tabIndex = index;
		viewPager.setCurrentItem(tabIndex);

		SharePreferenceManager preference = new SharePreferenceManager(activity);
		preference.loadPreference();
		preference.putInt(SharePreferenceKey.OPTION_FRAME_LIST_TAB_INDEX_RECORD, tabIndex);
	}

	/**
	 * Each CRLF-separated line has the form "TabName=code1,code2". For "T1=A,B\r\nT2=C", tabNames
	 * is [T1, T2] and codes is [[A, B], [C]]. A line with nothing after "=" splits to one element,
	 * throws, and sets tabNames to null before any lists are built.
	 */
	private void psraeOPTCAT(String content) {

		String[] section = content.split("\r\n");
		int len = section.length;
		tabNames = new String[len];

		String[][] codes = new String[len][];
		String[][] names = new String[len][];
		for (int i = 0; i < len; i++) {
			try {
				tabNames[i] = section[i].split("=")[0];
				codes[i] = section[i].split("=")[1].split(",");
				names[i] = section[i].split("=")[1].split(",");
			} catch (Exception e) {
				e.printStackTrace();
				tabNames = null;
				return;
			}
		}

		newFunctionIDs = new ArrayList<ArrayList<String>>();
		newFunctionNames = new ArrayList<ArrayList<String>>();
		// Codes with no name in idNameMapping are dropped, so a tab's list can be shorter than its
		// line in the file, or empty.
		for (int i = 0; i < len; i++) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> names_ = new ArrayList<String>();
			for (int j = 0; j < codes[i].length; j++) {
				String name = idNameMapping.getString(codes[i][j], "");
				if (!name.equals("")) {
					ids.add(codes[i][j]);
					names_.add(idNameMapping.getString(codes[i][j]));
				}
			}
			newFunctionIDs.add(ids);
			newFunctionNames.add(names_);
		}
	}

	protected abstract int getArrowVisibility();

	protected abstract int getSearchLayoutVisibility();

	protected abstract void setActionBar(LayoutInflater inflater, ViewGroup container);

	protected abstract int setItemResLayoutId();

	protected abstract AbsListView.LayoutParams setItemLayoutParams();

	protected abstract int setItemTextColor();

	protected abstract int setItemTextBackgroundColor(int position);

	protected abstract void customizeItemView(View convertView, int position);

	/**
	 * Lists the names of one tab's codes, choosing the tab through currentPage; row layout,
	 * colours and extra styling come from the subclass hooks.
	 */
	protected class ItemAdapter extends BaseAdapter {

		private int currentPage = 0;

		@Override
		public int getCount() {
			// newFunctionIDs is null until a parse succeeds, and the check keeps the list empty in
			// that case.
			return newFunctionIDs == null ? 0 : newFunctionIDs.get(currentPage).size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the display name looked up by the code at that row, not the code itself.
			return idNameMapping.getString(newFunctionIDs.get(currentPage).get(arg0));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and sizes a row only when there is no recycled view, then fills text and
			// colours on every call.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				View v = null;

				int id = setItemResLayoutId();

				v = activity.getLayoutInflater().inflate(id, parent, false);

				// This fixed 48-unit height applies only until setItemLayoutParams replaces the
				// layout params below.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
				v.setLayoutParams(layoutParams);
				v.setContentDescription((String) getItem(position));

				holder.titleView = ((TextView) v.findViewById(R.id.item));
				holder.titleView.setTextColor(setItemTextColor());
				holder.arrowView = ((ImageView) v.findViewById(R.id.arrow));
				holder.arrowView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
				holder.arrowView.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
				holder.arrowView.setVisibility(getArrowVisibility());
				v.setTag(holder);
				convertView = v;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);
			// Cleared first so that if setAutoText leaves no text, the check at the end hides the
			// row rather than showing a recycled row's old name.
			holder.titleView.setText("");
			convertView.setContentDescription((String) getItem(position));
			// Text is fitted into half the screen width minus 10 ratio units, with the font size
			// taken from the list_font_size integer resource.
			UICalculator.setAutoText(holder.titleView, (String) getItem(position), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity, 10)),
					UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

			holder.titleView.setBackgroundColor(setItemTextBackgroundColor(position));
			// Runs after the default styling, so subclass changes take precedence, except the
			// layout params set next.
			customizeItemView(convertView, position);

			convertView.setLayoutParams(setItemLayoutParams());

			if (holder.titleView.getText().toString().equals("")) {
				convertView.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView titleView;
			ImageView arrowView;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}
	}

	/**
	 * Uses the prebuilt list views themselves as the page objects, which is why isViewFromObject
	 * compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> pageViews;
		private ArrayList<String> pageTitles;

		public ViewPagerAdapter(ArrayList<View> imageViews, ArrayList<String> titles) {
			this.pageViews = imageViews;
			this.pageTitles = titles;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// The page count comes from the title list, which holds one entry per tab, the same as
			// the views list.
			return pageViews == null ? 0 : pageTitles.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}
	}

	/**
	 * Applies a speech result to the search box on the looper of the thread that constructs the
	 * fragment; returns true only for INPUT_SPEECH_TO_TEXT.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case INPUT_SPEECH_TO_TEXT:

				// msg.obj is null when the recognizer result had no EXTRA_RESULTS list.
				if (msg.obj != null) {
					ArrayList<String> text = (ArrayList<String>) msg.obj;
					searchTextET.setText(text.get(0));
				} else {
					ToastUtility.showMessage(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
				}

				return true;
			}
			return false;
		}
	});

	/**
	 * A constant value, so it works as the case label in the handler above even though it is
	 * declared after it.
	 */
	private final int INPUT_SPEECH_TO_TEXT = 0;
}
