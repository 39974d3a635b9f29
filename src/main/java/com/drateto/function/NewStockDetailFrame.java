/*
 * Hosts a swipeable detail screen for a list of stock items: a header bar with name and code, a
 * strip showing time, deal price, change and range, and a ViewPager holding one NewStockDetail
 * child per list item. In composite mode the list, start position and current item are read from
 * the shared composite bundle; otherwise a single item comes from the arguments or saved state.
 * Swiping, picking from the popup list and setFirstPage each write the chosen index and item back
 * into that bundle and schedule a delayed PAGE_CHANGE message. The handler then rebuilds the strip
 * and reports the index to the parent fragment through onActivityResult(104, index). Price pushes
 * arrive via pushStock, are merged into the current item, flash the changed strip fields through
 * the handler and are forwarded to the current child page.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.classical.ClassicalUtility;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

public class NewStockDetailFrame extends BaseFragment implements IObserver{
	/**
	 * Created once in onCreateView when still null; it reads mItemList directly rather than its
	 * own list field.
	 */
	protected PopupAdapter popupAdapter;
	private View layout_2;
	private LinearLayout layout_first;
	private TextView mTextStockID;
	private View func1;
	private View func2;
	private View func3;
	private View func4;
	private View func5;
	private View FuncView;
	private LinearLayout title1;
	private LinearLayout title2;
	private LinearLayout title3;
	private LinearLayout title4;
	private LinearLayout title5;
	private DratetoTextView tv_time;
	private DratetoTextView tv_deal;
	private DratetoTextView tv_updn;
	private DratetoTextView tv_range;
	private DratetoViewPager viewPager;
	/**
	 * Item shown in the header and strip; it is set on every page or popup change and cleared by
	 * changeStock.
	 */
	private STKItem mItemData;
	/**
	 * Baseline of the last shown deal and change values; updatePushFirstView flashes a field only
	 * when the pushed value differs from it.
	 */
	private STKItem mTempItemData;
	private final String TAG = "NewStockDetailFrame";
	/**
	 * Backs both the pager pages and the popup rows; it is null outside composite mode, so both
	 * adapters then report zero items.
	 */
	private ArrayList<STKItem> mItemList;
	private android.widget.PopupWindow popupWindow;
	private int height1, height2;
	private int diagramHeight;
	/**
	 * What codes dispatched by the handler switch below; unmatched codes make handleMessage return
	 * false.
	 */
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_STOCK_CHANGE = 1;
	private final int HANDLER_ENABLE_VIEW_PAGER_SCROLL = 2;
	private final int HANDLER_LAYOUT_CHANGE = 3;
	private final int HANDLER_PUSH_STOCK = 5;
	private final int HANDLER_PUSH_DATA = 7;
	private final int HANDLER_RESET_BEST_FIVE_LAYOUT = 9;
	/**
	 * Sent 500 ms after a page settles, so quick successive swipes collapse into one rebuild and
	 * one parent notification.
	 */
	private final static int PAGE_CHANGE = 8;
	private final int TEXT_SIZE = 16;
	private int titleTextSize = TEXT_SIZE;
	private int textSize = TEXT_SIZE;
	private int scrollHeight;
	private int totalHeight;
	private int screenWidth, screenHeight;
	/**
	 * Position of mItemData in mItemList, kept equal to the pager's current page.
	 */
	private int itemsIndex;
	private int scrollY = 0;
	private int scrollState = 0;
	/**
	 * Set by onPageSelected so the settle-to-idle branch knows a new page was chosen; cleared once
	 * the parent has been notified.
	 */
	private boolean scrollChange = false;
	/**
	 * PAGE_CHANGE notifies the parent only while this is true; any drag or settle clears it.
	 */
	private boolean queryEnable = false;
	private boolean reset = true;
	private ListPopupWindow listPopupWindow;
	private CustomAdapter adapter;
	private boolean isFirstCreate = true;
	private ImageView imageNameCodeMenu;
	private boolean isDiagramExpand = false;
	private int mWindowState = 0;
	/**
	 * A formatted time always contains two colons, so it never matches this starting value and the
	 * first push always flashes the time line.
	 */
	private String lastPushTime = "";
	private Button btn_add, btn_setting;
	private boolean isClickName = false;
	private final int FLASH_LINE_COLOR = 0xFFFF23FF;
	private int FLASH_LINE_HEIGHT = 5;
	private View tv_time_under, tv_deal_under, tv_updnl_under;
	/**
	 * Makes the first PAGE_CHANGE return early without notifying the parent; it is kept across
	 * recreation under the "First" key.
	 */
	private boolean isFirst = true;
	/**
	 * Requests 102 and 103 clear these to keep SCROLL_VALUE or STOCKINFO_TAB through one
	 * onDestroyView, after which they are set back to true.
	 */
	private boolean Reset_Scroll_Y = true;
	private boolean Reset_Info_Tab_Select = true;
	private ImageView daytrade_icon;
	/**
	 * Set when a popup pick starts a page switch; pushStock ignores pushes until PAGE_CHANGE
	 * clears it.
	 */
	boolean isSwitchingFromPopup = false;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Recorded so onPageSelected can tell whether the pager is already idle when a page is
			// chosen.
			scrollState = state;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once a swipe that changed page settles, pending messages are dropped and a fresh
				// PAGE_CHANGE is queued; removeCallbacksAndMessages(null) also drops any queued
				// push or paging messages.
				if (scrollChange) {
					Logger.debug(TAG+"::onPageScrollStateChanged == state : " + state+ ", item code : " + mItemList.get(itemsIndex).code);
					queryEnable = true;
					handler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessageDelayed(PAGE_CHANGE, 500);
				}
			} else {
				// Dragging or settling disables the query, so a PAGE_CHANGE firing mid-swipe
				// rebuilds the strip but does not notify the parent.
				queryEnable = false;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {
			// Stores the new index and item in the shared composite bundle so child pages and
			// later lookups read the same selection.
			scrollChange = true;
			itemsIndex = position;
			mItemData = mItemList.get(itemsIndex);
			updateTitleCode();
			Bundle packet = Utility.getCompositeData();
			packet.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
			STKItem stk = mItemList.get(itemsIndex);
			packet.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stk);
			Logger.debug(TAG+"::onPageSelected == new stk : " + stk.code);
			// A selection arriving while the state is still idle schedules PAGE_CHANGE here;
			// otherwise the idle branch above does it once the swipe settles.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				queryEnable = true;
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(PAGE_CHANGE, 500);
			}
		}

	};

	protected void initTempItemData() {
		// Both fields start at "0", so the first pushed deal or change value that is not "0"
		// flashes its underline.
		mTempItemData = new STKItem();
		mTempItemData.deal = "0";
		mTempItemData.upDnPrice = "0";
	}

	private void clearFirstView() {
		// Each view is checked for null because refreshData can call this before setFirstView has
		// bound the views.
		if (tv_time != null) {
			tv_time.setSTKItem(null);
		}
		if (tv_deal != null) {
			tv_deal.setSTKItem(null);
		}
		if (tv_updn != null) {
			tv_updn.setSTKItem(null);
		}
		if (tv_range != null) {
			tv_range.setSTKItem(null);
		}
	}

	private void setFirstPage() {
		// A pager whose current item is already 0 does not fire onPageSelected, so the first
		// page's bundle entries and PAGE_CHANGE are set here instead.
		scrollChange = false;
		itemsIndex = 0;
		mItemData = mItemList.get(0);
		Bundle packet = Utility.getCompositeData();
		packet.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
		STKItem stk = mItemList.get(itemsIndex);
		packet.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stk);
		handler.sendEmptyMessageDelayed(PAGE_CHANGE, 500);
		// The child at index 0 may not exist yet, in which case it gets neither the item nor
		// request 100 (first load) with the index as result code.
		BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
		if (fragment != null) {
			fragment.setSTKItem(mItemList.get(itemsIndex));
			fragment.onActivityResult(100, itemsIndex, null);
		}
	}

	/**
	 * Binds the header and strip views to mItemData and sizes them with UICalculator ratios; it
	 * runs on create, on refreshData and on every PAGE_CHANGE, and ends by resetting the push
	 * baseline.
	 */
	private void setFirstView() {

		if (messageProperties == null) {
			// Loaded lazily because the title texts below need it and this method can run before
			// anything else has set it.
			messageProperties = CommonUtility.getMessageProperties(activity);
		}

		daytrade_icon = (ImageView) layout_2.findViewById(R.id.daytrade_icon);
		{
			RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) daytrade_icon.getLayoutParams();
			// Square icon, 10 ratio-width units on each side.
			iconParams.width = (int)UICalculator.getRatioWidth(activity, 10);
			iconParams.height = (int)UICalculator.getRatioWidth(activity, 10);
			FinanceListUtility.setDaytrade_icon(mItemData, daytrade_icon);
		}

		mTextStockID = (TextView) layout_2.findViewById(R.id.stock_detail_name_code);

        mTextStockID.setSingleLine(true);
        mTextStockID.setMovementMethod(new ScrollingMovementMethod());
		mTextStockID.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		
		updateTopInfo();

		layout_first = (LinearLayout) layout_2.findViewById(R.id.layout_firstview);
		{
			// Strip height is 25 ratio-width units across the full width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(UICalculator.getRatioWidth(activity, 25)));
			layout_first.setBackgroundResource(R.drawable.shape_first_view_classic);
			layout_first.setLayoutParams(params);
			layout_first.invalidate();
		}
		
		int id_tv_time_title = R.id.tv_time_title;
		int id_tv_deal_title = R.id.tv_deal_title;

		int id_tv_time = R.id.tv_time;
		int id_tv_deal = R.id.tv_deal;
		int id_tv_updn = R.id.tv_updn;
		int id_tv_range = R.id.tv_range;

		// Titles are fitted into one twelfth of the screen width; the inline text is used when the
		// properties lack the key.
		UICalculator.setAutoText((TextView)layout_2.findViewById(id_tv_time_title), messageProperties.getProperty("OPTION_TIME", "時:"), (int) UICalculator.getWidth(activity)/12, UICalculator.getRatioWidth(activity,16));
		UICalculator.setAutoText((TextView)layout_2.findViewById(id_tv_deal_title), messageProperties.getProperty("OPTION_PRICE", "價:"), (int) UICalculator.getWidth(activity)/12, UICalculator.getRatioWidth(activity,16));
		
		tv_time = (DratetoTextView) layout_2.findViewById(id_tv_time);
		{
			tv_time.setGravity(android.view.Gravity.CENTER_VERTICAL);
			tv_time.setTextSize(UICalculator.getRatioWidth(activity, 16));
			tv_time.setStkItemKey("DATE");
			tv_time.setSTKItem(mItemData);
			tv_time.setTextColor(0xFF9CA6AA);
		}
		tv_deal = (DratetoTextView) layout_2.findViewById(id_tv_deal);
		{
			tv_deal.setGravity(android.view.Gravity.CENTER);
			tv_deal.setTextSize(UICalculator.getRatioWidth(activity, 16));
			tv_deal.setStkItemKey("DEAL");
			tv_deal.setSTKItem(mItemData);
		}
		tv_updn = (DratetoTextView) layout_2.findViewById(id_tv_updn);
		{
			tv_updn.setGravity(android.view.Gravity.RIGHT);
			tv_updn.setTextSize(UICalculator.getRatioWidth(activity, 16));
			tv_updn.setStkItemKey("UPDN_PRICE");
			tv_updn.setSTKItem(mItemData);
		}
		tv_range = (DratetoTextView) layout_2.findViewById(id_tv_range);
		{
			tv_range.setGravity(android.view.Gravity.RIGHT);
			tv_range.setTextSize(UICalculator.getRatioWidth(activity, 16));
			tv_range.setStkItemKey("RANGE");
			tv_range.setSTKItem(mItemData);
			tv_range.setIsShowLeftRightRect(true);
		}
		tv_time.invalidate();
		tv_deal.invalidate();
		tv_updn.invalidate();
		tv_range.invalidate();

		// Each flash underline starts hidden and is a quarter of the screen wide and
		// FLASH_LINE_HEIGHT pixels tall, pinned to the strip bottom under its value; for a 1080 px
		// screen that is 270 by 5 px.
		tv_time_under = layout_first.findViewById(R.id.transaction_detail_title_time_val_under_line);
		{
			tv_time_under.setVisibility(View.INVISIBLE);
			tv_time_under.setBackgroundColor(FLASH_LINE_COLOR);
			RelativeLayout.LayoutParams paramsTU = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity)/4, FLASH_LINE_HEIGHT);
			paramsTU.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			paramsTU.addRule(RelativeLayout.RIGHT_OF, id_tv_time_title);
			tv_time_under.setLayoutParams(paramsTU);
			tv_time_under.invalidate();
		}

		tv_deal_under = layout_first.findViewById(R.id.transaction_detail_title_deal_val_under_line);
		{
			tv_deal_under.setVisibility(View.INVISIBLE);
			tv_deal_under.setBackgroundColor(FLASH_LINE_COLOR);
			RelativeLayout.LayoutParams paramsDU = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity)/4, FLASH_LINE_HEIGHT);
			paramsDU.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			paramsDU.addRule(RelativeLayout.ALIGN_RIGHT, id_tv_deal);
			tv_deal_under.setLayoutParams(paramsDU);
			tv_deal_under.invalidate();
		}

		tv_updnl_under = layout_first.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
		{
			tv_updnl_under.setVisibility(View.INVISIBLE);
			tv_updnl_under.setBackgroundColor(FLASH_LINE_COLOR);
			RelativeLayout.LayoutParams paramsUU = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity)/4, FLASH_LINE_HEIGHT);
			paramsUU.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			paramsUU.addRule(RelativeLayout.ALIGN_RIGHT, R.id.updn_layout);
			tv_updnl_under.setLayoutParams(paramsUU);
			tv_updnl_under.invalidate();
		}

		// Resets the baseline so the next push compares against "0" again after a rebind.
		initTempItemData();
		
	}
	
	/**
	 * Compares the current item against the baseline and, for each group that changed, stores the
	 * new value, flashes its underline and rebinds its views. For example, baseline deal "0" and
	 * pushed deal "52.3" flashes once; another push with "52.3" flashes nothing. If a null value
	 * is copied into the baseline, that group stays quiet until setFirstView resets it.
	 */
	private void updatePushFirstView() {
		if (mItemData != null) {
			{	// 時間
				String timeStr = String.format("%s:%s:%s", mItemData.hour, mItemData.minute, mItemData.second);
				// Time is compared as a string built from hour, minute and second, so any change
				// in any part counts.
				if (!lastPushTime.equals(timeStr) ) {
					lastPushTime = timeStr;
					Utility.doPushAnimation(activity, tv_time_under, R.anim.push_fade_in_out);
					tv_time.setSTKItem(mItemData);
					tv_time.invalidate();
				}

			}
			{	// 成交價
				if (mTempItemData.deal != null && !mTempItemData.deal.equals(mItemData.deal)) {
					mTempItemData.deal = mItemData.deal;
					Utility.doPushAnimation(activity, tv_deal_under, R.anim.push_fade_in_out);
					tv_deal.setSTKItem(mItemData);
					tv_deal.invalidate();
				}
			}
			{	// 漲跌
				if (mTempItemData.upDnPrice != null && !mTempItemData.upDnPrice.equals(mItemData.upDnPrice)) {
					mTempItemData.upDnPrice = mItemData.upDnPrice;
					Utility.doPushAnimation(activity, tv_updnl_under, R.anim.push_fade_in_out);
					tv_updn.setSTKItem(mItemData);
					tv_updn.invalidate();
					// The range view is redrawn together with the change value because both are
					// rebound from the same item here.
					tv_range.setSTKItem(mItemData);
					tv_range.invalidate();
				}
			}
		}
	}

	/**
	 * Shows "name(code)", or the code alone when the name is null; for name "ABC" and code "1234"
	 * the text is "ABC(1234)".
	 */
	private void updateTitleCode() {
		if (mTextStockID == null)
			return;
		if (mItemData == null)
			return;
        try {
            if(mItemData.name == null) {
                mTextStockID.setText(mItemData.code);
            } else
			mTextStockID.setText(mItemData.name + "(" + mItemData.code + ")");
        } catch (Exception e) {
	        mTextStockID.setText(mItemData.code);
        }
		mTextStockID.invalidate();
	}
	
	/**
	 * Colours the title by ClassicalUtility for the current item, or blanks it in white when there
	 * is none; mTextStockID must already be bound.
	 */
	private void updateTopInfo() {

		if (mItemData != null) {	// 個股
			updateTitleCode();
			mTextStockID.setTextColor(ClassicalUtility.getProductNameColor(mItemData));
		} else {
			mTextStockID.setText("");
			mTextStockID.setTextColor(0xFFFFFFFF);
		}
	}

	@Override
	public void changeStock() {
		mItemData = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
	}

	/**
	 * Relays request codes between this frame and its child pages. 100 (first load) sends 101 with
	 * the same result code to both neighbours of the current page, 1003 sends 1004 and 1006 sends
	 * 1005 to them, 101 stores the window state, and 102 and 103 clear the one-shot reset flags.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 100:	//第一次載入
		{
			// At index 0 the left lookup builds a -1 tag that matches no fragment, so the null
			// check skips it.
			Fragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex - 1);
			if (fragment != null) {
				fragment.onActivityResult(101, resultCode, null);
			}

			fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex + 1);
			if (fragment != null) {
				fragment.onActivityResult(101, resultCode, null);
			}
		}
			break;
		case 101: {
			mWindowState = resultCode;
		}
			break;
			case 102: {
				Reset_Scroll_Y = false;
			}
			break;
			case 103:{
				Reset_Info_Tab_Select = false;
			}
			break;
			case 1003: {
				Fragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex - 1);
				if (fragment != null) {
					fragment.onActivityResult(1004, resultCode, null);
				}

				fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex + 1);
				if (fragment != null) {
					fragment.onActivityResult(1004, resultCode, null);
				}
			}
			break;
			case 1006: {
				Fragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex - 1);
				if (fragment != null) {
					fragment.onActivityResult(1005, resultCode, null);
				}

				fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex + 1);
				if (fragment != null) {
					fragment.onActivityResult(1005, resultCode, null);
				}
			}
			break;
		}
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a global mode flag, restores isFirst, then publishes the saved diagram zoom state
		// as RTD_STATUS.
		CommonInfo.NewStockDetailMode = true;

			if (savedInstanceState!=null){
				isFirst= savedInstanceState.getBoolean("First",true);
			}

		SharePreferenceManager sp = new SharePreferenceManager(activity);
		sp.loadPreference();
		mWindowState = sp.getInt("NewStockDetail_RTDigram_Zoom", 0);
		AppInfo.info.putInt(AppInfoKey.RTD_STATUS, mWindowState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: data is read first, then the views are inflated, then setFirstView binds
		// them to mItemData, and only then is the pager built around itemsIndex.
		isViewCreated = true;
		super.onCreateView(inflater, container, savedInstanceState);

		if (isComposite) {
			Bundle packet = Utility.getCompositeData();
			mItemData = packet.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			try {
				mItemList = packet.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
				itemsIndex = packet.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (savedInstanceState == null) {
				mItemData = arguments.getParcelable("stkItem");
			} else {
				mItemData = savedInstanceState.getParcelable("stkItem");
			}
		}
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
		AppInfo.observer.registerObserver(this, EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL);
		layout_2 = inflater.inflate(R.layout.fragment_new_stock_detail_frame, container, false);
		layout_2.setBackgroundColor(0xFF000000);
		screenWidth = (int) UICalculator.getWidth(activity);
		screenHeight = (int) UICalculator.getHeight(activity);
		// Bar heights are fractions of screen height; with 2000 px, height1 is 84 px and the name
		// bar 126 px.
		height1 = (int) (screenHeight * 0.042f);
		height2 = (int) (screenHeight * 0.050f);

		
		View rootBar = layout_2.findViewById(R.id.stock_detail_name_code_root);
		rootBar.getLayoutParams().height = (int) (height1 * 1.5f);

		imageNameCodeMenu = (ImageView) layout_2.findViewById(R.id.stock_detail_name_code_menu);
		imageNameCodeMenu.setContentDescription("詳細商品列表按鈕");

	
		// The add button is shown only in subclasses that override isAddCustomVisible to return
		// true.
		if (isAddCustomVisible()) {
			btn_add = (Button) layout_2.findViewById(R.id.btn_add_custom);
			btn_add.setVisibility(View.VISIBLE);
			btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DratetoPopwindow.getCommonAddCustom(activity, customListener, arguments, mItemData, false);
				}
			});
		}

		btn_setting = (Button) layout_2.findViewById(R.id.btn_setting);
		btn_setting.setContentDescription("詳細編輯");
		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent fragment handles request 108 for the settings button.
				getParentFragment().onActivityResult(108, 0, null);
			}
		});
		setFirstView();
		updateTitleCode();

		viewPager = (DratetoViewPager) layout_2.findViewById(R.id.viewpager);
		// The pager does not restore its own saved page; the starting page always comes from
		// itemsIndex.
		viewPager.setSaveEnabled(false);
		adapter = new CustomAdapter(getChildFragmentManager());
		adapter.setItemList(mItemList);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(itemsIndex);
		// Only a fresh creation at index 0 with a list needs setFirstPage; any other index fires
		// onPageSelected through setCurrentItem.
		if (itemsIndex == 0 && savedInstanceState == null && mItemList != null) {
			setFirstPage();
		}

		if (popupAdapter == null) {
			popupAdapter = new PopupAdapter();
			popupAdapter.setItemList(mItemList);
		}

		listPopupWindow = new ListPopupWindow(activity);
		listPopupWindow.setAdapter(popupAdapter);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking the item already shown does nothing here and leaves the popup open.
				if (itemsIndex != position) {
					isSwitchingFromPopup = true;

					listPopupWindow.dismiss();
					itemsIndex = position;
					mItemData = mItemList.get(itemsIndex);
					Bundle packet = Utility.getCompositeData();
					packet.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, itemsIndex);
					STKItem stk = mItemList.get(itemsIndex);
					packet.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, stk);
					// Paging is re-enabled before switching, since a child may have disabled it
					// through the scroll notification.
					viewPager.setPagingEnabled(true);
					viewPager.setCurrentItem(position);
				}
			}
		});
		ColorDrawable color = new ColorDrawable(0xF0505050);
		listPopupWindow.setBackgroundDrawable(color);

		imageNameCodeMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup; while open, the title turns blue and the menu icon shows its
				// pressed image.
				isClickName = !isClickName;
				if (isClickName) {
					mTextStockID.setTextColor(0xFF0C8BCF);
					imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_pressed);

					popupAdapter.notifyDataSetChanged();

					if (listPopupWindow != null) {
						// The popup fills the right third of the screen under the name bar; on a
						// 1080 px screen it is 360 px wide at offset 720.
						listPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2f / 3f));
						listPopupWindow.setWidth((int) (UICalculator.getWidth(activity) / 3f));
						listPopupWindow.setAnchorView(layout_2.findViewById(R.id.stock_detail_name_code_root));
						listPopupWindow.show();
						// List view settings are applied after show because the list view is
						// created by show.
						listPopupWindow.getListView().setSelection(itemsIndex);
						listPopupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
						listPopupWindow.getListView().setDividerHeight((int)UICalculator.getRatioWidth(activity, 1));
						listPopupWindow.getListView().setCacheColorHint(0x00000000);
						listPopupWindow.getListView().setPadding((int)UICalculator.getRatioWidth(activity, 5), 0,(int)UICalculator.getRatioWidth(activity, 5),0);
					}
				} else {
					updateTopInfo();
					imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);

					listPopupWindow.dismiss();
				}
			}
		});
		// Keeps the toggle, title and icon in step however the popup closes, including item picks
		// and outside taps.
		listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isClickName = false;
				updateTopInfo();
				imageNameCodeMenu.setImageResource(R.drawable.btn_tbar_itemlist_normal);
			}
		});	

		return layout_2;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Shared scroll, range and tab positions are reset when the view goes away, unless request
		// 102 or 103 asked to keep them once.
		if(Reset_Scroll_Y){
			AppInfo.info.putInt(AppInfoKey.SCROLL_VALUE, 0);
		}else{
			Reset_Scroll_Y = true;
		}
		AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, 0);
		if(Reset_Info_Tab_Select){
			AppInfo.info.putInt(AppInfoKey.STOCKINFO_TAB, 0);
		}else{
			Reset_Info_Tab_Select = true;
		}


	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// In composite mode the item is read from the composite bundle again, so only single-item
		// mode saves it.
		if (!isComposite) {
			outState.putParcelable("stkItem", mItemData);
		}
		outState.putBoolean("First",isFirst);
	}

	/**
	 * Supplies one NewStockDetail child per list item. destroyItem also removes the fragment, so a
	 * page leaving the kept range is rebuilt from scratch when it returns.
	 */
	private class CustomAdapter extends FragmentPagerAdapter {

		private ArrayList<STKItem> itemList;
		private FragmentManager fm;

		public CustomAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fm.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
		}

		@Override
		public int getCount() {
			if (itemList == null) {
				return 0;
			}
			return itemList.size();
		}

		/***
		 * 根據position，以ViewPager內部使用的fragment tag取得fragment.
		 */
		public BaseFragment getCurrentFragment(FragmentManager fm, int position) {
			// Rebuilds the tag FragmentPagerAdapter gives each page, from the pager view id and
			// the item id, which by default equals the position.
			String tag = "android:switcher:" + R.id.viewpager + ":" + position;
			BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(tag);
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			// The child gets no item here; with isComposite set it reads its data from the
			// composite bundle.
			BaseFragment f = new NewStockDetail();
			f.isComposite = true;
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		public void setItemList(ArrayList<STKItem> itemList) {
			this.itemList = itemList;
		}

	}

	@Override
	public void pushStock(STKItem stkItem, STKItem updateItem) {
		if (isSwitchingFromPopup)
			return;
		if (!mItemData.code.equals(updateItem.code)) {
			Logger.debug(TAG + "::pushStock(" + updateItem.code + ")  received another item push current is " +mItemData.code);
			return;
		}
		STKItemUtility.updateItem(mItemData, updateItem, true);
		mItemData = stkItem;
		handler.sendEmptyMessage(HANDLER_PUSH_STOCK);

		BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
		fragment.pushStock(stkItem, updateItem);
	}

	@Override
	public void refreshData() {
		clearFirstView();
		updateTitleCode();
		setFirstView();
		updatePushFirstView();
		BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
		if (fragment != null) {
			fragment.refreshData();
		}
	}

	@Override
	public void setSTKItem(STKItem item) {
		try {
			for (int i = 0; i < mItemList.size(); ++i)
				if (item.code.equals(mItemList.get(i).code)){
					mItemList.set(i, item);
					break;
				}
		}catch(Exception e){
		}
		mItemData = item;
		if (adapter != null) {
			BaseFragment fragment = adapter.getCurrentFragment(getChildFragmentManager(), itemsIndex);
			if (fragment != null) {
				fragment.setSTKItem(mItemData);
			}
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle content1, Bundle content2) {

		switch (type) {
			case WINDOW_CHANGE: {
				break;
			}
			case WINDOW_TOUCH: {
				Message msg = new Message();
				msg.what = HANDLER_LAYOUT_CHANGE;
				msg.setData(content2);
				handler.sendMessage(msg);
				break;
			}
			case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL: {
				
				// Scroll notifications without a "FRAME" string are ignored.
				if(content1.getString("FRAME")==null)
					return;
				
				Message msg = new Message();
				msg.what = HANDLER_ENABLE_VIEW_PAGER_SCROLL;
				msg.obj = content1;
				handler.sendMessage(msg);
				break;
			}
			default:
				break;
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once detached, messages are refused so no view is touched.
			if (isDetached) {
				return false;
			}
			switch (msg.what) {
			case HANDLER_WINDOW_CHANGE:
				break;

			case HANDLER_ENABLE_VIEW_PAGER_SCROLL:
				Bundle content1 = (Bundle) msg.obj;
				// Paging stays enabled unless the sender sets "IsScroll" to false.
				viewPager.setPagingEnabled(content1.getBoolean("IsScroll", true));
				break;

			case HANDLER_PUSH_DATA:
				break;

			case HANDLER_PUSH_STOCK:
				updatePushFirstView();
				break;

			case PAGE_CHANGE: {
				Logger.debug(TAG+"::PAGE_CHANGE ==> code=" + mItemList.get(itemsIndex).code);
				setFirstView();
				updateTitleCode();
				// The first PAGE_CHANGE ends here, so isSwitchingFromPopup is left as it was until
				// a later PAGE_CHANGE clears it.
				if (isFirst) {
					isFirst = false;
					return true;
				}
				if (queryEnable) {
					scrollChange = false;
					queryEnable = false;
					Fragment fragment = getParentFragment();
					if (fragment != null) {
						// Request 104 tells the parent fragment which index is now shown.
						fragment.onActivityResult(104, itemsIndex, null);
					}
				}
				isSwitchingFromPopup = false;
			}
			break;

			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * Hook for subclasses; returning true shows the add-to-custom button.
	 */
	protected boolean isAddCustomVisible() {
		return false;
	}

	
	
	private class ViewHolderPopup {
		DratetoTextView nameText;
	}
	
	/**
	 * Rows come straight from mItemList, so the setItemList call does not change what is shown.
	 */
	private class PopupAdapter extends BaseAdapter {

		private ArrayList<STKItem> itemList;
		public PopupAdapter() {
		}

		@Override
		public int getCount() {
			if(mItemList==null){
				return 0;
			}
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			if(mItemList==null){
				return null;
			}
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderPopup holder;
			if (convertView == null) {
				holder = new ViewHolderPopup();
				convertView = activity.getLayoutInflater().inflate(R.layout.list_stock_detail_popup, parent, false);
				holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
				holder.nameText.setTextSize(UICalculator.getRatioWidth(activity, 16));
				holder.nameText.setGravity(android.view.Gravity.CENTER);
				holder.nameText.setStkItemKey("NAME");
				// Each new row is 48 ratio-width units tall; recycled rows reuse the holder stored
				// in the tag.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderPopup) convertView.getTag();
			}
			holder.nameText.setStkItemKey("NAME");
			// The current page's row is drawn in yellow and all others in white.
			holder.nameText.setTextColor(position == itemsIndex ? 0xFFFFFF00 : 0xFFFFFFFF, true);
            try {
                // Rows show the code when the name is null or marketType is "11", "12" or "13",
                // and the name otherwise; any exception also falls back to the code.
                if (((STKItem) getItem(position)).name == null){
                    holder.nameText.setStkItemKey("CODE");
                } else if (((STKItem) getItem(position)).marketType != null &&
						(((STKItem) getItem(position)).marketType.equals("11") || ((STKItem) getItem(position)).marketType.equals("12")
								|| ((STKItem) getItem(position)).marketType.equals("13"))) {
                    holder.nameText.setStkItemKey("CODE");
				} else holder.nameText.setStkItemKey("NAME");
            } catch (Exception e) {
                holder.nameText.setStkItemKey("CODE");
            }
            holder.nameText.setSTKItem((STKItem) getItem(position));
			holder.nameText.invalidate();
			
			return convertView;
		}

		public void setItemList(ArrayList<STKItem> itemList) {
			this.itemList = itemList;
		}
		
	}
}
