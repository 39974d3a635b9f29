/*
 * Builds the custom-group screen: a ViewPager under a sliding tab strip, with one
 * BaseCustomItemViewV3 page per group. It reads group ids, names and codes from the portfolio
 * helpers, and rewrites default group names into a short label or a user-defined decoded name
 * before using them as tab titles. Page views and titles are kept in two lists paired by index and
 * handed to an inner PagerAdapter. When a tab is selected, that page queries its group again.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.function.view.CustomItemAdapter;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.ICloudPortfolioHelper;
import com.drateto.variable.object.portfolio.IPortfolioHelper;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class BaseCustomViewV3 extends View{

	private final boolean	DEBUG 						= false;
	private final String 	TAG 						= "BaseCustomViewV3";
	private final int		DISMISS_PROGRESS_BAR_DELAY	= 200;

	private Properties 					configProperties;
	private Properties 					messageProperties;
	Activity 							activity;
	Bundle 								bundle;
	IFunction 							function;
	IPortfolioHelper					portfolioHelper;
	ICloudPortfolioHelper			cloudPortfolioHelper;
	
	private String[] 					mGidArray;
	
	private String						CUSTOM_GROUP;
	/** 可自訂選單資訊 */
	private Bundle						mCustomGroupName;
	
	
	private View 						mCustom_content;
	private ListView					customListView;

	/** 列表欄位寬高 **/
	private int							commonIconWidth;
	private int							commonCodeColumnWidth;
	private int							commonNameColumnWidth;
	private int							commonColumnHeight;
	
	private String[]					tabCustomSecondNames;
	private String[][]					tabCustomSecondCodes;
	
	private int							currentSearchSecondTab		= 0;
	private int							currentCustomSecondTab		= 0;
	private CustomItemAdapter			customItemAdapter;
	private int 						mSerchType = 0;
	private int tabIndex;

	/**
	 * Entry i is the page for group i, in the same order as views and titles.
	 */
	private BaseCustomItemViewV3[]	CostumList;

	
	private LinearLayout	scrollview_layout_custom;
	private ViewPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ArrayList<View> views;
	private ArrayList<String> titles;

	public BaseCustomViewV3(Context context, IFunction function,
			Bundle bundle,int search_type) {
		super(context);
		activity = (Activity)context;
		this.bundle = bundle;
		this.function = function;
		this.mSerchType = search_type;
		onAttach();
		onCreate();
		onCreateView();
	}
	
	/**
	 * The pager position is used both as the array index and as the group index passed to
	 * updateUI.
	 */
	private void changeTab(int tabIndex){
		CostumList[tabIndex].updateUI(tabIndex);
		this.tabIndex = tabIndex;
	}

	private void onAttach(){
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}
	private void onCreate(){
		portfolioHelper = function.getPortfolioHelper();
		cloudPortfolioHelper = function.getCloudPortfolioHelper();
		int ListX = (int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
		
		commonColumnHeight = (int)(UICalculator.getRatioWidth(activity, 48));
		
		commonCodeColumnWidth = ListX / 4;
		
		commonIconWidth = (int)(UICalculator.getRatioWidth(activity, 30));
		
		commonNameColumnWidth = ListX - commonCodeColumnWidth - commonIconWidth;
		
		mCustomGroupName = cloudPortfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
		ArrayList<String> gidArrayList = cloudPortfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
		mGidArray = gidArrayList.toArray(new String[gidArrayList.size()]);
		tabCustomSecondNames = new String[mGidArray.length];
		tabCustomSecondCodes = new String[mGidArray.length][];
		
		
		// Marker text from the message properties. A group name containing it is treated as a
		// default name and relabeled below.
		CUSTOM_GROUP = messageProperties.getProperty("CUSTOM_GROUP");
		for(int i = 0; i < tabCustomSecondNames.length; i++){
			tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
			tabCustomSecondCodes[i] = portfolioHelper.getCustomList(activity).getStringArray(mGidArray[i]);
			// A default name becomes the first two characters of CUSTOM_GROUP plus the name's last
			// character. For example, with CUSTOM_GROUP "Custom", the name "Custom 3" becomes
			// "Cu3", unless a user-defined name is enabled and stored.
			if(tabCustomSecondNames[i].contains(CUSTOM_GROUP)){
				if(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName)){
					if(portfolioHelper.isEditMtkGroupName(activity)){
						// The stored names are split on "@" into entries, and entry i is paired
						// with group i by position.
						String[] name = portfolioHelper.getCustomStockData(activity).getCustomGroupName(false).split("@");
						int index = name[i].indexOf(":");
						// The short label is built before the try, so it stays the tab name if the
						// decode below throws.
						String UserDefGroupName = CUSTOM_GROUP.substring(0,2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() -1 , tabCustomSecondNames[i].length() );
						try {
							// Takes the text after the first colon and URL-decodes it as UTF-8.
							// For example, "g1:My%20List" gives "My List".
							String str_name = name[i].substring(index+1,name[i].length());
							UserDefGroupName = URLDecoder.decode(str_name,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
						tabCustomSecondNames[i] = UserDefGroupName;
					}else{
						tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0,2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() -1 ,tabCustomSecondNames[i].length());
					}
				}else{
					tabCustomSecondNames[i] = CUSTOM_GROUP.substring(0,2) + tabCustomSecondNames[i].substring(tabCustomSecondNames[i].length() -1 ,tabCustomSecondNames[i].length());
				}
			}
		}
			
	}
	
	private void onCreateView(){
		mCustom_content = activity.getLayoutInflater().inflate(R.layout.custom_content_v3, null);

		int secondTabSize = tabCustomSecondNames.length;
		int[] btnW = new int[secondTabSize];
		
		for(int i = 0; i < secondTabSize; i++){
			btnW[i] = tabCustomSecondNames[i].length();
		}
		
		viewPager = (ViewPager) mCustom_content.findViewById(R.id.viewpager);
		views = new ArrayList<View>();
		// One page per group name. The array length, views and titles all follow
		// tabCustomSecondNames.length.
		CostumList = new BaseCustomItemViewV3[(tabCustomSecondNames.length)];

		for(int i = 0; i < secondTabSize; i++){
			// Each page gets its own index, so only page 0 queries while it is being constructed.
			CostumList[i] = new BaseCustomItemViewV3(activity, function, bundle, i, mSerchType);
			views.add(CostumList[i].getView());
		}
		
		titles = new ArrayList<String>();
		for(int i = 0; i < tabCustomSecondNames.length; i++){
			titles.add(tabCustomSecondNames[i]);
		}
		
		pagerAdapter = new ViewPagerAdapter(views, titles);
		viewPager.setAdapter(pagerAdapter);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mCustom_content.findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setTextSize(14);
		// Page changes reach changeTab through the tab strip's listener. The scroll callbacks are
		// left empty.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	
	/**
	 * 
	 * @return 回傳自選頁面的View
	 */
	public View getView(){
		return mCustom_content;
	}
	
	/**
	 * Uses each page View itself as the page key, so isViewFromObject is an identity check. Pages
	 * are added and removed but never rebuilt.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> view;
		private ArrayList<String> title;
		
		public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title){
			this.view = view;
			this.title = title;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

		@Override
		public int getCount() {
			// The count comes from titles whenever views is set. Both lists are filled from the
			// same names, so their sizes match.
			return view == null ? 0 : title.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View instance is added back each time a page is instantiated, after
			// destroyItem has removed it from the container.
			container.addView(view.get(position), 0);
			return view.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
	}
}
