/*
 * Shows a user's custom stock list as an expandable list. Each group row is one stock, and its
 * children are the alerts stored for that stock's code. The left part of every row holds the name
 * and code, and slides open to show a description; the right part holds the data columns, which
 * scroll sideways in step with the title row through one shared ScrollerCompat, while a second
 * scroller drives the left-menu slide. The host calls initData, then createView, then setStockData
 * and initViewAfterData; after that updateStockItem patches single rows in place and animates the
 * changed cells. When the inherited initialized flag is set, group 0 holds no stock and stock i
 * sits at group i+1, so every index crossing between stockData and the list is shifted by one.
 * User actions leave through financeEvent.doEvent as sort, click, alert, refresh and layout
 * events.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * 提供使用者來檢視自訂商品列表的資料。
 */
public class FinanceListImpl extends BaseFinanceImpl {
	protected TextView testTextView;
	private TextView titleName, titleDescription;
	/**
	 * Column keys of the scrollable data area, in display order. They come either from the saved
	 * bundle or from STKItemUtility.getCustomColumnNameV3, and each title cell uses its key as its
	 * view tag.
	 */
	protected String[] columnNames;


	/**
	 * One column's width in pixels: a quarter of the screen width, set in createView. Every row,
	 * title and bubble width in this class is a multiple or fraction of it.
	 */
	protected int columnWidth;

	/**
	 * Pull-down refresh header. Its bottomMargin is used as the current pull distance, and the
	 * list view receives the same LayoutParams object, so both sides see the same numbers.
	 */
	protected LinearLayout refreshHeader;

	/**
	 * Static so that clickColumn can reach a title row without an instance. Each setupTitleLayout
	 * call overwrites it, so it points at the title row built most recently.
	 */
	protected static FinanceDataLayout titleDataLayout;

	/**
	 * This instance's own title row. The listeners and setTitleStatus use it, so they keep acting
	 * on this screen even after another instance replaces the static field.
	 */
	private FinanceDataLayout ownTitleDataLayout;

	private FinanceListExpanableListView expandableListView;
	/**
	 * What codes the handler below tells apart: redraw one row's data view, or apply the delay
	 * hint.
	 */
	private final int HANDLER_ANIMATION = 1;
	private final int HANDLER_CHANGE_DELAY_HINT = 2;
	/**
	 * Footer text shown while at least one item is a delayed quote; the handler toggles it.
	 */
	TextView delayMessageView;

	/**
	 * Maps a stock code to an ArrayList of alert Bundles. getChildrenCount and getChild read it to
	 * build each group's children.
	 */
	private Bundle alertData;
	/**
	 * Pixel size of the sort arrow drawn on a title cell, set in initData.
	 */
	private int titleArrowSize;
	
	/**
	 * Duration in milliseconds of the left-menu slide in every startScroll call that uses it.
	 */
	private final int LEFT_MENU_SCROLL_TIME = 1500;
	protected boolean leftMenuOpen = false;// 左選單是否是打開狀態
	/**
	 * True when the last sideways move was pinned to an edge with scrollTo. createView then
	 * restores the title with scrollTo rather than scrollBy.
	 */
	protected boolean isScrollToRestore = false;
	/**
	 * Drives the sideways scroll of the title data row and of every row's right_data layout.
	 */
	private ScrollerCompat scrollerCompat;
	/**
	 * Drives the slide that opens or closes the left menu on the title and on every row.
	 */
	private ScrollerCompat scrollerCompatLeftMenu;

	private boolean enablePullDown = false; // 下拉刷新是否啟動
	/**
	 * Private copies of the items passed to setStockData. The adapter reads this list, and
	 * refreshItemRow merges updates into it.
	 */
	private ArrayList<STKItem> stockData;
	/**
	 * Passed to each row's FinanceTextView through setStkCode.
	 */
	private String[] originalPositionList;
	/**
	 * Guards against repeated row clicks. A click clears it before raising an event. Within this
	 * class, only exit, the error branches and a failed order set it back to true.
	 */
	private boolean isItemClicked = true;
	/**
	 * Preference StockDescriptionTagSetting, read in initData. It decides whether the horn and
	 * product-state icons start visible.
	 */
	private boolean onStockDescriptionTagSetting = true;
	private Properties configProperties;
	/**
	 * Fade-out time in milliseconds handed to the delay-bubble animation.
	 */
	private final int FADE_OUT_MILLISECONDS = 3000;

	/**
	 * Checked by both long-click listeners, which refuse to act while either is true. initData
	 * resets both to false.
	 */
	private boolean isSliding, isPulling;

	/**
	 * Set in initData to a fifteenth of the screen height. For example, a height of 1920 gives 128
	 * pixels, the most the header may be pulled.
	 */
	private int MAX_PULL_DOWN_DISTANCE = 0;
	/**
	 * Set in initData to screen height / 24, which is 80 for a height of 1920. It is the pull
	 * distance above which setRefreshStatus counts the pull as past the release point.
	 */
	private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
	/**
	 * Length of a cell-change animation. refreshItemRow posts redraws every ANIMATION_RANGE_TIME
	 * until it reaches this, so 1500 / 250 gives six redraws at 0, 250, …, 1250 ms.
	 */
	private final int TOTAL_ANIMATION_TIME = 1500;
	private final int ANIMATION_RANGE_TIME = 250;

	/**
	 * Last column index the data area may scroll to. Multiplied by columnWidth it gives the
	 * largest scrollX; for example, 8 columns at width 270 give 5 * 270 = 1350.
	 */
	protected int maxScrollColumn = 0;
	/**
	 * Current sideways offset in pixels shared by the title row and all rows. onSliding, onFling
	 * and initData set it, and saveData stores it.
	 */
	protected int scrollXPosition = 0;
	/**
	 * First visible flat list position, stored when scrolling stops and restored by
	 * refreshView(false).
	 */
	private int scrollYPos = 0;
	/**
	 * Pixel top of the first visible child, paired with scrollYPos for setSelectionFromTop.
	 */
	private int scrollYTop = 0;
	private CustomAdapter dataAdapter;
	/**
	 * True from onRefreshing until touch-down or onCloseHeader. While it is set, onPulling ignores
	 * further drags.
	 */
	private boolean isRefreshing;
	private boolean canClickTitle = false;
	/**
	 * Tap count on the sorted column: 0 means no arrow, 1 the down arrow, 2 the up arrow. The
	 * title click handler and setTitleStatus keep it in sync.
	 */
	private int titleTapCount = 0;
	/**
	 * Tag of the column that last received an arrow; null after setTitleStatus(null).
	 */
	private String titleTag;

	private ImageView descriptionArrow, nameArrow;

	/**
	 * 目前可見欄位的起訖索引
	 */
	protected double startColumnIndex = 0, endColumnIndex = 2;

	/**
	 * Delay for the next redraw message in refreshItemRow's animation loop.
	 */
	private int animationTime = 0;
	
	/**
	 * 是否有欄位變動需要動畫
	 */
	protected boolean needsAnimation = false;

