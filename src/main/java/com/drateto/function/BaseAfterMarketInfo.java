/*
 * Builds a tabbed screen of tappable text lists from configuration properties. onCreate reads
 * comma-separated tab codes and names, using one pair of keys when CommonInfo.isRDX() is true and
 * another otherwise, and reads each tab's row labels. onCreateView makes one ListView per tab,
 * places them in a ViewPager tied to a PagerSlidingTabStrip, and sends page changes to changeTab.
 * changeTab loads the selected tab's codes and items into shared fields that the click listeners
 * read, so a tap sends an EventManager "WebAfterViewV2" event for that row. Subclasses supply the
 * divider, colors, row layout and row layout params.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public abstract class BaseAfterMarketInfo extends BaseFragment {

	public BaseAfterMarketInfo() {}

	private final String TAG = "BaseAfterMarketInfo";

	/**
	 * One ListView per tab, in the same order as tabIDs; the pager shows them by position.
	 */
	protected ArrayList<View> listViews;

	private ViewPagerAdapter pagerAdapter;

	private String[] tabIDs;

	private String[] tabNames;

	/**
	 * Row labels per tab: functionNames[i] holds the labels for tab i and sets how many rows that
	 * tab's list shows.
	 */
	private String[][] functionNames;

	/**
	 * Codes and items of the selected tab only; changeTab replaces them, and every click listener
	 * indexes them by row position.
	 */
	private String[] functionIDs;

	private String[] functionItems;

	protected View rootView;

	private ViewPager viewPager;

	private ArrayList<ItemAdapter> itemAdapters;

	/**
	 * Index of the selected tab; the click listeners use it to pick the label row from
	 * functionNames.
	 */
	private int tabIndex;

	private ArrayList<String> titles;

	private String mProperty_name = "";

	private String mProperty_code = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The menu keys depend on the variant: with CommonInfo.isRDX() true the tabs come from the
		// AFTER_HOUR_DATA keys, otherwise from the MARKET_DETAIL keys.
		if (CommonInfo.isRDX()){
			mProperty_name = "AFTER_HOUR_DATA_MENU_NAME";
			mProperty_code = "AFTER_HOUR_DATA_MENU_CODE";
		}else{
			mProperty_name = "MARKET_DETAIL_MENU_Name";
			mProperty_code = "MARKET_DETAIL_MENU_Code";
		}

		// When both lookups give values they are split on commas, so a code value of "T1,T2" gives
		// tabIDs {"T1", "T2"}; otherwise the raw entries are read with get and cast to String
		// before splitting.
		if (properties.getProperty(mProperty_code) != null && properties.getProperty(mProperty_name) != null) {
			tabIDs = properties.getProperty(mProperty_code).split(",");
			tabNames = properties.getProperty(mProperty_name).split(",");
		} else {
			tabIDs = ((String) properties.get(mProperty_code)).split(",");
			tabNames = ((String) properties.get(mProperty_name)).split(",");
		}

		// One label row per tab name; the loop indexes tabIDs with the same i, so tabIDs needs at
		// least as many entries as tabNames.
		functionNames = new String[tabNames.length][];

		for (int i = 0; i < functionNames.length; i++) {
			try {
				// Labels for tab "T1" come from key "T1_Name"; if the lookup yields null, split
				// throws and the catch reads the raw entry as a String[] instead.
				functionNames[i] = properties.getProperty(tabIDs[i] + "_Name")
						.split(",");
			} catch (Exception e) {
				functionNames[i] = (String[]) properties.get(tabIDs[i]
						+ "_Name");
			}
		}
		SharePreferenceManager pref = new SharePreferenceManager(activity);
		pref.loadPreference();
		tabIndex = pref.getInt("AFTER_MARKET_INFO_TAB_INDEX", 0);

		itemAdapters = new ArrayList<ItemAdapter>();
		// The screen opens on the first tab whatever index was read above.
		tabIndex = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		function.setBottomMenuEnable(true);

		rootView = inflater.inflate(R.layout.fragment_common_list, container,
				false);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();

		// Each page is a ListView whose ItemAdapter is fixed to page i, so its row count and
		// labels come from functionNames[i].
		for (int i = 0; i < tabIDs.length; i++) {
			ListView lv = new ListView(activity);
			lv.setCacheColorHint(0);
			ItemAdapter itemAdapter = new ItemAdapter();
			itemAdapter.setCurrentPage(i);
			lv.setDivider(getDivider());
			lv.setDividerHeight(getDividerHeight());
			itemAdapters.add(itemAdapter);
			lv.setAdapter(itemAdapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Bundle evtConfig = new Bundle();
					evtConfig.putString("FunctionType", "EventManager");
					evtConfig.putString("FunctionEvent", "WebAfterViewV2");
					Bundle bundle = new Bundle();
					// functionItems and functionIDs hold the selected tab's values set by
					// changeTab, while the label comes from functionNames[tabIndex]; position has
					// to be valid in all three arrays.
					bundle.putString("functionItem", functionItems[position]);
					bundle.putString("functionID", functionIDs[position]);
					bundle.putString("functionName", functionNames[tabIndex][position]);
					bundle.putString("eventFrom", "BaseAfterMarketInfo");
					evtConfig.putBundle("Config", bundle);
					function.doFunctionEvent(evtConfig);
				}
			});
			lv.setContentDescription("ListView");
			listViews.add(lv);
		}

		titles = new ArrayList<String>();

		for (int i = 0; i < tabNames.length; i++) {
			titles.add(tabNames[i]);
		}
		pagerAdapter = new ViewPagerAdapter(listViews, titles);

		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.tabs);

		// The tab strip drives the pager and forwards page selection to changeTab, which reloads
		// the selected tab's codes and items.
		tabs.setViewPager(viewPager);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
		});

		// Runs before the view is returned so the shared arrays hold the first tab's data before
		// any row can be tapped.
		changeTab(tabIndex);
		return rootView;
	}

	protected abstract int setItemBackgroundColor(int i);

	protected abstract Drawable getDivider();

	protected abstract int getDividerHeight();

	protected abstract AbsListView.LayoutParams setItemLayoutParams();

	protected abstract int setItemResLayoutId();

	protected abstract int setItemTextBackgroundColor(int position);

	protected abstract int setItemTextColor();

	/**
	 * Makes index the selected tab: loads its "_Code" and "_Item" lists with the same null
	 * fallback as onCreate, moves the pager, refreshes that tab's adapter and saves the index
	 * under AFTER_MARKET_INFO_TAB_INDEX.
	 */
	private void changeTab(int index) {
		tabIndex = index;
		try {
			functionIDs = properties.getProperty(tabIDs[index] + "_Code")
					.split(",");
		} catch (Exception e) {
			functionIDs = (String[]) properties.get(tabIDs[index] + "_Code");
		}

		try {
			functionItems = properties.getProperty(tabIDs[index] + "_Item")
					.split(",");
		} catch (Exception e) {
			functionItems = (String[]) properties.get(tabIDs[index] + "_Item");
		}
		viewPager.setCurrentItem(index);

		// Only the selected tab's adapter is refreshed; other pages keep what they last drew.
		itemAdapters.get(index).notifyDataSetChanged();

		SharePreferenceManager pref = new SharePreferenceManager(activity);
		pref.loadPreference();
		pref.putInt("AFTER_MARKET_INFO_TAB_INDEX", index);
	}

	/**
	 * Lists one tab's labels; setCurrentPage picks the functionNames row and is called before the
	 * list gets the adapter.
	 */
	private class ItemAdapter extends BaseAdapter {

		private int currentPage = 0;

		public ItemAdapter() {
		}

		@Override
		public int getCount() {
			// Returns 0 while functionNames is null, otherwise the length of this page's label
			// row.
			return functionNames == null ? 0 : functionNames[currentPage].length;
		}

		@Override
		public Object getItem(int position) {
			return functionNames[currentPage][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered, so the subclass layout
			// params are set once per view.
			if (view == null) {
				int layoutId = setItemResLayoutId();
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(layoutId, parent, false);
				view.setLayoutParams(setItemLayoutParams());
			}

			DratetoTextView item = (DratetoTextView) view.findViewById(R.id.item);
			// Text height and size are recomputed on every bind, scaled through
			// UICalculator.getRatioWidth; the arrow is sized to 16 units square the same way.
			item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(setItemTextColor());
			item.setBackgroundColor(setItemTextBackgroundColor(position));
			item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			item.setText((String) getItem(position));

			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			arrow.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
			arrow.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
			view.setBackgroundColor(setItemBackgroundColor(position));
			item.invalidate();
			return view;
		}

		public void setCurrentPage(int i) {
			currentPage = i;
		}
	}

	/**
	 * Serves the prebuilt tab views in order; each page object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;

		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			super();
			this.view = view;
			this.title = title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// The page count comes from the titles list, so it has to match the number of views.
			return view == null ? 0 : title.size();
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

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
