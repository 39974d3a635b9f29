/*
 * Shows a full-screen popup of menu entries grouped into swipeable tabs for the futures or options
 * market, and reports the tapped entry's ID to a host callback. The constructor loads the message
 * and config properties. loadSetting then maps menu IDs to names and parses a category file into
 * tab names and per-tab ID lists. Finally initialView builds one ListView per tab inside a
 * ViewPager linked to a tab strip. The adapters and the click handler share newFunctionIDs,
 * tabNames and tabIndex, so parsing has to finish before the view is built.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.trade.R;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 自訂Pop 的 ViewPager 視窗
 * 
 */

public class ViewPagerPopWindow {
	/**
	 * 期貨市場： Future<br>
	 * 選擇權市場： Option
	 */
	public enum StockType {
		/**
		 * Future selects the "03_" config keys and common_FUTCAT.txt; the other value selects the
		 * "04_" keys and common_OPTCAT.txt.
		 */
		Future, Option;
	};

	/**
	 * 接收 ViewPagerPopWindow 與其宿主間的溝通
	 */
	public interface FeedbackInterface {
		/**
		 * Receives the ID, not the display name, of the tapped row; it is called before the popup
		 * is dismissed.
		 */
		public void SearchItem(String id);
	}

	/**
	 * listener 物件
	 */
	private FeedbackInterface feedbackInterface;
	/**
	 * ViewPager 物件
	 */
	private ViewPager viewPager;
	/**
	 * popWindow 物件
	 */
	private PopupWindow popupWindow;
	/**
	 * ViewPager 上各個 Tab 頁籤的 View 物件集合
	 */
	private ArrayList<View> views;
	/**
	 * ViewPager 上各個 Tab 頁籤的 title 字串集合
	 */
	private ArrayList<String> titles;
	/**
	 * 當前 ViewPager 中正在操作 tab 的 index
	 */
	private int tabIndex = 0;
	/**
	 * ViewPager 操作有關的物件
	 */
	private ViewPagerAdapter pagerAdapter;
	/**
	 * popWindow 的宿主Activity
	 */
	private Activity activity;
	/**
	 * popWindow service ItemAdapter 物件
	 */
	private ArrayList<ItemAdapter> itemAdapters;

	/**
	 * 訊息設定檔
	 */
	private Properties messageProperties;
	/**
	 * 設定檔
	 */
	private Properties configProperties;

	// 市場別下的各個類別群組 Tab 中的功能選單
	/**
	 * Tab 中的功能選單 ID
	 */
	private String[] olderFunctionIDs;
	/**
	 * Tab 中的功能選單 Name
	 */
	private String[] olderMenuNames;
	/**
	 * FUTCAT.txt 設定檔中各個類別群組 Tab 名稱
	 */
	private String[] tabNames;
	/**
	 * FUTCAT.txt 設定檔中過濾後該類別群組 Tab 中的功能選單 ID
	 */
	private ArrayList<ArrayList<String>> newFunctionIDs;
	/**
	 * FUTCAT.txt 設定檔中過濾後該類別群組 Tab 中的功能選單 Name
	 */
	private ArrayList<ArrayList<String>> newFunctionNames;
	/**
	 * 現有的功能選單 ID，名稱的對應表
	 */
	private Bundle idNameMapping;

	/**
	 * The order is required: loadSetting reads the properties loaded above, and initialView sizes
	 * its pages from the tabNames that loadSetting fills in.
	 */
	public ViewPagerPopWindow(Activity activity, StockType stockType) {
		this.activity = activity;
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		loadSetting(stockType);
		setttingPopWindowAttribute();
	}