	// 動畫重繪與延遲提示切換
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj carries the ViewDataHolder whose data view must redraw for one animation
			// frame.
			if (msg.what == HANDLER_ANIMATION) {
				((ViewDataHolder) msg.obj).mFinanceTextView.invalidate();
				return true;
			} else if (msg.what == HANDLER_CHANGE_DELAY_HINT) {
				// setStockData posts this message with a Boolean telling whether any item is
				// delayed.
				boolean hasDelayItem = (Boolean) msg.obj;
				// This branch can switch pull-down on but never off; refreshView and switchDelay
				// are the places that turn it off.
				if (!enablePullDown && hasDelayItem) {
					enablePullDown = true;
				}
				if (hasDelayItem) {
					delayMessageView.setVisibility(View.VISIBLE);
				} else {
					delayMessageView.setVisibility(View.GONE);
				}
				expandableListView.setPullDownEnable(enablePullDown);
				return true;
			}
			// Any other message code is not handled here, so it is left for the Handler's default
			// processing.
			return false;
		}
	});

	public FinanceListImpl() {
		super();
	}

	/**
	 * Maps the odd-lot list keys FINANCE_ODD_INTRA_* to the matching STKItem field keys
	 * ODD_INTRA_*, ignoring case. Any other key comes back unchanged; for example,
	 * "finance_odd_intra_deal" becomes "ODD_INTRA_DEAL" and "DEAL" stays "DEAL".
	 */
	private String asSTKItemKey(String key) {

		if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_DEAL")) {
			key = "ODD_INTRA_DEAL";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_UPDN_PRICE")) {
			key = "ODD_INTRA_UPDN_PRICE";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_RANGE")) {
			key = "ODD_INTRA_RANGE";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_STARTDAY")) {
			key = "ODD_INTRA_STARTDAY";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_VOLUME")) {
			key = "ODD_INTRA_VOLUME";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_SPREAD")) {
			key = "ODD_INTRA_SPREAD";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_SPREAD_RATE")) {
			key = "ODD_INTRA_SPREAD_RATE";
		} else if (key.equalsIgnoreCase("FINANCE_ODD_INTRA_DATE")) {
			key = "ODD_INTRA_DATE";
		}
		return key;
	}

	/**
	 * 根據欄位標籤來觸發點擊指定的欄位
	 * @param tag 欄位標籤
	 * @param count 點擊次數
	 */
	public static void clickColumn(String tag, int count) {
		// Acts on the static title row, so it clicks a column on the screen whose setupTitleLayout
		// ran last.
		clickColumnByTag(titleDataLayout, tag, count);
	}

	/**
	 * 根據欄位標籤來觸發點擊指定的欄位
	 * 
	 * @param titleDataLayout 包含欄位的容器
	 * @param tag             欄位標籤
	 * @param count           點擊次數
	 */
	public static void clickColumnByTag(LinearLayout titleDataLayout, String tag, int count) {
		// A missing layout or tag is logged and ignored, not thrown.
		if (titleDataLayout == null || tag == null) {
			Logger.L("ColumnClickHelper", "Invalid parameters");
			return;
		}

		try {
			// 遍歷所有子視圖尋找匹配的欄位
			for (int i = 0; i < titleDataLayout.getChildCount(); i++) {
				View childView = titleDataLayout.getChildAt(i);

				if (childView instanceof TextView) {
					TextView columnView = (TextView) childView;
					// A count of zero returns at the first TextView, so nothing is clicked.
					if (count == 0) {
						return;
					}
					// 檢查 tag 是否匹配
					if (tag.equals(columnView.getTag())) {
						// 使用 Handler 確保 UI 操作在主線程
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							// 確保視圖仍然有效
							if (columnView.isEnabled() && columnView.getVisibility() == View.VISIBLE) {
								// The check runs again when the delayed task fires, because the
								// view may have been disabled or hidden in the 400 ms wait.
								columnView.performClick();
							}
						}, 400);
						// Any count above 1 adds exactly one more click 100 ms later. Starting
						// from no arrow, the first click gives tap count 1 (down arrow) and the
						// second gives 2 (up arrow), so clickColumn(tag, 2) leaves the column
						// showing the up arrow.
						if (count > 1) {
							new Handler(Looper.getMainLooper()).postDelayed(() -> {
								// 確保視圖仍然有效
								if (columnView.isEnabled() && columnView.getVisibility() == View.VISIBLE) {
									columnView.performClick();
								}
							}, 500);
						}
						return;
					}
				}
			}

		} catch (Exception e) {
			// Any failure while walking the children is only logged.
			Logger.L("ColumnClickHelper", "Error clicking column: " + e.getMessage());
		}
	}

	// priceLevel 1: 左值除以1000, 2: 右值除以1000, 3: 兩者都除以1000
	private int compareDouble(String a, String b, boolean increase, int priceLevel) {
		// Returns 0 on any error, so a pair that cannot be compared counts as equal.
		int result = 0;
		try {
			Double valueA = 0.0;
			// A null or unparsable value, such as "--", counts as 0.0. Double.parseDouble throws
			// for both, and the empty catch keeps the default.
			try {
				valueA = Double.parseDouble(a);
			} catch (Exception e) {

			}

			Double valueB = 0.0;
			try {
				valueB = Double.parseDouble(b);
			} catch (Exception e) {

			}
			// Levels 1, 2 and 3 divide the left, the right or both values by 1000. For example,
			// "2500" against "3" at level 1 compares 2.5 with 3.0, so an ascending sort puts the
			// left first.
			if (priceLevel == 1) {
				valueA = valueA / 1000.0;
			}
			if (priceLevel == 2) {
				valueB = valueB / 1000.0;
			}
			if (priceLevel == 3) {
				valueA = valueA / 1000.0;
				valueB = valueB / 1000.0;
			}

			// Descending order is made by swapping the operands, not by negating the result.
			if (increase) {
				result = valueA.compareTo(valueB);
			} else {
				result = valueB.compareTo(valueA);
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Builds a new array in columnNames order with each key passed through asSTKItemKey. Odd-lot
	 * rows use it to read the ODD_INTRA_* fields.
	 */
	private String[] getConvertedOddLotColumnKeyArray() {

		ArrayList<String> converted = new ArrayList<String>();

		for (String key : columnNames) {

			key = asSTKItemKey(key);

			converted.add(key);
		}

		return converted.toArray(new String[0]);
	}

	/**
	 * Picks the header state from the current pull distance, the bottomMargin. Past the release
	 * distance, or anywhere between 0 and it, the header is visible with the given text; at 0 or
	 * less it is hidden and its text cleared. The progress bar is hidden in all three cases, and
	 * only onRefreshing shows it.
	 */
	private void setRefreshStatus(String text) {

		int height = ((RelativeLayout.LayoutParams) refreshHeader.getLayoutParams()).bottomMargin;
		if (height > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
			refreshHeader.setVisibility(View.VISIBLE);
			refreshHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
			((TextView) refreshHeader.findViewById(R.id.finance_list_maamger_header_text)).setText(text);

		} else if (height <= 0) {
			refreshHeader.setVisibility(View.GONE);
			refreshHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
			((TextView) refreshHeader.findViewById(R.id.finance_list_maamger_header_text)).setText("");

		} else {
			refreshHeader.setVisibility(View.VISIBLE);
			refreshHeader.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.GONE);
			((TextView) refreshHeader.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
		}
	}

	/**
	 * For each group whose item has an error, hides the error text while the left menu is open and
	 * shows it otherwise. It finds the row as the list child whose index equals the group index.
	 */
	private void showHideErrorText() {

		for (int index = 0; index < dataAdapter.getGroupCount(); index++) {

			STKItem item = ((STKItem) dataAdapter.getGroup(index));

			if (item.error != null) {

				ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(index).getTag();

				if (leftMenuOpen) {
					holder.errorText.setVisibility(View.GONE);
				} else {
					holder.errorText.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Marks which cells of one row changed between the stored item and the incoming one. Only
	 * changes inside the visible column window get an animation position, but any change sets
	 * needsAnimation. refreshItemRow calls it before merging the new values.
	 */
	protected void animateChangedColumns(ViewDataHolder holder, STKItem newItem, STKItem oldItem) {
		// setup flag

		boolean isVisibleLineCrossed = false;

		// columnRatio picks which visible window to use: two or three columns after the start
		// index.
		float columnRatio = scrollXPosition / columnWidth;
		if (columnRatio == (int) columnRatio) {
			isVisibleLineCrossed = false;
		} else {
			isVisibleLineCrossed = true;
		}

		// set visible column start and end index

		if (isVisibleLineCrossed) {
			startColumnIndex = scrollXPosition / columnWidth;

			endColumnIndex = scrollXPosition / columnWidth + 2;

		} else {
			// For example, with scrollXPosition 540 and columnWidth 270 the quotient is exactly 2,
			// so the window runs from column 2 to column 5 inclusive.
			startColumnIndex = scrollXPosition / columnWidth;

			endColumnIndex = scrollXPosition / columnWidth + 3;

		}

		for (int i = 0; i < columnNames.length; i++) {
			// A column whose new value is null is skipped, so a missing field never triggers an
			// animation.
			if (STKItemUtility.getSTKItemColumn(newItem, columnNames[i]) != null) {

				if (!STKItemUtility.getSTKItemColumn(newItem, columnNames[i])
						.equals(STKItemUtility.getSTKItemColumn(oldItem, columnNames[i]))) {
					// Set even for changes outside the visible window. refreshItemRow reads this
					// flag to run its redraw loop, then clears it.
					needsAnimation = true;
					if (i >= startColumnIndex && i <= endColumnIndex) {
						// For items whose type is "ZZ", the BUY and SELL columns are not animated;
						// sortData also reads such an item's volume from its buy field.
						if (oldItem.type != null && oldItem.type.equals("ZZ")) {
							if (!columnNames[i].equals("BUY") && !columnNames[i].equals("SELL")) {
								holder.mFinanceTextView.setAnimationPosition(newItem.code, columnNames[i]);
							}
						} else {
							holder.mFinanceTextView.setAnimationPosition(newItem.code, columnNames[i]);
						}
					}
				}
			}
		}

	}

	/**
	 * Sizes the fixed name, description and code title cells, then adds one tappable title cell
	 * per column key to the title data row. It needs setupTitleLayout to have run first, since it
	 * reads titleName, view and titleDataLayout that it sets up.
	 */
	protected void initTitleColumns() {
	
		// The name title spans one column, matching each row's left_name width.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
		param.width = columnWidth;
		titleName.setLayoutParams(param);
	
		UICalculator.setAutoText(titleName,
				CommonUtility.getMessageProperties(activity).getProperty("STKITEM_PRODUCT", "商品"), columnWidth,
				UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)), -1);
	
	
		// The description title spans two columns, matching each row's description view.
		view.findViewById(R.id.title_column_description_layout).getLayoutParams().width = columnWidth * 2;
		TextView descriptionTitle = (TextView) view.findViewById(R.id.title_column_description);
		descriptionTitle.setText(CommonUtility.getMessageProperties(activity).getProperty("DESCRIPTION", "說明"));
		descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,
				activity.getResources().getInteger(R.integer.list_font_size)));
	
		view.findViewById(R.id.title_column_code).getLayoutParams().width = columnWidth;
		((TextView) view.findViewById(R.id.title_column_code))
				.setText(CommonUtility.getMessageProperties(activity).getProperty("STKITEM_CODE", "股號"));
		((TextView) view.findViewById(R.id.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
				.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));
	
		// Every data title cell takes the row height already set on the title layout.
		int height = titleDataLayout.getLayoutParams().height;
	
		for (int index = 0; index < columnNames.length; index++) {
	
			TextView title = new TextView(activity);
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER);
	
			// The RECOMMEND_NOTE column is three columns wide, both in its title text fitting and
			// in its layout width.
			if (columnNames[index].equals("RECOMMEND_NOTE")) {
				String text = CommonUtility.getMessageProperties(activity).getProperty(columnNames[index], "");
				UICalculator.setAutoText(title, text, columnWidth * 3, UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_font_size)));
				title.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3, height));
			} else {
				int tempFontSize = activity.getResources().getInteger(R.integer.list_font_size);
	
				// Odd-lot lists use a font 4 units smaller for data titles, so the longer labels
				// fit one column.
				if (isOddFinanceList()) {
					tempFontSize -= 4;
				}
	
				float textSize = UICalculator.getRatioWidth(activity, tempFontSize);
				UICalculator.setAutoText(title,
						CommonUtility.getMessageProperties(activity).getProperty(columnNames[index], ""), columnWidth,
						textSize);
				title.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, height));
			}
	
			// The tag is the column key. setTitleStatus, clickColumnByTag and the click handler
			// all find or read a cell through it.
			title.setTag(columnNames[index]);
			title.setCompoundDrawables(null, null, null, null);
			title.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					// titleTapCount cycles 1, 2, 0. setTitleStatus resets it to 1 when a different
					// column is tapped, so the count sent with ACTION_SORT is always 1, 2 or 0. For
					// example, three taps on one column send 1, 2, 0: ic_arrow_toward_down, then
					// ic_arrow_toward_up, then no arrow.
					titleTapCount++;
					if (titleTapCount > 2) {
						titleTapCount = 0;
					}
	
					// setTitleStatus may reset titleTapCount to 1 when the tapped column changes,
					// so it must run before the count is put in the bundle.
					setTitleStatus(v.getTag().toString());
					if (financeEvent != null) {
						Bundle bundle = new Bundle();
						bundle.putInt("TitleTapCount", titleTapCount);
						bundle.putString("TitleSortTag", v.getTag().toString());
						financeEvent.doEvent(FinanceEventImpl.ACTION_SORT, bundle, null);
					}
				}
			});
			// Cells are added in columnNames order, so child i matches columnNames[i];
			// setTitleStatus depends on that.
			titleDataLayout.addView(title);
	
		}
	
	}

	// 通知View 現在的商品列表要更新第N筆
	protected void refreshItemRow(int changedIndex, STKItem retSTKItem, boolean enablePlaySound) {

		// Loads preferences on each call; nothing below reads spManager.
		SharePreferenceManager spManager = new SharePreferenceManager(activity);
		spManager.loadPreference();

		try {
			// Turns the group index into a flat list position, because expanded alert children
			// also take list positions.
			int refreshViewIndex = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(changedIndex));

			// When the sound setting has changed and this code is in the voice list for the group,
			// soundOn follows the market: Hong Kong, US and China items use their real-time flags,
			// and any other item gets true.
			if(customList && CommonInfo.isSoundSettingChanged == true && TTSManager.isExistItem(activity, gid, retSTKItem.code))
			{				
				if(STKItem.isHkItem(retSTKItem))
				{
					retSTKItem.soundOn = CommonInfo.isHKSTKRealTime();
				}
				else if(STKItem.isUSItem(retSTKItem))
				{
					retSTKItem.soundOn = CommonInfo.isUSSTKRealTime();
				}
				else if(STKItem.isChinaItem(retSTKItem))
				{
					retSTKItem.soundOn = CommonInfo.isCNSTKRealTime();
				}
				else
				{
					retSTKItem.soundOn = true;
				}
			}
			// 如果是現在顯示的話
			if ( refreshViewIndex >= expandableListView.getFirstVisiblePosition()
					&&  refreshViewIndex < (expandableListView.getFirstVisiblePosition()
					+ expandableListView.getChildCount())) {
				// Index among the attached children. For example, with flat position 13 and first
				// visible position 10, the row is child 3.
				int index = refreshViewIndex - expandableListView.getFirstVisiblePosition();
				View row = expandableListView.getChildAt(index);
				ViewDataHolder holder = (ViewDataHolder) row.getTag();
				// changedIndex is a group position; with the placeholder group present, stock data
				// sits one lower.
				STKItem item = stockData.get(initialized ? changedIndex - 1 : changedIndex);
				// Up and down values are derived before the comparison, so the animation check
				// sees the same fields the row will show.
				STKItemUtility.calDnUp(retSTKItem);
				// The comparison must happen before updateItem, which overwrites the stored old
				// values.
				if (enablePlaySound) {
					animateChangedColumns(holder, retSTKItem, item);
				}

				// Merges into the stored copy rather than storing retSTKItem, so fields the update
				// omits keep their earlier values.
				STKItemUtility.updateItem(item, retSTKItem);
				stockData.set(initialized ? changedIndex - 1 : changedIndex, item);

				String productStatus = isOddFinanceList() ? item.oddIntraProductStatus : item.productStatus;
				// Each view's tag holds the group it was last bound to. These checks skip views
				// that a recycled row now shows for another group.
				if (((Integer) holder.descriptionView.getTag()).intValue() == changedIndex && productStatus != null) {

					holder.descriptionView.setText(Utility.getDescriptionText(item,
							CommonUtility.getMessageProperties(activity), isOddFinanceList()));

					holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							UICalculator.getRatioWidth(activity,
									activity.getResources().getInteger(R.integer.list_two_line_font_size)));
					holder.descriptionView.invalidate();
				}
				/*
				 * add new flashing item name
				 */
				if (flashingItemNameEnabled && enablePlaySound) {
					Utility.doPushAnimation(activity, holder.backgroundText, R.anim.push_fade_in_out);
				}
				if (((Integer) holder.nameView.getTag()).intValue() == changedIndex
						&& ((Integer) holder.nameSubView1.getTag()).intValue() == changedIndex
						&& ((Integer) holder.nameSubView2.getTag()).intValue() == changedIndex) {
					holder.nameView.setSTKItem(item);
					holder.nameView.invalidate();
					
				}
				// In-out bars are set only for regular lists; odd-lot rows keep theirs invisible.
				if (!oddFinanceList) {
					if (((Integer) holder.inOutBar.getTag()).intValue() == changedIndex) {
						FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item, isOddFinanceList());
					}
				}
				// With CommonInfo.isNewLaw, a single setProductState call sets up the K bar, the
				// before-match layout and the state icons. Otherwise the K bar and the icons are
				// set up by separate calls.
				if (CommonInfo.isNewLaw) {
					if (((Integer) holder.kBar.getTag()).intValue() == changedIndex
							&& ((Integer) holder.nameView.getTag()).intValue() == changedIndex
							&& ((Integer) holder.nameSubView1.getTag()).intValue() == changedIndex
							&& ((Integer) holder.nameSubView1.getTag()).intValue() == changedIndex
							&& ((Integer) holder.productStateImage1.getTag()).intValue() == changedIndex
							&& ((Integer) holder.productStateImage2.getTag()).intValue() == changedIndex) {
						
						FinanceListUtility.setProductState(activity, item, holder.kBar,
								holder.beforeMatchLayout, holder.nameView, holder.nameSubView1, holder.nameSubView1,
								holder.productStateImage2, isOddFinanceList());
					}
				} else {

					if (((Integer) holder.kBar.getTag()).intValue() == changedIndex) {
						FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar,
								holder.beforeMatchLayout, isOddFinanceList());
					}
					if (((Integer) holder.nameView.getTag()).intValue() == changedIndex
							&& ((Integer) holder.nameSubView1.getTag()).intValue() == changedIndex
							&& ((Integer) holder.nameSubView1.getTag()).intValue() == changedIndex
							&& ((Integer) holder.productStateImage1.getTag()).intValue() == changedIndex
							&& ((Integer) holder.productStateImage2.getTag()).intValue() == changedIndex) {
						
						FinanceListUtility.setProductStateIcon(activity, item, holder.nameView,
								holder.nameSubView1, holder.nameSubView1, holder.productStateImage1,
								holder.productStateImage2, onStockDescriptionTagSetting, isOddFinanceList());
					}
				}
				// The bar beside the name is hidden when neither the K bar nor the before-match
				// layout is showing.
				if (((Integer) holder.leftNameBar.getTag()).intValue() == changedIndex) {
					if (holder.kBar.getVisibility() == View.GONE && holder.beforeMatchLayout.getVisibility() == View.GONE) {
						holder.leftNameBar.setVisibility(View.GONE);
					} else {
						holder.leftNameBar.setVisibility(View.VISIBLE);
					}
				}
				if (((Integer) holder.mFinanceTextView.getTag()).intValue() == changedIndex) {

					holder.mFinanceTextView.setStkItem(item);
					holder.mFinanceTextView.invalidate();
				}

				// An item carrying an error shows the error text across three quarters of the
				// screen in place of the data columns and the delay bubble.
				if (((Integer) holder.errorText.getTag()).intValue() == changedIndex) {
					if (item.error != null) {
						holder.mFinanceTextView.setVisibility(View.GONE);

						holder.delayBubble.setVisibility(View.GONE);

						UICalculator.setAutoText(holder.errorText, item.error,
								(int) UICalculator.getWidth(activity) * 3 / 4, UICalculator.getRatioWidth(activity,
										activity.getResources().getInteger(R.integer.list_font_size)));
						holder.errorText.setVisibility(View.VISIBLE);

					} else {
						holder.mFinanceTextView.setVisibility(View.VISIBLE);
						holder.mFinanceTextView.setStkItem(item);
						holder.mFinanceTextView.invalidate();
						holder.errorText.setVisibility(View.GONE);
						// Delay bubbles animate only in custom lists, and only once per item until
						// clearAnimationFlag resets isDelayTagShown. A running animation is not
						// restarted.
						if (CommonInfo.isDelayItem(item) && customList) {
							if (!item.isDelayTagShown && holder.delayBubble.getAnimation() == null) {
								FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubble,
										CommonUtility.getMessageProperties(activity).getProperty("DELAY_TEXT", ""),
										FADE_OUT_MILLISECONDS);
							}
						} else {
							holder.delayBubble.setVisibility(View.GONE);
						}
					}
				}

				// Repeats the bubble decision for the case where only the bubble still belongs to
				// this group. This copy falls back to "延遲" when DELAY_TEXT is missing.
				if (((Integer) holder.delayBubble.getTag()).intValue() == changedIndex) {

					if (CommonInfo.isDelayItem(item) && customList) {
						if (!item.isDelayTagShown && holder.delayBubble.getAnimation() == null) {
							FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubble,
									CommonUtility.getMessageProperties(activity).getProperty("DELAY_TEXT", "延遲"),
									FADE_OUT_MILLISECONDS);
						}
					} else {
						holder.delayBubble.setVisibility(View.GONE);
					}
				}

				// Posts one redraw every ANIMATION_RANGE_TIME until TOTAL_ANIMATION_TIME: six
				// messages at 0, 250, 500, 750, 1000 and 1250 ms. Each message carries the holder,
				// and the handler redraws its data view.
				animationTime = 0;

				while (needsAnimation && animationTime < TOTAL_ANIMATION_TIME) {

					holder.mFinanceTextView.setStkItem(stockData.get(initialized ? changedIndex - 1 : changedIndex));
					Message msg = Message.obtain();
					msg.what = HANDLER_ANIMATION;
					msg.obj = holder;

					handler.sendMessageDelayed(msg, animationTime);

					animationTime += ANIMATION_RANGE_TIME;
				}

				// reset animation flag
				needsAnimation = false;

			} else {
				// 不在範圍內要更新的話
				STKItem item = stockData.get(initialized ? changedIndex - 1 : changedIndex);

				// Rows that are off screen still get their data merged, so the next bind shows
				// current values.
				STKItemUtility.calDnUp(retSTKItem);
				STKItemUtility.updateItem(item, retSTKItem);
				stockData.set(initialized ? changedIndex - 1 : changedIndex, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the title row and the list: it creates both scrollers once, sizes the title cells and
	 * arrows, attaches the footer, and installs the click, fling, slide and pull listeners.
	 * createView calls it before initTitleColumns. Every left-menu toggle here follows the same
	 * pattern: flip leftMenuOpen, swap the arrows, slide, tell the list, and redraw.
	 */
	protected void setupTitleLayout() {
		// The scrollers are created only once, so a later createView keeps the same scroll state.
		if (scrollerCompat == null) {
			scrollerCompat = ScrollerCompat.create(activity);
		}
		((FinanceDataLayout) view.findViewById(R.id.title_column_data)).setScroller(scrollerCompat);
	
		if (scrollerCompatLeftMenu == null) {
			scrollerCompatLeftMenu = ScrollerCompat.create(activity);
		}
	
		FinanceRowLayout finance_list_manager_main_title = (FinanceRowLayout) view.findViewById(R.id.finance_list_manager_main_title);
		finance_list_manager_main_title.setScroller(scrollerCompatLeftMenu);
		finance_list_manager_main_title.setIsTitle(true);
		finance_list_manager_main_title.setHeight();
		finance_list_manager_main_title.getLayoutParams().width = columnWidth * (columnNames.length + 4);// description與name一個position
	
		view.findViewById(R.id.title_column_name_layout).getLayoutParams().width = columnWidth;
	
		descriptionArrow = (ImageView) view.findViewById(R.id.title_column_description_arrow);
		descriptionArrow.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
		// Both arrows are a third of the title height square.
		param.width = (int) UICalculator.getRatioWidth(activity,
				activity.getResources().getInteger(R.integer.list_title_height)) / 3;
		param.height = (int) UICalculator.getRatioWidth(activity,
				activity.getResources().getInteger(R.integer.list_title_height)) / 3;
		titleDescription = (TextView) view.findViewById(R.id.title_column_description);
	
		titleDescription.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
	
				// The assignment flips leftMenuOpen and the test reads its new value. Opening
				// scrolls from three quarters of the screen width back to 0, and closing scrolls 0
				// to that width; for a 1080-pixel screen that distance is 810 pixels.
				if ((leftMenuOpen = !leftMenuOpen) == true) {
					descriptionArrow.setVisibility(View.VISIBLE);
					nameArrow.setVisibility(View.GONE);
					scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							-(int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
				} else {
	
					descriptionArrow.setVisibility(View.GONE);
					nameArrow.setVisibility(View.VISIBLE);
					scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							LEFT_MENU_SCROLL_TIME);
				}
				expandableListView.setIsTouchName(leftMenuOpen);
				// From API 17 a single invalidateViews redraws every row; older versions
				// invalidate each row layout in turn.
				if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expandableListView.invalidateViews();
				} else {
					for (int i = expandableListView.getFirstVisiblePosition(); i < expandableListView
							.getChildCount(); i++) {
						((RelativeLayout) expandableListView.getChildAt(i))
								.findViewById(R.id.finance_list_item_row_layout).invalidate();
					}
				}
			}
		});
	
		nameArrow = (ImageView) view.findViewById(R.id.title_column_name_arrow);
		titleName = (TextView) view.findViewById(R.id.title_column_name);
		nameArrow.setVisibility(View.VISIBLE);
		param = (RelativeLayout.LayoutParams) nameArrow.getLayoutParams();
		param.width = (int) UICalculator.getRatioWidth(activity,
				activity.getResources().getInteger(R.integer.list_title_height)) / 3;
		param.height = (int) UICalculator.getRatioWidth(activity,
				activity.getResources().getInteger(R.integer.list_title_height)) / 3;
	
		// Tapping the code title toggles the left menu the same way as the description title.
		view.findViewById(R.id.title_column_code).setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
	
				if ((leftMenuOpen = !leftMenuOpen) == true) {
					descriptionArrow.setVisibility(View.VISIBLE);
					nameArrow.setVisibility(View.GONE);
					scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							-(int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
				} else {
	
					descriptionArrow.setVisibility(View.GONE);
					nameArrow.setVisibility(View.VISIBLE);
					scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							LEFT_MENU_SCROLL_TIME);
				}
				expandableListView.setIsTouchName(leftMenuOpen);
				if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expandableListView.invalidateViews();
				} else {
					for (int i = expandableListView.getFirstVisiblePosition(); i < expandableListView
							.getChildCount(); i++) {
						expandableListView.getChildAt(i)
								.findViewById(R.id.finance_list_item_row_layout).invalidate();
					}
				}
			}
		});
	
		// Tapping the name title toggles the left menu the same way as well.
		titleName.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
	
				if ((leftMenuOpen = !leftMenuOpen) == true) {
					descriptionArrow.setVisibility(View.VISIBLE);
					nameArrow.setVisibility(View.GONE);
					scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							-(int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
				} else {
	
					descriptionArrow.setVisibility(View.GONE);
					nameArrow.setVisibility(View.VISIBLE);
					scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							LEFT_MENU_SCROLL_TIME);
				}
				expandableListView.setIsTouchName(leftMenuOpen);
				if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expandableListView.invalidateViews();
				} else {
					for (int i = expandableListView.getFirstVisiblePosition(); i < expandableListView
							.getChildCount(); i++) {
						expandableListView.getChildAt(i)
								.findViewById(R.id.finance_list_item_row_layout).invalidate();
					}
				}
			}
		});
	
		// Starts the arrows in the state restored by initData: the description arrow while the
		// menu is open, the name arrow otherwise.
		if (leftMenuOpen) {
			descriptionArrow.setVisibility(View.VISIBLE);
			nameArrow.setVisibility(View.GONE);
		} else {
			descriptionArrow.setVisibility(View.GONE);
			nameArrow.setVisibility(View.VISIBLE);
		}
	
		// Sets both the static field and this instance's own reference. The listeners below use
		// the own reference.
		titleDataLayout = (FinanceDataLayout) view.findViewById(R.id.title_column_data);
		ownTitleDataLayout = titleDataLayout;
		// Three columns are visible at once; the rest are reached by scrolling.
		titleDataLayout.getLayoutParams().width = this.columnWidth * 3;
		titleDataLayout.setIsTitle(true);
		titleDataLayout.setHeight();
	
		expandableListView = (FinanceListExpanableListView) view.findViewById(R.id.expanablelistview);
		// The list gets the header's own LayoutParams object, so its pull logic and onPulling
		// change the same margins.
		expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) refreshHeader.getLayoutParams());
		expandableListView.setColumnNameWidth(this.columnWidth);
	
		// Inflates the footer and hides its hint and patent text, leaving only the delay message.
		View footerView = LayoutInflater.from(activity).inflate(R.layout.diagram_footer, null, false);
		footerView.findViewById(R.id.hint_message).setVisibility(View.GONE);
		footerView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
		delayMessageView = (TextView) footerView.findViewById(R.id.delay_message);
		delayMessageView.setBackgroundColor(Color.TRANSPARENT);
		delayMessageView.setText(CommonUtility.getMessageProperties(activity).getProperty("DELAY_MESSAGE", ""));
		delayMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
		expandableListView.addFooterView(footerView);
		expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
	
			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
					int maxY, int overX, int overY) {
	
				// Flings only while the left menu is closed. The right limit is maxScrollColumn
				// columns, and scrollXPosition jumps straight to the fling's final X before the
				// fling has run.
				if (!leftMenuOpen) {
					scrollerCompat.fling(ownTitleDataLayout.getScrollX(), startY, velocityX, velocityY, minX,
							maxScrollColumn * columnWidth, minY, maxY, overX, overY);
					ownTitleDataLayout.invalidate();
					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
							expandableListView.getChildAt(i).findViewById(R.id.right_data).invalidate();
						}
					}
					scrollXPosition = scrollerCompat.getFinalX();
				}
			}
	
			@Override
			public void onCloseLeftMenu() {
	
				// Toggles rather than forcing false, so it closes the menu only when it is called
				// while the menu is open.
				leftMenuOpen = !leftMenuOpen;
				descriptionArrow.setVisibility(View.GONE);
				nameArrow.setVisibility(View.VISIBLE);
				scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
						LEFT_MENU_SCROLL_TIME);
				if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expandableListView.invalidateViews();
				}
				expandableListView.setIsTouchName(leftMenuOpen);
			}
	
			@Override
			public void onTouchDown(float xPos, float yPos) {
	
				// A new touch also ends the refreshing state, so a later pull can move the header
				// again.
				isRefreshing = false;
	
				// If a fling is still running, it stops and snaps the title row and every visible
				// row to the scroller's current X, so they stay aligned.
				if (scrollerCompat.computeScrollOffset()) {
					scrollerCompat.abortAnimation();
	
					for (int i = 0; i < expandableListView.getChildCount(); i++) {
						if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
							expandableListView.getChildAt(i).findViewById(R.id.right_data)
									.scrollTo(scrollerCompat.getCurrX(), 0);
							expandableListView.getChildAt(i).findViewById(R.id.right_data).invalidate();
						}
					}
	
					ownTitleDataLayout.scrollTo(scrollerCompat.getCurrX(), 0);
					ownTitleDataLayout.invalidate();
	
					expandableListView.setIsTouchName(leftMenuOpen);
	
				}
			}
	
			@Override
			public void onTouchUp(float xPos, float yPos) {
	
			}
	
			@Override
			public void onOpenLeftMenu() {
	
				leftMenuOpen = !leftMenuOpen;
	
				if (leftMenuOpen) {
					descriptionArrow.setVisibility(View.VISIBLE);
					nameArrow.setVisibility(View.GONE);
					scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							-(int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0, LEFT_MENU_SCROLL_TIME);
	
				} else {
					descriptionArrow.setVisibility(View.GONE);
					nameArrow.setVisibility(View.VISIBLE);
					scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
							LEFT_MENU_SCROLL_TIME);
				}
				expandableListView.setIsTouchName(leftMenuOpen);
				if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expandableListView.invalidateViews();
				} else {
					for (int i = expandableListView.getFirstVisiblePosition(); i < expandableListView
							.getChildCount(); i++) {
						expandableListView.getChildAt(i)
								.findViewById(R.id.finance_list_item_row_layout).invalidate();
					}
				}
	
			}
	
			@Override
			public void onPulling(int scrollOffset, String refreshText) {
	
				// Pulls are ignored unless pull-down is enabled, which happens when there are
				// delayed items or through switchDelay.
				if (!enablePullDown) {
					return;
				}
	
				if (isRefreshing) {
					return;
				}
	
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) refreshHeader.getLayoutParams();
	
				// A pull down gives a negative scrollOffset, so the header grows by its absolute
				// value. For example, a margin of 40 with an offset of -20 becomes 60.
				param.height = param.bottomMargin + (-scrollOffset);
				param.bottomMargin = param.bottomMargin + (-scrollOffset);
				// The status is chosen from the margin before clamping, so it can see a value
				// beyond the maximum.
				setRefreshStatus(refreshText);
	
				// Clamps to 0..MAX_PULL_DOWN_DISTANCE. For example, 140 with a maximum of 128
				// becomes 128, and a negative margin becomes 0.
				if (param.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
					param.height = MAX_PULL_DOWN_DISTANCE;
					param.bottomMargin = MAX_PULL_DOWN_DISTANCE;
				} else if (param.bottomMargin <= 0) {
					param.height = 0;
					param.bottomMargin = 0;
				}
			}
	
			@Override
			public void onRefreshing(int bottomMargin, String refreshText) {
	
				if (!enablePullDown) {
					return;
				}
	
				// Marks refreshing, shows the progress bar, and asks the host to query the stocks
				// again. onCloseHeader undoes the header state.
				isRefreshing = true;
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) refreshHeader.getLayoutParams();
				param.height = bottomMargin;
				param.bottomMargin = bottomMargin;
	
				((ProgressBar) refreshHeader.findViewById(R.id.finance_list_maamger_header_progressbar))
						.setVisibility(View.VISIBLE);
				((TextView) refreshHeader.findViewById(R.id.finance_list_maamger_header_text)).setText(refreshText);
				if (financeEvent != null) {
					financeEvent.doEvent(FinanceEventImpl.ACTION_QUERY_STOCK, null, null);
				}
			}
	
			@Override
			public void onCloseHeader() {
	
				if (!enablePullDown) {
					return;
				}
	
				// Closing the header clears both the list's refreshing state and this class's own,
				// then collapses the header to zero height.
				expandableListView.setRefreshingStatus(false);
				isRefreshing = false;
	
				refreshHeader.setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) refreshHeader.getLayoutParams();
				param.height = 0;
				param.bottomMargin = 0;
			}
	
			@Override
			public void onSliding(int xPos) {

				// Drags move the data columns only while the left menu is closed. Dragging left of
				// 0 pins everything at 0, and dragging past the maximum pins it at the maximum;
				// both set isScrollToRestore. Any other drag moves every visible row and the title
				// by xPos.
				if (!leftMenuOpen) {
					if (ownTitleDataLayout.getScrollX() <= 0 && xPos < 0) {
						for (int i = 0; i < expandableListView.getChildCount(); i++) {
							if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
								expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollTo(0, 0);
							}
						}
	
						ownTitleDataLayout.scrollTo(0, 0);
						scrollXPosition = 0;
						isScrollToRestore = true;
					} else if (ownTitleDataLayout.getScrollX() > maxScrollColumn * columnWidth && xPos > 0) {
						for (int i = 0; i < expandableListView.getChildCount(); i++) {
							if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
								expandableListView
										.getChildAt(i).findViewById(R.id.right_data).scrollTo(maxScrollColumn
												* columnWidth, 0);
							}
						}
						ownTitleDataLayout.scrollTo(maxScrollColumn * columnWidth, 0);
						scrollXPosition = maxScrollColumn * columnWidth;
						isScrollToRestore = true;
					} else {
						for (int i = 0; i < expandableListView.getChildCount(); i++) {
							if (expandableListView.getChildAt(i).findViewById(R.id.right_data) != null) {
								expandableListView.getChildAt(i).findViewById(R.id.right_data).scrollBy(xPos, 0);
							}
						}
	
						ownTitleDataLayout.scrollBy(xPos, 0);
						scrollXPosition += xPos;
						isScrollToRestore = false;
					}
				}
	
			}
		});
		// Both pull settings must be passed after initData has computed the distance and restored
		// enablePullDown.
		expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
		expandableListView.setPullDownEnable(enablePullDown);
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	
				// State 0 is SCROLL_STATE_IDLE, so the first visible position is stored only once
				// scrolling stops. The top offset is stored on every state change.
				if (scrollState == 0) {
					scrollYPos = expandableListView.getFirstVisiblePosition();
				}
				if (expandableListView != null) {
					View childView = expandableListView.getChildAt(0);
					scrollYTop = (childView != null) ? childView.getTop() : 0;
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
			}
		});
	
		// Hides the expand arrow and the cache colour hint; groups are expanded in code by
		// initViewAfterData.
		expandableListView.setGroupIndicator(null);
		expandableListView.setCacheColorHint(0);
		expandableListView.setOnGroupExpandListener(null);
	}

	@Override
	public void ImplonCreateView() {

	}

	@Override
	public void ImplonResume() {

	}

	@Override
	public void ImplonStop() {

	}

	/**
	 * Clearing isDelayTagShown lets each delayed item's bubble animate again the next time its row
	 * binds.
	 */
	@Override
	public void clearAnimationFlag() {
		if (stockData != null) {
			for (int i = 0; i < stockData.size(); i++) {
				stockData.get(i).isDelayTagShown = false;
			}
		}
	}

	@Override
	public void clearDiagramData() {

	}

	@Override
	public void createView(ViewGroup container) {
		// For example, a 1080-pixel screen gives columns 270 pixels wide.
		this.columnWidth = (int) (UICalculator.getWidth(activity) / 4.0f);
		view = LayoutInflater.from(activity).inflate(R.layout.fragment_finance_list_manager_v2, container, false);
		testTextView = (TextView) view.findViewById(R.id.testTV);
		
		view.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int)UICalculator.getWidth(activity);
		view.setBackgroundColor(Color.BLACK);
	
		refreshHeader = (LinearLayout) view.findViewById(R.id.finance_list_manager_header);
	
		// The header is an eighth of the screen high and four columns wide, and its spinner is a
		// quarter column square.
		refreshHeader.getLayoutParams().height = (int) (UICalculator.getHeight(activity) / 8.0f);
		refreshHeader.getLayoutParams().width = columnWidth * 4;
		ProgressBar progressBar = ((ProgressBar) refreshHeader
				.findViewById(R.id.finance_list_maamger_header_progressbar));
		LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
		progressParams.width = columnWidth / 4;
		progressParams.height = columnWidth / 4;
		progressBar.setLayoutParams(progressParams);
	
		UICalculator.setAutoText(
				(TextView) refreshHeader.findViewById(R.id.finance_list_maamger_header_text),
				CommonUtility.getMessageProperties(activity)
						.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
				columnWidth * 2, UICalculator.getRatioWidth(activity, 14));
	
		setupTitleLayout();// 設定LeftName的scroller，titleDataLayoutTitle的Scroller&Height，expandableListView的組件
		// Must come after setupTitleLayout, which assigns titleName and titleDataLayout.
		initTitleColumns();
	
		// With the menu closed the title row sits three quarters of the screen to the right,
		// hiding the description and code.
		view.findViewById(R.id.finance_list_manager_main_title)
				.scrollTo((leftMenuOpen) ? 0 : (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0);
	
		// A restored offset is applied with scrollTo when the last move was pinned, and added with
		// scrollBy otherwise.
		if (!isScrollToRestore) {
			titleDataLayout.scrollBy(scrollXPosition, 0);
		} else {
			titleDataLayout.scrollTo(scrollXPosition, 0);
		}
	
		// 清除排序箭頭
		setTitleStatus(null);
		
		// Only lists that are neither customList nor myStockList get the first-layout event. The
		// listener removes itself after its first call, so ACTION_LAYOUT_COMPLETE fires once per registration.
		if(!customList && !myStockList)
		{
		        // Listens for the first global layout so the host hears once that the screen has
		        // been laid out.
		        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}
	
	}

	@Override
	public void exit() {
		// Leaving re-enables row clicks and drops the layout listener in case it has not fired
		// yet.
		isItemClicked = true;
        view.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
	}
	
	// 這段會執行到view完全的drawn到螢幕後
	protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = 
    new ViewTreeObserver.OnGlobalLayoutListener() {
        // Removing the listener first makes ACTION_LAYOUT_COMPLETE fire once per registration.
        @Override
        public void onGlobalLayout() {
            // 移除監聽器避免重複觸發
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if(financeEvent != null)
            	financeEvent.doEvent(FinanceEventImpl.ACTION_LAYOUT_COMPLETE, null, null);
        }
    };

	@Override
	public int get_position() {
		// Reads the live first visible position instead of the saved one, and stores it as well.
		scrollYPos = expandableListView.getFirstVisiblePosition();
		return scrollYPos;

	}

	@Override
	public void initData(Activity activity, Bundle bundle) {
		super.initData(activity, bundle);
		// A bundle containing ColumnName carries the state saveData wrote, under the same keys.
		if (bundle != null && bundle.containsKey("ColumnName")) {
			isScrollToRestore = bundle.getBoolean("isScrollTo");
			scrollYPos = bundle.getInt("scrollYPos");
			scrollYTop = bundle.getInt("scrollYTop");
			scrollXPosition = bundle.getInt("scrollXPos");
			leftMenuOpen = bundle.getBoolean("isTouchName");
			enablePullDown = bundle.getBoolean("enablePullDown");
			columnNames = bundle.getStringArray("ColumnName");

		} else {
			isScrollToRestore = false;
			// Outside a restore, scrollYPos keeps any positive value already set, for example
			// through set_position; a value below zero becomes 0.
			if (scrollYPos <= 0) {
				scrollYPos = 0;
			}
			scrollYTop = 0;
			scrollXPosition = 0;
			leftMenuOpen = false;
			enablePullDown = false;
			
			// The number passed to getCustomColumnNameV3 picks the column set: 4 for special mode,
			// 5 for odd-lot lists, 0 otherwise.
			if(specialMode){
				columnNames = STKItemUtility.getCustomColumnNameV3(activity, 4);
			}else if (oddFinanceList) {
				columnNames = STKItemUtility.getCustomColumnNameV3(activity, 5);
			} else {
				columnNames = STKItemUtility.getCustomColumnNameV3(activity, 0);
			}
		}
		isSliding = false;
		isPulling = false;
		isRefreshing = false;
		MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15f);
		PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(activity) / 24f);
		if(specialMode){
			// Special mode can scroll until the last column is the first one shown. Otherwise the
			// last three columns stay in view; for example, 8 columns give 5 in normal mode and 7
			// in special mode.
			maxScrollColumn = columnNames.length - 1;
		}else{
			maxScrollColumn = columnNames.length - 3;
		}
		
		// The arrow is a third of a 48-unit ratio width, or of 36 units in odd-lot lists.
		titleArrowSize = ((int) UICalculator.getRatioWidth(activity, 48)/3);
		if(isOddFinanceList()) {
			titleArrowSize = ((int) UICalculator.getRatioWidth(activity, 36)/3);
		}
		SharePreferenceManager spManager = new SharePreferenceManager(activity);
		spManager.loadPreference();

		onStockDescriptionTagSetting = spManager.getBoolean("StockDescriptionTagSetting", false);

		configProperties = CommonUtility.getConfigProperties(activity);
		// APP_SET_Code is a comma-separated list. Flashing item names stay off unless
		// FlashingItemNameSetting appears in it.
		List<?> mConfigDisplaySettingList = Arrays
				.asList(configProperties.getProperty("APP_SET_Code", "").split(","));
		
		if(!mConfigDisplaySettingList.contains("FlashingItemNameSetting")) {
			
			flashingItemNameEnabled = false;
		}

	}

	@Override
	public void initViewAfterData() {

		// Expands every group so each stock's alert children show. It needs expandableListView
		// from createView, and the group count comes from the current stockData.
		dataAdapter = new CustomAdapter();
		expandableListView.setAdapter(dataAdapter);
		if ((expandableListView != null) && (dataAdapter != null)) {
			for (int index = 0, count = dataAdapter.getGroupCount(); index < count; index++) {
				expandableListView.expandGroup(index);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open left menu and consumes the key. With the menu closed it only syncs
		// the list and returns false, so the host handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (leftMenuOpen) {
				leftMenuOpen = !leftMenuOpen;
				descriptionArrow.setVisibility(View.GONE);
				nameArrow.setVisibility(View.VISIBLE);
				scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
						LEFT_MENU_SCROLL_TIME);
				if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					expandableListView.invalidateViews();
				}

				expandableListView.setIsTouchName(leftMenuOpen);
				return true;
			} else {
				expandableListView.setIsTouchName(leftMenuOpen);
			}
		}

		return false;
	}

	@Override
	public void querySmallDiagram(ArrayList<STKItem> stkCodeList) {
	}



	@Override
	public void refreshView(boolean updateAdapter) {

		// A full update turns pull-down on only if some item is a delayed quote, then jumps to the
		// top. Otherwise it restores the saved scroll position. Both paths rebind through
		// notifyDataSetChanged.
		if (updateAdapter) {
			if (stockData != null && stockData.size() > 0) {
				enablePullDown = false;
				for (int i = 0; i < stockData.size(); i++) {
					STKItem stkItem = stockData.get(i);
					if (CommonInfo.isDelayItem(stkItem)) {
						enablePullDown = true;
						break;
					}
				}
			} else {
				enablePullDown = false;
			}
			expandableListView.setPullDownEnable(enablePullDown);
			expandableListView.setSelection(0);
			if (dataAdapter != null) {
				dataAdapter.notifyDataSetChanged();
			}
		} else {
			expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
			if (dataAdapter != null) {
				dataAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void saveData(Bundle bundle) {
		// The same keys are read back by initData, which treats ColumnName as the sign of a
		// restore.
		bundle.putBoolean("isScrollTo", isScrollToRestore);
		bundle.putInt("scrollYPos", scrollYPos);
		bundle.putInt("scrollYTop", scrollYTop);
		bundle.putInt("scrollXPos", scrollXPosition);
		bundle.putBoolean("isTouchName", leftMenuOpen);
		bundle.putBoolean("enablePullDown", enablePullDown);
		bundle.putStringArray("ColumnName", columnNames);
	}

	@Override
	public void setAlertData(Bundle alertData) {
		// Copies the incoming bundle's entries; updateAlertItem, by contrast, keeps the caller's
		// bundle itself.
		this.alertData = new Bundle();
		this.alertData.putAll(alertData);
	}

	@Override
	public void setOriginalPositionList(String[] positionList) {
		originalPositionList = positionList;
	}

	@Override
	public void setPullheaderclose() {
		// Runs the list's own header-close callback, so the header collapses through the same code
		// as a finished pull.
		expandableListView.getListener().onCloseHeader();

	}

	@Override
	public void setStockData(ArrayList<STKItem> tempData) {
		// Copies every item, so later updates change this class's copies and leave the caller's
		// list alone. The delay flag is tested on the caller's items.
		if (tempData != null) {
			ArrayList<STKItem> sortedData = new ArrayList<STKItem>();
			boolean hasDelayItem = false;
			for (int index = 0; index < tempData.size(); index++) {
				STKItem userStkitem = tempData.get(index);
				STKItem stkItem = new STKItem();
				
				STKItemUtility.copyItem(stkItem, userStkitem);
				sortedData.add(stkItem);
				if (CommonInfo.isDelayItem(userStkitem)) {
					hasDelayItem = true;
				}
			}
			stockData = sortedData;
			// Sent through the handler, so the footer and pull-down switch change on the handler's
			// looper.
			handler.sendMessage(handler.obtainMessage(HANDLER_CHANGE_DELAY_HINT, Boolean.valueOf(hasDelayItem)));
		} else {
			// A null list leaves the adapter with no groups, or with only the placeholder group
			// when initialized is set.
			stockData = null;
		}
	}

	@Override
	public void setTitleStatus(String tag) {

		// Clears every arrow first. It uses one column key per title child, in the order
		// initTitleColumns added them.
		for (int index = 0; index < ownTitleDataLayout.getChildCount(); index++) {

			TextView titleTextView = (TextView) ownTitleDataLayout.findViewWithTag(columnNames[index]);
			titleTextView.setCompoundDrawables(null, null, null, null);
		}
		// 選取的欄位為NULL的時候,TITLE會沒有箭頭
		if (tag == null) {
			titleTapCount = 0;
			titleTag = null;
		} else {

			// Tapping the same column again follows the tap count: 0 leaves no arrow, 1 shows the
			// down arrow and 2 shows the up arrow.
			if (titleTag != null && titleTag.equals(tag)) {
				if (titleTapCount == 0) {
					((TextView) ownTitleDataLayout.findViewWithTag(tag)).setCompoundDrawables(null, null, null, null);
					titleTag = tag;
				} else if (titleTapCount == 1) {
					final Drawable sortAscending = activity.getResources()
							.getDrawable(R.drawable.ic_arrow_toward_down);
					if (sortAscending != null) {
						sortAscending.setBounds(0, 0, titleArrowSize, titleArrowSize);
						((TextView) ownTitleDataLayout.findViewWithTag(tag)).setCompoundDrawables(null, null, sortAscending,
								null);
					}
					titleTag = tag;
				} else {
					final Drawable sortDescending = activity.getResources()
							.getDrawable(R.drawable.ic_arrow_toward_up);
					if (sortDescending != null) {
						sortDescending.setBounds(0, 0, titleArrowSize, titleArrowSize);
						((TextView) ownTitleDataLayout.findViewWithTag(tag)).setCompoundDrawables(null, null,
								sortDescending, null);
					}
					titleTag = tag;
				}
			} else {
				// A different column always starts at count 1 with the down arrow, so the first
				// tap on a new column sends 1.
				titleTapCount = 1;
				final Drawable sortAscending = activity.getResources()
						.getDrawable(R.drawable.ic_arrow_toward_down);
				if (sortAscending != null) {
					sortAscending.setBounds(0, 0, titleArrowSize, titleArrowSize);
					((TextView) ownTitleDataLayout.findViewWithTag(tag)).setCompoundDrawables(null, null, sortAscending,
							null);
				}
				titleTag = tag;
			}

		}
		

	}

	@Override
	public void set_position(int scrollYPos) {
		this.scrollYPos = scrollYPos;

	}

	/**
	 * Returns a sorted list of copies and leaves the input untouched, or null when the input is
	 * null or empty. The comparator maps odd-lot keys once per comparison and picks the fields and
	 * sign rules for that key. Unparsable or missing values compare as 0.0 through compareDouble.
	 */
	public ArrayList<STKItem> sortData(ArrayList<STKItem> tempData, final String key, final boolean increase) {

		Logger.L("FinanceListImpl == sortData() == mTempData = "
				+ (tempData == null ? "null" : tempData.size() + ""));
		final ArrayList<STKItem> sortData = new ArrayList<STKItem>();

		if (tempData != null && tempData.size() > 0) {
			for (int index = 0; index < tempData.size(); index++) {
				STKItem userStkitem = tempData.get(index);
				STKItem stkItem = new STKItem();
				STKItemUtility.copyItem(stkItem, userStkitem);
				sortData.add(stkItem);
			}
        } else {
            // 檢查輸入數據狀況: null 或空集合
			return null;
        }
			Collections.sort(sortData, new Comparator<STKItem>() {

				@Override
				public int compare(STKItem l, STKItem r) {
					String compareKey = asSTKItemKey(key);
					if (compareKey.equals("DEAL") || compareKey.equals("ODD_INTRA_DEAL")) {

						// Regular and odd-lot deal prices share one branch; the key picks the
						// field.
						String left = compareKey.equals("DEAL") ? l.deal : l.oddIntraDeal;
						String right = compareKey.equals("DEAL") ? r.deal : r.oddIntraDeal;

						/* 成交價 */
						return compareDouble(left, right, increase, 0);

					} else if (compareKey.equals("UPDN_PRICE") || compareKey.equals("ODD_INTRA_UPDN_PRICE")) {

						/* 漲跌 */

						String lLeft = compareKey.equals("UPDN_PRICE") ? l.upDnPrice : l.oddIntraUpDnPrice;
						String rLeft = compareKey.equals("UPDN_PRICE") ? r.upDnPrice : r.oddIntraUpDnPrice;

						String lRight = compareKey.equals("UPDN_PRICE") ? l.upDnFlag : l.oddIntraUpDnFlag;
						String rRight = compareKey.equals("UPDN_PRICE") ? r.upDnFlag : r.oddIntraUpDnFlag;

						// The change is signed by its flag: "*" and "+" keep it positive, "/" and
						// "-" make it negative. For example, "1.5" with flag "-" becomes "-1.5". A
						// null flag throws inside the try and leaves "--", which then parses as
						// 0.0.
						String left = "--";
						String right = "--";
						try {
							if (lLeft != null && !lLeft.equals("--")) {
								if (lRight.equals("*") || lRight.equals("+")) {
									left = lLeft;
								} else if (lRight.equals("/") || lRight.equals("-")) {
									left = "-" + lLeft;
								}
							} else if (lLeft == null) {
								left = "--";
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

						try {
							if (rLeft != null && !rLeft.equals("--")) {
								if (rRight.equals("*") || rRight.equals("+")) {
									right = rLeft;
								} else if (rRight.equals("/") || rRight.equals("-")) {
									right = "-" + rLeft;
								}
							} else if (rLeft == null) {
								right = "--";
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						return compareDouble(left, right, increase, 0);

					} else if (compareKey.equals("RANGE") || compareKey.equals("ODD_INTRA_RANGE")) {

						// Like the change branch, but it first strips everything from "%". For
						// example, "2.35%" with flag "-" becomes "-2.35". A null value throws at
						// contains and falls back to "--".
						String lLeft = compareKey.equals("RANGE") ? l.range : l.oddIntraRange;
						String rLeft = compareKey.equals("RANGE") ? r.range : r.oddIntraRange;

						String lRight = compareKey.equals("RANGE") ? l.upDnFlag : l.oddIntraUpDnFlag;
						String rRight = compareKey.equals("RANGE") ? r.upDnFlag : r.oddIntraUpDnFlag;

						String left = "--";
						String right = "--";

						try {

							if (lLeft.contains("%")) {
								lLeft = lLeft.substring(0, lLeft.indexOf("%"));
							}
							left = lLeft;
							if (left != null && !left.equals("--")) {
								if (lRight.equals("*") || lRight.equals("+")) {
									left = lLeft;
								} else if (lRight.equals("/") || lRight.equals("-")) {
									left = "-" + lLeft;
								}
							} else {
								if (left == null) {
									left = "--";
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
							left = "--";
						}
						try {
							if (rLeft.contains("%")) {
								rLeft = rLeft.substring(0, rLeft.indexOf("%"));
							}
							right = rLeft;
							if (right != null && !right.equals("--")) {
								if (rRight.equals("*") || rRight.equals("+")) {
									right = rLeft;
								} else if (rRight.equals("/") || rRight.equals("-")) {
									right = "-" + rLeft;
								}
							} else {
								if (right == null) {
									right = "--";
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
							right = "--";
						}
						/* 漲跌幅 */
						return compareDouble(left, right, increase, 0);
					} else if (compareKey.equals("BUY")) {
						/* 買進價 */
						return compareDouble(l.buy, r.buy, increase, 0);
					} else if (compareKey.equals("SELL")) {
						/* 賣出價 */
						return compareDouble(l.sell, r.sell, increase, 0);
					} else if (compareKey.equals("STARTDAY") || compareKey.equals("ODD_INTRA_STARTDAY")) {
						// The scale level comes from marketType "06": only the left gives 1, only
						// the right gives 2, and both give 3, so those sides are divided by 1000.
						// Each test has its own try, so a null marketType on one side does not
						// stop the others.
						int line = 0;
						try {
							if (l.marketType.equals("06")) {
								line = 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (r.marketType.equals("06")) {
								line = 2;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (l.marketType.equals("06")
									&& r.marketType.equals("06")) {
								line = 3;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						String leftStartDay = compareKey.equals("STARTDAY") ? l.startDay : l.oddIntraStartDay;
						String rightStartDay = compareKey.equals("STARTDAY") ? r.startDay : r.oddIntraStartDay;

						return compareDouble(leftStartDay, rightStartDay, increase, line);
					} else if (compareKey.equals("VOLUME")) {

						String lLeftVolume = "--";
						String rLeftVolume = "--";
						// ZZ的成交量是BUY欄位
						try {
							// For "ZZ" items the volume lives in the buy field.
							if (l.type != null && l.type.equals("ZZ")) {
								lLeftVolume = l.buy;
							} else {
								lLeftVolume = l.volume;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						try {
							if (r.type != null && r.type.equals("ZZ")) {
								rLeftVolume = r.buy;
							} else {
								rLeftVolume = r.volume;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						/* 成交量 */
						int line = 0;
						// Here all three tests share one try, so a null left marketType stops at
						// the first test and leaves the level at 0.
						try {
							if (l.marketType.equals("06")) {
								line = 1;
							}
							if (r.marketType.equals("06")) {
								line = 2;
							}
							if (l.marketType.equals("06")
									&& r.marketType.equals("06")) {
								line = 3;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						return compareDouble(lLeftVolume, rLeftVolume, increase, line);
					} else if (compareKey.equals("CB_VOLUME")) {

						/* 內盤量 */
						int line = 0;
						try {
							if (l.marketType.equals("06")) {
								line = 1;
							}
							if (r.marketType.equals("06")) {
								line = 2;
							}
							if (l.marketType.equals("06")
									&& r.marketType.equals("06")) {
								line = 3;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						return compareDouble(l.cBVolume, r.cBVolume, increase, line);
					} else if (compareKey.equals("CS_VOLUME")) {

						/* 外盤量 */
						int line = 0;
						try {
							if (l.marketType.equals("06")) {
								line = 1;
							}
							if (r.marketType.equals("06")) {
								line = 2;
							}
							if (l.marketType.equals("06")
									&& r.marketType.equals("06")) {
								line = 3;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						return compareDouble(l.cSVolume, r.cSVolume, increase, line);
					} else if (compareKey.equals("HI")) {

						/* 最高價 */
						return compareDouble(l.hi, r.hi, increase, 0);
					} else if (compareKey.equals("LOW")) {

						/* 最低價 */
						return compareDouble(l.low, r.low, increase, 0);
					} else if (compareKey.equals("OPEN")) {

						/* 開盤價 */
						return compareDouble(l.open, r.open, increase, 0);
					} else if (compareKey.equals("FLAP")) {
						String lFlap = "--";
						String rFlap = "--";
						try {
							// The flap value loses its "%" suffix before parsing; a null value
							// leaves "--".
							if (l.flap.contains("%")) {
								lFlap = l.flap.substring(0, l.flap.indexOf("%"));
							} else {
								lFlap = l.flap;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						try {
							if (r.flap.contains("%")) {
								rFlap = r.flap.substring(0, r.flap.indexOf("%"));
							} else {
								rFlap = r.flap;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						/* 震盪 */
						return compareDouble(lFlap, rFlap, increase, 0);
					} else if (compareKey.equals("YCLOSE")) {

						/* 參考價 */
						return compareDouble(l.yClose, r.yClose, increase, 0);
					} else if (compareKey.equals("DATE") || compareKey.equals("ODD_INTRA_DATE")) {

						/* 日期 */
						if (increase) {
							try {
								return l.date.compareTo(r.date);
							} catch (Exception e) {

								e.printStackTrace();
							}
							return 0;
						} else {
							try {
								return r.date.compareTo(l.date);
							} catch (Exception e) {

								e.printStackTrace();
							}
							return 0;
						}
					} else if (compareKey.equals("ODD_INTRA_SPREAD")) {
						// The odd-lot spread is compared as a plain number with no sign flag.
						return compareDouble(l.oddIntraSpread, r.oddIntraSpread, increase, 0);
					} else if (compareKey.equals("ODD_INTRA_SPREAD_RATE")) {
						// The spread rate loses its "%" suffix before parsing, like flap.
						String lLeftSpreadRate = "--";
						String rLeftSpreadRate = "--";
						try {
							if (l.oddIntraSpreadRate.contains("%")) {
								lLeftSpreadRate = l.oddIntraSpreadRate.substring(0, l.oddIntraSpreadRate.indexOf("%"));
							} else {
								lLeftSpreadRate = l.oddIntraSpreadRate;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						try {
							if (r.oddIntraSpreadRate.contains("%")) {
								rLeftSpreadRate = r.oddIntraSpreadRate.substring(0, r.oddIntraSpreadRate.indexOf("%"));
							} else {
								rLeftSpreadRate = r.oddIntraSpreadRate;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

						return compareDouble(lLeftSpreadRate, rLeftSpreadRate, increase, 0);
					} else if (compareKey.equals("CURRENT_PRICE")) {
						/* 試算 */
						return compareDouble(l.currentPrice, r.currentPrice, increase, 0);
					}
			// An unknown key returns 0 for every pair. Collections.sort is stable, so the list
			// keeps its copied order.
			return 0;
		}
			});
		
		return sortData;
	}

	@Override
	public void switchDelay(boolean switchDelay) {
		// Sets pull-down directly, overriding whatever the delay check chose.
		enablePullDown = switchDelay;
		expandableListView.setPullDownEnable(enablePullDown);

	}

	@Override
	public void updateAlertItem(Bundle bundle) {
		alertData = bundle;
	}

	@Override
	public void updateStockItem(int itemPosition, STKItem stkItem, boolean enabSound) {
		// Turns a stock index into a group index; refreshItemRow subtracts the offset again where
		// it reads stockData.
		refreshItemRow(initialized ? itemPosition + 1 : itemPosition, stkItem, enabSound);
	}

	
	/**
	 * Supplies one group per stock from stockData, plus a leading empty group when initialized is
	 * set. A group's children are the alerts found in alertData under the stock's code.
	 */
	private class CustomAdapter extends BaseExpandableListAdapter {

		private ArrayList<STKItem> customAdapterItemData;

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// The placeholder group, and every group while alertData is null, gives 0;
			// getChildrenCount reports no children for those groups.
			if (initialized) {
				if (groupPosition == 0) {
					return 0;
				} else {
					if (alertData != null) {
						ArrayList<Bundle> alertList = alertData.getParcelableArrayList(stockData.get((groupPosition - 1)).code);
						return (alertList != null) ? alertList.get(childPosition) : null;
					} else {
						return 0;
					}
				}
			} else {
				if (alertData != null) {
					ArrayList<Bundle> alertList = alertData.getParcelableArrayList(stockData.get((groupPosition)).code);
					return (alertList != null) ? alertList.get(childPosition) : null;
				} else {
					return 0;
				}
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are all 0, and hasStableIds returns false, so the list does not rely on them.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			View alertView = null;
			ViewAlertHolder holder;
			Bundle bundle = (Bundle) getChild(groupPosition, childPosition);

			if (convertView == null) {

				// New alert rows are sized once: the name takes 1.25 columns minus the delete
				// icon, and the status and date take 2.75 columns.
				alertView = activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);

				alertView.setBackgroundResource(android.R.drawable.list_selector_background);

				holder = new ViewAlertHolder();
				holder.alertNameView = (DratetoTextView) alertView.findViewById(R.id.text_alert_name);
				holder.alertNameView.setGravity(Gravity.CENTER);
				holder.alertNameView.setTextSize(
						UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));
				holder.alertNameView.setTextColor(0xff801280);

				RelativeLayout.LayoutParams layoutParamsAlert = (RelativeLayout.LayoutParams) holder.alertNameView.getLayoutParams();
				layoutParamsAlert.width = (int) (columnWidth * 1.25 - UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_Alert_Pic_size)));
				layoutParamsAlert.height = (int) UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2));
				holder.alertNameView.setLayoutParams(layoutParamsAlert);

				layoutParamsAlert = (RelativeLayout.LayoutParams) alertView.findViewById(R.id.ic_alert_delete)
						.getLayoutParams();
				layoutParamsAlert.width = (int) UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
				layoutParamsAlert.height = (int) UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_Alert_Pic_size));
				alertView.findViewById(R.id.ic_alert_delete).setLayoutParams(layoutParamsAlert);

				holder.alertStatusView = (DratetoTextView) alertView.findViewById(R.id.text_alert_status);
				holder.alertStatusView.setGravity(Gravity.LEFT);
				holder.alertStatusView.setTextSize(
						UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));
				holder.alertStatusView.setTextColor(SkinUtility.getColor(SkinKey.Z16));

				LinearLayout.LayoutParams layoutParamsAlertStatus = (LinearLayout.LayoutParams) holder.alertStatusView
						.getLayoutParams();
				layoutParamsAlertStatus.width = (int) (columnWidth * 2.75);
				layoutParamsAlertStatus.height = (int) UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2));
				holder.alertStatusView.setLayoutParams(layoutParamsAlertStatus);

				holder.alertDateView = (DratetoTextView) alertView.findViewById(R.id.text_alert_date);
				holder.alertDateView.setGravity(Gravity.LEFT);
				holder.alertDateView.setTextSize(
						UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));
				holder.alertDateView.setTextColor(SkinUtility.getColor(SkinKey.Z16));

				layoutParamsAlertStatus = (LinearLayout.LayoutParams) holder.alertStatusView.getLayoutParams();
				layoutParamsAlertStatus.width = (int) (columnWidth * 2.75);
				layoutParamsAlertStatus.height = (int) UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2));
				holder.alertDateView.setLayoutParams(layoutParamsAlertStatus);

				alertView.setLayoutParams(new AbsListView.LayoutParams((int) UICalculator.getWidth(activity),
						(int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2))));
				alertView.setTag(holder);
			} else {

				alertView = convertView;
				holder = (ViewAlertHolder) alertView.getTag();
			}

			// The tag is "group_child", for example "3_0" for the first alert of group 3.
			holder.alertNameView.setTag(groupPosition + "_" + childPosition);
			holder.alertStatusView.setTag(groupPosition + "_" + childPosition);

			holder.alertNameView.setText("");
			holder.alertNameView.invalidate();

			holder.alertStatusView.setText("");
			holder.alertStatusView.invalidate();

			// The name column shows the label that Utility.getCATName returns for the alert's
			// TYPE.
			holder.alertNameView.setText(Utility.getCATName(activity, bundle.getString("TYPE")));
			holder.alertNameView.invalidate();

			alertView.findViewById(R.id.alert_name_layout)
					.setBackgroundResource(android.R.drawable.list_selector_background);
			// Tapping the name area asks the host to delete this alert. The position is shifted to
			// a stock index, and AlertPosition is the child index.
			alertView.findViewById(R.id.alert_name_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (financeEvent != null) {
						Bundle bundle = new Bundle();
						bundle.putInt("ItemPosition", initialized ? groupPosition - 1 : groupPosition);
						bundle.putInt("AlertPosition", childPosition);
						financeEvent.doEvent(FinanceEventImpl.ACTION_DELETE_ALERT_CLICK, bundle, null);
					}
				}
			});

			alertView.findViewById(R.id.text_alert)
					.setBackgroundResource(android.R.drawable.list_selector_background);

			holder.alertStatusView.setText(String.format("%s", bundle.getString("MESSAGE")));
			// The date line joins the MONTH, DAY, HOUR, MINUTE and SECOND strings as month/day
			// hour:minute:second.
			holder.alertDateView.setText(String.format("%s/%s %s:%s:%s", bundle.getString("MONTH"),
					bundle.getString("DAY"), bundle.getString("HOUR"), bundle.getString("MINUTE"),
					bundle.getString("SECOND")));

			// Tapping the text area raises ACTION_ALERT_CLICK with the same two positions.
			alertView.findViewById(R.id.text_alert).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (financeEvent != null) {
						Bundle bundle = new Bundle();
						bundle.putInt("ItemPosition", initialized ? groupPosition - 1 : groupPosition);
						bundle.putInt("AlertPosition", childPosition);
						financeEvent.doEvent(FinanceEventImpl.ACTION_ALERT_CLICK, bundle, null);
					}
				}
			});

			holder.alertStatusView.invalidate();

			return alertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The placeholder group has no children; any other group has as many as there are
			// alerts stored under its stock code.
			if (initialized) {
				if (groupPosition == 0) {
					return 0;
				} else {
					if (alertData != null) {
						ArrayList<Bundle> alertList = alertData.getParcelableArrayList(stockData.get((groupPosition - 1)).code);
						return (alertList != null) ? alertList.size() : 0;
					} else {
						return 0;
					}
				}
			} else {
				if (alertData != null) {
					ArrayList<Bundle> alertList = alertData.getParcelableArrayList(stockData.get((groupPosition)).code);
					return (alertList != null) ? alertList.size() : 0;
				} else {
					return 0;
				}
			}
		}

		@Override
		public Object getGroup(int groupPosition) {

			// With no data yet, returns an empty item so callers still get an STKItem.
			if (stockData == null) {
				return new STKItem();
			}
			if (initialized) {
				return stockData.get(groupPosition - 1);
			}

			return stockData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// For example, 5 stocks with initialized set give 6 groups, the first being the
			// placeholder.
			if (stockData == null) {
				return (initialized) ? 1 : 0;
			} else {
				return (initialized) ? 1 + stockData.size() : stockData.size();
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
				final ViewGroup parent) {

			// The placeholder group gets no view.
			if (initialized && groupPosition == 0) {
				return null;
			}

			final STKItem item = (STKItem) getGroup(groupPosition);
			final ViewDataHolder holder;
			final View aview;

			// A fresh row is sized once here; a recycled row keeps its sizes and only has its data
			// rebound below.
			if (convertView == null) {// initialize list if convertView return from recyclerView is null(not
										// available).
				aview = activity.getLayoutInflater().inflate(R.layout.list_item_v2, parent, false);
				aview.setContentDescription("Column" + groupPosition);
				((AbsListView.LayoutParams) aview.getLayoutParams()).height = (int) UICalculator
						.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2));
				aview.setBackgroundResource(android.R.drawable.list_selector_background);
				((FinanceRowLayout) aview.findViewById(R.id.finance_list_item_row_layout)).
						setScroller(scrollerCompatLeftMenu);
				((FinanceRowLayout) aview.findViewById(R.id.finance_list_item_row_layout)).setIsTitle(false);
				((FinanceRowLayout) aview.findViewById(R.id.finance_list_item_row_layout)).setHeight();
				ViewGroup.LayoutParams li = ((FinanceRowLayout) aview.findViewById(R.id.finance_list_item_row_layout))
						.getLayoutParams();
				// The row spans every data column plus four more columns for the name, the code
				// and the two-column description, matching the title row.
				li.width = columnWidth * (columnNames.length + 4);

				aview.getLayoutParams().width = li.width;
				aview.getLayoutParams().height = li.height;

				holder = new ViewDataHolder();

				holder.descriptionView = (TextView) aview.findViewById(R.id.finance_list_item_description);
				holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_two_line_font_size)));
				holder.descriptionView.setPadding(
						(int) UICalculator.getRatioWidth(activity, 5), 0,
						(int) UICalculator.getRatioWidth(activity, 5), 0);

				holder.codeView = (DratetoTextView) aview.findViewById(R.id.finance_list_item_code);
				holder.codeView.setStkItemKey("CODE");
				holder.codeView.setGravity(Gravity.CENTER);
				holder.codeView.setTextSize(
						UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));
				holder.codeView.setTextMargin((int) UICalculator.getRatioWidth(activity, 10));

				holder.beforeMatchLayout = (LinearLayout) aview.findViewById(R.id.view_before_match);

				holder.kBar = (KBar) aview.findViewById(R.id.view_kbar);
				holder.inOutBar = (InOutBar) aview.findViewById(R.id.view_inoutbar);
				holder.backgroundText = (TextView) aview.findViewById(R.id.text_bg);

				holder.nameView = (DratetoTextView) aview.findViewById(R.id.text_name);
				holder.nameView.setStkItemKey("NAME", "Portfolio");
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setTextSize(
						UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_font_size)));

				holder.nameSubView1 = (TextView) aview.findViewById(R.id.text_name_sub_1);

				holder.nameSubView2 = (TextView) aview.findViewById(R.id.text_name_sub_2);

				holder.hornImage = (ImageView) aview.findViewById(R.id.image_horn);

				holder.productStateImage1 = (ImageView) aview.findViewById(R.id.image_product_states_1);
				holder.productStateImage2 = (ImageView) aview.findViewById(R.id.image_product_states_2);

				LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) holder.descriptionView.getLayoutParams();
				textViewParams.width = columnWidth * 2;
				holder.descriptionView.setLayoutParams(textViewParams);

				textViewParams = (LinearLayout.LayoutParams) holder.codeView.getLayoutParams();
				textViewParams.width = columnWidth;
				holder.codeView.setLayoutParams(textViewParams);

				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.hornImage.getLayoutParams();
				relativeParams.width = (int) UICalculator.getRatioWidth(activity, 12);
				relativeParams.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.hornImage.setLayoutParams(relativeParams);
				// Odd-lot lists hide the horn.
				if (isOddFinanceList()) {
					holder.hornImage.setVisibility(View.INVISIBLE);
				}
				relativeParams = (RelativeLayout.LayoutParams) holder.productStateImage1.getLayoutParams();
				relativeParams.width = (int) UICalculator.getRatioWidth(activity, 12);
				relativeParams.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.productStateImage1.setLayoutParams(relativeParams);

				relativeParams = (RelativeLayout.LayoutParams) holder.productStateImage2.getLayoutParams();
				relativeParams.width = (int) UICalculator.getRatioWidth(activity, 12);
				relativeParams.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.productStateImage2.setLayoutParams(relativeParams);

				// The second state icon is hidden in odd-lot lists unless odd-lot day trading is
				// enabled.
				if (isOddFinanceList() && !CommonInfo.enableOddLotDayTrading) {
					holder.productStateImage2.setVisibility(View.INVISIBLE);
				}
				// The horn and both state icons start visible only for regular lists with the
				// description tag preference on.
				if (!isOddFinanceList() && onStockDescriptionTagSetting) {
					holder.hornImage.setVisibility(View.VISIBLE);
					holder.productStateImage1.setVisibility(View.VISIBLE);
					holder.productStateImage2.setVisibility(View.VISIBLE);
				} else {
					holder.hornImage.setVisibility(View.INVISIBLE);
					holder.productStateImage1.setVisibility(View.INVISIBLE);
					holder.productStateImage2.setVisibility(View.INVISIBLE);
				}

				relativeParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
				holder.nameView.setContentDescription("NameColumn" + groupPosition);
				// Name views are one column minus 12 ratio units wide, and 3 units shorter than
				// the row.
				relativeParams.width = columnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				relativeParams.height = (int) (UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2))
						- (int) UICalculator.getRatioWidth(activity, 3));
				holder.nameView.setLayoutParams(relativeParams);

				relativeParams = (RelativeLayout.LayoutParams) aview.findViewById(R.id.view_name).getLayoutParams();
				relativeParams.width = columnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				relativeParams.height = (int) (UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2))
						- (int) UICalculator.getRatioWidth(activity, 3));
				aview.findViewById(R.id.view_name).setLayoutParams(relativeParams);

				relativeParams = (RelativeLayout.LayoutParams) aview.findViewById(R.id.text_name_sub_layout).getLayoutParams();
				relativeParams.width = columnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				relativeParams.height = (int) (UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2))
						- (int) UICalculator.getRatioWidth(activity, 3));
				aview.findViewById(R.id.text_name_sub_layout).setLayoutParams(relativeParams);

				relativeParams = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
				relativeParams.width = columnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				holder.inOutBar.setLayoutParams(relativeParams);

				if (isOddFinanceList()) {
				
					holder.inOutBar.setVisibility(View.INVISIBLE);
				}
				//右邊該股票所有column
				FinanceDataLayout pullRightView = (FinanceDataLayout) aview.findViewById(R.id.right_data);
				pullRightView.setContentDescription("RightColumn" + groupPosition);
				// Every row's data layout shares scrollerCompat with the title row, so a fling
				// moves them together.
				pullRightView.setScroller(scrollerCompat);
				pullRightView.setHeight();

				holder.mFinanceTextView = (FinanceTextView) pullRightView.findViewById(R.id.right_data_textview);
				holder.mFinanceTextView.setStkItem(item);
				holder.mFinanceTextView.setUsingSpecialMode(specialMode);
				holder.mFinanceTextView.setColumnWidth(columnWidth);
				holder.mFinanceTextView.setStkCode(originalPositionList);

				// Odd-lot rows read their cells through the ODD_INTRA_* keys.
				String[] usingColumnNames = isOddFinanceList() ? getConvertedOddLotColumnKeyArray() : columnNames;

				holder.mFinanceTextView.setColumnKey(usingColumnNames);
				holder.mFinanceTextView.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
				holder.mFinanceTextView.setAnimationLineHeight(2);

				LinearLayout.LayoutParams pullRightViewParams = (LinearLayout.LayoutParams) pullRightView
						.getLayoutParams();
				// Special mode adds three columns minus one pixel, so the last column can scroll
				// to the left edge. For example, 8 columns at width 270 give 2969 pixels instead
				// of 2160.
				if (specialMode) {
					pullRightViewParams.width = columnWidth * columnNames.length + columnWidth * 3 - 1;
				} else {
					pullRightViewParams.width = columnWidth * (columnNames.length);
				}
				pullRightView.setLayoutParams(pullRightViewParams);

				LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) aview.findViewById(R.id.left_name)
						.getLayoutParams();
				nameParams.width = columnWidth;
				aview.findViewById(R.id.left_name).setLayoutParams(nameParams);

				holder.delayBubble = (TextView) aview.findViewById(R.id.text_delay_bubble);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.delayBubble
						.getLayoutParams();
				// The bubble is three quarters of a column wide and starts at 3.25 columns. For a
				// width of 270 that is 202 pixels wide at a left margin of 877.
				layoutParams1.width = columnWidth * 3 / 4;
				layoutParams1.height = (int) UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_data_height2)) * 3 / 4;
				layoutParams1.leftMargin = columnWidth * 3 + columnWidth / 4;
				holder.delayBubble.setLayoutParams(layoutParams1);

				holder.errorText = (TextView) aview.findViewById(R.id.text_error);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.errorText
						.getLayoutParams();
				layoutParams.width = columnWidth * 3;
				holder.errorText.setLayoutParams(layoutParams);
				
				holder.leftNameBar = aview.findViewById(R.id.left_name_bar);

				// The holder is stored on the row, which refreshItemRow and the long-click
				// listener read back.
				aview.setTag(holder);
			} else { // convertView != null
				aview = convertView;
				holder = (ViewDataHolder) aview.getTag();
			}

			// In trade mode the name area gets its own long-click and click: a name tap closes an
			// open menu or places an order.
			if (CommonInfo.isTrade) {
				aview.findViewById(R.id.left_name).setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Long clicks are ignored while the menu is open, a pull or slide is
						// active, or the menu is still sliding.
						if (leftMenuOpen || isPulling || isSliding || !scrollerCompatLeftMenu.isFinished()) {
							return false;
						} else {
							ImageView iv;
							// groupPosition is compared with flat list positions here. Outside
							// that range a throwaway ImageView is passed instead of the row's
							// horn.
							if ((groupPosition >= expandableListView.getFirstVisiblePosition())
									&& (groupPosition < expandableListView.getFirstVisiblePosition()
											+ expandableListView.getChildCount())) {
								iv = holder.hornImage;
							} else {
								iv = new ImageView(activity);
							}

							new OnSTKLongClickListener((STKItem) (dataAdapter.getGroup(groupPosition)), iv,
									groupPosition).onLongClick(v);
							return true;
						}
					}
				});

				aview.findViewById(R.id.left_name).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap while the menu is open only closes it.
						if (leftMenuOpen) {
							leftMenuOpen = !leftMenuOpen;
							descriptionArrow.setVisibility(View.GONE);
							nameArrow.setVisibility(View.VISIBLE);
							scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
									LEFT_MENU_SCROLL_TIME);
							if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								expandableListView.invalidateViews();
							}
						} else {
							// Very quick repeat taps are dropped before any order starts.
							if (TradeImpl.other.isFastDoubleClick()) {// 快速下單避免連續快速點擊
								return;
							} else {
								isItemClicked = false;
							}
							// An item with an error places no order. With quote permission checks
							// on, a restricted item sends the host a restricted-name event
							// instead.
							if (((STKItem) dataAdapter.getGroup(groupPosition)).error != null) {
								isItemClicked = true;
								// 無報價權限
								if (CommonInfo.enableOsfQuotationPermission) {
									STKItem stkItem = ((STKItem) dataAdapter.getGroup(groupPosition));
									if (stkItem.isQuoteRestricted) {
										Bundle bundle = new Bundle();
										bundle.putInt("ItemPosition",
												initialized ? groupPosition - 1 : groupPosition);
										financeEvent.doEvent(FinanceEventImpl.ACTION_RESTRICTED_QUOTATION_ITEM_NAME_CLICK, bundle,
												stkItem);
										return;
									}
								}
								return;
							}

							// marketType "05" raises ACTION_ITEM_CLICK instead of placing an order.
							if ((item.marketType != null) && !item.marketType.isEmpty()
									&& ("05".equals(item.marketType))) {
								Bundle bundle = new Bundle();
								bundle.putInt("ItemPosition", initialized ? groupPosition - 1 : groupPosition);
								financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
							} else {
								// 一般下單
								int orderPlaceType = isOddFinanceList() ? 17 : 0;
								if (!TradeImpl.order.order(activity, item, orderPlaceType, "")) {
									isItemClicked = true;
									return;
								}
							}
						}
						expandableListView.setIsTouchName(leftMenuOpen);

					}
				});
			} else {
				// Outside trade mode, when AppInfo.stocknameTostatue is set, a name tap toggles
				// the left menu with the same 1500 ms slide.
				if (AppInfo.stocknameTostatue) {
					aview.findViewById(R.id.left_name).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (leftMenuOpen = !leftMenuOpen) {
								descriptionArrow.setVisibility(View.VISIBLE);
								nameArrow.setVisibility(View.GONE);
								scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
										-(int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0, 1500);
							} else {
								descriptionArrow.setVisibility(View.GONE);
								nameArrow.setVisibility(View.VISIBLE);
								scrollerCompatLeftMenu.startScroll(0, 0,
										(int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0, 1500);
							}
							expandableListView.setIsTouchName(leftMenuOpen);
							if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								expandableListView.invalidateViews();
							} else {
								for (int i = expandableListView.getFirstVisiblePosition(); i < expandableListView
										.getChildCount(); i++) {
									expandableListView.getChildAt(i)
											.findViewById(R.id.finance_list_item_row_layout).invalidate();
								}
							}
						}
					});
				}
			}

			// 點擊整個欄位
			aview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Taps are ignored while the left menu is still sliding.
					if (!scrollerCompatLeftMenu.isFinished()) {
						return;
					}

					if (leftMenuOpen) {
						leftMenuOpen = !leftMenuOpen;
						descriptionArrow.setVisibility(View.GONE);
						nameArrow.setVisibility(View.VISIBLE);
						scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4.0f), 0,
								LEFT_MENU_SCROLL_TIME);
						if (PhoneInfo.sdkVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							expandableListView.invalidateViews();
						}
					} else {

						// A tap is dropped while an earlier click has not yet re-enabled clicking.
						if (!isItemClicked) {
							expandableListView.setIsTouchName(leftMenuOpen);
							return;
						} else {
							isItemClicked = false;
						}
						// Error rows send no item click. Restricted ones raise the
						// restricted-quotation event when permission checks are on, and clicks are
						// re-enabled.
						if (((STKItem) dataAdapter.getGroup(groupPosition)).error != null) {
							isItemClicked = true;
							// 無報價權限
							if (CommonInfo.enableOsfQuotationPermission) {
								STKItem stkItem = ((STKItem) dataAdapter.getGroup(groupPosition));
								if (stkItem.isQuoteRestricted) {
									if (financeEvent != null) {
										Bundle bundle = new Bundle();
										bundle.putInt("ItemPosition",
												initialized ? groupPosition - 1 : groupPosition);
										financeEvent.doEvent(FinanceEventImpl.ACTION_RESTRICTED_QUOTATION_ITEM_CLICK, bundle, stkItem);
									}
								}
							}
							return;
						}
						if (financeEvent != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("ItemPosition", initialized ? groupPosition - 1 : groupPosition);
							if(oddFinanceList){
								String stockCode = ((STKItem) dataAdapter.getGroup(groupPosition)).code;
							}
							financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
						}
					}
					expandableListView.setIsTouchName(leftMenuOpen);

				}
			});

			// The long-click goes through OnSTKLongClickListener with the row's horn when the
			// group lies in the visible range.
			aview.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// 正在拉或滑動時不動作
					if (leftMenuOpen || isPulling || isSliding || !scrollerCompatLeftMenu.isFinished()) {
						return false;
					} else {
						ImageView iv;
						if ((groupPosition >= expandableListView.getFirstVisiblePosition())
								&& (groupPosition < expandableListView.getFirstVisiblePosition()
										+ expandableListView.getChildCount())) {
							iv = ((ViewDataHolder) v.getTag()).hornImage;
						} else {
							iv = new ImageView(activity);
						}

						new OnSTKLongClickListener((STKItem) (dataAdapter.getGroup(groupPosition)), iv, groupPosition)
								.onLongClick(v);
						return true;
					}
				}
			});
				
			// Each bind puts the row's left part where the title is, so recycled rows match the
			// current menu state.
			aview.findViewById(R.id.finance_list_item_row_layout).scrollTo((leftMenuOpen) ? 0
					: ((int) (UICalculator.getWidth(activity) * 3 / 4.0f)), 0);

			// Every part is tagged with its group, so refreshItemRow can tell whether a view still
			// shows the row it is updating.
			holder.beforeMatchLayout.setTag(groupPosition);
			holder.descriptionView.setTag(groupPosition);
			holder.codeView.setTag(groupPosition);
			holder.kBar.setTag(groupPosition);
			holder.inOutBar.setTag(groupPosition);
			holder.backgroundText.setTag(groupPosition);
			holder.nameView.setTag(groupPosition);
			holder.nameSubView1.setTag(groupPosition);
			holder.nameSubView2.setTag(groupPosition);
			holder.productStateImage1.setTag(groupPosition);
			holder.productStateImage2.setTag(groupPosition);
			holder.delayBubble.setTag(groupPosition);
			holder.errorText.setTag(groupPosition);
			holder.mFinanceTextView.setTag(groupPosition);
			holder.leftNameBar.setTag(groupPosition);
			
			// Resets what a recycled row may have shown for another stock before binding this one.
			aview.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
			holder.errorText.setText("");
			holder.errorText.setVisibility(View.GONE);

			holder.descriptionView.setText("");
			holder.descriptionView.invalidate();

			holder.codeView.setText("");
			holder.codeView.invalidate();

			holder.delayBubble.setVisibility(View.GONE);
			holder.productStateImage1.setVisibility(View.INVISIBLE);
			holder.productStateImage2.setVisibility(View.INVISIBLE);

			holder.beforeMatchLayout.setVisibility(View.GONE);
			if (holder.backgroundText.getAnimation() != null) {
				holder.backgroundText.clearAnimation();
			}
			
			holder.backgroundText.setVisibility(View.INVISIBLE);

			// Codes containing ".US" show the code in the name column instead of the name.
			if ((item != null) && (item.code != null) && item.code.contains(".US")) {

				holder.nameView.setStkItemKey("CODE");

			} else {

				holder.nameView.setStkItemKey("NAME");

			}
			
			holder.nameView.setSTKItem(item);
			holder.nameView.invalidate();

			aview.findViewById(R.id.left_name_bar).setVisibility(View.VISIBLE);
			
			// The K bar and state icons follow the same isNewLaw split as in refreshItemRow.
			if (CommonInfo.isNewLaw) {
				FinanceListUtility.setProductState(activity, item, holder.kBar, holder.beforeMatchLayout,
						holder.nameView, holder.nameSubView1, holder.nameSubView1, holder.productStateImage2, isOddFinanceList());
			} else {
				FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout, isOddFinanceList());
				FinanceListUtility.setProductStateIcon(activity, item, holder.nameView, holder.nameSubView1,
						holder.nameSubView1, holder.productStateImage1, holder.productStateImage2, onStockDescriptionTagSetting, isOddFinanceList());
			}

			if (holder.kBar.getVisibility() == View.GONE && holder.beforeMatchLayout.getVisibility() == View.GONE) {
				aview.findViewById(R.id.left_name_bar).setVisibility(View.GONE);
			}

			// Regular lists show the horn only when sound play is open, the list is custom and the
			// code is in the voice list. The icon then shows on or off according to
			// CommonInfo.isSoundPlayOn.
			if (!isOddFinanceList()) {
				FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item, isOddFinanceList());
				if (!isOddFinanceList() && CommonInfo.isOpenSoundPlay) {
					if (customList) {
						if(TTSManager.isExistItem(activity, gid, item.code)) {
							holder.hornImage.setVisibility(View.VISIBLE);
							holder.hornImage.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
						}
						else {
							holder.hornImage.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.hornImage.setVisibility(View.INVISIBLE);						
					}
				} else {
					holder.hornImage.setVisibility(View.INVISIBLE);
				}
			}
			
			holder.codeView.setSTKItem(item);
			holder.codeView.invalidate();
			
			// The description is filled only for items with a product status.
			if (item.productStatus != null) {

				holder.descriptionView.setText(Utility.getDescriptionText(item, 
						CommonUtility.getMessageProperties(activity), isOddFinanceList()));

				holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity,
						activity.getResources().getInteger(R.integer.list_two_line_font_size)));
				holder.descriptionView.invalidate();
			}
			
			// Error-free rows show their data and may animate the delay bubble; error rows show
			// only the error text.
			if (item.error == null) {

				holder.mFinanceTextView.setStkItem(item);
				holder.mFinanceTextView.invalidate();

				// A running bubble animation is cleared once pull refresh no longer applies to the
				// item.
				if ((holder.delayBubble != null) && !CommonInfo.pullRefreshOn(item)
						&& (holder.delayBubble.getAnimation() != null)) {

					holder.delayBubble.clearAnimation();
				}
				if ((CommonInfo.isDelayItem(item)) && customList) {

					if (!item.isDelayTagShown && holder.delayBubble.getAnimation() == null) {
						FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubble,
								CommonUtility.getMessageProperties(activity).getProperty("DELAY_TEXT", ""),
								FADE_OUT_MILLISECONDS);
					}
				} else {
					holder.delayBubble.setVisibility(View.GONE);
				}

			} else {
				aview.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
				holder.delayBubble.setVisibility(View.GONE);

				UICalculator.setAutoText(holder.errorText, item.error, (int) UICalculator.getWidth(activity) * 3 / 4,
						UICalculator.getRatioWidth(activity,
								activity.getResources().getInteger(R.integer.list_font_size)));

				holder.errorText.setVisibility(View.VISIBLE);
			}

			// Marks the bubble as shown even when it did not animate, so the next bind does not
			// start it.
			item.isDelayTagShown = true;

			// Each branch aligns the row with the shared scroller. The first two use the
			// scroller's current X, and the last runs only when scrollXPosition already equals
			// that X.
			if (scrollXPosition == 0) {

				aview.findViewById(R.id.right_data)
						.scrollTo(scrollerCompat.getCurrX(), 0);
			} else if (scrollXPosition != scrollerCompat.getCurrX()) {

				aview.findViewById(R.id.right_data)
						.scrollTo(scrollerCompat.getCurrX(), 0);
			} else {

				aview.findViewById(R.id.right_data)
						.scrollTo(scrollXPosition, 0);
			}

			return aview;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void setCustomAdapterItemData(ArrayList<STKItem> datas) {
			customAdapterItemData = datas;
		}

	}

	/**
	 * Caches a group row's views. Each view also carries the row's group position as its tag.
	 */
	protected class ViewDataHolder {
		TextView descriptionView;
		DratetoTextView codeView;
		LinearLayout beforeMatchLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView backgroundText;
		DratetoTextView nameView;
		TextView nameSubView1;
		TextView nameSubView2;
		ImageView hornImage;
		ImageView productStateImage1;
		ImageView productStateImage2;

		TextView delayBubble;
		/**
		 * Public because the handler redraws it for each animation frame.
		 */
		public FinanceTextView mFinanceTextView;
		TextView errorText;
		View leftNameBar;
	}

	/**
	 * Sends ACTION_ITEM_LONG_CLICK with the stock's position, shifted for the placeholder group, and the image to
	 * update. It returns false when no event listener is set, so the long click is not consumed.
	 */
	class OnSTKLongClickListener implements OnLongClickListener {

		STKItem item;
		private int groupPosition;
		ImageView image;
		private String stockGroupNo = "";

		public OnSTKLongClickListener(STKItem item, ImageView image, int groupPosition) {
			this.item = item;
			this.image = image;
			this.groupPosition = groupPosition;
		}

		@Override
		public boolean onLongClick(View v) {
			if (financeEvent != null) {
				Bundle bundle = new Bundle();
				// The position is shifted back to a stock index, and the image travels as the
				// event's extra object.
				bundle.putInt("ItemPosition", initialized ? groupPosition - 1 : groupPosition);
				financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_LONG_CLICK, bundle, image);
				return true;
			}
			return false;
		}
	}

	/**
	 * Caches the three text views of an alert child row.
	 */
	private class ViewAlertHolder {
		DratetoTextView alertNameView;
		DratetoTextView alertStatusView;
		DratetoTextView alertDateView;
	}

}
