/*
 * Builds the home menu screen as a fragment: a RecyclerView grid of menu icons read from
 * configuration, optionally headed by a swipeable strip of locally stored HTML ads, under a custom
 * action bar with an exit button. onCreateView loads the theme and config, sizes everything with
 * measureLayout, prepares ad web views with doAd, picks the menu codes (filtered by checkQAC when
 * enabled), and then createContentView builds the grid, whose MenuViewAdapter binds cells through
 * bindAdsHolder and bindMenuHolder. The current ad index lives in CommonInfo.adsPos and is shared
 * by the pager listener, the dot indicator and the expand and collapse callbacks.
 * adsFullScreenMode records whether an ad body is open, and while it is, paging and grid scrolling
 * are locked. Tapping a cell records the click and passes its code to MainUtility.doMenuAction,
 * and an activity result can queue a handler message that rebuilds the ads.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.ads.AdsInterface;
import com.drateto.function.ads.DratetoAdsWebView;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.MainUtility;
import com.drateto.function.util.MarqueeTextBuilder;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.IOfficialAccount;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Protected hooks such as hasHeaderItem, shouldSkipBind, onMenuItemBound, createItemView and
 * onPostCreateView let subclasses change how the grid is built and bound without replacing the
 * whole view setup.
 */
public class Menu extends BaseFragment 
{	
	/**
	 * Host activity captured in onAttach; nearly every method uses it, so none of them may run
	 * before the fragment is attached.
	 */
	protected Activity activity;
	
	// Menu 資料 
	protected String[] menuCodes;
	/**
	 * Parallel to menuCodes: index i of each array describes the same menu cell, and checkQAC
	 * keeps both lists in step when it drops entries.
	 */
	protected String[] menuNames;
	/**
	 * Base names of layered background images, read by menu index, and used only when
	 * Layered_MENU_Icon is Y.
	 */
	protected String[] menuBackgrounds;
	/**
	 * Comma-split GIFT_ID setting; only its first entry is compared with the stored last gift id
	 * to decide whether the gift cell shows its new badge.
	 */
	private String[] Gift_id;
	// Menu 與 Ads
	protected RecyclerView recyclerView;
	protected MenuViewAdapter menuAdapter;
	/**
	 * Kept as a field so the ad expand and collapse code can lock scrolling and jump the grid back
	 * to its top.
	 */
	protected CustomGridLayoutManager gridLayoutManager;
	protected View actionBarView;
	protected LinearLayout rootLayout;
	/**
	 * The host activity seen through its IFunction interface, set in onAttach by a cast.
	 */
	protected IFunction iFunction;
	/**
	 * Configuration loaded in onCreateView; measureLayout, doAd, the ad binding and the back key
	 * all read it, so they depend on that step having run.
	 */
	protected Properties configProperties;
	// 廣告
	private DratetoAdsWebView[] dratetoAdsHeadWebView;
	private DratetoAdsWebView[] dratetoAdsBodyWebView;
	/**
	 * URLs of each ad's Title.html and Body.html, paired with existence flags that doAd fills by
	 * scanning the ads folder.
	 */
	private String[] adsTitleUrls;
	private String[] adsBodyUrls;
	private boolean[] adsTitleExists;
	private boolean[] adsBodyExists;
	/**
	 * One vertical panel per ad holding its title and optional body; the pager adapter cycles
	 * through these same view objects.
	 */
	private ArrayList<View> adsContentViews;
	private DratetoViewPager adsViewPager;
	private LinearLayout dotLayout;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * View type of the full-width ad header at adapter position 0; ITEM_VIEW_MENU marks every
	 * ordinary cell.
	 */
	public static final int ITEM_VIEW_ADS = 0;
	public static final int ITEM_VIEW_MENU = 1;
	/**
	 * When true, dot and rotation counts gain one extra slot, and the header still receives a bare
	 * pager even when the regular ad checks fail.
	 */
	protected boolean adsWrapAround;
	// 參數與計算
	protected int spanCount = 3; 
	/**
	 * Screen height minus the status area, in pixels, set by measureLayout.
	 */
	protected int availableHeight;
	protected int itemSize;
	protected int itemMargin;
	protected int itemWidth;
	protected int itemPadding;
	protected int itemSpacing;	
	/**
	 * cellGap and cellHeight come from computeGrid; cellGap becomes the vertical margin applied by
	 * MenuitemDecoration.
	 */
	protected int cellGap;
	protected int cellHeight;
	/**
	 * Base label size passed through UICalculator.getRatioWidth; it is halved when a long name is
	 * split across two lines.
	 */
	protected int menuTextSize = 18;
	protected int actionBarHeight;
	protected int halfBarHeight;
	/**
	 * Collapsed and expanded ad heights, both computed in doAd.
	 */
	protected int adsHeadHeight;
	protected int adsBodyHeight;
	/**
	 * Target edge for decoded icon bitmaps, 1.6 times the action bar height.
	 */
	protected int thumbnailSize;
	/**
	 * Height left for the grid after the action bar and, when enabled, the marquee bar.
	 */
	protected int contentHeight;
	
	/**
	 * True while an ad body is expanded; every collapse path resets it, re-enables paging and grid
	 * scrolling, and animates the pager back to adsHeadHeight.
	 */
	public boolean adsFullScreenMode = false;
	/**
	 * Per-cell icon cache indexed like menuCodes; cleared in refreshAll and onDestroyView so icons
	 * are reloaded for the current codes.
	 */
	protected Drawable[] iconDrawables;
	protected Drawable[] cachedDrawables;
	
	/**
	 * Chosen in onCreateView from the stored skin setting, and honored only where
	 * CommonInfo.enableThemeSetting is true.
	 */
	private ThemeMode themeMode = ThemeMode.original;
	
	/**
	 * Shows the support action bar before running the menu action for the clicked position.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((AppCompatActivity) activity).getSupportActionBar().show();
			MainUtility.doMenuAction(activity, menuCodes[position], menuNames[position], iFunction, null);
		}
	};
	
	/**
	 * Each mode's value matches the integer stored under SKIN_SETTING and the case labels of the
	 * color, background and icon-prefix switches.
	 */
	public enum ThemeMode{
		original(0), rich(1), clear(2), simple(3);
		private final int value;
		ThemeMode(int n){
			this.value = n;
		}
		public int getThemeModeValue(){
			return this.value;
		}
	}
	
