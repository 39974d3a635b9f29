/*
 * Builds a tabbed list of futures categories from a category file and opens the chosen one.
 * onCreate maps function IDs to menu names from config properties and restores the last tab,
 * either from preferences or from saved state. onCreateView parses the file into one ID list per
 * tab and builds a ListView for each tab inside a ViewPager with a tab strip. A tapped item or a
 * validated search sends an event bundle to frameHost. An optional speech button fills the search
 * box through onActivityResult and a Handler, while subclasses supply row styling, search
 * visibility and the action bar, which must leave titleView set to a TextView.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseFutureFrame extends BaseFragment {
	private final String TAG = BaseFutureFrame.class.getSimpleName();
	private final boolean DEBUG = false;
	/**
	 * Filled from the comma-split "03_Code" property and paired by index with olderMenuNames.
	 */
	private String[] olderFunctionIDs;
	/**
	 * Maps each function ID to its display name; parseFUTCAT keeps only IDs that have a non-empty
	 * name here.
	 */
	private Bundle idNameMapping;
	private String inputString;
	private String[] olderMenuNames;
	/**
	 * One ID list per tab, with index i matching tabNames[i]; it stays null until parseFUTCAT
	 * succeeds, so every ItemAdapter reports zero rows before then.
	 */
	private ArrayList<ArrayList<String>> newFunctionIDs;
	private ArrayList<ArrayList<String>> newFunctionNames;
	private ViewPager viewPager;
	private ArrayList<String> titles;
	private ViewPagerAdapter pagerAdapter;
	protected String[] tabNames;
	/**
	 * Index of the visible page; restored in onCreate, reset to 0 by parseFUTCAT when out of
	 * range, and read by item clicks to pick which tab's IDs to use.
	 */
	private int tabIndex = 0;
	private ArrayList<View> views;
	private ArrayList<ItemAdapter> itemAdapters;
	protected View rootView;
	protected abstract int setItemResLayoutId();
	private TextView errorView;
	/**
	 * Ratio-width units for both sides of the square speech button.
	 */
	private static int BTN_HEIGHT = 36;
	private EditText searchTextET;
	private boolean setSearchText = false;
	protected abstract AbsListView.LayoutParams setItemLayoutParams();
	protected abstract int setItemTextColor();
	protected abstract void decorateItemView(View convertView, int position);
	protected abstract int getArrowVisibility();
	protected abstract int setItemTextBackgroundColor(int position);
	protected abstract int getSearchLayoutVisibility();
	/**
	 * Handler message code for recognized speech; RESULT_SPEECH below is the activity request code
	 * matched in onActivityResult.
	 */
	private final int INPUT_SPEECH_TO_TEXT = 0;
	private final int RESULT_SPEECH = 1001;
	protected abstract void setActionBar(LayoutInflater inflater,
			ViewGroup container);
	protected View titleView;
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that created the
	 * fragment. It puts the first recognized phrase into the search box, or shows an error toast
	 * when no results arrived; any other code returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case INPUT_SPEECH_TO_TEXT:
					if (msg.obj != null) {
						ArrayList<String> texts = (ArrayList<String>) msg.obj;
						searchTextET.setText(texts.get(0));
					} else {
						ToastUtility.showMessage(context, languageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
					}
					return true;
			}
			return false;
		}
	});

	/**
	 * Called on each page change and once at the end of onCreateView. It saves the index to
	 * preferences so that a later onCreate without saved state opens on the same tab.
	 */
	private void changeTab(int indexPage) {
		tabIndex = indexPage;
		viewPager.setCurrentItem(indexPage);

		//紀錄上次選過的tab
		SharePreferenceManager spm = new SharePreferenceManager(context);
		spm.loadPreference();
		spm.putInt(SharePreferenceKey.FUTURE_FRAME_LIST_TAB_INDEX_RECORD, indexPage);
	}

	/**
	 * Each page is one of the prebuilt ListViews itself. isViewFromObject compares identity
	 * because instantiateItem returns that same view as the page key, and getCount uses
	 * title.size() because onCreateView builds view and title with equal length.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			if (view == null) {
				return 0;
			}
			return title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(view.get(position), 0);
			return view.get(position);
		}
	}

	/**
	 * Caches the row's text and arrow views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView textView;
		ImageView arrowView;
	}

	/**
	 * Each instance is bound to one tab through currentPage and reads the outer newFunctionIDs and
	 * idNameMapping, so parseFUTCAT must run before the list is shown.
	 */
	protected class ItemAdapter extends BaseAdapter {
		private int currentPage = 0;

		@Override
		public int getCount() {
			if (newFunctionIDs == null) {
				return 0;
			}

			return newFunctionIDs.get(currentPage).size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the display name for the row, not its ID; the click handler reads the ID
			// separately from newFunctionIDs.
			return idNameMapping.getString(newFunctionIDs.get(currentPage).get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only newly inflated rows get the one-time setup: a 48-unit height, a 16×16 arrow,
			// the subclass text colour and the subclass arrow visibility. Recycled rows reuse the
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				int itemResId = setItemResLayoutId();
				convertView = activity.getLayoutInflater().inflate(itemResId, parent, false);
				convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 48)));

				holder.textView = (TextView) convertView.findViewById(R.id.item);
				holder.textView.setTextColor(setItemTextColor());
				holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
				holder.arrowView.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 16);
				holder.arrowView.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, 16);
				holder.arrowView.setVisibility(getArrowVisibility());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);
			// Text is cleared before setAutoText fits the name into half the screen width minus 10
			// ratio units; with a width of 1080 and a ratio result of 30, the box is 1080/2 − 30 =
			// 510 pixels.
			holder.textView.setText("");
			UICalculator.setAutoText(holder.textView, (String) getItem(position), (int) (UICalculator.getWidth(context) / 2f - UICalculator.getRatioWidth(context, 10)),
					UICalculator.getRatioWidth(context, getResources().getInteger(R.integer.list_font_size)));
			holder.textView.setContentDescription((String) getItem(position));
			holder.textView.setBackgroundColor(setItemTextBackgroundColor(position));
			// The subclass hook runs after the base styling, so it can override colour, background
			// or visibility per row.
			BaseFutureFrame.this.decorateItemView(convertView, position);

			// This replaces the 48-unit layout params set at inflation with the subclass's params
			// on every bind.
			convertView.setLayoutParams(BaseFutureFrame.this.setItemLayoutParams());
			return convertView;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}
	}

	/**
	 * Expects CRLF-separated lines of the form "tab=id1,id2". For example, "A=1,2\r\nB=3" yields
	 * tabNames [A, B] and raw IDs [[1, 2], [3]]. A line without "=" throws inside the try, leaving
	 * tabNames null so onCreateView skips building the pager.
	 */
	private void parseFUTCAT(String fcData) {
		String[] data = fcData.split("\r\n");
		int length = data.length;
		tabNames = new String[length];
		String[][] newFunctionIDTest = new String[length][];
		String[][] newFunctionIDRaw = new String[length][];
		try {
			for (int i = 0; i < length; i++) {
				tabNames[i] = data[i].split("=")[0];
				ArrayList<String> tem = new ArrayList<>();

				newFunctionIDTest[i] = data[i].split("=")[1].split(",");
				newFunctionIDRaw[i] = data[i].split("=")[1].split(","); // 每個tab內的功能ID
			}
		} catch (Exception e) {
			tabNames = null;
			e.printStackTrace();
			return;
		}

		// The saved index may come from a file that had more tabs, so it is clamped back to the
		// first tab.
		if (this.tabIndex >= tabNames.length) {
			this.tabIndex = 0;
		}

		newFunctionIDs = new ArrayList<>();
		newFunctionNames = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			ArrayList<String> tmpFIDs = new ArrayList<>();
			ArrayList<String> tmpFNames = new ArrayList<>();
			for (int j = 0; j < newFunctionIDRaw[i].length; j++) {
				// An ID is kept only when idNameMapping has a non-empty name for it. If only "1"
				// has a name, tab A lists [1] and tab B is still shown but empty.
				if (newFunctionIDRaw[i][j] != null && idNameMapping.containsKey(newFunctionIDRaw[i][j]) && !idNameMapping.getString(newFunctionIDRaw[i][j]).isEmpty()) {
					tmpFIDs.add(newFunctionIDRaw[i][j]);
					tmpFNames.add(idNameMapping.getString(newFunctionIDRaw[i][j]));
				}
			}
			newFunctionIDs.add(tmpFIDs);
			newFunctionNames.add(tmpFNames);
		}
	}

	/**
	 * Only the speech request is handled. On success the result list is passed to handler as a
	 * message, while a cancel or missing data shows the error toast here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SPEECH) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Message msg = Message.obtain();
				msg.what = INPUT_SPEECH_TO_TEXT;
				msg.obj = text;
				handler.sendMessage(msg);
			} else {
				ToastUtility.showMessage(context, languageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
			}
		}
	}

	/**
	 * A fresh start builds state from config properties and preferences; a re-creation reads the
	 * keys written by onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// The two lists are paired by index, so "03_Name" needs at least as many entries as
			// "03_Code", or the loop below throws.
			olderFunctionIDs = configProperties.getProperty("03_Code").split(",");
			olderMenuNames = configProperties.getProperty("03_Name").split(",");

			int count = olderFunctionIDs.length;

			idNameMapping = new Bundle();
			// When an ID repeats, the later name replaces the earlier one.
			for (int i = 0; i < count; i++) {
				idNameMapping.putString(olderFunctionIDs[i], olderMenuNames[i]);
			}

			//取得上次選過的tab
			SharePreferenceManager spm = new SharePreferenceManager(context);
			spm.loadPreference();
			tabIndex = spm.getInt(SharePreferenceKey.FUTURE_FRAME_LIST_TAB_INDEX_RECORD, 0);
		} else {
			olderFunctionIDs = savedInstanceState.getStringArray("olderFunctionIDs");
			olderMenuNames = savedInstanceState.getStringArray("olderMenuNames");
			idNameMapping = savedInstanceState.getBundle("idNameMapping");
			tabIndex = savedInstanceState.getInt("tabIndex");
			tabNames = savedInstanceState.getStringArray("tabNames");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		frameHost.setBottomMenuEnable(true);
		// If the file is missing or unreadable, tabNames keeps any value restored in onCreate,
		// newFunctionIDs is left unchanged, and lists built from it are empty when it is null.
		byte[] fcb = CommonUtility.loadFile(context, "common_FUTCATN.txt");
		if (fcb != null) {
			String fcStr = null;
			try {
				fcStr = Utility.readString(fcb);
			} catch (Exception e) {}

			if (fcStr != null) {
				parseFUTCAT(fcStr);
			}
		}

		// setActionBar must run first, since the lines below cast titleView.
		setActionBar(inflater, container);
		// The isOrderPageV2 argument selects the "select" title; otherwise multi-window mode sets
		// the futures title through a plain TextView cast and other modes through DratetoTextView.
		if (getArguments() != null && getArguments().getBoolean("isOrderPageV2", false)) {//只用來判斷 我需要顯示的是選擇還是商品
			((TextView) titleView).setText(languageProperties.getProperty("SELECT_PLEASE", "請選擇"));
		} else {

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				((TextView) titleView).setText(languageProperties.getProperty("FUTURE_TITLE"));
			} else {
				((DratetoTextView) titleView).setText(languageProperties.getProperty("FUTURE_TITLE"));
			}
		}

		// Recreated with each view, so index i always matches tab i of this view.
		itemAdapters = new ArrayList<>();

		rootView = inflater.inflate(R.layout.fragment_option_frame_list_v3, container, false);
		rootView.findViewById(R.id.upper_search_layout).setVisibility(this.getSearchLayoutVisibility());
		errorView = (TextView) rootView.findViewById(R.id.error_text);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));
		searchTextET = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
		searchTextET.setHint(languageProperties.getProperty("SEARCH_HINT", ""));
		searchTextET.setText("");
		searchTextET.setSingleLine();
		searchTextET.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 36);

		// Once an invalid search has shown the error, the next edit hides it and restores the
		// normal text colour.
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

		((Button) rootView.findViewById(R.id.search_btn)).getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 36);
		((Button) rootView.findViewById(R.id.search_btn)).setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
		UICalculator.setAutoText((Button) rootView.findViewById(R.id.search_btn), languageProperties.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(context) / 5f), UICalculator.getRatioWidth(context, 16), SkinUtility.getColor(SkinKey.Z06));
		((Button) rootView.findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.hiddenKeyboard(context, v);
				// Blank input only shows a toast. Input that passes the KEY_IN_RULE3/INPUT_RULE3
				// check is sent as a FutureSearchFrame event with the trimmed text under "in";
				// anything else turns the text to the error colour and shows errorView.
				if (searchTextET.getText().toString().trim().length() > 0) {
					if (CheckEditText.isSafeWord(searchTextET.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3"))) {
						Bundle data = new Bundle();
						data.putString("FunctionType", "EventManager");
						data.putString("FunctionEvent", "FutureSearchFrame");
						Bundle config = new Bundle();
						config.putString("in", searchTextET.getText().toString().trim());
						data.putBundle("Config", config);
						frameHost.doFunctionEvent(data);
					} else {
						searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z11));
						errorView.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtility.showNormalToast(context, languageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
				}
			}
		});

		// The speech button appears only when speech is supported for the current charge type, and
		// the search text shrinks from 16 to 14 units to make room for it.
		if (CommonUtility.isSupportSpeechToText(context, TeleCharge.getChargeType())) {
			ImageButton speakNow = (ImageButton) rootView.findViewById(R.id.speak_now);
			speakNow.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
			speakNow.getLayoutParams().height = speakNow.getLayoutParams().width = (int) UICalculator.getRatioWidth(context, BTN_HEIGHT);
			speakNow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					try {
						// The box is cleared only after the recognizer launches. If no recognizer
						// exists, the exception skips the clear and shows a toast.
						startActivityForResult(intent, RESULT_SPEECH);
						searchTextET.setText("");

					} catch (ActivityNotFoundException a) {
						ToastUtility.showMessage(context, languageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
					}
				}
			});
			speakNow.setVisibility(View.VISIBLE);
			searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
			searchTextET.setPrivateImeOptions("nm");
		} else {
			searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
		}

		// Without parsed tabs, only the search area is returned and no pager or tab strip is set
		// up.
		if (tabNames == null) {
			return rootView;
		}

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		views = new ArrayList<>();
		int length = tabNames.length;
		for (int i = 0; i < length; i++) {
			ListView lv = new ListView(context);
			lv.setCacheColorHint(0);
			lv.setDividerHeight(0);
			ItemAdapter adapter = new ItemAdapter();
			adapter.setCurrentPage(i);
			itemAdapters.add(adapter);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Bundle data = new Bundle();
					data.putString("FunctionType", "EventManager");
					Bundle config = new Bundle();
					config.putString("MarketType", newFunctionIDs.get(tabIndex).get(arg2));
					config.putString("FunctionName", (String) itemAdapters.get(tabIndex).getItem(arg2));
					config.putBoolean("isFutures", true);
					data.putString("FunctionEvent", "FinanceListManager");
					data.putBundle("Config", config);
					frameHost.doFunctionEvent(data);
				}
			});
			lv.setContentDescription(("ListView"));
			views.add(lv);
		}

		titles = new ArrayList<>();
		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}
		pagerAdapter = new ViewPagerAdapter(views, titles);
		viewPager.setAdapter(pagerAdapter);
		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabs.setVisibility(View.VISIBLE);
		tabs.setViewPager(viewPager);
		// Page changes reported through the tab strip go to changeTab, which updates tabIndex and
		// persists the choice.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				changeTab(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Moves to the restored or clamped tab and saves it again.
		changeTab(tabIndex);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The search button serves as the anchor view for hiding any open keyboard.
		Utility.hiddenKeyboard(context, rootView.findViewById(R.id.search_btn));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The per-tab ID and name lists are not saved, because onCreateView rebuilds them by
		// parsing the file again.
		outState.putStringArray("olderFunctionIDs", olderFunctionIDs);
		outState.putStringArray("olderMenuNames", olderMenuNames);
		outState.putBundle("idNameMapping", idNameMapping);
		outState.putInt("tabIndex", tabIndex);
		outState.putStringArray("tabNames", tabNames);
	}
}