	/**
	 * ViewPager 切換 Tab 頁籤
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// tabIndex is kept because the row click handler uses it to choose which tab's ID list a
		// clicked position belongs to.
		tabIndex = index;
		viewPager.setCurrentItem(index);
	}

	/**
	 * popWindow 起始初始化函數
	 * 
	 * @return View
	 */
	private View initialView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.option_frame_list, null);
		ImageView layout = (ImageView) view.findViewById(R.id.iv_order_back);
		layout.setBackgroundResource(R.drawable.btn_back);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		title.setText(messageProperties.getProperty("SELECT_PLEASE", "請選擇"));

		itemAdapters = new ArrayList<ItemAdapter>();
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		// When no file was loaded or parsing failed, tabNames is null and no pages are built, so
		// the popup opens with no tabs.
		int listSize = tabNames == null ? 0 : tabNames.length;
		for (int i = 0; i < listSize; i++) {
		      ListView listView = new ListView(this.activity);
		      listView.setCacheColorHint(Color.TRANSPARENT);
		      listView.setDividerHeight(0);
		      ItemAdapter adapter = new ItemAdapter();
		      // Each adapter is fixed to its page index, so its getCount and getItem read only
		      // that tab's filtered ID list.
		      adapter.setCurrentPage(i);
		      this.itemAdapters.add(adapter);
		      listView.setAdapter(adapter);
		      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		      {
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		        {         
		          if (ViewPagerPopWindow.this.feedbackInterface != null) {
		            // The position is resolved against the list for tabIndex, not against this
		            // adapter's own page, so it relies on changeTab tracking the visible page.
		            ViewPagerPopWindow.this.feedbackInterface.SearchItem((String)((ArrayList)ViewPagerPopWindow.this.newFunctionIDs.get(ViewPagerPopWindow.this.tabIndex)).get(position));
		          }
		          if (ViewPagerPopWindow.this.popupWindow != null) {
		            ViewPagerPopWindow.this.popupWindow.dismiss();
		          }
		        }
		      });
		      listView.setContentDescription("ListView");
		      this.views.add(listView);
		}
		titles = new ArrayList<String>();
		for (int i = 0; i < listSize; i++) {
			titles.add(tabNames[i]);
		}
		pagerAdapter = new ViewPagerAdapter(views, titles);
		viewPager.setAdapter(pagerAdapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setVisibility(View.VISIBLE);
		tabs.setViewPager(viewPager);
		// Page changes, whether from a swipe or a tap on the strip, pass through this listener,
		// which keeps tabIndex equal to the shown page.
		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changeTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Opens on the stored tab; parseFUTCAT resets tabIndex to 0 when it would fall outside the
		// parsed tabs.
		changeTab(tabIndex);
		return view;
	}

	/**
	 * 載入並處理設定檔資料
	 * 
	 * @param stockType
	 *            市場別
	 */
	private void loadSetting(StockType stockType) {
		byte[] data;
		/**
		 * 期貨市場
		 */
		if (stockType == StockType.Future) {
			// The code and name lists are parallel, so the i-th ID is paired with the i-th name.
			olderFunctionIDs = configProperties.getProperty("03_Code").split(",");
			olderMenuNames = configProperties.getProperty("03_Name").split(",");
			data = CommonUtility.loadFile(activity, "common_FUTCAT.txt");
		}
		/**
		 * 選擇權市場
		 */
		else {
			olderFunctionIDs = configProperties.getProperty("04_Code").split(",");
			olderMenuNames = configProperties.getProperty("04_Name").split(",");
			data = CommonUtility.loadFile(activity, "common_OPTCAT.txt");
		}

		// The loop is bounded by the ID count, so olderMenuNames needs at least as many entries as
		// olderFunctionIDs.
		int length = olderFunctionIDs.length;
		idNameMapping = new Bundle();
		for (int i = 0; i < length; i++) {
			// IDs "FF" and "NN" are left out of the map, so they never appear in a tab. For
			// example, IDs "A,FF,B" with names "X,-,Y" produce A→X and B→Y.
			if (!olderFunctionIDs[i].equals("FF") && !olderFunctionIDs[i].equals("NN"))
				idNameMapping.putString(olderFunctionIDs[i], olderMenuNames[i]);
		}

		// If readString throws, content stays null, no parse runs, and tabNames and newFunctionIDs
		// keep their null defaults.
		if (data != null) {
			String content = null;
			try {
				content = IOUtility.readString(data);
			} catch (Exception e) {
			}
			if (content != null) {
				if (stockType == StockType.Future)
					parseFUTCAT(content);
				else
					parseOPTCAT(content);
			}
		}
	}

	/**
	 * 處理期貨市場設定檔中各個類別群組 Tab 頁籤等相關設定資料
	 * 
	 * @param content
	 */
	private void parseFUTCAT(String content) {
		// 取得各類群組
		String[] groupList = content.split("\r\n");

		// 每行有2個部分組成
		// 第一部分為 Tab 名稱， 第二部分為 各Tab 頁籤需要顯示功能選單 ID
		int size = groupList.length;
		tabNames = new String[size];
		String[][] groupDates = new String[size][];
		String[][] groupFunctionIDs = new String[size][];
		for (int i = 0; i < size; i++) {
			try {
				// Each CRLF-separated line has the form "TabName=ID1,ID2". For example,
				// "Index=A,B" gives the tab "Index" and the IDs [A, B]. A line without '=' throws
				// at index [1], which nulls tabNames and returns before newFunctionIDs is built.
				tabNames[i] = groupList[i].split("=")[0];
				groupDates[i] = groupList[i].split("=")[1].split(",");
				groupFunctionIDs[i] = groupList[i].split("=")[1].split(",");
			} catch (Exception e) {
				tabNames = null;
				e.printStackTrace();
				return;
			}
		}
		// Keeps tabIndex inside the range of the parsed tabs before initialView calls changeTab.
		if (tabIndex >= tabNames.length)
			tabIndex = 0;

		newFunctionIDs = new ArrayList<ArrayList<String>>();
		newFunctionNames = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < size; i++) {
			ArrayList<String> idList = new ArrayList<String>();
			ArrayList<String> nameList = new ArrayList<String>();
			for (int j = 0; j < groupFunctionIDs[i].length; j++) {
				// An ID is kept only if it maps to a non-empty name, and file order and duplicates
				// are preserved. For example, with the map {A→X, B→""}, the line "T=A,B,C" yields
				// IDs [A] and names [X].
				if (groupFunctionIDs[i][j] != null && idNameMapping.containsKey(groupFunctionIDs[i][j])
						&& !idNameMapping.getString(groupFunctionIDs[i][j]).isEmpty()) {
					idList.add(groupFunctionIDs[i][j]);
					nameList.add(idNameMapping.getString(groupFunctionIDs[i][j]));
				}
			}
			newFunctionIDs.add(idList);
			newFunctionNames.add(nameList);
		}
	}

	/**
	 * 處理選擇權市場設定檔中各個類別群組 Tab 頁籤等相關設定資料
	 * 
	 * @param content
	 */
	private void parseOPTCAT(String content) {
		// 取得各類群組
		String[] groupList = content.split("\r\n");

		// 每行有2個部分組成
		// 第一部分為 Tab 名稱， 第二部分為 各Tab 頁籤需要顯示功能選單 ID
		int size = groupList.length;
		tabNames = new String[size];
		String[][] groupDates = new String[size][];
		String[][] groupFunctionIDs = new String[size][];
		for (int i = 0; i < size; i++) {
			try {
				tabNames[i] = groupList[i].split("=")[0];
				groupDates[i] = groupList[i].split("=")[1].split(",");
				groupFunctionIDs[i] = groupList[i].split("=")[1].split(",");
			} catch (Exception e) {
				e.printStackTrace();
				tabNames = null;
				return;
			}
		}

		newFunctionIDs = new ArrayList<ArrayList<String>>();
		newFunctionNames = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < size; i++) {
			ArrayList<String> idList = new ArrayList<String>();
			ArrayList<String> nameList = new ArrayList<String>();
			for (int j = 0; j < groupFunctionIDs[i].length; j++) {
				// A missing key returns the default "", so this is the same non-empty-name filter
				// used for futures. No tabIndex range check is done here.
				if (!idNameMapping.getString(groupFunctionIDs[i][j], "").equals("")) {
					idList.add(groupFunctionIDs[i][j]);
					nameList.add(idNameMapping.getString(groupFunctionIDs[i][j]));
				}
			}
			newFunctionIDs.add(idList);
			newFunctionNames.add(nameList);
		}
	}

	/**
	 * Caches a row's label and arrow so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView itemLabel;
		ImageView arrowView;
	}

	protected class ItemAdapter extends BaseAdapter {
		/**
		 * 當前頁面
		 */
		private int currentPage = 0;

		@Override
		public int getCount() {
			// Returns 0 when parsing did not produce newFunctionIDs, so the list stays empty
			// instead of failing.
			if (newFunctionIDs == null)
				return 0;
			else
				return newFunctionIDs.get(currentPage).size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the display name looked up from the ID at this position; the ID itself is
			// what the click handler reports.
			return idNameMapping.getString(newFunctionIDs.get(currentPage).get(index));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row is inflated and its holder attached only once; a recycled convertView takes
			// the holder back from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.item_menu_v3, parent, false);
				convertView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(activity, 48)));

				TextView itemLabel = (TextView) convertView.findViewById(R.id.item);
				itemLabel.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.itemLabel = itemLabel;

				ImageView arrowView = (ImageView) convertView.findViewById(R.id.arrow);
				arrowView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
				arrowView.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
				arrowView.setVisibility(View.GONE);
				holder.arrowView = arrowView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setVisibility(View.VISIBLE);
			// The label is cleared first so a recycled row does not keep its previous name. The
			// text is then set through UICalculator with half the screen width minus
			// getRatioWidth(10), and with getRatioWidth(18).
			holder.itemLabel.setText("");
			UICalculator.setAutoText(holder.itemLabel, (String) getItem(index),
					(int) (UICalculator.getWidth(activity) / 2.0F - UICalculator.getRatioWidth(activity, 10)),
					UICalculator.getRatioWidth(activity, 18));
			// The label is transparent so the alternating row colour set next shows through it.
			holder.itemLabel.setBackgroundColor(0x00000000);

			setListViewContentBackground(convertView, index);
			// The row height is reapplied on every bind at 48 ratio units, the same height as at
			// inflation.
			convertView.setLayoutParams(setItemLayoutParams());

			return convertView;
		}

		/**
		 * 設定當前頁面
		 * 
		 * @param currentPage
		 */
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}
	}

	/**
	 * ViewPager 操作有關的物件，如滑動、切換 Tab 之類的物件
	 * 
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;
		private ArrayList<String> title;

		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
			this.view = view;
			this.title = title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// The null check is on the view list but the count comes from the title list;
			// initialView fills both to the same length.
			if (view == null)
				return 0;
			else
				return title.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored View itself is returned as the page key, which is why isViewFromObject
			// can compare identity.
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * 取得 FUTCAT.txt 設定檔中某類別群組 Tab 中的功能選單 ID
	 * 
	 * @param groupName
	 *            類別群組名稱
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getIdsFromGroup(String groupName) {
		// Returns null when there are no tabs or no tab name matches. On a match it returns the
		// internal list itself, so changes made by the caller change what that tab shows.
		if (this.tabNames == null)
			return null;
		if (this.tabNames.length <= 0)
			return null;
		for (int i = 0; i < tabNames.length; i++) {
			if (tabNames[i].equals(groupName)) {
				return this.newFunctionIDs.get(i);
			}
		}
		return null;
	}

	/**
	 * 設定發回訊息函數
	 * 
	 * @param feedbackInterface
	 */
	public void setFeedbackInterface(FeedbackInterface feedbackInterface) {
		this.feedbackInterface = feedbackInterface;
	}

	/**
	 * 開啟 ViewPagerPopWindow
	 * 
	 * @param view
	 */
	public void show(View view) {
		// The constructor always creates popupWindow, so this check only matters if the field is
		// cleared. The popup anchors at offset 0,0 with no gravity.
		if (popupWindow != null) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * ViewPagerPopWindow 初始函數
	 */
	private void setttingPopWindowAttribute() {
		// Built once from initialView at full-screen size and focusable, so it takes focus and key
		// input while shown.
		popupWindow = new PopupWindow(initialView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	}

	/**
	 * ViewPagerPopWindow List View 設定 ItemLayoutParams
	 * 
	 * @return LayoutParams
	 */
	private LayoutParams setItemLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48));
	}

	/**
	 * ViewPagerPopWindow List View 設定表格奇偶背景色
	 * 
	 * @param view
	 * @param position
	 */
	private void setListViewContentBackground(View view, int position) {
		// Even positions use A03 and odd positions use Z10; for example, rows 0 and 2 share one
		// colour and row 1 takes the other.
		if (position % 2 == 0)
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		else
			view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
	}
}
