/*
 * Shows two calculator pages in a ViewPager under a two-tab header, with a custom action bar whose
 * left button toggles the side menu. onCreate reads the tab names and codes from properties, and
 * onCreateView builds the header, the pages and the adapter. Tab clicks and page swipes both lead
 * to changeTab, which saves the chosen index in preferences, recolors the tab labels and shows or
 * hides the right button. It then posts a message so the handler moves the pager and refreshes the
 * adapter. recordUserLastTab is the state that all of these read and write.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class FinanceTool extends BaseFragment {
	private final String TAG = "FinanceTool";
	private final boolean DEBUG = false;
	private View layout;
	private TextView actionBarTitle;
	private ViewPager viewPager;
	private Button btnRight;
	private String[] tabNames;
	private String[] tabIDs;
	private TextView tab_one_text, tab_two_text;
	private ViewPagerAdapter pagerAdapter;
	private LinearLayout header;
	private ArrayList<String> titles;// 標籤文字
	private ArrayList<Fragment> allFragments;
	private final int HEADER_TITLE_FONT_SIZE = 16;// 標題文字大小
	private final int HEADER_TITLE_LINE_HEIGHT = 2;
	/**
	 * 0 selects the first tab; changeTab treats any other value as the second tab.
	 */
	private int recordUserLastTab = 0;// 記錄使用者上次選擇的index
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Parallel arrays: tabNames[i] labels the page whose code is tabIDs[i]. onCreateView reads
		// indices 0 and 1, so each array needs at least two entries.
		tabNames = getPropertyArray("MENU_I22_Name");
		tabIDs = getPropertyArray("MENU_I22_Code");
		
		for(int i = 0; i < tabIDs.length; i++) {
		}
		
		SharePreferenceManager manager = 
				new SharePreferenceManager(activity);
		manager.loadPreference();
		
		// The stored index is read, but the next line replaces it with 0, so each creation starts
		// on the first tab.
		recordUserLastTab = manager.getInt(
				"FinanceToolrecordUserLastTab", 0);
		recordUserLastTab = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainActivity.setBottomMenuEnable(true);
		
		View actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		
		Button btnLeft = (Button) actionBar.findViewById(R.id.left);
		btnLeft.setBackgroundResource(R.drawable.btn_menu);
		((MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin 
						= (int)UICalculator.getRatioWidth(activity, 5);
		((MarginLayoutParams)btnLeft.getLayoutParams()).width 
						= (int)UICalculator.getRatioWidth(activity, 30);
		((MarginLayoutParams)btnLeft.getLayoutParams()).height 
						= (int)UICalculator.getRatioWidth(activity, 30);
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainActivity.switchLeftMenu();
			}
		});
		
		btnRight = (Button)actionBar.findViewById(R.id.right);
		btnRight.setVisibility(View.GONE);
		
		actionBarTitle = (TextView)actionBar.findViewById(R.id.text);
		actionBarTitle.setText(messageProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));

		// The inflated bar replaces the default title and home icon, and its background is
		// cleared.
		actionBar().setDisplayShowCustomEnabled(true);
		actionBar().setDisplayShowHomeEnabled(false);
		actionBar().setBackgroundDrawable(null);
		actionBar().setCustomView(actionBar);
		
		layout = inflater.inflate(R.layout.fragment_finance_tool, container, false);

		View v = layout.findViewById(R.id.tab_layout);
		v.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
		RelativeLayout tab_one = (RelativeLayout)layout.findViewById(R.id.tab_one);
		tab_one.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 48);
		// The tag holds "index=code", e.g. "0=TOOLS1". The click handler parses only the part
		// before "=", so changing this format breaks tab switching.
		tab_one.setTag("0=" + tabIDs[0]);
		tab_one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For the tag "1=TOOLS2" the split gives "1", so this calls changeTab(1).
				int index = Integer.parseInt(v.getTag().toString().split("=")[0]);
				changeTab(index);
			}
		});
		tab_one_text = (TextView)layout.findViewById(R.id.tab_one_text);
		// Each label gets half the screen width, matching the two tabs placed side by side.
		UICalculator.setAutoText(tab_one_text, tabNames[0],
				(int)(UICalculator.getWidth(activity) / 2.0f),
				UICalculator.getRatioWidth(activity, HEADER_TITLE_FONT_SIZE),
				SkinUtility.getColor(SkinKey.A04));
			
		RelativeLayout tab_two = (RelativeLayout)layout.findViewById(R.id.tab_two);
		tab_two.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 48);
		tab_two.setTag("1=" + tabIDs[1]);
		tab_two.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString().split("=")[0]);
				changeTab(index);
				btnRight.setVisibility(View.VISIBLE);
			}
		});
		tab_two_text = (TextView)layout.findViewById(R.id.tab_two_text);
		UICalculator.setAutoText(tab_two_text, tabNames[1],
				(int)(UICalculator.getWidth(activity) / 2.0f),
				UICalculator.getRatioWidth(activity, HEADER_TITLE_FONT_SIZE),
				SkinUtility.getColor(SkinKey.A04));
		// Sets the starting label color; changeTab at the end of this method recolors both labels
		// again.
		if(recordUserLastTab == 0){
			tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.A16));
		}
		else{
			tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.A04));
		}
			
		viewPager = (ViewPager)layout.findViewById(R.id.viewpager);
		// A swipe arrives here; the new index is saved and passed to changeTab so the header
		// follows the pager.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				recordUserLastTab = arg0;
				
				SharePreferenceManager manager = 
						new SharePreferenceManager(activity);
				manager.loadPreference();
				manager.putInt("FinanceToolrecordUserLastTab", recordUserLastTab);
				
				changeTab(recordUserLastTab);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Pages are created in tabIDs order and only for the codes TOOLS1 and TOOLS2. Any other
		// code adds no page, so there can be fewer pages than tabs.
		allFragments = new ArrayList<Fragment>();
		
		for(int i = 0; i < tabIDs.length; i++) {
			if(tabIDs[i].equals("TOOLS1")) {
				ExcludeDRCalculatorV3 exDRCalculatorV3 = new ExcludeDRCalculatorV3();
				allFragments.add(exDRCalculatorV3);
			}
			else if(tabIDs[i].equals("TOOLS2")) {
				InvestCalculatingV3 investCalculatingV3 = new InvestCalculatingV3();
				allFragments.add(investCalculatingV3);
			}
		}
		
		// The child fragment manager makes the pages belong to this fragment.
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Applies the starting tab: saves it, sets the colors and queues the pager move.
		changeTab(recordUserLastTab);
		return layout;
	}
	
	/**
	 * Called from both tab clicks, from onPageSelected and once at the end of onCreateView. Each
	 * call rewrites the preference, even when the index has not changed.
	 */
	private void changeTab(int index) {
		recordUserLastTab = index;
		
		SharePreferenceManager manager = 
				new SharePreferenceManager(activity);
		manager.loadPreference();
		manager.putInt("FinanceToolrecordUserLastTab", recordUserLastTab);

		if(recordUserLastTab == 0){
			tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.A16));
			tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.A04));
			btnRight.setVisibility(View.GONE);
		}
		else{
			tab_one_text.setTextColor(SkinUtility.getColor(SkinKey.A04));
			tab_two_text.setTextColor(SkinUtility.getColor(SkinKey.A16));
			btnRight.setVisibility(View.VISIBLE);
		}
		// The pager move is queued on handler instead of done here, so it runs after the current
		// click or page callback has returned.
		Message msg = Message.obtain();
		msg.arg1 = index;
		msg.what = UPDATE_VIEWPAGE;
		handler.sendMessage(msg);
	}
	
	private final int UPDATE_VIEWPAGE = 1;
	/**
	 * Built without an explicit Looper, so it uses the looper of the thread that constructs the
	 * fragment. UPDATE_VIEWPAGE carries the target page in arg1.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VIEWPAGE:
				viewPager.setCurrentItem(msg.arg1);
				// Because getItemPosition returns POSITION_NONE, this makes the pager treat every
				// page as changed and rebuild them.
				pagerAdapter.notifyDataSetChanged();
				return true;
			default:
				return false;
			}
		}
	});

	/**
	 * 內部使用的Adapter,設定viewPager使用
	 * 
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int index) {
			// Reads allFragments directly, so positions follow the order built in onCreateView.
			return allFragments.get(index);
		}

		/**
		 * 取得標籤文字
		 */
		public CharSequence getPageTitle(int position) {
			// titles is never filled by this class, so this returns "" while it stays null.
			return titles != null ? titles.get(position) : "";
		}

		public int getCount() {
			return allFragments != null ? allFragments.size() : 0;
		}

		/**
		 * 排除Callback上次的item
		 */
		public int getItemPosition(Object item) {
			// Reporting every item as gone makes notifyDataSetChanged destroy and re-add all pages
			// instead of keeping the old ones.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
}