	/**
	 * Creates the handler whose single handled message rebuilds the ad pager; any other message
	 * code returns false so it is not consumed.
	 */
	public Menu()
	{
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message arg0) {
				switch(arg0.what) {
					case HANDLER_REFRESH_AD:{
						if(pagerAdapter != null) {
							// An expanded ad is collapsed first; otherwise paging and grid
							// scrolling would stay locked after the rebuild.
							if(adsFullScreenMode) {
								adsFullScreenMode = false;
								adsViewPager.setPagingEnabled(true);
								dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adsHeadHeight, 250);
								gridLayoutManager.scrollToPositionWithOffset(0,0);
								gridLayoutManager.setScrollEnabled(true);
							}

							// doAd creates fresh web views and panels, replacing adsContentViews
							// before the new adapter wraps it.
							doAd();

							// Detaching the adapter before attaching a new one discards pages
							// built from the old panel list.
							adsViewPager.setAdapter(null);
							pagerAdapter = new ViewPagerAdapter(adsContentViews);
							adsViewPager.setAdapter(pagerAdapter);
							pagerAdapter.notifyDataSetChanged();

							// Starts 1500 virtual pages into the 3000-page range so the user can
							// swipe either way; e.g. adsPos 1 with 3 ads gives item 1501, and 1501
							// % 3 = 1 selects the same ad.
							adsViewPager.setCurrentItem(CommonInfo.adsPos + 5 * 300);
							adsViewPager.invalidate();
							
							if(dotLayout != null) 
							{
								// Dots are rebuilt from scratch because the ad count may have
								// changed.
								dotLayout.removeAllViews();

								int count = CommonInfo.adsCount;
								
								// With wrap-around, counts below 3 gain one dot, e.g. 2 ads show 3
								// dots.
								if(count < 3 && adsWrapAround)
									count = count + 1;
								
								// A lone ad gets no indicator at all.
								if(count > 1)
								{
									dotLayout.setOrientation(LinearLayout.HORIZONTAL);
									dotLayout.setGravity(Gravity.CENTER);
									LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(activity, 12));
									dotLayout.setLayoutParams(dotLayoutParams);
			
									for (int i = 0; i < count; i++) 
									{
										ImageView tmpIv = new ImageView(activity);
										tmpIv.setBackgroundResource(R.drawable.ic_dot_gray);
			
										LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 8), (int)UICalculator.getRatioWidth(activity, 8));
										tmpParams.leftMargin = (int)UICalculator.getRatioWidth(activity, 2);
										tmpParams.rightMargin = (int)UICalculator.getRatioWidth(activity, 2);
										tmpParams.topMargin = (int)UICalculator.getRatioWidth(activity, 2);
			
										dotLayout.addView(tmpIv, tmpParams);
									}
			
									// Highlights the current ad once all gray dots exist.
									setAdsDot(CommonInfo.adsPos);
								}
							}
						}
						return true;
					}
					default:
						return false;
				}
			}
		});
	}
	
	/**
	 * Returns the largest power-of-two downscale that keeps both halved dimensions above the
	 * request. Example: 1000x800 against 100x100 gives halves of 500x400; the loop doubles 1 to 2
	 * to 4, then stops because 400/4 = 100 is not above 100, so the result is 4 and the bitmap
	 * decodes at 250x200. An image already within the request returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{ 
		// Raw height and width of image 
		final int height = options.outHeight; 
		final int width = options.outWidth; 
		int inSampleSize = 1; 
		
		if (height > reqHeight || width > reqWidth) { 	
			final int halfHeight = height / 2; 
			final int halfWidth = width / 2; 	
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both 
			// height and width larger than the requested height and width. 
			while ((halfHeight / inSampleSize) > reqHeight 
					&& (halfWidth / inSampleSize) > reqWidth) { 
				inSampleSize *= 2; 
			} 
		} 
		return inSampleSize; 
	}
	
	/**
	 * Rebuilds menuCodes and menuNames from MENU_Code and MENU_Name, dropping three
	 * market-specific codes whenever the matching CommonInfo type flag is "0". Codes and names are
	 * paired by index, so both settings must list their entries in the same order and the names
	 * list must be at least as long as the codes list.
	 */
	private void checkQAC()
	{		
		String [] all_code =CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
		String [] all_name =CommonUtility.getConfigProperties(activity).getProperty("MENU_Name").split(",");
		ArrayList<String> code=new ArrayList<String>();
		ArrayList<String> name=new ArrayList<String>();
		
		for(int i=0;i<all_code.length;i++)
		{
			if(CommonInfo.USType.equals("0") && all_code[i].equals("MENU_I203"))
			{
					continue;
			}
			
			if(CommonInfo.HKType.equals("0") && all_code[i].equals("MENU_I202"))
			{
					continue;
			}
			
			if(CommonInfo.CNType.equals("0") && all_code[i].equals("MENU_I206"))
			{
					continue;
			}
					
			// Adding the code and the name together keeps the two arrays aligned after skipped
			// entries.
			code.add(all_code[i]);
			name.add(all_name[i]);
		}

		menuCodes=code.toArray(new String[0]);
		menuNames=name.toArray(new String[0]);		
	}
	
	/**
	 * Hook called after every bind, for ad and menu holders alike; empty here.
	 */
	protected void onMenuItemBound(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder holder, int position) {}
	
	/**
	 * When true, adapter position 0 is the ad header and every menu position is shifted by one.
	 */
	protected boolean hasHeaderItem()
	{
		return true;
	}
	
	/**
	 * Returning true makes onBindViewHolder skip all binding, including onMenuItemBound.
	 */
	protected boolean shouldSkipBind(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder holder, int position)
	{
		return false;
	}
	
	/**
	 * Fills one menu cell: it turns the adapter position into a menu index, then applies the
	 * layered background, the cached icon, text colors, the label (split when long), the gift
	 * badge and the sizes, in that order. Theme colors are set after MENU_Color, so they win
	 * whenever themes are enabled.
	 */
	protected void bindMenuHolder(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder holder, int position)
	{	
		Drawable [] backgroundDrawables = adapter.backgroundDrawables;
		
		String [] name=adapter.name;
		
		// Example: with a header, adapter position 4 is menu index 3.
		int index = adapter.getRealPosition(position);
		
		holder.icon.setPadding(itemPadding, itemPadding, itemPadding, 0);
		
		if(CommonUtility.getConfigProperties(getContext()).getProperty("Layered_MENU_Icon","N").equals("Y"))
		{
			// A new array sized by menuBackgrounds is created when the adapter holds none.
			if(backgroundDrawables == null)
			{
				backgroundDrawables = new Drawable[menuBackgrounds.length];
			}
			
			Drawable drawable = backgroundDrawables[index];
			
			if(drawable == null)
			{
				// The image is read from the app's private files as <name>.png; a missing file
				// gives the black drawable returned by getDrawableFromFile.
				drawable = (new WeakReference<Drawable>(getDrawableFromFile(menuBackgrounds[index] + ".png"))).get();
				backgroundDrawables[index] = drawable;
			}

			holder.icon.setBackground(drawable);
		}
		
		// The icon cache is sized from menuCodes on first use and filled one slot per bind, so
		// scrolling back to a cell reuses its decoded bitmap.
		if(iconDrawables == null)
		{
			iconDrawables = new Drawable[menuCodes.length];
		}
		
		Drawable drawable = iconDrawables[index];
		
		if(drawable == null)
		{
			drawable = loadIconDrawable(index);
			iconDrawables[index] = drawable;
		}
		
		holder.icon.setImageDrawable(drawable);
		
		if(CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Color")!=null)
		{
			// MENU_Color is a comma list holding one color per menu index; Color.parseColor throws
			// on a malformed entry.
			holder.title.setTextColor(Color.parseColor(CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Color").split(",")[index]));
			
			if(holder.subtitle!=null)
			{
				holder.subtitle.setTextColor(Color.parseColor(CommonUtility.getConfigProperties(getContext()).getProperty("MENU_Color").split(",")[index]));
			}
		}
		else
		{
			holder.title.setTextColor(Color.WHITE);	
			
			if(holder.subtitle!=null)
			{
				holder.subtitle.setTextColor(Color.WHITE);	
			}
		}
		
		// Overrides the colors above with the current theme's palette and also paints the whole
		// cell background.
		if(CommonInfo.enableThemeSetting){
			int textColor = 0xFFF2F2F2;
			int bgColor = 0xFF000000;
			switch(themeMode.value){
			case 0:
				textColor = 0xFFF2F2F2;
				bgColor = 0xFF000000;
				break;
			case 1:
				textColor = 0xFFAF0000;
				bgColor = 0xFFEDEDED;
				break;
			case 2:
				textColor = 0xFFF2F2F2;
				bgColor = 0xFF003A5E;
				break;
			case 3:
				textColor = 0xFF003E82;
				bgColor = 0xFFEDEDED;
				break;
			}
			
			holder.title.setTextColor(textColor);
			holder.itemRoot.setBackgroundColor(bgColor);
		}
		
		// 名稱過長時分成兩行顯示
		if(menuCodes[index].equals("MENU_MAINTENANCE_RATE") && name[index].length() > 9)
		{		
			holder.title.setGravity(Gravity.CENTER);
			// Each line uses half the normal size, e.g. 18 becomes 9 before ratio scaling.
			holder.title.setTextSize(UICalculator.getRatioWidth(getContext(),(menuTextSize/2)));			
			holder.title.setTextMargin(0);
			holder.subtitle.setGravity(Gravity.CENTER);
			holder.subtitle.setTextSize(UICalculator.getRatioWidth(getContext(),(menuTextSize/2)));			
			holder.subtitle.setTextMargin(0);
			holder.subtitle.setVisibility(View.VISIBLE);	
			// Characters 0 to 4 go to the title and 5 to 9 to the subtitle, so a 12-character name
			// shows only its first 10; this branch requires the layout to provide menu_tv_2.
			holder.title.setText(name[index].substring(0, 5));	
			holder.subtitle.setText(name[index].substring(5, 10));	
		}
		else
		{
			if(holder.subtitle!=null)
			{
				// The subtitle is hidden for ordinary names because a recycled holder may have
				// shown it.
				holder.subtitle.setVisibility(View.GONE);	
			}
		
			holder.title.setGravity(Gravity.CENTER);
			holder.title.setTextSize(UICalculator.getRatioWidth(getContext(),menuTextSize));			
			holder.title.setTextMargin(0);
			holder.title.setText(name[index]);	
		}
		
		// The badge is reset on every bind, since holders are recycled, and is turned back on only
		// for MENU_I42.
		holder.newIcon.setVisibility(View.GONE);
		if(menuCodes[index].equals("MENU_I42"))
		{
			SharePreferenceManager manager = new SharePreferenceManager(activity);
			manager.loadPreference();
			if(Gift_id!=null)
			{
				// Shows the badge when the stored LAST_GIFT_ID, defaulting to 0, is below the
				// first GIFT_ID entry; Long.valueOf throws if that entry is not numeric.
				if(manager.getLong(SharePreferenceKey.LAST_GIFT_ID, 0)<Long.valueOf(Gift_id[0]))
				{
					holder.newIcon.setVisibility(View.VISIBLE);
				}	
			}			
		}

		holder.title.setContentDescription(name[index]);
		
		// Split labels each take a sixth of itemSize, so together they fill the third that a
		// single label gets.
		if(menuCodes[index].equals("MENU_MAINTENANCE_RATE") && name[index].length() > 9)
		{
			ViewGroup.LayoutParams layoutParams = holder.title.getLayoutParams();
			layoutParams.width = itemSize;
			layoutParams.height = itemSize / 6;
			ViewGroup.LayoutParams layoutParams2 = holder.subtitle.getLayoutParams();
			layoutParams2.width = itemSize;
			layoutParams2.height = itemSize / 6;
		}
		else
		{
			ViewGroup.LayoutParams layoutParams = holder.title.getLayoutParams();
			layoutParams.width = itemSize;
			layoutParams.height = itemSize / 3;
		}
		
		// The icon area is itemSize wide and itemSize minus itemPadding tall; measureLayout sets
		// itemPadding to 0.
		ViewGroup.LayoutParams layoutParams = holder.iconLayout.getLayoutParams();
		layoutParams.width = itemSize;
		layoutParams.height = itemSize - itemPadding;
		holder.iconLayout.setLayoutParams(layoutParams);
		
		// Stores the adapter position the holder was last bound to.
		holder.position = position;				
		holder.icon.invalidate();	
		holder.title.invalidate();	
	}
	
	/**
	 * Loads the icon for a menu index from a file named by an optional theme prefix plus the code,
	 * e.g. code MENU_I7 in the clear theme loads CLEAR_MENU_I7.png, while the original theme uses
	 * no prefix. An index past menuCodes gets a transparent drawable.
	 */
	protected Drawable loadIconDrawable(int position)
	{
		int index = position;
		String prefix="";
		
		if( CommonInfo.enableThemeSetting ){
			switch(themeMode.value){
			case 1:
				prefix="RICH_";
				break;
			case 2:
				prefix="CLEAR_";
				break;
			case 3:
				prefix="SIMPLE_";
				break;
			}
		}
		
		if(index<menuCodes.length) 
		{
			return (new WeakReference<Drawable>(getDrawableFromFile(prefix + menuCodes[index] + ".png"))).get();
		}
		else
		{
			return new ColorDrawable(Color.TRANSPARENT);
		}
	}
		
	/**
	 * Builds the ad header only when the holder's ads layout is still empty, so rebinding reuses
	 * the existing pager. The full pager, with its page listener and dots, is built only if ads
	 * are enabled, ready and present and every active ad has a Title.html.
	 */
	protected MenuViewAdapter.RecyclerViewHolder bindAdsHolder(MenuViewAdapter adapter, MenuViewAdapter.RecyclerViewHolder holder, int position)
	{
		holder.position = position;
		boolean isAdsError = false;
		
		if(configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y") && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && CommonInfo.adIsReady && CommonInfo.adsCount > 0)
		{	
			if (holder.adsLayout.getChildCount() == 0)
			{
				// A single missing title hides the whole strip; if adsTitleExists is still null
				// because doAd built nothing, the caught exception also counts as missing.
				boolean showAllAds = true;
				try
				{
					for (int i = 0; i < adsTitleExists.length; i++) {
						if(!adsTitleExists[i]){
							showAllAds = false;
							break;
						}
					}
				}
				catch(Exception e)
				{
					showAllAds = false;
					e.printStackTrace();
				}
				if(showAllAds){
					try
					{
						adsViewPager = new DratetoViewPager(activity);
						pagerAdapter = new ViewPagerAdapter(adsContentViews);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)UICalculator.getWidth(activity),adsHeadHeight);
						adsViewPager.setLayoutParams(params);
						adsViewPager.addOnPageChangeListener(adsPageChangeListener);
						adsViewPager.setAdapter(pagerAdapter);

						// Uses the same 1500-page offset as the refresh handler, so both start on
						// the current ad.
						int pos = CommonInfo.adsPos + 5 * 300;

						adsViewPager.setCurrentItem(pos);
						holder.adsLayout.addView(adsViewPager);

						int count = CommonInfo.adsCount;

						if(count < 3 && adsWrapAround)
							count = count + 1;

						// 多廣告時顯示dot
						if(count > 1)
						{
							dotLayout = new LinearLayout(activity);
							dotLayout.setOrientation(LinearLayout.HORIZONTAL);
							dotLayout.setGravity(Gravity.CENTER);
							LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UICalculator.getRatioWidth(activity, 12));
							dotLayout.setLayoutParams(dotLayoutParams);

							for (int i = 0; i < count; i++)
							{
								ImageView tmpIv = new ImageView(activity);
								tmpIv.setBackgroundResource(R.drawable.ic_dot_gray);

								LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 8), (int)UICalculator.getRatioWidth(activity, 8));
								tmpParams.leftMargin = (int)UICalculator.getRatioWidth(activity, 2);
								tmpParams.rightMargin = (int)UICalculator.getRatioWidth(activity, 2);
								tmpParams.topMargin = (int)UICalculator.getRatioWidth(activity, 2);

								dotLayout.addView(tmpIv, tmpParams);
							}

							setAdsDot(CommonInfo.adsPos);
							holder.adsLayout.addView(dotLayout);
						}
					}
					catch(Exception e)
					{
						isAdsError = true;
						e.printStackTrace();
					}
				}
			}
		}
		// With wrap-around, a header that is still empty gets a plain pager over the panels, with
		// no page listener and no dots.
		if(!isAdsError && adsWrapAround) {
			if(holder.adsLayout.getChildCount() == 0) {
				adsViewPager = new DratetoViewPager(activity);
				pagerAdapter = new ViewPagerAdapter(adsContentViews);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)UICalculator.getWidth(activity),adsHeadHeight);
				adsViewPager.setLayoutParams(params);
				adsViewPager.setAdapter(pagerAdapter);
				holder.adsLayout.addView(adsViewPager);
			}
		}
		return holder;
	}
	
	/**
	 * Both view types inflate the same menuitem layout; RecyclerViewHolder then shows either the
	 * ad part or the menu part.
	 */
	protected View createItemView(ViewGroup parent, int viewType)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.menuitem, parent, false);
		return view;
	}
	
	/**
	 * Finds the smallest row count, starting at 3, for which the leftover height no longer exceeds
	 * itemSpacing per gap, then divides that leftover. Example: available 1000, item 200, spacing
	 * 50: at 3 rows 400 > 200, so it tries 4, where 200 > 250 fails; cellHeight = 200/4 = 50 and
	 * cellGap = 200/5 = 40. The parameters shadow the fields with the same names.
	 */
	protected void computeGrid(int itemSize, int availableHeight) 
	{
        int i = 3;
        while (availableHeight - (itemSize * i) > itemSpacing * (i + 1)) 
        {
            i++;
        }
        cellHeight = (availableHeight - (itemSize * i)) / i;
        cellGap = (availableHeight - (itemSize * i)) / (i + 1);
    }
	
	/**
	 * Derives all grid sizes from the screen: usable height below the status area, action bar
	 * height, content height, and item sizes as fractions of the screen width. Example for a
	 * 1080-pixel-wide phone: itemSpacing 108, itemSize 216, itemMargin 54, itemWidth 216 +
	 * (int)(54 * 1.33) = 287, and computeGrid then works from 287 and contentHeight.
	 */
	protected void measureLayout()
	{
		int UIWidth = (int) UICalculator.getWidth(activity);
		UICalculator.getHeight(activity);
		Rect r = new Rect();
		// The top of the visible frame is the status area, which is left out of the usable height.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		availableHeight = (int) UICalculator.getHeight(activity) - r.top;
				
		actionBarHeight = (int)activity.getResources().getDimension(R.dimen.actionbar_height);
		
		thumbnailSize=(int)(actionBarHeight*1.6);
						
		contentHeight = availableHeight - actionBarHeight;
		
		// The marquee bar that createContentView appends takes 45 ratio units off the content
		// height.
		if(configProperties.containsKey("USE_MARQUEE") && configProperties.getProperty("USE_MARQUEE").equals("Y")){
			contentHeight = (int)(contentHeight - UICalculator.getRatioWidth(activity, 45));
		}
		
		// Tablets get relatively smaller cells and four columns.
		if(activity.getResources().getBoolean(R.bool.is_pad))
		{
			itemSpacing = (int) (UIWidth * 0.08);
			itemSize = (int) (UIWidth * 0.15);
			spanCount = 4;   	    	
		}
		else
		{
			itemSpacing = (int) (UIWidth * 0.1);
			itemSize = (int) (UIWidth * 0.2);  
			spanCount = 3;   
		}
		
		itemPadding=0;
		
		halfBarHeight = (int) (actionBarHeight * 0.5);
		itemMargin = itemSize / 4;
		itemWidth = itemSize - itemPadding * 4 + (int)(itemMargin * 1.33f); 
		
		computeGrid(itemWidth, contentHeight);
	}
	
	/**
	 * The cast requires the host activity to implement IFunction; otherwise attaching throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
		this.iFunction = ((IFunction) activity);
		
		System.gc();
	}
	
	/**
	 * Loads the trading template, then shows the active-message guide when that feature is on and
	 * the stored guide flag, defaulting to true, is still set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadTpTemplate();
		if(TradeImpl.accInfo.getIsActivePopMessage())
		{
			SharePreferenceManager manager = new SharePreferenceManager(activity);
			manager.loadPreference();
			if(manager.getBoolean(SharePreferenceKey.ACTIVE_MESSAGE_GUIDE_VIEW, true))
			{
				showActiveMessageGuideView();
				// The flag is cleared after showing, so the guide appears only once.
				manager.putBoolean(SharePreferenceKey.ACTIVE_MESSAGE_GUIDE_VIEW, false);
			}
		}
	}
	
	/**
	 * Drops the drawable caches and background references so the bitmaps held by the old views can
	 * be released, and resets the stored finance list page to 0.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		iconDrawables = null;
		cachedDrawables = null;
		SharePreferenceManager manager = new SharePreferenceManager(activity);
		manager.loadPreference();
		manager.putInt("FinanceListViewPagerCurrentPage", 0);
		if(rootLayout != null)
		{
			rootLayout.setBackground(null);
		}
		if(actionBarView != null)
		{
			actionBarView.findViewById(R.id.actionbar_right).setBackground(null);
			actionBarView.setBackground(null);
		}
	}
	
	// 若需要指定進入某功能可改寫此函式
	protected void executeDefaultAction()
	{		
		if(true == CommonInfo.isAppExcuteDefult)
		{
			// The flag is cleared first, so later view recreations do not repeat the jump.
			CommonInfo.isAppExcuteDefult = false;
			SharePreferenceManager manager = new SharePreferenceManager(
					activity);
			manager.loadPreference();
			
			String strAppExcuteCode = manager.getString("APP_EXCUTE_CODE_"
					+ CommonInfo.prodID + "_" + CommonInfo.uniqueID, "");
			
			// An empty code or MAIN means the user stays on the menu.
			if (null != strAppExcuteCode && !String.valueOf(strAppExcuteCode).isEmpty() && !strAppExcuteCode.equals("MAIN"))
			{
				if((strAppExcuteCode.equals("MENU_I2")) || (strAppExcuteCode.equals("C_MENU_5")))
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{	
						String [] menu_code=null;
						
						if (CommonInfo.productType == CommonInfo.VERSION_CHINA) 
						{ // 中國市場
							menu_code = CommonUtility.getConfigProperties(activity).getProperty("CN_Code", "").split(",");
							CommonUtility.getConfigProperties(activity).getProperty("CN_Name", "").split(",");
						}
						else
						{
							// Outside the China product, the tab list is the first element of the
							// market menu info, a comma list.
							menu_code = Utility.getMarketMenuInfo(activity)[0].split(",");
						}						
								
						// The lookup ignores case and the first match wins; when nothing matches,
						// nothing is stored and the target screen keeps its previous index.
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("TypeQuoteThreeMarketClickPosition", i);
								break;
							}
						} 
					}	
				}
				else if(strAppExcuteCode.equals("C_MENU_3"))
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
							
					if(tabRecordCode!=null)
					{
						String [] menu_code=null;
						
						if (CommonInfo.productType == CommonInfo.VERSION_CHINA) 
						{ // 中國市場
							menu_code = CommonUtility.getConfigProperties(activity).getProperty("HOT_Code", "").split(",");
							CommonUtility.getConfigProperties(activity).getProperty("HOT_Name", "").split(",");
						}
						else
						{
							menu_code = Utility.getMarketMenuInfo(activity)[0].split(",");
						}
								
								
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("TypeQuoteThreeMarketClickPosition", i);
								break;
							}
						}
					}
				}	
				else if(strAppExcuteCode.equals("MENU_I3")) //即時訊息
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					 
					// MENU_I3 saves the sub code to the database instead of storing a tab index,
					// and uses 1 when no sub code is stored.
					if(tabRecordCode==null)
					{
						DBUtility.saveData(this.activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID , "1");
					}
					else
					{
						DBUtility.saveData(this.activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID , tabRecordCode);
					}
				}
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I6")) // 國際指數
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{	 
						String [] menu_code=CommonUtility.getConfigProperties(activity).getProperty("INTERNATIONAL_Code").split(",");
						
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("INTERNATION_TAB_INDEX", i);
								break;
							}
						}
					}
				}
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I9")) // 市場資訊
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{	
						// isRDX selects which tab list the market info screen uses.
						String key = CommonInfo.isRDX() ? "AFTER_HOUR_DATA_MENU_CODE" : "MARKET_DETAIL_MENU_Code";
						String [] menu_code=CommonUtility.getConfigProperties(activity).getProperty(key).split(",");
						
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("AFTER_MARKET_INFO_TAB_INDEX", i);
								break;
							}
						}
					}
				}
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I18")) // 選擇權
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{ 	
						String [] menu_code=CommonUtility.getConfigProperties(activity).getProperty("MENU_I18_Code2").split(",");
						
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("STOCK_OPTION_TAB_INDEX", i);
								break;
							}
						}
					}
				}
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I22")) // 理財工具
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{ 	
						String [] menu_code=CommonUtility.getConfigProperties(activity).getProperty("MENU_I22_Code").split(",");
								
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("FINANCE_TOOL_TAB_INDEX", i);
								break;
							}
						}
					}
				}
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I25")) // 智能選股
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{ 	
						String [] menu_code=CommonUtility.getConfigProperties(activity).getProperty("SMART_ITEM_CODE").split(",");
								
						for(int i=0;i<menu_code.length;i++)
						{
							if(menu_code[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("SMART_CHOOSE_STOCK_TAB_INDEX", i);
								break;
							}
						}
					}
				}
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I15")) // 決策指標
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{ 	
						String [] allMenu=CommonUtility.getConfigProperties(activity).getProperty("MENU_I15_Code").split(",");
								
						for(int i=0;i<allMenu.length;i++)
						{
							if(allMenu[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("DECISION_TAB_INDEX", i);
								
								break;
							}
						}
					}				
				}				
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I30")) // 留言訊息
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{
						String [] allMenu=CommonUtility.getConfigProperties(activity).getProperty("Mail_Center_Code").split(",");
								
						for(int i=0;i<allMenu.length;i++)
						{
							if(allMenu[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt("PERSONAL_MESSAGE_TAB_INDEX", i);
								
								break;
							}
						}
					}
				}
				
				else if(strAppExcuteCode.equalsIgnoreCase("C_MENU_4")) // 中國-訊息
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{
						String [] allMenu=CommonUtility.getConfigProperties(activity).getProperty("MESSAGE_Code").split(",");
								
						for(int i=0;i<allMenu.length;i++)
						{
							if(allMenu[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt(SharePreferenceKey.NEWS_FRAME_V3_MESSAGE_TAB_RECORD, i);
								
								break;
							}
						}
					}
				}
				//記錄CN頁籤
				else if(strAppExcuteCode.equalsIgnoreCase("C_MENU_2")) // 中國-特色
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{
						String [] allMenu=CommonUtility.getConfigProperties(activity).getProperty("CHARATERISTIC_Code").split(",");
								
						for(int i=0;i<allMenu.length;i++)
						{
							if(allMenu[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt(SharePreferenceKey.NEWS_FRAME_V3_CN_TAB_RECORD, i);
								
								break;
							}
						}
					}
				}
				
				else if(strAppExcuteCode.equalsIgnoreCase("MENU_I7")) // 市場新聞
				{
					String tabRecordCode = manager.getString("APP_EXCUTE_SUB_CODE_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, null);
					
					if(tabRecordCode!=null)
					{
						String [] allMenu=CommonUtility.getConfigProperties(activity).getProperty("NEWS_Code").split(",");
								
						for(int i=0;i<allMenu.length;i++)
						{
							if(allMenu[i].equalsIgnoreCase(tabRecordCode))
							{
								manager.putInt(SharePreferenceKey.NEWS_FRAME_V3_TW_TAB_RECORD, i);
								
								break;
							}
						}
					}
				}
								
				((AppCompatActivity) this.activity).getSupportActionBar().show();

				// An unrecognized code still reaches doMenuAction, with an empty name.
				MainUtility.doMenuAction(activity, strAppExcuteCode, "", iFunction, null);
			}
		}
	}
	
	/**
	 * Chooses the root background in priority order: for four listed product IDs, a background.png
	 * from private files, falling back to black; otherwise the theme color when themes are on;
	 * otherwise the template's background drawable, or black when there is none.
	 */
	protected void applyBackground(View view)
	{
		if(CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1") || CommonInfo.prodID.equals("CHT") )
		{
			FileInputStream fis = null;
			try {
				fis = activity.openFileInput("background.png");
				view.setBackground(Drawable.createFromStream(fis,"background.png"));
			} catch (FileNotFoundException fnfe) 
			{
				view.setBackgroundColor(Color.BLACK);
			} finally {
				// The stream is closed in finally even if decoding fails; an error while closing
				// is ignored.
				if (fis != null) {
					try { fis.close(); } catch (IOException ignored) { }
				}
			}
		}
		else
		{
			if( CommonInfo.enableThemeSetting ){
				int bgColor = 0xFF000000; 
				switch(themeMode.value){
					case 1:
						bgColor = 0xFFE1B8B8;
						break;
					case 2:
						bgColor = 0xFF002033;
						break;
					case 3:
						bgColor = 0xFF6693B0;
						break;
					default:
						bgColor = 0xFF000000;
						break;
				}
				view.setBackgroundColor(bgColor);
			} else {
				Drawable background = TradeImpl.other.getBackgroundDrawable(activity, null);
				if( background != null ){
					view.setBackground(background);
				} else {
					view.setBackgroundColor(Color.BLACK);
				}
			}
		}
	}
	
	/**
	 * Called from onCreate before any view is built; subclasses can override it.
	 */
	protected void loadTpTemplate()
	{
		TradeImpl.other.getTPTemplate(activity);
	}
	
	/**
	 * Multi-window mode wins over the product IDs, which win over the theme color; the given
	 * drawable resource is only the last fallback.
	 */
	protected void applyActionBarBackground(int drawableId)
	{
		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			actionBarView.setBackgroundColor(0xFF0F1315); 
		}
		else
		{
			if(CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1") )
			{
				actionBarView.setBackgroundColor(0xFFC00000);
			}
			else if(CommonInfo.prodID.equals("MTK"))
			{
				actionBarView.setBackgroundColor(0xFF1A2125);
			}
			else{
				if( CommonInfo.enableThemeSetting ){
					actionBarView.setBackgroundColor(Utility.setActonbrColor(this.themeMode.value));
				} else {
					actionBarView.setBackgroundResource(drawableId);
				}
			}
		}
	}
	
	/**
	 * INVISIBLE, unlike GONE, keeps the left slot's space in the layout.
	 */
	protected void hideActionBarLeft(int viewId)
	{
		actionBarView.findViewById(viewId).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Turns the right button into an exit button. When OPEN_RELOGIN is set to anything but N, a
	 * tap opens the relogin dialog instead. Otherwise the tap saves behavior and ad-behavior
	 * records, optionally starts OnFinishService, finishes the activity and ends the process.
	 */
	protected void setupActionBarRight(int viewId)
	{
		DratetoActionBarButton actionBarRight = (DratetoActionBarButton) actionBarView.findViewById(viewId);
		actionBarRight.setVisibility(View.VISIBLE);
		
		if(CommonInfo.productType==CommonInfo.VERSION_CHINA)
		{
			actionBarRight.setBackgroundResource(R.drawable.btn_actionbar_exit_cn);
		}
		else
		{
			actionBarRight.setBackgroundResource(R.drawable.btn_actionbar_exit);
		} 
		
		actionBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				CommonUtility.getMessageProperties(activity);	
				Properties properties = CommonUtility.getConfigProperties(activity);
				if (properties.getProperty("OPEN_RELOGIN") != null && !CommonUtility.getConfigProperties(activity).getProperty("OPEN_RELOGIN").equals("N")) {
					iFunction.showReloginDialog();
				}
				else{
					// Records are written before System.exit, which ends the process and would
					// drop anything still queued.
					BehaviorUtility.getInstance().saveEnd();
					BehaviorUtility.getInstance().saveBehaviorToDB();
					
					// 廣告行為儲存至DB
					AdsBehaviorUtility.getInstance().saveBehaviorToDB();
					
					if(CommonInfo.enableAfterService)
					{
						Intent i = new Intent(activity, OnFinishService.class);
						activity.startService(i);
					}
					
					activity.finish();
					System.exit(0);
				}
			}
		});
	}
	
	/**
	 * Shows the app name centered at 20 ratio units.
	 */
	protected void setupActionBarTitle(int viewId)
	{
		DratetoTextView title = (DratetoTextView) actionBarView.findViewById(viewId);
		title.setText(activity.getResources().getString(R.string.app_name));
		title.setTextSize(UICalculator.getRatioWidth(activity, 20));
		title.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Styles actionBarView, which must already be inflated, in a fixed order: background, app-name
	 * title, hidden left slot, then the exit button on the right.
	 */
	protected void setTopBarStyle(View actionbarView)
	{
		applyActionBarBackground(R.drawable.header_2px);
		setupActionBarTitle(R.id.actionbar_title);
		hideActionBarLeft(R.id.actionbar_left);
		setupActionBarRight(R.id.actionbar_right);
	}
	
	/**
	 * 取得Main Activity主要Layout
	 */

    public LinearLayout getMainXMLLayout()
    {
    	// Returns the activity's main container after removing all its children, so callers start
    	// from an empty layout; the cast requires R.id.main to be a LinearLayout.
    	ViewGroup main_layout = (LinearLayout)activity.findViewById(R.id.main);
		main_layout.removeAllViews();
    	
		return (LinearLayout)main_layout;
    }
    
    /**
     * Lets the official-account object write its data into the bundle before the base class saves
     * its own state.
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
    {
    	IOfficialAccount officialAccount = CommonInfo.officialAccount;
    	if( officialAccount != null ){
    		officialAccount.keepData(outState, (FragmentActivity) activity);
    	}
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Moves a showing active-back popup so it clears the bottom toolbar when that menu is visible,
     * then restores official-account data from any saved state.
     */
    @Override
	public void onActivityCreated( Bundle savedInstanceState ){
    	super.onActivityCreated(savedInstanceState);
    	if(TradeImpl.accInfo.isActiveBackNew()){
    		Object activeBack = TradeImpl.other.getActiveBack(activity);
    		if(TradeImpl.other.activeBackNewIsShowing(activeBack)){
    			// The offset stays zero when there is no visible bottom button menu.
    			int y = 0;
    			if(iFunction.getButtonMenu() != null && iFunction.getButtonMenu().getVisibility() != View.GONE){
    				y = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    			}
    			TradeImpl.other.activeBackNewMovePopupWindow(activeBack, -1, y, -1, -1);
    		}
    	}
    	if( savedInstanceState != null && CommonInfo.officialAccount != null ){
    		CommonInfo.officialAccount.restoreData(savedInstanceState, (FragmentActivity)activity);
    	}
    }
 
    @Override
	public void onResume() {
    	super.onResume();
    }
    
    /**
     * Request code 900001 queues HANDLER_REFRESH_AD so the ad strip is rebuilt through the
     * handler; other codes are ignored here.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
        	case 900001:
        		handler.sendEmptyMessage(HANDLER_REFRESH_AD);
        		break;
        }
    }
    
	/**
	 * Queues a menu-click behavior record; RecyclerViewHolder.onClick calls it before navigating.
	 */
	protected void recordMenuClick(String code) {
		BehaviorUtility.getInstance().addToQueueWithMenuClicked(code);
	}
	
	/**
	 * Order matters here: measureLayout runs before doAd, which onCreateView calls later and which
	 * reads availableHeight and actionBarHeight, and actionBarView is inflated before
	 * setTopBarStyle styles it and before it becomes the custom view.
	 */
	protected ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container)
	{
		ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		actionBar.show();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(null);		
		actionBar.setDisplayShowTitleEnabled(false);
		
		measureLayout();
		iFunction.setBottomMenu();		
		// The bottom menu is set up but disabled on this screen.
		iFunction.setBottomMenuEnable(false);
		iFunction.initLeftMenu();
		iFunction.setLeftMenuAccount();
		
		actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		setTopBarStyle(actionBarView);		
		actionBar.setCustomView(actionBarView);
		
		return actionBar;
	}
	
	/**
	 * Builds the screen in this order: theme, config, action bar and sizes, first-run or default
	 * navigation, ad views, menu codes, backgrounds and gift ids, and finally the content view.
	 * menuCodes and menuNames must be loaded before createContentView hands them to the adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if( CommonInfo.enableThemeSetting ){
			SharePreferenceManager shpf = new SharePreferenceManager(this.activity);
			shpf.loadPreference();
			try{
				// SKIN_SETTING values 1, 2 and 3 pick rich, clear and simple; any other value
				// falls back to original.
				final int skinSetting = shpf.getInt(SharePreferenceKey.SKIN_SETTING, 0);
				switch( skinSetting ){
					case 1:
						themeMode = ThemeMode.rich;
						break;
					case 2:
						themeMode = ThemeMode.clear;
						break;
					case 3:
						themeMode = ThemeMode.simple;
						break;
					default:
						themeMode = ThemeMode.original;
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
				themeMode = ThemeMode.original;
				shpf.putInt(SharePreferenceKey.SKIN_SETTING, themeMode.value);
			}
		}
		
		// Loaded before obtainAndSetupActionBar because measureLayout reads USE_MARQUEE from it.
		configProperties = CommonUtility.getConfigProperties(activity);
		
		ActionBar actionBar = obtainAndSetupActionBar(inflater, container);
		
		if(CommonInfo.showMode==CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			// In multi-window mode the very first run opens MENU_I12 and records IS_FIRST_RUN as
			// false; later runs go through executeDefaultAction.
			String isFirstRun = DBUtility.loadData(activity, "IS_FIRST_RUN");
			
			if(isFirstRun == null || !isFirstRun.equals("false"))
			{
				DBUtility.saveData(activity, "IS_FIRST_RUN", "false");
				
				actionBar.show();
				MainUtility.doMenuAction(activity, "MENU_I12", "", iFunction, null);
			}
			else
			{
				executeDefaultAction();
			}
		}
		else
		{
			// In other modes, the first-run and default-action flags are cleared without
			// navigating.
			DBUtility.saveData(activity, "IS_FIRST_RUN", "false");
			CommonInfo.isAppExcuteDefult = false;
		}
			
		// Ad views are prepared before the grid exists, so the header can use them when it is
		// first bound.
		doAd();
			
		// QAC 資料整理
		if(CommonUtility.getConfigProperties(activity).getProperty("QAC_Enable", "N").equals("Y"))
		{	
			checkQAC();
		}
		else
		{
			menuCodes = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
			menuNames = CommonUtility.getConfigProperties(activity).getProperty("MENU_Name").split(",");
		}
		
		// A missing MENU_Background gives an array with one empty entry.
		menuBackgrounds = CommonUtility.getConfigProperties(activity).getProperty("MENU_Background","").split(",");
		
		if(configProperties.getProperty("GIFT_ID")!=null)
		{
			Gift_id =configProperties.getProperty("GIFT_ID").split(",");
		}
		
		onPostCreateView();
		return createContentView(inflater, container);
	}
	
	/**
	 * Hook run after all data is loaded and before the content view is built.
	 */
	protected void onPostCreateView() {}
	
	/**
	 * Reloads the menu codes, clears the icon cache and attaches a new adapter, so every cell
	 * rebinds with fresh icons; menuBackgrounds and Gift_id keep their earlier values.
	 */
	@Override
	public void refreshAll(String ivTitle) 
	{	
		super.refreshAll(ivTitle);
		
		if(CommonUtility.getConfigProperties(activity).getProperty("QAC_Enable", "N").equals("Y"))
		{
			checkQAC();
		}
		else
		{
			menuCodes = CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").split(",");
			menuNames = CommonUtility.getConfigProperties(activity).getProperty("MENU_Name").split(",");
		}
		
		iconDrawables = null;
		
		menuAdapter = new MenuViewAdapter();
		menuAdapter.setData(menuCodes, menuBackgrounds , menuNames);
		recyclerView.setAdapter(menuAdapter);
	}
	
	/**
	 * Creates the vertical root view: it advances the shared ad index, then adds the grid and,
	 * when configured, a marquee below it.
	 */
	protected View createContentView(LayoutInflater inflater, ViewGroup parent)
	{			
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);			
		rootLayout.setLayoutParams(params);		
			
		if (configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")
				&& AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)
				&& CommonInfo.adIsReady) 
		{
				
			try
			{
				int count;
				
				// Wrap-around adds one slot to the rotation.
				if(adsWrapAround)
					count = CommonInfo.adsCount + 1;
				else
					count = CommonInfo.adsCount;
				
				// When adsPos is -2, a random start in the range 0 to count minus 1 is picked
				// first.
				if (CommonInfo.adsPos == -2) 
				{
					int random = (int) (Math.random() * count);
					CommonInfo.adsPos = random;
				}
				
		        activity.getFilesDir().getPath();
		        
		        // Each build of the content view moves to the next ad, e.g. with 3 ads index 2
		        // wraps to 0.
		        CommonInfo.adsPos = (CommonInfo.adsPos + 1) % count;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		recyclerView = new RecyclerView(activity);
		recyclerView.setContentDescription("GridSquare");
		menuAdapter = new MenuViewAdapter();
		menuAdapter.setData(menuCodes, menuBackgrounds , menuNames);
		recyclerView.setAdapter(menuAdapter);
		gridLayoutManager =  new CustomGridLayoutManager(activity, spanCount);
		// The ad header spans every column, and each menu cell takes one column.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	        @Override
	        public int getSpanSize(int pos) {
	        	if(menuAdapter.getContentType(pos) == ITEM_VIEW_ADS){
	        		return gridLayoutManager.getSpanCount();
	        	} else {
	        		return 1;
	        	}
	        }
	    });
		recyclerView.setLayoutManager(gridLayoutManager);
		// cellGap from computeGrid becomes the vertical spacing between rows.
		RecyclerView.ItemDecoration dratetoItemDecoration = new MenuitemDecoration(cellGap, spanCount);
	    recyclerView.addItemDecoration(dratetoItemDecoration);
		rootLayout.addView(recyclerView);
		applyBackground(rootLayout);
		
		if(configProperties.containsKey("USE_MARQUEE") && configProperties.getProperty("USE_MARQUEE").equals("Y")){
			MarqueeTextBuilder builder = new MarqueeTextBuilder(activity);
			// The marquee is added only when its settings exist.
			if(builder.settingsExists){
				rootLayout.addView(builder.getMarqueeFrame());
			}
		}
		return rootLayout;
	}
	
	/**
	 * Back first collapses an expanded ad body and consumes the key; in every other case the key
	 * goes to the base class.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
        {	
			if(configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y") && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false))
			{
				if(dratetoAdsBodyWebView!=null)
				{
					// The length check keeps adsPos inside the array before the body view is read.
					if(dratetoAdsBodyWebView.length>CommonInfo.adsPos && dratetoAdsBodyWebView[CommonInfo.adsPos]!=null)
			    	{
						if(adsFullScreenMode)
						{
							adsFullScreenMode = false;
							adsViewPager.setPagingEnabled(true);
			    			dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adsHeadHeight, 250);
			    			gridLayoutManager.scrollToPositionWithOffset(0, 0);
			    			gridLayoutManager.setScrollEnabled(true);
			    						    			
			    			return true;
						}
			    	}
				}
			}
        }
		
		return super.onKeyDown(keyCode, event);
    }
	
 	/**
 	 * Keeps CommonInfo.adsPos, the dots and the ad exposure reports in step with the pager, and
 	 * re-centers the virtual position when it nears either end.
 	 */
 	private ViewPager.OnPageChangeListener adsPageChangeListener = new ViewPager.OnPageChangeListener()
 	{ 
 		@Override
 		public void onPageSelected(int position) 
 		{ 	
 			int page = 0;
 			
 			int count = dratetoAdsHeadWebView.length;
 			
 			if(count < 3 && adsWrapAround)
 				count = count + 1;
 			
 			// Folds the virtual pager position into an ad index, the same way the adapter
 			// folds it into a panel.
 			page = position % dratetoAdsHeadWebView.length;
             
             if(page >= dratetoAdsHeadWebView.length)
             {
            	adsViewPager.findViewWithTag("Ads" +page);

				setAdsDot(page);
             }
             else 
             {
				// Each selection sends an exposure report and loads the title page only if the web
				// view is not already showing that URL, so revisiting an ad does not reload it.
				if (dratetoAdsHeadWebView[page] != null) {
					dratetoAdsHeadWebView[page].sendAdExpose();

					if (adsTitleExists[page] && !adsTitleUrls[page].equals(dratetoAdsHeadWebView[page].getUrl()))
						dratetoAdsHeadWebView[page].loadUrl(adsTitleUrls[page]);

					setAdsDot(page);

					// Stored globally so the expand, back-key and refresh paths act on the ad
					// currently shown.
					CommonInfo.adsPos = page;
				}
 			} 			
		} 

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
			// Checked only once scrolling settles, when the offset is 0.
			if (positionOffset == 0)
			{  
		        // Resting on virtual page 900 or 2100 jumps back to 1500 without animation,
		        // keeping the position away from the ends of the 3000-page range.
		        if (position == 900) 
		        { 
		            adsViewPager.setCurrentItem(1500, false);
		        } 
		        else if (position == 2100) 
		        { 
		            adsViewPager.setCurrentItem(1500, false);
		        }				
			}
		} 

		@Override
		public void onPageScrollStateChanged(int state) 
		{ 		 
		} 
	};
 	
 	/**
 	 * Marks one dot white and the rest gray; a page outside the dot count, or no dot layout at
 	 * all, leaves the dots unchanged.
 	 */
 	public void setAdsDot(int page)
     {
     	if(dotLayout != null)
    	{
    		if(page>=0 && page<dotLayout.getChildCount())
    		{  
				for(int i=0;i < dotLayout.getChildCount();i++)
    			{
    				dotLayout.getChildAt(i).setBackgroundResource(R.drawable.ic_dot_gray);
    			}
    			dotLayout.getChildAt(page).setBackgroundResource(R.drawable.ic_dot_white);
    		}
    	}
     }

 	//檔案存取對應函式
 	
 	private Drawable getDrawableFromFile(String fileName){
 		try 
 		{
 			// Decodes a private file in two passes: the first reads only its bounds, the second
 			// decodes it scaled down toward thumbnailSize. A second stream is opened because the
 			// first pass consumes the first one.
 			BitmapFactory.Options options = new BitmapFactory.Options();
 			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
 			options.inJustDecodeBounds=true;
 			FileInputStream bounds = activity.openFileInput(fileName);
 			BitmapFactory.decodeStream(bounds,null,options);
 			bounds.close();

 			options.inSampleSize = calculateInSampleSize(options,thumbnailSize,thumbnailSize);
 			options.inJustDecodeBounds=false;
 			
 			FileInputStream perf = activity.openFileInput(fileName);
 			
 			Bitmap bitmap = BitmapFactory.decodeStream(perf,null,options);
 			perf.close();

 			Drawable background = new BitmapDrawable(activity.getResources(), bitmap);
 			

 			return background;
 		} 
 		catch (Exception e) 
 		{
 			// Any failure, a missing file included, returns a black drawable instead of null.
 			return new ColorDrawable(Color.BLACK);
 		}
 	}
	
	/**
	 * Prepares every ad view when ads are enabled, ready and present: it scans files/ads/<ad
	 * name>/ for Title.html and Body.html, sizes the strip, and builds one panel per active ad,
	 * wiring the expand and collapse interface to the ads that have a body. An exception is
	 * printed and leaves whatever was built up to that point.
	 */
	private void doAd()
	{		
		if(configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y") && AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false) && CommonInfo.adIsReady && CommonInfo.adsCount>0)
		{
			
	        try
	        {
	        	String dw_path = activity.getFilesDir().getPath();
		        
	        	// The flag and URL arrays are indexed like CommonInfo.adsActiveList.
	        	adsTitleExists = new boolean[CommonInfo.adsActiveList.length];
	        	adsBodyExists = new boolean[CommonInfo.adsActiveList.length];
	        	adsTitleUrls = new String[CommonInfo.adsActiveList.length];
	        	adsBodyUrls = new String[CommonInfo.adsActiveList.length];
	        	

		        // 檢查廣告檔案是否存在
	
		        AdsInterface adsInterface = new AdsInterface(){

					// Toggles the current ad between collapsed and expanded and returns the
					// behavior type of that change, or TYPE_5_NULL when the current ad has no body
					// view.
					@Override
					public int onContent() {
						int adsType = AdsBehaviorUtility.TYPE_5_NULL;

						if(dratetoAdsBodyWebView[CommonInfo.adsPos]!=null)
						{
							if(adsFullScreenMode)
							{
								adsFullScreenMode = false;
								adsViewPager.setPagingEnabled(true);
				    			dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adsHeadHeight, 250);
				    			gridLayoutManager.scrollToPositionWithOffset(0,0);
				    			gridLayoutManager.setScrollEnabled(true);
								
							}
							else
							{
								// Expanding locks the pager and the grid, scrolls the grid to its
								// top, and loads the body page only if it is not already showing.
								adsFullScreenMode = true;
								adsViewPager.setPagingEnabled(false);
								
								if(adsBodyExists[CommonInfo.adsPos] && !adsBodyUrls[CommonInfo.adsPos].equals(dratetoAdsBodyWebView[CommonInfo.adsPos].getUrl()))
									dratetoAdsBodyWebView[CommonInfo.adsPos].loadUrl(adsBodyUrls[CommonInfo.adsPos]);
								
								dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adsHeadHeight + adsBodyHeight, 250);

								gridLayoutManager.scrollToPositionWithOffset(0,0);
								gridLayoutManager.setScrollEnabled(false);
							}
							
							if(adsFullScreenMode)
							{
								adsType = AdsBehaviorUtility.TYPE_5_TO_BIG;
							}
							else
							{
								adsType = AdsBehaviorUtility.TYPE_5_TO_SMALL;
							}
						}
						
						return adsType;
					}

					@Override
					public void onGoToMenu(String menuid) {
						((AppCompatActivity) activity).getSupportActionBar().show();
						MainUtility.doMenuAction(activity, menuid, "", iFunction, null);
					}

					// Collapses only when expanded; a close while collapsed does nothing.
					@Override
					public void onClose() {
						if(adsFullScreenMode)
						{
							adsFullScreenMode = false;
							adsViewPager.setPagingEnabled(true);
			    			dratetoAdsBodyWebView[CommonInfo.adsPos].runResizeAnimation(adsViewPager, UICalculator.getWidth(activity), adsHeadHeight, 250);
							
			    			gridLayoutManager.scrollToPositionWithOffset(0,0);
			    			gridLayoutManager.setScrollEnabled(true);
						}
					}
		        	
		        };
	        	
				// For each active ad name, the ads folder is searched for a directory with that
				// name; findTitle and findBody stop each scan at the first match.
				for (int i = 0; i < CommonInfo.adsActiveList.length; i++) {
					String fName = CommonInfo.adsActiveList[i];
					// 判斷Title.html是否存在
					File ads_inner = new File(dw_path + "/ads/");
					if (ads_inner.exists() && ads_inner.isDirectory()) 
					{
						File[] fileList = ads_inner.listFiles();
						boolean findTitle = false;
						
						for(File f : fileList) {
							// 找到一樣的程式名稱
							if(f.getName().equals(fName)) {
								File[] contents = f.listFiles();
								for(File cf : contents) {
									if(cf.getName().equals("Title.html")) {
										adsTitleExists[i] = true;
										findTitle = true;
										break;
									}
								}
								
								if(findTitle)
									break;
							}
						}
					}
					
					// 判斷Body.html是否存在
					ads_inner = new File(dw_path + "/ads/");
					if (ads_inner.exists() && ads_inner.isDirectory()) 
					{
						File[] fileList = ads_inner.listFiles();
						boolean findBody = false;
						
						for(File f : fileList) {
							// 找到一樣的程式名稱
							if(f.getName().equals(fName)) {
								File[] contents = f.listFiles();
								for(File cf : contents) {
									if(cf.getName().equals("Body.html")) {
										adsBodyExists[i] = true;
										findBody = true;
										break;
									}
								}
								
								if(findBody)
									break;
							}
						}
					}
				}
		        
		        adsContentViews = new ArrayList<View>();
		        
				// The header keeps an 80:375 height-to-width ratio plus one pixel; e.g. a
				// 1080-pixel width gives 230 + 1 = 231.
				adsHeadHeight = (int) (UICalculator.getWidth(activity) * 80 / 375) + 1;
				adsBodyHeight = (int) Math.ceil(UICalculator.getWidth(activity) * 100 / 375);
				
				// The expanded body fills the rest of the screen below the action bar and header,
				// e.g. 2200 - 150 - 231 = 1819; this depends on measureLayout having run first.
				adsBodyHeight = availableHeight - actionBarHeight - adsHeadHeight;
	        	
				new File(dw_path + "/ads/");
				dratetoAdsHeadWebView = new DratetoAdsWebView[adsTitleExists.length];
				dratetoAdsBodyWebView = new DratetoAdsWebView[adsTitleExists.length];
				
				for (int i = 0; i < adsTitleExists.length; i++) {
					LinearLayout adsWebViewPanel = new LinearLayout(activity);
					adsWebViewPanel.setOrientation(LinearLayout.VERTICAL);
					adsWebViewPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					dratetoAdsHeadWebView[i] = new DratetoAdsWebView(activity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)UICalculator.getWidth(activity),adsHeadHeight);
					dratetoAdsHeadWebView[i].setPadding(0, 0, 0, 0);
					dratetoAdsHeadWebView[i].setId(CommonInfo.adsActiveList[i]);
					dratetoAdsHeadWebView[i].setMId(CommonInfo.adsActiveMIdList[i]);
					dratetoAdsHeadWebView[i].setAdsPos(i);
					dratetoAdsHeadWebView[i].setLayoutParams(params);
					dratetoAdsHeadWebView[i].setBackgroundColor(Color.TRANSPARENT);

					adsFullScreenMode = false;

					// The title URL is set for every ad, found or not; the existence flags decide
					// elsewhere whether it is loaded.
					adsTitleUrls[i] = "file://" + dw_path + "/ads/" + CommonInfo.adsActiveList[i] + "/Title.html";
					
					adsWebViewPanel.addView(dratetoAdsHeadWebView[i]);

					// A body web view, and the expand and collapse interface, exists only for ads
					// with Body.html. Elsewhere the body array slot stays null, which is why
					// callers null-check dratetoAdsBodyWebView[adsPos].
					if (adsBodyExists[i]) {
						dratetoAdsBodyWebView[i] = new DratetoAdsWebView(activity);
						params = new LinearLayout.LayoutParams((int)UICalculator.getWidth(activity),adsBodyHeight);
						dratetoAdsBodyWebView[i].setPadding(0, 0, 0, 0);
						dratetoAdsBodyWebView[i].setId(CommonInfo.adsActiveList[i]);
						dratetoAdsBodyWebView[i].setMId(CommonInfo.adsActiveMIdList[i]);
						dratetoAdsBodyWebView[i].setAdsPos(i);
						dratetoAdsBodyWebView[i].setIsBody(true);
						dratetoAdsBodyWebView[i].getSettings().setJavaScriptEnabled(true);
						dratetoAdsBodyWebView[i].setLayoutParams(params);
						dratetoAdsBodyWebView[i].setBackgroundColor(Color.TRANSPARENT);

						adsBodyUrls[i] = "file://" + dw_path + "/ads/" + CommonInfo.adsActiveList[i] + "/Body.html";
						
						adsWebViewPanel.addView(dratetoAdsBodyWebView[i]);
						
						if (dratetoAdsHeadWebView[i] != null)
							dratetoAdsHeadWebView[i].setAdsInterface(adsInterface);

						if (dratetoAdsBodyWebView[i] != null)
							dratetoAdsBodyWebView[i].setAdsInterface(adsInterface);
					}

					// The tag lets a panel be found by ad index, as the page listener does with
					// findViewWithTag.
					adsWebViewPanel.setTag("Ads" + i);
					adsContentViews.add(adsWebViewPanel);
				}
		        
		        
			}
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Maps one of four size codes to a screen-scaled pixel size; any other code returns 0.
	 */
	public int getUIWidthAndHeight(int which)
	{
		float UIZoom = 0;
		switch (which) 
		{
			case 300001:
				UIZoom = UICalculator.zoomPixelSizeForScreen(activity, 78);
				break;
	
			case 300002:
				UIZoom = UICalculator.zoomPixelSizeForScreen(activity, 40);
				break;
	
			case 300003:
				UIZoom = UICalculator.zoomPixelSizeForScreen(activity, 58);
				break;
	
			case 300004:
				UIZoom = UICalculator.zoomPixelSizeForScreen(activity, 62);
				break;
			}
	
		return (int) UIZoom;
	}
	
	/**
	 * The only message code the handler acts on.
	 */
	private final int HANDLER_REFRESH_AD = 1;
	/**
	 * Created in the constructor; onActivityResult posts to it.
	 */
	private Handler handler;
	
	/**
	 * Presents the ad panels as a long virtual list so swiping appears endless. destroyItem leaves
	 * pages in place, and getItemPosition returns POSITION_NONE so that notifyDataSetChanged
	 * instantiates every page again.
	 */
	private class ViewPagerAdapter extends PagerAdapter
 	{	
 		private ArrayList<View> view;
 		
 		public ViewPagerAdapter(ArrayList<View> view)
 		{
 			this.view = view;
 		}
 		 
 		@Override
 		public void destroyItem(ViewGroup container, int position, Object object)
 		{	
 		}
 		
 		@Override
 		public int getItemPosition( Object object )
 		{
 			return PagerAdapter.POSITION_NONE;
 		}

 		@Override
 		public boolean isViewFromObject(View arg0, Object arg1)
 		{
 			return arg0 == arg1;
 		}
 		
 		@Override
 		public int getCount() 
 		{
 			// Two or more panels give 3000 virtual pages, so the pager can start at 1500 with room
 			// both ways; a single panel is one page that cannot be swiped.
 			if(view==null) 
 				return 0;
 			else if(view.size() == 1)
 				return 1;
 			else
 				return 300 * 10;
 		}

 		@Override
 		public Object instantiateItem( ViewGroup container, int position )
 		{	
 			View tempView = null;
 			
 			// Folds the virtual position into a panel index, e.g. 1501 with 3 panels is panel 1;
 			// the negative check keeps the index in range.
 			position = position % view.size();
 			if(position < 0)
 			{
 				position = position + view.size();
 			}

 			tempView = view.get(position);
 			
 			// The same panel view serves many virtual positions, and a view can have only one
 			// parent, so it is detached from any earlier parent before it is added.
 			ViewParent oldParent = tempView.getParent();
 			if(oldParent != null)
 			{
 				((ViewGroup) oldParent).removeView(tempView);
 			}

 			container.addView(tempView);
 			
 			return tempView;
 		}
 		
 		/**
 		 * Replaces the panel list without notifying the pager.
 		 */
 		public void setView(ArrayList<View> view){
 			this.view = view;
 		}
 	}
	
	/**
	 * Inflates the guide layout and hands it, along with the guide entries from the trade module,
	 * to a popup helper; the leave listener does nothing.
	 */
	private void showActiveMessageGuideView(){
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.guide_view, null);
		View.OnClickListener leavelistener = new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		};
		
		DratetoPopwindow.getMultiGuideView(activity, TradeImpl.other.getActiveMessageGuideViewList(activity), rootView, leavelistener, false);
	}

	/**
	 * Serves the grid: an optional ad header at position 0, then one cell per menu name. The code,
	 * name and background arrays arrive through setData, and the item count follows name.length,
	 * so setData must run before the adapter is attached.
	 */
	public class MenuViewAdapter extends RecyclerView.Adapter<MenuViewAdapter.RecyclerViewHolder> {
		String [] codes;
		String [] name;
		String [] backgroundColors;
		View itemLayout;
		Drawable[] backgroundDrawables;
		Drawable[] iconDrawables;

		/**
		 * Captured from hasHeaderItem at construction and used for the view types and the item
		 * count.
		 */
		boolean hasHeader = true;

		public MenuViewAdapter()
		{
			hasHeader = hasHeaderItem();
		}
		
		/**
		 * Shifts an adapter position to a menu index, e.g. 1 becomes 0 when a header exists;
		 * position 0 then gives -1.
		 */
		private int getRealPosition(int position)
		{
			return hasHeaderItem() ? position - 1 : position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getContentType(position);
		}

		/**
		 * Looks up the menuitem views and shows the parts for its view type: ad holders keep only
		 * the ads layout visible and ignore taps, while menu holders show the icon and title and
		 * handle clicks.
		 */
		public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
			int viewType;
			LinearLayout menuItem;
			LinearLayout adsLayout;
			RelativeLayout iconLayout;
			ImageView icon;
			DratetoTextView title;
			DratetoTextView subtitle;
			ImageView newIcon;
			View itemRoot;
			int position;

			public RecyclerViewHolder(View itemView, int viewType) {
				super(itemView);
				this.viewType = viewType;
				if (this.viewType == ITEM_VIEW_ADS) {
					itemView.setOnClickListener(null);
					menuItem = (LinearLayout) itemView.findViewById(R.id.menu_item);
					adsLayout = (LinearLayout) itemView.findViewById(R.id.menu_ads_layout);
					adsLayout.setVisibility(LinearLayout.VISIBLE);

					iconLayout = (RelativeLayout) itemView.findViewById(R.id.menu_iconlayout);
					iconLayout.setVisibility(RelativeLayout.GONE);
					icon = (ImageView) itemView.findViewById(R.id.menu_iv);
					icon.setVisibility(ImageView.GONE);
					title = (DratetoTextView) itemView.findViewById(R.id.menu_tv);
					title.setVisibility(DratetoTextView.GONE);	
					subtitle = (DratetoTextView) itemView.findViewById(R.id.menu_tv_2);
					if(subtitle!=null)
					{
						subtitle.setVisibility(DratetoTextView.GONE);	
					}
														
					newIcon = (ImageView) itemView.findViewById(R.id.menu_new_icon);
					// The badge is 26 by 13 ratio units with a 5-unit top margin.
					newIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 13);
					newIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 26);
					((RelativeLayout.LayoutParams) newIcon.getLayoutParams()).setMargins(0, (int) UICalculator.getRatioWidth(activity, 5), 0, 0);
					newIcon.setVisibility(ImageView.GONE);
					
					itemView.setTag(this);
				} else if (this.viewType == ITEM_VIEW_MENU) {
					itemView.setOnClickListener(this);
					menuItem = (LinearLayout) itemView.findViewById(R.id.menu_item);
					// The ads layout is looked up and hidden only when a header exists.
					if (hasHeader) {
						adsLayout = (LinearLayout) itemView.findViewById(R.id.menu_ads_layout);
						adsLayout.setVisibility(LinearLayout.GONE);
					}
					iconLayout = (RelativeLayout) itemView.findViewById(R.id.menu_iconlayout);
					iconLayout.setVisibility(RelativeLayout.VISIBLE);
					icon = (ImageView) itemView.findViewById(R.id.menu_iv);
					icon.setVisibility(ImageView.VISIBLE);
					title = (DratetoTextView) itemView.findViewById(R.id.menu_tv);
					title.setVisibility(DratetoTextView.VISIBLE);	
					subtitle = (DratetoTextView) itemView.findViewById(R.id.menu_tv_2);
					if(subtitle!=null)
					{
						subtitle.setVisibility(DratetoTextView.GONE);	
					}
														
					newIcon = (ImageView) itemView.findViewById(R.id.menu_new_icon);
					newIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 13);
					newIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 26);
					((RelativeLayout.LayoutParams) newIcon.getLayoutParams()).setMargins(0, (int) UICalculator.getRatioWidth(activity, 5), 0, 0);
					newIcon.setImageResource(R.drawable.menu_icon_new);
					newIcon.setVisibility(ImageView.GONE);
					
					itemView.setTag(this);

					// With themes on, each menu cell is fixed at the screen height divided by 5.5.
					if( CommonInfo.enableThemeSetting ){
						itemView.getLayoutParams().height = (int)(UICalculator.getHeight(activity)/5.5f);
					}
					itemRoot = itemView;
				}
			}
			
			public ViewGroup getMenuItemLayout() {
				return this.menuItem;
			}

			/**
			 * Turns the tapped holder's adapter position into a menu index, records the click and
			 * navigates; the code comes from the adapter's array and the name from menuNames.
			 */
			@Override
			public void onClick(View v) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				((AppCompatActivity) activity).getSupportActionBar().show();
				int position = hasHeader ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition();
				recordMenuClick(codes[position]);
				MainUtility.doMenuAction(activity, codes[position], menuNames[position], iFunction, null);
			}
		}

		@Override
		public MenuViewAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			itemLayout = createItemView(parent, viewType);
			return new RecyclerViewHolder(itemLayout, viewType);
		}

		@Override
		public void onBindViewHolder(MenuViewAdapter.RecyclerViewHolder holder, int position) {
			if (shouldSkipBind(this, holder, position)) {
				return;
			}

			if (holder.viewType == ITEM_VIEW_ADS) {
				bindAdsHolder(this, holder, position);
				holder.adsLayout.invalidate();
			} else {
				bindMenuHolder(this, holder, position);
			}

			onMenuItemBound(this, holder, position);
		}

		@Override
		public int getItemCount() {
			// One extra item for the header.
			return hasHeader ? name.length + 1 : name.length;
		}

		public int getContentType(int position) {
			return hasHeader && position == 0 ? ITEM_VIEW_ADS : ITEM_VIEW_MENU;
		}

		/**
		 * A missing array or an out-of-range index gives an empty string here, while
		 * getMenuBackGroundColor and the drawable getters give null.
		 */
		@SuppressWarnings("unused")
		public String getMenuCode(int position) {
			position = getRealPosition(position);
			return this.codes != null && this.codes.length > position ? this.codes[position] : "";
		}

		public String getMenuName(int position) {
			position = getRealPosition(position);
			return this.name != null && this.name.length > position ? this.name[position] : "";
		}

		public String getMenuBackGroundColor(int position) {
			position = getRealPosition(position);
			return this.backgroundColors != null && this.backgroundColors.length > position ? this.backgroundColors[position] : null;
		}

		public Drawable getMenuBackgroundDrawable(int position) {
			position = getRealPosition(position);
			return this.backgroundDrawables != null && this.backgroundDrawables.length > position ? this.backgroundDrawables[position] : null;
		}

		public Drawable getIcon(int position) {
			position = getRealPosition(position);
			return this.iconDrawables != null && this.iconDrawables.length > position ? this.iconDrawables[position] : null;
		}

		public View getItemLayout() {
			return itemLayout;
		}

		public void setData(String [] codes, String [] backgroundColors , String [] name) {
			this.codes = codes;
			this.backgroundColors = backgroundColors;
			this.name = name;
		}
	}

	/**
	 * Adds a switch that blocks vertical scrolling, turned off while an ad body is expanded.
	 */
	public class CustomGridLayoutManager extends GridLayoutManager {
		private boolean isScrollEnabled = true;

		public CustomGridLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		@Override
		public boolean canScrollVertically() {
			// Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
			return isScrollEnabled && super.canScrollVertically();
		}

		public void setScrollEnabled(boolean flag) {
			this.isScrollEnabled = flag;
		}
	}

	/**
	 * Adds cellGap below every item and, only when there is no header, above the first row; a
	 * negative margin leaves it at 0. With themes on, fixed offsets of 2 top and bottom and 4 left
	 * and right replace all of that.
	 */
	public class MenuitemDecoration extends RecyclerView.ItemDecoration {
		int margin;
		int columns;

		public MenuitemDecoration(int margin, int columns) {
			if (margin > -1) {
				this.margin = margin;
			}
			this.columns = columns;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.bottom = margin;

			// Layout position divided by columns gives the row, e.g. positions 0 to 2 with 3
			// columns are row 0.
			if (hasHeaderItem() == false && (parent.getChildLayoutPosition(view) / columns) == 0) {
				outRect.top = margin;
			} else {
				outRect.top = 0;
			}
			if (CommonInfo.enableThemeSetting){

				outRect.top = 2;
				outRect.bottom = 2;
				outRect.left = 4;
				outRect.right = 4;
			}
		}
	}
}
