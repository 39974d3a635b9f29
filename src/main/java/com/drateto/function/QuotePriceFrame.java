/*
 * Shows a swipeable pager with one quote page per stock in a list: deal price, change, range, bid,
 * ask, start day and volume, plus order buttons and a sliding drawer for stock alert messages.
 * onCreate loads the list and start position, the adapter builds each page with initView and tags
 * it ViewPage plus its position, and later work finds the current page by that tag. Pushes,
 * refreshes and network status changes post messages to one Handler; its update message resizes
 * the layout, rebinds values through updateData and then runs queryAlert, whose reply sets the
 * alert flag shared by all pages. Page selections update mPosition and stkItem and report to the
 * parent fragment, with a second report once the pager has stayed idle for 500 ms. setSTKItem
 * needs the code-to-position table from composite data and moves the pager to the stored position.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.MultipleOrientationSlidingDrawer.Direction;
import com.drateto.widget.MultipleOrientationSlidingDrawer.OnDrawerCloseListener;
import com.drateto.widget.MultipleOrientationSlidingDrawer.OnDrawerOpenListener;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.UpDownImage.UpDownType;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QuotePriceFrame extends BaseFragment {

	private final String TAG = QuotePriceFrame.class.getSimpleName();
	private final boolean DEBUG = false;

	private TextView[] groupCountTV = new TextView[5];
	/**
	 * Delay in milliseconds before an opened alert drawer closes itself; the drawer's open
	 * listener posts it and its close listener cancels it.
	 */
	private final int HANDLER_NO_ITEM_ALERT_CLOSE_TIME = 3000;
	/**
	 * Delay in milliseconds after showNoItemAlert before the drawer is closed again.
	 */
	private final int FIRST_SHOW_TIME = 1500;
	/**
	 * Font sizes read from integer resources; loadRes sets the defaults, and initView and the
	 * update message switch them by item type and window mode. They set the alert text size passed
	 * to setAutoText.
	 */
	private int quotePriceFontSize, upDownFontSize;
	private int rightPriceFontSize;
	private final int ADD_THIS_ITEM = 101;
	private final int DELETE_THIS_ITEM = 102;
	private String gid;
	/**
	 * Snapshot of the current item's deal, change and previous close, taken in updateData and read
	 * by updateBackgroundColorAndIcon and updateEmptyValColor.
	 */
	private String deal = "";
	private String upDn = "";
	private String range = "";
	private String yclose = "";
	private String symbol = "";
	/**
	 * The item shown on the current page; replaced on page selection, in setSTKItem and by the
	 * stock-change message, and changed in place by pushStock.
	 */
	private STKItem stkItem;
	/**
	 * Shallow copy of the caller's list made with ArrayList.clone, so the set call in setSTKItem
	 * replaces entries here and not in the list it came from.
	 */
	private ArrayList<STKItem> stkItems;
	private String[] strUpDn;

	/**
	 * Index of the current page in stkItems; mTotalStkCount is the list size, which the gesture
	 * listener checks to skip scroll reports when only one item exists.
	 */
	private int mPosition = 0;
	private int mTotalStkCount = 0;

	/**
	 * Pixel sizes scaled by UICalculator in initView: border sets the margins of the bid and ask
	 * blocks, borderpadding is the left margin of the arrow image.
	 */
	private int border, borderpadding;
	private int imgAddCustommargin;
	private GestureDetector mGestureDetector = null;
	private String upDnflag = "-";
	private static DratetoDialog mDialog;
	/**
	 * Maps a stock code to its index in stkItems, read from the composite data; setSTKItem uses it
	 * to find which entry to replace.
	 */
	private Bundle mItemPositionTable;
	/**
	 * OriginWidthPercent holds the quote price width percent from before the first shrink for the
	 * drawer handle; 0 means it has not been captured yet.
	 */
	private float OriginWidthPercent = 0f, OriginbuyhPercent = 0f;
	private int price_size = 14;
	private int titleSize = 12;
	
	/**
	 * Set when the pager starts on a non-zero position, so the first onPageSelected call is
	 * ignored.
	 */
	private boolean firstSelect = false;

	public class QuotePrice {
		public static final int FULL_ALERT = 1;
		public static final int HALF_ALERT = 2;
	}

	/**
	 * Per-stock resize record: the stock code maps to whether the quote area is shrunk, and the
	 * code plus widthPercent or leftMarginPercent holds the shrunk values.
	 */
	private Bundle quoteLayoutAlreadyreSize;
	private ViewPager viewPager;
	private CustomViewPageAdapter adapter;
	/**
	 * scrollState is the last ViewPager scroll state; scrollChange marks a page selected by the
	 * pager, and queryEnable gates the delayed page-change message so it only acts if the pager is
	 * still idle.
	 */
	private int scrollState;
	private boolean scrollChange;
	private boolean queryEnable;
	/**
	 * Alert icon state shared by every page; updateImgAlertStatus copies it onto one icon at a
	 * time.
	 */
	private boolean imgAlertFlag = false;
	private final int HANDLER_UPDATE_ALERT_STATUS = 0;
	private final int HANDLER_STOCK_CHANGE = 3;
	private final int HANDLER_PUSH_DATA = 4;
	private final int HANDLER_UPDATE_DATA = 6;
	private final int HANDLER_NO_ITEM_ALERT_CLOSE = 7;
	private final int HANDLER_NETWORK_STATUS_CHANGE = 8;
	private final int HANDLER_DRAWER_OPEN = 9;
	private final int HANDLER_RESIZE = 10;
	private final int HANDLER_PAGE_CHANGE = 11;
	/**
	 * Runs page updates on the looper of the thread that creates the fragment, so network
	 * callbacks and notification listeners post here instead of touching views. Each case finds
	 * the current page through its ViewPage tag, and most cases skip the view work when that page
	 * is not built.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_ALERT_STATUS:
				// A reply carrying the code of another stock, such as the one shown before a
				// swipe, is dropped; notification listener messages carry no code and always
				// apply. A non-null obj shows the icon and null hides it.
				if (msg.getData().containsKey("code") && !msg.getData().getString("code").equals(stkItem.code)) {
					break;
				}
				View tempView = viewPager.findViewWithTag(("ViewPage" + viewPager.getCurrentItem()));
				if (tempView != null) {
					ImageView imgAlert = (ImageView) tempView.findViewById(R.id.imgAlert);
					if (msg.obj != null) {
						imgAlert.setVisibility(View.VISIBLE);
						imgAlertFlag = true;
					} else {
						imgAlert.setVisibility(View.INVISIBLE);
						imgAlertFlag = false;
					}
				}

				break;
			case HANDLER_STOCK_CHANGE:
				MultipleOrientationSlidingDrawer slidingDrawer = (MultipleOrientationSlidingDrawer) viewPager
						.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(R.id.drawer);
				slidingDrawer.close();
				// The drawer is closed first, then the item at mPosition is loaded and redrawn
				// through the update message.
				stkItem = stkItems.get(mPosition);
				handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
				break;
			case HANDLER_PUSH_DATA:
				if (viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()) != null) {
					View qp_und = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem())
							.findViewById(R.id.quotePrice_under_line);
					ImageView imgAlert = (ImageView) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem())
							.findViewById(R.id.imgAlert);

					try {
						// The under line flashes only when the push marked the deal field; any
						// exception while reading the push flags, such as from a null map, hides
						// it.
						if (stkItem.pushFlag.containsKey("DEAL")) {
							flashUnderLine(qp_und);
						} else {
							qp_und.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {

						qp_und.setVisibility(View.INVISIBLE);
					}

					// Passing true redraws the values without scheduling the drawer to open again.
					updateData(true);
					updateImgAlertStatus(imgAlert);
				}
				break;
			case HANDLER_UPDATE_DATA:
				View mainView = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
				if (mainView != null) {
					DratetoTextView quotePrice = (DratetoTextView) mainView.findViewById(R.id.quotePrice);
					View upDnLayout = (LinearLayout) mainView.findViewById(R.id.upDnlayout);

						// Items of type ZZ get a 0.48 height for the price and 0.5 for the change
						// row with their own font pair; other items use 0.6 and 0.38. initView
						// uses 0.5 and 0.5, or 0.62 and 0.38, for the same cases.
						if (stkItem != null && stkItem.type != null && stkItem.type.equals("ZZ")) {

							PercentRelativeLayout.LayoutParams quoteParam = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
							quoteParam.getPercentLayoutInfo().heightPercent = 0.48f;
							quotePrice.setLayoutParams(quoteParam);

							PercentRelativeLayout.LayoutParams upDnParam = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
							upDnParam.getPercentLayoutInfo().heightPercent = 0.5f;
							upDnLayout.setLayoutParams(upDnParam);

							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
								quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_4);
								upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_3);
							} else {
								quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_2);
								upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_4);
							}
						} else {
							PercentRelativeLayout.LayoutParams quoteParam = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
							quoteParam.getPercentLayoutInfo().heightPercent = 0.6f;
							quotePrice.setLayoutParams(quoteParam);

							PercentRelativeLayout.LayoutParams upDnParam = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
							upDnParam.getPercentLayoutInfo().heightPercent = 0.38f;
							upDnLayout.setLayoutParams(upDnParam);

							if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
								quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_2);
								upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_5);
							} else {
								quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size);
								upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_3);
							}
						}
				}
				// Rebinds values, resizes for the drawer handle and queues the resize message; the
				// alert query runs only for an item without an error, otherwise the icon is hidden
				// at once.
				updateData();
				if (stkItem != null && stkItem.error == null) {

					queryAlert();
				} else {
					if (mainView != null) {
						ImageView imgAlert = (ImageView) mainView.findViewById(R.id.imgAlert);
						imgAlert.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case HANDLER_NO_ITEM_ALERT_CLOSE:
				// Target of both the 3000 ms timer from the open listener and the 1500 ms timer
				// from showNoItemAlert.
				MultipleOrientationSlidingDrawer dr = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag(("ViewPage" + viewPager.getCurrentItem())).findViewById(R.id.drawer);
				dr.animateClose();
				break;
			case HANDLER_NETWORK_STATUS_CHANGE:
				// Refreshes the current page after this stock's server reports a status of 0.
				handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
				break;
			case HANDLER_DRAWER_OPEN:
				// Posted with a 100 ms delay after showNoItemAlert or updateData makes the drawer
				// visible.
				MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag(("ViewPage" + viewPager.getCurrentItem())).findViewById(R.id.drawer);
				drawer.animateOpen();
				break;
			case HANDLER_RESIZE:
				// Rebinds the change and range views to the current item after the resize, with
				// the same keys initView set.
				View quoteView = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
				if (quoteView != null) {
					DratetoTextView upDnPrice = (DratetoTextView) quoteView.findViewById(R.id.upDnPrice);
					DratetoTextView range = (DratetoTextView) quoteView.findViewById(R.id.range);
					UpDownImage upDnImg = (UpDownImage) quoteView.findViewById(R.id.imgUpDn);

					upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
					upDnPrice.setSTKItem(stkItem);

					range.setStkItemKey("RANGE");
					range.setSTKItem(stkItem);
				}
				break;
			case HANDLER_PAGE_CHANGE:
				// Acts only if the pager stayed idle through the 500 ms delay, since any drag in
				// between cleared queryEnable. Clearing both flags turns a second queued copy of
				// this message into a no-op; the parent then gets the final position with request
				// code 1002.
				if (queryEnable) {
					scrollChange = queryEnable = false;
					getParentFragment().onActivityResult(1002, mPosition, null);
					return true;
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Double-window layout with the add button: the price, under line and change column take 30%
	 * of the width, the alert icon column 5%, the bid and ask blocks 18% each, and the title and
	 * value cells 5% and 12%. initView calls it only when hasAddCustomForDouble returns true.
	 */
	public void initAddCutomForDouble(View view) {
		ImageView addCustom = (ImageView) view.findViewById(R.id.imgAddCustom);
		View quotePrice = (DratetoTextView)view.findViewById(R.id.quotePrice);
		View upDnLayout = (LinearLayout)view.findViewById(R.id.upDnlayout);
		View startDayTitle = (DratetoTextView) view.findViewById(R.id.startDayTitle);
		View startDay = (DratetoTextView) view.findViewById(R.id.startDay);
		View totalTitle = (DratetoTextView) view.findViewById(R.id.totalTitle);
		View totalVol = (DratetoTextView) view.findViewById(R.id.totalVol);
		View quotePrice_under_line = view.findViewById(R.id.quotePrice_under_line);

		addCustom.setVisibility(View.VISIBLE);
		PercentRelativeLayout.LayoutParams params = null;
		
		params = (PercentRelativeLayout.LayoutParams)quotePrice.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.3f;
		quotePrice.setLayoutParams(params);
		
		params = (PercentRelativeLayout.LayoutParams)quotePrice_under_line.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.3f;
		quotePrice_under_line.setLayoutParams(params);
		
		params = (PercentRelativeLayout.LayoutParams)upDnLayout.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.3f;
		upDnLayout.setLayoutParams(params);
		
		View imgAlert_layout = (LinearLayout)view.findViewById(R.id.imgAlert_layout);
		params = (PercentRelativeLayout.LayoutParams)imgAlert_layout.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.05f;
		imgAlert_layout.setLayoutParams(params);
		
		View buy = (LinearLayout)view.findViewById(R.id.buy);
		params = (PercentRelativeLayout.LayoutParams)buy.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.18f;
		buy.setLayoutParams(params);
		
		View sell = (LinearLayout)view.findViewById(R.id.sell);
		params = (PercentRelativeLayout.LayoutParams)sell.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.18f;
		// place the sell block to the left of the add button instead of the parent's right edge
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.LEFT_OF, R.id.imgAddCustom);

		params = (PercentRelativeLayout.LayoutParams)startDayTitle.getLayoutParams();
		params.getPercentLayoutInfo().widthPercent = 0.05f;
		startDayTitle.setLayoutParams(params);
		
		params = (PercentRelativeLayout.LayoutParams)startDay.getLayoutParams();
		
		params.getPercentLayoutInfo().widthPercent = 0.12f;
		
		startDay.setLayoutParams(params);
		
		params = (PercentRelativeLayout.LayoutParams)totalTitle.getLayoutParams();
		
		params.getPercentLayoutInfo().widthPercent = 0.05f;
		
		totalTitle.setLayoutParams(params);
		
		
		params = (PercentRelativeLayout.LayoutParams)totalVol.getLayoutParams();
		
		params.getPercentLayoutInfo().widthPercent = 0.12f;
		
		totalVol.setLayoutParams(params);
	}
	
	/**
	 * Switch for the add button in double-window mode: true keeps the button and applies
	 * initAddCutomForDouble, false hides it with GONE.
	 */
	public boolean hasAddCustomForDouble(){
		return false;
	}
	
	/**
	 * Composite data takes priority over the arguments; either way the list is cloned and
	 * mPosition picks the item shown first. Exceptions while reading are printed and skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (Utility.getCompositeData() != null) {
				Bundle config = Utility.getCompositeData();
				stkItems = (ArrayList<STKItem>)config.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST).clone();
				mItemPositionTable = config.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
				mPosition = config.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			} else {
				stkItems = (ArrayList<STKItem>)((ArrayList<STKItem>)getArguments().getSerializable("stkItem")).clone();
				mPosition = getArguments().getInt("currentPosition", 0);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		strUpDn = new String[]{activity.getString(R.string.TriangleUp), activity.getString(R.string.Circle), activity.getString(R.string.TriangleDown)};

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);


		mTotalStkCount = stkItems.size();
		stkItem = stkItems.get(mPosition);
		// The group id is loaded from local storage under a key built from the product id and the
		// unique id.
		gid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

		loadRes();
		quoteLayoutAlreadyreSize = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pager is the whole view; with saving disabled it does not save or restore its own
		// state, such as its current item.
		viewPager = (ViewPager) inflater.inflate(R.layout.quote_item_page, container, false);
		adapter = new CustomViewPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setSaveEnabled(false);
		if(mPosition != 0){
			firstSelect = true;
		}
		viewPager.addOnPageChangeListener(pageChangeListener);

		return viewPager;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Clears the static notification listener that initView installed for the current window mode.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			AlertNotificationV3.setQuoteListener(null);
		} else {
			AlertNotification.setQuoteListener(null);
		}
	}

	/**
	 * Clearing queryEnable and removing every pending message keeps delayed drawer, page-change
	 * and update messages from reaching a pager that is gone; the static gesture listener is
	 * released too.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		queryAlert = null;
		queryEnable = false;
		setListener(null);
		viewPager.clearOnPageChangeListeners();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Builds one page for the item at position rather than for stkItem, so pages next to the
	 * current one show their own stock. Sizes come from UICalculator ratio units, and the layout
	 * file differs between double-window and other modes.
	 */
	private View initView(int position) {

		STKItem item = stkItems.get(position);
		View view = null;
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
			view = LayoutInflater.from(activity).inflate(R.layout.quote_item_v2, null);
		}else{
			view = LayoutInflater.from(activity).inflate(R.layout.quote_item, null);
		}


		 // The cast truncates, so one ratio unit can become 0 on a small screen; the border is
		 // kept at 1 pixel so the bid and ask outlines remain.
		 border = (int) UICalculator.getRatioWidth(activity, 1);
		 if (border < 1) border = 1;
		 imgAddCustommargin = (int)UICalculator. getRatioWidth(activity, 2);
		 borderpadding = (int)UICalculator. getRatioWidth(activity, 5);

		final PercentRelativeLayout quoteLayout = (PercentRelativeLayout)view.findViewById(R.id.quoteLayout);
		final DratetoTextView quotePrice = (DratetoTextView) view.findViewById(R.id.quotePrice);
		final View upDnLayout = (LinearLayout)view.findViewById(R.id.upDnlayout);
		final DratetoTextView upDnPrice = (DratetoTextView) view.findViewById(R.id.upDnPrice);
		final DratetoTextView range = (DratetoTextView) view.findViewById(R.id.range);
		final DratetoTextView buyTitle = (DratetoTextView) view.findViewById(R.id.buyTitle);
		final DratetoTextView buyPrice = (DratetoTextView) view.findViewById(R.id.buyPrice);
		final DratetoTextView startDayTitle = (DratetoTextView) view.findViewById(R.id.startDayTitle);
		final DratetoTextView startDay = (DratetoTextView) view.findViewById(R.id.startDay);
		final DratetoTextView totalTitle = (DratetoTextView) view.findViewById(R.id.totalTitle);
		final DratetoTextView totalVol = (DratetoTextView) view.findViewById(R.id.totalVol);
		final DratetoTextView sellTitle = (DratetoTextView) view.findViewById(R.id.sellTitle);
		final DratetoTextView sellPrice = (DratetoTextView) view.findViewById(R.id.sellPrice);
		final ImageView imgAlert = (ImageView) view.findViewById(R.id.imgAlert);

		// The under line height is a fixed 3 pixels, not scaled.
		view.findViewById(R.id.quotePrice_under_line).getLayoutParams().height = 3;

		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			imgAlert.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 10);
			imgAlert.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 10);
		}else{
			imgAlert.getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, 17);
			imgAlert.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 17);
		}

		imgAlert.setBackgroundResource(R.drawable.ic_notice_alarm_normal);

		LinearLayout buyContent = (LinearLayout)view.findViewById(R.id.buy_content);
		ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams)buyContent.getLayoutParams();
		params1.setMargins(border, border, border, border);
		buyContent.setLayoutParams(params1);

		LinearLayout sellContent = (LinearLayout)view.findViewById(R.id.sell_content);
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)sellContent.getLayoutParams();
		params2.setMargins(border, border, border, border);
		sellContent.setLayoutParams(params2);


		final View buy = (LinearLayout) view.findViewById(R.id.buy);
		final View sell = (LinearLayout) view.findViewById(R.id.sell);

		updateImgAlertStatus(imgAlert);

		final UpDownImage imgUpDn = (UpDownImage) view.findViewById(R.id.imgUpDn);
		imgUpDn.setVisibility(View.INVISIBLE);

		ViewGroup.MarginLayoutParams imgUpDnLayoutParams = (ViewGroup.MarginLayoutParams) imgUpDn.getLayoutParams();
		imgUpDnLayoutParams.setMargins(borderpadding, 0, 0, 0);
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			imgUpDnLayoutParams.height = (int)UICalculator.getRatioWidth(activity, 10);
			imgUpDnLayoutParams.width = (int)UICalculator.getRatioWidth(activity, 10);
		}
		final ImageView imgAddCustom = (ImageView) view.findViewById(R.id.imgAddCustom);
		imgAddCustom.setImageResource(R.drawable.btn_add2);
		imgAddCustom.setContentDescription("AddCustomBtn");
		imgAddCustom.setScaleType(ScaleType.FIT_CENTER);


		// The alert drawer starts hidden and slides from the left; updateData or showNoItemAlert
		// makes it visible when the item has an alert.
		final MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) view.findViewById(R.id.drawer);
		drawer.setVisibility(View.INVISIBLE);
		drawer.setContentSize(2);
		drawer.setDirection(Direction.LEFT);
		final View handle = view.findViewById(R.id.handle);
		// The handle is 15 units wide in double-window mode and 25 otherwise; the alert text width
		// below subtracts the same amount from half the screen width.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			handle.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 15);
		}else{
			handle.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 25);
		}
		handle.setBackgroundResource(R.drawable.ic_quote_price_alert_open);
		handle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!drawer.isOpened()) {
					drawer.animateOpen();
				} else {
					drawer.animateClose();
				}
			}
		});
		final View contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
		contentLayout.setBackgroundResource(R.drawable.bg_board_n);
		// consumes clicks so they do not reach the views below
		contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		final TextView content = (TextView) view.findViewById(R.id.content);
		final String classes = item.classes;

		// Pre-fills the alert text from the alert properties under STOCK_ALERT_ plus the class; a
		// null class or class 0 leaves it empty. Example: class 3 reads STOCK_ALERT_3, and an
		// absent key gives an empty string.
		if (classes != null && !classes.equals("0")) {
			String key = "STOCK_ALERT_" + item.classes;
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
				UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity, 15)), UICalculator.getRatioWidth(activity, quotePriceFontSize));
			} else {
				UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity, 25)), UICalculator.getRatioWidth(activity, quotePriceFontSize));
			}
		}
		content.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
		// Opening swaps the handle icon and schedules the 3000 ms auto-close; closing cancels that
		// timer, so closing and reopening starts a fresh countdown.
		drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				handle.setBackgroundResource(R.drawable.ic_quote_price_alert_close);
				handler.sendEmptyMessageDelayed(HANDLER_NO_ITEM_ALERT_CLOSE, HANDLER_NO_ITEM_ALERT_CLOSE_TIME);
			}
		});
		drawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				handle.setBackgroundResource(R.drawable.ic_quote_price_alert_open);
				handler.removeMessages(HANDLER_NO_ITEM_ALERT_CLOSE, null);
			}
		});

		setDefaultVal();

		String key = "DEAL_LAND";

		// Each value view draws the item field named by its key: DEAL_LAND here, then
		// UPDN_PRICE_LAND, RANGE, BUY, STARTDAY, VOLUME and SELL.
		quotePrice.setStkItemKey(key);
		quotePrice.setSTKItem(item);
		quotePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 3));
		quotePrice.setTextSize((UICalculator.getRatioWidth(activity,42)));
		quotePrice.setGravity(Gravity.CENTER);
		quotePrice.invalidate();
		quotePrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item at mPosition when clicked, not the item this page was built for.
				// Market type 05 shows an unavailable message; otherwise an order of type 1 starts
				// at the deal price.
				final STKItem item = stkItems.get(mPosition);
				if (item != null && item.deal != null) {
					if(!TextUtils.isEmpty(item.marketType)&&"05".equals(item.marketType)){
						ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
					}else{
					TradeImpl.order.order(activity, item, 1, item.deal);
					}
				}
			}
		});

		key = "UPDN_PRICE_LAND";
		upDnPrice.setGravity(Gravity.RIGHT);
		upDnPrice.setTextSize((UICalculator.getRatioWidth(activity,17)));
		upDnPrice.setStkItemKey(key);
		upDnPrice.setSTKItem(item);

		key = "RANGE";
		range.setGravity(Gravity.LEFT);
		range.setIsShowLeftRightRect(true);
		range.setTextSize((UICalculator.getRatioWidth(activity,17)));
		range.setStkItemKey(key);
		range.setSTKItem(item);

		buyTitle.setGravity(Gravity.CENTER);
		buyTitle.setText(getTextProperties(activity).getProperty("DETAIL_QUOTE_BUY_IN"));
		buyTitle.setTextColor(Color.WHITE);
		buyTitle.setTextMargin(0);
		buyTitle.setTextSize((UICalculator.getRatioWidth(activity,titleSize)));
		buyTitle.invalidate();

		key = "BUY";
		buyPrice.setGravity(Gravity.CENTER);
		buyPrice.setStkItemKey(key);
		buyPrice.setSTKItem(item);
		buyPrice.setTextMargin(0);
		buyPrice.setTextSize(UICalculator.getRatioWidth(activity, price_size));
		buyPrice.invalidate();

		startDayTitle.setGravity(Gravity.LEFT);
		startDayTitle.setText(getTextProperties(activity).getProperty("QUOTE_PRICE_FRAME_SINGLE_TITLE"));
		startDayTitle.setTextColor(Color.WHITE);
		startDayTitle.setTextMargin(0);
		startDayTitle.setTextSize((UICalculator.getRatioWidth(activity,titleSize)));
		startDayTitle.invalidate();

		key = "STARTDAY";
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			startDay.setGravity(Gravity.RIGHT);
		}else{
			startDay.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		startDay.setStkItemKey(key);
		startDay.setSTKItem(item);
		startDay.setTextMargin(0);
		startDay.setTextSize((UICalculator.getRatioWidth(activity,titleSize)));
		startDay.invalidate();

		totalTitle.setGravity(Gravity.LEFT);
		totalTitle.setText(getTextProperties(activity).getProperty("QUOTE_PRICE_FRAME_TOTAL_TITLE"));
		totalTitle.setTextColor(Color.WHITE);
		totalTitle.setTextMargin(0);
		totalTitle.setTextSize((UICalculator.getRatioWidth(activity,titleSize)));
		totalTitle.invalidate();

		key = "VOLUME";
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			totalVol.setGravity(Gravity.RIGHT);
		}else{
			totalVol.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		totalVol.setStkItemKey(key);
		totalVol.setSTKItem(item);
		totalVol.setTextMargin(0);
		totalVol.setTextSize((UICalculator.getRatioWidth(activity,titleSize)));
		totalVol.invalidate();

		sellTitle.setGravity(Gravity.CENTER);
		sellTitle.setText(getTextProperties(activity).getProperty("DETAIL_QUOTE_SELL_OUT"));
		sellTitle.setTextColor(Color.WHITE);
		sellTitle.setTextMargin(0);
		sellTitle.setTextSize((UICalculator.getRatioWidth(activity,titleSize)));
		sellTitle.invalidate();

		key = "SELL";
		sellPrice.setGravity(Gravity.CENTER);
		sellPrice.setStkItemKey(key);
		sellPrice.setSTKItem(item);
		sellPrice.setTextMargin(0);
		sellPrice.setTextSize(UICalculator.getRatioWidth(activity, price_size));
		sellPrice.invalidate();

        // Starts INVISIBLE, keeping its space, outside double-window mode; in double-window mode
        // it is GONE unless hasAddCustomForDouble returns true. updateData sets its final
        // visibility for a valid item.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
			if(hasAddCustomForDouble()){
				imgAddCustom.setVisibility(View.INVISIBLE);
			}else{
				imgAddCustom.setVisibility(View.GONE);
			}
		}else {
			imgAddCustom.setVisibility(View.INVISIBLE);
		}

        // Each built page starts with the alert icon hidden. The alert query or the notification
        // listener turns it on later. Only the current page clears the shared flag.
        if (position == viewPager.getCurrentItem()) {
            imgAlertFlag = false;
        }

		// Neighbour pages hide the icon because the shared flag follows the current item's alert
		// reply.
		final ImageView alertIcon = imgAlert;
		updateImgAlertStatus(alertIcon);
		if (position != viewPager.getCurrentItem()) {
			alertIcon.setVisibility(View.INVISIBLE);
		}

		imgUpDn.setVisibility(View.INVISIBLE);

		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Buy uses the ask price when upDnFlag is /, otherwise the bid, formatted by
				// formatPriceCheckMarketPrice, as an order of type 2. Without trading, an order
				// dialog opens instead.
				final STKItem item = stkItems.get(mPosition);
				if (item != null && item.buy != null) {
					if (CommonInfo.isTrade) {
						if(!TextUtils.isEmpty(item.marketType)&&"05".equals(item.marketType)){
							ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
						}else{
						String buyPrice;
						if(item.upDnFlag != null && item.upDnFlag.equals("/")){
							buyPrice = FinanceFormat.formatPriceCheckMarketPrice(item, item.sell, "sell");
						}else{
							buyPrice = FinanceFormat.formatPriceCheckMarketPrice(item, item.buy, "buy");
						}
						TradeImpl.order.order(activity, item, 2, buyPrice);
						}
					} else {
						Utility.OrderDialog(activity);
					}
				}
			}
		});

		sell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirror of buy: upDnFlag * switches to the bid price, and the order type is 3.
				final STKItem item = stkItems.get(mPosition);
				if (item != null && item.sell != null) {
					if (CommonInfo.isTrade) {
						if(!TextUtils.isEmpty(item.marketType)&&"05".equals(item.marketType)){
							ToastUtility.showMessage(activity, TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
						}else{
						String salePrice;
						if(item.upDnFlag != null && item.upDnFlag.equals("*")){
							salePrice = FinanceFormat.formatPriceCheckMarketPrice(item, item.buy, "buy");
						}else{
							salePrice = FinanceFormat.formatPriceCheckMarketPrice(item, item.sell, "sell");
						}
						TradeImpl.order.order(activity, item, 3, salePrice);
						}
					} else {
						Utility.OrderDialog(activity);
					}
				}
			}
		});

		// Only one quote listener is registered at a time. It updates the current page's icon, and
		// it is cleared in onDetach.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			AlertNotificationV3.setQuoteListener(new AlertNotificationV3.QuoteInterfaceV3() {

				@Override
				public void AlertIsSetting(boolean isSetting) {
					handler.obtainMessage(HANDLER_UPDATE_ALERT_STATUS, isSetting ? Boolean.TRUE : null).sendToTarget();
				}
			});
		} else {
			AlertNotification.setQuoteListener(new AlertNotification.QuoteInterface() {

				@Override
				public void AlertIsSetting(boolean isSetting) {
					handler.obtainMessage(HANDLER_UPDATE_ALERT_STATUS, isSetting ? Boolean.TRUE : null).sendToTarget();
				}
			});
		}

		// Splits the quote area by item type: ZZ items give the price and change rows 0.5 of the
		// height each, others 0.62 and 0.38, each with a font pair chosen by window mode.
		if (item.type != null && item.type.equals("ZZ")) {

			PercentRelativeLayout.LayoutParams quoteParam = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
			quoteParam.getPercentLayoutInfo().heightPercent = 0.5f;
			quotePrice.setLayoutParams(quoteParam);

			quoteParam = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
			quoteParam.getPercentLayoutInfo().heightPercent = 0.5f;
			upDnLayout.setLayoutParams(quoteParam);

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
				quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_4);
				upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_3);
			} else {
				quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_2);
				upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_4);
			}

		} else {

			PercentRelativeLayout.LayoutParams quoteParam = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
			quoteParam.getPercentLayoutInfo().heightPercent = 0.62f;
			quotePrice.setLayoutParams(quoteParam);

			quoteParam = (PercentRelativeLayout.LayoutParams) upDnLayout.getLayoutParams();
			quoteParam.getPercentLayoutInfo().heightPercent = 0.38f;
			upDnLayout.setLayoutParams(quoteParam);

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
				quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_2);
				upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_5);
			} else {
				quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size);
				upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_3);
			}

		}
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
			if (hasAddCustomForDouble()) {
				initAddCutomForDouble(view);
			}
		}
		return view;
	}

	/**
	 * Restores the normal look for a valid item: the arrow shows, the add button follows the
	 * window mode rules, the alert icon copies the shared flag and the drawer is hidden.
	 * updateData may make the drawer visible again right after for an item with a class alert.
	 */
	private void hideNoItemAlert(ImageView imgAddCustom, UpDownImage imgUpDn, ImageView imgAlert,
								 MultipleOrientationSlidingDrawer drawer) {

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
				if(hasAddCustomForDouble()){
					imgAddCustom.setVisibility(View.VISIBLE);
				}else{
					imgAddCustom.setVisibility(View.GONE);
				}
			}else {
				imgAddCustom.setVisibility(View.VISIBLE);
			}

			imgUpDn.setVisibility(View.VISIBLE);
			updateImgAlertStatus(imgAlert);
			drawer.setVisibility(View.INVISIBLE);

	}

	/**
	 * No-item look for an item with an error: arrow and add button hidden, drawer visible. The
	 * drawer opens after 100 ms when the item has a product message, or when its product status is
	 * positive with none of the three bits set; a close is scheduled after 1500 ms in every case.
	 */
	private void showNoItemAlert(View pageView) {
		if (pageView != null) {

			ImageView imgAddCustom = (ImageView) pageView.findViewById(R.id.imgAddCustom);
			UpDownImage imgUpDn = (UpDownImage) pageView.findViewById(R.id.imgUpDn);
			DratetoTextView quotePrice = (DratetoTextView) pageView.findViewById(R.id.quotePrice);
			ImageView imgAlert = (ImageView) pageView.findViewById(R.id.imgAlert);
			View drawer = (MultipleOrientationSlidingDrawer) pageView.findViewById(R.id.drawer);
			TextView content = (TextView) pageView.findViewById(R.id.content);

			updateImgAlertStatus(imgAlert);

			// Outside double-window mode, or with the add button enabled, the button is INVISIBLE
			// and keeps its space; otherwise it is GONE.
			if ((CommonInfo.showMode != CommonInfo.SHOW_MODE_DOUBLE_WINDOW) || (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) && hasAddCustomForDouble()) {
				imgAddCustom.setVisibility(View.INVISIBLE);
			} else {
				imgAddCustom.setVisibility(View.GONE);
			}
			imgUpDn.setVisibility(View.INVISIBLE);
			drawer.setVisibility(View.VISIBLE);
			String classes = stkItem.classes;
			if (classes != null && !classes.equals("0")) {
				if (stkItem.productMessage != null) {
					String key = "STOCK_ALERT_" + stkItem.classes;
					if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
						UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity,15)), UICalculator.getRatioWidth(activity,quotePriceFontSize));
					}else{
						UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity,25)), UICalculator.getRatioWidth(activity,quotePriceFontSize));
					}
					quotePrice.setIsStockDetailTopQuoteFrame(true);

					drawer.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
				} else {

					long productStatus = 0;
					try {
						// A missing or non-numeric status parses to 0, which skips the drawer
						// opening.
						productStatus = Long.parseLong(stkItem.productStatus);
					} catch (Exception e) {
						productStatus = 0;
					}

					// the alert is shown only when none of the 0x80, 0x100 and 0x200 status bits is set
					if (productStatus > 0) {

						// Example: status 64 (0x40) passes all three tests and opens the drawer;
						// status 384 (0x180) has 0x80 and 0x100 set and does not.
						if ((productStatus & 0x80) <= 0 && (productStatus & 0x100) <= 0 && (productStatus & 0x200) <= 0) {
							if (classes != null && !classes.equals("0")) {
								String key = "STOCK_ALERT_" + classes;

								if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
									UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity,15)), UICalculator.getRatioWidth(activity,quotePriceFontSize));
								}else{
									UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity,25)), UICalculator.getRatioWidth(activity,quotePriceFontSize));
								}

							}
							quotePrice.setIsStockDetailTopQuoteFrame(true);

							drawer.setVisibility(View.VISIBLE);
							handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
						}
					}
				}
			} else {
				quotePrice.setIsStockDetailTopQuoteFrame(false);
			}

			handler.sendEmptyMessageDelayed(HANDLER_NO_ITEM_ALERT_CLOSE, FIRST_SHOW_TIME);
		}
	}

	/**
	 * Shows the under line for 800 ms. Each call posts its own hide runnable, so with pushes at 0
	 * and 500 ms the line hides at 800 ms, 300 ms after the second push, and the later runnable
	 * finds it already hidden.
	 */
	private void flashUnderLine(View underLine) {
		underLine.setVisibility(View.VISIBLE);
		underLine.postDelayed(new dismissUnderline(underLine), 800);
	}

	/**
	 * Runnable that hides the view it holds; a null view leaves nothing to do.
	 */
	private class dismissUnderline implements Runnable {

		View underline;

		public dismissUnderline(final View underline) {
			this.underline = underline;
		}

		@Override
		public void run() {
			if (underline != null)
				underline.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Full redraw for the update message: values first, then the width change for the drawer
	 * handle, then a queued rebind of the change and range views that runs after the current
	 * message finishes.
	 */
	private void updateData() {

			updateData(false);
			resizeQuoteLayout();
			Message msg = handler.obtainMessage();
			msg.what = HANDLER_RESIZE;
			handler.sendMessage(msg);
	}

	/**
	 * Narrows the price, under line and change column by the handle width while the drawer is
	 * visible, and widens them again once it is hidden. The shrink is computed once per stock code
	 * and cached in quoteLayoutAlreadyreSize, so repeated updates do not subtract the handle width
	 * twice.
	 */
	private void resizeQuoteLayout() {

		View pageView = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
		if (pageView == null) {
			return;
		}

		DratetoTextView quotePrice = (DratetoTextView) pageView.findViewById(R.id.quotePrice);
		View quotePrice_under_line = pageView.findViewById(R.id.quotePrice_under_line);
		View drawer = (MultipleOrientationSlidingDrawer) pageView.findViewById(R.id.drawer);
		View handle = pageView.findViewById(R.id.handle);
		View upDnLayout = (LinearLayout) pageView.findViewById(R.id.upDnlayout);
		PercentRelativeLayout quoteLayout = (PercentRelativeLayout)pageView.findViewById(R.id.quoteLayout);

		PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)quotePrice.getLayoutParams();
		PercentLayoutHelper.PercentLayoutInfo libattr = params.getPercentLayoutInfo();

		params = (PercentRelativeLayout.LayoutParams)quotePrice_under_line.getLayoutParams();
		PercentLayoutHelper.PercentLayoutInfo libattr_under_line = params.getPercentLayoutInfo();

		params = (PercentRelativeLayout.LayoutParams)upDnLayout.getLayoutParams();
		PercentLayoutHelper.PercentLayoutInfo libattr_upDn = params.getPercentLayoutInfo();


		PercentRelativeLayout.LayoutParams newParam = new PercentRelativeLayout.LayoutParams
				(PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.MATCH_PARENT);

		if(drawer.getVisibility() == View.VISIBLE){
			// shrink the quote area by the handle width once per stock, later reuse the stored values
			if (!quoteLayoutAlreadyreSize.getBoolean(stkItem.code)) {
				int handleWdith = handle.getLayoutParams().width;

				newParam.setMargins(0, 0, 0, 0);
				quoteLayout.setLayoutParams(newParam);

				// The unshrunk width is captured once, on the first shrink of any stock, and used
				// for every restore.
				if(OriginWidthPercent == 0f)
					OriginWidthPercent = libattr.widthPercent;
				float newRatio = 0f;
				// newRatio is the handle width divided by the screen width from UICalculator; it
				// is taken off each width and set as each left margin.
				newRatio = (handleWdith / UICalculator.getWidth(activity));
					libattr.widthPercent -= newRatio;
				libattr.leftMarginPercent = newRatio;

				libattr_under_line.widthPercent -= newRatio;
				libattr_under_line.leftMarginPercent = newRatio;

				libattr_upDn.widthPercent -= newRatio;
				libattr_upDn.leftMarginPercent = newRatio;

				// Only the price view's new width and margin are stored; the cached branch applies
				// them to all three views.
				quoteLayoutAlreadyreSize.putFloat(stkItem.code + "widthPercent", libattr.widthPercent);
				quoteLayoutAlreadyreSize.putFloat(stkItem.code + "leftMarginPercent", libattr.leftMarginPercent);

				quoteLayoutAlreadyreSize.putBoolean(stkItem.code, true);
			} else {
				// Bundle.getFloat returns 0 for a missing key, but both keys are written together
				// with the flag this branch depends on.
				float d = quoteLayoutAlreadyreSize.getFloat(stkItem.code + "widthPercent");
				libattr_upDn.widthPercent = d;
				libattr_under_line.widthPercent = d;
				libattr.widthPercent = d;
				d = quoteLayoutAlreadyreSize.getFloat(stkItem.code + "leftMarginPercent");
				libattr_upDn.leftMarginPercent = d;
				libattr_under_line.leftMarginPercent = d;
				libattr.leftMarginPercent = d;

			}
		}else if(drawer.getVisibility() != View.VISIBLE){
			// Restores only when an original width was captured and this stock is marked as
			// shrunk; clearing the flag lets the next visible drawer shrink again.
			if (OriginWidthPercent != 0f && quoteLayoutAlreadyreSize.getBoolean(stkItem.code)) {

				newParam.setMargins(0, 0, 0, 0);
				quoteLayout.setLayoutParams(newParam);

				libattr_upDn.widthPercent = OriginWidthPercent;
				libattr_under_line.widthPercent = OriginWidthPercent;
				libattr.widthPercent = OriginWidthPercent;

				libattr_upDn.leftMarginPercent = 0;
				libattr_under_line.leftMarginPercent = 0;
				libattr.leftMarginPercent = 0;


				quoteLayoutAlreadyreSize.putBoolean(stkItem.code, false);
			}
		}
	}

	/**
	 * Rebinds every value view of the current page to stkItem. A valid item resets the no-item
	 * look, snapshots deal, change and previous close, and may show the class alert drawer; an
	 * erroneous or null item only rebinds, and an error also shows the no-item alert. ifFlash
	 * true, used for pushes, keeps the drawer from being scheduled to open.
	 */
	private void updateData(boolean ifFlash) {

		View pageView = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
		if (pageView == null) {
			return;
		}
		DratetoTextView upDn = (DratetoTextView) pageView.findViewById(R.id.upDnPrice);
		DratetoTextView rangePriceTV = (DratetoTextView) pageView.findViewById(R.id.range);
		DratetoTextView quotePrice = (DratetoTextView) pageView.findViewById(R.id.quotePrice);
		DratetoTextView buyPrice = (DratetoTextView) pageView.findViewById(R.id.buyPrice);
		DratetoTextView sellPrice = (DratetoTextView) pageView.findViewById(R.id.sellPrice);
		DratetoTextView observeTime = (DratetoTextView) pageView.findViewById(R.id.startDay);
		DratetoTextView totalVolumeTV = (DratetoTextView) pageView.findViewById(R.id.totalVol);
		ImageView imgAddCustom = (ImageView) pageView.findViewById(R.id.imgAddCustom);
		UpDownImage upDownImage = (UpDownImage) pageView.findViewById(R.id.imgUpDn);
		ImageView imgAlert = (ImageView) pageView.findViewById(R.id.imgAlert);
		MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) pageView.findViewById(R.id.drawer);
		TextView content = (TextView) pageView.findViewById(R.id.content);

		Rect quoteRect = new Rect();


		if (stkItem != null && stkItem.error == null) {
			hideNoItemAlert(imgAddCustom, upDownImage, imgAlert, drawer);

				// These snapshots are set before updateBackgroundColorAndIcon below, which
				// compares deal with yclose.
				deal = stkItem.deal;
				this.upDn = stkItem.upDnPrice;
				yclose = stkItem.yClose;
				symbol = "";

				String classes = stkItem.classes;
				// Same class rules as showNoItemAlert: a product message shows the drawer with its
				// text; otherwise a positive status with none of the three bits shows it without
				// changing the text.
				if (classes != null && !classes.equals("0")) {
					if (stkItem.productMessage != null) {
						quotePrice.setIsStockDetailTopQuoteFrame(true);
						String key = "STOCK_ALERT_" + stkItem.classes;
						if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
							UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity,15)), UICalculator.getRatioWidth(activity,quotePriceFontSize));
						}else{
							UICalculator.setAutoText(content, getAlertProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity,25)), UICalculator.getRatioWidth(activity,quotePriceFontSize));
						}

						drawer.setVisibility(View.VISIBLE);
						if (!ifFlash) {
							handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
						}
					} else {
						long productStatus = 0;
						try {
							productStatus = Long.parseLong(stkItem.productStatus);
						} catch (Exception e) {
							productStatus = 0;
						}

						// the alert is shown only when none of the 0x80, 0x100 and 0x200 status bits is set
						if (productStatus > 0) {
							if ((productStatus & 0x80) <= 0 && (productStatus & 0x100) <= 0 && (productStatus & 0x200) <= 0) {
								quotePrice.setIsStockDetailTopQuoteFrame(true);
								drawer.setVisibility(View.VISIBLE);

								if (!ifFlash) {
									handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
								}

							}
						}
					}
				} else {
					quotePrice.setIsStockDetailTopQuoteFrame(false);
				}

				quotePrice.setSTKItem(stkItem);
				quotePrice.invalidate();

				upDn.setSTKItem(stkItem);
				upDn.invalidate();

				rangePriceTV.setSTKItem(stkItem);
				rangePriceTV.invalidate();

				buyPrice.setSTKItem(stkItem);
				buyPrice.invalidate();
				sellPrice.setSTKItem(stkItem);
				sellPrice.invalidate();
				observeTime.setSTKItem(stkItem);
				observeTime.invalidate();
				totalVolumeTV.setSTKItem(stkItem);
				totalVolumeTV.invalidate();
			
			
			updateBackgroundColorAndIcon(upDownImage, quotePrice);
			updateImgAlertStatus(imgAlert);

			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
				if(hasAddCustomForDouble()){
					imgAddCustom.setVisibility(View.VISIBLE);
				}else{
					imgAddCustom.setVisibility(View.GONE);
				}
			}else {
				imgAddCustom.setVisibility(View.VISIBLE);
			}

			// The listener is set again on every update so the popup gets the current stkItem;
			// list names and group ids are fetched before the popup opens.
			imgAddCustom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cloudPortfolioHelper.getListNameArray(activity, EnumSet.CustomListType.ALL);
					cloudPortfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
					DratetoPopwindow.getCommonAddCustom(activity, functionCallback, arguments, stkItem, false);
				}
			});
		} else {

			upDn.setSTKItem(stkItem);
			upDn.invalidate();
			rangePriceTV.setSTKItem(stkItem);
			rangePriceTV.invalidate();
			updateBackgroundColorAndIcon(upDownImage, quotePrice);
			quotePrice.setSTKItem(stkItem);
			quotePrice.invalidate();
			buyPrice.setSTKItem(stkItem);
			buyPrice.invalidate();
			sellPrice.setSTKItem(stkItem);
			sellPrice.invalidate();
			observeTime.setSTKItem(stkItem);
			observeTime.invalidate();
			totalVolumeTV.setSTKItem(stkItem);
			totalVolumeTV.invalidate();



			// stkItem may be null on this branch; only a non-null item with an error shows the
			// no-item alert.
			if (stkItem != null && stkItem.error != null) {
				showNoItemAlert(pageView);
			}
		}
	}
	
	/**
	 * Copies the shared flag onto one icon: true is VISIBLE, false is INVISIBLE so the layout
	 * keeps its space.
	 */
	private void updateImgAlertStatus(ImageView imgAlert) {

		if (!imgAlertFlag) {
			imgAlert.setVisibility(View.INVISIBLE);
		} else {
			imgAlert.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the host, through functionCallback, to open the alert notification function for the
	 * current stock, with the item in the Config bundle.
	 */
	private void jumpToAlertSetting() {
		Bundle b = new Bundle();
		b.putString("FunctionType", "EventManager");
		b.putString("FunctionEvent", "AlertNotification");
		Bundle config = new Bundle();
		config.putParcelable("stkItem", stkItem);
		b.putBundle("Config", config);
		functionCallback.doFunctionEvent(b);
	}

	/**
	 * Shows a copy of item. The position and code table are read again from composite data when
	 * present; the code's index in mItemPositionTable picks the list entry to overwrite, and a
	 * missing code gives index 0 because Bundle.getInt defaults to 0. Pending messages are dropped
	 * before the pager moves to mPosition.
	 */
	@Override
	public void setSTKItem(STKItem item) {
		this.stkItem = new STKItem();
		STKItemUtility.copyItem(stkItem, item);

		queryAlert = null;
		Bundle t_config = Utility.getCompositeData();
		if(t_config != null){
			mPosition = t_config.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
			mItemPositionTable = t_config.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
		}
		// Needs mItemPositionTable, which is set only from composite data, in onCreate or just
		// above.
		stkItems.set(mItemPositionTable.getInt(stkItem.code), this.stkItem);
		View pageView = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
		if (pageView != null) {
			MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) pageView.findViewById(R.id.drawer);
			drawer.animateClose();
		}
		handler.removeCallbacksAndMessages(null);
		viewPager.setCurrentItem(mPosition);
	}

	/**
	 * Picks the arrow from deal against yclose: greater is UP, equal is BALANCE, less is DOWN, and
	 * a null, empty or 0 deal hides it. Example: deal 10.5 and yclose 10.0 give UP. Both values
	 * must parse as floats when deal is numeric.
	 */
	private void updateBackgroundColorAndIcon(UpDownImage imgUpDn, DratetoTextView quotePrice) {
		if (deal != null && !deal.equals("") && !deal.equals("--") && !deal.equals("0")) {

			if (Float.parseFloat(deal) > Float.parseFloat(yclose)) {
				imgUpDn.setUpDownType(UpDownType.UP);
				imgUpDn.setVisibility(View.VISIBLE);
			} else if (Float.parseFloat(deal) == Float.parseFloat(yclose) || deal.equals("0") || deal.equals("--")) {
				imgUpDn.setUpDownType(UpDownType.BALANCE);
				imgUpDn.setVisibility(View.VISIBLE);
			} else {
				imgUpDn.setUpDownType(UpDownType.DOWN);
				imgUpDn.setVisibility(View.VISIBLE);
			}
			imgUpDn.invalidate();
		} else if ((deal != null && !deal.equals("0")) && !deal.equals("")) {
			if (deal.equals("--") || Float.parseFloat(deal) == Float.parseFloat(yclose)) {
				imgUpDn.setUpDownType(UpDownType.BALANCE);
				imgUpDn.setVisibility(View.VISIBLE);
			} else {
				if (Float.parseFloat(deal) > Float.parseFloat(yclose)) {
					imgUpDn.setUpDownType(UpDownType.UP);
					imgUpDn.setVisibility(View.VISIBLE);
				} else {
					imgUpDn.setUpDownType(UpDownType.DOWN);
					imgUpDn.setVisibility(View.VISIBLE);
				}
			}
			imgUpDn.invalidate();
		} else {
			imgUpDn.setVisibility(View.INVISIBLE);
			imgUpDn.invalidate();
		}

		// A resumeDealDataTime of 999999 calls setDefaultVal; otherwise a price view showing --
		// hides the arrow even if the step above showed it.
		if (stkItem != null && stkItem.resumeDealDataTime != null && stkItem.resumeDealDataTime.equals("999999")) {
			setDefaultVal();
		} else {
			if (quotePrice.getText().toString().equals("--")) {
				imgUpDn.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Greys views without data using skin color Z13. A zero change, including 0.00 because
	 * compareTo ignores scale, becomes --(--%); any other change takes the finance color of deal
	 * against yclose. upDnPrice must be numeric, as new BigDecimal throws NumberFormatException
	 * otherwise.
	 */
	private void updateEmptyValColor(TextView upDnTV, DratetoTextView startDay, DratetoTextView rangePriceTV, DratetoTextView buyPrice, DratetoTextView sellPrice,
			DratetoTextView startAndTotalTV) {
		BigDecimal zero = BigDecimal.ZERO;

		if (new BigDecimal(stkItem.upDnPrice).compareTo(zero) == 0) {
			upDnTV.setText("--(--%)");
			upDnTV.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		} else {
			upDnTV.setTextColor(STKItemUtility.getFinanceColor(yclose, deal));
		}

		if (rangePriceTV.getText().contains("--")) {
			rangePriceTV.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		if (buyPrice.getText().contains("--")) {
			buyPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		if (startDay.getText().contains("--")) {
			startDay.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		if (startAndTotalTV.getText().contains("--")) {
			startAndTotalTV.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		if (sellPrice.getText().contains("--")) {
			sellPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}
	}

	private void setDefaultVal() {

	}

	/**
	 * Refreshes only when the reporting server is the one that serves the current stock and its
	 * status is 0; reports from other servers are ignored.
	 */
	@Override
	protected void onNetworkStatus(NetworkStatus status) {
		super.onNetworkStatus(status);

		String server;

		server = PublishTelegram.getInstance().getServerName(stkItem.code, true);
		if (status.serverName.equals(server) && status.status == 0) {

			handler.sendEmptyMessage(HANDLER_NETWORK_STATUS_CHANGE);
		}
	}

	@Override
	public void changeStock() {

	}

	/**
	 * Posts the update so the redraw runs on the handler's thread.
	 */
	@Override
	public void refreshData() {
		handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
	}

	/**
	 * Merges the pushed fields into stkItem in place, then posts the push message, which flashes
	 * the under line and redraws without scheduling the drawer.
	 */
	@Override
	public void pushStock(STKItem originItem, STKItem newItem) {
		STKItemUtility.updateItem(stkItem, newItem, true);
		Message.obtain(handler, HANDLER_PUSH_DATA).sendToTarget();
	}

	private void loadRes() {
		// Default font pair by window mode, the same pair the non-ZZ branches use.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW){
			quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_2);
			upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_5);
		}else{
			quotePriceFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size);
			upDownFontSize = Utility.getResInteger(activity,R.integer.quote_price_frame_font_size_3);
		}
	}

	private ICallback queryAlert;

	/**
	 * Requests the alert state of the current stock and posts the result as an alert-status
	 * message tagged with the stock code, so the handler drops it if the page has moved on. The
	 * progress dialog is dismissed after a reply, a timeout or a negative send result.
	 */
	private void queryAlert() {
		int sendResult;
		// Captured now because stkItem can change before the reply arrives.
		final String code = stkItem.code;
		
		// these products query a single alert, the others the alert list
		if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
			sendResult = PublishTelegram.getInstance().send("S", 
					FunctionTelegram.getInstance().getAlert(stkItem.code),
					new ICallback() {

						@Override
						public void callback(TelegramData data) {

							// Success needs gatewayCode and peterCode both 0; other replies leave
							// the icon as it is. The parsed bundle's entry for the code becomes
							// the message obj, so a missing entry hides the icon.
							if (data.gatewayCode == 0 && data.peterCode == 0) {
								Bundle bundle = ParserTelegram.parseAlert(Utility.readString(CommonUtility.copyByteArray(data.content)));

								Message msg = new Message();
								msg.what = HANDLER_UPDATE_ALERT_STATUS;
								msg.obj = bundle.getSerializable(code);
								msg.getData().putString("code", code);
								handler.sendMessage(msg);
							}
							functionCallback.dismissProgressDialog();
						}

						@Override
						public void callbackTimeout() {
							functionCallback.dismissProgressDialog();
						}
					});
		} else {
			sendResult = PublishTelegram.getInstance().send("S",
					FunctionTelegram.getInstance().getAlerts(stkItem.code), new ICallback() {

						@Override
						public void callback(TelegramData data) {

							if (data.gatewayCode == 0 && data.peterCode == 0) {
								Bundle bundle = ParserTelegram.parseAlerts(Utility.readString(CommonUtility.copyByteArray(data.content)));

								Message msg = new Message();
								msg.what = HANDLER_UPDATE_ALERT_STATUS;
								msg.obj = bundle.getSerializable(code);
								msg.getData().putString("code", code);
								handler.sendMessage(msg);
							}
							functionCallback.dismissProgressDialog();
						}

						@Override
						public void callbackTimeout() {
							functionCallback.dismissProgressDialog();
						}
					});
		}

		// A negative result means the request was not sent; the matching error text is shown as a
		// toast.
		if (sendResult < 0) {
			ToastUtility.showMessage(activity, getErrorMessage(sendResult));
			functionCallback.dismissProgressDialog();
		}
	}

	/**
	 * Forwards touches to the static quotePriceInterface: onDown reports the x position and
	 * onScroll the current point, except with a single item at position 0. The boolean callbacks
	 * all return true so the detector keeps receiving the gesture.
	 */
	public class myGesture implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			if (quotePriceInterface != null)
				quotePriceInterface.onDownX(e.getX());
			return true;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
			if (mPosition == 0 && mTotalStkCount == 1) {

			} else {
				if (quotePriceInterface != null) {
					quotePriceInterface.onPosition(e2.getX(), e2.getY());
				}

			}

			return true;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {

			// the hit rectangles are empty, so these checks never match
			if (new Rect().contains((int) event.getX(), (int) event.getY())) {
				if (stkItem != null && stkItem.deal != null) {
					TradeImpl.order.order(activity, stkItem, 1, stkItem.deal);
				}
			}

			if (new Rect().contains((int) event.getX(), (int) event.getY())) {
				if (stkItem != null && stkItem.buy != null) {
					if (CommonInfo.isTrade) {
						TradeImpl.order.order(activity, stkItem, 2, stkItem.buy);
					} else {
						Utility.OrderDialog(activity);
					}
				}
			}

			if (new Rect().contains((int) event.getX(), (int) event.getY())) {
				if (stkItem != null && stkItem.sell != null) {
					if (CommonInfo.isTrade) {
						TradeImpl.order.order(activity, stkItem, 3, stkItem.sell);
					} else {
						Utility.OrderDialog(activity);
					}
				}
			}
			return true;
		}
	}

	/**
	 * Builds one page per item in stkItems through initView and tags it ViewPage plus its
	 * position; that tag is how the handler and update methods find the current page, and a page
	 * that is not built gives null.
	 */
	private class CustomViewPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {

			container.removeView((View) view);
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			if (stkItems == null)
				return 0;
			return stkItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = initView(position);
			view.setTag("ViewPage" + position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Tracks swipes: a selection updates mPosition and stkItem at once and tells the parent with
	 * request code 1003, while code 1002 is sent only after the pager has stayed idle for 500 ms.
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			// State 0 is the ViewPager idle state. Any other state clears queryEnable, so a
			// message queued before a new drag does nothing. Example: a page selected during a
			// drag queues one message when the pager settles to idle, and a new drag within 500 ms
			// cancels its effect.
			if (state == 0) {
				if(scrollChange) {
					queryEnable = true;
					handler.sendEmptyMessageDelayed(HANDLER_PAGE_CHANGE, 500);
				}
			}else {
				queryEnable = false;
			}
		}

		@Override
		public void onPageSelected(int pageIndex) {
			if(firstSelect){
				firstSelect = false;
			}else {
				scrollChange = true;
				mPosition = pageIndex;
				stkItem = stkItems.get(pageIndex);
				getParentFragment().onActivityResult(1003, mPosition, null);
				// When the pager is already idle the message is queued here; if
				// onPageScrollStateChanged also queues one, the first to run clears queryEnable
				// and the second does nothing.
				if (scrollState == 0) {
					queryEnable = true;
					handler.sendEmptyMessageDelayed(HANDLER_PAGE_CHANGE, 500);
				}
			}
		}
	};

	/**
	 * Static, so every instance of this fragment shares it; onDestroyView clears it.
	 */
	private static OnQuotePriceInterface quotePriceInterface;

	public static void setListener(OnQuotePriceInterface onQuotePriceInterface) {
		quotePriceInterface = onQuotePriceInterface;
	}

	/**
	 * Touch callbacks from myGesture: onDownX at touch down and onPosition while scrolling.
	 */
	public interface OnQuotePriceInterface {
		public void onDownX(float x);

		public void onPosition(float x, float y);

		public void onUp();
	}

}
